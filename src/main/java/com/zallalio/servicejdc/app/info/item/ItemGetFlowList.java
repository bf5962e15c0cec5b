/*
 * Holds one row of a document flow list as plain fields and converts it to and from org.json text.
 * The writers (convItemToJSONObject, convListToJSONArray and their String wrappers) copy each
 * getter under the key named by a JsonKey constant. The two child lists are nested through their
 * own classes' converters. The readers (convStringToItem, convStringToList) reverse this and give
 * each absent or JSON-null key a default. All converters are static and share no state, and JSON
 * failures are dropped or only traced, so callers get an empty or partial result instead of an
 * exception.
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
 * Instances are mutable and Serializable. The JSON form written by the converters carries the same
 * sixteen fields, one per JsonKey constant.
 */
public class ItemGetFlowList implements Serializable {
    /**
     * Fixed at 1, so Java serialization keeps accepting streams written by this class shape until
     * it is changed on purpose.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Tag passed to TraceUtility when convStringToItem logs a parse failure.
     */
    private static final String TAG = ItemGetFlowList.class.getSimpleName();

    /**
     * String fields start as empty strings, so a fresh instance's getters return "" rather than
     * null; the parsers also store "" for a missing key.
     */
    private String strId = "";
    private String strDoc_title = "";
    private String strCreator = "";
    private String strCreation_time = "";
    private String strDoc_status = "";
    private String strLast_time = "";
    /**
     * Child lists stay null until set. Both parsers set list_infos to null when its key is
     * missing, while doc_node_descs is always handed to ItemDoc_node_descs.convStringToList, with
     * "" passed for a missing key.
     */
    private List<ItemDoc_node_descs> lstDoc_node_descs;
    private List<ItemFormDataListInfos> lstList_infos;
    private String strForm_id = "";
    private String strForm_name = "";
    /**
     * Starts at 0, but both parsers store -1 when bpm_flow_id is absent or JSON null, so a parsed
     * item and a new one differ here.
     */
    private int intBpm_flow_id = 0;
    private boolean blnIsSelected;
    private boolean blnIsShowGroup;
    private boolean blnIsShowData;
    /**
     * Unlike the other strings, this starts as null; parsed items get "" for a missing groupName
     * key instead.
     */
    private String strGroupName;
    private int intGroupCount;

    public ItemGetFlowList() {
        // do nothing
    }

