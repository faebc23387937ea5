/*
 * setExpanded moves the bar by translationY alone, so its layout and the space it holds stay
 * unchanged.
 */
package net.zalrenia.scanner.ui.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Slides a bottom bar out of sight below its place and back.
 */
class BottomNavigationBehavior<V : View> : CoordinatorLayout.Behavior<V> {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setExpanded(view: V, shown: Boolean, animated: Boolean) {
        // Hidden means shifted down by its own height; a 56 px bar moves to 56. Before layout the
        // height is 0, so hiding does nothing.
        val translation = if (shown) 0f else view.height.toFloat()
        // Cancelling first keeps a running slide from finishing over the new position.
        view.animate().cancel()
        if (animated) {
            view.animate().translationY(translation)
        } else {
            view.translationY = translation
        }
    }
}
