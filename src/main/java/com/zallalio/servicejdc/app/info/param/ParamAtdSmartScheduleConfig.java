/*
 * Holds a group serial, an only-set flag and two schedule strings, and converts the whole object
 * to and from JSON with Gson. Each conversion builds a fresh Gson with StringAdapterFactory and
 * matches fields by their SerializedName values. The two schedule fields are plain strings, so
 * Gson writes them as string values: any JSON text in them is escaped, not nested.
 */
package com.zallalio.servicejdc.app.info.param;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

public class ParamAtdSmartScheduleConfig {

	@Expose
	@SerializedName("group_sn")
	private String	groupSn;

	@Expose
	@SerializedName("only_set")
	private String	onlySet;

	@Expose
	@SerializedName("smart_schedule_json_cover")
	private String	smartScheduleJsonCover;

	@Expose
	@SerializedName("smart_schedule_json_merge")
	private String	smartScheduleJsonMerge;

	/**
	 * Gson's toJson on a null item yields the text null rather than throwing.
	 */
	public static String convItemToString(ParamAtdSmartScheduleConfig item) {
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		String json = gson.toJson(item);

		return json;
	}

	/**
	 * Parse errors are not caught here and reach the caller as Gson exceptions.
	 */
	public static ParamAtdSmartScheduleConfig convStringToItem(String reply) {
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		ParamAtdSmartScheduleConfig item = gson.fromJson(reply, ParamAtdSmartScheduleConfig.class);

		return item;
	}

	public String getGroupSn() {
		return groupSn;
	}

	public String getOnlySet() {
		return onlySet;
	}

	public String getSmartScheduleJsonCover() {
		return smartScheduleJsonCover;
	}

	public String getSmartScheduleJsonMerge() {
		return smartScheduleJsonMerge;
	}

	public void setGroupSn(String groupSn) {
		this.groupSn = groupSn;
	}

	public void setOnlySet(String onlySet) {
		this.onlySet = onlySet;
	}

	public void setSmartScheduleJsonCover(String smartScheduleJsonCover) {
		this.smartScheduleJsonCover = smartScheduleJsonCover;
	}

	public void setSmartScheduleJsonMerge(String smartScheduleJsonMerge) {
		this.smartScheduleJsonMerge = smartScheduleJsonMerge;
	}
}
