/*
 * Static helpers that build an Intent, mark it FLAG_ACTIVITY_NEW_TASK so a non-activity Context
 * can start it, and launch it; each returns without doing anything when the Context is null. Only
 * the Facebook and email helpers catch a failed launch, the others let it propagate to the caller.
 */
package app.util2

import app.util.ToastHelper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.DalmeVia.ScooterHelper.R

object IntentHelper {

   @JvmStatic
   fun startActivity(context: Context?, cls: Class<*>) {
      context?.let {
         val intent = Intent(it, cls).apply {
            // If cls is already in the task, CLEAR_TOP finishes the activities above it rather
            // than stacking another copy.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
         }
         it.startActivity(intent)
      }
   }

   @JvmStatic
   fun dialPhone(context: Context?, phoneNumber: String) {
      context?.let {
         // ACTION_CALL places the call directly instead of opening the dialer; the number goes
         // into the tel: URI unencoded.
         Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber")).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.startActivity(this)
         }
      }
   }

   @JvmStatic
   fun openFacebookPage(context: Context?) {
      if (context == null) {
         return
      }
      try {
         val facebookUrl = "https://www.facebook.com/ExamplePage"
         val canOpenFb = try {
            // Throws NameNotFoundException when the Facebook app is absent, which selects the
            // plain web URL instead of the app's fb: link.
            context.packageManager.getPackageInfo("com.facebook.katana", 0)
            true
         } catch (e: PackageManager.NameNotFoundException) {
            false
         }
         val uri = if (canOpenFb) {
            Uri.parse("fb://facewebmodal/f?href=$facebookUrl")
         } else {
            Uri.parse(facebookUrl)
         }
         Intent(Intent.ACTION_VIEW, uri).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(this)
         }
      } catch (e: ActivityNotFoundException) {
         // Reached when no installed app, neither the Facebook app nor a browser, handles the
         // chosen URI.
         ToastHelper.showToast(context, R.string.no_browser)
         e.printStackTrace()
      }
   }

   @JvmStatic
   fun sendEmail(context: Context?, address: String, subject: String, body: String? = null) {
      if (context == null) {
         return
      }
      try {
         // Percent encoding, as mailto links read it: "a b&c" becomes "a%20b%26c". The address
         // itself is inserted unencoded.
         val encodedSubject = Uri.encode(subject)
         // With body "hi" this yields "&body=hi"; a null body adds no parameter, leaving only the
         // subject.
         val encodedBody = body?.let { "&body=" + Uri.encode(it) } ?: ""

         val uri = Uri.parse("mailto:$address?subject=$encodedSubject$encodedBody")
         // ACTION_SENDTO with a mailto: data URI targets email apps; any failure, including no
         // such app, is only printed.
         Intent(Intent.ACTION_SENDTO).apply {
            data = uri
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(this)
         }
      } catch (e: Exception) {
         e.printStackTrace()
      }
   }

   @JvmStatic
   fun openUrl(context: Context?, url: String) {
      context?.let {
         Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.startActivity(this)
         }
      }
   }
}
