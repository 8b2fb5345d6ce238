/*
 * Supplies the five tabs of the song screen, all built around one selected song in songs. getItem
 * creates a new fragment for each page index and stores it in a public field so the host can reach
 * the live fragment. Most pages receive the selected song as a JSON string, while the playlist
 * page gets the whole array and the index. FragmentPagerAdapter calls getItem only when it has no
 * fragment for that page yet, so a field stays null until this adapter creates that page. The
 * host's transcript and playlist listeners are handed to the fragments that use them.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.CommentFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.CompletedSentenceFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaylistInfoFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongGrammarNoteFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongInfoFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongNoteFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.SongTabFragment;
import com.obsalio.bbclearningenglish.model.Song;

public final class SongPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Info fragment
	 */
	public SongInfoFragment songInfoFragment;

	/**
	 * Note fragment
	 */
	public SongTabFragment noteFragment;

	/**
	 * Playlist info fragment
	 */
	public PlaylistInfoFragment playlistInfoFragment;

	/**
	 * Comment fragment
	 */
	public CommentFragment commentFragment;

	/**
	 * Completed sentence fragment
	 */
	public CompletedSentenceFragment completedSentenceFragment;

	/**
	 * Array of songs
	 */
	private Song[] songs;

	/**
	 * Selected song position
	 */
	private int position;

	/**
	 * PlaylistListener instance
	 */
	PlaylistAdapter.PlaylistListener playlistListener;

	/**
	 * TranscriptListener instance
	 */
	private SongInfoFragment.TranscriptListener infoListener;

	/**
	 * Constructor
	 * @param fm FragmentManage
	 * @param songs Array of songs
	 * @param position Selected song position
	 */
	public SongPagerAdapter(FragmentManager fm, Song[] songs, int position, PlaylistAdapter.PlaylistListener playlistListener, SongInfoFragment.TranscriptListener infoListener) {
		super(fm);
		this.songs = songs;
		// This is the selected song index, not a page index. getItem's parameter of the same name
		// is the page, and this.position picks the song.
		this.position = position;
		this.playlistListener = playlistListener;
		this.infoListener = infoListener;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment baseFragment = null;

		switch (position) {
			case 0:
				songInfoFragment = SongInfoFragment.newInstance(songs[this.position].toJsonString());
				songInfoFragment.transcriptListener = this.infoListener;
				baseFragment = songInfoFragment;
				break;
			case 1:
				// Page 1 shows the grammar note only when the song has a non-empty g_html_link;
				// otherwise it shows the plain note fragment.
				if ((songs[this.position].getG_html_link() == null) || (songs[this.position].getG_html_link().length() <= 0)) {
					noteFragment = SongNoteFragment.newInstance(songs[this.position].toJsonString());
				} else {
					noteFragment = SongGrammarNoteFragment.newInstance(songs[this.position].toJsonString());
				}
				baseFragment = noteFragment;
				break;
			case 2:
				completedSentenceFragment = CompletedSentenceFragment.newInstance(songs[this.position].toJsonString());
				baseFragment = completedSentenceFragment;
				break;
			case 3:
				commentFragment = CommentFragment.newInstance(songs[this.position].toJsonString());
				baseFragment = commentFragment;
				break;
			case 4:
				playlistInfoFragment = PlaylistInfoFragment.newInstance(songs, this.position);
				playlistInfoFragment.listener = playlistListener;
				// If the new fragment already has an adapter, that adapter gets the same playlist
				// listener as the fragment.
				if (playlistInfoFragment.adapter != null) {
					playlistInfoFragment.adapter.listener = playlistListener;
				}
				baseFragment = playlistInfoFragment;
				break;
		}
		// A page index outside 0 to 4 returns null; getCount keeps the pager within that range.
		return baseFragment;
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Tabs carry no titles.
		return "";
	}
}
