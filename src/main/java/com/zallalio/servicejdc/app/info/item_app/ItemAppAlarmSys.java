/*
 * Holds a system alarm record and converts it to and from JSON with org.json, using the JsonKey
 * names as keys. The record has a timestamp, a date-time string, a status and an alarm id. Both
 * parsers map any unknown status text to close and fill missing fields with defaults, but the list
 * parser and the single-item parser use different defaults for the timestamp. The serializers read
 * the status code and the alarm id directly through their getters, so both must be set before an
 * item is written. Items built by the parsers always have both set.
 */
package com.zallalio.servicejdc.app.info.item_app;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppAlarmSys implements Serializable  {
    private static final String TAG = ItemAppAlarmSys.class.getSimpleName();
    private static final long serialVersionUID = 1; //시리얼라이징 버전
    /**
     * Status values wait, set and close; looking up an unmatched code falls back to close.
     */
    public enum SysAlarmStatus {
        wait("wait", 0),
        set("set", 1),
        close("close", 2);


        private String sCode = "";
        private int iIndex = 0;

        SysAlarmStatus(String sCode, int iIndex) {
            this.sCode = sCode;//코드
            this.iIndex = iIndex;
        }

        /**
         * Compares the code ignoring case, so "SET" gives set, while null, "" or unknown text
         * returns close instead of null.
         */
        public final static SysAlarmStatus getAlarmStatusByCode(String a_sCode) {
            for (SysAlarmStatus c : values()) {
                if (c.getCode().equalsIgnoreCase(a_sCode))
                    return c;
            }
            return close;
        }

        public String getCode() {
            return sCode;
        }

        public int getIndex() {
            return iIndex;
        }

        /**
         * Mutates the shared constant, which changes what every later lookup and serialization
         * sees.
         */
        public void setCode(String a_sCode) {
            sCode = a_sCode;
        }

        public void setIndex(int a_iIndex) {
            iIndex = a_iIndex;
        }
    }
    public enum JsonKey {
        timeStamp,
        dateTime,
        status,
        alarmid,

    }
    /**
     * Default alarm id for a missing or null alarmid in convStringToItem; convStringToList uses
     * the same value, -1, written as a literal.
     */
    public final static int DEF_MSG_ID = -1;
    private Long lngTimeStamp;
    private String sDateTime;
    private SysAlarmStatus status;
    /**
     * Stored boxed but read through an int getter, and left null by the constructor.
     */
    private Integer iAlarmid;

    public static String convItemToString(ItemAppAlarmSys item) {
        JSONObject json = new JSONObject();
        try {
            if (item == null)
                return json.toString();

            json.put(JsonKey.dateTime.name(), item.getDateTime());
            json.put(JsonKey.timeStamp.name(), item.getTimeStamp());
            // getStatus() is dereferenced here, so a null status throws NullPointerException,
            // which the JSONException catch does not handle.
            json.put(JsonKey.status.name(), item.getStatus().getCode());
            // getAlarmid() unboxes the stored id, so an item whose id was never set throws here as
            // well.
            json.put(JsonKey.alarmid.name(), item.getAlarmid());
        } catch (JSONException e) {

        }
        return json.toString();
    }

    public static List<ItemAppAlarmSys> convStringToList(String strJson) {
        List<ItemAppAlarmSys> tmpList = new ArrayList<ItemAppAlarmSys>();

        try {
            if (strJson == null || strJson.equalsIgnoreCase(""))
                return tmpList;

            // A non-array text, or an element that is not an object at getJSONObject, ends
            // parsing; the list keeps the items added before the failure.
            JSONArray roomArray = new JSONArray(strJson);

            for (int i = 0; i < roomArray.length(); i++) {
                    JSONObject obj = roomArray.getJSONObject(i);
                    ItemAppAlarmSys item = new ItemAppAlarmSys();

                    // A missing or null timestamp becomes -1 here, but null in convStringToItem.
                    item.setTimeStamp(obj.has(JsonKey.timeStamp.name()) && !obj.isNull(JsonKey.timeStamp.name())
                            ? obj.getLong(JsonKey.timeStamp.name()):(long)-1);
                    item.setDateTime(obj.has(JsonKey.dateTime.name()) && !obj.isNull(JsonKey.dateTime.name())
                            ? obj.getString(JsonKey.dateTime.name()):"");
                    // An absent or null status passes "" to the lookup, which resolves it to
                    // close.
                    item.setStatus(SysAlarmStatus.getAlarmStatusByCode(obj.has(JsonKey.status.name()) && !obj.isNull(JsonKey.status.name())
                            ? obj.getString(JsonKey.status.name()):""));
                    item.setAlarmid(obj.has(JsonKey.alarmid.name()) && !obj.isNull(JsonKey.alarmid.name())
                            ? obj.getInt(JsonKey.alarmid.name()):-1);

                    tmpList.add(item);
            }
        } catch (JSONException e) {

        }

        return tmpList;
    }

    public static String convListToString(List<ItemAppAlarmSys> list) {
        return convListToJSONArray(list).toString();
    }

    public static JSONArray convListToJSONArray(List<ItemAppAlarmSys> list) {
        JSONArray json = new JSONArray();

        try {
            if (list == null)
                return json;

            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObj = new JSONObject();

                jsonObj.put(JsonKey.dateTime.name(), list.get(i).getDateTime());
                jsonObj.put(JsonKey.timeStamp.name(), list.get(i).getTimeStamp());
                // Has the same preconditions as convItemToString: each element needs a status and
                // an alarm id.
                jsonObj.put(JsonKey.status.name(), list.get(i).getStatus().getCode());
                jsonObj.put(JsonKey.alarmid.name(), list.get(i).getAlarmid());

                json.put(jsonObj);
            }
        } catch (JSONException e) {

        }
        return json;
    }

    public static ItemAppAlarmSys convStringToItem(String strJson) {
        ItemAppAlarmSys item = null;

        try {
            if (strJson == null || strJson.equalsIgnoreCase(""))
                return item;

            JSONObject obj = new JSONObject(strJson);
            item = new ItemAppAlarmSys();

            // The long and null branches box to Long, so a missing timestamp stays null here.
            item.setTimeStamp(obj.has(JsonKey.timeStamp.name()) && !obj.isNull(JsonKey.timeStamp.name())
                    ? obj.getLong(JsonKey.timeStamp.name()):null);
            item.setDateTime(obj.has(JsonKey.dateTime.name()) && !obj.isNull(JsonKey.dateTime.name())
                    ? obj.getString(JsonKey.dateTime.name()):"");
            item.setStatus(SysAlarmStatus.getAlarmStatusByCode(obj.has(JsonKey.status.name()) && !obj.isNull(JsonKey.status.name())
                    ? obj.getString(JsonKey.status.name()):""));
            item.setAlarmid(obj.has(JsonKey.alarmid.name()) && !obj.isNull(JsonKey.alarmid.name())
                    ? obj.getInt(JsonKey.alarmid.name()):DEF_MSG_ID);
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            // Logs the error and returns null instead of a partly filled item.
            return null;
        }
        return item;
    }

    public ItemAppAlarmSys() {
        lngTimeStamp = null;
        sDateTime = null;
        status = null;

    }

    /**
     * Unboxing throws NullPointerException on an instance whose alarm id was never set.
     */
    public  int getAlarmid() {
        return iAlarmid;
    }
    public String getDateTime() {
        return sDateTime;
    }

    public SysAlarmStatus getStatus() {
        return status;
    }

    public Long getTimeStamp() {
        return lngTimeStamp;
    }

    /**
     * Takes an int, so a stored alarm id cannot be set back to null through this setter.
     */
    public void setAlarmid(int a_iAlarmid) {
        iAlarmid = a_iAlarmid;
    }
    public void setDateTime(String a_sDateTime) {
        sDateTime = a_sDateTime;
    }

    public void setStatus(SysAlarmStatus a_status) {
        status = a_status;
    }

    public void setTimeStamp(Long a_lngTimeStamp) {
        lngTimeStamp = a_lngTimeStamp;
    }
}
