/*
 * Models one cell of a schedule grid: an id, an untyped payload, a start date, an optional end
 * date, the owning user and a list of Detail entries, plus modify and shift-in/out flags that
 * callers toggle. The first constructor takes the Detail list and leaves the end date null. The
 * second takes an end date and keeps the initial empty list. Static helpers turn lists and nested
 * lists of cells into JSON through Gson with StringAdapterFactory, and read a nested list back
 * through GsonHelper.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Cell implements Serializable {
    @NonNull
    private final String mId;
    @Nullable
    private Object mData;
    private final Date startDate;
    private final Date endDate;
    private boolean isModify = false;
    private boolean isShiftInOut = false;
    private InfoGetZallaVoDetail.User mItemAtdSchUser = null;
    private List<InfoGetZallaVoDetail.Detail> list = new ArrayList<InfoGetZallaVoDetail.Detail>();

    /**
     * A null list becomes a new empty list, so a cell built here never holds a null list.
     */
    public Cell(@NonNull String id, @Nullable Object data, Date startDate,
                InfoGetZallaVoDetail.User itemAtdSchUser, List<InfoGetZallaVoDetail.Detail> list) {
        this.mId = id;
        this.mData = data;
        this.startDate = startDate;
        this.endDate = null;
        this.mItemAtdSchUser = itemAtdSchUser;
        this.list = (list == null) ? new ArrayList<InfoGetZallaVoDetail.Detail>() : list;
    }

    /**
     * The list field keeps its initializer, an empty ArrayList, because this constructor never
     * assigns it.
     */
    public Cell(@NonNull String id, @Nullable Object data, Date startDate,
                Date endData, InfoGetZallaVoDetail.User itemAtdSchUser, boolean isRefresh) {
        this.mId = id;
        this.mData = data;
        this.startDate = startDate;
        this.endDate = endData;
        this.mItemAtdSchUser = itemAtdSchUser;
    }

    public String getCellId() {
        return mId;
    }

    @Nullable
    public Object getData() {
        return mData;
    }

    /**
     * getDate and getStartTime both return startDate.
     */
    public Date getDate() {
        return startDate;
    }

    public Date getStartTime() {
        return startDate;
    }

    public Date getEndTime() {
        return endDate;
    }

    public InfoGetZallaVoDetail.User getItemUser() {
        return mItemAtdSchUser;
    }

    /**
     * Stores an empty list when the field is null, so the result is never null.
     */
    public List<InfoGetZallaVoDetail.Detail> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Replaces the Detail list, not mData; a null argument becomes an empty list.
     */
    public void setData(List<InfoGetZallaVoDetail.Detail> list) {
        this.list = (list == null) ? new ArrayList<InfoGetZallaVoDetail.Detail>() : list;
    }

    public boolean getIsModify() {
        return isModify;
    }

    public void setIsModify(boolean modify) {
        this.isModify = modify;
    }

    public boolean getIsShiftInOut() {
        return isShiftInOut;
    }

    public void setIsShiftInOut(boolean shiftInOut) {
        this.isShiftInOut = shiftInOut;
    }

    public static String convListListToString(List<List<Cell>> list) {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().toJson(list);
    }

    public static String convListToString(List<Cell> list) {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().toJson(list);
    }

    /**
     * Reads the JSON as a list of lists of Cell; the raw List cast hides the generic check on the
     * value GsonHelper returns.
     */
    public static List<List<Cell>> convStringToListList(String json) {
        return (List) GsonHelper.fromJson2(json, new TypeToken<List<List<Cell>>>() {
        }.getType());
    }
}
