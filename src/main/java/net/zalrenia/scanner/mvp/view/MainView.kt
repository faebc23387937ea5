/*
 * Callbacks a main screen implements for login results, item selection, the menu, tab reselection
 * and ticket synchronization progress.
 */
package net.zalrenia.scanner.mvp.view

interface MainView {

    fun loginFailed()

    fun loginSuccess()

    /**
     * 0 is the scanner and 1 is search.
     */
    fun itemSelected(itemId: Int)

    fun showMenu()

    fun synchronizeTicketsStarted()

    fun synchronizeTicketsFinished()

    fun synchronizeTicketsFailed()

    fun tabReselected(selectedTab: Int)
}
