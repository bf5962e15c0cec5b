/*
 * Holds one customer detail response made of four lists, under item_info, phones, addresses and
 * e_accounts, next to the common status, code, msg and errtrace strings, and converts it to and
 * from JSON by hand with org.json. Each list is written through its element type's
 * convListToJSONArray and read back through that type's convStringToList, so each element class
 * owns the format of its list. Reading checks presence with AppUtility.hasFieldValue and falls
 * back to "-1" for status and "" for the other strings and lists.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetPersonalCustDetail2 implements Serializable {


    private static final String TAG = InfoGetPersonalCustDetail2.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String strCode;
    private String strErrtrace;
    private String strMsg;
    private String strStatus;

    //Data
	private List<ItemDynaObjItem> lst_item_info;
    /**
     * Stored under the phones key and converted by ItemCusthistPhone; lst_item_info above is
     * stored under item_info and converted by ItemDynaObjItem.
     */
    private List<ItemCusthistPhone> lst_phones;
    /**
     * Stored under the addresses key and converted by ItemCusthistAddress.
     */
    private List<ItemCusthistAddress> lst_addresses;
    /**
     * Stored under the e_accounts key and converted by ItemCusthistEAccount.
     */
    private List<ItemCusthistEAccount> lst_e_accounts;


    /**
     * A null item yields "{}". For a list getter that returns null, the value written is whatever
     * the matching convListToJSONArray returns for null; a null result drops the key, since
     * org.json removes keys put with null. A JSONException is ignored, and the keys already put
     * are kept.
     */
    public static String convItemToString(InfoGetPersonalCustDetail2 item){
        JSONObject json = new JSONObject();

        if (item != null)
            try {
                json.put(JsonKey.status.name(), item.getStatus());
                json.put(JsonKey.code.name(), item.getCode());
                json.put(JsonKey.msg.name(),  item.getMsg());
                json.put(JsonKey.errtrace.name(), item.getErrtrace());
                json.put(JsonKey.item_info.name(), ItemDynaObjItem.convListToJSONArray(item.getItem_info()));
                json.put(JsonKey.phones.name(), ItemCusthistPhone.convListToJSONArray(item.getPhones()));
                json.put(JsonKey.addresses.name(), ItemCusthistAddress.convListToJSONArray(item.getAddresses()));
                json.put(JsonKey.e_accounts.name(), ItemCusthistEAccount.convListToJSONArray(item.getE_accounts()));

            } catch (JSONException ex) {
            }
        return (json.toString());
    }

    /**
     * Null or empty input returns null, as does text the JSONObject constructor rejects. For each
     * list key without a value, "" is passed to its convStringToList, so what the list getter then
     * returns depends on that converter. The reads run in key order, and a JSONException in one
     * leaves result holding only the fields set before it.
     */
    public static InfoGetPersonalCustDetail2 convStringToItem(String str) {
        InfoGetPersonalCustDetail2 result = null;

        if (str != null){
            if (!str.equalsIgnoreCase("")){
                try {
                    JSONObject json = new JSONObject(str);
                    result = new InfoGetPersonalCustDetail2();
                    result.setStatus(AppUtility.hasFieldValue(json, JsonKey.status.name()) ? json.getString(JsonKey.status.name()) : "-1");
                    result.setCode(AppUtility.hasFieldValue(json, JsonKey.code.name()) ? json.getString(JsonKey.code.name()) : "");
                    result.setMsg(AppUtility.hasFieldValue(json, JsonKey.msg.name()) ? json.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(AppUtility.hasFieldValue(json, JsonKey.errtrace.name()) ? json.getString(JsonKey.errtrace.name()) : "");
                    result.setItem_info(ItemDynaObjItem.convStringToList(AppUtility.hasFieldValue(json, JsonKey.item_info.name()) ? json.getString(JsonKey.item_info.name()) : ""));
                    result.setPhones(ItemCusthistPhone.convStringToList(AppUtility.hasFieldValue(json, JsonKey.phones.name()) ? json.getString(JsonKey.phones.name()) : ""));
                    result.setAddresses(ItemCusthistAddress.convStringToList(AppUtility.hasFieldValue(json, JsonKey.addresses.name()) ? json.getString(JsonKey.addresses.name()) : ""));
                    result.setE_accounts(ItemCusthistEAccount.convStringToList(AppUtility.hasFieldValue(json, JsonKey.e_accounts.name()) ? json.getString(JsonKey.e_accounts.name()) : ""));

                } catch (JSONException ex) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
                }
            }
        }
        return (result);
    }

	/**
	 * The constant names, including the underscores in item_info and e_accounts, are the literal
	 * wire keys.
	 */
	public enum JsonKey{ status, code, msg, errtrace, item_info, phones, addresses, e_accounts }

    public String getCode() {
        return strCode;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public String getMsg() {
        return strMsg;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public List<ItemDynaObjItem> getItem_info() {
        return lst_item_info;
    }

    public void setItem_info(List<ItemDynaObjItem> lst_item_info) {
        this.lst_item_info = lst_item_info;
    }

    public List<ItemCusthistPhone> getPhones() {
        return lst_phones;
    }

    public void setPhones(List<ItemCusthistPhone> lst_phones) {
        this.lst_phones = lst_phones;
    }

    public List<ItemCusthistAddress> getAddresses() {
        return lst_addresses;
    }

    public void setAddresses(List<ItemCusthistAddress> lst_addresses) {
        this.lst_addresses = lst_addresses;
    }

    public List<ItemCusthistEAccount> getE_accounts() {
        return lst_e_accounts;
    }

    public void setE_accounts(List<ItemCusthistEAccount> lst_e_accounts) {
        this.lst_e_accounts = lst_e_accounts;
    }

}
