/*
 * Callbacks a scanner screen implements for each outcome of a scan and for what surrounds it:
 * check-in and ticket downloads, new sales, the title's two or three rows, the counts of the
 * current check-in, connection and data errors, and the torch. Outcomes carry the scan's Result,
 * except a failure, which carries its Throwable.
 */
package net.zalrenia.scanner.mvp.view

import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.TicketsCount

interface ScannerView {

    fun scanSuccess(result: Result)

    fun scanFromDifferentCheckIn(result: Result)

    fun scanFromDifferentCheckInWithConfirm(result: Result)

    fun scanFailed(throwable: Throwable)

    fun scanUnknown(result: Result)

    fun checkoutScan(result: Result)

    fun checkInDownloading()

    fun ticketsDownloading()

    fun ticketsDownloadingFinish()

    fun scanCheckInFirst(result: Result)

    fun scanNewSale()

    fun scanLoadingNewSale()

    fun updateTitle(firstRow: String, secondRow: String, thirdRow: String?)

    fun defaultTitle()

    /**
     * all is null unless the check-in has additional check-ins.
     */
    fun updateCurrentState(unlimited: Boolean, currentCheckIn: TicketsCount, all: TicketsCount?)

    fun confirmScan(result: Result)

    fun downloadingDataFailed()

    fun replaceCheckIn(result: Result)

    fun noInternet()

    fun nonExistingCheckIn()

    fun firebaseTimeout()

    fun dataInconsistency()

    fun connectionError()

    fun toggleFlashlight()
}
