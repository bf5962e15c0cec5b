/*
 * Holds three string settings (round, min and max) and converts them to and from a flat JSON
 * object keyed by the JsonKey names. It also has two lenient parsers that turn such strings into
 * numbers. convItemToString writes the three keys and convStringToItem reads the same three back.
 * The numeric helpers let callers read the stored strings as an int or a double without handling
 * exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppDynamicNumAttrs implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String NUM_MINUS_Y = "Y";
    public static final String NUM_MINUS_N = "N";

    private static final String TAG = ItemAppDynamicNumAttrs.class.getSimpleName();
    /**
     * All three values stay strings. An empty string is both the default and the fallback for an
     * absent key, and it reads as 0 through convStringToDouble or convStringToInt.
     */
    private String sNum_round = "";
    private String sNum_min = "";
    private String sNum_max = "";

    public enum JsonKey {num_round, num_min, num_max, num_minus};

    /**
     * A null item yields "{}" rather than null, so the result is always parseable JSON text.
     * num_minus is not written.
     */
    public static String convItemToString(ItemAppDynamicNumAttrs item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                jsonObject.put(JsonKey.num_round.name(), item.getNum_round());
                jsonObject.put(JsonKey.num_min.name(), item.getNum_min());
                jsonObject.put(JsonKey.num_max.name(), item.getNum_max());
            } catch (JSONException e) {
                // Do Nothing
            }
        }
        return jsonObject.toString();
    }

    /**
     * Returns 0 for null, empty or unparsable text instead of throwing, so a real 0 and bad input
     * look the same. For example, "2.5" gives 2.5 and "abc" gives 0.
     */
    public static double convStringToDouble(String strValue) {
        double numValue = 0F;
        if (strValue == null) {
        } else if (strValue.equalsIgnoreCase("")) {
        } else {
            try {
                numValue = Double.valueOf(strValue);
            } catch (Exception e) {
            }
        }
        return numValue;
    }

    /**
     * Integer.valueOf accepts only whole numbers within int range. So "3.0" and "3000000000" both
     * land in the catch and return 0, just as null or "" do.
     */
    public static int convStringToInt(String strValue) {
        int numValue = 0;
        if (strValue == null) {
        } else if (strValue.equalsIgnoreCase("")) {
        } else {
            try {
                numValue = Integer.valueOf(strValue);
            } catch (Exception e) {
            }
        }
        return numValue;
    }

    /**
     * Returns null for null, empty or malformed JSON. The item is created only after the text
     * parses, so an exception from a later getString returns a partly filled item rather than
     * null.
     */
    public static ItemAppDynamicNumAttrs convStringToItem(String sInput) {
        ItemAppDynamicNumAttrs item = null;
        if (sInput == null) {
        } else if (sInput.equalsIgnoreCase("")) {
        } else {
            try {
                JSONObject jsonObject = new JSONObject(sInput);
                item = new ItemAppDynamicNumAttrs();
                // A key that is missing or holds JSON null becomes "", matching the field
                // defaults.
                item.setNum_round((jsonObject.has(JsonKey.num_round.name()) && !jsonObject.isNull(JsonKey.num_round.name())) ? jsonObject.getString(JsonKey.num_round.name()) : "");
                item.setNum_min((jsonObject.has(JsonKey.num_min.name()) && !jsonObject.isNull(JsonKey.num_min.name())) ? jsonObject.getString(JsonKey.num_min.name()) : "");
                item.setNum_max((jsonObject.has(JsonKey.num_max.name()) && !jsonObject.isNull(JsonKey.num_max.name())) ? jsonObject.getString(JsonKey.num_max.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    public String getNum_max() {
        return sNum_max;
    }

    public String getNum_min() {
        return sNum_min;
    }

    public String getNum_round() {
        return sNum_round;
    }

    public void setNum_max(String sNum_max) {
        this.sNum_max = sNum_max;
    }

    public void setNum_min(String sNum_min) {
        this.sNum_min = sNum_min;
    }

    public void setNum_round(String sNum_round) {
        this.sNum_round = sNum_round;
    }
}
