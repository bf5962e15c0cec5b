/*
 * Models a pair of codes, cust_code and equ_code, and converts single pairs and lists to and from
 * JSON text with org.json. Writers emit one object per pair keyed by the JsonKey names. Readers
 * fill absent or JSON-null keys with "" and catch JSONException rather than passing it on.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemEquQueryCustDetail implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Constant names are the JSON keys in both directions, so renaming one changes the JSON
     * format.
     */
    public enum JsonKey{ cust_code, equ_code }

    private final static String TAG = ItemEquQueryCustDetail.class.getSimpleName();

    private String strCust_code;
    private String strEqu_code;

    /**
     * Serializes one pair, and a null item gives "{}". A null code is left out, since org.json's
     * put removes a key whose value is null.
     */
    public static String convItemToString(final ItemEquQueryCustDetail item)
    {
        JSONObject jsonItem=new JSONObject();
        try
        {
            if(item!=null)
            {
                jsonItem.put(JsonKey.cust_code.name(),item.strCust_code);
                jsonItem.put(JsonKey.equ_code.name(),item.strEqu_code);
            }
        }
        catch(final JSONException ex){}
        return(jsonItem.toString());
    }

    /**
     * Builds one object per entry in list order. A null list gives an empty array, and a
     * JSONException returns the entries already added.
     */
    public static JSONArray convListToJSONArray(final List<ItemEquQueryCustDetail> data)
    {
        JSONArray jsonArray=new JSONArray();
        try
        {
            if(data!=null)
            {
                for(int i=0;i<data.size();i++)
                {
                    JSONObject jsonItem=new JSONObject();
                    jsonItem.put(JsonKey.cust_code.name(),data.get(i).strCust_code);
                    jsonItem.put(JsonKey.equ_code.name(),data.get(i).strEqu_code);
                    jsonArray.put(jsonItem);
                }
            }
        }
        catch(final JSONException ex){}
        return(jsonArray);
    }

    /**
     * A null list yields "[]".
     */
    public static String convListToString(final List<ItemEquQueryCustDetail> data)
    {
        JSONArray jsonArray=convListToJSONArray(data);
        return(jsonArray.toString());
    }

    /**
     * Null or empty text gives null, and text that is not a JSON object is logged and gives null
     * as well.
     */
    public static ItemEquQueryCustDetail convStringToItem(final String strJSONResult)
    {
        ItemEquQueryCustDetail item=null;
        if((strJSONResult!=null)&&(!strJSONResult.equalsIgnoreCase("")))
        {
            try
            {
                JSONObject jsonObject=new JSONObject(strJSONResult);
                item=new ItemEquQueryCustDetail();
                // Absent or JSON-null codes become "", so a parsed item never holds null codes.
                item.setCust_code(jsonObject.has(JsonKey.cust_code.name())&&(!jsonObject.isNull(JsonKey.cust_code.name())) ? jsonObject.getString(JsonKey.cust_code.name()) : "");
                item.setEqu_code(jsonObject.has(JsonKey.equ_code.name())&&(!jsonObject.isNull(JsonKey.equ_code.name())) ? jsonObject.getString(JsonKey.equ_code.name()) : "");
            }
            catch(JSONException ex)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"JSON ERROR = "+ex.getMessage());
            }
        }
        return(item);
    }

    /**
     * Null or empty text gives an empty list, never null, and each element gets the same ""
     * defaults as convStringToItem.
     */
    public static List<ItemEquQueryCustDetail> convStringToList(final String strJSONResult)
    {
        List<ItemEquQueryCustDetail> data=new ArrayList<>();
        if((strJSONResult!=null)&&(!strJSONResult.equalsIgnoreCase("")))
        {
            try
            {
                JSONArray jsonArray=new JSONArray(strJSONResult);
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    ItemEquQueryCustDetail item=new ItemEquQueryCustDetail();
                    item.setCust_code(jsonObject.has(JsonKey.cust_code.name())&&(!jsonObject.isNull(JsonKey.cust_code.name())) ? jsonObject.getString(JsonKey.cust_code.name()) : "");
                    item.setEqu_code(jsonObject.has(JsonKey.equ_code.name())&&(!jsonObject.isNull(JsonKey.equ_code.name())) ? jsonObject.getString(JsonKey.equ_code.name()) : "");
                    data.add(item);
                }
            }
            catch(JSONException ex){}
        }
        // A JSONException, such as one from an element that is not an object, ends parsing, and
        // the entries read before it are kept.
        return(data);
    }

    public String getCust_code() {
        return strCust_code;
    }

    public String getEqu_code() {
        return strEqu_code;
    }

    public void setCust_code(String strCust_code) {
        this.strCust_code = strCust_code;
    }

    public void setEqu_code(String strEqu_code) {
        this.strEqu_code = strEqu_code;
    }

}
