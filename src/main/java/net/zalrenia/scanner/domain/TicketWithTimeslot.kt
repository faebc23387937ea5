/*
 * Pairs a ticket with its time slot, plus a mutable currentTimeslot flag.
 */
package net.zalrenia.scanner.domain

data class TicketWithTimeslot(
    val ticket: Ticket,
    val timeSlot: TimeSlot,
    var currentTimeslot: Boolean = false
)
