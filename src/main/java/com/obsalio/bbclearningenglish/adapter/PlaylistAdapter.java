/*
 * Backs the playlist ListView from a fixed Song array, reusing recycled rows and restyling them on
 * every getView. Highlighting depends only on selectedIndex. Taps are forwarded as row indices to
 * whatever listener is set at the moment of the tap, so it can be assigned after construction.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.model.Song;

/**
 * The player's playlist tab: one row per lesson, numbered from 1. The lesson at selectedIndex is
 * drawn bold and yellow, the others white. A tap passes the row's index to listener.
 */
public class PlaylistAdapter extends BaseAdapter {
    /**
     * Read at tap time; while it is null, taps do nothing.
     */
    public PlaylistListener listener;
    /**
     * Index of the lesson playing; the caller calls notifyDataSetChanged after changing it.
     */
    public int selectedIndex;
    private final Activity activity;
    private final Song[] songs;

    public PlaylistAdapter(Activity activity, Song[] songs, int selectedIndex) {
        this.activity = activity;
        this.songs = songs;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list instead of failing.
        return songs == null ? 0 : songs.length;
    }

    @Override
    public Object getItem(int position) {
        return songs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_playlist_info, parent, false);
        }
        TextView number = (TextView) convertView.findViewById(R.id.txt_playlist_number);
        TextView title = (TextView) convertView.findViewById(R.id.txt_playlist_title);
        // Positions start at 0 but the shown numbers start at 1, so row 0 reads "1".
        number.setText(String.valueOf(position + 1));
        title.setText(songs[position].getName());

        // An index outside 0 to count minus 1 highlights no row.
        boolean selected = position == selectedIndex;
        int color = selected ? Color.parseColor("#F7FE2E") : Color.WHITE;
        int style = selected ? Typeface.BOLD : Typeface.NORMAL;
        number.setTextColor(color);
        title.setTextColor(color);
        // Both styles are always set, so a recycled row that was once highlighted goes back to
        // normal.
        number.setTypeface(null, style);
        title.setTypeface(null, style);

        // A fresh listener is set on every bind, so a recycled row reports its new position and
        // not the old one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives the index of the lesson tapped in the playlist.
     */
    public interface PlaylistListener {
        void onItemSelected(int index);
    }
}
