/*
 * Holds the flag below and a source-type name, and converts the whole object to and from JSON.
 * Each call builds a new Gson that registers StringAdapterFactory.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemGsonApplyOvByNormalClass implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemGsonApplyOvByNormalClass";

    //==========================================================

    //==========================================================
    //===	Format	===
    //==========================================================
    public boolean
            isApplyOvByNormalClass = false; // 是否為 [以一般班抵免補休]；亦即使否預計刪除「預計加班項目」
    /**
     * Stored as the enum constant's name, not the enum itself, so the JSON carries "origin" or
     * "adjust". Gson uses the implicit no-argument constructor, so a JSON object without this key
     * leaves it at "origin".
     */
    public String
            sSourceType = countSourceType.origin.name();
    //==========================================================
    //===	Enum	===
    //==========================================================
    /**
     * 預計加班項目 統計的資料來源類型
     */
    public static enum countSourceType{
        /**
         * Renaming a constant changes the text written to sSourceType, and values stored under the
         * old name would no longer match the enum.
         */
        origin,
        adjust,
    }

    //==========================================================
    //===	JSON	===
    //==========================================================
    public static String convItemToString(ItemGsonApplyOvByNormalClass item){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(item);
    }

    public static ItemGsonApplyOvByNormalClass convStringToItem(String str){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .fromJson(str, ItemGsonApplyOvByNormalClass.class);
    }
}
