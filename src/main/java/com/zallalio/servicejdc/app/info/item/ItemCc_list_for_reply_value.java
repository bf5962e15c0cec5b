/*
 * Holds a type, an id, an action, a comment, a selection flag and a favorite option text, and
 * converts them between objects and org.json text. Every writer goes through convItemToJSONObject.
 * Its isRequestSend flag drops is_select and favorite_option; only convListToStringForSend sets
 * it. Every reader goes through the JSONObject overload of convStringToItem, which wraps field
 * errors in RuntimeException. The string and list readers catch that and turn failures into null
 * or a shortened list.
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

public class ItemCc_list_for_reply_value implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemCc_list_for_reply_value.class.getSimpleName();

    @Expose
    @SerializedName("type")
    private String s_type = "";

    @Expose
    @SerializedName("id")
    private int i_id = -1;

    @Expose
    @SerializedName("action")
    private String s_action = "";

    @Expose
    @SerializedName("comment")
    private String s_comment = "";

    @Expose
    @SerializedName("is_select")
    private boolean is_select = false;

    @Expose
    @SerializedName("favorite_option")
    private String favorite_option;

    /**
     * A null item gives an empty object. A JSONException from put is swallowed, and the keys added
     * before it are returned.
     */
    public static JSONObject convItemToJSONObject(ItemCc_list_for_reply_value item, boolean isRequestSend) {
        JSONObject jsonItem = new JSONObject();
        if (item == null) {
            return jsonItem;
        }

        try {
            jsonItem.put(JsonKey.type.name(), item.getType());
            jsonItem.put(JsonKey.id.name(), item.getId());
            jsonItem.put(JsonKey.action.name(), item.getAction());
            jsonItem.put(JsonKey.comment.name(), item.getComment());
            // is_select and favorite_option are written only when isRequestSend is false.
            if (!isRequestSend) {
                jsonItem.put(JsonKey.is_select.name(), item.getIs_select());
                jsonItem.put(JsonKey.favorite_option.name(), item.getFavorite_option());
            }
        } catch (JSONException e) {
        }
        return jsonItem;
    }

    //Item to String
    public static String convItemToString(ItemCc_list_for_reply_value item) {
        // Passes false, so the text keeps is_select and favorite_option.
        // ItemCc_list_for_reply_sign nests this form.
        return convItemToJSONObject(item, false).toString();
    }

    public static JSONArray convListToJSONArray(List<ItemCc_list_for_reply_value> item) {
        JSONArray jsonArray = new JSONArray();

        if (item == null) {
            return jsonArray;
        }


        // Elements are not null-checked here. A null element becomes an empty object {} in the
        // array, because convItemToJSONObject returns one for null.
        for (int i = 0; i < item.size(); i++) {
            jsonArray.put(convItemToJSONObject(item.get(i), false));
        }
        return jsonArray;
    }

    //Item list to String
    public static String convListToString(List<ItemCc_list_for_reply_value> item) {
        return convListToJSONArray(item).toString();
    }

    // Same as convListToString but without the local-only fields (is_select, favorite_option)
    public static String convListToStringForSend(List<ItemCc_list_for_reply_value> item) {
        JSONArray jsonArray = new JSONArray();

        if (item != null) {
            for (int i = 0; i < item.size(); i++) {
                jsonArray.put(convItemToJSONObject(item.get(i), true));
            }
        }
        return jsonArray.toString();

    }

    //String to Item
    public static ItemCc_list_for_reply_value convStringToItem(String strItem) {
        // Null or empty text, as AppUtility.isEmptyString decides, returns null. Any parse or
        // field failure below also returns null, never a partial item.
        if (AppUtility.isEmptyString(strItem)) {
            return null;
        }

        ItemCc_list_for_reply_value itemCc_list_for_reply_value = null;

        try {
            JSONObject jsonItem = new JSONObject(strItem);
            // A bad field value raises RuntimeException from the JSONObject overload. That is not
            // a JSONException, so it has its own catch below.
            itemCc_list_for_reply_value = convStringToItem(jsonItem);

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        } catch (RuntimeException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }

        return itemCc_list_for_reply_value;
    }

    public static List<ItemCc_list_for_reply_value> convStringToList(String stringList) {
        List<ItemCc_list_for_reply_value> listItem = new ArrayList<>();
        if (AppUtility.isEmptyString(stringList)) {
            return listItem;
        }

        // Elements before a failing one are kept, and the failing one and all after it are lost.
        // For example, [{"id":1},{"id":"x"},{"id":3}] gives a single item with id 1.
        try {
            JSONArray jsonArray = new JSONArray(stringList);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                // A field type error inside an element, like a non-object element, only stops the
                // loop quietly.
                listItem.add(convStringToItem(jsonObject));
            }
        } catch (JSONException ignored) {
        } catch (RuntimeException ignored) {
        }
        return listItem;
    }

    /**
     * Reads each key in JsonKey order, using the fields' starting defaults, except that
     * favorite_option becomes "" rather than null. A JSONException from a getter is rethrown
     * wrapped in RuntimeException, so callers get either a fully read item or an exception.
     */
    public static ItemCc_list_for_reply_value convStringToItem(JSONObject jsonItem) {
        ItemCc_list_for_reply_value itemCc_list_for_reply_value = new ItemCc_list_for_reply_value();
        try {
            itemCc_list_for_reply_value.setType(AppUtility.hasFieldValue(jsonItem, JsonKey.type.name()) ? jsonItem.getString(JsonKey.type.name()) : "");
            itemCc_list_for_reply_value.setId(AppUtility.hasFieldValue(jsonItem, JsonKey.id.name()) ? jsonItem.getInt(JsonKey.id.name()) : -1);
            itemCc_list_for_reply_value.setAction(AppUtility.hasFieldValue(jsonItem, JsonKey.action.name()) ? jsonItem.getString(JsonKey.action.name()) : "");
            itemCc_list_for_reply_value.setComment(AppUtility.hasFieldValue(jsonItem, JsonKey.comment.name()) ? jsonItem.getString(JsonKey.comment.name()) : "");
            itemCc_list_for_reply_value.setIs_select(AppUtility.hasFieldValue(jsonItem, JsonKey.is_select.name()) ? jsonItem.getBoolean(JsonKey.is_select.name()) : false);
            itemCc_list_for_reply_value.setFavorite_option(AppUtility.hasFieldValue(jsonItem, JsonKey.favorite_option.name()) ? jsonItem.getString(JsonKey.favorite_option.name()) : "");

            return itemCc_list_for_reply_value;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public enum JsonKey {
        type,
        id,
        action,
        comment,
        is_select,
        favorite_option
    }


    public String getAction() {
        return s_action;
    }

    public String getComment() {
        return s_comment;
    }

    public String getFavorite_option() {
        return favorite_option;
    }

    public int getId() {
        return i_id;
    }

    public boolean getIs_select() {
        return is_select;
    }

    public String getType() {
        return s_type;
    }

    public void setAction(String action) {
        this.s_action = action;
    }

    public void setComment(String comment) {
        this.s_comment = comment;
    }

    public void setFavorite_option(String favorite_option) {
        this.favorite_option = favorite_option;
    }

    public void setId(int id) {
        this.i_id = id;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }

    public void setType(String type) {
        this.s_type = type;
    }
}
