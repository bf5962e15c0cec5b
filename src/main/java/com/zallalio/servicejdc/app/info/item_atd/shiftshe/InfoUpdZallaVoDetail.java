/*
 * Holds a JSON response envelope (status, msg, errtrace, code and a data list of
 * ItemResponseUpdAtdData) and converts it to and from JSON text with Gson. Each static converter
 * builds a new Gson with StringAdapterFactory registered, so no state is shared between calls.
 * Both directions use the same adapter setup, so a string made by convItemToString can be read
 * back by convStringToItem.
 */
package com.zallalio.servicejdc.app.info.item_atd.shiftshe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdData;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoUpdZallaVoDetail implements Serializable
{
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("errtrace")
    private Object errtrace;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("data")
    private List<ItemResponseUpdAtdData> data;

    public static InfoUpdZallaVoDetail convStringToItem(String item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        // Returns null when item is null or empty, and malformed text throws JsonSyntaxException.
        return gsonObj.fromJson(item, InfoUpdZallaVoDetail.class);
    }

    public static String convItemToString(InfoUpdZallaVoDetail item)
    {
        Gson gsonObj = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gsonObj.toJson(item);
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public Object getErrtrace()
    {
        return errtrace;
    }

    public void setErrtrace(Object errtrace)
    {
        this.errtrace = errtrace;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public List<ItemResponseUpdAtdData> getData()
    {
        return data;
    }

    public void setData(List<ItemResponseUpdAtdData> data)
    {
        this.data = data;
    }
}
