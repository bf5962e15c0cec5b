/*
 * Carries one attendance record and converts it, or a list of them, to and from JSON text with
 * org.json. The writers put each field under the key named by a JsonKey constant and hand the
 * nested abnormal and photo lists to ItemAtdAbnormalNew and ItemAttendAddPhoto. The readers do the
 * reverse, and use 0 or an empty string for any key that is missing or JSON null. Each method
 * catches JSONException itself, so callers get a partial, empty or null result instead of an
 * exception. The reset flag lives in memory only and is never written to or read from JSON.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable as a second route besides JSON; unlike the JSON methods, Java
 * serialization also carries the reset flag, because it is a non-transient field.
 */
public class ItemAtdNew implements Serializable {

    private static final String TAG = ItemAtdNew.class.getSimpleName();

    /**
     * Changing this number makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int group_sn;
    private String working_date;
    private int class_sn;
    private String class_name;
    private String class_type;
    private int work_sn;
    private String time_zone;
    private String workin_time;
    private String work_dttm;
    private String work_loc_name;
    private String work_addr;
    private String work_addr_lat;
    private String work_addr_lng;
    /**
     * Written under the abnormal_situation key through ItemAtdAbnormalNew.convListToJSONArray and
     * rebuilt through ItemAtdAbnormalNew.convStringToList; a new item holds null here until set.
     */
    private List<ItemAtdAbnormalNew> abnormal_situation;
    private String desc;
    private List<ItemAttendAddPhoto> photos;
    /**
     * Read and written under the JSON key app_flag_compare_loc_type, not compare_loc_type, so the
     * field name and the key name differ.
     */
    private String compare_loc_type;
    private String workoff_time;
    private String segment_type;
    private String segment_start_time;

    /**
     * The only field with an explicit default; the JSON readers never set it, so a parsed item
     * always carries false.
     */
    private boolean isReset_AbnormalTimeStatus = false;

    /**
     * Each constant's name() is the JSON key, so renaming a constant changes the key in the text,
     * and older text then falls back to the default for that field; declaration order is not used.
     */
    public enum JsonKey{
        group_sn, working_date, class_sn, class_name, class_type, work_sn, time_zone,
        workin_time, work_dttm, work_loc_name, work_addr, work_addr_lat, work_addr_lng,
        abnormal_situation, desc, photos, app_flag_compare_loc_type,  workoff_time, segment_type, segment_start_time
    }

    /**
     * Builds a JSON object string from one item. A null item gives "{}". workoff_time is
     * written here, as convListToJSONArray also writes it.
     */
    public static String convItemToString(ItemAtdNew item){
        // A JSONException part way through is swallowed and the keys put before it are kept, so
        // the returned string is always valid JSON.
        JSONObject json = new JSONObject();

        if(item != null){
            try {
                // org.json drops a key whose value is null, so a String field holding null leaves
                // its key out, and convStringToItem later reads that absent key back as an empty
                // string.
                json.put(JsonKey.group_sn.name(), item.getGroup_sn());
                json.put(JsonKey.working_date.name(), item.getWorking_date());
                json.put(JsonKey.class_sn.name(), item.getClass_sn());
                json.put(JsonKey.class_name.name(), item.getClass_name());
                json.put(JsonKey.class_type.name(), item.getClass_type());
                json.put(JsonKey.work_sn.name(), item.getWork_sn());
                json.put(JsonKey.time_zone.name(), item.getTime_zone());
                json.put(JsonKey.workin_time.name(), item.getWorkin_time());
                json.put(JsonKey.work_dttm.name(), item.getWork_dttm());
                json.put(JsonKey.work_loc_name.name(), item.getWork_loc_name());
                json.put(JsonKey.work_addr.name(), item.getWork_addr());
                json.put(JsonKey.work_addr_lat.name(), item.getWork_addr_lat());
                json.put(JsonKey.work_addr_lng.name(), item.getWork_addr_lng());
                // Whatever the nested converter returns is stored as the value; the readers fetch
                // it back with getString and pass that text to the nested convStringToList.
                json.put(JsonKey.abnormal_situation.name(), ItemAtdAbnormalNew.convListToJSONArray(item.getAbnormal_situation()));
                json.put(JsonKey.desc.name(), item.getDesc());
                json.put(JsonKey.photos.name(), ItemAttendAddPhoto.convListToJSONArray(item.getPhotos()));
                json.put(JsonKey.app_flag_compare_loc_type.name(), item.getCompareLoc_type());
                json.put(JsonKey.workoff_time.name(), item.getWorkoff_time());
                // Segment keys come last and, like the other String keys, are left out when the
                // field is null.
                json.put(JsonKey.segment_type.name(), item.getSegment_type());
                json.put(JsonKey.segment_start_time.name(), item.getSegment_start_time());
            } catch (JSONException e) {
            }
        }
        return json.toString();
    }

