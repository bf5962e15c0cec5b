package com.zallalio.servicejdc.app.schedule;

import callback.AttendCallback;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemSchedule;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class schedule_detail extends AppBaseActivity implements AttendCallback {

	public static final String 	TAG = schedule_detail.class.getSimpleName();

	private AppMain 		appMain;
	private Context 		mContext;

	private Intent			intent;
	private Bundle			bundle;
	private Dialog			alertdig;
	private AlertDialogHelper   alertDialogHelper;
	private ItemJobsInfo 	itemJobsInfo;
	private ItemCustsInfo	itemCustsInfo;


	private List<ItemListData>         lstDataListItem_More = new ArrayList<ItemListData>();
	private List<ItemListData>		   lstDataListItem_phone	= null;

	private boolean		isCanEditAssignForm = false;
	private boolean		isCanEditFlowForm	= false;
	private String		gsPhoneNumber		= "";
	private String		strJOBSN			= "";
	private boolean		isEquQuery			= false;
	private boolean		isPiJob				= false;
	private ImageView	ivEquInfo;

	private Thread		mThread_Action;

	public enum WriteFormType {
		JobForm,
		NormalForm,
		FlowForm
	}

	// button click listener
	private View.OnClickListener objectClickListener = new View.OnClickListener() {

		// Listen for button clicks
		public void onClick(View v) {

			final Intent clickIntent = new Intent();
			final Bundle bundle = new Bundle();

			// Every branch sits behind isClickOverCheckTime with the current time in milliseconds,
			// so a click that fails that check does nothing at all and no screen or thread is
			// started.
			if (isClickOverCheckTime(new Date().getTime())) {

				switch (v.getId()) {

					case (R.id.schedule_detail_rlAssignForm):
						if (isCanEditAssignForm) {

							// When job_forms is null, tapping does nothing. When the list has more
							// than one form a picker opens. When it has one form, or an empty
							// list, the first form, index 0, is opened directly.
							if (itemJobsInfo.getJob_forms() != null) {
								// 任務結束時指定表單存在時
								if (isTaskClosedWithSpecifiedFormSeparated()) {

									startImmediateAssignFormList();

								} else {

									if (itemJobsInfo.getJob_forms().length() > 1) {
										showAssignFormsList(itemJobsInfo.getJob_forms());
									} else {
										writeJobForm(WriteFormType.JobForm, 0);
									}
								}

							}
						}

						break;

					case (R.id.schedule_detail_rlOptionalForm):

						// showLoading is called on the UI thread before the worker thread starts.
						// Branches whose thread never calls closeLoading leave the spinner to
						// whatever code runs afterwards.
						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						// Only the latest thread is kept in mThread_Action. Starting a new one
						// replaces the reference without stopping a thread that is still running.
						mThread_Action = new Thread() {
							public void run() {

								writeJobForm(WriteFormType.NormalForm);

							}
						};
						mThread_Action.start();

						break;

					case (R.id.schedule_detail_rlFlowForm):

						// 離線檢查
						if (McpUtility.chk3G_WifiIsConnect(schedule_detail.this)
							|| isUserPermissionEnable(ItemPermission.PermissionKey.job_flowform_enable_offline_fill)) {

							if (isCanEditFlowForm) {

								if (itemJobsInfo.getLstItemFlowforms() != null) {

									showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
									mThread_Action = new Thread() {
										public void run() {

											// The bundle and clickIntent are created fresh on each
											// click and then filled on the worker thread, so each
											// launch carries only the extras set in its own
											// branch.
											bundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
											bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
											clickIntent.putExtras(bundle);

											clickIntent.setClass(schedule_detail.this, schedule_detail_flow_list.class);
											startActivityForResult(clickIntent, 131);

										}
									};
									mThread_Action.start();



								}
							}
						} else {
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
								getResources().getString(R.string.http_netNotConnect_sign),
								false, AlertDialogHelper.MessageType.alert);
						}

						break;

					case (R.id.schedule_detail_rlPublinkForm):

						if (itemJobsInfo.getPublinkform_count() > 0) {

							showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
							mThread_Action = new Thread() {
								public void run() {

									Intent intentPublink = new Intent();
									Bundle bundlePublink = new Bundle();

									bundlePublink.putString("BUNDLE_JOBSN", strJOBSN);
									// BUNDLE_PUBLINK_COUNT packs total, unfilled and filled counts
									// in that order, joined with AppConfig.strDOT, so the
									// receiving screen must split in the same order. For example,
									// counts 5, 2 and 3 give "5" + strDOT + "2" + strDOT + "3".
									bundlePublink.putString("BUNDLE_PUBLINK_COUNT", String.valueOf(itemJobsInfo.getPublinkform_count()) + AppConfig.strDOT
											+ String.valueOf(itemJobsInfo.getPublinkform_unfilled_count()) + AppConfig.strDOT
											+ String.valueOf(itemJobsInfo.getPublinkform_filled_count()));

									bundlePublink.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

									intentPublink.putExtras(bundlePublink);
									// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
									// existing instance of the target screen instead of stacking a
									// second copy.
									intentPublink.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									intentPublink.setClass(mContext, schedule_detail_form_publink_list.class);
									mGetResult.launch(intentPublink);

								}
							};
							mThread_Action.start();

						}
						break;

					case (R.id.schedule_detail_ivCustPhone):

						// check 是否有電話號碼
						gsPhoneNumber = "";

						if (itemCustsInfo != null && lstDataListItem_phone != null) {

							// The phone count comes from itemCustsInfo.getPhones(), while the
							// dialog shows lstDataListItem_phone. Exactly one phone is dialled
							// directly. Zero or several phones open the list, so an empty phone
							// list still shows a dialog.
							if (itemCustsInfo.getPhones().size() == 1) {

								final String strPhone =itemCustsInfo.getPhones().get(0).getNumber();
								callPhone(strPhone);

							} else {

								final String strTitle = getResources().getString(R.string.dlg_Tel_Title);

								// This is the same check as "alertdig == null ||
								// !alertdig.isShowing()": a new phone list opens only when no
								// dialog is visible.
								if (alertdig == null || (!(alertdig != null && alertdig.isShowing()))) {

									alertdig = new DialogFactory().
										createListDialogGravity(schedule_detail.this, strTitle,
										lstDataListItem_phone, handler_phone,
										false, true,
										Gravity.CENTER);
									alertdig.show();

								}
							}
						}

						break;

					case (R.id.schedule_detail_ivEquInfo):

						// Both arms of each ternary split the same field, so isEquQuery has no
						// effect on the result here. The limit -1 keeps trailing empty entries, so
						// "A,B," gives three items instead of two and the count check below still
						// compares like with like.
						String[] equCodes = isEquQuery
							? itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1)
							: itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);

						String[] equIDs = isEquQuery
							? itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1)
							: itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);

						String[] equNames = isEquQuery
							? itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1)
							: itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);

						// Codes, ids and names are matched by index. When the counts differ the
						// equipment icon is hidden for good on this screen and the handler stops
						// here.
						if (equCodes.length != equIDs.length ||
							equCodes.length != equNames.length) {

							ivEquInfo.setVisibility(View.GONE);

							showToast(getResources().getString(R.string.device_info_not_match), Gravity.BOTTOM, true);

							break;
						}

						// With more than one device the user picks from a dialog. With one device,
						// which includes an empty equ_code because split still returns one empty
						// item, the detail screen opens directly.
						if (equCodes.length > 1) {

							String strJsonData = "[";
							for (int iCount = 0; iCount < equCodes.length; iCount++) {

								String strShowTitle =
									isEquQuery
										? getEquShowData(equCodes[iCount], equIDs[iCount], equNames[iCount])
										: getEquShowData(equCodes[iCount], equIDs[iCount], equNames[iCount]);

								// Each entry is built by string concatenation with single quotes,
								// so a quote in strShowTitle would break the text that
								// convStringToList parses. The key is the array index, so
								// handler_EquipInfo gets a position in equCodes rather than a
								// code.
								strJsonData += (iCount > 0 ? AppConfig.strDOT : "")
									+ "{'key':'" + iCount + "','subject':'" + strShowTitle + "','is_select':" + false + "}";

							}
							strJsonData += "]";

							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapLocation.strJsonData = " + strJsonData);

							final List<ItemListData> lstDataListItem_map = ItemListData.convStringToList(strJsonData);
							final String strDialogTitle = getResources().getString(R.string.device_dialog_title);

							// The dialog is only replaced when none is showing, so a second tap
							// while it is open does nothing.
							if (alertdig == null || (alertdig != null && !alertdig.isShowing())) {

								alertdig = new DialogFactory().createListDialogGravity(schedule_detail.this, strDialogTitle, lstDataListItem_map,
									handler_EquipInfo, true, true, Gravity.LEFT);
								alertdig.show();
							}
							break;
						}

						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code());
								//關閉等待圈圈
								runOnUiThread(new Runnable() {
									public void run() {
										closeLoading();
									}
								});

							}
						};
						mThread_Action.start();

						break;

					case (R.id.include_head_bar_rlLeft):

						goBack();

						break;

					case (R.id.schedule_detail_ivCustInfo):

						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								bundle.putString("BUNDLE_CUST_ID", itemCustsInfo.getId());
								bundle.putString("BUNDLE_CUST_CODE", itemCustsInfo.getCust_code());
								bundle.putString("BUNDLE_CUST_TYPE", itemCustsInfo.getCust_type());
								bundle.putString("BUNDLE_CUST_MEMO", itemCustsInfo.getCust_memo());
								bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
								bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								clickIntent.putExtras(bundle);

								clickIntent.setClass(schedule_detail.this, schedule_detail_CustInfo.class);
								startActivityForResult(clickIntent, 138);

								//關閉等待圈圈
								runOnUiThread(new Runnable() {
									public void run() {
										closeLoading();
									}
								});
							}
						};
						mThread_Action.start();

						break;

					case (R.id.schedule_detail_llFileAttachMulti):

						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								bundle.putString("BUNDLE_ATTACH_FILE_DATA", ItemAppFile.convListToString(itemJobsInfo.getJob_attach()));
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								clickIntent.putExtras(bundle);

								clickIntent.setClass(schedule_detail.this, schedule_detail_attach_file_list.class);
								startActivityForResult(clickIntent, 131);

							}
						};
						mThread_Action.start();


						break;

					case (R.id.schedule_detail_ivJobId):

						showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								bundle.putString("BUNDLE_JOB_SN", itemJobsInfo.getJob_sn());
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								clickIntent.putExtras(bundle);

								clickIntent.setClass(mContext, schedule_detail_JobRenewRelation.class);
								startActivityForResult(clickIntent, 318);

								//關閉等待圈圈
								runOnUiThread(new Runnable() {
									public void run() {
										closeLoading();
									}
								});
							}
						};
						mThread_Action.start();

						break;

					case (R.id.schedule_detail_ivLocation):

						// show the job location on the map when it has coordinates
						if (!isEmptyString(itemJobsInfo.getJob_loc_lat())
								&& !isEmptyString(itemJobsInfo.getJob_loc_lng())) {

							ItemMap itemMap = new ItemMap();
							itemMap.setTitle(itemJobsInfo.getJob_location());
							itemMap.setSubtitle("");
							itemMap.setLat(itemJobsInfo.getJob_loc_lat());
							itemMap.setLng(itemJobsInfo.getJob_loc_lng());

							try {
								showMap(itemMap);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						break;

					case (R.id.schedule_detail_ivSchedule):
					case (R.id.schedule_detail_ivSchedule_dl):

						String strStartTime = "";
						String strEndTime = "";
						ItemSchedule itemSchedule = new ItemSchedule();
						boolean isAllDay = false;

						// The event time comes from the scheduled start and end when both exist.
						// Otherwise it falls back to the creation time and the deadline. When
						// neither pair is complete, both times stay "" before they are formatted.
						if (!isEmptyString(itemJobsInfo.getJob_dttm_start())
								&& !isEmptyString(itemJobsInfo.getJob_dttm_end())) {

							strStartTime = itemJobsInfo.getJob_dttm_start();
							strEndTime = itemJobsInfo.getJob_dttm_end();

						} else if (!isEmptyString(itemJobsInfo.getJob_create_dttm())
								&& !isEmptyString(itemJobsInfo.getJob_deadline())) {

							strStartTime = DateTimeUtility.formatDateTime(itemJobsInfo.getJob_create_dttm());
							strEndTime = itemJobsInfo.getJob_deadline();
						}

						// The event is marked all day only when the job is flagged all day and
						// also has a schedule, both compared as "Y" without regard to case.
						isAllDay = (itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y")
								&& itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y"));

						//新增行事曆事件
						itemSchedule.setTitle(itemJobsInfo.getJob_id() + "-" + itemJobsInfo.getCust_name());
						itemSchedule.setDescription(itemJobsInfo.getJob_content());
						itemSchedule.setEventLocation(itemJobsInfo.getJob_location());
						// strStartTime is passed through formatDateTime a second time in the
						// fallback case, because line 410 has already formatted it once.
						itemSchedule.setBeginTime(DateTimeUtility.formatDateTime(strStartTime));
						itemSchedule.setEndTime(DateTimeUtility.formatDateTime(strEndTime));
						itemSchedule.setAllDay(isAllDay);

						try {
							setSchedule(itemSchedule, true);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						break;

					case (R.id.schedule_detail_btnTaskFinish):

						// Patrol-inspection jobs must pass checkIs_Check_Route before the finish
						// check runs. Other jobs go straight to the finish check.
						if (isPiJob) {
							if (checkIs_Check_Route()) {
								callCheckToskFinish();
							}
						} else {
							callCheckToskFinish();
						}
						break;

					case (R.id.schedule_detail_btnFormQuery):
						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								bundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
								bundle.putInt("BUNDLE_PUBLINKFORM_COUNT", itemJobsInfo.getPublinkform_count());
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								clickIntent.putExtras(bundle);

								clickIntent.setClass(schedule_detail.this, schedule_detail_form_list.class);
								startActivityForResult(clickIntent, 131);

							}
						};
						mThread_Action.start();

						break;

					case (R.id.schedule_detail_btnTaskReport):
						// With the customize01 report permission, only the first report goes
						// straight to processing. Later reports ask for confirmation first.
						if(isUserPermissionEnable(ItemPermission.PermissionKey.job_report_customize01)){
							if(isFirstReport()){
								callReportProcess();
							} else{
								confirmReportCustomize01();
							}
						} else{
							callReportProcess();
						}

						break;

					case (R.id.include_head_bar_rlRight):

						if (!(alertdig != null && alertdig.isShowing())) {

							String strDialogTitle = getResources().getString(R.string.schedule_Detail_More_title);
							alertdig = new DialogFactory().
									createSimpleListDialog(schedule_detail.this, strDialogTitle,
											lstDataListItem_More, handler_More, 3);
							alertdig.show();
						}

						break;

					case (R.id.schedule_detail_btn_batch_download_image):

						gotoBatchDownload(itemJobsInfo.getTrace_note(), strJOBSN, iActivityLevelNext);

						break;

					case (R.id.schedule_detail_ivContractInfo):

						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								String strStatusCode = equipment_data_detail.NowActionStatus.Contract.name();

								launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code(), strStatusCode);

								//關閉等待圈圈
								runOnUiThread(new Runnable() {
									public void run() {
										closeLoading();
									}
								});

							}
						};
						mThread_Action.start();

						break;

					case (R.id.schedule_detail_ivPiRoute):

						// The route screen receives the merged location list serialized as a
						// string, together with the pi_job_can_reportback_save parameter that
						// appMain has stored.
						List<ItemJobPiLoc> lstItemJobPiLoc = margeItemJobPiLocWithSendData();

						Intent intentPiLoc = new Intent();
						Bundle bundlePiLoc = new Bundle();

						bundlePiLoc.putString("BUNDLE_P_pi_route_name", itemJobsInfo.getJob_pi_info().getPi_route_name());
						bundlePiLoc.putString("BUNDLE_P_pi_form_id", itemJobsInfo.getJob_pi_info().getPi_form_id());
						bundlePiLoc.putString("BUNDLE_P_lstItemJobPiLoc", ItemJobPiLoc.convListToString(lstItemJobPiLoc));
						bundlePiLoc.putString("BUNDLE_P_job_sn", itemJobsInfo.getJob_sn());
						bundlePiLoc.putString("BUNDLE_P_job_status_code", itemJobsInfo.getJob_status_code());
						bundlePiLoc.putString("BUNDLE_P_is_patrol_order", itemJobsInfo.getJob_pi_info().getIs_patrol_order());
						bundlePiLoc.putString("BUNDLE_P_job_can_reportback", itemJobsInfo.getCan_reportback());
						bundlePiLoc.putString("BUNDLE_P_pi_job_can_reportback", appMain.getParam(AppUtility.ParamKey.pi_job_can_reportback_save, false));
						bundlePiLoc.putBoolean("BUNDLE_P_enable_status_report_entry", true);

						intentPiLoc.putExtras(bundlePiLoc);
						intentPiLoc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intentPiLoc.setClass(mContext, SchedulePiLocStatus.class);
						mGetResult.launch(intentPiLoc);
						break;

					default:
						break;
				}
			}
		}
	};


}
