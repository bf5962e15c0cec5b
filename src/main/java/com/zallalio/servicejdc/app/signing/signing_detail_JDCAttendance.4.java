package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class signing_detail_JDCAttendance extends AppBaseActivity
        implements PhotoActionHost.PhotoSelectListener {
    public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();
    private Context context;
    private LinearLayout contentLayout;
    private Dialog imageDialog;
    private Button submitButton;
    private String docType;
    private String statusText;
    private AttachmentFileStore attachFileCache;
    private LinearLayout contentLayout2;
    private TextView titleText;
    private DynamicDataObject dynamicData;
    private ImageView signatureImage;
    private List dataList;
    List itemList;
    private EditText activeInputView;
    private ItemFormData formData;
    private InfoGetDocDetail docDetail;
    private ParamGetDocDetail docDetailParam;
    private ItemFormAttach formAttach = null;
    boolean attachAllowed = true;
    private Dialog confirmDialog;
    private ImageView imageItemView;
    private HashMap tableMap = new HashMap();
    private HashMap tableLabelMap = new HashMap();
    private HashMap optionMap = new HashMap();
    private HashMap dataMap = new HashMap();
    private List objectList = new ArrayList();
    private List attachList = new ArrayList();
    private Map formAttachMap = new HashMap();
    private HashMap addAttachMap = new HashMap();
    private ArrayList deletedFiles = new ArrayList<String>();
    private boolean hideAllOnClear = false;
    private boolean dataChanged = false;
    private HashMap watermarkSettings = new HashMap();
    private boolean cameraFront = false;
    private String imagePath = null;
    private String[] currentImagePaths = null;
    private boolean hasPendingViews = false;
    private HashMap fieldIndexMap = new HashMap();
    private String leaveUserIdKey = "user_id";
    private String leaveStartKey = "st_dttm";
    private String edDttmField = "ed_dttm";
    private String leaveHoursKey = "leave_hours";
    private String otUserIdField = "user_id";
    private String otDateKey = "ot_date";
    private String otStartTimeKey = "st_time";
    private String edTimeField = "ed_time";
    private String otHoursKey = "ot_hours";
    private String otTypeKey = "ot_type";
    private String attendanceType = "";
    private boolean autoReLogin = true;

    private boolean forceReload = false;

    private InfoItemAppWaterMarkData waterMarkData;
    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private ApiJobStatus apiJobStatus = ApiJobStatus.none;

    public enum ApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        calcLeaveHours,
        calcOTHours,
        syncDB,
        syncDBPermission,
        none;
    }
    private List imageLoadQueue = new ArrayList();

    private DynamicDataObject.DynamicDataListener dataListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void calcHours(View view, boolean isCalc) {
            // Field edits only act when isCalc is set. The attendance type picks which set of
            // field keys is watched.
            if (isCalc) {
                String fieldKey = (String) view.getTag(R.id.tag_itemfieldkey);
                if (fieldKey != null) {
                    if (attendanceType.equalsIgnoreCase("JDCAttendanceLV")) {
                        if (fieldKey.equalsIgnoreCase(leaveStartKey) || fieldKey.equalsIgnoreCase(edDttmField)) {
                            // The hours are only calculated when all four leave fields exist on
                            // the form. fieldIndexMap maps each field key to that field's position
                            // in objectList.
                            if (fieldIndexMap.containsKey(leaveUserIdKey)
                                    && fieldIndexMap.containsKey(leaveStartKey)
                                    && fieldIndexMap.containsKey(edDttmField)
                                    && fieldIndexMap.containsKey(leaveHoursKey)) {
                                EditText leaveUserId = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(leaveUserIdKey))).getObject();
                                EditText leaveStart = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(leaveStartKey))).getObject();
                                EditText leaveEnd = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(edDttmField))).getObject();
                                EditText leaveHours = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(leaveHoursKey))).getObject();
                                // The start and end texts are compared as plain strings, so this
                                // ordering only holds for a fixed-width, most-significant-first
                                // date format. Equal or reversed values clear the hours instead of
                                // asking for them.
                                if (!isEmptyString(leaveStart.getText().toString())
                                        && !isEmptyString(leaveEnd.getText().toString())
                                        && leaveStart.getText().toString().compareTo(leaveEnd.getText().toString()) < 0) {
                                    // Only one API job runs at a time. If another job is in
                                    // progress, this edit does not start a calculation and is not
                                    // queued for later.
                                    if (apiJobStatus == ApiJobStatus.none) {
                                        apiJobStatus = ApiJobStatus.calcLeaveHours;
                                        callCalcLeaveHoursTask();
                                    }
                                } else {
                                    clearCalcLeaveHours();
                                }
                            }
                            // The employee lookup runs whenever the start field holds any value.
                            // It does not depend on the hours check above, so it also runs when
                            // the end is before the start.
                            if (fieldKey.equalsIgnoreCase(leaveStartKey) && fieldIndexMap.containsKey(leaveStartKey)) {
                                EditText leaveStart = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(leaveStartKey))).getObject();
                                if (leaveStart != null && !leaveStart.getText().toString().equalsIgnoreCase("")) {
                                    getEmployeeDetails();
                                }
                            }
                        }
                    } else if (attendanceType.equalsIgnoreCase("JDCAttendanceOT")
                            && (fieldKey.equalsIgnoreCase(otDateKey)
                            || fieldKey.equalsIgnoreCase(otStartTimeKey)
                            || fieldKey.equalsIgnoreCase(edTimeField))) {
                        // All six overtime fields, including user and type, must exist before the
                        // hours can be calculated or cleared.
                        if (fieldIndexMap.containsKey(otUserIdField)
                                && fieldIndexMap.containsKey(otDateKey)
                                && fieldIndexMap.containsKey(otStartTimeKey)
                                && fieldIndexMap.containsKey(edTimeField)
                                && fieldIndexMap.containsKey(otHoursKey)
                                && fieldIndexMap.containsKey(otTypeKey)) {
                            EditText otUserId = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(otUserIdField))).getObject();
                            EditText otStartDate = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(otDateKey))).getObject();
                            EditText otStartTime = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(otStartTimeKey))).getObject();
                            EditText otEndTime = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(edTimeField))).getObject();
                            EditText otHours = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(otHoursKey))).getObject();
                            EditText otType = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(otTypeKey))).getObject();
                            // Unlike leave, overtime times are not checked for order. Any three
                            // non-empty date and time values start the calculation.
                            if (!isEmptyString(otStartDate.getText().toString())
                                    && !isEmptyString(otStartTime.getText().toString())
                                    && !isEmptyString(otEndTime.getText().toString())) {
                                if (apiJobStatus == ApiJobStatus.none) {
                                    apiJobStatus = ApiJobStatus.calcOTHours;
                                    callCalcOTHoursTask();
                                }
                            } else {
                                clearCalcOTHours();
                            }
                        }
                        // The employee lookup for overtime is keyed on the date field only.
                        // Editing a start or end time never repeats it.
                        if (fieldKey.equalsIgnoreCase(otDateKey) && fieldIndexMap.containsKey(otDateKey)) {
                            EditText otStartDate = (EditText)((ItemDynamicObject)objectList.get((Integer)fieldIndexMap.get(otDateKey))).getObject();
                            if (otStartDate != null && !otStartDate.getText().toString().equalsIgnoreCase("")) {
                                getEmployeeDetails();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onImageItemClear(ImageView view) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onImageItemClear");
            ImageView deleteClear = (ImageView)view.getTag(R.id.tag_image_view_delicon);
            TextView msgClear = (TextView)view.getTag(R.id.tag_image_view_text);
            TextView originalClear = (TextView)view.getTag(R.id.tag_image_view_original);

            // The delete icon and the original-size label are always hidden. hideAllOnClear only
            // decides whether the empty-slot text is shown again.
            if(hideAllOnClear) {
                if(deleteClear != null)
                    deleteClear.setVisibility(View.GONE);
                if(msgClear != null)
                    msgClear.setVisibility(View.GONE);
                if(originalClear != null)
                    originalClear.setVisibility(View.GONE);
            } else {
                if(deleteClear != null)
                    deleteClear.setVisibility(View.GONE);
                if(msgClear != null)
                    msgClear.setVisibility(View.VISIBLE);
                if(originalClear != null)
                    originalClear.setVisibility(View.GONE);
            }
            // A cleared image is dropped from the pending additions and its path is recorded for
            // deletion. This happens even if it was added in this session, so both maps must be
            // kept in step.
            ItemFormAttach curFormAttach = (ItemFormAttach)view.getTag(R.id.tag_image_data);
            if (curFormAttach != null) {
                if (addAttachMap.containsKey(curFormAttach.getFile_id()))
                    addAttachMap.remove(curFormAttach.getFile_id());
                deletedFiles.add(curFormAttach.getAtt_path());
            }
            // Both the drawable and the attachment tag are cleared, so later clicks treat the slot
            // as empty and offer a new pick.
            view.setImageDrawable(null);
            view.setTag(R.id.tag_image_data, null);
        }
        @Override
        public void onTableLoadDataFinish(String aTableSN) {
        }
        @Override
        public void onDataChage(boolean isChanged) {
            // Any change after signing warns the user that the form must be signed again.
            // dataChanged stays true until something else resets it.
            if (isChanged) {
                if (dynamicData.hasSignatureData())
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);

                dynamicData.setImagesShown(true);
                dataChanged = true;
            }
        }

        // The listener's maps replace these fields by reference, so later changes made by the
        // dynamic data object are seen here.
        @Override
        public void setMapTableOnChange(HashMap aMapTable,
                                        HashMap aMapTableLabel, HashMap aMapOptionsTable) {
            tableMap = aMapTable;
            tableLabelMap = aMapTableLabel;
            optionMap = aMapOptionsTable;
        }

        @Override
        public void setTableImageOnClick(View view) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                    "aImageView!=null" + (view != null));
            ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));

            if (imageView != null)
                showImageView(imageView, true);
        }

        @Override
        public void setImageItemOnClick(View view,
                                        ItemDynamicItems imageItems, boolean aAlbum) {
            // Results from the previous pick are cleared before each new pick. This stops a path
            // or watermark left over from another image item being applied to this one.
            formAttach = null;
            imagePath = null;
            currentImagePaths = null;
            if (waterMarkData != null && waterMarkData.data != null)
                waterMarkData.data.clear();

            // cameraFront is only turned back on below, when the watermark text contains the
            // location token.
            cameraFront = false;
            ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));
            if (imageView != null) {
                // When the read-only tag is missing, the item counts as read-only and the click
                // only opens the viewer. showImageItem uses the opposite default.
                boolean isReadonly = true;
                if (imageView.getTag(R.id.tag_item_isReadonly) != null)
                    isReadonly = (Boolean)(imageView.getTag(R.id.tag_item_isReadonly));

                if(isReadonly) {
                    showImageView(imageView, true);
                } else if (imageView.getDrawable() == null) {
                    if (attachAllowed) {
                        imageItemView = imageView;
                        boolean album = aAlbum;

                        HashMap item_attrsMap = imageItems.getItem_attrsMap();
                        if (item_attrsMap != null
                                && !item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                            item_attrsMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(),
                                    ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                        }
                        // watermarkSettings keeps its entries between clicks. A later item that
                        // lacks a setting still sees the value from an earlier item.
                        watermarkSettings.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(),
                                (String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));
                        if (!item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                            item_attrsMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(),
                                    ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                        }
                        watermarkSettings.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(),
                                (String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));
                        // true unless photo_src is set to "1"
                        boolean photoSrcDefault = !item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())
                                || !((String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())).equalsIgnoreCase("1");
                        // Watermark data is only built when camera or album watermarking is set to
                        // "Y", ignoring case.
                        if (watermarkSettings.size() > 0) {
                            if ((watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && ((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y"))
                                    || (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && ((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y"))) {
                                if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                    String watermarkData = (String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                    // A new watermark object replaces the previous one, so
                                    // watermark lines never carry over from another item.
                                    waterMarkData = new InfoItemAppWaterMarkData();
                                    ItemAppWaterMark waterMark = new ItemAppWaterMark(watermarkData);
                                    List waterMarkDataValues = waterMark.getItemAppWaterMarkData();
                                    waterMarkData.data.addAll(waterMarkDataValues);
                                    // cameraFront turns on only when the watermark text contains
                                    // the system location token "|sys|[location]".
                                    if (watermarkData != null)
                                        cameraFront = watermarkData.contains("|sys|[location]");

                                }
                                if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) && !((String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode())).equalsIgnoreCase("")) {
                                    String watermarkColor = (String) imageItems.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                    // The colour is saved through appMain.setParam rather than
                                    // kept on waterMarkData, so it stays in effect after this
                                    // pick.
                                    appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, watermarkColor, true, false);
                                }
                                if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) && !((String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode())).equalsIgnoreCase("")) {
                                    String txtSize = (String) imageItems.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                                    // A non-numeric size such as "12px" is ignored and the current
                                    // size stays. "12.5" becomes 12.5f.
                                    if (waterMarkData != null && AppUtility.isNumericAndPoint(txtSize))
                                        waterMarkData.watermark_size = Float.parseFloat(txtSize);
                                }
                            }
                        }
                        boolean noCompress = false;
                        // The no-compress flag is read from the clicked view, not from the image
                        // view that gets the photo.
                        if (view.getTag(R.id.tag_item_photo_no_compress) != null) {
                            noCompress = (Boolean) view.getTag(R.id.tag_item_photo_no_compress);
                        }
                        doPickPhotoAction(photoSrcDefault, album, noCompress);
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), 80);
                    }
                } else {
                    showImageView(imageView, true);
                }
            }
        }

        @Override
        public void setFileItemOnClick(View view) {
        }

        @Override
        public void setFileItemObject(View view, String aFileID) {
        }

        @Override
        public void setFileItemDetete(View view) {
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems signatureItems) {
            ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));

            if (imageView != null) {
                String signatureType;
                if (imageView.getTag(R.id.tag_sinature_type) != null)
                    signatureType = (String) imageView.getTag(R.id.tag_sinature_type);
                else
                    signatureType = "";
                // Signature type "1" may only be signed once the rest of the form is complete.
                // Other types open the signature pad directly.
                if (signatureType.equalsIgnoreCase("1")) {

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isWriteFinishWithoutSign");
                    if (isWriteFinishWithoutSign()) {
                        showSignature(signatureItems.getItem_title(), signatureType);

                        // signatureImage is only set when the signature pad is opened, so a
                        // refused attempt leaves the earlier target in place.
                        signatureImage = imageView;
                    } else {
                        String aMessage = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                        // A non-empty docType turns the short toast into a blocking dialog that
                        // names the document type.
                        if (!AppUtility.isEmptyString(docType)) {
                            aMessage += "\n" + docType;
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), aMessage, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            showToast(aMessage, 80);
                        }
                    }
                } else {
                    showSignature(signatureItems.getItem_title(), signatureType);
                    signatureImage = imageView;
                }
            }

        }

        @Override
        public void setFixedImageOnClick(View view) {
            if (view != null) {
                showImageView(view, true);
            }
        }

        @Override
        public void setRadioDataNotFind(String aValue) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), 80);
        }

        @Override
        public void showFixedImage(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "imageView is null = " + (imageView == null));
            if (imageView != null) {
                String fileId = (String) imageView.getTag(R.id.tag_fixed_img_file_id);

                // Fixed images are found by file ID under the big-photo folder. If the file
                // already exists locally, the image is marked downloaded and no load is queued.
                if (fileId != null && !fileId.equalsIgnoreCase("")) {
                    String sFileName = attachFileCache.getBigPhotoPath() + "/" + fileId;
                    ItemFormAttach formAttach = new ItemFormAttach();
                    formAttach.setFile_id(fileId);
                    formAttach.setForm_sn(formData.getForm_sn());
                    formAttach.setForm_id(formData.getForm_id());
                    formAttach.setReply_user_id(formData.getReply_user_id());
                    formAttach.setAtt_path(fileId);
                    formAttach.setAtt_url(AppUtility.dataprocess.getAttUrl(fileId));
                    formAttach.setAtt_thumbnail(AppUtility.dataprocess.getAttThumbnail(fileId));
                    formAttach.setAtt_desc("");
                    formAttach.setApp_is_download("N");
                    formAttach.setApp_is_download_tb("N");
                    formAttach.setApp_is_upload("Y");
                    formAttach.setApp_sourcepath("");
                    if(AttachmentFileStore.fileExists(sFileName)) {
                        imageView.setImageDrawable(attachFileCache.getSmallDrawable(fileId));
                        formAttach.setApp_is_download("Y");
                        formAttach.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        itemLoadImage.setItemAtt(formAttach);
                        itemLoadImage.setView(imageView);

                        // Running out of memory while getting the placeholder marks the load as
                        // failed instead of pending.
                        try {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError e) {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        // The load ID tag is the queue size taken before the add, so it equals the
                        // item's index in imageLoadQueue. For example, with 3 queued items the new
                        // one is tagged "3".
                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageLoadQueue.size()));
                        imageLoadQueue.add(itemLoadImage);
                    }
                    imageView.setTag(R.id.tag_image_data, formAttach);
                }
            }
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow aRow, ItemDynamicSections aDynamicSections, TableLayout aTableLayout, TableRow aTableRow, HashMap anObjectMap,
                                 boolean isAdd, String aTableSN, int aIndex){
            // The row's object map replaces tableMap before the edit view opens, so the editor
            // works on this table's objects.
            tableMap = anObjectMap;
            boolean isForce = false;
            boolean isAllowView = false;

            // A null table row means a new row. It opens forced and viewable. An existing row is
            // forced only when its ForceLock value is "Y".
            if(aTableRow != null) {
                if(aRow.getRow_ForceLock().equalsIgnoreCase("Y")) {
                    isForce = true;
                }
            } else {
                isForce = true;
                isAllowView = true;
            }
            showEidtTableRowView(aRow, aDynamicSections, isForce, isAdd, isAllowView, aTableSN);
        }

        @Override
        public void showTableImageItem(final View view, String aTableSN, final String aFileID, final boolean isLocalSearch) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.aFileID=" + aFileID);
            final ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.imageView is null=" + (imageView == null));

            ItemFormAttach formAttach;

            if (imageView != null) {
                boolean isHidden = false;
                if (imageView.getTag(R.id.tag_item_isHidden) != null)
                    isHidden = (Boolean)(imageView.getTag(R.id.tag_item_isHidden));

                boolean isReadonly = false;
                if (imageView.getTag(R.id.tag_item_isReadonly) != null)
                    isReadonly = (Boolean)(imageView.getTag(R.id.tag_item_isReadonly));

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.isReadonly=" + isReadonly);

                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    List attachList = new ArrayList();
                    // Attachments are grouped by table SN. The list read here is written back
                    // under the same key at the end, so every image seen is added or updated.
                    if(formAttachMap.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                        attachList = (List) formAttachMap.get(aTableSN);
                    }
                    int attachIndex = -1;
                    ItemFormAttach formAttach2 = null;
                    for(int i = 0; i < attachList.size(); i++) {
                        if(((ItemFormAttach)attachList.get(i)).getFile_id().equalsIgnoreCase(aFileID)) {
                            formAttach2 = (ItemFormAttach)attachList.get(i);
                            attachIndex = i;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.itemFormAttach is null=" + (formAttach2 == null));
                    // Lookup order: the table's cached list, then the view's tag, then the local
                    // cache database, which is only used for local searches.
                    if(formAttach2 == null) {
                        formAttach2 = (ItemFormAttach) imageView
                                .getTag(R.id.tag_image_data);
                        if (formAttach2 == null && isLocalSearch)
                            formAttach2 = AppUtility.cacheDBHelper.getFormAttachByFileId(aFileID);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.itemFormAttach2 is null=" + (formAttach2 == null));
                    if (formAttach2 != null && attachFileCache != null) {
                        // The tag gets a clone, so later changes to the tag do not change the
                        // entry stored in formAttachMap.
                        imageView.setTag(R.id.tag_image_data, formAttach2.buildClone());
                        imageView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach2.getAtt_path()));
                    } else {
                        // An attachment not found anywhere gets an empty path and is marked not
                        // downloaded, which makes the load below queue it.
                        formAttach2 = new ItemFormAttach();
                        formAttach2.setFile_id(aFileID);
                        formAttach2.setForm_sn(formData.getForm_sn());
                        formAttach2.setForm_id(formData.getForm_id());
                        formAttach2.setReply_user_id(formData.getReply_user_id());
                        formAttach2.setAtt_path("");
                        formAttach2.setAtt_url(AppUtility.dataprocess.getAttUrl(aFileID));
                        formAttach2.setAtt_thumbnail(AppUtility.dataprocess.getAttThumbnail(aFileID));
                        formAttach2.setAtt_desc("");
                        formAttach2.setApp_is_download("N");
                        formAttach2.setApp_is_download_tb("N");
                        formAttach2.setApp_is_upload("Y");
                        formAttach2.setApp_sourcepath("");
                        imageView.setTag(R.id.tag_image_data, formAttach2);
                    }

                    // Downloads are only queued for visible items that are not yet marked
                    // downloaded. Hidden items keep whatever drawable they already have.
                    if (!formAttach2.getApp_is_download().equalsIgnoreCase("Y") && !isHidden) {

                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                        itemLoadImage.setItemAtt(formAttach2);
                        itemLoadImage.setView(imageView);

                        try {
                            Drawable loadImage;

                            // With no local path and no thumbnail, the item shows as pending.
                            // Otherwise the cached thumbnail counts as finished loading.
                            if(formAttach2.getAtt_path().equalsIgnoreCase("") && !formAttach2.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                                loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            } else {
                                loadImage = attachFileCache.getSmallDrawable(formAttach2.getAtt_path());
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }
                        } catch (OutOfMemoryError e) {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageLoadQueue.size()));
                        imageLoadQueue.add(itemLoadImage);

                        // Table images start loading right away. showImageItem only queues its
                        // loads.
                        runGetImageProcess();
                    }

                    // Replacing the item by index keeps one entry per file ID in each table's
                    // list.
                    if(attachIndex == -1)
                        attachList.add(formAttach2);
                    else
                        attachList.set(attachIndex, formAttach2);
                    formAttachMap.put(aTableSN, attachList);
                    formAttach = formAttach2;
                } else {
                    formAttach = null;
                }
                if (formAttach != null) {
                    // An image is shown only if the big photo exists on disk. Otherwise the
                    // loading placeholder is shown until the queued load finishes.
                    if(!formAttach.getAtt_path().equalsIgnoreCase("")) {
                        String sFileName = attachFileCache.getBigPhotoPath() + "/" + formAttach.getAtt_path();
                        if(AttachmentFileStore.fileExists(sFileName)) {
                            imageView.setTag(R.id.tag_image_data, formAttach.buildClone());
                            imageView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach.getAtt_path()));
                        } else {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                            imageView.setImageDrawable(loadImage);
                        }
                    } else {
                        Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                        imageView.setImageDrawable(loadImage);
                    }
                } else {
                    imageView.setTag(R.id.tag_image_data, null);
                    imageView.setImageDrawable(null);
                }
                // A hidden item is never clickable. A read-only item is clickable only when it has
                // an attachment to view. Editable items keep their current state.
                if (isHidden) {
                    view.setEnabled(false);

                } else if (isReadonly) {
                    if (formAttach != null)
                        view.setEnabled(true);
                    else
                        view.setEnabled(false);
                }
            }
        }

        @Override
        public void showImageItem(View view, String aFileID) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.aFileID=" + aFileID);
            final ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));
            if (imageView != null) {
                ImageView delImageView = (ImageView) imageView.getTag(R.id.tag_image_view_delicon);
                TextView textView = (TextView) imageView.getTag(R.id.tag_image_view_text);
                TextView foriginalTextView = (TextView) imageView.getTag(R.id.tag_image_view_original);
                boolean isHidden = false;
                if (imageView.getTag(R.id.tag_item_isHidden) != null)
                    isHidden = (Boolean)(imageView.getTag(R.id.tag_item_isHidden));
                boolean isReadonly = false;
                if (imageView.getTag(R.id.tag_item_isReadonly) != null)
                    isReadonly = (Boolean)(imageView.getTag(R.id.tag_item_isReadonly));
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.isReadonly=" + isReadonly);
                ItemFormAttach formAttach = null;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    // While views are pending, attachments come from attachList instead of the
                    // view's tag. A tag left over from an earlier render is not used.
                    if(hasPendingViews) {
                        for(int i = 0; i < attachList.size(); i++) {
                            if(((ItemFormAttach)attachList.get(i)).getFile_id().equalsIgnoreCase(aFileID)) {
                                formAttach = (ItemFormAttach)attachList.get(i);
                                break;
                            }
                        }
                    } else {
                        formAttach = (ItemFormAttach) imageView
                                .getTag(R.id.tag_image_data);
                        // The cache database is only searched when forceReload is set. Otherwise a
                        // missing tag gives a new, not-yet-downloaded attachment.
                        if(formAttach == null && forceReload) {
                            formAttach = AppUtility.cacheDBHelper.getFormAttachByFileId(aFileID);
                        }
                    }
                    if(formAttach == null) {
                        formAttach = new ItemFormAttach();
                        formAttach.setFile_id(aFileID);
                        formAttach.setForm_sn(formData.getForm_sn());
                        formAttach.setForm_id(formData.getForm_id());
                        formAttach.setReply_user_id(formData.getReply_user_id());
                        formAttach.setAtt_path("");
                        formAttach.setAtt_url(AppUtility.dataprocess.getAttUrl(aFileID));
                        formAttach.setAtt_thumbnail(AppUtility.dataprocess.getAttThumbnail(aFileID));
                        formAttach.setAtt_desc("");
                        formAttach.setApp_is_download("N");
                        formAttach.setApp_is_download_tb("N");
                        formAttach.setApp_is_upload("Y");
                        formAttach.setApp_sourcepath("");

                        imageView.setTag(R.id.tag_image_data, formAttach);
                    }
                } else {
                    formAttach = null;
                }
                if (formAttach != null) {
                    // Hidden items never queue a download here, even if the file is missing.
                    if (!formAttach.getApp_is_download().equalsIgnoreCase("Y") && !isHidden) {

                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                        itemLoadImage.setItemAtt(formAttach);
                        itemLoadImage.setView(imageView);

                        try {
                            Drawable loadImage;

                            if(formAttach.getAtt_path().equalsIgnoreCase("") && !formAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                                loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            } else {
                                loadImage = attachFileCache.getSmallDrawable(formAttach.getAtt_path());
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }
                        } catch (OutOfMemoryError e) {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageLoadQueue.size()));
                        imageLoadQueue.add(itemLoadImage);
                    }
                    if(!formAttach.getAtt_path().equalsIgnoreCase("")) {
                        String sFileName = attachFileCache.getBigPhotoPath() + "/" + formAttach.getAtt_path();
                        if (AttachmentFileStore.fileExists(sFileName)) {
                            imageView.setTag(R.id.tag_image_data, formAttach.buildClone());
                            imageView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach.getAtt_path()));
                            if (foriginalTextView != null) {
                                // The original-size label shows only for a big photo that the
                                // cache marks as original. Every other path hides it.
                                if (attachFileCache.isOriginalBigPhoto(formAttach.getAtt_path()))
                                    foriginalTextView.setVisibility(View.VISIBLE);
                                else
                                    foriginalTextView.setVisibility(View.GONE);
                            }
                        } else {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                            imageView.setImageDrawable(loadImage);
                            if (foriginalTextView != null) {
                                foriginalTextView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                        imageView.setImageDrawable(loadImage);
                        if (foriginalTextView != null) {
                            foriginalTextView.setVisibility(View.GONE);
                        }
                    }
                    // With an attachment present, the delete icon is shown and the empty-slot text
                    // is hidden. The hidden and read-only rules below can override this.
                    if (delImageView != null)
                        delImageView.setVisibility(View.VISIBLE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);

                } else {
                    // The plain setTag(null) also clears the view's default tag, not just the
                    // attachment tag.
                    imageView.setTag(null);
                    imageView.setTag(R.id.tag_image_data, null);
                    if (delImageView != null)
                        delImageView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.VISIBLE);
                    if (foriginalTextView != null)
                        foriginalTextView.setVisibility(View.GONE);
                }
                // Hidden items show only the empty-slot text and cannot be clicked.
                if (isHidden) {
                    if (delImageView != null)
                        delImageView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.VISIBLE);
                    view.setEnabled(false);
                } else if (isReadonly) {
                    if (delImageView != null)
                        delImageView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                    if (formAttach != null)
                        view.setEnabled(true);
                    else
                        view.setEnabled(false);
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText aObject) {
            // Clicks that come too soon after the previous one are ignored before any time checks
            // run.
            long aTime = new Date().getTime();
            if(!isClickOverCheckTime(aTime)) {
                return;
            }
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckResult aTimeCheckResult = checkServerTimeByLastResultOffline(context, null);
            boolean isAutoTimeZone = AppBaseActivity.isTimeZoneAuto(context);
            String aTimeZoneAutoErr;
            // The time zone and server time checks only apply when the punch-time permission is
            // on. A suspicious time result replaces the generic time zone message with its own
            // text.
            if(isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                if (!isAutoTimeZone || (aTimeCheckResult != null && aTimeCheckResult.isSuspicious)) {
                    aTimeZoneAutoErr = getResources().getString(R.string.err_TimeZoneAutoErr);
                    if(aTimeCheckResult != null && aTimeCheckResult.isSuspicious)
                        aTimeZoneAutoErr = getLastCheckDecisionErrMsg(context, aTimeCheckResult);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), aTimeZoneAutoErr, false, AlertDialogHelper.MessageType.alert);
                    return;
                }
            }
            // The target field is stored before the map opens, so the chosen location can be
            // written back into it.
            activeInputView = aObject;
            getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
        }

        @Override
        public void setQRCodeScanOnClick(EditText aObject) {
            // The scan result is written to activeInputView, so it must be set before the scanner
            // opens.
            activeInputView = aObject;
            showQRcodeScan();
        }

        @Override
        public void setMapTableImageChange(String aTableSN){
        }

        @Override
        public void onExendDBTextChangeStart(){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onExendDBTextChangeStart");
            showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgProcessWaiting, false, null);
        }
        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isSuccess=" + isSuccess);
            // After a successful extended DB load, the pending view's click is replayed with the
            // click timer reset, so the throttle does not block it.
            if(isSuccess) {
                if(dynamicData.getView() != null) {
                    dynamicData.resetClickTime();
                    dynamicData.getView().performClick();
                }
            }
            // The pending view is cleared and loading closed whether the load succeeded or failed.
            dynamicData.clearPendingView();
            closeLoading();
        }
        @Override
        public void onExendDBFileNotFound(String aMoreInfo, ArrayList arrayList){
            // The list is cloned, so later changes made by the caller do not affect itemList.
            itemList = (ArrayList)arrayList.clone();
            showExtendErrorFromDataChange(aMoreInfo);
        }

        @Override
        public void setQueryExendDBFail(String aResult){
            showToastByMaxLen(aResult, 100);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable edit, boolean isCall) {
            // Formula updates are skipped until dynamicData exists.
            if (dynamicData != null)
                dynamicData.runTextChanged(objectList, dataMap, view, edit.toString(), isCall);
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean hasFocus) {
            if (dynamicData != null)
                dynamicData.runFocusChanged(objectList, dataMap, view, hasFocus);
        }

        @Override
        public void showTableFileItem(View view, String aTableSN, String aFileID, boolean isLocalSearch) {
        }
    };

}
