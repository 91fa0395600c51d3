package app.util

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import prefs.PreferenceStore
import java.util.Locale

/**
 * Applies the user's selected language locale to a [ContextThemeWrapper].
 * Reads the stored language preference from [PreferenceStore] and sets the JVM default locale.
 */
object LocaleHelper {

    /** Reads "lang" from preferences and applies the corresponding locale to [context]. */
    @JvmStatic
    fun applyLanguage(context: ContextThemeWrapper) {
        val language = PreferenceStore.getString("lang")
        // An empty value means no language was chosen, so the system locale is kept.
        if (language.isEmpty()) return
        // Every value other than "tw" falls back to US English.
        val locale = if (language == "tw") Locale.TAIWAN else Locale.US
        Locale.setDefault(locale)
        val config = Configuration()
        config.setLocale(locale)
        // Android only accepts this before the wrapper's resources are first used; afterwards it
        // throws IllegalStateException.
        context.applyOverrideConfiguration(config)
    }
}
