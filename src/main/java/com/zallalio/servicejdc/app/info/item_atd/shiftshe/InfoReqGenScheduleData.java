/*
 * Holds a request of group_sn, a schedule date range and scheduled_info, and converts it to and
 * from JSON. Each call uses its own Gson built around StringAdapterFactory, so no state is shared.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoReqGenScheduleData implements Serializable {

    @SerializedName("group_sn")
    @Expose
    private String groupSn;
    @SerializedName("schedule_date_st")
    @Expose
    private String scheduleDateSt;
    @SerializedName("schedule_date_end")
    @Expose
    private String scheduleDateEnd;
    /**
     * A single String, not a list, so a list of shift rows must be turned into text before
     * setScheduledInfo is called, for example with
     * InfoReqGenScheduleDataScheduledInfo.convListToString.
     */
    @SerializedName("scheduled_info")
    @Expose
    private String scheduledInfo;

    public static String convItemToString(InfoReqGenScheduleData info) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(info);
    }

    /**
     * Null or empty json gives null, and keys in the input that match no field are ignored by
     * Gson.
     */
    public static InfoReqGenScheduleData convStringToItem(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

        return gson.fromJson(json, InfoReqGenScheduleData.class);
    }


    public String getGroupSn() {
        return groupSn;
    }

    public void setGroupSn(String groupSn) {
        this.groupSn = groupSn;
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

    public String getScheduledInfo() {
        return scheduledInfo;
    }

    public void setScheduledInfo(String scheduledInfo) {
        this.scheduledInfo = scheduledInfo;
    }
}
