/*
 * Types into the search tab's field and compares the listed rows with expected strings. This
 * covers the empty and no-match hints, matching that ignores diacritics, case and name order, the
 * order of results, and the colour of the other time slot's numbers. openSearch loads check-in
 * 1001, opens tab 1 and fills the view fields. type then sets the text and waits for the rows.
 * Every test calls openSearch first, because the fields stay null until it runs.
 */
package net.zalrenia.scanner;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import net.zalrenia.scanner.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Searching tickets, and the search's normalisation and order. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
  /**
   * All four fields are set by openSearch and read by type and the tests.
   */
  private ActivityController<MainActivity> controller;
  private TextView input;
  private RecyclerView results;
  private TextView empty;

  /** Check-in 1001 (with its time slot 1002) loaded, the search tab open and its field touched. */
  private void openSearch() throws Exception {
    controller = Phone.loaded(1001, false);
    Phone.tab(controller.get(), 1);
    // The views are looked up inside the SearchFragment's own view. The recycler and the empty
    // text sit inside view_search.
    View fragment = controller.get().getSupportFragmentManager().findFragmentByTag("SearchFragment").getView();
    View search = fragment.findViewById(R.id.view_search);
    input = fragment.findViewById(android.R.id.edit);
    results = search.findViewById(R.id.view_recycler);
    empty = search.findViewById(R.id.txt_empty);
    // A single ACTION_UP at 0,0 counts as touching the field. Idling lets the fragment react
    // before typing starts.
    input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    Phone.idle();
  }

  private List<String> type(String text, List<String> expected) throws InterruptedException {
    input.setText(text);
    // The wait's result is ignored. Returning the rows lets assertEquals report what was actually
    // listed if they never matched.
    Phone.waitFor(5000, () -> Phone.rows(results).equals(expected));
    return Phone.rows(results);
  }

  @Test
  public void typingShowsMatchingTicketsOrNoMatchText() throws Exception {
    openSearch();
    assertEquals("Type a ticket number or a name to search.", empty.getText().toString());
    // A row reads barcode | last and first name | entries | state. A ticket without a name shows
    // "-".
    List<String> eva = Collections.singletonList("1001000000079 | Dvorak Eva | 3 entries | ");
    assertEquals(eva, type("Dvorak", eva));
    List<String> cancelled = Collections.singletonList("1001000000031 | - |  | Cancelled");
    assertEquals(cancelled, type("1001000000031", cancelled));
    assertEquals(Collections.emptyList(), type("zzz", Collections.emptyList()));
    // The empty text can become visible after the rows update, so it gets its own wait.
    Phone.waitFor(2000, () -> empty.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertEquals("No tickets match the search.", empty.getText().toString());
    controller.pause().stop().destroy();
  }

  @Test
  public void diacriticsCaseAndNameOrderMatchAndResultsAreOrdered() throws Exception {
    openSearch();
    List<String> eva = Collections.singletonList("1001000000079 | Dvorak Eva | 3 entries | ");
    // Upper case with diacritics, and the first name before a partial last name, both still find
    // the same ticket.
    assertEquals(eva, type("DVOŘÁK EVA", eva));
    assertEquals(eva, type("Éva Dvoř", eva));
    // unscanned before scanned, cancelled last, named first by last name; child tickets not listed
    List<String> all = Arrays.asList(
        "1002000000038 | Cerny Tomas |  | ", "1001000000079 | Dvorak Eva | 3 entries | ", "1002000000014 | Kralova Marie |  | ",
        "1001000000017 | Novak Anna |  | ", "1001000000048 | Svoboda Petr |  | ", "1001000000055 | - |  | ");
    // "00000" appears in every listed barcode. Only the first six rows are compared, so further
    // rows, such as cancelled tickets, may follow.
    assertEquals(all, type("00000", all).subList(0, 6));
    // a ticket of the other time slot shows its number in the error colour
    List<String> marie = Collections.singletonList("1002000000014 | Kralova Marie |  | ");
    assertEquals(marie, type("kralova", marie));
    TextView id = results.getChildAt(0).findViewById(R.id.txt_ticket_id);
    // A ticket of slot 1002 shows its number in R.color.error, while the next check shows a slot
    // 1001 ticket in base_text_color.
    assertEquals(ContextCompat.getColor(controller.get(), R.color.error), id.getCurrentTextColor());
    List<String> anna = Collections.singletonList("1001000000017 | Novak Anna |  | ");
    assertEquals(anna, type("novak", anna));
    id = results.getChildAt(0).findViewById(R.id.txt_ticket_id);
    assertEquals(ContextCompat.getColor(controller.get(), R.color.base_text_color), id.getCurrentTextColor());
    controller.pause().stop().destroy();
  }
}
