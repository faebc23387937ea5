/*
 * Drives MainActivity under Robolectric through loading check-ins: the app's action_load intent is
 * delivered to the running activity, and the toolbar texts, the ticket counter, dialogs and toasts
 * show what the load produced. Each test sets up the phone with the sample data and waits until
 * the scanner presenter's network receiver reports connected before it sends any intent. The first
 * test follows a load, then a second load that must be confirmed in a warning dialog. The second
 * test shows that an unknown id leaves the screen empty, and that after a real load it leaves the
 * loaded check-in in place.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Loading a check-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
  @Test
  public void loadShowsProgressThenNamesAndCounterAndAnotherLinkAsksFirst() throws Exception {
    // The false argument keeps the default manufacturer; Phone.setUp only sets a Zebra one when it
    // is true.
    Phone.setUp(Phone.SAMPLE_DATA, false);
    ActivityController<MainActivity> controller = Phone.launch();
    // Blocks until the scanner's network receiver reports connected, and fails with an
    // AssertionError after 10 s.
    Phone.online(controller);
    MainActivity activity = controller.get();
    // Extras come in pairs of a string resource id for the key and a value: 1001L is put as a long
    // extra and "h" as a String, then newIntent hands the intent to the running activity and the
    // main looper is idled.
    Phone.deliver(controller, R.string.action_load, R.string.argument_checkIn, 1001L, R.string.argument_hash, "h");
    // waitFor idles the main looper between 50 ms sleeps, so the work the app posts runs while the
    // test polls for the progress dialog.
    assertTrue(Phone.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    Dialog progress = ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.scan_new_link_loading), shadowOf((ProgressDialog) progress).getMessage().toString());
    // A non-empty toolbar title marks the end of the load, and by then the progress dialog must
    // already be closed.
    assertTrue(Phone.waitFor(30000, () -> Phone.text(activity, R.id.txt_toolbar_title).length() > 0));
    assertFalse(progress.isShowing());
    assertEquals("Spring Concert", Phone.text(activity, R.id.txt_toolbar_title));
    assertEquals("6/1/2030", Phone.text(activity, R.id.txt_toolbar_subtitle));
    assertEquals("Afternoon", Phone.text(activity, R.id.txt_toolbar_checkout));
    // 1001: 2 of 13 (the cancelled one not counted); with its time slot 1002: 3 of 18
    assertTrue(Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("2/13 (3/18)")));

    // A condition that never holds turns waitFor into a plain 1.3 s pause that keeps the looper
    // running before the second intent.
    Phone.waitFor(1300, () -> false);
    Phone.deliver(controller, R.string.action_load, R.string.argument_checkIn, 2001L, R.string.argument_hash, "h");
    // The dialog must be a new one, not the earlier progress dialog, and it must be showing.
    assertTrue(Phone.waitFor(10000, () -> ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing()));
    Dialog replace = ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.checkin_replace_warning_message), text(replace, R.id.txt_message));
    // Until the warning is confirmed, the toolbar still shows the first check-in's values.
    assertEquals("Afternoon", Phone.text(activity, R.id.txt_toolbar_checkout));
    replace.findViewById(R.id.btn_positive).performClick();
    assertTrue(Phone.waitFor(30000, () -> Phone.text(activity, R.id.txt_toolbar_title).equals("Harbour Exhibition")));
    assertEquals("Gallery entrance", Phone.text(activity, R.id.txt_toolbar_checkout));
    // an unlimited sale has no counter
    assertTrue(Phone.waitFor(5000, () -> activity.findViewById(R.id.ticketCountView).getVisibility() == View.GONE));
    // The activity is torn down through its lifecycle so that nothing from it runs on into the
    // next test.
    controller.pause().stop().destroy();
  }

  @Test
  public void unknownCheckInIsReported() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, false);
    ActivityController<MainActivity> controller = Phone.launch();
    Phone.online(controller);
    MainActivity activity = controller.get();
    // 9999 is an id the sample data does not hold, so the app answers with its not-found toast.
    Phone.deliver(controller, R.string.action_load, R.string.argument_checkIn, 9999L, R.string.argument_hash, "h");
    assertTrue(Phone.waitFor(10000, () -> activity.getString(R.string.scan_new_not_found).equals(ShadowToast.getTextOfLatestToast())));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("", Phone.text(activity, R.id.txt_toolbar_title));
    // With nothing loaded, the counter view holds the prompt text instead of numbers.
    assertEquals(activity.getString(R.string.scan_checkin_first), Phone.text(activity, R.id.ticketCountView));

    // a loaded check-in stays when an unknown one fails to download in its place
    Phone.waitFor(1300, () -> false);
    // Phone.load waits until online, delivers action_load and waits up to 30 s for a toolbar
    // title, throwing an AssertionError if none appears.
    Phone.load(controller, 1001);
    Phone.waitFor(1300, () -> false);
    // The failing load shows the same text as the toast above, so the test waits for the toast
    // count to grow rather than comparing text alone.
    int toasts = ShadowToast.shownToastCount();
    Phone.deliver(controller, R.string.action_load, R.string.argument_checkIn, 9999L, R.string.argument_hash, "h");
    // With a check-in already loaded, the new load first asks for confirmation in a dialog.
    assertTrue(Phone.waitFor(10000, () -> Phone.dialog() != null));
    Phone.dialog().findViewById(R.id.btn_positive).performClick();
    assertTrue(Phone.waitFor(10000, () -> ShadowToast.shownToastCount() > toasts));
    assertEquals(activity.getString(R.string.scan_new_not_found), ShadowToast.getTextOfLatestToast());
    assertTrue(Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("2/13 (3/18)")));
    assertEquals("Spring Concert", Phone.text(activity, R.id.txt_toolbar_title));
    // The ticket's SQLite row is still there, so the failed download did not clear the loaded
    // data; Phone.ticket would return null for a missing row.
    assertEquals("1001000000017", Phone.ticket("1001000000017", "id"));
    controller.pause().stop().destroy();
  }

  /**
   * Reads a TextView of the dialog by id; a view of another type throws ClassCastException, and a
   * missing view throws NullPointerException.
   */
  static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }
}
