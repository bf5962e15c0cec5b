/*
 * Carries a form id, a reply id, a withform flag and a reply timestamp, and converts them to and
 * from org.json text under the keys named by JsonKey. The static writers produce a JSON object
 * string or an array, and the static readers parse them back. When a key is absent or JSON null,
 * the readers use "" for most fields and "N" for withform. JSON errors never propagate; they are
 * dropped or traced, leaving an empty or partial result.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no constructor, so the readers create instances through the implicit no-argument one.
 */
public class ItemGetFormDataByReplyID implements Serializable {
    /**
     * Tag for the trace logged by convStringToItem.
     */
    private static final String TAG = ItemGetFormDataByReplyID.class.getSimpleName();

    private static final long serialVersionUID = 1L;
    private String strForm_id = "";
    private String strReply_id = "";
    /**
     * Starts as "" on a new instance, but parsed items get "N" when the key is missing, so the two
     * paths give different defaults.
     */
    private String strWithform = "";
    private String reply_dttm = "";

    /**
     * Builds the text directly, with no variant that returns a JSONObject. A null item gives "{}",
     * and a JSONException leaves only the keys already put.
     */
    public static String convItemToString(ItemGetFormDataByReplyID item) {
        JSONObject jsonObject = new JSONObject();

        try {
            if (null != item) {
                jsonObject.put(JsonKey.form_id.name(), item.getForm_id());
                jsonObject.put(JsonKey.reply_id.name(), item.getReply_id());
                jsonObject.put(JsonKey.withform.name(), item.getWithform());
                jsonObject.put(JsonKey.reply_dttm.name(), item.getReply_dttm());
            }
        } catch (JSONException jex) {
            // do nothing
        }

        return jsonObject.toString();
    }

    /**
     * A null list yields an empty array; a JSONException stops the loop and returns what was
     * already appended.
     */
    public static JSONArray convListToJSONArray(List<ItemGetFormDataByReplyID> list) {
        JSONArray jsonArray = new JSONArray();

        try {
            if (null != list) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.form_id.name(), list.get(i).getForm_id());
                    jsonObject.put(JsonKey.reply_id.name(), list.get(i).getReply_id());
                    jsonObject.put(JsonKey.withform.name(), list.get(i).getWithform());
                    jsonObject.put(JsonKey.reply_dttm.name(), list.get(i).getReply_dttm());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException jex) {
            // do nothing
        }

        return jsonArray;
    }

    public static String convListToString(List<ItemGetFormDataByReplyID> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Returns null for null, empty or non-object text. After the object is created, a failure is
     * traced and the partly filled item is still returned.
     */
    public static ItemGetFormDataByReplyID convStringToItem(String item) {
        ItemGetFormDataByReplyID result = null;

        if (null != item && !item.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(item);
                result = new ItemGetFormDataByReplyID();
                result.setForm_id(jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name()) ? jsonObject.getString(JsonKey.form_id.name()) : "");
                result.setReply_id(jsonObject.has(JsonKey.reply_id.name()) && !jsonObject.isNull(JsonKey.reply_id.name()) ? jsonObject.getString(JsonKey.reply_id.name()) : "");
                // withform is the only field whose missing-key default is not an empty string.
                result.setWithform(jsonObject.has(JsonKey.withform.name()) && !jsonObject.isNull(JsonKey.withform.name()) ? jsonObject.getString(JsonKey.withform.name()) : "N");
                result.setReply_dttm(jsonObject.has(JsonKey.reply_dttm.name()) && !jsonObject.isNull(JsonKey.reply_dttm.name()) ? jsonObject.getString(JsonKey.reply_dttm.name()) : "");
            } catch (JSONException jex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jex.getMessage());
            }
        }
        return result;
    }

    /**
     * Never returns null; a parse failure stops at the failing element and keeps only the items
     * before it.
     */
    public static List<ItemGetFormDataByReplyID> convStringToList(String list) {
        List<ItemGetFormDataByReplyID> result = new ArrayList<>();

        if (null != list && !list.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(list);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemGetFormDataByReplyID item = new ItemGetFormDataByReplyID();
                    item.setForm_id(jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name()) ? jsonObject.getString(JsonKey.form_id.name()) : "");
                    item.setReply_id(jsonObject.has(JsonKey.reply_id.name()) && !jsonObject.isNull(JsonKey.reply_id.name()) ? jsonObject.getString(JsonKey.reply_id.name()) : "");
                    item.setWithform(jsonObject.has(JsonKey.withform.name()) && !jsonObject.isNull(JsonKey.withform.name()) ? jsonObject.getString(JsonKey.withform.name()) : "N");
                    item.setReply_dttm(jsonObject.has(JsonKey.reply_dttm.name()) && !jsonObject.isNull(JsonKey.reply_dttm.name()) ? jsonObject.getString(JsonKey.reply_dttm.name()) : "");
                    result.add(item);
                }
            } catch (JSONException jEx) {
                // do nothing
            }
        }

        return result;
    }

    public String getForm_id() {
        return strForm_id;
    }

    public String getReply_dttm() {
        return reply_dttm;
    }

    public String getReply_id() {
        return strReply_id;
    }

    public String getWithform() {
        return strWithform;
    }

    public void setForm_id(String value) {
        strForm_id = value;
    }

    public void setReply_dttm(String value) {
        reply_dttm = value;
    }

    public void setReply_id(String value) {
        strReply_id = value;
    }

    public void setWithform(String value) {
        strWithform = value;
    }

    /**
     * Constant names are the JSON keys, so renaming one changes the format.
     */
    public enum JsonKey {
        form_id,
        reply_id,
        withform,
        reply_dttm;
    }
}
