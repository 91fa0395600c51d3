/*
 * Provider that builds a new kl1 on every zzb call, from the values returned by its two stored
 * providers.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class ll1 implements vi3<kl1> {
    private final gj3<fk> a;
    private final gj3<Map<bl2, jl1>> b;

    @Override
    public final kl1 zzb() {
        // The map provider is cast to zi3 before its zzb is called, so b must actually be a zi3
        // instance or a ClassCastException follows.
        return new kl1(this.a.zzb(), ((zi3) this.b).zzb());
    }

    public ll1(gj3<fk> fkProvider, gj3<Map<bl2, jl1>> mapProvider) {
        this.a = fkProvider;
        this.b = mapProvider;
    }
}
