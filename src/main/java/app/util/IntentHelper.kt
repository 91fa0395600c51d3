package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.DalmeVia.ScooterHelper.R

/**
 * Utility for launching external intents (browsers, phone calls, email).
 */
object IntentHelper {

    /** Opens a Facebook page in the Facebook app (or the default browser as fallback). */
    @JvmStatic
    fun openFacebook(context: Context?) {
        if (context == null) return
        try {
            val facebookUrl = try {
                context.packageManager.getPackageInfo("com.facebook.katana", 0)
                "fb://facewebmodal/f?href=https://www.facebook.com/ExamplePage"
            } catch (e: PackageManager.NameNotFoundException) {
                "https://www.facebook.com/ExamplePage"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
            // NEW_TASK is required when context is not an Activity, such as the application
            // context; startActivity throws without it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught; the user gets a toast instead of a crash.
            ToastHelper.showToastWithDuration(context, R.string.no_browser)
            e.printStackTrace()
        }
    }

    /** Composes an email intent with [emailAddress] and a prefilled subject. */
    @JvmStatic
    fun sendEmailWithSubject(context: Context?, emailAddress: String, subject: String) {
        sendEmail(context, emailAddress, subject)
    }

    /**
     * Calls [phoneNumber] directly.
     * Uses ACTION_CALL (not ACTION_DIAL); caller must hold CALL_PHONE permission.
     */
    @JvmStatic
    fun dialPhone(context: Context?, phoneNumber: String) {
        if (context == null) return
        // Not caught here: a missing CALL_PHONE grant or a missing handler makes startActivity
        // throw to the caller.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /** Starts the activity [intentClass] with CLEAR_TOP | NEW_TASK. */
    @JvmStatic
    fun launchActivity(context: Context?, intentClass: Class<*>) {
        if (context == null) return
        val intent = Intent(context, intentClass)
        // CLEAR_TOP finishes any activities above an existing instance of intentClass; without
        // SINGLE_TOP that instance is also recreated.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /** Opens an email compose intent. [body] may be null for subject-only. */
    @JvmStatic
    fun sendEmail(context: Context?, emailAddress: String, subject: String, body: String? = null) {
        if (context == null) return
        try {
            // Encoding keeps reserved characters inside the parameter, e.g. "a&b" becomes "a%26b"
            // and cannot start a new query parameter; a space becomes "%20", as mailto links read it.
            val encodedSubject = Uri.encode(subject)
            val mailto = if (body == null) {
                "mailto:$emailAddress?subject=$encodedSubject"
            } else {
                val encodedBody = Uri.encode(body)
                "mailto:$emailAddress?subject=$encodedSubject&body=$encodedBody"
            }
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The address itself
            // is inserted unencoded.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse(mailto)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Opens [url] in the system default browser. */
    @JvmStatic
    fun openUrl(context: Context?, url: String) {
        if (context == null) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Unlike openFacebook, ActivityNotFoundException is not caught here.
        context.startActivity(intent)
    }
}
