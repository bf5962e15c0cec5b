/*
 * Shows the attachments handed over by the previous screen as a serialized list, fills a ListView
 * with them, and fetches missing image thumbnails on a background executor. Tapping a row either
 * opens the file in an in-app viewer, or first makes sure a local copy exists and then offers an
 * Open/Save menu. A local copy can already be in the attach folder, can be copied from a cache or
 * source path, or can be downloaded through AppAsyncTask. Open picks a MIME type from the
 * extension or asks the user for a media type, and Save writes the file out through
 * saveFileToSDCardDownload. Four Handlers take the results by message code and share the dialog
 * slot alertdig plus the fields gsAttachFileID and gstrDownLoad_FileName. onDestroy stops the
 * attach worker thread, the thumbnail runner and the executor.
 */
package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.message.WebPDFViewer;
import com.zallalio.servicejdc.app.message.message_detail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.DialogBigImageController;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.ImageDownloadCallback;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.TraceImageDownloadRunner;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.ActivityStackHelper;

/**
 * Activity that lists one set of attachments, whose cache folder is named by the first file's job
 * serial number.
 */
public class schedule_detail_attach_file_list extends AppBaseActivity {

    ///////////////////////////////////////////////// 定義變數 BEGIN /////////////////////////////////////////////////
    private static String TAG = schedule_detail_attach_file_list.class.getSimpleName();

    private Context mContext = null;
    private Intent intent = null;
    private Bundle bundle = null;
    /**
     * Application object, passed on to the thumbnail runner and the big-image viewer controller.
     */
    private AppMain appMain;

    /**
     * Built with the field handler, so progress (10101, 10102, 10103) and result (14502, 10002)
     * messages from its tasks arrive in that Handler.
     */
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Single dialog slot shared by the Open/Save menu and the media-type menu; both check
     * isShowing before creating a new one, so only one list dialog is open at a time.
     */
    private Dialog alertdig;
    /**
     * Progress dialog used both for downloads, keyed by task code, and for saving, keyed by
     * sKey_FileSave.
     */
    private AppBaseActivity.ProgressDialogHelper rateDialog;

    private AppAsyncTask.GetAttachFileTask getAttachFileTask;

    /**
     * Built once from the emMediaType values on the first use of showMediaTypeSelect, then reused
     * with only its showData rewritten.
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();  //ListView選取List
    /**
     * Parsed from the extras in initItem and stays null when the key is absent; shared with the
     * adapter, and the thumbnail callback writes cache paths into its items.
     */
    private List<ItemAppFile> lstItemAppFile = null;
    private ListView lvData;
    private schedule_detail_attach_file_list_list_Adapter listAdapter;
    /**
     * Key that ties the show, setRate and close calls in handler_SaveFile to the same progress
     * dialog inside rateDialog.
     */
    private final String sKey_FileSave = "File_Save_to_SDCard" + TAG;
    //各執行緒宣告
    private Thread mThread_AttachFile;

    /**
     * Extras key under which the previous screen passes the attachment list as a serialized
     * string.
     */
    public static final String BUNDLE_ATTACH_FILE_DATA = "BUNDLE_ATTACH_FILE_DATA";

    /**
     * Name of the file being downloaded. Case 10101 puts it in front of the progress text, and
     * case 10102 clears it once the dialog closes.
     */
    private String gstrDownLoad_FileName = "";
    /**
     * File ID chosen for Save, kept so that onRequestPermissionsResult can retry the save after
     * the storage permission is granted; showAttachAction resets it.
     */
    private String gsAttachFileID = "";

    /**
     * Cache-folder helper created in initItem; its folder path is the base for every thumbnail
     * path built below.
     */
    private ImageFileUtility imageFileUtility;

    /**
     * Main-looper handler passed to the thumbnail runner and the image viewer so they can post
     * back to the UI thread; onDestroy clears it.
     */
    private Handler mainHandler;

    /**
     * Single-thread executor, so thumbnail runners submitted to it run one after another rather
     * than at the same time.
     */
    private ExecutorService service;

    /**
     * Snapshot of the wrappers being downloaded; onProgressUpdate reads it by successIndex. It
     * starts empty, so no index matches before the first batch.
     */
    private List<TraceImageWrapper> currentThumbBatch = Collections.emptyList();
    /**
     * Current thumbnail runner, kept so onDestroy can stop it.
     */
    private TraceImageDownloadRunner thumbRunner;

    ///////////////////////////////////////////////// 定義變數 END /////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_detail_attach_file_list);

        appMain = ((AppMain) this.getApplicationContext());
        mContext = schedule_detail_attach_file_list.this;
        intent = this.getIntent();
        bundle = this.getIntent().getExtras();

