/*
 * Binds the widget_toolbar layout, whose root is a Toolbar exposed both as the root and as
 * widgetToolbar. Both inflate overloads lead to bind, which only checks for null and casts.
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
public final class WidgetToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * Same object as rootView, because bind passes the one cast root to both constructor parameters.
   */
  @NonNull
  public final Toolbar widgetToolbar;

  private WidgetToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar widgetToolbar) {
    this.rootView = rootView;
    this.widgetToolbar = widgetToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressLint("InflateParams")
  public static WidgetToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, and a given parent only supplies layout params. parent must be non-null
    // when attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.widget_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetToolbarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done, since the root itself is the toolbar. A root of another type throws
    // ClassCastException.
    Toolbar widgetToolbar = (Toolbar) rootView;

    return new WidgetToolbarBinding((Toolbar) rootView, widgetToolbar);
  }
}
