/*
 * Holds one location record (identifiers, address, coordinates, radius, Wi-Fi and NFC hardware
 * addresses, plus display flags and group data) and converts it to and from org.json text. Two
 * writers build JSON from getters: one for a single item, one for a list, which convListToString
 * turns into text. Two readers parse text back through the setters, filling any absent or
 * JSON-null key with "", 0 or false. Every converter catches JSONException, traces it and returns
 * what was built so far instead of throwing, so callers must be ready for partial results.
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
 * Every instance field is a String, int or boolean, so default Java serialization covers the whole
 * object without custom hooks.
 */
public class ItemAtdGroupLocNew implements Serializable {

    /**
     * Tag passed to TraceUtility so JSON errors from all four converters show this class's simple
     * name.
     */
    static final private String TAG = ItemAtdGroupLocNew.class.getSimpleName();
    /**
     * Fixed stream version for Serializable; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    static final private long serialVersionUID = 1L;

    /**
     * Constants naming kinds of location; the loc_type field below is a plain String, so nothing
     * in this class ties its stored value to these constants.
     */
    public enum loc_type {
        cust_owner,
        cust_other,
        equ_owner,
        equ_other,
        my_position,
        no_result
    }

    // json 字串中的欄位名稱
    public enum JsonKey {
        /**
         * name() of each constant is the literal JSON key used by both writers and both readers,
         * so renaming a constant changes the wire format and old text would then read back as
         * defaults for that field.
         */
        loc_sn,
        loc_name,
        loc_type,
        loc_address,
        loc_lat,
        loc_lng,
        loc_radius,
        wifi_mac_addr,
        nfc_tag_uid,
        /**
         * Keys need not match field names: isSelected maps to blnIsSelected, groupName to
         * strGroupName and groupCount to intGroupCount.
         */
        isSelected,
        isShowGroup,
        isShowData,
        groupName,
        groupCount,
        app_flag_between_distance,
        app_flag_marker_key
    }

    // 當下地點流水號
    private String loc_sn;

    // 當下地點名稱、客戶/設備名稱
    private String loc_name;

    // 當下地點類型
    private String loc_type;

    // 當下地點之地址，淺白說明
    private String loc_address;

    // 當下地點之經緯度
    private String loc_lat;
    /**
     * Coordinates are kept as strings, written as JSON strings and read back with getString, so no
     * numeric rounding happens in this class.
     */
    private String loc_lng;

    // 當下定義此地點之有效距離
    private int loc_radius;

    // 當下連接到之 SSID 之硬體位址(hex)
    private String wifi_mac_addr;

    // 當下讀取到的 NFC-TAG 之硬體位址(hex)
    private String nfc_tag_uid;

    // 是否被選取
    private boolean blnIsSelected;

    // 是否顯示群組名稱
    private boolean blnIsShowGroup;

    // 是否顯示資料內容
    private boolean blnIsShowData;

    // 下方資料之群組名稱
    private String strGroupName;

    // 下方資料之群組總數
    private int intGroupCount;

    // for APP 與前一位置之距離
    private int app_flag_between_distance;

    // for APP 此位置之標記顯示
    private String app_flag_marker_key;

