/*
 * Tests run with Phone set up as a Zebra device; codes are fed in with Scanner.pullTrigger, and
 * results are read from the banner through CameraScanTest.banner. The first test checks that a
 * trigger scan checks a ticket in and that the L2 key swaps the container between the Zebra and ML
 * Kit scanner fragments and back. The second checks that volume-down sets the illumination ON and
 * the brightness button sets it OFF. The third traces the dedupe: the same code within 6170 ms, or
 * another code within 1234 ms, is dropped.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import androidx.fragment.app.Fragment;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import java.lang.reflect.Field;
import net.zalrenia.scanner.ui.activity.MainActivity;
import net.zalrenia.scanner.ui.fragment.MLKitScannerFragment;
import net.zalrenia.scanner.ui.fragment.ZebraScannerFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Scanning with a Zebra device's scanner; its torch; the scan dedupe all scanners share. */
@RunWith(RobolectricTestRunner.class)
public class ZebraScanTest {
  @Test
  public void triggerChecksInAndL2SwitchesScanners() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, true);
    ActivityController<MainActivity> controller = Phone.launch();
    MainActivity activity = controller.get();
    assertTrue(top(activity) instanceof ZebraScannerFragment);
    Phone.load(controller, 1001);
    // Waiting 1300 ms puts the first trigger more than 1234 ms after the check-in link's scan, so
    // the dedupe lets it through.
    Phone.waitFor(1300, () -> false); // another code within 1234 ms of the link's scan is dropped

    Scanner.pullTrigger("1001000000017");
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).startsWith("Checked in\n1001000000017")));

    key(activity, KeyEvent.KEYCODE_BUTTON_L2);
    assertTrue(top(activity) instanceof MLKitScannerFragment);
    key(activity, KeyEvent.KEYCODE_BUTTON_L2);
    assertTrue(top(activity) instanceof ZebraScannerFragment);
    Scanner.pullTrigger("1001000000130");
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).startsWith("Checked in\n1001000000130")));
    controller.pause().stop().destroy();
  }

  @Test
  public void volumeKeyAndButtonSwitchTheIllumination() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, true);
    ActivityController<MainActivity> controller = Phone.launch();
    MainActivity activity = controller.get();

    key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
    // The mode is read from the scanner's config after each press, so each assertion sees what the
    // scanner would read with.
    assertEquals(ScannerConfig.IlluminationMode.ON, illumination(activity));
    activity.findViewById(R.id.btn_brightness).performClick();
    assertEquals(ScannerConfig.IlluminationMode.OFF, illumination(activity));
    controller.pause().stop().destroy();
  }

  @Test
  public void sameCodeWithin6170MsAndOtherCodeWithin1234MsAreDropped() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, true);
    MainActivity activity = controller.get();
    Phone.waitFor(1300, () -> false); // another code within 1234 ms of the link's scan is dropped

    Scanner.pullTrigger("1001000000017");
    Scanner.pullTrigger("1001000000130");
    // The second code came straight after the first, within 1234 ms, so it must be dropped. After
    // another 1500 ms the banner still names only the first code.
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).startsWith("Checked in\n1001000000017")));
    Phone.waitFor(1500, () -> false);
    assertTrue(CameraScanTest.banner(activity).startsWith("Checked in\n1001000000017"));

    // the first code again, now checked in, would ask to return it; the other code passes
    Scanner.pullTrigger("1001000000017");
    Scanner.pullTrigger("1001000000130");
    assertTrue(Phone.waitFor(10000, () -> CameraScanTest.banner(activity).startsWith("Checked in\n1001000000130")));
    // The repeat of the first code comes well within 6170 ms, so no dialog appears under tag
    // InputEditTextDialogFragment, which is the prompt to return an already checked-in ticket. By
    // now the other code is more than 1234 ms past the last scan, so it checks in.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("InputEditTextDialogFragment"));
    controller.pause().stop().destroy();
  }

  private static Fragment top(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.view_fragment_container);
  }

  /** A press of the device's key: down, then up. */
  static void key(MainActivity activity, int keyCode) {
    // The key's down and up are both dispatched, then Phone.idle runs, so a handler acting on
    // either event has run before the caller reads the result.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    Phone.idle();
  }

  /** The illumination the Zebra scanner fragment's scanner reads with. */
  private static ScannerConfig.IlluminationMode illumination(MainActivity activity) throws Exception {
    // Reads the private field "scanner" by reflection from whatever fragment is on top. If that is
    // not a ZebraScannerFragment, field.get throws, so callers must leave the Zebra fragment on
    // top.
    Field field = ZebraScannerFragment.class.getDeclaredField("scanner");
    field.setAccessible(true);
    Scanner scanner = (Scanner) field.get(top(activity));
    return scanner.getConfig().readerParams.readerSpecific.imagerSpecific.illuminationMode;
  }
}
