/*
 * Settings screen for task creation defaults. It shows the saved choice for form, flow and
 * category options, offers a job execution time entry and a hotkey switch, and stores new choices
 * as appMain parameters. onCreate runs initItem, setView, setListener and initData in that order,
 * because the option lists and the permission flag must exist before the views are set up and
 * their labels filled. Tapping a row opens a centered list dialog; its handler receives the picked
 * item, saves the item's key and redraws the label. Saved keys are list positions, so each label
 * is rebuilt by indexing its list.
 */
package com.zallalio.servicejdc.app.setting;

import static com.zallalio.servicejdc.app.utilities.AppUtility.isEmptyString;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.traceData;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.List;

public class setting_add_task extends AppBaseActivity {

	/**
	 * <h2>TAG</h2>
	 * <p>
	 * 記錄Log用的標籤
	 * </p>
	 */
	private static final String TAG = "setting_add_task";

	/**
	 * Shared by all three list dialogs, so at most one is open at a time: a click only builds a
	 * new dialog when none is showing, and every handler dismisses whichever dialog is stored
	 * here.
	 */
	private Dialog alertdig;
	private AppMain appMain;
	private Intent intent;
	private Bundle bundle;
	private LinearLayout llFormMust;
	private TextView tvFormMust;
	private LinearLayout llCategoryMust;
	private TextView tvCategoryMust;
	private LinearLayout llJobExecTime;
	private TextView tvJobExecTime;
	private LinearLayout llFlowMust;
	private TextView tvFlowMust;
	private SwitchCompat switchAddTaskHotKey;
	/**
	 * In each of these lists an item's position equals its key, and that key is the value saved
	 * for the option.
	 */
	private List<ItemListData> lstDataListItem_FormMust = null;
	private List<ItemListData> lstDataListItem_FlowMust = null;
	private List<ItemListData> lstDataListItem_CategoryMust = null;
	private List<ItemListData> lstDataListItem_JobExecTime = null;
	private Context mContext;
	/**
	 * Set in initItem and read by setView to hide the flow row, so initItem must run first.
	 */
	private boolean isPermissionBpm = false;
	private boolean isEnablePermission_AddTaskHotKey = false;
	private AlertDialogHelper alertDialogHelper;

	/**
	 * <h2>crateFunctionListData</h2>
	 * <p>
	 * 建立資料內容
	 * </p>
	 */
	private List<ItemListData> crateFunctionListData(String[] strFunctionName) {
		// Keys are positions turned into strings, so an array of "A" and "B" gives keys "0" and
		// "1". The reset methods later turn a saved key back into a list index. A null array
		// yields an empty list and no trace output.
		List<ItemListData> lstDataResult = new ArrayList<ItemListData>();

		if (strFunctionName != null) {
			for (int i = 0; i < strFunctionName.length; i++) {
				ItemListData sData = new ItemListData();
				sData.setKey(String.valueOf(i));
				sData.setSubject(strFunctionName[i]);
				sData.setIsSelect(false);

				lstDataResult.add(sData);
			}

			TraceUtility.traceData(TraceType.verbose, TAG, "formMust.strJsonData = " + ItemListData.convListToString(lstDataResult));
		}

		return lstDataResult;
	}

	private void initData() {
		//表單必填
		resetFormMust();
		//流程必填
		resetFlowMust();
		//任務類別必填
		resetCategoryMust();
		//單捷鍵開關
		isEnablePermission_AddTaskHotKey = isUserPermissionEnable(ItemPermission.PermissionKey.job_add_hotkey_default_show);
		// An empty saved value means the user never set the switch, so the permission default
		// decides. Otherwise "Y" in any case means on and any other text means off. For example, a
		// saved "y" gives on, and a saved "N" gives off even when the permission is enabled.
		String strAddTaskHotKey_Save = appMain.getParam(ParamKey.setting_job_add_hotkey_show_save, false);
		boolean isSwitchAddTaskHotKey_Save = true;

		if (isEmptyString(strAddTaskHotKey_Save)) {
			isSwitchAddTaskHotKey_Save = isEnablePermission_AddTaskHotKey;
		}
		else {
			isSwitchAddTaskHotKey_Save = strAddTaskHotKey_Save.equalsIgnoreCase("Y");
		}

		// The change listener is already attached by setListener, so if this call changes the
		// switch's state, the new state is also written back as "Y" or "N".
		switchAddTaskHotKey.setChecked(isSwitchAddTaskHotKey_Save);
	}

