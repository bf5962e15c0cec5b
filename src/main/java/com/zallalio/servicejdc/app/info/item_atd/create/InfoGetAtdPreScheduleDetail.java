/*
 * Models a pre-schedule detail response and converts it between the model and JSON through Gson. A
 * response carries lookup lists for classes, holidays, locations and users, per-day detail rows,
 * and status, date and audit fields, all kept as strings or boxed numbers. Three static helpers
 * parse from a file, write to a string and parse from a string. Each helper builds its own Gson
 * with StringAdapterFactory registered, so all three apply the same field handling and a string
 * written by convItemToString can be read back by convStringToItem. None of the builders calls
 * excludeFieldsWithoutExposeAnnotation, so the @Expose marks change nothing here.
 */
package com.zallalio.servicejdc.app.info.item_atd.create;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.itemfour.ItemAtdParaListHoliday;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchClass;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLocation;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.util.List;

public class InfoGetAtdPreScheduleDetail implements Serializable {

    /**
     * The list fields start null and stay null when their key is missing, so callers must
     * null-check before iterating.
     */
    @SerializedName("atd_class")
    @Expose
    private List<ItemAtdEmpOneSchClass> atdClass = null;
    @SerializedName("atd_holiday")
    @Expose
    private List<ItemAtdParaListHoliday> atdHoliday = null;
    @SerializedName("atd_location")
    @Expose
    private List<ItemAtdEmpOneSchLocation> atdLocation = null;
    @SerializedName("users")
    @Expose
    private List<ItemGetAtdSchDetailUser> users = null;
    /**
     * Status, date and timestamp values are kept as the raw strings received; nothing in this
     * class parses or validates them.
     */
    @SerializedName("atdstatus")
    @Expose
    private String atdStatus;
    @SerializedName("chk_schedule_date_end")
    @Expose
    private String chkScheduleDateEnd;
    @SerializedName("chk_schedule_date_st")
    @Expose
    private String chkScheduleDateSt;
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives, such as a map, a
     * list, a string, a number or null.
     */
    @SerializedName("errtrace")
    @Expose
    private Object errtrace;
    @SerializedName("group_name")
    @Expose
    private String groupName;
    /**
     * groupSn and scheduleSn are boxed Integers and remain null when absent, so unboxing them
     * without a check can throw.
     */
    @SerializedName("group_sn")
    @Expose
    private Integer groupSn;
    @SerializedName("is_preschedule")
    @Expose
    private String isPreschedule;
    @SerializedName("modify_dttm")
    @Expose
    private String modifyDttm;
    @SerializedName("modify_dttm_presche")
    @Expose
    private String modifyDttmPresche;
    @SerializedName("modify_user")
    @Expose
    private String modifyUser;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("preschedule_date_end")
    @Expose
    private String prescheduleDateEnd;
    @SerializedName("preschedule_date_st")
    @Expose
    private String prescheduleDateSt;
    @SerializedName("release_dttm")
    @Expose
    private String releaseDttm;
    @SerializedName("release_user")
    @Expose
    private String releaseUser;
    @SerializedName("schedule_date_end")
    @Expose
    private String scheduleDateEnd;
    @SerializedName("schedule_date_st")
    @Expose
    private String scheduleDateSt;
    @SerializedName("schedule_sn")
    @Expose
    private Integer scheduleSn;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * A string flag rather than a boolean, defaulting to "N" when the key is absent.
     */
    @SerializedName("switch_enable")
    @Expose
    private String switchEnable = "N";

    /**
     * One ItemGetAtdPreSchDetail per row, each carrying its own user, date and shift values.
     */
    @SerializedName("detail")
    @Expose
    private List<ItemGetAtdPreSchDetail> detail = null;

