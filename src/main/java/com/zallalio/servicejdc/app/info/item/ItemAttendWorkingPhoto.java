/*
 * Carries one file_id string and converts it to and from JSON with org.json, singly or as an
 * array. Every converter uses JsonKey.file_id.name() as its key, so items written here parse back
 * through the matching reader. Absent or JSON-null keys read as an empty string. JSON errors are
 * caught inside each method: the single-item reader logs them and returns null, and the list
 * reader keeps whatever it parsed first.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendWorkingPhoto  implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemAttendWorkingPhoto.class.getSimpleName();


    public enum JsonKey{
        file_id
    }
    /**
     * No initializer, so this is null until set. org.json omits a key whose value is null, so such
     * an item serializes as "{}".
     */
    private String file_id;


    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }


    /**
     * Null, empty or non-object input returns null. For example, {"file_id":"3"} yields file_id
     * "3", and {"other":1} yields file_id "".
     */
    public static ItemAttendWorkingPhoto convStringToItem(String jsonData ) {
        ItemAttendWorkingPhoto objBean = null;

        if ( jsonData != null && !jsonData.equalsIgnoreCase("") ) {
            try {
                JSONObject jsonObject = new JSONObject( jsonData );
                objBean = new ItemAttendWorkingPhoto();
                objBean.setFile_id((jsonObject.has( ItemAttendWorkingPhoto.JsonKey.file_id.name()) &&
                !jsonObject.isNull(ItemAttendWorkingPhoto.JsonKey.file_id.name()) ?
                        jsonObject.getString(ItemAttendWorkingPhoto.JsonKey.file_id.name()) : ""));
            } catch ( JSONException e ) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return objBean;
    }

    /**
     * A null item gives "{}"; otherwise the result is a one-key object.
     */
    public static String convItemToString(ItemAttendWorkingPhoto objItem ) {
        JSONObject retJSON = new JSONObject();
        if ( objItem != null ) {
            try {
                retJSON.put( JsonKey.file_id.name(), objItem.getFile_id());
            } catch ( JSONException e ) {}
        }
        return retJSON.toString();
    }

    /**
     * Always returns a list. If element 2 of a five-element array is not an object, the swallowed
     * exception leaves elements 0 and 1 in the result.
     */
    public static List<ItemAttendWorkingPhoto> convStringToList(String jsonData ) {
        List<ItemAttendWorkingPhoto> retList = new ArrayList<ItemAttendWorkingPhoto>();

        if ( jsonData != null && !jsonData.equalsIgnoreCase("") ) {
            try {
                JSONArray jsonArray = new JSONArray( jsonData );

                for ( int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    ItemAttendWorkingPhoto objItemBean = new ItemAttendWorkingPhoto();
                    objItemBean.setFile_id((jsonObject.has( ItemAttendWorkingPhoto.JsonKey.file_id.name()) && !jsonObject.isNull(ItemAttendWorkingPhoto.JsonKey.file_id.name()) ? jsonObject.getString(ItemAttendWorkingPhoto.JsonKey.file_id.name()) : ""));
                    retList.add( objItemBean );
                }

            } catch ( JSONException e ) { }
        }

        return retList;
    }

    /**
     * Builds one object per list element in list order. A null list gives an empty array, and a
     * null element is not guarded.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendWorkingPhoto> objList ) {
        JSONArray retJSON = new JSONArray();

        if ( objList != null ) {
            try {
                for ( int index = 0; index < objList.size(); index++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(ItemAttendWorkingPhoto.JsonKey.file_id.name(), objList.get(index).getFile_id());
                    retJSON.put( jsonObject );
                }

            } catch ( JSONException e ) {}
        }

        return retJSON;
    }

    /**
     * Serializes the array from convListToJSONArray, giving "[]" for a null or empty list.
     */
    public static String convListToString(List<ItemAttendWorkingPhoto> objList ) {
        return convListToJSONArray( objList).toString();
    }
}
