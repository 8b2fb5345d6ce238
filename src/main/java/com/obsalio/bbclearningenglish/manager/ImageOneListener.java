/*
 * Receives the feature image from Volley and stores it on the owner, setting imagesLoaded only
 * once the icon is also present. Volley may first call with a null bitmap, which keeps
 * imagesLoaded false. Errors are ignored.
 */
package com.obsalio.bbclearningenglish.manager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public final class ImageOneListener implements ImageLoader.ImageListener {
    final HomeAdsManager owner;

    public ImageOneListener(HomeAdsManager homeAdsManager) {
        owner = homeAdsManager;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        owner.featureImage = container.getBitmap();
        owner.imagesLoaded = owner.featureImage != null && owner.iconImage != null;
    }
}
