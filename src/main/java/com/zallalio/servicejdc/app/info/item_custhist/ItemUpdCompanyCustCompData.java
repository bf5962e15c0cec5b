/*
 * Holds one company customer's editable record and turns it into JSON and back. The JsonKey enum
 * gives each field its JSON key plus form metadata, and every converter reads and writes through
 * those keys. convItemToJSONObject and convItemToStringForSend build outgoing JSON;
 * convStringToItem and convStringToList parse incoming JSON into instances. The three JSONArray
 * fields are left out of default Java serialization and carried as text by writeObject and
 * readObject, which must read them back in the same order. Parsing fills missing keys with the
 * same defaults the field initializers use, so enabled is "Y" and bill_address_is_company is "N"
 * unless set.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain holder with public getters and setters. The static conv* methods are the only shown code
 * that creates instances from JSON or writes them out.
 */
public class ItemUpdCompanyCustCompData implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemUpdCompanyCustCompData";
    /**
     * Each constant carries its JSON key, a string resource id for the label, the widget type,
     * "Y"/"N" flags for required and hidden, and a max length kept as text, where "" means no
     * limit is given. The converters below use only getField_code; the other values are exposed
     * for callers that build forms from this enum.
     */
    public enum JsonKey {
        cust_code("cust_code", R.string.cust_personal_field_cust_code, ItemDynamicItems.ItemType.SingleText, "Y", "Y", ""),
        name("name", R.string.cust_personal_field_name, ItemDynamicItems.ItemType.SingleText, "Y", "N", "100"),
        cust_id("cust_id", R.string.cust_personal_field_cust_id, ItemDynamicItems.ItemType.SingleText, "Y", "N", "50"),
        cust_type_id("cust_type_id", R.string.cust_personal_field_cust_type, ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),
        comp_group_sn("comp_group_sn", R.string.cust_company_field_comp_group, ItemDynamicItems.ItemType.RadioBox, "N", "N", ""),
        cust_sales("cust_sales", R.string.cust_personal_field_cust_sales, ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),
        enabled("enabled", R.string.cust_personal_field_enabled, ItemDynamicItems.ItemType.RadioBox, "Y", "N", ""),
        taxid("taxid", R.string.cust_company_field_taxid, ItemDynamicItems.ItemType.SingleText, "Y", "N", ""),
        tel("tel", R.string.cust_company_field_tel, ItemDynamicItems.ItemType.SingleText, "Y", "N", ""),
        fax("fax", R.string.cust_company_field_fax, ItemDynamicItems.ItemType.SingleText, "Y", "N", ""),
        address_road("address_road", R.string.cust_field_address_road, ItemDynamicItems.ItemType.SingleText, "N", "N", ""),
        bill_address_is_company("bill_address_is_company", R.string.cust_company_field_bill_address_is_company, ItemDynamicItems.ItemType.RadioBox, "N", "N", ""),
        bill_address_road("bill_address_road", R.string.cust_company_field_bill_address_road, ItemDynamicItems.ItemType.SingleText, "N", "N", ""),
        memo("memo", R.string.cust_personal_field_memo, ItemDynamicItems.ItemType.MutliText, "N", "N", ""),
        address_lat("address_lat", R.string.cust_field_address_lat, ItemDynamicItems.ItemType.SingleText, "N", "Y", ""),
        address_lng("address_lng", R.string.cust_field_address_lng, ItemDynamicItems.ItemType.SingleText, "N", "Y", ""),
        cust_departments("cust_departments", R.string.cust_personal_field_cust_dept, ItemDynamicItems.ItemType.CheckBox, "N", "N", ""),
        contacts("contacts", R.string.cust_company_field_comp_group, ItemDynamicItems.ItemType.RadioBox, "N", "Y", "");

        private final String field_code;
        private final int field_name_id;
        private final ItemDynamicItems.ItemType field_item_type;
        private final String is_require;
        private final String is_hide;
        private final String max_length;
        /**
         * Stores the six values as given and does no checks, so the flag strings are kept exactly
         * as written in the constant list.
         */
        JsonKey(String f_code, int field_name_id, ItemDynamicItems.ItemType field_item_type, String is_require, String is_hide, String max_length) {
            this.field_code = f_code;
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
         * Returns the widget type even though the getter's name says name; callers should go by
         * the return type.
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
     * The Chinese trailing comments label each field: customer code, name, company or ID number,
     * category list, group serial, sales staff, status, tax number, phone, fax, registered
     * address, billing-address flag, billing address, memo, latitude and longitude, departments
     * and contacts.
     */
    private String s_cust_code;                              // 客戶代碼
    private String s_name;                              // 客戶名稱
    private String s_cust_id;                              // 公司代號或客戶身分證字號
    /**
     * Marked transient so default serialization skips it. writeObject writes it as JSON text and
     * readObject rebuilds it.
     */
    private transient JSONArray jar_cust_type_id;                  // 客戶類別(,)
    private String s_comp_group_sn;                           // 所屬集團SN
    private transient JSONArray jar_cust_sales;                    // 業務人員(,)
    /**
     * Starts as "Y", and convStringToItem uses the same "Y" when the key is absent, so a new
     * record and a parsed record without the key agree.
     */
    private String s_enabled = "Y";                             // 狀態(N:無效)
    private String s_taxid;                             // 統一編號
    private String s_tel;                             // 電話
    private String s_fax;                             // 傳真
    private String s_address_road;                             // 登記地址
    /**
     * Starts as "N", which matches the parse default. bill_address_road only matters when this is
     * "N", as the field comment notes.
     */
    private String s_bill_address_is_company = "N";         // 帳單寄送地址是否為登記地址
    private String s_bill_address_road;                             // 帳單寄送地址(當s_bill_address_is_company=="N"時)
    private String s_memo;                             // 客戶備註
    private String s_address_lat;                             // 客戶位置的緯度
    private String s_address_lng;                             // 客戶位置的經度
    private transient JSONArray jar_cust_departments;              // 部門代號
    /**
     * Not transient, so default serialization writes this list together with the String fields.
     */
    private List<ItemCusthistContact> lst_contacts;     // 聯絡人

    public String getCust_code() {
        return s_cust_code;
    }

    public void setCust_code(String s_cust_code) {
        this.s_cust_code = s_cust_code;
    }

    public String getName() {
        return s_name;
    }

    public void setName(String s_name) {
        this.s_name = s_name;
    }

    public String getCust_id() {
        return s_cust_id;
    }

    public void setCust_id(String s_cust_id) {
        this.s_cust_id = s_cust_id;
    }

    /**
     * The setters keep the caller's reference and the getters hand the same reference back without
     * copying. Changing a returned JSONArray or List therefore changes this record directly.
     */
    public JSONArray getCust_type_id() {
        return jar_cust_type_id;
    }

    public void setCust_type_id(JSONArray jar_cust_type_id) {
        this.jar_cust_type_id = jar_cust_type_id;
    }

    public String getComp_group_sn() {
        return s_comp_group_sn;
    }

    public void setComp_group_sn(String s_comp_group_sn) {
        this.s_comp_group_sn = s_comp_group_sn;
    }

    public JSONArray getCust_sales() {
        return jar_cust_sales;
    }

    public void setCust_sales(JSONArray jar_cust_sales) {
        this.jar_cust_sales = jar_cust_sales;
    }

    public String getEnabled() {
        return s_enabled;
    }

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

    public String getBill_address_is_company() {
        return s_bill_address_is_company;
    }

    public void setBill_address_is_company(String s_bill_address_is_company) {
        this.s_bill_address_is_company = s_bill_address_is_company;
    }

    public String getBill_address_road() {
        return s_bill_address_road;
    }

    public void setBill_address_road(String s_bill_address_road) {
        this.s_bill_address_road = s_bill_address_road;
    }

    public String getMemo() {
        return s_memo;
    }

    public void setMemo(String s_memo) {
        this.s_memo = s_memo;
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

    public JSONArray getCust_departments() {
        return jar_cust_departments;
    }

    public void setCust_departments(JSONArray jar_cust_departments) {
        this.jar_cust_departments = jar_cust_departments;
    }

    public List<ItemCusthistContact> getContacts() {
        return lst_contacts;
    }

    public void setContacts(List<ItemCusthistContact> lst_contacts) {
        this.lst_contacts = lst_contacts;
    }

    /**
     * defaultWriteObject writes the non-transient fields. The three transient arrays follow in a
     * fixed order: type ids, sales, departments. A null array is written as null, so readObject
     * can tell "absent" from an empty array "[]".
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jar_cust_type_id != null ? jar_cust_type_id.toString() : null);
        out.writeObject(jar_cust_sales != null ? jar_cust_sales.toString() : null);
        out.writeObject(jar_cust_departments != null ? jar_cust_departments.toString() : null);
    }

    /**
     * Reads the three strings in exactly the order writeObject wrote them. Reordering either
     * method without the other would put, for example, sales data into the type id field, or fail
     * the String cast.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        jar_cust_type_id = toJSONArray((String) in.readObject());
        jar_cust_sales = toJSONArray((String) in.readObject());
        jar_cust_departments = toJSONArray((String) in.readObject());
    }

    /**
     * A null input gives back a null array, so a field that was null before serialization is null
     * again after it. Text that fails to parse raises IOException, which fails deserialization
     * instead of leaving the field quietly unset.
     */
    private static JSONArray toJSONArray(String s_json) throws IOException {
        if (s_json == null) {
            return null;
        }
        try {
            return new JSONArray(s_json);
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * With isEnableEmpty true, a null item is swapped for a fresh instance, so the caller still
     * gets its defaults. Example: an empty record produces enabled "Y" and bill_address_is_company
     * "N". Null fields are left out because org.json's put with a null value removes the key. With
     * isEnableEmpty false, a null item gives back an empty JSONObject.
     */
    public static JSONObject convItemToJSONObject(ItemUpdCompanyCustCompData item, boolean isEnableEmpty) {
        JSONObject jobjAll = new JSONObject();

        try {
            if (item == null && isEnableEmpty) {
                item = new ItemUpdCompanyCustCompData();
            }

            // Each key comes from JsonKey, so changing a field_code there changes both this output
            // and what convStringToItem looks for. Contacts are nested using ItemCusthistContact's
            // own array conversion.
            if (item != null) {
                jobjAll.put(JsonKey.cust_code.getField_code(), item.getCust_code());
                jobjAll.put(JsonKey.name.getField_code(), item.getName());
                jobjAll.put(JsonKey.cust_id.getField_code(), item.getCust_id());
                jobjAll.put(JsonKey.cust_type_id.getField_code(), item.getCust_type_id());
                jobjAll.put(JsonKey.comp_group_sn.getField_code(), item.getComp_group_sn());
                jobjAll.put(JsonKey.cust_sales.getField_code(), item.getCust_sales());
                jobjAll.put(JsonKey.enabled.getField_code(), item.getEnabled());
                jobjAll.put(JsonKey.taxid.getField_code(), item.getTaxid());
                jobjAll.put(JsonKey.tel.getField_code(), item.getTel());
                jobjAll.put(JsonKey.fax.getField_code(), item.getFax());
                jobjAll.put(JsonKey.address_road.getField_code(), item.getAddress_road());
                jobjAll.put(JsonKey.bill_address_is_company.getField_code(), item.getBill_address_is_company());
                jobjAll.put(JsonKey.bill_address_road.getField_code(), item.getBill_address_road());
                jobjAll.put(JsonKey.memo.getField_code(), item.getMemo());
                jobjAll.put(JsonKey.address_lat.getField_code(), item.getAddress_lat());
                jobjAll.put(JsonKey.address_lng.getField_code(), item.getAddress_lng());
                jobjAll.put(JsonKey.cust_departments.getField_code(), item.getCust_departments());
                jobjAll.put(JsonKey.contacts.getField_code(), ItemCusthistContact.convListToJSONArray(item.getContacts()));
            }
        } catch (JSONException e) {
        }

        return jobjAll;
    }

    /**
     * Gives back "{}" for a null item, and otherwise the compact text of convItemToJSONObject with
     * isEnableEmpty false. Passing that text to convStringToItem rebuilds an equal set of field
     * values.
     */
    public static String convItemToString(ItemUpdCompanyCustCompData item) {
        JSONObject jobjAll = new JSONObject();
        if (item != null) {
            jobjAll = convItemToJSONObject(item, false);
        }
        return jobjAll.toString();
    }

    /**
     * Builds the same keys as convItemToJSONObject and also treats a null item as an empty record.
     * Contacts differ: they go through ItemCusthistContact.convListToFixedJSONArray instead of
     * convListToJSONArray. Any key added to one builder has to be added to the other by hand.
     */
    public static String convItemToStringForSend(ItemUpdCompanyCustCompData item) {
        JSONObject jobjAll = new JSONObject();
        try {
            if (item == null) {
                item = new ItemUpdCompanyCustCompData();
            }

            jobjAll.put(JsonKey.cust_code.getField_code(), item.getCust_code());
            jobjAll.put(JsonKey.name.getField_code(), item.getName());
            jobjAll.put(JsonKey.cust_id.getField_code(), item.getCust_id());
            jobjAll.put(JsonKey.cust_type_id.getField_code(), item.getCust_type_id());
            jobjAll.put(JsonKey.comp_group_sn.getField_code(), item.getComp_group_sn());
            jobjAll.put(JsonKey.cust_sales.getField_code(), item.getCust_sales());
            jobjAll.put(JsonKey.enabled.getField_code(), item.getEnabled());
            jobjAll.put(JsonKey.taxid.getField_code(), item.getTaxid());
            jobjAll.put(JsonKey.tel.getField_code(), item.getTel());
            jobjAll.put(JsonKey.fax.getField_code(), item.getFax());
            jobjAll.put(JsonKey.address_road.getField_code(), item.getAddress_road());
            jobjAll.put(JsonKey.bill_address_is_company.getField_code(), item.getBill_address_is_company());
            jobjAll.put(JsonKey.bill_address_road.getField_code(), item.getBill_address_road());
            jobjAll.put(JsonKey.memo.getField_code(), item.getMemo());
            jobjAll.put(JsonKey.address_lat.getField_code(), item.getAddress_lat());
            jobjAll.put(JsonKey.address_lng.getField_code(), item.getAddress_lng());
            jobjAll.put(JsonKey.cust_departments.getField_code(), item.getCust_departments());
            jobjAll.put(JsonKey.contacts.getField_code(), ItemCusthistContact.convListToFixedJSONArray(item.getContacts()));
        } catch (JSONException e) {
        }

        return jobjAll.toString();
    }

    /**
     * Keeps list order one to one. A null element becomes "{}" because isEnableEmpty is false, so
     * indexes still line up with the input list. A null list gives back "[]".
     */
    public static JSONArray convListToJSONArray(List<ItemUpdCompanyCustCompData> lstCustCompanyCompDatas) {
        JSONArray jarAll = new JSONArray();
        if (lstCustCompanyCompDatas != null) {
            for (int i = 0; i < lstCustCompanyCompDatas.size(); i++) {
                jarAll.put(convItemToJSONObject(lstCustCompanyCompDatas.get(i), false));
            }
        }
        return jarAll;
    }

    /**
     * Text form of convListToJSONArray, for example "[]" for a null or empty list.
     */
    public static String convListToString(List<ItemUpdCompanyCustCompData> lstCustCompanyCompDatas) {
        JSONArray jarAll = convListToJSONArray(lstCustCompanyCompDatas);
        return jarAll.toString();
    }

    /**
     * Gives back null when AppUtility.isEmptyString reports the input empty, or when the text is
     * not a JSON object. A parse error is only traced at verbose level, so callers must check for
     * null.
     */
    public static ItemUpdCompanyCustCompData convStringToItem(String s_json) {
        if (!AppUtility.isEmptyString(s_json)) {
            try {
                JSONObject jData = new JSONObject(s_json);
                return convStringToItem(jData);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Each field is read only when AppUtility.hasFieldValue accepts the key. Otherwise string
     * fields get "", array fields get null, and enabled and bill_address_is_company get "Y" and
     * "N". Example: {"name":"A"} yields name "A", cust_code "", enabled "Y" and cust_sales null.
     */
    private static ItemUpdCompanyCustCompData convStringToItem(JSONObject jobjData) {
        ItemUpdCompanyCustCompData c_data = null;
        if (jobjData != null) {
            try {
                // The instance is created before any field is read, so a JSONException partway
                // through gives back a partly filled record, not null. Fields after the failing
                // one keep their initializer values.
                c_data = new ItemUpdCompanyCustCompData();
                c_data.setCust_code(AppUtility.hasFieldValue(jobjData, JsonKey.cust_code.getField_code()) ? jobjData.getString(JsonKey.cust_code.getField_code()) : "");
                c_data.setName(AppUtility.hasFieldValue(jobjData, JsonKey.name.getField_code()) ? jobjData.getString(JsonKey.name.getField_code()) : "");
                c_data.setCust_id(AppUtility.hasFieldValue(jobjData, JsonKey.cust_id.getField_code()) ? jobjData.getString(JsonKey.cust_id.getField_code()) : "");
                c_data.setCust_type_id(AppUtility.hasFieldValue(jobjData, JsonKey.cust_type_id.getField_code()) ? jobjData.getJSONArray(JsonKey.cust_type_id.getField_code()) : null);
                c_data.setComp_group_sn(AppUtility.hasFieldValue(jobjData, JsonKey.comp_group_sn.getField_code()) ? jobjData.getString(JsonKey.comp_group_sn.getField_code()) : "");
                c_data.setCust_sales(AppUtility.hasFieldValue(jobjData, JsonKey.cust_sales.getField_code()) ? jobjData.getJSONArray(JsonKey.cust_sales.getField_code()) : null);
                c_data.setEnabled(AppUtility.hasFieldValue(jobjData, JsonKey.enabled.getField_code()) ? jobjData.getString(JsonKey.enabled.getField_code()) : "Y");
                c_data.setTaxid(AppUtility.hasFieldValue(jobjData, JsonKey.taxid.getField_code()) ? jobjData.getString(JsonKey.taxid.getField_code()) : "");
                c_data.setTel(AppUtility.hasFieldValue(jobjData, JsonKey.tel.getField_code()) ? jobjData.getString(JsonKey.tel.getField_code()) : "");
                c_data.setFax(AppUtility.hasFieldValue(jobjData, JsonKey.fax.getField_code()) ? jobjData.getString(JsonKey.fax.getField_code()) : "");
                c_data.setAddress_road(AppUtility.hasFieldValue(jobjData, JsonKey.address_road.getField_code()) ? jobjData.getString(JsonKey.address_road.getField_code()) : "");
                c_data.setBill_address_is_company(AppUtility.hasFieldValue(jobjData, JsonKey.bill_address_is_company.getField_code()) ? jobjData.getString(JsonKey.bill_address_is_company.getField_code()) : "N");
                c_data.setBill_address_road(AppUtility.hasFieldValue(jobjData, JsonKey.bill_address_road.getField_code()) ? jobjData.getString(JsonKey.bill_address_road.getField_code()) : "");
                c_data.setMemo(AppUtility.hasFieldValue(jobjData, JsonKey.memo.getField_code()) ? jobjData.getString(JsonKey.memo.getField_code()) : "");
                c_data.setAddress_lat(AppUtility.hasFieldValue(jobjData, JsonKey.address_lat.getField_code()) ? jobjData.getString(JsonKey.address_lat.getField_code()) : "");
                c_data.setAddress_lng(AppUtility.hasFieldValue(jobjData, JsonKey.address_lng.getField_code()) ? jobjData.getString(JsonKey.address_lng.getField_code()) : "");
                c_data.setCust_departments(AppUtility.hasFieldValue(jobjData, JsonKey.cust_departments.getField_code()) ? jobjData.getJSONArray(JsonKey.cust_departments.getField_code()) : null);
                // The contacts value is passed as text to ItemCusthistContact.convStringToList.
                // When the key has no value, "" is passed, and that method decides what an empty
                // input produces.
                c_data.setContacts(ItemCusthistContact.convStringToList(AppUtility.hasFieldValue(jobjData, JsonKey.contacts.getField_code()) ? jobjData.getString(JsonKey.contacts.getField_code()) : ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return c_data;
    }

    /**
     * Never gives back null: empty input, or input that is not an array, gives an empty list. Each
     * element is turned back into text and parsed through convStringToItem(String), so every
     * element gets the same defaults as a single item.
     */
    public static List<ItemUpdCompanyCustCompData> convStringToList(String s_jsonlist) {
        List<ItemUpdCompanyCustCompData> lstCustCompanyCompDatas = new ArrayList<>();
        if (!AppUtility.isEmptyString(s_jsonlist)) {
            try {
                JSONArray jarData = new JSONArray(s_jsonlist);
                // An element that is not a JSON object throws at getJSONObject, which ends the
                // loop. The list then holds only the elements before it, and the silent catch
                // hides the cut-off.
                for (int i = 0; i < jarData.length(); i++) {
                    ItemUpdCompanyCustCompData c_data = convStringToItem(jarData.getJSONObject(i).toString());
                    lstCustCompanyCompDatas.add(c_data);
                }
            } catch (JSONException e) {
            }
        }
        return lstCustCompanyCompDatas;
    }
}
