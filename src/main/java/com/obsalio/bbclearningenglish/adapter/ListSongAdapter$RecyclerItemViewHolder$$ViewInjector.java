/*
 * Fills the six views of a song row into a RecyclerItemViewHolder, and reset nulls the same
 * fields. inject looks up each required id through the ButterKnife Finder, casts it to the field's
 * type and assigns it. A missing id or a mismatched view type fails with the quoted field
 * description.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.kury.bbclisteningenglish.R;

public class ListSongAdapter$RecyclerItemViewHolder$$ViewInjector<T extends ListSongAdapter.RecyclerItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.text = finder.castView((View) finder.findRequiredView(source, R.id.label, "field 'text'"), R.id.label, "field 'text'");
    target.description = finder.castView((View) finder.findRequiredView(source, R.id.desc, "field 'description'"), R.id.desc, "field 'description'");
    target.imgTitle = finder.castView((View) finder.findRequiredView(source, R.id.img_title, "field 'imgTitle'"), R.id.img_title, "field 'imgTitle'");
    // imgDownload and imgPlaylist are the icons whose identity tags the adapter sets on bind, then
    // reads and flips in its click handlers.
    target.imgDownload = finder.castView((View) finder.findRequiredView(source, R.id.imgDownload, "field 'imgDownload'"), R.id.imgDownload, "field 'imgDownload'");
    target.imgPlaylist = finder.castView((View) finder.findRequiredView(source, R.id.imgPlayList, "field 'imgPlaylist'"), R.id.imgPlayList, "field 'imgPlaylist'");
    target.txtWatched = finder.castView((View) finder.findRequiredView(source, R.id.txt_watched, "field 'txtWatched'"), R.id.txt_watched, "field 'txtWatched'");
  }

  @Override public void reset(T target) {
    target.text = null;
    target.description = null;
    target.imgTitle = null;
    target.imgDownload = null;
    target.imgPlaylist = null;
    target.txtWatched = null;
  }
}
