/*
 * Models a code plus a list of ItemEquField records and converts them to and from JSON, with the
 * list nested under equ_data and handled by ItemEquField's converters. The parent's equ_code is
 * passed down as the default code for nested fields that lack one. Parsing can use org.json on
 * whole strings or stream through an android JsonReader. On the streaming path,
 * convStringToList(JsonReader) calls readItemEquInfosItem per element, and that method calls
 * ItemEquField.convStringToList(JsonReader) for the nested array.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemEquInfos implements Serializable
{
    private static final long serialVersionUID = 1L;
    public enum JsonKey{ equ_code, equ_data }

    public final static String FIELD_ID_ITEM_ID = "equ_id";
    public final static String FIELD_NAME_ITEM_ID = "name";

    private final static String TAG = ItemEquInfos.class.getSimpleName();

    private String strEqu_code;
    private List<ItemEquField> lstEqu_data;

    /**
     * Writes equ_code and the nested list as a JSON array. A null item gives "{}", and a null list
     * becomes an empty array.
     */
    public static String convItemToString(final ItemEquInfos item)
    {
        JSONObject jsonItem=new JSONObject();
        try
        {
            if(item!=null)
            {
                jsonItem.put(JsonKey.equ_code.name(),item.strEqu_code);
                jsonItem.put(JsonKey.equ_data.name(),ItemEquField.convListToJSONArray(item.lstEqu_data));
            }
        }
        catch(final JSONException ex){}
        return(jsonItem.toString());
    }

    /**
     * Builds one object per entry in list order. A null list gives an empty array, and a
     * JSONException ends the loop with the entries added so far.
     */
    public static JSONArray convListToJSONArray(final List<ItemEquInfos> data)
    {
        JSONArray jsonArray=new JSONArray();
        try
        {
            if(data!=null)
            {
                for(int i=0;i<data.size();i++)
                {
                    JSONObject jsonItem=new JSONObject();
                    jsonItem.put(JsonKey.equ_code.name(),data.get(i).strEqu_code);
                    jsonItem.put(JsonKey.equ_data.name(),ItemEquField.convListToJSONArray(data.get(i).lstEqu_data));
                    jsonArray.put(jsonItem);
                }
            }
        }
        catch(final JSONException ex){}
        return(jsonArray);
    }

    public static String convListToString(final List<ItemEquInfos> data)
    {
        JSONArray jsonArray=convListToJSONArray(data);
        return(jsonArray.toString());
    }

    /**
     * Null or empty text gives null, and text that is not a JSON object is logged and gives null.
     * An absent or JSON-null equ_code becomes "".
     */
    public static ItemEquInfos convStringToItem(final String strJSONResult)
    {
        ItemEquInfos item=null;
        if((strJSONResult!=null)&&(!strJSONResult.equalsIgnoreCase("")))
        {
            try
            {
                JSONObject jsonObject=new JSONObject(strJSONResult);
                item=new ItemEquInfos();
                item.setEqu_code(jsonObject.has(JsonKey.equ_code.name())&&(!jsonObject.isNull(JsonKey.equ_code.name())) ? jsonObject.getString(JsonKey.equ_code.name()) : "");
                // equ_code must be set first, because getEqu_code supplies the nested default. An
                // absent equ_data is passed as "" and yields an empty list.
                item.setEqu_data(ItemEquField.convStringToList(jsonObject.has(JsonKey.equ_data.name())&&(!jsonObject.isNull(JsonKey.equ_data.name())) ? jsonObject.getString(JsonKey.equ_data.name()) : "",item.getEqu_code()));
            }
            catch(JSONException ex)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"JSON ERROR = "+ex.getMessage());
            }
        }
        return(item);
    }

    /**
     * Parses an array of objects with the same rules as convStringToItem. Null or empty text gives
     * an empty list, and a JSONException keeps the entries read before it.
     */
    public static List<ItemEquInfos> convStringToList(final String strJSONResult)
    {
        List<ItemEquInfos> data=new ArrayList<>();
        if((strJSONResult!=null)&&(!strJSONResult.equalsIgnoreCase("")))
        {
            try
            {
                JSONArray jsonArray=new JSONArray(strJSONResult);
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    ItemEquInfos item=new ItemEquInfos();
                    item.setEqu_code(jsonObject.has(JsonKey.equ_code.name())&&(!jsonObject.isNull(JsonKey.equ_code.name())) ? jsonObject.getString(JsonKey.equ_code.name()) : "");
                    // Each entry's own equ_code is the default for its fields. For example,
                    // {"equ_code":"E1","equ_data":[{"title":"t"}]} gives a field with equ_code
                    // "E1".
                    item.setEqu_data(ItemEquField.convStringToList(jsonObject.has(JsonKey.equ_data.name())&&(!jsonObject.isNull(JsonKey.equ_data.name())) ? jsonObject.getString(JsonKey.equ_data.name()) : "",item.getEqu_code()));
                    data.add(item);
                }
            }
            catch(JSONException ex){}
        }
        return(data);
    }

    /**
     * Returns strDef only when data is null.
     */
    private static String getStringData(final String data, final String strDef)
    {
        String result;
        if(data==null) result=strDef;
        else result=data;
        return(result);
    }

    /**
     * Reads one object; the reader must sit before its opening brace, and an empty object gives
     * null.
     */
    public static ItemEquInfos readItemEquInfosItem(JsonReader reader) throws IOException
    {
        reader.beginObject();
        ItemEquInfos item=(reader.hasNext() ? new ItemEquInfos() : null);
        while(reader.hasNext())
        {
            // Keys can arrive in any order, so when equ_data comes before equ_code the nested
            // fields get a null default; the pass after the loop sets their codes.
            String name=reader.nextName();
            if(name.equals(JsonKey.equ_code.name())) item.setEqu_code(getStringData(reader.nextString(), ""));
            else if(name.equals(JsonKey.equ_data.name())) item.setEqu_data(ItemEquField.convStringToList(reader, item.getEqu_code()));
            else reader.skipValue();
        }
        List<ItemEquField> lstEDtemp=(item!=null ? item.getEqu_data() : null);
        // A non-empty equ_code overwrites every nested field's code, even codes the fields carried
        // themselves. With an empty or absent equ_code the fields keep what they read.
        if((lstEDtemp!=null)&&(!AppUtility.isEmptyString(item.getEqu_code())))
        {
            for(ItemEquField field:lstEDtemp) field.setEqu_code(item.getEqu_code());
            item.setEqu_data(lstEDtemp);
        }
        // Consumes the closing brace so the caller's array loop can continue.
        reader.endObject();
        return(item);
    }

    public String getEqu_code() {
        return strEqu_code;
    }

    public List<ItemEquField> getEqu_data() {
        return lstEqu_data;
    }

    public void setEqu_code(String strEqu_code) {
        this.strEqu_code = strEqu_code;
    }

    public void setEqu_data(List<ItemEquField> lstEqu_data) {
        this.lstEqu_data = lstEqu_data;
    }

    /**
     * Streams an array of objects and drops empty ones; the reader must be positioned before the
     * opening bracket.
     */
    public static List<ItemEquInfos> convStringToList(JsonReader reader) throws IOException
    {
        List<ItemEquInfos> data=new ArrayList<>();
        reader.beginArray();
        while(reader.hasNext())
        {
            ItemEquInfos item=readItemEquInfosItem(reader);
            if(item!=null) data.add(item);
        }
        reader.endArray();
        return(data);
    }
}
