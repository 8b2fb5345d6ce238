/*
 * Binds a PlaylistInfoFragment's list view by id and fails if the layout lacks it; reset clears
 * the field so the fragment drops the view once its layout is gone.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.kury.bbclisteningenglish.R;

public class PlaylistInfoFragment$$ViewInjector<T extends PlaylistInfoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.listView = finder.castView(finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
