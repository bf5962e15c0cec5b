/*
 * Maps six string fields to JSON keys with Gson and converts one item or a list to JSON text and
 * back. Both writers and the single-item reader build a new Gson with StringAdapterFactory
 * registered on every call. The list reader goes through GsonHelper.fromJson2 with a TypeToken
 * instead, so single items and lists are read along separate paths. The class has no explicit
 * constructor, so fields missing from the JSON stay null.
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

public class ItemAtdGroup implements Serializable {

    @Expose
    @SerializedName("atd_rule")
    private String atd_rule;

    @Expose
    @SerializedName("create_dttm")
    private String create_dttm;

    @Expose
    @SerializedName("group_name")
    private String group_name;

    @Expose
    @SerializedName("group_sn")
    private String group_sn;

    @Expose
    @SerializedName("group_type")
    private String group_type;

    @Expose
    @SerializedName("modify_dttm")
    private String modify_dttm;

    //轉換項目物件成字串
    public static String convItemToString(ItemAtdGroup item) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(item);
    }

    //轉換清單成字串
    public static String convListToString(List<ItemAtdGroup> list) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson(list);
    }

    //將字串轉換成項目物件
    public static ItemAtdGroup convStringToItem(String sJson)
    {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return  gson.fromJson(sJson, ItemAtdGroup.class);
    }

    //字串轉換清單
    @SuppressWarnings("unchecked")
    public static List<ItemAtdGroup> convStringToList(String sJson)
    {
        // The anonymous TypeToken subclass keeps List<ItemAtdGroup> at run time; the cast on the
        // result is still unchecked, hence the suppression.
        Type type = new TypeToken<List<ItemAtdGroup>>() {
        }.getType();
        return  (List<ItemAtdGroup>) GsonHelper.fromJson2(sJson, type);
    }

    public String getAtd_rule() {return atd_rule;}
    public String getCreate_dttm() {return create_dttm;}
    public String getGroup_name() {return group_name;}
    public String getGroup_sn() {return group_sn;}
    public String getGroup_type() {return group_type;}
    public String getModify_dttm() {return modify_dttm;}

    public void setAtd_rule(String atd_rule) {this.atd_rule = atd_rule;}
    public void setCreate_dttm(String create_dttm) {this.create_dttm = create_dttm;}
    public void setGroup_name(String group_name) {this.group_name = group_name;}
    public void setGroup_sn(String group_sn) {this.group_sn = group_sn;}
    public void setGroup_type(String group_type) {this.group_type = group_type;}
    public void setModify_dttm(String modify_dttm) {this.modify_dttm = modify_dttm;}
}
