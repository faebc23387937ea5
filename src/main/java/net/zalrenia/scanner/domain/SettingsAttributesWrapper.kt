/*
 * Device and scanner details that SettingsWrapper fills in as its attributes.
 */
package net.zalrenia.scanner.domain

data class SettingsAttributesWrapper(
    val index: Int?,
    val brand: String,
    val model: String,
    val note: String?,
    val holder: String?,
    val apiLevel: String
)
