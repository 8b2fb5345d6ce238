/*
 * A song tab that lists the current song's vocabulary notes in a RecyclerView through a
 * NoteAdapter. It shows an error box when the song has no vocabulary. A button opens a dialog
 * listing vocabulary marked as notes across all songs in SongNoteStore. onViewReady builds the
 * adapter. refreshContent, called from onResume or by the host after setSong, fills it once per
 * song.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.adapter.NoteAdapter;
import com.obsalio.bbclearningenglish.adapter.VocabularyListAdapter;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

import java.util.Map;

public class SongNoteFragment extends SongTabFragment {
    @InjectView(R.id.recycle_note)
    RecyclerView recyclerViewNote;

    @InjectView(R.id.errorBox)
    View errorView;

    @InjectView(R.id.btn_add_remove_vocs)
    Button btnAddRemove;

    /**
     * Built in onViewReady with the song current at that moment.
     */
    NoteAdapter noteAdapter;

    private Song song;
    /**
     * Cleared by setSong and for each new view; refreshContent does its work once per song.
     */
    private boolean loaded = false;

    private String tag = "SongNoteFragment";

    public static SongNoteFragment newInstance(String songJson) {
        SongNoteFragment f = new SongNoteFragment();

        // Pass the song as JSON in the arguments.
        Bundle args = new Bundle();
        args.putString("ARG_SONG_JSON", songJson);
        f.setArguments(args);

        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song_note;
    }

    @Override
    protected void initViews(View fragmentView) {

    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // The arguments give the first song only; a view built again keeps the one setSong gave.
        if (song == null && getArguments() != null) {
            final String songJson = getArguments().getString("ARG_SONG_JSON");
            song = Song.getSongFromJson(songJson);
        }
        // New views have not shown the song yet.
        loaded = false;

        // Built once per view with the current song; later songs reach it through setSong and
        // refreshContent. Touch-translate is read only here.
        noteAdapter = new NoteAdapter(getActivity(), song, btnAddRemove, AppPreferences.getInstance(getContext()).isTouchTranslate());
        recyclerViewNote.setAdapter(noteAdapter);
    }

    /**
     * Scans every stored note's vocabularies and stops at the first one with isNote set. If none
     * is found, a toast is shown. Otherwise a dialog opens with an ExpandableListView backed by
     * VocabularyListAdapter.
     */
    @OnClick(R.id.btn_all_vocs)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_all_vocs:
                Context context = getContext();

                SongNoteStore noteStore = SongNoteStore.getInstance(getContext());

                boolean available = false;
                for (Map.Entry<String, SongNote> e : noteStore.notes.entrySet()) {
                    for (SongNote.Vocabulary v : e.getValue().getVocabularies()) {
                        if (v.isNote) {
                            available = true;
                            break;
                        }
                    }
                    if (available) break;
                }

                if (!available) {
                    Toast.makeText(context, "You have not add any vocabulary. Please try to add one!", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("All vocs");
                    ExpandableListView listview = new ExpandableListView(context);
                    listview.setGroupIndicator(null);

                    // Converts 16dp to pixels for top and bottom padding. For example, at density
                    // 2.0 this is 32 px.
                    int padding = (int) android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                    listview.setPadding(0, padding, 0, padding);

                    listview.setAdapter(new VocabularyListAdapter(context));
                    dialog.setView(listview);
                    final AlertDialog popup = dialog.create();

                    popup.setOnDismissListener(new AllVocabularyDismissListener(this));

                    popup.show();
                }
                break;
        }
    }

    @Override
    public void setSong(Song song) {
        this.song = song;
        loaded = false;
    }

    @Override
    public void refreshContent() {
        if (!loaded) {
            errorView.setVisibility(View.INVISIBLE);
            recyclerViewNote.setVisibility(View.VISIBLE);
            btnAddRemove.setVisibility(View.VISIBLE);

            if (song.getVoc() == null || song.getVoc().length() <= 6) {
                btnAddRemove.setVisibility(View.INVISIBLE);
                recyclerViewNote.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                noteAdapter.setSong(song);
            }
            loaded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }
}
