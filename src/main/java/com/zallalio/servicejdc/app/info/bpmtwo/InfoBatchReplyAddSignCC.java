/*
 * Holds a response of status, code and msg strings with a free-form errtrace value, and converts
 * it to and from JSON through a per-call Gson that registers StringAdapterFactory. Nothing in the
 * class sets its fields after construction apart from Gson's reflection.
 */
package com.zallalio.servicejdc.app.info.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoBatchReplyAddSignCC implements Serializable {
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

    public static String convItemToString(InfoBatchReplyAddSignCC infoBatchReplyAddSignCC) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(infoBatchReplyAddSignCC);
    }

    /**
     * Returns whatever the JSON holds without checking status or code; a null input gives null and
     * malformed JSON throws JsonSyntaxException.
     */
    public static InfoBatchReplyAddSignCC convStringToItem(String obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.fromJson(obj, InfoBatchReplyAddSignCC.class);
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
