/*
 * Runs MainActivity's ad-removal purchase flow under Robolectric. Setup gives the billing bind
 * intent a Binder so the app's billing connection can bind, and teardown clears the owned value
 * that each test sets through setOwnedForTest. The first test goes from the drawer's upgrade
 * dialog through the redeem-code form to the store intent. It then returns a result and expects
 * the purchase flag set and the ads hidden, and checks that the buy option changes nothing. The
 * second test shows that the owned item reported at launch decides the flag in both directions.
 * The helpers wrap AppPreferences and view state as Callable conditions for waitFor.
 */
package com.obsalio.bbclearningenglish;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.a.a.a;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.utils.PurchasePrompt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestBase {

    private Application app;
    private AppPreferences prefs;

    @Before
    public void bindBilling() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // A Binder registered for exactly this action and package lets the app's bindService call
        // for billing connect inside the test.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
    }

    @After
    public void ownNothing() {
        // Passing null after every test keeps one test's owned item from carrying into the next,
        // since the value is reached statically rather than through a per-test object.
        a.a_2.setOwnedForTest(null);
    }

    @Test
    public void removeAdsDialogRedeemsACodeAndBuyingStaysUnpaid() throws Exception {
        ResolveInfo store = new ResolveInfo();
        // Adding an activity that resolves the redeem VIEW intent gives the app a handler, so the
        // store intent can be started and captured below.
        store.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("store", "Redeem"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem")), store);
        MainActivity activity = launch();
        View ads = activity.findViewById(R.id.adsContainer);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);

        drawer.getMenu().performIdentifierAction(R.id.menu_upgrade, 0);
        // Idling runs the posted work that shows the upgrade dialog before the test looks it up as
        // the latest dialog.
        idle();
        ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
        View redeem = ShadowDialog.getLatestDialog().findViewById(R.id.layout_redeem);
        // The redeem form starts hidden and is revealed only by tapping txt_redeem_code.
        assertEquals(View.GONE, redeem.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_redeem_code).performClick();
        assertEquals(View.VISIBLE, redeem.getVisibility());
        redeem.findViewById(R.id.btn_redeem).performClick();
        // With the code box empty, the error lands on the TextInputLayout and the dialog stays
        // open.
        assertEquals("Missing code", ((TextInputLayout) redeem.findViewById(R.id.txt_input_redeem)).getError());
        assertFalse(dialog.hasBeenDismissed());

        ((EditText) redeem.findViewById(R.id.edt_code_redeem)).setText("GIFT42");
        // A filled code closes the dialog and is appended as a query parameter, so "GIFT42"
        // becomes "?code=GIFT42" on the started intent.
        redeem.findViewById(R.id.btn_redeem).performClick();
        assertTrue(dialog.hasBeenDismissed());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/redeem?code=GIFT42", started.getDataString());

        // back from the store with the code redeemed: the owned item is checked again
        a.a_2.setOwnedForTest("remove_ads");
        // receiveResult hands RESULT_OK for the captured intent to the activity, and the owned
        // item set just before is what the recheck finds; waitFor lets the flag and the ads view
        // update after the result returns.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(purchased(true));
        waitFor(visibility(ads, View.GONE));

        // buying through the stand-in: no buy intent, nothing bought
        prefs.setPurchasedAds(false);
        // The flag and the ads view are reset first, so any change caused by the buy tap would
        // show in the checks below.
        ads.setVisibility(View.VISIBLE);
        drawer.getMenu().performIdentifierAction(R.id.menu_upgrade, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_buy_item).performClick();
        // The sleep and idle give any background billing work time to post back; these are
        // negative checks, so they only prove that nothing arrived within this window.
        Thread.sleep(300);
        idle();
        assertFalse(prefs.isPurchasedAds());
        assertEquals(View.VISIBLE, ads.getVisibility());
        // A null here means the buy tap started no activity, so no purchase screen was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bindingRestoresOnlyAnOwnedAdRemoval() {
        // "remove_ads_2" counts as ad removal just as "remove_ads" does in the other test.
        a.a_2.setOwnedForTest("remove_ads_2");
        MainActivity activity = launch();
        waitFor(purchased(true));
        waitFor(visibility(activity.findViewById(R.id.adsContainer), View.GONE));
        // Once the purchase is known, the drawer's upgrade entry is hidden.
        assertFalse(upgradeItem(activity).isVisible());

        // a purchase that billing no longer lists is taken back on the next start
        a.a_2.setOwnedForTest("other_item");
        // A fresh launch rechecks ownership, and because only an unrelated item is owned, the
        // stored flag is cleared and the ads and upgrade entry come back.
        final MainActivity next = launch();
        waitFor(purchased(false));
        assertEquals(View.VISIBLE, next.findViewById(R.id.adsContainer).getVisibility());
        // The menu item is polled through a lambda because the item's visibility is only restored
        // once the recheck has run.
        waitFor(() -> upgradeItem(next).isVisible());
    }

    private static MenuItem upgradeItem(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_upgrade);
    }

    private Callable<Boolean> purchased(final boolean value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the expected value rather than returning the flag, so one helper
                // serves waits for both true and false.
                return prefs.isPurchasedAds() == value;
            }
        };
    }

    private static Callable<Boolean> visibility(final View view, final int value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == value;
            }
        };
    }
}
