/*
 * Holds the app-wide helper objects, the parameter keys and enums that screens share, and many
 * small static conversions for strings, numbers, JSON and signature strokes. It also keeps the
 * state of a jobs-info sync that the server sends in batches. handleJobsInfoBatchControl reads
 * each reply, applyJobsInfoBatchControlState stores or clears the state in a private preferences
 * file, and the getJobsInfo...Param methods read that file when the next request is built.
 * CallBackgroundProcess queues extend database downloads by id, starts them one at a time through
 * offlineDBObject, records each result through baseDBHelper and then starts the next; swapDBFile
 * later puts finished files in use. The static helpers must be assigned before any of these parts
 * run.
 */
package com.zallalio.servicejdc.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBHelper;
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAppLog;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.DataProcess;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cachedb.CacheDbHelper;

/**
 * The program's shared helpers (database, cache, network, alarms, language), the app parameter
 * keys and the enums the screens share, and small conversion utilities.
 * The helper objects are created by AppMain.initApp.
 */
public class AppUtility {
    private static final String TAG = AppUtility.class.getSimpleName();

    //region Shared helpers (assigned by AppMain)
    public static BaseDBHelper baseDBHelper;
    public static CacheDbHelper cacheDBHelper;
    public static AlarmScheduler alarmUtility;
    /**
     * CallBackgroundProcess reads this on every queue step and in swapDBFile; while it is null,
     * nothing is downloaded or swapped.
     */
    public static OfflineDBObject offlineDBObject;
    public static McpUtility mcpUtility;
    public static DataProcess dataprocess;
    public static CallBackgroundProcess callBackgroundProcess;
    public static PushMessageProcess pushMessageProcess;
    /**
     * The language the user chose; lang_system follows the device. setAppLanguage changes it.
     */
    public static LanguageUtility.emLanguageSetting lang_setting = LanguageUtility.emLanguageSetting.lang_system;
    //endregion

    /**
     * Minutes a punch may lie after the location fix time when the form_chk_punch_time permission
     * has no usable value.
     */
    public static final int intDefalutCheckinValidTime = 5;

    /** Class name of the screen the app treats as its main screen. */
    private static String sMainActivity = "";

    /** Messages kept for the "send log" list in the settings. */
    private static final List<ItemAppLog> lstItemAppLog = new ArrayList<ItemAppLog>();

    /** Stored batch state of a jobs-info sync that runs in several batches. */
    private static final String PREF_JOB_SYNC_BATCH = "job_sync_batch_state";
    /**
     * The whole state is one JSON string under this key, holding batch_num, server_dttm_end,
     * all_ext_info and upd_last_dttm. Removing the key is how a sync is marked finished.
     */
    private static final String PREF_JOB_SYNC_BATCH_KEY = "state";

    //region Enums
    /**
     * App parameters, saved by AppMain.getParam/setParam under the constant name. Names ending in
     * "savep" are stored encrypted.
     */
    public enum ParamKey {
        /**
         * Each constant's name is its stored key, so renaming or dropping a constant leaves the
         * values saved under the old name unread.
         */
        alarm_attend_number_save,
        alarm_id_save,
        alarm_job_number_save,
        atd_class_remind_save,
        atd_setting_auto_screenshot_save,
        atd_setting_break_end_warn_time_save,
        atd_setting_break_start_warn_time_save,
        atd_setting_checkin_warn_time_save,
        atd_setting_checkout_warn_time_save,
        atd_setting_leave_end_warn_time_save,
        atd_setting_leave_start_warn_time_save,
        atd_sign_record_count_save,
        attend_setting_checkin_warn_time_save,
        attend_setting_checkout_warn_time_save,
        cust_list_order_by,
        equipment_data_list_detail,
        flag_db_ver_old_save,
        flag_first_save,
        flag_gallery_fastscroll_enabled_save,
        flag_isDateTimeUseRoll_save,
        flag_is_test_user_save,
        flag_push,
        flag_push_jiguang,
        for_save_watermark_color_val_save,
        for_save_watermark_cust_name_savep,
        for_save_watermark_job_pi_info,
        form_extend_db_company_cust_app_modify_dttm_save,
        form_extend_db_cust_list_app_modify_dttm_save,
        form_extend_db_cust_list_counts_save,
        form_extend_db_cust_list_modify_dttm_save,
        form_extend_db_cust_list_save,
        form_extend_db_data_auth_app_modify_dttm_save,
        form_extend_db_data_auth_by_user_save,
        form_extend_db_equ_master_app_modify_dttm_save,
        form_extend_db_is_auto_download_save,
        job_ask_job_count_save,
        job_ask_server_dttm_save,
        job_show_cust_mobilephone_pre_save,
        jobs_list_show_data_save,
        order_message_message_save,
        order_message_official_save,
        order_report_send_save,
        order_report_wait_save,
        order_report_write_save,
        order_sign_iapproved_save,
        order_sign_myreport_save,
        order_sign_waitsign_save,
        pi_job_can_reportback_save,
        push_number_save,
        schedule_list_jobs_savep,
        schedule_list_pre_lat_save,
        schedule_list_pre_lng_save,
        schedule_list_showtype_save,
        schedule_query_all_save,
        setting_form_keep_time_save,
        setting_is_cn_push_permission_change_save,
        setting_job_add_category_must_save,
        setting_job_add_flow_must_save,
        setting_job_add_form_must_save,
        setting_job_add_hotkey_show_save,
        setting_job_add_job_exectime_save,
        setting_job_auto_location_save,
        setting_job_sync_time_save,
        setting_language_save,
        setting_login_preuser_savep,
        setting_login_server_save,
        setting_login_token_savep,
        setting_login_user_appfun_savep,
        setting_login_user_deptid_savep,
        setting_login_user_deptname_savep,
        setting_login_user_info_savep,
        setting_login_username_savep,
        /** The login's permission map (ItemPermission.convMapToString), read by getUserPermissionValue. */
        setting_login_permission_savep,
        setting_login_can_attach_file_save,
        setting_map_location_save,
        setting_post_permission_save,
        setting_timer_switch_stop_save,
        setting_warn_time_save,
        shift_maintain_query_window,
        stock_qry_mode_save,
        update_tb_announcement_time_save,
        update_tb_m_task_time_new_save,
        update_tb_task_master_time_save
    }

    /**
     * Attendance data shown by report_attend_datalist; the index travels as BUNDLE_DATA_TYPE.
     */
    public enum AttendanceType {
        none(0, ""),
        JDCAttendanceLV(1, "LV"),     //請假
        JDCAttendanceOT(2, "OT");     //加班

        private final int index;
        private final String type;

        AttendanceType(int index, String type) {
            this.index = index;
            this.type = type;
        }

        public int getIndex() {
            return index;
        }

        public String getType() {
            return type;
        }

        /** The type with this index, or none. */
        public static AttendanceType getAttendanceTypeByIndex(int index) {
            // Searches the values in order; 2 gives JDCAttendanceOT and 7 gives none.
            for (AttendanceType item : values()) {
                if (item.index == index) return item;
            }
            return none;
        }
    }

    /**
     * Display format of a date field: the weekday may be added in Chinese or English.
     */
    public enum DateFormatType {
        none,
        date_week_zh,
        date_week_en;

        /** The type named by the field's format attribute (case ignored), or none. */
        public static DateFormatType getDateFormatType(String sFormat) {
            // A null format never matches, because equalsIgnoreCase(null) is false, so it gives
            // none; "DATE_WEEK_ZH" gives date_week_zh.
            for (DateFormatType item : values()) {
                if (item.name().equalsIgnoreCase(sFormat)) return item;
            }
            return none;
        }
    }

    /**
     * Actions a web page asks of the app through an action URL. The function key is the first
     * part of the URL after the scheme, e.g. "LoadImage" in scheme://LoadImage/...
     */
    public enum HtmlApiAction {
        AddOvertimeForm,
        AtdSmartSchedule,
        AttUploadAtd,
        ExtendType,
        LoadFile,
        LoadImage,
        LoadImageAtd,
        MilRequestItem,
        ProcStatus,
        PunchAction,
        PunchAction2,
        PunchAudit,
        PunchAuditData,
        PunchDetail,
        PunchDetailAtd,
        PunchDetailAtd2,
        PunchReply,
        PunchReplyData,
        QueryCustDetail,
        QueryEqu,
        QueryErrorCode,
        QueryExtend,
        QueryJobDetail,
        QueryParams,
        SelectTemplate,
        ShareOfficialAccountURL,
        ShowAtdSignForm,
        ShowJobDetail,
        ShowMilDetail;

