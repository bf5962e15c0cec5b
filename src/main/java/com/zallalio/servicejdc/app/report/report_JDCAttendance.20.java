package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener {
    public static final String TAG;

    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private Context mContext;
    private EditText mEditText;
    private int intFlowID;
    private ItemFormData itemFormData;
    private ItemFormData itemFormData_CrashRecover;
    private List<ItemDetailsLV> lstLVDetails;
    private List<ItemDetailsOT> lstOTDetails;
    private String strFormID;

    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    private DynamicDataObject dynamicDataObject;
    private boolean isDataUpdate = false;
    private boolean isFlow = false;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
    private ExecutorService service;
    private AttachmentFileStore imageFileUtility;
    private Handler mainHandler;

    private int iErrCount = 0;
    boolean isOnlySyncDB = false;
    private boolean isNewFlag = false;
    private boolean isCrashRecover = false;
    private boolean isCreshTableRecover = false;
    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

    public enum ApiJobStatus {
        get_forms,
        send_forms,
        calcLeaveHours,
        calcOTHours,
        checkReplyCodes,
        syncDB,
        syncDBPermission,
        none
    }

    /**
     * Starts a background download for every attachment image that is neither finished nor already
     * loading. Items that failed earlier are in neither state, so calling this again retries them.
     */
    public void runGetImageProcess() {
        // The shared error count restarts at zero on each call. It is then raised from worker
        // threads, one step for each failed item.
        iErrCount = 0;
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess", "start");

        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess", "lstItemLoadImage.size() = " + lstItemLoadImage.size());


        for (int idx = 0;idx < lstItemLoadImage.size();idx++) {
            if (lstItemLoadImage.get(idx).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish) {
                if (lstItemLoadImage.get(idx).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoading) {
                    // The item is marked loading here, before the task is submitted, so a second
                    // call made while this one is still running skips it instead of queuing a
                    // duplicate download.
                    lstItemLoadImage.get(idx).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
                    // The index is copied into a final local because the anonymous Runnables below
                    // can only capture final or effectively final values.
                    final int intFinal = idx;
                    service.submit(new Runnable() {
                        // This counter belongs to this one task. Any value above zero means this
                        // single image failed.
                        int iErrCountS = 0;

                        @Override
                        public void run() {
                            TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "當前線程：", "" + Thread.currentThread().getName());
                            // Views may only be touched on the main thread. Every UI change from
                            // this worker thread therefore goes through mainHandler.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.loadingimg);
                                    lstItemLoadImage.get(intFinal).getView().setImageDrawable(mDrawable);
                                }
                            });

                            try {
                                ItemFormAttach mItemFormAttach = (ItemFormAttach) lstItemLoadImage.get(intFinal).getItemAtt();

                                String da_url = mItemFormAttach.getAtt_url();
                                final String strFileName = mItemFormAttach.getFile_id();
                                // The downloaded file is written to the big-photo folder under its
                                // file id. That same id is later used to copy and read the small
                                // version.
                                String p_FullName = imageFileUtility.getBigPhotoPath() + "/" + strFileName;

                                TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".getImage", "url=" + da_url);

                                String strToken = appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
                                Map map = AppUtility.dataprocess.p2(da_url, null, strToken, AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, p_FullName);

                                // An empty ERRMSG is the only success signal. Any other text, or
                                // an exception such as a missing key, counts as a failure.
                                if (map.get("ERRMSG").equals("")) {
                                    Drawable mDrawable = (Drawable) map.get("IMAGE");

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.strFileName=" + strFileName);
                                    // The small copy is made on the worker thread, before the UI
                                    // post, so getSmallDrawable below can read it.
                                    imageFileUtility.copyBigPhotoToSmall(strFileName);

                                    // The attachment is marked as downloaded, and the item as
                                    // finished, only inside this posted block. Until it runs, the
                                    // item stays in the loading state and is not resubmitted.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mItemFormAttach.setApp_is_download_tb("Y");
                                            mItemFormAttach.setApp_is_download("Y");
                                            mItemFormAttach.setAtt_path(strFileName);
                                            ImageView mImageView = lstItemLoadImage.get(intFinal).getView();
                                            mImageView.setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));

                                            boolean isOriginalPhoto = imageFileUtility.isOriginalBigPhoto(strFileName);

                                            // The "original photo" label travels as a view tag on
                                            // the ImageView. It may be absent, so it is
                                            // null-checked.
                                            TextView mTextView = (TextView) mImageView.getTag(R.id.tag_image_view_original);
                                            if (mTextView != null) {
                                                if (isOriginalPhoto) {
                                                    mTextView.setVisibility(View.VISIBLE);
                                                } else {
                                                    mTextView.setVisibility(View.GONE);
                                                }
                                            }
                                            lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                        }
                                    });
                                } else {
                                    //p2 附檔
                                    iErrCountS += 1;
                                }
                            } catch (Exception e) {
                                //p2 附檔
                                iErrCountS += 1;
                                TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess：", "未知錯誤!");
                            }

                            // On failure the item is marked isLoadFail, not finished. This leaves
                            // it open to a later retry.
                            if (iErrCountS > 0) {
                                iErrCount += 1;

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.loadfail);
                                        lstItemLoadImage.get(intFinal).getView().setImageDrawable(mDrawable);
                                        lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                                    }
                                });
                            }

                            if (iErrCount > 10) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

    }

    public View setDynamicView(final ItemDynamicGroup itemboard) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDynamicView");

        // Builds the form page. The statistics block goes in first, then one view (or one view per
        // item, for list sections) for each section, in section order.
        View v = LayoutInflater.from(mContext).inflate(R.layout.report_dynamicpage_data, null, false);

        LinearLayout llDynamic = (LinearLayout) v.findViewById(R.id.report_dynamicpage_data_llData);
        llDynamic.setBackgroundResource(R.color.White);

        llDynamic.removeAllViews();

        View mLeaveStatisticsView = createLeaveStatisticsView();
        // Adding this view right after removeAllViews puts it at index 0, so it always sits above
        // the sections.
        llDynamic.addView(mLeaveStatisticsView);             // 放到 0 的 index 上，讓假別統計資訊永遠顯示在頁面上方。

        if (strFormID != null) {
            // Only the leave form shows leave statistics and only the overtime form shows OT
            // statistics, and each only once its detail list is loaded.
            if (strFormID.equalsIgnoreCase("JDCAttendanceLV") && lstLVDetails != null) {
                showLeaveStatistics(lstLVDetails, "");
            }

            if (strFormID.equalsIgnoreCase("JDCAttendanceOT") && lstOTDetails != null) {
                showOTStatistics(lstOTDetails, "");
            }
        }

        // The builder is marked busy for new forms while views are created. It is always reset to
        // false after the loop.
        dynamicDataObject.setBusy(isNewFlag);
        ItemDynamicSections.SectionType section_type;
        for (int si = 0;si < itemboard.getSections().size();si++) {
            boolean islastsection;
            section_type = itemboard.getSections().get(si).getSection_type();

            switch (section_type) {
                case table:
                    islastsection = si == itemboard.getSections().size() - 1 ? true : false;
                    llDynamic.addView(dynamicDataObject.createSectionViewSimple(itemboard.getSections().get(si), islastsection, false, isFlow, isCrashRecover));
                    break;
                case list:
                    List<ItemDynamicItems> iList = itemboard.getSections().get(si).getItems();
                    for (int ri = 0;ri < iList.size();ri++) {
                        // In a list section, only the last item of the last section is flagged as
                        // last. A list in an earlier section never gets the flag.
                        boolean islastItem = ri == iList.size() - 1 && si == itemboard.getSections().size() - 1 ? true : false;
                        View lv = dynamicDataObject.createItemView(iList.get(ri), islastItem, mapObjectIdx, lstObject, false, isFlow);
                        if (lv != null) {
                            llDynamic.addView(lv);
                        }
                    }
                    break;
                case Crosstabs:
                    islastsection = si == itemboard.getSections().size() - 1 ? true : false;
                    llDynamic.addView(dynamicDataObject.buildCrosstabView(itemboard.getSections().get(si), islastsection, mapObjectIdx, lstObject, false, isFlow));
                    break;
                case RelevanceObject:
                    islastsection = si == itemboard.getSections().size() - 1 ? true : false;
                    llDynamic.addView(dynamicDataObject.createSectionView(itemboard.getSections().get(si), islastsection, mapObjectIdx, lstObject, false, isFlow));
                    break;
                case RelevanceTable:
                    islastsection = si == itemboard.getSections().size() - 1 ? true : false;
                    llDynamic.addView(dynamicDataObject.createReadOnlySectionView(itemboard.getSections().get(si), islastsection, false, isFlow, isCrashRecover));
                    break;
                default:
                    break;
            }
        }

        dynamicDataObject.setBusy(false);
        return v;
    }

    /**
     * Closes the loading indicator first, so the error dialog is not left under a busy screen.
     */
    public void showAddDocError(String title, String msg) {
        closeLoading();
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.btnReSend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The job status is set before the check runs, so the result is routed as
                        // a reply-code check.
                        nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                        chkSignFormStatus();
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //簽核紀錄取消只關閉 Dialog
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    public void showCheckinTimeInvalid(String title, String msg) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //要自行更改範圍，進行 Map 的定位並設定範圍。
                        getMapLocation(null, MapType.DynamicSetRoadScope);
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Declining clears the edit field reference, so no later map result is
                        // written into that field.
                        mEditText = null;
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);

    }


    /**
     * Asks whether the cached batch table should also be recovered. Yes sets the table-recover
     * flag before showData; No clears the cache first, so showData cannot pick it up.
     */
    public void showComfirmRecoverBatchTable() {
        /*batch table 可用來 recover 的暫存有有資料，是否要 reocver 此表單資料?*/
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.edit_batch_table_confirm)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isCreshTableRecover = true;
                                showData(null);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        clearBatchTableCache();
                        showData(null);
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * On Yes, the crash-recovery copy replaces the current form data, and the flow id, update flag
     * and recover flags are restored. The batch-table question follows only if that cache holds
     * data.
     */
    public void showComfirmRecoverData(final int aIntFlowID, final boolean aIsDataUpdate) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // From here on, the form is treated as an existing, recovered form rather
                        // than a new one.
                        itemFormData = itemFormData_CrashRecover;
                        intFlowID = aIntFlowID;
                        isNewFlag = false;
                        isDataUpdate = aIsDataUpdate;
                        isCrashRecover = true;

                        if (isBatchHasCrashCache()) {
                            /**
                             * recover 完後需檢查 batch table 是否有暫存，有的話是否要重新 recover 一次
                             */
                            showComfirmRecoverBatchTable();
                        } else {
                            showData(null);
                        }
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Declining recovery also discards the batch table cache, so a later open
                        // does not offer stale table data.
                        clearBatchTableCache();
                        showData(null);
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Shared error dialog for extension database problems. When isRunDownLoad is true, confirming
     * downloads the data again; otherwise it retries the local check with the given version list.
     * Cancelling shows the form anyway, tagged with the syncDB job name.
     */
    public void showExtendError(final List<ItemSqlite_ver> lstSqlite_ver,
                                final boolean isRunDownLoad, final boolean isUpdateFormUseDB,
                                String msg){

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (isRunDownLoad) {
                            callSyncDBData(strFormID);
                        } else {
                            showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                        }
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        showData(ApiJobStatus.syncDB.name());
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDataChange(String msg) {
        // The flag is set before the dialog appears, so the resync started from it knows it was
        // caused by a data change.
        isOnlySyncDB = true;
        showExtendError(null, true, false, msg);
    }

    public void showExtendErrorFromDownLoad(String msg) {
        String strMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The server message is appended in parentheses only when it is not empty. An empty
        // message leaves just the retry text.
        if(!isEmptyString(msg)) {
            strMsg += "\n(" + msg + ")";
        }
        showExtendError(null, true, false, strMsg);
    }


    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        String strMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(lstSqlite_ver, false, isUpdateFormUseDB, strMsg);
    }

    public void showLostPrimaryData() {
        // Two dialogs are raised here. Only the AlertDialog below cancels the form, and only when
        // its button is pressed.
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.form_data_exption),
                getResources().getString(R.string.form_data_exption_form_renew), true, AlertDialogHelper.MessageType.alert);

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.form_data_exption)
                .setMessage(R.string.form_data_exption_form_renew)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // cancelForm is posted to the UI thread, after the click handler returns.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelForm();
                            }
                        });
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    @Override
    public void showOther(String strTitle, String strMessage) {
        new AlertDialog.Builder(mContext)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    @Override
    protected void showQRcodeScan() {
        try {
            List<String> mPermission = new ArrayList();

            // Only the camera permission is needed. If it is missing, the scan is not started in
            // this call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermission.add(Manifest.permission.CAMERA);
            }

            //有缺少以上其中一個權限
            if (!mPermission.isEmpty()) {
                ActivityCompat.requestPermissions(report_JDCAttendance.this,
                        mPermission.toArray(new String[mPermission.size()]),
                        7003);
            } else {
                IntentIntegrator mIntegrator = new IntentIntegrator(this);
                mIntegrator.setOrientationLocked(false);
                mIntegrator.setCaptureActivity(qrcode_scan.class);

                //要先將實際位階寫進去
                mIntegrator.addExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                // Scan results come back under request code 170.
                mIntegrator.setRequestCode(170);
                mIntegrator.initiateScan();
            }

        } catch (ActivityNotFoundException e) {
            // If no activity can handle the scan, only a toast is shown and no scan starts.
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }
}
