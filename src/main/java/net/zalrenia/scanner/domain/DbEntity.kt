/*
 * Declares rows that convert to ContentValues, plus a helper that puts an optional prefix before
 * column names.
 */
package net.zalrenia.scanner.domain

import android.content.ContentValues

interface DbEntity {
    companion object {
        fun prefix(column: String, prefix: String?) = if (prefix.isNullOrBlank()) column else prefix + column
    }

    fun contentValues(): ContentValues
}
