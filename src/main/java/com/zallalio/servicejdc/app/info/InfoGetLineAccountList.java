/*
 * Holds the account list reply and converts it to and from JSON text with Gson. Each direction
 * builds its own Gson with StringAdapterFactory, and the field names are mapped by
 * @SerializedName.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.Item_csp.ItemGetLineAccountListData;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the account list query: the usual status, code, msg and errtrace, and in data the
 * accounts, mapped with Gson.
 */
public class InfoGetLineAccountList implements Serializable {

    public static String convItemToString(InfoGetLineAccountList item) {
        // Both directions use StringAdapterFactory, so string handling is the same when writing
        // and reading.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // The builder does not call excludeFieldsWithoutExposeAnnotation, so @Expose has no effect
        // here and every non-static, non-transient field is written.
        return gson.toJson(item);
    }

    public static InfoGetLineAccountList convStringToItem(String str) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Gson returns null for null or empty input.
        return gson.fromJson(str, InfoGetLineAccountList.class);
    }

    /**
     * The JSON key "code" is stored in s_code. Only data, msg and status have getters, so code and
     * errtrace can be read only through the JSON text.
     */
    @Expose
    @SerializedName("code")
    private String s_code;

    @Expose
    @SerializedName("data")
    private List<ItemGetLineAccountListData> lst_data;

    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;

    @Expose
    @SerializedName("msg")
    private String s_msg;

    @Expose
    @SerializedName("status")
    private String s_status;

    /**
     * Returns the held list itself. It is null when the reply had no "data" key.
     */
    public List<ItemGetLineAccountListData> getData() {
        return this.lst_data;
    }

    public String getMsg() {
        return this.s_msg;
    }

    public String getStatus() {
        return this.s_status;
    }

}
