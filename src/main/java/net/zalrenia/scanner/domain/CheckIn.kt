/*
 * Maps a check-in record to and from database rows. fromCursor builds an instance from one cursor
 * row and can read each column under an optional name prefix. contentValues writes the same
 * columns back under their bare names. Related ids are stored as one ';'-joined string. The
 * schedule goes through separate cursor and ContentValues helpers. timeSlots is neither read nor
 * written here.
 */
package net.zalrenia.scanner.domain

import android.content.ContentValues
import android.database.Cursor
import net.zalrenia.scanner.db.getBoolean
import net.zalrenia.scanner.db.getString

data class CheckIn(
    var id: String? = null,
    var name: String? = null,
    var venueName: String? = null,
    var eventName: String? = null,
    var checkInName: String? = null,
    var giveOutName: String? = null,
    var privateSaleEnds: String? = null,
    var publicSaleEnds: String? = null,
    var timestamp: String? = null,
    var isTimeslot: Boolean = false,
    var unlimitedSale: Boolean = false,
    var relatedCheckIns: List<Long>? = null,
    var timeSlots: List<TimeSlot>? = null,
    var schedule: Schedule? = null
) : DbEntity {

    companion object {
        const val TABLE_NAME = "checkIn"

        const val COL_ID = "id"
        const val COL_NAME = "name"
        const val COL_VENUE_NAME = "venueName"
        const val COL_EVENT_NAME = "eventName"
        const val COL_CHECK_IN_NAME = "checkInName"
        const val COL_GIVE_OUT_NAME = "giveOutName"
        const val COL_PRIVATE_SALE_ENDS = "privateSaleEnds"
        const val COL_PUBLIC_SALE_ENDS = "publicSaleEnds"
        const val COL_TIMESTAMP = "timestamp"
        const val COL_UNLIMITED = "unlimited"
        const val COL_TIMESLOT = "timeslot"
        const val COL_RELATED = "related"
        const val COL_SCHEDULE = "schedule"

        /**
         * With a prefix of "c_", each column is read as "c_name", "c_id" and so on; a null or
         * blank prefix reads the bare names.
         */
        fun fromCursor(cursor: Cursor, prefix: String? = null) = CheckIn().apply {
            id = cursor.getString(DbEntity.prefix(COL_ID, prefix))
            name = cursor.getString(DbEntity.prefix(COL_NAME, prefix))
            venueName = cursor.getString(DbEntity.prefix(COL_VENUE_NAME, prefix))
            eventName = cursor.getString(DbEntity.prefix(COL_EVENT_NAME, prefix))
            checkInName = cursor.getString(DbEntity.prefix(COL_CHECK_IN_NAME, prefix))
            giveOutName = cursor.getString(DbEntity.prefix(COL_GIVE_OUT_NAME, prefix))
            privateSaleEnds = cursor.getString(DbEntity.prefix(COL_PRIVATE_SALE_ENDS, prefix))
            publicSaleEnds = cursor.getString(DbEntity.prefix(COL_PUBLIC_SALE_ENDS, prefix))
            timestamp = cursor.getString(DbEntity.prefix(COL_TIMESTAMP, prefix))
            // A null result from getBoolean falls back to false, here and for the timeslot flag on
            // the next line.
            unlimitedSale = cursor.getBoolean(DbEntity.prefix(COL_UNLIMITED, prefix)) ?: false
            isTimeslot = cursor.getBoolean(DbEntity.prefix(COL_TIMESLOT, prefix)) ?: false
            // The column holds ids joined by ';', so "3;7" reads back as [3, 7] and "" as []. A
            // null column gives a null list.
            relatedCheckIns = cursor.getString(DbEntity.prefix(COL_RELATED, prefix))?.split(";")?.filter { it.isNotEmpty() }?.map { it.toLong() }
            // The schedule is read without the prefix, and any exception while reading it leaves
            // schedule null instead of failing the whole row.
            schedule = runCatching {cursor.getSchedule()}.getOrNull()
        }
    }

    /**
     * Column names are written without any prefix, so a row read under a prefix is saved back to
     * the bare columns.
     */
    override fun contentValues() = ContentValues().apply {
        put(COL_ID, id)
        put(COL_NAME, name)
        put(COL_VENUE_NAME, venueName)
        put(COL_EVENT_NAME, eventName)
        put(COL_CHECK_IN_NAME, checkInName)
        put(COL_GIVE_OUT_NAME, giveOutName)
        put(COL_PRIVATE_SALE_ENDS, privateSaleEnds)
        put(COL_PUBLIC_SALE_ENDS, publicSaleEnds)
        put(COL_TIMESTAMP, timestamp)
        put(COL_UNLIMITED, unlimitedSale)
        put(COL_TIMESLOT, isTimeslot)
        put(schedule)
        // A null list leaves the column out of the values entirely; [3, 7] is stored as "3;7", and
        // an empty list as "", which fromCursor reads back as [].
        relatedCheckIns?.joinToString(";")?.let {
            put(COL_RELATED, it)
        }
    }
}
