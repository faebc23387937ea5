/*
 * Maps a discount record to and from a database row in the same way as Deal. contentValues writes
 * the four fields under the column constants, and fromCursor fills a new Discount from whichever
 * of those columns the cursor has.
 */
package net.zalrenia.scanner.domain

import android.content.ContentValues
import android.database.Cursor
import net.zalrenia.scanner.domain.DbEntity.Companion.prefix

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Firebase Realtime Database deserialization skips any properties in the data that this class does
 * not declare.
 */
@IgnoreExtraProperties
data class Discount(
    var name: String? = null,
    var id: String? = null,
    var confirmType: String = Deal.ConfirmType.NONE,
    var discountMethod: String? = null
) : DbEntity {

    /**
     * These are the allowed values for discountMethod, which is stored as plain text and is not
     * checked against them.
     */
    interface Method {
        companion object {
            const val ABSOLUTE = "ABSOLUTE"
            const val TARGET = "TARGET"
            const val RELATIVE = "RELATIVE"
        }
    }

    override fun contentValues(): ContentValues = ContentValues().apply {
        put(NAME, name)
        put(ID, id)
        put(CONFIRMED, confirmType)
        put(DISCOUNT_METHOD, discountMethod)
    }

    companion object {
        const val TABLE_NAME = "discount"
        const val NAME = "name"
        const val ID = "id"
        const val CONFIRMED = "confirmed"
        const val DISCOUNT_METHOD = "discountMethod"

        /**
         * Columns missing from the cursor (index -1) leave their fields at the defaults, and a
         * NULL confirmed value becomes Deal.ConfirmType.NONE.
         */
        fun fromCursor(cursor: Cursor, pref: String? = null): Discount {
            val nameCol = cursor.getColumnIndex(prefix(NAME, pref))
            val idCol = cursor.getColumnIndex(prefix(ID, pref))
            val confirmCol = cursor.getColumnIndex(prefix(CONFIRMED, pref))
            val discountMethodCol = cursor.getColumnIndex(prefix(DISCOUNT_METHOD, pref))

            return Discount().apply {
                if (nameCol >= 0) name = cursor.getString(nameCol)
                if (idCol >= 0) id = cursor.getString(idCol)
                if (discountMethodCol >= 0) discountMethod = cursor.getString(discountMethodCol)
                if (confirmCol >= 0) confirmType = (cursor.getString(confirmCol) ?: Deal.ConfirmType.NONE)
            }
        }
    }
}
