/*
 * Debounces filtering for an auto-complete field: each text change shows the optional loading
 * indicator and reschedules one shared runnable, so the inherited filter runs only once typing
 * pauses for autoCompleteDelay milliseconds, and onFilterComplete hides the indicator again.
 */
package net.zalrenia.scanner.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import net.zalrenia.scanner.utils.UiUtils

class ContactSearchAutoCompleteView : AppCompatAutoCompleteTextView {
    private lateinit var loadingIndicator: ProgressBar

    /**
     * One reused instance, so removeCallbacks in performFiltering can cancel whichever run is
     * still pending.
     */
    private val filterRunnable: FilterRunnable = FilterRunnable()

    private var autoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init()
    }


    private inner class FilterRunnable : Runnable {
        private lateinit var text: CharSequence

        fun setText(text: CharSequence) {
            this.text = text
        }

        override fun run() {
            // Calls the inherited performFiltering, not this class's override, which would only
            // post again; the caller's keyCode is dropped and 100 is passed instead.
            super@ContactSearchAutoCompleteView.performFiltering(text, MESSAGE_TEXT_CHANGED)
        }
    }

    fun init() {
        dropDownHeight = UiUtils.dpToPx(context, 128F)
    }

    fun setLoadingIndicator(progressBar: ProgressBar) {
        loadingIndicator = progressBar
    }

    fun setAutoCompleteDelay(autoCompleteDelay: Int) {
        this.autoCompleteDelay = autoCompleteDelay
    }

    override fun performFiltering(text: CharSequence, keyCode: Int) {
        if (::loadingIndicator.isInitialized) {
            loadingIndicator.visibility = View.VISIBLE
        }
        // For example, typing a, ab, abc less than 750 ms apart cancels the first two posts, so
        // only abc is filtered, 750 ms after the last key.
        removeCallbacks(filterRunnable)
        filterRunnable.setText(text)
        postDelayed(filterRunnable, autoCompleteDelay.toLong())
    }

    override fun onFilterComplete(count: Int) {
        if (::loadingIndicator.isInitialized) {
            loadingIndicator.visibility = View.GONE
        }
        super.onFilterComplete(count)
    }

    companion object {
        private const val MESSAGE_TEXT_CHANGED = 100
        private const val DEFAULT_AUTOCOMPLETE_DELAY = 750
    }
}
