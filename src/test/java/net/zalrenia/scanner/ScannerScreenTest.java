/*
 * Checks two behaviours of the main screen. The scanner fragment is removed once the app has been
 * away from the scanner tab for 300 seconds, and a new one is built on return. The bottom bar
 * hides while the content's bottom padding signals a keyboard. A TestScheduler installed as
 * RxJava's computation scheduler drives time, and the @After hook resets it. Padding on
 * android.R.id.content stands in for the keyboard.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.util.concurrent.TimeUnit;
import net.zalrenia.scanner.ui.activity.MainActivity;
import net.zalrenia.scanner.ui.fragment.MLKitScannerFragment;
import net.zalrenia.scanner.ui.fragment.SearchFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The scanner removed after 5 minutes away from it, and the bottom bar under the soft keyboard. */
@RunWith(RobolectricTestRunner.class)
public class ScannerScreenTest {
  @After
  public void resetHooks() {
    // Without the reset, the test clock would stay installed for later tests, and their
    // computation timers would never advance.
    RxJavaHooks.reset();
  }

  @Test
  public void scannerRemovedAfterFiveMinutesAwayAndRebuiltOnReturn() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, false);
    ActivityController<MainActivity> controller = Phone.launch();
    MainActivity activity = controller.get();
    FragmentManager fragments = activity.getSupportFragmentManager();
    Fragment scanner = fragments.findFragmentByTag("ScannerPresenter");
    TestScheduler clock = new TestScheduler();
    // The hook is installed after launch, so only computation work scheduled from here on runs on
    // the test clock.
    RxJavaHooks.setOnComputationScheduler(scheduler -> clock);

    // away for 200 s, back, away again: the first departure's timer no longer counts
    tab(activity, 1);
    assertTrue(fragments.findFragmentById(R.id.view_fragment_container) instanceof SearchFragment);
    // 200 seconds away, then back and away again. The timer restarts, so after a further 299
    // seconds, 499 in all, the fragment is still the same one.
    advance(clock, 200);
    tab(activity, 0);
    tab(activity, 1);
    advance(clock, 299);
    assertSame(scanner, fragments.findFragmentByTag("ScannerPresenter"));
    // One more second makes 300 seconds since the second departure, and the fragment is removed.
    advance(clock, 1);
    assertNull(fragments.findFragmentByTag("ScannerPresenter"));

    tab(activity, 0);
    // Returning to tab 0 puts a new MLKitScannerFragment in the container, not the removed
    // instance.
    Fragment rebuilt = fragments.findFragmentById(R.id.view_fragment_container);
    assertTrue(rebuilt instanceof MLKitScannerFragment);
    assertNotSame(scanner, rebuilt);
    controller.pause().stop().destroy();
  }

  @Test
  public void bottomBarHiddenWhileKeyboardIsUp() throws Exception {
    Phone.setUp(Phone.SAMPLE_DATA, false);
    ActivityController<MainActivity> controller = Phone.launch();
    MainActivity activity = controller.get();
    View bottomBar = activity.findViewById(R.id.view_bottom_menu);
    ViewGroup.MarginLayoutParams container =
        (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.view_fragment_container).getLayoutParams();
    float density = activity.getResources().getDisplayMetrics().density;

    // the window makes room for the keyboard (or a smaller inset) below the app's content
    keyboard(activity, (int) (48 * density));
    assertEquals(View.VISIBLE, bottomBar.getVisibility());
    keyboard(activity, (int) (260 * density));
    assertEquals(View.GONE, bottomBar.getVisibility());
    // While the bar is hidden, the container's bottom margin is zero. Once the bar shows again,
    // the margin is set back to the bar's height.
    assertEquals(0, container.bottomMargin);
    keyboard(activity, 0);
    assertEquals(View.VISIBLE, bottomBar.getVisibility());
    assertEquals(bottomBar.getHeight(), container.bottomMargin);
    controller.pause().stop().destroy();
  }

  private static void tab(MainActivity activity, int index) {
    ViewGroup bar = activity.findViewById(R.id.view_bottom_menu);
    // Each bottom menu child holds its clickable view under android.R.id.button1.
    bar.getChildAt(index).findViewById(android.R.id.button1).performClick();
    Phone.idle();
  }

  private static void advance(TestScheduler clock, long seconds) {
    // Advancing the clock fires the timers that are due. Idling then runs whatever they posted to
    // the main looper.
    clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
    Phone.idle();
  }

  private static void keyboard(MainActivity activity, int height) {
    // Idling after the padding change lets layout and inset listeners react before the caller
    // asserts.
    activity.findViewById(android.R.id.content).setPadding(0, 0, 0, height);
    Phone.idle();
  }
}
