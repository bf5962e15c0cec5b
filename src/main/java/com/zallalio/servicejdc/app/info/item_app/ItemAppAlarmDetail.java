/*
 * Holds one alarm entry and converts it to and from JSON text with org.json. The entry has a
 * numeric id, a timestamp, an alarm type, an action key and parameter, a message and a push status
 * string. The JsonKey constant names are used as the JSON keys, so renaming a constant changes the
 * JSON format. The serializers put every field and rely on JSONObject.put dropping a key whose
 * value is null, while the parsers set every field and substitute defaults for absent or null
 * keys. The single-item and list parsers choose different defaults and handle a JSON error
 * differently, so the same text can give different objects through each.
 */
package com.zallalio.servicejdc.app.info.item_app;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppAlarmDetail implements Serializable {
    private static final String TAG = ItemAppAlarmDetail.class.getSimpleName();
    private static final long serialVersionUID = 1; //시리얼라이징 버전

 // Json
    public enum JsonKey {
        actionid,
        timeStamp,
        action,
        actionKey,
        actionParam,
        message,
        push_status,


    }
    public enum emAlarmType {
        job_alarm("job_alarm", 0),
        attend_alarm("attend_alarm", 1),
        atd_alarm("atd_alarm", 2);


        private String sCode = "";
        private int iIndex = 0;

        emAlarmType(String sCode, int iIndex) {
            this.sCode = sCode;//코드
            this.iIndex = iIndex;
        }

        /**
         * Scans the constants in declaration order and compares codes ignoring case, so
         * "JOB_ALARM" yields job_alarm; a null, empty or unknown code yields null, which the
         * parsers store as a null action.
         */
        public final static emAlarmType getAlarmTypeByCode(String a_sCode) {
            for (emAlarmType c : values()) {
                if (c.getCode().equalsIgnoreCase(a_sCode))
                    return c;
            }
            return null;
        }

        public String getCode() {
            return sCode;
        }

        public int getIndex() {
            return iIndex;
        }

        /**
         * Changes the code on the shared enum constant itself, so every later lookup and
         * serialization in the process uses the new code.
         */
        public void setCode(String a_sCode) {
            sCode = a_sCode;
        }

        public void setIndex(int a_iIndex) {
            iIndex = a_iIndex;
        }
    }

    /**
     * The item stores push_status as a raw String, not as this enum.
     */
    public enum emPushStatus {
        NotYet("N", 0),
        YesPush("Y", 1),
        ClosePush("C", 2);


        private String sCode = "";
        private int iIndex = 0;

        emPushStatus(String sCode, int iIndex) {
            this.sCode = sCode;//코드
            this.iIndex = iIndex;
        }

        /**
         * Case-insensitive match as in emAlarmType, so "y" returns YesPush and anything unmatched,
         * including null, returns null.
         */
        public final static emPushStatus getPushStatusByCode(String a_sCode) {
            for (emPushStatus c : values()) {
                if (c.getCode().equalsIgnoreCase(a_sCode))
                    return c;
            }
            return null;
        }

        public String getCode() {
            return sCode;
        }

        public int getIndex() {
            return iIndex;
        }

        public void setCode(String a_sCode) {
            sCode = a_sCode;
        }

        public void setIndex(int a_iIndex) {
            iIndex = a_iIndex;
        }
    }

    private Integer iActionid;
    private Long lngTimeStamp;
    private emAlarmType action;
    private String sActionKey;
    private String sActionParam;
    private String sMessage;
    /**
     * Kept exactly as the string read from JSON.
     */
    private String sPush_status;



    /**
     * Returns "{}" for a null item. A null action leaves the action key out of the output.
     */
    public static String convItemToString(ItemAppAlarmDetail item) {
        JSONObject json = new JSONObject();
        try {
            if (item == null)
                return json.toString();

            // Integer and Long values go through put(String, Object), so a null id or timestamp is
            // dropped from the output instead of throwing; the same holds for the String fields.
            json.put(JsonKey.actionid.name(), item.getActionid());
            json.put(JsonKey.timeStamp.name(), item.getTimeStamp());
            json.put(JsonKey.action.name(), item.getAction() == null ? null : item.getAction().getCode());
            json.put(JsonKey.actionKey.name(), item.getActionKey());
            json.put(JsonKey.actionParam.name(), item.getActionParam());
            json.put(JsonKey.message.name(), item.getMessage());
            json.put(JsonKey.push_status.name(), item.getPush_status());


        } catch (JSONException e) {

        }
        // A JSONException is swallowed, so the caller still gets the keys written before the
        // failure.
        return json.toString();
    }

    public static List<ItemAppAlarmDetail> convStringToList(String strJson) {
        List<ItemAppAlarmDetail> tmpList = new ArrayList<ItemAppAlarmDetail>();

        try {
            // Null or empty text returns an empty list, whereas convStringToItem returns null for
            // the same input.
            if (strJson == null || strJson.equalsIgnoreCase(""))
                return tmpList;

            // Text that is not a JSON array throws here, and the empty catch then returns the
            // still-empty list.
            JSONArray roomArray = new JSONArray(strJson);

            for (int i = 0; i < roomArray.length(); i++) {
                // getJSONObject throws for an element that is not an object, which ends the loop
                // and keeps only the items before it; for example, [{...},5,{...}] yields one
                // item.
                JSONObject obj = roomArray.getJSONObject(i);
                ItemAppAlarmDetail item = new ItemAppAlarmDetail();

                // Absent or null numbers default to -1 here but to null in convStringToItem, so -1
                // from this method may mean the key was missing.
                item.setActionid(obj.has(JsonKey.actionid.name()) && !obj.isNull(JsonKey.actionid.name())
                        ? obj.getInt(JsonKey.actionid.name()):-1);
                item.setTimeStamp(obj.has(JsonKey.timeStamp.name()) && !obj.isNull(JsonKey.timeStamp.name())
                        ? obj.getLong(JsonKey.timeStamp.name()):(long)-1);
                // An absent or unknown action becomes null, so serializing this item again leaves
                // the action key out.
                item.setAction(emAlarmType.getAlarmTypeByCode(obj.has(JsonKey.action.name()) && !obj.isNull(JsonKey.action.name())
                        ? obj.getString(JsonKey.action.name()):""));
                // Absent or null strings become "" here and never null, so serializing the item
                // again writes these keys with empty strings.
                item.setActionKey(obj.has(JsonKey.actionKey.name()) && !obj.isNull(JsonKey.actionKey.name())
                        ? obj.getString(JsonKey.actionKey.name()):"");
                item.setActionParam(obj.has(JsonKey.actionParam.name()) && !obj.isNull(JsonKey.actionParam.name())
                        ? obj.getString(JsonKey.actionParam.name()):"");
                item.setMessage(obj.has(JsonKey.message.name()) && !obj.isNull(JsonKey.message.name())
                        ? obj.getString(JsonKey.message.name()):"");
                item.setPush_status(obj.has(JsonKey.push_status.name()) && !obj.isNull(JsonKey.push_status.name())
                        ? obj.getString(JsonKey.push_status.name()):"");

                tmpList.add(item);
            }
        } catch (JSONException e) {

        }
        return tmpList;
    }

    /**
     * Delegates to convListToJSONArray, so a null list gives "[]".
     */
    public static String convListToString(List<ItemAppAlarmDetail> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Same key layout as convItemToString. A null element throws
     * NullPointerException rather than JSONException.
     */
    public static JSONArray convListToJSONArray(List<ItemAppAlarmDetail> list) {
        JSONArray json = new JSONArray();

        try {
            if (list == null)
                return json;

            for(int i = 0; i < list.size(); i++) {
                JSONObject jsonObj = new JSONObject();

                // Keys and null handling mirror convItemToString, so null fields are left out of
                // each object.
                jsonObj.put(JsonKey.actionid.name(), list.get(i).getActionid());
                jsonObj.put(JsonKey.timeStamp.name(), list.get(i).getTimeStamp());
                jsonObj.put(JsonKey.action.name(), list.get(i).getAction() == null ? null : list.get(i).getAction().getCode());
                jsonObj.put(JsonKey.actionKey.name(), list.get(i).getActionKey());
                jsonObj.put(JsonKey.actionParam.name(), list.get(i).getActionParam());
                jsonObj.put(JsonKey.message.name(), list.get(i).getMessage());
                jsonObj.put(JsonKey.push_status.name(), list.get(i).getPush_status());

                json.put(jsonObj);
            }


        } catch (JSONException e) {

        }
        // After a swallowed JSONException, the array holds only the objects completed before it.
        return json;
    }

    public static ItemAppAlarmDetail convStringToItem(String strJson) {
        ItemAppAlarmDetail item = null;

        try {
            // Null or empty text returns null rather than an empty item.
            if (strJson == null || strJson.equalsIgnoreCase(""))
                return item;

            // Text that is not a JSON object throws here, and the catch logs it and returns null.
            JSONObject obj = new JSONObject(strJson);
            item = new ItemAppAlarmDetail();

            // The int and null branches of the ternary box to Integer, so a missing key gives null
            // rather than -1 as in convStringToList.
            item.setActionid(obj.has(JsonKey.actionid.name()) && !obj.isNull(JsonKey.actionid.name())
                    ? obj.getInt(JsonKey.actionid.name()):null);
            item.setTimeStamp(obj.has(JsonKey.timeStamp.name()) && !obj.isNull(JsonKey.timeStamp.name())
                    ? obj.getLong(JsonKey.timeStamp.name()):null);
            // An empty string matches no alarm code, so an absent, null or unknown action leaves
            // action null.
            item.setAction(emAlarmType.getAlarmTypeByCode(obj.has(JsonKey.action.name()) && !obj.isNull(JsonKey.action.name())
                    ? obj.getString(JsonKey.action.name()):""));
            item.setActionKey(obj.has(JsonKey.actionKey.name()) && !obj.isNull(JsonKey.actionKey.name())
                    ? obj.getString(JsonKey.actionKey.name()):"");
            item.setActionParam(obj.has(JsonKey.actionParam.name()) && !obj.isNull(JsonKey.actionParam.name())
                    ? obj.getString(JsonKey.actionParam.name()):"");
            item.setMessage(obj.has(JsonKey.message.name()) && !obj.isNull(JsonKey.message.name())
                    ? obj.getString(JsonKey.message.name()):"");
            item.setPush_status(obj.has(JsonKey.push_status.name()) && !obj.isNull(JsonKey.push_status.name())
                    ? obj.getString(JsonKey.push_status.name()):"");



        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            // Returns null instead of the partly filled item, so a caller gets either an object
            // with all seven setters applied or nothing.
            return null;
        }
        return item;
    }




    /**
     * Every field starts null, so convItemToString on a fresh instance yields "{}" because put
     * drops null values.
     */
    public ItemAppAlarmDetail() {
        iActionid = null;
        lngTimeStamp = null;
        action = null;
        sActionKey = null;
        sActionParam = null;
        sMessage = null;
        sPush_status = null;


    }

    public emAlarmType getAction() {
        return action;
    }

    public String getActionKey() {
        return sActionKey;
    }

    public String getActionParam() {
        return sActionParam;
    }

    public Integer getActionid() {
        return iActionid;
    }

    public String getMessage() {
        return sMessage;
    }

    public String getPush_status() {
        return sPush_status;
    }


    public Long getTimeStamp() {
        return lngTimeStamp;
    }

    public void setAction(emAlarmType a_action) {
        action = a_action;
    }

    public void setActionKey(String a_sActionKey) {
        sActionKey = a_sActionKey;
    }

    public void setActionParam(String a_sActionParam) {
        sActionParam = a_sActionParam;
    }

    public void setActionid(Integer a_iActionid) {
        iActionid = a_iActionid;
    }

    public void setMessage(String a_sMessage) {
        sMessage = a_sMessage;
    }

    public void setPush_status(String a_sPush_status) {
        sPush_status = a_sPush_status;
    }


    public void setTimeStamp(Long a_lngTimeStamp) {
        lngTimeStamp = a_lngTimeStamp;
    }




}
