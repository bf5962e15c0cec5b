/*
 * Screen that lists jobs with unsent data and lets the user start an upload of them. onCreate
 * registers a receiver for three broadcast actions and calls refresh, which loads unsent jobs from
 * baseDBHelper on a worker thread. showListData turns each job into an ItemAppWaitSend with its
 * send status and its waiting form and attachment counts, then builds the adapter and sets the
 * prompt on the UI thread. Later broadcasts either reload the whole list or patch one row through
 * updateAdapter. alTrack_report is shared by the worker thread and the UI thread, and each access
 * to it locks on the list itself.
 */
package com.zallalio.servicejdc.app.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppErrorLogMsg;
import com.zallalio.servicejdc.app.info.item.ItemAppWaitSend;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class setting_wait_send_list extends AppBaseActivity {
	public static final String TAG = "setting_wait_send_list";
	private AppMain appMain;
	// 轉場時使用
	private Intent intent;
	private Bundle bundle;
	// 自訂提示
	private AlertDialogHelper alertDialogHelper;
	private Dialog alertdig;
	private boolean isSysRecovery = false;
	// 提示
	private LinearLayout llPrompt;
	private TextView tvPrompt;
	private ImageView ivPrompt;
	private ListView lvData;
	/**
	 * Rows from the last full refresh, written on the worker thread in showListData and read on
	 * the UI thread. The adapter keeps its own list of these same row objects, so updateAdapter's
	 * field updates show here but its row removals do not.
	 */
	private List<ItemAppWaitSend> alTrack_report = new ArrayList<ItemAppWaitSend>();
	private setting_wait_send_list_Adapter aList_wait_send_Adapter;
	private boolean isRefresh = false;
	/**
	 * Worker of the latest refresh; a new refresh interrupts the previous worker before replacing
	 * it, and onDestroy interrupts the current one.
	 */
	private Thread refreshThread;

	// 初始化物件
	private void initItem() {
	}

	// 初始化元件
	private void setView() {
		llPrompt = (LinearLayout) findViewById(R.id.setting_wait_send_list_llPrompt);
		tvPrompt = (TextView) findViewById(R.id.setting_wait_send_list_tvPrompt);
		ivPrompt = (ImageView) findViewById(R.id.setting_wait_send_list_ivPrompt);
		lvData = (ListView) findViewById(R.id.setting_wait_send_list_lvData);
		// Changes the right side of the head bar set up by initHeadBar: the right image is hidden
		// with INVISIBLE, which keeps its space, and the re-send text button is shown;
		// objectClickListener handles its clicks.
		tvRight.setText(R.string.btnReSend);
		ivHeadRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);
	}

	private void initListView() {
		TextView tvEmptyView = new TextView(this);
		ViewGroup.LayoutParams lpEmpty = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tvEmptyView.setLayoutParams(lpEmpty);
		tvEmptyView.setGravity(Gravity.CENTER);
		tvEmptyView.setText(R.string.src_uti_msgLvEmpty);
		tvEmptyView.setVisibility(View.GONE);
		((ViewGroup) lvData.getParent()).addView(tvEmptyView);
		lvData.setEmptyView(tvEmptyView);
	}

	private void initData() {
		refresh();
	}

	// 刷新
	private void refresh() {
		// 輸出Trace Data
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, TAG + ".refresh", "refresh");
		// 清空Data
		lvData.setAdapter(null);
		// 更新資訊
		if (refreshThread != null)
			refreshThread.interrupt();
		// The worker opens and closes the loading dialog through runOnUiThread, while the database
		// query and the row building run off the UI thread. showListData posts its adapter update
		// before closeLoading is posted, so the UI thread sets the new adapter first and only then
		// closes the dialog.
		refreshThread = new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 輸出Trace Data
						TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
						TraceUtility.traceData(traceType, TAG + ".refreshThread", "nowReportTab=" + "Wait");
						showLoading(setting_wait_send_list.this, LoadingMessage.msgLoadWaiting, false, null);
					}
				});
				// 進度條載入資料
				List<ItemJobsInfo> data = AppUtility.baseDBHelper.getUnsentTraceJobs();
				// Runs on the worker thread; the adapter and the prompt are changed only inside
				// the runnable that showListData posts.
				showListData(data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoading();
					}
				});
			}
		};
		refreshThread.start();
	}

	// 設定元件監聽事件
	private void setListener() {
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The row's tag is the ItemAppWaitSend stored by the adapter's getView, so a click
				// maps back to its job; only rows with the error send type open a dialog.
				ItemAppWaitSend itemAppWaitSend = (ItemAppWaitSend) view.getTag();
				if (itemAppWaitSend != null && itemAppWaitSend.getSend_type().equalsIgnoreCase(ItemAppWaitSend.emWaitSendType.error.getCode())) {
					// Looks up the saved error log for this job; when none is found, a default
					// message string is shown instead.
					ItemAppErrorLogMsg elm = AppUtility.cacheDBHelper.getErrorLogMsg(itemAppWaitSend.getJob_sn());
					String errorInfo;
					if (elm != null) {
						// Dialog text has four lines: the log time, the case, the message memo and
						// the trace.
						errorInfo = elm.getEL_date_time() + "\n" + //
								elm.getEL_log_case() + "\n" + //
								elm.getEL_errmsg().getMemo() + "\n" + //
								elm.getEL_errtrace();
					} else {
						errorInfo = getResources().getString(R.string.err_SentJobReportAtt_default);
					}
					// Sure only closes the dialog, and touches outside it are ignored, so the user
					// must press the button.
					new AlertDialog.Builder(setting_wait_send_list.this).setTitle(R.string.dlg_WarnTitle)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(errorInfo)
							.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {}
							}).show()
							.setCanceledOnTouchOutside(false);
				}
			}
		});
	}

	/** 自定義按鈕監聽事件 */
	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_head_bar_rlLeft: // 返回鍵
				goBack();
				break;
			case R.id.include_head_bar_rlRight: // 發送鍵
				// Upload starts only when the last full refresh found at least one job and a
				// mobile or Wi-Fi connection is up; otherwise a toast says why. The check reads
				// alTrack_report, not the adapter's list.
				if (alTrack_report.size() > 0) {
					if (McpUtility.chk3G_WifiIsConnect(setting_wait_send_list.this)) {
						// The loading dialog is cancelable, and canceling it runs
						// canceleInitLocationListener, which may ask whether to turn off the
						// stop-save switch.
						showLoading(setting_wait_send_list.this, LoadingMessage.msgUploadWaiting, true, canceleInitLocationListener);
						changeLoadingMsg(LoadingMessage.msgUploadWaiting, getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
						startTimer(true);
						setPromptUpload();
					} else {
						showToast(getResources().getString(R.string.http_netNotConnect), Gravity.BOTTOM);
					}
				} else {
					setPromptNoData();
					showToast(getResources().getString(R.string.msg_setting_wait_send_nodata), Gravity.BOTTOM);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 將連結資料顯示在Listview上
	 * 
	 * @param datas
	 */
	private void showListData(List<ItemJobsInfo> datas) {
		// The whole rebuild holds the lock, so the UI thread never reads a half-filled list.
		synchronized (alTrack_report) {
			alTrack_report.clear();
			// A null result from the database leaves the list empty, which leads to the no-data
			// prompt.
			if (datas != null) {
				for (ItemJobsInfo data : datas) {
					ItemAppWaitSend wSend = new ItemAppWaitSend();
					wSend.setJob_sn(data.getJob_sn());
					wSend.setCust_name(data.getCust_name());
					wSend.setJob_location(data.getJob_location());
					wSend.setJob_content(data.getJob_content());
					// Send type is chosen in order: upload when the job number equals
					// getGlobalJobSend ignoring case, else error when cacheDBHelper has an error
					// log for the job, else wait. A job that is being sent and also has an error
					// log therefore shows as upload.
					wSend.setSend_type(
							//
							getGlobalJobSend().equalsIgnoreCase(data.getJob_sn()) ? ItemAppWaitSend.emWaitSendType.upload.getCode() : //
									AppUtility.cacheDBHelper.hasErrorLog(data.getJob_sn()) ? ItemAppWaitSend.emWaitSendType.error.getCode() : //
											ItemAppWaitSend.emWaitSendType.wait.getCode()//
							);
					wSend.setWait_form_count(AppUtility.baseDBHelper.getWaitFormCount(data.getJob_sn()));
					wSend.setWait_attach_count(AppUtility.baseDBHelper.getWaitAttachCount(data.getJob_sn()));
					alTrack_report.add(wSend);
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The adapter's constructor runs on the UI thread, so it takes the lock
					// while it copies the list.
					synchronized (alTrack_report) {
						aList_wait_send_Adapter = new setting_wait_send_list_Adapter(setting_wait_send_list.this, alTrack_report);
					}
					lvData.setAdapter(aList_wait_send_Adapter);
					// Uploading with the spinning icon is shown when checkBgJobSend reports a
					// background send, the waiting text otherwise, and the no-data text when the
					// list is empty.
					if (alTrack_report.size() > 0) {
						if (checkBgJobSend())
							// 設定目前狀態為資料上傳中
							setPromptUpload();
						else
							// 設定目前狀態為資料待送出
							setPromptWait();
					} else {
						// 設定目前狀態為無資料
						setPromptNoData();
					}
				}
			});
		}
	}

	/**
	 * Patches one row after a broadcast instead of reloading the list. While the job still has
	 * unsent data, its send type is recomputed with the same upload, error, wait order as
	 * showListData and its counts are reread; otherwise its row is removed. Nothing happens for a
	 * null job number or before the first adapter exists.
	 */
	private void updateAdapter(String jobSn) {
		synchronized (alTrack_report) {
			if (jobSn != null && aList_wait_send_Adapter != null) {
				if (AppUtility.baseDBHelper.hasUnsentData(jobSn)) {
					String sendType = getGlobalJobSend().equalsIgnoreCase(jobSn) ? ItemAppWaitSend.emWaitSendType.upload.getCode() : //
							AppUtility.cacheDBHelper.hasErrorLog(jobSn) ? ItemAppWaitSend.emWaitSendType.error.getCode() : //
									ItemAppWaitSend.emWaitSendType.wait.getCode();
					int wait_form_count = AppUtility.baseDBHelper.getWaitFormCount(jobSn);
					int wait_attach_count = AppUtility.baseDBHelper.getWaitAttachCount(jobSn);
					aList_wait_send_Adapter.setUpdateStatus(jobSn, sendType, wait_form_count, wait_attach_count);
				} else {
					aList_wait_send_Adapter.removeItem(jobSn);
				}
			}
		}
	}

	// 設定提示訊息-無資料
	private void setPromptNoData() {
		tvPrompt.setText(R.string.msg_setting_wait_send_nodata);
		rotateView(false);
	}

	// 設定提示訊息-資料上傳中
	private void setPromptUpload() {
		tvPrompt.setText(R.string.msg_setting_wait_send_uploading);
		// Only the uploading state shows the spinning icon; the no-data and waiting prompts hide
		// it.
		rotateView(true);
	}

	// 設定提示訊息-資料等待上傳
	private void setPromptWait() {
		tvPrompt.setText(R.string.msg_setting_wait_send_waitsend);
		rotateView(false);
	}

	/** 取消上傳等待視窗 */
	DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			/** 停止儲存開關啟動且背景仍在傳送時，詢問是否關閉開關 */
			if (appMain.getParam(AppUtility.ParamKey.setting_timer_switch_stop_save, false).equalsIgnoreCase("Y") && checkBgJobSend()) {
				// Asked only when the stop-save parameter is Y and a background send is still
				// running; in every other case canceling just closes the loading dialog. Sure
				// stores N for that parameter. Cancel reopens the loading dialog with this same
				// listener while the send is still running, so the user can cancel again.
				new AlertDialog.Builder(setting_wait_send_list.this).setTitle(R.string.dlg_WarnTitle)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.msg_setting_wait_send_check)
						.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								appMain.setParam(AppUtility.ParamKey.setting_timer_switch_stop_save, "N", true, false);
							}
						}).setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (checkBgJobSend()) {
									showLoading(setting_wait_send_list.this, LoadingMessage.msgUploadWaiting, true, canceleInitLocationListener);
									changeLoadingMsg(LoadingMessage.msgUploadWaiting, getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
								}
							}
						}).show()
						.setCanceledOnTouchOutside(false);
			}
		};
	};
	/**
	 * Gets only the three actions added in onCreate. SendJobNote with a non-empty EXTRA_DEL_JOBSN
	 * patches that one row, and with the extra missing or empty it reloads the whole list.
	 * JobDataRefresh reloads and closes the loading dialog; SendJobNoteEnd only closes it.
	 */
	private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 輸出Trace Devine Infomation
			TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
			// 輸出Trace Data
			TraceUtility.traceData(traceType, TAG + ".mReflushReceiver", "mReflushReceiver");
			TraceUtility.traceData(traceType, TAG + ".mReflushReceiver", "intent.getAction()=" + intent.getAction());
			if ("SendJobNote".equals(intent.getAction())) {
				String jobSn = intent.hasExtra("EXTRA_DEL_JOBSN") ? intent.getExtras().getString("EXTRA_DEL_JOBSN") : "";
				if (isEmptyString(jobSn)) {
					refresh();
				} else {
					updateAdapter(jobSn);
				}
			}else if ("JobDataRefresh".equals(intent.getAction())) {
				refresh();
				closeLoading();
			}else if ("SendJobNoteEnd".equals(intent.getAction())) {
				closeLoading();
			}
		}
	};

	/** 副程式 */
	// 回上頁
	public void goBack() {
		hideSoftInputWindow();
		// callingforResult
		setResult(AppConfig.ACT_WAIT_SEND_BACK, new Intent());
		// The caller gets result code ACT_WAIT_SEND_BACK with an empty intent before this screen
		// finishes.
		this.finish();
	}

	public void rotateView(boolean isShow) {
		if (isShow) {
			// Turns from 360 to 0 degrees around the image centre, so the icon spins
			// counterclockwise one full turn every 2000 ms and repeats without end.
			Animation anim = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(2000);// 设置动画持续时间
			anim.setRepeatCount(Animation.INFINITE);
			ivPrompt.setAnimation(anim);
			anim.startNow();
			ivPrompt.setVisibility(View.VISIBLE);
		} else {
			// Clearing the animation as well as hiding the icon stops the endless rotation.
			ivPrompt.setVisibility(View.GONE);
			ivPrompt.clearAnimation();
		}
	}

	/**
	 * 按下返回
	 * 
	 * @return true:執行按下返回
	 */
	@Override
	protected boolean handleBackPressed() {
		// 返回
		goBack();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(traceType, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout is set first because setView looks up its views and the later steps use them.
		setContentView(R.layout.setting_wait_send_list);
		appMain = (AppMain) getApplicationContext();
		// 自訂提示
		alertDialogHelper = new AlertDialogHelper(this);
		// 轉場時使用
		intent = this.getIntent();
		bundle = this.getIntent().getExtras();
		// initHeadBar
		initHeadBar(objectClickListener, R.string.setting_WaitSendList, true, true);
		// 註冊廣播
		IntentFilter filter = new IntentFilter();
		filter.addAction("SendJobNote");
		filter.addAction("JobDataRefresh");
		filter.addAction("SendJobNoteEnd");
		// 註冊廣播(新的)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReflushReceiver, filter);
		}
		// Order matters: initHeadBar runs before setView changes the head bar, and setView finds
		// lvData before setListener and initData use it.
		initItem();
		setView();
		setListener();
		initData();
	}

	@Override
	public void onDestroy() {
		// 輸出Trace Devine Infomation
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		// 輸出Trace Data
		TraceUtility.traceData(traceType, TAG + ".onDestroy", "onDestroy");
		// A running refresh worker is interrupted, and the receiver registered in onCreate is
		// unregistered before the activity goes away.
		if (refreshThread != null)
			refreshThread.interrupt();
		unregisterReceiver(mReflushReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// 輸出Trace Devine Infomation
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		// 輸出Trace Data
		TraceUtility.traceData(traceType, TAG + ".onPause", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		// 輸出Trace Data
		TraceUtility.traceData(traceType, TAG + ".onResume", "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 輸出Trace Devine Infomation
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		// 輸出Trace Data
		TraceUtility.traceData(traceType, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
}
