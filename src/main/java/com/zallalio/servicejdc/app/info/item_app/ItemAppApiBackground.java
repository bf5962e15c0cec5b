/*
 * Holds three strings, an id, an API URL and a parameter string, and converts them to and from
 * JSON with org.json, keyed by the JsonKey names. Fields start as "" rather than null, and the
 * parsers also fill absent or null keys with "". As a result, a parsed item never holds null
 * unless a setter later stores one. The single-item parser logs a JSON error and returns whatever
 * it holds, while the list parser and both serializers ignore the error without logging.
 */
package com.zallalio.servicejdc.app.info.item_app;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppApiBackground implements Serializable {

    private static final String TAG = ItemAppApiBackground.class.getSimpleName();
    private static final long serialVersionUID = 1; //시리얼라이징 버전

    /**
     * The names are the exact JSON keys, including the AB_ prefix.
     */
    public enum JsonKey {
        AB_id,
        AB_api_url,
        AB_param,

    }
    private String strAB_id;
    private String strAB_api_url;
    private String strAB_param;

    /**
     * With empty-string defaults, serializing a fresh item writes all three keys with "" values
     * instead of dropping them.
     */
    public ItemAppApiBackground() {
        strAB_id = "";
        strAB_api_url = "";
        strAB_param = "";
    }
// String 형태의 JSON을 ItemAppApiBackground으로 전환
    public static ItemAppApiBackground convStringToItem(String a_strJsonData) {
        ItemAppApiBackground item = null;

        try {
            // Null or empty text returns null.
            if (a_strJsonData == null || a_strJsonData.equalsIgnoreCase(""))
                return item;

            // Text that is not a JSON object throws here before item is created, so the method
            // then returns null.
            JSONObject obj = new JSONObject(a_strJsonData);
            item = new ItemAppApiBackground();

            item.setAB_id(obj.has(JsonKey.AB_id.name()) && !obj.isNull(JsonKey.AB_id.name())
                    ? obj.getString(JsonKey.AB_id.name()):"");
            item.setAB_api_url(obj.has(JsonKey.AB_api_url.name()) && !obj.isNull(JsonKey.AB_api_url.name())
                    ? obj.getString(JsonKey.AB_api_url.name()):"");
            item.setAB_param(obj.has(JsonKey.AB_param.name()) && !obj.isNull(JsonKey.AB_param.name())
                    ? obj.getString(JsonKey.AB_param.name()):"");



        } catch (JSONException e) {
            // The catch logs the error and falls through, returning item as it stood at the
            // failure instead of forcing null.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return item;
    }
// String 형태의 JSON을 List<ItemAppApiBackground>으로 전환
    public static List<ItemAppApiBackground> convStringToList (String a_strJsonData) {
        List<ItemAppApiBackground> tmpList = new ArrayList<ItemAppApiBackground>();

        try {
            if (a_strJsonData == null || a_strJsonData.equalsIgnoreCase(""))
                return tmpList;

            // A non-array text, or a non-object element at getJSONObject, stops the loop and
            // returns the items parsed so far.
            JSONArray usrArray = new JSONArray(a_strJsonData);

            for (int i = 0; i < usrArray.length(); i++) {
                JSONObject obj = usrArray.getJSONObject(i);
                ItemAppApiBackground item = new ItemAppApiBackground(); // 배열길이만큼 새로 생성

                item.setAB_id(obj.has(JsonKey.AB_id.name()) && !obj.isNull(JsonKey.AB_id.name())
                        ? obj.getString(JsonKey.AB_id.name()):"");
                item.setAB_api_url(obj.has(JsonKey.AB_api_url.name()) && !obj.isNull(JsonKey.AB_api_url.name())
                        ? obj.getString(JsonKey.AB_api_url.name()):"");
                item.setAB_param(obj.has(JsonKey.AB_param.name()) && !obj.isNull(JsonKey.AB_param.name())
                        ? obj.getString(JsonKey.AB_param.name()):"");

                tmpList.add(item);
            }
        } catch (JSONException e) {

        }
            return tmpList;
    }
// ItemAppApiBackground을 json형 String으로 전환
    public static String convItemToString(ItemAppApiBackground a_item) {
        JSONObject json = new JSONObject();
        try {
            if (a_item == null)
                return json.toString();

            // A field set to null through its setter is dropped by put, so that key is absent from
            // the output.
            json.put(JsonKey.AB_id.name(), a_item.getAB_id());
            json.put(JsonKey.AB_api_url.name(), a_item.getAB_api_url());
            json.put(JsonKey.AB_param.name(), a_item.getAB_param());

        } catch (JSONException e) {

        }
        return json.toString();
    }
// List<ItemAppApiBackground>을 JSONArray로 전환
    public static JSONArray convListToJSONArray (List<ItemAppApiBackground> a_List) {
        JSONArray json = new JSONArray();
        try {
            // A null list gives an empty array, while a null element throws NullPointerException
            // at getAB_id, which the JSONException catch does not handle.
            if (a_List == null)
                return json;

            for (int i = 0; i < a_List.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(JsonKey.AB_id.name(), a_List.get(i).getAB_id());
                jsonObj.put(JsonKey.AB_api_url.name(), a_List.get(i).getAB_api_url());
                jsonObj.put(JsonKey.AB_param.name(), a_List.get(i).getAB_param());
                json.put(jsonObj);
            }

        } catch (JSONException e) {

        }
        return json;
    }
// List<ItemAppApiBackground>을 json형 String으로 전환
    public static String convListToString (List<ItemAppApiBackground> a_List) { return convListToJSONArray(a_List).toString(); }




    public String getAB_api_url() {
        return strAB_api_url;
    }

    public String getAB_id() {
        return strAB_id;
    }

    public String getAB_param() {
        return strAB_param;
    }

    /**
     * Accepts null, which replaces the "" default and makes the serializers omit this key.
     */
    public void setAB_api_url(String a_strAB_api_url) {
        strAB_api_url = a_strAB_api_url;
    }

    public void setAB_id(String a_strAB_id) {
        strAB_id = a_strAB_id;
    }

    public void setAB_param(String a_strAB_param) {
        strAB_param = a_strAB_param;
    }


}
