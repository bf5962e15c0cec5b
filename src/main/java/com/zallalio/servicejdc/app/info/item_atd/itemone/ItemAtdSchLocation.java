/*
 * Maps a location reference from JSON through Gson with only a serial number and a name, read from
 * the same loc_sn and loc_name keys that ItemAtdParaListLocation reads alongside its other fields.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdSchLocation implements Serializable {

    @SerializedName("loc_sn")
    @Expose
    private Integer locSn;

    @SerializedName("loc_name")
    @Expose
    private String locName;



    public String getLocName() {
        return locName;
    }

    public Integer getLocSn() {
        return locSn;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public void setLocSn(Integer locSn) {
        this.locSn = locSn;
    }

}
