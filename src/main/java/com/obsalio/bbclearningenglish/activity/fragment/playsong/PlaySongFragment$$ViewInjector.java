/*
 * Fills each of PlaySongFragment's fifteen view fields with the view found under its layout id,
 * and clears them all again. The fragment's code dereferences these fields as soon as its view is
 * ready, so inject must run first.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.view.BlurredNetworkImageView;
import com.obsalio.bbclearningenglish.view.CirclePageIndicator;

// Generated code from Butter Knife. Do not modify!
public class PlaySongFragment$$ViewInjector<T extends PlaySongFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up in source by id. The quoted field description is what Butter Knife puts
   * in its error message if a required view is missing. castView then converts the view to the
   * type of the field that receives it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.seek_bar_progress, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seek_bar_progress, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.play_or_pause, "field 'playPauseBtn'");
    target.playPauseBtn = finder.castView(view, R.id.play_or_pause, "field 'playPauseBtn'");
    view = finder.findRequiredView(source, R.id.btnStop, "field 'stopBtn'");
    target.stopBtn = finder.castView(view, R.id.btnStop, "field 'stopBtn'");
    view = finder.findRequiredView(source, R.id.txt_current_time, "field 'curTimeTxt'");
    target.curTimeTxt = finder.castView(view, R.id.txt_current_time, "field 'curTimeTxt'");
    view = finder.findRequiredView(source, R.id.txt_total_time, "field 'totalTimeTxt'");
    target.totalTimeTxt = finder.castView(view, R.id.txt_total_time, "field 'totalTimeTxt'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'txtToolbarTitle'");
    target.txtToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'txtToolbarTitle'");
    view = finder.findRequiredView(source, R.id.play_pre, "field 'preBtn'");
    target.preBtn = finder.castView(view, R.id.play_pre, "field 'preBtn'");
    view = finder.findRequiredView(source, R.id.play_next, "field 'nextBtn'");
    target.nextBtn = finder.castView(view, R.id.play_next, "field 'nextBtn'");
    view = finder.findRequiredView(source, R.id.play_mode, "field 'playModeBtn'");
    target.playModeBtn = finder.castView(view, R.id.play_mode, "field 'playModeBtn'");
    view = finder.findRequiredView(source, R.id.txt_speed, "field 'speedTxt'");
    target.speedTxt = finder.castView(view, R.id.txt_speed, "field 'speedTxt'");
    // viewBalance is declared as a plain View, so the view found here is stored without a cast.
    view = finder.findRequiredView(source, R.id.txt_balance_speed, "field 'viewBalance'");
    target.viewBalance = view;
    view = finder.findRequiredView(source, R.id.img_play_background, "field 'imgBg'");
    target.imgBg = finder.castView(view, R.id.img_play_background, "field 'imgBg'");
    view = finder.findRequiredView(source, R.id.layout_indicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.layout_indicator, "field 'circlePageIndicator'");
    view = finder.findRequiredView(source, R.id.pagerInfo, "field 'pager'");
    target.pager = finder.castView(view, R.id.pagerInfo, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Sets every field filled by inject back to null, so the target stops referring to the views it
   * was given.
   */
  @Override public void reset(T target) {
    target.seekBar = null;
    target.playPauseBtn = null;
    target.stopBtn = null;
    target.curTimeTxt = null;
    target.totalTimeTxt = null;
    target.txtToolbarTitle = null;
    target.preBtn = null;
    target.nextBtn = null;
    target.playModeBtn = null;
    target.speedTxt = null;
    target.viewBalance = null;
    target.imgBg = null;
    target.circlePageIndicator = null;
    target.pager = null;
    target.toolbar = null;
  }
}
