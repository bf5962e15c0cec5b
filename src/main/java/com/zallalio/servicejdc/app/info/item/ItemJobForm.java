/*
 * Models one attachment form that belongs to a job and moves it between objects and JSON in three
 * ways. It writes with org.json (convItemToString, convListToJSONArray), parses whole strings with
 * org.json (convStringToItem, convStringToList(String)), and parses streams with Android's
 * JsonReader (readItemJobFormItem, convStringToList(JsonReader)). Every path uses the JsonKey
 * constant names as JSON keys, so writers and readers agree only while those names match. Nested
 * lists and calc info are handed to the nested types' own converters: as text for the org.json
 * paths, and as the shared reader for the streaming paths. The class also serves IAttachFormInfo,
 * where the reply code stands in as the form serial.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;

import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobForm implements Serializable, IAttachFormInfo {

	private static final long serialVersionUID = 1L;
	
    private static final String TAG = ItemJobForm.class.getSimpleName();
	
	//JSON key定義
	public enum JsonKey {
		job_sn,
		form_id,
		required,
		default_value,
		app_value,
		app_isFinish,
		app_status,
		bpm_flow_id,
		app_isSendFail,
		reply_code,
		form_category_name,
		assign_data,
		calc_info,
		
		relation_custcode,
		form_modify_dttm
	};
	
	/**
     * 工作單號
     */
	private String strJob_sn = "";
	/**
	 * 附件表單id（代號）
	 */
	private String strForm_id = "";
	/**
	 * form_category_name:附件表單名稱
	 */
	private String strForm_category_name = "";
	/**
	 * 是否必填
	 */
	private String strRequired = "";
	/**
	 * 預設值(default_value)
	 */	
	private List<ItemJobFormDefaultValue> lstDefault_value;
	
	/**
	 * Values entered in the app for this form, written under app_value. The field is null until it
	 * is set or parsed.
	 */
	private List<ItemJobFormValue> lstApp_value;	
	/**
	 * 是否完成
	 */
	private String strIsFinish;
	/**
	 * APP狀態
	 */
	private String strApp_status;
	/**
	 * 流程id(預設-1)
	 */
	private int intBpm_flow_id = -1;
	/**
	 * 是否送出失敗(預設N)
	 */
	private String strApp_isSendFail = "N";
	/**
	 * 回覆代碼，亦作為表單序號
	 */
	private String strReply_code = "";
	/**
	 * 指派資料
	 */
	private List<ItemAssign_data> lstAssign_data;
	/**
	 * 計件資訊
	 */
	private ItemCalcInfo objCalc_info;
	//關聯客戶編號
	private String strRelation_custcode;
	
	/**
	 * Form modification time kept as text. The org.json readers turn a missing or null key into an
	 * empty string, while a fresh object keeps null here.
	 */
	private String form_modify_dttm;
	
	/**
	 * Field initializers supply the defaults: empty strings for the ids, -1 for the flow id and N
	 * for the send-fail flag. The lists, calc info, isFinish and status start as null.
	 */
	public ItemJobForm() {
		super();
	}
	
	// json serial (將實體變為json)
	public static String convItemToString(ItemJobForm itemJobForm) {
		JSONObject jsonObject = new JSONObject();				
		try {
			
			if (itemJobForm != null) {
				jsonObject.put(JsonKey.job_sn.name(), itemJobForm.getJob_sn());
				jsonObject.put(JsonKey.form_id.name(), itemJobForm.getForm_id());
				jsonObject.put(JsonKey.required.name(), itemJobForm.getRequired());
				
				// Nested lists are handed to each nested type's convListToString, and the string
				// readers reverse this by passing the key's text to that type's convStringToList.
				jsonObject.put(JsonKey.default_value.name(), ItemJobFormDefaultValue.convListToString(itemJobForm.getDefault_value()));
				jsonObject.put(JsonKey.app_value.name(), ItemJobFormValue.convListToString(itemJobForm.getApp_value()));
				jsonObject.put(JsonKey.app_isFinish.name(), itemJobForm.getIsFinish());
				jsonObject.put(JsonKey.app_status.name(), itemJobForm.getApp_status());
				// Always written as a number, so -1 appears when no flow id was ever set.
				jsonObject.put(JsonKey.bpm_flow_id.name(), itemJobForm.getBpm_flow_id());
				jsonObject.put(JsonKey.app_isSendFail.name(), itemJobForm.getApp_isSendFail());
				jsonObject.put(JsonKey.reply_code.name(), itemJobForm.getReply_code());
				jsonObject.put(JsonKey.form_category_name.name(), itemJobForm.getForm_category_name());
				jsonObject.put(JsonKey.assign_data.name(), ItemAssign_data.convListToString(itemJobForm.getAssign_data()));
				// Calc info goes through convItemToJSONObject. It is the only nested value not
				// passed through a convListToString call.
				jsonObject.put(JsonKey.calc_info.name(), ItemCalcInfo.convItemToJSONObject(itemJobForm.getCalc_info()));
				jsonObject.put(JsonKey.relation_custcode.name(), itemJobForm.getRelation_custcode());
				jsonObject.put(JsonKey.form_modify_dttm.name(), itemJobForm.getForm_modify_dttm());
			}
			
		} catch (JSONException e) {
		}
		return jsonObject.toString();
	}
	
	// json serial (將實體陣列變為json陣列)
	public static JSONArray convListToJSONArray (List<ItemJobForm> listItem) {
		JSONArray jsonArray = new JSONArray();

		try {

			if (listItem !=null){
				// Each element gets its own JSONObject, so values never carry over from one form
				// to the next.
				for(int intIndex = 0; intIndex < listItem.size(); intIndex++){
					JSONObject jsonObject = new JSONObject();

					jsonObject.put(JsonKey.job_sn.name(), listItem.get(intIndex).getJob_sn());
					jsonObject.put(JsonKey.form_id.name(), listItem.get(intIndex).getForm_id());
					jsonObject.put(JsonKey.required.name(), listItem.get(intIndex).getRequired());

					jsonObject.put(JsonKey.default_value.name(), ItemJobFormDefaultValue.convListToString(listItem.get(intIndex).getDefault_value()));
					jsonObject.put(JsonKey.app_value.name(), ItemJobFormValue.convListToString(listItem.get(intIndex).getApp_value()));
					jsonObject.put(JsonKey.app_isFinish.name(), listItem.get(intIndex).getIsFinish());
					jsonObject.put(JsonKey.app_status.name(), listItem.get(intIndex).getApp_status());
					jsonObject.put(JsonKey.bpm_flow_id.name(), listItem.get(intIndex).getBpm_flow_id());
					jsonObject.put(JsonKey.app_isSendFail.name(), listItem.get(intIndex).getApp_isSendFail());
					jsonObject.put(JsonKey.reply_code.name(), listItem.get(intIndex).getReply_code());
					jsonObject.put(JsonKey.form_category_name.name(), listItem.get(intIndex).getForm_category_name());
					jsonObject.put(JsonKey.assign_data.name(), ItemAssign_data.convListToString(listItem.get(intIndex).getAssign_data()));
					jsonObject.put(JsonKey.calc_info.name(), ItemCalcInfo.convItemToJSONObject(listItem.get(intIndex).getCalc_info()));
					jsonObject.put(JsonKey.relation_custcode.name(), listItem.get(intIndex).getRelation_custcode());
					jsonObject.put(JsonKey.form_modify_dttm.name(), listItem.get(intIndex).getForm_modify_dttm());

					jsonArray.put(jsonObject);
				}
			}

		} catch (JSONException e) {
		}
		return jsonArray;
	}
	// json serial (將實體陣列變為json字串)
	public static String convListToString(List<ItemJobForm> listItem) {
		JSONArray jsonArray = convListToJSONArray(listItem);
		return jsonArray.toString();
	}
	
	// json serial (將json變為物件)
	public static ItemJobForm convStringToItem(String strResponse) {
		JSONObject jsonObject;	
		ItemJobForm itemJobForm=null;
		
		if (strResponse!=null&&!strResponse.equalsIgnoreCase("")){
			try {
				// 建立JSONObject物件，將字串資料給JSONObject
				jsonObject = new JSONObject(strResponse);			
				itemJobForm = new ItemJobForm();
				// 把JSON資料指定給物件
				itemJobForm.setJob_sn((jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name())) ? jsonObject.getString(JsonKey.job_sn.name()) : "");
				itemJobForm.setForm_id((jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name())) ? jsonObject.getString(JsonKey.form_id.name()) : "");
				itemJobForm.setRequired((jsonObject.has(JsonKey.required.name()) && !jsonObject.isNull(JsonKey.required.name())) ? jsonObject.getString(JsonKey.required.name()) : "");	
				
				// Nested values are read with getString, which gives their text form, and passed
				// to the nested type's string parser. A missing key passes an empty string
				// instead.
				itemJobForm.setDefault_value(ItemJobFormDefaultValue.convStringToList((jsonObject.has(JsonKey.default_value.name()) && !jsonObject.isNull(JsonKey.default_value.name())) ? jsonObject.getString(JsonKey.default_value.name()) : ""));
				itemJobForm.setApp_value(ItemJobFormValue.convStringToList((jsonObject.has(JsonKey.app_value.name()) && !jsonObject.isNull(JsonKey.app_value.name())) ? jsonObject.getString(JsonKey.app_value.name()) : ""));
				itemJobForm.setIsFinish((jsonObject.has(JsonKey.app_isFinish.name()) && !jsonObject.isNull(JsonKey.app_isFinish.name())) ? jsonObject.getString(JsonKey.app_isFinish.name()) : "");
				itemJobForm.setApp_status((jsonObject.has(JsonKey.app_status.name()) && !jsonObject.isNull(JsonKey.app_status.name())) ? jsonObject.getString(JsonKey.app_status.name()) : "");
				itemJobForm.setBpm_flow_id((jsonObject.has(JsonKey.bpm_flow_id.name()) && !jsonObject.isNull(JsonKey.bpm_flow_id.name())) ? jsonObject.getInt(JsonKey.bpm_flow_id.name()) : -1);
				itemJobForm.setApp_isSendFail((jsonObject.has(JsonKey.app_isSendFail.name()) && !jsonObject.isNull(JsonKey.app_isSendFail.name())) ? jsonObject.getString(JsonKey.app_isSendFail.name()) : "N");
				itemJobForm.setReply_code((jsonObject.has(JsonKey.reply_code.name()) && !jsonObject.isNull(JsonKey.reply_code.name())) ? jsonObject.getString(JsonKey.reply_code.name()) : "");
				itemJobForm.setForm_category_name((jsonObject.has(JsonKey.form_category_name.name()) && !jsonObject.isNull(JsonKey.form_category_name.name())) ? jsonObject.getString(JsonKey.form_category_name.name()) : "");
				itemJobForm.setAssign_data(ItemAssign_data.convStringToList((jsonObject.has(JsonKey.assign_data.name()) && !jsonObject.isNull(JsonKey.assign_data.name())) ? jsonObject.getString(JsonKey.assign_data.name()) : ""));
				itemJobForm.setCalc_info(ItemCalcInfo.convStringToItem((jsonObject.has(JsonKey.calc_info.name()) && !jsonObject.isNull(JsonKey.calc_info.name())) ? jsonObject.getString(JsonKey.calc_info.name()) : ""));
				itemJobForm.setRelation_custcode((jsonObject.has(JsonKey.relation_custcode.name()) && !jsonObject.isNull(JsonKey.relation_custcode.name())) ? jsonObject.getString(JsonKey.relation_custcode.name()) : "");
				itemJobForm.setForm_modify_dttm((jsonObject.has(JsonKey.form_modify_dttm.name()) && !jsonObject.isNull(JsonKey.form_modify_dttm.name())) ? jsonObject.getString(JsonKey.form_modify_dttm.name()) : "");			
				
			} catch (JSONException e) {
				// Only this single-object reader logs its parse failure. convStringToList(String)
				// swallows it silently.
				TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"JSON ERROR = "+e.getMessage());	
			}					
		}
		
		// 回傳
		return itemJobForm;
	}
	
	// json serial
	public static List<ItemJobForm> convStringToList(String strResponse) {
		JSONArray jsonArray;
		JSONObject jsonObject;		
		List<ItemJobForm> listItem = new ArrayList<ItemJobForm>();
		ItemJobForm itemJobForm;
		
		if (strResponse!=null&&!strResponse.equalsIgnoreCase("")){
			try {
				// 建立JSONArray物件，將字串資料給JSONArray
				jsonArray = new JSONArray(strResponse);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					// A fresh item per element means keys missing in one element get the defaults,
					// not the previous element's values.
					itemJobForm = new ItemJobForm();

					itemJobForm.setJob_sn((jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name())) ? jsonObject.getString(JsonKey.job_sn.name()) : "");
					itemJobForm.setForm_id((jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name())) ? jsonObject.getString(JsonKey.form_id.name()) : "");
					itemJobForm.setRequired((jsonObject.has(JsonKey.required.name()) && !jsonObject.isNull(JsonKey.required.name())) ? jsonObject.getString(JsonKey.required.name()) : "");

					itemJobForm.setDefault_value(ItemJobFormDefaultValue.convStringToList((jsonObject.has(JsonKey.default_value.name()) && !jsonObject.isNull(JsonKey.default_value.name())) ? jsonObject.getString(JsonKey.default_value.name()) : ""));
					itemJobForm.setApp_value(ItemJobFormValue.convStringToList((jsonObject.has(JsonKey.app_value.name()) && !jsonObject.isNull(JsonKey.app_value.name())) ? jsonObject.getString(JsonKey.app_value.name()) : ""));
					itemJobForm.setIsFinish((jsonObject.has(JsonKey.app_isFinish.name()) && !jsonObject.isNull(JsonKey.app_isFinish.name())) ? jsonObject.getString(JsonKey.app_isFinish.name()) : "");
					itemJobForm.setApp_status((jsonObject.has(JsonKey.app_status.name()) && !jsonObject.isNull(JsonKey.app_status.name())) ? jsonObject.getString(JsonKey.app_status.name()) : "");
					itemJobForm.setBpm_flow_id((jsonObject.has(JsonKey.bpm_flow_id.name()) && !jsonObject.isNull(JsonKey.bpm_flow_id.name())) ? jsonObject.getInt(JsonKey.bpm_flow_id.name()) : -1);
					itemJobForm.setApp_isSendFail((jsonObject.has(JsonKey.app_isSendFail.name()) && !jsonObject.isNull(JsonKey.app_isSendFail.name())) ? jsonObject.getString(JsonKey.app_isSendFail.name()) : "N");
					itemJobForm.setReply_code((jsonObject.has(JsonKey.reply_code.name()) && !jsonObject.isNull(JsonKey.reply_code.name())) ? jsonObject.getString(JsonKey.reply_code.name()) : "");
					itemJobForm.setForm_category_name((jsonObject.has(JsonKey.form_category_name.name()) && !jsonObject.isNull(JsonKey.form_category_name.name())) ? jsonObject.getString(JsonKey.form_category_name.name()) : "");
					itemJobForm.setAssign_data(ItemAssign_data.convStringToList((jsonObject.has(JsonKey.assign_data.name()) && !jsonObject.isNull(JsonKey.assign_data.name())) ? jsonObject.getString(JsonKey.assign_data.name()) : ""));
					itemJobForm.setCalc_info(ItemCalcInfo.convStringToItem((jsonObject.has(JsonKey.calc_info.name()) && !jsonObject.isNull(JsonKey.calc_info.name())) ? jsonObject.getString(JsonKey.calc_info.name()) : ""));					
					itemJobForm.setRelation_custcode((jsonObject.has(JsonKey.relation_custcode.name()) && !jsonObject.isNull(JsonKey.relation_custcode.name())) ? jsonObject.getString(JsonKey.relation_custcode.name()) : "");
					itemJobForm.setForm_modify_dttm((jsonObject.has(JsonKey.form_modify_dttm.name()) && !jsonObject.isNull(JsonKey.form_modify_dttm.name())) ? jsonObject.getString(JsonKey.form_modify_dttm.name()) : "");					
					
					listItem.add(itemJobForm);
				}
				
			} catch (JSONException e) {
			}		
		}
		
		return listItem;
	} 
	
	/**
	 * Substitutes strDefault only when strItem is null. An empty string is kept as it is.
	 */
	private static String getStringData(String strItem, String strDefault) {
		return strItem == null ? strDefault : strItem;
	}
	
	/**
	 * Consumes a whole JSON array of strings, and the reader must be positioned at its start. When
	 * blnCheckNull is true, an empty array comes back as null: [] gives null, while ["a","b"]
	 * gives a two-element array. nextString returns numbers in the array as their text.
	 */
	private static JSONArray getStringJSONArray(JsonReader objReader, boolean blnCheckNull) throws IOException {
		JSONArray objResult = new JSONArray();
		
		objReader.beginArray();

		while (objReader.hasNext()) {
			objResult.put(objReader.nextString());
		}
			
		objReader.endArray();
		
		// 要求檢查時, 空陣列則給予NULL
		if (blnCheckNull) {
			if (objResult.length() <= 0) {
				objResult = null;
			}
		}
		
		return objResult;
	}
		
	/**
	 *	讀取單張表單
	 */
	public static ItemJobForm readItemJobFormItem(JsonReader objReader) throws IOException {		
		ItemJobForm itemJobForm = null;

		objReader.beginObject();

		while(objReader.hasNext()) {
			if (itemJobForm == null) {
				itemJobForm = new ItemJobForm();
			}
		
			String strName = objReader.nextName();

			if (strName.equals(JsonKey.job_sn.name())) {
				itemJobForm.setJob_sn(getStringData(objReader.nextString(), ""));
			} else if (strName.equals(JsonKey.form_id.name())) {
				itemJobForm.setForm_id(getStringData(objReader.nextString(), ""));
			} else if (strName.equals(JsonKey.required.name())) {
				itemJobForm.setRequired(getStringData(objReader.nextString(), ""));
			} else if (strName.equals(JsonKey.default_value.name())) {
				// The nested converter gets the same reader and must consume exactly this key's
				// value, or the next nextName call would land on the wrong token.
				itemJobForm.setDefault_value(ItemJobFormDefaultValue.convStringToList(objReader));
			} else if (strName.equals(JsonKey.app_value.name())) {
				itemJobForm.setApp_value(ItemJobFormValue.convStringToList(objReader));
			} else if (strName.equals(JsonKey.app_isFinish.name())) {
				itemJobForm.setIsFinish(getStringData(objReader.nextString(), ""));
			} else if (strName.equals(JsonKey.app_status.name())) {
				itemJobForm.setApp_status(getStringData(objReader.nextString(), ""));
			} else if (strName.equals(JsonKey.bpm_flow_id.name())) {
				// Android's JsonReader nextInt also accepts a quoted number, so both 3 and "3" set
				// the flow id to 3.
				itemJobForm.setBpm_flow_id(objReader.nextInt());
			} else if (strName.equals(JsonKey.app_isSendFail.name())) {
				itemJobForm.setApp_isSendFail(getStringData(objReader.nextString(), "N"));
			} else if (strName.equals(JsonKey.reply_code.name())) {
				itemJobForm.setReply_code(getStringData(objReader.nextString(), ""));
			} else if (strName.equals(JsonKey.form_category_name.name())) {
				itemJobForm.setForm_category_name(getStringData(objReader.nextString(), ""));
			} else if (strName.equals(JsonKey.assign_data.name())) {
				itemJobForm.setAssign_data(ItemAssign_data.convStringToList(objReader));
			} else if (strName.equals(JsonKey.calc_info.name())) {
				itemJobForm.setCalc_info(ItemCalcInfo.convStringToItem(objReader));
			} else if (strName.equals(JsonKey.relation_custcode.name())) {
				itemJobForm.setRelation_custcode(getStringData(objReader.nextString(), ""));
			} else if (strName.equals(JsonKey.form_modify_dttm.name())) {
				itemJobForm.setForm_modify_dttm(getStringData(objReader.nextString(), ""));
			} else {
				objReader.skipValue();
			}
		}
		
		objReader.endObject();

		return itemJobForm;		
	}
	
	/**
	 *	多張表單
	 */
	public static List<ItemJobForm> convStringToList(JsonReader objReader) throws IOException {
		List<ItemJobForm> listJobFormItem = new ArrayList<ItemJobForm>();
		
		objReader.beginArray();
		
		while (objReader.hasNext()) {
			ItemJobForm itemJobForm = readItemJobFormItem(objReader);
			
			listJobFormItem.add(itemJobForm);
		}
		 
		objReader.endArray();
		
		return listJobFormItem;
	}

	public String getApp_isSendFail() {
		return strApp_isSendFail;
	}

	public String getApp_status() {
		return strApp_status;
	}

	public List<ItemJobFormValue> getApp_value() {
		return lstApp_value;
	}

	public List<ItemAssign_data> getAssign_data() {
		return lstAssign_data;
	}

	public int getBpm_flow_id() {
		return intBpm_flow_id;
	}
	
	public ItemCalcInfo getCalc_info() {
		return objCalc_info;
	}

	public List<ItemJobFormDefaultValue> getDefault_value() {
		return lstDefault_value;
	}

	public String getForm_category_name() {
		return strForm_category_name;
	}

	@Override
	public String getForm_id() {
		return strForm_id;
	}
	
	public String getForm_modify_dttm() {
		return form_modify_dttm;
	}

	@Override
	public String getForm_sn() {
		return getReply_code();
	}

	/**
	 * Null for a fresh object, or after the streaming reader saw no app_isFinish key. After the
	 * org.json readers, a missing key gives an empty string instead.
	 */
	public String getIsFinish() {
		return strIsFinish;
	}

	public String getJob_sn() {
		return strJob_sn;
	}

	public String getRelation_custcode() {
		return strRelation_custcode;
	}

	public String getReply_code() {
		return strReply_code;
	}
	
	@Override
	public String getReply_user_id() {
		return "";
	}

	public String getRequired() {
		return strRequired;
	}

	public void setApp_isSendFail(String strApp_isSendFail) {
		this.strApp_isSendFail = strApp_isSendFail;
	}

	public void setApp_status(String strApp_status) {
		this.strApp_status = strApp_status;
	}

	public void setApp_value(List<ItemJobFormValue> lstApp_value) {
		this.lstApp_value = lstApp_value;
	}

	public void setAssign_data(List<ItemAssign_data> lstAssign_data) {
		this.lstAssign_data = lstAssign_data;
	}

	public void setBpm_flow_id(int intBpm_flow_id) {
		this.intBpm_flow_id = intBpm_flow_id;
	}

	public void setCalc_info(ItemCalcInfo objCalc_info) {
		this.objCalc_info = objCalc_info;
	}

	public void setDefault_value(List<ItemJobFormDefaultValue> lstDefault_value) {
		this.lstDefault_value = lstDefault_value;
	}

	public void setForm_category_name(String strFormCategoryName) {
		this.strForm_category_name = strFormCategoryName;
	}

	public void setForm_id(String strForm_id) {
		this.strForm_id = strForm_id;
	}
	
	public void setForm_modify_dttm(String form_modify_dttm) {
		this.form_modify_dttm = form_modify_dttm;
	}

	public void setIsFinish(String strIsFinish) {
		this.strIsFinish = strIsFinish;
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

	public void setRequired(String strRequired) {
		this.strRequired = strRequired;
	}

	

}
