/*
 * Paging cursor for one check-in's tickets, remembering the last ticket id already read.
 */
package net.zalrenia.scanner.domain

data class TicketPage(
    var checkInId : String,
    var lastTicketId : String? = null,
) {
    override fun toString(): String =
        "TicketPage{checkInId='$checkInId', lastTicketId='$lastTicketId'}"

    companion object {
        const val PAGE_SIZE = 2000
    }
}
