/*
 * Fills the six views of a Facebook native-ad row into an AdsNativeItemViewHolder, and reset
 * clears them again. inject finds each required id in the source through the ButterKnife Finder,
 * casts it to the field's declared type and assigns it. It fails with the quoted field description
 * when an id is absent or has the wrong view type. reset nulls every field that inject set.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.ads.MediaView;
import com.kury.bbclisteningenglish.R;

public class ListSongAdapter$AdsNativeItemViewHolder$$ViewInjector<T extends ListSongAdapter.AdsNativeItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.nativeAdTitle = finder.castView((View) finder.findRequiredView(source, R.id.native_ad_title, "field 'nativeAdTitle'"), R.id.native_ad_title, "field 'nativeAdTitle'");
    target.nativeAdBody = finder.castView((View) finder.findRequiredView(source, R.id.native_ad_body, "field 'nativeAdBody'"), R.id.native_ad_body, "field 'nativeAdBody'");
    target.nativeAdMedia = finder.castView((View) finder.findRequiredView(source, R.id.native_ad_media, "field 'nativeAdMedia'"), R.id.native_ad_media, "field 'nativeAdMedia'");
    target.nativeAdCallToAction = finder.castView((View) finder.findRequiredView(source, R.id.native_ad_call_to_action, "field 'nativeAdCallToAction'"), R.id.native_ad_call_to_action, "field 'nativeAdCallToAction'");
    // ad_holder and ad_header exist only in the native-ad layout. The adapter registers adView for
    // ad taps and places the ad-choices logo inside adHeader.
    target.adView = finder.castView((View) finder.findRequiredView(source, R.id.ad_holder, "field 'adView'"), R.id.ad_holder, "field 'adView'");
    target.adHeader = finder.castView((View) finder.findRequiredView(source, R.id.ad_header, "field 'adHeader'"), R.id.ad_header, "field 'adHeader'");
  }

  @Override public void reset(T target) {
    target.nativeAdTitle = null;
    target.nativeAdBody = null;
    target.nativeAdMedia = null;
    target.nativeAdCallToAction = null;
    target.adView = null;
    target.adHeader = null;
  }
}
