/*
 * WebView request interceptor that lets every request through to F0, except a request for
 * mraid.js, which gets a separately built response.
 */
package com.google.android.gms.internal.ads;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.internal.util.zzr;
import com.google.android.gms.ads.internal.zzs;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public class oo0 extends rn0 {
    public oo0(kn0 adWebView, fk fkValue, boolean flag) {
        super(adWebView, fkValue, flag);
    }

    @Nullable
    protected final WebResourceResponse H0(WebView webView, String url, @Nullable Map<String, String> headers) {
        // A request from any other WebView type is logged and returns null.
        if (!(webView instanceof kn0)) {
            rh0.zzi("Tried to intercept request from a WebView that wasn't an AdWebView.");
            return null;
        }

        ve0 listener = J;

        if (listener != null) {
            // The listener J, when one is set, is notified of every intercepted URL before the
            // mraid.js check.
            listener.c(url, headers, 1);
        }
        kn0 adWebView = (kn0) webView;
        // new File(url).getName() keeps only the part after the last slash, so "a/b/MRAID.JS"
        // matches, while a URL with a query string after the file name does not.
        if (!"mraid.js".equalsIgnoreCase(new File(url).getName())) {
            // Null headers are replaced with an empty map, so F0 always receives a non-null map.
            return super.F0(url, headers == null ? Collections.emptyMap() : headers);
        }

        if (adWebView.B0() != null) {
            adWebView.B0().zzA();
        }
        String mraidFlagValue;

        // One of three ou values is chosen: G when j().g() is true, F when s() is true, and E
        // otherwise. The resulting string is passed to zzr.zzB.
        if (adWebView.j().g()) {

            mraidFlagValue = zp.c().b(ou.G);
        } else if (adWebView.s()) {

            mraidFlagValue = zp.c().b(ou.F);
        } else {

            mraidFlagValue = zp.c().b(ou.E);
        }
        zzs.zzc();
        return zzr.zzB(adWebView.getContext(), adWebView.zzt().p, mraidFlagValue);
    }
}
