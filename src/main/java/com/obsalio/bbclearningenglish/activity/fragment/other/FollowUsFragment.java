/*
 * Creates one switch for each id in TopicSubscriber.featureIds. Each switch is labeled with the
 * program title and checked from the stored follow state before its listener is attached. A toggle
 * saves the new state on the main thread, then starts a worker thread that calls subscribeTopics
 * with the application context.
 */
package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.fcm.TopicSubscriber;

/**
 * One switch per program that sends new-lesson notifications. A change is stored as the follow
 * state and the topics are then brought in line by TopicSubscriber.
 */
public class FollowUsFragment extends BaseFragment {

    private Toolbar toolbar;

    public static FollowUsFragment newInstance() {
        return new FollowUsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_us;
    }

    @Override
    protected void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ViewGroup layoutFollow = (ViewGroup) rootView.findViewById(R.id.layout_follow);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The id is declared final so the anonymous listener captures each switch's own id.
        for (final int id : TopicSubscriber.featureIds) {
            // attachToRoot is false, so the button is added explicitly with addView below.
            CompoundButton button = (CompoundButton) inflater.inflate(R.layout.item_follow, layoutFollow, false);
            button.setText(ProgramCatalog.getProgramTitle(id));
            // setChecked runs before setOnCheckedChangeListener, so filling in the stored state
            // does not trigger a save or a topic call.
            button.setChecked(settings.isFollowFeature(id));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setFollowFeature(id, isChecked);
                    // The application context is taken here on the main thread while the fragment
                    // is still attached, so the worker does not depend on the fragment later.
                    final Context context = getContext().getApplicationContext();
                    // Like the start-up registration, the topic calls run off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the context is passed, not id or isChecked; the new state was
                            // saved just before the thread started. Each quick toggle starts a
                            // thread of its own.
                            TopicSubscriber.subscribeTopics(context);
                        }
                    }).start();
                }
            });
            layoutFollow.addView(button);
        }
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        activity.setupDrawerToggle(toolbar);
        toolbar.setTitle(ProgramCatalog.getProgramTitle(9989));
    }
}