    /**
     * Returns an empty object for a null item. If a put throws JSONException, the exception is
     * dropped and the object is returned holding only the keys written before the failure.
     */
    public static JSONObject convItemToJSONObject(ItemGetFlowList item) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != item) {
                jsonObject.put(JsonKey.id.name(), item.getId());
                jsonObject.put(JsonKey.doc_title.name(), item.getDoc_title());
                jsonObject.put(JsonKey.creator.name(), item.getCreator());
                jsonObject.put(JsonKey.creation_time.name(), item.getCreation_time());
                jsonObject.put(JsonKey.doc_status.name(), item.getDoc_status());
                jsonObject.put(JsonKey.last_time.name(), item.getLast_time());
                // The child lists go in as JSONArray values, so the object holds real nested
                // arrays, not strings of JSON.
                jsonObject.put(JsonKey.doc_node_descs.name(), ItemDoc_node_descs.convListToJSONArray(item.getDoc_node_descs()));
                jsonObject.put(JsonKey.list_infos.name(), ItemFormDataListInfos.convListToJSONArray(item.getList_infos()));
                jsonObject.put(JsonKey.form_id.name(), item.getForm_id());
                jsonObject.put(JsonKey.bpm_flow_id.name(), item.getBpm_flow_id());
                jsonObject.put(JsonKey.form_name.name(), item.getForm_name());
                jsonObject.put(JsonKey.isSelected.name(), item.getIsSelected());
                jsonObject.put(JsonKey.isShowGroup.name(), item.getIsShowGroup());
                jsonObject.put(JsonKey.isShowData.name(), item.getIsShowData());
                jsonObject.put(JsonKey.groupName.name(), item.getGroupName());
                jsonObject.put(JsonKey.groupCount.name(), item.getGroupCount());
            }
        } catch (JSONException jex) {
            // do nothing
        }

        return jsonObject;
    }

    /**
     * Text form of convItemToJSONObject; a null item gives "{}".
     */
    public static String convItemToString(ItemGetFlowList item) {
        return convItemToJSONObject(item).toString();
    }

    /**
     * Builds each element inline with the same keys as convItemToJSONObject, so a key added there
     * must be added here too. A null list gives an empty array, and a JSONException ends the loop
     * and returns only the elements already appended.
     */
    public static JSONArray convListToJSONArray(List<ItemGetFlowList> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (null != list) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.id.name(), list.get(i).getId());
                    jsonObject.put(JsonKey.doc_title.name(), list.get(i).getDoc_title());
                    jsonObject.put(JsonKey.creator.name(), list.get(i).getCreator());
                    jsonObject.put(JsonKey.creation_time.name(), list.get(i).getCreation_time());
                    jsonObject.put(JsonKey.doc_status.name(), list.get(i).getDoc_status());
                    jsonObject.put(JsonKey.last_time.name(), list.get(i).getLast_time());
                    jsonObject.put(JsonKey.doc_node_descs.name(), ItemDoc_node_descs.convListToJSONArray(list.get(i).getDoc_node_descs()));
                    jsonObject.put(JsonKey.list_infos.name(), ItemFormDataListInfos.convListToJSONArray(list.get(i).getList_infos()));
                    jsonObject.put(JsonKey.form_id.name(), list.get(i).getForm_id());
                    jsonObject.put(JsonKey.bpm_flow_id.name(), list.get(i).getBpm_flow_id());
                    jsonObject.put(JsonKey.form_name.name(), list.get(i).getForm_name());
                    jsonObject.put(JsonKey.isSelected.name(), list.get(i).getIsSelected());
                    jsonObject.put(JsonKey.isShowGroup.name(), list.get(i).getIsShowGroup());
                    jsonObject.put(JsonKey.isShowData.name(), list.get(i).getIsShowData());
                    jsonObject.put(JsonKey.groupName.name(), list.get(i).getGroupName());
                    jsonObject.put(JsonKey.groupCount.name(), list.get(i).getGroupCount());

                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException jex) {
            // do nothing
        }

        return jsonArray;
    }

    /**
     * Pairs with convStringToList for a round trip of a whole list.
     */
    public static String convListToString(List<ItemGetFlowList> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Returns null for a null or empty string and for text that does not parse as a JSON object.
     * Absent or JSON-null keys fall back to "" for strings, -1 for bpm_flow_id, false for flags, 0
     * for groupCount and null for list_infos. For example, {"id":"7"} yields id "7", bpm_flow_id
     * -1 and groupCount 0. A JSONException raised after the object is created, such as from a
     * non-boolean isSelected, is only traced, and the partly filled item is still returned.
     */
    public static ItemGetFlowList convStringToItem(String item) {
        ItemGetFlowList result = null;

        if (null != item && !item.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(item);
                result = new ItemGetFlowList();
                result.setId(jsonObject.has(JsonKey.id.name()) && !jsonObject.isNull(JsonKey.id.name()) ? jsonObject.getString(JsonKey.id.name()) : "");
                result.setDoc_title(jsonObject.has(JsonKey.doc_title.name()) && !jsonObject.isNull(JsonKey.doc_title.name()) ? jsonObject.getString(JsonKey.doc_title.name()) : "");
                result.setCreator(jsonObject.has(JsonKey.creator.name()) && !jsonObject.isNull(JsonKey.creator.name()) ? jsonObject.getString(JsonKey.creator.name()) : "");
                result.setCreation_time(jsonObject.has(JsonKey.creation_time.name()) && !jsonObject.isNull(JsonKey.creation_time.name()) ? jsonObject.getString(JsonKey.creation_time.name()) : "");
                result.setDoc_status(jsonObject.has(JsonKey.doc_status.name()) && !jsonObject.isNull(JsonKey.doc_status.name()) ? jsonObject.getString(JsonKey.doc_status.name()) : "");
                result.setLast_time(jsonObject.has(JsonKey.last_time.name()) && !jsonObject.isNull(JsonKey.last_time.name()) ? jsonObject.getString(JsonKey.last_time.name()) : "");
                // The nested value is read back with getString and parsed again by the child
                // class; a missing key passes "" rather than null.
                result.setDoc_node_descs(ItemDoc_node_descs.convStringToList(jsonObject.has(JsonKey.doc_node_descs.name()) && !jsonObject.isNull(JsonKey.doc_node_descs.name()) ? jsonObject.getString(JsonKey.doc_node_descs.name()) : ""));
                result.setList_infos(jsonObject.has(JsonKey.list_infos.name()) && !jsonObject.isNull(JsonKey.list_infos.name()) ? ItemFormDataListInfos.convStringToList(jsonObject.getString(JsonKey.list_infos.name())) : null);
                result.setForm_id(jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name()) ? jsonObject.getString(JsonKey.form_id.name()) : "");
                // optInt yields 0 for a value that is not a number instead of throwing.
                // convStringToList uses getInt here, which throws and stops that parse.
                result.setBpm_flow_id(jsonObject.has(JsonKey.bpm_flow_id.name()) && !jsonObject.isNull(JsonKey.bpm_flow_id.name()) ? jsonObject.optInt(JsonKey.bpm_flow_id.name()) : -1);
                result.setForm_name(jsonObject.has(JsonKey.form_name.name()) && !jsonObject.isNull(JsonKey.form_name.name()) ? jsonObject.getString(JsonKey.form_name.name()) : "");
                result.setIsSelected(jsonObject.has(JsonKey.isSelected.name()) && !jsonObject.isNull(JsonKey.isSelected.name()) ? jsonObject.getBoolean(JsonKey.isSelected.name()) : false);
                result.setIsShowGroup(jsonObject.has(JsonKey.isShowGroup.name()) && !jsonObject.isNull(JsonKey.isShowGroup.name()) ? jsonObject.getBoolean(JsonKey.isShowGroup.name()) : false);
                result.setIsShowData(jsonObject.has(JsonKey.isShowData.name()) && !jsonObject.isNull(JsonKey.isShowData.name()) ? jsonObject.getBoolean(JsonKey.isShowData.name()) : false);
                result.setGroupName(jsonObject.has(JsonKey.groupName.name()) && !jsonObject.isNull(JsonKey.groupName.name()) ? jsonObject.getString(JsonKey.groupName.name()) : "");
                result.setGroupCount(jsonObject.has(JsonKey.groupCount.name()) && !jsonObject.isNull(JsonKey.groupCount.name()) ? jsonObject.getInt(JsonKey.groupCount.name()) : 0);

            } catch (JSONException jex) {
                // Logged at verbose level only, so the caller sees null or a partial item but
                // never the error.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jex.getMessage());
            }
        }
        return result;
    }

    /**
     * Never returns null: a null or empty string, or text that is not a JSON array, gives an empty
     * list. Elements use the same keys and defaults as convStringToItem. A JSONException, for
     * instance from an element that is not an object, silently stops the loop. Items already added
     * are kept, and the failing element and all after it are dropped.
     */
    public static List<ItemGetFlowList> convStringToList(String list) {
        List<ItemGetFlowList> result = new ArrayList<>();

        if (null != list && !list.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(list);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemGetFlowList item = new ItemGetFlowList();
                    item.setId(jsonObject.has(JsonKey.id.name()) && !jsonObject.isNull(JsonKey.id.name()) ? jsonObject.getString(JsonKey.id.name()) : "");
                    item.setDoc_title(jsonObject.has(JsonKey.doc_title.name()) && !jsonObject.isNull(JsonKey.doc_title.name()) ? jsonObject.getString(JsonKey.doc_title.name()) : "");
                    item.setCreator(jsonObject.has(JsonKey.creator.name()) && !jsonObject.isNull(JsonKey.creator.name()) ? jsonObject.getString(JsonKey.creator.name()) : "");
                    item.setCreation_time(jsonObject.has(JsonKey.creation_time.name()) && !jsonObject.isNull(JsonKey.creation_time.name()) ? jsonObject.getString(JsonKey.creation_time.name()) : "");
                    item.setDoc_status(jsonObject.has(JsonKey.doc_status.name()) && !jsonObject.isNull(JsonKey.doc_status.name()) ? jsonObject.getString(JsonKey.doc_status.name()) : "");
                    item.setLast_time(jsonObject.has(JsonKey.last_time.name()) && !jsonObject.isNull(JsonKey.last_time.name()) ? jsonObject.getString(JsonKey.last_time.name()) : "");
                    item.setDoc_node_descs(ItemDoc_node_descs.convStringToList(jsonObject.has(JsonKey.doc_node_descs.name()) && !jsonObject.isNull(JsonKey.doc_node_descs.name()) ? jsonObject.getString(JsonKey.doc_node_descs.name()) : ""));
                    item.setList_infos(jsonObject.has(JsonKey.list_infos.name()) && !jsonObject.isNull(JsonKey.list_infos.name()) ? ItemFormDataListInfos.convStringToList(jsonObject.getString(JsonKey.list_infos.name())) : null);
                    item.setForm_id(jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name()) ? jsonObject.getString(JsonKey.form_id.name()) : "");
                    item.setBpm_flow_id(jsonObject.has(JsonKey.bpm_flow_id.name()) && !jsonObject.isNull(JsonKey.bpm_flow_id.name()) ? jsonObject.getInt(JsonKey.bpm_flow_id.name()) : -1);
                    item.setForm_name(jsonObject.has(JsonKey.form_name.name()) && !jsonObject.isNull(JsonKey.form_name.name()) ? jsonObject.getString(JsonKey.form_name.name()) : "");
                    item.setIsSelected(jsonObject.has(JsonKey.isSelected.name()) && !jsonObject.isNull(JsonKey.isSelected.name()) ? jsonObject.getBoolean(JsonKey.isSelected.name()) : false);
                    item.setIsShowGroup(jsonObject.has(JsonKey.isShowGroup.name()) && !jsonObject.isNull(JsonKey.isShowGroup.name()) ? jsonObject.getBoolean(JsonKey.isShowGroup.name()) : false);
                    item.setIsShowData(jsonObject.has(JsonKey.isShowData.name()) && !jsonObject.isNull(JsonKey.isShowData.name()) ? jsonObject.getBoolean(JsonKey.isShowData.name()) : false);
                    item.setGroupName(jsonObject.has(JsonKey.groupName.name()) && !jsonObject.isNull(JsonKey.groupName.name()) ? jsonObject.getString(JsonKey.groupName.name()) : "");
                    item.setGroupCount(jsonObject.has(JsonKey.groupCount.name()) && !jsonObject.isNull(JsonKey.groupCount.name()) ? jsonObject.getInt(JsonKey.groupCount.name()) : 0);
                    // Added only after every field has parsed, so a failing element never appears
                    // half-filled in the result.
                    result.add(item);
                }
            } catch (JSONException jEx) {
                // do nothing
            }
        }

        return result;
    }

    public int getBpm_flow_id() {
        return intBpm_flow_id;
    }

    public String getCreation_time() {
        return strCreation_time;
    }

    public String getCreator() {
        return strCreator;
    }

    /**
     * Returns the stored list itself, so changes made through it by the caller show up in this
     * item.
     */
    public List<ItemDoc_node_descs> getDoc_node_descs() {
        return lstDoc_node_descs;
    }

    public String getDoc_status() {
        return strDoc_status;
    }

    public String getDoc_title() {
        return strDoc_title;
    }

    public String getForm_id() {
        return strForm_id;
    }

    public String getForm_name() {
        return strForm_name;
    }

    public int getGroupCount() {
        return intGroupCount;
    }

    public String getGroupName() {
        return strGroupName;
    }

    public String getId() {
        return strId;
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

    public String getLast_time() {
        return strLast_time;
    }

    public List<ItemFormDataListInfos> getList_infos() {
        return lstList_infos;
    }

    public void setBpm_flow_id(int value) {
        intBpm_flow_id = value;
    }

    public void setCreation_time(String value) {
        strCreation_time = value;
    }

    public void setCreator(String value) {
        strCreator = value;
    }

    /**
     * Stores the caller's list reference as given; later changes to that list affect this item.
     */
    public void setDoc_node_descs(List<ItemDoc_node_descs> value) {
        lstDoc_node_descs = value;
    }

    public void setDoc_status(String value) {
        strDoc_status = value;
    }

    public void setDoc_title(String value) {
        strDoc_title = value;
    }

    public void setForm_id(String value) {
        strForm_id = value;
    }

    public void setForm_name(String value) {
        strForm_name = value;
    }

    public void setGroupCount(int intGroupCount) {
        this.intGroupCount = intGroupCount;
    }

    public void setGroupName(String groupName) {
        this.strGroupName = groupName;
    }

    public void setId(String value) {
        strId = value;
    }

    public void setIsSelected(boolean value) {
        blnIsSelected = value;
    }

    public void setIsShowData(boolean blnIsShowData) {
        this.blnIsShowData = blnIsShowData;
    }

    public void setIsShowGroup(boolean blnIsShowGroup) {
        this.blnIsShowGroup = blnIsShowGroup;
    }

    public void setLast_time(String value) {
        strLast_time = value;
    }

    public void setList_infos(List<ItemFormDataListInfos> value) {
        lstList_infos = value;
    }

    /**
     * Constant names double as JSON keys through name(), so renaming one changes the written
     * format and stops text written earlier from being read.
     */
    public enum JsonKey {
        id,
        doc_title,
        creator,
        creation_time,
        doc_status,
        last_time,
        doc_node_descs,
        list_infos,
        form_id,
        form_name,
        bpm_flow_id,
        isSelected,
        isShowGroup,
        isShowData,
        groupName,
        groupCount;
    }

    public enum DocListOrderBy {
        by_creation_time,
        by_doc_title,
        by_creator,
        by_doc_status,
        by_last_time;
    }
}
