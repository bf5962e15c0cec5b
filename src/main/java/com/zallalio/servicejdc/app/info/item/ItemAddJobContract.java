/*
 * Holds a contract's code, id and name as strings and converts one item or a list of them to and
 * from org.json text. Every writer and reader uses the same three JsonKey names, so text written
 * here reads back to equal field values. JSON errors never propagate; they are either traced or
 * swallowed.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAddJobContract implements Serializable {
    private final static String TAG = ItemAddJobContract.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * All three fields start as "". The readers also substitute "" for absent or JSON-null keys,
     * so parsed items hold null only if a setter puts one in.
     */
    private String contract_code = "";
    private String contract_id = "";
    private String contract_name = "";

    /**
     * Null gives "{}". Otherwise it gives one object with the three keys, for example code "C1",
     * id "7" and name "Lease".
     */
    public static String convItemToString(ItemAddJobContract itemCom) {
        JSONObject result = new JSONObject();
        try {
            if (itemCom != null) {
                result.put(JsonKey.contract_code.name(), itemCom.getContract_code());
                result.put(JsonKey.contract_id.name(), itemCom.getContract_id());
                result.put(JsonKey.contract_name.name(), itemCom.getContract_name());
            }
        } catch (JSONException e) {
        }
        return result.toString();
    }

    /**
     * Null yields an empty array. Each element must be non-null, and an exception mid-loop returns
     * the elements already added.
     */
    public static JSONArray convListToJSONArray(List<ItemAddJobContract> lstItemCom) {
        JSONArray result = new JSONArray();
        if (lstItemCom != null) {
            try {
                for (int i = 0; i < lstItemCom.size(); i++) {
                    JSONObject objItem = new JSONObject();
                    objItem.put(JsonKey.contract_code.name(), lstItemCom.get(i).getContract_code());
                    objItem.put(JsonKey.contract_id.name(), lstItemCom.get(i).getContract_id());
                    objItem.put(JsonKey.contract_name.name(), lstItemCom.get(i).getContract_name());
                    result.put(objItem);
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static String convListToString(List<ItemAddJobContract> lstItemCom) {
        return convListToJSONArray(lstItemCom).toString();
    }

    /**
     * Returns null for null, "" or unparseable text. Otherwise it returns an item whose missing
     * keys are "", so {"contract_id":"9"} gives id "9" with empty code and name. A getter failure
     * after parsing is traced, and the partly filled item is returned.
     */
    public static ItemAddJobContract convStringToItem(String str) {
        ItemAddJobContract result = null;
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONObject objItem = new JSONObject(str);
                result = new ItemAddJobContract();
                result.setContract_code(objItem.has(JsonKey.contract_code.name()) && !objItem.isNull(JsonKey.contract_code.name()) ? objItem.getString(JsonKey.contract_code.name()) : "");
                result.setContract_id(objItem.has(JsonKey.contract_id.name()) && !objItem.isNull(JsonKey.contract_id.name()) ? objItem.getString(JsonKey.contract_id.name()) : "");
                result.setContract_name(objItem.has(JsonKey.contract_name.name()) && !objItem.isNull(JsonKey.contract_name.name()) ? objItem.getString(JsonKey.contract_name.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Builds one item per array element with the same "" defaults. The first bad element ends the
     * loop silently and keeps earlier items, while bad or empty text gives an empty list.
     */
    public static List<ItemAddJobContract> convStringToList(String str) {
        List<ItemAddJobContract> result = new ArrayList();
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONArray objArray = new JSONArray(str);
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject objItem = objArray.getJSONObject(i);
                    ItemAddJobContract objTmpItem = new ItemAddJobContract();
                    objTmpItem.setContract_code(objItem.has(JsonKey.contract_code.name()) && !objItem.isNull(JsonKey.contract_code.name()) ? objItem.getString(JsonKey.contract_code.name()) : "");
                    objTmpItem.setContract_id(objItem.has(JsonKey.contract_id.name()) && !objItem.isNull(JsonKey.contract_id.name()) ? objItem.getString(JsonKey.contract_id.name()) : "");
                    objTmpItem.setContract_name(objItem.has(JsonKey.contract_name.name()) && !objItem.isNull(JsonKey.contract_name.name()) ? objItem.getString(JsonKey.contract_name.name()) : "");
                    result.add(objTmpItem);
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public String getContract_code() {
        return this.contract_code;
    }

    public String getContract_id() {
        return this.contract_id;
    }

    public String getContract_name() {
        return this.contract_name;
    }

    public void setContract_code(String str) {
        this.contract_code = str;
    }

    public void setContract_id(String str) {
        this.contract_id = str;
    }

    public void setContract_name(String str) {
        this.contract_name = str;
    }

    /**
     * Each constant's name() is the JSON key used by both the writers and the readers.
     */
    public enum JsonKey {
        contract_code,
        contract_id,
        contract_name;
    }
}
