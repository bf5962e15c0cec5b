/*
 * Reads a group serial and a cover flag from JSON with a Gson instance built on each call with
 * StringAdapterFactory. Fields are matched by their SerializedName values. Malformed input is not
 * caught here, so Gson's JsonSyntaxException reaches the caller.
 */
package com.zallalio.servicejdc.app.info.param;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

public class ParamAtdSmartScheduleBridge {

	@Expose
	@SerializedName("group_sn")
	private String	groupSn;

	@Expose
	@SerializedName("is_cover")
	private String	isCover;

	public static ParamAtdSmartScheduleBridge convStringToItem(String reply) {
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		ParamAtdSmartScheduleBridge item = gson.fromJson(reply, ParamAtdSmartScheduleBridge.class);

		return item;
	}

	public String getGroupSn() {
		return groupSn;
	}

	public String getIsCover() {
		return isCover;
	}

}
