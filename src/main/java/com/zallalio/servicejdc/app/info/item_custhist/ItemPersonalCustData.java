/*
 * Holds one personal customer record and converts it to and from org.json text, including nested
 * lists of types, sales, departments, phones, addresses and e-accounts. JsonKey ties each field to
 * its JSON key plus form metadata: a string resource, an ItemDynamicItems.ItemType, require and
 * hide flags and a max length. Both conversion directions look keys up through getField_code.
 * Serializing hands each nested list to its element class's convListToJSONArray, and parsing reads
 * each nested value as a string and passes it to that class's convStringToList. The public
 * convStringToList and convStringToItem build the JSON containers and delegate each object to the
 * private convStringToItem.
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

/**
 * Java serialization of an instance also serializes the nested lists, so their element classes and
 * list implementations must be Serializable for it to succeed.
 */
public class ItemPersonalCustData implements Serializable {
    private static final String TAG = ItemPersonalCustData.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String s_cust_id;

    private String s_cust_code;
    private String s_name;
    private List<ItemCusthistCustType> lst_cust_type;
    private List<ItemCusthistCustSales> lst_cust_sales;
    private List<ItemCusthistCustDept> lst_cust_dept;
    /**
     * Starts at "Y", the same value parsing uses when the enabled key is absent.
     */
    private String s_enabled = "Y";
    private String s_mobile_phone;


    private List<ItemCusthistAddress> lst_addresses;

    private List<ItemCusthistPhone> lst_phones;
    private List<ItemCusthistEAccount> lst_e_accounts;
    private String s_memo;

    /**
     * Flags are the strings "Y" or "N", and max_length is text, empty where no limit is listed;
     * for example, cust_code carries is_require "Y" and is_hide "Y", and name carries max_length
     * "100".
     */
    public enum JsonKey {
        cust_code("cust_code", R.string.cust_personal_field_cust_code,ItemDynamicItems.ItemType.SingleText, "Y", "Y", ""),
        name("name",R.string.cust_personal_field_name, ItemDynamicItems.ItemType.SingleText, "Y", "N", "100"),
        cust_id("cust_id",R.string.cust_personal_field_cust_id, ItemDynamicItems.ItemType.SingleText, "Y", "N", "50"),
        cust_type("cust_type",R.string.cust_personal_field_cust_type, ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),
        cust_sales("cust_sales", R.string.cust_personal_field_cust_sales,ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),
        cust_dept("cust_dept", R.string.cust_personal_field_cust_dept,ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),

        mobile_phone("mobile_phone",R.string.cust_personal_field_mobile_phone, ItemDynamicItems.ItemType.asd_field_mobile_phone, "N", "N", "100"),
        enabled("enabled", R.string.cust_personal_field_enabled, ItemDynamicItems.ItemType.RadioBox, "Y", "N", ""),

        //Personal sub item
        phones("phones",R.string.cust_personal_field_phones, ItemDynamicItems.ItemType.asd_field_m, "N", "N", ""),
        addresses("addresses",R.string.cust_personal_field_addresses, ItemDynamicItems.ItemType.asd_field_m, "N", "N", ""),
        e_accounts("e_accounts", R.string.cust_personal_field_e_accounts,ItemDynamicItems.ItemType.asd_field_m, "N", "N", ""),
        memo("memo", R.string.cust_personal_field_memo,ItemDynamicItems.ItemType.MutliText, "N", "N", "1000");

        /**
         * The JSON key written and read. It matches the constant name for each constant here, but
         * the conversion code uses this field, not name(), so editing it changes the text format.
         */
        private final String field_code;
        /**
         * Android string resource id from R.string.
         */
        private final int field_name_id;
        private final ItemDynamicItems.ItemType field_item_type;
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

        public String getField_code() { return this.field_code; }
        public String getIs_require() { return this.is_require; }
        public String getIs_hide() {
            return this.is_hide;
        }
        public String getMax_length() { return this.max_length; }
        public int getField_name_id() { return this.field_name_id; }
        public ItemDynamicItems.ItemType getField_item_type() { return this.field_item_type; }

    }

