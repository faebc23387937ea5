/*
 * Holds the optional contact reference for the relationships field of SettingsResponse.
 */
package net.zalrenia.scanner.domain.response

data class SettingsResponseRelationships(
    var contact: SettingsResponseContact? = null
)
