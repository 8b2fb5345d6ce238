/*
 * Shows a song's grammar note as HTML in a web view with text selection. onViewReady keeps a song
 * it already holds over the one in the arguments, sets up the web view and the selection helper,
 * then calls setSong and refreshContent; refreshContent loads only while the loaded flag is false.
 * loadGrammarHtml reads a saved local copy when one exists, or else downloads the page and saves
 * it, and appends the shared page assets either way. showError swaps in the error box and shows a
 * reload button only for load failures.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.FileUtils;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.webselect.selection.WebSelectHelper;

public class SongGrammarNoteFragment extends SongTabFragment {

	@InjectView(R.id.webView) WebView webView;
	@InjectView(R.id.errorBox) View errorView;
	@InjectView(R.id.btnReload) Button btnReload;
	boolean cacheEnabled = true;

	private WebSelectHelper webSelector;
	private Song song;
	
	/**
	 * True once a load has started for the current song; setSong resets it and refreshContent sets
	 * it.
	 */
	private boolean loaded = false;
	private SongFiles fileStorage;
	
	private String logTag = "SongInfoFragment";
	@InjectView(R.id.txtError) TextView txtError;

	public static SongGrammarNoteFragment newInstance(String jsonSong) {
		SongGrammarNoteFragment f = new SongGrammarNoteFragment();
		Bundle args = new Bundle();
		args.putString("ARG_SONG_JSON", jsonSong);
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_song_grammar_note;
	}
	
	@Override
	protected void onViewReady() {
		super.onViewReady();
		// The arguments give the first song only; a view built again keeps the one setSong gave.
		if (song == null && getArguments() != null) {
			String jsonSong = getArguments().getString("ARG_SONG_JSON");
			song = Song.getSongFromJson(jsonSong);
		}
		
		fileStorage = SongFiles.getInstance();
		cacheEnabled = settings.isCacheEnabled();

		webView.setBackgroundColor(Color.TRANSPARENT);

		// The helper adds text selection to this web view and reads its scale, which
		// onScaleChanged below keeps up to date.
		webSelector = WebSelectHelper.create(getActivity(), webView);
		webSelector.listener = new WebSelectHelper.Listener() {
			@Override
			public void onActionDelete() {

			}

			@Override
			public void onActionSave(String word) {

			}
		};

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		
		// setSong clears the loaded flag, so refreshContent always loads here, even for a view
		// built again with the same song.
		setSong(song);
		refreshContent();
	}

	@Override
	protected void initViews(View v) {

	}

	@OnClick(R.id.btnReload)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReload:
				loadGrammarHtml();
		}
	}

	@Override
	public void setSong(Song song) {
		this.song = song;
		loaded = false;
	}

	@Override
	public void refreshContent() {
		if ( !loaded ) {
			loadGrammarHtml();
			loaded = true;
		}
	}
	
	private void loadGrammarHtml() {
		errorView.setVisibility(View.INVISIBLE);
		if (!StringUtils.isBlank(song.getG_html_link())) {
			// Stops any earlier load and blanks the page, so the previous song's content doesn't
			// stay on screen while the new one arrives.
			webView.stopLoading();
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl("about:blank");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

            // use the cached copy when present, otherwise download and cache it; both get the
            // page assets appended
            if ( FileUtils.exists(SongFiles.getLocalPath(song.getG_html_link()))) {
				String grammarHTML = FileUtils.readText(SongFiles.getLocalPath(song.getG_html_link()));
				webView.loadDataWithBaseURL("file:///android_asset/data", grammarHTML + "\n" + SongInfoFragment.PAGE_ASSETS, "text/html", "utf-8", "");
            } else {

				FileUtils.TextDownloadTask task = new FileUtils.TextDownloadTask(song.getG_html_link(), new FileUtils.DownloadCallback() {
                    @Override
                    public void onDownloaded(String html) {
                        // The callback arrives later; if the fragment is no longer attached, the
                        // result is ignored and nothing is written.
                        if (isAdded()) {
							if (StringUtils.isBlank(html)) {
								showError(true);
							} else {
								webView.loadDataWithBaseURL("file:///android_asset/data", html
										+ "\n" + SongInfoFragment.PAGE_ASSETS,
										"text/html", "utf-8", "");
								// The page is shown before it is written, and a failed write is
								// only logged, so the user still sees the page and the next load
								// downloads it again.
								try {
									FileUtils.writeText(html, SongFiles.getLocalPath(song.getG_html_link()));
								} catch (Exception e) {
									AnalyticsHelper.logError(e);
								}
							}
                        }
                    }
                });
                task.execute();

            }

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps followed links inside this web
					// view instead of handing them to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					webView.setBackgroundColor(Color.TRANSPARENT);
					// A font size setting of 1 sets the body to 14pt and a setting of 2 to 18pt
					// through injected script; any other value keeps the page's own size.
					switch (settings.getFontSize()) {
						case 1:
							webView.loadUrl("javascript:(function() {document.body.style.fontSize = '14pt';})()");
							break;
						case 2:
							webView.loadUrl("javascript:(function() {document.body.style.fontSize = '18pt';})()");
							break;
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					showError(true);
				}

				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					webSelector.scale = newScale;
				}
			});

		} else {
			// A song without a grammar link gets the no-content message and no reload button,
			// since reloading would not bring one.
			showError(false);
		}
	}

	/**
	 * true shows the connection message with a visible reload button; false shows the no-content
	 * message and hides the button while keeping its space in the layout.
	 */
	private void showError(boolean isNetworkError) {
		webView.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
		if (isNetworkError) {
			txtError.setText("Cannot load Transcript! Please check your network connection and try again!");
			btnReload.setVisibility(View.VISIBLE);
		} else {
			txtError.setText("No transcript available");
			btnReload.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshContent();
	}

}
