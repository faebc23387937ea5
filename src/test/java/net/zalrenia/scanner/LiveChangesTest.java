/*
 * Writes JSON into the backend's Firebase tree for check-in 1001, as the server side does, and
 * checks that the changes reach the app's SQLite database, the ticket counter, a scan's
 * confirmation dialog and the ticket detail. Each write goes out as an HTTP PUT through
 * Phone.firebasePut. The test then polls Phone.sqlite, Phone.ticket and the screen texts until the
 * app has applied the change. The ticket changes are checked first, then the renames, and last the
 * scan and the detail view that show the renamed names.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Changes the server side writes to Firebase for the loaded check-in reach SQLite, the counter, lists and scans. */
@RunWith(RobolectricTestRunner.class)
public class LiveChangesTest {
  /**
   * Builds a ticket's JSON with a fixed id, sale, activity and deal 5001. The more string is
   * appended just before the closing brace, so it must start with a comma, as ",\"deleted\":true"
   * does.
   */
  private static String ticket(String barcode, long timestamp, String more) {
    return "{\"id\":80099,\"barcodeId\":\"" + barcode + "\",\"sale\":40099,\"deal\":5001,\"activity\":31001,\"paymentType\":\"ONLINE\","
        + "\"timestamp\":" + timestamp + more + "}";
  }

  @Test
  public void ticketDealDiscountSeatBlockAndCheckInChangesFollow() throws Exception {
    // Sets up the sample data on a device that is not a Zebra, launches the app and waits until
    // check-in 1001 is loaded.
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainActivity activity = controller.get();
    // The result is ignored here; the assertEquals after it reports the actual text if the counter
    // never reached the expected value.
    Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("2/13 (3/18)"));
    assertEquals("2/13 (3/18)", Phone.text(activity, R.id.ticketCountView));

    // A time one second after now; 017 uses it both as its timestamp and as its syncTimestamp.
    long now = System.currentTimeMillis() + 1000;
    // another scanner checked 017 in, a ticket was sold, 055 was deleted
    Phone.firebasePut("tickets/1001/1001000000017", ticket("1001000000017", now,
        ",\"firstName\":\"Anna\",\"lastName\":\"Novak\",\"scanned\":\"2030-06-01T15:20:00.000+02:00\",\"syncTimestamp\":" + now));
    Phone.firebasePut("tickets/1001/1001000000161", ticket("1001000000161", now, ",\"firstName\":\"Zofie\",\"lastName\":\"Stastna\""));
    Phone.firebasePut("tickets/1001/1001000000055", ticket("1001000000055", now, ",\"deleted\":true"));
    // The checked counts rise by one, from 2 to 3 and from 3 to 4, while both totals stay at 13
    // and 18.
    Phone.waitFor(10000, () -> Phone.text(activity, R.id.ticketCountView).equals("3/13 (4/18)"));
    assertEquals("3/13 (4/18)", Phone.text(activity, R.id.ticketCountView));
    assertEquals("2030-06-01T15:20:00.000+02:00", Phone.ticket("1001000000017", "scanned"));
    // SQLite matches column names without regard to case, so "lastname" finds the column however
    // the schema spells it.
    assertEquals("Stastna", Phone.ticket("1001000000161", "lastname"));
    // The deleted ticket leaves no row, so the query answers null.
    assertNull(Phone.ticket("1001000000055", "id"));

    // Single-field writes under a deal, a discount, a seat block and the check-in; each value is a
    // JSON string, hence the escaped quotes inside it.
    Phone.firebasePut("deals/1001/5001/name", "\"Standard plus\"");
    Phone.firebasePut("deals/1001/5001/confirmType", "\"ALL\"");
    Phone.firebasePut("discounts/1001/7001/name", "\"Student card\"");
    Phone.firebasePut("seatBlocks/1001/9001/name", "\"Stalls\"");
    Phone.firebasePut("checkIn/1001/checkInName", "\"Matinee\"");
    // The wait watches only two of the five renames; the assertions after it check all four
    // tables.
    Phone.waitFor(10000, () -> "Matinee".equals(Phone.sqlite("SELECT checkInName FROM checkIn WHERE id = ?", "1001"))
        && "Stalls".equals(Phone.sqlite("SELECT name FROM seatBlock WHERE id = ?", "9001")));
    assertEquals("Matinee", Phone.sqlite("SELECT checkInName FROM checkIn WHERE id = ?", "1001"));
    assertEquals("Standard plus", Phone.sqlite("SELECT name FROM deal WHERE id = ?", "5001"));
    assertEquals("Student card", Phone.sqlite("SELECT name FROM discount WHERE id = ?", "7001"));
    assertEquals("Stalls", Phone.sqlite("SELECT name FROM seatBlock WHERE id = ?", "9001"));

    // a scan of the new ticket now asks to confirm, as its deal does
    Phone.deliver(controller, R.string.action_scan, R.string.argument_barcode, "1001000000161");
    Phone.waitFor(5000, () -> Phone.dialog() != null);
    // The message names the deal by its new name, so the renamed deal already applies to the
    // freshly sold ticket.
    assertTrue(((TextView) Phone.dialog().findViewById(R.id.txt_message)).getText().toString().contains("Standard plus"));
    Phone.dialog().findViewById(R.id.btn_negative).performClick();
    Phone.idle();

    // openTicket searches the barcode on the search tab, taps the single matching row and waits
    // for the detail layout to become visible.
    View detail = Phone.openTicket(activity, "1001000000130");
    // The category joins the deal and discount names with an en dash, and the seat text begins
    // with the renamed seat block.
    assertEquals("Standard plus – Student card", ((TextView) detail.findViewById(R.id.textCategory)).getText().toString());
    assertEquals("Stalls, row 3, seat 12", ((TextView) detail.findViewById(R.id.textSeatName)).getText().toString());
    controller.pause().stop().destroy();
  }
}
