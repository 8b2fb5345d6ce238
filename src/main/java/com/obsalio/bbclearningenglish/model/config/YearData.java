/*
 * Holds one year-setting entry from the remote config: an integer id and a listYear string.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class YearData {
    @Expose
    public int id;

    @Expose
    public String listYear;
}
