/*
 * Holds one update record to send, with ids as Integers and dates, times and flags as Strings,
 * each tied to a JSON key by @SerializedName. Static helpers turn one item, a list, or a
 * String-keyed LinkedHashMap of items into JSON text and back. The item and list writers use a
 * Gson with StringAdapterFactory, list parsing goes through GsonHelper.fromJson2, and the map pair
 * uses plain Gson. As a result, the same item may serialize differently depending on the path
 * taken.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;
import com.zallalio.servicejdc.app.utilities.GsonHelper;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class ItemSendUpdAtdData implements Serializable {

    /**
     * Ids use Integer, so an unset id stays null rather than 0, and the setters accept null.
     */
    @SerializedName("class_sn")
    @Expose
    private Integer classSn;
    @SerializedName("group_sn")
    @Expose
    private Integer groupSn;
    @SerializedName("holiday_type_sn")
    @Expose
    private Integer holidayTypeSn;
    /**
     * Kept as a String, not a boolean, so whatever text the JSON uses passes through unchecked.
     */
    @SerializedName("is_offday")
    @Expose
    private String isOffday;
    @SerializedName("loc_sn")
    @Expose
    private Integer locSn;
    @SerializedName("user_sn")
    @Expose
    private Integer userSn;
    @SerializedName("work_date")
    @Expose
    private String workDate;
    @SerializedName("workin_time")
    @Expose
    private String workinTime;
    @SerializedName("workoff_time")
    @Expose
    private String workoffTime;
    @SerializedName("worktime_minutes")
    @Expose
    private String worktimeMinutes;

    // V ---------- 객체나 List를 String으로 변환하는 메서드 ---------- V

    // ---------- Item 사용 부분 ---------- //

    // 1) Item -> String
    public static String convItemToString(ItemSendUpdAtdData item) {
        // Each call builds a fresh Gson. None of these builders calls
        // excludeFieldsWithoutExposeAnnotation, so @Expose has no effect and all fields take part.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().toJson(item);
    }

    // 2) String - Item
    public static ItemSendUpdAtdData convStringToItem(String jsonStr) {
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // text. Keys not declared in this class are ignored.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().fromJson(jsonStr, ItemSendUpdAtdData.class);
    }

    // ---------- List 사용 부분 ---------- //

    // 1) List -> String
    public static String convListToString(List<ItemSendUpdAtdData> itemList) {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().toJson(itemList);
    }

    // 2) String -> List
    public static List<ItemSendUpdAtdData> convStringToList(String jsonString) {
        // The anonymous TypeToken captures List<ItemSendUpdAtdData>, so elements are built as this
        // class.
        return GsonHelper.fromJson2(jsonString, new TypeToken<List<ItemSendUpdAtdData>>() {
        }.getType());
    }

    // ---------- Map 사용 부분 ---------- //

    // 1) Map -> String
    @SuppressWarnings({"unchecked"})
    public static String convMapToString(LinkedHashMap<String, ItemSendUpdAtdData> itemHashMap) {
        // Uses plain Gson with no StringAdapterFactory. String keys become JSON object names in
        // the map's insertion order, and null fields are left out of each value.
        return new Gson().toJson(itemHashMap);
    }

    // 2) String -> Map
    @SuppressWarnings({"unchecked"})
    public static LinkedHashMap<String, ItemSendUpdAtdData> convStringToMap(String jsonString) {
        // Uses Guava's TypeToken, whose getType gives the same java.lang.reflect.Type that Gson
        // needs. Asking for LinkedHashMap makes Gson build one, so key order follows the JSON
        // text, and a repeated key makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(jsonString
                , new com.google.common.reflect.TypeToken<LinkedHashMap<String, ItemSendUpdAtdData>>() {
                }.getType());
    }

    // Getter ---------- //

    public Integer getClassSn() {
        return classSn;
    }

    public Integer getGroupSn() {
        return groupSn;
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


    // Setter ---------- //

    public void setClassSn(Integer classSn) {
        this.classSn = classSn;
    }

    public void setGroupSn(Integer groupSn) {
        this.groupSn = groupSn;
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
