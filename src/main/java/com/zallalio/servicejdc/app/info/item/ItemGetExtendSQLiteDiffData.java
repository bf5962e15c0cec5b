/*
 * Holds one table's worth of change data read from JSON by Gson: the table name and key, the
 * insert field names, the rows to insert and the values to delete. Each field maps to a snake_case
 * JSON key through @SerializedName, and @Expose keeps it included when Gson is set to serialize
 * only exposed fields.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemGetExtendSQLiteDiffData implements Serializable{


	/**
	 * Each inner list is one row of string values; no length or order is enforced here.
	 */
	@Expose
	@SerializedName("insert_data")
	private List<List<String>> insertData;
	
	@Expose
	@SerializedName("insert_field")
	private List<String> insertField;
	
	/**
	 * A flat list of strings with no structure beyond what the producer gives it.
	 */
	@Expose
	@SerializedName("delete_data")
	private List<String> deleteData;
	
	@Expose
	@SerializedName("table_key")
	private String tableKey;
	
	@Expose
	@SerializedName("table_name")
	private String tableName;


	public List<String> getDeleteData() {
		return deleteData;
	}

	public List<List<String>> getInsertData() {
		return insertData;
	}

	public List<String> getInsertField() {
		return insertField;
	}
	
	public String getTableKey() {
		return tableKey;
	}

	public String getTableName() {
		return tableName;
	}

	public void setDeleteData(List<String> deleteData) {
		this.deleteData = deleteData;
	}

	public void setInsertData(List<List<String>> insertData) {
		this.insertData = insertData;
	}
	
	public void setInsertField(List<String> insertField) {
		this.insertField = insertField;
	}

	public void setTableKey(String tableKey) {
		this.tableKey = tableKey;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
}
