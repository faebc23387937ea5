/*
 * Binds the fragment_dialog_owner_dialog layout to typed fields: two Buttons, a TextView, a
 * ContactSearchAutoCompleteView and a ProgressBar under a LinearLayout root. Both inflate
 * overloads build the view tree and pass it to bind. bind looks up each required view in a fixed
 * order and returns a binding only when all five are present; otherwise it throws, naming the
 * first view it could not find.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;
import net.zalrenia.scanner.ui.widget.ContactSearchAutoCompleteView;

public final class FragmentDialogOwnerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNegative;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final ContactSearchAutoCompleteView editOwner;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final ProgressBar viewLoadingIndicator;

  private FragmentDialogOwnerDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnNegative, @NonNull Button btnPositive,
      @NonNull ContactSearchAutoCompleteView editOwner, @NonNull TextView txtTitle,
      @NonNull ProgressBar viewLoadingIndicator) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.editOwner = editOwner;
    this.txtTitle = txtTitle;
    this.viewLoadingIndicator = viewLoadingIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogOwnerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogOwnerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so root is the layout's own root and not the parent. A
    // non-null parent still lets the inflater build layout params for root, and the addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.fragment_dialog_owner_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogOwnerDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup, so when a lookup returns null and the block is left, id
      // still holds that view's id. For example, if edit_owner is absent, the two buttons already
      // found are dropped and the message names edit_owner.
      id = R.id.btn_negative;
      Button btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      Button btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.edit_owner;
      ContactSearchAutoCompleteView editOwner = ViewBindings.findChildViewById(rootView, id);
      if (editOwner == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.view_loading_indicator;
      ProgressBar viewLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewLoadingIndicator == null) {
        break missingId;
      }

      // This is reached only after all five lookups succeeded. The cast requires the layout's root
      // to be a LinearLayout, or it throws ClassCastException here.
      return new FragmentDialogOwnerDialogBinding((LinearLayout) rootView, btnNegative, btnPositive,
          editOwner, txtTitle, viewLoadingIndicator);
    }
    // Turns the numeric id into its resource name, so the message shows a readable name instead of
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
