/*
 * Runs TicketSynchronizer.synchronizeWithDb on one Firebase page of three tickets against the
 * SQLite rows left by Phone.loaded(1001, false). The ticket missing from SQLite is added. The one
 * with the newer sync timestamp updates SQLite but keeps the SQLite timestamp and has its scan
 * cleared. The one with the newer ticket but older sync goes back to Firebase with the local scan.
 * The result is then applied through the presenter's database and API handlers, and both stores
 * are read back.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import net.zalrenia.scanner.domain.SynchronizationResult;
import net.zalrenia.scanner.domain.Ticket;
import net.zalrenia.scanner.mvp.presenter.MainPresenter;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ticket sync's merge of a Firebase page with SQLite (TicketSynchronizer.synchronizeWithDb), as a sync applies it. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
  private static Ticket firebaseTicket(String barcode, long timestamp, Long syncTimestamp) {
    Ticket ticket = new Ticket();
    ticket.setBarcodeId(barcode);
    ticket.setDeal(5001);
    ticket.setTimestamp(timestamp);
    ticket.setSyncTimestamp(syncTimestamp);
    ticket.setOriginCheckIn("1001");
    return ticket;
  }

  /**
   * Reads one field of the Firebase node at path. A missing node, or one that is not a JSON
   * object, gives null, so waitFor can poll before the push lands. A failed read becomes an
   * AssertionError so that the lambda need not declare it.
   */
  private static Object firebaseField(String path, String field) {
    try {
      Object node = Phone.firebase(path);
      return node instanceof Map ? ((Map<?, ?>) node).get(field) : null;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void firebaseOnlyIsAddedNewerTicketWinsNewerSyncDecidesScanDatabaseScanIsPushed() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainPresenter presenter = controller.get().getPresenter();

    // not in SQLite yet
    Ticket sold = firebaseTicket("1001000000161", 1714550416000L, null);
    // SQLite: scanned 15:05, timestamp ...402000, sync ...405000; Firebase: older ticket, returned later (newer sync)
    Ticket returned = firebaseTicket("1001000000024", 1714550400000L, 1714550409000L);
    // SQLite: scanned 15:10, timestamp ...411000, sync ...406000; Firebase: newer ticket (renamed), older sync without the scan
    Ticket renamed = firebaseTicket("1001000000116", 1714550499000L, 1714550400000L);
    renamed.setLastName("Horák");
    SynchronizationResult result = presenter.getTicketSynchronizer().synchronizeWithDb(Arrays.asList(sold, returned, renamed));

    assertEquals(Collections.singletonList(sold), result.getAddToDb());
    assertEquals(Collections.emptyList(), result.getRemoveFromDb());
    assertEquals(Collections.singletonList(returned), result.getUpdateDb());
    // The page carried 1714550400000 for this ticket, but the updated row keeps SQLite's
    // 1714550402000.
    assertEquals(1714550402000L, result.getUpdateDb().get(0).getTimestamp());
    assertNull(result.getUpdateDb().get(0).getScanned());
    assertEquals(Collections.singletonList(renamed), result.getUpdateFirebase());
    assertEquals("Horák", result.getUpdateFirebase().get(0).getLastName());
    assertEquals("2024-05-01T15:10:00.000+02:00", result.getUpdateFirebase().get(0).getScanned());

    // applied as a synchronised page is
    presenter.getDb().handleResult(result);
    presenter.getApi().handleResult(result);
    assertEquals("1001000000161", Phone.ticket("1001000000161", "id"));
    assertNull(Phone.ticket("1001000000024", "scanned"));
    String path = "tickets/1001/1001000000116";
    // The push is polled for up to 5000 ms. If it never arrives, the following assertion fails
    // showing the field's last value.
    Phone.waitFor(5000, () -> "2024-05-01T15:10:00.000+02:00".equals(firebaseField(path, "scanned")));
    assertEquals("2024-05-01T15:10:00.000+02:00", firebaseField(path, "scanned"));
    // the push changes the scan state only
    assertEquals("1001000000116", firebaseField(path, "barcodeId"));
    // The pushed ticket was built without a first name, so "Jan" still being stored shows that the
    // node was patched with the scan rather than replaced by the ticket.
    assertEquals("Jan", firebaseField(path, "firstName"));
    controller.pause().stop().destroy();
  }
}
