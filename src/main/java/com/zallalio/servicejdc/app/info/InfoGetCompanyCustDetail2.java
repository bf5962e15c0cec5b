/*
 * Holds a response envelope, a list of dynamic item descriptors and a latitude/longitude pair, and
 * converts them to and from JSON text with org.json. The list is written with
 * ItemDynaObjItem.convListToJSONArray but read back by handing the key's text to
 * ItemDynaObjItem.convStringToList, so those two methods must accept each other's form.
 * Coordinates are kept as strings and are never turned into numbers here.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetCompanyCustDetail2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoGetCompanyCustDetail2.class.getSimpleName();

    private String s_status;
    private String s_code;
    private String s_msg;
    private String s_errtrace;
    /**
     * Coordinates are held as text exactly as read from the JSON; an absent key leaves "".
     */
    private String s_location_lat;
    private String s_location_lng;

    private List<ItemDynaObjItem> lst_item_info;


    /**
     * Each constant's name() is the key used when writing and when reading.
     */
    public enum JsonKey {
        status, code, msg, errtrace, item_info,
        location_lat,
        location_lng
    }

    /**
     * A null argument returns "{}". Keys are added in order, so a JSONException from one put skips
     * every later key, including the coordinates, and the partial object is returned.
     */
    public static String convItemToString(InfoGetCompanyCustDetail2 infoItem) {
        JSONObject jsonobj_return = new JSONObject();
        if (infoItem != null) {
            try {
                jsonobj_return.put(JsonKey.status.name(), infoItem.getStatus());
                jsonobj_return.put(JsonKey.code.name(), infoItem.getCode());
                jsonobj_return.put(JsonKey.msg.name(), infoItem.getMsg());
                jsonobj_return.put(JsonKey.errtrace.name(), infoItem.getErrtrace());

                jsonobj_return.put(JsonKey.item_info.name(), ItemDynaObjItem.convListToJSONArray(infoItem.getItem_info()));

                jsonobj_return.put(JsonKey.location_lat.name(), infoItem.getLocation_lat());
                jsonobj_return.put(JsonKey.location_lng.name(), infoItem.getLocation_lng());
            } catch (JSONException jsonE) {
            }
        }
        return jsonobj_return.toString();
    }

    /**
     * Null or zero-length input returns null, and so does text that is not a JSON object.
     */
    public static InfoGetCompanyCustDetail2 convStringToItem(String jsonString) {
        InfoGetCompanyCustDetail2 jsonobj_return = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                jsonobj_return = new InfoGetCompanyCustDetail2();
                // Status falls back to "-1" and every other text field to "" when hasFieldValue
                // finds no usable value.
                jsonobj_return.setStatus(AppUtility.hasFieldValue(jsonObj, JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1");
                jsonobj_return.setCode(AppUtility.hasFieldValue(jsonObj, JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : "");
                jsonobj_return.setMsg(AppUtility.hasFieldValue(jsonObj, JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : "");
                jsonobj_return.setErrtrace(AppUtility.hasFieldValue(jsonObj, JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : "");

                jsonobj_return.setItem_info(ItemDynaObjItem.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.item_info.name()) ? jsonObj.getString(JsonKey.item_info.name()) : ""));

                // Coordinates default to "" rather than a number, so a missing location stays
                // distinct from one given as zero.
                jsonobj_return.setLocation_lat(AppUtility.hasFieldValue(jsonObj, JsonKey.location_lat.name()) ? jsonObj.getString(JsonKey.location_lat.name()) : "");
                jsonobj_return.setLocation_lng(AppUtility.hasFieldValue(jsonObj, JsonKey.location_lng.name()) ? jsonObj.getString(JsonKey.location_lng.name()) : "");

            } catch (JSONException jsonE) {
                // The instance may already be partly filled when this runs, and it is returned
                // anyway.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsonE.getMessage());
            }
        }
        return jsonobj_return;
    }

    public String getCode() {
        return s_code;
    }

    public String getErrtrace() {
        return s_errtrace;
    }

    public List<ItemDynaObjItem> getItem_info() {
        return lst_item_info;
    }

    public String getLocation_lat() {
        return s_location_lat;
    }

    public String getLocation_lng() {
        return s_location_lng;
    }

    public String getMsg() {
        return s_msg;
    }

    public String getStatus() {
        return s_status;
    }

    public void setCode(String s_code) {
        this.s_code = s_code;
    }

    public void setErrtrace(String s_errtrace) {
        this.s_errtrace = s_errtrace;
    }

    public void setItem_info(List<ItemDynaObjItem> lst_item_info) {
        this.lst_item_info = lst_item_info;
    }

    public void setLocation_lat(String s_location_lat) {
        this.s_location_lat = s_location_lat;
    }

    public void setLocation_lng(String s_location_lng) {
        this.s_location_lng = s_location_lng;
    }

    public void setMsg(String s_msg) {
        this.s_msg = s_msg;
    }

    public void setStatus(String s_status) {
        this.s_status = s_status;
    }

}
