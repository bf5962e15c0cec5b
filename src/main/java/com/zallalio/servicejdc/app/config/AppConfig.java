/*
 * Holds the app's global settings in one place: the active deployment environment and publishing
 * host, enums naming image actions and stored system parameter keys, and a long list of fixed
 * limits, timeouts, message keys and integer codes. APP_Environment is shared mutable state that
 * every key and endpoint getter reads at call time. Each getter maps it to a slot number and
 * passes that slot to NdkUtility, so the environment must be set before any of them is called.
 * Production and Enterprise share a slot, and each getter falls back to an empty string in its
 * default branch.
 */
package com.zallalio.servicejdc.app.config;

import com.zallalio.servicejdc.ndk.NdkUtility;

public class AppConfig {
    /**
     * Non-final, and every environment-keyed getter below reads it at call time, so assigning
     * another value changes the slot used by all later lookups. A null here makes those switch
     * statements throw NullPointerException, because a Java switch on a null enum throws before
     * any case is checked.
     */
    public static EnvironmentType APP_Environment = EnvironmentType.Production ;
    /**
     * Non-final default publishing host; the getters in this class choose by APP_Environment, not
     * by this field.
     */
    public static PublishingHost APP_PublishingHost = PublishingHost.GooglePlay;

    public enum PublishingHost
    {
        GooglePlay,
        QQ
    }

    /**
     * Adding a constant here without a matching case in each getter below sends that getter to its
     * default branch, which returns an empty string.
     */
    public enum EnvironmentType
    {
        Development,
        Production,
        Demo,
        Enterprise
    }

    /**
     * Seven image action kinds; the Chinese comments mark the pending-approval, check-in,
     * attachment and customer-data entries.
     */
    public enum ImgActionType{
        img_Cache,
        img_schedule,
        img_dynamic_report,
        img_Signing, //待批
        img_Attend, //簽到
        img_Attach_file, //附件
        img_cust  //客戶資料
    }

    /**
     * Keys for stored system parameters: server location (name, IP, port, URL), app and push
     * identifiers, device data, and login flags and credentials. The trailing comma after the last
     * constant is legal Java and adds nothing.
     */
    public enum SystemParamKey
    {
        sys_ServerName,
        sys_ServerIP,
        sys_ServerPort,
        sys_ServerURL,
        sys_AppName,
        sys_PushID,
        sys_PushJiguangKey,
        sys_DeviceID,
        sys_DeviceType,
        sys_LoginSaveFlag,
        sys_LoginFlag,
        sys_LoginRemember,
        sys_LoginCompID,
        sys_LoginID,
        sys_LoginPW,
    }

    public static final String FORM_SERVER_DEL_TAG="X";
    public static final String DeviceType = "android";
    public static final int ATTACHMENT_MAX =10;
    public static final String strFolder_Image ="photo";
    public static final int EDITTEXT_MAX_LENGTH=5000;
    public static final int NUMBERTEXT_MAX_LENGTH=16;
    public static final int LOC_MAX_LENGTH=20;
    public static final int LONG_CLICK_TIME =1000;
    public static final int TOAST_MSG_MAX_LEN=100;
    public static final String DEF_ERROR_REPLY_ID="ERROR";
    /**
     * Page number and page size are strings, not ints, so callers use them as text and must parse
     * them before doing arithmetic: page "1", 500 rows.
     */
    public static final String DEF_NORMAL_PAGE="1";
    public static final String DEF_NORMAL_PAGE_SIZE="500";
    public static final int FORM_SYNC_PER_TIME_MAX = 20;
    /**
     * 20*1024*1024 is evaluated in int arithmetic as 20,971,520 and then widened to long. The
     * product fits in an int, so it does not overflow.
     */
    public static final long MaxSingleImageSize=  20*1024*1024 ; //20 MB
    /**
     * 100*1024*1024 is computed as the int 104,857,600 and stored as a float. That value is
     * 25×2^22, which a float holds exactly, so comparisons against it lose no precision.
     */
    public static final float MaxAllImageSize=  100*1024*1024 ; //100 MB
    /**
     * Count cap that works with the byte caps above: 50 images, at most 20 MB each and 100 MB in
     * total.
     */
    public static final int MaxAllImageCount = 50;

