/*
 * Converts a watermark setting, a list of ItemAppWaterMarkData entries plus a size factor, between
 * JSON text and a Serializable bean using Gson. Each direction builds its own Gson instance with
 * StringAdapterFactory registered, and fields map to JSON by their Java names.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;
import java.util.ArrayList;

public class InfoItemAppWaterMarkData implements Serializable {

	public ArrayList<ItemAppWaterMarkData> data = new ArrayList<ItemAppWaterMarkData>();
	
	/**
	 * Gson creates this class with its no-argument constructor, so a JSON object without
	 * watermark_size keeps 1f and one without data keeps the empty list.
	 */
	public float watermark_size = 1f;
	
	/**
	 * export ข้อมูลเป็น json string
	 * 
	 */
	public static String convItemToString(InfoItemAppWaterMarkData info) {

		// The same adapter factory is registered on both sides, so export and import handle fields
		// the same way.
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

		return gson.toJson(info);
	}

	/**
	 * import ข้อมูลจาก json string
	 * 
	 */
	public static InfoItemAppWaterMarkData convStringToItem(String strJson) {

		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();

		return gson.fromJson(strJson, InfoItemAppWaterMarkData.class);
	}
}
