package com.zallalio.servicejdc.app.signing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

public class signing_detail extends AppBaseActivity implements PhotoSelectListener, AttachImageHost {
    public static final String TAG;
    public static DynamicDataObject.DynamicDataListener sharedCallback;

    public enum NowApiJobStatus {
        get_doc_detail,send_forms,cancel_doc,delete_doc,syncDB,syncDBPermission,none
    }

    private AppMain appMain;

    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask.GetImageTask getImageTask;

    // ui object
    private TextView creatorText;
    private TextView creationTimeText;
    private TextView jobIdText;
    private LinearLayout contentLayout2;
    private TextView delegateText;

    private LinearLayout primaryButtonsLayout;
    private LinearLayout footerLayout;
    private Button actionButton;
    private Button actionButton2;
    private Button actionButton3;
    private Button actionButton4;
    private Button submitButton;
    private Button buttonP;
    private Button centerButton;
    private Button signButtonU;
    private LinearLayout revokeLayout;
    private Button attachButton;
    private Button cancelButton;
    private Button btnAction3;

    private LinearLayout contentLayout;

    DynamicDataObject dynamicData;
    private Bundle arguments;
    private AppAsyncTask asyncTask2;

    private ItemDynamicForm dynamicForm = null;
    private List formGroups = null;
    private ItemFormAttach formAttach = null;
    private InfoGetDocDetail docDetail;
    ItemFormData formData;
    boolean canAttachFile = true;
    ImageFileUtility imageFileUtility;

    private String jobSn = "";
    private String custCode = "";
    private String contractCode = "";

    private ParamGetDocDetail docDetailParam;

    // for attach
    private List attachList2 = new ArrayList();
    private Map formAttachMap = new HashMap();
    private HashMap attachAddMap = new HashMap();

    // 刪除之圖片
    private ArrayList delImgList = new ArrayList();

    private ArrayList attachPaths = new ArrayList();

    // attach file
    HashMap appFileAddMap = new HashMap();
    List appFileList = new ArrayList();
    private Map appFileMap = new HashMap();
    private ArrayList delFileList = new ArrayList();
    ArrayList attachList = new ArrayList();
    ItemAppFile currentFile = null;

    private boolean canCancelForm = false;

    // for cache
    boolean isDataUpdated = false;
    private boolean isOriginal = false;
    private boolean isButtonLocked = false;
    private boolean isCacheSaveSkipped = false;

    // for UI Interaction
    private int signTab = -1;
    private String docId;

    // image 相關
    private InfoItemAppWaterMarkData waterMarkInfo;
    private int imageRequestCode;
    private boolean cameraMode = true;
    private boolean galleryMode = false;
    private String photoFilePath = null;
    private String []imagePathArray = null;

    private int currentPage = -1;
    private boolean hasRestoreState = false;
    private int currentPageValue = -1;
    private ArrayList itemKeys = new ArrayList<>();
    private boolean isEditable = true;
    private boolean batchTableLoaded = false;
    private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;
    private boolean editMode = false;
    private boolean canCopy = false;

