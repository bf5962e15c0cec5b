/*
 * Maps customer detail records between objects and JSON text, one record at a time or as a list.
 * Writing builds a JSONObject per record with one key per JsonKey constant, and hands the contact
 * list to ItemCustContact.convListToJSONArray. Reading parses the text back, fills each string
 * field from the matching key, and passes the contact value to ItemCustContact.convStringToList.
 * Both directions use the same JsonKey names, so text written here reads back into the same
 * fields. Every converter is static and keeps no shared state; an instance only holds thirteen
 * strings and one list.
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
 * Implements Serializable, so instances can also go through Java object serialization besides the
 * JSON form built below.
 */
public class ItemCompCustDetail implements Serializable{
    private static final long	serialVersionUID	= 1L;

    /**
     * Log tag, used only when convStringToItem fails to parse its input.
     */
    private static final String	TAG					= ItemCompCustDetail.class.getSimpleName();

    /**
     * Constant names double as JSON keys through name(), so renaming a constant changes the key
     * for both writing and reading. The address field travels under the key spelled addrress.
     */
    public enum JsonKey {
        cust_code, cust_id, cust_name, type_names, group_name, sales_names, enabled, tax_code, tel, fax, addrress, bill_address, memo, contact;
    }

    /**
     * String fields start as "" rather than null, so a freshly built instance writes every key
     * with "" as its value.
     */
    private String						strCust_code		= "";
    private String						strCust_id			= "";
    private String						strCust_name		= "";
    private String						strType_names		= "";
    private String						strGroup_name		= "";
    private String						strSales_names		= "";
    private String						strEnabled			= "";
    private String						strTax_code			= "";
    private String						strTel				= "";
    private String						strFax				= "";
    private String						strAddress			= "";
    private String						strBill_address		= "";
    private String						strMemo				= "";
    /**
     * Stays null on an instance built directly until the setter is called; the readers below set
     * it from ItemCustContact.convStringToList.
     */
    private List<ItemCustContact>	lstItemCustContact;

    /**
     * Serializes one record into JSON object text; a null argument yields "{}". If put throws
     * JSONException part-way, the keys already added are kept and that partial object's text is
     * returned.
     */
    public static String convItemToString(ItemCompCustDetail itemCompCustDetail) {
        JSONObject jsonItem = new JSONObject();

        try {
            if (itemCompCustDetail != null) {
                jsonItem.put(JsonKey.cust_code.name(), itemCompCustDetail.getStrCust_code());
                jsonItem.put(JsonKey.cust_id.name(), itemCompCustDetail.getStrCust_id());
                jsonItem.put(JsonKey.cust_name.name(), itemCompCustDetail.getStrCust_name());
                jsonItem.put(JsonKey.type_names.name(), itemCompCustDetail.getStrType_names());
                jsonItem.put(JsonKey.group_name.name(), itemCompCustDetail.getStrGroup_name());
                jsonItem.put(JsonKey.sales_names.name(), itemCompCustDetail.getStrSales_names());
                jsonItem.put(JsonKey.enabled.name(), itemCompCustDetail.getStrEnabled());
                jsonItem.put(JsonKey.tax_code.name(), itemCompCustDetail.getStrTax_code());
                jsonItem.put(JsonKey.tel.name(), itemCompCustDetail.getStrTel());
                jsonItem.put(JsonKey.fax.name(), itemCompCustDetail.getStrFax());
                jsonItem.put(JsonKey.addrress.name(), itemCompCustDetail.getStrAddress());
                jsonItem.put(JsonKey.bill_address.name(), itemCompCustDetail.getStrBill_address());
                jsonItem.put(JsonKey.memo.name(), itemCompCustDetail.getStrMemo());
                // Contacts are not flattened here: the value stored under the contact key is
                // whatever ItemCustContact.convListToJSONArray returns, and the readers fetch it
                // back with getString.
                jsonItem.put(JsonKey.contact.name(), ItemCustContact.convListToJSONArray(itemCompCustDetail.getLstItemCustContact()));
            }
        }
        catch (JSONException e) {
        }

        return jsonItem.toString();
    }