    /**
     * Scalar fields are put directly, while nested lists go through their element classes'
     * convListToJSONArray, so the layout inside those arrays is defined there. A null item with
     * isNew false gives an empty object. A JSONException is swallowed, leaving only the keys put
     * before it.
     */
    public static JSONObject convItemToJSONObject(ItemPersonalCustData item, boolean isNew) {
        JSONObject ret = new JSONObject();

        try {
            if (item == null && isNew) item = new ItemPersonalCustData();
            if (item != null) {
                // Under org.json, putting a null value leaves that key out of the object.
                ret.put(JsonKey.cust_code.getField_code(), item.getCust_code());
                ret.put(JsonKey.name.getField_code(), item.getName());
                ret.put(JsonKey.cust_id.getField_code(), item.getCust_id());
                ret.put(JsonKey.cust_type.getField_code(), ItemCusthistCustType.convListToJSONArray(item.getCust_type()));
                ret.put(JsonKey.cust_sales.getField_code(), ItemCusthistCustSales.convListToJSONArray(item.getCust_sales()));
                ret.put(JsonKey.cust_dept.getField_code(), ItemCusthistCustDept.convListToJSONArray(item.getCust_dept()));
                ret.put(JsonKey.enabled.getField_code(), item.getEnabled());
                ret.put(JsonKey.mobile_phone.getField_code(), item.getMobile_phone());

                // phones, addresses and e_accounts are typed asd_field_m in JsonKey and are
                // written as arrays, the same way as the cust_* lists above.
                ret.put(JsonKey.phones.getField_code(), ItemCusthistPhone.convListToJSONArray(item.getPhones()));
                ret.put(JsonKey.addresses.getField_code(), ItemCusthistAddress.convListToJSONArray(item.getAddresses()));
                ret.put(JsonKey.e_accounts.getField_code(), ItemCusthistEAccount.convListToJSONArray(item.getE_accounts()));
                ret.put(JsonKey.memo.getField_code(), item.getMemo());
            }
        } catch (JSONException e) {
        }

        return ret;
    }

    public static String convItemToString(ItemPersonalCustData item) {
        return convItemToJSONObject(item, false).toString();
    }

    public static JSONArray convListToJSONArray(List<ItemPersonalCustData> listItem) {
        JSONArray ret = new JSONArray();
        if (listItem != null) {
            for (int i = 0; i < listItem.size(); i ++) {
                ret.put(convItemToJSONObject(listItem.get(i), false));
            }
        }

        return ret;
    }

    public static String convListToString(List<ItemPersonalCustData> listItem) {
        return convListToJSONArray(listItem).toString();
    }

