/*
 * Shows the exercise page that goes with a song's transcript. The song arrives as JSON in the
 * arguments and is parsed in onViewReady, which then configures the web view and calls
 * loadExercise; the reload button calls it again. loadExercise downloads the page as text in the
 * background and loads it into the web view. When nothing usable comes back, it shows the sentence
 * error in the error box instead.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.FileUtils;
import com.obsalio.bbclearningenglish.utils.StringUtils;

public class CompletedSentenceFragment extends BaseFragment {

    @InjectView(R.id.webView) WebView webView;
    @InjectView(R.id.errorBox) View errorView;
    @InjectView(R.id.txtError) TextView txtError;
    @InjectView(R.id.btnReload) View btnReload;

    Song song;

    @Override
    protected int getLayoutId() {
        // Reuses the comment layout, which has the web view, error box, error text and reload
        // button that this fragment binds.
        return R.layout.fragment_comment;
    }

    public static CompletedSentenceFragment newInstance(String json) {
        CompletedSentenceFragment f = new CompletedSentenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_SONG_JSON", json);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void initViews(View v) {

    }

    @OnClick(R.id.btnReload)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReload:
                loadExercise();
                break;
        }
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        if (getArguments() != null) {
            song = Song.getSongFromJson(getArguments().getString("ARG_SONG_JSON"));
        }

        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);

        loadExercise();
    }

    /**
     * Reads the song's html link, so it must run after onViewReady has parsed the arguments.
     */
    void loadExercise() {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // the exercise page sits next to the transcript, with an "e_" prefix on the file name
        final String exerciseUrl = song.getHtml_link().replace("transcripts.example/transcript/", "transcripts.example/exercise/").replace("/html/", "/html/e_");
        new FileUtils.TextDownloadTask(exerciseUrl, new FileUtils.DownloadCallback() {
            @Override
            public void onDownloaded(String result) {
                // The download finishes later; if the fragment has been detached by then, its
                // views and getString can no longer be used, so the result is dropped.
                if (isAdded()) {
                    if (StringUtils.isBlank(result)) {
                        webView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        txtError.setText(getString(R.string.sentence_err));
                    } else {
                        // With the exercise URL as base, relative links and assets in the page
                        // resolve against the place it was downloaded from.
                        webView.loadDataWithBaseURL(exerciseUrl, result, "text/html", "UTF-8", null);
                    }
                }
            }
        }).execute();

    }

}
