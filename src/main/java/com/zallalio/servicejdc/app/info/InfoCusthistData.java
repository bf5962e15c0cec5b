/*
 * Models a reply envelope with status, code, msg, errtrace and qry_msg strings, a list of
 * addresses, and a data payload whose Java type depends on an action code. Action 10301 carries a
 * list of ItemGetCustTypeList, 10302 a list of ItemGetCustGroupList and 10303 a list of
 * ItemCusthistList. Action 10304 carries one ItemPersonalCustDetail and 10305 one
 * ItemCompCustDetail. Writer and reader must be given the same action. Any other action writes no
 * data key and leaves data null when reading.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCompCustDetail;
import com.zallalio.servicejdc.app.info.item.ItemCustListAddress;
import com.zallalio.servicejdc.app.info.item.ItemCusthistList;
import com.zallalio.servicejdc.app.info.item.ItemGetCustGroupList;
import com.zallalio.servicejdc.app.info.item.ItemGetCustTypeList;
import com.zallalio.servicejdc.app.info.item.ItemPersonalCustDetail;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCusthistData implements Serializable {
	// =======================================================================
	// === Field
	// =======================================================================
	private static final long	serialVersionUID	= 1L;

	private static final String	TAG					= InfoCusthistData.class.getSimpleName();

	private String				strStatus;
	private String				strCode;
	private String				strMsg;
	private String				strErrtrace;
	private String				strQry_msg;
	private List<ItemCustListAddress>	addresses;
	/**
	 * Untyped payload behind getData and setData; its runtime type is whatever the action code
	 * selects, and callers must cast to match that action.
	 */
	private Object				list;

	// =======================================================================
	// === JSON Key
	// =======================================================================
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		qry_msg,
		data,
		addresses;
	}

	// =======================================================================
	// === JSON Action
	// =======================================================================
	public static String convItemToString(InfoCusthistData info, int action) {
		JSONObject jobj = new JSONObject();

		if (null == info) {
			return jobj.toString();
		}

		try {
			jobj.put(JsonKey.status.name(), info.getStatus());
			jobj.put(JsonKey.code.name(), info.getCode());
			jobj.put(JsonKey.msg.name(), info.getMsg());
			jobj.put(JsonKey.errtrace.name(), info.getErrtrace());
			jobj.put(JsonKey.qry_msg.name(), info.getQry_msg());
			// Addresses are written as the output of ItemCustListAddress.convListToString, and
			// read back with getString plus convStringToList.
			jobj.put(JsonKey.addresses.name(), ItemCustListAddress.convListToString(info.getAddresses()));
			// the action code decides the type stored in data
			switch (action) {
			case 10301:
				jobj.put(JsonKey.data.name(), ItemGetCustTypeList.convListToJSONArray((List<ItemGetCustTypeList>) info.getData()));
				break;
			case 10302:
				jobj.put(JsonKey.data.name(), ItemGetCustGroupList.convListToJSONArray((List<ItemGetCustGroupList>) info.getData()));
				break;
			case 10303:
				jobj.put(JsonKey.data.name(), ItemCusthistList.convListToJSONArray((List<ItemCusthistList>) info.getData()));
				break;
			case 10304:
				jobj.put(JsonKey.data.name(), ItemPersonalCustDetail.convItemToString((ItemPersonalCustDetail) info.getData()));
				break;
			case 10305:
				jobj.put(JsonKey.data.name(), ItemCompCustDetail.convItemToString((ItemCompCustDetail) info.getData()));
				break;
			}
		} catch (JSONException e) {
		}
		return jobj.toString();
	}

	/**
	 * Returns null for null or empty text and when the text is not a JSON object. Once the object
	 * is created, a later JSONException leaves it partly filled and it is still returned. A
	 * missing status defaults to "-1" and the other strings default to "".
	 */
	public static InfoCusthistData convStringToItem(String jobj, int action) {
		InfoCusthistData info = null;

		if (null == jobj || jobj.equalsIgnoreCase("")) {
			return info;
		}

		try {
			JSONObject obj = new JSONObject(jobj);
			info = new InfoCusthistData();

			info.setStatus(obj.has(JsonKey.status.name()) && !obj.isNull(JsonKey.status.name()) ? obj.getString(JsonKey.status.name()) : "-1");
			info.setCode(obj.has(JsonKey.code.name()) && !obj.isNull(JsonKey.code.name()) ? obj.getString(JsonKey.code.name()) : "");
			info.setMsg(obj.has(JsonKey.msg.name()) && !obj.isNull(JsonKey.msg.name()) ? obj.getString(JsonKey.msg.name()) : "");
			info.setQry_msg(obj.has(JsonKey.qry_msg.name()) && !obj.isNull(JsonKey.qry_msg.name()) ? obj.getString(JsonKey.qry_msg.name()) : "");
			info.setErrtrace(obj.has(JsonKey.errtrace.name()) && !obj.isNull(JsonKey.errtrace.name()) ? obj.getString(JsonKey.errtrace.name()) : "");
			
			info.setAddresses(ItemCustListAddress.convStringToList(obj.has(JsonKey.addresses.name()) && !obj.isNull(JsonKey.addresses.name()) ? obj.getString(JsonKey.addresses.name()) : ""));

			
			// The payload is read as a string, or "" when absent or JSON null, and handed to the
			// parser the action picks. An unlisted action leaves data null.
			String strData = obj.has(JsonKey.data.name()) && !obj.isNull(JsonKey.data.name()) ? obj.getString(JsonKey.data.name()) : "";
			switch (action) {
			case 10301:
				info.setData(ItemGetCustTypeList.convStringToList(strData));
				break;
			case 10302:
				info.setData(ItemGetCustGroupList.convStringToList(strData));
				break;
			case 10303:
				info.setData(ItemCusthistList.convStringToList(strData));
				break;
			case 10304:
				info.setData(ItemPersonalCustDetail.convStringToItem(strData));
				break;
			case 10305:
				info.setData(ItemCompCustDetail.convStringToItem(strData));
				break;
			}
		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}
		return info;
	}

	// =======================================================================
	// === Setter / Getter
	// =======================================================================
	public List<ItemCustListAddress> getAddresses() {
		return addresses;
	}

	public String getCode() {
		return strCode;
	}

	public Object getData() {
		return list;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public String getMsg() {
		return strMsg;
	}

	public String getQry_msg() {
		return strQry_msg;
	}

	public String getStatus() {
		return strStatus;
	}

	public void setAddresses(List<ItemCustListAddress> addresses) {
		this.addresses = addresses;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	public void setData(Object list) {
		this.list = list;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setQry_msg(String strQry_msg) {
		this.strQry_msg = strQry_msg;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}
}
