/*
 * Turns each ScannerView callback from the presenter into a call on one shared ScanUiDelegate,
 * passing along the result view, toolbar or ticket count view that subclasses supply through three
 * abstract accessors. Visibility reaches the presenter by two routes: Android's onResume/onPause
 * and the base class's onShow/onHide both forward to presenter.onShow/onHide. Callbacks that open
 * dialogs need a context and a fragment manager, and they do nothing when
 * contextAndFragmentManager() yields null. Callbacks that only need a context are skipped while
 * the fragment is detached.
 */
package net.zalrenia.scanner.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.DateFormat
import java.text.SimpleDateFormat
import net.zalrenia.scanner.contextAndFragmentManager
import net.zalrenia.scanner.R
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.TicketsCount
import net.zalrenia.scanner.mvp.presenter.ScannerPresenter
import net.zalrenia.scanner.mvp.view.ScannerView
import net.zalrenia.scanner.ui.delegate.ScanUiDelegate
import net.zalrenia.scanner.ui.fragment.base.BasePresenterFragment
import net.zalrenia.scanner.ui.widget.ScanResultView

/**
 * Casts to SimpleDateFormat, so any other DateFormat throws ClassCastException; every h becomes H
 * and every a is dropped, e.g. "h:mm a" becomes "H:mm " with the trailing space kept.
 */
fun DateFormat.set24Style() {
    (this as SimpleDateFormat).run { applyPattern(this.toPattern().replace("h", "H").replace("a", "")) }
}

@Suppress("UNCHECKED_CAST")
abstract class BaseScannerFragment<P : ScannerPresenter> : BasePresenterFragment<P>(), ScannerView {

    private val scanUiDelegate = ScanUiDelegate()

    /**
     * Together with onHide, this covers both lifecycle and show/hide events, so one visible period
     * can produce two presenter.onShow or onHide calls.
     */
    override fun onPause() {
        super.onPause()
        presenter.onHide()
    }

    override fun onResume() {
        super.onResume()
        presenter.onShow()
    }

    override fun onShow() {
        super.onShow()
        presenter.onShow()
    }

    override fun onHide() {
        super.onHide()
        presenter.onHide()
    }

    override fun scanSuccess(result: Result) {
        scanUiDelegate.scanSuccess(scanResultView(), result)
    }


    /**
     * The pair's first element is used as the receiver and context, and its second element as the
     * fragment manager for the delegate's dialog.
     */
    override fun scanFromDifferentCheckIn(result: Result) {
        contextAndFragmentManager()?.run {
            first.apply {
                scanUiDelegate.showScanFromDifferentCheckIn(this, second, result, scanResultView(), presenter)
            }
        }
    }

    override fun scanFromDifferentCheckInWithConfirm(result: Result) {
        contextAndFragmentManager()?.run {
            first.apply {
                scanUiDelegate.scanFromDifferentCheckInWithConfirm(this, second, result, scanResultView(), presenter)
            }
        }
    }

    /**
     * Prints the error, reports it to Crashlytics as a non-fatal exception, then shows the failure
     * state in the result view.
     */
    override fun scanFailed(throwable: Throwable) {
        throwable.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(throwable)
        scanUiDelegate.scanFailed(scanResultView())
    }

    override fun scanUnknown(result: Result) {
        scanUiDelegate.scanUnknown(scanResultView(), result)
    }

    override fun checkoutScan(result: Result) {
        contextAndFragmentManager()?.run {
            first.apply {
                scanUiDelegate.showScanTicketReturn(this, second, result, scanResultView(), presenter)
            }
        }
    }

    override fun checkInDownloading() {
        context?.apply { scanUiDelegate.checkInDownloading(this) }
    }

    override fun ticketsDownloading() {
        context?.apply { scanUiDelegate.ticketsDownloading(this) }
    }

    override fun ticketsDownloadingFinish() {
        scanUiDelegate.ticketsDownloadingFinish()
    }

    /**
     * Shows exactly the same success display as scanSuccess.
     */
    override fun scanCheckInFirst(result: Result) {
        scanUiDelegate.scanSuccess(scanResultView(), result)
    }

    override fun scanNewSale() {
        scanUiDelegate.newCheckInLoaded(scanResultView())
    }

    override fun scanLoadingNewSale() {
        context?.apply { scanUiDelegate.showNewCheckInLoading(this) }
    }

    override fun updateTitle(firstRow: String, secondRow: String, thirdRow: String?) {
        toolbar()?.apply {
            scanUiDelegate.setupToolbar(this, firstRow, secondRow, thirdRow)
        }
    }

    override fun defaultTitle() {
        toolbar()?.apply {
            scanUiDelegate.setupToolbar(this)
        }
    }


    /**
     * A blank check-in id, e.g. "" or "  ", skips the counts and forces the label visible with the
     * scan_checkin_first text. Otherwise the counts are written first, and the label is hidden
     * only for unlimited check-ins.
     */
    override fun updateCurrentState(unlimited: Boolean, currentCheckIn: TicketsCount, all: TicketsCount?) {
        if (presenter.checkInStorage.currentCheckInId.isNotBlank()) {
            scanUiDelegate.updateCurrentState(ticketCountView(), currentCheckIn, all)
            ticketCountView().visibility = if (unlimited) View.GONE else View.VISIBLE
        } else {
            ticketCountView().visibility = View.VISIBLE
            ticketCountView().setText(R.string.scan_checkin_first)
        }
    }

    override fun confirmScan(result: Result) {
        contextAndFragmentManager()?.run {
            first.apply {
                scanUiDelegate.showScanTicketConfirm(this, second, result, scanResultView(), presenter)
            }
        }
    }

    override fun downloadingDataFailed() {
        context?.apply {
            scanUiDelegate.downloadingDataFailed(this)
        }
    }

    /**
     * Unlike the other dialog callbacks, this one does not hand over the result view.
     */
    override fun replaceCheckIn(result: Result) {
        contextAndFragmentManager()?.run {
            first.apply {
                scanUiDelegate.showScanReplaceCheckIn(this, second, result, presenter)
            }
        }
    }

    override fun noInternet() {
        context?.apply { scanUiDelegate.noInternet(this) }
    }

    override fun nonExistingCheckIn() {
        context?.apply { scanUiDelegate.nonExistingCheckIn(this) }
    }

    override fun firebaseTimeout() {
        context?.apply { scanUiDelegate.firebaseTimeout(this) }
    }

    override fun dataInconsistency() {
        context?.apply { scanUiDelegate.dataInconsistency(this) }
    }


    override fun connectionError() {
        contextAndFragmentManager()?.run {
            first.apply {
                scanUiDelegate.showConnectionError(this, second, presenter)
            }
        }
    }

    /**
     * These accessors are called on every callback, so the two non-null views must be available
     * whenever the presenter reports; a null toolbar makes the title updates no-ops.
     */
    abstract fun scanResultView(): ScanResultView

    abstract fun toolbar(): Toolbar?

    abstract fun ticketCountView(): TextView

}
