/*
 * Receives the icon image from Volley and stores it on the owner, setting imagesLoaded only once
 * the feature image is also present. A null bitmap keeps imagesLoaded false. Errors are ignored.
 */
package com.obsalio.bbclearningenglish.manager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public final class ImageTwoListener implements ImageLoader.ImageListener {
    final HomeAdsManager owner;

    public ImageTwoListener(HomeAdsManager homeAdsManager) {
        owner = homeAdsManager;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        owner.iconImage = container.getBitmap();
        owner.imagesLoaded = owner.featureImage != null && owner.iconImage != null;
    }
}
