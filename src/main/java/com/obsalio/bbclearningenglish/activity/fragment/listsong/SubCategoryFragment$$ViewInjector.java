/*
 * Binds the tab strip, pager and toolbar of a SubCategoryFragment's layout to its fields by
 * resource id, and reset sets all three back to null.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.kury.bbclisteningenglish.R;

public class SubCategoryFragment$$ViewInjector<T extends SubCategoryFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails if its id is absent from the source, and the quoted text names the
        // field in that failure.
        view = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
        target.tabs = (TabLayout) finder.castView(view, R.id.tabs, "field 'tabs'");
        view = (View) finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = (ViewPager) finder.castView(view, R.id.pager, "field 'pager'");
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override public void reset(T target) {
        target.tabs = null;
        target.pager = null;
        target.toolbar = null;
    }
}