    /**
     * Builds one JSONObject per element, in list order, with the same keys as convItemToString; a
     * null list gives an empty array. Elements must not be null, since a null element throws
     * NullPointerException out of this method and only JSONException is caught.
     */
    public static JSONArray convListToJSONArray(List<ItemCompCustDetail> lstItemCompCustDetail) {
        JSONArray jsonArray = new JSONArray();

        if (lstItemCompCustDetail != null) {
            // The try wraps the whole loop, so a JSONException ends conversion and returns only
            // the records added before it. For example, a failure on the third of five records
            // returns an array of two.
            try {
                for (int i = 0; i < lstItemCompCustDetail.size(); i++) {
                    JSONObject jsonItem = new JSONObject();

                    jsonItem.put(JsonKey.cust_code.name(), lstItemCompCustDetail.get(i).getStrCust_code());
                    jsonItem.put(JsonKey.cust_id.name(), lstItemCompCustDetail.get(i).getStrCust_id());
                    jsonItem.put(JsonKey.cust_name.name(), lstItemCompCustDetail.get(i).getStrCust_name());
                    jsonItem.put(JsonKey.type_names.name(), lstItemCompCustDetail.get(i).getStrType_names());
                    jsonItem.put(JsonKey.group_name.name(), lstItemCompCustDetail.get(i).getStrGroup_name());
                    jsonItem.put(JsonKey.sales_names.name(), lstItemCompCustDetail.get(i).getStrSales_names());
                    jsonItem.put(JsonKey.enabled.name(), lstItemCompCustDetail.get(i).getStrEnabled());
                    jsonItem.put(JsonKey.tax_code.name(), lstItemCompCustDetail.get(i).getStrTax_code());
                    jsonItem.put(JsonKey.tel.name(), lstItemCompCustDetail.get(i).getStrTel());
                    jsonItem.put(JsonKey.fax.name(), lstItemCompCustDetail.get(i).getStrFax());
                    jsonItem.put(JsonKey.addrress.name(), lstItemCompCustDetail.get(i).getStrAddress());
                    jsonItem.put(JsonKey.bill_address.name(), lstItemCompCustDetail.get(i).getStrBill_address());
                    jsonItem.put(JsonKey.memo.name(), lstItemCompCustDetail.get(i).getStrMemo());
                    jsonItem.put(JsonKey.contact.name(), ItemCustContact.convListToJSONArray(lstItemCompCustDetail.get(i).getLstItemCustContact()));

                    // Added only after all keys are put, so a record that fails part-way never
                    // appears in the array.
                    jsonArray.put(jsonItem);
                }
            }
            catch (JSONException e) {
            }
        }

        return jsonArray;
    }

    /**
     * Text form of convListToJSONArray; a null or empty list gives "[]".
     */
    public static String convListToString(List<ItemCompCustDetail> lstItemCompCustDetail) {
        return convListToJSONArray(lstItemCompCustDetail).toString();
    }

