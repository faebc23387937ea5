/*
 * Bundles one check-in with a ticket, its deal, and an optional discount and seat block.
 */
package net.zalrenia.scanner.domain

data class TicketDetailHolder(

        val checkIn: CheckIn,
        var ticket: Ticket,
        var deal: Deal,
        var discount: Discount? = null,
        var seatBlock: SeatBlock? = null
) {

    companion object {

        /**
         * Copies the wrapper's ticket, deal, discount and seat block unchanged and adds the given
         * check-in.
         */
        fun from(ticketWrapper: TicketWrapper, checkIn: CheckIn): TicketDetailHolder {
            return TicketDetailHolder(checkIn, ticketWrapper.ticket, ticketWrapper.deal, ticketWrapper.discount, ticketWrapper.seatBlock)
        }
    }
}
