/*
 * Holds one rest period that Gson reads from JSON. The start_time and end_time keys fill the two
 * fields, and the getters return them unchanged; each is null when its key is absent.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemfour;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one rest period of an attendance class (atclass_rest_time). Start and end stay
 * raw "HH:mm" strings.
 */
public class ItemAtdParaListRestTime implements Serializable {

    @SerializedName("start_time")
    @Expose
    private String startTime;

    @SerializedName("end_time")
    @Expose
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

}
