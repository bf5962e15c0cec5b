/*
 * Represents one work period, with start and end date-time strings and a list of rest periods. It
 * converts between JSON and objects in two ways: the org.json methods read or write whole strings,
 * while the JsonReader methods stream through a value the caller's reader is positioned at.
 * Missing or null start and end values become "", and rest periods are handed to ItemRestDttm in
 * both directions. The JsonReader methods consume exactly the tokens of the value they read, so a
 * caller looping over an array stays aligned.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * <b>ItemWorkSchedule</b><br/>
 * <P>&nbsp;&nbsp;&nbsp;&nbsp;class 說明：員工工作時間 item</P>
 * </pre>
 */
public class ItemWorkSchedule implements Serializable {

    /****************************************
     * 宣告
     ****************************************/
    private final static String TAG = ItemWorkSchedule.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private String strEd_dttm;
    private String strSt_dttm;
    /**
     * Set only from ItemRestDttm's converters in this class and passed back to
     * ItemRestDttm.convListToJSONArray when writing.
     */
    private List<ItemRestDttm> lstRest_dttm;

    /**
     * Each constant's name() is the property name on both the org.json path and the JsonReader
     * path.
     */
    public static enum JsonKey {
        st_dttm, ed_dttm, rest_dttm
    }

    /**
     * desc 傳回 ItemWorkSchedule
     *
     * @param jsonObject JSON String
     * @return 成功:ItemWorkSchedule, 失敗:null
     */
    public static ItemWorkSchedule convStringToItem(String jsonObject) {

        // Null for null or empty input, or for unparsable text. If a getter fails after
        // construction, the item is returned with only the fields set so far.
        ItemWorkSchedule item = null;
        JSONObject jsonDataObj;

        if (jsonObject != null && !jsonObject.equalsIgnoreCase("")) {
            try {

                jsonDataObj = new JSONObject(jsonObject);

                item = new ItemWorkSchedule();
                item.setSt_dttm(jsonDataObj.has(JsonKey.st_dttm.name()) ? (jsonDataObj.isNull(JsonKey.st_dttm.name()) ? "" : jsonDataObj.getString(JsonKey.st_dttm.name())) : "");
                item.setEd_dttm(jsonDataObj.has(JsonKey.ed_dttm.name()) ? (jsonDataObj.isNull(JsonKey.ed_dttm.name()) ? "" : jsonDataObj.getString(JsonKey.ed_dttm.name())) : "");
                // rest_dttm is read as text and parsed by ItemRestDttm's string overload, with ""
                // passed in when the property is missing or null.
                item.setRestDttm(ItemRestDttm.convStringToList(jsonDataObj.has(JsonKey.rest_dttm.name()) ? (jsonDataObj.isNull(JsonKey.rest_dttm.name()) ? "" : jsonDataObj.getString(JsonKey.rest_dttm.name())) : ""));

            } catch (JSONException e) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return item;

    }

    /**
     * json 字串轉 工作時間 list
     *
     * @param lstWorkScheduleJSON 待轉換 JSON 字串
     * @return List值
     */
    public static List<ItemWorkSchedule> convStringToList(String lstWorkScheduleJSON) {

        ItemWorkSchedule workSchedule;
        List<ItemWorkSchedule> lstWorkSchedule = new ArrayList<>();
        JSONArray jsonWorkSchedule;
        JSONObject jsonWorkScheduleItem;

        if (lstWorkScheduleJSON != null && !lstWorkScheduleJSON.equalsIgnoreCase("")) {
            try {

                jsonWorkSchedule = new JSONArray(lstWorkScheduleJSON);

                for (int iCnt = 0; iCnt < jsonWorkSchedule.length(); iCnt++) {
                    // Each element must be an object. A failure stops the loop, and the schedules
                    // read before it are returned.
                    jsonWorkScheduleItem = jsonWorkSchedule.getJSONObject(iCnt);

                    workSchedule = new ItemWorkSchedule();
                    workSchedule.setSt_dttm(jsonWorkScheduleItem.has(JsonKey.st_dttm.name()) ? (jsonWorkScheduleItem.isNull(JsonKey.st_dttm.name()) ? "" : jsonWorkScheduleItem.getString(JsonKey.st_dttm.name())) : "");
                    workSchedule.setEd_dttm(jsonWorkScheduleItem.has(JsonKey.ed_dttm.name()) ? (jsonWorkScheduleItem.isNull(JsonKey.ed_dttm.name()) ? "" : jsonWorkScheduleItem.getString(JsonKey.ed_dttm.name())) : "");
                    workSchedule.setRestDttm(ItemRestDttm.convStringToList(jsonWorkScheduleItem.has(JsonKey.rest_dttm.name()) ? (jsonWorkScheduleItem.isNull(JsonKey.rest_dttm.name()) ? "" : jsonWorkScheduleItem.getString(JsonKey.rest_dttm.name())) : ""));
                    lstWorkSchedule.add(workSchedule);

                }

            } catch (JSONException e) {

            }
        }

        return lstWorkSchedule;

    }

    /**
     * 將 ItemWorkSchedule 轉成 JSON String
     */
    public static String convItemToString(ItemWorkSchedule itemWorkSchedule) {

        // A null item yields "{}".
        JSONObject jsonWorkScheduleItem = new JSONObject();

        if (itemWorkSchedule != null) {

            try {
                jsonWorkScheduleItem.put(JsonKey.st_dttm.name(), itemWorkSchedule.getSt_dttm());
                jsonWorkScheduleItem.put(JsonKey.ed_dttm.name(), itemWorkSchedule.getEd_dttm());
                // rest_dttm is written as a nested JSON array built by ItemRestDttm, not as a
                // string.
                jsonWorkScheduleItem.put(JsonKey.rest_dttm.name(), ItemRestDttm.convListToJSONArray(itemWorkSchedule.getRestDttm()));

            } catch (JSONException e) {

            }
        }

        return jsonWorkScheduleItem.toString();
    }

    /**
     * desc 傳回 ItemWorkSchedule jsonArray
     *
     * @return 成功:ItemWorkSchedule jsonarray, 失敗:無資料的 json array
     */
    public static JSONArray convListToJSONArray(List<ItemWorkSchedule> lstItem) {

        JSONArray jsonArr = new JSONArray();
        JSONObject jsonObject;

        // A null list gives an empty array. An exception partway through keeps the objects already
        // added to the array.
        if (lstItem == null) {
            return jsonArr;
        } else {

            try {
                for (int i = 0; i < lstItem.size(); i++) {
                    jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.st_dttm.name(), lstItem.get(i).getSt_dttm());
                    jsonObject.put(JsonKey.ed_dttm.name(), lstItem.get(i).getEd_dttm());
                    jsonObject.put(JsonKey.rest_dttm.name(), ItemRestDttm.convListToJSONArray(lstItem.get(i).getRestDttm()));
                    jsonArr.put(jsonObject);
                }
            } catch (JSONException e) {

            }
        }

        return jsonArr;
    }

