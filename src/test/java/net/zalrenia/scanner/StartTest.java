/*
 * Two Robolectric tests launch MainActivity after Phone sets up the sample data without a Zebra
 * device. The first runs with the permissions granted. It checks that the container holds the ML
 * Kit camera scanner, that the bottom bar is visible with three children, and that the permissions
 * panel is gone. The second denies the camera and phone-state permissions before launch and
 * answers the activity's request as denied. It then expects the panel to show, with its approve
 * button opening the app's details page in system settings.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import net.zalrenia.scanner.ui.activity.MainActivity;
import net.zalrenia.scanner.ui.fragment.MLKitScannerFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Starting the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void launcherShowsScannerWithBottomBar() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, false);
    ActivityController<MainActivity> controller = Phone.launch();
    MainActivity activity = controller.get();
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.view_fragment_container) instanceof MLKitScannerFragment);
    ViewGroup bottomBar = activity.findViewById(R.id.view_bottom_menu);
    assertEquals(View.VISIBLE, bottomBar.getVisibility());
    assertEquals(3, bottomBar.getChildCount());
    assertEquals(View.GONE, activity.findViewById(R.id.view_permissions).getVisibility());
    controller.pause().stop().destroy();
  }

  @Test
  public void withoutPermissionsAsksThenOpensSettings() throws Exception {
    android.app.Application app = Phone.setUp(Phone.SAMPLE_DATA, false);
    // Both permissions are denied on the application before launch, so the activity's start has to
    // request them; if no request is recorded, the null check below fails.
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    ActivityController<MainActivity> controller = Phone.launch();
    MainActivity activity = controller.get();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertNotNull(request);
    // Robolectric records a permission request without answering it, so the result is fed back by
    // hand. Both entries are DENIED, so their order against requestedPermissions does not matter,
    // but the array must have one entry per requested permission.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    Phone.idle();
    View panel = activity.findViewById(R.id.view_permissions);
    assertEquals(View.VISIBLE, panel.getVisibility());
    activity.findViewById(R.id.btn_approve).performClick();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // The data string is the package URI of the app under test, so this assertion follows the
    // application id.
    assertEquals("package:net.zalrenia.scanner", settings.getDataString());
  }
}
