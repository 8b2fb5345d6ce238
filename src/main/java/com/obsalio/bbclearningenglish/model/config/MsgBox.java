/*
 * Holds one message-box entry from the remote config: id, title, text, link, an integer action
 * code and a time string.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class MsgBox {

    @Expose
    public int id;

    @Expose
    public String title;

    @Expose
    public String des;

    @Expose
    public String link;

    @Expose
    public int action;

    @Expose
    public String time;
}
