/*
 * Binds the fragment_search layout, whose root is a CoordinatorLayout, to typed fields: a
 * SearchView, a TextView, a ViewPager, a RecyclerView, a FrameLayout and a TabLayout. inflate
 * builds the tree and delegates to bind. bind looks up all six required views in a fixed order and
 * returns a binding only when every one is found; otherwise it throws, naming the first missing
 * id.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.zalrenia.scanner.R;
import net.zalrenia.scanner.ui.widget.SearchView;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * This is the project's own SearchView from ui.widget, not the platform class, so only that
   * widget's methods apply.
   */
  @NonNull
  public final SearchView editSearch;

  @NonNull
  public final TextView txtEmpty;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final RecyclerView viewRecycler;

  /**
   * Typed as a plain FrameLayout, so callers get container behaviour only.
   */
  @NonNull
  public final FrameLayout viewSearch;

  @NonNull
  public final TabLayout viewTabLayout;

  private FragmentSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SearchView editSearch, @NonNull TextView txtEmpty, @NonNull ViewPager viewPager,
      @NonNull RecyclerView viewRecycler, @NonNull FrameLayout viewSearch,
      @NonNull TabLayout viewTabLayout) {
    this.rootView = rootView;
    this.editSearch = editSearch;
    this.txtEmpty = txtEmpty;
    this.viewPager = viewPager;
    this.viewRecycler = viewRecycler;
    this.viewSearch = viewSearch;
    this.viewTabLayout = viewTabLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so root is always the layout's CoordinatorLayout and not parent.
    // The parent still lets the inflater build layout params for it.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      // This needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is assigned just before its lookup, so the break leaves the failing id behind. For
      // example, if view_pager is absent, edit_search and txt_empty are found and discarded, and
      // the message names view_pager.
      id = R.id.edit_search;
      SearchView editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      id = R.id.txt_empty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.view_recycler;
      RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (viewRecycler == null) {
        break missingId;
      }

      id = R.id.view_search;
      FrameLayout viewSearch = ViewBindings.findChildViewById(rootView, id);
      if (viewSearch == null) {
        break missingId;
      }

      id = R.id.view_tab_layout;
      TabLayout viewTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewTabLayout == null) {
        break missingId;
      }

      // All six lookups succeeded by this point. The cast requires the root to be a
      // CoordinatorLayout, or it throws ClassCastException.
      return new FragmentSearchBinding((CoordinatorLayout) rootView, editSearch, txtEmpty,
          viewPager, viewRecycler, viewSearch, viewTabLayout);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
