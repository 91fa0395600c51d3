/*
 * Shared base for the app's screens. It keeps one banner ad and one native ad tied to the activity
 * lifecycle, and loads them only when Play services are available, billing is initialized and
 * nothing has been purchased. A loaded native ad goes through replaceNativeAd into showNativeAd.
 * Subclasses call registerPurchaseListener to get billing callbacks through three abstract hooks.
 * It also reads categories and scooters from ScooterDatabaseHelper and swaps fragments while
 * pushing positions to ValueTracker.
 */
package com.DalmeVia.ScooterHelper

import ads.NativeAdBinder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.database.ScooterDatabaseHelper
import app.util.AppPrefs
import app.util2.BillingManager
import app.util2.BitmapUtils
import app.util.CursorUtils
import app.util.LocaleHelper
import app.util.ValueTracker
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.anjlab.android.iab.v3.PurchaseData
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import de.hdodenhof.circleimageview.CircleImageView

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set by loadBannerAd so that onPause, onResume and onDestroy can pause, resume and destroy
     * the banner; it stays null until a banner is loaded.
     */
    private var bannerAd: AdView? = null
    /**
     * The most recently delivered native ad; replaceNativeAd destroys the previous one before
     * storing a new one, and onDestroy destroys the last.
     */
    private var nativeAd: NativeAd? = null

    companion object {
        /**
         * A null category leaves the label's text unchanged, but the icon is still passed to
         * loadIcon.
         */
        @JvmStatic
        fun bindCategoryView(tvCategory: TextView?, imgIcon: CircleImageView?, category: String?, icon: String?) {
            category?.also { tvCategory?.text = it }
            loadIcon(imgIcon, icon)
        }

        /**
         * Does nothing when the view or the icon is null. "ic_scooter" and "ic_car" pick bundled
         * drawables, the same names that getTypeCategories uses.
         */
        fun loadIcon(imgIcon: CircleImageView?, icon: String?) {
            imgIcon?.also { view ->
                icon?.apply {
                    when (this) {
                        "ic_scooter" -> view.setImageResource(R.drawable.ic_scooter)
                        "ic_car" -> view.setImageResource(R.drawable.ic_car)
                        // any other value is a Base64-encoded image
                        else -> view.setImageBitmap(BitmapUtils.toBitmap(Base64.decode(this, Base64.DEFAULT)))
                    }
                }
            }
        }

        /**
         * Runs for each ad that the AdLoader from loadNativeAd delivers, and releases the old ad
         * before its reference is dropped.
         */
        private fun replaceNativeAd(activity: BaseActivity, ad: NativeAd) {
            activity.nativeAd?.destroy()
            activity.nativeAd = ad
            activity.showNativeAd()
        }
    }

    val appState: BillingManager by lazy { BillingManager.getInstance() }

    private val purchaseListener = object : BillingManager.PurchaseListener {
        override fun onBillingReady() {
            this@BaseActivity.onBillingFailed()
        }

        override fun onPurchaseDataReceived(purchaseData: PurchaseData) {
            onProductPurchased(purchaseData)
        }

        override fun onBillingFailed() {
            this@BaseActivity.onBillingReady()
        }
    }

    /**
     * Read from ValueTracker on every access instead of being cached, so it reflects the latest
     * pushValue.
     */
    val savedPosition: Int
        get() = ValueTracker.currentValue

    // AppCompat marks findViewById @Nullable; the screens use it as a platform type.
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<T>(id) as T

    /**
     * Nothing happens before an ad has arrived or when the layout has no native_ad card. A
     * purchase hides the card. Otherwise an ad view is inflated and bound only while the card is
     * not yet visible, so repeated calls leave an ad that is already shown in place.
     */
    fun showNativeAd() {
        nativeAd?.also { ad ->
            val cardView = findViewById<CardView>(R.id.native_ad) ?: return
            if (BillingManager.isPurchased()) {
                cardView.visibility = View.GONE
            } else if (cardView.visibility != View.VISIBLE) {
                // If the inflated root is not a NativeAdView, the card is left as it was.
                val adView = layoutInflater.inflate(R.layout.ad_unified, null) as? NativeAdView
                adView?.also {
                    NativeAdBinder.populateNativeAdView(ad, it)
                    with(cardView) {
                        removeAllViews()
                        addView(it)
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun attachBaseContext(context: Context) {
        LocaleHelper.applyLanguage(this)
        super.attachBaseContext(context)
    }

    /**
     * Closes both the helper and the cursor through use, even if reading throws. When the table is
     * empty, default categories are inserted, but this call still returns an empty list.
     */
    fun loadSavedCategories(): List<CategoryItem> {
        val items = mutableListOf<CategoryItem>()
        ScooterDatabaseHelper(this).use { db ->
            with(db) {
                queryCategories().use { cursor ->
                    cursor.moveToPosition(-1)
                    // The cursor was reset to before the first row, so moveToNext starts at row 0.
                    while (cursor.moveToNext()) {
                        items.add(CategoryItem(CursorUtils.getStringValue(cursor, "category"), CursorUtils.getStringValue(cursor, "icon")).apply {
                            uuid = CursorUtils.getStringValue(cursor, "category_uuid")
                        })
                    }
                }
                if (items.size <= 0) insertDefaultCategories()
            }
        }
        return items
    }

    /**
     * Builds one item per scooter row and records the selected scooter in AppPrefs as it reads.
     */
    fun loadSavedScooters(): List<CategoryItem> {
        val items = mutableListOf<CategoryItem>()
        ScooterDatabaseHelper(this).use { db ->
            with(db) {
                queryScooters().use { cursor ->
                    cursor.moveToPosition(-1)
                    while (cursor.moveToNext()) {
                        val id = CursorUtils.getIntValue(cursor, "_id")
                        val license = CursorUtils.getStringValue(cursor, "license")
                        val scooter = CursorUtils.getStringValue(cursor, "scooter")
                        val category = CursorUtils.getStringValue(cursor, "category")
                        val gasStation = CursorUtils.getStringValue(cursor, "gas_station")
                        val selected = CursorUtils.getStringValue(cursor, "selected")
                        items.add(CategoryItem(scooter, category, id, license, gasStation))
                        // The flag is stored as text, so only the exact string "true" counts. A
                        // single row is chosen even without the flag, and when several rows are
                        // flagged, setSelectedScooter is called once for each, in cursor order.
                        if (cursor.count == 1 || selected == "true") AppPrefs.setSelectedScooter(scooter, category)
                    }
                }
                if (items.size <= 0) insertDefaultCategories()
            }
        }
        return items
    }

    fun getTypeCategories(): List<CategoryItem> {
        val items = mutableListOf<CategoryItem>()
        items.add(CategoryItem(getString(R.string.scooters), "ic_scooter"))
        items.add(CategoryItem(getString(R.string.cars), "ic_car"))
        items.add(CategoryItem(getString(R.string.choose_image), "ic_photo"))
        return items
    }

    fun getGasStationCategories(): List<CategoryItem> {
        val items = mutableListOf<CategoryItem>()
        // The first argument is a fixed key kept apart from the localized label, so the key stays
        // the same in every language.
        items.add(CategoryItem("cpc", getString(R.string.gas_station_cpc), R.drawable.ic_gas_station_cpc))
        items.add(CategoryItem("fpc", getString(R.string.gas_station_fpcc), R.drawable.ic_gas_station_fpc))
        items.add(CategoryItem("battery", getString(R.string.battery_station), R.drawable.ic_battery))
        return items
    }

    fun getFuelCategories(): List<CategoryItem> {
        val items = mutableListOf<CategoryItem>()
        items.add(CategoryItem("98無鉛汽油", getString(R.string.fuel_98), R.drawable.ic_fuel_98))
        items.add(CategoryItem("95無鉛汽油", getString(R.string.fuel_95), R.drawable.ic_fuel_95))
        items.add(CategoryItem("92無鉛汽油", getString(R.string.fuel_92), R.drawable.ic_fuel_92))
        items.add(CategoryItem("超級柴油", getString(R.string.fuel_sd), R.drawable.ic_fuel_super_diesel))
        return items
    }

    /**
     * Subclasses must call this to get billing callbacks; onDestroy removes the listener whether
     * or not it was added.
     */
    protected fun registerPurchaseListener() {
        appState.addListener(purchaseListener)
    }

    protected abstract fun onBillingFailed()

    protected abstract fun onBillingReady()

    protected abstract fun onProductPurchased(item: PurchaseData)

    /**
     * BillingManager sees each result first; only results it reports as unhandled reach the
     * default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        appState.handleActivityResult(requestCode, resultCode, data).also { handled ->
            if (!handled) super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)
        // Initialize the Audience Network SDK.
        AudienceNetworkAds.initialize(this)
    }

    override fun onDestroy() {
        bannerAd?.destroy()
        nativeAd?.destroy()
        appState.removeListener(purchaseListener)
        super.onDestroy()
    }

    override fun onPause() {
        bannerAd?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume().also { bannerAd?.run { if (isPlayServicesAvailable()) resume() } }
    }

    /**
     * The ad arrives asynchronously through replaceNativeAd, while NativeAdListener only logs.
     * Video in the ad starts muted.
     */
    fun loadNativeAd() {
        if (isPlayServicesAvailable() && appState.isInitialized && !BillingManager.isPurchased()) {
            val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
            val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
            AdLoader.Builder(this, getString(R.string.ad_native))
                .forNativeAd { replaceNativeAd(this, it) }
                .withAdListener(NativeAdListener())
                .withNativeAdOptions(adOptions)
                .build()
                .also { it.loadAd(AdRequest.Builder().build()) }
        }
    }

    /**
     * Uses the same three preconditions as loadNativeAd, and returns before creating a view if
     * there is no ad_banner_layout. Each successful call adds a new AdView, and bannerAd points to
     * the newest one.
     */
    fun loadBannerAd() {
        if (isPlayServicesAvailable() && appState.isInitialized && !BillingManager.isPurchased()) {
            val layout = findViewById<LinearLayout>(R.id.ad_banner_layout) ?: return
            val adView = AdView(this).apply {
                adUnitId = getString(R.string.ad_banner)
                adSize = AdSize.SMART_BANNER
                adListener = BannerAdListener()
                loadAd(AdRequest.Builder().build())
            }
            bannerAd = adView
            layout.addView(adView)
        }
    }

    fun isPlayServicesAvailable(): Boolean {
        // 0 means Google Play services are available
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0
    }

    @JvmOverloads
    fun replaceFragment(fragment: Fragment, position: Int = savedPosition) {
        supportFragmentManager.beginTransaction().run {
            setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            replace(R.id.content_frame, fragment)
            commitAllowingStateLoss()
        }
        saveSelectedPosition(position)
    }

    fun saveSelectedPosition(position: Int) {
        ValueTracker.pushValue(position)
    }

    fun showFragment(fragment: Fragment) = replaceFragment(fragment)
}
