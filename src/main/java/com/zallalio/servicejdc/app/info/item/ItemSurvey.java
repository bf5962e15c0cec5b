/*
 * Groups a message ID, its list of survey topics and an update date/time, and converts that group
 * to and from org.json text. The topic list is not nested as a JSON array. Instead,
 * convItemToString stores the output of ItemSurveyTopic.convListToString as a string value, and
 * the readers fetch it with getString and pass it to ItemSurveyTopic.convStringToList. The
 * two-argument reader also accepts a bare topic array; in that case it takes the message ID from
 * its caller and delegates to createItem.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//
// Survey data structure holding the associated message ID, the survey topics and the update
//  date/time.
//
public class ItemSurvey implements Serializable {
    private static final long       serialVersionUID = 1L;
    private static final String     TAG = ItemSurvey.class.getSimpleName();

    /**
     * The constant names serve as JSON keys through name().
     */
    public enum JsonKey {
        msg_id,
        survey,
        is_return,
        update_dt
    }

    private String                      strMsg_id;              // The associated Msg ID
    private List<ItemSurveyTopic>       lstSurvey;              // The survey topics/questions
    private String                      strUpdate_dt;           // The update date/time of the survey

    /**
     * A null item yields "{}". A null topic list is written as the string "[]", because
     * convListToString returns an empty array for null.
     */
    public static String convItemToString(ItemSurvey data){
        JSONObject objItem = new JSONObject();
        if (data != null) {
            try {
                objItem.put(JsonKey.msg_id.name(), data.getMsg_id());
                objItem.put(JsonKey.survey.name(), ItemSurveyTopic.convListToString(data.getSurvey()));
                objItem.put(JsonKey.update_dt.name(), data.getUpdate_dt());
            } catch (JSONException e) { }
        }
        return objItem.toString();
    }
    /**
     * Missing or JSON-null fields become empty strings. A missing survey becomes an empty topic
     * list, since convStringToList returns an empty list for "". Malformed input is traced at
     * verbose level and null is returned.
     */
    public static ItemSurvey convStringToItem(String strData){
        ItemSurvey oData = null;
        if (( strData != null) && (!strData.equalsIgnoreCase(""))) {
            try {
                JSONObject objItem = new JSONObject(strData);
                String strMsgId = (!objItem.has(JsonKey.msg_id.name()) || objItem.isNull(JsonKey.msg_id.name())) ? "" :
                        objItem.getString(JsonKey.msg_id.name());
                oData = new ItemSurvey();
                oData.setMsg_id(strMsgId);
                oData.setSurvey(ItemSurveyTopic.convStringToList((!objItem.has(JsonKey.survey.name()) || objItem.isNull(JsonKey.survey.name())) ? "" :
                        objItem.getString(JsonKey.survey.name())));
                oData.setUpdate_dt((!objItem.has(JsonKey.update_dt.name()) || objItem.isNull(JsonKey.update_dt.name())) ? "" :
                        objItem.getString(JsonKey.update_dt.name()));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return oData;
    }

    //   Create an ItemSurvey from an alternative format - a format without the header, only a
    //    list of surveys in a JSON string format.
    public static ItemSurvey convStringToItem(String strMsgId, String strData) {
        ItemSurvey item = null;
        if (( strData != null) && (!strData.equalsIgnoreCase(""))) {
            try {
                // Input that does not start with "[" is taken as the full object form, and
                // strMsgId is then ignored. Only the first character is checked, so an array with
                // leading whitespace goes down this branch, where JSONObject parsing fails and
                // null is returned.
                if (!strData.startsWith("[")) {
                    JSONObject objItem = new JSONObject(strData);
                    String strItem = (!objItem.has(JsonKey.msg_id.name()) || objItem.isNull(JsonKey.msg_id.name())) ? "" :
                            objItem.getString(JsonKey.msg_id.name());
                    item = new ItemSurvey();
                    item.setMsg_id(strItem);
                    item.setSurvey(ItemSurveyTopic.convStringToList((!objItem.has(JsonKey.survey.name()) || objItem.isNull(JsonKey.survey.name())) ? "" :
                            objItem.getString(JsonKey.survey.name())));
                    item.setUpdate_dt((!objItem.has(JsonKey.update_dt.name()) || objItem.isNull(JsonKey.update_dt.name())) ? "" :
                            objItem.getString(JsonKey.update_dt.name()));
                } else {
                    // Bare array form: for example, strMsgId "m1" with [{"s_id":"1"}] gives msg_id
                    // "m1", one topic and an empty update date/time.
                    item = createItem(strMsgId, strData);
                }
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }
    /**
     * Requires a non-null strData, and an empty string returns null. Topic parsing errors are
     * absorbed inside convStringToList, so a string that is not an array still yields an item with
     * an empty survey list.
     */
    public static ItemSurvey createItem(String strMsgId, String strData) {
        ItemSurvey item = null;
        if (!strData.equalsIgnoreCase("")) {
            item = new ItemSurvey();
            item.setMsg_id(strMsgId);
            item.setSurvey(ItemSurveyTopic.convStringToList(strData));
            item.setUpdate_dt("");
        }
        return item;
    }

    public String getMsg_id() {
        return strMsg_id;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this item.
     */
    public List<ItemSurveyTopic> getSurvey() {
        return lstSurvey;
    }

    public String getUpdate_dt() {
        return strUpdate_dt;
    }

    public void setMsg_id(String strMsg_id) {
        this.strMsg_id = strMsg_id;
    }

    public void setSurvey(List<ItemSurveyTopic> lstSurvey) {
        this.lstSurvey = lstSurvey;
    }

    public void setUpdate_dt(String strUpdate_dt) {
        this.strUpdate_dt = strUpdate_dt;
    }
}