    /**
     * Evaluates left to right as 52,428,800 / 2 = 26,214,400 bytes in int arithmetic and is then
     * widened to long.
     */
    public static final long MaxFileSize=50*1024*1024/2; //25 MB

	//BC KEY
    public static final String BC_KEY = "ZSE$RFVxdc1234";
    /**
     * Message keys matched as strings. The values follow no single pattern: some carry a BC_
     * prefix (BC_CommutingRefresh), others don't (FormRefresh), and one is lower case (flowform).
     * Always reference the constant instead of retyping its name.
     */
    public static final  String  BC_FormRefresh= "FormRefresh";
    public static final  String  BC_FlowForm= "flowform";
    public static final  String  BC_AtdRefresh= "AtdRefresh";
    public static final  String  BC_JobRefresh= "JobRefresh";
    public static final  String  BC_JobDataRefresh= "JobDataRefresh";
    public static final  String  BC_FormSendRefresh= "FormSendRefresh";
    public static final  String  BC_MessageRefresh= "MessageRefresh";
    public static final  String  BC_RefreshCircle= "RefreshCircle";
    public static final  String  BC_CommutingRefresh= "BC_CommutingRefresh";
    public static final  String  BC_JobAsk= "BC_JobAsk";
    public static final  String  BC_ScheduleRefresh= "BC_ScheduleRefresh";
    public static final  String  BC_JobFinishPush= "JobFinishPush";
    public static final  String  BC_LoadServerData= "LoadServerData";
    public static final  String  BC_ExtendDataPermission= "ExtendDataPermission";
    public static final  String  BC_SendJobNote= "SendJobNote";
    public static final  String  BC_SendJobNoteEnd= "SendJobNoteEnd";
    public static final  String  BC_JobReLoadFinish= "JobReLoadFinish";

    //BC
    public static final  String BC_EXTRA_KEY="BC_EXTRA_KEY";
    /**
     * Extra keys for data attached to a message. BC_EXTRA_JOBSN's value drops the BC_ prefix of
     * its constant name, so match on the constant.
     */
    public static final  String BC_EXTRA_TAG="BC_EXTRA_TAG";
    public static final String BC_EXTRA_JOBSN = "EXTRA_JOBSN";
    public static final String BC_EXTRA_LSD_KEY= "EXTRA_LSD_KEY";
    public static final String BC_EXTRA_DEL_JOBSN= "EXTRA_DEL_JOBSN";

