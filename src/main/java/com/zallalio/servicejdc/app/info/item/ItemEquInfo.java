/*
 * Models a title/value pair and converts single pairs and lists to and from JSON text with
 * org.json, using the JsonKey names as keys.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemEquInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Constant names are the JSON keys for both writing and reading, so renaming one changes the
     * JSON format.
     */
    public enum JsonKey{ title, value }

    private final static String TAG = ItemEquInfo.class.getSimpleName();

    private String strTitle;
    private String strValue;

    /**
     * Serializes one pair, and a null item gives "{}". Null fields are left out because org.json's
     * put removes a key whose value is null.
     */
    public static String convItemToString(final ItemEquInfo item)
    {
        JSONObject jsonItem=new JSONObject();
        try
        {
            if(item!=null)
            {
                jsonItem.put(JsonKey.title.name(),item.strTitle);
                jsonItem.put(JsonKey.value.name(),item.strValue);
            }
        }
        catch(final JSONException ex){}
        return(jsonItem.toString());
    }

    /**
     * Builds one object per pair in list order. A null list gives an empty array, and a
     * JSONException returns the elements added so far.
     */
    public static JSONArray convListToJSONArray(final List<ItemEquInfo> data)
    {
        JSONArray jsonArray=new JSONArray();
        try
        {
            if(data!=null)
            {
                for(int i=0;i<data.size();i++)
                {
                    JSONObject jsonItem=new JSONObject();
                    jsonItem.put(JsonKey.title.name(),data.get(i).strTitle);
                    jsonItem.put(JsonKey.value.name(),data.get(i).strValue);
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
    public static String convListToString(final List<ItemEquInfo> data)
    {
        JSONArray jsonArray=convListToJSONArray(data);
        return(jsonArray.toString());
    }

    /**
     * Null or empty text gives null, and text that is not a JSON object is logged and also gives
     * null. Absent or JSON-null keys become "", so a parsed pair never holds null.
     */
    public static ItemEquInfo convStringToItem(final String strJSONResult)
    {
        ItemEquInfo item=null;
        if((strJSONResult!=null)&&(!strJSONResult.equalsIgnoreCase("")))
        {
            try
            {
                JSONObject jsonObject=new JSONObject(strJSONResult);
                item=new ItemEquInfo();
                item.setTitle(jsonObject.has(JsonKey.title.name())&&(!jsonObject.isNull(JsonKey.title.name())) ? jsonObject.getString(JsonKey.title.name()) : "");
                item.setValue(jsonObject.has(JsonKey.value.name())&&(!jsonObject.isNull(JsonKey.value.name())) ? jsonObject.getString(JsonKey.value.name()) : "");
            }
            catch(JSONException ex)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"JSON ERROR = "+ex.getMessage());
            }
        }
        return(item);
    }

    /**
     * Returns an empty list, never null, for null or empty text, and applies the same "" defaults
     * as convStringToItem.
     */
    public static List<ItemEquInfo> convStringToList(final String strJSONResult)
    {
        List<ItemEquInfo> data=new ArrayList<>();
        if((strJSONResult!=null)&&(!strJSONResult.equalsIgnoreCase("")))
        {
            try
            {
                JSONArray jsonArray=new JSONArray(strJSONResult);
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    ItemEquInfo item=new ItemEquInfo();
                    item.setTitle(jsonObject.has(JsonKey.title.name())&&(!jsonObject.isNull(JsonKey.title.name())) ? jsonObject.getString(JsonKey.title.name()) : "");
                    item.setValue(jsonObject.has(JsonKey.value.name())&&(!jsonObject.isNull(JsonKey.value.name())) ? jsonObject.getString(JsonKey.value.name()) : "");
                    data.add(item);
                }
            }
            catch(JSONException ex){}
        }
        // A JSONException, such as one from an element that is not an object, ends parsing, and
        // the pairs read before it are kept.
        return(data);
    }

    public String getTitle() {
        return strTitle;
    }

    public String getValue() {
        return strValue;
    }

    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public void setValue(String strValue) {
        this.strValue = strValue;
    }
}
