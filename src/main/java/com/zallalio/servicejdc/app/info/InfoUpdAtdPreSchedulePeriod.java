/*
 * Converts a reply holding code, status, msg and errtrace, all strings, to and from JSON with
 * Gson, after registering StringAdapterFactory on a builder made fresh for each call. The fields
 * carry an s_ prefix, but @SerializedName binds them to the unprefixed JSON keys, and the
 * accessors use the unprefixed names too.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoUpdAtdPreSchedulePeriod implements Serializable {

    //<editor-fold desc="Attribute">
    @Expose
    @SerializedName("code")
    private String s_code;
    @Expose
    @SerializedName("status")
    private String s_status;
    @Expose
    @SerializedName("msg")
    private String s_msg;
    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;
    //</editor-fold>

    //<editor-fold desc="Static Method">
    public static String convItemToString(InfoUpdAtdPreSchedulePeriod value) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        // Passing a null value produces the text "null" rather than an empty object.
        return gson.toJson(value);
    }

    public static InfoUpdAtdPreSchedulePeriod convStringToItem(String strJson) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        // Null or empty input yields null, and malformed text throws JsonSyntaxException instead
        // of being caught here.
        return gson.fromJson(strJson, InfoUpdAtdPreSchedulePeriod.class);
    }
    //</editor-fold>

    //<editor-fold desc="Getter Setter">
    public String getCode() {
        return s_code;
    }

    public void setCode(String code) {
        this.s_code = code;
    }

    public String getStatus() {
        return s_status;
    }

    public void setStatus(String status) {
        this.s_status = status;
    }

    public String getMsg() {
        return s_msg;
    }

    public void setMsg(String msg) {
        this.s_msg = msg;
    }

    public String getErrtrace() {
        return s_errtrace;
    }

    /**
     * A plain setter with no checks; a null stored here is handled by Gson when convItemToString
     * writes the object.
     */
    public void setErrtrace(String errtrace) {
        this.s_errtrace = errtrace;
    }
    //</editor-fold>
}
