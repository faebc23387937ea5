package net.zalrenia.scanner.helper

import com.google.gson.internal.bind.util.ISO8601Utils
import java.io.Serializable
import java.sql.Timestamp
import java.text.DateFormat
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Used for working with dates and times.
 *
 *
 * Extends [Serializable], [Cloneable] and [Comparable].
 *
 */
class Time : Cloneable, Comparable<Time>, Serializable {
    private var locale: Locale
    private val calendar: Calendar

    /**
     * Create an instance of class with current time.
     */
    constructor() {
        locale = Locale.getDefault()
        calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
    }

    /**
     * Create an instance of class from date specification.
     *
     * @param y Year.
     * @param m Month.
     * @param d Day.
     * @param h Hour.
     * @param i Minute.
     * @param s Second.
     *
     * @see Time.Time
     * @see Time.valueOf
     * @see Time.fromFormat
     */
    @JvmOverloads
    constructor(y: Int, m: Int, d: Int, h: Int = 0, i: Int = 0, s: Int = 0) {
        locale = Locale.getDefault()
        // Milliseconds are zeroed so that two instances built from the same fields are equal. The
        // calendar is lenient, so out-of-range fields roll over.
        calendar = Calendar.getInstance()
        set(y, Time.YEAR)
                .set(m, Time.MONTH)
                .set(d, Time.DAY)
                .set(h, Time.HOUR)
                .set(i, Time.MINUTE)
                .set(s, Time.SECOND)
                .set(0, Time.MILLISECOND)
    }

    /**
     * Create an instance of class from milliseconds.
     *
     * @param millis Number of milliseconds.
     *
     * @see Time.Time
     * @see Time.valueOf
     * @see Time.fromFormat
     */
    constructor(millis: Long) {
        locale = Locale.getDefault()
        calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
    }

    /**
     * Create an instance of class from string representation of date/time specified by format.
     *
     * For list of available symbols see [SimpleDateFormat.applyPattern(String String)].
     *
     * @param format   String representation of time format.
     * @param original String representation of to-be-parsed time.
     *
     * @see Time.Time
     * @see Time.valueOf
     * @see Time.fromFormat
     */
    constructor(format: String, original: String?) {
        locale = Locale.getDefault()
        calendar = Calendar.getInstance()
        // Throws IllegalStateException when the input does not match. Blank input keeps the
        // current time.
        fromFormat(format, original)
    }

    /**
     * Create an instance of class from string representation of date.
     *
     * This constructor trying to automatically parse date and time from it's string
     * representation. Supported are formats such as:
     *
     * - yyyy-MM-dd
     * - yyyy-MM-dd HH:mm:ss
     * - yyyy-MM-ddTHH:mm:ss
     * - dd-MM-yyyy
     * - dd-MM-yyyy HH:mm:ss
     * - dd-MM-yyyyTHH:mm:ss
     * - today
     * - yesterday
     * - tomorrow
     *
     * @param identifier String representation of date or time. See supported formats in description.
     * @param millis     Whether parse and format dates in milliseconds
     * @param withTZ     Whether parse and format dates with time zone offset
     *
     * @see Time.Time
     * @see Time.valueOf
     * @see Time.fromFormat
     */
    @JvmOverloads
    constructor(
            identifier: String?,
            millis: Boolean = false,
            withTZ: Boolean = false
    ) {
        val format: String
        locale = Locale.getDefault()
        calendar = Calendar.getInstance()

        // if string representation is empty, return
        if (identifier!!.trim { it <= ' ' }.isEmpty()) {
            return
        }

        // parsing short how to's
        if (identifier == Time.TODAY || identifier == Time.TOMORROW || identifier == Time.YESTERDAY) {
            // Midnight is taken in the default zone. Calendar.add carries tomorrow and yesterday
            // across month and year ends.
            setToMidnight()
            if (identifier == Time.TOMORROW) {
                plus(1, Time.DAY)
            }
            if (identifier == Time.YESTERDAY) {
                minus(1, Time.DAY)
            }

            // parsing date/time
        } else {
            // The padding steps below run in this order and each checks the length left by the one
            // before. "2024-05-01" (10 characters) becomes 19 with " 00:00:00", then 23 with
            // ".000" when millis is true. Changing the order would leave date-only input unpadded.
            val string = StringBuilder(identifier.replace("T", " "))
            when {
                string.length == Time.DATE_LENGTH -> {
                    string.append(" 00:00:00")
                }
            }

            when {
                string.length == Time.DATE_TIME_WITHOUT_SECOND_LENGTH -> {
                    string.append(":00")
                }
            }

            when {
                string.length == Time.DATE_TIME_LENGTH && millis -> {
                    // ".000" is added only when millis is true, because the pattern gains ".SSS"
                    // only in that case.
                    string.append(".000")
                }
            }

            when {
                string.length == Time.DATE_TIME_LENGTH ||
                        string.length == Time.DATE_TIME_MILLIS_LENGTH -> {
                    if (withTZ) {
                        // The offset is that of the current moment in the default zone, not of the
                        // parsed date, so dates on the other side of a DST change get today's
                        // offset. Input whose length is neither 19 nor 23 is taken to carry its
                        // own offset and is left alone.
                        string.append(SimpleDateFormat("Z", locale).format(Date()))
                    }
                }
            }

            // The pattern is chosen from the raw identifier: two digits and a dash at the start
            // mean day first, anything else is read as year first.
            format = if (identifier.matches("[0-9]{2}-.*".toRegex())) {
                "dd-MM-yyyy"
            } else {
                "yyyy-MM-dd"
            }

            val pattern = StringBuilder(format)
            pattern.append(" HH:mm:ss")
            if (millis) {
                pattern.append(".SSS")
            }
            if (withTZ) {
                try {
                    // fromFormat reports parse failures as IllegalStateException, which is what
                    // lets the XXX pattern fall back to the Z pattern. A failure under Z escapes
                    // to the caller.
                    fromFormat("${pattern}XXX", string.toString())
                } catch (ignored: IllegalStateException) {
                    fromFormat("${pattern}Z", string.toString())
                }
            } else {
                fromFormat(pattern.toString(), string.toString())
            }
        }
    }

