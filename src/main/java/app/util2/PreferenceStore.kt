package app.util2

import android.content.Context
import prefs.PreferenceStore as FuelLabels

/**
 * Read-side defaults are fixed here; methods without a default rely on FuelLabels' own.
 */
object PreferenceStore {

   fun setFlag20000000(value: Boolean) = FuelLabels.putBoolean("20000000", value)

   fun setCode20000002(value: Int) = FuelLabels.putInt("20000002", value)

   fun setMoveBackupDir(value: Boolean) = FuelLabels.putBoolean("MoveBackupDir", value)

   fun setMapCity(value: Int) = FuelLabels.putInt("map_city", value)

   fun setMapCluster(value: Boolean) = FuelLabels.putBoolean("map_cluster", value)

   fun setMapDark(value: Boolean) = FuelLabels.putBoolean("map_dark", value)

   fun setDiscount(value: Float) = FuelLabels.putFloat("discount", value)

   fun setReportEndDate(value: String) = FuelLabels.putString("report_end_date", value)

   fun setFormula(value: Int) = FuelLabels.putInt("formula", value)

   fun setGasPriceUpdateDate(value: Long) = FuelLabels.putLong("gas_price_update_date", value)

   fun setRealTimeGasPricesTable(value: Int) = FuelLabels.putInt("real_time_gas_prices_table", value)

   fun setSelectedCategory(value: String) = FuelLabels.putString("selected_category", value)

   /**
    * Writes both keys, either of which may be null.
    */
   fun setSelectedScooter(name: String?, icon: String?) {
      FuelLabels.putString("selected_scooter_name", name)
      FuelLabels.putString("selected_scooter_icon", icon)
   }

   fun setReportStartDate(value: String) = FuelLabels.putString("report_start_date", value)

   fun setTheme(value: Int) = FuelLabels.putInt("theme", value)

   fun getCode20000002(): Int = FuelLabels.getInt("20000002", 0)

   fun getMapCity(): Int = FuelLabels.getInt("map_city", 1)

   fun isMapCluster(): Boolean = FuelLabels.getBoolean("map_cluster", true)

   fun isMapDark(): Boolean = FuelLabels.getBoolean("map_dark", true)

   fun getDiscount(): Float = FuelLabels.getFloat("discount")

   /**
    * Unset dates default to today and to one month before today.
    */
   fun getReportEndDate(): String = FuelLabels.getString("report_end_date", DateUtils.getToday())

   fun getFormula(): Int = FuelLabels.getInt("formula")

   fun getGasPriceUpdateDate(): Long = FuelLabels.getLong("gas_price_update_date")

   /**
    * Defaults to 3, so isRealTimeGasPricesTable3 is true when unset.
    */
   fun getRealTimeGasPricesTable(): Int = FuelLabels.getInt("real_time_gas_prices_table", 3)

   fun getSelectedCategory(): String = FuelLabels.getString("selected_category", "ic_cat_all")

   fun getSelectedScooterIcon(): String = FuelLabels.getString("selected_scooter_icon")

   fun getSelectedScooterName(): String = FuelLabels.getString("selected_scooter_name")

   fun getReportStartDate(): String = FuelLabels.getString("report_start_date", DateUtils.getMonthsAgo(1))

   fun getTheme(): Int = FuelLabels.getInt("theme", 1)

   /**
    * Configures FuelLabels under the name "Prefs"; no key is removed here.
    */
   fun resetPreferences(context: Context?) {
      FuelLabels(context).setFileName("Prefs").apply()
   }

   fun isFlag50000000(): Boolean = FuelLabels.getBoolean("50000000", false)

   fun isRealTimeGasPricesTable3(): Boolean = getRealTimeGasPricesTable() == 3

   fun isFlag20000001(): Boolean = FuelLabels.getBoolean("20000001", false)

   fun isFlag20000000(): Boolean = FuelLabels.getBoolean("20000000", false)

   fun isMoveBackupDir(): Boolean = FuelLabels.getBoolean("MoveBackupDir")

   fun isRealTimeGasPricesTable1(): Boolean = getRealTimeGasPricesTable() == 1

   /**
    * True for any stored value other than exactly "3.0.4", including when unset.
    */
   fun needsCpcUpdate(): Boolean = FuelLabels.getString("cpc_need_update") != "3.0.4"

   /**
    * Reads the key directly, with the same default of 1 as getTheme.
    */
   fun isThemeTwo(): Boolean = FuelLabels.getInt("theme", 1) == 2

   fun isRealTimeGasPricesTable2(): Boolean = getRealTimeGasPricesTable() == 2

   fun setFlag50000000(value: Boolean) = FuelLabels.putBoolean("50000000", value)

   fun setFlag20000001(value: Boolean) = FuelLabels.putBoolean("20000001", value)
}
