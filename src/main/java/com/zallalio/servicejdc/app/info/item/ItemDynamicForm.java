/*
 * Holds one dynamic form's metadata with its groups, assignment nodes, attributes and reply log,
 * and converts it to and from org.json text. The writers (convItemToJSONObject,
 * convListToJSONArray) and the readers (convStringToItem, convStringToList) share the key names in
 * JsonKey, and they pass each nested list to the static converter of its element type:
 * ItemDynamicGroup, ItemRequired_assign_nodes, ItemFormAttrs or ItemFormReplyLog. The readers turn
 * missing or null keys into defaults: empty text, false, 0, "Y" for the two permission flags, and
 * -1 for the order number and flow id. A map over the attribute list is built lazily to serve
 * getFormAttrValue, and it is discarded whenever setItemFormAttrs replaces that list.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so instances can be written with Java serialization. mapFormAttrs is transient and
 * is not written, so after reading it is null and getFormAttrValue rebuilds it from
 * lstItemFormAttrs.
 */
public class ItemDynamicForm implements Serializable {
    /**
     * Each constant's name() is the literal JSON key, both when writing and when reading. Renaming
     * a constant changes the key in the text, and JSON already written with the old key stops
     * matching. The camelCase constants at the end must keep that exact spelling.
     */
    public enum JsonKey {
        form_id,
        form_name,
        create_user,
        create_dttm,
        modify_user,
        modify_dttm,
        groups,
        form_type,
        form_logo,
        form_top,
        form_footer,
        form_status,
        order_num,
        fillable,
        readable,
        bpm_flow_id,
        form_category_name,
        required_assign_agent,
        required_assign_nodes,
        form_attrs,
        form_reply_log,
        isSelected,
        isShowGroup,
        isShowData,
        groupName,
        groupCount
    }

    /**
     * Tag that convStringToItem passes to TraceUtility when it logs a parse error.
     */
    private static final String TAG = ItemDynamicForm.class.getSimpleName();
    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized earlier
     * fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Shared "not set" value of -1 for intOrder_num and intBpm_flow_id. The readers also use it
     * when either key is absent.
     */
    private static final int ORDER_DEF_NUM = -1;
    private String strForm_id;
    private String strForm_name;
    private String strCreate_user;
    private String strCreate_dttm;
    private String strModify_user;
    private String strModify_dttm;
    private List<ItemDynamicGroup> lstGroups;
    private String strForm_type;
    private String strForm_logo;
    private String strForm_top;
    private String strForm_footer;
    private String strForm_status;
    /**
     * Starts at -1, so an instance built with the no-argument constructor matches one parsed from
     * JSON that has no order_num key.
     */
    private int intOrder_num = ORDER_DEF_NUM;
    /**
     * The readers use the same "Y" default, so JSON without a fillable key yields the same value
     * as a fresh instance.
     */
    private String strFillable = "Y";//可否填寫 "Y","N"
    private String strReadable = "Y";//可否閱讀 "Y","N"
    /**
     * Defaults to -1 through ORDER_DEF_NUM, the same as the order number.
     */
    private int intBpm_flow_id = ORDER_DEF_NUM;//表單對應案件流程
    private String strForm_category_name;//表單分類名稱
    /**
     * Can be set from a boolean or from a "Y"/"N" string; see the two setRequired_assign_agent
     * overloads.
     */
    private boolean blnRequired_assign_agent;//是否要指派承辦人
    private List<ItemRequired_assign_nodes> lstItemRequired_assign_nodes;//指派節點
    private List<ItemFormAttrs> lstItemFormAttrs;//表單屬性
    private List<ItemFormReplyLog> lstItemFormReplyLog;//表單回覆記錄
    private boolean blnIsSelected;//是否被選取
    private boolean blnIsShowGroup;//是否要顯示群組
    private boolean blnIsShowData;//是否要顯示資料
    private String strGroupName;//群組名稱
    /**
     * The readers default this to 0, unlike the -1 used for order and flow id.
     */
    private int intGroupCount;//群組數量
    /**
     * Cache from attr_id to value. Null means it has not been built yet; getFormAttrValue builds
     * it on first use, and setItemFormAttrs sets it back to null to force a rebuild.
     */
    private transient Map<String, String> mapFormAttrs;

