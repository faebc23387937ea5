// Stand-in for android-pdf-viewer (a renderer, not served here): the callback run on each page drawn.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
  /** The canvas is moved to the page's top left corner. */
  void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
