/*
 * Holds one string flag and converts it to and from a JSON object with org.json. convItemToString
 * goes through convMapToJSONObject and turns its null result, returned for a null item, into "".
 * convStringToItem parses the flag back and uses "" when the key is missing or JSON null.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemRuleFlags implements Serializable {
    public enum JsonKey {
        can_change_without_old_upw,
    }

    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemRuleFlags.class.getSimpleName();


    /**
     * This field has no initializer, so a new instance holds null. Serializing such an instance
     * gives "{}", because org.json omits null values.
     */
    private String strCan_change_without_old_upw;

    public static String convItemToString(ItemRuleFlags item) {

        JSONObject json = convMapToJSONObject(item);
        return ((json == null) ? "" : json.toString());
    }

    /**
     * A null item returns null, not an empty object. A put failure is passed to
     * TraceUtility.traceStackTrace, and the object is still returned.
     */
    public static JSONObject convMapToJSONObject(ItemRuleFlags item) {
        if (item != null) {
            JSONObject json = new JSONObject();
            try {
                json.put(JsonKey.can_change_without_old_upw.name(), item.getCan_change_without_old_upw());

            } catch (JSONException je) {
                TraceUtility.traceStackTrace(je);
            }
            return json;
        }
        return null;
    }

    /**
     * Null or empty text returns null. Text that is not a JSON object also returns null, after the
     * exception is passed to TraceUtility.traceStackTrace.
     */
    public static ItemRuleFlags convStringToItem(String strItem) {

        if ((strItem != null) && (!strItem.equalsIgnoreCase(""))) {

            ItemRuleFlags item = null;
            try {
                JSONObject json = new JSONObject(strItem);
                item = new ItemRuleFlags();

                item.setCan_change_without_old_upw(
                        (json.has(JsonKey.can_change_without_old_upw.name()) && !json.isNull(JsonKey.can_change_without_old_upw.name()))
                                ? json.getString(JsonKey.can_change_without_old_upw.name()) : "");
            } catch (JSONException je) {
                TraceUtility.traceStackTrace(je);
            }
            return item;
        }
        return null;
    }

    public String getCan_change_without_old_upw() {
        return strCan_change_without_old_upw;
    }

    public void setCan_change_without_old_upw(String can_change_without_old_upw) {
        strCan_change_without_old_upw = can_change_without_old_upw;
    }

}
