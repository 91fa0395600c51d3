/*
 * Runs the app's main screen: a toolbar, a navigation drawer whose choices swap fragments into one
 * content frame, and the ad, billing, rating and reminder logic around them. At creation it seeds
 * the local database on first launch, checks the signed-in Firebase user's stored device id and
 * may call the server "register" function, whose product type feeds BillingManager and the VIP
 * views. A drawer pick is parked in pendingFragment and currentPageIndex and shown only when
 * DrawerToggle reports the drawer closed. showFragment passes the page index to
 * saveSelectedPosition, and the back key and onPrepareOptionsMenu compare savedPosition against
 * page numbers to choose the parent page and the visible menu items. Ads load only for
 * non-purchasers once adTriggerCount reaches adThreshold, and a preloaded native ad is shown in a
 * dialog that starts loading another ad when dismissed.
 */
package com.DalmeVia.ScooterHelper

import views.ViewIds
import app.log.Logger
import app.adapter.CircleImageTextViewAdapter
import app.database.ScooterDatabaseHelper
import app.ratedialog.RateManager
import app.util.AppPrefs
import app.util2.BillingManager
import app.util.CursorUtils
import app.util2.DeviceIdUtils
import app.util.IntentHelper
import app.util.TimeUtils
import app.util.ToastHelper
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import de.hdodenhof.circleimageview.CircleImageView
import com.DalmeVia.ScooterHelper.fragment.BackupTabsFragment
import com.DalmeVia.ScooterHelper.fragment.CategoryListFragment
import com.DalmeVia.ScooterHelper.fragment.FuelFragment
import com.DalmeVia.ScooterHelper.fragment.GasStationListFragment
import com.DalmeVia.ScooterHelper.fragment.GasStationMapFragment
import com.DalmeVia.ScooterHelper.fragment.MaintenanceFragment
import com.DalmeVia.ScooterHelper.fragment.MainFragment
import com.DalmeVia.ScooterHelper.fragment.MotorStationListFragment
import com.DalmeVia.ScooterHelper.fragment.MotorStationMapFragment
import com.DalmeVia.ScooterHelper.fragment.ReportFragment
import com.DalmeVia.ScooterHelper.fragment.ScooterListFragment
import com.DalmeVia.ScooterHelper.fragment.SettingsFragment
import com.DalmeVia.ScooterHelper.model.InspectionData
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import com.DalmeVia.ScooterHelper.widget.WidgetProvider
import com.anjlab.android.iab.v3.PurchaseData
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import quameza.InspectionFetcher
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import prefs.PreferenceStore
import ads.NativeAdBinder

/**
 * The activity is its own drawer listener: setupDrawer registers it with the NavigationView, so
 * every drawer tap arrives in onNavigationItemSelected.
 */
class MainActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    companion object {
        /**
         * Serves as both the notification channel id and the builder's channel id in
         * showNotification, so the two always match.
         */
        private val TAG: String = MainActivity::class.java.simpleName
    }

    /**
     * Time of the previous back press on page 0; a second press less than 2000 ms after it leaves
     * the activity.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Fragment chosen in the drawer but not yet shown; DrawerToggle.onDrawerClosed shows it with
     * currentPageIndex and then clears it, so closing the drawer without a pick changes nothing.
     */
    private var pendingFragment: Fragment? = null
    private var currentPageIndex = 0        // 抽屜關閉後要顯示的頁面索引
    /**
     * Preloaded native ad for showNativeAdDialog; a newly loaded ad destroys the one held here
     * before replacing it, and onDestroy destroys the last one.
     */
    private var dialogNativeAd: NativeAd? = null
    private var adDialog: AlertDialog? = null
    /**
     * Counts updateVipVisibility calls made with isRefresh true. Example: with adThreshold 2, the
     * first refresh raises it to 1 and loads nothing, and the second raises it to 2 and loads the
     * banner and dialog ads.
     */
    private val adTriggerCount = AtomicInteger()
    /**
     * Stays false until the first onResume, which only sets it; every later resume refreshes the
     * VIP views.
     */
    private var firstResume = false
    /**
     * Drawer page titles; setToolbarTitle reads entry index - 1, because index 0, the main page,
     * has no title entry.
     */
    private var drawerItems: Array<String>? = null
    private var navHeaderImage: CircleImageView? = null
    private var navHeaderText: TextView? = null
    private var vipBadge: ImageView? = null

    /**
     * Posts a low-importance notification whose text joins the scooter name, notify_msg, the
     * category and notify_msg2 in that order. On Android O and later the channel must exist before
     * a notification can appear on it, so it is created first; creating it again with the same id
     * is harmless. The id is always 0, so each reminder replaces the previous one instead of
     * stacking.
     */
    private fun showNotification(scooter: String, category: String) {
        val manager =
            this.getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    MainActivity.TAG,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.description = getString(R.string.app_name)
                manager.createNotificationChannel(channel)
            }
            val builder = NotificationCompat.Builder(
                this, MainActivity.TAG
            )
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
            val msg = String.format(
                "%s%s%s%s", scooter,
                getString(R.string.notify_msg), category, getString(R.string.notify_msg2)
            )
            val notification = builder
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_menu_maintenance_white)
                .build()
            manager.notify(0, notification)
        }
    }

    /**
     * Shows or hides the nav_group_vip group of the drawer menu; returns quietly when the
     * navigation view or its menu is missing.
     */
    private fun setVipMenuVisible(visible: Boolean) {
        val navigationView = findViewById<NavigationView>(ViewIds.navView)
        if (null != navigationView) {
            val menu = navigationView.menu
            if (null != menu) {
                menu.setGroupVisible(R.id.nav_group_vip, visible)
            }
        }
    }

    /**
     * Shows the premium trial dialog unless the activity is finishing. Go opens the subscription
     * screen, Cancel turns the promo off through AppPrefs, and Later only closes it, leaving
     * registerDevice to offer it again when it is next due.
     */
    private fun showPremiumPromo() {
        if (isFinishing) return
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_custom, null)
        val imageView = dialogView.findViewById<ImageView>(R.id.iv_picture)
        imageView.setImageResource(R.drawable.bg_promotion_premium)
        val textTitle = dialogView.findViewById<TextView>(R.id.txt_title)
        textTitle.setText(R.string.start_free_trial)
        val textContent = dialogView.findViewById<TextView>(R.id.txt_content)
        textContent.setText(R.string.dialog_promotion_premium)
        AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_go) { _, _ -> openSubscriptionActivity() }
            .setNegativeButton(R.string.btn_cancel) { _, _ -> AppPrefs.setPremiumPromoEnabled(false) }
            .setNeutralButton(R.string.btn_later, null)
            .show()
    }

    /**
     * Writes this device's id into the user's document and, on success, continues with
     * registerDevice; a failed write is only logged, so no registration happens on that path.
     */
    private fun addDeviceId(deviceRef: DocumentReference, deviceId: String) {
        val info: MutableMap<String, String> = HashMap()
        info["deviceId"] = deviceId
        // Merged into the stored document, so productType and its other fields stay.
        deviceRef.set(info, SetOptions.merge()).addOnSuccessListener {
            Logger.debug(
                "addDeviceId() > succeed"
            )
            registerDevice()
        }.addOnFailureListener { e ->
            Logger.error(
                e,
                "addDeviceId() > failed"
            )
        }
    }

    /**
     * Starts one InspectionFetcher per saved scooter with a non-empty plate number. Each callback
     * stores or removes that plate's entry in the shared InspectionDataDoc map and saves the whole
     * document under inspection_data, so the saved copy holds whatever fetches have finished so
     * far. onResume calls this on every resume.
     */
    private fun syncInspectionData() {
        val data = InspectionDataDoc.getInstance()
        for (scooter in loadSavedScooters()) {
            val num = scooter.licensePlateNumber
            if (num.isEmpty()) continue
            InspectionFetcher { inspectionData: InspectionData? ->
                if (inspectionData == null) {
                    // A null result drops any old entry for this plate instead of keeping stale
                    // data.
                    data.inspectionDataMap.remove(scooter.licensePlateNumber)
                } else {
                    data.inspectionDataMap[scooter.licensePlateNumber] = inspectionData
                }
                PreferenceStore.putObject("inspection_data", data)
            }.execute(num)
        }
    }

    /**
     * runOnUiThread lets callers on any thread change the ad container's visibility.
     */
    fun hideAdContainerOnUi() {
        runOnUiThread { findViewById<View>(ViewIds.adContainer).visibility = View.GONE }
    }

    /**
     * Sets RateManager's thresholds and records this launch before showIfNeeded runs, so the check
     * already counts the current launch.
     */
    private fun configureRateDialog() {
        RateManager.getInstance(this)
            .setMinDaysSinceInstall(1)
            .setMinLaunches(1)
            .setMinDaysSinceLast(2)
            .setNeutralEnabled(true)
            .setForceShow(false)
            .recordLaunch()
        RateManager.showIfNeeded(this)
    }

    /**
     * Hooks the toolbar to the drawer through DrawerToggle, whose close callback is where
     * fragments actually change; syncState matches the toggle's icon to whether the drawer is
     * open.
     */
    private fun setupDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(ViewIds.drawerLayout)
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        val toggle: ActionBarDrawerToggle =
            DrawerToggle(this, drawerLayout, toolbar)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(ViewIds.navView).setNavigationItemSelectedListener(this)
    }

    /**
     * Inflates the drawer header and makes both its image and its text open a scooter picker. A
     * pick saves the scooter's key and icon in AppPrefs, marks it selected in the database, and
     * launches MainActivity again through IntentHelper.
     */
    private fun setupNavHeader() {
        val showScooterDropdown = View.OnClickListener {
            // Loaded on each click, so scooters added after onCreate still show up in the picker.
            val scooters = loadSavedScooters()
            AlertDialog.Builder(this)
                .setAdapter(CircleImageTextViewAdapter(this, scooters)) { _, which ->
                    val cat = scooters[which]
                    AppPrefs.setSelectedScooter(cat.key, cat.icon)
                    val db = ScooterDatabaseHelper(this)
                    db.selectScooter(cat.id)
                    // The database helper is opened and closed for each pick.
                    db.close()
                    IntentHelper.launchActivity(this, MainActivity::class.java)
                }
                .show()
        }
        val headerView = findViewById<NavigationView>(ViewIds.navView).inflateHeaderView(R.layout.header_nav)
        if (headerView != null) {
            navHeaderImage = headerView.findViewById(R.id.nav_header_image)
            navHeaderText = headerView.findViewById(R.id.nav_header_text)
            vipBadge = headerView.findViewById(R.id.iv_vip)
            navHeaderImage?.setOnClickListener(showScooterDropdown)
            navHeaderText?.setOnClickListener(showScooterDropdown)
        }
        // Fills the header now; onDrawerOpened fills it again on every open.
        updateHeaderInfo()
    }

    /**
     * Loads a native ad into dialogNativeAd only when Play services are available, appState is
     * initialized and nothing is purchased, with video starting muted. Loading shows nothing by
     * itself; showNativeAdDialog displays the stored ad later.
     */
    private fun loadDialogNativeAd() {
        if (!isPlayServicesAvailable() || !appState.isInitialized || BillingManager.isPurchased()) return
        val options = VideoOptions.Builder().setStartMuted(true).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(options).build()
        val builder = AdLoader.Builder(this, getString(R.string.ad_native2))
            .forNativeAd { ad: NativeAd ->
                if (dialogNativeAd != null) {
                    dialogNativeAd!!.destroy()
                }
                dialogNativeAd = ad
            }.withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    Logger.debug("[AdMob Mediation] Native Medium onAdClicked")
                    // A click closes the open ad dialog; its dismiss listener then starts loading
                    // the next ad.
                    if (adDialog != null && adDialog!!.isShowing) {
                        adDialog!!.dismiss()
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Logger.error(
                        "[AdMob Mediation] Native Medium onAdFailedToLoad %s",
                        error.message
                    )
                }

                override fun onAdImpression() {
                    Logger.debug("[AdMob Mediation] Native Medium onAdImpression")
                }

                override fun onAdLoaded() {
                    Logger.debug("[AdMob Mediation] Native Medium onAdLoaded")
                }
            })
        builder.withNativeAdOptions(adOptions).build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Sets the title and installs the toolbar as the action bar before showDrawerIcon replaces its
     * navigation icon; with no toolbar in the layout nothing happens.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name)
            setSupportActionBar(toolbar)
            showDrawerIcon()
        }
    }

    /**
     * Refreshes needed before ads and VIP views appear: 2 when isFeature50000000Enabled is on,
     * otherwise 0, in which case updateVipVisibility shows them on its first call.
     */
    private val adThreshold: Int
        get() = if (AppPrefs.isFeature50000000Enabled) 2 else 0

    /**
     * 身份驗證
     */
    private fun loadUserProfile() {
        // With no signed-in user the method returns before any Firestore access.
        val user = FirebaseAuth.getInstance().currentUser
            ?: return
        val uid = user.uid
        Logger.debug("Logged in > %s", uid)

        // 更新使用者資料
        val root = FirebaseFirestore.getInstance()
        val deviceRef = root.collection("users").document(uid)
        // Reads users/uid and chooses the next step. No document, no deviceId field or an empty
        // one lead to addDeviceId, which registers after writing; a matching id registers
        // directly; a different id registers only when productType is a positive number.
        deviceRef.get().addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                val deviceId = DeviceIdUtils.getDeviceId(this)
                val snapshot = task.result
                if (snapshot == null) {
                    addDeviceId(deviceRef, deviceId)
                    return@addOnCompleteListener
                }
                val raw = snapshot["deviceId"]
                if (raw == null) {
                    addDeviceId(deviceRef, deviceId)
                    return@addOnCompleteListener
                }
                val id = raw as String
                if (TextUtils.isEmpty(id)) {
                    addDeviceId(deviceRef, deviceId)
                    return@addOnCompleteListener
                }
                // Example: stored id X, this device Y and productType 0 give no register call, so
                // neither the server's product type nor the promo is handled on this launch.
                if (deviceId != id) {
                    val type = snapshot["productType"]
                    if (type != null && type as Long > 0) {
                        registerDevice()
                    }
                    return@addOnCompleteListener
                }
                registerDevice()
            } else {
                Logger.error(
                    task.exception,
                    "login() > failed"
                )
            }
        }
    }

    /**
     * 到伺服器執行註冊
     */
    private fun registerDevice() {
        // Calls the register HTTPS callable with no payload. On success a productType Int in the
        // returned map goes to BillingManager.setResultCode and refreshes the VIP views; a
        // purchaser also gets isFeature50000000Enabled set. A non-purchaser is then shown the
        // promo when AppPrefs reports it due. A failed call is only logged.
        FirebaseFunctions.getInstance().getHttpsCallable("register")
            .call()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Logger.debug("register() > succeed")
                    val result = task.result
                    val data = if (result != null) result.data as HashMap<String, Any>? else null
                    // A null result leaves data null, so the product type step is skipped and only
                    // the promo check runs.
                    if (null != data) {
                        if (data.containsKey("productType")) {
                            val obj = data["productType"]
                            // Only an Int value is used; any other type leaves billing and the VIP
                            // views unchanged here.
                            if (obj is Int) {
                                BillingManager.setResultCode(obj)
                                // isRefresh true counts this call toward adThreshold for
                                // non-purchasers and may load the banner and dialog ads.
                                updateVipVisibility(true)
                                if (BillingManager.isPurchased()) {
                                    // 白金會員解鎖
                                    AppPrefs.isFeature50000000Enabled = true
                                }
                            }
                        }
                    }
                    // 非會員時顯示推廣對話框
                    if (!BillingManager.isPurchased()) {
                        // The promo time is saved before the promo shows, so the dialog appears at
                        // most once per seven days and not on every registration.
                        if (AppPrefs.isPremiumPromoDue) {
                            AppPrefs.savePremiumPromoTime()
                            showPremiumPromo()
                        }
                    }
                } else {
                    Logger.error(
                        task.exception,
                        "register() > failed"
                    )
                }
            }
    }

    /**
     * 載入預設車輛，完成部分應用程式安裝初始化
     */
    private fun checkActivation() {
        // On first launch it stores the current time under 10000000, marks activated and inserts
        // the default categories; on every launch it adds a default scooter when the scooters
        // table is empty. onCreate runs this before setContentView, so the scooter data exists
        // before the header and the first fragment are built.
        val dbHelper = ScooterDatabaseHelper(this)
        val activatedTime = PreferenceStore.getString("activated")
        if (activatedTime.isEmpty()) { // 第一次啟動
            // 記錄啟用時間
            PreferenceStore.putLong("10000000", TimeUtils.getCurrentTimeMillis())
            PreferenceStore.putString("activated", "done")

            // 新增預設類別到資料庫
            dbHelper.insertDefaultCategories()
        }
        val cursor = dbHelper.queryScooters()
        // The cursor is used only for its row count and is closed before the helper.
        if (cursor.count < 1) {
            // 沒有車輛資料，補上車輛資料
            dbHelper.addDefaultScooter(this)
        }
        cursor.close()
        dbHelper.close()
    }

    /**
     * Makes the toolbar's navigation button the menu icon that opens the drawer from the start
     * edge; showBackIcon swaps in the back behavior for sub-pages.
     */
    fun showDrawerIcon() { //改變icon
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_menu)
            toolbar.setNavigationOnClickListener { findViewById<DrawerLayout>(ViewIds.drawerLayout).openDrawer(Gravity.START) }
        }
    }

    /**
     * Title by page index: 0 gives an empty title, n gives drawerItems[n - 1], and a null
     * drawerItems gives an empty title. Example: index 3 shows the third string of the current
     * array.
     */
    fun setToolbarTitle(index: Int) {
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        if (toolbar != null) {
            toolbar.setTitle(
                if (index == 0) ""
                else drawerItems?.get(index - 1) ?: ""
            )
        }
    }

    /**
     * Reloads the titles for the fuel setting and reapplies the title for savedPosition, so the
     * current page's title comes from the new array.
     */
    fun refreshDrawer(isFuelEnabled: Boolean) {
        loadDrawerItems(isFuelEnabled)
        setToolbarTitle(savedPosition)
    }

    /**
     * The back icon goes through simulateBackPress, so it follows the same sub-page-to-parent
     * mapping as the hardware back key.
     */
    fun showBackIcon() { //改變icon
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            toolbar.setNavigationOnClickListener { simulateBackPress() }
        }
    }

    /**
     * Shows the preloaded native ad in a non-cancelable dialog; returns when finishing, when no ad
     * is loaded, or when a dialog is already showing. Closing by the close view or by an ad click
     * fires the dismiss listener, which loads a replacement ad.
     */
    fun showNativeAdDialog() {
        if (isFinishing || null == dialogNativeAd) return
        if (null != adDialog && adDialog!!.isShowing) return
        val dialogView = LayoutInflater.from(this).inflate(R.layout.item_native_medium, null)
        adDialog = AlertDialog.Builder(this, R.style.NativeMediumAdStyle)
            .setView(dialogView)
            .setCancelable(false)
            .setOnDismissListener { loadDialogNativeAd() }
            .create()
        val adView = dialogView.findViewById<NativeAdView>(R.id.native_ad)
        if (null != adView) {
            NativeAdBinder.populateNativeAdView(dialogNativeAd!!, adView)
        }
        val adClose = dialogView.findViewById<View>(R.id.ad_close)
        if (null != adClose) {
            adClose.setOnClickListener { adDialog?.dismiss() }
        }
        adDialog?.show()
        // The window size is set after show(), because the dialog applies its own window layout
        // when shown; width comes from native_ad_width and height wraps the content.
        if (adDialog != null) {
            val window = adDialog!!.window
            if (window != null) {
                window.setLayout(
                    resources.getDimension(R.dimen.native_ad_width).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    fun showAdContainerOnUi(){
        runOnUiThread { findViewById<View>(ViewIds.adContainer).visibility = View.VISIBLE }
    }

    /**
     * Replaces the content frame with a fade; commitAllowingStateLoss does not throw when called
     * after the state is saved, though such a change may be lost on restore. The page index is
     * then saved and the title set from it.
     */
    fun showFragment(frag: Fragment, page: Int) { // 更新整個畫面
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.content_frame, frag)
            .commitAllowingStateLoss()
        // 儲存目前位置
        saveSelectedPosition(page)
        setToolbarTitle(page)
    }

    /**
     * Picks one of the two title arrays; setToolbarTitle relies on its entries lining up with page
     * numbers from 1 onward.
     */
    fun loadDrawerItems(isFuelEnabled: Boolean) {
        drawerItems = resources.getStringArray(
            if (isFuelEnabled) R.array.drawer_items_electricity else R.array.drawer_items
        )
    }

    /**
     * Persisted counter raised by one on each drawer selection that changes pages.
     */
    fun incrementAdCount() {
        val count = PreferenceStore.getInt("ad_count")
        PreferenceStore.putInt("ad_count", count + 1)
    }

    /**
     * Purchasers get the badge while the VIP text, banner container and VIP menu group are hidden.
     * For non-purchasers the VIP views and banner container appear once adTriggerCount reaches
     * adThreshold, with the VIP text only on page 0; with isRefresh true the counter is raised
     * and, when the new value reaches the threshold, banner and dialog ads load. Example:
     * threshold 2, count 1, isRefresh true: views stay as they are, the count becomes 2 and both
     * ads load.
     */
    fun updateVipVisibility(isRefresh: Boolean) {
        if (BillingManager.isPurchased()) {
            vipBadge!!.visibility = View.VISIBLE
            findViewById<View>(ViewIds.txtVip).visibility = View.GONE
            findViewById<View>(ViewIds.bannerContainer).visibility = View.GONE
            setVipMenuVisible(false)
        } else {
            if (adTriggerCount.get() >= adThreshold) {
                vipBadge!!.visibility = View.GONE
                findViewById<View>(ViewIds.txtVip).visibility =
                    if (savedPosition == 0) View.VISIBLE else View.GONE
                findViewById<View>(ViewIds.bannerContainer).visibility = View.VISIBLE
                setVipMenuVisible(true)
            }
            if (isRefresh && adTriggerCount.incrementAndGet() >= adThreshold) {
                loadBannerAd()
                loadDialogNativeAd()
            }
        }
    }

    /**
     * For each scooter, takes the km of the first fuel row and of the first maintenance row, 0
     * when there is none, and uses the larger as current mileage. Each maintenance row with
     * reminder 1 whose km plus reminder_km is at most that mileage posts a notification and has
     * its reminder set to 0, so it fires only once. Example: mileage 5200 and a row with km 4000
     * and reminder_km 1000 give 5000, so it fires; with reminder_km 1500 it does not.
     */
    fun checkReminders() {
        val dbHelper = ScooterDatabaseHelper(this)
        val scooterCursor = dbHelper.queryScooters()
        // Rewinds to before the first row so the first moveToNext lands on row 0.
        scooterCursor.moveToPosition(-1)
        while (scooterCursor.moveToNext()) {
            val scooter = CursorUtils.getStringValue(scooterCursor, "scooter")
            val fuelKm: Float

            // 從使用紀錄中找出最後一筆記錄的公里數
            val fuelCursor = dbHelper.queryFuelByScooterName(scooter)
            fuelKm = if (fuelCursor.count > 0) {
                fuelCursor.moveToFirst()
                CursorUtils.getFloatValue(fuelCursor, "km")
            } else 0f
            fuelCursor.close()

            // 從保養紀錄中找出最後一筆記錄的公里數，並判斷公里數是否有達到提醒公里數
            val maintainCursor = dbHelper.queryMaintainByScooterName(scooter)
            var maintainKm = 0f
            if (maintainCursor.count > 0) {
                maintainCursor.moveToFirst()
                maintainKm = CursorUtils.getFloatValue(maintainCursor, "km")
            }
            val km = kotlin.math.max(maintainKm, fuelKm)
            val recordNum = maintainCursor.count
            if (recordNum > 0) {
                var counter = 0
                // The loop visits exactly recordNum rows: it breaks right after the last row is
                // checked, so moveToNext never runs past the end.
                do {
                    // 取出提醒值
                    val reminder = CursorUtils.getIntValue(maintainCursor, "reminder")
                    // 記錄的公里數加上提醒公里數
                    val totalKm = CursorUtils.getFloatValue(maintainCursor, "km") +
                            CursorUtils.getFloatValue(maintainCursor, "reminder_km")
                    if (reminder == 1 && km >= totalKm) {
                        // 顯示通知
                        showNotification(
                            CursorUtils.getStringValue(maintainCursor, "scooter"),
                            CursorUtils.getStringValue(maintainCursor, "category")
                        )
                        // 將提醒值修正回到0
                        dbHelper.updateMaintainReminder(maintainCursor, 0)
                    }
                    // 判斷是否迴圈
                    if (++counter >= recordNum) {
                        break
                    }
                    // 移到下一筆資料
                    maintainCursor.moveToNext()
                } while (true)
            }
            maintainCursor.close()
        }
        scooterCursor.close()
        dbHelper.close()
    }

    /**
     * Unchecks every item of the drawer menu so no entry stays highlighted after the drawer
     * closes.
     */
    fun clearMenuChecks() {
        val navigationView = findViewById<NavigationView>(ViewIds.navView)
        if (navigationView != null) {
            val size = navigationView.menu.size()
            if (size > 0) {
                for (i in 0 until size) {
                    val item = navigationView.menu.getItem(i)
                    item?.isChecked = false
                }
            }
        }
    }

    fun openSubscriptionActivity() {
        // 開啟訂閱視窗
        startActivity(Intent(this, SubscriptionActivity::class.java))
    }

    /**
     * loadUserProfile only starts an async read, so its callbacks, which reach
     * updateVipVisibility, run after setupNavHeader has set vipBadge. setupToolbar installs the
     * action bar before setupDrawer attaches the toggle to the same toolbar.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkActivation()
        loadUserProfile()
        setContentView(R.layout.activity_main)
        val txtVip = findViewById<TextView>(ViewIds.txtVip)
        txtVip.setOnClickListener { openSubscriptionActivity() }
        setupNavHeader()
        registerPurchaseListener()
        configureRateDialog()
        //載入側選單項目
        drawerItems = resources.getStringArray(R.array.drawer_items)
        setupToolbar()
        // 側選單
        setupDrawer()
        //開啟的起始頁
        // 在 onCreate 檢查是否為重建，避免重複載入 Fragment
        if (savedInstanceState == null) {
            showFragment(MainFragment(), 0)
        }
        //更新桌面小工具
        WidgetProvider.updater.updateAllWidgets(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean { // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Handles back on key-up. An open drawer is closed first; on page 0 two presses less than 2000
     * ms apart leave; elsewhere the page maps to its parent (11 or 16 to 2, 12 or 17 to 3, 14 or
     * 15 to 1, 13, 18 or 19 to 8) and any other page to 0. Returns true so the system does not
     * also handle the key. Example: presses at 1000 and 2500 ms leave, while presses at 1000 and
     * 3500 ms only show the toast again.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) { //攔截返回鍵事件
            if (findViewById<DrawerLayout>(ViewIds.drawerLayout).isDrawerOpen(Gravity.START)) {
                findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(Gravity.START)
            } else if (savedPosition == 0) { //在第一層時，連續點，退出
                val currentTime = System.currentTimeMillis()
                if (lastBackPressTime + 2000 > currentTime) { //連續2秒內點兩次以上
                    // super@MainActivity calls the superclass onBackPressed, not any override in
                    // this class.
                    super@MainActivity.onBackPressed()
                } else { //第一次點
                    ToastHelper.showToast(this, R.string.exit)
                }
                // Updated on every press, so each press is measured against the one just before
                // it.
                lastBackPressTime = currentTime
            } else {
                if (savedPosition == 11 || savedPosition == 16) { //子頁面->保養頁
                    showFragment(MaintenanceFragment(), 2)
                } else if (savedPosition == 12 || savedPosition == 17) { //子頁面->油耗頁
                    showFragment(FuelFragment(), 3)
                } else if (savedPosition == 14 ||
                    savedPosition == 15
                ) { //子頁面->車庫頁
                    showFragment(ScooterListFragment(), 1)
                } else if (savedPosition == 18 ||
                    savedPosition == 19 ||
                    savedPosition == 13
                ) { //子頁面->類別頁
                    showFragment(CategoryListFragment(), 8)
                } else {
                    showFragment(MainFragment(), 0)
                }
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Maps the tapped item to a fragment and a page index from 0 to 10; the station entries choose
     * map or list fragments by isMapSwitchOn. VIP opens the subscription screen and returns
     * without closing the drawer. Other picks are only stored, and DrawerToggle.onDrawerClosed
     * shows them once the drawer has closed.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val pageIndex: Int
        val id = item.itemId
        val fragment: Fragment
        if (id == R.id.nav_garage) { //車庫
            fragment = ScooterListFragment()
            pageIndex = 1
        } else if (id == R.id.nav_maintenance) { //保養
            fragment = MaintenanceFragment()
            pageIndex = 2
        } else if (id == R.id.nav_fuel) { //加油
            fragment = FuelFragment()
            pageIndex = 3
        } else if (id == R.id.nav_report) { //統計
            fragment = ReportFragment()
            pageIndex = 4
        } else if (id == R.id.nav_gas_station) { //加油站
            fragment = if (AppPrefs.isMapSwitchOn) GasStationMapFragment() else GasStationListFragment()
            pageIndex = 5
        } else if (id == R.id.nav_motor_station) { //保養通廠
            fragment = if (AppPrefs.isMapSwitchOn) MotorStationMapFragment.newInstance(false) else MotorStationListFragment.newInstance(false)
            pageIndex = 6
        } else if (id == R.id.nav_inspection_station) { //驗車站
            fragment = if (AppPrefs.isMapSwitchOn) MotorStationMapFragment.newInstance(true) else MotorStationListFragment.newInstance(true)
            pageIndex = 7
        } else if (id == R.id.nav_category) { //類別
            fragment = CategoryListFragment()
            pageIndex = 8
        } else if (id == R.id.nav_backup) { //備份
            fragment = BackupTabsFragment()
            pageIndex = 9
        } else if (id == R.id.nav_settings) { //設定
            fragment = SettingsFragment()
            pageIndex = 10
        } else if (id == R.id.nav_vip) { // VIP
            openSubscriptionActivity()
            return true
        } else {
            fragment = MainFragment()
            pageIndex = 0
        }
        // Reached only for page changes, because the VIP branch returns earlier.
        incrementAdCount()
        pendingFragment = fragment
        currentPageIndex = pageIndex
        findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(Gravity.START)
        return true
    }

    /**
     * Runs again after each invalidateOptionsMenu, which DrawerToggle calls on open and close. The
     * VIP text shows only when appState is initialized, nothing is purchased, the page is 0 and
     * the ad threshold is met. Other items depend on the page index: reset on 8, qr_code on 12 and
     * 17, auto_backup on 9, and the bulb on 5 to 7 with maps on, its icon following map dark mode.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // VIP 按鈕
        val enabled = appState.isInitialized
        if (enabled && !BillingManager.isPurchased() && savedPosition == 0 && adTriggerCount.get() >= adThreshold) {
            findViewById<View>(ViewIds.txtVip).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.txtVip).visibility = View.GONE
        }
        val reset = menu.findItem(R.id.reset)
        if (null != reset) {
            reset.isVisible = savedPosition == 8
        }
        val qrCode = menu.findItem(R.id.qr_code)
        if (null != qrCode) {
            qrCode.isVisible = savedPosition == 12 || savedPosition == 17
        }
        val trash = menu.findItem(R.id.trash)
        if (null != trash) {
            trash.isVisible = (savedPosition == 19
                    || savedPosition == 16
                    || savedPosition == 17
                    || savedPosition == 15)
        }
        val done = menu.findItem(R.id.done)
        if (null != done) {
            done.isVisible = (savedPosition == 19
                    || savedPosition == 16
                    || savedPosition == 17
                    || savedPosition == 15
                    || savedPosition == 13
                    || savedPosition == 18
                    || savedPosition == 11
                    || savedPosition == 12
                    || savedPosition == 14)
        }
        val light = menu.findItem(R.id.light)
        if (null != light) {
            val mapSwitch = AppPrefs.isMapSwitchOn
            if (mapSwitch && (savedPosition == 5 || savedPosition == 6 || savedPosition == 7)) {
                light.isVisible = true
                light.icon = ContextCompat.getDrawable(
                    this,
                    if (AppPrefs.isMapDarkMode) R.drawable.ic_action_bulb_off
                    else R.drawable.ic_action_bulb
                )
            } else {
                light.isVisible = false
            }
        }
        val autoBackup = menu.findItem(R.id.auto_backup)
        if (null != autoBackup) {
            autoBackup.isVisible = savedPosition == 9
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Closes the drawer and refreshes inspection data on each resume. The first resume after
     * onCreate stops there; later ones refresh the VIP views with isRefresh false, which never
     * raises the ad counter.
     */
    override fun onResume() {
        super.onResume()
        findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(Gravity.START)
        syncInspectionData()
        if (!firstResume) {
            firstResume = true
            return
        }
        updateVipVisibility(false)
    }

    override fun onDestroy() {
        // The ad dialog goes without its dismiss listener, which would load another ad.
        adDialog?.setOnDismissListener(null)
        adDialog?.dismiss()
        // The ad is destroyed only after the dialog that may display it has been dismissed.
        dialogNativeAd?.destroy()
        super.onDestroy()
    }

    /**
     * Billing ready: the ad container is hidden and the VIP views refresh without counting toward
     * the ad threshold.
     */
    override fun onBillingReady() {
        hideAdContainerOnUi()
        updateVipVisibility(false)
    }

    /**
     * Billing failed: the container is still hidden, but this refresh counts toward the threshold
     * and loadNativeAd is called as well.
     */
    override fun onBillingFailed() {
        hideAdContainerOnUi()
        updateVipVisibility(true)
        loadNativeAd()
    }

    /**
     * Feeds a back key code to onKeyUp, which ignores the event object, so the toolbar back icon
     * gets the same page mapping and double-press exit as the hardware key.
     */
    fun simulateBackPress() {
        onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }

    /**
     * After a purchase the views refresh with isRefresh false, so the counter does not advance,
     * and loadNativeAd is called.
     */
    override fun onProductPurchased(item: PurchaseData) {
        updateVipVisibility(false)
        loadNativeAd()
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks swipe opening; LOCK_MODE_UNLOCKED
     * restores normal behavior.
     */
    fun setDrawerEnabled(enabled: Boolean) {
        findViewById<DrawerLayout>(ViewIds.drawerLayout)
            .setDrawerLockMode(
                if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED
                else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            )
    }

    /**
     * Reads the selected scooter's name and icon from AppPrefs on each call, so a new pick shows
     * the next time the drawer opens.
     */
    fun updateHeaderInfo() {
        bindCategoryView(
            navHeaderText,
            navHeaderImage,
            AppPrefs.selectedScooterName,
            AppPrefs.selectedScooterIcon
        )
    }

    /**
     * Drawer toggle whose callbacks drive page changes: closing refreshes the menu, clears checks
     * and shows any pending fragment, and opening refreshes the menu and the header. The same
     * string serves as the open and close accessibility description.
     */
    inner class DrawerToggle(
        activity: MainActivity,
        drawerLayout: DrawerLayout,
        toolbar: Toolbar
    ) : ActionBarDrawerToggle(
        activity,
        drawerLayout,
        toolbar,
        R.string.navigation_drawer,
        R.string.navigation_drawer
    ) {
        override fun onDrawerClosed(view: View) {
            super.onDrawerClosed(view)
            invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
            clearMenuChecks()
            // pendingFragment is cleared after use, so a later close without a new pick does not
            // show the same page again.
            pendingFragment?.let { showFragment(it, currentPageIndex) }
            pendingFragment = null
        }

        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
            updateHeaderInfo()
        }
    }
}