    /**
     * Builds one JSON object from the item's getters and returns its text; it never returns null.
     */
    public static String convItemToString(ItemAtdGroupLocNew item) {
        JSONObject mJSONObject = new JSONObject();
        // A null item skips all puts, so the result is the text of an empty object, "{}".
        if (item != null) {
            try {
                // Under org.json's put rules a null value removes the key, so a null string field
                // is left out of the output and the readers turn it back into "".
                mJSONObject.put(JsonKey.loc_sn.name(), item.getLoc_sn());
                mJSONObject.put(JsonKey.loc_name.name(), item.getLoc_name());
                mJSONObject.put(JsonKey.loc_type.name(), item.getLoc_type());
                mJSONObject.put(JsonKey.loc_address.name(), item.getLoc_address());
                mJSONObject.put(JsonKey.loc_lat.name(), item.getLoc_lat());
                mJSONObject.put(JsonKey.loc_lng.name(), item.getLoc_lng());
                mJSONObject.put(JsonKey.loc_radius.name(), item.getLoc_radius());
                mJSONObject.put(JsonKey.wifi_mac_addr.name(), item.getWifi_mac_addr());
                mJSONObject.put(JsonKey.nfc_tag_uid.name(), item.getNfc_tag_uid());
                // Primitive getters always yield a value, so the int and boolean keys are always
                // present, for example isSelected written as false when never set.
                mJSONObject.put(JsonKey.isSelected.name(), item.getIsSelected());
                mJSONObject.put(JsonKey.isShowGroup.name(), item.getIsShowGroup());
                mJSONObject.put(JsonKey.isShowData.name(), item.getIsShowData());
                mJSONObject.put(JsonKey.groupName.name(), item.getGroupName());
                mJSONObject.put(JsonKey.groupCount.name(), item.getGroupCount());
                mJSONObject.put(JsonKey.app_flag_between_distance.name(), item.getApp_flag_between_distance());
                mJSONObject.put(JsonKey.app_flag_marker_key.name(), item.getApp_flag_marker_key());
            } catch (JSONException e) {
                // Logged at verbose level only; the puts after the failing one are skipped and the
                // partly filled object is still returned as text.
                TraceUtility.traceData(
                        TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = "
                                + e.getMessage());
            }
        }
        // Runs even after a caught exception, so the caller cannot tell a complete result from a
        // partial one.
        return mJSONObject.toString();
    }

