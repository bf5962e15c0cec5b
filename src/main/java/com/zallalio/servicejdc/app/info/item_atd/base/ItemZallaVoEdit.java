/*
 * Holds one editable schedule cell as read from or written to JSON through Gson, mapping each
 * snake_case key onto a protected field with a plain getter and setter. The nested ShiftEditType
 * enum lists the edit states a cell can be in, each with a code, an index, a colour string and a
 * string resource id. The cell keeps that state as the enum's code string, not as the enum itself,
 * so callers compare against getCode(). Selection and edit flags start false and the edit state
 * starts at the "none" code, so a freshly built cell is unselected and unedited.
 */
package com.zallalio.servicejdc.app.info.item_atd.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListRestTime;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLeaveData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtRule;

import java.io.Serializable;
import java.util.List;

public class ItemZallaVoEdit implements Serializable {

    /**
     * The JSON key is atclass_rest_time, and the accessors are getAtclassRestTime and
     * setAtclassRestTime, so they follow the key rather than this field's name.
     */
    @SerializedName("atclass_rest_time")
    @Expose
    protected List<ItemAtdParaListRestTime> itemAtdParaListRestTime;
    /**
     * Boxed Boolean defaulting to false; the implicit no-arg constructor runs this initializer, so
     * a missing key leaves false, but any setter call can still store null.
     */
    @SerializedName("is_selected")
    @Expose
    protected Boolean isSelected = false;
    @SerializedName("leave_data")
    @Expose
    protected List<ItemAtdEmpOneSchLeaveData> leaveData;
    @SerializedName("loc_name")
    @Expose
    protected String locName;
    @SerializedName("ot_data")
    @Expose
    protected List<ItemAtdEmpOneSchOtData> otData;
    @SerializedName("ot_rule")
    @Expose
    protected List<ItemAtdEmpOneSchOtRule> otRule;
    /**
     * Primitive int, so an absent key or a cell that was never set reads as 0, not null.
     */
    @SerializedName("shift_color")
    @Expose
    protected int shiftColor;
    /**
     * Stores ShiftEditType.getCode() text, e.g. "none" by default, so a later check is a string
     * comparison such as ShiftEditType.add_class.getCode().equals(getShiftEditType()).
     */
    @SerializedName("shift_edit_type")
    @Expose
    protected String shiftEditType = ShiftEditType.none.getCode();
    @SerializedName("shift_name")
    @Expose
    protected String shiftName;
    @SerializedName("shift_type")
    @Expose
    protected String shiftType;
    @SerializedName("user_name")
    @Expose
    protected String userName;
    @SerializedName("is_edit")
    @Expose
    protected Boolean isEdit = false;

    /**
     * Each constant carries, in constructor order, a code equal to its own name, an index, a
     * colour in "#" plus eight hex digits, and a string resource id. Indexes run 0 to 6 and then
     * jump to 99 for none, so an index is not a position in values(): none.getIndex() is 99 while
     * values().length is 8.
     */
    public enum ShiftEditType{
        /**
         * Only the two remove constants have their own titles; the other six all point at
         * schedule_note_proccess_empty. remove_class and remove_location share one colour, so
         * colour alone cannot tell them apart.
         */
        remove_class("remove_class",0, "#FFFF0000", R.string.remove_shift),
        remove_location("remove_location",1, "#FFFF0000", R.string.empty_location),
        add_class("add_class", 2,"#FFEEDADA", R.string.schedule_note_proccess_empty),
        replace_class("replace_class", 3,"#FFEEDADA", R.string.schedule_note_proccess_empty),
        replace_location("replace_location", 4,"#FFEEDADA", R.string.schedule_note_proccess_empty),
        feedback_warn_icon("feedback_warn_icon", 5,"#FFFFFFFF", R.string.schedule_note_proccess_empty),
        def_location_color("def_location_color", 6,"#FFC15811", R.string.schedule_note_proccess_empty),
        none("none", 99,"#FFFFFFFF", R.string.schedule_note_proccess_empty);
        private final String code;
        private final int index;
        private final String sColor;
        private final int titleRes;

        ShiftEditType(String code,int index, String sColor, int res){
            this.code = code;
            this.index = index;
            this.sColor = sColor;
            this.titleRes = res;
        }
        public String getCode() {
            return code;
        }
        /**
         * Returns the colour as text; turning it into a colour int is left to the caller.
         */
        public String getColor() {
            return sColor;
        }
        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    public List<ItemAtdParaListRestTime> getAtclassRestTime() {
        return itemAtdParaListRestTime;
    }
    public Boolean getIsEdit() {
        return isEdit;
    }
    public Boolean getIsSelected() {
        return isSelected;
    }
    public List<ItemAtdEmpOneSchLeaveData> getLeaveData() {
        return leaveData;
    }
    public String getLocName() {
        return locName;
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
    /**
     * Returns the stored code, which defaults to "none" but may be any string a setter or the JSON
     * put there.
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
    public String getUserName() {
        return userName;
    }
    public void setAtclassRestTime(List<ItemAtdParaListRestTime> itemAtdParaListRestTime) {
        this.itemAtdParaListRestTime = itemAtdParaListRestTime;
    }
    public void setIsEdit(Boolean isEdit) {
        this.isEdit = isEdit;
    }
    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
    public void setLeaveData(List<ItemAtdEmpOneSchLeaveData> leaveData) {
        this.leaveData = leaveData;
    }
    public void setLocName(String locName) {
        this.locName = locName;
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
    /**
     * Accepts any string with no check against the enum codes, so pass ShiftEditType.x.getCode()
     * to keep the value matching a constant.
     */
    public void setShiftEditType(String shiftEditType) {
        this.shiftEditType = shiftEditType;
    }
    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }
    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
