/*
 * Wraps Google Sign-In: construction builds a client that requests an ID token for the given
 * client ID plus the email, startSignIn launches that client's sign-in screen, and the caller
 * passes the returned Intent to signInFromIntent to get the account. The companion factory builds
 * a separate client with the email and two Drive scopes but no ID token, unrelated to the
 * instance's client.
 */
package app.util2

import app.log.Logger

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope

class GoogleSignInHelper(
   private val activity: Activity?,
   clientId: String
) {

   /**
    * Set only by the secondary constructor, whose body runs after init, so init never sees it;
    * startSignIn prefers it so the result reaches the fragment.
    */
   private var fragment: Fragment? = null

   /**
    * Stays null when the activity is null, for example a fragment not yet attached, and then
    * startSignIn does nothing.
    */
   private var signInClient: GoogleSignInClient? = null

   constructor(fragment: Fragment, clientId: String) : this(fragment.activity, clientId) {
      this.fragment = fragment
   }

   fun signInFromIntent(data: Intent?): GoogleSignInAccount? {

      if (data != null) {
         try {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // getResult throws ApiException when the task failed, so the catch below handles
            // sign-in failures; a null data Intent skips straight to returning null.
            val result = task.getResult(ApiException::class.java)

            if (result != null) {
               Logger.debug("signInWithGoogleFromIntent() > succeed")
               return result
            } else {
               Logger.error(task.exception, "signInWithGoogleFromIntent() > failed")
            }
         } catch (e: ApiException) {
            Logger.error(e, "signInWithGoogleFromIntent() > failed")
         }
      }
      return null
   }

   fun startSignIn() {
      signInClient?.let { client ->
         when {
            // 9001 is the request code; the caller's onActivityResult must match it before handing
            // the Intent to signInFromIntent.
            fragment != null -> fragment!!.startActivityForResult(client.signInIntent, 9001)
            activity != null -> activity.startActivityForResult(client.signInIntent, 9001)
         }
      }
   }

   init {
      activity?.let {
         val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestEmail()
            .build()
         signInClient = GoogleSignIn.getClient(activity, options)
      }
   }

   companion object SignInClientFactory {

      @JvmStatic
      fun createSignInClient(context: Context?): GoogleSignInClient? {
         context?.let {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
               .requestEmail()
               .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
               .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
               .build()
            return GoogleSignIn.getClient(it, options)
         }
         return null
      }
   }
}
