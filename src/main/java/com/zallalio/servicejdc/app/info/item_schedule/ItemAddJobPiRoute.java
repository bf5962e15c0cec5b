/*
 * Holds a route name and pi_route_sn value and converts them to and from JSON with Gson, under the
 * @SerializedName keys. Each call builds its own Gson with StringAdapterFactory registered, so
 * both directions share the same String handling.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemAddJobPiRoute implements Serializable {

    /**
     * For a null item Gson writes the four-letter text null, not an empty object.
     */
    public static String convItemToString(ItemAddJobPiRoute mItem) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(mItem);
    }

    /**
     * Null or empty input gives null. Malformed JSON throws JsonSyntaxException to the caller.
     */
    public static ItemAddJobPiRoute convStringToItem(String strData) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(strData, ItemAddJobPiRoute.class);
    }

    @Expose
    @SerializedName("pi_route_name")
    private String piRouteName;

    @Expose
    @SerializedName("pi_route_sn")
    private String piRouteSn;

    public String getPiRouteName() {
        return piRouteName;
    }

    public String getPiRouteSn() {
        return piRouteSn;
    }

    public void setPiRouteName(String piRouteName) {
        this.piRouteName = piRouteName;
    }

    public void setPiRouteSn(String piRouteSn) {
        this.piRouteSn = piRouteSn;
    }

}