    /**
     * Leaves every field at its declared default: null for text and lists, false or 0 for the
     * flags and count, -1 for order and flow id, and "Y" for fillable and readable.
     */
    public ItemDynamicForm() {
    }

    /**
     * Always returns a non-null object; a null item gives an empty object. org.json leaves out a
     * key that is put with a null value, so null text or list fields are omitted, and the readers
     * later fill them with defaults. A JSONException is swallowed and the partly filled object is
     * returned.
     */
    public static JSONObject convItemToJSONObject(ItemDynamicForm item) {
        JSONObject obj = new JSONObject();
        if (item != null) {
            try {
                obj.put(JsonKey.form_id.name(), item.getForm_id());
                obj.put(JsonKey.form_name.name(), item.getForm_name());
                obj.put(JsonKey.create_user.name(), item.getCreate_user());
                obj.put(JsonKey.create_dttm.name(), item.getCreate_dttm());
                obj.put(JsonKey.modify_user.name(), item.getModify_user());
                obj.put(JsonKey.modify_dttm.name(), item.getModify_dttm());
                // The groups list becomes a nested JSON array; the readers fetch it back as text
                // and parse it again.
                obj.put(JsonKey.groups.name(), ItemDynamicGroup.convListToJSONArray(item.getGroups()));
                obj.put(JsonKey.form_type.name(), item.getForm_type());
                obj.put(JsonKey.form_logo.name(), item.getForm_logo());
                obj.put(JsonKey.form_top.name(), item.getForm_top());
                obj.put(JsonKey.form_footer.name(), item.getForm_footer());
                obj.put(JsonKey.form_status.name(), item.getForm_status());
                // Written as a number, including -1 when it was never set.
                obj.put(JsonKey.order_num.name(), item.getOrder_num());
                obj.put(JsonKey.fillable.name(), item.getFillable());
                obj.put(JsonKey.readable.name(), item.getReadable());
                obj.put(JsonKey.bpm_flow_id.name(), item.getBpm_flow_id());
                obj.put(JsonKey.form_category_name.name(), item.getForm_category_name());
                // Written as a JSON boolean. The "Y"/"N" form comes only from
                // getRequired_assign_agent_toString.
                obj.put(JsonKey.required_assign_agent.name(), item.getRequired_assign_agent());
                obj.put(JsonKey.required_assign_nodes.name(), ItemRequired_assign_nodes.convListToJSONArray(item.getRequired_assign_nodes()));
                obj.put(JsonKey.form_attrs.name(), ItemFormAttrs.convListToJSONArray(item.getItemFormAttrs()));
                obj.put(JsonKey.form_reply_log.name(), ItemFormReplyLog.convListToJSONArray(item.getItemFormReplyLog()));
                obj.put(JsonKey.isSelected.name(), item.getIsSelected());
                obj.put(JsonKey.isShowGroup.name(), item.getIsShowGroup());
                obj.put(JsonKey.isShowData.name(), item.getIsShowData());
                obj.put(JsonKey.groupName.name(), item.getGroupName());
                obj.put(JsonKey.groupCount.name(), item.getGroupCount());
            } catch (JSONException ignored) {
            }
        }
        return obj;
    }

    /**
     * A null item gives "{}", and convStringToItem turns "{}" into a default instance, not into
     * null.
     */
    public static String convItemToString(ItemDynamicForm item) {
        return convItemToJSONObject(item).toString();
    }

