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
        // XXX parses an offset such as +01:00, and SSS parses milliseconds.
        return Time(format = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", original = date)
    }

    fun currentTimestamp(): String {
        return format(System.currentTimeMillis())
    }

    fun currentTimestampLong(): String {
        // Epoch milliseconds as a decimal string.
        return System.currentTimeMillis().toString()
    }
}
