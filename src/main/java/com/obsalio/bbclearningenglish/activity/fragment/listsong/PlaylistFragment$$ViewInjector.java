/*
 * Binds the views of a PlaylistFragment's layout to its fields and clears them again. inject looks
 * up each view by resource id in the source, casts it to the field's type and assigns it. reset
 * nulls the same five fields, so the fragment cannot use them after reset until inject runs again.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kury.bbclisteningenglish.R;

public class PlaylistFragment$$ViewInjector<T extends PlaylistFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, rather than returning null, when the id is absent from the
        // source, and the quoted text names the field in that failure.
        view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = (RecyclerView) finder.castView(view, R.id.listView, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.box_error_load_data, "field 'viewBoxEmpty'");
        target.viewBoxEmpty = (TextView) finder.castView(view, R.id.box_error_load_data, "field 'viewBoxEmpty'");
        view = (View) finder.findRequiredView(source, R.id.img_read, "field 'imgChecked'");
        target.imgChecked = (ImageView) finder.castView(view, R.id.img_read, "field 'imgChecked'");
        view = (View) finder.findRequiredView(source, R.id.layout_guide, "field 'layoutGuide'");
        // layoutGuide is declared as a plain View, so the lookup result is assigned without a
        // cast.
        target.layoutGuide = view;
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override public void reset(T target) {
        target.listView = null;
        target.viewBoxEmpty = null;
        target.imgChecked = null;
        target.layoutGuide = null;
        target.toolbar = null;
    }
}
