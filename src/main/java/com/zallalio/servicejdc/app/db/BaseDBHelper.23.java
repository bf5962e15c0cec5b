package com.zallalio.servicejdc.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

/**
 * SQLite helper that moves the app's local schema forward one version step at a time. Version 46
 * is the newest step handled in onUpgrade.
 */
public class BaseDBHelper extends SQLiteOpenHelper {
	private static final String logTag = BaseDBHelper.class.getSimpleName();

	private boolean Ready = true;
	private int DatabaseVersion = 46;
	private final Context context;

	@Override

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
		// The message mentions destroying data, but that happens only in the default branch. Known
		// versions are upgraded in place.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		// Ready stays false until case 46 is reached, so it is true only once the whole chain has
		// been walked.
		Ready = false;
		// The switch starts at the version on disk, not the target. The field's starting value is
		// replaced before any step runs.
		DatabaseVersion = oldVersion;

		// Nothing runs when the versions are equal.
		if (oldVersion < newVersion) {
		// All steps share one transaction, so a partly applied chain is committed only when it
		// reaches case 46.
		db.beginTransaction();
		// Each case falls through, so every later upgrade step runs as well
		switch (DatabaseVersion) {

			case 1: {
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_contact.name()
						+ " text");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_creator
								.name() + " text");
			}

			case 2: {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_forms_attach" + " ("
						+ BaseDBSettings.TbFormsAttachColumn.FA_file_id.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_form_id.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_att_path.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_att_url.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_att_thumbnail
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_att_desc.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_app_is_download
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_app_is_download_tb
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_app_imagesize
								.name()
						+ " TEXT, primary key( "
						+ BaseDBSettings.TbFormsAttachColumn.FA_file_id.name()
						+ "));");
			}

