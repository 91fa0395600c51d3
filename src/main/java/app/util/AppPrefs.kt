package app.util

import android.content.Context
import com.DalmeVia.ScooterHelper.fragment.BaseBackupFragment
import prefs.PreferenceStore

/**
 * Typed accessors for the values kept in [PreferenceStore].
 */
object AppPrefs {

    /** Initialises the preference store with the "Prefs" file name. */
    @JvmStatic
    fun initPreferences(context: Context?) {
        // Accessors below read the "Prefs" file set here.
        PreferenceStore(context).setFileName("Prefs").apply()
    }

    /** Auto backup to Google Drive, stored under key 20000001. */
    @JvmStatic
    var isAutoBackupToDriveEnabled: Boolean
        get() = PreferenceStore.getBoolean("20000001", false)
        set(value) = PreferenceStore.putBoolean("20000001", value)

    /** Auto backup to storage, stored under key 20000000; reads as false unless [BaseBackupFragment.isExternalStorageWritable] is true. */
    @JvmStatic
    var isAutoBackupToStorageEnabled: Boolean
        get() = BaseBackupFragment.isExternalStorageWritable() && PreferenceStore.getBoolean("20000000", false)
        set(value) = PreferenceStore.putBoolean("20000000", value)

    /** Whether the maintenance tip was shown, stored under key 30000000. */
    @JvmStatic
    var isMaintenanceTipShown: Boolean
        get() = PreferenceStore.getBoolean("30000000", false)
        set(value) = PreferenceStore.putBoolean("30000000", value)

    /** Stored flag under key 50000000. */
    @JvmStatic
    var isFeature50000000Enabled: Boolean
        get() = PreferenceStore.getBoolean("50000000", false)
        set(value) = PreferenceStore.putBoolean("50000000", value)

    /**
     * True when the premium promo (flag 40000000) is on, the install time under 10000000 is
     * positive, and more than seven days have passed since the time stored under 40000001.
     */
    @JvmStatic
    val isPremiumPromoDue: Boolean
        get() {
            // The flag counts as on when it was never stored, so the promo is due by default.
            if (!PreferenceStore.getBoolean("40000000", true)) return false
            // Stored as a long (MainActivity's putLong). A value of zero or less means no install
            // time was recorded, so the result is false.
            val installTime = PreferenceStore.getLong("10000000")
            if (installTime <= 0L) return false
            // 604800000 ms = 7 × 24 × 3600 × 1000, i.e. seven days. If 40000001 was never written,
            // the 10000000 value is the fallback start time. The comparison is strict, so exactly
            // seven days is not yet due.
            return TimeUtils.getCurrentTimeMillis() > PreferenceStore.getLong("40000001", installTime) + 604800000
        }

    /** Stores the premium promo flag 40000000. */
    @JvmStatic
    fun setPremiumPromoEnabled(enabled: Boolean) {
        // Reads of this key default to true, so writing false is the only way to turn off
        // isPremiumPromoDue.
        PreferenceStore.putBoolean("40000000", enabled)
    }

    /** Hour of the day (0 to 23) for the auto backup, stored under key 20000002. */
    @JvmStatic
    var autoBackupHour: Int
        get() = PreferenceStore.getInt("20000002", 0)
        set(value) = PreferenceStore.putInt("20000002", value)

    /** Currently selected map region index. */
    @JvmStatic
    var mapRegion: Int
        get() = PreferenceStore.getInt("map_region", 0)
        set(value) = PreferenceStore.putInt("map_region", value)

    /** Currently selected map city (defaults to 1). */
    @JvmStatic
    var mapCity: Int
        get() = PreferenceStore.getInt("map_city", 1)
        set(value) = PreferenceStore.putInt("map_city", value)

    /** Whether map marker clustering is enabled. */
    @JvmStatic
    var isMapClusterEnabled: Boolean
        get() = PreferenceStore.getBoolean("map_cluster", true)
        set(value) = PreferenceStore.putBoolean("map_cluster", value)

    /** Whether map shows dark theme. */
    @JvmStatic
    var isMapDarkMode: Boolean
        get() = PreferenceStore.getBoolean("map_dark", true)
        set(value) = PreferenceStore.putBoolean("map_dark", value)

    /** Currently selected category name. */
    @JvmStatic
    var selectedCategory: String
        get() = PreferenceStore.getString("selected_category", "ic_cat_all")
        set(value) = PreferenceStore.putString("selected_category", value)

    /** Stores the selected scooter's name and icon. */
    @JvmStatic
    fun setSelectedScooter(name: String?, icon: String?) {
        // Name and icon are written together so the two cached getters stay consistent.
        PreferenceStore.putString("selected_scooter_name", name)
        PreferenceStore.putString("selected_scooter_icon", icon)
    }

    /** Cached scooter icon. */
    @JvmStatic
    val selectedScooterIcon: String
        get() = PreferenceStore.getString("selected_scooter_icon")

    /** Cached scooter display name. */
    @JvmStatic
    val selectedScooterName: String
        get() = PreferenceStore.getString("selected_scooter_name")

    /** Stored map switch state. */
    @JvmStatic
    var isMapSwitchOn: Boolean
        get() = PreferenceStore.getBoolean("map_switch", true)
        set(value) = PreferenceStore.putBoolean("map_switch", value)

    /** Stored integer under key "GasStation". */
    @JvmStatic
    var gasStationType: Int
        get() = PreferenceStore.getInt("GasStation")
        set(value) = PreferenceStore.putInt("GasStation", value)

    /** Records the current time under key 40000001. */
    @JvmStatic
    fun savePremiumPromoTime() {
        // Sets the start time that isPremiumPromoDue measures its seven days from.
        PreferenceStore.putLong("40000001", TimeUtils.getCurrentTimeMillis())
    }
}
