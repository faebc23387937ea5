/*
 * Robolectric tests that drive MainActivity through the Phone helpers. The first test feeds the
 * shadow camera a generated NV21 preview frame holding a QR code, then waits for the scanner's
 * banner to report the check-in. The second test checks that a volume-up press turns the torch on
 * and that the brightness button turns it off again. Both tests reach the open Camera by
 * reflection through the scanner fragment's CameraSource.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import net.zalrenia.scanner.ml.CameraSource;
import net.zalrenia.scanner.ui.activity.MainActivity;
import net.zalrenia.scanner.ui.fragment.BaseScannerFragment;
import net.zalrenia.scanner.ui.fragment.MLKitScannerFragment;
import net.zalrenia.scanner.ui.widget.ScanResultView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A ticket scanned with the phone's camera; the torch on the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {
  @Test
  public void cameraFrameWithTicketChecksItIn() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    // The condition is never true, so this waits the full 1300 ms, 66 ms longer than the drop
    // window.
    Phone.waitFor(1300, () -> false); // another code within 1234 ms of the link's scan is dropped
    MainActivity activity = controller.get();
    Phone.surfacesCreated(activity.getWindow().getDecorView());
    Camera camera = camera(activity);
    assertTrue(shadowOf(camera).isPreviewing());

    // The QR code holds the barcode. The banner's detail line shows a ticket's barcode, so the
    // check below looks for it right after the headline.
    shadowOf(camera).invokePreviewCallback(frame(camera, "1001000000017"));
    // The check uses startsWith because a deal name may follow the barcode on another line.
    assertTrue(Phone.waitFor(10000, () -> banner(activity).startsWith("Checked in\n1001000000017")));
    controller.pause().stop().destroy();
  }

  @Test
  public void volumeKeyAndButtonSwitchTheTorch() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, false);
    ActivityController<MainActivity> controller = Phone.launch();
    MainActivity activity = controller.get();
    Phone.surfacesCreated(activity.getWindow().getDecorView());
    Camera camera = camera(activity);

    // Both halves of the key press are dispatched, and the activity must report each one as
    // handled.
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
    // The flash mode is read back from the camera's own parameters.
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    activity.findViewById(R.id.btn_brightness).performClick();
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    controller.pause().stop().destroy();
  }

  /** The banner of the scanner on top: its headline and detail lines, "" while hidden. */
  static String banner(MainActivity activity) {
    // The fragment in view_fragment_container is cast to BaseScannerFragment, so this throws
    // ClassCastException while any other fragment is on top.
    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.view_fragment_container);
    ScanResultView view = ((BaseScannerFragment<?>) fragment).scanResultView();
    // A hidden banner reads as empty, so a waiting check only passes once the banner is shown.
    if (view.getVisibility() != View.VISIBLE) return "";
    // This relies on ScanResultView adding the headline as its first child and the detail as its
    // second.
    return ((TextView) view.getChildAt(0)).getText() + "\n" + ((TextView) view.getChildAt(1)).getText();
  }

  /** The camera the scanner fragment's CameraSource opened. */
  private static Camera camera(MainActivity activity) throws Exception {
    // Both private fields are read by reflection, so renaming either one breaks this helper.
    Field source = MLKitScannerFragment.class.getDeclaredField("cameraSource");
    source.setAccessible(true);
    Field camera = CameraSource.class.getDeclaredField("camera");
    camera.setAccessible(true);
    return (Camera) camera.get(source.get(activity.getSupportFragmentManager().findFragmentByTag("ScannerPresenter")));
  }

  /** An NV21 preview frame of the camera's size showing a QR code of the text on white. */
  private static byte[] frame(Camera camera, String text) throws Exception {
    Camera.Size size = camera.getParameters().getPreviewSize();
    // The code takes three quarters of the shorter side; for example, 640x480 gives 360 px.
    int side = Math.min(size.width, size.height) * 3 / 4;
    BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
    // NV21 is a full-size Y plane followed by interleaved V/U at quarter resolution,
    // width*height*3/2 bytes in all; for example, 640x480 gives 460800.
    byte[] nv21 = new byte[size.width * size.height * 3 / 2];
    Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
    // Setting every chroma byte to 128 leaves the frame without colour, so only luma carries the
    // code.
    Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
    // This centres the code; for example, 640x480 with a 360 px side gives left 140 and top 60.
    int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
    for (int y = 0; y < code.getHeight(); y++) {
      for (int x = 0; x < code.getWidth(); x++) {
        // Each set module becomes a black luma byte at row top+y and column left+x of the Y plane.
        if (code.get(x, y)) nv21[(top + y) * size.width + left + x] = 0;
      }
    }
    return nv21;
  }
}
