/*
 * Follows the phone's connectivity through three states: Wi-Fi, none and mobile. At each step it
 * checks the offline notification, the app's Firebase connection flag and the network value the
 * scanner writes to its state in the backend's Firebase tree. Each change is made by swapping
 * Robolectric's active network and sending the connectivity broadcast. The waits are long enough
 * to cover the app's connection check and the receiver's debounce.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network state. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
  @Test
  public void offlineNotificationAndScannerState() throws Exception {
    Application app = Phone.setUp(Phone.SAMPLE_DATA, false);
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Wi-Fi is set before the launch, so the broadcast that Phone.launch sends already reports a
    // connected network.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    ActivityController<MainActivity> controller = Phone.launch();
    // online, after the connection check and the receiver's 10 s debounce
    assertTrue(Phone.waitFor(20000, () -> "WIFI".equals(network())));
    // While online, no notification is posted.
    assertEquals(0, shadowOf(notifications).size());
    assertTrue(Phone.waitFor(5000, () -> ((App) app).getAppIsConnectedToFirebase()));
    // time for the scanner's disconnect write (network NONE) to reach the server
    Phone.waitFor(1000, () -> false);

    // No active network at all, announced by the same broadcast the system sends.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    assertTrue(Phone.waitFor(20000, () -> shadowOf(notifications).size() == 1));
    Notification offline = shadowOf(notifications).getNotification(App.NOTIFICATION_ID_OFFLINE);
    assertEquals(app.getString(R.string.notification_offline_title), shadowOf(offline).getContentTitle().toString());
    // The notification must be an ongoing one, so it cannot be swiped away while the phone is
    // offline.
    assertTrue((offline.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    // Firebase went offline: the server applied the scanner's disconnect write
    assertFalse(((App) app).getAppIsConnectedToFirebase());
    assertTrue(Phone.waitFor(5000, () -> "NONE".equals(network())));

    // The phone comes back on mobile data, which the scanner's state records as CELLULAR.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Reconnecting removes the offline notification.
    assertTrue(Phone.waitFor(20000, () -> shadowOf(notifications).size() == 0));
    assertTrue(Phone.waitFor(5000, () -> "CELLULAR".equals(network())));
    assertTrue(((App) app).getAppIsConnectedToFirebase());
    controller.pause().stop().destroy();
  }

  /** The network the backend's Firebase tree holds in this scanner's state. */
  private static Object network() {
    try {
      // The path is keyed by the ANDROID_ID that Phone.setUp stores.
      return Phone.firebase("scannerState/a1b2c3d4e5f60718/network");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
