/*
 * Models a table, an id plus a list of ItemDynamicTableRow rows, and converts it to and from JSON
 * in two separate formats. The item and list converters use org.json with the JsonKey names tb_id
 * and tb_row and pass the rows to ItemDynamicTableRow. The map converters use Gson reflection,
 * which names keys after the Java fields instead. Text written by one pair therefore does not
 * carry the keys the other pair reads.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicTable implements Serializable {

    private static final String TAG = "ItemDynamicTable";
    private static final long serialVersionUID = 1L;

    /**
     * These names are the JSON keys for the org.json converters only; the Gson map format does not
     * use them.
     */
    public enum JsonKey {
        tb_id,
        tb_row
    }

    //表格編號
    private String strTb_id;
    //表格屬性
    private List<ItemDynamicTableRow> lstTb_row;

    public String getTb_id() {
        return strTb_id;
    }

    public List<ItemDynamicTableRow> getTb_row() {
        return lstTb_row;
    }

    public void setTb_id(String strTb_id) {
        this.strTb_id = strTb_id;
    }

    public void setTb_row(List<ItemDynamicTableRow> lstTb_row) {
        this.lstTb_row = lstTb_row;
    }

    /**
     * 把 單一物件 轉換成 JSON String
     */
    public static String convItemToString(ItemDynamicTable Tableobj) {

        JSONObject jsonObject = new JSONObject();
        try {
            // A null table yields "{}".
            if (Tableobj != null) {
                jsonObject.put(JsonKey.tb_id.name(), Tableobj.getTb_id());
                // The rows are written by ItemDynamicTableRow.convListToJSONArray and nested as
                // the tb_row value.
                jsonObject.put(JsonKey.tb_row.name(), ItemDynamicTableRow.convListToJSONArray(Tableobj.getTb_row()));
            }
        } catch (JSONException ignored) {
        }

        return jsonObject.toString();
    }

    /**
     * 把 List<物件> 轉換成 JSON Array
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicTable> lstTables) {

        JSONArray jsonArray = new JSONArray();
        try {
            // A null list yields "[]". A JSONException stops the loop and returns the tables
            // already added.
            if (lstTables != null) {
                for (int i = 0; i < lstTables.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.tb_id.name(), lstTables.get(i).getTb_id());
                    jsonObject.put(JsonKey.tb_row.name(), ItemDynamicTableRow.convListToJSONArray(lstTables.get(i).getTb_row()));
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException ignored) {
        }
        return jsonArray;
    }

    /**
     * 把 List<物件> 轉換成 JSON Array String
     */
    public static String convListToString(List<ItemDynamicTable> lstTables) {

        return convListToJSONArray(lstTables).toString();
    }

    /**
     * 把 Map<String, 物件> 轉換成 JSON  String
     */
    public static String convMapToString(HashMap<String, ItemDynamicTable> mapTables) {

        // Gson serializes instance fields by reflection, so each table's keys are strTb_id and
        // lstTb_row rather than tb_id and tb_row. Static fields such as TAG are left out.
        Gson gson = new Gson();
        return gson.toJson(mapTables);
    }

    /**
     * 把 JSON String 轉換成 單一物件
     */
    public static ItemDynamicTable convStringToItem(String strResult) {

        // Null for null or empty input, or when the text is not a JSON object, and the error is
        // logged. If a later read throws, the partly filled table is returned.
        ItemDynamicTable TableObj = null;

        if (strResult != null && !strResult.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                TableObj = new ItemDynamicTable();
                TableObj.setTb_id((jsonObject.has(JsonKey.tb_id.name()) && !jsonObject.isNull(JsonKey.tb_id.name())) ? jsonObject.getString(JsonKey.tb_id.name()) : "");
                // The nested rows are fetched as text and re-parsed by
                // ItemDynamicTableRow.convStringToList. A missing or null tb_row key passes "".
                TableObj.setTb_row(ItemDynamicTableRow.convStringToList((jsonObject.has(JsonKey.tb_row.name()) && !jsonObject.isNull(JsonKey.tb_row.name())) ? jsonObject.getString(JsonKey.tb_row.name()) : ""));
            } catch (JSONException ex) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
            }
        }
        return TableObj;
    }

    /**
     * 把 JSON Array String 轉換成 List 物件
     */
    public static List<ItemDynamicTable> convStringToList(String strResult) {

        // The result is never null: null or empty input gives an empty list. A JSONException ends
        // parsing without logging and keeps the tables already added.
        List<ItemDynamicTable> listTables = new ArrayList<>();

        if (strResult != null && !strResult.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(strResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemDynamicTable TableObj = new ItemDynamicTable();
                    TableObj.setTb_id((jsonObject.has(JsonKey.tb_id.name()) && !jsonObject.isNull(JsonKey.tb_id.name())) ? jsonObject.getString(JsonKey.tb_id.name()) : "");
                    TableObj.setTb_row(ItemDynamicTableRow.convStringToList((jsonObject.has(JsonKey.tb_row.name()) && !jsonObject.isNull(JsonKey.tb_row.name())) ? jsonObject.getString(JsonKey.tb_row.name()) : ""));
                    listTables.add(TableObj);
                }
            } catch (JSONException ignored) {
            }
        }
        return listTables;
    }

    /**
     * 把 JSON  String 轉換成 Map<String, 物件>
     */
    public static HashMap<String, ItemDynamicTable> convStringToMap(String strResult) {

        // The anonymous TypeToken subclass captures the full generic type HashMap<String,
        // ItemDynamicTable>, so Gson builds ItemDynamicTable values rather than plain maps. It
        // expects the field-named format that convMapToString writes.
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, ItemDynamicTable>>() {
        }.getType();
        return gson.fromJson(strResult, type);
    }
}
