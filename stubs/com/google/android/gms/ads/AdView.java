// Stand-in for Google Mobile Ads' (AdMob) AdView, which can't be had here:
// the Mobile Ads SDK needs Play services and Google's ad servers. No ad is ever delivered; the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner slot.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
    }
}
