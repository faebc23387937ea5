/*
 * Shows the scanner number, note, owner location and the isGoOut switch.
 */
package net.zalrenia.scanner.mvp.view

interface SettingsView {

    fun showNumber(scannerNumber: String?)

    fun showNote(note: String?)

    fun showOwner(location: String?, isGoOut: Boolean)

    fun switchGoOut(isGoOut: Boolean)
}
