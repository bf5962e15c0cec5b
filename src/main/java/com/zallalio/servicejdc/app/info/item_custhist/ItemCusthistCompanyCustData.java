/*
 * Holds one company customer record and converts it to and from JSON text. The JsonKey enum pairs
 * each field's JSON key (field_code) with form metadata: a label resource, an input type, "Y"/"N"
 * required and hidden flags, a length limit and a second code. convItemToJSONObject writes each
 * field under its field_code and hands the three list fields to each list type's own converter.
 * The private convStringToItem reads them back with per-field defaults. The list and string
 * helpers wrap these two per element, so changing a key in JsonKey changes both directions at
 * once.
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
 * Java serialization of an instance also writes the three list fields, so it succeeds only if
 * whatever those lists hold is serializable too.
 */
public class ItemCusthistCompanyCustData implements Serializable {

    /**
     * Fixed at 1L, so serialized instances keep loading after compatible edits; changing it makes
     * previously stored instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Log tag passed to TraceUtility when a JSON parse fails in either convStringToItem overload.
     */
    private static final String TAG = ItemCusthistCompanyCustData.class.getSimpleName();

    private String s_cust_code;
    private String s_cust_id;
    private String s_name;
    /**
     * The three lists start out null on a new instance; convItemToJSONObject passes them to the
     * list converters as they are.
     */
    private List<ItemCusthistCustType> lst_cust_types;
    private List<ItemCusthistCustSales> lst_cust_sales;
    private List<ItemCusthistCustDept> lst_cust_dept;
    /**
     * Starts as "Y"; convStringToItem falls back to the same value when the key is absent, so a
     * fresh object and a parsed object without the key agree.
     */
    private String s_enabled = "Y";
    private String s_taxid;
    private String s_tel;
    private String s_fax;
    private String s_address_road;
    private String s_address_lat;
    private String s_address_lng;
    /**
     * Starts as "N", matching the fallback used when parsing a JSON object that lacks this key.
     */
    private String s_bill_address_is_company = "N";
    private String s_bill_address_road;
    private String s_comp_group_name;
    private String s_comp_group_sn;
    private String s_memo;

    /**
     * Each constant lists, in order: JSON key, label string resource, input type, required flag,
     * hidden flag, length limit as text, and a second code; the converters below use only the JSON
     * key.
     */
    public enum JsonKey {

        /**
         * cust_code is flagged both required ("Y") and hidden ("Y"), and has no length limit
         * given.
         */
        cust_code("cust_code", R.string.cust_personal_field_cust_code, ItemDynamicItems.ItemType.SingleText, "Y", "Y", "", "cust_code"),
        name("name", R.string.cust_company_field_name, ItemDynamicItems.ItemType.SingleText, "Y", "N", "100", "name"),
        cust_id("cust_id", R.string.cust_company_field_cust_id, ItemDynamicItems.ItemType.SingleText, "N", "N", "50", "cust_id"),
        cust_types("cust_types", R.string.cust_personal_field_cust_type, ItemDynamicItems.ItemType.CheckBox, "N", "N", "", "cust_type"),
        /**
         * comp_group_sn and comp_group_name share one label resource; only comp_group_name is
         * flagged hidden.
         */
        comp_group_sn("comp_group_sn", R.string.cust_company_field_comp_group , ItemDynamicItems.ItemType.RadioBox, "N", "N", "", "cust_group_id"),
        cust_sales("cust_sales", R.string.cust_personal_field_cust_sales, ItemDynamicItems.ItemType.CheckBox, "N", "N", "", "cust_sales"),
        cust_dept("cust_dept", R.string.cust_personal_field_cust_dept, ItemDynamicItems.ItemType.CheckBox, "N", "N", "", "dept_id"),
        enabled("enabled", R.string.cust_personal_field_enabled, ItemDynamicItems.ItemType.RadioBox, "Y", "N", "", "isenable"),
        taxid("taxid", R.string.cust_company_field_taxid, ItemDynamicItems.ItemType.SingleText, "N", "N", "", "taxid"),
        tel("tel", R.string.cust_company_field_tel, ItemDynamicItems.ItemType.SingleText, "N", "N", "30", "tel"),
        fax("fax", R.string.cust_company_field_fax, ItemDynamicItems.ItemType.SingleText, "N", "N", "30", "fax"),
        address_road("address_road", R.string.cust_company_field_address_road, ItemDynamicItems.ItemType.SingleText, "N", "N", "", "address_road"),
        /**
         * Latitude and longitude are kept as strings and both flagged hidden.
         */
        address_lat("address_lat", R.string.cust_field_address_lat, ItemDynamicItems.ItemType.SingleText, "N", "Y", "", "location_lat"),
        address_lng("address_lng", R.string.cust_field_address_lng, ItemDynamicItems.ItemType.SingleText, "N", "Y", "", "location_lng"),
        bill_address_is_company("bill_address_is_company", R.string.cust_company_field_bill_address_is_company, ItemDynamicItems.ItemType.RadioBox, "N", "N", "", "bill_address_is_company"),
        bill_address_road("bill_address_road", R.string.cust_company_field_bill_address_road, ItemDynamicItems.ItemType.SingleText, "N", "N", "", "bill_address_road"),

