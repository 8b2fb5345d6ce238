/*
 * Keeps the dismiss listener only to reach its fragment, then calls notifyDataSetChanged so every
 * visible note row is rebound from the current data.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

/**
 * Redraws every row of the note list. It runs on the UI thread, where adapter notifications must
 * happen.
 */
final class NoteListRedraw implements Runnable {
                    final AllVocabularyDismissListener dialogListener;

                    NoteListRedraw(final AllVocabularyDismissListener dialogListener) {
                        this.dialogListener = dialogListener;
                    }

                    @Override
                    public final void run() {
                        dialogListener.fragment.noteAdapter.notifyDataSetChanged();
                    }
                }
