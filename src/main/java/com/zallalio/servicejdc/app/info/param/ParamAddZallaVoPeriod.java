/*
 * Holds the eight string fields of an add-period request and maps them to JSON in two ways: Gson
 * annotations on the fields and the hand-written converters keyed by JsonKey. Both use the same
 * key names, so a key changed in one place must change in the other. Every field starts as "", so
 * a new object serialises with all eight keys present. convStringToItem fills each field from the
 * JSON or with "" when AppUtility.hasFieldValue rejects the key.
 */
package com.zallalio.servicejdc.app.info.param;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamAddZallaVoPeriod implements java.io.Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = ParamAddZallaVoPeriod.class.getSimpleName();

    @Expose
    @SerializedName("token")
	private String s_token = "";
    
    @Expose
    @SerializedName("group_sn")
	private String s_group_sn = "";
    
    @Expose
    @SerializedName("schedule_date_st")
	private String s_schedule_date_st = "";
    
    @Expose
    @SerializedName("schedule_date_end")
	private String s_schedule_date_end = "";
    
    @Expose
    @SerializedName("is_preschedule")
	private String s_is_preschedule = "";
    
    @Expose
    @SerializedName("preschedule_date_st")
	private String s_preschedule_date_st = "";
    
    @Expose
    @SerializedName("preschedule_date_end")
	private String s_preschedule_date_end = "";
    
    @Expose
    @SerializedName("sig")
	private String s_sig = "";

    /**
     * Returns "{}" for a null item. Because the fields start as "", every key is written unless a
     * setter stored null, in which case org.json's put drops that key.
     */
    public static String convItemToString(ParamAddZallaVoPeriod item) {
		JSONObject jsonObject = new JSONObject();
		try {
			if ( item != null ) {
				jsonObject.put(JsonKey.token.name(), item.getToken());
				jsonObject.put(JsonKey.group_sn.name(), item.getGroup_sn());
				jsonObject.put(JsonKey.schedule_date_st.name(), item.getSchedule_date_st());
				jsonObject.put(JsonKey.schedule_date_end.name(), item.getSchedule_date_end());
				jsonObject.put(JsonKey.is_preschedule.name(), item.getIs_preschedule());
				jsonObject.put(JsonKey.preschedule_date_st.name(), item.getPreschedule_date_st());
				jsonObject.put(JsonKey.preschedule_date_end.name(), item.getPreschedule_date_end());
				jsonObject.put(JsonKey.sig.name(), item.getSig());
			}
		} catch (JSONException e) {
		}
		return jsonObject.toString();
	}

	public enum JsonKey {
		token, group_sn, schedule_date_st, schedule_date_end, is_preschedule, preschedule_date_st, preschedule_date_end, sig
	}

	/**
	 * Returns null when AppUtility.isEmptyString accepts the input or the text cannot be parsed as
	 * a JSON object; otherwise every field holds its JSON string or "".
	 */
	public static ParamAddZallaVoPeriod convStringToItem(String jSonData) {
		ParamAddZallaVoPeriod item = null;
		try {
			if ( !AppUtility.isEmptyString(jSonData)) {
				JSONObject jsonObj = new JSONObject(jSonData);
				// Assigned before the fields are read, so an exception during reading still
				// returns the object with later fields left at their initial "".
				item = new ParamAddZallaVoPeriod();
				item.setToken(AppUtility.hasFieldValue(jsonObj, JsonKey.token.name()) ? jsonObj.getString(JsonKey.token.name()) : "");
				item.setGroup_sn(AppUtility.hasFieldValue(jsonObj, JsonKey.group_sn.name()) ? jsonObj.getString(JsonKey.group_sn.name()) : "");
				item.setSchedule_date_st(AppUtility.hasFieldValue(jsonObj, JsonKey.schedule_date_st.name()) ? jsonObj.getString(JsonKey.schedule_date_st.name()) : "");
				item.setSchedule_date_end(AppUtility.hasFieldValue(jsonObj, JsonKey.schedule_date_end.name()) ? jsonObj.getString(JsonKey.schedule_date_end.name()) : "");
				item.setIs_preschedule(AppUtility.hasFieldValue(jsonObj, JsonKey.is_preschedule.name()) ? jsonObj.getString(JsonKey.is_preschedule.name()) : "");
				item.setPreschedule_date_st(AppUtility.hasFieldValue(jsonObj, JsonKey.preschedule_date_st.name()) ? jsonObj.getString(JsonKey.preschedule_date_st.name()) : "");
				item.setPreschedule_date_end(AppUtility.hasFieldValue(jsonObj, JsonKey.preschedule_date_end.name()) ? jsonObj.getString(JsonKey.preschedule_date_end.name()) : "");
				item.setSig(AppUtility.hasFieldValue(jsonObj, JsonKey.sig.name()) ? jsonObj.getString(JsonKey.sig.name()) : "");
			}
		} catch (JSONException e) {
		}
		return item;
	}

	public String getGroup_sn() {
		return this.s_group_sn;
	}

	public String getIs_preschedule() {
		return this.s_is_preschedule;
	}

	public String getPreschedule_date_end() {
		return this.s_preschedule_date_end;
	}

	public String getPreschedule_date_st() {
		return this.s_preschedule_date_st;
	}

	public String getSchedule_date_end() {
		return this.s_schedule_date_end;
	}

	public String getSchedule_date_st() {
		return this.s_schedule_date_st;
	}

	public String getSig() {
		return this.s_sig;
	}

	public String getToken() {
		return this.s_token;
	}

	public void setGroup_sn(String s_group_sn) {
		this.s_group_sn = s_group_sn;
	}

	public void setIs_preschedule(String s_is_preschedule) {
		this.s_is_preschedule = s_is_preschedule;
	}

	public void setPreschedule_date_end(String s_preschedule_date_end) {
		this.s_preschedule_date_end = s_preschedule_date_end;
	}

	public void setPreschedule_date_st(String s_preschedule_date_st) {
		this.s_preschedule_date_st = s_preschedule_date_st;
	}

	public void setSchedule_date_end(String s_schedule_date_end) {
		this.s_schedule_date_end = s_schedule_date_end;
	}

	public void setSchedule_date_st(String s_schedule_date_st) {
		this.s_schedule_date_st = s_schedule_date_st;
	}

	public void setSig(String s_sig) {
		this.s_sig = s_sig;
	}

	public void setToken(String s_token) {
		this.s_token = s_token;
	}
}
