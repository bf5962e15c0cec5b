package com.zallalio.servicejdc.app.custhist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a customer's company or contact data, built from a dynamic form (DynaObj) shown in a
 * swipe list. Most of the form's behaviour comes through dynaObjListener below, which DynaObj
 * calls back into.
 */
public class custhist_cust_proc extends AppBaseActivity implements v1.d_2 {

    private static final String TAG;

    private DynaObjAdapter adapter;

    private int savedRequestCode;

    private int savedResultCode;

    private Intent savedResultData;

    private ItemMap mapItem;

    private AppMain appMain;

    private Context context;

    private Intent intent;

    private Bundle bundle;

    private AlertDialogHelper alertDialogHelper;

    private Dialog dialog;

    private AttachmentFileStore attachmentFileStore;

    private DynaObj dynaObj;

    private AppAsyncTask asyncTask;

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private AppAsyncTask.GetUserListTask userListTask;

    private AppAsyncCall asyncCall;

    private Thread mapThread;

    private AppAsyncTask.GetLocationTask getLocationTask;

    private AppAsyncTask.ProcSentAttFileTask sendAttachTask;

    private AppAsyncTask.ProcSentAttFileTask sendAttachTaskBackup;

    private ItemPersonalCustData personalCustData;

    private InfoGetPersonalCustDetail2 personalCustDetail;

    private ItemCusthistCompanyCustData companyCustData;

    private InfoGetCompanyCustDetail2 companyCustDetail;

    private List contactList;

    private List tagList;

    private SwipeMenuListView mSwipeListView;

    private boolean isSetDefault = false;

    /**
     * -1 means no row is waiting for a picker or lookup result.
     */
    private int currentItemIndex = -1;

    private boolean isInitializing = false;

    private List recordList = new ArrayList<>();

    private List cachedValues = null;

    private JSONObject attachJson = null;

    private boolean directPick = false;

    private boolean editFlag = false;

    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;

    private HashMap waterMarkSettings = new HashMap<>();

    private boolean attachPending = false;

    private boolean needLocation = false;

    private MDSLocationService.GPSInfoType gpsInfoType = MDSLocationService.GPSInfoType.Coordinate;

    private List loadImageList = new ArrayList<>();

    private ItemAppFile currentFile = null;

    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

    private JSONObject fileJson = null;

    private emCustPage currentPage = emCustPage.none;

    private String referValue = "";

