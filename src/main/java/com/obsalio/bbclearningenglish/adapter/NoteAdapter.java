/*
 * Shows the vocabulary of one lesson as rows of checkbox, word and definition, backed by a single
 * SongNote loaded from SongNoteStore. Every change, whether one checkbox or the mark-all button,
 * edits that note in place, writes the whole note back to the store and then refreshes the button
 * text. setSong swaps the note and redraws everything, and the constructor relies on it to load
 * the first lesson.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;

import java.util.ArrayList;

/**
 * The words of one lesson, each with a mark that keeps it in the user's notes (SongNoteStore).
 * The button marks every word, or unmarks every word when all are marked, and its text says which
 * it will do. With touch-translate on, a tapped word is looked up through MainActivity.refreshAds.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    private final Activity activity;
    private final Button btnAddRemove;
    private final boolean touchTranslate;
    /**
     * Shared store instance; every putNote saves the whole note, never just one word.
     */
    private final SongNoteStore store;
    /**
     * The stored note of the lesson, or a new one with nothing marked.
     */
    private SongNote note;

    public NoteAdapter(Activity activity, Song song, Button btnAddRemove, boolean touchTranslate) {
        this.activity = activity;
        this.btnAddRemove = btnAddRemove;
        this.touchTranslate = touchTranslate;
        this.store = SongNoteStore.getInstance(activity);
        btnAddRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 words of which 2 are marked, allMarked is false, so all 3 become marked
                // and the button switches to its remove text. A second tap then unmarks all 3.
                boolean mark = !allMarked();
                for (int i = 0; i < note.getVocabularies().size(); i++) {
                    note.setNoteVocabulary(i, mark);
                }
                store.putNote(NoteAdapter.this.activity, note);
                notifyDataSetChanged();
                updateButton();
            }
        });
        // Must run before the adapter is attached, because getItemCount and the click listener
        // both read note.
        setSong(song);
    }

    /**
     * Shows the words of another lesson with their stored marks.
     */
    public void setSong(Song song) {
        // A lesson that has never been saved gives null. The new note built below is only stored
        // once a mark changes.
        note = store.getNote(song);
        if (note == null) {
            note = SongNote.createSongNoteFromSong(song);
        }
        notifyDataSetChanged();
        updateButton();
    }

    boolean allMarked() {
        ArrayList<SongNote.Vocabulary> vocabularies = note.getVocabularies();
        for (SongNote.Vocabulary vocabulary : vocabularies) {
            if (!vocabulary.isNote) {
                return false;
            }
        }
        // A lesson with no words counts as not all marked, so the button offers to add all, and
        // tapping it marks nothing.
        return !vocabularies.isEmpty();
    }

    void updateButton() {
        btnAddRemove.setText(allMarked() ? R.string.note_remove_all : R.string.note_add_all);
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_note, parent, false);
        return new NoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int position) {
        // Captured for the word click listener below, so a tap looks up the word this row was
        // bound to.
        final SongNote.Vocabulary vocabulary = note.getVocabularies().get(position);
        holder.word.setText(vocabulary.word);
        holder.definition.setText(vocabulary.definition);

        // Cleared first, so setting the recycled box's state does not store anything.
        holder.mark.setOnCheckedChangeListener(null);
        holder.mark.setChecked(vocabulary.isNote);
        holder.mark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the holder's current position, not the bound position, because this
                // listener lives on after later inserts or moves.
                note.setNoteVocabulary(holder.getAdapterPosition(), isChecked);
                store.putNote(activity, note);
                updateButton();
            }
        });

        if (touchTranslate) {
            // The activity must be a MainActivity whenever touchTranslate is true; otherwise the
            // cast fails on tap.
            holder.word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).refreshAds(vocabulary.word);
                }
            });
        } else {
            // Recycled rows would otherwise keep a listener from an earlier bind.
            holder.word.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return note.getVocabularies().size();
    }

    /**
     * Caches the three child views of item_note so that binding does no lookups.
     */
    public static final class NoteViewHolder extends RecyclerView.ViewHolder {
        final CheckBox mark;
        final TextView word;
        final TextView definition;

        NoteViewHolder(View itemView) {
            super(itemView);
            mark = (CheckBox) itemView.findViewById(R.id.chk_note);
            word = (TextView) itemView.findViewById(R.id.txt_note_word);
            definition = (TextView) itemView.findViewById(R.id.txt_note_definition);
        }
    }
}
