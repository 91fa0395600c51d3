/*
 * Keeps one SharedPreferences file in a companion field that every static getter and setter
 * shares. An instance only picks the file name, and apply() opens the file. So apply() must run
 * before any static call, because each one dereferences the field with !! and throws
 * NullPointerException while it is unset. putObject and getObject store objects as Gson JSON under
 * ordinary string keys. A missing key reads as the empty string, which getObject turns into null.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * The app's static preference store: `PreferenceStore(context).setFileName("Prefs").apply()` opens
 * the file once, then the companion's statics read and write it.
 */
class PreferenceStore(private val context: Context?) {
    /**
     * Used when setFileName is never called.
     */
    private var fileName = "Prefs"

    fun setFileName(name: String): PreferenceStore {
        fileName = name
        return this
    }

    fun apply() {
        // Throws NullPointerException when the store was built with a null context. A later
        // apply() with another name repoints every static call to that file.
        prefs = context!!.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    companion object {
        private var prefs: SharedPreferences? = null
        private val gson = Gson()

        private fun edit() = prefs!!.edit()

        @JvmStatic fun getString(key: String) = getString(key, "")
        /**
         * The ?: def keeps the result non-null although the platform call is typed as nullable.
         */
        @JvmStatic fun getString(key: String, def: String): String = prefs!!.getString(key, def) ?: def
        @JvmStatic fun getInt(key: String) = getInt(key, 0)
        @JvmStatic fun getInt(key: String, def: Int) = prefs!!.getInt(key, def)
        @JvmStatic fun getLong(key: String) = getLong(key, 0L)
        @JvmStatic fun getLong(key: String, def: Long) = prefs!!.getLong(key, def)
        @JvmStatic fun getFloat(key: String) = getFloat(key, 0f)
        @JvmStatic fun getFloat(key: String, def: Float) = prefs!!.getFloat(key, def)
        @JvmStatic fun getBoolean(key: String) = getBoolean(key, false)
        @JvmStatic fun getBoolean(key: String, def: Boolean) = prefs!!.getBoolean(key, def)

        /**
         * apply() updates the in-memory values at once and writes the file in the background, so a
         * read right after a put already sees the new value.
         */
        @JvmStatic fun putString(key: String, value: String?) = edit().putString(key, value).apply()
        @JvmStatic fun putInt(key: String, value: Int) = edit().putInt(key, value).apply()
        @JvmStatic fun putLong(key: String, value: Long) = edit().putLong(key, value).apply()
        @JvmStatic fun putFloat(key: String, value: Float) = edit().putFloat(key, value).apply()
        @JvmStatic fun putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

        /** Stores the object as JSON (Gson). */
        @JvmStatic fun putObject(key: String, value: Any?) = putString(key, gson.toJson(value))

        /** Null when nothing is stored under the key. */
        @JvmStatic fun <T> getObject(key: String, type: Class<T>): T? =
            getString(key).takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, type) }
    }
}
