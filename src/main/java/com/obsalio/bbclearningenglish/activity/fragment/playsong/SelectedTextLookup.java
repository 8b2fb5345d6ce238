/*
 * Carries a listener and a string to the UI thread. There it casts the fragment's activity to
 * MainActivity and passes the string to refreshAds.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import com.obsalio.bbclearningenglish.activity.MainActivity;

/**
 * Runs on the UI thread with the text selected in the transcript page and hands it to the word
 * lookup, as a tapped transcript word is.
 */
final class SelectedTextLookup implements Runnable {
    final TranscriptSelectionListener listener;
    final String text;

    SelectedTextLookup(final TranscriptSelectionListener listener, final String text) {
        this.listener = listener;
        this.text = text;
    }

    /**
     * The cast requires the hosting activity to be a MainActivity, and getActivity() must be
     * non-null when this runs.
     */
    @Override
    public final void run() {
        ((MainActivity) listener.fragment.getActivity()).refreshAds(text);
    }
}
