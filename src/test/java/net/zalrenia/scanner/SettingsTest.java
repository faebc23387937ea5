/*
 * Opens the settings screen from the more menu and checks how the scanner's backend record and the
 * ownership switch behave. The first test starts from a scanner the backend does not know. It sets
 * the number through an input dialog and claims ownership with a password. The second test writes
 * sample data with an already owned scanner record to a temp file, then checks that ownership
 * changes only with the right password. Backend state is read through Phone.api at SCANNER, and
 * stored walks that data.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import net.zalrenia.scanner.ui.activity.MainActivity;
import net.zalrenia.scanner.ui.fragment.SettingsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The scanner's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  /**
   * The scanner's path in the backend data. The same id is the key seeded by the second test and
   * must appear in the copied version text.
   */
  private static final String SCANNER = "scanners/a1b2c3d4e5f60718";

  @Test
  public void registersShowsNoteAndSavesOwnership() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    View settings = open(controller);
    // unknown to the backend (404): registered, then loaded
    assertTrue(Phone.waitFor(10000, () -> text(settings, R.id.edit_note).startsWith("Bags are checked")));
    // Numbers read back from the backend are Doubles, so the expected 1 is boxed as a Double.
    assertTrue(Phone.waitFor(10000, () -> Double.valueOf(1).equals(stored("attributes", "index"))));
    // The number field stays empty at this point, although the backend already holds index 1.
    assertEquals("", text(settings, R.id.edit_number));
    assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_note).getVisibility());

    settings.findViewById(R.id.layout_number).performClick();
    // dialog() idles first, so the transaction that adds the dialog fragment has been committed
    // before the lookup.
    View number = dialog(controller, "InputEditTextDialogFragment");
    ((EditText) number.findViewById(R.id.edit_input)).setText("7");
    number.findViewById(R.id.btn_positive).performClick();
    Phone.idle();
    assertEquals("7", text(settings, R.id.edit_number));

    // Claiming ownership opens a spinner dialog. The test picks position 1 and types the password.
    settings.findViewById(R.id.sw_goout_scanner).performClick();
    View password = dialog(controller, "SpinnerDialogFragment");
    ((Spinner) password.findViewById(R.id.spinner)).setSelection(1);
    ((EditText) password.findViewById(R.id.edit_input)).setText("1204");
    password.findViewById(R.id.btn_positive).performClick();
    // The contact id and the number field change only after the backend answers, so one wait polls
    // both. The number typed as 7 ends up as 1.
    assertTrue(Phone.waitFor(10000, () -> Double.valueOf(11243).equals(contact()) && text(settings, R.id.edit_number).equals("1")));
    assertEquals(controller.get().getString(R.string.settings_goout_password_success), banner(settings));
    assertTrue(((Switch) settings.findViewById(R.id.sw_goout_scanner)).isChecked());
    assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_owner).getVisibility());

    settings.findViewById(R.id.txt_version).performClick();
    ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
    String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    // The copied text must contain the scanner id and one other fixed token.
    assertTrue(copied.contains("20220628") && copied.contains("a1b2c3d4e5f60718"));
    controller.pause().stop().destroy();
  }

  @Test
  @SuppressWarnings("unchecked")
  public void ownershipChangesOnlyWithThePassword() throws Exception {
    // Reads the sample data as plain maps and adds an api.scanners entry under this scanner's id.
    // The entry has index 4, a holder and contact 1.
    Map<String, Object> data = new Gson().fromJson(new String(Files.readAllBytes(Phone.SAMPLE_DATA.toPath()), StandardCharsets.UTF_8), Map.class);
    ((Map<String, Object>) data.get("api")).put("scanners", new Gson().fromJson("{\"a1b2c3d4e5f60718\": {\"id\": \"a1b2c3d4e5f60718\","
        + " \"type\": \"scanner\", \"attributes\": {\"index\": 4, \"holder\": \"Front desk\"}, \"relationships\": {\"contact\": {\"id\": 1, \"type\": \"contact\"}}}}", Map.class));
    File file = File.createTempFile("owned", ".json");
    Files.write(file.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
    // Phone.setUp takes a File, so the edited data goes through a temp file.
    Phone.setUp(file, false);
    ActivityController<MainActivity> controller = Phone.launch();
    View settings = open(controller);
    Switch owner = settings.findViewById(R.id.sw_goout_scanner);
    assertTrue(Phone.waitFor(10000, owner::isChecked));
    assertEquals("Front desk", text(settings, R.id.edit_owner));
    assertEquals("4", text(settings, R.id.edit_number));

    // a wrong password keeps the operator
    owner.performClick();
    // When the scanner is already owned, switching it off asks for a password in an input dialog.
    // The spinner dialog appears only when claiming ownership, as further below.
    answer(controller, "InputEditTextDialogFragment", "1205");
    assertTrue(owner.isChecked());
    assertEquals(controller.get().getString(R.string.settings_goout_password_failed), banner(settings));
    // The contact is still 1, read back as the Double 1.0.
    assertEquals(1.0, contact());

    // the password removes it
    owner.performClick();
    answer(controller, "InputEditTextDialogFragment", "1204");
    assertTrue(Phone.waitFor(10000, () -> contact() == null));
    assertEquals(controller.get().getString(R.string.settings_goout_password_success), banner(settings));
    assertFalse(owner.isChecked());
    assertEquals(View.GONE, settings.findViewById(R.id.layout_owner).getVisibility());

    // a wrong password does not make it the operator's
    owner.performClick();
    answer(controller, "SpinnerDialogFragment", "0000");
    assertFalse(owner.isChecked());
    assertEquals(controller.get().getString(R.string.settings_goout_password_failed), banner(settings));
    assertNull(contact());
    // the closed dialog is gone, so it does not come back with the screen
    Phone.idle();
    assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SpinnerDialogFragment"));
    controller.pause().stop().destroy();
  }

  private static View open(ActivityController<MainActivity> controller) throws InterruptedException {
    Phone.moreMenu(controller.get(), R.id.btn_settings);
    Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("SettingsFragment");
    assertTrue(fragment instanceof SettingsFragment);
    return fragment.requireView();
  }

  /** The content of the dialog fragment with this tag. */
  private static View dialog(ActivityController<MainActivity> controller, String tag) {
    // Idling commits pending fragment transactions before the tag lookup.
    Phone.idle();
    DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    // The decor view holds the dialog's whole layout, so the caller can find its inputs and
    // buttons by id.
    return dialog.requireDialog().getWindow().getDecorView();
  }

  /** Types the password into the dialog, confirms it and lets the dialog close. */
  private static void answer(ActivityController<MainActivity> controller, String tag, String password) throws Exception {
    View dialog = dialog(controller, tag);
    ((EditText) dialog.findViewById(R.id.edit_input)).setText(password);
    dialog.findViewById(R.id.btn_positive).performClick();
    // The condition is never true, so this waits a full second. The main looper is then idled 300
    // ms further, so work the click has posted with a delay runs before the caller asserts.
    Phone.waitFor(1000, () -> false);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static String banner(View settings) {
    // The result banner shows its message in its first child.
    return ((TextView) ((ViewGroup) settings.findViewById(R.id.widget_scan_result)).getChildAt(0)).getText().toString();
  }

  /** What the backend holds for this scanner at this path, or null. */
  private static Object stored(String... path) {
    try {
      Object value = Phone.api(SCANNER);
      // Each key goes one level deeper. A missing key or a value that is not a map gives null,
      // which stays null for the remaining keys, so a partial record yields null rather than an
      // exception.
      for (String key : path) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
      return value;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** The operator's contact id the backend holds for this scanner, or null. */
  private static Object contact() {
    return stored("relationships", "contact", "id");
  }
}
