/*
 * Holds one personal customer record and converts it to and from org.json form, one item at a time
 * or as lists. On output, convItemToJSONObject writes each field under the key string of a JsonKey
 * constant and hands the phone, address and e-account lists to their element classes. On input,
 * convStringToItem(String) parses text and passes it to a private JSONObject overload, which reads
 * each key back with a fallback of "" or null. JsonKey also holds per-field form data: a label
 * resource, a widget type, required and hidden flags, and a length value. Custom Java
 * serialization carries the three transient JSONArray fields as strings.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUpdPersonalCustDetail implements Serializable {

    /**
     * An explicit version, so streams written earlier deserialize only while this value stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemUpdPersonalCustDetail.class.getSimpleName();

    /**
     * With a null item and return_null false, the result is an empty JSONObject. With return_null
     * true, a new instance whose fields start null is written instead. A JSONException is
     * swallowed, so the object keeps whatever keys were put before the failure.
     */
    public static JSONObject convItemToJSONObject(ItemUpdPersonalCustDetail item, boolean return_null) {
        JSONObject jsonResult = new JSONObject();

        try {
            if (item == null && return_null) {
                item = new ItemUpdPersonalCustDetail();
            }

            if (item != null) {
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.cust_code.getField_code(), item.getCust_code());
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.name.getField_code(), item.getName());
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.cust_id.getField_code(), item.getCust_id());
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.cust_type_id.getField_code(), item.getCust_type_id());
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.cust_sales.getField_code(), item.getCust_sales());
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.cust_departments.getField_code(), item.getCust_departments());
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.enabled.getField_code(), item.getEnabled());
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.mobile_phone.getField_code(), item.getMobile_phone());
                // The three nested lists go through their element classes' convListToJSONArray, so
                // they are stored as JSON arrays rather than as text.
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.phones.getField_code(), ItemCusthistPhone.convListToJSONArray(item.getPhones()));
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.addresses.getField_code(), ItemCusthistAddress.convListToJSONArray(item.getAddresses()));
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.e_accounts.getField_code(), ItemCusthistEAccount.convListToJSONArray(item.getE_accounts()));
                jsonResult.put(ItemUpdPersonalCustDetail.JsonKey.memo.getField_code(), item.getMemo());
            }
        } catch (JSONException ignored) {
        }

        return jsonResult;
    }

    /**
     * Passes return_null false, so a null item gives "{}".
     */
    public static String convItemToString(ItemUpdPersonalCustDetail item) {
        JSONObject jsonResult = convItemToJSONObject(item, false);

        return jsonResult.toString();
    }

    /**
     * Keeps list order. A null list gives an empty array, and a null element becomes an empty
     * object because convItemToJSONObject is called with return_null false.
     */
    public static JSONArray convListToJSONArray(List<ItemUpdPersonalCustDetail> items) {
        JSONArray jsonResult = new JSONArray();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemUpdPersonalCustDetail item = items.get(i);
                JSONObject json = convItemToJSONObject(item, false);

                jsonResult.put(json);
            }
        }

        return jsonResult;
    }

    public static String convListToString(List<ItemUpdPersonalCustDetail> items) {
        JSONArray jsonResult = convListToJSONArray(items);

        return jsonResult.toString();
    }

    /**
     * Returns null only when json is null. The item is created before any field is read, so if a
     * read throws, the error is logged and a partly filled item is still returned, with later
     * fields left null.
     */
    private static ItemUpdPersonalCustDetail convStringToItem(JSONObject json) {
        ItemUpdPersonalCustDetail item = null;

        if (json != null) {
            try {
                item = new ItemUpdPersonalCustDetail();

                // Each plain text field falls back to "" when AppUtility.hasFieldValue reports no
                // value for its key.
                item.setCust_code(AppUtility.hasFieldValue(json, JsonKey.cust_code.getField_code()) ? json.getString(JsonKey.cust_code.getField_code()) : "");

                item.setName(AppUtility.hasFieldValue(json, JsonKey.name.getField_code()) ? json.getString(JsonKey.name.getField_code()) : "");

                item.setCust_id(AppUtility.hasFieldValue(json, JsonKey.cust_id.getField_code()) ? json.getString(JsonKey.cust_id.getField_code()) : "");

                // The three array fields fall back to null rather than to an empty array. If the
                // value is present but is not an array, getJSONArray throws and every later field
                // stays unset.
                item.setCust_type_id(AppUtility.hasFieldValue(json, JsonKey.cust_type_id.getField_code()) ? json.getJSONArray(JsonKey.cust_type_id.getField_code()) : null);

                item.setCust_sales(AppUtility.hasFieldValue(json, JsonKey.cust_sales.getField_code()) ? json.getJSONArray(JsonKey.cust_sales.getField_code()) : null);

                item.setCust_departments(AppUtility.hasFieldValue(json, JsonKey.cust_departments.getField_code()) ? json.getJSONArray(JsonKey.cust_departments.getField_code()) : null);

                item.setEnabled(AppUtility.hasFieldValue(json, JsonKey.enabled.getField_code()) ? json.getString(JsonKey.enabled.getField_code()) : "");

                item.setMobile_phone(AppUtility.hasFieldValue(json, JsonKey.mobile_phone.getField_code()) ? json.getString(JsonKey.mobile_phone.getField_code()) : "");
                // The nested lists are read with getString and given as text to each element
                // class's convStringToList. A missing key passes "" to that method.
                item.setPhones(ItemCusthistPhone.convStringToList(AppUtility.hasFieldValue(json, JsonKey.phones.getField_code()) ? json.getString(JsonKey.phones.getField_code()) : ""));

                item.setAddresses(ItemCusthistAddress.convStringToList(AppUtility.hasFieldValue(json, JsonKey.addresses.getField_code()) ? json.getString(JsonKey.addresses.getField_code()) : ""));

                item.setE_accounts(ItemCusthistEAccount.convStringToList(AppUtility.hasFieldValue(json, JsonKey.e_accounts.getField_code()) ? json.getString(JsonKey.e_accounts.getField_code()) : ""));

                item.setMemo(AppUtility.hasFieldValue(json, JsonKey.memo.getField_code()) ? json.getString(JsonKey.memo.getField_code()) : "");
            } catch (JSONException jsoex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = " + jsoex.getMessage());
            }
        }

        return item;
    }

    /**
     * Empty input gives an empty list. A parse error, or an element that is not an object, ends
     * the loop quietly, and the items added before it are kept. Example: for a three-element array
     * whose second element is a number, the list holds only the first item.
     */
    public static List<ItemUpdPersonalCustDetail> convStringToList(String json_string) {
        List<ItemUpdPersonalCustDetail> itemLists = new ArrayList<ItemUpdPersonalCustDetail>();

        if (!AppUtility.isEmptyString(json_string)) {
            try {
                JSONArray jsonLists = new JSONArray(json_string);

                for (int i = 0; i < jsonLists.length(); i++) {
                    ItemUpdPersonalCustDetail item = convStringToItem(jsonLists.getJSONObject(i));

                    itemLists.add(item);
                }
            } catch (JSONException ignored) {
            }
        }

        return itemLists;
    }

    /**
     * Returns null for empty or unparsable text, and logs the parse error at verbose level. Text
     * made by convItemToString round-trips through here into a new item.
     */
    public static ItemUpdPersonalCustDetail convStringToItem(String json_string) {
        ItemUpdPersonalCustDetail item = null;

        if (!AppUtility.isEmptyString(json_string)) {
            try {
                JSONObject json = new JSONObject(json_string);

                item = convStringToItem(json);
            } catch (JSONException jsoex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = " + jsoex.getMessage());
            }
        }

        return item;
    }

    /**
     * The list fields and the strings take part in default serialization, so writeObject succeeds
     * only if the list elements are serializable.
     */
    private List<ItemCusthistAddress> lst_addresses;
    private String s_cust_code;
    /**
     * Marked transient so that defaultWriteObject skips these arrays. writeObject and readObject
     * carry them as text instead.
     */
    private transient JSONArray jar_cust_departments;
    private String s_cust_id;
    private transient JSONArray jar_cust_sales;
    private transient JSONArray jar_cust_type_id;
    private List<ItemCusthistEAccount> lst_e_accounts;
    private String s_enabled;
    private String s_memo;
    private String s_mobile_phone;
    private String s_name;
    private List<ItemCusthistPhone> lst_phones;

    public List<ItemCusthistAddress> getAddresses() {
        return this.lst_addresses;
    }

    public String getCust_code() {
        return this.s_cust_code;
    }

    public JSONArray getCust_departments() {
        return this.jar_cust_departments;
    }

    public String getCust_id() {
        return this.s_cust_id;
    }

    public JSONArray getCust_sales() {
        return this.jar_cust_sales;
    }

    public JSONArray getCust_type_id() {
        return this.jar_cust_type_id;
    }

    public List<ItemCusthistEAccount> getE_accounts() {
        return this.lst_e_accounts;
    }

    public String getEnabled() {
        return this.s_enabled;
    }

    public String getMemo() {
        return this.s_memo;
    }

    public String getMobile_phone() {
        return this.s_mobile_phone;
    }

    public String getName() {
        return this.s_name;
    }

    public List<ItemCusthistPhone> getPhones() {
        return this.lst_phones;
    }

    public void setAddresses(List<ItemCusthistAddress> lst_addresses) {
        this.lst_addresses = lst_addresses;
    }

    public void setCust_code(String s_cust_code) {
        this.s_cust_code = s_cust_code;
    }

    public void setCust_departments(JSONArray jar_cust_departments) {
        this.jar_cust_departments = jar_cust_departments;
    }

    public void setCust_id(String s_cust_id) {
        this.s_cust_id = s_cust_id;
    }

    public void setCust_sales(JSONArray jar_cust_sales) {
        this.jar_cust_sales = jar_cust_sales;
    }

    public void setCust_type_id(JSONArray jar_cust_type_id) {
        this.jar_cust_type_id = jar_cust_type_id;
    }

    public void setE_accounts(List<ItemCusthistEAccount> lst_e_accounts) {
        this.lst_e_accounts = lst_e_accounts;
    }

    public void setEnabled(String s_enabled) {
        this.s_enabled = s_enabled;
    }

    public void setMemo(String s_memo) {
        this.s_memo = s_memo;
    }

    public void setMobile_phone(String s_mobile_phone) {
        this.s_mobile_phone = s_mobile_phone;
    }

    public void setName(String s_name) {
        this.s_name = s_name;
    }

    public void setPhones(List<ItemCusthistPhone> lst_phones) {
        this.lst_phones = lst_phones;
    }

    /**
     * Runs after the default fields are written. It writes three strings in a fixed order: type,
     * sales, departments. A null array is written as null so that readObject can restore null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jar_cust_type_id == null ? null : jar_cust_type_id.toString());
        out.writeObject(jar_cust_sales == null ? null : jar_cust_sales.toString());
        out.writeObject(jar_cust_departments == null ? null : jar_cust_departments.toString());
    }

    /**
     * Must read in the same order that writeObject wrote. If either side is reordered, one array's
     * content lands in another field.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        jar_cust_type_id = readJSONArray((String) in.readObject());
        jar_cust_sales = readJSONArray((String) in.readObject());
        jar_cust_departments = readJSONArray((String) in.readObject());
    }

    /**
     * Null stays null. Text that will not parse raises InvalidObjectException, so deserialization
     * fails instead of leaving an unset field.
     */
    private static JSONArray readJSONArray(String s) throws IOException {
        if (s == null) {
            return null;
        }
        try {
            return new JSONArray(s);
        } catch (JSONException jsoex) {
            throw new InvalidObjectException(jsoex.getMessage());
        }
    }

    /**
     * Each constant's field_code is the JSON key used by every converter above, and the other
     * values describe how the field appears on a form. For example, cust_id is required ("Y"), not
     * hidden ("N"), and has max_length "50".
     */
    public enum JsonKey {
        /**
         * cust_code is the only constant marked hidden ("Y").
         */
        cust_code("cust_code", R.string.cust_personal_field_cust_code, ItemDynamicItems.ItemType.SingleText, "Y", "Y", ""),
        cust_id("cust_id", R.string.cust_personal_field_cust_id, ItemDynamicItems.ItemType.SingleText, "Y", "N", "50"),
        name("name", R.string.cust_personal_field_name, ItemDynamicItems.ItemType.SingleText, "Y", "N", "100"),

        /**
         * The three array-valued fields use the CheckBox type and are neither required nor hidden.
         */
        cust_type_id("cust_type_id", R.string.cust_personal_field_cust_type, ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),
        cust_sales("cust_sales", R.string.cust_personal_field_cust_sales, ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),
        cust_departments("cust_departments", R.string.cust_personal_field_cust_dept, ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),

        enabled("enabled", R.string.cust_personal_field_enabled, ItemDynamicItems.ItemType.RadioBox, "Y", "N", ""),
        mobile_phone("mobile_phone", R.string.cust_personal_field_mobile_phone, ItemDynamicItems.ItemType.SingleText, "N", "N", ""),
        /**
         * The three nested-list fields share one item type, and among them only phones is marked
         * required.
         */
        phones("phones", R.string.cust_personal_field_phones, ItemDynamicItems.ItemType.asd_field_m, "Y", "N", ""),
        addresses("addresses", R.string.cust_personal_field_addresses, ItemDynamicItems.ItemType.asd_field_m, "N", "N", ""),
        e_accounts("e_accounts", R.string.cust_personal_field_e_accounts, ItemDynamicItems.ItemType.asd_field_m, "N", "N", ""),
        memo("memo", R.string.cust_personal_field_memo, ItemDynamicItems.ItemType.MutliText, "N", "N", "");

        private final String field_code;
        private final int field_name_id;
        private final ItemDynamicItems.ItemType field_item_type;
        private final String is_require;
        private final String is_hide;
        private final String max_length;

        /**
         * The field_name_type parameter is stored as field_item_type, and getField_name_type
         * returns it.
         */
        JsonKey(String field_code, int field_name_id, ItemDynamicItems.ItemType field_name_type, String is_require, String is_hide, String max_length) {
            this.field_code = field_code;
            this.field_name_id = field_name_id;
            this.field_item_type = field_name_type;
            this.is_require = is_require;
            this.is_hide = is_hide;
            this.max_length = max_length;
        }

        /**
         * This is the key string used in every put and read in this class, so changing it changes
         * the JSON format on both sides.
         */
        public String getField_code() {
            return field_code;
        }

        public int getField_name_id() {
            return field_name_id;
        }

        public ItemDynamicItems.ItemType getField_name_type() {
            return field_item_type;
        }

        /**
         * Returns the "Y"/"N" string as given, not a boolean.
         */
        public String getIs_hide() {
            return is_hide;
        }

        public String getIs_require() {
            return is_require;
        }

        /**
         * Returns the length value as a string. It is "" for every field except cust_id and name.
         */
        public String getMax_length() {
            return max_length;
        }
    }
}
