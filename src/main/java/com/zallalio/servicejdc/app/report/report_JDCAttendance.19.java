package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import callback.ActivityCallback;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.List;

public class report_JDCAttendance extends AppBaseActivity implements ActivityCallback
{
    public final static String TAG = report_JDCAttendance.class.getSimpleName();

    private Context mContext;
    private AlertDialogHelper alertDialogHelper;
    private MDSLocationService mdsLocationService;

    private ItemFormAttach gItemFormAttach = null;
    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();

    private String strFormID;
    private int intFlowID;
    private String strFormtype;
    private String strJobSN;
    private String strFormSN;

    private EditText mEditText;
    private View mFileView;

    private ImageView mImageViewPhoto;
    private ImageView mImageViewSignature;

    private boolean isNew = false;
    private boolean isFlow = false;
    private boolean isDataUpdate = false;
    private boolean isFlowIDChange = false;

    private boolean isOriginal_g = false;
    private boolean isFromCamera = true;
    private boolean isGetInfoByEXIF = false;
    private boolean noLocationPermisson = false;
    private boolean isHasLocation = false;

    // 照片路徑
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;

    private int iRequestCode;
    private int iResultCode;
    private int iGetPhotoItemRequestCode;

    private Intent intentResult;

    private List<ItemDetailsLV> lstLVDetails;
    private List<ItemDetailsOT> lstOTDetails;

    //照片檔案路徑
    private String gsImageFilePath = "";

    private int intCurrentPage = -1;

    private boolean isSaveInstance = false;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

    private String sCalc_info="";
    private String sNowCalcDateTime="";

    private boolean isCrashRecover = false;
    private boolean isCreshTableRecover = false;


    // 上傳資料檔案
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    // 目前上傳的資料
    private ItemAppFile gItemAppFile = null;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

