/*
 * Holds a form ID and form name and converts them to and from JSON with Gson, using the keys given
 * by @SerializedName. Both converters build a new Gson with StringAdapterFactory registered, so
 * writing and reading handle String fields the same way.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemAddJobPiForm implements Serializable {

    public static String convItemToString(ItemAddJobPiForm mItem) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(mItem);
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON,
     * which this method does not catch.
     */
    public static ItemAddJobPiForm convStringToItem(String strData) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(strData, ItemAddJobPiForm.class);
    }

    @Expose
    @SerializedName("pi_form_id")
    private String piFormId;

    @Expose
    @SerializedName("pi_form_name")
    private String piFormName;

    public String getPiFormId() {
        return piFormId;
    }

    public String getPiFormName() {
        return piFormName;
    }

    public void setPiFormId(String piFormId) {
        this.piFormId = piFormId;
    }

    public void setPiFormName(String piFormName) {
        this.piFormName = piFormName;
    }

}
