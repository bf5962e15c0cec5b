/*
 * Holds four text fields of a report query and converts them to and from org.json text, either one
 * object or a JSON array of objects. The writers put each field under its JsonKey constant's name,
 * and the readers look the same names up again, using an empty string for any key that is missing
 * or JSON null. Fields start as empty strings, so a new instance writes all four keys. JSON errors
 * are caught rather than thrown, so callers may get partial or empty results.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemQrySendReportParam implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Each constant's name() is used as the JSON key as it stands, so renaming a constant changes
     * the key that is written and read.
     */
    public   enum  JsonKey {
        qry_cust_code, qry_dttm_start, qry_dttm_end, qry_form_id, qry_form_name
    };

    private String strQry_dttm_start  = "";
    private String strQry_dttm_end    = "";
    private String strQry_form_id     = "";
    private String strQry_form_name   = "";

    private static final String TAG = "ItemQrySendReportParam";

    /**
     * A null item yields "{}". If a put fails, the keys written before it are kept and the text is
     * still returned. A field set to null is left out, because org.json's put drops a key whose
     * value is null.
     */
    public static String convItemToString(ItemQrySendReportParam objItem) {
        JSONObject jItem = new JSONObject();
        try {
            if (objItem != null) {
                jItem.put(JsonKey.qry_dttm_start.name() , objItem.getQry_dttm_start());
                jItem.put(JsonKey.qry_dttm_end.name(), objItem.getQry_dttm_end());
                jItem.put(JsonKey.qry_form_id.name() , objItem.getQry_form_id());
                jItem.put(JsonKey.qry_form_name.name(), objItem.getQry_form_name());
            }
        } catch (JSONException e) {
        }
        return jItem.toString();
    }

    /**
     * A null list yields an empty array, printed as "[]". If a put fails partway, the loop stops
     * and the objects already added are returned.
     */
    public static JSONArray convListToJSONArray(List<ItemQrySendReportParam> objItemList) {
        JSONArray jItemArray = new JSONArray();

        JSONObject jItem;

        try {
            if (objItemList != null) {
                for (int i = 0; i < objItemList.size(); i++) {
                    jItem = new JSONObject();
                    jItem.put(JsonKey.qry_dttm_start.name() , objItemList.get(i).getQry_dttm_start());
                    jItem.put(JsonKey.qry_dttm_end.name(), objItemList.get(i).getQry_dttm_end());
                    jItem.put(JsonKey.qry_form_id.name() , objItemList.get(i).getQry_form_id());
                    jItem.put(JsonKey.qry_form_name.name(), objItemList.get(i).getQry_form_name());

                    jItemArray.put(jItem);
                }
            }
        } catch (JSONException e) {
        }

        return jItemArray;
    }

    /**
     * Returns "[]" for a null or empty list, because the conversion it calls returns an empty
     * array in both cases.
     */
    public static String convListToString(List<ItemQrySendReportParam> objItemList) {

        JSONArray jItemList = convListToJSONArray(objItemList);
        return jItemList.toString();
    }

    public static ItemQrySendReportParam convStringToItem(String strJson) {

        ItemQrySendReportParam objItem = null;

        // Null or empty input returns null here, while convStringToList returns an empty list for
        // the same input.
        if (strJson == null || strJson.equalsIgnoreCase("")) {
            return null;
        }
        JSONObject jItem;
        try {
            // If the text is not a JSON object, this throws before objItem is created, so the
            // method logs the error and returns null.
            jItem = new JSONObject(strJson);

            objItem = new ItemQrySendReportParam();

            // The has and isNull check maps both a missing key and an explicit JSON null to "".
            // For example, {"qry_dttm_start":null} gives an item whose start field is "" and not
            // null.
            objItem.setQry_dttm_start(jItem.has(JsonKey.qry_dttm_start.name()) && !jItem.isNull(JsonKey.qry_dttm_start.name()) ? jItem.getString(JsonKey.qry_dttm_start.name()) : "");
            objItem.setQry_dttm_end(jItem.has(JsonKey.qry_dttm_end.name()) && !jItem.isNull(JsonKey.qry_dttm_end.name()) ? jItem.getString(JsonKey.qry_dttm_end.name()) : "");
            objItem.setQry_form_id(jItem.has(JsonKey.qry_form_id.name()) && !jItem.isNull(JsonKey.qry_form_id.name()) ? jItem.getString(JsonKey.qry_form_id.name()) : "");
            objItem.setQry_form_name(jItem.has(JsonKey.qry_form_name.name()) && !jItem.isNull(JsonKey.qry_form_name.name()) ? jItem.getString(JsonKey.qry_form_name.name()) : "");

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }

        return objItem;
    }

    public static List<ItemQrySendReportParam> convStringToList(String strJsonList) {

        JSONObject jItem;
        JSONArray jItemList;
        List<ItemQrySendReportParam> objItemList = new ArrayList<ItemQrySendReportParam>();
        ItemQrySendReportParam objItem = null;


        // An empty list is returned, never null, so callers can loop over the result without a
        // check.
        if (strJsonList == null || strJsonList.equalsIgnoreCase("")) {
            return objItemList;
        }

        try {

            // Any parse error ends the loop, but items already added are kept. For example,
            // [{...},5] returns one item, because getJSONObject(1) throws.
            jItemList = new JSONArray(strJsonList);

            for (int i = 0; i < jItemList.length(); i++) {
                jItem = jItemList.getJSONObject(i);
                objItem = new ItemQrySendReportParam();

                objItem.setQry_dttm_start(jItem.has(JsonKey.qry_dttm_start.name()) && !jItem.isNull(JsonKey.qry_dttm_start.name()) ? jItem.getString(JsonKey.qry_dttm_start.name()) : "");
                objItem.setQry_dttm_end(jItem.has(JsonKey.qry_dttm_end.name()) && !jItem.isNull(JsonKey.qry_dttm_end.name()) ? jItem.getString(JsonKey.qry_dttm_end.name()) : "");
                objItem.setQry_form_id(jItem.has(JsonKey.qry_form_id.name()) && !jItem.isNull(JsonKey.qry_form_id.name()) ? jItem.getString(JsonKey.qry_form_id.name()) : "");
                objItem.setQry_form_name(jItem.has(JsonKey.qry_form_name.name()) && !jItem.isNull(JsonKey.qry_form_name.name()) ? jItem.getString(JsonKey.qry_form_name.name()) : "");

                objItemList.add(objItem);
            }
        } catch (JSONException e) {
        }
        return objItemList;
    }

    public String getQry_dttm_end() {
        return this.strQry_dttm_end;
    }

    public String getQry_dttm_start() {
        return this.strQry_dttm_start;
    }

    public String getQry_form_id() {
        return this.strQry_form_id;
    }

    public String getQry_form_name() {
        return this.strQry_form_name;
    }

    /**
     * Each setter stores the value as given, including null. A null field is then left out when
     * the item is converted to JSON.
     */
    public void setQry_dttm_end(String mQry_dttm_end) {
        this.strQry_dttm_end = mQry_dttm_end;
    }

    public void setQry_dttm_start(String mQry_dttm_start) {
        this.strQry_dttm_start = mQry_dttm_start;
    }

    public void setQry_form_id(String mQry_form_id) {
        this.strQry_form_id = mQry_form_id;
    }

    public void setQry_form_name(String mQry_form_name) {
        this.strQry_form_name = mQry_form_name;
    }
}
