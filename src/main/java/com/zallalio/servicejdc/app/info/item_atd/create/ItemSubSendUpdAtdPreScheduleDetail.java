/*
 * Describes one schedule entry as a JSON-mapped object: numeric user, class, location and
 * holiday-type identifiers, a work date, in and off times, a minute count, an off-day flag and a
 * status. Instances are carried in the detail list of ItemSendUpdAtdPreScheduleDetail. The static
 * pair converts a whole list: writing uses a Gson with StringAdapterFactory, while reading is
 * handed to GsonHelper.fromJson2 with the list's full generic type.
 */
package com.zallalio.servicejdc.app.info.item_atd.create;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ItemSubSendUpdAtdPreScheduleDetail implements Serializable {

    /**
     * Identifiers are boxed Integer, so a key absent from the JSON leaves null rather than 0, and
     * unboxing such a value into an int throws NullPointerException.
     */
    @Expose
    @SerializedName("class_sn")
    private Integer classSn;
    @Expose
    @SerializedName("holiday_type_sn")
    private Integer holidayTypeSn;
    @Expose
    @SerializedName("is_offday")
    private String isOffday;
    @Expose
    @SerializedName("loc_sn")
    private Integer locSn;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("user_sn")
    private Integer userSn;
    @Expose
    @SerializedName("work_date")
    private String workDate;
    @Expose
    @SerializedName("workin_time")
    private String workinTime;
    @Expose
    @SerializedName("workoff_time")
    private String workoffTime;
    /**
     * Minutes are kept as a String, so a caller doing arithmetic must parse it first, e.g. "480"
     * gives 480.
     */
    @Expose
    @SerializedName("worktime_minutes")
    private String worktimeMinutes;


    public ItemSubSendUpdAtdPreScheduleDetail() {

    }


    /**
     * Serializes the list as a JSON array; a null list produces the text null.
     */
    public static String convListToString(List<ItemSubSendUpdAtdPreScheduleDetail> listItem) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(listItem);
    }

    public static List<ItemSubSendUpdAtdPreScheduleDetail> convStringToList(String strJson) {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop; with a
        // bare List the elements would come back as generic maps instead of
        // ItemSubSendUpdAtdPreScheduleDetail objects.
        Type type = new TypeToken<List<ItemSubSendUpdAtdPreScheduleDetail>>() {
        }.getType();
        return GsonHelper.fromJson2(strJson, type);
    }


    public Integer getClassSn() {
        return classSn;
    }

    public Integer getHolidayTypeSn() {
        return holidayTypeSn;
    }

    public String getIsOffday() {
        return isOffday;
    }

    public Integer getLocSn() {
        return locSn;
    }

    public String getStatus() {
        return status;
    }

    public Integer getUserSn() {
        return userSn;
    }

    public String getWorkDate() {
        return workDate;
    }

    public String getWorkinTime() {
        return workinTime;
    }

    public String getWorkoffTime() {
        return workoffTime;
    }

    public String getWorktimeMinutes() {
        return worktimeMinutes;
    }


    public void setClassSn(Integer classSn) {
        this.classSn = classSn;
    }

    public void setHolidayTypeSn(Integer holidayTypeSn) {
        this.holidayTypeSn = holidayTypeSn;
    }

    public void setIsOffday(String isOffday) {
        this.isOffday = isOffday;
    }

    public void setLocSn(Integer locSn) {
        this.locSn = locSn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserSn(Integer userSn) {
        this.userSn = userSn;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public void setWorkinTime(String workinTime) {
        this.workinTime = workinTime;
    }

    public void setWorkoffTime(String workoffTime) {
        this.workoffTime = workoffTime;
    }

    public void setWorktimeMinutes(String worktimeMinutes) {
        this.worktimeMinutes = worktimeMinutes;
    }
}
