/*
 * Converts photo references, each holding a single file_id string, between objects and JSON text,
 * following the same pattern ItemAttendAdd uses for the records that nest them. Writers put
 * file_id under its JsonKey name, and readers set a missing or null file_id to an empty string.
 * JSONException is caught rather than thrown.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendAddPhoto implements Serializable {

    private final static String TAG = ItemAttendAddPhoto.class.getSimpleName();
    private static final long serialVersionUID = 1l;
    private String file_id;

    public static String convItemToString (ItemAttendAddPhoto item) {
        JSONObject obj = new JSONObject();
        try {
            if (item != null) {
                obj.put(JsonKey.file_id.name(), item.getFile_id());
            }
        } catch (JSONException e) {

        }
        return obj.toString();
    }

    /**
     * ItemAttendAdd calls this to nest its photos; a null list gives an empty array, and a failing
     * put keeps only the earlier elements.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendAddPhoto> list) {
        JSONArray jArray = new JSONArray();

        try {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put(JsonKey.file_id.name(), list.get(i).getFile_id());
                    jArray.put(obj);

                }

            }
        } catch (JSONException e) {

        }
        return jArray;
    }
    public static String convListToString(List<ItemAttendAddPhoto> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Returns null for null, empty or unparseable input; after a successful parse, file_id is
     * never null.
     */
    public static ItemAttendAddPhoto convStringToItem(String string) {
        ItemAttendAddPhoto item = null;
        JSONObject obj;

        if (string == null || string.equalsIgnoreCase(""))
            return item;

        try {
            obj = new JSONObject(string);
            item = new ItemAttendAddPhoto();
            item.setFile_id(obj.has(JsonKey.file_id.name()) && !obj.isNull(JsonKey.file_id.name()) ? obj.getString(JsonKey.file_id.name()) : "");

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return item;
    }

    /**
     * Null or empty input returns an empty list, which is what ItemAttendAdd stores when its
     * photos key is missing; on a parse error the items read so far are returned without logging.
     */
    public static List<ItemAttendAddPhoto> convStringToList(String string) {
        List<ItemAttendAddPhoto> list = new ArrayList<ItemAttendAddPhoto>();
        JSONArray jArray;
        JSONObject obj;

        if (string == null || string.equalsIgnoreCase(""))
            return list;

        try {
            jArray = new JSONArray(string);

            for (int i = 0; i < jArray.length(); i++) {
                obj = jArray.getJSONObject(i);
                ItemAttendAddPhoto item = new ItemAttendAddPhoto();
                item.setFile_id(obj.has(JsonKey.file_id.name()) && !obj.isNull(JsonKey.file_id.name()) ? obj.getString(JsonKey.file_id.name()) : "");
                list.add(item);
            }

        } catch (JSONException e) {
        }
        return list;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    /**
     * The constant name is the JSON key, shared by the writers and the readers.
     */
    public enum JsonKey {
        file_id
    }
}
