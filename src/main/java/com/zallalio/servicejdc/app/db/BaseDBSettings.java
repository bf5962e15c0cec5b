/*
 * Gathers the names used for the app's local SQLite store: its folder path, file name and schema
 * version, one string constant per table, and one enum per table whose constants put a short
 * per-table prefix before each column name. Beside these are sort choices for announcement and
 * form-data lists, and FormsDataAppStatus, which maps each form-data status between a short code,
 * a label and an index. Everything is static, so all callers share one copy. DB_USERFOLDER and the
 * status enum's setters are the only values here that can change at run time.
 */
package com.zallalio.servicejdc.app.db;

/**
 * 
 * T安DB基本初始化設定
 * 
 */
public class BaseDBSettings {
    //sqlite db
    public static String DB_USERFOLDER = "";
    /**
     * Absolute data-directory path whose middle segment is the package name, so it stops matching
     * if that name changes.
     */
    public static final String DB_PATH = "/data/data/com.zallalio.servicejdc.app/databases";
    public static final String MENU_DB_NAME = "Bastogne.db";
    /**
     * A compile-time int constant, so classes compiled against it inline 46 rather than reading it
     * at run time.
     */
    public static final int MENU_DB_VERSION_NUMBER = 46;
        
    /* 本機資料庫共用table */
    public static final String DB_TABLENAME_tb_task_master = "tb_task_master";
    /**
     * Each table-name constant holds exactly the text after DB_TABLENAME_ in its own name; for
     * example, DB_TABLENAME_tb_forms is "tb_forms".
     */
    public static final String DB_TABLENAME_tb_task_equinfo = "tb_task_equinfo";
    public static final String DB_TABLENAME_tb_task_tracenote = "tb_task_tracenote";
    public static final String DB_TABLENAME_tb_task_noteattach = "tb_task_noteattach";    
    public static final String DB_TABLENAME_tb_job_forms = "tb_job_forms";
    public static final String DB_TABLENAME_tb_forms = "tb_forms";
    public static final String DB_TABLENAME_tb_forms_data = "tb_forms_data";
    public static final String DB_TABLENAME_tb_forms_attach = "tb_forms_attach";        
    public static final String DB_TABLENAME_tb_note_cache = "tb_note_cache";
    public static final String DB_TABLENAME_tb_attachfile = "tb_attachfile";
    public static final String DB_TABLENAME_tb_job_add_default = "tb_job_add_default";
    public static final String DB_TABLENAME_tb_push_message = "tb_push_message";
    public static final String DB_TABLENAME_tb_basecode = "tb_basecode";
    public static final String DB_TABLENAME_tb_db_version = "tb_db_version";
    public static final String DB_TABLENAME_tb_form_db = "tb_form_db";
    public static final String DB_TABLENAME_tb_task_custinfo = "tb_task_custinfo";
    public static final String DB_TABLENAME_tb_announcement = "tb_announcement";
    public static final String DB_TABLENAME_tb_m_task = "tb_m_task";
    public static final String DB_TABLENAME_tb_survey = "tb_survey";
    public static final String DB_TABLENAME_tb_keyword_data = "tb_keyword_data";
    public static final String DB_TABLENAME_tb_attend_warn = "tb_attend_warn";
    
    public static final String DB_TABLENAME_tb_alarm_sys_data = "tb_alarm_sys_data";
    public static final String DB_TABLENAME_tb_alarm_detail_data = "tb_alarm_detail_data";
    public static final String DB_TABLENAME_tb_task_sort = "tb_task_sort";

    
    public static final String DB_TABLENAME_tb_aid_text = "tb_aid_text";    
    
    
    
    public static final String DB_TABLENAME_tb_task_alarm = "tb_task_alarm";
    public static final String DB_TABLENAME_tb_task_alarm_idx1 = "tb_task_alarm_idx1";
    public static final String DB_TABLENAME_tb_pi_route = "tb_pi_route";    
    public static final String DB_TABLENAME_tb_pi_loc = "tb_pi_loc";    
    public static final String DB_TABLENAME_tb_pi_forms_data="tb_pi_forms_data";
    public static final String DB_TABLENAME_tb_job_template = "tb_job_template";
    
    
    /**
     * Columns under the JT_ prefix. Like every plain column enum here, it holds only constant
     * names, so inserting a constant shifts the ordinal of each one after it.
     */
    public static enum TbJobTemplateColumn{
        JT_template_id,
        JT_template_name,
        JT_template_modify_dttm,
        JT_template_info,
        JT_lastuse_dt,
        JT_template_custom_SLA
    };
    
