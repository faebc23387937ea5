/*
 * Checks the manual screen: the intent the more menu starts, the PDF it downloads and the page
 * count it shows, and the cache file kept in the app's cache directory under the default language.
 * The second test ages that file with setLastModified. At 29 days it is shown as it is. At 31 days
 * it is downloaded again. If the backend is stopped, or a response breaks off, an error dialog
 * appears. The page count is read by reflection from the private pageCount field of the view with
 * id widget_pdf.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import backend.BackendServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import net.zalrenia.scanner.ui.activity.MainActivity;
import net.zalrenia.scanner.ui.activity.PdfActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Reading the manual. */
@RunWith(RobolectricTestRunner.class)
public class ManualTest {
  /**
   * One day in milliseconds, 86,400,000; the 24L keeps the multiplication in long arithmetic.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  @Test
  public void manualIsDownloadedAndShown() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, false);
    // manualIntent opens the more menu, taps the manual item and returns the intent MainActivity
    // asked to start, so PdfActivity is built from exactly that intent.
    Intent intent = manualIntent();
    assertEquals(PdfActivity.class.getName(), intent.getComponent().getClassName());
    ActivityController<PdfActivity> pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup();
    PdfActivity activity = pdf.get();
    assertTrue(Phone.waitFor(10000, () -> pages(activity) > 0));
    // The sample backend's manual has three pages.
    assertEquals(3, pages(activity));
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.widget_progress).getVisibility());
    // ISO-8859-1 maps each byte to one char, so the binary PDF reads without decoding errors and
    // the text checks work on the raw bytes.
    String cached = new String(Files.readAllBytes(manualFile(activity).toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(cached.startsWith("%PDF") && cached.contains("English"));
    pdf.pause().stop().destroy();
  }

  @Test
  public void cacheUnderThirtyDaysElseDownloadElseError() throws Exception {
    // setUp's Application serves as the Context for manualFile, whose name depends on the default
    // locale's language.
    File cached = manualFile(Phone.setUp(Phone.SAMPLE_DATA, false));
    Intent intent = manualIntent();
    // The file holds two /Type /Page objects, and a view showing it reports 2 pages, which tells
    // it apart from the 3-page download.
    Files.write(cached.toPath(), "%PDF-1.4 << /Type /Page >> << /Type /Page >>".getBytes(StandardCharsets.ISO_8859_1));

    // 29 days old: shown as it is, no download
    cached.setLastModified(System.currentTimeMillis() - 29 * DAY);
    ActivityController<PdfActivity> pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup();
    // Two pages mean the cached file was shown and no download replaced it.
    assertEquals(2, pages(pdf.get()));
    assertEquals(View.INVISIBLE, pdf.get().findViewById(R.id.widget_progress).getVisibility());
    pdf.pause().stop().destroy();

    // 31 days old: downloaded again
    cached.setLastModified(System.currentTimeMillis() - 31 * DAY);
    ActivityController<PdfActivity> stale = Robolectric.buildActivity(PdfActivity.class, intent).setup();
    // Three pages mean the stale file was downloaded again.
    assertTrue(Phone.waitFor(10000, () -> pages(stale.get()) == 3));
    // A modification time less than a day old proves the cache file itself was rewritten.
    assertTrue(System.currentTimeMillis() - cached.lastModified() < DAY);
    stale.pause().stop().destroy();

    // stale and the backend down: an error dialog whose OK closes the screen
    cached.setLastModified(System.currentTimeMillis() - 31 * DAY);
    // With the backend stopped, the stale file forces a download that cannot succeed.
    BackendServer.stop();
    ActivityController<PdfActivity> failing = Robolectric.buildActivity(PdfActivity.class, intent).setup();
    assertTrue(Phone.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(failing.get().getString(R.string.manual_download_error),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The progress widget stays visible behind the error dialog.
    assertEquals(View.VISIBLE, failing.get().findViewById(R.id.widget_progress).getVisibility());
    assertFalse(failing.get().isFinishing());
    // The dialog's OK finishes the activity once the looper has run.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Phone.idle();
    assertTrue(failing.get().isFinishing());
    failing.pause().stop().destroy();

    // a download that breaks off: an error, and nothing of it is kept as the manual
    try (ServerSocket server = new ServerSocket(Integer.getInteger("backend.port"))) {
      // Answers a single connection: it skips the request headers, promises 100000 bytes of PDF,
      // sends far fewer, and closing the socket ends the body early.
      new Thread(() -> {
        try (Socket socket = server.accept()) {
          BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
          // Reads up to the blank line that ends the request headers before it answers.
          while (!request.readLine().isEmpty()) { }
          socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/pdf\r\nContent-Length: 100000\r\n\r\n"
              + "%PDF-1.4 << /Type /Page >>").getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
          // Runnable cannot throw IOException, so the exception is rethrown unchecked, and it ends
          // only this thread.
          throw new UncheckedIOException(e);
        }
      }).start();
      ActivityController<PdfActivity> broken = Robolectric.buildActivity(PdfActivity.class, intent).setup();
      // A new showing dialog, not the earlier error dialog, reports the broken download.
      assertTrue(Phone.waitFor(10000, () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
      // The stale copy is gone as well, and the partial body was not saved in its place.
      assertFalse(cached.exists());
      broken.pause().stop().destroy();
    }
  }

  /** The more tab, then the manual: the intent MainActivity starts. */
  private static Intent manualIntent() {
    ActivityController<MainActivity> controller = Phone.launch();
    Phone.moreMenu(controller.get(), R.id.btn_manual);
    // Robolectric records the activity start instead of performing it, so the intent can be taken
    // here and the activity built by hand.
    Intent intent = shadowOf(controller.get()).getNextStartedActivity();
    controller.pause().stop().destroy();
    return intent;
  }

  private static File manualFile(Context context) {
    // With an English default locale this is manual_en.pdf in the cache directory.
    return new File(context.getCacheDir(), "manual_" + Locale.getDefault().getLanguage() + ".pdf");
  }

  /** How many pages the manual's view shows. */
  private static int pages(PdfActivity activity) {
    try {
      // The PDF view's class is found at run time and its private pageCount field is read.
      Field field = activity.findViewById(R.id.widget_pdf).getClass().getDeclaredField("pageCount");
      field.setAccessible(true);
      return field.getInt(activity.findViewById(R.id.widget_pdf));
    } catch (ReflectiveOperationException e) {
      // A missing field or a refused access turns into a test failure, not a skipped check.
      throw new AssertionError(e);
    }
  }
}
