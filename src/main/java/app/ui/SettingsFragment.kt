/*
 * Builds a settings screen as one RecyclerView list of SettingsData rows and routes each row tap,
 * by its title string resource, to a dialog, a fragment switch or an outside intent. Dialog
 * choices are written straight into PreferenceStore.instance, and theme and language choices are
 * also applied through AppCompatDelegate. The account row drives a Google sign-in flow:
 * onActivityResult passes the result to signInWithGoogle, which trades the ID token for a Firebase
 * credential, refreshes the account row, then calls a callable cloud function with the previous
 * user id to move purchases. Signing out clears both the Google client and Firebase auth and
 * refreshes the same row.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.SettingsAdapter
import app.binding.DiscountDialogBinding
import app.binding.SettingsBinding
import app.log.Logger
import app.util.getAppVersionName
import app.util2.BillingManager
import app.util2.DisplayUtils
import app.util2.GoogleSignInHelper
import app.util2.IntentHelper
import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.SettingsData
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.functions.FirebaseFunctions
import java.util.Locale

class SettingsFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so it must not be read before the view exists.
     */
    private lateinit var binding: SettingsBinding

    private val auth by lazy {
        FirebaseAuth.getInstance()
    }

    /**
     * Lazy because getString needs the fragment to be attached to a context.
     */
    private val googleClient by lazy {
        GoogleSignInHelper(this, getString(R.string.default_web_client_id))
    }

    /**
     * Recomputed on every read, so it follows the live auth state: no user or an anonymous user
     * shows the unconnected label, and a signed-in user without an email yields an empty string.
     */
    private val accountEmail: String
        get() {
            val user = auth.currentUser
            return if (user == null || user.isAnonymous) {
                getString(R.string.google_account_unconnected)
            } else {
                user.email ?: ""
            }
        }

    private fun recreateActivity() {
        startMainActivity(getActivityOrNull())
    }

    private fun refreshAccountRow() {
        // Does nothing if the list has not been built yet or uses another adapter type.
        val adapter = binding.recyclerViewContainer.recyclerView.adapter as? SettingsAdapter ?: return
        adapter.dataList.forEachIndexed { pos, data ->
            if (data.titleRes != R.string.google_account) return@forEachIndexed
            data.descStr = accountEmail
            adapter.notifyItemChanged(pos)
            // This returns from refreshAccountRow itself, so only the first google_account row is
            // updated and the rest of the list is not scanned.
            return
        }
    }

    /**
     * Either starts sign-in, whose result arrives later through onActivityResult, or asks for
     * confirmation before signOut.
     */
    private fun handleAccountClick() {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return

        val user = auth.currentUser
        if (user == null || user.isAnonymous) {
            googleClient.startSignIn()

        } else if (!user.isAnonymous) {
            AlertDialog.Builder(act)
                .setMessage(R.string.dialog_logout)
                .setPositiveButton(R.string.logout) { _, _ -> signOut() }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
        }
    }

    private fun showDiscountDialog() {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return

        // This local binding shadows the fragment's field and holds only the dialog's own layout.
        val binding = DiscountDialogBinding.inflate(LayoutInflater.from(act))
        binding.discountEditText.setText(DisplayUtils.formatFloat(PreferenceStore.instance.discount))

        AlertDialog.Builder(act)
            .setTitle(R.string.discount)
            .setView(binding.root)
            .setPositiveButton(R.string.btn_done) { _, _ ->
                var discountText = binding.discountEditText.text.toString()
                // An empty field or a lone dot cannot be parsed by toFloat, so both become "0";
                // for example "." stores 0.0f.
                if (discountText.isEmpty() || discountText == ".") {
                    discountText = "0"
                }
                PreferenceStore.instance.discount = discountText.toFloat()
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    private fun showFormulaDialog() {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return

        // The stored formula doubles as the checked index in R.array.formulas; a tap stores the
        // tapped index and closes at once, with no confirm button.
        val index = PreferenceStore.instance.formula
        AlertDialog.Builder(act)
            .setTitle(R.string.formula)
            .setSingleChoiceItems(R.array.formulas, index) { dialog, i ->
                PreferenceStore.instance.formula = i
                dialog.dismiss()
            }
            .show()
    }

    private fun showGasStationsDialog() {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return
        val pref = PreferenceStore.instance
        // Number of currently checked items; at least one must stay checked
        val count = intArrayOf(0)
        // The first matching flag wins: table 1 checks only the first item, table 2 only the
        // second, and neither checks both with a count of 2.
        val choices = BooleanArray(2).apply {
            when {
                pref.isRealTimeGasPricesTable1 -> {
                    this[0] = true
                    count[0] = 1
                }

                pref.isRealTimeGasPricesTable2 -> {
                    this[1] = true
                    count[0] = 1
                }

                else -> {
                    this[0] = true
                    this[1] = true
                    count[0] = 2
                }
            }
        }

        AlertDialog.Builder(act)
            .setTitle(R.string.gas_stations_ui)
            .setMultiChoiceItems(
                R.array.gas_stations_ui,
                choices
            ) { dialog, which, isChecked ->
                when {
                    // The count changes before the guard below, so unchecking the last checked
                    // item drives it to 0.
                    isChecked -> count[0] += 1
                    else -> count[0] -= 1
                }

                when {
                    // Example: only item 1 is checked and the user unchecks it; count goes from 1
                    // to 0, so the item is re-checked in both the array and the list view and
                    // count returns to 1.
                    count[0] < 1 && !isChecked -> {
                        choices[which] = true
                        (dialog as AlertDialog).listView.setItemChecked(which, true)
                        count[0] += 1
                    }

                    else -> choices[which] = isChecked
                }
            }
            .setPositiveButton(R.string.btn_done) { _, _ ->
                pref.realTimeGasPricesTable = when {
                    choices[0] && choices[1] -> 3
                    choices[1] -> 2
                    else -> 1
                }
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    private fun showLanguageDialog() {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return

        // Both names are rendered in the default locale, so any default locale whose language
        // matches the language of Locale.TAIWAN selects index 1, whatever its country.
        val zhLang = Locale.TAIWAN.displayLanguage
        val checkedItem = when (Locale.getDefault().displayLanguage) {
            zhLang -> 1
            else -> 0
        }
        AlertDialog.Builder(act)
            .setTitle(R.string.language)
            .setSingleChoiceItems(
                R.array.languages,
                checkedItem
            ) { dialog, which ->
                dialog.dismiss()
                // Index 0 maps to English and every other index to Traditional Chinese for Taiwan.
                AppCompatDelegate.setApplicationLocales(
                    when (which) {
                        0 -> LocaleListCompat.forLanguageTags("en")
                        else -> LocaleListCompat.forLanguageTags("zh-Hant-TW")
                    }
                )
            }
            .show()
    }

    private fun showThemeDialog() {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return

        // The stored theme is a night-mode value, so subtracting 1 gives its list index.
        val checkedItem = PreferenceStore.instance.theme - 1
        AlertDialog.Builder(act)
            .setTitle(R.string.theme)
            .setSingleChoiceItems(
                R.array.theme,
                checkedItem
            ) { dialog, which ->
                if (checkedItem != which) {
                    (which + 1) // Compared to R.array.theme, the corresponding AppCompatDelegate.MODE_NIGHT_X is that index + 1
                        .also { modeNightX ->
                            PreferenceStore.instance.theme = modeNightX
                            AppCompatDelegate.setDefaultNightMode(modeNightX)
                            recreateActivity()
                        }
                }
                // Closes the dialog whether or not the choice changed; re-picking the current
                // theme does nothing else.
                dialog.dismiss()
            }
            .show()
    }

    /**
     * A null account does nothing; otherwise the progress bar shown here is hidden in the
     * completion listener.
     */
    private fun signInWithGoogle(account: GoogleSignInAccount?) {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return
        if (account != null) {
            act.showProgressBar()
            val currentUser = auth.currentUser
            // Captured before signInWithCredential replaces the current user, so the earlier
            // user's uid, anonymous or not, can be passed on.
            val oldUserId = currentUser?.uid

            val credential = GoogleAuthProvider.getCredential(account.idToken, null)
            auth.signInWithCredential(credential)
                .addOnCompleteListener(act) { task ->
                    act.hideProgressBar()

                    if (task.isSuccessful) {
                        refreshAccountRow()
                        Logger.debug("signInWithGoogle() > succeed")

                        // Runs only after a successful sign-in.
                        transferPurchases(oldUserId)

                    } else {
                        Logger.error(task.exception, "signInWithGoogle() > failed")
                    }
                }
        }
    }

    private fun signOut() {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return

        // If no client is returned, Firebase sign-out is skipped as well.
        val client = GoogleSignInHelper.getClient(act) ?: return

        act.showProgressBar()
        client.signOut().addOnCompleteListener {
            act.hideProgressBar()
            // refresh account row
            refreshAccountRow()
        }
        // Runs without waiting for the Google sign-out; when that listener refreshes the row,
        // currentUser is already null, so the unconnected label is shown.
        auth.signOut()
    }

    private fun transferPurchases(oldUserId: String?) {
        val act = getActivityOrNull() ?: return
        if (act.isFinishing) return

        // With no earlier user id there is nothing to move, so no call is made.
        if (oldUserId.isNullOrEmpty()) return

        val params = hashMapOf(
            "oldUserId" to oldUserId,
        )
        FirebaseFunctions.getInstance()
            .getHttpsCallable("transferPurchase")
            .call(params)
            .addOnCompleteListener { task ->
                if (act.isFinishing || !isAdded) return@addOnCompleteListener
                act.hideProgressBar()

                if (task.isSuccessful) {
                    Logger.debug("transferPurchase() > succeed")

                    val result = task.result ?: return@addOnCompleteListener
                    // Any response that is not a map is ignored.
                    val data = result.data as? HashMap<String, Any?> ?: return@addOnCompleteListener

                    if (data.containsKey("productType")) {
                        val productType = data["productType"]
                        // Only an Int productType marks the user premium, records the purchase
                        // status, sets isFlag50000000 when VIP access follows, and calls
                        // refreshAds(false).
                        if (productType is Int) {
                            viewModel.setPremium(true)

                            BillingManager.setPurchaseStatus(productType)
                            if (BillingManager.hasVipAccess()) {
                                PreferenceStore.instance.isFlag50000000 = true
                            }
                            act.refreshAds(false)
                        }
                    }
                } else {
                    Logger.error(task.exception, "transferPurchase() > failed")
                }
            }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only request code 9001 is handled; its result intent goes to the sign-in helper, and
            // a null account from it ends in signInWithGoogle.
            9001
                -> signInWithGoogle(googleClient.signInFromIntent(data))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the fragment manager attaches the returned root.
        binding = SettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeaderTitle(R.string.menu_settings)
        updateActionBar()

        // It shows a hint description of the language/theme which has been choosen/selected in item
        val zhLang = Locale.TAIWAN.displayLanguage
        val curLang = Locale.getDefault().displayLanguage
        val language = when (curLang) {
            zhLang -> resources.getStringArray(R.array.languages)[1]
            else -> resources.getStringArray(R.array.languages)[0]
        }
        // isThemeTwo picks the second theme label; anything else shows the first.
        val theme = when (PreferenceStore.instance.isThemeTwo) {
            true -> resources.getStringArray(R.array.theme)[1]
            else -> resources.getStringArray(R.array.theme)[0]
        }

        val recyclerView = binding.recyclerViewContainer.recyclerView
        val context = recyclerView.context

        recyclerView.layoutManager = LinearLayoutManager(context)

        // List order is row order; entries with icon 0, title 0 and a true fourth argument sit
        // between the groups, and the version row is empty if the activity is gone.
        listOf(
            SettingsData(R.drawable.ic_setting_language, R.string.language, language),
            SettingsData(R.drawable.ic_setting_theme, R.string.theme, theme),
            SettingsData(R.drawable.ic_setting_category, R.string.menu_category),
            SettingsData(0, 0, "", true),

            SettingsData(R.drawable.ic_setting_fuel, R.string.gas_stations_ui),
            SettingsData(R.drawable.ic_setting_formula, R.string.formula),
            SettingsData(R.drawable.ic_setting_discount, R.string.discount),
            SettingsData(0, 0, "", true),

            SettingsData(R.drawable.ic_setting_google, R.string.google_account, accountEmail),
            SettingsData(R.drawable.ic_menu_backup, R.string.menu_backup),
            SettingsData(0, 0, "", true),

            SettingsData(R.drawable.ic_setting_phone, R.string.version, getActivityOrNull()?.getAppVersionName().orEmpty()),
            SettingsData(R.drawable.ic_setting_rate, R.string.rate),
            SettingsData(R.drawable.ic_setting_mail, R.string.feedback),
            SettingsData(R.drawable.ic_setting_facebook, R.string.facebook),
        ).also {
            val adapter = SettingsAdapter(it)
            // Rows are matched by title resource alone, so titles must be unique; rows whose title
            // matches no branch, such as version or title 0, ignore taps.
            adapter.setOnItemClickListener { titleRes ->
                when (titleRes) {

                    R.string.language -> showLanguageDialog()

                    R.string.theme -> showThemeDialog()

                    R.string.menu_category -> getActivityOrNull()?.replaceFragment(CategoryFragment(), 8)

                    R.string.gas_stations_ui -> showGasStationsDialog()

                    R.string.formula -> showFormulaDialog()

                    R.string.discount -> showDiscountDialog()

                    R.string.google_account -> handleAccountClick()

                    R.string.menu_backup -> getActivityOrNull()?.replaceFragment(BackupFragment(), 9)

                    // Opens the app's store listing through the intent helper.
                    R.string.rate -> IntentHelper.openUrl(
                        activity,
                        "https://play.google.com/store/apps/details?id=com.DalmeVia.ScooterHelper"
                    )

                    // Starts an email to a fixed address with a fixed subject line.
                    R.string.feedback -> IntentHelper.sendEmail(
                        activity,
                        "feedback@mail.example",
                        "VehicleHelper-Feedback-3.0.4"
                    )

                    R.string.facebook -> IntentHelper.openFacebookPage(activity)
                }
            }
            // The adapter is set only after the click listener, so no tap reaches a list without a
            // handler.
            recyclerView.adapter = adapter
        }
    }
}
