/*
 * Holds six customer text fields and converts them to and from JSON with org.json, either as one
 * object or as an array of objects. Every reader and writer takes its key strings from the
 * constant names of JsonKey, so parsing and writing always use the same six keys. A round trip
 * through convItemToString and convStringToItem keeps all six non-null values. Readers turn an
 * absent or JSON-null key into an empty string. No converter passes a JSONException to its caller:
 * failures end in a null item, an empty or shortened list, or a partly filled object.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendCurrentSchedule  implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Log tag; only the parse failure in convStringToItem is logged, and the other converters drop
     * their JSONExceptions silently.
     */
    private static final String TAG = ItemAttendCurrentSchedule.class.getSimpleName();


    /**
     * Each constant's name() is the exact JSON key read and written, so renaming a constant
     * changes the key on both the parsing and the writing side.
     */
    public enum JsonKey{
        cust_code,
        cust_id,
        cust_name,
        cust_typenames,
        cust_groupname,
        cust_salsenames,
    }


    /**
     * Because every field starts as an empty string, a new instance serializes all six keys with
     * "". A null passed to a setter would instead make org.json leave that key out when writing.
     */
    private String strCust_code = "";
    private String strCust_id = "";
    private String strCust_name = "";
    private String strCust_typenames = "";
    private String strCust_groupname = "";
    private String strCust_salsenames = "";


    public String getStrCust_code() {
        return strCust_code;
    }

    public void setStrCust_code(String strCust_code) {
        this.strCust_code = strCust_code;
    }

    public String getStrCust_groupname() {
        return strCust_groupname;
    }

    public void setStrCust_groupname(String strCust_groupname) {
        this.strCust_groupname = strCust_groupname;
    }

    public String getStrCust_id() {
        return strCust_id;
    }

    public void setStrCust_id(String strCust_id) {
        this.strCust_id = strCust_id;
    }

    public String getStrCust_name() {
        return strCust_name;
    }

    public void setStrCust_name(String strCust_name) {
        this.strCust_name = strCust_name;
    }

    public String getStrCust_salsenames() {
        return strCust_salsenames;
    }

    public void setStrCust_salsenames(String strCust_salsenames) {
        this.strCust_salsenames = strCust_salsenames;
    }

    public String getStrCust_typenames() {
        return strCust_typenames;
    }

    public void setStrCust_typenames(String strCust_typenames) {
        this.strCust_typenames = strCust_typenames;
    }

    /**
     * Returns null for null or empty input and for text that is not a JSON object. For example,
     * {"cust_id":"7"} gives an item with id "7" and the other five fields "".
     */
    public static ItemAttendCurrentSchedule convStringToItem(String jsonData ) {
        ItemAttendCurrentSchedule objBean = null;

        if ( jsonData != null && !jsonData.equalsIgnoreCase("") ) {
            try {
                JSONObject jsonObject = new JSONObject( jsonData );
                // The instance exists before any field is read, so if a later getString call
                // throws, the catch still returns this partly filled object instead of null.
                objBean = new ItemAttendCurrentSchedule();
                // isNull is true both for an absent key and for a JSON null value, so either case
                // stores an empty string.
                objBean.setStrCust_code((jsonObject.has( JsonKey.cust_code.name()) && !jsonObject.isNull(JsonKey.cust_code.name()) ? jsonObject.getString(JsonKey.cust_code.name()) : ""));
                objBean.setStrCust_id((jsonObject.has(JsonKey.cust_id.name()) && !jsonObject.isNull(JsonKey.cust_id.name()) ? jsonObject.getString(JsonKey.cust_id.name()) : ""));
                objBean.setStrCust_name((jsonObject.has(JsonKey.cust_name.name()) && !jsonObject.isNull(JsonKey.cust_name.name()) ? jsonObject.getString(JsonKey.cust_name.name()) : ""));
                objBean.setStrCust_typenames((jsonObject.has(JsonKey.cust_typenames.name()) && !jsonObject.isNull(JsonKey.cust_typenames.name()) ? jsonObject.getString(JsonKey.cust_typenames.name()) : ""));
                objBean.setStrCust_groupname((jsonObject.has(JsonKey.cust_groupname.name()) && !jsonObject.isNull(JsonKey.cust_groupname.name()) ? jsonObject.getString(JsonKey.cust_groupname.name()) : ""));
                objBean.setStrCust_salsenames((jsonObject.has(JsonKey.cust_salsenames.name()) && !jsonObject.isNull(JsonKey.cust_salsenames.name()) ? jsonObject.getString(JsonKey.cust_salsenames.name()) : ""));

            } catch ( JSONException e ) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return objBean;
    }

    /**
     * A null item gives "{}"; otherwise each non-null field becomes one key.
     */
    public static String convItemToString(ItemAttendCurrentSchedule objItem ) {
        JSONObject retJSON = new JSONObject();

        if ( objItem != null ) {
            try {
                retJSON.put( JsonKey.cust_code.name(), objItem.getStrCust_code());
                retJSON.put( JsonKey.cust_id.name(), objItem.getStrCust_id());
                retJSON.put( JsonKey.cust_name.name(), objItem.getStrCust_name());
                retJSON.put( JsonKey.cust_typenames.name(), objItem.getStrCust_typenames());
                retJSON.put( JsonKey.cust_groupname.name(), objItem.getStrCust_groupname());
                retJSON.put( JsonKey.cust_salsenames.name(), objItem.getStrCust_salsenames());
            } catch ( JSONException e ) {}
        }

        return retJSON.toString();
    }

    /**
     * Expects a JSON array of objects and never returns null: null, empty or unparsable input
     * yields an empty list.
     */
    public static List<ItemAttendCurrentSchedule> convStringToList(String jsonData ) {
        List<ItemAttendCurrentSchedule> retList = new ArrayList<ItemAttendCurrentSchedule>();

        if ( jsonData != null && !jsonData.equalsIgnoreCase("") ) {
            try {
                JSONArray jsonArray = new JSONArray( jsonData );

                // A failure on one element ends the whole loop and the error is swallowed, so the
                // list keeps only the items parsed before it. For [{"cust_id":"1"},5] the second
                // entry is not an object, and the result holds one item.
                for ( int index = 0; index < jsonArray.length(); index++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    ItemAttendCurrentSchedule objItemBean = new ItemAttendCurrentSchedule();
                    // Uses the same null-safe mapping as convStringToItem, so a missing key again
                    // becomes "".
                    objItemBean.setStrCust_code((jsonObject.has( JsonKey.cust_code.name()) && !jsonObject.isNull(JsonKey.cust_code.name()) ? jsonObject.getString(JsonKey.cust_code.name()) : ""));
                    objItemBean.setStrCust_id((jsonObject.has(JsonKey.cust_id.name()) && !jsonObject.isNull(JsonKey.cust_id.name()) ? jsonObject.getString(JsonKey.cust_id.name()) : ""));
                    objItemBean.setStrCust_name((jsonObject.has(JsonKey.cust_name.name()) && !jsonObject.isNull(JsonKey.cust_name.name()) ? jsonObject.getString(JsonKey.cust_name.name()) : ""));
                    objItemBean.setStrCust_typenames((jsonObject.has(JsonKey.cust_typenames.name()) && !jsonObject.isNull(JsonKey.cust_typenames.name()) ? jsonObject.getString(JsonKey.cust_typenames.name()) : ""));
                    objItemBean.setStrCust_groupname((jsonObject.has(JsonKey.cust_groupname.name()) && !jsonObject.isNull(JsonKey.cust_groupname.name()) ? jsonObject.getString(JsonKey.cust_groupname.name()) : ""));
                    objItemBean.setStrCust_salsenames((jsonObject.has(JsonKey.cust_salsenames.name()) && !jsonObject.isNull(JsonKey.cust_salsenames.name()) ? jsonObject.getString(JsonKey.cust_salsenames.name()) : ""));
                    retList.add( objItemBean );
                }

            } catch ( JSONException e ) { }
        }

        return retList;
    }

    /**
     * A null list yields an empty JSONArray. Each element must be non-null, because only
     * JSONException is caught around the getter calls. Output order follows list order.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendCurrentSchedule> objList ) {
        JSONArray retJSON = new JSONArray();

        if ( objList != null ) {
            try {
                for ( int index = 0; index < objList.size(); index++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.cust_code.name(), objList.get(index).getStrCust_code());
                    jsonObject.put(JsonKey.cust_id.name(), objList.get(index).getStrCust_id());
                    jsonObject.put(JsonKey.cust_name.name(), objList.get(index).getStrCust_name());
                    jsonObject.put(JsonKey.cust_typenames.name(), objList.get(index).getStrCust_typenames());
                    jsonObject.put(JsonKey.cust_groupname.name(), objList.get(index).getStrCust_groupname());
                    jsonObject.put(JsonKey.cust_salsenames.name(), objList.get(index).getStrCust_salsenames());
                    retJSON.put( jsonObject );
                }

            } catch ( JSONException e ) {}
        }

        return retJSON;
    }

    /**
     * Gives the text form of convListToJSONArray, so a null or empty list gives "[]", which
     * convStringToList reads back as an empty list.
     */
    public static String convListToString(List<ItemAttendCurrentSchedule> objList ) {
        return convListToJSONArray( objList).toString();
    }

}
