/*
 * Maps an inventory reply, made of status, code, msg, errtrace and a list of ItemGetInventory, to
 * and from JSON with Gson, using each field's @SerializedName as its key. Both converters build a
 * fresh Gson with StringAdapterFactory registered, so reading and writing go through the same
 * adapters.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item.ItemGetInventory;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.List;

public class InfoGetInventoryList implements Serializable
{
	@Expose
	@SerializedName("status")
	private String status;
 
	@Expose
	@SerializedName("code")
	private String code;
 
	@Expose
	@SerializedName("msg")
	private String msg;

	@Expose
	@SerializedName("errtrace")
	private String errtrace;
	
	@Expose
	@SerializedName("data")
	private List<ItemGetInventory> data = null ;
 
	/**
	 * Gson can use this no-argument constructor, so the field initializers apply to keys absent
	 * from the input.
	 */
	public InfoGetInventoryList() {}
 
	public static InfoGetInventoryList convStringToItem(String rawContent){
		// Errors Gson raises on malformed text are not caught here, unlike the org.json converters
		// in the other reply classes, so they reach the caller.
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		return gson.fromJson(rawContent, InfoGetInventoryList.class);
	}
	
	public static String convItemToString(InfoGetInventoryList _item){
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		return gson.toJson(_item);
	}
 
 	/*
 	 * GETTER/SETTER
 	 */
	public String getCode() {
		return code;
	}



	public List<ItemGetInventory> getData() {
		return data;
	}

	public String getErrtrace() {
		return errtrace;
	}

	public String getMsg() {
		return msg;
	}

	public String getStatus() {
		return status;
	}


	public void setCode(String code) {
		this.code = code;
	}

	public void setData(List<ItemGetInventory> data) {
		this.data = data;
	}
	
	public void setErrtrace(String errtrace) {
		this.errtrace = errtrace;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
