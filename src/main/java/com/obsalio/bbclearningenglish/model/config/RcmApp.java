/*
 * Holds one recommended-app entry from the remote config: name, pid, description, store link and
 * icon link.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class RcmApp {

    @Expose
    public String name;

    @Expose
    public String pid;

    @Expose
    public String des;

    @Expose
    public String playStore_link;

    @Expose
    public String icon_link;
}
