/*
 * Carries a service response of status, code and msg strings, a list of ItemAllowReturnSignature
 * entries under "data", and a free-form errtrace value. The static helpers turn a whole response
 * into JSON and back with a Gson that registers StringAdapterFactory, building a new Gson on every
 * call. Only getters exist, so field contents come from the defaults or from deserialization.
 */
package com.zallalio.servicejdc.app.info.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemAllowReturnSignature;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoAllowReturnSignature implements Serializable {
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
    private List<ItemAllowReturnSignature> data = new ArrayList<>();
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;

    public static String convItemToString(InfoAllowReturnSignature infoAllowReturnSignature) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(infoAllowReturnSignature);
    }

    public static InfoAllowReturnSignature convStringToItem(String obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.fromJson(obj, InfoAllowReturnSignature.class);
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Returns the held list itself rather than a copy.
     */
    public List<ItemAllowReturnSignature> getData() {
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
