/*
 * Gson-mapped pair of a dictionary's name and its URL.
 */
package com.obsalio.bbclearningenglish.model;

import com.google.gson.annotations.Expose;

public class Dictionary {
    @Expose
    public String name;

    @Expose
    public String url;
}
