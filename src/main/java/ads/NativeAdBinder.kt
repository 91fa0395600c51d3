/*
 * A static entry point, callable from Java, that attaches an already loaded native ad to its view.
 */
package ads

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Hands a loaded native ad to its NativeAdView, which then shows it.
 */
object NativeAdBinder {

    @JvmStatic
    fun populateNativeAdView(ad: NativeAd, adView: NativeAdView) {
        adView.setNativeAd(ad)
    }
}
