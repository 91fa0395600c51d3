package app.util

import android.content.Context
import android.net.ConnectivityManager
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * Utility for checking network connectivity and configuring the default SSL socket factory.
 */
object NetworkUtils {

    /** Returns true if the device currently has an active network connection. */
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        if (context == null) return false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when there is no default network.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Installs an SSL socket factory backed by the platform's default trust managers for the
     * default HttpsURLConnection settings; host names are checked by the platform's default verifier.
     */
    @JvmStatic
    fun installDefaultSslSocketFactory() {
        try {
            // Null key and trust managers make init use the platform defaults.
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, null, SecureRandom())
            // Affects only HttpsURLConnection instances created afterwards. If this fails, the
            // error is logged and the previous default factory stays.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
