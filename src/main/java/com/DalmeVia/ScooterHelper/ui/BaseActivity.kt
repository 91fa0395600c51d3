/*
 * Base for activities that show an adaptive banner ad and receive billing events. Callbacks from
 * the shared BillingManager reach three abstract hooks only after a subclass calls
 * registerPurchaseListener, and onDestroy removes that listener again. loadBanner adds at most one
 * banner per container, and the activity's pause, resume and destroy callbacks are passed on to
 * that banner. The ViewBinder companion fills a label and an icon image from a drawable resource,
 * a drawable name or Base64 image data.
 */
package com.DalmeVia.ScooterHelper.ui

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import app.util.getScreenWidthDp
import app.util2.BillingManager
import app.util2.BitmapUtils
import app.util2.DrawableUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.ScooterHelperApp
import com.anjlab.android.iab.v3.PurchaseData
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.GoogleApiAvailability

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Resolved on first use, so the BillingManager singleton is fetched only when billing or
     * banner code first needs it.
     */
    private val adManager by lazy { BillingManager.getInstance() }
    /**
     * Kept in a field so that the same instance is added in registerPurchaseListener and removed
     * in onDestroy.
     */
    private val purchaseListener: BillingManager.PurchaseListener =
        object : BillingManager.PurchaseListener {
            override fun onPurchaseDataReceived(item: PurchaseData) {
                onPurchased(item)
            }

            override fun onBillingReady() {
                onBillingInitialized()
            }

            override fun onBillingFailed() {
                // Qualified with this@BaseActivity because an unqualified call would resolve to
                // this listener's own onBillingFailed and call itself.
                this@BaseActivity.onBillingFailed()
            }
        }

    protected abstract fun onPurchased(item: PurchaseData)
    protected abstract fun onBillingFailed()
    protected abstract fun onBillingInitialized()


    /**
     * Null until loadBanner creates a banner, so the safe calls in the lifecycle methods do
     * nothing before then.
     */
    private var bannerView: AdView? = null

    fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    val adManager2: BillingManager
        get() = adManager

    protected fun registerPurchaseListener() {
        adManager2.addPurchaseListener(purchaseListener)
    }

    // show AdView
    fun loadBanner(bannerContainer: RelativeLayout) {
        if (!isPlayServicesAvailable) {
            return
        }
        // No banner is shown before billing has initialized, so the ad-free state is known before
        // any ad loads.
        if (!adManager2.isInitialized || BillingManager.isAdFree) {
            return
        }

        // A container that already has a child is treated as holding a banner, so repeated calls
        // do not stack ads.
        if (bannerContainer.childCount >= 1) {
            return
        }

        // Create an ad view
        bannerView = AdView(this).apply {
            adUnitId = getString(R.string.ad_banner)
            adListener = BannerAdListener()
            // The adaptive size is computed from the current screen width in dp for the current
            // orientation.
            setAdSize(
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    this@BaseActivity,
                    getScreenWidthDp(this@BaseActivity)
                )
            )
            loadAd(createAdRequest())
        }

        bannerContainer.addView(bannerView)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the ad SDKs.
        MobileAds.initialize(this)
        MobileAds.setAppMuted(true)

        AudienceNetworkAds.initialize(this)
    }

    public override fun onDestroy() {
        bannerView?.destroy()
        // Keeps the shared BillingManager from calling the hooks of a destroyed activity.
        adManager2.removePurchaseListener(purchaseListener)

        super.onDestroy()
    }

    public override fun onPause() {
        bannerView?.pause()
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        if (bannerView != null) {
            // Only a banner that was created is resumed, and only while Play Services still
            // reports itself available.
            if (!isPlayServicesAvailable) {
                return
            }
            bannerView?.resume()
        }
    }

    val isPlayServicesAvailable: Boolean
        get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0


    companion object ViewBinder {
        /**
         * A null name leaves the label unchanged. A positive defaultIcon takes precedence over
         * iconStr.
         */
        fun bindView(
            txtName: TextView?,
            ivIcon: ImageView?,
            name: String?,
            iconStr: String?,  //icon is String
            @DrawableRes defaultIcon: Int = 0,
        ) {
            name?.let { txtName?.text = name }
            if (ivIcon != null) {
                // && binds before ||, so "ic_cat_all" hides the icon even when defaultIcon is set.
                // For example, (null, 0) hides the icon, while (null, R.drawable.x) shows the
                // default.
                if ((iconStr == null || iconStr.isEmpty()) && defaultIcon == 0 || iconStr == "ic_cat_all") {
                    ivIcon.visibility = View.GONE
                    return
                } else {
                    ivIcon.visibility = View.VISIBLE
                }

                when {
                    // The default icon wins over any iconStr, including the known names below.
                    defaultIcon > 0 -> {
                        ivIcon.setImageResource(defaultIcon)
                    }

                    iconStr == "ic_scooter" -> {
                        ivIcon.setImageResource(R.drawable.ic_scooter)
                    }

                    iconStr == "ic_car" -> {
                        ivIcon.setImageResource(R.drawable.ic_car)
                    }
                    else -> {
                        val ctx = ScooterHelperApp.appContext()
                        // Looks up a drawable by its name; a result of 0 or less means no drawable
                        // has that name.
                        val drawableId = DrawableUtils.getDrawableId(ctx, iconStr)
                        if (drawableId > 0) {
                            ivIcon.setImageResource(drawableId)
                        } else {
                            // Not a drawable name: the icon is Base64-encoded image data
                            val bytes = Base64.decode(iconStr, Base64.DEFAULT)
                            ivIcon.setImageBitmap(BitmapUtils.toBitmap(bytes))
                        }
                    }
                }   //when
            }
        }
    }
}
