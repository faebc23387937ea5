/*
 * Presenter for a barcode scanning screen, which turns raw scans into check-in actions and keeps
 * the view's title and ticket counts current. Each scan enters scanSubject and passes through the
 * SCAN_RESTARTABLE stream: it is gated, debounced, resolved by scannerHandlerDelegate, then
 * dispatched by event in handleResult to view calls and API logs. A link scan starts
 * reloadLinkData and then downloadCheckInData, a chain of downloads, database resets and ticket
 * synchronization that stores a new current check-in id. Once that chain finishes, the CHECK_IN
 * and CHECK_IN_STATUS streams are started again so they reread that id. The isReady flag blocks
 * scans while a download runs, and currentCheckIn, filled by CHECK_IN, is handed to every new
 * scan.
 */
package net.zalrenia.scanner.mvp.presenter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.google.android.gms.vision.barcode.Barcode
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase

import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import javax.inject.Inject

import net.zalrenia.scanner.App
import net.zalrenia.scanner.R
import net.zalrenia.scanner.barcode.BarcodeResultCallback
import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.CheckInWrapper
import net.zalrenia.scanner.domain.CheckInStatus
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerLog
import net.zalrenia.scanner.domain.TicketsCount
import net.zalrenia.scanner.domain.TimeSlot
import net.zalrenia.scanner.interactor.ApiInteractor
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor
import net.zalrenia.scanner.interactor.ScannerInfo
import net.zalrenia.scanner.mvp.presenter.base.BaseRxPresenter
import net.zalrenia.scanner.mvp.presenter.model.CheckInLoadingData
import net.zalrenia.scanner.mvp.view.ScannerView
import net.zalrenia.scanner.processor.ScanNotifyProcessor
import net.zalrenia.scanner.processor.ScannerHandlerDelegate
import net.zalrenia.scanner.processor.ScannerProcessor
import net.zalrenia.scanner.processor.TicketSynchronizer
import net.zalrenia.scanner.processor.TimestampFormatter
import net.zalrenia.scanner.receiver.NetworkChangeReceiver
import net.zalrenia.scanner.ui.fragment.MLKitScannerFragment
import net.zalrenia.scanner.ui.fragment.base.BaseFragment
import net.zalrenia.scanner.ui.widget.ScanResultView
import net.zalrenia.scanner.utils.UiUtils

import retrofit2.HttpException

import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

abstract class ScannerPresenter : BaseRxPresenter<ScannerView>(), BarcodeResultCallback, ScanResultView.LifecycleCallback {

    /**
     * The integer constants are keys given to restartable() and start(), so each must stay
     * distinct from the others.
     */
    companion object {
        const val TAG = "ScannerPresenter"
        private val SCAN_RESTARTABLE = 2
        private val CHECK_IN_STATUS = 1
        private val RELOAD_TICKETS = 332
        private val CHECK_IN = 3

        /**
         * Returns an MLKitScannerFragment whatever subclass of this presenter is in use.
         */
        fun newInstance(): BaseFragment {
            return MLKitScannerFragment()
        }

        private val SAME_TICKET_SECOND = 6170L
        private val DIFFERENT_TICKET_SECOND = 1234L
    }

    /**
     * Written only by the CHECK_IN stream; it stays null until a check-in loads, and a failed
     * reload keeps the previous value.
     */
    private var currentCheckIn: CheckIn? = null

    /**
     * Cleared while a link is parsed or a check-in downloads; scans that arrive meanwhile are
     * dropped by the first filter, not queued.
     */
    private var isReady = true
    var scanningEnabled: Boolean = true

    /**
     * Both values are written only in notifyScanLoad, so only accepted scans restart the debounce
     * windows; starting at 0 lets the first scan always pass.
     */
    private var lastScan: Long = 0
    private var lastScanData: String? = null

    @Inject
    lateinit var api: ApiInteractor
    @Inject lateinit var scannerHandlerDelegate: ScannerHandlerDelegate
    @Inject lateinit var scannerProcessor: ScannerProcessor
    @Inject lateinit var db: DatabaseInteractor
    @Inject lateinit var checkInStorage: CheckInStorageInteractor

    @Inject lateinit var ticketSynchronizer: TicketSynchronizer

