/*
 * Shows an options overlay whose whole frame is a dimming backdrop with an animated color, while
 * the inflated inner menu slides up into view on show and back down on hide. init wires each
 * button and the backdrop to the listener and records the inner menu's resting translationY on its
 * first pre-draw. show and hide both offset from that value by the inner menu's measured height,
 * so they rely on layout having happened.
 */
package net.zalrenia.scanner.ui.widget

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import net.zalrenia.scanner.databinding.WidgetBottomMenuBinding

class OptionsMenu : FrameLayout {

    private lateinit var binding: WidgetBottomMenuBinding

    /**
     * Slide and fade duration in milliseconds, taken from the platform short animation time in
     * init.
     */
    private var animLength: Long = 0

    /**
     * Inner menu's resting translationY, read once on the first pre-draw; it stays 0 if show or
     * hide runs before that.
     */
    private var menuTranslation = 0F

    var onOptionsMenuItemClickListener: OnOptionsMenuItemClickListener? = null


    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }


    /**
     * For example, with a resting value of 0 and a 400 px tall menu, the menu jumps to 400, just
     * below its resting spot, and slides by -400 back to 0 while the backdrop fades in.
     */
    fun show(animated: Boolean = true) {
        setBackgroundColor(TRANSPARENT_COLOR)
        visibility = View.VISIBLE

        binding.layoutInnerMenu.translationY = menuTranslation + binding.layoutInnerMenu.measuredHeight
        if (animated) {
            val interpolator = AccelerateInterpolator()
            // ofInt drives setBackgroundColor by property name; ArgbEvaluator blends each channel,
            // since plain int interpolation of packed colors would pass through unrelated hues.
            val anim = ObjectAnimator.ofInt(this, "backgroundColor", TRANSPARENT_COLOR, TARGET_COLOR)
            anim.duration = animLength
            anim.setEvaluator(ArgbEvaluator())
            anim.interpolator = interpolator
            anim.start()

            binding.layoutInnerMenu.animate()
                .translationYBy(-binding.layoutInnerMenu.measuredHeight.toFloat())
                .setDuration(animLength)
                .interpolator = interpolator
        } else {
            setBackgroundColor(TARGET_COLOR)
            binding.layoutInnerMenu.translationY -= binding.layoutInnerMenu.measuredHeight
        }
    }


    fun hide(animated: Boolean = true) {
        // Snaps the menu to its resting spot first, so the slide covers one full measured height
        // down from there even if show was still animating.
        binding.layoutInnerMenu.translationY = menuTranslation
        if (animated) {
            val interpolator = AccelerateInterpolator()
            val anim = ObjectAnimator.ofInt(this, "backgroundColor", TARGET_COLOR, TRANSPARENT_COLOR)
            anim.setEvaluator(ArgbEvaluator())
            anim.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            anim.interpolator = interpolator
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) { }
                override fun onAnimationEnd(animation: Animator) {
                    // INVISIBLE keeps the layout size but stops the backdrop from taking touches
                    // once it has faded.
                    visibility = View.INVISIBLE
                    anim.removeListener(this)
                }
                override fun onAnimationCancel(animation: Animator) { }
                override fun onAnimationStart(animation: Animator) { }
            })
            anim.start()
            binding.layoutInnerMenu.animate().setDuration(animLength)
                .translationYBy(binding.layoutInnerMenu.measuredHeight.toFloat()).interpolator = interpolator
        } else {
            setBackgroundColor(TRANSPARENT_COLOR)
            binding.layoutInnerMenu.translationY += binding.layoutInnerMenu.measuredHeight
            visibility = View.INVISIBLE
        }
    }


    /**
     * Reveals the test-scan button and routes its clicks to clickListener.
     */
    fun enableDebug(clickListener: OnClickListener) {
        binding.btnTestScan.visibility = View.VISIBLE
        binding.btnTestScan.setOnClickListener(clickListener)
    }


    private fun init(context: Context) {
        binding = WidgetBottomMenuBinding.inflate(LayoutInflater.from(context), this)
        animLength = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        binding.btnManual.setOnClickListener { onOptionsMenuItemClickListener?.onManualClicked() }
        binding.btnSettings.setOnClickListener { onOptionsMenuItemClickListener?.onSettingsClicked() }
        binding.btnUpdate.setOnClickListener { onOptionsMenuItemClickListener?.onDatabaseRefreshClicked() }
        binding.btnClose.setOnClickListener { onOptionsMenuItemClickListener?.onCloseClicked() }
        // Taps that reach the frame itself, such as on the backdrop, act like the close button.
        setOnClickListener { onOptionsMenuItemClickListener?.onCloseClicked() }

        binding.layoutInnerMenu.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removes itself first, so the resting translation is captured only once rather
                // than on every frame.
                binding.layoutInnerMenu.viewTreeObserver.removeOnPreDrawListener(this)
                menuTranslation = binding.layoutInnerMenu.translationY
                return true
            }
        })
    }


    companion object {
        /**
         * Backdrop color when shown: black with alpha 0x66 in ARGB.
         */
        private const val TARGET_COLOR = 0x66000000
        private const val TRANSPARENT_COLOR = 0
    }
}
