/*
 * Watches a RecyclerView while it scrolls and asks the PaginationListener for the next page once
 * the end of the loaded items comes into view. A request sets isLoading, and no further request
 * fires until the owner calls setLoading(false). Calling setLastPage(true) stops requests
 * altogether.
 */
package net.zalrenia.scanner.listener

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PaginationScrollListener(private var pageSize: Int, private val layoutManager: RecyclerView.LayoutManager) : RecyclerView.OnScrollListener() {


    private var isLoading: Boolean = false
    private var isLastPage: Boolean = false
    private var paginationListener: PaginationListener? = null

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = layoutManager.getChildCount()
        val totalItemCount = layoutManager.getItemCount()
        // Stays 0 for other layout managers, so in that case the end is only detected when every
        // item is visible.
        var firstVisibleItemPosition = 0
        when (layoutManager) {
            is GridLayoutManager -> {
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            }
        }


        if (!isLoading && !isLastPage) {
            // Example: with pageSize 20 and 20 items, 8 visible items starting at position 12 give
            // 8+12>=20, so a load fires. A list shorter than pageSize never fires one, and a
            // position of -1 (nothing visible) is rejected.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= pageSize) {
                loadMoreItems()
                isLoading = true
            }
        }

    }


    private fun loadMoreItems() {
        paginationListener?.loadMoreItems()
    }

    fun setLastPage(lastPage: Boolean) {
        isLastPage = lastPage
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setPaginationListener(paginationListener: PaginationListener) {
        this.paginationListener = paginationListener
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }


}