	/**
	 * <h2>initItem</h2>
	 * <p>
	 * 初始化項目
	 * </p>
	 */
	private void initItem() {
		String[] strFormMust = getResources().getStringArray(R.array.FormMust);
		lstDataListItem_FormMust = crateFunctionListData(strFormMust);

		String[] strFlowMust = getResources().getStringArray(R.array.FormMust);
		lstDataListItem_FlowMust = crateFunctionListData(strFlowMust);

		String[] strCategoryMust = getResources().getStringArray(R.array.CategoryMust);
		lstDataListItem_CategoryMust = crateFunctionListData(strCategoryMust);

		String[] strJobExecTime = getResources().getStringArray(R.array.JobExecTime);
		lstDataListItem_JobExecTime = crateFunctionListData(strJobExecTime);

		//是否有簽核權限
		isPermissionBpm = NodeUtility.isFunctionEnabled(mContext, emFunctionNode.sign.getFunctionCode());
	}

	private void resetCategoryMust() {
		// The stored value must be the decimal index of an entry in the category list.
		// Integer.valueOf throws on text that is not a number, and get throws on an index outside
		// the list.
		int Category_Save = Integer.valueOf(appMain.getParam(ParamKey.setting_job_add_category_must_save, false));
		ItemListData itemData = lstDataListItem_CategoryMust.get(Category_Save);
		tvCategoryMust.setText(itemData.getSubject());
	}

	private void resetFlowMust() {
		int JobExecTime_Save = Integer.valueOf(appMain.getParam(ParamKey.setting_job_add_flow_must_save, false));
		ItemListData itemData = lstDataListItem_FlowMust.get(JobExecTime_Save);
		tvFlowMust.setText(itemData.getSubject());
	}

	private void resetFormMust() {
		int FormMust_Save = Integer.valueOf(appMain.getParam(ParamKey.setting_job_add_form_must_save, false));
		ItemListData itemData = lstDataListItem_FormMust.get(FormMust_Save);
		tvFormMust.setText(itemData.getSubject());
	}

	private void resetJobExecTime() {
		// Runs only from handler_JobExecTime. initData does not call it, so the label keeps the
		// empty text set in setView.
		int JobExecTime_Save = Integer.valueOf(appMain.getParam(ParamKey.setting_job_add_job_exectime_save, false));
		ItemListData itemData = lstDataListItem_JobExecTime.get(JobExecTime_Save);
		tvJobExecTime.setText(itemData.getSubject());
	}

	/**
	 * <h2>setListener</h2>
	 * <p>
	 * 監聽事件設定
	 * </p>
	 */
	private void setListener() {
		//表單必填
		llFormMust.setOnClickListener(objectClickListener);
		//任務類別必填
		llCategoryMust.setOnClickListener(objectClickListener);
		//JobExecTime
		llJobExecTime.setOnClickListener(objectClickListener);
		//流程必填
		llFlowMust.setOnClickListener(objectClickListener);
		//單捷鍵開關
		switchAddTaskHotKey.setOnCheckedChangeListener((buttonView, isChecked) -> appMain.setParam(ParamKey.setting_job_add_hotkey_show_save, isChecked ? "Y" : "N", true, false));
	}

