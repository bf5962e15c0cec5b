package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.info.item.ItemAttendClockRemind;
import com.zallalio.servicejdc.app.info.item.ItemEquField;
import com.zallalio.servicejdc.app.info.item.ItemEquInfos;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {
	private static final String logTag;
	private SQLiteDatabase database;

	public int deletePiLoc(String whereClause, String[] whereArgs) {
		return database.delete("tb_pi_loc", whereClause, whereArgs);
	}

	public int deletePiRoute(String jobSn)
	{
		String whereClause = BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + "=?";
		return database.delete("tb_pi_route", whereClause, new String[] { jobSn });
	}

	/**
	 * Returns keyword texts of one type, newest first. When pcherword is given, only keywords
	 * starting with it are returned. A keywordsCount of 0, or one larger than the row count,
	 * returns all rows. Returns null, not an empty array, when nothing matches.
	 */
	public String[] getRecentKeywords(String pcherword, String keywordType, int keywordsCount) {
		String whereClause = BaseDBSettings.TbKeywordColumn.KW_keyword_type.name() + " = ?";
		String[] whereArgs;
		if (pcherword != null && pcherword.length() > 0) {
			whereClause += " and " + BaseDBSettings.TbKeywordColumn.KW_keyword_text.name() + " like ?";
			// The trailing % makes LIKE a prefix match. A pcherword containing % or _ is treated
			// as a wildcard too.
			whereArgs = new String[] { keywordType, pcherword + "%" };
		} else {
			whereArgs = new String[] { keywordType };
		}

		Cursor cursor = queryKeywordData(whereClause, whereArgs, null, null, BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name() + " DESC ");
		if (cursor.getCount() > 0) {

			cursor.moveToFirst();
			if (keywordsCount == 0 || keywordsCount > cursor.getCount()) {
				String[] keywordList = new String[cursor.getCount()];
				for (int i = 0; i < (cursor.getCount()); i++) {
					// Column index 2 is taken as the keyword text, so the column order of the
					// keyword table must not change.
					keywordList[i] = cursor.getString(2);
					cursor.moveToNext();
				}
				return keywordList;
			} else {
				String[] keywordList = new String[keywordsCount];
				for (int i = 0; i < keywordsCount; i++) {
					keywordList[i] = cursor.getString(2);
					cursor.moveToNext();
				}

				return keywordList;
			}
		}
		return null;
	}

	/**
	 * Merges the cloud list of normal clock reminds into the local table inside one transaction,
	 * so either every insert and status change lands or none does. Returns false if any step
	 * throws.
	 */
	public boolean syncNormalAtdClockReminds(List<ItemAtdClockRemindNew> cloudAtdWarnList) {

		// Only the entries that getNormalClockReminds picks out from the cloud list are merged.
		List<ItemAtdClockRemindNew> cloudLocalList = ItemAtdClockRemindNew.getNormalClockReminds(cloudAtdWarnList);
		ContentValues values = new ContentValues();

		// Snapshot of local reminds, read before the transaction begins. Entries are removed from
		// it as they get matched, so what is left at the end are the local reminds absent from the
		// cloud.
		List<ItemAtdClockRemindNew> dbAtdClocks = getAttendRemindList(null);

		database.beginTransaction();
		try {
			for (ItemAtdClockRemindNew scOne : cloudLocalList) {
				boolean bCanUpdateDb = true;
				if (dbAtdClocks != null && dbAtdClocks.size() > 0) {
					// Cloud times carry ISO separators. Replacing "T" with a space and dropping
					// "Z" gives the "yyyy-MM-dd HH:mm:ss" form that the local rows are compared
					// against.
					String working_time_utc = scOne.getWorking_time_utc().replace("T", " ").replace("Z", "");
					String off_time_utc = scOne.getOff_time_utc().replace("T", " ").replace("Z", "");

					String workin_time = scOne.getWorkin_time().replace("T", " ").replace("Z", "");
					String workoff_time = scOne.getWorkoff_time().replace("T", " ").replace("Z", "");

					for (ItemAtdClockRemindNew dcOne : dbAtdClocks) {
						// A local row with no workin_time is matched on its UTC working and off
						// times. Otherwise it is matched on the local workin and workoff times,
						// and the boolean passed to the status updaters follows the same split.
						if (AppUtility.isEmptyString(dcOne.getWorkin_time())) {
							if (dcOne.getWorking_time_utc().equals(working_time_utc) && dcOne.getOff_time_utc().equals(off_time_utc)) {
								// A row the user already deleted or removed keeps that status.
								// Only other statuses are reset to Wait.
								if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name()))
									updateAttendWarnStatus(database, working_time_utc, ItemAlarm.AlarmStatus.Wait, true);

								if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Remove.name()))
									updateAttendOffStatus(database, working_time_utc, ItemAlarm.AlarmStatus.Wait, true);

								bCanUpdateDb = false;
							}
						} else {
							if (dcOne.getWorkin_time().equals(workin_time) && dcOne.getWorkoff_time().equals(workoff_time)) {
								if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name()))
									updateAttendWarnStatus(database, workin_time, ItemAlarm.AlarmStatus.Wait, false);

								if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Remove.name()))
									updateAttendOffStatus(database, workoff_time, ItemAlarm.AlarmStatus.Wait, false);

								bCanUpdateDb = false;
							}
						}
						// A matched local entry is consumed so it is not marked for removal below
						if (!bCanUpdateDb) {
							// The break right after remove means the for-each iterator is never
							// advanced past a change to the list, which would otherwise throw
							// ConcurrentModificationException. It also limits each cloud entry to
							// matching one local row.
							dbAtdClocks.remove(dcOne);
							break;
						}

					}
				}

				// A cloud entry with no local match is new, so it is inserted with both alarms
				// waiting.
				if (bCanUpdateDb) {
					scOne.setWorking_status(ItemAlarm.AlarmStatus.Wait.name());
					scOne.setOff_status(ItemAlarm.AlarmStatus.Wait.name());
					insertAtdWarn(database, scOne);
				}
			}

			// Local reminds missing from the cloud list are marked for removal
			if (dbAtdClocks != null && dbAtdClocks.size() > 0) {
				for (ItemAtdClockRemindNew ac : dbAtdClocks) {
					// A remind whose alarm is already Set becomes Remove. Any other status becomes
					// Delete.
					if (AppUtility.isStringEqualsIgnoreCase(ac.getWorking_status(), ItemAlarm.AlarmStatus.Set.name()))
						ac.setWorking_status(ItemAlarm.AlarmStatus.Remove.name());
					else
						ac.setWorking_status(ItemAlarm.AlarmStatus.Delete.name());

					if (AppUtility.isStringEqualsIgnoreCase(ac.getOff_status(), ItemAlarm.AlarmStatus.Set.name()))
						ac.setOff_status(ItemAlarm.AlarmStatus.Remove.name());
					else
						ac.setOff_status(ItemAlarm.AlarmStatus.Delete.name());
					updateAtdWarn(database, ac);

				}
			}

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			// Returning here still runs the finally block. endTransaction without
			// setTransactionSuccessful rolls back every change made in the loop.
			return false;
		} finally {
			database.endTransaction();
		}

		return true;
	}

	public int countWaitingJobForms(String jobSN){
		List<ItemAppFormKey> waitForms = new ArrayList<ItemAppFormKey>();
		// The Wait status code is concatenated into the SQL as a quoted literal, while only the
		// job number is bound.
		String whereClause = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=?  and " + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "='" + BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "'";
		Cursor c = queryJobForms(whereClause, new String[] { jobSN }, null, null, null);
		int ithisCount =  c.getCount();
		c.close();
		return ithisCount;
	}

	
	public boolean hasUsableForm(String formType, String appFormId) {
		// A form with an empty form_type counts as usable for any requested type. The form must
		// also be active (status Y) and fillable.
		String whereClause = "(" + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=? or " + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "='')" + " and " + BaseDBSettings.TbFormsColumn.FM_form_status.name() + "='Y' and "
				+ BaseDBSettings.TbFormsColumn.FM_fillable.name() + "='Y' and " + BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";

		String[] whereArgs = { formType, appFormId };

		Cursor c = queryForms(whereClause, whereArgs, null, null, null);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getFormsListByTypeCanUse.cursor.getCount()=" + c.getCount());

		boolean bResult = c.getCount() > 0;
		c.close();
		return bResult;
	}

	
	public Cursor queryFormDbWithColumns(boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		return database.query(distinct, "tb_form_db", columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	public int countMsgKindNameUnRead(String sMessageTypeName) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "countMsgTypeUnRead.sMessageTypeName=" + sMessageTypeName);

		String now = DateTimeUtility.getUtcNowString();
		String whereClause = "";
		String[] whereArgs;
		if (isNullOrEmpty(sMessageTypeName)) {
			// The publish time is compared with datetime, but the off-shelf time with date. So an
			// announcement still counts for the whole of its off-shelf day.
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?) and "
					+ BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y'";
			whereArgs = new String[] { now, now, "N", "I" };
		} else {
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?) and "
					+ BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y' and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "=?";
			whereArgs = new String[] { now, now, "N", "I", sMessageTypeName };
		}
		Cursor c = queryAnnouncement(whereClause, whereArgs, null, null, null);
		int iCount = 0;
		if (c.getCount() > 0) {
			iCount = c.getCount();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "countMsgTypeUnRead.iCount=" + iCount);
		}
		c.close();
		return iCount;

	}

	/**
	 * Same merge as syncNormalAtdClockReminds, except that matching is done only on the normalized
	 * UTC working and off times.
	 */
	public boolean syncAttendClockReminds(List<ItemAttendClockRemind> attendClockReminds) {

		boolean bCanUpdateDb;
		ContentValues values = new ContentValues();
		List<ItemAttendClockRemind> dbAtdClocks = listAttendClockReminds(null);
		database.beginTransaction();
		try {

			for (ItemAttendClockRemind scOne : attendClockReminds) {
				bCanUpdateDb = true;
				if (dbAtdClocks != null && dbAtdClocks.size() > 0) {
					String working_time_utc = scOne.getWorking_time_utc().replace("T", " ").replace("Z", "");
					String off_time_utc = scOne.getOff_time_utc().replace("T", " ").replace("Z", "");
					for (ItemAttendClockRemind dcOne : dbAtdClocks) {
						if (dcOne.getWorking_time_utc().equals(working_time_utc) && dcOne.getOff_time_utc().equals(off_time_utc)) {
							if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name()))
								writeAttendWarnWorkStatus(database, working_time_utc, ItemAlarm.AlarmStatus.Wait);

							if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Remove.name()))
								writeAttendWarnOffStatus(database, working_time_utc, ItemAlarm.AlarmStatus.Wait);

							bCanUpdateDb = false;
						}

						if (!bCanUpdateDb) {
							dbAtdClocks.remove(dcOne);
							break;
						}

					}
				}

				if (bCanUpdateDb) {
					scOne.setWorking_status(ItemAlarm.AlarmStatus.Wait.name());
					scOne.setOff_status(ItemAlarm.AlarmStatus.Wait.name());
					insertAttendWarn(database, scOne);
				}
			}

			if (dbAtdClocks != null && dbAtdClocks.size() > 0) {
				for (ItemAttendClockRemind ac : dbAtdClocks) {
					if (AppUtility.isStringEqualsIgnoreCase(ac.getWorking_status(), ItemAlarm.AlarmStatus.Set.name()))
						ac.setWorking_status(ItemAlarm.AlarmStatus.Remove.name());
					else
						ac.setWorking_status(ItemAlarm.AlarmStatus.Delete.name());

					if (AppUtility.isStringEqualsIgnoreCase(ac.getOff_status(), ItemAlarm.AlarmStatus.Set.name()))
						ac.setOff_status(ItemAlarm.AlarmStatus.Remove.name());
					else
						ac.setOff_status(ItemAlarm.AlarmStatus.Delete.name());
					updateAttendWarn(database, ac);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			return false;
		} finally {
			database.endTransaction();
		}

		return true;
	}
	
	public void markFormFinished(ItemAppFormKey waitForm) {
		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());

		// Rows already marked Upload are excluded, so a finished upload is never set back to
		// Finish.
		String whereClause = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?  and "
				+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "<>?";
		String[] whereArgs = new String[] { waitForm.getForm_sn(), waitForm.getForm_id(), waitForm.getReply_user_id(), BaseDBSettings.FormsDataAppStatus.Upload.getCode() };

		database.update("tb_forms_data", values, whereClause, whereArgs);
	}

	/**
	 * For each equipment, only its first field whose extend_item_id is "name" is applied. Rows are
	 * matched on that field's own equipment code. Any exception rolls back all the renames.
	 */
	public boolean updateJobEquipmentNames(List<ItemEquInfos> jobEquipmentsInfos) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".updateJobEqusData", "size=" + jobEquipmentsInfos.size());

		boolean bResult = true;
		database.beginTransaction();
		try {
			ContentValues values;
			String whereClause = BaseDBSettings.TbTaskMasterColumn.TM_equ_code.name() + "=?";
			for (int i = 0; i < jobEquipmentsInfos.size(); i++) {
				// Values are recreated per equipment so that no column from an earlier one carries
				// over.
				values = new ContentValues();
				ItemEquInfos jobInfos = jobEquipmentsInfos.get(i);
				for (ItemEquField ff : jobInfos.getEqu_data()) {
					if (ff.getExtend_item_id().equalsIgnoreCase("name")) {
						values.put(BaseDBSettings.TbTaskMasterColumn.TM_equ_name.name(), ff.getValue());
						database.update("tb_task_master", values, whereClause, new String[] { ff.getEqu_code() });
						break;
					}

				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			bResult = false;

		} finally {
			database.endTransaction();

		}
		return bResult;
	}

	/**
	 * Header fields come from the first row. Each row then contributes the extend DB id in column
	 * 1. Ids with no local record are returned as WaitDownload entries, so the caller can fetch
	 * them. Returns null when the form has no rows.
	 */
	public ItemAppFormUseDB getFormUseDb(String formId) {
		String whereClause = BaseDBSettings.TbFormDbColumn.DB_form_id.name() + " = ? ";
		String[] whereArgs = new String[] { formId };

		ItemAppFormUseDB appFormUseDB = null;
		Cursor cursor = this.queryFormDb(false, whereClause, whereArgs, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			appFormUseDB = new ItemAppFormUseDB();
			appFormUseDB.setForm_id(cursor.getString(0));
			appFormUseDB.setForm_name(cursor.getString(2));
			appFormUseDB.setUpdate_time(cursor.getString(3));
			appFormUseDB.setStatus(cursor.getString(4));

			List<ItemAppExtendDB> appUserDbList = new ArrayList<ItemAppExtendDB>();
			for (int i = 0; i < cursor.getCount(); i++) {
				ItemAppExtendDB appExtendDb = this.findAppExtendDB(cursor.getString(1));
				if (appExtendDb == null) {
					appExtendDb = new ItemAppExtendDB();
					appExtendDb.setDb_extend_id(cursor.getString(1));
					appExtendDb.setUpdate_status(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode());
				}
				appUserDbList.add(appExtendDb);
				cursor.moveToNext();
			}
			appFormUseDB.setDb_extend_id(appUserDbList);
		}
		cursor.close();
		return appFormUseDB;

	}

	/**
	 * An empty kind counts every kind, "N,I" counts both N and I, and any other value is matched
	 * as a single kind.
	 */
	public int countUnreadMsg(String msgKindId) {
		String now = DateTimeUtility.getUtcNowString();
		String whereClause = "";
		String[] whereArgs;
		if (msgKindId.equalsIgnoreCase("")) {
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y'";
			whereArgs = new String[] { now, now };
		} else if (msgKindId.equalsIgnoreCase("N,I")) {
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?) and "
					+ BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y'";
			whereArgs = new String[] { now, now, "N", "I" };
		} else {
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y'";
			whereArgs = new String[] { now, now, msgKindId };
		}
		Cursor c = queryAnnouncement(whereClause, whereArgs, null, null, null);
		int iCount = 0;
		if (c.getCount() > 0) {
			iCount = c.getCount();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".countMsgUnRead", "iCount=" + iCount);
		}
		c.close();
		return iCount;
	}

	public int setMsgRead(String msgKindId, boolean isRead) {
		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(), isRead ? "Y" : "N");

		// The argument is matched against msg_id, not against the kind column.
		int rc = updateAnnouncement(values, BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?", new String[] { msgKindId });
		return rc;
	}

	public int deletePiLocByJobSn(String jobSn) {
		String whereClause = BaseDBSettings.TbPiLocColumn.PL_job_sn.name() + "=?";
		return database.delete("tb_pi_loc", whereClause, new String[] { jobSn });
	}

	public List<String> getTemplateIdsLastUsedBefore(String dateStr) {
		List<String> templateIdList = new ArrayList<String>();
		// The comparison is strict and by calendar day, so templates last used on dateStr itself
		// are kept.
		Cursor c = queryJobTemplates("date(" + BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name() + ") <date(?)", new String[] { dateStr }, null, null, null);
		if (c.getCount() > 0) {
			// The cursor starts before the first row, so moveToNext alone visits every row.
			while (c.moveToNext()) {
				String templateId = c.getString(0);
				templateIdList.add(templateId);
			}
		}
		c.close();
		return templateIdList;
	}

	public int markAttachNotUploaded(String fileId) {
		ContentValues values = new ContentValues();
		// "E" is the upload flag value this method writes for the attachment.
		values.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "E");
		return database.update("tb_forms_attach", values, BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?", new String[] { fileId });
	}

	/**
	 * The array is read as total, unfilled and filled counts, in that order, and must hold at
	 * least three elements. Returns the number of task rows updated.
	 */
	public int updatePubLinkFormCounts(String jobSn, int[] pubLinkFormCounts) {
		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name(), pubLinkFormCounts[0]);
		values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name(), pubLinkFormCounts[1]);
		values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name(), pubLinkFormCounts[2]);
		return updateTaskMaster(values, BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?", new String[] { jobSn });
	}

	public void updateTaskAlarmStatus(String jobSn, String alarmStatus) {
		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbTaskAlarmColumn.AM_status.name(), alarmStatus);
		String whereClause = BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + "=?";
		database.update("tb_task_alarm", values, whereClause, new String[] { jobSn });
	}

	public boolean isAnnouncementUnread(String msgId) {
		// Delegates to isFormDbUpdateNeeded with false, and its result is returned unchanged.
		return isFormDbUpdateNeeded(msgId, false);
	}
}
