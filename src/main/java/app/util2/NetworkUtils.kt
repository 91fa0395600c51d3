package app.util2

import android.content.Context
import android.net.ConnectivityManager
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

object NetworkUtils {

   @JvmStatic
   fun isNetworkAvailable(context: Context?): Boolean {
      var isAvailable = false
      context?.let {
         val manager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
         val info = manager.activeNetworkInfo
         isAvailable = info != null && info.isConnected
      }
      return isAvailable
   }

   /**
    * Installs the default trust managers, validating chains against the platform store for every
    * later HttpsURLConnection. Failures are only logged, leaving the previous factory.
    */
   @JvmStatic
   fun installDefaultSslSocketFactory() {
      // Install trust managers that validate certificate chains against the platform trust store
      try {
         val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
         trustManagerFactory.init(null as KeyStore?)
         val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
         val sslContext: SSLContext = SSLContext.getInstance("SSL")
         sslContext.init(null, trustManagers, SecureRandom())
         HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
      } catch (e: Exception) {
         e.printStackTrace()
      }
   }

   /**
    * Returns exactly what the platform default verifier decides.
    */
   @JvmStatic
   private fun verifyHostname(hostname: String, session: SSLSession): Boolean =
      HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
}
