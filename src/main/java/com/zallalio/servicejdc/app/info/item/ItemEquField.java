/*
 * Models a record of six values (equ_code, extend_item_id, extend_item_type, title, value and the
 * integer itemsn) and converts single records and lists to and from JSON text. Writing builds
 * org.json objects keyed by the JsonKey names. Reading either parses a whole string with org.json
 * or streams from an android JsonReader, where convStringToList(JsonReader) calls
 * readItemEquFieldItem once per array element. Both reading paths replace a missing equ_code with
 * a default the caller passes in. They replace a missing itemsn with MAX_INT or with the element's
 * array index.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemEquField implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each constant's name() is the JSON key used both when writing and when reading, so renaming
     * a constant changes the JSON format.
     */
    public enum JsonKey{ equ_code, extend_item_id, title, value, itemsn, extend_item_type }

    public final static String EQU_CODE = "EQU_CODE";

    private final static String TAG = ItemEquField.class.getSimpleName();
    /**
     * Sentinel order number: the constructor starts every record with it, and readItemEquFieldItem
     * treats it as meaning no itemsn was given and replaces it with the element index.
     */
    private final static int MAX_INT = 9999;

    private String strEqu_code;
    private String strExtend_item_id;
    private String strExtend_item_type;
    private int intItemsn;
    private String strTitle;
    private String strValue;

    /**
     * Serializes one record to a JSON object string, and a null item gives "{}". Null fields are
     * left out, because org.json's put removes a key whose value is null.
     */
    public static String convItemToString(final ItemEquField item)
    {
        JSONObject jsonItem=new JSONObject();
        try
        {
            if(item!=null)
            {
                jsonItem.put(JsonKey.equ_code.name(),item.strEqu_code);
                jsonItem.put(JsonKey.extend_item_id.name(),item.strExtend_item_id);
                jsonItem.put(JsonKey.title.name(),item.strTitle);
                jsonItem.put(JsonKey.value.name(),item.strValue);
                jsonItem.put(JsonKey.itemsn.name(),item.intItemsn);
                jsonItem.put(JsonKey.extend_item_type.name(),item.strExtend_item_type);
            }
        }
        catch(final JSONException ex){}
        // A JSONException only stops filling, so the object built up to that point is still
        // returned.
        return(jsonItem.toString());
    }

    /**
     * Builds one JSON object per record in list order, with the same keys as convItemToString. A
     * null list gives an empty array, and a JSONException ends the loop and returns the elements
     * already added.
     */
    public static JSONArray convListToJSONArray(final List<ItemEquField> data)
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
                    jsonItem.put(JsonKey.extend_item_id.name(),data.get(i).strExtend_item_id);
                    jsonItem.put(JsonKey.title.name(),data.get(i).strTitle);
                    jsonItem.put(JsonKey.value.name(),data.get(i).strValue);
                    jsonItem.put(JsonKey.itemsn.name(),data.get(i).intItemsn);
                    jsonItem.put(JsonKey.extend_item_type.name(),data.get(i).strExtend_item_type);
                    jsonArray.put(jsonItem);
                }
            }
        }
        catch(final JSONException ex){}
        return(jsonArray);
    }

    /**
     * Indexes records by extend_item_id; a null list gives null rather than an empty map.
     */
    public static Map<String, ItemEquField> convListToMap(final List<ItemEquField> data)
    {
        Map<String, ItemEquField> _map=null;
        try
        {
            if(data!=null)
            {
                _map=new HashMap<>();
                // Duplicate ids keep the last record, so [A with id "5", B with id "5"] maps "5"
                // to B. Any exception, such as one from a null element, stops the loop and returns
                // the partly filled map.
                for (int i = 0; i < data.size(); i++) _map.put(data.get(i).strExtend_item_id, data.get(i));
            }
        }
        catch(final Exception ex){}
        return(_map);
    }

    /**
     * Text form of convListToJSONArray, so a null list gives "[]".
     */
    public static String convListToString(final List<ItemEquField> data)
    {
        JSONArray jsonArray=convListToJSONArray(data);
        return(jsonArray.toString());
    }

    /**
     * Parses one JSON object. Null or empty text gives null, and text that is not a JSON object is
     * logged and also gives null.
     */
    public static ItemEquField convStringToItem(final String strJSONResult, final String strEquForDefault)
    {
        ItemEquField item=null;
        if((strJSONResult!=null)&&(!strJSONResult.equalsIgnoreCase("")))
        {
            try
            {
                JSONObject jsonObject=new JSONObject(strJSONResult);
                item=new ItemEquField();
                // Absent or JSON-null keys fall back to defaults: equ_code to strEquForDefault and
                // the other strings to "".
                item.setEqu_code(jsonObject.has(JsonKey.equ_code.name())&&(!jsonObject.isNull(JsonKey.equ_code.name())) ? jsonObject.getString(JsonKey.equ_code.name()) : strEquForDefault);
                item.setExtend_item_id(jsonObject.has(JsonKey.extend_item_id.name())&&(!jsonObject.isNull(JsonKey.extend_item_id.name())) ? jsonObject.getString(JsonKey.extend_item_id.name()) : "");
                item.setTitle(jsonObject.has(JsonKey.title.name())&&(!jsonObject.isNull(JsonKey.title.name())) ? jsonObject.getString(JsonKey.title.name()) : "");
                item.setValue(jsonObject.has(JsonKey.value.name())&&(!jsonObject.isNull(JsonKey.value.name())) ? jsonObject.getString(JsonKey.value.name()) : "");
                // An absent itemsn keeps MAX_INT here, unlike convStringToList, which uses the
                // array index. An itemsn that cannot be read as an int throws and skips the
                // remaining setter, and the partly filled item is still returned.
                item.setItemsn(jsonObject.has(JsonKey.itemsn.name())&&(!jsonObject.isNull(JsonKey.itemsn.name())) ? jsonObject.getInt(JsonKey.itemsn.name()) : MAX_INT);
                item.setExtend_item_type(jsonObject.has(JsonKey.extend_item_type.name())&&(!jsonObject.isNull(JsonKey.extend_item_type.name())) ? jsonObject.getString(JsonKey.extend_item_type.name()) : "");
            }
            catch(JSONException ex)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"JSON ERROR = "+ex.getMessage());
            }
        }
        return(item);
    }

    /**
     * Parses a JSON array of objects into records with the same string defaults as
     * convStringToItem. Null or empty text gives an empty list, never null.
     */
    public static List<ItemEquField> convStringToList(final String strJSONResult, final String strEquForDefault)
    {
        List<ItemEquField> data=new ArrayList<>();
        if((strJSONResult!=null)&&(!strJSONResult.equalsIgnoreCase("")))
        {
            try
            {
                JSONArray jsonArray=new JSONArray(strJSONResult);
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    ItemEquField item=new ItemEquField();
                    item.setEqu_code(jsonObject.has(JsonKey.equ_code.name())&&(!jsonObject.isNull(JsonKey.equ_code.name())) ? jsonObject.getString(JsonKey.equ_code.name()) : strEquForDefault);
                    item.setExtend_item_id(jsonObject.has(JsonKey.extend_item_id.name())&&(!jsonObject.isNull(JsonKey.extend_item_id.name())) ? jsonObject.getString(JsonKey.extend_item_id.name()) : "");
                    item.setTitle(jsonObject.has(JsonKey.title.name())&&(!jsonObject.isNull(JsonKey.title.name())) ? jsonObject.getString(JsonKey.title.name()) : "");
                    item.setValue(jsonObject.has(JsonKey.value.name())&&(!jsonObject.isNull(JsonKey.value.name())) ? jsonObject.getString(JsonKey.value.name()) : "");
                    // Without itemsn the element's position is used, so in
                    // [{"title":"a"},{"title":"b"}] the second record gets itemsn 1.
                    item.setItemsn(jsonObject.has(JsonKey.itemsn.name())&&(!jsonObject.isNull(JsonKey.itemsn.name())) ? jsonObject.getInt(JsonKey.itemsn.name()) : i);
                    item.setExtend_item_type(jsonObject.has(JsonKey.extend_item_type.name())&&(!jsonObject.isNull(JsonKey.extend_item_type.name())) ? jsonObject.getString(JsonKey.extend_item_type.name()) : "");
                    data.add(item);
                }
            }
            catch(JSONException ex){}
        }
        // A JSONException, such as one from an element that is not an object, ends parsing, and
        // the records read before it are returned.
        return(data);
    }

    /**
     * Consumes the value in either case, so the reader stays positioned at the next name.
     */
    private static String nextStringOrNull(JsonReader reader) throws IOException
    {
        if(reader.peek()==JsonToken.NULL)
        {
            reader.nextNull();
            return(null);
        }
        return(reader.nextString());
    }

    /**
     * Returns strDef only for null; an empty string passes through unchanged.
     */
    private static String getStringData(final String data, final String strDef)
    {
        String result;
        if(data==null) result=strDef;
        else result=data;
        return(result);
    }

    /**
     * Reads one object. The reader must sit just before its opening brace and is left after the
     * closing brace. The itemsn argument is the caller's index for this element, used when the
     * object gives none.
     */
    public static ItemEquField readItemEquFieldItem(JsonReader reader, final String strEquForDefault, final int itemsn) throws IOException
    {
        reader.beginObject();
        // Stays null for an empty object, so the checks after the loop skip it.
        ItemEquField item=(reader.hasNext() ? new ItemEquField() : null);
        // An itemsn holding JSON null fails its branch and falls through to skipValue, so the
        // record keeps MAX_INT. Unknown keys are skipped the same way.
        while(reader.hasNext())
        {
            String name=reader.nextName();
            // A JSON null token is read as null, so getStringData's default covers null values here.
            if(name.equals(JsonKey.equ_code.name())) item.setEqu_code(getStringData(nextStringOrNull(reader), strEquForDefault));
            else if(name.equals(JsonKey.extend_item_id.name())) item.setExtend_item_id(getStringData(nextStringOrNull(reader), ""));
            else if(name.equals(JsonKey.title.name())) item.setTitle(getStringData(nextStringOrNull(reader), ""));
            else if(name.equals(JsonKey.value.name())) item.setValue(getStringData(nextStringOrNull(reader), ""));
            else if(name.equals(JsonKey.itemsn.name())&&(reader.peek()!=JsonToken.NULL)) item.setItemsn(reader.nextInt());
            else if(name.equals(JsonKey.extend_item_type.name())) item.setExtend_item_type(getStringData(nextStringOrNull(reader), ""));
            else reader.skipValue();
        }
        // Covers both an absent equ_code and an empty one read from the stream, replacing either
        // with the default.
        if((item!=null)&&AppUtility.isEmptyString(item.getEqu_code())) item.setEqu_code(strEquForDefault);
        // Any itemsn still equal to MAX_INT takes the index, including an explicit 9999 in the
        // input. For example, element 3 with no itemsn ends with itemsn 3.
        if((item!=null)&&(item.getItemsn()==MAX_INT)) item.setItemsn(itemsn);
        // Must follow the loop so the closing brace is consumed and the next array element can be
        // read.
        reader.endObject();
        return(item);
    }

    public String getEqu_code() {
        return strEqu_code;
    }

    public String getExtend_item_id() {
        return strExtend_item_id;
    }

    public String getExtend_item_type() {
        return strExtend_item_type;
    }

    public int getItemsn() {
        return intItemsn;
    }

    public String getTitle() {
        return strTitle;
    }

    public String getValue() {
        return strValue;
    }

    public void setEqu_code(String strEqu_code) {
        this.strEqu_code = strEqu_code;
    }

    public void setExtend_item_id(String strExtend_item_id) {
        this.strExtend_item_id = strExtend_item_id;
    }

    public void setExtend_item_type(String strExtend_item_type) {
        this.strExtend_item_type = strExtend_item_type;
    }

    public void setItemsn(int intItemsn) {
        this.intItemsn = intItemsn;
    }

    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public void setValue(String strValue) {
        this.strValue = strValue;
    }

    /**
     * Starts itemsn at MAX_INT so the readers can tell that no order number was supplied.
     */
    public ItemEquField() {
        this.intItemsn=MAX_INT;
    }

    /**
     * Streams a JSON array of objects; the reader must be positioned before the opening bracket.
     */
    public static List<ItemEquField> convStringToList(JsonReader reader, final String strEquForDefault) throws IOException
    {
        List<ItemEquField> data=new ArrayList<>();
        reader.beginArray();
        int i=0;
        while(reader.hasNext())
        {
            ItemEquField item=readItemEquFieldItem(reader, strEquForDefault, i);
            // Empty objects give null and are dropped, but i still counts them, so itemsn defaults
            // match array positions. For example, [{}, {"title":"a"}] yields one record with
            // itemsn 1.
            if(item!=null) data.add(item);
            i++;
        }
        reader.endArray();
        return(data);
    }
}
