/*
 * Called by PaginationScrollListener when another page should load.
 */
package net.zalrenia.scanner.listener

interface PaginationListener {

    fun loadMoreItems()

}
