/*
 * Holds status, code, msg and errtrace strings and converts them to and from JSON with Gson
 * instead of org.json. Both methods build a fresh Gson with StringAdapterFactory registered. The
 * SerializedName annotations set the JSON keys to code, errtrace, msg and status.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class InfoDelZallaVo implements Serializable {

    /**
     * The builder does not call excludeFieldsWithoutExposeAnnotation, so the Expose markers do not
     * limit which fields are written here. A null item is written as the text null.
     */
    public static String convItemToString(InfoDelZallaVo item)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(item);

        return json;

    }

    /**
     * A null json returns null. Malformed text is not caught here, so Gson's JsonSyntaxException
     * reaches the caller.
     */
    public static InfoDelZallaVo convStringToItem(String json) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        InfoDelZallaVo result = gson.fromJson(json, InfoDelZallaVo.class);

        return result;

    }

    @Expose
    @SerializedName("code")
    private String s_code;

    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;


    @Expose
    @SerializedName("msg")
    private String s_msg;


    @Expose
    @SerializedName("status")
    private String s_status;

    public String getCode() {
        return this.s_code;
    }

    public String getErrtrace() {
        return this.s_errtrace;
    }

    public String getMsg() {
        return this.s_msg;
    }

    public String getStatus() {
        return this.s_status;
    }

    public void setCode(String code) {
        this.s_code = code;
    }

    public void setErrtrace(String errtrace) {
        this.s_errtrace = errtrace;
    }

    public void setMsg(String msg) {
        this.s_msg = msg;
    }

    public void setStatus(String status) {
        this.s_status = status;
    }

}
