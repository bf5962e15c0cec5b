/*
 * Builds or reads a request that carries a check date range, group_sn, schedule_sn and a data list
 * of ItemRequestScheduleDetail rows. Both static converters go through a new Gson with
 * StringAdapterFactory each time. Since no state is shared, the setters may be called in any order
 * before convItemToString.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoReqChkZallaVoRule implements Serializable {

    /**
     * No parsing or format check happens here; the date text passes through exactly as given.
     */
    @SerializedName("chk_schedule_date_st")
    @Expose
    private String chkScheduleDateSt;
    @SerializedName("chk_schedule_date_end")
    @Expose
    private String chkScheduleDateEnd;
    /**
     * setData stores the caller's list reference, so later changes to that list appear in the next
     * convItemToString output.
     */
    @SerializedName("data")
    @Expose
    private List<ItemRequestScheduleDetail> data;
    @SerializedName("group_sn")
    @Expose
    private String groupSn;
    @SerializedName("schedule_sn")
    @Expose
    private String scheduleSn;

    /**
     * Returns the text null when info is null.
     */
    public static String convItemToString(InfoReqChkZallaVoRule info) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(info);
    }

    public static InfoReqChkZallaVoRule convStringToItem(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

        return gson.fromJson(json, InfoReqChkZallaVoRule.class);
    }

    public String getChkScheduleDateSt() {
        return chkScheduleDateSt;
    }

    public void setChkScheduleDateSt(String chkScheduleDateSt) {
        this.chkScheduleDateSt = chkScheduleDateSt;
    }

    public String getChkScheduleDateEnd() {
        return chkScheduleDateEnd;
    }

    public void setChkScheduleDateEnd(String chkScheduleDateEnd) {
        this.chkScheduleDateEnd = chkScheduleDateEnd;
    }

    public List<ItemRequestScheduleDetail> getData() {
        return data;
    }

    public void setData(List<ItemRequestScheduleDetail> data) {
        this.data = data;
    }

    public String getGroupSn() {
        return groupSn;
    }

    public void setGroupSn(String groupSn) {
        this.groupSn = groupSn;
    }

    public String getScheduleSn() {
        return scheduleSn;
    }

    public void setScheduleSn(String scheduleSn) {
        this.scheduleSn = scheduleSn;
    }
}
