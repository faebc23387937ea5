/*
 * Binds the widget_toolbar_white layout, whose root is a Toolbar that serves both as getRoot's
 * result and as widgetToolbar. Both inflate overloads end in bind, which does a null check and a
 * cast but no ID lookups.
 */
package net.zalrenia.scanner.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import net.zalrenia.scanner.R;

@SuppressWarnings("warning")
public final class WidgetToolbarWhiteBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * An alias of rootView, not a separate child, so changes through either field affect the same
   * view.
   */
  @NonNull
  public final Toolbar widgetToolbar;

  private WidgetToolbarWhiteBinding(@NonNull Toolbar rootView, @NonNull Toolbar widgetToolbar) {
    this.rootView = rootView;
    this.widgetToolbar = widgetToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetToolbarWhiteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root Toolbar gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressLint("InflateParams")
  public static WidgetToolbarWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so that bind receives the Toolbar itself. Attaching, when
    // requested, happens afterwards through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_toolbar_white, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetToolbarWhiteBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView, and a root that is not a Toolbar fails on
    // the cast that follows.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    Toolbar widgetToolbar = (Toolbar) rootView;

    return new WidgetToolbarWhiteBinding((Toolbar) rootView, widgetToolbar);
  }
}
