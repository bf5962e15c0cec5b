package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;

import app.attach.AttachImageHost;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;
import dialog.LocationServiceCallback;
import app.filecopy.ScopedMediaProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationServiceCallback, AttachImageHost {
	/**
	 * 拍影片、拍照、GPS、上傳附加檔任務流程
	 */
	public static final String TAG;
	private static String PHOTO_DIR;

	private ItemFormAttach gItemFormAttach = null;
	private List<ItemFormAttach> lstFormAttach = new ArrayList<>(); //附加影檔案list
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
	private ImageFileUtility imageFileUtility, imageFileUtility_formfix;
	private RelateImageLoader imageAttachRunner;
	private ArrayList<String> lstDelFile = new ArrayList<>(); //刪除附加影片檔名
	private boolean isImageShow = false;
	private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
	private boolean isFromCamera = true;
	private boolean isGetInfoByEXIF = false;//從相簿取出得到資訊 true
	private boolean noLocationPermisson = false;
	private MDSLocationService mdsLocationService;
	private boolean isHasLocation = false;
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
	private boolean isBaiduMap = false;
	private boolean isHasGooglePlayService = false;
	private boolean isLaunchCamera = false;
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;

	private WebView webViewImage;
	private TextView tvOriginal_g;
	private DynamicDataObject dynamicDataObject;
	private Handler mainHandler;
	private ExecutorService service;
	private String sGetPhotoItemPath = null;
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
	private String gsImageFilePath = "";
	private int iErrCount = 0;

	private Thread thead_GetPhotoItem, mThread_AttachFile;
	private int iRequestCode, iResultCode;
	private Intent intentResult;
	private Context mContext;
	private ItemPlace myItemPlace;
	private Dialog dialog;
	private AlertDialogHelper alertDialogHelper;
	private AppAsyncTask appAsyncTask;
	private Intent intent;
	private Bundle bundle;
	private boolean isSaveInstance = false;
	private boolean isSysRecovery = false;
	private boolean isReLoginCall = false;
	private EmployeeDataTask nowEmployeeDataTask = EmployeeDataTask.none;
	private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

	private ProgressDialogHelper rateDialog;
	private ItemJobForm itemJobForm;
	private AppMain appMain;

	@Override
	public void hideSoftInputWindowRunner(Context context, View view) {
		this.hideSoftInputWindow(this.mContext, view);
	}

	ActivityResultLauncher<Intent> mGetResult;

	/**
	 * 拍影片
	 */
	protected void doTakeVideo() {
		// 調用自定義Camera拍攝影片
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
		try {
			Intent in = new Intent();
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.setClass(mContext, VideoCapture.class);
			mGetResult.launch(in);
		} catch (ActivityNotFoundException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo." + "ActivityNotFoundException=" + e.toString());
			this.showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
		}
	}

	/**
	 * 拍照
	 */
	protected void doTakePhoto() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
		isGetInfoByEXIF = false;//從相機取出圖像無 EXIF
		isFromCamera = true;
		// A missing watermark_camera key keeps the current watermark data. Only a value present
		// and not "Y" (case-insensitive) clears it. Because containsKey is checked first,
		// requireNonNull only throws if the key is stored with a null value.
		if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && !(Objects.requireNonNull(mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y"))) {
			infoItemAppWaterMarkData = null;//不加浮水印
		}

		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				List<String> listPermissionsNeeded = new ArrayList<>();
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					listPermissionsNeeded.add(Manifest.permission.CAMERA);
				}
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
					//android 9 or below
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
				}

				// isGetInfoByEXIF is set false at the top of this method, so this block always
				// runs here. Location permissions are only requested when the form wants
				// coordinates and the user has not already declined them.
				if (!isGetInfoByEXIF) {
					//有浮水印座標 GPS 權限
					boolean fineLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
					boolean coarseLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
					if (isHasLocation && !fineLocationGranted && !noLocationPermisson) {
						listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
					}
					if (isHasLocation && !coarseLocationGranted && !noLocationPermisson) {
						listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
					}
				}

				// Code 3023 is shared with the photo result in onActivityResult. Returning here
				// means nothing is launched until the permissions are granted and the method is
				// called again.
				if (!listPermissionsNeeded.isEmpty()) {
					ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 3023);
					return;
				}

				String sFilePath;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
					//android 10 or above
					ScopedMediaProvider mediaProvider = new ScopedMediaProvider(this);
					Uri fileUri = mediaProvider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
					sFilePath = fileUri.toString();
				} else {
					//android 9 or below
					String sDirName = PHOTO_DIR;
					File dir = FileUtility.getAlbumDir(sDirName);
					if (dir == null) {
						throw new IOException(sDirName + " Path fail!");
					}
					File file = new File(dir, getPhotoFileName());
					sFilePath = file.getAbsolutePath();
				}
				sGetPhotoItemPath = sFilePath;
				// The camera is launched immediately only when no coordinates are needed.
				// Otherwise the location block below launches it, either directly or after the
				// loading dialog.
				if (!isHasLocation || isGetInfoByEXIF) {//無座標 GPS 權限 拍照加浮水印
					launchCamera(sGetPhotoItemPath, isHasLocation);
				}
			} catch (ActivityNotFoundException | IOException e) {
				this.showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
			}

			// This block still runs after a caught IOException above, so the location service may
			// start even though the camera path failed.
			if (isHasLocation && !isGetInfoByEXIF) {
				// The location service is created and connected once, then reused on later photos.
				// onDestroy disconnects it.
				if (mdsLocationService == null) {
					if (isBaiduMap) {//CMap
						mdsLocationService = new OsmLocationService(schedule_dynamicpage_flow.this, this.GPSInfoTypeTypeBD, schedule_dynamicpage_flow.this, true);
					} else {//GMap
						if (isHasGooglePlayService) {
							mdsLocationService = new FusedLocationService(schedule_dynamicpage_flow.this, this.GPSInfoTypeTypeGoogle, schedule_dynamicpage_flow.this, true);
						} else { //no CMap,GMap,FMap
							// Without the Baidu setting or Google Play services there is no
							// provider, so no photo is taken on this path.
							showGooglePlayMissingMessage(mContext, true);
							return;
						}
					}
					mdsLocationService.connect();
				}

				if (mdsLocationService.isLocationEnabled()) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
					// With a known place, or with location permission refused, the camera is
					// launched now. Otherwise the loading dialog waits for a fix, and
					// isLaunchCamera is reset so the camera is launched only once.
					if ((myItemPlace != null) || noLocationPermisson) { //無位置列式 拍照加浮水印
						bundleLocationLaunchCamera();
					} else {//有位置列式 掛讀秒背景 拍照加浮水印
						isLaunchCamera = false;
						showLocationLoadingDialog();
					}
					// This avoids stacking a second request while one is still running.
					if (!mdsLocationService.isRequestingLocation()) {
						mdsLocationService.requestLocation();
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(schedule_dynamicpage_flow.this)
									.setTitle(R.string.dlg_ConfirmTitle)
									.setMessage(R.string.watermark_please_turn_on_gps)
									.setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											mdsLocationService.disconnect();
										}
									})
									.setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// The photo still goes ahead if the user continues
											// with GPS off, and this replacement text stands in
											// for the coordinates.
											String sErrorHint = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
											bundleLocationLaunchCamera(sErrorHint);
										}
									})
									.setCancelable(false)
									.show();
						}
					});
				}
			}
		} else {
			this.showOther(this.getResources().getString(R.string.schedule_note_photo_msgtitle),
					this.getResources().getString(R.string.schedule_note_photo_err_without_sd));
		}
	}

	/**
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.report_dynamicpage);
		mContext = this;
		initHeadBar(objectClickListener, R.string.report_Title_Empty, true, true);
		appAsyncTask = new AppAsyncTask(this, handler);
		alertDialogHelper = new AlertDialogHelper(this);
		rateDialog = new ProgressDialogHelper(this);
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		// Integer.valueOf throws NumberFormatException if the stored setting is not numeric. The
		// value 1 selects the OsmLocationService path.
		if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
			isBaiduMap = true;
		}

		// Play services are only probed for the Google map path. isHasGooglePlayService stays
		// false otherwise.
		if (!isBaiduMap) {
			//取得 API 狀態
			if (appMain.systemSettings.isGooglePlayServicesAvailable(mContext)) {
				isHasGooglePlayService = true;//no CMap but with GMap
			}
		}

		intent = getIntent();
		bundle = getIntent().getExtras();
		this.mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		// This pool is shared with the attachment image loader built below, and it is shut down in
		// onDestroy.
		service = Executors.newFixedThreadPool(3);
		//刷新權限註冊監聽器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExtendDataPermission");
		intentFilter.addAction("JobDataRefresh");
		// API 33 and above requires an explicit export flag, and the receiver is kept app-private.
		// It must be unregistered in onDestroy.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReflushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReflushReceiver, intentFilter);
		}
		this.showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);

		this.initItem();
		// This is built after initItem so that it receives the dynamicDataObject present at that
		// point.
		this.imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(this), this.service, this.dynamicDataObject);
		// The thread only posts back to the UI thread. As a result, setView, setListener and
		// initData run after onCreate returns, while the loading dialog is showing.
		Thread thread = new Thread() {
			@Override
			public void run() {
				((Activity) schedule_dynamicpage_flow.this.mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						schedule_dynamicpage_flow.this.setView();
						schedule_dynamicpage_flow.this.setListener();
						schedule_dynamicpage_flow.this.initData();
					}
				});
			}
		};

		thread.start();
	}

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
		// Setting the cancel flag first lets in-flight work sharing dynamicDataObject stop before
		// the resources below are released.
		dynamicDataObject.isCancelled = true;
		//回收 LoactionService
		if (mdsLocationService != null) {
			mdsLocationService.disconnect();
		}
		//清除WebView 對照存補檔機制
		if (!isSaveInstance) {
			this.clearSystemReleaseCache();
		}
		//刷新權限註冊監聽器
		unregisterReceiver(mReflushReceiver);
		//關閉存補檔Thread
		if (this.thead_GetPhotoItem != null && this.thead_GetPhotoItem.isAlive()) {
			this.thead_GetPhotoItem.interrupt();
		}
		stopThread(mThread_AttachFile);
		if (this.rateDialog != null) {
			this.rateDialog.closeAllRateDialog();
		}
		if (service != null) {
			// mainHandler is nulled with the pool, so getMainHandler returns null after destroy.
			service.shutdownNow();
			service = null;
			mainHandler = null;
		}
		this.setActionActivityOfflineDBObjectListener(null);
		appAsyncTask.setRelease();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera flag is cleared for every result, including cancel, so a new capture can
		// start.
		alreadyLaunchCamera = false;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Both the permission request code and the camera code deliver photo data here.
				case 3023:
				case 3021:
					runGetPhotoItem(requestCode, data);
					break;
				case 7002:
					runGetFileItem(data);
					break;
			}
		} else if (resultCode == 131) {
			((Activity) mContext).setResult(131);
			finish();
		} else if (resultCode == 114) {
			this.goSendBack();
		} else if (resultCode == 100 || resultCode == 106 || resultCode == 110 || resultCode == 112 || resultCode == 451) {
			//系統回收 onSaveInstanceState ,恢復只回 onActivityResult,onResume
			if (isSysRecovery) {//在 onResume 作業
				this.iRequestCode = requestCode;
				this.iResultCode = resultCode;
				this.intentResult = data;
			} else {
				setResultData(requestCode, resultCode, data);
			}
		} else if (resultCode == 996) {
			boolean isUserChange = false;
			if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
				isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
			}

			// On a user switch the form cache is dropped and 996 is passed up with the flag, so
			// the caller refreshes as well.
			if (isUserChange) {//使用者切換時重刷
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
				intent.putExtras(bundle);
				this.setResult(996, intent);
				if (dynamicDataObject.counter != null) {
					dynamicDataObject.releaseCounter();
				}
				clearCacheFormData();
				finish();
			} else {//出工退勤跳轉登入重呼叫origin api
				// These cases follow the declaration order of ApiJobStatus, and reordering the
				// enum changes which call is repeated after re-login. Both switches run, so an API
				// call and an employee task may both be re-issued.
				switch (nowApiJobStatus.ordinal()) {
					case 0:
						isReLoginCall = true;
						this.initData();
						break;
					case 1:
						isReLoginCall = true;
						sentFormData();
						break;
					case 2:
						isReLoginCall = true;
						callCalcLeaveHoursTask();
						break;
					case 3:
						isReLoginCall = true;
						callCalcOTHoursTask();
						break;
					case 4:
						isReLoginCall = true;
						chkSignFormStatus();
						break;
					default:
						closeLoading();
						break;
				}

				// These cases follow the declaration order of EmployeeDataTask.
				switch (nowEmployeeDataTask.ordinal()) {
					case 0:
						isReLoginCall = true;
						getGetEmployeeOtDetailsByYMTask();
						break;
					case 1:
						isReLoginCall = true;
						getEmployeeLeaveDetailsByYearTask();
						break;
					default:
						break;
				}
			}
		} else if (resultCode == 999) {
			AppUtility.EndApp(this, false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//region 視窗 GETTER/SETTER
	@Override
	public Context getAppContext() {
		return this.getApplicationContext();
	}

	@Override
	public AppMain getAppMain() {
		return ((AppMain) getApplicationContext());
	}

	public Context getUiContext() {
		return this;
	}

	@Override
	public boolean isImageShow() {
		return this.isImageShow;
	}

	public ItemFormAttach getGItemFormAttach() {
		return gItemFormAttach;
	}

	@Override
	public List<ItemFormAttach> getAttachList() {
		return lstFormAttach;
	}

	@Override
	public AlertDialogHelper getAlertDialogHelper() {
		return this.alertDialogHelper;
	}

	@Override
	public TextView getTvOriginalG() {
		return this.tvOriginal_g;
	}

	@Override
	public WebView getWebViewImage() {
		return this.webViewImage;
	}

	@Override
	public ImageFileUtility getImageFileUtility() {
		return this.imageFileUtility;
	}

	@Override
	public ImageFileUtility getImageFileUtilityFormFix() {
		return this.imageFileUtility_formfix;
	}

	@Override
	public List<ItemLoadImage> getLstItemLoadImage() {
		return this.lstItemLoadImage;
	}

	@Override
	public List<String> getLstDelFile() {
		return this.lstDelFile;
	}

	@Override
	public Map<String, List<ItemFormAttach>> getMapTableAttach() {
		return this.mapTableAttach;
	}

	@Override
	public Handler getMainHandler() {
		return mainHandler;
	}

	@Override
	public IAttachFormInfo getAttachFormInfo() {
		return itemJobForm;
	}

	@Override
	public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
		getImage(strUrlImage, strFilePathName, strIndex);
	}

	@Override
	public String getGsImageFilePath() {
		return gsImageFilePath;
	}

	@Override
	public void increaseImageErrorCount() {
		iErrCount++;
	}

	@Override
	public int getImageErrorCount() {
		return this.iErrCount;
	}

	@Override
	public int getImageErrorCountMax() {
		// This is the fixed limit the image loader compares against iErrCount. After 10 failed
		// images it is reached.
		return 10;
	}

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	public void goSendBack() {
		this.hideSoftInputWindow();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_JOBSN", itemJobForm.getJob_sn());
		bundle.putString("BUNDLE_FORMID", itemJobForm.getForm_id());
		intent.putExtras(bundle);
		// The result reuses the launching intent with the job serial and form id added. The
		// counter and cached form data are released before finish.
		this.setResult(114, intent);
		if (dynamicDataObject.counter != null) {
			dynamicDataObject.releaseCounter();
		}
		clearCacheFormData();
		finish();
	}

	//返回鍵等同點擊標題列左側按鈕
	@Override
	protected boolean handleBackPressed() {
		// Back behaves exactly like the title bar's left button, and the event is always reported
		// as consumed.
		rlLeft.performClick();
		return true;
	}
	//endregion
}
