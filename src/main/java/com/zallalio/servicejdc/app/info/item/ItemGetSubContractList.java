/*
 * Converts sub-contract rows, each an order number with a title and a value, to and from org.json
 * text. Every key name comes from JsonKey, so the writers and readers share one spelling, and
 * renaming a constant changes the wire format in both directions. Writers build a JSONArray or
 * JSONObject and then a string. Readers build new items from a string and fill absent or null keys
 * with 0 or "". JSON errors are logged through TraceUtility rather than thrown, so callers get an
 * empty or partial result instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGetSubContractList implements Serializable {

    private static final long serialVersionUID = 1L;

	private static final String TAG = "ItemGetSubContractList";
	
	private int order_num;
	private String title;
	private String val;
	
	public static enum JsonKey {
		order_num,
		title,
		val
	}
	
	public ItemGetSubContractList() {
		super();
	}


    //----------------------	JSON
    public static JSONArray convListToJSONArray(List<ItemGetSubContractList> list){
        // Returns an empty array, never null, when list is null. Each element must be non-null,
        // because a null element throws NullPointerException, which this catch does not handle.
        JSONArray ary = new JSONArray();
        if(list != null){
            try {
                for(int i=0; i< list.size(); i++){
                    JSONObject obj = new JSONObject();
                    obj.put(JsonKey.order_num.name(), list.get(i).getOrder_num());
                    // org.json's put removes a key whose value is null, so an item with a null
                    // title or val produces an object without that key. The readers below turn
                    // that missing key back into "".
                    obj.put(JsonKey.title.name(), list.get(i).getTitle());
                    obj.put(JsonKey.val.name(), list.get(i).getVal());

                    ary.put(obj);
                }

            } catch (JSONException e) {
                // A failure ends the loop, so the array holds only the objects completed before
                // it.
                TraceUtility.traceStackTrace(e);
            }
        }
        return ary;
    }

    public static String convItemToString(ItemGetSubContractList item){
        JSONObject json = new JSONObject();
        if(item != null){
            try {
                json.put(JsonKey.order_num.name(), item.getOrder_num());
                json.put(JsonKey.title.name(), item.getTitle());
                json.put(JsonKey.val.name(), item.getVal());

            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
            }
        }
        return json.toString();
    }

    public static String convListToString(List<ItemGetSubContractList> list){
        return convListToJSONArray(list).toString();
    }

    public static ItemGetSubContractList convStringToItem(String str){
        ItemGetSubContractList item = null;
        // Null or empty input returns null without parsing.
        if(str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                item = new ItemGetSubContractList();
                // A key that is missing or JSON null becomes 0 or "". For example,
                // {"order_num":3,"title":null} yields order_num 3, title "" and val "".
                item.setOrder_num((jsonObject.has(JsonKey.order_num.name()) && !jsonObject.isNull(JsonKey.order_num.name()))?jsonObject.getInt(JsonKey.order_num.name()):0);
                item.setTitle((jsonObject.has(JsonKey.title.name()) && !jsonObject.isNull(JsonKey.title.name())) ? jsonObject.getString(JsonKey.title.name()) : "");
                item.setVal((jsonObject.has(JsonKey.val.name()) && !jsonObject.isNull(JsonKey.val.name())) ? jsonObject.getString(JsonKey.val.name()) : "");

            } catch (JSONException e) {
                // If the text is not valid JSON, item is still null here. If a later field fails
                // to convert, the item already created is returned with only the fields set before
                // the failure.
                TraceUtility.traceStackTrace(e);
            }
        } else  item = null;
        return item;
    }

    public static List<ItemGetSubContractList> convStringToList(String listStr){
        List<ItemGetSubContractList> list = new ArrayList<ItemGetSubContractList>();

        if(listStr != null && !listStr.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(listStr);
                JSONObject jsonObject;
                ItemGetSubContractList item;
                for(int i=0; i<jsonArray.length(); i++){
                    // An element that is not a JSON object throws and ends the loop, so the
                    // returned list keeps only the items parsed before it.
                    jsonObject = jsonArray.getJSONObject(i);
                    item = new ItemGetSubContractList();
                    item.setOrder_num((jsonObject.has(JsonKey.order_num.name()) && !jsonObject.isNull(JsonKey.order_num.name()))?jsonObject.getInt(JsonKey.order_num.name()):0);
                    item.setTitle( (jsonObject.has(JsonKey.title.name()) && !jsonObject.isNull(JsonKey.title.name())) ?jsonObject.getString(JsonKey.title.name()):"");
                    item.setVal( ((jsonObject.has(JsonKey.val.name()) && !jsonObject.isNull(JsonKey.val.name())) ?jsonObject.getString(JsonKey.val.name()):""));

                    list.add(item);
                }
            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
            }
        }
        return list;
    }
    
    
	public int getOrder_num() {
		return order_num;
	}


	public String getTitle() {
		return title;
	}


	public String getVal() {
		return val;
	}



	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setVal(String val) {
		this.val = val;
	}
	
}
