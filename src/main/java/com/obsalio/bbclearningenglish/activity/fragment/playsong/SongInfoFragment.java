/*
 * Shows a song's transcript in one of two forms. A timed lyric list appears in a RecyclerView,
 * read from a cached file under external storage or downloaded. Otherwise an HTML page appears in
 * a WebView, also read from a cache or downloaded. If neither works, an error box with an optional
 * reload button is shown. onViewReady sets up the views, then calls setSong and loadIfNeeded.
 * onResume calls loadIfNeeded again, and the loaded flag limits it to one load per song.
 * loadLyrics picks the lyric path or falls back to loadHtml, and loadHtml calls showError when the
 * page is missing or fails.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.LyricAdapter;
import com.obsalio.bbclearningenglish.adapter.MyCustomLayoutManager;
import com.obsalio.bbclearningenglish.manager.SongFiles;
import com.obsalio.bbclearningenglish.model.Lyric;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.FileUtils;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.webselect.selection.WebSelectHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class SongInfoFragment extends BaseFragment {

    /**
     * Receives the time, in milliseconds, of the lyric line the user asks to seek to. It may be null,
     * and seek requests are then dropped.
     */
    public TranscriptListener transcriptListener;
    public int currentLine = 0;
    @InjectView(R.id.webView)
    WebView webView;
    @InjectView(R.id.recycle_transcript)
    RecyclerView recyclerViewTranscript;
    @InjectView(R.id.errorBox)
    View errorView;
    @InjectView(R.id.txtError)
    TextView txtError;
    @InjectView(R.id.btnReload)
    Button btnReload;
    /**
     * Replaced each time showTranscript builds a new list.
     */
    LyricAdapter transcriptAdapter;
    /**
     * True while the lyric list is shown, false while the WebView is.
     */
    boolean showingTranscript = false;
    private Song song;
    /**
     * Cleared by setSong and set by loadIfNeeded. onResume therefore does not repeat the load that
     * onViewReady already started.
     */
    private boolean loaded = false;
    private String tag = "SongInfoFragment";

    private WebSelectHelper webSelector;

    private SongFiles lyricStorage;

    /**
     * The touch-translate setting, read once per view and passed to each LyricAdapter built in
     * that view.
     */
    boolean active = true;

    MyCustomLayoutManager layoutManager;

    /**
     * Stylesheet and scripts from the app's assets, appended after a transcript or grammar page,
     * whether it was downloaded or read from the cache.
     */
    static final String PAGE_ASSETS = "<link rel=\"stylesheet\" href=\"file:///android_asset/data/css/sample.css\"/>\n" +
            "<script src='file:///android_asset/data/jquery-1.8.3.js'></script>\n" +
            "<script src='file:///android_asset/data/jpntext.js'></script>\n" +
            "<script src='file:///android_asset/data/rangy-core.js'></script>\n" +
            "<script src='file:///android_asset/data/rangy-serializer.js'></script>\n" +
            "<script src='file:///android_asset/data/android.selection.js'></script>";

    /**
     * The JSON is parsed in onViewReady, and only when no song has been set yet.
     */
    public static SongInfoFragment newInstance(String songJson) {
        SongInfoFragment f = new SongInfoFragment();

        // Pass the song as JSON in the arguments.
        Bundle args = new Bundle();
        args.putString("ARG_SONG_JSON", songJson);
        f.setArguments(args);

        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song_info;
    }

    @Override
    protected void initViews(View fragmentView) {

    }

    int scrollOffset = 0;

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // The arguments give the first song only; a view built again keeps the one setSong gave.
        if (song == null && getArguments() != null) {
            final String songJson = getArguments().getString("ARG_SONG_JSON");
            song = Song.getSongFromJson(songJson);
        }
        lyricStorage = SongFiles.getInstance();

        // Lyric lists built later in this view use this value, even if the setting changes.
        active = settings.isTouchTranslate();

        layoutManager = new MyCustomLayoutManager(getContext());
        recyclerViewTranscript.setLayoutManager(layoutManager);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webSelector = WebSelectHelper.create(getActivity(), webView);
        // The selection helper is tied to this WebView. loadHtml keeps its scale in step with
        // zoom.
        webSelector.listener = new TranscriptSelectionListener(this);

        // JavaScript is needed for the asset scripts that PAGE_ASSETS appends to every page. Pages
        // are blocked from reading other file URLs on API 16 and up, where these settings exist.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Clears loaded, so each new view loads its song even if an earlier view already did.
        setSong(song);
        loadIfNeeded();
    }

    @OnClick(R.id.btnReload)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReload:
                loadLyrics();
                break;
            default:
                break;
        }
    }

    /**
     * Does not load anything. The new song appears on the next loadIfNeeded call, for example from
     * onResume.
     */
    public void setSong(Song song) {
        this.song = song;
        loaded = false;
    }

    /**
     * loaded becomes true as soon as loading starts, even if a download is still running or later
     * fails. After that, only the reload button retries.
     */
    public void loadIfNeeded() {
        if (!loaded) {
            loadLyrics();
            loaded = true;
        }
    }

    /**
     * A blank lyric link goes straight to the HTML page. Otherwise the cache path is the external
     * storage root plus "bbcle" plus the link's last segment. For example, a link ending
     * "/ep/123.txt" maps to ".../bbcle/123.txt".
     */
    public void loadLyrics() {
        final String link = song.getLyric_link();
        if (link == null || link.trim().length() <= 0) {
            showWebView();
            loadHtml();
        } else {
            try {
                String path = Environment.getExternalStorageDirectory() + File.separator + "bbcle";

                File folder = new File(path);
                folder.mkdirs();

                // With no "/" in the link, lastIndexOf gives -1 and the whole link becomes the
                // file name.
                int index = link.lastIndexOf("/");
                String name = link.substring(index + 1);

                path += File.separator + name;

                final String fp = path;
                // The cached copy is read whenever it exists; otherwise the download task runs.
                if (FileUtils.exists(path)) {
                    String content = FileUtils.readText(path);
                    String[] lines = content.split("\n");
                    showTranscript(lines, fp);
                } else {
                    // Download lyrics from remote server
                    new FileUtils.TextDownloadTask(link, new FileUtils.DownloadCallback() {
                        @Override
                        public void onDownloaded(String result) {
                            // Results that arrive after the fragment is no longer added are
                            // dropped, so no view is touched.
                            if (!isAdded()) return;
                            String[] lines = result.split("\n");
                            showTranscript(lines, fp);
                        }
                    }).execute();
                }
            } catch (Exception e) {
                // fall back to the html transcript
                showWebView();
                loadHtml();
            }
        }
    }

    /**
     * Fewer than five lines counts as no timed transcript. Each line is "time TAB text". For
     * example, "1500\tHello" gives Lyric(1500, "Hello"). A line with any other number of parts
     * uses its first part as the time and empty text, so "2000" gives Lyric(2000, ""). The first
     * line whose leading part is not an integer ends parsing, and the lines before it are kept.
     */
    private void showTranscript(String[] lines, String fp) {
        if (lines == null || lines.length < 5) {
            // too short for a timed transcript, show the html page instead
            showWebView();
            loadHtml();
        } else {
            recyclerViewTranscript.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            showingTranscript = true;
            errorView.setVisibility(View.GONE);

            ArrayList<Lyric> lyrics = new ArrayList<>();
            try {
                int time = 0;
                for (String line : lines) {
                    String[] parts = line.split("\t");
                    if (parts.length == 2) {
                        time = Integer.parseInt(parts[0].trim());
                        lyrics.add(new Lyric(time, parts[1]));
                    } else {
                        time = Integer.parseInt(parts[0].trim());
                        lyrics.add(new Lyric(time, ""));
                    }
                }
            } catch (Exception e) {
                // keep the lines parsed so far
            }

            // Uses the same font-size setting that loadHtml applies to HTML pages. The line
            // listener is attached after the adapter is set.
            transcriptAdapter = new LyricAdapter(getActivity(), lyrics, active, settings.getFontSize());
            recyclerViewTranscript.setAdapter(transcriptAdapter);
            transcriptAdapter.lyricListener = new TranscriptLineListener(this);

            try {
                // Called after the list is shown, so a failed write never hides the transcript. A
                // cached file already exists, so it is not rewritten.
                saveLyrics(lines, fp);
            } catch (Exception e) {
                // caching the lyrics is optional
            }
        }
    }

    /**
     * Leaves the error box alone; loadHtml decides its visibility.
     */
    void showWebView() {
        recyclerViewTranscript.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        showingTranscript = false;
    }

    /**
     * Writes only when no file is there yet. Each line gets a trailing "\n". Java's split drops
     * trailing empty strings, so reading the file back gives the same array.
     */
    private void saveLyrics(String[] lines, String fp) throws IOException {
        if (!FileUtils.exists(fp) && AppUtils.isStorageReady(getContext())) {
            BufferedWriter writer = new BufferedWriter(new FileWriter(fp));
            for (String line : lines) {
                writer.append(line + "\n");
            }
            writer.close();
        }
    }

    /**
     * A blank HTML link shows "No transcript available" with no reload button. Otherwise any
     * current load is stopped and the page is cleared to about:blank. The cached HTML is then
     * shown, or a download starts. Only non-blank downloads are shown and cached. A blank result
     * shows the network error with reload.
     */
    void loadHtml() {
        errorView.setVisibility(View.INVISIBLE);
        if (StringUtils.isBlank(song.getHtml_link())) {
            showError(false);
        } else {
            webView.stopLoading();

            webView.setVisibility(View.VISIBLE);
            // Clears the previous song's page while the new content loads.
            webView.loadUrl("about:blank");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (FileUtils.exists(SongFiles.getHtmlPath(song))) {
                String html = FileUtils.readText(SongFiles.getHtmlPath(song));
                // The android_asset/data base URL lets the page's relative references resolve to
                // app assets. The cached file holds the page without the asset tags, so they are
                // appended here as for a download.
                webView.loadDataWithBaseURL("file:///android_asset/data", html + "\n" + PAGE_ASSETS, "text/html", "utf-8", "");
            } else {
                final FileUtils.TextDownloadTask download = new FileUtils.TextDownloadTask(song.getHtml_link(), new FileUtils.DownloadCallback() {
                    @Override
                    public void onDownloaded(String htmlContents) {
                        if (!isAdded()) return;
                        if (!StringUtils.isBlank(htmlContents)) {
                            webView.loadDataWithBaseURL("file:///android_asset/data", htmlContents + "\n" + PAGE_ASSETS, "text/html", "utf-8", "");
                            try {
                                if (AppUtils.isStorageReady(getContext())) {
                                    // Saves the page without the asset tags. The cached-read path
                                    // appends them again.
                                    FileUtils.writeText(htmlContents, SongFiles.getHtmlPath(song));
                                }
                            } catch (Exception e) {
                                AnalyticsHelper.logError(e);
                            }
                        } else {
                            showError(true);
                        }
                    }
                });
                download.execute();
            }

            // A new client replaces the old one on every loadHtml call.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links open inside this WebView. Returning true tells the WebView the app
                    // handled the URL.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    // A setting of 1 gives 14pt and 2 gives 18pt. Any other value keeps the page's
                    // own size.
                    switch (settings.getFontSize()) {
                        case 1:
                            webView.loadUrl("javascript:(function() {document.body.style.fontSize = '14pt';})()");
                            break;
                        case 2:
                            webView.loadUrl("javascript:(function() {document.body.style.fontSize = '18pt';})()");
                            break;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Any error reported here replaces the page with the network error and the
                    // reload button.
                    showError(true);
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    // Keeps the selection helper's scale equal to the WebView's zoom.
                    webSelector.scale = newScale;
                }
            });
        }
    }

    /**
     * Reached only through loadHtml, after showWebView has hidden the lyric list. Passing true
     * shows the network message with reload. Passing false means there is no transcript, so reload
     * is hidden.
     */
    private void showError(boolean isServerError) {
        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);

        if (isServerError) {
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
        // Loads only if setSong was called since the last load; otherwise it does nothing.
        loadIfNeeded();
    }

    /**
     * Called with the time, in milliseconds, of the lyric line the user asks to seek to.
     */
    public interface TranscriptListener {
        void onSeekTo(int time);
    }
}
