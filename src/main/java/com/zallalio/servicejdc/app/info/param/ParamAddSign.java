/*
 * Holds what is sent when a form is signed off and converts it to and from a flat JSON text keyed
 * by the JsonKey constant names. convItemToString writes one key per field, placing the two lists
 * as the text their item helpers produce; convStringToItem reads each key back, treating a missing
 * key and an explicit JSON null alike and substituting "" or -1. A failure while parsing keeps
 * whatever fields were already set, and the two converters must list the same keys for a value to
 * survive a round trip.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//簽核送出
public class ParamAddSign implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ParamAddSign.class.getSimpleName();

	/**
	 * The constant names are the wire keys for both converters, so a rename changes the JSON
	 * format.
	 */
	public enum JsonKey {
		token, id, comment, type, form_data, latest_version, delegate_for_user_sn, to_user, node_id, assign_data, custom_chk1, sig
	}

	private String strToken;// 控管表單存取權限
	private String strId;// 表單流程 id
	private String strComment;// 送簽的附註
	private String strType;// 表單流程動作
	private List<ItemJobFormValue> lstForm_data;// 送簽的表單欄位資料
	/**
	 * Initialised to -1, the same value the parser gives a missing latest_version, so an unset
	 * object and a parsed one without the key agree.
	 */
	private int intLatest_version = -1;// 表單最後修改時間
	private String strDelegate_for_user_sn;
	private String strTo_user; // 送簽對象
	private String strNode_id;// 流程節點編號
	private List<ItemAssign_data> lstAssign_data;// 表單人員指派關係
	private String strCustom_chk1;// 是否查看用印單
	private String strSig;// 簽名

	/**
	 * A null item yields "{}". Null String fields are dropped by org.json's put, but
	 * latest_version is a primitive and is always written, as -1 when never set.
	 */
	public static String convItemToString(ParamAddSign item) {
		JSONObject jsonObject = new JSONObject();
		try {
			if ( item != null ) {
				jsonObject.put(JsonKey.token.name(), item.getToken());
				jsonObject.put(JsonKey.id.name(), item.getId());
				jsonObject.put(JsonKey.comment.name(), item.getComment());
				jsonObject.put(JsonKey.type.name(), item.getType());
				// Form data is stored as the result of ItemJobFormValue.convListToString and
				// decoded in convStringToItem through convStringToList, so both sides depend on
				// that pair.
				jsonObject.put(JsonKey.form_data.name(), ItemJobFormValue.convListToString(item.getForm_data()));
				jsonObject.put(JsonKey.latest_version.name(), item.getLatest_version());
				jsonObject.put(JsonKey.delegate_for_user_sn.name(), item.getDelegate_for_user_sn());
				jsonObject.put(JsonKey.to_user.name(), item.getTo_user());
				jsonObject.put(JsonKey.node_id.name(), item.getNode_id());
				jsonObject.put(JsonKey.assign_data.name(), ItemAssign_data.convListToString(item.getAssign_data()));
				jsonObject.put(JsonKey.custom_chk1.name(), item.getCustom_chk1());
				jsonObject.put(JsonKey.sig.name(), item.getSig());
			}
		} catch (JSONException e) {
		}
		// On a JSONException the keys already added are still returned.
		return jsonObject.toString();
	}

	/**
	 * Returns null for null or empty input or text that is not a JSON object; otherwise a new item
	 * whose absent fields hold "" or -1.
	 */
	public static ParamAddSign convStringToItem(String jSonData) {
		ParamAddSign item = null;
		try {
			if ( jSonData != null && !jSonData.equalsIgnoreCase("")) {
				JSONObject jsonObj = new JSONObject(jSonData);
				// Created before the fields are read, so an exception part-way through returns the
				// fields read so far: a non-numeric latest_version, for example, leaves token
				// through form_data filled and the rest unset.
				item = new ParamAddSign();
				// has() alone would accept an explicit JSON null; the isNull check makes "token":
				// null fall back to "" the same as a missing key.
				item.setToken(jsonObj.has(JsonKey.token.name()) && !jsonObj.isNull(JsonKey.token.name()) ? jsonObj.getString(JsonKey.token.name()) : "");
				item.setId(jsonObj.has(JsonKey.id.name()) && !jsonObj.isNull(JsonKey.id.name()) ? jsonObj.getString(JsonKey.id.name()) : "");
				item.setComment(jsonObj.has(JsonKey.comment.name()) && !jsonObj.isNull(JsonKey.comment.name()) ? jsonObj.getString(JsonKey.comment.name()) : "");
				item.setType(jsonObj.has(JsonKey.type.name()) && !jsonObj.isNull(JsonKey.type.name()) ? jsonObj.getString(JsonKey.type.name()) : "");
				item.setForm_data(ItemJobFormValue.convStringToList(jsonObj.has(JsonKey.form_data.name()) && !jsonObj.isNull(JsonKey.form_data.name()) ? jsonObj.getString(JsonKey.form_data.name()) : ""));
				// -1 stands for a missing version, matching the field's initial value.
				item.setLatest_version(jsonObj.has(JsonKey.latest_version.name()) && !jsonObj.isNull(JsonKey.latest_version.name()) ? jsonObj.getInt(JsonKey.latest_version.name()) : -1);
				item.setDelegate_for_user_sn(jsonObj.has(JsonKey.delegate_for_user_sn.name()) && !jsonObj.isNull(JsonKey.delegate_for_user_sn.name()) ? jsonObj.getString(JsonKey.delegate_for_user_sn.name()) : "");
				item.setTo_user(jsonObj.has(JsonKey.to_user.name()) && !jsonObj.isNull(JsonKey.to_user.name()) ? jsonObj.getString(JsonKey.to_user.name()) : "");
				item.setNode_id(jsonObj.has(JsonKey.node_id.name()) && !jsonObj.isNull(JsonKey.node_id.name()) ? jsonObj.getString(JsonKey.node_id.name()) : "");
				// A missing assign_data passes "" to ItemAssign_data.convStringToList, leaving the
				// empty case to that helper.
				item.setAssign_data(ItemAssign_data.convStringToList(jsonObj.has(JsonKey.assign_data.name()) && !jsonObj.isNull(JsonKey.assign_data.name()) ? jsonObj.getString(JsonKey.assign_data.name()) : ""));
				item.setCustom_chk1(jsonObj.has(JsonKey.custom_chk1.name()) && !jsonObj.isNull(JsonKey.custom_chk1.name()) ? jsonObj.getString(JsonKey.custom_chk1.name()) : "");
				item.setSig(jsonObj.has(JsonKey.sig.name()) && !jsonObj.isNull(JsonKey.sig.name()) ? jsonObj.getString(JsonKey.sig.name()) : "");
			}
		} catch (JSONException e) {
		}
		return item;
	}

	public List<ItemAssign_data> getAssign_data() {
		return this.lstAssign_data;
	}

	public String getComment() {
		return this.strComment;
	}

	public String getCustom_chk1() {
		return this.strCustom_chk1;
	}

	public String getDelegate_for_user_sn() {
		return this.strDelegate_for_user_sn;
	}

	public List<ItemJobFormValue> getForm_data() {
		return this.lstForm_data;
	}

	public String getId() {
		return this.strId;
	}

	public int getLatest_version() {
		return this.intLatest_version;
	}

	public String getNode_id() {
		return this.strNode_id;
	}

	public String getSig() {
		return this.strSig;
	}

	public String getTo_user() {
		return this.strTo_user;
	}

	public String getToken() {
		return this.strToken;
	}

	public String getType() {
		return this.strType;
	}

	public void setAssign_data(List<ItemAssign_data> lstAssign_data) {
		this.lstAssign_data = lstAssign_data;
	}

	public void setComment(String strComment) {
		this.strComment = strComment;
	}

	public void setCustom_chk1(String strCustom_chk1) {
		this.strCustom_chk1= strCustom_chk1;
	}

	public void setDelegate_for_user_sn(String strDelegate_for_user_sn) {
		this.strDelegate_for_user_sn = strDelegate_for_user_sn;
	}

	public void setForm_data(List<ItemJobFormValue> lstForm_data) {
		this.lstForm_data = lstForm_data;
	}

	public void setId(String strId) {
		this.strId = strId;
	}

	public void setLatest_version(int intLatest_version) {
		this.intLatest_version = intLatest_version;
	}

	public void setNode_id(String strNode_id) {
		this.strNode_id = strNode_id;
	}

	public void setSig(String strSig) {
		this.strSig = strSig;
	}

	public void setTo_user(String strTo_user) {
		this.strTo_user = strTo_user;
	}

	public void setToken(String strToken) {
		this.strToken = strToken;
	}

	public void setType(String strType) {
		this.strType = strType;
	}
	
}
