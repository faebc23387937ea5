/*
 * Adds extra vertical space above the first line and below the last line of the text the span
 * covers. It does this by enlarging the font metrics the layout uses for those lines. For example,
 * with topSpacing 8 and an ascent of -20, the first line gets an ascent of -28.
 */
package net.zalrenia.scanner.ui.span

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan

class ParagraphSpaceSpan(
        val topSpacing: Int = 0,
        val bottomSpacing: Int = 0
) : LineHeightSpan {

    override fun chooseHeight(text: CharSequence, start: Int,
                              end: Int, spanstartv: Int,
                              v: Int, fm: Paint.FontMetricsInt) {
        // The cast relies on the span being attached to Spanned text, because getSpanStart needs
        // it to find this span's range.
        val spannable = text as Spanned

        val spanStart = spannable.getSpanStart(this)
        val spanEnd = spannable.getSpanEnd(this)

        //apply paragraph top spacing
        if (start == spanStart) {
            fm.ascent -= topSpacing
            fm.top -= topSpacing
        }

        //apply paragraph bottom spacing
        if (end == spanEnd) {
            fm.descent += bottomSpacing
            fm.bottom += bottomSpacing
        }
    }
}
