/*
 * Binds the widget_search layout, which is inflated directly into a caller's container, and
 * exposes its close button and text input field. Both views are found under framework IDs from
 * android.R rather than the app's own R, so the layout must assign those IDs.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import net.zalrenia.scanner.R;

@SuppressWarnings("warning")
public final class WidgetSearchBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextInputEditText edit;

  private WidgetSearchBinding(@NonNull View rootView, @NonNull ImageButton closeButton,
      @NonNull TextInputEditText edit) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.edit = edit;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected before inflating, because the layout's views are added to it and
    // it becomes the binding root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.widget_search, parent);
    return WidgetSearchBinding.bind(parent);
  }

  @NonNull
  public static WidgetSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The close button is looked up first, then the edit field. id keeps the ID of whichever one
      // is not found first.
      id = android.R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = android.R.id.edit;
      // The view found under android.R.id.edit must be a TextInputEditText, or the assignment's
      // cast fails.
      TextInputEditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      return new WidgetSearchBinding(rootView, closeButton, edit);
    }
    // Both IDs belong to the android package, so getResourceName reports the framework name here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
