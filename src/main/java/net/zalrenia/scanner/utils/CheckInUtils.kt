package net.zalrenia.scanner.utils

import kotlin.comparisons.compareValues
import net.zalrenia.scanner.domain.CheckIn

object CheckInUtils {

    /**
     * An empty list gives the fallback check-in, or a new CheckIn when there is none.
     */
    @JvmStatic
    fun pickCurrentTimeslot(now: Long,
                            list: List<CheckIn>,
                            fallback: String): CheckIn {

        // Sorted by start time, latest first; picks the check-in closest to now, preferring one already started
        val firstSorted = list
            .sortedWith { a, b -> compareValues(b.schedule?.startTime?.toMillitime(), a.schedule?.startTime?.toMillitime()) }
            .firstOrNull()
        val foundCurrent = list
            .sortedWith { a, b -> compareValues(b.schedule?.startTime?.toMillitime(), a.schedule?.startTime?.toMillitime()) }
            .fold(firstSorted) { closest, next ->
                val timeDiff = (next.schedule?.startTime?.toMillitime() ?: Long.MAX_VALUE) - now
                val closestTimeDiff = (closest?.schedule?.startTime?.toMillitime() ?: Long.MAX_VALUE) - now
                // Prefers an already started slot over an upcoming one even if farther: now=100,
                // starts 110 and 0 give diffs 10 and -100, so 0 wins.
                if (Math.abs(timeDiff) < Math.abs(closestTimeDiff) || (closestTimeDiff > 0 && timeDiff < 0))
                    next
                else closest
            }
        return foundCurrent ?:
                list.find { it.id == fallback } ?:
                CheckIn()
    }

}
