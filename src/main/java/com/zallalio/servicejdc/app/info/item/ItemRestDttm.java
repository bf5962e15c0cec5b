/*
 * Converts rest-period start and end strings between an object and JSON. There are two readers:
 * org.json text parsing, as in the other item classes, and a streaming path over
 * android.util.JsonReader for callers already walking a larger document. The readers differ on
 * missing data. Text parsing fills an absent or JSON-null key with "". The streaming reader leaves
 * an absent key null and maps only an explicit JSON null to "". Neither field has an initializer,
 * so a new instance holds nulls.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemRestDttm implements Serializable {
    public enum JsonKey {
        st_dttm,
        ed_dttm
    }

    private final static long serialVersionUID = 1L;
    private final static String TAG = ItemRestDttm.class.getSimpleName();

    private String strEd_dttm;
    private String strSt_dttm;

    /**
     * A null item gives "{}". org.json drops keys whose value is null, so an item with unset
     * fields also serializes as "{}".
     */
    public static String convItemToString(ItemRestDttm item) {

        JSONObject json = new JSONObject();
        try {
            if (item != null) {
                json.put(JsonKey.st_dttm.name(), item.getSt_dttm());
                json.put(JsonKey.ed_dttm.name(), item.getEd_dttm());
            }
        } catch (JSONException je) {
        }

        return json.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemRestDttm> itemList) {

        JSONArray jDataList = new JSONArray();
        try {
            if (itemList != null) {

                for (int i = 0; i < itemList.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put(JsonKey.st_dttm.name(), itemList.get(i).getSt_dttm());
                    json.put(JsonKey.ed_dttm.name(), itemList.get(i).getEd_dttm());

                    jDataList.put(json);
                }
            }
        } catch (JSONException je) {
        }

        return jDataList;
    }

    public static String convListToString(List<ItemRestDttm> itemList) {
        JSONArray jsonArr = convListToJSONArray(itemList);
        return jsonArr.toString();
    }

    /**
     * Null or empty text returns null. Text that fails to parse as an object also returns null,
     * after the error is traced.
     */
    public static ItemRestDttm convStringToItem(String strItem) {

        if ((strItem != null) && (!strItem.equalsIgnoreCase(""))) {

            ItemRestDttm item = null;
            try {
                JSONObject json = new JSONObject(strItem);
                item = new ItemRestDttm();

                item.setSt_dttm(
                        json.has(JsonKey.st_dttm.name()) && !json.isNull(JsonKey.st_dttm.name())
                                ? json.getString(JsonKey.st_dttm.name()) : "");
                item.setEd_dttm(
                        json.has(JsonKey.ed_dttm.name()) && !json.isNull(JsonKey.ed_dttm.name())
                            ? json.getString(JsonKey.ed_dttm.name()) : "");
            } catch (JSONException je) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
            }
            return item;
        }
        return null;
    }

    /**
     * Never returns null: null or empty text gives an empty list. A parse error keeps the items
     * read before it and is not traced.
     */
    public static List<ItemRestDttm> convStringToList(String strList) {
        List<ItemRestDttm> itemList = new ArrayList<ItemRestDttm>();

        if ((strList != null) && (!strList.equalsIgnoreCase(""))) {
            try {
                JSONArray jsonArr = new JSONArray(strList);
                ItemRestDttm item;
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.getJSONObject(i);
                    item = new ItemRestDttm();

                    item.setSt_dttm(
                            json.has(JsonKey.st_dttm.name()) && !json.isNull(JsonKey.st_dttm.name())
                                    ? json.getString(JsonKey.st_dttm.name()) : "");
                    item.setEd_dttm(
                            json.has(JsonKey.ed_dttm.name()) && !json.isNull(JsonKey.ed_dttm.name())
                                    ? json.getString(JsonKey.ed_dttm.name()) : "");


                    itemList.add(item);
                    item = null;
                }

            } catch (JSONException je) {
            }
        }

        return itemList;
    }

    /**
     * Returns strDef only for null; an empty string passes through unchanged.
     */
    private static String getStringData(String strTmp, String strDef) {
        if (strTmp == null) {
            return strDef;
        }

        return strTmp;
    }

    /**
     * Reads a string value; a JSON null is consumed and read as null.
     */
    private static String nextStringOrNull(JsonReader outReader) throws IOException {
        if (outReader.peek() == JsonToken.NULL) {
            outReader.nextNull();
            return null;
        }
        return outReader.nextString();
    }

    /**
     * Consumes exactly one object. The reader must be positioned at its opening brace and is left
     * after the closing one. An empty object {} returns null, because the item is created only
     * when a first entry exists, so callers must expect null. Keys not in JsonKey are skipped with
     * skipValue, which keeps the reader aligned past any value shape.
     */
    public static ItemRestDttm readItemRestDttmItem(JsonReader outReader) throws IOException {
        outReader.beginObject();
        ItemRestDttm outItemRest = null;
        if (outReader.hasNext()) {
            outItemRest = new ItemRestDttm();
        }

        String strKey = "";
        while (outReader.hasNext()) {
            strKey = outReader.nextName();

            // A JSON null falls back to the default; nextString throws on a nested structure, so
            // only string, number or null values are accepted here.
            if (strKey.equals(JsonKey.st_dttm.name())) {
                outItemRest.setSt_dttm(getStringData(nextStringOrNull(outReader), ""));
            } else if (strKey.equals(JsonKey.ed_dttm.name())) {
                outItemRest.setEd_dttm(getStringData(nextStringOrNull(outReader), ""));
            } else {
                outReader.skipValue();
            }
        }

        outReader.endObject();
        return outItemRest;
    }

    public String getEd_dttm() {
        return strEd_dttm;
    }

    public String getSt_dttm() {
        return strSt_dttm;
    }

    public void setEd_dttm(String ed_dttm) {
        strEd_dttm = ed_dttm;
    }

    public void setSt_dttm(String st_dttm) {
        strSt_dttm = st_dttm;
    }

    /**
     * Expects the reader at an array start and calls readItemRestDttmItem for each element,
     * keeping nulls for empty objects. Example: [{"st_dttm":"a"},{}] gives two entries. The first
     * has st_dttm "a" and ed_dttm null, since an absent key is never set here; the second is null.
     */
    public static List<ItemRestDttm> convStringToList(JsonReader outReader) throws IOException {
        List<ItemRestDttm> list = new ArrayList<ItemRestDttm>();
        outReader.beginArray();
        while (outReader.hasNext()) {
            list.add(readItemRestDttmItem(outReader));
        }
        outReader.endArray();
        return list;
    }
}
