/*
 * Forms-attachment columns, identical to BaseDBSettings.TbFormsAttachColumn plus
 * FA_app_cache_type, added last at ordinal 12.
 */
package com.zallalio.servicejdc.app.db;

/**
 *  TB_forms_attach
 */


public enum TbFormsAttachColumn {
	FA_file_id,
    FA_form_sn,
    FA_form_id,
    FA_reply_user_id,
    FA_att_path,
    FA_att_url,
    FA_att_thumbnail,
    FA_att_desc,
    FA_app_is_download,
    FA_app_is_download_tb,
    FA_app_is_upload,
    FA_app_imagesize,
    FA_app_cache_type
}
