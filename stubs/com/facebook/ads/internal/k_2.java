// Stand-in for Facebook Audience Network's internal ad load controller (com.facebook.ads.internal.k_2),
// which can't be had here: the Audience Network SDK needs Facebook's ad servers. Loading never delivers an ad.
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.o$1;

/**
 * Load controller: b whether auto refresh is on, c and d the refresh handler and task, e the load listener.
 */
public class k_2 {
    public boolean b = true;
    public final Handler c = new Handler(Looper.getMainLooper());
    public Runnable d;
    public o$1 e;

    public k_2(Context context, String placementId, g_2 placementType, int template, int adCount) {
    }

    /**
     * Starts loading; no ad ever arrives, so e is never called.
     */
    public void a() {
    }
}
