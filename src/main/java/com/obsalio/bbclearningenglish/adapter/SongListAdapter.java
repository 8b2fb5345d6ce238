/*
 * Lists lessons in a RecyclerView and handles each row's actions: opening a lesson, downloading or
 * deleting its files, and a playlist button that slides the row out before reporting a removal.
 * Row state comes from shared singletons: SongFiles for files on disk, DownloadManager for the
 * download record, and PlaylistManager for bookmarks and watched lessons. Button tags record which
 * icon state each button currently shows. As a SelectionCallback it reorders the song array on
 * drag and reports moves and swipes through actionListener. Nothing is shown until setSongs
 * supplies an array.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.listeners.PlaybackCallback;
import com.obsalio.bbclearningenglish.listeners.SelectionCallback;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.manager.PlaylistManager;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.services.DownloadService;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.BitmapCache;

@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public final class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectionCallback {

	// Sentinel objects compared by identity (==) with a button's tag to tell which icon state it
	// shows.
	static final Object TAG_NOT_DOWNLOADED = new Object();
	public static final Object TAG_NOT_BOOKMARKED = new Object();
	private static final Object TAG_DOWNLOADED = new Object();
	public static final Object TAG_BOOKMARKED = new Object();
	// Only deleteSongFiles goes through this instance; the existence checks are static calls on
	// SongFiles.
	final SongFiles songFiles = SongFiles.getInstance();
	final Activity activity;
	// Starts empty, so getItemCount is 0 until setSongs is called.
	public Song[] songs = new Song[0];
	public PlaybackCallback actionListener;
	public SongListener itemListener;
	DownloadManager downloadStore;
	private PlaylistManager progressStore;

	public SongListAdapter(Activity activity) {
		this.activity = activity;
		downloadStore = DownloadManager.getInstance(activity);
		progressStore = PlaylistManager.getInstance(activity);

		// No-op default that callers replace to react to selection and removal.
		itemListener = new SongListener() {
			@Override public void onSongSelected(Song[] songs, int position) {
			}

			@Override public void onSongRemoved(int position) {
			}
		};
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemView = LayoutInflater.from(activity).inflate(
				R.layout.list_song_item, parent, false);
		SongViewHolder viewHolder = new SongViewHolder(itemView);

		viewHolder.layoutHolder = itemView.findViewById(R.id.layout_holder);
		viewHolder.titleLabel = (TextView) itemView.findViewById(R.id.label);
		viewHolder.descLabel = (TextView) itemView.findViewById(R.id.desc);
		viewHolder.imageTitle = (NetworkImageView) itemView.findViewById(R.id.img_title);
		viewHolder.downloadButton = (ImageView) itemView.findViewById(R.id.imgDownload);
		viewHolder.playlistButton = (ImageView) itemView.findViewById(R.id.imgPlayList);
		viewHolder.watchedLabel = (TextView) itemView.findViewById(R.id.txt_watched);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof SongViewHolder) {
			final SongViewHolder viewHolder = (SongViewHolder) holder;

			final Song song = songs[position];
			viewHolder.titleLabel.setText(song.getName());
			// Volley's NetworkImageView fetches the image through the shared image loader and
			// cache.
			viewHolder.imageTitle.setImageUrl(song.getImage_link(), BitmapCache.getImageLoader(activity));
			viewHolder.descLabel.setText(song.getDesc());
			// Watched lessons show the watched label and an image dimmed to 0.8 alpha;
			// View.setAlpha needs API 11.
			if (progressStore.isWatchedSong(song)) {
				viewHolder.watchedLabel.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					viewHolder.imageTitle.setAlpha((float) 0.8);
				}
			} else {
				viewHolder.watchedLabel.setVisibility(View.GONE);
				// A recycled row may still be dimmed from a watched song.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					viewHolder.imageTitle.setAlpha(1f);
				}
			}

			// Excluded songs also count as downloaded, so they get the delete icon and tag.
			boolean isDownloaded = SongFiles.isDownloaded(song) || SongFiles.isExcluded(song);

			if (!isDownloaded) {
				viewHolder.downloadButton.setImageResource(R.drawable.ic_action_download);
				viewHolder.downloadButton.setTag(TAG_NOT_DOWNLOADED);
			} else {
				viewHolder.downloadButton.setImageResource(R.drawable.ic_action_delete);
				viewHolder.downloadButton.setTag(TAG_DOWNLOADED);
			}
			viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					final ImageView imgDownload = (ImageView) v;
					// The branch follows the icon's tag, not the disk; each branch then checks the
					// disk again.
					if (viewHolder.downloadButton.getTag() == TAG_DOWNLOADED) {
						// After asking for permission the click ends, so the user has to tap again
						// once it is granted.
						if (!AppUtils.hasStoragePermission(activity)) {
							AppUtils.requestStoragePermission(activity);
							return;
						}
						// The tag says downloaded but no file exists. The icon, the tag and the
						// download record are reset with no dialog.
						if (!SongFiles.isDownloaded(song)) {
							Toast.makeText(activity, "This episode hasn't been downloaded!", Toast.LENGTH_LONG).show();
							imgDownload.setImageResource(R.drawable.ic_action_download);
							imgDownload.setTag(TAG_NOT_DOWNLOADED);
							downloadStore.removeSong(song);
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(activity)
								.setTitle("Delete file")
								.setMessage("Are you sure you want to delete this lesson?")
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The icon, tag, record and listener are updated only when
										// deletion succeeds; on failure everything is left as is.
										if (songFiles.deleteSongFiles(song)) {
											Toast.makeText(activity, "Deleted", Toast.LENGTH_SHORT).show();
											imgDownload.setImageResource(R.drawable.ic_action_download);
											imgDownload.setTag(TAG_NOT_DOWNLOADED);
											downloadStore.removeSong(song);
											actionListener.onSongDeleted();
										} else {
											Toast.makeText(activity, "Can not delete episode!", Toast.LENGTH_SHORT).show();
										}
									}
								})
								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.setIcon(android.R.drawable.ic_dialog_alert);
						builder.show();
					} else {
						if (!AppUtils.hasStoragePermission(activity)) {
							AppUtils.requestStoragePermission(activity);
							return;
						}
						// The file is already on disk, so it is recorded and the icon flipped
						// without starting the service.
						if (SongFiles.isDownloaded(song)) {
							Toast.makeText(activity, "This song was downloaded!", Toast.LENGTH_LONG).show();
							imgDownload.setTag(TAG_DOWNLOADED);
							downloadStore.addSong(song);
							imgDownload.setImageResource(R.drawable.ic_action_delete);
							return;
						}
						if (!DownloadService.isExternalStorageMounted()) {
							Toast.makeText(activity, "External storage is not available", Toast.LENGTH_LONG).show();
							return;
						}
						// The Song goes to the service as a Serializable under SONG_DOWNLOAD, and
						// its page URL, audio URL and title go as separate string extras.
						Intent download = new Intent(activity, DownloadService.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("SONG_DOWNLOAD", song);
						download.putExtras(bundle);
						download.putExtra("filepath", "bbcle");
						download.putExtra("HTML_URL", song.getHtml_link());
						download.putExtra("AUDIO_URL", song.getAudio_link());
						download.putExtra("TITLE", song.getName());

						// start the download service for this song
						activity.startService(download);
						// The icon and tag are not changed here and keep the download state until
						// the row is bound again.
						Toast.makeText(activity, "Downloading", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// The icon shows whether the song is in the playlist; clicking it does not change that
			// stored state.
			if (progressStore.containsSong(song)) {
				viewHolder.playlistButton.setImageResource(R.drawable.ic_action_bookmark);
				viewHolder.playlistButton.setTag(TAG_BOOKMARKED);
			} else {
				viewHolder.playlistButton.setImageResource(R.drawable.ic_action_not_bookmark);
				viewHolder.playlistButton.setTag(TAG_NOT_BOOKMARKED);
			}
			viewHolder.playlistButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (itemListener != null) {
						// The position is read at click time, so it reflects any moves since the
						// bind; it can be -1 (NO_POSITION) while a layout update is pending.
						final int current = holder.getAdapterPosition();
						Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override public void onAnimationStart(Animation animation) {
							}

							// The removal is reported only after the slide-out finishes, so the
							// row is not changed mid-animation.
							@Override public void onAnimationEnd(Animation animation) {
								itemListener.onSongRemoved(current);
							}

							@Override public void onAnimationRepeat(Animation animation) {
							}
						});
						viewHolder.layoutHolder.startAnimation(anim);
					}
				}
			});

			viewHolder.layoutHolder.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (itemListener != null) {
						// The listener gets the whole array and the row's current position. The
						// song is then marked watched and dimmed at once, without waiting for a
						// rebind.
						itemListener.onSongSelected(songs, holder.getAdapterPosition());
						progressStore.addWatchedSong(song);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							viewHolder.imageTitle.setAlpha((float) 0.8);
						}
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return songs.length;
	}

	// Keeps the caller's array, not a copy; onItemMoved() reorders that same array in place.
	public void setSongs(Song[] songs) {
		this.songs = songs;
		// A full refresh, since the new array may differ in length and order.
		notifyDataSetChanged();
	}

	@Override
	public void onItemMoved(int start, int end) {
		// Adjacent swaps carry the dragged song to its target while the songs between shift by
		// one. Example: [A,B,C,D] moved from 1 to 3 becomes [A,C,B,D], then [A,C,D,B].
		if (start < end) {
			for (int i = start; i < end; i++) {
				Song out = songs[i];
				songs[i] = songs[i + 1];
				songs[i + 1] = out;
			}
		} else {
			for (int i = start; i > end; i--) {
				Song out = songs[i];
				songs[i] = songs[i - 1];
				songs[i - 1] = out;
			}
		}
		// The animation runs only after the array order matches the new positions.
		notifyItemMoved(start, end);
		if (actionListener != null) {
			actionListener.onSongsReordered();
		}
	}

	@Override
	public void onItemSwiped(int position) {
		// The songs array is not changed here; the row is only animated out and the swipe
		// reported.
		if (actionListener != null) {
			actionListener.onSongSwiped(position);
		}
		notifyItemRemoved(position);
	}

	// Implemented by the screen that owns the list; the adapter starts with a no-op instance.
	public interface SongListener {
		void onSongSelected(Song[] songs, int position);

		void onSongRemoved(int position);
	}

	// Holds the views looked up in onCreateViewHolder so each bind can reuse them.
	private final class SongViewHolder extends RecyclerView.ViewHolder {
		public View layoutHolder;
		public TextView titleLabel;
		public TextView descLabel;
		public NetworkImageView imageTitle;
		public ImageView downloadButton;
		public ImageView playlistButton;
		public TextView watchedLabel;

		public SongViewHolder(View itemView) {
			super(itemView);
		}
	}
}
