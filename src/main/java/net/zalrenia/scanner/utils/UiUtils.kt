/*
 * Converts display units, folds text for search matching and formats check-in dates for display.
 */
package net.zalrenia.scanner.utils

import android.content.Context
import android.text.format.DateUtils
import android.util.DisplayMetrics
import java.text.Normalizer
import java.util.Locale
import net.zalrenia.scanner.domain.CheckIn
import net.zalrenia.scanner.domain.Schedule

object UiUtils {

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates, so 10 dp at 480 dpi gives 30
     * px.
     */
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()

    fun normalize(query: CharSequence?): String? {
        // Splits accented letters apart, strips the combining marks and lowercases, so "Élan"
        // becomes "elan"; null gives null.
        return query?.let { Normalizer.normalize(it, Normalizer.Form.NFD).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "").lowercase(Locale.getDefault()) }
    }

    fun formatTimeslot(context: Context, checkIn: CheckIn, schedule: Schedule): String {
        // The time of day is added only for non-timeslot, short-term schedules whose hour is not
        // ignored.
        val flags = DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_24HOUR or DateUtils.FORMAT_NUMERIC_DATE or
                (if (!schedule.hourIgnored && !checkIn.isTimeslot && !schedule.longTerm) DateUtils.FORMAT_SHOW_TIME else 0)

        return if (checkIn.isTimeslot)
            // This uses the check-in's own schedule, not the one passed in; a null schedule or
            // start throws.
            DateUtils.formatDateTime(context, checkIn.schedule?.startTime!!.toMillitime(), flags)
        else if (schedule.longTerm)
            DateUtils.formatDateTime(context, schedule.startTime.toMillitime(), flags) +
                    " – " +
                    DateUtils.formatDateTime(context, schedule.endTime.toMillitime(), flags)
        else
            DateUtils.formatDateTime(context, schedule.startTime.toMillitime(), flags)
    }
}
