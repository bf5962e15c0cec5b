/*
 * Holds one row of a public-link form list (form and link identity, reply details, sign-off
 * document state, two nested lists, plus grouping and selection flags) and converts it to and from
 * org.json values. convItemToJSONObject is the single writer that convItemToString and the list
 * methods build on, and the JSONObject overload of convStringToItem is the single reader that the
 * String overload and convStringToList feed. The two nested lists are not built here; writing and
 * reading hand them to ItemFormDataListInfos and ItemDoc_node_descs. The grouping and selection
 * fields go through the same JSON, so a round trip keeps them.
 */
package com.zallalio.servicejdc.app.info.item_form;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item.ItemDoc_node_descs;
import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobFormPublinkListData implements Serializable {

    public enum JsonKey {
        type,
        publink_code,
        publink_url,
        form_id,
        form_name,
        is_flowform,
        reply_id,
        reply_user_id,
        reply_user_name,
        reply_dttm,
        doc_id,
        doc_status,
        list_infos,
        doc_node_descs,
        isSelected,
        isShowGroup,
        isShowData,
        groupName,
        groupCount
    }

    /**
     * Kept as an opaque string; no code here checks it against particular values.
     */
    @Expose
    @SerializedName("type")		//	查詢類別, 1:待辦, 2:經辦
    private String s_type;

    @Expose
    @SerializedName("publink_code")		//	公開表單編號
    private String s_publink_code;

    @Expose
    @SerializedName("publink_url")
    private String s_publink_url;

    @Expose
    @SerializedName("form_id")		//	表單物件編號
    private String s_form_id;

    @Expose
    @SerializedName("form_name")		//	表單名稱
    private String s_form_name;

    @Expose
    @SerializedName("is_flowform")		//	流程表單否(Y/N)，N表示改用notification機制
    private String s_is_flowform;

    @Expose
    @SerializedName("reply_id")		//	回覆的 reply_id
    private String s_reply_id;

    @Expose
    @SerializedName("reply_user_id")		//	回覆人員 id
    private String s_reply_user_id;

    @Expose
    @SerializedName("reply_user_name")		//	回覆人員名稱
    private String s_reply_user_name;

    @Expose
    @SerializedName("reply_dttm")		//	回覆 日期時間
    private String s_reply_dttm;

    @Expose
    @SerializedName("doc_id")		//	簽核單編號
    private String s_doc_id;

    @Expose
    @SerializedName("doc_status")		//	簽核狀態(A:起單中/B:審核中/C:已完成/D:已終止)
    private String s_doc_status;

    /**
     * Written through ItemFormDataListInfos.convListToJSONArray and read back from that key's JSON
     * text through ItemFormDataListInfos.convStringToList, so the element shape is defined by that
     * class.
     */
    @Expose
    @SerializedName("list_infos")
    private List<ItemFormDataListInfos> lstList_infos;

    /**
     * Converted the same way as lstList_infos, but through ItemDoc_node_descs in both directions.
     */
    @Expose
    @SerializedName("doc_node_descs")
    private List<ItemDoc_node_descs> lstDoc_node_descs;

    /**
     * These five fields are serialized with the rest; when a key is absent or null on read they
     * become false, false, false, "" and 0.
     */
    @Expose
    @SerializedName("isSelected")
    private boolean blnIsSelected;

    @Expose
    @SerializedName("isShowGroup")
    private boolean blnIsShowGroup;

    @Expose
    @SerializedName("isShowData")
    private boolean blnIsShowData;

    @Expose
    @SerializedName("groupName")
    private String strGroupName;

    /**
     * A primitive, so it is 0 on a new instance and when the key is missing on read.
     */
    @Expose
    @SerializedName("groupCount")
    private int intGroupCount;


    private static final long serialVersionUID = 1L;

    private static final String TAG = ItemJobFormPublinkListData.class.getSimpleName();

    public String getDoc_id() {
        return s_doc_id;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this item.
     */
    public List<ItemDoc_node_descs> getDoc_node_descs() {
        return lstDoc_node_descs;
    }

    public String getDoc_status() {
        return s_doc_status;
    }

    public String getForm_id() {
        return s_form_id;
    }

    public String getForm_name() {
        return s_form_name;
    }

    public int getGroupCount() {
        return intGroupCount;
    }

    public String getGroupName() {
        return strGroupName;
    }

    public boolean getIsSelected() {
        return blnIsSelected;
    }

    public boolean getIsShowData() {
        return blnIsShowData;
    }

    public boolean getIsShowGroup() {
        return blnIsShowGroup;
    }

    public String getIs_flowform() {
        return s_is_flowform;
    }

    public List<ItemFormDataListInfos> getList_infos() {
        return lstList_infos;
    }

    public String getPublink_code() {
        return s_publink_code;
    }

    public String getPublink_url() {
        return s_publink_url;
    }

    public String getReply_dttm() {
        return s_reply_dttm;
    }

    public String getReply_id() {
        return s_reply_id;
    }

    public String getReply_user_id() {
        return s_reply_user_id;
    }

    public String getReply_user_name() {
        return s_reply_user_name;
    }

    public String getType() {
        return s_type;
    }

    public void setDoc_id(String doc_id) {
        this.s_doc_id = doc_id;
    }

    public void setDoc_node_descs(List<ItemDoc_node_descs> doc_node_descs) {
        this.lstDoc_node_descs = doc_node_descs;
    }

    public void setDoc_status(String doc_status) {
        this.s_doc_status = doc_status;
    }

    public void setForm_id(String form_id) {
        this.s_form_id = form_id;
    }

    public void setForm_name(String form_name) {
        this.s_form_name = form_name;
    }

    public void setGroupCount(int intGroupCount) {
        this.intGroupCount = intGroupCount;
    }

    public void setGroupName(String strGroupName) {
        this.strGroupName = strGroupName;
    }

    public void setIsSelected(boolean blnIsSelected) {
        this.blnIsSelected = blnIsSelected;
    }

    public void setIsShowData(boolean blnIsShowData) {
        this.blnIsShowData = blnIsShowData;
    }

    public void setIsShowGroup(boolean blnIsShowGroup) {
        this.blnIsShowGroup = blnIsShowGroup;
    }

    public void setIs_flowform(String is_flowform) {
        this.s_is_flowform = is_flowform;
    }

    public void setList_infos(List<ItemFormDataListInfos> list_infos) {
        this.lstList_infos = list_infos;
    }

    public void setPublink_code(String publink_code) {
        this.s_publink_code = publink_code;
    }

    public void setPublink_url(String publink_url) {
        this.s_publink_url = publink_url;
    }

    public void setReply_dttm(String reply_dttm) {
        this.s_reply_dttm = reply_dttm;
    }

    public void setReply_id(String reply_id) {
        this.s_reply_id = reply_id;
    }

    public void setReply_user_id(String reply_user_id) {
        this.s_reply_user_id = reply_user_id;
    }

    public void setReply_user_name(String reply_user_name) {
        this.s_reply_user_name = reply_user_name;
    }

    public void setType(String type) {
        this.s_type = type;
    }

    /**
     * Builds one JSONObject holding all nineteen JsonKey keys, or an empty object for a null item.
     * String fields that are null are dropped by put, and the nested lists are converted by their
     * own classes' convListToJSONArray.
     */
    public static JSONObject convItemToJSONObject(ItemJobFormPublinkListData item_data) {
        JSONObject json_res = null;
        if (json_res == null) {
            json_res = new JSONObject();
        }
        if (item_data != null) {
            // A JSONException stops the remaining puts; the keys added so far stay and the partial
            // object is returned.
            try {
                json_res.put(JsonKey.type.name(),
                        item_data.getType());
                json_res.put(JsonKey.publink_code.name(),
                        item_data.getPublink_code());
                json_res.put(JsonKey.publink_url.name(),
                        item_data.getPublink_url());
                json_res.put(JsonKey.form_id.name(),
                        item_data.getForm_id());
                json_res.put(JsonKey.form_name.name(),
                        item_data.getForm_name());
                json_res.put(JsonKey.is_flowform.name(),
                        item_data.getIs_flowform());
                json_res.put(JsonKey.reply_id.name(),
                        item_data.getReply_id());
                json_res.put(JsonKey.reply_user_id.name(),
                        item_data.getReply_user_id());
                json_res.put(JsonKey.reply_user_name.name(),
                        item_data.getReply_user_name());
                json_res.put(JsonKey.reply_dttm.name(),
                        item_data.getReply_dttm());
                json_res.put(JsonKey.doc_id.name(),
                        item_data.getDoc_id());
                json_res.put(JsonKey.doc_status.name(),
                        item_data.getDoc_status());
                // Element conversion is delegated to the nested type; what a null list turns into
                // is decided there.
                json_res.put(JsonKey.list_infos.name(),
                        ItemFormDataListInfos.convListToJSONArray(item_data.getList_infos()));
                json_res.put(JsonKey.doc_node_descs.name(),
                        ItemDoc_node_descs.convListToJSONArray(item_data.getDoc_node_descs()));

                // isSelected, isShowGroup, isShowData and groupCount are primitives, so they are
                // written even if never set; groupName is dropped when null.
                json_res.put(JsonKey.isSelected.name(), item_data.getIsSelected());
                json_res.put(JsonKey.isShowGroup.name(), item_data.getIsShowGroup());
                json_res.put(JsonKey.isShowData.name(), item_data.getIsShowData());
                json_res.put(JsonKey.groupName.name(), item_data.getGroupName());
                json_res.put(JsonKey.groupCount.name(), item_data.getGroupCount());

            } catch (JSONException e) {
            }
        }
        return json_res;
    }

    /**
     * A null item yields "{}".
     */
    public static String convItemToString(ItemJobFormPublinkListData item_data) {
        String str_res = "";
        str_res = convItemToJSONObject(item_data).toString();
        return str_res;
    }

    /**
     * Preserves order; a null list gives an empty array and a null element gives {}.
     */
    public static JSONArray convListToJSONArray(List<ItemJobFormPublinkListData> list_item_data) {

        JSONArray json_res = new JSONArray();
        if (list_item_data != null) {
            ItemJobFormPublinkListData item_data;
            int intSize = list_item_data.size();
            for (int i = 0; i < intSize; i++) {
                item_data = list_item_data.get(i);
                json_res.put(convItemToJSONObject(item_data));
            }
        }

        return json_res;
    }

    public static String convListToString(List<ItemJobFormPublinkListData> list_item_data) {
        String str_res = "";
        str_res = convListToJSONArray(list_item_data).toString();
        return str_res;
    }

    /**
     * Null for empty text, or for text that is not a JSON object, in which case the parse error is
     * logged under TAG.
     */
    public static ItemJobFormPublinkListData convStringToItem(String str_json) {
        ItemJobFormPublinkListData item_res = null;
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
     * Instantiates first, then fills fields in order; a JSONException partway leaves later fields
     * at their Java defaults (null, false, 0) and still returns the object.
     */
    public static ItemJobFormPublinkListData convStringToItem(JSONObject json_res) {
        ItemJobFormPublinkListData item_res = null;
        if (json_res != null) {
            try {
                item_res = new ItemJobFormPublinkListData();
                item_res.setType(AppUtility.hasFieldValue(json_res, JsonKey.type.name()) ? json_res.getString(JsonKey.type.name()) : "");
                item_res.setPublink_code(AppUtility.hasFieldValue(json_res, JsonKey.publink_code.name()) ? json_res.getString(JsonKey.publink_code.name()) : "");
                item_res.setPublink_url(AppUtility.hasFieldValue(json_res, JsonKey.publink_url.name()) ? json_res.getString(JsonKey.publink_url.name()) : "");
                item_res.setForm_id(AppUtility.hasFieldValue(json_res, JsonKey.form_id.name()) ? json_res.getString(JsonKey.form_id.name()) : "");
                item_res.setForm_name(AppUtility.hasFieldValue(json_res, JsonKey.form_name.name()) ? json_res.getString(JsonKey.form_name.name()) : "");
                // Defaults to "N" when absent, unlike the other string fields here, which default
                // to "".
                item_res.setIs_flowform(AppUtility.hasFieldValue(json_res, JsonKey.is_flowform.name()) ? json_res.getString(JsonKey.is_flowform.name()) : "N");
                item_res.setReply_id(AppUtility.hasFieldValue(json_res, JsonKey.reply_id.name()) ? json_res.getString(JsonKey.reply_id.name()) : "");
                item_res.setReply_user_id(AppUtility.hasFieldValue(json_res, JsonKey.reply_user_id.name()) ? json_res.getString(JsonKey.reply_user_id.name()) : "");
                item_res.setReply_user_name(AppUtility.hasFieldValue(json_res, JsonKey.reply_user_name.name()) ? json_res.getString(JsonKey.reply_user_name.name()) : "");
                item_res.setReply_dttm(AppUtility.hasFieldValue(json_res, JsonKey.reply_dttm.name()) ? json_res.getString(JsonKey.reply_dttm.name()) : "");
                item_res.setDoc_id(AppUtility.hasFieldValue(json_res, JsonKey.doc_id.name()) ? json_res.getString(JsonKey.doc_id.name()) : "");
                item_res.setDoc_status(AppUtility.hasFieldValue(json_res, JsonKey.doc_status.name()) ? json_res.getString(JsonKey.doc_status.name()) : "");
                // The nested list is taken as the key's JSON text and parsed again by
                // ItemFormDataListInfos.convStringToList; an absent key passes "" instead.
                item_res.setList_infos(ItemFormDataListInfos.convStringToList(AppUtility.hasFieldValue(json_res, JsonKey.list_infos.name()) ? json_res.getString(JsonKey.list_infos.name()) : ""));
                // Presence is checked with has plus isNull rather than AppUtility.hasFieldValue,
                // as are the five fields below.
                item_res.setDoc_node_descs(ItemDoc_node_descs.convStringToList(json_res.has(JsonKey.doc_node_descs.name()) && !json_res.isNull(JsonKey.doc_node_descs.name()) ? json_res.getString(JsonKey.doc_node_descs.name()) : ""));

                // getBoolean and getInt throw JSONException for values they cannot coerce, which
                // ends parsing at that field. Example: {"isSelected":"yes"} leaves isSelected and
                // every field after it at its default.
                item_res.setIsSelected(json_res.has(JsonKey.isSelected.name()) && !json_res.isNull(JsonKey.isSelected.name()) ? json_res.getBoolean(JsonKey.isSelected.name()) : false);
                item_res.setIsShowGroup(json_res.has(JsonKey.isShowGroup.name()) && !json_res.isNull(JsonKey.isShowGroup.name()) ? json_res.getBoolean(JsonKey.isShowGroup.name()) : false);
                item_res.setIsShowData(json_res.has(JsonKey.isShowData.name()) && !json_res.isNull(JsonKey.isShowData.name()) ? json_res.getBoolean(JsonKey.isShowData.name()) : false);
                item_res.setGroupName(json_res.has(JsonKey.groupName.name()) && !json_res.isNull(JsonKey.groupName.name()) ? json_res.getString(JsonKey.groupName.name()) : "");
                item_res.setGroupCount(json_res.has(JsonKey.groupCount.name()) && !json_res.isNull(JsonKey.groupCount.name()) ? json_res.getInt(JsonKey.groupCount.name()) : 0);

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item_res;
    }

    /**
     * Parses a JSON array into items in order; empty text gives an empty list, and a bad array or
     * a non-object element ends parsing without a log, returning the items collected so far.
     */
    public static List<ItemJobFormPublinkListData> convStringToList(String str_jAttachments) {
        List<ItemJobFormPublinkListData> list_res = new ArrayList<ItemJobFormPublinkListData>();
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