    @Inject lateinit var networkChangeReceiver: NetworkChangeReceiver
    @Inject lateinit var scanNotifyProcessor: ScanNotifyProcessor
    @Inject lateinit var timestampFormatter: TimestampFormatter

    @Inject lateinit var context: Context
    @Inject lateinit var app: App

    @Inject lateinit var scannerInfo: ScannerInfo

    /**
     * Scans pushed before the scan stream subscribes are lost, because a PublishSubject keeps no
     * history.
     */
    val scanSubject: PublishSubject<String> = PublishSubject.create<String>()

    /**
     * Holds the running check-in download so that a new link scan can cancel the previous download
     * before starting its own.
     */
    private var initialCheckInSubscription: Subscription? = null

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // Runs before any stream is started, because the stream factories read the lateinit fields
        // that injection fills.
        injectSelf()

        restartable(SCAN_RESTARTABLE) {
            scanSubject
                    .filter { scanningEnabled && isReady }
                    .map { it.trim() }
                    .filter {
                        // Identical data repeated within SAME_TICKET_SECOND (6170 ms) is dropped,
                        // and different data within DIFFERENT_TICKET_SECOND (1234 ms) is dropped. For
                        // example, after a scan at 0 ms, the same code at 3000 ms is ignored,
                        // while another code at 1500 ms passes. Dropped scans don't move lastScan.
                        val sinceLastScan = System.currentTimeMillis() - lastScan
                        if (it == lastScanData) {
                            sinceLastScan > SAME_TICKET_SECOND
                        } else {
                            sinceLastScan > DIFFERENT_TICKET_SECOND
                        }
                    }
                    .doOnNext { notifyScanLoad(it) }
                    .flatMap {
                        scannerHandlerDelegate.newScan(it, currentCheckIn).toObservable() }
                    .map {
                        // Without a loaded check-in every scan except type 2 asks for a check-in first (event 133)
                        if (!hasCheckInLoaded() && it.type != Result.Type.LOAD_LINK) {
                            it.event = ScannerLog.Event.SCAN_LINK_FIRST
                        }
                        it
                    }
                    .doOnNext { notifySound(it) }
                    .compose(applyComputationThread<Result>())
                    .subscribe({
                        handleResult(it)
                    }, { throwable ->
                        publish {
                            it.scanFailed(throwable)
                        }
                        // An error ends an Rx stream, so the stream is started again to keep
                        // scanning after scanFailed is shown.
                        start(SCAN_RESTARTABLE)
                    })
        }
        start(SCAN_RESTARTABLE)


        // Watches the status of the stored check-in; updates are skipped while tickets
        // synchronize, and notifyTicketsDownloadingFinish restarts this stream to catch up
        // afterwards.
        restartable(CHECK_IN_STATUS) {
            checkInStorage.currentId
                    .flatMap { db.loadCheckInsFromDb(it) }
                    .filter { !it.id.isNullOrBlank() }
                    .flatMap { db.observeCheckInStatus(it.id!!) }
                    .filter { !ticketSynchronizer.isSynchronizing }
                    .compose(applyIoThread<CheckInStatus>())
                    .compose(deliverLatestCache<CheckInStatus>())
                    .subscribe({ delivery ->
                        delivery.split({ view, (count, unknown) ->

                            val newUnknown = if (checkInStorage.additionalCheckInIds.isNullOrEmpty()) null else unknown
                            // The unknown count is shown only when additional check-in ids are
                            // stored; otherwise null is passed in its place.
                            view.updateCurrentState(checkInStorage.unlimitedCheckIn, count, newUnknown)

                        }, { view, throwable ->
                            if (throwable is ClassNotFoundException) {
                                Log.d(TAG, "CheckIn not found - Scan a checkin first")
                            } else {
                                logCrash(throwable)
                            }

                            val emptyCount = TicketsCount.EMPTY
                            add(viewIfExists().subscribe({
                                it.updateCurrentState(false, emptyCount, null)
                            }, {
                                logCrash(it)
                            }))
                        })
                    }, {
                        logCrash(it)
                    })
        }
        start(CHECK_IN_STATUS)

