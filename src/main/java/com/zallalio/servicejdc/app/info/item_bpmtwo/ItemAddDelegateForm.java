/*
 * Holds a form's form_name and form_id as read from JSON, along with helpers that convert one
 * object or a list to JSON text and back. The writers and the single-item reader build a new Gson
 * with StringAdapterFactory on each call, while the list reader passes a Guava TypeToken's
 * List<ItemAddDelegateForm> type to GsonHelper.fromJson2. Both fields start as "", so a parsed
 * object keeps "" for any key the JSON leaves out, and only getters are exposed.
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

public class ItemAddDelegateForm implements Serializable
{
    @Expose
    @SerializedName("form_name")
    private String form_name = "";
    @Expose
    @SerializedName("form_id")
    private String form_id = "";

    public static String convItemToString(ItemAddDelegateForm item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(item);
    }

    public static String convListToString(List<ItemAddDelegateForm> list)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(list);
    }

    public static ItemAddDelegateForm convStringToItem(String str)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Returns null for null or empty input rather than an object with default fields.
        return gsonObj.fromJson(str, ItemAddDelegateForm.class);
    }

    public static List<ItemAddDelegateForm> convStringToList(String str)
    {
        Type type = new TypeToken<List<ItemAddDelegateForm>>()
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