    /**
     * Builds one object per entry with the same keys as convItemToJSONObject, so a key change must
     * be made in both places. A null list gives an empty array. The try encloses the whole loop,
     * so a JSONException ends it and returns the objects appended up to that point.
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicForm> lstItems) {
        JSONArray arr = new JSONArray();
        if (lstItems != null) {
            try {
                for (int i = 0; i < lstItems.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put(JsonKey.form_id.name(), lstItems.get(i).getForm_id());
                    obj.put(JsonKey.form_name.name(), lstItems.get(i).getForm_name());
                    obj.put(JsonKey.create_user.name(), lstItems.get(i).getCreate_user());
                    obj.put(JsonKey.create_dttm.name(), lstItems.get(i).getCreate_dttm());
                    obj.put(JsonKey.modify_user.name(), lstItems.get(i).getModify_user());
                    obj.put(JsonKey.modify_dttm.name(), lstItems.get(i).getModify_dttm());
                    obj.put(JsonKey.groups.name(), ItemDynamicGroup.convListToJSONArray(lstItems.get(i).getGroups()));
                    obj.put(JsonKey.form_type.name(), lstItems.get(i).getForm_type());
                    obj.put(JsonKey.form_logo.name(), lstItems.get(i).getForm_logo());
                    obj.put(JsonKey.form_top.name(), lstItems.get(i).getForm_top());
                    obj.put(JsonKey.form_footer.name(), lstItems.get(i).getForm_footer());
                    obj.put(JsonKey.form_status.name(), lstItems.get(i).getForm_status());
                    obj.put(JsonKey.order_num.name(), lstItems.get(i).getOrder_num());
                    obj.put(JsonKey.fillable.name(), lstItems.get(i).getFillable());
                    obj.put(JsonKey.readable.name(), lstItems.get(i).getReadable());
                    obj.put(JsonKey.bpm_flow_id.name(), lstItems.get(i).getBpm_flow_id());
                    obj.put(JsonKey.form_category_name.name(), lstItems.get(i).getForm_category_name());
                    obj.put(JsonKey.required_assign_agent.name(), lstItems.get(i).getRequired_assign_agent());
                    obj.put(JsonKey.required_assign_nodes.name(), ItemRequired_assign_nodes.convListToJSONArray(lstItems.get(i).getRequired_assign_nodes()));
                    obj.put(JsonKey.form_attrs.name(), ItemFormAttrs.convListToJSONArray(lstItems.get(i).getItemFormAttrs()));
                    obj.put(JsonKey.form_reply_log.name(), ItemFormReplyLog.convListToJSONArray(lstItems.get(i).getItemFormReplyLog()));
                    obj.put(JsonKey.isSelected.name(), lstItems.get(i).getIsSelected());
                    obj.put(JsonKey.isShowGroup.name(), lstItems.get(i).getIsShowGroup());
                    obj.put(JsonKey.isShowData.name(), lstItems.get(i).getIsShowData());
                    obj.put(JsonKey.groupName.name(), lstItems.get(i).getGroupName());
                    obj.put(JsonKey.groupCount.name(), lstItems.get(i).getGroupCount());

                    // Appended only after all keys are put, so a failing entry is not added
                    // half-filled.
                    arr.put(obj);
                }
            } catch (JSONException ignored) {
            }
        }
        return arr;
    }

    /**
     * A null list gives "[]".
     */
    public static String convListToString(List<ItemDynamicForm> lstItems) {
        return convListToJSONArray(lstItems).toString();
    }

