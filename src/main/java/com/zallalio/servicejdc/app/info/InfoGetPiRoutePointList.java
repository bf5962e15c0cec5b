/*
 * Holds one response whose "data" key carries a list of ItemGetPiRoutePointData, together with
 * status, code, msg and errtrace strings, and turns it into JSON and back with Gson. Each call to
 * a converter creates a new Gson with StringAdapterFactory registered, so both directions use the
 * same adapters. The elements of data are mapped through ItemGetPiRoutePointData's own fields and
 * annotations.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_schedule.ItemGetPiRoutePointData;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoGetPiRoutePointList implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("data")
    @Expose
    private List<ItemGetPiRoutePointData> data = null;
    @SerializedName("errtrace")
    @Expose
    private String errtrace;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * A null item comes out as the text "null" from Gson.
     */
    public static String convItemToString(InfoGetPiRoutePointList item){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(item);
    }

    /**
     * Gson returns null for null input; malformed text raises JsonSyntaxException, which reaches
     * the caller because nothing here catches it.
     */
    public static InfoGetPiRoutePointList convStringToItem(String str){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(str, InfoGetPiRoutePointList.class);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ItemGetPiRoutePointData> getData() {
        return data;
    }

    public void setData(List<ItemGetPiRoutePointData> data) {
        this.data = data;
    }

    public String getErrtrace() {
        return errtrace;
    }

    public void setErrtrace(String errtrace) {
        this.errtrace = errtrace;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
