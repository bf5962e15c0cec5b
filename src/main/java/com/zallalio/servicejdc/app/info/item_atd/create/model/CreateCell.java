/*
 * Models one cell of a grid of cells: an id, a free-form data object, a start date, an optional
 * end date, an attached user item, a modified flag and a list of ItemGetAtdPreSchDetail. One
 * constructor takes that list and leaves the end date null; the other takes an end date and keeps
 * the empty list. CreateColumnWeekHeader and CreateRowHeader extend it, and the static converters
 * move whole rows or grids of cells to JSON and back.
 */
package com.zallalio.servicejdc.app.info.item_atd.create.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdPreSchDetail;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdSchDetailUser;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateCell implements Serializable {

    @NonNull
    private final String mId;
    @Nullable
    private Object mData;
    private final Date startDate;
    private final Date endDate;
    private ItemGetAtdSchDetailUser itemGetAtdSchDetailUser = null;
    private boolean isModify = false;
    /**
     * Starts as an empty list; the five-argument constructor replaces it with its argument, which
     * may be null, while the six-argument one keeps it empty.
     */
    private List<ItemGetAtdPreSchDetail> list = new ArrayList<>();


    /**
     * endDate is fixed to null here, so getEndTime returns null for cells built this way.
     */
    public CreateCell(@NonNull String cellId, @Nullable Object cellData, Date startTime, ItemGetAtdSchDetailUser itemUser, List<ItemGetAtdPreSchDetail> list) {
        mId = cellId;
        mData = cellData;
        startDate = startTime;
        endDate = null;
        this.itemGetAtdSchDetailUser = itemUser;
        this.list = list;
    }

    public static String convListListToString(List<List<CreateCell>>listList) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(listList);
    }

    public static String convListToString(List<CreateCell> list) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(list);
    }


    public static List<List<CreateCell>> convStringToListList(String strJson) {
        Type type = new TypeToken<List<List<CreateCell>>>(){}.getType();
        return GsonHelper.fromJson2(strJson, type);
    }

    public String getCellId() {
        return mId;
    }

    @Nullable
    public Object getData() {
        return mData;
    }

    /**
     * Returns the same startDate as getStartTime.
     */
    public Date getDate() {
        return startDate;
    }

    public Date getEndTime() {
        return endDate;
    }

    public boolean getIsModify() {
        return isModify;
    }

    public ItemGetAtdSchDetailUser getItemUser() {
        return itemGetAtdSchDetailUser;
    }

    public List<ItemGetAtdPreSchDetail> getList() {
        return list;
    }


    public Date getStartTime() {
        return startDate;
    }

    /**
     * Despite its name this replaces the detail list, not mData, which only the constructors set.
     */
    public void setData(List<ItemGetAtdPreSchDetail> list) {
        this.list = list;
    }

    public void setIsModify(boolean isModify) {
        this.isModify = isModify;
    }

    public CreateCell(@NonNull String cellId, @Nullable Object cellData, Date startTime,  Date endTime, ItemGetAtdSchDetailUser itemUser, boolean hourColumn) {
        mId = cellId;
        mData = cellData;
        startDate = startTime;
        endDate = endTime;
        this.itemGetAtdSchDetailUser = itemUser;
    }
}
