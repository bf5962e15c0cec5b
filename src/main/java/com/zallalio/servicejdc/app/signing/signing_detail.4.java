package com.zallalio.servicejdc.app.signing;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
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
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

//驻点签到表单
public class signing_detail extends AppBaseActivity implements PhotoSelectListener,
        AttachImageHost {
    public static final String TAG = signing_detail.class.getSimpleName();

    View clickedView;
    private LinearLayout contentLayout;
    private AppBaseActivity.ProgressDialogHelper loadingCallback;
    private Dialog dialog;
    private EditText currentEditText;
    private InfoItemAppWaterMarkData waterMarkInfo;
    private ImageView imageViewSecond;
    private ImageView currentImage;
    ImageFileUtility imageFileUtility;
    private Handler uiHandler;
    private AlertDialogHelper alertDialogHelper;
    private ExecutorService executor;
    private Context context;
    private RelateImageLoader dataLoader;
    private AppMain appMain;
    private String errorMessage;
    private ParamCancelDoc cancelParam;
    private Button clearBtn;
    DynamicDataObject dynamicData;
    List pendingItems;
    ItemFormData formData;
    private Button cancelBtn;
    private ItemFormAttach currentFormAttach = null;
    boolean canAttachFile = true;
    private String jobSn = "";
    private String contractCode = "";
    private HashMap dynamicTables = new HashMap<>();
    private HashMap mapTableLabels = new HashMap<>();
    private HashMap formFieldMap = new HashMap<>();
    private HashMap formValueMap = new HashMap<>();
    private List dynamicObjects = new ArrayList<>();
    private List defaultValues = new ArrayList<>();
    private List appValues = new ArrayList<>();
    private List attachList2 = new ArrayList<>();
    private Map formAttachMap = new HashMap<>();
    HashMap appFileAddMap = new HashMap<>();
    List appFileList = new ArrayList<>();
    private Map appFileMap = new HashMap<>();
    private ArrayList delFileList = new ArrayList<>();
    ItemAppFile currentFile = null;
    private boolean canCancelForm = false;
    boolean isDataUpdated = false;
    private HashMap watermarkSettings = new HashMap<>();
    private boolean launchFlag = false;
    private String photoFilePath = null;
    private String[] imagePathArray = null;
    private boolean isFirstLoad = true;
    private boolean batchTableLoaded = false;
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
    private boolean actionPending = false;
    private List imageItems = new ArrayList<>();
    ActivityResultLauncher resultLauncher;

    private DynamicDataObject.DynamicDataListener dynamicDataListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void calcHours(View aTriggerView, boolean aIsFinish) {
        }

        @Override
        public void onDataChage(boolean aIsSetView) {
            // Only a change that redraws the view marks the form dirty. Existing signature data
            // makes the user re-sign, because the signed content has changed.
            if (aIsSetView) {
                if (dynamicData.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);
                }
                dynamicData.setImagesShown(true);
                isDataUpdated = true;
            }
        }

        @Override
        public void onExendDBFileNotFound(String aKey, ArrayList aPendingItems) {
            // The listener may keep changing its own list, so a shallow copy is kept for the later
            // retry after the extended-data error is shown.
            pendingItems = (ArrayList) aPendingItems.clone();
            showExtendErrorFromDataChange(aKey);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "(vwBtnFocus!=null)=" + (dynamicData.getView() != null));
            // The pending view's click is replayed only after a successful lookup. The pending
            // view is cleared and the loading dialog closed whether or not the lookup succeeded.
            if (isSuccess) {
                if (dynamicData.getView() != null) {
                    // The click-time guard is reset first so the replayed click is not dropped as
                    // a too-fast repeat.
                    dynamicData.resetClickTime();
                    dynamicData.getView().performClick();
                }
            }
            dynamicData.clearPendingView();
            closeLoading();
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(signing_detail.this, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onImageItemClear(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onImageItemClear");
            // The loader's queued entry for this image is dropped before the view is cleared, so a
            // late load cannot put the old picture back.
            dataLoader.clearImageItem(imageView);
            clearImageView(imageView, canCancelForm);
        }

        @Override
        public void onTableLoadDataFinish(String aTableID) {
            // Each table that finishes loading reports into the shared initial-load completion
            // check.
            procInitLoadFinish(true);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable s, boolean isCalcHours) {
            // Formula calls are ignored until the dynamic data object exists, since callbacks can
            // arrive during setup.
            if (dynamicData != null)
                dynamicData.runTextChanged(dynamicObjects, formValueMap, view, s.toString(), isCalcHours);
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean hasFocus) {
            if (dynamicData != null)
                dynamicData.runFocusChanged(dynamicObjects, formValueMap, view, hasFocus);
        }

        @Override
        public void setFileItemDetete(View v) {
            if (v != null) {
                clickedView = v;
                // The cleared file is recorded in delFileList by the dynamic data object before
                // the view's file tag is read below.
                dynamicData.clearFileView(v, delFileList);
                ItemAppFile mItemAppFile = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                if (mItemAppFile != null) {
                    // The file is taken out of the pending-add map so a file added and then
                    // deleted in the same session is not saved as new.
                    if (appFileAddMap.containsKey(mItemAppFile.getFile_id())) {
                        appFileAddMap.remove(mItemAppFile.getFile_id());
                    }
                }
                // currentFile is reset so a later pick is not tied to the deleted file.
                currentFile = null;
                isDataUpdated = true;
            }
        }

        @Override
        public void setFileItemObject(View v, String val) {
            // File views hold their child widgets in view tags. Without the main layout tag
            // nothing can be drawn, so the call does nothing.
            LinearLayout relativeLayout = (LinearLayout) v.getTag(R.id.tag_file_view_main_obj);
            if (relativeLayout != null) {
                ItemAppFile mItemAppFile = null;
                if (val != null && !val.equalsIgnoreCase("")) {
                    // The split value is read as [0] file id, [1] file name, [2] size, which are
                    // the indexes used when a record has to be built below.
                    String[] fileValue = dynamicData.splitValue(val);
                    String file_id = (fileValue != null) ? fileValue[0] : "";

                    // The record is looked up in this order: the form's file list, then the file
                    // data already on the view, then the cache database. The database is tried
                    // only once the batch tables have loaded.
                    if (!isEmptyString(file_id)) {
                        if (appFileList != null) {
                            for (ItemAppFile mFile : (List<ItemAppFile>) appFileList) {
                                if (mFile.getFile_id().equalsIgnoreCase(file_id)) {
                                    mItemAppFile = mFile;
                                    break;
                                }
                            }
                        }
                        if (mItemAppFile == null) {
                            mItemAppFile = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                            if (mItemAppFile == null && batchTableLoaded) {
                                mItemAppFile = AppUtility.cacheDBHelper.getAppFile(file_id);
                            }
                        }

                        // When no stored record exists, one is built from the split value alone
                        // and marked as already uploaded, because the id came from saved form
                        // data.
                        if (mItemAppFile == null) {
                            mItemAppFile = new ItemAppFile();
                            mItemAppFile.setFile_id(fileValue[0]);
                            mItemAppFile.setFile_name(fileValue[1]);
                            mItemAppFile.setFile_size(fileValue[2]);
                            mItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(fileValue[0]));
                            mItemAppFile.setAtt_desc("");
                            mItemAppFile.setFile_cache_path("");
                            mItemAppFile.setFile_job_sn(formData.getJob_sn());
                            mItemAppFile.setFile_trace_sn("");
                            mItemAppFile.setFile_form_sn(formData.getForm_sn());
                            mItemAppFile.setFile_form_id(formData.getForm_id());
                            mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.finish.getCode());
                            mItemAppFile.setApp_orderby(0);
                            mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                TextView tvLabel = (TextView) relativeLayout.getTag(R.id.tag_file_view_hint_obj);
                ImageView imgDelView = (ImageView) relativeLayout.getTag(R.id.tag_file_view_delicon_obj);
                TextView tvFileName = (TextView) relativeLayout.getTag(R.id.tag_file_view_filename_obj);
                TextView tvFileSize = (TextView) relativeLayout.getTag(R.id.tag_file_view_filesize_obj);

                if (mItemAppFile != null && imageFileUtility != null) {
                    // A clone goes on the tag so that later edits to the list entry do not
                    // silently change what the view shows.
                    v.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                    if (tvFileName != null) {
                        tvFileName.setText(mItemAppFile.getFile_name());
                        tvFileName.setVisibility(View.VISIBLE);
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText(mItemAppFile.getFile_size());
                        tvFileSize.setVisibility(View.VISIBLE);
                    }
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.VISIBLE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    relativeLayout.setVisibility(View.VISIBLE);

                } else {
                    v.setTag(R.id.tag_file_view_filedata, null);
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.VISIBLE);
                    }
                    if (tvFileName != null) {
                        tvFileName.setText("");
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText("");
                    }
                    relativeLayout.setVisibility(View.INVISIBLE);
                }
                // Read-only views never show the delete icon or hint. They stay clickable only
                // while a file exists, so it can still be opened but an empty slot cannot be
                // filled.
                if (v.getTag(R.id.tag_item_isReadonly) != null &&
                        (boolean) v.getTag(R.id.tag_item_isReadonly)) {
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    if (mItemAppFile != null) {
                        v.setEnabled(true);
                    } else {
                        v.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void setFileItemOnClick(View v) {
            if (v != null) {
                ItemAppFile mItemAppFile = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                // A tap goes through when the view is editable, or when it is read-only but
                // already holds a file that can be opened.
                if (v.getTag(R.id.tag_item_isReadonly) == null ||
                        !(boolean) v.getTag(R.id.tag_item_isReadonly) || mItemAppFile != null) {
                    clickedView = v;
                    currentFile = null;

                    // An existing file is opened through the file process. Picking a new file only
                    // happens for an empty slot.
                    if (mItemAppFile != null) {
                        currentFile = mItemAppFile;
                        callFileProcess(mItemAppFile);
                    } else {
                        if (canAttachFile) {
                            String fileSrcVal = null;
                            if (v.getTag(R.id.tag_file_src_type) instanceof String) {
                                fileSrcVal = (String) v.getTag(R.id.tag_file_src_type);
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);

                            // A missing or unknown source type leaves fileActionType at its
                            // previous value, which starts as file.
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
                            List<String> listPermission = new ArrayList<>();
                            // Write-storage permission is requested only on API 28 and below.
                            // Newer versions go straight to the picker.
                            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) &&
                                    (ContextCompat.checkSelfPermission(context, Manifest.permission.
                                            WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                                listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }

                            if (!listPermission.isEmpty()) {
                                String[] arrPermission = listPermission.toArray(new String[listPermission.size()]);
                                // Request code 7002 marks this permission request. Picking stops
                                // here and has to be started again from the permission result.
                                ActivityCompat.requestPermissions(signing_detail.this,
                                        arrPermission, 7002);
                                return;
                            }
                            doPickFileAction(fileActionType);
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), 80);
                        }
                    }
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View v) {
            dataLoader.triggerShowImage(v, true);
        }

        @Override
        public void setImageItemOnClick(View aItemView, ItemDynamicItems aItem, boolean isTableItem) {
            // State from the previous photo request is reset before each tap, so an old path,
            // attach or watermark cannot leak into the next capture.
            currentFormAttach = null;
            photoFilePath = null;
            imagePathArray = null;
            //watermark物件clear
            if (waterMarkInfo != null && waterMarkInfo.data != null) {
                waterMarkInfo.data.clear();
            }
            launchFlag = false;

            ImageView imageView = aItemView.getTag(R.id.tag_image_view_main) != null ?
                    (ImageView) aItemView.getTag(R.id.tag_image_view_main) : null;
            if (imageView != null) {
                // A missing read-only tag counts as read-only here, so a tap then only previews.
                // The display code treats the same missing tag as editable.
                boolean isReadonly = imageView.getTag(R.id.tag_item_isReadonly) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isReadonly) : true;
                if (!isReadonly) {
                    // Only an empty image slot starts a capture. A slot that already has a picture
                    // opens the preview.
                    if (imageView.getDrawable() == null) {
                        if (canAttachFile) {
                            currentImage = imageView;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setImageItemOnClick.mImageItemData=" + currentImage.getId());

                            //浮水印設定
                            HashMap<String, String> itemAttrs = aItem.getItem_attrsMap();
                            // Absent camera and album watermark settings are filled with their
                            // defaults before being copied into watermarkSettings.
                            if (itemAttrs != null) {
                                if (!itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                                    itemAttrs.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(),
                                            ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                                }
                            }
                            watermarkSettings.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(),
                                    itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));
                            if (!itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                                itemAttrs.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(),
                                        ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                            }
                            watermarkSettings.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(),
                                    itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                            //是否跳過壓縮
                            boolean noCompress = aItemView.getTag(R.id.tag_item_photo_no_compress) != null ?
                                    (boolean) aItemView.getTag(R.id.tag_item_photo_no_compress) : false;
                            boolean isCamera = true;
                            // photo_src "1" means the photo is picked from the album. Any other
                            // value, or none, uses the camera.
                            if (itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()) &&
                                    itemAttrs.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1")) {
                                isCamera = false;
                            }

                            if (watermarkSettings.size() > 0) {
                                // A watermark is prepared only when the camera or album setting is
                                // "Y" (case-insensitive).
                                if ((watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) &&
                                        ((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y")) ||
                                        (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) &&
                                                ((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y"))) {
                                    //拍照時加上浮水印
                                    if (itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                        String waterMarkStr = itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());

                                        // A fresh watermark object replaces the one cleared above,
                                        // built from the item's watermark template string.
                                        waterMarkInfo = new InfoItemAppWaterMarkData();
                                        waterMarkInfo.data.addAll(new ItemAppWaterMark(waterMarkStr).getItemAppWaterMarkData());
                                        if (waterMarkStr != null) {
                                            // launchFlag is set when the template contains the
                                            // "|sys|[location]" token, so a location is fetched
                                            // for the watermark text.
                                            launchFlag = (waterMarkStr.contains("|sys|[location]")) ? true : false;
                                        }
                                    }

                                    //浮水印顏色
                                    if (itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) &&
                                            !itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("")) {
                                        String watermarkColorStr =
                                                aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                        appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save,
                                                watermarkColorStr, true, false);
                                    }
                                    //浮水印字型大小
                                    if (itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) &&
                                            !itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("")) {
                                        String watermarkSizeStr =
                                                aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                                        // The font size is applied only when a watermark object
                                        // exists and the text is numeric. For example "12.5"
                                        // becomes 12.5f, and a non-numeric value is ignored.
                                        if (waterMarkInfo != null && AppUtility.isNumericAndPoint(watermarkSizeStr)) {
                                            waterMarkInfo.watermark_size = Float.parseFloat(watermarkSizeStr);
                                        }
                                    }
                                }
                            }
                            doPickPhotoAction(isCamera, isTableItem, noCompress);
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), 80);
                        }
                    } else {
                        dataLoader.triggerShowImage(imageView, true);
                    }
                } else {
                    dataLoader.triggerShowImage(imageView, true);
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText editText) {
            // Repeated taps within the click-check interval are ignored.
            if (!isClickOverCheckTime(new Date().getTime()))
                return;

            //防止系統時間亂改後進行圖標打卡
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome checkResult = checkServerTimeByLastResultOffline(context, null);
            boolean isAuto = AppBaseActivity.isTimeZoneAuto(context);
            // With the punch-time check permission, location punching is blocked when the time
            // zone is not automatic or the offline server-time check is suspicious.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) &&
                    (!isAuto || (checkResult != null && checkResult.suspicious))) {
                String errMsg = getResources().getString(R.string.err_TimeZoneAutoErr);
                // A suspicious time check replaces the time-zone message with its own, more
                // specific message.
                if (checkResult != null && checkResult.suspicious) {
                    errMsg = getLastCheckDecisionErrMsg(context, checkResult);
                }
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
                return;
            }

            // The edit text is kept so the map result can be written back into the field that
            // asked for it.
            currentEditText = editText;
            getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
        }

        @Override
        public void setMapTableImageChange(String aTableSn) {
            // Image work still running is stopped before the table's queue is cleared, so no stale
            // result lands on the changed table.
            executor.shutdownNow();
            dataLoader.clearTableImageQueue(aTableSn);
        }

        @Override
        public void setMapTableOnChange(HashMap aMapTable, HashMap aMapLabels, HashMap mapFields) {
            // The table, label and field maps are replaced by reference, not merged, with the
            // dynamic data object's current maps.
            dynamicTables = aMapTable;
            mapTableLabels = aMapLabels;
            formFieldMap = mapFields;
        }

        @Override
        public void setQRCodeScanOnClick(EditText editText) {
            // The target field is kept so the scan result is written into it.
            currentEditText = editText;
            showQRcodeScan();
        }

        @Override
        public void setQueryExendDBFail(String aMsg) {
            showToastByMaxLen(aMsg, 100);
        }

        @Override
        public void setRadioDataNotFind(String aSn) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), 80);
        }

        @Override
        public void setSignatureOnClick(View v, ItemDynamicItems itemDynamicItems) {
            ImageView imageView = v.getTag(R.id.tag_image_view_main) != null ? (ImageView) v.getTag(R.id.tag_image_view_main) : null;
            if (imageView != null) {
                String signType = imageView.getTag(R.id.tag_sinature_type) != null ? (String) imageView.getTag(R.id.tag_sinature_type) : "";

                // Signature type "1" may only be signed once the rest of the form is complete.
                // When errorMessage has details, a dialog shows them; otherwise a short toast is
                // used.
                if (signType.equalsIgnoreCase("1")) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isWriteFinishWithoutSign");
                    if (isWriteFinishWithoutSign()) {
                        showSignature(itemDynamicItems.getItem_title(), signType);
                        // imageViewSecond is set after the signature screen is opened. It marks
                        // where the signature result is drawn.
                        imageViewSecond = imageView;
                    } else {
                        String msg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                        if (!AppUtility.isEmptyString(errorMessage)) {
                            msg += "\n" + errorMessage;
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                    msg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            showToast(msg, 80);
                        }
                    }
                } else {
                    showSignature(itemDynamicItems.getItem_title(), signType);
                    imageViewSecond = imageView;
                }
            }
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow aRowData, ItemDynamicSections aSection,
                                 TableLayout aTable, TableRow aRow, HashMap aMapTable,
                                 boolean aCanEdit, String aTableSN, int aActionType) {
            boolean canAdd = true;
            boolean canDelete = true;
            dynamicTables = aMapTable;
            // An existing row cannot be added to or deleted. Only a force-lock value of "Y" turns
            // adding back on.
            if (aRow != null) {
                canAdd = false;
                canDelete = false;
                if (aRowData.getRow_ForceLock().equalsIgnoreCase("Y")) {
                    canAdd = true;
                }
            }
            // The title edit icon opens the batch editor. Any other action opens the single-row
            // editor.
            if (aActionType == R.id.tag_title_edit_icon) {
                showEidtBatchView(false, aRowData, aSection, canAdd, aCanEdit, canDelete, aTableSN, aMapTable);
            } else {
                showEidtTableRowView(aRowData, aSection, canAdd, aCanEdit, canDelete, aTableSN);
            }
        }

        @Override
        public void setTableImageOnClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (v != null));
            ImageView imageView = v.getTag(R.id.tag_image_view_main) != null ? (ImageView) v.getTag(R.id.tag_image_view_main) : null;

            // When the loader handles the tap through its item-source fallback, the normal preview
            // is skipped.
            if (!dataLoader.forceItemSourceFallback(imageView))
                if (imageView != null) {
                    dataLoader.triggerShowImage(imageView, true);
                }
        }

        @Override
        public void showFixedImage(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = "
                    + (imageView == null));

            if (imageView != null) {
                String fileID = imageView.getTag(R.id.tag_fixed_img_file_id) != null ?
                        (String) imageView.getTag(R.id.tag_fixed_img_file_id) : null;
                // Fixed images need a file id tag. Without one the view is left untouched.
                if (fileID != null && !fileID.equalsIgnoreCase("")) {
                    String path = imageFileUtility.getBigPhotoPath() + "/" + fileID;
                    ItemFormAttach itemFormAttach = new ItemFormAttach();
                    itemFormAttach.setFile_id(fileID);
                    itemFormAttach.setForm_sn(formData.getForm_sn());
                    itemFormAttach.setForm_id(formData.getForm_id());
                    itemFormAttach.setReply_user_id(formData.getReply_user_id());
                    itemFormAttach.setAtt_path(fileID);
                    itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(fileID));
                    itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(fileID));
                    itemFormAttach.setAtt_desc("");
                    itemFormAttach.setApp_is_download("N");
                    itemFormAttach.setApp_is_download_tb("N");
                    itemFormAttach.setApp_is_upload("Y");
                    itemFormAttach.setApp_sourcepath("");

                    // When the full-size file is already cached, its small drawable is shown and
                    // the attach is marked downloaded. Otherwise a load is queued.
                    if (ImageFileUtility.fileExists(path)) {
                        imageView.setImageDrawable(imageFileUtility.getSmallDrawable(fileID));
                        itemFormAttach.setApp_is_download("Y");
                        itemFormAttach.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        itemLoadImage.setItemAtt(itemFormAttach);
                        itemLoadImage.setView(imageView);

                        try {
                            // The drawable here is not used. The call only tests for running out
                            // of memory, to pick the starting load status.
                            ContextCompat.getDrawable(context, R.drawable.loadingimg);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError e) {
                            ContextCompat.getDrawable(context, R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        // tag_img_load_id is the item's index in imageItems, taken before the add.
                        // For example, with 3 queued items the new one gets "3".
                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageItems.size()));
                        imageItems.add(itemLoadImage);
                    }
                    imageView.setTag(R.id.tag_image_data, itemFormAttach);
                }
            }
        }

        @Override
        public void showImageItem(View view, String aFileID) {
            TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(traceType, TAG, "showImageItem.aFileID=" + aFileID);

            ImageView imageView = view.getTag(R.id.tag_image_view_main) != null ?
                    (ImageView) view.getTag(R.id.tag_image_view_main) : null;
            // Images with an item-source tag are drawn by the loader instead of here.
            String tableItemSrc = (imageView != null) ?
                    (String) imageView.getTag(R.id.tag_item_source) : "";
            if (!AppUtility.isEmptyString(tableItemSrc)) {
                dataLoader.showImageDefault(imageView, view, aFileID, batchTableLoaded);
                return;
            }

            if (imageView != null) {
                ImageView imgDelView = (ImageView) imageView.getTag(R.id.tag_image_view_delicon);
                TextView tvText = (TextView) imageView.getTag(R.id.tag_image_view_text);
                TextView tvOriginal = (TextView) imageView.getTag(R.id.tag_image_view_original);

                boolean isHidden = imageView.getTag(R.id.tag_item_isHidden) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isHidden) : false;
                boolean isReadonly = imageView.getTag(R.id.tag_item_isReadonly) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isReadonly) : false;
                TraceUtility.traceData(traceType, TAG, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(traceType, TAG, "showImageItem.isReadonly=" + isReadonly);

                ItemFormAttach itemFormAttach = null;
                // The attach is looked up in this order: the form's attach list, then the view's
                // tag, then the cache database once batch tables have loaded. If none is found, a
                // not-yet-downloaded record is built from the id.
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    for (int i = 0; attachList2 != null && i < attachList2.size(); ++i) {
                        ItemFormAttach itemAttach = (ItemFormAttach) attachList2.get(i);
                        if (itemAttach.getFile_id().equalsIgnoreCase(aFileID)) {
                            itemFormAttach = itemAttach;
                            break;
                        }
                    }
                    if (itemFormAttach == null) {
                        itemFormAttach = (ItemFormAttach) imageView.getTag(R.id.tag_image_data);
                        if (itemFormAttach == null && batchTableLoaded) {
                            itemFormAttach = AppUtility.cacheDBHelper.getFormAttach(aFileID);
                        }
                    }
                    if (itemFormAttach == null) {
                        itemFormAttach = new ItemFormAttach();
                        itemFormAttach.setFile_id(aFileID);
                        itemFormAttach.setForm_sn(formData.getForm_sn());
                        itemFormAttach.setForm_id(formData.getForm_id());
                        itemFormAttach.setReply_user_id(formData.getReply_user_id());
                        itemFormAttach.setAtt_path("");
                        itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
                        itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
                        itemFormAttach.setAtt_desc("");
                        itemFormAttach.setApp_is_download("N");
                        itemFormAttach.setApp_is_download_tb("N");
                        itemFormAttach.setApp_is_upload("Y");
                        itemFormAttach.setApp_sourcepath("");

                        imageView.setTag(R.id.tag_image_data, itemFormAttach);
                    }
                }
                if (itemFormAttach != null) {
                    // A picture not yet downloaded is queued for loading only when the item is
                    // visible. Hidden items keep their data without a download.
                    if (!itemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
                        TraceUtility.traceData(traceType, TAG, "Picture is not download!");
                        if (!isHidden) {
                            ItemLoadImage itemLoadImage = new ItemLoadImage();
                            itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                            itemLoadImage.setItemAtt(itemFormAttach);
                            itemLoadImage.setView(imageView);

                            try {
                                // A local path or a downloaded thumbnail means the queued item
                                // starts as finished; otherwise it starts with no status.
                                if (!itemFormAttach.getAtt_path().equalsIgnoreCase("") ||
                                        itemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                                    imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path());
                                    itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                } else {
                                    ContextCompat.getDrawable(context, R.drawable.loadingimg);
                                    itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                                }
                            } catch (OutOfMemoryError e) {
                                ContextCompat.getDrawable(context, R.drawable.loadfail);
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                            }
                            imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageItems.size()));
                            imageItems.add(itemLoadImage);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "[Add to List] mItemLoadImage.getItemAtt(): " + new Gson().toJson(itemLoadImage.getItemAtt()));
                        }
                    }
                    if (!itemFormAttach.getAtt_path().equalsIgnoreCase("")) {
                        TraceUtility.traceData(traceType, TAG, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        String path = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
                        // The full-size file must exist on disk before the small drawable is
                        // shown. Until then a loading placeholder stands in.
                        if (ImageFileUtility.fileExists(path)) {
                            imageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                            imageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                            if (tvOriginal != null) {
                                // The "original" marker appears only when the cached file is the
                                // original full-size photo.
                                if (imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path())) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loadingimg));
                            if (tvOriginal != null) {
                                tvOriginal.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loadingimg));
                        if (tvOriginal != null) {
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.VISIBLE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                } else {
                    clearImageView(imageView);
                }
                // Hidden items are always disabled with their text shown. Read-only items stay
                // enabled only while an attachment exists.
                if (isHidden) {
                    TraceUtility.traceData(traceType, TAG, "showImageItem.tvText=" + tvText.getText());
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    tvText.setVisibility(View.VISIBLE);
                    view.setEnabled(false);
                } else if (isReadonly) {
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                    if (itemFormAttach != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void showTableFileItem(View view, String aTableSN, String aFileID, boolean aIsFromDB) {
            LinearLayout relativeLayout = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            ItemAppFile itemAppFile = null;
            if (relativeLayout != null) {
                TextView tvLabel = (TextView) relativeLayout.getTag(R.id.tag_file_view_hint_obj);
                ImageView imgDelView = (ImageView) relativeLayout.getTag(R.id.tag_file_view_delicon_obj);
                TextView tvFileName = (TextView) relativeLayout.getTag(R.id.tag_file_view_filename_obj);
                TextView tvFileSize = (TextView) relativeLayout.getTag(R.id.tag_file_view_filesize_obj);

                List list;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    String[] fileValue = dynamicData.splitValue(aFileID);
                    String file_id = (fileValue != null) ? fileValue[0] : "";
                    // appFileMap keeps one list per table serial. A file id already in it is
                    // replaced in place, and a new one is appended, so each id appears once.
                    if (appFileMap.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aTableSN);
                        list = (List) appFileMap.get(aTableSN);
                    } else {
                        list = new ArrayList();
                    }
                    int i = -1;
                    for (int j = 0; j < list.size(); ++j) {
                        ItemAppFile itemAppFile2 = (ItemAppFile) list.get(j);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + itemAppFile2.getFile_id());
                        if (itemAppFile2.getFile_id().equalsIgnoreCase(file_id)) {
                            i = j;
                            itemAppFile = itemAppFile2;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (itemAppFile == null));
                    if (itemAppFile == null) {
                        itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                        // The cache database is queried only when the caller says the value came
                        // from it.
                        if (itemAppFile == null && aIsFromDB) {
                            itemAppFile = AppUtility.cacheDBHelper.getAppFile(file_id);
                        }
                        if (itemAppFile == null) {
                            itemAppFile = new ItemAppFile();
                            itemAppFile.setFile_id(fileValue[0]);
                            itemAppFile.setFile_name(fileValue[1]);
                            itemAppFile.setFile_size(fileValue[2]);
                            itemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(fileValue[0]));
                            itemAppFile.setAtt_desc("");
                            itemAppFile.setFile_cache_path("");
                            itemAppFile.setFile_job_sn(formData.getJob_sn());
                            itemAppFile.setFile_trace_sn("");
                            itemAppFile.setFile_form_sn(formData.getForm_sn());
                            itemAppFile.setFile_form_id(formData.getForm_id());
                            itemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.finish.getCode());
                            itemAppFile.setApp_orderby(0);
                            itemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                    if (i == -1) {
                        list.add(itemAppFile);
                    } else {
                        list.set(i, itemAppFile);
                    }
                    appFileMap.put(aTableSN, list);
                }
                // Table file slots are enabled only while a record exists, which keeps empty slots
                // from opening a picker.
                if (itemAppFile != null && imageFileUtility != null) {
                    view.setTag(R.id.tag_file_view_filedata, itemAppFile.buildClone());
                    view.setEnabled(true);

                    if (tvFileName != null) {
                        tvFileName.setText(itemAppFile.getFile_name());
                        tvFileName.setVisibility(View.VISIBLE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    view.setEnabled(false);

                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    if (tvFileName != null) {
                        tvFileName.setText("");
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText("");
                    }
                    relativeLayout.setVisibility(View.INVISIBLE);
                }
                if (view.getTag(R.id.tag_item_isReadonly) != null &&
                        (boolean) view.getTag(R.id.tag_item_isReadonly)) {
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    if (itemAppFile != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void showTableImageItem(View view, String aTableSN, String aFileID, boolean aIsFromDB) {
            TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(traceType, TAG, "showTableImageItem.aFileID=" + aFileID);

            ImageView imageView = view.getTag(R.id.tag_image_view_main) != null ?
                    (ImageView) view.getTag(R.id.tag_image_view_main) : null;
            String tableItemSrc = (imageView != null) ?
                    (String) imageView.getTag(R.id.tag_item_source) : "";
            // Table images with an item-source tag are handled by the loader.
            if (!AppUtility.isEmptyString(tableItemSrc)) {
                dataLoader.showTableImageDefault(view, aTableSN, aFileID, aIsFromDB);
                return;
            }

            TraceUtility.traceData(traceType, TAG, "showTableImageItem.imageView is null=" + (imageView == null));
            if (imageView != null) {
                boolean isHidden = imageView.getTag(R.id.tag_item_isHidden) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isHidden) : false;
                boolean isReadonly = imageView.getTag(R.id.tag_item_isReadonly) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isReadonly) : false;
                TraceUtility.traceData(traceType, TAG, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(traceType, TAG, "showImageItem.isReadonly=" + isReadonly);

                ItemFormAttach itemFormAttach = null;
                if (!isEmptyString(aFileID)) {
                    TraceUtility.traceData(traceType, TAG, "showTableImageItem.itemFormAttach is null=" + true);
                    // 圖片上暫存的附件資料，檔案不符時不採用
                    ItemFormAttach tagAttach = (ItemFormAttach) imageView.getTag(R.id.tag_image_data);
                    // A view may keep attach data from an earlier file. That data is used only if
                    // its file id matches, ignoring case.
                    if (tagAttach != null && (isEmptyString(tagAttach.getFile_id()) ||
                            !isStringEqualsIgnoreCase(tagAttach.getFile_id(), aFileID))) {
                        tagAttach = null;
                    }

                    List list;
                    if (formAttachMap.containsKey(aTableSN)) {
                        TraceUtility.traceData(traceType, TAG, "showTableImageItem.mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                        list = (List) formAttachMap.get(aTableSN);
                    } else {
                        list = new ArrayList();
                    }

                    int i = -1;
                    for (int j = 0; j < list.size(); ++j) {
                        ItemFormAttach itemAttach = (ItemFormAttach) list.get(j);
                        TraceUtility.traceData(traceType, TAG, "showTableImageItem.itemAttach.getFile_id()=" + itemAttach.getFile_id());
                        if (itemAttach.getFile_id().equalsIgnoreCase(aFileID)) {
                            i = j;
                            itemFormAttach = itemAttach;
                            TraceUtility.traceData(traceType, TAG, "showTableImageItem.Set itemFormAttach=" + itemFormAttach.getAtt_path());
                            break;
                        }
                    }

                    // A matching tag attach takes precedence over the table list entry and
                    // overwrites it, so unsaved changes on the view are kept.
                    if (tagAttach == null) {
                        tagAttach = itemFormAttach;
                    } else {
                        TraceUtility.traceData(traceType, TAG, "showTableImageItem.Set itemFormAttach=" + tagAttach.getAtt_path());
                        if (i != -1) {
                            list.set(i, tagAttach);
                            formAttachMap.put(aTableSN, list);
                        }
                    }

                    TraceUtility.traceData(traceType, TAG, "showTableImageItem.itemFormAttach is null=" + (tagAttach == null));
                    // The cache database is a last resort, used only for values loaded from it.
                    if (tagAttach == null && aIsFromDB) {
                        tagAttach = AppUtility.cacheDBHelper.getFormAttach(aFileID);
                    }

                    TraceUtility.traceData(traceType, TAG, "showTableImageItem.itemFormAttach2 is null=" + (tagAttach == null));
                    if (tagAttach != null && imageFileUtility != null) {
                        TraceUtility.traceData(traceType, TAG, "Set itemFormAttach=" + tagAttach.getAtt_path());
                        imageView.setTag(R.id.tag_image_data, tagAttach.buildClone());
                        imageView.setImageDrawable(imageFileUtility.getSmallDrawable(tagAttach.getAtt_path()));

                    } else {
                        tagAttach = new ItemFormAttach();
                        tagAttach.setFile_id(aFileID);
                        tagAttach.setForm_sn(formData.getForm_sn());
                        tagAttach.setForm_id(formData.getForm_id());
                        tagAttach.setReply_user_id(formData.getReply_user_id());
                        tagAttach.setAtt_path("");
                        tagAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
                        tagAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
                        tagAttach.setAtt_desc("");
                        tagAttach.setApp_is_download("N");
                        tagAttach.setApp_is_download_tb("N");
                        tagAttach.setApp_is_upload("Y");
                        tagAttach.setApp_sourcepath("");

                        imageView.setTag(R.id.tag_image_data, tagAttach);
                    }

                    // A visible image that is not yet downloaded gets queued with its table
                    // serial, and processing is started at once.
                    if (!tagAttach.getApp_is_download().equalsIgnoreCase("Y") && !isHidden) {
                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                        itemLoadImage.setItemAtt(tagAttach);
                        itemLoadImage.setView(imageView);
                        try {
                            if (!tagAttach.getAtt_path().equalsIgnoreCase("") ||
                                    tagAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            } else {
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            }
                        } catch (OutOfMemoryError e) {
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        itemLoadImage.setTable_sn(aTableSN);

                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageItems.size()));
                        imageItems.add(itemLoadImage);
                        dataLoader.startImageProcess();
                    }
                    // The attach is written back to the table's list. Existing entries are updated
                    // in place and new ids appended.
                    if (i == -1) {
                        list.add(tagAttach);
                    } else {
                        list.set(i, tagAttach);
                    }
                    formAttachMap.put(aTableSN, list);
                    itemFormAttach = tagAttach;
                }
                if (itemFormAttach != null) {
                    if (!itemFormAttach.getAtt_path().equalsIgnoreCase("")) {
                        TraceUtility.traceData(traceType, TAG, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        String path = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
                        if (ImageFileUtility.fileExists(path)) {
                            imageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                            imageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loadingimg));
                        }
                    } else {
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loadingimg));
                    }
                } else {
                    clearImageView(imageView);
                }
                // Hidden table images are disabled. Read-only ones stay clickable only while an
                // attachment exists, so it can still be viewed.
                if (isHidden) {
                    view.setEnabled(false);
                } else if (isReadonly) {
                    if (itemFormAttach != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }
    };

}
