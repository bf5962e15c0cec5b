/*
 * Holds three strings, bill_no, st_dttm and ed_dttm, and converts them to and from JSON with
 * org.json, as one object or as an array of objects. Keys come from the JsonKey constant names, so
 * readers and writers agree on them. Values are stored exactly as given: nothing here parses or
 * checks the st_dttm and ed_dttm strings or compares them with each other. Readers map an absent
 * or JSON-null key to an empty string. JSON errors are caught inside each converter.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendanceEmpLeave  implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemAttendanceEmpLeave.class.getSimpleName();


    public enum JsonKey{
        bill_no,
        st_dttm,
        ed_dttm
    }
    /**
     * These start null; a field still null when written is left out of the JSON, because org.json
     * drops null values.
     */
    private String bill_no;
    private String st_dttm;
    private String ed_dttm;


    public String getBill_no() {
        return bill_no;
    }

    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

    public String getEd_dttm() {
        return ed_dttm;
    }

    public void setEd_dttm(String ed_dttm) {
        this.ed_dttm = ed_dttm;
    }

    public String getSt_dttm() {
        return st_dttm;
    }

    public void setSt_dttm(String st_dttm) {
        this.st_dttm = st_dttm;
    }

    /**
     * Returns null for null, empty or unparsable input, and logs the parse error. If an exception
     * occurs after the instance is created, the fields set so far are kept and that partial object
     * is returned.
     */
    public static ItemAttendanceEmpLeave convStringToItem(String jsonData ) {
        ItemAttendanceEmpLeave objBean = null;

        if ( jsonData != null && !jsonData.equalsIgnoreCase("") ) {
            try {
                JSONObject jsonObject = new JSONObject( jsonData );
                objBean = new ItemAttendanceEmpLeave();
                // isNull covers both an absent key and a JSON null, so input of {"bill_no":"A1"}
                // leaves st_dttm and ed_dttm as "".
                objBean.setBill_no((jsonObject.has( JsonKey.bill_no.name()) && !jsonObject.isNull(JsonKey.bill_no.name()) ? jsonObject.getString(JsonKey.bill_no.name()) : ""));
                objBean.setSt_dttm((jsonObject.has( JsonKey.st_dttm.name()) && !jsonObject.isNull(JsonKey.st_dttm.name()) ? jsonObject.getString(JsonKey.st_dttm.name()) : ""));
                objBean.setEd_dttm((jsonObject.has( JsonKey.ed_dttm.name()) && !jsonObject.isNull(JsonKey.ed_dttm.name()) ? jsonObject.getString(JsonKey.ed_dttm.name()) : ""));
            } catch ( JSONException e ) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return objBean;
    }

    /**
     * A null item gives "{}". Otherwise the object holds up to three keys, fewer if a field is
     * null.
     */
    public static String convItemToString(ItemAttendanceEmpLeave objItem ) {
        JSONObject retJSON = new JSONObject();
        if ( objItem != null ) {
            try {
                retJSON.put( JsonKey.bill_no.name(), objItem.getBill_no());
                retJSON.put( JsonKey.st_dttm.name(), objItem.getSt_dttm());
                retJSON.put( JsonKey.ed_dttm.name(), objItem.getEd_dttm());
            } catch ( JSONException e ) {}
        }
        return retJSON.toString();
    }

    /**
     * Never returns null; null, empty or unparsable text gives an empty list. For
     * [{"bill_no":"A1"},"x"], the string element fails getJSONObject, the loop ends silently, and
     * one item is returned.
     */
    public static List<ItemAttendanceEmpLeave> convStringToList(String jsonData ) {
        List<ItemAttendanceEmpLeave> retList = new ArrayList<ItemAttendanceEmpLeave>();

        if ( jsonData != null && !jsonData.equalsIgnoreCase("") ) {
            try {
                JSONArray jsonArray = new JSONArray( jsonData );

                for ( int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    ItemAttendanceEmpLeave objItemBean = new ItemAttendanceEmpLeave();
                    // Uses the same absent-or-null to empty-string mapping as convStringToItem, so
                    // list and single parsing give equal fields for equal objects.
                    objItemBean.setBill_no((jsonObject.has( JsonKey.bill_no.name()) && !jsonObject.isNull(JsonKey.bill_no.name()) ? jsonObject.getString(JsonKey.bill_no.name()) : ""));
                    objItemBean.setSt_dttm((jsonObject.has( JsonKey.st_dttm.name()) && !jsonObject.isNull(JsonKey.st_dttm.name()) ? jsonObject.getString(JsonKey.st_dttm.name()) : ""));
                    objItemBean.setEd_dttm((jsonObject.has( JsonKey.ed_dttm.name()) && !jsonObject.isNull(JsonKey.ed_dttm.name()) ? jsonObject.getString(JsonKey.ed_dttm.name()) : ""));
                    retList.add( objItemBean );
                }

            } catch ( JSONException e ) { }
        }

        return retList;
    }

    /**
     * A null list gives an empty array, and output order follows list order. Elements must be
     * non-null, since only JSONException is caught.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendanceEmpLeave> objList ) {
        JSONArray retJSON = new JSONArray();

        if ( objList != null ) {
            try {
                for ( int index = 0; index < objList.size(); index++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.bill_no.name(), objList.get(index).getBill_no());
                    jsonObject.put(JsonKey.st_dttm.name(), objList.get(index).getSt_dttm());
                    jsonObject.put(JsonKey.ed_dttm.name(), objList.get(index).getEd_dttm());
                    retJSON.put( jsonObject );
                }

            } catch ( JSONException e ) {}
        }

        return retJSON;
    }

    /**
     * A null or empty list gives "[]", which convStringToList reads back as an empty list.
     */
    public static String convListToString(List<ItemAttendanceEmpLeave> objList ) {
        return convListToJSONArray( objList).toString();
    }
}
