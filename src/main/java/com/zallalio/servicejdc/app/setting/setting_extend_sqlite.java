/*
 * Settings screen that lists every row of the base database's version table, one row per form
 * database, and keeps the background-download switch in an app parameter. onCreate finds the
 * views, binds the switch to the stored value and fills the list. The head bar's right button
 * hands the shared background process this screen's handler and starts it. The handler's done
 * message then closes the loading dialog and rebuilds the list from the table, and onDestroy takes
 * the handler back off the process.
 */
package com.zallalio.servicejdc.app.setting;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The form (extend) databases on this device: each one's version, last update and update status,
 * the switch that lets them download in the background, and the head bar's right button that
 * downloads the waiting ones now.
 */
public class setting_extend_sqlite extends AppBaseActivity {
	public static final String TAG = "setting_extend_sqlite";

	private AppMain appMain;
	private Intent intent;
	private CheckBox cbAutoDownload;
	private ListView lvData;
	private TextView tvEmpty;

	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:
					goBack();
					break;
				case R.id.include_head_bar_rlRight:
					downloadNow();
					break;
			}
		}
	};

	/** Message 10102 comes when the download queue is done. */
	private Handler handler = new Handler() {
		// Bound to the thread that built the activity, so it may touch the views. The loading
		// dialog opened in downloadNow is closed only here.
		public void handleMessage(Message msg) {
			if (msg.what == 10102) {
				closeLoading();
				showData();
			}
		}
	};

	private void setView() {
		cbAutoDownload = (CheckBox) findViewById(R.id.setting_extend_sqlite_cbAutoDownload);
		lvData = (ListView) findViewById(R.id.setting_extend_sqlite_lvData);
		tvEmpty = (TextView) findViewById(R.id.setting_extend_sqlite_tvEmpty);
		lvData.setEmptyView(tvEmpty);
		ivHeadRight.setImageResource(R.drawable.refresh);
	}

	private void setListener() {
		// Checked only when the stored value is Y, in any case; anything else shows unchecked.
		// This is set before the listener is attached, so the first setChecked does not write the
		// value back.
		cbAutoDownload.setChecked(appMain.getParam(AppUtility.ParamKey.form_extend_db_is_auto_download_save, false).equalsIgnoreCase("Y"));
		cbAutoDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cbAutoDownload.isChecked=" + isChecked);
				appMain.setParam(AppUtility.ParamKey.form_extend_db_is_auto_download_save, isChecked ? "Y" : "N", true, false);
			}
		});
	}

	/**
	 * Reads the database version table again and shows one row per database.
	 */
	private void showData() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Null selection and arguments read every row, sorted by extend id, so the order stays the
		// same between refreshes.
		Cursor cursor = AppUtility.baseDBHelper.queryDbVersion(null, null, null, null,
				BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name());
		// With no cursor, rows stays empty, but the adapter below still replaces the old one, so
		// the empty view shows.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String sExtendId = getColumn(cursor, BaseDBSettings.TbDbVersionColumn.DV_db_extend_id);
					String sVer = getColumn(cursor, BaseDBSettings.TbDbVersionColumn.DV_db_ver);
					String sLastSync = getColumn(cursor, BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm);
					String sUpdateTime = getColumn(cursor, BaseDBSettings.TbDbVersionColumn.DV_update_time);
					String sStatus = getColumn(cursor, BaseDBSettings.TbDbVersionColumn.DV_update_status);
					String sErrMsg = getColumn(cursor, BaseDBSettings.TbDbVersionColumn.DV_err_msg);

					ItemAppExtendDB.emUpdateStatus status = ItemAppExtendDB.emUpdateStatus.getStatusCode(sStatus);
					Map<String, String> row = new HashMap<String, String>();
					// E.g. extend id A1 with version 3 gives 'A1  (3)'; an empty version gives
					// just 'A1'.
					row.put("name", sExtendId + (isEmptyString(sVer) ? "" : "  (" + sVer + ")"));
					// Shows the last sync time when present, otherwise the update time, followed
					// by the status enum's name, e.g. '<label> <time>  Error'.
					String sInfo = getResources().getString(R.string.setting_ExtendSQLite_LastUpdate) + " "
							+ (isEmptyString(sLastSync) ? sUpdateTime : sLastSync) + "  " + status.name();
					// The error text gets its own second line, and only for Error rows that have
					// one.
					if (status == ItemAppExtendDB.emUpdateStatus.Error && !isEmptyString(sErrMsg)) {
						sInfo += "\n" + sErrMsg;
					}
					row.put("info", sInfo);
					rows.add(row);
				}
			} finally {
				cursor.close();
			}
		}
		lvData.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	/**
	 * Turns both a column missing from the cursor (index -1) and an SQL null into an empty string,
	 * so the callers' empty checks and concatenations never meet null.
	 */
	private String getColumn(Cursor cursor, BaseDBSettings.TbDbVersionColumn column) {
		int index = cursor.getColumnIndex(column.name());
		String value = index < 0 ? null : cursor.getString(index);
		return value == null ? "" : value;
	}

	/**
	 * Downloads every database waiting for a new file now, whether background download is on or
	 * not; the list is read again when the queue is done.
	 */
	private void downloadNow() {
		// Without network only the toast appears; no loading dialog is opened, so none is left
		// waiting for the done message.
		if (!McpUtility.chk3G_WifiIsConnect(this)) {
			showToast(getResources().getString(R.string.http_netNotConnect));
			return;
		}
		// With no background process the tap does nothing at all.
		if (AppUtility.callBackgroundProcess != null) {
			showLoading(this, LoadingMessage.msgLoadWaiting, false, null);
			// Set before the start so the done message reaches this screen; onDestroy clears it
			// again.
			AppUtility.callBackgroundProcess.setCallback(handler);
			AppUtility.callBackgroundProcess.startBackgroundProcess(true);
		}
	}

	public void goBack() {
		hideSoftInputWindow();
		// Leaving always reports RESULT_OK with the intent this screen was started with.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected boolean handleBackPressed() {
		goBack();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_extend_sqlite);

		appMain = (AppMain) getApplicationContext();
		intent = this.getIntent();

		initHeadBar(objectClickListener, R.string.setting_lbl_extend_sqlite, true, true);

		setView();
		setListener();
		showData();
	}

	@Override
	public void onDestroy() {
		// Detaches the handler so a done message arriving after this screen closes does not go to
		// a finished activity.
		if (AppUtility.callBackgroundProcess != null) {
			AppUtility.callBackgroundProcess.setCallback(null);
		}
		super.onDestroy();
	}
}
