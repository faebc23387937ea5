package net.zalrenia.scanner.mvp.presenter.model

/**
 * Holds a main item and optional extras; allData returns a new list with main first, then any
 * extras.
 */
data class CheckInLoadingData<T>(val main: T, val additional: List<T>? = null) {

    fun allData(): List<T> {
        val data = mutableListOf(main)

        additional?.let {
            data += it
        }

        return data
    }

}
