/*
 * Holds one response whose "data" key carries a list of ItemGetPiRouteData, with status, code, msg
 * and errtrace strings, and converts it to and from JSON with Gson. Each converter builds its own
 * Gson with StringAdapterFactory registered, and Gson maps the elements of data using
 * ItemGetPiRouteData's own fields and annotations. The JSON key of each field comes from its
 * @SerializedName value.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_schedule.ItemGetPiRouteData;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoGetPiRouteList implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("data")
    @Expose
    private List<ItemGetPiRouteData> data = null;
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
     * Gson writes a null item as the text "null", not as an empty object.
     */
    public static String convItemToString(InfoGetPiRouteList item){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(item);
    }

    /**
     * Null input returns null, and malformed JSON throws JsonSyntaxException, which is not caught
     * here.
     */
    public static InfoGetPiRouteList convStringToItem(String str){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(str, InfoGetPiRouteList.class);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ItemGetPiRouteData> getData() {
        return data;
    }

    public void setData(List<ItemGetPiRouteData> data) {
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