        // Stops ticket listening, synchronizes the current check-in's tickets, then listens again
        // for the main and additional ids, so changes are not applied during the sync.
        restartable(RELOAD_TICKETS) {
            Observable.fromCallable {
                api.ticketsStopListening()
            }
                    .flatMapSingle {
                        ticketSynchronizer.synchronizeTickets(checkInStorage.currentCheckInId)
                    }
                    .doOnNext {
                        api.listeningForTicketsChange(checkInStorage.currentCheckInWithAdditionals.allData())
                    }
                    .compose(applyNewThread<Int>())
                    .subscribe({
                        // This also restarts CHECK_IN_STATUS, which ignored updates while the sync
                        // ran.
                        notifyTicketsDownloadingFinish()
                    }, {
                        logCrash(it)
                    })
        }

        // Loads the stored check-in into currentCheckIn and the title; if none is found, the view
        // falls back to its default title.
        restartable(CHECK_IN) {
            checkInStorage.currentId
                    .flatMap { db.loadCheckInsFromDb(it) }
                    .filter { !it.id.isNullOrBlank() }
                    .compose(applyIoThread<CheckIn>())
                    .subscribe({ checkIn ->
                        currentCheckIn = checkIn
                        add(viewIfExists().subscribe({ view ->
                            view.updateTitle(checkIn.eventName ?: "", generateCheckInSubtitle(checkIn), checkIn.checkInName)
                        }, { throwable ->
                            logCrash(throwable)
                        }))
                    }, {
                        if (it is ClassNotFoundException) {
                            Log.d(TAG, "CheckIn not found - Scan a checkin first")
                        } else {
                            logCrash(it)
                        }

                        add(viewIfExists().subscribe({ view ->
                            view.defaultTitle()
                        }, {
                            logCrash(it)
                        }))
                    })
        }
        start(CHECK_IN)
    }

    fun returnTicket(data: Result) {
        scannerHandlerDelegate.returnTicket(data.ticket, data.deal)
    }

    fun reloadLinkData(data: String) {
        // Blocks new scans until the download finishes or fails; both callbacks below set the flag
        // back to true.
        isReady = false

        Observable.fromCallable {
            scannerProcessor.parseLinkInformation(data)
        }
                .subscribe({ linkData ->
                    if (!networkChangeReceiver.connected)
                        // Throwing inside the success callback sends the exception to the error
                        // callback below, which shows noInternet instead of starting the download.
                        throw UnknownHostException()

                    val checkInId = linkData.checkInId

                    api.postScannerActivity(checkInId)
                    api.postScannerCheckInLoad(checkInId)
                    // Registers scanner activity and the check-in load for the parsed id before
                    // the full download begins.
                    downloadCheckInData(checkInId)
                }, {
                    it.printStackTrace()
                    isReady = true

                    if (it is UnknownHostException) {
                        add(viewIfExists().subscribe({ it.noInternet() }, {
                            logCrash(it)
                        }))
                    } else {
                        add(viewIfExists().subscribe({ it.downloadingDataFailed() }, {
                            logCrash(it)
                        }))
                    }
                })
    }

    fun confirmScanText(result: Result): CharSequence {
        return scannerHandlerDelegate.confirmScanText(result)
    }

    fun confirmScanDifferentCheckinText(result: Result): CharSequence {
        return scannerHandlerDelegate.confirmScanDifferentCheckinText(result)
    }

    fun checkoutTicket(result: Result) {
        // Marks the ticket as scanned with soft set to false and posts the log, like a normal
        // first scan.
        ticketScanned(result)
    }

    fun ticketRefused(result: Result) {
        // Only posts the log; the ticket's state is not changed.
        api.postLog(result)
    }

    override fun onShow() {
        scanningEnabled = true
    }

    override fun onHide() {
        scanningEnabled = false
    }

    override fun barcodeFound(item: Barcode) {
        // The decoded displayValue is pushed into the same stream as manually entered strings.
        scanSubject.onNext(item.displayValue)
    }

    open fun barcodeFound(item: String) {
        scanSubject.onNext(item)
    }

    abstract fun injectSelf()

    private fun generateCheckInSubtitle(checkIn: CheckIn): String {
        // Throws if the check-in has no schedule. A permanent schedule shows the check-in name, or
        // the generic string when the name is null; any other schedule shows the formatted time
        // slot.
        val schedule = checkIn.schedule!!

        return if (schedule.permanent) checkIn.checkInName ?:
                context.getString(R.string.check_in_permanent) else {
            UiUtils.formatTimeslot(context, checkIn, schedule)
        }
    }

    private fun hasCheckInLoaded(): Boolean {
        // A null id and an empty id both count as no check-in loaded.
        return !TextUtils.isEmpty(checkInStorage.currentCheckInId)
    }

    private fun notifyScanLoad(data: String) {
        // Called from doOnNext after the timing filter, so rejected duplicates never refresh these
        // values.
        lastScanData = data
        lastScan = System.currentTimeMillis()

        Log.i("ScannerPresenter", "barcodeResult: " + data)
    }

    private fun downloadCheckInData(checkInId: String) {
        // The loading view appears before the ping, so the user sees feedback even when the ping
        // fails.
        add(viewIfExists().subscribe(ScannerView::scanLoadingNewSale, this::logCrash))

        // Cancelling the previous download stops two chains from resetting the database at the
        // same time.
        unsubscribe(initialCheckInSubscription)
        Log.d(TAG, "1. Start new checkin download " + checkInId)
        // The ping completes without a value, so toSingle passes the id on to the check-in
        // download.
        initialCheckInSubscription = api.ping(checkInId)
                .toSingle { checkInId }
                .flatMap {
                    api.downloadInitialCheckIn(it)
                }
                .flatMap {
                    Log.d(TAG, "2. Checking for time slots")
                    // Wraps the main check-in together with any time-slot check-ins as one
                    // CheckInLoadingData.
                    checkTimeSlots(it)
                }
                .doOnSuccess {
                    notifyCheckInDownloading()
                }
                .flatMap {
                    Log.d(TAG, "3. Download dependencies")
                    api.downloadDependencies(it)
                }
                .flatMap {
                    // The old check-in is released and local data cleared only once the new one
                    // and its dependencies are downloaded, so a failed download keeps the old one.
                    api.resetCheckIn(checkInStorage.currentCheckInId)
                    db.resetDatabase()
                    db.saveDependencies(it)
                }
                .doOnSuccess {
                    notifyTicketsDownloading()
                }
                .flatMap {
                    // Tickets are removed after the reset and before synchronization, so the sync
                    // fills an empty ticket table.
                    Completable.fromAction {
                        db.removeAllTickets()
                    }.toSingle { it }
                }
                .flatMap { loadingData ->
                    Log.d(TAG, "4. Synchronize tickets")
                    // Synchronizes the main and additional check-ins together on the IO scheduler,
                    // then passes the unchanged loading data on.
                    ticketSynchronizer.synchronizeTickets(loadingData.allData().mapNotNull { it.checkIn.id })
                            .map { loadingData }
                            .subscribeOn(Schedulers.io())
                }
                .doOnSuccess {
                    Log.d(TAG, "5. Setting new sync time")
                    checkInStorage.lastUpdate = timestampFormatter.currentTimestampLong()

                    Log.d(TAG, "7. New checkin id")
                    val checkIn = it.main.checkIn

                    val additionalIds = it.additional?.mapNotNull { it.checkIn.id }

                    // Stores the main id and the time-slot ids; when there are no time slots,
                    // additional is null and null is passed.
                    checkInStorage.setupNewCheckIn(checkIn.id!!, additionalIds?.toSet())
                    checkInStorage.unlimitedCheckIn = checkIn.unlimitedSale

                    // Saved after the new check-in is stored, so each time slot's flag is computed against it.
                    Log.d(TAG, "6. New checkin")
                    db.saveCheckIns(it.allData().map { it.checkIn })
                }
                .compose(applyIoThreadSingle<CheckInLoadingData<CheckInWrapper>>())
                .subscribe({
                    // Starting CHECK_IN and CHECK_IN_STATUS again makes the title and counts read
                    // the newly stored id.
                    add(viewIfExists().subscribe(ScannerView::scanNewSale, {
                        logCrash(it)
                    }))
                    start(CHECK_IN)
                    start(CHECK_IN_STATUS)

                    Firebase.analytics.logEvent("checkin_load") {
                        param("id", checkInId)
                    }

                    isReady = true
                }, {
                    // The flag is released first, so scanning resumes even if the error handling
                    // below throws.
                    isReady = true

                    FirebaseCrashlytics.getInstance().recordException(it);
                    Log.e("CHECKIN_LOADING", "Error when loading new check-in", it)

                    // Restarted on failure as well, so the view shows whichever check-in remains
                    // stored.
                    start(CHECK_IN)
                    start(CHECK_IN_STATUS)

                    Firebase.crashlytics.setCustomKeys {
                        key("checkIn", checkInId)
                        // A null internal id is recorded as an empty key value.
                        key("scanner", scannerInfo.internalId ?: "")
                        key("imei", scannerInfo.scannerId.toString())
                        key("Version", scannerInfo.scannerVersion.toString())
                    }

                    Firebase.crashlytics.recordException(it);

                    // Maps the failure to a view message: no network, a 404 or 500 response, a
                    // timeout, malformed numbers, or any other error as a generic download
                    // failure.
                    when {
                        it is UnknownHostException -> {
                            publish { it.noInternet() }
                        }
                        it is HttpException && (it.code() == 404 || it.code() == 500) -> {
                            publish { it.nonExistingCheckIn() }
                        }
                        it is TimeoutException -> {
                            publish { it.firebaseTimeout() }
                        }
                        it is NumberFormatException -> {
                            publish { it.dataInconsistency() }
                        }
                        else -> publish { it.downloadingDataFailed() }
                    }
                })
        // Added, so the download stops when the presenter is destroyed.
        add(initialCheckInSubscription!!)
    }

    /**
     * With null or empty time slots, the result holds only the main check-in; otherwise every
     * slot's check-in is downloaded and attached as additional data.
     */
    private fun checkTimeSlots(checkIn: CheckIn): Single<CheckInLoadingData<CheckIn>> {
        return if (checkIn.timeSlots.isNullOrEmpty()) {
            Log.d(TAG, "2.1 No time slots found")
            Single.just(CheckInLoadingData(checkIn))
        } else {
            Log.d(TAG, "2.1 Time slots found... Loading")
            loadTimeSlots(checkIn.timeSlots!!).map { CheckInLoadingData(checkIn, it) }
        }
    }

    private fun loadTimeSlots(timeSlots: List<TimeSlot>): Single<List<CheckIn>> {
        // Slots without a check-in id are skipped; for example, three slots with one null id give
        // two pings and two downloads.
        val allIds = timeSlots.mapNotNull { it.checkInId }

        return api.ping(allIds)
                .toSingle {
                    Log.d(TAG, "2.2 Ping for ${allIds.joinToString()}")
                    // The same id list is logged and passed on, so activity posts and downloads
                    // use exactly the pinged ids.
                    allIds
                }
                .doOnSuccess { postTimeSlotsActivity(it) }
                .flatMap { downloadCheckIns(it) }
                .compose(applyIoThreadSingle<List<CheckIn>>())
    }

    fun downloadCheckIns(ids: List<String>): Single<List<CheckIn>> {
        Log.d(TAG, "2.4 Downloading checkins ${ids.joinToString()}")
        // Downloads run concurrently through flatMapSingle, so the list order can differ from the
        // ids order; one failure fails the whole list, and empty ids give an empty list.
        return Observable.from(ids)
                .flatMapSingle { api.downloadInitialCheckIn(it) }
                .toList().toSingle()
    }

    private fun postTimeSlotsActivity(checkInIds: List<String>) {
        Log.d(TAG, "2.3 Posting activity for ${checkInIds.joinToString()}")
        api.postScannerActivity(checkInIds)
    }

    private fun unsubscribe(subscription: Subscription?) {
        subscription?.unsubscribe()
    }

    private fun notifyTicketsDownloading() {
        add(viewIfExists().subscribe(ScannerView::ticketsDownloading, this::logCrash))
    }

    private fun notifyCheckInDownloading() {
        add(viewIfExists().subscribe(ScannerView::checkInDownloading, this::logCrash))
    }

    private fun notifyTicketsDownloadingFinish() {
        start(CHECK_IN_STATUS)
        add(viewIfExists().subscribe(ScannerView::ticketsDownloadingFinish, this::logCrash))
    }

    private fun handleResult(scanResult: Result) {
        // Each event maps to one view reaction; only SCAN_OK and SCAN_OK_AGAIN from the current
        // check-in mark the ticket scanned right away.
        when (scanResult.event) {
            // Needs non-null data on link results, since the data is parsed as a link.
            ScannerLog.Event.SCAN_LINK -> reloadLinkData(scanResult.data!!)
            ScannerLog.Event.SCAN_OK,
            ScannerLog.Event.SCAN_OK_AGAIN -> {
                // A ticket from another check-in is not marked; the view is asked how to continue
                // first.
                if (scanResult.isFromOtherCheckIn) {
                    add(viewIfExists().subscribe({ it.scanFromDifferentCheckIn(scanResult) }, this::logCrash))
                } else {
                    ticketScanned(scanResult, scanResult.event == ScannerLog.Event.SCAN_OK_AGAIN)
                    add(viewIfExists().subscribe({ it.scanSuccess(scanResult) }, this::logCrash))
                }
            }
            // Not-found, cancelled and rejected scans are logged and shown through the same
            // scanSuccess view as accepted ones.
            ScannerLog.Event.SCAN_NOT_FOUND,
            ScannerLog.Event.SCAN_CANCELLED,
            ScannerLog.Event.SCAN_REJECTED -> {
                api.postLog(scanResult)

                add(viewIfExists().subscribe({ it.scanSuccess(scanResult) }, this::logCrash))
            }
            // Duplicates are logged and then offered to the view as a checkout, which goes through
            // checkoutTicket.
            ScannerLog.Event.SCAN_DUPLICATE -> {
                api.postLog(scanResult)
                add(viewIfExists().subscribe({ it.checkoutScan(scanResult) }, this::logCrash))

            }
            ScannerLog.Event.SCAN_CONFIRM -> {
                if (scanResult.isFromOtherCheckIn) {
                    add(viewIfExists().subscribe({ it.scanFromDifferentCheckInWithConfirm(scanResult) }, this::logCrash))
                } else {
                    add(viewIfExists().subscribe({ it.confirmScan(scanResult) }, this::logCrash))
                }
            }
            // Shown when a link scan would replace the loaded check-in, so the user can confirm
            // before reloadLinkData.
            ScannerLog.Event.SCAN_LINK_RELOAD -> {
                add(viewIfExists().subscribe({ it.replaceCheckIn(scanResult) }, this::logCrash))
            }
            ScannerLog.Event.SCAN_LINK_FIRST -> add(viewIfExists().subscribe({ it.scanCheckInFirst(scanResult) }, this::logCrash))
            ScannerLog.Event.CONNECTION_ERROR -> {
                add(viewIfExists().subscribe({
                    it.connectionError()
                }, this::logCrash))
            }
            else -> {
                // Any event not listed above, including future ones, is shown as unknown.
                add(viewIfExists().subscribe({ it.scanUnknown(scanResult) }, this::logCrash))
            }
        }
    }

    private fun ticketScanned(scanResult: Result, soft: Boolean = false) {
        // The soft flag is true only for SCAN_OK_AGAIN; the log is posted after the delegate
        // updates the ticket.
        scannerHandlerDelegate.ticketScanned(scanResult.ticket, scanResult.deal, soft)
        api.postLog(scanResult)
    }

    private fun notifySound(data: Result) {
        // Runs in doOnNext before the thread switch, so the sound plays for every result,
        // including SCAN_LINK_FIRST.
        if (scannerInfo.isNotificationSound)
            scanNotifyProcessor.scan(data)
    }


    private fun handleMissingTicket(result: Result): Single<Result> {
        val eventSingle = if (result.event == ScannerLog.Event.SCAN_NOT_FOUND) {
            api.validateTicket(result.data!!)
                    .map {
                        it.state?.let {
                            when (it) {
                                "UNSCANNED" -> result.event = ScannerLog.Event.SCAN_OK
                                "SCANNED" -> result.event = ScannerLog.Event.SCAN_DUPLICATE
                                "CANCELLED" -> result.event = ScannerLog.Event.SCAN_CANCELLED
                            }
                        }

                        result.ticket = it.ticket
                        result.seatBlock = it.wrapper?.seatBlock
                        result.discount = it.wrapper?.discount
                        result.deal = it.wrapper?.deal

                        result
                    }
        } else {
            Single.just(result)
        }

        return eventSingle
                .compose(applyIoThreadSingle<Result>())
    }
}
