/*
 * Holds one location point record under pi_loc_* keys as plain strings, with getters and setters
 * and no logic: enabled, code, description, ID, name, tag and type. @SerializedName ties each
 * field to its JSON key for Gson. Renaming a Java field therefore leaves the key unchanged, while
 * changing the annotation value changes the key.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemGetPiRoutePointData implements Serializable {

    /**
     * enabled is a String, so whatever text the JSON holds is kept as is, with no conversion here.
     */
    @Expose
    @SerializedName("enabled")
    private String enabled;

    @Expose
    @SerializedName("pi_loc_code")
    private String piLocCode;

    @Expose
    @SerializedName("pi_loc_desc")
    private String piLocDesc;

    /**
     * piLocId is a String, so IDs compare as text: "07" and "7" are different values.
     */
    @Expose
    @SerializedName("pi_loc_id")
    private String piLocId;

    @Expose
    @SerializedName("pi_loc_name")
    private String piLocName;

    @Expose
    @SerializedName("pi_loc_tag")
    private String piLocTag;

    @Expose
    @SerializedName("pi_loc_type")
    private String piLocType;

    public String getEnabled() {
        return enabled;
    }

    public String getPiLocCode() {
        return piLocCode;
    }

    public String getPiLocDesc() {
        return piLocDesc;
    }

    public String getPiLocId() {
        return piLocId;
    }

    public String getPiLocName() {
        return piLocName;
    }

    public String getPiLocTag() {
        return piLocTag;
    }

    public String getPiLocType() {
        return piLocType;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setPiLocCode(String piLocCode) {
        this.piLocCode = piLocCode;
    }

    public void setPiLocDesc(String piLocDesc) {
        this.piLocDesc = piLocDesc;
    }

    public void setPiLocId(String piLocId) {
        this.piLocId = piLocId;
    }

    public void setPiLocName(String piLocName) {
        this.piLocName = piLocName;
    }

    public void setPiLocTag(String piLocTag) {
        this.piLocTag = piLocTag;
    }

    public void setPiLocType(String piLocType) {
        this.piLocType = piLocType;
    }

}
