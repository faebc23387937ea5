/*
 * Tab-selection callback given the selected and previous tab as Ints, returning a Boolean.
 */
package net.zalrenia.scanner.ui.widget

interface OnTabSelectedListener {

    fun tabSelected(selectedTab: Int, previous: Int, wasSelected: Boolean): Boolean

}
