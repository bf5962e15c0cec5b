/*
 * Represents an aid entry: a text with an id, an origin, a type, a sort number, a favorite flag
 * and a selection flag, converted to and from JSON. The parsers take eAidFrom and eAidType values
 * to use when the JSON has no aid_from or aid_type, and the fields store those enums as name
 * strings. The description is written and read under the key proc_desc. Serialization writes every
 * field, including app_select, so a round trip through JSON keeps the selection state.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAid implements Serializable {
	/**
	 * These are the kinds of aid; when the JSON has no type, the parsers store the name() of the
	 * constant the caller passes in.
	 */
	public enum eAidType{
		content,
		remark,
		vocab_content,
		sign_submit,
		sign_reject,
		sign_cc,
		sign_cc_reply,
		sign_revoke,
		job_back_content,
		job_cancel_content,
		job_change_proc_status,
		sign_withdraw
	}

	/**
	 * This is the origin of an aid, which is likewise stored by name() when aid_from is absent.
	 */
	public enum eAidFrom{
		server,
		user
	}

	/**
	 * This is the sort number given to parsed entries whose sort_number is absent or null.
	 */
	public static final int MAX_SORT	= 999999;
	private static final long serialVersionUID = 1L;
	private static final String TAG	= ItemAid.class.getSimpleName();
	private int intAidID;
	private String strAidDesc;
	private int intAidSort;
	private String strAidFrom;
	private String strAidType;
	/**
	 * The favorite flag is a string and is "N" unless set; the other fields get their defaults
	 * only through the parsers.
	 */
	private String strAid_favorite	= "N";
	private boolean blnAppSelect;

	public enum JsonKey{
		aid_id,
		aid_from,
		aid_type,
		proc_desc,
		sort_number,
		aid_favorite,
		app_select
	}

	/**
	 * A null aid gives "{}". The int and boolean fields are always written, while a null string
	 * field is dropped by put.
	 */
	public static String convItemToString(ItemAid objAid){
		JSONObject jsonItem   = new JSONObject();

		if(objAid != null){
			try {
				jsonItem.put(JsonKey.aid_id.name() , objAid.getAidID());
				jsonItem.put(JsonKey.aid_from.name() , objAid.getAidFrom());
				jsonItem.put(JsonKey.aid_type.name() , objAid.getAidType());
				jsonItem.put(JsonKey.proc_desc.name() , objAid.getAidDesc());
				jsonItem.put(JsonKey.sort_number.name() , objAid.getAidSort());
				jsonItem.put(JsonKey.aid_favorite.name() , objAid.getAid_favorite());
				jsonItem.put(JsonKey.app_select.name() , objAid.getAppSelect());
			} catch (JSONException e) {}
		}
		return jsonItem.toString();
	}

	/**
	 * A null list gives an empty array, and the entries keep the list's order.
	 */
	public static JSONArray convListToJSONArray(List<ItemAid> objList){
		JSONArray jsonItemAry	= new JSONArray();

		if(objList != null){
			int intLp;

			try {
				for(intLp=0;intLp<objList.size();intLp++){
					JSONObject jsonItem   		= new JSONObject();
					jsonItem.put(JsonKey.aid_id.name() , objList.get(intLp).getAidID());
					jsonItem.put(JsonKey.aid_from.name() , objList.get(intLp).getAidFrom());
					jsonItem.put(JsonKey.aid_type.name() , objList.get(intLp).getAidType());
					jsonItem.put(JsonKey.proc_desc.name() , objList.get(intLp).getAidDesc());
					jsonItem.put(JsonKey.sort_number.name() , objList.get(intLp).getAidSort());
					jsonItem.put(JsonKey.aid_favorite.name() , objList.get(intLp).getAid_favorite());
					jsonItem.put(JsonKey.app_select.name() , objList.get(intLp).getAppSelect());

					jsonItemAry.put(jsonItem);
				}
			} catch (JSONException e) {}
		}

		return jsonItemAry;
	}

	public static String convListToString(List<ItemAid> objList){
		JSONArray jsonItemAry	= convListToJSONArray(objList);
		return jsonItemAry.toString();
	}

	/**
	 * efrom and type are dereferenced only when their key is missing or null, so either may be
	 * null only if the JSON carries aid_from and aid_type; otherwise a NullPointerException
	 * escapes, since it is not a JSONException. The item is created before any field is read, so
	 * if getInt or getBoolean throws, for example on aid_id "abc", the error is logged and a
	 * partly filled item is returned. For example, {"proc_desc":"ok"} with server and remark
	 * yields id -1, from "server", type "remark", sort 999999, favorite "N" and selection false.
	 */
	public static ItemAid convStringToItem(String strJsonData,
										   eAidFrom efrom,
										   eAidType type){
		ItemAid objItemAid 	= null;
		if(strJsonData != null &&
				!strJsonData.equalsIgnoreCase("")){
			try {
				JSONObject jsonItem 	  = new JSONObject(strJsonData);
				objItemAid	= new ItemAid();
				objItemAid.setAidID(jsonItem.has(JsonKey.aid_id.name()) && !jsonItem.isNull(JsonKey.aid_id.name()) ? jsonItem.getInt(JsonKey.aid_id.name()) : -1);
				objItemAid.setAidFrom(jsonItem.has(JsonKey.aid_from.name()) && !jsonItem.isNull(JsonKey.aid_from.name()) ? jsonItem.getString(JsonKey.aid_from.name()) : efrom.name());
				objItemAid.setAidType(jsonItem.has(JsonKey.aid_type.name()) && !jsonItem.isNull(JsonKey.aid_type.name()) ? jsonItem.getString(JsonKey.aid_type.name()) : type.name());
				objItemAid.setAidDesc(jsonItem.has(JsonKey.proc_desc.name()) && !jsonItem.isNull(JsonKey.proc_desc.name()) ? jsonItem.getString(JsonKey.proc_desc.name()) : "");
				objItemAid.setAidSort(jsonItem.has(JsonKey.sort_number.name()) && !jsonItem.isNull(JsonKey.sort_number.name()) ? jsonItem.getInt(JsonKey.sort_number.name()) : ItemAid.MAX_SORT);
				objItemAid.setAid_favorite(jsonItem.has(JsonKey.aid_favorite.name()) && !jsonItem.isNull(JsonKey.aid_favorite.name()) ? jsonItem.getString(JsonKey.aid_favorite.name()) : "N");
				objItemAid.setAppSelect(jsonItem.has(JsonKey.app_select.name()) && !jsonItem.isNull(JsonKey.app_select.name()) ? jsonItem.getBoolean(JsonKey.app_select.name()) : false);
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return objItemAid;
	}

	/**
	 * Never returns null. Each element is built as in convStringToItem with the same defaults, and
	 * a JSONException stops the loop while keeping the aids added before the bad element.
	 */
	public static List<ItemAid> convStringToList(String strJsonData,
												 eAidFrom efrom,
												 eAidType type){
		List<ItemAid> objList = new ArrayList<>();

		if(strJsonData != null &&
				!strJsonData.equalsIgnoreCase("")){
			try {
				JSONArray jsonItemAry	= new JSONArray(strJsonData);
				int intI;

				for(intI=0;intI<jsonItemAry.length();intI++){
					JSONObject jsonItem 	= jsonItemAry.getJSONObject(intI);
					ItemAid item			= new ItemAid();
					item.setAidID(jsonItem.has(JsonKey.aid_id.name()) && !jsonItem.isNull(JsonKey.aid_id.name()) ? jsonItem.getInt(JsonKey.aid_id.name()) : -1);
					item.setAidFrom(jsonItem.has(JsonKey.aid_from.name()) && !jsonItem.isNull(JsonKey.aid_from.name()) ? jsonItem.getString(JsonKey.aid_from.name()) : efrom.name());
					item.setAidType(jsonItem.has(JsonKey.aid_type.name()) && !jsonItem.isNull(JsonKey.aid_type.name()) ? jsonItem.getString(JsonKey.aid_type.name()) : type.name());
					item.setAidDesc(jsonItem.has(JsonKey.proc_desc.name()) && !jsonItem.isNull(JsonKey.proc_desc.name()) ? jsonItem.getString(JsonKey.proc_desc.name()) : "");
					item.setAidSort(jsonItem.has(JsonKey.sort_number.name()) && !jsonItem.isNull(JsonKey.sort_number.name()) ? jsonItem.getInt(JsonKey.sort_number.name()) : ItemAid.MAX_SORT);
					item.setAid_favorite(jsonItem.has(JsonKey.aid_favorite.name()) && !jsonItem.isNull(JsonKey.aid_favorite.name()) ? jsonItem.getString(JsonKey.aid_favorite.name()) : "N");
					item.setAppSelect(jsonItem.has(JsonKey.app_select.name()) && !jsonItem.isNull(JsonKey.app_select.name()) ? jsonItem.getBoolean(JsonKey.app_select.name()) : false);

					objList.add(item);
				}
			} catch (JSONException e) {}
		}

		return objList;
	}

	public String getAidDesc() {
		return strAidDesc;
	}

	public String getAidFrom() {
		return strAidFrom;
	}

	public int getAidID() {
		return intAidID;
	}

	public int getAidSort() {
		return intAidSort;
	}

	public String getAidType() {
		return strAidType;
	}

	public String getAid_favorite() {
		return strAid_favorite;
	}

	/**
	 * This boolean getter is named with get rather than is; convItemToString and
	 * convListToJSONArray read it for app_select.
	 */
	public boolean getAppSelect() {
		return blnAppSelect;
	}

	public void setAidDesc(String strAidDesc) {
		this.strAidDesc = strAidDesc;
	}

	public void setAidFrom(String strAidFrom) {
		this.strAidFrom = strAidFrom;
	}

	public void setAidID(int intAidID) {
		this.intAidID = intAidID;
	}

	public void setAidSort(int intAidSort) {
		this.intAidSort = intAidSort;
	}

	public void setAidType(String strAidType) {
		this.strAidType = strAidType;
	}

	public void setAid_favorite(String strAid_favorite) {
		this.strAid_favorite = strAid_favorite;
	}

	public void setAppSelect(boolean appSelect) {
		this.blnAppSelect = appSelect;
	}
}