    private void getCacheData(Bundle savedInstanceState) {

        // for UI Interaction
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            // A state restored after the system destroyed the activity always turns editing off,
            // whatever the stored flag says.
            hasRestoreState = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"BUNDLE_IsSysDestroy = "+hasRestoreState);
            // Read-only mode holds for the rest of this instance's life.
            isEditable = false;
        }

        if (savedInstanceState.containsKey("BUNDLE_ITEM_KEY")) {
            itemKeys = savedInstanceState.getStringArrayList("BUNDLE_ITEM_KEY");
        }

        if (savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE")) {
            currentPageValue = savedInstanceState.getInt("BUNDLE_CURRENT_PAGE");
            currentPage = currentPageValue;
        }

        if (savedInstanceState.containsKey("BUNDLE_IS_DATAUPDATE")) {
            isDataUpdated = savedInstanceState.getBoolean("BUNDLE_IS_DATAUPDATE");
        }

        if (savedInstanceState.containsKey("BUNDLE_IS_Original_g")) {
            isOriginal = savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
        }

        if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            imageRequestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
        }

        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
            photoFilePath = savedInstanceState.getString("BUNDLE_IMG_PATH");
        }

        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            imagePathArray = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }

        if (savedInstanceState.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) {
            galleryMode = savedInstanceState.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
        }

        if (savedInstanceState.containsKey("BUNDLE_S_IS_FROM_CAMERA")) {
            cameraMode = savedInstanceState.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
        }

        if (savedInstanceState.containsKey("BUNDLE_S_FILE_ACTION_TYPE")) {
            // valueOf throws if the stored name no longer matches a FileActionType constant.
            fileActionType = AppUtilityEnum$FileActionType.valueOf(savedInstanceState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
        }

        // for batch data
        if (savedInstanceState.containsKey("BUNDLE_DEL_FILE")) {
            delImgList = savedInstanceState.getStringArrayList("BUNDLE_DEL_FILE");
        }

        if (savedInstanceState.containsKey("BUNDLE_NEW_FILE")) {
            attachPaths = savedInstanceState.getStringArrayList("BUNDLE_NEW_FILE");
        }

        if (savedInstanceState.containsKey("BUNDLE_FormAttach")) {
            formAttach = ItemFormAttach.convStringToItem(savedInstanceState.getString("BUNDLE_FormAttach"));
        }

        // for appfile
        if (savedInstanceState.containsKey("BUNDLE_lstDelAppFile")) {
            delFileList = savedInstanceState.getStringArrayList("BUNDLE_lstDelAppFile");
        }

        if (savedInstanceState.containsKey("BUNDLE_lstNewAppFile")) {
            attachList = savedInstanceState.getStringArrayList("BUNDLE_lstNewAppFile");
        }

        if (savedInstanceState.containsKey("BUNDLE_gItemAppFile")) {
            currentFile = ItemAppFile.convStringToItem(savedInstanceState.getString("BUNDLE_gItemAppFile"));
        }

        if (savedInstanceState.containsKey("BUNDLE_WATERMARK_INFO")) {
            waterMarkInfo = InfoItemAppWaterMarkData.convStringToItem(savedInstanceState.getString("BUNDLE_WATERMARK_INFO"));
        }

        // Cached transactions are applied after the Bundle values. Ids are matched
        // case-insensitively and unknown ids are ignored. If an id appears twice, the later entry
        // overwrites the earlier one.
        List<ItemAppTransation> _cacheList = appMain.getCacheDataByType(TAG, true, iActivityLevel);

        if (_cacheList != null) {

            for (ItemAppTransation item : _cacheList) {
                // formGroups is refreshed only when the cached form parses to a non-null object,
                // so a failed parse keeps the previous groups.
                if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
                    dynamicForm = ItemDynamicForm.convStringToItem(item.getTdata());
                    if (dynamicForm != null) {
                        formGroups = dynamicForm.getGroups();
                    }
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) {
                    formData = ItemFormData.convStringToItem(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                    attachList2 = ItemFormAttach.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail")) {
                    docDetail = InfoGetDocDetail.convStringToItem(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormAttachAdd")) {
                    attachAddMap = ItemFormAttach.convStringToMap(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
                    formAttachMap = ItemFormAttach.convStringToMapList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                    appFileList = ItemAppFile.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
                    appFileMap = ItemAppFile.convStringToMapList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFileAdd")) {
                    appFileAddMap = ItemAppFile.convStringToMap(item.getTdata());
                }

            }
        }
    }

    private ItemAppFormTempData getCacheFormData() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getCacheFormData");

        ItemAppFormTempData tempData = null;
        // When the flow flag from initItem is set, the crash cache is never read and the callers
        // get null.
        if(isCacheSaveSkipped)
            return null;

        List<ItemAppTransation> cacheData = appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash, 0);

        // A later entry with the same tid replaces the earlier one. The delete lists and add maps
        // are overwritten, not merged.
        for (ItemAppTransation item : cacheData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"item.getTid() = "+item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) {
                tempData = ItemAppFormTempData.convStringToItem(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")) {
                delImgList = AppUtility.convJsonToArrayList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL")) {
                delFileList = AppUtility.convJsonToArrayList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_CHANGE")) {
                attachAddMap = ItemFormAttach.convStringToMap(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_CHANGE")) {
                appFileAddMap = ItemAppFile.convStringToMap(item.getTdata());
            }
        }

        return tempData;
    }

    private AppUtility.emFileType getFileType(String fileName) {
        AppUtility.emFileType result = AppUtility.emFileType.FT_application;
        int dotIndex;


        if (!isEmptyString(fileName)) {

            dotIndex = fileName.lastIndexOf(".");

            // A dot at index 0 (for example ".pdf") is not treated as an extension, so the file
            // keeps the FT_application default.
            if (dotIndex > 0) {
                // The extension keeps its dot and is lower-cased. For example, "Scan.PDF" is
                // looked up as ".pdf".
                String curType = fileName.substring(dotIndex).toLowerCase();
                result = AppUtility.emFileType.getFileTypeByCode(curType);
            }
        }

        return result;
    }


    private void getImage(final String url, final String path, final String pic) {


        // The image task is created and started on the UI thread, whichever thread getImage is
        // called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                getImageTask = asyncTask2.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(url, path, pic);
            }
        });

    }

    private String getPhotoFileName() {

        String msg_tag = TAG + ".getPhotoFileName";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, msg_tag, "Start");

        Date date = new Date(System.currentTimeMillis());
        // The name has one-second resolution, so two photos taken in the same second get the same
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss");

        return dateFormat.format(date) + ".jpg";
    }

    // get initial data
    private void initData() {

        if (docDetail != null) {

            if (!isEmptyString(docDetail.getJob_sn())) {
                jobSn = docDetail.getJob_sn();
            }

            if(!isEmptyString(docDetail.getCust_code())) {
                String custCodeV = docDetail.getCust_code();
                // split with limit -1 never returns null and always has at least one element. Only
                // the part before the first underscore is kept. For example, "C01_2" gives "C01"
                // and "C01" stays "C01".
                String[] strData = docDetail.getCust_code().split("_", -1);
                if(strData != null){
                    custCode=strData[0];
                }
            }

            if (!isEmptyString(docDetail.getContract_code())) {
                contractCode = docDetail.getContract_code();
            }

            dynamicForm = docDetail.getForm_info();

            if (dynamicForm != null) {

                List<ItemFormAttrs> attrs = dynamicForm.getItemFormAttrs();
                Map<String, String> attr = new HashMap<String, String>();
                // If two attributes share an id, the later value wins in the map passed to the
                // copy-permission check.
                for(ItemFormAttrs itemFormAttrs: attrs){
                    attr.put(itemFormAttrs.getAttr_id(), itemFormAttrs.getAttr_value());
                };
                // editMode is set from BUNDLE_CHK_FORM_COPY in initItem, so initItem has to run
                // before this.
                canCopy = chkFormCopyPermission(attr, editMode);
                if(canCopy) {
                    tvRight.setVisibility(View.GONE);
                    ivHeadRight.setVisibility(View.VISIBLE);
                }
            }

        }

        // The restore path rebuilds only the dynamic view object. formData, formGroups and the
        // attach maps are expected to have come from getCacheData already.
        if (hasRestoreState) {

            dynamicData = new DynamicDataObject(this, jobSn, custCode, contractCode);
            dynamicData.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
            if(docDetail != null && docDetail.getForm_info() != null)
                dynamicData.setCurrentSection(docDetail.getForm_info().getForm_id());
            sharedCallback = dynamicDataListener;
            dynamicData.setTableImageListener(sharedCallback);
            dynamicData.setOfflineDB(AppUtility.offlineDBObject);

            canAttachFile = getCanAttachFileFlag();

            // 剛完成相機,就已被killed了
            if (alreadyLaunchCamera) {
                // This replays a camera or gallery result that came back while the activity had
                // been killed, using the path and request code saved in the Bundle.
                if((photoFilePath != null) || (imagePathArray != null))
                    putPhotoItem(imageRequestCode, photoFilePath, imagePathArray);
            }
        } else {

            if (docDetail != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"infoGetDocDetail not null");
                dynamicForm = docDetail.getForm_info();

                if (dynamicForm != null) {

                    formGroups = dynamicForm.getGroups();

                    // With no groups, dynamicData, formData and imageFileUtility stay unset and
                    // only an error dialog is shown.
                    if (formGroups != null && formGroups.size() > 0) {

                        dynamicData = new DynamicDataObject(this, jobSn, custCode, contractCode);

                        dynamicData.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));

                        dynamicData.setCurrentSection(dynamicForm.getForm_id());
                        // The listener is put in a static field, so it stays reachable from
                        // outside this instance until it is replaced.
                        sharedCallback = dynamicDataListener;
                        dynamicData.setTableImageListener(sharedCallback);
                        dynamicData.setOfflineDB(AppUtility.offlineDBObject);
                        canAttachFile = getCanAttachFileFlag();
                        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Signing.name(),
                                dynamicForm.getForm_id());

                        // 轉成提交用之資料型態
                        formData = new ItemFormData();
                        // The reply id fills form_sn, reply_id and reply_code alike.
                        formData.setForm_sn(docDetail.getReply_id());
                        formData.setForm_id(dynamicForm.getForm_id());
                        formData.setRequired("N");
                        formData.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
                        formData.setApp_value(docDetail.getForm_data());
                        formData.setRelation_custcode(docDetail.getRelation_custcode());
                        // A new submission starts as status "F", not finished and not failed. The
                        // default values and assign data start as lists parsed from an empty
                        // string.
                        formData.setApp_status("F");
                        formData.setIsFinish("N");
                        formData.setReply_user_id(appMain.systemSettings.getUserId());
                        formData.setReply_id(docDetail.getReply_id());
                        formData.setReply_user_name("");
                        formData.setReply_dttm("");
                        formData.setForm_type(dynamicForm.getForm_type());
                        formData.setJob_sn(jobSn);
                        formData.setBpm_flow_id(dynamicForm.getBpm_flow_id());
                        formData.setApp_isSendFail("N");
                        formData.setReply_code(docDetail.getReply_id());
                        formData.setAssign_data(ItemAssign_data.convStringToList(""));

                    } else {
                        String msg = getResources().getString(R.string.err_forms_empty_title);
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                msg, true, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    String msg = getResources().getString(R.string.err_forms_empty_title);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            msg, true, AlertDialogHelper.MessageType.alert);
                }
            }
        }


        // show siging detail info
        if (docDetail != null) {
            if (isEmptyString(docDetail.getDelegate_for_user_sn())) {
                contentLayout2.setVisibility(View.GONE);
            } else {
                String delegateInfo = String.format(getResources().getString(R.string.sign_detail_txt_delegate_for_user_sn),
                        docDetail.getDelegate_for_user_name());
                delegateText.setText(delegateInfo);
                contentLayout2.setVisibility(View.VISIBLE);
            }


            creatorText.setText(docDetail.getCreator());
            creationTimeText.setText(docDetail.getCreation_dttm());


            if (!isEmptyString(docDetail.getJob_sn())) {

                jobSn = docDetail.getJob_sn();
                String jobSnInfo = docDetail.getJob_id();
                jobIdText.setText(jobSnInfo);
            }

            // 已簽核時, 判斷是否可以復原生效
            if ((signTab == signing_list.SignTab.IApproved.ordinal())) {

                if(docDetail.getIs_completed()) {

                    if(docDetail.getCan_revive() || docDetail.getCan_revoke()) {
                        if (docDetail.getCan_revive()) {
                            btnAction3.setVisibility(View.VISIBLE);
                        }

                        if (docDetail.getCan_revoke()) {
                            actionButton4.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // isButtonLocked hides every action button in this group even when the document allows
            // the action.
            if ((docDetail.getCan_cancel() || docDetail.getCan_reject() || docDetail.getCan_cc() ||
                 docDetail.getCan_additional_sign_forward() || docDetail.getCan_additional_sign_inplace() || docDetail.getCan_delete() || docDetail.getCan_withdraw())
                && !isButtonLocked) {

                if (docDetail.getCan_cancel()) {
                    submitButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_reject()) {

                    // A locked form (canCancelForm) never shows the reject buttons or the
                    // cc/additional-sign button, even when the document permits them.
                    if(!canCancelForm) {
                        btnAction3.setVisibility(View.VISIBLE);
                        actionButton2.setVisibility(View.VISIBLE);
                    }
                }
                if (docDetail.getCan_delete()) {
                    attachButton.setVisibility(View.VISIBLE);
                    actionButton3.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_cc() || docDetail.getCan_additional_sign_forward() || docDetail
                .getCan_additional_sign_inplace()) {
                    if (!canCancelForm)
                        cancelButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_withdraw()) {
                    signButtonU.setVisibility(View.VISIBLE);
                }
            }

            // signButtonU is left out on purpose. It sits in revokeLayout, which is checked
            // separately below.
            if ((submitButton.getVisibility() == View.GONE) &&
                (actionButton.getVisibility() == View.GONE) &&
                (btnAction3.getVisibility() == View.GONE) &&
                (actionButton2.getVisibility() == View.GONE) &&
                (attachButton.getVisibility() == View.GONE) &&
                (actionButton3.getVisibility() == View.GONE) &&
                (cancelButton.getVisibility() == View.GONE) &&
                (actionButton4.getVisibility() == View.GONE)) {
                primaryButtonsLayout.setVisibility(View.GONE);
            }

            // 如果沒有才隱藏
            if (( docDetail.getCan_reply_cc() || docDetail.getCan_read_reply_cc()) && !canCancelForm && !isButtonLocked) {
                if (docDetail.getCan_reply_cc()){
                    centerButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_read_reply_cc()){
                    buttonP.setVisibility(View.VISIBLE);
                }
            } else {
                contentLayout.setVisibility(View.GONE);
            }

            if (signButtonU.getVisibility() == View.GONE) {
                revokeLayout.setVisibility(View.GONE);
            }

            // 沒show出按鈕時, 鎖住
            if ((primaryButtonsLayout.getVisibility() == View.GONE) && (contentLayout.getVisibility() == View.GONE)) {

                if (revokeLayout.getVisibility() == View.GONE) {
                    footerLayout.setVisibility(View.GONE);
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                }

                canCancelForm = true;
            } else {

                canCancelForm = false;

                footerLayout.setVisibility(View.VISIBLE);
            }

            // A restored instance shows cached data directly and skips the offline DB permission
            // and version checks.
            if (hasRestoreState) {
                showData(null);
            } else {
                // sqlite_vers may be null. It is passed on unchanged to both checks.
                List<ItemSqlite_ver> sqlite_vers = docDetail.getSqlite_ver();

                if(docDetail !=null && docDetail.getForm_info() !=null)
                    chkOfflineDBPermission(docDetail.getForm_info().getForm_id(), NowApiJobStatus.syncDBPermission.name(), sqlite_vers);

                showDataBeforeCheckExtendDB(sqlite_vers, true);

            }
        } else {
            footerLayout.setVisibility(View.GONE);
        }

        // This runs on every path, including when docDetail is null.
        clearSystemReleaseCache();
    }

    private void initItem() {
        // initItem sets signTab, isButtonLocked, canCancelForm and isCacheSaveSkipped, all of
        // which initData reads. It has to run first.
        if (arguments != null) {

            if (arguments.containsKey("BUNDLE_P_DETAIL_PARAM")) {
                docDetailParam = ParamGetDocDetail.convStringToItem(
                        arguments.getString("BUNDLE_P_DETAIL_PARAM"));
            }

            if (arguments.containsKey("BUNDLE_IS_LOCK")) {
                // This only seeds the flag. initData overwrites it once the button visibility is
                // known.
                canCancelForm = arguments.getBoolean("BUNDLE_IS_LOCK", false);
            }

            if (arguments.containsKey("BUNDLE_P_IS_BUTTON_LOCK")) {
                isButtonLocked = arguments.getBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);
            }

            if (arguments.containsKey("BUNDLE_P_IS_FROM_FLOW")) {
                isCacheSaveSkipped = arguments.getBoolean("BUNDLE_P_IS_FROM_FLOW", false);

                // Coming from a flow locks the form, turns editing off and disables the
                // crash-cache lookup.
                if(isCacheSaveSkipped){
                    canCancelForm = true;
                    isEditable = false;
                }
            }

            if (arguments.containsKey("BUNDLE_P_TAB_ID")) {
                // The default -1 matches no SignTab ordinal, so revive and revoke stay hidden.
                signTab = arguments.getInt("BUNDLE_P_TAB_ID", -1);
            }

            if (arguments.containsKey("BUNDLE_FORM_TYPE")) {
                docId = arguments.getString("BUNDLE_FORM_TYPE");
            } else {
                // A missing form type falls back to the normal report form type.
                docId = report_list.FormType.normal.getCode();
            }

            if (arguments.containsKey("BUNDLE_CHK_FORM_COPY")) {
                editMode = arguments.getBoolean("BUNDLE_CHK_FORM_COPY");
            }else {
                editMode = false;
            }
        }
    }


}
