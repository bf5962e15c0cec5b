/*
 * Holds a document entry (reply id, document id, a count and its ItemFlowforms list) and converts
 * it, singly or as a list, to and from org.json text. convItemToJSONObject and convListToJSONArray
 * write the same four keys and delegate the flow-form list to ItemFlowforms.convListToJSONArray.
 * The readers mirror them and hand job_flowforms back to ItemFlowforms.convStringToList. The
 * string forms just call toString on those JSON results.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAddDocData implements Serializable {
    private static final long serialVersionUID = 1L;
    private final static String TAG = ItemAddDocData.class.getSimpleName();
    private int intBpm_doc_id;
    private List<ItemFlowforms> lstItemFlowform;
    private int my_opt_form_count;
    /**
     * Defaults to "", while intBpm_doc_id defaults to 0. The readers instead use -1 for a missing
     * document id.
     */
    private String strReply_id = "";

    /**
     * Null gives an empty object. A JSONException stops further puts, so the object keeps only the
     * keys written before it.
     */
    public static JSONObject convItemToJSONObject(ItemAddDocData itemDoc) {
        JSONObject result = new JSONObject();
        if (itemDoc != null) {
            try {
                result.put(JsonKey.reply_id.name(), itemDoc.getReply_id());
                result.put(JsonKey.bpm_doc_id.name(), itemDoc.getBpm_doc_id());
                result.put(JsonKey.my_opt_form_count.name(), itemDoc.getMy_opt_form_count());
                result.put(JsonKey.job_flowforms.name(), ItemFlowforms.convListToJSONArray(itemDoc.getLstItemFlowform()));
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static String convItemToString(ItemAddDocData itemDoc) {
        return convItemToJSONObject(itemDoc).toString();
    }

    /**
     * Elements must be non-null, since each one is dereferenced without a check. An exception
     * mid-loop ends the loop, and the array keeps the elements already added.
     */
    public static JSONArray convListToJSONArray(List<ItemAddDocData> lstItem) {
        JSONArray result = new JSONArray();
        if (lstItem != null) {
            try {
                for (int i = 0; i < lstItem.size(); i++) {
                    JSONObject objItem = new JSONObject();
                    objItem.put(JsonKey.reply_id.name(), lstItem.get(i).getReply_id());
                    objItem.put(JsonKey.bpm_doc_id.name(), lstItem.get(i).getBpm_doc_id());
                    objItem.put(JsonKey.my_opt_form_count.name(), lstItem.get(i).getMy_opt_form_count());
                    objItem.put(JsonKey.job_flowforms.name(), ItemFlowforms.convListToJSONArray(lstItem.get(i).getLstItemFlowform()));
                    result.put(objItem);
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static String convListToString(List<ItemAddDocData> lstItem) {
        return convListToJSONArray(lstItem).toString();
    }

    /**
     * Null or "" returns null. Absent or JSON-null keys default to "" for reply_id, -1 for
     * bpm_doc_id and 0 for my_opt_form_count, so {"reply_id":"r1"} gives reply "r1", doc id -1 and
     * count 0. job_flowforms is fetched as a string ("" if absent) and passed to
     * ItemFlowforms.convStringToList with "" as its second argument. A failure after the object
     * parses is traced, and the partial item is returned.
     */
    public static ItemAddDocData convStringToItem(String str) {
        ItemAddDocData result = null;
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONObject objItem = new JSONObject(str);
                result = new ItemAddDocData();
                result.setReply_id(objItem.has(JsonKey.reply_id.name()) && !objItem.isNull(JsonKey.reply_id.name()) ? objItem.getString(JsonKey.reply_id.name()) : "");
                result.setBpm_doc_id(objItem.has(JsonKey.bpm_doc_id.name()) && !objItem.isNull(JsonKey.bpm_doc_id.name()) ? objItem.getInt(JsonKey.bpm_doc_id.name()) : -1);
                result.setMy_opt_form_count(objItem.has(JsonKey.my_opt_form_count.name()) && !objItem.isNull(JsonKey.my_opt_form_count.name()) ? objItem.getInt(JsonKey.my_opt_form_count.name()) : 0);
                result.setLstItemFlowform(ItemFlowforms.convStringToList(objItem.has(JsonKey.job_flowforms.name()) && !objItem.isNull(JsonKey.job_flowforms.name()) ? objItem.getString(JsonKey.job_flowforms.name()) : "", ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Applies the same per-element defaults as convStringToItem to each object of a JSON array.
     * The first error ends parsing silently and returns the items built so far, and empty input
     * yields an empty list rather than null.
     */
    public static List<ItemAddDocData> convStringToList(String str) {
        List<ItemAddDocData> result = new ArrayList();
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONArray objArray = new JSONArray(str);
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject objItem = objArray.getJSONObject(i);
                    ItemAddDocData objTmpItem = new ItemAddDocData();
                    objTmpItem.setReply_id(objItem.has(JsonKey.reply_id.name()) && !objItem.isNull(JsonKey.reply_id.name()) ? objItem.getString(JsonKey.reply_id.name()) : "");
                    objTmpItem.setBpm_doc_id(objItem.has(JsonKey.bpm_doc_id.name()) && !objItem.isNull(JsonKey.bpm_doc_id.name()) ? objItem.getInt(JsonKey.bpm_doc_id.name()) : -1);
                    objTmpItem.setMy_opt_form_count(objItem.has(JsonKey.my_opt_form_count.name()) && !objItem.isNull(JsonKey.my_opt_form_count.name()) ? objItem.getInt(JsonKey.my_opt_form_count.name()) : 0);
                    objTmpItem.setLstItemFlowform(ItemFlowforms.convStringToList(objItem.has(JsonKey.job_flowforms.name()) && !objItem.isNull(JsonKey.job_flowforms.name()) ? objItem.getString(JsonKey.job_flowforms.name()) : "", ""));
                    result.add(objTmpItem);
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public int getBpm_doc_id() {
        return this.intBpm_doc_id;
    }

    public List<ItemFlowforms> getLstItemFlowform() {
        return this.lstItemFlowform;
    }

    public int getMy_opt_form_count() {
        return this.my_opt_form_count;
    }

    public String getReply_id() {
        return this.strReply_id;
    }

    public void setBpm_doc_id(int n) {
        this.intBpm_doc_id = n;
    }

    public void setLstItemFlowform(List<ItemFlowforms> list) {
        this.lstItemFlowform = list;
    }

    public void setMy_opt_form_count(int n) {
        this.my_opt_form_count = n;
    }

    public void setReply_id(String str) {
        this.strReply_id = str;
    }

    /**
     * The constant names double as JSON keys, so renaming one changes the format on both write and
     * read.
     */
    public enum JsonKey {
        reply_id,
        bpm_doc_id,
        job_flowforms,
        my_opt_form_count
    }
}
