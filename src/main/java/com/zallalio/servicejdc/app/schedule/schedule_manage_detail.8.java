package com.zallalio.servicejdc.app.schedule;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import app.dialog.FileTransferViewManager;
import java.util.List;

/**
 * Detail screen for one job: refresh() rebuilds every row from itemJobsInfo and itemCustsInfo,
 * hiding rows whose data is empty.
 */
public class schedule_manage_detail extends AppBaseActivity {

	public static final String TAG = schedule_manage_detail.class
			.getSimpleName();
	private LinearLayout llFileAttachSingle;
	private LinearLayout llFileAttachMulti;
	private LinearLayout llTaskNote;
	private LinearLayout llTaskAction;
	private RelativeLayout rlJobCategory;
	private RelativeLayout rlEquipment;
	private RelativeLayout rlAssignForm,rlFlowForm,rlOptionalForm,rlPublinkForm;
	private RelativeLayout rlTaskFinish;
	private RelativeLayout rlTaskReport;
	private RelativeLayout rlFormQuery;
	private RelativeLayout rlJobDttmActual;
	private RelativeLayout rlFileAttach;
	private RelativeLayout rlMessage;
	private RelativeLayout rlContractId;
	private RelativeLayout rlDttmStart;
	private RelativeLayout rlDttmEnd;
	private RelativeLayout rlDeadline;
	private RelativeLayout rlPiRoute;
	private ImageView ivCustInfo;
	private ImageView ivCustPhone;
	private ImageView ivEquInfo;
	private ImageView ivLocation;
	private ImageView ivJobId;
    private ImageView ivPriority;
	private ImageView ivFlowForm,ivAssignForm;
	private ImageView ivPublinkForm;
	private TextView tvCust;
	private TextView tvJobId;
	private TextView tvJobStatus;
	private TextView tvProcStatus;
	private TextView tvLocation;
	private TextView tvContent;
	private TextView tvJobCategory;
	private TextView tvAssigned_user;
	private TextView tvDttmStart;
	private TextView tvDttmEnd;
	private TextView tvDeadline;
	private TextView tvEqu;
	private TextView tvFileAttach;
    private TextView tvJobDttmActual;
	private TextView tvAssignForm,tvFlowForm;
	private TextView tvPublinkForm;
	private TextView tvContractId;
	private TextView tvPiRoute;
	private AlertDialogHelper alertDialogHelper;
	private ItemJobsInfo itemJobsInfo;
	private List<ItemListData> lstDataListItem_phone = null;
	private FileTransferViewManager mFileViewObject;
	private ItemCustsInfo itemCustsInfo;
	private boolean isFromFlow = false;
	private String DEFAULT_ERROR_MSG = "";
	private boolean isEquQuery = false;
	private boolean isCustQuery = false;
	private emFunSet oFunSet = emFunSet.NoFun;//功能選單版本
	private boolean isRenewQuery=false;
	private boolean isPiJob=false;
	/**
	 * Menu set for the detail screen; the code is matched without regard to case and the index is
	 * kept beside it.
	 */
	public enum emFunSet {
		NoFun("NoFun",0), Manager("Manager",1), Equipment("Equipment",2);
		/**
		 * Returns null when no constant matches, so callers must handle a missing code;
		 * getCallFromByCode("manager") returns Manager.
		 */
		public static emFunSet getCallFromByCode(String type) {
			for(emFunSet c : emFunSet.values()) {
				if(c.getCode().equalsIgnoreCase(type)) {
					return c;
				}
			}
			return null;
		}
		public String getCode() {
			return code;
		}
		public int getIndex() {
			return index;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public void setIndex(int index) {
			this.index = index;
		}

		private String code;
		private int index;

		emFunSet(String code, int index) {
			this.code = code;
			this.index = index;
		}
	}


