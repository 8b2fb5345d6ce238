/*
 * Binds the five views a SongInfoFragment needs from a view source and sends taps on the reload
 * button to the fragment's onClick. reset sets those same fields back to null. Each lookup uses
 * findRequiredView, so a layout missing any of these ids fails inside inject instead of leaving a
 * null field.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kury.bbclisteningenglish.R;

public class SongInfoFragment$$ViewInjector<T extends com.obsalio.bbclearningenglish.activity.fragment.playsong.SongInfoFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
        target.webView = finder.castView(view, R.id.webView, "field 'webView'");
        view = finder.findRequiredView(source, R.id.recycle_transcript, "field 'recyclerViewTranscript'");
        target.recyclerViewTranscript = finder.castView(view, R.id.recycle_transcript, "field 'recyclerViewTranscript'");
        view = finder.findRequiredView(source, R.id.errorBox, "field 'errorView'");
        // errorView is a plain View, so it needs no cast.
        target.errorView = view;
        view = finder.findRequiredView(source, R.id.txtError, "field 'txtError'");
        target.txtError = finder.castView(view, R.id.txtError, "field 'txtError'");
        view = finder.findRequiredView(source, R.id.btnReload, "field 'btnReload' and method 'onClick'");
        target.btnReload = finder.castView(view, R.id.btnReload, "field 'btnReload'");
        // DebouncingOnClickListener drops rapid repeat taps before calling onClick.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View clickedView
                ) {
                    target.onClick(clickedView);
                }
            });
    }

    /**
     * Clears only the fields inject set. It does not remove the click listener on the reload
     * button.
     */
    @Override public void reset(T target) {
        target.webView = null;
        target.recyclerViewTranscript = null;
        target.errorView = null;
        target.txtError = null;
        target.btnReload = null;
    }
}
