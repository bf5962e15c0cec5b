/*
 * Pairs a customer code with a free-form JSON array (content) and converts it, or lists of it, to
 * and from JSON text under the JsonKey names. The content array is transient. The private
 * writeObject and readObject hooks carry it through Java serialization as its JSON text.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustList implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemCustList.class.getSimpleName();
    
    private String strCust_code;
    /**
     * Transient, so only the writeObject and readObject hooks below carry it across serialization.
     */
    private transient JSONArray jasContent;
    
    /**
     * Writes the default fields first, then content's JSON text or null; readObject depends on
     * this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(jasContent != null ? jasContent.toString() : null);
    }
    
    /**
     * An OptionalDataException with eof set means the object's data ended without the content
     * string, and content becomes null. Any other OptionalDataException, such as primitive data
     * where an object was expected, is rethrown. Content text that is not a JSON array becomes an
     * InvalidObjectException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        String strContent;
        try { strContent = (String) in.readObject(); }
        catch(OptionalDataException e) { if(!e.eof) throw e; strContent = null; }
        try { jasContent = strContent != null ? new JSONArray(strContent) : null; }
        catch(JSONException e) { throw new InvalidObjectException(e.getMessage()); }
    }
    
    public enum JsonKey
    {
        cust_code,
        content;
    }
    
    /**
     * A null model gives "{}". A null content or cust_code is omitted, because put with null
     * removes the key.
     */
    public static String convItemToString(ItemCustList model)
    {
        JSONObject jsoItem = new JSONObject();
        
        if(model != null)
        {
            try
            {
                jsoItem.put(JsonKey.cust_code.name(), model.getCust_code());
                jsoItem.put(JsonKey.content.name(), model.getContent());
            }
            catch(JSONException e) { }
        }
        
        return jsoItem.toString();
    }
    
    /**
     * Writes the elements in list order. A JSONException stops the loop silently, keeping what was
     * already added.
     */
    public static JSONArray convListToJSONArray(List<ItemCustList> list)
    {
        JSONArray jsaItem = new JSONArray();
        
        if(list != null)
        {
            try
            {
                for(int i = 0; i < list.size(); i++)
                {
                    JSONObject jsoItem = new JSONObject();
                    
                    jsoItem.put(JsonKey.cust_code.name(), list.get(i).getCust_code());
                    jsoItem.put(JsonKey.content.name(), list.get(i).getContent());
                    jsaItem.put(jsoItem);
                }
            }
            catch(JSONException e) { }
        }
        
        return jsaItem;
    }
    
    public static String convListToString(List<ItemCustList> list)
    {
        return convListToJSONArray(list).toString();
    }
    
    /**
     * Returns null for null, empty or non-object text and logs the error. If content exists but is
     * not an array, getJSONArray throws after the object was created. The object is then returned
     * with cust_code set and content null.
     */
    public static ItemCustList convStringToItem(String value)
    {
        ItemCustList itemModel = null;
        
        if(value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                JSONObject jsoItem = new JSONObject(value);
                itemModel = new ItemCustList();
                
                itemModel.setCust_code(jsoItem.has(JsonKey.cust_code.name()) && !jsoItem.isNull(JsonKey.cust_code.name()) ? jsoItem.getString(JsonKey.cust_code.name()) : "");
                itemModel.setContent(jsoItem.has(JsonKey.content.name()) && !jsoItem.isNull(JsonKey.content.name()) ? jsoItem.getJSONArray(JsonKey.content.name()) : null);
            }
            catch(JSONException e) { TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage()); }
        }
        
        return itemModel;
    }
    
    /**
     * Always returns a list; null or empty input gives an empty one. A failing element ends
     * parsing, the earlier elements are kept, and nothing is logged.
     */
    public static List<ItemCustList> convStringToList(String value)
    {
        List<ItemCustList> list = new ArrayList<ItemCustList>();
        
        if(value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                JSONArray jsaItem = new JSONArray(value);
                
                for(int i = 0; i < jsaItem.length(); i++)
                {
                    JSONObject jsoItem = jsaItem.getJSONObject(i);
                    ItemCustList itemModel = new ItemCustList();
                    
                    itemModel.setCust_code(jsoItem.has(JsonKey.cust_code.name()) && !jsoItem.isNull(JsonKey.cust_code.name()) ? jsoItem.getString(JsonKey.cust_code.name()) : "");
                    itemModel.setContent(jsoItem.has(JsonKey.content.name()) && !jsoItem.isNull(JsonKey.content.name()) ? jsoItem.getJSONArray(JsonKey.content.name()) : null);

                    list.add(itemModel);
                }
            }
            catch(JSONException e) { }
        }
        
        return list;
    }

    public JSONArray getContent() 
    {
        return jasContent;
    }

    public String getCust_code() 
    {
        return strCust_code;
    }

    public void setContent(JSONArray jasContent) 
    {
        this.jasContent = jasContent;
    }

    public void setCust_code(String strCust_code) 
    {
        this.strCust_code = strCust_code;
    }

}
