/*
 * Holds one form attachment record (string identifiers, paths, URLs, description and several
 * string fields, a float image size and two extra value strings) and converts it to and from JSON
 * text with org.json. The writers turn a single item, a list, a map of items or a map of lists
 * into JSONObject/JSONArray text, keyed by the JsonKey constant names. The readers parse that text
 * back, filling any missing or null key with an empty string, or 0 for the image size. The
 * map-of-lists form wraps each list in an object with table_sn and table_att, and
 * convStringToMapList reuses convStringToList for every inner array. JSON errors are swallowed
 * (only convStringToItem logs them), so callers get partial or empty results instead of
 * exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// รายการไฟล์แนบในฟอร์ม 
public class ItemFormAttach implements Serializable {

    /**
     * Fixed version id for Java serialization; adding, removing or retyping fields without
     * changing it can make older serialized instances deserialize with mismatched state.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Log tag passed to TraceUtility when convStringToItem fails to parse.
     */
    private static final String TAG = "ItemFormAttach";

    /**
     * Each constant's name() is used verbatim as the JSON key by every writer and reader here, so
     * renaming a constant changes the wire format and breaks reading text written earlier;
     * cache_type maps to get/setCacheType rather than a matching field name.
     */
    public enum JsonKey {
        file_id, form_sn, form_id, reply_user_id,
        att_path, att_url, att_thumbnail, att_desc,
        app_is_download, app_is_download_tb, app_is_upload, app_imagesize,
        app_sourcepath, cache_type, item_source, item_value
    }

    /**
     * Serializes one item into a JSON object string; a null item yields the empty object text "{}"
     * rather than null.
     */
    public static String convItemToString(ItemFormAttach item) {
        JSONObject json = new JSONObject();
        // org.json's put with a null value drops the key instead of writing null, so a field never
        // set is simply absent in the output, and the readers turn it back into "".
        if (item != null) {
            try {
                json.put(JsonKey.file_id.name(), item.getFile_id());
                json.put(JsonKey.form_sn.name(), item.getForm_sn());
                json.put(JsonKey.form_id.name(), item.getForm_id());
                json.put(JsonKey.reply_user_id.name(), item.getReply_user_id());
                json.put(JsonKey.att_path.name(), item.getAtt_path());
                json.put(JsonKey.att_url.name(), item.getAtt_url());
                json.put(JsonKey.att_thumbnail.name(), item.getAtt_thumbnail());
                json.put(JsonKey.att_desc.name(), item.getAtt_desc());
                json.put(JsonKey.app_is_download.name(), item.getApp_is_download());
                json.put(JsonKey.app_is_download_tb.name(), item.getApp_is_download_tb());
                json.put(JsonKey.app_is_upload.name(), item.getApp_is_upload());
                // The float is stored as a JSON number; a NaN or infinite size makes put throw
                // JSONException, and because the catch wraps all puts, only the keys already
                // written before it survive.
                json.put(JsonKey.app_imagesize.name(), item.getApp_imagesize());
                json.put(JsonKey.app_sourcepath.name(), item.getApp_sourcepath());
                json.put(JsonKey.cache_type.name(), item.getCacheType());
                json.put(JsonKey.item_source.name(), item.getItem_source());
                json.put(JsonKey.item_value.name(), item.getItem_value());
            } catch (JSONException e) {

            }
        }
        // Returned even after a swallowed exception, so a partial object string is possible.
        return json.toString();
    }
    
    /**
     * Writes a map of lists as an array of {"table_sn": key, "table_att": [items]} objects, the
     * format convStringToMapList reads back; a null map gives "" and an empty map gives "[]".
     */
    public static String convMapListToString(Map<String, List<ItemFormAttach>> map) {
        JSONArray ja_result = null;
        if (map != null) {
            // Entry order follows the map's own iteration order, which for a HashMap is not
            // insertion order.
            ja_result = new JSONArray();
            Map.Entry<String, List<ItemFormAttach>> kv;
            for (Iterator<Map.Entry<String, List<ItemFormAttach>>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
                kv = iter.next();
                String table_sn = kv.getKey();
                List<ItemFormAttach> list = kv.getValue();
                // Each list is encoded by convListToJSONArray, so a null list becomes an empty
                // array rather than a missing table_att.
                JSONArray ja_att = convListToJSONArray(list);
                JSONObject jo_temp = new JSONObject();
                try {
                    // Both puts sit in one try, so if the first fails the object is still
                    // appended, possibly empty.
                    jo_temp.put("table_sn", table_sn);
                    jo_temp.put("table_att", ja_att);
                } catch (JSONException e) {
                }
                ja_result.put(jo_temp);
            }
        }
        // The null check distinguishes a null input map from an empty one, which still produces
        // "[]".
        if (ja_result == null) {
            return "";
        }
        return ja_result.toString();
    }

    /**
     * Always returns array text; a null list gives "[]" because convListToJSONArray never returns
     * null.
     */
    public static String convListToString(List<ItemFormAttach> aList) {
        return convListToJSONArray(aList).toString();
    }

    /**
     * Builds one JSON object per list element in list order, with the same sixteen keys as
     * convItemToString.
     */
    public static JSONArray convListToJSONArray(List<ItemFormAttach> aList){
        JSONArray ja_result = new JSONArray();
        if (aList != null) {
            // The try wraps the whole loop, so an exception on one element stops the loop there:
            // earlier elements stay in the array and later ones are left out.
            try {
                for (int i = 0; i < aList.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put(JsonKey.file_id.name(), aList.get(i).getFile_id());
                    json.put(JsonKey.form_sn.name(), aList.get(i).getForm_sn());
                    json.put(JsonKey.form_id.name(), aList.get(i).getForm_id());
                    json.put(JsonKey.reply_user_id.name(), aList.get(i).getReply_user_id());
                    json.put(JsonKey.att_path.name(), aList.get(i).getAtt_path());
                    json.put(JsonKey.att_url.name(), aList.get(i).getAtt_url());
                    json.put(JsonKey.att_thumbnail.name(), aList.get(i).getAtt_thumbnail());
                    json.put(JsonKey.att_desc.name(), aList.get(i).getAtt_desc());
                    json.put(JsonKey.app_is_download.name(), aList.get(i).getApp_is_download());
                    json.put(JsonKey.app_is_download_tb.name(), aList.get(i).getApp_is_download_tb());
                    json.put(JsonKey.app_is_upload.name(), aList.get(i).getApp_is_upload());
                    json.put(JsonKey.app_imagesize.name(), aList.get(i).getApp_imagesize());
                    json.put(JsonKey.app_sourcepath.name(), aList.get(i).getApp_sourcepath());
                    json.put(JsonKey.cache_type.name(), aList.get(i).getCacheType());
                    json.put(JsonKey.item_source.name(), aList.get(i).getItem_source());
                    json.put(JsonKey.item_value.name(), aList.get(i).getItem_value());
                    ja_result.put(json);
                }
            } catch (JSONException e) {

            }
        }
        return ja_result;
    }

    /**
     * Delegates to convMapToJSONArray and maps its null result (null input) to "".
     */
    public static String convMapToString(HashMap<String, ItemFormAttach> aMap) {
        JSONArray ja_att = convMapToJSONArray(aMap);
        if (ja_att == null) {
            return "";
        }
        return ja_att.toString();
    }

    /**
     * Only the map values are written; the keys are discarded, so readers that need a key must get
     * it from a field (convStringToMap re-keys by file_id).
     */
    public static JSONArray convMapToJSONArray(HashMap<String, ItemFormAttach> aMap) {
        if (aMap != null) {
            JSONArray ja_att = new JSONArray();
            Map.Entry<String, ItemFormAttach> kv;
            for (Iterator<Map.Entry<String, ItemFormAttach>> iter = aMap.entrySet().iterator(); iter.hasNext(); ) {
                kv = iter.next();
                ItemFormAttach item = kv.getValue();
                JSONObject json = new JSONObject();
                // Unlike convListToJSONArray, the try is per entry, so a failing item is skipped
                // and the remaining entries are still written.
                try {
                    json.put(JsonKey.file_id.name(), item.getFile_id());
                    json.put(JsonKey.form_sn.name(), item.getForm_sn());
                    json.put(JsonKey.form_id.name(), item.getForm_id());
                    json.put(JsonKey.reply_user_id.name(), item.getReply_user_id());
                    json.put(JsonKey.att_path.name(), item.getAtt_path());
                    json.put(JsonKey.att_url.name(), item.getAtt_url());
                    json.put(JsonKey.att_thumbnail.name(), item.getAtt_thumbnail());
                    json.put(JsonKey.att_desc.name(), item.getAtt_desc());
                    json.put(JsonKey.app_is_download.name(), item.getApp_is_download());
                    json.put(JsonKey.app_is_download_tb.name(), item.getApp_is_download_tb());
                    json.put(JsonKey.app_is_upload.name(), item.getApp_is_upload());
                    json.put(JsonKey.app_imagesize.name(), item.getApp_imagesize());
                    json.put(JsonKey.app_sourcepath.name(), item.getApp_sourcepath());
                    json.put(JsonKey.cache_type.name(), item.getCacheType());
                    json.put(JsonKey.item_source.name(), item.getItem_source());
                    json.put(JsonKey.item_value.name(), item.getItem_value());
                    ja_att.put(json);
                } catch (JSONException e) {
                    // nothing
                }
            }
            return ja_att;
        }
        // Null is returned only for a null map; an empty map yields an empty array.
        return null;
    }
    
    /**
     * Reverses convMapListToString: every array element's table_att array is parsed into a list
     * and stored under its table_sn; null, empty or unparsable input gives an empty map, never
     * null.
     */
    public static HashMap<String, List<ItemFormAttach>> convStringToMapList(String str){
        HashMap<String, List<ItemFormAttach>> map = new HashMap<String, List<ItemFormAttach>>();
        // equalsIgnoreCase("") is just an emptiness check here; whitespace-only text still reaches
        // the parser and fails there.
        if(str != null && !str.equalsIgnoreCase("")){
            try{
                JSONArray ja_result = new JSONArray(str);
                for(int i = 0; i < ja_result.length(); i++){
                    JSONObject jo_temp = ja_result.getJSONObject(i);
                    // Starting at "" means an element without table_sn is later skipped by the
                    // check before map.put.
                    String table_sn = "";
                    if(jo_temp.has("table_sn") && !jo_temp.isNull("table_sn")){
                        table_sn = jo_temp.getString("table_sn");
                    }
                    List<ItemFormAttach> list_att = null;
                    String table_att = "";
                    if(jo_temp.has("table_att") && !jo_temp.isNull("table_att")){
                        table_att = jo_temp.getString("table_att");
                    }
                    // An absent table_att leaves table_att empty, so convStringToList returns an
                    // empty list and the entry still gets stored if it has a table_sn.
                    list_att = convStringToList(table_att);
                    // A repeated table_sn overwrites the earlier list, so with
                    // [{"table_sn":"A",...},{"table_sn":"A",...}] only the second list remains
                    // under "A".
                    if(table_sn != null && !table_sn.equalsIgnoreCase("")){
                        map.put(table_sn, list_att);
                    }
                }
            } catch (JSONException e) {
                // nothing
            } 
        }
        return map;
    }

    /**
     * Parses a JSON array of attachment objects into a list in array order; null, empty or
     * unparsable text yields an empty list, and a failure midway keeps the items already added.
     */
    public static List<ItemFormAttach> convStringToList(String str) {
        List<ItemFormAttach> aList = new ArrayList<ItemFormAttach>();
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONArray jo_att = new JSONArray(str);
                for (int i = 0; i < jo_att.length(); i++) {
                    JSONObject item = jo_att.getJSONObject(i);
                    ItemFormAttach nItem = new ItemFormAttach();
                    // Every string field follows the same rule: a missing key or JSON null becomes
                    // "", otherwise getString's value is used; e.g. [{"file_id":"7"}] yields one
                    // item with file_id "7", every other string "" and image size 0.
                    nItem.setFile_id(item.has(JsonKey.file_id.name()) && !item.isNull(JsonKey.file_id.name()) ? item.getString(JsonKey.file_id.name()) : "");
                    nItem.setForm_sn(item.has(JsonKey.form_sn.name()) && !item.isNull(JsonKey.form_sn.name()) ? item.getString(JsonKey.form_sn.name()) : "");
                    nItem.setForm_id(item.has(JsonKey.form_id.name()) && !item.isNull(JsonKey.form_id.name()) ? item.getString(JsonKey.form_id.name()) : "");
                    nItem.setReply_user_id(item.has(JsonKey.reply_user_id.name()) && !item.isNull(JsonKey.reply_user_id.name()) ? item.getString(JsonKey.reply_user_id.name()) : "");
                    nItem.setAtt_path(item.has(JsonKey.att_path.name()) && !item.isNull(JsonKey.att_path.name()) ? item.getString(JsonKey.att_path.name()) : "");
                    nItem.setAtt_url(item.has(JsonKey.att_url.name()) && !item.isNull(JsonKey.att_url.name()) ? item.getString(JsonKey.att_url.name()) : "");
                    nItem.setAtt_thumbnail(item.has(JsonKey.att_thumbnail.name()) && !item.isNull(JsonKey.att_thumbnail.name()) ? item.getString(JsonKey.att_thumbnail.name()) : "");
                    nItem.setAtt_desc(item.has(JsonKey.att_desc.name()) && !item.isNull(JsonKey.att_desc.name()) ? item.getString(JsonKey.att_desc.name()) : "");
                    nItem.setApp_is_download(item.has(JsonKey.app_is_download.name()) && !item.isNull(JsonKey.app_is_download.name()) ? item.getString(JsonKey.app_is_download.name()) : "");
                    nItem.setApp_is_download_tb(item.has(JsonKey.app_is_download_tb.name()) && !item.isNull(JsonKey.app_is_download_tb.name()) ? item.getString(JsonKey.app_is_download_tb.name()) : "");
                    nItem.setApp_is_upload(item.has(JsonKey.app_is_upload.name()) && !item.isNull(JsonKey.app_is_upload.name()) ? item.getString(JsonKey.app_is_upload.name()) : "");
                    // The size is read as a string and parsed with Float.valueOf, so both 1.5 and
                    // "1.5" give 1.5f; a missing or null key falls back to 0.
                    nItem.setApp_imagesize(item.has(JsonKey.app_imagesize.name()) && !item.isNull(JsonKey.app_imagesize.name()) ? Float.valueOf(item.getString(JsonKey.app_imagesize.name())).floatValue() : Float.valueOf("0").floatValue());
                    nItem.setApp_sourcepath(item.has(JsonKey.app_sourcepath.name()) && !item.isNull(JsonKey.app_sourcepath.name()) ? item.getString(JsonKey.app_sourcepath.name()) : "");
                    nItem.setCacheType(item.has(JsonKey.cache_type.name()) && !item.isNull(JsonKey.cache_type.name()) ? item.getString(JsonKey.cache_type.name()) : "");
                    nItem.setItem_source(item.has(JsonKey.item_source.name()) && !item.isNull(JsonKey.item_source.name()) ? item.getString(JsonKey.item_source.name()) : "");
                    nItem.setItem_value(item.has(JsonKey.item_value.name()) && !item.isNull(JsonKey.item_value.name()) ? item.getString(JsonKey.item_value.name()) : "");
                    aList.add(nItem);
                }
            } catch (JSONException e) {
                // nothing
            }
        }
        return aList;
    }

    /**
     * Same per-field parsing as convStringToList, but results are stored in a map keyed by
     * file_id, which makes file_id the identity of an attachment here.
     */
    public static HashMap<String, ItemFormAttach> convStringToMap(String str) {
        HashMap<String, ItemFormAttach> aMap = new HashMap<String, ItemFormAttach>();
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONArray jo_att = new JSONArray(str);
                for (int i = 0; i < jo_att.length(); i++) {
                    JSONObject item = jo_att.getJSONObject(i);
                    ItemFormAttach nItem = new ItemFormAttach();
                    nItem.setFile_id(item.has(JsonKey.file_id.name()) && !item.isNull(JsonKey.file_id.name()) ? item.getString(JsonKey.file_id.name()) : "");
                    nItem.setForm_sn(item.has(JsonKey.form_sn.name()) && !item.isNull(JsonKey.form_sn.name()) ? item.getString(JsonKey.form_sn.name()) : "");
                    nItem.setForm_id(item.has(JsonKey.form_id.name()) && !item.isNull(JsonKey.form_id.name()) ? item.getString(JsonKey.form_id.name()) : "");
                    nItem.setReply_user_id(item.has(JsonKey.reply_user_id.name()) && !item.isNull(JsonKey.reply_user_id.name()) ? item.getString(JsonKey.reply_user_id.name()) : "");
                    nItem.setAtt_path(item.has(JsonKey.att_path.name()) && !item.isNull(JsonKey.att_path.name()) ? item.getString(JsonKey.att_path.name()) : "");
                    nItem.setAtt_url(item.has(JsonKey.att_url.name()) && !item.isNull(JsonKey.att_url.name()) ? item.getString(JsonKey.att_url.name()) : "");
                    nItem.setAtt_thumbnail(item.has(JsonKey.att_thumbnail.name()) && !item.isNull(JsonKey.att_thumbnail.name()) ? item.getString(JsonKey.att_thumbnail.name()) : "");
                    nItem.setAtt_desc(item.has(JsonKey.att_desc.name()) && !item.isNull(JsonKey.att_desc.name()) ? item.getString(JsonKey.att_desc.name()) : "");
                    nItem.setApp_is_download(item.has(JsonKey.app_is_download.name()) && !item.isNull(JsonKey.app_is_download.name()) ? item.getString(JsonKey.app_is_download.name()) : "");
                    nItem.setApp_is_download_tb(item.has(JsonKey.app_is_download_tb.name()) && !item.isNull(JsonKey.app_is_download_tb.name()) ? item.getString(JsonKey.app_is_download_tb.name()) : "");
                    nItem.setApp_is_upload(item.has(JsonKey.app_is_upload.name()) && !item.isNull(JsonKey.app_is_upload.name()) ? item.getString(JsonKey.app_is_upload.name()) : "");
                    nItem.setApp_imagesize(item.has(JsonKey.app_imagesize.name()) && !item.isNull(JsonKey.app_imagesize.name()) ? Float.valueOf(item.getString(JsonKey.app_imagesize.name())).floatValue() : Float.valueOf("0").floatValue());
                    nItem.setApp_sourcepath(item.has(JsonKey.app_sourcepath.name()) && !item.isNull(JsonKey.app_sourcepath.name()) ? item.getString(JsonKey.app_sourcepath.name()) : "");
                    nItem.setCacheType(item.has(JsonKey.cache_type.name()) && !item.isNull(JsonKey.cache_type.name()) ? item.getString(JsonKey.cache_type.name()) : "");
                    nItem.setItem_source(item.has(JsonKey.item_source.name()) && !item.isNull(JsonKey.item_source.name()) ? item.getString(JsonKey.item_source.name()) : "");
                    nItem.setItem_value(item.has(JsonKey.item_value.name()) && !item.isNull(JsonKey.item_value.name()) ? item.getString(JsonKey.item_value.name()) : "");
                    // Items sharing a file_id overwrite each other, so the last one wins; items
                    // without a file_id all collapse onto the "" key.
                    aMap.put(nItem.getFile_id(), nItem);
                }
            } catch (JSONException e) {
                // nothing
            }
        }
        return aMap;
    }

    /**
     * Parses one JSON object into an item, returning null for null, empty or unparsable text.
     */
    public static ItemFormAttach convStringToItem(String str) {
        ItemFormAttach item = null;
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONObject item_json = new JSONObject(str);
                // The item is created before the fields are filled, so an error thrown by a later
                // getString still returns a partly filled item, while an error in the JSONObject
                // constructor leaves it null.
                item = new ItemFormAttach();
                item.setFile_id(item_json.has(JsonKey.file_id.name()) && !item_json.isNull(JsonKey.file_id.name()) ? item_json.getString(JsonKey.file_id.name()) : "");
                item.setForm_sn(item_json.has(JsonKey.form_sn.name()) && !item_json.isNull(JsonKey.form_sn.name()) ? item_json.getString(JsonKey.form_sn.name()) : "");
                item.setForm_id(item_json.has(JsonKey.form_id.name()) && !item_json.isNull(JsonKey.form_id.name()) ? item_json.getString(JsonKey.form_id.name()) : "");
                item.setReply_user_id(item_json.has(JsonKey.reply_user_id.name()) && !item_json.isNull(JsonKey.reply_user_id.name()) ? item_json.getString(JsonKey.reply_user_id.name()) : "");
                item.setAtt_path(item_json.has(JsonKey.att_path.name()) && !item_json.isNull(JsonKey.att_path.name()) ? item_json.getString(JsonKey.att_path.name()) : "");
                item.setAtt_url(item_json.has(JsonKey.att_url.name()) && !item_json.isNull(JsonKey.att_url.name()) ? item_json.getString(JsonKey.att_url.name()) : "");
                item.setAtt_thumbnail(item_json.has(JsonKey.att_thumbnail.name()) && !item_json.isNull(JsonKey.att_thumbnail.name()) ? item_json.getString(JsonKey.att_thumbnail.name()) : "");
                item.setAtt_desc(item_json.has(JsonKey.att_desc.name()) && !item_json.isNull(JsonKey.att_desc.name()) ? item_json.getString(JsonKey.att_desc.name()) : "");
                item.setApp_is_download(item_json.has(JsonKey.app_is_download.name()) && !item_json.isNull(JsonKey.app_is_download.name()) ? item_json.getString(JsonKey.app_is_download.name()) : "");
                item.setApp_is_download_tb(item_json.has(JsonKey.app_is_download_tb.name()) && !item_json.isNull(JsonKey.app_is_download_tb.name()) ? item_json.getString(JsonKey.app_is_download_tb.name()) : "");
                item.setApp_is_upload(item_json.has(JsonKey.app_is_upload.name()) && !item_json.isNull(JsonKey.app_is_upload.name()) ? item_json.getString(JsonKey.app_is_upload.name()) : "");
                item.setApp_imagesize(item_json.has(JsonKey.app_imagesize.name()) && !item_json.isNull(JsonKey.app_imagesize.name()) ? Float.valueOf(item_json.getString(JsonKey.app_imagesize.name())).floatValue() : Float.valueOf("0").floatValue());
                item.setApp_sourcepath(item_json.has(JsonKey.app_sourcepath.name()) && !item_json.isNull(JsonKey.app_sourcepath.name()) ? item_json.getString(JsonKey.app_sourcepath.name()) : "");
                item.setCacheType(item_json.has(JsonKey.cache_type.name()) && !item_json.isNull(JsonKey.cache_type.name()) ? item_json.getString(JsonKey.cache_type.name()) : "");
                item.setItem_source(item_json.has(JsonKey.item_source.name()) && !item_json.isNull(JsonKey.item_source.name()) ? item_json.getString(JsonKey.item_source.name()) : "");
                item.setItem_value(item_json.has(JsonKey.item_value.name()) && !item_json.isNull(JsonKey.item_value.name()) ? item_json.getString(JsonKey.item_value.name()) : "");
            } catch (JSONException e) {
                // The only parser here that records its failure, at verbose level under TAG.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Produces a new item holding the same field values; since the shared objects are immutable
     * Strings, later setter calls on either copy do not affect the other.
     */
    public ItemFormAttach buildClone() {
        ItemFormAttach nAttItem = new ItemFormAttach();
        nAttItem.setFile_id(this.strFile_id);
        nAttItem.setForm_sn(this.strForm_sn);
        nAttItem.setForm_id(this.strForm_id);
        nAttItem.setReply_user_id(this.strReply_user_id);
        nAttItem.setAtt_path(this.strAtt_path);
        nAttItem.setAtt_url(this.strAtt_url);
        nAttItem.setAtt_thumbnail(this.strAtt_thumbnail);
        nAttItem.setAtt_desc(this.strAtt_desc);
        nAttItem.setApp_is_download(this.strApp_is_download);
        nAttItem.setApp_is_download_tb(this.strApp_is_download_tb);
        nAttItem.setApp_is_upload(this.strApp_is_upload);
        nAttItem.setApp_imagesize(this.fltApp_imagesize);
        nAttItem.setApp_sourcepath(this.strApp_sourcepath);
        // cache_type, item_source and item_value are read directly instead of through getters,
        // like the other fields, so a null here is copied as null.
        nAttItem.setCacheType(this.cache_type);
        nAttItem.setItem_source(this.item_source);
        nAttItem.setItem_value(this.item_value);
        return nAttItem;
    }

    /**
     * Returns 0 for an item whose size was never set, the same value the readers use when the key
     * is absent.
     */
    public float getApp_imagesize() {
        return this.fltApp_imagesize;
    }

    public String getApp_is_download() {
        return this.strApp_is_download;
    }

    public String getApp_is_download_tb() {
        return this.strApp_is_download_tb;
    }

    public String getApp_is_upload() {
        return this.strApp_is_upload;
    }

    public String getApp_sourcepath() {
        return this.strApp_sourcepath;
    }

    public String getAtt_desc() {
        return this.strAtt_desc;
    }

    public String getAtt_path() {
        return this.strAtt_path;
    }

    public String getAtt_thumbnail() {
        return this.strAtt_thumbnail;
    }

    public String getAtt_url() {
        return this.strAtt_url;
    }

    public String getCacheType() {
        return this.cache_type;
    }

    public String getFile_id() {
        return this.strFile_id;
    }

    public String getForm_id() {
        return this.strForm_id;
    }

    public String getForm_sn() {
        return this.strForm_sn;
    }

    /**
     * Never null unless a caller sets null explicitly, because the field starts as "".
     */
    public String getItem_source() {
        return item_source;
    }
    
    public String getItem_value() {
        return item_value;
    }
    
    public String getReply_user_id() {
        return this.strReply_user_id;
    }

    public void setApp_imagesize(float fltApp_imagesize) {
        this.fltApp_imagesize = fltApp_imagesize;
    }

    public void setApp_is_download(String strApp_is_download) {
        this.strApp_is_download = strApp_is_download;
    }

    public void setApp_is_download_tb(String strApp_is_download_tb) {
        this.strApp_is_download_tb = strApp_is_download_tb;
    }

    public void setApp_is_upload(String strApp_is_upload) {
        this.strApp_is_upload = strApp_is_upload;
    }

    public void setApp_sourcepath(String strApp_sourcepath) {
        this.strApp_sourcepath = strApp_sourcepath;
    }

    public void setAtt_desc(String strAtt_desc) {
        this.strAtt_desc = strAtt_desc;
    }

    public void setAtt_path(String strAtt_path) {
        this.strAtt_path = strAtt_path;
    }

    public void setAtt_thumbnail(String strAtt_thumbnail) {
        this.strAtt_thumbnail = strAtt_thumbnail;
    }

    public void setAtt_url(String strAtt_url) {
        this.strAtt_url = strAtt_url;
    }

    public void setCacheType(String cache_type) {
        this.cache_type = cache_type;
    }

    public void setFile_id(String strFile_id) {
        this.strFile_id = strFile_id;
    }

    public void setForm_id(String strForm_id) {
        this.strForm_id = strForm_id;
    }

    public void setForm_sn(String strForm_sn){
        this.strForm_sn = strForm_sn;
    }

    public void setItem_source(String item_source){
        this.item_source = item_source;
    }
    
    public void setItem_value(String item_value) {
        this.item_value = item_value;
    }
    
    public void setReply_user_id(String strReply_user_id) {
        this.strReply_user_id = strReply_user_id;
    }
    
    /**
     * These strings and the three below have no initializer, so they stay null until set; the
     * writers then leave their keys out of the JSON entirely.
     */
    private String      strFile_id,
                        strForm_sn, strForm_id, strReply_user_id, strAtt_path,
                        strAtt_url, strAtt_thumbnail, strAtt_desc, strApp_is_download,
                        strApp_is_download_tb, strApp_is_upload;
    
    /**
     * Defaults to 0; the readers also use 0 when the key is missing, so "absent" and "zero" cannot
     * be told apart after a round trip.
     */
    private float       fltApp_imagesize;

    private String      strApp_sourcepath;

    private String      cache_type;
    
    /**
     * Starting at "" means a fresh item still serializes item_source and item_value as empty
     * strings, unlike the null-initialized fields, whose keys are omitted.
     */
    private String      item_source = "";
    
    private String      item_value = "";
}
