/*
 * Models the whole remote app config and converts it to and from JSON. Both directions build a
 * Gson that skips fields without @Expose, so each field is mapped through its @SerializedName key.
 * Text written by toJsonString can therefore be read back by getAppConfigDataFromJson. The nested
 * settings types are plain holders that the same Gson pass fills recursively.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonSyntaxException;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.model.Dictionary;

public class AppConfigData {

    @Expose
    @SerializedName("rcm_app")
    private RcmApp[] rcmApp;

    @Expose
    @SerializedName("msg_box")
    private MsgBox[] msgBox;

    @Expose
    @SerializedName("ads_setting")
    private AdsSetting adsSetting;

    @Expose
    @SerializedName("reminder_setting")
    private ReminderSetting reminderSetting;

    @Expose
    @SerializedName("update_setting")
    private UpdateSetting updateSetting;

    @Expose
    @SerializedName("list_dict_v2")
    private Dictionary[] listDictionary;

    @Expose
    @SerializedName("year_setting")
    private YearData[] listYearData;

    /**
     * Returns null when parsing throws JsonSyntaxException, after logging it, so callers must
     * handle a missing config. A null input also yields null.
     */
    public static AppConfigData getAppConfigDataFromJson(String jsonString) {
        // A new Gson is built on each call. Excluding unexposed fields keeps the mapping limited
        // to the annotated fields and their @SerializedName keys.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        AppConfigData result = null;
        try {
            result = gson.fromJson(jsonString, AppConfigData.class);
        } catch (JsonSyntaxException e) {
            AnalyticsHelper.logError(e);
        }
        return result;
    }

    /**
     * Serialises with the same exposure rule as the parser, so the output uses the same keys, such
     * as "ads_setting" and "list_dict_v2". That output parses back through
     * getAppConfigDataFromJson.
     */
    public String toJsonString() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    public RcmApp[] getRcmApp() {
        return rcmApp;
    }

    public void setRcmApp(RcmApp[] rcmApp) {
        this.rcmApp = rcmApp;
    }

    public MsgBox[] getMsgBox() {
        return msgBox;
    }

    public void setMsgBox(MsgBox[] msgBox) {
        this.msgBox = msgBox;
    }

    public AdsSetting getAdsSetting() {
        return adsSetting;
    }

    public void setAdsSetting(AdsSetting adsSetting) {
        this.adsSetting = adsSetting;
    }

    public ReminderSetting getReminderSetting() {
        return reminderSetting;
    }

    public void setReminderSetting(ReminderSetting reminderSetting) {
        this.reminderSetting = reminderSetting;
    }

    public UpdateSetting getUpdateSetting() {
        return updateSetting;
    }

    public void setUpdateSetting(UpdateSetting updateSetting) {
        this.updateSetting = updateSetting;
    }

    public Dictionary[] getListDictionary() {
        return listDictionary;
    }

    public void setListDictionary(Dictionary[] listDictionary) {
        this.listDictionary = listDictionary;
    }

    /**
     * Unlike the other groups, year data has no setter, so it is only set by parsing JSON.
     */
    public YearData[] getListYearData() {
        return listYearData;
    }
}
