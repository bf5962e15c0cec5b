package com.zallalio.servicejdc.app.custhist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.DensityUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenu;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuCreator;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuItem;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

import app.dialog.LocationCallback2;

public class custhist_cust_proc extends AppBaseActivity
		implements LocationCallback2
{

	private static final String logTag;


	private AppMain appMain;
	private Context context;
	private Intent intent;
	private Bundle bundle;
	private AlertDialogHelper alertDialogHelper;
	private DynaObj dynaObj;
	private AppAsyncTask asyncTask;
	private AppAsyncTask.GetUserListTask userListTask;
	private AppAsyncCall asyncCall;
	private AppAsyncTask.GetLocationTask locationTask;
	private Handler handler;
	private ExecutorService executor;

	private int imgRequestCode;
	private boolean isSysRecovery = false;
	private boolean dirty = false;
	/**
	 * -1 means no value is selected. The value is saved and restored under
	 * BUNDLE_iNowProcValueIdx.
	 */
	private int selectedIndex = -1;

	private boolean isConfirm = false;

	private int savedRequestCode;
	private int savedResultCode;
	private Intent launchIntent;

	private AppBaseActivity.ProgressDialogHelper activityResultCallback;

	private SwipeMenuListView listView;

	private boolean needLocation = false;
	private boolean isReadOnly = false;

	private String cameraFilePath = null;
	private String[] imagePathArray = null;

	private ItemAppFile currentFile = null;
	private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;

	private JSONObject jsonData = null;

	private String currentImageHtml = "";

	//for Async Call
	private Thread bkJobNetwork;

	private emCustPage currentPage = emCustPage.none;

	private List itemList = new ArrayList<>();

	public void initSwipeMenu() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			private void addDeleteItem(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

				deleteItem.setBackground(R.drawable.swipe_bg_red);

				// The delete action is 70 dp wide, converted to pixels for the current screen
				// density.
				deleteItem.setWidth(DensityUtility.dpToPx(custhist_cust_proc.this.context, 70));

				deleteItem.setIcon(R.drawable.ic_swipe_delete);

				menu.addMenuItem(deleteItem);
			}

			@Override
			public void create(SwipeMenu menu) {

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"SwipeMenuCreator.create.menu.getViewType: "+ menu.getViewType());

				// Every row type gets the same single delete item, whatever menu.getViewType()
				// returns.
				addDeleteItem(menu);

			}
		};

		listView.setMenuCreator(creator);

	}

	@Override
	protected boolean handleBackPressed() {
		// Back is always handled by goBack, and returning true stops the default back behaviour.
		goBack();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.requestCode=" + String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.resultCode=" + String.valueOf(resultCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.isSysRecovery=" + String.valueOf(isSysRecovery));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.data is null=" + String.valueOf(data == null));

		// While the activity is being restored, the result is only stored in savedRequestCode,
		// savedResultCode and launchIntent, so it can be applied after the restore. Otherwise it
		// is handled at once through setResultData.
		if (isSysRecovery) {
			savedRequestCode = requestCode;
			savedResultCode = resultCode;
			launchIntent = data;
		} else {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.resultCode.setResultData");
			setResultData(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custhist_cust_proc);
		appMain = ((AppMain) this.getApplicationContext());
		context = this;

		intent = this.getIntent();
		bundle = getIntent().getExtras();

		asyncTask = new AppAsyncTask(context, asyncResultHandler);
		alertDialogHelper = new AlertDialogHelper(context);
		asyncCall = new AppAsyncCall(context, asyncResultHandler);

		activityResultCallback = new ProgressDialogHelper(context);

		this.initHeadBar(clickListener, R.string.dlg_EmptyTitle, true, true);


		// Cached state is restored before the views and data are set up, so initItem and setView
		// can see the recovered fields.
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
 		}


		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}
		};

		// Background work is limited to three pool threads at once.
		executor = Executors.newFixedThreadPool(3);

		initItem();

		setView();


		setListener();


		//async init
		bkJobNetwork = new Thread(){
			@Override
			public void run() {
				((Activity) context).runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								showLoading(custhist_cust_proc.this,AppBaseActivity.LoadingMessage.msgLoadWaiting,false,null);
							}
						});

				initData();

				custhist_cust_proc.this.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								closeLoading();
							}
						});

			}
		};
		bkJobNetwork.start();


	}



	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onDestroy","onDestroy");

		// The loader thread is interrupted if it is still running. This only stops initData if
		// initData responds to interruption.
		if (bkJobNetwork != null && bkJobNetwork.isAlive()) {
			bkJobNetwork.interrupt();
			bkJobNetwork = null;
		}

		if (userListTask != null){
			userListTask.cancel(true);
		}

		// handler is cleared together with the executor, so any later code must null-check both.
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
			handler = null;
		}

		// Both async helpers are released here, after the background work above has been stopped.
		asyncTask.setRelease();
		asyncCall.release();


		super.onDestroy();

	}




	@Override
	public void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onPause","onPause");
		super.onPause();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		boolean showPermanetlyMsg;

		String strDeniedPermissions;

		boolean hasPermanentlyDenied;

		switch (requestCode)
		{
			// camera
			case 3023 :
				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					// This indexes grantResults by the same i as permissions, so both arrays must
					// have the same length.
					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.CAMERA)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								// Denied names are joined with AppConfig.strDOT, with no separator
								// before the first one. For example, CAMERA followed by
								// WRITE_EXTERNAL_STORAGE gives "CAMERA" + strDOT +
								// "WRITE_EXTERNAL_STORAGE".
								strDeniedPermissions = strDeniedPermissions +  (strDeniedPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strDeniedPermissions = strDeniedPermissions +  (strDeniedPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						} else if (needLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								isReadOnly = true;
							}
						} else if (needLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								isReadOnly = true;
							}
						}

						// This check runs for every permission in the result, granted or not. A
						// granted permission for which no rationale is shown still sets
						// hasPermanentlyDenied, and that only changes the wording of the dialog
						// when something else was denied.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}


				// An empty permissions array means the request was interrupted and no answer came
				// back. It is treated as a permanent denial of everything the request needs.
				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
						// On API 28 and lower the camera request also covers
						// WRITE_EXTERNAL_STORAGE, so both names are reported, joined by
						// AppConfig.strDOT. On newer versions only CAMERA is reported.
						if (Build.VERSION.SDK_INT <= 28) {
							strDeniedPermissions = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
						} else {
							strDeniedPermissions = Manifest.permission.CAMERA;
						}
					}
				}

				if (strDeniedPermissions.equalsIgnoreCase("")) {
					doTakePhoto();
				}
				else {
					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), strDeniedPermissions, false, showPermanetlyMsg);
				}
				break;

			// gallery
			case 3021 :
				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						// For the gallery request, only the location permissions are checked, and
						// nothing is ever added to strDeniedPermissions. As a result,
						// doPickPhotoFromGallery runs whenever this branch is reached.
						if (needLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								isReadOnly = true;
							}
						} else if (needLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								isReadOnly = true;
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}

				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
					}
				}

				if (isEmptyString(strDeniedPermissions)) {
					doPickPhotoFromGallery();
				}
				else {
					// isReadOnly is cleared before the denial dialog is shown.
					isReadOnly = false;

					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), strDeniedPermissions, false, showPermanetlyMsg);
				}

				break;

			// save image to SD card
			case 	7000 :

				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strDeniedPermissions = strDeniedPermissions +  (strDeniedPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}


				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
						strDeniedPermissions = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					}
				}

				if (strDeniedPermissions.equalsIgnoreCase("")) {
					saveImageToSDCard(this.context, currentImageHtml);
				}
				else {
					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strDeniedPermissions, false, showPermanetlyMsg);
				}

				break;

			// save file to SD card download folder
			case 	7001 :

				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strDeniedPermissions = strDeniedPermissions +  (isEmptyString(strDeniedPermissions) ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}


				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
						strDeniedPermissions = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					}
				}

				// The result of callSaveFileToSDCardDownload is treated as an error message. An
				// empty message means the save succeeded and no dialog is shown.
				if (isEmptyString(strDeniedPermissions)) {
					String msgError = callSaveFileToSDCardDownload(currentFile);

					if (!isEmptyString(msgError)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), msgError, false, AlertDialogHelper.MessageType.alert);
					}
				}
				else {
					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strDeniedPermissions, false, showPermanetlyMsg);
				}

				break;

			// add attached file
			case 7002 :

				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strDeniedPermissions = strDeniedPermissions +  (isEmptyString(strDeniedPermissions) ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}


				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
						strDeniedPermissions = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					}
				}

				if (isEmptyString(strDeniedPermissions)) {
					// This repeats the pending file action with the fileActionType that was stored
					// before the permission request.
					doPickFileAction(fileActionType);
				}
				else {
					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), strDeniedPermissions, false, showPermanetlyMsg);
				}

				break;


			// Request codes this screen does not own are passed to the base activity.
			default :
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}


	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onResume","onResume");
		super.onResume();
 	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;

		TraceUtility.traceData(traceType, logTag,"onSaveInstanceState");
		TraceUtility.traceData(traceType, logTag,"onSaveInstanceState.BUNDLE_IS_CUST_MDIFY=" + dirty);
		TraceUtility.traceData(traceType, logTag,"onSaveInstanceState.BUNDLE_CACHE_PAGE=" + currentPage.ordinal());
		TraceUtility.traceData(traceType, logTag,"onSaveInstanceState.BUNDLE_CACHE_iNowProcValueIdx=" + selectedIndex);

		saveCacheWhenSystemRelease();

		outState.putBoolean("BUNDLE_IS_CUST_MDIFY", dirty);
		// The page is stored by its enum ordinal. Reordering emCustPage changes what a saved
		// ordinal points to on restore.
		outState.putInt("BUNDLE_CACHE_PAGE", currentPage.ordinal());
		outState.putInt("BUNDLE_iNowProcValueIdx", selectedIndex);

		// This marks the saved state as coming from a system-initiated destroy, so the restore
		// path can tell it apart from a fresh launch.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);

		// The confirm flag is saved only when dynaObj exists. It is taken from the current
		// modification state of dynaObj, not from the earlier isConfirm value.
		if (dynaObj != null) {
			isConfirm = dynaObj.isModified();
			outState.putBoolean("BUNDLE_CACHE_isConfirm", isConfirm);
		}

		outState.putInt("BUNDLE_IMG_REQUEST_CODE", imgRequestCode);
		// The camera path and image path array are written only when they are non-null, so on
		// restore a missing key means the value was null.
		if (cameraFilePath != null) {
			outState.putString("BUNDLE_IMG_PATH", cameraFilePath);
		}


		if (imagePathArray != null) {
			outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", imagePathArray);
		}

		super.onSaveInstanceState(outState);

	}



}
