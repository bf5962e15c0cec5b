/*
 * Holds one parsed server reply: four text fields (status, code, message, error trace) and four
 * typed lists. It converts the reply to and from JSON text. convItemToString writes each field
 * under its JsonKey name and hands each list to its item class's convListToJSONArray.
 * convStringToItem does the reverse: it parses the text, fills in defaults for missing text
 * fields, and passes each nested value as a string to the item class's convStringToList. Both
 * methods use the same JsonKey names, so output from one can be fed back into the other.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobAssignChangeList implements Serializable {
	/**
	 * Tag passed to TraceUtility when parsing fails. It is taken from the simple class name, so
	 * renaming the class changes the tag.
	 */
	private static final String TAG = InfoGetJobAssignChangeList.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemAssignUser> lstData;
	private List<ItemProj> lstProj;
	private List<ItemUsergroup> lstUsergroup;
	private List<ItemAssignTo> lstJob_assignlist;

	/**
	 * Each constant's name() is the exact JSON key used for both writing and reading. Renaming a
	 * constant changes the wire format in both directions at once.
	 */
	public static enum JsonKey {
		status, code, msg, errtrace, data, proj, usergroup, job_assignlist
	}

	/**
	 * A null argument leaves the object empty, so the result is "{}".
	 */
	public static String convItemToString(InfoGetJobAssignChangeList iInfoLogin) {
		JSONObject jobject = new JSONObject();
		try {
			if (iInfoLogin != null) {
				// A null text field is left out of the output, because JSONObject.put removes a
				// key whose value is null.
				jobject.put(JsonKey.status.name(), iInfoLogin.getStatus());
				jobject.put(JsonKey.code.name(), iInfoLogin.getCode());
				jobject.put(JsonKey.msg.name(), iInfoLogin.getMsg());
				jobject.put(JsonKey.errtrace.name(), iInfoLogin.getErrtrace());
				// Each list is turned into a JSON array by its own item class. What a null or
				// empty list produces depends on that helper.
				jobject.put(JsonKey.data.name(), ItemAssignUser.convListToJSONArray(iInfoLogin.getData()));
				jobject.put(JsonKey.proj.name(), ItemProj.convListToJSONArray(iInfoLogin.getProj()));
				jobject.put(JsonKey.usergroup.name(), ItemUsergroup.convListToJSONArray(iInfoLogin.getUsergroup()));
				jobject.put(JsonKey.job_assignlist.name(), ItemAssignTo.convListToJSONArray(iInfoLogin.getJob_assignlist()));
			}
		} catch (JSONException e) {
		}
		// A JSONException from any put is swallowed, so the returned text holds only the keys
		// written before the failure.
		return jobject.toString();
	}

	/**
	 * Returns null for null or empty input, and for text that does not parse as a JSON object,
	 * because the instance is created only after parsing succeeds. A failure later in the method
	 * still returns the partly filled instance.
	 */
	public static InfoGetJobAssignChangeList convStringToItem(String strJSON) {
		if (strJSON == null || strJSON.equalsIgnoreCase("")) {
			return null;
		}
		InfoGetJobAssignChangeList itemInfoGetJobAssignChangeList = null;
		try {
			JSONObject jobj = new JSONObject(strJSON);
			itemInfoGetJobAssignChangeList = new InfoGetJobAssignChangeList();
			// A missing or JSON-null status becomes "-1", while the other text fields fall back to
			// "". For example, {"code":"7"} yields status "-1", code "7", msg "" and errtrace "".
			itemInfoGetJobAssignChangeList.setStatus((jobj.has(JsonKey.status.name()) && !jobj.isNull(JsonKey.status.name())) ? jobj.getString(JsonKey.status.name()) : "-1");
			itemInfoGetJobAssignChangeList.setCode((jobj.has(JsonKey.code.name()) && !jobj.isNull(JsonKey.code.name())) ? jobj.getString(JsonKey.code.name()) : "");
			itemInfoGetJobAssignChangeList.setMsg((jobj.has(JsonKey.msg.name()) && !jobj.isNull(JsonKey.msg.name())) ? jobj.getString(JsonKey.msg.name()) : "");
			itemInfoGetJobAssignChangeList.setErrtrace((jobj.has(JsonKey.errtrace.name()) && !jobj.isNull(JsonKey.errtrace.name())) ? jobj.getString(JsonKey.errtrace.name())
					: "");
			// Each nested list is read back as text and parsed by the item class's
			// convStringToList. A missing or null key hands "" to that helper instead of skipping
			// the call.
			itemInfoGetJobAssignChangeList.setData(ItemAssignUser.convStringToList((jobj.has(JsonKey.data.name()) && !jobj.isNull(JsonKey.data.name())) ? jobj.getString(JsonKey.data.name())
					: ""));
			itemInfoGetJobAssignChangeList.setProj(ItemProj.convStringToList((jobj.has(JsonKey.proj.name()) && !jobj.isNull(JsonKey.proj.name())) ? jobj.getString(JsonKey.proj.name()) : ""));
			itemInfoGetJobAssignChangeList.setUsergroup(ItemUsergroup.convStringToList((jobj.has(JsonKey.usergroup.name()) && !jobj.isNull(JsonKey.usergroup.name())) ? jobj.getString(JsonKey.usergroup
					.name()) : ""));
			itemInfoGetJobAssignChangeList.setJob_assignlist(ItemAssignTo.convStringToList((jobj.has(JsonKey.job_assignlist.name()) && !jobj.isNull(JsonKey.job_assignlist.name())) ? jobj
					.getString(JsonKey.job_assignlist.name()) : ""));
		} catch (JSONException e) {
			// Only the exception message is logged, at verbose level. The exception is not
			// rethrown, and the caller gets whatever was built so far.
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}
		return itemInfoGetJobAssignChangeList;
	}

	public String getCode() {
		return strCode;
	}

	public List<ItemAssignUser> getData() {
		return lstData;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public List<ItemAssignTo> getJob_assignlist() {
		return lstJob_assignlist;
	}

	public String getMsg() {
		return strMsg;
	}

	public List<ItemProj> getProj() {
		return lstProj;
	}

	public String getStatus() {
		return strStatus;
	}

	public List<ItemUsergroup> getUsergroup() {
		return lstUsergroup;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	/**
	 * Setters store the given reference as is. Lists are shared with the caller rather than
	 * copied, so later changes by the caller show up here.
	 */
	public void setData(List<ItemAssignUser> lstData) {
		this.lstData = lstData;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public void setJob_assignlist(List<ItemAssignTo> lstJob_assignlist) {
		this.lstJob_assignlist = lstJob_assignlist;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setProj(List<ItemProj> lstProj) {
		this.lstProj = lstProj;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public void setUsergroup(List<ItemUsergroup> lstUsergroup) {
		this.lstUsergroup = lstUsergroup;
	}

}
