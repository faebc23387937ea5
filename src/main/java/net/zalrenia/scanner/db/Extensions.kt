/*
 * Null-returning column readers for Cursor: each one looks the column up by name and yields null
 * when the column is absent, instead of reading at index -1.
 */
package net.zalrenia.scanner.db

import android.database.Cursor
import net.zalrenia.scanner.helper.Time

/**
 * With prefix "t_" and column "id", this reads column "t_id".
 */
fun Cursor.getString(column: String, prefix: String? = null): String? =
    getSafeColumnIndex(if (prefix == null) column else prefix + column)?.let { getString(it) }

fun Cursor.getLong(column: String, prefix: String? = null): Long? =
    getSafeColumnIndex(if (prefix == null) column else prefix + column)?.let { getLong(it) }

fun Cursor.getBoolean(column: String) = getSafeColumnIndex(column)?.let { getInt(it) != 0 }

fun Cursor.getTime(column: String) = getSafeColumnIndex(column)
    ?.let { Time(Time.ISO8601_FORMAT, getString(it)) }

private fun Cursor.getSafeColumnIndex(column: String): Int? {
    val index = getColumnIndex(column)
    return if (index >= 0) index else null
}