    /**
     * Holds the same column set as TbFormsDataColumn under the PD_ prefix, with two differences:
     * reply_id comes before reply_user_id, and PD_trace_sn is added before PD_relation_custcode.
     * Ordinals of the two enums therefore differ from the third constant on.
     */
    public static enum TbPiFormsDataColumn{
        PD_form_sn,
        PD_form_id,
        PD_reply_id,
        PD_reply_user_id,
        PD_reply_user_name,
        PD_reply_dttm,
        PD_form_type,
        PD_required,
        PD_default_value,
        PD_app_value,
        PD_app_isFinish,
        PD_app_status,
        PD_job_sn,
        PD_bpm_flow_id,
        PD_app_isSendFail,
        PD_reply_code,
        PD_assign_data,
        PD_calc_info,
        PD_modify_dttm,
        PD_trace_sn,
        PD_relation_custcode
    }
    //巡檢
    public static enum TbPiLocColumn {
        PL_job_sn,
        PL_pi_route_sn,
        PL_job_pi_list_sn,
        PL_pi_loc_name,
        PL_pi_loc_id,
        PL_pi_loc_type,
        PL_pi_loc_desc,
        PL_pi_loc_tag,
        PL_pi_loc_form_replyid,                
        PL_pi_loc_reply_dttm,
        PL_pi_loc_reply_user_sn,                
        PL_pi_loc_reply_user_name,
        PL_pi_loc_index
    };
    //巡檢
    public static enum TbPiRouteColumn {
        /**
         * PR_job_sn and PR_pi_route_sn are the only names, prefix aside, that this enum shares
         * with TbPiLocColumn above.
         */
        PR_job_sn,
        PR_pi_route_sn,
        PR_pi_route_name,
        PR_pi_route_type,
        PR_pi_route_desc,            
        PR_is_check_route,
        PR_is_patrol_order,
        PR_pi_form_id,
        PR_pi_form_name
    }

    
    
    /**
     * Detail columns under AD_. The only name they share with the AS_ columns of
     * TbAlarmSysDataColumn is timestamp.
     */
    public static enum TbAlarmDetailDataColumn {
    	AD_id,
        AD_timestamp,
        AD_action,
        AD_datakey,
        AD_message,
        AD_param,
        AD_push_status
    };
    public static enum TbAlarmSysDataColumn {
    	AS_timestamp,
        AS_datetime,
        AS_status,
        AS_alarmid
    };
    
    
	public static enum TbTaskEquinfoColumn {
		TE_equ_code,
		TE_extend_item_id,
		TE_title,
		TE_value,
		TE_itemsn,
		TE_extend_item_type
	}
	
	/**
	 * Keeps each tracked value beside a _new counterpart (DV_db_ver with DV_db_ver_new,
	 * DV_last_sync_dttm with DV_last_sync_dttm_new). Each pair has its own status column.
	 */
	public static enum TbDbVersionColumn {
	    DV_db_extend_id,
	    DV_db_ver,
	    DV_db_ver_new,
	    DV_update_time,
	    DV_update_status,
	    DV_err_msg,
	    DV_last_sync_dttm,
	    DV_last_sync_dttm_new,
	    DV_last_sync_update_status
	}
	
	public static enum TbFormDbColumn {
	    DB_form_id,
	    DB_db_extend_id,
	    DB_form_name,
	    DB_update_time,
	    DB_status
	}
	
	/**
	 * Inside this class the simple name TbAttachfileColumn means this nested enum, not the
	 * package-level enum of the same name, which adds AF_file_cache_type. Code elsewhere picks one
	 * by import or by qualified name.
	 */
	public static enum TbAttachfileColumn {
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
	    AF_file_form_id
	}
	
	public static enum TbJobAddDefaultColumn {
	    JD_ver_id,
	    JD_ver_name,
	    JD_create_dttm,
	    JD_modify_dttm,
	    JD_is_default,
	    JD_data
	}
	
	public static enum TbPushMessageColumn {
	    PM_uuid,
	    PM_type,
	    PM_message,
	    PM_receive_dt
	}
	
	public static enum TbBasecodeColumn {
	    BC_code_type,
	    BC_code_key,
	    BC_code_name,
	    BC_code_sort,
	    BC_code_mark            
	}


