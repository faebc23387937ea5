/*
 * Drives the more tab's refresh action under Robolectric and checks what happens when it succeeds
 * and when it fails. The private refresh helper opens the more tab, taps the refresh item and
 * accepts the confirm dialog. Each test first loads check-in 1001 through Phone.loaded and then
 * calls that helper. The success test publishes a ticket that live changes do not bring, and
 * expects it in the unchecked list only after the refresh. The failure test stops the backend,
 * then answers with a 503 server and then with a silent socket, and each time expects the failure
 * banner while local tickets and the counter stay intact.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Refreshing the database from the more tab. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
  /** The more tab, its refresh item and the confirm dialog's button. */
  private static void refresh(MainActivity activity) {
    // Index 2 is the more tab. The layout_menu check makes sure the tab switch has shown its menu
    // before btn_update is clicked.
    Phone.tab(activity, 2);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_menu).getVisibility());
    activity.findViewById(R.id.btn_update).performClick();
    // Idling the main looper lets the click create the confirm dialog before Phone.dialog() reads
    // it.
    Phone.idle();
    Dialog confirm = Phone.dialog();
    assertEquals("Download all tickets of the loaded check-in again?", ((TextView) confirm.findViewById(R.id.txt_message)).getText().toString());
    confirm.findViewById(R.id.btn_positive).performClick();
    // Idling after the positive click lets the refresh start, so a caller can check the progress
    // dialog right away.
    Phone.idle();
  }

  @Test
  public void confirmedRefreshDownloadsTicketsShowsSuccessAndListsReload() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainActivity activity = controller.get();
    Phone.tab(activity, 1);
    // a ticket the server side published with an old time stamp, which live changes do not bring
    Phone.firebasePut("tickets/1001/1001000000161", "{\"id\":80040,\"barcodeId\":\"1001000000161\",\"sale\":40040,\"deal\":5001,"
        + "\"activity\":31001,\"timestamp\":1714550416000,\"firstName\":\"Zofie\",\"lastName\":\"Stastna\"}");
    RecyclerView unchecked = Phone.list(activity, "ACTIVE");
    // The condition is never true, so this waits the full two seconds. That gives any live change
    // time to arrive, and the assertFalse below then shows the ticket does not reach the list
    // without a refresh.
    Phone.waitFor(2000, () -> false);
    assertFalse(Phone.rows(unchecked).contains("1001000000161 | Stastna Zofie |  | "));

    refresh(activity);
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    // The assertion after the wait repeats the check, so a timeout fails with the banner's actual
    // text.
    Phone.waitFor(10000, () -> Phone.banner(activity).equals("Database refreshed"));
    assertEquals("Database refreshed", Phone.banner(activity));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    // The list reloads after the banner appears, so the row gets its own wait.
    Phone.waitFor(5000, () -> Phone.rows(unchecked).contains("1001000000161 | Stastna Zofie |  | "));
    assertTrue(Phone.rows(unchecked).contains("1001000000161 | Stastna Zofie |  | "));
    controller.pause().stop().destroy();
  }

  @Test
  public void failedRefreshShowsFailureKeepsTicketsAndCounterStillFollowsScans() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainActivity activity = controller.get();
    // Waiting for the prefix lets the load finish before the exact value is asserted.
    Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).startsWith("2/13"));
    assertEquals("2/13 (3/18)", Phone.text(activity, R.id.ticketCountView));

    // With the backend stopped, the refresh's download has nothing to connect to.
    BackendServer.stop();
    refresh(activity);
    Phone.waitFor(10000, () -> Phone.banner(activity).equals("Refreshing the database failed"));
    assertEquals("Refreshing the database failed", Phone.banner(activity));
    // a failed download removes no ticket, and the counter keeps following local scans
    assertEquals("1001000000017", Phone.ticket("1001000000017", "id"));

    // A scan of this unscanned ticket adds one to both counts: 2/13 (3/18) becomes 3/13 (4/18).
    Phone.deliver(controller, R.string.action_scan, R.string.argument_barcode, "1001000000017");
    Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("3/13 (4/18)"));
    assertEquals("3/13 (4/18)", Phone.text(activity, R.id.ticketCountView));

    // the server answers with an error status: a failure, and the tickets stay
    HttpServer failing = HttpServer.create(new InetSocketAddress(Integer.getInteger("backend.port")), 0);
    failing.createContext("/", exchange -> {
      // A length of -1 sends no body, so the app gets an error status rather than a connection
      // failure.
      exchange.sendResponseHeaders(503, -1);
      exchange.close();
    });
    failing.start();
    try {
      refresh(activity);
      // Phone.waitFor returns whether its condition came true, so the test fails if the progress
      // dialog stays up past ten seconds.
      assertTrue(Phone.waitFor(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
      assertEquals("Refreshing the database failed", Phone.banner(activity));
      assertEquals("1001000000017", Phone.ticket("1001000000017", "id"));
    } finally {
      // stop(0) releases the port at once, so the ServerSocket below can bind it.
      failing.stop(0);
    }
    // the server takes the connection and never answers: a failure after seconds
    try (ServerSocket silent = new ServerSocket(Integer.getInteger("backend.port"))) {
      // The socket is bound but never accepts or writes. The connection opens, yet no answer
      // comes, so the refresh can only end on the client's own timeout, which the 30 second wait
      // allows for.
      refresh(activity);
      assertTrue(Phone.waitFor(30000, () -> !ShadowDialog.getLatestDialog().isShowing()));
      assertEquals("Refreshing the database failed", Phone.banner(activity));
    }
    controller.pause().stop().destroy();
  }
}
