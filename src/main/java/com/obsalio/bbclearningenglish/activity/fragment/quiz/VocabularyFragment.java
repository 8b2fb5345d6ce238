/*
 * Runs a four-choice vocabulary quiz: the question shows a word's definition and the buttons show
 * that word plus three others. showCategoryDialog picks a category and starts QuizLoader, which
 * fills vocabItems and extraItems through loadVocabularies and then calls buildQuizItems and
 * nextQuestion on the handler. A round asks vocabItems 0–9 in order, taking wrong answers from
 * quizItems, and after question 9 the list is reshuffled for a new round. A click sets
 * answerState, score and lives, and showResult flips the switcher to the result page. A wrong
 * answer that leaves lives below zero opens showGameOver, which saves any new high score for the
 * category.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.InjectView;
import butterknife.OnClick;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class VocabularyFragment extends BaseFragment {

    private final int initialZero = 0;
    private final int initialOne = 1;

    /**
     * Bound to the looper of the thread that runs initViews; QuizLoader posts all of its view work
     * here instead of touching views from its own thread.
     */
    Handler handler;

    @InjectView(R.id.tv_score)
    TextView tvScore;

    @InjectView(R.id.tv_life)
    TextView tvLife;

    @InjectView(R.id.tv_result_title)
    TextView tvResultTitle;

    @InjectView(R.id.tv_result_detail)
    TextView tvResultDetail;

    @InjectView(R.id.img_emo)
    ImageView imgEmo;

    @InjectView(R.id.view_switcher)
    ViewSwitcher switcher;

    @InjectView(R.id.img_emo_result)
    ImageView imgEmoResult;

    @InjectView(R.id.tv_question)
    TextView tvQuestion;

    /**
     * Question words filled by loadVocabularies; after each shuffle in buildQuizItems, entries 0–9
     * are the round's questions and entries 10–39 feed quizItems.
     */
    ArrayList<WordItem> vocabItems;
    /**
     * Words from the second load in loadVocabularies, none matching a vocabItems word, used only
     * to pad quizItems toward 30.
     */
    ArrayList<WordItem> extraItems = null;

    /**
     * Wrong answers, three per question: question i uses entries 3i to 3i+2, so 30 entries cover
     * questions 0–9 (question 9 uses 27–29). With fewer entries, wrongAnswer takes the rest from
     * the round's other questions.
     */
    private ArrayList<WordItem> quizItems;

    /**
     * The four answer buttons; the list is reshuffled for each question, so the right answer,
     * always written to index 3, lands on a random button.
     */
    private ArrayList<TextView> answerViews;

    /**
     * Position in the round, 0–9, and also the index in vocabItems of the word being asked.
     */
    int questionIndex = -1;
    int score = 0;
    int correctCount = 0;
    int lives = 3;
    int highScore;

    /**
     * Identity marker for the right button: the click handler compares tags with ==, so only the
     * button holding this exact object counts as correct.
     */
    private final Object answerTag = new Object();
    /**
     * Only UNANSWERED accepts clicks, so the first tap on a question is the one that is scored.
     */
    private int answerState;
    /**
     * -1 selects the user's own noted words; any other value is passed to SongListCache.loadSongs
     * and appended to the high score key.
     */
    int category = -1;
    SoundPlayer soundPlayer;
    /**
     * Word of the question on screen, kept so onRecreated, showResult and the view-lesson button
     * can use it.
     */
    private WordItem currentItem;


    private static final class AnswerState {

        public static final int WRONG = 1;
        public static final int CORRECT = 2;
        public static final int UNANSWERED = 3;
    }

    public VocabularyFragment() {
        // Starting unanswered keeps onRecreated from showing a result page before any question has
        // been asked.
        answerState = AnswerState.UNANSWERED;
    }

    public static VocabularyFragment newInstance() {
        return new VocabularyFragment();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_quizz_vocabulary;
    }

    @Override
    protected final void initViews(View rootView) {
        handler = new Handler();

        setupAnswerButtons(rootView);
    }

    private void setupAnswerButtons(View rootView) {
        answerViews = new ArrayList<>();
        answerViews.add((TextView) rootView.findViewById(R.id.btn_answer_1));
        answerViews.add((TextView) rootView.findViewById(R.id.btn_answer_2));
        answerViews.add((TextView) rootView.findViewById(R.id.btn_answer_3));
        answerViews.add((TextView) rootView.findViewById(R.id.btn_answer_4));

        for (TextView view : answerViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View btn) {
                    if (answerState != AnswerState.UNANSWERED) {
                        return;
                    }
                    // Each fifth correct answer adds a life, up to 5. Example: at the fifth
                    // correct answer with 3 lives, score rises by 10 and lives go to 4; with 5
                    // lives the bonus is lost. A wrong answer with 0 lives leaves -1, which
                    // showResult turns into game over.
                    if (btn.getTag() == answerTag) {
                        answerState = AnswerState.CORRECT;
                        score += 10;
                        correctCount++;
                        if (correctCount % 5 == 0) {
                            if (lives < 5) {
                                lives++;
                            }
                        }
                    } else {
                        answerState = AnswerState.WRONG;
                        lives--;
                    }
                    showResult(true);
                }
            });
        }
    }

    @Override
    protected final void onFirstLaunch() {
        showCategoryDialog();
    }

    @Override
    protected final void onRecreated() {
        // Redraws the current question after the views are recreated, with the same answers as
        // nextQuestion: three wrong words from quizItems and the question's own word as the
        // right one.
        if (currentItem != null) {
            tvScore.setText("" + score);
            updateLives();
            if (vocabItems == null || vocabItems.size() < 4) {
                int size = vocabItems == null ? 0 : vocabItems.size();
                showToast("Only " + size + " word" + (size < 2 ? "" : "s") + " in your list. Please try to add at least 10 words to play!");
                return;
            }
            // Update question's text.
            tvQuestion.setText(capitalize(currentItem.vocabulary.definition));
            // The buttons are reshuffled, so after recreation the right answer may sit on another
            // button, but the four words stay the same because questionIndex is unchanged.
            Collections.shuffle(answerViews);
            for (int i = 0; i < 3; i++) {
                answerViews.get(i).setGravity(Gravity.CENTER);
                answerViews.get(i).setText(wrongAnswer(i).vocabulary.word.toUpperCase());
                answerViews.get(i).setTag(null);
            }
            answerViews.get(3).setText(currentItem.vocabulary.word.toUpperCase());
            answerViews.get(3).setTag(answerTag);
        }

        // A question already answered goes straight back to its result page, with false so the
        // sound is not played a second time.
        if (answerState != AnswerState.UNANSWERED) {
            showResult(false);
        }
    }

    @OnClick({R.id.btn_next_quiz, R.id.tv_view_lesson})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_quiz:
                nextQuestion();
                break;
            case R.id.tv_view_lesson:
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    // Plays the lesson the current word came from through MainActivity.playSongs;
                    // nothing happens before the first question or for a word without a song.
                    if (currentItem != null && currentItem.song != null) {
                        ((MainActivity) activity).playSongs(new Song[]{currentItem.song}, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    final void showCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select category you want to learn");
        builder.setItems(new CharSequence[]{
                "Your Words", "6 Minutes English", "Words in the news", "Drama", "News Report", "News Review"
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list position is mapped to a category number for loadSongs; position 0, Your
                // Words, falls to default and gives -1, the user's own notes.
                switch (which) {
                    case 1:
                        category = 0;
                        break;
                    case 2:
                        // Words in the news.
                        category = 3;
                        break;
                    case 3:
                        // Drama.
                        category = 5;
                        break;
                    case 4:
                        // News Report.
                        category = 6;
                        break;
                    case 5:
                        // News Review.
                        category = 12;
                        break;
                    default:
                        category = -1;
                        break;
                }
                // Score and lives are reset before loading so the header reads 3 lives while the
                // progress dialog is up; QuizLoader dismisses that dialog in its posted step.
                score = 0;
                lives = 3;
                updateLives();

                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Loading quiz");
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                final SongNoteStore storage = SongNoteStore.getInstance(getContext());
                new Thread(new QuizLoader(VocabularyFragment.this, progressDialog, storage)).start();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    final void buildQuizItems() {
        // Needs at least ten vocabItems, which QuizLoader checks before the first call. Shuffling
        // here also picks a new set of ten question words for the round.
        Collections.shuffle(vocabItems);
        if (vocabItems.size() >= 40) {
            quizItems = new ArrayList<>(vocabItems.subList(10, 40));
        } else {
            // Example: with 25 words, entries 10–24 give 15 and up to 15 shuffled extras fill the
            // rest; if the extras run short, quizItems stays under 30 and wrongAnswer falls back.
            quizItems = new ArrayList<>(vocabItems.subList(10, vocabItems.size()));
            Collections.shuffle(extraItems);
            for (WordItem word : extraItems) {
                if (quizItems.size() < 30) {
                    quizItems.add(word);
                }
            }
        }
    }

    /**
     * Wrong answer i (0–2) of the current question: entry 3q+i of quizItems, or, past its end, the
     * word of another of this round's questions, so never the question's own word.
     */
    private WordItem wrongAnswer(int i) {
        int index = questionIndex * 3 + i;
        if (index < quizItems.size()) {
            return quizItems.get(index);
        }
        // Example: with 12 entries, question 4 asks for 12, 13 and 14, all past the end, so it
        // uses vocabItems 5, 6 and 7; question 9 wraps to 0, 1 and 2.
        return vocabItems.get((questionIndex + 1 + i) % 10);
    }

    final void nextQuestion() {
        tvScore.setText("" + score);
        updateLives();

        // With fewer than four words only the toast is shown; the index, answer state and current
        // word stay as they were.
        if (vocabItems == null || vocabItems.size() < 4) {
            int size = vocabItems == null ? 0 : vocabItems.size();
            showToast("Only " + size + " word" + (size < 2 ? "" : "s") + " in your list. Please try to add at least 10 words to play!");
            return;
        }
        // Reset answer state.
        answerState = AnswerState.UNANSWERED;

        // Move to the next question.
        questionIndex++;

        // After question 9 a new round starts at 0 with a reshuffled vocabItems and fresh wrong
        // answers.
        if (questionIndex >= 10) {
            questionIndex = 0;
            buildQuizItems();
        }
        currentItem = vocabItems.get(questionIndex);
        // Update question's text.
        tvQuestion.setText(capitalize(currentItem.vocabulary.definition));
        Collections.shuffle(answerViews);
        // Set 3 wrong answers for this question.

        for (int i = 0; i < 3; i++) {
            answerViews.get(i).setText(wrongAnswer(i).vocabulary.word.toUpperCase());
            answerViews.get(i).setTag(null);
            answerViews.get(i).setGravity(Gravity.CENTER);
        }
        // The right answer will be the current question.
        answerViews.get(3).setText(vocabItems.get(questionIndex).vocabulary.word.toUpperCase());
        answerViews.get(3).setTag(answerTag);
        // Show question right away.
        if (switcher.getDisplayedChild() != 0) {
            switcher.showNext();
        }
    }

    private void showResult(boolean isPlaySound) {
        if (answerState == AnswerState.UNANSWERED) return;

        updateLives();

        // Show correct or wrong.
        if (answerState == AnswerState.CORRECT) {
            if (isPlaySound) {
                // Sound errors are caught and printed, so a failed play never keeps the result
                // page from showing.
                try {
                    SoundPlayer.soundPool.play(soundPlayer.correctSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imgEmoResult.setImageResource(R.drawable.quiz_r1);
            tvResultTitle.setText("Correct!");
            tvResultDetail.setText(capitalize(currentItem.vocabulary.word) + "\n" + capitalize(currentItem.vocabulary.definition));
            showResultPage();
        } else if (answerState == AnswerState.WRONG) {
            // A wrong answer that leaves lives below 0 ends the game: the dialog takes the place
            // of the result page, so the switcher stays on the question.
            if (lives < 0) {
                showGameOver();
                return;
            } else if (lives == -1) {
                showGameOver();
                return;
            }
            if (isPlaySound) {
                try {
                    soundPlayer.playWrongSound();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imgEmoResult.setImageResource(R.drawable.quiz_w1);
            tvResultTitle.setText("Wrong!");
            tvResultDetail.setText(capitalize(currentItem.vocabulary.word) + "\n" + capitalize(currentItem.vocabulary.definition));
            showResultPage();
        }
    }

    final void updateLives() {
        // Only 0–5 have faces; at -1, while the game-over dialog is up, the label and face keep
        // their last values.
        if (lives >= 0) {
            tvLife.setText("" + lives);
            switch (lives) {
                case 5:
                    imgEmo.setImageResource(R.drawable.quiz_l5);
                    break;
                case 4:
                    imgEmo.setImageResource(R.drawable.quiz_l4);
                    break;
                case 3:
                    imgEmo.setImageResource(R.drawable.quiz_l3);
                    break;
                case 2:
                    imgEmo.setImageResource(R.drawable.quiz_l2);
                    break;
                case 1:
                    imgEmo.setImageResource(R.drawable.quiz_l1);
                    break;
                case 0:
                    imgEmo.setImageResource(R.drawable.quiz_l0);
                    break;
            }
        }
    }

    private void showGameOver() {
        Context ctx = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.dialog_quizz_game_over, null);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvDetail = (TextView) view.findViewById(R.id.tv_detail);
        TextView btnTry = (TextView) view.findViewById(R.id.tv_try_again);
        tvScore.setText(Integer.toString(score));
        // The key joins highScoreKey with the category, so each category keeps its own best:
        // category 6 stores under HIGH_SCORE6, and -1 under HIGH_SCORE-1.
        if (score > highScore) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.putInt(highScoreKey + category, score);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the try-again read below already sees the new score.
            editor.apply();
            tvTitle.setText("HIGH SCORE");
            tvDetail.setText("Congratulation!!!");

            try {
                SoundPlayer.soundPool.play(soundPlayer.highscoreSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                soundPlayer.playWrongSound();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvTitle.setText("Game Over");
            tvDetail.setText("Your high score is " + highScore);
        }
        builder.setCancelable(false);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors QuizLoader's start: reset the counters, reread the high score, reshuffle
                // through buildQuizItems and ask question 0, then close the dialog.
                score = 0;
                lives = 3;
                highScore = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(highScoreKey + category, 0);
                updateLives();
                correctCount = 0;
                questionIndex = -1;
                buildQuizItems();
                nextQuestion();

                dialog.dismiss();
            }
        });
    }

    private void showResultPage() {
        // Flips only while the question page is showing, so a second call does not flip back to
        // the question.
        if (switcher.getDisplayedChild() != 1) {
            switcher.showNext();
        }
    }

    // Fills the quiz words from the notes; when fewer than 40, tops up with extra words from the 2015 lessons.
    void loadVocabularies(LinkedHashMap<String, SongNote> notes, boolean onlyNotes) {
        // Runs on QuizLoader's thread and replaces both lists; onlyNotes keeps only vocabularies
        // flagged isNote, which limits Your Words to the user's own words.
        vocabItems = new ArrayList<>();
        extraItems = new ArrayList<>();
        for (Map.Entry<String, SongNote> entry : notes.entrySet()) {
            SongNote note = entry.getValue();
            for (SongNote.Vocabulary voc : note.getVocabularies()) {
                if (onlyNotes && !voc.isNote) continue;
                vocabItems.add(new WordItem(voc, note.getSong()));
            }
        }

        if (vocabItems.size() < 40) {
            LinkedHashMap<String, SongNote> extraNotes = SongNoteStore.buildNotes(SongListCache.loadSongs(0, 2015, getContext()));

            boolean stop = false;
            for (Map.Entry<String, SongNote> entry : extraNotes.entrySet()) {
                SongNote note = entry.getValue();
                for (SongNote.Vocabulary voc : note.getVocabularies()) {
                    // A word already in either list is skipped, so extras never repeat a question
                    // word, and both loops stop as soon as the two lists together hold 40.
                    // Example: with 28 words, at most 12 extras are added.
                    if (containsWord(vocabItems, voc.word) || containsWord(extraItems, voc.word)) continue;
                    extraItems.add(new WordItem(voc, note.getSong()));
                    if (vocabItems.size() + extraItems.size() >= 40) {
                        stop = true;
                        break;
                    }
                }
                if (stop) break;
            }
        }
    }

    /**
     * Exact, case-sensitive match on the word text, scanning the whole list on each call.
     */
    static boolean containsWord(ArrayList<WordItem> items, String word) {
        for (WordItem item : items) {
            if (item.vocabulary.word.equals(word)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * text needs at least one character; only the first is uppercased and the rest is kept as is.
     */
    private static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    private final String prefsName = "BBC_QUIZ_VOC";
    private final String highScoreKey = "HIGH_SCORE";

    /**
     * Pairs a vocabulary entry with the song it came from, so the view-lesson button can open that
     * song.
     */
    private final class WordItem {
        public SongNote.Vocabulary vocabulary;
        public Song song;

        public WordItem(SongNote.Vocabulary vocabulary, Song song) {
            this.vocabulary = vocabulary;
            this.song = song;
        }
    }
}
