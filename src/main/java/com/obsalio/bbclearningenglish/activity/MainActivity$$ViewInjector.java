/*
 * Binds MainActivity's view fields to the views in its inflated layout and clears them again.
 * inject looks up each id on the source through the ButterKnife Finder, casts it to the field's
 * declared type and assigns it to the target. reset nulls the same six fields so the target no
 * longer holds those views.
 */
package com.obsalio.bbclearningenglish.activity;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.kury.bbclisteningenglish.R;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required: if an id is missing or its view has the wrong type, the Finder fails
   * with an error that carries the quoted field description. Note that imgDict is filled from
   * R.id.img_cart and containerLayout from R.id.adsContainer.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = (DrawerLayout) finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.layout_root, "field 'rootLayout'");
    target.rootLayout = (ViewGroup) finder.castView(view, R.id.layout_root, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.img_cart, "field 'imgDict'");
    target.imgDict = (ImageView) finder.castView(view, R.id.img_cart, "field 'imgDict'");
    view = finder.findRequiredView(source, R.id.adsContainer, "field 'containerLayout'");
    target.containerLayout = (LinearLayout) finder.castView(view, R.id.adsContainer, "field 'containerLayout'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = (NavigationView) finder.castView(view, R.id.navigation_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.navigation_bottom, "field 'navigationViewBottom'");
    target.navigationViewBottom = (NavigationView) finder.castView(view, R.id.navigation_bottom, "field 'navigationViewBottom'");
  }

  /**
   * Clears exactly the fields inject assigned, in the same order, so any later read of them in the
   * target sees null.
   */
  @Override public void reset(T target) {
    target.drawerLayout = null;
    target.rootLayout = null;
    target.imgDict = null;
    target.containerLayout = null;
    target.navigationView = null;
    target.navigationViewBottom = null;
  }
}
