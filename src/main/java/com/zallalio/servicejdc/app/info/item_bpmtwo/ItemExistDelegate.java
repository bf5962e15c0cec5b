/*
 * Holds a user_sn, a start_date and end_date, and forms, read from JSON with only getters exposed.
 * Unlike ItemDelegateSet, forms here is a List<String> rather than a list of ItemDelegateForm
 * objects. Helpers convert one object or a list to and from JSON text, each building a new Gson
 * with StringAdapterFactory, except the list reader, which uses GsonHelper.fromJson2 with a Guava
 * TypeToken type.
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
import java.util.ArrayList;
import java.util.List;

public class ItemExistDelegate implements Serializable
{
    @Expose
    @SerializedName("user_sn")
    private int user_sn = 0;
    @Expose
    @SerializedName("start_date")
    private String start_date = "";
    @Expose
    @SerializedName("end_date")
    private String end_date = "";
    /**
     * Starts empty, so a missing forms key still gives a non-null list from getForms.
     */
    @Expose
    @SerializedName("forms")
    private List<String> forms = new ArrayList<>();

    public static String convItemToString(ItemExistDelegate item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(item);
    }

    public static String convListToString(List<ItemExistDelegate> list)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(list);
    }

    public static ItemExistDelegate convStringToItem(String str)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Returns null when str is null or empty.
        return gsonObj.fromJson(str, ItemExistDelegate.class);
    }

    public static List<ItemExistDelegate> convStringToList(String str)
    {
        Type type = new TypeToken<List<ItemExistDelegate>>()
        {
        }.getType();
        return GsonHelper.fromJson2(str, type);
    }

    public String getEnd_date()
    {
        return end_date;
    }

    public List<String> getForms()
    {
        return forms;
    }

    public String getStart_date()
    {
        return start_date;
    }

    public int getUser_sn()
    {
        return user_sn;
    }
}