    /**
     * Builds one JSON object per element, using the same key set as convItemToString, and returns
     * them in list order; a null list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemAtdGroupLocNew> list) {
        JSONArray mJSONArray = new JSONArray();
        if (list != null) {
            try {
                // Size is read once before the loop, so the list must not change size while it is
                // being converted.
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put(JsonKey.loc_sn.name(), list.get(i).getLoc_sn());
                    mJSONObject.put(JsonKey.loc_name.name(), list.get(i).getLoc_name());
                    mJSONObject.put(JsonKey.loc_type.name(), list.get(i).getLoc_type());
                    mJSONObject.put(JsonKey.loc_address.name(), list.get(i).getLoc_address());
                    mJSONObject.put(JsonKey.loc_lat.name(), list.get(i).getLoc_lat());
                    mJSONObject.put(JsonKey.loc_lng.name(), list.get(i).getLoc_lng());
                    mJSONObject.put(JsonKey.loc_radius.name(), list.get(i).getLoc_radius());
                    mJSONObject.put(JsonKey.wifi_mac_addr.name(), list.get(i).getWifi_mac_addr());
                    mJSONObject.put(JsonKey.nfc_tag_uid.name(), list.get(i).getNfc_tag_uid());
                    mJSONObject.put(JsonKey.isSelected.name(), list.get(i).getIsSelected());
                    mJSONObject.put(JsonKey.isShowGroup.name(), list.get(i).getIsShowGroup());
                    mJSONObject.put(JsonKey.isShowData.name(), list.get(i).getIsShowData());
                    mJSONObject.put(JsonKey.groupName.name(), list.get(i).getGroupName());
                    mJSONObject.put(JsonKey.groupCount.name(), list.get(i).getGroupCount());
                    mJSONObject.put(JsonKey.app_flag_between_distance.name(), list.get(i).getApp_flag_between_distance());
                    mJSONObject.put(JsonKey.app_flag_marker_key.name(), list.get(i).getApp_flag_marker_key());
                    // An object is appended only after all its puts succeed, so an exception
                    // leaves out the current element and everything after it, while earlier
                    // elements stay.
                    mJSONArray.put(mJSONObject);
                }
            } catch (JSONException e) {
                // The exception stops the whole loop, not just the current element; with three
                // items failing on the second, the array holds only the first.
                TraceUtility.traceData(
                        TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = "
                                + e.getMessage());
            }
        }
        return mJSONArray;
    }

    /**
     * Text form of convListToJSONArray; a null or empty list yields "[]".
     */
    public static String convListToString(List<ItemAtdGroupLocNew> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Parses a single JSON object into a new item; returns null only when the input is null, empty
     * or not parseable as an object.
     */
    public static ItemAtdGroupLocNew convStringToItem(String strJson) {
        ItemAtdGroupLocNew mItemAtdGroupLocNew = null;
        // A null or zero-length string returns null without attempting to parse.
        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            try {
                // Throws JSONException for text that is not a JSON object, which is caught below
                // and leaves the result null.
                JSONObject mJSONObject = new JSONObject(strJson);

                // Created before any field is read, so a failure on a later key returns this
                // partly set item rather than null.
                mItemAtdGroupLocNew = new ItemAtdGroupLocNew();

                // Each field uses the same pattern: read the value if the key exists and is not
                // JSON null, else store "", 0 or false, so a missing key never throws.
                mItemAtdGroupLocNew.setLoc_sn(mJSONObject.has(JsonKey.loc_sn.name())
                        && !mJSONObject.isNull(JsonKey.loc_sn.name())
                        ? mJSONObject.getString(JsonKey.loc_sn.name()) : (""));
                mItemAtdGroupLocNew.setLoc_name(mJSONObject.has(JsonKey.loc_name.name())
                        && !mJSONObject.isNull(JsonKey.loc_name.name())
                        ? mJSONObject.getString(JsonKey.loc_name.name()) : (""));
                mItemAtdGroupLocNew.setLoc_type(mJSONObject.has(JsonKey.loc_type.name())
                        && !mJSONObject.isNull(JsonKey.loc_type.name())
                        ? mJSONObject.getString(JsonKey.loc_type.name()) : (""));
                mItemAtdGroupLocNew.setLoc_address(mJSONObject.has(JsonKey.loc_address.name())
                        && !mJSONObject.isNull(JsonKey.loc_address.name())
                        ? mJSONObject.getString(JsonKey.loc_address.name()) : (""));
                mItemAtdGroupLocNew.setLoc_lat(mJSONObject.has(JsonKey.loc_lat.name())
                        && !mJSONObject.isNull(JsonKey.loc_lat.name())
                        ? mJSONObject.getString(JsonKey.loc_lat.name()) : (""));
                mItemAtdGroupLocNew.setLoc_lng(mJSONObject.has(JsonKey.loc_lng.name())
                        && !mJSONObject.isNull(JsonKey.loc_lng.name())
                        ? mJSONObject.getString(JsonKey.loc_lng.name()) : (""));
                // getInt also accepts a numeric string, so "50" reads as 50; a non-numeric value
                // such as "abc" throws and stops the remaining reads.
                mItemAtdGroupLocNew.setLoc_radius(mJSONObject.has(JsonKey.loc_radius.name())
                        && !mJSONObject.isNull(JsonKey.loc_radius.name())
                        ? mJSONObject.getInt(JsonKey.loc_radius.name()) : (0));
                mItemAtdGroupLocNew.setWifi_mac_addr(mJSONObject.has(JsonKey.wifi_mac_addr.name())
                        && !mJSONObject.isNull(JsonKey.wifi_mac_addr.name())
                        ? mJSONObject.getString(JsonKey.wifi_mac_addr.name()) : (""));
                mItemAtdGroupLocNew.setNfc_tag_uid(mJSONObject.has(JsonKey.nfc_tag_uid.name())
                        && !mJSONObject.isNull(JsonKey.nfc_tag_uid.name())
                        ? mJSONObject.getString(JsonKey.nfc_tag_uid.name()) : (""));
                // A key present with a value that is not a boolean throws here, leaving
                // isShowGroup and every later field at Java defaults (false, 0, null).
                mItemAtdGroupLocNew.setIsSelected(mJSONObject.has(JsonKey.isSelected.name())
                        && !mJSONObject.isNull(JsonKey.isSelected.name())
                        ? mJSONObject.getBoolean(JsonKey.isSelected.name()) : (false));
                mItemAtdGroupLocNew.setIsShowGroup(mJSONObject.has(JsonKey.isShowGroup.name())
                        && !mJSONObject.isNull(JsonKey.isShowGroup.name())
                        ? mJSONObject.getBoolean(JsonKey.isShowGroup.name()) : (false));
                mItemAtdGroupLocNew.setIsShowData(mJSONObject.has(JsonKey.isShowData.name())
                        && !mJSONObject.isNull(JsonKey.isShowData.name())
                        ? mJSONObject.getBoolean(JsonKey.isShowData.name()) : (false));
                mItemAtdGroupLocNew.setGroupName(mJSONObject.has(JsonKey.groupName.name())
                        && !mJSONObject.isNull(JsonKey.groupName.name())
                        ? mJSONObject.getString(JsonKey.groupName.name()) : (""));
                mItemAtdGroupLocNew.setGroupCount(mJSONObject.has(JsonKey.groupCount.name())
                        && !mJSONObject.isNull(JsonKey.groupCount.name())
                        ? mJSONObject.getInt(JsonKey.groupCount.name()) : (0));
                mItemAtdGroupLocNew.setApp_flag_between_distance(mJSONObject.has(JsonKey.app_flag_between_distance.name())
                        && !mJSONObject.isNull(JsonKey.app_flag_between_distance.name())
                        ? mJSONObject.getInt(JsonKey.app_flag_between_distance.name()) : (0));
                mItemAtdGroupLocNew.setApp_flag_marker_key(mJSONObject.has(JsonKey.app_flag_marker_key.name())
                        && !mJSONObject.isNull(JsonKey.app_flag_marker_key.name())
                        ? mJSONObject.getString(JsonKey.app_flag_marker_key.name()) : (""));
            } catch (JSONException e) {
                // Logged at verbose level only; the item, if already created, is returned with the
                // fields set before the failure.
                TraceUtility.traceData(
                        TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = "
                                + e.getMessage());
            }
        }
        // Trace for {"loc_sn":"A","loc_radius":"x"}: loc_sn becomes "A", name, type, address, lat
        // and lng become "", then getInt fails, so radius stays 0 and the Wi-Fi, NFC and group
        // strings stay null.
        return mItemAtdGroupLocNew;
    }

