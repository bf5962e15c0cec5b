package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAidTextColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormDbColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskEquinfoColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskMasterColumn;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemEquField;
import com.zallalio.servicejdc.app.info.item.ItemEquInfos;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseDBHelper extends SQLiteOpenHelper {
	// tag used in trace logs
	private static final String logTag = BaseDBHelper.class.getSimpleName();


	private SQLiteDatabase database;

	//save and update job forms  新增或更新表單
	public boolean saveJobForms(List<ItemJobForm> lstJobFormData, boolean isUpdate) {
		boolean isOK;

		// Returns true for a null or empty list, with no transaction opened.
		if (lstJobFormData == null || lstJobFormData.size() == 0) return true;
		database.beginTransaction();
		try {
			isOK = true;
			ItemJobForm job_form;
			ContentValues values;
			for (int i = 0; i < lstJobFormData.size(); i++) {
				values = new ContentValues();
				// On update, each default value's default_row is copied from its row_sn before it
				// is serialised below.
				if (isUpdate) {
					if (lstJobFormData.get(i).getDefault_value() != null) {
						for (int j = 0; j < lstJobFormData.get(i).getDefault_value().size(); j++) {
							lstJobFormData
									.get(i)
									.getDefault_value()
									.get(j)
									.setDefault_row(
											lstJobFormData.get(i)
													.getDefault_value().get(j)
													.getRow_sn());
						}
					}
				}

				boolean hasJobForm = hasJobFormForForm(lstJobFormData.get(i)
						.getJob_sn(), lstJobFormData.get(i).getForm_id());


				// The update path does not write app_value, isFinish, reply_code, assign_data,
				// calc_info or modify_dttm, so values already kept on the device for those columns
				// survive a resync. Only the insert path sets them.
				if (hasJobForm) {
					job_form = lstJobFormData.get(i);
					values.put(BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(), job_form.getJob_sn());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_form_id.name(), job_form.getForm_id());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_required.name(), job_form.getRequired());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_default_value.name(), ItemJobFormDefaultValue.convListToString(job_form.getDefault_value()));


					// The status is reset to Finish only when the job has no unsent trace note.
					// Otherwise the stored app status is left as it is.
					if(!hasUnsentTraceNote(lstJobFormData.get(i).getJob_sn())) {
						values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
					}
					// A bpm_flow_id of -1 marks a form added by hand. Its flow id is written only
					// while it has no app values, so a hand-added form that already holds input
					// keeps its stored flow id.
					if (lstJobFormData.get(i).getBpm_flow_id() == -1) {
						//手動新增的表單 不更新
						if (job_form.getApp_value()==null || job_form.getApp_value().size()==0)
							values.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), job_form.getBpm_flow_id());

					} else {    //非手動新增的表單
						values.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), job_form.getBpm_flow_id());
					}
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), job_form.getApp_isSendFail());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name(), job_form.getRelation_custcode());

					String strWhere = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? " +
							"and " + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? ";
					String[] strValue = {job_form.getJob_sn(), job_form.getForm_id()};

					database.update("tb_job_forms", values, strWhere, strValue);

				} else {
					job_form = lstJobFormData.get(i);
					values.put(BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(), job_form.getJob_sn());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_form_id.name(), job_form.getForm_id());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_required.name(), job_form.getRequired());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_default_value.name(), ItemJobFormDefaultValue.convListToString(job_form.getDefault_value()));
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_value.name(), ItemJobFormValue.convListToString(job_form.getApp_value()));
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name(), job_form.getIsFinish());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), job_form.getBpm_flow_id());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), job_form.getApp_isSendFail());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_reply_code.name(), job_form.getReply_code());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_assign_data.name(), ItemAssign_data.convListToString(job_form.getAssign_data()));
					values.put(BaseDBSettings.TbJobFormsColumn.JF_calc_info.name(), ItemCalcInfo.convItemToString(job_form.getCalc_info()));
					values.put(BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name(), job_form.getForm_modify_dttm());

					values.put(BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name(), job_form.getRelation_custcode());
					database.insert("tb_job_forms", null, values);

				}
				// Adds a tb_form row for any form id that is not yet known, so every saved job
				// form has a matching form record, inside the same transaction.
				if (!isFormExist(null, lstJobFormData.get(i).getForm_id()))
					insertForm(null, lstJobFormData.get(i).getForm_id(), "",
							null, lstJobFormData.get(i)
									.getForm_category_name(), "Y", lstJobFormData.get(i).getBpm_flow_id());

			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			isOK = false;
		} finally {
			database.endTransaction();
		}
		return isOK;
	}

	//設定自動輸入參數
	public boolean replaceFormDbs(ItemAppFormUseDB itemDb) {
		String strWhere;
		String[] strValue;
		boolean isOK = false;
		database.beginTransaction();
		try {
			// The earlier set is read before the upserts, so the delete pass compares against what
			// was stored before this call.
			ItemAppFormUseDB itemOrgDb = getFormUseDb(itemDb.getForm_id());
			for (ItemAppExtendDB itemDbExtend : itemDb.getDb_extend_id()) {
				if (hasFormDb(itemDb.getForm_id(), itemDbExtend.getDb_extend_id()))
					updateFormDbRecord(database, itemDb, itemDbExtend.getDb_extend_id());
				else
					insertFormDb(database, itemDb, itemDbExtend.getDb_extend_id());
			}
			if (itemOrgDb != null) {
				strWhere = TbFormDbColumn.DB_form_id.name() + " = ?  and "
						+ TbFormDbColumn.DB_db_extend_id.name() + " = ? ";
				for (ItemAppExtendDB itemOrgDbExtend : itemOrgDb.getDb_extend_id()) {
					boolean isFormDbExtendDeleted = true;

					for (ItemAppExtendDB itemDbExtend : itemDb.getDb_extend_id()) {
						// Matching ignores case, so an id that differs only in case counts as kept
						// and is not deleted.
						if (itemDbExtend.getDb_extend_id().equalsIgnoreCase(itemOrgDbExtend.getDb_extend_id())) {
							isFormDbExtendDeleted = false;
							break;
						}
					}
					if (isFormDbExtendDeleted) {
						strValue = new String[]{itemOrgDb.getForm_id(), itemOrgDbExtend.getDb_extend_id()};
						deleteFormDb(database, strWhere, strValue);
					}
				}
			}
			isOK = true;
			database.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			database.endTransaction();
		}
		return isOK;
	}

	/**
	 * The form-data update and the marking of attachments share one transaction, so both happen or
	 * neither does. A null itemFormData does nothing and returns true.
	 */
	public synchronized boolean saveFormData2(ItemFormData itemFormData, String job_sn, String form_id) {
		boolean isOK = true;

		if (itemFormData != null) {
			database.beginTransaction();
			try {
				updatePiFormData(database, itemFormData);
				markAttachFileUploadedWithNewId(database, job_sn, form_id);
				database.setTransactionSuccessful();
			} catch (Exception ex) {
				isOK = false;
			} finally {
				database.endTransaction();
			}
		}
		return isOK;
	}


	/**
	 * Uses the connection passed in rather than the field, so it can join a transaction the caller
	 * already holds. A failure returns false, but it does not abort that outer transaction.
	 */
	public boolean insertFormDb(SQLiteDatabase database, ItemAppFormUseDB itemDb, String aDBExtendId) {
		ContentValues values;

		values = new ContentValues();
		try {
			values.put(TbFormDbColumn.DB_form_id.name(), itemDb.getForm_id());
			values.put(TbFormDbColumn.DB_db_extend_id.name(), aDBExtendId);
			values.put(TbFormDbColumn.DB_form_name.name(), itemDb.getForm_name());
			values.put(TbFormDbColumn.DB_update_time.name(), itemDb.getUpdate_time());
			values.put(TbFormDbColumn.DB_status.name(), itemDb.getStatus());

			database.insert("tb_form_db", null, values);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	//刪除基本代碼資料
	public int deleteBaseCode(SQLiteDatabase aDB, String aStrWhere,
							  String[] aStrValues) {
		return aDB.delete("tb_basecode", aStrWhere, aStrValues);
	}

	//獲得收藏好的aid
	public List<ItemAid> getFavoriteAids(ItemAid.eAidType aAidType) {
		List<ItemAid> lstAids = new ArrayList<ItemAid>();
		ItemAid item;
		// Holds -1 until the first "server" row arrives, so non-server rows read before then are
		// inserted at index 0.
		int sever_index = -1;
		Cursor cs = queryRows(TbAidTextColumn.AT_type.name() + "=? and "
						+ TbAidTextColumn.AT_favorite.name() + "='Y'",
				new String[]{aAidType.name()}, null, null,
				TbAidTextColumn.AT_type.name() + "," +
						TbAidTextColumn.AT_from.name() + "," +
						TbAidTextColumn.AT_sort.name() + "," +
						TbAidTextColumn.AT_id.name());

		// The query's column order must be id, from, type, desc, sort, favorite to match these
		// indexes. The id and sort columns are read as strings and parsed, which throws if one
		// holds non-numeric text.
		if (cs.getCount() != 0) {
			cs.moveToFirst();
			for (int i = 0; i < cs.getCount(); i++) {
				item = new ItemAid();
				item.setAidID(Integer.valueOf(cs.getString(0)));
				item.setAidFrom(cs.getString(1));
				item.setAidType(cs.getString(2));
				item.setAidDesc(cs.getString(3));
				item.setAidSort(Integer.valueOf(cs.getString(4)));
				item.setAid_favorite(cs.getString(5));
				// Rows are read in type, from, sort, id order. A "server" row is appended and its
				// position remembered, while any other row is inserted right after the last
				// "server" row seen so far. So "server" aids end up ahead of the rest, and each
				// later non-server row lands before the earlier ones of its group. For example,
				// server A, local x, server B, local y gives A, B, y, x.
				if (AppUtility.isStringEqualsIgnoreCase(item.getAidFrom(), ItemAid.eAidFrom.server.name())) {
					lstAids.add(item);
					sever_index = i;
				} else {
					//排序 "server"aid排在前面
					lstAids.add(sever_index + 1, item);
				}
				cs.moveToNext();
			}
		}
		cs.close();

		return lstAids;
	}

	//通过设备代码获得设备信息
	public ItemEquInfos getEquInfos(String aEquCode) {
		ItemEquInfos equinfo = null;
		List<ItemEquField> lstFields;
		ItemEquField field = null;
		Cursor cs = queryTaskEquinfo(
				TbTaskEquinfoColumn.TE_equ_code.name() + "=?",
				new String[]{aEquCode}, null, null, TbTaskEquinfoColumn.TE_itemsn.name());

		if (cs.getCount() > 0) {
			equinfo = new ItemEquInfos();
			lstFields = new ArrayList<ItemEquField>();
			cs.moveToFirst();
			for (int i = 0; i < cs.getCount(); i++) {
				field = new ItemEquField();
				field.setEqu_code(cs.getString(0));
				field.setExtend_item_id(cs.getString(1));
				field.setTitle(cs.getString(2));
				field.setValue(cs.getString(3));
				field.setItemsn(cs.getInt(4));
				field.setExtend_item_type(cs.getString(5));
				lstFields.add(field);
				cs.moveToNext();
			}
			equinfo.setEqu_code(field.getEqu_code());
			equinfo.setEqu_data(lstFields);
		}

		cs.close();

		return equinfo;
	}

	//獲取到期job任務
	public List<ItemJobsInfo> getExpiredJobs(String aExpireDate) {
		List<ItemJobsInfo> ljobs = new ArrayList<ItemJobsInfo>();

		// Selects jobs with status DEL whose end time or deadline falls before the given date.
		// Each bound is passed through date(), so the argument must be in a format SQLite's date()
		// accepts.
		String strWhere = "(" + TbTaskMasterColumn.TM_job_status_code.name() + "='DEL') and ("
				+ TbTaskMasterColumn.TM_job_dttm_end.name() + "<date(?)"
				+ " or " + TbTaskMasterColumn.TM_job_deadline.name()
				+ "<date(?))";
		String[] strValue = {aExpireDate, aExpireDate};
		TraceUtility.traceData(TraceType.verbose, logTag + ".strWhere", "strWhere=" + strWhere);
		TraceUtility.traceData(TraceType.verbose, logTag + ".qryExpireJobData", "aExpireDate=" + aExpireDate);
		Cursor cs = queryExpiredJobRows(strWhere, strValue, null, null, null);
		ItemJobsInfo item;
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			for (int i = 0; i < cs.getCount(); i++) {
				item = new ItemJobsInfo();
				item.setJob_sn(cs.getString(0));
				item.setJob_id(cs.getString(1));
				item.setCust_code(cs.getString(2));
				item.setCust_name(cs.getString(3));
				item.setJob_location(cs.getString(4));
				item.setJob_loc_lat(cs.getString(5));
				item.setJob_loc_lng(cs.getString(6));
				item.setJob_content(cs.getString(7));
				item.setJob_tags(cs.getString(8));
				item.setHas_schedule(cs.getString(9));
				item.setIs_all_day_job(cs.getString(10));
				item.setJob_dttm_start(cs.getString(11));
				item.setJob_dttm_end(cs.getString(12));
				item.setJob_deadline(cs.getString(13));
				item.setJob_create_dttm(cs.getString(14));
				item.setJob_dttm_start_actual(cs.getString(15));
				item.setJob_dttm_end_actual(cs.getString(16));
				item.setHas_read(cs.getString(17));
				item.setCan_reportback(cs.getString(18));
				item.setAssigned_user_str(cs.getString(19));
				item.setJob_status_code(cs.getString(20));
				item.setJob_status_desc(cs.getString(21));
				item.setTrace_count(cs.getInt(22));
				item.setApp_is_read(cs.getString(23));
				// Column 24 is not read. These indexes must follow the column order returned by
				// queryExpiredJobRows.
				item.setJob_creator(cs.getString(25));

				String strJobForms = cs.getString(26);
				// An empty or unparsable JSON string leaves job_forms unset instead of failing the
				// whole row.
				if (strJobForms != null && !strJobForms.equalsIgnoreCase("")) {
					try {
						item.setJob_forms(new JSONArray(cs.getString(26)));
					} catch (JSONException ex) {
					}
				}

				String strJobOptForms = cs.getString(27);
				if (strJobOptForms != null && !strJobOptForms.equalsIgnoreCase("")) {
					try {
						item.setJob_opt_forms(new JSONArray(cs.getString(27)));
					} catch (JSONException ex) {
					}
				}
				item.setMy_opt_form_count(cs.getInt(28));
				item.setJob_proc_status_sn(cs.getString(29));
				item.setJob_proc_status_desc(cs.getString(30));
				item.setJob_creator_id(cs.getString(31));

				item.setLstItemFlowforms(ItemFlowforms.convStringToList(
						cs.getString(32), cs.getString(0)));
				item.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(cs.getString(33)));
				item.setEqu_code(cs.getString(34));
				item.setEqu_name(cs.getString(35));
				item.setEqu_id(cs.getString(36));
				item.setHas_renew_relation(cs.getString(37));
				item.setContract_id(cs.getString(38));
				item.setContract_code(cs.getString(39));
				item.setRm_start_date(cs.getString(40));
				item.setRm_end_date(cs.getString(41));
				item.setRm_period(cs.getString(42));
				item.setContract_name(cs.getString(43));

				// These columns are looked up by name, so they do not depend on their position.
				// They throw if the query does not return them.
				item.setCan_close(cs.getString(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_can_close.name())));
				item.setPriority(cs.getInt(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_priority.name())));
				item.setPublinkform_count(cs.getInt(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_count.name())));
				item.setPublinkform_unfilled_count(cs.getInt(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
				item.setPublinkform_filled_count(cs.getInt(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_filled_count.name())));

				// Each job runs three more queries, for trace notes, attachments and the route.
				item.setTrace_note(getTraceNotes(item.getJob_sn()));
				item.setJob_attach(getJobAttachFiles(item.getJob_sn(), ""));
				item.setJob_pi_info(getPiRoute(item.getJob_sn(), true));
				ljobs.add(item);
				cs.moveToNext();
			}
		}
		cs.close();

		return ljobs;
	}

	//更新超時未上傳考勤資料通知
	public void updateAttendWarn(String dataID,String time_in, String time_off)
	{
		ContentValues values=new ContentValues();
		values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(),dataID);
		String strWhere = BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name() + " = ?"+ " and " +
						  BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time.name() + " = ?";
		String[] strValue = new String[] {time_in,time_off};

		database.update("tb_atd_warn", values,strWhere,strValue);
	}




}
