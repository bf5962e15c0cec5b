/*
 * Holds one linked-object record as eleven string fields and converts records to and from JSON
 * with the org.json library. Writing reads each field through its getter and stores it under the
 * name of the matching JsonKey constant. Reading does the reverse and fills any missing or
 * JSON-null key with an empty string. The list converters repeat the same per-record mapping over
 * a JSON array, and convListToString only wraps convListToJSONArray. RP_APP_AssociatedFieldType
 * turns a type code string into a constant and falls back to noset.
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
 *
 * 정보 - 임의 항목 연계 정보 접근 오브젝트
 */
public class ItemAppAssociatedObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Log tag used only when convStringToItem reports a JSON parse error.
	 */
	private static final String TAG = "ItemAppAssociatedObject";

	/**
	 * All eleven fields start as empty strings, so a fresh instance writes every key with ""
	 * instead of leaving keys out.
	 */
	private String strObject_id = "";
	private String strObject_section_sn = "";
	private String strObject_type = "";
	private String strObject_src_table = "";
	private String strObject_src_show_col = "";
	private String strObject_src_cond_cols = "";
	private String strObject_form_cond_items = "";
	private String strObject_cond_operator = "";
	private String strObject_cond_use_section_items = "";
	/**
	 * These two fields lack the str prefix but are read and written exactly like the others, under
	 * keys object_form_cond_items_def and object_src_cond_cols_type.
	 */
	private String object_form_cond_items_def = "";
	private String object_src_cond_cols_type = "";

	/**
	 * Each constant pairs a code string, equal to its own name here, with an index; noset (index
	 * 999) is the value returned for any code that matches nothing.
	 */
	public enum RP_APP_AssociatedFieldType {
		item("item", 0),
		table_item("table_item", 1),
		section_block("section_block", 2),
		section_blocktable("section_blocktable", 3),


		noset(			"noset",	999);

		private String code;
		private int index;

		RP_APP_AssociatedFieldType(String code, int index)
		{
			this.code	= code;
			this.index 	= index;
		}

		/**
		 * Linear scan with exact, case-sensitive equals against each code. Null, "" or "Item" all
		 * return noset instead of throwing as valueOf would, so callers must check for noset.
		 */
		public static RP_APP_AssociatedFieldType getRP_APP_AssociatedFieldType(String code)
		{
			for ( RP_APP_AssociatedFieldType o : RP_APP_AssociatedFieldType.values() )
			{
				if (code != null && code.equals(o.getCode()))
				{
					return o;
				}
			}
			return RP_APP_AssociatedFieldType.noset;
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
	 * The constant names are used verbatim through name() as the JSON keys, so renaming a constant
	 * changes the output format and stops older JSON strings from being read back into that field.
	 */
	public enum JsonKey {
		object_id,
		object_section_sn,
		object_type,
		object_src_table,
		object_src_show_col,
		object_src_cond_cols,
		object_form_cond_items,
		object_cond_operator,
		object_cond_use_section_items,
		object_form_cond_items_def,
		object_src_cond_cols_type,
	}

	/**
	 * ObjectData Item -> JSON 변환 함수
	 *
	 * @param item
	 * @return ObjectData Item 형식의 JSON 문자열
	 */
	public static String convItemToString(ItemAppAssociatedObject item)
	{
		// Created before the null check, so a null item yields the string "{}".
		JSONObject obj = new JSONObject();

		if ( item != null )
		{
			// A JSONException from put is swallowed; keys already written stay in obj, so the
			// returned string can hold only some of the fields.
			try
			{
				// If a setter was given null, org.json's put with a null value removes the key, so
				// that field is missing from the output rather than written as "".
				obj.put(JsonKey.object_id.name(), 					item.getObject_id());
				obj.put(JsonKey.object_section_sn.name(), 			item.getObject_section_sn());
				obj.put(JsonKey.object_type.name(), 				item.getObject_type());
				obj.put(JsonKey.object_src_table.name(), 			item.getObject_src_table());
				obj.put(JsonKey.object_src_show_col.name(), 		item.getObject_src_show_col());
				obj.put(JsonKey.object_src_cond_cols.name(), 		item.getObject_src_cond_cols());
				obj.put(JsonKey.object_form_cond_items.name(), 		item.getObject_form_cond_items());
				obj.put(JsonKey.object_cond_operator.name(), 		item.getObject_cond_operator());
				obj.put(JsonKey.object_cond_use_section_items.name(), 		item.getObject_cond_use_section_items());
				obj.put(JsonKey.object_form_cond_items_def.name(), 		item.getObject_form_cond_items_def());
				obj.put(JsonKey.object_src_cond_cols_type.name(), 		item.getObject_src_cond_cols_type());
			}
			catch ( JSONException ignore ) { }
		}
		return obj.toString();
	}

	/**
	 * list -> JSONArray 변환 함수
	 *
	 * @param list
	 * @return ObjectData Item 형식의 JSONArray
	 */
	public static JSONArray convListToJSONArray(List<ItemAppAssociatedObject> list)
	{
		// A null list gives an empty array, which convListToString turns into "[]" rather than
		// null.
		JSONArray array = new JSONArray();

		if (list != null)
		{
			// The try wraps the whole loop, so an exception on one element stops the loop; objects
			// already added stay in the array and later elements are skipped.
			try
			{
				for ( int i = 0 ; i < list.size() ; i++ )
				{
					JSONObject obj = new JSONObject();
					obj.put(JsonKey.object_id.name(), 					list.get(i).getObject_id());
					obj.put(JsonKey.object_section_sn.name(), 			list.get(i).getObject_section_sn());
					obj.put(JsonKey.object_type.name(), 				list.get(i).getObject_type());
					obj.put(JsonKey.object_src_table.name(), 			list.get(i).getObject_src_table());
					obj.put(JsonKey.object_src_show_col.name(), 		list.get(i).getObject_src_show_col());
					obj.put(JsonKey.object_src_cond_cols.name(), 		list.get(i).getObject_src_cond_cols());
					obj.put(JsonKey.object_form_cond_items.name(), 		list.get(i).getObject_form_cond_items());
					obj.put(JsonKey.object_cond_operator.name(), 		list.get(i).getObject_cond_operator());
					obj.put(JsonKey.object_cond_use_section_items.name(), 		list.get(i).getObject_cond_use_section_items());
					obj.put(JsonKey.object_form_cond_items_def.name(), 		list.get(i).getObject_form_cond_items_def());
					obj.put(JsonKey.object_src_cond_cols_type.name(), 		list.get(i).getObject_src_cond_cols_type());
					array.put(obj);
				}
			}
			catch ( JSONException ignore ) { }
		}

		return array;
	}

	/**
	 * 연계 오브젝트 리스트 -> JSONArray 문자열 변환 함수
	 *
	 * @param listCord -  연계 오브젝트 리스트
	 * @return JSON Array 문자열
	 */
	public static String convListToString(List<ItemAppAssociatedObject> listCord)
	{
		// Same per-field mapping as convItemToString. For example, a two-element list becomes
		// [{...},{...}] and a null list becomes "[]".
		JSONArray array = convListToJSONArray(listCord);

		return array.toString();
	}

	/**
	 * JSON 문자열 -> ObjectData Item 변환 함수
	 *
	 * @param strJSON
	 * @return 변환된 연계 오브젝트
	 */
	public static ItemAppAssociatedObject convStringToItem( String strJSON )
	{
		// Null or empty input returns null at once, with no log entry.
		if ( strJSON != null && !strJSON.equalsIgnoreCase("") )
		{
			// Stays null if the JSONObject constructor throws, so malformed text returns null
			// after a verbose log entry.
			ItemAppAssociatedObject item = null;
			try
			{
				JSONObject obj = new JSONObject(strJSON);

				item = new ItemAppAssociatedObject();
				// Each field uses the same rule: if the key is present and not JSON null, take
				// getString, otherwise "". For example, {"object_id":null,"object_type":"item"}
				// gives object_id "", object_type "item" and "" for the other nine fields.
				item.setObject_id(
						obj.has(JsonKey.object_id.name()) && !obj.isNull(JsonKey.object_id.name()) ?
								obj.getString(JsonKey.object_id.name()) : "");
				item.setObject_section_sn(
						obj.has(JsonKey.object_section_sn.name()) && !obj.isNull(JsonKey.object_section_sn.name()) ?
								obj.getString(JsonKey.object_section_sn.name()) : "");
				item.setObject_type(
						obj.has(JsonKey.object_type.name()) && !obj.isNull(JsonKey.object_type.name()) ?
								obj.getString(JsonKey.object_type.name()) : "");
				item.setObject_src_table(
						obj.has(JsonKey.object_src_table.name()) && !obj.isNull(JsonKey.object_src_table.name()) ?
								obj.getString(JsonKey.object_src_table.name()) : "");
				item.setObject_src_show_col(
						obj.has(JsonKey.object_src_show_col.name()) && !obj.isNull(JsonKey.object_src_show_col.name()) ?
								obj.getString(JsonKey.object_src_show_col.name()) : "");

				item.setObject_src_cond_cols(
						obj.has(JsonKey.object_src_cond_cols.name()) && !obj.isNull(JsonKey.object_src_cond_cols.name()) ?
								obj.getString(JsonKey.object_src_cond_cols.name()) : "");

				item.setObject_form_cond_items(
						obj.has(JsonKey.object_form_cond_items.name()) && !obj.isNull(JsonKey.object_form_cond_items.name()) ?
								obj.getString(JsonKey.object_form_cond_items.name()) : "");

				item.setObject_cond_operator(
						obj.has(JsonKey.object_cond_operator.name()) && !obj.isNull(JsonKey.object_cond_operator.name()) ?
								obj.getString(JsonKey.object_cond_operator.name()) : "");

				item.setObject_cond_use_section_items(
						obj.has(JsonKey.object_cond_use_section_items.name()) && !obj.isNull(JsonKey.object_cond_use_section_items.name()) ?
								obj.getString(JsonKey.object_cond_use_section_items.name()) : "");

				item.setObject_form_cond_items_def(
						obj.has(JsonKey.object_form_cond_items_def.name()) && !obj.isNull(JsonKey.object_form_cond_items_def.name()) ?
								obj.getString(JsonKey.object_form_cond_items_def.name()) : "");

				item.setObject_src_cond_cols_type(
						obj.has(JsonKey.object_src_cond_cols_type.name()) && !obj.isNull(JsonKey.object_src_cond_cols_type.name()) ?
								obj.getString(JsonKey.object_src_cond_cols_type.name()) : "");
			}
			catch ( JSONException err )
			{
				// The error is only logged. If it happens after the item was created, the item is
				// still returned with the fields set so far and "" in the rest.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + err.getMessage() );
			}
			return item;
		}

		return null;
	}

	/**
	 * JSONArray 문자열 -> 연계 오브젝트 리스트 변환 함수
	 * @param strJSON
	 * @return List<ItemAppAssociatedObject>
	 */
	public static List<ItemAppAssociatedObject> convStringToList(String strJSON)
	{
		// The result is never null: null, empty or malformed input all give an empty list.
		List<ItemAppAssociatedObject> list  = new ArrayList<>();

		if ( strJSON != null && !strJSON.equalsIgnoreCase("") )
		{
			try
			{
				// A parse failure here is caught below with no log entry, unlike in
				// convStringToItem, and the empty list is returned.
				JSONArray jsonList = new JSONArray(strJSON);

				for ( int i = 0 ; i < jsonList.length() ; i++ )
				{
					// getJSONObject throws when an element is not an object. For
					// [{"object_id":"a"},5,{"object_id":"b"}], the loop stops at 5, and the list
					// holds only the "a" item.
					JSONObject obj = jsonList.getJSONObject(i);

					ItemAppAssociatedObject item = new ItemAppAssociatedObject();

					item.setObject_id(
							obj.has(JsonKey.object_id.name()) && !obj.isNull(JsonKey.object_id.name()) ?
									obj.getString(JsonKey.object_id.name()) : "");
					item.setObject_section_sn(
							obj.has(JsonKey.object_section_sn.name()) && !obj.isNull(JsonKey.object_section_sn.name()) ?
									obj.getString(JsonKey.object_section_sn.name()) : "");
					item.setObject_type(
							obj.has(JsonKey.object_type.name()) && !obj.isNull(JsonKey.object_type.name()) ?
									obj.getString(JsonKey.object_type.name()) : "");
					item.setObject_src_table(
							obj.has(JsonKey.object_src_table.name()) && !obj.isNull(JsonKey.object_src_table.name()) ?
									obj.getString(JsonKey.object_src_table.name()) : "");
					item.setObject_src_show_col(
							obj.has(JsonKey.object_src_show_col.name()) && !obj.isNull(JsonKey.object_src_show_col.name()) ?
									obj.getString(JsonKey.object_src_show_col.name()) : "");

					item.setObject_src_cond_cols(
							obj.has(JsonKey.object_src_cond_cols.name()) && !obj.isNull(JsonKey.object_src_cond_cols.name()) ?
									obj.getString(JsonKey.object_src_cond_cols.name()) : "");

					item.setObject_form_cond_items(
							obj.has(JsonKey.object_form_cond_items.name()) && !obj.isNull(JsonKey.object_form_cond_items.name()) ?
									obj.getString(JsonKey.object_form_cond_items.name()) : "");

					item.setObject_cond_operator(
							obj.has(JsonKey.object_cond_operator.name()) && !obj.isNull(JsonKey.object_cond_operator.name()) ?
									obj.getString(JsonKey.object_cond_operator.name()) : "");

					item.setObject_cond_use_section_items(
							obj.has(JsonKey.object_cond_use_section_items.name()) && !obj.isNull(JsonKey.object_cond_use_section_items.name()) ?
									obj.getString(JsonKey.object_cond_use_section_items.name()) : "");

					item.setObject_form_cond_items_def(
							obj.has(JsonKey.object_form_cond_items_def.name()) && !obj.isNull(JsonKey.object_form_cond_items_def.name()) ?
									obj.getString(JsonKey.object_form_cond_items_def.name()) : "");

					item.setObject_src_cond_cols_type(
							obj.has(JsonKey.object_src_cond_cols_type.name()) && !obj.isNull(JsonKey.object_src_cond_cols_type.name()) ?
									obj.getString(JsonKey.object_src_cond_cols_type.name()) : "");

					// The item is added only after all eleven fields are set, so an exception
					// partway through one element never leaves a half-filled item in the list.
					list.add(item);
				}
			}
			catch ( JSONException ignore ){}

		}

		return list;
	}

	public String getObject_cond_operator() {
		return strObject_cond_operator;
	}

	public String getObject_cond_use_section_items() {
		return strObject_cond_use_section_items;
	}

	public String getObject_form_cond_items() {
		return strObject_form_cond_items;
	}

	public String getObject_form_cond_items_def() {
		return object_form_cond_items_def;
	}

	public String getObject_id() {
		return strObject_id;
	}

	public String getObject_section_sn() {
		return strObject_section_sn;
	}

	public String getObject_src_cond_cols() {
		return strObject_src_cond_cols;
	}

	public String getObject_src_cond_cols_type() {
		return object_src_cond_cols_type;
	}

	public String getObject_src_show_col() {
		return strObject_src_show_col;
	}

	public String getObject_src_table() {
		return strObject_src_table;
	}

	public String getObject_type() {
		return strObject_type;
	}

	public void setObject_cond_operator(String strObject_cond_operator) {
		this.strObject_cond_operator = strObject_cond_operator;
	}

	public void setObject_cond_use_section_items(
			String strObject_cond_use_section_items) {
		this.strObject_cond_use_section_items = strObject_cond_use_section_items;
	}

	public void setObject_form_cond_items(String strObject_form_cond_items) {
		this.strObject_form_cond_items = strObject_form_cond_items;
	}

	public void setObject_form_cond_items_def(String object_form_cond_items_def) {
		this.object_form_cond_items_def = object_form_cond_items_def;
	}

	public void setObject_id(String strObject_id) {
		this.strObject_id = strObject_id;
	}

	public void setObject_section_sn(String strObject_section_sn) {
		this.strObject_section_sn = strObject_section_sn;
	}

	public void setObject_src_cond_cols(String strObject_src_cond_cols) {
		this.strObject_src_cond_cols = strObject_src_cond_cols;
	}

	public void setObject_src_cond_cols_type(String object_src_cond_cols_type) {
		this.object_src_cond_cols_type = object_src_cond_cols_type;
	}

	public void setObject_src_show_col(String strObject_src_show_col) {
		this.strObject_src_show_col = strObject_src_show_col;
	}

	public void setObject_src_table(String strObject_src_table) {
		this.strObject_src_table = strObject_src_table;
	}

	public void setObject_type(String strObject_type) {
		this.strObject_type = strObject_type;
	}
}
