/*
 * Holds a request with a check date range, group_sn and group_name, a schedule range, a
 * pre-schedule range with its is_preschedule flag, status, and a detail list of
 * ItemRequestScheduleDetail rows. Values are set through the setters and sent with
 * convItemToString, or read from JSON text with convStringToItem. Each of those creates its own
 * Gson around StringAdapterFactory. No field is validated or parsed here, so dates and flags pass
 * through as strings.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoReqUpdZallaVoDetail implements Serializable {

    /**
     * Uses the same two keys as InfoReqChkZallaVoRule, so one pair of check dates can feed both
     * requests unchanged.
     */
    @SerializedName("chk_schedule_date_st")
    @Expose
    private String chkScheduleDateSt;
    @SerializedName("chk_schedule_date_end")
    @Expose
    private String chkScheduleDateEnd;
    @SerializedName("group_sn")
    @Expose
    private String groupSn;
    @SerializedName("group_name")
    @Expose
    private String groupName;
    /**
     * A string, not a boolean, so it is sent as a JSON string exactly as set.
     */
    @SerializedName("is_preschedule")
    @Expose
    private String isPreschedule;
    @SerializedName("schedule_sn")
    @Expose
    private String scheduleSn;
    @SerializedName("schedule_date_st")
    @Expose
    private String scheduleDateSt;
    @SerializedName("schedule_date_end")
    @Expose
    private String scheduleDateEnd;
    /**
     * Kept apart from schedule_date_st and schedule_date_end. The object holds both ranges side by
     * side and never derives one from the other.
     */
    @SerializedName("preschedule_date_st")
    @Expose
    private String prescheduleDateSt;
    @SerializedName("preschedule_date_end")
    @Expose
    private String prescheduleDateEnd;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Uses the same row type as the data list of InfoReqChkZallaVoRule, but goes out under the
     * key "detail".
     */
    @SerializedName("detail")
    @Expose
    private List<ItemRequestScheduleDetail> detail;

    /**
     * A null info gives the text null. The detail list is written in its current order.
     */
    public static String convItemToString(InfoReqUpdZallaVoDetail info) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(info);
    }

    /**
     * Null or empty json returns null. An absent detail key leaves getDetail null, not an empty
     * list.
     */
    public static InfoReqUpdZallaVoDetail convStringToItem(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

        return gson.fromJson(json, InfoReqUpdZallaVoDetail.class);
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

    public String getGroupSn() {
        return groupSn;
    }

    public void setGroupSn(String groupSn) {
        this.groupSn = groupSn;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIsPreschedule() {
        return isPreschedule;
    }

    public void setIsPreschedule(String isPreschedule) {
        this.isPreschedule = isPreschedule;
    }

    public String getScheduleSn() {
        return scheduleSn;
    }

    public void setScheduleSn(String scheduleSn) {
        this.scheduleSn = scheduleSn;
    }

    public String getScheduleDateSt() {
        return scheduleDateSt;
    }

    public void setScheduleDateSt(String scheduleDateSt) {
        this.scheduleDateSt = scheduleDateSt;
    }

    public String getScheduleDateEnd() {
        return scheduleDateEnd;
    }

    public void setScheduleDateEnd(String scheduleDateEnd) {
        this.scheduleDateEnd = scheduleDateEnd;
    }

    public String getPrescheduleDateSt() {
        return prescheduleDateSt;
    }

    public void setPrescheduleDateSt(String prescheduleDateSt) {
        this.prescheduleDateSt = prescheduleDateSt;
    }

    public String getPrescheduleDateEnd() {
        return prescheduleDateEnd;
    }

    public void setPrescheduleDateEnd(String prescheduleDateEnd) {
        this.prescheduleDateEnd = prescheduleDateEnd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ItemRequestScheduleDetail> getDetail() {
        return detail;
    }

    /**
     * Stores the caller's list reference, so edits to that list after this call still reach the
     * next convItemToString output.
     */
    public void setDetail(List<ItemRequestScheduleDetail> detail) {
        this.detail = detail;
    }
}
