package com.zallalio.servicejdc.app.signing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

public class signing_detail extends AppBaseActivity implements PhotoSelectListener, AttachImageHost  {

    public static final String TAG = signing_detail.class.getSimpleName();
	private Handler uiHandler;
	private Thread pendingThread;
	private int pendingRequestCode, pendingResultCode;
	private Intent resultIntent;
	private Thread fileThread;
	private MDSLocationService locationService;
	private AppMain appMain;
	private AlertDialogHelper alertDialogHelper;
	private ProgressDialogHelper loadingCallback;
	private Intent intentData;
	private Context context;
	private Bundle arguments;
	private AppAsyncTask asyncTask, asyncTask2;
	private Button submitButton;
	
	private Button actionButton4;
	private ParamCancelDoc cancelParam;

	/**
	 * Sub layout
	 */
	private RelativeLayout rootLayout;
	private LinearLayout contentLayout2;

	// ** data members */
	private InfoGetDocDetail docDetail;
	private ItemDynamicForm dynamicForm = null;
	private ItemFormAttach formAttach = null;
	/** App file logic */
	private Map appFileMap = new HashMap();
	/** Current app file */
	ItemAppFile currentFile = null;

	private ExecutorService executor;
	private boolean locationOptional = false;
	private boolean photoLocationEnabled = false;
	private boolean locationSaveEnabled = false;
	private boolean useAltLocation = false;
	private boolean isSaveInstance = false;
	private boolean hasRestoreState = false;
	private boolean backToRoot = false;
	private boolean batchTableLoaded = false;
	
	/** File action type */
	private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

	// ** fixed data members */
	private ParamGetDocDetail docDetailParam;

	// ** utilities */
	DynamicDataObject dynamicData;
	ImageFileUtility imageFileUtility;

	private NowApiJobStatus apiJobStatus = NowApiJobStatus.none;

	private String currentHtmlPath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		TraceUtility.TraceType logType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(logType, TAG + "-onActivityResult", "onActivityResult");
		TraceUtility.traceData(logType, TAG + "-onActivityResult", "requestCode=" + requestCode);
		TraceUtility.traceData(logType, TAG + "-onActivityResult", "resultCode=" + resultCode);
		alreadyLaunchCamera = false;

