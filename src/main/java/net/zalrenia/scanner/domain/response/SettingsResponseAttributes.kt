/*
 * Nullable attribute fields nested in SettingsResponse; data class equality compares all six
 * fields.
 */
package net.zalrenia.scanner.domain.response

data class SettingsResponseAttributes(
    var index: Int? = null,
    var brand: String? = null,
    var model: String? = null,
    var note: String? = null,
    var holder: String? = null,
    var apiLevel: String? = null
)