    private DynamicDataObject dynamicDataObject;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        String sCkPermission = "";
        boolean neverAskBox = false;
        switch (requestCode)
        {
            //For Gallery
            case 3021:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // Location is checked only when the photo records location
                        // (isHasLocation). A location denial sets a flag but does not block the
                        // gallery action.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            //this case is allow photo with location data might permission error and process will be skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }//if
                        }//if
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            //this case is allow photo with location data might permission error and process will be skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }//if
                        }//if else

                        // shouldShowRequestPermissionRationale returns false for a denied
                        // permission marked "don't ask again", and also for one that was granted.
                        // Any false sets neverAskBox, which changes how the denial dialog is
                        // shown.
                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                // An empty permissions array means the request was interrupted, for example while
                // the system dialog was open. This is treated as a never-ask case.
                if (permissions != null && permissions.length == 0)
                {
                    neverAskBox = true;
                }//if


                if (isEmptyString(sCkPermission))
                {
                    // Got permissions
                    doPickPhotoFromGallery();
                }//if
                else
                {
                    // Permission Denied
                    noLocationPermisson = false;
                    // The flag is cleared so the next request starts without a stale location
                    // denial.
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), sCkPermission, false, neverAskBox);
                }//else

            break;

            //For Camera
            case 3023:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // Each denied permission is appended to sCkPermission, separated by
                        // AppConfig.strDOT. Example: if both are denied, the result is CAMERA,
                        // then the separator, then WRITE_EXTERNAL_STORAGE. Any non-empty result
                        // counts as a denial.
                        if (permission.equals(Manifest.permission.CAMERA) )
                        {
                            //this case have no access camera will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if
                        else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            //this case have no access Write storage will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if else

                        //only location case
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            //this case is allow photo with location data might permission error and process will be skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }//if
                        }//if
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            //this case is allow photo with location data might permission error and process will be skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }//if
                        }//if else

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    // On an interrupted request, the denial list is rebuilt from the permissions
                    // this flow needs. Storage is part of it only up to API 28 (P).
                    if( Build.VERSION.SDK_INT <=Build.VERSION_CODES.P )
                    {
                        sCkPermission = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }//if
                    else
                    {
                        sCkPermission = Manifest.permission.CAMERA;
                    }//else


                    // noLocationPermisson can only be set by this point if the loop ran, so here
                    // it normally stays false.
                    if(noLocationPermisson)
                    {
                        sCkPermission += AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }//if

                    neverAskBox = true;
                }//if




                // Only camera and storage denials block doTakePhoto. Location alone never reaches
                // the denial dialog.
                if (isEmptyString(sCkPermission))
                {
                    // Got permissions
                    doTakePhoto();
                }//if
                else
                {
                    // Permission Denied
                    String sNewCkPermission = sCkPermission;
                    // When the camera is already denied, a location denial is added to the message
                    // so the dialog lists everything that was refused.
                    if(noLocationPermisson)
                    {
                        sNewCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                        sNewCkPermission += (Manifest.permission.ACCESS_COARSE_LOCATION);
                    }//if

                    // The flag is reset after use so it does not carry over to the next permission
                    // request.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), sNewCkPermission, false, neverAskBox);
                }//else


            break;

            //For Save Photo
            case 7000:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                        {
                            //this case have no access Write storage will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    // Saving a photo needs only external storage. An interrupted request reports
                    // that permission as denied.
                    sCkPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    neverAskBox = true;
                }//if

                if (sCkPermission.equalsIgnoreCase(""))
                {
                    // Got permissions
                    saveImageToSDCard(mContext, gsImageFilePath);

                }//if
                else
                {
                    // Permission Denied
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), sCkPermission, false, neverAskBox);

                }//else


                break;

            //For QR Code Scan
            case 7003:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA))
                        {
                            //this case have no access Camera will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    sCkPermission = Manifest.permission.CAMERA;
                    neverAskBox = true;
                }//if




                if (sCkPermission.equalsIgnoreCase(""))
                {
                    // Got permissions
                    showQRcodeScan();
                }//if
                else
                {
                    // Permission Denied
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), sCkPermission, false, neverAskBox);
                }//else


                break;

            //For Add File
            case 7002:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                        {
                            //this case have no access Write storage will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    sCkPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    neverAskBox = true;
                }//if




                if (sCkPermission.equalsIgnoreCase(""))
                {
                    // Got permissions
                    doPickFileAction(fileActionType);
                }//if
                else
                {
                    // Permission Denied
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), sCkPermission, false, neverAskBox);
                }//else

                break;

            //For Save File
            case 7001:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                        {
                            //this case have no access Write storage will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    sCkPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    neverAskBox = true;
                }//if




                if (sCkPermission.equalsIgnoreCase(""))
                {
                    // Got permissions
                    String sSaveFileError = callSaveFileToSDCardDownload(gItemAppFile);
                    if(!isEmptyString(sSaveFileError))
                    {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sSaveFileError, false, AlertDialogHelper.MessageType.alert);
                    }//if

                }//if
                else
                {
                    // Permission Denied
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), sCkPermission, false, neverAskBox);
                }//else

                break;

            default:
                // Unknown request codes go to the base activity, which may handle its own
                // requests.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }//switch

    }//onRequestPermissionsResult

    @Override
    public void onResume()
    {
        TraceUtility.TraceType emTraceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(emTraceType, TAG + ".onResume", "onResume");

        // The activity is in the foreground again, so any state-saved marker from
        // onSaveInstanceState no longer applies.
        isSaveInstance = false;

        if (mdsLocationService != null)
        {
            TraceUtility.traceData(emTraceType, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());

            // Resume location updates when GPS is running but location is not enabled
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocationEnabled())
            {
                mdsLocationService.resumeUpdates();
            }//if

        }//if

        super.onResume();

    }//void

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        TraceUtility.TraceType emTraceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(emTraceType, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        String sCkColt;
        String sCkRecoveryItem;

        // This is set first so that code run by the following save steps can tell a system save
        // apart from a user action.
        isSaveInstance = true;

        // The key list is rebuilt on every save, so keys from an earlier save never leak into this
        // bundle.
        lstSysRecoveryItemKey.clear();

        //Check and Save Recovery Data
        dynamicDataObject.setChangeCheck(false);
        // The form is validated for caching before it is written out. The exact meaning of the
        // boolean flags depends on checkFormData.
        checkFormData(true, false, false);
        dynamicDataObject.setChangeCheck(true);

        saveCacheFormData();

        saveCacheWhenSystemRelease();

        // On restore, this flag tells the activity it was destroyed by the system rather than
        // opened fresh.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);

        outState.putString("BUNDLE_FORMID", strFormID);

        outState.putInt("BUNDLE_INT_FLOWID", intFlowID);

        outState.putString("BUNDLE_FORM_TYPE", strFormtype);

        outState.putString("BUNDLE_JOBSN", strJobSN);

        outState.putString("BUNDLE_FORMSN", strFormSN);

        outState.putBoolean("BUNDLE_IS_NEW", isNew);

        outState.putBoolean("BUNDLE_IS_FLOW", isFlow);

        outState.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);

        outState.putInt("BUNDLE_CURRENT_PAGE", intCurrentPage);

        outState.putBoolean("BUNDLE_IS_FLOWIDCHANGE", isFlowIDChange);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);

        outState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);

        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);

        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);

        // The enum is stored by its code string because the bundle holds only primitive and string
        // types.
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());

        outState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);

        // Null fields are left out of the bundle. On restore, a missing key means the value was
        // null.
        if (sGetPhotoItemPath != null)
        {
            outState.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        }//if

        if (sGetPhotoItemPathArray != null)
        {
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        }//if

        if (sCalc_info != null)
        {
            outState.putString("BUNDLE_Calc_info", sCalc_info);
        }//if

        if (sNowCalcDateTime != null)
        {
            outState.putString("BUNDLE_NowCalcDateTime", sNowCalcDateTime);
        }//if

        if (lstLVDetails != null)
        {
            // Detail lists are flattened into a single string for the bundle. They must be parsed
            // back with the matching convert method on restore.
            outState.putString("BUNDLE_LVDetails", ItemDetailsLV.convListToString(lstLVDetails));
        }//if
        if (lstOTDetails != null)
        {
            outState.putString("BUNDLE_OTDetails", ItemDetailsOT.convListToString(lstOTDetails));
        }//if

        TraceUtility.traceData(emTraceType, TAG, "onSaveInstanceState.mItemFormAttach is null=" + (gItemFormAttach == null));
        TraceUtility.traceData(emTraceType, TAG, "onSaveInstanceState.mImageItemData is null=" + (mImageViewPhoto == null));
        // The item key of each view that was waiting on an external result is saved, so the result
        // can be routed to the right field after recreation.
        if (mImageViewPhoto != null)
        {
            sCkRecoveryItem = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            TraceUtility.traceData(emTraceType, TAG, "onSaveInstanceState.strSysRecoveryItem=" + sCkRecoveryItem);
            if (sCkRecoveryItem != null)
            {
                lstSysRecoveryItemKey.add(sCkRecoveryItem);
            }//if

        }//if

        if (mEditText != null)
        {
            sCkRecoveryItem = (String) mEditText.getTag(R.id.tag_itemkey);
            if (sCkRecoveryItem != null)
            {
                lstSysRecoveryItemKey.add(sCkRecoveryItem);
            }//if

        }//if

        if (mImageViewSignature != null)
        {
            sCkRecoveryItem = (String) mImageViewSignature.getTag(R.id.tag_itemkey);
            if (sCkRecoveryItem != null)
            {
                lstSysRecoveryItemKey.add(sCkRecoveryItem);
            }//if

        }//if

        if (mFileView != null)
        {
            sCkRecoveryItem = (String) mFileView.getTag(R.id.tag_itemkey);
            if (sCkRecoveryItem != null)
            {
                lstSysRecoveryItemKey.add(sCkRecoveryItem);
            }//if

        }//if

        // BUNDLE_ITEM_KEY is written only when at least one key exists. Restore code must allow
        // for the key being absent.
        if (lstSysRecoveryItemKey.size() > 0)
        {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        }//if

        if (gItemFormAttach != null)
        {
            sCkColt = ItemFormAttach.convItemToString(gItemFormAttach);
            outState.putString("BUNDLE_FormAttach", sCkColt);
        }//if

        outState.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);

        outState.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);

        if (gItemAppFile != null)
        {
            String sItemAppFile;
            sItemAppFile = ItemAppFile.convItemToString(gItemAppFile);
            outState.putString("BUNDLE_gItemAppFile", sItemAppFile);
        }//if

        if (infoItemAppWaterMarkData != null)
        {
            String sInfoItemAppWaterMarkData;
            sInfoItemAppWaterMarkData = InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData);
            outState.putString("BUNDLE_WATERMARK_INFO", sInfoItemAppWaterMarkData);
        }//if

        // The base class is called last so that its state is saved after this activity's entries
        // have been written.
        super.onSaveInstanceState(outState);

    }//onSaveInstanceState



    /**
     * Runs the shared end-of-loading step once the form's loading is complete. With
     * isNeedLoadTable false and a table still loading, it only marks the state as waitTable. A
     * later call with isNeedLoadTable true then finishes the work once the table load is done. It
     * is synchronized because the form-load and table-load paths can both reach it.
     */
    synchronized void procInitLoadFinish(boolean isNeedLoadTable)
    {
        // The true branch runs either when a table caller arrives after the form side has marked
        // waitTable, or when the form side arrives with no table load running. If neither holds, a
        // table caller that arrives before waitTable is set does nothing here.
        if(
            (
              isNeedLoadTable && !dynamicDataObject.isTableLoading() &&
              (dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable)
            )
            ||
            (
              !isNeedLoadTable && !dynamicDataObject.isTableLoading()
            )
          )
        {
            //show  img
            runGetImageProcess();

            // Crash recovery ends here, so later loads are treated as normal user work.
            isCrashRecover = false;
            //關閉Data Loading
            if(isCreshTableRecover)
            {
                // After a table-level crash recovery, the batch table is rebuilt instead of just
                // clearing the loading indicators.
                setUpBatchTable(true);
            }//if
            else
            {
                clearAllLoading();
            }//else
            isCreshTableRecover = false;
            // Change tracking is turned back on only after loading, so restored values are not
            // counted as user edits.
            dynamicDataObject.setChangeCheck(true);
            // The state moves to initfinish last, so a repeated call is not held at waitTable by
            // this pass.
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            // 處理暫存的 Activity 回傳結果
            if(intentResult != null)
            {
                ((Activity)mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });

            }//if

        }//if
        else if(!isNeedLoadTable)
        {
            // Records that the form side has finished and is waiting for the table. The table
            // caller checks for this exact state.
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }//else

    }//procInitLoadFinish

}//report_JDCAttendance
