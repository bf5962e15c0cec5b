/*
 * Models one pre-schedule row for a user on a work date, naming the class, location and holiday
 * type by serial number, with the shift's name, type and colour, clock-in and clock-off times and
 * audit fields. Static helpers turn one row or a list of rows to and from JSON. Defaults for the
 * off-day flag, status, selection, edit state and summary totals are set in the field
 * initializers, so a key missing from the JSON keeps them. The selection and edit getters and
 * setters use primitive booleans over boxed fields.
 */
package com.zallalio.servicejdc.app.info.item_atd.create;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class ItemGetAtdPreSchDetail implements Serializable {
    @SerializedName("class_sn")
    @Expose
    private Integer classSn;
    @SerializedName("create_dttm")
    @Expose
    private String createDttm;
    @SerializedName("create_user")
    @Expose
    private String createUser;
    @SerializedName("holiday_type_sn")
    @Expose
    private Integer holidayTypeSn;
    @SerializedName("loc_name")
    @Expose
    private String locName;
    @SerializedName("loc_sn")
    @Expose
    private Integer locSn;
    @SerializedName("modify_dttm")
    @Expose
    private String modifyDttm;
    @SerializedName("modify_user")
    @Expose
    private String modifyUser;
    /**
     * Primitive int, so a missing shift_color reads as 0.
     */
    @SerializedName("shift_color")
    @Expose
    private int shiftColor;
    @SerializedName("shift_name")
    @Expose
    private String shiftName;
    @SerializedName("shift_type")
    @Expose
    private String shiftType;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("user_sn")
    @Expose
    private Integer userSn;
    /**
     * Dates and times stay as the received strings; no format is enforced here.
     */
    @SerializedName("work_date")
    @Expose
    private String workDate;
    @SerializedName("workin_time")
    @Expose
    private String workinTime;
    @SerializedName("workoff_time")
    @Expose
    private String workoffTime;
    /**
     * The minute count is a string, so arithmetic on it needs a parse first.
     */
    @SerializedName("worktime_minutes")
    @Expose
    private String worktimeMinutes;
    /**
     * Defaults to "N" unless the JSON supplies the key.
     */
    @SerializedName("is_offday")
    @Expose
    private String isOffday = "N";

    /**
     * Defaults to "P" unless the JSON supplies the key.
     */
    @SerializedName("status")
    @Expose
    private String status = "P";
    /**
     * Boxed with default false, but getIsSelected unboxes it, so a JSON null here makes that
     * getter throw NullPointerException.
     */
    @SerializedName("is_selected")
    @Expose
    private Boolean isSelected = false;
    /**
     * Its default takes ItemZallaVo's ShiftEditType, not ItemZallaVoEdit's, so the two
     * enums must keep the same "none" code.
     */
    @SerializedName("shift_edit_type")
    @Expose
    private String shiftEditType = ItemZallaVo.ShiftEditType.none.getCode();
    @SerializedName("is_edit")
    @Expose
    private Boolean isEdit = false;
    /**
     * Snake_case field names are used directly; the accessors expose them as AtdClassSumWorkHours
     * and AtdHolidaySumDays. Both hold numeric text defaulting to "0".
     */
    @SerializedName("atd_class_sum_work_hours")
    @Expose
    private String atd_class_sum_work_hours ="0";
    @SerializedName("atd_holiday_sum_days")
    @Expose
    private String atd_holiday_sum_days ="0";

    /**
     * Uses the same Gson setup as convStringToItem so a row survives the round trip; a null item
     * becomes "null".
     */
    public static String convItemToString(ItemGetAtdPreSchDetail item){
        String string = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .toJson(item);
        return string;
    }

    /**
     * An empty list becomes "[]" and a null list becomes "null".
     */
    public static String convListToString(List<ItemGetAtdPreSchDetail> list){
        String string = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .toJson(list);
        return string;
    }

    /**
     * A null or empty string gives back null; malformed JSON throws JsonSyntaxException.
     */
    public static ItemGetAtdPreSchDetail convStringToItem(String string){
        ItemGetAtdPreSchDetail item = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .fromJson(string, ItemGetAtdPreSchDetail.class);
        return item;
    }

    /**
     * Unlike the other helpers, this one delegates to GsonHelper.fromJson2 instead of building a
     * Gson with StringAdapterFactory here. The TypeToken carries the element type, and the cast to
     * List is unchecked.
     */
    public static List<ItemGetAtdPreSchDetail> convStringToList(String string){
        return (List<ItemGetAtdPreSchDetail>) GsonHelper.fromJson2(string, new TypeToken<List<ItemGetAtdPreSchDetail>>(){}.getType());

    }

    public String getAtdClassSumWorkHours() {
        return atd_class_sum_work_hours;
    }
    public String getAtdHolidaySumDays() {
        return atd_holiday_sum_days;
    }
    public Integer getClassSn() {
        return classSn;
    }
    public String getCreateDttm() {
        return createDttm;
    }
    public String getCreateUser() {
        return createUser;
    }
    public Integer getHolidayTypeSn() {
        return holidayTypeSn;
    }
    /**
     * Unboxes isEdit, so it throws if deserialization stored null there.
     */
    public boolean getIsEdit() {
        return isEdit;
    }
    public String getIsOffday() {
        return isOffday;
    }
    public boolean getIsSelected() {
        return isSelected;
    }
    public String getLocName() {
        return locName;
    }
    public Integer getLocSn() {
        return locSn;
    }
    public String getModifyDttm() {
        return modifyDttm;
    }
    public String getModifyUser() {
        return modifyUser;
    }
    public int getShiftColor() {
        return shiftColor;
    }
    public String getShiftEditType() {
        return shiftEditType;
    }
    public String getShiftName() {
        return shiftName;
    }
    public String getShiftType() {
        return shiftType;
    }
    public String getStatus() {
        return status;
    }
    public String getUserName() {
        return userName;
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
    public void setAtdClassSumWorkHours(String atd_class_sum_work_hours) {
        this.atd_class_sum_work_hours = atd_class_sum_work_hours;
    }
    public void setAtdHolidaySumDays(String atd_holiday_sum_days) {
        this.atd_holiday_sum_days = atd_holiday_sum_days;
    }
    public void setClassSn(Integer classSn) {
        this.classSn = classSn;
    }
    public void setCreateDttm(String createDttm) {
        this.createDttm = createDttm;
    }
    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }
    public void setHolidayTypeSn(Integer holidayTypeSn) {
        this.holidayTypeSn = holidayTypeSn;
    }
    /**
     * Takes a primitive, so this setter can never store null, unlike the JSON path.
     */
    public void setIsEdit(boolean edit) {
        isEdit = edit;
    }
    public void setIsOffday(String isOffday) {
        this.isOffday = isOffday;
    }
    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }
    public void setLocName(String locName) {
        this.locName = locName;
    }
    public void setLocSn(Integer locSn) {
        this.locSn = locSn;
    }
    public void setModifyDttm(String modifyDttm) {
        this.modifyDttm = modifyDttm;
    }
    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
    }
    public void setShiftColor(int shiftColor) {
        this.shiftColor = shiftColor;
    }
    public void setShiftEditType(String shiftEditType) {
        this.shiftEditType = shiftEditType;
    }
    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }
    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setUserName(String userName) {
        this.userName = userName;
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
