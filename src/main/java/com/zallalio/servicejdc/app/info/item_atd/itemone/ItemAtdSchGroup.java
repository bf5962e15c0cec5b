/*
 * Gson fills the two fields from the group_sn and group_name keys. Only the getters read them, and
 * either one is null when its key is missing from the JSON.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reduced attendance group for the schedule view, carrying only the id and name.
 */
public class ItemAtdSchGroup implements Serializable {

    @SerializedName("group_sn")
    @Expose
    private Integer groupSn;

    @SerializedName("group_name")
    @Expose
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public Integer getGroupSn() {
        return groupSn;
    }

}