    /**
     * Parses a JSON array of objects into items in array order; always returns a non-null list,
     * empty for null, empty or unparseable input.
     */
    public static List<ItemAtdGroupLocNew> convStringToList(String strJsonArray) {
        List<ItemAtdGroupLocNew> list = new ArrayList<>();
        if (strJsonArray != null && !strJsonArray.equalsIgnoreCase("")) {
            try {
                // The text must be a JSON array; a single object or other text throws and yields
                // an empty list.
                JSONArray mJSONArray = new JSONArray(strJsonArray);
                // Length is re-read on each pass; the array is local, so it stays constant during
                // the loop.
                for (int i = 0; i < mJSONArray.length(); i++) {
                    // An element that is not an object throws, ending the loop; for
                    // [{...},{...},5] the result holds the first two items.
                    JSONObject mJSONObject = mJSONArray.getJSONObject(i);

                    // A fresh item per element, so no state carries over between elements; it uses
                    // the same defaulting rules as convStringToItem.
                    ItemAtdGroupLocNew mItemAtdGroupLocNew = new ItemAtdGroupLocNew();

                    mItemAtdGroupLocNew.setLoc_sn(mJSONObject.has(JsonKey.loc_sn.name())
                            && !mJSONObject.isNull(JsonKey.loc_sn.name())
                            ? mJSONObject.getString(JsonKey.loc_sn.name()) : (""));
                    mItemAtdGroupLocNew.setLoc_name(mJSONObject.has(JsonKey.loc_name.name())
                            && !mJSONObject.isNull(JsonKey.loc_name.name())
                            ? mJSONObject.getString(JsonKey.loc_name.name()) : (""));
                    mItemAtdGroupLocNew.setLoc_type(mJSONObject.has(JsonKey.loc_type.name())
                            && !mJSONObject.isNull(JsonKey.loc_type.name())
                            ? mJSONObject.getString(JsonKey.loc_type.name()) : (""));
                    mItemAtdGroupLocNew.setLoc_address(mJSONObject.has(JsonKey.loc_address.name())
                            && !mJSONObject.isNull(JsonKey.loc_address.name())
                            ? mJSONObject.getString(JsonKey.loc_address.name()) : (""));
                    mItemAtdGroupLocNew.setLoc_lat(mJSONObject.has(JsonKey.loc_lat.name())
                            && !mJSONObject.isNull(JsonKey.loc_lat.name())
                            ? mJSONObject.getString(JsonKey.loc_lat.name()) : (""));
                    mItemAtdGroupLocNew.setLoc_lng(mJSONObject.has(JsonKey.loc_lng.name())
                            && !mJSONObject.isNull(JsonKey.loc_lng.name())
                            ? mJSONObject.getString(JsonKey.loc_lng.name()) : (""));
                    mItemAtdGroupLocNew.setLoc_radius(mJSONObject.has(JsonKey.loc_radius.name())
                            && !mJSONObject.isNull(JsonKey.loc_radius.name())
                            ? mJSONObject.getInt(JsonKey.loc_radius.name()) : (0));
                    mItemAtdGroupLocNew.setWifi_mac_addr(mJSONObject.has(JsonKey.wifi_mac_addr.name())
                            && !mJSONObject.isNull(JsonKey.wifi_mac_addr.name())
                            ? mJSONObject.getString(JsonKey.wifi_mac_addr.name()) : (""));
                    mItemAtdGroupLocNew.setNfc_tag_uid(mJSONObject.has(JsonKey.nfc_tag_uid.name())
                            && !mJSONObject.isNull(JsonKey.nfc_tag_uid.name())
                            ? mJSONObject.getString(JsonKey.nfc_tag_uid.name()) : (""));
                    mItemAtdGroupLocNew.setIsSelected(mJSONObject.has(JsonKey.isSelected.name())
                            && !mJSONObject.isNull(JsonKey.isSelected.name())
                            ? mJSONObject.getBoolean(JsonKey.isSelected.name()) : (false));
                    mItemAtdGroupLocNew.setIsShowGroup(mJSONObject.has(JsonKey.isShowGroup.name())
                            && !mJSONObject.isNull(JsonKey.isShowGroup.name())
                            ? mJSONObject.getBoolean(JsonKey.isShowGroup.name()) : (false));
                    mItemAtdGroupLocNew.setIsShowData(mJSONObject.has(JsonKey.isShowData.name())
                            && !mJSONObject.isNull(JsonKey.isShowData.name())
                            ? mJSONObject.getBoolean(JsonKey.isShowData.name()) : (false));
                    mItemAtdGroupLocNew.setGroupName(mJSONObject.has(JsonKey.groupName.name())
                            && !mJSONObject.isNull(JsonKey.groupName.name())
                            ? mJSONObject.getString(JsonKey.groupName.name()) : (""));
                    mItemAtdGroupLocNew.setGroupCount(mJSONObject.has(JsonKey.groupCount.name())
                            && !mJSONObject.isNull(JsonKey.groupCount.name())
                            ? mJSONObject.getInt(JsonKey.groupCount.name()) : (0));
                    mItemAtdGroupLocNew.setApp_flag_between_distance(mJSONObject.has(JsonKey.app_flag_between_distance.name())
                            && !mJSONObject.isNull(JsonKey.app_flag_between_distance.name())
                            ? mJSONObject.getInt(JsonKey.app_flag_between_distance.name()) : (0));
                    mItemAtdGroupLocNew.setApp_flag_marker_key(mJSONObject.has(JsonKey.app_flag_marker_key.name())
                            && !mJSONObject.isNull(JsonKey.app_flag_marker_key.name())
                            ? mJSONObject.getString(JsonKey.app_flag_marker_key.name()) : (""));
                    // Added only after every field is read, so an element that fails part way is
                    // dropped entirely instead of being added half filled.
                    list.add(mItemAtdGroupLocNew);
                }
            } catch (JSONException e) {
                // Items parsed before the failing element remain in the returned list.
                TraceUtility.traceData(
                        TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = "
                                + e.getMessage());
            }
        }
        // Same list instance in every case, so callers can add to it without a null check.
        return list;
    }

