/*
 * Entry screen that makes sure a Firebase user exists before it opens MainActivity. On each start
 * it reuses the signed-in user or signs in anonymously. On success it starts MainActivity and
 * finishes itself, so Back does not return here. A failed sign-in is only logged, and the screen
 * stays open. Consent initialization runs once in onCreate.
 */
package com.DalmeVia.ScooterHelper.ui

import app.log.Logger

import android.content.Intent
import android.os.Bundle
import app.binding.ActivityLoginBinding
import app.util2.ConsentHelper
import com.anjlab.android.iab.v3.PurchaseData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

public class LoginActivity : BaseActivity() {
    private lateinit var binding: ActivityLoginBinding
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ConsentHelper.getInstance().initialize()
    }

    override fun onStart() {
        super.onStart()

        val user: FirebaseUser? = auth.currentUser
        if (user != null) {
            Logger.debug("Already logged in > ${user.uid}")
            startMainActivity()
        }
        // user is a local val, so this branch runs only when the one above did not.
        if (user == null) {
            Logger.debug("signInAnonymously()")
            signInAnonymously()
        }
    }   // onStart

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun signInAnonymously() {
        // The listener is bound to this activity, so Firebase drops it if the activity stops
        // before the task completes.
        auth.signInAnonymously()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Logger.debug("signInAnonymously() > succeed")
                    startMainActivity()
                } else {
                    Logger.error(task.exception, "signInAnonymously() > failed")
                }
            }   //lambdas
    }   // signInAnonymously

    /**
     * Left empty: this activity never calls registerPurchaseListener, so billing callbacks are not
     * forwarded to these hooks.
     */
    protected override fun onBillingInitialized() {
    }

    protected override fun onBillingFailed() {
    }

    protected override fun onPurchased(item: PurchaseData) {
    }
}
