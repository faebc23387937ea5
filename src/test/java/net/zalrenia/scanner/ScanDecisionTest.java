/*
 * Sends barcodes to the main activity as scan intents and checks the outcome of each case: a plain
 * check-in, a confirmation accepted or refused, a scanned ticket returned, a ticket from the other
 * time slot, and an unknown ticket while the API is silent. Each outcome is read from the result
 * banner, the ticket counter and the remote data fetched through Phone.firebase. The remote data
 * includes the scan log that logged searches by barcode and event. dialogAfterScan builds on scan,
 * whose pause gets past the scanner's window between different codes.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import backend.BackendServer;
import java.net.ServerSocket;
import java.util.Map;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A scan supplied by an intent; deciding on a scan in the scanner's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScanDecisionTest {
  @Test
  public void scanIntentChecksTicketIn() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainActivity activity = controller.get();
    scan(controller, "1001000000017");
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).equals("Checked in\n1001000000017\nStandard")));
    // One more ticket is checked in, in both the loaded slot and the bracketed total.
    assertTrue(Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("3/13 (4/18)")));
    controller.pause().stop().destroy();
  }

  @Test
  public void confirmAcceptedChecksInAndRefusalIsLogged() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainActivity activity = controller.get();
    Dialog confirm = dialogAfterScan(controller, "1001000000048"); // VIP: its deal asks for confirmation
    assertEquals(activity.getString(R.string.ticket_confirm_warning_title), CheckInTest.text(confirm, R.id.txt_title));
    assertEquals("VIP\nPetr Svoboda\n" + activity.getString(R.string.alert_category_confirm_message),
        CheckInTest.text(confirm, R.id.txt_message));
    // The positive button accepts the confirmation. The check-in then goes ahead as for a ticket
    // that needs none.
    confirm.findViewById(R.id.btn_positive).performClick();
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).equals("Checked in\n1001000000048\nVIP")));
    // The three remote writes land independently, so one wait polls them all: the ticket's scanned
    // field, its ticketActivity entry and log event 8.
    assertTrue(Phone.waitFor(10000, () -> firebase("tickets/1001/1001000000048/scanned") != null
        && firebase("ticketActivity/1001/1001000000048/scanned") != null && logged("1001000000048", 8)));
    // The local copy is updated apart from the remote write, so it has its own wait.
    assertTrue(Phone.waitFor(5000, () -> Phone.ticket("1001000000048", "scanned") != null));
    assertTrue(Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("3/13 (4/18)")));

    Dialog refuse = dialogAfterScan(controller, "1001000000055"); // paid online for a deal confirmed when so
    // The negative button refuses entry.
    refuse.findViewById(R.id.btn_negative).performClick();
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).startsWith("Entry refused\n1001000000055")));
    assertTrue(Phone.waitFor(10000, () -> logged("1001000000055", 9)));
    // A refusal only logs event 9. Neither the remote ticket nor the local copy gains a scanned
    // field.
    assertNull(firebase("tickets/1001/1001000000055/scanned"));
    assertNull(Phone.ticket("1001000000055", "scanned"));
    controller.pause().stop().destroy();
  }

  @Test
  public void scannedTicketIsReturnedAndOtherTimeSlotAsksFirst() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainActivity activity = controller.get();
    // This ticket is already scanned, so its scan opens the checkout warning rather than a
    // check-in.
    Dialog back = dialogAfterScan(controller, "1001000000024");
    assertEquals(activity.getString(R.string.ticket_checkout_warning_title), CheckInTest.text(back, R.id.txt_title));
    assertTrue(CheckInTest.text(back, R.id.txt_message).endsWith(activity.getString(R.string.ticket_checkout_warning_message)));
    back.findViewById(R.id.btn_positive).performClick();
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).startsWith("Ticket returned\n1001000000024")));
    // A return writes a returned entry under ticketActivity and two log entries, events 4 and 13.
    assertTrue(Phone.waitFor(10000, () -> firebase("ticketActivity/1001/1001000000024/returned") != null
        && logged("1001000000024", 4) && logged("1001000000024", 13)));
    // the ticket's own write follows its database lookup, so it may land after the activity
    assertTrue(Phone.waitFor(10000, () -> !((Map<?, ?>) firebase("tickets/1001/1001000000024")).containsKey("scanned")));
    // The remote ticket stays in place with its barcodeId; only its scanned field goes.
    assertEquals("1001000000024", ((Map<?, ?>) firebase("tickets/1001/1001000000024")).get("barcodeId"));
    assertTrue(Phone.waitFor(5000, () -> Phone.ticket("1001000000024", "scanned") == null));
    // The loaded slot loses one check-in: the counter drops from 2/13 (3/18) to 1/13 (2/18).
    assertTrue(Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("1/13 (2/18)")));

    Dialog other = dialogAfterScan(controller, "1002000000014"); // a ticket of the evening slot
    assertTrue(CheckInTest.text(other, R.id.txt_message).startsWith("The ticket is for "));
    other.findViewById(R.id.btn_positive).performClick();
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).startsWith("Checked in\n1002000000014")));
    assertTrue(Phone.waitFor(10000, () -> firebase("tickets/1002/1002000000014/scanned") != null));
    // The ticket belongs to the other slot, so the first count stays at 1/13 while the bracketed
    // count rises from 2/18 to 3/18.
    assertTrue(Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("1/13 (3/18)")));
    controller.pause().stop().destroy();
  }

  @Test
  public void unknownTicketWithoutApiAnswerShowsConnectionError() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainActivity activity = controller.get();
    // With the backend stopped, the ServerSocket below can bind its port.
    BackendServer.stop();
    // the API's port takes the connection and never answers
    try (ServerSocket silent = new ServerSocket(Integer.getInteger("backend.port"))) {
      // This barcode is unknown locally, so the app asks the API, which never answers. The 20
      // second wait inside dialogAfterScan leaves room for the request to time out.
      Dialog error = dialogAfterScan(controller, "1001999999999");
      assertEquals(activity.getString(R.string.connection_error_title), CheckInTest.text(error, R.id.txt_title));
      error.findViewById(R.id.btn_positive).performClick();
      assertFalse(error.isShowing());
      // After the error dialog is dismissed, the scanner must accept scans again.
      assertTrue(Phone.scanner(controller).getScanningEnabled());
    }
    controller.pause().stop().destroy();
  }

  /** The barcode as an action_scan intent, past the scanner's 1234 ms between different codes. */
  static void scan(ActivityController<MainActivity> controller, String barcode) throws Exception {
    // The condition is never true, so this always waits 1300 ms, longer than the 1234 ms. Without
    // the pause, a scan following a different code too soon could be ignored.
    Phone.waitFor(1300, () -> false);
    Phone.deliver(controller, R.string.action_scan, R.string.argument_barcode, barcode);
  }

  /** Scans the barcode and waits for the dialog it opens. */
  static Dialog dialogAfterScan(ActivityController<MainActivity> controller, String barcode) throws Exception {
    // Remembered so that the wait below accepts only a dialog opened by this scan, not one left
    // over from an earlier step.
    Dialog before = ShadowDialog.getLatestDialog();
    scan(controller, barcode);
    assertTrue(Phone.waitFor(20000, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
    return ShadowDialog.getLatestDialog();
  }

  static Object firebase(String path) {
    try {
      // Wraps any checked exception in an AssertionError, so callers, including the lambdas passed
      // to Phone.waitFor, need not catch it.
      return Phone.firebase(path);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Whether the scanner's log of check-in 1001 holds this event for the ticket. */
  static boolean logged(String barcode, int event) {
    Object log = firebase("log/1001");
    // Before anything is logged, the path holds no map, and the answer is simply false.
    if (!(log instanceof Map)) return false;
    for (Object entry : ((Map<?, ?>) log).values()) {
      Map<?, ?> fields = (Map<?, ?>) entry;
      // Numbers in the fetched data are compared as Double. Integer.valueOf(8).equals(8.0) is
      // false, so the event is boxed as a Double first.
      if (barcode.equals(fields.get("barcodeId")) && Double.valueOf(event).equals(fields.get("scannerEvent"))) return true;
    }
    return false;
  }
}
