/*
 * Carries one leave entry from JSON. Gson fills the start, end and type name Strings by their
 * @SerializedName keys, and plain accessors expose them unchanged.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemthree;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdEmpOneSchLeaveData implements Serializable {

    /**
     * Any key missing from the JSON leaves its field null, and the date-time text is never parsed
     * here.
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
