/*
 * Handles transcript callbacks from LyricAdapter. A line click scrolls the list to that line: it
 * jumps when the line is far from the visible center and scrolls smoothly when it is near. A seek
 * is forwarded to the fragment's transcriptListener when one is set.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import com.obsalio.bbclearningenglish.adapter.LyricAdapter;

final class TranscriptLineListener implements LyricAdapter.LyricListener {
            final SongInfoFragment fragment;

            TranscriptLineListener(final SongInfoFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public final void onLyricClick(final int lineNumber) {
                // scrollOffset is computed only once the list has a height, then copied into the
                // layout manager's offset field.
                if (fragment.scrollOffset == 0) {
                    // 9/20 of the list height, e.g. 800 px gives 360, puts the clicked line a
                    // little above the middle. A height of 0 leaves it 0, so it is recomputed on
                    // the next click.
                    fragment.scrollOffset = fragment.recyclerViewTranscript.getHeight() * 9 / 20;
                    fragment.layoutManager.offset = fragment.scrollOffset;
                }
                if (Math.abs((fragment.layoutManager.findFirstVisibleItemPosition() + fragment.layoutManager.findLastVisibleItemPosition()) / 2 - lineNumber) > 3) {
                    fragment.layoutManager.scrollToPositionWithOffset(lineNumber, fragment.scrollOffset);
                    fragment.currentLine = lineNumber;
                    return;
                }
                // A nearby line scrolls with animation. currentLine is set in both branches before
                // the scroll finishes.
                fragment.currentLine = lineNumber;
                fragment.recyclerViewTranscript.smoothScrollToPosition(lineNumber);
            }

            @Override
            public final void onSeekTo(final int time) {
                // With no listener set, the seek is dropped.
                if (fragment.transcriptListener != null) {
                    fragment.transcriptListener.onSeekTo(time);
                }
            }
        }