	/**
	 * The pi-job flag is worked out off the UI thread before the post, so the runnable reads a
	 * value already settled for this pass.
	 */
	private void refresh() {
		TraceUtility.traceData(TraceType.verbose, TAG, "refresh");
		isPiJob = false;
		// A job counts as a pi job only with a non-empty route serial and at least one pi
		// location; the pi route row and its count need both.
		if(itemJobsInfo != null && itemJobsInfo.getJob_pi_info()!= null
				&& !isEmptyString(itemJobsInfo.getJob_pi_info().getPi_route_sn())
				&& itemJobsInfo.getJob_pi_info().getPi_loc() != null
				&& itemJobsInfo.getJob_pi_info().getPi_loc().size() > 0){
			isPiJob = true;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Rows that depend on job data start hidden on every refresh so a row shown for an
				// earlier job never stays up when the new job lacks that field.
				rlEquipment.setVisibility(View.GONE);
				rlContractId.setVisibility(View.GONE);
				rlJobCategory.setVisibility(View.GONE);
				rlDttmStart.setVisibility(View.GONE);
				rlDttmEnd.setVisibility(View.GONE);
				rlDeadline.setVisibility(View.GONE);
				rlJobDttmActual.setVisibility(View.GONE);
				ivJobId.setVisibility(View.GONE);

				llTaskAction.setVisibility(View.VISIBLE);
					if (isEquQuery) {
						rlMessage.setVisibility(View.GONE);
						ivEquInfo.setVisibility(View.GONE);
					} else {
						rlMessage.setVisibility(View.VISIBLE);
						ivEquInfo.setVisibility(View.VISIBLE);
					}

					rlTaskFinish.setVisibility(View.GONE);
					rlTaskReport.setVisibility(View.GONE);

					rlFormQuery.setVisibility(View.VISIBLE);
					rlAssignForm.setVisibility(View.VISIBLE);
					ivAssignForm.setVisibility(View.GONE);
					rlFlowForm.setVisibility(View.VISIBLE);
					ivFlowForm.setVisibility(View.GONE);
					rlOptionalForm.setVisibility(View.GONE);//未啟用
					rlPublinkForm.setVisibility(View.GONE);
					ivPublinkForm.setVisibility(View.GONE);

					// A screen opened from a flow always falls back to NoFun, whatever menu set
					// was chosen before.
					if (isFromFlow){
						oFunSet = emFunSet.NoFun;
					}

					if (isCustQuery) {
						ivCustInfo.setVisibility(View.GONE);
					} else if (itemCustsInfo != null
							&& !isEmptyString(itemCustsInfo.getCust_code())) {
						// The phone list is built as a single-quoted JSON-like string for
						// ItemListData.convStringToList; two phones give
						// [{'key':'0',...},{'key':'1',...}] joined by AppConfig.strDOT.
						String strJsonData = "[";
						if (itemCustsInfo.getPhones() != null
								&& itemCustsInfo.getPhones().size() > 0) {
							for (int i = 0; i < itemCustsInfo.getPhones().size(); i++) {
								strJsonData += (i > 0 ? AppConfig.strDOT : "");
								strJsonData += "{'key':'"
										+ i
										+ "','subject':'"
										+ itemCustsInfo.getPhones().get(i)
										.getNumber()
										+ "','is_select':false}";
							}
							;
							// The closing bracket is only added when there is at least one phone,
							// and the list is only replaced then, so with no phones
							// lstDataListItem_phone keeps its earlier value.
							strJsonData += "]";
							TraceUtility.traceData(TraceType.verbose, TAG,
									"syncTime.strJsonData = " + strJsonData);
							lstDataListItem_phone = ItemListData
									.convStringToList(strJsonData);
							ivCustPhone.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE rather than GONE keeps the icon's space so the row layout
							// does not shift.
							ivCustPhone.setVisibility(View.INVISIBLE);
						}

						if (!isFromFlow){
							ivCustInfo.setVisibility(View.VISIBLE); // visible
						}else{
							ivCustInfo.setVisibility(View.GONE);
						}
					} else {
						ivCustInfo.setVisibility(View.INVISIBLE); // invisible
					}

					if (itemJobsInfo != null) {
				        if(isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority)){
                            // Any priority value other than 2, 1 or -1 hides the icon, so unknown
                            // values show as normal.
                            if(itemJobsInfo.getPriority() == 2){//#2->最優先，#1->優先，#0(null)->普通，#-1->延後
                                ivPriority.setVisibility(View.VISIBLE);
                                ivPriority.setImageResource(R.drawable.top_priority);
                            }else if (itemJobsInfo.getPriority() == 1) {
                                ivPriority.setVisibility(View.VISIBLE);
                                ivPriority.setImageResource(R.drawable.high_priority);
                            } else if (itemJobsInfo.getPriority() == -1) {
                                ivPriority.setVisibility(View.VISIBLE);
                                ivPriority.setImageResource(R.drawable.low_priority);
                            } else {
                                ivPriority.setVisibility(View.GONE);
                            }
                        }else{
                            ivPriority.setVisibility(View.GONE);
                        }
						// The icon beside the job id is only touched when a renew relation exists;
						// otherwise it stays hidden from the reset above.
						if(isStringEqualsIgnoreCase(itemJobsInfo.getHas_renew_relation(), "Y")){
							if(isRenewQuery){
								ivJobId.setVisibility(View.GONE);
							}else {
								ivJobId.setVisibility(View.VISIBLE);
							}
						}
						if (!isEmptyString(itemJobsInfo.getJob_loc_lat())
								&& !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
							ivLocation.setVisibility(View.VISIBLE);
						} else {
							ivLocation.setVisibility(View.INVISIBLE); // invisible
						}

					if (isEmptyString(itemJobsInfo.getEqu_code())) {
						rlEquipment.setVisibility(View.GONE);
					} else {
						String showEqu = "";
						// 在設備的欄位中可能會有以DOT分隔複數值
						String[] arEquCode = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
						String[] arEquId = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
						String[] arEquName = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);
						// Codes, ids and names are only paired when all three lists have the same
						// length; otherwise a mismatch message is shown and the equipment info
						// button is hidden.
						if (arEquCode.length == arEquId.length && arEquCode.length == arEquName.length)
						{
							for (int i = 0; i<arEquCode.length; i++){
								showEqu = showEqu + getEquShowData(arEquCode[i],arEquId[i],arEquName[i]);
								// The separator and a space go between entries only, never after
								// the last one.
								showEqu = (i < arEquCode.length - 1) ? showEqu + AppConfig.strDOT + " " : showEqu;
							}
						}
						else
						{
							showEqu = getResources().getString(R.string.device_info_not_match);
							ivEquInfo.setVisibility(View.GONE);
							showToast(getResources().getString(R.string.device_info_not_match),Gravity.BOTTOM, true);
						}
						tvEqu.setText(showEqu);
						rlEquipment.setVisibility(View.VISIBLE);
					}

					if (isEmptyString(itemJobsInfo.getContract_id())) {
						rlContractId.setVisibility(View.GONE);
					} else {
						tvContractId.setText(itemJobsInfo.getContract_name()
								+ " (" + itemJobsInfo.getContract_id() + ")");
						rlContractId.setVisibility(View.VISIBLE);
					}

					// The header and date rows depend on the all-day and schedule flags: all-day
					// with a schedule shows start and end, all-day without one shows only the
					// deadline, and anything else shows start and end under the current title.
					if (isStringEqualsIgnoreCase(itemJobsInfo.getIs_all_day_job(), "Y")
							&& isStringEqualsIgnoreCase(itemJobsInfo.getHas_schedule(), "Y")) {
						tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_All));
						rlDttmStart.setVisibility(View.VISIBLE);
						rlDttmEnd.setVisibility(View.VISIBLE);
                    } else if (isStringEqualsIgnoreCase(itemJobsInfo.getIs_all_day_job(), "Y")
                            && isStringEqualsIgnoreCase(itemJobsInfo.getHas_schedule(), "N")){
					    tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_DL));
					    rlDeadline.setVisibility(View.VISIBLE);
                    } else {
						tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_Now));
						rlDttmStart.setVisibility(View.VISIBLE);
						rlDttmEnd.setVisibility(View.VISIBLE);
					}

					if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), "F")){
						rlJobDttmActual.setVisibility(View.VISIBLE);
					}


					String sAssignForm = getJobFormNameAll() ;
					if(isEmptyString(sAssignForm) ){
						rlAssignForm.setVisibility(View.GONE);
					}else{
						// Each separator in the form list is followed by a line break so every
						// form name goes on its own line.
						sAssignForm = sAssignForm.replace(AppConfig.strDOT,AppConfig.strDOT+ "\n");
					}
					tvAssignForm.setText(sAssignForm);

					String sFlowForm = getJobFlowNameAll();
					if(isEmptyString(sFlowForm)){
						rlFlowForm.setVisibility(View.GONE);
					}else{
						sFlowForm = sFlowForm.replace(AppConfig.strDOT,AppConfig.strDOT+ "\n");
					}
					tvFlowForm.setText(sFlowForm);

					if (itemJobsInfo.getPublinkform_count() > 0){
						// The goal count is the total less the filled and unfilled counts; for
						// example 10 total, 3 filled and 2 unfilled gives 5.
						int iPublinkTotalGoal = itemJobsInfo.getPublinkform_count() - itemJobsInfo.getPublinkform_filled_count() - itemJobsInfo.getPublinkform_unfilled_count();
						String sPublinkForm = getString(R.string.schedule_Detail_publink_form_info,
								String.valueOf(iPublinkTotalGoal),
								String.valueOf(itemJobsInfo.getPublinkform_unfilled_count()),
								String.valueOf(itemJobsInfo.getPublinkform_filled_count()));
						tvPublinkForm.setText(sPublinkForm);
						rlPublinkForm.setVisibility(View.VISIBLE);
					}
					else{
						rlPublinkForm.setVisibility(View.GONE);
					}

					tvCust.setText(itemJobsInfo.getCust_name());
					tvJobId.setText(itemJobsInfo.getJob_id());
					String strStatus = convertJobNoteStatus_aba(itemJobsInfo.getJob_status_code(),
							itemJobsInfo.getJob_status_desc());
					tvJobStatus.setText(strStatus);
					if (!isEmptyString(itemJobsInfo.getJob_proc_status_desc())) {
						String strProcStatus = " ("+itemJobsInfo.getJob_proc_status_desc()+")";
						tvProcStatus.setText(strProcStatus);
						tvProcStatus.setVisibility(View.VISIBLE);
					} else {
						String strProcStatus = "";
						tvProcStatus.setText(strProcStatus);
						tvProcStatus.setVisibility(View.GONE);
					}
					tvLocation.setText(itemJobsInfo.getJob_location());
					if(isPiJob){
						// The route label shows feedback done over total locations, such as "Route
						// A[2/5]"; the count uses job locations merged with data waiting to be
						// sent.
						String strPiRoute = itemJobsInfo.getJob_pi_info().getPi_route_name() +
								"["+countPiLocFeedback(margeItemJobPiLocWithSendData())+"/"+itemJobsInfo.getJob_pi_info().getPi_loc().size()+"]";
						tvPiRoute.setText(strPiRoute);
						rlPiRoute.setVisibility(View.VISIBLE);
					}else{
						rlPiRoute.setVisibility(View.GONE);
					}
					tvContent.setText(itemJobsInfo.getJob_content());
					if (isEmptyString(itemJobsInfo.getJob_tags())) {
						rlJobCategory.setVisibility(View.GONE);
					} else {
						rlJobCategory.setVisibility(View.VISIBLE);
						tvJobCategory.setText(itemJobsInfo.getJob_tags());
					}
					tvAssigned_user.setText(itemJobsInfo.getAssigned_user_str());
					// These two calls run on the values directly, unlike the null-tolerant checks
					// above, so both flags must be non-null here.
					boolean is_has_schedule = itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y");//有排程
					boolean is_allday_job = itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y");//跨日
					String tmpStart = itemJobsInfo.getJob_dttm_start();
					String tmpEnd = itemJobsInfo.getJob_dttm_end();
					String tmpDeadline = itemJobsInfo.getJob_deadline() ;
					// Start and end drop their time part only for all-day jobs that have a
					// schedule; the deadline is always shown as a date.
					if (is_has_schedule && is_allday_job) {
						tmpStart = DateTimeUtility.toDateString(tmpStart);
						tmpEnd = DateTimeUtility.toDateString(tmpEnd);
					}
					tmpDeadline = DateTimeUtility.toDateString(tmpDeadline);
					tvDttmStart.setText(tmpStart);
					tvDttmEnd.setText(tmpEnd);
					tvDeadline.setText(tmpDeadline);
                    // Actual start and end times are shown only for status F, matching the row
                    // made visible above.
                    if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), "F")){
                        tvJobDttmActual.setText(String.format(getResources().getString(R.string.schedule_Detail_Job_dttm_actual_data)
                                , itemJobsInfo.getJob_dttm_start_actual(), itemJobsInfo.getJob_dttm_end_actual()));
                    } else {
                        tvJobDttmActual.setText("");
                    }
					TraceType traceName = TraceType.verbose;
					TraceUtility.traceData(traceName, TAG, "itemJobsInfo.getJob_attach()");
					if (itemJobsInfo.getJob_attach() != null) { // Job 附件
						TraceUtility.traceData(traceName, TAG,
								"itemJobsInfo.getJob_attach().size()="
										+ itemJobsInfo.getJob_attach().size());
						if (itemJobsInfo.getJob_attach().size() == 0) { // 無檔案
							rlFileAttach.setVisibility(View.GONE);
						} else {
							putFileKey(itemJobsInfo.getJob_attach());
							// A single attachment is drawn inline with a thumbnail. Thumbnails are
							// switched off again right away so later file views made by the shared
							// manager do not get them.
							if (itemJobsInfo.getJob_attach().size() == 1) {
								llFileAttachSingle.setVisibility(View.VISIBLE);
								llFileAttachMulti.setVisibility(View.GONE);
								llFileAttachSingle.removeAllViews();
								mFileViewObject.setShowThumbnails(true);
								mFileViewObject.createFileView(itemJobsInfo
										.getJob_attach().get(0));
								mFileViewObject.setShowThumbnails(false);
							} else {
								// Two or more attachments show only a count message in place of
								// inline views.
								llFileAttachSingle.setVisibility(View.GONE);
								llFileAttachMulti.setVisibility(View.VISIBLE);
								tvFileAttach.setText(String.format(getResources()
										.getString(
												R.string.schedule_Detail_Job_attached_msg),
										itemJobsInfo.getJob_attach().size()));
								tvFileAttach.setVisibility(View.VISIBLE);
							}
							rlFileAttach.setVisibility(View.VISIBLE);
						}
					} else {
						rlFileAttach.setVisibility(View.GONE);
					}

					// Notes are cleared before they are added again so repeated refreshes do not
					// pile up duplicate rows.
					llTaskNote.removeAllViews();
					if (itemJobsInfo.getTrace_note() != null) { // 處理紀錄
						for (int iLoop = 0; iLoop < itemJobsInfo.getTrace_note().size(); iLoop++) {
							llTaskNote.addView(getView(itemJobsInfo.getTrace_note().get(iLoop),iLoop));
						}
						llTaskNote.setVisibility(View.VISIBLE);
					}
					} else {
						// With no job loaded, only the error dialog is shown; the menu setup and
						// loading close below still run.
						alertDialogHelper.showMessageDialog(getResources()
										.getString(R.string.dlg_ErrorTitle),
								DEFAULT_ERROR_MSG, true,
								AlertDialogHelper.MessageType.alert);
				}

				setFunList();
				closeLoading();
			}
		});
	}

}
