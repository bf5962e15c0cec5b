/*
 * Converts the three public form fields to and from JSON with Gson, built each call with
 * StringAdapterFactory registered. The JSON keys are the field names bpm_doc_id, form_id and
 * form_name, as Gson names them by default.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemShowAtdSignForm implements Serializable
{
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
  private static final String TAG = ItemShowAtdSignForm.class.getSimpleName();

	public String bpm_doc_id;
	public String form_id;
	public String form_name;

	public static String convItemToString(ItemShowAtdSignForm list) {
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

		return gson.toJson(list);
	}

	public static ItemShowAtdSignForm convStringToItem(String strJsonArray) {
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

		return gson.fromJson(strJsonArray, ItemShowAtdSignForm.class);
	}
}
