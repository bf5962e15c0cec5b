package com.zallalio.servicejdc.app.schedule;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.attach.AttachImageHost;
import app.attach.DownloadConfig;
import app.attach.RelateImageLoader;

import app.dialog.LocationCallback2;

/**
 * 控件範本頁面
 */
public class schedule_dynamicpage_flow extends AppBaseActivity
        implements LocationCallback2, AttachImageHost {
    /**
     * Tag passed to every TraceUtility call in this activity, including those made from inside the
     * listener below.
     */
    public static final String TAG;
    private String strFormID;
    private ItemFormAttach gItemFormAttach = null;
    boolean isCanAttachFile = true;
    private ExecutorService service;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, TableLayout> mapTableObject = new HashMap<>();
    private HashMap<String, String> mapColObjTableSn = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ItemAppFile gItemAppFile = null;
    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
    private ItemJobForm itemJobForm;
    private ItemAppStatus mNumberFieldError;
    private String mTableMinRowsError;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    private DynamicDataObject dynamicDataObject;

    private boolean isDataUpdate = false;
    private RelateImageLoader imageAttachRunner;
    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
    private boolean isHasLocation = false;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private AppMain appMain;
    private Context mContext;
    private String strJobSN;
    private String strFormSN;
    private ImageFileUtility imageFileUtility;
    private ImageFileUtility imageFileUtility_formfix;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
    private AlertDialogHelper alertDialogHelper;
    private boolean isCrashRecover = false;
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
    private EditText mEditText;
    private ImageView mImageViewPhoto;
    private ImageView mImageViewSignature;
    private View mFileView;
    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.Other;

    /**
     * Callback bridge from DynamicDataObject back to this activity: it receives table edits,
     * image, file, signature, QR code and location clicks, and formula triggers, and keeps this
     * activity's copies of the table maps in step with the rendered form.
     */
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void setTableEdit(ItemDynamicTableRow aItemDynamicTableRow, ItemDynamicSections aItemDynamicSections, TableLayout aTableLayout, TableRow mTableRow, HashMap<String, ItemDynamicTable> aMapTableValue, boolean aFlagChkEnable, String aTableSN, int aImageViewId) {
            // The incoming map replaces the activity's table values, so later saves and edits read
            // the same map the rendered table was built from.
            mapTableValue = aMapTableValue;
            // A null row means no existing row was passed, so both branches below open the editor
            // fully enabled and deletable.
            if (mTableRow != null) {
                boolean mItemRowEnable = false;
                boolean mItemRowDelable = false;
                // For an existing row, only a ForceLock value of "Y" (any case) sets the enable
                // flag; the delete flag stays false, so an existing row is never offered for
                // deletion here.
                if (aItemDynamicTableRow.getRow_ForceLock().equalsIgnoreCase("Y")) {
                    mItemRowEnable = true;
                }

                // The title edit icon opens the batch editor for the whole table; any other image
                // id opens the single-row editor.
                if (aImageViewId == R.id.tag_title_edit_icon) {
                    showEidtBatchView(
                            false,
                            aItemDynamicTableRow,
                            aItemDynamicSections,
                            mItemRowEnable,
                            aFlagChkEnable,
                            mItemRowDelable,
                            aTableSN,
                            aMapTableValue);
                } else {
                    showEidtTableRowView(
                            aItemDynamicTableRow,
                            aItemDynamicSections,
                            mItemRowEnable,
                            aFlagChkEnable,
                            mItemRowDelable,
                            aTableSN);
                }
            } else {
                // With no row, enable and delete are passed as true whatever the ForceLock value
                // would be.
                if (aImageViewId == R.id.tag_title_edit_icon) {
                    showEidtBatchView(
                            false,
                            aItemDynamicTableRow,
                            aItemDynamicSections,
                            true,
                            aFlagChkEnable,
                            true,
                            aTableSN,
                            aMapTableValue);
                } else {
                    showEidtTableRowView(
                            aItemDynamicTableRow,
                            aItemDynamicSections,
                            true,
                            aFlagChkEnable,
                            true,
                            aTableSN);
                }
            }
        }

        @Override
        public void showFixedImage(ImageView vImageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose,
                    TAG,
                    "imageView is null = " + (null == vImageView));
            if (vImageView != null) {
                String id = (String) vImageView.getTag(R.id.tag_fixed_img_file_id);
                // Views without a fixed-image file id are left untouched, with no image data tag
                // set.
                if (id != null && !id.equalsIgnoreCase("")) {
                    String img_path = imageFileUtility_formfix.getBigPhotoPath() + "/" + id;

                    ItemFormAttach form_attach = new ItemFormAttach();
                    form_attach.setFile_id(id);
                    // The form serial is filled from the job's serial, not a form serial.
                    form_attach.setForm_sn(itemJobForm.getJob_sn());
                    form_attach.setForm_id(itemJobForm.getForm_id());
                    form_attach.setReply_user_id("");
                    form_attach.setAtt_path(id);
                    form_attach.setAtt_url(AppUtility.dataprocess.getAttUrl(id));
                    form_attach.setAtt_thumbnail(AppUtility.dataprocess.getAttThumbnailUrl(id));
                    form_attach.setAtt_desc("");
                    form_attach.setApp_is_download("N");
                    form_attach.setApp_is_download_tb("N");
                    // Marked as already uploaded because the fixed image comes from the form
                    // definition, not from the user.
                    form_attach.setApp_is_upload("Y");
                    form_attach.setApp_sourcepath("");

                    // The existence check is made on the big-photo path, but the drawable set on
                    // the view is the small version for the same id.
                    if (ImageFileUtility.fileExists(img_path)) {
                        vImageView.setImageDrawable(imageFileUtility_formfix.getSmallDrawable(id));
                        form_attach.setApp_is_download("Y");
                        form_attach.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage mItemLoadImage = new ItemLoadImage();
                        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        mItemLoadImage.setItemAtt(form_attach);
                        mItemLoadImage.setView(vImageView);
                        try {
                            // The loaded drawable is not kept; the call only probes whether a
                            // drawable can be allocated, and an OutOfMemoryError marks the entry
                            // as failed instead of pending.
                            ContextCompat.getDrawable(mContext, R.drawable.loadingimg);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError e) {
                            ContextCompat.getDrawable(mContext, R.drawable.loadfail);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        // The view stores its index into lstItemLoadImage, taken before the add,
                        // so the list must only grow while these indices are in use; removing or
                        // reordering entries would shift every stored index.
                        vImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                        lstItemLoadImage.add(mItemLoadImage);
                    }
                    // Set on both paths, so a click handler can always read the attachment from
                    // this tag once an id exists.
                    vImageView.setTag(R.id.tag_image_data, form_attach);
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View v) {
            // 固定圖片點擊時事件
            imageAttachRunner.triggerShowImage(v, true);
        }

        @Override
        public void calcHours(View view, boolean aFlagFinishAction) {

        }

        @Override
        public void onDataChage(boolean aFlagChange) {
            // Only a real change is reacted to; a false flag leaves isDataUpdate as it was.
            if (aFlagChange) {
                // An existing signature no longer matches the edited data, so the user is told to
                // sign again.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                // Marks the page as modified so the unsaved-change handling elsewhere sees it.
                isDataUpdate = true;
            }
        }

        @Override
        public void setRadioDataNotFind(String aDataTag) {
            // (無)QRCode 找不到對應的資料，重新掃描時的訊息提示
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void runForumla_afterTextChanged(View editView, Editable s, boolean aFlagChkForm) {
            // Formula evaluation runs only after dynamicDataObject exists; events that arrive
            // before that are dropped.
            if (dynamicDataObject != null)
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, editView, s.toString(), aFlagChkForm);
        }

        @Override
        public void runForumla_onFocusChange(View editView, boolean aHasFocus) {
            if (dynamicDataObject != null)
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, editView, aHasFocus);
        }

        @Override
        public void onImageItemClear(ImageView v) {
            imageAttachRunner.onImageItemClear(v);
        }

        @Override
        public void onExendDBFileNotFound(String aItemTag, ArrayList<ItemAppAssociatedObject> lstNotFound) {
            // The list is cloned so later changes made by the caller to its own list do not alter
            // the stored error items.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) lstNotFound.clone();
            showExtendErrorFromDataChange(aItemTag);
        }

        @Override
        public void setQueryExendDBFail(String aMessage) {
            // Message is shown cut to at most 100 characters.
            showToastByMaxLen(aMessage, 100);
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            // The loading dialog opened here is closed only in onExendDBTextChangeFinish, so every
            // start must be followed by a finish call.
            showLoading(schedule_dynamicpage_flow.this, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean aIsSuccess) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + aIsSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(vwBtnFocus!=null)=" + (dynamicDataObject.getView() != null));
            // On success the click that was waiting for the lookup is replayed; the click-time
            // guard is reset first so the replayed click is not rejected as too soon.
            if (aIsSuccess) {
                if (dynamicDataObject.getView() != null) {
                    dynamicDataObject.resetClickTime();
                    dynamicDataObject.getView().performClick();
                }
            }
            // The pending view is cleared and the loading dialog closed on both success and
            // failure.
            dynamicDataObject.clearPendingView();
            closeLoading();
        }

        @Override
        public void setLocateOnClick(EditText aEditText) {
            // Debounces repeated taps by click time.
            if (!isClickOverCheckTime(new Date().getTime())) return;
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckResult result = checkServerTimeByLastResultOffline(mContext, null);
            boolean autoTimeZone = isTimeZoneAuto(mContext);

            // Location punch is refused when the user has the punch-time permission and either
            // automatic time zone is off or the last offline server-time check looks suspicious;
            // the suspicious-time message takes priority over the time-zone message.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) && (!autoTimeZone || (result != null && result.isSuspicious))) {
                String message = getResources().getString(R.string.err_TimeZoneAutoErr);
                if (result != null && result.isSuspicious) {
                    message = getLastCheckDecisionErrMsg(mContext, result);
                }
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), message, false, AlertDialogHelper.MessageType.alert);
                return;
            }

            // The target field is stored before the map request so the location result knows which
            // EditText to fill.
            mEditText = aEditText;
            getMapLocation(null, MapType.DynamicSetRoadScope);
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems aItemForm) {
            ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                // Signature type "1" may only be signed once the form is complete; any other type,
                // including a missing tag read as "", opens the signature pad directly.
                String clsType = (String) iv.getTag(R.id.tag_sinature_type);
                if (clsType == null)
                    clsType = "";
                if (clsType.equalsIgnoreCase("1")) {
                    // The image view is remembered only when the pad actually opens, so a blocked
                    // attempt leaves the previous target in place.
                    if (isWriteFinishWithoutSign()) {
                        showSignature(aItemForm.getItem_title(), clsType);
                        mImageViewSignature = iv;
                    } else {
                        // A number-field error takes precedence; otherwise a table minimum-rows
                        // error is shown in a dialog, and with neither only a short toast is
                        // shown.
                        if (mNumberFieldError != null) {
                            String msg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish_number) + "\n" + mNumberFieldError.getErrtrace();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), msg, false, AlertDialogHelper.MessageType.alert);

                        } else {
                            String msg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                            if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                                msg += "\n" + mTableMinRowsError;
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), msg, false, AlertDialogHelper.MessageType.alert);
                            } else {
                                showToast(msg, Gravity.BOTTOM);
                            }
                        }
                    }
                } else {
                    showSignature(aItemForm.getItem_title(), clsType);
                    mImageViewSignature = iv;
                }
            }
        }

        @Override
        public void showImageItem(View view, String mUUID) {
            ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.imageView = " + iv.hashCode());

                // The crash-recover flag and the server prefill map decide where showImage looks
                // for the attachment.
                DownloadConfig downloadConfig = new DownloadConfig(
                        isCrashRecover,
                        null,
                        mapFormAttach_FromServer_PreFill,
                        downFileTrigerType
                );
                imageAttachRunner.showImage(iv, view, mUUID, downloadConfig);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "showImageItem.imageView is null，無法顯示圖片");
            }
        }

        @Override
        public void setImageItemOnClick(View v, ItemDynamicItems aItemForm, boolean aIsWaterMark) {
            // Per-click state is reset first so values from a previous image item do not leak into
            // this pick.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            // set watermark data
            if ((infoItemAppWaterMarkData != null) && (infoItemAppWaterMarkData.data != null)) {
                // Previous watermark entries are cleared even when this click ends up only viewing
                // an image.
                infoItemAppWaterMarkData.data.clear();
            }

            isHasLocation = false;
            ImageView iv = (ImageView) v.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                // A missing read-only tag counts as read-only, so untagged images can only be
                // viewed.
                Boolean isReadOnly = true;
                if (iv.getTag(R.id.tag_item_isReadonly) != null) {
                    isReadOnly = (Boolean) iv.getTag(R.id.tag_item_isReadonly);
                }
                if (isReadOnly) {
                    // 唯讀狀態
                    imageAttachRunner.triggerShowImage(iv, false);
                    return;
                }

                // An empty image starts capture or pick; an image that already has a drawable is
                // opened for viewing.
                if (iv.getDrawable() == null) {
                    // 無圖片時，走拍照/選取拍照邏輯
                    if (isCanAttachFile) {
                        mImageViewPhoto = iv;
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setImageItemOnClick.mImageItemData=" + mImageViewPhoto.getId());

                        HashMap<String, String> attrsMap = aItemForm.getItem_attrsMap();
                        // Missing camera and album watermark settings get their defaults before
                        // being copied into mapAttrWMSrc. The put uses the enum name() while
                        // lookups use getCode(), so the defaults are found only when the two
                        // match.
                        if (attrsMap != null && !attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                            // set watermark default
                            ItemAppWaterMarkData.WaterMarkSettings setting_camera = ItemAppWaterMarkData.WaterMarkSettings.watermark_camera;
                            attrsMap.put(setting_camera.name(), setting_camera.getDef());
                        }

                        mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));

                        // attrsMap is dereferenced here without the null check used just above, so
                        // an item without attributes is expected to reach this point with a
                        // non-null map.
                        if (!attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                            // set watermark default
                            ItemAppWaterMarkData.WaterMarkSettings setting_album = ItemAppWaterMarkData.WaterMarkSettings.watermark_album;
                            attrsMap.put(setting_album.name(), setting_album.getDef());
                        }
                        mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));
                        // photoSrc is false only when photo_src is present and equals "1"; a
                        // missing or any other value gives true.
                        boolean photoSrc = (attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())
                                && attrsMap.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1")) ? false : true;
                        // mapAttrWMSrc has just received two entries, so this check always passes;
                        // the real gate is the "Y" test below on camera or album.
                        if (mapAttrWMSrc.size() > 0) {
                            // 相機或相簿設定需加浮水印時，設定浮水印資料
                            if ((mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y"))
                                    || (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y"))) {
                                // 判斷是否有 watermark 屬性，如果有，設定浮水印模板
                                if (attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                    String sJson = attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                    // A new watermark data object replaces the one cleared above,
                                    // and is filled from the item's watermark JSON template.
                                    infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                    ItemAppWaterMark mItemAppWaterMark = new ItemAppWaterMark(sJson);
                                    List<ItemAppWaterMarkData> mItemAppWaterMarkDatas = mItemAppWaterMark.getItemAppWaterMarkData();
                                    infoItemAppWaterMarkData.data.addAll(mItemAppWaterMarkDatas);
                                    // The location flag is raised only when the template contains
                                    // the system location token, so the capture flow knows to
                                    // fetch a position.
                                    if (sJson != null)
                                        isHasLocation = sJson.contains("|sys|[location]");
                                }

                                // 判斷是否有 watermark_color 屬性，如果有，設定浮水印文字顏色
                                if (attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) &&
                                        !attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("")) {
                                    String mVal_Color = aItemForm.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                    // The watermark colour is saved as an app parameter rather
                                    // than held on the watermark object.
                                    appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, mVal_Color, true, false);
                                }

                                // 判斷是否有 watermark_size 屬性，如果有，設定浮水印文字大小
                                if (attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) &&
                                        !attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("")) {
                                    String mVal_Size = aItemForm.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                                    // The size is applied only when a template was parsed on this
                                    // click or kept from an earlier one, and only when the value
                                    // is numeric with a decimal point allowed.
                                    if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(mVal_Size)) {
                                        infoItemAppWaterMarkData.watermark_size = Float.parseFloat(mVal_Size);
                                    }
                                }
                            }
                        }

                        // The no-compress flag is read from the clicked view, not from the image
                        // view held in its tag.
                        boolean noCompress = false;
                        if (v.getTag(R.id.tag_item_photo_no_compress) != null) {
                            noCompress = (Boolean) v.getTag(R.id.tag_item_photo_no_compress);
                        }
                        doPickPhotoAction(photoSrc, aIsWaterMark, noCompress);
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                } else {
                    imageAttachRunner.triggerShowImage(iv, false);
                }
            }
        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> aMapTableValue, HashMap<String, TableLayout> aMapTableObject, HashMap<String, String> aMapColObjTableSn) {
            mapTableValue = aMapTableValue;
            mapTableObject = aMapTableObject;
            mapColObjTableSn = aMapColObjTableSn;
        }

        @Override
        public void setQRCodeScanOnClick(EditText aEditText) {
            mEditText = aEditText;
            showQRcodeScan();
        }

        @Override
        public void setTableImageOnClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (null != v));
            ImageView vImageView = (ImageView) v.getTag(R.id.tag_image_view_main);
            // The image is shown only when the runner does not fall back to the item's own source
            // and the tagged image view exists.
            if (!imageAttachRunner.forceItemSourceFallback(vImageView) && vImageView != null) {
                imageAttachRunner.triggerShowImage(vImageView, false);
            }
        }

        @Override
        public void setMapTableImageChange(String aClm_Tag) {
            //取消多餘的請求圖片動作
            service.shutdownNow();
            imageAttachRunner.clearTableImageQueue(aClm_Tag);
        }

        @Override
        public void setFileItemDetete(View vFileView) {
            // 刪除檔案動作
            if (vFileView != null) {
                mFileView = vFileView;
                // The file view is cleared and its file recorded in lstDelAppFile so the deletion
                // can be applied later.
                dynamicDataObject.clearFileView(vFileView, lstDelAppFile);
                gItemAppFile = null;
            }
            // Set even when the view is null, so a delete request always counts as a change.
            isDataUpdate = true;
        }

        @Override
        public void setFileItemObject(View v, String aFileInfo) {
            // Resolves the file shown in a form file field: first from lstItemAppFile by file id,
            // then from the view's own tag, then from the cache or base database, and finally from
            // the parts of the stored value.
            ItemAppFile mItemAppFileData = null;
            LinearLayout viewMain = (LinearLayout) v.getTag(R.id.tag_file_view_main_obj);
            if (viewMain != null) {
                if (aFileInfo != null && !aFileInfo.equalsIgnoreCase("")) {
                    String sIndetifyKey = "";
                    String[] aFileArray = dynamicDataObject.splitValue(aFileInfo);

                    if (aFileArray == null) {
                        sIndetifyKey = "";
                    } else {
                        // The first part of the split value is the file id used as the lookup key.
                        sIndetifyKey = aFileArray[0];
                    }

                    if (!isEmptyString(sIndetifyKey)) {
                        if (lstItemAppFile != null) {
                            for (ItemAppFile mAppFile : lstItemAppFile) {
                                if (mAppFile.getFile_id().equalsIgnoreCase(sIndetifyKey)) {
                                    mItemAppFileData = mAppFile;
                                    break;
                                }
                            }
                        }

                        if (mItemAppFileData == null) {
                            // 無資料時，從Form中取得資料
                            mItemAppFileData = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                            if (mItemAppFileData == null) {
                                // After a crash recovery the file record is read from the cache
                                // database; otherwise it comes from the base database.
                                if (isCrashRecover)
                                    mItemAppFileData = AppUtility.cacheDBHelper.getItemAppFile(sIndetifyKey);
                                else
                                    mItemAppFileData = AppUtility.baseDBHelper.queryItemAppFile(sIndetifyKey);
                            }
                        }

                        if (mItemAppFileData == null) {
                            // Built from the stored value, where parts 0, 1 and 2 are file id,
                            // name and size; it is marked as waiting to upload with order 0 and
                            // the current time.
                            mItemAppFileData = new ItemAppFile();
                            mItemAppFileData.setFile_id(aFileArray[0]);
                            mItemAppFileData.setFile_name(aFileArray[1]);
                            mItemAppFileData.setFile_size(aFileArray[2]);
                            mItemAppFileData.setAtt_url(AppUtility.dataprocess.getAttUrl(aFileArray[0]));
                            mItemAppFileData.setAtt_desc("");
                            mItemAppFileData.setFile_cache_path("");
                            mItemAppFileData.setFile_job_sn(strJobSN);
                            mItemAppFileData.setFile_trace_sn("");
                            mItemAppFileData.setFile_form_sn(strFormSN);
                            mItemAppFileData.setFile_form_id(strFormID);
                            mItemAppFileData.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFileData.setApp_orderby(0);
                            mItemAppFileData.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                // 顯示檔案資料動作
                TextView textViewItemsEdit_obj = (TextView) viewMain.getTag(R.id.tag_file_view_hint_obj);
                ImageView ic_del = (ImageView) viewMain.getTag(R.id.tag_file_view_delicon_obj);
                TextView fileNameText = (TextView) viewMain.getTag(R.id.tag_file_view_filename_obj);
                TextView fileSizeText = (TextView) viewMain.getTag(R.id.tag_file_view_filesize_obj);

                // A file is displayed only when both a record was found and imageFileUtility is
                // set; otherwise the field is reset to its empty hint state.
                if (mItemAppFileData != null && imageFileUtility != null) {
                    // A clone is stored so later edits to the view's data do not change the record
                    // in lstItemAppFile.
                    v.setTag(R.id.tag_file_view_filedata, mItemAppFileData.buildClone());
                    if (fileNameText != null) {
                        fileNameText.setText(mItemAppFileData.getFile_name());
                        fileNameText.setVisibility(View.VISIBLE);
                    }
                    if (fileSizeText != null) {
                        fileSizeText.setText(mItemAppFileData.getFile_size());
                        fileSizeText.setVisibility(View.VISIBLE);
                    }
                    if (ic_del != null)
                        ic_del.setVisibility(View.VISIBLE);
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.GONE);
                    viewMain.setVisibility(View.VISIBLE);
                } else {
                    v.setTag(R.id.tag_file_view_filedata, null);
                    if (ic_del != null)
                        ic_del.setVisibility(View.GONE);
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.VISIBLE);
                    if (fileNameText != null)
                        fileNameText.setText("");
                    if (fileSizeText != null)
                        fileSizeText.setText("");
                    // INVISIBLE keeps the field's space so the layout does not shift when no file
                    // is attached.
                    viewMain.setVisibility(View.INVISIBLE);
                }

                // In read-only mode the delete icon and hint are always hidden; the field stays
                // clickable only when a file exists to open.
                if (v.getTag(R.id.tag_item_isReadonly) != null && (Boolean) v.getTag(R.id.tag_item_isReadonly)) {
                    if (ic_del != null)
                        ic_del.setVisibility(View.GONE);
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.GONE);

                    if (mItemAppFileData == null) {
                        v.setEnabled(false);
                    } else {
                        v.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void showTableFileItem(View v, String aClmTag, String aFileInfo, boolean aIsCrashRecover) {
            ItemAppFile mItemAppFileData = null;
            LinearLayout viewMain = (LinearLayout) v.getTag(R.id.tag_file_view_main_obj);
            if (viewMain != null) {
                // 顯示檔案資料動作
                TextView textViewItemsEdit_obj = (TextView) viewMain.getTag(R.id.tag_file_view_hint_obj);
                ImageView ic_del = (ImageView) viewMain.getTag(R.id.tag_file_view_delicon_obj);
                TextView fileNameText = (TextView) viewMain.getTag(R.id.tag_file_view_filename_obj);
                TextView fileSizeText = (TextView) viewMain.getTag(R.id.tag_file_view_filesize_obj);


                if (aFileInfo != null && !aFileInfo.equalsIgnoreCase("")) {
                    String sIndetifyKey = "";
                    String[] aFileArray = dynamicDataObject.splitValue(aFileInfo);

                    if (aFileArray == null) {
                        sIndetifyKey = "";
                    } else {
                        sIndetifyKey = aFileArray[0];
                    }

                    int mPos = -1;
                    // A column with no entry starts from an empty list, so the first file for that
                    // column creates its list.
                    List<ItemAppFile> mItemAppFiles = new ArrayList<>();
                    if (mapTableItemAppFile.containsKey(aClmTag)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aClmTag);
                        mItemAppFiles = mapTableItemAppFile.get(aClmTag);
                    }

                    for (int i = 0; i < mItemAppFiles.size(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + mItemAppFiles.get(i).getFile_id());
                        if (mItemAppFiles.get(i).getFile_id().equalsIgnoreCase(sIndetifyKey)) {
                            mPos = i;
                            mItemAppFileData = mItemAppFiles.get(i);
                            break;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (mItemAppFileData == null));
                    if (mItemAppFileData == null) {
                        // 無資料時，從Form中取得資料
                        mItemAppFileData = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                        if (mItemAppFileData == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                            if (aIsCrashRecover)
                                mItemAppFileData = AppUtility.cacheDBHelper.getItemAppFile(sIndetifyKey);
                            else
                                mItemAppFileData = AppUtility.baseDBHelper.queryItemAppFile(sIndetifyKey);
                        }

                        if (mItemAppFileData == null) {
                            mItemAppFileData = new ItemAppFile();
                            mItemAppFileData.setFile_id(aFileArray[0]);
                            mItemAppFileData.setFile_name(aFileArray[1]);
                            mItemAppFileData.setFile_size(aFileArray[2]);
                            mItemAppFileData.setAtt_url(AppUtility.dataprocess.getAttUrl(aFileArray[0]));
                            mItemAppFileData.setAtt_desc("");
                            mItemAppFileData.setFile_cache_path("");
                            mItemAppFileData.setFile_job_sn(strJobSN);
                            mItemAppFileData.setFile_trace_sn("");
                            mItemAppFileData.setFile_form_sn(strFormSN);
                            mItemAppFileData.setFile_form_id(strFormID);
                            mItemAppFileData.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFileData.setApp_orderby(0);
                            mItemAppFileData.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }

                    // mPos stays -1 when no match was found by id, so the record is appended;
                    // otherwise it replaces the matched entry in place.
                    if (mPos == -1) {
                        mItemAppFiles.add(mItemAppFileData);
                    } else {
                        mItemAppFiles.set(mPos, mItemAppFileData);
                    }
                    mapTableItemAppFile.put(aClmTag, mItemAppFiles);
                }

                if (mItemAppFileData != null && imageFileUtility != null) {
                    v.setTag(R.id.tag_file_view_filedata, mItemAppFileData.buildClone());
                    // Unlike the form field, a table cell is enabled or disabled by whether a file
                    // exists, even when not read-only.
                    v.setEnabled(true);
                    if (fileNameText != null) {
                        fileNameText.setText(mItemAppFileData.getFile_name());
                        fileNameText.setVisibility(View.VISIBLE);
                    }
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.GONE); // 表格由於寬度因素，不顯示編輯/刪除及附件檔提示字眼
                    viewMain.setVisibility(View.VISIBLE);
                } else {
                    v.setTag(R.id.tag_file_view_filedata, null);
                    // The cell is disabled when empty, so an empty cell in a table cannot start a
                    // file pick from this view.
                    v.setEnabled(false);
                    if (ic_del != null)
                        ic_del.setVisibility(View.GONE);
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.GONE); // 表格由於寬度因素，不顯示編輯/刪除及附件檔提示字眼
                    if (fileNameText != null)
                        fileNameText.setText("");
                    if (fileSizeText != null)
                        fileSizeText.setText("");
                    viewMain.setVisibility(View.INVISIBLE);
                }

                if (v.getTag(R.id.tag_item_isReadonly) != null && (Boolean) v.getTag(R.id.tag_item_isReadonly)) {
                    if (ic_del != null) ic_del.setVisibility(View.GONE);
                    if (textViewItemsEdit_obj != null) textViewItemsEdit_obj.setVisibility(View.GONE);

                    if (mItemAppFileData == null) {
                        v.setEnabled(false);
                    } else {
                        v.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void showTableImageItem(View View, String aClmTag, String mUUID, boolean aIsCrashRecover) {
            // The crash-recover flag comes from the caller here, not from the activity field used
            // by showImageItem.
            DownloadConfig downloadConfig = new DownloadConfig(
                    aIsCrashRecover,
                    null,
                    mapFormAttach_FromServer_PreFill,
                    downFileTrigerType
            );
            imageAttachRunner.showTableImage(View, aClmTag, mUUID, downloadConfig);
        }

        @Override
        public void setFileItemOnClick(View v) {
            if (v != null) {
                ItemAppFile mItemAppFileData = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                // 若是唯讀狀態，且該清單無附檔，則不需要進入點擊事件介面
                if (v.getTag(R.id.tag_item_isReadonly) != null && (Boolean) v.getTag(R.id.tag_item_isReadonly) && mItemAppFileData == null) {
                    return;
                }
                mFileView = v;
                // Cleared so a new pick is not treated as an edit of the previously opened file.
                gItemAppFile = null;
                if (mItemAppFileData == null) {
                    if (isCanAttachFile) {
                        String fileSrcVal = null;
                        // The source type is read only when the tag is a String; an unknown value
                        // keeps the last fileActionType chosen, starting from file.
                        if (v.getTag(R.id.tag_file_src_type) instanceof String) {
                            fileSrcVal = (String) v.getTag(R.id.tag_file_src_type);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);
                        // 依附件欄位屬性設定決定要顯示的選項
                        if (fileSrcVal != null) {
                            if (fileSrcVal.equals(AppUtilityEnum.FileActionType.both.getType())) {
                                fileActionType = AppUtilityEnum.FileActionType.both;
                            } else if (fileSrcVal.equals(AppUtilityEnum.FileActionType.video.getType())) {
                                fileActionType = AppUtilityEnum.FileActionType.video;
                            } else if (fileSrcVal.equals(AppUtilityEnum.FileActionType.file.getType())) {
                                fileActionType = AppUtilityEnum.FileActionType.file;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileActionType: " + fileActionType.getCode());
                        List<String> permission = new ArrayList<>();
                        // Write storage permission is requested only on API 28 and below; newer
                        // versions pick files without it.
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                // Permission is not granted
                                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        if (!permission.isEmpty()) {
                            String[] grs = new String[permission.size()];
                            grs = permission.toArray(grs);
                            // Request code 7002 must match the permission result handler, which
                            // continues the file pick once permission is granted.
                            ActivityCompat.requestPermissions(schedule_dynamicpage_flow.this, grs, 7002);
                        } else {
                            doPickFileAction(fileActionType);
                        }
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                } else {
                    // An existing file is kept as the current item and opened instead of starting
                    // a new pick.
                    gItemAppFile = mItemAppFileData;
                    callFileProcess(mItemAppFileData);
                }
            }
        }

    };
}
