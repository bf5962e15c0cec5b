/*
 * Holds one public-link record for a job form in eight string fields (user, deadline, link code
 * and URL, form id and name, flow-form flag) and moves it between object, JSONObject and JSON
 * text. Writing goes item to convItemToJSONObject to convItemToString, and the list methods wrap
 * that same per-item call. Reading runs the other way: convStringToList or the String overload of
 * convStringToItem parses text, and the JSONObject overload fills a fresh instance field by field.
 * The JsonKey constant names are the keys in both directions and equal the @SerializedName values,
 * so Gson and the hand-written converters share one key set.
 */
package com.zallalio.servicejdc.app.info.item_form;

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

public class ItemJobFormPublicLinkDetailData implements Serializable {

    public enum JsonKey {
        user_sn,
        user_name,
        deadline_dttm,
        publink_code,
        publink_url,
        form_id,
        form_name,
        is_flowform
    }

    /**
     * All eight fields are Strings, the deadline and the flow flag included; nothing here parses
     * them, so their format is whatever the JSON carried.
     */
    @Expose
    @SerializedName("user_sn")
    private String s_user_sn;

    @Expose
    @SerializedName("user_name")
    private String s_user_name;

    @Expose
    @SerializedName("deadline_dttm")
    private String s_deadline_dttm;

    @Expose
    @SerializedName("publink_code")
    private String s_publink_code;

    @Expose
    @SerializedName("publink_url")
    private String s_publink_url;

    @Expose
    @SerializedName("form_id")
    private String s_form_id;

    @Expose
    @SerializedName("form_name")
    private String s_form_name;

    /**
     * Read through convStringToItem, this falls back to "N" when the key is absent, not to the
     * empty string used for the other seven fields.
     */
    @Expose
    @SerializedName("is_flowform")
    private String s_is_flowform;


    /**
     * Fixed so Java serialization keeps accepting stored instances across compatible field edits.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Log tag for TraceUtility when JSON parsing fails.
     */
    private static final String TAG = ItemJobFormPublicLinkDetailData.class.getSimpleName();


    public String getDeadline_dttm() {
        return s_deadline_dttm;
    }

    public String getForm_id() {
        return s_form_id;
    }

    public String getForm_name() {
        return s_form_name;
    }

    public String getIs_flowform() {
        return s_is_flowform;
    }

    public String getPublink_code() {
        return s_publink_code;
    }

    public String getPublink_url() {
        return s_publink_url;
    }

    public String getUser_name() {
        return s_user_name;
    }

    public String getUser_sn() {
        return s_user_sn;
    }

    public void setDeadline_dttm(String deadline_dttm) {
        this.s_deadline_dttm = deadline_dttm;
    }

    public void setForm_id(String form_id) {
        this.s_form_id = form_id;
    }

    public void setForm_name(String form_name) {
        this.s_form_name = form_name;
    }

    public void setIs_flowform(String is_flowform) {
        this.s_is_flowform = is_flowform;
    }

    public void setPublink_code(String publink_code) {
        this.s_publink_code = publink_code;
    }

    public void setPublink_url(String publink_url) {
        this.s_publink_url = publink_url;
    }

    public void setUser_name(String user_name) {
        this.s_user_name = user_name;
    }

    public void setUser_sn(String user_sn) {
        this.s_user_sn = user_sn;
    }

    /**
     * Always returns a JSONObject, never null: a null item yields an empty object, so
     * convItemToString can call toString without a check. With org.json, putting a null value
     * drops the key, so unset fields are absent from the output and come back as the defaults of
     * convStringToItem.
     */
    public static JSONObject convItemToJSONObject(ItemJobFormPublicLinkDetailData item_data) {
        JSONObject json_res = null;
        if (json_res == null) {
            json_res = new JSONObject();
        }
        if (item_data != null) {
            // A JSONException ends the puts early; keys already added stay and the partial object
            // is still returned.
            try {
                json_res.put(JsonKey.user_sn.name(),
                        item_data.getUser_sn());
                json_res.put(JsonKey.user_name.name(),
                        item_data.getUser_name());
                json_res.put(JsonKey.publink_code.name(),
                        item_data.getPublink_code());
                json_res.put(JsonKey.publink_url.name(),
                        item_data.getPublink_url());
                json_res.put(JsonKey.deadline_dttm.name(),
                        item_data.getDeadline_dttm());
                json_res.put(JsonKey.form_id.name(),
                        item_data.getForm_id());
                json_res.put(JsonKey.form_name.name(),
                        item_data.getForm_name());
                json_res.put(JsonKey.is_flowform.name(),
                        item_data.getIs_flowform());
            } catch (JSONException e) {
            }
        }
        return json_res;
    }