        /**
         * The key is the constant's name, so each constant's spelling is what a page's URL must
         * contain.
         */
        public String getFunc_key() {
            return name();
        }

        /** The action with this function key (case ignored), or null. */
        public static HtmlApiAction getHtmlApiAction(String sFuncKey) {
            // Unlike most lookups here, this returns null for an unknown or null key, so callers
            // must check the result.
            for (HtmlApiAction item : values()) {
                if (item.getFunc_key().equalsIgnoreCase(sFuncKey)) return item;
            }
            return null;
        }

        /**
         * The function key of an action URL: the text after "://" up to the next "/", "?" or "#".
         * A null URL gives "".
         */
        public static String extractFuncKeyFromUrl(String sUrl) {
            if (sUrl == null) return "";
            String sRest = sUrl;
            // Only the first "://" is cut off; a URL without one is read from its start.
            int iScheme = sRest.indexOf("://");
            if (iScheme >= 0) {
                sRest = sRest.substring(iScheme + 3);
            }
            int iEnd = sRest.length();
            for (char c : new char[]{'/', '?', '#'}) {
                int iPos = sRest.indexOf(c);
                if (iPos >= 0 && iPos < iEnd) iEnd = iPos;
            }
            return sRest.substring(0, iEnd);
        }
    }

    /**
     * How the job query groups its tabs. sCode is the query category, iStringId its label.
     */
    public enum JobGroupType {
        GROUP_TYPE_BY_STATUS("status", R.string.schedule_groups_by_status),
        GROUP_TYPE_BY_DATE("date", R.string.schedule_groups_by_date),
        GROUP_TYPE_BY_PRIORITY("priority", R.string.schedule_groups_by_priority);

        public final String sCode;
        public final int iStringId;

        JobGroupType(String sCode, int iStringId) {
            this.sCode = sCode;
            this.iStringId = iStringId;
        }
    }

    /**
     * Job status filter items. sCode is the job status code, iStringId its label.
     */
    public enum JobStatusType {
        StatusU("U", R.string.schedule_manage_list_status_U),
        StatusA("A", R.string.schedule_manage_list_status_A),
        StatusP("P", R.string.schedule_manage_list_status_P),
        StatusF("F", R.string.schedule_manage_list_status_F),
        StatusC("C", R.string.schedule_manage_list_status_C);

        public final String sCode;
        public final int iStringId;

        JobStatusType(String sCode, int iStringId) {
            this.sCode = sCode;
            this.iStringId = iStringId;
        }
    }

    /**
     * Job priorities: priority is the value a job carries (2 top, 1 high, 0 normal, -1 later);
     * sCode contains the priority tab's type ("TOP", "HIGH", "NORM", "LOW") ignoring case.
     */
    public enum Priority {
        Top_priority("top_priority", 2),
        High_priority("high_priority", 1),
        Normal_priority("normal_priority", 0),
        Low_priority("low_priority", -1);

        public final String sCode;
        public final int priority;

        Priority(String sCode, int priority) {
            this.sCode = sCode;
            this.priority = priority;
        }
    }

    /**
     * Types of push and alarm messages; the code is the msg_type the message carries.
     */
    public enum PushMessageType {
        message("message"),
        job("job"),
        job_001("job_001"),
        job_ask("job_ask"),
        flowform("flowform"),
        attendance("attendance"),
        atd2("atd2"),
        schedule("schedule"),
        commuting("commuting");

        private final String code;

        PushMessageType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /** The type with this code (case ignored); an unknown code counts as a plain message. */
        public static PushMessageType getPushMessageType(String sCode) {
            // A null code matches nothing, so it also gives message.
            for (PushMessageType item : values()) {
                if (item.code.equalsIgnoreCase(sCode)) return item;
            }
            return message;
        }
    }

    /**
     * Results of local processing, written into an ItemAppStatus: status ("0" success), code and
     * message resource.
     */
    public enum emErrorType {
        emSuccess("000", 0, R.string.msg_proc_success),
        emDbErr("A96", -1, R.string.err_System_default);

        private final String code;
        private final int status;
        private final int msgRes;

        emErrorType(String code, int status, int msgRes) {
            this.code = code;
            this.status = status;
            this.msgRes = msgRes;
        }

        public String getCode() {
            return code;
        }

        public int getStatus() {
            return status;
        }

        public int getMsgRes() {
            return msgRes;
        }
    }

