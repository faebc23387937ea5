/*
 * Callbacks for a ticket's detail screen: show it or an error, ask to confirm a return, a scan or
 * a scan in another timeslot, and report give-out and scan outcomes.
 */
package net.zalrenia.scanner.mvp.view

import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.TicketDetailHolder

interface TicketDetailView {

    fun showTicket(data: TicketDetailHolder)

    fun showError(error: Throwable)

    fun confirmToReturn()

    fun confirmToScan()

    fun confirmToScanDifferentTimeslot(current: CheckIn, ticketCheckIn: CheckIn)

    fun confirmScan(result: Result, confirmTitle: CharSequence)

    fun giveOutSuccess(result: Result)

    fun scanSuccess(result: Result)

    fun scanFailed(throwable: Throwable)
}
