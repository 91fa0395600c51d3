// Stand-in for AdMob's AdView (play-services-ads is not served): an empty banner view that keeps its
// unit id, size and listener; with no ad server here, loading tells the listener a (blank) ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike AdMob, nothing checks that the unit id and size are set first; AdMob throws
     * IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        AdListener.loaded(adListener, null);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
