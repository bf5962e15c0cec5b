/*
 * Converts reply records of three string fields to and from org.json objects, arrays and their
 * string forms. Writing turns an item or a list into a JSONObject or JSONArray and then into text.
 * Reading parses text back into a new item or list, and any key that is missing or JSON null
 * becomes "". Both directions take their keys from the constant names of JsonKey, and no state is
 * shared between the static converters.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ItemCc_replys implements Serializable {
    private static final long serialVersionUID = 1L;

    private String strReply_user = "";
    private String strReply_dttm = "";
    private String strReply_comment = "";

    private static final String TAG = "ItemCc_replys";

    /**
     * Each constant name is the literal JSON key, so reply_user is written and read as
     * "reply_user". Renaming a constant changes the wire format.
     */
    public enum JsonKey {
        reply_user,
        reply_dttm,
        reply_comment
    }

    /**
     * A null item yields an empty object "{}". A JSONException is swallowed, so the object may
     * hold only the keys put before the failure.
     */
    public static JSONObject convItemToJSONObject(ItemCc_replys item) {
        JSONObject jso = new JSONObject();
        if (item != null) {
            try {
                jso.put(JsonKey.reply_user.name(), item.getReply_user());
                jso.put(JsonKey.reply_dttm.name(), item.getReply_dttm());
                jso.put(JsonKey.reply_comment.name(), item.getReply_comment());
            } catch (JSONException e) {
            }
        }
        return jso;
    }

    public static String convItemToString(ItemCc_replys item) {
        return convItemToJSONObject(item).toString();
    }

    /**
     * Each element is copied field by field rather than through convItemToJSONObject, so elements
     * must be non-null. A null list gives "[]". A JSONException ends the loop silently, leaving
     * the array with only the entries added so far.
     */
    public static JSONArray convListToJSONArray(List<ItemCc_replys> lst) {
        JSONArray jsoArray = new JSONArray();
        if (lst != null) {
            try {
                for (int i = 0; i < lst.size(); i++) {
                    JSONObject jsoChild = new JSONObject();
                    jsoChild.put(JsonKey.reply_user.name(), lst.get(i).getReply_user());
                    jsoChild.put(JsonKey.reply_dttm.name(), lst.get(i).getReply_dttm());
                    jsoChild.put(JsonKey.reply_comment.name(), lst.get(i).getReply_comment());
                    jsoArray.put(jsoChild);
                }
            } catch (JSONException e) {
            }
        }
        return jsoArray;
    }

    public static String convListToString(List<ItemCc_replys> lst) {
        return convListToJSONArray(lst).toString();
    }

    /**
     * Returns null for a null or empty string, or for text that is not a JSON object. The item is
     * created before its fields are read, so an exception on a later field returns the item with
     * only the earlier fields set. Example: {"reply_user":"a","reply_comment":null} gives user
     * "a", dttm "" and comment "".
     */
    public static ItemCc_replys convStringToItem(String strJSON) {
        ItemCc_replys itemParsed = null;
        if (!(strJSON == null || strJSON.equalsIgnoreCase(""))) {
            try {
                JSONObject jso = new JSONObject(strJSON);
                itemParsed = new ItemCc_replys();
                itemParsed.setReply_user((jso.has(JsonKey.reply_user.name()) && !jso.isNull(JsonKey.reply_user.name())) ? jso.getString(JsonKey.reply_user.name()) : "");
                itemParsed.setReply_dttm((jso.has(JsonKey.reply_dttm.name()) && !jso.isNull(JsonKey.reply_dttm.name())) ? jso.getString(JsonKey.reply_dttm.name()) : "");
                itemParsed.setReply_comment((jso.has(JsonKey.reply_comment.name()) && !jso.isNull(JsonKey.reply_comment.name())) ? jso.getString(JsonKey.reply_comment.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return itemParsed;
    }

    /**
     * Never returns null, because null, empty or unparseable input gives an empty list. Elements
     * are parsed as in convStringToItem, but an error is not logged and stops the loop, keeping
     * the items built before it.
     */
    public static List<ItemCc_replys> convStringToList(String strJSONList) {
        List<ItemCc_replys> itemListParsed = new ArrayList<>();
        if (!(strJSONList == null || strJSONList.equalsIgnoreCase(""))) {
            try {
                JSONArray dataJsonArr = new JSONArray(strJSONList);
                for (int i = 0; i < dataJsonArr.length(); i++) {
                    JSONObject jso = dataJsonArr.getJSONObject(i);
                    ItemCc_replys itemParsed = new ItemCc_replys();
                    itemParsed.setReply_user((jso.has(JsonKey.reply_user.name()) && !jso.isNull(JsonKey.reply_user.name())) ? jso.getString(JsonKey.reply_user.name()) : "");
                    itemParsed.setReply_dttm((jso.has(JsonKey.reply_dttm.name()) && !jso.isNull(JsonKey.reply_dttm.name())) ? jso.getString(JsonKey.reply_dttm.name()) : "");
                    itemParsed.setReply_comment((jso.has(JsonKey.reply_comment.name()) && !jso.isNull(JsonKey.reply_comment.name())) ? jso.getString(JsonKey.reply_comment.name()) : "");
                    itemListParsed.add(itemParsed);
                }
            } catch (JSONException e) {
            }
        }
        return itemListParsed;
    }

    public String getReply_comment() {
        return this.strReply_comment;
    }

    public String getReply_dttm() {
        return this.strReply_dttm;
    }

    public String getReply_user() {
        return this.strReply_user;
    }

    public void setReply_comment(String str) {
        this.strReply_comment = str;
    }

    public void setReply_dttm(String str) {
        this.strReply_dttm = str;
    }

    public void setReply_user(String str) {
        this.strReply_user = str;
    }
}
