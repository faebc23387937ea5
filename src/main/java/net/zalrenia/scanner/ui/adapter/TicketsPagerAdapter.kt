/*
 * Builds a tabbed pager whose page count and titles come from titles. Position 0 shows the ticket
 * list for "ACTIVE", and every other position shows the list for "CHECKED".
 */
package net.zalrenia.scanner.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import net.zalrenia.scanner.mvp.presenter.TicketListPresenter

class TicketsPagerAdapter(
    fm: FragmentManager,
    private val titles: Array<String>
) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment =
        if (position == 0) TicketListPresenter.newInstance("ACTIVE")
        else TicketListPresenter.newInstance("CHECKED")


    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    override fun getCount() = titles.size
}