    //-----PendingIntent Type
    public static final int ACT_NOTE_SYNC=102;
    /**
     * Integer action codes, declared out of numeric order: 2–9 hold the GO codes, 100–121 the sync
     * and form codes, 200–206 the SING codes and 650–653 the DATA/CUST sync codes. Within this
     * block every value is different, so scan the whole list before picking a new number.
     */
    public static final int ACT_SURVEY_SYNC=101;
    public static final int ACT_SETMAP=100;
    public static final int ACT_JOBADD_SYNC=105;
    public static final int ACT_AID=103;
    public static final int ACT_AID_EXIT=109;
    public static final int ACT_EXIT_NOTE=104;
    public static final int ACT_GOBACK=2;
    public static final int ACT_GOLOGIN=3;
    public static final int ACT_GOMESSGE=4;
    public static final int ACT_GOREPORT=5;
    public static final int ACT_GOSCHEDULE=6;
    public static final int ACT_GOSETTING=7;
    public static final int ACT_GODASHBOARD=8;
    public static final int ACT_GOATTEND=9;
    public static final int ACT_SIGNATURE=106;
    public static final int ACT_FORM_SAVE=107;
    public static final int ACT_FORM_SEND=108;
    public static final int ACT_QRCODE_GET=110;
    public static final int ACT_FORM_CHANGE=111;
    public static final int ACT_FORM_TABLE=112;
    public static final int ACT_FLOW_LIST_BACK=113;
    public static final int ACT_FLOW_SEND=114;
    public static final int ACT_JOB_FORM_BACK=115;
    public static final int ACT_SEND_BACK_JOB=116;
    public static final int ACT_JOBADD_EQU_CUST=117;
    public static final int ACT_SELECT_USER_BACK =118;
    public static final int ACT_UPDATE_JOB_PROCESS_STATUS =119;
    public static final int ACT_FORM_BACK_PREV_PAGE =120;
    public static final int ACT_ATD_SELECT_DATA_BACK =121;
    public static final int ACT_SING_SUBMIT=200;
    public static final int ACT_SING_REJECT=201;
    public static final int ACT_SING_CCREPLY=202;
    public static final int ACT_SING_SUBMIT_GOBACK=203;
    public static final int ACT_SING_BATCH_SUBMIT=204;
    public static final int ACT_SING_REVOKE=205;
    public static final int ACT_SIGN_GOBACK=206;
    public static final int ACT_ATTEND_SAVE =301;
    public static final int ACT_WAIT_SEND_BACK=350;
    public static final int ACT_ATD_SENT_ATTEND_DATA =400;
    public static final int ACT_MSG_DETAIL_BACK=450;
    public static final int ACT_FORM_WHOLE_TABLE=451;
    public static final int ACT_NOT_SELECT_TEMPLATE=501;
    public static final int ACT_MIL_DETAIL_SELECT_USER_INFO_BACK=550;
    public static final int ACT_JOB_DEL_SYNC=601;
    public static final int ACT_DYNA_DATA_SYNC=650;
    public static final int ACT_COMPANY_CONACT_SYNC=651;
    public static final int ACT_CUST_SYNC=652;
    public static final int ACT_GPT_DATA_SYNC=653;
    public static final int ACT_SING_REPLY=1200;
    public static final int ACT_REFRESH_GET_DOC_DETAIL=1400;
    public static final int ACT_BATCH_SHIFT_DATA_BACK=1500;
    public static final int ACT_DATA_CHANGE=1600;
    public static final int ACT_FORM_OPTIONAL_WAIT_SEND_BACK=1610;
    public static final int ACT_WEBVIEW_REFRESH_PARENT=1700;
    public static final int ACT_WEBVIEW_SUBMIT_OK=1701;
    public static final int ACT_SMART_SCHEDULE_DATA_BACK=1800;
    /**
     * 99999 sits far above every other code in this block.
     */
    public static final int ACT_NONE=99999;

    //SAVE FORM TYPE
    public static final int ID_NONE=0;

    /**
     * Integer IDs grouped so that related entries share a range: report 120–126, schedule 130–139,
     * signing 300–319, equipment 8500–8503. The values are not in ascending order, and some
     * related entries jump far outside their range, such as ID_MESSGE_DETAIL_SET_PHONE 5011 beside
     * 110/111. Search the whole list before adding an ID.
     */
    public static final int ID_WELCOME=99;
    public static final int ID_LOGIN=100;
    public static final int ID_DASHBOARD=200;
    public static final int ID_MESSGE=110;
    public static final int ID_MESSGE_DETAIL=111;
    public static final int ID_MESSGE_DETAIL_SET_PHONE=5011;
    public static final int ID_REPORT=120;
    public static final int ID_REPORT_DETAIL=121;
    public static final int ID_REPORT_PREVIEW=122;
    public static final int ID_REPORT_SIGNATURE=123;
    public static final int ID_REPORT_ATTEND_DATALIST = 124;
    public static final int ID_REPORT_MODIFY = 125;

    public static final int ID_REPORT_PDF_PREVIEW=126;
    public static final int ID_SETTING=140;
    public static final int ID_SCHEDULE=130;
    public static final int ID_SCHEDULE_DETAIL=131;
    public static final int ID_SCHEDULE_NOTE=132;
    public static final int ID_SCHEDULE_NOTE_AID=133;
    public static final int ID_SCHEDULE_NOTE_NEXT=135;
    public static final int ID_SCHEDULE_NOTE_FORM=137;
    public static final int ID_SCHEDULE_DETAIL_CUSTINFO=138;
    public static final int ID_SCHEDULE_DETAIL_CUSTINFO_DETAIL=139;
    public static final int ID_SHOWMAP=150;
    public static final int ID_SCHEDULE_NEW=136;
    public static final int ID_SCHEDULE_NEW_ASSIGN_USER=520;
    public static final int ID_SCHEDULE_NEW_ASSIGN_USER_LIST=521;
    public static final int ID_SYSTEM_SCHEDULE=160;
    public static final int ID_SCHEDULE_DYNAMIC=170;
    public static final int ID_SCHEDULE_SORT_LIST=180;
    public static final int ID_ADD_JOB_TEMPLATE_LIST=1300;
    public static final int ID_SCHEDULE_DYNAMIC_WHOLE_TABLE=1200;
    public static final int ID_SCHEDULE_DYNAMIC_TABLEROW=171;
    public static final int ID_SETTING_JOB_ADD_DEFAULT=143;
    public static final int ID_PERMISSION_SETTING = 1000;

