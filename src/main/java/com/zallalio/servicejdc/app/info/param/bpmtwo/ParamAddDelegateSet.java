/*
 * Holds the fields of a delegate setting to be added and converts it to and from JSON with Gson,
 * registering StringAdapterFactory on a fresh builder for each call. Each field is a String whose
 * JSON name is fixed by @SerializedName, so dates and the all-forms flag travel as text.
 */
package com.zallalio.servicejdc.app.info.param.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ParamAddDelegateSet implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
    @SerializedName("end_date")
    private String end_date;

    @Expose
    @SerializedName("form_id")
    private String form_id;

    @Expose
    @SerializedName("is_all_form")
    private String is_all_form;

    @Expose
    @SerializedName("start_date")
    private String start_date;

    @Expose
    @SerializedName("user_sn")
    private String user_sn;  
    
    public static String convItemToString(ParamAddDelegateSet gitem) { 
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		return gson.toJson(gitem);
	}

	/**
	 * Gson returns null for null input and throws JsonSyntaxException on malformed JSON.
	 */
	public static ParamAddDelegateSet convStringToItem(String gstrObject) {
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		return gson.fromJson(gstrObject, ParamAddDelegateSet.class);
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getForm_id() {
		return form_id;
	}

	public String getIs_all_form() {
		return is_all_form;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getUser_sn() {
		return user_sn;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public void setForm_id(String form_id) {
		this.form_id = form_id;
	}

	public void setIs_all_form(String is_all_form) {
		this.is_all_form = is_all_form;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setUser_sn(String user_sn) {
		this.user_sn = user_sn;
	}
}
