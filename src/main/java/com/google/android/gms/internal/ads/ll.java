/*
 * Builder for ml whose setter p applies a String value to the message held in q.
 */
package com.google.android.gms.internal.ads;

public final class ll extends kd3<ml, ll> implements ve3 {
    private ll() {
        super(ml.zzj);
    }

    public final ll p(String value) {
        // When flag r is set, i() is called and the flag is cleared before the first write, so
        // this happens once per pending state.
        if (r) {
            i();
            r = false;
        }
        ml.access$4900((ml) q, value);
        return this;
    }

    ll(mk accessor) {
        super(ml.zzj);
    }
}
