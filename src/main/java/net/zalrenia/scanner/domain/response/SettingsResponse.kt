/*
 * Top-level settings response: id and type plus nested attributes and relationships, all nullable.
 */
package net.zalrenia.scanner.domain.response

data class SettingsResponse(
    var id: String? = null,
    var attributes: SettingsResponseAttributes? = null,
    var relationships: SettingsResponseRelationships? = null,
    var type: String? = null
) : BaseResponse()
