/*
 * Holds one server reply: status fields plus equipment, customer, address, SLA, job-form and
 * job-flow data, with static converters to and from JSON text. convItemToString reads each value
 * through its getter, hands every nested list or item to that type's own converter, and puts the
 * result under the key named by JsonKey. convStringToItem does the reverse: it parses the text,
 * sends each nested value's text to the matching item converter, and fills missing scalars with
 * defaults. The output of convItemToString can be fed straight back into convStringToItem. The job
 * lists are written only when they are non-null, and read only when AppUtility.hasFieldValue
 * reports a value.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAddJobflow;
import com.zallalio.servicejdc.app.info.item.ItemAddJobform;
import com.zallalio.servicejdc.app.info.item.ItemCustAddressList;
import com.zallalio.servicejdc.app.info.item.ItemCustInfos;
import com.zallalio.servicejdc.app.info.item.ItemEquInfo;
import com.zallalio.servicejdc.app.info.item.ItemSlaInfo;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoEquipmentCustDetail implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoEquipmentCustDetail.class.getSimpleName();
	
	/**
	 * Each constant's name() is used as the exact JSON key by both converters, so renaming a
	 * constant changes both the key that is written and the key that is looked up when parsing.
	 */
	public enum JsonKey { status, code, msg, errtrace, equ_info, cust_infos, address_list, sla_info, job_forms, job_flow_forms }; // Json Key String
	
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	
	//equ_info
	private List<ItemEquInfo> lstItemEquInfo;
	//cust_infos
	private List<ItemCustInfos> lstItemCustInfos;
	//address_list
	private List<ItemCustAddressList> lstItemCustAddressList;
	
	// sla_info
	private ItemSlaInfo itemSlaInfo;
	
	// job_forms
	private List<ItemAddJobform> lstJob_forms = null;
	
	// job_flow_forms
	private List<ItemAddJobflow> lstJob_flows = null;
	
	/**
	 * Returns "{}" for a null argument. A JSONException is swallowed, so any keys put before the
	 * failure are still returned. With org.json, putting a null value removes the key, so a null
	 * status is absent from the output and comes back as "-1" after convStringToItem.
	 */
	public static String convItemToString(InfoEquipmentCustDetail itemInfo)
	{
		JSONObject jsonObj = new JSONObject();
		if( itemInfo!= null)
		{
			try 
			{
				jsonObj.put(JsonKey.status.name(), itemInfo.getStatus());
				jsonObj.put(JsonKey.code.name(), itemInfo.getCode());
				jsonObj.put(JsonKey.msg.name(), itemInfo.getMsg());
				jsonObj.put(JsonKey.errtrace.name(), itemInfo.getErrtrace());
				
				// Each nested list is encoded by its item class's convListToJSONArray, and that
				// class decides what a null list produces.
				jsonObj.put(JsonKey.equ_info.name(), ItemEquInfo.convListToJSONArray(itemInfo.getLstItemEquInfo()));
				jsonObj.put(JsonKey.cust_infos.name(), ItemCustInfos.convListToJSONArray(itemInfo.getLstItemCustInfos()));
				jsonObj.put(JsonKey.address_list.name(), ItemCustAddressList.convListToJSONArray(itemInfo.getLstItemCustAddressList()));
				// The SLA entry goes through ItemSlaInfo.convItemToString. Parsing reads it back
				// as text with getString before passing it to ItemSlaInfo.convStringToItem.
				jsonObj.put(JsonKey.sla_info.name(), ItemSlaInfo.convItemToString(itemInfo.getItemSlaInfo()));
				
				// The job lists are written only when non-null, so a null list produces no key and
				// comes back as null after a round trip.
				if( itemInfo.getJob_forms() != null)
					jsonObj.put(JsonKey.job_forms.name(), ItemAddJobform.convListToJSONArray(itemInfo.getJob_forms()));
				if( itemInfo.getJob_flows() != null)
					jsonObj.put(JsonKey.job_flow_forms.name(), ItemAddJobflow.convListToJSONArray(itemInfo.getJob_flows()));
			} 
			catch (JSONException e) {}
		}
		return jsonObj.toString();
	}
	
	/**
	 * Returns null for null or empty input. It also returns null when the text is not valid JSON,
	 * because the constructor throws before itemInfo is created. A failure later in the body
	 * returns the object with only the fields set up to that point.
	 */
	public static InfoEquipmentCustDetail convStringToItem(String key_value)
	{
		if( key_value != null && !key_value.equalsIgnoreCase(""))
		{
			 InfoEquipmentCustDetail itemInfo = null;
			JSONObject jsonObj; 
			try
			{
				jsonObj = new JSONObject(key_value);
				itemInfo = new InfoEquipmentCustDetail();
				// Each scalar is read only when its key is present and not JSON null. Otherwise it
				// gets a default: "-1" for status and "" for the other three.
				itemInfo.setStatus( (jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1"));
				itemInfo.setCode( (jsonObj.has(JsonKey.code.name()) && !jsonObj.isNull(JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : ""));
				itemInfo.setMsg( (jsonObj.has(JsonKey.msg.name()) && !jsonObj.isNull(JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : ""));
				itemInfo.setErrtrace( (jsonObj.has(JsonKey.errtrace.name()) && !jsonObj.isNull(JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : ""));
				
				// A missing or null list key leaves that list null rather than empty, so callers
				// of the list getters must check for null.
				itemInfo.setLstItemEquInfo( (jsonObj.has(JsonKey.equ_info.name()) && !jsonObj.isNull(JsonKey.equ_info.name()) ? ItemEquInfo.convStringToList(jsonObj.getString(JsonKey.equ_info.name())) : null));
				itemInfo.setLstItemCustInfos( (jsonObj.has(JsonKey.cust_infos.name()) && !jsonObj.isNull(JsonKey.cust_infos.name()) ? ItemCustInfos.convStringToList(jsonObj.getString(JsonKey.cust_infos.name())) : null));
				itemInfo.setLstItemCustAddressList( (jsonObj.has(JsonKey.address_list.name()) && !jsonObj.isNull(JsonKey.address_list.name()) ? ItemCustAddressList.convStringToList(jsonObj.getString(JsonKey.address_list.name())) : null));
				// Unlike the lists, a missing sla_info still calls ItemSlaInfo.convStringToItem,
				// passing the empty string. The stored value is whatever that method returns for
				// empty text.
				itemInfo.setItemSlaInfo(ItemSlaInfo.convStringToItem(jsonObj.has(JsonKey.sla_info.name()) && !jsonObj.isNull(JsonKey.sla_info.name())? jsonObj.getString(JsonKey.sla_info.name())  : ""));
				
				// The job lists use AppUtility.hasFieldValue as their presence check. When it
				// fails, the setter is never called and the field keeps its null initializer.
				String jobFormsDatas = null;
		    	if (AppUtility.hasFieldValue(jsonObj, JsonKey.job_forms.name()) == true)
		    	{
		    		jobFormsDatas = jsonObj.getString(JsonKey.job_forms.name());
		    	}
				if( jobFormsDatas != null)
				{
					itemInfo.setJob_forms(ItemAddJobform.convStringToList(jobFormsDatas));
				}
				
				String jobFlowFormsDatas = null;
		    	if (AppUtility.hasFieldValue(jsonObj, JsonKey.job_flow_forms.name()) == true)
		    	{
		    		jobFlowFormsDatas = jsonObj.getString(JsonKey.job_flow_forms.name());
		    	}
				if( jobFlowFormsDatas != null)
				{
					itemInfo.setJob_flows(ItemAddJobflow.convStringToList(jobFlowFormsDatas));
				}
			}
			catch (JSONException e)
			{
				// The error is only logged at verbose level. Control falls through to return
				// itemInfo, which may be null or partly filled.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
			return itemInfo;
		}
		else
		{
			return null;
		}
	}

	public String getCode() {
		return strCode;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public ItemSlaInfo getItemSlaInfo() {
		return itemSlaInfo;
	}

	public List<ItemAddJobflow> getJob_flows() {
		return lstJob_flows;
	}

	public List<ItemAddJobform> getJob_forms() {
		return lstJob_forms;
	}

	public List<ItemCustAddressList> getLstItemCustAddressList() {
		return lstItemCustAddressList;
	}

	public List<ItemCustInfos> getLstItemCustInfos() {
		return lstItemCustInfos;
	}

	public List<ItemEquInfo> getLstItemEquInfo() {
		return lstItemEquInfo;
	}

	public String getMsg() {
		return strMsg;
	}

	public String getStatus() {
		return strStatus;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public void setItemSlaInfo(ItemSlaInfo itemSlaInfo) {
		this.itemSlaInfo = itemSlaInfo;
	}

	public void setJob_flows(List<ItemAddJobflow> lstJob_flows) {
		this.lstJob_flows = lstJob_flows;
	}

	public void setJob_forms(List<ItemAddJobform> lstJob_forms) {
		this.lstJob_forms = lstJob_forms;
	}

	public void setLstItemCustAddressList(List<ItemCustAddressList> lstItemCustAddressList) {
		this.lstItemCustAddressList = lstItemCustAddressList;
	}

	public void setLstItemCustInfos(List<ItemCustInfos> lstItemCustInfos) {
		this.lstItemCustInfos = lstItemCustInfos;
	}

	public void setLstItemEquInfo(List<ItemEquInfo> lstItemEquInfo) {
		this.lstItemEquInfo = lstItemEquInfo;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}
}
