/*
 * Holds a start and an end string read from the JSON keys date_start and date_end, and converts
 * one period or a list to JSON text and back with Gson, the same way as the other item_atd
 * classes. The Java fields carry an s_ prefix, so @SerializedName alone ties them to the JSON:
 * renaming a field leaves the format unchanged, while editing an annotation changes it. With no
 * constructor, a missing key leaves its field null.
 */
package com.zallalio.servicejdc.app.info.item_atd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

//專案出勤行事曆時段資訊(明細)
public class ItemZallaVoPeriod implements Serializable {

    @Expose
    @SerializedName("date_start")
    private String s_date_start ;

    @Expose
    @SerializedName("date_end")
    private String s_date_end ;

    //轉換項目物件成字串
    public static String convItemToString(ItemZallaVoPeriod item) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(item);
    }

    //轉換清單成字串
    public static String convListToString(List<ItemZallaVoPeriod> list) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(list);
    }

    //將字串轉換成項目物件
    public static ItemZallaVoPeriod convStringToItem(String sJson)
    {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return  gson.fromJson(sJson, ItemZallaVoPeriod.class);
    }

    //字串轉換清單
    @SuppressWarnings("unchecked")
    public static List<ItemZallaVoPeriod> convStringToList(String sJson)
    {
        // The TypeToken keeps List<ItemZallaVoPeriod> at run time so GsonHelper.fromJson2 builds
        // period objects; the cast is still unchecked.
        Type type = new TypeToken<List<ItemZallaVoPeriod>>() {
        }.getType();
        return  (List<ItemZallaVoPeriod>) GsonHelper.fromJson2(sJson, type);
    }

    /**
     * The accessor names follow the JSON keys rather than the s_ field names.
     */
    public String getDate_end() {return s_date_end;}
    public String getDate_start() {return s_date_start;}

    public void setDate_end(String s_date_end) {this.s_date_end = s_date_end;}
    public void setDate_start(String s_date_start) {this.s_date_start = s_date_start;}
}
