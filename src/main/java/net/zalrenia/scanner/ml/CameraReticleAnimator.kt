package net.zalrenia.scanner.ml

import android.animation.ValueAnimator

/**
 * One ripple of the reticle per start: the alpha scale rises to 1 and falls back to 0, redrawing
 * the overlay on each step.
 */
class CameraReticleAnimator(graphicOverlay: GraphicOverlay) {

    var rippleAlphaScale = 0f
        private set

    private val animator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
        duration = DURATION
        addUpdateListener {
            rippleAlphaScale = it.animatedValue as Float
            graphicOverlay.postInvalidate()
        }
    }

    /**
     * Does nothing while a ripple is running.
     */
    fun start() {
        if (!animator.isRunning) animator.start()
    }

    fun cancel() {
        animator.cancel()
        rippleAlphaScale = 0f
    }

    companion object {
        private const val DURATION = 1333L
    }
}
