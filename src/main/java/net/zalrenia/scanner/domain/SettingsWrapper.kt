/*
 * Builds a settings payload from a ScannerInfo and the running device's brand, model and API
 * level. The id, type, attributes and relationships are all set once in init.
 */
package net.zalrenia.scanner.domain

import android.os.Build
import net.zalrenia.scanner.interactor.ScannerInfo

class SettingsWrapper(scanner: ScannerInfo) {
    val id: String?

    val attributes: SettingsAttributesWrapper

    val type: String?

    var relationships: SettingsRelationshipsWrapper

    init {
        id = scanner.scannerId
        // An index of -1 means no index and is sent as null.
        val index = if (scanner.index == -1) null else scanner.index
        val brand = Build.BRAND
        val model = Build.MODEL
        val note = scanner.note
        val holder = scanner.holder
        val apiLevel = Build.VERSION.SDK_INT.toString()
        attributes = SettingsAttributesWrapper(
            index,
            brand,
            model,
            note,
            holder,
            apiLevel
        )
        type = scanner.type
        relationships = SettingsRelationshipsWrapper()
        // Relationships stay empty unless isGoOutOwner is set, and then goOutOwnership is linked
        // as a contact id.
        if (scanner.isGoOutOwner) {
            relationships = SettingsRelationshipsWrapper(SettingsContactWrapper(scanner.goOutOwnership, "contact"))
        }
    }
}
