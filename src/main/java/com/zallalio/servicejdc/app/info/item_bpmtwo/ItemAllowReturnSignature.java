/*
 * Holds one signature entry as read from JSON: node id and name, signature_sn, create_dttm, and
 * the signer's user_sn, user_id and user_name, with only getters for callers. Static helpers
 * convert one entry or a list to JSON text and back. Three of them build a new Gson with
 * StringAdapterFactory on every call, while the list reader hands a Guava TypeToken type to
 * GsonHelper.fromJson2.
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

public class ItemAllowReturnSignature implements Serializable
{
    @Expose
    @SerializedName("node_id")
    private String node_id = "";
    @Expose
    @SerializedName("node_name")
    private String node_name = "";
    /**
     * signature_sn and user_sn are ints defaulting to 0, so an entry whose JSON omits them reads
     * as 0.
     */
    @Expose
    @SerializedName("signature_sn")
    private int signature_sn = 0;
    /**
     * Kept as raw text with no date parsing, so its format is whatever the JSON carries.
     */
    @Expose
    @SerializedName("create_dttm")
    private String create_dttm = "";
    @Expose
    @SerializedName("user_sn")
    private int user_sn = 0;
    @Expose
    @SerializedName("user_id")
    private String user_id = "";
    @Expose
    @SerializedName("user_name")
    private String user_name = "";

    public static String convItemToString(ItemAllowReturnSignature item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(item);
    }

    public static String convListToString(List<ItemAllowReturnSignature> list)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(list);
    }

    public static ItemAllowReturnSignature convStringToItem(String str)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.fromJson(str, ItemAllowReturnSignature.class);
    }

    public static List<ItemAllowReturnSignature> convStringToList(String str)
    {
        // The anonymous subclass keeps the element type List<ItemAllowReturnSignature> at runtime,
        // and getType hands it on as a java.lang.reflect.Type.
        Type type = new TypeToken<List<ItemAllowReturnSignature>>()
        {
        }.getType();
        return GsonHelper.fromJson2(str, type);
    }

    public String getCreate_dttm()
    {
        return create_dttm;
    }

    public String getNode_id()
    {
        return node_id;
    }

    public String getNode_name()
    {
        return node_name;
    }

    public int getSignature_sn()
    {
        return signature_sn;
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
