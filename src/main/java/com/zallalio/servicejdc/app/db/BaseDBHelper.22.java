package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemContact;
import com.zallalio.servicejdc.app.info.item.ItemDynamicFormList;
import com.zallalio.servicejdc.app.info.item.ItemEquInfos;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemMsgList;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BaseDBHelper extends SQLiteOpenHelper {

	private static final String logTag;
    private SQLiteDatabase database;

   /**
 * <li>名稱:resetMsgList
 * <li>說明:全表即時重設訊息資訊
 * 設定時不存在則新增，存在則直接覆蓋
 * <li>參數:List
 * <li>傳回值:boolean
 */
public boolean resetMsgList(List dataList) {
    boolean result = true;
    //(資料庫溝通)::::開始:::::
    if (dataList != null) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetMsgList", "size=" + dataList.size());
        database.beginTransaction();
        try {

            String whereClause = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
            for (int i = 0; i < dataList.size(); i++) {
                ItemMsgList item = (ItemMsgList) dataList.get(i);
                ContentValues values = new ContentValues();
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name(), item.getMsg_id());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_type.name(), item.getType());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_priority.name(), item.getPriority());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_subject.name(), item.getMsg_subject());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name(), item.getMsg_kind_id());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name(), item.getMsg_type_name());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name(), item.getPublish_dttm());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm.name(), item.getOffshelf_dttm());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_place.name(), ItemPlace.convItemToString(item.getPlace()));
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_allday.name(), item.getAllday());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_start_dttm.name(), item.getStart_dttm());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_end_dttm.name(), item.getEnd_dttm());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_contact.name(), ItemContact.convItemToString(item.getContact()));
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_content.name(), item.getContent());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_survey_reply.name(), item.getSurvey_reply());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_attachment.name(), ItemAppFile.convListToString(item.getAttachment()));
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_timezone.name(), item.getMsg_timezone());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name(), item.getApp_publish_dttm_utc());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name(), item.getApp_offshelf_dttm_utc());

                //不存在則新增，存在則直接覆蓋
                if (hasMsg(item.getMsg_id())) {
                    //目前己存在，僅做更新
                    //如果存在原訊息且讀見狀態為非可回覆，但現有訊息為已讀，則不理會現有回覆
                    ItemMsgList itemMsgListNow = queryMsgById(item.getMsg_id());
                    // An existing row whose stored read_return is "N" and msg_read is "Y" keeps
                    // its local read state, because both read columns are left out of the update.
                    // Otherwise both columns take the incoming msg_read value, so read_return
                    // mirrors msg_read rather than the incoming read_return.
                    if (!(itemMsgListNow.getReadReturn().equalsIgnoreCase("N") && itemMsgListNow.getMsg_read().equalsIgnoreCase("Y"))) {
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(), item.getMsg_read());
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_read_return.name(), item.getMsg_read());
                    }

                    // The update leaves is_return, the sticky flag and the favourite flag as
                    // stored, because only the insert branch sets them. A favourite set on the
                    // device survives a refresh.
                    database.update("tb_announcement", values, whereClause, new String[]{item.getMsg_id()});
                    //調查問卷
                    saveSurvey(database, item.getSurvey());
                } else {
                    //目前未存在，僅做新增
                    values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(), item.getMsg_read());
                    // A new message that already arrives read gets read_return equal to msg_read.
                    // An unread one takes the server's read_return value.
                    if (item.getMsg_read().equalsIgnoreCase("Y"))
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_read_return.name(), item.getMsg_read());
                    else
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_read_return.name(), item.getReadReturn());
                    values.put(BaseDBSettings.TbAnnouncementColumn.AN_is_return.name(), item.getIsReturn());
                    // A message is sticky when type is "1" or msg_kind_id is "S". Both tests
                    // ignore case. The flag is decided only when the row is first inserted.
                    if (("1".equalsIgnoreCase(item.getType()) || "S".equalsIgnoreCase(item.getMsg_kind_id()))) {
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name(), "Y");
                    } else {
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name(), "N");
                    }
                    //我的最愛
                    values.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name(), item.getApp_flag_my_favorite());

                    database.insert("tb_announcement", null, values);

                    // The insert branch saves a survey only when one is present. The update branch
                    // calls saveSurvey unconditionally.
                    if (item.getSurvey() != null) {
                        //調查問卷
                        saveSurvey(database, item.getSurvey());
                    }
                }
            }
            // Every row and survey in the batch commits together. Any exception rolls back the
            // whole list, so none of the items is stored.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // The exception is swallowed and reported only as false. A null list writes nothing
            // and still returns true.
            result = false;
        } finally {
            database.endTransaction();
        }
    }
    //(資料庫溝通)::::結束:::::
    return result;
}

	/**
	 * <li>名稱:resetBaseCodeList
	 * <li>說明:依基本代碼定義檔重設基本代碼設定值</li>
	 * <li>參數:List
	 * <li>傳回值:boolean
	 */
	public boolean resetBaseCodeList(List dataList, ItemAppBaseCode.BaseCodeType type) {
		boolean result = true;
		//(資料庫溝通)::::開始:::::
		database.beginTransaction();
		try {
			//刪除指定基本代碼
			deleteBaseCodes(database, type);
			// The delete runs first and inside the same transaction. A null or empty list
			// therefore clears the whole code type. If inserting fails, the rollback restores the
			// previous codes.
			if (dataList != null && dataList.size() != 0) {
				for (int i = 0; i < dataList.size(); i++) {
					ItemAppBaseCode item = (ItemAppBaseCode) dataList.get(i);
					// Only items whose code_type matches the requested type are stored. Others in
					// the list are skipped, so a mixed list can be passed for each type.
					if (item.getCode_type().equalsIgnoreCase(type.getCode())) {
						//取出基本代碼檔中指定類別的資料加入儲存
						insertBaseCode(database, item);
					}
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			result = false;
		} finally {
			database.endTransaction();
		}
		//(資料庫溝通)::::結束:::::
		return result;
	}

	
	
	/**
	 * <li>名稱:saveFormData
	 * <li>說明:儲存表單資料資訊
	 * 有存在則更新，不存在則新增
	 * 最後再更新待上傳附檔狀態
	 * <li>參數:ItemFormData
	 * <li>傳回值:boolean
	 */
	public synchronized boolean saveFormData(ItemFormData item, String form_sn, String form_id) {

		boolean result = true;
		//(資料庫溝通)::::開始:::::
		if (item != null) {
			database.beginTransaction();
			try {
				// The form-data insert and the attachment marking commit or roll back together.
				// Attachments are never marked uploaded without their form data. A null item
				// returns true without touching the database.
				insertFormData(database, item);
				//將該form_sn之前新增的附件檔設定為已上傳,新的uuid
				markAttachFileUploadedWithNewId(database, form_sn, form_id);
				database.setTransactionSuccessful();
			} catch (Exception ex) {
				result = false;
			} finally {
				database.endTransaction();
			}
		}
		//(資料庫溝通)::::結束:::::
		return result;
	}

	/**
	 * <li>名稱:insertAttachFile
	 * <li>說明:新增下載附檔資訊
	 * 不存在判斷,直接新增
	 * <li>參數:SQLiteDatabase,ItemAppFile
	 * <li>傳回值:void
	 */
	public void insertAttachFile(SQLiteDatabase db, ItemAppFile item) {

		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_id.name(),
			item.getFile_id());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_name.name(),
			item.getFile_name());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_size.name(),
			item.getFile_size());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_att_url.name(),
			item.getAtt_url());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_att_desc.name(),
			item.getAtt_desc());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name(),
			item.getFile_source_path());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(),
			item.getFile_cache_path());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name(),
			item.getFile_job_sn());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name(),
			item.getFile_trace_sn());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(),
			item.getApp_is_upload());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name(),
			item.getApp_orderby());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_time.name(),
			item.getFile_time());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name(),
			item.getFile_form_sn());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name(),
			item.getFile_form_id());
		// There is no existence check. Calling this twice for the same file adds two rows.
		db.insert("tb_attachfile", null, values);
	}

	/**
	 * <li>名稱:deleteAnnouncements
	 * <li>說明:刪除公告資料
	 * <li>參數:String:where dynamic sql,String[]:parameters
	 * <li>傳回值:int
	 */
	public int deleteAnnouncements(String whereClause, String[] parammeInfo) {
		// The caller's where clause and arguments go to SQLite as given. A null where clause
		// deletes every announcement.
		int deletedRows = database.delete("tb_announcement", whereClause, parammeInfo);
		return deletedRows;
	}

	/**
	 * <li>名稱:deleteTaskNoteAttach
	 * <li>說明:依主旗表單號碼為條件刪除附件下載目錄檔
	 * <li>參數:String:主旗表單號碼
	 * <li>傳回值:int
	 */
	public int deleteTaskNoteAttach(String trace_sn) {

		String whereClause = BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name() + "=?";
		String[] parammeInfo = new String[]{trace_sn};

		int deletedRows = database.delete("tb_task_noteattach", whereClause, parammeInfo);
		return deletedRows;
	}

	/**
	 * <li>名稱:querySurveys
	 * <li>說明:讀取調查問卷資料
	 * <li>參數:String:where dynamic sql,String[]:parameters
	 * <li>傳回值:Cursor
	 */
	public Cursor querySurveys(String whereClause, String[] parammeInfo,
							   String groupBy, String having, String orderBy) {
		//(資料庫溝通)::::開始:::::
		String[] resultColumns = {
				BaseDBSettings.TbSurveyColumn.SV_msg_id.name(),
				BaseDBSettings.TbSurveyColumn.SV_survey.name(),
				BaseDBSettings.TbSurveyColumn.SV_update_dt.name()
		};
		//叫用 Query 來找出調查問卷
		Cursor results = database.query("tb_survey",
				resultColumns,
				whereClause,
				parammeInfo,
				groupBy,
				having,
				orderBy);
		// The caller owns the returned cursor and must close it.
		return results;
	}

	/**
	 * <li>名稱:hasBaseCode
	 * <li>說明:是否有效代碼
	 * <li>參數:ItemAppBaseCode.BaseCodeType
	 * <li>傳回值:boolean
	 */
	public boolean hasBaseCode(ItemAppBaseCode.BaseCodeType code_type) {
		Cursor queryCursor = queryBasecode(
				BaseDBSettings.TbBasecodeColumn.BC_code_type.name() + " = ?",
				new String[]{code_type.getCode()},
				null,
				null,
				BaseDBSettings.TbBasecodeColumn.BC_code_sort.name()
		);
		boolean isHas = false;
		// Any row of the type counts as present. The sort order has no effect on the result.
		if (queryCursor.getCount() > 0) {
			isHas = true;
		}
		queryCursor.close();
		return isHas;
	}

	/**
	 * <li>名稱:hasJobTemplate
	 * <li>說明:是否存在工作範本資訊
	 * <li>參數:String:範本代號,String:範本修改時間
	 * <li>傳回值:boolean
	 */
	public boolean hasJobTemplate(String template_id, String template_modify_dttm) {
		//(資料庫溝通)::::開始:::::
		boolean hasData = false;
		String selection = BaseDBSettings.TbJobTemplateColumn.JT_template_id.name() + "=?"
				+ " and "
				+ BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name() + "=?";
		String[] selectionArgs = new String[]{template_id, template_modify_dttm};
		Cursor queryCursor = queryJobTemplates(selection, selectionArgs, null, null, null);
		// A match needs both the template id and the modify time to be equal. A template stored
		// under an older modify time reports false.
		if (queryCursor.getCount() > 0) {
			hasData = true;
		}
		queryCursor.close();
		//(資料庫溝通)::::結束:::::
		return hasData;
	}

	public boolean resetJobNotifyList(List dataList) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetJobNotifyListData", "size=" + dataList.size());
		boolean result = true;
		//(資料庫溝通)::::開始:::::
		database.beginTransaction();
		try {
			//不存在則新增，存在則刪除原有資料在新增
			for (int i = 0; i < dataList.size(); i++) {
				ItemEquInfos item = (ItemEquInfos) dataList.get(i);
				//不存在則新增，存在則刪除原有資料在新增
				if (existsEquipment(item.getEqu_code())) {
					deleteEquInfo(database, item.getEqu_code());
				}
				insertEquInfos(database, item);
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			result = false;
		} finally {
			database.endTransaction();
		}
		//(資料庫溝通)::::結束:::::
		return result;
	}

	/**
	 * <li>名稱:syncFormsStatus
	 * <li>說明:比對現有表單與餘端是否存在，如果存在則進行新增、修訂
	 * <li>參數:List,String
	 * <li>傳回值:boolean
	 */
	public boolean syncFormsStatus(List formList, String locale) {
		ContentValues values = new ContentValues();
		//FM_app_status表單狀態
		//N表單不允許存取,Y:新增表單／修訂表單,F:表單無修訂不用再下載（不須進行表單下載）,U:表單已修訂需進行下載
		//D:表單已通報不允許存取(準備進行檔案刪除)R:表單通報完成需重新下載
		HashMap<String, String> prevFormStatusMap = getFormStatusMap(locale);//取出目前手機已存在的表單列表
		// No transaction wraps this method. If an exception occurs part-way, the forms already
		// inserted or updated stay changed, and the method returns false.
		try {
			if (formList != null) {
				//等待有資料進來再進行更新
				String logStr = "";
				for (Object aFormList : formList) {
					ItemDynamicFormList item = (ItemDynamicFormList) aFormList;
					if (prevFormStatusMap != null && prevFormStatusMap.size() > 0 && prevFormStatusMap.containsKey(item.getForm_id())) {
						//如果剛進來的list裡有與prevFormStatusMap一樣，再刪除prevFormStatusMap
						//最後剩下的id即為需要更新狀態的內容
						prevFormStatusMap.remove(item.getForm_id());
					}
					logStr += "," + item.getForm_id();
					values = new ContentValues();
					TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "item.getForm_id()=" + item.getForm_id() + " / item.getForm_status()=" + item.getForm_status());
					// A new form is inserted with whatever initial status insertForm assigns. Only
					// existing forms go through the "U"/"F" modification check.
					if (!isFormExist(null, item.getForm_id())) {
						insertForm(null, item.getForm_id(), item.getForm_name(), item.getForm_type(), item.getForm_category_name(), item.getForm_status(), item.getBpm_flow_id());
					} else {
						//更新
						values.put(BaseDBSettings.TbFormsColumn.FM_form_name.name(), item.getForm_name());
						values.put(BaseDBSettings.TbFormsColumn.FM_form_type.name(), item.getForm_type());
						values.put(BaseDBSettings.TbFormsColumn.FM_form_status.name(), item.getForm_status());
						// When the incoming modify time differs from the stored one, the form is
						// marked "U" so it is downloaded again. Otherwise it is marked "F" and no
						// download is needed.
						if (hasFormModifiedSince(null, item.getForm_id(), item.getForm_modify_dttm())) {
							values.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "U");//表單已修訂需進行下載
						} else {
							values.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "F");//表單無修訂不用再下載（不須進行表單下載）
						}

						String whereClause = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";
						updateForms(values, whereClause, new String[]{item.getForm_id()});
					}
					// Table definitions are saved for every listed form, whether it was newly
					// inserted or updated.
					saveFormSqlite(item.getSqlite_list(), item.getForm_id(), item.getForm_name());
				}

				//剩下的id，即為需要（狀態後續不變）刪除的部份
				if (prevFormStatusMap != null && prevFormStatusMap.size() > 0) {
					Set<String> keySet = prevFormStatusMap.keySet();
					String whereClause = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";
					values = new ContentValues();
					for (String key : keySet) {
						String removeFormId = key;
						values.put(BaseDBSettings.TbFormsColumn.FM_form_status.name(), "N");
						values.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "D");//表單已通報不允許存取
						updateForms(values, whereClause, new String[]{removeFormId});
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncFormsStatus.removeForm=" + removeFormId);
					}
				}
			} else {
				//如果回來的是null，表示整批都要更新
				values = new ContentValues();
				values.put(BaseDBSettings.TbFormsColumn.FM_form_status.name(), "N");
				values.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "D");//表單已通報不允許存取
				updateForms(values, null, null);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * <li>名稱:saveFormDataQuery
	 * <li>說明:儲存表單資料資訊
	 * 有存在則更新，不存在則新增
	 * 最後再更新待上傳附檔狀態
	 * <li>參數:ItemFormData
	 * <li>傳回值:boolean
	 */
	public synchronized boolean saveFormDataQuery(ItemFormData item, String form_sn, String form_id) {
		boolean result = true;
		//(資料庫溝通)::::開始:::::
		if (item != null) {
			database.beginTransaction();
			try {
				insertFormData(database, item);
				//將該form_sn之前新增的附件檔設定為已上傳
				markFormAttachUploaded(database, form_sn, form_id);
				database.setTransactionSuccessful();
			} catch (Exception ex) {
				result = false;
			} finally {
				database.endTransaction();
			}
		}
		//(資料庫溝通)::::結束:::::
		return result;
	}

	/**
	 * This runs only when the database file is first created. Tables added later must also be
	 * handled when an existing database is opened or upgraded.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAnnouncementTable(db);//公告欄
		createSurveyTable(db);//調查問卷
		createDocTable(db);//公文
		createTaskMasterTable(db);//派工單主檔
		createTaskCustinfoTable(db);//派工單客戶端資訊
		createTaskTraceNoteTable(db);//派工單簽核明細
		createTaskNoteAttachTable(db);//派工單簽核明細附件下載目錄檔
		createNoteCacheTable(db);//簽核及公文暫存檔
		createAidTextTable(db);//快捷文字
		createTaskAlarmTable(db);//勤前提醒
		createJobFormsTable(db);//工作包內表單
		createFormsTable(db);//表單本體
		createFormsDataTable(db);//表單資料
		createFormsAttachTable(db);//表單附件

		createTaskSortTable(db);//任務排序重檔
		createKeywordTable(db);//搜尋關鍵字

		createBaseCodeTable(db);//建立基本代碼檔

		createPushMessageTable(db);//訊息推播測試訊息主檔

		createAttendWarnTable(db);//員工簽到退資訊
		createJobAddDefaultTable(db);//工作包-預設加附工作包
		createAttachFileTable(db);//附件檔

		createFormDbTable(db);//依表單所產生的SQLite Table
		createDbVersionTable(db);//資料庫版本歷史檔

		//設備維保
		createTaskEquinfoTable(db);//派工單設備資訊
		createAtdWarnTable(db);//人員出勤異常提醒
		createAlarmSysDataTable(db);//24小時內智能火災警報記錄
		createAlarmDetailDataTable(db);//智能火災警報詳細記錄

		createJobTemplateTable(db); //版本過期提醒
		//線上填單
		createPiFormsDataTable(db);//維修廠商線上填單主檔
		//人員路徑
		createPiRouteTable(db);//書圖軌跡相關資料
		createPiLocTable(db);//定位資料
	}


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Columns can only be added on a writable connection, so a read-only open skips the
        // tb_task_custinfo check.
        if (!db.isReadOnly()) {
            // 檢查 tb_task_custinfo 是否為舊版本
            addRelationCustcodeColumns(db);
        }
    }

}
