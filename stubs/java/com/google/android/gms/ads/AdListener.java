// Stand-in for AdMob's AdListener (play-services-ads is not served): callbacks of an ad's life.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    /** The stand-ins have no ad server: every load ends, on the main thread, with "no fill" (code 3). */
    static void noFill(AdListener listener) {
        if (listener == null) return;
        new android.os.Handler(android.os.Looper.getMainLooper())
                .post(() -> listener.onAdFailedToLoad(new LoadAdError(3, "No ad server: no fill")));
    }
}