    /**
     * File types by extension (the code keeps its dot, e.g. ".pdf") with the MIME type used to
     * open them. FT_application is the generic type, for which the user picks a media type.
     */
    public enum emFileType {
        /**
         * Its code is "", which getFileTypeByCode never searches for, so FT_application is reached
         * only as the fallback.
         */
        FT_application("", "application/*"),
        FT_txt(".txt", "text/plain"),
        FT_csv(".csv", "text/csv"),
        FT_htm(".htm", "text/html"),
        FT_html(".html", "text/html"),
        FT_xml(".xml", "text/xml"),
        FT_rtf(".rtf", "application/rtf"),
        FT_pdf(".pdf", "application/pdf"),
        FT_doc(".doc", "application/msword"),
        FT_docx(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        FT_xls(".xls", "application/vnd.ms-excel"),
        FT_xlsx(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        FT_ppt(".ppt", "application/vnd.ms-powerpoint"),
        FT_pptx(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
        FT_zip(".zip", "application/zip"),
        FT_rar(".rar", "application/x-rar-compressed"),
        FT_apk(".apk", "application/vnd.android.package-archive"),
        FT_jpg(".jpg", "image/jpeg"),
        FT_jpeg(".jpeg", "image/jpeg"),
        FT_png(".png", "image/png"),
        FT_gif(".gif", "image/gif"),
        FT_bmp(".bmp", "image/bmp"),
        FT_webp(".webp", "image/webp"),
        FT_mp3(".mp3", "audio/mpeg"),
        FT_wav(".wav", "audio/x-wav"),
        FT_amr(".amr", "audio/amr"),
        FT_m4a(".m4a", "audio/mp4"),
        FT_aac(".aac", "audio/aac"),
        FT_ogg(".ogg", "audio/ogg"),
        FT_mp4(".mp4", "video/mp4"),
        FT_3gp(".3gp", "video/3gpp"),
        FT_avi(".avi", "video/x-msvideo"),
        FT_mov(".mov", "video/quicktime"),
        FT_mkv(".mkv", "video/x-matroska"),
        FT_wmv(".wmv", "video/x-ms-wmv");

        private final String code;
        private final String type;

        emFileType(String code, String type) {
            this.code = code;
            this.type = type;
        }

        public String getCode() {
            return code;
        }

        /** The MIME type. */
        public String getType() {
            return type;
        }

        /** The type of this extension (case ignored), or FT_application. */
        public static emFileType getFileTypeByCode(String sCode) {
            // Codes keep the dot, so ".PDF" gives FT_pdf but "pdf" gives FT_application. null and
            // "" give FT_application without a search.
            if (!isEmptyString(sCode)) {
                for (emFileType item : values()) {
                    if (item.code.equalsIgnoreCase(sCode)) return item;
                }
            }
            return FT_application;
        }
    }

    /**
     * Pages of the help screen; the name is the anchor on the help page.
     */
    public enum emHelpType {
        none,
        Message,
        JobSchedule,
        JobDetail,
        JobForm,
        NormalForm,
        CopyRightPrivacy,
        CopyRightService;

        /** The help type with this name, or null. */
        public static emHelpType getemHelpType(String sName) {
            // Unlike the other enum lookups here, an unknown or null name gives null rather than
            // none.
            for (emHelpType item : values()) {
                if (item.name().equalsIgnoreCase(sName)) return item;
            }
            return null;
        }
    }

    /** Read flags of a message. */
    public enum emIsReadStatus {
        Y,
        N
    }

    /**
     * Media types the user can open a generic file as. The code is the list key, the type name
     * its label, the type code the MIME type.
     */
    public enum emMediaType {
        text("1", R.string.type_media_text, "text/*"),
        image("2", R.string.type_media_image, "image/*"),
        audio("3", R.string.type_media_audio, "audio/*"),
        video("4", R.string.type_media_video, "video/*"),
        other("5", R.string.type_media_other, "*/*");

        private final String code;
        private final int typeName;
        private final String typeCode;

        emMediaType(String code, int typeName, String typeCode) {
            this.code = code;
            this.typeName = typeName;
            this.typeCode = typeCode;
        }

        public String getCode() {
            return code;
        }

        public int getTypeName() {
            return typeName;
        }

        public String getTypeCode() {
            return typeCode;
        }

        /** The media type with this code, or other. */
        public static emMediaType getMediaTypeByCode(String sCode) {
            // A null code matches nothing and gives other; "2" gives image.
            for (emMediaType item : values()) {
                if (item.code.equalsIgnoreCase(sCode)) return item;
            }
            return other;
        }
    }

    /** Message kinds (msg_kind_id): notice, survey, information. */
    public enum emMsgType {
        N,
        S,
        I
    }

    /**
     * What an uploaded file belongs to; the code comes back with the upload result.
     */
    public enum emSendFileActionType {
        NormalForm("NormalForm"),
        JobOptionForm("JobOptionForm"),
        JobForm("JobForm"),
        JobMsg("JobMsg"),
        CustData("CustData"),
        Signing("Signing");

        private final String code;

        emSendFileActionType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Servers a company can be on. The index is the region code the URL lookups take.
     */
    public enum emServer {
        AP01("0"),
        CN01("1");

        private final String index;

        emServer(String index) {
            this.index = index;
        }

        public String getIndex() {
            return index;
        }

        /** The server with this name (case ignored), or null. */
        public static emServer getemServer(String sName) {
            // Looks up by constant name, so "cn01" gives CN01; getServerHost works with the index
            // "0" or "1" instead.
            for (emServer item : values()) {
                if (item.name().equalsIgnoreCase(sName)) return item;
            }
            return null;
        }
    }

    /**
     * Source of an uploaded attachment, sent as the upload's "src".
     */
    public enum emUploadSrc {
        NormalForm("NormalForm"),
        FlowForm("FlowForm"),
        Job("Job"),
        Attendance("Attendance"),
        Customer("Customer");

        private final String code;

        emUploadSrc(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
    //endregion

    //region Strings and numbers
    /**
     * True for null or "".
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.equals("");
    }

    /**
     * True when both are null, or both are strings equal ignoring case.
     */
    public static boolean isStringEqualsIgnoreCase(String str1, String str2) {
        // Two nulls count as equal, but a null against any string, even "", does not.
        if (str1 == null || str2 == null) return str1 == str2;
        return str1.equalsIgnoreCase(str2);
    }

    /**
     * True when the JSON object has the key with a non-null value.
     */
    public static boolean hasFieldValue(JSONObject jsonObject, String sKey) {
        // A key that is present but mapped to JSONObject.NULL counts as having no value, as does a
        // null object.
        return jsonObject != null && jsonObject.has(sKey) && !jsonObject.isNull(sKey);
    }

    /** True for digits only, e.g. "08". */
    public static boolean isNumeric(String str) {
        // The whole string must be digits, so "", "-1", "1.0" and " 1" all give false.
        return str != null && str.matches("\\d+");
    }

    /** True for a number with an optional sign and decimal point, e.g. "-1.5". */
    public static boolean isNumericAndPoint(String str) {
        // Digits must stand on both sides of the point, so "1." and ".5" give false; "+2" gives
        // true.
        return str != null && str.matches("[-+]?\\d+(\\.\\d+)?");
    }

    /** The integer value of the text, 0 when it is not a number. */
    public static int convStrToInt(String str) {
        return convStringToInteger(str, 0);
    }

    /** The integer value of the text (trimmed), or iDefault when it is not an integer. */
    public static int convStringToInteger(String str, int iDefault) {
        if (str == null) return iDefault;
        try {
            // Surrounding spaces are removed first, so " 42 " gives 42. "4.2" or a value beyond
            // the int range throws NumberFormatException here and gives iDefault.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return iDefault;
        }
    }

    /**
     * A number written without exponent, e.g. "1.5E7" gives "15000000". Text that is not a number
     * comes back unchanged.
     */
    public static String convertNumberToString(String str) {
        // null and "" come back as they are, without parsing.
        if (isEmptyString(str)) return str;
        try {
            // toPlainString keeps the scale, so "1.50" stays "1.50". The input is trimmed before
            // parsing, so " 7 " comes back as "7".
            return new BigDecimal(str.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return str;
        }
    }

    /** "(now/all)", e.g. "(2/3)". */
    public static String convRateString(int iNow, int iAll) {
        return "(" + iNow + "/" + iAll + ")";
    }

    /** "(rate%)" for iNow of iAll spread between the start and end rates. */
    public static String convRateString(int iNow, int iAll, float fStartRate, float fEndRate) {
        return "(" + convRate(iNow, iAll, fStartRate, fEndRate) + "%)";
    }

    /**
     * The percentage for iNow of iAll between the start and end rates; with iAll 0 the start
     * rate. For example 5 of 20 between 0 and 100 gives 25.
     */
    private static int convRate(int iNow, int iAll, float fStartRate, float fEndRate) {
        // A total of 0 or less skips the division and gives the start rate.
        if (iAll <= 0) return (int) fStartRate;
        float fRate = fStartRate + (fEndRate - fStartRate) * ((float) iNow / (float) iAll);
        // The rate is capped at the end rate when iNow passes iAll: 30 of 20 between 0 and 100
        // gives 150, capped to 100. The cast drops the fraction, so 1 of 3 gives 33.
        if (fRate > fEndRate) fRate = fEndRate;
        return (int) fRate;
    }

    /** The strings of a JSON array text; an empty list when the text is not an array. */
    public static ArrayList<String> convJsonToArrayList(String sJson) {
        ArrayList<String> lstResult = new ArrayList<String>();
        // null, "" and text that is not a JSON array all give an empty list, never null.
        if (!isEmptyString(sJson)) {
            try {
                JSONArray jsonArray = new JSONArray(sJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // If a JSONException occurs partway through, the elements read before it stay
                    // in the result.
                    lstResult.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "convJsonToArrayList.JSONException=" + e.getMessage());
            }
        }
        return lstResult;
    }

    /** The list as JSON array text; null gives "[]". */
    public static String convListArrayToJson(List list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (Object item : list) {
                // Each element is put as it is, so a list of "a" and "b" gives ["a","b"] and an
                // empty list gives "[]".
                jsonArray.put(item);
            }
        }
        return jsonArray.toString();
    }

    /**
     * A copy of a Serializable object made by serializing it; null for null.
     */
    public static <T> T deepCopy(T source) throws IOException, ClassNotFoundException {
        // The object and everything it refers to must be Serializable, otherwise the write throws
        // an IOException to the caller. The cast is unchecked, so a wrong T shows up as a
        // ClassCastException where the result is used.
        if (source == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(source);
        oos.flush();
        return (T) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
    }

    /**
     * A copy of a Serializable object made by serializing it; null when it cannot be copied.
     */
    public static Object deepClone(Object source) {
        if (source == null) return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(source);
            oos.flush();
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            Object copy = ois.readObject();
            ois.close();
            return copy;
        } catch (Exception e) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "deepClone.Exception=" + e.getMessage());
            return null;
        }
    }

    /**
     * One signature stroke as text, with the polyline encoding: each point's x and y are written
     * as the difference from the previous point, zig-zag signed, in 5-bit groups offset by 63.
     */
    public static String EncodePoints(List<Point> points) {
        StringBuilder sb = new StringBuilder();
        // Deltas start from (0, 0), so the first point is written as its absolute x and y.
        int iPrevX = 0;
        int iPrevY = 0;
        if (points != null) {
            for (Point point : points) {
                // x is written before y for every point, and DecodePoints reads them back in the
                // same order. For example, the single point (20, 1) gives "g@" for x and "A" for
                // y, so "g@A".
                encodeValue(point.x - iPrevX, sb);
                encodeValue(point.y - iPrevY, sb);
                iPrevX = point.x;
                iPrevY = point.y;
            }
        }
        return sb.toString();
    }

    /**
     * The points of one stroke written by EncodePoints.
     */
    public static List<Point> DecodePoints(String sEncoded) {
        List<Point> points = new ArrayList<Point>();
        // null or "" gives an empty list.
        if (isEmptyString(sEncoded)) return points;
        int iIndex = 0;
        int iLength = sEncoded.length();
        int iX = 0;
        int iY = 0;
        while (iIndex < iLength) {
            int[] result = decodeValue(sEncoded, iIndex);
            // Running sums undo the deltas written by EncodePoints and rebuild absolute
            // coordinates.
            iX += result[0];
            iIndex = result[1];
            // An x value with no y after it is dropped instead of making a point.
            if (iIndex >= iLength) break;
            result = decodeValue(sEncoded, iIndex);
            iY += result[0];
            iIndex = result[1];
            points.add(new Point(iX, iY));
        }
        return points;
    }

    private static void encodeValue(int iValue, StringBuilder sb) {
        // Zig-zag sign: a value v of 0 or more becomes 2v and a negative v becomes -2v-1, so 0,
        // -1, 1, -2 map to 0, 1, 2, 3 and the sign sits in the lowest bit.
        int iShifted = iValue < 0 ? ~(iValue << 1) : (iValue << 1);
        // The low 5 bits go first; while more bits remain, 0x20 marks that another group follows,
        // then 63 is added. For 20, the shifted value is 40: the first group is 8, which with the
        // mark gives 40 + 63 = 103 'g', and 40 >> 5 = 1 then gives 64 '@'.
        while (iShifted >= 0x20) {
            sb.append((char) ((0x20 | (iShifted & 0x1f)) + 63));
            iShifted >>= 5;
        }
        sb.append((char) (iShifted + 63));
    }

    /** Returns the value and the index after it. */
    private static int[] decodeValue(String sEncoded, int iIndex) {
        int iResult = 0;
        int iShift = 0;
        int b;
        do {
            // Reverses encodeValue: it subtracts 63, places the low 5 bits at the current shift
            // and continues while the 0x20 mark is set. For "g@", 103 - 63 = 40 gives bits 8 with
            // a mark, then 64 - 63 = 1 adds 1 << 5, giving 40.
            b = sEncoded.charAt(iIndex++) - 63;
            iResult |= (b & 0x1f) << iShift;
            iShift += 5;
        } while (b >= 0x20 && iIndex < sEncoded.length());
        // Undoes the zig-zag: 40 gives 20 and 1 gives ~0 = -1. The second element of the result is
        // the index where the next value starts.
        int iValue = ((iResult & 1) != 0) ? ~(iResult >> 1) : (iResult >> 1);
        return new int[]{iValue, iIndex};
    }

    /**
     * A page showing one image file (or address) fitted to the screen width, for a WebView.
     */
    public static String getHtml(String sImagePath) {
        String sSrc = (sImagePath == null) ? "" : sImagePath;
        if (!sSrc.startsWith("http") && !sSrc.startsWith("file:") && !sSrc.startsWith("content:") && !sSrc.startsWith("data:")) {
            sSrc = "file://" + sSrc;
        }
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=5.0, user-scalable=yes\"/>"
                + "<style>body{margin:0;padding:0;background-color:#000000;}img{width:100%;height:auto;}</style>"
                + "</head><body><img src=\"" + sSrc + "\"/></body></html>";
    }
    //endregion

    //region App, server and language
    private static AppMain getAppMain(Context context) {
        // The application object must be AppMain; any other type fails this cast.
        return (AppMain) context.getApplicationContext();
    }

    /**
     * The region code of the server the user logs in to (setting_login_server_save). Before a
     * login it is CN01 for the QQ build and AP01 otherwise.
     */
    public static int getServerHost(Context context) {
        String sServer = getAppMain(context).getParam(ParamKey.setting_login_server_save, true);
        // Only an all-digit stored value is used, so "1" gives 1. Empty or other text falls back
        // to the build default, which is 0 for AP01 and 1 for CN01.
        if (isNumeric(sServer)) {
            return Integer.parseInt(sServer);
        }
        return Integer.parseInt(AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ
                ? emServer.CN01.getIndex() : emServer.AP01.getIndex());
    }

    /**
     * The web site of the server with this region code; "" means the server in use.
     */
    public static String getHostData(Context context, String sHostIndex) {
        // A non-empty code that is not a number reads as 0 through convStrToInt, not as the
        // current server.
        int iHost = isEmptyString(sHostIndex) ? getServerHost(context) : convStrToInt(sHostIndex);
        return AppConfig.getWWWServer(AppConfig.APP_PublishingHost.name(), iHost);
    }

    /**
     * Switches the app to the language, and with isSave stores it and restarts the app so every
     * screen is built in it.
     */
    public static void setAppLanguage(Context context, LanguageUtility.emLanguageSetting emLangSetting, boolean isSave) {
        // The static setting changes first, so a later setShowLanguage call uses the new language.
        lang_setting = emLangSetting;
        Locale locale = LanguageUtility.resolveLocale(emLangSetting);
        // Both the given context and the application context get the locale, so text loaded
        // through either one follows the new language.
        applyLocale(context, locale);
        applyLocale(context.getApplicationContext(), locale);
        if (isSave) {
            getAppMain(context).setParam(ParamKey.setting_language_save, emLangSetting.getKeyID(), true, false);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                // NEW_TASK with CLEAR_TASK drops the screens of the current task, so the launch
                // screen starts again from scratch. Without a launch intent the language is stored
                // but nothing restarts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Applies the chosen language to this context's resources (a WebView resets them to the
     * device language); nothing when the device language is chosen.
     */
    public static void setShowLanguage(Context context) {
        if (lang_setting != LanguageUtility.emLanguageSetting.lang_system) {
            applyLocale(context, LanguageUtility.resolveLocale(lang_setting));
        }
    }

    private static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The configuration object returned by getConfiguration is changed in place, then handed
        // to updateConfiguration together with the current display metrics.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setMainActivity(String sActivityName) {
        // Only stored here; within this class, EndApp just writes it to the trace.
        sMainActivity = sActivityName;
    }

    /**
     * Ends the app from a screen: closes the screen (with isFinishAll every screen of the task)
     * and stops the process.
     */
    public static void EndApp(Context context, boolean isFinishAll) {
        EndApp(context, isFinishAll, true);
    }

    /**
     * As EndApp(Context, boolean); isKillProcess false closes the screens but leaves the process.
     */
    public static void EndApp(Context context, boolean isFinishAll, boolean isKillProcess) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "EndApp.mainActivity=" + sMainActivity);
        if (context instanceof Activity) {
            // finishAffinity closes this screen and the screens below it in the task that share
            // its affinity.
            if (isFinishAll) {
                ((Activity) context).finishAffinity();
            } else {
                ((Activity) context).finish();
            }
        }
        if (isKillProcess) {
            // Kills this process at once, so any code the caller has after EndApp may never run.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Sends the progress of step iNow of iAll: arg1 and arg2 carry the step, AsyncDialogRate the
     * percentage between the start and end rates. Nothing when there is no handler.
     */
    public static void sendHandlerMessage(Handler handler, int iWhat, int iNow, int iAll, float fStartRate, float fEndRate) {
        if (handler == null) return;
        // obtainMessage puts iNow in arg1 and iAll in arg2. For example, step 5 of 20 between 0
        // and 100 sends arg1 5, arg2 20 and AsyncDialogRate 25.
        Message msg = handler.obtainMessage(iWhat, iNow, iAll);
        Bundle bundle = new Bundle();
        bundle.putInt("AsyncDialogRate", convRate(iNow, iAll, fStartRate, fEndRate));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The value of the login's permission, "" when it has none.
     */
    public static String getUserPermissionValue(Context context, ItemPermission.PermissionKey key) {
        // The stored permission map is parsed from text again on every call.
        HashMap<String, ItemPermission> mapPermission = ItemPermission.convStringToMap(
                getAppMain(context).getParam(ParamKey.setting_login_permission_savep, true));
        // Entries are keyed by the permission key's id; an absent entry or a null value gives "".
        ItemPermission item = mapPermission.get(key.getKeyID());
        if (item == null || item.getPermissionValue() == null) return "";
        return item.getPermissionValue();
    }

    /** True when the login has the permission with a value other than "N". */
    public static boolean isUserPermissionEnable(Context context, ItemPermission.PermissionKey key) {
        String sValue = getUserPermissionValue(context, key);
        // Case is ignored, so "n" also means off; "Y" or any other non-empty value means on.
        return !isEmptyString(sValue) && !sValue.equalsIgnoreCase("N");
    }

    /**
     * The upload source of a form's attachment: a form in a sign-off flow is FlowForm, any other
     * NormalForm.
     */
    public static String getFormUploadSource(String sFormId, int iBpmFlowId) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFormUploadSource.formId=" + sFormId + ", bpmFlowId=" + iBpmFlowId);
        // Only the flow id decides, and 0 or below gives NormalForm; the form id is only traced.
        return (iBpmFlowId > 0) ? emUploadSrc.FlowForm.getCode() : emUploadSrc.NormalForm.getCode();
    }

    public static void setItemAppLog(String sMessage, String sException) {
        ItemAppLog item = new ItemAppLog();
        item.setLogTime(DateTimeUtility.getDateTimeString(new Date()));
        item.setLogMessage(sMessage);
        item.setLogExection(sException);
        // Adds and copies lock the same list, so messages can be added from any thread while the
        // settings screen reads them.
        synchronized (lstItemAppLog) {
            lstItemAppLog.add(item);
        }
    }

    public static List<ItemAppLog> getItemAppLog() {
        synchronized (lstItemAppLog) {
            // Returns a copy, so the caller can iterate while new messages arrive.
            return new ArrayList<ItemAppLog>(lstItemAppLog);
        }
    }
    //endregion

    //region Form extend databases
    /**
     * Records the extend databases the form uses (tb_form_db) and their server versions
     * (tb_db_version, see app_setDB_ExtendDBStatus).
     */
    public static boolean app_UpdateFormUseDBAndVersion(String sFormId, String sFormName, List lstSqlite_ver) {
        ItemAppFormUseDB itemFormUseDB = new ItemAppFormUseDB();
        itemFormUseDB.setForm_id(sFormId);
        itemFormUseDB.setForm_name(sFormName);
        itemFormUseDB.setUpdate_time(DateTimeUtility.getDateTimeString(new Date()));
        // The form is marked finish and linked to every extend id in the list, and this replaces
        // what was stored for it.
        itemFormUseDB.setStatus(ItemAppFormUseDB.emStatus.finish.getCode());
        List<ItemAppExtendDB> lstExtend = new ArrayList<ItemAppExtendDB>();
        if (lstSqlite_ver != null) {
            for (Object obj : lstSqlite_ver) {
                ItemAppExtendDB itemExtend = new ItemAppExtendDB();
                // Each element must be an ItemSqlite_ver; anything else fails the cast.
                itemExtend.setDb_extend_id(((ItemSqlite_ver) obj).getExtend_id());
                lstExtend.add(itemExtend);
            }
        }
        itemFormUseDB.setDb_extend_id(lstExtend);
        // The versions are taken in only after the form's links are saved; if the links cannot be
        // saved, the versions are left untouched and false is returned.
        if (!baseDBHelper.replaceFormDbs(itemFormUseDB)) {
            return false;
        }
        app_setDB_ExtendDBStatus(lstSqlite_ver);
        return true;
    }

    /**
     * Takes the server's extend database versions into tb_db_version: a new database, or one with
     * a newer version, waits for download; a newer sync time waits for the difference download.
     */
    public static void app_setDB_ExtendDBStatus(List lstSqlite_ver) {
        if (lstSqlite_ver == null) return;
        for (Object obj : lstSqlite_ver) {
            ItemSqlite_ver itemVer = (ItemSqlite_ver) obj;
            // Entries without an extend id are skipped.
            if (isEmptyString(itemVer.getExtend_id())) continue;
            ItemAppExtendDB itemExtend = baseDBHelper.findAppExtendDB(itemVer.getExtend_id());
            // A database not yet known records both the server version and the sync time, and
            // waits for a full download.
            if (itemExtend == null) {
                itemExtend = new ItemAppExtendDB();
                itemExtend.setDb_extend_id(itemVer.getExtend_id());
                itemExtend.setDb_ver_new(itemVer.getVersion());
                itemExtend.setLast_sync_dttm_new(itemVer.getLast_sync_dttm());
                itemExtend.setUpdate_status(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode());
                baseDBHelper.saveExtendDb(itemExtend);
            } else {
                // A different version asks for a full download; the comparison ignores case, and
                // null differs from any value. db_ver keeps the old version until swapDBFile puts
                // the new file in use, so local "3" with server "4" sets db_ver_new "4" and
                // WaitDownload.
                if (!isStringEqualsIgnoreCase(itemExtend.getDb_ver(), itemVer.getVersion())) {
                    itemExtend.setDb_ver_new(itemVer.getVersion());
                    itemExtend.setUpdate_status(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode());
                } else if (!isEmptyString(itemVer.getLast_sync_dttm())
                        && !isStringEqualsIgnoreCase(itemExtend.getLast_sync_dttm(), itemVer.getLast_sync_dttm())) {
                    // Reached only when the versions match and the server sends a sync time that
                    // differs from the local one. The difference download has its own status
                    // field, last_sync_update_status, so update_status is left alone.
                    itemExtend.setLast_sync_dttm_new(itemVer.getLast_sync_dttm());
                    itemExtend.setLast_sync_update_status(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode());
                }
                // The row is written back even when neither case applied.
                baseDBHelper.updateDbVersion(itemExtend);
            }
        }
    }
    //endregion

    //region Jobs info sync in batches
    /**
     * A jobs-info sync that the server sends in several batches: the last batch received, the
     * server time that closes the sync window, and the request values the next batch repeats.
     */
    public static class JobSyncBatchState {
        private final int batchNum;
        private final String serverDttmEnd;
        private final String allExtInfo;
        private final String updLastDttm;

        JobSyncBatchState(int batchNum, String serverDttmEnd, String allExtInfo, String updLastDttm) {
            this.batchNum = batchNum;
            // Nulls become "", so the stored JSON never holds null and the request values always
            // come back as text.
            this.serverDttmEnd = serverDttmEnd == null ? "" : serverDttmEnd;
            this.allExtInfo = allExtInfo == null ? "" : allExtInfo;
            this.updLastDttm = updLastDttm == null ? "" : updLastDttm;
        }

        public int getBatchNum() {
            return batchNum;
        }
    }

    /**
     * What a screen does after a jobs-info reply. showProgress and reloadOnResume: more batches
     * follow, so the state is stored and the next batch requested; keepData: the state is stored
     * without a request; clearCache: the server dropped the batches, so the state and the stored
     * sync time are cleared and the token (the server's message) is shown; cancelable: the sync
     * is complete, so the sync time may be saved.
     */
    public static class JobsInfoBatchControl {
        /**
         * The defaults describe a reply with no batches: cancelable, with nothing to store, show
         * or clear.
         */
        private boolean isClearCache = false;
        private boolean isShowProgress = false;
        private boolean isReloadOnResume = false;
        private boolean isKeepData = false;
        private boolean isCancelable = true;
        private String token = "";
        /**
         * Set only by handleJobsInfoBatchControl; while it stays null,
         * applyJobsInfoBatchControlState removes any stored state.
         */
        private JobSyncBatchState batchState = null;

        public boolean isClearCache() {
            return isClearCache;
        }

        public boolean isShowProgress() {
            return isShowProgress;
        }

        public boolean isReloadOnResume() {
            return isReloadOnResume;
        }

        public boolean isKeepData() {
            return isKeepData;
        }

        public boolean isCancelable() {
            return isCancelable;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Works out the batch control from a jobs-info reply. A single-job request (job sn given) or
     * a failed reply has no batches. Batch number above 0: more batches follow; 0: this was the
     * last batch, and the stored state is cleared; below 0: the server dropped the batches.
     */
    public static JobsInfoBatchControl handleJobsInfoBatchControl(Context context, InfoJobsInfo infoJobsInfo,
                                                                 String sJobSn, String sAllExtInfo, String sUpdLastDttm) {
        JobsInfoBatchControl control = new JobsInfoBatchControl();
        // A null reply, a status other than "0" or a given job sn returns the default control, so
        // batches never affect a single-job request.
        if (infoJobsInfo == null || !isStringEqualsIgnoreCase(infoJobsInfo.getStatus(), "0") || !isEmptyString(sJobSn)) {
            return control;
        }
        JobSyncBatchState preState = getJobSyncBatchState(context);
        int iBatchNum = infoJobsInfo.getBatch_num_int();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleJobsInfoBatchControl.batch_num=" + iBatchNum);
        if (iBatchNum > 0) {
            // The window end is taken from the first batch, which uses the reply's server_dttm,
            // and is kept for every later batch, so all batches of one sync share it. For example,
            // a first reply with batch 3 and server time T stores (3, T, ...), and a later reply
            // with batch n stores (n, T, ...).
            String sServerDttmEnd = (preState != null && !isEmptyString(preState.serverDttmEnd))
                    ? preState.serverDttmEnd : infoJobsInfo.getServer_dttm();
            // upd_last_dttm is likewise kept from the first batch; only the first batch takes the
            // caller's value.
            String sUpd = (preState != null) ? preState.updLastDttm : sUpdLastDttm;
            control.batchState = new JobSyncBatchState(iBatchNum, sServerDttmEnd, sAllExtInfo, sUpd);
            control.isShowProgress = true;
            control.isReloadOnResume = true;
            // More batches follow, so the screen keeps its data and may not cancel.
            control.isKeepData = true;
            control.isCancelable = false;
        } else if (iBatchNum < 0) {
            // The batch number is negative: cancelable becomes false and the token carries the
            // reply's message.
            control.isClearCache = true;
            control.isCancelable = false;
            control.token = infoJobsInfo.getMsg();
        } else if (preState != null) {
            // The last batch (0) clears the stored state at once; with no stored state there is
            // nothing to do. The returned control has no state either, so applying it also clears.
            clearJobSyncBatchState(context);
        }
        return control;
    }

    /**
     * Stores the batch state of the control, or clears it when there is none. Clear-cache also
     * empties the stored sync time and job list, so the next sync starts over.
     */
    public static void applyJobsInfoBatchControlState(Context context, JobsInfoBatchControl control) {
        if (control == null) return;
        if (control.isClearCache) {
            clearJobSyncBatchState(context);
            AppMain appMain = getAppMain(context);
            // Emptying the stored update time makes getAll_ext_info ask for a full sync next time,
            // because the batch state is cleared as well.
            appMain.setParam(ParamKey.update_tb_task_master_time_save, "", true, false);
            appMain.setParam(ParamKey.schedule_list_jobs_savep, "", true, true);
            return;
        }
        if (control.batchState == null) {
            clearJobSyncBatchState(context);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("batch_num", control.batchState.batchNum);
            json.put("server_dttm_end", control.batchState.serverDttmEnd);
            json.put("all_ext_info", control.batchState.allExtInfo);
            json.put("upd_last_dttm", control.batchState.updLastDttm);
        } catch (JSONException e) {
            // If the JSON cannot be built, the stored state is left as it was.
            return;
        }
        // commit writes before it returns, so a getJobSyncBatchState call right after sees the new
        // state.
        getBatchPreferences(context).edit().putString(PREF_JOB_SYNC_BATCH_KEY, json.toString()).commit();
    }

    /** The stored state of an unfinished batch sync, or null. */
    public static JobSyncBatchState getJobSyncBatchState(Context context) {
        String sJson = getBatchPreferences(context).getString(PREF_JOB_SYNC_BATCH_KEY, "");
        if (isEmptyString(sJson)) return null;
        try {
            JSONObject json = new JSONObject(sJson);
            // Missing fields read as 0 or "", and a state whose batch_num is 0 is still returned
            // rather than null.
            return new JobSyncBatchState(json.optInt("batch_num", 0), json.optString("server_dttm_end", ""),
                    json.optString("all_ext_info", ""), json.optString("upd_last_dttm", ""));
        } catch (JSONException e) {
            // Stored text that is not JSON counts as no unfinished sync.
            return null;
        }
    }

    public static void clearJobSyncBatchState(Context context) {
        // Removes the key with a synchronous commit.
        getBatchPreferences(context).edit().remove(PREF_JOB_SYNC_BATCH_KEY).commit();
    }

    private static SharedPreferences getBatchPreferences(Context context) {
        // Uses the application context, so every caller reads the same private file.
        return context.getApplicationContext().getSharedPreferences(PREF_JOB_SYNC_BATCH, Context.MODE_PRIVATE);
    }

    /**
     * True when a failed reply of a whole sync (no job sn) leaves a batch state behind.
     */
    public static boolean shouldClearJobsInfoBatchStateOnError(Context context, InfoJobsInfo infoJobsInfo, String sJobSn) {
        if (!isEmptyString(sJobSn)) return false;
        // Applies only to whole-sync failures; a single-job request never clears the batch state.
        boolean isFailed = infoJobsInfo == null || !isStringEqualsIgnoreCase(infoJobsInfo.getStatus(), "0");
        return isFailed && getJobSyncBatchState(context) != null;
    }

    /** server_dttm_end of the request: the window end of an unfinished batch sync, else "". */
    public static String getJobsInfoServerDttmEndParam(Context context, String sUpdLastDttm, String sNowDttm, String sJobSn) {
        // A single job never sends a window end.
        if (!isEmptyString(sJobSn)) return "";
        JobSyncBatchState state = getJobSyncBatchState(context);
        return (state != null) ? state.serverDttmEnd : "";
    }

    /** pre_batch_num of the request: the last batch received, else "-1". */
    public static String getJobsInfoPreBatchNumParam(Context context, String sJobSn) {
        if (!isEmptyString(sJobSn)) return "-1";
        JobSyncBatchState state = getJobSyncBatchState(context);
        // A stored state with batch 3 gives "3"; a single job or no stored state gives "-1".
        return (state != null) ? String.valueOf(state.batchNum) : "-1";
    }

    /** all_ext_info of the request; "" for a single job. */
    public static String getJobsInfoAllExtInfoParam(Context context, String sJobSn) {
        if (!isEmptyString(sJobSn)) return "";
        return getAll_ext_info(context);
    }

    /** upd_last_dttm of the request: the one the unfinished batch sync began with, else the given one. */
    public static String getJobsInfoUpdLastDttmParam(Context context, String sUpdLastDttm, String sJobSn) {
        // A single job always sends the given value, while a whole sync prefers the value stored
        // by its first batch.
        JobSyncBatchState state = isEmptyString(sJobSn) ? getJobSyncBatchState(context) : null;
        return (state != null) ? state.updLastDttm : sUpdLastDttm;
    }

    /**
     * all_ext_info: the value an unfinished batch sync began with; otherwise "Y" (send all
     * extended data) for a first or forced full sync, "N" for an update.
     */
    public static String getAll_ext_info(Context context) {
        JobSyncBatchState state = getJobSyncBatchState(context);
        if (state != null) return state.allExtInfo;
        // The batch state is checked above, so here isNeedReLoadJob can only be true through the
        // upgrade flag.
        boolean isFull = isEmptyString(getAppMain(context).getParam(ParamKey.update_tb_task_master_time_save, false))
                || isNeedReLoadJob(context);
        return isFull ? "Y" : "N";
    }

    /**
     * True when all jobs must be loaded again: the customer data lacks fields added by a database
     * upgrade (job_show_cust_mobilephone_pre_save "U"), or a batch sync was left unfinished.
     */
    public static boolean isNeedReLoadJob(Context context) {
        String sFlag = getAppMain(context).getParam(ParamKey.job_show_cust_mobilephone_pre_save, true);
        // Any stored state counts, even one whose batch number reads 0; the flag is compared
        // ignoring case.
        return sFlag.equalsIgnoreCase("U") || getJobSyncBatchState(context) != null;
    }

    /**
     * Marks the customer data as reloaded after the upgrade (see isNeedReLoadJob).
     */
    public static void setFlag_job_show_cust_mobilephoneFinish(Context context) {
        AppMain appMain = getAppMain(context);
        // Only the "U" value is cleared, so any other value stays.
        if (appMain.getParam(ParamKey.job_show_cust_mobilephone_pre_save, true).equalsIgnoreCase("U")) {
            appMain.setParam(ParamKey.job_show_cust_mobilephone_pre_save, "", true, false);
        }
    }
    //endregion

    /**
     * Background work on the form extend databases: downloads the databases waiting for a new
     * file (the ones a screen needs first go first), swaps downloaded files in, and removes form
     * data older than the keep time. A screen can follow the downloads through its
     * OfflineDBListener; the callback handler gets message 10102 when the queue is done.
     */
    public static class CallBackgroundProcess {
        private final Context context;
        /**
         * postRunNext runs the queue step on the main thread through this handler, whatever thread
         * queued the work.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final LinkedList<String> lstHighPriority = new LinkedList<String>();
        /**
         * Ids waiting for a normal download, in order. downloadExtendDB adds an id only when
         * neither list holds it, and addHighPriorityDownload moves ids from here to
         * lstHighPriority.
         */
        private final LinkedList<String> lstDownload = new LinkedList<String>();
        private Handler callback = null;
        private OfflineDBObject.OfflineDBListener offlineDBObjectListener = null;
        /**
         * True from the start of a download until its finish or fail callback; runNext does
         * nothing while it is set, so only one download runs at a time.
         */
        private boolean isDownloading = false;
        /**
         * Set by addHighPriorityDownload and cleared when the high-priority list runs empty, so
         * onDownLoadAllDoneForHigh is announced once per request.
         */
        private boolean isHighPriorityRun = false;

        /**
         * offlineDBObject is given this listener before each call, so results arrive here first.
         * It records them in tb_db_version, passes them to the screen's listener when one is set,
         * and moves the queue on.
         */
        private final OfflineDBObject.OfflineDBListener processListener = new OfflineDBObject.OfflineDBListener() {
            @Override
            public void onDownLoadAllDoneForHigh() {
                if (offlineDBObjectListener != null) offlineDBObjectListener.onDownLoadAllDoneForHigh();
            }

            @Override
            public void onGetSQLiteVersionSuccess(List listSQLiteVersion) {
                if (offlineDBObjectListener != null) offlineDBObjectListener.onGetSQLiteVersionSuccess(listSQLiteVersion);
            }

            @Override
            public void onGetSQLiteVersionFail(ItemAppStatus status) {
                if (offlineDBObjectListener != null) offlineDBObjectListener.onGetSQLiteVersionFail(status);
            }

            @Override
            public void onDownLoadFinish(String aExtend_id, ItemAppStatus status) {
                // A null status counts as success.
                boolean isSuccess = status == null || isStringEqualsIgnoreCase(status.getStatus(), "0");
                markDownload(aExtend_id, isSuccess, status);
                if (offlineDBObjectListener != null) offlineDBObjectListener.onDownLoadFinish(aExtend_id, status);
                // Clearing the flag before runNext lets the next queued download start right away.
                isDownloading = false;
                runNext();
            }

            @Override
            public void onDownLoadFail(String aExtend_id, ItemAppStatus status) {
                markDownload(aExtend_id, false, status);
                if (offlineDBObjectListener != null) offlineDBObjectListener.onDownLoadFail(aExtend_id, status);
                isDownloading = false;
                runNext();
            }

            @Override
            public void onDownLoadAllDoneEnd() {
                if (offlineDBObjectListener != null) offlineDBObjectListener.onDownLoadAllDoneEnd();
            }

            @Override
            public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
                // A token timeout or a lost network empties the queues, so no further download
                // starts and neither the all-done notice nor the callback message is sent.
                stopQueue();
                if (offlineDBObjectListener != null) offlineDBObjectListener.onTokenTimeout(appAsyncTaskCode);
            }

            @Override
            public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, ItemAppStatus itemAppStatus) {
                stopQueue();
                if (offlineDBObjectListener != null) offlineDBObjectListener.onNoNetWorkEnd(appAsyncTaskCode, itemAppStatus);
            }

            @Override
            public void setRateFinish(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
                if (offlineDBObjectListener != null) offlineDBObjectListener.setRateFinish(appAsyncTaskCode);
            }

            @Override
            public void setRate(int opg, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
                if (offlineDBObjectListener != null) offlineDBObjectListener.setRate(opg, appAsyncTaskCode);
            }

            @Override
            public void onChangeDBAllDoneEnd() {
                if (offlineDBObjectListener != null) offlineDBObjectListener.onChangeDBAllDoneEnd();
            }
        };

        public CallBackgroundProcess(Context context) {
            // Keeps the application context, so this long-lived object holds on to no screen.
            this.context = context.getApplicationContext();
        }

        /** The handler told when the download queue is done; null to stop telling. */
        public void setCallback(Handler callback) {
            this.callback = callback;
        }

        public void setOfflineDBObjectListener(OfflineDBObject.OfflineDBListener listener) {
            this.offlineDBObjectListener = listener;
        }

        /**
         * Downloads every extend database waiting for a file, when forced or when background
         * download is switched on (form_extend_db_is_auto_download_save "Y").
         */
        public void startBackgroundProcess(boolean isForce) {
            // Case is ignored, so "y" also turns on background download.
            boolean isAuto = getAppMain(context).getParam(ParamKey.form_extend_db_is_auto_download_save, false).equalsIgnoreCase("Y");
            if (isForce || isAuto) {
                downloadExtendDB("", true);
            }
        }

        /** Same as startBackgroundProcess. */
        public void trigger(boolean isForce) {
            startBackgroundProcess(isForce);
        }

        /**
         * Brings the form databases up to date: the waiting full files, and with isForce also
         * the waiting differences.
         */
        public void startSyncForms(boolean isForce) {
            // Without isForce, only full downloads are queued, because isDiff is false.
            downloadExtendDB("", isForce);
        }

        /**
         * Queues the extend databases of the form ("" for all forms) that wait for a download;
         * isDiff adds the ones waiting for a difference download.
         */
        public void downloadExtendDB(String sFormId, boolean isDiff) {
            // The database query runs outside the lock; only the queue changes are synchronized.
            List lstExtend = baseDBHelper.getExtendDbsToUpdate(sFormId, isDiff);
            synchronized (this) {
                for (Object obj : lstExtend) {
                    String sExtendId = ((ItemAppExtendDB) obj).getDb_extend_id();
                    if (!lstDownload.contains(sExtendId) && !lstHighPriority.contains(sExtendId)) {
                        lstDownload.add(sExtendId);
                    }
                }
            }
            // The step is posted rather than called, so it runs later on the main thread even when
            // this is called from a worker.
            postRunNext();
        }

        /**
         * Queues the form's waiting databases ahead of the others; the listener hears
         * onDownLoadAllDoneForHigh when they are done (at once when there are none).
         */
        public void addHighPriorityDownload(String sFormId) {
            // Always includes the ids waiting for a difference download.
            List lstExtend = baseDBHelper.getExtendDbsToUpdate(sFormId, true);
            synchronized (this) {
                for (Object obj : lstExtend) {
                    String sExtendId = ((ItemAppExtendDB) obj).getDb_extend_id();
                    // An id already in the normal queue is moved here, so it is not downloaded
                    // twice.
                    lstDownload.remove(sExtendId);
                    if (!lstHighPriority.contains(sExtendId)) {
                        lstHighPriority.add(sExtendId);
                    }
                }
                // Set even when no id was found, so the next runNext sees an empty high-priority
                // list and announces it right away.
                isHighPriorityRun = true;
            }
            postRunNext();
        }

        /**
         * Puts the downloaded files of the form's databases in use, then tells the listener
         * onChangeDBAllDoneEnd.
         */
        public void swapDBFile(String sFormId) {
            if (offlineDBObject == null) return;
            // The listener is set so that the onChangeDBAllDoneEnd sent by notifyChangeDBAllDone
            // reaches processListener and then the screen.
            offlineDBObject.setListener(processListener);
            // One timestamp is used for every database swapped in this call.
            String sNow = DateTimeUtility.getDateTimeString(new Date());
            // Runs on the caller's thread, first for full files and then for the databases waiting
            // only for a difference.
            for (Object obj : baseDBHelper.getDbVersionsWaitChange(sFormId)) {
                ItemAppExtendDB item = (ItemAppExtendDB) obj;
                ItemAppStatus status = offlineDBObject.changeDB(item.getDb_extend_id());
                if (isStringEqualsIgnoreCase(status.getStatus(), "0")) {
                    item.setDb_ver(item.getDb_ver_new());
                    item.setUpdate_time(sNow);
                    item.setErr_msg("");
                    item.setUpdate_status(ItemAppExtendDB.emUpdateStatus.finish.getCode());
                    // The whole file holds the data as of the server's sync time: nothing is left to sync.
                    item.setLast_sync_dttm(item.getLast_sync_dttm_new());
                    item.setLast_sync_update_status(ItemAppExtendDB.emUpdateStatus.finish.getCode());
                } else {
                    // On failure, update_status becomes Error with the message kept, while db_ver
                    // keeps the old version.
                    item.setErr_msg(status.getMsg());
                    item.setUpdate_status(ItemAppExtendDB.emUpdateStatus.Error.getCode());
                }
                baseDBHelper.updateDbVersion(item);
            }
            for (Object obj : baseDBHelper.getDbVersionsPendingSync(sFormId)) {
                ItemAppExtendDB item = (ItemAppExtendDB) obj;
                ItemAppStatus status = offlineDBObject.changeDB(item.getDb_extend_id());
                if (isStringEqualsIgnoreCase(status.getStatus(), "0")) {
                    // A successful difference only moves the sync time forward; the version stays
                    // as it was.
                    item.setLast_sync_dttm(item.getLast_sync_dttm_new());
                    item.setErr_msg("");
                    item.setLast_sync_update_status(ItemAppExtendDB.emUpdateStatus.finish.getCode());
                } else {
                    item.setErr_msg(status.getMsg());
                    item.setLast_sync_update_status(ItemAppExtendDB.emUpdateStatus.Error.getCode());
                }
                baseDBHelper.updateDbVersion(item);
            }
            offlineDBObject.notifyChangeDBAllDone();
        }

        /** Empties the download queues and forgets the screen's listener. */
        public void clearProcessData() {
            synchronized (this) {
                lstHighPriority.clear();
                lstDownload.clear();
                isHighPriorityRun = false;
            }
            // isDownloading is left as it is, so a download already running still reports to
            // processListener, which then has no screen listener to pass it to.
            offlineDBObjectListener = null;
        }

        /**
         * Removes uploaded form data older than the keep time the user chose (the number of days
         * in the chosen setting_form_keep_time_save entry of FormKeepTime), on a worker thread.
         */
        public void runFormKeepProcess() {
            new Thread() {
                @Override
                public void run() {
                    // The setting is an index into FormKeepTime; an unset or non-numeric value
                    // reads as 0, the first entry.
                    int iIndex = convStrToInt(getAppMain(context).getParam(ParamKey.setting_form_keep_time_save, false));
                    String[] arrKeepTime = context.getResources().getStringArray(R.array.FormKeepTime);
                    // An index outside the array deletes nothing.
                    if (iIndex < 0 || iIndex >= arrKeepTime.length) return;
                    // The first run of digits in the entry is the day count, so an entry reading
                    // "30 days" gives 30; an entry without digits deletes nothing.
                    Matcher matcher = Pattern.compile("\\d+").matcher(arrKeepTime[iIndex]);
                    if (!matcher.find()) return;
                    int iDays = Integer.parseInt(matcher.group());
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, -iDays);
                    // The cut-off is today minus that many days, written as yyyy-MM-dd; Locale.US
                    // keeps the digits ASCII whatever the device language.
                    String sExpireDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runFormKeepProcess.expireDate=" + sExpireDate);
                    for (ItemFormData itemFormData : baseDBHelper.queryExpireFormData(sExpireDate)) {
                        ItemAppFormKey formKey = new ItemAppFormKey();
                        formKey.setForm_sn(itemFormData.getForm_sn());
                        formKey.setForm_id(itemFormData.getForm_id());
                        formKey.setReply_user_id(itemFormData.getReply_user_id());
                        // Each expired entry is deleted by its form sn, form id and reply user id.
                        baseDBHelper.deleteFormsData(formKey);
                    }
                }
            }.start();
        }

        private void postRunNext() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runNext();
                }
            });
        }

