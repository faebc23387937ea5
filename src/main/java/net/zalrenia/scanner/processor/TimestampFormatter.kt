/*
 * Turns epoch milliseconds into ISO-8601 strings through Time, parses such strings back, and gives
 * the current time either formatted or as raw digits.
 */
package net.zalrenia.scanner.processor

import net.zalrenia.scanner.helper.Time

class TimestampFormatter {

    fun format(millis: Long): String {
        return format(Time(millis))
    }

    private fun format(date: Time): String {
        return date.toISO8601String()
    }

    @Suppress("unused")
    fun parse(date: String): Time {
        return Time(format = Time.ISO8601_FORMAT, original = date)
    }

    fun currentTimestamp(): String {
        return format(System.currentTimeMillis())
    }

    /**
     * Returns the millisecond count as plain decimal digits, not ISO-formatted.
     */
    fun currentTimestampLong(): String {
        return System.currentTimeMillis().toString()
    }
}
