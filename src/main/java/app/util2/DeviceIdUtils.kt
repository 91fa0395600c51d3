/*
 * Builds a device identifier by joining ANDROID_ID and Build.SERIAL with a hyphen.
 */
package app.util2

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceIdUtils {
    @JvmStatic
    fun getDeviceId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) +
                "-" + Build.SERIAL
    }
}
