package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            InputStream input = resources.openRawResource(R.raw.changelog);
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                return output.toString("UTF-8");
            } finally {
                input.close();
            }
        } catch (IOException e) {
            AnalyticsHelper.logError(e);
            return "";
        }
    }
}
