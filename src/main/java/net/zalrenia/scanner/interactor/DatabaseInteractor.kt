/*
 * Declares the local store for tickets, check-ins, deals, discounts and seat blocks, covering
 * reads, saves, removals and applying synchronization results and ticket changes. Members that
 * return plain values hand back their result before returning, while the Observable and Single
 * members deliver it to subscribers.
 */
package net.zalrenia.scanner.interactor

import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.CheckInStatus
import net.zalrenia.scanner.domain.CheckInWrapper
import net.zalrenia.scanner.domain.Deal
import net.zalrenia.scanner.domain.Discount
import net.zalrenia.scanner.domain.SeatBlock
import net.zalrenia.scanner.domain.SynchronizationResult
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketChange
import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.domain.TicketWrapper
import net.zalrenia.scanner.mvp.presenter.model.CheckInLoadingData
import rx.Observable
import rx.Single

interface DatabaseInteractor {

    fun ticketsByIds(ticketsIds: List<String>): List<Ticket>

    fun insertTicketsSync(tickets: Collection<Ticket>): Collection<Ticket>

    fun setTicketState(ticketId: String, state: String?)

    fun ticketsByState(state: String, page: Int): Observable<List<TicketWithTimeslot>>

    /**
     * Takes the same CurrentCheckIn that CheckInStorageInteractor.currentId emits, so a selection
     * change can be mapped straight to this query.
     */
    fun currentCheckIn(currentCheckIn: CurrentCheckIn): Observable<List<CheckIn>>

    fun checkInForTicket(id: String): Single<CheckIn>

    fun retrieveNotSyncedTickets(): List<Ticket>

    fun ticketAdditions(ticket: Ticket): Single<TicketWrapper>

    fun ticketDetail(ticketId: String): Observable<TicketWrapper>

    fun ticketDetailChildsSingle(parentId: String): List<TicketWrapper>

    /**
     * The result is nullable, so callers must handle a ticket id with no stored detail.
     */
    fun ticketDetailSingle(ticketId: String): TicketWrapper?

    fun ticketDetailChilds(parentId: String): Observable<List<TicketWrapper>>

    fun findTicketsByQuery(query: String): Observable<List<TicketWithTimeslot>>

    fun removeTickets(ids: List<String>)

    fun removeAllTickets()

    fun removeAllTickets(checkInId: String)

    fun saveCheckIn(item: CheckIn)

    fun saveCheckIns(items: List<CheckIn>)

    fun saveDeals(items: List<Deal>)

    fun saveDiscounts(items: List<Discount>)

    fun saveSeatBlocks(items: List<SeatBlock>)

    fun scannedTickets(): Single<List<TicketWrapper>>

    /**
     * Returns the same wrapper type it takes, so it can follow ApiInteractor.downloadDependencies
     * in one Single chain.
     */
    fun saveDependencies(wrapper: CheckInLoadingData<CheckInWrapper>): Single<CheckInLoadingData<CheckInWrapper>>

    fun loadCheckInsFromDb(currentCheckIn: CurrentCheckIn): Observable<CheckIn>

    /**
     * The id defaults to null, so callers may omit it.
     */
    fun observeCheckInStatus(checkInId: String? = null): Observable<CheckInStatus>

    fun resetDatabase()

    fun handleResult(result: SynchronizationResult)

    fun handleChange(ticketChange: TicketChange)
}
