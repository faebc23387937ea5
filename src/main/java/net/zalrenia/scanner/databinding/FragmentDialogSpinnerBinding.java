/*
 * Binds the fragment_dialog_spinner layout, which has a LinearLayout root, to typed fields: two
 * Buttons, a TextInputEditText, an AppCompatSpinner and two TextViews. The inflate overloads
 * create the tree and delegate to bind. bind resolves the six required views one by one and stops
 * at the first one that is missing. A binding is returned only when all six exist, so every public
 * field is non-null once construction succeeds.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import net.zalrenia.scanner.R;

public final class FragmentDialogSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNegative;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final TextInputEditText editInput;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final TextView txtSpinner;

  @NonNull
  public final TextView txtText;

  private FragmentDialogSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnNegative, @NonNull Button btnPositive,
      @NonNull TextInputEditText editInput, @NonNull AppCompatSpinner spinner,
      @NonNull TextView txtSpinner, @NonNull TextView txtText) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.editInput = editInput;
    this.spinner = spinner;
    this.txtSpinner = txtSpinner;
    this.txtText = txtText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below instead of by the inflater, so the returned root is always
    // the inflated layout itself. Passing parent still lets the inflater give that root layout
    // params.
    View root = inflater.inflate(R.layout.fragment_dialog_spinner, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogSpinnerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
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

      id = R.id.edit_input;
      TextInputEditText editInput = ViewBindings.findChildViewById(rootView, id);
      if (editInput == null) {
        break missingId;
      }

      // The lookup order decides which id is reported when several views are missing. For example,
      // if both spinner and txt_text are absent, the block is left at spinner and txt_text is
      // never checked.
      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.txt_spinner;
      TextView txtSpinner = ViewBindings.findChildViewById(rootView, id);
      if (txtSpinner == null) {
        break missingId;
      }

      id = R.id.txt_text;
      TextView txtText = ViewBindings.findChildViewById(rootView, id);
      if (txtText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type makes this line
      // throw ClassCastException.
      return new FragmentDialogSpinnerBinding((LinearLayout) rootView, btnNegative, btnPositive,
          editInput, spinner, txtSpinner, txtText);
    }
    // id still holds the id of the view whose lookup returned null, because every lookup is
    // preceded by its own assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
