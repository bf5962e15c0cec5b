/*
 * Wraps a single file_id string and converts it to and from JSON with org.json, as one object or
 * as an array of such objects. All four converters take the key from JsonKey.file_id.name().
 * Readers map an absent or JSON-null key to an empty string, and writers produce one object per
 * item. Errors end in a null item or an empty or shortened list and are never thrown to the
 * caller.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendOffPhoto implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemAttendOffPhoto.class.getSimpleName();


    public enum JsonKey{
        file_id
    }
    /**
     * A new instance leaves this null, unlike a parsed one. org.json drops a key whose value is
     * null, so writing a fresh item produces "{}", and reading that back gives "".
     */
    private String file_id;


    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }


    /**
     * Returns null for null or empty text or for unparsable JSON, which is logged. For example,
     * {"file_id":"12"} gives an item with file_id "12".
     */
    public static ItemAttendOffPhoto convStringToItem(String jsonData ) {
        ItemAttendOffPhoto objBean = null;

        if ( jsonData != null && !jsonData.equalsIgnoreCase("") ) {
            try {
                JSONObject jsonObject = new JSONObject( jsonData );
                objBean = new ItemAttendOffPhoto();
                // An absent key and an explicit JSON null both count as isNull, so both store "".
                objBean.setFile_id((jsonObject.has( ItemAttendOffPhoto.JsonKey.file_id.name()) &&
                        !jsonObject.isNull(ItemAttendOffPhoto.JsonKey.file_id.name()) ? jsonObject.getString(ItemAttendOffPhoto.JsonKey.file_id.name()) : ""));
            } catch ( JSONException e ) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return objBean;
    }

    /**
     * A null item gives "{}" rather than null.
     */
    public static String convItemToString(ItemAttendOffPhoto objItem ) {
        JSONObject retJSON = new JSONObject();
        if ( objItem != null ) {
            try {
                retJSON.put( ItemAttendOffPhoto.JsonKey.file_id.name(), objItem.getFile_id());
            } catch ( JSONException e ) {}
        }
        return retJSON.toString();
    }

    /**
     * Never returns null. The first element that is not an object stops parsing silently, and the
     * items read before it are kept.
     */
    public static List<ItemAttendOffPhoto> convStringToList(String jsonData ) {
        List<ItemAttendOffPhoto> retList = new ArrayList<ItemAttendOffPhoto>();

        if ( jsonData != null && !jsonData.equalsIgnoreCase("") ) {
            try {
                JSONArray jsonArray = new JSONArray( jsonData );

                for ( int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    ItemAttendOffPhoto objItemBean = new ItemAttendOffPhoto();
                    objItemBean.setFile_id((jsonObject.has( ItemAttendOffPhoto.JsonKey.file_id.name()) && !jsonObject.isNull(ItemAttendOffPhoto.JsonKey.file_id.name()) ? jsonObject.getString(ItemAttendOffPhoto.JsonKey.file_id.name()) : ""));
                    retList.add( objItemBean );
                }

            } catch ( JSONException e ) { }
        }

        return retList;
    }

    /**
     * A null list gives an empty array. Elements must be non-null, since only JSONException is
     * caught; order follows the list.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendOffPhoto> objList ) {
        JSONArray retJSON = new JSONArray();

        if ( objList != null ) {
            try {
                for ( int index = 0; index < objList.size(); index++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(ItemAttendOffPhoto.JsonKey.file_id.name(), objList.get(index).getFile_id());
                    retJSON.put( jsonObject );
                }

            } catch ( JSONException e ) {}
        }

        return retJSON;
    }

    /**
     * A null or empty list gives "[]".
     */
    public static String convListToString(List<ItemAttendOffPhoto> objList ) {
        return convListToJSONArray( objList).toString();
    }
}
