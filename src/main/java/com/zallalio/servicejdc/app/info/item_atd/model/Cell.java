/*
 * Holds one cell of the attendance schedule grid: an id, an optional payload, a start date with an
 * optional end date, the person's schedule object and the shift entries for that day and shift.
 * Subclasses choose one of the two constructors: the single-date form takes a shift list, while
 * the range form sets an end date and leaves the list empty. Static helpers turn nested lists or
 * lists of cells into JSON with Gson plus StringAdapterFactory, and read nested lists back through
 * GsonHelper, so grids can travel as strings.
 */
package com.zallalio.servicejdc.app.info.item_atd.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchUser;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description: 主要列資料
 */

public class Cell implements Serializable {

    @NonNull
    private final String mId;
    @Nullable
    private Object mData;
    /**
     * startDate backs both getDate and getStartTime; endDate stays null for cells built with the
     * single-date constructor, so callers of getEndTime must expect null there.
     */
    private final Date startDate, endDate;

    private boolean isModify = false;                                                 //判斷該cell是否有被更動
    private boolean isShiftInOut = false;
    private ItemAtdSchUser mItemAtdSchUser = null;                                    //目前人員排班物件
    private List<ItemZallaVo> list = new ArrayList<>();                           //存放該日該班次排班

    //一般主資料
    public Cell(@NonNull String id, @Nullable Object data, Date date, ItemAtdSchUser itemAtdSchUser, List<ItemZallaVo> list) {
        // The caller's list becomes this cell's shift list as given, so a null argument replaces
        // the empty default with null.
        mId = id;
        mData = data;
        this.startDate = date;
        this.endDate = null;
        mItemAtdSchUser = itemAtdSchUser;
        this.list = list;
    }

    /**
     * The shift list is not assigned here, so it stays the empty ArrayList from the field
     * initializer.
     */
    public Cell(@NonNull String id, @Nullable Object data, Date startDate, Date endDate, ItemAtdSchUser itemAtdSchUser, boolean isShiftInOut) {
        mId = id;
        mData = data;
        this.startDate = startDate;
        this.endDate = endDate;
        mItemAtdSchUser = itemAtdSchUser;
    }

    //<editor-fold desc="Function: Conversion 字串相互轉換">
    public static String convListListToString(List<List<Cell>> listList) {
        // Each call builds a fresh Gson with StringAdapterFactory registered; the nested lists
        // become nested JSON arrays in the same order.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(listList);
    }

    public static String convListToString(List<Cell> list) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(list);
    }

    public static List<List<Cell>> convStringToListList(String jsonValue) {
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so the parser
        // knows each element is a Cell; parsing itself, and what happens on empty or bad input, is
        // left to GsonHelper.fromJson2.
        Type type = new TypeToken<List<List<Cell>>>() {
        }.getType();
        return GsonHelper.fromJson2(jsonValue, type);
    }

    //</editor-fold>

    @Nullable
    public Object getData() {
        return mData;
    }

    /**
     * Returns the same field as getStartTime.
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

    public boolean getIsShiftInOut() {
        return isShiftInOut;
    }

    public ItemAtdSchUser getItemUser() {
        return mItemAtdSchUser;
    }

    public List<ItemZallaVo> getList() {
        return list;
    }

    public Date getStartTime() {
        return startDate;
    }

    // Replaces the schedule list, not mData
    public void setData(List<ItemZallaVo> list) {
        this.list = list;
    }

    public void setIsModify(boolean isModify) {
        this.isModify = isModify;
    }

    public void setIsShiftInOut(boolean isShiftInOut) {
        this.isShiftInOut = isShiftInOut;
    }
}
