/*
 * Chained builder: a, b, c and e each store one value (the Context, a dh2, a Bundle and a yg2) and
 * return this. d hands the whole builder to a new m11.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

public final class l11 {
    Bundle c;
    Context a;
    dh2 b;
    /**
     * d is the only field marked nullable; it stays null unless e is called.
     */
    @Nullable
    yg2 d;

    public final l11 a(Context context) {
        this.a = context;
        return this;
    }

    public final l11 b(dh2 requestParams) {
        this.b = requestParams;
        return this;
    }

    public final l11 c(Bundle extras) {
        this.c = extras;
        return this;
    }

    public final l11 e(yg2 options) {
        this.d = options;
        return this;
    }

    public final m11 d() {
        return new m11(this, null);
    }
}
