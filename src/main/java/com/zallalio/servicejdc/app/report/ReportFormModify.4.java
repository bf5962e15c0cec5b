package com.zallalio.servicejdc.app.report;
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
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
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

import com.zallalio.servicejdc.app.report.AttachmentListener;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

/**
 * Form editing screen for one job form. It receives result and attachment callbacks and owns the
 * per-table state that the dynamic form builder reports back through mDynamicDataObjectListener.
 */
public class ReportFormModify
        extends AppBaseActivity
        implements ActivityResultListener, AttachmentListener
{
    public static final String TAG;

    private Context mContext;
    private AppMain appMain;
    private ImageFileUtility imageFileUtility;
    private RelateImageLoader imageAttachRunner;
    private DynamicDataObject dynamicDataObject;
    private AlertDialogHelper alertDialogHelper;
    private EditText mEditText;
    private ImageView mImageViewSignature, mImageViewPhoto;
    private View mFileView;
    /**
     * These three table maps are swapped out wholesale by setMapTableOnChange and setTableEdit, so
     * never keep a reference to the old map across a callback.
     */
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, TableLayout>    mapTableObject = new HashMap<>();
    private HashMap<String, String>         mapColObjTableSn = new HashMap<>();
    /**
     * mapObjectIdx and lstObject are passed together to the formula runners, so they must describe
     * the same set of dynamic objects.
     */
    private HashMap<String,Integer>         mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject>         lstObject = new ArrayList<>();

    private ItemFormData itemFormData;
    private String strJobSN, strFormID, strFormSN;

    /**
     * Holds the image attachment being worked on. It is reset to null at the start of every image
     * click, before the picker opens.
     */
    private ItemFormAttach gItemFormAttach = null;
    /**
     * When false, both file and image clicks show the "cannot attach" toast instead of opening a
     * picker.
     */
    boolean isCanAttachFile = true;
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    /**
     * Per-table attachment lists keyed by table serial number. A table's list is created on first
     * use in showTableImageItem.
     */
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    /**
     * Files added in this session, keyed by file id. Deleting a file view removes its entry so it
     * is not treated as a new file.
     */
    private HashMap<String,ItemAppFile> mapItemAppFileAdd = new HashMap<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    /**
     * Per-table file lists keyed by table serial number, filled lazily by showTableFileItem in the
     * same way as mapTableAttach.
     */
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    /**
     * Deleted file ids are collected here by clearFileView when a file view is cleared.
     */
    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ItemAppFile gItemAppFile = null;

    /**
     * When set, signing shows this number-field error in a dialog instead of the generic "not
     * finished" message.
     */
    private ItemAppStatus mNumberFieldError;
    private String mTableMinRowsError;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    /**
     * Set whenever a file is removed or form data changes.
     */
    private boolean isDataUpdate = false;

    /**
     * Watermark camera and album flags for the current photo pick. Entries are overwritten on each
     * click and never cleared, so a key missing now can still hold an earlier value.
     */
    private HashMap<String,String> mapAttrWMSrc = new HashMap<>();
    /**
     * True only when the watermark definition contains the location placeholder. It is reset on
     * every image click.
     */
    private boolean isHasLocation = false;
    private String                sGetPhotoItemPath = null;
    private String[]              sGetPhotoItemPathArray = null;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    /**
     * Image load queue. The tag_img_load_id tag on a view stores that view's index here, so
     * entries must only be appended and never removed or reordered.
     */
    private List<ItemLoadImage>      lstItemLoadImage = new ArrayList<>();
    private ExecutorService          service;
    /**
     * Defaults to file. It only changes when a file view carries a matching source tag, and
     * otherwise keeps the last value chosen.
     */
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

    /**
     * Callbacks from DynamicDataObject. They keep this activity's table, file and image state in
     * step with the views the builder creates.
     */
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataListener()
    {
        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> aTableValue, HashMap<String, TableLayout> aTableObject, HashMap<String, String> aColObjTableSn)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMapTableOnChange");
            mapTableValue = aTableValue;
            mapTableObject = aTableObject;
            mapColObjTableSn = aColObjTableSn;
        }

        @Override
        public void setMapTableImageChange(String aValue)
        {
            // The running image executor is stopped with shutdownNow before the loader handles the
            // change, so pending loads for the old table images do not finish onto views that are
            // being replaced.
            service.shutdownNow();
            imageAttachRunner.onMapTableImageChange(aValue);
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow row, ItemDynamicSections sections, TableLayout aTableLayout, TableRow aClickedRow, HashMap<String, ItemDynamicTable> aTableValue, boolean allowEdit, String aTableSN, int aBtnClickId)
        {
            // Takes the builder's latest table map before opening any editor, so the editor sees
            // current values.
            mapTableValue = aTableValue;
            boolean isRowEditable = false;
            boolean isRowLocked = false;
            // A non-null clicked row means an existing row. Only rows whose force-lock flag is "Y"
            // become editable, and all other existing rows stay read-only. A null row means a new
            // row, which is both editable and locked.
            if (aClickedRow != null)
            {
                if (row.getRow_ForceLock().equalsIgnoreCase("Y"))
                {
                    isRowEditable = true;
                    isRowLocked = false;
                }
            } else {
                isRowEditable = true;
                isRowLocked = true;
            }

            // The title edit icon opens the batch editor, passing false as its first argument. Any
            // other button opens the single-row editor.
            if (aBtnClickId == R.id.tag_title_edit_icon)
            {
                showEidtBatchView(false, row, sections, isRowEditable, allowEdit, isRowLocked, aTableSN, aTableValue);
            } else {
                showEidtTableRowView(row, sections, isRowEditable, allowEdit, isRowLocked, aTableSN);
            }
        }

        // Intentionally empty; this screen does no hours calculation.
        @Override
        public void calcHours(View view, boolean isTableCol)
        {
        }

        @Override
        public void setFileItemDetete(View aFileView)
        {
            // Clears the view and records deleted ids first. The id is then read from the view tag
            // to drop a file added in this session, so removing a file that was added and then
            // deleted leaves no new upload behind.
            if (aFileView != null)
            {
                mFileView = aFileView;
                dynamicDataObject.clearFileView(aFileView, lstDelAppFile);
                ItemAppFile itemAppFile = (ItemAppFile) aFileView.getTag(R.id.tag_file_view_filedata);
                if (itemAppFile != null && mapItemAppFileAdd.containsKey(itemAppFile.getFile_id()))
                    mapItemAppFileAdd.remove(itemAppFile.getFile_id());
                // Clears the current file so a later result cannot be applied to the deleted view.
                gItemAppFile = null;
                isDataUpdate = true;
            }
        }

        @Override
        public void setFileItemOnClick(View aFileView)
        {
            if (aFileView != null)
            {
                ItemAppFile itemAppFile = (ItemAppFile) aFileView.getTag(R.id.tag_file_view_filedata);
                // Reacts when the view is editable or already holds a file. A read-only view with
                // a file can still be opened, while a read-only empty view ignores the click.
                if (aFileView.getTag(R.id.tag_item_isReadonly) == null ||
                    !(boolean)aFileView.getTag(R.id.tag_item_isReadonly) ||
                    itemAppFile != null)
                {
                    mFileView = aFileView;
                    gItemAppFile = null;
                    // An empty view starts a pick. A filled view opens its file through
                    // callFileProcess.
                    if (itemAppFile == null)
                    {
                        if (isCanAttachFile)
                        {
                            String fileSrcVal = null;
                            if (aFileView.getTag(R.id.tag_file_src_type) instanceof String)
                            {
                                fileSrcVal = (String)aFileView.getTag(R.id.tag_file_src_type);
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);
                            // Only the exact type strings both, video and file change the action.
                            // An unknown or missing tag keeps the previous fileActionType.
                            if (fileSrcVal != null)
                            {
                                if (fileSrcVal.equals(AppUtilityEnum.FileActionType.both.getType()))
                                {
                                    fileActionType = AppUtilityEnum.FileActionType.both;
                                }
                                else if (fileSrcVal.equals(AppUtilityEnum.FileActionType.video.getType()))
                                {
                                    fileActionType = AppUtilityEnum.FileActionType.video;
                                }
                                else if (fileSrcVal.equals(AppUtilityEnum.FileActionType.file.getType()))
                                {
                                    fileActionType = AppUtilityEnum.FileActionType.file;
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileActionType: " + fileActionType.getCode());
                            List<String> mpy = new ArrayList<>();
                            // The write-storage permission is only requested on API 28 (P) and
                            // below. Newer versions skip it and go straight to the picker.
                            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) &&
                                    (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                                mpy.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (!mpy.isEmpty())
                            {
                                String[] permissions = new String[mpy.size()];
                                permissions = mpy.toArray(permissions);
                                // While permission is pending, the pick does not start here. 7002
                                // is the request code passed with the request.
                                ActivityCompat.requestPermissions(ReportFormModify.this, permissions, 7002);
                            }
                            else
                            {
                                doPickFileAction(fileActionType);
                            }
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        }
                    } else {
                        gItemAppFile = itemAppFile;
                        callFileProcess(gItemAppFile);
                    }
                }
            }
        }

        @Override
        public void setFileItemObject(View aFileView, String aFileID)
        {
            // The display parts are looked up from view tags, and every part may be absent, so
            // each one is null-checked separately.
            LinearLayout mainObj = (LinearLayout) aFileView.getTag(R.id.tag_file_view_main_obj);
            if (mainObj != null)
            {
                TextView hintObj = (TextView) mainObj.getTag(R.id.tag_file_view_hint_obj);
                ImageView deleteIconObj = (ImageView) mainObj.getTag(R.id.tag_file_view_delicon_obj);
                TextView fileNameObj = (TextView) mainObj.getTag(R.id.tag_file_view_filename_obj);
                TextView fileSizeObj = (TextView) mainObj.getTag(R.id.tag_file_view_filesize_obj);

                ItemAppFile item_appfile = null;
                // aFileID is a packed value. splitValue yields [id, name, size], and the new-file
                // branch below reads all three positions.
                if (aFileID != null && !isEmptyString(aFileID))
                {
                    // 拆出檔案編號、檔名與大小
                    String[] infoAry = dynamicDataObject.splitValue(aFileID);
                    String fileID = "";
                    if (infoAry != null)
                        fileID = infoAry[0];

                    if (!isEmptyString(fileID))
                    {
                        // Lookup order: files already loaded, then the view's own tag, then the
                        // database, and finally a new placeholder item built from the packed
                        // value.
                        if (lstItemAppFile != null)
                        {
                            for (ItemAppFile itemAppFile : lstItemAppFile)
                            {
                                if (itemAppFile.getFile_id().equalsIgnoreCase(fileID))
                                {
                                    item_appfile = itemAppFile;
                                    break;
                                }
                            }
                        }

                        if (item_appfile == null)
                        {
                            item_appfile = (ItemAppFile) aFileView.getTag(R.id.tag_file_view_filedata);
                            if (item_appfile == null)
                            {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                                item_appfile = AppUtility.baseDBHelper.getItemAppFile(fileID);
                            }
                        }

                        if (item_appfile == null)
                        {
                            // The placeholder is marked as waiting for upload, with order 0 and
                            // the current time. It is tied to this form's job, form sn and form
                            // id.
                            item_appfile = new ItemAppFile();
                            //Set value
                            item_appfile.setFile_id(infoAry[0]);
                            item_appfile.setFile_name(infoAry[1]);
                            item_appfile.setFile_size(infoAry[2]);
                            item_appfile.setAtt_url(AppUtility.dataprocess.getAttachUrl(infoAry[0]));
                            item_appfile.setAtt_desc("");
                            item_appfile.setFile_cache_path("");
                            item_appfile.setFile_job_sn(strJobSN);
                            item_appfile.setFile_trace_sn("");
                            item_appfile.setFile_form_sn(strFormSN);
                            item_appfile.setFile_form_id(strFormID);
                            item_appfile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            item_appfile.setApp_orderby(0);
                            item_appfile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                // A file is only shown when imageFileUtility exists. Without it the view is
                // treated as empty even when an item was found.
                if (item_appfile != null && imageFileUtility != null)
                {
                    // 顯示附件
                    aFileView.setTag(R.id.tag_file_view_filedata, item_appfile.buildClone());
                    if (fileNameObj != null)
                    {
                        fileNameObj.setText(item_appfile.getFile_name());
                        fileNameObj.setVisibility(View.VISIBLE);
                    }
                    if (fileSizeObj != null)
                    {
                        fileSizeObj.setText(item_appfile.getFile_size());
                        fileSizeObj.setVisibility(View.VISIBLE);
                    }
                    if (deleteIconObj != null)
                    {
                        deleteIconObj.setVisibility(View.VISIBLE);
                    }
                    if (hintObj != null)
                    {
                        hintObj.setVisibility(View.GONE);
                    }
                    mainObj.setVisibility(View.VISIBLE);
                } else {
                    //不顯示附件
                    aFileView.setTag(R.id.tag_file_view_filedata, null);
                    if (deleteIconObj != null)
                    {
                        deleteIconObj.setVisibility(View.GONE);
                    }
                    if (hintObj != null)
                    {
                        hintObj.setVisibility(View.VISIBLE);
                    }
                    if (fileNameObj != null)
                    {
                        fileNameObj.setText("");
                    }
                    if (fileSizeObj != null)
                    {
                        fileSizeObj.setText("");
                    }
                    // INVISIBLE rather than GONE keeps the row's space in the layout.
                    mainObj.setVisibility(View.INVISIBLE);
                }

                // Read-only overrides the branches above by hiding the delete icon and hint. The
                // view stays clickable only when a file exists, so it can still be opened.
                if (aFileView.getTag(R.id.tag_item_isReadonly) != null && (boolean)aFileView.getTag(R.id.tag_item_isReadonly))
                {
                    if (deleteIconObj != null)
                        deleteIconObj.setVisibility(View.GONE);
                    if (hintObj != null)
                        hintObj.setVisibility(View.GONE);
                    if (item_appfile != null) {
                        aFileView.setEnabled(true);
                    } else {
                        aFileView.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View view)
        {
            if (view != null)
            {
                imageAttachRunner.triggerShowImage(view, true);
            }
        }

        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems aParamJObj, boolean origSize)
        {
            // Clears state from any earlier pick before reading this item's attributes, so
            // watermark data and location never carry over from another image.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null)
            {
                infoItemAppWaterMarkData.data.clear();
            }
            isHasLocation = false;

            ImageView rtv = (ImageView) view.getTag(R.id.tag_image_view_main);
            // A missing read-only tag counts as read-only, so an untagged image can only be
            // viewed.
            if (rtv != null)
            {
                boolean isReadonly = true;
                if (rtv.getTag(R.id.tag_item_isReadonly) != null)
                {
                    isReadonly = (boolean) rtv.getTag(R.id.tag_item_isReadonly);
                }
                if (isReadonly)
                {
                    imageAttachRunner.triggerShowImage(rtv, true);
                } else {
                    // An image with no drawable yet starts a pick. An image that already shows
                    // something opens the viewer instead.
                    if (rtv.getDrawable() == null)
                    {
                        if (isCanAttachFile)
                        {
                            mImageViewPhoto = rtv;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "setImageItemOnClick.mImageItemData=" + mImageViewPhoto.getId());

                            Map<String, String> aAttrMap = aParamJObj.getItem_attrsMap();
                            //檢查水浮水印相機
                            if (aAttrMap != null && !aAttrMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()))
                            {
                                aAttrMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                            }
                            mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), aAttrMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));

                            //檢查水浮水印相簿
                            if (!aAttrMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()))
                            {
                                aAttrMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                            }
                            mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), aAttrMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                            boolean isJustPhoto = true;
                            // photo_src "1" allows choosing from the album as well. Any other
                            // value or no value means camera only.
                            if (aAttrMap.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()))
                            {
                                String sPhotoSrc = aAttrMap.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode());
                                if (sPhotoSrc.equalsIgnoreCase("1"))
                                {
                                    isJustPhoto = false;
                                }
                            }

                            // Watermark details are built only when the camera or album flag is
                            // "Y".
                            if (mapAttrWMSrc.size() > 0 && ((mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y")) ||
                                                            (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y"))))
                            {
                                if (aAttrMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode()))
                                {
                                    String sWaterMark = aAttrMap.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                    infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                    ItemAppWaterMark itemAppWaterMark = new ItemAppWaterMark(sWaterMark);
                                    infoItemAppWaterMarkData.data.addAll(itemAppWaterMark.getItemAppWaterMarkData());
                                    // Location is needed only when the watermark text contains the
                                    // system location placeholder.
                                    if (sWaterMark != null)
                                        isHasLocation = sWaterMark.contains("|sys|[location]");
                                }

                                DynamicDataObject.DynamicObjectAttr watermark_color = DynamicDataObject.DynamicObjectAttr.watermark_color;
                                //檢查水浮水印顏色
                                if (aAttrMap.containsKey(watermark_color.getCode()) && !isEmptyString(aAttrMap.get(watermark_color.getCode())))
                                {
                                    String sColor = aParamJObj.getItem_attrsMap().get(watermark_color.getCode());
                                    // The color is saved as an app parameter, so it affects later
                                    // watermarked photos too, not only this one.
                                    appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, sColor, true, false);
                                }

                                DynamicDataObject.DynamicObjectAttr watermark_size = DynamicDataObject.DynamicObjectAttr.watermark_size;
                                //檢查水浮水印尺寸
                                if (aAttrMap.containsKey(watermark_size.getCode()) && !aAttrMap.get(watermark_size.getCode()).equalsIgnoreCase(""))
                                {
                                    String sSize = aParamJObj.getItem_attrsMap().get(watermark_size.getCode());
                                    // The size is applied only when watermark data was created
                                    // above and the value is numeric. A non-numeric size is
                                    // ignored, so the parse cannot throw.
                                    if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(sSize))
                                    {
                                        infoItemAppWaterMarkData.watermark_size = Float.parseFloat(sSize);
                                    }
                                }

                            }

                            boolean isNoCompress = false;
                            // tag_item_photo_no_compress is optional, and a missing tag means
                            // compress.
                            if (view.getTag(R.id.tag_item_photo_no_compress) != null)
                                isNoCompress = (boolean)view.getTag(R.id.tag_item_photo_no_compress);
                            doPickPhotoAction(isJustPhoto, origSize, isNoCompress);
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        }
                    } else {
                        imageAttachRunner.triggerShowImage(rtv, true);
                    }
                }
            }
        }

        @Override
        public void showImageItem(View view, String aFileID)
        {

            ImageView aImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            // Images tagged with a source are handed to the loader's default display, and this
            // handling is skipped.
            String sRecognitionResultType = aImageView == null ? "" : (String) aImageView.getTag(R.id.tag_item_source);
            if (!AppUtility.isEmptyString(sRecognitionResultType))
            {
                imageAttachRunner.showImageDefault(aImageView, view, aFileID, false);
                return;
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.aFileID=" + aFileID);
            if (aImageView != null)
            {
                ImageView imageDeleteView = (ImageView) aImageView.getTag(R.id.tag_image_view_delicon);
                TextView tvText = (TextView) aImageView.getTag(R.id.tag_image_view_text);
                TextView erpAtt = (TextView) aImageView.getTag(R.id.tag_image_view_original);
                boolean isHidden = false;
                boolean isReadonly = false;
                if (aImageView.getTag(R.id.tag_item_isHidden) != null)
                {
                    isHidden = (boolean) aImageView.getTag(R.id.tag_item_isHidden);
                }
                if (aImageView.getTag(R.id.tag_item_isReadonly) != null)
                {
                    isReadonly = (boolean) aImageView.getTag(R.id.tag_item_isReadonly);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.isReadonly=" + isReadonly);

                ItemFormAttach itemFormAttach = null;
                if (aFileID != null && !isEmptyString(aFileID))
                {
                    // Lookup order: the form attachment list, then the view's tag, then a new
                    // stub. The stub is stored in the tag so the next call finds it.
                    if (lstFormAttach != null)
                    {
                        for (ItemFormAttach itemAttach : lstFormAttach)
                        {
                            if (itemAttach.getFile_id().equalsIgnoreCase(aFileID))
                            {
                                itemFormAttach = itemAttach;
                                break;
                            }
                        }
                    }
                    if (itemFormAttach == null)
                    {
                        itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
                    }
                    if (itemFormAttach == null)
                    {
                        itemFormAttach = new ItemFormAttach();
                        itemFormAttach.setFile_id(aFileID);
                        itemFormAttach.setForm_sn(itemFormData.getForm_sn());
                        itemFormAttach.setForm_id(itemFormData.getForm_id());
                        itemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
                        itemFormAttach.setAtt_path("");
                        itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
                        itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
                        itemFormAttach.setAtt_desc("");
                        // The stub is marked not downloaded, with no thumbnail downloaded, so the
                        // load queue will fetch it.
                        itemFormAttach.setApp_is_download("N");
                        itemFormAttach.setApp_is_download_tb("N");
                        itemFormAttach.setApp_is_upload("Y");
                        itemFormAttach.setApp_sourcepath("");
                        aImageView.setTag(R.id.tag_image_data, itemFormAttach);
                    }
                }

                if (itemFormAttach != null)
                {
                    // Undownloaded, visible images are queued. The status is none when there is no
                    // local path and no thumbnail, so loading still has to happen. Otherwise it is
                    // marked finished.
                    if (!itemFormAttach.getApp_is_download().equalsIgnoreCase("Y"))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Picture is not download!");
                        if (!isHidden)
                        {
                            ItemLoadImage item_load_image = new ItemLoadImage();
                            item_load_image.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                            item_load_image.setItemAtt(itemFormAttach);
                            item_load_image.setView(aImageView);
                            try
                            {
                                if (isEmptyString(itemFormAttach.getAtt_path()) && !itemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y"))
                                {
                                    item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                                } else {
                                    item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                }
                            } catch (OutOfMemoryError essage) {
                                item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                            }
                            // A view is queued at most once. Its tag stores the list index at the
                            // moment it is appended.
                            if (aImageView.getTag(R.id.tag_img_load_id) == null)
                            {
                                aImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                                lstItemLoadImage.add(item_load_image);
                            }
                        }
                    }

                    if (!isEmptyString(itemFormAttach.getAtt_path()))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Set itemFormAttach.getAtt_path=" + itemFormAttach.getAtt_path());
                        // The local path is used only if the big photo exists. Otherwise the
                        // loading placeholder is shown until the download completes.
                        String sPath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
                        if (ImageFileUtility.fileExists(sPath))
                        {
                            aImageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                            aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                            if (erpAtt != null)
                            {
                                // The original marker is shown only when the stored big photo is
                                // the original size.
                                if (imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path()))
                                    erpAtt.setVisibility(View.VISIBLE);
                                else
                                    erpAtt.setVisibility(View.GONE);
                            }
                        } else {
                            aImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.loadingimg));
                            if (erpAtt != null)
                            {
                                erpAtt.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        aImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.loadingimg));
                        if (erpAtt != null)
                        {
                            erpAtt.setVisibility(View.GONE);
                        }
                    }

                    if (imageDeleteView != null)
                        imageDeleteView.setVisibility(View.VISIBLE);
                    if (tvText != null)
                        tvText.setVisibility(View.GONE);
                } else {
                    clearImageView(aImageView);
                }

                // Hidden takes priority over read-only. The hidden text replaces the image and the
                // view is disabled.
                if (isHidden)
                {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.tvText=" + tvText.getText());
                    if (imageDeleteView != null)
                        imageDeleteView.setVisibility(View.GONE);
                    tvText.setVisibility(View.VISIBLE);
                    view.setEnabled(false);
                } else if (isReadonly) {
                    if (imageDeleteView != null)
                        imageDeleteView.setVisibility(View.GONE);
                    if (tvText != null)
                        tvText.setVisibility(View.GONE);
                    if (itemFormAttach != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems aParamJObj)
        {
            //點選 Sign 後的動作
            ImageView imgSign = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imgSign != null)
            {
                String signtype = (String) imgSign.getTag(R.id.tag_sinature_type);
                if (signtype == null)
                    signtype = "";
                // Signature type "1" requires the form to be complete before signing. All other
                // types, including a missing tag, allow signing at once.
                if (!signtype.equalsIgnoreCase("1")) {
                    showSignature(aParamJObj.getItem_title(), signtype);
                    mImageViewSignature = imgSign;
                } else {
                    if (isWriteFinishWithoutSign())
                    {
                        showSignature(aParamJObj.getItem_title(), signtype);
                        mImageViewSignature = imgSign;
                    } else {
                        // Error priority: number field error first, then the table minimum rows
                        // message in a dialog, and otherwise a short toast.
                        if (mNumberFieldError != null)
                        {
                            //數值欄位錯誤訊息
                            String errmsg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish_number) + "\n" +
                                            mNumberFieldError.getErrtrace();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                    errmsg,
                                    false,
                                    AlertDialogHelper.MessageType.alert);
                        } else {
                            String errmsg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                            if (!AppUtility.isEmptyString(mTableMinRowsError))
                            {
                                errmsg = errmsg + "\n" + mTableMinRowsError;
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                        errmsg,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                            } else {
                                showToast(errmsg, Gravity.BOTTOM);
                            }
                        }

                    }
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText editText)
        {
            long aNowTimeMill = (new Date()).getTime();

            // Ignores repeated clicks that arrive within the click check interval.
            if (!isClickOverCheckTime(aNowTimeMill))
                return;

            // The last time check is read offline, with no server call, so the click does not wait
            // on the network.
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome lastOutcome = checkServerTimeByLastResultOffline(mContext, null);
            boolean isTimeZoneAuto = isTimeZoneAuto(mContext);

            //如果啟用出勤打卡時間驗證，則一併驗證自動化日期與時間功能
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) && (!isTimeZoneAuto || (lastOutcome != null && lastOutcome.suspicious)))
            {
                String aTimeZoneErrMsg = getResources().getString(R.string.err_TimeZoneAutoErr);

                if (lastOutcome != null && lastOutcome.suspicious)
                    aTimeZoneErrMsg = getLastCheckDecisionErrMsg(mContext, lastOutcome);

                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                        aTimeZoneErrMsg,
                        false,
                        AlertDialogHelper.MessageType.alert);
                return;
            }

            // The target field is stored before requesting the location so the result can be
            // written into it.
            mEditText = editText;
            getMapLocation(null, MapType.DynamicSetRoadScope);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable sEditable, boolean isRunByScript)
        {
            if (dynamicDataObject != null)
            {
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, view, sEditable.toString(), isRunByScript);
            }
        }

        @Override
        public void runForumla_onFocusChange(View v, boolean hasFocus)
        {
            if (dynamicDataObject != null)
            {
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, v, hasFocus);
            }
        }

        @Override
        public void setTableImageOnClick(View view)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (view != null));
            ImageView aImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            // The loader may handle sourced images itself, and in that case nothing more is done
            // here.
            if (imageAttachRunner.forceItemSourceFallback(aImageView))
                return;

            if (aImageView != null)
                imageAttachRunner.triggerShowImage(aImageView, false);
        }

        @Override
        public void showTableImageItem(View view, String aTableSN, String aFileID, boolean isShow)
        {
            ImageView aImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            String sRecognitionResultType = aImageView == null ? "" : (String) aImageView.getTag(R.id.tag_item_source);
            if (!AppUtility.isEmptyString(sRecognitionResultType))
            {
                imageAttachRunner.showTableImageDefault(view, aTableSN, aFileID, isShow);
                return;
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.aFileID=" + aFileID);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.imageView is null=" + (aImageView == null));
            if (aImageView != null)
            {
                boolean isHidden = false;
                boolean isReadonly = false;
                if (aImageView.getTag(R.id.tag_item_isHidden) != null)
                {
                    isHidden = (boolean) aImageView.getTag(R.id.tag_item_isHidden);
                }
                if (aImageView.getTag(R.id.tag_item_isReadonly) != null)
                {
                    isReadonly = (boolean) aImageView.getTag(R.id.tag_item_isReadonly);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.isReadonly=" + isReadonly);

                ItemFormAttach itemFormAttach = null;
                if (!isEmptyString(aFileID))
                {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach is null=" + (itemFormAttach == null));
                    // The tag's attachment is reused only if it has the same file id. A stale one
                    // from a reused row is discarded.
                    itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
                    if (itemFormAttach != null)
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach.getFile_id1=" + itemFormAttach.getFile_id());
                        if (isEmptyString(itemFormAttach.getFile_id()) || !isStringEqualsIgnoreCase(itemFormAttach.getFile_id(), aFileID))
                            itemFormAttach = null;
                    }

                    List<ItemFormAttach> lstItemAttach;
                    if (mapTableAttach.containsKey(aTableSN))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                        lstItemAttach = mapTableAttach.get(aTableSN);
                    } else {
                        lstItemAttach = new ArrayList<>();
                    }

                    int setIdx = -1;
                    ItemFormAttach tmpFormAttach = null;
                    for (int i = 0; i < lstItemAttach.size(); i++)
                    {
                        ItemFormAttach itemAttach = lstItemAttach.get(i);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemAttach.getFile_id()=" + itemAttach.getFile_id());
                        if (itemAttach.getFile_id().equalsIgnoreCase(aFileID))
                        {
                            tmpFormAttach = itemAttach;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.Set itemFormAttach=" + tmpFormAttach.getAtt_path());
                            setIdx = i;
                            break;
                        }
                    }
                    // An attachment found on the view takes precedence over the table list, and it
                    // replaces the matching list entry.
                    if (itemFormAttach == null)
                    {
                        itemFormAttach = tmpFormAttach;
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        if (setIdx != -1)
                        {
                            lstItemAttach.set(setIdx, itemFormAttach);
                            mapTableAttach.put(aTableSN, lstItemAttach);
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach2 is null=" + (itemFormAttach == null));
                    // A stub is also built when imageFileUtility is null, because the else branch
                    // needs it to draw.
                    if (itemFormAttach == null || imageFileUtility == null)
                    {
                        itemFormAttach = new ItemFormAttach();
                        itemFormAttach.setFile_id(aFileID);
                        itemFormAttach.setForm_sn(itemFormData.getForm_sn());
                        itemFormAttach.setForm_id(itemFormData.getForm_id());
                        itemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
                        itemFormAttach.setAtt_path("");
                        itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
                        itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
                        itemFormAttach.setAtt_desc("");
                        itemFormAttach.setApp_is_download("N");
                        itemFormAttach.setApp_is_download_tb("N");
                        itemFormAttach.setApp_is_upload("Y");
                        itemFormAttach.setApp_sourcepath("");
                        aImageView.setTag(R.id.tag_image_data, itemFormAttach);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        aImageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                        aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach is not null");
                    if (!itemFormAttach.getApp_is_download().equalsIgnoreCase("Y"))
                    {
                        if (!isHidden)
                        {
                            ItemLoadImage item_load_image = new ItemLoadImage();
                            item_load_image.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                            item_load_image.setItemAtt(itemFormAttach);
                            item_load_image.setView(aImageView);
                            try
                            {
                                if ((isEmptyString(itemFormAttach.getAtt_path()) && !itemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y")))
                                {
                                    item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                                } else {
                                    item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                }
                            } catch (OutOfMemoryError essage) {
                                item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                            }
                            if (aImageView.getTag(R.id.tag_img_load_id) == null)
                            {
                                aImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                                lstItemLoadImage.add(item_load_image);
                            }
                            // Unlike showImageItem, table images start the loader right away after
                            // queueing.
                            imageAttachRunner.startImageProcess();
                        }
                    }
                    // The table list is updated so later calls for the same table and file find
                    // this attachment.
                    if (setIdx == -1)
                    {
                        lstItemAttach.add(itemFormAttach);
                    } else {
                        lstItemAttach.set(setIdx, itemFormAttach);
                    }
                    mapTableAttach.put(aTableSN, lstItemAttach);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach.getAtt_path()=" + itemFormAttach.getAtt_path());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach.getApp_is_download_tb()=" + itemFormAttach.getApp_is_download_tb());
                    if (!isEmptyString(itemFormAttach.getAtt_path()))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        String sPath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
                        if (ImageFileUtility.fileExists(sPath))
                        {
                            aImageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                            aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                        } else {
                            aImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.loadingimg));
                        }
                    } else {
                        aImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.loadingimg));
                    }
                } else {
                    clearImageView(aImageView);
                }
                if (isHidden)
                {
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

        @Override
        public void showTableFileItem(View view, String aTableSN, String aFileID, boolean isShow)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.aFileID=" + aFileID);
            LinearLayout mainObj = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (mainObj != null)
            {
                TextView hintObj = (TextView) mainObj.getTag(R.id.tag_file_view_hint_obj);
                ImageView deleteIconObj = (ImageView) mainObj.getTag(R.id.tag_file_view_delicon_obj);
                TextView fileNameObj = (TextView) mainObj.getTag(R.id.tag_file_view_filename_obj);
                TextView fileSizeObj = (TextView) mainObj.getTag(R.id.tag_file_view_filesize_obj);

                ItemAppFile itemAppFile = null;
                // Same lookup as setFileItemObject, but it searches the per-table list first and
                // writes the result back into it.
                if (aFileID != null && !isEmptyString(aFileID))
                {
                    // 拆出檔案編號、檔名與大小
                    String[] infoAry = dynamicDataObject.splitValue(aFileID);
                    String fileID = "";
                    if (infoAry != null)
                        fileID = infoAry[0];

                    List<ItemAppFile> lstItemAppFile;
                    if (mapTableItemAppFile.containsKey(aTableSN))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aTableSN);
                        lstItemAppFile = mapTableItemAppFile.get(aTableSN);
                    } else {
                        lstItemAppFile = new ArrayList<>();
                    }

                    int setIdx = -1;
                    for (int i = 0; i < lstItemAppFile.size(); i++)
                    {
                        ItemAppFile item = lstItemAppFile.get(i);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + item.getFile_id());
                        // Matches on the split file id, not on the packed aFileID.
                        if (item.getFile_id().equalsIgnoreCase(fileID))
                        {
                            itemAppFile = item;
                            setIdx = i;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (itemAppFile == null));
                    if (itemAppFile == null)
                    {
                        itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                        if (itemAppFile == null)
                        {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                            itemAppFile = AppUtility.baseDBHelper.getItemAppFile(fileID);
                        }

                        if (itemAppFile == null)
                        {
                            itemAppFile = new ItemAppFile();
                            //Set value
                            itemAppFile.setFile_id(infoAry[0]);
                            itemAppFile.setFile_name(infoAry[1]);
                            itemAppFile.setFile_size(infoAry[2]);
                            itemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(infoAry[0]));
                            itemAppFile.setAtt_desc("");
                            itemAppFile.setFile_cache_path("");
                            itemAppFile.setFile_job_sn(strJobSN);
                            itemAppFile.setFile_trace_sn("");
                            itemAppFile.setFile_form_sn(strFormSN);
                            itemAppFile.setFile_form_id(strFormID);
                            itemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            itemAppFile.setApp_orderby(0);
                            itemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                    if (setIdx == -1)
                    {
                        lstItemAppFile.add(itemAppFile);
                    } else {
                        lstItemAppFile.set(setIdx, itemAppFile);
                    }
                    mapTableItemAppFile.put(aTableSN, lstItemAppFile);
                }

                if (itemAppFile != null && imageFileUtility != null)
                {
                    // 顯示附件
                    view.setTag(R.id.tag_file_view_filedata, itemAppFile.buildClone());
                    view.setEnabled(true);
                    if (fileNameObj != null)
                    {
                        fileNameObj.setText(itemAppFile.getFile_name());
                        fileNameObj.setVisibility(View.VISIBLE);
                    }
                    if (hintObj != null)
                    {
                        hintObj.setVisibility(View.GONE);
                    }
                    mainObj.setVisibility(View.VISIBLE);
                } else {
                    //不顯示附件
                    view.setTag(R.id.tag_file_view_filedata, null);
                    // Table file views are disabled when empty, even when they are not read-only.
                    // This differs from the form-level file view, which stays enabled.
                    view.setEnabled(false);
                    if (deleteIconObj != null)
                    {
                        deleteIconObj.setVisibility(View.GONE);
                    }
                    if (hintObj != null)
                    {
                        hintObj.setVisibility(View.GONE);
                    }
                    if (fileNameObj != null)
                    {
                        fileNameObj.setText("");
                    }
                    if (fileSizeObj != null)
                    {
                        fileSizeObj.setText("");
                    }
                    mainObj.setVisibility(View.INVISIBLE);
                }

                if (view.getTag(R.id.tag_item_isReadonly) != null && (boolean)view.getTag(R.id.tag_item_isReadonly))
                {
                    if (deleteIconObj != null)
                        deleteIconObj.setVisibility(View.GONE);
                    if (hintObj != null)
                        hintObj.setVisibility(View.GONE);
                    if (itemAppFile != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void showFixedImage(ImageView aImageView)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (aImageView == null));
            if (aImageView != null)
            {
                String mFileID = (String) aImageView.getTag(R.id.tag_fixed_img_file_id);
                // The fixed image's file id is also used as its local path. If the file exists, it
                // is marked as downloaded; otherwise it is queued for loading.
                if (mFileID != null && !isEmptyString(mFileID))
                {
                    String sPath = imageFileUtility.getBigPhotoPath() + "/" + mFileID;
                    ItemFormAttach tmpFormAtt = new ItemFormAttach();
                    tmpFormAtt.setFile_id(mFileID);
                    tmpFormAtt.setForm_sn(itemFormData.getForm_sn());
                    tmpFormAtt.setForm_id(itemFormData.getForm_id());
                    tmpFormAtt.setReply_user_id(itemFormData.getReply_user_id());
                    tmpFormAtt.setAtt_path(mFileID);
                    tmpFormAtt.setAtt_url(AppUtility.dataprocess.getAttachUrl(mFileID));
                    tmpFormAtt.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(mFileID));
                    tmpFormAtt.setAtt_desc("");
                    tmpFormAtt.setApp_is_download("N");
                    tmpFormAtt.setApp_is_download_tb("N");
                    tmpFormAtt.setApp_is_upload("Y");
                    tmpFormAtt.setApp_sourcepath("");
                    if (ImageFileUtility.fileExists(sPath))
                    {
                        aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(mFileID));
                        tmpFormAtt.setApp_is_download("Y");
                        tmpFormAtt.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage item_load_image = new ItemLoadImage();
                        item_load_image.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        item_load_image.setItemAtt(tmpFormAtt);
                        item_load_image.setView(aImageView);
                        try
                        {
                            item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError essage) {
                            item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        if (aImageView.getTag(R.id.tag_img_load_id) == null)
                        {
                            aImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                            lstItemLoadImage.add(item_load_image);
                        }
                    }
                    aImageView.setTag(R.id.tag_image_data, tmpFormAtt);
                }
            }
        }

        @Override
        public void onExendDBFileNotFound(String aColumnName, ArrayList<ItemAppAssociatedObject> aLstErrorKey)
        {
            // The error list is cloned so later changes made by the caller do not affect what is
            // shown.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) aLstErrorKey.clone();
            showExtendErrorFromDataChange(aColumnName);
        }

        @Override
        public void onImageItemClear(ImageView view)
        {
            imageAttachRunner.onImageItemClear(view);
        }

        @Override
        public void onDataChage(boolean isChanged)
        {
            // Any change invalidates an existing signature, so the user is warned to sign again.
            if (isChanged)
            {
                if (dynamicDataObject.hasSignatureData())
                {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                isDataUpdate = true;
            }
        }

        @Override
        public void setQueryExendDBFail(String aErrMsg)
        {
            // Error text is limited to 100 characters in the toast.
            showToastByMaxLen(aErrMsg, 100);
        }

        @Override
        public void setRadioDataNotFind(String aBarCode)
        {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setQRCodeScanOnClick(EditText editText)
        {
            mEditText = editText;
            showQRcodeScan();
        }

        @Override
        public void onTableLoadDataFinish(String aTableSN)
        {
            procInitLoadFinish(true);
        }

        @Override
        public void onExendDBTextChangeStart()
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isFinish)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isFinish);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(vwBtnFocus!=null)=" + (dynamicDataObject.getView() != null));
            // After a successful lookup, the click that was held during loading is replayed. The
            // click time is reset first so the click-interval check does not drop it.
            if (isFinish)
            {
                if (dynamicDataObject.getView() != null)
                {
                    dynamicDataObject.resetClickTime();
                    dynamicDataObject.getView().performClick();
                }
            }
            // The pending view is always cleared and loading always closed, even on failure.
            dynamicDataObject.clearPendingView();
            closeLoading();
        }
    };

}
