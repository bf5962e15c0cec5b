/*
 * Holds a response of status, code, message, error trace and schedule_sn, and converts it to and
 * from JSON with Gson instead of org.json. Each field's JSON key comes from its @SerializedName
 * value, not the field name, so s_schedule_sn appears as "schedule_sn".
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoAddZallaVoPeriod implements Serializable {

    @Expose
    @SerializedName("status")
    private String s_status;
    @Expose
    @SerializedName("code")
    private String s_code;
    @Expose
    @SerializedName("msg")
    private String s_msg;
    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;
    @Expose
    @SerializedName("schedule_sn")
    private String s_schedule_sn;

    public InfoAddZallaVoPeriod() {
        super();
    }

    /**
     * Builds a new Gson per call with StringAdapterFactory registered, the same configuration as
     * convStringToItem, so the two stay matched only while both builders agree. A null item gives
     * the text "null".
     */
    public static String convItemToString(InfoAddZallaVoPeriod item) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(item);

    }

    /**
     * Unlike the org.json classes, this fills in no defaults and catches no errors. Keys absent
     * from the text leave their fields null, malformed text throws Gson's JsonSyntaxException, and
     * null or empty text returns null.
     */
    public static InfoAddZallaVoPeriod convStringToItem(String strItem){

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.fromJson(strItem,InfoAddZallaVoPeriod.class);
    }

    public String getCode() {
        return s_code;
    }

    public String getErrtrace() {
        return s_errtrace;
    }

    public String getMsg() {
        return s_msg;
    }

    public String getSchedule_sn() {
        return s_schedule_sn;
    }

    public String getStatus() {
        return s_status;
    }

    public void setCode(String s_code) {
        this.s_code = s_code;
    }

    public void setErrtrace(String s_errtrace) {
        this.s_errtrace = s_errtrace;
    }

    public void setMsg(String s_msg) {
        this.s_msg = s_msg;
    }

    public void setSchedule_sn(String s_schedule_sn) {
        this.s_schedule_sn = s_schedule_sn;
    }

    public void setStatus(String s_status) {
        this.s_status = s_status;
    }
}
