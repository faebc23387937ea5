package net.zalrenia.scanner.ui.activity.base

import android.os.Bundle
import nucleus.factory.ReflectionPresenterFactory
import nucleus.presenter.Presenter
import nucleus.view.PresenterLifecycleDelegate

/**
 * The presenter class comes from the subclass's @RequiresPresenter. The presenter gets the view
 * between onResume and onPause, and is destroyed with the activity unless it is recreated for a
 * configuration change.
 */
abstract class BasePresenterActivity<P : Presenter<*>> : BaseActivity() {

    private val presenterDelegate = PresenterLifecycleDelegate<P>(ReflectionPresenterFactory.fromViewClass(javaClass))

    val presenter: P
        get() = presenterDelegate.presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved state must reach the delegate before the presenter is first asked for.
        savedInstanceState?.getBundle(PRESENTER_STATE_KEY)?.let { presenterDelegate.onRestoreInstanceState(it) }
        presenterDelegate.presenter
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(PRESENTER_STATE_KEY, presenterDelegate.onSaveInstanceState())
    }

    override fun onResume() {
        super.onResume()
        presenterDelegate.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        presenterDelegate.onPause(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenterDelegate.onPause(!isChangingConfigurations)
    }

    companion object {
        private const val PRESENTER_STATE_KEY = "presenter_state"
    }
}
