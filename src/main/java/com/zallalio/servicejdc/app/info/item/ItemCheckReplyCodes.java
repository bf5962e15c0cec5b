/*
 * Holds three JSON arrays of reply codes, under the existed, not-existed and processed keys, and
 * converts them to and from a JSON object or its text. The arrays are transient, so Java
 * serialization goes through writeObject and readObject instead. Those methods store the whole
 * item as the string from convItemToString and rebuild it with convStringToItem. Unlike the other
 * converters, a missing or JSON-null key is read back as null rather than as an empty value.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCheckReplyCodes implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These fields are kept out of default serialization, and writeObject and readObject carry the
     * arrays as JSON text instead.
     */
    private transient JSONArray jsaExistedReplyCodes;
    private transient JSONArray jsaNotExistedReplyCodes;
    private transient JSONArray jsaProcessedReplyCodes;

    private static final String TAG = "ItemCheckReplyCodes";

    public enum JsonKey {
        existedReplyCodes,
        notExistedReplyCodes,
        processedReplyCodes
    }

    /**
     * Arrays are stored by reference, not copied. A null field makes put drop its key, so a later
     * parse restores it as null, and a null item gives "{}".
     */
    public static JSONObject convItemToJSONObject(ItemCheckReplyCodes item) {
        JSONObject jso = new JSONObject();
        if (item != null) {
            try {
                jso.put(JsonKey.existedReplyCodes.name(), item.getExistedReplyCodes());
                jso.put(JsonKey.notExistedReplyCodes.name(), item.getNotExistedReplyCodes());
                jso.put(JsonKey.processedReplyCodes.name(), item.getProcessedReplyCodes());
            } catch (JSONException e) {
            }
        }
        return jso;
    }

    public static String convItemToString(ItemCheckReplyCodes item) {
        return convItemToJSONObject(item).toString();
    }

    /**
     * getJSONArray throws when a present value is not an array. The error is logged, and the item
     * created so far is returned, with the fields not yet set left null.
     */
    public static ItemCheckReplyCodes convStringToItem(String strJSON) {
        ItemCheckReplyCodes itemParsed = null;
        if (!(strJSON == null || strJSON.equalsIgnoreCase(""))) {
            try {
                JSONObject jso = new JSONObject(strJSON);
                itemParsed = new ItemCheckReplyCodes();
                itemParsed.setExistedReplyCodes((jso.has(JsonKey.existedReplyCodes.name()) && !jso.isNull(JsonKey.existedReplyCodes.name())) ? jso.getJSONArray(JsonKey.existedReplyCodes.name()) : null);
                itemParsed.setNotExistedReplyCodes((jso.has(JsonKey.notExistedReplyCodes.name()) && !jso.isNull(JsonKey.notExistedReplyCodes.name())) ? jso.getJSONArray(JsonKey.notExistedReplyCodes.name()) : null);
                itemParsed.setProcessedReplyCodes((jso.has(JsonKey.processedReplyCodes.name()) && !jso.isNull(JsonKey.processedReplyCodes.name())) ? jso.getJSONArray(JsonKey.processedReplyCodes.name()) : null);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return itemParsed;
    }

    public JSONArray getExistedReplyCodes() {
        return this.jsaExistedReplyCodes;
    }

    public JSONArray getNotExistedReplyCodes() {
        return this.jsaNotExistedReplyCodes;
    }

    public JSONArray getProcessedReplyCodes() {
        return this.jsaProcessedReplyCodes;
    }

    public void setExistedReplyCodes(JSONArray jsa) {
        this.jsaExistedReplyCodes = jsa;
    }

    public void setNotExistedReplyCodes(JSONArray jsa) {
        this.jsaNotExistedReplyCodes = jsa;
    }

    public void setProcessedReplyCodes(JSONArray jsa) {
        this.jsaProcessedReplyCodes = jsa;
    }

    /**
     * The JSON string is written after the default fields, so readObject must read them back in
     * the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(convItemToString(this));
    }

    /**
     * The string written by writeObject is at least "{}", so convStringToItem normally returns an
     * item. If it returns null instead, all three arrays stay null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        ItemCheckReplyCodes item = convStringToItem((String) in.readObject());
        if (item != null) {
            this.jsaExistedReplyCodes = item.getExistedReplyCodes();
            this.jsaNotExistedReplyCodes = item.getNotExistedReplyCodes();
            this.jsaProcessedReplyCodes = item.getProcessedReplyCodes();
        }
    }
}
