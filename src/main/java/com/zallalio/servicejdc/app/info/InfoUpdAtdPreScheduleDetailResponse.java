/*
 * Maps a reply with code, status, msg and errtrace to and from JSON through Gson. Each of the two
 * static methods builds its own Gson with StringAdapterFactory registered. The getters and setters
 * only expose the fields that Gson fills or reads.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoUpdAtdPreScheduleDetailResponse implements Serializable {

    //<editor-fold desc="Attribute">
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String msg;
    /**
     * Declared as Object rather than String, so callers get an untyped value from getErrtrace and
     * must check or cast it themselves.
     */
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;
    //</editor-fold>

    //<editor-fold desc="Static Method">
    public static String convItemToString(InfoUpdAtdPreScheduleDetailResponse value) {
        // A new Gson instance is built on every call. A null value serializes to the text "null".
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(value);
    }

    public static InfoUpdAtdPreScheduleDetailResponse convStringToItem(String strJson) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // text. JSON keys that match no field are ignored.
        return gson.fromJson(strJson, InfoUpdAtdPreScheduleDetailResponse.class);
    }
    //</editor-fold>

    //<editor-fold desc="Getter Setter">
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getErrtrace() {
        return errtrace;
    }

    public void setErrtrace(Object errtrace) {
        this.errtrace = errtrace;
    }
    //</editor-fold>
}
