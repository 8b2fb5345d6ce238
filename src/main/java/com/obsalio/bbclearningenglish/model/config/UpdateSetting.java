/*
 * Holds the update and switch-app settings from the remote config as two parallel groups. Each
 * group has an integer enable flag, a title, a message and an integer force flag. The update group
 * adds a version number, and the switch-app group adds a package name and a link.
 */
package com.obsalio.bbclearningenglish.model.config;

import com.google.gson.annotations.Expose;

public class UpdateSetting {

    @Expose
    public int update_isEnable;

    @Expose
    public int update_version;

    @Expose
    public String update_title;

    @Expose
    public String update_msg;

    @Expose
    public int update_isForce;

    @Expose
    public int switchApp_isEnable;

    @Expose
    public String switchApp_package;

    @Expose
    public String switchApp_title;

    @Expose
    public String switchApp_msg;

    @Expose
    public int switchApp_isForce;

    @Expose
    public String switchApp_link;
}
