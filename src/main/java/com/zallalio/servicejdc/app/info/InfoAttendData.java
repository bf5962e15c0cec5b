/*
 * Holds an attendance response made of status, code, message, error trace, alert message and a
 * case-dependent payload, and converts it to and from JSON text with org.json. Both static
 * converters switch on the same integer case. The common keys are handled first, then each case
 * adds its own keys and decides how the payload is built. A string written with one case should
 * therefore be read back with that same case. The item classes' list converters do the per-element
 * work of the payload.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAttendAdd;
import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.info.item.ItemAttendClockRemind;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoAttendData implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "InfoAttendData";
		
	/**
	 * Filled by convStringToItem; reply_code is only read for case 11201 and check only for case
	 * 11203, so otherwise they stay null.
	 */
	private String strStatus, strMsg, strErrtrace, strCode, check, reply_code, alert_msg, strSyn_dttm;
	/**
	 * Payload: a List for cases 11201 to 11204, or the raw data string after reading case 11211.
	 * convItemToString casts it to List for the first four cases, so any other type there throws
	 * ClassCastException, which is not caught.
	 */
	private Object lstData;
	private JSONArray jsaMessages;
		
	/**
	 * Keys read and written for every case; data itself is only used by cases 11201, 11202 and
	 * 11211.
	 */
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		data,
		alert_msg
	}
	
	public enum JsonKeySend {
		reply_code
	}
	
	public enum JsonKeyClockRemind {
		clock_remind,
	}
	
	public enum JsonKeyCheck {
		check,
		un_photos,
	}
	
	/**
	 * A null item yields the empty object "{}". A JSONException stops the filling and returns
	 * whatever keys were already put, and an iCase matching no case adds nothing beyond the common
	 * keys.
	 */
	public static String convItemToString(InfoAttendData item, int iCase) {
		
		// Create JSONObject
		JSONObject jsBody = new JSONObject();
		
		// Check item
		if (item != null) {
			// Has value
			try {
				// Put status 
				jsBody.put(JsonKey.status.name(), item.getStatus());
				// Put code
				jsBody.put(JsonKey.code.name(), item.getCode());
				// Put msg
				jsBody.put(JsonKey.msg.name(), item.getMsg());
				// Put trace
				jsBody.put(JsonKey.errtrace.name(), item.getErrtrace());
				// Put message
				jsBody.put(JsonKey.alert_msg.name(), item.getAlert_msg());
				
				// Read case
				switch (iCase) {
					case 11201:
						
						// Put reply code
						jsBody.put(JsonKeySend.reply_code.name(), item.getReply_code());
						// Put data
						jsBody.put(JsonKey.data.name(), ItemAttendAdd.convListToString((List) item.getData()));
						
						break;
					case 11202:
						
						// Put data
						jsBody.put(JsonKey.data.name(), ItemAttendAddPhoto.convListToString((List) item.getData()));
						
						break;
					// Case 11203 writes the payload under un_photos instead of data, next to
					// check.
					case 11203:
						
						// Put check
						jsBody.put(JsonKeyCheck.check.name(), item.getCheck());
						// Put photos
						jsBody.put(JsonKeyCheck.un_photos.name(), ItemAttendAddPhoto.convListToString((List) item.getData()));
						
						break;
					case 11204:
						
						// Put clock reminders
						jsBody.put(JsonKeyClockRemind.clock_remind.name(), ItemAttendClockRemind.convListToString((List) item.getData()));
						
						break;
					// The stored payload string is reparsed as a JSON array so it is embedded as
					// an array, not a quoted string. An empty string gives null, which org.json's
					// put treats as removing the key.
					case 11211:
						
						// Put data
						jsBody.put(JsonKey.data.name(), convStringToJSONArray(item.getData().toString()));
						
						break;
				}
			} catch (JSONException e) {}
		}
		
		return jsBody.toString();
	}
	
	/**
	 * Returns null for null or empty input, or when the text does not parse as a JSON object.
	 * Missing or null keys default to "-1" for status and "" elsewhere. A JSONException after the
	 * object is created returns it partly filled.
	 */
	public static InfoAttendData convStringToItem(String strSrc, int iCase) {
		
		// Default return value
		InfoAttendData objRet = null;
		
		// Check string
		if (strSrc != null && !strSrc.equalsIgnoreCase("")) {
			try {
				// Create JSON object
				JSONObject jsBody = new JSONObject(strSrc);
				
				// Create Item
				objRet = new InfoAttendData();
	
				// Get status
				objRet.setStatus((jsBody.has(JsonKey.status.name())) && !jsBody.isNull(JsonKey.status.name()) ? jsBody.getString(JsonKey.status.name()) : "-1");
				// Get code
				objRet.setCode((jsBody.has(JsonKey.code.name())) && !jsBody.isNull(JsonKey.code.name()) ? jsBody.getString(JsonKey.code.name()) : "");
				// Get msg
				objRet.setMsg((jsBody.has(JsonKey.msg.name())) && !jsBody.isNull(JsonKey.msg.name()) ? jsBody.getString(JsonKey.msg.name()) : "");
				// Get error trace
				objRet.setErrtrace((jsBody.has(JsonKey.errtrace.name())) && !jsBody.isNull(JsonKey.errtrace.name()) ? jsBody.getString(JsonKey.errtrace.name()) : "");
				// Get data
				String strData = (jsBody.has(JsonKey.data.name())) && !jsBody.isNull(JsonKey.data.name()) ? jsBody.getString(JsonKey.data.name()) : "";
				// Get message
				objRet.setAlert_msg((jsBody.has(JsonKey.alert_msg.name())) && !jsBody.isNull(JsonKey.alert_msg.name()) ? jsBody.getString(JsonKey.alert_msg.name()) : "");
				
				// Read case
				switch (iCase) {
					case 11201:
						
						// Get reply_code
						objRet.setReply_code((jsBody.has(JsonKeySend.reply_code.name())) && !jsBody.isNull(JsonKeySend.reply_code.name()) ? jsBody.getString(JsonKeySend.reply_code.name()) : "");
						// Get data
						objRet.setData(ItemAttendAdd.convStringToList(strData));
						
						break;
					case 11202:
						
						// Get data
						objRet.setData(ItemAttendAddPhoto.convStringToList(strData));
						
						break;
					// Like convItemToString, case 11203 ignores data and takes the payload from
					// un_photos.
					case 11203:
						
						// Get check
						objRet.setCheck((jsBody.has(JsonKeyCheck.check.name())) && !jsBody.isNull(JsonKeyCheck.check.name()) ? jsBody.getString(JsonKeyCheck.check.name()) : "");
						// Get data
						objRet.setData(ItemAttendAddPhoto.convStringToList((jsBody.has(JsonKeyCheck.un_photos.name())) && !jsBody.isNull(JsonKeyCheck.un_photos.name()) ? jsBody.getString(JsonKeyCheck.un_photos.name()) : ""));
						
						break;
					case 11204:
						
						// Get data
						objRet.setData(ItemAttendClockRemind.convStringToList((jsBody.has(JsonKeyClockRemind.clock_remind.name())) && !jsBody.isNull(JsonKeyClockRemind.clock_remind.name()) ? jsBody.getString(JsonKeyClockRemind.clock_remind.name()) : ""));
						
						break;
					// The data text is kept unparsed as a String, and convItemToString turns it
					// back into an array.
					case 11211:
						
						// Get data by JSON
						objRet.setData(strData);
						
						break;
				}
			} catch (JSONException e) {
				
			}
		}
		
		// For an iCase matching no case, the payload, reply_code and check stay null.
		return objRet;
	}
	
	/**
	 * Returns null instead of throwing for null or zero-length input. Non-empty text that is not a
	 * JSON array throws JSONException, which convItemToString swallows.
	 */
	public static JSONArray convStringToJSONArray(String strSrc) throws JSONException {
		
		// Check
		if (strSrc != null && strSrc.length() != 0)
			return new JSONArray(strSrc);
		else
			return null;
	}

	public String getStatus() {
		return strStatus;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public String getMsg() {
		return strMsg;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public String getCode() {
		return strCode;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public Object getData() {
		return lstData;
	}

	public void setData(Object lstData) {
		this.lstData = lstData;
	}

	public String getReply_code() {
		return reply_code;
	}

	public void setReply_code(String reply_code) {
		this.reply_code = reply_code;
	}
	
	public String getAlert_msg() {
		return alert_msg;
	}

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}
}