	/**
	 * Shares the AT_ prefix with TbAidTextColumn, so an AT_ name alone does not say which table it
	 * belongs to.
	 */
	public static enum TbAttendWarnColumn {
		AT_warn_id,
        AT_warn_data_id,
        AT_warn_group_timezone,
        AT_warn_working_time_utc,
        AT_warn_off_time_utc,
        AT_warn_working_status,
        AT_warn_off_status,
        AT_warn_workin_time,
        AT_warn_workoff_time
    }
	
	public static enum TbKeywordColumn {
	    KW_keyword_id,
	    KW_keyword_type,
	    KW_keyword_text,
	    KW_keyword_datetime,
	    KW_keyword_count
	}
	
	public static enum TbTaskSortColumn{
	    TS_date,
	    TS_job_sn,
	    TS_sort_id
	}
	
	/**
	 * Within this class the simple name means this nested version. The package-level
	 * TbFormsAttachColumn adds one more constant, FA_app_cache_type.
	 */
	public static enum TbFormsAttachColumn {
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
	    FA_app_imagesize
	}
	
	public static enum TbFormsDataColumn {
	    FD_form_sn,
	    FD_form_id,
	    FD_reply_user_id,
	    FD_reply_id,
	    FD_reply_user_name,
	    FD_reply_dttm,
	    FD_form_type,
	    FD_required,
	    FD_default_value,
	    FD_app_value,
	    FD_app_isFinish,
	    FD_app_status,
	    FD_job_sn,
	    FD_bpm_flow_id,
	    FD_app_isSendFail,
	    FD_reply_code,
	    FD_assign_data,
	    FD_calc_info,
	    FD_modify_dttm,
	    FD_relation_custcode
	}
	
	public static enum TbFormsColumn {
	    FM_form_id,
	    FM_form_name,
	    FM_create_user,
	    FM_create_dttm,
	    FM_modify_user,
	    FM_modify_dttm,
	    FM_form_data,
	    FM_app_status,
	    FM_form_type,
	    FM_form_logo,
	    FM_form_top,
	    FM_form_footer,
	    FM_form_status,
	    FM_order_num,
	    FM_fillable,
	    FM_readable,
	    FM_bpm_flow_id,
	    FM_form_category_name,
	    FM_required_assign_agent,
	    FM_required_assign_nodes,
	    FM_sqlite_list,
	    FM_form_attrs
	}
	
	/**
	 * Every name here also appears in TbFormsDataColumn under FD_, but in a different order, with
	 * JF_job_sn and JF_form_id first. There are no form_sn, form_type, reply_id, reply_user_id,
	 * reply_user_name or reply_dttm columns.
	 */
	public static enum TbJobFormsColumn {
	    JF_job_sn,
	    JF_form_id,
	    JF_required,
	    JF_default_value,
	    JF_app_value,
	    JF_app_isFinish,
	    JF_app_status,
	    JF_bpm_flow_id,
	    JF_app_isSendFail,
	    JF_reply_code,
	    JF_assign_data,
	    JF_calc_info,
	    JF_modify_dttm,
	    JF_relation_custcode
	}
	
	/**
	 * The comma after AM_status is legal Java and adds no constant; the enum has four.
	 */
	public static enum TbTaskAlarmColumn {
	    AM_id,
	    AM_job_sn,
	    AM_job_time,
	    AM_status,
	}
	
	public static enum TbAidTextColumn {
	    AT_id,
	    AT_from,
	    AT_type,
	    AT_text,
	    AT_sort,
	    AT_favorite
	}
	public static enum TbTaskNoteattachColumn {
	    NA_file_id,
	    NA_att_path,
	    NA_att_url,
	    NA_att_thumbnail,
	    NA_att_desc,
	    NA_trace_sn,
	    NA_app_is_download,
	    NA_app_is_download_tb,
	    NA_app_is_upload,
	    NA_app_orderby
	}
	 /**
	  * Its seventeen constants match the first seventeen of TbTaskTracenoteColumn in the same
	  * order, prefix aside, so ordinals 0 to 16 line up between the two enums.
	  */
	 public static enum TbNoteCacheColumn {
	    NC_trace_sn,
	    NC_job_sn,
	    NC_create_dttm,
	    NC_create_user,
	    NC_note_type_code,
	    NC_note_type_desc,
	    NC_note_content,
	    NC_job_status,
	    NC_punch_dttm,
	    NC_punch_location,
	    NC_punch_lng,
	    NC_punch_lat,
	    NC_job_modify,
	    NC_app_is_send,
	    NC_job_proc_status_sn,
	    NC_job_proc_status_desc,
	    NC_job_status_code
	}
	 
