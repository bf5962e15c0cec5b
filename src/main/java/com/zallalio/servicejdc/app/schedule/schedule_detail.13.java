package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.nfc.ItemNFCdata;
import com.zallalio.servicejdc.app.widget.nfc.NfcReader;
import app.dialog.FileTransferViewManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class schedule_detail extends AppBaseActivity implements AttendCallback {

	public final static String TAG = schedule_detail.class.getSimpleName();
	
	private NfcAdapter mNfcAdapter;
	private NfcReader nfcUtility;
	private String[][] mTechLists= null;
	private IntentFilter[] mFilters = null;
	private PendingIntent mPendingIntent = null;
	
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
	
	private ImageFileUtility imageFileUtility;

	private int iRequestCode, iResultCode;
	private Intent intentResult;
    private Context mContext;
    private Bundle bundle;
	private Intent intent;
	private Handler mainHandler;
	private ExecutorService service;
	
	private AlertDialogHelper alertDialogHelper;
	
	private AppAsyncTask appAsyncTask;
	
	private ProgressDialogHelper rateDialog;
	
	private boolean isEditNote = false;	// 判斷人員訊息是否有編輯狀態
	private boolean isJobDel = false;
	
	private String gsPhoneNumber = "";
	
	private List<ItemAid> lstAid;
	private String gsImageFilePath = "";
	
	private FileTransferViewManager mFileViewObject;
	
	private String strJOBSN = "";
	
	private AppMain appMain;
	
	private boolean isSysRecovery = false;
	
	private boolean isNFCReady = false;
	
	private boolean isNFCPause = false;
	
	private int iErrCount = 0;

	private String gsAttachFileID = "";
	
	private Thread mThread_Action, mThread_AttachFile;

	private AppAsyncTask.JobsInfoTask jobsInfoTask;

	private AppAsyncTask.GetJobAssignChangeListTask getJobAssignChangeListTask;

	private AppAsyncTask.GetJobCanDelAssignListTask getJobCanDelAssignListTask;

	private AppAsyncTask.GetImageTask getImageTask;

	private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onActivityResult.requestCode"), String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onActivityResult.resultCode"), String.valueOf(resultCode));

		switch (resultCode)
		{
			// Result code 110 is held while isSysRecovery is true. The request code, result code
			// and intent are stored so they can be applied later, instead of going straight to
			// setResultData.
			case 110:
				if(isSysRecovery){
					iRequestCode = requestCode;
					iResultCode = resultCode;
					intentResult = data;
				}else {
					setResultData(requestCode, resultCode, data);
				}
				break;

			case 995:
			case 999:
				break;

			case 6:
				finish();
				break;
			default:
				// After a job deletion, only refresh() runs. initData() and the nested result-code
				// handling below are skipped for this result.
				if (isJobDel) {
					refresh();
					break;
				}

				initData();
				// These inner codes are checked only after initData() has reloaded the data. Any
				// other code still reloads the data and does nothing more.
				switch (resultCode) {
					case 102:
						this.startTimer();
						isEditNote = true;
						refresh();
						break;
					case 105:
						isEditNote = true;
						break;
					case 113:
						if (data.hasExtra("BUNDLE_FLOW_SEND")) {
							refresh();
						}
						break;

					case 10000:
						// Result 10000 resets the job info for the current strJOBSN and passes
						// true to resetJobsInfo.
						resetJobsInfo(strJOBSN, true);
						break;
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onComplete() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNFCReady="+isNFCReady);
		scanNFC();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail);
		
		appMain = (AppMain) getApplicationContext();
		mContext = this;
		intent = getIntent();
		bundle = getIntent().getExtras();

		appAsyncTask = new AppAsyncTask(this, handler);
		alertDialogHelper = new AlertDialogHelper(this);
		rateDialog = new ProgressDialogHelper(this);
		mFileViewObject = new FileTransferViewManager(this);
		initHeadBar(objectClickListener, R.string.schedule_Title, true, true);

        IntentFilter filter = new IntentFilter();
	    filter.addAction("JobDataRefresh");

		// From API 33, a receiver registered at runtime must declare whether it is exported. This
		// one is registered as not exported, so only this app can send "JobDataRefresh".
		if(Build.VERSION.SDK_INT >= 33){
			registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(mReflushReceiver, filter);
		}
		
		mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};
		// Image downloads share this pool, so at most three thumbnails are fetched at once.
		service = Executors.newFixedThreadPool(3);

		initItem();
		setView();
		setListener();

		// The loading indicator must be shown on the UI thread. initData() runs on this background
		// thread so onCreate returns without waiting for it.
		new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(schedule_detail.this, LoadingMessage.msgLoadWaiting,false,null);
					}
				});
				initData();
			}
		}.start();
	
		
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts downloads that are still running. mainHandler is cleared in the
		// same block, so the service null check also guards it.
		if (service != null) {
			service.shutdownNow();
			service = null;
			mainHandler = null;
		}
		
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReflushReceiver);

		if(jobsInfoTask != null){
			jobsInfoTask.cancel(true);
		}

		if(getJobAssignChangeListTask != null){
			getJobAssignChangeListTask.cancel(true);
		}

		if(getJobCanDelAssignListTask != null){
			getJobCanDelAssignListTask.cancel(true);
		}

		if(getImageTask != null){
			getImageTask.cancel(true);
		}


		if(getFormDataListByJobTask != null){
			getFormDataListByJobTask.cancel(true);
		}

		clearAllLoading();

        appAsyncTask.setRelease();// appAsyncTask 釋放
		
		stopThread(mThread_AttachFile);
		
		if(rateDialog != null)
		{
			rateDialog.closeAllRateDialog();
		}
		stopThread(mThread_Action);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) // NFC感應時候
	{
		super.onNewIntent(intent);

		// The tag is parsed first, then the reader status is sent and NFC is closed. Closing
		// happens before the result is checked, so a scan that fails also ends the current NFC
		// session.
		ItemNFCdata itemnfc=nfcUtility.parseTag(intent, NfcReader.NFC_ACTIONS);
		nfcUtility.sendStatus(1);
		closeNFC();

		// An empty error message means the tag was read, so its UID is checked. Otherwise the
		// reader's message is shown as an alert.
		if (isEmptyString(itemnfc.getErrorMessage()))
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] onNewIntent.getTag_id1 = "+itemnfc.getUid());

			checkPiTagData(itemnfc.getUid());
		}
		else
		{
			alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), itemnfc.getErrorMessage(), false, AlertDialogHelper.MessageType.alert);
		}
	}

	@Override
	public void onPause() {
		pauseNFC();
		super.onPause();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		boolean dontAsk = false;
		String strDeniedList = "";
		String iPortType = "";

		switch(requestCode) {
			// camera permission for the QR code scan
			case 7003:
				iPortType = Manifest.permission.CAMERA;

				// A permission is added to the denied list only if it is the one this request
				// needs. dontAsk becomes true if any returned permission has no rationale to show,
				// meaning the user chose not to be asked again.
				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String permit = permissions[i];
						int ig = grantResults[i];

						if (permit.equals(Manifest.permission.CAMERA) && ig!=PackageManager.PERMISSION_GRANTED) {
							// Names of denied permissions are joined with AppConfig.strDOT, and
							// there is no separator before the first one.
							strDeniedList = strDeniedList+(strDeniedList.equalsIgnoreCase("")?"":AppConfig.strDOT)+permissions[i];
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permit)) {
							dontAsk = true;
						}
					}
				}

				// An empty permissions array means the request was cancelled before the user
				// answered. It is treated as a denial with "don't ask again" set.
				if(permissions != null && permissions.length == 0) {
					dontAsk = true;
					strDeniedList = iPortType;
				}

				// The scan continues only when nothing was denied. Otherwise the permission dialog
				// gets the denied list and the dontAsk flag.
				if(strDeniedList.equalsIgnoreCase("")) {
					showQRcodeScan();
				}else{
					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan),
							strDeniedList, false, dontAsk);
				}
				break;

			// storage permission for saving an attached file
			case 7001:
				String strDeniedList_EXPORT_FILE = "";
				String strMsg = getResources().getString(R.string.permission_msg_action_SavePhoto);
				boolean dontAsk_EXPORT_FILE = false;

				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String permit = permissions[i];
						int ig = grantResults[i];

						if (permit.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && ig!=PackageManager.PERMISSION_GRANTED) {
							strDeniedList_EXPORT_FILE = strDeniedList_EXPORT_FILE+(strDeniedList_EXPORT_FILE.equalsIgnoreCase("")?"":AppConfig.strDOT)+permissions[i];
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permit)) {
							dontAsk_EXPORT_FILE = true;
						}
					}
				}

				if(permissions != null && permissions.length == 0) {
					dontAsk_EXPORT_FILE = true;
					strDeniedList_EXPORT_FILE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				}

				if(strDeniedList_EXPORT_FILE.equalsIgnoreCase("")) {
					// A non-empty return value is an error message to show. An empty one means the
					// file was saved.
					String result = callSaveFileToSDCardDownload(gsAttachFileID);
					if(!isEmptyString(result)){
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
								result, false, AlertDialogHelper.MessageType.alert);
					}

				}else{
					alertDialogHelper.showPermissionMessageDialog(strMsg, strDeniedList_EXPORT_FILE, false, dontAsk_EXPORT_FILE);
				}
				break;

			// storage permission for saving an image
			case 7000:
				boolean dontAsk_SAVE_IMG = false;
				String strDeniedList_SAVE_IMG = "";
				String strMsg_SAVE_IMG = getResources().getString(R.string.permission_msg_action_SavePhoto);

				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String permit = permissions[i];
						int ig = grantResults[i];

						if (permit.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && ig!=PackageManager.PERMISSION_GRANTED) {
							strDeniedList_SAVE_IMG = strDeniedList_SAVE_IMG+(strDeniedList_SAVE_IMG.equalsIgnoreCase("")?"":AppConfig.strDOT)+permissions[i];
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permit)) {
							dontAsk_SAVE_IMG = true;
						}
					}
				}

				if(permissions != null && permissions.length == 0) {
					dontAsk_SAVE_IMG = true;
					strDeniedList_SAVE_IMG = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				}

				if(strDeniedList_SAVE_IMG.equalsIgnoreCase("")) {
					saveImageToSDCard(mContext, gsImageFilePath);
				}else{
					alertDialogHelper.showPermissionMessageDialog(strMsg_SAVE_IMG, strDeniedList_SAVE_IMG, false, dontAsk_SAVE_IMG);
				}
				break;

			// phone call permission
			case 6101:
				callPhone(gsPhoneNumber);
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		resumeNFC();

		if(isJobDel){
			isJobDel = false;
			refresh();
		}

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onSaveInstanceState"), "onSaveInstanceState");
		// The loading view is closed before the state is saved, so it is not left showing while
		// the activity is being stopped.
		closeLoading();
        super.onSaveInstanceState(outState);
    }

	public void pauseNFC() {
		// The paused flag is set even when dispatch was not active, so resumeNFC can tell that a
		// pause happened.
		this.isNFCPause = true;
		if (isNFCReady && mNfcAdapter!=null && !isFinishing()) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	public void reflashJobContentAidData(ListView lv_baseinfo_content_aid) {
		// The old adapter is cleared first, so a null aid list leaves the view empty rather than
		// showing stale rows.
		lv_baseinfo_content_aid.setAdapter(null);

        lstAid = AppUtility.baseDBHelper.getAidList(ItemAid.eAidType.vocab_content);

		if (lstAid==null) {
			showToast(getResources().getString(R.string.schedule_detail_upd_content_aid_msg_empty), 17);
			return;
		}

		MyAdapter adapter =  new MyAdapter(this);
		lv_baseinfo_content_aid.setAdapter(adapter);

	}

	public void resumeNFC() {
		// Foreground dispatch is re-enabled only after a pauseNFC call, and only when NFC is ready
		// and the activity is not finishing.
		if (isNFCPause) {
			this.isNFCPause = false;
			if (isNFCReady && mNfcAdapter != null && !isFinishing()) {
				mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
						mFilters, mTechLists);
			}
		}
	}

	public void runGetImageProcess() {
		iErrCount = 0;
		// Items that are finished or still loading are skipped. Failed items and items never tried
		// are loaded again, so calling this again retries only the failures.
		for(int i = 0; i < lstItemLoadImage.size(); i++){
			if(lstItemLoadImage.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish &&
				lstItemLoadImage.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoading){
				// The item is marked as loading before it is submitted, so a second call made
				// before the task starts does not queue it twice.
				lstItemLoadImage.get(i).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
				// The index is copied into a final variable so the inner classes can use it.
				final int intFinal = i;
				service.submit(new Runnable() {
					// This failure count belongs to one download task. iErrCount totals the
					// failures across all tasks started by this run.
					int iErrCountS = 0;
					@Override
					public void run() {
						// The placeholder image is posted to the main thread because views can
						// only be changed there.
						mainHandler.post(new Runnable() {

							@Override
							public void run() {

								Drawable drawable = getResources().getDrawable(
										R.drawable.loadingimg);
								lstItemLoadImage.get(intFinal).getView().setImageDrawable(drawable);
							}
						});

						try {
							String att_thumbnail = ((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt()).getAtt_thumbnail();

							final String strFileName = ((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt()).getFile_id();
							String filepath = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;

							Map<String, Object> map = AppUtility.dataprocess.requestImage(att_thumbnail,null, appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true), AppApiUtility.AppAsyncTaskCode.tc_GetImage,null,filepath);

							// An empty ERRMSG in the returned map means the download worked and
							// "IMAGE" holds the drawable.
							if (map.get("ERRMSG").equals("")) {
								final Drawable bmp = (Drawable) map.get("IMAGE");

									mainHandler.post(new Runnable() {

									@Override
									public void run() {

										// 標注資料已下載
										((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt()).setApp_is_download_tb("Y");
										((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt()).setAtt_path(strFileName);

										// 圖片小張圖片
										lstItemLoadImage.get(intFinal).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));


										// 存到DB
										AppUtility.baseDBHelper.updateTraceNoteAtt((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt());

										TextView tv_baseinfo_schedule_align_job_photo_type
												= (TextView)lstItemLoadImage.get(intFinal).getView().getTag(R.id.tag_image_view_original);
										if(tv_baseinfo_schedule_align_job_photo_type!=null){
											// The "original" label is shown only when a full-size
											// photo exists for this file.
											if(imageFileUtility.isOriginalBigPhoto(strFileName)){
												tv_baseinfo_schedule_align_job_photo_type.setVisibility(View.VISIBLE);
											}else{
												tv_baseinfo_schedule_align_job_photo_type.setVisibility(View.GONE);
											}
										}

										// The status becomes finished only after the view and the
										// DB have been updated.
										lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
									}
								});
							}else{
								iErrCountS++;

							}
						} catch (Exception e) {
							iErrCountS++;
						}

						// A failure shows the fail image and sets isLoadFail, which makes the item
						// eligible for the next runGetImageProcess call.
						if(iErrCountS>0){
							iErrCount++;
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									Drawable drawable = getResources().getDrawable(
											R.drawable.loadfail);
									lstItemLoadImage.get(intFinal).getView().setImageDrawable(drawable);

									lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
								}});
						}
						if(iErrCount>10){
							mainHandler.post(new Runnable() {

								@Override
								public void run() {

								}});
						}
					}
				});
			}
		}
	}

	
	public void scanNFC()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] scanNFC()");

		// The NFC dialog is shown first, then foreground dispatch routes tag intents to
		// onNewIntent.
		if(isNFCReady())
		{
			nfcUtility.showDialog(null, null);
			if (mNfcAdapter!=null && !isFinishing())
			{
				try
				{
					mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
				}
				catch (IllegalStateException e)
				{
					// enableForegroundDispatch throws IllegalStateException when the activity is
					// not in the foreground. That message is passed to the reader as status 100.
					nfcUtility.sendStatusMessage(100, e.getMessage());
				}
			}
		}
	}
	

}
