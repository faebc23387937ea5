package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import java.util.Arrays;
import java.util.List;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Unchecked and Checked lists under the search tab. */
@RunWith(RobolectricTestRunner.class)
public class TicketListTest {
  @Test
  public void listsShowUncheckedAndCheckedTicketsInPagesOfHundred() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, false);
    // 120 more unnamed tickets of check-in 1001, as the server side publishes them
    StringBuilder tickets = new StringBuilder("{");
    for (int i = 0; i < 120; i++) {
      String barcode = "1001000001" + (100 + i);
      tickets.append(i > 0 ? "," : "").append('"').append(barcode).append("\":{\"id\":").append(81000 + i)
          .append(",\"barcodeId\":\"").append(barcode).append("\",\"sale\":41000,\"deal\":5001,\"activity\":31001,\"timestamp\":1714550500000}");
    }
    Phone.firebasePut("tickets/1001", tickets.append('}').toString());
    ActivityController<MainActivity> controller = Phone.launch();
    Phone.load(controller, 1001);
    Phone.tab(controller.get(), 1);

    RecyclerView unchecked = Phone.list(controller.get(), "ACTIVE");
    Phone.waitFor(5000, () -> unchecked.getAdapter().getItemCount() == 100);
    assertEquals(100, unchecked.getAdapter().getItemCount());
    // named first by last name (both time slots), then by number; children and scanned or cancelled tickets not listed
    List<String> first = Arrays.asList("1002000000038 | Cerny Tomas |  | ", "1001000000079 | Dvorak Eva | 3 entries | ",
        "1002000000014 | Kralova Marie |  | ", "1001000000017 | Novak Anna |  | ", "1001000000048 | Svoboda Petr |  | ",
        "1001000000055 | - |  | ");
    assertEquals(first, Phone.rows(unchecked).subList(0, 6));
    // scrolled to its end, the list loads the next page: 13 unchecked tickets of the sample and 120 more
    unchecked.scrollToPosition(99);
    Phone.layout(unchecked);
    Phone.waitFor(5000, () -> unchecked.getAdapter().getItemCount() == 133);
    assertEquals(133, unchecked.getAdapter().getItemCount());
    // a changed ticket reloads the second page, which is not added a second time
    Phone.firebasePut("tickets/1001/1001000001100", "{\"id\":81000,\"barcodeId\":\"1001000001100\",\"sale\":41000,\"deal\":5001,\"activity\":31001,"
        + "\"lastName\":\"Adamek\",\"timestamp\":" + System.currentTimeMillis() + "}");
    Phone.waitFor(5000, () -> "Adamek".equals(Phone.ticket("1001000001100", "lastname")));
    Phone.waitFor(2000, () -> unchecked.getAdapter().getItemCount() != 133);
    assertEquals(133, unchecked.getAdapter().getItemCount());

    RecyclerView checked = Phone.list(controller.get(), "CHECKED");
    List<String> scanned = Arrays.asList("1002000000021 | - |  | Checked", "1001000000116 | Horak Jan |  | Checked", "1001000000024 | - |  | Checked");
    Phone.waitFor(5000, () -> Phone.rows(checked).equals(scanned));
    assertEquals(scanned, Phone.rows(checked));
    controller.pause().stop().destroy();
  }
}