    /**
     * Returns null for null or empty input, or for text that does not parse as a JSON object. The
     * instance is assigned before any field is read. If a later getter throws, for example getInt
     * on an order_num of "abc", the partly filled item is still returned. Its fields from the
     * failing key onward keep the constructor defaults, which means null rather than "" for text.
     */
    public static ItemDynamicForm convStringToItem(String jsonItem) {
        ItemDynamicForm item = null;
        if (jsonItem != null) {
            // Whitespace-only text passes this check, and the JSONObject parser's exception for it
            // is logged below.
            if (!jsonItem.equalsIgnoreCase("")) {
                try {
                    JSONObject obj = new JSONObject(jsonItem);
                    item = new ItemDynamicForm();

                    // Checking has and isNull makes both an absent key and an explicit JSON null
                    // fall back to the default. Calling getString alone would throw on an absent
                    // key and abandon the remaining fields.
                    item.setForm_id(obj.has(JsonKey.form_id.name()) && !obj.isNull(JsonKey.form_id.name()) ? obj.getString(JsonKey.form_id.name()) : "");
                    item.setForm_name(obj.has(JsonKey.form_name.name()) && !obj.isNull(JsonKey.form_name.name()) ? obj.getString(JsonKey.form_name.name()) : "");
                    item.setCreate_user(obj.has(JsonKey.create_user.name()) && !obj.isNull(JsonKey.create_user.name()) ? obj.getString(JsonKey.create_user.name()) : "");
                    item.setCreate_dttm(obj.has(JsonKey.create_dttm.name()) && !obj.isNull(JsonKey.create_dttm.name()) ? obj.getString(JsonKey.create_dttm.name()) : "");
                    item.setModify_user(obj.has(JsonKey.modify_user.name()) && !obj.isNull(JsonKey.modify_user.name()) ? obj.getString(JsonKey.modify_user.name()) : "");
                    item.setModify_dttm(obj.has(JsonKey.modify_dttm.name()) && !obj.isNull(JsonKey.modify_dttm.name()) ? obj.getString(JsonKey.modify_dttm.name()) : "");
                    // The nested array is fetched as text and parsed again by the element type's
                    // convStringToList. An absent or null key passes "" to that converter.
                    item.setGroups(ItemDynamicGroup.convStringToList(obj.has(JsonKey.groups.name()) && !obj.isNull(JsonKey.groups.name()) ? obj.getString(JsonKey.groups.name()) : ""));
                    item.setForm_type(obj.has(JsonKey.form_type.name()) && !obj.isNull(JsonKey.form_type.name()) ? obj.getString(JsonKey.form_type.name()) : "");
                    item.setForm_logo(obj.has(JsonKey.form_logo.name()) && !obj.isNull(JsonKey.form_logo.name()) ? obj.getString(JsonKey.form_logo.name()) : "");
                    item.setForm_top(obj.has(JsonKey.form_top.name()) && !obj.isNull(JsonKey.form_top.name()) ? obj.getString(JsonKey.form_top.name()) : "");
                    item.setForm_footer(obj.has(JsonKey.form_footer.name()) && !obj.isNull(JsonKey.form_footer.name()) ? obj.getString(JsonKey.form_footer.name()) : "");
                    item.setForm_status(obj.has(JsonKey.form_status.name()) && !obj.isNull(JsonKey.form_status.name()) ? obj.getString(JsonKey.form_status.name()) : "");
                    // org.json getInt accepts numbers and numeric strings such as "3"; any other
                    // value throws and ends the parsing here.
                    item.setOrder_num(obj.has(JsonKey.order_num.name()) && !obj.isNull(JsonKey.order_num.name()) ? obj.getInt(JsonKey.order_num.name()) : ORDER_DEF_NUM);
                    item.setFillable(obj.has(JsonKey.fillable.name()) && !obj.isNull(JsonKey.fillable.name()) ? obj.getString(JsonKey.fillable.name()) : "Y");
                    item.setReadable(obj.has(JsonKey.readable.name()) && !obj.isNull(JsonKey.readable.name()) ? obj.getString(JsonKey.readable.name()) : "Y");
                    item.setBpm_flow_id(obj.has(JsonKey.bpm_flow_id.name()) && !obj.isNull(JsonKey.bpm_flow_id.name()) ? obj.getInt(JsonKey.bpm_flow_id.name()) : ORDER_DEF_NUM);
                    item.setForm_category_name(obj.has(JsonKey.form_category_name.name()) && !obj.isNull(JsonKey.form_category_name.name()) ? obj.getString(JsonKey.form_category_name.name()) : "");
                    // org.json getBoolean accepts true/false and the strings "true"/"false" in any
                    // case. A "Y" value throws, so the Y/N form cannot be read here.
                    item.setRequired_assign_agent(obj.has(JsonKey.required_assign_agent.name()) && !obj.isNull(JsonKey.required_assign_agent.name()) ? obj.getBoolean(JsonKey.required_assign_agent.name()) : false);
                    item.setRequired_assign_nodes(ItemRequired_assign_nodes.convStringToList(obj.has(JsonKey.required_assign_nodes.name()) && !obj.isNull(JsonKey.required_assign_nodes.name()) ? obj.getString(JsonKey.required_assign_nodes.name()) : ""));
                    // setItemFormAttrs also clears the attribute cache, so lookups reflect the
                    // parsed list.
                    item.setItemFormAttrs(ItemFormAttrs.convStringToList(obj.has(JsonKey.form_attrs.name()) && !obj.isNull(JsonKey.form_attrs.name()) ? obj.getString(JsonKey.form_attrs.name()) : ""));
                    item.setItemFormReplyLog(ItemFormReplyLog.convStringToList(obj.has(JsonKey.form_reply_log.name()) && !obj.isNull(JsonKey.form_reply_log.name()) ? obj.getString(JsonKey.form_reply_log.name()) : ""));
                    item.setIsSelected(obj.has(JsonKey.isSelected.name()) && !obj.isNull(JsonKey.isSelected.name()) ? obj.getBoolean(JsonKey.isSelected.name()) : false);
                    item.setIsShowGroup(obj.has(JsonKey.isShowGroup.name()) && !obj.isNull(JsonKey.isShowGroup.name()) ? obj.getBoolean(JsonKey.isShowGroup.name()) : false);
                    item.setIsShowData(obj.has(JsonKey.isShowData.name()) && !obj.isNull(JsonKey.isShowData.name()) ? obj.getBoolean(JsonKey.isShowData.name()) : false);
                    item.setGroupName(obj.has(JsonKey.groupName.name()) && !obj.isNull(JsonKey.groupName.name()) ? obj.getString(JsonKey.groupName.name()) : "");
                    item.setGroupCount(obj.has(JsonKey.groupCount.name()) && !obj.isNull(JsonKey.groupCount.name()) ? obj.getInt(JsonKey.groupCount.name()) : 0);
                } catch (JSONException e) {
                    // Logged at verbose level only. The caller just sees null or a partly filled
                    // item.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
                }
            }
        }
        return item;
    }

