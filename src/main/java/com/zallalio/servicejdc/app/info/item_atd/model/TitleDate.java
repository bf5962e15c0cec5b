package com.zallalio.servicejdc.app.info.item_atd.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Holds the labels for one page of the date view: a week value, two period strings and the
 * calendar at which the page starts. It has only public fields and no constructor, and the two
 * static helpers convert it with Gson.
 */
public class TitleDate implements Serializable {
    private static final long serialVersionUID = 1;
    private static final String TAG = "TitleDate";

    //--------------------------------------------欄位宣告 start--------------------------------------------------

    public int weekRounk;
    public String main_period;
    public String pagination_period;
    /**
     * Gson writes a Calendar as its year, month, day, hour, minute and second, so milliseconds and
     * time zone are lost on a round trip.
     */
    public Calendar pageStartCal;

    //<editor-fold desc="Function: Conversion 字串相互轉換">
    public static String convItemToString(TitleDate item) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new StringAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(item);
    }

    public static TitleDate convStringToItem(String jsonValue) {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(jsonValue, TitleDate.class);
    }
    //</editor-fold>
}
