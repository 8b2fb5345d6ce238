/*
 * Builds a two-level list of marked words once, at construction, from every note in SongNoteStore.
 * Lessons and their marked words sit in two parallel lists that share an index. All later calls
 * only read those lists, so marks changed elsewhere appear only when a new adapter is made.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.model.SongNote;

import java.util.ArrayList;

/**
 * The "All vocs" list: one group per lesson in SongNoteStore, holding the words marked in it. The
 * store is read once, when the adapter is built; lessons with no marked word are left out.
 */
public class VocabularyListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Lesson names, where index i matches the word list at words index i.
     */
    private final ArrayList<String> lessons = new ArrayList<>();
    private final ArrayList<ArrayList<SongNote.Vocabulary>> words = new ArrayList<>();

    public VocabularyListAdapter(Context context) {
        this.context = context;
        // Group order is whatever order notes.values() yields.
        for (SongNote note : SongNoteStore.getInstance(context).notes.values()) {
            ArrayList<SongNote.Vocabulary> marked = new ArrayList<>();
            for (SongNote.Vocabulary vocabulary : note.getVocabularies()) {
                if (vocabulary.isNote) {
                    marked.add(vocabulary);
                }
            }
            // A lesson with 5 words of which 2 are marked becomes a group of 2; a lesson with 0
            // marked is skipped entirely.
            if (!marked.isEmpty()) {
                lessons.add(note.getSong().getName());
                words.add(marked);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return lessons.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return words.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lessons.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return words.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they are not stable, as hasStableIds states.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voc_group, parent, false);
        }
        TextView lesson = (TextView) convertView.findViewById(R.id.txt_voc_lesson);
        TextView count = (TextView) convertView.findViewById(R.id.txt_voc_count);
        lesson.setText(lessons.get(groupPosition));
        // Shows how many words are marked in the lesson, for example "2".
        count.setText(String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voc_child, parent, false);
        }
        SongNote.Vocabulary vocabulary = words.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.txt_voc_word)).setText(vocabulary.word);
        ((TextView) convertView.findViewById(R.id.txt_voc_definition)).setText(vocabulary.definition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Word rows cannot be selected, so tapping them has no effect.
        return false;
    }
}
