/*
 * Holds the reminder settings from the remote config: an integer enable flag, a seconds value and
 * a maximum count.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class ReminderSetting {
    @Expose
    public int isEnable;

    @Expose
    public int pRemindSeconds;

    @Expose
    public int maxTimes;
}
