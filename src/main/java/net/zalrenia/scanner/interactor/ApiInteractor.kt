package net.zalrenia.scanner.interactor

import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.CheckInWrapper
import net.zalrenia.scanner.domain.Deal
import net.zalrenia.scanner.domain.Discount
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerState
import net.zalrenia.scanner.domain.SeatBlock
import net.zalrenia.scanner.domain.SynchronizationResult
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketChange
import net.zalrenia.scanner.domain.TicketWrapper
import net.zalrenia.scanner.domain.response.NoteResponse
import net.zalrenia.scanner.domain.response.SettingsResponse
import net.zalrenia.scanner.domain.response.TicketValidateResponse
import net.zalrenia.scanner.domain.response.VersionResponse
import net.zalrenia.scanner.mvp.presenter.model.CheckInLoadingData
import rx.Completable
import rx.Observable
import rx.Single

interface ApiInteractor {

    fun obtainSettings(scannerId: String): Observable<SettingsResponse>

    fun saveSettings(): Observable<SettingsResponse>

    fun checkInStopListening()

    fun validateTicket(barcode: String): Single<TicketValidateResponse>

    /**
     * checkIns defaults to null, so callers with no check-in list can leave it out.
     */
    fun setTicketState(
        ticketId: String,
        timestamp: String,
        newState: String?,
        checkIns: List<Long>? = null,
    )

    /**
     * Overloaded with the CheckInLoadingData variant further down. This one takes a single Ticket
     * and emits its wrapper as an Observable rather than a Single.
     */
    fun downloadDependencies(ticket: Ticket): Observable<TicketWrapper>

    fun downloadDiscount(discount: Long): Observable<Discount>

    fun downloadSeatBlock(seatBlock: Long): Observable<SeatBlock>

    fun downloadDeal(deal: Long): Observable<Deal>

    fun checkInChange(ids: Iterable<String>): Observable<CheckIn>

    /**
     * Listening for check in changes
     *
     * @param ids ids of check ins
     * @return check in to process
     */
    fun listeningForCheckInChange(ids: Iterable<String>): Observable<CheckIn>

    fun singleCheckInChange(checkInId: String): Single<CheckIn>

    /**
     * Listening fot discount changes
     *
     * @param ids
     * @return list of updated discounts
     */
    fun listeningForDiscountChange(ids: Iterable<String>): Observable<List<Discount>>

    /**
     * Listening for seat block changes
     *
     * @param ids
     * @return list of updated seat blocks
     */
    fun listeningForSeatBlockChange(ids: Iterable<String>): Observable<List<SeatBlock>>

    /**
     * Listening for deal changes
     *
     * @param ids
     * @return list of updated deals
     */
    fun listeningForDealChange(ids: Iterable<String>): Observable<List<Deal>>

    /**
     * Listening for ticket changes
     *
     * @param ids ids to listen
     * @return updated tickets
     */
    fun listeningForTicketsChange(ids: Iterable<String>): Observable<TicketChange>

    /**
     * Obtain checkIn for current CheckIn
     *
     * @param checkInId id of online checkIn
     * @return waiting for check in with full data
     */
    fun downloadInitialCheckIn(checkInId: String): Single<CheckIn>

    /**
     * Download related deals
     *
     * @param checkInId checkin to download deals
     * @return downloaded deals with full data
     */
    fun downloadDeals(checkInId: String): Single<Map<String, Deal>>

    /**
     * Download related discounts
     *
     * @param checkInId checkin to download
     * @return download discounts
     */
    fun downloadDiscounts(checkInId: String): Single<Map<String, Discount>>

    /**
     * Download related seat Blocks
     *
     * @param checkInId checkin to download
     * @return downloaded seatBlocks
     */
    fun downloadSeatBlocks(checkInId: String): Single<Map<String, SeatBlock>>

    /**
     * Download all required data for checkInLoadingData
     *
     * @param checkIn checkIn to download
     */
    fun downloadDependencies(checkIn: CheckInLoadingData<CheckIn>): Single<CheckInLoadingData<CheckInWrapper>>

    fun scannerNote(checkIn: Long): Observable<NoteResponse>

    /**
     * Three ping overloads: no argument, several check-in ids, or one id. Each completes without
     * emitting a value.
     */
    fun ping(): Completable

    fun ping(checkInIds: Iterable<String>): Completable

    fun ping(checkInId: String): Completable

    fun postScannerCheckInLoad(checkInId: String)

    fun resetCheckIn(currentCheckInId: String)

    fun handleResult(result: SynchronizationResult)

    fun postLog(result: Result)

    fun postScannerState(state: ScannerState)

    /**
     * These overloads mirror ping: no argument, one id, several ids, or one id with an explicit
     * timestamp string.
     */
    fun postScannerActivity()

    fun postScannerActivity(checkInId: String)

    fun postScannerActivity(ids: Iterable<String>)

    fun postScannerActivity(checkInId: String, timestamp: String)

    /**
     * Timestamps are passed as strings, so callers supply them already formatted.
     */
    fun ticketScanned(ticket: Ticket, deal: Deal?, currentTimestamp: String)

    fun ticketActivityUpdate(
        ticket: Ticket,
        deal: Deal?,
        isScanned: Boolean,
        timestamp: String,
    )

    fun ticketReturn(ticket: Ticket, deal: Deal?, timestamp: String)

    fun scannerVersion(): Observable<VersionResponse>

    fun ticketsStopListening()

    companion object {
        // Evaluates to 120. The unit is decided by the code that reads this constant.
        const val CHECK_IN_TIMEOUT: Long = 2 * 60
    }
}
