/*
 * Pairs a main check-in id with optional extra ids; allData lists the main id first.
 */
package net.zalrenia.scanner.interactor

data class CurrentCheckIn(
    val main: String,
    val additional: List<String>? = null,
) {
    fun allData(): List<String> {
        val result = arrayListOf<String>()
        // A blank main id yields [] even when extras exist.
        if (main.isBlank()) {
            return result
        }
        result.add(main)
        if (!additional.isNullOrEmpty()) {
            result.addAll(additional)
        }
        return result
    }
}
