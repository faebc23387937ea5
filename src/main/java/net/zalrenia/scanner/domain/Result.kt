/*
 * Carries the outcome of one scan: state and type codes, an event code from ScannerLog.Event, the
 * raw scanned data, and whatever ticket, deal, discount, seat block, check-in and time slot were
 * found. The factory methods build the unknown-ticket and connection-error results, both marked
 * SUCCESS with type TICKET. Computed properties read the attached objects to tell whether the scan
 * belongs to another check-in, whether it needs confirmation, and what label to show for the deal
 * and discount.
 */
package net.zalrenia.scanner.domain

import android.text.TextUtils

data class Result(
        var state: Int = State.FAILED,
        var type: Int = Type.UNKNOWN,
        var event: Int = 0,
        var data: String? = null,
        var ticket: Ticket? = null,
        var deal: Deal? = null,
        var discount: Discount? = null,
        var seatBlock: SeatBlock? = null,
        var currentCheckIn: CheckIn? = null,
        var timeSlot: TimeSlot? = null
) {

    //region Types & Companion
    interface State {
        companion object {
            const val FAILED = 0
            const val SUCCESS = 1
            const val CANCELLED = 2
            const val UNCHECKED = 3
        }
    }

    interface Type {
        companion object {
            const val UNKNOWN = 0
            const val TICKET = 1
            const val LOAD_LINK = 2
        }
    }

    companion object {
        /**
         * Reports the scan as not found but still attaches a bare Ticket holding the scanned
         * barcode, so callers can show it.
         */
        fun unknownTicket(data: String): Result {
            val result = Result(State.SUCCESS, Type.TICKET, data)
            result.event = ScannerLog.Event.SCAN_NOT_FOUND
            val ticket = Ticket()
            ticket.barcodeId = data
            result.ticket = ticket
            return result
        }

        /**
         * Unlike unknownTicket, this attaches no ticket, so only the event code marks the failure.
         */
        fun connectionError(data: String): Result {
            val result = Result(State.SUCCESS, Type.TICKET, data)
            result.event = ScannerLog.Event.CONNECTION_ERROR
            return result
        }
    }
    //endregion

    val isFromOtherCheckIn: Boolean
        get() = timeSlot?.checkInId != null
                && timeSlot!!.checkInId != currentCheckIn?.id
                && ticket?.validityEndsAt == null

    /**
     * "ALL" on the deal or discount, or any check-in info, always requires confirmation; "ONLINE"
     * counts only when paymentType is not "DESK", and a null ticket also counts as not "DESK".
     */
    val needsConfirmation: Boolean
        get() {
            if (deal?.confirmType == "ALL"
                    || discount?.confirmType == "ALL"
                    || ticket?.checkInInfo != null) {
                return true
            }
            if (ticket?.paymentType != "DESK") {
                if (deal?.confirmType == "ONLINE")
                    return true
                if (discount?.confirmType == "ONLINE")
                    return true
            }
            return false
        }

    val dealAndDiscountName: CharSequence
        get() {
            val builder = StringBuilder()
            val deal = deal
            if (deal != null) {
                if (!TextUtils.isEmpty(deal.name)) {
                    if (ticket?.childObjects?.isNotEmpty() == true) {
                        // A deal named "Family" with 3 child objects gives "4x Family", because
                        // the parent ticket is counted too.
                        builder.append("${1 + (ticket?.childObjects?.size ?: 0)}x ")
                    }
                    builder.append(deal.name)
                }
            }

            val discount = discount
            if (discount != null) {
                if (!TextUtils.isEmpty(discount.name)) {
                    // The dash is added only when the deal part wrote something, giving for
                    // example "4x Family – Student".
                    if (builder.isNotEmpty()) builder.append(" \u2013 ")
                    builder.append(discount.name)
                }
            }
            return builder
        }


    override fun toString(): String {
        return "Result{" + "state=" + state + ", type=" + type + ", data='" + data + '\'' + '}'
    }

    /**
     * The factory methods use this constructor; event and the related objects keep their defaults.
     */
    constructor(state: Int, type: Int, data: String) : this() {
        this.state = state
        this.type = type
        this.data = data
    }
}
