/*
 * Static lookups that read a named column of the cursor's current row. A null cursor fails the !!
 * check, and an unknown column name makes getColumnIndexOrThrow throw IllegalArgumentException.
 */
package app.util

import android.database.Cursor

/**
 * Reads the current row's value by column name.
 */
object CursorUtils {
    /** A NULL column reads as "". */
    @JvmStatic
    fun getStringValue(cursor: Cursor?, columnName: String): String =
        cursor!!.getString(cursor.getColumnIndexOrThrow(columnName)) ?: ""

    @JvmStatic
    fun getIntValue(cursor: Cursor?, columnName: String): Int =
        cursor!!.getInt(cursor.getColumnIndexOrThrow(columnName))

    @JvmStatic
    fun getFloatValue(cursor: Cursor?, columnName: String): Float =
        cursor!!.getFloat(cursor.getColumnIndexOrThrow(columnName))
}
