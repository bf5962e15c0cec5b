/*
 * Holds one schedule response as plain objects and turns it into JSON text, or reads it from JSON
 * text or a file, with Gson. The top level carries the schedule and pre-schedule date ranges, the
 * group and status values, the lookup lists of classes, holidays and locations, the users, and the
 * flat list of Detail rows, one row per user per work date. Parsing fills the flat detail list
 * only. buildUserSchedule must run afterwards so that each User's zallaVo list holds that user's
 * rows. Every conversion builds its own Gson with StringAdapterFactory registered, so they all
 * handle Strings the same way and share no Gson state.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.base.ItemZallaVoEdit;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the schedule data, the status, code, msg and errtrace fields carry the outcome that
 * comes with the response.
 */
public class InfoGetZallaVoDetail implements Serializable {

    /**
     * Overrides the ItemZallaVoEdit accessors for shift color, shift name, type and edit type,
     * user name, location name and selection, so those values live in this class's own private
     * fields.
     */
    public static class Detail  extends ItemZallaVoEdit implements Serializable {
        /**
         * A Detail made with new starts with "0" in the sn fields, "N" in isOffday and status, and
         * "" in the text and time fields, so those getters return non-null values until a setter
         * or Gson stores null.
         */
        @Expose
        @SerializedName("user_sn")
        public String  userSn           = "0";
        @Expose
        @SerializedName("work_date")
        public String  workDate         = "";
        @Expose
        @SerializedName("is_offday")
        public String  isOffday         = "N";
        @Expose
        @SerializedName("holiday_type_sn")
        public String  holidayTypeSn    = "0";
        @Expose
        @SerializedName("class_sn")
        public String  classSn          = "0";
        @Expose
        @SerializedName("class_name")
        public String  className        = "";
        @Expose
        @SerializedName("class_color")
        public String  classColor       = "";
        @Expose
        @SerializedName("workin_time")
        public String  workinTime       = "";
        @Expose
        @SerializedName("workoff_time")
        public String  workoffTime      = "";
        @Expose
        @SerializedName("worktime_minutes")
        public String  worktimeMinutes  = "";
        @Expose
        @SerializedName("work_hours")
        public String  workHours        = "";
        @Expose
        @SerializedName("loc_sn")
        public String  locSn            = "0";
        @Expose
        @SerializedName("status")
        public String  status           = "N";
        @Expose
        @SerializedName("create_user")
        public String  createUser       = "";
        @Expose
        @SerializedName("create_dttm")
        public String  createDttm       = "";
        @Expose
        @SerializedName("modify_user")
        public String  modifyUser       = "";
        @Expose
        @SerializedName("modify_dttm")
        public String  modifyDttm       = "";
        @Expose
        @SerializedName("shift_doc_id")
        public String  shiftDocId       = "";
        private String atd_class_sum_work_hours;
        private String atd_holiday_sum_days;
        /**
         * This is a primitive int, so a new Detail has color 0 until setShiftColor is called or
         * the JSON supplies a number.
         */
        private int    shiftColor;
        private String shiftEditType;
        private String shiftName;
        private String shiftType;
        private String userName;
        private String locName;
        /**
         * This is a primitive, so getIsSelected boxes it and never returns null. A new Detail
         * starts unselected.
         */
        private boolean isSelected;

        public static String convItemToString (Detail item) {
            // Each call creates a fresh Gson. Building one costs some work, but no instance is
            // shared between calls or threads.
            final Gson GSON = new GsonBuilder()
                    .registerTypeAdapterFactory(new StringAdapterFactory())
                    .create();
            return GSON.toJson(item);
        }

        public static String convListToString (List<Detail> lstItem) {
            final Gson GSON = new GsonBuilder()
                    .registerTypeAdapterFactory(new StringAdapterFactory())
                    .create();
            return GSON.toJson(lstItem);
        }

        public static Detail convStringToItem (String jsonString) {
            final Gson GSON = new GsonBuilder()
                    .registerTypeAdapterFactory(new StringAdapterFactory())
                    .create();
            // A TypeToken for a non-generic type is equivalent to Detail.class. Gson returns null
            // when jsonString is null.
            final Type TYPE = new TypeToken<Detail>(){}.getType();
            return GSON.fromJson(jsonString, TYPE);
        }
        public static List<Detail> convStringToList (String jsonString) {
            final Gson GSON = new GsonBuilder()
                    .registerTypeAdapterFactory(new StringAdapterFactory())
                    .create();
            // The anonymous TypeToken subclass keeps the element type Detail. A raw List type
            // would make Gson fill the list with generic maps instead of Detail objects.
            final Type TYPE = new TypeToken<List<Detail>>(){}.getType();
            return GSON.fromJson(jsonString, TYPE);
        }


