package com.zallalio.servicejdc.app.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.webkit.WebViewCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class setting_copyright extends AppBaseActivity {

	/**
	 * Prefix for every trace entry written by this activity.
	 */
	private final static String TAG = "setting_copyright";

	// OBJECT
	private Context mContext;

	/**
	 * Set in onCreate and read by initData to get the version name from systemSettings.
	 */
	private AppMain appMain;
	/**
	 * Created in onCreate for this activity; shows export outcomes and missing-permission
	 * messages.
	 */
	private AlertDialogHelper alertDialogHelper;
	// 接受上一页面传递过来的值，用于获取传递过来的值。
	private Intent intent;
	/**
	 * Extras of the launching intent; null when the intent carries none.
	 */
	private Bundle bundle;
	// OBJECT - TextView
	private TextView tvAppVer;

	private TextView tvCopyright;
	// OBJECT - ImageView
	private ImageView ivLeft;
	/**
	 * Export button; setView makes it INVISIBLE rather than GONE, so it keeps its place in the
	 * title bar.
	 */
	private ImageView ivRight;

	// OBJECT - 静态标签内容
	private LinearLayout llCopyRightPrivacy;
	private LinearLayout llCopyRightService;
	// OBJECT - 反馈问题
	private LinearLayout llCopyRightFeedback;
	// OBJECT - APP备案
	private LinearLayout llCopyRightAppICP;

	// 点击事件。
	private final View.OnClickListener objectClickListener = v -> {
		// Dispatches on the clicked view's id; an id with no case does nothing.
		switch (v.getId()) {
			case R.id.setting_copy_right_ivLeft:
				// 左侧返回按钮。
				goBack();
				break;
			case R.id.setting_copy_right_ivRight:

				// Only opens a confirmation dialog; the export runs from the dialog's positive
				// button.
				showExportDBDialog();
				break;

			case R.id.setting_copy_right_llCopyRightPrivacy:
				showHelp(AppUtility.emHelpType.CopyRightPrivacy);
				break;

			case R.id.setting_copy_right_llCopyRightService:
				showHelp(AppUtility.emHelpType.CopyRightService);
				break;

			case R.id.setting_copy_right_llCopyRightFeedback:
				Intent intent_setting_feedback = new Intent();
				intent_setting_feedback.setClass(mContext, setting_feedback.class);
				// Started through mGetResult, so the feedback screen's result comes back to the
				// registered callback.
				this.mGetResult.launch(intent_setting_feedback);
				break;
			case R.id.setting_copy_right_llCopyRightAppICP:
				// 打开APP备案查询网页。
				Intent appICP_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/"));
				// NO_HISTORY keeps the browser page from staying in the task history once the user
				// leaves it.
				appICP_intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				try {
					startActivity(appICP_intent);
				} catch (android.content.ActivityNotFoundException e) {
					// startActivity throws when no installed app handles ACTION_VIEW for the link,
					// so a toast and a debug trace replace a crash.
					showToast(getResources().getString(R.string.setting_CopyRight_no_browser), Gravity.CENTER);
					TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
							"Web Browser is not installed.");
				}
				break;
		}
	};

	@Override
	protected boolean handleBackPressed() {
		// Sends system back through goBack so the keyboard is hidden first; returning true marks
		// the event as handled.
		goBack();
		return true;
	}

	/**
	 * Registered as a field initializer, so registration happens during construction, before the
	 * activity starts, as the result API requires. The callback only traces and reads the result
	 * code and data.
	 */
	ActivityResultLauncher<Intent> mGetResult =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					result -> {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
						int CallResultCode = result.getResultCode();
						Intent CallResultData = result.getData();
					});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Traces the older result path, then hands the result to the base class unchanged.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode",
				String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode",
				String.valueOf(resultCode));
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_copy_right);
		// The cast succeeds only when the application class is AppMain; any other class throws
		// ClassCastException.
		appMain = (AppMain) getApplicationContext();
		alertDialogHelper = new AlertDialogHelper(this);
		// 设置当前页面的上下文。
		mContext = setting_copyright.this;
		// 初始化Intent工具类值。
		intent = getIntent();
		bundle = getIntent().getExtras();
		// setView must run before setListener and initData, because both use the view fields it
		// assigns; initItem is empty.
		initItem();
		setView();
		setListener();
		initData();
	}

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy",
				"onDestroy");
		// Cancels any pending toast so it does not outlive the activity.
		cancelToast();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause",
				"onPause");
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
																				 @NonNull String[] permissions,
																				 @NonNull int[] grantResults) {
		// Collects denied permission names joined by AppConfig.strDOT; an empty string means
		// nothing relevant was denied.
		String noPermissionmsg = "";
		// Set when shouldShowRequestPermissionRationale returns false for any listed permission,
		// and passed to the message dialog.
		boolean don_t_ask_again = false;
		if (permissions != null && grantResults != null) {
			// Indexes grantResults by the same position as permissions, relying on the platform to
			// supply them as equal-length pairs.
			for (int i = 0; i < permissions.length; i++) {
				String i_permissions = permissions[i];
				int i_grantResults = grantResults[i];
				if (i_permissions.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (i_grantResults != PackageManager.PERMISSION_GRANTED) {
						// Example: location denied, then write storage denied, gives the location
						// name, then strDOT, then the write storage name.
						noPermissionmsg = noPermissionmsg + (noPermissionmsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
					}
				} else if (i_permissions.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (i_grantResults != PackageManager.PERMISSION_GRANTED) {
						noPermissionmsg = noPermissionmsg + (noPermissionmsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
					}
				} else if (i_permissions.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					if (i_grantResults != PackageManager.PERMISSION_GRANTED) {
						noPermissionmsg = noPermissionmsg + (noPermissionmsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
					}
				}
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, i_permissions)) {
					don_t_ask_again = true;
				}
			}
		}
		switch (requestCode) {
			// Request code this class treats as the database backup request; only write storage is
			// checked again here.
			case 7001:
				// 权限请求Code -- 备份数据库。
				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String i_permissions = permissions[i];
						int i_grantResults = grantResults[i];
						if (i_permissions.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (i_grantResults != PackageManager.PERMISSION_GRANTED) {
								noPermissionmsg = noPermissionmsg + (noPermissionmsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
							}
						}
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, i_permissions)) {
							don_t_ask_again = true;
						}
					}
				}
				// An interrupted request returns empty arrays, so it is treated as write storage
				// denied, with the don't-ask-again flag set.
				if (permissions != null && permissions.length == 0) {
					// 如果请求被中断，则其结果数组为空。
					noPermissionmsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					don_t_ask_again = true;
				}
				// Exports only when no denial was recorded; otherwise the dialog lists the
				// collected names.
				if (noPermissionmsg.equalsIgnoreCase("")) {
					callSaveDBFileToSDCardDownload();
				} else {
					// 提示缺少的权限。
					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), noPermissionmsg, false, don_t_ask_again);
				}
				break;
			default:
				// Any other request code goes to the base class untouched.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume",
				"onResume");
		super.onResume();
	}

	public void goBack() {
		hideSoftInputWindow();
		finish();
	}

	private void initItem() {

	}

	private void initData() {
		if (AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ) {
			tvCopyright.setText(R.string.setting_CopyRight_Nanjing);
		} else {
			tvCopyright.setText(R.string.setting_CopyRight_mds);
		}
		try {
			String strAppVer = "";
			String strAppCompileDate = "Build: ";
			// Uses the device locale and the default time zone, so the same build instant can read
			// differently across zones.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// A fixed millisecond constant, not read from the installed package.
			Date date_BUILD_TIME = new java.util.Date(1792475893812L);
			strAppCompileDate = strAppCompileDate + formatter.format(date_BUILD_TIME);
			strAppVer = "Ver: " + appMain.systemSettings.getVersionName();
			// The text builds up as "Ver: name (host data) (target SDK)", a new line, then "Build:
			// yyyy-MM-dd HH:mm:ss". An Env line is added outside Production, and a Webview line on
			// API 26 and above.
			strAppVer = strAppVer + " (" + AppUtility.getHostData(this, "") + ")";
			strAppVer = strAppVer + " (" + getApplicationContext().getApplicationInfo().targetSdkVersion + ")";
			strAppVer = strAppVer + "\n" + strAppCompileDate;
			strAppVer = strAppVer + (AppConfig.APP_Environment.equals(AppConfig.EnvironmentType.Production) ? "" : "\n" + "Env: " + AppConfig.APP_Environment.name());

			// getCurrentWebViewPackage is called only from API 26; a null package means no WebView
			// provider, shown as "No Core".
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				PackageInfo packageInfo = WebViewCompat.getCurrentWebViewPackage(getApplicationContext());
				if (packageInfo != null) {
					strAppVer = strAppVer + "\n" + "Webview: " + packageInfo.versionName;
				} else {
					strAppVer = strAppVer + "\n" + "Webview: No Core";
				}
			}
			tvAppVer.setText(strAppVer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setListener() {
		// 左侧返回按钮。
		ivLeft.setOnClickListener(objectClickListener);
		ivRight.setOnClickListener(objectClickListener);
		// 隐私政策。
		llCopyRightPrivacy.setOnClickListener(objectClickListener);
		// 服务协议。
		llCopyRightService.setOnClickListener(objectClickListener);
		// 反馈。
		llCopyRightFeedback.setOnClickListener(objectClickListener);

		// APP备案
		llCopyRightAppICP.setOnClickListener(objectClickListener);
	}

	private void setView() {
		// 左侧返回按钮。
		ivLeft = findViewById(R.id.setting_copy_right_ivLeft);
		// 导出数据库按钮。
		ivRight = findViewById(R.id.setting_copy_right_ivRight);
		// 版本号。
		tvAppVer = findViewById(R.id.setting_copy_right_tvAppVer);
		// 隐私政策。
		llCopyRightPrivacy = findViewById(R.id.setting_copy_right_llCopyRightPrivacy);
		// 服务协议。
		llCopyRightService = findViewById(R.id.setting_copy_right_llCopyRightService);
		// 著作权标签。
		tvCopyright = findViewById(R.id.setting_copy_right_tvCopyright);
		// 反馈。
		llCopyRightFeedback = findViewById(R.id.setting_copy_right_llCopyRightFeedback);
		// APP备案
		llCopyRightAppICP = findViewById(R.id.setting_copy_right_llCopyRightAppICP);

		// The feedback and filing rows appear only for this host; for others both are GONE and
		// take no space.
		if (AppConfig.APP_PublishingHost == AppConfig.PublishingHost.QQ) {
			llCopyRightFeedback.setVisibility(View.VISIBLE);
			// APP备案下划线
			TextView tvCopyRightAppICP_ID = findViewById(R.id.setting_copy_right_tvCopyRightAppICP_ID);
			tvCopyRightAppICP_ID.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			llCopyRightAppICP.setVisibility(View.VISIBLE);
		} else {
			llCopyRightFeedback.setVisibility(View.GONE);
			llCopyRightAppICP.setVisibility(View.GONE);
		}

		// 导出数据权限
		if (isUserPermissionEnable(ItemPermission.PermissionKey.export_db)) {
			// Visible only when the current user holds the export_db permission.
			ivRight.setVisibility(View.VISIBLE);
		} else {
			ivRight.setVisibility(View.INVISIBLE);
		}
	}

	private void showExportDBDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.btnSave);
		builder.setMessage(R.string.msg_AttachFileAction_Save);
		builder.setIcon(android.R.drawable.ic_dialog_info);

		// The worker thread shows the loading view, runs the export, then closes the loading view,
		// switching to the UI thread for each view change. The dialog closes as soon as the thread
		// starts, not when the export ends.
		builder.setPositiveButton(getResources().getString(R.string.btnSure), (dialogInterface, i) -> {
			// 导出数据库文件。
			new Thread() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(setting_copyright.this, LoadingMessage.msgXSLLoadWaiting, false, null);
						}
					});
					callSaveDBFileToSDCardDownload();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
						}
					});
				}

				;
			}.start();
			dialogInterface.cancel();
		});
		builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
			}
		});
		// Back or an outside touch cannot dismiss the dialog; only its two buttons can.
		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * Copies the database file from the app's databases directory to a cache path under
	 * "ServiceJDC", then saves that copy through saveFileToSDCardDownload. Status "-1" shows an
	 * alert dialog and "0" an info dialog. A null result or any other status shows nothing.
	 */
	final String callSaveDBFileToSDCardDownload() {
		String strDatabaseFileName = "Bastogne_Cache.db";
		// 备份数据库文件。
		String sKeyName = "/data/data/com.zallalio.servicejdc.app/databases" + File.separator + strDatabaseFileName;
		String strDestinationFilFullPath = ImageFileUtility.getFilePathInCache(getNowContext(), "ServiceJDC", strDatabaseFileName);
		// The save step reads the cached copy, so the copy must finish before it.
		ImageFileUtility.copyFile(sKeyName, strDestinationFilFullPath);
		// 保存数据库到手机
		ItemAppStatus itemAppStatus = saveFileToSDCardDownload(getNowContext(), strDestinationFilFullPath, strDatabaseFileName, null);
		if (itemAppStatus != null) {
			if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
						itemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.alert);
			} else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
						itemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
			}
		}
		// Always returns an empty string, whatever the save outcome.
		return "";
	}
}