    /**
     * Returns null when the file cannot be opened because the FileNotFoundException is caught and
     * printed; a parse error is unchecked and is not caught here, so it reaches the caller. Gson
     * also returns null for an empty file.
     */
    public static InfoGetAtdPreScheduleDetail convFileToItem(File file){
        try {
            // file.getPath() throws NullPointerException when file is null, before the try can
            // catch anything.
            BufferedReader br = new BufferedReader(new FileReader(file.getPath()));
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new StringAdapterFactory())
                    .create();
            // The anonymous TypeToken names a non-generic class, so it yields the same type as
            // InfoGetAtdPreScheduleDetail.class.
            return gson.fromJson(br, new TypeToken<InfoGetAtdPreScheduleDetail>(){}.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Gson writes a null item as the text "null" rather than throwing.
     */
    public static String convItemToString(InfoGetAtdPreScheduleDetail item){
        String string = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .toJson(item);
        return string;
    }
    /**
     * A null or empty string gives back null; malformed JSON throws Gson's JsonSyntaxException.
     */
    public static InfoGetAtdPreScheduleDetail convStringToItem(String string){
        InfoGetAtdPreScheduleDetail item = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create()
                .fromJson(string, InfoGetAtdPreScheduleDetail.class);
        return item;
    }

    public List<ItemAtdEmpOneSchClass> getAtdClass() {
        return atdClass;
    }
    public List<ItemAtdParaListHoliday> getAtdHoliday() {
        return atdHoliday;
    }
    public List<ItemAtdEmpOneSchLocation> getAtdLocation() {
        return atdLocation;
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
    public List<ItemGetAtdPreSchDetail> getDetail() {
        return detail;
    }
    public Object getErrtrace() {
        return errtrace;
    }
    public String getGroupName() {
        return groupName;
    }
    public Integer getGroupSn() {
        return groupSn;
    }
    public String getIsPreschedule() {
        return isPreschedule;
    }
    public String getModifyDttm() {
        return modifyDttm;
    }
    public String getModifyDttmPresche() {
        return modifyDttmPresche;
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
    public Integer getScheduleSn() {
        return scheduleSn;
    }
    public String getStatus() {
        return status;
    }
    public String getSwitchEnable() {
        return switchEnable;
    }
    public List<ItemGetAtdSchDetailUser> getUsers() {
        return users;
    }
    public void setAtdClass(List<ItemAtdEmpOneSchClass> atdClass) {
        this.atdClass = atdClass;
    }
    public void setAtdHoliday(List<ItemAtdParaListHoliday> atdHoliday) {
        this.atdHoliday = atdHoliday;
    }
    public void setAtdLocation(List<ItemAtdEmpOneSchLocation> atdLocation) {
        this.atdLocation = atdLocation;
    }
    public void setAtdStatus(String atdStatus) {
        this.atdStatus = atdStatus;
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
    public void setDetail(List<ItemGetAtdPreSchDetail> detail) {
        this.detail = detail;
    }
    public void setErrtrace(Object errtrace) {
        this.errtrace = errtrace;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public void setGroupSn(Integer groupSn) {
        this.groupSn = groupSn;
    }
    public void setIsPreschedule(String isPreschedule) {
        this.isPreschedule = isPreschedule;
    }
    public void setModifyDttm(String modifyDttm) {
        this.modifyDttm = modifyDttm;
    }
    public void setModifyDttmPresche(String modifyDttmPresche) {
        this.modifyDttmPresche = modifyDttmPresche;
    }
    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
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
    public void setReleaseDttm(String releaseDttm) {
        this.releaseDttm = releaseDttm;
    }
    public void setReleaseUser(String releaseUser) {
        this.releaseUser = releaseUser;
    }
    public void setScheduleDateEnd(String scheduleDateEnd) {
        this.scheduleDateEnd = scheduleDateEnd;
    }
    public void setScheduleDateSt(String scheduleDateSt) {
        this.scheduleDateSt = scheduleDateSt;
    }
    public void setScheduleSn(Integer scheduleSn) {
        this.scheduleSn = scheduleSn;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setSwitchEnable(String switchEnable) {
        this.switchEnable = switchEnable;
    }
    public void setUsers(List<ItemGetAtdSchDetailUser> users) {
        this.users = users;
    }
}
