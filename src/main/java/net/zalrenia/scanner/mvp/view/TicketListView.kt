package net.zalrenia.scanner.mvp.view

import net.zalrenia.scanner.domain.TicketWithTimeslot

interface TicketListView {

    /**
     * page is 1-based; page 1 replaces the list and later pages are appended.
     */
    fun ticketsLoaded(tickets: List<TicketWithTimeslot>, page: Int)

    fun ticketsFailed(throwable: Throwable)
}
