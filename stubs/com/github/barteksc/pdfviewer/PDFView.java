// Stand-in for android-pdf-viewer's PDFView (a renderer, not served here): shows each page of the file as a plain numbered sheet.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
  /** A page object; "/Type /Pages" (a page tree node) does not match. */
  private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
  /** Height to width of an A4 sheet. */
  private static final float PAGE_RATIO = 297f / 210f;

  private final Paint pagePaint = new Paint();
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int pageCount;
  private float spacingPx;
  private OnDrawListener onDrawAll;

  public PDFView(Context context, AttributeSet attrs) {
    super(context, attrs);
    pagePaint.setColor(Color.WHITE);
    textPaint.setColor(Color.BLACK);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
  }

  public Configurator fromFile(File file) {
    return new Configurator(file);
  }

  /**
   * Draws each page as a white A4-shaped sheet showing its number, where the library renders the
   * page's real content and size.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    float pageWidth = getWidth();
    float pageHeight = pageWidth * PAGE_RATIO;
    float top = 0;
    // Pages are stacked from the top; those below the view's bottom are not drawn.
    for (int page = 0; page < pageCount && top < getHeight(); page++) {
      canvas.save();
      canvas.translate(0, top);
      canvas.drawRect(0, 0, pageWidth, pageHeight, pagePaint);
      canvas.drawText("Page " + (page + 1), pageWidth / 2, pageHeight / 2, textPaint);
      if (onDrawAll != null) {
        onDrawAll.onLayerDrawn(canvas, pageWidth, pageHeight, page);
      }
      canvas.restore();
      top += pageHeight + spacingPx;
    }
  }

  /**
   * Counts pages by pattern in the raw bytes instead of parsing the document; an unreadable file
   * logs an error and yields zero pages.
   */
  private static int countPages(File file) {
    try {
      String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
      int pages = 0;
      for (Matcher matcher = PAGE.matcher(pdf); matcher.find(); ) {
        pages++;
      }
      return pages;
    } catch (IOException e) {
      Log.e("PDFView", "Cannot read " + file, e);
      return 0;
    }
  }

  public class Configurator {
    private final File file;
    private int spacing;
    private OnDrawListener onDrawAll;

    private Configurator(File file) {
      this.file = file;
    }

    /** Gap between pages, in dp. */
    public Configurator spacing(int spacing) {
      this.spacing = spacing;
      return this;
    }

    public Configurator onDrawAll(OnDrawListener onDrawAll) {
      this.onDrawAll = onDrawAll;
      return this;
    }

    public void load() {
      pageCount = countPages(file);
      spacingPx = spacing * getResources().getDisplayMetrics().density;
      PDFView.this.onDrawAll = onDrawAll;
      invalidate();
    }
  }
}
