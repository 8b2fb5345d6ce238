// Stand-in for the load listener that Facebook Audience Network's NativeAdsManager hands its controller
// (com.facebook.ads.o$1), which can't be had here: the Audience Network SDK needs Facebook's ad servers.
// It is never called, since no ad is ever delivered.
package com.facebook.ads;

import java.util.EnumSet;

/**
 * Load listener of a native ads manager.
 */
public class o$1 {
    public o$1(o manager, EnumSet<l.b> mediaCacheFlags) {
    }
}
