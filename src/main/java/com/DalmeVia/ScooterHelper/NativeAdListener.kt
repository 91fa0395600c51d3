/*
 * Writes each native ad event from the AdLoader in BaseActivity to the debug log. A failed load
 * also logs the error's message. No event changes any state or retries the load.
 */
package com.DalmeVia.ScooterHelper

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import app.log.Logger

class NativeAdListener : AdListener() {
    override fun onAdClicked() {
        Logger.debug("[AdMob Mediation] Native onAdClicked")
    }

    override fun onAdFailedToLoad(e: LoadAdError) {
        Logger.debug("[AdMob Mediation] Native onAdFailedToLoad %s", e.message)
    }

    override fun onAdImpression() {
        Logger.debug("[AdMob Mediation] Native onAdImpression")
    }

    override fun onAdLoaded() {
        Logger.debug("[AdMob Mediation] Native onAdLoaded")
    }
}
