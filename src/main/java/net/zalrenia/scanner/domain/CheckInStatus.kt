/*
 * Holds ticket counts for the current check-in and, optionally, for the whole database.
 */
package net.zalrenia.scanner.domain

data class CheckInStatus(
    val currentCheckIn: TicketsCount,
    var allDb: TicketsCount?
    )
