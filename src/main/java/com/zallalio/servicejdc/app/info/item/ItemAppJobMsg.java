/*
 * Holds one job message as seven strings (job and trace serials, message text, image and file
 * attachments, time and time zone) and converts it to and from JSON text. Writers put every field
 * under the key named by its JsonKey constant. Readers turn each missing or JSON-null key into "",
 * so parsed items never hold null fields. Unlike the job-add classes, both readers accept null
 * input and treat it like empty text. Parse errors never reach the caller: the single-item reader
 * logs them, and the list reader drops them silently.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppJobMsg implements Serializable {
    /**
     * Init Parameter
     */
    private static final long serialVersionUID = 1L;
    /**
     * Log tag for the verbose trace written when convStringToItem fails.
     */
    private static final String TAG = ItemAppJobMsg.class.getSimpleName();

    /**
     * JSON Key Name
     */
    public enum JsonKey {
        /**
         * Constant names are the JSON keys. Renaming one changes the text written and stops older
         * text from being read into that field.
         */
        job_sn, job_msg, att_img, att_file, msg_dttm, trace_sn, msg_timezone
    }

    /**
     * Parameter
     */
    private String strJob_sn = "";
    /**
     * All fields start as "", matching the readers' default for absent keys, so a fresh item and
     * one parsed from "{}" hold the same values.
     */
    private String strJob_msg = "";
    private String strAtt_img = "";
    private String strAtt_file = "";
    private String strMsg_dttm = "";
    private String strTrace_sn = "";
    private String strMsg_timezone = "";

    /**
     * A null item gives "{}". A field set to null through its setter is left out of the text,
     * because JSONObject.put removes the key for a null value, and reading it back then yields "".
     * A JSONException is swallowed.
     */
    public static String convItemToString(ItemAppJobMsg item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                jsonObject.put(JsonKey.job_sn.name(), item.getJob_sn());
                jsonObject.put(JsonKey.job_msg.name(), item.getJob_msg());
                jsonObject.put(JsonKey.att_img.name(), item.getAtt_img());
                jsonObject.put(JsonKey.att_file.name(), item.getAtt_file());
                jsonObject.put(JsonKey.msg_dttm.name(), item.getMsg_dttm());
                jsonObject.put(JsonKey.trace_sn.name(), item.getTrace_sn());
                jsonObject.put(JsonKey.msg_timezone.name(), item.getMsg_timezone());
            } catch (JSONException e) {
            }
        }
        return jsonObject.toString();
    }

    /**
     * A null list gives an empty array, and each element must be non-null. A JSONException ends
     * the loop but keeps the entries already appended.
     */
    public static JSONArray convListToJSONArray(List<ItemAppJobMsg> item) {
        JSONArray jsonArray = new JSONArray();
        if (item != null) {
            try {
                for (int intI = 0; intI < item.size(); intI++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.job_sn.name(), item.get(intI).getJob_sn());
                    jsonObject.put(JsonKey.job_msg.name(), item.get(intI).getJob_msg());
                    jsonObject.put(JsonKey.att_img.name(), item.get(intI).getAtt_img());
                    jsonObject.put(JsonKey.att_file.name(), item.get(intI).getAtt_file());
                    jsonObject.put(JsonKey.msg_dttm.name(), item.get(intI).getMsg_dttm());
                    jsonObject.put(JsonKey.trace_sn.name(), item.get(intI).getTrace_sn());
                    jsonObject.put(JsonKey.msg_timezone.name(), item.get(intI).getMsg_timezone());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    public static String convListToString(List<ItemAppJobMsg> item) {
        return convListToJSONArray(item).toString();
    }

    /**
     * Null or empty input returns null without parsing. Text that is not a JSON object is logged
     * at verbose level and returns null. A failure in a later getString call returns the created
     * item with only the fields set before the failure.
     */
    public static ItemAppJobMsg convStringToItem(String strValue) {
        ItemAppJobMsg item = null;
        if (strValue != null) {
            if (!strValue.equalsIgnoreCase("")) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(strValue);
                    item = new ItemAppJobMsg();

                    // Every key follows the same rule: present and non-null gives its string, and
                    // anything else gives "".
                    item.setJob_sn(jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name()) ? jsonObject.getString(JsonKey.job_sn.name()) : "");
                    item.setJob_msg(jsonObject.has(JsonKey.job_msg.name()) && !jsonObject.isNull(JsonKey.job_msg.name()) ? jsonObject.getString(JsonKey.job_msg.name()) : "");
                    item.setAtt_img(jsonObject.has(JsonKey.att_img.name()) && !jsonObject.isNull(JsonKey.att_img.name()) ? jsonObject.getString(JsonKey.att_img.name()) : "");
                    item.setAtt_file(jsonObject.has(JsonKey.att_file.name()) && !jsonObject.isNull(JsonKey.att_file.name()) ? jsonObject.getString(JsonKey.att_file.name()) : "");
                    item.setMsg_dttm(jsonObject.has(JsonKey.msg_dttm.name()) && !jsonObject.isNull(JsonKey.msg_dttm.name()) ? jsonObject.getString(JsonKey.msg_dttm.name()) : "");
                    item.setTrace_sn(jsonObject.has(JsonKey.trace_sn.name()) && !jsonObject.isNull(JsonKey.trace_sn.name()) ? jsonObject.getString(JsonKey.trace_sn.name()) : "");
                    item.setMsg_timezone(jsonObject.has(JsonKey.msg_timezone.name()) && !jsonObject.isNull(JsonKey.msg_timezone.name()) ? jsonObject.getString(JsonKey.msg_timezone.name()) : "");
                } catch (JSONException e) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
                }
            }
        }
        return item;
    }

    /**
     * Null or empty input returns an empty list, never null. A parse failure, including an element
     * that is not an object, is swallowed without logging, and the list keeps the messages built
     * before it. For example, an array whose second element is a number returns one message.
     */
    public static List<ItemAppJobMsg> convStringToList(String strValue) {
        List<ItemAppJobMsg> item = new ArrayList<>();
        if (strValue != null) {
            if (!strValue.equalsIgnoreCase("")) {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(strValue);
                    for (int intI = 0; intI < jsonArray.length(); intI++) {
                        // getJSONObject throws for a non-object element, which ends the loop
                        // there.
                        JSONObject jsonObject = jsonArray.getJSONObject(intI);
                        ItemAppJobMsg model = new ItemAppJobMsg();
                        model.setJob_sn(jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name()) ? jsonObject.getString(JsonKey.job_sn.name()) : "");
                        model.setJob_msg(jsonObject.has(JsonKey.job_msg.name()) && !jsonObject.isNull(JsonKey.job_msg.name()) ? jsonObject.getString(JsonKey.job_msg.name()) : "");
                        model.setAtt_img(jsonObject.has(JsonKey.att_img.name()) && !jsonObject.isNull(JsonKey.att_img.name()) ? jsonObject.getString(JsonKey.att_img.name()) : "");
                        model.setAtt_file(jsonObject.has(JsonKey.att_file.name()) && !jsonObject.isNull(JsonKey.att_file.name()) ? jsonObject.getString(JsonKey.att_file.name()) : "");
                        model.setMsg_dttm(jsonObject.has(JsonKey.msg_dttm.name()) && !jsonObject.isNull(JsonKey.msg_dttm.name()) ? jsonObject.getString(JsonKey.msg_dttm.name()) : "");
                        model.setTrace_sn(jsonObject.has(JsonKey.trace_sn.name()) && !jsonObject.isNull(JsonKey.trace_sn.name()) ? jsonObject.getString(JsonKey.trace_sn.name()) : "");
                        model.setMsg_timezone(jsonObject.has(JsonKey.msg_timezone.name()) && !jsonObject.isNull(JsonKey.msg_timezone.name()) ? jsonObject.getString(JsonKey.msg_timezone.name()) : "");
                        // Messages are appended in array order, so list positions match the source
                        // array up to any failure.
                        item.add(model);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return item;
    }

    public String getAtt_file() {
        return strAtt_file;
    }

    public String getAtt_img() {
        return strAtt_img;
    }

    public String getJob_msg() {
        return strJob_msg;
    }

    public String getJob_sn() {
        return strJob_sn;
    }

    public String getMsg_dttm() {
        return strMsg_dttm;
    }

    public String getMsg_timezone() {
        return strMsg_timezone;
    }

    public String getTrace_sn() {
        return strTrace_sn;
    }

    public void setAtt_file(String strAtt_file) {
        this.strAtt_file = strAtt_file;
    }

    public void setAtt_img(String strAtt_img) {
        this.strAtt_img = strAtt_img;
    }

    public void setJob_msg(String strJob_msg) {
        this.strJob_msg = strJob_msg;
    }

    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }

    public void setMsg_dttm(String strMsg_dttm) {
        this.strMsg_dttm = strMsg_dttm;
    }

    public void setMsg_timezone(String strMsg_timezone) {
        this.strMsg_timezone = strMsg_timezone;
    }

    public void setTrace_sn(String strTrace_sn) {
        this.strTrace_sn = strTrace_sn;
    }
}
