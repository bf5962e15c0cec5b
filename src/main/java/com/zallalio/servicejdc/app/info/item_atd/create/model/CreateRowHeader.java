/*
 * Extends the grid cell into a row header whose data is a worktime-minutes string: the constructor
 * casts cellData to String, and getData returns that string instead of the inherited object. It
 * adds a selected position, a failure list, a group name and a shift check type, all set after
 * construction. Rows can be converted as lists, nested lists or an Integer-keyed LinkedHashMap;
 * the map converters use a plain Gson without StringAdapterFactory.
 */
package com.zallalio.servicejdc.app.info.item_atd.create.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdSchDetailUser;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdFail;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class CreateRowHeader extends CreateCell {

    public static final int UNSELECTED_ROW_POSITION = -1;
    /**
     * -1 marks that no position has been chosen until setPosition is called.
     */
    private int position = UNSELECTED_ROW_POSITION;
    private List<ItemResponseUpdAtdFail> itemResponseUpdAtdFail = null;
    private String groupName;
    private String shiftCheckType;
    private String worktimeMinutes;

    public CreateRowHeader(@NonNull String cellId, @Nullable Object cellData, Date startTime, ItemGetAtdSchDetailUser itemUser, List<ItemGetAtdPreSchDetail> list) {
        super(cellId, cellData, startTime,itemUser, list);
        // cellData must be a String or null; any other type throws ClassCastException here.
        this.worktimeMinutes = (String) cellData;
    }

    public static String convListListToStringRow(List<List<CreateRowHeader>> list) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(list);
    }

    public static String convListToStringRow(List<CreateRowHeader> list) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(list);
    }


    /**
     * Integer keys become JSON property names, e.g. key 3 is written as "3", in the map's
     * insertion order.
     */
    public static String convMapToStringRow(LinkedHashMap<Integer, CreateRowHeader> map) {
        return new Gson().toJson(map);
    }

    public static List<CreateRowHeader> convStringToListRow(String strJson) {
        Type type = new TypeToken<List<CreateRowHeader>>(){}.getType();
        return GsonHelper.fromJson2(strJson, type);
    }

    public static LinkedHashMap<Integer, CreateRowHeader> convStringToMapRow(String strJson) {
        final Gson gson = new Gson();
        // Guava's TypeToken supplies the generic type, so keys are parsed back to Integer and the
        // result is a LinkedHashMap keeping the JSON order.
        final com.google.common.reflect.TypeToken<LinkedHashMap<Integer, CreateRowHeader>> typeToken = new com.google.common.reflect.TypeToken<LinkedHashMap<Integer, CreateRowHeader>>() {};
        return gson.fromJson(strJson, typeToken.getType());
    }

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

    /**
     * Overloads rather than overrides CreateCell.setData(List), so it changes only the value
     * getData returns and leaves the detail list alone.
     */
    public void setData(String worktimeMinutes) {
        this.worktimeMinutes = worktimeMinutes;
    }

    public void setFail(List<ItemResponseUpdAtdFail>  itemResponseUpdAtdFail) {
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

    @Override
    public String getData() {
        return worktimeMinutes;
    }
}
