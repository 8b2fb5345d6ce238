/*
 * Compares a remote UpdateSetting, assigned from outside, with the installed app. It checks
 * whether a newer version code is offered and whether the config names a different package to
 * switch to. One shared instance exists, and each getInstance call after the first swaps in the
 * new context. The dialog listeners read that context through the package-private field.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.model.config.UpdateSetting;
import com.obsalio.bbclearningenglish.utils.AppUtils;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();

    private static UpdateManager instance;
    public boolean hasUpdate = false;
    public boolean hasSwitchApp = false;
    public UpdateSetting updateSetting;
    /**
     * Package-private so the dialog listeners can read it at click time.
     */
    Context context;

    private UpdateManager(Context context) {
        this.context = context;
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * True only when the installed versionCode is below update_version, e.g. 12 < 14. A lookup
     * failure is logged and gives false.
     */
    public final boolean isUpdateAvailable() {
        boolean result = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            if (versionCode < updateSetting.update_version) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsHelper.logError(e);
        }
        return result;
    }

    /**
     * Uses the context argument, not the field. True when switchApp_package is non-empty and
     * differs from the current package, ignoring case. Any exception, including one from a null
     * updateSetting, is logged and gives false.
     */
    public final boolean isSwitchAppAvailable(Context context) {
        boolean result = false;
        try {
            String switchPackage = updateSetting.switchApp_package;
            if (switchPackage != null && switchPackage.length() != 0) {
                String currentPackage = AppUtils.getCurrentPackage(context);
                if (!currentPackage.equalsIgnoreCase(switchPackage)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            AnalyticsHelper.logError(e);
        }
        return result;
    }
}
