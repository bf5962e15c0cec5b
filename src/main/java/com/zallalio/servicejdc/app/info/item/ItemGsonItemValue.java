/*
 * Holds an item id and its value as strings, and converts single items, lists and string-keyed
 * maps to and from JSON. Items and lists are written and items read with a Gson that registers
 * StringAdapterFactory, while both map conversions use a plain Gson without it.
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

public class ItemGsonItemValue implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemGsonItemValue";



    //==========================================================
    //===	Format	===
    //==========================================================
	public String 	item_id;
	public String 	item_value;
	
	

    
    //==========================================================
    //===	JSON	===
    //==========================================================
    public static String convItemToString(ItemGsonItemValue item){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(item);
    }
    public static String convListToString(List<ItemGsonItemValue> list){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .toJson(list);
    }
    public static String convMapToString(LinkedHashMap<String, ItemGsonItemValue>map){
        // Writes a JSON object keyed by the map's keys in insertion order; the values are written
        // without StringAdapterFactory.
        return new Gson().toJson(map);
    }

    //----------------------
    public static ItemGsonItemValue convStringToItem(String str){
        return
                new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory())
                        .create()
                        .fromJson(str, ItemGsonItemValue.class);
    }

    // 給確定內容字串型態用
    public static List<ItemGsonItemValue> convStringToList(String str){
        // Passes the full List type to GsonHelper.fromJson2, so the elements come back as
        // ItemGsonItemValue objects rather than generic maps.
        return GsonHelper.fromJson2(str, new TypeToken<List<ItemGsonItemValue>>(){}.getType());
    }

    public static LinkedHashMap<String, ItemGsonItemValue> convStringToMap(String str){
        // Expects a JSON object whose keys become map keys in the order read. The Guava TypeToken
        // is used only for getType().
        return new Gson().fromJson(str, new com.google.common.reflect.TypeToken<LinkedHashMap<String, ItemGsonItemValue>>() { }.getType());
    }
	
	
}
