package com.zallalio.servicejdc.app.schedule.ctform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.util.ScheduleCTUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class schedule_form_product_survey extends AppBaseActivity {

    public static final String TAG = schedule_form_product_survey.class.getSimpleName();
    private HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String> mapProductSurveyField = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();

    private EditText mEditText;
    private Button btnCountAll, btnCounted, btnNotCounted;
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private Context mContext;
    private DynamicDataObject dynamicDataObject;

    private ItemJobForm itemJobForm;

    private ArrayList<String> lstDelFile = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();

    private boolean isFlow = false;
    private boolean isDataUpdate = false;
    private boolean isSaveInstance = false;
    private boolean isSysRecovery = false;

    private Intent intent;
    private Bundle bundle;
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask appAsyncTask;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private String strJobSN;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();

    private boolean isReLoginCall = false;
    private boolean isCrashRecover = false;
    private boolean isCreshTableRecover = false;
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
    private List<ItemDynamicTableRow> mlistRow;

    // Result kept while the system recovery is still loading, replayed once loading finishes
    private int iRequestCode;
    private int iResultCode;
    private Intent intentResult;

    private void showTabCount() {
        int iTotalCount = 0;
        int iOnShelfCount = 0;
        int iOutShelfCount = 0;

        if (mlistRow != null) {
            iTotalCount = mlistRow.size();
            String strColName = mapProductSurveyField.get(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf);

            for (ItemDynamicTableRow rData : mlistRow) {
                // A row counts as on shelf only if the on_shelf column is mapped and present in
                // that row and its value equals "Y", ignoring case. A missing column counts as out
                // of shelf. For example, 10 rows with 4 "Y" values give 10, 4 and 6.
                if (strColName != null && rData.getRowColIndex() != null && rData.getRowColIndex().containsKey(strColName)) {
                    ItemDynamicTableCol colData = rData.getRow_col().get(rData.getRowColIndex().get(strColName));
                    if (AppUtility.isStringEqualsIgnoreCase(colData.getCol_value(), "Y")) {
                        iOnShelfCount++;
                    }
                }
            }
            // Out of shelf is derived as total minus on shelf, so the three numbers always agree.
            // When mlistRow is null, all three are 0.
            iOutShelfCount = iTotalCount - iOnShelfCount;
        }
        updateLstObjectData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.total_count, String.valueOf(iTotalCount));
        updateLstObjectData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf_qty, String.valueOf(iOnShelfCount));
        updateLstObjectData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.out_shelf_qty, String.valueOf(iOutShelfCount));
        this.btnCountAll.setText(getResources().getString(R.string.schedule_form_product_survey_count_all, String.valueOf(iTotalCount)));
        this.btnCounted.setText(getResources().getString(R.string.schedule_form_product_survey_counted, String.valueOf(iOnShelfCount)));
        this.btnNotCounted.setText(getResources().getString(R.string.schedule_form_product_survey_not_counted, String.valueOf(iOutShelfCount)));
    }

    //切換 DB
    private void swapDBFile(String strDBName) {
        callChangeExtendDB(strDBName);
    }

    private void updateLstObjectData(ScheduleCTUtility.emCTForm_z_ProductSurveyField emField, String value) {
        // Fields with no mapping, or with no entry in mapObjectIdx, are skipped without an error.
        // The object at that index must be an EditText, or the cast throws.
        if (this.mapProductSurveyField.containsKey(emField)) {
            View mEtText = null;
            String strFieldKey = this.mapProductSurveyField.get(emField);

            if (this.mapObjectIdx != null && this.mapObjectIdx.containsKey(strFieldKey)) {
                mEtText = this.lstObject.get(this.mapObjectIdx.get(strFieldKey)).getObject();
                ((EditText) mEtText).setText(value);
            }
        }
    }

    private void updateRelationCustcode(ItemJobForm itemJobForm) {
        String strRelc = dynamicDataObject.getTableText();
        // A null table text leaves the existing relation custcode unchanged rather than clearing
        // it.
        if (strRelc != null) {
            itemJobForm.setRelation_custcode(strRelc);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    protected boolean handleBackPressed() {
        rlLeft.performClick();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is cleared first on every result, including codes the switch ignores, so the camera
        // can be opened again.
        this.alreadyLaunchCamera = false;
        boolean isUserChange = false;
        switch (resultCode) {
            case 100:
            case 106:
            case 110:
            case 112:
            case 451:
                if (isSysRecovery) {
                    this.iRequestCode = requestCode;
                    this.iResultCode = resultCode;
                    this.intentResult = data;
                } else {
                    setResultData(requestCode, resultCode, data);
                }
                break;
            case 996: {
                // 處理reLogin重新取得電文
                if (data != null) {
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                }
                // On a user change, 996 and the flag are passed up to the caller. The counter is
                // released and the cached form data is dropped before finish, so the next user
                // does not see this form's state.
                if (isUserChange) {// 交班，登入者狀態改變
                    Intent intentNext = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    intentNext.putExtras(bundle);
                    setResult(996, intentNext);
                    if (this.dynamicDataObject.countUtilities != null) {
                        this.dynamicDataObject.releaseCounter();
                    }
                    clearCacheFormData();
                    this.finish();
                } else {
                    // This branches on the ordinal of nowApiJobStatus, so it depends on the enum's
                    // declaration order. Ordinal 0 reruns initData, ordinal 2 refetches by reply
                    // ID, and any other state only closes the loading dialog. Reordering the enum
                    // changes which call is retried.
                    switch (this.nowApiJobStatus.ordinal()) {
                        case 0:
                            isReLoginCall = true;
                            initData();
                            break;
                        case 2:
                            isReLoginCall = true;
                            getFormDataByReplyID();
                            break;
                        default:
                            closeLoading();
                            break;
                    }
                }
                break;
            }
        }

        // Every result code, handled or not, still reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = ((AppMain) getApplicationContext());
        setContentView(R.layout.schedule_form_product_survey);
        mContext = this;
        initHeadBar(objectClickListener, R.string.title_schedule_form_product_survey, true, false);
        appAsyncTask = new AppAsyncTask(this, this.handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);

        // Cached state is restored before the intent is read and before the views are built.
        // initData then runs later, posted to the UI thread.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        intent = getIntent();
        bundle = getIntent().getExtras();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExtendDataPermission");
        intentFilter.addAction("JobDataRefresh");

        //API 33 以上要加RECEIVER_NOT_EXPORTED
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, intentFilter,RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, intentFilter);
        }

        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);

        initItem();
        setView();
        setListener();

        // The background thread only posts initData back to the UI thread. This lets onCreate
        // return, and the loading dialog appear, before data loading starts.
        new Thread() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        initData();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
        dynamicDataObject.cancelled = true;
        // The recovery cache is cleared only when the destroy is not part of a state save. After
        // onSaveInstanceState it must survive so it can be restored.
        if (!isSaveInstance) {
            clearSystemReleaseCache();
        }

        // This must pair with the registration in onCreate. Unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mReflushReceiver);

        if (rateDialog != null) {
            rateDialog.closeAllRateDialog();
        }
        setActionActivityOfflineDBObjectListener(null);
        this.appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 7003: {
                String strNoPermission = "";
                boolean isRetryPermission = false;
                // This assumes grantResults has the same length as permissions. Camera denials are
                // joined with strDOT. A permission whose rationale may no longer be shown turns on
                // the retry option in the dialog.
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                strNoPermission += (isEmptyString(strNoPermission) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isRetryPermission = true;
                        }
                    }
                }

                // An empty permissions array means the request was interrupted, so it is treated
                // as a camera denial with retry allowed.
                if (permissions != null && permissions.length == 0) {
                    strNoPermission = Manifest.permission.CAMERA;
                    isRetryPermission = true;
                }

                if (isEmptyString(strNoPermission)) {
                    showQRcodeScan();
                } else {
                    this.alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), strNoPermission, false, isRetryPermission);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        isSaveInstance = false;
        // If the job has been removed from the local DB, or the form has been deleted, the caller
        // gets a result code (6 or 131) and a dialog is shown. The cached form data is dropped
        // only for a deleted form.
        if (ScheduleFlowGuard.shouldCheckContext(mContext, this.strJobSN)) {
            if (!isEmptyString(this.strJobSN)) {
                if (!AppUtility.baseDBHelper.isJobExist(this.strJobSN)) {
                    setResult(6);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                }
            }
        }

        if (this.itemJobForm != null) {
            if (AppUtility.baseDBHelper.isFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
                clearCacheFormData();
                setResult(131);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);
            }
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        isSaveInstance = true;
        this.lstSysRecoveryItemKey.clear();
        // Change tracking is switched off while checkFormData gathers the current values, so the
        // save itself does not mark the form as edited.
        dynamicDataObject.setChangeCheck(false);
        checkFormData(true, false, false);
        dynamicDataObject.setChangeCheck(true);
        saveCacheFormData();
        saveCacheWhenSystemRelease();

        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putBoolean("BUNDLE_IS_FLOW", this.isFlow);
        outState.putStringArrayList("BUNDLE_DEL_FILE", this.lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", this.lstNewFile);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", this.isDataUpdate);
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", this.fileActionType.getCode());
        // Only the item key of the EditText currently being edited is saved, so focus or input can
        // be restored to it after recovery.
        if (this.mEditText != null) {
            String strItemKey = (String) this.mEditText.getTag(R.id.tag_itemkey);
            if (strItemKey != null) {
                this.lstSysRecoveryItemKey.add(strItemKey);
            }
        }
        if (this.lstSysRecoveryItemKey.size() > 0) {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", this.lstSysRecoveryItemKey);
        }

        outState.putStringArrayList("BUNDLE_lstDelAppFile", this.lstDelAppFile);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", this.lstNewAppFile);

        super.onSaveInstanceState(outState);
    }

    synchronized void procInitLoadFinish(boolean isFirst) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isTableLoading =" + dynamicDataObject.isTableLoading());
        // On the first call, loading finishes only if no table is loading and the state is
        // waitTable. Later calls need only the table to be idle. A later call made while a table
        // is still loading sets the state to waitTable, so the next call can finish the load.
        if ((isFirst && !dynamicDataObject.isTableLoading() && dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable)
                || (!isFirst && !dynamicDataObject.isTableLoading())) {
            isCrashRecover = false;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isCreshTableRecover =" + isCreshTableRecover);
            // After a crash recovery that included a table, the batch table is rebuilt instead of
            // simply clearing the loading dialogs. The flag is reset right after, so this runs
            // once.
            if (isCreshTableRecover) {
                setUpBatchTable(true);
            } else {
                clearAllLoading();
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isCrashRecover =" + isCrashRecover);
            isCreshTableRecover = false;

            // Change tracking is turned on only after loading ends, so values filled in while
            // restoring are not counted as user edits.
            dynamicDataObject.setChangeCheck(true);
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            // This replays an activity result stored by onActivityResult during system recovery.
            // intentResult is not cleared here, so a later completed load replays the same result
            // again.
            if (intentResult != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });
            }
        } else if (!isFirst) {
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }

        // The list is refreshed whenever no table is loading, even if the load-finish conditions
        // above were not met.
        if (!dynamicDataObject.isTableLoading()) {
            refreshListData();
        }
    }
}
