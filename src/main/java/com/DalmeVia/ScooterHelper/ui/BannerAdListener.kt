/*
 * Receives banner ad callbacks from the Google Mobile Ads SDK and only logs each one. Clicks,
 * impressions and loads are logged at debug level, and load failures at error level with the SDK's
 * message.
 */
package com.DalmeVia.ScooterHelper.ui

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import app.log.Logger

class BannerAdListener : AdListener() {
    override fun onAdClicked() {
        Logger.debug("[AdMob Mediation] Banner onAdClicked")
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        Logger.error("[AdMob Mediation] Banner onAdFailedToLoad %s", error.message)
    }

    override fun onAdImpression() {
        Logger.debug("[AdMob Mediation] Banner onAdImpression")
    }

    override fun onAdLoaded() {
        Logger.debug("[AdMob Mediation] Banner onAdLoaded")
    }
}
