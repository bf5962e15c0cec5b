package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.report.report_dynamicpage_pdf_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import com.zallalio.servicejdc.app.schedule.util.ImmediateJobFormSender;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.ExportPatternDialog;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.attach.AttachImageHost;

import location.LocationCallback;

public class schedule_note_dynamicpage extends AppBaseActivity implements
        LocationCallback, AttachImageHost {

    public static final String TAG;

    //定義變數
    private Context mContext;
    private Intent intent;
    private Bundle bundle;
    private AlertDialogHelper alertDialogHelper;
    private DynamicDataObject dynamicDataObject;
    private AppMain appMain;
    private Dialog alertdig;
    private ImmediateJobFormSender immediateJobFormSender;
    /*init data form view layout part*/
    //表單預載
    private ItemDynamicForm mItemDynamicForm = null;

    /*get intent bundle 's data*/
    // Intent
    private String strJobSN;
    private String strFormID;
    // BUNDLE data
    private ItemJobForm itemJobForm;

    /* init data for uploading */
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private HashMap<String, String> mapAttrWMSrc = new HashMap<String, String>();
    private boolean isFromCamera = true; //判斷是否為拍照
    private boolean isGetInfoByEXIF = false; // get info by EXIF ,not use location
    private boolean noLocationPermisson = false;
    private boolean isHasLocation = false;

    private MDSLocationService mdsLocationService;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
    private ItemPlace myItemPlace;
    private boolean isBaiduMap = false;

    private boolean isHasGooglePlayService=false;

    private boolean isLaunchCamera = false;

    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;

    //點擊取消，取消取得定位的動作
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        // With no location service there is nothing to wait for, so no dialog is shown.
        if (mdsLocationService == null) {
            return;
        }

        // The loading dialog is cancellable, and cancelling it runs canceleInitLocationListener,
        // which stops getting the location.
        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLocationWaiting, true, canceleInitLocationListener);
        changeLoadingMsg(AppBaseActivity.LoadingMessage.msgLocationWaiting, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        /*獲取定位失敗,關閉定位*/
        mdsLocationService.stopLocation();
        if (mdsLocationService.isLocationEnabled()) {
            bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext));
        }

    }

    @Override
    public void callbackgetCoordinate(ItemPlace myItemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetCoordinate()");

        this.myItemPlace = myItemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(4)");
        // Only the first coordinate after a reset launches the camera; later callbacks just
        // refresh myItemPlace. The flag is cleared before the waiting dialog is shown, so each new
        // wait can launch once.
        if (!this.isLaunchCamera) {
            this.isLaunchCamera = true;
            // This is 20000 ms, or 20 seconds, applied to the location service once a first fix
            // has arrived.
            mdsLocationService.setTimeout(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetAddress(String strAddress) {

    }

    @Override
    public void callbackgetLocationInfo(ItemPlace location) {
    }

    /*呼叫相簿action*/
    protected void doPickPhotoFromGallery() {
        // Setting this true means the permission block and the location branch below never run
        // here, so this method always ends in launchGallery().
        isGetInfoByEXIF = true; //first get info by EXIF
        isFromCamera = false;

        /* 讀取是否輸入浮水印設定 */
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && !mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y")) {
            infoItemAppWaterMarkData = null;
        }

        /*請求權限*/
        List<String> strLocationPermission = new ArrayList<>();

        if (!isGetInfoByEXIF) {
            boolean hasPermissionFine = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            boolean hasPermissionCoarse = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

            if (isHasLocation && !hasPermissionFine && !noLocationPermisson) {
                strLocationPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (isHasLocation && !hasPermissionCoarse && !noLocationPermisson) {
                strLocationPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

        }

        if (!strLocationPermission.isEmpty()) {
            /*some of the permission is not granted*/
            ActivityCompat.requestPermissions(this, strLocationPermission.toArray(new String[strLocationPermission.size()]), 3021);
        } else {
            /* 開啟 GPS ,啟動定位選單 */

            if (isHasLocation && !isGetInfoByEXIF) {
                // The location service is created lazily and kept for later calls. OSM is used
                // when isBaiduMap is set, and fused location needs Google Play services.
                if(mdsLocationService==null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {//GoogleMap
                        if (isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        } else {
                            // Without Play services the user is told, and neither the camera nor
                            // the gallery is opened.
                            this.showGooglePlayMissingMessage(mContext, true);
                            return;
                        }
                    }
                    mdsLocationService.startLocation(); //預先啟動定位
                }

                if (mdsLocationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // With no cached place, the user waits behind a cancellable dialog until
                    // callbackgetCoordinate fires. A place that was already known is reused at
                    // once.
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }

                    // This check keeps location updates from being started twice on a service that
                    // is already updating.
                    if (!mdsLocationService.isUpdating()) {
                        mdsLocationService.startLocationUpdates();//開始取定位
                    }
                } else { //定位沒有啟動
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog cannot be dismissed without a choice. Interrupt stops
                            // location. Continue launches with the GPS-disabled text in place of a
                            // location.
                            new AlertDialog.Builder(mContext).setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mdsLocationService.stopLocation();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String str = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                    bundleLocationLaunchCamera(str);
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
            } else {
                launchGallery();
            }

        }
    }

    private void showMediaTypeSelect(final Context aContext, final ItemAppFile aFile) {

        /*載入檔案類型*/
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType item : AppUtility.emMediaType.values()) {
                ItemListData data = new ItemListData();
                data.setKey(item.getCode());
                data.setSubject(getResources().getString(item.getTypeName()));
                data.setShowData(aFile.getFile_id());
                lstDataListItem_MediaType.add(data);
            }
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already showing is left as it is, which stops repeated taps
                // from stacking dialogs.
                if (alertdig != null && alertdig.isShowing()) {
                    return;
                }
                alertdig = new com.zallalio.servicejdc.app.widget.DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    private void showPDFPreView(String pdfPatternID) {
        // The PDF preview needs the network; offline, only an error message is shown.
        if (chkNetStatus()) {
            // Without the job form there are no values to send, so an error is shown instead.
            if (itemJobForm == null) {
                String alertTitle = this.mContext.getResources().getString(R.string.dlg_ErrorTitle);
                String alertMsg = this.mContext.getResources().getString(R.string.form_data_exption);
                alertDialogHelper.showMessageDialog(alertTitle, alertMsg, false, AlertDialogHelper.MessageType.alert);
                return;
            }

            // Cached data for the next activity level is cleared before new transactions are sent,
            // so the preview never reads values left over from an earlier form.
            appMain.removeCacheDataByType(report_dynamicpage_pdf_preview.TAG, false, iActivityLevelNext);

            Intent myIntent = new Intent();
            List lstBuffertransaction = new ArrayList<>();
            String strJsonFormData = ItemJobFormValue.convListToString(itemJobForm.getApp_value());
            lstBuffertransaction.add(appMain.createTransaction("BUNDLE_FormDataForSend", strJsonFormData));
            strJsonFormData = ItemFormAttach.convListToString(lstFormAttach);
            lstBuffertransaction.add(appMain.createTransaction("BUNDLE_FormImageData", strJsonFormData));
            appMain.sendTransaction(report_dynamicpage_pdf_preview.TAG, lstBuffertransaction, false, iActivityLevelNext);
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_PatternID", pdfPatternID);
            bundle.putString("BUNDLE_FormID", itemJobForm.getForm_id());
            bundle.putString("BUNDLE_Image_Action", AppConfig.ImgActionType.img_dynamic_report.name());
            bundle.putString("BUNDLE_Image_Folder", strJobSN);
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            myIntent.putExtras(bundle);
            myIntent.setClass(mContext, report_dynamicpage_pdf_preview.class);
            // The result for request code 126 comes back in onActivityResult.
            startActivityForResult(myIntent, 126);
        } else {
            String alertTitle = this.mContext.getResources().getString(R.string.dlg_ErrorTitle);
            String alertMsg = this.mContext.getResources().getString(R.string.http_netNotConnect_sign);
            alertDialogHelper.showMessageDialog(alertTitle, alertMsg, false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void showPDFPreViewByPattern() {
        ExportPatternDialog.showExportPatternDialog(mContext, mItemDynamicForm != null ? mItemDynamicForm.getItemFormAttrs() : null, new ExportPatternDialog.SelectionListener() {
            @Override
            public void onSelected(String patternId) {
                showPDFPreView(patternId);
            }
        });
    }

    private void showPreView() {
        Intent intent = new Intent();
        // Cached data for the next level is cleared before the form, job form, attachments and
        // files are handed over as transactions.
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);
        List lstBufferTransaction = new ArrayList<>();
        lstBufferTransaction.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        lstBufferTransaction.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        lstBufferTransaction.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        lstBufferTransaction.add(appMain.createTransaction("BUNDLE_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        appMain.sendTransaction(schedule_note_dynamicpage_preview.TAG, lstBufferTransaction, false, iActivityLevelNext);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_dynamicpage_preview.class);
        // Request code 170 is shared with showSignature, so the result handling cannot tell these
        // two apart by code alone.
        startActivityForResult(intent, 170);
    }

    private void showPreViewDialog() {
        boolean isCheckPdfPreview = false;
        // mItemDynamicForm must be non-null here, because it is dereferenced. Only the first
        // pdf_pattern attribute counts: the loop breaks on it whatever its value, so only a value
        // of "Y" turns on the PDF choice.
        if (isUserPermissionEnable(ItemPermission.PermissionKey.form_allow_pdf_preview) && mItemDynamicForm.getItemFormAttrs() != null) {
            for (ItemFormAttrs items : mItemDynamicForm.getItemFormAttrs()) {
                if (isStringEqualsIgnoreCase(items.getAttr_id(), DynamicDataObject.FormAttrs.pdf_pattern.getCode())) {
                    if (isStringEqualsIgnoreCase(items.getAttr_value(), "Y")) {
                        isCheckPdfPreview = true;
                    }
                    break;
                }
            }
        }

        if (isCheckPdfPreview) {//有設定PDF報表樣式
            String dialogTitle = getResources().getString(R.string.report_form_preview);
            // Key 0 is the in-app preview and key 1 is the PDF preview; handler_preview_Dialog
            // receives the chosen key.
            List<ItemListData> list = ItemListData.convStringToList("[" +
                    "{'key':'0','subject':'" + getResources().getString(R.string.report_form_preview_param_app) + "','is_select':false}," +
                    "{'key':'1','subject':'" + getResources().getString(R.string.report_form_preview_param_pdf) + "','is_select':false}]");
            if (alertdig != null && alertdig.isShowing()) {
                return;
            }
            alertdig = new com.zallalio.servicejdc.app.widget.DialogFactory().createListDialogGravity(mContext, dialogTitle, list, handler_preview_Dialog, false, true, Gravity.CENTER);
            alertdig.show();
        } else {
            showPreView();
        }
    }

    private void showSignature(String title, String type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature_type", type);
        bundle.putString("signature_title", title);
        intent.putExtras(bundle);
        intent.setClass(this, report_dynamicpage_signature.class);
        startActivityForResult(intent, 170);
    }

    private void swapDBFile(String dcno) {
        callChangeExtendDB(dcno);
    }

    private void updateRelationCustcode(ItemJobForm itemJobForm) {
        String tableText = dynamicDataObject.getTableText();
        // A null table text leaves the existing relation customer code unchanged.
        if (tableText != null) {
            itemJobForm.setRelation_custcode(tableText);
        }

    }

    private void startImmediateJobFormSend() {
        // The sender is created once and reused, so its callback stays bound to this activity for
        // every send.
        if (immediateJobFormSender == null) {
            immediateJobFormSender = new ImmediateJobFormSender(this, new ImmediateJobFormSender.Callback() {
                @Override
                public void onSendSuccess(String jobSn, String formId) {
                    // An empty message marks a successful send.
                    finishImmediateJobFormSend("");
                }

                @Override
                public void onSendFailure(String jobSn, String fileSn, String message) {
                    finishImmediateJobFormSend(message);
                }

                @Override
                public void onTokenExpired() {
                    reLoginBackWithCallback(schedule_note_dynamicpage.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            // The send is retried only when login callback 10002 reports success.
                            // Any other outcome ends the send with the default error text.
                            if (msg.what == 10002 && isLoginCallbackSuccess(bundle)) {
                                immediateJobFormSender.retryAfterLogin();
                            } else {
                                finishImmediateJobFormSend(getString(R.string.err_SendFormResult_default));
                            }
                        }
                    });
                }
            });
        }
        immediateJobFormSender.start(strJobSN, strFormID);
    }

    private void showSaveCheckConfirmDialog(String message) {
        // The message is formatted into the confirm text. Confirming saves with true, and
        // cancelling only closes the dialog.
        String msg = getResources().getString(R.string.form_send_check_save_confirm_msg, message);
        new AlertDialog.Builder(this).setTitle(R.string.dlg_WarnTitle).setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface v, int buttonId) {
                        saveAssignFormAndFinish(true);
                    }
                }).setNegativeButton(R.string.btnCancel, null).show();
    }

    private void showSendErrorMessage(ItemAppStatus appStatus) {
        // The dialog does not close on an outside touch, and its button only dismisses it.
        new AlertDialog.Builder(this).setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(appStatus.getMsg())
                .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface v, int buttonId) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }
}
