/*
 * Draws graphics over the camera preview. add and clear change a list shared with onDraw and
 * request a redraw. The list is locked on every access because callers outside the UI thread use
 * postInvalidate.
 */
package net.zalrenia.scanner.ml

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * View drawn over the camera preview; it draws each added graphic in the order added.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val graphics = ArrayList<Graphic>()

    abstract class Graphic(protected val overlay: GraphicOverlay) {
        abstract fun draw(canvas: Canvas)
    }

    fun add(graphic: Graphic) {
        // Locked because graphics may be added from a non-UI thread while onDraw iterates the
        // list.
        synchronized(graphics) { graphics.add(graphic) }
        postInvalidate()
    }

    fun clear() {
        synchronized(graphics) { graphics.clear() }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The lock is held for the whole draw, so add and clear wait until every graphic in this
        // pass has finished drawing.
        synchronized(graphics) { graphics.forEach { it.draw(canvas) } }
    }
}
