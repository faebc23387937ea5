/*
 * Keeps ticket, check-in, deal, discount and seat-block rows in SQLite and serves ticket reads as
 * RxJava streams that re-run when ticket data changes. Ticket writes call notifyTicketChange,
 * which pushes a signal into ticketUpdateSubject. ticketChanges debounces those signals, and each
 * observable query maps every signal it receives to a fresh database read. Single ticket edits
 * enter through handleChange into changeSubject; the init pipeline groups them into short windows
 * and applies each group in one transaction on the io scheduler. Bulk saves of check-ins, deals,
 * discounts and seat blocks each run in their own transaction, and failures are recorded to
 * Crashlytics instead of being thrown.
 */
package net.zalrenia.scanner.interactor

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import net.zalrenia.scanner.db.SqlLiteHelper
import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.CheckInStatus
import net.zalrenia.scanner.domain.CheckInWrapper
import net.zalrenia.scanner.domain.DbEntity
import net.zalrenia.scanner.domain.Deal
import net.zalrenia.scanner.domain.Discount
import net.zalrenia.scanner.domain.SeatBlock
import net.zalrenia.scanner.domain.SynchronizationResult
import net.zalrenia.scanner.domain.Ticket
import net.zalrenia.scanner.domain.TicketChange
import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.domain.TicketWrapper
import net.zalrenia.scanner.domain.TicketsCount
import net.zalrenia.scanner.domain.TimeSlot
import net.zalrenia.scanner.mvp.presenter.model.CheckInLoadingData
import net.zalrenia.scanner.receiver.NetworkChangeReceiver
import net.zalrenia.scanner.utils.CheckInUtils
import net.zalrenia.scanner.utils.RxUtils

import rx.Observable
import rx.Single
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

/**
 * networkChangeReceiver.connected is copied into the synced flag of every ticket write, and
 * checkInStorage decides the isTimeslot flag when check-ins are saved.
 */
