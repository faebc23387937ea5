/*
 * Hides the keyboard, notes a cleared search and shows loaded tickets.
 */
package net.zalrenia.scanner.mvp.view

import net.zalrenia.scanner.domain.TicketWithTimeslot

interface TicketsView {

    fun hideKeyboard()

    fun searchCleared()

    fun ticketsLoaded(tickets: List<TicketWithTimeslot>)
}
