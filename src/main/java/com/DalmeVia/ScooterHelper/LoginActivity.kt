/*
 * Signs the user in to Firebase anonymously and moves on to MainActivity. onStart reuses an
 * existing signed-in user if there is one; otherwise it starts anonymous sign-in, and
 * onSignInComplete opens the main screen on success. A failed sign-in is only logged and leaves
 * this screen open. The billing hooks are empty.
 */
package com.DalmeVia.ScooterHelper

import android.content.Intent
import android.os.Bundle
import app.util.RemoteConfigManager
import com.anjlab.android.iab.v3.PurchaseData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.android.gms.tasks.Task
import app.log.Logger

class LoginActivity : BaseActivity() {
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    companion object {
        // A static helper that takes the activity explicitly, so the completion lambda passes it
        // in.
        private fun onSignInComplete(activity: LoginActivity, task: Task<*>) {
            if (!task.isSuccessful) {
                Logger.error(task.exception, "signInAnonymously() > failed")
            } else {
                Logger.debug("signInAnonymously() > succeed")
                activity.openMainActivity()
            }
        }
    }

    /**
     * Finishing this activity keeps the login screen out of the back stack.
     */
    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun signInAnonymously() {
        // The listener is scoped to this activity, so it is removed when the activity stops.
        auth.signInAnonymously().addOnCompleteListener(this) { onSignInComplete(this, it) }
    }

    override fun onBillingFailed() {

    }

    override fun onBillingReady() {
    }

    override fun onProductPurchased(item: PurchaseData) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        RemoteConfigManager.instance.fetchRemoteConfig()
    }

    override fun onStart() {
        super.onStart()
        // The also block runs only for a non-null user, which makes user null exactly when sign-in
        // is still needed.
        val user : FirebaseUser? = auth.currentUser?.also { Logger.debug("Already logged in > ${it.uid}"); openMainActivity() }
        if (user == null) {
            Logger.debug("signInAnonymously()")
            signInAnonymously()
        }
    }

}
