/*
 * Validation response pairing a state string with an optional ticket and wrapper.
 */
package net.zalrenia.scanner.domain.response

import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketWrapper

data class TicketValidateResponse(
    var state: String? = null,
    var ticket: Ticket? = null,
    var wrapper: TicketWrapper? = null
) : BaseResponse() {

    /**
     * Known values for state; state is a plain String, so other values are accepted.
     */
    companion object {
        const val STATE_UNSCANNED = "UNSCANNED"
        const val STATE_CANCELLED = "CANCELLED"
        const val STATE_SCANNED = "SCANNED"
    }
}
