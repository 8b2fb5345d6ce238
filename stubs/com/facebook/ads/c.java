// Stand-in for Facebook Audience Network's AdChoicesView (com.facebook.ads.c), which can't be had here:
// the Audience Network SDK needs Facebook's ad servers. It is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The AdChoices mark of a native ad.
 */
public class c extends View {

    public c(Context context, l nativeAd) {
        super(context);
    }
}
