/*
 * Lists attachment-file columns as bare constants, matching BaseDBSettings.TbAttachfileColumn
 * except for the extra AF_file_cache_type at ordinal 14.
 */
package com.zallalio.servicejdc.app.db;

/**
 *  TB_ATTACHFILE
 *         
 */


public enum TbAttachfileColumn {
	AF_file_id,
    AF_file_name,
    AF_file_size,
    AF_att_url,
    AF_att_desc,
    AF_file_source_path,
    AF_file_cache_path,
    AF_file_job_sn,
    AF_file_trace_sn,
    AF_app_is_upload,
    AF_app_orderby,
    AF_file_time,
    AF_file_form_sn,
    AF_file_form_id,
    AF_file_cache_type
}
