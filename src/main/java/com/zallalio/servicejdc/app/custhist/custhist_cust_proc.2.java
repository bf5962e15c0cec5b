package com.zallalio.servicejdc.app.custhist;

import android.app.Dialog;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetLocation;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that edits customer history data; every server call replies through asyncResultHandler,
 * and nowAction records which call must be repeated after a forced re-login.
 */
public class custhist_cust_proc extends AppBaseActivity implements
        FileViewContainer.LocationCallback2 {

    private enum NowActionStatus {
        getPersonalCustDetail,
        updPersonalCustDetail,
        getPersonalCustDetail2,
        updPersonalCustDetail2,
        getCompanyCustDetail,
        updCompanyCustCompData,
        getCompanyCustDetail2,
        updCompanyCustDetail2,
        getCompanyCustContactData,
        updCompanyCustContactData,
        deleteCompanyCustContactData,
        getUser,
        get_Location,
        send_image,
        send_file,

        none,
    }

    private static final String logTag = custhist_cust_proc.class.getSimpleName();
    private Context context;
    private AlertDialogHelper alertDialogHelper;
    private DynaObj dynaObj;
    private int selectedIndex = -1;

    private List pendingItems = new ArrayList();
    private List assignUsers;

    // 確認是否為原檔
    private boolean isOriginal = false;
    private Dialog dialog;
    /** 點選之 附件檔 **/
    private ItemAppFile currentFile = null;

    /**
     * Set just before reLoginBack when a response reports status "-2", and reset to none at the
     * start of every result case. A value other than none therefore means "waiting for re-login,
     * then retry", and the upload and location cases skip their follow-up work while it is set.
     */
    private NowActionStatus nowAction = NowActionStatus.none;
    private ItemMap mapItem;


    /**
     * 非同步 API 回傳處理
     */
    private Handler asyncResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            BaseBundle bundle = msg.getData();
            boolean blnStatus = false;
            boolean blnNoNetwork = false;
            String strErrMsg = "";
            String strData = "";
            String strFileID, strItemAppFile, strItemAppFile_From, strFormKey;
            String strJobSn, strTraceSn;

            switch (msg.what) {
                case 10002:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strData = bundle.getString("AsyncData");

                    boolean blnIsOtherLogin = false;
                    if (blnStatus) {
                        InfoLoginApp sjdInfo = null;
                        sjdInfo = InfoLoginApp.convStringToItem(strData);
                        if (sjdInfo != null) {
                            String status = sjdInfo.getStatus();
                            if (status.equalsIgnoreCase("0")) {
                                setLogin_SuccParam(sjdInfo);
                                setCanAttachFileFlag(sjdInfo.getCan_attach_file());

                                // 登入成功狀況
                                setIsLoginSucc(true);
                            } else if (status.equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                                strErrMsg = sjdInfo.getMsg();
                            } else {
                                strErrMsg = sjdInfo.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strErrMsg);
                            // A missing or unparseable login reply falls back to the default login
                            // error so the check below always leads to the login screen.
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }

                            blnIsOtherLogin = false;
                        } //// END IF sjdInfo

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any message left at this point, including one from a server status other
                        // than "0", sends the user back to the login screen with it and ends
                        // handling, so the pending action is not replayed.
                        if (!isEmptyString(strErrMsg)) {
                            startLogin(custhist_cust_proc.this, strErrMsg, blnIsOtherLogin, strData);
                            return;
                        }

                        // Only reached after a successful login, so clearing the re-login flag
                        // here lets later "-2" replies start a new re-login.
                        setIsRunReLogin(false);

                        // Replays the call that was interrupted by a "-2" status. Each branch that
                        // sets nowAction before calling reLoginBack must have a matching case
                        // here, or the original request is silently dropped after login succeeds.
                        switch (nowAction) {
                            case getPersonalCustDetail:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_Get_PersonalCustDetail, true);
                                break;
                            case updPersonalCustDetail:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdPersonalCustDetail, true);
                                break;
                            case getPersonalCustDetail2:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetPersonalCustDetail2, true);
                                break;
                            case updPersonalCustDetail2:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdPersonalCustDetail2, true);
                                break;
                            case getCompanyCustDetail:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustDetail, true);
                                break;
                            case updCompanyCustCompData:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustCompData, true);
                                break;
                            case getCompanyCustDetail2:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustDetail2, true);
                                break;
                            case updCompanyCustDetail2:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustDetail2, true);
                                break;
                            case getCompanyCustContactData:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                break;
                            // deleteCompanyCustContactData replays tc_GetCompanyCustContactData,
                            // not a delete code, so after re-login only the contact list is
                            // fetched again.
                            case deleteCompanyCustContactData:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                break;
                            case getUser:
                                loadUserList(true);
                                break;
                            case get_Location:
                                // Retries the location lookup using the title of the existing map
                                // item, so mapItem must already be set when get_Location is
                                // pending.
                                getLocationData(mapItem.getTitle());
                                break;
                            case send_image:
                            case send_file:
                                processUploadQueue(false, true);
                                break;
                        }
                    } //// END IF Login
                    break;

                case 11214:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strData = bundle.getString("AsyncData");
                    nowAction = NowActionStatus.none;
                    if (blnStatus) {
                        InfoUserList sjdInfo = InfoUserList.convStringToItem(strData);

                        if (sjdInfo != null) {
                            String status = sjdInfo.getStatus();
                            if (status.equalsIgnoreCase("0")) {
                                // 使用者列表 ok
                                assignUsers = sjdInfo.getData();
                                setProjectList(sjdInfo.getProj());
                                setUsergroupList(sjdInfo.getUsergroup());
                                // selectedIndex starts at -1, so the picker receives -1 unless an
                                // item was chosen before the user list was requested.
                                launchAssignPicker(selectedIndex);
                            } else if (status.equalsIgnoreCase("-2")) {
                                nowAction = NowActionStatus.getUser;
                                // 需要重新登入
                                reLoginBack(context, asyncResultHandler);
                            } else {
                                strErrMsg = sjdInfo.getMsg();
                                if (strErrMsg.equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_GetUserList_default);
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetUserList_default);
                        }
                    } else {
                        // API 錯誤
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_GetUserList_default);
                        }
                    }

                    // Both server errors and transport errors end up as a toast, and nothing else
                    // happens. On success strErrMsg stays empty and the assign picker has already
                    // been opened.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        showToast(strErrMsg);
                        return;
                    }
                    break;

                case 14501:
                    // Starts from the default upload error. Every successful path overwrites it
                    // with the transport message, which is normally empty, so an empty value means
                    // "continue the queue".
                    String strErrMsg2 = getResources().getString(R.string.err_UploadAttachment_default);
                    AppApiUtility.AppAsyncTaskCode taskcode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strItemAppFile = bundle.getString("AsyncItemAppFile");
                    strItemAppFile_From = bundle.getString("AsyncItemAppFile_From");
                    strJobSn = bundle.getString("AsyncJobSn");
                    strTraceSn = bundle.getString("AsyncTraceSn");
                    strFileID = bundle.getString("AsyncFileID");
                    strData = bundle.getString("AsyncData");

                    // The key "AsyncFormKey " ends with a space; the sender must put the value
                    // under exactly this string, or the lookup returns null and the file is parsed
                    // without job, trace and form identifiers.
                    strFormKey = bundle.getString("AsyncFormKey ");
                    ItemAppFormKey form_key = ItemAppFormKey.convStringToItem(strFormKey);

                    ItemAppFile itemFile = null;
                    nowAction = NowActionStatus.none;

                    if (form_key != null) {
                        itemFile = ItemAppFile.convStringToItem(strItemAppFile, strJobSn, strTraceSn, form_key.getForm_id(), form_key.getForm_sn());
                    } else {
                        itemFile = ItemAppFile.convStringToItem(strItemAppFile);
                    }

                    if (blnStatus) {
                        InfoUploadAttachment upload_item = InfoUploadAttachment.convStringToItem(strData);
                        if (upload_item != null) {
                            String status = upload_item.getStatus();
                            if (status.equalsIgnoreCase("0")) {
                                String strFileID_new = upload_item.getFileID();
                                // The server can assign a new ID to an uploaded file. The dyna
                                // form entry is then rewritten from the old ID and return value to
                                // the new ones so later submissions refer to the server's ID.
                                if (!strFileID_new.equalsIgnoreCase(strFileID)) {
                                    // 調整 ID 值
                                    String strSendString = ItemAppFile.getFormAppFileReturnValue(itemFile);
                                    String strEndString = ItemAppFile.replyFormAppFileReturnValueID(itemFile, strFileID_new);
                                    dynaObj.updateFileItemId(strFileID, strSendString, strFileID_new, strEndString);
                                }
                                strErrMsg2 = strErrMsg;
                            } else if (status.equalsIgnoreCase("-2")) {
                                // Marked send_file so that after re-login processUploadQueue
                                // resumes the queue. Because nowAction is no longer none, the
                                // error and queue steps below are skipped.
                                nowAction = NowActionStatus.send_file;
                                // 需要重新登入
                                reLoginBack(context, asyncResultHandler);
                                strErrMsg2 = strErrMsg;
                            } else {
                                // If the server gives no message for a non-zero status, the
                                // default upload error stays in place and is shown.
                                if (!upload_item.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg2 = upload_item.getMsg();
                                }
                            }
                        }
                    } else {
                        if (!isEmptyString(strErrMsg)) {
                            strErrMsg2 = strErrMsg;
                        }
                    }

                    // Skipped while a re-login is pending. Otherwise an error stops the upload
                    // queue and shows a dialog; success moves on to the next queued item.
                    if (nowAction == NowActionStatus.none) {
                        if (!isEmptyString(strErrMsg2)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    strErrMsg2, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            processUploadQueue(false, false);
                        }
                    }
                    break;

                case 14502:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strFileID = bundle.getString("AsyncFileID");

                    if (blnStatus) {
                        // 檔案下載動作結束
                    } else {
                        // 下載 API 錯誤
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }

                    // 錯誤訊息
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        // With no error, the download is finished and the chosen attachment's
                        // actions are offered for currentFile.
                        showAttachAction(context, currentFile);
                    }
                    break;

                case 10064:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    String strFileID2 = bundle.getString("AsyncFileID");
                    strData = bundle.getString("AsyncData");
                    strFormKey = bundle.getString("AsyncFormKey ");
                    nowAction = NowActionStatus.none;

                    if (blnStatus) {
                        // 編輯 dyna item id
                        InfoSentFormDataAtt share_item = InfoSentFormDataAtt.convStringToItem(strData);
                        if (share_item != null) {
                            String status = share_item.getStatus();
                            if (status.equalsIgnoreCase("0")) {
                                // Same ID reconciliation as for files, but for image items: the
                                // local ID is replaced only when the server returned a different
                                // one.
                                if (!strFileID2.equalsIgnoreCase(share_item.getFileID())) {
                                    dynaObj.updateImageItemId(strFileID2, share_item.getFileID());
                                }
                            } else if (status.equalsIgnoreCase("-2")) {
                                // 需要重新登入，再重新呼叫此 API
                                nowAction = NowActionStatus.send_image;
                                reLoginBack(context, asyncResultHandler);
                            } else {
                                strErrMsg = share_item.getMsg();
                                if (isEmptyString(strErrMsg)) {
                                    strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg());
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg());
                        } //// END IF
                    } else {
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg());
                        }
                    }

                    // Mirrors the file upload path. An empty error continues the upload queue, and
                    // any error stops it after closing the loading indicator.
                    if (nowAction == NowActionStatus.none) {
                        if (!isEmptyString(strErrMsg)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            processUploadQueue(false, false);
                        }
                    }
                    break;

                case 10053:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strData = bundle.getString("AsyncData");
                    nowAction = NowActionStatus.none;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_GetLocation_BACK.Status=" + blnStatus);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_GetLocation_BACK.strMsg=" + strErrMsg);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_GetLocation_BACK.strData=" + strData);

                    if (blnStatus) {
                        InfoGetLocation sjdInfo = InfoGetLocation.convStringToItem(strData);

                        if (sjdInfo != null) {
                            String status = sjdInfo.getStatus();
                            if (isStringEqualsIgnoreCase(status, "0")) {
                                // A map item is created only when none exists, taking its title
                                // from the server's job location. An existing item keeps its title
                                // and only gets new coordinates.
                                if(mapItem == null) {
                                    mapItem = new ItemMap();
                                    mapItem.setTitle(sjdInfo.getJob_location());
                                }
                                mapItem.setLat(sjdInfo.getJob_location_lat());
                                mapItem.setLng(sjdInfo.getJob_location_long());
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "AAA=" + ItemMap.convItemToString(mapItem));
                            } else if (status.equalsIgnoreCase("-2")) {
                                nowAction = NowActionStatus.get_Location;
                                // 需要重新登入
                                reLoginBack(context, asyncResultHandler);
                            } else {
                                if (sjdInfo.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_GetLocation_msg);
                                } else {
                                    strErrMsg = sjdInfo.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetLocation_msg);
                        }
                    } else {
                        // API 錯誤
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_GetLocation_msg);
                        }
                    }

                    // Runs even when strErrMsg was set, so the error text is never shown here.
                    // mapItem must not be null at this point, which is not guaranteed when the
                    // lookup failed before any map item existed.
                    if (nowAction == NowActionStatus.none) {
                        getMapLocation(mapItem.getTitle(), mapItem);
                    }
                    break;

            }
        }
    };

    /**
     * 選擇路徑
     */
    private Handler photoChoiceHandler = new Handler() {

        public void handleMessage(Message msg) {
            BaseBundle bundle;

            custhist_cust_proc.this.hideSoftInputWindow();

            switch (msg.what) {
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    bundle = msg.getData();
                    String strData = bundle.getString("data");
                    ItemListData itemListData = ItemListData.convStringToItem(strData);

                    // Keys "2" and "3" are the original-size variants of "0" (camera) and "1"
                    // (gallery). isOriginal is recorded before the photo action starts so that the
                    // result handling can read it.
                    if (itemListData.getKey().equalsIgnoreCase("2") || itemListData.getKey().equalsIgnoreCase("3")) {
                        isOriginal = true;  // 原圖
                    } else {
                        isOriginal = false; // 縮圖
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "handler_Dialog.isOriginal_g=" + isOriginal);

                    // The camera is used only when external storage is mounted; otherwise the user
                    // is told an SD card is needed.
                    if (itemListData.getKey().equalsIgnoreCase("0") || itemListData.getKey().equalsIgnoreCase("2")) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                            doTakePhoto();          // 拍照
                        else {
                            showOther(context.getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    context.getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (itemListData.getKey().equalsIgnoreCase("1") || itemListData.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();   // 從相簿選擇
                    }
                    break;
                // 2004 only closes the choice dialog, with no action taken.
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 選擇路徑
     */
    private Handler videoChoiceHandler = new Handler() {

        public void handleMessage(Message msg) {
            BaseBundle bundle;

            custhist_cust_proc.this.hideSoftInputWindow();

            switch (msg.what) {
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    bundle = msg.getData();
                    String strData = bundle.getString("data");
                    ItemListData itemListData = ItemListData.convStringToItem(strData);

                    // Key "1" opens the file chooser; any other key, including unexpected ones,
                    // starts video recording.
                    if (itemListData.getKey().equalsIgnoreCase("1")) {
                        showFileSelect();       // 選擇檔案
                    } else {
                        doTakeVideo();          // 錄影
                    }
                    break;
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

}
