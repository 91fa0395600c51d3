// Stand-in for AdMob's MobileAds (play-services-ads is not served): starting the ads SDK does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
