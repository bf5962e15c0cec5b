/*
 * Shows the inspection locations of one job as a list. The list is parsed from a serialized string
 * passed in the launch extras, then merged with the trace notes stored locally for the job, so
 * each row shows its latest reply and whether a note is still waiting to be sent. Tapping a row's
 * status report first checks patrol order, then asks for confirmation if the location is already
 * handled, and finally opens schedule_note for a result. The list is rebuilt from the source
 * string and the database on every resume, on a result code 102 and on a "SendJobNoteEnd"
 * broadcast.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 巡檢狀態回報 (獨立 Activity)
 */
public class SchedulePiLocStatus extends AppBaseActivity {
	public static final String TAG = SchedulePiLocStatus.class.getSimpleName();

	/**
	 * Keys read from the launch extras. Each value is read as a string except the report-entry
	 * flag, which is a boolean; the patrol-order key is read only when a row is clicked.
	 */
	public static final String BUNDLE_P_pi_route_name = "BUNDLE_P_pi_route_name";
	public static final String BUNDLE_P_pi_form_id = "BUNDLE_P_pi_form_id";
	public static final String BUNDLE_P_lstItemJobPiLoc = "BUNDLE_P_lstItemJobPiLoc";
	public static final String BUNDLE_P_is_patrol_order = "BUNDLE_P_is_patrol_order";
	public static final String BUNDLE_P_job_sn = "BUNDLE_P_job_sn";
	public static final String BUNDLE_P_job_status_code = "BUNDLE_P_job_status_code";
	public static final String BUNDLE_P_job_can_reportback = "BUNDLE_P_job_can_reportback";
	public static final String BUNDLE_P_pi_job_can_reportback = "BUNDLE_P_pi_job_can_reportback";
	public static final String BUNDLE_P_enable_status_report_entry = "BUNDLE_P_enable_status_report_entry";

	private AppMain appMain;
	private Context mContext;
	private Bundle bundle;
	private AlertDialogHelper alertDialogHelper;

	private String pi_route_name = "";
	private String pi_form_id = "";
	private String job_sn = "";
	private String job_status_code = "";
	/**
	 * The raw serialized list. Every merge starts again from this string rather than from the
	 * displayed list.
	 */
	private String piLocSourceData = "";
	private String jobCanReportback = "";
	private String piJobCanReportback = "";

	private List<ItemJobPiLoc> lstItemJobPiLoc = new ArrayList<>();
	private ListView lvData;
	private SchedulePicLocStatusAdapter schedulePicLocStatusAdapter;

	/**
	 * Set once schedule_note returns 102; goBack then passes 102 back to this screen's caller.
	 */
	private boolean isDataChanged = false;
	private boolean enableStatusReportEntry = false;