    /**
     * Returns a new object for any non-null input. If a JSONException stops it part way, the
     * fields after the failing one keep their defaults (null, or "Y" for enabled), and the object
     * is still returned.
     */
    private static ItemPersonalCustData convStringToItem(JSONObject jsonObject) {
        ItemPersonalCustData ret = null;
        if (jsonObject != null) {
            try {
                ret = new ItemPersonalCustData();

                // Scalar fields whose key hasFieldValue rejects become "" rather than null.
                ret.setCust_code(AppUtility.hasFieldValue(jsonObject, JsonKey.cust_code.getField_code()) ?
                        jsonObject.getString(JsonKey.cust_code.getField_code()) :
                        "");
                ret.setName(AppUtility.hasFieldValue(jsonObject, JsonKey.name.getField_code()) ?
                        jsonObject.getString(JsonKey.name.getField_code()) :
                        "");
                ret.setCust_id(AppUtility.hasFieldValue(jsonObject, JsonKey.cust_id.getField_code()) ?
                        jsonObject.getString(JsonKey.cust_id.getField_code())  :
                        "");
                // Each nested list is read as text and parsed by its element class. An absent key
                // passes "" into that class's convStringToList.
                ret.setCust_type(ItemCusthistCustType.convStringToList(AppUtility.hasFieldValue(jsonObject, JsonKey.cust_type.getField_code()) ?
                        jsonObject.getString(JsonKey.cust_type.getField_code()) :
                        ""));
                ret.setCust_sales(ItemCusthistCustSales.convStringToList(AppUtility.hasFieldValue(jsonObject, JsonKey.cust_sales.getField_code()) ?
                        jsonObject.getString(JsonKey.cust_sales.getField_code()) :
                        ""));
                ret.setCust_dept(ItemCusthistCustDept.convStringToList(AppUtility.hasFieldValue(jsonObject, JsonKey.cust_dept.getField_code()) ?
                        jsonObject.getString(JsonKey.cust_dept.getField_code()) :
                        ""));
                // Unlike the other scalars, a missing enabled falls back to "Y", which keeps the
                // field's initial value.
                ret.setEnabled(AppUtility.hasFieldValue(jsonObject, JsonKey.enabled.getField_code()) ?
                        jsonObject.getString(JsonKey.enabled.getField_code()) :
                        "Y");
                ret.setMobile_phone(AppUtility.hasFieldValue(jsonObject, JsonKey.mobile_phone.getField_code()) ?
                        jsonObject.getString(JsonKey.mobile_phone.getField_code()) :
                        "");

                /* Personal sub item */
                ret.setPhones(ItemCusthistPhone.convStringToList(AppUtility.hasFieldValue(jsonObject, JsonKey.phones.getField_code()) ?
                        jsonObject.getString(JsonKey.phones.getField_code()) :
                        ""));
                ret.setAddresses(ItemCusthistAddress.convStringToList(AppUtility.hasFieldValue(jsonObject, JsonKey.addresses.getField_code()) ?
                        jsonObject.getString(JsonKey.addresses.getField_code()) :
                        ""));
                ret.setE_accounts(ItemCusthistEAccount.convStringToList(AppUtility.hasFieldValue(jsonObject, JsonKey.e_accounts.getField_code()) ?
                        jsonObject.getString(JsonKey.e_accounts.getField_code()) :
                        ""));
                ret.setMemo(AppUtility.hasFieldValue(jsonObject, JsonKey.memo.getField_code()) ?
                        jsonObject.getString(JsonKey.memo.getField_code()) :
                        "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return ret;
    }


    /**
     * Returns an empty list for empty or malformed text. If an element is not a JSON object, the
     * items read before it stay and the rest are dropped.
     */
    public static List<ItemPersonalCustData> convStringToList(String jsonString) {
        List<ItemPersonalCustData> listItem = new ArrayList<>();
        try {
            if (!AppUtility.isEmptyString(jsonString)) {
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jO = jsonArray.getJSONObject(i);
                    listItem.add(convStringToItem(jO));
                }
            }
        } catch (JSONException e) {
        }

        return listItem;
    }

    public List<ItemCusthistAddress> getAddresses() {
        return lst_addresses;
    }

    public String getCust_code() {
        return s_cust_code;
    }

    public List<ItemCusthistCustDept> getCust_dept() {
        return lst_cust_dept;
    }

    public String getCust_id() {
        return s_cust_id;
    }

    public List<ItemCusthistCustSales> getCust_sales() {
        return lst_cust_sales;
    }

    public List<ItemCusthistCustType> getCust_type() {
        return lst_cust_type;
    }

    public List<ItemCusthistEAccount> getE_accounts() {
        return lst_e_accounts;
    }

    public String getEnabled() {
        return s_enabled;
    }

    public String getMemo() {
        return s_memo;
    }

    public String getMobile_phone() {
        return s_mobile_phone;
    }

    public String getName() {
        return s_name;
    }

    public List<ItemCusthistPhone> getPhones() {
        return lst_phones;
    }

    public void setAddresses(List<ItemCusthistAddress> lst_addresses) {
        this.lst_addresses = lst_addresses;
    }

    public void setCust_code(String s_cust_code) {
        this.s_cust_code = s_cust_code;
    }

    public void setCust_dept(List<ItemCusthistCustDept> lst_cust_dept) {
        this.lst_cust_dept = lst_cust_dept;
    }

    public void setCust_id(String s_cust_id) {
        this.s_cust_id = s_cust_id;
    }

    public void setCust_sales(List<ItemCusthistCustSales> lst_cust_sales) {
        this.lst_cust_sales = lst_cust_sales;
    }

    public void setCust_type(List<ItemCusthistCustType> lst_cust_type) {
        this.lst_cust_type = lst_cust_type;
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
     * Returns null for empty text or text that is not a JSON object. A partly parsed object from
     * the JSONObject overload still comes back non-null.
     */
    public static ItemPersonalCustData convStringToItem(String jsonString) {
        ItemPersonalCustData ret = null;
        if (!AppUtility.isEmptyString(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = convStringToItem(jsonObject);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return ret;
    }
}