			case 3: {
				// The primary key is the pair (date, job_sn), so one job can hold one sort entry
				// per date.
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_task_sort" + " ("
						+ BaseDBSettings.TbTaskSortColumn.TS_date.name()
						+ " TEXT, "
						+ BaseDBSettings.TbTaskSortColumn.TS_job_sn.name()
						+ " TEXT, "
						+ BaseDBSettings.TbTaskSortColumn.TS_sort_id.name()
						+ " INTEGER, primary key( "
						+ BaseDBSettings.TbTaskSortColumn.TS_date.name() + ", "
						+ BaseDBSettings.TbTaskSortColumn.TS_job_sn.name()
						+ "));");
			}
			case 4: {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_keyword_data" + " ("
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_id.name()
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_type.name()
						+ " TEXT, "
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_text.name()
						+ " TEXT, "
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_datetime
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_count
								.name() + " INTEGER); ");
				
				db.execSQL("ALTER TABLE tb_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsColumn.FM_order_num.name() + " Integer");
				db.execSQL("ALTER TABLE tb_aid_text"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbAidTextColumn.AT_favorite.name() + " text");
				db.execSQL("ALTER TABLE tb_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsColumn.FM_fillable.name() + " text");
                db.execSQL("ALTER TABLE tb_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsColumn.FM_readable.name() + " text");
			}
			case 5: {
				// This fills the AT_favorite and FM_fillable columns added in case 4. Rows that
				// were null get 'N' and 'Y'; rows that already hold a value keep it.
				db.execSQL("Update "
						+ "tb_aid_text"
						+ " Set "
						+ BaseDBSettings.TbAidTextColumn.AT_favorite.name()
						+ "='N' Where "
						+ BaseDBSettings.TbAidTextColumn.AT_favorite.name()
						+ " is null");	
				db.execSQL("Update "
						+ "tb_forms"
						+ " Set "
						+ BaseDBSettings.TbFormsColumn.FM_fillable.name()
						+ "='Y' Where "
						+ BaseDBSettings.TbFormsColumn.FM_fillable.name()
						+ " is null");
			}
			case 6: {
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_my_opt_form_count
								.name() + " Integer default 0");
			}

			case 7: {
				// The key is (code_type, code_key). code_sort defaults to 9999 when it is not
				// given.
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_basecode" + " ("
						+ BaseDBSettings.TbBasecodeColumn.BC_code_type.name()
						+ " TEXT, "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_key.name()
						+ " TEXT, "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_name.name()
						+ " TEXT, "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_sort.name()
						+ " INTEGER default 9999, "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_mark.name()
						+ " TEXT, primary key( "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_type.name()
						+ ", "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_key.name()
						+ "));");
				
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_sn.name()
								+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_desc.name()
								+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_tracenote"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name()
								+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_tracenote"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name()
								+ " TEXT default ''");
				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_job_modify.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_app_is_send.name()
						+ " TEXT default ''");
				
				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_job_proc_status_sn.name()
						+ " TEXT default ''");

				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_job_proc_status_desc.name()
						+ " TEXT default ''");

				db.execSQL("ALTER TABLE tb_task_noteattach"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskNoteattachColumn.NA_app_orderby.name()
						+ " Integer default 0");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_creator_id.name()
						+ " TEXT");
			}

			case 8 : {
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_sales_name.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_taxid.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_tel.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_fax.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_address.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_bill_address.name()
						+ " TEXT default ''");
			}
			case 9 : {
				db.execSQL("ALTER TABLE tb_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsColumn.FM_bpm_flow_id.name()
                        + " Integer default -1");
				db.execSQL("ALTER TABLE tb_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsColumn.FM_form_category_name.name()
                        + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsColumn.FM_required_assign_agent.name()
                        + " TEXT default 'N'");
                db.execSQL("ALTER TABLE tb_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsColumn.FM_required_assign_nodes.name()
                        + " TEXT default ''");

                db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name()
						+ " TEXT default 'N'");
				db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_bpm_flow_id.name()
						+ " INTEGER default -1");
				db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_reply_code.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_assign_data.name()
						+ " TEXT default ''");

				// This runs after FD_job_sn and FD_reply_code are added above. For rows of type
				// 'J' it copies form_sn into job_sn; for rows of type 'N' it copies form_sn into
				// reply_code. Rows of any other type keep the '' default.
				db.execSQL("Update "
						+ "tb_forms_data"
						+ " Set "
						+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name()
						+ "="
						+ BaseDBSettings.TbFormsDataColumn.FD_form_sn.name()
						+ " Where "
						+ BaseDBSettings.TbFormsDataColumn.FD_form_type.name()
						+ " = 'J'");
				db.execSQL("Update "
						+ "tb_forms_data"
						+ " Set "
						+ BaseDBSettings.TbFormsDataColumn.FD_reply_code.name()
						+ "="
						+ BaseDBSettings.TbFormsDataColumn.FD_form_sn.name()
						+ " Where "
						+ BaseDBSettings.TbFormsDataColumn.FD_form_type.name()
						+ " = 'N'");

				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name()
						+ " TEXT default 'N'");
				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name()
						+ " INTEGER default -1");
				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_reply_code.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_assign_data.name()
						+ " TEXT default ''");
			}
			case 10 : {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_push_message" + " ("
						+ BaseDBSettings.TbPushMessageColumn.PM_uuid.name()
						+ " TEXT, "
						+ BaseDBSettings.TbPushMessageColumn.PM_type.name()
						+ " TEXT, "
						+ BaseDBSettings.TbPushMessageColumn.PM_message.name()
						+ " TEXT, "
						+ BaseDBSettings.TbPushMessageColumn.PM_receive_dt.name()
						+ " TEXT, primary key("
						+ BaseDBSettings.TbPushMessageColumn.PM_uuid.name()
						+ "));");
			}
			case 11: {
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_phones.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_email.name()
						+ " TEXT default ''");

				db.execSQL("ALTER TABLE tb_task_tracenote"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name()
						+ " TEXT default ''");

				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_job_status_code.name()
						+ " TEXT default ''");

				// This uses IF NOT EXISTS, so the step adds no index if one with this name is
				// already present.
				db.execSQL("CREATE INDEX IF NOT EXISTS tb_task_alarm_idx1 ON "
					     + "tb_task_alarm"
					     + " ("
					     + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name()
					     + ") ");
			}
			case 12: {
				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_calc_info.name()
						+ " TEXT default ''");

                db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_calc_info.name()
						+ " TEXT default ''");

				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_attend_warn" + " ("
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name()
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name()
						+ " TEXT);");
			}

			case 13: {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_job_add_default" + " ("
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_ver_id.name()
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_ver_name.name()
						+ " TEXT, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_create_dttm.name()
						+ " TEXT, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_modify_dttm.name()
						+ " TEXT, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_is_default.name()
						+ " Integer default 0, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_data.name()
						+ " TEXT);");

			}

			case 14: {
			    db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_job_flowforms.name()
                        + " TEXT default ''");

			}

            case 15: {
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_attachfile" + " ("
                        + BaseDBSettings.TbAttachfileColumn.AF_file_id.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_name.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_size.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_att_url.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_att_desc.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name()
                        + " Integer default 0, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_time.name()
                        + " TEXT, primary key( "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_id.name()
                        + "));");
            }
			case 16: {
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_forms_uploaded.name()
						+ " TEXT default ''");
			}

			case 17: {
				db.execSQL("ALTER TABLE tb_announcement"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbAnnouncementColumn.AN_attachment.name()
						+ " TEXT default ''");
			}
			case 18: {
				// These columns extend tb_attachfile, which is created in case 15.
				db.execSQL("ALTER TABLE tb_attachfile"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_attachfile"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_m_task"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbMTaskColumn.TA_is_retrive_form_pdf
								.name() + " TEXT default ''");
				// Only tb_m_task rows whose title exactly equals this literal get 'Y'. All other
				// rows keep the '' default.
				db.execSQL("Update "
						+ "tb_m_task"
						+ " Set "
						+ BaseDBSettings.TbMTaskColumn.TA_is_retrive_form_pdf
								.name()
						+ "='Y' Where "
						+ BaseDBSettings.TbMTaskColumn.TA_title.name()
						+ " = '訂單結案通知'");
			}
            case 19: {
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_form_db" + " ("
                        + BaseDBSettings.TbFormDbColumn.DB_form_id.name()
                        + " TEXT, "
                        + BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name()
                        + " TEXT, "
                        + BaseDBSettings.TbFormDbColumn.DB_form_name.name()
                        + " TEXT, "
                        + BaseDBSettings.TbFormDbColumn.DB_update_time.name()
                        + " TEXT, "
                        + BaseDBSettings.TbFormDbColumn.DB_status.name()
                        + " TEXT, primary key( "
                        + BaseDBSettings.TbFormDbColumn.DB_form_id.name()
                        + ", "
                        + BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name()
                        + "));");

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_db_version" + " ("
                        + BaseDBSettings.TbDbVersionColumn.DV_db_extend_id
                                .name() + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_db_ver.name()
                        + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_db_ver_new
                                .name() + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_update_time.name()
                        + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_update_status
                                .name() + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_err_msg.name()
                        + " TEXT, primary key( "
                        + BaseDBSettings.TbDbVersionColumn.DV_db_extend_id
                                .name() + "));");
            }

            case 20: {
                // This clears FM_modify_dttm on every tb_forms row, with no filter.
                db.execSQL("Update tb_forms"
						+ " Set "
						+ BaseDBSettings.TbFormsColumn.FM_modify_dttm.name()
						+ "=''");
			}
            case 21: {
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_equ_code.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_equ_id.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_equ_name.name()
						+ " TEXT default ''");

				// The key is (equ_code, extend_item_id). TE_itemsn defaults to 9999.
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_task_equinfo" + " ("
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name()
						+ " TEXT, "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_id
								.name() + " TEXT, "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_title.name()
						+ " TEXT default '', "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_value.name()
						+ " TEXT default '', "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_itemsn.name()
						+ " Integer default 9999, primary key( "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code
								.name() + ", "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_id
								.name() + "));");
			}
            case 22: {
				// This adds a column to tb_task_equinfo, so it depends on the table created in
				// case 21.
				db.execSQL("ALTER TABLE tb_task_equinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_type
								.name() + " TEXT default ''");
			}
            case 23: {
                db.execSQL("ALTER TABLE "
                        + "tb_task_tracenote"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance
                                .name() + " TEXT default ''");
            }
            case 24: {
                // tb_atd_warn reuses the TbAttendWarnColumn names, so it has the same columns as
                // tb_attend_warn from case 12. Case 30 later adds two columns to it.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_atd_warn" + " ("
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name()
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status
                                .name() + " TEXT);");
            }
            case 25: {
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_has_renew_relation
                                .name() + " TEXT default ''");
            }
            case 26: {
            	db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_contract_id
                                .name() + " TEXT default ''");
            	db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_contract_code
                                .name() + " TEXT default ''");
            }
            case 27: {
                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_type.name()
                        + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name()
                        + " TEXT default 'N'");
                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name()
                        + " TEXT default ''");

            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_type
                        .name() + " TEXT default ''");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_form_id
                        .name() + " TEXT default ''");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_form_name
                        .name() + " TEXT default ''");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_doc_id
                        .name() + " INTEGER default 0");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_delegate_for_user_sn
                        .name() + " INTEGER default 0");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_app_flag_my_favorite
                        .name() + " TEXT default ''");
            }
            case 28: {
                // The primary key is AS_timestamp, so a second row with the same timestamp fails
                // to insert.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_alarm_sys_data" + " ("
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name()
                        + " TEXT default '0', "
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_datetime.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_status.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_alarmid.name()
                        + " INTEGER,primary key( "
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp
                        .name() + "));");
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_alarm_detail_data" + " ("
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_id
                        .name() + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name()
                        + " TEXT default '0', "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_message.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_param.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_push_status.name()
                        + " TEXT default 'N');");
            }
            case 29: {
                // This turns the '' values left by older rows into 'N'. Rows added in case 27
                // already default to 'N'.
                db.execSQL("Update tb_announcement"
                        + " Set "
                        + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name()
                        + "='N' Where "
                        + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name()
                        + " = ''");
            }
            case 30: {
                // This targets tb_atd_warn, which is created in case 24, not tb_attend_warn.
                db.execSQL("ALTER TABLE tb_atd_warn"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time
                                .name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_atd_warn"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time
                                .name() + " TEXT default ''");
            }
            case 31: {
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_rm_start_date
                                .name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_rm_end_date
                                .name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_rm_period.name()
                        + " TEXT default ''");
            }
            case 32: {
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_contract_name
                                .name() + " TEXT default ''");
            }
            case 33: {
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_job_template" + " ("
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_id.name()
                        + " TEXT, "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_name.name()
                        + " TEXT, "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name()
                        + " TEXT, "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_info.name()
                        + " TEXT, "
                        + BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name()
                        + " TEXT, primary key( "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_id.name()
                        + "));");
            }
            case 34: {
                db.execSQL("ALTER TABLE tb_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsColumn.FM_form_attrs.name() +
                        " TEXT default ''");
            }
            case 35: {
                db.execSQL("ALTER TABLE tb_job_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name()
                        + " TEXT default ''");

                db.execSQL("ALTER TABLE tb_forms_data"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsDataColumn.FD_modify_dttm.name()
                        + " TEXT default ''");
            }
            case 36: {
                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_can_close.name() + " TEXT default ''");
            }
            case 37: {
                db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_event_trigger.name()
                        + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_target_id.name()
                        + " TEXT default ''");
            }
            case 38: {
                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_priority.name() + " INTEGER default 0");
            }
            case 39: {
                // This adds a column to tb_job_template, so it depends on the table created in
                // case 33.
                db.execSQL("ALTER TABLE tb_job_template"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name()
                        + " TEXT default 'N'");
            }
            case 40: {
                // These columns extend tb_db_version, which is created in case 19.
                db.execSQL("ALTER TABLE tb_db_version" + " ADD COLUMN "
                        + BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm.name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_db_version" + " ADD COLUMN "
                        + BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm_new.name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_db_version" + " ADD COLUMN "
                        + BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name() + " TEXT default ''");
            }
            case 41: {
                // The primary key is form_sn alone. The bpm_flow_id, isSendFail and reply_code
                // defaults match those added to tb_forms_data in case 9.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + "tb_pi_forms_data" + " ("
                        + BaseDBSettings.TbPiFormsDataColumn.PD_form_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_form_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_user_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_user_name.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_dttm.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_form_type.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_required.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_default_value.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_app_value.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_app_isFinish.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_app_status.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_job_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_bpm_flow_id.name() + " INTEGER default -1,"
                        + BaseDBSettings.TbPiFormsDataColumn.PD_app_isSendFail.name() + " TEXT default 'N',"
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_code.name()+ " TEXT default '', "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_assign_data.name()+ " TEXT default '', "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_calc_info.name()+ " TEXT default '', "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_modify_dttm.name()+ " TEXT default '', "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_trace_sn.name()+ " TEXT default '', primary key( "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_form_sn.name() + "));");

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_pi_route" + " ("
                        + BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_name.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_type.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_desc.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_is_check_route.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_is_patrol_order.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_form_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_form_name.name() + " TEXT, primary key( "
                        + BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + ", "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_sn.name() + "));");

                // A location row is keyed by job, route and list serial together.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_pi_loc" + " ("
                        + BaseDBSettings.TbPiLocColumn.PL_job_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_name.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_type.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_desc.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_tag.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_form_replyid.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_dttm.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_user_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_user_name.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_index.name() + " INTEGER default -1,primary key( "
                        + BaseDBSettings.TbPiLocColumn.PL_job_sn.name() + ", "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name() + ", "
                        + BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name() + "));");

                db.execSQL("ALTER TABLE "
                        + "tb_task_tracenote" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name() + " TEXT default '' ");
            }
            case 42: {
                db.execSQL("ALTER TABLE "
                        + "tb_task_tracenote"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskTracenoteColumn.TT_device_info
                                .name() + " TEXT default '' ");
            }
            case 43: {
                db.execSQL("ALTER TABLE "
                        + "tb_task_tracenote"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone
                                .name() + " TEXT default '' ");

                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name() + " INTEGER default 0");
                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name()+ " INTEGER default 0");
                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name()+ " INTEGER default 0");
            }
            case 44: {

                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_msg_timezone.name() + " TEXT default '8'");

                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + " TEXT default ''");

                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + " TEXT default ''");

                // This assumes the stored local times are UTC+8, which matches the '8' default
                // given to AN_msg_timezone above. For example, a publish time of 10:00:00 becomes
                // 02:00:00. SQLite's datetime() yields NULL for text it cannot parse.
                db.execSQL("UPDATE tb_announcement" + " SET "
                        + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + "=datetime("
                        + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + ", '-8 hours')");

                // Off-shelf times are copied as-is, with no hour shift, unlike the publish times
                // above.
                db.execSQL("UPDATE tb_announcement" + " SET "
                        + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
                        + "=" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm.name());

                // These settings go through AppMain rather than through db, so they are outside
                // the SQLite transaction begun above.
                AppMain appMain = (AppMain) context.getApplicationContext();
                // This resets the saved announcement update time to an empty string.
                appMain.setParam(AppUtility.ParamKey.update_tb_announcement_time_save,
                        "", true, false);

                db.execSQL("ALTER TABLE tb_task_custinfo" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskCustinfoColumn.TC_cust_mobilephone.name() + " TEXT default ''");
                // This stores "U" for the customer mobile phone setting, alongside the column
                // added just above.
                appMain.setParam(AppUtility.ParamKey.job_show_cust_mobilephone_pre_save,
                        "U", true, false);
            }

            case 45: {
                // The version 45 step is done in a separate method that works on the same db and
                // transaction.
                addRelationCustcodeColumns(db);
            }

            case 46: {
                // The transaction is marked successful only here, so endTransaction commits only
                // when the switch has run every step through to this case. When adding version 47,
                // put its case before this one so it still falls through to the commit.
                db.setTransactionSuccessful();
                Ready = true;
                break;
            }

            // Unknown old version: drop every table and rebuild the database
            default: {
				// If the version on disk matches no case, every table is dropped and onCreate
				// rebuilds the schema from scratch, so all local data is lost. A table added later
				// must be added to this list too, or it survives the rebuild.
				db.execSQL("DROP TABLE IF EXISTS tb_announcement");
				db.execSQL("DROP TABLE IF EXISTS tb_survey");
				db.execSQL("DROP TABLE IF EXISTS tb_m_task");
				db.execSQL("DROP TABLE IF EXISTS tb_task_master");
				db.execSQL("DROP TABLE IF EXISTS tb_task_custinfo");
				db.execSQL("DROP TABLE IF EXISTS tb_task_tracenote");
				db.execSQL("DROP TABLE IF EXISTS tb_task_noteattach");
				db.execSQL("DROP TABLE IF EXISTS tb_note_cache");
				db.execSQL("DROP TABLE IF EXISTS tb_aid_text");
				db.execSQL("DROP TABLE IF EXISTS tb_task_alarm");
				db.execSQL("DROP TABLE IF EXISTS tb_job_forms");
				db.execSQL("DROP TABLE IF EXISTS tb_forms");
				db.execSQL("DROP TABLE IF EXISTS tb_forms_data");
				db.execSQL("DROP TABLE IF EXISTS tb_forms_attach");
				db.execSQL("DROP TABLE IF EXISTS tb_task_sort");
				db.execSQL("DROP TABLE IF EXISTS tb_keyword_data");
				db.execSQL("DROP TABLE IF EXISTS tb_basecode");
				db.execSQL("DROP TABLE IF EXISTS tb_push_message");
				db.execSQL("DROP TABLE IF EXISTS tb_attend_warn");
				db.execSQL("DROP TABLE IF EXISTS tb_job_add_default");
                db.execSQL("DROP TABLE IF EXISTS tb_attachfile");
                db.execSQL("DROP TABLE IF EXISTS tb_form_db");
                db.execSQL("DROP TABLE IF EXISTS tb_db_version");
				db.execSQL("DROP TABLE IF EXISTS tb_task_equinfo");
				db.execSQL("DROP TABLE IF EXISTS tb_atd_warn");
                db.execSQL("DROP TABLE IF EXISTS tb_alarm_sys_data");
                db.execSQL("DROP TABLE IF EXISTS tb_alarm_detail_data");
                db.execSQL("DROP TABLE IF EXISTS tb_job_template");
                db.execSQL("DROP TABLE IF EXISTS tb_pi_forms_data");
                db.execSQL("DROP TABLE IF EXISTS tb_pi_route");
                db.execSQL("DROP TABLE IF EXISTS tb_pi_loc");
				// onCreate is called on the same db, inside the transaction opened above.
				onCreate(db);
				break;
			}
		}
		db.endTransaction();
		}
	}
}