    /**
     * Parses one JSON object string back into a record, returning null for null or "" input and
     * for text that is not a JSON object. A key that is absent or holds JSON null becomes "". For
     * example, {"cust_code":"C01"} gives cust_code "C01" and every other string field "".
     */
    public static ItemCompCustDetail convStringToItem(String strJSON) {
        ItemCompCustDetail itemCompCustDetail = null;

        // Only the exact empty string is screened here; blank text such as "  " reaches the
        // parser, which throws and leaves the result null.
        if (strJSON != null && !strJSON.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObj = new JSONObject(strJSON);

                // The instance is created only after parsing succeeds, which is why unparseable
                // input returns null. If a later call throws JSONException, this instance is still
                // returned, with the fields set so far and the rest at their defaults.
                itemCompCustDetail = new ItemCompCustDetail();
                // Each field uses the same guard: has() and !isNull() must both pass before
                // getString is reached, otherwise the field is set to "".
                itemCompCustDetail.setStrCust_code(jsonObj.has(JsonKey.cust_code.name()) && !jsonObj.isNull(JsonKey.cust_code.name()) ? jsonObj.getString(JsonKey.cust_code.name()) : "");
                itemCompCustDetail.setStrCust_id(jsonObj.has(JsonKey.cust_id.name()) && !jsonObj.isNull(JsonKey.cust_id.name()) ? jsonObj.getString(JsonKey.cust_id.name()) : "");
                itemCompCustDetail.setStrCust_name(jsonObj.has(JsonKey.cust_name.name()) && !jsonObj.isNull(JsonKey.cust_name.name()) ? jsonObj.getString(JsonKey.cust_name.name()) : "");
                itemCompCustDetail.setStrType_names(jsonObj.has(JsonKey.type_names.name()) && !jsonObj.isNull(JsonKey.type_names.name()) ? jsonObj.getString(JsonKey.type_names.name()) : "");
                itemCompCustDetail.setStrGroup_name(jsonObj.has(JsonKey.group_name.name()) && !jsonObj.isNull(JsonKey.group_name.name()) ? jsonObj.getString(JsonKey.group_name.name()) : "");
                itemCompCustDetail.setStrSales_names(jsonObj.has(JsonKey.sales_names.name()) && !jsonObj.isNull(JsonKey.sales_names.name()) ? jsonObj.getString(JsonKey.sales_names.name()) : "");
                itemCompCustDetail.setStrEnabled(jsonObj.has(JsonKey.enabled.name()) && !jsonObj.isNull(JsonKey.enabled.name()) ? jsonObj.getString(JsonKey.enabled.name()) : "");
                itemCompCustDetail.setStrTax_code(jsonObj.has(JsonKey.tax_code.name()) && !jsonObj.isNull(JsonKey.tax_code.name()) ? jsonObj.getString(JsonKey.tax_code.name()) : "");
                itemCompCustDetail.setStrTel(jsonObj.has(JsonKey.tel.name()) && !jsonObj.isNull(JsonKey.tel.name()) ? jsonObj.getString(JsonKey.tel.name()) : "");
                itemCompCustDetail.setStrFax(jsonObj.has(JsonKey.fax.name()) && !jsonObj.isNull(JsonKey.fax.name()) ? jsonObj.getString(JsonKey.fax.name()) : "");
                itemCompCustDetail.setStrAddress(jsonObj.has(JsonKey.addrress.name()) && !jsonObj.isNull(JsonKey.addrress.name()) ? jsonObj.getString(JsonKey.addrress.name()) : "");
                itemCompCustDetail.setStrBill_address(jsonObj.has(JsonKey.bill_address.name()) && !jsonObj.isNull(JsonKey.bill_address.name()) ? jsonObj.getString(JsonKey.bill_address.name()) : "");
                itemCompCustDetail.setStrMemo(jsonObj.has(JsonKey.memo.name()) && !jsonObj.isNull(JsonKey.memo.name()) ? jsonObj.getString(JsonKey.memo.name()) : "");
                // The contact value is read as a string and parsed by
                // ItemCustContact.convStringToList; a missing or null contact key passes "" to
                // that parser.
                itemCompCustDetail.setLstItemCustContact(ItemCustContact.convStringToList(jsonObj.has(JsonKey.contact.name()) && !jsonObj.isNull(JsonKey.contact.name()) ? jsonObj.getString(JsonKey.contact.name()) : ""));
            }
            catch (JSONException e) {
                // Parse errors are only traced at verbose level; the caller sees them as a null or
                // partly filled result.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemCompCustDetail;
    }

    /**
     * Parses a JSON array string into records in array order, with the same per-field rules as
     * convStringToItem. Null or "" input gives an empty list, and the result is never null.
     */
    public static List<ItemCompCustDetail> convStringToList(String strJSON) {
        List<ItemCompCustDetail> lstItemCompCustDetail = new ArrayList<ItemCompCustDetail>();

        if (strJSON != null && !strJSON.equalsIgnoreCase("")) {
            // Since the try spans the loop, a JSONException, for example from an element that is
            // not an object, ends parsing and returns the records built so far. For
            // [{...},5,{...}] the result holds one record, and unlike convStringToItem nothing is
            // traced.
            try {
                JSONArray jsonArr = new JSONArray(strJSON);

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);

                    ItemCompCustDetail itemCompCustDetail = new ItemCompCustDetail();
                    itemCompCustDetail.setStrCust_code(jsonObj.has(JsonKey.cust_code.name()) && !jsonObj.isNull(JsonKey.cust_code.name()) ? jsonObj.getString(JsonKey.cust_code.name()) : "");
                    itemCompCustDetail.setStrCust_id(jsonObj.has(JsonKey.cust_id.name()) && !jsonObj.isNull(JsonKey.cust_id.name()) ? jsonObj.getString(JsonKey.cust_id.name()) : "");
                    itemCompCustDetail.setStrCust_name(jsonObj.has(JsonKey.cust_name.name()) && !jsonObj.isNull(JsonKey.cust_name.name()) ? jsonObj.getString(JsonKey.cust_name.name()) : "");
                    itemCompCustDetail.setStrType_names(jsonObj.has(JsonKey.type_names.name()) && !jsonObj.isNull(JsonKey.type_names.name()) ? jsonObj.getString(JsonKey.type_names.name()) : "");
                    itemCompCustDetail.setStrGroup_name(jsonObj.has(JsonKey.group_name.name()) && !jsonObj.isNull(JsonKey.group_name.name()) ? jsonObj.getString(JsonKey.group_name.name()) : "");
                    itemCompCustDetail.setStrSales_names(jsonObj.has(JsonKey.sales_names.name()) && !jsonObj.isNull(JsonKey.sales_names.name()) ? jsonObj.getString(JsonKey.sales_names.name()) : "");
                    itemCompCustDetail.setStrEnabled(jsonObj.has(JsonKey.enabled.name()) && !jsonObj.isNull(JsonKey.enabled.name()) ? jsonObj.getString(JsonKey.enabled.name()) : "");
                    itemCompCustDetail.setStrTax_code(jsonObj.has(JsonKey.tax_code.name()) && !jsonObj.isNull(JsonKey.tax_code.name()) ? jsonObj.getString(JsonKey.tax_code.name()) : "");
                    itemCompCustDetail.setStrTel(jsonObj.has(JsonKey.tel.name()) && !jsonObj.isNull(JsonKey.tel.name()) ? jsonObj.getString(JsonKey.tel.name()) : "");
                    itemCompCustDetail.setStrFax(jsonObj.has(JsonKey.fax.name()) && !jsonObj.isNull(JsonKey.fax.name()) ? jsonObj.getString(JsonKey.fax.name()) : "");
                    itemCompCustDetail.setStrAddress(jsonObj.has(JsonKey.addrress.name()) && !jsonObj.isNull(JsonKey.addrress.name()) ? jsonObj.getString(JsonKey.addrress.name()) : "");
                    itemCompCustDetail.setStrBill_address(jsonObj.has(JsonKey.bill_address.name()) && !jsonObj.isNull(JsonKey.bill_address.name()) ? jsonObj.getString(JsonKey.bill_address.name()) : "");
                    itemCompCustDetail.setStrMemo(jsonObj.has(JsonKey.memo.name()) && !jsonObj.isNull(JsonKey.memo.name()) ? jsonObj.getString(JsonKey.memo.name()) : "");
                    itemCompCustDetail.setLstItemCustContact(ItemCustContact.convStringToList(jsonObj.has(JsonKey.contact.name()) && !jsonObj.isNull(JsonKey.contact.name()) ? jsonObj.getString(JsonKey.contact.name()) : ""));

                    // Each record is added only after all its fields are set, so a failing element
                    // is left out rather than added half-filled.
                    lstItemCompCustDetail.add(itemCompCustDetail);

                }
            }
            catch (JSONException e) {
            }
        }

