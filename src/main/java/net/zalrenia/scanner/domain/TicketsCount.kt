/*
 * Checked, total and cancelled ticket counts; EMPTY is the all-zero instance.
 */
package net.zalrenia.scanner.domain

data class TicketsCount(
    val checked: Int, val all: Int, val cancelled: Int
) {
    companion object {
        val EMPTY = TicketsCount(
                checked = 0,
                all = 0,
                cancelled = 0
        )
    }
}
