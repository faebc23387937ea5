/*
 * Builds transformers that subscribe an Observable or Single on a background scheduler and deliver
 * items on the Android main thread; apply one through compose() before subscribing.
 */
package net.zalrenia.scanner.utils

import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object RxUtils {

    fun <T> applyComputationThread() = Observable.Transformer<T, T> { o ->
        o.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> applyIoThread() = Observable.Transformer<T, T> { o ->
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The Single counterpart of applyIoThread, for one-shot results.
     */
    fun <T> applyIoThreadSingle() = Single.Transformer<T, T> { o ->
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each subscription gets a fresh thread rather than a pooled one.
     */
    fun <T> applyNewThread() = Observable.Transformer<T, T> { o ->
        o.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
