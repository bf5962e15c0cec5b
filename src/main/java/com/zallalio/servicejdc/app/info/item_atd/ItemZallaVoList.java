/*
 * Holds thirteen string fields of a group's schedule row, mapped to JSON keys with Gson, and
 * converts one row or a list to JSON text and back. The constructor fills every field with ""
 * except is_preschedule, which starts as "N", so a new row has no null fields until a setter
 * stores one. Both writers and the single-row reader build a new Gson with StringAdapterFactory on
 * each call, while the list reader goes through GsonHelper.fromJson2.
 */
package com.zallalio.servicejdc.app.info.item_atd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

//專案出勤行事曆清單(資料表)
public class ItemZallaVoList implements Serializable {

    @Expose
    @SerializedName("group_sn")
    private String group_sn ;

    @Expose
    @SerializedName("group_name")
    private String group_name ;

    @Expose
    @SerializedName("schedule_sn")
    private String schedule_sn ;

    @Expose
    @SerializedName("schedule_date_st")
    private String schedule_date_st ;

    @Expose
    @SerializedName("schedule_date_end")
    private String schedule_date_end ;

    /**
     * The only field whose default is not "", set to "N" by the constructor.
     */
    @Expose
    @SerializedName("is_preschedule")
    private String is_preschedule ;

    @Expose
    @SerializedName("preschedule_date_st")
    private String preschedule_date_st ;

    @Expose
    @SerializedName("preschedule_date_end")
    private String preschedule_date_end ;

    @Expose
    @SerializedName("status")
    private String status ;

    @Expose
    @SerializedName("modify_user")
    private String modify_user ;

    @Expose
    @SerializedName("modify_dttm")
    private String modify_dttm ;

    @Expose
    @SerializedName("release_user")
    private String release_user ;

    @Expose
    @SerializedName("release_dttm")
    private String release_dttm ;

    /**
     * Gson's reflective adapter creates the row through this no-argument constructor before
     * reading, so keys absent from the JSON keep these defaults. For example, {"group_sn":"G1"}
     * gives group_sn "G1", is_preschedule "N" and "" everywhere else.
     */
    public ItemZallaVoList(){
        group_sn = "";
        group_name = "";
        schedule_sn = "";
        schedule_date_st = "";
        schedule_date_end = "";
        is_preschedule = "N";
        preschedule_date_st = "";
        preschedule_date_end = "";
        status = "";
        modify_user = "";
        modify_dttm = "";
        release_user = "";
        release_dttm = "";
    }

    //轉換項目物件成字串
    public static String convItemToString(ItemZallaVoList item) {
        // A new Gson per call keeps no state between conversions; the keys in the output are the
        // @SerializedName values, such as schedule_date_st, not the getter names.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(item);
    }

    //轉換清單成字串
    public static String convListToString(List<ItemZallaVoList> list) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(list);
    }

    //將字串轉換成項目物件
    public static ItemZallaVoList convStringToItem(String sJson)
    {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Reads with the locally built Gson and its StringAdapterFactory rather than through
        // GsonHelper, which convStringToList uses.
        return  gson.fromJson(sJson, ItemZallaVoList.class);
    }

    //字串轉換清單
    @SuppressWarnings("unchecked")
    public static List<ItemZallaVoList> convStringToList(String sJson)
    {
        // The TypeToken keeps the element type so the elements are ItemZallaVoList and not
        // generic maps.
        Type type = new TypeToken<List<ItemZallaVoList>>() {
        }.getType();
        // The cast on the result is unchecked, hence the suppression on this method.
        return  (List<ItemZallaVoList>) GsonHelper.fromJson2(sJson, type);
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroup_sn() {
        return group_sn;
    }

    public String getIs_preschedule() {
        return is_preschedule;
    }

    public String getModify_dttm() {
        return modify_dttm;
    }

    public String getModify_user() {
        return modify_user;
    }

    public String getPreschedule_date_end() {
        return preschedule_date_end;
    }

    public String getPreschedule_date_st() {
        return preschedule_date_st;
    }

    public String getRelease_dttm() {
        return release_dttm;
    }

    public String getRelease_user() {
        return release_user;
    }

    public String getSchedule_date_end() {
        return schedule_date_end;
    }

    public String getSchedule_date_st() {
        return schedule_date_st;
    }

    public String getSchedule_sn() {
        return schedule_sn;
    }

    public String getStatus() {
        return status;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroup_sn(String group_sn) {
        this.group_sn = group_sn;
    }

    /**
     * Stores any string, null included; the class itself only ever picks "N", as the starting
     * value.
     */
    public void setIs_preschedule(String is_preschedule) {
        this.is_preschedule = is_preschedule;
    }

    public void setModify_dttm(String modify_dttm) {
        this.modify_dttm = modify_dttm;
    }

    public void setModify_user(String modify_user) {
        this.modify_user = modify_user;
    }

    public void setPreschedule_date_end(String preschedule_date_end) {
        this.preschedule_date_end = preschedule_date_end;
    }

    public void setPreschedule_date_st(String preschedule_date_st) {
        this.preschedule_date_st = preschedule_date_st;
    }

    public void setRelease_dttm(String release_dttm) {
        this.release_dttm = release_dttm;
    }

    public void setRelease_user(String release_user) {
        this.release_user = release_user;
    }

    public void setSchedule_date_end(String schedule_date_end) {
        this.schedule_date_end = schedule_date_end;
    }

    public void setSchedule_date_st(String schedule_date_st) {
        this.schedule_date_st = schedule_date_st;
    }

    public void setSchedule_sn(String schedule_sn) {
        this.schedule_sn = schedule_sn;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
