/*
 * Holds a pair of string values read from the JSON keys "liff_id" and "type", and converts a
 * single instance to and from a JSON string with a Gson that has StringAdapterFactory registered.
 */
package com.zallalio.servicejdc.app.info.Item_csp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemLiffs implements Serializable {
    @Expose
    @SerializedName("liff_id")
    private String sLiff_id;
    @Expose
    @SerializedName("type")
    private String sType;

    /**
     * Builds a fresh Gson on each call; since the builder never calls
     * excludeFieldsWithoutExposeAnnotation, the Expose marks do not filter which fields are
     * written.
     */
    public static String convItemToString(ItemLiffs itemLiffs) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.toJson(itemLiffs);
    }

    /**
     * A null input yields null, and malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static ItemLiffs convStringToItem(String obj) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create();
        return gson.fromJson(obj, ItemLiffs.class);
    }

    public String getLiff_id() {
        return this.sLiff_id;
    }

    public String getType() {
        return this.sType;
    }

    public void setLiff_id(String str) {
        this.sLiff_id = str;
    }

    public void setType(String str) {
        this.sType = str;
    }
}
