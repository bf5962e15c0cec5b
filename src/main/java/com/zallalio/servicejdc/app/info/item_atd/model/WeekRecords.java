package com.zallalio.servicejdc.app.info.item_atd.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Stores the start and end of one week as a pair of Calendar objects, with Gson helpers that turn
 * a record into a JSON string and back.
 */
public class WeekRecords implements Serializable {
    private static final long serialVersionUID = 1;
    private static final String TAG = "WeekRecords";

    //--------------------------------------------欄位宣告 start--------------------------------------------------
    public Calendar startCal;
    public Calendar endCal;

    //----------------建構子-----------------

    public WeekRecords(Calendar startCal, Calendar endCal) {
        // The Calendars are kept by reference, so later changes the caller makes to them also
        // change this record.
        this.startCal = startCal;
        this.endCal = endCal;
    }

    //<editor-fold desc="Function: Conversion 字串相互轉換">
    public static String convItemToString(WeekRecords item) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(item);
    }

    /**
     * Gson builds the record without calling the two-argument constructor and rebuilds each
     * Calendar from its date and time fields.
     */
    public static WeekRecords convStringToItem(String jsonValue) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(jsonValue, WeekRecords.class);
    }
    //</editor-fold>
}
