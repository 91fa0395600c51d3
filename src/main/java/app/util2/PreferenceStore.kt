/*
 * Gives each app setting typed get and set methods that forward to prefs.PreferenceStore under
 * fixed key strings, so a getter and its setter must use the same key, as the storage auto-backup
 * pair does with "20000000". Several boolean checks are derived from stored integers rather than
 * stored themselves.
 */
package app.util2

import android.content.Context

/**
 * Read-side defaults are fixed here; methods without a default rely on those of [prefs.PreferenceStore].
 */
object PreferenceStore {

   fun setAutoBackupToStorageEnabled(value: Boolean) = prefs.PreferenceStore.putBoolean("20000000", value)

   fun setAutoBackupHour(value: Int) = prefs.PreferenceStore.putInt("20000002", value)

   fun setMoveBackupDir(value: Boolean) = prefs.PreferenceStore.putBoolean("MoveBackupDir", value)

   fun setMapCity(value: Int) = prefs.PreferenceStore.putInt("map_city", value)

   fun setMapCluster(value: Boolean) = prefs.PreferenceStore.putBoolean("map_cluster", value)

   fun setMapDark(value: Boolean) = prefs.PreferenceStore.putBoolean("map_dark", value)

   fun setDiscount(value: Float) = prefs.PreferenceStore.putFloat("discount", value)

   fun setReportEndDate(value: String) = prefs.PreferenceStore.putString("report_end_date", value)

   fun setFormula(value: Int) = prefs.PreferenceStore.putInt("formula", value)

   fun setGasPriceUpdateDate(value: Long) = prefs.PreferenceStore.putLong("gas_price_update_date", value)

   fun setRealTimeGasPricesTable(value: Int) = prefs.PreferenceStore.putInt("real_time_gas_prices_table", value)

   fun setSelectedCategory(value: String) = prefs.PreferenceStore.putString("selected_category", value)

   /**
    * Name and icon go under separate keys and are read back by getSelectedScooterName and
    * getSelectedScooterIcon; either may be null here.
    */
   fun setSelectedScooter(name: String?, icon: String?) {
      prefs.PreferenceStore.putString("selected_scooter_name", name)
      prefs.PreferenceStore.putString("selected_scooter_icon", icon)
   }

   fun setReportStartDate(value: String) = prefs.PreferenceStore.putString("report_start_date", value)

   fun setTheme(value: Int) = prefs.PreferenceStore.putInt("theme", value)

   fun getAutoBackupHour(): Int = prefs.PreferenceStore.getInt("20000002", 0)

   fun getMapCity(): Int = prefs.PreferenceStore.getInt("map_city", 1)

   fun isMapCluster(): Boolean = prefs.PreferenceStore.getBoolean("map_cluster", true)

   fun isMapDark(): Boolean = prefs.PreferenceStore.getBoolean("map_dark", true)

   fun getDiscount(): Float = prefs.PreferenceStore.getFloat("discount")

   /**
    * The default argument is evaluated on every call, even when a date is already stored.
    */
   fun getReportEndDate(): String = prefs.PreferenceStore.getString("report_end_date", DateUtils.getToday())

   fun getFormula(): Int = prefs.PreferenceStore.getInt("formula")

   fun getGasPriceUpdateDate(): Long = prefs.PreferenceStore.getLong("gas_price_update_date")

   /**
    * Default 3, so with nothing stored isRealTimeGasPricesTable3 is true and the other two table
    * checks are false.
    */
   fun getRealTimeGasPricesTable(): Int = prefs.PreferenceStore.getInt("real_time_gas_prices_table", 3)

   fun getSelectedCategory(): String = prefs.PreferenceStore.getString("selected_category", "ic_cat_all")

   fun getSelectedScooterIcon(): String = prefs.PreferenceStore.getString("selected_scooter_icon")

   fun getSelectedScooterName(): String = prefs.PreferenceStore.getString("selected_scooter_name")

   fun getReportStartDate(): String = prefs.PreferenceStore.getString("report_start_date", DateUtils.getMonthsAgo(1))

   fun getTheme(): Int = prefs.PreferenceStore.getInt("theme", 1)

   /**
    * Configures prefs.PreferenceStore under the name "Prefs"; no key is removed here.
    */
   fun resetPreferences(context: Context?) {
      // A new prefs.PreferenceStore is built from the context on each call; a null context is
      // passed straight through.
      prefs.PreferenceStore(context).setFileName("Prefs").apply()
   }

   fun isFlag50000000(): Boolean = prefs.PreferenceStore.getBoolean("50000000", false)

   fun isRealTimeGasPricesTable3(): Boolean = getRealTimeGasPricesTable() == 3

   fun isAutoBackupToDriveEnabled(): Boolean = prefs.PreferenceStore.getBoolean("20000001", false)

   fun isAutoBackupToStorageEnabled(): Boolean = prefs.PreferenceStore.getBoolean("20000000", false)

   fun isMoveBackupDir(): Boolean = prefs.PreferenceStore.getBoolean("MoveBackupDir")

   fun isRealTimeGasPricesTable1(): Boolean = getRealTimeGasPricesTable() == 1

   /**
    * Exact string comparison, so any value read other than exactly that literal reports true.
    */
   fun needsCpcUpdate(): Boolean = prefs.PreferenceStore.getString("cpc_need_update") != "3.0.4"

   /**
    * Reads the key directly with the same default as getTheme, so it equals getTheme() == 2 and an
    * unset theme counts as 1.
    */
   fun isThemeTwo(): Boolean = prefs.PreferenceStore.getInt("theme", 1) == 2

   fun isRealTimeGasPricesTable2(): Boolean = getRealTimeGasPricesTable() == 2

   /**
    * Paired with isFlag50000000 on the same key, which reads false when unset.
    */
   fun setFlag50000000(value: Boolean) = prefs.PreferenceStore.putBoolean("50000000", value)

   fun setAutoBackupToDriveEnabled(value: Boolean) = prefs.PreferenceStore.putBoolean("20000001", value)
}
