/*
 * UI tests of the ticket detail that Phone.openTicket opens. The first checks three sample tickets
 * of check-in 1001: state, deal and discount, and seat; name and phone rows hidden when the ticket
 * has none; and a disabled action button for a cancelled ticket. The second checks a ticket of
 * check-in 2001 in, then returns it, each time through the action button and its confirmation
 * dialog. After each step it checks the detail, the SQLite row's scanned column and Firebase's
 * scanned field.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import java.util.Map;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A ticket's detail, and checking it in or returning it from there. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {
  private static String text(View detail, int id) {
    return ((TextView) detail.findViewById(id)).getText().toString();
  }

  /**
   * The node is cast to a Map without a check, so a missing ticket node fails with an
   * AssertionError rather than giving null. Null means the node exists but has no scanned field.
   */
  private static Object scannedInFirebase(String path) {
    try {
      return ((Map<?, ?>) Phone.firebase(path)).get("scanned");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
   */
  private static boolean shown(View detail, int id) {
    return detail.findViewById(id).getVisibility() == View.VISIBLE;
  }

  @Test
  public void detailShowsBarcodeStateDealDiscountSeatNameAndPhone() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    View detail = Phone.openTicket(controller.get(), "1001000000130");
    assertEquals("1001000000130", text(detail, R.id.textTicket));
    assertEquals("Paid", text(detail, R.id.textState));
    assertEquals("Standard – Student", text(detail, R.id.textCategory));
    assertEquals("Parterre, row 3, seat 12", text(detail, R.id.textSeatName));
    assertFalse(shown(detail, R.id.layout_person_name));
    assertFalse(shown(detail, R.id.layout_phone));
    assertEquals("Check in", text(detail, R.id.btn_action));

    controller.get().onBackPressed();
    Phone.idle();
    detail = Phone.openTicket(controller.get(), "1001000000048");
    assertEquals("VIP", text(detail, R.id.textCategory));
    assertFalse(shown(detail, R.id.textSeatName));
    assertEquals("Svoboda Petr", text(detail, R.id.textName));
    assertEquals("+420600111222", text(detail, R.id.textPhone));

    controller.get().onBackPressed();
    Phone.idle();
    detail = Phone.openTicket(controller.get(), "1001000000031");
    assertEquals("Cancelled", text(detail, R.id.textState));
    // A cancelled ticket still shows the action button, but disabled.
    assertFalse(detail.findViewById(R.id.btn_action).isEnabled());
    controller.pause().stop().destroy();
  }

  @Test
  public void actionButtonChecksInAfterConfirmThenReturns() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(2001, false);
    View detail = Phone.openTicket(controller.get(), "2001000000011");
    assertEquals("Paid", text(detail, R.id.textState));

    detail.findViewById(R.id.btn_action).performClick();
    Phone.idle();
    assertEquals("Check in this ticket?", ((TextView) Phone.dialog().findViewById(R.id.txt_message)).getText().toString());
    Phone.dialog().findViewById(R.id.btn_positive).performClick();
    final View shownDetail = detail;
    // The same detail view is polled rather than opened again, so the check-in must update the
    // shown detail in place within 5000 ms.
    Phone.waitFor(5000, () -> text(shownDetail, R.id.textState).equals("Checked in"));
    assertEquals("Checked in", text(detail, R.id.textState));
    assertTrue(shown(detail, R.id.textDate));
    assertEquals("Return ticket", text(detail, R.id.btn_action));
    // SQLite is read straight after the detail changes, while Firebase is polled separately, since
    // its write may land later.
    assertNotNull(Phone.ticket("2001000000011", "scanned"));
    String path = "tickets/2001/2001000000011";
    Phone.waitFor(5000, () -> scannedInFirebase(path) != null);
    assertNotNull(scannedInFirebase(path));

    detail.findViewById(R.id.btn_action).performClick();
    Phone.idle();
    assertEquals("Return this ticket?", ((TextView) Phone.dialog().findViewById(R.id.txt_message)).getText().toString());
    Phone.dialog().findViewById(R.id.btn_positive).performClick();
    Phone.waitFor(5000, () -> text(shownDetail, R.id.textState).equals("Paid"));
    assertEquals("Paid", text(detail, R.id.textState));
    assertEquals("Check in", text(detail, R.id.btn_action));
    assertNull(Phone.ticket("2001000000011", "scanned"));
    // After the return, Firebase's scanned field must be gone, which scannedInFirebase reports as
    // null, rather than holding an old value.
    Phone.waitFor(5000, () -> scannedInFirebase(path) == null);
    assertNull(scannedInFirebase(path));
    controller.pause().stop().destroy();
  }
}
