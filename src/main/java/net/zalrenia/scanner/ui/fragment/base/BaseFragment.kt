package net.zalrenia.scanner.ui.fragment.base

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import net.zalrenia.scanner.ui.activity.base.BaseActivity

abstract class BaseFragment : Fragment() {

    open val title: CharSequence?
        get() = null

    /**
     * Only a BaseActivity that lets fragments handle the title and has an action bar calls this.
     */
    abstract fun setupActionBar(ab: ActionBar)

    /**
     * Called by the host when this fragment is shown or hidden without its own lifecycle changing.
     */
    open fun onShow() {
    }

    open fun onHide() {
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as? BaseActivity ?: return
        if (activity.fragmentHandleTitle()) {
            activity.supportActionBar?.let {
                it.title = title
                setupActionBar(it)
            }
        }
    }

    fun hideSoftKeyboard() {
        val view = activity?.currentFocus ?: view ?: return
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