    /**
     * Getters return stored fields directly; a string field never set returns null, which the
     * writers then leave out of the JSON.
     */
    public int getApp_flag_between_distance() {
        return app_flag_between_distance;
    }

    public String getApp_flag_marker_key() {
        return app_flag_marker_key;
    }

    public int getGroupCount() {
        return intGroupCount;
    }

    public String getGroupName() {
        return strGroupName;
    }

    public boolean getIsSelected() {
        return blnIsSelected;
    }

    public boolean getIsShowData() {
        return blnIsShowData;
    }

    public boolean getIsShowGroup() {
        return blnIsShowGroup;
    }

    public String getLoc_address() {
        return loc_address;
    }

    public String getLoc_lat() {
        return loc_lat;
    }

    public String getLoc_lng() {
        return loc_lng;
    }

    public String getLoc_name() {
        return loc_name;
    }

    /**
     * The radius is whatever was last set or parsed, 0 when missing from JSON.
     */
    public int getLoc_radius() {
        return loc_radius;
    }

    public String getLoc_sn() {
        return loc_sn;
    }

    public String getLoc_type() {
        return loc_type;
    }

    public String getNfc_tag_uid() {
        return nfc_tag_uid;
    }

    public String getWifi_mac_addr() {
        return wifi_mac_addr;
    }

