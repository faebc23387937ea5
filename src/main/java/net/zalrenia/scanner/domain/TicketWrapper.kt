package net.zalrenia.scanner.domain

/**
 * Ticket together with its deal and the optional discount, seat block and time slot.
 */
data class TicketWrapper(
    var ticket: Ticket,
    var deal: Deal,
    var discount: Discount? = null,
    var seatBlock: SeatBlock? = null,
    var timeSlot: TimeSlot? = null
)
