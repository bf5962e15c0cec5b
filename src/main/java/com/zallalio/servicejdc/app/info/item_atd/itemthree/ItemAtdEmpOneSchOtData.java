/*
 * Carries one entry with start, end and type name from JSON. Its shape matches the leave entry
 * field for field, but the two are separate types, so Gson builds each from its own declared
 * class.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemthree;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdEmpOneSchOtData implements Serializable {

    /**
     * Absent keys leave null, and nothing compares start with end.
     */
    @SerializedName("end_dttm")
    @Expose
    private String endDttm;
    @SerializedName("start_dttm")
    @Expose
    private String startDttm;
    @SerializedName("type_name")
    @Expose
    private String typeName;

    public String getEndDttm() {
        return endDttm;
    }

    public String getStartDttm() {
        return startDttm;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setEndDttm(String endDttm) {
        this.endDttm = endDttm;
    }

    public void setStartDttm(String startDttm) {
        this.startDttm = startDttm;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
