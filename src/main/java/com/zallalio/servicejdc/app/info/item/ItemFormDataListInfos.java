/*
 * Converts form list items to and from JSON text by hand with org.json. Writing goes through
 * convItemToString or convListToJSONArray, which put order_num, title and val and then call
 * writeTableFields for the section and table data. Reading goes through convStringToItem or
 * convStringToList, which read the same three keys with defaults and then call readTableFields,
 * which in turn uses readStringList and readTableRows. convStringToList also sorts its result by
 * order_num, and JSON errors are caught, so callers get partial or empty results rather than
 * exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFormDataListInfos implements Serializable {
	private static final long			serialVersionUID	= 1L;

	private static final String			TAG					= ItemFormDataListInfos.class
																	.getSimpleName();

	/**
	 * One row of a table section, holding a row number and its cell values in order; it is written
	 * as an object with row_sn and value by convTableRowsToJSONArray and read back by
	 * readTableRows, where a missing row_sn becomes 0.
	 */
	public static class ItemTableRow implements Serializable {
		private static final long	serialVersionUID	= 1L;

		private int					intRow_sn;

		private List<String>		lstValue			= new ArrayList<String>();

		public int getRow_sn() {
			return intRow_sn;
		}

		public List<String> getValue() {
			return lstValue;
		}

		public void setRow_sn(int intRow_sn) {
			this.intRow_sn = intRow_sn;
		}

		public void setValue(List<String> lstValue) {
			this.lstValue = lstValue;
		}
	}

	/**
	 * Json Key Name
	 * 
	 */
	public enum JsonKey {
		/**
		 * The constant names are the JSON keys themselves, used through name(), so renaming a
		 * constant changes the key written and stops existing text from being read into that
		 * field.
		 */
		order_num, title, val, section_type, section_id, table_item, table_rows, tables, row_sn, value
	}

	/**
	 * A null item yields "{}". Because one try wraps every put, a JSONException leaves only the
	 * keys written before it in the output.
	 */
	public static String convItemToString(ItemFormDataListInfos item) {
		JSONObject objData = new JSONObject();
		if (item != null) {
			try {
				objData.put(JsonKey.order_num.name(), item.getOrder_num());
				objData.put(JsonKey.title.name(), item.getTitle());
				objData.put(JsonKey.val.name(), item.getVal());
				writeTableFields(objData, item);
			} catch (JSONException e) {
				/*
				 * DO NOTHING
				 */
			}
		}
		return objData.toString();
	}

	/**
	 * Builds one object per item, in list order, with the same keys as convItemToString. The
	 * single try around the loop means a JSONException ends the loop and returns only the items
	 * already added; a null list yields an empty array.
	 */
	public static JSONArray convListToJSONArray(
			List<ItemFormDataListInfos> lstData) {
		JSONArray arrData = new JSONArray();
		if (lstData != null) {
			try {
				for (int indxOrder = 0; indxOrder < lstData.size(); indxOrder++) {
					JSONObject objData = new JSONObject();
					objData.put(JsonKey.order_num.name(), lstData
							.get(indxOrder).getOrder_num());
					objData.put(JsonKey.title.name(),
							lstData.get(indxOrder).getTitle());
					objData.put(JsonKey.val.name(),
							lstData.get(indxOrder).getVal());
					writeTableFields(objData, lstData.get(indxOrder));
					arrData.put(objData);
				}
			} catch (JSONException e) {
				/*
				 * DO NOTHING
				 */
			}
		}
		return arrData;
	}

	public static String convListToString(List<ItemFormDataListInfos> lstData) {
		return convListToJSONArray(lstData).toString();
	}

	private static JSONArray convStringListToJSONArray(List<String> lstStr) {
		JSONArray arrData = new JSONArray();
		if (lstStr != null) {
			for (int indxData = 0; indxData < lstStr.size(); indxData++) {
				arrData.put(lstStr.get(indxData));
			}
		}
		return arrData;
	}

	public static ItemFormDataListInfos convStringToItem(String strItem) {
		ItemFormDataListInfos item = null;
		// Only null and the exact empty string are skipped here, returning null; whitespace or
		// other non-JSON text reaches the parser, which throws and leaves item null.
		if (strItem != null && !strItem.equalsIgnoreCase("")) {
			try {
				JSONObject objData = new JSONObject(strItem);
				// The item exists before its fields are read, so a later failure returns it half
				// filled. For example, order_num "x" makes getInt throw, leaving order_num at 0
				// and title and val null instead of the -1 and "" defaults.
				item = new ItemFormDataListInfos();
				item.setOrder_num((objData.has(JsonKey.order_num.name()) && !objData
						.isNull(JsonKey.order_num.name())) ? objData
						.getInt(JsonKey.order_num.name()) : -1);
				item.setTitle((objData.has(JsonKey.title.name()) && !objData
						.isNull(JsonKey.title.name())) ? objData
						.getString(JsonKey.title.name()) : "");
				item.setVal((objData.has(JsonKey.val.name()) && !objData
						.isNull(JsonKey.val.name())) ? objData
						.getString(JsonKey.val.name()) : "");
				readTableFields(objData, item);
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + e.getMessage());
			}
		}
		return item;
	}

	/**
	 * Null or empty text yields an empty list. The first element that is not an object, or any
	 * unreadable value, ends parsing, and the items read so far are kept.
	 */
	public static List<ItemFormDataListInfos> convStringToList(String strList) {
		List<ItemFormDataListInfos> lstData = new ArrayList<ItemFormDataListInfos>();
		if (strList != null && !strList.equalsIgnoreCase("")) {
			try {
				JSONArray arrData = new JSONArray(strList);
				for (int indxOrder = 0; indxOrder < arrData.length(); indxOrder++) {
					JSONObject objData = arrData.getJSONObject(indxOrder);
					ItemFormDataListInfos item = new ItemFormDataListInfos();
					item.setOrder_num((objData.has(JsonKey.order_num.name()) && !objData
							.isNull(JsonKey.order_num.name())) ? objData
							.getInt(JsonKey.order_num.name()) : -1);
					item.setTitle((objData.has(JsonKey.title.name()) && !objData
							.isNull(JsonKey.title.name())) ? objData
							.getString(JsonKey.title.name()) : "");
					item.setVal((objData.has(JsonKey.val.name()) && !objData
							.isNull(JsonKey.val.name())) ? objData
							.getString(JsonKey.val.name()) : "");
					readTableFields(objData, item);
					lstData.add(item);
				}
			} catch (JSONException e) {
				/*
				 * DO NOTHING
				 */
			}
			// Sorting runs even after a parse failure. For example, order_num values 3, missing
			// and 1 come back as -1, 1, 3, since a missing order_num reads as -1; Collections.sort
			// is stable, so equal numbers keep their array order.
			lstData = sortData(lstData);
		}

		return lstData;
	}

	private static JSONArray convTableRowsToJSONArray(
			List<ItemTableRow> lstTableRow) throws JSONException {
		JSONArray arrData = new JSONArray();
		if (lstTableRow != null) {
			for (int indxTable = 0; indxTable < lstTableRow.size(); indxTable++) {
				JSONObject objTable = new JSONObject();
				objTable.put(JsonKey.row_sn.name(), lstTableRow.get(indxTable)
						.getRow_sn());
				objTable.put(JsonKey.value.name(),
						convStringListToJSONArray(lstTableRow
								.get(indxTable).getValue()));
				arrData.put(objTable);
			}
		}
		return arrData;
	}

	/**
	 * Returns an empty list when the key is absent, null or holds anything but an array, so a
	 * plain string under table_item is dropped without error.
	 */
	private static List<String> readStringList(JSONObject objItem,
			String strKeyJsonField) throws JSONException {
		List<String> lstData = new ArrayList<String>();
		if (objItem.has(strKeyJsonField)
				&& !objItem.isNull(strKeyJsonField)) {
			Object objData = objItem
					.get(strKeyJsonField);
			if (objData instanceof JSONArray) {
				JSONArray arrData = (JSONArray) objData;
				for (int indxData = 0; indxData < arrData.length(); indxData++) {
					// optString turns numbers and other non-string elements into their text form,
					// so the list holds only strings.
					lstData.add(arrData.optString(
							indxData, ""));
				}
			}
		}
		return lstData;
	}

	/**
	 * Each absent or null key gets a default that matches the field initialisers: section_type
	 * "0", and section_id and table_rows "". table_rows is read as one string, separate from the
	 * tables array.
	 */
	private static void readTableFields(JSONObject objItem,
			ItemFormDataListInfos item) throws JSONException {
		item.setSection_type((objItem.has(JsonKey.section_type.name()) && !objItem
				.isNull(JsonKey.section_type.name())) ? objItem
				.getString(JsonKey.section_type.name()) : "0");
		item.setSection_id((objItem.has(JsonKey.section_id.name()) && !objItem
				.isNull(JsonKey.section_id.name())) ? objItem
				.getString(JsonKey.section_id.name()) : "");
		item.setTable_rows((objItem.has(JsonKey.table_rows.name()) && !objItem
				.isNull(JsonKey.table_rows.name())) ? objItem
				.getString(JsonKey.table_rows.name()) : "");
		item.setTable_item(readStringList(objItem, JsonKey.table_item.name()));
		item.setTables(readTableRows(objItem));
	}

	/**
	 * A non-array tables value gives an empty list, but every element must be an object.
	 * getJSONObject throws otherwise, and that exception ends the whole item read in the caller.
	 */
	private static List<ItemTableRow> readTableRows(JSONObject objItem)
			throws JSONException {
		List<ItemTableRow> lstTableRows = new ArrayList<ItemTableRow>();
		if (objItem.has(JsonKey.tables.name())
				&& !objItem.isNull(JsonKey.tables
						.name())) {
			Object objData = objItem
					.get(JsonKey.tables.name());
			if (objData instanceof JSONArray) {
				JSONArray arrData = (JSONArray) objData;
				for (int indxData = 0; indxData < arrData.length(); indxData++) {
					JSONObject objTable = arrData.getJSONObject(indxData);
					ItemTableRow itemTableRow = new ItemTableRow();
					itemTableRow.setRow_sn((objTable
							.has(JsonKey.row_sn.name()) && !objTable
							.isNull(JsonKey.row_sn.name())) ? objTable
							.getInt(JsonKey.row_sn.name()) : 0);
					itemTableRow.setValue(readStringList(objTable,
							JsonKey.value.name()));
					lstTableRows.add(itemTableRow);
				}
			}
		}
		return lstTableRows;
	}

	/**
	 * Sorts in place and returns the same list. It compares with explicit branches instead of
	 * subtraction, so extreme order_num values cannot overflow the comparison.
	 */
	private static List<ItemFormDataListInfos> sortData(
			List<ItemFormDataListInfos> lstDataFormList) {
		Collections.sort(lstDataFormList,
				new Comparator<ItemFormDataListInfos>() {
					@Override
					public int compare(ItemFormDataListInfos o1,
							ItemFormDataListInfos o2) {
						int res;
						if (o1.getOrder_num() > o2.getOrder_num()) {
							res = 1;
						} else if (o1.getOrder_num() < o2
								.getOrder_num()) {
							res = -1;
						} else {
							res = 0;
						}
						return res;
					}
				});
		return lstDataFormList;
	}

	private static void writeTableFields(JSONObject objItemJson,
			ItemFormDataListInfos itemList) throws JSONException {
		objItemJson.put(JsonKey.section_type.name(),
				itemList.getSection_type());
		objItemJson
				.put(JsonKey.section_id.name(), itemList.getSection_id());
		objItemJson
				.put(JsonKey.table_item.name(),
						convStringListToJSONArray(itemList.getTable_item()));
		objItemJson
				.put(JsonKey.table_rows.name(), itemList.getTable_rows());
		objItemJson
				.put(JsonKey.tables.name(),
						convTableRowsToJSONArray(itemList.getTables()));
	}

	/**
	 * The Gson names repeat the JsonKey names, so Gson output and the manual conversion use the
	 * same keys for these fields; ItemTableRow carries no such annotations.
	 */
	@Expose
	@SerializedName("order_num")
	private int					intOrder_num;

	@Expose
	@SerializedName("title")
	private String				strTitle;

	@Expose
	@SerializedName("val")
	private String				strVal;

	@Expose
	@SerializedName("section_type")
	private String				strSection_type		= "0";

	@Expose
	@SerializedName("section_id")
	private String				strSection_id		= "";

	@Expose
	@SerializedName("table_item")
	private List<String>		lstTable_item		= new ArrayList<String>();

	@Expose
	@SerializedName("table_rows")
	private String				strTable_rows		= "";

	@Expose
	@SerializedName("tables")
	private List<ItemTableRow>	lstTables			= new ArrayList<ItemFormDataListInfos.ItemTableRow>();

	public int getOrder_num() {
		return intOrder_num;
	}

	public String getSection_id() {
		return strSection_id;
	}

	public String getSection_type() {
		return strSection_type;
	}

	public List<String> getTable_item() {
		return lstTable_item;
	}

	public String getTable_rows() {
		return strTable_rows;
	}

	public List<ItemTableRow> getTables() {
		return lstTables;
	}

	public String getTitle() {
		return strTitle;
	}

	public String getVal() {
		return strVal;
	}

	/**
	 * Compares the section_type text with "1" and "5" only; a null section_type gives false,
	 * because equalsIgnoreCase returns false for null.
	 */
	public boolean isTableInfo() {
		return ("1".equalsIgnoreCase(getSection_type())
				|| "5".equalsIgnoreCase(getSection_type()));
	}

	public void setOrder_num(int intOrder_num) {
		this.intOrder_num = intOrder_num;
	}

	public void setSection_id(String strSection_id) {
		this.strSection_id = strSection_id;
	}

	public void setSection_type(String strSection_type) {
		this.strSection_type = strSection_type;
	}

	/**
	 * The setters store the given list itself and the getters return it, so changing a returned
	 * list changes the item. A null list is stored as given, and the writers turn it into an empty
	 * array.
	 */
	public void setTable_item(List<String> lstTable_item) {
		this.lstTable_item = lstTable_item;
	}

	public void setTable_rows(String strTable_rows) {
		this.strTable_rows = strTable_rows;
	}

	public void setTables(List<ItemTableRow> lstTables) {
		this.lstTables = lstTables;
	}

	public void setTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public void setVal(String strVal) {
		this.strVal = strVal;
	}
}
