/*
 * Pairs a ticket with the kind of change made to it, coded as an integer.
 */
package net.zalrenia.scanner.domain

data class TicketChange (

        var type: Int,
        val ticket: Ticket) {

    interface Type {
        companion object {
            /**
             * Type holds no members itself; it only namespaces these integer constants for the
             * type field.
             */
            const val ADDED = 1
            const val REMOVED = 2
            const val CHANGED = 3
        }
    }
}
