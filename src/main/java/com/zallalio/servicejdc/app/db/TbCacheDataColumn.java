/*
 * Names the cache-data columns. Each field id repeats the constant name, and each field index
 * starts equal to the ordinal, 0 for CD_tag through 6 for CD_isAlarm.
 */
package com.zallalio.servicejdc.app.db;

/**
 * cache data
 */


public enum TbCacheDataColumn {
	CD_tag("CD_tag",0),
	CD_type("CD_type",1),
	CD_data("CD_data",2),
	CD_dttm("CD_dttm",3),
	CD_isEncrypt("CD_isEncrypt",4),
	CD_isCompress("CD_isCompress",5),
	CD_isAlarm("CD_isAlarm",6);

	private String field_id;
	private long field_index;

	TbCacheDataColumn (String field_id, long field_index) 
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
	 * Setters change the shared constant, so an index set here is no longer tied to ordinal().
	 */
	public void setField_id(String field_id) {
		this.field_id = field_id;
	}

	public void setField_index(long field_index) {
		this.field_index = field_index;
	}
}
