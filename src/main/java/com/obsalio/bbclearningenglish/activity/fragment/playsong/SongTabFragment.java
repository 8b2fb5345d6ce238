/*
 * Contract for song tabs: setSong takes a new song, and refreshContent shows it.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;

public abstract class SongTabFragment extends BaseFragment {
    public abstract void setSong(Song song);

    public abstract void refreshContent();
}
