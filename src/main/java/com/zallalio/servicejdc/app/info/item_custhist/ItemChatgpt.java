/*
 * Holds eight contact and company text fields and converts them to and from org.json objects,
 * arrays and strings. Writing goes from an item through convItemToJSONObject to a JSONObject or
 * string, and the list methods wrap each element's object in a JSONArray. Reading goes from a
 * string to a JSONObject or JSONArray and then through the private convStringToItem(JSONObject),
 * which fills all eight fields. The JsonKey constant names are the JSON keys on both paths, so
 * renaming a constant changes the JSON format. Parse failures are caught: single-item reads return
 * null and list reads return what was parsed before the error.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemChatgpt implements Serializable {
    /**
     * Tag passed to TraceUtility when a JSON parse error is traced.
     */
    private static final String TAG = ItemChatgpt.class.getSimpleName();
    private static final long serialVersionUID = 1;

    private String s_company_name;
    private String s_name;
    private String s_mobile_phone;
    private String s_tel;
    private String s_fax;
    private String s_taxid;
    private String s_address_road;
    private String s_Email;

    /**
     * Each constant's name() is used verbatim as a JSON key, including the capitalised Email, so
     * key spelling and case must match the JSON exactly.
     */
    public enum JsonKey {
        company_name,
        name,
        mobile_phone,
        tel,
        fax,
        taxid,address_road,Email
    }

    public ItemChatgpt() {
    }

    /**
     * isDefHasField only matters when itemChatgpt is null: false leaves the object empty, and true
     * runs the same puts against a newly constructed item.
     */
    public static JSONObject convItemToJSONObject(ItemChatgpt itemChatgpt, boolean isDefHasField) {
        JSONObject object = new JSONObject();
        try {
            if (itemChatgpt==null && isDefHasField)
                itemChatgpt = new ItemChatgpt();

            if (itemChatgpt!=null) {
                // org.json's put removes the key when the value is null, so unset fields are left
                // out of the output rather than written as null.
                object.put(JsonKey.company_name.name(),itemChatgpt.getCompany_name());
                object.put(JsonKey.name.name(),itemChatgpt.getName());
                object.put(JsonKey.mobile_phone.name(),itemChatgpt.getMobile_phone());
                object.put(JsonKey.tel.name(),itemChatgpt.getTel());
                object.put(JsonKey.fax.name(),itemChatgpt.getFax());
                object.put(JsonKey.taxid.name(),itemChatgpt.getTaxid());
                object.put(JsonKey.address_road.name(),itemChatgpt.getAddress_road());
                object.put(JsonKey.Email.name(),itemChatgpt.getEmail());
            }
        } catch (JSONException ignored) {

        }
        // A JSONException from put is swallowed, so the returned object may hold only the keys
        // added before the failure.
        return object;
    }

    public static String convItemToString(ItemChatgpt itemChatgpt) {
        JSONObject obj = convItemToJSONObject(itemChatgpt, false);
        return obj.toString();
    }

    /**
     * A null list gives an empty array, and each element, null included, adds exactly one object,
     * so the array length equals the list size.
     */
    public static JSONArray convListToJSONArray(List<ItemChatgpt> itemChatgptList) {
        JSONArray array = new JSONArray();
        if (itemChatgptList!=null) {
            for (int i=0;i<itemChatgptList.size();i++) {
                JSONObject object = convItemToJSONObject(itemChatgptList.get(i), false);
                array.put(object);
            }
        }
        return array;
    }

    public static String convListToString(List<ItemChatgpt> itemChatgptList) {
       JSONArray array = convListToJSONArray(itemChatgptList);
       return array.toString();
    }

    /**
     * Reached through convStringToItem(String) and convStringToList, and returns null only when
     * object is null.
     */
    private static ItemChatgpt convStringToItem(JSONObject object) {
        ItemChatgpt result = null;
        try {
            if (object!=null) {
                // The item is created before the setters run, so if a getString throws, the caught
                // path still returns the fields set so far instead of null.
                result = new ItemChatgpt();
                // Keys for which hasFieldValue returns false become "" rather than null; for
                // example {"name":"A"} gives name "A" and "" for the other seven fields.
                result.setCompany_name(AppUtility.hasFieldValue(object, JsonKey.company_name.name()) ? object.getString(JsonKey.company_name.name()) : "");
                result.setName(AppUtility.hasFieldValue(object, JsonKey.name.name()) ? object.getString(JsonKey.name.name()) : "");
                result.setMobile_phone(AppUtility.hasFieldValue(object, JsonKey.mobile_phone.name()) ? object.getString(JsonKey.mobile_phone.name()) : "");
                result.setTel(AppUtility.hasFieldValue(object, JsonKey.tel.name()) ? object.getString(JsonKey.tel.name()) : "");
                result.setFax(AppUtility.hasFieldValue(object, JsonKey.fax.name()) ? object.getString(JsonKey.fax.name()) : "");
                result.setTaxid(AppUtility.hasFieldValue(object, JsonKey.taxid.name()) ? object.getString(JsonKey.taxid.name()) : "");
                result.setAddress_road(AppUtility.hasFieldValue(object, JsonKey.address_road.name()) ? object.getString(JsonKey.address_road.name()) : "");
                result.setEmail(AppUtility.hasFieldValue(object, JsonKey.Email.name()) ? object.getString(JsonKey.Email.name()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return result;
    }

    /**
     * Empty input returns an empty list; a malformed string or an element that is not an object
     * stops the loop, and the items read up to that point are returned with no trace.
     */
    public static List<ItemChatgpt> convStringToList(String jsonString) {
        List<ItemChatgpt> result = new ArrayList<>();
        if (!AppUtility.isEmptyString(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i=0;i<array.length();i++) {
                    JSONObject object = array.getJSONObject(i);
                    ItemChatgpt item = convStringToItem(object);
                    result.add(item);
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Returns null for empty input or for text that does not parse as an object, and traces the
     * parse message at verbose level.
     */
    public static ItemChatgpt convStringToItem(String jsonString) {
        ItemChatgpt item = null;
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


    public String getAddress_road() {
        return s_address_road;
    }

    public String getCompany_name() {
        return s_company_name;
    }

    public String getEmail() {
        return s_Email;
    }

    public String getFax() {
        return s_fax;
    }

    public String getMobile_phone() {
        return s_mobile_phone;
    }

    public String getName() {
        return s_name;
    }

    public String getTaxid() {
        return s_taxid;
    }

    public String getTel() {
        return s_tel;
    }

    public void setAddress_road(String s_address_road) {
        this.s_address_road = s_address_road;
    }

    public void setCompany_name(String s_company_name) {
        this.s_company_name = s_company_name;
    }

    public void setEmail(String s_Email) {
        this.s_Email = s_Email;
    }

    public void setFax(String s_fax) {
        this.s_fax = s_fax;
    }

    public void setMobile_phone(String s_mobile_phone) {
        this.s_mobile_phone = s_mobile_phone;
    }

    public void setName(String s_name) {
        this.s_name = s_name;
    }

    public void setTaxid(String s_taxid) {
        this.s_taxid = s_taxid;
    }

    public void setTel(String s_tel) {
        this.s_tel = s_tel;
    }
}