        /**
         * Starts the next download, high priority first. When the high-priority queue runs out
         * the listener hears onDownLoadAllDoneForHigh, when everything is done
         * onDownLoadAllDoneEnd.
         */
        private void runNext() {
            // Nothing starts while a download is running or before offlineDBObject is assigned.
            if (isDownloading || offlineDBObject == null) return;
            String sExtendId;
            boolean isHigh;
            synchronized (this) {
                // When the high-priority list runs empty, that is announced before the next normal
                // download is taken.
                if (lstHighPriority.isEmpty() && isHighPriorityRun) {
                    isHighPriorityRun = false;
                    offlineDBObject.setListener(processListener);
                    offlineDBObject.notifyDownLoadAllDoneForHigh();
                }
                isHigh = !lstHighPriority.isEmpty();
                // The poll happens under the lock, so two steps never take the same id.
                sExtendId = isHigh ? lstHighPriority.poll() : lstDownload.poll();
            }
            // Both lists are empty: the end is announced even when nothing was ever queued, and
            // the callback message carries the tc_GetExtendSQLite code under AsyncTask.
            if (sExtendId == null) {
                offlineDBObject.setListener(processListener);
                offlineDBObject.notifyDownLoadAllDoneEnd();
                if (callback != null) {
                    Message msg = callback.obtainMessage(10102);
                    Bundle bundle = new Bundle();
                    bundle.putString("AsyncTask", AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite.getCode());
                    msg.setData(bundle);
                    callback.sendMessage(msg);
                }
                return;
            }
            ItemAppExtendDB item = baseDBHelper.findAppExtendDB(sExtendId);
            // The requested version is the new one recorded by app_setDB_ExtendDBStatus; an
            // unknown id asks with "".
            String sDbVer = (item == null) ? "" : item.getDb_ver_new();
            offlineDBObject.setListener(processListener);
            isDownloading = true;
            if (!offlineDBObject.callDownloadDBFileTask(sExtendId, sDbVer, false)) {
                // Another download of the object is running; this one waits for it.
                isDownloading = false;
                synchronized (this) {
                    if (isHigh) {
                        // addFirst returns the id to the head of its list. Nothing here schedules
                        // a retry, so the id waits for the next postRunNext or download callback.
                        lstHighPriority.addFirst(sExtendId);
                    } else {
                        lstDownload.addFirst(sExtendId);
                    }
                }
            }
        }