    public static final int ID_SETTING_USER_QRCODE=141;
    public static final int ID_SETTING_ADD_TASK=142;
    public static final int ID_SETTING_WAIT_SEND_LIST=144;
    public static final int ID_SETTING_EXTEND_SQLITE=145;

    public static final int ID_SCHEDULE_UPD_JOB_INFO=10100;
    public static final int ID_ADD_CUST_DATA =10300; //新增客戶
    public static final int ID_EDIT_CUST_DATA=10301;
    public static final int ID_SCHEDULE_MANAGE_LIST=210;
    public static final int ID_SCHEDULE_MANAGE_DETAIL=211;
    public static final int ID_SCHEDULE_ADVANCED_QUERY=212;
    public static final int ID_SCHEDULE_MANAGE_DETAIL_SET_PHONE=6211;
    public static final int ID_SCHEDULE_DETAIL_RENEWINFO=318;

    public static final int ID_ATTEND=509;
    public static final int ID_ATTEND_SCHEDULE_DETAIL=510;
    public static final int ID_ATTEND_SCHEDULE_DETAIL_SENDMSG=511;
    public static final int ID_SCHEDULE_CONTRACT_LIST=6311;
    public static final int ID_DATAQUERY=359;
    public static final int ID_PDF_LINK=230;
    public static final int ID_PDF_VIEW=240;
    public static final int ID_QRCDOE_SCAN=220;

    public static final int ID_ALARM_PUSH_SETTING=1100;

    /**
     * The signing range 310–319 skips 318, which is ID_SCHEDULE_DETAIL_RENEWINFO, declared
     * earlier.
     */
    public static final int ID_SIGNING_LIST=300;
    public static final int ID_SIGNING_DETAIL=310;
    public static final int ID_SIGNING_COMMENT=311;
    public static final int ID_SIGNING_SUBMIT=312;
    public static final int ID_SIGNING_REJECT=313;
    public static final int ID_SIGNING_CCREPLY=314;
    public static final int ID_SIGNING_COMMENT_LOG=315;
    public static final int ID_SCHEDULE_DYNAMIC_FLOW=316;
    public static final int ID_SIGNING_REVOKE=317;
    public static final int ID_SIGNING_WITHDRAW=319;
    public static final int ID_CUSTHIST_LIST=330;
    public static final int ID_CUSTHIST_CUST_PROC=331;
    public static final int ID_CUSTHIST_CUST_SPECIAL_PROC=332;
    public static final int ID_SETTING_FORM_OPTIONAL_WAIT_SEND_LIST = 10801;
    public static final int ID_SIGNING_CCREPLY_LIST=10500;
	public static final int ID_SIGNING_READ_COMMENT_LIST=10501;

    public static final int ID_SCHEDULE_DETAIL_UPDATE_JOB_PROCESS_STATUS =401;
    public static final int ID_SCHEDULE_DETAIL_SEND_BACK_JOB =400;
    public static final int ID_SCHEDULE_DETAIL_MAP=134;
    public static final int ID_SCHEDULE_DETAIL_SET_PHONE=6101;
	public static final int ID_SCHEDULE_SET_MAP=6001;

    public static final int ID_REQ_QRCODE_SCAN=11100;
    public static final int ID_PERM_BARCODE_SCAN=11101;
    public static final int ID_REQ_WEBVIEW_FORM=11200;

    public static final int ID_SCHEDULE_ASSIGN_USER_CHANGE=10000;
    public static final int ID_SAL=10200;
    public static final int ID_BI=11300;

