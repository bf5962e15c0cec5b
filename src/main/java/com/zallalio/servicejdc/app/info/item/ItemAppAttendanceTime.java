/*
 * Holds one attendance time span, made of a type code and start and end values stored as strings,
 * and converts it to and from JSON with org.json under the JsonKey names. The fields start as
 * null. Because put drops keys whose value is null, a fresh instance is written as "{}". On
 * reading, missing keys become "", so a round trip turns null fields into empty strings.
 * emDttm_type maps the codes "0" and "1" to leave and rest, and any other code to noset.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 근태 Object - > Json 변환 함수
 */
public class ItemAppAttendanceTime implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemAppAttendanceTime";

	/**
	 * Constant names serve directly as the JSON keys, so renaming one changes the format and
	 * breaks reading stored strings.
	 */
	public enum JsonKey {
		dttm_type,
		st_dttm,
		ed_dttm,
	}

	/**
	 * Codes are numeric strings compared exactly, so "00" or " 1" does not match leave or rest.
	 */
	public enum emDttm_type {
		leave("0",0),			// 휴가
		rest("1",1),			// 휴식
		noset( "999", 999 );

		private String code;
		private int index;

		emDttm_type(String code, int index)
		{
			this.code		= code;
			this.index 		= index;
		}

		/**
		 * Linear search; null or unknown codes return noset instead of throwing.
		 */
		public static emDttm_type getTypebyCode(String code)
		{
			for ( emDttm_type o : emDttm_type.values() )
			{
				if ( code != null && code.equals(o.getCode()) )
				{
					return o;
				}
			}
			return emDttm_type.noset;
		}

		public String getCode()
		{
			return this.code;
		}

		public int getIndex()
		{
			return this.index;
		}

		public void setCode(String code)
		{
			this.code = code;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}
	}

	/**
	 * Left null until a setter runs; convItemToString then omits the matching key.
	 */
	private String dttm_type;
	private String st_dttm;
	private String ed_dttm;

	public static String convItemToString(ItemAppAttendanceTime item)
	{
		// Created before the null check, so a null item gives "{}".
		JSONObject obj = new JSONObject();

		if ( item != null )
		{
			try
			{
				obj.put(ItemAppAttendanceTime.JsonKey.dttm_type.name(), item.getDttm_type());
				obj.put(ItemAppAttendanceTime.JsonKey.st_dttm.name(), 	item.getSt_dttm());
				obj.put(ItemAppAttendanceTime.JsonKey.ed_dttm.name(), 	item.getEd_dttm());
			}
			catch ( JSONException ignore )
			{	}
		}
		return obj.toString();
	}

	/**
	 * list -> JSONArray 변환 함수
	 *
	 * @param list
	 * @return JSONArray로 변환된 리스트
	 */
	public static JSONArray convListToJSONArray(List<ItemAppAttendanceTime> list)
	{
		// A null list gives an empty array, "[]" as text. One exception ends the loop, keeping
		// only the objects already added.
		JSONArray array = new JSONArray();

		if (list != null)
		{
			try
			{
				for ( int i = 0 ; i < list.size() ; i++ )
				{
					JSONObject obj = new JSONObject();
					obj.put(ItemAppAttendanceTime.JsonKey.dttm_type.name(), 	list.get(i).getDttm_type());
					obj.put(ItemAppAttendanceTime.JsonKey.st_dttm.name(), 	list.get(i).getSt_dttm());
					obj.put(ItemAppAttendanceTime.JsonKey.ed_dttm.name(), 	list.get(i).getEd_dttm());
					array.put(obj);
				}
			}
			catch ( JSONException ignore )
			{	}
		}

		return array;
	}

	/**
	 * list -> json 문자열로 변환 함수
	 * @param  list - List 리스트
	 * @return json 문자열
	 */
	public static String convListToString(List<ItemAppAttendanceTime> list )
	{
		return convListToJSONArray(list).toString();
	}

	/**
	 * JSON 문자열 -> object 변환 함수
	 * @param strJSON - Json 문자열
	 * @return Object 변환된 근태 Object
	 */
	public static ItemAppAttendanceTime convStringToItem( String strJSON )
	{
		// Null or empty text returns null without logging. Malformed text returns null after a
		// verbose log entry, since item is assigned only after the JSONObject is built.
		if ( strJSON != null && !strJSON.equalsIgnoreCase("") )
		{
			ItemAppAttendanceTime item = null;
			try
			{
				JSONObject obj = new JSONObject(strJSON);
				item = new ItemAppAttendanceTime();
				// A key that is present with a non-null value gives getString; otherwise the field
				// is "". For example, {"dttm_type":"1"} yields type "1" and empty start and end.
				item.setDttm_type(
						obj.has(JsonKey.dttm_type.name()) && !obj.isNull(JsonKey.dttm_type.name()) ?
								obj.getString(JsonKey.dttm_type.name()) : "");
				item.setSt_dttm(
						obj.has(JsonKey.st_dttm.name()) && !obj.isNull(JsonKey.st_dttm.name()) ?
								obj.getString(JsonKey.st_dttm.name()) : "");
				item.setEd_dttm(
						obj.has(JsonKey.ed_dttm.name()) && !obj.isNull(JsonKey.ed_dttm.name()) ?
								obj.getString(JsonKey.ed_dttm.name()) : "");
			}
			catch ( JSONException err )
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + err.getMessage() );
			}
			return item;
		}

		return null;
	}

	/**
	 * JSON 문자열 -> list 변환 함수
	 * @param strJSON
	 * @return List<ItemAppAttendanceTime> 변환된 근태 리스트
	 */
	public static List<ItemAppAttendanceTime> convStringToList(String strJSON)
	{
		// Never returns null: null, empty or malformed input gives an empty list.
		List<ItemAppAttendanceTime> list  = new ArrayList<>();

		if ( strJSON != null && !strJSON.equalsIgnoreCase("") )
		{
			try
			{
				JSONArray jsonList 		= new JSONArray(strJSON);

				for ( int i = 0 ; i < jsonList.length() ; i++ )
				{
					// A non-object element such as a number throws here. The silent catch below
					// keeps earlier items and drops that element and all later ones.
					JSONObject obj = jsonList.getJSONObject(i);

					ItemAppAttendanceTime item = new ItemAppAttendanceTime();
					item.setDttm_type(
							obj.has(JsonKey.dttm_type.name()) && !obj.isNull(JsonKey.dttm_type.name()) ?
									obj.getString(JsonKey.dttm_type.name()) : "");
					item.setSt_dttm(
							obj.has(JsonKey.st_dttm.name()) && !obj.isNull(JsonKey.st_dttm.name()) ?
									obj.getString(JsonKey.st_dttm.name()) : "");
					item.setEd_dttm(
							obj.has(JsonKey.ed_dttm.name()) && !obj.isNull(JsonKey.ed_dttm.name()) ?
									obj.getString(JsonKey.ed_dttm.name()) : "");

					list.add(item);
				}
			}
			catch ( JSONException ignore ){}
		}

		return list;
	}

	public String getDttm_type() {
		return dttm_type;
	}

	public String getEd_dttm() {
		return ed_dttm;
	}

	public String getSt_dttm() {
		return st_dttm;
	}

	public void setDttm_type(String dttm_type) {
		this.dttm_type = dttm_type;
	}

	public void setEd_dttm(String ed_dttm) {
		this.ed_dttm = ed_dttm;
	}

	public void setSt_dttm(String st_dttm) {
		this.st_dttm = st_dttm;
	}
}
