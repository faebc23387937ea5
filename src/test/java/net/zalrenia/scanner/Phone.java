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

  /** A phone with the sample data, the app launched and this check-in loaded. */
  public static ActivityController<MainActivity> loaded(long checkInId, boolean zebra) throws Exception {
    setUp(SAMPLE_DATA, zebra);
    ActivityController<MainActivity> controller = launch();
    load(controller, checkInId);
    return controller;
  }

  /** Once the app is online, loads a check-in through its action_load intent and waits until the toolbar names it. */
  public static void load(ActivityController<MainActivity> controller, long checkInId) throws InterruptedException {
    online(controller);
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

  /** Waits until the app's own connection check (about 1.5 s after the network broadcast) finds it online. */
  public static void online(ActivityController<MainActivity> controller) throws InterruptedException {
    if (!waitFor(10000, () -> scanner(controller).networkChangeReceiver.getConnected())) {
      throw new AssertionError("the app did not come online");
    }
  }

  /** The more tab of the bottom bar, then this item of its menu (R.id.btn_manual, btn_settings, btn_update). */
  public static void moreMenu(Activity activity, int item) {
    tab(activity, 2);
    activity.findViewById(item).performClick();
    idle();
  }

  /** What the backend's API answers at this path (GET), as Gson reads it; null when it answers 404. */
  public static Object api(String path) throws Exception {
    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(System.getProperty("scanner.api.url") + path).openConnection();
    if (connection.getResponseCode() == 404) return null;
    try (InputStream in = connection.getInputStream()) {
      return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Object.class);
    }
  }

  /** A column of the app's SQLite row of this ticket (by barcode); null when NULL or there is no row. */
  public static String ticket(String barcode, String column) {
    return sqlite("SELECT " + column + " FROM ticket WHERE id = ?", barcode);
  }

  /** Taps a tab of the bottom bar (0 scanner, 1 search, 2 more) on its button, as the user does. */
  public static void tab(Activity activity, int index) {
    ((ViewGroup) activity.findViewById(R.id.view_bottom_menu)).getChildAt(index).findViewById(android.R.id.button1).performClick();
    idle();
  }

  /** The rows a ticket list shows after the screen's layout pass: "id | name | entries | tag", a hidden part as "". */
  public static java.util.List<String> rows(androidx.recyclerview.widget.RecyclerView list) {
    layout(list);
    java.util.List<String> rows = new java.util.ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      StringBuilder text = new StringBuilder();
      for (int id : new int[] {R.id.txt_ticket_id, R.id.txt_name, R.id.txt_entries_count, R.id.txt_checked}) {
        TextView part = row.findViewById(id);
        text.append(text.length() > 0 ? " | " : "").append(part.getVisibility() == View.VISIBLE ? part.getText() : "");
      }
      rows.add(text.toString());
    }
    return rows;
  }

  /** A layout pass of the window holding this view, as the screen makes one. */
  public static void layout(View view) {
    View root = view.getRootView();
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 1920);
  }

  /** Writes JSON at this path of the backend's Firebase tree (PUT path.json; "null" deletes), as the server side does. */
  public static void firebasePut(String path, String json) throws Exception {
    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(System.getProperty("firebase.url") + path + ".json").openConnection();
    connection.setRequestMethod("PUT");
    connection.setDoOutput(true);
    try (java.io.OutputStream out = connection.getOutputStream()) {
      out.write(json.getBytes(StandardCharsets.UTF_8));
    }
    if (connection.getResponseCode() != 200) throw new AssertionError("PUT " + path + ": " + connection.getResponseCode());
  }

  /** The dialog on top, if one is showing. */
  public static android.app.Dialog dialog() {
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  /** The first column of the first row the app's SQLite database answers to this query; null when none or NULL. */
  public static String sqlite(String sql, String... args) {
    String path = RuntimeEnvironment.getApplication().getDatabasePath("database.internal.db").getPath();
    try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
            android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor cursor = db.rawQuery(sql, args)) {
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    }
  }

  /** The title the result banner (ScanResultView) shows, "" while it is hidden. */
  public static String banner(Activity activity) {
    ViewGroup banner = activity.findViewById(R.id.widget_scan_result);
    return banner.getVisibility() == View.VISIBLE ? ((TextView) banner.getChildAt(0)).getText().toString() : "";
  }

  /** Searches a ticket by its number on the search tab and taps its row; the ticket detail's view. */
  public static View openTicket(Activity activity, String barcode) throws InterruptedException {
    androidx.fragment.app.FragmentManager manager = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager();
    if (manager.findFragmentByTag("SearchFragment") == null) tab(activity, 1);
    View search = manager.findFragmentByTag("SearchFragment").getView();
    TextView input = search.findViewById(android.R.id.edit);
    input.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    input.setText(barcode);
    androidx.recyclerview.widget.RecyclerView results = search.findViewById(R.id.view_search).findViewById(R.id.view_recycler);
    if (!waitFor(5000, () -> rows(results).size() == 1 && rows(results).get(0).startsWith(barcode))) {
      throw new AssertionError("no row for " + barcode);
    }
    results.getChildAt(0).performClick();
    idle();
    View detail = manager.findFragmentByTag("TicketDetailFragment").getView();
    waitFor(5000, () -> detail.findViewById(R.id.layout_wrapper).getVisibility() == View.VISIBLE);
    return detail;
  }

  /** The ticket list of this state ("ACTIVE" = Unchecked, "CHECKED" = Checked) under the search tab. */
  public static androidx.recyclerview.widget.RecyclerView list(Activity activity, String state) {
    Fragment search = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("SearchFragment");
    layout(search.getView());
    for (Fragment page : search.getChildFragmentManager().getFragments()) {
      if (page instanceof net.zalrenia.scanner.ui.fragment.TicketListFragment
          && state.equals(((net.zalrenia.scanner.ui.fragment.TicketListFragment) page).getPresenter().getState())) {
        return page.getView().findViewById(R.id.view_recycler);
      }
    }
    throw new AssertionError("no " + state + " list");
  }
}
