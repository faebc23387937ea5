/*
 * Shows a tab layout linked to a view pager whose pages come from TicketsPagerAdapter, with tab
 * titles read from the ticket_pages string array. The binding is held only while the view exists.
 */
package net.zalrenia.scanner.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import net.zalrenia.scanner.R
import net.zalrenia.scanner.databinding.FragmentTicketsBinding
import net.zalrenia.scanner.ui.adapter.TicketsPagerAdapter
import net.zalrenia.scanner.ui.fragment.base.BaseFragment

class TicketsFragment : BaseFragment() {

    private var _binding: FragmentTicketsBinding? = null

    private val binding
        get() = _binding!!

    /**
     * Returns no title, so this container sets none of its own.
     */
    override val title: CharSequence?
        get() = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentTicketsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child fragment manager is used because the pages are nested inside this fragment.
        // setupWithViewPager has to run after the adapter is set so the tabs take their titles
        // from it.
        binding.viewPager.adapter = TicketsPagerAdapter(childFragmentManager, resources.getStringArray(R.array.ticket_pages))
        binding.viewTabLayout.setupWithViewPager(binding.viewPager)
    }

    override fun setupActionBar(ab: ActionBar) {
    }

    companion object {
        const val TAG = "TicketsFragment"

        fun newInstance() = TicketsFragment()
    }
}
