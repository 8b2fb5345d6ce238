/*
 * Describes one interstitial ad entry of the home ads config: its ids, image links, texts and
 * button labels, all filled by Gson from exposed fields.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class HomeAdsInterstitial {
    @Expose
    public int id;
    @Expose
    public String pid;
    @Expose
    public String imgFeature;
    @Expose
    public String imgIcon;
    @Expose
    public String title;
    @Expose
    public String nRate;
    @Expose
    public String desc;
    @Expose
    public String shortDesc;
    @Expose
    public String actionTitle;
    @Expose
    public String noTitle;
}
