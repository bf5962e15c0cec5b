/*
 * Holds a user's abnormal-work report (work id, description, type and a photo list) and converts
 * it to and from org.json text. convItemToString writes desc plus the photos array built by
 * ItemAttendAddPhoto, while convListToJSONArray writes desc only. Both readers take work_id, desc
 * and type but never photos, so a parsed item's photo list stays null. Keys come from JsonKey
 * names, and JSON errors are swallowed or traced.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAbnormalworkUserMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemAbnormalworkUserMsg.class.getSimpleName();
    private String desc = "";
    /**
     * Only assigned through its setter; neither reader fills it.
     */
    private List<ItemAttendAddPhoto> lstItemAttendAddPhotoList;
    private String type;
    private int work_id;

    /**
     * Null gives "{}". The photos value is ItemAttendAddPhoto.convListToJSONArray applied to the
     * current list. A JSONException on that put leaves only desc in the output, because desc is
     * written first.
     */
    public static String convItemToString(ItemAbnormalworkUserMsg itemAbnormalworkMsg) {
        JSONObject result = new JSONObject();
        try {
            if (itemAbnormalworkMsg != null) {
                result.put(JsonKey.desc.name(), itemAbnormalworkMsg.getDesc());
                result.put(JsonKey.photos.name(), ItemAttendAddPhoto.convListToJSONArray(itemAbnormalworkMsg.getLstItemAttendAddPhotoList()));
            }
        } catch (JSONException e) {
        }
        return result.toString();
    }

    /**
     * Wraps one item as a single-element array whose object holds only desc; null gives an empty
     * array.
     */
    public static JSONArray convListToJSONArray(ItemAbnormalworkUserMsg itemAbnormalworkMsg) {
        JSONArray result = new JSONArray();
        if (itemAbnormalworkMsg != null) {
            try {
                JSONObject objItem = new JSONObject();
                objItem.put(JsonKey.desc.name(), itemAbnormalworkMsg.getDesc());
                result.put(objItem);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static String convListToString(ItemAbnormalworkUserMsg itemAbnormalworkMsg) {
        return convListToJSONArray(itemAbnormalworkMsg).toString();
    }

    /**
     * Null or "" returns null. Missing or JSON-null keys become 0 or "", so {"desc":"late"} gives
     * work_id 0, desc "late" and type "". A getter failure after the object parses is traced, and
     * the partly filled item is returned.
     */
    public static ItemAbnormalworkUserMsg convStringToItem(String str) {
        ItemAbnormalworkUserMsg result = null;
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONObject objItem = new JSONObject(str);
                result = new ItemAbnormalworkUserMsg();
                result.setWork_id(objItem.has(JsonKey.work_id.name()) && !objItem.isNull(JsonKey.work_id.name()) ? objItem.getInt(JsonKey.work_id.name()) : 0);
                result.setDesc(objItem.has(JsonKey.desc.name()) && !objItem.isNull(JsonKey.desc.name()) ? objItem.getString(JsonKey.desc.name()) : "");
                result.setType(objItem.has(JsonKey.type.name()) && !objItem.isNull(JsonKey.type.name()) ? objItem.getString(JsonKey.type.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Empty input returns at once with an empty list. Otherwise elements are read in order, and
     * the first JSON error ends the loop quietly, keeping the items already added.
     */
    public static List<ItemAbnormalworkUserMsg> convStringToList(String str) {
        List<ItemAbnormalworkUserMsg> result = new ArrayList();
        if (str == null || str.equalsIgnoreCase("")) {
            return result;
        }
        try {
            JSONArray objArray = new JSONArray(str);
            for (int i = 0; i < objArray.length(); i++) {
                JSONObject objItem = objArray.getJSONObject(i);
                ItemAbnormalworkUserMsg objTmpItem = new ItemAbnormalworkUserMsg();
                objTmpItem.setWork_id(objItem.has(JsonKey.work_id.name()) && !objItem.isNull(JsonKey.work_id.name()) ? objItem.getInt(JsonKey.work_id.name()) : 0);
                objTmpItem.setDesc(objItem.has(JsonKey.desc.name()) && !objItem.isNull(JsonKey.desc.name()) ? objItem.getString(JsonKey.desc.name()) : "");
                objTmpItem.setType(objItem.has(JsonKey.type.name()) && !objItem.isNull(JsonKey.type.name()) ? objItem.getString(JsonKey.type.name()) : "");
                result.add(objTmpItem);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public String getDesc() {
        return this.desc;
    }

    public List<ItemAttendAddPhoto> getLstItemAttendAddPhotoList() {
        return this.lstItemAttendAddPhotoList;
    }

    public String getType() {
        return this.type;
    }

    public int getWork_id() {
        return this.work_id;
    }

    public void setDesc(String str) {
        this.desc = str;
    }

    public void setLstItemAttendAddPhotoList(List<ItemAttendAddPhoto> list) {
        this.lstItemAttendAddPhotoList = list;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setWork_id(int n) {
        this.work_id = n;
    }

    /**
     * Each constant's name() is the JSON key. data is not referenced here, and photos is used only
     * when writing.
     */
    public enum JsonKey {
        work_id,
        desc,
        type,
        data,
        photos;
    }
}
