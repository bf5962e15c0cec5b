package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.dialog.LocationCallback2;

/**
 * <pre>
 *     Program ID   : schedule_note_dynamicpage
 *     Description  : 工作表動態表單頁面
 * </pre>
 *
 */

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2,AttachImageHost {

    public final static String TAG = schedule_note_dynamicpage.class.getSimpleName();

    public enum NowApiJobStatus {
        get_forms,send_forms,getFormDataByReplyID,get_image,syncDB,syncDBPermission,fillPreImage,none;
    }

    private Context mContext = null;
    private AppMain appMain;
    private DynamicDataObject dynamicDataObject;
    private AlertDialogHelper alertDialogHelper;
    private ImageFileUtility imageFileUtility;
    private String strJobSN;

    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    private String gsG_Form_id = "";


    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;

    private ItemDynamicForm mItemDynamicForm = null;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();

    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.ByButton;

    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private HashMap<String, ItemFormAttach> mapFormAttach_Server = new HashMap<String, ItemFormAttach>();
    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;

    private ItemJobForm itemJobForm;


    /**
     * 功 能：設定表單資料(Bundle):任務批次選單
     */
    private void bundleDataByDb(boolean hasBatchCrash, ItemDynamicTableRow td,
                              ItemDynamicSections ds, boolean bHiddenDel, boolean isFlow, boolean ModAdd,
                              String showSerial, HashMap<String, ItemDynamicTable> pick_value,
                              Map<String, List<ItemFormAttach>> pick_table_attach
            , Map<String, List<ItemAppFile>> pick_table_appfile
    ) {

        // Drops bundle data left over from an earlier launch, so the batch page only sees the keys
        // set here.
        this.clearBundleData();

        List lstT = new ArrayList();

        // The three form keys are only added when a job form is loaded, but the form key block
        // further down reads itemJobForm without that check.
        if (this.itemJobForm != null) {
            lstT.add(appMain.createTransaction("BUNDLE_FORM_SN", itemJobForm.getJob_sn()));
            lstT.add(appMain.createTransaction("BUNDLE_FORM_ID", itemJobForm.getForm_id()));
            lstT.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", ""));
        }

        lstT.add(appMain.createTransaction("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode()));

        lstT.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name()));
        lstT.add(appMain.createTransaction("BUNDLE_IMG_FORDER", strJobSN));

        lstT.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(td)));
        lstT.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(ds)));
        lstT.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(bHiddenDel)));
        lstT.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlow)));
        lstT.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", showSerial));

        // Collect the item data for form
        lstT.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(itemJobForm)));
        lstT.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));

        // When a pick_ map argument is null, a one-entry map for this section is built from the
        // page's own tables. A null pick_value sends only the current section's table to the batch
        // page.
        String sectionsn = ds.getSection_sn();

        if (pick_value == null) {
            pick_value = new HashMap<String, ItemDynamicTable>();
            pick_value.put(sectionsn, mapTableValue.get(sectionsn));
        }
        String data = ItemDynamicTable.convMapToString(pick_value);

        lstT.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", data));

        if (pick_table_attach == null) {
            pick_table_attach = new HashMap<String, List<ItemFormAttach>>();
            pick_table_attach.put(sectionsn, mapTableAttach.get(sectionsn));
        }
        String data_table_attach = ItemFormAttach.convMapListToString(pick_table_attach);
        lstT.add(appMain.createTransaction("BUNDLE_F_TableImageData", data_table_attach));

        if (pick_table_appfile == null) {
            pick_table_appfile = new HashMap<String, List<ItemAppFile>>();
            pick_table_appfile.put(sectionsn, mapTableItemAppFile.get(sectionsn));
        }
        String data_table_itemappfile = ItemAppFile.convMapListToString(pick_table_appfile);
        lstT.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", data_table_itemappfile));

        ItemAppFormKey itemDownFormDeta = new ItemAppFormKey();
        itemDownFormDeta.setForm_id(itemJobForm.getForm_id());
        itemDownFormDeta.setForm_sn(itemJobForm.getJob_sn());
        itemDownFormDeta.setReply_user_id(appMain.systemSettings.getUserId());
        itemDownFormDeta.setJob_sn(itemJobForm.getJob_sn());

        String cacheFormData = ItemAppFormKey.convItemToString(itemDownFormDeta);
        lstT.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA",cacheFormData));

        // The crash-cache flag is only ever added as "true". When there is no crash, the key is
        // left out rather than set to false.
        if (hasBatchCrash) {
            lstT.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }

        //image -----------------------------------------------------------------------------------
        if (pick_table_attach.containsKey(ds.getSection_sn()) && td != null) {
            List<ItemFormAttach> attach_data = pick_table_attach.get(ds.getSection_sn());
            List<ItemFormAttach> filter_attach_data = new ArrayList<ItemFormAttach>();

            if (td != null && td.getRow_col() != null) {
                if (attach_data != null) {
                    for (ItemDynamicTableCol tdc : td.getRow_col()) {
                        if (tdc.getCol_type() == ItemDynamicItems.ItemType.ImageItem && tdc.getCol_value() != null) {
                            for (ItemFormAttach attach : attach_data) {
                                if (tdc.getCol_value().equalsIgnoreCase(attach.getFile_id())) {
                                    filter_attach_data.add(attach);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // When the row has no columns or the section has no attachment list, an empty list is
            // still serialised and sent under this key.
            String data3 = ItemFormAttach.convListToString(filter_attach_data);
            lstT.add(appMain.createTransaction("BUNDLE_F_FormImageData", data3));
        }

        //file -----------------------------------------------------------------------------------
        if (pick_table_appfile.containsKey(ds.getSection_sn()) && td != null) {
            List<ItemAppFile> attach_data = pick_table_appfile.get(ds.getSection_sn());
            List<ItemAppFile> filter_attach_data = new ArrayList<ItemAppFile>();

            if (td != null && td.getRow_col() != null) {
                if (attach_data != null) {
                    for (ItemDynamicTableCol tdc : td.getRow_col()) {
                        if (tdc.getCol_type() == ItemDynamicItems.ItemType.FileItem && tdc.getCol_value() != null) {
                            for (ItemAppFile attach : attach_data) {
                                if (dynamicDataObject.isFirstValueEqual(tdc.getCol_value(), attach.getFile_id())) {
                                    filter_attach_data.add(attach);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            String data4 = ItemAppFile.convListToString(filter_attach_data);
            lstT.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", data4));
        }

        //Collect the item data
        dynamicDataObject.storeItemValues(lstObject);

        //----------------------------------------------------------------------------
        int iRow = 0;
        // For ADD, the row index is the current row count, so a section with 3 rows gives index 3,
        // the next free slot. A missing or empty table gives 0.
        if (ModAdd) {
            lstT.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            //取 row_seq
            if (mapTableValue.containsKey(ds.getSection_sn())) {
                ItemDynamicTable idt = mapTableValue.get(ds.getSection_sn());

                if (idt != null && idt.getTb_row() != null) {
                    iRow = idt.getTb_row().size();
                }
            }
        } else {
            lstT.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));

            //取 指定的 row
            if (mapTableValue.containsKey(ds.getSection_sn())) {
                ItemDynamicTable idt = mapTableValue.get(ds.getSection_sn());

                if (idt != null && idt.getTb_row() != null) {
                    int inx = 0;
                    for (ItemDynamicTableRow r : idt.getTb_row()) {
                        if (r.getRow_id().equalsIgnoreCase(td.getRow_id())) {
                            break;
                        }

                        inx++;
                    }
                    iRow = inx;
                }
            }
        }
        lstT.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(iRow)));
        lstT.add(appMain.createTransaction("BUNDLE_JOBSN", strJobSN));
        HashMap extendMap = dynamicDataObject.collectSectionData(ds);
        lstT.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", ItemShowData.convMapToString(extendMap)));
        // The batch page is opened last, after every bundle key has been added.
        appMain.openPage(report_dynamicpage_batch.TAG, lstT, false, 0);
    }


    private boolean callCopyAttachToCache(Context c, ItemAppFile attach, String path) {
        boolean isOK = false;
        // The copy is only tried when the source file exists. False means either a missing source
        // or a failed copy.
        if (ImageFileUtility.fileExists(path)) {
            if (imageFileUtility.copyFileToCache(c, attach.getFile_id(), attach.getFile_name(), path)) {
                isOK = true;
            }
        }
        return isOK;
    }

    private void callDownloadAttach(ItemFormAttach attach) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String url = attach.getAtt_url();
        String tsSerial = attach.getFile_id();
        // Attachments are cached under form_id/file_id, while callDownloadFile uses
        // file_id/file_name. The two kinds of cached file are laid out differently.
        String attach_path = ImageFileUtility.getFilePathInCache(this, attach.getForm_id(), attach.getFile_id());
        attach.setApp_sourcepath(attach_path);
        // The attachment is recorded under its file_id before the download starts. A
        // button-triggered download goes into mapFormAttach_Server, anything else into the
        // pre-fill map. That map starts as null, so it must be created before a non-button
        // download.
        if (downFileTrigerType == DownFileTrigerType.ByButton) {
            mapFormAttach_Server.put(attach.getFile_id(), attach);
        } else {
            mapFormAttach_FromServer_PreFill.put(attach.getFile_id(), attach);
        }
        // Image downloads show no progress dialog, while file downloads below show a rate dialog.
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.none);
        getAttachFileTask.execute(url, tsSerial, attach_path);
    }

    private HashMap<String, ItemAppFile> mapItemAppFile_Server = new HashMap<String, ItemAppFile>();

    private void callDownloadFile(ItemAppFile file) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadFile");
        String url = file.getAtt_url();
        String tsSerial = file.getFile_id();
        String file_path = ImageFileUtility.getFilePathInCache(this, file.getFile_id(), file.getFile_name());
        file.setFile_source_path(file_path);

        if (mapItemAppFile_Server != null) {
            mapItemAppFile_Server.put(file.getFile_id(), file);
        }

        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(url, tsSerial, file_path);
    }

    /**
     * 功 能 : 檢查檔案是否存在/已下載
     */
    private void callFileProcess(ItemAppFile file) {
        String errMsg = "";
        if (file != null) {
            boolean isOK = false;
            boolean existedAttch = false;
            boolean existedCache = false;

            if (ImageFileUtility.checkFileInCache(this, file.getFile_id(), file.getFile_name())) {
                isOK = true;
            } else {
                if (!isEmptyString(file.getFile_source_path()) && ImageFileUtility.fileExists(file.getFile_source_path())) {
                    existedAttch = true;
                    isOK = callCopyAttachToCache(this, file, file.getFile_source_path());
                } else if (!isEmptyString(file.getFile_cache_path()) && ImageFileUtility.fileExists(file.getFile_cache_path())) {
                    existedCache = true;
                    isOK = callCopyAttachToCache(this, file, file.getFile_cache_path());
                }
            }

            if (isOK) {
                showAttachAction(this, file);
            } else {
                // When a local copy existed but could not be copied, it is not downloaded again.
                // An error is shown instead.
                if (!existedAttch && !existedCache) {
                    if (!isEmptyString(file.getAtt_url())) {
                        callDownloadFile(file);
                        return;
                    }
                }
                errMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            errMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }
        if (!isEmptyString(errMsg)) {
            showToast(errMsg);
        }
    }

    /**
     * A status of "-1" returns the message as an error. A status of "0" shows it in an info dialog
     * and returns "". Any other status, or a null result, also returns "".
     */
    private String callSaveFileToSDCardDownload(ItemAppFile attach) {
        ItemAppStatus action_msg = saveFileToSDCardDownload(this, ImageFileUtility.getFilePathInCache(this, attach.getFile_id(), attach.getFile_name()), attach.getFile_name(), handler_SaveFile);
        String errMsg = "";
        String trueMsg = "";
        if (action_msg != null) {

            // 檔案動作訊息
            if (action_msg.getStatus().equalsIgnoreCase("-1")) {
                // 檔案動作訊息為失敗時
                errMsg = action_msg.getMsg();
            } else if (action_msg.getStatus().equalsIgnoreCase("0")) {
                // 檔案動作訊息為成功時
                trueMsg = action_msg.getMsg();
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), trueMsg, false, AlertDialogHelper.MessageType.info);
            }
        }
        return errMsg;
    }

    private void callSyncDBData(final String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData." + "sFormid" + sFormid);

        // The setup runs on a worker thread. Only the loading dialog is posted to the UI thread.
        // The job status and form id are set before the listener is registered and the download is
        // queued, so the listener sees this sync's state.
        new Thread() {
            @Override
            public void run() {
                nowApiJobStatus = NowApiJobStatus.syncDB;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                gsG_Form_id = sFormid;
                setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);
                addHighPriorityDownloadDBFile(sFormid);
            }
        }.start();
    }

    private void cancelForm() {

        // New photo keys are deleted, except those that excludeDelPreImage returns. Those keys are
        // first removed from lstNewFile itself, so the list is changed in place.
        if (imageFileUtility != null) {
            lstNewFile.removeAll(excludeDelPreImage(lstNewFile));
            for (String originBindKey : lstNewFile) {
                imageFileUtility.deleteAllPhoto(originBindKey);
            }
        }
        // Result code 115 is what the caller receives when this form is cancelled.
        setResult(115);
        if (dynamicDataObject.countUtilities != null) {  //cancel 時，計算器可釋放
            dynamicDataObject.releaseCounter();
        }
        // The cached form data is cleared before finish, so reopening the form does not bring back
        // the cancelled data.
        clearCacheFormData();
        finish();
    }

    private void bundleLocationLaunchCamera() {
        // An empty location string is passed when the camera is launched without location text.
        bundleLocationLaunchCamera("");
    }

    private void cancleGetLocation() {
        // This does nothing unless location updates were started. Loading is closed and updates
        // are stopped before the camera opens.
        if (mdsLocationService != null) {
            closeLoading();
            mdsLocationService.stopLocationUpdates();
            if (myItemPlace != null) {
                // When a latitude was obtained but no address, the camera watermark gets the raw
                // "lat,lng" text, for example "25.03,121.56". In every other case, including an
                // address already set, it gets the user-cancel text.
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat())
                        && (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress()))) {
                    String sLocation = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(sLocation);
                } else {
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                }
            } else {
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
            }
        }
    }
}