        // A new ArrayList is built on each call, so callers may add to or remove from it.
        return lstItemCompCustDetail;
    }

    public List<ItemCustContact> getLstItemCustContact() {
        return lstItemCustContact;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public String getStrBill_address() {
        return strBill_address;
    }

    public String getStrCust_code() {
        return strCust_code;
    }

    public String getStrCust_id() {
        return strCust_id;
    }

    public String getStrCust_name() {
        return strCust_name;
    }

    public String getStrEnabled() {
        return strEnabled;
    }

    public String getStrFax() {
        return strFax;
    }

    public String getStrGroup_name() {
        return strGroup_name;
    }

    public String getStrMemo() {
        return strMemo;
    }

    public String getStrSales_names() {
        return strSales_names;
    }

    public String getStrTax_code() {
        return strTax_code;
    }

    public String getStrTel() {
        return strTel;
    }

    public String getStrType_names() {
        return strType_names;
    }

    public void setLstItemCustContact(List<ItemCustContact> lstItemCustContact) {
        this.lstItemCustContact = lstItemCustContact;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public void setStrBill_address(String strBill_address) {
        this.strBill_address = strBill_address;
    }

    public void setStrCust_code(String strCust_code) {
        this.strCust_code = strCust_code;
    }

    public void setStrCust_id(String strCust_id) {
        this.strCust_id = strCust_id;
    }

    public void setStrCust_name(String strCust_name) {
        this.strCust_name = strCust_name;
    }

    public void setStrEnabled(String strEnabled) {
        this.strEnabled = strEnabled;
    }

    public void setStrFax(String strFax) {
        this.strFax = strFax;
    }

    public void setStrGroup_name(String strGroup_name) {
        this.strGroup_name = strGroup_name;
    }

    public void setStrMemo(String strMemo) {
        this.strMemo = strMemo;
    }

    public void setStrSales_names(String strSales_names) {
        this.strSales_names = strSales_names;
    }

    public void setStrTax_code(String strTax_code) {
        this.strTax_code = strTax_code;
    }

    public void setStrTel(String strTel) {
        this.strTel = strTel;
    }

    public void setStrType_names(String strType_names) {
        this.strType_names = strType_names;
    }
}