    /**
     * Setters store values as given with no validation; both JSON readers go through them, so any
     * check added here would also apply to parsed data.
     */
    public void setApp_flag_between_distance(int app_flag_between_distance) {
        this.app_flag_between_distance = app_flag_between_distance;
    }

    public void setApp_flag_marker_key(String app_flag_marker_key) {
        this.app_flag_marker_key = app_flag_marker_key;
    }

    public void setGroupCount(int intGroupCount) {
        this.intGroupCount = intGroupCount;
    }

    public void setGroupName(String strGroupName) {
        this.strGroupName = strGroupName;
    }

    public void setIsSelected(boolean blnIsSelected) {
        this.blnIsSelected = blnIsSelected;
    }

    public void setIsShowData(boolean blnIsShowData) {
        this.blnIsShowData = blnIsShowData;
    }

    public void setIsShowGroup(boolean blnIsShowGroup) {
        this.blnIsShowGroup = blnIsShowGroup;
    }

    public void setLoc_address(String loc_address) {
        this.loc_address = loc_address;
    }

    public void setLoc_lat(String loc_lat) {
        this.loc_lat = loc_lat;
    }

    public void setLoc_lng(String loc_lng) {
        this.loc_lng = loc_lng;
    }

    public void setLoc_name(String loc_name) {
        this.loc_name = loc_name;
    }

    /**
     * Accepts any int, including negative values, without adjustment.
     */
    public void setLoc_radius(int loc_radius) {
        this.loc_radius = loc_radius;
    }

    public void setLoc_sn(String loc_sn) {
        this.loc_sn = loc_sn;
    }

    public void setLoc_type(String loc_type) {
        this.loc_type = loc_type;
    }

    public void setNfc_tag_uid(String nfc_tag_uid) {
        this.nfc_tag_uid = nfc_tag_uid;
    }

    /**
     * Stored as given; only the JSON readers turn a missing value into "".
     */
    public void setWifi_mac_addr(String wifi_mac_addr) {
        this.wifi_mac_addr = wifi_mac_addr;
    }
}
