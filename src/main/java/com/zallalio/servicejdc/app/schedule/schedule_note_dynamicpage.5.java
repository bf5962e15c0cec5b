package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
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
 * Activity that shows a dynamic form for a job and handles its photo, file, signature, table, QR
 * code and location items through the DynamicDataObject listener below.
 */
public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;
    private ItemJobForm itemJobForm;
    private String strJobSN;

    private AppMain appMain;
    private Context mContext;
    private ItemFormAttach gItemFormAttach = null;
    boolean isCanAttachFile = true;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, TableLayout> mapTableObject = new HashMap<>();
    private HashMap<String, String> mapColObjTableSn = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ItemAppFile gItemAppFile = null;
    private HashMap<String, ItemFormAttach> mapFormAttach_Server = new HashMap<>();
    private HashMap<String, ItemAppFile> mapItemAppFile_Server = new HashMap<>();
    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
    private boolean isDataUpdate = false;
    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
    private boolean isHasLocation = false;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private ItemAppStatus mNumberFieldError;
    private String mTableMinRowsError;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
    private AlertDialogHelper alertDialogHelper;
    private ImageView mImageViewPhoto;
    private ImageView mImageViewSignature;
    private View mFileView;
    private boolean isCrashRecover = false;
    private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;
    private EditText mEditText;
    private ExecutorService service;
    private ImageFileUtility imageFileUtility;
    private ImageFileUtility imageFileUtility_formfix;
    private DynamicDataObject dynamicDataObject;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private RelateImageLoader imageAttachRunner;
    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.ByButton;

    /**
     * Callbacks raised by DynamicDataObject while it builds and edits the form; they keep this
     * activity's attachment, table and change-tracking state in step with the views.
     */
    private DynamicDataObject.DynamicDataListener dynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void calcHours(View view, boolean hasFocus) {
        }

        @Override
        public void onDataChage(boolean isChanged) {
            // A false value is ignored, so a change flag once set is never cleared here.
            if (isChanged) {
                // An existing signature no longer matches the edited data, so the user is told to
                // sign again.
                if (dynamicDataObject.hasSignature()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setDataChanged(true);
                isDataUpdate = true;
            }
        }

        @Override
        public void onExendDBFileNotFound(String msg, ArrayList<ItemAppAssociatedObject> lstNotFound) {
            // A copy is kept so later changes to the caller's list do not alter the stored
            // not-found items.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) lstNotFound.clone();
            showExtendErrorFromDataChange(msg);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(vwBtnFocus!=null)=" + (dynamicDataObject.getFocusButton() != null));
            // replay the click on the button that was pressed while the text change was running
            if (isSuccess && dynamicDataObject.getFocusButton() != null) {
                // The extended text change is ended before the saved button click is replayed.
                dynamicDataObject.endExtendTextChange();
                dynamicDataObject.getFocusButton().performClick();
            }
            // Cleared whether or not the click was replayed, so a stale button is never clicked by
            // a later text change.
            dynamicDataObject.clearFocusButton();
            closeLoading();
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onImageItemClear(ImageView aImageView) {
            imageAttachRunner.clearImage(aImageView);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable editable, boolean isTrigger) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFormulaAfterTextChanged(lstObject, mapObjectIdx, view, editable.toString(), isTrigger);
            }
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean hasFocus) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFormulaOnFocusChange(lstObject, mapObjectIdx, view, hasFocus);
            }
        }

        @Override
        public void onTableLoadDataFinish(String aTableSN) {
            // A finished table load counts as a finished initial load.
            schedule_note_dynamicpage.this.procInitLoadFinish(true);
        }

        @Override
        public void showImageItem(View view, String aItemID) {
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imageView != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.imageView = " + imageView.hashCode());
                DownloadConfig downloadConfig = new DownloadConfig(isCrashRecover, mapFormAttach_Server, mapFormAttach_FromServer_PreFill, downFileTrigerType);
                imageAttachRunner.showImage(imageView, view, aItemID, downloadConfig);
                return;
            }
            // Without the main image view tag there is nothing to draw into, so only a warning is
            // logged.
            TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "showImageItem.imageView is null，無法顯示圖片");
        }

        @Override
        public void showTableImageItem(View view, String aTableSN, String aItemID, boolean aIsCrashRecover) {
            DownloadConfig downloadConfig = new DownloadConfig(aIsCrashRecover, mapFormAttach_Server, mapFormAttach_FromServer_PreFill, downFileTrigerType);
            imageAttachRunner.showTableImage(view, aTableSN, aItemID, downloadConfig);
        }

        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems aItem, boolean isOriginal) {
            // Clicks arriving within the check interval are dropped, so a double tap does not open
            // two pickers.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // Per-pick state is reset so a previous pick's attachment, path or watermark data is
            // not carried into this one.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;

            if (infoItemAppWaterMarkData != null
                    && infoItemAppWaterMarkData.data != null
                    ) {
                infoItemAppWaterMarkData.data.clear();
            }

            isHasLocation = false;
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imageView == null) {
                return;
            }
            // A missing read-only tag is treated like read-only: the image can only be viewed,
            // never replaced.
            if (imageView.getTag(R.id.tag_item_isReadonly) != null) {
                if (((Boolean) imageView.getTag(R.id.tag_item_isReadonly)).booleanValue()) {
                    imageAttachRunner.triggerShowImage(imageView, false);
                    return;
                }
            } else {
                imageAttachRunner.triggerShowImage(imageView, false);
                return;
            }
            // 有圖片則點選後檢視，否則執行新增
            if (imageView.getDrawable() != null) {
                imageAttachRunner.triggerShowImage(imageView, false);
            } else {
                if (isCanAttachFile) {
                    mImageViewPhoto = imageView;
                    HashMap<String, String> mapAtt = aItem.getItem_attrsMap();

                    if (mapAtt != null) {
                        // When the item has no camera or album watermark setting, the default from
                        // WaterMarkSettings is filled in before it is copied into mapAttrWMSrc.
                        if (!mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                            mapAtt.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                        }
                        mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));
                        if (!mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                            mapAtt.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                        }
                        mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));
                    }

                    // The camera is used unless photo_src is exactly "1" (case-insensitive), which
                    // selects the album.
                    boolean isCamera = !mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())
                            || !mapAtt.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1");

                    // Watermark text, color and size are read only when the camera or album
                    // watermark flag is "Y".
                    if (mapAttrWMSrc.size() > 0) {
                        if ((mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y"))
                                || mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y")) {
                            if (mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                String mark = mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(mark).getItemAppWaterMarkData());
                                // A location fix is needed only when the watermark text contains
                                // the "|sys|[location]" token.
                                isHasLocation = mark != null ? mark.contains("|sys|[location]") : false;
                            }
                            if (mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode())
                                    && !isEmptyString(mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()))) {
                                String aColor_val = aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                // The color is saved as an app parameter rather than on the
                                // watermark data object.
                                appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, aColor_val, true, false);
                            }
                            if (mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode())
                                    && !isEmptyString(mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()))) {
                                String aColor_Size = aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                                // The size is applied only when watermark data was built above and
                                // the value is numeric, so a bad size leaves the previous one.
                                if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(aColor_Size)) {
                                    infoItemAppWaterMarkData.watermark_size = Float.parseFloat(aColor_Size);
                                }
                            }
                        }
                    }

                    // A missing no-compress tag means the photo is compressed.
                    boolean _noCompress = (view.getTag(R.id.tag_item_photo_no_compress) != null)
                            ? ((Boolean) view.getTag(R.id.tag_item_photo_no_compress)).booleanValue() : false;
                    doPickPhotoAction(isCamera, isOriginal, _noCompress);
                } else {
                    showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View view) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            imageAttachRunner.triggerShowImage(view, true);
        }

        @Override
        public void setTableImageOnClick(View view) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (view != null));
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (!imageAttachRunner.isImageLoading(imageView) && imageView != null) {
                imageAttachRunner.triggerShowImage(imageView, false);
            }
        }

        @Override
        public void showFixedImage(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (imageView == null));
            if (imageView != null) {
                // The fixed image's file id comes from the view tag; an empty id leaves the view
                // untouched.
                String mFID = (String) imageView.getTag(R.id.tag_fixed_img_file_id);
                if (!isEmptyString(mFID)) {
                    String FilePath = imageFileUtility_formfix.getBigPhotoPath() + "/" + mFID;
                    ItemFormAttach mItem = new ItemFormAttach();

                    mItem.setFile_id(mFID);
                    mItem.setForm_sn(itemJobForm.getJob_sn());
                    mItem.setForm_id(itemJobForm.getForm_id());
                    mItem.setReply_user_id("");
                    mItem.setAtt_path(mFID);
                    mItem.setAtt_url(AppUtility.dataprocess.getAttachUrl(mFID));
                    mItem.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(mFID));
                    mItem.setAtt_desc("");
                    mItem.setApp_is_download("N");
                    mItem.setApp_is_download_tb("N");
                    mItem.setApp_is_upload("Y");
                    mItem.setApp_sourcepath("");

                    // A file already in the fixed-image folder is shown at once and marked as
                    // downloaded; otherwise a load request is queued.
                    if (ImageFileUtility.fileExists(FilePath)) {
                        Drawable ph = imageFileUtility_formfix.getSmallDrawable(mFID);
                        imageView.setImageDrawable(ph);
                        mItem.setApp_is_download("Y");
                        mItem.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage mItemLoadImage = new ItemLoadImage();
                        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        mItemLoadImage.setItemAtt(mItem);
                        mItemLoadImage.setView(imageView);
                        Drawable ph;
                        try {
                            ph = ContextCompat.getDrawable(mContext, R.drawable.loadingimg);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError ev) {
                            ph = ContextCompat.getDrawable(mContext, R.drawable.loadfail);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        // The load id is the index the request gets in lstItemLoadImage; with 3
                        // queued requests it is "3", matching the slot of the add below.
                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                        lstItemLoadImage.add(mItemLoadImage);
                    }
                    imageView.setTag(R.id.tag_image_data, mItem);
                }
            }
        }

        //set a event for file attach
        @Override
        public void setFileItemOnClick(View view) {
            if (view != null) {
                ItemAppFile itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                // The click goes on when the item is editable, or when it is read-only but already
                // holds a file that can be opened.
                if (view.getTag(R.id.tag_item_isReadonly) == null ||
                        (!((Boolean) view.getTag(R.id.tag_item_isReadonly)).booleanValue() || itemAppFile != null)) {
                    mFileView = view;
                    gItemAppFile = null;
                    // An attached file is opened for its file actions instead of starting a new
                    // pick.
                    if (itemAppFile != null) {
                        gItemAppFile = itemAppFile;
                        callFileProcess(itemAppFile);
                    } else if (isCanAttachFile) {
                        String fileSrcVal = null;
                        if (view.getTag(R.id.tag_file_src_type) instanceof String) {
                            fileSrcVal = (String) view.getTag(R.id.tag_file_src_type);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);
                        // An unknown or missing source type keeps the file action type from the
                        // previous pick.
                        if (fileSrcVal != null) {
                            if (fileSrcVal.equals(AppUtilityEnum$FileActionType.both.getType())) {
                                fileActionType = AppUtilityEnum$FileActionType.both;
                            } else if (fileSrcVal.equals(AppUtilityEnum$FileActionType.video.getType())) {
                                fileActionType = AppUtilityEnum$FileActionType.video;
                            } else if (fileSrcVal.equals(AppUtilityEnum$FileActionType.file.getType())) {
                                fileActionType = AppUtilityEnum$FileActionType.file;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileActionType: " + fileActionType.getCode());

                        List<String> ungrantedPermissions = new ArrayList<>();
                        // Only API level 28 and lower need the external-storage write permission;
                        // later versions pick the file straight away.
                        if (Build.VERSION.SDK_INT <= 28) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ungrantedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        if (!ungrantedPermissions.isEmpty()) {
                            String[] permissionArray = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
                            // The pick is not started here; the request code 7002 lets the
                            // permission result tell this request apart.
                            ActivityCompat.requestPermissions(schedule_note_dynamicpage.this, permissionArray, 7002);
                        } else {
                            doPickFileAction(fileActionType);
                        }
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                }
            }
        }

        @Override
        public void setFileItemObject(View view, final String valctText) {
            ItemAppFile mItemAppFile = null;
            String[] vals = null;

            LinearLayout vwMain = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (vwMain != null) {
                if (!isEmptyString(valctText)) {
                    vals = dynamicDataObject.splitValue(valctText);

                    String aFile_id = "";
                    if (vals != null) {
                        aFile_id = vals[0];
                    }
                    if (!isEmptyString(aFile_id)) {
                        // The file record is looked up in this order: this page's file list, the
                        // view's own tag, the cache or base database, then the files from the
                        // server.
                        if (lstItemAppFile != null) {
                            for (ItemAppFile item : lstItemAppFile) {
                                if (item.getFile_id().equalsIgnoreCase(aFile_id)) {
                                    mItemAppFile = item;
                                    break;
                                }
                            }
                        }
                        if (mItemAppFile == null) {
                            mItemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                            if (mItemAppFile == null) {
                                // After a crash recovery the record is read from the cache
                                // database instead of the base database.
                                if (isCrashRecover) {
                                    mItemAppFile = AppUtility.cacheDBHelper.getCachedAppFile(aFile_id);
                                } else {
                                    mItemAppFile = AppUtility.baseDBHelper.getAppFile(aFile_id);
                                }
                            }
                            if (mItemAppFile == null) {
                                if (mapItemAppFile_Server.size() > 0) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get itemFormAttach from mapItemAppFile_Server");
                                    if (mapItemAppFile_Server.containsKey(aFile_id)) {
                                        mItemAppFile = mapItemAppFile_Server.get(aFile_id);

                                    }
                                }
                            }
                        }
                        // With no stored record, a new one waiting for upload is built from the
                        // split value parts.
                        if (mItemAppFile == null) {
                            mItemAppFile = new ItemAppFile();
                            mItemAppFile.setFile_id(vals[0]);
                            mItemAppFile.setFile_name(vals[1]);
                            mItemAppFile.setFile_size(vals[2]);
                            mItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(vals[0]));
                            mItemAppFile.setAtt_desc("");
                            mItemAppFile.setFile_cache_path("");
                            mItemAppFile.setFile_job_sn(strJobSN);
                            mItemAppFile.setFile_trace_sn("");
                            mItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
                            mItemAppFile.setFile_form_id(itemJobForm.getForm_id());
                            mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFile.setApp_orderby(0);
                            mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date(System.currentTimeMillis())));
                        }
                    }
                }

                TextView vwHint = (TextView) vwMain.getTag(R.id.tag_file_view_hint_obj);
                ImageView vwDelIcon = (ImageView) vwMain.getTag(R.id.tag_file_view_delicon_obj);
                TextView vwFileName = (TextView) vwMain.getTag(R.id.tag_file_view_filename_obj);
                TextView vwFileSize = (TextView) vwMain.getTag(R.id.tag_file_view_filesize_obj);

                if (mItemAppFile != null) {
                    // Without an image file utility the item is shown empty even when a record was
                    // found.
                    if (imageFileUtility != null) {
                        // A clone is stored so later edits to the list record do not change the
                        // view's data.
                        view.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                        if (vwFileName != null) {
                            vwFileName.setText(mItemAppFile.getFile_name());
                            vwFileName.setVisibility(View.VISIBLE);
                        }
                        if (vwFileSize != null) {
                            vwFileSize.setText(mItemAppFile.getFile_size());
                            vwFileSize.setVisibility(View.VISIBLE);
                        }
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.VISIBLE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);

                        vwMain.setVisibility(View.VISIBLE);
                    } else {
                        view.setTag(R.id.tag_file_view_filedata, null);
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.GONE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.VISIBLE);

                        if (vwFileName != null) {
                            vwFileName.setText("");
                        }
                        if (vwFileSize != null) {
                            vwFileSize.setText("");
                        }

                        vwMain.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    if (vwDelIcon != null)
                        vwDelIcon.setVisibility(View.GONE);
                    if (vwHint != null)
                        vwHint.setVisibility(View.VISIBLE);
                    if (vwFileName != null) {
                        vwFileName.setText("");
                    }
                    if (vwFileSize != null) {
                        vwFileSize.setText("");
                    }

                    vwMain.setVisibility(View.INVISIBLE);
                }

                // A read-only item hides its delete icon and hint, and stays enabled only when it
                // has a file to open.
                if (view.getTag(R.id.tag_item_isReadonly) != null) {
                    if (((Boolean) view.getTag(R.id.tag_item_isReadonly)).booleanValue()) {
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.GONE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);

                        if (mItemAppFile != null) {
                            view.setEnabled(true);
                        } else {
                            view.setEnabled(false);
                        }
                    }
                }
            }
        }

        @Override
        public void setFileItemDetete(View view) {
            if (view != null) {
                mFileView = view;
                // The removed file is recorded in lstDelAppFile by clearFileView.
                dynamicDataObject.clearFileView(view, lstDelAppFile);
                gItemAppFile = null;
            }
            // The form counts as changed even when no view was given.
            isDataUpdate = true;
        }

        @Override
        public void showTableFileItem(View view, final String aTableSN, final String valctText, final boolean aIsCrashRecover) {
            ItemAppFile mItemAppFile = null;
            String[] vals = null;

            LinearLayout vwMain = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (vwMain != null) {
                TextView vwHint = (TextView) vwMain.getTag(R.id.tag_file_view_hint_obj);
                ImageView vwDelIcon = (ImageView) vwMain.getTag(R.id.tag_file_view_delicon_obj);
                TextView vwFileName = (TextView) vwMain.getTag(R.id.tag_file_view_filename_obj);
                TextView vwFileSize = (TextView) vwMain.getTag(R.id.tag_file_view_filesize_obj);

                if (!isEmptyString(valctText)) {
                    vals = dynamicDataObject.splitValue(valctText);

                    String aFile_id = "";
                    if (vals != null) {
                        aFile_id = vals[0];
                    }

                    List<ItemAppFile> mTableListAppFile = null;
                    // -1 means the file id is not yet in the table's list, so the record is
                    // appended; otherwise the found slot is replaced.
                    int ItemAppFilePos = -1;
                    if (mapTableItemAppFile.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aTableSN);
                        mTableListAppFile = mapTableItemAppFile.get(aTableSN);
                    } else {
                        mTableListAppFile = new ArrayList<>();
                    }
                    for (int i = 0; i < mTableListAppFile.size(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + mTableListAppFile.get(i).getFile_id());
                        if (mTableListAppFile.get(i).getFile_id().equalsIgnoreCase(aFile_id)) {
                            mItemAppFile = mTableListAppFile.get(i);
                            ItemAppFilePos = i;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (mItemAppFile == null));
                    if (mItemAppFile == null) {
                        mItemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                        if (mItemAppFile == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                            // The crash-recover flag comes from the caller here, not from the
                            // activity field.
                            if (aIsCrashRecover) {
                                mItemAppFile = AppUtility.cacheDBHelper.getCachedAppFile(aFile_id);
                            } else {
                                mItemAppFile = AppUtility.baseDBHelper.getAppFile(aFile_id);
                            }
                            if (mItemAppFile == null) {
                                if (mapItemAppFile_Server.size() > 0) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get itemFormAttach from mapItemAppFile_Server");
                                    if (mapItemAppFile_Server.containsKey(aFile_id)) {
                                        mItemAppFile = mapItemAppFile_Server.get(aFile_id);

                                    }
                                }
                            }
                        }
                        if (mItemAppFile == null) {
                            mItemAppFile = new ItemAppFile();
                            mItemAppFile.setFile_id(vals[0]);
                            mItemAppFile.setFile_name(vals[1]);
                            mItemAppFile.setFile_size(vals[2]);
                            mItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(vals[0]));
                            mItemAppFile.setAtt_desc("");
                            mItemAppFile.setFile_cache_path("");
                            mItemAppFile.setFile_job_sn(strJobSN);
                            mItemAppFile.setFile_trace_sn("");
                            mItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
                            mItemAppFile.setFile_form_id(itemJobForm.getForm_id());
                            mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFile.setApp_orderby(0);
                            mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date(System.currentTimeMillis())));
                        }

                    }

                    if (ItemAppFilePos == -1) {
                        mTableListAppFile.add(mItemAppFile);
                    } else {
                        mTableListAppFile.set(ItemAppFilePos, mItemAppFile);
                    }
                    // Put back every time, so a table seen for the first time gets its new list
                    // stored.
                    mapTableItemAppFile.put(aTableSN, mTableListAppFile);
                }

                if (mItemAppFile != null) {
                    if (imageFileUtility != null) {
                        view.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                        view.setEnabled(true);
                        if (vwFileName != null) {
                            vwFileName.setText(mItemAppFile.getFile_name());
                            vwFileName.setVisibility(View.VISIBLE);
                        }
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);
                        vwMain.setVisibility(View.VISIBLE);

                    } else {
                        view.setTag(R.id.tag_file_view_filedata, null);
                        view.setEnabled(false);
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.GONE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);
                        if (vwFileName != null) {
                            vwFileName.setText("");
                        }
                        if (vwFileSize != null) {
                            vwFileSize.setText("");
                        }
                        vwMain.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    view.setEnabled(false);
                    if (vwDelIcon != null)
                        vwDelIcon.setVisibility(View.GONE);
                    if (vwHint != null)
                        vwHint.setVisibility(View.GONE);
                    if (vwFileName != null) {
                        vwFileName.setText("");
                    }
                    if (vwFileSize != null) {
                        vwFileSize.setText("");
                    }
                    vwMain.setVisibility(View.INVISIBLE);
                }

                if (view.getTag(R.id.tag_item_isReadonly) != null) {
                    if (((Boolean) view.getTag(R.id.tag_item_isReadonly)).booleanValue()) {
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.GONE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);

                        if (mItemAppFile != null) {
                            view.setEnabled(true);
                        } else {
                            view.setEnabled(false);
                        }
                    }
                }

            }

        }

        @Override
        public void setTableEdit(ItemDynamicTableRow _itemOwnerRow, ItemDynamicSections _itemOwnerSection, TableLayout _aTableLayout,
                                 TableRow _aTableRow, HashMap<String, ItemDynamicTable> _mapTableValue, boolean _isEditEnable, String _aTableSN, int _btnType) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // true for a new row or for an existing row that is force-locked
            boolean mIsNewOrLockedRow = true, isDefaultCreate = true;

            // The table map from the caller replaces the activity's own before either editor
            // opens.
            mapTableValue = _mapTableValue;
            if (_aTableRow != null) {
                isDefaultCreate = false;
                // For an existing row the locked flag follows the row's ForceLock value "Y".
                mIsNewOrLockedRow = _itemOwnerRow.getRow_ForceLock().equalsIgnoreCase("Y");
            }

            // The title edit icon opens the batch editor; any other button edits a single row.
            if (_btnType == R.id.tag_title_edit_icon) {
                showEidtBatchView(false, _itemOwnerRow, _itemOwnerSection, mIsNewOrLockedRow, _isEditEnable, isDefaultCreate, _aTableSN, _mapTableValue);
            } else {
                showEidtTableRowView(_itemOwnerRow, _itemOwnerSection, mIsNewOrLockedRow, _isEditEnable, isDefaultCreate, _aTableSN);
            }
        }

        @Override
        public void setMapTableImageChange(String aTableSN) {
            // Pending work on the executor is stopped before the table images are reloaded; after
            // shutdownNow the executor accepts no new tasks.
            service.shutdownNow();
            imageAttachRunner.reloadTableImage(aTableSN);
        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> _mapTableValue, HashMap<String, TableLayout> _mapTableObject,
                                        HashMap<String, String> _mapColObjTableSn) {
            mapTableValue = _mapTableValue;
            mapTableObject = _mapTableObject;
            mapColObjTableSn = _mapColObjTableSn;
        }

        @Override
        public void setRadioDataNotFind(String msg) {
            // The passed message is not shown; a fixed no-match text is used instead.
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setQueryExendDBFail(String _Msg) {
            // The failure message is shown cut to at most 100 characters.
            showToastByMaxLen(_Msg, 100);
        }

        @Override
        public void setQRCodeScanOnClick(EditText editText) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // The text box is kept so the scan result can be written into it.
            mEditText = editText;
            showQRcodeScan();
        }

        @Override
        public void setLocateOnClick(EditText editText) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckResult checkResult = checkServerTimeByLastResultOffline(mContext, null);
            boolean isAuto = isTimeZoneAuto(mContext);

            // Punch-time checking applies only when the user has that permission.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                // A manual time zone or a suspicious offline time check blocks the location step;
                // the time check message takes precedence over the time zone one.
                if (!isAuto || (checkResult != null && checkResult.suspicious)) {
                    String Msg = getResources().getString(R.string.err_TimeZoneAutoErr);
                    if (checkResult != null && checkResult.suspicious) {
                        Msg = getLastCheckDecisionErrMsg(mContext, checkResult);
                    }
                    alertDialogHelper.showMessageDialog(
                            getResources().getString(R.string.dlg_ErrorTitle),
                            Msg,
                            false,
                            AlertDialogHelper.MessageType.alert
                    );
                    return;
                }
            }
            // The target text box is saved only after the checks pass, so a blocked click leaves
            // the previous target.
            mEditText = editText;
            getMapLocation(null, MapType.DynamicSetRoadScope);
        }

        //event for Signature
        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems dynamicItem) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            ImageView vw_mView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (vw_mView != null) {
                String resignType = (String) vw_mView.getTag(R.id.tag_sinature_type);
                if (resignType == null) {
                    resignType = "";
                }
                // Sign type "1" may only be signed once the rest of the form is complete.
                if (resignType.equalsIgnoreCase("1")) {
                    if (isWriteFinishWithoutSign()) {
                        showSignature(dynamicItem.getItem_title(), resignType);
                        // The signature view is remembered so the finished signature can be placed
                        // into it.
                        mImageViewSignature = vw_mView;
                    } else {
                        // A number field error is reported first; a table minimum-rows error comes
                        // next, and with neither a plain toast is shown.
                        if (mNumberFieldError != null) {
                            String dialogMsg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish_number) + "\n" + mNumberFieldError.getErrtrace();
                            alertDialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_WarnTitle),
                                    dialogMsg,
                                    false,
                                    AlertDialogHelper.MessageType.alert
                            );
                        } else {
                            String dialogMsg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                            if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                                dialogMsg += "\n" + mTableMinRowsError;
                                alertDialogHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_WarnTitle),
                                        dialogMsg,
                                        false,
                                        AlertDialogHelper.MessageType.alert
                                );
                            } else {
                                showToast(dialogMsg, Gravity.BOTTOM);
                            }
                        }
                    }
                } else {
                    showSignature(dynamicItem.getItem_title(), resignType);
                    mImageViewSignature = vw_mView;
                }
            }
        }
    };

}
