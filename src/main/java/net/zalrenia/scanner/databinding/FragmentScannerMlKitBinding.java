/*
 * Binds the fragment_scanner_ml_kit layout, whose root is a FrameLayout. It exposes a
 * GraphicOverlay, a CameraSourcePreview, a ScanResultView, a TextView and an included toolbar.
 * inflate builds the tree and delegates to bind, which checks the five required views in order.
 * The toolbar is found as a plain View and then wrapped by ScannerToolbarBinding.bind, so callers
 * reach its contents through a nested binding rather than through a view field.
 */
package net.zalrenia.scanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.zalrenia.scanner.R;
import net.zalrenia.scanner.ml.CameraSourcePreview;
import net.zalrenia.scanner.ml.GraphicOverlay;
import net.zalrenia.scanner.ui.widget.ScanResultView;

public final class FragmentScannerMlKitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GraphicOverlay cameraGraphicsOverlay;

  @NonNull
  public final CameraSourcePreview cameraSourcePreview;

  @NonNull
  public final ScanResultView scanResultView;

  @NonNull
  public final TextView ticketCountView;

  /**
   * This holds a nested binding, not a view. bind builds it from the view whose id is
   * toolbarLayout.
   */
  @NonNull
  public final ScannerToolbarBinding toolbarLayout;

  private FragmentScannerMlKitBinding(@NonNull FrameLayout rootView,
      @NonNull GraphicOverlay cameraGraphicsOverlay,
      @NonNull CameraSourcePreview cameraSourcePreview, @NonNull ScanResultView scanResultView,
      @NonNull TextView ticketCountView, @NonNull ScannerToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.cameraGraphicsOverlay = cameraGraphicsOverlay;
    this.cameraSourcePreview = cameraSourcePreview;
    this.scanResultView = scanResultView;
    this.ticketCountView = ticketCountView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScannerMlKitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScannerMlKitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so root is always this layout's FrameLayout. A non-null parent only
    // supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_scanner_ml_kit, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScannerMlKitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order fixes which id is reported. For example, if cameraGraphicsOverlay and
      // scanResultView are both missing, the block is left at cameraGraphicsOverlay and
      // scanResultView is not checked.
      id = R.id.cameraGraphicsOverlay;
      GraphicOverlay cameraGraphicsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cameraGraphicsOverlay == null) {
        break missingId;
      }

      id = R.id.cameraSourcePreview;
      CameraSourcePreview cameraSourcePreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraSourcePreview == null) {
        break missingId;
      }

      id = R.id.scanResultView;
      ScanResultView scanResultView = ViewBindings.findChildViewById(rootView, id);
      if (scanResultView == null) {
        break missingId;
      }

      id = R.id.ticketCountView;
      TextView ticketCountView = ViewBindings.findChildViewById(rootView, id);
      if (ticketCountView == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // The toolbar is looked up as a plain View, because only the nested binding below needs to
      // know its contents.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // This runs only after the null check above, so the nested bind always receives a found
      // view. Anything that goes wrong inside it comes out of that call, not through the
      // missing-id path here.
      ScannerToolbarBinding binding_toolbarLayout = ScannerToolbarBinding.bind(toolbarLayout);

      // The cast requires a FrameLayout root, or it throws ClassCastException.
      return new FragmentScannerMlKitBinding((FrameLayout) rootView, cameraGraphicsOverlay,
          cameraSourcePreview, scanResultView, ticketCountView, binding_toolbarLayout);
    }
    // id holds the id of whichever lookup returned null, which gives a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
