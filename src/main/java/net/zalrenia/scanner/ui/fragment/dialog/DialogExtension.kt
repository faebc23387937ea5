/*
 * Hides the soft keyboard for a view's window, and does nothing when the fragment has no context
 * or the service lookup fails.
 */
package net.zalrenia.scanner.ui.fragment.dialog

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment

fun DialogFragment.hideKeyboard(view: View) {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.also {
        it.hideSoftInputFromWindow(
            view.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}
