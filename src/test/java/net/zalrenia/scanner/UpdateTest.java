package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.google.gson.Gson;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The update prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
  @Test
  @SuppressWarnings("unchecked")
  public void newerVersionAsksOnResumeUntilPostponed() throws Exception {
    // the backend offers a newer Android version than the app's 20220628
    Map<String, Object> data = new Gson().fromJson(new String(Files.readAllBytes(Phone.SAMPLE_DATA.toPath()), StandardCharsets.UTF_8), Map.class);
    ((Map<String, Object>) ((Map<String, Object>) data.get("api")).get("versions")).put("android", "20991231");
    // The changed tree goes to a temporary file, so the shared sample file stays as other tests
    // read it.
    File file = File.createTempFile("newer", ".json");
    Files.write(file.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
    Application app = Phone.setUp(file, false);
    // the store app opens market:// links
    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.zalrenia.scanner"));
    ResolveInfo store = new ResolveInfo();
    store.activityInfo = new ActivityInfo();
    store.activityInfo.name = "Store";
    store.activityInfo.packageName = "com.android.vending";
    store.activityInfo.applicationInfo = new ApplicationInfo();
    store.activityInfo.applicationInfo.packageName = "com.android.vending";
    // The resolver is registered for exactly this intent, so the package manager reports a handler
    // only for this market link.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

    ActivityController<MainActivity> controller = Phone.launch();
    MainActivity activity = controller.get();
    // The version check can finish after the launch's own resume, so a fresh pause and resume
    // follows to reach the on-resume prompt.
    assertTrue(Phone.waitFor(10000, () -> activity.getPresenter().isUpdateAvailable()));
    controller.pause().resume();
    View dialog = prompt(activity);
    assertEquals(activity.getString(R.string.dialog_update_app_title), ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
    dialog.findViewById(R.id.btn_positive).performClick();
    Phone.idle();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("market://details?id=net.zalrenia.scanner", opened.getDataString());

    // back from the store: asked again, then postponed
    controller.pause().resume();
    prompt(activity).findViewById(R.id.btn_negative).performClick();
    Phone.idle();
    // After the negative button no fragment is left under the tag, and the next resume must not
    // add one again.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("UpdateAvailable"));
    controller.pause().resume();
    Phone.idle();
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("UpdateAvailable"));
    controller.pause().stop().destroy();
  }

  /** The update dialog on the screen. */
  private static View prompt(MainActivity activity) {
    // The prompt is looked up by tag "UpdateAvailable" and must be showing. Its decor view is
    // returned so that the caller can find the title and buttons by id.
    Phone.idle();
    DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateAvailable");
    assertTrue(fragment.requireDialog().isShowing());
    return fragment.requireDialog().getWindow().getDecorView();
  }
}
