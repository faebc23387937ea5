/*
 * Binds the fragment_scanner_zebra layout, whose root is a LinearLayout. It exposes an included
 * toolbar as a nested ScannerToolbarBinding, a TextView and a ScanResultView. The inflate
 * overloads create the tree and pass it to bind, which resolves the toolbar first and then the
 * other two views. It returns a binding only when all three are present, and otherwise throws
 * naming the first id not found.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;
import net.zalrenia.scanner.ui.widget.ScanResultView;

public final class FragmentScannerZebraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScannerToolbarBinding toolbarLayout;

  @NonNull
  public final TextView txtTicketCount;

  @NonNull
  public final ScanResultView widgetScanResult;

  private FragmentScannerZebraBinding(@NonNull LinearLayout rootView,
      @NonNull ScannerToolbarBinding toolbarLayout, @NonNull TextView txtTicketCount,
      @NonNull ScanResultView widgetScanResult) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.txtTicketCount = txtTicketCount;
    this.widgetScanResult = widgetScanResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScannerZebraBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScannerZebraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so root is always the layout's own root. addView below
    // attaches it when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_scanner_zebra, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScannerZebraBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.toolbarLayout;
      // The toolbar is the first required view, so when it is absent, the message names
      // toolbarLayout even if the other views are missing too.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The nested binding is built before txt_ticket_count and widget_scan_result are checked.
      // Whatever that nested bind does therefore happens first, and the binding is discarded if a
      // later lookup fails.
      ScannerToolbarBinding binding_toolbarLayout = ScannerToolbarBinding.bind(toolbarLayout);

      // For example, if only widget_scan_result is missing, the toolbar binding and the count view
      // are built but dropped, and the message names widget_scan_result.
      id = R.id.txt_ticket_count;
      TextView txtTicketCount = ViewBindings.findChildViewById(rootView, id);
      if (txtTicketCount == null) {
        break missingId;
      }

      id = R.id.widget_scan_result;
      ScanResultView widgetScanResult = ViewBindings.findChildViewById(rootView, id);
      if (widgetScanResult == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new FragmentScannerZebraBinding((LinearLayout) rootView, binding_toolbarLayout,
          txtTicketCount, widgetScanResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
