/*
 * Reference to a related record by id and type, nested in SettingsRelationshipsWrapper.
 */
package net.zalrenia.scanner.domain

data class SettingsContactWrapper(
    var id: Int? = null,
    var type: String? = null
)
