// Stand-in for AdMob's AdLoader (play-services-ads is not served): loads native ads for a unit id;
// with no ad server here, every load hands a plain stand-in NativeAd (placeholder texts naming the unit
// id) to the forNativeAd listener, then tells the AdListener it loaded.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener listener;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;

    private AdLoader(AdListener listener, String adUnitId, NativeAd.OnNativeAdLoadedListener onNativeAdLoaded) {
        this.listener = listener;
        this.adUnitId = adUnitId;
        this.onNativeAdLoaded = onNativeAdLoaded;
    }

    public void loadAd(AdRequest request) {
        AdListener.loaded(listener, onNativeAdLoaded == null ? null
                : () -> onNativeAdLoaded.onNativeAdLoaded(new NativeAd("Test ad", "Ad unit " + adUnitId, "Open")));
    }

    public static class Builder {
        private AdListener listener;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoaded) {
            this.onNativeAdLoaded = onNativeAdLoaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener, adUnitId, onNativeAdLoaded);
        }
    }
}
