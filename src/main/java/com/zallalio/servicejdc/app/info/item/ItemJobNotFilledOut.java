/*
 * Describes one form tied to a job, together with view state (selection, group header and data
 * visibility, group name and count), and converts single items and lists to and from JSON text.
 * The conv writers emit all eight JsonKey fields, view flags included, so a round trip through
 * convListToString and convStringToList restores the display state as well as the form data. The
 * readers fill absent or null keys with fixed defaults: empty strings, -1 for bpm_flow_id, false
 * for the flags and 0 for groupCount. getFormName joins the form names of a list into
 * newline-separated text.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobNotFilledOut implements Serializable {
	
    private static final String TAG = ItemJobNotFilledOut.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	
	/**
	 * On a new instance these fields start as null, 0 and false; only the JSON readers apply the
	 * "" and -1 defaults.
	 */
	private String	strForm_id;
	private String	strForm_name;
	private int 	intBpm_flow_id;

	/**
	 * These five fields hold view state rather than form data, yet they are serialized along with
	 * it.
	 */
	private boolean blnIsSelected;
	private boolean blnIsShowGroup;
	private boolean blnIsShowData;
	private int		intGroupCount;
	private String	strGroupName;
	
	/**
	 * The constant names are used verbatim as JSON keys, so renaming one breaks reading of text
	 * written earlier.
	 */
	public enum JsonKey {form_id, form_name, bpm_flow_id, isSelected, isShowGroup, isShowData, groupName, groupCount}
	
	/**
	 * A null item yields "{}", and a JSONException is swallowed, leaving whatever keys were
	 * already put.
	 */
	public static String convItemToString(ItemJobNotFilledOut item) {
		JSONObject jsonObj = new JSONObject();
		try {
			if(item!=null) {
				jsonObj.put(JsonKey.form_id.name(), item.getForm_id());
				jsonObj.put(JsonKey.bpm_flow_id.name(), item.getBpm_flow_id());
				jsonObj.put(JsonKey.form_name.name(), item.getForm_name());
				jsonObj.put(JsonKey.isSelected.name(), item.getIsSelected());
				jsonObj.put(JsonKey.isShowGroup.name(), item.getIsShowGroup());
				jsonObj.put(JsonKey.isShowData.name(), item.getIsShowData());
				jsonObj.put(JsonKey.groupName.name(), item.getGroupName());
				jsonObj.put(JsonKey.groupCount.name(), item.getGroupCount());
			}
		} catch (JSONException e) {
		}
		return jsonObj.toString();
	}
	
	/**
	 * Never returns null; a null list gives an empty array. Null form_id, form_name or groupName
	 * values are dropped by JSONObject.put instead of being written as JSON null, and the readers
	 * then turn those missing keys into empty strings.
	 */
	public static JSONArray convListToJSONArray(List<ItemJobNotFilledOut> items) {
		JSONArray jsonArray = new JSONArray();
		if(items!=null) {
			try {
				for(int i=0; i<items.size(); i++) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put(JsonKey.form_id.name(), items.get(i).getForm_id());
					jsonObj.put(JsonKey.bpm_flow_id.name(), items.get(i).getBpm_flow_id());
					jsonObj.put(JsonKey.form_name.name(), items.get(i).getForm_name());
					jsonObj.put(JsonKey.isSelected.name(), items.get(i).getIsSelected());
					jsonObj.put(JsonKey.isShowGroup.name(), items.get(i).getIsShowGroup());
					jsonObj.put(JsonKey.isShowData.name(), items.get(i).getIsShowData());
					jsonObj.put(JsonKey.groupName.name(), items.get(i).getGroupName());
					jsonObj.put(JsonKey.groupCount.name(), items.get(i).getGroupCount());
					jsonArray.put(jsonObj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray;
	}
	
	public static String convListToString(List<ItemJobNotFilledOut> items) {
		return convListToJSONArray(items).toString();
	}
	
	/**
	 * Returns null for null, empty or unparseable text. If a read fails after the object is
	 * created, for example isSelected holding "yes", the method still returns the item with the
	 * fields set so far and the rest at their field defaults.
	 */
	public static ItemJobNotFilledOut convStringToItem(String jsonData) {
		ItemJobNotFilledOut data = null;
		if(jsonData!=null) {
			if(!jsonData.equalsIgnoreCase("")) {
				JSONObject dataJson = null;
				try {
					dataJson = new JSONObject(jsonData);
					data = new ItemJobNotFilledOut();
					data.setForm_id((dataJson.has(JsonKey.form_id.name())&&!dataJson.isNull(JsonKey.form_id.name()))?dataJson.getString(JsonKey.form_id.name()):"");
					// optInt is used here, so a bpm_flow_id that cannot be read as a number
					// becomes 0 instead of ending the parse. convStringToList uses getInt and
					// stops on the same input.
					data.setBpm_flow_id((dataJson.has(JsonKey.bpm_flow_id.name())&&!dataJson.isNull(JsonKey.bpm_flow_id.name()))?dataJson.optInt(JsonKey.bpm_flow_id.name()):-1);
					data.setForm_name((dataJson.has(JsonKey.form_name.name())&&!dataJson.isNull(JsonKey.form_name.name()))?dataJson.getString(JsonKey.form_name.name()):"");
					data.setIsSelected((dataJson.has(JsonKey.isSelected.name())&&!dataJson.isNull(JsonKey.isSelected.name()))?dataJson.getBoolean(JsonKey.isSelected.name()):false);
					data.setIsShowGroup((dataJson.has(JsonKey.isShowGroup.name())&&!dataJson.isNull(JsonKey.isShowGroup.name()))?dataJson.getBoolean(JsonKey.isShowGroup.name()):false);
					data.setIsShowData((dataJson.has(JsonKey.isShowData.name())&&!dataJson.isNull(JsonKey.isShowData.name()))?dataJson.getBoolean(JsonKey.isShowData.name()):false);
					data.setGroupName((dataJson.has(JsonKey.groupName.name())&&!dataJson.isNull(JsonKey.groupName.name()))?dataJson.getString(JsonKey.groupName.name()):"");
					// A non-numeric groupCount throws here and ends the parse with the earlier
					// fields already set.
					data.setGroupCount((dataJson.has(JsonKey.groupCount.name())&&!dataJson.isNull(JsonKey.groupCount.name()))?dataJson.getInt(JsonKey.groupCount.name()):0);
				}catch(JSONException ex) {
				    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ex.getMessage());
				}
			}
		}
		return data;
	}

	/**
	 * Never returns null. A JSONException anywhere, including a bad boolean or int in one element,
	 * ends the loop, and only the elements added before it are kept.
	 */
	public static List<ItemJobNotFilledOut> convStringToList(String jsonData) {
		List<ItemJobNotFilledOut> items = new ArrayList<ItemJobNotFilledOut>();
		if(jsonData!=null) {
			if(!jsonData.equalsIgnoreCase("")) {
				JSONArray itemsJson = null;
				ItemJobNotFilledOut data = null;
				JSONObject itemJson = null;
				try {
					itemsJson = new JSONArray(jsonData);
					for(int i=0; i<itemsJson.length(); i++) {
						itemJson = itemsJson.getJSONObject(i);
						data = new ItemJobNotFilledOut();
						data.setForm_id((itemJson.has(JsonKey.form_id.name())&&!itemJson.isNull(JsonKey.form_id.name()))?itemJson.getString(JsonKey.form_id.name()):"");
						// Unlike convStringToItem, getInt throws when the value is not numeric,
						// which drops this element and every one after it.
						data.setBpm_flow_id((itemJson.has(JsonKey.bpm_flow_id.name())&&!itemJson.isNull(JsonKey.bpm_flow_id.name()))?itemJson.getInt(JsonKey.bpm_flow_id.name()):-1);
						data.setForm_name((itemJson.has(JsonKey.form_name.name())&&!itemJson.isNull(JsonKey.form_name.name()))?itemJson.getString(JsonKey.form_name.name()):"");
						data.setIsSelected((itemJson.has(JsonKey.isSelected.name())&&!itemJson.isNull(JsonKey.isSelected.name()))?itemJson.getBoolean(JsonKey.isSelected.name()):false);
						data.setIsShowGroup((itemJson.has(JsonKey.isShowGroup.name())&&!itemJson.isNull(JsonKey.isShowGroup.name()))?itemJson.getBoolean(JsonKey.isShowGroup.name()):false);
						data.setIsShowData((itemJson.has(JsonKey.isShowData.name())&&!itemJson.isNull(JsonKey.isShowData.name()))?itemJson.getBoolean(JsonKey.isShowData.name()):false);
						data.setGroupName((itemJson.has(JsonKey.groupName.name())&&!itemJson.isNull(JsonKey.groupName.name()))?itemJson.getString(JsonKey.groupName.name()):"");
						data.setGroupCount((itemJson.has(JsonKey.groupCount.name())&&!itemJson.isNull(JsonKey.groupCount.name()))?itemJson.getInt(JsonKey.groupCount.name()):0);
						items.add(data);
					}
				} catch(JSONException ex) {
				}
			}
		}
		return items;
	}
	
	/**
	 * The separator is skipped while the result is still empty. So names "A", "", "C" give
	 * "A\n\nC", but "", "B" give just "B". A null or empty list gives "".
	 */
	public static String getFormName(List<ItemJobNotFilledOut> items) {
		String formName = "";
		if(items!=null) {
			for(int i=0; i<items.size(); i++) {
				formName += (formName.equalsIgnoreCase("")?"":"\n") + items.get(i).getForm_name(); 
			}
		}
		return formName;
	}
	
	public int getBpm_flow_id() {
		return intBpm_flow_id;
	}
	public String getForm_id() {
		return strForm_id;
	}
	public String getForm_name() {
		return strForm_name;
	}
	public int getGroupCount() {
		return intGroupCount;
	}
	public String getGroupName() {
		return strGroupName;
	}
	public boolean getIsSelected() {
		return blnIsSelected;
	}
	public boolean getIsShowData() {
		return blnIsShowData;
	}
	public boolean getIsShowGroup() {
		return blnIsShowGroup;
	}
	public void setBpm_flow_id(int intBpm_flow_id) {
		this.intBpm_flow_id = intBpm_flow_id;
	}
	public void setForm_id(String strForm_id) {
		this.strForm_id = strForm_id;
	}
	public void setForm_name(String strForm_name) {
		this.strForm_name = strForm_name;
	}
	public void setGroupCount(int intForm_count) {
		this.intGroupCount = intForm_count;
	}
	public void setGroupName(String strForm_group) {
		this.strGroupName = strForm_group;
	}

	public void setIsSelected(boolean blnIsCheck) {
		this.blnIsSelected = blnIsCheck;
	}
	public void setIsShowData(boolean blnIsShowData) {
		this.blnIsShowData = blnIsShowData;
	}
	public void setIsShowGroup(boolean blnIsShowHeader) {
		this.blnIsShowGroup = blnIsShowHeader;
	}
}
