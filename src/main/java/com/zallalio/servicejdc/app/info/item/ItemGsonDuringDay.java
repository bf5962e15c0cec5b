/*
 * Holds the first and last day of a period as date strings, both null until set. It converts the
 * object to and from JSON with a new Gson that registers StringAdapterFactory on each call.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemGsonDuringDay implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemGsonDuringDay";

    //================================================
    //===   Format  ===
    //================================================
    public String
            first_day_of_during		= null, // YYYY/MM/DD
            last_day_of_during		= null; // YYYY/MM/DD

    //================================================
    //===   GSON    ===
    //================================================
    public static String convItemToString(ItemGsonDuringDay item){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(item);
    }

    /**
     * Gson builds the item with the implicit no-argument constructor, so a key absent from the
     * JSON leaves that date null.
     */
    public static ItemGsonDuringDay convStringToItem(String str){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .fromJson(str, ItemGsonDuringDay.class);
    }
}