    /**
     * Builds the same object as convItemToString but without the app_flag_compare_loc_type and
     * workoff_time keys, which are not put here; a null item gives "{}", and a JSONException keeps
     * the keys put before it.
     */
    public static String convItemToStringForSend(ItemAtdNew item){

        JSONObject json = new JSONObject();

        if(item != null) {
            try {
                json.put(JsonKey.group_sn.name(), item.getGroup_sn());
                json.put(JsonKey.working_date.name(), item.getWorking_date());
                json.put(JsonKey.class_sn.name(), item.getClass_sn());
                json.put(JsonKey.class_name.name(), item.getClass_name());
                json.put(JsonKey.class_type.name(), item.getClass_type());
                json.put(JsonKey.work_sn.name(), item.getWork_sn());
                json.put(JsonKey.time_zone.name(), item.getTime_zone());
                json.put(JsonKey.workin_time.name(), item.getWorkin_time());
                json.put(JsonKey.work_dttm.name(), item.getWork_dttm());
                json.put(JsonKey.work_loc_name.name(), item.getWork_loc_name());
                json.put(JsonKey.work_addr.name(), item.getWork_addr());
                json.put(JsonKey.work_addr_lat.name(), item.getWork_addr_lat());
                json.put(JsonKey.work_addr_lng.name(), item.getWork_addr_lng());
                json.put(JsonKey.abnormal_situation.name(), ItemAtdAbnormalNew.convListToJSONArray(item.getAbnormal_situation()));
                json.put(JsonKey.desc.name(), item.getDesc());
                json.put(JsonKey.photos.name(), ItemAttendAddPhoto.convListToJSONArray(item.getPhotos()));
                json.put(JsonKey.segment_type.name(), item.getSegment_type());
                json.put(JsonKey.segment_start_time.name(), item.getSegment_start_time());
            } catch (JSONException e) {
            }
        }
        return json.toString();

    }

    /**
     * Returns a new array with one object per list element, in list order, using the same keys as
     * convItemToString; a null or empty list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemAtdNew> items){

        JSONArray jsonArray = new JSONArray();

        if(items != null) {
            // A single try covers the whole loop, so a JSONException on element i ends it:
            // elements 0 to i-1 stay in the array, and element i and everything after it are
            // dropped.
            try {
                for(int i=0; i < items.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put(JsonKey.group_sn.name(), items.get(i).getGroup_sn());
                    json.put(JsonKey.working_date.name(), items.get(i).getWorking_date());
                    json.put(JsonKey.class_sn.name(), items.get(i).getClass_sn());
                    json.put(JsonKey.class_name.name(), items.get(i).getClass_name());
                    json.put(JsonKey.class_type.name(), items.get(i).getClass_type());
                    json.put(JsonKey.work_sn.name(), items.get(i).getWork_sn());
                    json.put(JsonKey.time_zone.name(), items.get(i).getTime_zone());
                    json.put(JsonKey.workin_time.name(), items.get(i).getWorkin_time());
                    json.put(JsonKey.work_dttm.name(), items.get(i).getWork_dttm());
                    json.put(JsonKey.work_loc_name.name(), items.get(i).getWork_loc_name());
                    json.put(JsonKey.work_addr.name(), items.get(i).getWork_addr());
                    json.put(JsonKey.work_addr_lat.name(), items.get(i).getWork_addr_lat());
                    json.put(JsonKey.work_addr_lng.name(), items.get(i).getWork_addr_lng());
                    json.put(JsonKey.abnormal_situation.name(), ItemAtdAbnormalNew.convListToJSONArray(items.get(i).getAbnormal_situation()));
                    json.put(JsonKey.desc.name(), items.get(i).getDesc());
                    json.put(JsonKey.photos.name(), ItemAttendAddPhoto.convListToJSONArray(items.get(i).getPhotos()));
                    json.put(JsonKey.app_flag_compare_loc_type.name(), items.get(i).getCompareLoc_type());
                    json.put(JsonKey.workoff_time.name(), items.get(i).getWorkoff_time());
                    json.put(JsonKey.segment_type.name(), items.get(i).getSegment_type());
                    json.put(JsonKey.segment_start_time.name(), items.get(i).getSegment_start_time());

                    // Added only after all its keys are put, so an element that fails never
                    // appears half filled.
                    jsonArray.put(json);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    /**
     * Text form of convListToJSONArray, so a null list gives "[]".
     */
    public static String convListToString(List<ItemAtdNew> items){
        JSONArray jsonArray = convListToJSONArray(items);
        return jsonArray.toString();
    }

