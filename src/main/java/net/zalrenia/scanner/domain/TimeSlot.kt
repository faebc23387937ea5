/*
 * Time slot whose start string is parsed into a Time on each read, or null when start is unset.
 */
package net.zalrenia.scanner.domain

import android.database.Cursor
import net.zalrenia.scanner.db.getString
import net.zalrenia.scanner.helper.Time

data class TimeSlot(var checkInId: String? = null,
                    var start: String? = null) {
    val startTime: Time?
        get() = start?.let { Time("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", it) }

    companion object {
        /**
         * Reads the id column through the optional prefix, such as DB_PREFIX.
         */
        fun fromCursor(cursor: Cursor, prefix: String? = null): TimeSlot =
                TimeSlot(cursor.getString("id", prefix), cursor.getSchedule().start)

        const val DB_PREFIX = "timeslot_"
    }
}