        comp_group_name("comp_group_name", R.string.cust_company_field_comp_group, ItemDynamicItems.ItemType.RadioBox, "N", "Y", "", "comp_group_name"),
        memo("memo", R.string.cust_personal_field_memo, ItemDynamicItems.ItemType.MutliText, "N", "N", "1000", "memo");

        private final String field_code;
        private final int field_name_id;
        private final ItemDynamicItems.ItemType field_item_type;
        private final String is_require;
        private final String is_hide;
        /**
         * Stored as text, not a number, and left empty for entries without a listed limit; it is
         * not checked anywhere in this class.
         */
        private final String max_length;
        /**
         * Differs from field_code for several entries, e.g. enabled maps to "isenable" and
         * cust_dept to "dept_id".
         */
        private final String app_dyna_code;

        JsonKey(String field_code, int field_name_id, ItemDynamicItems.ItemType field_item_type, String is_require, String is_hide, String max_length, String app_dyna_code) {
            this.field_code = field_code;
            this.field_name_id = field_name_id;
            this.field_item_type = field_item_type;
            this.is_require = is_require;
            this.is_hide = is_hide;
            this.max_length = max_length;
            this.app_dyna_code = app_dyna_code;
        }

        public String getField_code() {
            return field_code;
        }

        public int getField_name_id() {
            return field_name_id;
        }

        public ItemDynamicItems.ItemType getField_item_type() {
            return field_item_type;
        }

        public String getIs_require() {
            return is_require;
        }

        public String getIs_hide() {
            return is_hide;
        }

        public String getMax_length() {
            return max_length;
        }

        public String getApp_dyna_code() {
            return app_dyna_code;
        }
    }

