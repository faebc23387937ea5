/*
 * Contact reference with numeric id and type, reached through SettingsResponseRelationships.
 */
package net.zalrenia.scanner.domain.response

data class SettingsResponseContact(
    var id: Int? = null,
    var type: String? = null
)