    /**
     * Example: a null item gives "{}" because convItemToJSONObject never returns null.
     */
    public static String convItemToString(ItemJobFormPublicLinkDetailData item_data) {
        String str_res = "";
        str_res = convItemToJSONObject(item_data).toString();
        return str_res;
    }

    /**
     * Keeps list order; a null list gives an empty array, and a null element becomes an empty
     * object {} rather than being skipped.
     */
    public static JSONArray convListToJSONArray(List<ItemJobFormPublicLinkDetailData> list_item_data) {

        JSONArray json_res = new JSONArray();
        if (list_item_data != null) {
            ItemJobFormPublicLinkDetailData item_data;
            int intSize = list_item_data.size();
            for (int i = 0; i < intSize; i++) {
                item_data = list_item_data.get(i);
                json_res.put(convItemToJSONObject(item_data));
            }
        }

        return json_res;
    }

    public static String convListToString(List<ItemJobFormPublicLinkDetailData> list_item_data) {
        String str_res = "";
        str_res = convListToJSONArray(list_item_data).toString();
        return str_res;
    }

    /**
     * Returns null for text AppUtility treats as empty, and for text that is not a JSON object
     * (the parse error is logged); otherwise delegates to the JSONObject overload.
     */
    public static ItemJobFormPublicLinkDetailData convStringToItem(String str_json) {
        ItemJobFormPublicLinkDetailData item_res = null;
        if (!AppUtility.isEmptyString(str_json)) {
            try {
                JSONObject json_item = new JSONObject(str_json);
                item_res = convStringToItem(json_item);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item_res;
    }

    /**
     * The instance is created before any key is read, so if a getString throws partway the caller
     * gets a partly filled object, not null; only null input gives null.
     */
    public static ItemJobFormPublicLinkDetailData convStringToItem(JSONObject json_res) {
        ItemJobFormPublicLinkDetailData item_res = null;
        if (json_res != null) {
            try {
                item_res = new ItemJobFormPublicLinkDetailData();
                // Each absent key becomes "" (is_flowform becomes "N"), so after a full parse no
                // getter returns null.
                item_res.setUser_sn(AppUtility.hasFieldValue(json_res, JsonKey.user_sn.name()) ? json_res.getString(JsonKey.user_sn.name()) : "");
                item_res.setUser_name(AppUtility.hasFieldValue(json_res, JsonKey.user_name.name()) ? json_res.getString(JsonKey.user_name.name()) : "");
                item_res.setPublink_code(AppUtility.hasFieldValue(json_res, JsonKey.publink_code.name()) ? json_res.getString(JsonKey.publink_code.name()) : "");
                item_res.setPublink_url(AppUtility.hasFieldValue(json_res, JsonKey.publink_url.name()) ? json_res.getString(JsonKey.publink_url.name()) : "");
                item_res.setDeadline_dttm(AppUtility.hasFieldValue(json_res, JsonKey.deadline_dttm.name()) ? json_res.getString(JsonKey.deadline_dttm.name()) : "");
                item_res.setForm_id(AppUtility.hasFieldValue(json_res, JsonKey.form_id.name()) ? json_res.getString(JsonKey.form_id.name()) : "");
                item_res.setForm_name(AppUtility.hasFieldValue(json_res, JsonKey.form_name.name()) ? json_res.getString(JsonKey.form_name.name()) : "");
                item_res.setIs_flowform(AppUtility.hasFieldValue(json_res, JsonKey.is_flowform.name()) ? json_res.getString(JsonKey.is_flowform.name()) : "N");


            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item_res;
    }

    /**
     * Parses a JSON array of objects in order; empty text gives an empty list, and a parse error
     * or a non-object element ends the loop, returning the items read before it without logging.
     */
    public static List<ItemJobFormPublicLinkDetailData> convStringToList(String str_jAttachments) {
        List<ItemJobFormPublicLinkDetailData> list_res = new ArrayList<>();
        if (!AppUtility.isEmptyString(str_jAttachments)) {
            try {
                JSONArray json_array = new JSONArray(str_jAttachments);
                JSONObject json_item_array = null;
                int intJsonSize = json_array.length();
                for (int i = 0; i < intJsonSize; i++) {
                    json_item_array = json_array.getJSONObject(i);
                    list_res.add(convStringToItem(json_item_array));
                }
            } catch (JSONException e) {
            }
        }
        return list_res;
    }

}
