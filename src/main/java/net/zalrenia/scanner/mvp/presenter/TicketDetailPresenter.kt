/*
 * Drives a ticket detail screen. It loads a ticket, its child objects and its check-in from the
 * local database, and caches the combined holder in wrapper. From that holder and the current
 * check-in it offers a return, a scan or a different-timeslot confirmation. Scans go through
 * ScannerHandlerDelegate, and each result is remapped to a manual give-out or return event. The
 * result is then posted to the API and triggers a reload. Injection happens in onCreate, so init
 * and the actions must come after it.
 */
package net.zalrenia.scanner.mvp.presenter

import android.os.Bundle
import android.text.TextUtils
import javax.inject.Inject
import net.zalrenia.scanner.App
import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.Deal
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerLog
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketDetailHolder
import net.zalrenia.scanner.interactor.ApiInteractor
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor
import net.zalrenia.scanner.mvp.presenter.base.BaseRxPresenter
import net.zalrenia.scanner.mvp.view.TicketDetailView
import net.zalrenia.scanner.processor.ScannerHandlerDelegate

/**
 * Id of the restartable ticket load, started in init and again from handleResult after every scan
 * result.
 */
private const val TICKET_LOAD = 1

class TicketDetailPresenter : BaseRxPresenter<TicketDetailView>() {
	@Inject lateinit var api: ApiInteractor
	@Inject lateinit var checkInStorage: CheckInStorageInteractor
	@Inject lateinit var db: DatabaseInteractor
	@Inject lateinit var scannerHandlerDelegate: ScannerHandlerDelegate

	/**
	 * Holds the last loaded ticket data and stays null until the first load emits, so actions
	 * before that do nothing.
	 */
	private var wrapper: TicketDetailHolder? = null

	override fun onCreate(savedState: Bundle?) {
		super.onCreate(savedState)
		App.appComponent.inject(this)
	}

	fun init(args: Bundle, savedInstanceState: Bundle?) {
		// When a saved state is present, the load is set up only if isFromSavedState holds.
		if (savedInstanceState != null && !isFromSavedState) return
		val ticketId = args.getString("ticket_id")

		if (!TextUtils.isEmpty(ticketId)) {
			restartable(TICKET_LOAD,
					{ db.ticketDetail(ticketId!!)
							.zipWith(db.ticketDetailChilds(ticketId)) { ticketWrapper, children ->
								ticketWrapper.ticket.childObjects = children
								ticketWrapper
							}
							.zipWith(db.checkInForTicket(ticketId).toObservable()) {
								ticketWrapper, checkIn -> TicketDetailHolder.from(ticketWrapper, checkIn)
							}
							.doOnNext { wrapper = it }
							.compose(applyIoThread())
							.compose(deliverLatestCache())
							.subscribe({
								it.split(
										TicketDetailView::showTicket,
										TicketDetailView::showError
								)
							}, ::logCrash)
			})
			start(TICKET_LOAD)
		}
	}

	/**
	 * Loads the check-in for the current id and decides the action with the first one emitted.
	 */
	fun doTicketAction() {
		checkInStorage.currentId
				.flatMap(db::loadCheckInsFromDb)
				.first()
				.single()
				.subscribe { doTicketAction(it) }
	}

	private fun doTicketAction(currentCheckIn: CheckIn) {
		wrapper?.let { holder ->
			if (isCancelled(holder.ticket)) {
				return
			} else if (isScanned(holder.ticket)) {
				add(viewIfExists().subscribe(TicketDetailView::confirmToReturn, ::logCrash))
				return
			}

			// A matching check-in id means a plain scan; otherwise the view receives both
			// check-ins to confirm a scan in a different timeslot.
			if (holder.checkIn.id == currentCheckIn.id) {
				add(viewIfExists().subscribe(TicketDetailView::confirmToScan, ::logCrash))
			} else {
				add(viewIfExists()
						.subscribe({
							it.confirmToScanDifferentTimeslot(currentCheckIn, holder.checkIn)
						}, ::logCrash))
			}
		}
	}

	fun isScanned(ticket: Ticket): Boolean {
		// A null or blank value counts as not scanned; for example, "  " gives false.
		return ticket.scanned?.isNotBlank() ?: false
	}

	fun isCancelled(ticket: Ticket): Boolean {
		return ticket.cancelled
	}

	fun isReturnable(deal: Deal): Boolean {
		// A deal is returnable whenever daysAcceptedSince is set, whatever its value.
		return deal.daysAcceptedSince != null
	}

	fun scan() {
		wrapper?.let {
			it.ticket.barcodeId?.let {
				scannerHandlerDelegate
						.newScan(it)
						.map { result ->
							// Translate scanner outcomes into the detail screen's scan/return events
							result.event = when (result.event) {
								// After this mapping, scanning an already issued ticket from this
								// screen reaches handleResult as a return.
								ScannerLog.Event.SCAN_OK -> ScannerLog.Event.MANUAL_GIVE_OUT
								ScannerLog.Event.SCAN_DUPLICATE, ScannerLog.Event.SCAN_OK_AGAIN -> ScannerLog.Event.MANUAL_RETURN
								else -> result.event
							}
							result
						}
						.doOnSuccess { api.postLog(it) }
						.toObservable()
						.compose(applyComputationThread())
						.subscribe({ handleResult(it) }, { e ->
							add(viewIfExists().subscribe { it.scanFailed(e) })
						})
			}
		}
	}

	fun scanTicket() {
		wrapper?.ticket?.let {
			// The deal is read from the same holder and may be null.
			scannerHandlerDelegate.ticketScanned(it, wrapper?.deal)
		}
		// The log is posted after the delegate call, and postLog does nothing if no ticket has
		// loaded.
		postLog(ScannerLog.Event.MANUAL_GIVE_OUT)
	}

	fun returnTicket() {
		wrapper?.ticket?.let {
			scannerHandlerDelegate.returnTicket(it, wrapper?.deal)
		}
		postLog(ScannerLog.Event.MANUAL_RETURN)
	}

	private fun postLog(event: Int) {
		// Nothing is logged before the ticket has loaded.
		val ticket = wrapper?.ticket ?: return
		api.postLog(Result().apply {
			this.event = event
			this.ticket = ticket
		})
	}

	private fun handleResult(result: Result) {
		// Reloads the ticket first so the screen shows its new state; events not listed below get
		// only this reload.
		start(TICKET_LOAD)
		when (result.event) {
			ScannerLog.Event.MANUAL_GIVE_OUT -> {
				// Assumes that give-out and return results always carry a ticket.
				scannerHandlerDelegate.ticketScanned(result.ticket!!, result.deal)
				add(viewIfExists().subscribe({ it.scanSuccess(result) }, ::logCrash))
			}
			// Asks the user to confirm, with text built by the delegate from the result.
			ScannerLog.Event.SCAN_CONFIRM -> add(viewIfExists().subscribe({
				it.confirmScan(result, scannerHandlerDelegate.confirmScanText(result))
			}, ::logCrash))
			ScannerLog.Event.MANUAL_RETURN -> {
				scannerHandlerDelegate.returnTicket(result.ticket!!, result.deal)
				add(viewIfExists().subscribe({ it.giveOutSuccess(result) }, ::logCrash))
			}
		}
	}
}
