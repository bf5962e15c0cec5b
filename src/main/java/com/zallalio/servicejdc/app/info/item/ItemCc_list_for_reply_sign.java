/*
 * Holds a record of ids, user names, free text fields, two flags and a nested
 * ItemCc_list_for_reply_value, and converts it between objects and org.json text, one at a time or
 * as lists. The writers put one key per JsonKey constant. The nested value is written as a string
 * made by ItemCc_list_for_reply_value.convItemToString, and the readers parse it back through
 * ItemCc_list_for_reply_value.convStringToItem. Missing keys read back as the values the fields
 * start with: -1 for ids, empty text and false. Failures are caught inside each method, so callers
 * get partial results rather than exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCc_list_for_reply_sign implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Tag passed to TraceUtility when convStringToItem logs a parse failure.
     */
    private static final String TAG = ItemCc_list_for_reply_sign.class.getSimpleName();

    @Expose
    @SerializedName("bpm_doc_id")
    private int intBpm_doc_id = -1;

    @Expose
    @SerializedName("bpm_cc_id")
    private int intBpm_cc_id = -1;

    @Expose
    @SerializedName("from_user_id")
    private int intFrom_user_id = -1;

    @Expose
    @SerializedName("from_user_name")
    private String strFrom_user_name = "";

    @Expose
    @SerializedName("sender_comment")
    private String strSender_comment = "";

    @Expose
    @SerializedName("to_user_id")
    private int intTo_user_id = -1;

    @Expose
    @SerializedName("to_user_name")
    private String strTo_user_name = "";

    @Expose
    @SerializedName("cc_dttm")
    private String strCc_dttm = "";

    @Expose
    @SerializedName("from_node_name")
    private String strFrom_node_name = "";

    @Expose
    @SerializedName("type")
    private String strType = "";

    @Expose
    @SerializedName("required_to_complete_document")
    private boolean blnRequired_to_complete_document;

    @Expose
    @SerializedName("forward")
    private boolean blnForward;

    @Expose
    @SerializedName("reply_value")
    private ItemCc_list_for_reply_value itmeReply_value;

    public ItemCc_list_for_reply_sign() {
    }

    public enum JsonKey {
        bpm_doc_id,
        bpm_cc_id,
        from_user_id,
        from_user_name,
        sender_comment,
        to_user_id,
        to_user_name,
        cc_dttm,
        from_node_name,
        type,
        required_to_complete_document,
        forward,
        reply_value
    }

    /**
     * Builds a JSON object with one key per JsonKey. A null item gives an empty object. If put
     * throws, the object is returned holding only the keys added before the failure.
     */
    public static JSONObject convItemToJSONObject(ItemCc_list_for_reply_sign item) {
        JSONObject jsonItem = new JSONObject();

        if (item == null) {
            return jsonItem;
        }

        try {
            jsonItem.put(JsonKey.bpm_doc_id.name(), item.getBpm_doc_id());
            jsonItem.put(JsonKey.bpm_cc_id.name(), item.getBpm_cc_id());
            jsonItem.put(JsonKey.from_user_id.name(), item.getFrom_user_id());
            jsonItem.put(JsonKey.from_user_name.name(), item.getFrom_user_name());
            jsonItem.put(JsonKey.sender_comment.name(), item.getSender_comment());
            jsonItem.put(JsonKey.to_user_id.name(), item.getTo_user_id());
            jsonItem.put(JsonKey.to_user_name.name(), item.getTo_user_name());
            jsonItem.put(JsonKey.cc_dttm.name(), item.getCc_dttm());
            jsonItem.put(JsonKey.from_node_name.name(), item.getFrom_node_name());
            jsonItem.put(JsonKey.type.name(), item.getType());
            jsonItem.put(JsonKey.required_to_complete_document.name(), item.getRequired_to_complete_document());
            jsonItem.put(JsonKey.forward.name(), item.getForward());
            // The nested value is stored as text. convItemToString keeps is_select and
            // favorite_option, and a null reply value becomes the text "{}" rather than a missing
            // key.
            jsonItem.put(JsonKey.reply_value.name(), ItemCc_list_for_reply_value.convItemToString(item.getReply_value()));

            return jsonItem;

        } catch (JSONException e) {
            return jsonItem;
        }
    }


    //Item to String
    public static String convItemToString(ItemCc_list_for_reply_sign item) {
        // A null item yields "{}".
        return convItemToJSONObject(item).toString();
    }

    /**
     * Repeats the per-field puts of convItemToJSONObject for each element instead of calling it,
     * so a field added there must be added here too. Elements must be non-null, because a null
     * element fails on its first getter. A JSONException ends the loop and returns the array with
     * the elements finished before it.
     */
    public static JSONArray convListToJSONArray(List<ItemCc_list_for_reply_sign> item) {
        JSONArray jsonArray = new JSONArray();

        if (item == null) {
            return jsonArray;
        }


        try {
            for (int i = 0; i < item.size(); i++) {
                JSONObject jsonData = new JSONObject();

                jsonData.put(JsonKey.bpm_doc_id.name(), item.get(i).getBpm_doc_id());
                jsonData.put(JsonKey.bpm_cc_id.name(), item.get(i).getBpm_cc_id());
                jsonData.put(JsonKey.from_user_id.name(), item.get(i).getFrom_user_id());
                jsonData.put(JsonKey.from_user_name.name(), item.get(i).getFrom_user_name());
                jsonData.put(JsonKey.sender_comment.name(), item.get(i).getSender_comment());
                jsonData.put(JsonKey.to_user_id.name(), item.get(i).getTo_user_id());
                jsonData.put(JsonKey.to_user_name.name(), item.get(i).getTo_user_name());
                jsonData.put(JsonKey.cc_dttm.name(), item.get(i).getCc_dttm());
                jsonData.put(JsonKey.from_node_name.name(), item.get(i).getFrom_node_name());
                jsonData.put(JsonKey.type.name(), item.get(i).getType());
                jsonData.put(JsonKey.required_to_complete_document.name(), item.get(i).getRequired_to_complete_document());
                jsonData.put(JsonKey.forward.name(), item.get(i).getForward());
                jsonData.put(JsonKey.reply_value.name(), ItemCc_list_for_reply_value.convItemToString(item.get(i).getReply_value()));

                jsonArray.put(jsonData);
            }
        } catch (JSONException ignored) {

        }
        return jsonArray;
    }

    //Item list to String
    public static String convListToString(List<ItemCc_list_for_reply_sign> item) {
        // A null list gives "[]".
        return convListToJSONArray(item).toString();
    }

    //String to Item
    public static ItemCc_list_for_reply_sign convStringToItem(String strItem) {
        // Only null and the exact empty string return null here. Any other text goes to the
        // parser, so whitespace or malformed text ends in the catch below and also returns null.
        if (strItem == null || strItem.equalsIgnoreCase("")) {
            return null;
        }

        ItemCc_list_for_reply_sign itemCc_list_for_reply_sign = null;

        try {
            JSONObject jsonItem = new JSONObject(strItem);
            // The item is created only after parsing succeeds. A parse failure therefore returns
            // null, but a failure on a later field returns this object with earlier fields set and
            // the rest at their defaults. For example, {"bpm_doc_id":5,"from_user_id":"abc"} stops
            // at from_user_id when hasFieldValue accepts it, because getInt cannot read "abc".
            // That leaves bpm_doc_id 5 and from_user_id onward at their defaults.
            itemCc_list_for_reply_sign = new ItemCc_list_for_reply_sign();

            itemCc_list_for_reply_sign.setBpm_doc_id(AppUtility.hasFieldValue(jsonItem, JsonKey.bpm_doc_id.name()) ? jsonItem.getInt(JsonKey.bpm_doc_id.name()) : -1);
            itemCc_list_for_reply_sign.setBpm_cc_id(AppUtility.hasFieldValue(jsonItem, JsonKey.bpm_cc_id.name()) ? jsonItem.getInt(JsonKey.bpm_cc_id.name()) : -1);
            itemCc_list_for_reply_sign.setFrom_user_id(AppUtility.hasFieldValue(jsonItem, JsonKey.from_user_id.name()) ? jsonItem.getInt(JsonKey.from_user_id.name()) : -1);
            itemCc_list_for_reply_sign.setFrom_user_name(AppUtility.hasFieldValue(jsonItem, JsonKey.from_user_name.name()) ? jsonItem.getString(JsonKey.from_user_name.name()) : "");
            itemCc_list_for_reply_sign.setSender_comment(AppUtility.hasFieldValue(jsonItem, JsonKey.sender_comment.name()) ? jsonItem.getString(JsonKey.sender_comment.name()) : "");
            itemCc_list_for_reply_sign.setTo_user_id(AppUtility.hasFieldValue(jsonItem, JsonKey.to_user_id.name()) ? jsonItem.getInt(JsonKey.to_user_id.name()) : -1);
            itemCc_list_for_reply_sign.setTo_user_name(AppUtility.hasFieldValue(jsonItem, JsonKey.to_user_name.name()) ? jsonItem.getString(JsonKey.to_user_name.name()) : "");
            itemCc_list_for_reply_sign.setCc_dttm(AppUtility.hasFieldValue(jsonItem, JsonKey.cc_dttm.name()) ? jsonItem.getString(JsonKey.cc_dttm.name()) : "");
            itemCc_list_for_reply_sign.setFrom_node_name(AppUtility.hasFieldValue(jsonItem, JsonKey.from_node_name.name()) ? jsonItem.getString(JsonKey.from_node_name.name()) : "");
            itemCc_list_for_reply_sign.setType(AppUtility.hasFieldValue(jsonItem, JsonKey.type.name()) ? jsonItem.getString(JsonKey.type.name()) : "");
            itemCc_list_for_reply_sign.setRequired_to_complete_document(AppUtility.hasFieldValue(jsonItem, JsonKey.required_to_complete_document.name()) ? jsonItem.getBoolean(JsonKey.required_to_complete_document.name()) : false);
            itemCc_list_for_reply_sign.setForward(AppUtility.hasFieldValue(jsonItem, JsonKey.forward.name()) ? jsonItem.getBoolean(JsonKey.forward.name()) : false);
            // The nested reader catches JSONException and RuntimeException itself and returns null
            // on failure. A missing key passes "", which ends as a null reply value whether it is
            // rejected as empty or fails to parse.
            itemCc_list_for_reply_sign.setReply_value(ItemCc_list_for_reply_value.convStringToItem(AppUtility.hasFieldValue(jsonItem, JsonKey.reply_value.name()) ? jsonItem.getString(JsonKey.reply_value.name()) : ""));

        } catch (JSONException e) {
            // Logs at verbose level and falls through to return whatever was built, which may be
            // null or a partly filled item.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }

        return itemCc_list_for_reply_sign;
    }

    /**
     * Parses a JSON array of objects with the same per-field reads and defaults as
     * convStringToItem.
     */
    public static List<ItemCc_list_for_reply_sign> convStringToList(String stringList) {
        List<ItemCc_list_for_reply_sign> listItem = new ArrayList<>();
        // Null or empty text, as AppUtility.isEmptyString decides, gives an empty list. Every path
        // returns a list, never null.
        if (AppUtility.isEmptyString(stringList)) {
            return listItem;
        }

        ItemCc_list_for_reply_sign itemCc_list_for_reply_sign;

        try {
            JSONArray jsonArray = new JSONArray(stringList);
            for (int index = 0; index < jsonArray.length(); index++) {
                // A non-object element throws here, and the catch below ends the loop.
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                itemCc_list_for_reply_sign = new ItemCc_list_for_reply_sign();

                itemCc_list_for_reply_sign.setBpm_doc_id(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.bpm_doc_id.name()) ? jsonObject.getInt(ItemCc_list_for_reply_sign.JsonKey.bpm_doc_id.name()) : -1);
                itemCc_list_for_reply_sign.setBpm_cc_id(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.bpm_cc_id.name()) ? jsonObject.getInt(ItemCc_list_for_reply_sign.JsonKey.bpm_cc_id.name()) : -1);
                itemCc_list_for_reply_sign.setFrom_user_id(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.from_user_id.name()) ? jsonObject.getInt(ItemCc_list_for_reply_sign.JsonKey.from_user_id.name()) : -1);
                itemCc_list_for_reply_sign.setFrom_user_name(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.from_user_name.name()) ? jsonObject.getString(ItemCc_list_for_reply_sign.JsonKey.from_user_name.name()) : "");
                itemCc_list_for_reply_sign.setSender_comment(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.sender_comment.name()) ? jsonObject.getString(ItemCc_list_for_reply_sign.JsonKey.sender_comment.name()) : "");
                itemCc_list_for_reply_sign.setTo_user_id(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.to_user_id.name()) ? jsonObject.getInt(ItemCc_list_for_reply_sign.JsonKey.to_user_id.name()) : -1);
                itemCc_list_for_reply_sign.setTo_user_name(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.to_user_name.name()) ? jsonObject.getString(ItemCc_list_for_reply_sign.JsonKey.to_user_name.name()) : "");
                itemCc_list_for_reply_sign.setCc_dttm(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.cc_dttm.name()) ? jsonObject.getString(ItemCc_list_for_reply_sign.JsonKey.cc_dttm.name()) : "");
                itemCc_list_for_reply_sign.setFrom_node_name(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.from_node_name.name()) ? jsonObject.getString(ItemCc_list_for_reply_sign.JsonKey.from_node_name.name()) : "");
                itemCc_list_for_reply_sign.setType(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.type.name()) ? jsonObject.getString(ItemCc_list_for_reply_sign.JsonKey.type.name()) : "");
                itemCc_list_for_reply_sign.setRequired_to_complete_document(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.required_to_complete_document.name()) ? jsonObject.getBoolean(ItemCc_list_for_reply_sign.JsonKey.required_to_complete_document.name()) : false);
                itemCc_list_for_reply_sign.setForward(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.forward.name()) ? jsonObject.getBoolean(ItemCc_list_for_reply_sign.JsonKey.forward.name()) : false);
                itemCc_list_for_reply_sign.setReply_value(ItemCc_list_for_reply_value.convStringToItem(AppUtility.hasFieldValue(jsonObject, ItemCc_list_for_reply_sign.JsonKey.reply_value.name()) ? jsonObject.getString(ItemCc_list_for_reply_sign.JsonKey.reply_value.name()) : ""));

                // An element is added only after all its fields are read, so one that fails midway
                // is dropped, while items added before it are kept. For example, three elements
                // whose second has "to_user_id":"x" give a one-item list.
                listItem.add(itemCc_list_for_reply_sign);
            }
        } catch (JSONException ignored) {
        }
        return listItem;
    }

    public int getBpm_cc_id() {
        return intBpm_cc_id;
    }

    public int getBpm_doc_id() {
        return intBpm_doc_id;
    }

    public String getCc_dttm() {
        return strCc_dttm;
    }

    public boolean getForward() {
        return blnForward;
    }

    public String getFrom_node_name() {
        return strFrom_node_name;
    }

    public int getFrom_user_id() {
        return intFrom_user_id;
    }

    public String getFrom_user_name() {
        return strFrom_user_name;
    }

    public ItemCc_list_for_reply_value getReply_value() {
        return itmeReply_value;
    }

    public boolean getRequired_to_complete_document() {
        return blnRequired_to_complete_document;
    }

    public String getSender_comment() {
        return strSender_comment;
    }

    public int getTo_user_id() {
        return intTo_user_id;
    }

    public String getTo_user_name() {
        return strTo_user_name;
    }

    public String getType() {
        return strType;
    }

    /**
     * The setters store values as given, with no null check. A null string set here makes put in
     * the writers leave that key out, since org.json drops keys whose value is null.
     */
    public void setBpm_cc_id(int bpm_cc_id) {
        this.intBpm_cc_id = bpm_cc_id;
    }

    public void setBpm_doc_id(int bpm_doc_id) {
        this.intBpm_doc_id = bpm_doc_id;
    }

    public void setCc_dttm(String cc_dttm) {
        this.strCc_dttm = cc_dttm;
    }

    public void setForward(boolean forward) {
        this.blnForward = forward;
    }

    public void setFrom_node_name(String from_node_name) {
        this.strFrom_node_name = from_node_name;
    }

    public void setFrom_user_id(int from_user_id) {
        this.intFrom_user_id = from_user_id;
    }

    public void setFrom_user_name(String from_user_name) {
        this.strFrom_user_name = from_user_name;
    }

    public void setReply_value(ItemCc_list_for_reply_value reply_value) {
        this.itmeReply_value = reply_value;
    }

    public void setRequired_to_complete_document(boolean required_to_complete_document) {
        this.blnRequired_to_complete_document = required_to_complete_document;
    }

    public void setSender_comment(String sender_comment) {
        this.strSender_comment = sender_comment;
    }

    public void setTo_user_id(int to_user_id) {
        this.intTo_user_id = to_user_id;
    }

    public void setTo_user_name(String to_user_name) {
        this.strTo_user_name = to_user_name;
    }

    public void setType(String type) {
        this.strType = type;
    }
}
