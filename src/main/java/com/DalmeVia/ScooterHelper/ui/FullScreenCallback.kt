/*
 * Clears the activity's interstitial reference once the ad is dismissed or fails to show, so the
 * next showNativeAdDialog call finds no ad and loads a fresh one.
 */
package com.DalmeVia.ScooterHelper.ui

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenCallback(private val activity: MainActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        activity.interstitialAd = null
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        activity.interstitialAd = null
    }
}
