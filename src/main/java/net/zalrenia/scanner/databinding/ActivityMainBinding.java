/*
 * Holds typed references to the views of the activity_main layout so callers do not look them up
 * by id. Both inflate overloads create the layout and pass its root to bind. bind finds each
 * required child and passes them to the private constructor. If any child is absent, bind throws
 * instead of returning a partial binding. All fields are final and non-null, so once a binding
 * exists every view in it can be used directly.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;
import net.zalrenia.scanner.ui.widget.BottomBar;
import net.zalrenia.scanner.ui.widget.OptionsMenu;
import net.zalrenia.scanner.ui.widget.ScanResultView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout root. It is the same object as widgetCoordinator, and getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnApprove;

  @NonNull
  public final OptionsMenu layoutMenu;

  @NonNull
  public final BottomBar viewBottomMenu;

  @NonNull
  public final FrameLayout viewFragmentContainer;

  @NonNull
  public final LinearLayout viewPermissions;

  /**
   * This field is not looked up by id. bind casts the root itself to this type, so it always
   * equals getRoot().
   */
  @NonNull
  public final CoordinatorLayout widgetCoordinator;

  @NonNull
  public final ScanResultView widgetScanResult;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btnApprove,
      @NonNull OptionsMenu layoutMenu, @NonNull BottomBar viewBottomMenu,
      @NonNull FrameLayout viewFragmentContainer, @NonNull LinearLayout viewPermissions,
      @NonNull CoordinatorLayout widgetCoordinator, @NonNull ScanResultView widgetScanResult) {
    this.rootView = rootView;
    this.btnApprove = btnApprove;
    this.layoutMenu = layoutMenu;
    this.viewBottomMenu = viewBottomMenu;
    this.viewFragmentContainer = viewFragmentContainer;
    this.viewPermissions = viewPermissions;
    this.widgetCoordinator = widgetCoordinator;
    this.widgetScanResult = widgetScanResult;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout_ attributes of the root have nothing to be resolved
    // against. The caller attaches the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately below, so bind runs the same way whether or not the view is attached.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id. A missing view breaks out of the block with id still
    // holding that view's id, and the code after the block reports that id. The lookups search the
    // root's descendants.
    missingId: {
      id = R.id.btn_approve;
      Button btnApprove = ViewBindings.findChildViewById(rootView, id);
      if (btnApprove == null) {
        break missingId;
      }

      id = R.id.layout_menu;
      OptionsMenu layoutMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutMenu == null) {
        break missingId;
      }

      id = R.id.view_bottom_menu;
      BottomBar viewBottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomMenu == null) {
        break missingId;
      }

      id = R.id.view_fragment_container;
      FrameLayout viewFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewFragmentContainer == null) {
        break missingId;
      }

      id = R.id.view_permissions;
      LinearLayout viewPermissions = ViewBindings.findChildViewById(rootView, id);
      if (viewPermissions == null) {
        break missingId;
      }

      // This throws ClassCastException if the layout root is not a CoordinatorLayout.
      CoordinatorLayout widgetCoordinator = (CoordinatorLayout) rootView;

      id = R.id.widget_scan_result;
      ScanResultView widgetScanResult = ViewBindings.findChildViewById(rootView, id);
      if (widgetScanResult == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, btnApprove, layoutMenu,
          viewBottomMenu, viewFragmentContainer, viewPermissions, widgetCoordinator,
          widgetScanResult);
    }
    // getResourceName gives the full package:type/name form. For example, if layout_menu is
    // absent, the message names the layout_menu id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
