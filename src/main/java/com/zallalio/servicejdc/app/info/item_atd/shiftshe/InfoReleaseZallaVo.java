/*
 * Holds a reply of code, status, msg and errtrace and converts it to and from JSON with a per-call
 * Gson around StringAdapterFactory. Its keys and methods match InfoCancelReleaseZallaVo field for
 * field.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoReleaseZallaVo implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Kept as Object, so any JSON value, including a nested object, fits under errtrace.
     */
    @SerializedName("errtrace")
    @Expose
    private Object errtrace;

    /**
     * A null info serializes to the text null rather than throwing.
     */
    public static String convItemToString(InfoReleaseZallaVo info) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(info);
    }

    public static InfoReleaseZallaVo convStringToItem(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

        return gson.fromJson(json, InfoReleaseZallaVo.class);
    }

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
}
