/*
 * Converts one row of a selectable list to and from org.json text, either as a single object or as
 * a JSON array. A row carries a key, a subject, selected and required flags, an image id, two
 * colours, a bold flag, return data and a select type. The writers read every field through its
 * getter and use the JsonKey constant names as keys. The readers rebuild rows through the setters
 * and give each missing or JSON-null key a fallback value. getSelectItem filters a list down to
 * its selected rows, and every method apart from the accessors is static.
 */
package com.zallalio.servicejdc.app.info.item_app;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppAtdListData implements Serializable {

	private static final String TAG = "ItemAppAtdListData";

	private static final long	serialVersionUID = 1L;
	/**
	 * The String fields start null, and JSONObject.put drops a key whose value is null, so after a
	 * write and a read such a field comes back as "" rather than null.
	 */
	private String strKey;
	private String strSubject;
	private boolean isSelect;
	private boolean isMust = false;
	/**
	 * -1 is the starting value of the image and both colour fields and also the readers' fallback,
	 * so an unset value survives a round trip unchanged.
	 */
	private int intImageID = -1;
	private int intLineColor = -1;
	private int intTextColor = -1;
	private boolean isBold = false;
	private String strReturnData;
	private int iSelectType = 0;
	
	/**
	 * Each constant's name() is the literal JSON key, so renaming a constant changes the stored
	 * format, and strings written before the rename would read back with fallbacks.
	 */
	public enum JsonKey {
		key, subject, is_select, is_Must, imageID, lineColor, textColor, isBold, returnData, selectType
	}

	/**
	 * A null item gives the empty object "{}", not null; otherwise all ten fields are written
	 * under the JsonKey names.
	 */
	public static String convItemToString(ItemAppAtdListData item) {
		JSONObject jobj = new JSONObject();
		
		try {
			if (item != null) {
				jobj.put(JsonKey.key.name(), item.getKey());
				jobj.put(JsonKey.subject.name(), item.getSubject());
				jobj.put(JsonKey.is_select.name(), item.getIsSelect());
				jobj.put(JsonKey.is_Must.name(), item.getIsMust());
				jobj.put(JsonKey.imageID.name(), item.getImageID());
				jobj.put(JsonKey.lineColor.name(), item.getLineColor());
				jobj.put(JsonKey.textColor.name(), item.getTextColor());
				jobj.put(JsonKey.isBold.name(), item.getIsBold());
				jobj.put(JsonKey.returnData.name(), item.getReturnData());
				jobj.put(JsonKey.selectType.name(), item.getSelectType());
			}
		} catch (JSONException e) {
		}
		return jobj.toString();
	}

	/**
	 * Writes one object per element, in list order, with the same ten keys as convItemToString; a
	 * null list gives "[]". A JSONException ends the loop, and the array keeps the objects put
	 * before it.
	 */
	public static String convListToString(List<ItemAppAtdListData> lst) {
		JSONArray jsonArray = new JSONArray();

		if (lst != null) {
			try {
				for (int i = 0; i < lst.size(); i++) {
					JSONObject jobj = new JSONObject();
					jobj.put(JsonKey.key.name(), lst.get(i).getKey());
					jobj.put(JsonKey.subject.name(), lst.get(i).getSubject());
					jobj.put(JsonKey.is_select.name(), lst.get(i).getIsSelect());
					jobj.put(JsonKey.is_Must.name(), lst.get(i).getIsMust());
					jobj.put(JsonKey.imageID.name(), lst.get(i).getImageID());
					jobj.put(JsonKey.lineColor.name(), lst.get(i).getLineColor());
					jobj.put(JsonKey.textColor.name(), lst.get(i).getTextColor());
					jobj.put(JsonKey.isBold.name(), lst.get(i).getIsBold());
					jobj.put(JsonKey.returnData.name(), lst.get(i).getReturnData());
					jobj.put(JsonKey.selectType.name(), lst.get(i).getSelectType());
					
					jsonArray.put(jobj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray.toString();
	}

	/**
	 * Null or empty input gives null, and so does text that is not a JSON object. A key is read
	 * only when it is present and not JSON null; otherwise the fallback is "" for strings, false
	 * for flags, -1 for the image and colours, and 0 for the select type.
	 */
	public static ItemAppAtdListData convStringToItem(String itemString) {
		ItemAppAtdListData item = null;
		JSONObject jobj;

		if (itemString != null && !itemString.equalsIgnoreCase("")) {
			try {
				jobj = new JSONObject(itemString);
				// The item is created before any field is read, so a failure partway still returns
				// it with the earlier fields set. For {"key":"A","imageID":"x"}, key becomes "A",
				// subject "", both flags false, then getInt throws; the colours stay -1,
				// returnData stays null and selectType stays 0.
				item = new ItemAppAtdListData();
				item.setKey((jobj.has(JsonKey.key.name()) && !jobj.isNull(JsonKey.key.name())) ? jobj.getString(JsonKey.key.name()) : "");
				item.setSubject((jobj.has(JsonKey.subject.name()) && !jobj.isNull(JsonKey.subject.name())) ? jobj.getString(JsonKey.subject.name()) : "");
				item.setIsSelect((jobj.has(JsonKey.is_select.name()) && !jobj.isNull(JsonKey.is_select.name())) ? jobj.getBoolean(JsonKey.is_select.name()) : false);
				item.setIsMust((jobj.has(JsonKey.is_Must.name()) && !jobj.isNull(JsonKey.is_Must.name())) ? jobj.getBoolean(JsonKey.is_Must.name()) : false);
				item.setImageID((jobj.has(JsonKey.imageID.name()) && !jobj.isNull(JsonKey.imageID.name())) ? jobj.getInt(JsonKey.imageID.name()) : -1);
				item.setLineColor((jobj.has(JsonKey.lineColor.name()) && !jobj.isNull(JsonKey.lineColor.name())) ? jobj.getInt(JsonKey.lineColor.name()) : -1);
				item.setTextColor((jobj.has(JsonKey.textColor.name()) && !jobj.isNull(JsonKey.textColor.name())) ? jobj.getInt(JsonKey.textColor.name()) : -1);
				item.setIsBold((jobj.has(JsonKey.isBold.name()) && !jobj.isNull(JsonKey.isBold.name())) ? jobj.getBoolean(JsonKey.isBold.name()) : false);
				item.setReturnData((jobj.has(JsonKey.returnData.name()) && !jobj.isNull(JsonKey.returnData.name())) ? jobj.getString(JsonKey.returnData.name()) : "");
				item.setSelectType((jobj.has(JsonKey.selectType.name()) && !jobj.isNull(JsonKey.selectType.name())) ? jobj.getInt(JsonKey.selectType.name()) : 0);
				
			} catch (JSONException e) {
			}
		}
		return item;
	}

	/**
	 * Always returns a list, never null; whether the input counts as empty is decided by
	 * AppUtility.isEmptyString. Fallbacks match convStringToItem.
	 */
	public static List<ItemAppAtdListData> convStringToList(String listString) {

		List<ItemAppAtdListData> items = new ArrayList<ItemAppAtdListData>();

		if (!AppUtility.isEmptyString(listString)) {
			try {
				JSONArray jarray = new JSONArray(listString);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);
					ItemAppAtdListData item = new ItemAppAtdListData();
					item.setKey((jo.has(JsonKey.key.name()) && !jo.isNull(JsonKey.key.name())) ? jo.getString(JsonKey.key.name()) : "");
					item.setSubject((jo.has(JsonKey.subject.name()) && !jo.isNull(JsonKey.subject.name())) ? jo.getString(JsonKey.subject.name()) : "");
					item.setIsSelect((jo.has(JsonKey.is_select.name()) && !jo.isNull(JsonKey.is_select.name())) ? jo.getBoolean(JsonKey.is_select.name()) : false);
					item.setIsMust((jo.has(JsonKey.is_Must.name()) && !jo.isNull(JsonKey.is_Must.name())) ? jo.getBoolean(JsonKey.is_Must.name()) : false);
					item.setImageID((jo.has(JsonKey.imageID.name()) && !jo.isNull(JsonKey.imageID.name())) ? jo.getInt(JsonKey.imageID.name()) : -1);
					item.setLineColor((jo.has(JsonKey.lineColor.name()) && !jo.isNull(JsonKey.lineColor.name())) ? jo.getInt(JsonKey.lineColor.name()) : -1);
					item.setTextColor((jo.has(JsonKey.textColor.name()) && !jo.isNull(JsonKey.textColor.name())) ? jo.getInt(JsonKey.textColor.name()) : -1);
					item.setIsBold((jo.has(JsonKey.isBold.name()) && !jo.isNull(JsonKey.isBold.name())) ? jo.getBoolean(JsonKey.isBold.name()) : false);
					item.setReturnData((jo.has(JsonKey.returnData.name()) && !jo.isNull(JsonKey.returnData.name())) ? jo.getString(JsonKey.returnData.name()) : "");
					item.setSelectType((jo.has(JsonKey.selectType.name()) && !jo.isNull(JsonKey.selectType.name())) ? jo.getInt(JsonKey.selectType.name()) : 0);
					// The add comes after all setters, so an element that fails is never added and
					// parsing stops there. With three elements whose second holds "imageID":"x",
					// the result has only the first.
					items.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return items;
	}

	public String getKey() {
		return this.strKey;
	}

	public void setKey(String key) {
		this.strKey = key;
	}

	public String getSubject() {
		return this.strSubject;
	}

	public void setSubject(String subject) {
		this.strSubject = subject;
	}

	public boolean getIsSelect() {
		return this.isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean getIsMust() {
		return isMust;
	}

	public void setIsMust(boolean isMust) {
		this.isMust = isMust;
	}

	public int getImageID() {
		return intImageID;
	}

	public void setImageID(int imageID) {
		this.intImageID = imageID;
	}

	public int getLineColor() {
		return intLineColor;
	}

	public void setLineColor(int lineColor) {
		this.intLineColor = lineColor;
	}

	public int getTextColor() {
		return intTextColor;
	}

	public void setTextColor(int textColor) {
		this.intTextColor = textColor;
	}

	public boolean getIsBold() {
		return isBold;
	}

	public void setIsBold(boolean isBold) {
		this.isBold = isBold;
	}

	public String getReturnData() {
		return strReturnData;
	}

	public void setReturnData(String returnData) {
		this.strReturnData = returnData;
	}
	
	public int getSelectType(){
		return iSelectType;
	}
	
	public void setSelectType(int iSelectType){
		this.iSelectType = iSelectType;
	}
	
	/**
	 * Keeps the rows whose isSelect is true, in their original order; a null list gives an empty
	 * result. The result holds the same objects, so changing one also changes it in the source
	 * list.
	 */
	public static List<ItemAppAtdListData> getSelectItem(List<ItemAppAtdListData> lst){
		List<ItemAppAtdListData> result = new ArrayList<>();
		if(lst != null){
			for(int i = 0; i < lst.size(); i++){
				if(lst.get(i).getIsSelect()){
					result.add(lst.get(i));
				}
			}
		}
		return result;
	}
}
