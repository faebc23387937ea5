package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;
import net.zalrenia.scanner.domain.CheckIn;
import net.zalrenia.scanner.domain.Result;
import net.zalrenia.scanner.mvp.presenter.ScannerPresenter;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The scan pipeline's rules (ScannerHandlerDelegate on the loaded check-in's SQLite copy). */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {
  @Test
  public void stateDaysConfirmationAndTimeSlotRules() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(1001, false);
    ScannerPresenter presenter = Phone.scanner(controller);
    assertEquals(2, scan(presenter, "1001000000017").getEvent());
    assertEquals(5, scan(presenter, "1001000000031").getEvent()); // cancelled
    assertEquals(4, scan(presenter, "1001000000024").getEvent()); // scanned, no days accepted
    assertEquals(15, scan(presenter, "1001000000116").getEvent()); // scanned long before its 3 days accepted
    assertEquals(3, scan(presenter, "1001999999999").getEvent()); // unknown here and to the API
    // confirmation: deal ALL; deal ONLINE paid online / at the desk; discount ALL / NONE; check-in info
    assertEquals(7, scan(presenter, "1001000000048").getEvent());
    assertEquals(7, scan(presenter, "1001000000055").getEvent());
    assertEquals(2, scan(presenter, "1001000000062").getEvent());
    assertEquals(7, scan(presenter, "1001000000123").getEvent());
    assertEquals(2, scan(presenter, "1001000000130").getEvent());
    assertEquals(7, scan(presenter, "1001000000147").getEvent());
    // a parent ticket comes with its children
    assertEquals(2, scan(presenter, "1001000000079").getTicket().getChildObjects().size());
    // the other time slot's tickets
    Result other = scan(presenter, "1002000000014");
    assertEquals(7, other.getEvent());
    assertTrue(other.isFromOtherCheckIn());
    assertFalse(other.getNeedsConfirmation());
    assertEquals(4, scan(presenter, "1002000000021").getEvent());

    // scanned today, the festival pass is still within its 3 days
    Result pass = scan(presenter, "1001000000116");
    presenter.getScannerHandlerDelegate().ticketScanned(pass.getTicket(), pass.getDeal(), false);
    assertTrue(Phone.waitFor(5000, () -> !Phone.ticket("1001000000116", "scanned").startsWith("2024-")));
    assertEquals(14, scan(presenter, "1001000000116").getEvent());
    controller.pause().stop().destroy();
  }

  @Test
  public void paymentValidityRules() throws Exception {
    ActivityController<MainActivity> controller = Phone.loaded(2001, false);
    ScannerPresenter presenter = Phone.scanner(controller);
    // day tickets valid since payment: validity in the future, past, none; in the future and scanned
    assertEquals(2, scan(presenter, "2001000000011").getEvent());
    assertEquals(15, scan(presenter, "2001000000028").getEvent());
    assertEquals(15, scan(presenter, "2001000000035").getEvent());
    assertEquals(14, scan(presenter, "2001000000042").getEvent());
    assertEquals(5, scan(presenter, "2001000000073").getEvent());
    controller.pause().stop().destroy();
  }

  /** What the scanner's delegate makes of a scan on the check-in the scanner has loaded. */
  private static Result scan(ScannerPresenter presenter, String code) throws InterruptedException {
    CheckIn current = presenter.getDb().loadCheckInsFromDb(presenter.getCheckInStorage().getCurrentCheckInWithAdditionals()).toBlocking().first();
    AtomicReference<Result> result = new AtomicReference<>();
    presenter.getScannerHandlerDelegate().newScan(code, current).subscribe(result::set, e -> {
      throw new AssertionError(e);
    });
    assertTrue(Phone.waitFor(15000, () -> result.get() != null));
    return result.get();
  }
}
