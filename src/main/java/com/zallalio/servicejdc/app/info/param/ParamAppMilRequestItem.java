/*
 * Carries a user_sn, a user_name and a JSON array of records, and moves them to and from JSON text
 * through the two static converters. convItemToString writes the three getters under the JsonKey
 * names, and convStringToItem reads them back into a new instance. Java serialization goes through
 * the private writeObject and readObject pair, which carry records as JSON text because that field
 * is transient.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamAppMilRequestItem implements Serializable {
    private final static String TAG = ParamAppMilRequestItem.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Constant names are used verbatim as the JSON keys by both converters, so renaming one
     * changes the key written and the key read.
     */
    public enum JsonKey {
        user_sn,
        user_name,
        records
    }

    /**
     * A null item gives "{}"; a null field is left out of the output, because putting a null value
     * removes the key.
     */
    public static String convItemToString(ParamAppMilRequestItem pItem) {
        JSONObject params = new JSONObject();
        try {
            if (pItem != null) {
                params.put(JsonKey.user_sn.name(), pItem.getUser_sn());
                params.put(JsonKey.user_name.name(), pItem.getUser_name());
                params.put(JsonKey.records.name(), pItem.getRecords());
            }
        } catch (JSONException e) {
        }

        return params.toString();
    }

    /**
     * Returns null for null or empty text and for text that does not parse as a JSON object.
     * Absent or JSON null string keys become "", an absent records key becomes null; if a lookup
     * throws after the item is created, the partly filled item is returned.
     */
    public static ParamAppMilRequestItem convStringToItem(String pItem) {
        ParamAppMilRequestItem item = null;
        if ((pItem != null) && !pItem.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(pItem);
                if (jsonObject != null) {
                    item = new ParamAppMilRequestItem();
                    item.setUser_sn(jsonObject.has(JsonKey.user_sn.name()) && !jsonObject.isNull(JsonKey.user_sn.name()) ? jsonObject.getString(JsonKey.user_sn.name()) : "");
                    item.setUser_name(jsonObject.has(JsonKey.user_name.name()) && !jsonObject.isNull(JsonKey.user_name.name()) ? jsonObject.getString(JsonKey.user_name.name()) : "");
                    item.setRecords(jsonObject.has(JsonKey.records.name()) && !jsonObject.isNull(JsonKey.records.name()) ? jsonObject.getJSONArray(JsonKey.records.name()) : null);
                }
            } catch (JSONException e) {
            }
        }

        return item;
    }


    private String user_sn;
    private String user_name;

    /**
     * Default serialization skips this field; writeObject and readObject carry it as a string
     * instead.
     */
    private transient JSONArray records;

    /**
     * Writes the non-transient fields first, then records as JSON text or null; readObject must
     * read in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(records != null ? records.toString() : null);
    }

    /**
     * A null string restores records as null; text that fails to parse as a JSON array is rethrown
     * as InvalidObjectException with the parser's message.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        try {
            records = (text != null) ? new JSONArray(text) : null;
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    public JSONArray getRecords() {
        return records;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_sn() {
        return user_sn;
    }

    public void setRecords(JSONArray records) {
        this.records = records;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_sn(String user_sn) {
        this.user_sn = user_sn;
    }
}
