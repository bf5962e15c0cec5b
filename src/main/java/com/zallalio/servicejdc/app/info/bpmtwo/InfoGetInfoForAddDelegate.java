/*
 * Holds a response that, besides status, code, msg and a free-form errtrace, carries three lists:
 * ItemAddDelegateUser entries under "users", ItemAddDelegateForm entries under "forms" and
 * ItemExistDelegate entries under "delegates". The two static helpers convert the whole response
 * to and from JSON with a Gson that registers StringAdapterFactory, built anew on each call. With
 * no setters, field values come only from the initializers or from Gson's reflective
 * deserialization.
 */
package com.zallalio.servicejdc.app.info.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemAddDelegateForm;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemAddDelegateUser;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemExistDelegate;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoGetInfoForAddDelegate implements Serializable {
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
     * Each of the three lists starts empty, so a response missing any of "users", "forms" or
     * "delegates" still gives its getter a list rather than null.
     */
    @Expose
    @SerializedName("users")
    private List<ItemAddDelegateUser> users = new ArrayList<>();
    @Expose
    @SerializedName("forms")
    private List<ItemAddDelegateForm> forms = new ArrayList<>();
    @Expose
    @SerializedName("delegates")
    private List<ItemExistDelegate> delegates = new ArrayList<>();
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;

    public static String convItemToString(InfoGetInfoForAddDelegate infoGetInfoForAddDelegate) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(infoGetInfoForAddDelegate);
    }

    /**
     * A null input returns null; malformed JSON throws JsonSyntaxException.
     */
    public static InfoGetInfoForAddDelegate convStringToItem(String obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.fromJson(obj, InfoGetInfoForAddDelegate.class);
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Returns the held list itself; the same holds for getForms and getUsers.
     */
    public List<ItemExistDelegate> getDelegates() {
        return this.delegates;
    }

    public Object getErrtrace() {
        return this.errtrace;
    }

    public List<ItemAddDelegateForm> getForms() {
        return this.forms;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getStatus() {
        return this.status;
    }

    public List<ItemAddDelegateUser> getUsers() {
        return this.users;
    }

}