	/**
	 * Uses a single runnable and removes it before each post, so repeated triggers within 300 ms
	 * collapse into one refresh. Running on the main looper lets initData touch views.
	 */
	private final Handler refreshHandler = new Handler(Looper.getMainLooper());
	private final Runnable delayedRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshPiLocStatus();
		}
	};
	/**
	 * True only while restoring after a system-driven destroy; initData clears it again.
	 */
	private boolean isSysRecovery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_pi_loc_status);
		appMain = (AppMain) getApplicationContext();
		mContext = this;
		bundle = getIntent().getExtras();
		alertDialogHelper = new AlertDialogHelper(this);
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}
		// Registered before any refresh can be scheduled; onDestroy unregisters it.
		registerSendJobNoteEndReceiver();
		initHeadBar(objectClickListener, R.string.app_name, true, false);
		initItem();
		setView();
		setListener();
		// Must run after initItem, setView and initHeadBar, because it needs piLocSourceData,
		// lvData and tvHeadTitle.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the list built there is rebuilt about 300 ms later,
		// picking up notes written while this screen was paused.
		refreshHandler.removeCallbacks(delayedRefreshRunnable);
		refreshHandler.postDelayed(delayedRefreshRunnable, 300);
	}

	private void getCacheData(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			this.isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}
	}

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
		unregisterSendJobNoteEndReceiver();
		// Drops a pending refresh so the runnable cannot rebuild views after the activity is
		// destroyed.
		refreshHandler.removeCallbacks(delayedRefreshRunnable);
		clearAllLoading();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		// Lets the recreated instance detect restoration through getCacheData.
		savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected boolean handleBackPressed() {
		goBack();
		// Returning true marks the back press as consumed, since goBack already finishes the
		// activity.
		return true;
	}

	private void initItem() {
		// Every key is optional; a missing key leaves the field's default. The list parsed here is
		// replaced by the merged list in initData.
		if (bundle.containsKey(BUNDLE_P_pi_route_name)) {
			pi_route_name = bundle.getString(BUNDLE_P_pi_route_name);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "pi_route_name = " + pi_route_name);
		}
		if (bundle.containsKey(BUNDLE_P_pi_form_id)) {
			pi_form_id = bundle.getString(BUNDLE_P_pi_form_id);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "pi_form_id = " + pi_form_id);
		}
		if (bundle.containsKey(BUNDLE_P_lstItemJobPiLoc)) {
			piLocSourceData = bundle.getString(BUNDLE_P_lstItemJobPiLoc);
			lstItemJobPiLoc = ItemJobPiLoc.convStringToList(piLocSourceData);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemJobPiLoc = " + piLocSourceData);
		}
		if (bundle.containsKey(BUNDLE_P_job_sn)) {
			job_sn = bundle.getString(BUNDLE_P_job_sn);
		}
		if (bundle.containsKey(BUNDLE_P_job_status_code)) {
			job_status_code = bundle.getString(BUNDLE_P_job_status_code);
		}
		if (bundle.containsKey(BUNDLE_P_job_can_reportback)) {
			jobCanReportback = bundle.getString(BUNDLE_P_job_can_reportback);
		}
		if (bundle.containsKey(BUNDLE_P_pi_job_can_reportback)) {
			piJobCanReportback = bundle.getString(BUNDLE_P_pi_job_can_reportback);
		}
		if (bundle.containsKey(BUNDLE_P_enable_status_report_entry)) {
			enableStatusReportEntry = bundle.getBoolean(BUNDLE_P_enable_status_report_entry, false);
		}
	}

	private void setView() {
		lvData = findViewById(R.id.schedule_pi_loc_status_lvData);
	}

	private void setListener() {
	}

	private void initData() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initData().isSysRecovery = " + isSysRecovery);
		// The adapter is created and attached only when none exists; otherwise it receives the new
		// list. refreshPiLocStatus nulls it, so each refresh builds a new adapter.
		lstItemJobPiLoc = margeItemJobPiLocWithSendData();
		tvHeadTitle.setText(pi_route_name);
		if (schedulePicLocStatusAdapter == null) {
			schedulePicLocStatusAdapter = new SchedulePicLocStatusAdapter(
				mContext,
				lstItemJobPiLoc,
				pi_form_id,
				job_sn,
				job_status_code,
				jobCanReportback,
				piJobCanReportback,
				enableStatusReportEntry,
				mItemClickListener);
			lvData.setAdapter(schedulePicLocStatusAdapter);
		} else {
			schedulePicLocStatusAdapter.setData(lstItemJobPiLoc);
		}
		clearSystemReleaseCache();
	}

	public void goBack() {
		hideSoftInputWindow();
		// Uses the same 102 code that mGetResult treats as data changed.
		if (isDataChanged) this.setResult(102);
		finish();
	}

	private void clearSystemReleaseCache() {
		this.isSysRecovery = false;
		appMain.removeCacheDataByType(TAG, true, this.iActivityLevel);
	}

	/**
	 * Matches case-insensitively on job_pi_list_sn, so "a1" matches "A1". A null note or a note
	 * without punch_pi_loc never matches.
	 */
	private boolean isTraceNoteMatchPiLoc(ItemTraceNote traceNote, String piListSn) {
		return traceNote != null
			&& traceNote.getPunch_pi_loc() != null
			&& AppUtility.isStringEqualsIgnoreCase(traceNote.getPunch_pi_loc().getJob_pi_list_sn(), piListSn);
	}

	/**
	 * A null list counts as no pending note.
	 */
	private boolean hasWaitSendTraceNote(List<ItemTraceNote> waitSendNotes, String piListSn) {
		if (waitSendNotes == null) return false;
		for (ItemTraceNote traceNote : waitSendNotes) {
			if (isTraceNoteMatchPiLoc(traceNote, piListSn)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the reply time and reply user from the note first, so isPiLocStatusReported judges
	 * the updated values; the note text is shown only when that check passes.
	 */
	private void applyTraceNoteToPiLoc(ItemJobPiLoc piLoc, ItemTraceNote traceNote) {
		if (piLoc == null || traceNote == null || traceNote.getPunch_pi_loc() == null) {
			return;
		}
		piLoc.setPi_loc_reply_dttm(traceNote.getPunch_pi_loc().getPi_loc_reply_dttm());
		piLoc.setPi_loc_reply_user_sn(traceNote.getPunch_pi_loc().getPi_loc_reply_user_sn());
		piLoc.setPi_loc_reply_user_name(traceNote.getPunch_pi_loc().getPi_loc_reply_user_name());
		if (ScheduleUtility.isPiLocStatusReported(piLoc)) {
			piLoc.setApp_status_report_desc(traceNote.getNote_content());
		} else {
			piLoc.setApp_status_report_desc("");
		}
	}

	/**
	 * With an empty job_sn the parsed list is returned without resetting any flags. Otherwise each
	 * location is reset, takes the first matching stored note in list order, and is flagged as
	 * sending when any unsent note matches it.
	 */
	private List<ItemJobPiLoc> margeItemJobPiLocWithSendData() {
		List<ItemJobPiLoc> temp = ItemJobPiLoc.convStringToList(piLocSourceData);
		if (!AppUtility.isEmptyString(job_sn)) {
			List<ItemTraceNote> lst_trace_note_all_work = AppUtility.baseDBHelper.getTraceNoteListByJobSn(job_sn);
			List<ItemTraceNote> lst_trace_note_all_process = AppUtility.baseDBHelper.loadUnsentTraceNotes(job_sn);
			if (temp != null) {
				for (ItemJobPiLoc piLoc : temp) {
					piLoc.setApp_is_sending(false);
					piLoc.setApp_status_report_desc("");
						// Skips the unsent check as well, so without stored notes no row is
						// flagged as sending.
						if (lst_trace_note_all_work == null) {
							continue;
						}
					for (ItemTraceNote traceNote : lst_trace_note_all_work) {
						if (isTraceNoteMatchPiLoc(traceNote, piLoc.getJob_pi_list_sn())) {
							applyTraceNoteToPiLoc(piLoc, traceNote);
							break;
						}
					}
					if (hasWaitSendTraceNote(lst_trace_note_all_process, piLoc.getJob_pi_list_sn())) {
						piLoc.setApp_is_sending(true);
					}
				}
			}
		}
		return temp;
	}

	/**
	 * Returns true unless the patrol-order extra equals "Y" ignoring case. Otherwise it walks
	 * freshly merged data up to the clicked row. With A handled, B not handled and then C,
	 * clicking C fails at B, while clicking B stops at B and passes. A row not found in the list
	 * is checked against every entry.
	 */
	private boolean checkPiLocIsPatrolOrder(ItemJobPiLoc nowClick) {
		if (!bundle.containsKey(BUNDLE_P_is_patrol_order) || !AppUtility.isStringEqualsIgnoreCase(bundle.getString(BUNDLE_P_is_patrol_order), "Y")) {
			return true;
		}
		List<ItemJobPiLoc> moment_lstItemJobPiLoc = margeItemJobPiLocWithSendData();
		if (moment_lstItemJobPiLoc == null) return true;
		for (int i = 0; i < moment_lstItemJobPiLoc.size(); i++) {
			if (AppUtility.isStringEqualsIgnoreCase(nowClick.getJob_pi_list_sn(), moment_lstItemJobPiLoc.get(i).getJob_pi_list_sn())) {
				break;
			}
			if (!ScheduleUtility.isPiLocHandled(moment_lstItemJobPiLoc.get(i))) {
				return false;
			}
		}
		return true;
	}

	private void confirmPiLocNotScan(ItemJobPiLoc nowClick) {
		String warning_msg = getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_pre_point_not_check,
			nowClick.getPi_loc_name());
		// Both buttons have null listeners, so the dialog only informs and closes.
		new AlertDialog.Builder(mContext)
			.setTitle(R.string.dlg_WarnTitle)
			.setMessage(warning_msg)
			.setNegativeButton(R.string.btnClose, null)
			.setPositiveButton(R.string.schedule_job_pi_route_title, null)
			.setCancelable(false)
			.show();
	}

	private void confirmPiLocIsReReportBack(ItemJobPiLoc nowClick, String pi_loc_reply_dttm) {
		int resource_msg_id;
		// An empty reply time on the clicked row selects the status-report message; any other
		// value selects the reply message.
		if (AppUtility.isEmptyString(pi_loc_reply_dttm)) {
			resource_msg_id = R.string.schedule_Detail_errmsg_pi_note_has_status_reportback;
		} else {
			resource_msg_id = R.string.schedule_Detail_errmsg_pi_note_has_reportback;
		}
		new AlertDialog.Builder(mContext)
			.setTitle(R.string.dlg_ConfirmTitle)
			.setMessage(resource_msg_id)
			.setNegativeButton(R.string.btnNo, null)
			.setPositiveButton(R.string.btnYes,
				(dialog, which) -> callPiStatusReport(nowClick))
			.setCancelable(false)
			.show();
	}

	private void continuePiStatusReport(ItemJobPiLoc nowClick) {
		// Re-merges so the handled check sees notes saved since the list was drawn, not the row's
		// possibly stale state.
		List<ItemJobPiLoc> moment_lstItemJobPiLoc = margeItemJobPiLocWithSendData();
		if (moment_lstItemJobPiLoc != null) {
			for (ItemJobPiLoc temp : moment_lstItemJobPiLoc) {
				if (AppUtility.isStringEqualsIgnoreCase(temp.getJob_pi_list_sn(), nowClick.getJob_pi_list_sn())
					&& ScheduleUtility.isPiLocHandled(temp)) {
					confirmPiLocIsReReportBack(nowClick, nowClick.getPi_loc_reply_dttm());
					return;
				}
			}
		}
		callPiStatusReport(nowClick);
	}

	private void callPiStatusReport(ItemJobPiLoc jobPiLoc) {
		if (jobPiLoc == null) return;
		ItemUserInfo user_info = ItemUserInfo.convStringToItem(
			appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
		// The passed row object is changed in place, clearing its reply time and stamping the
		// logged-in user, before it is serialized for schedule_note. A missing user record leaves
		// the previous user fields.
		jobPiLoc.setPi_loc_reply_dttm("");
		if (user_info != null) {
			jobPiLoc.setPi_loc_reply_user_name(user_info.getName());
			jobPiLoc.setPi_loc_reply_user_sn(user_info.getUser_sn());
		}
		Intent it = new Intent();
		Bundle bdl = new Bundle();
		// These keys and values are what schedule_note receives; the reply type is the code of
		// JobStatusCode.P.
		bdl.putString("BUNDLE_Reply_Type", ItemJobsInfo.JobStatusCode.P.getCode());
		bdl.putString("BUNDLE_JobSn", job_sn);
		bdl.putString("BUNDLE_PILOC", ItemJobPiLoc.convItemToString(jobPiLoc));
		bdl.putBoolean("BUNDLE_PI_STATUS_REPORT", true);
		bdl.putSerializable("BUNDLE_NOTE_TYPE", ItemTraceNote.NoteType.JobPI);
		bdl.putInt("BUNDLE_LEVEL_INDEX", this.iActivityLevelNext);
		it.putExtras(bdl);
		it.setClass(this, schedule_note.class);
		mGetResult.launch(it);
	}

	private void refreshPiLocStatus() {
		// initData merges again and overwrites this list; nulling the adapter makes it build and
		// attach a new one.
		lstItemJobPiLoc = margeItemJobPiLocWithSendData();
		schedulePicLocStatusAdapter = null;
		initData();
	}

	private final SchedulePicLocStatusAdapter.ItemClickListener mItemClickListener = new SchedulePicLocStatusAdapter.ItemClickListener() {
		@Override
		public void onStatusReportClick(ItemJobPiLoc jobPiLoc) {
			// Rows that fail the order check get a warning instead of a report.
			if (checkPiLocIsPatrolOrder(jobPiLoc)) {
				continuePiStatusReport(jobPiLoc);
			} else {
				confirmPiLocNotScan(jobPiLoc);
			}
		}
	};

	private void registerSendJobNoteEndReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("SendJobNoteEnd");
		// From Android 13 a runtime-registered receiver must declare its export state;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app or the system.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mSendJobNoteEndReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSendJobNoteEndReceiver, filter);
		}
	}

	private void unregisterSendJobNoteEndReceiver() {
		unregisterReceiver(mSendJobNoteEndReceiver);
	}

	/**
	 * Registered as a field initializer so it exists before the activity starts, which
	 * registerForActivityResult requires.
	 */
	ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				// Only 102 counts as a saved change; any other code, including a cancel, leaves
				// the list and flag untouched.
				if (result.getResultCode() == 102) {
					startTimer();
					isDataChanged = true;
					refreshPiLocStatus();
				}
			}
		});

	private final BroadcastReceiver mSendJobNoteEndReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			// Ignores null intents and any other action reaching this receiver.
			if (i == null || !"SendJobNoteEnd".equals(i.getAction())) {
				return;
			}
			refreshHandler.removeCallbacks(delayedRefreshRunnable);
			// Debounced like onResume, so a burst of send completions triggers one rebuild.
			refreshHandler.postDelayed(delayedRefreshRunnable, 300);
		}
	};

	private final View.OnClickListener objectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click is dropped when the base class's isClickOverCheckTime check rejects this
			// time and view id.
			if (!isClickOverCheckTime(new Date().getTime(), v.getId())) return;
			int viewId = v.getId();
			// The head bar's left button behaves like the back press.
			if (viewId == R.id.include_head_bar_rlLeft) {
				goBack();
			}
		}
	};
}
