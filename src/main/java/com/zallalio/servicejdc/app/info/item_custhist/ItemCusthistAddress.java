/*
 * Holds a seven-field address record and converts it to and from org.json objects, arrays and
 * strings. Its JsonKey enum also describes each field for form building, with a label resource, an
 * ItemDynamicItems input type, required and hidden flags, and a length limit. Both conversion
 * paths take keys from getField_code(), so the enum's first argument, not the constant name, fixes
 * the JSON key. Writing runs through convItemToJSONObject for each item, and reading runs through
 * the public convStringToItem(JSONObject), which fills all seven fields.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCusthistAddress implements Serializable {
    private static final String TAG = ItemCusthistAddress.class.getSimpleName();
    private static final long serialVersionUID = 1;

    /**
     * Each constant carries a field code, a label string resource id, an input type, a require
     * flag, a hide flag and a max length; in every constant the field code equals the constant
     * name. ispublic and type use RadioBox, address_road uses asd_field_addr, and the other four
     * use SingleText.
     */
    public enum JsonKey {
        ispublic("ispublic", R.string.cust_field_ispublic, ItemDynamicItems.ItemType.RadioBox, "Y", "N", ""),
        type("type", R.string.cust_field_type, ItemDynamicItems.ItemType.RadioBox, "Y", "N", ""),
        address_city("address_city", R.string.cust_field_address_city, ItemDynamicItems.ItemType.SingleText, "N", "Y", ""),
        address_area("address_area", R.string.cust_field_address_area, ItemDynamicItems.ItemType.SingleText, "N", "Y", ""),
        address_road("address_road", R.string.cust_field_address_road, ItemDynamicItems.ItemType.asd_field_addr, "Y", "N", "200"),
        address_lat("address_lat", R.string.cust_field_address_lat, ItemDynamicItems.ItemType.SingleText, "N", "Y", ""),
        address_lng("address_lng", R.string.cust_field_address_lng, ItemDynamicItems.ItemType.SingleText, "N", "Y", "");

        /**
         * Flags and max_length are kept as strings: ispublic, type and address_road have require
         * "Y" and hide "N"; city, area, lat and lng have require "N" and hide "Y"; max_length is
         * "200" for address_road and "" for the rest.
         */
        private final String field_code ;
        private final int field_name_id ;
        private final ItemDynamicItems.ItemType field_item_type ;
        private final String is_require;
        private final String is_hide;
        private final String max_length;

        JsonKey(String field_code, int field_name_id, ItemDynamicItems.ItemType field_item_type, String is_require, String is_hide, String max_length) {
            this.field_code = field_code;
            this.field_name_id = field_name_id;
            this.field_item_type = field_item_type;
            this.is_require = is_require;
            this.is_hide = is_hide;
            this.max_length = max_length;
        }

        public String getField_code() {
            return field_code;
        }

        public int getField_name_id() {
            return field_name_id;
        }

        /**
         * Returns the ItemType given as the third constructor argument.
         */
        public ItemDynamicItems.ItemType getField_name_type() {
            return field_item_type;
        }

        public String getIs_hide() {
            return is_hide;
        }

        public String getIs_require() {
            return is_require;
        }

        public String getMax_length() {
            return max_length;
        }
    }

    /**
     * Starts at "Y", so a newly constructed address writes ispublic as "Y" before any setter runs;
     * s_type and the other fields start null.
     */
    private String s_ispublic = "Y";
    private String s_type ;
    private String s_address_city;
    private String s_address_area;
    private String s_address_road;
    private String s_address_lat ;
    private String s_address_lng ;

    public ItemCusthistAddress() {
    }


    /**
     * Null input gives an empty object; null fields, such as an unset type, are left out because
     * put removes null mappings.
     */
    public static JSONObject convItemToJSONObject(ItemCusthistAddress addressField) {
        JSONObject object = new JSONObject();
        try {
            if (addressField!=null) {
                object.put(JsonKey.type.getField_code(),addressField.getType());
                object.put(JsonKey.ispublic.getField_code(),addressField.getIspublic());
                object.put(JsonKey.address_city.getField_code(),addressField.getAddress_city());
                object.put(JsonKey.address_area.getField_code(),addressField.getAddress_area());
                object.put(JsonKey.address_road.getField_code(),addressField.getAddress_road());
                object.put(JsonKey.address_lat.getField_code(),addressField.getAddress_lat());
                object.put(JsonKey.address_lng.getField_code(),addressField.getAddress_lng());
            }
        } catch (JSONException ignored) {

        }
        // A JSONException from put is swallowed, so the object may be partial.
        return object;
    }

    public static String convItemToString(ItemCusthistAddress addressField) {
        JSONObject obj = convItemToJSONObject(addressField);
        return obj.toString();
    }

    /**
     * A null list gives an empty array; otherwise one object is added per element.
     */
    public static JSONArray convListToJSONArray(List<ItemCusthistAddress> addressFieldList) {
        JSONArray array = new JSONArray();
        if (addressFieldList!=null) {
            for (int i=0;i<addressFieldList.size();i++) {
                JSONObject object = convItemToJSONObject(addressFieldList.get(i));
                array.put(object);
            }
        }
        return array;
    }

    public static String convListToString(List<ItemCusthistAddress> addressFieldList) {
        JSONArray array = convListToJSONArray(addressFieldList);
        return array.toString();
    }

    /**
     * Public, so callers already holding a JSONObject can read it directly; returns null for null
     * input.
     */
    public static ItemCusthistAddress convStringToItem(JSONObject object) {
        ItemCusthistAddress result = null;
        try {
            if (object!=null) {
                // The item is created before reading, so a getString failure leaves a partly
                // filled item as the result.
                result = new ItemCusthistAddress();
                result.setType(AppUtility.hasFieldValue(object, JsonKey.type.getField_code()) ? object.getString(JsonKey.type.getField_code()) : "");
                // ispublic reads as "Y" when hasFieldValue is false for it, matching the field
                // initialiser; for example {"type":"1","address_road":"R"} gives type "1", road
                // "R", ispublic "Y", and "" for city, area, lat and lng.
                result.setIspublic(AppUtility.hasFieldValue(object, JsonKey.ispublic.getField_code()) ? object.getString(JsonKey.ispublic.getField_code()) : "Y");
                result.setAddress_city(AppUtility.hasFieldValue(object, JsonKey.address_city.getField_code()) ? object.getString(JsonKey.address_city.getField_code()) : "");
                result.setAddress_area(AppUtility.hasFieldValue(object, JsonKey.address_area.getField_code()) ? object.getString(JsonKey.address_area.getField_code()) : "");
                result.setAddress_road(AppUtility.hasFieldValue(object, JsonKey.address_road.getField_code()) ? object.getString(JsonKey.address_road.getField_code()) : "");
                result.setAddress_lat(AppUtility.hasFieldValue(object, JsonKey.address_lat.getField_code()) ? object.getString(JsonKey.address_lat.getField_code()) : "");
                result.setAddress_lng(AppUtility.hasFieldValue(object, JsonKey.address_lng.getField_code()) ? object.getString(JsonKey.address_lng.getField_code()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return result;
    }

    /**
     * Empty input gives an empty list; an element that is not an object ends the loop, and the
     * items already added are returned without a trace.
     */
    public static List<ItemCusthistAddress> convStringToList(String jsonString) {
        List<ItemCusthistAddress> result = new ArrayList<>();
        if (!AppUtility.isEmptyString(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i=0;i<array.length();i++) {
                    JSONObject object = array.getJSONObject(i);
                    ItemCusthistAddress item = convStringToItem(object);
                    result.add(item);
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Returns null for empty or unparseable text and traces the parse message at verbose level;
     * otherwise it delegates to the JSONObject overload.
     */
    public static ItemCusthistAddress convStringToItem(String jsonString) {
        ItemCusthistAddress item = null;
        if (!AppUtility.isEmptyString(jsonString)){
            try {
                JSONObject object = new JSONObject(jsonString);
                item = convStringToItem(object);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }


    public String getAddress_area() {
        return s_address_area;
    }

    public String getAddress_city() {
        return s_address_city;
    }

    public String getAddress_lat() {
        return s_address_lat;
    }

    public String getAddress_lng() {
        return s_address_lng;
    }

    public String getAddress_road() {
        return s_address_road;
    }

    public String getIspublic() {
        return s_ispublic;
    }

    public String getType() {
        return s_type;
    }

    public void setAddress_area(String s_address_area) {
        this.s_address_area = s_address_area;
    }

    public void setAddress_city(String s_address_city) {
        this.s_address_city = s_address_city;
    }

    public void setAddress_lat(String s_address_lat) {
        this.s_address_lat = s_address_lat;
    }

    public void setAddress_lng(String s_address_lng) {
        this.s_address_lng = s_address_lng;
    }

    public void setAddress_road(String s_address_road) {
        this.s_address_road = s_address_road;
    }

    public void setIspublic(String s_ispublic) {
        this.s_ispublic = s_ispublic;
    }

    public void setType(String s_type) {
        this.s_type = s_type;
    }
}
