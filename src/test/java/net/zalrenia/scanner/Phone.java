package net.zalrenia.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import backend.BackendServer;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import net.zalrenia.scanner.mvp.presenter.ScannerPresenter;
import net.zalrenia.scanner.ui.activity.MainActivity;
import net.zalrenia.scanner.ui.fragment.BaseScannerFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's side of a phone under Robolectric: the backend stand-in, Play services, permissions, the launcher. */
public final class Phone {
  public static final File SAMPLE_DATA = new File("stubs/backend/sample-data.json");

  private Phone() {}

  /** A phone as its user has it: backend serving the data file, Play services, the app's permissions granted. */
  public static Application setUp(File data, boolean zebra) throws Exception {
    BackendServer.start(Integer.getInteger("backend.port", 8750), data);
    // the Firebase client of an earlier test in this JVM goes offline; this phone gets its own
    Field instance = FirebaseDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    FirebaseDatabase old = (FirebaseDatabase) instance.get(null);
    if (old != null) old.goOffline();
    instance.set(null, null);
    Application app = RuntimeEnvironment.getApplication();
    if (zebra) ShadowBuild.setManufacturer("Zebra Technologies");
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    Signature google = new Signature(googleCertificate());
    for (String pkg : new String[] {"com.google.android.gms", "com.android.vending"}) {
      PackageInfo info = new PackageInfo();
      info.packageName = pkg;
      info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
      info.signatures = new Signature[] {google};
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = pkg;
      info.applicationInfo.enabled = true;
      shadowOf(app.getPackageManager()).installPackage(info);
    }
    return app;
  }

  /** Google's release certificate, as play-services-basement itself holds it. */
  private static byte[] googleCertificate() throws Exception {
    Field field = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zzc");
    field.setAccessible(true);
    Method bytes = Class.forName("com.google.android.gms.common.zzk").getDeclaredMethod("zzc");
    bytes.setAccessible(true);
    return (byte[]) bytes.invoke(field.get(null));
  }

  /** Starts MainActivity from the launcher, as the home screen does. */
  public static ActivityController<MainActivity> launch() {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible();
    // the phone's network state reaches the receiver after the activity has started, as its broadcast does
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
    return controller;
  }

  /** An intent of the app's contract (R.string.action_load / action_scan) delivered to the running MainActivity. */
  public static void deliver(ActivityController<MainActivity> controller, int action, Object... extras) {
    Activity activity = controller.get();
    Intent intent = new Intent(activity.getString(action));
    for (int i = 0; i < extras.length; i += 2) {
      String key = activity.getString((Integer) extras[i]);
      if (extras[i + 1] instanceof Long) intent.putExtra(key, (long) (Long) extras[i + 1]);
      else intent.putExtra(key, (String) extras[i + 1]);
    }
    controller.newIntent(intent);
    idle();
  }

  /** Loads a check-in through the app's action_load intent and waits until the scanner's toolbar names it. */
  public static void load(ActivityController<MainActivity> controller, long checkInId) throws InterruptedException {
    deliver(controller, R.string.action_load, R.string.argument_checkIn, checkInId, R.string.argument_hash, "h");
    if (!waitFor(30000, () -> text(controller.get(), R.id.txt_toolbar_title).length() > 0)) {
      throw new AssertionError("check-in " + checkInId + " did not load");
    }
  }

  /** The text of the first view with this id on the screen, "" when there is none. */
  public static String text(Activity activity, int id) {
    View view = activity.findViewById(id);
    return view instanceof TextView ? ((TextView) view).getText().toString() : "";
  }

  /** The presenter of the scanner fragment on top, if a scanner is showing. */
  public static ScannerPresenter scanner(ActivityController<MainActivity> controller) {
    Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.view_fragment_container);
    return fragment instanceof BaseScannerFragment ? ((BaseScannerFragment<?>) fragment).getPresenter() : null;
  }

  /** What the backend's Firebase tree holds at this path (GET path.json), as Gson reads it. */
  public static Object firebase(String path) throws Exception {
    URL url = new URL(System.getProperty("firebase.url") + path + ".json");
    try (InputStream in = url.openStream()) {
      return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Object.class);
    }
  }

  /** Lets the camera preview's surface come up, as the screen does on a phone. */
  public static void surfacesCreated(View root) {
    if (root instanceof SurfaceView) {
      ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
      for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    } else if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) surfacesCreated(((ViewGroup) root).getChildAt(i));
    }
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds; false after the timeout. */
  public static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      idle();
      if (condition.getAsBoolean()) return true;
      Thread.sleep(50);
    }
    idle();
    return condition.getAsBoolean();
  }

  /** The screen as the user sees it, saved as a PNG (needs native graphics). */
  public static void png(Activity activity, File out) throws Exception {
    View root = activity.getWindow().getDecorView();
    int width = 1080, height = 1920;
    root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
  }
}
