/*
 * Wraps a schedule-period response and converts it to and from JSON with a Gson that has
 * StringAdapterFactory registered, building a new Gson on every call. Callers read the outcome
 * through getStatus, getCode, getMsg and getErrtrace, and the entries through getData.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_atd.ItemZallaVoPeriod;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

/**
 * The response for schedule periods. It has the same envelope as the schedule list response, but
 * the data entries are ItemZallaVoPeriod.
 */
public class InfoGetZallaVoPeriod implements Serializable {

    @Expose
    @SerializedName("data")
    private List<ItemZallaVoPeriod> lst_data;
    @Expose
    @SerializedName("status")
    private String s_status;
    @Expose
    @SerializedName("msg")
    private String s_msg;
    @Expose
    @SerializedName("code")
    private String s_code;
    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;

    /**
     * Gson can build the object through this no-argument constructor, so fields whose keys are
     * absent from the JSON remain null.
     */
    public InfoGetZallaVoPeriod() {

    }

    public static String convItemToString (InfoGetZallaVoPeriod item) {
        final Gson GSON = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return GSON.toJson(item);
    }
    public static InfoGetZallaVoPeriod convStringToItem (String jsonString) {
        final Gson GSON = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        // Because the field declares List<ItemZallaVoPeriod>, the class literal is enough for Gson
        // to build typed entries. Returns null when jsonString is null.
        return GSON.fromJson(jsonString, InfoGetZallaVoPeriod.class);
    }


    public String getCode() {
        return s_code;
    }
    /**
     * Returns the stored list, not a copy, so changes a caller makes to it change this object. The
     * value is null when "data" was absent.
     */
    public List<ItemZallaVoPeriod> getData() {
        return lst_data;
    }
    public String getErrtrace() {
        return s_errtrace;
    }
    public String getMsg() {
        return s_msg;
    }
    public String getStatus() {
        return s_status;
    }

    public void setCode(String code) {
        this.s_code = code;
    }
    /**
     * Stores the given list reference as is, with no copy and no null check.
     */
    public void setData(List<ItemZallaVoPeriod> lst_data) {
        this.lst_data = lst_data;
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
