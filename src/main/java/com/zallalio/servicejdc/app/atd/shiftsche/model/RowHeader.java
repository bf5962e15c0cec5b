/*
 * Row header of the schedule grid: a Cell built with a Detail list and no end date. It adds
 * per-row display state that screens set through setters: list position, group name, weekly dates,
 * shift check type, update failures, week holiday summaries, month mode and a work time label. The
 * user serial number is read from the attached user and returned as text or as a number, with an
 * empty string or 0 as the fallback. Static helpers move lists, nested lists and insertion-ordered
 * maps of row headers to and from JSON.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdFail;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class RowHeader extends Cell {
    /**
     * Position value meaning no row is selected; every new row starts with it.
     */
    public static final int UNSELECTED_ROW_POSITION = -1;
    private int position = UNSELECTED_ROW_POSITION;//紀錄資訊
    private String groupName;  //群組
    private List<Date> weeklyDates;
    private String shiftCheckType;

    //update Atd
    private List<ItemResponseUpdAtdFail> itemResponseUpdAtdFail = null;
    private List<WeekHolidaySummary> weekHolidaySummary;
    private boolean isMonthMode = false;

    /**
     * Work time label; it reads "0" until setWorktimeDisplay is called.
     */
    private String worktimeDisplay="0";

    public RowHeader(@NonNull String id, @Nullable Object data, Date startDate,
                     InfoGetZallaVoDetail.User itemAtdSchUser, List<InfoGetZallaVoDetail.Detail> list) {
        super(id, data, startDate, itemAtdSchUser, list);
    }

    /**
     * Any failure, including a null user, gives an empty string instead of an exception.
     */
    public String getUserSnAsString() {
        try {
            InfoGetZallaVoDetail.User item = getItemUser();
            String s = item.getUserSn();
            return (s == null) ? "" : s;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Parses the text serial number. An empty string gives 0, and text that is not an int, such as
     * "12a", is caught and also gives 0, while "0042" gives 42.
     */
    public Integer getUserSnAsInt() {
        try {
            String s = getUserSnAsString();
            return (s.length() > 0) ? Integer.parseInt(s) : 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String name) {
        this.groupName = name;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public List<WeekHolidaySummary> getWeekHolidaySummary() {
        return weekHolidaySummary;
    }

    public void setWeekHolidaySummary(List<WeekHolidaySummary> weekHolidaySummary) {
        this.weekHolidaySummary = weekHolidaySummary;
    }

    //失敗資訊
    public List<ItemResponseUpdAtdFail> getFail() {
        return itemResponseUpdAtdFail;
    }

    public void setFail(List<ItemResponseUpdAtdFail> fail) {
        this.itemResponseUpdAtdFail = fail;
    }

    public void setMonthMode(boolean monthMode) {
        isMonthMode = monthMode;
    }

    public boolean isMonthMode() {
        return isMonthMode;
    }

    public List<Date> getWeeklyDates() {
        return weeklyDates;
    }

    public void setWeeklyDates(List<Date> weeklyDates) {
        this.weeklyDates = weeklyDates;
    }

    public String getShiftCheckType() {
        return shiftCheckType;
    }

    public void setShiftCheckType(String shiftCheckType) {
        this.shiftCheckType = shiftCheckType;
    }

    public String getWorktimeDisplay() {
        return worktimeDisplay;
    }

    public void setWorktimeDisplay(String worktimeDisplay) {
        this.worktimeDisplay = worktimeDisplay;
    }

    public static String convListListToStringRow(List<List<RowHeader>> list) {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().toJson(list);
    }

    public static String convListToStringRow(List<RowHeader> list) {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory())
                .create().toJson(list);
    }

    /**
     * Uses a plain Gson without StringAdapterFactory, unlike the list helpers; the JSON object
     * follows the map's insertion order.
     */
    public static String convMapToStringRow(LinkedHashMap<String, RowHeader> map) {
        return new Gson().toJson(map);
    }

    public static List<RowHeader> convStringToListRow(String json) {
        return (List) GsonHelper.fromJson2(json, new TypeToken<List<RowHeader>>() {
        }.getType());
    }

    /**
     * The type comes from Guava's TypeToken, whose getType gives a java.lang.reflect.Type that
     * Gson accepts, so the result is a LinkedHashMap keyed in JSON order.
     */
    public static LinkedHashMap<String, RowHeader> convStringToMapRow(String json) {
        Type mapType = new com.google.common.reflect.TypeToken<LinkedHashMap<String, RowHeader>>() {
        }.getType();
        return new Gson().fromJson(json, mapType);
    }

    /**
     * Returns 0 for null, empty or unparseable text, otherwise the parsed int.
     */
    private static Integer safeParseUserSn(String sUserSn) {
        int liUserSn = 0;
        try {
            if (sUserSn != null && sUserSn.length() > 0) {
                liUserSn = Integer.parseInt(sUserSn);
            }
        } catch (Exception ex) {

        }
        return liUserSn;
    }
}