    //Menu Function
    public static final int ID_EXTENDQUERY_MENU =9000;
    /**
     * Query IDs run 9000–9002. Attendance IDs start at 9500 and mostly step by 10; 9541/9542 sit
     * under 9540, and 10441 sits under 10440 in the 10400 management block.
     */
    public static final int ID_EXTENDQUERY_QUERY_PAGE =9001;
    public static final int ID_EXTENDQUERY_QUERY_RESULT_LIST =9002;
    public static final int ID_ATD = 9500;
    public static final int ID_ATD_ADD_PAGE = 9510;
    public static final int ID_ATD_RECORD_MENU = 9520;
    public static final int ID_ATD_PUNCHLIST_VIEW = 9540;
    public static final int ID_ATD_PUNCH_DETAIL = 9541;
    public static final int ID_ATD_PUNCH_DETAIL_SENDMSG = 9542;
    public static final int ID_ATD_SCHEDULE_VIEW = 9530;
    public static final int ID_ATD_LEAVELIST_VIEW = 9550;
    public static final int ID_ATD_OVERTIMELIST_VIEW = 9560;
    public static final int ID_ATD_ABNORMALLIST_VIEW = 9570;
    public static final int ID_ATD_STATISTICS_VIEW = 9590;
    public static final int ID_ATD_SIGNING = 9580;
    public static final int ID_ATD_ADDOVERTIMEFORM = 9600;
    public static final int ID_ATD_SHIFT_APPLY = 9610;
    public static final int ID_ATD_MANAGE = 10400;
    public static final int ID_ATD_MANAGE_SET = 10410;
    public static final int ID_ATD_MANAGE_PRESCHE = 10420;
    public static final int ID_ATD_MANAGE_SHIFT = 10430;
    public static final int ID_ATD_MANAGE_MAINTSCHE = 10440;
    public static final int ID_ATD_MANAGE_MAINTSCHE_SELECT_DATA = 10441;
    public static final int ID_ATD_TGL_ANNUAL_LEAVE = 11400;

    /**
     * ID_MIL is 700, while its list, detail and request form sit at 9700–9720.
     */
    public static final int ID_MIL = 700;
    public static final int ID_MIL_LIST = 9700;
    public static final int ID_MIL_DETAIL = 9710;
    public static final int ID_MIL_REQUEST_FORM = 9720;
    public static final int ID_ATD_ATTEND_LOC_NAME_LIST = 9900;

    public static final int ID_EQU_QUERY =8500;
    public static final int ID_EQU_DATA_LIST =8501;
    public static final int ID_EQU_ERRCODE_LIST =8502;
    public static final int ID_EQU_Info =8503;

    public static final int ID_CSP_ACCOUNT_LIST=10601;
    public static final int ID_COPYRIGHT_AppICP=10701;

    public static final int ID_CT_FORM_PRODUCT_SURVEY=11000;
    public static final int ID_CT_FORM_PRODUCT_SURVEY_DETAIL=11001;
    public static final int ID_CT_FORM_PRODUCT_SURVEY_SCAN=11002;

    /**
     * Notification-related IDs occupy 8100–8102, declared in descending order.
     */
    public static final int ID_ALARM = 8102;
	public static final int ID_POST_NOTIFICATIONS = 8101;
    public static final int ID_NOTIFICATIONS = 8100;

    //asOnActivityResult ID
    public static final int ACT_ITEM_LIST_SELECT_BACK =1550;
    /**
     * Results for activity-result handling. The negative values -2 to -4 keep ACT_SUCC_ID,
     * ACT_FAIL_ID and ACT_VERCHK_ID apart from every other code in this class, since all the
     * others are non-negative.
     */
    public static final int ACT_FORM_SEND_FOREGROUND =1000;
    public static final int ACT_ROOT_PAGE =1300;
    public static final int ACT_VIDEO_RECORD =1100;
    public static final int ACT_FUN_CHANGE =995;
    public static final int ACT_FAIL_ID =-3;
    public static final int ACT_SUCC_ID=-2;
    public static final int ACT_VERCHK_ID=-4;
	/**
	 * 996–998 sit between ACT_FUN_CHANGE 995 and ACT_ENDAPP_ID 999, forming one consecutive run
	 * from 995 to 999.
	 */
	public static final int ACT_LOGIN_SUCC=996;
	public static final int ACT_LOGIN_FAIL=997;
	public static final int ACT_LOGOUT=998;
	public static final int ACT_SELECT_TEMPLATE=500;
    /**
     * Save, add and scan IDs take 7000–7003; the push and BSSID settings below take 8001–8002.
     */
    public  static final  int ID_SET_SAVE_PHOTO=7000;
    public  static final  int ID_SET_SAVE_FILE=7001;
    public  static final  int ID_SET_ADD_FILE=7002;
    public  static final  int ID_SET_BARCODE_SCAN=7003;

