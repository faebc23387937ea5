/*
 * Receives search text changes; hardSearch is false when omitted.
 */
package net.zalrenia.scanner.ui.widget

interface OnSearchListener {

    fun onSearch(search: CharSequence?, hardSearch: Boolean = false)

    fun onSearchClear()

}
