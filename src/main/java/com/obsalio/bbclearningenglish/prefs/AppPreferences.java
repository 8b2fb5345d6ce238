/*
 * Typed getters and setters over the "BBC_PREFS" preferences file, each pair sharing one key and a
 * fixed default. Object values, app config and dictionary, are stored as JSON through JsonHelper
 * and fall back to a bundled asset or a built-in JSON string when blank. Some keys take an id
 * suffix, so each screen or app has its own flag.
 */
package com.obsalio.bbclearningenglish.prefs;

import android.content.Context;

import com.obsalio.bbclearningenglish.model.Dictionary;
import com.obsalio.bbclearningenglish.model.config.AppConfigData;
import com.obsalio.bbclearningenglish.utils.FileUtils;
import com.obsalio.bbclearningenglish.utils.JsonHelper;
import com.obsalio.bbclearningenglish.utils.StringUtils;

public final class AppPreferences extends PrefsBase {
    private static AppPreferences instance;

    private AppPreferences(Context context) {
        super(context);
        // This is set after super returns. That works because PrefsBase only reads prefsName on
        // the first get or put.
        this.prefsName = "BBC_PREFS";
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    /**
     * Level select
     */
    public final void setLevelSelect(int levelId) {
        putInt("level_select", levelId);
    }

    public final int getLevelSelect() {
        // Defaults to level 2 when none has been saved.
        return getInt("level_select", 2);
    }

    /**
     * App config
     */
    public final void setAppConfig(AppConfigData config) {
        String json = JsonHelper.getInstance().toJson(config);
        putString("app_config", json);
    }

    /**
     * A missing or blank stored value falls back to the bundled asset "other/config_default.txt",
     * which is then parsed the same way.
     */
    public final AppConfigData getAppConfig() {
        String configJson = getString("app_config", "");
        if (StringUtils.isBlank(configJson)) {
            configJson = FileUtils.readAsset(context, "other/config_default.txt");
        }

        return JsonHelper.getInstance().fromJson(configJson, AppConfigData.class);
    }

    /**
     * Follow features
     */
    public final void setFollowFeature(int screenId, boolean value) {
        // The key includes the screen id, so screen 3 uses "follow_feature_3". An unset screen
        // reads as true in isFollowFeature.
        putBoolean("follow_feature_" + String.valueOf(screenId), value);
    }

    public final boolean isFollowFeature(int screenId) {
        return getBoolean("follow_feature_" + String.valueOf(screenId), true);
    }

    /**
     * Purchased Ads
     */
    public final boolean isPurchasedAds() {
        return getBoolean("purchased_ads", false);
    }

    public final void setPurchasedAds(boolean val) {
        putBoolean("purchased_ads", val);
    }

    /**
     * Dialog Alert
     */
    public final boolean isShowDialogNew(int appId) {
        // Each app id has its own flag, such as "show_dialog_new_7". It is true until
        // dismissDialogNew sets it to false.
        return getBoolean("show_dialog_new_" + String.valueOf(appId), true);
    }

    public final void dismissDialogNew(int appId) {
        putBoolean("show_dialog_new_" + String.valueOf(appId), false);
    }

    /**
     * Dict config
     */
    public final void setDictTranslate(Dictionary dictTranslate) {
        String json = JsonHelper.getInstance().toJson(dictTranslate);
        putString("dict_translate_v2", json);
    }

    public final Dictionary getDictTranslate() {
        String dictJson = getString("dict_translate_v2", "");
        // With nothing saved, the built-in English-English dictionary JSON is parsed instead.
        if (StringUtils.isBlank(dictJson)) {
            dictJson = "{\"name\":\"English - English Dictionary\",\"url\":\"https://s2.dictserver.example/dict/en_en/\"}";
        }

        return JsonHelper.getInstance().fromJson(dictJson, Dictionary.class);
    }

    /**
     * Time alarm
     */
    public final int getTimeAlarm() {
        // Defaults to 17 when nothing has been stored.
        return getInt("time_alarm", 17);
    }

    public final void setTimeAlarm(int time) {
        putInt("time_alarm", time);
    }

    /**
     * List hour
     */
    public final void setListHour(String listHour) {
        putString("list_hour", listHour);
    }

    public final String getListHour() {
        // An empty string means no list has been saved.
        return getString("list_hour", "");
    }

    /**
     * View Intro
     */
    public final boolean isViewIntro() {
        // True until clearViewIntro has been called once.
        return getBoolean("view_intro", true);
    }

    public final void clearViewIntro() {
        putBoolean("view_intro", false);
    }

    /**
     * Alarm
     */
    public final boolean isAlarm() {
        return getBoolean("alarm", false);
    }

    public final void setAlarm(boolean isAlarm) {
        putBoolean("alarm", isAlarm);
    }

    /**
     * Notify
     */
    public final boolean isNotify() {
        return getBoolean("notify", true);
    }

    public final void setNotify(boolean isNotify) {
        putBoolean("notify", isNotify);
    }

    /**
     * Touch Translate
     */
    public final boolean isTouchTranslate() {
        return getBoolean("touch_translate", true);
    }

    public final void setTouchTranslate(boolean isTouchTranslate) {
        putBoolean("touch_translate", isTouchTranslate);
    }

    /**
     * Font size
     */
    public final void setFontSize(int fontSize) {
        putInt("font_size", fontSize);
    }

    public final int getFontSize() {
        // Defaults to 1 when no size has been saved.
        return getInt("font_size", 1);
    }

    /**
     * Cache
     */
    public final boolean isCacheEnabled() {
        // Reads true unless the key has been written as false.
        return getBoolean("cache_enabled", true);
    }

    /**
     * Head set
     */
    public final void setHeadSetAuto(boolean isHeadSet) {
        putBoolean("head_set_auto", isHeadSet);
    }

    public final boolean isHeadSetAuto() {
        // True by default, so the head-set behaviour is on until it is turned off.
        return getBoolean("head_set_auto", true);
    }

    /**
     * Ban BBC
     */
    public final boolean isBanBbc() {
        // False until setBanBbc(true) is called.
        return getBoolean("is_ban_bbc", false);
    }

    public final void setBanBbc(boolean banBbc) {
        putBoolean("is_ban_bbc", banBbc);
    }
}
