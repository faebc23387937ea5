/*
 * Wraps the scanner_toolbar layout, whose root must be a Toolbar, and holds direct references to
 * its brightness button and three text views. Both inflate overloads end in bind, and callers can
 * also hand an already inflated view straight to bind. bind resolves every child by ID and throws
 * as soon as any one of them is absent, so a returned binding always has all fields set.
 */
package net.zalrenia.scanner.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;

@SuppressWarnings("warning")
public final class ScannerToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageButton btnBrightness;

  @NonNull
  public final AppCompatTextView txtToolbarCheckout;

  @NonNull
  public final AppCompatTextView txtToolbarSubtitle;

  @NonNull
  public final AppCompatTextView txtToolbarTitle;

  /**
   * Same object as rootView, because bind passes the one cast root to both constructor parameters.
   */
  @NonNull
  public final Toolbar widgetToolbar;

  private ScannerToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageButton btnBrightness,
      @NonNull AppCompatTextView txtToolbarCheckout, @NonNull AppCompatTextView txtToolbarSubtitle,
      @NonNull AppCompatTextView txtToolbarTitle, @NonNull Toolbar widgetToolbar) {
    this.rootView = rootView;
    this.btnBrightness = btnBrightness;
    this.txtToolbarCheckout = txtToolbarCheckout;
    this.txtToolbarSubtitle = txtToolbarSubtitle;
    this.txtToolbarTitle = txtToolbarTitle;
    this.widgetToolbar = widgetToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is left unattached.
   */
  @NonNull
  public static ScannerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressLint("InflateParams")
  public static ScannerToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so bind receives the Toolbar itself. A non-null parent still
    // supplies the root's layout params. Attaching happens below through addView, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.scanner_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first
    // absent view. Lookups run in the order brightness, checkout, subtitle, title.
    missingId: {
      id = R.id.btn_brightness;
      ImageButton btnBrightness = ViewBindings.findChildViewById(rootView, id);
      if (btnBrightness == null) {
        break missingId;
      }

      id = R.id.txt_toolbar_checkout;
      AppCompatTextView txtToolbarCheckout = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarCheckout == null) {
        break missingId;
      }

      id = R.id.txt_toolbar_subtitle;
      AppCompatTextView txtToolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarSubtitle == null) {
        break missingId;
      }

      id = R.id.txt_toolbar_title;
      AppCompatTextView txtToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarTitle == null) {
        break missingId;
      }

      // rootView must be a Toolbar, or this cast throws ClassCastException.
      Toolbar widgetToolbar = (Toolbar) rootView;

      return new ScannerToolbarBinding((Toolbar) rootView, btnBrightness, txtToolbarCheckout,
          txtToolbarSubtitle, txtToolbarTitle, widgetToolbar);
    }
    // Reached only through a break. For example, if the layout lacks txt_toolbar_checkout, id
    // holds that ID and the message ends with its full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