    /**
     * Always returns a non-null list; null, empty or unparseable text gives an empty list. Each
     * element uses the same defaults as convStringToItem, and the two must be changed together.
     * The try encloses the whole loop, so a failing element stops parsing and the items already
     * added are returned, with nothing logged.
     */
    public static List<ItemDynamicForm> convStringToList(String jsonItems) {
        List<ItemDynamicForm> lstItems = new ArrayList<>();
        if (jsonItems != null) {
            if (!jsonItems.equalsIgnoreCase("")) {
                try {
                    JSONArray arr = new JSONArray(jsonItems);
                    for (int i = 0; i < arr.length(); i++) {
                        // Throws if an element is not a JSON object, which ends the loop as
                        // described above.
                        JSONObject obj = arr.getJSONObject(i);
                        ItemDynamicForm item = new ItemDynamicForm();

                        item.setForm_id(obj.has(JsonKey.form_id.name()) && !obj.isNull(JsonKey.form_id.name()) ? obj.getString(JsonKey.form_id.name()) : "");
                        item.setForm_name(obj.has(JsonKey.form_name.name()) && !obj.isNull(JsonKey.form_name.name()) ? obj.getString(JsonKey.form_name.name()) : "");
                        item.setCreate_user(obj.has(JsonKey.create_user.name()) && !obj.isNull(JsonKey.create_user.name()) ? obj.getString(JsonKey.create_user.name()) : "");
                        item.setCreate_dttm(obj.has(JsonKey.create_dttm.name()) && !obj.isNull(JsonKey.create_dttm.name()) ? obj.getString(JsonKey.create_dttm.name()) : "");
                        item.setModify_user(obj.has(JsonKey.modify_user.name()) && !obj.isNull(JsonKey.modify_user.name()) ? obj.getString(JsonKey.modify_user.name()) : "");
                        item.setModify_dttm(obj.has(JsonKey.modify_dttm.name()) && !obj.isNull(JsonKey.modify_dttm.name()) ? obj.getString(JsonKey.modify_dttm.name()) : "");
                        item.setGroups(ItemDynamicGroup.convStringToList(obj.has(JsonKey.groups.name()) && !obj.isNull(JsonKey.groups.name()) ? obj.getString(JsonKey.groups.name()) : ""));
                        item.setForm_type(obj.has(JsonKey.form_type.name()) && !obj.isNull(JsonKey.form_type.name()) ? obj.getString(JsonKey.form_type.name()) : "");
                        item.setForm_logo(obj.has(JsonKey.form_logo.name()) && !obj.isNull(JsonKey.form_logo.name()) ? obj.getString(JsonKey.form_logo.name()) : "");
                        item.setForm_top(obj.has(JsonKey.form_top.name()) && !obj.isNull(JsonKey.form_top.name()) ? obj.getString(JsonKey.form_top.name()) : "");
                        item.setForm_footer(obj.has(JsonKey.form_footer.name()) && !obj.isNull(JsonKey.form_footer.name()) ? obj.getString(JsonKey.form_footer.name()) : "");
                        item.setForm_status(obj.has(JsonKey.form_status.name()) && !obj.isNull(JsonKey.form_status.name()) ? obj.getString(JsonKey.form_status.name()) : "");
                        item.setOrder_num(obj.has(JsonKey.order_num.name()) && !obj.isNull(JsonKey.order_num.name()) ? obj.getInt(JsonKey.order_num.name()) : ORDER_DEF_NUM);
                        item.setFillable(obj.has(JsonKey.fillable.name()) && !obj.isNull(JsonKey.fillable.name()) ? obj.getString(JsonKey.fillable.name()) : "Y");
                        item.setReadable(obj.has(JsonKey.readable.name()) && !obj.isNull(JsonKey.readable.name()) ? obj.getString(JsonKey.readable.name()) : "Y");
                        item.setBpm_flow_id(obj.has(JsonKey.bpm_flow_id.name()) && !obj.isNull(JsonKey.bpm_flow_id.name()) ? obj.getInt(JsonKey.bpm_flow_id.name()) : ORDER_DEF_NUM);
                        item.setForm_category_name(obj.has(JsonKey.form_category_name.name()) && !obj.isNull(JsonKey.form_category_name.name()) ? obj.getString(JsonKey.form_category_name.name()) : "");
                        item.setRequired_assign_agent(obj.has(JsonKey.required_assign_agent.name()) && !obj.isNull(JsonKey.required_assign_agent.name()) ? obj.getBoolean(JsonKey.required_assign_agent.name()) : false);
                        item.setRequired_assign_nodes(ItemRequired_assign_nodes.convStringToList(obj.has(JsonKey.required_assign_nodes.name()) && !obj.isNull(JsonKey.required_assign_nodes.name()) ? obj.getString(JsonKey.required_assign_nodes.name()) : ""));
                        item.setItemFormAttrs(ItemFormAttrs.convStringToList(obj.has(JsonKey.form_attrs.name()) && !obj.isNull(JsonKey.form_attrs.name()) ? obj.getString(JsonKey.form_attrs.name()) : ""));
                        item.setItemFormReplyLog(ItemFormReplyLog.convStringToList(obj.has(JsonKey.form_reply_log.name()) && !obj.isNull(JsonKey.form_reply_log.name()) ? obj.getString(JsonKey.form_reply_log.name()) : ""));
                        item.setIsSelected(obj.has(JsonKey.isSelected.name()) && !obj.isNull(JsonKey.isSelected.name()) ? obj.getBoolean(JsonKey.isSelected.name()) : false);
                        item.setIsShowGroup(obj.has(JsonKey.isShowGroup.name()) && !obj.isNull(JsonKey.isShowGroup.name()) ? obj.getBoolean(JsonKey.isShowGroup.name()) : false);
                        item.setIsShowData(obj.has(JsonKey.isShowData.name()) && !obj.isNull(JsonKey.isShowData.name()) ? obj.getBoolean(JsonKey.isShowData.name()) : false);
                        item.setGroupName(obj.has(JsonKey.groupName.name()) && !obj.isNull(JsonKey.groupName.name()) ? obj.getString(JsonKey.groupName.name()) : "");
                        item.setGroupCount(obj.has(JsonKey.groupCount.name()) && !obj.isNull(JsonKey.groupCount.name()) ? obj.getInt(JsonKey.groupCount.name()) : 0);

                        // Added only after every field is read, so an element that fails partway
                        // is not in the result.
                        lstItems.add(item);
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return lstItems;
    }

    public int getBpm_flow_id() {
        return this.intBpm_flow_id;
    }

    public String getCreate_dttm() {
        return this.strCreate_dttm;
    }

    public String getCreate_user() {
        return this.strCreate_user;
    }

    public String getFillable() {
        return this.strFillable;
    }

    /**
     * 依照傳入的欄位編號，取得屬性值
     *
     * @param attr_id - 欄位編號
     * @return 屬性值
     */
    public String getFormAttrValue(String attr_id) {
        // A null or empty id returns "" without building the cache.
        if (attr_id == null || attr_id.equalsIgnoreCase("")) {
            return "";
        }
        // Built once and reused by later calls. Entries that are null or have a null or empty
        // attr_id are skipped, and a null value is stored as "". When attr_id repeats, the later
        // entry wins: for [("a","1"),("a","2")], a lookup of "a" gives "2". Lookup matches attr_id
        // exactly, because HashMap keys are case-sensitive.
        if (mapFormAttrs == null) {
            mapFormAttrs = new HashMap<>();
            // With no attribute list the map stays empty, so every lookup returns "" until
            // setItemFormAttrs installs a list.
            if (lstItemFormAttrs != null) {
                for (ItemFormAttrs item : lstItemFormAttrs) {
                    if (item != null && item.getAttr_id() != null && !item.getAttr_id().equalsIgnoreCase("")) {
                        mapFormAttrs.put(item.getAttr_id(), item.getAttr_value() == null ? "" : item.getAttr_value());
                    }
                }
            }
        }
        String value = mapFormAttrs.get(attr_id);
        // An unknown id and an empty stored value both come back as "", so callers cannot tell
        // them apart.
        return value == null ? "" : value;
    }

    public String getForm_category_name() {
        return this.strForm_category_name;
    }

    public String getForm_footer() {
        return this.strForm_footer;
    }

    public String getForm_id() {
        return this.strForm_id;
    }

    public String getForm_logo() {
        return this.strForm_logo;
    }

    public String getForm_name() {
        return this.strForm_name;
    }

    public String getForm_status() {
        return this.strForm_status;
    }

    public String getForm_top() {
        return this.strForm_top;
    }

    public String getForm_type() {
        return this.strForm_type;
    }

    public int getGroupCount() {
        return intGroupCount;
    }

    public String getGroupName() {
        return strGroupName;
    }

    public List<ItemDynamicGroup> getGroups() {
        return this.lstGroups;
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

    /**
     * Returns the stored list itself. Changing its contents in place does not clear mapFormAttrs;
     * only setItemFormAttrs does.
     */
    public List<ItemFormAttrs> getItemFormAttrs() {
        return lstItemFormAttrs;
    }

    public List<ItemFormReplyLog> getItemFormReplyLog() {
        return lstItemFormReplyLog;
    }

    public String getModify_dttm() {
        return this.strModify_dttm;
    }

    public String getModify_user() {
        return this.strModify_user;
    }

    public int getOrder_num() {
        return this.intOrder_num;
    }

    public String getReadable() {
        return this.strReadable;
    }

    public boolean getRequired_assign_agent() {
        return blnRequired_assign_agent;
    }

    /**
     * Maps true to "Y" and false to "N". This pairs with the String overload of
     * setRequired_assign_agent, so the two round-trip.
     */
    public String getRequired_assign_agent_toString() {
        return blnRequired_assign_agent ? "Y" : "N";
    }

    public List<ItemRequired_assign_nodes> getRequired_assign_nodes() {
        return lstItemRequired_assign_nodes;
    }

    public void setBpm_flow_id(int bpm_flow_id) {
        this.intBpm_flow_id = bpm_flow_id;
    }

    public void setCreate_dttm(String create_dttm) {
        this.strCreate_dttm = create_dttm;
    }

    public void setCreate_user(String create_user) {
        this.strCreate_user = create_user;
    }

    public void setFillable(String fillable) {
        this.strFillable = fillable;
    }

    public void setForm_category_name(String form_category_name) {
        this.strForm_category_name = form_category_name;
    }

    public void setForm_footer(String form_footer) {
        this.strForm_footer = form_footer;
    }

    public void setForm_id(String form_id) {
        this.strForm_id = form_id;
    }

    public void setForm_logo(String form_logo) {
        this.strForm_logo = form_logo;
    }

    public void setForm_name(String form_name) {
        this.strForm_name = form_name;
    }

    public void setForm_status(String form_status) {
        this.strForm_status = form_status;
    }

    public void setForm_top(String form_top) {
        this.strForm_top = form_top;
    }

    public void setForm_type(String form_type) {
        this.strForm_type = form_type;
    }

    public void setGroupCount(int groupCount) {
        this.intGroupCount = groupCount;
    }

    public void setGroupName(String groupName) {
        this.strGroupName = groupName;
    }

    public void setGroups(List<ItemDynamicGroup> groups) {
        this.lstGroups = groups;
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

    public void setItemFormAttrs(List<ItemFormAttrs> lstItemFormAttrs) {
        this.lstItemFormAttrs = lstItemFormAttrs;
        // Clearing the cache makes the next getFormAttrValue rebuild it from the new list. Without
        // this, lookups would keep returning values from the previous list.
        this.mapFormAttrs = null;
    }

    public void setItemFormReplyLog(List<ItemFormReplyLog> lstItemFormReplyLog) {
        this.lstItemFormReplyLog = lstItemFormReplyLog;
    }

    public void setModify_dttm(String modify_dttm) {
        this.strModify_dttm = modify_dttm;
    }

    public void setModify_user(String modify_user) {
        this.strModify_user = modify_user;
    }

    public void setOrder_num(int order_num) {
        this.intOrder_num = order_num;
    }

    public void setReadable(String readable) {
        this.strReadable = readable;
    }

    public void setRequired_assign_agent(boolean required_assign_agent) {
        this.blnRequired_assign_agent = required_assign_agent;
    }

    public void setRequired_assign_nodes(List<ItemRequired_assign_nodes> lstItemRequired_assign_nodes) {
        this.lstItemRequired_assign_nodes = lstItemRequired_assign_nodes;
    }

    /**
     * "Y" in any case sets true. Any other text, such as "N" or "yes", sets false.
     */
    public void setRequired_assign_agent(String required_assign_agent) {
        if (required_assign_agent.equalsIgnoreCase("Y")) {
            this.blnRequired_assign_agent = true;
        } else {
            this.blnRequired_assign_agent = false;
        }
    }
}
