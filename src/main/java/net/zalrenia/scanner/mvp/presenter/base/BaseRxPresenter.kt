/*
 * Base class for RxPresenters that records whether the presenter was created from a saved bundle,
 * offers scheduler transformers delegating to RxUtils, runs one-shot actions on the attached view,
 * and reports errors to Crashlytics.
 */
package net.zalrenia.scanner.mvp.presenter.base

import android.os.Bundle
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.zalrenia.scanner.utils.RxUtils
import nucleus.presenter.RxPresenter
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers

open class BaseRxPresenter<View> : RxPresenter<View>() {

    companion object {
        const val TAG = "BaseRxPresenter"
    }

    var isFromSavedState = false
        private set

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        Log.d(TAG, "$this" + "onCreate() called with: savedState = [" + savedState + "]");
        // Subclasses such as TicketListPresenter read this in init to tell a restored presenter
        // from a surviving one.
        isFromSavedState = savedState != null
    }

    /**
     * Takes the current view value once and drops a null, so subscribers get nothing when no view
     * is attached.
     */
    protected fun viewIfExists(): Observable<View> {
        return view()
                .first()
                .filter { it != null }
    }

    protected fun <T> applyNewThread(): Observable.Transformer<T, T> {
        return RxUtils.applyNewThread()
    }

    protected fun <T> applyIoThread(): Observable.Transformer<T, T> {
        return RxUtils.applyIoThread()
    }

    protected fun <T> applyComputationThread(): Observable.Transformer<T, T> {
        return RxUtils.applyComputationThread()
    }

    protected fun <T> applyIoThreadSingle(): Single.Transformer<T, T> {
        return RxUtils.applyIoThreadSingle()
    }

    /**
     * Runs the action at most once on the main thread; add ties the subscription to the presenter
     * lifetime.
     */
    protected fun publish(action: (View) -> Unit) {
        add(viewIfExists()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ action(it) }, { logCrash(it) }))
    }

    fun logCrash(e: Throwable) = FirebaseCrashlytics.getInstance().recordException(e)

}