	 /**
	  * Adds four trailing columns to the note-cache layout, TT_punch_distance, TT_punch_pi_loc,
	  * TT_device_info and TT_punch_timezone, at ordinals 17 to 20.
	  */
	 public static enum TbTaskTracenoteColumn {
	     TT_trace_sn,
	     TT_job_sn,
	     TT_create_dttm,
	     TT_create_user,
	     TT_note_type_code,
	     TT_note_type_desc,
	     TT_note_content,
	     TT_job_status,
	     TT_punch_dttm,
	     TT_punch_location,
	     TT_punch_lng,
	     TT_punch_lat,
	     TT_job_modify,
	     TT_app_is_send,
	     TT_job_proc_status_sn,
	     TT_job_proc_status_desc,
	     TT_job_status_code,
	     TT_punch_distance,
	     TT_punch_pi_loc,
	     TT_device_info,
	     TT_punch_timezone
	 }
	 
	 public static enum TbTaskCustinfoColumn {
	     TC_cust_code,
	     TC_cust_name,
	     TC_cust_type,
	     TC_cust_memo,
	     TC_id,                      
	     TC_name,
	     TC_contact,
	     TC_cust_type_ids,
	     TC_group_id,
	     TC_group_name,              
	     TC_phones,
	     TC_e_accounts,
	     TC_addresses,
	     TC_cust_sales_name,
	     TC_cust_taxid,
	     TC_cust_tel,
	     TC_cust_fax,
	     TC_cust_address,
	     TC_cust_bill_address,
	     TC_cust_phones,
	     TC_cust_email,
	     TC_cust_mobilephone
	 }
	 
	 public static enum TbTaskMasterColumn {
	     TM_job_sn,
	     TM_job_id,
	     TM_job_creator,
	     TM_job_creator_id,
	     TM_cust_code,
	     TM_cust_name,
	     TM_job_location,
	     TM_job_loc_lat,
	     TM_job_loc_lng,
	     TM_job_content,
	     TM_job_tags,
	     TM_has_schedule,
	     TM_is_all_day_job,
	     TM_job_dttm_start,
	     TM_job_dttm_end,
	     TM_job_deadline,
	     TM_job_create_dttm,
	     TM_job_dttm_start_actual,
	     TM_job_dttm_end_actual,
	     TM_has_read,
	     TM_can_reportback,
	     TM_assigned_user_str,
	     TM_job_status_code,
	     TM_job_status_desc,
	     TM_trace_count,
	     TM_app_is_read,
	     TM_app_status_order,
	     TM_job_forms,
	     TM_job_opt_forms,
	     TM_my_opt_form_count,
	     TM_job_proc_status_sn,
	     TM_job_proc_status_desc,
	     TM_job_flowforms,
	     TM_job_forms_uploaded,
	     TM_equ_code,
	     TM_equ_name,
	     TM_equ_id,
	     TM_has_renew_relation,
	     TM_contract_id,
	     TM_contract_code,
	     TM_rm_start_date,
	     TM_rm_end_date,
	     TM_rm_period,
	     TM_contract_name,
	     TM_can_close,
	     TM_priority,
	     TM_publinkform_count,
	     TM_publinkform_unfilled_count,
	     TM_publinkform_filled_count
	 }
	 
	 public static enum TbMTaskColumn {
	     TA_guid,
	     TA_notify_dttm,
	     TA_type,
	     TA_title,
	     TA_content,
	     TA_job_sn,
	     TA_jobs_info,
	     TA_is_retrive_form_pdf,
	     TA_form_id,
	     TA_form_name,
	     TA_doc_id,
	     TA_delegate_for_user_sn,
	     TA_app_is_read,
	     TA_app_flag_my_favorite,
         TA_event_trigger,
         TA_target_id
	 }
	 
	 
	 public static enum TbSurveyColumn {
	     SV_msg_id,
	     SV_survey,
	     SV_update_dt
	 }
	 
	 /**
	  * Stores publish and off-shelf times twice, once plain and once as _utc columns, with
	  * AN_msg_timezone listed between them.
	  */
	 public static enum TbAnnouncementColumn {
	     AN_msg_id,
	     AN_type,
	     AN_priority,
	     AN_msg_subject,
	     AN_msg_kind_id,
	     AN_msg_type_name,
	     AN_publish_dttm,
	     AN_offshelf_dttm,
	     AN_place,
	     AN_allday,
	     AN_start_dttm,
	     AN_end_dttm,
	     AN_contact,
	     AN_content,
	     AN_survey_reply,
	     AN_msg_read,
	     AN_is_return,
	     AN_read_return,
	     AN_attachment,
	     AN_app_flag_sticky_message,
	     AN_app_flag_my_favorite,
	     AN_msg_timezone,
	     AN_publish_dttm_utc,
	     AN_offshelf_dttm_utc
	 }
	 
