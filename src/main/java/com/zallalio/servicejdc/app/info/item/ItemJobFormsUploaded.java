/*
 * Holds a pair of string ids for a form and its reply, and converts them to and from JSON text,
 * org.json trees and a streaming android JsonReader. The conv writers use the JsonKey names as
 * object keys. convStringToItem and convStringToList parse those keys back and turn a missing or
 * null key into an empty string. readItemJobFormsUploaded reads one object from a reader that is
 * already positioned on it, and the JsonReader overload of convStringToList runs it across each
 * element of an array.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobFormsUploaded implements Serializable {
	
    private static final String TAG = ItemJobFormsUploaded.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	private String		strForm_id			= "";
	private String		strForm_reply_id 	= "";

	/**
	 * The constant names are written verbatim as JSON keys, so renaming one changes the text
	 * format and stops stored data from being read back.
	 */
	public enum JsonKey {form_id, form_reply_id}
	
	/**
	 * A null item yields "{}" rather than null, and a JSONException is swallowed, so any keys
	 * already put are kept.
	 */
	public static String convItemToString(ItemJobFormsUploaded item) {
		JSONObject jsonObj = new JSONObject();
		try {
			if(item!=null) {
				jsonObj.put(JsonKey.form_id.name(), item.getForm_id());
				jsonObj.put(JsonKey.form_reply_id.name(), item.getForm_reply_id());
			}
		} catch(JSONException e) {
		}
		return jsonObj.toString();
	}
	
	/**
	 * A null list gives an empty array, never null.
	 */
	public static JSONArray convListToJSONArray(List<ItemJobFormsUploaded> items) {
		JSONArray jsonArray = new JSONArray();
		if(items!=null) {
			try {
				for(int i=0; i<items.size(); i++) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put(JsonKey.form_id.name(), items.get(i).getForm_id());
					jsonObj.put(JsonKey.form_reply_id.name(), items.get(i).getForm_reply_id());
					jsonArray.put(jsonObj);
				}
			} catch(JSONException e) {
			}
		}
		return jsonArray;
	}
	
	public static String convListToString(List<ItemJobFormsUploaded> items) {
		return convListToJSONArray(items).toString();
	}
	
	/**
	 * Returns null for null, empty or unparseable text. For {"form_id":"7"} it returns an item
	 * with form_id "7" and form_reply_id "". Numeric values come back as their string form because
	 * getString coerces them.
	 */
	public static ItemJobFormsUploaded convStringToItem(String jsonData) {
		ItemJobFormsUploaded data = null;
		if(jsonData!=null) {
			if(!jsonData.equalsIgnoreCase("")) {
				JSONObject dataJson = null;
				try {
					dataJson = new JSONObject(jsonData);
					data = new ItemJobFormsUploaded();
					data.setForm_id((dataJson.has(JsonKey.form_id.name())&&!dataJson.isNull(JsonKey.form_id.name()))?dataJson.getString(JsonKey.form_id.name()):"");
					data.setForm_reply_id((dataJson.has(JsonKey.form_reply_id.name())&&!dataJson.isNull(JsonKey.form_reply_id.name()))?dataJson.getString(JsonKey.form_reply_id.name()):"");
				} catch(JSONException ex) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ex.getMessage());
				}
			}
		}
		return data;
	}
	
	/**
	 * Never returns null. If the third of five elements is not an object, the list holds only the
	 * first two, because the exception ends the loop and is ignored.
	 */
	public static List<ItemJobFormsUploaded> convStringToList(String jsonData) {
		List<ItemJobFormsUploaded> items = new ArrayList<ItemJobFormsUploaded>();
		if(jsonData!=null) {
			if(!jsonData.equalsIgnoreCase("")) {
				JSONArray itemsJson = null;
				ItemJobFormsUploaded data = null;
				JSONObject itemJson = null;
				try {
					itemsJson = new JSONArray(jsonData);
					for(int i=0; i<itemsJson.length(); i++) {
						itemJson = itemsJson.getJSONObject(i);
						data = new ItemJobFormsUploaded();
						data.setForm_id((itemJson.has(JsonKey.form_id.name())&&!itemJson.isNull(JsonKey.form_id.name()))?itemJson.getString(JsonKey.form_id.name()):"");
						data.setForm_reply_id((itemJson.has(JsonKey.form_reply_id.name())&&!itemJson.isNull(JsonKey.form_reply_id.name()))?itemJson.getString(JsonKey.form_reply_id.name()):"");
						items.add(data);
					}
				} catch(JSONException ex) {
				}
			}
		}
		return items;
	}
	
	private static String getStringData(String jsonData, String defaultValue) {
		if(jsonData!=null) {
			return jsonData;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Expects the reader to sit on BEGIN_OBJECT and leaves it just past the matching END_OBJECT,
	 * so it can be called repeatedly inside an array. An empty object {} yields null, because the
	 * item is only created when the object has a first name.
	 */
	public static ItemJobFormsUploaded readItemJobFormsUploaded(JsonReader reader, int index) throws IOException {
		ItemJobFormsUploaded data = null;
    	String element = "";
    	reader.beginObject();
    	if(reader.hasNext()) data = new ItemJobFormsUploaded();
		while(reader.hasNext()) {
			element = reader.nextName();
			// A JSON null is consumed and the field keeps its initial empty string; without
			// nextNull, the following nextString would throw.
			if (reader.peek() == JsonToken.NULL) { reader.nextNull(); continue; }
			if(element.equals(JsonKey.form_id.name())) {
				// nextString also accepts a number token and returns its text, but a boolean or a
				// nested value here throws IllegalStateException.
				data.setForm_id(getStringData(reader.nextString(), ""));
			} else if (element.equals(JsonKey.form_reply_id.name())) {
				data.setForm_reply_id(getStringData(reader.nextString(), ""));
			} else {
				// Unknown keys are consumed whole, nested values included, so the loop stays
				// aligned on the next name.
				reader.skipValue();
			}
		}
    	reader.endObject();
    	return data;
	}
	
	public String getForm_id() {
		return strForm_id;
	}
	public String getForm_reply_id() {
		return strForm_reply_id;
	}
	public void setForm_id(String strForm_id) {
		this.strForm_id = strForm_id;
	}
	public void setForm_reply_id(String strForm_reply_id) {
		this.strForm_reply_id = strForm_reply_id;
	}

	/**
	 * The reader must be positioned on BEGIN_ARRAY. An element that is an empty object adds a null
	 * entry to the list.
	 */
	public static List<ItemJobFormsUploaded> convStringToList(JsonReader reader) throws IOException {
		List<ItemJobFormsUploaded> dataList = new ArrayList<ItemJobFormsUploaded>();
		
		reader.beginArray();
		int index = 0;
		while(reader.hasNext()) {
			dataList.add(readItemJobFormsUploaded(reader, index));
			index += 1;
		}
		reader.endArray();

		return dataList;
	}
}
