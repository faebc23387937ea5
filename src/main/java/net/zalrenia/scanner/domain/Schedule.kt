/*
 * Describes a start/end schedule with three flags, mapped to Firebase keys through PropertyName
 * and to local table columns through the companion constants. ContentValues.put and
 * Cursor.getSchedule convert in both directions and rely on the same column names.
 */
package net.zalrenia.scanner.domain

import android.content.ContentValues
import android.database.Cursor
import com.google.firebase.database.PropertyName
import net.zalrenia.scanner.db.getBoolean
import net.zalrenia.scanner.db.getString
import net.zalrenia.scanner.helper.Time

data class Schedule(
    var start: String = "",
    var end: String? = null,
    @JvmField @PropertyName("isLongTerm") var longTerm: Boolean = false,
    @JvmField @PropertyName("isHourIgnored") var hourIgnored: Boolean = false,
    @JvmField @PropertyName("isPermanent") var permanent: Boolean = false,
) {

    /**
     * Parsed anew on each access with an ISO-8601 pattern that includes milliseconds and a zone
     * offset.
     */
    val startTime: Time
        get() = Time("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", start)

    val endTime: Time
        get() = Time("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", end)

    companion object {
        const val COL_START = "start"
        const val COL_END = "end"
        const val COL_LONG_TERM = "long_term"
        const val COL_HOUR_IGNORED = "hour_ignored"
        const val COL_PERMANENT = "permanent"
    }
}

/**
 * A null schedule adds no columns at all.
 */
fun ContentValues.put(schedule: Schedule?) {
    if (schedule == null) return

    put(Schedule.COL_START, schedule.start)
    put(Schedule.COL_END, schedule.end)
    put(Schedule.COL_LONG_TERM, schedule.longTerm)
    put(Schedule.COL_HOUR_IGNORED, schedule.hourIgnored)
    put(Schedule.COL_PERMANENT, schedule.permanent)
}

/**
 * A null start column throws, while a null flag column becomes false through the == true check.
 */
fun Cursor.getSchedule(): Schedule {
    return Schedule(
        start = getString(Schedule.COL_START) ?: throw IllegalArgumentException("Schedule.start cannot be null"),
        end = getString(Schedule.COL_END),
        longTerm = getBoolean(Schedule.COL_LONG_TERM) == true,
        hourIgnored = getBoolean(Schedule.COL_HOUR_IGNORED) == true,
        permanent = getBoolean(Schedule.COL_PERMANENT) == true,
    )
}
