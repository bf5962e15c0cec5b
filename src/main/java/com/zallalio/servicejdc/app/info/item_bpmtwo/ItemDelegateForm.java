/*
 * Holds a form_name and form_id pair read from JSON, the element type of ItemDelegateSet's forms
 * list, and converts one object or a list to JSON text and back. The writers and the item reader
 * build a new Gson with StringAdapterFactory per call, and the list reader gives a Guava TypeToken
 * type to GsonHelper.fromJson2. Both fields default to "" and have only getters.
 */
package com.zallalio.servicejdc.app.info.item_bpmtwo;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ItemDelegateForm implements Serializable
{
    @Expose
    @SerializedName("form_name")
    private String form_name = "";
    @Expose
    @SerializedName("form_id")
    private String form_id = "";

    public static String convItemToString(ItemDelegateForm item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(item);
    }

    public static String convListToString(List<ItemDelegateForm> list)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(list);
    }

    public static ItemDelegateForm convStringToItem(String str)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.fromJson(str, ItemDelegateForm.class);
    }

    public static List<ItemDelegateForm> convStringToList(String str)
    {
        // This is Guava's TypeToken, not Gson's, but its getType still yields the parameterized
        // List type needed to build ItemDelegateForm elements.
        Type type = new TypeToken<List<ItemDelegateForm>>()
        {
        }.getType();
        return GsonHelper.fromJson2(str, type);
    }

    public String getForm_id()
    {
        return form_id;
    }

    public String getForm_name()
    {
        return form_name;
    }
}
