/*
 * Connects the FlashCardFragment layout to the fragment. inject looks up each view by id, assigns
 * fourteen fields, and sends clicks from four more views to the fragment's onClick, which switches
 * on the view id. reset clears those fields again. The ids used here are the same ones named in
 * the fragment's @InjectView and @OnClick annotations.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.view.NumberProgressBar;

public class FlashCardFragment$$ViewInjector<T extends FlashCardFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup here is required: findRequiredView fails with an error naming the field or method
   * in its description string when the id is absent from source. castView reports a wrong view
   * type in the same way.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.npb_master_result, "field 'numberMaster'");
    target.numberMaster = finder.castView(view, R.id.npb_master_result, "field 'numberMaster'");
    view = finder.findRequiredView(source, R.id.npb_review_result, "field 'numberReview'");
    target.numberReview = finder.castView(view, R.id.npb_review_result, "field 'numberReview'");
    view = finder.findRequiredView(source, R.id.npb_learning_result, "field 'numberLearning'");
    target.numberLearning = finder.castView(view, R.id.npb_learning_result, "field 'numberLearning'");
    view = finder.findRequiredView(source, R.id.txt_master_status, "field 'txtMasterStatus'");
    target.txtMasterStatus = finder.castView(view, R.id.txt_master_status, "field 'txtMasterStatus'");
    view = finder.findRequiredView(source, R.id.txt_review_status, "field 'txtReviewStatus'");
    target.txtReviewStatus = finder.castView(view, R.id.txt_review_status, "field 'txtReviewStatus'");
    view = finder.findRequiredView(source, R.id.txt_learning_status, "field 'txtLearningStatus'");
    target.txtLearningStatus = finder.castView(view, R.id.txt_learning_status, "field 'txtLearningStatus'");
    // The three layout containers are kept as plain View, so no cast is done for them.
    view = finder.findRequiredView(source, R.id.layout_root_animation, "field 'rootLayoutAnimation'");
    target.rootLayoutAnimation = view;
    view = finder.findRequiredView(source, R.id.layout_question, "field 'questionLayout'");
    target.questionLayout = view;
    view = finder.findRequiredView(source, R.id.layout_answer, "field 'answerLayout'");
    target.answerLayout = view;
    view = finder.findRequiredView(source, R.id.txt_word_game, "field 'txtWordGame'");
    target.txtWordGame = finder.castView(view, R.id.txt_word_game, "field 'txtWordGame'");
    view = finder.findRequiredView(source, R.id.txt_word_game2, "field 'txtWordGame2'");
    target.txtWordGame2 = finder.castView(view, R.id.txt_word_game2, "field 'txtWordGame2'");
    // The id txt_word_answer fills the field txtDefineGame, which holds the definition text.
    view = finder.findRequiredView(source, R.id.txt_word_answer, "field 'txtDefineGame'");
    target.txtDefineGame = finder.castView(view, R.id.txt_word_answer, "field 'txtDefineGame'");
    view = finder.findRequiredView(source, R.id.txt_status_level, "field 'txtStatusLevel'");
    target.txtStatusLevel = finder.castView(view, R.id.txt_status_level, "field 'txtStatusLevel'");
    view = finder.findRequiredView(source, R.id.txt_status_level2, "field 'txtStatusLevel2'");
    target.txtStatusLevel2 = finder.castView(view, R.id.txt_status_level2, "field 'txtStatusLevel2'");
    // Click-only views are not kept in fields. Each gets a debouncing listener, which drops a
    // click that comes too soon after one it has just passed on, and then calls target.onClick
    // with the clicked view.
    view = finder.findRequiredView(source, R.id.img_play_audio, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_submit_know, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_submit_not_know, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_see_define_game, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Clears only the fourteen view fields. The click listeners set in inject stay on their views
   * and still hold target.
   */
  @Override public void reset(T target) {
    target.numberMaster = null;
    target.numberReview = null;
    target.numberLearning = null;
    target.txtMasterStatus = null;
    target.txtReviewStatus = null;
    target.txtLearningStatus = null;
    target.rootLayoutAnimation = null;
    target.questionLayout = null;
    target.answerLayout = null;
    target.txtWordGame = null;
    target.txtWordGame2 = null;
    target.txtDefineGame = null;
    target.txtStatusLevel = null;
    target.txtStatusLevel2 = null;
  }
}
