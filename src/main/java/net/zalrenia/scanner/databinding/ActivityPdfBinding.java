/*
 * Binds the activity_pdf layout: a toolbar, a PDF view and a progress bar under a LinearLayout
 * root. The inflate overloads create the layout and pass it to bind. bind looks up each child by
 * id and throws if one is missing. The toolbar is an included layout, so it is wrapped in its own
 * WidgetToolbarBinding rather than held as a plain view.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;

import net.zalrenia.scanner.R;

public final class ActivityPdfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WidgetToolbarBinding toolbarLayout;

  @NonNull
  public final PDFView widgetPdf;

  @NonNull
  public final ProgressBar widgetProgress;

  private ActivityPdfBinding(@NonNull LinearLayout rootView,
      @NonNull WidgetToolbarBinding toolbarLayout, @NonNull PDFView widgetPdf,
      @NonNull ProgressBar widgetProgress) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.widgetPdf = widgetPdf;
    this.widgetProgress = widgetProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbarLayout;
      // This is the included layout's root view, found by the id set on the include.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The toolbar's children are bound through the nested binding, and only after its root was
      // found. Its own checks run at this step, before the PDF view and progress bar are looked
      // up.
      WidgetToolbarBinding binding_toolbarLayout = WidgetToolbarBinding.bind(toolbarLayout);

      id = R.id.widget_pdf;
      PDFView widgetPdf = ViewBindings.findChildViewById(rootView, id);
      if (widgetPdf == null) {
        break missingId;
      }

      id = R.id.widget_progress;
      ProgressBar widgetProgress = ViewBindings.findChildViewById(rootView, id);
      if (widgetProgress == null) {
        break missingId;
      }

      // This throws ClassCastException if the root of activity_pdf is not a LinearLayout.
      return new ActivityPdfBinding((LinearLayout) rootView, binding_toolbarLayout, widgetPdf,
          widgetProgress);
    }
    // id still holds the id of the first lookup that failed, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
