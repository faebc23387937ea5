/*
 * Binds a menu item layout made of a FrameLayout root holding a single ImageButton. inflate builds
 * the tree from R.layout.item_bottom_menu, and bind finds the button and stores it with the root.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;

public final class ItemBottomMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton button1;

  private ItemBottomMenuBinding(@NonNull FrameLayout rootView, @NonNull ImageButton button1) {
    this.rootView = rootView;
    this.button1 = button1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBottomMenuBinding bind(@NonNull View rootView) {
    // The button uses the platform id android.R.id.button1 instead of an app id, so a failure
    // reports a name in the android package. With only one child to find, no labeled block is
    // needed to track which id failed.
    int id = android.R.id.button1;
    ImageButton button1 = ViewBindings.findChildViewById(rootView, id);
    if (button1 == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemBottomMenuBinding((FrameLayout) rootView, button1);
  }
}