		switch (resultCode) {
		case Activity.RESULT_OK:
			TraceUtility.traceData(logType, TAG, "onActivityResult.requestCode=" + requestCode);
			// Both photo request codes share one handler, which is given the code so it can tell
			// the two sources apart.
			if (requestCode == 3023 || requestCode == 3021) {
				runGetPhotoItem(requestCode, intent);
			} else if (requestCode == 7002) {
				runGetFileItem(intent);
			}
			break;

		case 100:
		case 451:
		case 106:
		case 107:
		case 108:
		case 110:
		case 111:
		case 112:
			// While saved state is still being restored the result cannot be applied yet, so it is
			// stored in the pending fields and only the latest one is kept.
			if(hasRestoreState) {
				pendingRequestCode = requestCode;
				pendingResultCode = resultCode;
				resultIntent = intent;
			} else {
				setResultData(requestCode, resultCode, intent);
			}
			break;

		case 200:
		case 201:
		case 205:
			exitForm();
			break;

		case 202:
		case 1200:
			if(this.docDetail != null) {
				InfoGetDocDetail rec = this.docDetail;
				List<ItemCc_list_for_reply> list = rec.getCc_list_for_reply();
				// More than one reply entry means the document stays open and is reloaded; one
				// entry, none or a null list closes the form. A null docDetail does nothing at
				// all.
				if(list != null && list.size() > 1) {
					callDataDetailTask(docDetailParam);
				} else { // Exit flow
					exitForm();
				}
			}
			break;

		// Result 996 covers two cases: the login was switched, or it was kept and the interrupted
		// server call should be retried.
		case 996: /** Change user login */
			boolean isChange = false;
			if (intent != null && intent.hasExtra("BUNDLE_IS_USER_CHANGE")) {
				isChange = intent.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
			}
			
			// On a user change the flag is passed back up with 996 so every caller can also unwind
			// to the root.
			if (isChange) {
				backToRoot = true;
				Intent returnIntent = new Intent();
				Bundle args2 = new Bundle();
				args2.putBoolean("BUNDLE_IS_USER_CHANGE", isChange);
				returnIntent.putExtras(args2);
				setResult(996, returnIntent);
				if(dynamicData.countUtilities != null) {
					dynamicData.releaseCounter();
				}
				clearCacheFormData();
				
				finish();
			} else {
				// The status is reset to none before the retry, so a second 996 result cannot
				// repeat the same call.
				switch (apiJobStatus) {
				case cancel_doc:
					apiJobStatus = NowApiJobStatus.none;
					cancelDoc(cancelParam, false);
					break;
				case delete_doc:
					apiJobStatus = NowApiJobStatus.none;
					deleteDoc(docDetailParam.getId(), false);
					break;
				case get_doc_detail:
					/** Refresh forms */
					apiJobStatus = NowApiJobStatus.none;
					callDataDetailTask(docDetailParam);
					break;
				default:
					closeLoading();
					break;
				}
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.signing_detail);
		context = signing_detail.this;

		/** Initialize headbar layout */
		initHeadBar(clickListener, R.string.report_Title_Empty, true, true);

		asyncTask = new AppAsyncTask(this, taskHandler);
		alertDialogHelper = new AlertDialogHelper(this);
		loadingCallback = new ProgressDialogHelper(this);

		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}
		// The setting arrives as a string and only the value 1 turns on location saving; any other
		// number leaves it off, and a value that is not a number throws here.
		if (Integer.valueOf(this.appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)).intValue() == 1) {
			this.locationSaveEnabled = true;
		}
		
		// The alternate location path is used only when location saving is off.
		if (!this.locationSaveEnabled && this.appMain.systemSettings.isAltLocationRequired(context)) {
			this.useAltLocation = true;
		}
		
		intentData = getIntent();
		arguments = getIntent().getExtras();
		asyncTask2 = new AppAsyncTask(context, asyncHandler);

		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
			}
		}; // uiHandler
		executor = Executors.newFixedThreadPool(3);

		/** Register permission reflush receiver */
		IntentFilter pickPermission = new IntentFilter();
		pickPermission.addAction("ExtendDataPermission");
		// From Android 13 a receiver registered at runtime must declare whether it is exported;
		// this one only takes broadcasts from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(reflushReceiver, pickPermission, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reflushReceiver, pickPermission);
		}

		showLoading(context, LoadingMessage.msgLoadWaiting, false, null);

		// After a restore the image helper is built from the restored form id, before the worker
		// thread starts using it.
		if (hasRestoreState && (dynamicForm != null)) {
			imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Signing.name(), dynamicForm.getForm_id());
		}

		// Item setup and the detail fetch run off the main thread, and all view work is posted
		// back to it. initData always runs after setView and setListener, because both are queued
		// on the UI thread in that order.
		Thread anonymousThread = new Thread() {
			public void run() {
				initItem();
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						setView();
						setListener();
					}
				});

				// With restored state the document is not fetched again; the cached data is shown
				// as it is.
				if (hasRestoreState) {
					runOnUiThread(new Runnable() {
						public void run() {
							initData();
							closeLoading();
						}
					});
				} else {
					loadDocDetail();
					runOnUiThread(new Runnable() {
						public void run() {
							initData();
							closeLoading();
						}
					});
				}
			}
		};
		anonymousThread.start();
	} // onCreate

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
		// Marking the shared data as cancelled lets background work that is still running stop
		// before it touches a destroyed activity.
		dynamicData.cancelled = true;
		if (locationService != null) {
			locationService.stopLocationUpdates2();
		}
		// Cached data is kept when the instance state was saved, so a recreated activity can
		// restore it. onResume sets isSaveInstance back to false.
		if (isSaveInstance == false) {
			clearSystemReleaseCache();
		}

		/** Unregister permission reflush receiver */
		unregisterReceiver(reflushReceiver);

		if (pendingThread != null && pendingThread.isAlive()) {
			pendingThread.interrupt();
		}

		stopThread(fileThread);
		if (loadingCallback != null) {
			loadingCallback.closeAllRateDialog();
		}
		
		/** ExecutorService */
		if (executor != null) {
			// shutdownNow interrupts running tasks, and clearing the handler stops them from
			// posting to a dead UI.
			executor.shutdownNow();
			executor = null;
			uiHandler = null;
        }
		setActionActivityOfflineDBObjectListener(null);
		asyncTask.setRelease();
		asyncTask2.setRelease();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		String strList = "";
		boolean rationale = false;
		switch (requestCode) {
		case 3023:
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if (permission.equals(Manifest.permission.CAMERA)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					} else if(photoLocationEnabled && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationOptional = true;
						}
					} else if (photoLocationEnabled && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationOptional = true;
						}
					}

					// If the system will not show a rationale for any permission, that usually
					// means "don't ask again" was chosen, so the dialog is told to lead the user
					// to the settings.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
						rationale = true;
					}
				}
			}

			// An empty answer means the request was interrupted: report all required permissions
			if (permissions != null && permissions.length == 0) {
				String requiredList = Manifest.permission.CAMERA;
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
					requiredList = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
				}
				if (locationOptional) {
					strList = requiredList + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
				} else {
					strList = requiredList;
				}
				rationale = true;
			}
			
			// The camera opens only when no required permission was denied.
			if (strList.equalsIgnoreCase("")) {
				doTakePhoto();
			} else {
				if (locationOptional) {
					// Coarse location is appended here only after something was denied, so the
					// dialog lists it along with the other missing permissions.
					strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + Manifest.permission.ACCESS_COARSE_LOCATION);
				}
				// Cleared after use so a stale flag does not carry into the next request.
				locationOptional = false;
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), strList, false, rationale);
			}
			break;
		case 3021:
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if(photoLocationEnabled && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationOptional = true;
						}
					} else if (photoLocationEnabled && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationOptional = true;
						}
					}

					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
						rationale = true;
					}
				}
			}
			if (permissions != null && permissions.length == 0) {
				rationale = true;
			}

			// strList is never filled in the gallery case, so this path always ends in
			// doPickPhotoFromGallery, whatever location answer was given.
			if (!isEmptyString(strList)) {
				locationOptional = false;
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), strList, false, rationale);
			} else {
				doPickPhotoFromGallery();
			}
			break;
		case 7003:
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if (permission.equals(Manifest.permission.CAMERA)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					}

					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
						rationale = true;
					}
				}
			}

			// An empty answer is treated as a denial of CAMERA, so the dialog is shown instead of
			// opening the scanner.
			if (permissions != null && permissions.length == 0) {
				strList = Manifest.permission.CAMERA;
				rationale = true;
			}

			if (strList.equalsIgnoreCase("")) {
				showQRcodeScan();
			} else {
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), strList, false, rationale);
			}
			break;
		case 7002:
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];

					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					}

					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						rationale = true;
					}
				}
			}

			if (permissions != null && permissions.length == 0) {
				strList = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				rationale = true;
			}

			if (strList.equalsIgnoreCase("")) {
				doPickFileAction(fileActionType);
			} else {
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), strList, false, rationale);
			}
			break;

		case 7000 : 
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					} 
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						rationale = true;
					}
				}
			}

			if (permissions != null && permissions.length == 0) {
				strList = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				rationale = true;
			}

			if (strList.equalsIgnoreCase("")) {
				// currentHtmlPath must be set before the 7000 request is made, because this uses
				// its value once permission is granted.
				saveImageToSDCard(this, currentHtmlPath);
			} else {
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strList, false, rationale);
			}
			break;

		/** Save photo to download folder */
		case 7001 :
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					} 
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						rationale = true;
					}
				}
			}

			if (permissions != null && permissions.length == 0) {
				strList = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				rationale = true;
			}
			
			if (strList.equalsIgnoreCase("")) {
				// currentFile must be set before the 7001 request. A non-empty return is an error
				// message and is shown to the user.
				String errMessage = callSaveFileToSDCardDownload(currentFile);
				if (!isEmptyString(errMessage)) {
					// Alert dialog
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMessage, false, AlertDialogHelper.MessageType.alert);
				}
			} else {
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strList, false, rationale);
			}
			break;
		default:
			// Unknown request codes are passed to the base activity so that its own requests still
			// get their results.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	@Override
	public void onResume() {
		TraceUtility.TraceType logType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(logType, TAG + ".onResume", "onResume");
		
		isSaveInstance = false;
		if(locationService != null) {
			TraceUtility.traceData(logType, TAG, "mdsLocationService.isGPSRunning()= " + locationService.isGPSRunning());
			// Updates are resumed only if GPS tracking was started and then paused; it is never
			// started here.
			if(locationService.isGPSRunning()) {
				if(!locationService.isLocationEnabled()) { // Receiving location updates is paused
					locationService.resumeUpdates();
				}
			}
		}
		super.onResume();
	}
	
	/**
	 * Records which server call is waiting, so that after a login result (996) the same call can
	 * be sent again.
	 */
	public static enum NowApiJobStatus {
		get_doc_detail,
		send_forms,
		cancel_doc,
		delete_doc,
		syncDB,
		syncDBPermission,
		none;
	}
	
} // signing_detail Class