	 /**
	  * Each constant names an announcement column after its "by" prefix; for example, byMsg_read
	  * goes with AN_msg_read.
	  */
	 public enum TbAnnouncementOrder {
       byPublish_dttm,
       byPriority,
       byMsg_type_name,
       byMsg_read,
       byIs_return
       
   }	 
	 
	 public enum IsReturn{
	     N,P,W,Y 
	 }
	 
	 public enum TbFormsDataOrder {
       byModify_dttm,
       byReport_ID
       
   }
	 
	 /**
	  * Each status carries a short code, a display label and an index. Every lookup scans values()
	  * in declaration order and returns the first match, comparing codes without regard to case.
	  */
	 public static enum FormsDataAppStatus {

	     
	     /**
	      * Each index starts equal to the constant's ordinal, 0 for Sync through 5 for Remove. RM
	      * is the only two-letter code.
	      */
	     Sync("S","同步中",0), // 同步中 (0)
	     Finish("F","已完成",1), // 已完成 (1)
	     Wait("W","資料待上傳",2), // 資料待上傳 (2)
	     Upload("U","資料已上傳",3), // 資料已上傳 (3)
	     NoForm("D","後臺表單結構已刪除",4), // 後臺表單結構已刪除 (4)
	     Remove("RM","表單已經被移除",5); // 表單已經被移除 (5)
	     
	     /**
	      * Enum constants are single shared instances, so a setter call here changes what every
	      * later lookup in the process sees.
	      */
	     private String code;
	     private String name;
	     private int index;
	     
	     private FormsDataAppStatus(String code,String name,int index){
	         this.code=code;
	         this.name=name;
	         this.index=index;
	     }
	 
	    /**
	     * Maps an index to its code; for example, getCode(3) returns "U". An index no constant
	     * holds, such as 6 or -1, gives null.
	     */
	    public static String getCode(int index) {
	        for (FormsDataAppStatus status : values()) {
	                if (status.getIndex() == index) {
	                    return status.code;
	                }
	          }
	          return null;
	    }
	    
	    /**
	     * Maps a code to its index without regard to case; for example, "rm" gives 5. An unknown
	     * code gives the sentinel 999 rather than null, and so does null, since
	     * equalsIgnoreCase(null) is false.
	     */
	    public static int getIndexbyCode(String code) {
	    	for(FormsDataAppStatus status : values()){
	    			if(status.getCode().equalsIgnoreCase(code)){
	    				return status.index;}
	    			}
	    			return 999;
	    	}
	    
	    /**
	     * Same scan as getCode(int) but returns the label. An unmatched index gives null.
	     */
	    public static String getName(int index) {
	        for (FormsDataAppStatus status : values()) {
	                if (status.getIndex() == index) {
	                    return status.name;
	                }
	          }
	          return null;
	    }
	    
	    /**
	     * Returns the constant itself; for example, "w" gives Wait. No match gives null.
	     */
	    public static FormsDataAppStatus getFormsDataAppStatus(String code) {
	        for (FormsDataAppStatus status : values()) {
	                if (status.getCode().equalsIgnoreCase(code)) {
	                    return status;
	                }
	          }
	          return null;
	    }
	    /**
	     * Unlike the other lookups, an unmatched code falls back to the input: getNamebyCode("X")
	     * returns "X", and a null code returns null.
	     */
	    public static String getNamebyCode(String code){
	        for (FormsDataAppStatus status : values()) {
	                if (status.getCode().equalsIgnoreCase(code)) {
	                    return status.name;
	                }
	        }
	        return code;
	    }
	    
         public int getIndex()
         {
             return index;
         }
         public void setCode(String code)
         {
             this.code = code;
         }
         /**
          * A new index can leave two constants with the same value; the index lookups then return
          * the one declared first.
          */
         public void setIndex(int index)
         {
             this.index = index;
         }
         public void setName(String name)
         {
             this.name = name;
         }
         public String getCode()
         {
             return code;
         }
         public String getName()
         {
             return name;
         }
	 };
}
