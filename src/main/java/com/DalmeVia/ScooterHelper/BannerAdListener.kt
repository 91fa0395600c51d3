/*
 * Writes each banner ad event to the debug log with a fixed prefix. A failed load also logs the
 * error's message. No event changes any state or retries the load.
 */
package com.DalmeVia.ScooterHelper

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import app.log.Logger

class BannerAdListener : AdListener() {
    override fun onAdClicked() {
        Logger.debug("[AdMob Mediation] Banner onAdClicked")
    }

    override fun onAdFailedToLoad(e: LoadAdError) {
        Logger.debug("[AdMob Mediation] Banner onAdFailedToLoad %s", e.message)
    }

    override fun onAdImpression() {
        Logger.debug("[AdMob Mediation] Banner onAdImpression")
    }

    override fun onAdLoaded() {
        Logger.debug("[AdMob Mediation] Banner onAdLoaded")
    }
}
