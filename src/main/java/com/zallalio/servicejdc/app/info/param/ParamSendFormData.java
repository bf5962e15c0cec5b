/*
 * Holds thirteen string parameters for sending form data and converts them to and from a JSON
 * string keyed by the JsonKey constant names. convItemToString writes each getter's value.
 * convStringToItem builds a new instance, asking AppUtility.hasFieldValue whether each key should
 * be read and storing "" otherwise. Every field is a string, so no numeric defaults apply. Reads
 * and puts follow the enum's order, so a parse failure leaves the later fields null.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamSendFormData implements Serializable 
{
    private final static long serialVersionUID = 1L;
    private final static String TAG = ParamSendFormData.class.getSimpleName();

    private String strToken;
    private String strReply_code;
    /**
     * Stored and sent as a String, so it appears in the JSON as a string value and is read back
     * with getString.
     */
    private String strData;
    private String strJob_sn;
    private String strForm_id;
    private String strForm_modify_dttm;
    private String strReply_id;
    /**
     * Kept as a String rather than a boolean. Parsing takes the value with getString, and a key
     * that hasFieldValue rejects becomes "".
     */
    private String strIs_specified;
    private String strJob_pi_list_sn;
    private String strSig;
    private String strJob_assign_report;
    private String strTrace_sn;
    private String strRelation_custcode;

    /**
     * A null item yields "{}". The puts run in the order shown, with relation_custcode before sig.
     * A JSONException ends them early and is dropped, so the result holds only the keys put before
     * it.
     */
    public static String convItemToString(ParamSendFormData item)
	{
		JSONObject obj = new JSONObject();
		if(item != null){
			try {
				obj.put(JsonKey.token.name(), item.getToken());
				obj.put(JsonKey.reply_code.name(), item.getReply_code());
				obj.put(JsonKey.job_sn.name(), item.getJob_sn());
				obj.put(JsonKey.form_id.name(), item.getForm_id());
				obj.put(JsonKey.data.name(), item.getData());
				obj.put(JsonKey.form_modify_dttm.name(), item.getForm_modify_dttm());
				obj.put(JsonKey.reply_id.name(), item.getReply_id());
				obj.put(JsonKey.job_pi_list_sn.name(), item.getJob_pi_list_sn());
				obj.put(JsonKey.is_specified.name(), item.getIs_specified());
				obj.put(JsonKey.relation_custcode.name(), item.getRelation_custcode());
				obj.put(JsonKey.sig.name(), item.getSig());
				obj.put(JsonKey.job_assign_report.name(), item.getJob_assign_report());
				obj.put(JsonKey.trace_sn.name(), item.getTrace_sn());
			} catch (JSONException e) {
			}
		}
		return obj.toString();
	}

	/**
	 * Returns null when the input is null, empty, or not parseable as a JSON object, since item is
	 * assigned only after the constructor succeeds. Presence checks go through
	 * AppUtility.hasFieldValue rather than the has/isNull pair used by the other param classes, so
	 * what counts as present is decided there. A key it rejects becomes "". A JSONException from
	 * any getString returns the partly filled item with the later fields still null.
	 */
	public static ParamSendFormData convStringToItem(String strContent)
	{
		ParamSendFormData item 	= null;
		JSONObject obj 			= null;
		String strValue 		= "";
		if(strContent != null && !strContent.equalsIgnoreCase("")){
			try {
				obj = new JSONObject(strContent);
				item = new ParamSendFormData();

				// The reads follow the same key order as the puts in convItemToString, so a throw
				// at any step leaves every field after it null.
				strValue = AppUtility.hasFieldValue(obj, JsonKey.token.name()) ? obj.getString(JsonKey.token.name()) : "";
				item.setToken(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.reply_code.name()) ? obj.getString(JsonKey.reply_code.name()) : "";
				item.setReply_code(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.job_sn.name()) ? obj.getString(JsonKey.job_sn.name()) : "";
				item.setJob_sn(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.form_id.name()) ? obj.getString(JsonKey.form_id.name()) : "";
				item.setForm_id(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.data.name()) ? obj.getString(JsonKey.data.name()) : "";
				item.setData(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.form_modify_dttm.name()) ? obj.getString(JsonKey.form_modify_dttm.name()) : "";
				item.setForm_modify_dttm(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.reply_id.name()) ? obj.getString(JsonKey.reply_id.name()) : "";
				item.setReply_id(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.job_pi_list_sn.name()) ? obj.getString(JsonKey.job_pi_list_sn.name()) : "";
				item.setJob_pi_list_sn(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.is_specified.name()) ? obj.getString(JsonKey.is_specified.name()) : "";
				item.setIs_specified(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.relation_custcode.name()) ? obj.getString(JsonKey.relation_custcode.name()) : "";
				item.setRelation_custcode(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.sig.name()) ? obj.getString(JsonKey.sig.name()) : "";
				item.setSig(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.job_assign_report.name()) ? obj.getString(JsonKey.job_assign_report.name()) : "";
				item.setJob_assign_report(strValue);
				strValue = AppUtility.hasFieldValue(obj, JsonKey.trace_sn.name()) ? obj.getString(JsonKey.trace_sn.name()) : "";
				item.setTrace_sn(strValue);
			} catch (JSONException e) {
			}
		}
		return item;
	}

	/**
	 * The constant names are the JSON keys for both conversions. Adding a field therefore needs a
	 * new constant plus matching lines in each method, or the value will not survive a round trip.
	 */
	public enum JsonKey {
		token, 
		reply_code, 
		job_sn, 
		form_id, 
		data, 
		form_modify_dttm, 
		reply_id, 
		job_pi_list_sn,
		is_specified,
		relation_custcode,
		sig,
		job_assign_report,
		trace_sn
	}

    public String getData() {
        return strData;
    }

    public String getForm_id() {
        return strForm_id;
    }

    public String getForm_modify_dttm() {
        return strForm_modify_dttm;
    }

    public String getIs_specified() {
        return strIs_specified;
    }

    public String getJob_assign_report() {
        return strJob_assign_report;
    }

    public String getJob_pi_list_sn() {
        return strJob_pi_list_sn;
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

    public String getReply_id() {
        return strReply_id;
    }

    public String getSig() {
        return strSig;
    }

    public String getToken() {
        return strToken;
    }

    public String getTrace_sn() {
        return strTrace_sn;
    }

    public void setData(String strData) {
        this.strData = strData;
    }

    public void setForm_id(String strForm_id) {
        this.strForm_id = strForm_id;
    }

    public void setForm_modify_dttm(String strForm_modify_dttm) {
        this.strForm_modify_dttm = strForm_modify_dttm;
    }

    public void setIs_specified(String strIs_specified) {
        this.strIs_specified = strIs_specified;
    }

    public void setJob_assign_report(String strJob_assign_report) {
        this.strJob_assign_report = strJob_assign_report;
    }

    public void setJob_pi_list_sn(String strJob_pi_list_sn) {
        this.strJob_pi_list_sn = strJob_pi_list_sn;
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

    public void setReply_id(String strReply_id) {
        this.strReply_id = strReply_id;
    }

    public void setSig(String strSig) {
        this.strSig = strSig;
    }

    public void setToken(String strToken) {
        this.strToken = strToken;
    }

    public void setTrace_sn(String strTrace_sn) {
        this.strTrace_sn = strTrace_sn;
    }

}
