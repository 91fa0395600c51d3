package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.zzl;

import java.util.Map;

/**
 * Handler that reads the "action" entry from the map and calls zzbv for "pause" or zzbw for
 * "resume" on the given object.
 */
final class o00 implements s00 {

    @Override
    public final void a(Object obj, Map map) {
        zzl adWebView = (kn0) obj;
        String action = (String) map.get("action");
        // A missing action or any other value is ignored, and the comparison is case-sensitive.
        if ("pause".equals(action)) {
            adWebView.zzbv();
        } else if ("resume".equals(action)) {
            adWebView.zzbw();
        }
    }
}
