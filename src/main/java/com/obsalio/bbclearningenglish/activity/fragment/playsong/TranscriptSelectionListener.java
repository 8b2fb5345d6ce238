/*
 * Bridges the transcript WebView's selection helper to SongInfoFragment. Each selected-text result
 * is checked against the fragment's active flag and then handed to the activity's UI thread,
 * wrapped in a SelectedTextLookup along with this listener.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import com.obsalio.bbclearningenglish.webselect.selection.WebSelectHelper;

/**
 * Passes WebView text-selection results to the UI thread, and only while active (touch-translate)
 * is true.
 */
final class TranscriptSelectionListener implements WebSelectHelper.WebSelectorListener {
            final SongInfoFragment fragment;

            TranscriptSelectionListener(final SongInfoFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public final void onResult(final String message) {
                // The flag is read each time a result arrives, so turning touch-translate off
                // drops any results that come in afterwards.
                if (fragment.active) {
                    fragment.getActivity().runOnUiThread(new SelectedTextLookup(this, message));
                }
            }
        }
