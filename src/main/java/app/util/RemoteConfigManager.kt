/*
 * Reads two JSON values from Firebase Remote Config into shared companion fields: fuel prices for
 * two suppliers with a price date, and string lists for each fuel grade. The first instance is
 * built when the companion is initialised. Its constructor sets a one-second minimum fetch
 * interval, registers defaults from an XML resource and parses whatever values are already active.
 * fetchRemoteConfig then fetches and activates new values. When that task finishes, whether it
 * succeeded or failed, the same parse runs again and overwrites the fields. Readers get the last
 * parsed values, or the field defaults if nothing was parsed.
 */
package app.util

import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.FuelItem
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.log.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Fetches and caches Firebase Remote Config values (GasPrices and QRCode).
 * A shared instance is kept in [instance].
 */
class RemoteConfigManager {
    private val remoteConfig: FirebaseRemoteConfig

    init {
        this.remoteConfig = FirebaseRemoteConfig.getInstance()
        // With a one-second minimum interval, a fetch made more than a second after the previous
        // one is not answered from the cached result.
        val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1L).build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config)
        applyRemoteConfig()
    }

    /** Triggers an async fetch; [applyRemoteConfig] is called when it completes. */
    fun fetchRemoteConfig() {
        try {
            val task = remoteConfig.fetchAndActivate()
            task.addOnCompleteListener { onFetchComplete(this, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies each element of the array under key as a string, so ["a", 3] gives ["a", "3"]; a
     * missing key or an empty array gives an empty list.
     */
    private fun parseStringList(json: JSONObject, key: String): List<String> {
        val list: MutableList<String> = ArrayList()
        val array = json.optJSONArray(key)
        if (array != null) {
            val length = array.length()
            if (length > 0) {
                var i = 0
                do {
                    list.add(array.optString(i))
                    i++
                } while (i < length)
            }
        }
        return list
    }

    /** Pulls GasPrices and QRCode remote config values into static fields. */
    private fun applyRemoteConfig() {
        try {
            val gasPricesJson = remoteConfig.getString("GasPrices")
            // An empty value leaves the price fields as they were. A missing supplier object keeps
            // its previous FuelItem, while a missing grade key inside a present object becomes an
            // empty string through optString.
            if (gasPricesJson.length > 0) {
                val jsonObj = JSONObject(gasPricesJson)
                val cpcObj = jsonObj.optJSONObject("cpc")
                if (cpcObj != null) {
                    cpcFuelItem = FuelItem(
                        "cpc",
                        cpcObj.optString("oil_98"),
                        cpcObj.optString("oil_95"),
                        cpcObj.optString("oil_92"),
                        cpcObj.optString("oil_high")
                    )
                }
                val fpccObj = jsonObj.optJSONObject("fpcc")
                if (fpccObj != null) {
                    fpccFuelItem = FuelItem(
                        "fpcc",
                        fpccObj.optString("oil_98"),
                        fpccObj.optString("oil_95"),
                        fpccObj.optString("oil_92"),
                        fpccObj.optString("oil_high")
                    )
                }
                val dateStr = jsonObj.optString("date")
                // A missing date gives an empty string, which parseDate tries with the dash
                // pattern, fails to parse and turns into 0.
                gasPriceDate = TimeUtils.parseDate(dateStr)
            }
            val qrCodeJson = remoteConfig.getString("QRCode")
            if (qrCodeJson.length > 0) {
                val jsonObj = JSONObject(qrCodeJson)
                // Clearing first means all four grade keys are present afterwards, each possibly
                // an empty list. Malformed JSON throws JSONException and ends the parse at that
                // point, so a bad GasPrices value also skips the QRCode update.
                fuelBrands.clear()
                fuelBrands.put("oil_98", parseStringList(jsonObj, "oil_98"))
                fuelBrands.put("oil_95", parseStringList(jsonObj, "oil_95"))
                fuelBrands.put("oil_92", parseStringList(jsonObj, "oil_92"))
                fuelBrands.put("oil_high", parseStringList(jsonObj, "oil_high"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmField
        var gasPriceDate: Long = 0

        @JvmField
        var cpcFuelItem: FuelItem = FuelItem()

        @JvmField
        var fpccFuelItem: FuelItem = FuelItem()

        @JvmField
        var fuelBrands: MutableMap<String, List<String>> = HashMap()

        // Created last so the fields above are initialised before the constructor fills them.
        @JvmField
        var instance: RemoteConfigManager = RemoteConfigManager()

        /**
         * After a failed fetch, the re-parse reads the values that were already active.
         */
        private fun onFetchComplete(manager: RemoteConfigManager, task: Task<*>) {
            if (task.isSuccessful) {
                Logger.debug("Fetch remote config > succeeded")
            } else {
                Logger.error(task.exception, "Fetch remote config > failed")
            }
            manager.applyRemoteConfig()
        }
    }
}
