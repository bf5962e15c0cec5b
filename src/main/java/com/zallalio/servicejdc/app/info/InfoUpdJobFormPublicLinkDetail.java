/*
 * Maps a reply of status, code, msg, errtrace and a data block to and from org.json objects. It
 * also carries Gson annotations whose names match the JsonKey constants, so Gson uses the same
 * keys. Writing builds a JSONObject in convItemToJSONObject, and convItemToString only turns that
 * object into text. Reading goes from text to a JSONObject in the String overload of
 * convStringToItem, then the JSONObject overload fills the fields, handing the data value as text
 * to ItemUpdJobFormPublicLinkDetailData.convStringToItem.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_form.ItemUpdJobFormPublicLinkDetailData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUpdJobFormPublicLinkDetail implements Serializable
{
	private static final String TAG = InfoUpdJobFormPublicLinkDetail.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("status")
	private String s_status;
	@Expose
	@SerializedName("code")
	private String s_code;
	@Expose
	@SerializedName("msg")
	private String s_msg;
	@Expose
	@SerializedName("errtrace")
	private String s_errtrace;
	@Expose
	@SerializedName("data")
	private ItemUpdJobFormPublicLinkDetailData mItemUpdJobFormPublicLinkDetailData;

	public InfoUpdJobFormPublicLinkDetail()
	{
	}

	public enum JsonKey
	{
		status,
		code,
		msg,
		errtrace,
		data
	}

	/**
	 * A null item yields an empty JSONObject. The data field is read directly rather than through
	 * getData. A put that throws is swallowed, leaving the keys already written.
	 */
	public static JSONObject convItemToJSONObject(InfoUpdJobFormPublicLinkDetail Item)
	{
		JSONObject jsonObject = new JSONObject();
		if (Item != null)
		{
			try
			{
				jsonObject.put(JsonKey.status.name(), Item.getStatus());
				jsonObject.put(JsonKey.code.name(), Item.getCode());
				jsonObject.put(JsonKey.msg.name(), Item.getMsg());
				jsonObject.put(JsonKey.errtrace.name(), Item.getErrtrace());
				jsonObject.put(JsonKey.data.name(),
						ItemUpdJobFormPublicLinkDetailData
								.convItemToJSONObject(Item.mItemUpdJobFormPublicLinkDetailData));
			}
			catch (JSONException e)
			{
			}
		}
		return jsonObject;
	}

	public static String convItemToString(InfoUpdJobFormPublicLinkDetail Item)
	{
		return convItemToJSONObject(Item).toString();
	}

	/**
	 * Returns null both for input that AppUtility.isEmptyString rejects and for text that does not
	 * parse, so only parsed text reaches the JSONObject overload.
	 */
	public static InfoUpdJobFormPublicLinkDetail convStringToItem(String strJson)
	{
		if (!AppUtility.isEmptyString(strJson))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(strJson);
				return convStringToItem(jsonObject);
			}
			catch (JSONException e)
			{
				TraceUtility
						.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}

		return null;
	}

	/**
	 * Takes an already parsed object, and null gives null. Each value is read only when
	 * AppUtility.hasFieldValue accepts its key; otherwise status becomes "-1" and the other
	 * strings "".
	 */
	public static InfoUpdJobFormPublicLinkDetail convStringToItem(JSONObject jsonObject)
	{
		InfoUpdJobFormPublicLinkDetail Item = null;
		if (jsonObject != null)
		{
			try
			{
				Item = new InfoUpdJobFormPublicLinkDetail();
				Item.setStatus(AppUtility.hasFieldValue(jsonObject, JsonKey.status.name()) ?
						jsonObject.getString(JsonKey.status.name()) :
						"-1");
				Item.setCode(AppUtility.hasFieldValue(jsonObject, JsonKey.code.name()) ?
						jsonObject.getString(JsonKey.code.name()) :
						"");
				Item.setMsg(AppUtility.hasFieldValue(jsonObject, JsonKey.msg.name()) ?
						jsonObject.getString(JsonKey.msg.name()) :
						"");
				Item.setErrtrace(
						AppUtility.hasFieldValue(jsonObject, JsonKey.errtrace.name()) ?
								jsonObject.getString(JsonKey.errtrace.name()) :
								"");
				// The data value is passed on as text, or as "" when its key is not accepted, so
				// ItemUpdJobFormPublicLinkDetailData decides what an empty block becomes.
				Item.setData(ItemUpdJobFormPublicLinkDetailData.convStringToItem(
						AppUtility.hasFieldValue(jsonObject, JsonKey.data.name()) ?
								jsonObject.getString(JsonKey.data.name()) :
								""));
			}
			catch (JSONException e)
			{
				// the partly filled item is still returned
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " +
						e.getMessage());
			}
		}

		return Item;
	}

	public String getCode()
	{
		return s_code;
	}

	public ItemUpdJobFormPublicLinkDetailData getData()
	{
		return mItemUpdJobFormPublicLinkDetailData;
	}

	public String getErrtrace()
	{
		return s_errtrace;
	}

	public String getMsg()
	{
		return s_msg;
	}

	public String getStatus()
	{
		return s_status;
	}

	public void setCode(String s_code)
	{
		this.s_code = s_code;
	}

	public void setData(ItemUpdJobFormPublicLinkDetailData mItemUpdJobFormPublicLinkDetailData)
	{
		this.mItemUpdJobFormPublicLinkDetailData = mItemUpdJobFormPublicLinkDetailData;
	}

	public void setErrtrace(String s_errtrace)
	{
		this.s_errtrace = s_errtrace;
	}

	public void setMsg(String s_msg)
	{
		this.s_msg = s_msg;
	}

	public void setStatus(String s_status)
	{
		this.s_status = s_status;
	}
}
