/*
 * Holds six string fields for a form and its job trace in a serializable item, and converts single
 * items and lists to and from org.json text. Every converter uses the JsonKey constant names as
 * JSON keys, so writers and readers agree through that enum. The writers emit all six keys. The
 * readers put "" for any key that is missing or JSON null, so parsing never leaves a field null.
 * Each converter catches JSONException itself and keeps what it built before the failure, and on
 * empty or unparseable text convStringToItem returns null while convStringToList returns an empty
 * list.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppFormKey implements Serializable {
    /**
     * Java serialization accepts only streams declaring this same value, so changing it makes
     * earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Used only as the trace tag when convStringToItem logs a parse failure.
     */
    private static final String TAG = "ItemAppFormKey";
    /**
     * 表單資訊
     */
    private String strForm_sn = ""; //表單SN
    /**
     * Each field starts as "" rather than null, so getters return non-null values until a setter
     * is given null.
     */
    private String strForm_id = ""; //表單ID
    private String strReply_user_id = ""; //表單收件人ID
    private String strJob_sn = ""; //業務名稱SN
    private String strTrace_sn = ""; //業務流程SN
    private String strJob_pi_list_sn = ""; //業務流程InList內容SN
    /**
     * json KEY
     */
    public enum JsonKey {
        /**
         * Each constant's name() is the literal JSON key for its field, so renaming one changes
         * the written key and stops older JSON from being read for that field.
         */
        form_sn, //表單SN
        form_id, //表單ID
        reply_user_id, //表單收件人ID
        job_sn, //業務名稱SN
        trace_sn, //業務流程SN
        job_pi_list_sn //業務流程InList內容SN
    }
    /**
     * 將此PIVO轉換成JSON字串
     */
    public static String convItemToString(ItemAppFormKey inData) {
        // Created before the null check, so a null inData yields "{}" rather than null.
        JSONObject jObject = new JSONObject();
        if (inData != null) {
            try {
                jObject.put(ItemAppFormKey.JsonKey.form_sn.name(), inData.getForm_sn());
                jObject.put(ItemAppFormKey.JsonKey.form_id.name(), inData.getForm_id());
                jObject.put(ItemAppFormKey.JsonKey.reply_user_id.name(), inData.getReply_user_id());
                jObject.put(ItemAppFormKey.JsonKey.job_sn.name(), inData.getJob_sn());
                jObject.put(ItemAppFormKey.JsonKey.trace_sn.name(), inData.getTrace_sn());
                jObject.put(ItemAppFormKey.JsonKey.job_pi_list_sn.name(), inData.getJob_pi_list_sn());
            } catch (JSONException e) {
            }
        }
        // If a put throws JSONException, the empty catch swallows it and this returns the keys put
        // before the failure.
        return jObject.toString();
    }
    /**
     * 將此List<PIVO>轉換成JSONArray
     */
    public static JSONArray convListToJSONArray(List<ItemAppFormKey> inData) {
        // A null list gives an empty array and never null.
        JSONArray jArray = new JSONArray();
        if (inData != null) {
            try {
                JSONObject jObject = null;
                // Each element must be non-null: a null entry throws NullPointerException from its
                // getter, which the JSONException catch does not stop.
                for (int i = 0; i < inData.size(); i++) {
                    jObject = new JSONObject();
                    jObject.put(ItemAppFormKey.JsonKey.form_sn.name(), inData.get(i).getForm_sn());
                    jObject.put(ItemAppFormKey.JsonKey.form_id.name(), inData.get(i).getForm_id());
                    jObject.put(ItemAppFormKey.JsonKey.reply_user_id.name(), inData.get(i).getReply_user_id());
                    jObject.put(ItemAppFormKey.JsonKey.job_sn.name(), inData.get(i).getJob_sn());
                    jObject.put(ItemAppFormKey.JsonKey.trace_sn.name(), inData.get(i).getTrace_sn());
                    jObject.put(ItemAppFormKey.JsonKey.job_pi_list_sn.name(), inData.get(i).getJob_pi_list_sn());
                    // The object is appended only after all six puts, so an exception ends the
                    // loop with only complete objects in the array.
                    jArray.put(jObject);
                }
            } catch (JSONException e) {
            }
        }
        return jArray;
    }
    /**
     * 將此List<PIVO>轉換成String
     */
    public static String convListToString(List<ItemAppFormKey> inDataList) {
        // Text form of convListToJSONArray; for example, a null or empty list gives "[]".
        return convListToJSONArray(inDataList).toString();
    }
    /**
     * 將此String 轉換成 PIVO
     */
    public static ItemAppFormKey convStringToItem(String inJsonString) {
        // Stays null for null or empty input, and also when the JSONObject constructor rejects the
        // text, because that throws before result is assigned.
        ItemAppFormKey result = null;
        if (inJsonString != null && !inJsonString.equalsIgnoreCase("")) {
            try {
                JSONObject jObject = new JSONObject(inJsonString);
                result = new ItemAppFormKey();
                // Every field follows one rule: if the key is present and not JSON null, use its
                // value, otherwise "". For example, {"form_id":"A1","job_sn":null} gives form_id
                // "A1" and "" for the other five fields.
                result.setForm_sn(jObject.has(ItemAppFormKey.JsonKey.form_sn.name())
                        && !jObject.isNull(ItemAppFormKey.JsonKey.form_sn.name())
                        ? jObject.getString(ItemAppFormKey.JsonKey.form_sn.name()) : "");
                result.setForm_id(jObject.has(ItemAppFormKey.JsonKey.form_id.name())
                        && !jObject.isNull(ItemAppFormKey.JsonKey.form_id.name())
                        ? jObject.getString(ItemAppFormKey.JsonKey.form_id.name()) : "");
                result.setReply_user_id(jObject.has(ItemAppFormKey.JsonKey.reply_user_id.name())
                        && !jObject.isNull(ItemAppFormKey.JsonKey.reply_user_id.name())
                        ? jObject.getString(ItemAppFormKey.JsonKey.reply_user_id.name()) : "");
                result.setJob_sn(jObject.has(ItemAppFormKey.JsonKey.job_sn.name())
                        && !jObject.isNull(ItemAppFormKey.JsonKey.job_sn.name())
                        ? jObject.getString(ItemAppFormKey.JsonKey.job_sn.name()) : "");
                result.setTrace_sn(jObject.has(ItemAppFormKey.JsonKey.trace_sn.name())
                        && !jObject.isNull(ItemAppFormKey.JsonKey.trace_sn.name())
                        ? jObject.getString(ItemAppFormKey.JsonKey.trace_sn.name()) : "");
                result.setJob_pi_list_sn(jObject.has(ItemAppFormKey.JsonKey.job_pi_list_sn.name())
                        && !jObject.isNull(ItemAppFormKey.JsonKey.job_pi_list_sn.name())
                        ? jObject.getString(ItemAppFormKey.JsonKey.job_pi_list_sn.name()) : "");
            } catch (JSONException e) {
                // 解析中途失敗時回傳已填入的部分資料
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        // Returns null on empty or unparseable input, unlike convStringToList, so callers must
        // check for null.
        return result;
    }
    /**
     * 將此String 轉換成 List<PIVO>
     */
    public static List<ItemAppFormKey> convStringToList(String inJsonString) {
        // Created up front, so null, empty or non-array input returns an empty list and never
        // null.
        List<ItemAppFormKey> result = new ArrayList<ItemAppFormKey>();
        if (inJsonString != null && !inJsonString.equalsIgnoreCase("")) {
            try {
                // Text that is not a JSON array throws here, before any item is made, and the
                // method returns the empty list.
                JSONArray jArray = new JSONArray(inJsonString);
                JSONObject jObject = null;
                ItemAppFormKey item = null;
                for (int i = 0; i < jArray.length(); i++) {
                    // getJSONObject throws for an element that is not an object, which ends the
                    // loop at this index.
                    jObject = jArray.getJSONObject(i);
                    item = new ItemAppFormKey();
                    // Applies the same present-and-not-null-or-"" rule as convStringToItem to each
                    // element.
                    item.setForm_sn(jObject.has(ItemAppFormKey.JsonKey.form_sn.name())
                            && !jObject.isNull(ItemAppFormKey.JsonKey.form_sn.name())
                            ? jObject.getString(ItemAppFormKey.JsonKey.form_sn.name()) : "");
                    item.setForm_id(jObject.has(ItemAppFormKey.JsonKey.form_id.name())
                            && !jObject.isNull(ItemAppFormKey.JsonKey.form_id.name())
                            ? jObject.getString(ItemAppFormKey.JsonKey.form_id.name()) : "");
                    item.setReply_user_id(jObject.has(ItemAppFormKey.JsonKey.reply_user_id.name())
                            && !jObject.isNull(ItemAppFormKey.JsonKey.reply_user_id.name())
                            ? jObject.getString(ItemAppFormKey.JsonKey.reply_user_id.name()) : "");
                    item.setJob_sn(jObject.has(ItemAppFormKey.JsonKey.job_sn.name())
                            && !jObject.isNull(ItemAppFormKey.JsonKey.job_sn.name())
                            ? jObject.getString(ItemAppFormKey.JsonKey.job_sn.name()) : "");
                    item.setTrace_sn(jObject.has(ItemAppFormKey.JsonKey.trace_sn.name())
                            && !jObject.isNull(ItemAppFormKey.JsonKey.trace_sn.name())
                            ? jObject.getString(ItemAppFormKey.JsonKey.trace_sn.name()) : "");
                    item.setJob_pi_list_sn(jObject.has(ItemAppFormKey.JsonKey.job_pi_list_sn.name())
                            && !jObject.isNull(ItemAppFormKey.JsonKey.job_pi_list_sn.name())
                            ? jObject.getString(ItemAppFormKey.JsonKey.job_pi_list_sn.name()) : "");
                    // The item is added only after all six setters have run, so an element whose
                    // parsing throws partway is dropped instead of kept half-filled.
                    result.add(item);
                }
            } catch (JSONException e) {
                // 解析中途失敗時保留已加入的資料
            }
        }
        return result;
    }
    /**
     * @return the strForm_id
     */
    public String getForm_id() {
        return strForm_id;
    }
    /**
     * @return the strForm_sn
     */
    public String getForm_sn() {
        return strForm_sn;
    }
    /**
     * @return the strJob_pi_list_sn
     */
    public String getJob_pi_list_sn() {
        return strJob_pi_list_sn;
    }
    /**
     * @return the strJob_sn
     */
    public String getJob_sn() {
        return strJob_sn;
    }
    /**
     * @return the strReply_user_id
     */
    public String getReply_user_id() {
        return strReply_user_id;
    }
    /**
     * @return the strTrace_sn
     */
    public String getTrace_sn() {
        return strTrace_sn;
    }
    /**
     * @param strForm_id the strForm_id to set
     */
    public void setForm_id(String strForm_id) {
        this.strForm_id = strForm_id;
    }
    /**
     * @param strForm_sn the strForm_sn to set
     */
    public void setForm_sn(String strForm_sn) {
        this.strForm_sn = strForm_sn;
    }
    /**
     * @param strJob_pi_list_sn the strJob_pi_list_sn to set
     */
    public void setJob_pi_list_sn(String strJob_pi_list_sn) {
        this.strJob_pi_list_sn = strJob_pi_list_sn;
    }
    /**
     * @param strJob_sn the strJob_sn to set
     */
    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }
    /**
     * @param strReply_user_id the strReply_user_id to set
     */
    public void setReply_user_id(String strReply_user_id) {
        this.strReply_user_id = strReply_user_id;
    }
    /**
     * @param strTrace_sn the strTrace_sn to set
     */
    public void setTrace_sn(String strTrace_sn) {
        this.strTrace_sn = strTrace_sn;
    }
}
