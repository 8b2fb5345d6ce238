/*
 * Describes one native ad entry of the home ads config: ids, texts, store link, images and an
 * integer position, all filled by Gson from exposed fields.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class HomeAdsNative {
    @Expose
    public int id;
    @Expose
    public String pid;
    @Expose
    public String title;
    @Expose
    public String desc;
    @Expose
    public String actionTitle;
    @Expose
    public String playStore_link;
    @Expose
    public String imgFeature;
    @Expose
    public String imgIcon;
    @Expose
    public int position;
}
