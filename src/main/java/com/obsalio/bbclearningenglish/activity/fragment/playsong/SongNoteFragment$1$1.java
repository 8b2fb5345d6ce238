package com.obsalio.bbclearningenglish.activity.fragment.playsong;

/**
 * Redraws every row of the note list. It runs on the UI thread, where adapter notifications must
 * happen.
 */
final class SongNoteFragment$1$1 implements Runnable {
                    final SongNoteFragment$1 dialogListener;

                    SongNoteFragment$1$1(final SongNoteFragment$1 dialogListener) {
                        this.dialogListener = dialogListener;
                    }

                    @Override
                    public final void run() {
                        dialogListener.fragment.noteAdapter.notifyDataSetChanged();
                    }
                }
