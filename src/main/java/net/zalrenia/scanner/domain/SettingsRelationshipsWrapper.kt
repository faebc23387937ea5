/*
 * Holds an optional contact reference, left null unless SettingsWrapper sets one.
 */
package net.zalrenia.scanner.domain

data class SettingsRelationshipsWrapper(
    var contact: SettingsContactWrapper? = null
)
