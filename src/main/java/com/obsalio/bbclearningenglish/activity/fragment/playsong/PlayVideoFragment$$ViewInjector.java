/*
 * Binds a PlayVideoFragment's toolbar and video view from its layout by id and fails if either is
 * missing; reset sets both fields back to null once the fragment's views are gone.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.kury.bbclisteningenglish.R;

public class PlayVideoFragment$$ViewInjector<T extends PlayVideoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.videoView = finder.castView(finder.findRequiredView(source, R.id.video_view, "field 'videoView'"), R.id.video_view, "field 'videoView'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.videoView = null;
  }
}
