/*
 * Passes text selected in a page to the app. create builds the helper and registers it with the
 * WebView under JS_INTERFACE_NAME. Page script calls onSelected on a background thread, and the
 * call is posted to the UI thread through the Activity before listener sees the text. listener is
 * read only when the posted call runs. Listener is an adapter that routes every result to
 * onActionSave; nothing here calls onActionDelete. scale is only stored here.
 */
package com.obsalio.bbclearningenglish.webselect.selection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Reports text selected in a WebView. create() adds a JavaScript interface named
 * "AndroidSelection" to the WebView; the page script assets/data/android.selection.js calls its
 * onSelected(text) when the page's selection settles on some text, and the text is passed to
 * listener on the UI thread.
 */
public final class WebSelectHelper {
    /**
     * Name under which the page script finds this helper (window.AndroidSelection).
     */
    static final String JS_INTERFACE_NAME = "AndroidSelection";

    /**
     * Receives each selected text; may be null, and selections are then dropped.
     */
    public WebSelectorListener listener;
    /**
     * The WebView's current zoom, kept in step by the fragments' onScaleChanged.
     */
    public float scale = 1f;
    private final Activity activity;

    /**
     * Private, so a helper only comes from create and is always registered with a WebView.
     */
    private WebSelectHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The interface is in place for the pages the WebView loads after this call.
     */
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public static WebSelectHelper create(Activity activity, WebView webView) {
        WebSelectHelper helper = new WebSelectHelper(activity);
        // Only public methods marked @JavascriptInterface are reachable from the page, so
        // onSelected is the one entry point.
        webView.addJavascriptInterface(helper, JS_INTERFACE_NAME);
        return helper;
    }

    /**
     * Called by the page script on the WebView's JavaScript thread with the selected text.
     */
    @JavascriptInterface
    public void onSelected(final String text) {
        // The null check happens inside the posted call, so whichever listener is set when it runs
        // receives the text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(text);
                }
            }
        });
    }

    /**
     * Receives the text selected in the page.
     */
    public interface WebSelectorListener {
        void onResult(String text);
    }

    /**
     * A listener that takes a selection as a word to save: onResult passes the text to
     * onActionSave.
     */
    public abstract static class Listener implements WebSelectorListener {
        @Override
        public void onResult(String text) {
            onActionSave(text);
        }

        /**
         * Implementers must supply it, though nothing in this class calls it.
         */
        public abstract void onActionDelete();

        public abstract void onActionSave(String word);
    }
}
