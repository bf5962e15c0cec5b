/*
 * Represents a user as a serial number and a name, and converts users and lists of users to and
 * from org.json text under the keys in JsonKey. convItemToString and convListToString build on
 * convItemToJSONObject and convListToJSONArray. The readers fill missing or null keys with -1 for
 * the serial and "" for the name, matching the constructor's defaults. JSON errors are ignored by
 * the writers and the list reader, and logged through TraceUtility by convStringToItem.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJDC_user implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemJDC_user";
	
	private int 			intUser_sn;
	private String 	strUser;
	
	public static enum JsonKey {
		user_sn,
		user
	}
	
	public ItemJDC_user(){
		super();
		// -1 marks a user without a serial, and the readers use the same value for a missing
		// user_sn, so an item written and read back keeps -1.
		intUser_sn 		= -1;
		strUser				= "";
	}
	



	//JSON
    public static JSONObject convItemToJSONObject(ItemJDC_user item){
        JSONObject json = new JSONObject();
        if(item != null){
            try {
                // A null item gives an empty object. A JSONException is ignored, and the object is
                // returned with the keys put before it. A null name is left out because org.json's
                // put removes null values.
                json.put(JsonKey.user_sn.name(), item.getUser_sn());
                json.put(JsonKey.user.name(), item.getUser());
            } catch (JSONException e) {}
        }

        return json;
    }

    public static JSONArray convListToJSONArray(List<ItemJDC_user> list){
        JSONArray ary = new JSONArray();
        if(list != null){
            try {
                // Each element must be non-null, because a null element throws
                // NullPointerException, which this catch does not handle. A JSONException ends the
                // loop, and the array keeps the objects added before it.
                for(int i=0; i< list.size(); i++){
                    JSONObject obj = new JSONObject();
                    obj.put(JsonKey.user_sn.name(), list.get(i).getUser_sn());
                    obj.put(JsonKey.user.name(), list.get(i).getUser());

                    ary.put(obj);
                }

            } catch (JSONException e) {}
        }
        return ary;
    }

    public static String convItemToString(ItemJDC_user item){
        return convItemToJSONObject(item).toString();
    }

    public static String convListToString(List<ItemJDC_user> list){
        return convListToJSONArray(list).toString();
    }

    public static ItemJDC_user convStringToItem(String str){
        ItemJDC_user item = null;
        if(str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                item = new ItemJDC_user();
                // getInt also accepts a numeric string. For example, {"user_sn":"12"} gives serial
                // 12 and name "", while {"user":"x"} gives serial -1. If a field fails after the
                // item is created, that partly filled item is returned.
                item.setUser_sn((jsonObject.has(JsonKey.user_sn.name()) && !jsonObject.isNull(JsonKey.user_sn.name()))?jsonObject.getInt(JsonKey.user_sn.name()):-1);
                item.setUser((jsonObject.has(JsonKey.user.name()) && !jsonObject.isNull(JsonKey.user.name())) ? jsonObject.getString(JsonKey.user.name()) : "");

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        } else  item = null;
        return item;
    }

    public static List<ItemJDC_user> convStringToList(String listStr){
        List<ItemJDC_user> list = new ArrayList<ItemJDC_user>();

        if(listStr != null && !listStr.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(listStr);
                JSONObject jsonObject;
                ItemJDC_user item;
                for(int i=0; i<jsonArray.length(); i++){
                    // An element that is not a JSON object throws and ends the loop. Nothing is
                    // logged, so malformed text simply yields a shorter or empty list.
                    jsonObject = jsonArray.getJSONObject(i);
                    item = new ItemJDC_user();
                    item.setUser_sn((jsonObject.has(JsonKey.user_sn.name()) && !jsonObject.isNull(JsonKey.user_sn.name()))?jsonObject.getInt(JsonKey.user_sn.name()):-1);
                    item.setUser( (jsonObject.has(JsonKey.user.name()) && !jsonObject.isNull(JsonKey.user.name())) ?jsonObject.getString(JsonKey.user.name()):"");

                    list.add(item);
                }
            } catch (JSONException e) {
            }
        }
        // Never null: the list is empty for null, empty or unparsable input.
        return list;
    }

	public String getUser(){
		return strUser;
	}

	public int getUser_sn(){
		return intUser_sn;
	}

	public void setUser( String strNewUser ){
		strUser =strNewUser;
	}

	public void setUser_sn(int intNewUser_sn){
		intUser_sn =intNewUser_sn;
	}
	
}
