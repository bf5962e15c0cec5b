/*
 * Holds one row of extension version sync state (an extension ID, a version and a last sync
 * date/time) and converts single rows and lists of rows to and from org.json text. The writers and
 * readers share the JsonKey names, so text from convItemToString or convListToString parses back
 * with convStringToItem or convStringToList. Every reader turns a missing or JSON-null key into an
 * empty string, which matches the constructor's defaults. JSON errors are caught: the single-item
 * reader traces them and returns null, and the list reader returns whatever it had built.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// Information structure for the Version table of the SQLite database structure. Here all the
//  message versions of interest are to be stored.
//
public class ItemSqlite_ver implements Serializable {
    private static final long       serialVersionUID = 1L;
    private static final String     TAG = ItemSqlite_ver.class.getSimpleName();

    /**
     * The constant names are used unchanged as JSON keys through name(), so renaming a constant
     * changes the wire format.
     */
    public enum JsonKey {
        extend_id,
        version,
        last_sync_dttm
    }

    private String              strExtend_id;               // Extension ID
    private String              strVersion;                 // The last sync'd message version
    private String              strLast_sync_dttm;          // The last SYNC'd date/time
    /**
     * Every field starts as an empty string, so an item that was never filled in still writes all
     * three keys.
     */
    public ItemSqlite_ver(){
        strExtend_id = "";
        strVersion = "";
        strLast_sync_dttm = "";
    }

    /**
     * A null item yields "{}". A field set to null through its setter is left out of the output,
     * because JSONObject.put with a null value removes the key; reading it back then gives "".
     */
    public static String convItemToString(ItemSqlite_ver data){
        JSONObject objItem = new JSONObject();
        if (data != null) {
            try {
                objItem.put(JsonKey.extend_id.name(), data.getExtend_id());
                objItem.put(JsonKey.version.name(), data.getVersion());
                objItem.put(JsonKey.last_sync_dttm.name(), data.getLast_sync_dttm());
            } catch (JSONException e) { }
        }
        return objItem.toString();
    }
    public static String convListToString(List<ItemSqlite_ver> lstData){
        return convListToJSONArray(lstData).toString();
    }
    /**
     * Returns the JSONArray itself so callers can place it inside a larger JSON structure, and
     * convListToString only stringifies it. A null list gives "[]".
     */
    public static JSONArray convListToJSONArray(List<ItemSqlite_ver> lstData){
        // Create a JSON array object container
        JSONArray jasNotif = new JSONArray();
        if (lstData != null) {
            try {
                // Each element is dereferenced without a check, so the list must not contain null
                // entries.
                for (int i = 0; i < lstData.size(); i++) {
                    JSONObject  jsoNotif = new JSONObject();
                    jsoNotif.put(JsonKey.extend_id.name(), lstData.get(i).getExtend_id());
                    jsoNotif.put(JsonKey.version.name(), lstData.get(i).getVersion());
                    jsoNotif.put(JsonKey.last_sync_dttm.name(), lstData.get(i).getLast_sync_dttm());
                    jasNotif.put(jsoNotif);
                }
            } catch (JSONException e) { }
        }
        return jasNotif;
    }

    /**
     * Null or empty input returns null without any parsing. Text that is not a JSON object is
     * traced at verbose level and also returns null, because oData is created only after the
     * JSONObject parses.
     */
    public static ItemSqlite_ver convStringToItem(String strData){
        ItemSqlite_ver oData = null;
        if (( strData != null) && (!strData.equalsIgnoreCase(""))) {
            try {
                JSONObject objItem = new JSONObject(strData);
                oData = new ItemSqlite_ver();
                // Example: {"extend_id":null,"version":"3"} gives extend_id "", version "3" and
                // last_sync_dttm "".
                oData.setExtend_id((!objItem.has(JsonKey.extend_id.name()) || objItem.isNull(JsonKey.extend_id.name())) ? "" :
                        objItem.getString(JsonKey.extend_id.name()));
                oData.setVersion((!objItem.has(JsonKey.version.name()) || objItem.isNull(JsonKey.version.name())) ? "" :
                        objItem.getString(JsonKey.version.name()));
                oData.setLast_sync_dttm((!objItem.has(JsonKey.last_sync_dttm.name()) || objItem.isNull(JsonKey.last_sync_dttm.name())) ? "" :
                        objItem.getString(JsonKey.last_sync_dttm.name()));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return oData;
    }
    /**
     * Unlike convStringToItem, this never returns null, because null, empty or unparseable input
     * gives an empty list. The catch wraps the whole loop, so an error partway through keeps the
     * items already added. For example, [{"version":"1"},5] yields one item, because getJSONObject
     * fails on the 5.
     */
    public static   List<ItemSqlite_ver> convStringToList(String strData) {
        List<ItemSqlite_ver> oData     = new ArrayList<>();
        if (( strData != null) && (!strData.equalsIgnoreCase(""))) {
            try {
                JSONArray jsoNotifs = new JSONArray(strData);
                for (int i = 0; i < jsoNotifs.length(); i++) {
                    JSONObject jsoNotif = jsoNotifs.getJSONObject(i);
                    ItemSqlite_ver itemNotif = new ItemSqlite_ver();
                    itemNotif.setExtend_id((!jsoNotif.has(JsonKey.extend_id.name()) || jsoNotif.isNull(JsonKey.extend_id.name())) ? "" :
                            jsoNotif.getString(JsonKey.extend_id.name()));
                    itemNotif.setVersion((!jsoNotif.has(JsonKey.version.name()) || jsoNotif.isNull(JsonKey.version.name())) ? "" :
                            jsoNotif.getString(JsonKey.version.name()));
                    itemNotif.setLast_sync_dttm((!jsoNotif.has(JsonKey.last_sync_dttm.name()) || jsoNotif.isNull(JsonKey.last_sync_dttm.name())) ? "" :
                            jsoNotif.getString(JsonKey.last_sync_dttm.name()));
                    oData.add(itemNotif);
                }
            } catch (JSONException e) { }
        }
        return oData;
    }

    public String getExtend_id() {
        return strExtend_id;
    }

    public String getLast_sync_dttm() {
        return strLast_sync_dttm;
    }

    public String getVersion() {
        return strVersion;
    }



    public void setExtend_id(String strExtend_id) {
        this.strExtend_id = strExtend_id;
    }

    public void setLast_sync_dttm(String strLast_sync_dttm) {
        this.strLast_sync_dttm = strLast_sync_dttm;
    }

    public void setVersion(String strVersion) {
        this.strVersion = strVersion;
    }

}
