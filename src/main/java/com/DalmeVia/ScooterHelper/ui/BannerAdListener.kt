package com.DalmeVia.ScooterHelper.ui

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import app.log.a

/**
 * Only logs banner events; no callback retries the load or touches the view.
 */
class BannerAdListener : AdListener() {
    override fun onAdClicked() {
        a.a_4.a("[AdMob Mediation] Banner onAdClicked")
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        a.a_4.b("[AdMob Mediation] Banner onAdFailedToLoad %s", error.message)
    }

    override fun onAdImpression() {
        a.a_4.a("[AdMob Mediation] Banner onAdImpression")
    }

    override fun onAdLoaded() {
        a.a_4.a("[AdMob Mediation] Banner onAdLoaded")
    }
}
