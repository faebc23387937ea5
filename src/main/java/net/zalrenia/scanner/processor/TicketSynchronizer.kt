/*
 * Pulls the tickets of one or more check-ins from the backend in pages of up to 2000 keyed
 * entries, and reconciles each page with the local database. Each page is parsed as either an
 * array or a keyed object. Non-deleted tickets are tagged with their check-in and compared in
 * groups against stored tickets by barcode id. The resulting additions, removals and updates go
 * first to the database and then to the API interactor. isSynchronizing and synchronizeSubject
 * turn true when a run starts and false when it ends or fails.
 */
package net.zalrenia.scanner.processor

import android.util.Log
import java.io.IOException

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import javax.inject.Inject
import javax.inject.Singleton

import net.zalrenia.scanner.App
import net.zalrenia.scanner.compareWithNumbersTo
import net.zalrenia.scanner.domain.SynchronizationResult
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketPage
import net.zalrenia.scanner.firebaseSafetyKey
import net.zalrenia.scanner.interactor.ApiInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor
import net.zalrenia.scanner.network.FbApiDescription
import net.zalrenia.scanner.pagination

import rx.Observable
import rx.Single
import rx.subjects.PublishSubject

@Singleton
class TicketSynchronizer @Inject constructor(
        private val db: DatabaseInteractor,
        private val api: FbApiDescription,
        private val gson: Gson,
        private val apiInteractor: ApiInteractor
) {
    /**
     * Shared by all calls; synchronizeSubject emits the same value each time this changes.
     */
    var isSynchronizing = false
    var synchronizeSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Synchronizes each check-in id and emits the sum of their entry counts; an empty list yields
     * 0.
     */
    fun synchronizeTickets(items: List<String>): Single<Int> =
            Observable.from(items).flatMapSingle { synchronizeTickets(it) }.toList().map { it.sum() }.toSingle()

    /**
     * Runs on subscription and emits the number of entries received, with deleted and null ones
     * counted. A null check-in skips the loop and yields 0, though true and then false are still
     * emitted.
     */
    fun synchronizeTickets(checkIn: String?): Single<Int> = Single.fromCallable {
        isSynchronizing = true
        synchronizeSubject.onNext(true)
        var entryCount = 0

        if (checkIn != null) {
            var pointer: TicketPage? = TicketPage(checkIn)

            do {
                val start = System.currentTimeMillis()
                val part = try {
                    val pageJson = retrieveTicketPage(pointer!!)
                    when {
                        // An error status gives no body; it fails like a failed request.
                        pageJson == null -> throw IOException("No ticket page for $checkIn")
                        pageJson.isJsonArray -> {
                            val list: List<Ticket> = gson.fromJson(pageJson, object : TypeToken<List<Ticket>>() {}.type)
                            // keys are the list positions, kept in order
                            LinkedHashMap<String, Ticket>().apply { list.forEachIndexed { index, ticket -> put(key = index.toString(), value = ticket) } }
                        }
                        pageJson.isJsonObject -> gson.fromJson<Map<String, Ticket>>(pageJson, object : TypeToken<Map<String, Ticket>>() {}.type)
                        else -> null
                    }
                } catch (e: Exception) {
                    // Any fetch or parse failure resets the flag, signals false and rethrows so
                    // the Single errors; tickets saved from earlier pages stay as they are.
                    Log.e(TAG, "error", e)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    isSynchronizing = false
                    synchronizeSubject.onNext(false)
                    throw e
                }

                // Only the first page has no start id. The stored tickets of this check-in are
                // cleared only after that page has been fetched, so a failed first request leaves
                // them in place.
                if (pointer?.lastTicketId == null) {
                    db.removeAllTickets(checkIn)
                }

                part?.let {
                    // Deleted tickets are dropped before reconciling, but they are still counted
                    // in entryCount and still decide whether another page follows.
                    val tickets = it.values.filterNotNull().filter { !it.deleted }.onEach { it.originCheckIn = checkIn }
                    synchronizePage(tickets)
                    entryCount += it.size
                    Log.d(TAG, "PAGE SAVED IN ${(System.currentTimeMillis() - start) / 1000} s WITH ${it.size} tickets")

                    // A full page of 2000 entries means more may follow, so the next query starts
                    // at the last entry's id, deleted or not. A shorter or empty page ends the loop.
                    pointer = if (it.size >= FIREBASE_PAGE_SIZE) {
                        TicketPage(checkIn, lastId(it.values.filterNotNull()))
                    } else {
                        null
                    }
                } ?: run {
                    // JSON that is neither an array nor an object ends the loop with nothing saved
                    // for that page.
                    pointer = null
                }
            } while (pointer != null)
        }
        isSynchronizing = false
        synchronizeSubject.onNext(false)
        entryCount
    }

    /**
     * Splits one group into stored tickets absent from it (remove), new ones (add) and tickets
     * present on both sides, using Ticket equality. Both intersections are sorted by barcode id
     * and walked in step, so the nth stored ticket is compared with the nth Firebase ticket; the
     * walk stops at the shorter list.
     */
    fun synchronizeWithDb(fbTickets: List<Ticket>): SynchronizationResult {
        val barcodeIds = fbTickets.mapNotNull { it.barcodeId }
        val dbTickets = db.ticketsByIds(barcodeIds)
        val removeFromDb = dbTickets - fbTickets
        val addToDb = fbTickets - dbTickets
        // The !! requires every shared ticket to have a barcode id.
        val sorted = (dbTickets intersect fbTickets).sortedWith(kotlin.Comparator { ticket1, ticket2 -> ticket1.barcodeId!!.compareWithNumbersTo(ticket2.barcodeId) })
        val sortedFb = (fbTickets intersect dbTickets).sortedWith(kotlin.Comparator { ticket1, ticket2 -> ticket1.barcodeId!!.compareWithNumbersTo(ticket2.barcodeId) })

        val iDb = sorted.iterator()
        val iFb = sortedFb.iterator()
        val updateDb = ArrayList<Ticket>()
        val updateFirebase = ArrayList<Ticket>()
        while (iDb.hasNext() && iFb.hasNext()) {
            detectChanges(updateDb, updateFirebase, iDb.next(), iFb.next())
        }
        return SynchronizationResult(addToDb, removeFromDb, updateDb, updateFirebase)
    }

    private fun synchronizePage(tickets: List<Ticket>) {
        // Every group is compared before any result is applied; results are then applied in group
        // order.
        val syncResults: List<SynchronizationResult> = tickets.pagination(SYNC_PAGE_SIZE).map { synchronizeWithDb(it) }
        syncResults.forEach { handleSyncResult(it) }
    }

    /**
     * The database is updated before the API interactor receives the same result.
     */
    private fun handleSyncResult(syncResult: SynchronizationResult) {
        db.handleResult(syncResult)
        apiInteractor.handleResult(syncResult)
    }

    /**
     * The copy with the newer timestamp wins, with ties going to Firebase. It takes the scanned
     * flag of the side with the later syncTimestampCallback and is mutated in place. Example:
     * Firebase timestamp 5 against stored 3, with stored callback 9 against 4, picks the Firebase
     * copy, gives it the stored scanned value and queues it for Firebase.
     */
    private fun detectChanges(updateDb: MutableList<Ticket>, updateFirebase: MutableList<Ticket>, dTicket: Ticket, fTicket: Ticket) {
        // avoid duplicates to updateDb and updateFirebase
        val ticket: Ticket = if (fTicket.timestamp >= dTicket.timestamp) fTicket else dTicket

        if (dTicket.syncTimestampCallback > fTicket.syncTimestampCallback) {
            ticket.scanned = dTicket.scanned
            if (ticket === fTicket) {
                updateFirebase.add(ticket)
            } else {
                updateDb.add(ticket)
            }
        } else {
            ticket.scanned = fTicket.scanned
            // A newer stored copy takes the Firebase scan state and is rewritten locally; a
            // winning Firebase copy in this branch is queued nowhere.
            if (ticket === dTicket) {
                updateDb.add(ticket)
            }
        }
    }

    /**
     * Both environments send the same query: ordered by key, at most 2000 entries, starting at the
     * last id if there is one.
     */
    private fun retrieveTicketPage(ticketPage: TicketPage): JsonElement? {
        return if (App.scannerEnvironment == DEV_ENVIRONMENT) {
            api.retrieveDevTickets(
                    page = ticketPage.checkInId,
                    orderBy = ORDER_BY_ID,
                    limitToFirst = FIREBASE_PAGE_SIZE,
                    startAt = firebaseSafetyKey(ticketPage.lastTicketId)).execute().body()
        } else {
            api.retrieveTickets(
                    page = ticketPage.checkInId,
                    orderBy = ORDER_BY_ID,
                    limitToFirst = FIREBASE_PAGE_SIZE,
                    startAt = firebaseSafetyKey(ticketPage.lastTicketId)).execute().body()
        }
    }

    /**
     * Quotes the last ticket's barcode id for startAt, so 123 becomes "123" with the quotes
     * included; a null id gives null.
     */
    private fun lastId(tickets: Collection<Ticket>): String? {
        val key: String? = tickets.last().barcodeId
        return key?.let { "\"$it\"" }
    }

    companion object {
        private const val TAG = "TicketSynchronizer"
        private const val SYNC_PAGE_SIZE = 300
        /**
         * Serves both as the query limit and as the size that marks a page as full.
         */
        private const val FIREBASE_PAGE_SIZE = 2000
        // orders the query by key
        private const val ORDER_BY_ID = "\"\$key\""
        private const val DEV_ENVIRONMENT = App.ENVIRONMENT_DEV
    }
}
