/*
 * Names the error-log columns. Each field id repeats the constant name, and each field index
 * starts equal to the ordinal, 0 for EL_key through 6 for EL_errtrace.
 */
package com.zallalio.servicejdc.app.db;

/**
 * error log
 */


public enum TbErrorLogMsgColumn {
	EL_key("EL_key",0),
	EL_timestamp("EL_timestamp",1),
	EL_date_time("EL_date_time",2),
	EL_log_case("EL_log_case",3),
	EL_errcode("EL_errcode",4),
	EL_errmsg("EL_errmsg",5),
	EL_errtrace("EL_errtrace",6);

	private String field_id;
	private long field_index;

	TbErrorLogMsgColumn (String field_id, long field_index) 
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
	 * Setters change the shared constant process-wide, and afterwards the index need not match
	 * ordinal().
	 */
	public void setField_id(String field_id) {
		this.field_id = field_id;
	}

	public void setField_index(long field_index) {
		this.field_index = field_index;
	}
}
