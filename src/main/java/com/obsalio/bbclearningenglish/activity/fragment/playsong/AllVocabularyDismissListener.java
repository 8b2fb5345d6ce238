/*
 * When a dialog closes, posts a NoteListRedraw to the UI thread. It passes itself along so the
 * redraw can reach the fragment's noteAdapter.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.AnalyticsHelper;

/**
 * Dismiss listener for the all-vocabulary dialog; it posts a full note-list redraw.
 */
final class AllVocabularyDismissListener implements DialogInterface.OnDismissListener {
                            /**
                             * NoteListRedraw reads noteAdapter through this field.
                             */
                            final SongNoteFragment fragment;

                            AllVocabularyDismissListener(final SongNoteFragment fragment) {
                                this.fragment = fragment;
                            }

                            @Override
                            public final void onDismiss(final DialogInterface dialogInterface) {
                                // getActivity() is null once the fragment is detached. The
                                // resulting exception is logged rather than thrown out of the
                                // dismiss callback.
                                try {
                                    // runOnUiThread runs the Runnable at once when called on the
                                    // UI thread, as a dismiss callback normally is, and queues it
                                    // otherwise.
                                    fragment.getActivity().runOnUiThread(new NoteListRedraw(this));
                                }
                                catch (Exception ex) {
                                    AnalyticsHelper.logError(ex);
                                }
                            }
                        }
