/*
 * BaseFragment page that builds one styled text from two string arrays. Each question is appended
 * and made bold with a span over exactly its own characters, then followed by a newline, its
 * answer and a blank line. onViewReady then links the drawer toggle and sets the toolbar title
 * from ProgramCatalog.
 */
package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;

/**
 * Shows the questions and answers of the faq_questions and faq_answers arrays, each question in
 * bold above its answer.
 */
public class FaqFragment extends BaseFragment {

    private Toolbar toolbar;

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_faq;
    }

    @Override
    protected void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        SpannableStringBuilder text = new SpannableStringBuilder();
        // The loop runs over questions, so answers needs at least as many entries; a shorter
        // answers array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < questions.length; i++) {
            // Example: if the first question is "Why?" (4 chars) and its answer is "So" (2 chars),
            // the text holds 4+1+2+2 = 9 chars after the first pass, so the second bold span
            // starts at 9.
            int start = text.length();
            text.append(questions[i]);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to the answer text appended
            // right after it.
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append("\n").append(answers[i]).append("\n\n");
        }
        ((TextView) rootView.findViewById(R.id.txt_faq)).setText(text);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        activity.setupDrawerToggle(toolbar);
        toolbar.setTitle(ProgramCatalog.getProgramTitle(9997));
    }
}
