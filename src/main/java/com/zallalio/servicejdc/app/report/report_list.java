/*
 * Activity that lists forms in four tabs: templates that can be filled in (Form), locally saved
 * unfinished records (Write), records queued to send (Wait), and sent records fetched from the
 * server (Send). Every tab switch goes through setTab, which resets the process mode, rebuilds the
 * drawer menu and calls refresh. refresh reads the Form, Write and Wait lists from
 * AppUtility.baseDBHelper and starts AppAsyncTask requests for Send; their replies come back
 * through handler. nowActionStatus names the network step in progress: refresh does nothing unless
 * it is none, and a server status of -2 keeps the step there so the re-login reply can run it
 * again. Template syncing chains a form-list request with batched template downloads of up to 20
 * ids, posting progress messages to its own handler.
 */
package com.zallalio.servicejdc.app.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetFormDataListByJob;
import com.zallalio.servicejdc.app.info.InfoGetFormList;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoQryMyFormDataListNonJob;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicFormList;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemFormDataList;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemQrySendReportParam;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.FormListHelper;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableView;

import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class report_list  extends AppBaseActivity 
{
	public static final String TAG = "report_list";

	/**
	 * Upper limit, in months, on the span of a sent-form query. The query button rejects any end
	 * date later than the start date plus this many months.
	 */
	private final int SCOP_MONTH = 3;//查詢區間上限(月)
	
	private Context                  mContext                  = null;
	private AppMain appMain = null;
	private AlertDialogHelper alertDialogHelper = null;//Alert
	/**
	 * Rate dialog driven by the dialog start, progress and end messages in handler. Only messages
	 * tagged with sc_LoadList reach it, so in practice it shows template sync progress.
	 */
	private AppBaseActivity.ProgressDialogHelper rateDialog = null;
	/**
	 * Intent that launched this page. showPreView later sets new extras and a target class on this
	 * same object and starts the preview page with it.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
    
	private DrawerLayout drawer_layout = null;
    private NavigationView nav_view = null;
    private TextView nav_header_title = null;
    private TextView nav_header_subtitle = null;
 
	private Button btnForm = null;//表單
	private Button btnWrite = null;//未完成
	private Button btnWait = null;//待送出
	private Button btnSend = null;//已送出
	
	private TextView tvWrite_count = null;
	private TextView tvWait_count = null;
	private TextView tvSend_count = null;
	
	private ListView lvListData              = null;
	private report_list_Adapter aList_report = null;
	/**
	 * Backing list of the Write and Wait adapter. showFormListData clears and refills it inside a
	 * block synchronized on this list, then builds a new adapter over it.
	 */
	private List<ItemFormData> alTrack_report  = new ArrayList<>();

	private report_list_form_Adapter aList_report_form = null;
	/**
	 * Backing list of the Form tab adapter. showFormList clears it and refills it with the
	 * filtered, sorted templates each time the Form tab reloads.
	 */
	private List<ItemDynamicForm> alTrack_form  = new ArrayList<>();

	private report_list_server_Adapter aList_server_report = null;
	/**
	 * Latest sent-form list from the server, before sorting and grouping. The job and non-job
	 * query replies set it, and showFormListSendData sorts it in place before copying it.
	 */
	private List<ItemFormDataList> mlstItemFormDataServer  = null;
	/**
	 * Backing list of the Send tab adapter. It is refilled from mlstItemFormDataServer under its
	 * own lock each time a query reply is shown.
	 */
	private List<ItemFormDataList> alTrack_server_report   = new ArrayList<>();
	
	/**
	 * Prompt row of the Form tab. It shows the sync text with a spinning icon while templates
	 * sync, and a click hint or an empty hint otherwise.
	 */
	private LinearLayout llPrompt = null;
	private TextView tvPrompt  = null;
	private ImageView ivPrompt = null;
	
	/**
	 * Summary row of the Send tab, showing how many records the last query returned.
	 */
	private LinearLayout llPromptQry = null;
	private TextView     tvPromptQryMsg = null;
	
	private ImageView ivFilter = null;
	
	private LinearLayout llSearchView = null;
	private SearchView    svSearchView      = null;
	
	/**
	 * Kept together with gReply_id so that after a re-login the fetch by reply id can be sent
	 * again with the same ids. Both are cleared once a status 0 reply arrives.
	 */
	private String gForm_id = ""; //系統發送ID或表單代號
	private String gReply_id = "";//回覆ID
	/**
	 * Worker thread of the latest refresh. It is interrupted before a new one starts and again in
	 * onDestroy.
	 */
	private Thread refreshThread = null;
	
	/**
	 * RefreshableView
	 */
	private RefreshableView refreshableView = null;
	
	
	/**
	 * ProgressDialog.
	 */
	private ProgressDialog progressdialog = null;
	/**
	 * Factory that creates every task below and routes their results to handler. It is released in
	 * onDestroy.
	 */
	private AppAsyncTask appAsyncTask = null;//Asy Task
	private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask = null;//GetFormDataListByJob 類別
	private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask = null;//GetFormDataByReplyID 類別
	private AppAsyncTask.QryMyFormDataListNonJobTask qryMyFormDataListNonJobTask = null;//QryMyFormDataListNonJobTask 類別
	private AppAsyncTask.GetFormListTask getFormListTask = null;
	private AppAsyncTask.GetFormsTask getFormsTask = null;
	private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask = null;
	
	/**
	 * Tabs behind the four bottom buttons. setTab maps each one to its button states, visible
	 * panels and drawer items, and refresh maps each one to its data source.
	 */
	public enum ReportTab {Form, Write, Wait, Send}//Tab選單
	/**
	 * Form category. The one-letter code is what the database and server calls receive, the name
	 * is for display, and the index is a position. All lookups compare codes ignoring case.
	 */
	public enum FormType 
	{
		 job("J", "任務表單", 0)
		,normal("N", "一般表單", 1)
		,pi("P","巡檢表單" ,2);
		
		private String code;
	    private String name;
		private int index;
	    
	    private FormType(String code, String name, int index) 
	    {
	    	 this.code = code;
	    	 this.name = name;
	    	 this.index = index;
	    }
	    
	    /**
	     * Linear search by index. Indices 0, 1 and 2 give J, N and P; any other index gives null.
	     */
	    public static String getCode(int anIndex){
	        String code = null;
	        for(FormType emAdapterType : FormType.values()){
	            if(emAdapterType.getIndex() == anIndex) {
	                code = emAdapterType.code;
	                break;
	            }
	        }
	        return code;
	    }
	    
	    /**
	     * Same search as getCode but returns the display name, or null when no constant has the
	     * index.
	     */
	    public static String getName(int anIndex){
	        String name = null;
	        for(FormType emAdapterType : FormType.values()){
	            if(emAdapterType.getIndex() == anIndex) {
	                name = emAdapterType.name;
	                break;
	            }
	        }
	        return name;
	    }
	    
	    /**
	     * Maps a code to its index ignoring case, so "n" gives 1. An unknown code gives 999, and
	     * so does null, because equalsIgnoreCase returns false for a null argument.
	     */
	    public static int getIndexbyCode(String aFormType){
	        int index = 999;
	        for(FormType emFormType : FormType.values()){
	            if(emFormType.getCode().equalsIgnoreCase(aFormType)) {
	            	index = emFormType.index;
	                break;
	            }
	        }
	        return index;
	    }
	    
	    /**
	     * Returns the constant for a code, or null for an unknown or null code. onCreate relies on
	     * that null to fall back to the normal type.
	     */
	    public static FormType getFormType(String aFormType){
	    	FormType emFormType = null;
	        for(FormType emAdapterType : FormType.values()){
	            if(emAdapterType.getCode().equalsIgnoreCase(aFormType)) {
	            	emFormType = emAdapterType;
	                break;
	            }
	        }
	        return emFormType;
	    }
	    
	    /**
	     * Returns the display name for a code, or the code itself when no constant matches, so an
	     * unknown code is shown as it came.
	     */
	    public static String getNamebyCode(String aFormType){
	    	String name = aFormType;
	        
	        for(FormType emFormAdapterType : FormType.values()){
	            if(emFormAdapterType.getCode().equalsIgnoreCase(aFormType)) {
	            	name = emFormAdapterType.name;
	                break;
	            }
	        }
	        
	        return name;
	    }

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * These setters change a shared enum constant, so a change is seen by every later lookup
		 * in the whole process, not only on this page.
		 */
		public void setCode(String code) {
			this.code = code;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	    
	}
	
	/**
	 * normal opens items on tap. delete and cancel turn taps into selection toggles and turn the
	 * header buttons into Cancel and an action button (see changeProcessMode).
	 */
	public enum ReportProcessStatus {normal, delete, cancel}//處理狀態
	/**
	 * Local records for the Write or Wait tab. They are written on the refresh worker thread,
	 * grouped by sortFormData, then copied into alTrack_report on the UI thread.
	 */
	private List<ItemFormData> mlstItemFormData = null;//本機表單資料
	private List<ItemReplyFormData> lstItemReplyFormData = null;
	/**
	 * Order of the local queries and the grouping key of sortFormData and sortFormDataList.
	 * byReport_ID groups by form name; any other value groups by reply date.
	 */
	private BaseDBSettings.TbFormsDataOrder tbFormsDataOrder = null;//TbFormsDataOrder
	private ReportTab nowReportTab = null;//紀錄現在的Tab
	private FormType nowFormType = null;//紀錄現在的表單類別
	/**
	 * Help topic for the help item of the Write, Wait and Send drawers: NormalForm for the normal
	 * type and JobForm for every other type.
	 */
	private AppUtility.emHelpType nowEmHelpType = null;//說明類別
	private ReportProcessStatus nowProcessStatus = null;//狀態列表
	
	/**
	 * Saved-state key for the Form tab search text, so showFormList can reapply the filter after
	 * the page is recreated.
	 */
	public static final String BUNDLE_nowSearchViewText = "BUNDLE_nowSearchViewText";
	
	/**
	 * Launch extras: form type code, job serial, a JSON array of form ids tied to the job, a
	 * comma-separated list of flow form ids, and whether the page was opened from a flow.
	 */
	public static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
	public static final String BUNDLE_JOB_SN = "BUNDLE_JOB_SN";
	public static final String BUNDLE_JOB_FORM = "BUNDLE_JOB_FORM";
	public static final String BUNDLE_JOB_FLOW = "BUNDLE_JOB_FLOW";
	public static final String BUNDLE_P_IS_FROM_FLOW = "BUNDLE_P_IS_FROM_FLOW";
	/**
	 * Saved-state keys for the sort order and the sent-form query. onSaveInstanceState writes them
	 * and getCacheData reads them back.
	 */
	public static final String BUNDLE_TbFormsDataOrder = "BUNDLE_TbFormsDataOrder";
	public static final String BUNDLE_ItemQrySendReportParam = "BUNDLE_ItemQrySendReportParam";
	
	private String strTitle = "";
	private String strJOB_SN = "";
	private String strJOB_Form = "";
	private String strJOB_Flow = "";
	private boolean isFromFlow = false;//是否從Flow 進入表單頁 
	
	/**
	 * 建立一個 LinearLayout 來容納下拉的篩選條件元件
	 */
	private LinearLayout llActionQuery = null;
	private LinearLayout llActionQueryParam = null;
	private EditText edtDateStart = null;
	private EditText edtDateEnd = null;
	private EditText edtQuery_form = null;
	private Button btnQuery = null;
	private ImageView ivClose = null;
	/**
	 * Current Send tab query: a date range plus the selected form ids and names. initItem gives it
	 * a default, the query button replaces it only with a valid range, and the non-job query sends
	 * it.
	 */
	private ItemQrySendReportParam gItemQrySendReportParam = null;
	/**
	 * Header of the sent record being opened. getFormDataByReplyID fills it, the reply adds the
	 * form values before the preview opens, and then it is set back to null.
	 */
	private ItemFormData gItemFormData = null;
	
	/**
	 * Set by the clear-icon touch so the click from the same tap does not open a picker.
	 * objectClickListener sets it back to false after every click.
	 */
	private boolean isClear = false;
	/**
	 * Text typed in the Form tab search box. It is reapplied each time the form adapter is rebuilt
	 * and saved with the instance state.
	 */
	private String nowSearchViewText = "";
	/**
	 * The one picker dialog (date or form list) open at a time. Pickers open only when it is null
	 * or not showing, and the dialog handlers dismiss it and set it to null.
	 */
	private Dialog alertdig = null;
	/**
	 * Choices of the form-pick dialog, cleared and rebuilt each time the dialog opens.
	 */
	private List<ItemListData> lstDataListItem_form = new ArrayList<>();
	/**
	 * Flow document request, kept so a re-login can send it again and so the signing page receives
	 * it.
	 */
	private ParamGetDocDetail mParamGetDocDetail = null;
	/**
	 * Read from saved state. initData uses it to reopen the saved tab instead of resetting, then
	 * sets it back to false.
	 */
	private boolean isSysRecovery = false;//判斷是否系統回收
	
	private boolean isRefresh = false;
	
	
	//快速收合群組
	int iOpenCloseGroup = 0;
	/**
	 * Becomes true once the header title has been tapped more than five times. From then on,
	 * tapping the prompt row collapses every group of the Form list.
	 */
	boolean blnOpenCloseGroup = false;
	
	/**
	 * Form ids whose templates must be downloaded, filled by the form-list reply.
	 * iNowProcFormIndex is the next id to take, and strProcFormID is the batch last requested,
	 * kept so it can be resent after a re-login.
	 */
	private List<String> lstProcFormID = new ArrayList<>();
	private int iNowProcFormIndex = 0;
	private String strProcFormID = "";
	
	/**
	 * Network step in progress. Each request sets it and each reply sets it back to none, unless
	 * the server asks for a re-login, in which case it names the step the re-login reply must run
	 * again.
	 */
	public enum NowActionStatus {
		qryMyFormDataListForNormal
		,qryMyFormDataListForJob
		,getFormDataByReplyID
		,getFlowDataDetail
		,refreshForm
		,syncFormData
		,none
	}
	private NowActionStatus nowActionStatus = NowActionStatus.none;
	
	/**
	 * View 物件
	 */
	private View.OnClickListener objectClickListener = new View.OnClickListener(){
		/**
		 *ObjectClickListener
		 */
		public void onClick(View v){
			// One click handler for the header, tab buttons, filter panel and scan icon. Whatever
			// the view, isClear is set back to false at the end.
			switch(v.getId()){
				// Left header button. In normal mode only a job page goes back from here; in
				// delete or cancel mode it acts as Cancel and returns to normal mode.
				case R.id.include_head_bar_rlLeft:
					toggleClose();
					switch (nowProcessStatus) {
						case normal:
							if (nowFormType == FormType.job) {
								goBack();
							}
							break;
					
						case delete:
						case cancel:
							changeProcessMode(ReportProcessStatus.normal);
							break;
					}
						break;
				
				// Right header button. In normal mode it opens or closes the end drawer; in delete
				// or cancel mode it is the action button for the selected rows.
				case R.id.include_head_bar_rlRight:
					hideSoftInputWindow();
					switch (nowProcessStatus) {
						case normal:
							toggleClose();
							if(drawer_layout.isDrawerOpen(Gravity.END)){
								drawer_layout.closeDrawer(Gravity.END);
							}
							else {
								drawer_layout.openDrawer(Gravity.END);
							}
							break;
					
						case delete:
							showDelWriteFormDialog();
							break;
					
						case cancel:
							showcancelWaitSendDialog();
							break;
					}
					break;
				
				case R.id.report_list_btnForm:
					toggleClose();
					setTab(ReportTab.Form);
					break;
				
				// Each list tab restores the sort order saved for it under its own param key. An
				// empty value, or one that valueOf rejects with an exception, falls back to
				// byModify_dttm.
				case R.id.report_list_btnWrite:
					toggleClose();
					try {
						String strReport_list_order_write = appMain.getParam(AppUtility.ParamKey.order_report_write_save, false);
						if (strReport_list_order_write.equalsIgnoreCase("")) {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
						} else {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.valueOf(strReport_list_order_write);
						}
					} catch (Exception e) {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
						}
					setTab(ReportTab.Write);
					break;
				
				case R.id.report_list_btnWait:
					toggleClose();
					try {
						String strReport_list_order_wait = appMain.getParam(AppUtility.ParamKey.order_report_wait_save, false);
						if (strReport_list_order_wait.equalsIgnoreCase("")) {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
						} else {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.valueOf(strReport_list_order_wait);
						}
					} catch (Exception e) {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
						}
					setTab(ReportTab.Wait);
					break;
					
				// Unlike the other tab buttons this one does not call toggleClose, but setTab
				// closes the filter panel anyway.
				case R.id.report_list_btnSend:
					try {
						String strReport_list_order_send = appMain.getParam(AppUtility.ParamKey.order_report_send_save, false);
						if (strReport_list_order_send.equalsIgnoreCase("")) {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
						} else {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.valueOf(strReport_list_order_send);
						}
					} catch (Exception e) {
							tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
						}
					setTab(ReportTab.Send);
					break;
					
				case R.id.report_list_ivFilter:
					hideSoftInputWindow();
					
					toggle(true);
					break;
					
				// Checks in order: both dates present, start not after end, end not beyond start
				// plus SCOP_MONTH months. The first failure becomes a toast and no query is sent.
				case R.id.report_list_btnQuery:
					//----------Check日期不可空白----------
					String strDateStart = edtDateStart.getText().toString();
					String strDateEnd = edtDateEnd.getText().toString();
					
					// The selected form ids are kept in the field's tag and the visible names in
					// its text. handler_Form and the clear icon keep the two in step.
					String strFormID = (String) edtQuery_form.getTag(R.id.tag_Multi);
					String strFormName = edtQuery_form.getText().toString();
					
					String strErrMsg = "";
					
					if (strDateStart.equalsIgnoreCase("") || strDateEnd.equalsIgnoreCase("")) {
						strErrMsg = getResources().getString(R.string.report_form_query_msg_date_not_empty);
					} else { 
						//2.起始日期不能大於結束日期
						int iCompar = DateTimeUtility.compareDate(strDateStart, strDateEnd);
						
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iCompar=" + iCompar);
						
						if (iCompar > 0) {//大於
							strErrMsg = getResources().getString(R.string.report_form_query_msg_date_data_error);
						} else {
							//3.起迄時間不可超過 SCOP_MONTH 個月
							//比較起始日期的時間
							String strStartScopeDate = DateTimeUtility.addMonth(strDateStart, SCOP_MONTH);
							int iCompar2 = DateTimeUtility.compareDate(strDateEnd, strStartScopeDate);
							
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iCompar2=" + iCompar2);

							if (iCompar2 > 0) {//大於
								strErrMsg = getResources().getString(R.string.report_form_query_msg_date_out_scope);
							}
						}
					}
					// Only a valid range is copied into gItemQrySendReportParam, so a rejected
					// entry leaves the last good query in place for the next refresh.
					if (strErrMsg.equalsIgnoreCase("")) {
						gItemQrySendReportParam.setQry_dttm_start(strDateStart);
						gItemQrySendReportParam.setQry_dttm_end(strDateEnd);
						gItemQrySendReportParam.setQry_form_id(strFormID);
						gItemQrySendReportParam.setQry_form_name(strFormName);
						
						getSendFormFromServer();
					} else {
						showToast(strErrMsg, Gravity.BOTTOM);
					}
					break;
					
				case R.id.report_list_edtDateStart:
				case R.id.report_list_edtDateEnd:
					// isClear is true when this click comes from a tap on the clear icon, which
					// must empty the field instead of opening the picker.
					if (isClear) {
						//do nothing
					} else {
						showDatePickerDialog(v);	
					}
					break;
					
				case R.id.report_list_edtQuery_form:
					if (isClear) {
						//do nothing
					} else {
						showQueryFormListDialog(v);
					}
					break;
					
				case R.id.report_list_ivClose:
					toggle(false);
					break;
					
				case R.id.report_list_ivScan:
					showQRcodeScan();
					break;
				default:
					break;
			}
			isClear = false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: saved state is read before the intent extras and before initItem, so
		// a restored query is not replaced by the default; setView binds the views before
		// setListener and initData use them.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.report_list_main);
		appMain = (AppMain) this.getApplicationContext();
		alertDialogHelper = new AlertDialogHelper(this);
		rateDialog = new AppBaseActivity.ProgressDialogHelper(this);
		
		intent = this.getIntent();
		bundle = getIntent().getExtras();
		
		//AsyncTask建立
		appAsyncTask = new AppAsyncTask(this, this.handler);
		
		mContext = this;
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}
		
		// The job extras narrow the Form tab: showFormList hides every template whose id is in the
		// JSON array or in the comma list.
		if (bundle != null) {
			if (bundle.containsKey(BUNDLE_FORM_TYPE)) {
				nowFormType = FormType.getFormType(bundle.getString(BUNDLE_FORM_TYPE));
			}
			if (bundle.containsKey(BUNDLE_JOB_SN)) {
				strJOB_SN = bundle.getString(BUNDLE_JOB_SN);
			}
			if (bundle.containsKey(BUNDLE_JOB_FORM)) {
				strJOB_Form = bundle.getString(BUNDLE_JOB_FORM);
				if (!strJOB_Form.equalsIgnoreCase("")) {
					// A malformed array is ignored and leaves jsonArrayJOB_Form null, so no form
					// is hidden because of it.
					try {
						jsonArrayJOB_Form = new JSONArray(strJOB_Form);
					} catch (JSONException e) {
						//
					}
				}
			}
			if (bundle.containsKey(BUNDLE_JOB_FLOW)) {
				strJOB_Flow = bundle.getString(BUNDLE_JOB_FLOW);
			}
			if (bundle.containsKey(BUNDLE_P_IS_FROM_FLOW)) {
				isFromFlow = bundle.getBoolean(BUNDLE_P_IS_FROM_FLOW, false);
			}
		}
		
		// Missing extras, or a code getFormType does not know, mean the normal form list.
		if (nowFormType == null) {
			nowFormType = FormType.normal;
		}
		nowEmHelpType = (nowFormType == FormType.normal) ? AppUtility.emHelpType.NormalForm : AppUtility.emHelpType.JobForm;
		
		strTitle = nowFormType == FormType.job ? getResources().getString(R.string.schedule_Detail_job_normal_form) : getResources().getString(R.string.report_Title_Normal);
		
		initHeadBar(objectClickListener, (nowFormType == FormType.job ? R.string.schedule_Detail_job_normal_form : R.string.report_Title_Normal), true, true);
		
		// Register "Reflush" BroadcastReceiver
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("FormSendRefresh");
		localIntentFilter.addAction("FormRefresh");
		localIntentFilter.addAction("JobDataRefresh");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Android 13 以上須指定不對應用程式外部匯出
			this.registerReceiver(mReflushReceiver,localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			this.registerReceiver(mReflushReceiver,localIntentFilter);
		}
		
		//----------Init----------
		initItem();
		//----------畫面設定----------
		setView();
		//----------畫面監聽----------
		setListener();
		
		// Runs last because it calls setTab, which needs the views, the listeners and the query
		// default set up above.
		initData();
	}

	/**
	 * 取回系統回收前暫存的資料。
	 * @param savedInstanceState Bundle
	 */
	private void getCacheData(Bundle savedInstanceState)
	{
		// Reads the keys written by onSaveInstanceState. Each key is optional, and a missing key
		// leaves the field as declared.
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}
		if (savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE")) {
			nowReportTab = ReportTab.valueOf(savedInstanceState.getString("BUNDLE_CURRENT_PAGE"));
		}
		if (savedInstanceState.containsKey(BUNDLE_TbFormsDataOrder)) {
			tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.valueOf(savedInstanceState.getString(BUNDLE_TbFormsDataOrder));
		}
		if (savedInstanceState.containsKey(BUNDLE_ItemQrySendReportParam)) {
			gItemQrySendReportParam = ItemQrySendReportParam.convStringToItem(savedInstanceState.getString(BUNDLE_ItemQrySendReportParam));
		}
		if (savedInstanceState.containsKey(BUNDLE_nowSearchViewText)) {
			nowSearchViewText = savedInstanceState.getString(BUNDLE_nowSearchViewText);
		}
	}

	@Override
	public void onPause() {
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
		
		//check密碼期限並顯示提示
		String upw_expiry_days = getUserPermissionValue(ItemPermission.PermissionKey.upw_expiry_days); // 密碼有效天數
		// The password-expiry reminder is rechecked from the user's permission value on every
		// resume.
		showPwRemideDialog(upw_expiry_days);
		
		// If this page belongs to a job that no longer exists locally, the result tells the caller
		// to return to the schedule and an alert explains why.
		if (ScheduleFlowGuard.shouldCheckContext(mContext, strJOB_SN) && !isEmptyString(strJOB_SN)
				&& !AppUtility.baseDBHelper.isJobExist(strJOB_SN)) {
			//顯示確認訊息
			setResult(AppConfig.ACT_GOSCHEDULE);
			
			alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
	            	getResources().getString(R.string.schedule_Detail_msg_assigned_del), true,
	            	AlertDialogHelper.MessageType.alert);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
		
		// Teardown: stop the refresh worker, unregister the receiver registered in onCreate, and
		// release the tasks created through appAsyncTask.
		if (refreshThread != null) {
			refreshThread.interrupt();
		}

		//取消註冊
		unregisterReceiver(mReflushReceiver);
		
		//清空非同步作業
		appAsyncTask.setRelease();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		
		super.onSaveInstanceState(outState);
	    // Flag read by getCacheData on the next onCreate, so initData reopens the saved tab
	    // instead of starting on Form.
	    outState.putBoolean("BUNDLE_IsSysDestroy", true);
	    
	    if (nowReportTab != null) {
	    	outState.putString("BUNDLE_CURRENT_PAGE", nowReportTab.toString());
	    }
	    
	    if (tbFormsDataOrder != null) {
	    	outState.putString(BUNDLE_TbFormsDataOrder, tbFormsDataOrder.toString());
	    }
	    
	    if (gItemQrySendReportParam != null) {
	    	outState.putString(BUNDLE_ItemQrySendReportParam, ItemQrySendReportParam.convItemToString(gItemQrySendReportParam));
	    }
	    
	    // Saved even when empty, so a restored page always has a defined search text.
	    outState.putString(BUNDLE_nowSearchViewText, nowSearchViewText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
		
		// Dispatch is on the result code. Only the QR code result also checks the request code and
		// the returned data.
		switch (resultCode) {
			// The schedule-return result is passed up and this page closes, so every page in the
			// chain unwinds back to the schedule.
			case AppConfig.ACT_GOSCHEDULE:
				((Activity) mContext).setResult(AppConfig.ACT_GOSCHEDULE);
				finish();
				break;
				
			// After a form is saved, changed or sent in the foreground, the current tab reloads to
			// show the new state.
			case AppConfig.ACT_FORM_SEND_FOREGROUND:
			case AppConfig.ACT_FORM_SAVE:
			case AppConfig.ACT_FORM_CHANGE:
				setTab(nowReportTab);
				break;
				
			// A background send also calls setTimerJob(false) before the current tab reloads.
			case AppConfig.ACT_FORM_SEND:
				setTimerJob(false);
				setTab(nowReportTab);
				break;
				
			case AppConfig.ACT_QRCODE_GET:
				//QRCode 掃描結果
				if (requestCode == 11100 && data != null) {
					String strQRCode = data.getStringExtra("BUNDLE_QRCODE");
					if (!TextUtils.isEmpty(strQRCode)) {
						handleScannedForm(strQRCode);
					}
				}
				break;
				
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean handleBackPressed() {
		// Back leaves a job page normally but ends the app from the normal list through
		// AppUtility.EndApp. Returning true marks the press as handled.
		if (nowFormType == FormType.job) {
			goBack();
		} else {
			AppUtility.EndApp(this, true);
		}
		return true;
	}

	public void goBack() {
		hideSoftInputWindow();
		finish();
	}
	
	/**
	 * 重整。
	 */
	private void refresh()
	{
		TraceUtility.TraceType debug_TraceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(debug_TraceType, TAG + ".refresh", "refresh");
		TraceUtility.traceData(debug_TraceType, TAG + ".refresh", "nowActionStatus=" + nowActionStatus.name());
		TraceUtility.traceData(debug_TraceType, TAG + ".nowReportTab", "nowReportTab=" + nowReportTab.name());
		
		// Nothing reloads while a network step is pending or an alert is showing, so a refresh
		// caused by a reply or a broadcast cannot stack a second dialog or replace a list
		// mid-request.
		if (nowActionStatus == NowActionStatus.none && !alertDialogHelper.dialogShowing) {
			TraceUtility.traceData(debug_TraceType, TAG + ".nowReportTab", " 未在處理中，且沒有訊息框顯示(避免二次顯示)");
			
			// The adapter is detached first so the old rows disappear while the new data loads.
			lvListData.setAdapter(null);
			lvListData.setDivider(null);
			
			tvPromptQryMsg.setText("");
			
			if (nowReportTab == null) {
				nowReportTab = ReportTab.Form;
			}

			// Form reads templates on the UI thread, Write and Wait read local records on a worker
			// thread, and Send queries the server. Pull-to-refresh is enabled only for Form and
			// Send.
			switch (nowReportTab) {
				case Form:
					refreshableView.setEnabled(true);
					showFormList();
					break;
					
				case Write:
					refreshableView.setEnabled(false);
					//Reload Data
					if (refreshThread != null) refreshThread.interrupt();
					refreshThread = new Thread(){
						public void run(){
							runOnUiThread(new Runnable() {
								public void run() {
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refreshThread", "nowReportTab=Write");
									showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
								}
							});
							
							// Write lists records with FormsDataAppStatus.Finish and Wait those
							// with Wait, each filtered by form type code and job serial and
							// ordered by tbFormsDataOrder.
							mlstItemFormData = AppUtility.baseDBHelper.getFormDataList(nowFormType.getCode(), tbFormsDataOrder, BaseDBSettings.FormsDataAppStatus.Finish, strJOB_SN);
							// Still on the worker thread: showFormListData does the grouping here
							// and posts only the adapter swap to the UI thread.
							showFormListData();
							
							runOnUiThread(new Runnable() {
								public void run() {
									closeLoading();
								}
							});
						}
					};
					refreshThread.start();
					break;
					
				case Wait:
					refreshableView.setEnabled(false);
					
					//Reload Data
					if (refreshThread != null) refreshThread.interrupt();
					refreshThread = new Thread(){
						public void run(){
							runOnUiThread(new Runnable() {
								public void run() {
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refreshThread", "nowReportTab=Wait");
									showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
								}
							});
							
							mlstItemFormData = AppUtility.baseDBHelper.getFormDataList(nowFormType.getCode(), tbFormsDataOrder, BaseDBSettings.FormsDataAppStatus.Wait, strJOB_SN);
							showFormListData();
							
							runOnUiThread(new Runnable() {
								public void run() {
									closeLoading();
								}
							});
						}
					};
					refreshThread.start();
					break;
					
				case Send:
					refreshableView.setEnabled(true);
					//Reload Data
					if (refreshThread != null) refreshThread.interrupt();
					refreshThread = new Thread(){
						public void run(){
							// getSendFormFromServer posts its own loading dialog and starts the
							// async task, so the worker thread only launches it.
							getSendFormFromServer();
						}
					};
					refreshThread.start();
					break;
			}
		}
	}
	
	/**
	 * 重新整理資料。
	 */
	private void initData()
	{	
		// Stops any leftover pull-to-refresh state and starts a template sync before the first tab
		// is drawn.
		refreshableView.finishRefreshing();
		callSyncForm();
		
		// A restored page keeps its saved tab and order. A fresh start clears the background
		// process data and opens Form with byModify_dttm order.
		if (isSysRecovery) {
			setTab(nowReportTab);
		} else {
			//清除相關資料
			AppUtility.callBackgroundProcess.clearProcessData();
			
			tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
			nowReportTab = ReportTab.Form;
			setTab(nowReportTab);
		}

		// Forces a left-to-right layout for the whole window.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		//從setting中取得使用者資訊
		String yourName = appMain.getParam(AppUtility.ParamKey.setting_login_username_savep, true);
		String yourDeptName = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptname_savep, true);
		nav_header_title.setText(yourDeptName);
		nav_header_subtitle.setText(yourName);

		// Drawer items close the drawer and are dispatched by their menu id. Returning false
		// leaves the tapped item unchecked.
		nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
				drawer_layout.closeDrawer(Gravity.END);
				int id = menuItem.getItemId();

				triggerDrawerItem(id);
				return false;
			}
		});
		isSysRecovery = false;
	}
	
	/**
	 * 初始化。
	 */
	private void initItem()
	{
		// Default query: from one month before today through today, with no form filter. It is
		// skipped when getCacheData restored a query.
		String now = DateTimeUtility.getNowDate(0);
		
		if (gItemQrySendReportParam == null) {
			gItemQrySendReportParam = new ItemQrySendReportParam();
			gItemQrySendReportParam.setQry_dttm_start(DateTimeUtility.addMonth(now,-1));
			gItemQrySendReportParam.setQry_dttm_end(now);
			gItemQrySendReportParam.setQry_form_id("");
			gItemQrySendReportParam.setQry_form_name("");
		}
	}

	/**
	 * 畫面設定。
	 */
	private void setView()
	{
		drawer_layout = (DrawerLayout) findViewById(R.id.report_list_main_drawer_layout);
		nav_view = (NavigationView) findViewById(R.id.report_list_main_nav_view);
		View headerView = nav_view.getHeaderView(0);
		nav_header_title = (TextView) headerView.findViewById(R.id.message_list_nav_header_title);
		nav_header_subtitle = (TextView) headerView.findViewById(R.id.message_list_nav_header_subtitle);
		
		btnForm = (Button) findViewById(R.id.report_list_btnForm);
		btnWrite = (Button) findViewById(R.id.report_list_btnWrite);
		btnWait = (Button) findViewById(R.id.report_list_btnWait);
		btnSend = (Button) findViewById(R.id.report_list_btnSend);
		
		tvWrite_count = (TextView) findViewById(R.id.report_list_tvWrite_count);
		tvWait_count = (TextView) findViewById(R.id.report_list_tvWait_count);
		tvSend_count = (TextView) findViewById(R.id.report_list_tvSend_count);
		
		lvListData = (ListView) findViewById(R.id.report_list_lvListData);
		
		llPrompt = (LinearLayout) findViewById(R.id.report_list_llPrompt);
		tvPrompt = (TextView) findViewById(R.id.report_list_tvPrompt);
		ivPrompt = (ImageView) findViewById(R.id.report_list_ivPrompt);
		
		llPromptQry = (LinearLayout) findViewById(R.id.report_list_llPromptQry);
		tvPromptQryMsg = (TextView) findViewById(R.id.report_list_tvPromptQryMsg);
		ivFilter = (ImageView) findViewById(R.id.report_list_ivFilter);
		
		llSearchView = (LinearLayout) findViewById(R.id.report_list_llSearchView);
		svSearchView = (SearchView) findViewById(R.id.report_list_svSearchView);
		
		llActionQuery = (LinearLayout) findViewById(R.id.report_list_llActionQuery);
		llActionQueryParam = (LinearLayout) findViewById(R.id.report_list_llActionQueryParam);
		edtDateStart = (EditText) findViewById(R.id.report_list_edtDateStart);
		edtDateEnd = (EditText) findViewById(R.id.report_list_edtDateEnd);
		edtQuery_form = (EditText) findViewById(R.id.report_list_edtQuery_form);
		btnQuery = (Button) findViewById(R.id.report_list_btnQuery);
		ivClose = (ImageView) findViewById(R.id.report_list_ivClose);
		ivScan = (ImageView) findViewById(R.id.report_list_ivScan);
		
		refreshableView = (RefreshableView) findViewById(R.id.report_list_refreshableView);
		refreshableView.setUpLoadString(R.string.refreshview_release_to_query);
		refreshableView.setEnabled(true);
		
		// All count badges start hidden; setCount shows them when their count is above zero.
		tvWrite_count.setVisibility(View.GONE);
		tvWait_count.setVisibility(View.GONE);
		tvSend_count.setVisibility(View.GONE);
		
		ivHeadRight.setVisibility(View.VISIBLE);
		
		// Job pages pass true to setMenuBar and normal pages pass false.
		if (nowFormType == FormType.job) {
			setMenuBar(mContext, sNowNodeCode, true);
		} else {
			setMenuBar(mContext, sNowNodeCode, false);
		}
	}

	/**
	 * 設定清單無資料時的提示。
	 */
	private void initListView()
	{
		// Adds a centred empty-list message next to the ListView and registers it as the empty
		// view, so the ListView shows it whenever its adapter has no rows.
		TextView tvEmpty = new TextView(this);
		tvEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tvEmpty.setGravity(Gravity.CENTER);
		tvEmpty.setText(R.string.src_uti_msgLvEmpty);
		tvEmpty.setVisibility(View.GONE);
		((ViewGroup) lvListData.getParent()).addView(tvEmpty);
		lvListData.setEmptyView(tvEmpty);
	}
	
	/**
	 * 設定Listener。
	 */
	private void setListener()
	{
		// The date and form fields get a clear icon. The touch handler added here runs before the
		// click handler that opens the pickers.
		setClearButton(edtDateStart);
		setClearButton(edtDateEnd);
		setClearButton(edtQuery_form);
		
		//左下角Menu區
		btnForm.setOnClickListener(objectClickListener);
		btnWrite.setOnClickListener(objectClickListener);
		btnWait.setOnClickListener(objectClickListener);
		btnSend.setOnClickListener(objectClickListener);
		ivScan.setOnClickListener(objectClickListener);
		ivFilter.setOnClickListener(objectClickListener);
		ivClose.setOnClickListener(objectClickListener);
		edtDateStart.setOnClickListener(objectClickListener);
		edtDateEnd.setOnClickListener(objectClickListener);
		edtQuery_form.setOnClickListener(objectClickListener);
		btnQuery.setOnClickListener(objectClickListener);
		llActionQuery.setOnClickListener(objectClickListener);

		//RefreshableView 設定
		refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
			public void onRefresh() {
				refreshableView.finishRefreshing();
				runOnUiThread(new Runnable() {
					public void run() {
						switch (nowReportTab) {
							case Form:
								callSyncForm();
								refresh();
								break;
							default:
								refresh();
								break;
						}
					}
				});
			}
		}, 0);
		
		//ListView 設定 當Item被選取時
		lvListData.setOnItemClickListener(new ListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In normal mode a tap opens the row: a new form from a template, the saved record
				// for editing, or the sent record from the server. Wait rows do nothing. In delete
				// or cancel mode a tap toggles the row.
				if (nowProcessStatus == ReportProcessStatus.normal) {
					new Intent();
					new Bundle();
					switch (nowReportTab) {
						case Form:
							ItemDynamicForm itemDynamicform = (ItemDynamicForm)view.getTag();
							if(itemDynamicform != null){
								createForm(itemDynamicform, null, true);
							}
							break;
						
						case Write:
							ItemFormData itemFormData = (ItemFormData)view.getTag();
							if(itemFormData != null){
								createForm(null, itemFormData, false);
							}
							break;
							
						case Wait:
							break;
							
						case Send:
							ItemFormDataList itemFormDataList = (ItemFormDataList)view.getTag();
							if(itemFormDataList!=null){
								// The row tag supplies the form id, the reply id and the flow flag
								// that getFormDataByReplyID branches on.
								getFormDataByReplyID(itemFormDataList.getForm_id(), itemFormDataList.getReply_id(), itemFormDataList);
							}
							break;
					}
				}else{
					// aList_report is the Write and Wait adapter. Delete mode is entered only from
					// the Write drawer and cancel mode only from the Wait drawer.
					aList_report.setItemSelect(position);
				}
			}
		});
		
		//ListView 設定 當Item被長選取時
		lvListData.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnItemLongClickListener");
				// A long press deletes one unfinished record after confirmation, only on the Write
				// tab in normal mode. Returning true consumes the press so no click follows.
				if(nowProcessStatus == ReportProcessStatus.normal && nowReportTab == ReportTab.Write){
					ItemFormData itemFormData = (ItemFormData)view.getTag();
					if(itemFormData!=null){
						showDelSingleWriteFormDialog(itemFormData);
						return true;
					}
				}
				return false;
			}
		});
	
		//---- 快速開啟關閉群組-Start ----//
		tvHeadTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter never resets: the sixth tap turns quick collapse on, and every later
				// tap only shows the reminder toast.
				iOpenCloseGroup = iOpenCloseGroup + 1;
				if(iOpenCloseGroup >5) {
					if (!blnOpenCloseGroup) {
						showToast("Open Quick Close Group");
						blnOpenCloseGroup = true;
					} else {
						showToast("Quick Close Group is Open");
					}
				}
			}
		});
		
		llPrompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//有快速開啟群組權限且群組為開啟狀態,且為表單頁籤
				if(blnOpenCloseGroup && aList_report_form != null && nowReportTab == ReportTab.Form) {
					aList_report_form.closeAllGroup();
				}
			}
		});
		//---- 快速開啟關閉群組-End  ----//
		
		//searchView事件
		setupSearchView();
	}
	/**
	 * 顯示表單。
	 * @param nowReportTab nowReportTab
	 */
	private void setTab(ReportTab nowReportTab)
	{
		// Leaving delete or cancel mode and closing the filter panel first means a tab switch
		// never carries a selection or an open panel into the new list.
		changeProcessMode(ReportProcessStatus.normal);
		toggleClose();
		
		if(nowReportTab == null){
			nowReportTab = ReportTab.Form;
		}
		// The field is set before addNavView, refresh and updateScanIconVisibility, which all read
		// this.nowReportTab and not the parameter.
		this.nowReportTab = nowReportTab;

		//更新drawer menu
		addNavView();

		// The active tab's button is disabled so it cannot be pressed again. The prompt row
		// belongs to Form, the query summary to Send, and the search box only to Form.
		switch (nowReportTab) {
			case Form:
				btnForm.setEnabled(false);
				btnWrite.setEnabled(true);
				btnWait.setEnabled(true);
				btnSend.setEnabled(true);
				
				llPrompt.setVisibility(View.VISIBLE);
				llPromptQry.setVisibility(View.GONE);
				ivFilter.setVisibility(View.GONE);
				
				llSearchView.setVisibility(View.VISIBLE);
				break;
				
			case Write:
				btnForm.setEnabled(true);
				btnWrite.setEnabled(false);
				btnWait.setEnabled(true);
				btnSend.setEnabled(true);
				
				llPrompt.setVisibility(View.GONE);
				llPromptQry.setVisibility(View.GONE);
				
				llSearchView.setVisibility(View.GONE);
				break;
				
			case Wait:
				btnForm.setEnabled(true);
				btnWrite.setEnabled(true);
				btnWait.setEnabled(false);
				btnSend.setEnabled(true);
				
				llPrompt.setVisibility(View.GONE);
				llPromptQry.setVisibility(View.GONE);
				
				llSearchView.setVisibility(View.GONE);
				break;
				
			case Send:
				btnForm.setEnabled(true);
				btnWrite.setEnabled(true);
				btnWait.setEnabled(true);
				btnSend.setEnabled(false);
				
				llPrompt.setVisibility(View.GONE);
				llPromptQry.setVisibility(View.VISIBLE);
				llSearchView.setVisibility(View.GONE);
				//只有一般表單可篩選
				switch (nowFormType){
					case normal:
						ivFilter.setVisibility(View.VISIBLE);
						break;
					default:
						ivFilter.setVisibility(View.GONE);
						break;
				}
				break;
		}
		
		//頁籤切換刷新數據
		refresh();

		// 依據使用者權限屬性，決定是否顯示掃描 QR Code 的按鈕
		updateScanIconVisibility();
	}

	/**
	 * 切換處理模式並更新標題列。
	 * @param nowProcessStatus ReportProcessStatus
	 */
	private void changeProcessMode(ReportProcessStatus nowProcessStatus)
	{
		this.nowProcessStatus = nowProcessStatus;
		
		// The mode is also pushed to the Write and Wait adapter so its rows show their selection
		// state.
		if (aList_report != null) {
			aList_report.setProcessStatus(nowProcessStatus);
		}
		
		// In delete and cancel modes the header shows text buttons: left Cancel, right Delete or
		// Clear, matching the dispatch in objectClickListener.
		switch (this.nowProcessStatus) {
			case normal:
				tvHeadTitle.setText(strTitle);
				ivHeadLeft.setVisibility(View.INVISIBLE);
				tvLeft.setVisibility(View.GONE);
				ivHeadRight.setVisibility(View.VISIBLE);
				tvRight.setVisibility(View.GONE);
				
				// Only job pages show the back arrow in normal mode, matching the left-button
				// handler, which leaves only for jobs.
				if (nowFormType == FormType.job) {
					ivHeadLeft.setVisibility(View.VISIBLE);
				}
				break;
				
			case delete:
				tvHeadTitle.setText(getResources().getString(R.string.report_more_delform));
				tvLeft.setText(R.string.btnCancel);
				ivHeadLeft.setVisibility(View.INVISIBLE);
				tvLeft.setVisibility(View.VISIBLE);
				tvRight.setText(R.string.btnDelete);
				ivHeadRight.setVisibility(View.INVISIBLE);
				tvRight.setVisibility(View.VISIBLE);
				break;
				
			case cancel:
				tvHeadTitle.setText(getResources().getString(R.string.report_more_updCancel));
				tvLeft.setText(R.string.btnCancel);
				ivHeadLeft.setVisibility(View.INVISIBLE);
				tvLeft.setVisibility(View.VISIBLE);
				tvRight.setText(R.string.btnClear);
				ivHeadRight.setVisibility(View.INVISIBLE);
				tvRight.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * 顯示數量。
	 */
	private void setCount()
	{
		//tvWrite_count
		int iCount = AppUtility.baseDBHelper.getFormDataCount(nowFormType.getCode(), BaseDBSettings.FormsDataAppStatus.Finish, strJOB_SN);
		// The Write count comes from getFormDataCount and the Wait count from countFormsData, both
		// for the current type and job; a count of zero hides its badge. The Send badge is always
		// hidden.
		if(iCount > 0)
		{
			tvWrite_count.setText(String.valueOf(iCount));
			tvWrite_count.setVisibility(View.VISIBLE);
		}
		else
			tvWrite_count.setVisibility(View.GONE);
		
		//tvWait_count
		iCount = AppUtility.baseDBHelper.countFormsData(nowFormType.getCode(), BaseDBSettings.FormsDataAppStatus.Wait, strJOB_SN, true);
		if(iCount > 0)
		{
			tvWait_count.setText(String.valueOf(iCount));
			tvWait_count.setVisibility(View.VISIBLE);
		}
		else
			tvWait_count.setVisibility(View.GONE);
		
		//tvSend_count
		tvSend_count.setVisibility(View.GONE);
	}

	/**
	 * 啟動表單模板同步。
	 */
	private void callSyncForm()
	{
		// startSyncForms(true) starts the background template sync. While it reports running, the
		// prompt shows the sync text with a spinning icon, which showFormList stops once the list
		// is built.
		AppUtility.callBackgroundProcess.startSyncForms(true);
		
		if (getSyncFormsStatus()) {
			tvPrompt.setText(R.string.src_uti_msgFormDataSync);
			rotateView(true);
		}
	}

	/**
	 * 同步提示圖示旋轉動畫。
	 * @param blnRotate boolean
	 */
	public void rotateView(boolean blnRotate)
	{
		if (blnRotate) {
			// Spins from 360 to 0 degrees about the icon's centre, one turn every 2000 ms,
			// repeating until rotateView(false) clears the animation.
			Animation animation = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(2000L);
			animation.setRepeatCount(Animation.INFINITE);
			ivPrompt.setAnimation(animation);
			animation.startNow();
			ivPrompt.setVisibility(View.VISIBLE);
		} else {
			ivPrompt.setVisibility(View.GONE);
			ivPrompt.clearAnimation();
		}
	}
	/**
	 * 顯示表單。
	 */
	private void showFormList()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showFormList", "showFormList");
		
		List<ItemDynamicForm> lstItemDynamicForm = new ArrayList<>();
		
		List<ItemDynamicForm> lstItemDynamicFormList = new ArrayList<>();
		
		try {
			// A database error becomes a toast and leaves the list empty.
			lstItemDynamicFormList = AppUtility.baseDBHelper.getDynamicFormList(nowFormType.getCode());
		} catch (Exception e) {
			showToast(e.getMessage());
		}
		
		// A template is kept only if it is not in the job's form array, not in the flow list and,
		// on job pages, not one of the two attendance forms.
		boolean isAdd = true;
		if (lstItemDynamicFormList.size() > 0) {
			ItemDynamicForm itemDynamicform = null;
			for (int i = 0; i < lstItemDynamicFormList.size(); i++) {
				itemDynamicform = lstItemDynamicFormList.get(i);
				
				isAdd = true;
				if (jsonArrayJOB_Form != null) {
					for (int j = 0; j < jsonArrayJOB_Form.length(); j++) {
						try {
							if (jsonArrayJOB_Form.getString(j).equalsIgnoreCase(itemDynamicform.getForm_id())) {
								isAdd = false;
								break;
							}
						} catch (JSONException e) {
							//
						}
					}
				}
				
				// strJOB_Flow is split on commas and each entry is compared with the form id
				// ignoring case.
				if(strJOB_Flow != null && !"".equals(strJOB_Flow)){
					String[] form_node_split = strJOB_Flow.split(",");
					for (String string : form_node_split) {
						if(string.equalsIgnoreCase(itemDynamicform.getForm_id())) {
							isAdd = false;
							break;
						}
					}
				}
				
				// 任務表單不顯示出勤類表單
				if (FormType.job.getCode().equals(nowFormType.getCode())){
					String formID = itemDynamicform.getForm_id();
					if (formID.equalsIgnoreCase("JDCAttendanceLV") || formID.equalsIgnoreCase("JDCAttendanceOT")){
						isAdd = false;
					}
				}
				
				if (isAdd) {
					lstItemDynamicForm.add(itemDynamicform);
				}
			}
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showFormList", "isAdd=" + isAdd);
		
		// Ordering is done by the adapter class before the rows are copied.
		lstItemDynamicForm = report_list_form_Adapter.sortFormListData(mContext, lstItemDynamicForm);
		
		synchronized(alTrack_report){
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showFormList", "getSyncFormsStatus()=" + getSyncFormsStatus());
			
			alTrack_form.clear();
			//關閉同步
			rotateView(false);
			if (lstItemDynamicForm != null && lstItemDynamicForm.size() > 0) {
				alTrack_form.addAll(lstItemDynamicForm);
				tvPrompt.setText(R.string.report_Form_prompt_click);
			} else {
				tvPrompt.setText(R.string.report_Form_prompt_empty);
			}
			// A running sync overrides the empty or click hint set just above.
			if (getSyncFormsStatus()) {
				tvPrompt.setText(R.string.src_uti_msgFormDataSync);
				rotateView(true);
			}
			
			aList_report_form = new report_list_form_Adapter(this, alTrack_form, nowReportTab);
			lvListData.setAdapter(aList_report_form);
			
			// Reapplying the saved search text keeps the filter through reloads and recreation.
			aList_report_form.filter(nowSearchViewText);
		}
		setCount();
	}
	/**
	 * 顯示表單資料。
	 */
	private void showFormListData()
	{
		// Called from the refresh worker, so grouping and the per-record database lookups in
		// setUserDefList run off the UI thread; only the list copy and the adapter swap are
		// posted.
		mlstItemFormData = sortFormData(mlstItemFormData);
		mlstItemFormData = this.setUserDefList(mlstItemFormData);
		
		runOnUiThread(new Runnable() {
			public void run() {
				synchronized(alTrack_report){
					alTrack_report.clear();
					
					if(mlstItemFormData != null)
						alTrack_report.addAll(mlstItemFormData);
					
					aList_report = new report_list_Adapter(mContext, alTrack_report, nowReportTab);
					lvListData.setAdapter(aList_report);
				}
				setCount();
			}
		});
	}
	/**
	 * 顯示已送出表單資料。
	 */
	private void showFormListSendData()
	{
		// Runs on the UI thread from the query replies. It groups the server list, swaps in a new
		// adapter, then closes the loading dialog and updates the counts.
		mlstItemFormDataServer = sortFormDataList(mlstItemFormDataServer);
		
		synchronized(alTrack_server_report){
			alTrack_server_report.clear();
			
			if(mlstItemFormDataServer != null)
				alTrack_server_report.addAll(mlstItemFormDataServer);
			
			aList_server_report = new report_list_server_Adapter(this, alTrack_server_report, nowReportTab);
			lvListData.setAdapter(aList_server_report);
		}
		closeLoading();
		setCount();
	}
	/***
	 * 本機表單資料分組
	 * @param lstItemFormData lst
	 * @return lst
	 */
	private List<ItemFormData> sortFormData(List<ItemFormData> lstItemFormData)
	{
		// Nothing is reordered here, because the database already returned rows in
		// tbFormsDataOrder. It only resets selection and visibility and assigns group headers.
		if(lstItemFormData != null){
			
			TraceUtility.TraceType debug_TraceType = TraceUtility.TraceType.verbose;
			TraceUtility.traceData(debug_TraceType, TAG + ".refresh", "mlstItemFormData=" + lstItemFormData.size());
			
			// The week starts come as yyyy-MM-dd strings and are parsed for the after() checks; a
			// parse failure leaves them null.
			String strToday = DateTimeUtility.getDateString(new Date());
			String strThisWeek = DateTimeUtility.getWeekDate(new Date(), 0);
			String strPreWeek = DateTimeUtility.getWeekDate(new Date(), -1);
			
			TraceUtility.traceData(debug_TraceType, TAG + ".refresh", "strThisWeek=" + strThisWeek);
			TraceUtility.traceData(debug_TraceType, TAG + ".refresh", "strPreWeek=" + strPreWeek);
			
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dateThisWeek = null;
			Date datePreWeek = null;
			try {
				dateThisWeek = df.parse(strThisWeek);
				datePreWeek = df.parse(strPreWeek);
			} catch (ParseException e) {
				//
			}

			String strOldGroupName = "";
			
			for (int i = 0; i < lstItemFormData.size(); i++) {
				
				lstItemFormData.get(i).setIsSelected(false);//預設非選取
				lstItemFormData.get(i).setIsShowData(true);//預設顯示
				
				String strGroupName;
				String strReplyDttm = "";
				
				// byReport_ID groups by the form name read from the database. Any other order
				// groups by reply date into today, this week, last week or older.
				switch (tbFormsDataOrder) {
					case byReport_ID:
						strGroupName = AppUtility.baseDBHelper.getFormName(lstItemFormData.get(i).getForm_id());
						break;
						
					default:
						
						try {
							//排除資料空白時無法Parse問題
							if (lstItemFormData.get(i).getReply_dttm() != null && lstItemFormData.get(i).getReply_dttm().length() > 10) {
								strReplyDttm =lstItemFormData.get(i).getReply_dttm().toString().substring(0, 10);
							} else {
								strReplyDttm = lstItemFormData.get(i).getReply_dttm().toString();
							}
							
							String strReplyDttm_Replace = strReplyDttm.replace("-", "/");
							
							Date dateReplyDttm = new Date(strReplyDttm_Replace);
							
							// Checks run newest first. A reply dated today takes the first branch
							// even though it is also after the week start; one on the first day of
							// this week fails after() but matches by string and goes to this week.
							if(strToday.equalsIgnoreCase(strReplyDttm)){
								strGroupName = getResources().getString(R.string.msg_List_GroupDate_Today);
							} else if(dateReplyDttm.after(dateThisWeek) || strThisWeek.equalsIgnoreCase(strReplyDttm)){
								strGroupName = getResources().getString(R.string.msg_List_GroupDate_ThisWeek);
							} else if(dateReplyDttm.after(datePreWeek) || strPreWeek.equalsIgnoreCase(strReplyDttm)){
								strGroupName = getResources().getString(R.string.msg_List_GroupDate_LastWeek);
							} else {
								strGroupName = getResources().getString(R.string.msg_List_GroupDate_Older);
							}
							
						} catch (Exception e) {
							strGroupName = getResources().getString(R.string.msg_List_Group_unknow);
						}
						break;
				}
				
				// A header marks the first row of each run of equal group names. Example: Today,
				// Today, Older give true, false, true; a group that comes back after another group
				// gets a second header.
				if(strOldGroupName.equalsIgnoreCase(strGroupName)){
					lstItemFormData.get(i).setIsShowGroup(false);//日期區段
				} else {
					lstItemFormData.get(i).setIsShowGroup(true);//日期區段
					strOldGroupName = strGroupName;
				}
				lstItemFormData.get(i).setGroupName(strOldGroupName);//日期區段	
			}
		}
		return lstItemFormData;
	}
	/***
	 * 已送出表單資料排序
	 * @param lstItemFormDataList lst
	 * @return lst
	 */
	private List<ItemFormDataList> sortFormDataList(List<ItemFormDataList> lstItemFormDataList)
	{
		// Unlike sortFormData this sorts first, then assigns groups with the same rules.
		if(lstItemFormDataList != null){
			
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mlstItemFormDataList=" + lstItemFormDataList.size());
			
			String strToday = DateTimeUtility.getDateString(new Date());
			String strThisWeek = DateTimeUtility.getWeekDate(new Date(), 0);
			String strPreWeek = DateTimeUtility.getWeekDate(new Date(), -1);

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dateThisWeek = null;
			Date datePreWeek = null;
			try {
				dateThisWeek = df.parse(strThisWeek);
				datePreWeek = df.parse(strPreWeek);
			} catch (ParseException e) {
				//
			}

			String strOldGroupName = "";
			
			// Compares with a collator for the default locale. The date order compares list2's
			// reply time with list1's, so newer replies come first, ties broken by form name
			// ascending; byReport_ID sorts by form name ascending, ties by newer reply first.
			Collections.sort(lstItemFormDataList, new Comparator<ItemFormDataList>() {
				//排序 RuleBasedCollator
                private RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.getDefault());
            
                @Override
                public int compare(ItemFormDataList list1, ItemFormDataList list2) {
                	
                	String strSort1 = "";
                	String strSort2 = "";
                	
                	String strSort3 = "";
                	String strSort4 = "";
                	
                	switch (tbFormsDataOrder) {
                	case byReport_ID:
                		strSort1 = list1.getForm_name();
                		strSort2 = list2.getForm_name();
                		
                		strSort3 = list2.getReply_dttm();
                		strSort4 = list1.getReply_dttm();
                		break;
                	
                	default:
                		// Null reply times become empty strings; since this order is reversed,
                		// those rows sort after every dated row.
                		strSort1 = list2.getReply_dttm() == null ? "" : list2.getReply_dttm();
                		strSort2 = list1.getReply_dttm() == null ? "" : list1.getReply_dttm();
                		
                		strSort3 = list1.getForm_name();
                		strSort4 = list2.getForm_name();
                		break;
					}			
                    
                    //比较依据
                    if(strSort1.equalsIgnoreCase(strSort2)){
                    	return collator.compare(strSort3, strSort4);
                    } else {
                    	return collator.compare(strSort1, strSort2);
                    }
                    
                }
			});
			
			for (int i = 0; i < lstItemFormDataList.size(); i++) {
				
				lstItemFormDataList.get(i).setIsSelected(false);//預設非選取
				lstItemFormDataList.get(i).setIsShowData(true);//預設顯示
				
				String strGroupName;
				String strReplyDttm = "";
				
				switch (tbFormsDataOrder) {
				case byReport_ID:
					strGroupName = lstItemFormDataList.get(i).getForm_name();
					break;
					
				default:
					try {
					if (lstItemFormDataList.get(i).getReply_dttm() != null && lstItemFormDataList.get(i).getReply_dttm().length() > 10) {
						strReplyDttm =lstItemFormDataList.get(i).getReply_dttm().toString().substring(0, 10);
					} else {
						strReplyDttm = lstItemFormDataList.get(i).getReply_dttm().toString();
					}
					
					String strReplyDttm_Replace = strReplyDttm.replace("-", "/");
					
					Date dateReplyDttm = new Date(strReplyDttm_Replace);
					
					if(strToday.equalsIgnoreCase(strReplyDttm)){
						strGroupName = getResources().getString(R.string.msg_List_GroupDate_Today);
					} else if(dateReplyDttm.after(dateThisWeek) || strThisWeek.equalsIgnoreCase(strReplyDttm)){
						strGroupName = getResources().getString(R.string.msg_List_GroupDate_ThisWeek);
					} else if(dateReplyDttm.after(datePreWeek) || strPreWeek.equalsIgnoreCase(strReplyDttm)){
						strGroupName = getResources().getString(R.string.msg_List_GroupDate_LastWeek);
					} else {
						strGroupName = getResources().getString(R.string.msg_List_GroupDate_Older);
					}
					} catch (Exception e) {
						strGroupName = getResources().getString(R.string.msg_List_Group_unknow);
					}
					break;
				}
				
				if(strOldGroupName.equalsIgnoreCase(strGroupName)){
					lstItemFormDataList.get(i).setIsShowGroup(false);//日期區段
				} else {
					lstItemFormDataList.get(i).setIsShowGroup(true);//日期區段
					strOldGroupName = strGroupName;
				}
				lstItemFormDataList.get(i).setGroupName(strOldGroupName);//日期區段
			}
		}
		return lstItemFormDataList;
	}
	/**
	 * 刪除未完成清單。
	 */
	private void delWriteFormList()
	{
		// Deletes every selected record by form id, serial and reply user, then reloads the tab,
		// which also leaves delete mode. With no selection nothing happens.
		List<ItemFormData> lstItemFormData = aList_report.getSelected(); 
		
		if (lstItemFormData != null && lstItemFormData.size() > 0) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemDynamicForm.size=" + lstItemFormData.size());

			ItemAppFormKey itemAppFormKey = null;
			for (int i = 0; i < lstItemFormData.size(); i++) {
				itemAppFormKey = new ItemAppFormKey();
				itemAppFormKey.setForm_id(lstItemFormData.get(i).getForm_id());
				itemAppFormKey.setForm_sn(lstItemFormData.get(i).getForm_sn());
				itemAppFormKey.setReply_user_id(lstItemFormData.get(i).getReply_user_id());
				
				AppUtility.baseDBHelper.deleteFormData(itemAppFormKey);
			}
			
			setTab(nowReportTab);
		}
	}
	/**
	 * 刪除未完成的一般表單。
	 * @param aItemFormData ItemFormData
	 */
	private void delSingleWriteFormList(ItemFormData aItemFormData)
	{
		// Deletes a single record by the same three-part key, then reloads the tab.
		if(aItemFormData != null){
			ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
			itemAppFormKey.setForm_id(aItemFormData.getForm_id());
			itemAppFormKey.setForm_sn(aItemFormData.getForm_sn());
			itemAppFormKey.setReply_user_id(aItemFormData.getReply_user_id());
			
			AppUtility.baseDBHelper.deleteFormData(itemAppFormKey);
			
			setTab(nowReportTab);
		}
	}
	/**
	 * 取消待送出清單。
	 * @param lstItemFormData lst
	 **/
	private void cancelWaitSend(final List<ItemFormData> lstItemFormData)
	{	
		// The timer is stopped while the confirmation is open and started again by either button.
		// An outside touch does not close the dialog.
		stopTimer();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_WarnTitle)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.report_msg_confirm_cancel)
		.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				if (lstItemFormData != null && lstItemFormData.size() > 0) {
					ItemAppFormKey itemAppFormKey = null;
					for (int i = 0; i < lstItemFormData.size(); i++) {
						itemAppFormKey = new ItemAppFormKey();
						itemAppFormKey.setForm_id(lstItemFormData.get(i).getForm_id());
						itemAppFormKey.setForm_sn(lstItemFormData.get(i).getForm_sn());
						itemAppFormKey.setReply_user_id(lstItemFormData.get(i).getReply_user_id());
						// Each selected record goes through markFormFinished. The Write tab lists
						// records with FormsDataAppStatus.Finish.
						AppUtility.baseDBHelper.markFormFinished(itemAppFormKey);
					}
				}
				startTimer();
				setTab(nowReportTab);
			}
		})
		.setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				startTimer();
			}
		})
		.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Scan icon, shown only on the Form tab and only for users with the form_add_from_qrcode
	 * permission.
	 */
	private ImageView ivScan = null;
	/**
	 * Job form ids parsed from the launch extras; null when the extra is missing, empty or
	 * malformed.
	 */
	private JSONArray jsonArrayJOB_Form = null;

	/**
	 * 處理掃描到的表單 QR Code (格式: Form|表單代號|...)。
	 * @param strQRCode String
	 */
	private void handleScannedForm(String strQRCode)
	{
		// Checks in order, each failure with its own toast: at least three |-separated parts,
		// first part Form, form id known locally, form type allowed on this page, and the form
		// present in the Form tab adapter.
		TraceUtility.TraceType debug_TraceType = TraceUtility.TraceType.debug;
		TraceUtility.traceData(debug_TraceType, "QRCode", "掃描到原始內容: " + strQRCode);
		
		if (strQRCode == null) {
			showToast(getString(R.string.cannot_parse_qrcode_param_abnormal));
			return;
		}
		
		// Example: Form|X|1 splits into three parts with form id X; Form|X has only two parts and
		// is rejected.
		String[] arrParam = strQRCode.split("\\|");
		if (arrParam.length < 3) {
			showToast(getString(R.string.cannot_parse_qrcode_param_abnormal));
			return;
		}
		
		if (!"Form".equals(arrParam[0])) {
			showToast(getString(R.string.cannot_parse_qrcode_data_abnormal));
			return;
		}
		
		String strFormId = arrParam[1];
		if (!AppUtility.baseDBHelper.isFormExist(null, strFormId)) {
			TraceUtility.traceData(debug_TraceType, "QRCodeCheck", "Step2 檢查失敗，formId 不存在於資料庫: " + strFormId);
			showToast(getString(R.string.scan_error_form_not_found));
			return;
		}
		
		String strFormTypeCode = AppUtility.baseDBHelper.queryFormType(strFormId);
		boolean isSignForm = AppUtility.baseDBHelper.queryFormBpmFlowId(strFormId) > 0;
		// The page counts as a job page only when it has a job serial that still exists locally.
		boolean isJobForm = !TextUtils.isEmpty(strJOB_SN) && AppUtility.baseDBHelper.isJobExist(strJOB_SN);
		
		//一般表單頁只允許一般表單
		if (!isJobForm && !TextUtils.isEmpty(strFormTypeCode) && !"N".equals(strFormTypeCode)) {
			if (isSignForm) {
				showToast(getString(R.string.scan_error_non_general_sign_form));
			} else {
				showToast(getString(R.string.scan_error_non_general_form));
			}
			return;
		}
		
		//任務表單頁只允許任務表單
		if (isJobForm) {
			if (!TextUtils.isEmpty(strFormTypeCode) && !"J".equals(strFormTypeCode)) {
				if (isSignForm) {
					showToast(getString(R.string.scan_error_non_job_sign_form));
				} else {
					showToast(getString(R.string.scan_error_non_job_form));
				}
				return;
			}
			// On job pages, a J form already attached to this job through hasJobFormForForm is
			// refused.
			if (AppUtility.baseDBHelper.hasJobFormForForm(strJOB_SN, strFormId)
					&& ("J".equals(strFormTypeCode) || TextUtils.isEmpty(strFormTypeCode))) {
				showToast(getString(R.string.scan_error_job_only_form));
				return;
			}
		}
		
		// The adapter lookup limits the scan to forms the user can open. showFormList builds this
		// adapter when the Form tab is shown, and the scan icon only appears on that tab.
		ItemDynamicForm formById = aList_report_form.getFormById(strFormId);
		if (formById == null) {
			showToast(getString(R.string.scan_error_no_permission_form));
			return;
		}
		createForm(formById, null, true);
	}
	/**
	 * 刪除一般表單確認alertdig。
	 * @param aItemFormData ItemFormData
	 **/
	private void showDelSingleWriteFormDialog(final ItemFormData aItemFormData)
	{
		// The message shows the form name from the database and the record's reply time.
		if(aItemFormData != null){
			String strForm_id = AppUtility.baseDBHelper.getFormName(aItemFormData.getForm_id());//表單名稱
			String strReplyDttm = aItemFormData.getReply_dttm();
			
			String strMsg = getResources().getString(R.string.report_msg_confirm_del_single, strForm_id, strReplyDttm);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder .setTitle(R.string.report_msg_confirm_del_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(strMsg)
					.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							delSingleWriteFormList(aItemFormData);
						}
					})
					.setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							//do nothing
						}
					})
					.show().setCanceledOnTouchOutside(false);
		} else {
			alertDialogHelper.showMessageDialog(
					getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(R.string.report_msg_none_del),
					false,
					AlertDialogHelper.MessageType.alert);
		}
	}

	/**
	 * 刪除未完成確認alertdig。
	 **/
	private void showDelWriteFormDialog()
	{
		// Same confirmation flow as the single delete, but over every row selected in delete mode.
		List<ItemFormData> lstItemFormData = aList_report.getSelected();
		
		if (lstItemFormData != null && lstItemFormData.size() > 0) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemDynamicForm.size=" + lstItemFormData.size());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.report_msg_confirm_del_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.report_msg_confirm_del)
					.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							delWriteFormList();
						}
					})
					.setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							//do nothing
						}
					})
					.show().setCanceledOnTouchOutside(false);
		} else {
			alertDialogHelper.showMessageDialog(
					getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(R.string.report_msg_none_del),
					false,
					AlertDialogHelper.MessageType.alert);
		}
	}
	/**
	 * 取消待送出確認alertdig。
	 **/
	private void showcancelWaitSendDialog()
	{
		List<ItemFormData> lstItemFormData = aList_report.getSelected();
		
		if (lstItemFormData != null && lstItemFormData.size() > 0) {
			// Cancelling is refused while checkBgFormSend reports a background send.
			if(checkBgFormSend()){
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.report_msg_no_cancel), false, AlertDialogHelper.MessageType.alert);
			}
			else {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemDynamicForm.size=" + lstItemFormData.size());
				cancelWaitSend(lstItemFormData);
			}
		}
		else {
			alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.report_msg_none_cancel), false, AlertDialogHelper.MessageType.alert);
		}
	}
	/**
	 * 設定EditText清除按鈕功能。
	 * @param mEditView EditText
	 */
	private void setClearButton(final EditText mEditView) 
	{
		// The clear icon is the right compound drawable; a finger lift inside the right padding
		// area counts as a tap on it.
		mEditView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				EditText edt = (EditText)v;
				if ((event.getAction() == MotionEvent.ACTION_UP) && (edt.getCompoundDrawables()[2] != null)) {
					// Example: width 300 with total right padding 48 makes x strictly between 252
					// and 300 the icon zone.
					if(event.getX() > (edt.getWidth() - edt.getTotalPaddingRight()) && event.getX() < edt.getWidth()){
						
						// Set before the click listener runs for the same tap, so it skips opening
						// a picker. Clearing the form field also clears its id tag.
						isClear = true;
						edt.setText("");
						
						switch (v.getId()) {
							case R.id.report_list_edtDateStart:
								edtDateStart.setText("");
								break;
								
							case R.id.report_list_edtDateEnd:
								edtDateEnd.setText("");
								break;
								
							case R.id.report_list_edtQuery_form:
								edtQuery_form.setText("");
								edtQuery_form.setTag(R.id.tag_Multi, "");
								break;
						}
					}
				}
				// Returning false lets the normal click still happen, which is why isClear is
				// needed.
				return false;
			}
		});
		
		mEditView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The icon shows only while the field has text. A field with no drawable gets
				// bi5_blue, sized to its intrinsic bounds as setCompoundDrawables requires.
				if (mEditView.isEnabled()) {
					Drawable drawable = mEditView.getCompoundDrawables()[2];
					if (drawable == null)
						drawable = getResources().getDrawable(R.drawable.bi5_blue);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());

					Drawable clearDrawable = null;
					if (s.length() > 0)
						clearDrawable = drawable;
					mEditView.setCompoundDrawables(
							mEditView.getCompoundDrawables()[0],
							mEditView.getCompoundDrawables()[1], clearDrawable,
							mEditView.getCompoundDrawables()[3]);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
	}
	
	/**
	 * View展開和縮合
	 * @param blnOpen blnOpen
	 */
	boolean isOpen = false;
	/**
	 * Opening slides the panel down from above its own height over 400 ms. Closing slides it up
	 * over 200 ms and collapseListener hides it when the animation ends. While open, Send rows are
	 * disabled.
	 */
	public void toggle(boolean blnOpen) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.blnOpen=" + blnOpen);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.isOpen=" + isOpen);
		
		isOpen = blnOpen;
		
		if(isOpen){
			lvListData.setActivated(false);
			
			if (aList_server_report != null) {
				aList_server_report.setItemEnable(false);
			}
		}
		
		TranslateAnimation animation;
		if (isOpen) {
			animation = new TranslateAnimation(0, 0, -llActionQueryParam.getHeight(), 0);
            animation.setDuration(400);
        } else {
            animation = new TranslateAnimation(0, 0, 0, -llActionQueryParam.getHeight());
            animation.setDuration(200);
        }
		
        animation.setAnimationListener(collapseListener);
		animation.setInterpolator(new AccelerateInterpolator(1.0f));
		llActionQueryParam.startAnimation(animation);
		
		if (isOpen) {
			// The fields are refilled from the stored query each time the panel opens, so edits
			// left in a panel closed without querying are dropped.
			if(gItemQrySendReportParam != null){
				edtDateStart.setText(gItemQrySendReportParam.getQry_dttm_start());
				edtDateEnd.setText(gItemQrySendReportParam.getQry_dttm_end());
				
				edtQuery_form.setText(gItemQrySendReportParam.getQry_form_name());
				edtQuery_form.setTag(R.id.tag_Multi, gItemQrySendReportParam.getQry_form_id());
			} else {
				edtDateStart.setText("");
				edtDateEnd.setText("");
				edtQuery_form.setText("");
				edtQuery_form.setTag("");
			}
			llActionQuery.setVisibility(View.VISIBLE);
			llActionQueryParam.setVisibility(View.VISIBLE);
		}
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.end");
	}
	/**
	 * 收合篩選條件
	 */
	public void toggleClose() {
		// Closes at once without animation and enables the Send rows again. Called before tab
		// changes and most actions.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggleClose");
		
		isOpen = false;
		
        llActionQueryParam.clearAnimation();//afteranimation
        llActionQuery.setVisibility(View.GONE);
        
        if (aList_server_report != null) {
			aList_server_report.setItemEnable(true);
		}
    }
	/**
	 * 篩選條件展開收合動畫
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationEnd");
			
			// Only a closing animation hides the panel; an opening one just clears the animation
			// so the panel stays in place.
			if (!isOpen) {
				toggleClose();
			} else {
				llActionQueryParam.clearAnimation();
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationStart");
		}
	};
	/**
	 * DatePickerDialog日期顯示。
	 * @param mView View
	 * 
	 */
	public void showDatePickerDialog(View mView)
	{
		// The field's current text seeds the picker, and the view id travels with the dialog so
		// handler_DateTime writes the picked date back to the right field.
		DateTimeDialogHelper.DTDShowType showType = DateTimeDialogHelper.DTDShowType.eDate;
		InfoDateTime infoDateTime = new InfoDateTime();
		// 以欄位日期帶入
		infoDateTime = InfoDateTime.getInfoDateTime(((EditText)mView).getText().toString());
		
		if (alertdig == null || !alertdig.isShowing()) {
			try {
				DateTimeDialogHelper dtd = new DateTimeDialogHelper();
				alertdig = dtd.createDialog(mContext, infoDateTime, showType, handler_DateTime, mView.getId());
				alertdig.show();

			} catch (IllegalArgumentException e) {
				// Errors from building or showing the dialog become toasts that include the date
				// info.
				String strErr = "IllegalArgumentException：" + e.getMessage() + " / " + infoDateTime.toString();
				if(!strErr.equalsIgnoreCase("")){
					showToast(strErr, Gravity.BOTTOM);
				}
			} catch (Exception e) {
				String strErr = "Exception：" + e.getMessage() + " / " + infoDateTime.toString();
				if(!strErr.equalsIgnoreCase("")){
					showToast(strErr, Gravity.BOTTOM);
				}
			}
		}
	}
	/**
	 * 顯示表單查詢alertdig。
	 * @param mView View
	 */
	public void showQueryFormListDialog(View mView)
	{
		// Builds one choice per template of the current type, checks those whose id is in the
		// field's tag, flags flow forms (bpm_flow_id other than -1), and leaves out the job's own
		// forms.
		if (alertdig == null || !alertdig.isShowing()) {
			lstDataListItem_form.clear();//清除資料選取資料
			ItemListData itemListData = null;
			List<ItemDynamicForm> lstItemDynamicForm = new ArrayList<>();
			
			try {
				lstItemDynamicForm = AppUtility.baseDBHelper.getDynamicFormList(nowFormType.getCode());
			} catch (Exception e) {
				showToast(e.getMessage());
			}

			if(lstItemDynamicForm.size()>0){
				String strFormIdTag = (String)edtQuery_form.getTag(R.id.tag_Multi);//取得selectID
				// Wrapping the tag in commas makes the search for ,id, match only a whole
				// comma-delimited entry, not part of another id.
				strFormIdTag = "," + strFormIdTag + ",";

				pos:
				for (int i = 0; i < lstItemDynamicForm.size(); i++) {
					itemListData = new ItemListData();
					itemListData.setKey(lstItemDynamicForm.get(i).getForm_id());
					itemListData.setShowData(lstItemDynamicForm.get(i).getForm_name());
					itemListData.setSubject(lstItemDynamicForm.get(i).getForm_name());
					if (lstItemDynamicForm.get(i).getBpm_flow_id() != -1) {
						itemListData.setIsFlowFormIcon(true);
					}else {
						itemListData.setIsFlowFormIcon(false);
					}

					if(strFormIdTag.contains("," + lstItemDynamicForm.get(i).getForm_id() + ",")){
						itemListData.setIsSelect(true);
					} else {
						itemListData.setIsSelect(false);
					}
					//任務單不顯示任務JOB相同的表單
					if (jsonArrayJOB_Form != null) {
						for (int j = 0; j < jsonArrayJOB_Form.length(); j++) {
							try {
								if (jsonArrayJOB_Form.getString(j).equalsIgnoreCase(itemListData.getKey())) {
									// continue pos moves to the next template without adding this
									// one.
									continue pos;
								}
							} catch (JSONException e) {
								//
							}
						}
					}

					lstDataListItem_form.add(itemListData);
				}
			}
			
			String strTitle = getResources().getString(R.string.report_form_query_form_title);
			DialogFactory dialog = new DialogFactory();
			alertdig = dialog.createListDialogGravity(mContext, strTitle, lstDataListItem_form, handler_Form, true, false, 3);
			alertdig.show();
		}
	}
	/**
	 * 顯示簽核明細。
	 * @param mParamGetDocDetail ParamGetDocDetail
	 * @param mInfoGetDocDetail InfoGetDocDetail
	 */
	private void showSignDetail(final ParamGetDocDetail mParamGetDocDetail, final InfoGetDocDetail mInfoGetDocDetail)
	{
		// Runs on a worker thread: caches the document detail for the target page under its TAG
		// and the next activity level, then starts that page from the UI thread. The two
		// attendance forms use signing_detail_JDCAttendance; all others use signing_detail.
		final String sFormID = mInfoGetDocDetail.getForm_info().getForm_id();
		Thread thread = new Thread(){
			public void run(){
				runOnUiThread(new Runnable() {
					 public void run() {
						showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
					 }
				});
				
				if (!sFormID.equalsIgnoreCase("JDCAttendanceLV") && !sFormID.equalsIgnoreCase("JDCAttendanceOT")) {
					//清除舊資料
					appMain.removeCacheDataByType(signing_detail.TAG, false, iActivityLevelNext);
					//設定新資料
					List lstItemString = new ArrayList<>();
					lstItemString.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
					appMain.setCacheDataList(signing_detail.TAG, lstItemString, false, iActivityLevelNext);
				} else {
					//清除舊資料
					appMain.removeCacheDataByType(signing_detail_JDCAttendance.TAG, false, iActivityLevelNext);
					//設定新資料
					List lstItemString = new ArrayList<>();
					lstItemString.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
					appMain.setCacheDataList(signing_detail_JDCAttendance.TAG, lstItemString, false, iActivityLevelNext);
				}
				
				final Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("BUNDLE_IS_LOCK", false);
				bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);
				bundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", isFromFlow);
				bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(mParamGetDocDetail));
				bundle.putString("BUNDLE_FORM_TYPE", nowFormType.getCode());
				bundle.putBoolean("BUNDLE_CHK_FORM_COPY", true);
				// BUNDLE_LEVEL_INDEX tells the next page which cache level holds its data.
				bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
					
				intent.putExtras(bundle);
					
				if (sFormID.equalsIgnoreCase("JDCAttendanceLV")) {
					intent.setClass(mContext, signing_detail_JDCAttendance.class);
				} else if (sFormID.equalsIgnoreCase("JDCAttendanceOT")) {
					intent.setClass(mContext, signing_detail_JDCAttendance.class);
				} else {
					intent.setClass(mContext, signing_detail.class);
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						startActivityForResult(intent, 310);
						closeLoading();
					}
				});
			}
		};
		thread.start();
	}
	/**
	 * 建立動態表單頁。
	 * @param aFORM ItemDynamicForm
	 * @param aItemFormData ItemFormData
	 * @param aIsNew boolean
	 */
	private void createForm(ItemDynamicForm aFORM, ItemFormData aItemFormData, boolean aIsNew) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		String strFormId = "";
		// The form id comes from the template when one is given, else from the record, and it
		// selects the target page.
		if (aFORM != null) {
			strFormId = aFORM.getForm_id();
		} else if(aItemFormData != null) {
			strFormId = aItemFormData.getForm_id();
		}

		//客製化表單
		if (getUserPermissionValue(ItemPermission.PermissionKey.customized_rule).contains("custom_vedan")
				&& strFormId.equalsIgnoreCase("z_ProductSurvey")) {
			//新增表單
			if (aIsNew && aFORM != null) {
				// A new form gets a random UUID serial plus this page's type and job; an existing
				// record reuses its own type, serial and job.
				bundle.putString("BUNDLE_FORM_TYPE", nowFormType.getCode());
				bundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
				bundle.putString("BUNDLE_JOBSN", strJOB_SN);
				bundle.putString("BUNDLE_FORMID", aFORM.getForm_id());
				//表單內容
			} else if (aItemFormData != null) {
				bundle.putString("BUNDLE_FORM_TYPE", aItemFormData.getForm_type());
				bundle.putString("BUNDLE_FORMSN", aItemFormData.getForm_sn());
				bundle.putString("BUNDLE_JOBSN", aItemFormData.getJob_sn());
				bundle.putString("BUNDLE_FORMID", aItemFormData.getForm_id());
			}
			//是否新增標記
			bundle.putBoolean("BUNDLE_IS_NEW", aIsNew);
			// The product survey page takes an edit type instead of a flow id.
			bundle.putSerializable("BUNDLE_FORM_EDIT_TYPE", schedule_form_product_survey.emFormEditType.job_optional_form);
			intent.putExtras(bundle);
			// Started for a result; the result comes back to onActivityResult, which dispatches on
			// the result code.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(mContext, schedule_form_product_survey.class);

		} else {
			//新增表單
			if (aIsNew && aFORM != null) {
				bundle.putString("BUNDLE_FORM_TYPE", nowFormType.getCode());
				bundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
				bundle.putString("BUNDLE_JOBSN", strJOB_SN);
				bundle.putString("BUNDLE_FORMID", aFORM.getForm_id());
				bundle.putInt("BUNDLE_INT_FLOWID", aFORM.getBpm_flow_id());
				//表單內容
			} else if (aItemFormData != null) {
				bundle.putString("BUNDLE_FORM_TYPE", aItemFormData.getForm_type());
				bundle.putString("BUNDLE_FORMSN", aItemFormData.getForm_sn());
				bundle.putString("BUNDLE_JOBSN", aItemFormData.getJob_sn());
				bundle.putString("BUNDLE_FORMID", aItemFormData.getForm_id());
				bundle.putInt("BUNDLE_INT_FLOWID", aItemFormData.getBpm_flow_id());
			}
			//是否新增標記
			bundle.putBoolean("BUNDLE_IS_NEW", aIsNew);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			//假單勤出單
			if (strFormId.equalsIgnoreCase("JDCAttendanceLV")) {
				// The two attendance forms open report_JDCAttendance; every other form opens
				// report_dynamicpage.
				intent.setClass(mContext, report_JDCAttendance.class);
			} else if (strFormId.equalsIgnoreCase("JDCAttendanceOT")) {
				intent.setClass(mContext, report_JDCAttendance.class);
			} else {
				intent.setClass(mContext, report_dynamicpage.class);
			}
		}
		startActivityForResult(intent, 120);
	}
	/**
	 * 表單資料於群組和應用程式界面顯示(由外網)。
	 * @param aForm_id String
	 * @param aReply_id String
	 * @param aItemFormDataList ItemFormDataList
	 */
	private void getFormDataByReplyID(final String aForm_id, final String aReply_id, final ItemFormDataList aItemFormDataList) {
		
		runOnUiThread(new Runnable() {
			public void run() {
				// Is_flowform N means a plain form fetched by reply id and previewed; any other
				// value means a flow document fetched as detail with doc type 1. Each branch
				// stores what a re-login would need to run it again.
				if ("N".equals(aItemFormDataList.getIs_flowform())) {
					
					//表單於群組和應用程式界面顯示(由外網)
					nowActionStatus = NowActionStatus.getFormDataByReplyID;
					
					gForm_id = aForm_id;
					gReply_id = aReply_id;
					
					// Header for the preview; the form values are added when the reply arrives.
					gItemFormData = new ItemFormData();
					gItemFormData.setForm_sn("");//表單序號
					gItemFormData.setForm_id(aForm_id);
					gItemFormData.setForm_type(nowFormType.getCode());//任務連結:J 一般:N
					gItemFormData.setReply_id(aItemFormDataList.getReply_id());
					gItemFormData.setReply_user_id(aItemFormDataList.getReply_user_id());
					gItemFormData.setReply_user_name(aItemFormDataList.getReply_user_name());
					gItemFormData.setReply_dttm(aItemFormDataList.getReply_dttm());
					gItemFormData.setJob_sn(strJOB_SN);
					
					callFormDataByReplyIDTask(aForm_id, aReply_id);
				} else {
					//server流程
					nowActionStatus = NowActionStatus.getFlowDataDetail;
					
					mParamGetDocDetail = new ParamGetDocDetail();
					mParamGetDocDetail.setId(aItemFormDataList.getId());
					mParamGetDocDetail.setDoc_type("1");
										
					callDataDetailTask(mParamGetDocDetail);
				}
				
			}
		});
	}
	/**
	 * 取得已送出表單資料。
	 */
	private void getSendFormFromServer()
	{	
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refreshThread", "getSendFormFromServer");
		
		runOnUiThread(new Runnable() {
			public void run() {
				showLoading(mContext, LoadingMessage.msgQueryWaiting, false, null);
			}
		});
		
		// Job pages query by job serial, passing "2" with it; normal pages send the stored query;
		// the pi type has no Send query and only closes the loading dialog.
		switch (nowFormType) {
			case job:
				//任務表單
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refreshThread", "getSendFormFromServer.job");
				
				//更新狀態
				nowActionStatus = NowActionStatus.qryMyFormDataListForJob;
				
				//取得任務表單資料
				getFormDataListByJobTask = appAsyncTask.createGetFormDataListByJobTask(AppAsyncTask.emProcessDialogType.none);
				// Task created with no dialog; the loading dialog posted above is closed by the
				// reply in handler.
				getFormDataListByJobTask.execute(strJOB_SN, "2");
				break;
			
			case normal:
				//一般表單
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refreshThread", "getSendFormFromServer.normal");
				
				//更新狀態
				nowActionStatus = NowActionStatus.qryMyFormDataListForJob;
				
				qryMyFormDataListNonJobTask = appAsyncTask.createQryMyFormDataListNonJobTask(false);
				qryMyFormDataListNonJobTask.execute(new ItemQrySendReportParam[]{gItemQrySendReportParam});
				break;
				
			default:
				runOnUiThread(new Runnable() {
					public void run() {
						closeLoading();
					}
				});
				break;
		}
	}
	/**
	 * 要求取得流程表單資料單頭資料。
	 * @param aParam ParamGetDocDetail
	 */
	private void callDataDetailTask(ParamGetDocDetail aParam) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask");
		
		// The request is serialized to one string, and the reply returns to handler under the
		// tc_GetDocDetail code.
		String strParam = ParamGetDocDetail.convItemToString(aParam);
		String[] strInput = new String[]{strParam};
		procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);

		//Execute task
		procFlowFormDataTask.execute(strInput);
	}
	/**
	 * 要求取得表單資料。
	 * @param aForm_id String
	 * @param aReply_id String
	 */
	private void callFormDataByReplyIDTask(String aForm_id, String aReply_id) {
		// Builds the request asking for the values and the form definition together, since the
		// preview needs both.
		ItemGetFormDataByReplyID itemGetFormDataByReplyID = new ItemGetFormDataByReplyID();
		itemGetFormDataByReplyID.setForm_id(aForm_id);
		itemGetFormDataByReplyID.setReply_id(aReply_id);
		itemGetFormDataByReplyID.setWithform("Y");//是否連表單一起回傳
		
		getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.self);
		
		//Execute task
		getFormDataByReplyIDTask.execute(new ItemGetFormDataByReplyID[]{itemGetFormDataByReplyID});
	}

	/**
	 * 線上重新取得表單模板清單。
	 */
	private void refreshFormOnline() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "refreshFormOnline");
		
		// Starts only when idle. It resets the batch cursor, shows the progress dialog at step 1
		// and requests the full template list; the reply continues the chain in handler.
		if (nowActionStatus == NowActionStatus.none) {
			nowActionStatus = NowActionStatus.refreshForm;
			
			strProcFormID = "";
			iNowProcFormIndex = 0;
			
			showLoadingSyncForms();
			updateLoadingSyncForms(1);
			
			getFormListTask = appAsyncTask.createGetFormListTask(AppAsyncTask.emProcessDialogType.none);
			getFormListTask.execute(new String[]{""});
		}
	}

	/**
	 * 線上同步表單模板(每次最多 20 筆)。
	 * @param aReProcFormID 重新處理的表單代號，空白時取下一批
	 */
	private void syncFormsOnline(String aReProcFormID) {
		TraceUtility.TraceType debug_TraceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(debug_TraceType, TAG, "syncFormsOnline");
		TraceUtility.traceData(debug_TraceType, TAG, "syncFormsOnline.nowActionStatus=" + nowActionStatus.name());
		TraceUtility.traceData(debug_TraceType, TAG, "syncFormsOnline.iNowProcFormIndex=" + iNowProcFormIndex);
		TraceUtility.traceData(debug_TraceType, TAG, "syncFormsOnline.aReProcFormID=" + aReProcFormID);
		
		// Ignored unless idle. With no id given it takes the next batch of up to 20 ids from
		// lstProcFormID, joined with AppConfig.strDOT; otherwise it resends the given batch after
		// a re-login.
		if (nowActionStatus == NowActionStatus.none) {
			nowActionStatus = NowActionStatus.syncFormData;
			
			if (isEmptyString(aReProcFormID)) {
				strProcFormID = "";
				if (lstProcFormID != null && lstProcFormID.size() > 0) {
					TraceUtility.traceData(debug_TraceType, TAG, "syncFormsOnline.lstProcFormID.size()=" + lstProcFormID.size());
					// Example: 45 ids give batches of 20, 20 and 5, leaving iNowProcFormIndex at
					// 20, 40 and 45. The next call finds no ids, closes the progress dialog and
					// returns to idle.
					for (int i = 0; iNowProcFormIndex < lstProcFormID.size() && i < 20; i++) {
						strProcFormID = strProcFormID + (isEmptyString(strProcFormID) ? "" : AppConfig.strDOT) + lstProcFormID.get(iNowProcFormIndex);
						iNowProcFormIndex++;
					}
				}
			} else {
				strProcFormID = aReProcFormID;
			}
			
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "syncFormsOnline.iNowProcFormIndex2=" + iNowProcFormIndex);
			
			if (!isEmptyString(strProcFormID)) {
				updateLoadingSyncForms(5);
				getFormsTask = appAsyncTask.createGetFormsTask(AppAsyncTask.emProcessDialogType.none);
				getFormsTask.execute(new String[]{strProcFormID});
			} else {
				closeLoadingSyncForms();
				nowActionStatus = NowActionStatus.none;
			}
		}
	}
	/**
	 * 非同步作業回傳處理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			// Messages from the async tasks, and from this page's own progress helpers, arrive
			// here on the UI thread.
			final Bundle b= msg.getData();
			
			switch (msg.what) {

				// Progress update, applied only for sc_LoadList while the rate dialog is tracking.
				// Any extra text is shown below the large-data wait message.
				case 10103: {
					// 更新進度
					AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
					if (b.containsKey("AsyncTask")) {
						mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}
					if (mAppAsyncTaskCode == null) {
						mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}
					int iAsyncDialogRate = b.containsKey("AsyncDialogRate") ? b.getInt("AsyncDialogRate") : 0;
					String strMsg = b.containsKey("BUNDLE_ADD_MSG") ? b.getString("BUNDLE_ADD_MSG") : "";

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
							, "MSG_SET_DIALOG_C_BACK.mAppAsyncTaskCode-START=" + mAppAsyncTaskCode.getCode());

					// Filter
					boolean isShow = false;
					switch (mAppAsyncTaskCode) {
						case sc_LoadList: {
							isShow = true;
							break;
						}
						default: {
							break;
						}
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
							, "MSG_SET_DIALOG_C_BACK.mAppAsyncTaskCode-END=" + mAppAsyncTaskCode.getCode());

					if (rateDialog != null && rateDialog.isRateTracking() && isShow) {
						// Set Rate for Task.
						rateDialog.setRateForTask(mAppAsyncTaskCode, iAsyncDialogRate);

						//strMsg
						if (!isEmptyString(strMsg)) {
							strMsg = getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting) + "\n" + strMsg;
							rateDialog.changeDialogMessage(strMsg);
						}
					}
					break;
				}
				
				// Dialog start: only sc_LoadList opens the rate dialog, in rate form when the type
				// is rate, otherwise as a plain loading dialog.
				case 10101: {
					// Dialog Show.
					AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
					if (b.containsKey("AsyncTask")) {
						mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}
					String strAsyncDialogType = b.containsKey("AsyncDialogType") ? b.getString("AsyncDialogType") : "";
					
					// Default
					if (mAppAsyncTaskCode == null) {
						mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
							, "DIALOG_S_BACK.mAppAsyncTaskCode-START=" + mAppAsyncTaskCode.getCode());
					
					// Filter
					boolean isShow = false;
					switch (mAppAsyncTaskCode) {
						case sc_LoadList: {
							isShow = true;
							break;
						}
						default: {
							break;
						}
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
							, "DIALOG_S_BACK.mAppAsyncTaskCode-END=" + mAppAsyncTaskCode.getCode());
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DIALOG_S.isShow=" + isShow);
					
					if (rateDialog != null && isShow) {
						//Start dialog
						if (strAsyncDialogType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
							//Start dialog for Task.
							rateDialog.showProgressDialogForCode("", mAppAsyncTaskCode
									, getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting), 0
									, 5);
						} else {
							//Start dialog for Task.
							rateDialog.showDialog("", mAppAsyncTaskCode
									, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
						}
					}
					break;
				}
				
				// Dialog end: for sc_LoadList it sets 100, closes the dialog and the loading view,
				// and reloads the current tab so the synced templates appear.
				case 10102: {
					// Dialog Close.
					AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
					if (b.containsKey("AsyncTask")) {
						mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}
					String strAsyncDialogType = b.containsKey("AsyncDialogType") ? b.getString("AsyncDialogType") : "";
					
					if (mAppAsyncTaskCode == null) {
						mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
							, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode-START=" + mAppAsyncTaskCode.getCode());

					// Filter
					boolean isShow = false;
					switch (mAppAsyncTaskCode) {
						case sc_LoadList: {
							isShow = true;
							break;
						}
						default: {
							break;
						}
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
							, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode-END=" + mAppAsyncTaskCode.getCode());
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DIALOG_E.isShow=" + isShow);

					if (rateDialog != null && isShow) {
						// Set Rate and close dialog
						if (strAsyncDialogType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
							//Set Rate for Task.
							rateDialog.setRateForTask(mAppAsyncTaskCode, 100);
							
							// Close dialog
							rateDialog.closeRateDialogForTask(mAppAsyncTaskCode);
						} else {
							// Close progress dialog for Task.
							rateDialog.closeDialogForTask(mAppAsyncTaskCode);
						}

						// Close load.
						closeLoading();

						// Refresh
						refresh();
					}
					break;
				}
			
				// Reply of the non-job sent query. Status 0 stores the list and shows its count,
				// -2 keeps the step for a re-login, and any other outcome becomes an error
				// message.
				case 10502:{
					//查詢一般表單已送出資料
					boolean blnAsyncStatus = b.getBoolean("AsyncStatus");
					boolean blnAsyncNoNetwork = b.getBoolean("AsyncNoNetwork");
					String strAsyncErrMsg = b.getString("AsyncErrMsg");
					String strAsyncData = b.getString("AsyncData");
					
					nowActionStatus = NowActionStatus.none;
					
					String strMsg = strAsyncErrMsg;
					if (blnAsyncStatus) {
						InfoQryMyFormDataListNonJob mInfoQryMyFormDataListNonJob = InfoQryMyFormDataListNonJob.convStringToItem(strAsyncData);
						if (mInfoQryMyFormDataListNonJob != null) {
							if (mInfoQryMyFormDataListNonJob.getStatus().equalsIgnoreCase("0")) {
								mlstItemFormDataServer = mInfoQryMyFormDataListNonJob.getData();
								if (mlstItemFormDataServer == null) {
									tvPromptQryMsg.setText(getResources().getString(R.string.report_msg_query_finish_success, "0"));
								} else {
									tvPromptQryMsg.setText(getResources().getString(R.string.report_msg_query_finish_success, String.valueOf(mlstItemFormDataServer.size())));
								}
							} else if (mInfoQryMyFormDataListNonJob.getStatus().equalsIgnoreCase("-2")) {
								//重新登入
								nowActionStatus = NowActionStatus.qryMyFormDataListForNormal;
								reLoginBack(mContext, handler);
							} else {
								//錯誤訊息顯示
								strMsg = (mInfoQryMyFormDataListNonJob.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_QryMyFormDataListForNormal_default) : mInfoQryMyFormDataListNonJob.getMsg());
							}
						} else {
							strMsg = getResources().getString(R.string.err_QryMyFormDataListForNormal_default);
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strAsyncErrMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_QryMyFormDataListForNormal_default);
						}
					}
					
					// Only when no re-login is pending: an error message shows an alert; otherwise
					// the filter panel closes and the list is shown.
					if (nowActionStatus == NowActionStatus.none) {
						if(!strMsg.equalsIgnoreCase("")){
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						} else {
							toggle(false);
							showFormListSendData();
						}
					}
					closeLoading();
					break;
				}
			
				// Reply of the job sent query. Same status handling, but rows marked as required
				// forms are dropped by convertDataListItem_ReplyFormData before display.
				case 10058:{
					lstItemReplyFormData = null;
					
					//取得JOB執行表單資料
					boolean blnAsyncStatus = b.getBoolean("AsyncStatus");
					boolean blnAsyncNoNetwork = b.getBoolean("AsyncNoNetwork");
					String strAsyncErrMsg = b.getString("AsyncErrMsg");
					String strAsyncData = b.getString("AsyncData");
					
					nowActionStatus = NowActionStatus.none;
					
					String strMsg = strAsyncErrMsg;
					if (blnAsyncStatus) {
						InfoGetFormDataListByJob mInfoGetFormDataListByJob = InfoGetFormDataListByJob.convStringToItem(strAsyncData);
						if (mInfoGetFormDataListByJob != null) {
							if (mInfoGetFormDataListByJob.getStatus().equalsIgnoreCase("0")) {
								lstItemReplyFormData = mInfoGetFormDataListByJob.getData();
								mlstItemFormDataServer = convertDataListItem_ReplyFormData(lstItemReplyFormData);
								if (mlstItemFormDataServer == null) {
									tvPromptQryMsg.setText(getResources().getString(R.string.report_msg_query_finish_success, "0"));
								} else {
									tvPromptQryMsg.setText(getResources().getString(R.string.report_msg_query_finish_success, String.valueOf(mlstItemFormDataServer.size())));
								}
							} else if (mInfoGetFormDataListByJob.getStatus().equalsIgnoreCase("-2")) {
								//重新登入
								nowActionStatus = NowActionStatus.qryMyFormDataListForJob;
								reLoginBack(mContext, handler);
							} else {
								//錯誤訊息顯示
								strMsg = (mInfoGetFormDataListByJob.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetFormDataListByJob_default) : mInfoGetFormDataListByJob.getMsg());
							}
						} else {
							strMsg = getResources().getString(R.string.err_GetFormDataListByJob_default);
						}
					} else if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(R.string.err_GetFormDataListByJob_default);
					}
					
					if (nowActionStatus == NowActionStatus.none) {
						if(!strMsg.equalsIgnoreCase("")){
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						} else {
							showFormListSendData();
						}
					}
					closeLoading();
					break;
				}
				
				
				// Reply of the fetch by reply id. With values and a definition that has groups,
				// the values go into gItemFormData and the preview opens; without groups an alert
				// is shown; a null value list gives a no-data toast.
				case 10059:{
					//取得表單資料群組ID內容
					boolean blnAsyncStatus = b.getBoolean("AsyncStatus");
					boolean blnAsyncNoNetwork = b.getBoolean("AsyncNoNetwork");
					String strAsyncErrMsg = b.getString("AsyncErrMsg");
					String strAsyncData = b.getString("AsyncData");
					String strAsyncFormID = b.getString("AsyncFormID");//未使用
					
					nowActionStatus = NowActionStatus.none;
					
					String strMsg = strAsyncErrMsg;
					if (blnAsyncStatus) {
						try {
							InfoGetFormDataByReplyID mInfoGetFormDataByReplyID = InfoGetFormDataByReplyID.convStringToItem(strAsyncData);
							if (mInfoGetFormDataByReplyID != null) {
								if (mInfoGetFormDataByReplyID.getStatus().equalsIgnoreCase("0")) {
									List<ItemJobFormValue> lstItemJobFormValue = mInfoGetFormDataByReplyID.getData();
									if (lstItemJobFormValue != null) {
										ItemDynamicForm itemDynamicForm = mInfoGetFormDataByReplyID.getForm_info();
										
										boolean isPreview = false;
										List<ItemDynamicGroup> lstItemDynamicGroup = null;
										if (itemDynamicForm != null) {
											lstItemDynamicGroup = itemDynamicForm.getGroups();
											if (lstItemDynamicGroup != null && lstItemDynamicGroup.size() > 0) {
												isPreview = true;
											}
										}

										if (isPreview) {
											gItemFormData.setApp_value(lstItemJobFormValue);
											gItemFormData.setRelation_custcode(mInfoGetFormDataByReplyID.getRelation_custcode());
											
											showPreView(itemDynamicForm, gItemFormData, gReply_id);
										} else {
											alertDialogHelper.showMessageDialog(
													getResources().getString(R.string.dlg_ErrorTitle),
													getResources().getString(R.string.err_forms_empty_title),
													false,
													AlertDialogHelper.MessageType.alert);
										}
									} else {
										showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
									}
									
									//釋放資料
									gForm_id = "";
									gReply_id = "";
									
									gItemFormData = null;
								} else if (mInfoGetFormDataByReplyID.getStatus().equalsIgnoreCase("-2")) {
									//重新登入
									nowActionStatus = NowActionStatus.getFormDataByReplyID;
									reLoginBack(mContext, handler);
								} else {
									//錯誤訊息顯示
									strMsg = (mInfoGetFormDataByReplyID.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetFormDataByReplyID_default) : mInfoGetFormDataByReplyID.getMsg());
								}
							} else {
								strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
							}
						} catch (OutOfMemoryError e) {
							strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default) + "(OOM)";
						} catch (Exception e) {
							strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strAsyncErrMsg);
						if (isEmptyString(strMsg)) {
							strMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
						}
					}
					
					if (nowActionStatus == NowActionStatus.none && !isEmptyString(strMsg)) {
						alertDialogHelper.showMessageDialog(
								getResources().getString(R.string.dlg_ErrorTitle),
								strMsg,
								false,
								AlertDialogHelper.MessageType.alert);
					}
					closeLoading();
					break;
				}
			
				// Reply of the flow detail request. With status 0 and no message, the signing page
				// opens with the stored request and the parsed detail.
				case 11003:{
					//取得流程表單明細
					boolean blnAsyncStatus = b.getBoolean("AsyncStatus");
					boolean blnAsyncNoNetwork = b.getBoolean("AsyncNoNetwork");
					String strAsyncErrMsg = b.getString("AsyncErrMsg");
					String strAsyncData = b.getString("AsyncData");
					
					nowActionStatus = NowActionStatus.none;
					
					String strMsg = strAsyncErrMsg;
					InfoGetDocDetail mInfoGetDocDetail = null;
					if (blnAsyncStatus) {
						try {
							mInfoGetDocDetail = InfoGetDocDetail.convStringToItem(strAsyncData);
							if (mInfoGetDocDetail != null) {
								if (!mInfoGetDocDetail.getStatus().equalsIgnoreCase("0")) {
									if (mInfoGetDocDetail.getStatus().equalsIgnoreCase("-2")) {
										//重新登入
										nowActionStatus = NowActionStatus.getFlowDataDetail;
										
										reLoginBack(mContext, handler);
									} else {
										//錯誤訊息顯示
										strMsg = (mInfoGetDocDetail.getMsg().equalsIgnoreCase("") ? getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg()) : mInfoGetDocDetail.getMsg());
									}
								}
							} else {
								strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
							}
						} catch (OutOfMemoryError e) {
							strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg()) + "(OOM)";
						} catch (Exception e) {
							strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strAsyncErrMsg);
						if (isEmptyString(strMsg)) {
							strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
						}
					}
					
					if (nowActionStatus == NowActionStatus.none) {
						if (!isEmptyString(strMsg)) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strMsg,
									false,
									AlertDialogHelper.MessageType.alert);
						} else {
							showSignDetail(mParamGetDocDetail, mInfoGetDocDetail);
						}
					}
					
					break;
				}
				
				// Re-login reply. On success it clears the re-login flag and reruns the step saved
				// in nowActionStatus, setting it to none first so the rerun passes its idle
				// checks. On failure it opens the login page with the message.
				case 10002: {
					//重新登入
					boolean blnAsyncStatus = b.getBoolean("AsyncStatus");
					boolean blnAsyncNoNetwork = b.getBoolean("AsyncNoNetwork");
					String strAsyncErrMsg = b.getString("AsyncErrMsg");
					String strAsyncData = b.getString("AsyncData");
					
					if (!blnAsyncStatus) {
						nowActionStatus = NowActionStatus.none;
					}
					if (blnAsyncStatus) {
						String strMsg = strAsyncErrMsg;
						boolean blnIsOtherLogin = false;
						
						InfoLoginApp mInfoLoginApp = InfoLoginApp.convStringToItem(strAsyncData);
						if(mInfoLoginApp != null){
							if (mInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
								//登入成功
								setLogin_SuccParam(mInfoLoginApp);
								//檢查參數為現在應用Activity的附加檔功能是否開啟
								setCanAttachFileFlag(mInfoLoginApp.getCan_attach_file());
								setIsLoginSucc(true);
							} else {
								blnIsOtherLogin = mInfoLoginApp.getStatus().equalsIgnoreCase("-2");
								//顯示登入錯誤訊息
								strMsg = isEmptyString(mInfoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : mInfoLoginApp.getMsg();
							}
						} else {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_LOGIN_default);
							}
						}
						
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
						
						if (!isEmptyString(strMsg)) {
							startLogin(mContext, strMsg, blnIsOtherLogin, strAsyncData);
							nowActionStatus = NowActionStatus.none;
						} else {
							//重新登入成功直接執行進入之前要執行的事物
							setIsRunReLogin(false);
							
							//reLogin
							switch (nowActionStatus) {
								case qryMyFormDataListForNormal:
								case qryMyFormDataListForJob:
									//重新登入+取得已送出表單資料
									nowActionStatus = NowActionStatus.none;
									getSendFormFromServer();
									break;
								case getFormDataByReplyID:
									//重新登入+表單於群組和應用程式界面顯示(由外網)
									nowActionStatus = NowActionStatus.none;
									
									callFormDataByReplyIDTask(gForm_id, gReply_id);
									break;
								case getFlowDataDetail:
									//重新登入+流程表單資料
									nowActionStatus = NowActionStatus.none;
									
									callDataDetailTask(mParamGetDocDetail);
									break;
								case refreshForm:
									//重新登入+模板搜尋
									nowActionStatus = NowActionStatus.none;
									
									refreshFormOnline();
									break;
								case syncFormData:
									//重新登入+同步模板
									nowActionStatus = NowActionStatus.none;
									syncFormsOnline(strProcFormID);
									break;
									
								default:
									break;
							}
						}
					}
					break;
				}
				
				// Template list reply, handled on a worker thread. Status 0 updates sync status,
				// collects ids to download (form_status Y or used by a job form), updates the
				// extend database setting, saves the list when no type was given, then starts
				// batch downloads.
				case 10056: {
					new Thread(){
						public void run(){
							//取得表單模板清單
							boolean blnFormModifyStatus = b.getBoolean("AsyncStatus");
							String strFormType = b.getString("AsyncFormType");
							boolean blnAsyncNoNetwork = b.getBoolean("AsyncNoNetwork");
							String strAsyncErrMsg = b.getString("AsyncErrMsg");
							String strAsyncData = b.getString("AsyncData");
							// Set before the body so the syncFormsOnline call below passes its
							// idle check.
							nowActionStatus = NowActionStatus.none;
							TraceUtility.TraceType debug_TraceType = TraceUtility.TraceType.verbose;
							TraceUtility.traceData(debug_TraceType, TAG, "blnFormModifyStatus=" + blnFormModifyStatus);
							String strMsg = strAsyncErrMsg;

							if (blnFormModifyStatus) {
								TraceUtility.traceData(debug_TraceType, TAG, "GetFormList=" + strAsyncData);
								InfoGetFormList mInfoGetFormList = InfoGetFormList.convStringToItem(strAsyncData);
								if(mInfoGetFormList != null){
									if (isStringEqualsIgnoreCase(mInfoGetFormList.getStatus(), "0")) {
										updateLoadingSyncForms(2);
										
										AppUtility.baseDBHelper.syncFormsStatus(mInfoGetFormList.getData(), strFormType);
										//取得需要更新模板
										lstProcFormID.clear();
										for (ItemDynamicFormList itemDynamicFormList : mInfoGetFormList.getData()) {
											//Need to sync
											if (isStringEqualsIgnoreCase(itemDynamicFormList.getForm_status(), "Y")
													||AppUtility.baseDBHelper.isJobFormExists(itemDynamicFormList.getForm_id())) {
												lstProcFormID.add(itemDynamicFormList.getForm_id());
											}
										}
										//準備儲存表單
										updateLoadingSyncForms(3);
										//update ContentApp DB
										AppUtility.app_setDB_ExtendDBStatus(mInfoGetFormList.getSqlite_ver());
										
										// The extend database is downloaded in the background only
										// when the saved setting is Y.
										boolean isBgForm = appMain.getParam(AppUtility.ParamKey.form_extend_db_is_auto_download_save, false).equalsIgnoreCase("Y");
										if (isBgForm) {
											AppUtility.callBackgroundProcess.downloadExtendDB("", false);
										}
										if (isEmptyString(strFormType)) {//儲存到資料庫
											AppUtility.baseDBHelper.updateDynamicFormList(mInfoGetFormList.getData());
										}
										
										//儲存完成
										updateLoadingSyncForms(4);
										//執行同步
										syncFormsOnline("");
									}else if (isStringEqualsIgnoreCase(mInfoGetFormList.getStatus(), "-2")) {
										//重新登入
										nowActionStatus = NowActionStatus.refreshForm;
										reLoginBack(mContext, handler);
									} else {
										//錯誤訊息顯示
										strMsg = (isEmptyString(mInfoGetFormList.getMsg()) ? getResources().getString(R.string.err_GetFormList_default) : mInfoGetFormList.getMsg());
									}
								}else {
									strMsg = getResources().getString(R.string.err_GetFormList_default);
								}
							} else if (isEmptyString(strMsg)) {
								strMsg = getResources().getString(R.string.err_GetFormList_default);
							}
							
							if (nowActionStatus == NowActionStatus.none && !isEmptyString(strMsg)) {
								closeLoadingSyncForms();
								alertDialogHelper.showMessageDialog(
										getResources().getString(R.string.dlg_ErrorTitle),
										strMsg,
										false,
										AlertDialogHelper.MessageType.alert);
							}
						}
					}.start();
					break;
				}
				
				// Template detail reply: saves the batch and asks for the next one. The step 6
				// progress is posted first and reaches 99 only once every id has been requested.
				case 10054: {
					updateLoadingSyncForms(6);

					new Thread(){
						public void run(){
							//取得表單模板詳細
							boolean blnAsyncStatus = b.getBoolean("AsyncStatus");
							boolean blnAsyncNoNetwork = b.getBoolean("AsyncNoNetwork");
							String strAsyncErrMsg = b.getString("AsyncErrMsg");
							String strAsyncData = b.getString("AsyncData");

							nowActionStatus = NowActionStatus.none;
							String strMsg = strAsyncErrMsg;
							
							if (blnAsyncStatus) {
								try {
									InfoGetForms mInfoGetForms = InfoGetForms.convStringToItem(strAsyncData);
									if(mInfoGetForms != null){
										if (mInfoGetForms.getStatus().equalsIgnoreCase("0")) {
											//儲存資料
											AppUtility.baseDBHelper.saveForms(mInfoGetForms.getData());
											
											//同步下一批
											syncFormsOnline("");
										} else if (mInfoGetForms.getStatus().equalsIgnoreCase("-2")) {
											//重新登入
											nowActionStatus = NowActionStatus.syncFormData;
											reLoginBack(mContext, handler);
										} else {
											//錯誤訊息顯示
											strMsg = (mInfoGetForms.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetForms_default) : mInfoGetForms.getMsg());
										}
									}else{
										strMsg = getResources().getString(R.string.err_GetForms_default);
									}
								} catch (OutOfMemoryError e) {
									// Parsing failures end the chain: the step returns to idle so
									// the error alert below is shown.
									nowActionStatus = NowActionStatus.none;
									strMsg = getResources().getString(R.string.err_GetForms_default) + "(OOM)";
								} catch (Exception e) {
									nowActionStatus = NowActionStatus.none;
									strMsg = getResources().getString(R.string.err_GetForms_default);
								} 
							} else {
								if(isEmptyString(strMsg)){
									strMsg = getResources().getString(R.string.err_GetForms_default);
								}
							}
							
							if (nowActionStatus == NowActionStatus.none && !isEmptyString(strMsg)) {
								//關閉讀取畫面
								closeLoadingSyncForms();
								alertDialogHelper.showMessageDialog(
										getResources().getString(R.string.dlg_ErrorTitle),
										strMsg,
										false,
										AlertDialogHelper.MessageType.alert);
							}
						}
					}.start();
					break;
				}
				
				default:
					break;
			}
		}
	};
	//表單查詢清單對話框
	@SuppressLint("HandlerLeak")
	private Handler handler_Form = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			// Result of the form-pick dialog: confirm (2002) rebuilds the tag and text from the
			// checked choices; cancel (2004) only dismisses the dialog.
			hideSoftInputWindow();//收起鍵盤
			
			String data = "";
			Bundle b = msg.getData();
			
			switch (msg.what) {
				case 2002://確定
					data = b.getString("data");
					List<ItemListData> alSelect = ItemListData.convStringToList(data);
					if(alSelect != null){
						String strFormName = "";//QueryFormName
						String strFormId = "";//QueryFormId
						String strtempFormName = "";
						String strtempFormId = "";
						// Ids and subjects are joined with AppConfig.strDOT in the same order.
						// Example: choices A, B, C with A and C checked give A and C joined by
						// strDOT for the ids, and the matching names.
						for (int i = 0; i < alSelect.size(); i++) {
							if(alSelect.get(i).getIsSelect()){
								strtempFormId = strFormId ;
								strFormId = strFormId + (strtempFormId.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + alSelect.get(i).getKey();
								
								strtempFormName = strFormName ;
								strFormName = strFormName + (strtempFormName.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + alSelect.get(i).getSubject();
							}
						}
						edtQuery_form.setTag(R.id.tag_Multi, strFormId);
						edtQuery_form.setText(strFormName);
					}
					else {
						edtQuery_form.setTag(R.id.tag_Multi, "");
						edtQuery_form.setText("");
					}
					
					if (alertdig != null) {
						alertdig.dismiss();
						alertdig = null;
					}
					break;
					
				case 2004://取消
					if (alertdig != null) {
						alertdig.dismiss();
						alertdig = null;
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 日期選擇對話框回傳
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_DateTime = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 3001 carries the picked date and the id of the field that opened the picker; 3002
			// only closes the dialog.
			hideSoftInputWindow();//收起鍵盤
			
			String data = "";
			Bundle b = msg.getData();
			switch (msg.what){
				case 3001:
					int iView = b.getInt("BUNDLE_OBJECT");
					data = b.getString("data");
					switch (iView) {
						case R.id.report_list_edtDateStart:
							edtDateStart.setText(data);
							break;
							
						case R.id.report_list_edtDateEnd:
							edtDateEnd.setText(data);
							break;
					}
					
					if (alertdig != null) {
						alertdig.dismiss();
						alertdig = null;
					}
					break;
					
				case 3002:
					if (alertdig != null) {
						alertdig.dismiss();
						alertdig = null;
					}
					break;

				default:
					break;
			}
		}
	};
		
	/***
	 * 任務表單回覆資料轉為清單資料(排除必填表單)
	 * @param lstItemReplyFormData lstItemReplyFormData
	 * @return mConvertlstReplyFormData
	 */
	private List<ItemFormDataList> convertDataListItem_ReplyFormData(List<ItemReplyFormData> lstItemReplyFormData)
	{
		List<ItemFormDataList> mConvertlstReplyFormData = new ArrayList<>();
		
		if (lstItemReplyFormData != null) {
			ItemReplyFormData mItemReplyFormData = null;
			for (int i = 0; i < lstItemReplyFormData.size(); i++) {
				mItemReplyFormData = lstItemReplyFormData.get(i);
				// Rows with is_required_form Y are skipped. Every other field is copied as is,
				// including the grouping flags that sortFormDataList later overwrites.
				if (!"Y".equals(mItemReplyFormData.getIs_required_form())) {
					ItemFormDataList mItemFormDataList = new ItemFormDataList();
					
					mItemFormDataList.setForm_id(mItemReplyFormData.getForm_id());
					mItemFormDataList.setForm_name(mItemReplyFormData.getForm_name());
					mItemFormDataList.setReply_id(mItemReplyFormData.getReply_id());
					mItemFormDataList.setReply_user_id(mItemReplyFormData.getReply_user_id());
					mItemFormDataList.setReply_user_name(mItemReplyFormData.getReply_user_name());
					mItemFormDataList.setReply_dttm(mItemReplyFormData.getReply_dttm());
					mItemFormDataList.setList_infos(mItemReplyFormData.getList_infos());
					mItemFormDataList.setIs_flowform(mItemReplyFormData.getIs_flowform());
					mItemFormDataList.setIs_required_form(mItemReplyFormData.getIs_required_form());
					
					mItemFormDataList.setId(mItemReplyFormData.getId());
					mItemFormDataList.setDoc_title(mItemReplyFormData.getDoc_title());
					mItemFormDataList.setCreator(mItemReplyFormData.getCreator());
					mItemFormDataList.setCreation_time(mItemReplyFormData.getCreation_time());
					mItemFormDataList.setDoc_status(mItemReplyFormData.getDoc_status());
					mItemFormDataList.setLast_time(mItemReplyFormData.getLast_time());
					mItemFormDataList.setDoc_node_descs(mItemReplyFormData.getDoc_node_descs());
					
					mItemFormDataList.setIsSelected(mItemReplyFormData.getIsSelected());
					mItemFormDataList.setIsShowGroup(mItemReplyFormData.getIsShowGroup());
					mItemFormDataList.setIsShowData(mItemReplyFormData.getIsShowData());
					mItemFormDataList.setGroupName(mItemReplyFormData.getGroupName());

					mConvertlstReplyFormData.add(mItemFormDataList);
				}
			}
		}
		
		return mConvertlstReplyFormData;
	}
	
	/**
	 * 設定篩選條件
	 */
	private void setupSearchView() {
		// The filter runs on every keystroke and records the text for reuse; submit only hides the
		// keyboard.
		svSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String s) {
				if (lvListData != null && aList_report_form != null) {
					nowSearchViewText = s;
					aList_report_form.filter(s);
				}
				return false;
			}
			
			@Override
			public boolean onQueryTextSubmit(String s) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "submit:" + s);
				// 收起鍵盤
				hideSoftInputWindow();
				return false;
			}
		});
		//設定輸入框文字顏色
		EditText edtSearchView = (EditText) svSearchView.findViewById(R.id.search_src_text);
		edtSearchView.setTextColor(Color.BLACK);
		edtSearchView.setHintTextColor(ContextCompat.getColor(mContext, R.color.gray747E8B));
		edtSearchView.clearFocus();

		//更換篩選圖示icon
		ImageView searchIcon = (ImageView) svSearchView.findViewById(R.id.search_mag_icon);
		Drawable myDrawable ;
		
		myDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_search);
		searchIcon.setImageDrawable(myDrawable);

		// 更改清除按鈕圖示及其監聽事件
		ImageView closeBtn = (ImageView) svSearchView.findViewById(R.id.search_close_btn);
		closeBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.gray696969));
		// Replaces the default close action with clearSearchText, which hides the keyboard,
		// empties the query and clears focus.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// searchView reset
				clearSearchText();
			}
		});
	}

	/**
	 * 清空searchView的搜尋文字
	 */
	private void clearSearchText() {
		hideSoftInputWindow();
		if (svSearchView != null) {
			svSearchView.setQuery("", false);
			svSearchView.clearFocus();
		}
	}

	//---- 添加於表單清單顯示包含群組 userDefList 資料 -Start ----//
	private List<ItemFormData> setUserDefList(List<ItemFormData> lstItemFormData) {
		// For each record whose template is found locally, builds the display string from the
		// template and the stored values; records without a template keep their previous value.
		if(lstItemFormData!=null){
			for (int i = 0; i < lstItemFormData.size(); i++) {
				ItemFormData mItemFormData = lstItemFormData.get(i);
				ItemDynamicForm mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(mItemFormData.getForm_id(), false);
				if(mItemDynamicForm != null){
					mItemFormData.setUserDefList(FormListHelper.buildFormInfosString(mItemDynamicForm, mItemFormData.getApp_value()));
				}
			}
		}
		return lstItemFormData;
	}
	//---- 添加於表單清單顯示包含群組 userDefList 資料 -End ----//

	/**
	 * 顯示已送出表單預覽頁
	 */
	private void showPreView(ItemDynamicForm mItemDynamicForm, ItemFormData mItemFormData, String reply_id) {
		//清除舊資料
		appMain.removeCacheDataByType(report_dynamicpage_preview.TAG, false, iActivityLevelNext);
		
		new Intent();
		// Data goes to the preview through the app cache under its TAG and the next level, not
		// through extras. BUNDLE_IS_Completed is Y when a reply id is present and N otherwise.
		List lstItemString = new ArrayList<>();
		
		lstItemString.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
		lstItemString.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(mItemFormData)));
		lstItemString.add(appMain.createTransaction("BUNDLE_Reply_ID", reply_id));
		if (!isEmptyString(reply_id)) {// 送出的
			lstItemString.add(appMain.createTransaction("BUNDLE_IS_Completed", "Y"));
		} else {// 未送出的
			lstItemString.add(appMain.createTransaction("BUNDLE_IS_Completed", "N"));
		}
		
		lstItemString.add(appMain.createTransaction("BUNDLE_Reply_ID", reply_id));
		lstItemString.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
		
		appMain.setCacheDataList(report_dynamicpage_preview.TAG, lstItemString, false, iActivityLevelNext);
		
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		bundle.putString("BUNDLE_PREV2_PAGE_NAME", getPrevPageName());
		bundle.putString("BUNDLE_PREV1_PAGE_NAME", TAG);
		// Tells the preview which page and tab it came from.
		bundle.putString("BUNDLE_PREV_PAGE_TAB_NAME", nowReportTab.name());
		
		bundle.putString("BUNDLE_FORM_TYPE", nowFormType.getCode());
		
		bundle.putBoolean("BUNDLE_CHK_FORM_COPY", true);//檢查該表單是否為複製的表單
		
		this.intent.putExtras(bundle);
		this.intent.setClass(mContext, report_dynamicpage_preview.class);
		startActivityForResult(this.intent, 122);
	}
	// register "reflush" broadcastReceiver
	private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// FormSendRefresh only updates the badges on Form and Write but reloads Wait and Send;
			// FormRefresh reloads only the Form tab; JobDataRefresh checks whether this page's job
			// was deleted.
			TraceUtility.TraceType debug_TraceType = TraceUtility.TraceType.verbose;
			TraceUtility.traceData(debug_TraceType, TAG + ".mReflushReceiver", "mReflushReceiver");
			TraceUtility.traceData(debug_TraceType, TAG + ".mReflushReceiver", "intent.getAction()=" + intent.getAction());
			TraceUtility.traceData(debug_TraceType, TAG + ".mReflushReceiver", "nowReportTab=" + nowReportTab.name());
			
			switch (intent.getAction()) {
				case "FormSendRefresh":
					switch (nowReportTab) {
						case Form:
							setCount();
							break;
							
						case Write:
							setCount();
							break;
						
						default:
							refresh();
							break;
					}
					break;
				
				case "FormRefresh":
					switch (nowReportTab) {
						case Form:
							refresh();
							break;
							
						default:
							break;
					}
					break;
					
				case "JobDataRefresh":
					TraceUtility.traceData(debug_TraceType, TAG, "BC_JobDataRefresh");

					if (intent.hasExtra("EXTRA_DEL_JOBSN")) {
						String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
						TraceUtility.traceData(debug_TraceType, TAG, "mReflushReceiver.sJobSn=" +sJobSn);
						TraceUtility.traceData(debug_TraceType, TAG, "itemJobsInfo.getJob_sn()=" + strJOB_SN);

						// 自己的JobSn被刪除
						if (sJobSn.contains(AppConfig.strDOT + strJOB_SN + AppConfig.strDOT)
								&& ScheduleFlowGuard.shouldCheckContext(mContext, strJOB_SN)) {
							if (isSameContext(mContext)) {
								//顯示確認訊息
								((Activity) mContext).setResult(AppConfig.ACT_GOSCHEDULE);

								alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
						            	getResources().getString(R.string.schedule_Detail_msg_assigned_del), true,
						            	AlertDialogHelper.MessageType.alert);
							}
						}
					}
					break;

			}
		}
	};
	

	/**
	 * 動態加入項目
	 * @param lstDataListItem_DrawerItem lstDataListItem_DrawerItem
	 */
	private void addMenuItemInNavMenuDrawer(List<ItemListData> lstDataListItem_DrawerItem) {
		//清除選單項目
		nav_view.getMenu().clear();

		// Each item's key becomes the menu item id and orderbykey1 its order, both parsed as
		// integers; triggerDrawerItem compares that id with DrawerItem indices.
		Menu menu  = nav_view.getMenu();
		//選單群組ID
		int iGroupId = 1;

		//動態新增
		ItemListData ilistData = null;
		for (int i = 0; i < lstDataListItem_DrawerItem.size(); i++) {
			ilistData = lstDataListItem_DrawerItem.get(i);
			menu.add(
					iGroupId,
					Integer.parseInt(ilistData.getKey()),
					Integer.parseInt(ilistData.getOrderbykey1()),
					ilistData.getSubject()).setIcon(ilistData.getImageID());
		}

		//重繪view
		nav_view.invalidate();
	}

	/***
	 * 依目前頁籤新增 NAV Drawer項目
	 */
	private void addNavView() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
				"[menu btn clicked] nowReportTab: " + nowReportTab.name());

		String strJSON_ReportItem = null;
		// Each entry is a single-quoted JSON object whose key is a DrawerItem index. Example for
		// Form: refresh (index 6, order 0) above help (index 0, order 1).
		switch (nowReportTab) {
			case Form:
				// 刷新
				String strFormRefresh = DrawerItem.refresh.getIndex() + "','subject':'" + getResources().getString(DrawerItem.refresh.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.refresh.getIconRes()+", 'orderbykey1':0";
				//表單說明
				String srtFormHelp = DrawerItem.help.getIndex() + "','subject':'" + getResources().getString(DrawerItem.help.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.help.getIconRes()+", 'orderbykey1':1";
				strJSON_ReportItem = "["
						+ "{'key':'" + strFormRefresh +"},"
						+ "{'key':'" + srtFormHelp + "}"
						+"]";
				break;
			case Write:
				//刪除模式
				String strOrderDelete = DrawerItem.deleteMode.getIndex() + "','subject':'" + getResources().getString(DrawerItem.deleteMode.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.deleteMode.getIconRes()+", 'orderbykey1':0";
				//依表單排序
				String strOrderByForm = DrawerItem.byForm.getIndex() + "','subject':'" + getResources().getString(DrawerItem.byForm.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.byForm.getIconRes()+", 'orderbykey1':1";
				//依日期排序
				String strOrderByDate = DrawerItem.byDate.getIndex() + "','subject':'" + getResources().getString(DrawerItem.byDate.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.byDate.getIconRes()+", 'orderbykey1':2";
				//表單說明
				String strHelp_Write = DrawerItem.help.getIndex() + "','subject':'" + getResources().getString(DrawerItem.help.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.help.getIconRes()+", 'orderbykey1':3";
				strJSON_ReportItem = "["
						+ "{'key':'" + strOrderDelete +"},"
						+ "{'key':'" + strOrderByForm +"},"
						+ "{'key':'" + strOrderByDate +"},"
						+ "{'key':'" + strHelp_Write + "}"
						+"]";
				break;
			case Wait:
				// 清除單
				String strOrderCancel = DrawerItem.cancelMode.getIndex() + "','subject':'" + getResources().getString(DrawerItem.cancelMode.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.cancelMode.getIconRes()+", 'orderbykey1':0";
				//依表單排序
				String strOrderByForm2 = DrawerItem.byForm.getIndex() + "','subject':'" + getResources().getString(DrawerItem.byForm.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.byForm.getIconRes()+", 'orderbykey1':1";
				//依日期排序
				String strOrderByDate2 = DrawerItem.byDate.getIndex() + "','subject':'" + getResources().getString(DrawerItem.byDate.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.byDate.getIconRes()+", 'orderbykey1':2";
				//刪除空白表單
				String strDeleteNoForm = DrawerItem.deleteEmptyForm.getIndex() + "','subject':'" + getResources().getString(DrawerItem.deleteEmptyForm.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.deleteEmptyForm.getIconRes()+", 'orderbykey1':3";
				//表單說明
				String strHelp_Wait = DrawerItem.help.getIndex() + "','subject':'" + getResources().getString(DrawerItem.help.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.help.getIconRes()+", 'orderbykey1':4";
				strJSON_ReportItem = "["
						+ "{'key':'" + strOrderCancel +"},"
						+ "{'key':'" + strOrderByForm2 +"},"
						+ "{'key':'" + strOrderByDate2 +"},"
						+ "{'key':'" + strDeleteNoForm +"},"
						+ "{'key':'" + strHelp_Wait + "}"
						+"]";
				break;
			case Send:
				//依表單排序
				String strOrderByForm3 = DrawerItem.byForm.getIndex() + "','subject':'" + getResources().getString(DrawerItem.byForm.getTitleRes()) +"','is_select':false,'imageID':" + DrawerItem.byForm.getIconRes()+", 'orderbykey1':0";
				//依日期排序
				String strOrderByDate3 = DrawerItem.byDate.getIndex() + "','subject':'" + getResources().getString(DrawerItem.byDate.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.byDate.getIconRes()+", 'orderbykey1':1";
				// 刷新
				String strSendRefresh = DrawerItem.refresh.getIndex() + "','subject':'" + getResources().getString(DrawerItem.refresh.getTitleRes())+"','is_select':false,'imageID':" + DrawerItem.refresh.getIconRes()+", 'orderbykey1':2";
				//表單說明
				String strHelp_Send = DrawerItem.help.getIndex() + "','subject':'" + getResources().getString(DrawerItem.help.getTitleRes()) +"','is_select':false,'imageID':" + DrawerItem.help.getIconRes()+", 'orderbykey1':3";
				strJSON_ReportItem = "["
						+ "{'key':'" + strOrderByForm3 +"},"
						+ "{'key':'" + strOrderByDate3 +"},"
						+ "{'key':'" + strSendRefresh +"},"
						+ "{'key':'" + strHelp_Send + "}"
						+"]";
				break;
			default:
				break;
		}

		// Parsed back into ItemListData so addMenuItemInNavMenuDrawer can build the menu.
		List<ItemListData> lstDataListItem_DrawerItem = ItemListData.convStringToList(strJSON_ReportItem);

		//新增項目
		addMenuItemInNavMenuDrawer(lstDataListItem_DrawerItem);
	}

	/**
	 * 顯示表單同步進度
	 */
	protected void showLoadingSyncForms() {
		TraceUtility.TraceType debug_TraceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(debug_TraceType, TAG, "showLoadingSyncForms");
		// Posts a dialog start message for sc_LoadList with rate type at 0, which handler turns
		// into the rate dialog.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("AsyncNoNetwork", false);
		bundle.putString("AsyncTask", AppApiUtility.AppAsyncTaskCode.sc_LoadList.getCode());
		bundle.putString("AsyncDialogType", AppAsyncTask.emProcessDialogType.rate.name());
		bundle.putInt("AsyncDialogRate", 0);
		msg.setData(bundle);
		msg.what = 10101;
		handler.sendMessage(msg);
	}

	protected void closeLoadingSyncForms() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoadingSyncForms");
		
		// Posts a dialog end message for sc_LoadList at 100; handler closes the dialog and reloads
		// the current tab.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("AsyncTask", AppApiUtility.AppAsyncTaskCode.sc_LoadList.getCode());
		bundle.putString("AsyncDialogType", AppAsyncTask.emProcessDialogType.rate.name());
		bundle.putInt("AsyncDialogRate", 100);
		msg.setData(bundle);
		msg.what = 10102;
		handler.sendMessage(msg);
	}
	
	protected void updateLoadingSyncForms(int iStep) {
		TraceUtility.TraceType debug_TraceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(debug_TraceType, TAG, "updateLoadingSyncForms");
		TraceUtility.traceData(debug_TraceType, TAG, "updateLoadingSyncForms.iStep=" + iStep);
		
		// Steps 1 to 4 land at 10, 20, 30 and 40, the top of each band, because convRate gets 1 of
		// 1. Step 5 spreads 45 to 98 over the share requested, and step 6 sets 99 only when every
		// id was requested.
		int iRate = 0;
		String tmpMsg;
		String strAddMsg = "";
		if (iStep == 1) {
			iRate = convRate(1, 1, 0, 10);
			tmpMsg = AppUtility.convRateString(1, 3);
			strAddMsg = "→ " + getResources().getString(R.string.src_uti_msgFormDataSync) + " " + tmpMsg;
		} else if (iStep == 2) {
			iRate = convRate(1, 1, 10, 20);
			tmpMsg = AppUtility.convRateString(2, 3);
			strAddMsg = "→ " + getResources().getString(R.string.src_uti_msgFormDataSync) + " " + tmpMsg; 
		} else if (iStep == 3) {
			iRate = convRate(1, 1, 20, 30);
			tmpMsg = AppUtility.convRateString(3, 3);
			strAddMsg = "→ " + getResources().getString(R.string.src_uti_msgFormDataSync) + " " + tmpMsg;
		}else if (iStep == 4) {
			iRate = convRate(1, 1, 30, 40);
			tmpMsg = AppUtility.convRateString(0, 0, 0.0f, 95.0f);
			strAddMsg = "→ " + getResources().getString(R.string.src_uti_msgFormDataSync) + " (OK)"
					+ "\n→ " + getResources().getString(R.string.msg_GetServerFormData_FormLoading2) + " " + tmpMsg; 
		}else if (iStep == 5) {
			if (lstProcFormID != null) {
				// Example: 20 of 50 ids requested gives 45 + 53 × 0.4 = 66.2, truncated to 66.
				iRate = convRate(iNowProcFormIndex, lstProcFormID.size(), 45, 98);
				tmpMsg = AppUtility.convRateString(iNowProcFormIndex, lstProcFormID.size(), 0.0f, 95.0f);
				strAddMsg = "→ " + getResources().getString(R.string.src_uti_msgFormDataSync) + " (OK)"
						+ "\n→ " + getResources().getString(R.string.msg_GetServerFormData_FormLoading2) + " " + tmpMsg;
				
				TraceUtility.traceData(debug_TraceType, TAG, "updateLoadingSyncForms.iNowProcFormIndex=" + iNowProcFormIndex);
				TraceUtility.traceData(debug_TraceType, TAG, "updateLoadingSyncForms.lstProcFormID.size()=" + lstProcFormID.size());
				
			}
		}else if (iStep == 6) {
			// Otherwise iRate stays 0 and the extra text stays empty.
			if (lstProcFormID != null && lstProcFormID.size() > 0 && (iNowProcFormIndex == lstProcFormID.size())) {
				iRate = 99;
				strAddMsg = "→ " + getResources().getString(R.string.src_uti_msgFormDataSync) + " (OK)"
						+ "\n→ " + getResources().getString(R.string.msg_GetServerFormData_FormLoading2) +" (OK)";
				
				TraceUtility.traceData(debug_TraceType, TAG, "updateLoadingSyncForms.iNowProcFormIndex=" + iNowProcFormIndex);
				TraceUtility.traceData(debug_TraceType, TAG, "updateLoadingSyncForms.lstProcFormID.size()=" + lstProcFormID.size());
				
			}
		}
		
		TraceUtility.traceData(debug_TraceType, TAG, "updateLoadingSyncForms.iRate=" + iRate);
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("AsyncTask", AppApiUtility.AppAsyncTaskCode.sc_LoadList.getCode());
		bundle.putString("AsyncDialogType", AppAsyncTask.emProcessDialogType.rate.name());
		bundle.putInt("AsyncDialogRate", iRate);
		bundle.putString("BUNDLE_ADD_MSG", strAddMsg);
		msg.setData(bundle);
		msg.what = 10103;
		handler.sendMessage(msg);
	}

	/**
	 * 依據使用者權限屬性，決定是否顯示掃描 QR Code 的按鈕
	 */
	private void updateScanIconVisibility() {
		// 目前頁籤是否為表單頁
		boolean isTargetFormType = nowReportTab == report_list.ReportTab.Form;

		// 使用者是否具備 form_add_from_qrcode 權限
		boolean isTargetPermission = isUserPermissionEnable(ItemPermission.PermissionKey.form_add_from_qrcode);

		// The icon shows only on the Form tab for users with the form_add_from_qrcode permission;
		// setTab calls this after every tab change.
		if (isTargetFormType && isTargetPermission) {
			// 顯示按鈕
			ivScan.setVisibility(View.VISIBLE);
		} else {
			// 隱藏按鈕
			ivScan.setVisibility(View.GONE);
		}
	}

	/**
	 * 依目前進度換算於起迄百分比區間內的進度值
	 */
	protected int convRate(int iNow, int iAll, float iStartRate, float iEndRate){
		// Maps iNow out of iAll onto the band from start to end percent. Bounds outside 0 to 100
		// fall back to 0 and 100, results above 100 are capped, and iAll 0 gives 100.
		float iRateBase = 0;
		float iRateStep = 0;
		float fStartRate = 0.0f;
		float fEndRate = 100.0f;
		
		if (iStartRate >= 0 && iStartRate <= 100) {
			fStartRate = iStartRate;
		}
		
		if (iEndRate >= 0 && iEndRate <= 100) {
			fEndRate = iEndRate;
		}
		
		if (iAll != 0) {
			iRateBase = fStartRate / 100;
			iRateStep = (fEndRate / 100) - (fStartRate / 100);
			// Example: convRate(1, 1, 0, 10) gives 0 + 0.10 × 1 = 0.10, returned as 10.
			float fRateTemp = iRateBase + (iRateStep * ((float) iNow / (float) iAll));
			if (fRateTemp > 1) {
				fRateTemp = 1;
			}
			return (int) (fRateTemp * 100);
		}
		return 1 * 100;
	}

	/**
	 * 側選單項目對應功能
	 * @param itemID int
	 */
	private void triggerDrawerItem(int itemID) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "triggerDrawerItem(" + itemID + ").nowReportTab = " + nowReportTab.name());
		// Per tab: mode changes and help return early; the sort items set tbFormsDataOrder, save
		// it under the param key the tab buttons read back, and reload. Any other id on Write,
		// Wait or Send still saves the current order and reloads.
		switch (nowReportTab) {
			case Form:
				// The Form tab's help uses the Message topic rather than nowEmHelpType.
				if (itemID == DrawerItem.help.getIndex()) {
					//表單說明
					showHelp(AppUtility.emHelpType.Message);
				} else if (itemID == DrawerItem.refresh.getIndex()) {
					// 刷新
					refreshFormOnline();
				}
				break;
			case Write:
				if (itemID == DrawerItem.deleteMode.getIndex()) {
					//刪除模式
					changeProcessMode(ReportProcessStatus.delete);
					break;
				}
				if (itemID == DrawerItem.help.getIndex()) {
					//表單說明
					showHelp(nowEmHelpType);
					break;
				}
				if (itemID == DrawerItem.byForm.getIndex()) {
					//依表單排序
					tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byReport_ID;
				} else if (itemID == DrawerItem.byDate.getIndex()) {
					//依日期排序
					tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
				}
				appMain.setParam(AppUtility.ParamKey.order_report_write_save, tbFormsDataOrder.name(), true, false);
				setTab(nowReportTab);
				break;
			case Wait:
				if (itemID == DrawerItem.cancelMode.getIndex()) {
					//清除單
					changeProcessMode(ReportProcessStatus.cancel);
					break;
				}
				if (itemID == DrawerItem.deleteEmptyForm.getIndex()) {
					//刪除空白表單
					showDelNoFormDataDialog();
					break;
				}
				if (itemID == DrawerItem.help.getIndex()) {
					//表單說明
					showHelp(nowEmHelpType);
					break;
				}
				if (itemID == DrawerItem.byForm.getIndex()) {
					//依表單排序
					tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byReport_ID;
				} else if (itemID == DrawerItem.byDate.getIndex()) {
					//依日期排序
					tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
				}
				appMain.setParam(AppUtility.ParamKey.order_report_wait_save, tbFormsDataOrder.name(), true, false);
				setTab(nowReportTab);
				break;
			case Send:
				if (itemID == DrawerItem.help.getIndex()) {
					//表單說明
					showHelp(nowEmHelpType);
					break;
				}
				if (itemID == DrawerItem.refresh.getIndex()) {
					//刷新
					refresh();
					break;
				}
				if (itemID == DrawerItem.byForm.getIndex()) {
					//依表單排序
					tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byReport_ID;
				} else if (itemID == DrawerItem.byDate.getIndex()) {
					//依日期排序
					tbFormsDataOrder = BaseDBSettings.TbFormsDataOrder.byModify_dttm;
				}
				appMain.setParam(AppUtility.ParamKey.order_report_send_save, tbFormsDataOrder.name(), true, false);
				setTab(nowReportTab);
				break;
			default:
				break;
		}
	}
	
	private void showDelNoFormDataDialog() {
		// Counts NoForm records of this type and job; a count of zero shows a toast instead of the
		// confirmation.
		int iCount = AppUtility.baseDBHelper.getFormDataCount(nowFormType.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm, strJOB_SN);
		if (iCount > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder .setTitle(R.string.dlg_WarnTitle)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.report_msg_del_server_del_confirm)
					.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delNoFormData();
						}
					})
					.setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//do nothing
						}
					})
					.show().setCanceledOnTouchOutside(false);
		} else {
			showToast(getResources().getString(R.string.report_msg_no_form_data_del), Gravity.BOTTOM);
		}
	}

	private void delNoFormData() {
		String strMsg = "";
		try {
			//刪除所有同步後本機沒有的表單NoForm
			int iCount = AppUtility.baseDBHelper.deleteNoFormData(nowFormType.getCode(), strJOB_SN);
			strMsg = String.format(getResources().getString(R.string.report_msg_del_server_del_finish), String.valueOf(iCount));
		} catch (Exception e) {
			strMsg = getResources().getString(R.string.report_msg_del_server_del_fail);
			String strErrMsg = e.getMessage();
			if (strErrMsg != null && !strErrMsg.equalsIgnoreCase("")) {
				strMsg += "\n" + e.getMessage();
			}
		}
		showToast(strMsg, Gravity.BOTTOM);

		// reload tab data
		setTab(nowReportTab);
	}

	//側選單項目
	public enum DrawerItem {
		/**
		 * Drawer actions. The index becomes the menu item id, so indices must stay unique (0 to 6
		 * here); the icon and title resources feed addNavView.
		 */
		help(					"help",				0	,R.drawable.app18, 	R.string.setting_help),
		deleteMode(				"deleteMode",		1	,R.drawable.app11, 	R.string.report_more_delform),
		byForm(					"byForm",			2	,R.drawable.app12, 	R.string.report_more_sortbyForm),
		byDate(					"byDate",			3	,R.drawable.app13, 	R.string.report_more_sortbyDate),
		cancelMode(				"cancelMode",		4	,R.drawable.app14, 	R.string.report_more_updCancel),
		deleteEmptyForm(		"deleteEmptyForm",	5	,R.drawable.app11, 	R.string.report_more_delNoForm),
		refresh(				"refresh",			6	,R.drawable.app2, 	R.string.report_more_refresh);

		private final String code;

		private final int index;

		private final int iconRes;
		private final int titleRes;

		DrawerItem(String code, int i, int iconRes, int titleRes) {
			this.code = code;
			index = i;
			this.iconRes = iconRes;
			this.titleRes = titleRes;
		}

		public String getCode() {
			return code;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getIndex() {
			return index;
		}

		public int getTitleRes() {
			return titleRes;
		}

	}
}
