/*
 * Fills the four views of a home-ad row into an AdsHomeItemViewHolder and clears them again.
 * inject finds each required id in the source through the ButterKnife Finder, casts it to the
 * field's type and stores it. A missing id or a view of the wrong type fails with the quoted field
 * description. reset nulls the same four fields.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.kury.bbclisteningenglish.R;

public class ListSongAdapter$AdsHomeItemViewHolder$$ViewInjector<T extends ListSongAdapter.AdsHomeItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.nativeAdTitle = finder.castView((View) finder.findRequiredView(source, R.id.native_ad_title, "field 'nativeAdTitle'"), R.id.native_ad_title, "field 'nativeAdTitle'");
    target.nativeAdBody = finder.castView((View) finder.findRequiredView(source, R.id.native_ad_body, "field 'nativeAdBody'"), R.id.native_ad_body, "field 'nativeAdBody'");
    // Here native_ad_media is a Volley NetworkImageView, unlike the Facebook MediaView that the
    // native-ad holder binds to the same id.
    target.nativeAdMedia = finder.castView((View) finder.findRequiredView(source, R.id.native_ad_media, "field 'nativeAdMedia'"), R.id.native_ad_media, "field 'nativeAdMedia'");
    target.nativeAdCallToAction = finder.castView((View) finder.findRequiredView(source, R.id.native_ad_call_to_action, "field 'nativeAdCallToAction'"), R.id.native_ad_call_to_action, "field 'nativeAdCallToAction'");
  }

  @Override public void reset(T target) {
    target.nativeAdTitle = null;
    target.nativeAdBody = null;
    target.nativeAdMedia = null;
    target.nativeAdCallToAction = null;
  }
}
