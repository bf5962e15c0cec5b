/*
 * Holds a single title/value pair of customer information and converts it, or a list of such
 * pairs, to and from JSON text, using the JsonKey constant names as keys. ItemCustInfos embeds
 * lists of these pairs through convListToJSONArray and convStringToList.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemCustInfo.class.getSimpleName();
    
    /**
     * Both fields start as null, but the parsers store "" for a missing key. An object built in
     * code and one parsed from JSON can therefore differ for the same absent data.
     */
    private String strTitle;
    private String strValue;
    
    public enum JsonKey
    {
        title,
        value;
    }
    
    /**
     * A null model gives "{}". A null title or value is passed to put as null, which in org.json
     * removes the key, so that key is left out of the text.
     */
    public static String convItemToString(ItemCustInfo model)
    {
        JSONObject jsoItem = new JSONObject();
        
        if(model != null)
        {
            try
            {
                jsoItem.put(JsonKey.title.name(), model.getTitle());
                jsoItem.put(JsonKey.value.name(), model.getValue());
            }
            catch(JSONException e) { }
        }
        
        return jsoItem.toString();
    }
    
    /**
     * Writes one object per element, in list order. A null list gives an empty array, and a
     * JSONException ends the loop, keeping the elements already added.
     */
    public static JSONArray convListToJSONArray(List<ItemCustInfo> list)
    {
        JSONArray jsaItem = new JSONArray();
        
        if(list != null)
        {
            try
            {
                for(int i = 0; i < list.size(); i++)
                {
                    JSONObject jsoItem = new JSONObject();
                    
                    jsoItem.put(JsonKey.title.name(), list.get(i).getTitle());
                    jsoItem.put(JsonKey.value.name(), list.get(i).getValue());
                    jsaItem.put(jsoItem);
                }
            }
            catch(JSONException e) { }
        }
        
        return jsaItem;
    }
    
    public static String convListToString(List<ItemCustInfo> list)
    {
        return convListToJSONArray(list).toString();
    }
    
    /**
     * Returns null for null, empty or non-object input and logs the parse error at verbose level.
     * For example, {"title":"Age","value":null} gives title "Age" and value "".
     */
    public static ItemCustInfo convStringToItem(String value)
    {
        ItemCustInfo itemModel = null;
        
        if(value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                JSONObject jsoItem = new JSONObject(value);
                itemModel = new ItemCustInfo();
                
                itemModel.setTitle(jsoItem.has(JsonKey.title.name()) && !jsoItem.isNull(JsonKey.title.name()) ? jsoItem.getString(JsonKey.title.name()) : "");
                itemModel.setValue(jsoItem.has(JsonKey.value.name()) && !jsoItem.isNull(JsonKey.value.name()) ? jsoItem.getString(JsonKey.value.name()) : "");
            }
            catch(JSONException e) { TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage()); }
        }
        
        return itemModel;
    }
    
    /**
     * Always returns a list, which is empty for null, empty or unparsable input. A failure at some
     * element is swallowed without logging, and the earlier elements stay in the list.
     */
    public static List<ItemCustInfo> convStringToList(String value)
    {
        List<ItemCustInfo> list = new ArrayList<ItemCustInfo>();
        
        if(value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                JSONArray jsaItem = new JSONArray(value);
                
                for(int i = 0; i < jsaItem.length(); i++)
                {
                    JSONObject jsoItem = jsaItem.getJSONObject(i);
                    ItemCustInfo itemModel = new ItemCustInfo();
                    
                    itemModel.setTitle(jsoItem.has(JsonKey.title.name()) && !jsoItem.isNull(JsonKey.title.name()) ? jsoItem.getString(JsonKey.title.name()) : "");
                    itemModel.setValue(jsoItem.has(JsonKey.value.name()) && !jsoItem.isNull(JsonKey.value.name()) ? jsoItem.getString(JsonKey.value.name()) : "");

                    list.add(itemModel);
                }
            }
            catch(JSONException e) { }
        }
        
        return list;
    }

    public String getTitle() 
    {
        return strTitle;
    }
    
    public String getValue() 
    {
        return strValue;
    }

    public void setTitle(String strTitle) 
    {
        this.strTitle = strTitle;
    }
    
    public void setValue(String strValue) 
    {
        this.strValue = strValue;
    }
    
}