    /**
     * Create an instance of class from Java date.
     *
     * @param date Java date.
     *
     * @see Time.Time
     * @see Time.valueOf
     * @see Time.fromFormat
     */
    constructor(date: Date) {
        locale = Locale.getDefault()
        calendar = Calendar.getInstance()
        calendar.time = date
    }

    /**
     * Create an instance of class from timestamp.
     *
     * @param time Timestamp.
     *
     * @see Time.Time
     * @see Time.valueOf
     * @see Time.fromFormat
     */
    constructor(time: Timestamp) : this(Date(time.time))

    /**
     * Sets hours, minutes, seconds and milliseconds to zero.
     */
    fun setToMidnight(): Time {
        set(0, Time.HOUR)
        set(0, Time.MINUTE)
        set(0, Time.SECOND)
        set(0, Time.MILLISECOND)
        return this
    }

    /**
     * Converts string representation of date/time specified by format to class instance.
     *
     * For list of available symbols see [SimpleDateFormat.applyPattern(String String)].
     *
     * @param format   String representation of time style.
     * @param original String representation of to-be-parsed time.
     *
     * @see Time.Time
     * @see Time.valueOf
     * @see Time.fromFormat
     */
    fun fromFormat(format: String, original: String?): Time {
        val input = original?.trim { it <= ' ' }

        // Null or blank input leaves the instant unchanged instead of failing.
        if (input == null || input.isBlank()) {
            return this
        }

        // parses as ISO8601 date if format matches pre-defined format
        if (format == Time.ISO8601_FORMAT) {
            calendar.time = ISO8601Utils.parse(input, ParsePosition(0))

            // parse with simple date format
        } else {
            // Parsing uses the default locale and default zone, never this instance's locale or
            // calendar zone. SimpleDateFormat is lenient by default, so "2024-13-01" rolls into
            // the next year rather than failing.
            val parser = SimpleDateFormat(format, Locale.getDefault())
            try {
                calendar.time = parser.parse(input)
            } catch (e: ParseException) {
                throw IllegalStateException(String.format("Time of format '%s' and input '%s' could not be parsed.", format, original), e)
            }
        }

        return this
    }

    /**
     * Resets hours, minutes, seconds and milliseconds, so time is always 00:00:00.000.
     *
     */
    fun resetTime(): Time {
        set(0, Time.HOUR)
        set(0, Time.MINUTE)
        set(0, Time.SECOND)
        set(0, Time.MILLISECOND)
        return this
    }

