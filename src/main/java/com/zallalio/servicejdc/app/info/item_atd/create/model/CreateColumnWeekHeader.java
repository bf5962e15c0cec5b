/*
 * A header cell for a week column, built only through the end-date constructor of CreateCell, with
 * list converters typed to the subclass.
 */
package com.zallalio.servicejdc.app.info.item_atd.create.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item_atd.create.ItemGetAtdSchDetailUser;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class CreateColumnWeekHeader extends CreateCell {


    /**
     * Passes every argument through, so the cell gets its end date and an empty detail list.
     */
    public CreateColumnWeekHeader(@NonNull String cellId, @Nullable Object cellData, Date startTime, Date endTime, ItemGetAtdSchDetailUser itemUser, boolean hourColumn) {
        super(cellId, cellData, startTime, endTime, itemUser, hourColumn);
    }

    public static String convListToStringCol(List<CreateColumnWeekHeader> list) {
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().toJson(list);
    }

    /**
     * The TypeToken names CreateColumnWeekHeader, so parsed elements are built as this subclass
     * rather than as CreateCell.
     */
    public static List<CreateColumnWeekHeader> convStringToListCol(String strJson) {
        Type type = new TypeToken<List<CreateColumnWeekHeader>>(){}.getType();
        return GsonHelper.fromJson2(strJson, type);
    }
}
