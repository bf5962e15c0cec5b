/*
 * Groups a customer code with a free-form JSON array (content) and a list of title/value entries,
 * and converts these to and from JSON text. Writers put content in as the JSONArray itself and the
 * entries through ItemCustInfo.convListToJSONArray. Readers take content back with getJSONArray,
 * and they read the entries by passing their text to ItemCustInfo.convStringToList. The content
 * array is transient, so the private writeObject and readObject hooks carry it through Java
 * serialization as its JSON text.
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

public class ItemCustInfos implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemCustInfos.class.getSimpleName();
    
    /**
     * These fields start as null. The parsers store "" for a missing cust_code but null for a
     * missing content or cust_info.
     */
    private String strCust_code;
    /**
     * Transient, so default serialization skips it; writeObject and readObject carry it as a
     * string instead.
     */
    private transient JSONArray jasContent;
    private List<ItemCustInfo> lstCustInfo;
    
    public enum JsonKey
    {
        cust_code,
        content,
        cust_info;
    }
    
    /**
     * A null model gives "{}". A null content is left out because put with null removes the key. A
     * null entry list still appears as "cust_info":[], because ItemCustInfo.convListToJSONArray
     * returns an empty array for null.
     */
    public static String convItemToString(ItemCustInfos model)
    {
        JSONObject jsoItem = new JSONObject();
        
        if(model != null)
        {
            try
            {
                jsoItem.put(JsonKey.cust_code.name(), model.getCust_code());
                jsoItem.put(JsonKey.content.name(), model.getContent());
                jsoItem.put(JsonKey.cust_info.name(), ItemCustInfo.convListToJSONArray(model.getLstCustInfo()));
            }
            catch(JSONException e) { }
        }
        
        return jsoItem.toString();
    }
    
    /**
     * Applies the same mapping as convItemToString to each element in order. A JSONException ends
     * the loop silently, keeping the elements added so far.
     */
    public static JSONArray convListToJSONArray(List<ItemCustInfos> list)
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
                    jsoItem.put(JsonKey.cust_info.name(), ItemCustInfo.convListToJSONArray(list.get(i).getLstCustInfo()));
                    jsaItem.put(jsoItem);
                }
            }
            catch(JSONException e) {}
        }
        
        return jsaItem;
    }
    
    public static String convListToString(List<ItemCustInfos> list)
    {
        return convListToJSONArray(list).toString();
    }
    
    /**
     * Returns null for null, empty or non-object input and logs the error. If content is present
     * but is not an array, getJSONArray throws after itemModel was created. The partly filled
     * object is then returned, with cust_code set and content and entries null.
     */
    public static ItemCustInfos convStringToItem(String value)
    {
        ItemCustInfos itemModel = null;
        
        if(value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                JSONObject jsoItem = new JSONObject(value);
                itemModel = new ItemCustInfos();
                
                itemModel.setCust_code(jsoItem.has(JsonKey.cust_code.name()) && !jsoItem.isNull(JsonKey.cust_code.name()) ? jsoItem.getString(JsonKey.cust_code.name()) : "");
                itemModel.setContent(jsoItem.has(JsonKey.content.name()) && !jsoItem.isNull(JsonKey.content.name()) ? jsoItem.getJSONArray(JsonKey.content.name()) : null);
                // The cust_info value is read as text and reparsed by
                // ItemCustInfo.convStringToList. An absent or JSON-null key yields a null list
                // rather than an empty one.
                itemModel.setLstCustInfo(jsoItem.has(JsonKey.cust_info.name()) && !jsoItem.isNull(JsonKey.cust_info.name()) ? ItemCustInfo.convStringToList(jsoItem.getString(JsonKey.cust_info.name())) : null);
            }
            catch(JSONException e) { TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage()); }
        }
        
        return itemModel;
    }
    
    /**
     * Never returns null. On a JSONException, the elements parsed before the failing one are kept,
     * the rest are dropped, and nothing is logged.
     */
    public static List<ItemCustInfos> convStringToList(String value)
    {
        List<ItemCustInfos> list = new ArrayList<ItemCustInfos>();
        
        if(value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                JSONArray jsaItem = new JSONArray(value);
                
                for(int i = 0; i < jsaItem.length(); i++)
                {
                    JSONObject jsoItem = jsaItem.getJSONObject(i);
                    ItemCustInfos itemModel = new ItemCustInfos();
                    
                    itemModel.setCust_code(jsoItem.has(JsonKey.cust_code.name()) && !jsoItem.isNull(JsonKey.cust_code.name()) ? jsoItem.getString(JsonKey.cust_code.name()) : "");
                    itemModel.setContent(jsoItem.has(JsonKey.content.name()) && !jsoItem.isNull(JsonKey.content.name()) ? jsoItem.getJSONArray(JsonKey.content.name()) : null);
                    itemModel.setLstCustInfo(jsoItem.has(JsonKey.cust_info.name()) && !jsoItem.isNull(JsonKey.cust_info.name()) ? ItemCustInfo.convStringToList(jsoItem.getString(JsonKey.cust_info.name())) : null);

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

    public List<ItemCustInfo> getLstCustInfo() 
    {
        return lstCustInfo;
    }
    
    public void setContent(JSONArray jasContent) 
    {
        this.jasContent = jasContent;
    }
    
    public void setCust_code(String strCust_code) 
    {
        this.strCust_code = strCust_code;
    }

    public void setLstCustInfo(List<ItemCustInfo> lstCustInfo) 
    {
        this.lstCustInfo = lstCustInfo;
    }

    /**
     * Writes the non-transient fields first, then content as one String object, or null when
     * unset. readObject must read them back in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(jasContent != null ? jasContent.toString() : null);
    }

    /**
     * Reads the default fields first, then the content string. An OptionalDataException, raised
     * when the next stream item is primitive data or the end of the object's data, is swallowed
     * and content stays null. Text that does not parse as a JSON array becomes an
     * InvalidObjectException, so the stream read fails instead of yielding a half-built object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        String strContent = null;
        try { strContent = (String) in.readObject(); }
        catch(OptionalDataException e) { }
        try { jasContent = strContent != null ? new JSONArray(strContent) : null; }
        catch(JSONException e) { throw new InvalidObjectException(e.getMessage()); }
    }

}
