/*
 * Switches between two tabbed ticket lists (unchecked and checked) and a search result list whose
 * adapter belongs to the presenter. Touching the search input swaps in the result list and shows a
 * hint to start searching. The TicketsView callbacks ticketsLoaded and searchCleared update the
 * empty text or swap the tabs back. The view binding exists only between onCreateView and
 * onDestroyView, so every binding access must happen inside that window. Tapping a result hands
 * the ticket to MainActivity to show its detail.
 */
package net.zalrenia.scanner.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import net.zalrenia.scanner.R
import net.zalrenia.scanner.databinding.FragmentSearchBinding
import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.listener.ItemClickSupport
import net.zalrenia.scanner.mvp.presenter.SearchPresenter
import net.zalrenia.scanner.mvp.view.TicketsView
import net.zalrenia.scanner.ui.activity.MainActivity
import net.zalrenia.scanner.ui.adapter.TicketsPagerAdapter
import net.zalrenia.scanner.ui.fragment.base.BasePresenterFragment

import nucleus.factory.RequiresPresenter

@RequiresPresenter(SearchPresenter::class)
class SearchFragment : BasePresenterFragment<SearchPresenter>(), TicketsView {
    companion object{
        const val TAG = "SearchFragment"
    }

    override val title: CharSequence? = null

    override fun setupActionBar(ab: ActionBar) {
    }

    override fun hideKeyboard() {
        hideSoftKeyboard()
    }

    /**
     * Set to null in onDestroyView so the fragment does not hold the destroyed view hierarchy; the
     * binding getter throws if read while this is null.
     */
    private var _binding: FragmentSearchBinding? = null

    private val binding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabLayout()
        setupSearchRecycler()
        // Returning false leaves the touch unconsumed, so the input still takes focus and opens
        // the keyboard. The switch to search runs only on finger release and only while the
        // presenter is not already searching, so later taps keep the current results and text.
        binding.editSearch.searchInput.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP && !presenter.isSearching) {
                showSearch()
                // show the start-searching hint
                checkEmpty(emptyList(), true)
                binding.editSearch.closeButton.visibility = View.VISIBLE
            }
            false
        }
    }

    private fun setupTabLayout() {
        val titles = arrayOf(
            getString(R.string.unchecked),
            getString(R.string.checked)
        )
        val adaptor = TicketsPagerAdapter(childFragmentManager, titles)

        binding.viewPager.adapter = adaptor
        binding.viewTabLayout.setupWithViewPager(binding.viewPager)
        // Custom views are applied after setupWithViewPager because that call builds the tabs from
        // the adapter; indices 0 and 1 match the two titles above.
        setupTab(binding.viewTabLayout.getTabAt(0), adaptor.getPageTitle(0))
        setupTab(binding.viewTabLayout.getTabAt(1), adaptor.getPageTitle(1))
    }

    private fun setupTab(tab: TabLayout.Tab?, title: CharSequence?) {
        tab?.setCustomView(R.layout.tab_custom)
        // Needs a non-null tab and a tab_custom layout whose root is a TextView, otherwise this
        // cast throws.
        val textView = tab?.customView as TextView
        textView.text = title
    }

    /**
     * Forwards reselection to each TicketListFragment held by the child fragment manager and skips
     * any other child fragment.
     */
    fun reselected() {
        for(f in childFragmentManager.fragments) {
            if (f is TicketListFragment){
                f.reselect()
            }
        }
    }
    /**
     * Empties the search adapter so old results are not shown when search is opened again.
     */
    override fun searchCleared() {
        showLists()
        presenter.adapter.setData(emptyList())
        hideSoftKeyboard()
    }

    private fun setupSearchRecycler() {
        binding.editSearch.setOnSearchListener(presenter)
        val llm = LinearLayoutManager(context)
        llm.isItemPrefetchEnabled = true
        binding.viewRecycler.layoutManager = llm
        binding.viewRecycler.setHasFixedSize(true)
        binding.viewRecycler.adapter = presenter.adapter
        // The position is looked up in the presenter's adapter. A null item, or a host that is not
        // MainActivity, makes the click do nothing.
        ItemClickSupport.addTo(binding.viewRecycler).setOnItemClickListener {
            _: RecyclerView?, position: Int, _: View? ->
            val item: TicketWithTimeslot? = presenter.adapter.getItem(position)
            if (item != null) {
                val activity = activity
                if (activity is MainActivity) {
                    hideSoftKeyboard()
                    activity.showTicketDetail(item)
                }
            }
        }
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        binding.viewRecycler.addItemDecoration(dividerItemDecoration)
    }

    override fun ticketsLoaded(tickets: List<TicketWithTimeslot>) {
        checkEmpty(tickets)
    }

    /**
     * Example: an empty list with initial false and the query "abc" shows the no-data text. An
     * empty list with a blank query, or any empty list with initial true, shows the
     * start-searching hint. A non-empty list hides the text.
     */
    private fun checkEmpty(tickets: List<TicketWithTimeslot>, initial: Boolean = false) {
        if (tickets.isEmpty()) {
            if (!initial && !binding.editSearch.query.isNullOrBlank()) {
                binding.txtEmpty.setText(R.string.search_no_data_text)
            }else{
                binding.txtEmpty.setText(R.string.search_start_searching)
            }
            binding.txtEmpty.visibility = View.VISIBLE
        } else {
            binding.txtEmpty.visibility = View.GONE
        }
    }

    private fun showSearch() {
        binding.viewTabLayout.visibility = View.GONE
        binding.viewPager.visibility = View.GONE
        binding.txtEmpty.visibility = View.GONE
        binding.viewSearch.visibility = View.VISIBLE
        // Clearing the scroll flags stops the app bar from scrolling the search field away. The
        // cast requires editSearch's layout params to be AppBarLayout.LayoutParams.
        val params: AppBarLayout.LayoutParams = binding.editSearch.layoutParams as AppBarLayout.LayoutParams
        // make edit text always visible
        params.scrollFlags = 0
    }

    /**
     * Reverses showSearch's visibility changes, also hides the keyboard, and keeps the search
     * field pinned the same way.
     */
    private fun showLists() {
        binding.txtEmpty.visibility = View.GONE
        binding.viewSearch.visibility = View.GONE
        binding.viewTabLayout.visibility = View.VISIBLE
        binding.viewPager.visibility = View.VISIBLE
        hideSoftKeyboard()
        val params: AppBarLayout.LayoutParams = binding.editSearch.layoutParams as AppBarLayout.LayoutParams
        // make edit text always visible
        params.scrollFlags = 0
    }
}
