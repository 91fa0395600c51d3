/*
 * Hosts a single content frame and swaps page fragments tagged by an integer page number, which
 * the view model keeps as currentPage and which onKeyUp and onPrepareOptionsMenu switch on. In
 * onCreate it starts LiveData observers that turn category and vehicle rows into CategoryItem
 * lists and keep the header in step. It also checks the Firebase user's stored device id and calls
 * the "register" function. Ads go through refreshAds, which gates loading on a request counter,
 * and then loadNativeAd, which allows one load attempt per 5 seconds and picks interstitial or
 * native mode. showNativeAdDialog later displays whatever ad is already loaded, and dismissing the
 * dialog starts the next load.
 */
package com.DalmeVia.ScooterHelper.ui

import app.log.Logger

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ads.NativeAdBinder
import app.binding.ActivityMainBinding
import app.data.CategoryData
import app.data.VehicleData
import app.ratedialog.RateManager
import app.ui.BackupFragment
import app.ui.BaseBackupFragment
import app.ui.CategoryFragment
import app.ui.MaintenanceListFragment
import app.ui.FuelListFragment
import app.ui.GarageFragment
import app.fragment.HomeFragment
import app.ui.SettingsFragment
import app.task.InspectionLoader
import app.util2.AdSettings
import app.util2.BillingManager
import app.util2.DeviceIdUtils
import app.util2.DisplayUtils
import app.util2.FileUtils
import app.util2.PreferenceStore
import app.viewmodel.MainViewModel
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.appwidget.WidgetProvider
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.model.InspectionData
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import com.anjlab.android.iab.v3.PurchaseData
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : BaseActivity() {
    /**
     * Assigned first in onCreate, before observers or the layout, because every later step reads
     * or writes it.
     */
    lateinit var viewModel: MainViewModel
    /**
     * Run by clicks on both the header icon and the header name; while null, those clicks do
     * nothing.
     */
    var onActionClick: (() -> Unit)? = null

    private lateinit var binding: ActivityMainBinding
    private var nativeAd: NativeAd? = null
    /**
     * Public so FullScreenCallback can null it; a non-null value means a loaded interstitial that
     * has not yet been shown.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Milliseconds stamped when loadNativeAd passes its throttle, before any ad is requested, so
     * it marks the last load attempt.
     */
    private var lastAdShownTime: Long = 0
    private var adDialog: AlertDialog? = null

    /**
     * False only until the first onResume, which is why that first resume skips refreshAds.
     */
    private var resumed = false
    /**
     * Counts refreshAds(true) calls for the whole life of this activity and is compared against
     * getAdThreshold; nothing here resets it.
     */
    private val adRequestCount = AtomicInteger()

    private fun showProgressBarOnUi() {
        binding.progressBarInclude.progressBar.apply {
            visibility = View.VISIBLE
        }
    }

    private fun hideProgressBarOnUi() {
        binding.progressBarInclude.progressBar.apply {
            visibility = View.GONE
        }
    }

    /**
     * Safe to call from any thread because the view change is posted to the UI thread;
     * runOnUiThread runs it at once when already there.
     */
    fun showProgressBar() {
        runOnUiThread { showProgressBarOnUi() }
    }

    fun hideProgressBar() {
        runOnUiThread { hideProgressBarOnUi() }
    }

    /**
     * set() without merge options replaces the document's fields with this single map, and only on
     * success does registration follow.
     */
    private fun saveDeviceId(userDoc: DocumentReference, installationId: String) {
        val updates = HashMap<String, Any>().apply { put("deviceId", installationId) }
        userDoc.set(updates)
            .addOnSuccessListener {
                Logger.debug("addDeviceId() > succeed")
                onDeviceIdSaved()
            }.addOnFailureListener { e: Exception -> logDeviceIdFailure(e) }
    }

    private fun onDeviceIdSaved() {
        registerProduct()
    }

    private fun logDeviceIdFailure(e: Exception) {
        Logger.error(e, "addDeviceId() > failed")
    }

    private fun observeViewModel() {
        // Rebuilds the category items on every emission and pushes them to the category page only
        // if that fragment is currently attached.
        viewModel.categoryLiveData.observe(this) { categories: List<CategoryData> ->
            val items = ArrayList<CategoryItem>()
            for (item in categories) {
                val ci = CategoryItem(item.category ?: "", item.icon ?: "")
                ci.uuid = item.categoryUuid
                ci.raw = item
                items.add(ci)
            }
            // Clearing and refilling keeps the same list object in the view model instead of
            // assigning a new one.
            viewModel.categories.clear()
            viewModel.categories.addAll(items)
            // Page 8 is the tag under which CategoryFragment is added, as in the back mapping in
            // onKeyUp.
            val fragment = getFragmentByPage(8)
            if (fragment is CategoryFragment) {
                fragment.updateCategories(items)
            }
            // An empty table triggers an insert of the defaults; the fragment has already been
            // given the empty list for this pass.
            if (items.isEmpty()) {
                viewModel.insertCategories(viewModel.defaults.categories(this))
            }
        }
        // Besides building the vehicle items, this observer picks the selected scooter and writes
        // it to preferences and the header.
        viewModel.vehicleLiveData.observe(this) { vehicles: List<VehicleData> ->
            val items = ArrayList<CategoryItem>()
            for (s in vehicles) {
                items.add(CategoryItem(s.scooter ?: "", s.category ?: "", s.id ?: 0, s.license ?: "", s.gasStation ?: ""))
                // The first vehicle is always written, and any later one marked "true" overwrites
                // it. For rows A(false), B("true"), C(false), A is written and then B, so the
                // header ends on B; with several "true" rows the last one wins.
                if (1 == items.size || "true" == s.selected) {
                    val scooterName = s.scooter ?: ""
                    val categoryName = s.category ?: ""
                    PreferenceStore.instance.setSelectedScooter(scooterName, categoryName)
                    updateHeader(scooterName, categoryName)
                }
            }
            viewModel.scooters.clear()
            viewModel.scooters.addAll(items)
            // Receives the raw rows, not the CategoryItem list built above.
            viewModel.loadVehicleMfData(vehicles)
            if (items.isEmpty()) {
                viewModel.insertDefaultVehicle()
            }
        }
    }

    /**
     * Starts one InspectionLoader per vehicle that has a plate; each result comes back separately
     * in storeInspectionData, in no set order.
     */
    private fun fetchInspectionData() {
        val instance = InspectionDataDoc.instance
        for (data in viewModel.scooters) {
            if (data.licensePlateNumber.isEmpty()) {
                continue
            }
            InspectionLoader { inspectionData: InspectionData? -> storeInspectionData(instance, data, inspectionData) }.execute(data.licensePlateNumber)
        }
    }

    /**
     * A null result removes the plate's old entry instead of keeping stale data. The whole doc is
     * saved after every result, so three vehicles with plates mean three writes.
     */
    private fun storeInspectionData(doc: InspectionDataDoc, data: CategoryItem, inspectionData: InspectionData?) {
        if (inspectionData == null) {
            doc.inspectionDataMap.remove(data.licensePlateNumber)
        } else {
            doc.inspectionDataMap[data.licensePlateNumber] = inspectionData
        }
        prefs.PreferenceStore.putObject("inspection_data", doc)
    }

    private fun configureRateDialog() {
        // Needs at least 1 day since install, 1 launch and 2 days since the last prompt.
        // recordLaunch counts this launch before showIfNeeded checks the limits.
        RateManager.getInstance(this)
            .setMinDaysSinceInstall(1)
            .setMinLaunches(1)
            .setMinDaysSinceLast(2)
            .setNeutralEnabled(true)
            .setForceShow(false)
            .recordLaunch()
        RateManager.showIfNeeded(this)
    }

    private fun loadNativeAd() {
        // Loads nothing when ads are off, the ad manager is not ready or the user has VIP access.
        if (canShowAds() && adManager.isReady && !BillingManager.hasVipAccess()) {
            val currentTime = System.currentTimeMillis()
            // Throttle on load attempts: a call at 10000 ms stamps the time, one at 13000 ms (3000
            // not over 5000) returns, and one at 15001 ms goes ahead. The stamp is set even when
            // the request later fails.
            if (currentTime - lastAdShownTime > 5 * 1000L) {
                lastAdShownTime = currentTime
            } else {
                return
            }
            // In interstitial mode the native request is skipped entirely, but the attempt still
            // counts against the 5-second window.
            if (AdSettings.instance.isInterstitial) {
                loadInterstitialAd()
                return
            }
            val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
            val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
            // The loaded ad is only stored through setNativeAd; showNativeAdDialog is what later
            // displays it.
            val adLoader = AdLoader.Builder(this, getString(R.string.ad_native))
                    .forNativeAd { ad: NativeAd -> setNativeAd(ad) }
                    .withAdListener(object : AdListener() {
                        override fun onAdClicked() {
                            Logger.debug("[AdMob Mediation] Dialog Ad onAdClicked")
                            // Clicking the ad closes the dialog, and that dismissal loads the next
                            // ad through onAdDialogDismissed.
                            if (adDialog != null && adDialog!!.isShowing) {
                                adDialog!!.dismiss()
                            }
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Logger.error("[AdMob Mediation] Dialog Ad onAdFailedToLoad " + loadAdError.message)
                        }

                        override fun onAdImpression() {
                            Logger.debug("[AdMob Mediation] Dialog Ad onAdImpression")
                        }

                        override fun onAdLoaded() {
                            Logger.debug("[AdMob Mediation] Dialog Ad onAdLoaded")
                        }
                    }).withNativeAdOptions(adOptions)
                    .build()
            adLoader.loadAd(createAdRequest())
        }
    }

    private fun setNativeAd(ad: NativeAd) {
        // The previous ad is destroyed before it is replaced, so at most one native ad is held at
        // a time.
        if (nativeAd != null) {
            nativeAd?.destroy()
        }
        nativeAd = ad
    }

    private fun initViewModel() {
        // ViewModelProvider hands back the same instance after a configuration change, so
        // currentPage and the lists survive recreation; attach runs again for each new activity.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.attach(this)
    }

    private fun getAdThreshold(): Int {
        // Number of refreshAds(true) calls needed before ads load: 0 loads on the first request,
        // and 2 skips the first and loads from the second on.
        return if (PreferenceStore.instance.vipActivated) 2 else 0
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(R.string.ad_interstitial), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                Logger.info("[AdMob Mediation] InterstitialAd onAdLoaded")
                // The callback is attached at once so that dismissal or a failed show clears this
                // reference.
                this@MainActivity.interstitialAd = ad
                interstitialAd?.setFullScreenContentCallback(FullScreenCallback(this@MainActivity))
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Logger.info("[AdMob Mediation] InterstitialAd onAdFailedToLoad " + loadAdError)
                this@MainActivity.interstitialAd = null
            }
        })
    }

    private fun checkLogin() {
        // Without a signed-in user neither the device check nor registration runs.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val uuid = user.uid
        Logger.debug("Logged in > %s", uuid)
        val userDoc = FirebaseFirestore.getInstance().collection("users").document(uuid)
        userDoc.get().addOnCompleteListener { task: Task<DocumentSnapshot> -> onLoginComplete(userDoc, task) }
    }

    /**
     * No deviceId field, or an empty one, stores this device's id and then registers. A matching
     * id registers straight away. A different id registers only when the document holds a
     * productType above 0, and otherwise nothing more happens.
     */
    private fun onLoginComplete(userDoc: DocumentReference, task: Task<DocumentSnapshot>) {
        if (task.isSuccessful && task.result != null) {
            val installationId = DeviceIdUtils.getDeviceId(this)
            val result = task.result
            if (result == null) {
                saveDeviceId(userDoc, installationId)
                return
            }
            val deviceId = result.get("deviceId") ?: run {
                saveDeviceId(userDoc, installationId)
                return
            }
            val deviceIdStr = deviceId as String
            if (deviceIdStr.isEmpty()) {
                saveDeviceId(userDoc, installationId)
                return
            }
            if (installationId == deviceIdStr) {
                registerProduct()
                return
            }
            val productTypeValue = result.get("productType")
            if (productTypeValue != null) {
                val productType = productTypeValue as Long
                if (productType > 0) {
                    registerProduct()
                }
            }
        } else {
            Logger.error(task.exception, "login() > failed")
        }
    }

    private fun onPrimaryClick() {
        onActionClick?.invoke()
    }

    private fun onSecondaryClick() {
        onActionClick?.invoke()
    }

    private fun registerProduct() {
        // Calls the "register" function with no arguments; the reply is handled in
        // onRegisterComplete.
        FirebaseFunctions.getInstance()
            .getHttpsCallable("register")
            .call()
            .addOnCompleteListener { task: Task<HttpsCallableResult> -> onRegisterComplete(task) }
    }

    private fun onRegisterComplete(task: Task<HttpsCallableResult>) {
        if (task.isSuccessful) {
            Logger.debug("register() > succeed")
            val result = task.result
            // Changes anything only when the reply is a map holding an Int productType; any other
            // shape is ignored after logging.
            val map = result?.data as? HashMap<*, *>
            if (map != null && map.containsKey("productType")) {
                val productType = map["productType"]
                if (productType is Int) {
                    // refreshAds only updates the banner when isDarkMode is true, so this enables
                    // that branch for the call just below.
                    viewModel.isDarkMode = true
                    BillingManager.setPurchaseStatus(productType)
                    refreshAds(true)
                    // The VIP flag is only ever set to true here, never cleared, and it raises
                    // getAdThreshold from 0 to 2.
                    if (BillingManager.hasVipAccess()) {
                        PreferenceStore.instance.vipActivated = true
                    }
                }
            }
        } else {
            Logger.error(task.exception, "register() > failed")
        }
    }

    fun incrementAdCount() {
        // Read, add one and write back, with no guard against two callers doing this at the same
        // time.
        var count = prefs.PreferenceStore.getInt("ad_count")
        count += 1
        prefs.PreferenceStore.putInt("ad_count", count)
    }

    fun refreshAds(request: Boolean) {
        // Posts true and shows or hides the banner by VIP access, but only once isDarkMode has
        // been set, as in onRegisterComplete.
        if (viewModel.isDarkMode) {
            viewModel.booleanLiveData.postValue(true)
            binding.adBannerLayout.apply { visibility = if (BillingManager.hasVipAccess()) View.GONE else View.VISIBLE }
        }
        if (request) {
            // Only request calls move the counter. With threshold 2, the first call reaches 1 and
            // loads nothing, and the second and every later call reach 2 or more and load both the
            // banner and a native ad, which still passes the 5-second throttle.
            if (adRequestCount.incrementAndGet() >= getAdThreshold()) {
                loadBanner(binding.adBannerLayout)
                loadNativeAd()
            }
        }
    }

    fun getFragmentByPage(page: Int): Fragment? {
        // Finds only fragments added by replaceFragment, which tags them with page.toString();
        // returns null for any page not currently in the manager.
        return supportFragmentManager.findFragmentByTag(page.toString())
    }

    fun simulateBackPress() {
        // Goes through the same page mapping as a hardware back key; only the key code is checked
        // there.
        onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }

    fun openSubscription() = startActivity(Intent(this, SubscriptionActivity::class.java))

    fun replaceFragment(fragment: Fragment, page: Int) {
        // commitAllowingStateLoss lets the swap run even after state has been saved, in which case
        // the change can be lost on restore. No back-stack entry is added.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.content_frame, fragment, page.toString())
            .commitAllowingStateLoss()
        // Set on every call, because back handling and the options menu read the page from here,
        // not from the fragment.
        viewModel.currentPage = page
    }

    fun replaceFragmentNoBackStack(fragment: Fragment, page: Int) {
        // Same as replaceFragment but without a tag, so getFragmentByPage cannot find this
        // fragment later.
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.content_frame, fragment)
            .commitAllowingStateLoss()
        viewModel.currentPage = page
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        resultData ?: return
        // Request code 2000 with a picked document copies it into the backup file, then refreshes
        // the backup page (9) if it is showing.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            val uri = resultData.data
            if (uri != null) {
                FileUtils.copyNewDocuments(this, uri, BaseBackupFragment.storage.backupFile())
                val backupFragment = getFragmentByPage(9) as? BackupFragment ?: return
                backupFragment.refreshSecondTab()
            }
        }
    }

    public override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        initViewModel()
        // Observers are added before the layout exists; LiveData delivers only once the activity
        // is started, by which time binding is set.
        observeViewModel()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        checkLogin()
        binding.headerIcon.setOnClickListener { onPrimaryClick() }
        binding.headerName.setOnClickListener { onSecondaryClick() }
        registerPurchaseListener()
        configureRateDialog()
        // On recreation the fragment manager restores the shown fragment itself, so Home is added
        // only on a fresh start.
        if (savedInstance == null) {
            replaceFragment(HomeFragment(), 0)
        }
        WidgetProvider.updateWidgets(this)
        BaseBackupFragment.storage.attach(this)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    public override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back from page 0 leaves the activity; other pages return to a parent page, such as 8
            // and 9 to Settings (10) or 17 and 18 to Categories (8), and unknown pages go Home.
            // Returning true consumes the key.
            when (viewModel.currentPage) {
                0 -> super.onBackPressed()
                8, 9 -> replaceFragment(SettingsFragment(), 10)
                11, 15 -> replaceFragment(GarageFragment(), 2)
                12, 16 -> replaceFragment(FuelListFragment(), 3)
                13, 14 -> replaceFragment(MaintenanceListFragment(), 1)
                17, 18 -> replaceFragment(CategoryFragment(), 8)
                else -> replaceFragment(HomeFragment(), 0)
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Each action is shown only on the pages that handle it; every other page hides it.
        val page = viewModel.currentPage
        menu.findItem(R.id.edit)?.setVisible(page == 8)
        val visible = page == 12 || page == 16
        menu.findItem(R.id.qr_code)?.setVisible(visible)
        menu.findItem(R.id.trash)?.setVisible(page == 18 || page == 15 || page == 16 || page == 14)
        menu.findItem(R.id.city)?.setVisible(page == 5 || page == 6 || page == 7)
        menu.findItem(R.id.light)?.apply {
            if (page == 5 || page == 6 || page == 7) {
                isVisible = true
                // The bulb icon reflects the stored dark-map setting whenever the menu is rebuilt
                // on pages 5 to 7.
                icon = ContextCompat.getDrawable(
                        this@MainActivity, if (PreferenceStore.instance.isMapDark) R.drawable.ic_action_bulb_off else R.drawable.ic_action_bulb)
            } else {
                isVisible = false
            }
        }
        menu.findItem(R.id.auto_backup)?.setVisible(page == 9)
        val category = menu.findItem(R.id.category)
        if (null != category) {
            category.setVisible(page == 2)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    // Refreshes inspection data; ads are refreshed on every resume but the first.
    public override fun onResume() {
        super.onResume()
        fetchInspectionData()

        // The flag lives on this instance, so a recreated activity again skips refreshAds on its
        // first resume.
        if (!resumed) {
            resumed = true
            return
        }
        refreshAds(false)
    }

    /**
     * Null arguments fall back to the scooter stored in preferences, so a call without arguments
     * redraws the saved selection.
     */
    fun updateHeader(name: String? = null, icon: String? = null) {
        val scooter = name ?: PreferenceStore.instance.selectedScooterName
        val category = icon ?: PreferenceStore.instance.selectedScooterIcon
        viewModel.selectedScooterName = scooter
        viewModel.selectedScooterIcon = category
        bindView(binding.headerName, binding.headerIcon, viewModel.selectedScooterName, viewModel.selectedScooterIcon)
    }

    public override fun onDestroy() {
        // The last native ad is released with the activity.
        nativeAd?.destroy()
        super.onDestroy()
    }

    override fun onBillingInitialized() {
        // Updates banner visibility only; false leaves the request counter alone and loads no ad.
        hideProgressBar()
        refreshAds(false)
    }

    override fun onBillingFailed() {
        hideProgressBar()
        // Unlike the success path, this counts as an ad request and can start loading once the
        // threshold is met.
        refreshAds(true)
    }

    override fun onPurchased(data: PurchaseData) {
        // Only updates banner visibility, which hides the banner once VIP access is granted.
        refreshAds(false)
    }

    fun setPriceText(price: Float) {
        binding.priceText.text = DisplayUtils.formatFloat(price)
    }

    fun setHeaderTitle(@StringRes titleResId: Int?) {
        // Null shows the main header and leaves the toolbar as it is; a title hides that header
        // and turns the toolbar into a titled bar with a back arrow.
        if (null == titleResId) {
            binding.mainHeader.visibility = View.VISIBLE
            return
        } else {
            binding.mainHeader.visibility = View.GONE
        }
        binding.toolbar.apply {
            setTitle(titleResId)
            setTitleTextColor(ContextCompat.getColor(this@MainActivity, R.color.white))
            setNavigationIcon(R.drawable.ic_arrow_back)
            // The arrow routes through simulateBackPress so it follows the same page mapping as
            // the back key.
            setNavigationOnClickListener { simulateBackPress() }
        }
    }

    private fun onAdCloseClick() {
        if (adDialog != null) {
            adDialog?.dismiss()
        }
    }

    private fun onAdDialogDismissed() {
        // Each dismissal, by the close button or an ad click, tries to load the next ad, subject
        // to the 5-second throttle.
        loadNativeAd()
    }

    // Shows the interstitial in interstitial mode, else the native ad dialog when a native ad is loaded and no dialog is showing.
    fun showNativeAdDialog() {
        if (isFinishing) {
            return
        }
        if (AdSettings.instance.isInterstitial) {
            // With no interstitial ready, this call only starts a load (via loadNativeAd's
            // interstitial branch), and a later call shows it.
            if (interstitialAd == null) {
                loadNativeAd()
                return
            }
            showInterstitialAd()
            return
        }
        // Without a loaded native ad nothing is shown. The stored ad is kept after showing, so a
        // later call can show it again until setNativeAd replaces it.
        nativeAd?.let { ad ->
            adDialog?.let {
                if (it.isShowing()) {
                    return
                }
            }
            val adDialogView = LayoutInflater.from(this).inflate(R.layout.item_dialog_ad, null)
            adDialog = AlertDialog.Builder(this, R.style.DialogAdStyle)
                    .setView(adDialogView)
                    .setCancelable(false)
                    .setOnDismissListener { onAdDialogDismissed() }
                    .create()
            adDialogView.findViewById<NativeAdView>(R.id.native_ad)?.apply { NativeAdBinder.populate(ad, this) }
            adDialogView.findViewById<View>(R.id.ad_close)?.apply { setOnClickListener { onAdCloseClick() } }
            adDialog?.show()
            // The size is applied after show(), once the dialog window exists, fixing the width
            // from the dimension resource and letting the height wrap.
            val width = resources.getDimension(R.dimen.native_ad_width).toInt()
            adDialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun showInterstitialAd() {
        Logger.info("[AdMob Mediation] InterstitialAd show")
        // Does nothing when the reference is null; after showing, FullScreenCallback clears it on
        // dismissal.
        interstitialAd?.show(this)
    }

    companion object
}