        // The async helper must exist before any download starts, since callDownloadAttach builds
        // its task from it.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);

        // Bound explicitly to the main looper so posts from background runners land on the UI
        // thread.
        mainHandler = new Handler(getMainLooper());
        service = Executors.newSingleThreadExecutor();

        // Head bar wired to objectClickListener, whose left button leads to goBack.
        initHeadBar(objectClickListener, R.string.schedule_jobadd_attached, true, false);
        // initItem must run before initData, because refresh hands lstItemAppFile and
        // imageFileUtility to the adapter and the thumbnail loader.
        initItem();  //取得畫面顯示參數 Item
        setView();
        // setView must come first so that lvData exists when its click listener is attached.
        setListener();

        initData();  //設定顯示內容
    }

    /**
     * Routes the back press to goBack and returns true to report it as handled.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Only traces; results of the in-app viewer come back through mGetResult instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onActivityResult", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the attach worker first so it cannot touch dialogs while the activity is torn
        // down.
        stopThread(mThread_AttachFile);
        appAsyncTask.setRelease();

        if (rateDialog != null) {
            rateDialog.closeAllRateDialog();
        }

        // 關閉所有 loading
        clearAllLoading();

        // safeStop's return value is stored back into thumbRunner.
        thumbRunner = TraceImageDownloadRunner.safeStop(thumbRunner);

        if (mainHandler != null) {
            // Drops every pending post on this handler, so queued thumbnail results are not run
            // after destroy.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (service != null) {
            // Graceful shutdown, waiting up to 300 ms for a running thumbnail job; if it is still
            // running, shutdownNow interrupts it.
            service.shutdown();
            try {
                if (!service.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                    service.shutdownNow();
                }
            } catch (InterruptedException e) {
                service.shutdownNow();
                // Restores the interrupt flag after forcing shutdown, so callers up the stack can
                // still see the interruption.
                Thread.currentThread().interrupt();
            } finally {
                service = null;
            }
        }

        // The superclass teardown runs last, after every worker bound to this activity has been
        // stopped.
        super.onDestroy();
    }

    /**
     * 取得前一頁傳進來的附件清單
     */
    private void initItem() {

        // Without the key, both lstItemAppFile and imageFileUtility stay null.
        if (bundle.containsKey(BUNDLE_ATTACH_FILE_DATA) == true) {
            lstItemAppFile = ItemAppFile.convStringToList(bundle.getString(BUNDLE_ATTACH_FILE_DATA));
            // The first item's job serial number names the cache folder; an empty serial number
            // falls back to this class's simple name.
            String fileJobSn = lstItemAppFile.get(0).getFile_job_sn();
            String folderName = isEmptyString(fileJobSn) ? getClass().getSimpleName() : fileJobSn;
            // Cache folder under the img_Cache action type, named by folderName; thumbnails are
            // looked up and saved in it.
            imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), folderName);
        }
    }

    /**
     * 元件定義
     */
    private void setView() {
        lvData = (ListView) findViewById(R.id.schedule_detail_attach_file_list_lvData);
    }

    /**
     * 元件Listener設定
     */
    private void setListener() {

        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tap is ignored when isClickOverCheckTime returns false for the current
                // timestamp.
                if (isClickOverCheckTime(new Date().getTime()) == false) {
                    return;
                }

                String strError = "";
                // The row's ItemAppFile is read from the view tag tag_item; a row without it gets
                // the not-exist message.
                ItemAppFile itemAppFile = (ItemAppFile) view.getTag(R.id.tag_item);
                if (itemAppFile != null) {

                    // Files marked Y open in WebPDFViewer by file ID through mGetResult; every
                    // other file first needs a local copy in the attach folder.
                    if (itemAppFile.getOpen_inside().equalsIgnoreCase("Y")){
                        // 開啟內部瀏覽器(WebView)
                        Intent intent = new Intent();
                        intent.putExtra("BUNDLEP_P_FILE_ID", itemAppFile.getFile_id());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mContext, WebPDFViewer.class);
                        mGetResult.launch(intent);
                    }else{
                        // 該檔案是否存在
                        if (ImageFileUtility.isAttachFileExist(schedule_detail_attach_file_list.this,
                                itemAppFile.getFile_id(), itemAppFile.getFile_name()) == true) {
                            showAttachAction(schedule_detail_attach_file_list.this, itemAppFile);
                        } else {
                            // With no URL, the cache path is tried before the source path, and
                            // either one is copied into the attach folder. With a URL, the
                            // download runs and the menu appears later from handler case 14502.
                            if (isEmptyString(itemAppFile.getAtt_url())) {
                                // 檢查快取目錄, 若存在則複製到要顯示的資料夾
                                if (isEmptyString(itemAppFile.getFile_cache_path()) == false &&
                                        ImageFileUtility.isFileExist(itemAppFile.getFile_cache_path())) {
                                    if (callCopyAttachToCache(schedule_detail_attach_file_list.this, itemAppFile, itemAppFile.getFile_cache_path()) == true) {
                                        showAttachAction(schedule_detail_attach_file_list.this, itemAppFile);
                                    } else {
                                        strError = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                    }
                                } else if (isEmptyString(itemAppFile.getFile_source_path()) == false) {
                                    if (ImageFileUtility.isFileExist(itemAppFile.getFile_source_path()) == true) {
                                        if (callCopyAttachToCache(schedule_detail_attach_file_list.this, itemAppFile, itemAppFile.getFile_source_path()) == true) {
                                            showAttachAction(schedule_detail_attach_file_list.this, itemAppFile);
                                        } else {
                                            strError = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                        }
                                    } else {
                                        strError = getResources().getString(R.string.err_msg_FileAttachNotExist);
                                    }
                                } else {
                                    strError = getResources().getString(R.string.err_msg_FileAttachNotExist);
                                }
                            } else {
                                // 下載附件
                                callDownloadAttach(itemAppFile);
                            }
                        }
                    }
                } else {
                    strError = getResources().getString(R.string.err_msg_FileAttachNotExist);
                }

                // A single toast shows whichever error one of the branches above set.
                if (isEmptyString(strError) == false) {
                    showToast(strError);
                }
            }
        });
    }

    /**
     * 顯示端資料的呈現
     */
    private void initData() {
        refresh();
    }

    ///////////////////////////////////////////////// 連結前次頁面的Item資料 BEGIN /////////////////////////////////////////////////

    /**
     * 依副檔名取得檔案類型
     */
    private AppUtility.emFileType getFileType(String sExt) {
        // FT_application is the fallback when the input is empty or has no dot after its first
        // character.
        AppUtility.emFileType fileType = AppUtility.emFileType.FT_application;

        if (isEmptyString(sExt) == false) {
            // Example: "/a/report.pdf" gives ".pdf" to getFileTypeByCode, while ".pdf", whose only
            // dot is at index 0, stays FT_application.
            int iP = sExt.lastIndexOf(".");
            if (iP > 0) {
                fileType = AppUtility.emFileType.getFileTypeByCode(sExt.substring(iP));
            }
        }

        return fileType;
    }

    /**
     * Linear, case-insensitive search by file ID. The first match wins when IDs repeat, and it
     * returns null when nothing matches or the list is null.
     */
    private ItemAppFile getItemAppFile(String sID) {
        if (lstItemAppFile != null) {
            for (ItemAppFile item_File : lstItemAppFile) {
                if (item_File.getFile_id().equalsIgnoreCase(sID) == true) {
                    return item_File;
                }
            }
        }

        return null;
    }

    /**
     * 返回上一頁
     */
    public void goBack() {
        // Hides the keyboard before finishing, so it does not stay open over the screen
        // underneath.
        hideSoftInputWindow();
        finish();
    }

    /**
     * 畫面更新
     */
    private void refresh() {
        // Detaches the old adapter before the new one is set.
        lvData.setAdapter(null);

        // When message_detail is running, the adapter is told not to show thumbnails and no
        // thumbnails are downloaded.
        boolean isMessageDetailOpening = ActivityStackHelper.isActivityRunning(mContext, message_detail.class);

        listAdapter = new schedule_detail_attach_file_list_list_Adapter(this, lstItemAppFile,
                imageFileUtility, !isMessageDetailOpening);
        lvData.setAdapter(listAdapter);

        // Thumbnail loading runs after setAdapter, so listAdapter already exists when it calls
        // notifyDataSetChanged.
        if (!isMessageDetailOpening) loadThumbnails();
    }

    /**
     * 來源檔存在時複製到附件目錄
     */
    private boolean callCopyAttachToCache(Context aContext, ItemAppFile aItemAppFile, String sPath) {
        // Returns false when the source path does not exist; otherwise returns copyAttachFile's
        // result, which copies to the attach path for this ID and name.
        if (ImageFileUtility.isFileExist(sPath)) {
            return imageFileUtility.copyAttachFile(aContext, aItemAppFile.getFile_id(), aItemAppFile.getFile_name(), sPath);
        }
        return false;
    }

    /**
     * 呼叫下載附件
     */
    private void callDownloadAttach(ItemAppFile aItemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        // Positional parameters for the download task: source URL, file ID, then the destination
        // path in the attach folder.
        String[] strURLParams = new String[]{
                aItemAppFile.getAtt_url(),
                aItemAppFile.getFile_id(),
                ImageFileUtility.getAttachFilePath(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name())
        };

        // 執行下載動作
        gstrDownLoad_FileName = aItemAppFile.getFile_name();
        // A rate-style progress dialog is requested; progress comes back as 10101 and 10103 and
        // the result as 14502 in handler.
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(strURLParams);
    }

    /**
     * 呼叫下載此附件至SDCard存檔
     * @param sFileID
     */
    private String callSaveFileToSDCardDownload(String sFileID) {
        // Looks the file up by ID in the current list, then saves from its attach-folder path.
        ItemAppFile itemAppFile = getItemAppFile(sFileID);

        //下載附檔
        String strPath = ImageFileUtility.getAttachFilePath(this, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        // Save progress and failures are reported to handler_SaveFile as codes 70101 to 70104.
        ItemAppStatus itemAppStatus = saveFileToSDCardDownload(this, strPath, itemAppFile.getFile_name(), handler_SaveFile);

        // Status "-1" returns the message for the caller to show as an error, "0" shows it as an
        // info dialog, and any other status or a null result returns "".
        if (itemAppStatus != null) {
            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                return itemAppStatus.getMsg();
            } else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                //提醒訊息:儲存完成
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), itemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }

        return "";
    }

    ///////////////////////////////////////////////// 連結前次頁面的Item資料 END /////////////////////////////////////////////////

    ///////////////////////////////////////////////// 顯示 BEGIN /////////////////////////////////////////////////

    /**
     * 顯示附檔動作
     * @param aContext
     * @param aItemAppFile
     */
    private void showAttachAction(Context aContext, ItemAppFile aItemAppFile) {
        // Clears any file ID left over from an earlier Save, before the menu for this file opens.
        gsAttachFileID = "";

        String sTitle = getResources().getString(R.string.schedule_jobadd_attached);
        // Two-entry menu: key 0 is Open and key 1 is Save, both carrying this file's ID in
        // showData; handler_AttachFile acts on the key.
        List<ItemListData> lstDataListItem = ItemListData.convStringToList(
                "[{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + aItemAppFile.getFile_id() + "'}," +
                        "{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + aItemAppFile.getFile_id() + "'}]");

        // 檢查是否有相同的 Dialog 已經在顯示中
        if (alertdig != null && alertdig.isShowing() == true) {
            return;
        }

        // Selections and cancels from this dialog go to handler_AttachFile as codes 2001 and 2004.
        alertdig = new DialogFactory().createListDialogGravity(aContext, sTitle, lstDataListItem, handler_AttachFile, false, true, Gravity.CENTER);

        alertdig.show();
    }

    private void showMediaTypeSelect(Context aContext, ItemAppFile aItemAppFile) {

        // The first call builds one entry per emMediaType, with the media code as key and the file
        // ID as showData.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType mediaType : AppUtility.emMediaType.values()){
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(mediaType.getCode());
                itemListData.setSubject(getResources().getString(mediaType.getTypeName()));
                itemListData.setShowData(aItemAppFile.getFile_id());
                lstDataListItem_MediaType.add(itemListData);
            }
        } else {
            // 沿用已建立的選單時, 改為本次要開啟的檔案
            for (ItemListData itemListData : lstDataListItem_MediaType) {
                itemListData.setShowData(aItemAppFile.getFile_id());
            }
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same single-dialog guard as in showAttachAction, checked on the UI thread
                // where the dialog is created.
                if (alertdig != null && alertdig.isShowing() == true) {
                    return;
                }
                alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType,
                        handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    ///////////////////////////////////////////////// 顯示 END /////////////////////////////////////////////////

    ///////////////////////////////////////////////// 各種開啟檔案方法 BEGIN/////////////////////////////////////////////////

    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                // Registered in a field initializer, so registration happens before the activity
                // starts, as the Activity Result API requires.
                @Override
                public void onActivityResult(ActivityResult aResult) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    // Only the result code is traced; the returned Intent is not read.
                    int iResultCode = aResult.getResultCode();  //RESULT_OK=-1  RESULT_CANCELED=0
                    Intent intent = aResult.getData();

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + iResultCode);
                }
            });

    /**
     * Returns "" when the viewer intent was started, otherwise a localized error message for the
     * caller to show.
     */
    private String openAttachFile(Context aContext, ItemAppFile aItemAppFile, String sType) {
        String sRet = "";

        try {
            // Path is rebuilt from ID and name; lower-casing it lets the extension lookup match
            // regardless of case.
            String strPath = ImageFileUtility.getAttachFilePath(aContext, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
            String strExt = strPath.toLowerCase();

            // 建立新的開啟檔案物件
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // 取得檔案路徑
            File file = new File(strPath);

            if (file.exists()) {
                // 將目錄內的檔案的資訊回傳到 Uri 物件中, 在將其設置為要開啟的檔案
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 要對URI取得讀取的權限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The authority must match the FileProvider declared in the app manifest, or
                    // getUriForFile throws and the generic open error is returned.
                    uri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // An explicit type from the caller wins; an empty type falls back to the type
                // derived from the file extension.
                intent.setDataAndType(uri, isEmptyString(sType) ? getFileType(strExt).getType() : sType);
                startActivity(intent);
            } else {
                sRet = aContext.getString(R.string.err_msg_FileAttachNotExist);
            }

        } catch (ActivityNotFoundException ae) {
            // No installed app can handle this URI and type.
            sRet = aContext.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            // Any other failure, such as a FileProvider path error, is reported together with the
            // exception message.
            sRet = aContext.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return sRet;
    }

    ///////////////////////////////////////////////// 各種開啟檔案方法 END/////////////////////////////////////////////////

    ///////////////////////////////////////////////// Handler BEGIN /////////////////////////////////////////////////
    /**
     * 附件動作選單(開啟/存檔)的選取結果
     */
    private Handler handler_AttachFile = new Handler() {
        // Handles the Open/Save menu: 2001 is a selection and 2004 is a cancel.
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            // Made final so the worker thread below can read the selection after handleMessage
            // returns.
            final Bundle args = msg.getData();

            switch (msg.what) {
                case 2001:  // 選取
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // Stops a previous worker before replacing it, so only the latest selection
                    // runs.
                    stopThread(mThread_AttachFile);

                    // Opening or saving runs off the main thread; showMediaTypeSelect therefore
                    // posts its dialog back with runOnUiThread.
                    mThread_AttachFile = new Thread() {
                        @Override
                        public void run() {
                            String strError = "";
                            // "data" holds the chosen ItemListData as a string; its key picks the
                            // action and showData holds the file ID.
                            ItemListData itemListData = ItemListData.convStringToItem(args.getString("data"));
                            String strItem = itemListData.getShowData();
                            ItemAppFile itemFileData;

                            if (itemListData.getKey().equalsIgnoreCase("0")) {
                                // 開啟檔案
                                // 以檔案ID取得檔案
                                itemFileData = getItemAppFile(strItem);
                                // The type is worked out from the lower-cased file name rather
                                // than the full path.
                                AppUtility.emFileType filetype = getFileType(itemFileData.getFile_name().toLowerCase());

                                //判斷是application再給予選單選取, 否則直接開啟
                                if (filetype == AppUtility.emFileType.FT_application){
                                    // An unrecognised extension, which maps to FT_application,
                                    // lets the user pick a media type instead of guessing one.
                                    showMediaTypeSelect(schedule_detail_attach_file_list.this, itemFileData);

                                }else{
                                    // A recognised type is passed in explicitly as the MIME type.
                                    strError = openAttachFile(schedule_detail_attach_file_list.this, itemFileData, filetype.getType());
                                }

                            } else if (itemListData.getKey().equalsIgnoreCase("1")) {
                                // 下載並存檔
                                gsAttachFileID = strItem;
                                // The ID is stored in the field first, so a permission callback
                                // can repeat this save.
                                strError = callSaveFileToSDCardDownload(gsAttachFileID);
                            }

                            if (isEmptyString(strError) == false) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strError, false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    mThread_AttachFile.start();

                    break;

                case 2004:  // 取消
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 選取開啟方式後開啟檔案
     */
    private Handler handler_MediaType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle args = msg.getData();

            switch (msg.what) {
                case 2001:  // 選取
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // Runs on the main thread, unlike the Open/Save worker, and opens the file
                    // right here.
                    ItemListData itemListData = ItemListData.convStringToItem(args.getString("data"));
                    String strItem = itemListData.getShowData();
                    // The chosen key is the media code; its type code is passed as the explicit
                    // MIME type.
                    AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());

                    String strError = openAttachFile(schedule_detail_attach_file_list.this, getItemAppFile(strItem), mediaType.getTypeCode());

                    if (isEmptyString(strError) == false) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strError, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;

                case 2004:  // 取消
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 非同步作業(下載附件/重新登入)回傳
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            boolean blnStatus;
            String strErrMsg;
            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
            // Default progress of 0, used when 10101 carries no AsyncDialogRate.
            int iRate = 0;

            bundle = msg.getData();

            switch (msg.what) {
                /**
                 * 設定Dialog百分比
                 */
                case 10101:
                    // 10101 shows the progress dialog. Only the attach-file task is handled, and a
                    // missing or unknown task code becomes tc_None and is ignored.
                    appAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }

                    // Text is the file name followed by the task's load message, e.g. "report.pdf"
                    // plus the downloading text.
                    String sProcessDesc = gstrDownLoad_FileName;  //因應加入下載檔名, 以顯示訊息
                    int intRate = bundle.containsKey("AsyncDialogRate") ? bundle.getInt("AsyncDialogRate") : iRate;

                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            rateDialog.showProgressDialogForCode("", appAsyncTaskCode, sProcessDesc + getResources().getString(appAsyncTaskCode.getLoadMsg()), 0, intRate);
                        }
                    }

                    break;

                /**
                 * 關閉Dialog
                 */
                case 10102:
                    // 10102 closes the download dialog and clears the file name used in its text.
                    appAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }

                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            rateDialog.closeRateDialogForTask(appAsyncTaskCode);

                            gstrDownLoad_FileName = "";  //取得附檔完成後需清空
                        }
                    }

                    break;

                /**
                 * 傳送進度百分比到Dialog為顯示用,非下載百分比
                 */
                case 10103:
                    // 10103 updates the progress value only while rateDialog is tracking a rate.
                    appAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }

                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            if (rateDialog.isRateTracking() == true) {
                                rateDialog.setRateForTask(appAsyncTaskCode, intRate);
                            }
                        }
                    }

                    break;

                /**
                 * AttachFileTask回傳
                 */
                case 14502:
                    // 14502 is the download result; strFileID names the file now in the attach
                    // folder.
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    String strFileID = bundle.getString("AsyncFileID");

                    if (blnStatus) {
                        isEmptyString(strErrMsg);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        // A failure without a message gets the default error of the attach-file
                        // task.
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }

                    // A non-empty message shows an error dialog; otherwise the Open/Save menu
                    // opens for the downloaded file.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        showAttachAction(schedule_detail_attach_file_list.this, getItemAppFile(strFileID));
                    }
                    break;

                /**
                 * ReRun的Login Response
                 */
                case 10002:
                    // 10002 is the re-login response. Status "0" stores the login data, "-2"
                    // forces a logout, and any other status becomes an error message.
                    String strResponse_Login = "";
                    InfoLoginApp infoLoginApp;

                    boolean blnForceLogout = false;

                    blnStatus = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strResponse_Login = bundle.getString("AsyncData");

                    if (blnStatus == true) {
                        infoLoginApp = InfoLoginApp.convStringToItem(strResponse_Login);

                        if (infoLoginApp != null) {
                            //有內容表示成功已取到帳號資訊
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                //設定是否可上傳檔案
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);  // 是否登入成功
                            }
                            else {
                                //帳號密碼錯誤,強制登出
                                blnForceLogout = infoLoginApp.getStatus().equalsIgnoreCase("-2");

                                //回傳訊息
                                strErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            // 沒有內容表示失敗需重新登入
                            if (strErrMsg.equalsIgnoreCase("")) {
                                //顯示default錯誤訊息
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }

                        // A forced logout or any error message sends the user back to login;
                        // otherwise the re-login flag is cleared.
                        if (blnForceLogout || (!strErrMsg.equalsIgnoreCase(""))) {
                            startLogin((AppBaseActivity) mContext, strErrMsg, blnForceLogout, strResponse_Login);

                        } else {
                            // 修改狀態為未執行
                            setIsRunReLogin(false);
                        }
                    } else {
                        // The request itself failed: the re-login flag and loading indicator are
                        // cleared, and the error is shown with the default text if it is empty.
                        setIsRunReLogin(false);
                        closeLoading();
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }

                    break;
            }
        }
    };

    /**
     * 保存此附件
     */
    private Handler handler_SaveFile = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle;

            bundle = msg.getData();

            switch (msg.what) {
                /**
                 * 設定SAVE Dialog百分比
                 */
                case 70101:
                    // 70101 opens the save progress dialog only if no dialog is already showing,
                    // so repeated 70101 messages do not stack dialogs.
                    int iRate = 0;

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        iRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    //顯示存檔進度
                    if (rateDialog != null && rateDialog.isDialogShowing() == false) {
                        rateDialog.showProgressDialog("", sKey_FileSave, getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, iRate);
                    }
                    break;

                /**
                 * 關閉Dialog
                 */
                case 70102:
                    // 70102 closes the save dialog that sKey_FileSave identifies.
                    String strErrMsg = "";

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        int rate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        strErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }

                    isEmptyString(strErrMsg);
                    break;

                /**
                 * 傳送進度百分比到Dialog為顯示用,非下載百分比
                 */
                case 70103:
                    // 70103 updates the save progress only while rateDialog is tracking a rate.
                    int intRate = 0;

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_FILE_DIALOG_C_BACK.intRate=" + intRate);

                    if (rateDialog != null && rateDialog.isRateTracking() == true) {
                        rateDialog.setRate(sKey_FileSave, intRate);
                    }
                    break;

                /**
                 * File下載失敗回傳
                 */
                case 70104:
                    // 70104 is a save failure: the dialog is closed and any message is shown as a
                    // toast.
                    int __intRate = 0;
                    String __strErrMsg = "";

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        __intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        __strErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_FILE_DIALOG_E_BACK.intRate=" + __intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_FILE_DIALOG_E_BACK.sErrMsg=" + __strErrMsg);

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }

                    if (isEmptyString(__strErrMsg) == false) {
                        showToast(__strErrMsg);
                    }
                    break;
            }
        }

    };

    ///////////////////////////////////////////////// Handler END /////////////////////////////////////////////////

    ///////////////////////////////////////////////// 按鈕 BEGIN /////////////////////////////////////////////////

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            // Only the head bar's left button does anything here: it goes back.
            if (v.getId() != R.id.include_head_bar_rlLeft) {
                return;
            }

            goBack();
        }
    };

    /**
     * Callback for thumbnail downloads; it copies finished disk paths into the matching list items
     * and refreshes the rows.
     */
    private final ImageDownloadCallback thumbCallback = new ImageDownloadCallback() {
        // Never reset, so closeLoading runs at most once for this activity, even across several
        // batches.
        private final AtomicBoolean hasTriggeredCloseLoading = new AtomicBoolean(false);

        private void tryCloseLoadingOnce() {
            if (hasTriggeredCloseLoading.compareAndSet(false, true)) {
                closeLoading();
            }
        }

        // successIndex points into currentThumbBatch; an index outside it, e.g. -1, only refreshes
        // the list.
        @Override public void onProgressUpdate(int success, int failed, int total, int successIndex) {
            if (successIndex >= 0 && successIndex < currentThumbBatch.size()) {
                TraceImageWrapper wrapper = currentThumbBatch.get(successIndex);
                String filePath = wrapper.getDiskName();
                // Full path is the cache folder plus the wrapper's disk name, the same rule
                // loadThumbnails uses.
                filePath = imageFileUtility.getFolderPath() + "/" + filePath;
                if (ImageFileUtility.isFileExist(filePath)) {
                    for (ItemAppFile itemTrace : lstItemAppFile) {
                        if (wrapper.getFileID().equals(itemTrace.getFile_id())) {
                            // An existing cache path is kept; only empty ones are filled.
                            if (AppUtility.isEmptyString(itemTrace.getFile_cache_path()))
                                itemTrace.setFile_cache_path(filePath);
                            break;
                        }
                    }
                }
            }
            // Refresh errors are swallowed so a progress update cannot crash the download flow.
            if (listAdapter != null) try { listAdapter.notifyDataSetChanged(); } catch (Exception e) {}
            // The first progress closes the loading indicator, so rows show up while the remaining
            // thumbnails download.
            tryCloseLoadingOnce();
        }

        // On finish, the whole batch is swept again, so files that never reported a valid index
        // still get their path.
        @Override public void onDownloadFinish(int success, int failed, int total) {
            for (TraceImageWrapper wrapper : currentThumbBatch) {
                String fileID = wrapper.getFileID();
                String filePath = wrapper.getDiskName();
                filePath = imageFileUtility.getFolderPath() + "/" + filePath;
                if (ImageFileUtility.isFileExist(filePath)) {
                    for (ItemAppFile itemTrace : lstItemAppFile) {
                        if (fileID.equals(itemTrace.getFile_id())) {
                            if (AppUtility.isEmptyString(itemTrace.getFile_cache_path()))
                                itemTrace.setFile_cache_path(filePath);
                            break;
                        }
                    }
                }
            }
            tryCloseLoadingOnce();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        // Called directly by loadThumbnails when every thumbnail is already on disk.
        @Override
        public void onNoImageToDownload() {
            tryCloseLoadingOnce();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 載入圖片附件的縮圖
     */
    private void loadThumbnails() {
        // No list, as when the extras lacked the key, or an empty list means nothing to fetch.
        if (lstItemAppFile == null || lstItemAppFile.isEmpty())
            return;

        List<TraceImageWrapper> listImageToDownload = new ArrayList<>();
        for (ItemAppFile itemAppFile : lstItemAppFile) {
            // Only image files get thumbnails; other rows are left unchanged.
            if (!TraceImageHelper.isImage(itemAppFile.getFile_name()))
                continue;

            TraceImageWrapper wrapper = TraceImageHelper.buildWrapperForThumb(
                    itemAppFile,
                    ItemTraceNote.NoteType.JobReport,
                    imageFileUtility
            );
            String filePath = wrapper.getDiskName();
            filePath = imageFileUtility.getFolderPath() + "/" + filePath;
            // A thumbnail already on disk is linked at once; only missing ones are queued for
            // download.
            if (ImageFileUtility.isFileExist(filePath)) {
                itemAppFile.setFile_cache_path(filePath);
            } else {
                listImageToDownload.add(wrapper);
            }
        }

        // Refreshes rows whose thumbnails were found on disk before any download starts.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

        // With nothing queued, the no-image callback still runs, so the loading state and list
        // stay consistent.
        if (listImageToDownload.isEmpty()) {
            if (thumbCallback != null) {
                thumbCallback.onNoImageToDownload();
            }
        } else {
            // A copy is kept so callback indexes refer to this batch even if the local list
            // changes.
            currentThumbBatch = new ArrayList<>(listImageToDownload);
            // Loading is shown before the runner starts; the callback closes it on first progress,
            // on finish, or when nothing is queued.
            showLoading(this, AppBaseActivity.LoadingMessage.msgImageLoadWaiting, false, null);

            // The runner posts its callbacks through mainHandler and saves into the same cache
            // folder.
            thumbRunner = new TraceImageDownloadRunner(
                    mContext,
                    listImageToDownload,
                    true,
                    thumbCallback,
                    mainHandler,
                    imageFileUtility,
                    appMain,
                    TraceImageDownloadRunner.RunnerType.THUMB
            );

            // ✅ 有 ExecutorService 就交給它跑
            if (service != null) {
                // Submitted with the runner type's name as the Future's result value.
                service.submit(thumbRunner, thumbRunner.getType().name());
            } else {
                // ⚠️ 避免 NPE：退回用 Thread 啟動
                new Thread(thumbRunner).start();
            }
        }
    }

    /**
     * Opens the full-size viewer over every image in the list, starting at the tapped one.
     */
    public void onImageThumbClick(ItemAppFile itemAppFile) {
        List<TraceImageWrapper> listImages = new ArrayList<>();
        // Index within the images-only list, e.g. files [doc, img1, img2] with img2 tapped gives
        // 1; it stays 0 if the ID is not found.
        int imageIndex = 0;
        for (ItemAppFile itemTrace : lstItemAppFile) {
            if (!TraceImageHelper.isImage(itemTrace.getFile_name()))
                continue;

            if (itemTrace.getFile_id().equals(itemAppFile.getFile_id()))
                imageIndex = listImages.size();

            TraceImageWrapper wrapper = TraceImageHelper.buildWrapperForViewer(
                    itemTrace,
                    ItemTraceNote.NoteType.JobReport,
                    imageFileUtility
            );
            listImages.add(wrapper);
        }

        // A list with no images opens no viewer.
        if (listImages.isEmpty())
            return;

        // The controller receives every image wrapper and the start index, together with the
        // shared helpers used elsewhere on this screen.
        DialogBigImageController controllerBigImage = new DialogBigImageController(
                this,
                listImages,
                imageIndex,
                imageFileUtility,
                appMain,
                mainHandler,
                alertDialogHelper,
                0
        );
        controllerBigImage.showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 7001 is the storage-write request made for Save.
            case 7001: {
                String strPermission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                boolean neverAsk = false;
                String strs = "";

                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // Collects the write permission if it was denied, joined with
                        // AppConfig.strDOT when more than one entry matches.
                        if (permission.equals(strPermission1) &&
                                grantResult != PackageManager.PERMISSION_GRANTED) {
                            strs += (strs.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        // neverAsk turns true as soon as any returned permission reports no
                        // rationale to show.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                            neverAsk = true;
                    }
                }

                // 沒有回傳任何權限結果時視為未取得存檔權限
                if (permissions != null && permissions.length == 0) {
                    // An empty result is treated as a denial of write access that cannot be asked
                    // for again.
                    strs = strPermission1;
                    neverAsk = true;
                }

                // Nothing denied: the save is retried for the file stored in gsAttachFileID.
                if (strs.equalsIgnoreCase("")) {
                    // Permission has been granted
                    callSaveFileToSDCardDownload(gsAttachFileID);

                } else {
                    // Denial shows the permission dialog with the denied names; neverAsk is passed
                    // in along with them.
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto),
                            strs,
                            false,
                            neverAsk);
                }
                break;
            }
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    ///////////////////////////////////////////////// 按鈕 END /////////////////////////////////////////////////
}
