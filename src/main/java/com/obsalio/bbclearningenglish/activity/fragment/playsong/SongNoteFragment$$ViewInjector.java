/*
 * Binds a SongNoteFragment's note list, error box and add/remove button, and sends taps on the
 * all-vocabulary button to the fragment's onClick. reset sets the three bound fields back to null.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kury.bbclisteningenglish.R;

public class SongNoteFragment$$ViewInjector<T extends com.obsalio.bbclearningenglish.activity.fragment.playsong.SongNoteFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycle_note, "field 'recyclerViewNote'");
        target.recyclerViewNote = finder.castView(view, R.id.recycle_note, "field 'recyclerViewNote'");
        view = finder.findRequiredView(source, R.id.errorBox, "field 'errorView'");
        target.errorView = view;
        view = finder.findRequiredView(source, R.id.btn_add_remove_vocs, "field 'btnAddRemove'");
        target.btnAddRemove = finder.castView(view, R.id.btn_add_remove_vocs, "field 'btnAddRemove'");
        // This button is only wired for clicks and is not stored in a field, so reset has nothing
        // to clear for it.
        view = finder.findRequiredView(source, R.id.btn_all_vocs, "method 'onClick'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View clickedView
                ) {
                    target.onClick(clickedView);
                }
            });
    }

    /**
     * The click listener on the all-vocabulary button stays attached.
     */
    @Override public void reset(T target) {
        target.recyclerViewNote = null;
        target.errorView = null;
        target.btnAddRemove = null;
    }
}
