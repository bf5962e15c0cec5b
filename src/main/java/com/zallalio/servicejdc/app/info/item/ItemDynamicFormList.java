/*
 * Holds one form's metadata record and converts it, or a list of such records, to and from JSON
 * text whose keys are the JsonKey constant names. The writers read each field through its getter
 * and put one key per field, while convStringToItem and convStringToList parse text and fill a
 * fresh instance through the setters, substituting defaults for keys that are missing or hold JSON
 * null. The sqlite_list array is kept in a transient JSONArray, so Java serialization carries it
 * separately as its JSON text through writeObject and readObject, which must write and read it in
 * the same order after the default fields.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicFormList implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemDynamicFormList";
    /**
     * Order number used when none is set or parsed; the field initializer and convStringToList use
     * this constant, and convStringToItem uses the same value as a literal -1.
     */
    private static final int ORDER_DEF_NUM = -1;


    /**
     * Each constant's name() is the exact JSON key, so renaming a constant changes the produced
     * text and stops older text from being read back.
     */
    public enum JsonKey {
        // For jsonArray structure
        form_id,
        form_name,
        form_type,
        form_status,
        form_create_dttm,
        form_modify_dttm,
        order_num,
        fillable,
        readable,
        bpm_flow_id,
        form_category_name,
        sqlite_list
    }

    private String strForm_id;
    private String strForm_name;
    private String strForm_type;
    private String strForm_status;
    private String strForm_create_dttm;
    private String strForm_modify_dttm;
    private int intOrder_num = ORDER_DEF_NUM;
    private String strFillable;
    private String strReadable;
    private int intBpm_flow_id = -1;
    private String strForm_category_name;

    /**
     * Marked transient so default serialization skips it; writeObject and readObject carry it as
     * its JSON text instead.
     */
    private transient JSONArray jarSqlite_list;



    /**
     * Returns "{}" for a null item. Getter values go straight in; with org.json a null value
     * removes the key, so null string fields are absent from the output and come back as "" (or
     * "Y" for fillable and readable) when parsed by convStringToItem.
     */
    public static String convItemToString(ItemDynamicFormList item){
        JSONObject jsonObject = new JSONObject();

        if(item != null){
            // For jsonArray structure
            try {
                jsonObject.put(JsonKey.form_id.name(), item.getForm_id());
                jsonObject.put(JsonKey.form_name.name(), item.getForm_name());
                jsonObject.put(JsonKey.form_type.name(), item.getForm_type());
                jsonObject.put(JsonKey.form_status.name(), item.getForm_status());
                jsonObject.put(JsonKey.form_create_dttm.name(), item.getForm_create_dttm());
                jsonObject.put(JsonKey.form_modify_dttm.name(), item.getForm_modify_dttm());
                jsonObject.put(JsonKey.order_num.name(), item.getOrder_num());
                jsonObject.put(JsonKey.fillable.name(), item.getFillable());
                jsonObject.put(JsonKey.readable.name(), item.getReadable());
                jsonObject.put(JsonKey.bpm_flow_id.name(), item.getBpm_flow_id());
                jsonObject.put(JsonKey.form_category_name.name(), item.getForm_category_name());
                // The array is nested as a JSON array, not as quoted text, which is why both
                // parsers read it back with getJSONArray.
                jsonObject.put(JsonKey.sqlite_list.name(), item.getSqlite_list());

            } catch (JSONException e) {
                // Ignored: whatever was put so far is returned
            }
        }

        return jsonObject.toString();
    }

    public static String convListToString(List<ItemDynamicFormList> list){
        return convListToJSONArray(list).toString();
    }

    /**
     * Builds one object per element in list order with the same keys as convItemToString; a null
     * list gives an empty array, and a null element throws NullPointerException, which the
     * JSONException handler does not catch.
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicFormList> list){
        JSONArray jsonArray = new JSONArray();

        if(list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // For jsonArray structure
                    jsonObject.put(JsonKey.form_id.name(), list.get(i).getForm_id());
                    jsonObject.put(JsonKey.form_name.name(), list.get(i).getForm_name());
                    jsonObject.put(JsonKey.form_type.name(), list.get(i).getForm_type());
                    jsonObject.put(JsonKey.form_status.name(), list.get(i).getForm_status());
                    jsonObject.put(JsonKey.form_create_dttm.name(), list.get(i).getForm_create_dttm());
                    jsonObject.put(JsonKey.form_modify_dttm.name(), list.get(i).getForm_modify_dttm());
                    jsonObject.put(JsonKey.order_num.name(), list.get(i).getOrder_num());
                    jsonObject.put(JsonKey.fillable.name(), list.get(i).getFillable());
                    jsonObject.put(JsonKey.readable.name(), list.get(i).getReadable());
                    jsonObject.put(JsonKey.bpm_flow_id.name(), list.get(i).getBpm_flow_id());
                    jsonObject.put(JsonKey.form_category_name.name(), list.get(i).getForm_category_name());
                    jsonObject.put(JsonKey.sqlite_list.name(), list.get(i).getSqlite_list());

                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                // Ignored: the items converted so far are returned
            }
        }

        return jsonArray;
    }

    /**
     * Returns null for null or empty input, and also when the text is not a JSON object, because
     * the instance is created only after parsing succeeds. If a later field read fails, the partly
     * filled item is still returned: for {"form_id":"A","order_num":"x"} getInt throws, so form_id
     * is "A", the five string fields after it are "", order_num and bpm_flow_id keep their field
     * default -1, and fillable, readable, form_category_name and sqlite_list stay null.
     */
    public static ItemDynamicFormList convStringToItem(String strJson){
        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            ItemDynamicFormList item = null;
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                item = new ItemDynamicFormList();
                // For jsonArray structure
                item.setForm_id(jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name()) ? jsonObject.getString(JsonKey.form_id.name()) : "");
                item.setForm_name(jsonObject.has(JsonKey.form_name.name()) && !jsonObject.isNull(JsonKey.form_name.name()) ? jsonObject.getString(JsonKey.form_name.name()) : "");
                item.setForm_type(jsonObject.has(JsonKey.form_type.name()) && !jsonObject.isNull(JsonKey.form_type.name()) ? jsonObject.getString(JsonKey.form_type.name()) : "");
                item.setForm_status(jsonObject.has(JsonKey.form_status.name()) && !jsonObject.isNull(JsonKey.form_status.name()) ? jsonObject.getString(JsonKey.form_status.name()) : "");
                item.setForm_create_dttm(jsonObject.has(JsonKey.form_create_dttm.name()) && !jsonObject.isNull(JsonKey.form_create_dttm.name()) ? jsonObject.getString(JsonKey.form_create_dttm.name()) : "");
                item.setForm_modify_dttm(jsonObject.has(JsonKey.form_modify_dttm.name()) && !jsonObject.isNull(JsonKey.form_modify_dttm.name()) ? jsonObject.getString(JsonKey.form_modify_dttm.name()) : "");
                item.setOrder_num(jsonObject.has(JsonKey.order_num.name()) && !jsonObject.isNull(JsonKey.order_num.name()) ? jsonObject.getInt(JsonKey.order_num.name()) : -1);
                // Fillable and readable default to "Y" only when parsed; a newly constructed
                // instance holds null here.
                item.setFillable(jsonObject.has(JsonKey.fillable.name()) && !jsonObject.isNull(JsonKey.fillable.name()) ? jsonObject.getString(JsonKey.fillable.name()) : "Y");
                item.setReadable(jsonObject.has(JsonKey.readable.name()) && !jsonObject.isNull(JsonKey.readable.name()) ? jsonObject.getString(JsonKey.readable.name()) : "Y");
                item.setBpm_flow_id(jsonObject.has(JsonKey.bpm_flow_id.name()) && !jsonObject.isNull(JsonKey.bpm_flow_id.name()) ? jsonObject.getInt(JsonKey.bpm_flow_id.name()) : -1);
                item.setForm_category_name(jsonObject.has(JsonKey.form_category_name.name()) && !jsonObject.isNull(JsonKey.form_category_name.name()) ? jsonObject.getString(JsonKey.form_category_name.name()) : "");
                item.setSqlite_list(jsonObject.has(JsonKey.sqlite_list.name()) && !jsonObject.isNull(JsonKey.sqlite_list.name()) ? jsonObject.getJSONArray(JsonKey.sqlite_list.name()) : null);

            } catch (JSONException e) {
                // The failure is only traced at verbose level; the caller gets null or a partial
                // item, never the exception.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
            return item;
        }

        return null;
    }

    /**
     * Never returns null: null, empty or non-array text gives an empty list. An item is added only
     * after all its fields are read, so when element i fails, elements before i are kept and i and
     * all later ones are dropped; for a three-element array whose second entry has "order_num":"x"
     * the result holds one item. A non-object element ends the loop the same way through
     * getJSONObject.
     */
    public static List<ItemDynamicFormList> convStringToList(String strJson){
        List<ItemDynamicFormList> list = new ArrayList<>();

        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(strJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemDynamicFormList item = new ItemDynamicFormList();
                    // For jsonArray structure
                    item.setForm_id(jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name()) ? jsonObject.getString(JsonKey.form_id.name()) : "");
                    item.setForm_name(jsonObject.has(JsonKey.form_name.name()) && !jsonObject.isNull(JsonKey.form_name.name()) ? jsonObject.getString(JsonKey.form_name.name()) : "");
                    item.setForm_type(jsonObject.has(JsonKey.form_type.name()) && !jsonObject.isNull(JsonKey.form_type.name()) ? jsonObject.getString(JsonKey.form_type.name()) : "");
                    item.setForm_status(jsonObject.has(JsonKey.form_status.name()) && !jsonObject.isNull(JsonKey.form_status.name()) ? jsonObject.getString(JsonKey.form_status.name()) : "");
                    item.setForm_create_dttm(jsonObject.has(JsonKey.form_create_dttm.name()) && !jsonObject.isNull(JsonKey.form_create_dttm.name()) ? jsonObject.getString(JsonKey.form_create_dttm.name()) : "");
                    item.setForm_modify_dttm(jsonObject.has(JsonKey.form_modify_dttm.name()) && !jsonObject.isNull(JsonKey.form_modify_dttm.name()) ? jsonObject.getString(JsonKey.form_modify_dttm.name()) : "");
                    item.setOrder_num(jsonObject.has(JsonKey.order_num.name()) && !jsonObject.isNull(JsonKey.order_num.name()) ? jsonObject.getInt(JsonKey.order_num.name()) : ORDER_DEF_NUM);
                    item.setFillable(jsonObject.has(JsonKey.fillable.name()) && !jsonObject.isNull(JsonKey.fillable.name()) ? jsonObject.getString(JsonKey.fillable.name()) : "Y");
                    item.setReadable(jsonObject.has(JsonKey.readable.name()) && !jsonObject.isNull(JsonKey.readable.name()) ? jsonObject.getString(JsonKey.readable.name()) : "Y");
                    item.setBpm_flow_id(jsonObject.has(JsonKey.bpm_flow_id.name()) && !jsonObject.isNull(JsonKey.bpm_flow_id.name()) ? jsonObject.getInt(JsonKey.bpm_flow_id.name()) : -1);
                    item.setForm_category_name(jsonObject.has(JsonKey.form_category_name.name()) && !jsonObject.isNull(JsonKey.form_category_name.name()) ? jsonObject.getString(JsonKey.form_category_name.name()) : "");
                    item.setSqlite_list(jsonObject.has(JsonKey.sqlite_list.name()) && !jsonObject.isNull(JsonKey.sqlite_list.name()) ? jsonObject.getJSONArray(JsonKey.sqlite_list.name()) : null);

                    list.add(item);
                }
            } catch (JSONException e) {
                // Ignored: the items parsed so far are returned
            }
        }

        return list;
    }

    public int getBpm_flow_id() {
        return intBpm_flow_id;
    }

    public String getFillable() {
        return strFillable;
    }

    public String getForm_category_name() {
        return strForm_category_name;
    }

    public String getForm_create_dttm() {
        return strForm_create_dttm;
    }

    public String getForm_id() {
        return strForm_id;
    }

    public String getForm_modify_dttm() {
        return strForm_modify_dttm;
    }

    public String getForm_name() {
        return strForm_name;
    }

    public String getForm_status() {
        return strForm_status;
    }

    public String getForm_type() {
        return strForm_type;
    }

    public int getOrder_num() {
        return intOrder_num;
    }

    public String getReadable() {
        return strReadable;
    }

    public JSONArray getSqlite_list() {
        return jarSqlite_list;
    }

    public void setBpm_flow_id(int intBpm_flow_id) {
        this.intBpm_flow_id = intBpm_flow_id;
    }

    public void setFillable(String strFillable) {
        this.strFillable = strFillable;
    }

    public void setForm_category_name(String strForm_category_name) {
        this.strForm_category_name = strForm_category_name;
    }

    public void setForm_create_dttm(String strForm_create_dttm) {
        this.strForm_create_dttm = strForm_create_dttm;
    }

    public void setForm_id(String strForm_id) {
        this.strForm_id = strForm_id;
    }

    public void setForm_modify_dttm(String strForm_modify_dttm) {
        this.strForm_modify_dttm = strForm_modify_dttm;
    }

    public void setForm_name(String strForm_name) {
        this.strForm_name = strForm_name;
    }

    public void setForm_status(String strForm_status) {
        this.strForm_status = strForm_status;
    }

    public void setForm_type(String strForm_type) {
        this.strForm_type = strForm_type;
    }

    public void setOrder_num(int intOrder_num) {
        this.intOrder_num = intOrder_num;
    }

    public void setReadable(String strReadable) {
        this.strReadable = strReadable;
    }

    public void setSqlite_list(JSONArray jarSqlite_list) {
        this.jarSqlite_list = jarSqlite_list;
    }

    /**
     * Writes the default fields first, then the list as one extra object: its JSON text, or null
     * when there is no list.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jarSqlite_list != null ? jarSqlite_list.toString() : null);
    }

    /**
     * Must read in the same order writeObject wrote. If the next item in the stream is primitive
     * data rather than an object, OptionalDataException is caught and the list is left null; text
     * that does not parse as a JSON array is rethrown as IOException carrying the parser's
     * message.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            String strList = (String) in.readObject();
            jarSqlite_list = strList != null ? new JSONArray(strList) : null;
        } catch (OptionalDataException e) {
            jarSqlite_list = null;
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }
}