    /**
     * Returns null for a null or empty string, or when the text is not a JSON object, since atdnew
     * is created only after the JSONObject parse succeeds. Once it exists, a later JSONException
     * leaves the item partly filled by the setters already run, and that item is returned.
     */
    public static ItemAtdNew convStringToItem(String str){

        ItemAtdNew atdnew = null;
        // Comparing with "" while ignoring case is only an emptiness check; whitespace-only text
        // still goes to the parser.
        if(str != null && !str.equalsIgnoreCase("")) {
            JSONObject json;
            try {
                json = new JSONObject(str);
                atdnew = new ItemAtdNew();

                // Each key is read only when it is present and not JSON null; otherwise the
                // default is used, 0 for int fields and "" for strings. For example
                // {"group_sn":null} sets group_sn to 0 and leaves every String field "", not null.
                atdnew.setGroup_sn(((json.has(JsonKey.group_sn.name())) && !json.isNull(JsonKey.group_sn.name())) ? json.getInt(JsonKey.group_sn.name()) : 0);
                atdnew.setWorking_date(((json.has(JsonKey.working_date.name())) && !json.isNull(JsonKey.working_date.name())) ? json.getString(JsonKey.working_date.name()) : "");
                atdnew.setClass_sn(((json.has(JsonKey.class_sn.name())) && !json.isNull(JsonKey.class_sn.name())) ? json.getInt(JsonKey.class_sn.name()) : 0);
                atdnew.setClass_name(((json.has(JsonKey.class_name.name())) && !json.isNull(JsonKey.class_name.name())) ? json.getString(JsonKey.class_name.name()) : "");
                atdnew.setClass_type(((json.has(JsonKey.class_type.name())) && !json.isNull(JsonKey.class_type.name())) ? json.getString(JsonKey.class_type.name()) : "");
                atdnew.setWork_sn(((json.has(JsonKey.work_sn.name())) && !json.isNull(JsonKey.work_sn.name())) ? json.getInt(JsonKey.work_sn.name()) : 0);
                atdnew.setTime_zone(((json.has(JsonKey.time_zone.name())) && !json.isNull(JsonKey.time_zone.name())) ? json.getString(JsonKey.time_zone.name()) : "");
                atdnew.setWorkin_time(((json.has(JsonKey.workin_time.name())) && !json.isNull(JsonKey.workin_time.name())) ? json.getString(JsonKey.workin_time.name()) : "");
                atdnew.setWork_dttm(((json.has(JsonKey.work_dttm.name())) && !json.isNull(JsonKey.work_dttm.name())) ? json.getString(JsonKey.work_dttm.name()) : "");
                atdnew.setWork_loc_name(((json.has(JsonKey.work_loc_name.name())) && !json.isNull(JsonKey.work_loc_name.name())) ? json.getString(JsonKey.work_loc_name.name()) : "");
                atdnew.setWork_addr(((json.has(JsonKey.work_addr.name())) && !json.isNull(JsonKey.work_addr.name())) ? json.getString(JsonKey.work_addr.name()) : "");
                atdnew.setWork_addr_lat(((json.has(JsonKey.work_addr_lat.name())) && !json.isNull(JsonKey.work_addr_lat.name())) ? json.getString(JsonKey.work_addr_lat.name()) : "");
                atdnew.setWork_addr_lng(((json.has(JsonKey.work_addr_lng.name())) && !json.isNull(JsonKey.work_addr_lng.name())) ? json.getString(JsonKey.work_addr_lng.name()) : "");
                // The nested value is fetched as text and parsed again by the nested class; a
                // missing or null key passes "", and the list set is whatever
                // ItemAtdAbnormalNew.convStringToList returns for that.
                atdnew.setAbnormal_situation(ItemAtdAbnormalNew.convStringToList(((json.has(JsonKey.abnormal_situation.name())) && !json.isNull(JsonKey.abnormal_situation.name())) ? json.getString(JsonKey.abnormal_situation.name()) : ""));
                atdnew.setDesc(((json.has(JsonKey.desc.name())) && !json.isNull(JsonKey.desc.name())) ? json.getString(JsonKey.desc.name()) : "");
                atdnew.setPhotos(ItemAttendAddPhoto.convStringToList(((json.has(JsonKey.photos.name())) && !json.isNull(JsonKey.photos.name())) ? json.getString(JsonKey.photos.name()) : ""));
                // Reads the key app_flag_compare_loc_type into compare_loc_type, the same key
                // convItemToString writes.
                atdnew.setCompareLoc_type(((json.has(JsonKey.app_flag_compare_loc_type.name())) && !json.isNull(JsonKey.app_flag_compare_loc_type.name())) ? json.getString(JsonKey.app_flag_compare_loc_type.name()) : "");
                atdnew.setWorkoff_time(json.has(JsonKey.workoff_time.name()) && !json.isNull(JsonKey.workoff_time.name())? json.getString(JsonKey.workoff_time.name()) : "");
                atdnew.setSegment_type(json.has(JsonKey.segment_type.name()) && !json.isNull(JsonKey.segment_type.name())? json.getString(JsonKey.segment_type.name()) : "");
                atdnew.setSegment_start_time(json.has(JsonKey.segment_start_time.name()) && !json.isNull(JsonKey.segment_start_time.name())? json.getString(JsonKey.segment_start_time.name()) : "");

            } catch (JSONException e) {
                // Only the exception message is logged, at verbose level; the method still returns
                // atdnew, whether null or partly filled.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
            }
        }

        return atdnew;
    }

