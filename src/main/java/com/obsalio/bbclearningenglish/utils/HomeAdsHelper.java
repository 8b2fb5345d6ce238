/*
 * Shows a word's dictionary page over the screen and hides it again. The constructor hides the
 * image and makes it the close control. refresh builds the WebView on the first non-blank word and
 * then reuses it. Each lookup loads the chosen dictionary's URL with the trimmed, URL-encoded word
 * appended, then shows the page and the image together. A tap on the image hides both but keeps
 * the WebView, so the next lookup only loads a new URL.
 */
package com.obsalio.bbclearningenglish.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obsalio.bbclearningenglish.model.Dictionary;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

/**
 * The word lookup. refresh(word) shows, over the screen, the page of the dictionary the user
 * chose (AppPreferences.getDictTranslate(): its URL followed by the word) in a WebView added to
 * the container. The dictionary image shows only with the page, over it, and closes it, so it
 * never covers a control of the screen below.
 */
public class HomeAdsHelper {
    /**
     * The lookup's WebView, created by the first lookup; null until then.
     */
    public WebView nativeAds;
    private final Activity activity;
    private final AppPreferences prefs;
    private final ImageView imgDict;
    private final ViewGroup container;

    public HomeAdsHelper(Activity activity, AppPreferences prefs, ImageView imgDict, ViewGroup container) {
        this.activity = activity;
        this.prefs = prefs;
        this.imgDict = imgDict;
        this.container = container;
        // Hidden until a lookup has a page for it to close.
        imgDict.setVisibility(View.GONE);
        imgDict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because the click can run before any lookup has created the WebView.
                if (nativeAds != null) {
                    nativeAds.setVisibility(View.GONE);
                }
                imgDict.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks the word up in the chosen dictionary and shows the page. A blank word does nothing.
     */
    public void refresh(String word) {
        if (StringUtils.isBlank(word)) {
            return;
        }
        // Created lazily, so a screen that never looks up a word never builds a WebView.
        if (nativeAds == null) {
            nativeAds = createWebView();
        }
        Dictionary dictionary = prefs.getDictTranslate();
        // The word is appended right after the URL with no separator, so the stored URL must end
        // where the word begins. Example: " ice cream " is trimmed and encoded to "ice%20cream".
        nativeAds.loadUrl(dictionary.url + Uri.encode(word.trim()));
        // The image is the close control, so screen readers announce it by the dictionary's name.
        imgDict.setContentDescription(dictionary.name);
        nativeAds.setVisibility(View.VISIBLE);
        imgDict.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the WebView to the container filling it, under the dictionary image when the image is
     * in the same container, so the image stays on top to close it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // links of the dictionary page open in the lookup itself
        webView.setWebViewClient(new WebViewClient());
        // The index is -1 when the image is not a child of this container.
        int index = container.indexOfChild(imgDict);
        // Inserting at the image's index puts the WebView before the image in drawing order, so
        // the image is drawn on top. With no such index the WebView is appended last and drawn
        // above every other child.
        container.addView(webView, index < 0 ? container.getChildCount() : index,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }
}
