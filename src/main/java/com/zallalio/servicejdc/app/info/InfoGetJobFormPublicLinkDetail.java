/*
 * Converts a public-link job form response between JSON and a Serializable holder of four text
 * fields and an ItemJobFormPublicLinkDetailData payload. convItemToJSONObject builds the object,
 * and convItemToString only serializes that result. Reading has two overloads: the String one
 * checks for empty input, parses, and delegates to the JSONObject one, which fills each field
 * through AppUtility.hasFieldValue checks. The fields also carry Gson names equal to the JsonKey
 * constants, so Gson and the hand-written converters share one key set.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_form.ItemJobFormPublicLinkDetailData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobFormPublicLinkDetail implements Serializable {

    private static final String TAG = InfoGetJobFormPublicLinkDetail.class.getSimpleName();

    public enum JsonKey {

        status,
        code,
        msg,
        errtrace,
        data

    }

    public static JSONObject convItemToJSONObject(InfoGetJobFormPublicLinkDetail item)
    {
        // Always a new object, so convItemToString never gets null. A null item gives an empty
        // object.
        JSONObject temp_jsnObj = new JSONObject();

        if(item != null)
        {
            try {

                temp_jsnObj.put(JsonKey.status.name(), item.getStatus());
                temp_jsnObj.put(JsonKey.code.name(), item.getCode());
                temp_jsnObj.put(JsonKey.msg.name(), item.getMsg());
                temp_jsnObj.put(JsonKey.errtrace.name(), item.getErrtrace());
                // The payload is nested as the JSONObject from
                // ItemJobFormPublicLinkDetailData.convItemToJSONObject. On reading, the same key
                // is taken with getString and passed to convStringToItem.
                temp_jsnObj.put(JsonKey.data.name(), ItemJobFormPublicLinkDetailData.convItemToJSONObject(item.getData()));

            } catch (JSONException e) {
                // ignored, returns what was written so far
            }

        }

        return temp_jsnObj;
    }

    public static String convItemToString(InfoGetJobFormPublicLinkDetail item)
    {
        return convItemToJSONObject(item).toString();
    }

    public static InfoGetJobFormPublicLinkDetail convStringToItem(String itemJSON) {

        //////////////////////////////
        // check input parameter
        if (AppUtility.isEmptyString(itemJSON)) {
            // AppUtility.isEmptyString decides what counts as empty; such input gives null without
            // parsing.
            return null;
        }
        try {
            // Parse failures are logged and give null here. Callers that already hold a parsed
            // object can call the JSONObject overload directly.
            return convStringToItem(new JSONObject(itemJSON));
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());
            return null;
        }
    }

    public static InfoGetJobFormPublicLinkDetail convStringToItem(JSONObject itemJSONObject) {

        //////////////////////////////
        // check input parameter
        if (itemJSONObject == null) {
            return null;
        }

        // Set before any read, so a JSONException after this point returns a partly filled item
        // rather than null.
        InfoGetJobFormPublicLinkDetail item = null;
        try {

            item = new InfoGetJobFormPublicLinkDetail();
            // A status that fails the hasFieldValue check becomes "-1". The other text fields
            // become "".
            item.setStatus(AppUtility.hasFieldValue(itemJSONObject, JsonKey.status.name()) ? itemJSONObject.getString(JsonKey.status.name()) : "-1" );
            item.setCode(AppUtility.hasFieldValue(itemJSONObject, JsonKey.code.name()) ? itemJSONObject.getString(JsonKey.code.name()) : "" );
            item.setMsg(AppUtility.hasFieldValue(itemJSONObject, JsonKey.msg.name()) ? itemJSONObject.getString(JsonKey.msg.name()) : "" );
            item.setErrtrace(AppUtility.hasFieldValue(itemJSONObject, JsonKey.errtrace.name()) ? itemJSONObject.getString(JsonKey.errtrace.name()) : "" );
            item.setData(
                    ItemJobFormPublicLinkDetailData.convStringToItem(
                            AppUtility.hasFieldValue(itemJSONObject, JsonKey.data.name()) ? itemJSONObject.getString(JsonKey.data.name()) : ""
                    )
            );

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());
        }

        return item;
    }

    /**
     * Changing it makes older serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("status")
    private String s_status;

    @Expose
    @SerializedName("code")
    private String s_code;

    @Expose
    @SerializedName("msg")
    private String s_msg;

    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;

    @Expose
    @SerializedName("data")
    private ItemJobFormPublicLinkDetailData objData;

    public String getStatus() { return s_status; }
    public void setStatus(String s_status) { this.s_status = s_status; }

    public String getCode() { return s_code; }
    public void setCode(String s_code) { this.s_code = s_code; }

    public String getMsg() { return s_msg; }
    public void setMsg(String s_msg) { this.s_msg = s_msg; }

    public String getErrtrace() { return s_errtrace; }
    public void setErrtrace(String s_errtrace) { this.s_errtrace = s_errtrace; }

    public ItemJobFormPublicLinkDetailData getData() { return objData; }
    public void setData(ItemJobFormPublicLinkDetailData objData) { this.objData = objData; }

}
