/*
 * Represents a response carrying status, code and msg strings, a list of ItemDelegateSet entries
 * under "data" and a free-form errtrace. The static convItemToString and convStringToItem helpers
 * round-trip the whole response through JSON using a Gson that registers StringAdapterFactory, so
 * an instance written by one can be read back by the other.
 */
package com.zallalio.servicejdc.app.info.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemDelegateSet;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoGetDelegateSetList implements Serializable {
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
    @SerializedName("data")
    private List<ItemDelegateSet> data = new ArrayList<>();
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;

    public static String convItemToString(InfoGetDelegateSetList infoGetDelegateSetList) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(infoGetDelegateSetList);
    }

    public static InfoGetDelegateSetList convStringToItem(String obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        // Null input returns null and malformed JSON throws JsonSyntaxException.
        return gson.fromJson(obj, InfoGetDelegateSetList.class);
    }

    public String getCode() {
        return this.code;
    }

    public List<ItemDelegateSet> getData() {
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
