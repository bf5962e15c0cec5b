/*
 * Holds one employee schedule response and maps it to and from JSON with Gson. The response has
 * status, code, message, an error trace of any JSON type, and lists of classes, locations, leave
 * data, overtime data and overtime rules. Each conversion builds a fresh Gson with
 * StringAdapterFactory registered, so both directions use the same adapters. Field-to-key mapping
 * comes from the @SerializedName values, not the Java field names.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchClass;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLeaveData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchLocation;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtData;
import com.zallalio.servicejdc.app.info.item_atd.itemthree.ItemAtdEmpOneSchOtRule;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoAtdEmpOneScheduleInfos implements Serializable{
    /**
     * Gson writes null fields only when serializeNulls is enabled, which this builder does not do,
     * so unset lists and strings are left out. A null argument gives the text "null".
     */
    public static String convItemToString(InfoAtdEmpOneScheduleInfos infoAtdEmpOneScheduleInfos){
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create() ;

        return gson.toJson(infoAtdEmpOneScheduleInfos) ;
    }
    /**
     * Malformed input is not caught here: Gson throws JsonSyntaxException to the caller. A null or
     * empty string yields null.
     */
    public static InfoAtdEmpOneScheduleInfos convStringToItem(String strData){
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();

        return gson.fromJson(strData, InfoAtdEmpOneScheduleInfos.class) ;
    }

    /*attributes*/
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Typed Object, so Gson keeps whatever JSON arrives here: a string stays a String, a number
     * becomes a Double, and an object becomes a map.
     */
    @SerializedName("errtrace")
    @Expose
    private Object errtrace;

    /**
     * The Java names differ from the keys for atd_class and atd_location, which are read through
     * getAtdClasses and getLocation.
     */
    @SerializedName("atd_class")
    @Expose
    private List<ItemAtdEmpOneSchClass> itemAtdEmpOneSchClass = null;

    @SerializedName("atd_location")
    @Expose
    private List<ItemAtdEmpOneSchLocation> itemAtdEmpOneSchLocation = null;

    @SerializedName("leave_data")
    @Expose
    private List<ItemAtdEmpOneSchLeaveData> leaveData = null;

    @SerializedName("ot_data")
    @Expose
    private List<ItemAtdEmpOneSchOtData> otData = null;

    @SerializedName("ot_rule")
    @Expose
    private List<ItemAtdEmpOneSchOtRule> otRule = null;

    /*getters*/
    public List<ItemAtdEmpOneSchClass> getAtdClasses() {
        return itemAtdEmpOneSchClass;
    }

    public String getCode() {
        return code;
    }

    public Object getErrtrace() {
        return errtrace;
    }

    public List<ItemAtdEmpOneSchLeaveData> getLeaveData() {
        return leaveData;
    }

    public List<ItemAtdEmpOneSchLocation> getLocation() {
        return itemAtdEmpOneSchLocation;
    }

    public String getMsg() {
        return msg;
    }

    public List<ItemAtdEmpOneSchOtData> getOtData() {
        return otData;
    }

    public List<ItemAtdEmpOneSchOtRule> getOtRule() {
        return otRule;
    }

    public String getStatus() {
        return status;
    }

    /*setters*/
    public void setAtdClasses(List<ItemAtdEmpOneSchClass> itemAtdEmpOneSchClass) {
        this.itemAtdEmpOneSchClass = itemAtdEmpOneSchClass;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrtrace(Object errtrace) {
        this.errtrace = errtrace;
    }

    public void setLeaveData(List<ItemAtdEmpOneSchLeaveData> leaveData) {
        this.leaveData = leaveData;
    }

    public void setLocation(List<ItemAtdEmpOneSchLocation> itemAtdEmpOneSchLocation) {
        this.itemAtdEmpOneSchLocation = itemAtdEmpOneSchLocation;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOtData(List<ItemAtdEmpOneSchOtData> otData) {
        this.otData = otData;
    }

    public void setOtRule(List<ItemAtdEmpOneSchOtRule> otRule) {
        this.otRule = otRule;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
