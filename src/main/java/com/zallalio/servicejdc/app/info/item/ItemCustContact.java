/*
 * Holds one customer contact (codes, name, title, an enabled flag kept as text, and lists of phone
 * and electronic-account entries) and converts it to and from JSON text. Writing goes through
 * convItemToString or convListToJSONArray. These copy each getter into a JSONObject under the
 * JsonKey names and pass the nested lists to the phone and account classes' own array converters.
 * Reading goes through convStringToItem or convStringToList, which reverse the mapping and pass
 * the nested values as text to those classes' string parsers. The JsonKey constant names are the
 * wire keys, so renaming a constant changes the JSON format for both reading and writing.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustContact implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemCustContact.class.getSimpleName();

    /**
     * The scalar fields start as the empty string, which matches what the parsers store for a
     * missing or JSON-null key; the two lists start as null until they are set.
     */
    private String strCust_code = "";
    private String strContact_code = "";
    private String strName = "";
    private String strTitle = "";
    private String strEnabled = "";
    private List<ItemCustsInfoPhone> lstPhones;
    private List<ItemCustsInfoEAcct> lstE_accounts;
    
    /**
     * Each constant's name() is used verbatim as a JSON key, so the spelling here, including
     * underscores, must match the data exchanged.
     */
    public enum JsonKey
    {   
        cust_code,
        contact_code,
        name,
        title,
        enabled,
        phones,
        e_accounts;
    }
    
    /**
     * A null model yields "{}". A JSONException from put stops filling the object and is
     * swallowed, so the returned text may hold only the keys written before the failure.
     */
    public static String convItemToString(ItemCustContact model)
    {
        JSONObject jsoItem = new JSONObject();
        
        if(model != null)
        {
            try
            {
                jsoItem.put(JsonKey.cust_code.name(), model.getStrCust_code());
                jsoItem.put(JsonKey.contact_code.name(), model.getStrContact_code());
                jsoItem.put(JsonKey.name.name(), model.getStrName());
                jsoItem.put(JsonKey.title.name(), model.getStrTitle());
                jsoItem.put(JsonKey.enabled.name(), model.getStrEnabled());
                // The nested lists are added as the JSONArray values returned by the phone and
                // account converters, so they appear as nested arrays in the output text rather
                // than as quoted strings.
                jsoItem.put(JsonKey.phones.name(), ItemCustsInfoPhone.convListToJSONArray(model.getLstPhones()));
                jsoItem.put(JsonKey.e_accounts.name(), ItemCustsInfoEAcct.convListToJSONArray(model.getLstE_accounts()));
            }
            catch(JSONException e) { }
        }
        
        return jsoItem.toString();
    }
    
    /**
     * Builds one JSONObject per element, in list order, with the same keys as convItemToString. A
     * null list gives an empty array. A JSONException ends the loop silently, so the array keeps
     * only the elements added before it.
     */
    public static JSONArray convListToJSONArray(List<ItemCustContact> list)
    {
        JSONArray jsaItem = new JSONArray();
        
        if(list != null)
        {
            try
            {
                for(int i = 0; i < list.size(); i++)
                {
                    JSONObject jsoItem = new JSONObject();
                    
                    jsoItem.put(JsonKey.cust_code.name(), list.get(i).getStrCust_code());
                    jsoItem.put(JsonKey.contact_code.name(), list.get(i).getStrContact_code());
                    jsoItem.put(JsonKey.name.name(), list.get(i).getStrName());
                    jsoItem.put(JsonKey.title.name(), list.get(i).getStrTitle());
                    jsoItem.put(JsonKey.enabled.name(), list.get(i).getStrEnabled());
                    jsoItem.put(JsonKey.phones.name(), ItemCustsInfoPhone.convListToJSONArray(list.get(i).getLstPhones()));
                    jsoItem.put(JsonKey.e_accounts.name(), ItemCustsInfoEAcct.convListToJSONArray(list.get(i).getLstE_accounts()));
                    jsaItem.put(jsoItem);
                }
            }
            catch(JSONException e) { }
        }
        
        return jsaItem;
    }
    
    /**
     * Text form of convListToJSONArray; for example, a null or empty list becomes "[]".
     */
    public static String convListToString(List<ItemCustContact> list)
    {
        return convListToJSONArray(list).toString();
    }
    
    /**
     * Returns null when value is null, empty or not JSON object text, and logs the parse error at
     * verbose level through TraceUtility. If a later field read throws, the object built so far is
     * returned. Each scalar key that is absent or JSON null becomes "", so {"name":"Ann"} gives
     * name "Ann" and "" for every other string field.
     */
    public static ItemCustContact convStringToItem(String value)
    {
        ItemCustContact itemModel = null;
        
        if(value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                JSONObject jsoItem = new JSONObject(value);
                itemModel = new ItemCustContact();

                itemModel.setStrCust_code(jsoItem.has(JsonKey.cust_code.name()) && !jsoItem.isNull(JsonKey.cust_code.name()) ? jsoItem.getString(JsonKey.cust_code.name()) : "");
                itemModel.setStrContact_code(jsoItem.has(JsonKey.contact_code.name()) && !jsoItem.isNull(JsonKey.contact_code.name()) ? jsoItem.getString(JsonKey.contact_code.name()) : "");
                itemModel.setStrName(jsoItem.has(JsonKey.name.name()) && !jsoItem.isNull(JsonKey.name.name()) ? jsoItem.getString(JsonKey.name.name()) : "");
                itemModel.setStrTitle(jsoItem.has(JsonKey.title.name()) && !jsoItem.isNull(JsonKey.title.name()) ? jsoItem.getString(JsonKey.title.name()) : "");
                itemModel.setStrEnabled(jsoItem.has(JsonKey.enabled.name()) && !jsoItem.isNull(JsonKey.enabled.name()) ? jsoItem.getString(JsonKey.enabled.name()) : "");
                // The phones value is read back as text and reparsed by the phone class. When the
                // key is absent or null, that parser receives "" instead.
                itemModel.setLstPhones(ItemCustsInfoPhone.convStringToList(jsoItem.has(JsonKey.phones.name()) && !jsoItem.isNull(JsonKey.phones.name()) ? jsoItem.getString(JsonKey.phones.name()) : ""));
                itemModel.setLstE_accounts(ItemCustsInfoEAcct.convStringToList(jsoItem.has(JsonKey.e_accounts.name()) && !jsoItem.isNull(JsonKey.e_accounts.name()) ? jsoItem.getString(JsonKey.e_accounts.name()) : ""));
            }
            catch(JSONException e) { TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage()); }
        }
        
        return itemModel;
    }
    
    /**
     * Never returns null: null, empty or unparsable input gives an empty list. Elements are
     * appended one at a time. For [{...},{...},7], getJSONObject fails at index 2, the error is
     * swallowed without logging, and the list holds the first two contacts.
     */
    public static List<ItemCustContact> convStringToList(String value)
    {
        List<ItemCustContact> list = new ArrayList<ItemCustContact>();
        
        if(value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                JSONArray jsaItem = new JSONArray(value);
                
                for(int i = 0; i < jsaItem.length(); i++)
                {
                    JSONObject jsoItem = jsaItem.getJSONObject(i);
                    ItemCustContact itemModel = new ItemCustContact();
                    
                    itemModel.setStrCust_code(jsoItem.has(JsonKey.cust_code.name()) && !jsoItem.isNull(JsonKey.cust_code.name()) ? jsoItem.getString(JsonKey.cust_code.name()) : "");
                    itemModel.setStrContact_code(jsoItem.has(JsonKey.contact_code.name()) && !jsoItem.isNull(JsonKey.contact_code.name()) ? jsoItem.getString(JsonKey.contact_code.name()) : "");
                    itemModel.setStrName(jsoItem.has(JsonKey.name.name()) && !jsoItem.isNull(JsonKey.name.name()) ? jsoItem.getString(JsonKey.name.name()) : "");
                    itemModel.setStrTitle(jsoItem.has(JsonKey.title.name()) && !jsoItem.isNull(JsonKey.title.name()) ? jsoItem.getString(JsonKey.title.name()) : "");
                    itemModel.setStrEnabled(jsoItem.has(JsonKey.enabled.name()) && !jsoItem.isNull(JsonKey.enabled.name()) ? jsoItem.getString(JsonKey.enabled.name()) : "");
                    itemModel.setLstPhones(ItemCustsInfoPhone.convStringToList(jsoItem.has(JsonKey.phones.name()) && !jsoItem.isNull(JsonKey.phones.name()) ? jsoItem.getString(JsonKey.phones.name()) : ""));
                    itemModel.setLstE_accounts(ItemCustsInfoEAcct.convStringToList(jsoItem.has(JsonKey.e_accounts.name()) && !jsoItem.isNull(JsonKey.e_accounts.name()) ? jsoItem.getString(JsonKey.e_accounts.name()) : ""));

                    list.add(itemModel);
                }
            }
            catch(JSONException e) { }
        }
        
        return list;
    }

    public List<ItemCustsInfoEAcct> getLstE_accounts() 
    {
        return lstE_accounts;
    }

    public List<ItemCustsInfoPhone> getLstPhones() 
    {
        return lstPhones;
    }

    public String getStrContact_code() 
    {
        return strContact_code;
    }

    public String getStrCust_code() 
    {
        return strCust_code;
    }

    public String getStrEnabled() 
    {
        return strEnabled;
    }

    public String getStrName() 
    {
        return strName;
    }

    public String getStrTitle() 
    {
        return strTitle;
    }

    public void setLstE_accounts(List<ItemCustsInfoEAcct> lstE_accounts) 
    {
        this.lstE_accounts = lstE_accounts;
    }

    public void setLstPhones(List<ItemCustsInfoPhone> lstPhones) 
    {
        this.lstPhones = lstPhones;
    }

    public void setStrContact_code(String strContact_code) 
    {
        this.strContact_code = strContact_code;
    }

    public void setStrCust_code(String strCust_code) 
    {
        this.strCust_code = strCust_code;
    }

    public void setStrEnabled(String strEnabled) 
    {
        this.strEnabled = strEnabled;
    }

    public void setStrName(String strName) 
    {
        this.strName = strName;
    }

    public void setStrTitle(String strTitle) 
    {
        this.strTitle = strTitle;
    }
}
