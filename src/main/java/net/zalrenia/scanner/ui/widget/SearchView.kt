package net.zalrenia.scanner.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import net.zalrenia.scanner.databinding.WidgetSearchBinding

/**
 * Search field with a close button (widget_search). Typing searches softly, the keyboard's search
 * action searches hard, and the close button clears the text and ends the search.
 */
class SearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding = WidgetSearchBinding.inflate(LayoutInflater.from(context), this)

    private var onSearchListener: OnSearchListener? = null

    val searchInput: View
        get() = binding.edit

    val closeButton: View
        get() = binding.closeButton

    val query: CharSequence?
        get() = binding.edit.text

    init {
        gravity = Gravity.CENTER_VERTICAL
        binding.edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onSearchListener?.onSearch(s, false)
            }
        })
        binding.edit.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchListener?.onSearch(v.text, true)
                true
            } else {
                false
            }
        }
        binding.closeButton.setOnClickListener {
            // Clearing first reports the empty text, so the clear below is the last word.
            binding.edit.text?.clear()
            binding.closeButton.visibility = View.GONE
            onSearchListener?.onSearchClear()
        }
    }

    fun setOnSearchListener(listener: OnSearchListener) {
        onSearchListener = listener
    }
}
