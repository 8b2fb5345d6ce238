/*
 * Binds the quiz fragment's views to its fields and its click handler. inject looks up each view
 * by ID in source, casts it to the field's type and stores it on the target. The two clickable
 * views both route to target.onClick, which tells them apart by ID. reset clears the same eight
 * view fields and leaves the click listeners set on the views.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kury.bbclisteningenglish.R;

public class VocabularyFragment$$ViewInjector<T extends VocabularyFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the ID is absent from the view being
    // bound, so every ID used here must exist in it.
    view = finder.findRequiredView(source, R.id.tv_score, "field 'tvScore'");
    target.tvScore = finder.castView(view, R.id.tv_score, "field 'tvScore'");
    view = finder.findRequiredView(source, R.id.tv_life, "field 'tvLife'");
    target.tvLife = finder.castView(view, R.id.tv_life, "field 'tvLife'");
    view = finder.findRequiredView(source, R.id.tv_result_title, "field 'tvResultTitle'");
    target.tvResultTitle = finder.castView(view, R.id.tv_result_title, "field 'tvResultTitle'");
    view = finder.findRequiredView(source, R.id.tv_result_detail, "field 'tvResultDetail'");
    target.tvResultDetail = finder.castView(view, R.id.tv_result_detail, "field 'tvResultDetail'");
    view = finder.findRequiredView(source, R.id.img_emo, "field 'imgEmo'");
    target.imgEmo = finder.castView(view, R.id.img_emo, "field 'imgEmo'");
    view = finder.findRequiredView(source, R.id.view_switcher, "field 'switcher'");
    target.switcher = finder.castView(view, R.id.view_switcher, "field 'switcher'");
    view = finder.findRequiredView(source, R.id.img_emo_result, "field 'imgEmoResult'");
    target.imgEmoResult = finder.castView(view, R.id.img_emo_result, "field 'imgEmoResult'");
    view = finder.findRequiredView(source, R.id.tv_question, "field 'tvQuestion'");
    target.tvQuestion = finder.castView(view, R.id.tv_question, "field 'tvQuestion'");
    view = finder.findRequiredView(source, R.id.tv_view_lesson, "method 'onClick'");
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap on
    // the next button advances only one question.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_next_quiz, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void reset(T target) {
    target.tvScore = null;
    target.tvLife = null;
    target.tvResultTitle = null;
    target.tvResultDetail = null;
    target.imgEmo = null;
    target.switcher = null;
    target.imgEmoResult = null;
    target.tvQuestion = null;
  }
}
