/*
 * Models a column header of the weekly grid as a Cell built with a start and an end date, so its
 * shift list stays empty and getEndTime returns the given end date. It adds no state of its own;
 * its only additions are two Gson helpers that turn a list of headers into JSON and back.
 */
package com.zallalio.servicejdc.app.info.item_atd.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemAtdSchUser;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * @Description: 每日資料
 */

public class ColumnWeekHeader extends Cell {



    public ColumnWeekHeader(@NonNull String id, @Nullable Object data, Date startDate, Date endDate, ItemAtdSchUser itemAtdSchUser, boolean isShiftInOut) {
        super(id, data, startDate, endDate, itemAtdSchUser, isShiftInOut);
    }

    //<editor-fold desc="Function: Conversion 字串相互轉換">
    public static String convListToStringCol(List<ColumnWeekHeader> list) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(list);
    }

    public static List<ColumnWeekHeader> convStringToListCol(String jsonValue) {
        // Declaring the type as List<ColumnWeekHeader> makes the parsed elements come back as
        // headers rather than plain Cells.
        Type type = new TypeToken<List<ColumnWeekHeader>>() {
        }.getType();
        return GsonHelper.fromJson2(jsonValue, type);
    }

    //</editor-fold>
}
