package com.zallalio.servicejdc.app.signing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemDoc_comments;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemCurrent_nodes;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetCcListForReply;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.report.report_dynamicpage_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import com.zallalio.servicejdc.app.signing.bpmtwo.reject.SigningRejectActivity;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.dialog.LocationCallback2;

/**
 * Detail screen for one signing document; it also hosts location callbacks and attachments. Child
 * screens are opened one level down (iActivityLevelNext), and their input is passed through the
 * AppMain cache under that screen's tag.
 */
public class signing_detail extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;
    private Context context;

    private ItemPlace currentPlace;
    private MDSLocationService locationService;
    private LinearLayout contentLayout;
    private LinearLayout footerLayout;
    private TextView jobIdText;
    private Button actionButton;
    private Button actionButton2;
    private Button extraButton;

    ItemFormData formData;
    private ItemDynamicForm dynamicForm = null;
    DynamicDataObject dynamicData;
    private AppMain appMain;

    private InfoGetDocDetail docDetail;
    private ParamGetDocDetail docDetailParam;
    private ItemFormAttach formAttach = null;
    private List attachList2 = new ArrayList();

    private Dialog progressDialog;
    private Dialog actionDialog;
    private Map formAttachMap = new HashMap();
    List appFileList = new ArrayList();
    private Map appFileMap = new HashMap();
    private List mediaTypeItems = new ArrayList();
    private boolean initialized = false;
    private boolean isEditable = true;
    private boolean batchTableLoaded = false;

    private List loadingList = new ArrayList();

    /**
     * More-actions entries. Each entry's index doubles as the list key in showMoreActions, so
     * indexes must stay unique across constants.
     */
    public static enum AddCcActionType {
        Add_forward("forward", 0, R.string.sign_detail_btn_more_forward)
        , Add_inplace("inplace", 1, R.string.sign_detail_btn_more_inplace)
        , Add_cc("cc", 2, R.string.sign_detail_btn_more_cc);

        private String code;
        private int index;
        private int titleRes;

        AddCcActionType(String paramString, int paramInt, int paramTitleRes) {
            this.code = paramString;
            this.index = paramInt;
            this.titleRes = paramTitleRes;
        }

        /**
         * Returns null when no constant has the given index, so callers must handle an unknown
         * key.
         */
        public static AddCcActionType getAddCcActionTypeByIndex(int paramInt) {
            for (AddCcActionType localAddCcActionType : values()) {
                if (localAddCcActionType.getIndex() == paramInt) {
                    return localAddCcActionType;
                }
            }
            return null;
        }

        public String getCode() {
            return this.code;
        }

        public int getIndex() {
            return this.index;
        }

        public int getTitleRes() {
            return this.titleRes;
        }
    }

    private void showEixtConfirmMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancelForm();
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    private void showLocalLoading(report_dynamicpage.emProcLoading paramemProcLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + paramemProcLoading.name());
        // Each call records its stage name, so a stage shown twice is listed twice; stages other
        // than the two below are recorded but show no dialog.
        loadingList.add(paramemProcLoading.name());
        switch (paramemProcLoading) {
            case setUpBatchTable:
                this.showLoading(context, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
            case showEidtBatchView:
                this.showLoading(context, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
        }
    }


    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        // Without a location service there is nothing to wait for, so no blocking dialog is shown.
        if (locationService == null) return;
        AppBaseActivity.LoadingMessage msgLoadWaiting = AppBaseActivity.LoadingMessage.msgLocationWaiting;
        // The dialog is cancelable here, unlike the other loading dialogs, and cancelling it stops
        // the location request through cancelListener.
        this.showLoading(this, msgLoadWaiting, true, cancelListener);
        this.changeLoadingMsg(msgLoadWaiting, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    private void showMediaTypeSelect(final Context paramContext, ItemAppFile paramItemAppFile) {
        // The list is built only once. Every item's show data is the file id of the first file
        // passed in, and later calls reuse those items unchanged.
        if (mediaTypeItems == null || mediaTypeItems.size() == 0) {
            for (AppUtility.emMediaType media_type : AppUtility.emMediaType.values()) {
                ItemListData localItemListData = new ItemListData();
                localItemListData.setKey(media_type.getCode());
                localItemListData.setSubject(this.getResources().getString(media_type.getTypeName()));
                localItemListData.setShowData(paramItemAppFile.getFile_id());
                mediaTypeItems.add(localItemListData);
            }
        }

        ((Activity) paramContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog while one is already showing, so repeated taps do not stack
                // list dialogs.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new DialogFactory().createListDialogGravity(paramContext, "", mediaTypeItems, mediaTypeHandler, false, true, Gravity.CENTER);
                progressDialog.show();
            }
        });
    }

    private void showPreView() {
        // The attachment joins and the cache writes run off the UI thread. The loading dialog, the
        // activity start and closeLoading are posted back to it.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(signing_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                // Attachments and app files are merged with their maps before they are serialized,
                // so the preview sees the current set.
                attachList2 = joinFormAttach(attachList2, formAttachMap);
                appFileList = joinFormAppFile(appFileList, appFileMap);

                // Stale preview data at the next level is cleared first, so a key left out below,
                // such as the reply id, cannot survive from an earlier preview.
                appMain.removeCacheDataByType(report_dynamicpage_preview.TAG, false, iActivityLevelNext);
                List li = new ArrayList<>();
                li.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(dynamicForm)));
                li.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(formData)));
                li.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(attachList2)));
                // "N" makes the preview use the form and attachments passed here rather than
                // fetching them again.
                li.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "N"));
                li.add(appMain.createTransaction("BUNDLE_Image_Folder", AppConfig.ImgActionType.img_Signing.name()));
                li.add(appMain.createTransaction("BUNDLE_ItemAppFile", ItemAppFile.convListToString(appFileList)));
                // The reply id and the export flags are sent only when the document is completed
                // or can be exported to PDF.
                if (docDetail.getIs_completed() || docDetail.gettCan_export_pdf()) {
                    li.add(appMain.createTransaction("BUNDLE_Reply_ID", docDetail.getReply_id()));
                    li.add(appMain.createTransaction("BUNDLE_IS_Completed", docDetail.getIs_completed() ? "Y" : "N"));
                    li.add(appMain.createTransaction("BUNDLE_IS_Can_export_pdf", docDetail.gettCan_export_pdf() ? "Y" : "N"));
                }
                appMain.putCacheDataByType(report_dynamicpage_preview.TAG, li, false, iActivityLevelNext);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        intent.putExtras(bundle);
                        intent.setClass(signing_detail.this, report_dynamicpage_preview.class);
                        // Request code 122 marks the preview; 123 marks a signature, 311 comments,
                        // 313 reject and 317 revoke.
                        startActivityForResult(intent, 122);
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    private void showSignature(String title, String type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature_type", type);
        bundle.putString("signature_title", title);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, report_dynamicpage_signature.class);
        startActivityForResult(intent, 123);
    }

    private void swapDBFile(String paramString) {
        callChangeExtendDB(paramString);
    }

    private void updateRelationCustcode(ItemFormData paramItemFormData) {
        String str = this.dynamicData.getRelationCustCode(false);
        // A null relation code leaves the form data's existing value untouched.
        if (str != null) {
            paramItemFormData.setRelation_custcode(str);
        }
    }

    @Override
    public void addContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        super.addContentView(paramView, paramLayoutParams);
    }

    @Override
    public void callbackgetAddress(String paramString) {
    }

    @Override
    public void callbackgetCoordinate(ItemPlace paramItemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetCoordinate()");
        this.currentPlace = paramItemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(4)");

        // Only the first coordinate after setup launches the camera. Later fixes only update
        // currentPlace, and the timeout is raised to 20000 ms (20 s) for them.
        if (!this.initialized) {
            this.initialized = true;
            locationService.setLocationTimeout(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        this.locationService.stopLocation();
        // Even when location fails, the camera may still open, with a location-error text passed
        // in place of the place.
        if (this.locationService.shouldLaunchCamera()) {
            String msgContent = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(context);
            bundleLocationLaunchCamera(msgContent);
        }
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace paramItemPlace) {
    }

    public void confirmFlowChange(boolean isFormChange) {
        String str;
        if (isFormChange) {
            str = this.getResources().getString(R.string.msg_form_flow_change);
        } else {
            str = this.getResources().getString(R.string.msg_form_flow_version_change);
        }

        // There is only a Yes button and the dialog cannot be dismissed by touching outside, so
        // the user must accept the change. The form then becomes read-only, the batch-table cache
        // is dropped, and the data is shown again.
        new AlertDialog.Builder(this.context).setTitle(R.string.dlg_WarnTitle).setMessage(str).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        isEditable = false;
                        clearBatchTableCache();
                        showData(null);
                    }
                }
        ).show().setCanceledOnTouchOutside(false);
    }

    public void openRevoke() {
        // Clears any earlier revoke data at the next level before the current document detail is
        // stored for the revoke screen.
        appMain.removeCacheDataByType(signing_detail_revoke.logTag, false, iActivityLevelNext);
        List li = new ArrayList<>();
        li.add(appMain.createTransaction("BUNDLE_DOC_DETAIL", InfoGetDocDetail.convItemToString(docDetail)));
        appMain.putCacheDataByType(signing_detail_revoke.logTag, li, false, iActivityLevelNext);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_DATA_ID", docDetailParam.getId());
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(signing_detail.this, signing_detail_revoke.class);
                startActivityForResult(intent, 317);
            }
        });
    }

    public void openReject() {
        appMain.removeCacheDataByType(signing_detail_reject.TAG, false, iActivityLevelNext);
        List li = new ArrayList();
        li.add(appMain.createTransaction("BUNDLE_DOC_DETAIL", InfoGetDocDetail.convItemToString(docDetail)));
        appMain.putCacheDataByType(signing_detail_reject.TAG, li, false, iActivityLevelNext);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_DATA_ID", docDetailParam.getId());
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                // Documents with is_flowform2 "Y" (case-insensitive) open SigningRejectActivity
                // and get the current nodes as JSON. All others open signing_detail_reject.
                if("Y".equalsIgnoreCase(docDetail.getIs_flowform2())){
                    intent.putExtra("current_nodes_json",ItemCurrent_nodes.convListToJSONArray(docDetail.getCurrent_nodes()).toString());
                    intent.setClass(context, SigningRejectActivity.class);

                }else {
                    intent.setClass(context, signing_detail_reject.class);
                }
                startActivityForResult(intent, 313);
            }
        });
    }

    public void openComments() {
        appMain.removeCacheDataByType(signing_detail_comments.TAG, false, iActivityLevelNext);
        List li = new ArrayList<>();
        li.add(appMain.createTransaction("BUNDLE_Comments", ItemDoc_comments.convListToString(docDetail.getDoc_comments())));
        appMain.putCacheDataByType(signing_detail_comments.TAG, li, false, iActivityLevelNext);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(signing_detail.this, signing_detail_comments.class);
                startActivityForResult(intent, 311);
            }
        });
    }

    public void showMoreActions() {
        if (docDetail == null) {
            return;
        }

        // Always true after the early return above.
        if (docDetail != null) {
            List localList = new ArrayList();
            String stringTitle = this.getResources().getString(R.string.sign_detail_btn_more);
            for (AddCcActionType type : AddCcActionType.values()) {
                boolean localboolean = false;
                switch (type) {
                    case Add_forward:
                        localboolean = docDetail.getCan_additional_sign_forward();
                        break;
                    case Add_inplace:
                        localboolean = docDetail.getCan_additional_sign_inplace();
                        break;
                    case Add_cc:
                        localboolean = docDetail.getCan_cc();
                        break;
                }

                // Actions the document does not allow are left out, so the dialog can open with an
                // empty list.
                if (!localboolean) continue;

                ItemListData localItemListData = new ItemListData();
                // The key is the enum index as text; the handler can map it back with
                // getAddCcActionTypeByIndex.
                localItemListData.setKey("" + type.getIndex());
                localItemListData.setSubject(context.getString(type.getTitleRes()));
                localItemListData.setIsSelect(false);
                localList.add(localItemListData);
            }

            // A new dialog is created only when none is showing, so repeated taps do not open a
            // second one.
            if (actionDialog == null || !actionDialog.isShowing()) {
                actionDialog = new DialogFactory().createListDialogGravity(this, stringTitle, localList, moreActionHandler, false, true, Gravity.LEFT);
                actionDialog.show();
            }
        }
    }

    public void openCcReply() {
        if (this.docDetail != null) {

            // Documents with is_flowform2 "Y" use the reply-CC list screen directly and skip the
            // merge below.
            if("Y".equalsIgnoreCase(this.docDetail.getIs_flowform2())){
                showReplyCcList();
                return;
            }

            List bpmCcSignList = this.docDetail.getCc_list_for_reply_sign();
            List callbackCcReplyList = this.docDetail.getCc_list_for_reply();
            List mergedCcList = mergeCcList(bpmCcSignList, callbackCcReplyList);
            // The merged CC list decides the flow. With no entries a toast is shown (80 is passed
            // to showToast). With one entry the reply starts directly. With more, the user picks
            // from SigningCCReplyList.
            if (mergedCcList == null || mergedCcList.size() == 0) {
                showToast(getResources().getString(R.string.sign_list_msg_replycc_none), 80);
            } else if (mergedCcList.size() == 1) {
                startCcReply((ItemCc_list_for_reply_sign) mergedCcList.get(0));
            } else if (mergedCcList.size() > 1) {
                ParamGetCcListForReply param = new ParamGetCcListForReply();
                // The bpm document id, not the detail request's id, is sent as the request id.
                param.setId(String.valueOf(this.docDetail.getBpm_doc_id()));
                param.setDelegate_for_user_sn(this.docDetail.getDelegate_for_user_sn());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_P_ParamGetCcListForReply", ParamGetCcListForReply.convItemToString(param));
                bundle.putString("BUNDLE_P_CC_DATA", ItemCc_list_for_reply_sign.convListToString(mergedCcList));
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(this.context, SigningCCReplyList.class);
                activityLauncher.launch(intent);
            }
        }
    }

    /**
     * Receives the result of the CC reply list screen. It must be registered before openCcReply
     * can launch with it.
     */
    ActivityResultLauncher<Intent> activityLauncher;

    public void confirmDeleteDoc(String paramString) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.sign_detail_delete_msg_confirm).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        // The second argument is passed as true when the user has confirmed;
                        // cancelDoc below gets the same flag.
                        deleteDoc(paramString, true);
                    }
                }
        ).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void confirmCancelDoc(final ParamCancelDoc paramParamCancelDoc) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.sign_detail_cancel_msg_confirm).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        cancelDoc(paramParamCancelDoc, true);
                    }
                }
        ).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface paramAnonymousDialogInterface) {
            cancleGetLocation();
        }
    };

}