	/**
	 * <h2>setView</h2>
	 * <p>
	 * 設定畫面
	 * </p>
	 */
	private void setView() {
		//表單必填
		llFormMust = (LinearLayout) findViewById(R.id.setting_add_task_llFormMust);
		tvFormMust = (TextView) findViewById(R.id.setting_add_task_tvFormMust);
		//任務類別必填
		llCategoryMust = (LinearLayout) findViewById(R.id.setting_add_task_llTaskCategory);
		tvCategoryMust = (TextView) findViewById(R.id.setting_add_task_tvTaskCategory);
		//JobExecTime
		llJobExecTime = (LinearLayout) findViewById(R.id.setting_add_task_llJobExecTime);
		tvJobExecTime = (TextView) findViewById(R.id.setting_add_task_tvJobExecTime);
		// Cleared here and not filled at start, so the execution time row opens with no value
		// shown.
		tvJobExecTime.setText("");
		//流程必填
		llFlowMust = (LinearLayout) findViewById(R.id.setting_add_task_llFlowMust);
		tvFlowMust = (TextView) findViewById(R.id.setting_add_task_tvFlowMust);
		//單捷鍵開關
		switchAddTaskHotKey = (SwitchCompat) findViewById(R.id.setting_switch_add_task_hotkey);

		//無簽核權限時隱藏流程必填
		if (!isPermissionBpm) {
			// GONE removes the row from the layout, so its click listener can never be reached.
			llFlowMust.setVisibility(View.GONE);
		}
	}

	/**
	 * Message protocol used by the list dialog: what 2001 carries the picked item serialized under
	 * "data", and 2004 only closes the dialog. Other codes are ignored apart from hiding the soft
	 * keyboard, which happens first for every message.
	 */
	private Handler handler_FormMust = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			Bundle bundle = msg.getData();

