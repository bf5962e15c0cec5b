/*
 * Holds one record read from JSON: user_sn, user_id, user_name, a start_date and end_date, forms
 * as ItemDelegateForm objects, an is_enabled marker and a delegate_sn. Gson maps the nested forms
 * array with the same reflective mapping, so a single convStringToItem call builds the whole tree.
 * The writers and the item reader make a fresh Gson with StringAdapterFactory per call, and the
 * list reader goes through GsonHelper.fromJson2 with a Guava TypeToken type. Only getters are
 * exposed.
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

public class ItemDelegateSet implements Serializable
{
    @Expose
    @SerializedName("user_sn")
    private int user_sn = 0;
    @Expose
    @SerializedName("user_id")
    private String user_id = "";
    @Expose
    @SerializedName("user_name")
    private String user_name = "";
    @Expose
    @SerializedName("start_date")
    private String start_date = "";
    @Expose
    @SerializedName("end_date")
    private String end_date = "";
    /**
     * Starts as an empty list, so getForms returns a non-null list when the JSON omits forms.
     */
    @Expose
    @SerializedName("forms")
    private List<ItemDelegateForm> forms = new ArrayList<>();
    @Expose
    @SerializedName("is_enabled")
    private String is_enabled = "";
    /**
     * delegate_sn is a String while user_sn is an int, so callers must parse and compare them
     * differently.
     */
    @Expose
    @SerializedName("delegate_sn")
    private String delegate_sn = "";

    public static String convItemToString(ItemDelegateSet item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(item);
    }

    public static String convListToString(List<ItemDelegateSet> list)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(list);
    }

    public static ItemDelegateSet convStringToItem(String str)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.fromJson(str, ItemDelegateSet.class);
    }

    public static List<ItemDelegateSet> convStringToList(String str)
    {
        Type type = new TypeToken<List<ItemDelegateSet>>()
        {
        }.getType();
        return GsonHelper.fromJson2(str, type);
    }

    public String getDelegate_sn()
    {
        return delegate_sn;
    }

    public String getEnd_date()
    {
        return end_date;
    }

    public List<ItemDelegateForm> getForms()
    {
        return forms;
    }

    public String getIs_enabled()
    {
        return is_enabled;
    }

    public String getStart_date()
    {
        return start_date;
    }

    public String getUser_id()
    {
        return user_id;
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
