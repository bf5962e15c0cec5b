/*
 * Describes a response of status, code and msg strings with a list of ItemFlowForm entries under
 * "data" and an errtrace whose type follows whatever JSON it holds. Conversion to and from JSON
 * happens only in the two static helpers, each building its own Gson with StringAdapterFactory
 * registered. Fields have no setters, so the getters expose defaults or deserialized values.
 */
package com.zallalio.servicejdc.app.info.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemFlowForm;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoGetFlowFormList implements Serializable {
    @Expose
    @SerializedName("status")
    private String status = "";
    @Expose
    @SerializedName("code")
    private String code = "";
    @Expose
    @SerializedName("msg")
    private String msg = "";
    /**
     * An empty ArrayList by default, so a missing "data" key still leaves a usable list.
     */
    @Expose
    @SerializedName("data")
    private List<ItemFlowForm> data = new ArrayList<>();
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;

    public static String convItemToString(InfoGetFlowFormList infoGetFlowFormList) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(infoGetFlowFormList);
    }

    public static InfoGetFlowFormList convStringToItem(String obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.fromJson(obj, InfoGetFlowFormList.class);
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Hands back the held list, not a copy, so edits by the caller change this response.
     */
    public List<ItemFlowForm> getData() {
        return this.data;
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
