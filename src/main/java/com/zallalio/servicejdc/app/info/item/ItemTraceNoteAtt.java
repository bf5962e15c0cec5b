/*
 * Converts attachment records of a trace note to and from JSON, using org.json trees for whole
 * strings and the Android JsonReader for streamed input. Every write and read path takes its key
 * names from JsonKey, so the JSON keys and the enum constant names must stay the same. The
 * single-item paths keep the stored app_orderby, but the list paths replace it with the item's
 * position in the list or array. Parse errors are mostly caught and either dropped or logged, so
 * callers get null, an empty list or a partly filled result rather than an exception.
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

public class ItemTraceNoteAtt implements Serializable {
    /**
     * Java serialization checks this value, so changing it makes instances serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /** 字串物件檔名-附件代碼 */
    private String strFile_id = "";
    /** 字串物件檔名-檔案路徑 */
    private String strAtt_path = "";
    /** 字串物件檔名-檔案網址 */
    private String strAtt_url = "";
    /** 圖片類型附件之縮圖路徑 */
    private String strAtt_thumbnail = "";
    /** 字串物件檔名-檔案說明 */
    private String strAtt_desc = "";
    /** 工作事項記錄單號 */
    private String strTrace_sn = "";
    /** 記錄是否已從雲端下載過，Y=是、N=否 */
    private String strApp_is_download = "";
    /** 記錄縮圖是否已從雲端下載過，Y=是、N=否 */
    private String strApp_is_download_tb = "";
    /** 記錄是否已上傳到雲端，Y=是、N=否 */
    private String strApp_is_upload = "";
    /** 應用程式記錄於設備上之原始路徑 */
    private String strApp_sourcepath = "";
    /** 應用程式記錄於設備上之影像檔原始大小 */
    private float fltApp_imagesize = 0;
    /** 應用程式記錄附件物件作業時的順序值 */
    private int intApp_orderby = 0;

    private static final String TAG = ItemTraceNoteAtt.class.getSimpleName();

    /**
     * Each constant's name() is used as the JSON key, so renaming a constant changes the wire
     * format for every writer and reader here.
     */
    public enum JsonKey {
        file_id,
        att_path,
        att_url,
        att_thumbnail,
        att_desc,
        trace_sn,
        app_is_download,
        app_is_download_tb,
        app_is_upload,
        app_sourcepath,
        app_imagesize,
        app_orderby;
    }

    /**
     * A null item yields "{}". All twelve keys are written in enum order, and a JSONException is
     * swallowed, so the string may hold only the keys put before the failure.
     */
    public static String convItemToString(ItemTraceNoteAtt item) {

        JSONObject jsonObjAll = new JSONObject();
        if (item != null) {
            try {
                jsonObjAll.put(JsonKey.file_id.name(), item.getFile_id());
                jsonObjAll.put(JsonKey.att_path.name(), item.getAtt_path());
                jsonObjAll.put(JsonKey.att_url.name(), item.getAtt_url());
                jsonObjAll.put(JsonKey.att_thumbnail.name(), item.getAtt_thumbnail());
                jsonObjAll.put(JsonKey.att_desc.name(), item.getAtt_desc());
                jsonObjAll.put(JsonKey.trace_sn.name(), item.getTrace_sn());
                jsonObjAll.put(JsonKey.app_is_download.name(), item.getApp_is_download());
                jsonObjAll.put(JsonKey.app_is_download_tb.name(), item.getApp_is_download_tb());
                jsonObjAll.put(JsonKey.app_is_upload.name(), item.getApp_is_upload());
                jsonObjAll.put(JsonKey.app_sourcepath.name(), item.getApp_sourcepath());
                // The float is widened to double; org.json refuses NaN or infinite values with a
                // JSONException, which the empty catch swallows, leaving app_imagesize and
                // app_orderby out of the result.
                jsonObjAll.put(JsonKey.app_imagesize.name(), item.getApp_imagesize());
                jsonObjAll.put(JsonKey.app_orderby.name(), item.getApp_orderby());
            } catch (JSONException e) {
            }
        }

        return jsonObjAll.toString();
    }

    /**
     * A null list yields an empty array; otherwise each element becomes one object with the same
     * keys as convItemToString, except that the order value comes from the list position.
     */
    public static JSONArray convListToJSONArray(List<ItemTraceNoteAtt> aryData) {

        JSONArray jsonAryAll = new JSONArray();
        if (aryData != null) {
            try {
                // Only JSONException is caught, so a null element throws NullPointerException out
                // of the method; a JSONException ends the loop and returns the objects already
                // added.
                for (int i = 0; i < aryData.size(); i++) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(JsonKey.file_id.name(), aryData.get(i).getFile_id());
                    jsonObj.put(JsonKey.att_path.name(), aryData.get(i).getAtt_path());
                    jsonObj.put(JsonKey.att_url.name(), aryData.get(i).getAtt_url());
                    jsonObj.put(JsonKey.att_thumbnail.name(), aryData.get(i).getAtt_thumbnail());
                    jsonObj.put(JsonKey.att_desc.name(), aryData.get(i).getAtt_desc());
                    jsonObj.put(JsonKey.trace_sn.name(), aryData.get(i).getTrace_sn());
                    jsonObj.put(JsonKey.app_is_download.name(), aryData.get(i).getApp_is_download());
                    jsonObj.put(JsonKey.app_is_download_tb.name(), aryData.get(i).getApp_is_download_tb());
                    jsonObj.put(JsonKey.app_is_upload.name(), aryData.get(i).getApp_is_upload());
                    jsonObj.put(JsonKey.app_sourcepath.name(), aryData.get(i).getApp_sourcepath());
                    jsonObj.put(JsonKey.app_imagesize.name(), aryData.get(i).getApp_imagesize());
                    // The list index replaces the stored order, e.g. three items stored with order
                    // 5, 2 and 9 are written as 0, 1 and 2.
                    jsonObj.put(JsonKey.app_orderby.name(), i);
                    jsonAryAll.put(jsonObj);
                }
            } catch (JSONException e) {
            }
        }

        return jsonAryAll;
    }

    /**
     * Builds a reduced array carrying only file_id and att_desc per attachment, with the same
     * null-list and error behaviour as convListToJSONArray.
     */
    public static JSONArray convListToSendJSONArray(List<ItemTraceNoteAtt> aryData) {

        JSONArray jsonAryAll = new JSONArray();
        if (aryData != null) {
            try {
                for (int i = 0; i < aryData.size(); i++) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(JsonKey.file_id.name(), aryData.get(i).getFile_id());
                    jsonObj.put(JsonKey.att_desc.name(), aryData.get(i).getAtt_desc());
                    jsonAryAll.put(jsonObj);
                }
            } catch (JSONException e) {
            }
        }

        return jsonAryAll;

    }

    /**
     * A null list gives "[]", since convListToJSONArray always returns a non-null array.
     */
    public static String convListToString(List<ItemTraceNoteAtt> aryData) {

        return convListToJSONArray(aryData).toString();
    }

    /**
     * Returns null for a null or empty string, and for text that is not a JSON object, which is
     * logged instead. Missing or JSON-null keys fall back to "" for text, trace_snDefault for
     * trace_sn, 0 for size and order.
     */
    public static ItemTraceNoteAtt convStringToItem(String strJsonData, String trace_snDefault) {
        ItemTraceNoteAtt item = null;
        if (strJsonData != null && !strJsonData.equalsIgnoreCase("")) {

            try {
                JSONObject jsonObj = new JSONObject(strJsonData);
                // The item is assigned before its fields are filled, so a JSONException thrown
                // while reading a later field still returns the item with the fields set up to
                // that point.
                item = new ItemTraceNoteAtt();

                item.setFile_id(jsonObj.has(JsonKey.file_id.name()) && !jsonObj.isNull(JsonKey.file_id.name()) ? jsonObj.getString(JsonKey.file_id.name()) : "");
                item.setAtt_path(jsonObj.has(JsonKey.att_path.name()) && !jsonObj.isNull(JsonKey.att_path.name()) ? jsonObj.getString(JsonKey.att_path.name()) : "");
                item.setAtt_url(jsonObj.has(JsonKey.att_url.name()) && !jsonObj.isNull(JsonKey.att_url.name()) ? jsonObj.getString(JsonKey.att_url.name()) : "");
                item.setAtt_thumbnail(jsonObj.has(JsonKey.att_thumbnail.name()) && !jsonObj.isNull(JsonKey.att_thumbnail.name()) ? jsonObj.getString(JsonKey.att_thumbnail.name()) : "");
                item.setAtt_desc(jsonObj.has(JsonKey.att_desc.name()) && !jsonObj.isNull(JsonKey.att_desc.name()) ? jsonObj.getString(JsonKey.att_desc.name()) : "");
                // Only trace_sn falls back to the caller's value instead of "", so an attachment
                // can inherit its parent note's number.
                item.setTrace_sn(jsonObj.has(JsonKey.trace_sn.name()) && !jsonObj.isNull(JsonKey.trace_sn.name()) ? jsonObj.getString(JsonKey.trace_sn.name()) : trace_snDefault);
                item.setApp_is_download(jsonObj.has(JsonKey.app_is_download.name()) && !jsonObj.isNull(JsonKey.app_is_download.name()) ? jsonObj.getString(JsonKey.app_is_download.name()) : "");
                item.setApp_is_download_tb(jsonObj.has(JsonKey.app_is_download_tb.name()) && !jsonObj.isNull(JsonKey.app_is_download_tb.name()) ? jsonObj.getString(JsonKey.app_is_download_tb.name()) : "");
                item.setApp_is_upload(jsonObj.has(JsonKey.app_is_upload.name()) && !jsonObj.isNull(JsonKey.app_is_upload.name()) ? jsonObj.getString(JsonKey.app_is_upload.name()) : "");
                item.setApp_sourcepath(jsonObj.has(JsonKey.app_sourcepath.name()) && !jsonObj.isNull(JsonKey.app_sourcepath.name()) ? jsonObj.getString(JsonKey.app_sourcepath.name()) : "");
                // getString turns a JSON number into text, e.g. 1024.5 becomes "1024.5"; a
                // non-numeric string makes Float.valueOf throw NumberFormatException, which is not
                // caught here.
                item.setApp_imagesize(Float.valueOf(jsonObj.has(JsonKey.app_imagesize.name()) && !jsonObj.isNull(JsonKey.app_imagesize.name()) ? jsonObj.getString(JsonKey.app_imagesize.name()) : "0"));
                // getInt also accepts numeric strings, such as "3"; other text throws a
                // JSONException, which returns the partly filled item.
                item.setApp_orderby(jsonObj.has(JsonKey.app_orderby.name()) && !jsonObj.isNull(JsonKey.app_orderby.name()) ? jsonObj.getInt(JsonKey.app_orderby.name()) : 0);

            } catch (JSONException e) {

                // trace
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return item;
    }

    /**
     * Returns an empty list for null, empty or unparsable input, never null; errors here are not
     * logged.
     */
    public static List<ItemTraceNoteAtt> convStringToList(String strJsonData, String trace_snDefault) {
        List<ItemTraceNoteAtt> aryJsonItemAll = new ArrayList<ItemTraceNoteAtt>();
        if (strJsonData != null && !strJsonData.equalsIgnoreCase("")) {

            try {
                JSONArray jsonAryAll = new JSONArray(strJsonData);

                for (int i = 0; i < jsonAryAll.length(); i++) {
                    // An element that is not an object throws a JSONException that ends the loop,
                    // so the list keeps only the items before it.
                    JSONObject jsonObj = jsonAryAll.getJSONObject(i);
                    ItemTraceNoteAtt item = new ItemTraceNoteAtt();
                    item.setFile_id(jsonObj.has(JsonKey.file_id.name()) && !jsonObj.isNull(JsonKey.file_id.name()) ? jsonObj.getString(JsonKey.file_id.name()) : "");
                    item.setAtt_path(jsonObj.has(JsonKey.att_path.name()) && !jsonObj.isNull(JsonKey.att_path.name()) ? jsonObj.getString(JsonKey.att_path.name()) : "");
                    item.setAtt_url(jsonObj.has(JsonKey.att_url.name()) && !jsonObj.isNull(JsonKey.att_url.name()) ? jsonObj.getString(JsonKey.att_url.name()) : "");
                    item.setAtt_thumbnail(jsonObj.has(JsonKey.att_thumbnail.name()) && !jsonObj.isNull(JsonKey.att_thumbnail.name()) ? jsonObj.getString(JsonKey.att_thumbnail.name()) : "");
                    item.setAtt_desc(jsonObj.has(JsonKey.att_desc.name()) && !jsonObj.isNull(JsonKey.att_desc.name()) ? jsonObj.getString(JsonKey.att_desc.name()) : "");
                    item.setTrace_sn(jsonObj.has(JsonKey.trace_sn.name()) && !jsonObj.isNull(JsonKey.trace_sn.name()) ? jsonObj.getString(JsonKey.trace_sn.name()) : trace_snDefault);
                    item.setApp_is_download(jsonObj.has(JsonKey.app_is_download.name()) && !jsonObj.isNull(JsonKey.app_is_download.name()) ? jsonObj.getString(JsonKey.app_is_download.name()) : "");
                    item.setApp_is_download_tb(jsonObj.has(JsonKey.app_is_download_tb.name()) && !jsonObj.isNull(JsonKey.app_is_download_tb.name()) ? jsonObj.getString(JsonKey.app_is_download_tb.name()) : "");
                    item.setApp_is_upload(jsonObj.has(JsonKey.app_is_upload.name()) && !jsonObj.isNull(JsonKey.app_is_upload.name()) ? jsonObj.getString(JsonKey.app_is_upload.name()) : "");
                    item.setApp_sourcepath(jsonObj.has(JsonKey.app_sourcepath.name()) && !jsonObj.isNull(JsonKey.app_sourcepath.name()) ? jsonObj.getString(JsonKey.app_sourcepath.name()) : "");
                    item.setApp_imagesize(Float.valueOf(jsonObj.has(JsonKey.app_imagesize.name()) && !jsonObj.isNull(JsonKey.app_imagesize.name()) ? jsonObj.getString(JsonKey.app_imagesize.name()) : "0"));
                    // The array position sets the order, and any app_orderby in the JSON is
                    // ignored.
                    item.setApp_orderby(i);
                    aryJsonItemAll.add(item);
                }
            } catch (JSONException e) {
            }
        }

        return aryJsonItemAll;
    }

    /**
     * @Description: stream parser資料字串轉換(read)
     */

    private static String getStringData(String value, String defaultValue) {
        // A null value is replaced by the caller's default, so each field receives either the read
        // value or its fallback.
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Reads a JSON array of strings from the current reader position; when checkLength is true an
     * empty array yields null instead of an empty JSONArray.
     */
    private static JSONArray getStringJSONArray(JsonReader reader, boolean checkLength) throws IOException {
        JSONArray aryData = new JSONArray();

        reader.beginArray();
        while (reader.hasNext()) {
            aryData.put(reader.nextString());
        }
        reader.endArray();

        if (checkLength && aryData.length() <= 0) {
            aryData = null;
        }

        return aryData;
    }

    /**
     * The reader must be positioned at the start of an object; this call consumes the whole
     * object, including its closing brace, and i is used as the item's order value. Returns null
     * for an empty object.
     */
    public static ItemTraceNoteAtt readItemTraceNoteAttItem(JsonReader reader, String trace_snDefault, int i) throws IOException {
        ItemTraceNoteAtt item = null;

        reader.beginObject();
        while (reader.hasNext()) {
            // The item is created on the first key, so an object with no keys leaves item null.
            if (item == null) {
                item = new ItemTraceNoteAtt();
                // Presetting trace_sn means a missing or JSON-null trace_sn keeps the caller's
                // default.
                item.setTrace_sn(trace_snDefault);
            }

            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                // a JSON null keeps the field at its default
                reader.nextNull();
            } else if (key.equals(JsonKey.file_id.name())) {
                // nextString also returns numbers as text, but a boolean, array or object value
                // under a known key throws IllegalStateException out of this method.
                item.setFile_id(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.att_path.name())) {
                item.setAtt_path(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.att_url.name())) {
                item.setAtt_url(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.att_thumbnail.name())) {
                item.setAtt_thumbnail(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.att_desc.name())) {
                item.setAtt_desc(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.trace_sn.name())) {
                item.setTrace_sn(getStringData(reader.nextString(), trace_snDefault));
            } else if (key.equals(JsonKey.app_is_download.name())) {
                item.setApp_is_download(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.app_is_download_tb.name())) {
                item.setApp_is_download_tb(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.app_is_upload.name())) {
                item.setApp_is_upload(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.app_sourcepath.name())) {
                item.setApp_sourcepath(getStringData(reader.nextString(), ""));
            } else if (key.equals(JsonKey.app_imagesize.name())) {
                // A non-numeric string makes Float.valueOf throw NumberFormatException, which
                // propagates to the caller.
                item.setApp_imagesize(Float.valueOf(getStringData(reader.nextString(), "0")));
            } else {
                // Unknown keys, including app_orderby, are skipped whole, nested values included,
                // so the stream stays aligned for the next key.
                reader.skipValue();
            }
        }
        // an empty object yields no item
        if (item != null) {
            // The position passed by the caller replaces any order in the stream.
            item.setApp_orderby(i);
        }
        // endObject runs only after hasNext reports no more keys, leaving the reader just past
        // this object for the caller's next element.
        reader.endObject();

        return item;
    }

    /**
     * The reader must be at the start of an array; each element is read in turn and the array is
     * consumed through its closing bracket.
     */
    public static List<ItemTraceNoteAtt> convStringToList(JsonReader reader, String trace_snDefault) throws IOException {
        List<ItemTraceNoteAtt> aryJsonItemAll = new ArrayList<ItemTraceNoteAtt>();

        reader.beginArray();
        int i = 0;
        while (reader.hasNext()) {
            // i counts every element, and an empty object adds a null entry, e.g. [{},
            // {"file_id":"a"}] gives [null, item with order 1].
            aryJsonItemAll.add(readItemTraceNoteAttItem(reader, trace_snDefault, i++));
        }
        reader.endArray();

        return aryJsonItemAll;
    }

    public float getApp_imagesize() {
        return fltApp_imagesize;
    }

    public String getApp_is_download() {
        return strApp_is_download;
    }

    public String getApp_is_download_tb() {
        return strApp_is_download_tb;
    }

    public String getApp_is_upload() {
        return strApp_is_upload;
    }

    public int getApp_orderby() {
        return intApp_orderby;
    }

    public String getApp_sourcepath() {
        return strApp_sourcepath;
    }

    public String getAtt_desc() {
        return strAtt_desc;
    }

    public String getAtt_path() {
        return strAtt_path;
    }

    public String getAtt_thumbnail() {
        return strAtt_thumbnail;
    }

    public String getAtt_url() {
        return strAtt_url;
    }

    public String getFile_id() {
        return strFile_id;
    }

    public String getTrace_sn() {
        return strTrace_sn;
    }

    public void setApp_imagesize(float app_imagesize) {
        fltApp_imagesize = app_imagesize;
    }

    public void setApp_is_download(String app_is_download) {
        strApp_is_download = app_is_download;
    }

    public void setApp_is_download_tb(String app_is_download_tb) {
        strApp_is_download_tb = app_is_download_tb;
    }

    public void setApp_is_upload(String app_is_upload) {
        strApp_is_upload = app_is_upload;
    }

    public void setApp_orderby(int app_orderby) {
        intApp_orderby = app_orderby;
    }

    public void setApp_sourcepath(String app_sourcepath) {
        strApp_sourcepath = app_sourcepath;
    }

    public void setAtt_desc(String att_desc) {
        strAtt_desc = att_desc;
    }

    public void setAtt_path(String att_path) {
        strAtt_path = att_path;
    }

    public void setAtt_thumbnail(String att_thumbnail) {
        strAtt_thumbnail = att_thumbnail;
    }

    public void setAtt_url(String att_url) {
        strAtt_url = att_url;
    }

    public void setFile_id(String file_id) {
        strFile_id = file_id;
    }

    public void setTrace_sn(String trace_sn) {
        strTrace_sn = trace_sn;
    }
}
