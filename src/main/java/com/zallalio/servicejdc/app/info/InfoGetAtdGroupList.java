/*
 * Models a response envelope (status, code, msg, errtrace) whose data is a list of ItemAtdGroup,
 * serialized to and from JSON with Gson. Both converters build an identical Gson that has
 * StringAdapterFactory registered, so text written by one can be read back by the other. Fields
 * are reached only through their getters and setters.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_atd.ItemAtdGroup;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoGetAtdGroupList implements Serializable {

    /**
     * A new Gson is built on every call, and convStringToItem repeats the same configuration so
     * that both directions stay consistent.
     */
    public static String convItemToString(InfoGetAtdGroupList item) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(item);
    }

    public static InfoGetAtdGroupList convStringToItem(String str) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Gson matches each JSON key to the field named in its SerializedName annotation. Unknown
        // keys are skipped, and missing keys leave their field null.
        return gson.fromJson(str, InfoGetAtdGroupList.class);
    }

    @Expose
    @SerializedName("code")
    private String s_code;

    /**
     * Receives the elements of the JSON "data" array. The getter returns this same list rather
     * than a copy.
     */
    @Expose
    @SerializedName("data")
    private List<ItemAtdGroup> lst_data;

    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;

    @Expose
    @SerializedName("msg")
    private String s_msg;

    @Expose
    @SerializedName("status")
    private String s_status;

    public String getCode() {
        return this.s_code;
    }

    public List<ItemAtdGroup> getData() {
        return this.lst_data;
    }

    public String getErrtrace() {
        return this.s_errtrace;
    }

    public String getMsg() {
        return this.s_msg;
    }

    public String getStatus() {
        return this.s_status;
    }

    public void setCode(String code) {
        this.s_code = code;
    }

    public void setData(List<ItemAtdGroup> data) {
        this.lst_data = data;
    }

    public void setErrtrace(String errtrace) {
        this.s_errtrace = errtrace;
    }

    public void setMsg(String msg) {
        this.s_msg = msg;
    }

    public void setStatus(String status) {
        this.s_status = status;
    }
}
