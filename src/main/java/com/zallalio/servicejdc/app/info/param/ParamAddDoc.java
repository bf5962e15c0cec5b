/*
 * Carries the fields of a new form submission and converts it to and from a flat JSON text whose
 * keys are the JsonKey constant names. convItemToString reads each value through its getter and
 * writes one key per field, embedding the two lists as the text their item helpers produce.
 * convStringToItem reverses this, giving each field a default when AppUtility.hasFieldValue
 * rejects its key. The two converters share only the JsonKey names, so a field added to one must
 * be added to the other to survive a round trip.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//新增表單
public class ParamAddDoc implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ParamAddDoc.class.getSimpleName();

	/**
	 * Each constant's name() is the literal JSON key, so renaming a constant changes the key both
	 * converters write and read.
	 */
	public enum JsonKey {
		token, form_id, bpm_flow_id, reply_code, job_sn, data, assign_data, calc_info, is_specified, relation_custcode, sig, is_app_jobassign
	}

	private String strToken;
	private String strForm_id;//所屬表單ID
	private int intBpm_flow_id;//流程ID
	private String strReply_code;//回應碼
	private String strJob_sn;//表單編號
	private List<ItemJobFormValue> lstData;// 送簽的表單欄位資料
	private List<ItemAssign_data> lstAssign_data;//表單人員指派關係
	private String strCalc_info;//表單金額計算
	private String strIs_specified;//表單特殊指定
	private String strRelation_custcode;//表單與顧客關聯
	private String strSig;//簽名
	/**
	 * Starts false, the same value the parser uses when is_app_jobassign is absent, so a fresh
	 * object and a parsed one without that key agree.
	 */
	private boolean isApp_jobassign = false;

	/**
	 * Returns "{}" for a null item. org.json's put removes a key whose value is null, so an unset
	 * String field is left out of the text rather than written as null.
	 */
	public static String convItemToString(ParamAddDoc item) {
		JSONObject jsonObject = new JSONObject();
		try {
			if ( item != null ) {
				jsonObject.put(JsonKey.token.name(), item.getToken());
				jsonObject.put(JsonKey.form_id.name(), item.getForm_id());
				jsonObject.put(JsonKey.bpm_flow_id.name(), item.getBpm_flow_id());
				jsonObject.put(JsonKey.reply_code.name(), item.getReply_code());
				jsonObject.put(JsonKey.job_sn.name(), item.getJob_sn());
				// The list goes in as whatever ItemJobFormValue.convListToString returns, and
				// convStringToItem reads it back with getString before handing it to
				// convStringToList, so both directions rely on that helper pair agreeing.
				jsonObject.put(JsonKey.data.name(), ItemJobFormValue.convListToString(item.getData()));
				jsonObject.put(JsonKey.assign_data.name(), ItemAssign_data.convListToString(item.getAssign_data()));
				jsonObject.put(JsonKey.calc_info.name(), item.getCalc_info());
				jsonObject.put(JsonKey.is_specified.name(), item.getIs_specified());
				jsonObject.put(JsonKey.relation_custcode.name(), item.getRelation_custcode());
				jsonObject.put(JsonKey.sig.name(), item.getSig());
				jsonObject.put(JsonKey.is_app_jobassign.name(), item.getIsApp_jobassign());
			}
		} catch (JSONException e) {
		}
		// If a put throws, the keys written before the failure are still returned and the
		// exception is dropped.
		return jsonObject.toString();
	}

	/**
	 * Returns null for null or empty input and for text that JSONObject cannot parse as an object.
	 */
	public static ParamAddDoc convStringToItem(String jSonData) {
		ParamAddDoc item = null;
		try {
			// equalsIgnoreCase("") is true only for the empty string; whitespace-only text goes on
			// to the parser, which throws, so the result is null.
			if ( jSonData != null && !jSonData.equalsIgnoreCase("")) {
				JSONObject jsonObj = new JSONObject(jSonData);
				// The item is assigned before any field is read, so a JSONException from a later
				// getter returns this partly filled object instead of null: a non-numeric
				// bpm_flow_id, for example, leaves token and form_id set, bpm_flow_id at 0 and the
				// remaining fields unset.
				item = new ParamAddDoc();
				item.setToken(AppUtility.hasFieldValue(jsonObj, JsonKey.token.name()) ? jsonObj.getString(JsonKey.token.name()) : "");
				item.setForm_id(AppUtility.hasFieldValue(jsonObj, JsonKey.form_id.name()) ? jsonObj.getString(JsonKey.form_id.name()) : "");
				// -1 marks a missing flow id, unlike the 0 that a never-set object holds.
				item.setBpm_flow_id(AppUtility.hasFieldValue(jsonObj, JsonKey.bpm_flow_id.name()) ? jsonObj.getInt(JsonKey.bpm_flow_id.name()) : -1);
				item.setReply_code(AppUtility.hasFieldValue(jsonObj, JsonKey.reply_code.name()) ? jsonObj.getString(JsonKey.reply_code.name()) : "");
				item.setJob_sn(AppUtility.hasFieldValue(jsonObj, JsonKey.job_sn.name()) ? jsonObj.getString(JsonKey.job_sn.name()) : "");
				// An absent data key passes "" rather than null to the list helper, so the helper
				// decides what an empty input becomes.
				item.setData(ItemJobFormValue.convStringToList(AppUtility.hasFieldValue(jsonObj,  JsonKey.data.name()) ? jsonObj.getString(JsonKey.data.name()) : ""));
				item.setAssign_data(ItemAssign_data.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.assign_data.name()) ? jsonObj.getString(JsonKey.assign_data.name()) : ""));
				item.setCalc_info(AppUtility.hasFieldValue(jsonObj, JsonKey.calc_info.name()) ? jsonObj.getString(JsonKey.calc_info.name()) : "");
				item.setIs_specified(AppUtility.hasFieldValue(jsonObj, JsonKey.is_specified.name()) ? jsonObj.getString(JsonKey.is_specified.name()) : "");
				item.setRelation_custcode(AppUtility.hasFieldValue(jsonObj, JsonKey.relation_custcode.name()) ? jsonObj.getString(JsonKey.relation_custcode.name()) : "");
				item.setSig(AppUtility.hasFieldValue(jsonObj, JsonKey.sig.name()) ? jsonObj.getString(JsonKey.sig.name()) : "");
				item.setIsApp_jobassign(AppUtility.hasFieldValue(jsonObj, JsonKey.is_app_jobassign.name()) ? jsonObj.getBoolean(JsonKey.is_app_jobassign.name()) : false);
			}
		} catch (JSONException e) {
		}
		return item;
	}

	public boolean getIsApp_jobassign() {
		return this.isApp_jobassign;
	}

	public void setIsApp_jobassign(boolean isApp_jobassign) {
		this.isApp_jobassign = isApp_jobassign;
	}

	public List<ItemAssign_data> getAssign_data() {
		return this.lstAssign_data;
	}

	public int getBpm_flow_id() {
		return this.intBpm_flow_id;
	}

	public String getCalc_info() {
		return this.strCalc_info;
	}

	public List<ItemJobFormValue> getData() {
		return this.lstData;
	}

	public String getForm_id() {
		return this.strForm_id;
	}

	public String getIs_specified() {
		return this.strIs_specified;
	}

	public String getJob_sn() {
		return this.strJob_sn;
	}

	public String getRelation_custcode() {
		return this.strRelation_custcode;
	}

	public String getReply_code() {
		return this.strReply_code;
	}

	public String getSig() {
		return this.strSig;
	}

	public String getToken() {
		return this.strToken;
	}

	public void setAssign_data(List<ItemAssign_data> lstAssign_data) {
		this.lstAssign_data = lstAssign_data;
	}

	public void setBpm_flow_id(int intBpm_flow_id) {
		this.intBpm_flow_id = intBpm_flow_id;
	}

	public void setCalc_info(String strCalc_info) {
		this.strCalc_info = strCalc_info;
	}

	public void setData(List<ItemJobFormValue> lstData) {
		this.lstData = lstData;
	}

	public void setForm_id(String strForm_id) {
		this.strForm_id = strForm_id;
	}

	public void setIs_specified(String strIs_specified) {
		this.strIs_specified = strIs_specified;
	}

	public void setJob_sn(String strJob_sn) {
		this.strJob_sn = strJob_sn;
	}

	public void setRelation_custcode(String strRelation_custcode) {
		this.strRelation_custcode = strRelation_custcode;
	}

	public void setReply_code(String strReply_code) {
		this.strReply_code = strReply_code;
	}

	public void setSig(String strSig) {
		this.strSig = strSig;
	}

	public void setToken(String strToken) {
		this.strToken = strToken;
	}

}
