/*
 * The presenter supplies the adapter and loads the pages, and this fragment wires a RecyclerView
 * to it. The scroll listener calls presenter.loadMoreItems. Each ticketsLoaded or ticketsFailed
 * clears the listener's loading flag, and ticketsLoaded also sets whether this was the last page.
 * A tap opens the ticket's detail, but only when the host is MainActivity.
 */
package net.zalrenia.scanner.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import net.zalrenia.scanner.databinding.FragmentListBinding
import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.interactor.DatabaseInteractorImpl
import net.zalrenia.scanner.listener.ItemClickSupport
import net.zalrenia.scanner.listener.PaginationListener
import net.zalrenia.scanner.listener.PaginationScrollListener
import net.zalrenia.scanner.mvp.presenter.TicketListPresenter
import net.zalrenia.scanner.mvp.view.TicketListView
import net.zalrenia.scanner.ui.activity.MainActivity
import net.zalrenia.scanner.ui.fragment.base.BasePresenterFragment
import nucleus.factory.RequiresPresenter

/**
 * One page of the ticket pager: the tickets of one state, loaded a database page at a time as the
 * list is scrolled to its end.
 */
@RequiresPresenter(TicketListPresenter::class)
class TicketListFragment : BasePresenterFragment<TicketListPresenter>(), TicketListView {

    private var _binding: FragmentListBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding
        get() = _binding!!

    private var paginationScrollListener: PaginationScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate, before any view exists, so the presenter is set up once per
        // fragment instance from the arguments and the saved state. requireArguments throws if the
        // fragment was created without arguments.
        presenter.init(requireArguments(), savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llm = LinearLayoutManager(context)
        binding.viewRecycler.layoutManager = llm
        binding.viewRecycler.adapter = presenter.adapter
        paginationScrollListener = PaginationScrollListener(DatabaseInteractorImpl.PAGE_LIMIT, llm).also {
            it.setPaginationListener(object : PaginationListener {
                override fun loadMoreItems() {
                    presenter.loadMoreItems()
                }
            })
            binding.viewRecycler.addOnScrollListener(it)
        }
        // A null item, or a host other than MainActivity, makes the tap do nothing.
        ItemClickSupport.addTo(binding.viewRecycler).setOnItemClickListener { _, position, _ ->
            val item: TicketWithTimeslot? = presenter.adapter.getItem(position)
            val activity = activity
            if (item != null && activity is MainActivity) {
                activity.showTicketDetail(item)
            }
        }
        // This call makes the empty text match the adapter at once, before any page arrives.
        showEmpty()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener and binding belong to the view. Once they are dropped, a late
        // ticketsLoaded, ticketsFailed or reselect reaches only null-safe calls.
        paginationScrollListener = null
        _binding = null
    }

    override val title: CharSequence?
        get() = null

    override fun setupActionBar(ab: ActionBar) {
    }

    /**
     * page is not used: every page updates the flags the same way. A page exactly the limit long
     * keeps paging on, so one more load may return nothing, and that ends it. For example, with a
     * limit of 20, a page of 20 keeps paging on and a following page of 0 ends it.
     */
    override fun ticketsLoaded(tickets: List<TicketWithTimeslot>, page: Int) {
        // A page shorter than the limit is the last one.
        paginationScrollListener?.setLastPage(tickets.size < DatabaseInteractorImpl.PAGE_LIMIT)
        paginationScrollListener?.setLoading(false)
        showEmpty()
    }

    override fun ticketsFailed(throwable: Throwable) {
        // Only loading is cleared and the last-page flag is left as it was, so the listener may
        // ask for more again.
        paginationScrollListener?.setLoading(false)
    }

    /**
     * Scrolls back to the first ticket.
     */
    fun reselect() {
        // This does nothing while the fragment has no view, for example after onDestroyView.
        _binding?.viewRecycler?.scrollToPosition(0)
    }

    private fun showEmpty() {
        // ticketsLoaded calls this, so the adapter must already hold the new page by then.
        _binding?.txtEmpty?.visibility = if (presenter.adapter.itemCount == 0) View.VISIBLE else View.GONE
    }
}