        public String getAtdClassSumWorkHours() {
            return atd_class_sum_work_hours;
        }
        public String getAtdHolidaySumDays() {
            return atd_holiday_sum_days;
        }
        public String getClassColor() {
            return classColor;
        }
        public String getClassName() {
            return className;
        }
        public String getClassSn() {
            return classSn;
        }
        public String getCreateDttm() {
            return createDttm;
        }
        public String getCreateUser() {
            return createUser;
        }
        public String getHolidayTypeSn() {
            return holidayTypeSn;
        }
        public String getIsOffday() {
            return isOffday;
        }
        /**
         * The return type is the boxed Boolean required by the overridden method, and the value is
         * converted from the primitive field.
         */
        @Override
        public Boolean getIsSelected() {
            return this.isSelected;
        }
        @Override
        public String getLocName() {
            return locName;
        }
        public String getLocSn() {
            return locSn;
        }
        public String getModifyDttm() {
            return modifyDttm;
        }
        public String getModifyUser() {
            return modifyUser;
        }
        @Override
        public int getShiftColor() {
            return shiftColor;
        }
        public String getShiftDocId() {
            return shiftDocId;
        }
        @Override
        public String getShiftEditType() {
            return shiftEditType;
        }
        @Override
        public String getShiftName() {
            return shiftName;
        }
        @Override
        public String getShiftType() {
            return shiftType;
        }
        public String getStatus() {
            return status;
        }
        @Override
        public String getUserName() {
            return userName;
        }
        public String getUserSn() {
            return userSn;
        }
        public String getWorkDate() {
            return workDate;
        }
        public String getWorkHours() {
            return workHours;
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
        public void setAtdClassSumWorkHours(String s_atd_class_sum_work_hours) {
            this.atd_class_sum_work_hours = s_atd_class_sum_work_hours;
        }
        public void setAtdHolidaySumDays(String s_atd_holiday_sum_days) {
            this.atd_holiday_sum_days = s_atd_holiday_sum_days;
        }
        public void setClassColor(String classColor) {
            this.classColor = classColor;
        }
        public void setClassName(String className) {
            this.className = className;
        }
        public void setClassSn(String classSn) {
            this.classSn = classSn;
        }
        public void setCreateDttm(String createDttm) {
            this.createDttm = createDttm;
        }
        public void setCreateUser(String createUser) {
            this.createUser = createUser;
        }
        public void setHolidayTypeSn(String holidayTypeSn) {
            this.holidayTypeSn = holidayTypeSn;
        }
        public void setIsOffday(String isOffday) {
            this.isOffday = isOffday;
        }
        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
        @Override
        public void setLocName(String s_loc_name) {
            this.locName = s_loc_name;
        }
        public void setLocSn(String locSn) {
            this.locSn = locSn;
        }
        public void setModifyDttm(String modifyDttm) {
            this.modifyDttm = modifyDttm;
        }
        public void setModifyUser(String modifyUser) {
            this.modifyUser = modifyUser;
        }
        @Override
        public void setShiftColor(int i_shift_color) {
            this.shiftColor = i_shift_color;
        }
        public void setShiftDocId(String shiftDocId) {
            this.shiftDocId = shiftDocId;
        }
        @Override
        public void setShiftEditType(String s_shift_edit_type) {
            this.shiftEditType = s_shift_edit_type;
        }
        @Override
        public void setShiftName(String s_shift_name) {
            this.shiftName = s_shift_name;
        }
        @Override
        public void setShiftType(String s_shift_type) {
            this.shiftType = s_shift_type;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        @Override
        public void setUserName(String userName) {
            this.userName = userName;
        }
        public void setUserSn(String userSn) {
            this.userSn = userSn;
        }
        public void setWorkDate(String workDate) {
            this.workDate = workDate;
        }
        public void setWorkHours(String workHours) {
            this.workHours = workHours;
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

    /**
     * Holiday type entry from the "holiday" list. All four fields start null and are filled only
     * from JSON or the setters.
     */
    public static class Holiday  implements Serializable {
        @Expose
        @SerializedName("holiday_type_sn")
        public String holidayTypeSn;
        @Expose
        @SerializedName("holiday_type_name")
        public String holidayTypeName;
        @Expose
        @SerializedName("color")
        public String color;
        @Expose
        @SerializedName("is_enabled")
        public String isEnabled;

        public String getColor() {
            return color;
        }
        public String getHolidayTypeName() {
            return holidayTypeName;
        }
        public String getHolidayTypeSn() {
            return holidayTypeSn;
        }
        public String getIsEnabled() {
            return isEnabled;
        }
        public void setColor(String color) {
            this.color = color;
        }
        public void setHolidayTypeName(String holidayTypeName) {
            this.holidayTypeName = holidayTypeName;
        }
        public void setHolidayTypeSn(String holidayTypeSn) {
            this.holidayTypeSn = holidayTypeSn;
        }
        public void setIsEnabled(String isEnabled) {
            this.isEnabled = isEnabled;
        }
    }
    /**
     * Location entry from the "location" list. inThisGroup is kept as the raw string from the
     * JSON.
     */
    public static class Location  implements Serializable {
        @Expose
        @SerializedName("loc_sn")
        public String locSn;
        @Expose
        @SerializedName("loc_name")
        public String locName;
        @Expose
        @SerializedName("loc_type")
        public String locType;
        @Expose
        @SerializedName("in_this_group")
        public String inThisGroup;

        public String getInThisGroup() {
            return inThisGroup;
        }
        public String getLocName() {
            return locName;
        }
        public String getLocSn() {
            return locSn;
        }
        public String getLocType() {
            return locType;
        }
        public void setInThisGroup(String inThisGroup) {
            this.inThisGroup = inThisGroup;
        }
        public void setLocName(String locName) {
            this.locName = locName;
        }
        public void setLocSn(String locSn) {
            this.locSn = locSn;
        }
        public void setLocType(String locType) {
            this.locType = locType;
        }
    }
    /**
     * Class (shift) entry from the "atdclass" list. It uses the same JSON keys as the matching
     * class fields of Detail.
     */
    public static class SchClass implements Serializable {
        @Expose
        @SerializedName("class_sn")
        public String classSn;
        @Expose
        @SerializedName("class_name")
        public String className;
        @Expose
        @SerializedName("class_color")
        public String classColor;
        @Expose
        @SerializedName("workin_time")
        public String workinTime;
        @Expose
        @SerializedName("workoff_time")
        public String workoffTime;
        @Expose
        @SerializedName("worktime_minutes")
        public String worktimeMinutes;
        @Expose
        @SerializedName("in_this_group")
        public String inThisGroup;

        public String getClassColor() {
            return classColor;
        }
        public String getClassName() {
            return className;
        }
        public String getClassSn() {
            return classSn;
        }
        public String getInThisGroup() {
            return inThisGroup;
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
        public void setClassColor(String classColor) {
            this.classColor = classColor;
        }
        public void setClassName(String className) {
            this.className = className;
        }
        public void setClassSn(String classSn) {
            this.classSn = classSn;
        }
        public void setInThisGroup(String inThisGroup) {
            this.inThisGroup = inThisGroup;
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
    public static class User  implements Serializable {
        @Expose
        @SerializedName("user_sn")
        public String userSn;
        @Expose
        @SerializedName("user_id")
        public String userId;
        @Expose
        @SerializedName("user_name")
        public String userName;
        @Expose
        @SerializedName("settlement_date")
        public String settlementDate;
        @Expose
        @SerializedName("arrival_date")
        public String arrivalDate;
        @Expose
        @SerializedName("user_dept_name")
        public String userDeptName;
        // 個人排班
        private List<Detail> zallaVo = new ArrayList<>();

        public String getArrivalDate() {
            return arrivalDate;
        }
        /**
         * Returns the live list, not a copy. After buildUserSchedule it is the same list object
         * the grouping map built, so changes to it affect this user's rows.
         */
        public List<Detail> getZallaVo() {
            return this.zallaVo;
        }
        /**
         * Reads the field mapped to the JSON key "user_dept_name". The getter and setter names
         * drop the "user" prefix.
         */
        public String getDeptName() {
            return userDeptName;
        }
        public String getSettlementDate() {
            return settlementDate;
        }
        public String getUserId() {
            return userId;
        }
        public String getUserName() {
            return userName;
        }
        public String getUserSn() {
            return userSn;
        }
        public void setArrivalDate(String arrivalDate) {
            this.arrivalDate = arrivalDate;
        }
        public void setZallaVo(List<Detail> lstItem) {
            this.zallaVo = lstItem;
        }
        public void setDeptName(String deptName) {
            this.userDeptName = deptName;
        }
        public void setSettlementDate(String settlementDate) {
            this.settlementDate = settlementDate;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }
        public void setUserName(String userName) {
            this.userName = userName;
        }
        public void setUserSn(String userSn) {
            this.userSn = userSn;
        }
    }

    @Expose
    @SerializedName("schedule_sn")
    private String   scheduleSn;
    @Expose
    @SerializedName("group_sn")
    private String   groupSn;
    @Expose
    @SerializedName("group_name")
    private String   groupName;
    @Expose
    @SerializedName("is_preschedule")
    private String   isPreschedule;
    @Expose
    @SerializedName("schedule_date_st")
    private String   scheduleDateSt;
    @Expose
    @SerializedName("schedule_date_end")
    private String   scheduleDateEnd;
    @Expose
    @SerializedName("preschedule_date_st")
    private String   prescheduleDateSt;
    @Expose
    @SerializedName("preschedule_date_end")
    private String   prescheduleDateEnd;
    @Expose
    @SerializedName("atdstatus")
    private String   atdStatus;
    /**
     * The JSON key is "atdclass", but the getter is getAtdClass. This list, like holidays,
     * locations and users, has no setter and is filled only from JSON.
     */
    @Expose
    @SerializedName("atdclass")
    private List<SchClass>  classes;
    @Expose
    @SerializedName("holiday")
    private List<Holiday>   holidays;
    @Expose
    @SerializedName("location")
    private List<Location>  locations;
    @Expose
    @SerializedName("chk_schedule_date_st")
    private String   chkScheduleDateSt;
    @Expose
    @SerializedName("chk_schedule_date_end")
    private String   chkScheduleDateEnd;
    /**
     * Starts at "N". A parsed value replaces it only when the JSON contains "switch_enable".
     */
    @Expose
    @SerializedName("switch_enable")
    private String   switchEnable = "N";
    @Expose
    @SerializedName("release_user")
    private String   releaseUser;
    @Expose
    @SerializedName("release_dttm")
    private String   releaseDttm;
    @Expose
    @SerializedName("modify_user")
    private String   modifyUser;
    @Expose
    @SerializedName("modify_dttm")
    private String   modifyDttm;
    /**
     * buildUserSchedule reads this list together with the detail rows.
     */
    @Expose
    @SerializedName("users")
    private List<User>   users;
    // 班表明細
    @Expose
    @SerializedName("detail")
    private List<Detail> detail;
    /**
     * The envelope fields status, code, msg and errtrace are stored exactly as strings from the
     * response.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("errtrace")
    private String errtrace;


    /**
     * Groups the flat detail rows by user sn and attaches each group to the User with that sn. For
     * example, rows for sn "1", "2", "1" produce {"1": [row0, row2], "2": [row1]}, and a user with
     * sn "3" gets an empty list. Rows whose sn matches no user stay only in the detail list. The
     * rows themselves are shared between the detail list and the user lists, not copied.
     */
    public static void buildUserSchedule(InfoGetZallaVoDetail itemDetail) {
        // If the argument, its users or its details are null, nothing changes, and every user
        // keeps whatever zallaVo it already had.
        if ((itemDetail != null) && (itemDetail.getUsers() != null) && (itemDetail.getDetail() != null)) {
            // 使用 HashMap 存储每个用户的日程信息
            Map<String, List<Detail>> mapUserSchedule = new HashMap<>();
            // Walking the rows in list order keeps each user's rows in their original relative
            // order.
            for (Detail scheduleDetail : itemDetail.getDetail()) {
                String userSn = scheduleDetail.getUserSn();

                // 将日程添加到相应用户的列表中
                List<Detail> userZallaVo;
                // Keys are compared with String.equals, so "01" and "1" form separate groups. A
                // null sn is a valid HashMap key and collects all rows without a user sn.
                if (mapUserSchedule.containsKey(userSn)) {
                    userZallaVo = mapUserSchedule.get(userSn);
                } else {
                    userZallaVo = new ArrayList<>();
                    mapUserSchedule.put(userSn, userZallaVo);
                }
                // The list in the map is the same object that is handed to the user later, so rows
                // added here are what the user sees.
                userZallaVo.add(scheduleDetail);
            }

            // Every user in the list gets a list assigned here, even a user with no matching
            // details. Any list set earlier through setZallaVo is replaced.
            for (User user : itemDetail.getUsers()) {
                // If two users share an sn, both receive the same list object, and a change
                // through one user shows through the other.
                String userSn = user.getUserSn();
                List<Detail> userZallaVo = mapUserSchedule.containsKey(userSn)
                        ? mapUserSchedule.get(userSn)               // find list
                        : new ArrayList<>();      // no schedule for this user
                user.setZallaVo(userZallaVo);
            }
        }
    }
    /**
     * Returns null after printing the stack trace when the file cannot be opened. Parse failures
     * from Gson are unchecked and propagate to the caller. A null file throws from getPath before
     * the try can catch anything.
     */
    public static InfoGetZallaVoDetail convFileToItem(File fileScheduleData) {
        BufferedReader reader;
        try {
            // FileReader decodes the bytes with the JVM's default charset, so the file must use
            // that encoding for non-ASCII names to parse correctly.
            reader = new BufferedReader(new FileReader(fileScheduleData.getPath()));
            final Gson GSON = new GsonBuilder()
                    .registerTypeAdapterFactory(new StringAdapterFactory())
                    .create();
            final Type TYPE = new TypeToken<InfoGetZallaVoDetail>(){}.getType();
            // Only the top-level fields are filled here. Call buildUserSchedule on the result to
            // populate each user's zallaVo.
            return GSON.fromJson(reader, TYPE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Serializes every non-transient field, including the users' zallaVo lists and the private
     * Detail fields.
     */
    public static String convItemToString (InfoGetZallaVoDetail item) {
        final Gson GSON = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return GSON.toJson(item);
    }
    /**
     * Returns null for null input. As in convFileToItem, the users' zallaVo lists are not derived
     * from the detail rows until buildUserSchedule is called.
     */
    public static InfoGetZallaVoDetail convStringToItem (String jsonString) {
        final Gson GSON = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        final Type TYPE = new TypeToken<InfoGetZallaVoDetail>(){}.getType();
        return GSON.fromJson(jsonString, TYPE);
    }


    /**
     * Returns the stored list itself, or null when the JSON had no "atdclass" key.
     */
    public List<SchClass> getAtdClass() {
        return classes;
    }
    public List<Holiday> getAtdHoliday() {
        return holidays;
    }
    public List<Location> getAtdLocation() {
        return locations;
    }
    public String getAtdStatus() {
        return atdStatus;
    }
    public String getChkScheduleDateEnd() {
        return chkScheduleDateEnd;
    }
    public String getChkScheduleDateSt() {
        return chkScheduleDateSt;
    }
    public String getCode() {
        return code;
    }
    public List<Detail> getDetail() {
        return detail;
    }
    public String getErrtrace() {
        return errtrace;
    }
    public String getGroupName() {
        return groupName;
    }
    public String getGroupSn() {
        return groupSn;
    }
    public String getIsPreschedule() {
        return isPreschedule;
    }
    public String getModifyDttm() {
        return modifyDttm;
    }
    public String getModifyUser() {
        return modifyUser;
    }
    public String getMsg() {
        return msg;
    }
    public String getPrescheduleDateEnd() {
        return prescheduleDateEnd;
    }
    public String getPrescheduleDateSt() {
        return prescheduleDateSt;
    }
    public String getReleaseDttm() {
        return releaseDttm;
    }
    public String getReleaseUser() {
        return releaseUser;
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
    public String getSwitchEnable() {
        return switchEnable;
    }
    /**
     * Null when the JSON had no "users" key, in which case buildUserSchedule does nothing.
     */
    public List<User> getUsers() {
        return users;
    }
    public void setChkScheduleDateEnd(String chkScheduleDateEnd) {
        this.chkScheduleDateEnd = chkScheduleDateEnd;
    }
    public void setChkScheduleDateSt(String chkScheduleDateSt) {
        this.chkScheduleDateSt = chkScheduleDateSt;
    }
    public void setCode(String code) {
        this.code = code;
    }
    /**
     * Replacing the rows does not regroup them, so call buildUserSchedule again if the users'
     * lists must match.
     */
    public void setDetail(List<Detail> lstItem) {
        detail = lstItem;
    }
    public void setErrtrace(String errtrace) {
        this.errtrace = errtrace;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public void setGroupSn(String groupSn) {
        this.groupSn = groupSn;
    }
    public void setIsPreschedule(String isPreschedule) {
        this.isPreschedule = isPreschedule;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setPrescheduleDateEnd(String prescheduleDateEnd) {
        this.prescheduleDateEnd = prescheduleDateEnd;
    }
    public void setPrescheduleDateSt(String prescheduleDateSt) {
        this.prescheduleDateSt = prescheduleDateSt;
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

    public void setSwitchEnable(String s_switchEnable) {
        this.switchEnable = s_switchEnable;
    }
    /**
     * Produces the same output as convItemToString(this).
     */
    public String toJson () {
        final Gson GSON = new GsonBuilder().
                registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return GSON.toJson(this);
    }
}