    /**
     * With a null item and isDefVal true, a fresh default instance is written, so the object still
     * carries enabled "Y" and bill_address_is_company "N"; with a null item and isDefVal false the
     * result is an empty object. A JSONException is swallowed, returning whatever keys were put
     * before it.
     */
    public static JSONObject convItemToJSONObject(ItemCusthistCompanyCustData itemDetailData, boolean isDefVal) {
        JSONObject jObjItem = new JSONObject();
        try {
            if (itemDetailData == null && isDefVal) itemDetailData = new ItemCusthistCompanyCustData();
            if (itemDetailData != null) {
                // JSONObject.put with a null value removes the key, so string fields still null
                // (e.g. cust_code on a default instance) are left out of the object rather than
                // written as null.
                jObjItem.put(JsonKey.cust_code.getField_code(), itemDetailData.getCust_code());
                jObjItem.put(JsonKey.cust_id.getField_code(), itemDetailData.getCust_id());
                jObjItem.put(JsonKey.name.getField_code(), itemDetailData.getName());
                jObjItem.put(JsonKey.taxid.getField_code(), itemDetailData.getTaxid());
                jObjItem.put(JsonKey.tel.getField_code(), itemDetailData.getTel());
                jObjItem.put(JsonKey.fax.getField_code(), itemDetailData.getFax());
                jObjItem.put(JsonKey.address_road.getField_code(), itemDetailData.getAddress_road());
                jObjItem.put(JsonKey.address_lat.getField_code(), itemDetailData.getAddress_lat());
                jObjItem.put(JsonKey.address_lng.getField_code(), itemDetailData.getAddress_lng());
                jObjItem.put(JsonKey.bill_address_is_company.getField_code(), itemDetailData.getBill_address_is_company());
                jObjItem.put(JsonKey.bill_address_road.getField_code(), itemDetailData.getBill_address_road());
                jObjItem.put(JsonKey.enabled.getField_code(), itemDetailData.getEnabled());
                // The list type's converter output is nested under the key; convStringToItem later
                // reads that value back as text and parses it with the same type's
                // convStringToList.
                jObjItem.put(JsonKey.cust_types.getField_code(), ItemCusthistCustType.convListToJSONArray(itemDetailData.getCust_types()));
                jObjItem.put(JsonKey.cust_sales.getField_code(), ItemCusthistCustSales.convListToJSONArray(itemDetailData.getCust_sales()));
                jObjItem.put(JsonKey.cust_dept.getField_code(), ItemCusthistCustDept.convListToJSONArray(itemDetailData.getCust_dept()));
                jObjItem.put(JsonKey.comp_group_sn.getField_code(), itemDetailData.getComp_group_sn());
                jObjItem.put(JsonKey.comp_group_name.getField_code(), itemDetailData.getComp_group_name());
                jObjItem.put(JsonKey.memo.getField_code(), itemDetailData.getMemo());
            }
        } catch (JSONException ignored) {
        }

        return jObjItem;
    }

    /**
     * A null item yields "{}", the same text convItemToJSONObject(null, false) would produce;
     * isDefVal is always false here.
     */
    public static String convItemToString(ItemCusthistCompanyCustData itemDetailData) {
        JSONObject jObjItem = new JSONObject();
        if (itemDetailData != null) jObjItem = convItemToJSONObject(itemDetailData, false);
        return jObjItem.toString();
    }

    /**
     * A null list gives an empty array; a null element becomes an empty object via isDefVal false,
     * so array positions still line up with the list.
     */
    public static JSONArray convListToJSONArray(List<ItemCusthistCompanyCustData> lstItem) {
        JSONArray jsonArray = new JSONArray();
        if (lstItem != null) {
            for (int i=0; i<lstItem.size(); i++) {
                jsonArray.put(convItemToJSONObject(lstItem.get(i), false));
            }
        }
        return jsonArray;
    }

    /**
     * Returns "[]" for a null or empty list.
     */
    public static String convListToString(List<ItemCusthistCompanyCustData> lstItem) {
        return convListToJSONArray(lstItem).toString();
    }

