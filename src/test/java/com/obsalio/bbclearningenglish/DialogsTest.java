/*
 * Checks the dialogs MainActivity shows on start: the update and app-switch prompts driven by the
 * stored app config, the changelog shown once, and the purchase prompt counted by launches and
 * days. Tests change the UpdateSetting inside the AppPreferences config and write the config back
 * with setAppConfig before building the activity. They then read the dialog Robolectric recorded
 * and press its buttons through click, which idles the looper so the handlers run. start clears
 * only the alert-dialog record, while shownOnLaunch clears all recorded dialogs and launches
 * through the base class.
 */
package com.obsalio.bbclearningenglish;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.model.config.AppConfigData;
import com.obsalio.bbclearningenglish.model.config.UpdateSetting;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsTest extends AppTestBase {

    private Application app;
    private AppPreferences prefs;
    /**
     * The tests change update in place and then save config, so update must be the setting object
     * held by config.
     */
    private AppConfigData config;
    private UpdateSetting update;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        config = prefs.getAppConfig();
        update = config.getUpdateSetting();
    }

    @Test
    public void updateDialogOffersTheStoreLaterOnceOrForced() {
        // Version 2 brings up the dialog; the next test shows that version 1 with the same package
        // brings up none.
        update.update_isEnable = 1;
        update.update_version = 2;
        update.update_title = "Version 2";
        prefs.setAppConfig(config);
        ActivityController<MainActivity> controller = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2", shadowOf(dialog).getTitle());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Positive opens the store page; the intent's data carries the package id and the update
        // referrer.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.kury.bbclisteningenglish&referrer=utm_source%3Dbbcv3_update"));
        // After "Later" is chosen, resuming the same activity does not show the dialog again.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        assertNull("later: not asked again", ShadowAlertDialog.getLatestAlertDialog());

        // Same version, now forced: the dialog can't be cancelled.
        update.update_isForce = 1;
        prefs.setAppConfig(config);
        controller = start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        ShadowAlertDialog.reset();
        // A forced update is offered again on resume, with "Quit" in place of "Later".
        controller.pause().resume();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Quit kills the process and starts the home screen.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void updateManagerComparesVersionAndPackage() {
        update.update_isEnable = 1;
        update.update_version = 1;
        update.switchApp_isEnable = 1;
        // The package is given in upper case and no dialog appears, so it matches the app's
        // package regardless of case.
        update.switchApp_package = "COM.KURY.BBCLISTENINGENGLISH";
        prefs.setAppConfig(config);
        start();
        assertNull("same version, same package", ShadowAlertDialog.getLatestAlertDialog());

        // Both an update and a switch now apply, and the switch dialog is the one shown.
        update.update_version = 2;
        update.switchApp_package = "com.example.newapp";
        update.switchApp_title = "We moved";
        prefs.setAppConfig(config);
        ActivityController<MainActivity> controller = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("the switch wins over an update", "We moved", shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString()
                .contains("id=com.example.newapp&referrer=utm_source%3Dbbcv3_switch_update"));
    }

    @Test
    public void changelogOnceOnANewVersionThenThePurchasePrompt() {
        // Registers a handler for the store's redeem page so the purchase flow finds an activity
        // for that link.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("store", "Redeem"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem")), store);
        // Every shownOnLaunch call is a fresh launch within the same test; the first shows
        // nothing.
        assertEquals("first run: nothing", 0, shownOnLaunch().size());

        // The second launch shows the changelog, a WebView inside the dialog's custom frame.
        List<Dialog> shown = shownOnLaunch();
        assertEquals(1, shown.size());
        ViewGroup custom = (ViewGroup) shown.get(0).findViewById(R.id.custom);
        assertTrue("the changelog page", custom.getChildAt(0) instanceof WebView);
        click(shown.get(0), DialogInterface.BUTTON_POSITIVE);
        assertFalse(shown.get(0).isShowing());

        // The third launch moves on to the purchase prompt.
        shown = shownOnLaunch();
        assertEquals(1, shown.size());
        assertPrompt(shown.get(0));
        click(shown.get(0), DialogInterface.BUTTON_POSITIVE);
        assertNotNull("upgrade opens the purchase dialog", ShadowDialog.getLatestDialog().findViewById(R.id.txt_buy_item));

        // Once upgrade has been chosen, later launches don't prompt.
        assertEquals("opted out", 0, shownOnLaunch().size());
    }

    @Test
    public void purchasePromptCountsLaunchesAndDays() {
        // Sets up prefs so the launches below show only the purchase prompt.
        prefs.clearViewIntro();
        prefs.dismissDialogNew(1);
        // The prompt comes on the second launch here, not the first.
        assertEquals("one launch", 0, shownOnLaunch().size());
        List<Dialog> shown = shownOnLaunch();
        assertPrompt(shown.get(0));
        // "Later" starts counting again
        click(shown.get(0), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, shownOnLaunch().size());

        // Resets the launch count and moves the install date back five days (5 × 86,400,000 ms).
        // The next launch prompts again, so days alone bring the prompt back; commit writes
        // synchronously before the launch.
        app.getSharedPreferences("PurchaseThisApp", 0).edit().putInt("purchase_launch_times", 0)
                .putLong("purchase_install_date", System.currentTimeMillis() - 5 * 86400000L).commit();
        shown = shownOnLaunch();
        assertPrompt(shown.get(0));
        // Negative opts out: the next launch shows nothing.
        click(shown.get(0), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("no, thanks", 0, shownOnLaunch().size());
    }

    /**
     * Handles both framework and support AlertDialogs, since this class meets both; any other
     * Dialog type fails the cast.
     */
    private static void click(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    private ActivityController<MainActivity> start() {
        // Clearing the record means a null latest dialog afterwards proves this launch showed
        // none.
        ShadowAlertDialog.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private List<Dialog> shownOnLaunch() {
        // Empties the shown-dialog list, so the result holds only this launch's dialogs.
        ShadowDialog.reset();
        launch();
        return ShadowDialog.getShownDialogs();
    }

    private void assertPrompt(Dialog dialog) {
        assertEquals(app.getString(R.string.purchase_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
