// Stand-in for Facebook Audience Network's AdChoicesView, which can't be had here:
// the Audience Network SDK needs Facebook's ad servers. It is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The AdChoices mark of a native ad.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
