/*
 * Converts reply log entries, each made of a reply_user and a reply_dttm string, to and from JSON
 * with org.json. Single entries go through convItemToJSONObject or convStringToItem, and lists go
 * through convListToJSONArray or convStringToList. Both read paths turn a missing or null key into
 * "". JSON errors are caught, so callers receive empty or partial results.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFormReplyLog implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private static final String	TAG					= ItemFormReplyLog.class
															.getSimpleName();

	/**
	 * Json Key Name
	 * 
	 */
	public enum JsonKey {
		reply_user, reply_dttm
	}

	/**
	 * A null log yields an empty object, so convItemToString returns "{}" for it.
	 */
	public static JSONObject convItemToJSONObject(ItemFormReplyLog itemLog) {
		JSONObject objLog = new JSONObject();
		if (itemLog != null) {
			try {
				objLog.put(JsonKey.reply_user.name(), itemLog.getReply_user());
				objLog.put(JsonKey.reply_dttm.name(), itemLog.getReply_dttm());
			} catch (JSONException e) {
				/*
				 * DO NOTHING
				 */
			}
		}
		return objLog;
	}

	public static String convItemToString(ItemFormReplyLog itemLog) {
		return convItemToJSONObject(itemLog).toString();
	}

	/**
	 * Repeats the puts of convItemToJSONObject for each entry, so a key change must be made in
	 * both places. A null list gives an empty array.
	 */
	public static JSONArray convListToJSONArray(List<ItemFormReplyLog> lstLog) {
		JSONArray arrData = new JSONArray();
		if (lstLog != null) {
			try {
				for (int indxLog = 0; indxLog < lstLog.size(); indxLog++) {
					JSONObject objLog = new JSONObject();
					objLog.put(JsonKey.reply_user.name(), lstLog.get(indxLog)
							.getReply_user());
					objLog.put(JsonKey.reply_dttm.name(), lstLog.get(indxLog)
							.getReply_dttm());
					arrData.put(objLog);
				}
			} catch (JSONException e) {
				/*
				 * DO NOTHING
				 */
			}
		}
		return arrData;
	}

	public static String convListToString(List<ItemFormReplyLog> lstLog) {
		return convListToJSONArray(lstLog).toString();
	}

	public static ItemFormReplyLog convStringToItem(String strItem) {
		ItemFormReplyLog itemLog = null;
		// Null or exactly empty text returns null. Text that fails to parse is logged and also
		// returns null, because the entry is created only after the parser succeeds.
		if (strItem != null && !strItem.equalsIgnoreCase("")) {
			try {
				JSONObject objLog = new JSONObject(strItem);
				itemLog = new ItemFormReplyLog();
				itemLog.setReply_user((objLog.has(JsonKey.reply_user.name()) && !objLog
						.isNull(JsonKey.reply_user.name())) ? objLog
						.getString(JsonKey.reply_user.name()) : "");
				itemLog.setReply_dttm((objLog.has(JsonKey.reply_dttm.name()) && !objLog
						.isNull(JsonKey.reply_dttm.name())) ? objLog
						.getString(JsonKey.reply_dttm.name()) : "");
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + e.getMessage());
			}
		}
		return itemLog;
	}

	/**
	 * Keeps array order, with none of the sorting done in ItemFormDataListInfos. The first element
	 * that is not an object ends the loop, and the entries read before it are returned.
	 */
	public static List<ItemFormReplyLog> convStringToList(String strList) {
		List<ItemFormReplyLog> lstData = new ArrayList<ItemFormReplyLog>();
		if (strList != null && !strList.equalsIgnoreCase("")) {
			try {
				JSONArray arrData = new JSONArray(strList);
				for (int indxOrder = 0; indxOrder < arrData.length(); indxOrder++) {
					JSONObject objData = arrData.getJSONObject(indxOrder);
					ItemFormReplyLog item = new ItemFormReplyLog();
					item.setReply_user((objData
							.has(JsonKey.reply_user.name()) && !objData
							.isNull(JsonKey.reply_user.name())) ? objData
							.getString(JsonKey.reply_user.name()) : "");
					item.setReply_dttm((objData
							.has(JsonKey.reply_dttm.name()) && !objData
							.isNull(JsonKey.reply_dttm.name())) ? objData
							.getString(JsonKey.reply_dttm.name()) : "");
					lstData.add(item);
				}
			} catch (JSONException e) {
				/*
				 * DO NOTHING
				 */
			}
		}

		return lstData;
	}

	/**
	 * Field names match the JsonKey constants; because both start as "", a new entry writes both
	 * keys as empty strings.
	 */
	private String	reply_user	= "";

	private String	reply_dttm	= "";

	public String getReply_dttm() {
		return reply_dttm;
	}

	public String getReply_user() {
		return reply_user;
	}

	public void setReply_dttm(String reply_dttm) {
		this.reply_dttm = reply_dttm;
	}

	public void setReply_user(String reply_user) {
		this.reply_user = reply_user;
	}

}
