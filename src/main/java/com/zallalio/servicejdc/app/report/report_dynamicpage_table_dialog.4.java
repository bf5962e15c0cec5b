package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.report.OnAddressListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class report_dynamicpage_table_dialog extends AppBaseActivity implements ActivityResultListener, AttachmentListener {
    public static final String TAG;
    private Context mContext;
    private AppAsyncTask appAsyncTask;
    private AppMain appMain;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;
    private Dialog alertdig;

    private int iGetPhotoItemRequestCode;
    private String sGetPhotoItemPath;
    private String[] sGetPhotoItemPathArray;
    private Handler handler_Dialog;
    private Handler handler_file_picker_Dialog;
    private boolean isOriginal_g;

    private boolean isFromCamera;
    private boolean isGetInfoByEXIF;
    private boolean isSysRecovery;
    private boolean isDataUpdate;
    private String strTable_SN;
    private ItemDynamicSections mItemDynamicSections;
    private ItemDynamicTableRow mItemDynamicTableRow;

    private List<ItemFormAttach> lstFormAttach;
    private HashMap<String, ItemFormAttach> mapFormAttachAdd;
    private ArrayList<String> lstDelFile;
    private ArrayList<String> lstNewFile;
    private ItemFormAttach gItemFormAttach;

    private List<ItemAppFile> lstItemAppFile;
    private HashMap<String, ItemAppFile> mapItemAppFileAdd;
    private ArrayList<String> lstDelAppFile;
    private ArrayList<String> lstNewAppFile;
    private ItemAppFile gItemAppFile;

    private ItemJobPiLoc mItemJobPiLoc;
    private AppUtilityEnum.FileActionType fileActionType;

    private ArrayList<String> lstSysRecoveryItemKey;
    private int intSysRecoveryPage;

    private AppAsyncTask.GetImageTask getImageTask ;
    /**
     * The restored photo is put back before showData so that the redraw already includes it. The
     * recovery cache is cleared only after both steps have used the restored fields.
     */
    private void initData() {
        // after a system recovery, put back the photo taken before the activity was destroyed
        if (isSysRecovery && alreadyLaunchCamera){
            // Either the single path or the path array is enough to restore the pending photo.
            if (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null){
                putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
            }
        }
        showData(null);
        clearSystemReleaseCache();
    }

    /**
     * The loading dialog is closed inside the callback, so it stays up until the address lookup
     * answers.
     */
    private void doGetAddress(final ItemPlace finalLocation) {
        mdsLocationService.setAddressCallback(new OnAddressListener() {
            @Override
            public void sentAddressCallback(String address) {
                closeLoadingdialog();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callback address: " + address);
                finalLocation.setAddress(address);
                myItemPlace = finalLocation;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");
                // When no address text comes back, the camera is still launched, labelled with
                // "lat,lng", for example "25.03,121.56".
                if (myItemPlace.getAddress() != null && !isEmptyString(myItemPlace.getAddress())){
                    bundleLocationLaunchCamera(myItemPlace.getAddress());
                }
                else{
                    String strlatlng = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(strlatlng);
                }
            }
        });
        mdsLocationService.requestAddress(finalLocation);
    }

    /**
     * Restores state saved before the system destroyed the activity. Every key is read only when
     * present, so a missing key leaves the field at its current value, and key names must match
     * the ones used when the state was saved.
     */
    private void getCacheData(Bundle outState) {
        //回復系統CACHE，安的名稱用BUNDLE_ 不要亂
        if (outState.containsKey("BUNDLE_IsSysDestroy")){
            isSysRecovery = outState.getBoolean("BUNDLE_IsSysDestroy");
        }
        if (outState.containsKey("BUNDLE_IS_DATAUPDATE")){
            isDataUpdate = outState.getBoolean("BUNDLE_IS_DATAUPDATE");
        }
        if (outState.containsKey("BUNDLE_IS_Original_g")){
            isOriginal_g = outState.getBoolean("BUNDLE_IS_Original_g");
        }
        if (outState.containsKey("BUNDLE_IMG_REQUEST_CODE")){
            iGetPhotoItemRequestCode = outState.getInt("BUNDLE_IMG_REQUEST_CODE");
        }
        if (outState.containsKey("BUNDLE_IMG_PATH")){
            sGetPhotoItemPath = outState.getString("BUNDLE_IMG_PATH");
        }
        if (outState.containsKey("BUNDLE_IMG_PATH_ARRAY")){
            sGetPhotoItemPathArray = outState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }
        if (outState.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")){
            isGetInfoByEXIF = outState.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
        }
        if (outState.containsKey("BUNDLE_S_IS_FROM_CAMERA")){
            isFromCamera = outState.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
        }
        if (outState.containsKey("BUNDLE_S_FILE_ACTION_TYPE")){
            // valueOf throws IllegalArgumentException if the stored name does not match a
            // FileActionType constant, so renaming a constant breaks recovery of older saved
            // state.
            fileActionType = AppUtilityEnum.FileActionType.valueOf(outState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
        }
        if(outState.containsKey("BUNDLE_ITEM_KEY")){
            this.lstSysRecoveryItemKey = outState.getStringArrayList("BUNDLE_ITEM_KEY");
        }
        if(outState.containsKey("BUNDLE_CURRENT_PAGE")){
            this.intSysRecoveryPage = outState.getInt("BUNDLE_CURRENT_PAGE");
        }
        if(outState.containsKey("BUNDLE_DEL_FILE")){
            this.lstDelFile = outState.getStringArrayList("BUNDLE_DEL_FILE");
        }
        if(outState.containsKey("BUNDLE_NEW_FILE")){
            this.lstNewFile = outState.getStringArrayList("BUNDLE_NEW_FILE");
        }

        if(outState.containsKey("BUNDLE_FormAttach")){
            this.gItemFormAttach = ItemFormAttach.convStringToItem(outState.getString("BUNDLE_FormAttach"));
        }
        if(outState.containsKey("BUNDLE_gItemAppFile")){
            this.gItemAppFile = ItemAppFile.convStringToItem(outState.getString("BUNDLE_gItemAppFile"));
        }

        if(outState.containsKey("BUNDLE_lstDelAppFile")){
            this.lstDelAppFile = outState.getStringArrayList("BUNDLE_lstDelAppFile");
        }
        if(outState.containsKey("BUNDLE_lstNewAppFile")){
            this.lstNewAppFile = outState.getStringArrayList("BUNDLE_lstNewAppFile");
        }

        if (outState.containsKey("BUNDLE_WATERMARK_INFO")){
            infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(outState.getString("BUNDLE_WATERMARK_INFO"));
        }


        // Larger objects (table row, section, attachment lists and maps, location) are kept in the
        // AppMain cache instead of the Bundle, looked up by TAG and iActivityLevel. A null result
        // leaves all of them unchanged.
        List<ItemAppTransation> lstItemAppTransation = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        if (lstItemAppTransation != null){
            for (ItemAppTransation itemAppTransation : lstItemAppTransation) {
                // Tids are compared ignoring case. If the same tid occurs more than once, the
                // later entry overwrites the earlier one.
                if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")){
                    mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(itemAppTransation.getTdata());
                }
                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")){
                    mItemDynamicSections = ItemDynamicSections.convStringToItem(itemAppTransation.getTdata());
                    if (mItemDynamicSections != null){
                        // strTable_SN is taken from the restored section, so it stays unchanged
                        // when the section fails to convert.
                        strTable_SN = mItemDynamicSections.getSection_sn();
                    }
                }

                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                    lstFormAttach = ItemFormAttach.convStringToList(itemAppTransation.getTdata());
                }
                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                    mapFormAttachAdd = ItemFormAttach.convStringToMap(itemAppTransation.getTdata());
                }
                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                    lstItemAppFile = ItemAppFile.convStringToList(itemAppTransation.getTdata());
                }
                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                    mapItemAppFileAdd = ItemAppFile.convStringToMap(itemAppTransation.getTdata());
                }
                else if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_PI_LOC")){
                    mItemJobPiLoc = ItemJobPiLoc.convStringToItem(itemAppTransation.getTdata(), "", "");
                }
            }
        }
    }
    /**
     * Returns FT_application when the name is empty, has no dot, or has its only dot at index 0.
     * Otherwise the extension, dot included and lower-cased, picks the type, so "Report.PDF" is
     * looked up as ".pdf".
     */
    private AppUtility.emFileType getFileType(String filename) {
        AppUtility.emFileType emValue = AppUtility.emFileType.FT_application;
        if (!isEmptyString(filename)) {
            String filetailname = "";
            int lastIndex = filename.lastIndexOf(".");
            if (lastIndex > 0){
                filetailname = filename.substring(lastIndex);
                emValue = AppUtility.emFileType.getFileTypeByCode(filetailname.toLowerCase());
            }
        }
        return emValue;
    }

    private void getImage(final String strUrlImage, final String strFilePathName,final String strIndex) {
        // The task is created and started on the UI thread, whichever thread calls this. Arguments
        // go in as url, file path, index.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(strUrlImage, strFilePathName,strIndex);
            }
        });
    }

    /**
     * Names have one-second resolution, so two photos taken in the same second get the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }
    private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean pIsPhotoNoCompress) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Func.doPickPhotoAction Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isPhotoNoCompress=" + pIsPhotoNoCompress);
        // The original-image flag is set before any dialog is shown. No-compress always forces it
        // on; otherwise a long click turns it on.
        if(pIsPhotoNoCompress) {
            isOriginal_g = true;
        } else {
            isOriginal_g = isLongClick;
        }
        List<String> strAction = new ArrayList<>();
        // Keys 0 to 3 (camera, photo, camera original, photo original) are what handler_Dialog
        // receives when an entry is chosen, so they must stay in step with that handler.
        String strCamera = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
        String strPhoto = "{'key':'1','subject':'"+ getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
        String strCamera_Original = "{'key':'2','subject':'"+ getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
        String strPhoto_Original = "{'key':'3','subject':'"+ getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
        if (isLongClick) { //有件按的部分
            if(isCameraOnly) { //從相機
                if(pIsPhotoNoCompress){
                    strAction.add(strCamera_Original); // 僅有檔案原圖 相機 原圖
                }else{
                    strAction.add(strCamera); //相機
                    strAction.add(strCamera_Original); //相機 原圖
                }
            } else{ //從圖片區
                if(pIsPhotoNoCompress) { //有檔案原圖
                    strAction.add(strCamera_Original); //相機 原圖
                    strAction.add(strPhoto_Original); //圖片 原圖
                }else{
                    strAction.add(strCamera); //相機
                    strAction.add(strPhoto); //圖片
                    strAction.add(strCamera_Original); //相機 原圖
                    strAction.add(strPhoto_Original); //圖片 原圖
                }
            }
        } else { // 單純點擊的地方
            // A plain click in camera-only mode opens the camera directly. strAction stays empty,
            // so no dialog is shown.
            if (isCameraOnly) {
                this.doTakePhoto();
            }else{
                if(pIsPhotoNoCompress){ //相機原圖
                    strAction.add(strCamera_Original); //相機 原圖
                    strAction.add(strPhoto_Original); //圖片 原圖
                }else{
                    strAction.add(strCamera); //相機
                    strAction.add(strPhoto); //圖片
                }
            }
        }
        if (strAction.size() > 0) {
            String title = getResources().getString(R.string.image_new_Title);
            // Joins the entries into a JSON-style array with commas between them and none after
            // the last, for example "[{..key 0..},{..key 2..}]".
            String content = "[";
            for (int iCount = 0; iCount < strAction.size(); iCount++) {
                content = content + strAction.get(iCount);
                if (iCount < strAction.size() - 1)
                    content = content + ",";
            }
            content = content + "]";
            List<ItemListData> listData = ItemListData.convStringToList(content);
            // A new list dialog is built only when none is showing, so repeated taps do not stack
            // dialogs.
            if (alertdig == null || !alertdig.isShowing()) {
                DialogFactory dialogFactory = new DialogFactory();
                alertdig = dialogFactory.createListDialogGravity(mContext, title, listData, handler_Dialog,false,true,Gravity.CENTER);
                alertdig.show();
            }
        }
    }

    private void doPickFileAction(AppUtilityEnum.FileActionType pFileActionType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".doPickFileAction", "Start");

        // Only "both" shows a chooser. Key 1 (pick file) and key 2 (video upload) are handled by
        // handler_file_picker_Dialog. "file" and "video" go straight to their action, and any
        // other type does nothing.
        if (pFileActionType == AppUtilityEnum.FileActionType.both) {
            String title = getResources().getString(R.string.add_file);
            String content = "[{'key':'1','subject':'" + getResources().getString(R.string.pick_file) + "','is_select':false},{'key':'2','subject':'" + getResources().getString(R.string.video_upload) + "','is_select':false}]";
            List<ItemListData> listData = ItemListData.convStringToList(content);
            if (alertdig == null || !alertdig.isShowing()) {
                DialogFactory dialogFactory = new DialogFactory();
                alertdig = dialogFactory.createListDialogGravity(mContext, title, listData, handler_file_picker_Dialog, false, true,Gravity.CENTER);
                alertdig.show();
            }
        }
        else if(pFileActionType == AppUtilityEnum.FileActionType.file){
            showFileSelect();
        }
        else if (pFileActionType == AppUtilityEnum.FileActionType.video){
            doTakeVideo();
        }
    }
}
