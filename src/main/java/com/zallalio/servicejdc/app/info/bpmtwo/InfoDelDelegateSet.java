/*
 * Models a response with status, code and msg strings and an errtrace value of any JSON shape,
 * with static helpers that serialize and parse it through a Gson carrying StringAdapterFactory.
 * The three strings default to empty, so keys absent from the JSON read back as "" instead of
 * null.
 */
package com.zallalio.servicejdc.app.info.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoDelDelegateSet implements Serializable {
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

    /**
     * A fresh GsonBuilder runs on each call, so no Gson instance is shared between calls or
     * threads.
     */
    public static String convItemToString(InfoDelDelegateSet infoDelDelegateSet) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(infoDelDelegateSet);
    }

    public static InfoDelDelegateSet convStringToItem(String obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.fromJson(obj, InfoDelDelegateSet.class);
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
