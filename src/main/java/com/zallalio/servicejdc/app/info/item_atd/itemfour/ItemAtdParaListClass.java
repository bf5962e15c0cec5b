/*
 * Holds one attendance class entry that Gson reads from or writes to JSON: a serial number, a
 * name, start and end work strings, a color string and a list of rest-time entries. Each
 * @SerializedName maps a snake_case JSON key to its field, and @Expose keeps the field when Gson
 * is built to skip unannotated fields. Accessors only read and write fields, with no checks or
 * conversions.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemfour;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemAtdParaListClass implements Serializable {

    @SerializedName("atclass_sn")
    @Expose
    private Integer atclassSn;
    @SerializedName("atclass_name")
    @Expose
    private String atclassName;
    @SerializedName("atclass_startwork")
    @Expose
    private String atclassStartwork;
    @SerializedName("atclass_endwork")
    @Expose
    private String atclassEndwork;
    @SerializedName("atclass_color")
    @Expose
    private String atclassColor;

    /**
     * Filled from atclass_rest_time and left null when the JSON lacks that key, so callers need a
     * null check rather than expecting an empty list.
     */
    @SerializedName("atclass_rest_time")
    @Expose
    private List<ItemAtdParaListRestTime> itemAtdParaListRestTime = null;

    public String getAtclassColor() {
        return atclassColor;
    }

    public String getAtclassEndwork() {
        return atclassEndwork;
    }

    public String getAtclassName() {
        return atclassName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<ItemAtdParaListRestTime> getAtclassRestTime() {
        return itemAtdParaListRestTime;
    }

    public Integer getAtclassSn() {
        return atclassSn;
    }

    public String getAtclassStartwork() {
        return atclassStartwork;
    }

    public void setAtclassColor(String atclassColor) {
        this.atclassColor = atclassColor;
    }

    public void setAtclassEndwork(String atclassEndwork) {
        this.atclassEndwork = atclassEndwork;
    }

    public void setAtclassName(String atclassName) {
        this.atclassName = atclassName;
    }

    public void setAtclassRestTime(List<ItemAtdParaListRestTime> itemAtdParaListRestTime) {
        this.itemAtdParaListRestTime = itemAtdParaListRestTime;
    }

    public void setAtclassSn(Integer atclassSn) {
        this.atclassSn = atclassSn;
    }

    public void setAtclassStartwork(String atclassStartwork) {
        this.atclassStartwork = atclassStartwork;
    }

}
