/*
 * Holds one scanner log entry: an event code, barcode, scanner id, timestamp, and links to the
 * sale and ticket. init copies fields from a scanned ticket and its deal, but keeps earlier values
 * where the ticket's sale or id is zero or its barcode is empty. Event holds the numeric codes
 * that Result.event also uses.
 */
package net.zalrenia.scanner.domain

import android.text.TextUtils

data class ScannerLog(
        var scannerEvent: Int = 0,
        var barcodeId: String? = null,
        var scannerId: String? = null,
        var timestamp: String? = null,
        var sale: Long? = null,
        var parent: Boolean = false,
        var ticketId: Long? = null,
        var external: Boolean = false
) {

	fun init(ticket: Ticket, deal: Deal?) {
		if (ticket.sale > 0L) sale = ticket.sale
		if (ticket.id > 0L) ticketId = ticket.id
		// Always overwritten, unlike sale and ticketId; it becomes false when there is no deal.
		external = deal?.external ?: false
		parent = ticket.parent
		if (!TextUtils.isEmpty(ticket.barcodeId)) barcodeId = ticket.barcodeId
	}

	interface Event {
		companion object {
			const val ERROR = 0
			const val SCAN_LINK = 1
			const val SCAN_LINK_RELOAD = 100
			const val SCAN_LINK_FIRST = 133
			const val SCAN_OK = 2
			const val SCAN_NOT_FOUND = 3
			const val SCAN_CONFIRM = 7
			const val SCAN_DUPLICATE = 4
			const val SCAN_CANCELLED = 5
			const val CONFIRM_ACCEPTED = 8
			const val CONFIRM_REFUSED = 9
			const val CONFIRM_RETURN_REFUSED = 166
			const val MANUAL_GIVE_OUT = 12
			const val MANUAL_RETURN = 13
			const val SCAN_OK_AGAIN = 14
			const val SCAN_REJECTED = 15
			const val CONNECTION_ERROR = 16
		}
	}
}