    /**
     * Sets default time zone to be used to getting values of dates etc. Doesn't change real values of date/time,
     * change how dates are shown.
     *
     */
    fun toUTC(): Time {
        // Only field reads (get, set, plus) follow the new zone. The instant is unchanged. The
        // zone is whatever setDefaultTimeZone last stored, shared by all instances, and UTC
        // until it is first called.
        calendar.timeZone = Time.timeZone ?: TimeZone.getTimeZone("UTC")
        return this
    }

    /**
     * Sets preferred localization of date (used by pretty string).
     *
     * @param locale Desired locale (language).
     */
    fun setLocale(locale: String): Time {
        // The string is taken as a language code only, with no country.
        return setLocale(Locale(locale))
    }

    /**
     * Sets preferred localization of date (used by pretty string).
     *
     * @param locale Desired locale (language).
     */
    fun setLocale(locale: Locale): Time {
        this.locale = locale
        return this
    }

    /**
     * Simply adds seconds, minutes, hours, days, months or years to the set date.
     * Uses Calendar.add(int field, int value) method.
     *
     * @param value       Value to be added.
     * @param distinction Distinction between seconds, minutes, hours, days (also weekdays and weeks), months or years.
     *
     * @see Calendar.add
     */
    fun plus(value: Int, distinction: Int): Time {
        calendar.add(distinction, value)
        return this
    }

    /**
     * Simply subtracts seconds, minutes, hours, days, months or years from the set date.
     * Uses Calendar.add(int field, int value) method.
     *
     * @param value       Value to be subtracted.
     * @param distinction Distinction between seconds, minutes, hours, days (also weekdays and weeks), months or years.
     *
     * @see Calendar.add
     */
    fun minus(value: Int, distinction: Int): Time {
        plus(-value, distinction)
        return this
    }

    /**
     * Set value of seconds, minutes, hours, days, month or year to the set date.
     * Uses Calendar.set(int field, int value) method.
     *
     * @param value       New value.
     * @param distinction Distinction between seconds, minutes, hours, days (also weekdays and weeks),
     * months or years.
     *
     * @see Calendar.set
     */
    operator fun set(value: Int, distinction: Int): Time {
        var value = value
        // Calendar counts months from zero, so callers pass 1-12 and the value is shifted down
        // here; Time(2024, 1, 15) lands in January. get() adds the 1 back, so set and get
        // round-trip.
        if (distinction == Time.MONTH) {
            value--
        }

        calendar.set(distinction, value)
        return this
    }

    /**
     * Get value of seconds, minutes, hours, days, month or year of set date.
     * Uses Calendar.get(int field) method.
     *
     * @param distinction Distinction between seconds, minutes, hours, days (also weekdays and weeks),
     * months or years.
     *
     * @see Calendar.get
     */
    fun get(distinction: Int): Int {
        var monthOffset = 0
        if (distinction == Time.MONTH) {
            monthOffset = 1
        }

        return calendar.get(distinction) + monthOffset
    }

    /**
     * Converts date to ISO 8601 string.
     *
     * @see Time.toString
     * @see Time.toPrettyString
     * @see Time.toUnixTimestamp
     * @see Time.toMillitime
     */
    fun toISO8601String(): String {
        return ISO8601Utils.format(calendar.time, true)
    }

    /**
     * Converts date to ISO 8601 string.
     *
     * @see Time.toISO8601String
     * @see Time.toPrettyString
     * @see Time.toUnixTimestamp
     * @see Time.toMillitime
     */
    override fun toString(): String {
        return toISO8601String()
    }

