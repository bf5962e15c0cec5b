/*
 * Holds the end and start dates, form id, isEnable and user_sn as strings and converts them to and
 * from JSON through Gson with StringAdapterFactory, creating the Gson instance anew on every call.
 */
package com.zallalio.servicejdc.app.info.param.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ParamGetDelegateSetList implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
    @SerializedName("end_date")
    private String end_date;

    @Expose
    @SerializedName("form_id")
    private String form_id;

    /**
     * This key is camelCase, unlike the snake_case keys beside it, so the JSON name must stay
     * exactly isEnable.
     */
    @Expose
    @SerializedName("isEnable")
    private String isEnable;

    @Expose
    @SerializedName("start_date")
    private String start_date;

    @Expose
    @SerializedName("user_sn")
    private String user_sn;   
    
    
    public static String convItemToString(ParamGetDelegateSetList gitem) { 
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		return gson.toJson(gitem);
	}

	/**
	 * Null input returns null, and missing keys leave their fields null.
	 */
	public static ParamGetDelegateSetList convStringToItem(String gstrObject) {
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		return gson.fromJson(gstrObject, ParamGetDelegateSetList.class);
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getForm_id() {
		return form_id;
	}

	public String getIsEnable() {
		return isEnable;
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

	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setUser_sn(String user_sn) {
		this.user_sn = user_sn;
	}    
}
