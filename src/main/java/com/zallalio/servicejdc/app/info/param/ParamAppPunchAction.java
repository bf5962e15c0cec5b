/*
 * Holds nine string fields and converts them to and from a flat JSON object keyed by the JsonKey
 * constant names. convItemToString puts every getter into the object, and convStringToItem builds
 * a fresh instance from text, defaulting absent or null keys to empty strings. The three is_ flags
 * stay strings, and the _bln getters turn them into booleans by comparing with "Y".
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamAppPunchAction implements Serializable {
    private final static String TAG = ParamAppPunchAction.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Constant names are used verbatim as JSON keys by both converters, so renaming one changes
     * the key written and the key read.
     */
    public enum JsonKey {
        work_sn, //考勤日期编号
        class_sn, //排班编号
        class_name,  //班次名称
        working_date,
        workin_time,
        type, //打卡类型
        is_leave, //是否有请假记录
        is_makeup,//是否有补签记录
        is_adjust, //是否有调整记录
    }

    /**
     * A null item gives "{}". Fields left null are omitted from the output, because putting a null
     * value removes the key; empty strings are written as empty strings.
     */
    public static String convItemToString(ParamAppPunchAction pItem) {
        JSONObject params = new JSONObject();
        try {
            if (pItem != null) {
                params.put(JsonKey.work_sn.name(), pItem.getWork_sn());
                params.put(JsonKey.class_sn.name(), pItem.getClass_sn());
                params.put(JsonKey.class_name.name(), pItem.getClass_name());
                params.put(JsonKey.working_date.name(), pItem.getWorking_date());
                params.put(JsonKey.workin_time.name(), pItem.getWorkin_time());
                params.put(JsonKey.type.name(), pItem.getType());
                params.put(JsonKey.is_leave.name(), pItem.getIs_leave());
                params.put(JsonKey.is_makeup.name(), pItem.getIs_makeup());
                params.put(JsonKey.is_adjust.name(), pItem.getIs_adjust());
            }
        } catch (JSONException e) {
        }

        return params.toString();
    }

    /**
     * Null or empty input, or text that is not a JSON object, returns null. Each of the nine keys
     * is copied only when present and non-null, else the field is set to "", so a parsed item has
     * no null fields unless a lookup throws partway, in which case the item filled so far is
     * returned.
     */
    public static ParamAppPunchAction convStringToItem(String pItem) {
        ParamAppPunchAction item = null;
        if ((pItem != null) && !pItem.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(pItem);
                if (jsonObject != null) {
                    item = new ParamAppPunchAction();
                    item.setWork_sn(jsonObject.has(JsonKey.work_sn.name()) && !jsonObject.isNull(JsonKey.work_sn.name()) ? jsonObject.getString(JsonKey.work_sn.name()) : "");
                    item.setClass_sn(jsonObject.has(JsonKey.class_sn.name()) && !jsonObject.isNull(JsonKey.class_sn.name()) ? jsonObject.getString(JsonKey.class_sn.name()) : "");
                    item.setClass_name(jsonObject.has(JsonKey.class_name.name()) && !jsonObject.isNull(JsonKey.class_name.name()) ? jsonObject.getString(JsonKey.class_name.name()) : "");
                    item.setWorking_date(jsonObject.has(JsonKey.working_date.name()) && !jsonObject.isNull(JsonKey.working_date.name()) ? jsonObject.getString(JsonKey.working_date.name()) : "");
                    item.setWorkin_time(jsonObject.has(JsonKey.workin_time.name()) && !jsonObject.isNull(JsonKey.workin_time.name()) ? jsonObject.getString(JsonKey.workin_time.name()) : "");
                    item.setType(jsonObject.has(JsonKey.type.name()) && !jsonObject.isNull(JsonKey.type.name()) ? jsonObject.getString(JsonKey.type.name()) : "");
                    item.setIs_leave(jsonObject.has(JsonKey.is_leave.name()) && !jsonObject.isNull(JsonKey.is_leave.name()) ? jsonObject.getString(JsonKey.is_leave.name()) : "");
                    item.setIs_makeup(jsonObject.has(JsonKey.is_makeup.name()) && !jsonObject.isNull(JsonKey.is_makeup.name()) ? jsonObject.getString(JsonKey.is_makeup.name()) : "");
                    item.setIs_adjust(jsonObject.has(JsonKey.is_adjust.name()) && !jsonObject.isNull(JsonKey.is_adjust.name()) ? jsonObject.getString(JsonKey.is_adjust.name()) : "");
                }
            } catch (JSONException e) {
            }
        }

        return item;
    }

    /**
     * Every field stays a String, including the three flags, so the JSON round trip keeps whatever
     * text was received.
     */
    private String work_sn;
    private String class_sn;
    private String class_name;
    private String working_date;
    private String workin_time;
    private String type;
    private String is_leave;
    private String is_makeup;
    private String is_adjust;

    public String getClass_name() {
        return class_name;
    }

    public String getClass_sn() {
        return class_sn;
    }

    public String getIs_adjust() {
        return is_adjust;
    }

    /**
     * True only when is_adjust equals "Y" ignoring case, so "y" gives true while null, "", "N" or
     * any other text gives false.
     */
    public boolean getIs_adjust_bln() {
        return ((is_adjust != null) && is_adjust.equalsIgnoreCase("Y"));
    }

    public String getIs_leave() {
        return is_leave;
    }

    /**
     * Same test as getIs_adjust_bln, applied to is_leave.
     */
    public boolean getIs_leave_bln() {
        return ((is_leave != null) && is_leave.equalsIgnoreCase("Y"));
    }

    public String getIs_makeup() {
        return is_makeup;
    }

    /**
     * Same "Y" test on is_makeup; no trimming is done, so " Y" with a leading space gives false.
     */
    public boolean getIs_makeup_bln() {
        return ((is_makeup != null) && is_makeup.equalsIgnoreCase("Y"));
    }

    public String getType() {
        return type;
    }

    public String getWork_sn() {
        return work_sn;
    }

    public String getWorkin_time() {
        return workin_time;
    }

    public String getWorking_date() {
        return working_date;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_sn(String class_sn) {
        this.class_sn = class_sn;
    }

    public void setIs_adjust(String is_adjust) {
        this.is_adjust = is_adjust;
    }

    public void setIs_leave(String is_leave) {
        this.is_leave = is_leave;
    }

    public void setIs_makeup(String is_makeup) {
        this.is_makeup = is_makeup;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWork_sn(String work_sn) {
        this.work_sn = work_sn;
    }

    public void setWorkin_time(String workin_time) {
        this.workin_time = workin_time;
    }

    public void setWorking_date(String working_date) {
        this.working_date = working_date;
    }
}
