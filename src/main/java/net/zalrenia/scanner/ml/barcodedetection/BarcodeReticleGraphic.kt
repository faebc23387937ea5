/*
 * Draws a cross of two bars centred on the overlay, whose opacity follows the shared animator's
 * ripple scale on every draw. The horizontal bar spans the middle 80 percent of the overlay width,
 * and the vertical bar is crossHeight tall. Both bars are 4 px thick.
 */
package net.zalrenia.scanner.ml.barcodedetection

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import net.zalrenia.scanner.ml.CameraReticleAnimator
import net.zalrenia.scanner.ml.GraphicOverlay
import net.zalrenia.scanner.utils.UiUtils

/**
 * A reticle graphic which renders a cross whose alpha follows the ripple animation.
 */
class BarcodeReticleGraphic(overlay: GraphicOverlay, rippleColor: Int, private val animator: CameraReticleAnimator) :
    GraphicOverlay.Graphic(overlay) {

    /**
     * Stored in pixels, converted once from 40 dp, so at a density of 2 it is 80 px.
     */
    private val crossHeight: Int

    private val crossRect = RectF()
    private val ripplePaint: Paint
    private val rippleAlpha: Int

    init {
        crossHeight = UiUtils.dpToPx(overlay.context, 40f)

        ripplePaint = Paint()
        ripplePaint.style = Paint.Style.FILL
        ripplePaint.color = rippleColor
        // The base alpha is kept so that each draw scales from the original value rather than from
        // the previous frame's reduced one.
        rippleAlpha = ripplePaint.alpha
    }

    override fun draw(canvas: Canvas) {
        // Draw the ripple effect.
        ripplePaint.alpha = (rippleAlpha * animator.rippleAlphaScale).toInt()

        // The bounds are recomputed on every draw, so overlay size changes take effect. For
        // example, a 1080×1920 overlay with an 80 px cross gives left 108, right 972, top 920 and
        // bottom 1000.
        crossRect.set(overlay.width * 0.2f / 2, overlay.height / 2f - crossHeight / 2,
            overlay.width - (overlay.width * 0.2f / 2),
            overlay.height / 2f + crossHeight / 2)

        // Both centre coordinates equal the overlay centre, because crossRect is centred by
        // construction.
        val centerY = crossRect.top + crossRect.height() / 2
        val centerX = crossRect.left + crossRect.width() / 2
        // The vertical bar is drawn as two pieces that stop at the horizontal bar's edges, so the
        // translucent paint is not laid twice over the centre square.
        val halfCrossHeight = crossRect.height() / 2f

        // horizontal
        canvas.drawRect(
            crossRect.left,
            centerY - 2,
            crossRect.right,
            centerY + 2,
            ripplePaint
        )

        // vertical top
        canvas.drawRect(
            centerX - 2,
            centerY - halfCrossHeight,
            centerX + 2,
            centerY - 2,
            ripplePaint
        )

        // vertical bottom
        canvas.drawRect(
            centerX - 2,
            centerY + 2,
            centerX + 2,
            centerY + halfCrossHeight,
            ripplePaint
        )
    }
}
