/*
 * Holds a reply made of the keys code, status, msg and errtrace, and turns it to and from JSON
 * text with Gson built around StringAdapterFactory. Each static converter creates its own Gson, so
 * calls share no state and can run in any order.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoCancelReleaseZallaVo implements Serializable {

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
     * Declared as Object, so the errtrace key can hold an object, an array or a plain value
     * without a type mismatch.
     */
    @SerializedName("errtrace")
    @Expose
    private Object errtrace;

    public static String convItemToString(InfoCancelReleaseZallaVo info) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(info);
    }

    /**
     * A null or empty json string gives null, not an object, and malformed text throws an
     * unchecked Gson exception.
     */
    public static InfoCancelReleaseZallaVo convStringToItem(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

        return gson.fromJson(json, InfoCancelReleaseZallaVo.class);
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
