/*
 * Shows a song's comment thread in a web view. newInstance stores the song as JSON in the
 * arguments, and onViewReady parses it back, configures the web view and starts the first load.
 * The reload button calls loadComments again. A failed load swaps the web view for the error box,
 * and loadComments swaps them back before each attempt.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;
import butterknife.OnClick;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;

public class CommentFragment extends BaseFragment {

    @InjectView(R.id.webView) WebView webView;
    @InjectView(R.id.errorBox) View errorView;

    /**
     * Null when the fragment has no arguments; loadComments then falls back to the default topic.
     */
    Song song;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment;
    }

    public static CommentFragment newInstance(String json) {
        CommentFragment f = new CommentFragment();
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
                loadComments();
                break;
        }
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        if (getArguments() != null) {
            song = Song.getSongFromJson(getArguments().getString("ARG_SONG_JSON"));
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.stopLoading();
                // Replacing the page with empty HTML clears whatever error page the web view had
                // drawn before the view is hidden.
                view.loadData("", "text/html", "utf-8");
                webView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }
        });

        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);

        loadComments();
    }

    void loadComments() {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // The topic is the song URL with every character outside A-Z, a-z and 0-9 removed, so
        // "a/b-1.mp3" becomes "ab1mp3"; a null song, a null URL or an empty URL uses "default"
        // instead.
        webView.loadUrl("http://comments.example:7005/topic/"
            + (song != null && song.getUrl() != null && song.getUrl().length() > 0 ? song.getUrl().replaceAll("[^A-Za-z0-9]", "") : "default"));
    }

}
