/*
 * Binds the widget_bottom_menu layout, which is inflated straight into a container the caller
 * supplies rather than having a root of its own. That container becomes the binding's root. bind
 * looks among its descendants for the close, manual, settings, test-scan and update controls and
 * for the inner menu layout. It throws if any one of them is absent.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;

@SuppressWarnings("warning")
public final class WidgetBottomMenuBinding implements ViewBinding {
  /**
   * Typed as View because the root is whatever container the layout was inflated into, or whatever
   * view was passed to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout btnClose;

  @NonNull
  public final FrameLayout btnManual;

  @NonNull
  public final FrameLayout btnSettings;

  @NonNull
  public final TextView btnTestScan;

  @NonNull
  public final FrameLayout btnUpdate;

  @NonNull
  public final LinearLayout layoutInnerMenu;

  private WidgetBottomMenuBinding(@NonNull View rootView, @NonNull FrameLayout btnClose,
      @NonNull FrameLayout btnManual, @NonNull FrameLayout btnSettings,
      @NonNull TextView btnTestScan, @NonNull FrameLayout btnUpdate,
      @NonNull LinearLayout layoutInnerMenu) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnManual = btnManual;
    this.btnSettings = btnSettings;
    this.btnTestScan = btnTestScan;
    this.btnUpdate = btnUpdate;
    this.layoutInnerMenu = layoutInnerMenu;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. Binding parent rather than
    // the returned view therefore lets every lookup search the views now inside it.
    inflater.inflate(R.layout.widget_bottom_menu, parent);
    return WidgetBottomMenuBinding.bind(parent);
  }

  @NonNull
  public static WidgetBottomMenuBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it holds the ID of the first absent view.
    // The order is close, manual, settings, test scan, update, inner menu.
    missingId: {
      id = R.id.btn_close;
      FrameLayout btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_manual;
      FrameLayout btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      FrameLayout btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      // Unlike the other buttons, this one is a TextView, so the view with this ID must be a
      // TextView or a subclass, or the assignment's cast fails.
      id = R.id.btn_test_scan;
      TextView btnTestScan = ViewBindings.findChildViewById(rootView, id);
      if (btnTestScan == null) {
        break missingId;
      }

      id = R.id.btn_update;
      FrameLayout btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.layout_inner_menu;
      LinearLayout layoutInnerMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutInnerMenu == null) {
        break missingId;
      }

      return new WidgetBottomMenuBinding(rootView, btnClose, btnManual, btnSettings, btnTestScan,
          btnUpdate, layoutInnerMenu);
    }
    // For example, a container that holds the four earlier views but lacks btn_update breaks at
    // that lookup, and the message names btn_update's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
