/*
 * Names the API log columns. Each constant pairs a field id equal to its own name with a field
 * index equal to its ordinal, 0 for AL_key through 7 for AL_size.
 */
package com.zallalio.servicejdc.app.db;

/**
 * api log
 */


public enum TbApiLogColumn {
	AL_key("AL_key",0),
	AL_api("AL_api",1),
	AL_timestamp("AL_timestamp",2),
	AL_logtag("AL_logtag",3),
	AL_date_time("AL_date_time",4),
	AL_status("AL_status",5),
	AL_errormsg("AL_errormsg",6),
	AL_size("AL_size",7);

	private String field_id;
	private long field_index;

	TbApiLogColumn (String field_id, long field_index) 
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
	 * Setters change the one shared constant for the whole process.
	 */
	public void setField_id(String field_id) {
		this.field_id = field_id;
	}

	public void setField_index(long field_index) {
		this.field_index = field_index;
	}
}
