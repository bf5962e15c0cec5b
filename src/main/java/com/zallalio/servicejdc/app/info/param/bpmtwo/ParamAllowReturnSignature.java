/*
 * Holds the delegate user, id and task identifiers for a return-signature request and converts
 * them to and from JSON with Gson plus StringAdapterFactory, building a new Gson on each call.
 */
package com.zallalio.servicejdc.app.info.param.bpmtwo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ParamAllowReturnSignature implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
    @SerializedName(value ="delegate_for_user_sn")
    private String delegate_for_user_sn;

    @Expose
    @SerializedName(value ="id")
    private String id;

    @Expose
    @SerializedName(value ="task_sn")
    private String task_sn;    
    
    /**
     * Serializes all three fields under their snake_case names.
     */
    public static String convItemToString(ParamAllowReturnSignature gitem) { 
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		return gson.toJson(gitem);
	}

	/**
	 * Keys absent from the input leave the matching field null, and keys Gson does not recognise
	 * are ignored.
	 */
	public static ParamAllowReturnSignature convStringToItem(String gstrObject) {
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		return gson.fromJson(gstrObject, ParamAllowReturnSignature.class);
	}

	public String getDelegate_for_user_sn() {
		return delegate_for_user_sn;
	}

	public String getId() {
		return id;
	}

	public String getTask_sn() {
		return task_sn;
	}

	public void setDelegate_for_user_sn(String delegate_for_user_sn) {
		this.delegate_for_user_sn = delegate_for_user_sn;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTask_sn(String task_sn) {
		this.task_sn = task_sn;
	}  
}
