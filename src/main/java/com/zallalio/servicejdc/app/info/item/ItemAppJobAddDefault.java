/*
 * Holds one job-add version record (id, name, two date-time strings, a default flag and a nested
 * ItemAppJobAddDefaultData) and converts it to and from JSON text. The static conv methods are the
 * JSON bridge. The writers build one JSONObject per record and embed the nested data through
 * ItemAppJobAddDefaultData.convItemToJSONObject. The readers parse text and hand the data value to
 * ItemAppJobAddDefaultData.convStringToItem. Missing or JSON-null keys fall back to fixed
 * defaults, and parse errors are absorbed, so callers get null, partial or empty results instead
 * of exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppJobAddDefault implements Serializable {
    /**
     * Init Parameter
     */
    private static final long serialVersionUID = 1L;
    /**
     * Log tag for the parse-error trace in convStringToItem; the list reader does not log.
     */
    private static final String TAG = ItemAppJobAddDefault.class.getSimpleName();

    /**
     * JSON Key Name
     */
    public enum JsonKey {
        /**
         * Each constant's name() is the literal JSON key on both write and read, so renaming a
         * constant changes the written text and stops older text from filling that field.
         */
        ver_id, ver_name, create_dttm, modify_dttm, is_default, data;
    }

    /**
     * Parameter
     */
    private int intVer_id;
    private String strVer_name = "";
    private String strCreate_dttm = "";
    private String strModify_dttm = "";
    /**
     * Fresh instances start at 0, and the readers also fall back to 0 when is_default is absent or
     * null. For ver_id, by contrast, the field starts at 0 but the readers fall back to -1.
     */
    private int intIs_default = 0;
    /**
     * Null until setData is called or a reader finds a data value. The writers accept null here
     * and then emit an empty object under the data key.
     */
    private ItemAppJobAddDefaultData itemAppJobAddDefaultData;

    /**
     * Returns "{}" for a null item. A JSONException midway is swallowed, so the text lacks every
     * key after the failing put, and no error reaches the caller.
     */
    public static String convItemToString(ItemAppJobAddDefault item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                jsonObject.put(JsonKey.ver_id.name(), item.getVer_id());
                jsonObject.put(JsonKey.ver_name.name(), item.getVer_name());
                jsonObject.put(JsonKey.create_dttm.name(), item.getCreate_dttm());
                jsonObject.put(JsonKey.modify_dttm.name(), item.getModify_dttm());
                jsonObject.put(JsonKey.is_default.name(), item.getIs_default());
                // Nested data is embedded as an object rather than a string, and
                // convItemToJSONObject returns an empty object when getData() is null.
                jsonObject.put(JsonKey.data.name(), ItemAppJobAddDefaultData.convItemToJSONObject(item.getData()));
            } catch (JSONException e) {
            }
        }
        return jsonObject.toString();
    }

    /**
     * A null list yields an empty array. Every element must be non-null, since each is
     * dereferenced without a check. A JSONException stops the loop but keeps the elements already
     * added, so the array can be shorter than the list.
     */
    public static JSONArray convListToJSONArray(List<ItemAppJobAddDefault> item) {
        JSONArray jsonArray = new JSONArray();
        if (item != null) {
            try {
                for (int intI = 0; intI < item.size(); intI++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.ver_id.name(), item.get(intI).getVer_id());
                    jsonObject.put(JsonKey.ver_name.name(), item.get(intI).getVer_name());
                    jsonObject.put(JsonKey.create_dttm.name(), item.get(intI).getCreate_dttm());
                    jsonObject.put(JsonKey.modify_dttm.name(), item.get(intI).getModify_dttm());
                    jsonObject.put(JsonKey.is_default.name(), item.get(intI).getIs_default());
                    jsonObject.put(JsonKey.data.name(), ItemAppJobAddDefaultData.convItemToJSONObject(item.get(intI).getData()));
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    public static String convListToString(List<ItemAppJobAddDefault> item) {
        return convListToJSONArray(item).toString();
    }

    /**
     * strValue must not be null, because equalsIgnoreCase is called on it directly; empty text
     * returns null without parsing. Text that is not a JSON object fails in the constructor, is
     * logged at verbose level, and yields null. A failure in a later getter returns the already
     * created item, partly filled. For example, {"ver_id":"x","ver_name":"A"} fails on getInt
     * before any setter runs, so ver_id stays 0 and ver_name stays "".
     */
    public static ItemAppJobAddDefault convStringToItem(String strValue) {
        ItemAppJobAddDefault item = null;
        if (!strValue.equalsIgnoreCase("")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(strValue);
                item = new ItemAppJobAddDefault();

                // A missing or JSON-null ver_id becomes -1 rather than the field's initial 0, so
                // an absent id reads back as -1.
                item.setVer_id(jsonObject.has(JsonKey.ver_id.name()) && !jsonObject.isNull(JsonKey.ver_id.name()) ? jsonObject.getInt(JsonKey.ver_id.name()) : -1);
                item.setVer_name(jsonObject.has(JsonKey.ver_name.name()) && !jsonObject.isNull(JsonKey.ver_name.name()) ? jsonObject.getString(JsonKey.ver_name.name()) : "");
                item.setCreate_dttm(jsonObject.has(JsonKey.create_dttm.name()) && !jsonObject.isNull(JsonKey.create_dttm.name()) ? jsonObject.getString(JsonKey.create_dttm.name()) : "");
                item.setModify_dttm(jsonObject.has(JsonKey.modify_dttm.name()) && !jsonObject.isNull(JsonKey.modify_dttm.name()) ? jsonObject.getString(JsonKey.modify_dttm.name()) : "");
                item.setIs_default(jsonObject.has(JsonKey.is_default.name()) && !jsonObject.isNull(JsonKey.is_default.name()) ? jsonObject.getInt(JsonKey.is_default.name()) : 0);
                // The data value is fetched with getString and reparsed by
                // ItemAppJobAddDefaultData.convStringToItem. An absent or null key passes "" there
                // and so leaves data null.
                item.setData(ItemAppJobAddDefaultData.convStringToItem(jsonObject.has(JsonKey.data.name()) && !jsonObject.isNull(JsonKey.data.name()) ? jsonObject.getString(JsonKey.data.name()) : ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Has the same non-null precondition as convStringToItem, and returns an empty list for empty
     * text. A parse failure is swallowed without logging, and the list keeps only the records
     * built before it. For example, a failure on the third element returns two items.
     */
    public static List<ItemAppJobAddDefault> convStringToList(String strValue) {
        List<ItemAppJobAddDefault> item = new ArrayList<>();
        if (!strValue.equalsIgnoreCase("")) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(strValue);
                for (int intI = 0; intI < jsonArray.length(); intI++) {
                    // getJSONObject throws when an element is not an object, which ends the whole
                    // parse at that element.
                    JSONObject jsonObject = jsonArray.getJSONObject(intI);
                    ItemAppJobAddDefault model = new ItemAppJobAddDefault();
                    model.setVer_id(jsonObject.has(JsonKey.ver_id.name()) && !jsonObject.isNull(JsonKey.ver_id.name()) ? jsonObject.getInt(JsonKey.ver_id.name()) : -1);
                    model.setVer_name(jsonObject.has(JsonKey.ver_name.name()) && !jsonObject.isNull(JsonKey.ver_name.name()) ? jsonObject.getString(JsonKey.ver_name.name()) : "");
                    model.setCreate_dttm(jsonObject.has(JsonKey.create_dttm.name()) && !jsonObject.isNull(JsonKey.create_dttm.name()) ? jsonObject.getString(JsonKey.create_dttm.name()) : "");
                    model.setModify_dttm(jsonObject.has(JsonKey.modify_dttm.name()) && !jsonObject.isNull(JsonKey.modify_dttm.name()) ? jsonObject.getString(JsonKey.modify_dttm.name()) : "");
                    model.setIs_default(jsonObject.has(JsonKey.is_default.name()) && !jsonObject.isNull(JsonKey.is_default.name()) ? jsonObject.getInt(JsonKey.is_default.name()) : 0);
                    model.setData(ItemAppJobAddDefaultData.convStringToItem(jsonObject.has(JsonKey.data.name()) && !jsonObject.isNull(JsonKey.data.name()) ? jsonObject.getString(JsonKey.data.name()) : ""));
                    item.add(model);
                }
            } catch (JSONException e) {
            }
        }
        return item;
    }

    public String getCreate_dttm() {
        return strCreate_dttm;
    }

    public ItemAppJobAddDefaultData getData() {
        return itemAppJobAddDefaultData;
    }

    public int getIs_default() {
        return intIs_default;
    }

    public String getModify_dttm() {
        return strModify_dttm;
    }

    public int getVer_id() {
        return intVer_id;
    }

    public String getVer_name() {
        return strVer_name;
    }

    public void setCreate_dttm(String strCreate_dttm) {
        this.strCreate_dttm = strCreate_dttm;
    }

    public void setData(ItemAppJobAddDefaultData data) {
        this.itemAppJobAddDefaultData = data;
    }

    public void setIs_default(int intIs_default) {
        this.intIs_default = intIs_default;
    }

    public void setModify_dttm(String strModify_dttm) {
        this.strModify_dttm = strModify_dttm;
    }

    public void setVer_id(int intVer_id) {
        this.intVer_id = intVer_id;
    }

    public void setVer_name(String strVer_name) {
        this.strVer_name = strVer_name;
    }
}
