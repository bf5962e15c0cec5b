/*
 * Maps one schedule row from InfoGetZallaVoDetail.Detail into the flat shape that convListToString
 * writes as a JSON array. fromScheduleDetail copies most fields through safeString, so absent
 * values become empty strings. It rewrites the two time fields with normalizeDateTime and parses
 * work hours into a double. It then fills group_sn, work_sn and the two date-time fields with
 * fixed defaults. The private helpers keep no state, so the factory can be called for many rows in
 * any order, and no method here reads JSON back into this type.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoReqGenScheduleDataScheduledInfo implements Serializable {

    @SerializedName("class_color")
    @Expose
    private String classColor;
    @SerializedName("class_name")
    @Expose
    private String className;
    @SerializedName("class_sn")
    @Expose
    private String classSn;
    @SerializedName("create_dttm")
    @Expose
    private String createDttm;
    @SerializedName("create_user")
    @Expose
    private String createUser;
    @SerializedName("group_sn")
    @Expose
    private String groupSn;
    @SerializedName("holiday_type_sn")
    @Expose
    private String holidayTypeSn;
    @SerializedName("is_offday")
    @Expose
    private String isOffday;
    @SerializedName("loc_sn")
    @Expose
    private String locSn;
    @SerializedName("modify_dttm")
    @Expose
    private String modifyDttm;
    @SerializedName("modify_user")
    @Expose
    private String modifyUser;
    @SerializedName("shift_doc_id")
    @Expose
    private String shiftDocId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("user_sn")
    @Expose
    private String userSn;
    @SerializedName("work_date")
    @Expose
    private String workDate;
    /**
     * The only numeric field. It is written as a JSON number, so a source value that failed to
     * parse shows up as 0.0 rather than as text.
     */
    @SerializedName("work_hours")
    @Expose
    private double workHours;
    @SerializedName("work_sn")
    @Expose
    private String workSn;
    @SerializedName("workin_date_time")
    @Expose
    private String workinDateTime;
    @SerializedName("workin_time")
    @Expose
    private String workinTime;
    @SerializedName("workoff_date_time")
    @Expose
    private String workoffDateTime;
    @SerializedName("workoff_time")
    @Expose
    private String workoffTime;
    @SerializedName("worktime_minutes")
    @Expose
    private String worktimeMinutes;

    /**
     * Placed in workin_date_time and workoff_date_time by fromScheduleDetail for every row,
     * whatever the source row holds.
     */
    private static final String DEFAULT_DATE_TIME = "0001-01-01T00:00:00Z";

    /**
     * Used for both group_sn and work_sn of every built row; the source row is not read for these
     * keys.
     */
    private static final String DEFAULT_SN = "0";

    /**
     * Serializes the rows as one JSON array in list order. An empty list gives [] and a null list
     * gives the text null.
     */
    public static String convListToString(List<InfoReqGenScheduleDataScheduledInfo> list) {

        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(list);
    }

    /**
     * detail must be non-null, since its getters are called directly. userSn may be null and then
     * becomes an empty string. The user key comes from the parameter, not from detail, so one
     * detail can be turned into rows for several users. Example: a detail with work hours 7.5 and
     * a null class name gives workHours 7.5, an empty className, and groupSn and workSn both 0.
     */
    public static InfoReqGenScheduleDataScheduledInfo fromScheduleDetail(InfoGetZallaVoDetail.Detail detail, String userSn) {
        InfoReqGenScheduleDataScheduledInfo item = new InfoReqGenScheduleDataScheduledInfo();
        item.setUserSn(safeString(userSn));
        item.setWorkDate(safeString(detail.getWorkDate()));
        item.setIsOffday(safeString(detail.getIsOffday()));
        item.setHolidayTypeSn(safeString(detail.getHolidayTypeSn()));
        item.setClassSn(safeString(detail.getClassSn()));
        item.setClassName(safeString(detail.getClassName()));
        item.setClassColor(safeString(detail.getClassColor()));
        // The time values pass through normalizeDateTime rather than only safeString, so each plus
        // sign in them becomes a space.
        item.setWorkinTime(normalizeDateTime(detail.getWorkinTime()));
        item.setWorkoffTime(normalizeDateTime(detail.getWorkoffTime()));
        item.setWorktimeMinutes(safeString(detail.getWorktimeMinutes()));
        // Work hours arrive as a string and are stored as a double; parseWorkHours supplies the
        // fallback for bad input.
        item.setWorkHours(parseWorkHours(detail.getWorkHours()));
        item.setLocSn(safeString(detail.getLocSn()));
        item.setStatus(safeString(detail.getStatus()));
        item.setCreateUser(safeString(detail.getCreateUser()));
        item.setCreateDttm(safeString(detail.getCreateDttm()));
        item.setModifyUser(safeString(detail.getModifyUser()));
        item.setModifyDttm(safeString(detail.getModifyDttm()));
        item.setShiftDocId(safeString(detail.getShiftDocId()));
        // These four values are fixed defaults, not copied from detail, so every row leaves with
        // the same group_sn, work_sn and date-time values.
        item.setGroupSn(DEFAULT_SN);
        item.setWorkSn(DEFAULT_SN);
        item.setWorkinDateTime(DEFAULT_DATE_TIME);
        item.setWorkoffDateTime(DEFAULT_DATE_TIME);
        return item;
    }

    /**
     * Null becomes an empty string, then every plus sign is replaced by a space, so A+B+C becomes
     * A B C. A string without a plus sign passes unchanged.
     */
    private static String normalizeDateTime(String raw) {
        return safeString(raw).replace("+", " ");
    }

    /**
     * Double.parseDouble ignores surrounding whitespace, so " 8 " gives 8.0 and "7.5" gives 7.5.
     * Null turns into an empty string, which throws and falls back to 0, and any other non-numeric
     * text such as abc does the same.
     */
    private static double parseWorkHours(String raw) {
        try {
            return Double.parseDouble(safeString(raw));
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Shared null guard: maps null to an empty string and returns every other value unchanged.
     */
    private static String safeString(String value) {
        return value == null ? "" : value;
    }

    public String getClassColor() {
        return classColor;
    }

    public void setClassColor(String classColor) {
        this.classColor = classColor;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassSn() {
        return classSn;
    }

    public void setClassSn(String classSn) {
        this.classSn = classSn;
    }

    public String getCreateDttm() {
        return createDttm;
    }

    public void setCreateDttm(String createDttm) {
        this.createDttm = createDttm;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getGroupSn() {
        return groupSn;
    }

    public void setGroupSn(String groupSn) {
        this.groupSn = groupSn;
    }

    public String getHolidayTypeSn() {
        return holidayTypeSn;
    }

    public void setHolidayTypeSn(String holidayTypeSn) {
        this.holidayTypeSn = holidayTypeSn;
    }

    public String getIsOffday() {
        return isOffday;
    }

    public void setIsOffday(String isOffday) {
        this.isOffday = isOffday;
    }

    public String getLocSn() {
        return locSn;
    }

    public void setLocSn(String locSn) {
        this.locSn = locSn;
    }

    public String getModifyDttm() {
        return modifyDttm;
    }

    public void setModifyDttm(String modifyDttm) {
        this.modifyDttm = modifyDttm;
    }

    public String getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
    }

    public String getShiftDocId() {
        return shiftDocId;
    }

    public void setShiftDocId(String shiftDocId) {
        this.shiftDocId = shiftDocId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserSn() {
        return userSn;
    }

    public void setUserSn(String userSn) {
        this.userSn = userSn;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public double getWorkHours() {
        return workHours;
    }

    public void setWorkHours(double workHours) {
        this.workHours = workHours;
    }

    public String getWorkSn() {
        return workSn;
    }

    public void setWorkSn(String workSn) {
        this.workSn = workSn;
    }

    public String getWorkinDateTime() {
        return workinDateTime;
    }

    public void setWorkinDateTime(String workinDateTime) {
        this.workinDateTime = workinDateTime;
    }

    public String getWorkinTime() {
        return workinTime;
    }

    public void setWorkinTime(String workinTime) {
        this.workinTime = workinTime;
    }

    public String getWorkoffDateTime() {
        return workoffDateTime;
    }

    public void setWorkoffDateTime(String workoffDateTime) {
        this.workoffDateTime = workoffDateTime;
    }

    public String getWorkoffTime() {
        return workoffTime;
    }

    public void setWorkoffTime(String workoffTime) {
        this.workoffTime = workoffTime;
    }

    public String getWorktimeMinutes() {
        return worktimeMinutes;
    }

    public void setWorktimeMinutes(String worktimeMinutes) {
        this.worktimeMinutes = worktimeMinutes;
    }
}
