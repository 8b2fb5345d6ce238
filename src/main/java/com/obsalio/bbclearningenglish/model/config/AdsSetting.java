/*
 * Holds the ads section of the remote config. Gson fills only the fields marked @Expose, because
 * AppConfigData parses with excludeFieldsWithoutExposeAnnotation.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsSetting {
    @Expose
    public String adsCat;
    @Expose
    public String bannerId;
    @Expose
    public String bannerIdFb;
    @Expose
    public String intersId;
    @Expose
    public String intersIdFb;
    @Expose
    public int isEnable;
    @Expose
    public int dsecond;
    @Expose
    public int timeperday;
    /**
     * Gson fills this field from the JSON key "in_list", not from the field name.
     */
    @Expose
    @SerializedName("in_list")
    public NativeListSetting nativeListSetting;
    @Expose
    public HomeAds homeAds;
}