    /**
     * Returns null only for a null object. On a JSONException the error is logged and the partly
     * filled instance is returned, since it is created before the first read.
     */
    private static ItemCusthistCompanyCustData convStringToItem(JSONObject jObjItem) {
        ItemCusthistCompanyCustData itemDetailData = null;
        if (jObjItem != null) {
            try {
                itemDetailData = new ItemCusthistCompanyCustData();
                // hasFieldValue guards each getString, which throws on a missing key; absent
                // fields fall back to "", except bill_address_is_company ("N") and enabled ("Y").
                itemDetailData.setCust_code(AppUtility.hasFieldValue(jObjItem, JsonKey.cust_code.getField_code()) ? jObjItem.getString(JsonKey.cust_code.getField_code()) : "");
                itemDetailData.setCust_id(AppUtility.hasFieldValue(jObjItem, JsonKey.cust_id.getField_code()) ? jObjItem.getString(JsonKey.cust_id.getField_code()) : "");
                itemDetailData.setName(AppUtility.hasFieldValue(jObjItem, JsonKey.name.getField_code()) ? jObjItem.getString(JsonKey.name.getField_code()) : "");
                itemDetailData.setTaxid(AppUtility.hasFieldValue(jObjItem, JsonKey.taxid.getField_code()) ? jObjItem.getString(JsonKey.taxid.getField_code()) : "");
                itemDetailData.setTel(AppUtility.hasFieldValue(jObjItem, JsonKey.tel.getField_code()) ? jObjItem.getString(JsonKey.tel.getField_code()) : "");
                itemDetailData.setFax(AppUtility.hasFieldValue(jObjItem, JsonKey.fax.getField_code()) ? jObjItem.getString(JsonKey.fax.getField_code()) : "");
                itemDetailData.setAddress_road(AppUtility.hasFieldValue(jObjItem, JsonKey.address_road.getField_code()) ? jObjItem.getString(JsonKey.address_road.getField_code()) : "");
                itemDetailData.setAddress_lat(AppUtility.hasFieldValue(jObjItem, JsonKey.address_lat.getField_code()) ? jObjItem.getString(JsonKey.address_lat.getField_code()) : "");
                itemDetailData.setAddress_lng(AppUtility.hasFieldValue(jObjItem, JsonKey.address_lng.getField_code()) ? jObjItem.getString(JsonKey.address_lng.getField_code()) : "");
                itemDetailData.setBill_address_is_company(AppUtility.hasFieldValue(jObjItem, JsonKey.bill_address_is_company.getField_code()) ? jObjItem.getString(JsonKey.bill_address_is_company.getField_code()) : "N");
                itemDetailData.setBill_address_road(AppUtility.hasFieldValue(jObjItem, JsonKey.bill_address_road.getField_code()) ? jObjItem.getString(JsonKey.bill_address_road.getField_code()) : "");
                itemDetailData.setEnabled(AppUtility.hasFieldValue(jObjItem, JsonKey.enabled.getField_code()) ? jObjItem.getString(JsonKey.enabled.getField_code()) : "Y");
                // A missing list key passes "" to the list parser, so the resulting list is
                // whatever that parser returns for empty input.
                itemDetailData.setCust_types(ItemCusthistCustType.convStringToList(AppUtility.hasFieldValue(jObjItem, JsonKey.cust_types.getField_code()) ? jObjItem.getString(JsonKey.cust_types.getField_code()) : ""));
                itemDetailData.setCust_sales(ItemCusthistCustSales.convStringToList(AppUtility.hasFieldValue(jObjItem, JsonKey.cust_sales.getField_code()) ? jObjItem.getString(JsonKey.cust_sales.getField_code()) : ""));
                itemDetailData.setCust_dept(ItemCusthistCustDept.convStringToList(AppUtility.hasFieldValue(jObjItem, JsonKey.cust_dept.getField_code()) ? jObjItem.getString(JsonKey.cust_dept.getField_code()) : ""));
                itemDetailData.setComp_group_sn(AppUtility.hasFieldValue(jObjItem, JsonKey.comp_group_sn.getField_code()) ? jObjItem.getString(JsonKey.comp_group_sn.getField_code()) : "");
                itemDetailData.setComp_group_name(AppUtility.hasFieldValue(jObjItem, JsonKey.comp_group_name.getField_code()) ? jObjItem.getString(JsonKey.comp_group_name.getField_code()) : "");
                itemDetailData.setMemo(AppUtility.hasFieldValue(jObjItem, JsonKey.memo.getField_code()) ? jObjItem.getString(JsonKey.memo.getField_code()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return itemDetailData;
    }

    /**
     * An empty string or malformed JSON yields null (the latter is logged); the JSONObject
     * argument selects the private overload above.
     */
    public static ItemCusthistCompanyCustData convStringToItem(String strJson) {
        ItemCusthistCompanyCustData itemDetailData = null;
        if (!AppUtility.isEmptyString(strJson)) {
            try {
                itemDetailData = convStringToItem(new JSONObject(strJson));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return itemDetailData;
    }

    /**
     * Never returns null. Each array element is turned back into text and parsed through the
     * String overload. If an element is not an object, getJSONObject throws and the loop stops
     * silently: for [{…}, 5, {…}] the list holds one item.
     */
    public static List<ItemCusthistCompanyCustData> convStringToList(String strJsonArray) {
        List<ItemCusthistCompanyCustData> lstItem = new ArrayList<>();
        if (!AppUtility.isEmptyString(strJsonArray)) {
            try {
                JSONArray jArrItems = new JSONArray(strJsonArray);
                for (int i=0; i<jArrItems.length(); i++) {
                    lstItem.add(convStringToItem(jArrItems.getJSONObject(i).toString()));
                }
            } catch (JSONException ignored) {
            }
        }
        return lstItem;
    }

    public String getCust_code() {
        return s_cust_code;
    }

    public void setCust_code(String s_cust_code) {
        this.s_cust_code = s_cust_code;
    }

    public String getCust_id() {
        return s_cust_id;
    }

    public void setCust_id(String s_cust_id) {
        this.s_cust_id = s_cust_id;
    }

    public String getName() {
        return s_name;
    }

    /**
     * The 100-character limit and required flag from JsonKey.name are not checked here; callers
     * must enforce them.
     */
    public void setName(String s_name) {
        this.s_name = s_name;
    }

    public List<ItemCusthistCustType> getCust_types() {
        return lst_cust_types;
    }

    /**
     * Stores the given list reference as is, so later changes to the caller's list show up in this
     * record and in its JSON output.
     */
    public void setCust_types(List<ItemCusthistCustType> lst_cust_types) {
        this.lst_cust_types = lst_cust_types;
    }

    public List<ItemCusthistCustSales> getCust_sales() {
        return lst_cust_sales;
    }

    public void setCust_sales(List<ItemCusthistCustSales> lst_cust_sales) {
        this.lst_cust_sales = lst_cust_sales;
    }

    public List<ItemCusthistCustDept> getCust_dept() {
        return lst_cust_dept;
    }

    public void setCust_dept(List<ItemCusthistCustDept> lst_cust_dept) {
        this.lst_cust_dept = lst_cust_dept;
    }

    public String getEnabled() {
        return s_enabled;
    }

    /**
     * Any string is accepted; nothing here limits it to "Y" or "N".
     */
    public void setEnabled(String s_enabled) {
        this.s_enabled = s_enabled;
    }

    public String getTaxid() {
        return s_taxid;
    }

    public void setTaxid(String s_taxid) {
        this.s_taxid = s_taxid;
    }

    public String getTel() {
        return s_tel;
    }

    /**
     * JsonKey.tel lists a 30-character limit, which this setter does not enforce; the same holds
     * for fax.
     */
    public void setTel(String s_tel) {
        this.s_tel = s_tel;
    }

    public String getFax() {
        return s_fax;
    }

    public void setFax(String s_fax) {
        this.s_fax = s_fax;
    }

    public String getAddress_road() {
        return s_address_road;
    }

    public void setAddress_road(String s_address_road) {
        this.s_address_road = s_address_road;
    }

    public String getAddress_lat() {
        return s_address_lat;
    }

    public void setAddress_lat(String s_address_lat) {
        this.s_address_lat = s_address_lat;
    }

    public String getAddress_lng() {
        return s_address_lng;
    }

    public void setAddress_lng(String s_address_lng) {
        this.s_address_lng = s_address_lng;
    }

    public String getBill_address_is_company() {
        return s_bill_address_is_company;
    }

    /**
     * Accepts any string; only the field default and the parse fallback pin it to "N".
     */
    public void setBill_address_is_company(String s_bill_address_is_company) {
        this.s_bill_address_is_company = s_bill_address_is_company;
    }

    public String getBill_address_road() {
        return s_bill_address_road;
    }

    public void setBill_address_road(String s_bill_address_road) {
        this.s_bill_address_road = s_bill_address_road;
    }

    public String getComp_group_name() {
        return s_comp_group_name;
    }

    public void setComp_group_name(String s_comp_group_name) {
        this.s_comp_group_name = s_comp_group_name;
    }

    public String getComp_group_sn() {
        return s_comp_group_sn;
    }

    /**
     * Set independently of comp_group_name; nothing keeps the serial number and the name in step.
     */
    public void setComp_group_sn(String s_comp_group_sn) {
        this.s_comp_group_sn = s_comp_group_sn;
    }

    public String getMemo() {
        return s_memo;
    }

    /**
     * JsonKey.memo lists a 1000-character limit for the multi-line field, not enforced by this
     * setter.
     */
    public void setMemo(String s_memo) {
        this.s_memo = s_memo;
    }
}
