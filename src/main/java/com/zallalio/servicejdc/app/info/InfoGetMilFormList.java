/*
 * Holds one response carrying a list of strings under "mil_forms" alongside the status, code, msg
 * and errtrace strings, and converts it to and from JSON with Gson. Both static converters build a
 * fresh Gson with StringAdapterFactory registered, so writing and reading go through the same
 * adapters. JSON keys come from the @SerializedName values, not from the Java field names.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoGetMilFormList implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("errtrace")
    @Expose
    private String errtrace;
    @SerializedName("mil_forms")
    @Expose
    private List<String> milForms = null;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Gson writes a null item as the text "null" rather than an empty object.
     */
    public static String convItemToString(InfoGetMilFormList item){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(item);
    }

    /**
     * Gson returns null for null input and throws JsonSyntaxException on malformed JSON; nothing
     * is caught here, so callers see that exception.
     */
    public static InfoGetMilFormList convStringToItem(String str){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(str, InfoGetMilFormList.class);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrtrace() {
        return errtrace;
    }

    public void setErrtrace(String errtrace) {
        this.errtrace = errtrace;
    }

    public List<String> getMilForms() {
        return milForms;
    }

    public void setMilForms(List<String> milForms) {
        this.milForms = milForms;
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
