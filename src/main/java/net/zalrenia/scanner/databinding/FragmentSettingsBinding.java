/*
 * Keeps direct references to the views of the settings screen so callers reach them without
 * repeated id lookups. Both inflate overloads build the tree from R.layout.fragment_settings and
 * pass its root to bind. bind finds each required child by id, wraps the toolbar child in its own
 * nested binding, and hands everything to the private constructor as final fields. Callers either
 * inflate a fresh tree or bind one that is already inflated, then attach getRoot() wherever the
 * screen is shown.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;
import net.zalrenia.scanner.ui.widget.ScanResultView;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts the view it receives to CoordinatorLayout, so a layout
   * with any other root type fails there with a ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView editNote;

  @NonNull
  public final TextView editNumber;

  @NonNull
  public final TextView editOwner;

  @NonNull
  public final LinearLayout layoutBase;

  @NonNull
  public final LinearLayout layoutNote;

  @NonNull
  public final LinearLayout layoutNumber;

  @NonNull
  public final LinearLayout layoutOwner;

  @NonNull
  public final Switch swGooutScanner;

  @NonNull
  public final TextView textTicketLabel;

  /**
   * Holds a nested binding rather than a view, so the toolbar's own children are reached through
   * this object.
   */
  @NonNull
  public final WidgetToolbarWhiteBinding toolbarLayout;

  @NonNull
  public final TextView txtVersion;

  @NonNull
  public final ScanResultView widgetScanResult;

  /**
   * Private so that instances come only from bind, which has already null-checked every argument.
   */
  private FragmentSettingsBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView editNote,
      @NonNull TextView editNumber, @NonNull TextView editOwner, @NonNull LinearLayout layoutBase,
      @NonNull LinearLayout layoutNote, @NonNull LinearLayout layoutNumber,
      @NonNull LinearLayout layoutOwner, @NonNull Switch swGooutScanner,
      @NonNull TextView textTicketLabel, @NonNull WidgetToolbarWhiteBinding toolbarLayout,
      @NonNull TextView txtVersion, @NonNull ScanResultView widgetScanResult) {
    this.rootView = rootView;
    this.editNote = editNote;
    this.editNumber = editNumber;
    this.editOwner = editOwner;
    this.layoutBase = layoutBase;
    this.layoutNote = layoutNote;
    this.layoutNumber = layoutNumber;
    this.layoutOwner = layoutOwner;
    this.swGooutScanner = swGooutScanner;
    this.textTicketLabel = textTicketLabel;
    this.toolbarLayout = toolbarLayout;
    this.txtVersion = txtVersion;
    this.widgetScanResult = widgetScanResult;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has nothing to build layout params from, so the root's
    // layout_ attributes are not applied until a container gives it params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always giving false lets the inflater build layout params matching the
    // parent's type without attaching. Attaching is done by hand below, so the returned root is
    // the layout's own root. If attachToParent is true, parent must be non-null or the addView
    // call throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a null result that breaks out of this labeled block
    // leaves id naming the missing view. The checks run in field order, so when several views are
    // absent only the first one is reported.
    missingId: {
      id = R.id.edit_note;
      TextView editNote = ViewBindings.findChildViewById(rootView, id);
      if (editNote == null) {
        break missingId;
      }

      id = R.id.edit_number;
      TextView editNumber = ViewBindings.findChildViewById(rootView, id);
      if (editNumber == null) {
        break missingId;
      }

      id = R.id.edit_owner;
      TextView editOwner = ViewBindings.findChildViewById(rootView, id);
      if (editOwner == null) {
        break missingId;
      }

      id = R.id.layout_base;
      LinearLayout layoutBase = ViewBindings.findChildViewById(rootView, id);
      if (layoutBase == null) {
        break missingId;
      }

      id = R.id.layout_note;
      LinearLayout layoutNote = ViewBindings.findChildViewById(rootView, id);
      if (layoutNote == null) {
        break missingId;
      }

      id = R.id.layout_number;
      LinearLayout layoutNumber = ViewBindings.findChildViewById(rootView, id);
      if (layoutNumber == null) {
        break missingId;
      }

      id = R.id.layout_owner;
      LinearLayout layoutOwner = ViewBindings.findChildViewById(rootView, id);
      if (layoutOwner == null) {
        break missingId;
      }

      id = R.id.sw_goout_scanner;
      Switch swGooutScanner = ViewBindings.findChildViewById(rootView, id);
      if (swGooutScanner == null) {
        break missingId;
      }

      id = R.id.textTicketLabel;
      TextView textTicketLabel = ViewBindings.findChildViewById(rootView, id);
      if (textTicketLabel == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The toolbar view is converted to its nested binding right after its null check, before the
      // remaining views are looked up.
      WidgetToolbarWhiteBinding binding_toolbarLayout = WidgetToolbarWhiteBinding.bind(toolbarLayout);

      id = R.id.txt_version;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      id = R.id.widget_scan_result;
      ScanResultView widgetScanResult = ViewBindings.findChildViewById(rootView, id);
      if (widgetScanResult == null) {
        break missingId;
      }

      return new FragmentSettingsBinding((CoordinatorLayout) rootView, editNote, editNumber,
          editOwner, layoutBase, layoutNote, layoutNumber, layoutOwner, swGooutScanner,
          textTicketLabel, binding_toolbarLayout, txtVersion, widgetScanResult);
    }
    // getResourceName gives "package:type/entry", e.g. "net.zalrenia.scanner:id/edit_note" when
    // edit_note is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