class DatabaseInteractorImpl @Inject constructor(
        private val sqlLiteHelper: SqlLiteHelper,
        private val networkChangeReceiver: NetworkChangeReceiver,
        private val checkInStorage: CheckInStorageInteractor
) : DatabaseInteractor {

    /**
     * Applies a sync result atomically: added and updated tickets are both upserted with
     * CONFLICT_REPLACE, and removed tickets are deleted. If any step throws, the exception is
     * recorded and endTransaction rolls everything back, because setTransactionSuccessful was
     * never reached.
     */
    override fun handleResult(result: SynchronizationResult) {
        val db = sqlLiteHelper.writableDatabase
        db.beginTransaction()
        try {
            result.addToDb.forEach { insertTicketInternal(db, it, SQLiteDatabase.CONFLICT_REPLACE) }
            result.updateDb.forEach { insertTicketInternal(db, it, SQLiteDatabase.CONFLICT_REPLACE) }
            // Tickets with a null barcodeId cannot be matched by id, so mapNotNull drops them from
            // the delete.
            val removeIds = result.removeFromDb.mapNotNull { it.barcodeId }
            removeTickets(removeIds)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            db.endTransaction()
        }

        // This runs after endTransaction and even after a rollback, so observers always re-query
        // whatever state was committed.
        notifyTicketChange()
    }

    /**
     * A null where clause deletes every ticket row.
     */
    override fun removeAllTickets() {
        val db = sqlLiteHelper.writableDatabase
        db.delete("ticket", null, null)
        notifyTicketChange()
    }

    override fun removeAllTickets(checkInId: String) {
        val db = sqlLiteHelper.writableDatabase
        // Deletes only the tickets that came from this check-in; tickets of other check-ins stay.
        db.delete("ticket", "origin_check_in = ?", arrayOf(checkInId))
        notifyTicketChange()
    }

    /**
     * An empty query returns a single empty list at once, without reading the database.
     */
    override fun findTicketsByQuery(query: String): Observable<List<TicketWithTimeslot>> {
        if (query.isEmpty())
            return Observable.just(listOf())

        // The same pattern is tested against the id and against both "last first" and "first last"
        // orderings of the normalized names. is_scanned is 1 when scanned is null or empty and 2
        // otherwise, so unscanned tickets sort before scanned ones. Non-cancelled tickets come
        // first, and child tickets are excluded.
        val rawQuery = "SELECT ticket.id, ticket.firstname, ticket.lastname, ticket.scanned, ticket.cancelled, $SELECT_TIMESLOT, CASE WHEN scanned IS NULL OR scanned == \"\" THEN 1 ELSE 2 END AS is_scanned, $QUERY_PACKAGE_SIZE FROM ticket $LEFT_JOIN_CHECKIN WHERE (ticket.id LIKE ? OR \"lastname_normalized\" || \" \" || \"firstname_normalized\" LIKE ? OR \"firstname_normalized\" || \" \" || \"lastname_normalized\" LIKE ?) AND ($WHERE_CHILD_NOT_INCLUDED) ORDER BY cancelled ASC, is_scanned ASC, has_lastname DESC, lastname_normalized ASC, firstname_normalized ASC"
        // The pattern matches a substring anywhere. For example, "ann" becomes "%ann%", which
        // matches "Hanna Berg" as well as "Ann Lee".
        val pattern = "%$query%"

        // first() takes one debounced signal and completes, so a search gives exactly one result.
        // ticketsByState, by contrast, keeps emitting on later changes.
        return ticketChanges.map { _ ->
            val queryResult = sqlLiteHelper.readableDatabase.rawQuery(rawQuery, arrayOf(pattern, pattern, pattern))
            // createTicketList reads from the current row first, so the cursor must already be on
            // row one.
            val items = if (queryResult.moveToFirst()) createTicketList(queryResult) else emptyList()
            queryResult.close()
            items
        }.first()
    }

    /**
     * Pages start at 1. The offset is (page - 1) * PAGE_LIMIT, so page 3 skips 200 rows and
     * returns rows 201 to 300. The stream re-queries on every change signal and does not complete
     * on its own.
     */
    override fun ticketsByState(state: String, page: Int): Observable<List<TicketWithTimeslot>> {
        return ticketChanges.map {
            val db = sqlLiteHelper.readableDatabase

            // CHECKED lists scanned, non-cancelled tickets with the newest scan first. ACTIVE
            // lists unscanned, non-cancelled tickets by name. CANCELLED omits package_size. Any
            // other state lists every top-level ticket by id.
            val rawQuery = when (state) {
                "CHECKED" -> "SELECT ticket.*, $QUERY_PACKAGE_SIZE, ${SELECT_TIMESLOT} FROM ticket ${LEFT_JOIN_CHECKIN} WHERE scanned IS NOT NULL AND cancelled = 0 AND ($WHERE_CHILD_NOT_INCLUDED) ORDER BY scanned DESC LIMIT $PAGE_LIMIT OFFSET ${(page - 1) * PAGE_LIMIT}"
                "ACTIVE" -> "SELECT ticket.*, $QUERY_PACKAGE_SIZE, ${SELECT_TIMESLOT} FROM ticket ${LEFT_JOIN_CHECKIN} WHERE scanned IS NULL AND cancelled = 0 AND ($WHERE_CHILD_NOT_INCLUDED) ORDER BY has_lastname DESC, lastname_normalized ASC, firstname ASC, id LIMIT $PAGE_LIMIT OFFSET ${(page - 1) * PAGE_LIMIT}"
                "CANCELLED" -> "SELECT ticket.*, ${SELECT_TIMESLOT} FROM ticket ${LEFT_JOIN_CHECKIN} WHERE cancelled = 1 AND ($WHERE_CHILD_NOT_INCLUDED) ORDER BY id LIMIT $PAGE_LIMIT OFFSET ${(page - 1) * PAGE_LIMIT}"
                else -> "SELECT *, $QUERY_PACKAGE_SIZE, ${SELECT_TIMESLOT} FROM ticket ${LEFT_JOIN_CHECKIN} WHERE $WHERE_CHILD_NOT_INCLUDED ORDER BY id LIMIT $PAGE_LIMIT OFFSET ${(page - 1) * PAGE_LIMIT}"
            }

            Log.d("DB_QUERY", rawQuery)

            val queryResult = db.rawQuery(rawQuery, null)
            val items = if (queryResult.moveToFirst()) createTicketList(queryResult) else emptyList()
            queryResult.close()
            items
        }
    }

    /**
     * On each change signal, flatMap runs the six count queries: three for this check-in and three
     * for the whole table.
     */
    override fun observeCheckInStatus(checkInId: String?): Observable<CheckInStatus> {
        return ticketChanges.flatMap { retrieveCheckStatus(checkInId) }
    }

    /**
     * If the ticket row is missing, the !! throws inside map, and the stream ends with an error.
     */
    override fun ticketDetail(ticketId: String): Observable<TicketWrapper> {
        return ticketChanges.map {
            ticketDetailSingle(ticketId)!!
        }
    }

    /**
     * Runs synchronously on the caller's thread. It returns every ticket whose parent equals
     * parentId, with its joined details, or an empty list when there are none.
     */
    override fun ticketDetailChildsSingle(parentId: String): List<TicketWrapper> {
        val queryResult = requestTicketChilds(parentId)

        val res = mutableListOf<TicketWrapper>()
        if (queryResult.moveToFirst())
            do {
                val item = mapTicketWrapper(queryResult)
                res.add(item)
            } while (queryResult.moveToNext())

        queryResult.close()

        return res
    }

    override fun ticketDetailChilds(parentId: String): Observable<List<TicketWrapper>> {
        return ticketChanges.map {
            ticketDetailChildsSingle(parentId)
        }
    }

    /**
     * Returns null when no ticket has this id.
     */
    override fun ticketDetailSingle(ticketId: String): TicketWrapper? {
        val result = requestTicketDetail(ticketId)
        val packageResult = if (result.moveToFirst()) {
            mapTicketWrapper(result)
        } else null
        result.close()

        return packageResult
    }

    /**
     * The query runs only when the Single is subscribed. It returns the scanned, non-cancelled,
     * top-level tickets with their deal, discount, seat block and timeslot columns.
     */
    override fun scannedTickets(): Single<List<TicketWrapper>> {
        return Single.fromCallable {
            val db = sqlLiteHelper.readableDatabase
            val rawQuery = "$QUERY_TICKET_DETAIL WHERE scanned IS NOT NULL AND cancelled = 0 AND ($WHERE_CHILD_NOT_INCLUDED)"
            val queryResult = db.rawQuery(rawQuery, null)
            val items = mutableListOf<TicketWrapper>()
            if (queryResult.moveToFirst()) {
                do {
                    val ticket = mapTicketWrapper(queryResult)

                    items.add(ticket)
                } while (queryResult.moveToNext())
            }
            queryResult.close()
            items
        }
    }

    /**
     * The clock is read when this method is called, not when the result is subscribed. The loaded
     * check-ins, that time and main are then handed to CheckInUtils.pickCurrentTimeslot.
     */
    override fun loadCheckInsFromDb(currentCheckIn: CurrentCheckIn) = run {
        val main = currentCheckIn.main
        val time = System.currentTimeMillis()

        currentCheckIn(currentCheckIn).map { checkIns ->
            CheckInUtils.pickCurrentTimeslot(time, checkIns, main)
        }
    }

    override fun retrieveNotSyncedTickets(): List<Ticket> {
        val db = sqlLiteHelper.readableDatabase
        // The flag is compared as the string "0", so this reads the rows written with synced
        // false.
        val cursor = db.rawQuery("SELECT * FROM ticket WHERE synced = ?",
                arrayOf("0"))

        val total = cursor.count

        // The list is presized to the cursor's row count to avoid regrowth.
        val tickets = if (total > 0) ArrayList<Ticket>(total) else arrayListOf<Ticket>()

        if (cursor.moveToFirst()) {
            do {
                tickets.add(Ticket.fromCursor(cursor))
            } while (cursor.moveToNext())
        }
        cursor.close()

        return tickets
    }

    /**
     * QUERY_TICKET_DETAIL ends with a space, so the WHERE clause is appended directly. The caller
     * owns the returned cursor and must close it.
     */
    private fun requestTicketDetail(ticketId: String): Cursor {
        val db = sqlLiteHelper.readableDatabase
        return db.rawQuery("${QUERY_TICKET_DETAIL}WHERE ticket.id = ? LIMIT 1", arrayOf(ticketId))
    }

    private fun requestTicketChilds(parentId: String): Cursor {
        val db = sqlLiteHelper.readableDatabase
        return db.rawQuery("${QUERY_TICKET_DETAIL}WHERE ticket.parent = ?", arrayOf(parentId))
    }

    /**
     * Ticket reads the plain ticket.* columns, and the other fromCursor calls read the prefixed
     * aliases. The cursor must therefore come from QUERY_TICKET_DETAIL.
     */
    private fun mapTicketWrapper(cursor: Cursor): TicketWrapper {
        val ticket = Ticket.fromCursor(cursor)
        val deal = Deal.fromCursor(cursor, "deal_")
        val discount = Discount.fromCursor(cursor, "discount_")
        val seatBlock = SeatBlock.fromCursor(cursor, "seat_")
        val timeslot = TimeSlot.fromCursor(cursor, "timeslot_")

        return TicketWrapper(ticket, deal, discount, seatBlock, timeslot)
    }

    /**
     * An id of zero or less skips the lookup and yields null. A missing deal makes the !! fail,
     * which surfaces as an error of the Single.
     */
    override fun ticketAdditions(ticket: Ticket): Single<TicketWrapper> {
        return Single.fromCallable {
            val deal = dealDetailSync(ticket.deal)
            val seatBlock = seatBlockDetailSync(ticket.seatBlock)
            val discount = discountDetailSync(ticket.discount)

            TicketWrapper(ticket, deal!!).apply {
                this.seatBlock = seatBlock
                this.discount = discount
            }
        }
    }

    /**
     * On failure the whole batch is rolled back, yet the method still notifies and returns the
     * input collection. Each ticket's synced field is overwritten by insertTicketInternal.
     */
    override fun insertTicketsSync(tickets: Collection<Ticket>): Collection<Ticket> {
        val db = sqlLiteHelper.writableDatabase

        db.beginTransaction()
        try {
            tickets.forEach { insertTicketInternal(db, it, SQLiteDatabase.CONFLICT_REPLACE) }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            db.endTransaction()
        }

        notifyTicketChange()

        return tickets
    }

    override fun removeTickets(ids: List<String>) {
        // Each id becomes a quoted literal with single quotes doubled, so O'Neil becomes
        // 'O''Neil'. This method sends no change signal itself; handleResult sends it after its
        // transaction.
        val quotedIds = ids.joinToString(separator = ",") { "'" + it.replace("'", "''") + "'" }
        sqlLiteHelper.writableDatabase.delete("ticket", "id IN ($quotedIds)", null)
    }

    /**
     * Returns at once. The change is written later, in a batch, by the pipeline set up in init.
     */
    override fun handleChange(ticketChange: TicketChange) {
        return changeSubject.onNext(ticketChange)
    }

    /**
     * Fire-and-forget update. A null state clears scanned, the timestamp becomes now, and synced
     * records the current connectivity.
     */
    override fun setTicketState(ticketId: String, state: String?) {
        Observable.fromCallable {
            val db = sqlLiteHelper.writableDatabase
            val values = ContentValues().apply {
                put("scanned", state)
                put("timestamp", System.currentTimeMillis())
                put("synced", networkChangeReceiver.connected)
            }

            db.update("ticket", values, "id = ?", arrayOf(ticketId))
        }
                .compose(RxUtils.applyIoThread())
                .subscribe({ count ->
                    if (count > 0)
                        notifyTicketChange()
                }, { e ->
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                })
    }

    /**
     * Rows come back sorted by id, not in input order. Duplicate ids yield one row, and ids that
     * are not stored are skipped.
     */
    override fun ticketsByIds(ticketsIds: List<String>): List<Ticket> {
        val ids = ticketsIds.joinToString(separator = ",") { "'" + it.replace("'", "''") + "'" }
        val cursor = sqlLiteHelper.readableDatabase.rawQuery("SELECT * FROM ticket WHERE id IN ($ids) ORDER BY id ASC", null)

        val tickets = mutableListOf<Ticket>()
        if (cursor.moveToFirst()) {
            do {
                tickets.add(Ticket.fromCursor(cursor))
            } while (cursor.moveToNext())
        }
        cursor.close()

        return tickets
    }

    override fun currentCheckIn(currentCheckIn: CurrentCheckIn): Observable<List<CheckIn>> {
        return Observable.fromCallable {
            // The ids are joined with ", " and written unquoted. For example, two entries 5 and 7
            // produce IN (5, 7).
            val checkInIds = currentCheckIn.allData().joinToString(prefix = "(", postfix = ")")
            val db = sqlLiteHelper.readableDatabase
            val query = "SELECT * FROM checkIn WHERE id IN " +
                    checkInIds
            val queryResult = db.rawQuery(query, null)
            val checkIns = if (queryResult.moveToFirst()) {
                mutableListOf<CheckIn>().apply {
                    do {
                        add(CheckIn.fromCursor(queryResult))
                    } while (queryResult.moveToNext())
                }
            } else null
            queryResult.close()

            // When no check-in row matches, the observable fails with ClassNotFoundException.
            checkIns ?: throw ClassNotFoundException()
        }
    }

    /**
     * Waits until every wrapper has been saved, then emits the original data object unchanged.
     */
    override fun saveDependencies(data: CheckInLoadingData<CheckInWrapper>): Single<CheckInLoadingData<CheckInWrapper>> {
        return Observable.from(data.allData()).flatMapSingle {
            saveDependencies(it)
        }.toList().toSingle().map {
            data
        }
    }

    /**
     * Each wrapper gets its own transaction. A failure rolls back only that wrapper, is recorded,
     * and the wrapper is still emitted as if saved.
     */
    private fun saveDependencies(wrapper: CheckInWrapper): Single<CheckInWrapper> {
        return Single.fromCallable {
            val db = sqlLiteHelper.writableDatabase
            db?.beginTransaction()
            try {
                // Stored as downloaded; the time slot flags are computed once the new check-in is stored.
                insertItem(db, "checkIn", wrapper.checkIn)
                saveDeals(db, wrapper.deals)
                saveDiscounts(db, wrapper.discounts)
                saveSeatBlocks(db, wrapper.seatBlocks)
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }
            wrapper
        }
    }

    override fun checkInForTicket(id: String): Single<CheckIn> {
        return Single.fromCallable {
            val db = sqlLiteHelper.readableDatabase
            // Because this is a LEFT JOIN, a ticket whose check-in row is missing still gives a
            // row. Only an unknown ticket id leaves the cursor empty and raises
            // ClassNotFoundException.
            val cursor = db.rawQuery("SELECT checkIn.* FROM ticket LEFT JOIN checkIn ON ticket.origin_check_in = checkIn.id  WHERE ticket.id = ?", arrayOf(id))

            var result: CheckIn? = null
            if (cursor.moveToFirst()) {
                result = CheckIn.fromCursor(cursor)
            }
            cursor.close()

            result ?: throw ClassNotFoundException()
        }
    }

    /**
     * A single upsert without a transaction. saveCheckIn may change the item's isTimeslot before
     * it is written.
     */
    override fun saveCheckIn(item: CheckIn) {
        val db = sqlLiteHelper.writableDatabase
        saveCheckIn(db, item)
    }

    /**
     * All check-ins are written, or none are. An exception rolls back the list and is only
     * recorded, not rethrown.
     */
    override fun saveCheckIns(items: List<CheckIn>) {
        val db = sqlLiteHelper.writableDatabase
        db?.let {
            db.beginTransaction()
            try {
                items.forEach {
                    saveCheckIn(db, it)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                db.endTransaction()
            }

        }
    }

    /**
     * All-or-nothing upsert of the deals. Errors are recorded and swallowed, as in saveDiscounts
     * and saveSeatBlocks below.
     */
    override fun saveDeals(items: List<Deal>) {
        val db = sqlLiteHelper.writableDatabase
        db?.let {
            db.beginTransaction()
            try {
                items.forEach {
                    insertItem(db, "deal", it)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                db.endTransaction()
            }
        }
    }

    override fun saveDiscounts(items: List<Discount>) {
        val db = sqlLiteHelper.writableDatabase
        db?.let {
            db.beginTransaction()
            try {
                items.forEach {
                    insertItem(db, "discount", it)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                db.endTransaction()
            }
        }
    }

    override fun saveSeatBlocks(items: List<SeatBlock>) {
        val db = sqlLiteHelper.writableDatabase
        db?.let {
            db.beginTransaction()
            try {
                items.forEach {
                    insertItem(db, "seatBlock", it)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Clears all five tables in one transaction. There is no catch here, so an exception
     * propagates after the rollback. No ticket change signal is sent.
     */
    override fun resetDatabase() {
        val db = sqlLiteHelper.writableDatabase
        db?.let {
            db.beginTransaction()
            try {
                db.delete("checkIn", null, null)
                db.delete("deal", null, null)
                db.delete("discount", null, null)
                db.delete("ticket", null, null)
                db.delete("seatBlock", null, null)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Every check-in except the current one gets isTimeslot recomputed from whether its id is
     * among the current check-in's additional data. The current check-in keeps the flag it arrived
     * with. The passed object is changed in place.
     */
    private fun saveCheckIn(db: SQLiteDatabase, checkIn: CheckIn) {
        if (checkInStorage.currentCheckInId != checkIn.id) {
            checkIn.isTimeslot = checkInStorage.currentCheckInWithAdditionals.allData().contains(checkIn.id)
        }
        Log.d(TAG, "Save CheckIn: ${checkIn}")
        insertItem(db, "checkIn", checkIn)
    }

    /**
     * Map keys are ignored; only the values are upserted.
     */
    private fun saveDeals(db: SQLiteDatabase, deals: Map<String, Deal>) {
        deals.forEach { (_, item) ->
            insertItem(db, "deal", item)
        }
    }

    /**
     * A null map saves nothing, and so does the seat-block variant below.
     */
    private fun saveDiscounts(db: SQLiteDatabase, discounts: Map<String, Discount>?) {
        discounts?.forEach { (_, item) ->
            insertItem(db, "discount", item)
        }
    }

    private fun saveSeatBlocks(db: SQLiteDatabase, seatBlocks: Map<String, SeatBlock>?) {
        seatBlocks?.forEach { (_, item) ->
            insertItem(db, "seatBlock", item)
        }
    }

    /**
     * Inserts with CONFLICT_IGNORE, which returns -1 when the id already exists. For example, with
     * a stored timestamp of 2000 and an incoming 1500, the update matches no row and 0 is
     * returned, so the stored row stays. Tickets without a barcodeId are skipped and return 0.
     */
    private fun insertTicket(db: SQLiteDatabase, ticket: Ticket): Int {
        val id =
                if (ticket.barcodeId != null) {
                    val id = insertTicketInternal(db, ticket, SQLiteDatabase.CONFLICT_IGNORE).toInt()
                    // Already present: fall back to updating the stored row
                    if (id > 0) {
                        id
                    } else {
                        updateTicketInternal(db, ticket) ?: 0
                    }
                } else {
                    0
                }
        return id
    }

    /**
     * A null ticket deletes nothing and counts as 0 rows.
     */
    private fun removeTicket(db: SQLiteDatabase, ticket: Ticket?): Int {
        return removeTicketInternal(db, ticket) ?: 0
    }

    private fun updateTicket(db: SQLiteDatabase, ticket: Ticket): Int {
        return updateTicketInternal(db, ticket) ?: 0
    }

    private fun insertTicketInternal(db: SQLiteDatabase, ticket: Ticket, conflictAlgorithm: Int): Long {
        // Connectivity at write time is stored on the ticket object itself before its content
        // values are built.
        ticket.synced = networkChangeReceiver.connected
        return insertItem(db, "ticket", ticket, conflictAlgorithm)
    }

    /**
     * Defaults to CONFLICT_REPLACE, so an existing row with the same key is overwritten.
     */
    private fun insertItem(db: SQLiteDatabase, tableName: String, item: DbEntity, conflictAlgorithm: Int = SQLiteDatabase.CONFLICT_REPLACE): Long {
        return db.insertWithOnConflict(tableName, null, item.contentValues(), conflictAlgorithm)
    }

    private fun updateTicketInternal(db: SQLiteDatabase, ticket: Ticket): Int? {
        ticket.synced = networkChangeReceiver.connected
        // The update applies only when the stored timestamp is not newer than the incoming one, so
        // a newer row wins. The !! relies on callers having checked barcodeId.
        return db.update("ticket", ticket.contentValues(), "id = ? AND timestamp <= ?", arrayOf(ticket.barcodeId!!, ticket.timestamp.toString()))
    }


    private fun removeTicketInternal(db: SQLiteDatabase, ticket: Ticket?): Int? {
        return ticket?.let {
            db.delete("ticket", "id = ?", arrayOf(ticket.barcodeId))
        }
    }

    private fun notifyTicketChange() {
        // The BehaviorSubject keeps this latest signal, so later subscribers of ticketChanges
        // still receive one.
        ticketUpdateSubject.onNext(Any())
    }

    /**
     * Precondition: the cursor is already on its first row. Each row yields a ticket plus the
     * timeslot_-prefixed check-in columns.
     */
    private fun createTicketList(cursor: Cursor): List<TicketWithTimeslot> {
        val items = mutableListOf<TicketWithTimeslot>()
        do {
            val ticket = Ticket.fromCursor(cursor)
            val timeslot = TimeSlot.fromCursor(cursor, "timeslot_")
            items.add(TicketWithTimeslot(ticket, timeslot))
        } while (cursor.moveToNext())

        return items
    }

    /**
     * Zips the three counts for one check-in into a TicketsCount.
     */
    private fun checkInTicketsCount(checkInId: String?): Observable<TicketsCount> {
        return Observable.zip(
                scannedTickets(checkInId),
                allTickets(checkInId),
                cancelledTicket(checkInId), { scannedTicketCount, allTicketsCount, cancelledCount ->
            TicketsCount(scannedTicketCount, allTicketsCount, cancelledCount)
        })
    }

    /**
     * Passing null drops the check-in filter, so these are totals over the whole ticket table.
     */
    private fun allTicketsCount(): Observable<TicketsCount> {
        return Observable.zip(
                scannedTickets(null),
                allTickets(null),
                cancelledTicket(null), { scannedTicketCount, allTicketsCount, cancelledCount ->
            TicketsCount(scannedTicketCount, allTicketsCount, cancelledCount)
        })
    }

    private fun scannedTickets(checkInId: String?): Observable<Int> {
        return Observable.fromCallable {
            // With an id such as "abc", the clause becomes " AND origin_check_in = ?" with args
            // ["abc"]. With null, both the clause and the args are empty. Child tickets are
            // counted too, because there is no parent filter.
            val (whereStatement, args) = checkInId?.let {
                Pair(" AND origin_check_in = ?", arrayOf(checkInId))
            } ?: Pair("", null)

            var num = 0
            val queryResult = sqlLiteHelper.readableDatabase.rawQuery("SELECT count(*) FROM ticket WHERE cancelled = 0 AND scanned IS NOT NULL$whereStatement", args)
            if (queryResult.moveToFirst())
                num = queryResult.getInt(0)
            queryResult.close()
            num
        }
    }

    private fun allTickets(checkInId: String?): Observable<Int> {
        return Observable.fromCallable {
            val (whereStatement, args) = checkInId?.let {
                Pair(" AND origin_check_in = ?", arrayOf(checkInId))
            } ?: Pair("", null)

            var num = 0
            // Cancelled tickets are left out of the "all" count.
            val queryResult = sqlLiteHelper.readableDatabase.rawQuery("SELECT count(*) FROM ticket WHERE cancelled = 0$whereStatement", args)
            if (queryResult.moveToFirst())
                num = queryResult.getInt(0)
            queryResult.close()
            num
        }
    }

    private fun cancelledTicket(checkInId: String?): Observable<Int> {
        return Observable.fromCallable {
            val (whereStatement, args) = checkInId?.let {
                Pair(" AND origin_check_in = ?", arrayOf(checkInId))
            } ?: Pair("", null)

            var num = 0
            // Any non-zero cancelled value counts as cancelled.
            val queryResult = sqlLiteHelper.readableDatabase.rawQuery("SELECT count(*) FROM ticket WHERE cancelled != 0$whereStatement", args)
            if (queryResult.moveToFirst())
                num = queryResult.getInt(0)
            queryResult.close()
            num
        }
    }

    /**
     * An id of zero or less means none, so no query runs. The deal and seat-block lookups below
     * follow the same rule.
     */
    private fun discountDetailSync(id: Long): Discount? {
        if (id <= 0L) {
            return null
        }

        val db = sqlLiteHelper.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM discount WHERE id = ?", arrayOf(id.toString()))

        var discount: Discount? = null
        if (cursor.moveToFirst())
            discount = Discount.fromCursor(cursor)

        cursor.close()
        return discount
    }

    private fun dealDetailSync(id: Long): Deal? {
        if (id <= 0L) {
            return null
        }

        val db = sqlLiteHelper.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM deal WHERE id = ?", arrayOf(id.toString()))

        var deal: Deal? = null
        if (cursor.moveToFirst())
            deal = Deal.fromCursor(cursor)

        cursor.close()
        return deal
    }

    private fun seatBlockDetailSync(id: Long): SeatBlock? {
        if (id <= 0L) {
            return null
        }

        val db = sqlLiteHelper.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM seatBlock WHERE id = ?", arrayOf(id.toString()))

        var seatBlock: SeatBlock? = null
        if (cursor.moveToFirst())
            seatBlock = SeatBlock.fromCursor(cursor)

        cursor.close()
        return seatBlock
    }

    /**
     * Pairs the counts for this check-in with the table-wide totals.
     */
    private fun retrieveCheckStatus(checkInId: String?): Observable<CheckInStatus> {
        return Observable.zip(
                checkInTicketsCount(checkInId),
                allTicketsCount(),
                { checkInCount, total ->
                    CheckInStatus(checkInCount, total)
                }
        )
    }

    companion object {
        private const val TAG = "DatabaseInteractorImpl"

        /**
         * Rows with no matching check-in keep their ticket columns and get null check-in columns.
         */
        private const val LEFT_JOIN_CHECKIN = "LEFT JOIN checkIn ON origin_check_in = timeslot_id"

        /**
         * Evaluates to "checkIn.id AS timeslot_id, checkIn.start ". TimeSlot.fromCursor reads this
         * prefix.
         */
        private val SELECT_TIMESLOT = prefixColumnAs("timeslot_", "id", "checkIn") + ", checkIn.start "

        /**
         * The deal_, discount_ and seat_ aliases are the prefixes that mapTicketWrapper passes to
         * the fromCursor readers. The string ends with a space so a WHERE clause can follow
         * directly.
         */
        private val QUERY_TICKET_DETAIL = "SELECT ticket.*, $SELECT_TIMESLOT, " +
                "deal.color as deal_color, deal.confirmed as deal_confirmed, deal.daysAccepted as deal_daysAccepted, deal.daysAcceptedSince as deal_daysAcceptedSince, deal.name as deal_name, deal.namedTickets as deal_namedTickets, deal.external as deal_external, " +
                "discount.name as discount_name, discount.discountMethod as discount_discountMethod, discount.confirmed as discount_confirmed, " +
                "seatBlock.name as seat_name, seatBlock.hasRows as seat_hasRows " +
                "FROM ticket " +
                "LEFT OUTER JOIN deal ON ticket.deal = deal.id " +
                "LEFT OUTER JOIN discount ON ticket.discount = discount.id " +
                "LEFT OUTER JOIN seatBlock ON ticket.seat_block = seatBlock.id " +
                "$LEFT_JOIN_CHECKIN "

        /**
         * A parent of null or 0 marks a top-level ticket. Child tickets are hidden from the lists
         * and counted through QUERY_PACKAGE_SIZE.
         */
        private const val WHERE_CHILD_NOT_INCLUDED = "ticket.parent IS NULL OR ticket.parent == 0"

        /**
         * Counts the child rows that point at this ticket as their parent.
         */
        private const val QUERY_PACKAGE_SIZE = "(SELECT count(*) FROM ticket as t WHERE t.parent = ticket.id) as package_size"

        /**
         * The page size for ticketsByState. It is public, so other code can size its paging from
         * it.
         */
        const val PAGE_LIMIT = 100

        private fun prefixColumnAs(prefix: String, column: String, table: String) = "$table.$column AS $prefix$column"

        private const val QUERY_DEAL_DETAIL = "SELECT * FROM deal "
        private const val QUERY_DISCOUNT_DETAIL = "SELECT * FROM discount "
        private const val QUERY_SEAT_BLOCK_DETAIL = "SELECT * FROM seatBlock "
    }

    /**
     * Seeded with a value so that every new query runs once without waiting for a write. This
     * field and changeSubject must stay declared above init, because initializers run in textual
     * order.
     */
    private val ticketUpdateSubject = BehaviorSubject.create<Any>(Any())

    /**
     * Bursts collapse into one signal 500 ms after the last write. For example, writes at 0, 100
     * and 300 ms produce one emission at about 800 ms. In RxJava 1, debounce emits on the
     * computation scheduler, so the mapped queries run there.
     */
    private val ticketChanges = ticketUpdateSubject
            .onBackpressureLatest()
            .debounce(500, TimeUnit.MILLISECONDS)
            .doOnNext {
                Log.d(TAG, "CHANGE!")
            }

    /**
     * Holds no replay. Changes reach the database only through the subscription made in init.
     */
    private val changeSubject = PublishSubject.create<TicketChange>()

    init {
        // A window closes after 400 ms or once it holds 1000 changes. For example, 2500 changes in
        // one burst are written as windows of 1000, 1000 and 500, each in its own transaction.
        changeSubject.onBackpressureBuffer()
                .window(400, TimeUnit.MILLISECONDS, 1000).onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .flatMap {
                    // toList emits only when its window closes, so each batch holds everything
                    // that arrived in that window.
                    it.toList()
                }
                .filter {
                    // Time-based windows close even when no change arrived; skipping them avoids
                    // empty transactions and needless change signals.
                    it.isNotEmpty()
                }
                .map { collectedItems ->
                    // do in background
                    val db = sqlLiteHelper.writableDatabase
                    db.beginTransaction()
                    Log.d("DB", "Start transaction on ${Thread.currentThread().name}")
                    var total = 0
                    try {
                        Log.d("DB", "Processing ${collectedItems.size} items on ${Thread.currentThread().name}...")
                        for (item in collectedItems) {
                            // One failing change aborts the whole batch, and the rollback also
                            // undoes the items already processed in it.
                            total += processTicketChange(db, item)
                        }
                        db.setTransactionSuccessful()
                        Log.d("DB", "End transaction on ${Thread.currentThread().name}")
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                        Log.d("DB", "End transaction with ERROR on ${Thread.currentThread().name}")
                    } finally {
                        db.endTransaction()
                    }

                    // on finish
                    notifyTicketChange()

                    total
                }
                .subscribe({
                    // success
                }, { error ->
                    FirebaseCrashlytics.getInstance().recordException(error)
                    Log.d("DB", "Some error man", error)
                })
    }

    /**
     * Each change returns the number of rows affected (or the new row id for a fresh insert),
     * which the batch adds to its total.
     */
    private fun processTicketChange(db: SQLiteDatabase, ticketChange: TicketChange): Int {
        if (db.isReadOnly) {
            // Thrown inside the batch transaction, so the batch's catch turns this into a
            // rollback.
            throw IllegalStateException("Need writable database")
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Only logs; the change is still processed on that thread.
            Log.e("DB", "Doin' it on the ${Thread.currentThread().name}")
        }

        return when (ticketChange.type) {
            TicketChange.Type.ADDED -> insertTicket(db, ticketChange.ticket)
            TicketChange.Type.REMOVED -> removeTicket(db, ticketChange.ticket)
            // CHANGED uses the same path as ADDED: insert, or else a timestamp-guarded update.
            // REMOVED deletes by barcodeId, and any other type changes nothing.
            TicketChange.Type.CHANGED -> insertTicket(db, ticketChange.ticket)
            else -> 0
        }
    }
}
