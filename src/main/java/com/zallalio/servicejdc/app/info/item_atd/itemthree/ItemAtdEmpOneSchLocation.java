/*
 * Maps one location entry of a schedule from JSON into four String fields through Gson's
 * @SerializedName keys. Getters and setters pass values through unchanged, and the class is
 * Serializable for Java serialization.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemthree;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdEmpOneSchLocation implements Serializable {

    /**
     * Uses the same JSON key as the class entry and is kept as raw text, so comparing or testing
     * it is left to the caller.
     */
    @SerializedName("in_this_group")
    @Expose
    private String inThisGroup;
    @SerializedName("loc_name")
    @Expose
    private String locName;
    @SerializedName("loc_sn")
    @Expose
    private String locSn;
    @SerializedName("loc_type")
    @Expose
    private String locType;

    public String getInThisGroup() {
        return inThisGroup;
    }

    public String getLocName() {
        return locName;
    }

    public String getLocSn() {
        return locSn;
    }

    public String getLocType() {
        return locType;
    }

    public void setInThisGroup(String inThisGroup) {
        this.inThisGroup = inThisGroup;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public void setLocSn(String locSn) {
        this.locSn = locSn;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }
}
