/*
 * Holds a version string, a show-title flag kept as a string and a list of strings. It reads them
 * from JSON either through Gson with a StringAdapterFactory registered or by walking an Android
 * JsonReader token by token, and Gson also writes them back out.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ItemJobsListShowData
{
    private static final String TAG = "ItemJobsListShowData";
    public enum JsonKey
    {
        version,
        is_show_title,
        data
    }

    private String version;
    private String is_show_title;
    private List<String> data = null;

    public ItemJobsListShowData()
    {
    }

    public String getVersion()
    {
        return version;
    }

    public String getIs_show_title()
    {
        return is_show_title;
    }

    public List<String> getData()
    {
        return this.data;
    }

    public void setVersion (String version)
    {
        this.version = version;
    }

    public void setIs_show_title (String is_show_title)
    {
        this.is_show_title = is_show_title;
    }

    public void setData (List<String> data)
    {
        this.data = data;
    }

    /**
     * Gson takes the JSON keys from the field names, so renaming a field changes the output.
     */
    public static String convItemToString (ItemJobsListShowData item)
    {
        Gson gsonData = new GsonBuilder().registerTypeAdapterFactory (new StringAdapterFactory()).create();
        return gsonData.toJson (item);
    }

    public static ItemJobsListShowData convStringToItem (String strData)
    {
        ItemJobsListShowData item = null;
        Gson gsonData = new GsonBuilder().registerTypeAdapterFactory (new StringAdapterFactory()).create();
        item = gsonData.fromJson (strData,  ItemJobsListShowData.class);
        return item;
    }

    /**
     * Reads one object from the reader's position. The item is created only when a first key is
     * seen, so "{}" yields null; {"version":"2","data":["a"]} yields version "2", a one-entry list
     * and a null is_show_title.
     */
    public static ItemJobsListShowData convStringToItem (JsonReader reader) throws IOException
    {
        ItemJobsListShowData item = null;
        // Sits outside the try, so a reader that is not at an object start throws to the caller.
        reader.beginObject();
        try
        {
            while (reader.hasNext())
            {
                if (item == null) item = new ItemJobsListShowData();
                String strName = reader.nextName();
                if (strName.equals (JsonKey.version.name()))
                {
                    item.setVersion (ItemJobsListShowData.getStringData (reader.nextString(), ""));
                }
                else if (strName.equals (JsonKey.is_show_title.name()))
                {
                    item.setIs_show_title (ItemJobsListShowData.getStringData (reader.nextString(), ""));
                }
                else if (strName.equals (JsonKey.data.name()))
                {
                    // An empty array makes the helper return null, which still ends as an empty
                    // list here; data stays null only when the key is absent.
                    JSONArray jsonAry = getStringJSONArray (reader, true);
                    List<String> lstData = new ArrayList<>();
                    if (jsonAry != null)
                    {
                        for (int aa=0; aa<jsonAry.length(); aa++)
                            lstData.add (jsonAry.get(aa).toString());
                    }
                    item.setData (lstData);
                }
                else
                {
                    // Skips the whole value of an unknown key so the reader stays on the next
                    // name.
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        catch (Exception ex)
        {
            // A failure partway through is only logged; the item filled so far, or null, is
            // returned.
            TraceUtility.traceData (TraceUtility.TraceType.error, TAG, "ERR=" + ex.getMessage());
        }
        return item;
    }

    // 取回 String 之時, 回傳預設值 strDefault
    private static String getStringData (String strValue, String strDefault)
    {
        return strValue == null ? strDefault : strValue;
    }

    // 轉變 String JSONArray --> Null 為空值
    private static JSONArray getStringJSONArray (JsonReader reader, boolean boMust) throws IOException
    {
        JSONArray aryData = new JSONArray();
        reader.beginArray();
        while (reader.hasNext())
            aryData.put (reader.nextString());
        reader.endArray();
        return (boMust == false || aryData.length() > 0) ? aryData : null;
    }
}
