/*
 * Callbacks OptionsMenu fires for its buttons; backdrop taps also call onCloseClicked.
 */
package net.zalrenia.scanner.ui.widget

interface OnOptionsMenuItemClickListener {
    fun onManualClicked()
    fun onSettingsClicked()
    fun onDatabaseRefreshClicked()
    fun onCloseClicked()
}
