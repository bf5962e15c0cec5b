/*
 * Converts records holding two integer ids, bpm_node_id and bpm_agent_id, between Java objects and
 * JSON, using either org.json trees or a streaming android.util.JsonReader. The tree writers and
 * readers share the key names from JsonKey, and the streaming reader compares the same names as it
 * consumes tokens. Both ids default to -1, and every reader leaves them at -1 when a key is
 * absent, so -1 marks an unset id throughout. The streaming methods expect the reader to be
 * positioned at the start of the value they read, and they leave it just after that value.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAssign_data implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = ItemAssign_data.class.getSimpleName();

    /**
     * Builds the JSON object for one item, and a null item gives an empty object. Both keys are
     * written whenever the item is non-null, since int values are never null, so an unset id
     * appears as -1.
     */
    public static JSONObject convItemToJSONObject(ItemAssign_data item){

        JSONObject jsObjTmp = new JSONObject();
        try {
            if (null!=item) {
                jsObjTmp.put(JsonKey.bpm_node_id.name(), item.getBpm_node_id());
                jsObjTmp.put(JsonKey.bpm_agent_id.name(), item.getBpm_agent_id());
            }

        } catch (JSONException e) {


        }
        return jsObjTmp;

    }
    /**
     * The name() of each constant is the JSON field name.
     */
    public enum JsonKey {
        bpm_node_id,
        bpm_agent_id
    }

    /**
     * String form of convItemToJSONObject, so a null item gives "{}".
     */
    public static String convItemToString(ItemAssign_data item){

        JSONObject jsObjTmp = convItemToJSONObject(item);
        return jsObjTmp.toString();
    }

    /**
     * Writes the same two keys per element as convItemToJSONObject, in list order. A null list
     * gives an empty array, and elements must be non-null.
     */
    public static JSONArray convListToJSONArray(List<ItemAssign_data> listItem){

        JSONArray jsonArray = new JSONArray();
        JSONObject jsObjTmp;
        try
        {
            if(null!=listItem)
            {
                for(int i=0; i<listItem.size(); i++)
                {
                    jsObjTmp = new JSONObject();
                    jsObjTmp.put(JsonKey.bpm_node_id.name(), 		listItem.get(i).getBpm_node_id());
                    jsObjTmp.put(JsonKey.bpm_agent_id.name(), 		listItem.get(i).getBpm_agent_id());
                    jsonArray.put(jsObjTmp);
                }
            }

        } catch (JSONException e) {


        }

        return jsonArray;
    }

    public static String convListToString(List<ItemAssign_data> listItem){

        JSONArray jsonArray = convListToJSONArray(listItem);
        return jsonArray.toString();

    }

    /**
     * Parses one object string; null, empty or unparsable text returns null. Example:
     * {"bpm_node_id":5} gives node id 5 and agent id -1. If getInt fails on a value such as "abc",
     * the exception is traced and the already created item is returned with the ids set before the
     * failure, here both -1.
     */
    public static ItemAssign_data convStringToItem(String jsArrItem){

        ItemAssign_data itemAssign_dataTmp = null;
        try {


            if (null!=jsArrItem && !jsArrItem.equalsIgnoreCase("")) {
                JSONObject jobj = new JSONObject(jsArrItem);
                itemAssign_dataTmp = new ItemAssign_data();

                itemAssign_dataTmp.setBpm_node_id(jobj.has(JsonKey.bpm_node_id.name()) 	&& !jobj.isNull(JsonKey.bpm_node_id.name()) 	? jobj.getInt(JsonKey.bpm_node_id.name())   : -1);
                itemAssign_dataTmp.setBpm_agent_id(jobj.has(JsonKey.bpm_agent_id.name()) 	&& !jobj.isNull(JsonKey.bpm_agent_id.name()) 	? jobj.getInt(JsonKey.bpm_agent_id.name())  : -1);
            }
        } catch (JSONException e) {
            TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ e.getMessage());
        }
        return 	itemAssign_dataTmp;
    }

    /**
     * Parses a JSON array string and never returns null. Each key follows the same rule as
     * convStringToItem. On the first JSONException the loop stops and the earlier items are kept.
     */
    public static List<ItemAssign_data> convStringToList(String jsArrItem){


        List<ItemAssign_data> listTmp = new ArrayList<ItemAssign_data>();

        ItemAssign_data itemAssign_dataTmp;
        try {


            if (null!=jsArrItem && !jsArrItem.equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(jsArrItem);
                JSONObject jobj;

                for (int i = 0; i < jsonArray.length(); i++) {

                    jobj = jsonArray.getJSONObject(i);
                    itemAssign_dataTmp = new ItemAssign_data();

                    itemAssign_dataTmp.setBpm_node_id(jobj.has(JsonKey.bpm_node_id.name()) 	&& !jobj.isNull(JsonKey.bpm_node_id.name()) 	? jobj.getInt(JsonKey.bpm_node_id.name())   : -1);
                    itemAssign_dataTmp.setBpm_agent_id(jobj.has(JsonKey.bpm_agent_id.name()) 	&& !jobj.isNull(JsonKey.bpm_agent_id.name()) 	? jobj.getInt(JsonKey.bpm_agent_id.name())  : -1);

                    listTmp.add(itemAssign_dataTmp);
                }
            }
        } catch (JSONException e) {
        }
        return 	listTmp;
    }

    /**
     * Returns def only when the value is null. An empty string is returned as it is.
     */
    private static String getStringData(String loginMessage, String def) {
        if (loginMessage == null)
            return def;
        else
            return loginMessage;
    }

    /**
     * Reads an array of string values, consuming it from the opening to the closing bracket. When
     * the flag is set, an empty array gives null instead of an empty JSONArray. Example: [] with
     * the flag gives null, while ["a","b"] gives a two-element array either way.
     */
    private static JSONArray getStringJSONArray(JsonReader jsonReader, boolean isReturningNullIfEmptyJSONArray) throws IOException {

        JSONArray jsArrObj = new JSONArray();
        jsonReader.beginArray();
        while (jsonReader.hasNext()){
            jsArrObj.put(jsonReader.nextString());
        }
        jsonReader.endArray();

        if (true==isReturningNullIfEmptyJSONArray) {
            return (jsArrObj.length()>0) ? jsArrObj : null;
        }

        return jsArrObj;
    }

    /**
     * Streams one object from the reader. The reader must be at the object's opening brace, and
     * the method returns after consuming the closing brace. Keys other than the two ids are
     * skipped, and an id that does not appear keeps its -1 default.
     */
    public static ItemAssign_data readItemAssign_dataItem(JsonReader jsonReader) throws IOException {

        ItemAssign_data itemAssign_dataTmp = null;

        jsonReader.beginObject();

        // an empty object yields null
        if (jsonReader.hasNext()) {
            itemAssign_dataTmp = new ItemAssign_data();
        }

        while (jsonReader.hasNext()) {


            String nextName = jsonReader.nextName();

            if(nextName.equals(JsonKey.bpm_node_id.name())) {
                itemAssign_dataTmp.setBpm_node_id(jsonReader.nextInt());
                continue;
            }
            if(nextName.equals(JsonKey.bpm_agent_id.name())) {
                itemAssign_dataTmp.setBpm_agent_id(jsonReader.nextInt());
                continue;
            }

            // Without this skip, the value of an unknown key would still be pending, and the next
            // nextName call would meet a value token instead of a name. skipValue also consumes
            // nested objects or arrays whole.
            jsonReader.skipValue();
        }

        jsonReader.endObject();


        return itemAssign_dataTmp;
    }



    /**
     * -1 is the unset marker that the streaming reader relies on for an absent key, and the tree
     * readers write the same value.
     */
    private int intBpm_node_id = -1;
    private int intBpm_agent_id = -1;


    public int getBpm_agent_id() {
        return intBpm_agent_id;
    }
    public int getBpm_node_id() {
        return intBpm_node_id;
    }
    public void setBpm_agent_id(int intBpm_agent_id) {
        this.intBpm_agent_id = intBpm_agent_id;
    }
    public void setBpm_node_id(int intBpm_node_id) {
        this.intBpm_node_id = intBpm_node_id;
    }

    /**
     * Streaming counterpart of the string list parser, reading a whole JSON array of objects. An
     * empty object is added as a null entry, so callers must allow null elements. Example:
     * [{},{"bpm_node_id":3}] yields [null, an item with node 3 and agent -1].
     */
    public static List<ItemAssign_data> convStringToList(JsonReader jsonReader) throws IOException{


        List<ItemAssign_data> listTmp = new ArrayList<ItemAssign_data>();


        jsonReader.beginArray();

        while (jsonReader.hasNext()){
            ItemAssign_data itemAssign_dataTmp2 = readItemAssign_dataItem(jsonReader);
            listTmp.add(itemAssign_dataTmp2);
        }

        jsonReader.endArray();

        return 	listTmp;
    }
}
