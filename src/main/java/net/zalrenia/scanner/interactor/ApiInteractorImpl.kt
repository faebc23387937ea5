/*
 * Connects the scanner to a Firebase Realtime Database and an HTTP API. It loads check-ins and
 * their deals, discounts and seat blocks, keeps live listeners on them, and writes ticket states,
 * scanner activity, scanner state and logs back. Each kind of live data uses one listener object
 * for the whole instance, and callers get that listener's subject. The Query lists the listener
 * was attached to are kept in fields, so the next listening call or resetCheckIn can detach it
 * first. Many lookups and writes use checkInStorage.currentCheckInId, so a current check-in must
 * be set before downloadDeal, downloadDiscount, downloadSeatBlock, ticket activity updates or
 * handleResult run.
 */
package net.zalrenia.scanner.interactor

import android.text.TextUtils
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.inject.Inject

import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.CheckInWrapper
import net.zalrenia.scanner.domain.Deal
import net.zalrenia.scanner.domain.Discount
import net.zalrenia.scanner.domain.NetworkType
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerLog
import net.zalrenia.scanner.domain.ScannerState
import net.zalrenia.scanner.domain.SeatBlock
import net.zalrenia.scanner.domain.SettingsWrapper
import net.zalrenia.scanner.domain.SynchronizationResult
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketChange
import net.zalrenia.scanner.domain.TicketWrapper
import net.zalrenia.scanner.domain.exception.CheckInNotFoundException
import net.zalrenia.scanner.domain.response.NoteResponse
import net.zalrenia.scanner.domain.response.SettingsResponse
import net.zalrenia.scanner.domain.response.TicketValidateResponse
import net.zalrenia.scanner.domain.response.VersionResponse
import net.zalrenia.scanner.factory.FirebaseReferenceFactory
import net.zalrenia.scanner.listener.DealSingleValueListener
import net.zalrenia.scanner.listener.DealsChangeListener
import net.zalrenia.scanner.listener.DiscountSingleValueListener
import net.zalrenia.scanner.listener.DiscountsChangeListener
import net.zalrenia.scanner.listener.SeatBlockSingleValueListener
import net.zalrenia.scanner.listener.SeatBlocksChangeListener
import net.zalrenia.scanner.listener.SingleCheckInChangeListener
import net.zalrenia.scanner.listener.SubjectCheckInChangeListener
import net.zalrenia.scanner.listener.TicketChangeListener
import net.zalrenia.scanner.mvp.presenter.model.CheckInLoadingData
import net.zalrenia.scanner.network.ApiDescription
import net.zalrenia.scanner.processor.TimestampFormatter
import net.zalrenia.scanner.utils.RxUtils

import rx.Completable
import rx.Emitter
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject

