/*
 * Holds a user serial number and two flag fields, all as strings, and converts single items, lists
 * and string-keyed maps to and from JSON. Items and lists are written and items read with a Gson
 * that registers StringAdapterFactory. Both map conversions use a plain Gson, so whatever that
 * factory changes does not apply to maps. Lists are read through GsonHelper.fromJson2.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class ItemGsonAssignTo implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemGsonAssignTo";
	//-------------------------------------------------
	public String user_sn;
	public String can_close;
	public String can_reportback;
	
    //==========================================================
    //=== GSON ===
    //==========================================================
    public static String convItemToString(ItemGsonAssignTo item){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(item);
    }
    public static String convListToString(List<ItemGsonAssignTo> list){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(list);
    }
    public static String convMapToString(LinkedHashMap<String, ItemGsonAssignTo>map){
        // The LinkedHashMap keeps insertion order, so the JSON object lists its keys in the order
        // they were added.
        return new Gson().toJson(map);
    }

    //----------------------
    public static ItemGsonAssignTo convStringToItem(String str){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .fromJson(str, ItemGsonAssignTo.class);
    }

    // 給確定內容字串型態用
    public static List<ItemGsonAssignTo> convStringToList(String str){
        return GsonHelper.fromJson2(str, new TypeToken<List<ItemGsonAssignTo>>(){}.getType());
    }

    public static LinkedHashMap<String, ItemGsonAssignTo> convStringToMap(String str){
        // Expects a JSON object whose values are item objects. Only getType() of the Guava
        // TypeToken is used; it hands Gson the full generic type, so each value becomes an
        // ItemGsonAssignTo and the keys keep the order read.
        return new Gson().fromJson(str, new com.google.common.reflect.TypeToken<LinkedHashMap<String, ItemGsonAssignTo>>() { }.getType());
    }
}
