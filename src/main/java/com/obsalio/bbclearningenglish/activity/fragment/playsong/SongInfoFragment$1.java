package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import com.obsalio.bbclearningenglish.webselect.selection.WebSelectHelper;

/**
 * Passes WebView text-selection results to the UI thread, and only while active (touch-translate)
 * is true.
 */
final class SongInfoFragment$1 implements WebSelectHelper.WebSelectorListener {
            final SongInfoFragment fragment;

            SongInfoFragment$1(final SongInfoFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public final void onResult(final String message) {
                if (fragment.active) {
                    fragment.getActivity().runOnUiThread(new SongInfoFragment$1$1(this, message));
                }
            }
        }
