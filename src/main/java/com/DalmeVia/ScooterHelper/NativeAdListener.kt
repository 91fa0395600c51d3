package com.DalmeVia.ScooterHelper

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import app.log.Logger

/**
 * Logs each native ad event through Logger. A failed load is only logged and is not retried here.
 */
class NativeAdListener : AdListener() {
    override fun onAdClicked() {
        Logger.log("[AdMob Mediation] Native onAdClicked")
    }

    override fun onAdFailedToLoad(e: LoadAdError) {
        Logger.logFormat("[AdMob Mediation] Native onAdFailedToLoad %s", e.message)
    }

    override fun onAdImpression() {
        Logger.log("[AdMob Mediation] Native onAdImpression")
    }

    override fun onAdLoaded() {
        Logger.log("[AdMob Mediation] Native onAdLoaded")
    }
}
