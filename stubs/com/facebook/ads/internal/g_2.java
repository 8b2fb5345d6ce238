// Stand-in for Facebook Audience Network's internal ad placement type (com.facebook.ads.internal.g_2),
// which can't be had here: the Audience Network SDK needs Facebook's ad servers.
package com.facebook.ads.internal;

/**
 * Kind of ad a load controller asks for.
 */
public enum g_2 {
    NATIVE_UNKNOWN
}
