/*
 * Holds the Context and supplies the dialog's two texts. Both getters log a failure to
 * AnalyticsHelper and return an empty string instead of throwing, so the dialog can always be
 * built.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.utils.FileUtils;

import java.io.IOException;

/**
 * Data for the "what's new" dialog that MainActivity builds: the version name and the changelog
 * page kept in res/raw/changelog.html.
 */
public final class ChangelogDialog {
    public final Context context;

    public ChangelogDialog(Context context) {
        this.context = context;
    }

    /**
     * The installed version name, or an empty string when the package can't be read.
     */
    public final String getVersionName() {
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsHelper.logError(e);
            return "";
        }
    }

    /**
     * The changelog page as HTML, or an empty string when it can't be read.
     */
    public final String getChangelogHtml(Resources resources) {
        try {
            // The raw resource is opened anew on every call.
            return FileUtils.readStream(resources.openRawResource(R.raw.changelog));
        } catch (IOException e) {
            AnalyticsHelper.logError(e);
            return "";
        }
    }
}
