/*
 * Settings screen that shows the rows of the job add default table and lets the user change which
 * one is default or delete one. Each showData call reloads the rows into lstJobAddDefault and
 * builds the list rows from it in the same order, so a tapped position indexes that field
 * directly. Every change writes to the database first and then calls showData.
 * setResult(RESULT_OK) tells the caller that something changed.
 */
package com.zallalio.servicejdc.app.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefault;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved defaults of a new job (tb JobAddDefault): tapping one makes it the default, a long
 * press deletes it after asking.
 */
public class setting_job_add_default extends AppBaseActivity {
	public static final String TAG = "setting_job_add_default";

	private AppMain appMain;
	private Intent intent;
	private ListView lvData;
	private TextView tvEmpty;
	/**
	 * Holds the rows behind the list, in list order. It is replaced on every showData, so it must
	 * be rebuilt whenever the adapter is.
	 */
	private List<ItemAppJobAddDefault> lstJobAddDefault = new ArrayList<ItemAppJobAddDefault>();

	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:
					goBack();
					break;
			}
		}
	};

	private void setView() {
		lvData = (ListView) findViewById(R.id.setting_job_add_default_lvData);
		tvEmpty = (TextView) findViewById(R.id.setting_job_add_default_tvEmpty);
		lvData.setEmptyView(tvEmpty);
	}

	private void setListener() {
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setDefault(lstJobAddDefault.get(position));
			}
		});
		lvData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(lstJobAddDefault.get(position));
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	/**
	 * Reads the saved defaults again (oldest first) and shows them: the name, and the time it was
	 * made with a mark on the default one.
	 */
	private void showData() {
		lstJobAddDefault = AppUtility.baseDBHelper.getJobAddDefaults();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (ItemAppJobAddDefault item : lstJobAddDefault) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", item.getVer_name());
			// E.g. a default row created at T shows '✓ T'; other rows show just the time.
			row.put("info", (item.getIs_default() == 1 ? "\u2713 " : "") + item.getCreate_dttm());
			rows.add(row);
		}
		lvData.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	/**
	 * The chosen one becomes the only default.
	 */
	private void setDefault(ItemAppJobAddDefault selected) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDefault.ver_id=" + selected.getVer_id());
		// Compares by ver_id: the chosen row gets 1 and every other row gets 0, and only rows
		// whose flag changes are written. E.g. with A as default, tapping B writes A=0 and B=1;
		// tapping A again writes nothing.
		for (ItemAppJobAddDefault item : lstJobAddDefault) {
			int isDefault = (item.getVer_id() == selected.getVer_id()) ? 1 : 0;
			if (item.getIs_default() != isDefault) {
				item.setIs_default(isDefault);
				AppUtility.baseDBHelper.updateJobAddDefault(item);
			}
		}
		// goBack sets no result of its own, so the caller sees RESULT_OK only after a change here.
		setResult(RESULT_OK, intent);
		showData();
	}

	private void confirmDelete(final ItemAppJobAddDefault item) {
		new AlertDialog.Builder(this)
				.setTitle(item.getVer_name())
				.setMessage(R.string.setting_lbl_job_add_default_delete)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by ver_id. Deleting the default row leaves no row marked
						// default, since nothing here picks a new one.
						AppUtility.baseDBHelper.deleteJobAddDefault(BaseDBSettings.TbJobAddDefaultColumn.JD_ver_id.name() + "=?",
								new String[]{String.valueOf(item.getVer_id())});
						setResult(RESULT_OK, intent);
						showData();
					}
				})
				.setNegativeButton(R.string.btnCancel, null)
				.show();
	}

	public void goBack() {
		hideSoftInputWindow();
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
		setContentView(R.layout.setting_job_add_default);

		appMain = (AppMain) getApplicationContext();
		intent = this.getIntent();

		initHeadBar(objectClickListener, R.string.setting_lbl_job_add_default, true, false);

		setView();
		setListener();
		showData();
	}
}
