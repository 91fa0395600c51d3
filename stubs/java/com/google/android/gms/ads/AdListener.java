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

    /** The stand-ins have no ad server: every load ends, on the main thread, with a plain stand-in ad. */
    static void loaded(AdListener listener, Runnable deliver) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (deliver != null) deliver.run();
            if (listener != null) listener.onAdLoaded();
        });
    }
}
