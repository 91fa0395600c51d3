/*
 * Sends the two error events to Firebase Analytics. Until initialize stores an instance, logEvent
 * finds analytics null and drops events without error. truncateParam fits parameter values to a
 * 100-character limit.
 */
package app.util2

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {
    private const val PARAM_MAX_LENGTH = 100

    private var analytics: FirebaseAnalytics? = null

    private fun logEvent(eventName: String, bundle: Bundle) {
        analytics?.logEvent(eventName, bundle)
    }

    fun logGasPriceFetchError(bundle: Bundle) {
        logEvent("gas_price_fetch_error", bundle)
    }

    fun logQrCodeError(bundle: Bundle) {
        logEvent("qr_code_error", bundle)
    }

    /**
     * Null or empty input gives "". A 150-character string comes back as its first 100 characters,
     * and shorter strings are returned unchanged.
     */
    fun truncateParam(param: String?): String {
        if (param == null || param.length == 0) return ""

        if (param.length > PARAM_MAX_LENGTH) return param.substring(0, PARAM_MAX_LENGTH)

        return param
    }

    fun initialize(context: Context) {
        analytics = FirebaseAnalytics.getInstance(context)
    }
}
