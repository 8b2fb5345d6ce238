/*
 * Loads the words for the chosen quiz category off the main thread, then starts the first round
 * through the fragment's handler. With a category set it loads that category's songs and builds
 * notes from them; with category -1 it takes the stored notes and keeps only words flagged as
 * notes. Either way loadVocabularies fills the fragment's word lists. The posted step then either
 * sends the user back, when there are no songs or fewer than ten words, or resets the counters and
 * calls buildQuizItems before nextQuestion.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.utils.SoundPlayer;

import java.util.LinkedHashMap;

/**
 * Runs on a worker thread started from the category dialog. Anything touching views or dialogs is
 * posted through fragment.handler, and does nothing past dismissing the progress dialog once the
 * user has left the quiz.
 */
final class QuizLoader implements Runnable {
    final VocabularyFragment fragment;
    final ProgressDialog dialog;
    final SongNoteStore storage;

    QuizLoader(VocabularyFragment fragment, ProgressDialog dialog, SongNoteStore storage) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.storage = storage;
    }

    public final void run() {
        Context context = fragment.getContext();
        // SoundPlayer.instance is a shared static, created on first use and reused after that, so
        // showResult and showGameOver always find a player to play their sounds.
        if (SoundPlayer.instance == null) {
            SoundPlayer.instance = new SoundPlayer(context);
        }
        fragment.soundPlayer = SoundPlayer.instance;
        if (fragment.category != -1) {
            Song[] songs;
            {

                songs = SongListCache.loadSongs(fragment.category, 2016, fragment.getContext());

                // With no songs there are no words to ask, so the user gets a dialog that can only
                // be left through OK, which goes back via backPressedAfterAd.
                if (songs == null || songs.length == 0) {
                    fragment.handler.post(new Runnable() {
                        public final void run() {
                            dialog.dismiss();
                            // The progress dialog is dismissed before the isAdded check in both
                            // posted steps, so it never outlives a fragment that was removed while
                            // loading.
                            if (!fragment.isAdded()) return;
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                            builder.setMessage("Please load lesson in this feature from server first");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) fragment.getActivity()).backPressedAfterAd();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    });

                    return;
                }
            }
            LinkedHashMap<String, SongNote> notes = SongNoteStore.buildNotes(songs);
            fragment.loadVocabularies(notes, false);
        } else {
            LinkedHashMap<String, SongNote> notes = storage.notes;
            fragment.loadVocabularies(notes, true);
        }

        fragment.handler.post(new Runnable() {
            public final void run() {
                dialog.dismiss();
                if (!fragment.isAdded()) return;
                // Ten is the minimum because a round asks vocabItems 0–9 and buildQuizItems calls
                // subList(10, ...), which throws for fewer than ten words.
                if (fragment.vocabItems.size() < 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                    builder.setTitle("Not enough words!").setMessage("You should add at least 10 words to play the game!");
                    builder.setPositiveButton(android.R.string.ok, new ReturnToMainListener(fragment, (MainActivity) fragment.getActivity())).setCancelable(false).create().show();
                } else {
                    fragment.score = 0;
                    fragment.lives = 3;
                    // These literal file and key strings must stay equal to the fragment's
                    // prefsName and highScoreKey, or a saved high score is never read back.
                    fragment.highScore = fragment.getActivity().getSharedPreferences("BBC_QUIZ_VOC", Context.MODE_PRIVATE).getInt("HIGH_SCORE" + fragment.category, 0);
                    fragment.updateLives();
                    fragment.correctCount = 0;
                    fragment.questionIndex = -1;
                    fragment.buildQuizItems();
                    fragment.nextQuestion();
                }
            }
        });
    }
}