    /**
     * Converts date to human-readable format in language specified by [Time.setLocale].
     *
     * @see Time.toISO8601String
     * @see Time.toString
     * @see Time.toUnixTimestamp
     * @see Time.toMillitime
     */
    fun toPrettyString(): String {
        // Forces 24-hour output. "h:mm a" becomes "H:mm ", and trim drops the space the removed
        // marker leaves.
        return (SimpleDateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.SHORT,
                locale) as SimpleDateFormat).apply {
            // use 24h time format
            applyPattern(toPattern().replace("h", "H").replace("a", ""))
        }.format(calendar.time).trim()
    }

    /**
     * Converts class instance to Java date.
     *
     * @see Calendar.getTime
     */
    fun toDate(): Date {
        return calendar.time
    }

    /**
     * Converts class instance to Java [Calendar].
     *
     * @see Time.toDate
     */
    fun toCalendar(): Calendar {
        // Returns the internal calendar itself, so changes made through it change this Time.
        return calendar
    }

    /**
     * Converts class instance to milliseconds since epoch.
     *
     * @see Time.toUnixTimestamp
     * @see Time.toString
     * @see Time.toPrettyString
     */
    fun toMillitime(): Long {
        return calendar.timeInMillis
    }

    /**
     * Converts class instance to Unix timestamp in seconds, truncating milliseconds.
     *
     * @see Time.toMillitime
     * @see Time.toString
     * @see Time.toPrettyString
     */
    fun toUnixTimestamp(): Long {
        // Integer division truncates toward zero. For example, -1500 ms gives -1.
        return toMillitime() / 1000
    }

    /**
     * Compare with other time.
     *
     * Truncates milliseconds.
     *
     * @param other Time to compare with.
     * @return Difference in seconds between this time and compared time,
     * clamped to the range of Int.
     */
    override fun compareTo(other: Time): Int {
        // The difference is in whole seconds and can exceed Int over about 68 years, so it is
        // clamped. Only the sign is reliable for ordering.
        val diff = toUnixTimestamp() - other.toUnixTimestamp()
        if (diff < Int.MIN_VALUE) {
            return Int.MIN_VALUE
        } else if (diff > Int.MAX_VALUE) {
            return Int.MAX_VALUE
        }
        return diff.toInt()
    }

    /**
     * Compare with Java date.
     *
     * Truncates milliseconds.
     *
     * @param time Java date to compare with.
     * @return Difference in seconds between this time and compared time,
     * clamped to the range of Int.
     */
    operator fun compareTo(time: Date): Int {
        return compareTo(Time(time))
    }

    /**
     * Check whether time is lower than other time.
     *
     * @param time Time to compare with.
     */
    fun isLowerThan(time: Time): Boolean {
        // Compares full milliseconds, whereas compareTo drops them. Two times 300 ms apart compare
        // as 0 but are still lower and greater.
        return toMillitime() < time.toMillitime()
    }

    /**
     * Check whether time is greater than other time.
     *
     * @param time Time to compare with.
     */
    fun isGreaterThan(time: Time): Boolean {
        // This is "not lower", so equal instants count as greater. min then returns b and max
        // returns a for equal inputs.
        return !isLowerThan(time)
    }

    /**
     * Checks whether time is lower than other Java date.
     *
     * @param date Java date to compare with.
     */
    fun isLowerThan(date: Date): Boolean {
        return isLowerThan(Time(date))
    }

    /**
     * Checks whether time is greater than other Java date.
     *
     * @param date Java date to compare with.
     */
    fun isGreaterThan(date: Date): Boolean {
        return isGreaterThan(Time(date))
    }

    /**
     * Gets difference from now, in seconds, minutes, hours etc.
     *
     * @return Difference from now as string format.
     */
    fun difference(
            sec: String,
            min: String,
            hour: String,
            day: String,
            month: String,
            year: String
    ): String {
        val now = Date()
        // A future time gives negative seconds and always falls into the seconds branch. Months
        // are taken as 30 days and years as 360 days. For example, 90000 s becomes 1500 min, then
        // 25 h, then 1 day. Each format receives a Long.
        val seconds = (now.time - toMillitime()) / 1000

        if (seconds < 60) {
            return String.format(sec, seconds)
        }

        val minutes = seconds / 60
        if (minutes < 60) {
            return String.format(min, minutes)
        }

        val hours = minutes / 60
        if (hours < 24) {
            return String.format(hour, hours)
        }

        val days = hours / 24
        if (days < 30) {
            return String.format(day, days)
        }

        val months = days / 30
        if (months < 12) {
            return String.format(month, months)
        }

        val years = months / 12
        return String.format(year, years)
    }

    /**
     * Clones an object.
     *
     * @return Clone of object.
     */
    public override fun clone(): Time {
        // Only the instant is copied. The locale and any zone set by toUTC fall back to defaults.
        return Time(calendar.time)
    }

    /**
     * Compares calendars of both times.
     *
     * @param other Other time.
     * @return True or false.
     */
    override fun equals(other: Any?): Boolean {
        // Calendar.equals also compares zone and calendar settings, so the same instant in
        // different zones is unequal. The locale is not compared.
        return other is Time
                && other.toCalendar() == calendar
    }

    override fun hashCode(): Int {
        return calendar.hashCode()
    }

    /**
     * Gets calendar week of year.
     *
     * @return Number of week.
     */
    val weekOfYear: Int
        get() = calendar.get(Calendar.WEEK_OF_YEAR)

    /**
     * Gets day of week; 1=monday
     *
     * @return Number of day.
     */
    val dayOfWeek: Int
        get() = (get(Time.WEEKDAY) + 5) % 7 + 1

    /**
     * Gets day of year.
     *
     * @return Number of day.
     */
    val dayOfYear: Int
        get() = get(Calendar.DAY_OF_YEAR)

    /**
     * Gets year.
     *
     * @return Year.
     */
    val year: Int
        get() = get(Time.YEAR)

    /**
     * Gets days in month.
     *
     * @return Number of days.
     */
    val daysOfMonth: Int
        get() = calendar.getActualMaximum(Calendar.DATE)

    /**
     * Was date passed?
     *
     * @return Bool.
     */
    val isPassed: Boolean
        get() = calendar.time.time < Time(Time.TODAY).toMillitime()

    companion object {
        /**
         * ISO 8601 standard date format.
         */
        const val ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"

        /**
         * String representations of some days, but relative to actual date.
         */
        const val TODAY = "today"
        const val TOMORROW = "tomorrow"
        const val YESTERDAY = "yesterday"
        const val NOW = "now"

        /**
         * Time styles.
         */
        const val HOUR = Calendar.HOUR_OF_DAY
        const val MINUTE = Calendar.MINUTE
        const val SECOND = Calendar.SECOND
        const val MILLISECOND = Calendar.MILLISECOND
        const val DAY = Calendar.DATE
        const val WEEK = Calendar.WEEK_OF_MONTH
        const val WEEKDAY = Calendar.DAY_OF_WEEK
        const val MONTH = Calendar.MONTH
        const val YEAR = Calendar.YEAR

        /**
         * Some constants to determine difference from now.
         */
        const val SECONDS_PER_HOUR = 3600
        const val SECONDS_PER_DAY = 86400
        // 30 days times 86400 s. The year constant uses 365 days.
        const val SECONDS_PER_MONTH = 2592000
        const val SECONDS_PER_YEAR = 31536000

        // These are the lengths of "yyyy-MM-dd", of that plus " HH:mm", plus ":ss", and plus
        // ".SSS".
        private const val DATE_LENGTH = 10
        private const val DATE_TIME_WITHOUT_SECOND_LENGTH = 16
        private const val DATE_TIME_LENGTH = 19
        private const val DATE_TIME_MILLIS_LENGTH = 23

        private const val REG_DATE = "\\d{4}-\\d{2}-\\d{2}"
        private const val REG_TIME = "\\d{2}:\\d{2}:\\d{2}"

        /**
         * Default time zone to be used.
         */
        private var timeZone: TimeZone? = null

        /**
         * Determines default time zone to be used to get time.
         *
         * @param timeZoneIdentifier The string used to index the list of time zones [TimeZone.getTimeZone(String)].
         *
         * @see Time.toUTC
         */
        fun setDefaultTimeZone(timeZoneIdentifier: String) {
            // TimeZone.getTimeZone returns GMT for an unknown identifier, with no error.
            Time.timeZone = TimeZone.getTimeZone(timeZoneIdentifier)
        }

        /**
         * Converts date/time string representation to class instance.
         * Alias for constructor [Time.Time].
         *
         * @param identifier String representation of time.
         *
         * @see Time.Time
         * @see Time.fromFormat
         */
        fun valueOf(identifier: String): Time {
            // Uses millis = false and withTZ = false, so only the plain date and date-time forms
            // parse.
            return Time(identifier)
        }

        fun min(a: Date, b: Date): Time {
            return min(Time(a), Time(b))
        }

        fun min(a: Date, b: Time): Time {
            return min(Time(a), b)
        }

        fun min(a: Time, b: Date): Time {
            return min(a, Time(b))
        }

        fun min(a: Time, b: Time): Time {
            return if (a.isGreaterThan(b)) b else a
        }

        fun max(a: Date, b: Date): Time {
            return max(Time(a), Time(b))
        }

        fun max(a: Date, b: Time): Time {
            return max(Time(a), b)
        }

        fun max(a: Time, b: Date): Time {
            return max(a, Time(b))
        }

        fun max(a: Time, b: Time): Time {
            return if (a.isLowerThan(b)) b else a
        }
    }
}
