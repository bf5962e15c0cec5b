/*
 * Holds a user_name and a numeric user_sn read from JSON, plus helpers that turn one object or a
 * list into JSON text and back. The writers and the item reader each build a fresh Gson with
 * StringAdapterFactory, and the list reader passes a Guava TypeToken type to GsonHelper.fromJson2.
 * The defaults are "" and 0, which are kept for any key the JSON omits, and there are no setters.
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

public class ItemAddDelegateUser implements Serializable
{
    @Expose
    @SerializedName("user_name")
    private String user_name = "";
    /**
     * Because this is an int, a JSON object without user_sn reads as 0, so 0 also stands for an
     * absent value.
     */
    @Expose
    @SerializedName("user_sn")
    private int user_sn = 0;

    public static String convItemToString(ItemAddDelegateUser item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(item);
    }

    public static String convListToString(List<ItemAddDelegateUser> list)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(list);
    }

    public static ItemAddDelegateUser convStringToItem(String str)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.fromJson(str, ItemAddDelegateUser.class);
    }

    public static List<ItemAddDelegateUser> convStringToList(String str)
    {
        Type type = new TypeToken<List<ItemAddDelegateUser>>()
        {
        }.getType();
        return GsonHelper.fromJson2(str, type);
    }

    public String getUser_name()
    {
        return user_name;
    }

    public int getUser_sn()
    {
        return user_sn;
    }
}
