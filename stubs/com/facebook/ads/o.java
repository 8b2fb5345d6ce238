// Stand-in for Facebook Audience Network's NativeAdsManager (com.facebook.ads.o), which can't be had here:
// the Audience Network SDK needs Facebook's ad servers. No ad is ever delivered, so e stays empty.
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.k_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads manager: b_3 context, c placement id, d number of ads asked, e loaded ads, f rotation cursor,
 * g listener, h load controller, i whether auto refresh is off.
 */
public class o {
    /**
     * The ad template code passed to the load controller.
     */
    public static final int a = 0;

    public final Context b_3;
    public final String c;
    public final int d;
    public final List<l> e = new ArrayList<l>();
    public int f;
    public a g;
    public k_2 h;
    public boolean i;

    public o(Context context, String placementId) {
        this.b_3 = context;
        this.c = placementId;
        this.d = 5;
    }

    /**
     * Told when the ads have loaded.
     */
    public interface a {
        void a();
    }
}