    public static final int ID_SET_CN_PUSH=8001;
    public static final int ID_SET_WIFI_BSSID=8002;

    public  static final  int MaxMapInfoWindowWidth=250;

    //-----------------------------
    //定義共用參數
    public static final long GPS_SCANTIME =3*60*1000;
    /**
     * GPS_SCANTIME above is 3*60*1000 = 180,000, computed as an int and widened to long, which is
     * three minutes if read as milliseconds. The scan distance is the float 20.0.
     */
    public static final float GPS_SCANDISTANCE=(float)20.0;
    public static final int PUSH_COUNT_RANGE =1000;
    /**
     * Holds the same number as GPS_SCANTIME, 180,000, but is typed int rather than long.
     */
    public static final int APP_CHECK_TREE_MINUTE =180000;
    public static final int DISTANCE_ERR_RANGE =200;

    /**
     * Default settings kept as digit strings, not ints; compare them with equals, not ==.
     */
    public static final String strDefaultCategoryMust="0";
    public static final String strDefaultFlowMust="0";
    public static final String strDefaultFormMust="0";

    public static final String strDefaultAlarmSet="3";
    public static final String strDefaultAtdAlarmSet="0";
    public static final String strDefaultFormKeep="1";
    public static final String strDefaultJobKeep="4";
    public static final String strDefaultJobExecTime="0";
    /**
     * The HTTP status 403 as text, for comparing with a status code that is held as a String.
     */
    public static final String HTTP_403 ="403";
    /**
     * Non-final, so it can be reassigned at runtime, and every reader sees the current separator,
     * a comma by default.
     */
    public static String strDOT=",";

    //asOnActivityResult ID
    public static final int ACT_NEW_ACTIVITY_RESULT=99999;
    public static final int ACT_ENDAPP_ID=999;

    /**
     * Picks the web server base by environment and invcode. In each of the four environments,
     * invcode 1 gives the second host, and any other value, including 0 or a negative number,
     * gives the first. Both environment branches choose the same pair of hosts.
     */
    public static String getWWWServer(String publishingHost, int invcode)  {
        String serverURL ;

        // Cases fall through in pairs: Production with Enterprise, and Development with Demo, so
        // each pair runs one branch.
        switch (APP_Environment) {
            case Production:
            case Enterprise:
                if (invcode != 1)
                    serverURL = "https://www.vendor-portal.example";
                else
                    serverURL = "https://cn.vendor-portal.example";
                break;
            case Development:
            case Demo:
                if (invcode != 1)
                    serverURL = "https://www.vendor-portal.example";
                else
                    serverURL = "https://cn.vendor-portal.example";
                break;
            default:
                serverURL="";
                break;
        }

        return serverURL;

    }

