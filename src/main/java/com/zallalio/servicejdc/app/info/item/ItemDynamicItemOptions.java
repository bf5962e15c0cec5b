/*
 * Models one selectable option (text, value, cust_code and a nested list of ItemDynamicSubOptions)
 * and converts it to and from org.json text. Writing goes through convItemToString for one option
 * or convListToJSONArray/convListToString for a list, and each hands the nested list to
 * ItemDynamicSubOptions.convListToJSONArray. Reading goes through convStringToItem or
 * convStringToList, which pass the sub_options text to ItemDynamicSubOptions.convStringToList. On
 * read, a missing or JSON-null key becomes an empty string, so parsed options carry no null text,
 * value or cust_code. Each method catches its own JSON errors instead of throwing them.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicItemOptions implements Serializable
{
    private static final String TAG = ItemDynamicItemOptions.class.getSimpleName();
    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The constant names are used verbatim through name() as JSON keys by both the writers and the
     * readers, so renaming a constant changes the wire format in both directions.
     */
    public static enum JsonKey{
        text,
        value,
        cust_code,
        sub_options
    }
    
    /**
     * Returns "{}" for a null argument. A JSONException stops filling at the failing put, and the
     * partly filled object is still returned as text, so callers never see an exception.
     */
    public static String convItemToString(ItemDynamicItemOptions pItems)
    {
        JSONObject json = new JSONObject();
        try
        {
            if(pItems != null)
            {
                json.put(JsonKey.text.name(),  pItems.getText());
                json.put(JsonKey.value.name(), pItems.getValue());
                json.put(JsonKey.cust_code.name(), pItems.getCust_code());
                // The nested list is embedded as a JSON array, not as a quoted string.
                json.put(JsonKey.sub_options.name(), ItemDynamicSubOptions.convListToJSONArray(pItems.getSub_options()));
            }
        }
        catch(JSONException e)
        {
            
        }
        return json.toString();
    }
    
    /**
     * Builds one JSON object per element, in list order; a null list yields an empty array. A
     * JSONException ends the loop and returns the elements written so far. Elements must be
     * non-null, since each one is dereferenced.
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicItemOptions> pOptionsList)
    {
        JSONArray jarray = new JSONArray();
        try
        {
            if(pOptionsList != null)
            {
                for(int i=0; i < pOptionsList.size(); i++)
                {
                    JSONObject json = new JSONObject();
                    json.put(JsonKey.text.name(),  pOptionsList.get(i).getText());
                    json.put(JsonKey.value.name(), pOptionsList.get(i).getValue());
                    json.put(JsonKey.cust_code.name(), pOptionsList.get(i).getCust_code());
                    json.put(JsonKey.sub_options.name(), ItemDynamicSubOptions.convListToJSONArray(pOptionsList.get(i).getSub_options()));
                    jarray.put(json);
                }
            }
        }
        catch(JSONException e)
        {
            
        }
        return jarray;
    }
    
    public static String convListToString(List<ItemDynamicItemOptions> pOptionsList)
    {
        // Same rules as convListToJSONArray, so a null list gives "[]".
        return convListToJSONArray(pOptionsList).toString();
    }
    
    /**
     * Returns null for null or empty input, and also when the text is not a JSON object, because
     * the instance is created only after parsing succeeds. If a later read throws, the error is
     * traced and the partly filled instance is returned.
     */
    public static ItemDynamicItemOptions convStringToItem(String pStr)
    {
        ItemDynamicItemOptions cItems = null;
        
        if(pStr == null || pStr.equalsIgnoreCase(""))
            return cItems;
        
        try
        {
            JSONObject json = new JSONObject(pStr);
            
            cItems = new ItemDynamicItemOptions();
            // Each field uses the same guard: if the key is present and not JSON null, its string
            // is used, otherwise "". For {"text":null} the text becomes "".
            cItems.setText(json.has(ItemDynamicItemOptions.JsonKey.text.name()) && !json.isNull(ItemDynamicItemOptions.JsonKey.text.name()) ? json.getString(ItemDynamicItemOptions.JsonKey.text.name()) : ""); 
            cItems.setValue(json.has(ItemDynamicItemOptions.JsonKey.value.name()) && !json.isNull(ItemDynamicItemOptions.JsonKey.value.name()) ? json.getString(ItemDynamicItemOptions.JsonKey.value.name()) : "");
            cItems.setCust_code(json.has(ItemDynamicItemOptions.JsonKey.cust_code.name()) && !json.isNull(ItemDynamicItemOptions.JsonKey.cust_code.name()) ? json.getString(ItemDynamicItemOptions.JsonKey.cust_code.name()) : "");
            // sub_options is passed on as text, and an absent key passes "", so
            // ItemDynamicSubOptions.convStringToList receives a string in every case.
            cItems.setSub_options(ItemDynamicSubOptions.convStringToList(json.has(ItemDynamicItemOptions.JsonKey.sub_options.name()) && !json.isNull(ItemDynamicItemOptions.JsonKey.sub_options.name()) ? json.getString(ItemDynamicItemOptions.JsonKey.sub_options.name()) : ""));
        }
        catch(JSONException e )
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return cItems;
    }
    
    /**
     * Never returns null: null or empty input gives an empty list. Expects a JSON array of
     * objects. If parsing or any element fails, the exception is swallowed without tracing and the
     * list holds only the options converted before the failure. For example, an array whose third
     * entry is not an object returns two options.
     */
    public static List<ItemDynamicItemOptions> convStringToList(String pOptionsList)
    {
        List<ItemDynamicItemOptions> listItemOptions = new ArrayList<ItemDynamicItemOptions>();
        if(pOptionsList == null || pOptionsList.equalsIgnoreCase(""))
            return listItemOptions;
        
        try
        {
            JSONArray json = new JSONArray(pOptionsList);
            
            for(int i=0; i < json.length(); i++)
            {
                JSONObject jsonObject = json.getJSONObject(i);
                
                ItemDynamicItemOptions cItems = new ItemDynamicItemOptions();
                cItems.setText(jsonObject.has(ItemDynamicItemOptions.JsonKey.text.name()) && !jsonObject.isNull(ItemDynamicItemOptions.JsonKey.text.name()) ? jsonObject.getString(ItemDynamicItemOptions.JsonKey.text.name()) : ""); 
                cItems.setValue(jsonObject.has(ItemDynamicItemOptions.JsonKey.value.name()) && !jsonObject.isNull(ItemDynamicItemOptions.JsonKey.value.name()) ? jsonObject.getString(ItemDynamicItemOptions.JsonKey.value.name()) : "");
                cItems.setCust_code(jsonObject.has(ItemDynamicItemOptions.JsonKey.cust_code.name()) && !jsonObject.isNull(ItemDynamicItemOptions.JsonKey.cust_code.name()) ? jsonObject.getString(ItemDynamicItemOptions.JsonKey.cust_code.name()) : "");
                cItems.setSub_options(ItemDynamicSubOptions.convStringToList(jsonObject.has(ItemDynamicItemOptions.JsonKey.sub_options.name()) && !jsonObject.isNull(ItemDynamicItemOptions.JsonKey.sub_options.name()) ? jsonObject.getString(ItemDynamicItemOptions.JsonKey.sub_options.name()) : ""));
                
                listItemOptions.add(cItems);
            }
        }
        catch(JSONException e ){  }
        return listItemOptions;
    }
    
    private String strText;
    
    private String strValue;
    
    private String strCust_code;
    
    /**
     * Can be null when set directly; the parsers always store the result of
     * ItemDynamicSubOptions.convStringToList.
     */
    private List<ItemDynamicSubOptions> lstSub_options;
    
    public String getCust_code()
    {
        return strCust_code;
    }
    
    public List<ItemDynamicSubOptions> getSub_options()
    {
        return lstSub_options;
    }

    public String getText()
    {
        return strText;
    }
    
    public String getValue()
    {
        return strValue;
    }
    
    public void setCust_code(String strCust_code)
    {
        this.strCust_code = strCust_code;
    }
    
    public void setSub_options(List<ItemDynamicSubOptions> lstSub_options)
    {
        this.lstSub_options = lstSub_options;
    }

    public void setText(String strText)
    {
        this.strText = strText;
    }    
    
    public void setValue(String strValue)
    {
        this.strValue = strValue;
    }
}
