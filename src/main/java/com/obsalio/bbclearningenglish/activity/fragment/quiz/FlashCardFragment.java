/*
 * A flash-card vocabulary game. On first launch the user picks a category, and the fragment turns
 * song vocabularies into cards. It sorts them into five level lists using a level saved in
 * SharedPreferences under "Group_" plus the word, then draws a session of up to 10 cards. The
 * front card of the session is shown; after the flip, a know or not-know answer moves it to a new
 * level, saves that level, removes it from the session, refreshes the counters and shows the next
 * card. The session is refilled when it is empty. Calls run in the order showCategoryDialog,
 * loadCards, fillSession, updateStatus, showCurrentCard.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.cache.SongListCache;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.utils.TextSpeaker;
import com.obsalio.bbclearningenglish.view.FlipAnimation;
import com.obsalio.bbclearningenglish.view.NumberProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class FlashCardFragment extends BaseFragment {
    @InjectView(R.id.npb_master_result)
    NumberProgressBar numberMaster;
    @InjectView(R.id.npb_review_result)
    NumberProgressBar numberReview;
    @InjectView(R.id.npb_learning_result)
    NumberProgressBar numberLearning;
    @InjectView(R.id.txt_master_status)
    TextView txtMasterStatus;
    @InjectView(R.id.txt_review_status)
    TextView txtReviewStatus;
    @InjectView(R.id.txt_learning_status)
    TextView txtLearningStatus;
    @InjectView(R.id.layout_root_animation)
    View rootLayoutAnimation;
    @InjectView(R.id.layout_question)
    View questionLayout;
    @InjectView(R.id.layout_answer)
    View answerLayout;
    @InjectView(R.id.txt_word_game)
    TextView txtWordGame;

    /**
     * Pairs one vocabulary item with the song it came from. The constructor leaves group at 0;
     * loadCards then sets it from the saved level, and after that only the answer handlers in
     * onClick change it.
     */
    final class Card {
        public SongNote.Vocabulary vocabulary;
        public Song song;
        public int group;   //0: new, 1: learning, 2: reviewing, 3-4: mastered

        public Card(SongNote.Vocabulary vocab, Song song) {
            this.vocabulary = vocab;
            this.song = song;
        }
    }

    @InjectView(R.id.txt_word_game2)
    TextView txtWordGame2;
    @InjectView(R.id.txt_word_answer)
    TextView txtDefineGame;
    @InjectView(R.id.txt_status_level)
    TextView txtStatusLevel;
    @InjectView(R.id.txt_status_level2)
    TextView txtStatusLevel2;
    /**
     * allCards holds every card of the chosen category and sets the "out of N" total and the
     * progress bar max. The five lists below hold, by level, the cards that are not currently in
     * session.
     */
    private ArrayList<Card> allCards;
    private ArrayList<Card> newCards;
    ArrayList<Card> learning;
    ArrayList<Card> reviewing;
    ArrayList<Card> advanced;
    ArrayList<Card> mastered;
    /**
     * Up to 10 cards drawn by fillSession. Index 0 is the card on screen, and answering removes
     * it.
     */
    ArrayList<Card> session;
    FlipAnimation flipAnimation;
    /**
     * Opened lazily from the prefsName file by whichever of loadCards or saveGroup runs first.
     */
    private SharedPreferences preferences;
    private final String prefsName = "BBC_FLASH_VOC";
    /**
     * Category id passed to SongListCache.loadSongs; -1 selects the user's own notes instead.
     */
    private int category = -1;


    public FlashCardFragment() {

    }

    public static FlashCardFragment newInstance() {
        return new FlashCardFragment();
    }

    /**
     * Created only after loadCards passes the 10-card check, so the audio button does nothing
     * before that.
     */
    private TextSpeaker audioPlayer;


    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_flash_game;
    }

    @Override
    protected final void initViews(final View view) {

    }

    /**
     * All card loading starts from the category chosen in this dialog.
     */
    @Override
    protected final void onFirstLaunch() {
        showCategoryDialog();
    }

    /**
     * The dialog cannot be cancelled, so the game never starts without a category. Its handler
     * creates the five level lists before loadCards adds to them.
     */
    final void showCategoryDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Select category you want to play");
        String[] categoryNames = {"Your Words", "6 Minutes English", "Words in the news", "Drama", "News Report", "News Review"};
        dialog.setItems(categoryNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the list position to a category id for SongListCache.loadSongs. Position 0
                // falls to default and gives -1. The ids are not consecutive, so this switch must
                // stay in step with categoryNames.
                switch (which) {
                    case 1:
                        FlashCardFragment.this.category = 0;
                        break;//6 Minutes English
                    case 2:
                        FlashCardFragment.this.category = 3;
                        break;//Words in the news
                    case 3:
                        FlashCardFragment.this.category = 5;
                        break;//Drama
                    case 4:
                        FlashCardFragment.this.category = 6;
                        break;//News Report
                    case 5:
                        FlashCardFragment.this.category = 12;
                        break;//News Review
                    default:
                        FlashCardFragment.this.category = -1;
                        break;//Your Words
                }

                // New lists are needed here because loadCards only appends to them.
                advanced = new ArrayList<>();
                mastered = new ArrayList<>();
                reviewing = new ArrayList<>();
                learning = new ArrayList<>();
                newCards = new ArrayList<>();

                // Loading runs synchronously inside this click handler, so the progress dialog is
                // shown and dismissed within the same call.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Loading quiz");
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                final SongNoteStore store = SongNoteStore.getInstance(getContext());
                if (FlashCardFragment.this.category != -1) {
                    final Song[] songs = SongListCache.loadSongs(category, 2016, getContext());
                    // Without stored songs for this category there is nothing to play. The message
                    // cannot be dismissed, and OK leaves through backPressedAfterAd.
                    if (songs == null || songs.length == 0) {
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Please load lesson in this feature from server first");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Call backPress
                                ((MainActivity) getActivity()).backPressedAfterAd();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                        return;
                    }
                    // Builds notes from the category's songs rather than from the user's store.
                    final LinkedHashMap<String, SongNote> map = SongNoteStore.buildNotes(songs);
                    loadCards(map, false);
                } else {
                    loadCards(store.notes, true);//only in SongNoteStore
                }
                progressDialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Turns notes into cards and stops with a dialog that finishes the activity when fewer than 10
     * exist. Otherwise it shuffles the cards, sorts them into level lists by saved level, resets
     * the progress bars to the card count and shows the first card of a new session.
     */
    private void loadCards(final LinkedHashMap<String, SongNote> map, boolean onlyNotes) {
        allCards = new ArrayList<>();
        for (final Map.Entry<String, SongNote> entry : map.entrySet()) {
            final SongNote note = entry.getValue();
            final ArrayList<SongNote.Vocabulary> someVocabs = note.getVocabularies();

            for (int j = 0; j < someVocabs.size(); j++) {
                final SongNote.Vocabulary vocabulary = someVocabs.get(j);
                // With onlyNotes false, every vocabulary of every song becomes a card.
                if (!onlyNotes || vocabulary.isNote)//Only cards in SongNoteStore
                    allCards.add(new Card(vocabulary, note.getSong()));
            }
        }
        // Returning here skips the shuffle, the TextSpeaker and the session, so no game state is
        // set up. For example, 9 cards end the game at once.
        if (allCards.size() < 10) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Not enough words!").setMessage("You should add at least 10 words to play the game!");
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            getActivity().finish();
                        }
                    }).setCancelable(false).create().show();
            return;

        }
        // Shuffling once here sets the order within each level list, and fillSession reads those
        // lists from the end.
        Collections.shuffle(allCards);
        for (Card card : allCards) {
            if (preferences == null)
                preferences = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The key is the trimmed, lowercased word, so one word found in several songs shares
            // one saved level. Words never saved read as 0, meaning new. A value outside 0 to 4
            // puts the card in no list.
            card.group = preferences.getInt("Group_" + card.vocabulary.word.trim().toLowerCase(), 0);
            switch (card.group) {
                case 0:
                    newCards.add(card);
                    break;
                case 1:
                    learning.add(card);
                    break;
                case 2:
                    reviewing.add(card);
                    break;
                case 3:
                    advanced.add(card);
                    break;
                case 4:
                    mastered.add(card);
                    break;
            }
        }

        audioPlayer = new TextSpeaker(getContext());
        // All three bars use the total card count as their max, matching the "out of N" texts in
        // updateStatus.
        numberLearning.setMax(allCards.size());
        numberMaster.setMax(allCards.size());
        numberReview.setMax(allCards.size());
        numberLearning.setProgress(0);
        numberReview.setProgress(0);
        numberMaster.setProgress(0);
        // Order matters: updateStatus counts the session, and showCurrentCard shows its first
        // card.
        fillSession();
        updateStatus();
        //Show current 1st card
        showCurrentCard();
    }

    /**
     * Counts each level as its list size plus the session cards of that level, because cards drawn
     * into the session are no longer in their lists. New cards (group 0) are not counted. Example:
     * 20 cards, a learning list of 3, a session holding 2 cards of group 1 and 1 of group 3,
     * advanced 1, mastered 2. This gives learning 5 of 20 and mastered 4 of 20.
     */
    final void updateStatus() {
        int reviews = reviewing.size();
        int masters = mastered.size() + advanced.size();
        int learns = learning.size();
        for (Card card : session) {
            switch (card.group) {
                case 1:
                    learns++;
                    break;
                case 2:
                    reviews++;
                    break;
                case 3:
                case 4:
                    masters++;
                    break;
            }
        }
        txtReviewStatus.setText(String.format("You are reviewing %d out of %d words",
                reviews,
                allCards.size()));
        txtMasterStatus.setText(String.format("You have mastered %d out of %d words",
                masters,
                allCards.size()));
        txtLearningStatus.setText(String.format("You are learning %d out of %d words",
                learns,
                allCards.size()));
        numberLearning.setProgress(learns);
        numberMaster.setProgress(masters);
        numberReview.setProgress(reviews);
    }

    /**
     * Draws up to 10 cards into session, removing each from its list, in this order: learning;
     * then reviewing; then, only while at most 5 are taken, a random share of advanced and
     * mastered; then new cards; then any advanced and mastered left, to fill the session. Each
     * loop walks its list from the end, so removing a card leaves the lower indices valid.
     */
    private void fillSession() {
        if (session != null)
            session.clear();
        else
            session = new ArrayList<>();
        for (int i = learning.size() - 1; i >= 0; i--) {
            final Card card = learning.get(i);
            if (isSessionFull())
                break;
            session.add(card);
            learning.remove(card);
        }

        for (int i = reviewing.size() - 1; i >= 0; i--) {
            final Card card = reviewing.get(i);
            if (isSessionFull())
                break;
            session.add(card);
            reviewing.remove(card);
        }
        // True only when session holds at most 5 cards. Each random loop stops at its first failed
        // draw. An advanced card is added with chance 4 in 10 per step (nextInt 6 to 9), a
        // mastered one with chance 1 in 10 (only 9). Example: 3 learning and 2 reviewing cards
        // leave 5 places; after the random pass, new cards fill the rest.
        if (10 - session.size() > 4) {
            final Random random = new Random();
            for (int i = advanced.size() - 1; i >= 0; i--) {
                final Card card = advanced.get(i);
                if (isSessionFull() || random.nextInt(10) <= 5)
                    break;
                session.add(card);
                advanced.remove(card);
            }
            for (int i = mastered.size() - 1; i >= 0; i--) {
                final Card card = mastered.get(i);
                if (isSessionFull() || random.nextInt(10) <= 8)
                    break;
                session.add(card);
                mastered.remove(card);
            }
        }
        // New cards come before the remaining advanced and mastered cards, so known words only
        // fill places that new words cannot.
        for (int i = newCards.size() - 1; i >= 0; i--) {
            final Card card = newCards.get(i);
            if (isSessionFull())
                break;
            session.add(card);
            newCards.remove(card);
        }
        for (int i = advanced.size() - 1; i >= 0; i--) {
            final Card card = advanced.get(i);
            if (isSessionFull())
                break;
            session.add(card);
            advanced.remove(card);
        }

        for (int i = mastered.size() - 1; i >= 0; i--) {
            final Card card = mastered.get(i);
            if (isSessionFull())
                break;
            session.add(card);
            mastered.remove(card);
        }
    }

    /**
     * Refills the session first when it is empty. Shows the trimmed, lowercased word in both word
     * views and the definition on the answer view, with a level label and color; groups 3 and 4
     * both show MASTERED.
     */
    final void showCurrentCard() {
        if (session == null || session.size() == 0)
            fillSession();
        Card card = session.get(0);
        txtWordGame.setText(card.vocabulary.word.trim().toLowerCase());
        txtWordGame2.setText(card.vocabulary.word.trim().toLowerCase());
        txtDefineGame.setText(card.vocabulary.definition.trim().toLowerCase());
        String statusLevel = "";
        String statusColor = "";
        switch (card.group) {
            case 0:
                statusLevel = "NEW WORD";
                statusColor = "#bdbdbd";
                break;
            case 1:
                statusLevel = "LEARNING";
                statusColor = "#ff9800";
                break;
            case 2:
                statusLevel = "REVIEWING";
                statusColor = "#8bc34a";
                break;
            default:
                statusLevel = "MASTERED";
                statusColor = "#009688";
                break;
        }
        txtStatusLevel.setText(statusLevel);
        txtStatusLevel.setTextColor(Color.parseColor(statusColor));
        txtStatusLevel2.setText(statusLevel);
        txtStatusLevel2.setTextColor(Color.parseColor(statusColor));
    }

    /**
     * A session holds 10 cards at most; each loop in fillSession checks this before adding a card.
     */
    private boolean isSessionFull() {
        return session.size() == 10;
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
     * Flow for each card: txt_see_define_game creates the flip animation and turns to the answer.
     * The know and not-know buttons expect that animation to exist; they flip it back and, when it
     * ends, move the front card to its new level, save it, drop it from the session, refresh the
     * counts and show the next card.
     */
    @OnClick({R.id.img_play_audio, R.id.txt_submit_know, R.id.txt_submit_not_know,
            R.id.txt_see_define_game})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_see_define_game:
                flipAnimation = new FlipAnimation(questionLayout, answerLayout);
                rootLayoutAnimation.startAnimation(flipAnimation);
                break;
            case R.id.txt_submit_know:
                flipAnimation.flip();
                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The listener is cleared as it ends, so the card update runs once per
                        // answer.
                        flipAnimation.setAnimationListener(null);
                        Card card = session.get(0);
                        // Know moves a card up: new 0 goes straight to 4 (mastered), learning 1
                        // goes to 2, reviewing 2 goes to 3, and 3 or 4 become 4.
                        switch (card.group) {
                            case 0:
                                card.group = 4;
                                mastered.add(card);
                                break;

                            case 1:
                                card.group = 2;
                                reviewing.add(card);
                                break;
                            case 2:
                                card.group = 3;
                                advanced.add(card);
                                break;
                            default:
                                card.group = 4;
                                mastered.add(card);
                                break;
                        }
                        saveGroup(card, card.group);
                        // The card now sits in a level list, so a later session can draw it again.
                        session.remove(card);
                        updateStatus();
                        showCurrentCard();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rootLayoutAnimation.startAnimation(flipAnimation);
                break;
            case R.id.txt_submit_not_know:
                flipAnimation.flip();
                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        flipAnimation.setAnimationListener(null);
                        Card card = session.get(0);
                        // Not knowing sends any card back to learning (1), which fillSession draws
                        // first.
                        card.group = 1;
                        saveGroup(card, card.group);
                        learning.add(card);
                        session.remove(card);
                        updateStatus();
                        showCurrentCard();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rootLayoutAnimation.startAnimation(flipAnimation);
                break;
            case R.id.img_play_audio:
                // The spoken word is the raw vocabulary word, not the trimmed, lowercased text on
                // screen.
                if (audioPlayer != null) {
                    final String word = session.get(0).vocabulary.word;
                    audioPlayer.speak(word);
                }
                break;
        }
    }

    /**
     * Writes the level under the same key that loadCards reads. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public final void saveGroup(Card card, int group) {
        if (preferences == null)
            preferences = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("Group_" + card.vocabulary.word.trim().toLowerCase(), group);
        edit.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The TextSpeaker exists only if loadCards got past its 10-card check.
        if (audioPlayer != null)
            audioPlayer.release();
    }
}