    // The environment selects the native lookup slot: Development 0, Production/Enterprise 1, Demo 2
    public static String getAES256Key(String keyParam) {
        // Returns whatever NdkUtility.getAKey produces for the key parameter and slot, with no
        // check here. Every getter below has the same switch shape, so a new environment needs a
        // case added to each of them.
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getAKey(keyParam, 0);
            case Production:
            case Enterprise:
                return NdkUtility.getAKey(keyParam, 1);
            case Demo:
                return NdkUtility.getAKey(keyParam, 2);
            default:
                return "";
        }
    }

    /**
     * Same slot mapping as getAES256Key, but delegates to NdkUtility.getSKey.
     */
    public static String getSHA256Key(String keyParam) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getSKey(keyParam, 0);
            case Production:
            case Enterprise:
                return NdkUtility.getSKey(keyParam, 1);
            case Demo:
                return NdkUtility.getSKey(keyParam, 2);
            default:
                return "";
        }
    }

    /**
     * Same slot mapping again, delegating to NdkUtility.getSigKey.
     */
    public static String getSignatureKey(String keyParam) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getSigKey(keyParam, 0);
            case Production:
            case Enterprise:
                return NdkUtility.getSigKey(keyParam, 1);
            case Demo:
                return NdkUtility.getSigKey(keyParam, 2);
            default:
                return "";
        }
    }

    /**
     * Passes invcode through unchanged as a third argument, so the native side selects by both
     * slot and invcode. For example, Demo with invcode 1 calls NdkUtility.getAPIURL(keyParam, 2,
     * 1).
     */
    public static String getAPIURL(String keyParam, int invcode) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getAPIURL(keyParam, 0, invcode);
            case Production:
            case Enterprise:
                return NdkUtility.getAPIURL(keyParam, 1, invcode);
            case Demo:
                return NdkUtility.getAPIURL(keyParam, 2, invcode);
            default:
                return "";
        }
    }

    /**
     * Same slot mapping and invcode pass-through, delegating to NdkUtility.getBIURL.
     */
    public static String getBIURL(String keyParam, int invcode) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getBIURL(keyParam, 0, invcode);
            case Production:
            case Enterprise:
                return NdkUtility.getBIURL(keyParam, 1, invcode);
            case Demo:
                return NdkUtility.getBIURL(keyParam, 2, invcode);
            default:
                return "";
        }
    }

    /**
     * Same slot mapping and invcode pass-through, delegating to NdkUtility.getIP; the address
     * comes back as a String.
     */
    public static String getIP(String keyParam, int invcode) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getIP(keyParam, 0, invcode);
            case Production:
            case Enterprise:
                return NdkUtility.getIP(keyParam, 1, invcode);
            case Demo:
                return NdkUtility.getIP(keyParam, 2, invcode);
            default:
                return "";
        }
    }

    /**
     * The port is returned as a String, so callers must parse it before using it as a number; the
     * empty default string does not parse as an int.
     */
    public static String getPort(String keyParam, int invcode) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getPort(keyParam, 0, invcode);
            case Production:
            case Enterprise:
                return NdkUtility.getPort(keyParam, 1, invcode);
            case Demo:
                return NdkUtility.getPort(keyParam, 2, invcode);
            default:
                return "";
        }
    }

    /**
     * Same slot mapping and invcode pass-through, delegating to NdkUtility.getSSoURL.
     */
    public static String getSSoURL(String keyParam, int invcode) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getSSoURL(keyParam, 0, invcode);
            case Production:
            case Enterprise:
                return NdkUtility.getSSoURL(keyParam, 1, invcode);
            case Demo:
                return NdkUtility.getSSoURL(keyParam, 2, invcode);
            default:
                return "";
        }
    }

    /**
     * Same slot mapping and invcode pass-through, delegating to NdkUtility.getURL.
     */
    public static String getURL(String keyParam, int invcode) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getURL(keyParam, 0, invcode);
            case Production:
            case Enterprise:
                return NdkUtility.getURL(keyParam, 1, invcode);
            case Demo:
                return NdkUtility.getURL(keyParam, 2, invcode);
            default:
                return "";
        }
    }

    // Japan server is always slot 0 of the URL lookup
    public static String getJapanURL(String keyParam) {
        // Calls the same NdkUtility.getURL as getURL, so getJapanURL(k) returns the same result as
        // getURL(k, 0) in every environment.
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getURL(keyParam, 0, 0);
            case Production:
            case Enterprise:
                return NdkUtility.getURL(keyParam, 1, 0);
            case Demo:
                return NdkUtility.getURL(keyParam, 2, 0);
            default:
                return "";
        }
    }

    /**
     * Same slot mapping and invcode pass-through, delegating to NdkUtility.getUrlProtocol.
     */
    public static String getUrlProtocol(String keyParam, int invcode) {
        switch (APP_Environment) {
            case Development:
                return NdkUtility.getUrlProtocol(keyParam, 0, invcode);
            case Production:
            case Enterprise:
                return NdkUtility.getUrlProtocol(keyParam, 1, invcode);
            case Demo:
                return NdkUtility.getUrlProtocol(keyParam, 2, invcode);
            default:
                return "";
        }
    }

    //ATC-ADJUST
    public static final String ATD_ADJUSTFORM_ACTION_MAKEUP="0";
    /**
     * The two adjust-form action values are the strings "0" and "1"; compare them with equals.
     */
    public static final String ATD_ADJUSTFORM_ACTION_ADJUST="1";

    /**
     * Report identifiers as strings. Each value matches the text after REPORT_, except
     * REPORT_CT_ProductSurvey, whose value is z_ProductSurvey.
     */
    public static final String REPORT_JDCAttendanceLV="JDCAttendanceLV";
    public static final String REPORT_JDCAttendanceOT="JDCAttendanceOT";
    public static final String REPORT_SysForm_AdjMiles="SysForm_AdjMiles";
    public static final String REPORT_SysForm_AtdEwAdjust="SysForm_AtdEwAdjust";
    public static final String REPORT_SysForm_AtdEwAdjustMulti="SysForm_AtdEwAdjustMulti";
    public static final String REPORT_SysForm_AtdLvAdjust="SysForm_AtdLvAdjust";
    public static final String REPORT_SysForm_AtdLvApply="SysForm_AtdLvApply";
    public static final String REPORT_SysForm_AtdLvAttUpload="SysForm_AtdLvAttUpload";
    public static final String REPORT_SysForm_AtdOtApply="SysForm_AtdOtApply";
    public static final String REPORT_SysForm_AtdShiftApply="SysForm_AtdShiftApply";
    public static final String REPORT_SysForm_MilesAddLoc="SysForm_MilesAddLoc";
    public static final String REPORT_SysForm_MilesLocAdj="SysForm_MilesLocAdj";
    public static final String REPORT_SysForm_MilesPayment="SysForm_MilesPayment";
    public static final String REPORT_SysForm_MilesPayment2="SysForm_MilesPayment2";
    public static final String REPORT_SysForm_atdAnnualLvApply_TGL="SysForm_atdAnnualLvApply_TGL";
    public static final String REPORT_CT_ProductSurvey="z_ProductSurvey";


    public static final String FILE_SAVE_DIR="ServiceJDC";

    //LOCAL DATA KEEP
    public static final int intKeepDays=6;
    /**
     * Local retention in days: intKeepDays above is 6, and the push and API logs are kept 3 days
     * each.
     */
    public static final int intKeepDays_PushLog=3;
    public static final int intKeepDays_ApiLog=3;

    /**
     * Both are non-final and can be overwritten at runtime. 30090022 lines up with 3.9.22 as
     * 3×10,000,000 + 9×10,000 + 22.
     */
    public static int APPLICATION_VERSIONCODE = 30090022;
    public static String APPLICATION_VERSIONNAME = "3.9.22";
    /**
     * Starts at -1 until something assigns it; this is non-final shared state.
     */
    public static int intAppRunID=-1;

    /**
     * Non-final string markers; compare them with equals, since they are reassignable objects
     * rather than constants.
     */
    public static String JSON_netNotConnect ="-272253331";
    public static String JSON_netError ="-272253332";

    public static final int intMaxPushList=5;
    public static final int intListQueryMax=50;
    public static final int intKeepPhotoCacheDays=1;
    /**
     * The default photo size, 1080×1080, is square, while the small size, 180×320, has a 9:16
     * ratio (180/320 = 0.5625).
     */
    public static final int intDefPhotoWidth=1080;
    public static final int intDefPhotoHeight=1080;
    public static final int intDefPhotoSmlWidth=180;
    public static final int intDefPhotoSmlHeight=320;
    /**
     * The normal compression setting is 70; the _original variant below uses 100.
     */
    public static final int intDefCompress =70;
    public static final int intDefCompress_original =100;

    /**
     * 1000*30 = 30,000 and 1000*60*10 = 600,000, which is 30 seconds and 10 minutes if read as
     * milliseconds; both fit in an int.
     */
    public static final int intServiceDelayTime=1000*30;
    public static final int intTimerDelayTime=1000*60*10;

    /**
     * SOCKET_TIMEOUT_LONG is 60000*3 = 180,000, three times the normal 60,000; CONNECT_TIMEOUT, at
     * 10,000, is shorter than both.
     */
    public static final int SOCKET_TIMEOUT=60000;  //60秒
    public static final int SOCKET_TIMEOUT_LONG=60000*3;  //3分
    public static final int CONNECT_TIMEOUT=10000;

    /**
     * The marker text contains parentheses, so search for it with contains or equals, not with a
     * regex method such as matches or replaceAll, because ( and ) are regex metacharacters.
     */
    public static final String ERR_Out_Of_Memory_Flag = "(OOM)";
}
