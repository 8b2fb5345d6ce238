/*
 * Binds a SongGrammarNoteFragment's web view, error box, error text and reload button by id, and
 * sends debounced reload taps to the fragment's onClick. The reload view is cast to the field's
 * Button type before it is stored, so a layout where that id is some other kind of view fails here
 * rather than later.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kury.bbclisteningenglish.R;

public class SongGrammarNoteFragment$$ViewInjector<T extends SongGrammarNoteFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.webView = finder.castView(finder.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'");
    target.errorView = finder.findRequiredView(source, R.id.errorBox, "field 'errorView'");
    target.txtError = finder.castView(finder.findRequiredView(source, R.id.txtError, "field 'txtError'"), R.id.txtError, "field 'txtError'");
    View view;
    view = finder.findRequiredView(source, R.id.btnReload, "field 'btnReload' and method 'onClick'");
    target.btnReload = finder.castView(view, R.id.btnReload, "field 'btnReload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears all four fields once the fragment's views are gone.
   */
  @Override public void reset(T target) {
    target.webView = null;
    target.errorView = null;
    target.txtError = null;
    target.btnReload = null;
  }
}
