/*
 * Runs the app's main screen: a drawer holding two NavigationViews whose clicks go through
 * handleMenuSelection, which puts fragments into R.id.container via showFragment and keeps the
 * chosen title in currentCategory for analytics. onCreate binds the views, loads preferences and
 * ad settings, restarts the reminder alarm, tallies opens per hour of the day, shows a changelog
 * or a purchase prompt, binds the billing service and opens the screen for the saved level.
 * onNewIntent either opens a category from a notification or plays a song list carried in the
 * intent. The ad-removal flag lives in premium. restorePurchases refreshes it once
 * billingConnection reports the service is up, and onActivityResult refreshes it after a purchase
 * or redeem. Back presses may ask to confirm quitting a game, show an exit interstitial, or use a
 * press-twice-to-exit rule.
 */
package com.obsalio.bbclearningenglish.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.MyApp;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListPronunciationFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.PlaylistFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.SubCategoryFragment;
import com.obsalio.bbclearningenglish.activity.fragment.other.FaqFragment;
import com.obsalio.bbclearningenglish.activity.fragment.other.FollowUsFragment;
import com.obsalio.bbclearningenglish.activity.fragment.other.MoreAppFragment;
import com.obsalio.bbclearningenglish.activity.fragment.other.SettingFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlayVideoFragment;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.FlashCardFragment;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.FlashCardQuitCancelListener;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.BackPressedDialogListener;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.VocabularyFragment;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.QuizQuitCancelListener;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.ReturnToMainListener;
import com.obsalio.bbclearningenglish.fcm.GcmRegisterHelper;
import com.obsalio.bbclearningenglish.manager.AdsManager;
import com.obsalio.bbclearningenglish.manager.HomeAdsManager;
import com.obsalio.bbclearningenglish.manager.ImageOneListener;
import com.obsalio.bbclearningenglish.manager.ImageTwoListener;
import com.obsalio.bbclearningenglish.manager.SwitchAppLinkListener;
import com.obsalio.bbclearningenglish.manager.SwitchAppRestartListener;
import com.obsalio.bbclearningenglish.manager.UpdateManager;
import com.obsalio.bbclearningenglish.manager.UpdateLinkListener;
import com.obsalio.bbclearningenglish.manager.UpdateRestartListener;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.manager.cache.QuoteCache;
import com.obsalio.bbclearningenglish.cache.YearSettings;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.config.AppConfigData;
import com.obsalio.bbclearningenglish.model.config.ReminderSetting;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.BitmapCache;
import com.obsalio.bbclearningenglish.utils.FirstRunHelper;
import com.obsalio.bbclearningenglish.utils.HomeAdsHelper;
import com.obsalio.bbclearningenglish.utils.HourStatsUtils;
import com.obsalio.bbclearningenglish.utils.PurchasePrompt;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderManager;
import com.obsalio.bbclearningenglish.view.ChangelogDialog;
import com.obsalio.bbclearningenglish.view.ChangelogCancelListener;
import com.obsalio.bbclearningenglish.view.ChangelogCloseListener;
import com.obsalio.bbclearningenglish.view.ChangelogDismissListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseAdActivity {

    /**
     * Title of the last menu entry that yielded a non-blank title. playSongs and playVideo use it
     * as an analytics label, and it is null until the first such selection.
     */
    private String currentCategory;
    private Fragment currentFragment;
    /**
     * Read from preferences in onCreate and read again on every onResume for the update settings,
     * so onResume depends on onCreate having set it.
     */
    private AppConfigData appConfig;
    /**
     * The single drawer item shown as checked. Both listeners uncheck it before checking a new
     * one, so at most one item across the two navigation views stays checked.
     */
    MenuItem checkedMenuItem;
    /**
     * Null until onServiceConnected and set back to null on disconnect. buyItem and
     * restorePurchases call it on worker threads, and any exception there, including a null
     * service, is caught and logged.
     */
    com.android.a.a.a billingService;
    @InjectView(R.id.navigation_view)
    NavigationView navigationView;
    @InjectView(R.id.navigation_bottom)
    NavigationView navigationViewBottom;
    @InjectView(R.id.layout_root)
    ViewGroup rootLayout;
    @InjectView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @InjectView(R.id.img_cart)
    ImageView imgDict;

    @InjectView(R.id.adsContainer)
    LinearLayout containerLayout;

    private HomeAdsHelper homeAdsHelper;

    /**
     * True for two seconds after a back press on an empty back stack. A second press inside that
     * window goes on to the exit interstitial or closes the screen.
     */
    private boolean exitPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because injection looks the views up in the layout just set.
        // Every @InjectView field below is filled by this call.
        ButterKnife.inject(this);
        // Our analytics tracker
        AnalyticsHelper.tracker = ((MyApp) getApplication()).getDefaultTracker();
        AnalyticsHelper.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The label is the literal string "null", not a null reference.
        AnalyticsHelper.sendEvent("AppGlobal", "OpenApp", "null");
        // A null tint list keeps each menu icon's own colours instead of tinting them all alike.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // These ids are actions, such as launching other apps, upgrading, rating or
                // switching levels, rather than screens. They skip the checked-item update, so the
                // screen currently shown stays marked in the drawer.
                switch (menuItem.getItemId()) {
                    case R.id.menu_rcm_enchat:
                    case R.id.menu_rcm_enspeak:
                    case R.id.menu_rcm_lle_voa:
                    case R.id.menu_upgrade:
                    case R.id.menu_rate:
                    case R.id.menu_back_lesson:
                    case R.id.menu_level_beginner:
                    case R.id.menu_level_intermediate:
                    case R.id.menu_level_advanced:
                    case R.id.menu_select_level:
                        break;
                    default:
                        if (checkedMenuItem != null) {
                            checkedMenuItem.setChecked(false);
                        }
                        checkedMenuItem = menuItem;
                        checkedMenuItem.setChecked(true);
                }
                // Passing true marks the call as a user click, so an extra "user-click" analytics
                // event is sent besides the category event.
                handleMenuSelection(menuItem.getItemId(), true);

                return true;
            }
        });
        navigationViewBottom.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Unlike the main view, the bottom view has no exclusions: it always handles the
                // click first and then marks the clicked item as checked.
                if (checkedMenuItem != null) {
                    checkedMenuItem.setChecked(false);
                }
                handleMenuSelection(menuItem.getItemId(), true);
                checkedMenuItem = menuItem;
                checkedMenuItem.setChecked(true);
                return true;
            }
        });

        // Everything later in onCreate reads premium, appConfig or adConfig, so these assignments
        // must come first. The ads setting is copied into adConfig before the banner provider is
        // chosen below.
        premium = AppPreferences.getInstance(this);
        Song.setIsBanBBC(premium.isBanBbc());
        appConfig = premium.getAppConfig();
        adConfig = AdsManager.getInstance(this);
        adConfig.adsSetting = appConfig.getAdsSetting();

        // load setting reminder alarm
        try {
            // The reminder block sits in its own try, so a missing setting or a preferences error
            // is logged without stopping the rest of onCreate.
            ReminderSetting reminderSetting = appConfig.getReminderSetting();
            ReminderManager reminderManager = ReminderManager.getInstance(this);
            reminderManager.reminderSetting = reminderSetting;
            // remember the time the app was opened and reset the alarm counter
            long currentTimeMillis = System.currentTimeMillis();
            // Every open records the current time and resets PROPERTY_NALARM to 0. commit() writes
            // synchronously before the alarm is rescheduled.
            SharedPreferences.Editor editor = ReminderManager.getPrefs(reminderManager.appContext).edit();
            editor.putLong("PROPERTY_LASTOPEN", currentTimeMillis);
            editor.putInt("PROPERTY_NALARM", 0);
            editor.commit();
            // A non-zero isEnable means the reminder is on. cancelAlarm runs before scheduling, so
            // each open restarts the schedule from now. For example, with pRemindSeconds 86400 the
            // first trigger is now plus 86400 s and the repeat interval is 86,400,000 ms.
            if (reminderManager.reminderSetting != null && reminderManager.reminderSetting.isEnable != 0) {
                AlarmManager alarmManager = reminderManager.getAlarmManager();
                reminderManager.cancelAlarm(alarmManager);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, reminderManager.reminderSetting.pRemindSeconds);
                // The 1000L literal makes the product a long. In int arithmetic, any interval
                // above 2,147,483 seconds (about 24.8 days) would overflow into a wrong or
                // negative interval.
                reminderManager.scheduleRepeating(alarmManager, calendar.getTimeInMillis(),
                        reminderManager.reminderSetting.pRemindSeconds * 1000L);
            }
        } catch (Exception e) {
            AnalyticsHelper.logError(e);
        }

        // The helper holds the image view and root layout for home ads. onDestroy releases its
        // nativeAds and refreshAds forwards to it.
        homeAdsHelper = new HomeAdsHelper(this, premium, imgDict, rootLayout);

        // A banner is shown only while ad removal has not been bought. Provider 0 selects one
        // banner implementation and any other value selects the other. Both go into
        // containerLayout.
        if (!premium.isPurchasedAds()) {
            if (adConfig.getAdsProvider() == 0) {
                showAdMobBanner(containerLayout);

            } else {
                showFacebookBanner(containerLayout);
            }
        }

        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            boolean servicesAvailable;
            // A result code of 0 means Play services are available. Otherwise a resolvable error
            // shows the library's error dialog with request code 9001, and registration is
            // skipped.
            if (resultCode != 0) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(this, resultCode, 9001,
                            null).show();
                }
                servicesAvailable = false;
            } else {
                servicesAvailable = true;
            }
            // Registration runs only when the availability check returned 0. Exceptions from
            // either step are logged and onCreate carries on.
            if (servicesAvailable) {
                GcmRegisterHelper.register(this);
            }
        } catch (Exception e) {
            AnalyticsHelper.logError(e);
        }


        // Registered for the whole life of the activity. The matching unregisterReceiver is in
        // onDestroy.
        registerReceiver(statusReceiver,
                new IntentFilter("INTERNET_STATUS"));

        // init runs before the isFirstRun check below and before the launch is recorded.
        FirstRunHelper.init(this);

        if (!premium.isPurchasedAds()) {
            PurchasePrompt.recordLaunch(this);
        }

        // On the first run neither the changelog nor the purchase prompt is shown.
        if (!FirstRunHelper.isFirstRun(this)) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

                int version = info.versionCode;

                // The changelog is keyed to the installed versionCode. dismissDialogNew(version)
                // runs whether or not the dialog actually appeared (resources missing or empty
                // HTML), so each version gets at most one attempt.
                if (premium.isShowDialogNew(version)) {
                    ChangelogDialog changelogDialog = new ChangelogDialog(this);
                    // Resources are resolved for the app's own package through the package
                    // manager. A NameNotFoundException leaves them null, and the dialog is
                    // skipped.
                    String packageName = changelogDialog.context.getPackageName();
                    Resources resources = null;
                    try {
                        resources = changelogDialog.context.getPackageManager().getResourcesForApplication(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        // no resources: the changelog is skipped
                    }
                    if (resources != null) {
                        String title = String.format("%s v%s", resources.getString(R.string.title_changelog),
                                changelogDialog.getVersionName());
                        String changelogHtml = changelogDialog.getChangelogHtml(resources);
                        String closeLabel = resources.getString(R.string.changelog_close);
                        // An empty changelog string produces no dialog. The version is still
                        // marked as shown below.
                        if (changelogHtml.length() != 0) {
                            WebView webView = new WebView(changelogDialog.context);
                            // The HTML is loaded with a null base URL and UTF-8 encoding into a
                            // WebView that is then used as the dialog's body.
                            webView.loadDataWithBaseURL(null, changelogHtml, "text/html", "utf-8", null);
                            AlertDialog dialog = new AlertDialog.Builder(changelogDialog.context).setTitle(title)
                                    .setView(webView)
                                    .setPositiveButton(closeLabel, new ChangelogCloseListener(changelogDialog))
                                    .setOnCancelListener(new ChangelogCancelListener(changelogDialog)).create();
                            // The close button, cancel and dismiss each get their own listener,
                            // and every listener receives the same ChangelogDialog instance.
                            dialog.setOnDismissListener(new ChangelogDismissListener(changelogDialog));
                            dialog.show();
                        }
                    }
                    premium.dismissDialogNew(version);
                } else {
                    boolean blocking = false;

                    if (!blocking) {
                        // offer ad remove
                        PurchasePrompt.showPurchaseDialog(this, new PurchasePrompt.PurchaseListener() {
                            @Override
                            public void onAccepted() {
                                // Accepting the purchase prompt opens the same buy/redeem dialog
                                // as the drawer's upgrade item, for the "remove_ads" product.
                                showRedeemDialog("remove_ads");
                            }
                        });
                    }

                }
            } catch (PackageManager.NameNotFoundException e) {
                AnalyticsHelper.logError(e);
            }
        }

        // count app opens per hour of the day
        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Opens during hours 1 to 5 are not counted, while hour 0 and hours 6 to 23 are. For
            // example, an open at 03:15 leaves the stored counts unchanged.
            if (hour <= 0 || hour >= 6) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.disableHtmlEscaping();
                Gson gson = gsonBuilder.create();
                String hourStatsJson = premium.getListHour();
                int[] hourCounts;
                // A blank stored value starts a new array of 24 zeros. A stored array of any other
                // length is discarded and restarted from zeros as well.
                if (StringUtils.isBlank(hourStatsJson)) {
                    hourCounts = new int[24];
                } else {
                    hourCounts = gson.fromJson(hourStatsJson, new TypeToken<int[]>() {}.getType());
                    if (hourCounts.length != 24) {
                        hourCounts = new int[24];
                    }
                }
                // HOUR_OF_DAY is in 0..23, so the index stays within the 24-slot array.
                hourCounts[hour]++;
                // The busiest hour so far becomes the stored alarm time, then the updated counts
                // are saved back as JSON. For example, counts with 5 at index 20 and less
                // elsewhere store hour 20.
                int peakHour = HourStatsUtils.getPeakHour(hourCounts);
                premium.setTimeAlarm(peakHour);
                premium.setListHour(gson.toJson(hourCounts));
            }
        } catch (Exception e) {
            AnalyticsHelper.logError(e);
        }


        // This shows or hides the upgrade item for the current menu. applyLevelMenu calls it again
        // after rebuilding the menu.
        updateUpgradeMenu();
        // The billing service is bound explicitly to the Play Store package. The connection result
        // arrives later in billingConnection, which triggers restorePurchases. onDestroy unbinds
        // only if serviceBound was set.
        Intent intent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);

        // set select menu
        reloadLevel();
        // reloadLevel inflates the drawer for the saved level before any findItem lookup. Level 0
        // opens conversation, 1 opens tews and 2 opens 6_min, with buttonClicked false so no
        // user-click event is sent. The setChecked below relies on the level being 0, 1 or 2,
        // since only those cases set checkedMenuItem.
        switch (premium.getLevelSelect()) {
            case 0:
                handleMenuSelection(R.id.menu_conversation, false);
                checkedMenuItem = navigationView.getMenu().findItem(R.id.menu_conversation);
                break;
            case 1:
                handleMenuSelection(R.id.menu_tews, false);
                checkedMenuItem = navigationView.getMenu().findItem(R.id.menu_tews);
                break;
            case 2:
                handleMenuSelection(R.id.menu_6_min, false);
                checkedMenuItem = navigationView.getMenu().findItem(R.id.menu_6_min);
                break;
        }
        checkedMenuItem.setChecked(true);

        // show quotes in navigation header
        TextView txtQuote = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_quote);
        // The quote line uses a font loaded from assets each time onCreate runs.
        txtQuote.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DancingScript-Bold.ttf"));
        txtQuote.setText(QuoteCache.getQuote());
        txtQuote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                premium.setPurchasedAds(false);
                Toast.makeText(MainActivity.this, "You are in development mode", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // The launch intent goes through the same handling as later intents, so a notification
        // that starts the activity opens its category or plays its songs right away.
        if (getIntent() != null) {
            onNewIntent(getIntent());
        }

        HomeAdsManager homeAdsManager = adConfig.getHomeAdsManager();
        // The stored count defaults to 2, is incremented and saved on every open. A first open
        // therefore gives 2 + 1 = 3 and already meets the threshold of 3.
        int openCount = homeAdsManager.prefs.getInt("PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS", 2) + 1;
        homeAdsManager.saveInterShowCount(openCount);
        // Preparing the interstitial also requires that its images are not loaded yet, that
        // interstitial ads are enabled, and that the ad list is non-empty.
        if (openCount >= 3 && !homeAdsManager.imagesLoaded && homeAdsManager.homeAds.isEnableInterAds
                && homeAdsManager.homeAds.intersAds != null && homeAdsManager.homeAds.intersAds.length > 0) {
            // The previous feature and icon images and the loaded flag are cleared before a new
            // interstitial is picked.
            homeAdsManager.featureImage = null;
            homeAdsManager.iconImage = null;

            homeAdsManager.imagesLoaded = false;

            homeAdsManager.loadInterstitial(this);

            // Images are requested only if loadInterstitial produced an ad. The two listeners
            // receive the feature image and the icon image from the Volley image loader.
            if (homeAdsManager.interstitialAd != null) {
                ImageLoader imageLoader = BitmapCache.getImageLoader(this);
                imageLoader.get(homeAdsManager.interstitialAd.imgFeature, new ImageOneListener(homeAdsManager));
                imageLoader.get(homeAdsManager.interstitialAd.imgIcon, new ImageTwoListener(homeAdsManager));
            }
        }


    }

    private void reloadLevel() {
        // Rebuilds the drawer for the level stored in preferences, discarding any level-picker
        // menu currently shown.
        applyLevelMenu(premium.getLevelSelect());
    }

    private void applyLevelMenu(int level) {
        // The menu is cleared before inflating, so the drawer items are not added a second time.
        // All three level groups are then hidden, and the matching group is shown below.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.drawer);
        // hide group text level
        navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_2, false);
        navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_3, false);
        navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_4, false);
        // show apply selected level
        switch (level) {
            // Only 0, 1 and 2 show a group and relabel the level item. Any other value leaves all
            // three groups hidden and the item's title unchanged.
            case 0:
                navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_2, true);
                navigationView.getMenu().findItem(R.id.menu_select_level).setTitle(Html.fromHtml("<font color='#FF9800'><strong>BEGINNER</strong></font>"));
                break;
            case 1:
                navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_3, true);
                navigationView.getMenu().findItem(R.id.menu_select_level).setTitle(Html.fromHtml("<font color='#FF9800'><strong>INTERMEDIATE</strong></font>"));
                break;
            case 2:
                navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_4, true);
                navigationView.getMenu().findItem(R.id.menu_select_level).setTitle(Html.fromHtml("<font color='#FF9800'><strong>ADVANCED</strong></font>"));
                break;
        }
        // Re-inflating restores the upgrade item's default visibility, so it is set again from the
        // purchase flag.
        updateUpgradeMenu();
    }

    /**
     * Links the drawer to a toolbar supplied by the caller. syncState sets the toggle icon to
     * match the drawer's current open or closed state.
     */
    public final void setupDrawerToggle(Toolbar toolbar) {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Items that only launch something leave title as "", so no analytics are sent for them. Only
     * the quiz and flash card screens go on the back stack, and onBackPressed depends on that to
     * offer its quit confirmation.
     */
    private void handleMenuSelection(int id, boolean buttonClicked) {
        String title = "";
        switch (id) {
            // This replaces the drawer with the level picker. A level choice saves the level and
            // calls reloadLevel, and back_lesson calls reloadLevel without saving.
            case R.id.menu_select_level:
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.drawer_level);
                break;
            case R.id.menu_conversation:
                // Each program entry passes a feature id to openCategory and looks up its title
                // with the same id, for example menu_conversation uses 10.
                openCategory(10);
                title = ProgramCatalog.getProgramTitle(10);
                break;
            case R.id.menu_express:
                openCategory(2);
                title = ProgramCatalog.getProgramTitle(2);
                break;
            case R.id.menu_6_min:
                openCategory(0);
                title = ProgramCatalog.getProgramTitle(0);
                break;
            case R.id.menu_6ming:
                openCategory(9);
                title = ProgramCatalog.getProgramTitle(9);
                break;
            case R.id.menu_6min_vocal:
                openCategory(11);
                title = ProgramCatalog.getProgramTitle(11);
                break;
            case R.id.menu_witn:
                openCategory(3);
                title = ProgramCatalog.getProgramTitle(3);
                break;
            case R.id.menu_lingo_hack:
                openCategory(7);
                title = ProgramCatalog.getProgramTitle(7);
                break;
            case R.id.menu_english_university:
                openCategory(13);
                title = ProgramCatalog.getProgramTitle(13);
                break;
            case R.id.menu_tews:
                openCategory(4);
                title = ProgramCatalog.getProgramTitle(4);
                break;
            case R.id.menu_en_at_work:
                openCategory(1);
                title = ProgramCatalog.getProgramTitle(1);
                break;
            case R.id.menu_drama:
                openCategory(5);
                title = ProgramCatalog.getProgramTitle(5);
                break;
            case R.id.menu_news_report:
                openCategory(6);
                title = ProgramCatalog.getProgramTitle(6);
                break;
            case R.id.menu_news_review:
                openCategory(12);
                title = ProgramCatalog.getProgramTitle(12);
                break;
            case R.id.menu_quiz_game:
                title = ProgramCatalog.getProgramTitle(9992);
                // The quiz is added only if it is not already in the container, so repeated taps
                // don't stack copies on the back stack.
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof VocabularyFragment)) {
                    showFragment(VocabularyFragment.newInstance(), true);
                }
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_flash_card:
                title = ProgramCatalog.getProgramTitle(9995);
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof FlashCardFragment)) {
                    showFragment(FlashCardFragment.newInstance(), true);
                }
                drawerLayout.closeDrawers();
                break;
            // List-type screens replace the container without a back-stack entry, so back from
            // them falls through to the exit logic.
            case R.id.menu_pronun:
                title = ProgramCatalog.getProgramTitle(8);
                showFragment(ListPronunciationFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;

            // The same fragment class is used for the playlist (argument 0) and the downloads
            // (argument 1).
            case R.id.menu_play_list:
                title = ProgramCatalog.getProgramTitle(9999);
                showFragment(PlaylistFragment.newInstance(0), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_download:
                title = ProgramCatalog.getProgramTitle(9991);
                showFragment(PlaylistFragment.newInstance(1),
                        false);
                drawerLayout.closeDrawers();
                break;
            // These entries open another app's store listing with a fixed campaign label, and then
            // close the drawer.
            case R.id.menu_rcm_lle_voa:
                AppUtils.openMarketApp(this, "com.obsalio.voaletlearnenglish.englishgrammar.englishspeak", "bbcv3_drawer");
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_rcm_enspeak:
                AppUtils.openMarketApp(this, "com.scdgroup.app.englishspeakvocal", "bbcv3_drawer");
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_rcm_enchat:
                AppUtils.openMarketApp(this, "com.obsalio.chatenglish", "bbcv3_drawer");
                drawerLayout.closeDrawers();
                break;
            // The drawer stays open while the buy/redeem dialog is shown.
            case R.id.menu_upgrade:
                showRedeemDialog("remove_ads");
                break;
            case R.id.menu_rate:
                String appPackageName = getPackageName(); // getPackageName()
                // from Context or Activity object
                try {
                    // Opens the app's own store page with a referrer parameter. If no activity can
                    // handle it, the exception is printed and nothing else happens.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appPackageName
                                    + "&referrer=utm_source%3Dbbcv3_android")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_more_app:
                title = ProgramCatalog.getProgramTitle(9996);
                showFragment(MoreAppFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_follow:
                title = ProgramCatalog.getProgramTitle(9989);
                showFragment(FollowUsFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_setting:
                title = ProgramCatalog.getProgramTitle(9994);
                showFragment(SettingFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_faq:
                title = ProgramCatalog.getProgramTitle(9997);
                showFragment(FaqFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_back_lesson:
                reloadLevel();
                break;
            // The chosen level is persisted before the menu is rebuilt, so reloadLevel reads the
            // new value. No content screen changes until an item is picked.
            case R.id.menu_level_beginner:
                premium.setLevelSelect(0);
                reloadLevel();
                break;
            case R.id.menu_level_intermediate:
                premium.setLevelSelect(1);
                reloadLevel();
                break;
            case R.id.menu_level_advanced:
                premium.setLevelSelect(2);
                reloadLevel();
                break;
            default:
                break;
        }


        if (!StringUtils.isBlank(title)) {
            currentCategory = title;

            // buttonClicked separates a real tap from the initial selection made in onCreate. The
            // "chose-category" event is sent in both cases.
            if (buttonClicked) { // user click
                AnalyticsHelper.sendEvent("Category", "user-click", currentCategory);
            }

            AnalyticsHelper.sendEvent("BBC-English", "chose-category", currentCategory);
        }
    }

    private void openCategory(int featureId) {

        // if user see sub category --> open SubCategoryFragment
        // else open ListSongFragment directly
        YearSettings yearSettings = YearSettings.getInstance(this);
        // Choice by year count: more than one year opens the year picker, exactly one opens that
        // year's song list directly, and zero opens nothing. The drawer closes in every case. The
        // list returned must not be null.
        ArrayList<Integer> listYear = yearSettings.getYears(featureId);
        if (listYear.size() > 1) {
            showFragment(SubCategoryFragment.newInstance(featureId), false);
        } else if (listYear.size() == 1) {
            showFragment(ListSongFragment.newInstance(featureId, listYear.get(0), false), false);
        }
        drawerLayout.closeDrawers();
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        // currentFragment is updated before the transaction is committed.
        currentFragment = fragment;
        FragmentTransaction transaction = fm.beginTransaction();
        // Only with addToBackStack set does back return to the replaced screen. Otherwise replace
        // discards it.
        if (addToBackStack) {
            transaction.replace(R.id.container, fragment).addToBackStack(null);
        } else {
            transaction.replace(R.id.container, fragment);
        }
        // commit() schedules the transaction, so the new fragment is attached asynchronously after
        // this method returns.
        transaction.commit();
    }

    /*
     * Plays the given songs, starting at index
     */
    public final void playSongs(Song[] songs, int index) {
        // The fragment receives the index as given. It is clamped only for the analytics lookup
        // below.
        PlaySongFragment playSongFragment = PlaySongFragment.newInstance(songs, index);
        showFragment(playSongFragment, true);

        // An index at or past the end reports the first song, for example index 5 with 3 songs
        // logs songs[0]. songs must be non-empty and index must not be negative.
        if (index >= songs.length) index = 0;

        AnalyticsHelper.sendEvent("PlaySong", currentCategory, songs[index].getName());
        // show interstitial ads
        showInterstitial();
    }

    public final void playVideo(Song video) {
        // Videos go on the back stack like songs, are logged under the current category, and
        // trigger the same interstitial.
        PlayVideoFragment playVideoFragment = PlayVideoFragment.newInstance(video);
        showFragment(playVideoFragment, true);
        AnalyticsHelper.sendEvent("PlaySong", currentCategory, video.getName());
        // show interstitial ads
        showInterstitial();
    }

    /*-- ----------------------------------------------------------------- --*/

    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only status 0 makes the ad container visible, and a missing extra also reads as 0.
            // Other values are ignored, so this receiver never hides the container.
            int status = intent.getIntExtra("STATUS", 0);
            if (status == 0) {
                containerLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The update settings are re-read from appConfig on every resume. Any exception is logged,
        // and the screen continues without a prompt.
        try {
            UpdateManager updateManager = UpdateManager.getInstance(this);
            updateManager.updateSetting = appConfig.getUpdateSetting();
            if (updateManager.updateSetting != null) {
                // The switch-app prompt takes precedence. The update prompt is considered only
                // when the switch-app prompt is disabled or isSwitchAppAvailable is false.
                if (updateManager.updateSetting.switchApp_isEnable == 1 && updateManager.isSwitchAppAvailable(this)) {
                    String msg = updateManager.updateSetting.switchApp_msg;
                    String title = updateManager.updateSetting.switchApp_title;
                    String marketPackageName = updateManager.updateSetting.switchApp_package;
                    boolean isForce = updateManager.updateSetting.switchApp_isForce == 1;
                    // A non-forced prompt appears once, because hasSwitchApp is set after it is
                    // shown. A forced one is shown again on every resume.
                    if (isForce || !updateManager.hasSwitchApp) {
                        // show update
                        if (msg == null || msg.length() == 0) {
                            // Empty or null texts from the config fall back to fixed English
                            // defaults.
                            msg = "Please update to the latest version.";
                        }
                        if (title == null || title.length() == 0) {
                            title = "New Update Available";
                        }
                        // The negative button reads "Quit" for a forced prompt and "Later"
                        // otherwise. The restart listener gets isForce to decide what the button
                        // does.
                        String quit = "Later";
                        if (isForce) {
                            quit = "Quit";
                        }
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setMessage(msg).setTitle(title);
                        builder.setPositiveButton("Update Now", new SwitchAppLinkListener(updateManager, marketPackageName));
                        builder.setNegativeButton(quit, new SwitchAppRestartListener(updateManager, isForce));
                        android.app.AlertDialog dialog = builder.create();
                        // A forced dialog can't be dismissed with back or an outside touch, so
                        // only the two buttons close it.
                        if (isForce) {
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                        }
                        dialog.show();
                        updateManager.hasSwitchApp = true;
                    }
                } else if (updateManager.updateSetting.update_isEnable == 1 && updateManager.isUpdateAvailable()) {
                    String msg = updateManager.updateSetting.update_msg;
                    String title = updateManager.updateSetting.update_title;
                    boolean isForce = updateManager.updateSetting.update_isForce == 1;
                    // Same once-or-forced rule as the switch-app prompt, using hasUpdate.
                    if (isForce || !updateManager.hasUpdate) {
                        // show update
                        if (msg == null || msg.length() == 0) {
                            msg = "Please update to the latest version.";
                        }
                        if (title == null || title.length() == 0) {
                            title = "New Update Available";
                        }
                        String quit = "Later";
                        if (isForce) {
                            quit = "Quit";
                        }
                        // The update prompt links to this app's store page, while the switch-app
                        // prompt passes the configured package name.
                        String linkUpdate = AppUtils.getStoreLink(this);
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setMessage(msg).setTitle(title);
                        builder.setPositiveButton("Update Now", new UpdateLinkListener(updateManager, linkUpdate));
                        builder.setNegativeButton(quit, new UpdateRestartListener(updateManager, isForce));
                        android.app.AlertDialog dialog = builder.create();
                        if (isForce) {
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                        }
                        dialog.show();
                        updateManager.hasUpdate = true;
                    }
                }
            }
        } catch (Exception e) {
            AnalyticsHelper.logError(e);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onCreate also calls this with the launch intent, so both paths share the handling below.
        if (intent == null) {
            return;
        }
        // Without extras, status stays 0. Bundle.getInt also returns 0 for a missing key, so only
        // an explicit 1000 opens a feature.
        int status = 0;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            status = bundle.getInt("type_notify");
        }

        if (status == 1000) {
            // Open feature
            // Update view songs
            int featureId = bundle.getInt("feature_id");
            // bundle is non-null here, because status can only be 1000 when it was read from the
            // bundle.
            ProgramCatalog.getInstance().currentIndex = featureId;
            // Maps the feature to a level menu without saving it: ids 1, 3, 4, 7 and 13 show
            // intermediate, ids 2, 6 and 10 show beginner, and any other id shows advanced. For
            // example, feature 0 shows advanced.
            switch (featureId) {
                case 1:
                case 3:
                case 4:
                case 7:
                case 13:
                    applyLevelMenu(1);
                    break;

                case 2:
                case 6:
                case 10:
                    applyLevelMenu(0);
                    break;

                default:
                    applyLevelMenu(2);
                    break;
            }
            openCategory(featureId);
        } else {
            // Every other intent, including a plain launch, is checked for a song list. The list
            // arrives as compressed bytes when the flag is set and as plain JSON otherwise.
            boolean isCompressed = intent
                    .getBooleanExtra("NOT_INTENT_IS_COMPRESSED", false);
            String listSongJson;
            if (isCompressed) {
                // compress
                byte[] bytes = intent
                        .getByteArrayExtra("NOT_INTENT_LISTSONG_COMPRESSED");

                listSongJson = StringUtils.decompress(bytes);
            } else {
                // Not compress
                listSongJson = intent.getStringExtra("NOT_INTENT_LISTSONG");
            }

            int index = intent.getIntExtra("NOT_INTENT_INDEX", 0);
            // Without a list nothing plays, so an ordinary launch intent passes through
            // harmlessly. The start index defaults to 0.
            if (listSongJson != null && listSongJson.length() > 0) {
                Song[] songs = Song.getListSongFromJson(listSongJson);
                playSongs(songs, index);
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();

        // With back-stack entries, a quiz or flash card on screen gets a quit confirmation and
        // returns. Any other fragment takes the normal back step. If building the dialog throws,
        // the exception is logged and the code falls through to the exit handling below.
        if (manager.getBackStackEntryCount() > 0) {
            Fragment fragment = manager.findFragmentById(R.id.container);
            if (fragment != null && fragment instanceof VocabularyFragment) {
                try {
                    VocabularyFragment quizFragment = (VocabularyFragment) fragment;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Exit").setMessage("Do you want to quit the game?");
                    // OK and Cancel each get a listener holding the quiz fragment. OK also
                    // receives this activity.
                    builder.setPositiveButton(android.R.string.ok, new ReturnToMainListener(quizFragment, this))
                            .setNegativeButton(android.R.string.cancel, new QuizQuitCancelListener(quizFragment))
                            .create().show();
                    return;
                } catch (Exception e) {
                    AnalyticsHelper.logError(e);
                }
            } else if (fragment != null && fragment instanceof FlashCardFragment) {
                try {
                    FlashCardFragment quizFragment = (FlashCardFragment) fragment;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Exit").setMessage("Do you want to quit the game?");
                    builder.setPositiveButton(android.R.string.ok, new BackPressedDialogListener(quizFragment, this))
                            .setNegativeButton(android.R.string.cancel, new FlashCardQuitCancelListener(quizFragment))
                            .create().show();
                    return;
                } catch (Exception e) {
                    AnalyticsHelper.logError(e);
                }
            } else {
                // Pops the back stack for fragments that need no confirmation.
                super.onBackPressed();
                return;
            }
        }
        // show interstitial ads for back button action
        if (exitPressed && !premium.isPurchasedAds()) {
            // The second press within two seconds, for users without ad removal, goes through the
            // exit interstitial. Both callbacks finish with backPressedAfterAd.
            try {
                HomeAdsManager homeAdsManager = adConfig.getHomeAdsManager();
                HomeAdsManager.Callback callback = new HomeAdsManager.Callback() {
                    @Override
                    public void onConfirm() {
                        backPressedAfterAd();
                    }

                    @Override
                    public void onCancel() {
                        backPressedAfterAd();
                    }
                };
                // If the interstitial images never loaded, the callback runs at once, so the back
                // action is not held up.
                if (!homeAdsManager.imagesLoaded) {
                    callback.onCancel();
                    return;
                }
                homeAdsManager.showInterstitialDialog(this, "bbcv3_inter_exit", callback);
                return;
            } catch (Exception e){
                AnalyticsHelper.logError(e);
            }
        }
        // The first press on an empty back stack only arms exitPressed and shows the toast. Users
        // with ad removal reach super.onBackPressed on the second press.
        if (!exitPressed && manager.getBackStackEntryCount() == 0) {
            exitPressed = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread, so the reset runs there after 2000 ms and
            // closes the two-press window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        exitPressed = false;
                    } catch (Exception e) {
                        AnalyticsHelper.logError(e);
                    }
                }
            }, 2000); // wait 2s to press again
            return;
        }

        super.onBackPressed();
    }

    public final void backPressedAfterAd(){
        // Calls the superclass directly and skips this class's override, so the ad callback
        // finishes the back action without reopening the exit prompt.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    protected void onDestroy() {
        // The native ad is released before the activity is torn down. Its helper may be null if
        // onCreate did not reach its creation.
        if (homeAdsHelper != null && homeAdsHelper.nativeAds != null) {
            homeAdsHelper.nativeAds.destroy();
        }

        super.onDestroy();
        // This pairs with the registerReceiver in onCreate.
        unregisterReceiver(statusReceiver);

        // The service is unbound only while bound, and the flag is cleared so the same connection
        // is never unbound twice.
        if (serviceBound) {
            unbindService(billingConnection);
            serviceBound = false;
        }
    }

    public final void refreshAds(final String itemId) {
        // This does nothing until onCreate has created the helper.
        if (homeAdsHelper != null) {
            homeAdsHelper.refresh(itemId);
        }
    }


    // in app billing
    void showRedeemDialog(final String code) {
        // If some app can open the Play Store redeem page, a dialog offers buying or typing a
        // code. Otherwise the purchase starts directly.
        Uri uri = Uri.parse("https://play.google.com/redeem");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View purchaseDialog = LayoutInflater.from(this).inflate(R.layout.dialog_purchase, null);
            builder.setView(purchaseDialog);
            View txtBuyItem = purchaseDialog.findViewById(R.id.txt_buy_item);
            View txtRedeem = purchaseDialog.findViewById(R.id.txt_redeem_code);
            final View redeemLayout = purchaseDialog.findViewById(R.id.layout_redeem);
            final TextInputEditText edtCodeRedeem = (TextInputEditText) purchaseDialog.findViewById(R.id.edt_code_redeem);
            final TextInputLayout txtInputRedeem = (TextInputLayout) purchaseDialog.findViewById(R.id.txt_input_redeem);
            View btnRedeem = purchaseDialog.findViewById(R.id.btn_redeem);

            // The dialog is built before the click listeners are attached, so each listener can
            // dismiss it.
            final AlertDialog dialog = builder.create();

            txtBuyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyItem(code);
                    dialog.dismiss();
                }
            });
            txtRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "redeem code" text toggles the input area between visible and gone.
                    if (redeemLayout.getVisibility() == View.VISIBLE) {
                        redeemLayout.setVisibility(View.GONE);
                    } else {
                        redeemLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            btnRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local code is the typed redeem code and hides the method's product code
                    // parameter.
                    String code = edtCodeRedeem.getText().toString();
                    // A blank entry shows an error on the input and keeps the dialog open. A
                    // non-blank code opens the redeem page with request code 1002, which
                    // onActivityResult answers with restorePurchases.
                    if (!StringUtils.isBlank(code)) {
                        Uri uri1 = Uri.parse("https://play.google.com/redeem?code=" + code);
                        Intent redeemIntent = new Intent(Intent.ACTION_VIEW, uri1);
                        startActivityForResult(redeemIntent, 1002);
                        dialog.dismiss();
                    } else {
                        txtInputRedeem.setError("Missing code");
                    }
                }
            });

            dialog.show();
        } else {
            buyItem(code);
        }
    }

    private void buyItem(final String code) {
        // The service call runs on a new thread each time. Any failure, including a null service
        // or a missing result, is logged and no purchase screen appears.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //try to make purchase
                try {
                    Bundle buyIntentBundle = billingService.a(3, getPackageName(), code,
                            "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");
                    // The Bundle from the service call must hold a PendingIntent under
                    // "BUY_INTENT". Its sender is started with request code 1001, which
                    // onActivityResult handles.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
                            new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                } catch (Exception e) {
                    AnalyticsHelper.logError(e);
                }
            }
        });
        thread.start();

    }

    /**
     * Set and cleared only by billingConnection and onDestroy. It decides whether onDestroy
     * unbinds.
     */
    private boolean serviceBound = false;

    private void restorePurchases() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // check the purchases the user already owns
                try {
                    // Runs on its own thread after each service connection and after each redeem
                    // result. The owned-items query asks for "inapp" products with a null
                    // continuation token.
                    Bundle ownedItems = billingService.a(3, getPackageName(), "inapp", (String) null);

                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // Only response code 0 changes anything. The flag is first reset to false and
                    // becomes true again only if an owned item matches.
                    if (response == 0) {
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        premium.setPurchasedAds(false);


                        if (ownedSkus != null && ownedSkus.size() != 0) {
                            for (int i = 0; i < ownedSkus.size(); i++) {
                                String sku = ownedSkus.get(i);

                                // Item ids are trimmed and compared ignoring case, so
                                // "Remove_Ads_2 " counts as a match. The loop stops at the first
                                // match.
                                if (sku.trim().equalsIgnoreCase("remove_ads") ||
                                        sku.trim().equalsIgnoreCase("remove_ads_2")) {
                                    // user buy ads remover
                                    premium.setPurchasedAds(true);


                                    // Hide ads
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // View changes must run on the UI thread because this
                                            // code is on a worker thread.
                                            containerLayout.setVisibility(View.GONE);
                                        }
                                    });
                                    break;
                                }
                            }
                            // The upgrade item is refreshed here only when the owned list is
                            // non-empty.
                            updateUpgradeMenu();
                        }
                    }
                } catch (Exception e) {
                    AnalyticsHelper.logError(e);
                }
            }
        });
        thread.start();
    }

    private void updateUpgradeMenu() {
        // Posted to the UI thread so restorePurchases can call it from its worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The item is absent while the level picker is shown, and then nothing changes.
                // Otherwise it is hidden and shown again only without ad removal.
                if (navigationView.getMenu().findItem(R.id.menu_upgrade) != null) {
                    navigationView.getMenu().findItem(R.id.menu_upgrade).setVisible(false);
                    if (!premium.isPurchasedAds()) {
                        navigationView.getMenu().findItem(R.id.menu_upgrade).setVisible(true);
                    }
                }
            }
        });
    }

    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The wrapper built from the binder becomes billingService, and restorePurchases
            // starts only after it and serviceBound are set.
            billingService = com.android.a.a.a.a_2.a(service);
            serviceBound = true;

            restorePurchases();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 comes from buyItem. data is read without a null check, so this branch needs
        // a non-null result intent.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra(
                    "RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                try {
                    // Only a RESULT_OK purchase is parsed. Only "remove_ads" turns on ad removal
                    // here, and a JSON error is logged.
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");

                    if (productId.trim().equalsIgnoreCase("remove_ads")) {
                        // user buy ads remover
                        premium.setPurchasedAds(true);
                        // Hide ads
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                containerLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    AnalyticsHelper.logError(e);

                }
            }
            // The upgrade item is refreshed whatever the result code was.
            updateUpgradeMenu();
        }else if (requestCode == 1002 && billingService != null){
            // check user redeemed if any
            restorePurchases();
        } else {
            // Results other than a purchase, or a redeem while the service is bound, go to the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
