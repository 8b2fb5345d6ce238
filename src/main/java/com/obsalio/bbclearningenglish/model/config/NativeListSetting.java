/*
 * Holds the in-list native ad settings, which AdsSetting reads from its "in_list" key.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class NativeListSetting {
    @Expose
    public int distance;
    @Expose
    public int item_start;
    @Expose
    public String fbAds_native;
}