        private void stopQueue() {
            synchronized (this) {
                lstHighPriority.clear();
                lstDownload.clear();
                isHighPriorityRun = false;
            }
            // isDownloading is cleared so that a later queue request can start downloading again.
            isDownloading = false;
        }

        /**
         * Records a finished download in tb_db_version: the new file waits to be put in use, or
         * the error is kept.
         */
        private void markDownload(String sExtendId, boolean isSuccess, ItemAppStatus status) {
            if (isEmptyString(sExtendId)) return;
            ItemAppExtendDB item = baseDBHelper.findAppExtendDB(sExtendId);
            if (item == null) return;
            String sWaitDownload = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
            String sResult = isSuccess ? ItemAppExtendDB.emUpdateStatus.WaitChange.getCode() : ItemAppExtendDB.emUpdateStatus.Error.getCode();
            // A waiting full download takes precedence over a waiting difference. Success sets
            // WaitChange on update_status, or else on last_sync_update_status, and failure sets
            // Error on the same field.
            if (isStringEqualsIgnoreCase(item.getUpdate_status(), sWaitDownload)) {
                item.setUpdate_status(sResult);
            } else if (isStringEqualsIgnoreCase(item.getLast_sync_update_status(), sWaitDownload)) {
                item.setLast_sync_update_status(sResult);
            }
            // The message is cleared on success, or when no status came with the failure.
            item.setErr_msg((isSuccess || status == null) ? "" : status.getMsg());
            baseDBHelper.updateDbVersion(item);
        }
    }

    /**
     * Counters of the push message handling: the time pushes were last fetched, the time of the
     * last server response and the number of pushes waiting.
     */
    public static class PushMessageProcess {
        private long lPushTime = 0L;
        private long lResponseTime = 0L;
        private long lCount = 0L;

        /**
         * Each setter replaces its value outright, with no check or accumulation.
         */
        public void resetPushTime(long lTime) {
            this.lPushTime = lTime;
        }

        public void resetResponseTime(long lTime) {
            this.lResponseTime = lTime;
        }

        public void setCount(long lCount) {
            this.lCount = lCount;
        }
    }
}