    /**
     * Cancelling the location progress dialog stops the location request as well.
     */
    DialogInterface.OnCancelListener locationCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            custhist_cust_proc.this.cancleGetLocation();
        }
    };

    private int processCount = 0;

    /**
     * Which page the screen is showing. Row deletion depends on it, see setSPDataDelOnClick.
     */
    private enum emCustPage {
        company,
        contact,
        none
    }

    private DynaObj.DynaObjListener dynaObjListener = new DynaObj.DynaObjListener() {
        @Override
        public void setSPDataUpdateOnClick(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setSPDataUpdateOnClick");
            if (custhist_cust_proc.this.dynaObj != null) {
                ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
                String soption_value = itemValue.getItem_value();
                custhist_cust_proc.this.openSpDataEdit(itemValue.getItem_id(), soption_value, itemValue.getRow_sn());
            }
        }

        @Override
        public void onOptionApiClick(int iShowValueIdx, ItemDynaObjItem item) {
            DynaObjUtility.emOptionId optionID = DynaObjUtility.emOptionId.getOptionID(item.getOption_id());
            // The option's use_api value picks the lookup, ignoring case. The row index is saved
            // before the lookup so its result can be written back to this row. Any other value
            // does nothing.
            if (custhist_cust_proc.this.isStringEqualsIgnoreCase(optionID.getUse_api(), "get_UserList")) {
                custhist_cust_proc.this.currentItemIndex = iShowValueIdx;
                custhist_cust_proc.this.callGetUserListApi(true);
                return;
            }
            if (custhist_cust_proc.this.isStringEqualsIgnoreCase(optionID.getUse_api(), "get_ItemList")) {
                custhist_cust_proc.this.currentItemIndex = iShowValueIdx;
                custhist_cust_proc.this.openItemFilter(iShowValueIdx);
            }
        }

        @Override
        public void onDataChange() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "onDataChang=");
            if (custhist_cust_proc.this.adapter != null) {
                custhist_cust_proc.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void setSPDataMapOnClick(int iShowValueIdx, boolean showOnly) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setSPDataMapOnClick");
            // After this block mapItem is never null, so the map code below does not need to check
            // it again.
            custhist_cust_proc.this.mapItem = custhist_cust_proc.this.dynaObj.getMapItem();
            if (custhist_cust_proc.this.mapItem == null) {
                custhist_cust_proc.this.mapItem = new ItemMap();
            }
            // View-only mode shows a map only when both latitude and longitude are non-empty. The
            // subtitle is always blank. Otherwise the user gets a "no location" toast and no
            // lookup is started.
            if (showOnly) {
                if (custhist_cust_proc.this.mapItem != null
                        && !custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getLat())
                        && !custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getLng())) {
                    ItemMap showItem = new ItemMap();
                    showItem.setTitle(custhist_cust_proc.this.mapItem.getTitle());
                    showItem.setSubtitle("");
                    showItem.setLat(custhist_cust_proc.this.mapItem.getLat());
                    showItem.setLng(custhist_cust_proc.this.mapItem.getLng());
                    // Any error from showMap is dropped, so a failed map view ends the click
                    // quietly.
                    try {
                        custhist_cust_proc.this.showMap(showItem);
                    } catch (Exception ex) {
                    }
                    return;
                }
                custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                        .getString(com.zallalio.servicejdc.app.R.string.schedule_jobadd_msg_nolocation));
                return;
            }
            // Map lookup runs on a worker thread, so the loading dialog has to be posted back to
            // the UI thread. The lookups below also run on this thread, not on the UI thread.
            custhist_cust_proc.this.mapThread = new Thread() {
                @Override
                public void run() {
                    ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            custhist_cust_proc.this.showLoading(custhist_cust_proc.this.context,
                                    AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                        }
                    });
                    // A titled place without coordinates is looked up by its title first
                    if (!custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getTitle())) {
                        if (custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getLat())
                                || custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getLng())) {
                            custhist_cust_proc.this.getLocationData(custhist_cust_proc.this.mapItem.getTitle());
                            return;
                        }
                    }
                    custhist_cust_proc.this.getMapLocation(custhist_cust_proc.this.mapItem.getTitle(),
                            custhist_cust_proc.this.mapItem);
                }
            };
            custhist_cust_proc.this.mapThread.start();
        }

        @Override
        public void initStart() {
        }

        @Override
        public void onLoadingClose() {
            custhist_cust_proc.this.closeLoading();
        }

        @Override
        public void showFileItem(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "showFileItem");
            if (custhist_cust_proc.this.adapter != null) {
                custhist_cust_proc.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void setImageItemOnClick(int iShowValueIdx, boolean pickDirect) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setImageItemOnClick");
            ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
            if (itemValue != null) {
                HashMap<String, String> localHashMap = custhist_cust_proc.this.dynaObj.getItem(itemValue.getItem_id())
                        .getItem_attrsMap();
                // An empty value means nothing is attached yet, so a tap starts adding an image. A
                // filled value opens the existing image instead.
                if (custhist_cust_proc.this.isEmptyString(itemValue.getItem_value())) {
                    if (custhist_cust_proc.this.getCanAttachFileFlag()) {
                        custhist_cust_proc.this.currentItemIndex = iShowValueIdx;
                        if (localHashMap != null
                                && !localHashMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                            ItemAppWaterMarkData.WaterMarkSettings cameraSetting = ItemAppWaterMarkData.WaterMarkSettings.watermark_camera;
                            localHashMap.put(cameraSetting.name(), cameraSetting.getDef());
                        }
                        // waterMarkSettings is a field, so values from an earlier click stay in
                        // it. On each click only the camera and album keys are overwritten with
                        // this item's values.
                        HashMap settings = custhist_cust_proc.this.waterMarkSettings;
                        DynamicDataObject.DynamicObjectAttr watermark_camera = DynamicDataObject.DynamicObjectAttr.watermark_camera;
                        settings.put(watermark_camera.getCode(), (String) localHashMap.get(watermark_camera.getCode()));
                        DynamicDataObject.DynamicObjectAttr watermark_album = DynamicDataObject.DynamicObjectAttr.watermark_album;
                        if (!localHashMap.containsKey(watermark_album.getCode())) {
                            ItemAppWaterMarkData.WaterMarkSettings albumSetting = ItemAppWaterMarkData.WaterMarkSettings.watermark_album;
                            localHashMap.put(albumSetting.name(), albumSetting.getDef());
                        }
                        custhist_cust_proc.this.waterMarkSettings.put(watermark_album.getCode(),
                                (String) localHashMap.get(watermark_album.getCode()));

                        // Watermark data is prepared when either the camera or the album setting
                        // is "Y", ignoring case.
                        if (custhist_cust_proc.this.waterMarkSettings.size() > 0
                                && ((custhist_cust_proc.this.waterMarkSettings.containsKey(watermark_camera.getCode())
                                && ((String) custhist_cust_proc.this.waterMarkSettings.get(watermark_camera.getCode())).equalsIgnoreCase("Y"))
                                || (custhist_cust_proc.this.waterMarkSettings.containsKey(watermark_album.getCode())
                                && ((String) custhist_cust_proc.this.waterMarkSettings.get(watermark_album.getCode())).equalsIgnoreCase("Y")))) {
                            DynamicDataObject.DynamicObjectAttr watermark = DynamicDataObject.DynamicObjectAttr.watermark;
                            if (localHashMap.containsKey(watermark.getCode())) {
                                String str2 = localHashMap.get(watermark.getCode());
                                custhist_cust_proc.this.infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                custhist_cust_proc.this.infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(str2)
                                        .getItemAppWaterMarkData());
                                if (str2 != null) {
                                    // needLocation changes only when the item has a watermark
                                    // attribute. In every other case it keeps the value left by
                                    // the previous item.
                                    custhist_cust_proc.this.needLocation = str2.contains("|sys|[location]");
                                }
                            }
                            DynamicDataObject.DynamicObjectAttr watermark_color = DynamicDataObject.DynamicObjectAttr.watermark_color;
                            if (localHashMap.containsKey(watermark_color.getCode())
                                    && !localHashMap.get(watermark_color.getCode()).equalsIgnoreCase("")) {
                                String str2 = localHashMap.get(watermark_color.getCode());
                                // The colour is stored as an app parameter, not on this item, so
                                // it also affects later watermarks until something replaces it.
                                custhist_cust_proc.this.appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save,
                                        str2, true, false);
                            }
                            DynamicDataObject.DynamicObjectAttr watermark_size = DynamicDataObject.DynamicObjectAttr.watermark_size;
                            if (localHashMap.containsKey(watermark_size.getCode())
                                    && !localHashMap.get(watermark_size.getCode()).equalsIgnoreCase("")) {
                                String str2 = localHashMap.get(watermark_size.getCode());
                                // The size is applied only when watermark data was built on this
                                // click and the text is numeric with an optional decimal point.
                                // Any other value leaves the default size in place.
                                if (custhist_cust_proc.this.infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(str2)) {
                                    custhist_cust_proc.this.infoItemAppWaterMarkData.watermark_size = Float.parseFloat(str2);
                                }
                            }
                        }
                        // A direct pick opens the picker at once and skips the choice dialog.
                        // directPick is recorded only on the dialog path, where it is always
                        // false.
                        if (pickDirect) {
                            custhist_cust_proc.this.openImagePicker(false);
                            return;
                        }
                        custhist_cust_proc.this.directPick = pickDirect;
                        custhist_cust_proc.this.showPhotoPickDialog(false);
                        return;
                    }
                    custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                            .getString(com.zallalio.servicejdc.app.R.string.schedule_note_msg_cannot_att_file), 80);
                    return;
                }
                ItemLoadImage itemLoadimage = custhist_cust_proc.this.dynaObj.getImage(itemValue.getItem_value());
                if (itemLoadimage != null) {
                    custhist_cust_proc.this.showImageView(itemLoadimage, false);
                }
            }
        }

        @Override
        public void setNumberError(int iPostion, String sErrMessage) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setNumberError.sErrMessage=" + sErrMessage);
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setNumberError.iPostion=" + iPostion);
            // The list scrolls to the bad field only when there is a message and the position is
            // valid. The field ends up 50 pixels from the top.
            if (!custhist_cust_proc.this.isEmptyString(sErrMessage) && iPostion >= 0) {
                custhist_cust_proc.this.mSwipeListView.setSelectionFromTop(iPostion, 50);
            }
        }

        @Override
        public void initEnd() {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "initEnd");
            // Clear the initializing flag before anything else, so onFormReady and the steps after
            // it see a finished form. The order is: mark ready, replay the activity result saved
            // while the form was loading, start image loading, then show the data. Replaying the
            // saved result earlier would apply it to fields that do not exist yet.
            custhist_cust_proc.this.isInitializing = false;
            custhist_cust_proc.this.onFormReady();
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "showData.setResultData");
            custhist_cust_proc.this.setResultData(custhist_cust_proc.this.savedRequestCode,
                    custhist_cust_proc.this.savedResultCode, custhist_cust_proc.this.savedResultData);
            custhist_cust_proc.this.runGetImageProcess();
            custhist_cust_proc.this.showData();
        }

        @Override
        public void showImageItem(int iShowValueIdx, ImageView imageView) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "showImageItem");
            ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
            ItemLoadImage itemLoadImage = custhist_cust_proc.this.dynaObj.getImage(itemValue.getItem_value());
            if (itemLoadImage != null) {
                TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                        "showImageItem.itemValue.getItem_value()=" + itemValue.getItem_value());
                TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                        "showImageItem.itemValue.getItem_value()=" + itemValue.getItem_value());
                TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                        "showImageItem.itemLoadImage.getLoadingStatus()=" + itemLoadImage.getLoadingStatus());
                // Only images that have finished loading are drawn. Others keep whatever the view
                // already shows.
                if (itemLoadImage.getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                    imageView.setImageDrawable(custhist_cust_proc.this.attachmentFileStore.getImageDrawable(itemValue.getItem_value()));
                    imageView.setVisibility(View.VISIBLE);
                    TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                            "showImageItem.itemLoadImage.getLoadingStatus()=" + itemLoadImage.getLoadingStatus());
                    boolean isOriginal = custhist_cust_proc.this.attachmentFileStore.isOriginalImage(itemValue.getItem_value());
                    // The view's tag under tag_image_view_original holds the label that marks an
                    // original-size image. If the view has no such tag, the label is skipped.
                    View originalTag = (TextView) imageView.getTag(com.zallalio.servicejdc.app.R.id.tag_image_view_original);
                    if (originalTag != null) {
                        if (isOriginal) {
                            originalTag.setVisibility(View.VISIBLE);
                            return;
                        }
                        originalTag.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void setSPDataDelOnClick(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setSPDataDelOnClick");
            if (custhist_cust_proc.this.dynaObj != null) {
                // An empty message from removeSPData means the row was removed. Any other text is
                // shown as the reason it was not.
                String sErrMessage = custhist_cust_proc.this.dynaObj.removeSPData(iShowValueIdx);
                if (custhist_cust_proc.this.isEmptyString(sErrMessage)) {
                    // contactList is kept in step with the form only on the contact page, and only
                    // when the index is in range. On other pages only the form data is removed.
                    if (custhist_cust_proc.this.currentPage == emCustPage.contact && custhist_cust_proc.this.contactList != null
                            && custhist_cust_proc.this.contactList.size() > iShowValueIdx) {
                        custhist_cust_proc.this.contactList.remove(iShowValueIdx);
                    }
                    custhist_cust_proc.this.adapter.notifyDataSetChanged();
                    return;
                }
                custhist_cust_proc.this.showToast(sErrMessage);
            }
        }

        @Override
        public void onImageItemClear(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "onImageItemClear");
            ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
            // The cached image is removed first, while its value is still known. Then the row
            // value and its display text are set to empty strings.
            custhist_cust_proc.this.dynaObj.removeImage(itemValue.getItem_value());
            custhist_cust_proc.this.dynaObj.setViewValue(iShowValueIdx, "", "");
            custhist_cust_proc.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void setFileItemOnClick(int iShowValueIdx) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setFileItemOnClick");
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setFileItemOnClick.iShowValueIdx=" + iShowValueIdx);
            ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
            HashMap<String, String> localHashMap = custhist_cust_proc.this.dynaObj.getItem(itemValue.getItem_id()).getItem_attrsMap();
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setFileItemOnClick.mItemValue!=null");
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                    "setFileItemOnClick.mItemValue.getItem_value()=" + itemValue.getItem_value());
            if (custhist_cust_proc.this.isEmptyString(itemValue.getItem_value())) {
                if (custhist_cust_proc.this.getCanAttachFileFlag()) {
                    custhist_cust_proc.this.currentItemIndex = iShowValueIdx;
                    String sGetFileType;
                    // file_src defaults to "1" when the item has no attributes or no file_src
                    // entry. A value that matches none of the three types leaves fileActionType as
                    // it was from the last pick.
                    if (localHashMap != null) {
                        DynamicDataObject.DynamicObjectAttr file_src = DynamicDataObject.DynamicObjectAttr.file_src;
                        if (localHashMap.containsKey(file_src.getCode())) {
                            sGetFileType = localHashMap.get(file_src.getCode());
                        } else {
                            sGetFileType = "1";
                        }
                    } else {
                        sGetFileType = "1";
                    }
                    if (sGetFileType != null) {
                        AppUtilityEnum.FileActionType both = AppUtilityEnum.FileActionType.both;
                        if (sGetFileType.equals(both.getType())) {
                            custhist_cust_proc.this.fileActionType = both;
                        } else {
                            AppUtilityEnum.FileActionType video = AppUtilityEnum.FileActionType.video;
                            if (sGetFileType.equals(video.getType())) {
                                custhist_cust_proc.this.fileActionType = video;
                            } else {
                                AppUtilityEnum.FileActionType file = AppUtilityEnum.FileActionType.file;
                                if (sGetFileType.equals(file.getType())) {
                                    custhist_cust_proc.this.fileActionType = file;
                                }
                            }
                        }
                    }
                    TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setFileItemOnClick.sGetFileType=" + sGetFileType);
                    List permissions = new ArrayList<>();
                    // Storage write permission is requested only on API 28 and below. 0 is
                    // PackageManager.PERMISSION_GRANTED. When permission is still missing, the
                    // pick stops here. Request code 7002 carries the flow on in the permission
                    // result handler.
                    if (Build.VERSION.SDK_INT <= 28 && ContextCompat.checkSelfPermission(custhist_cust_proc.this.context,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                    if (!permissions.isEmpty()) {
                        String[] permissionArray = (String[]) permissions.toArray(new String[permissions.size()]);
                        ActivityCompat.requestPermissions(custhist_cust_proc.this, permissionArray, 7002);
                        return;
                    }
                    custhist_cust_proc.this.doPickFileAction(custhist_cust_proc.this.fileActionType);
                    return;
                }
                custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                        .getString(com.zallalio.servicejdc.app.R.string.schedule_note_msg_cannot_att_file), 80);
                return;
            }
            // The first part of the split value is the file id. The file is looked up in three
            // places, in this order: the DynaObj cache, the fileJson map from the server, and
            // finally a file built from the split parts. Only the built file is added to the
            // cache, under this row's index.
            String[] arrayOfString = custhist_cust_proc.this.dynaObj.splitValue(itemValue.getItem_value());
            if (arrayOfString != null) {
                String sFileId = arrayOfString[0];
                ItemAppFile itemAppFile;
                if (custhist_cust_proc.this.dynaObj.hasFile(sFileId)) {
                    itemAppFile = custhist_cust_proc.this.dynaObj.getFile(sFileId);
                } else {
                    if (custhist_cust_proc.this.fileJson != null && custhist_cust_proc.this.fileJson.has(sFileId)) {
                        try {
                            itemAppFile = ItemAppFile.convStringToItem(custhist_cust_proc.this.fileJson.getString(sFileId));
                        } catch (JSONException ex) {
                            // A malformed JSON entry is turned into an unchecked exception, so it
                            // ends the tap handler instead of opening a broken file.
                            throw new RuntimeException(ex);
                        }
                    } else {
                        itemAppFile = null;
                    }
                    if (itemAppFile == null) {
                        itemAppFile = DynaObjUtility.createAppFile(arrayOfString, true);
                        custhist_cust_proc.this.dynaObj.addFile(iShowValueIdx, itemAppFile);
                    }
                }
                custhist_cust_proc.this.currentFile = itemAppFile;
                custhist_cust_proc.this.callFileProcess(itemAppFile);
            }
        }

        @Override
        public void onShowLoading(AppBaseActivity.LoadingMessage message, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
            ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    custhist_cust_proc.this.showLoading(custhist_cust_proc.this.context, message, cancelable, cancelListener);
                }
            });
        }

        @Override
        public void loadFileItem(ItemDynaObjValue itemValue) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "loadFileItem");
            if (itemValue != null && !custhist_cust_proc.this.isEmptyString(itemValue.getItem_value())) {
                String[] arrayOfString = custhist_cust_proc.this.dynaObj.splitValue(itemValue.getItem_value());
                if (arrayOfString != null) {
                    String sFileId = arrayOfString[0];
                    if (!custhist_cust_proc.this.dynaObj.hasFile(sFileId)) {
                        ItemAppFile itemAppFile;
                        if (custhist_cust_proc.this.fileJson != null && custhist_cust_proc.this.fileJson.has(sFileId)) {
                            try {
                                itemAppFile = ItemAppFile.convStringToItem(custhist_cust_proc.this.fileJson.getString(sFileId));
                            } catch (JSONException ex) {
                                throw new RuntimeException(ex);
                            }
                        } else {
                            itemAppFile = null;
                        }
                        ItemAppFile loadedFile = itemAppFile == null ? DynaObjUtility.createAppFile(arrayOfString, true) : itemAppFile;
                        // Files preloaded while the form loads are added with index -1, not tied
                        // to a shown row. This differs from the tap path above.
                        custhist_cust_proc.this.dynaObj.addFile(-1, loadedFile);
                    }
                }
            }
        }

        @Override
        public void setSPDataAddOnClick(int iItemIdx) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setSPDataAddOnClick");
            if (custhist_cust_proc.this.dynaObj != null) {
                // A negative item index is rejected with a parameter error before it can be used
                // to read getItems().
                if (iItemIdx < 0) {
                    custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                            .getString(com.zallalio.servicejdc.app.R.string.err_msg_param_error));
                    return;
                }
                ItemDynaObjItem mItemDynaObjItem = (ItemDynaObjItem) custhist_cust_proc.this.dynaObj.getItems().get(iItemIdx);
                // An empty value and row -1 open the editor for a new row. The update path passes
                // the row's own sn instead.
                custhist_cust_proc.this.openSpDataEdit(mItemDynaObjItem.getItem_id(), "", -1);
                TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                        "setSPDataAddOnClick.mItemDynaObjItem" + mItemDynaObjItem.getItem_name());
            }
        }

        @Override
        public void onFileItemClear(int iShowValueIdx) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "onFileItemClear");
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "onFileItemClear.iShowValueIdx=" + iShowValueIdx);
            if (custhist_cust_proc.this.dynaObj != null) {
                custhist_cust_proc.this.dynaObj.clearFileItem(iShowValueIdx);
            }
        }

        @Override
        public void loadImageItem(ItemDynaObjValue itemValue) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "loadImageItem");
            if (itemValue != null && !custhist_cust_proc.this.isEmptyString(itemValue.getItem_value())) {
                ItemLoadImage itemLoadImage;
                // Images are cached by their value string. The first time one is seen, the
                // matching attachJson entry is attached. If that entry marks the image as
                // downloaded, the image starts out as finished.
                if (!custhist_cust_proc.this.dynaObj.hasImage(itemValue.getItem_value())) {
                    itemLoadImage = DynaObjUtility.createLoadImage(itemValue.getItem_value(), true);
                    TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                            "loadImageItem.itemValue.getItem_value()=" + itemValue.getItem_value());
                    if (custhist_cust_proc.this.attachJson != null && custhist_cust_proc.this.attachJson.has(itemValue.getItem_value())) {
                        try {
                            ItemFormAttach mItemFormAttach = ItemFormAttach.convStringToItem(
                                    custhist_cust_proc.this.attachJson.getString(itemValue.getItem_value()));
                            itemLoadImage.setItemAtt(mItemFormAttach);
                            TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                                    "loadImageItem.mItemFormAttach.getApp_is_download()=" + mItemFormAttach.getApp_is_download());
                            if (custhist_cust_proc.this.isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_download(), "Y")) {
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }
                        } catch (JSONException ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                    custhist_cust_proc.this.dynaObj.addImage(itemLoadImage);
                } else {
                    itemLoadImage = custhist_cust_proc.this.dynaObj.getImage(itemValue.getItem_value());
                }
                // itemAtt is null when attachJson had no entry for a new image. This call then
                // fails outside the OutOfMemoryError catch.
                ItemFormAttach itemAtt = (ItemFormAttach) itemLoadImage.getItemAtt();
                try {
                    // The status is worked out again for both new and cached images. It is set to
                    // none only when there is no attachment path and getApp_is_download_tb is not
                    // "Y". Any other case counts as finished.
                    if (custhist_cust_proc.this.isEmptyString(itemAtt.getAtt_path())
                            && !custhist_cust_proc.this.isStringEqualsIgnoreCase(itemAtt.getApp_is_download_tb(), "Y")) {
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                    } else {
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    }
                } catch (OutOfMemoryError error) {
                    itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                }
                // Every call appends to loadImageList, including calls for images already in the
                // cache. The same image can therefore be listed more than once.
                custhist_cust_proc.this.loadImageList.add(itemLoadImage);
            }
        }

        @Override
        public void setLocateOnClick(EditText editText) {
        }

        @Override
        public void setRadioDataNotFind(String sValue) {
            custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                    .getString(com.zallalio.servicejdc.app.R.string.qrcode_scan_data_noMatch), 80);
        }

        @Override
        public void setProcFail(View view, String sMessage) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setProcFail");
        }
    };
}
