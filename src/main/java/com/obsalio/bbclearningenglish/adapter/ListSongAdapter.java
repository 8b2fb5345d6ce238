/*
 * Feeds a RecyclerView with song rows mixed with ad rows and handles the taps on each row.
 * getItemCount and getItemViewType decide how many rows exist and which of them are ads.
 * onCreateViewHolder inflates the layout for the chosen type, and onBindViewHolder maps an adapter
 * position back to an index in songs before filling the row. Ads appear only after the host sets
 * nativeAdsManager or homeAdsProvider. Song rows keep their download and bookmark state in
 * sentinel tags on their icons, which the click handlers read and flip while calling
 * DownloadManager, PlaylistManager and DownloadService.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.listeners.Marker;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.manager.HomeAdsManager;
import com.obsalio.bbclearningenglish.manager.PlaylistManager;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.config.HomeAdsNative;
import com.obsalio.bbclearningenglish.services.DownloadService;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.BitmapCache;

/**
 * 给RecyclerView添加数据并处理事件的适配器
 */
public final class ListSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Tag for bookmarked song
	 */
	public static final Object BOOKMARKED_TAG = new Object();
	/**
	 * Tags are compared by identity, so only these shared instances mark a state. Any other tag
	 * counts as not bookmarked or not downloaded.
	 */
	public static final Object NOT_BOOKMARKED_TAG = new Object();
	private static final Object DOWNLOADED_TAG = new Object();
	static final Object NOT_DOWNLOADED_TAG = new Object();
	/**
	 * Setting either ad source turns on ad slots in getItemCount and getItemViewType; when both
	 * are set, getItemViewType picks this one.
	 */
	public NativeAdsManager nativeAdsManager;
	public HomeAdsManager homeAdsProvider;
	/**
	 * Used only by the delete confirmation, to remove a song's files.
	 */
	final SongFiles songHelper = SongFiles.getInstance();
	/**
	 * Starts empty so getItemCount can read a length before the host assigns songs. Row taps pass
	 * whatever array this field holds at that moment to songSelectListener.
	 */
	public Song[] songs = new Song[0];
	private Marker adListener;
	private PlaylistManager playlistManager;
	DownloadManager songDownloader;
	/**
	 * The constructor always overwrites these defaults. An adInterval of 0 disables ad slots, and
	 * adStartPosition is the first adapter position that holds an ad.
	 */
	private int adInterval = 10;
	private int adStartPosition = 2;
	final Activity activity;
	public SongClickListener songSelectListener;

	/**
	 * The activity is the context for inflation, images, toasts, dialogs, permission checks and
	 * the download service, and it supplies the playlist and download manager instances.
	 */
	public ListSongAdapter(Activity activity, int adInterval, int adStartPosition) {
		this.adInterval = adInterval;
		this.adStartPosition = adStartPosition;
		this.activity = activity;
		playlistManager = PlaylistManager.getInstance(this.activity);
		songDownloader = DownloadManager.getInstance(this.activity);
		// A no-op listener keeps songSelectListener non-null until the host replaces it, so row
		// taps still mark songs as watched.
		songSelectListener = new SongClickListener() {
			@Override
			public void onSongClick(Song[] songs, int position) {}
		};
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder itemViewHolder;
		// Type 2 is a Facebook native ad, 0 is a home ad, and any other value is a song row; these
		// numbers must match getItemViewType.
		if (viewType == 2) {
			View itemAdView;
			itemAdView = LayoutInflater.from(activity)
						.inflate(R.layout.ads_native, viewGroup, false);
			itemViewHolder = new AdsNativeItemViewHolder(itemAdView);
		} else if (viewType == 0){
			View itemView = LayoutInflater.from(activity)
					.inflate(R.layout.ads_home, viewGroup, false);
			itemViewHolder = new AdsHomeItemViewHolder(itemView);
		} else {
			View itemView = LayoutInflater.from(activity)
					.inflate(R.layout.list_song_item, viewGroup, false);
			itemViewHolder = new RecyclerItemViewHolder(itemView);
		}
		return itemViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Ad holders skip the song logic. A song row must first turn its adapter position into an
		// index in songs.
		if (holder instanceof RecyclerItemViewHolder) {
			if (!hasNoAds()) {
				// Subtracts the ad slots at or before this position. With start 2 and interval 10,
				// position 13 has (13 - 2) / 10 + 1 = 2 ads before it, so it shows songs[11];
				// position 3 shows songs[2].
				position -= (adInterval == 0) ? 0 : (position < adStartPosition) ? 0 : (position - adStartPosition) / adInterval + 1;
			}
			// A position that maps past the end of songs binds nothing, so the row keeps whatever
			// an earlier bind put in it.
			if (position < songs.length) {
				final Song song = songs[position];
				final RecyclerItemViewHolder itemHolder = ((RecyclerItemViewHolder) holder);
				itemHolder.text.setText(song.getName());
				//设置默认的图片（图片无法从网络获取时或获取之前则使用该张图片代替）
				itemHolder.imgTitle.setDefaultImageResId(R.drawable.bg_loading);
				//设置错误的图片
				itemHolder.imgTitle.setErrorImageResId(R.drawable.bg_loading);
				//设置标题图片
				itemHolder.imgTitle.setImageUrl(song.getImage_link(), BitmapCache.getImageLoader(activity));
				itemHolder.description.setText(song.getDesc());

				// Watched rows show the marker and a dimmed cover. View.setAlpha exists only from
				// Honeycomb on, so older devices get the marker alone.
				if (this.playlistManager.isWatchedSong(song)) {
					itemHolder.txtWatched.setVisibility(View.VISIBLE);
					//将图片的透明度设置为0.8f
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						itemHolder.imgTitle.setAlpha(0.8f);
					}
				} else {
					itemHolder.txtWatched.setVisibility(View.GONE);
					// A recycled row may still be dimmed from a watched song.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						itemHolder.imgTitle.setAlpha(1f);
					}
				}

				//判断歌曲是否已下载
				boolean isDownLoaded = SongFiles.isDownloaded(song) || SongFiles.isExcluded(song);
				//如果歌曲未下载
				if (!isDownLoaded) {
					// Songs that SongFiles reports as excluded get the same delete icon and tag as
					// downloaded ones.
					itemHolder.imgDownload.setImageResource(R.drawable.ic_action_download);
					itemHolder.imgDownload.setTag(NOT_DOWNLOADED_TAG);
				} else {
					itemHolder.imgDownload.setImageResource(R.drawable.ic_action_delete);
					itemHolder.imgDownload.setTag(DOWNLOADED_TAG);
				}

				// A new listener is set on every bind and captures this bind's song and holder. It
				// branches on the icon's tag first, then checks the disk to correct a tag that no
				// longer matches the files.
				itemHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final ImageView imageView = (ImageView) view;

						if (itemHolder.imgDownload.getTag() != DOWNLOADED_TAG) {
							// Without storage permission the tap only asks for it; nothing resumes
							// afterwards, so the user must tap again.
							if (!AppUtils.hasStoragePermission(activity)) {
								AppUtils.requestStoragePermission(activity);
								return;
							}
							//如果该歌曲已下载
							if (SongFiles.isDownloaded(song)) {
								// The files are already on disk, so the row switches to the delete
								// state and the song is registered with DownloadManager instead of
								// being downloaded again.
								Toast.makeText(activity, "This song was downloaded!", Toast.LENGTH_LONG).show();
								imageView.setTag(DOWNLOADED_TAG);
								songDownloader.addSong(song);
								imageView.setImageResource(R.drawable.ic_action_delete);
							} else {
								//如果SD卡不能使用
								if (!DownloadService.isExternalStorageMounted()) {
									Toast.makeText(activity, "External storage is not available", Toast.LENGTH_LONG).show();
									return;
								}
								//掉起下载服务
								final Intent downloadIntent = new Intent(activity, DownloadService.class);
								// The song travels serialized in the bundle, with its links and
								// title as separate string extras for DownloadService. The lyric
								// link is added only when it is non-empty.
								final Bundle bundle = new Bundle();
								bundle.putSerializable("SONG_DOWNLOAD", song);
								downloadIntent.putExtras(bundle);
								downloadIntent.putExtra("filepath", "bbcle");
								downloadIntent.putExtra("HTML_URL", song.getHtml_link());
								downloadIntent.putExtra("AUDIO_URL", song.getAudio_link());
								String lyricLink = song.getLyric_link();
								if ((lyricLink != null) && (lyricLink.length() > 0)) {
									downloadIntent.putExtra("LYRIC_URL", lyricLink);
								}
								downloadIntent.putExtra("TITLE", song.getName());
								// The icon is not switched here; the row shows the delete state
								// only after a later bind finds the files.
								activity.startService(downloadIntent);
								Toast.makeText(activity, "Downloading", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (!AppUtils.hasStoragePermission(activity)) {
								AppUtils.requestStoragePermission(activity);
								return;
							}

							// The tag says downloaded but the files are gone, so the row falls
							// back to the download state and DownloadManager drops the song.
							if (!SongFiles.isDownloaded(song)) {
								Toast.makeText(activity, "This episode hasn't been downloaded!", Toast.LENGTH_LONG).show();
								imageView.setImageResource(R.drawable.ic_action_download);
								imageView.setTag(NOT_DOWNLOADED_TAG);
								songDownloader.removeSong(song);
							} else {
								// Files are deleted only after the user confirms. The icon, tag
								// and DownloadManager change only when deleteSongFiles reports
								// success; a failure leaves the row as it was.
								new AlertDialog.Builder(activity)
										.setTitle("Delete file")
										.setMessage("Are you sure you want to delete this lesson?")
										.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												boolean deleted = songHelper.deleteSongFiles(song);
												if (deleted) {
													Toast.makeText(activity, "Deleted", Toast.LENGTH_SHORT).show();
													imageView.setImageResource(R.drawable.ic_action_download);
													imageView.setTag(NOT_DOWNLOADED_TAG);
													songDownloader.removeSong(song);
												} else {
													Toast.makeText(activity, "Can not delete episode!", Toast.LENGTH_SHORT).show();
												}
											}
										})
										.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												//do nothing
											}
										})
										.setIcon(android.R.drawable.ic_dialog_alert)
										.show();
							}
						}
					}
				});

				//设置收藏图标
				if (playlistManager.containsSong(song)) {
					itemHolder.imgPlaylist.setImageResource(R.drawable.ic_action_bookmark);
					itemHolder.imgPlaylist.setTag(BOOKMARKED_TAG);
				} else {
					itemHolder.imgPlaylist.setImageResource(R.drawable.ic_action_not_bookmark);
					itemHolder.imgPlaylist.setTag(NOT_BOOKMARKED_TAG);
				}

				// Toggles on the current tag, so each tap flips both the playlist membership and
				// the icon without asking PlaylistManager first.
				itemHolder.imgPlaylist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final ImageView imageView = (ImageView) view;
						if (imageView.getTag() == BOOKMARKED_TAG) {
							playlistManager.removeSong(song);
							imageView.setImageResource(R.drawable.ic_action_not_bookmark);
							imageView.setTag(NOT_BOOKMARKED_TAG);
						} else {
							playlistManager.addSong(song);
							imageView.setImageResource(R.drawable.ic_action_bookmark);
							imageView.setTag(BOOKMARKED_TAG);
						}
					}
				});

				// Captures the song index after the ad shift, not the adapter position, so the
				// listener can index songs directly.
				final int songPosition = position;
				itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//设置该歌曲为已观看状态
						if (songSelectListener != null) {
							// The listener runs before the song is marked watched. The cover dims
							// at once, but the Watched label appears only on the next bind.
							songSelectListener.onSongClick(songs, songPosition);
							playlistManager.addWatchedSong(song);
							//将图片的透明度设置为0.8f
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								itemHolder.imgTitle.setAlpha(0.8f);
							}
						}
					}
				});
			}
		} else
			if (holder instanceof AdsNativeItemViewHolder) {
			// Native-ad slots bind nothing when no Facebook manager is set.
			if (nativeAdsManager != null) {
				final AdsNativeItemViewHolder nativeHolder = (AdsNativeItemViewHolder) holder;
				// Take the next ad in rotation
				NativeAd nativeAd = nativeAdsManager.nextNativeAd();
				if (nativeAd == null) {
					// no ad has loaded yet, so the slot stays empty
					return;
				}
				nativeHolder.nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

				// Setting the Text
				nativeHolder.nativeAdCallToAction.setVisibility(View.VISIBLE);
				nativeHolder.nativeAdTitle.setText(nativeAd.getAdTitle());
				nativeHolder.nativeAdBody.setText(nativeAd.getAdBody());

				// Download and setting the cover image.
				try {
					// A failure to attach the ad's media is logged and swallowed, so the click
					// registration and the ad-choices logo are still set up.
					nativeHolder.nativeAdMedia.setNativeAd(nativeAd);
				} catch (Exception e) {
					AnalyticsHelper.logError(e);
				}
				// Registers the whole ad_holder layout, so taps anywhere on it go to the ad.
				nativeAd.registerViewForInteraction(nativeHolder.adView);

				// Adding adChoices logo, in place of the one an earlier bind of this row added
				nativeHolder.adHeader.removeView(nativeHolder.adChoices);
				AdChoicesView adChoices = new AdChoicesView(nativeHolder.adHeader.getContext(), nativeAd);
				nativeHolder.adChoices = adChoices;
				RelativeLayout.LayoutParams adChoicesParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adChoicesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				adChoicesParams.addRule(RelativeLayout.CENTER_VERTICAL);
				// The logo sits at the right of the header, vertically centred, with a 3 dp right
				// margin converted to pixels for this device.
				adChoicesParams.setMargins(0, 0, (int)AppUtils.dpToPx(3, nativeHolder.adHeader.getContext()), 0);
				adChoices.setLayoutParams(adChoicesParams);
				nativeHolder.adHeader.addView(adChoices);
			}
		} else if (holder instanceof AdsHomeItemViewHolder) {
			// Each bind asks homeAdsProvider for an ad through getNextNativeAd and fills the
			// title, image, body and a fixed Install button from it.
			if (homeAdsProvider != null) {
				final AdsHomeItemViewHolder homeHolder = (AdsHomeItemViewHolder) holder;
				final HomeAdsNative nativeAd = homeAdsProvider.getNextNativeAd(activity);

				homeHolder.nativeAdTitle.setText(nativeAd.title);
				homeHolder.nativeAdMedia.setImageUrl(nativeAd.imgFeature, BitmapCache.getImageLoader(activity));
				homeHolder.nativeAdCallToAction.setText("Install");
				homeHolder.nativeAdCallToAction.setVisibility(View.VISIBLE);
				homeHolder.nativeAdBody.setText(nativeAd.desc);

				// A tap anywhere on the row passes the ad's pid and a fixed source label to
				// AppUtils.openMarketApp.
				homeHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (adListener!=null) {
							Marker listener = adListener;
						}
						AppUtils.openMarketApp(activity, nativeAd.pid, "bbcv3_in_list");
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		int count = songs.length;
		// One slot is added per ad position from adStartPosition on; after the first ad, each
		// further ad follows adInterval - 1 songs. With 21 songs, start 2 and interval 10, that is
		// 21 + 19 / 9 + 1 = 24 rows, with ads at 2, 12 and 22 and the last song at 23. Fewer songs
		// than adStartPosition means no ads.
		if (!hasNoAds() && adInterval != 0 && count >= adStartPosition) {
			count = count + (count - adStartPosition) / Math.max(adInterval - 1, 1) + 1;
		}
		return count;
	}

	@Override
	public int getItemViewType(int pos) {
		// An ad slot is every adInterval-th position counted from adStartPosition; with start 2
		// and interval 10 these are 2, 12, 22 and so on. Native ads take the slot whenever
		// nativeAdsManager is set.
		if (!hasNoAds() && adInterval > 0 && pos >= adStartPosition && (pos - adStartPosition) % adInterval == 0) {
			if (nativeAdsManager != null) {
				return 2;
			} else if (homeAdsProvider != null) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * True when neither ad source is set. Every ad calculation is then skipped, and each position
	 * equals its song index.
	 */
	private boolean hasNoAds() {
		return nativeAdsManager == null && homeAdsProvider == null;
	}

	/**
	 * Receives the whole song array and the tapped song's index in it.
	 */
	public interface SongClickListener {
		void onSongClick(final Song[] songs, final int position);
	}

	/**
	 * ViewHolder for songs
	 */
	class RecyclerItemViewHolder extends RecyclerView.ViewHolder {

		/**
		 * ButterKnife.inject fills these fields through
		 * ListSongAdapter$RecyclerItemViewHolder$$ViewInjector, which assigns them directly, so
		 * they must stay non-private.
		 */
		@InjectView(R.id.label) TextView text;
		@InjectView(R.id.desc) TextView description;
		@InjectView(R.id.img_title) NetworkImageView imgTitle;
		@InjectView(R.id.imgDownload) ImageView imgDownload;
		@InjectView(R.id.imgPlayList) ImageView imgPlaylist;
		@InjectView(R.id.txt_watched) TextView txtWatched;

		/**
		 * View containing a song item
		 */
		public View itemView;

		/**
		 * Constructor
		 * @param view The view containing a song item
		 */
		public RecyclerItemViewHolder(View view) {
			super(view);
			// Keeps the row in a field of its own that hides the inherited itemView; both fields
			// refer to the same view.
			this.itemView = view;
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * ViewHolder for ads
	 */
	class AdsNativeItemViewHolder extends RecyclerView.ViewHolder {
		@InjectView(R.id.native_ad_title) TextView nativeAdTitle;
		@InjectView(R.id.native_ad_body) TextView nativeAdBody;
		@InjectView(R.id.native_ad_media) MediaView nativeAdMedia;
		@InjectView(R.id.native_ad_call_to_action) Button nativeAdCallToAction;
		@InjectView(R.id.ad_holder) RelativeLayout adView;
		@InjectView(R.id.ad_header) RelativeLayout adHeader;
		/**
		 * The ad-choices logo last added to adHeader, or null.
		 */
		View adChoices;

		public AdsNativeItemViewHolder(View view) {
			super(view);
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Holder for an ad from HomeAdsManager, whose image loads through Volley rather than the
	 * Facebook MediaView.
	 */
	class AdsHomeItemViewHolder extends RecyclerView.ViewHolder {

		@InjectView(R.id.native_ad_title) TextView nativeAdTitle;
		@InjectView(R.id.native_ad_body) TextView nativeAdBody;
		@InjectView(R.id.native_ad_media) NetworkImageView nativeAdMedia;
		@InjectView(R.id.native_ad_call_to_action) Button nativeAdCallToAction;

		/**
		 * View containing an ad item
		 */
		View itemView;

		public AdsHomeItemViewHolder(View view) {
			super(view);
			this.itemView = view;
			ButterKnife.inject(this, view);
		}
	}
}
