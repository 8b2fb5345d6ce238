/*
 * Binds the Song array to RecyclerView rows showing a network image and a title. Pictures come
 * through the shared Volley ImageLoader, so they are cached in BitmapCache across rows and
 * screens. Click handling resolves the row's position at tap time and passes the current array,
 * letting the listener open the song with its neighbours.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.BitmapCache;

/**
 * Rows of the pronunciation list: each video's picture and title. A tap hands the whole array and
 * the row's position to onSongClickListener.
 */
public final class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    /**
     * Shown as is; the caller calls notifyDataSetChanged after replacing it.
     */
    public Song[] songs = new Song[0];
    /**
     * May be null; taps are ignored until it is set.
     */
    public OnSongClickListener onSongClickListener;
    private final Activity activity;

    public SongAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_video_song, parent, false);
        return new SongViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        // Assumes songs is non-null whenever rows exist, which getItemCount ensures by returning 0
        // for null.
        Song song = songs[position];
        holder.title.setText(song.getName());
        // NetworkImageView cancels the request of a previous bind on a recycled row before loading
        // this URL.
        holder.image.setImageUrl(song.getImage_link(), BitmapCache.getImageLoader(activity));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives NO_POSITION while the row is being removed, so that tap is dropped rather
                // than sent with a stale index.
                int index = holder.getAdapterPosition();
                if (onSongClickListener != null && index != RecyclerView.NO_POSITION) {
                    // Hands over the array held at tap time, which may differ from the one at bind
                    // time if it was replaced.
                    onSongClickListener.onSongClick(songs, index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.length;
    }

    /**
     * Called with the list and the index of the tapped row.
     */
    public interface OnSongClickListener {
        void onSongClick(Song[] songs, int position);
    }

    public static final class SongViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final TextView title;

        SongViewHolder(View itemView) {
            super(itemView);
            image = (NetworkImageView) itemView.findViewById(R.id.img_video_song);
            title = (TextView) itemView.findViewById(R.id.txt_video_title);
        }
    }
}
