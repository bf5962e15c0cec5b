/*
 * Carries a JSON reply with status, code, msg, errtrace and a list of ItemFormDataList items, and
 * maps it to and from a JSON string. convItemToString writes each field under its JsonKey name and
 * delegates the list to ItemFormDataList.convListToJSONArray. convStringToItem parses text back,
 * giving each missing or null key a default value. Keys in both directions come only from JsonKey
 * constant names, so the enum alone fixes the format.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemFormDataList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoQryMyFormDataListNonJob implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoQryMyFormDataListNonJob.class.getSimpleName();
	
	/**
	 * Keys are produced with name(), so these identifiers must match the JSON spelling exactly,
	 * lower case and underscores included.
	 */
	public enum JsonKey
	{
		status,code,msg,errtrace,data
	}

	
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemFormDataList> lstData;
	
	public String getCode() 
	{
		return strCode;
	}

	public List<ItemFormDataList> getData() 
	{
		return lstData;
	}

	public String getErrtrace() 
	{
		return strErrtrace;
	}

	public String getMsg() 
	{
		return strMsg;
	}

	public String getStatus() 
	{
		return strStatus;
	}

	public void setCode(String strCode) 
	{
		this.strCode = strCode;
	}

	public void setData(List<ItemFormDataList> lstData) 
	{
		this.lstData = lstData;
	}

	public void setErrtrace(String strErrtrace) 
	{
		this.strErrtrace = strErrtrace;
	}

	public void setMsg(String strMsg) 
	{
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) 
	{
		this.strStatus = strStatus;
	}

	/**
	 * Null info returns "{}". Null field values are not stored by org.json put, so unset fields
	 * vanish from the output. If a put throws JSONException, the exception is ignored and the
	 * partly built object is returned.
	 */
	public static String convItemToString(InfoQryMyFormDataListNonJob info)
	{
		JSONObject jsonInfo = new JSONObject();
		if(info != null)
		{
			try {
				jsonInfo.put(JsonKey.status.name(), info.getStatus());
				jsonInfo.put(JsonKey.code.name(), info.getCode());
				jsonInfo.put(JsonKey.msg.name(), info.getMsg());
				jsonInfo.put(JsonKey.errtrace.name(), info.getErrtrace());
				jsonInfo.put(JsonKey.data.name(), ItemFormDataList.convListToJSONArray(info.getData()));
			} catch (JSONException e) {
			}
		}
		
		return jsonInfo.toString();
	}

	/**
	 * Null, "" or text that is not a JSON object all return null. Only a failure after
	 * construction returns an object.
	 */
	public static InfoQryMyFormDataListNonJob convStringToItem(String strInfo) 
	{
		InfoQryMyFormDataListNonJob info = null;
		
		if(strInfo != null && !strInfo.equalsIgnoreCase(""))
		{
			try 
			{
				JSONObject jsonObj = new JSONObject(strInfo);
				info = new InfoQryMyFormDataListNonJob();
				// Defaults differ by field: status "-1", the other strings "", data null. An input
				// of {} therefore produces an object with status "-1" and no list.
				info.setStatus(jsonObj.has(JsonKey.status.name())&& !jsonObj.isNull(JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1");
				info.setCode(jsonObj.has(JsonKey.code.name())&& !jsonObj.isNull(JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : "");
				info.setMsg(jsonObj.has(JsonKey.msg.name())&& !jsonObj.isNull(JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : "");
				info.setErrtrace(jsonObj.has(JsonKey.errtrace.name())&& !jsonObj.isNull(JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : "");
				// The list comes back through getString and ItemFormDataList.convStringToList, so
				// the data value is reparsed from its text form.
				info.setData(jsonObj.has(JsonKey.data.name())&& !jsonObj.isNull(JsonKey.data.name()) ? ItemFormDataList.convStringToList(jsonObj.getString(JsonKey.data.name())) : null);
				
			} catch (JSONException e) {
				// the fields parsed before the error are kept
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " +e.getMessage());
			}
		}
		return info;
	}
}
