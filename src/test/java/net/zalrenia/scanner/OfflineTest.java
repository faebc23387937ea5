/*
 * Scans a ticket while the phone is offline and checks that the check-in is recorded in SQLite and
 * on the screen at once, while Firebase stays unchanged. When the network returns, the same scan
 * time reaches Firebase and the row is marked synced. The synced column reads "0" before the
 * upload and "1" after it.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Checking in offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
  @Test
  public void offlineScanChecksInAtOnceAndReachesFirebaseWhenOnline() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    MainActivity activity = controller.get();
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The current network is saved so the same one can be restored later.
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    shadowOf(connectivity).setActiveNetworkInfo(null);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // The test waits until the scanner's own receiver sees the loss, and only then scans.
    assertTrue(Phone.waitFor(5000, () -> !Phone.scanner(controller).networkChangeReceiver.getConnected()));

    ScanDecisionTest.scan(controller, "1001000000017");
    assertTrue(Phone.waitFor(5000, () -> CameraScanTest.banner(activity).equals("Checked in\n1001000000017\nStandard")));
    // "0" marks the scan as not yet pushed to Firebase.
    assertTrue(Phone.waitFor(5000, () -> "0".equals(Phone.ticket("1001000000017", "synced"))));
    String scanned = Phone.ticket("1001000000017", "scanned");
    // The stored scan time starts with a yyyy-MM-dd date followed by a T.
    assertTrue(scanned.matches("\\d{4}-\\d\\d-\\d\\dT.*"));
    // The checked counts rise by one at once, although the phone is offline.
    assertTrue(Phone.waitFor(5000, () -> Phone.text(activity, R.id.ticketCountView).equals("3/13 (4/18)")));
    // Firebase has no scan time for the ticket while the phone is offline.
    assertNull(ScanDecisionTest.firebase("tickets/1001/1001000000017/scanned"));

    shadowOf(connectivity).setActiveNetworkInfo(network);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Firebase receives exactly the scan time stored locally.
    assertTrue(Phone.waitFor(10000, () -> scanned.equals(ScanDecisionTest.firebase("tickets/1001/1001000000017/scanned"))));
    // after the receiver's 10 s debounce the app pushes its unsynced scans and marks them synced
    assertTrue(Phone.waitFor(20000, () -> "1".equals(Phone.ticket("1001000000017", "synced"))));
    // Syncing leaves the local scan time unchanged.
    assertEquals(scanned, Phone.ticket("1001000000017", "scanned"));
    controller.pause().stop().destroy();
  }
}
