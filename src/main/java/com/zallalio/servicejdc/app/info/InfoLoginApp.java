/*
 * Converts a login reply between a JSON string and an object with eight strings and four nested
 * parts. The strings are status, code, token, message, user name, department id, department name
 * and can_attach_file. The nested parts are permission and version maps, one ItemUserInfo, and an
 * ItemAppFun map. convItemToString writes the strings under their JsonKey names and delegates each
 * nested part to its item class. convStringToItem parses the text, defaults missing or null
 * strings, and hands each nested part's text to the matching item class. Unlike an empty-object
 * result, writing returns "" on null input or a JSON error.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item.ItemVersion;
import com.zallalio.servicejdc.app.info.item_app.ItemAppFun;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoLoginApp implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Log tag for TraceUtility, used for the user_info trace and for parse errors.
	 */
	private final static String TAG = InfoLoginApp.class.getSimpleName();

	/**
	 * Every constant's name() is used directly as a JSON key, so renaming a constant changes what
	 * is written and what is looked up.
	 */
	public enum JsonKey {
		status, code, token, msg, user_name, dept_id, dept_name, can_attach_file, permission, version, user_info, app_fun;
	}

	private String strStatus;
	private String strCode;
	private String strToken;
	private String strMsg;
	private String strUser_name;
	private String strDept_id;
	private String strDept_name;
	private String strCan_attach_file;
	/**
	 * Keys are whatever ItemPermission.convStringToMap produces from the permission text.
	 */
	private HashMap<String, ItemPermission> mapItemPermission;
	private HashMap<String, ItemVersion> mapItemVersion;
	private ItemUserInfo itemUserInfo;
	/**
	 * Filled from the app_fun key by ItemAppFun.convStringToMap and written back as an array by
	 * convMapToJSONArray.
	 */
	private HashMap<String, ItemAppFun> mapItemAppFun;

	public static String convItemToString(InfoLoginApp _itmData) {
		JSONObject jsnObj = new JSONObject();
		if (_itmData != null) {
			try {
				jsnObj.put(JsonKey.status.name(), _itmData.getStatus());
				jsnObj.put(JsonKey.code.name(), _itmData.getCode());
				jsnObj.put(JsonKey.token.name(), _itmData.getToken());
				jsnObj.put(JsonKey.msg.name(), _itmData.getMsg());
				jsnObj.put(JsonKey.user_name.name(), _itmData.getUser_name());
				// Putting can_attach_file before dept_id has no effect on the result, because a
				// JSONObject is looked up by key, not position.
				jsnObj.put(JsonKey.can_attach_file.name(), _itmData.getCan_attach_file());
				jsnObj.put(JsonKey.dept_id.name(), _itmData.getDept_id());
				jsnObj.put(JsonKey.dept_name.name(), _itmData.getDept_name());
				// Each nested part becomes whatever its item class returns. permission, version
				// and user_info go through convMapToJSONObject, and app_fun goes through
				// convMapToJSONArray.
				jsnObj.put(JsonKey.permission.name(), ItemPermission.convMapToJSONObject(_itmData.getPermission()));
				jsnObj.put(JsonKey.version.name(), ItemVersion.convMapToJSONObject(_itmData.getVersion()));
				jsnObj.put(JsonKey.user_info.name(), ItemUserInfo.convMapToJSONObject(_itmData.getUser_info()));
				jsnObj.put(JsonKey.app_fun.name(), ItemAppFun.convMapToJSONArray(_itmData.getAppFun()));
			} catch (JSONException err) {
				// A JSONException discards everything added so far and returns "", so a failed
				// write and a null item look the same to the caller.
				return ("");
			}
		} else {
			// A null item also yields "", not "{}".
			return ("");
		}
		return (jsnObj.toString());
	}

	public static InfoLoginApp convStringToItem(String sInfo) {
		InfoLoginApp lReturn = null;
		// Null or empty text returns null; nothing is parsed.
		if (sInfo != null && !sInfo.equalsIgnoreCase("")) {
			try {
				// If this constructor throws, lReturn is still null, and that is what the method
				// returns.
				JSONObject jsnObj = new JSONObject(sInfo);
				lReturn = new InfoLoginApp();
				// Status defaults to "-1" when missing or JSON null. token, msg and the other
				// string fields default to "".
				lReturn.setStatus(jsnObj.has(JsonKey.status.name()) && !jsnObj.isNull(JsonKey.status.name()) ? jsnObj.getString(JsonKey.status.name()) : "-1");
				lReturn.setCode(jsnObj.has(JsonKey.code.name()) && !jsnObj.isNull(JsonKey.code.name()) ? jsnObj.getString(JsonKey.code.name()) : "");
				lReturn.setToken(jsnObj.has(JsonKey.token.name()) && !jsnObj.isNull(JsonKey.token.name()) ? jsnObj.getString(JsonKey.token.name()) : "");
				lReturn.setMsg(jsnObj.has(JsonKey.msg.name()) && !jsnObj.isNull(JsonKey.msg.name()) ? jsnObj.getString(JsonKey.msg.name()) : "");
				lReturn.setUser_name(jsnObj.has(JsonKey.user_name.name()) && !jsnObj.isNull(JsonKey.user_name.name()) ? jsnObj.getString(JsonKey.user_name.name())
						: "");
				lReturn.setCan_attach_file(jsnObj.has(JsonKey.can_attach_file.name()) && !jsnObj.isNull(JsonKey.can_attach_file.name()) ? jsnObj.getString(JsonKey.can_attach_file
						.name()) : "");
				lReturn.setDept_id(jsnObj.has(JsonKey.dept_id.name()) && !jsnObj.isNull(JsonKey.dept_id.name()) ? jsnObj.getString(JsonKey.dept_id.name()) : "");
				lReturn.setDept_name(jsnObj.has(JsonKey.dept_name.name()) && !jsnObj.isNull(JsonKey.dept_name.name()) ? jsnObj.getString(JsonKey.dept_name.name())
						: "");
				lReturn.setPermission(ItemPermission.convStringToMap(jsnObj.has(JsonKey.permission.name()) && !jsnObj.isNull(JsonKey.permission.name()) ? jsnObj
						.getString(JsonKey.permission.name()) : ""));
				lReturn.setVersion(ItemVersion.convStringToMap(jsnObj.has(JsonKey.version.name()) && !jsnObj.isNull(JsonKey.version.name()) ? jsnObj
						.getString(JsonKey.version.name()) : ""));
				// The user_info text is extracted first so it can be traced at verbose level
				// before ItemUserInfo.convStringToItem builds the single user object. An absent or
				// null key gives "".
				String sUserinfo = (jsnObj.has(JsonKey.user_info.name()) && !jsnObj.isNull(JsonKey.user_info.name()) ? jsnObj.getString(JsonKey.user_info.name()) : "");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sUserinfo = " + sUserinfo);
				lReturn.setUser_info(ItemUserInfo.convStringToItem(sUserinfo));
				// app_fun is fetched as text with getString even though it was written by
				// convMapToJSONArray, so ItemAppFun.convStringToMap must parse that text form.
				lReturn.setAppFun(ItemAppFun.convStringToMap(jsnObj.has(JsonKey.app_fun.name()) && !jsnObj.isNull(JsonKey.app_fun.name()) ? jsnObj
						.getString(JsonKey.app_fun.name()) : ""));
			} catch (JSONException err) {
				// An exception after the object was created leaves the remaining fields null in
				// the returned object, rather than producing null.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + err.getMessage());
			}
		}
		return lReturn;
	}

	public HashMap<String, ItemAppFun> getAppFun() {
		return mapItemAppFun;
	}

	public String getCan_attach_file() {
		return strCan_attach_file;
	}

	public String getCode() {
		return strCode;
	}

	public String getDept_id() {
		return strDept_id;
	}

	public String getDept_name() {
		return strDept_name;
	}

	public String getMsg() {
		return strMsg;
	}

	public HashMap<String, ItemPermission> getPermission() {
		return mapItemPermission;
	}

	public String getStatus() {
		return strStatus;
	}

	public String getToken() {
		return strToken;
	}

	public ItemUserInfo getUser_info() {
		return itemUserInfo;
	}

	public String getUser_name() {
		return strUser_name;
	}

	public HashMap<String, ItemVersion> getVersion() {
		return mapItemVersion;
	}

	public void setAppFun(HashMap<String, ItemAppFun> mapItemAppFun) {
		this.mapItemAppFun = mapItemAppFun;
	}

	public void setCan_attach_file(String strCan_attach_file) {
		this.strCan_attach_file = strCan_attach_file;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	public void setDept_id(String strDept_id) {
		this.strDept_id = strDept_id;
	}

	public void setDept_name(String strDept_name) {
		this.strDept_name = strDept_name;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setPermission(HashMap<String, ItemPermission> mapItemPermission) {
		this.mapItemPermission = mapItemPermission;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public void setToken(String strToken) {
		this.strToken = strToken;
	}

	public void setUser_info(ItemUserInfo itemUserInfo) {
		this.itemUserInfo = itemUserInfo;
	}

	public void setUser_name(String strUser_name) {
		this.strUser_name = strUser_name;
	}

	public void setVersion(HashMap<String, ItemVersion> mapItemVersion) {
		this.mapItemVersion = mapItemVersion;
	}
}
