/*
 * Models one person's row in the daily grid: a Cell built with a single date and its shift list,
 * plus a selection position, the failed update results, a shift check type and a group name. Lists
 * and nested lists of rows go to JSON with Gson and StringAdapterFactory and come back through
 * GsonHelper. Ordered maps from an integer to a row are converted by a plain Gson instance with no
 * StringAdapterFactory registered.
 */
package com.zallalio.servicejdc.app.info.item_atd.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchUser;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdFail;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @Description: 每日人員行資訊
 */

public class RowHeader extends Cell {

    //列資料
    public static final int UNSELECTED_ROW_POSITION = -1;
    /**
     * Starts at UNSELECTED_ROW_POSITION (-1) until setPosition is called, so -1 is the value to
     * test for no position.
     */
    private int position = UNSELECTED_ROW_POSITION;

    /**
     * Stays null until setFail is called, so getFail may return null.
     */
    private List<ItemResponseUpdAtdFail> itemResponseUpdAtdFail = null;          //儲存修改未成功結果列
    private String shiftCheckType;
    private String groupName;                                                   //群組名稱


    public RowHeader(@NonNull String id, @Nullable Object data, Date date, ItemAtdSchUser userItem, List<ItemZallaVo> list) {
        // The single date becomes startDate, so endDate is null for every row.
        super(id, data, date, userItem, list);

    }

    //<editor-fold desc="Function: Conversion 字串相互轉換">
    public static String convListListToStringRow(List<List<RowHeader>> listList) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(listList);
    }

    public static String convListToStringRow(List<RowHeader> list) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(list);
    }

    public static String convMapToStringRow(LinkedHashMap<Integer, RowHeader> mLinkedHashMap) {
        // Gson writes map keys in their string form, so key 3 becomes the property "3", and
        // entries follow the LinkedHashMap's insertion order.
        Gson gson = new Gson();
        return gson.toJson(mLinkedHashMap);
    }

    public static List<RowHeader> convStringToListRow(String jsonValue) {
        Type type = new TypeToken<List<RowHeader>>() {
        }.getType();
        return GsonHelper.fromJson2(jsonValue, type);
    }

    public static LinkedHashMap<Integer, RowHeader> convStringToMapRow(String jsonValue) {
        Gson gson = new Gson();
        // Uses Guava's TypeToken instead of Gson's; both yield the same java.lang.reflect.Type,
        // and Gson parses the property names back into Integer keys in document order.
        Type type = new com.google.common.reflect.TypeToken<LinkedHashMap<Integer, RowHeader>>() {
        }.getType();
        return gson.fromJson(jsonValue, type);
    }

    //</editor-fold>

    public List<ItemResponseUpdAtdFail> getFail() {
        return itemResponseUpdAtdFail;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getPosition() {
        return position;
    }

    public String getShiftCheckType() {
        return shiftCheckType;
    }

    public void setFail(List<ItemResponseUpdAtdFail> itemResponseUpdAtdFail) {
        this.itemResponseUpdAtdFail = itemResponseUpdAtdFail;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShiftCheckType(String shiftCheckType) {
        this.shiftCheckType = shiftCheckType;
    }
}