    /**
     * Always returns a non-null list, empty for null or empty text. Each array element must be a
     * JSON object; the first one that is not, or any other JSONException, stops parsing, and the
     * items added before it are returned.
     */
    public static List<ItemAtdNew> convStringToList(String str){

        List<ItemAtdNew> list = new ArrayList<>();

        if(str != null && !str.equalsIgnoreCase("")){
            JSONArray jsonArray;

            try {
                jsonArray = new JSONArray(str);
                for(int i=0; i < jsonArray.length(); i++) {
                    // Defaults match convStringToItem, 0 for missing or null ints and "" for
                    // strings, so both readers build the same item from the same object.
                    JSONObject json = jsonArray.getJSONObject(i);
                    ItemAtdNew atdNew = new ItemAtdNew();
                    atdNew.setGroup_sn(((json.has(JsonKey.group_sn.name())) && !json.isNull(JsonKey.group_sn.name())) ? json.getInt(JsonKey.group_sn.name()) : 0);
                    atdNew.setWorking_date(((json.has(JsonKey.working_date.name())) && !json.isNull(JsonKey.working_date.name())) ? json.getString(JsonKey.working_date.name()) : "");
                    atdNew.setClass_sn(((json.has(JsonKey.class_sn.name())) && !json.isNull(JsonKey.class_sn.name())) ? json.getInt(JsonKey.class_sn.name()) : 0);
                    atdNew.setClass_name(((json.has(JsonKey.class_name.name())) && !json.isNull(JsonKey.class_name.name())) ? json.getString(JsonKey.class_name.name()) : "");
                    atdNew.setClass_type(((json.has(JsonKey.class_type.name())) && !json.isNull(JsonKey.class_type.name())) ? json.getString(JsonKey.class_type.name()) : "");
                    atdNew.setWork_sn(((json.has(JsonKey.work_sn.name())) && !json.isNull(JsonKey.work_sn.name())) ? json.getInt(JsonKey.work_sn.name()) : 0);
                    atdNew.setTime_zone(((json.has(JsonKey.time_zone.name())) && !json.isNull(JsonKey.time_zone.name())) ? json.getString(JsonKey.time_zone.name()) : "");
                    atdNew.setWorkin_time(((json.has(JsonKey.workin_time.name())) && !json.isNull(JsonKey.workin_time.name())) ? json.getString(JsonKey.workin_time.name()) : "");
                    atdNew.setWork_dttm(((json.has(JsonKey.work_dttm.name())) && !json.isNull(JsonKey.work_dttm.name())) ? json.getString(JsonKey.work_dttm.name()) : "");
                    atdNew.setWork_loc_name(((json.has(JsonKey.work_loc_name.name())) && !json.isNull(JsonKey.work_loc_name.name())) ? json.getString(JsonKey.work_loc_name.name()) : "");
                    atdNew.setWork_addr(((json.has(JsonKey.work_addr.name())) && !json.isNull(JsonKey.work_addr.name())) ? json.getString(JsonKey.work_addr.name()) : "");
                    atdNew.setWork_addr_lat(((json.has(JsonKey.work_addr_lat.name())) && !json.isNull(JsonKey.work_addr_lat.name())) ? json.getString(JsonKey.work_addr_lat.name()) : "");
                    atdNew.setWork_addr_lng(((json.has(JsonKey.work_addr_lng.name())) && !json.isNull(JsonKey.work_addr_lng.name())) ? json.getString(JsonKey.work_addr_lng.name()) : "");
                    atdNew.setAbnormal_situation(ItemAtdAbnormalNew.convStringToList(((json.has(JsonKey.abnormal_situation.name())) && !json.isNull(JsonKey.abnormal_situation.name())) ? json.getString(JsonKey.abnormal_situation.name()) : ""));
                    atdNew.setDesc(((json.has(JsonKey.desc.name())) && !json.isNull(JsonKey.desc.name())) ? json.getString(JsonKey.desc.name()) : "");
                    atdNew.setPhotos(ItemAttendAddPhoto.convStringToList(((json.has(JsonKey.photos.name())) && !json.isNull(JsonKey.photos.name())) ? json.getString(JsonKey.photos.name()) : ""));
                    atdNew.setCompareLoc_type(((json.has(JsonKey.app_flag_compare_loc_type.name())) && !json.isNull(JsonKey.app_flag_compare_loc_type.name())) ? json.getString(JsonKey.app_flag_compare_loc_type.name()) : "");
                    atdNew.setWorkoff_time(json.has(JsonKey.workoff_time.name()) && !json.isNull(JsonKey.workoff_time.name())? json.getString(JsonKey.workoff_time.name()): "");
                    atdNew.setSegment_type(json.has(JsonKey.segment_type.name()) && !json.isNull(JsonKey.segment_type.name())? json.getString(JsonKey.segment_type.name()): "");
                    atdNew.setSegment_start_time(json.has(JsonKey.segment_start_time.name()) && !json.isNull(JsonKey.segment_start_time.name())? json.getString(JsonKey.segment_start_time.name()): "");

                    // Appended only after all its setters succeed, so an element that fails is
                    // never in the result.
                    list.add(atdNew);
                }
            } catch (JSONException e) {
            }
        }

        return list;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this item and in later
     * JSON output.
     */
    public List<ItemAtdAbnormalNew> getAbnormal_situation() {
        return abnormal_situation;
    }

    /**
     * Changed only by setApp_flag_reset_AbnormalTimeStatus; JSON round trips leave it as it is.
     */
    public boolean getApp_flag_reset_AbnormalTimeStatus(){
        return this.isReset_AbnormalTimeStatus;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getClass_sn() {
        return class_sn;
    }

    public String getClass_type() {
        return class_type;
    }

    /**
     * Backs the app_flag_compare_loc_type key in convItemToString and convListToJSONArray;
     * convItemToStringForSend leaves that key out.
     */
    public String getCompareLoc_type(){
        return this.compare_loc_type;
    }

    public String getDesc() {
        return desc;
    }

    public int getGroup_sn() {
        return group_sn;
    }

    /**
     * Like getAbnormal_situation, returns the field itself, which is null on an item that was
     * never parsed or set.
     */
    public List<ItemAttendAddPhoto> getPhotos() {
        return photos;
    }

    public String getSegment_start_time() {
        return segment_start_time;
    }

    public String getSegment_type(){
        return this.segment_type;
    }
    public String getTime_zone() {
        return time_zone;
    }

    public String getWork_addr() {
        return work_addr;
    }

    public String getWork_addr_lat() {
        return work_addr_lat;
    }

    public String getWork_addr_lng() {
        return work_addr_lng;
    }

    public String getWork_dttm() {
        return work_dttm;
    }

    public String getWork_loc_name() {
        return work_loc_name;
    }

    public int getWork_sn() {
        return work_sn;
    }

    public String getWorkin_time() {
        return workin_time;
    }

    public String getWorking_date() {
        return working_date;
    }

    /**
     * Written by convItemToString and convListToJSONArray but not by convItemToStringForSend.
     */
    public String getWorkoff_time(){
        return this.workoff_time;
    }

    /**
     * Keeps the caller's list object, not a copy, so the caller and this item share it.
     */
    public void setAbnormal_situation(List<ItemAtdAbnormalNew> abnormal_situation) {
        this.abnormal_situation = abnormal_situation;
    }

    /**
     * The only way to change the reset flag; none of the JSON readers call it.
     */
    public void setApp_flag_reset_AbnormalTimeStatus(boolean b){
        this.isReset_AbnormalTimeStatus = b;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_sn(int class_sn) {
        this.class_sn = class_sn;
    }

    public void setClass_type(String class_type){
        this.class_type = class_type;
    }

    public void setCompareLoc_type(String type){
        this.compare_loc_type = type;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroup_sn(int group_sn) {
        this.group_sn = group_sn;
    }

    /**
     * Stores the caller's list itself; a null here reaches ItemAttendAddPhoto.convListToJSONArray
     * as null when the item is written.
     */
    public void setPhotos(List<ItemAttendAddPhoto> photos) {
        this.photos = photos;
    }

    public void setSegment_start_time(String segment_start_time) {
        this.segment_start_time = segment_start_time;
    }

    public void setSegment_type(String segment_type){
        this.segment_type = segment_type;
    }
    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public void setWork_addr(String work_addr) {
        this.work_addr = work_addr;
    }

    public void setWork_addr_lat(String work_addr_lat) {
        this.work_addr_lat = work_addr_lat;
    }

    public void setWork_addr_lng(String work_addr_lng) {
        this.work_addr_lng = work_addr_lng;
    }

    public void setWork_dttm(String work_dttm) {
        this.work_dttm = work_dttm;
    }

    public void setWork_loc_name(String work_loc_name) {
        this.work_loc_name = work_loc_name;
    }

    public void setWork_sn(int work_sn) {
        this.work_sn = work_sn;
    }

    public void setWorkin_time(String workin_time) {
        this.workin_time = workin_time;
    }

    public void setWorking_date(String working_date) {
        this.working_date = working_date;
    }

    /**
     * Parsed items get "" here when the key is absent, while a newly constructed item holds null
     * until this is called.
     */
    public void setWorkoff_time(String workoff_time) {
        this.workoff_time = workoff_time;
    }

}
