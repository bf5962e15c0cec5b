/*
 * Carries a status record of five string fields (processing time, status, code, message, error
 * trace) and converts it to and from JSON text, either as an object or as an array for a list. The
 * status values and codes are string constants, so they can be compared with values read back from
 * JSON. Unlike the sibling item types, the fields start as null. Because org.json drops a key
 * whose value is null, unset fields are left out of the written JSON and come back as "" when
 * read. setStatus(boolean) maps a flag onto the success or generic failure status.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemAppStatus.class.getSimpleName();

	/**
	 * Values for the status field. This class itself sets only STATUS_SUCC and STATUS_FAIL,
	 * through setStatus(boolean).
	 */
	public static final String STATUS_SUCC				= "0";
	public static final String STATUS_FAIL				= "-1";
	public static final String STATUS_TOKEN_TIMEOUT		= "-2";
	public static final String STATUS_FAIL_CHANGE_PW	= "-4";

	//CODE (Common)
	public static final String CODE_API_SUCCESS				= "000";
	/**
	 * All codes are strings, so compare them with equals rather than ==. Each name must keep a
	 * distinct value.
	 */
	public static final String CODE_API_FAIL				= "A97";
	public static final String CODE_TRACE					= "A98";
	public static final String CODE_NO_NET					= "A99";

	//CODE (In Function)
	public static final String CODE_API_FILE_SERVER_DELETE 	= "A96";
	public static final String CODE_API_FILE_SERVER_CREATING = "A95";

	public static final String CODE_API_DOWNLOAD_NO_FILE 	= "A100";
	public static final String CODE_API_UNZIP_FAIL			= "A101";
	public static final String CODE_API_UNZIP_CHECK_FAIL	= "A102";
	public static final String CODE_FILE_SAWP_FAIL			= "A103";
	public static final String CODE_FILE_SAWP_NO_FILE		= "A104";
	public static final String CODE_FILE_SAWP_REVERT_FAIL	= "A105";
	public static final String CODE_FILE_SAWP_FILE_FAIL 	= "A106";
	public static final String CODE_FILE_SAWP_DB_FAIL 		= "A107";

	/**
	 * Codes are grouped by their leading digit after the letter.
	 */
	public static final String CODE_API_ADD_FIELD_FAIL		= "A200";

	public static final String CODE_SQLITE_DIFF_API_FAIL 	= "A300";
	public static final String CODE_SQLITE_DIFF_READ_FILE_FAIL 	= "A301";
	public static final String CODE_SQLITE_DIFF_UPDATE_FAIL 	= "A302";


	/**
	 * sProcDT keeps its prefix as a JSON key while the other four keys do not. Writers and readers
	 * must both use these exact names.
	 */
	public static enum JsonKey{
		sProcDT,
		status,
		code,
		msg,
		errtrace
	};

	/**
	 * There are no initializers, so a new status has all five fields null until they are set.
	 */
	private String sProcDT;
	private String sStatus;
	private String sCode;
	private String sMsg;
	private String sErrtrace;

	/**
	 * Fields still null are omitted from the output, because org.json removes a key when its value
	 * is null. A fully unset item therefore becomes "{}", the same result as a null item.
	 */
	public static String convItemToString(ItemAppStatus item){
		JSONObject jObj = new JSONObject();
		try {
			if(item != null){
				jObj.put(JsonKey.sProcDT.name(), item.getProcDT());
				jObj.put(JsonKey.status.name(), item.getStatus());
				jObj.put(JsonKey.code.name(), item.getCode());
				jObj.put(JsonKey.msg.name(), item.getMsg());
				jObj.put(JsonKey.errtrace.name(), item.getErrtrace());
			}
		} catch (JSONException e) {
			//Nothing.
		}
		return jObj.toString();
	}

	/**
	 * Array order follows list order. Elements must be non-null, since a null element ends in a
	 * NullPointerException that the catch does not cover.
	 */
	public static JSONArray convListToJSONArray(List<ItemAppStatus> items){
		JSONArray jArray = new JSONArray();
		try {
			if(items != null){
				for(int i = 0; i < items.size(); i++){
					JSONObject jObj = new JSONObject();
					jObj.put(JsonKey.sProcDT.name(), items.get(i).getProcDT());
					jObj.put(JsonKey.status.name(), items.get(i).getStatus());
					jObj.put(JsonKey.code.name(), items.get(i).getCode());
					jObj.put(JsonKey.msg.name(), items.get(i).getMsg());
					jObj.put(JsonKey.errtrace.name(), items.get(i).getErrtrace());
					jArray.put(jObj);
				}
			}
		} catch (JSONException e) {
			//Nothing.
		}
		return jArray;
	}

	public static String convListToString(List<ItemAppStatus> items){
		return convListToJSONArray(items).toString();
	}

	/**
	 * Returns null for null, empty or unparseable text, and logs a parse error at verbose level.
	 * Example: {"status":"-1","code":"A97"} gives status "-1", code "A97", and empty procDT, msg
	 * and errtrace.
	 */
	public static ItemAppStatus convStringToItem(String strItem){
		ItemAppStatus item 	= null;
		if(strItem == null || strItem.equalsIgnoreCase("")){
			return null;
		}
		try {
			JSONObject jObj = new JSONObject(strItem);

			if(jObj != null){
				item = new ItemAppStatus();
				item.setProcDT(		jObj.has(JsonKey.sProcDT.name())		&& !jObj.isNull(JsonKey.sProcDT.name())		? jObj.getString(JsonKey.sProcDT.name()) : "");
				item.setStatus(		jObj.has(JsonKey.status.name()) 		&& !jObj.isNull(JsonKey.status.name()) 		? jObj.getString(JsonKey.status.name()) : "");
				item.setCode(		jObj.has(JsonKey.code.name())			&& !jObj.isNull(JsonKey.code.name())		? jObj.getString(JsonKey.code.name()) : "");
				item.setMsg(		jObj.has(JsonKey.msg.name())			&& !jObj.isNull(JsonKey.msg.name()) 		? jObj.getString(JsonKey.msg.name()) : "");
				item.setErrtrace(	jObj.has(JsonKey.errtrace.name())		&& !jObj.isNull(JsonKey.errtrace.name()) 	? jObj.getString(JsonKey.errtrace.name()) : "");
			}
		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ e.getMessage());
		}

		return item;
	}

	/**
	 * Always returns a list. A non-array string gives an empty list. A non-object element stops
	 * the loop without logging and keeps only the earlier elements.
	 */
	public static List<ItemAppStatus> convStringToList(String strItem){
		List<ItemAppStatus> items = new ArrayList<ItemAppStatus>();
		if(strItem == null || strItem.equalsIgnoreCase("")){return items;}
		try {
			JSONArray jArray = new JSONArray(strItem);
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jObj = jArray.getJSONObject(i);
				ItemAppStatus item 	= new ItemAppStatus();
				item.setProcDT(		jObj.has(JsonKey.sProcDT.name())		&& !jObj.isNull(JsonKey.sProcDT.name())		? jObj.getString(JsonKey.sProcDT.name()) : "");
				item.setStatus(		jObj.has(JsonKey.status.name()) 		&& !jObj.isNull(JsonKey.status.name()) 		? jObj.getString(JsonKey.status.name()) : "");
				item.setCode(		jObj.has(JsonKey.code.name())			&& !jObj.isNull(JsonKey.code.name())		? jObj.getString(JsonKey.code.name()) : "");
				item.setMsg(		jObj.has(JsonKey.msg.name())			&& !jObj.isNull(JsonKey.msg.name()) 		? jObj.getString(JsonKey.msg.name()) : "");
				item.setErrtrace(	jObj.has(JsonKey.errtrace.name())		&& !jObj.isNull(JsonKey.errtrace.name()) 	? jObj.getString(JsonKey.errtrace.name()) : "");
				items.add(item);
			}
		} catch (JSONException e) {}

		return items;
	}

	public String getCode() {
		return sCode;
	}
	public String getErrtrace() {
		return sErrtrace;
	}
	public String getMsg() {
		return sMsg;
	}
	public String getProcDT() {
		return sProcDT;
	}
	public String getStatus() {
		return sStatus;
	}
	public void setCode(String sCode) {
		this.sCode = sCode;
	}
	public void setErrtrace(String sErrtrace) {
		this.sErrtrace = sErrtrace;
	}
	public void setMsg(String sMsg) {
		this.sMsg = sMsg;
	}
	public void setProcDT(String sProcDT) {
		this.sProcDT = sProcDT;
	}
	public void setStatus(String sStatus) {
		this.sStatus = sStatus;
	}
	/**
	 * true stores "0" (STATUS_SUCC) and false stores "-1" (STATUS_FAIL). Both setStatus overloads
	 * write the same field, so the last call wins.
	 */
	public void setStatus(boolean status) {
		if(status){
			this.sStatus = STATUS_SUCC;
		}else{
			this.sStatus = STATUS_FAIL;
		}
	}



}
