/*
 * Maps a deal record to and from a database row. contentValues writes each field as a column/value
 * pair, and fromCursor builds a new Deal from the cursor's current row. Both use the same
 * column-name constants, so a written row reads back into the same values. The nested interfaces
 * hold the allowed string values for confirmType and daysAcceptedSince.
 */
package net.zalrenia.scanner.domain

import android.content.ContentValues
import android.database.Cursor
import net.zalrenia.scanner.domain.DbEntity.Companion.prefix

/**
 * The fields are mutable and have defaults, so fromCursor can start from an empty instance and
 * fill in only the columns it finds.
 */
data class Deal(
    var id: String? = null,
    var color: Int = 0,
    var confirmType: String = ConfirmType.NONE,
    var daysAccepted: Int? = null,
    var daysAcceptedSince: String? = null,
    var external: Boolean = false,
    var name: String? = null,
    var namedTickets: Boolean = false
) : DbEntity {

    interface ConfirmType {
        companion object {
            const val ALL: String = "ALL"
            const val ONLINE: String = "ONLINE"
            const val NONE: String = "NONE"
        }
    }

    interface DaysAcceptedSince {
        companion object {
            const val PAYMENT: String = "PAYMENT"
            const val FIRST_CHECK_IN: String = "FIRST_CHECK_IN"
        }
    }

    override fun contentValues(): ContentValues = ContentValues().apply {
        put(ID, id)
        put(COLOR, color)
        // confirmType is stored under the column named confirmed, so readers must look it up by
        // CONFIRMED and not by the property name.
        put(CONFIRMED, confirmType)
        put(DAYS_ACCEPTED, daysAccepted)
        put(DAYS_ACCEPTED_SINCE, daysAcceptedSince)
        put(NAME, name)
        put(EXTERNAL, external)
        put(NAMED_TICKETS, namedTickets)
    }

    companion object {
        const val TABLE_NAME: String = "deal"
        const val ID: String = "id"
        const val COLOR: String = "color"
        const val CONFIRMED: String = "confirmed"
        const val DAYS_ACCEPTED: String = "daysAccepted"
        const val DAYS_ACCEPTED_SINCE: String = "daysAcceptedSince"
        const val NAME: String = "name"
        const val EXTERNAL: String = "external"
        const val NAMED_TICKETS: String = "namedTickets"

        /**
         * Each column name is passed to prefix together with pref, so callers can read columns
         * stored under prefixed names.
         */
        fun fromCursor(cursor: Cursor, pref: String? = null): Deal {
            // getColumnIndex returns -1 for an absent column, so each field below is set only when
            // its column exists and otherwise keeps its default.
            val posId = cursor.getColumnIndex(prefix(ID, pref))
            val posColor = cursor.getColumnIndex(prefix(COLOR, pref))
            val posConfirm = cursor.getColumnIndex(prefix(CONFIRMED, pref))
            val posDaysAccepted = cursor.getColumnIndex(prefix(DAYS_ACCEPTED, pref))
            val posDaysAcceptedSince = cursor.getColumnIndex(prefix(DAYS_ACCEPTED_SINCE, pref))
            val posName = cursor.getColumnIndex(prefix(NAME, pref))
            val posExternal = cursor.getColumnIndex(prefix(EXTERNAL, pref))
            val posNamed = cursor.getColumnIndex(prefix(NAMED_TICKETS, pref))

            return Deal().apply {
                if (posId >= 0) id = cursor.getString(posId)
                if (posColor >= 0) color = cursor.getInt(posColor)
                // A SQL NULL falls back to NONE, so confirmType is never null.
                if (posConfirm >= 0) confirmType = cursor.getString(posConfirm) ?: ConfirmType.NONE
                // The isNull check keeps a NULL daysAccepted as null instead of reading it through
                // getInt as a number.
                if (posDaysAccepted >= 0 && !cursor.isNull(posDaysAccepted)) daysAccepted = cursor.getInt(posDaysAccepted)
                if (posDaysAcceptedSince >= 0) daysAcceptedSince = cursor.getString(posDaysAcceptedSince)
                if (posName >= 0) name = cursor.getString(posName)
                // Booleans come back as integers: 1 or any other nonzero value gives true, and 0
                // gives false.
                if (posNamed >= 0) namedTickets = cursor.getInt(posNamed) != 0
                if (posExternal >= 0) external = cursor.getInt(posExternal) != 0
            }
        }
    }
}
