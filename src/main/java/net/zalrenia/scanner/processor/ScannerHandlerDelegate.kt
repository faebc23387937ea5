/*
 * Turns a raw scan string into a Result and handles what follows. newScan classifies the string
 * through ScannerProcessor. A successful ticket scan is looked up in the local database, falls
 * back to the API when the ticket is missing, loads children for parent tickets and then gets an
 * event code from its scan and validity state. The text builders format a Result for confirmation
 * prompts, and ticketScanned and returnTicket write a new state for the ticket and each child to
 * both the API and the database.
 */
package net.zalrenia.scanner.processor

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateUtils
import java.util.Date
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import net.zalrenia.scanner.R
import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.Deal
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerLog
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketWrapper
import net.zalrenia.scanner.helper.Time
import net.zalrenia.scanner.interactor.ApiInteractor
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor
import net.zalrenia.scanner.ui.span.ParagraphSpaceSpan
import net.zalrenia.scanner.utils.RxUtils
import net.zalrenia.scanner.dpToPx
import net.zalrenia.scanner.firebaseSafetyKey
import rx.Single

class ScannerHandlerDelegate @Inject constructor(
        private val context: Context,
        private val scannerProcessor: ScannerProcessor,
        private val api: ApiInteractor,
        private val checkInStorageInteractor: CheckInStorageInteractor,
        private val db: DatabaseInteractor,
        private val timestampFormatter: TimestampFormatter) {

    /**
     * currentCheckIn reaches only ticket results, through mapTicketToResult; a failed
     * classification is emitted unchanged, with no lookup.
     */
    fun newScan(scanData: String, currentCheckIn: CheckIn? = null): Single<Result> {

        return Single.fromCallable { processType(scanData, scannerProcessor.processType(scanData, checkInStorageInteractor)) }
                .flatMap { result ->
                    if (result.state == Result.State.SUCCESS) {
                        scanSuccess(result, currentCheckIn)
                    } else {
                        Single.just(result)
                    }
                }

    }

    /**
     * Adds the shared deal, discount and name text, then the ticket's checkInInfo, or a generic
     * confirm message when that is null.
     */
    fun confirmScanText(result: Result): CharSequence {
        val ssb = SpannableStringBuilder()
        commonTicketText(ssb, result)

        if (result.ticket?.checkInInfo != null) {
            ssb.append(result.ticket?.checkInInfo)
        } else {
            ssb.append(context.getString(R.string.alert_category_confirm_message))
        }

        return ssb
    }

    fun confirmScanDifferentCheckinText(result: Result): CharSequence {
        val ssb = SpannableStringBuilder()
        // Both start times are force-unwrapped, so the Result needs
        // currentCheckIn.schedule.startTime and timeSlot.startTime set; the message gets the
        // ticket's time slot first and the current check-in second.
        val resultCheckInString = DateUtils.formatDateTime(context, result.currentCheckIn?.schedule?.startTime!!.toMillitime(), DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_24HOUR or DateUtils.FORMAT_NUMERIC_DATE)
        val checkInString = DateUtils.formatDateTime(context, result.timeSlot?.startTime!!.toMillitime(), DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_24HOUR or DateUtils.FORMAT_NUMERIC_DATE)
        ssb.append(context.getString(R.string.alert_different_checkin_with_time_confirm_message, checkInString, resultCheckInString))
        return ssb
    }

    /**
     * A deal or discount line is skipped when its confirmType is "NONE" or its name is empty;
     * result.deal must be non-null, because the name check force-unwraps it.
     */
    private fun commonTicketText(ssb: SpannableStringBuilder, result: Result) {
        if (result.deal != null && (result.deal?.confirmType != "NONE") && (!TextUtils.isEmpty(result.deal!!.name))) {
            // A parent counts itself plus its children, so two child objects give the prefix "3x
            // ".
            if (result.ticket?.childObjects?.isNotEmpty() ?: false) ssb.append("${(result.ticket?.childObjects?.size ?: 0) + 1}x ")
            ssb.append(result.deal!!.name)
        }

        if (result.discount != null && (result.discount?.confirmType != "NONE") && (!TextUtils.isEmpty(result.discount!!.name))) {
            // The newline goes in only after a deal line; without one, the discount starts the
            // text.
            if (ssb.isNotEmpty()) ssb.append("\n")
            ssb.append(context.getString(R.string.ticket_verification_discount, result.discount!!.name))
        }

        val ticket = result.ticket
        if ((result.deal!!.namedTickets || (result.deal?.external ?: false && ticket!!.hasName))) {
            ssb.append('\n')
            if (ticket!!.firstName != null) {
                ssb.append(ticket.firstName)
                ssb.append(' ')
            }
            if (ticket.lastName != null) ssb.append(ticket.lastName)
        }

        // A blank builder gets no span and no newline; otherwise ParagraphSpaceSpan covers all the
        // text so far, with 8 dp converted to pixels.
        if (!ssb.isBlank()) {
            ssb.append("\n")
            ssb.setSpan(ParagraphSpaceSpan(0, context.dpToPx(8)), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * With soft set, an existing scanned value is reused as the state; otherwise the current
     * formatted timestamp is used. The parent and each child are marked, then the API gets a
     * single call for the parent.
     */
    fun ticketScanned(ticket: Ticket?, deal: Deal?, soft: Boolean = false) {
        var timestamp: String? = null
        if (ticket != null) {
            timestamp = if (ticket.scanned != null && soft) ticket.scanned else null

            if (timestamp == null) {
                timestamp = timestampFormatter.currentTimestamp()
            }

            markTicket(ticket.barcodeId!!, timestampFormatter.currentTimestampLong(), timestamp!!, ticket.checkInIds)

            if (ticket.childObjects != null) {
                for (ticketWrapper in ticket.childObjects!!) {
                    markTicket(ticketWrapper.ticket.barcodeId!!, timestampFormatter.currentTimestampLong(), timestamp!!, ticketWrapper.ticket.checkInIds)
                }
            }
            api.ticketScanned(ticket, deal, timestamp)
        }
    }

    /**
     * Posts a manual-return log first, then marks the ticket and each child with a null state.
     */
    fun returnTicket(ticket: Ticket?, deal: Deal?) {
        if (ticket != null) {
            val returnResult = Result(Result.State.SUCCESS, Result.Type.TICKET, ticket.barcodeId!!)
            returnResult.ticket = ticket
            returnResult.event = ScannerLog.Event.MANUAL_RETURN

            api.postLog(returnResult)

            // One clock read gives both the raw millisecond string passed to markTicket and the
            // formatted time sent to ticketReturn, so the two agree.
            val now = System.currentTimeMillis()
            markTicket(ticket.barcodeId!!, now.toString(), null, ticket.checkInIds)
            if (ticket.childObjects != null) {
                for (ticketWrapper in ticket.childObjects!!) {
                    markTicket(ticketWrapper.ticket.barcodeId!!, now.toString(), null, ticketWrapper.ticket.checkInIds)
                }
            }

            api.ticketReturn(ticket, deal, timestampFormatter.format(now))
        }
    }

    /**
     * Any type other than ticket or link, UNKNOWN included, yields FAILED, which newScan emits as
     * is.
     */
    private fun processType(scanData: String, type: Int): Result = when (type) {
        Result.Type.TICKET -> Result(Result.State.SUCCESS, type, scanData)
        Result.Type.LOAD_LINK -> Result(Result.State.SUCCESS, type, scanData)
        else -> Result(Result.State.FAILED, type, scanData)
    }

    private fun processTicketNumber(result: Result): Result {
        // A value ending in goout.net/, then non-digits, then 13 digits is cut to those 13 digits,
        // in a copy, so the caller's result keeps the scanned value.
        if (result.data!!.matches(".*goout.net/[^\\d]*(\\d{13})".toRegex())) {
            return result.copy(data = result.data!!.takeLast(13))
        }
        return result
    }

    private fun scanSuccess(result: Result, currentCheckIn: CheckIn?): Single<Result> {
        return when (result.type) {
            // processTicketNumber returns a copy when it shortens result.data. A second lookup,
            // with the scanned value, runs only when the first ended with event 3 and its data
            // differs from result.data.
            Result.Type.TICKET -> handleScanTicket(processTicketNumber(result), currentCheckIn).flatMap {
                if (it.event == ScannerLog.Event.SCAN_NOT_FOUND) {
                    if (it.data != result.data) {
                        handleScanTicket(result, currentCheckIn)
                    } else {
                        Single.just(it)
                    }
                } else {
                    Single.just(it)
                }
            }
            Result.Type.LOAD_LINK -> handleScanLink(result)
            else -> Single.just(result)
        }
    }

    /**
     * The event is SCAN_LINK_RELOAD when a non-empty current check-in id is stored, otherwise
     * SCAN_LINK; the result is changed in place.
     */
    private fun handleScanLink(result: Result): Single<Result> {
        if (!TextUtils.isEmpty(checkInStorageInteractor.currentCheckInId)) {
            result.event = ScannerLog.Event.SCAN_LINK_RELOAD
        } else {
            result.event = ScannerLog.Event.SCAN_LINK
        }

        return Single.just(result)
    }

    /**
     * The exceptions thrown by handleMissingTicket become unknown-ticket and connection-error
     * results; any other error still fails the Single.
     */
    private fun handleScanTicket(result: Result, currentCheckIn: CheckIn?): Single<Result> =
            Single.fromCallable { db.ticketDetailSingle(result.data!!) }
                    .flatMap { handleMissingTicket(result, it) }
                    .flatMap(this::handleChilds)
                    .map { mapTicketToResult(result, it, currentCheckIn) }
                    .onErrorResumeNext {
                        when (it) {
                            is ClassNotFoundException -> Single.just(Result.unknownTicket(result.data!!))
                            is TimeoutException -> Single.just(Result.connectionError(result.data!!))
                            else -> Single.error(it)
                        }
                    }

    /**
     * Only a parent ticket triggers the child query, which replaces its childObjects in place
     * before the same wrapper is passed on.
     */
    private fun handleChilds(wrapper: TicketWrapper) = if (wrapper.ticket.parent) Single.fromCallable { wrapper.ticket.childObjects = db.ticketDetailChildsSingle(wrapper.ticket.barcodeId!!); wrapper } else Single.just(wrapper)

    /**
     * Status 200 yields the returned wrapper, 408 throws TimeoutException and any other status
     * throws ClassNotFoundException. Both branches then get RxUtils.applyIoThreadSingle.
     */
    private fun handleMissingTicket(result: Result, wrapper: TicketWrapper?): Single<TicketWrapper> = if (wrapper != null) {
        Single.just(wrapper)
    } else {
        api.validateTicket(result.data!!).map {
            when (it.status) {
                200 -> it.wrapper
                408 -> throw TimeoutException()
                else -> throw ClassNotFoundException()
            }
        }
    }.compose(RxUtils.applyIoThreadSingle())


    /**
     * Copies the wrapper's deal, seat block, discount, ticket and time slot, plus the given
     * check-in, onto result, then picks the event code. A null barcode gives 3 and a cancelled
     * ticket 5. Codes 4 and 15 return at once; any other code from the date checks becomes 7 when
     * the result needs confirmation or comes from another check-in.
     */
    private fun mapTicketToResult(result: Result, ticketWrapper: TicketWrapper, currentCheckInId: CheckIn?): Result {
        val ticket = ticketWrapper.ticket
        val deal = ticketWrapper.deal
        // A null daysAccepted on the deal becomes 0, which sends an already scanned ticket to
        // event 4.
        ticket.daysAccepted = deal.daysAccepted ?: 0

        result.deal = deal
        result.seatBlock = ticketWrapper.seatBlock
        result.discount = ticketWrapper.discount
        result.ticket = ticket
        result.currentCheckIn = currentCheckInId
        result.timeSlot = ticketWrapper.timeSlot

        when {
            ticket.barcodeId == null -> result.event = 3
            ticket.cancelled -> result.event = 5
            else -> {
                val now = Date()
                // A future validityEndsAt gives 2 if the ticket is unscanned and 14 if it is
                // scanned; a past or missing end gives 15.
                if (deal.daysAcceptedSince == "PAYMENT") {
                    val validityEndsAt = Time("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", ticket.validityEndsAt)
                    result.event = when {
                        ticket.validityEndsAt == null -> 15
                        validityEndsAt > now && ticket.scanned != null -> 14
                        validityEndsAt > now && ticket.scanned == null -> 2
                        else -> 15
                    }
                    if (result.event == 15) return result
                } else {
                    when {
                        ticket.scanned == null -> result.event = 2
                        ticket.scanned != null -> {
                            val daysAccepted: Int? = if (ticket.daysAccepted!! > 0) ticket.daysAccepted else null

                            result.event = if (daysAccepted == null) {
                                4
                            } else {
                                // Dividing by 86,400,000 ms gives whole days since the epoch, and
                                // the scan day is capped at today. With daysAccepted 3 and a scan
                                // on day 100, today 102 gives 99 < 100, so 14; today 103 gives 100
                                // >= 100, so 15.
                                val today = now.time / 86400000
                                val scannedDay = Math.min(today, Time("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", ticket.scanned).toMillitime() / 86400000)
                                // 15 once the accepted days since the scan day have run out, 14 otherwise
                                if (today - ticket.daysAccepted!! >= scannedDay) 15 else 14
                            }

                            if (result.event == 4 || result.event == 15) {
                                return result
                            }
                        }
                    }
                }

                if (result.needsConfirmation || result.isFromOtherCheckIn) {
                    result.event = 7
                }
            }
        }

        return result
    }

    /**
     * The API gets the id converted by firebaseSafetyKey, the timestamp and the related check-in
     * ids; the database gets the raw id and only the state.
     */
    private fun markTicket(ticketId: String, timestamp: String, state: String?, relatedCheckIns: List<Long>?) {
        val safeTicketId = firebaseSafetyKey(ticketId)!!
        api.setTicketState(safeTicketId, timestamp, state, relatedCheckIns)
        db.setTicketState(ticketId, state)
    }

}
