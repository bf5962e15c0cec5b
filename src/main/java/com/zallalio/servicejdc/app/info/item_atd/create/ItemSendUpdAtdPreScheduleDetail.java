/*
 * Holds one schedule record as a JSON-mapped object. It carries group and schedule identifiers, a
 * start/end date pair and a separate chk start/end pair, a status, a list of edited work dates and
 * a list of ItemSubSendUpdAtdPreScheduleDetail entries. Each field is bound to a snake_case JSON
 * key through @SerializedName, and the two static converters turn a whole object into JSON text
 * and back. Both converters build a new Gson with StringAdapterFactory registered, so writing and
 * reading go through the same adapter setup.
 */
package com.zallalio.servicejdc.app.info.item_atd.create;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class ItemSendUpdAtdPreScheduleDetail implements Serializable {

    @Expose
    @SerializedName("chk_schedule_date_end")
    private String chkScheduleDateEnd;
    @Expose
    @SerializedName("chk_schedule_date_st")
    private String chkScheduleDateSt;
    /**
     * Nested entries are written as a JSON array of objects; when the key is missing on read, the
     * field stays null rather than becoming an empty list.
     */
    @Expose
    @SerializedName("detail")
    private List<ItemSubSendUpdAtdPreScheduleDetail> detail;
    @Expose
    @SerializedName("edit_work_date")
    private List<String> editWorkDate;
    @Expose
    @SerializedName("group_name")
    private String groupName;
    @Expose
    @SerializedName("group_sn")
    private String groupSn;
    @Expose
    @SerializedName("schedule_date_end")
    private String scheduleDateEnd;
    @Expose
    @SerializedName("schedule_date_st")
    private String scheduleDateSt;
    @Expose
    @SerializedName("schedule_sn")
    private String scheduleSn;
    @Expose
    @SerializedName("status")
    private String status;


    public ItemSendUpdAtdPreScheduleDetail() {

    }

    /**
     * A new Gson is built on every call, so no configuration is shared between calls, and callers
     * converting many items pay that setup each time.
     */
    public static String convItemToString(ItemSendUpdAtdPreScheduleDetail item) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(item);
    }

    /**
     * Gson returns null for a null string and throws JsonSyntaxException when the text is not
     * valid JSON.
     */
    public static ItemSendUpdAtdPreScheduleDetail convStringToItem(String strJson) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().fromJson(strJson, ItemSendUpdAtdPreScheduleDetail.class);
    }


    public String getChkScheduleDateEnd() {
        return chkScheduleDateEnd;
    }

    public String getChkScheduleDateSt() {
        return chkScheduleDateSt;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<ItemSubSendUpdAtdPreScheduleDetail> getDetail() {
        return detail;
    }

    public List<String> getEditWorkDate() {
        return editWorkDate;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupSn() {
        return groupSn;
    }

    public String getScheduleDateEnd() {
        return scheduleDateEnd;
    }

    public String getScheduleDateSt() {
        return scheduleDateSt;
    }

    public String getScheduleSn() {
        return scheduleSn;
    }

    public String getStatus() {
        return status;
    }

    public void setChkScheduleDateEnd(String chkScheduleDateEnd) {
        this.chkScheduleDateEnd = chkScheduleDateEnd;
    }

    public void setChkScheduleDateSt(String chkScheduleDateSt) {
        this.chkScheduleDateSt = chkScheduleDateSt;
    }

    public void setDetail(List<ItemSubSendUpdAtdPreScheduleDetail>  detail) {
        this.detail = detail;
    }

    public void setEditWorkDate(List<String> editWorkDate) {
        this.editWorkDate = editWorkDate;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupSn(String groupSn) {
        this.groupSn = groupSn;
    }

    public void setScheduleDateEnd(String scheduleDateEnd) {
        this.scheduleDateEnd = scheduleDateEnd;
    }

    public void setScheduleDateSt(String scheduleDateSt) {
        this.scheduleDateSt = scheduleDateSt;
    }

    public void setScheduleSn(String scheduleSn) {
        this.scheduleSn = scheduleSn;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
