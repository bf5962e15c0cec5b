/*
 * Holds the data for adding a job: status fields, customer-list metadata, nested customer, tag,
 * assignee, vocabulary, project and user-group lists, a template, a forced template, and two
 * display flags. convItemToString reads every value through its getter and sends nested values to
 * their item classes' converters. convStringToItem checks each key with AppUtility.hasFieldValue
 * before reading it and fills in defaults otherwise. The two converters form a round trip, and
 * isShowAskTo turns the stored is_show_ask_to text into a boolean.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemCustList;
import com.zallalio.servicejdc.app.info.item.ItemForceTemplate;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemTagsList;
import com.zallalio.servicejdc.app.info.item.ItemTemplateInfo;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.info.item.ItemVocabList;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoForAddJob implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoForAddJob.class.getSimpleName();
	
	/**
	 * Each name() is the literal JSON key written by convItemToString and looked up by
	 * convStringToItem, so renaming a constant changes the wire format in both directions.
	 */
	public enum JsonKey { status, code, msg, errtrace, cust_list_modify_dttm, cust_list_has_change, contract_active, cust_list_counts, cust_list, tags_list, assign_list, vocab_list, proj, usergroup, template_info, sys_template, is_show_publink, is_show_ask_to}; // Json Key String
	public enum JobContentVacabKey {vocab_content, sort_number}; // Json Key String
	
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	
	// 取得客戶清單. 時間
	private String strCust_list_modify_dttm;
	// 取得客戶清單 是否 "有修改".
	private String strCust_list_has_change;
	// 保固合約是否有效
	private String contract_active;
	// 取得客戶清單. 客戶數量
	private int intCust_list_counts;
	
	
	//cust_list
	private List<ItemCustList> lstItemCustList;
	//tags_list
	private List<ItemTagsList> lstItemTagsList;
	//assign_list
	private List<ItemAssignList> lstItemAssignList;
	//vocab_list
	private List<ItemVocabList> lstItemVocabList;
	//proj
	private List<ItemProj> lstProj;
	//usergroup
	private List<ItemUsergroup> lstUsergroup;
	//template_info
	private ItemTemplateInfo itemTemplateInfo;
	
	// 強制使用範本
	private ItemForceTemplate sys_template;
	
	/**
	 * Has no initializer, so on an object built in code without calling the setter it is null, and
	 * convItemToString then leaves its key out.
	 */
	private String is_show_publink;
	// 通告傳遞
	private String is_show_ask_to = "N";
	
	/**
	 * Returns "{}" for a null argument. A JSONException is swallowed, returning whatever keys were
	 * put before it. Null string values are dropped, because org.json's put removes a key when
	 * given null.
	 */
	public static String convItemToString(InfoForAddJob itemInfo)
	{
		JSONObject jsonObj = new JSONObject();
		if( itemInfo != null)
		{
			try 
			{
				jsonObj.put(JsonKey.status.name(), itemInfo.getStatus());
				jsonObj.put(JsonKey.code.name(), itemInfo.getCode());
				jsonObj.put(JsonKey.msg.name(), itemInfo.getMsg());
				jsonObj.put(JsonKey.errtrace.name(), itemInfo.getErrtrace());
				jsonObj.put(JsonKey.cust_list_modify_dttm.name(), itemInfo.getCust_list_modify_dttm());
				jsonObj.put(JsonKey.cust_list_has_change.name(), itemInfo.getCust_list_has_change());
				jsonObj.put(JsonKey.contract_active.name(), itemInfo.getContract_active());
				jsonObj.put(JsonKey.cust_list_counts.name(), itemInfo.getCust_list_counts());
				
				// Each nested list is encoded by its own item class, which decides what a null
				// list turns into.
				jsonObj.put(JsonKey.cust_list.name(), ItemCustList.convListToJSONArray(itemInfo.getItemCustList()));
				jsonObj.put(JsonKey.tags_list.name(), ItemTagsList.convListToJSONArray(itemInfo.getItemTagsList()));
				jsonObj.put(JsonKey.assign_list.name(), ItemAssignList.convListToJSONArray(itemInfo.getItemAssignList()));
				jsonObj.put(JsonKey.vocab_list.name(), ItemVocabList.convListToJSONArray(itemInfo.getItemVocabList()));
				jsonObj.put(JsonKey.proj.name(), ItemProj.convListToJSONArray(itemInfo.getProj()));
				jsonObj.put(JsonKey.usergroup.name(), ItemUsergroup.convListToJSONArray(itemInfo.getUsergroup()));
				// The template and the forced template go through their item classes'
				// convItemToString. Parsing reads them back as text and passes that text to the
				// matching convStringToItem.
				jsonObj.put(JsonKey.template_info.name(), ItemTemplateInfo.convItemToString(itemInfo.getInfoTemplateInfo()));
				jsonObj.put(JsonKey.sys_template.name(), ItemForceTemplate.convItemToString(itemInfo.getSysTemplate()));
				
				jsonObj.put(JsonKey.is_show_publink.name(), itemInfo.getIs_show_publink());
				jsonObj.put(JsonKey.is_show_ask_to.name(), itemInfo.getIs_show_ask_to());
			} 
			catch (JSONException e) {}
		}
		return jsonObj.toString();
	}
	/**
	 * Returns null for null or empty input, and also when the JSON constructor fails, since
	 * itemInfo is created only after it succeeds. A failure further down returns the object with
	 * only the earlier fields set.
	 */
	public static InfoForAddJob convStringToItem(String key_value)
	{
		if( key_value != null && !key_value.equalsIgnoreCase(""))
		{
			InfoForAddJob itemInfo = null;
			JSONObject jsonObj; 
			try
			{
				jsonObj = new JSONObject(key_value);
				itemInfo = new InfoForAddJob();
				// Every key is gated by AppUtility.hasFieldValue. When it reports no value,
				// strings fall back to "" ("-1" for status) and the count falls back to 0.
				itemInfo.setStatus( (AppUtility.hasFieldValue(jsonObj, JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1"));
				itemInfo.setCode( (AppUtility.hasFieldValue(jsonObj, JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : ""));
				itemInfo.setMsg( (AppUtility.hasFieldValue(jsonObj, JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : ""));
				itemInfo.setErrtrace( (AppUtility.hasFieldValue(jsonObj, JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : ""));
				itemInfo.setCust_list_modify_dttm( (AppUtility.hasFieldValue(jsonObj, JsonKey.cust_list_modify_dttm.name()) ? jsonObj.getString(JsonKey.cust_list_modify_dttm.name()) : ""));
				itemInfo.setCust_list_has_change( (AppUtility.hasFieldValue(jsonObj, JsonKey.cust_list_has_change.name()) ? jsonObj.getString(JsonKey.cust_list_has_change.name()) : ""));
				itemInfo.setContract_active( (AppUtility.hasFieldValue(jsonObj, JsonKey.contract_active.name()) ? jsonObj.getString(JsonKey.contract_active.name()) : ""));
				// Worked example: if cust_list_counts holds text such as "abc", getInt throws and
				// the catch logs it. The returned object then keeps null lists and templates and
				// is_show_ask_to "N", because every step after this line is skipped.
				itemInfo.setCust_list_counts( (AppUtility.hasFieldValue(jsonObj, JsonKey.cust_list_counts.name()) ? jsonObj.getInt(JsonKey.cust_list_counts.name()) : 0));
				
				// These four lists are set to null, not empty, when their key has no value.
				itemInfo.setItemCustList( (AppUtility.hasFieldValue(jsonObj, JsonKey.cust_list.name()) ? ItemCustList.convStringToList(jsonObj.getString(JsonKey.cust_list.name())) : null));
				itemInfo.setItemTagsList( (AppUtility.hasFieldValue(jsonObj, JsonKey.tags_list.name()) ? ItemTagsList.convStringToList(jsonObj.getString(JsonKey.tags_list.name())) : null));
				itemInfo.setItemAssignList( (AppUtility.hasFieldValue(jsonObj, JsonKey.assign_list.name()) ? ItemAssignList.convStringToList(jsonObj.getString(JsonKey.assign_list.name())) : null));
				itemInfo.setItemVocabList( (AppUtility.hasFieldValue(jsonObj, JsonKey.vocab_list.name()) ? ItemVocabList.convStringToList(jsonObj.getString(JsonKey.vocab_list.name())) : null));
				// proj, usergroup, template_info and sys_template always call their converter,
				// passing "" when the key has no value. A missing key therefore yields whatever
				// those methods return for empty text, not necessarily null.
				itemInfo.setProj(ItemProj.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.proj.name())? jsonObj.getString(JsonKey.proj.name())  : ""));
				itemInfo.setUsergroup(ItemUsergroup.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.usergroup.name())? jsonObj.getString(JsonKey.usergroup.name())  : ""));
				itemInfo.setInfoTemplateInfo(ItemTemplateInfo.convStringToItem(AppUtility.hasFieldValue(jsonObj, JsonKey.template_info.name())? jsonObj.getString(JsonKey.template_info.name())  : ""));
				itemInfo.setSysTemplate(ItemForceTemplate.convStringToItem(AppUtility.hasFieldValue(jsonObj, JsonKey.sys_template.name())? jsonObj.getString(JsonKey.sys_template.name())  : ""));
				
				itemInfo.setIs_show_publink( (AppUtility.hasFieldValue(jsonObj, JsonKey.is_show_publink.name()) ? jsonObj.getString(JsonKey.is_show_publink.name()) : ""));
				itemInfo.setIs_show_ask_to( (AppUtility.hasFieldValue(jsonObj, JsonKey.is_show_ask_to.name()) ? jsonObj.getString(JsonKey.is_show_ask_to.name()) : ""));
			}
			catch (JSONException e)
			{
				// Only logged at verbose level. The method still returns itemInfo, which may be
				// null or partly filled.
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
	public String getContract_active() {
		return contract_active;
	}
	public int getCust_list_counts() {
		return intCust_list_counts;
	}
	public String getCust_list_has_change() {
		return strCust_list_has_change;
	}
	public String getCust_list_modify_dttm() {
		return strCust_list_modify_dttm;
	}
	public String getErrtrace() {
		return strErrtrace;
	}
	public ItemTemplateInfo getInfoTemplateInfo() {
		return itemTemplateInfo;
	}
	public String getIs_show_ask_to() {
		return is_show_ask_to;
	}
	public String getIs_show_publink() {
		return is_show_publink;
	}
	public List<ItemAssignList> getItemAssignList() {
		return lstItemAssignList;
	}
	public List<ItemCustList> getItemCustList() {
		return lstItemCustList;
	}
	public List<ItemTagsList> getItemTagsList() {
		return lstItemTagsList;
	}
	public List<ItemVocabList> getItemVocabList() {
		return lstItemVocabList;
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
	public ItemForceTemplate getSysTemplate() {
		return sys_template;
	}
	public List<ItemUsergroup> getUsergroup() {
		return lstUsergroup;
	}
	/**
	 * Case-insensitive match on "Y": "Y" and "y" give true, while "N", "" and null give false,
	 * because equalsIgnoreCase(null) returns false.
	 */
	public boolean isShowAskTo()
	{
		return "Y".equalsIgnoreCase(is_show_ask_to);
	}
	public void setCode(String strCode) {
		this.strCode = strCode;
	}
	public void setContract_active(String contract_active) {
		this.contract_active = contract_active;
	}
	public void setCust_list_counts(int intCust_list_counts) {
		this.intCust_list_counts = intCust_list_counts;
	}
	public void setCust_list_has_change(String strCust_list_has_change) {
		this.strCust_list_has_change = strCust_list_has_change;
	}
	public void setCust_list_modify_dttm(String strCust_list_modify_dttm) {
		this.strCust_list_modify_dttm = strCust_list_modify_dttm;
	}
	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}
	public void setInfoTemplateInfo(ItemTemplateInfo itemTemplateInfo) {
		this.itemTemplateInfo = itemTemplateInfo;
	}
	public void setIs_show_ask_to(String is_show_ask_to) {
		this.is_show_ask_to = is_show_ask_to;
	}
	public void setIs_show_publink(String is_show_publink) {
		this.is_show_publink = is_show_publink;
	}
	public void setItemAssignList(List<ItemAssignList> lstItemAssignList) {
		this.lstItemAssignList = lstItemAssignList;
	}
	public void setItemCustList(List<ItemCustList> lstItemCustList) {
		this.lstItemCustList = lstItemCustList;
	}
	public void setItemTagsList(List<ItemTagsList> lstItemTagsList) {
		this.lstItemTagsList = lstItemTagsList;
	}
	public void setItemVocabList(List<ItemVocabList> lstItemVocabList) {
		this.lstItemVocabList = lstItemVocabList;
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
	public void setSysTemplate(ItemForceTemplate sys_template) {
		this.sys_template = sys_template;
	}
	public void setUsergroup(List<ItemUsergroup> lstUsergroup) {
		this.lstUsergroup = lstUsergroup;
	}
}
