// Stand-in for AdMob's NativeAdView (play-services-ads is not served): the FrameLayout that shows a
// native ad; it shows the ad's texts as a plain label.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds another label; AdMob's view adds no views and only binds the ad.
     */
    public void setNativeAd(NativeAd ad) {
        if (ad != null) {
            TextView label = new TextView(getContext());
            label.setText(ad.getHeadline() + "\n" + ad.getBody() + "\n" + ad.getCallToAction());
            addView(label);
        }
    }
}
