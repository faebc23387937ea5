/*
 * Tickets sorted into the four actions a synchronization pass applies.
 */
package net.zalrenia.scanner.domain

data class SynchronizationResult(
    val addToDb: List<Ticket>,
    val removeFromDb: List<Ticket>,
    val updateDb: List<Ticket>,
    val updateFirebase: List<Ticket>
)
