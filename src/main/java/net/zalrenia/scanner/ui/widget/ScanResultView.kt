/*
 * showScanResult only fills and colours the banner, so a caller then calls show to display it.
 * showResult sets a single headline and shows the banner itself. show posts hideAction on the
 * view's own message queue and removes any earlier post first. The event picks the headline text
 * and one of the SUCCESS, WARNING or FAILURE colours.
 */
package net.zalrenia.scanner.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import net.zalrenia.scanner.R
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerLog
import net.zalrenia.scanner.dpToPx

/**
 * Banner with the outcome of a scan: a headline for the event and a line with the ticket and its
 * deal. It stays hidden until shown and hides itself again after SHOW_TIME.
 */
class ScanResultView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface LifecycleCallback {
        fun onShow()
        fun onHide()
    }

    private val titleView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        setTypeface(typeface, Typeface.BOLD)
    }

    private val detailView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    }

    /**
     * show posts this and removes the previous post first, so only the latest show decides when
     * the banner hides.
     */
    private val hideAction = Runnable { visibility = View.GONE }

    init {
        orientation = VERTICAL
        val padding = context.dpToPx(16)
        setPadding(padding, padding, padding, padding)
        addView(titleView)
        addView(detailView)
        // The banner starts hidden; show or showResult makes it visible.
        visibility = View.GONE
    }

    fun showScanResult(result: Result) {
        // Any event not listed falls to the generic failure text and FAILURE_COLOR, so a new
        // success event must be added here or it shows as failed. CONFIRM_ACCEPTED and
        // MANUAL_GIVE_OUT share the plain OK headline.
        val (text, color) = when (result.event) {
            ScannerLog.Event.SCAN_LINK -> R.string.scan_result_check_in_loaded to SUCCESS_COLOR
            ScannerLog.Event.SCAN_OK,
            ScannerLog.Event.CONFIRM_ACCEPTED,
            ScannerLog.Event.MANUAL_GIVE_OUT -> R.string.scan_result_ok to SUCCESS_COLOR
            ScannerLog.Event.SCAN_OK_AGAIN -> R.string.scan_result_ok_again to SUCCESS_COLOR
            ScannerLog.Event.SCAN_DUPLICATE,
            ScannerLog.Event.MANUAL_RETURN -> R.string.scan_result_returned to WARNING_COLOR
            ScannerLog.Event.SCAN_LINK_FIRST -> R.string.scan_checkin_first to WARNING_COLOR
            ScannerLog.Event.SCAN_NOT_FOUND -> R.string.scan_result_not_found to FAILURE_COLOR
            ScannerLog.Event.SCAN_CANCELLED -> R.string.scan_result_cancelled to FAILURE_COLOR
            ScannerLog.Event.SCAN_REJECTED -> R.string.scan_result_rejected to FAILURE_COLOR
            ScannerLog.Event.CONFIRM_REFUSED -> R.string.scan_result_refused to FAILURE_COLOR
            ScannerLog.Event.CONFIRM_RETURN_REFUSED -> R.string.scan_result_return_refused to FAILURE_COLOR
            ScannerLog.Event.CONNECTION_ERROR -> R.string.scan_result_connection_error to FAILURE_COLOR
            else -> R.string.scan_result_failed to FAILURE_COLOR
        }
        titleView.setText(text)
        // Links carry no ticket line; a ticket shows its barcode, or the scanned code when unknown.
        val detail = if (result.type != Result.Type.LOAD_LINK) {
            // For example, a ticket with barcode 1001000000017 and a deal name gives two lines.
            // With no ticket, the scanned data is shown instead. Blank entries drop out, so two
            // blanks give an empty detail, which is then hidden.
            listOf(result.ticket?.barcodeId ?: result.data, result.dealAndDiscountName)
                .filterNot { it.isNullOrBlank() }
                .joinToString("\n")
        } else {
            ""
        }
        detailView.text = detail
        detailView.visibility = if (detail.isEmpty()) View.GONE else View.VISIBLE
        setBackgroundColor(color)
    }

    /**
     * This hides the detail line but keeps its old text, which stays out of sight until the next
     * showScanResult sets it.
     */
    fun showResult(@StringRes text: Int, success: Boolean) {
        titleView.setText(text)
        detailView.visibility = View.GONE
        setBackgroundColor(if (success) SUCCESS_COLOR else FAILURE_COLOR)
        show()
    }

    /**
     * Each call restarts the hide countdown.
     */
    fun show() {
        // Removing first restarts the countdown, so during repeated scans the banner stays up
        // until 3 s after the last one.
        removeCallbacks(hideAction)
        visibility = View.VISIBLE
        postDelayed(hideAction, SHOW_TIME)
    }

    companion object {
        /**
         * The value is in milliseconds, as postDelayed expects.
         */
        private const val SHOW_TIME = 3000L
        private val SUCCESS_COLOR = Color.rgb(46, 125, 50)
        private val WARNING_COLOR = Color.rgb(239, 108, 0)
        private val FAILURE_COLOR = Color.rgb(198, 40, 40)
    }
}