class ApiInteractorImpl @Inject constructor(
        private val refFactory: FirebaseReferenceFactory,
        private val checkInStorage: CheckInStorageInteractor,
        private val scannerInfo: ScannerInfo,
        private val timestampFormatter: TimestampFormatter,
        private val apiDescription: ApiDescription,
        private val db: DatabaseInteractor
) : ApiInteractor {

    /**
     * Queries that checkInListener is attached to, kept so checkInStopListening can remove it
     * later. It stays null until the first checkInChange call, and stopping while it is null does
     * nothing.
     */
    private var listeningCheckIn: List<Query>? = null
    private var listeningDeals: List<Query>? = null
    private var listeningDiscounts: List<Query>? = null
    private var listeningSeatBlocks: List<Query>? = null
    /**
     * Ticket queries carry a ChildEventListener, unlike the three lists above, so they are removed
     * through the ChildEventListener overload of stopListening.
     */
    private var listeningTicketRefs: List<Query>? = null

    /**
     * One instance serves every listeningForTicketsChange call, and each call returns this
     * instance's subject.
     */
    private val ticketListener = TicketChangeListener()

    private val dealsListener = DealsChangeListener()

    private val discountsListener = DiscountsChangeListener()

    private val seatBlocksListener = SeatBlocksChangeListener()

    /**
     * Built once with its own PublishSubject, so every checkInChange call hands back the subject
     * of this same listener.
     */
    private val checkInListener = newSubjectCheckInListener()

    override fun downloadInitialCheckIn(checkInId: String): Single<CheckIn> {
        // If no check-in arrives within CHECK_IN_TIMEOUT seconds, the Single fails with a timeout
        // error instead of waiting forever.
        return singleCheckInChange(checkInId).timeout(ApiInteractor.CHECK_IN_TIMEOUT, TimeUnit.SECONDS)
                .doOnSuccess {
                    Log.d("ScannerPresenter", "CheckIn loaded ${it.id}")
                }
    }

    override fun downloadDependencies(checkIn: CheckInLoadingData<CheckIn>): Single<CheckInLoadingData<CheckInWrapper>> {
        // Each check-in from allData() is loaded in parallel through flatMapSingle. The wrappers
        // are then gathered into one list in the order they finish.
        return Observable.from(checkIn.allData())
                .flatMapSingle { downloadDependencies(it) }
                .toList()
                .map { list ->
                    val mainWrapper = list.first { it.checkIn.id == checkIn.main.id }
                    // Every wrapper whose id differs from the main id counts as related. For
                    // example, main "A" with related "B" and "C" gives main A and related [B, C]
                    // in completion order.
                    val relatedWrappers = list.filter { it.checkIn.id != checkIn.main.id }
                    CheckInLoadingData(mainWrapper, relatedWrappers)
                }
                .toSingle()
    }

    override fun listeningForTicketsChange(ids: Iterable<String>): Observable<TicketChange> {
        // Detaches the old ticket queries first, so the shared listener is never left on queries
        // that are being replaced.
        ticketsStopListening()

        // Start point for the queries: the stored lastUpdate, or now if none was ever stored.
        val lastUpdate = checkInStorage.lastUpdate ?: timestampFormatter.currentTimestampLong()
        listeningTicketRefs = ids.map { listeningForTicketChange(it, lastUpdate) }.toMutableList()

        // lastUpdate moves to now before the listeners attach. The next call starts from this
        // moment, while the queries just built still use the older value.
        checkInStorage.lastUpdate = timestampFormatter.currentTimestampLong()
        listeningTicketRefs?.forEach { it.addChildEventListener(ticketListener) }
        return ticketListener.subject
    }

    private fun listeningForTicketChange(checkInId: String, from: String): Query {
        return refFactory.ticketsReference(checkInId).orderByChild("timestamp").startAt(from.toDouble())
    }

    override fun listeningForCheckInChange(ids: Iterable<String>): Observable<CheckIn> {
        return checkInChange(ids)
    }

    override fun listeningForDealChange(ids: Iterable<String>): Observable<List<Deal>> {
        // Same replace-then-attach pattern as the ticket queries, but with value events on each
        // check-in's whole deals node.
        stopListening(listeningDeals, dealsListener)

        listeningDeals = ids.map {
            refFactory.dealsReference(it).apply {
                addValueEventListener(dealsListener)
            }
        }.toMutableList()

        Log.d("Sync", "Listening to $listeningDeals")

        return dealsListener.subject
    }

    override fun listeningForDiscountChange(ids: Iterable<String>): Observable<List<Discount>> {
        stopListening(listeningDiscounts, discountsListener)

        listeningDiscounts = ids.map {
            refFactory.discountsReference(it).apply { addValueEventListener(discountsListener) }
        }.toMutableList()

        Log.d("Sync", "Listening to $listeningDiscounts")

        return discountsListener.subject
    }

    override fun listeningForSeatBlockChange(ids: Iterable<String>): Observable<List<SeatBlock>> {
        stopListening(listeningSeatBlocks, seatBlocksListener)

        listeningSeatBlocks = ids.map {
            refFactory.seatBlocksReference(it).apply { addValueEventListener(seatBlocksListener) }
        }.toMutableList()

        Log.d("Sync", "Listening to $listeningSeatBlocks")

        return seatBlocksListener.subject
    }

    /**
     * A new listener is created for each call, while the reference is resolved now. The emitter
     * body attaches the listener only when someone subscribes.
     */
    override fun singleCheckInChange(checkInId: String): Single<CheckIn> {
        val ref = refFactory.checkInIdReference(checkInId)
        val listener = SingleCheckInChangeListener()
        return Single.fromEmitter<CheckIn> {
            Log.d("Sync", "Listening for single data to $ref")
            listener.attach(ref, it)
        }.doOnEach {
            Log.d("Sync", "We got something, detaching listener for $ref")
            listener.detach(ref)
        }
    }

    override fun checkInChange(ids: Iterable<String>): Observable<CheckIn> {
        // Detaches the previous check-in queries before attaching checkInListener to each id's
        // reference.
        checkInStopListening()

        listeningCheckIn = ids.map {
            refFactory.checkInIdReference(it).apply { addValueEventListener(checkInListener) }
        }.toMutableList()

        Log.d("Sync", "Listening to $listeningCheckIn")

        return checkInListener.subject
    }

    override fun setTicketState(ticketId: String, timestamp: String, newState: String?, checkIns: List<Long>?) {
        // The same field map is later written to every copy of the ticket. With updateChildren, a
        // null newState removes the scanned field rather than storing null.
        val child = HashMap<String, Any?>().apply {
            put("scanned", newState)
            // timestamp must parse as a Long. Otherwise this throws before any database lookup
            // starts.
            put("timestamp", timestamp.toLong())
            put("syncTimestamp", timestamp.toLong())
        }

        // The owning check-in is looked up locally on the IO thread. All writes happen in the
        // callback, so this method returns before any of them run.
        db.checkInForTicket(ticketId).compose(RxUtils.applyIoThreadSingle())
                .subscribe(
                        {
                            val checkInId = it.id
                            // The first write goes to the ticket under the check-in that the local
                            // database says owns it.
                            refFactory.ticketsReference(checkInId!!).child(ticketId).updateChildren(child) { databaseError, _ ->
                                if (databaseError != null) {
                                    Log.e("UPDATE TICKET", ":(", databaseError.toException())
                                } else {
                                    Log.d("UPDATE TICKET", "EDITED")
                                }
                            }

                            // Joins the caller's ids with the check-in's related ids, dropping
                            // duplicates and keeping first-seen order. For example, [5, 7] and [7,
                            // 9] become 5, 7, 9.
                            val relatedCheckins = LinkedHashSet<Long>().apply {
                                checkIns?.let { addAll(it) }
                                it.relatedCheckIns?.let { addAll(it) }
                            }

                            notifyTicketsInCheckins(relatedCheckins, ticketId, child)
                        },
                        {
                            // If the lookup fails, the error is only recorded and printed. No
                            // ticket write is attempted.
                            FirebaseCrashlytics.getInstance().recordException(it)
                            it.printStackTrace()
                        }
                )
    }

    override fun downloadDependencies(ticket: Ticket): Observable<TicketWrapper> {
        // Each source is a one-shot read that emits once, so exactly one wrapper comes out. An
        // error in any source fails the whole result. All three reads use the current check-in,
        // not ticket.originCheckIn.
        return Observable.combineLatest(
                downloadDeal(ticket.deal),
                downloadDiscount(ticket.discount),
                downloadSeatBlock(ticket.seatBlock)
        ) { deal, discount, seatBlock ->
            ticket.apply {
                // The ticket is changed in place, and daysAccepted falls back to 0 when the deal
                // has none.
                daysAccepted = deal.daysAccepted ?: 0
            }
            TicketWrapper(ticket, deal, discount, seatBlock)
        }
    }

    override fun postScannerActivity() {
        // Refreshes the activity timestamp for the current check-in and each of its additional
        // check-ins.
        postScannerActivity(checkInStorage.currentCheckInWithAdditionals.allData())
    }

    override fun postScannerActivity(checkInId: String) {
        postScannerActivity(checkInId, timestampFormatter.currentTimestamp())
    }

    override fun postScannerActivity(checkInId: String, timestamp: String) {
        // setValue replaces the previous activity value, so only the latest timestamp is kept.
        refFactory.activityReference(checkInId).setValue(timestamp)
    }

    override fun postScannerActivity(ids: Iterable<String>) = ids.forEach { postScannerActivity(it) }

    override fun ping(): Completable {
        // If there are no additional ids, plus is skipped and only the current id is pinged. For
        // example, additional {"B"} with current "A" pings both "B" and "A".
        val allIds = checkInStorage.additionalCheckInIds?.plus(checkInStorage.currentCheckInId)
        return ping(allIds ?: setOf(checkInStorage.currentCheckInId))
    }

    override fun ping(checkInId: String): Completable {
        // The empty-id check exists only in this overload. The Iterable overload passes its ids
        // straight to the API.
        if (TextUtils.isEmpty(checkInId)) return Completable.error(CheckInNotFoundException("Check-in id is empty"))

        return apiDescription.ping(checkInId)
    }

    override fun ping(checkInIds: Iterable<String>): Completable = apiDescription.ping(checkInIds)

    override fun postScannerCheckInLoad(checkInId: String) {
        // The scanner's id, as a string, is the key under which its loaded check-in id is stored.
        refFactory.scannersCheckIn(scannerInfo.scannerId.toString()).setValue(checkInId)
    }

    override fun postScannerState(state: ScannerState) {
        // Stores the current state, then sets up the server-side write that runs when this client
        // disconnects.
        refFactory.scannerState(scannerInfo.scannerId.toString()).setValue(state)

        refFactory.scannerStateNetworkOnDisconnect(scannerInfo.scannerId.toString()).apply {
            // Clears what was queued on this on-disconnect handle before queuing NONE again, so
            // repeated calls do not stack up writes.
            cancel()
            setValue(NetworkType.NONE)
        }
    }

    override fun downloadSeatBlocks(checkInId: String): Single<Map<String, SeatBlock>> {
        // One-shot read of the whole seat-block node. The listener pushes the parsed map into this
        // subject.
        val subject = PublishSubject.create<Map<String, SeatBlock>>()
        refFactory.seatBlocksReference(checkInId).addListenerForSingleValueEvent(SeatBlockSingleValueListener(subject))
        // If the subject completes without a value, the result is an empty map. If the listener
        // never signals, the Single never finishes.
        return subject.firstOrDefault(emptyMap()).toSingle()
    }

    override fun downloadDeals(checkInId: String): Single<Map<String, Deal>> {
        val subject = PublishSubject.create<Map<String, Deal>>()
        refFactory.dealsReference(checkInId).addListenerForSingleValueEvent(DealSingleValueListener(subject))
        return subject.firstOrDefault(emptyMap()).toSingle()
    }

    override fun downloadDiscounts(checkInId: String): Single<Map<String, Discount>> {
        val subject = PublishSubject.create<Map<String, Discount>>()
        refFactory.discountsReference(checkInId).addListenerForSingleValueEvent(DiscountSingleValueListener(subject))
        return subject.firstOrDefault(emptyMap()).toSingle()
    }

    override fun downloadDeal(deal: Long): Observable<Deal> {
        // Each subscription adds a new single-value listener for this deal id under the current
        // check-in. BUFFER keeps the value if it arrives before the subscriber asks for it.
        return Observable.create({
            refFactory.dealsReference(checkInStorage.currentCheckInId).child(deal.toString())
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // A missing node gives null from getValue, which is replaced by a
                            // default Deal() so combineLatest still emits.
                            it.onNext(dataSnapshot.getValue(Deal::class.java) ?: Deal())
                            it.onCompleted()
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            it.onError(databaseError.toException())
                            it.onCompleted()
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun downloadDiscount(discount: Long): Observable<Discount> {
        return Observable.create({
            refFactory.discountsReference(checkInStorage.currentCheckInId).child(discount.toString())
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // Same missing-node fallback as the deal read: a default Discount() is
                            // used instead of null.
                            it.onNext(dataSnapshot.getValue(Discount::class.java) ?: Discount())
                            it.onCompleted()
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            it.onError(databaseError.toException())
                            it.onCompleted()
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun downloadSeatBlock(seatBlock: Long): Observable<SeatBlock> {
        return Observable.create({

            refFactory.seatBlocksReference(checkInStorage.currentCheckInId).child(seatBlock.toString())
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // Same fallback again: a default SeatBlock() is emitted when the node
                            // is absent.
                            it.onNext(dataSnapshot.getValue(SeatBlock::class.java) ?: SeatBlock())
                            it.onCompleted()
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            it.onError(databaseError.toException())
                            it.onCompleted()
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun checkInStopListening() {
        stopListening(listeningCheckIn, checkInListener)
    }

    /**
     * There are two overloads because removeEventListener has separate forms for value listeners
     * and child listeners. A null list means nothing was attached.
     */
    private fun stopListening(ref: List<Query>?, listener: ValueEventListener) {
        ref?.forEach { it.removeEventListener(listener) }
    }

    private fun stopListening(ref: List<Query>?, listener: ChildEventListener) {
        ref?.forEach { it.removeEventListener(listener) }
    }

    override fun ticketsStopListening() {
        stopListening(listeningTicketRefs, ticketListener)
    }

    /**
     * Detaches all five listener groups. The stored query lists are kept, and the subjects stay
     * open.
     */
    override fun resetCheckIn(currentCheckInId: String) {
        checkInStopListening()
        stopListening(listeningDeals, dealsListener)
        stopListening(listeningDiscounts, discountsListener)
        stopListening(listeningSeatBlocks, seatBlocksListener)
        ticketsStopListening()
    }

    override fun postLog(result: Result) {
        // No log is written unless a current check-in id is set.
        if (!TextUtils.isEmpty(checkInStorage.currentCheckInId)) {
            // Link-loading results and first link scans are skipped and never logged.
            if (result.type != Result.Type.LOAD_LINK && result.event != ScannerLog.Event.SCAN_LINK_FIRST) {
                val log = ScannerLog()
                log.scannerId = scannerInfo.scannerId
                log.timestamp = timestampFormatter.currentTimestamp()
                log.scannerEvent = result.event

                // external is false when the result has no deal.
                log.external = result.deal?.external ?: false
                if (result.ticket != null) {
                    // With a ticket, the log is filled from the ticket and its deal. Without one,
                    // only the raw scanned data is kept as barcodeId.
                    log.init(result.ticket!!, result.deal)
                } else {
                    log.barcodeId = result.data
                }
                Log.d("SCANNER_LOG", log.toString())
                // The log goes to the ticket's origin check-in if it has one, otherwise to the
                // current check-in. push() creates a new unique child, so logs never overwrite
                // each other.
                refFactory.logReference(result.ticket?.originCheckIn ?: checkInStorage.currentCheckInId)
                        .push()
                        .setValue(log)
            }
        }
    }

    override fun saveSettings(): Observable<SettingsResponse> {
        return apiDescription.saveSettings(scannerInfo.scannerId, SettingsWrapper(scannerInfo))
    }

    override fun obtainSettings(scannerId: String): Observable<SettingsResponse> {
        return apiDescription.settings(scannerId)
    }

    override fun ticketReturn(ticket: Ticket, deal: Deal?, timestamp: String) {
        // After the activity record is written, the activity timestamp is refreshed for every
        // current check-in.
        ticketActivityUpdate(ticket, deal, false, timestamp)
        postScannerActivity()
    }

    override fun ticketScanned(ticket: Ticket, deal: Deal?, currentTimestamp: String) {
        ticketActivityUpdate(ticket, deal, true, currentTimestamp)
        postScannerActivity()
    }

    /**
     * updateChildren changes only the keys listed here. So a return adds returned and keeps an
     * earlier scanned value, and the reverse holds too.
     */
    override fun ticketActivityUpdate(ticket: Ticket, deal: Deal?, isScanned: Boolean, timestamp: String) {
        val update = HashMap<String, Any?>()

        if (isScanned) {
            update["scanned"] = timestamp
        } else {
            update["returned"] = timestamp
        }
        update["id"] = ticket.id
        // barcodeId and barcodeSave must be non-null. Otherwise the !! throws before anything is
        // written.
        update["barcodeId"] = ticket.barcodeId!!
        // external is written only when it is true. It is never written as false, so a true value
        // stored earlier stays.
        if (deal != null && deal.external) {
            update["external"] = true
        }
        update["parent"] = ticket.parent
        update["sale"] = ticket.sale
        update["scannerId"] = scannerInfo.scannerId
        // The record sits under the ticket's origin check-in, or the current check-in if it has
        // none, and is keyed by barcodeSave.
        refFactory.ticketActivityReference(ticket.originCheckIn ?: checkInStorage.currentCheckInId)
                .child(ticket.barcodeSave!!).updateChildren(update)
    }

    override fun validateTicket(barcode: String): Single<TicketValidateResponse> {
        // The 10-second timeout is placed before flatMap, so it covers only the API call and not
        // the local additions lookup.
        return apiDescription.ticketValidation(barcode, checkInStorage.currentCheckInId)
                .timeout(10000, TimeUnit.MILLISECONDS)
                .flatMap { ticketValidateResponse ->
                    db.ticketAdditions(ticketValidateResponse.ticket!!).map {
                        ticketValidateResponse.wrapper = it
                        ticketValidateResponse
                    }
                }
                .onErrorReturn {
                    it.printStackTrace()
                    // Every failure becomes a response instead of an error: a timeout gives status
                    // 408, and anything else gives 404.
                    if (it is TimeoutException) {
                        TicketValidateResponse().apply {
                            status = 408
                        }
                    } else {
                        TicketValidateResponse().apply {
                            status = 404
                        }
                    }
                }
    }

    override fun handleResult(result: SynchronizationResult) {
        val ticketsToUpdate = result.updateFirebase
        val ticketsToSend = LinkedHashMap<String, Any?>()
        // currentTimestampLong() returns a string here and is parsed once, so every ticket in the
        // batch gets the same timestamp.
        val currentTimestamp = timestampFormatter.currentTimestampLong().toLong()
        for (ticket in ticketsToUpdate) {
            val child = HashMap<String, Any?>()
            child["scanned"] = ticket.scanned
            child["timestamp"] = currentTimestamp
            child["syncTimestamp"] = currentTimestamp
            // Keys are barcodeSave/field paths, so only these fields of each ticket change. A repeated
            // ticket keeps only the last one's values.
            child.forEach { (key, value) -> ticketsToSend["${ticket.barcodeSave!!}/$key"] = value }
        }

        // All tickets go in a single updateChildren call under the current check-in, which
        // Firebase applies as one multi-path write. An empty list sends an empty update.
        refFactory.ticketsReference(checkInStorage.currentCheckInId)
                .updateChildren(ticketsToSend) { databaseError, _ ->
                    if (databaseError != null) {
                        databaseError.toException().printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(databaseError.toException())
                    } else {
                        Log.d("SYNC API", "Successfully updated tickets")
                    }
                }
    }

    override fun scannerVersion(): Observable<VersionResponse> {
        return apiDescription.scannerVersion()
    }

    override fun scannerNote(checkIn: Long): Observable<NoteResponse> {
        return apiDescription.scannerNote(checkIn)
    }

    private fun downloadDependencies(checkIn: CheckIn): Single<CheckInWrapper> {
        // Runs the three whole-node reads together. Each falls back to an empty map, and check-in
        // id must be non-null.
        return Single.zip(
                downloadSeatBlocks(checkIn.id!!),
                downloadDeals(checkIn.id!!),
                downloadDiscounts(checkIn.id!!)
        ) { seatBlocks, deals, discounts ->
            CheckInWrapper(checkIn, deals, discounts, seatBlocks)
        }
    }

    private fun notifyTicketsInCheckins(list: Collection<Long>?, ticketId: String, map: Map<String, Any?>) {
        // A null list writes nothing. Each id is turned into a string path, and the same map is
        // written to the ticket under each check-in.
        list?.forEach { refFactory.ticketsReference(it.toString()).child(ticketId).updateChildren(map) }
    }

    /**
     * A new PublishSubject is created here, so each ApiInteractorImpl has its own check-in stream.
     */
    private fun newSubjectCheckInListener(): SubjectCheckInChangeListener = SubjectCheckInChangeListener(PublishSubject.create())

}
