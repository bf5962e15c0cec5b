/*
 * Represents one scheduled shift entry: a user's shift on a work date, with its times, shift name
 * and color, location, holiday type, rest times, leave and overtime lists, and flags for
 * selection, editing and a pending edit type. Gson maps each field by its snake_case key, and the
 * static helpers turn one item or a list into JSON and back, so entries can travel as strings.
 * Equality and hashing use only seven identity fields, which decides how lists and sets treat two
 * entries. The nested ShiftEditType enum supplies the codes stored in shiftEditType, each with a
 * color and a string resource.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemone;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListRestTime;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLeaveData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtRule;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;
import com.zallalio.servicejdc.app.utilities.GsonHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ItemZallaVo implements Serializable {

    @SerializedName("group_sn")
    @Expose
    private Integer groupSn;

    @SerializedName("user_name")
    @Expose
    private String userName;


    @SerializedName("work_date")
    @Expose
    private String workDate;


    @SerializedName("workin_time")
    @Expose
    private String workinTime;

    @SerializedName("workoff_time")
    @Expose
    private String workoffTime;

    @SerializedName("shift_name")
    @Expose
    private String shiftName;

    /**
     * Held as a primitive int, unlike the hex color strings in ShiftEditType, so a JSON object
     * without shift_color leaves 0.
     */
    @SerializedName("shift_color")
    @Expose
    private int shiftColor;

    /**
     * Gson builds this class through its implicit no-arg constructor, so these initializers run
     * first and a key missing from the JSON keeps its default, here "N".
     */
    @SerializedName("is_offday")
    @Expose
    private String isOffday = "N";

    /**
     * Starts as an empty string rather than null, so a missing status key still gives callers a
     * non-null value.
     */
    @SerializedName("status")
    @Expose
    private String status = "";

    @SerializedName("shift_doc_id")
    @Expose
    private String shiftDocId = "";

    @SerializedName("class_sn")
    @Expose
    private Integer classSn;

    @SerializedName("loc_sn")
    @Expose
    private Integer locSn;

    @SerializedName("loc_name")
    @Expose
    private String locName;

    @SerializedName("shift_type")
    @Expose
    private String shiftType;

    @SerializedName("worktime_minutes")
    @Expose
    private String worktimeMinutes;

    /**
     * Boxed Boolean that starts at false; getIsSelected and setIsSelected expose it as a primitive
     * boolean.
     */
    @SerializedName("is_selected")
    @Expose
    private Boolean isSelected = false;

    /**
     * Stores the enum's code string, not the enum itself, starting at "none"; compare it with
     * ShiftEditType.x.getCode() rather than with a constant.
     */
    @SerializedName("shift_edit_type")
    @Expose
    private String shiftEditType = ShiftEditType.none.getCode();

    @SerializedName("holiday_type_sn")
    @Expose
    private Integer holidayTypeSn;

    /**
     * Uses the same atclass_rest_time key and the same getter and setter names as
     * ItemAtdParaListClass, so a class's rest-time list can be handed straight to
     * setAtclassRestTime here.
     */
    @SerializedName("atclass_rest_time")
    @Expose
    private List<ItemAtdParaListRestTime> itemAtdParaListRestTime = null;

    /**
     * Leave, overtime and overtime-rule lists all start null and stay null when their keys are
     * absent.
     */
    @SerializedName("leave_data")
    @Expose
    private List<ItemAtdEmpOneSchLeaveData> leaveData = null;

    @SerializedName("ot_data")
    @Expose
    private List<ItemAtdEmpOneSchOtData> otData = null;

    @SerializedName("ot_rule")
    @Expose
    private List<ItemAtdEmpOneSchOtRule> otRule = null;

    /**
     * Boxed like isSelected and starting at false; getIsEdit unboxes it to a primitive boolean.
     */
    @SerializedName("is_edit")
    @Expose
    private Boolean isEdit = false;

    /**
     * Builds a new Gson with StringAdapterFactory on every call, so each conversion uses that
     * factory; passing null yields the text "null".
     */
    public static String convItemToString(ItemZallaVo itemZallaVo) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory())
                .create();

        return gson.toJson(itemZallaVo);
    }

    /**
     * Same Gson setup as convItemToString; the elements are serialized by their runtime type.
     */
    public static String convListToString(List<ItemZallaVo> itemZallaVo) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory())
                .create();

        return gson.toJson(itemZallaVo);
    }

    /**
     * Uses the same setup for reading; a null or empty string returns null, malformed JSON throws
     * JsonSyntaxException, and keys absent from the text keep the field initializers.
     */
    public static ItemZallaVo convStringToItem(String result) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory())
                .create();

        return gson.fromJson(result, ItemZallaVo.class);
    }

    /**
     * Unlike the other conversions, this one parses through GsonHelper.fromJson2, and the
     * TypeToken keeps the element type List<ItemZallaVo>.
     */
    public static List<ItemZallaVo> convStringToList(String result) {
        return  GsonHelper.fromJson2(result, new TypeToken<List<ItemZallaVo>>(){}.getType());
    }

    public List<ItemAtdParaListRestTime> getAtclassRestTime() {
        return itemAtdParaListRestTime;
    }

    public Integer getClassSn() {
        return classSn;
    }

    public Integer getGroupSn() {
        return groupSn;
    }

    public Integer getHolidayTypeSn() {
        return holidayTypeSn;
    }

    public boolean getIsEdit() {
        return isEdit;
    }

    public String getIsOffday() {
        return isOffday;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public List<ItemAtdEmpOneSchLeaveData> getLeaveData() {
        return leaveData;
    }

    public String getLocName() {
        return locName;
    }

    public Integer getLocSn() {
        return locSn;
    }

    public List<ItemAtdEmpOneSchOtData> getOtData() {
        return otData;
    }

    public List<ItemAtdEmpOneSchOtRule> getOtRule() {
        return otRule;
    }

    public int getShiftColor() {
        return shiftColor;
    }

    public String getShiftDocId() {
        return shiftDocId;
    }

    /**
     * Returns the stored code string, for example "none" for a new entry, not a ShiftEditType.
     */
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

    public void setAtclassRestTime(List<ItemAtdParaListRestTime> itemAtdParaListRestTime) {
        this.itemAtdParaListRestTime = itemAtdParaListRestTime;
    }

    public void setClassSn(Integer classSn) {
        this.classSn = classSn;
    }

    public void setGroupSn(Integer groupSn) {
        this.groupSn = groupSn;
    }

    public void setHolidayTypeSn(Integer holidayTypeSn) {
        this.holidayTypeSn = holidayTypeSn;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setIsOffday(String isOffday) {
        this.isOffday = isOffday;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setLeaveData(List<ItemAtdEmpOneSchLeaveData> leaveData) {
        this.leaveData = leaveData;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public void setLocSn(Integer locSn) {
        this.locSn = locSn;
    }

    public void setOtData(List<ItemAtdEmpOneSchOtData> otData) {
        this.otData = otData;
    }

    public void setOtRule(List<ItemAtdEmpOneSchOtRule> otRule) {
        this.otRule = otRule;
    }

    public void setShiftColor(int shiftColor) {
        this.shiftColor = shiftColor;
    }

    public void setShiftDocId(String shiftDocId) {
        this.shiftDocId = shiftDocId;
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

    /**
     * Compares only classSn, groupSn, userName, workDate, workinTime, workoffTime and
     * holidayTypeSn. For example, two entries with classSn 3, groupSn 7, the same user, date and
     * times, and holidayTypeSn null on both are equal even if one has locSn 1 and the other locSn
     * 2, since Objects.equals treats two nulls as equal. The getClass check means a subclass
     * instance never equals a plain ItemZallaVo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemZallaVo that = (ItemZallaVo) o;
        return Objects.equals(classSn, that.classSn) &&
                Objects.equals(groupSn, that.groupSn) &&
                Objects.equals(userName, that.userName) &&
                Objects.equals(workDate, that.workDate) &&
                Objects.equals(workinTime, that.workinTime) &&
                Objects.equals(workoffTime, that.workoffTime) &&
                Objects.equals(holidayTypeSn, that.holidayTypeSn);
    }

    /**
     * Hashes the same seven fields as equals, so equal entries share a hash. Changing any of them
     * while the entry sits in a HashSet or HashMap leaves it under its old hash, where lookups no
     * longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(classSn, groupSn, userName, workDate, workinTime, workoffTime, holidayTypeSn);
    }

    /**
     * Each constant ties a code string, its own index, an #AARRGGBB color string and an Android
     * string resource id together; only the code is what shiftEditType stores.
     */
    public enum ShiftEditType{
        remove_class("remove_class", 0, "#FFFF0000", R.string.remove_shift),
        remove_location("remove_location", 1, "#FFFF0000", R.string.empty_location),
        add_class("add_class", 2, "#FFEEDADA", R.string.schedule_note_proccess_empty),
        replace_class("replace_class", 3, "#FFEEDADA", R.string.schedule_note_proccess_empty),
        replace_location("replace_location", 4, "#FFEEDADA", R.string.schedule_note_proccess_empty),
        feedback_warn_icon("feedback_warn_icon", 5, "#FFFFFFFF", R.string.schedule_note_proccess_empty),
        def_location_color("def_location_color", 6, "#FFC15811", R.string.schedule_note_proccess_empty),
        /**
         * The default for shiftEditType; its index is 99 even though its ordinal is 7, so index
         * and ordinal() cannot stand in for each other.
         */
        none("none", 99, "#FFFFFFFF", R.string.schedule_note_proccess_empty);
        private final String sColor;
        private final String code;
        private final int index;
        private final int titleRes;

        /**
         * Arguments come in the order code, index, color, resource, while the fields are declared
         * with the color first; keep that order when adding constants.
         */
        ShiftEditType(String code, int index, String sColor, int titleRes) {
            this.code = code;
            this.index = index;
            this.sColor = sColor;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        /**
         * Returns the color as its string form, unparsed.
         */
        public String getColor() {
            return sColor;
        }

        /**
         * Returns the explicit index given to the constant, 0 to 6 for the edit types and 99 for
         * none, not the enum ordinal.
         */
        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
