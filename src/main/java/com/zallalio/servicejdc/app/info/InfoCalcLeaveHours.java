package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leave-hours calculation response: the standard envelope plus the calc_info object and
 * total_hours.
 */
public class InfoCalcLeaveHours implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoCalcLeaveHours.class.getSimpleName();
		
	private String strStatus, strMsg, strErrtrace, strCode;
	private ItemCalcInfo objCalc_info;
	/**
	 * total_hours defaults to 0 when absent or null in parsed input.
	 */
	private float fTotal_hours = 0;
		
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		calc_info,
		total_hours
	}
	
	/**
	 * total_hours is written as a JSON number, but the parser reads it as a string and converts it
	 * with Float.valueOf. For example, 7.5 is written and then read back as 7.5f.
	 */
	public static String convItemToString(InfoCalcLeaveHours item) {
		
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
				// Put calc_info
				jsBody.put(JsonKey.calc_info.name(), ItemCalcInfo.convItemToJSONObject(item.getCalc_info()));
				// Put total_hours
				jsBody.put(JsonKey.total_hours.name(), item.getTotal_hours());
			} catch (JSONException e) {}
		}
		
		return jsBody.toString();
	}
	
	/**
	 * Null or empty input returns null. Malformed JSON returns null or a partial object, with the
	 * error logged at verbose level.
	 */
	public static InfoCalcLeaveHours convStringToItem(String strSrc) {
		
		// Default return value
		InfoCalcLeaveHours objRet = null;
		
		// Check string
		if (strSrc != null && !strSrc.equalsIgnoreCase("")) {
			try {
				// Create JSON object
				JSONObject jsBody = new JSONObject(strSrc);
				
				// Create Item
				objRet = new InfoCalcLeaveHours();
	
				// Get status
				objRet.setStatus((jsBody.has(JsonKey.status.name())) && !jsBody.isNull(JsonKey.status.name()) ? jsBody.getString(JsonKey.status.name()) : "-1");
				// Get code
				objRet.setCode((jsBody.has(JsonKey.code.name())) && !jsBody.isNull(JsonKey.code.name()) ? jsBody.getString(JsonKey.code.name()) : "");
				// Get msg
				objRet.setMsg((jsBody.has(JsonKey.msg.name())) && !jsBody.isNull(JsonKey.msg.name()) ? jsBody.getString(JsonKey.msg.name()) : "");
				// Get error trace
				objRet.setErrtrace((jsBody.has(JsonKey.errtrace.name())) && !jsBody.isNull(JsonKey.errtrace.name()) ? jsBody.getString(JsonKey.errtrace.name()) : "");
				// Get calc_info
				objRet.setCalc_info(ItemCalcInfo.convStringToItem((jsBody.has(JsonKey.calc_info.name())) && !jsBody.isNull(JsonKey.calc_info.name()) ? jsBody.getString(JsonKey.calc_info.name()) : ""));
				// Get total_hours
				objRet.setTotal_hours((jsBody.has(JsonKey.total_hours.name())) && !jsBody.isNull(JsonKey.total_hours.name()) ? Float.valueOf(jsBody.getString(JsonKey.total_hours.name())) : 0);
			} catch (JSONException e) {
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		
		return objRet;
	}

	/**
	 * @return the strStatus
	 */
	public String getStatus() {
		return strStatus;
	}

	/**
	 * @param strStatus the strStatus to set
	 */
	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	/**
	 * @return the strMsg
	 */
	public String getMsg() {
		return strMsg;
	}

	/**
	 * @param strMsg the strMsg to set
	 */
	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	/**
	 * @return the strErrtrace
	 */
	public String getErrtrace() {
		return strErrtrace;
	}

	/**
	 * @param strErrtrace the strErrtrace to set
	 */
	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	/**
	 * @return the strCode
	 */
	public String getCode() {
		return strCode;
	}

	/**
	 * @param strCode the strCode to set
	 */
	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	/**
	 * @return the objCalc_info
	 */
	public ItemCalcInfo getCalc_info() {
		return objCalc_info;
	}

	/**
	 * @param objCalc_info the objCalc_info to set
	 */
	public void setCalc_info(ItemCalcInfo objCalc_info) {
		this.objCalc_info = objCalc_info;
	}

	/**
	 * @return the fTotal_hours
	 */
	public float getTotal_hours() {
		return fTotal_hours;
	}

	/**
	 * @param fTotal_hours the fTotal_hours to set
	 */
	public void setTotal_hours(float fTotal_hours) {
		this.fTotal_hours = fTotal_hours;
	}
}
