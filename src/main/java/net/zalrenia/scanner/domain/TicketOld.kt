/*
 * Holds a ticket in an older stored shape and converts it into the current Ticket type. Every
 * field has a default, so the Firebase database mapper can create it without arguments and then
 * fill it from stored data. toTicket copies fields by name into a new Ticket, and only the
 * timestamp changes form, from formatted text into milliseconds.
 */
package net.zalrenia.scanner.domain

import com.google.firebase.database.IgnoreExtraProperties
import net.zalrenia.scanner.helper.Time

/**
 * When a stored record has fields this class lacks, the mapper ignores them when reading instead
 * of logging warnings.
 */
@IgnoreExtraProperties
data class TicketOld(
        var id: Long = 0L,
        var barcodeId: String? = null,
        var sale: Long = 0L,
        var deal: Long = 0L,
        var deleted: Boolean = false,
        var activity: Long = 0L,
        var seatBlock: Long = 0L,
        var price: Int = 0,
        var seatIndex: Int = 0,
        var seatRow: Int = 0,
        var daysAccepted: Int = 0,
        var validityEndsAt: String? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var discount: Long = 0L,
        var color: Int = 0,
        var cancelled: Boolean = false,
        var scanned: String? = null,
        var phone: String? = null,
        var source: String? = null,
        var synced: Boolean = false,
        var timestamp: String? = null
) {

    /**
     * Builds a fresh Ticket on each call, so later edits to the result do not touch this object.
     */
    fun toTicket(): Ticket {
        return Ticket().apply {
            this.id = this@TicketOld.id
            this.barcodeId = this@TicketOld.barcodeId
            this.sale = this@TicketOld.sale
            this.deal = this@TicketOld.deal
            this.deleted = this@TicketOld.deleted
            this.activity = this@TicketOld.activity
            this.seatBlock = this@TicketOld.seatBlock
            this.seatIndex = this@TicketOld.seatIndex
            this.seatRow = this@TicketOld.seatRow
            this.daysAccepted = this@TicketOld.daysAccepted
            this.validityEndsAt = this@TicketOld.validityEndsAt
            this.firstName = this@TicketOld.firstName
            this.lastName = this@TicketOld.lastName
            this.discount = this@TicketOld.discount
            this.color = this@TicketOld.color
            this.cancelled = this@TicketOld.cancelled
            this.scanned = this@TicketOld.scanned
            this.phone = this@TicketOld.phone
            this.source = this@TicketOld.source
            this.synced = this@TicketOld.synced
            // A null timestamp is skipped, so the new Ticket keeps its own default timestamp.
            this@TicketOld.timestamp?.let { timestampString ->
                this.timestamp = try {
                    // The text must have milliseconds and a zone offset in this pattern. Time
                    // turns it into epoch milliseconds.
                    Time("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", timestampString).toMillitime()
                } catch (e: Exception) {
                    // Any failure to parse falls back to the current time rather than failing the
                    // whole conversion.
                    System.currentTimeMillis()
                }
            }
        }
    }
}
