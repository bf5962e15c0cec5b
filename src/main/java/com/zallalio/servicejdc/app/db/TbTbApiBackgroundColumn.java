/*
 * Names the three columns for background API calls. Each has a field id equal to its constant name
 * and a field index equal to its ordinal, 0 to 2.
 */
package com.zallalio.servicejdc.app.db;

/**
 * api background call
 */


public enum TbTbApiBackgroundColumn {
	AB_id("AB_id",0),
	AB_api_url("AB_api_url",1),
	AB_param("AB_param",2);

	private String field_id;
	private long field_index;

	TbTbApiBackgroundColumn (String field_id, long field_index) 
	{
		this.field_id = field_id;
		this.field_index = field_index;
	}

	public String getField_id() {
		return field_id;
	}

	public long getField_index() {
		return field_index;
	}
	
	/**
	 * Changes the single shared constant for every caller in the process.
	 */
	public void setField_id(String field_id) {
		this.field_id = field_id;
	}

	public void setField_index(long field_index) {
		this.field_index = field_index;
	}
}
