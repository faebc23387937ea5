/*
 * Maps a seat block to and from a row of the seatBlock table. contentValues writes all three
 * columns, and fromCursor reads them back with names passed through DbEntity.prefix.
 */
package net.zalrenia.scanner.domain

import android.content.ContentValues
import android.database.Cursor

data class SeatBlock(
    var id: String? = null,
    var name: String? = null,
    var hasRows: Boolean = false
) : DbEntity {

    override fun contentValues() = ContentValues().apply {
        put(ID, id)
        put(NAME, name)
        put(HAS_ROWS, hasRows)
    }

    companion object {
        const val TABLE_NAME = "seatBlock"

        const val ID = "id"
        const val NAME = "name"
        const val HAS_ROWS = "hasRows"

        /**
         * A column the cursor lacks (index -1) keeps its default, so id and name stay null and
         * hasRows false. hasRows is read as an integer where any nonzero value means true.
         */
        fun fromCursor(cursor: Cursor, prefix: String? = null): SeatBlock {
            val idIndex = cursor.getColumnIndex(DbEntity.prefix(ID, prefix))
            val nameIndex = cursor.getColumnIndex(DbEntity.prefix(NAME, prefix))
            val hasRowsIndex = cursor.getColumnIndex(DbEntity.prefix(HAS_ROWS, prefix))

            return SeatBlock().apply {
                if (idIndex >= 0) this.id = cursor.getString(idIndex)
                if (nameIndex >= 0) this.name = cursor.getString(nameIndex)
                if (hasRowsIndex >= 0) this.hasRows = cursor.getInt(hasRowsIndex) != 0
            }
        }
    }
}