    /**
     * desc 將 工作時間 list 轉成 JSON String
     *
     * @param lstItem 工作時間 list
     * @return 工作時間 list string
     */
    public static String convListToString(List<ItemWorkSchedule> lstItem) {

        return convListToJSONArray(lstItem).toString();
    }

    /**
     * 取得 JsonReader 資料字串
     *
     * @param jsonKey        讀取到的字串值
     * @param defaultContent 預設字串
     * @return 字串值
     */
    private static String getStringData(String jsonKey, String defaultContent) {
        // Returns the value unless it is null, in which case the default is used. For example,
        // (null, "") gives "", which is how a JSON null read by nextStringOrNull becomes an empty
        // field.
        if (jsonKey == null) {
            return defaultContent;
        } else {
            return jsonKey;
        }
    }

    /**
     * 讀取 JsonReader 字串值, JSON null 時傳回 null
     */
    private static String nextStringOrNull(JsonReader jsonReader) throws IOException {
        // The NULL token must be consumed too, otherwise the reader stays on it and the next
        // nextName call in the object loop fails.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        return jsonReader.nextString();
    }


    /**
     * desc json字串轉 工作時間
     *
     * @param jsonReader JsonReader
     * @return 工作時間
     * @throws IOException exception
     */
    public static ItemWorkSchedule readItemWorkScheduleItem(JsonReader jsonReader) throws IOException {

        String strName;
        // Expects the reader at the start of an object and consumes it through the closing brace.
        // An empty object {} returns null, because no item is created.
        ItemWorkSchedule itemWorkSchedule = null;

        jsonReader.beginObject();

        // The item is created only when the object has at least one member, which is what lets
        // every branch below dereference it.
        if (jsonReader.hasNext()) {
            itemWorkSchedule = new ItemWorkSchedule();
        }

        while (jsonReader.hasNext()) {

            //取得資料標記
            strName = jsonReader.nextName();

            if (strName.equals(JsonKey.st_dttm.name())) {

                // nextString requires a string token (or a number, which it turns into text); a
                // JSON null is consumed separately and falls back to the default.
                itemWorkSchedule.setSt_dttm(getStringData(nextStringOrNull(jsonReader), ""));

            } else if (strName.equals(JsonKey.ed_dttm.name())) {

                itemWorkSchedule.setEd_dttm(getStringData(nextStringOrNull(jsonReader), ""));

            } else if (strName.equals(JsonKey.rest_dttm.name())) {

                // rest_dttm is read in place by ItemRestDttm's JsonReader overload. That overload
                // has to consume the whole value so the next nextName stays aligned.
                itemWorkSchedule.setRestDttm(ItemRestDttm.convStringToList(jsonReader));

            } else {

                // Members with other names are skipped along with their whole value, nested or
                // not, so the reader stays in step.
                jsonReader.skipValue();
            }

        }

        // Consumes the closing brace so that a caller looping over an array sees the next element.
        jsonReader.endObject();

        return itemWorkSchedule;
    }


    /**
     * json 字串轉 工作時間 list
     *
     * @param jsonReader JsonReader
     * @return 工作時間 list
     * @throws IOException exception
     */
    public static List<ItemWorkSchedule> convStringToList(JsonReader jsonReader) throws IOException {

        List<ItemWorkSchedule> lstWorkSchedule = new ArrayList<>();

        // Expects the reader at the start of an array and consumes it through endArray. An element
        // {} adds a null to the list, and [] gives an empty list.
        jsonReader.beginArray();

        while (jsonReader.hasNext()) {

            //轉為 工作時間
            lstWorkSchedule.add(readItemWorkScheduleItem(jsonReader));
        }

        jsonReader.endArray();

        return lstWorkSchedule;

    }


    public String getEd_dttm() {
        return strEd_dttm;
    }

    public List<ItemRestDttm> getRestDttm() {
        return lstRest_dttm;
    }

    public String getSt_dttm() {
        return strSt_dttm;
    }

    public void setEd_dttm(String strEd_dttm) {
        this.strEd_dttm = strEd_dttm;
    }

    public void setRestDttm(List<ItemRestDttm> lstRest_dttm) {
        this.lstRest_dttm = lstRest_dttm;
    }

    public void setSt_dttm(String strSt_dttm) {
        this.strSt_dttm = strSt_dttm;
    }

}
