/*
 * Holds one route record as plain strings, with getters and setters and no logic: enabled,
 * description, name, pi_route_sn and type. Each @SerializedName gives the JSON key Gson uses for
 * its field, so a Java field can be renamed without changing the key. The pi_route_name and
 * pi_route_sn keys match those in ItemAddJobPiRoute.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemGetPiRouteData implements Serializable {

    /**
     * enabled is a String, so the JSON text is stored as is, with no boolean conversion in this
     * class.
     */
    @Expose
    @SerializedName("enabled")
    private String enabled;

    @Expose
    @SerializedName("pi_route_desc")
    private String piRouteDesc;

    @Expose
    @SerializedName("pi_route_name")
    private String piRouteName;

    @Expose
    @SerializedName("pi_route_sn")
    private String piRouteSn;

    @Expose
    @SerializedName("pi_route_type")
    private String piRouteType;

    public String getEnabled() {
        return enabled;
    }

    public String getPiRouteDesc() {
        return piRouteDesc;
    }

    public String getPiRouteName() {
        return piRouteName;
    }

    public String getPiRouteSn() {
        return piRouteSn;
    }

    public String getPiRouteType() {
        return piRouteType;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setPiRouteDesc(String piRouteDesc) {
        this.piRouteDesc = piRouteDesc;
    }

    public void setPiRouteName(String piRouteName) {
        this.piRouteName = piRouteName;
    }

    public void setPiRouteSn(String piRouteSn) {
        this.piRouteSn = piRouteSn;
    }

    public void setPiRouteType(String piRouteType) {
        this.piRouteType = piRouteType;
    }

}
