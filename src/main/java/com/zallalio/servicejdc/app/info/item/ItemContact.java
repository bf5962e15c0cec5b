/*
 * Converts a single contact's name, phone and email to and from JSON object text through static
 * methods; there is no list form. Writing puts the three fields under the JsonKey names, and
 * reading fills them back from the same keys.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemContact implements Serializable{
    private static final long	serialVersionUID	= 1L;

    private static final String	TAG					= ItemContact.class.getSimpleName();

    public enum JsonKey {
        name, phone, email;
    }

    /**
     * These fields start null, unlike the "" defaults in the customer detail class. The reader
     * sets each one, using "" for an absent or JSON-null key.
     */
    private String				strName;
    private String				strPhone;
    private String				strEmail;

    /**
     * A null argument returns "{}"; a JSONException part-way returns the keys added before it.
     */
    public static String convItemToString(ItemContact itemContact) {
        JSONObject jsonItem = new JSONObject();

        try {
            if (itemContact != null) {
                jsonItem.put(JsonKey.name.name(), itemContact.getName());
                jsonItem.put(JsonKey.phone.name(), itemContact.getPhone());
                jsonItem.put(JsonKey.email.name(), itemContact.getEmail());
            }
        }
        catch (JSONException e) {
        }

        return jsonItem.toString();
    }

    /**
     * Returns null for null or "" input and for text that does not parse as a JSON object. Absent
     * or JSON-null keys become "", so {"name":"A"} gives phone "" and email "".
     */
    public static ItemContact convStringToItem(String strJSON) {
        ItemContact itemContact = null;

        if (strJSON != null && !strJSON.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObj = new JSONObject(strJSON);

                itemContact = new ItemContact();
                itemContact.setName(jsonObj.has(JsonKey.name.name()) && !jsonObj.isNull(JsonKey.name.name()) ? jsonObj.getString(JsonKey.name.name()) : "");
                itemContact.setPhone(jsonObj.has(JsonKey.phone.name()) && !jsonObj.isNull(JsonKey.phone.name()) ? jsonObj.getString(JsonKey.phone.name()) : "");
                itemContact.setEmail(jsonObj.has(JsonKey.email.name()) && !jsonObj.isNull(JsonKey.email.name()) ? jsonObj.getString(JsonKey.email.name()) : "");
            }
            catch (JSONException e) {
                // Failures are only traced at verbose level under TAG; the caller gets null, or
                // the partly filled instance if the error came after it was created.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemContact;
    }

    public String getEmail() {
        return strEmail;
    }

    public String getName() {
        return strName;
    }

    public String getPhone() {
        return strPhone;
    }

    public void setEmail(String strEmail) {
        this.strEmail = strEmail;
    }

    public void setName(String strName) {
        this.strName = strName;
    }

    public void setPhone(String strPhone) {
        this.strPhone = strPhone;
    }

}
