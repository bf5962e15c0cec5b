/*
 * Column header of the schedule grid. It is a Cell built with a start and end date and no Detail
 * list, so its list starts empty. Its two static helpers write a list of headers to JSON with the
 * same Gson setup as Cell, and read such a list back through GsonHelper.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.util.Date;
import java.util.List;

public class ColumnHeader extends Cell {

    public ColumnHeader(@NonNull String id, @Nullable Object data, Date startDate, Date endDate, InfoGetZallaVoDetail.User mItemAtdData, boolean isRefresh) {
        super(id, data, startDate, endDate, mItemAtdData, isRefresh);
    }

    public static String convListToStringCol(List<ColumnHeader> list) {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().toJson(list);
    }

    public static List<ColumnHeader> convStringToListCol(String json) {
        return (List) GsonHelper.fromJson2(json, new TypeToken<List<ColumnHeader>>() {
        }.getType());
    }
}
