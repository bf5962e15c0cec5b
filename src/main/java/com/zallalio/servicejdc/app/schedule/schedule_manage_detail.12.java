package com.zallalio.servicejdc.app.schedule;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class schedule_manage_detail extends AppBaseActivity {
	//////////////////////////////////////////////////////////////
	public static final String TAG;
	//////////////////////////////////////////////////////////////
	private Context mContext;
	private Intent intent;
	private Bundle bundle;
	//////////////////////////////////////////////////////////////
	private Handler mainHandler;
	private ExecutorService service;
	private AppMain appMain;
	//////////////////////////////////////////////////////////////
	private Thread mThread_Action;
	//////////////////////////////////////////////////////////////
	private ImageFileUtility imageFileUtility;
	private AlertDialogHelper alertDialogHelper;
	private ItemJobsInfo itemJobsInfo;
	private List<ItemAid> lstAid;
	private ImageView ivGetAllImage;
	private TextView tvGetAllImage;
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
	private int iLoadImageCount = 0;
	private boolean isLoadImage = false;
	private Dialog alertdig_action;
	private String chk_permission = "N";
	private String gsPhoneNumber = "";	// 要撥打電話的號碼
	private String gsImageFilePath = "";
	private String sASSIGNED_USER_SN = "";
	private boolean isPiJob = false;
	private int iErrCount = 0;
	private String gsAttachFileID = "";
	//////////////////////////////////////////////////////////////
	private ItemCancelJob itemCancelJob; //取消工單
	//////////////////////////////////////////////////////////////
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
											@NonNull int[] grantResults) {
		boolean isShouldShow = false;
		String sNoAcess = "";
		switch (requestCode) {
			// Request code 6211 dials whatever number is in gsPhoneNumber without checking
			// grantResults, so callPhone must cope with a denied permission itself.
			case 6211: // call phone
				callPhone(gsPhoneNumber);
				break;
			case 7000: // save photo
				// If request is cancelled, the result arrays are empty.
				if (permissions != null && grantResults != null) {
					// Assumes grantResults is at least as long as permissions; the two arrays are
					// read by the same index.
					for(int i=0; i < permissions.length; i++) {
						String permission = permissions[i];
						int grantResult = grantResults[i];
						if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							if(grantResult != PackageManager.PERMISSION_GRANTED) {
								sNoAcess += (sNoAcess.equalsIgnoreCase("")? "" : AppConfig.strDOT) + permissions[i];
							}
						}
						// A false rationale flag means the user chose not to be asked again, or
						// the permission was never requested, so the dialog is told to send the
						// user to settings rather than ask again.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
							isShouldShow = true; // 拒絕權限 是否不再詢問
						}
					}
				}
				// An empty permissions array means the request was interrupted, so it is treated
				// as a denial of storage access with no further prompting.
				if (permissions != null && permissions.length == 0){
					sNoAcess = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					isShouldShow = true; // 拒絕權限 是否不再詢問
				}

				// Only a grant of WRITE_EXTERNAL_STORAGE lets the save go ahead; other permissions
				// in the same request affect only the rationale flag.
				if(sNoAcess.equalsIgnoreCase("")){
					saveImageToSDCard(this, gsImageFilePath);
				}else{
					alertDialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),	sNoAcess, false, isShouldShow);
				}
				break;
			case 7001: // save attachment
				if (permissions != null && grantResults != null) {
					for(int i=0; i < permissions.length; i++) {
						String permission = permissions[i];
						int grantResult = grantResults[i];
						if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							if(grantResult != PackageManager.PERMISSION_GRANTED) {
								sNoAcess += (sNoAcess.equalsIgnoreCase("")? "" : AppConfig.strDOT) + permissions[i];
							}
						}
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
							isShouldShow = true; // 拒絕權限 是否不再詢問
						}
					}
				}
				if (permissions != null && permissions.length == 0){
					sNoAcess = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					isShouldShow = true; // 拒絕權限 是否不再詢問
				}

				if(sNoAcess.equalsIgnoreCase("")){
					// The attachment saved here is the one whose id was stored in gsAttachFileID
					// before the permission request; an empty returned message means the save
					// succeeded.
					String sErrMsg = callSaveFileToSDCardDownload(gsAttachFileID);
					if(!isEmptyString(sErrMsg)){
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert) ;
					}
				}else{
					// The attachment branch reuses the save-photo permission text, so both
					// requests show the same explanation to the user.
					alertDialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),	sNoAcess, false, isShouldShow);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	//////////////////////////////////////////////////////////////
	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
		super.onResume();
	}
	//////////////////////////////////////////////////////////////
	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// This flag marks the bundle as coming from a system-driven destroy, so a later onCreate
		// can tell a restore apart from a fresh launch.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
		outState.putString("BUNDLE_ASSIGNED_USER_SN", sASSIGNED_USER_SN);
		outState.putString("BUNDLE_P_SV_CHK_PERMISSION", chk_permission);
	}
	//////////////////////////////////////////////////////////////
	public void reflashJobContentAidData(ListView listView) {
		//////////////////////////////////////////////////////////////////
		MyAdapter adapter = null;
		// The old adapter is detached first, so an empty aid list leaves the list blank instead of
		// showing stale rows.
		listView.setAdapter(null);
		lstAid = AppUtility.baseDBHelper.getAidList(ItemAid.eAidType.vocab_content);
		if(lstAid == null){
			showToast(getResources().getString(R.string.schedule_detail_upd_content_aid_msg_empty), Gravity.CENTER);
			return;
		}
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		//////////////////////////////////////////////////////////////////
	}
	//////////////////////////////////////////////////////////////
	public void rotateView(boolean bVision) {
		if (bVision) {
			// Rotating from 360 to 0 degrees around the view's centre spins it counter-clockwise,
			// one turn every 2000 ms, until the animation is cleared.
			RotateAnimation mRotateAnimation = new RotateAnimation(360.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setDuration(2000);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			ivGetAllImage.setAnimation(mRotateAnimation);
			tvGetAllImage.setText(getResources().getString(R.string.src_uti_msgImageLoadWaiting));
			mRotateAnimation.startNow();
			ivGetAllImage.setVisibility(View.VISIBLE);
		} else {
			ivGetAllImage.setVisibility(View.GONE);
			tvGetAllImage.setText(getResources().getString(R.string.schedule_Detail_get_all_image));
			ivGetAllImage.clearAnimation();
			// Hiding the spinner is also what lets a new load start, because isLoadImage is
			// cleared only here.
			isLoadImage = false;
		}
	}
	//////////////////////////////////////////////////////////////
	public void runGetImageProcess(){
		// The error count restarts on each run, but the worker tasks change iErrCount and
		// iLoadImageCount from pool threads without any synchronisation.
		iErrCount = 0;
		TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess", "start");
		rotateView(true);
		for (int i = 0; i < lstItemLoadImage.size(); i++) {
			// Items that are already loading or already loaded are skipped, so calling this again
			// only retries items that are pending or failed. Each item that is queued adds one to
			// the pending count.
			if(!(lstItemLoadImage.get(i).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish ||
					lstItemLoadImage.get(i).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoading)){
				lstItemLoadImage.get(i).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
				iLoadImageCount++;
			}else{
				continue;
			}

			// The list index is captured here, so each worker and its UI posts depend on
			// lstItemLoadImage keeping its order and size while the work runs.
			final int intFinal = i;
			service.submit(new Runnable() {
				int iErrCountS = 0;
				@Override
				public void run() {
					TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "當前線程：", Thread.currentThread().getName());
					// View changes are posted to the main thread, because the download runs on an
					// executor thread and views must be touched only on the UI thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Drawable mDrawable = getResources().getDrawable(R.drawable.loadingimg);
							lstItemLoadImage.get(intFinal).getView().setImageDrawable(mDrawable);
						}
					});

					Map<String, Object> getImageResult = null;
					try {
						ItemTraceNoteAtt mItemTraceNoteAtt = (ItemTraceNoteAtt)lstItemLoadImage.get(intFinal).getItemAtt();
						final String strFileName = mItemTraceNoteAtt.getFile_id();
						final String att_thumbnail = mItemTraceNoteAtt.getAtt_thumbnail();
						String strSavePath = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;
						TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".getImage", "url=" + att_thumbnail);
						getImageResult = AppUtility.dataprocess.downloadImage(att_thumbnail, null,
								appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true),
								AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, strSavePath);
						// An empty ERRMSG means success. A result with no ERRMSG key throws a
						// NullPointerException here, which the catch below counts as a failure.
						if(getImageResult.get("ERRMSG").equals("")){
							Drawable bmp = (Drawable)getImageResult.get("IMAGE");
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.strFileName=" + strFileName);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									// Marking the thumbnail as downloaded and storing its file
									// name happen on the UI thread, together with the status
									// change to isLoadfinish.
									mItemTraceNoteAtt.setApp_is_download_tb("Y");
									mItemTraceNoteAtt.setAtt_path(strFileName);
									lstItemLoadImage.get(intFinal).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));
									lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
									// The text view for the original-size badge is stored as a tag
									// on the image view; it is shown only when a larger original
									// photo exists for this file.
									TextView tvOriginalSize = (TextView) lstItemLoadImage.get(intFinal).getView().getTag(R.id.tag_image_view_original);
									if(tvOriginalSize != null){
										if(imageFileUtility.isOriginalBigPhoto(strFileName)){
											tvOriginalSize.setVisibility(View.VISIBLE);
										}else{
											tvOriginalSize.setVisibility(View.GONE);
										}
									}
								}
							});
						} else{
							++iErrCountS;
							TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess：", "未知錯誤!");
						}

					}catch (Exception e){
						++iErrCountS;
						TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess：",
								getImageResult != null ? String.valueOf(getImageResult.get("ERRMSG")) : e.toString());
					}
					// Each task counts at most one failure, so iErrCount is the number of failed
					// images, not the number of failed attempts.
					if(iErrCountS > 0){
						iErrCount++;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								Drawable mDrawable = getResources().getDrawable(R.drawable.loadfail);
								lstItemLoadImage.get(intFinal).getView().setImageDrawable(mDrawable);
								lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
							}
						});
					}

					if(iErrCount > 10){
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					// The last task to finish hides the spinner. Because the count is not
					// synchronised, two tasks finishing at the same time can miss zero or reach it
					// twice.
					iLoadImageCount--;
					if(iLoadImageCount == 0){
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								rotateView(false);
							}
						});
					}
				}
			});
		}
		// If nothing was queued, the spinner is stopped at once, because no worker will reach zero
		// to stop it.
		if(iLoadImageCount == 0){
			rotateView(false);
		}
	}
	//////////////////////////////////////////////////////////////
	public void showCancelDialog(final Handler aHandler){
		alertdig_action = new Dialog(this, R.style.mydialog);
		FrameLayout dialogFrame = new FrameLayout(this);
		View alertView = LayoutInflater.from(this).inflate(R.layout.fragment_dialog_cancel_job, dialogFrame, false);
		TextView tvTitle = alertView.findViewById(R.id.fragment_dialog_cancel_job_tv_title);
		final EditText edtCancelContent = alertView.findViewById(R.id.fragment_dialog_cancel_job_edtCancelContent);
		final TextView tvContentCount = alertView.findViewById(R.id.fragment_dialog_cancel_job_tvContentCount);
		ImageButton ibExit = alertView.findViewById(R.id.fragment_dialog_cancel_job_ib_exit);
		LinearLayout llFinish = alertView.findViewById(R.id.fragment_dialog_cancel_job_ll_finish);
		Button btnFinish = alertView.findViewById(R.id.fragment_dialog_cancel_job_btn_finish);
		Button btnCancel = alertView.findViewById(R.id.fragment_dialog_cancel_job_btn_cancel);
		// The counter starts at "0/max", where max is the limit set in resources; the TextWatcher
		// below updates it as text changes.
		tvContentCount.setText("0/" + getResources().getInteger(R.integer.fragment_dialog_cancel_job_edtCancelContent_MaxLen));
		edtCancelContent.setText("");

		itemCancelJob = new ItemCancelJob();
		// Without a loaded job there is no job id to cancel, so the dialog is never shown.
		if(itemJobsInfo != null){
			itemCancelJob.setJob_sn(itemJobsInfo.getJob_sn());	// 工單作業碼預帶
			itemCancelJob.setReason("");
		}else{
			showToast(getResources().getString(R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
			return;
		}

		ibExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputWindow(schedule_manage_detail.this, v);
				Message message = new Message();
				// Message 2004 asks the handler to close the dialog without sending anything.
				// Message 2006, below, carries the cancel request as a string.
				message.what = 2004;
				aHandler.sendMessage(message);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputWindow(schedule_manage_detail.this, v);
				Message message = new Message();
				message.what = 2004;
				aHandler.sendMessage(message);
			}
		});
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputWindow(schedule_manage_detail.this, v);
				String cancelContent = edtCancelContent.getText().toString();
				// A reason made only of whitespace is refused, but the text that is sent keeps its
				// original spacing.
				if(cancelContent.trim().equalsIgnoreCase("")){
					showToast(schedule_manage_detail.this.getResources().getString(R.string.schedule_Detail_msg_cancel_content_empty), Gravity.BOTTOM);
					return;
				}
				itemCancelJob.setReason(cancelContent);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_CANCEL_JOB_DATA", ItemCancelJob.convItemToString(itemCancelJob));
				message.setData(bundle);
				message.what = 2006;
				aHandler.sendMessage(message);
			}
		});

		edtCancelContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s) {
				tvContentCount.setText(s.length() + "/" + getResources().getInteger(R.integer.fragment_dialog_cancel_job_edtCancelContent_MaxLen));
			}
		});

		alertdig_action.setContentView(alertView);
		// Touching outside the dialog or pressing back does not close it; only the exit, cancel
		// and finish buttons do.
		alertdig_action.setCanceledOnTouchOutside(false);
		alertdig_action.setCancelable(false);
		alertdig_action.show();
	}
	//////////////////////////////////////////////////////////////
	public void showJobMsgDialog(){
		if(itemJobsInfo == null) {
			showToast(getResources().getString(R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
			return;
		}
		// The launch happens on a new background thread, and only closeLoading is sent back to the
		// UI thread.
		mThread_Action = new Thread(){
			@Override
			public void run(){
				Bundle bundle = new Bundle();
				Intent i = new Intent();
				bundle.putString("BUNDLE_JobSn", itemJobsInfo.getJob_sn());		// 工單作業碼
				bundle.putSerializable("BUNDLE_NOTE_TYPE", ItemTraceNote.NoteType.JobMsg); //訊息細節
				bundle.putBoolean("BUNDLE_IS_SEND_ONLINE", true); //是否要發送
				bundle.putBoolean("BUNDLE_IS_FROM_MANAGER", true); //是否從主管進入
				bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
				i.putExtras(bundle);
				i.setClass(schedule_manage_detail.this, schedule_note.class);
				mGetResult.launch(i);
				runOnUiThread(() -> closeLoading());
			}
		};
		mThread_Action.start();
	}
	//////////////////////////////////////////////////////////////
	public void showReNewJob(String strSrcJobSn, List<ItemTemplateObject> itemTemplateObject, String Custom_SLA){
		String strDefDate = DateTimeUtility.getDateString(new Date());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_DEF_DATE", strDefDate);
		// The job type is chosen in order: a PI job first, then an equipment job if an equipment
		// code is set, otherwise a normal job. Here itemJobsInfo must not be null unless isPiJob
		// is true.
		if(isPiJob){
			bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.PI.getCode());
		}else if(!isEmptyString(itemJobsInfo.getEqu_code())){
			bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.EQU.getCode());
		}else{
			bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.JOB.getCode());
		}
		bundle.putString("BUNDLE_SRC_JOB_SN", strSrcJobSn);		// 父工單作業碼
		bundle.putString("BUNDLE_Custom_SLA", Custom_SLA);		// 客戶SLA
		bundle.putString("BUNDLE_TEMPLATE_DATA", ItemTemplateObject.convListToString(itemTemplateObject));		// 工單存在的模板
		bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		intent.putExtras(bundle);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing schedule_jobadd in the
		// task instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mContext, schedule_jobadd.class);
		// Request code 131 is how the result of the new job screen is recognised when it returns.
		startActivityForResult(intent, 131);
	}
	//////////////////////////////////////////////////////////////
}
