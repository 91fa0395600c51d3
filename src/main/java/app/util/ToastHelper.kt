package app.util

import android.content.Context
import android.widget.Toast

/**
 * Convenience wrapper around [android.widget.Toast].
 */
object ToastHelper {

    /** Shows a Toast with the given string resource and the specified duration. */
    @JvmStatic
    fun showToastWithDuration(context: Context?, messageRes: Int, duration: Int = Toast.LENGTH_SHORT) {
        // A null context shows nothing. Toast.makeText needs a thread with a Looper, normally the
        // main thread.
        if (context != null) {
            Toast.makeText(context, messageRes, duration).show()
        }
    }

    /** Shows a short Toast with the given string resource. */
    @JvmStatic
    fun showToast(context: Context?, messageRes: Int) {
        showToastWithDuration(context, messageRes)
    }
}
