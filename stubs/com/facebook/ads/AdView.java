// Stand-in for Facebook Audience Network's banner AdView, which can't be had here:
// the Audience Network SDK needs Facebook's ad servers. No ad is ever delivered; the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner slot.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, String placementId) {
        super(context);
    }

    public void loadAd() {
    }
}