			switch (msg.what) {
				// 選取清單項目
				case 2001: {
					if (alertdig != null) {
						alertdig.dismiss();
					}

					// The item's key is its position string from crateFunctionListData. That is
					// why it can be stored directly and later parsed back into an index.
					ItemListData itemSelData = ItemListData.convStringToItem(bundle.getString("data"));

					appMain.setParam(ParamKey.setting_job_add_form_must_save, itemSelData.getKey(), true, false);

					// Reads the value just saved back from appMain, so the label shows what was
					// actually stored.
					resetFormMust();
					break;
				}
				case 2004: {
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	/**
	 * Same protocol as handler_FormMust; a selection is saved under the flow key and the flow
	 * label is redrawn.
	 */
	private Handler handler_FlowMust = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			Bundle bundle = msg.getData();

			switch (msg.what) {
				// 選取清單項目
				case 2001: {
					if (alertdig != null) {
						alertdig.dismiss();
					}

					ItemListData itemSelData = ItemListData.convStringToItem(bundle.getString("data"));

					appMain.setParam(ParamKey.setting_job_add_flow_must_save, itemSelData.getKey(), true, false);

					resetFlowMust();
					break;
				}
				case 2004: {
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	/**
	 * Same protocol as handler_FormMust; a selection is saved under the category key and the
	 * category label is redrawn.
	 */
	private Handler handler_TaskCategory = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			Bundle bundle = msg.getData();

			switch (msg.what) {
				// 選取清單項目
				case 2001: {
					if (alertdig != null) {
						alertdig.dismiss();
					}

					ItemListData itemSelData = ItemListData.convStringToItem(bundle.getString("data"));

					appMain.setParam(ParamKey.setting_job_add_category_must_save, itemSelData.getKey(), true, false);

					resetCategoryMust();
					break;
				}
				case 2004: {
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	/**
	 * Same protocol as handler_FormMust; a selection is saved under the job execution time key and
	 * that label is redrawn.
	 */
	private Handler handler_JobExecTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			Bundle bundle = msg.getData();

			switch (msg.what) {
				// 選取清單項目
				case 2001: {
					if (alertdig != null) {
						alertdig.dismiss();
					}

					ItemListData itemSelData = ItemListData.convStringToItem(bundle.getString("data"));

					appMain.setParam(ParamKey.setting_job_add_job_exectime_save, itemSelData.getKey(), true, false);

					resetJobExecTime();
					break;
				}
				case 2004: {
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	/**
	 * <h2>objectClickListener</h2>
	 * <p>
	 * 按鈕事件監聽
	 * </p>
	 */
	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.setting_add_task_llTaskCategory: {

					String dialogTitle = getResources().getString(R.string.setting_AddTask_Category);

					// Skips the click while a dialog is still showing, so a quick double tap
					// cannot stack two dialogs and lose the reference to the first.
					if ((alertdig == null) || (!alertdig.isShowing())) {
						alertdig = new DialogFactory().createListDialogGravity(setting_add_task.this, dialogTitle, lstDataListItem_CategoryMust, handler_TaskCategory, false, true, Gravity.CENTER);

						alertdig.show();
					}
					break;
				}
				case R.id.setting_add_task_llFormMust: {

					String dialogTitle = getResources().getString(R.string.setting_AddTask_FormMust);

					if ((alertdig == null) || (!alertdig.isShowing())) {
						alertdig = new DialogFactory().createListDialogGravity(setting_add_task.this, dialogTitle, lstDataListItem_FormMust, handler_FormMust, false, true, Gravity.CENTER);

						alertdig.show();
					}
					break;
				}
				case R.id.setting_add_task_llJobExecTime: {
					// Opens a separate screen instead of a list dialog. onActivityResult only
					// traces the codes, so this screen's label is not refreshed on return.
					Intent intent = new Intent();
					intent.setClass(setting_add_task.this, setting_job_add_default.class);
					startActivityForResult(intent, AppConfig.ID_SETTING_JOB_ADD_DEFAULT);
					break;
				}
				case R.id.setting_add_task_llFlowMust: {

					String dialogTitle = getResources().getString(R.string.setting_AddTask_FlowMust);

					if ((alertdig == null) || (!alertdig.isShowing())) {
						alertdig = new DialogFactory().createListDialogGravity(setting_add_task.this, dialogTitle, lstDataListItem_FlowMust, handler_FlowMust, false, true, Gravity.CENTER);

						alertdig.show();
					}
					break;
				}
				// The head bar's left button reaches this listener because the same listener is
				// passed to initHeadBar in onCreate.
				case R.id.include_head_bar_rlLeft: {
					goBack();
					break;
				}
			}
		}
	};

	/**
	 * <h2>goBack</h2>
	 * <p>
	 * 回上一頁
	 * </p>
	 */
	public void goBack() {
		hideSoftInputWindow();

		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_add_task);

		// Holds the saved parameters read and written throughout this screen.
		appMain = (AppMain) getApplicationContext();
		intent = this.getIntent();
		bundle = getIntent().getExtras();
		mContext = this;

		//初始化標題列
		initHeadBar(objectClickListener, R.string.setting_AddTask, true, false);

		// The later steps depend on this one: setView reads the permission flag, and initData
		// indexes the lists built here.
		initItem();
		setView();
		setListener();
		// Runs last because it writes into the views found by setView and may trigger the switch
		// listener attached by setListener.
		initData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		traceData(TraceType.verbose, (TAG + ".onActivityResult.requestCode"), String.valueOf(requestCode));
		traceData(TraceType.verbose, (TAG + ".onActivityResult.resultCode"), String.valueOf(resultCode));

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		traceData(TraceType.verbose, (TAG + ".onDestroy"), "onDestroy");
		// Cancels any pending toast before the activity is torn down by super.onDestroy.
		cancelToast();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		traceData(TraceType.verbose, (TAG + ".onPause"), "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		traceData(TraceType.verbose, (TAG + ".onResume"), "onResume");
		super.onResume();
	}

	/**
	 * <h2>handleBackPressed</h2>
	 * <p>
	 * 接管返回實體鍵
	 * </p>
	 */
	@Override
	protected boolean handleBackPressed() {
		// The hardware back key takes the same path as the head bar button, hiding the soft
		// keyboard before finishing.
		goBack();

		return true;
	}

}
