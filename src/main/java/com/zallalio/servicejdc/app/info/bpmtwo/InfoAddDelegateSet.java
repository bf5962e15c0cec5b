/*
 * Wraps a service response made of status, code and msg strings plus a free-form errtrace value,
 * converted to and from JSON by the two static helpers through a Gson that registers
 * StringAdapterFactory. There are no setters, so the values come from the field defaults or from
 * Gson's reflective deserialization.
 */
package com.zallalio.servicejdc.app.info.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoAddDelegateSet implements Serializable {
    @Expose
    @SerializedName("status")
    private String status = "";
    @Expose
    @SerializedName("code")
    private String code = "";
    @Expose
    @SerializedName("msg")
    private String msg = "";
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;

    public static String convItemToString(InfoAddDelegateSet infoAddDelegateSet) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(infoAddDelegateSet);
    }

    public static InfoAddDelegateSet convStringToItem(String obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.fromJson(obj, InfoAddDelegateSet.class);
    }

    public String getCode() {
        return this.code;
    }

    public Object getErrtrace() {
        return this.errtrace;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getStatus() {
        return this.status;
    }

}
