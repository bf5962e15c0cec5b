package com.zallalio.servicejdc.app.report;

import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import app.dialog.LocationCallback2;

public class ReportFormModify extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;
    private Intent intentResult;
    private DynamicDataObject dynamicDataObject;

    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();

    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

    private RelateImageLoader imageAttachRunner;
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<String, ItemFormAttach>();
    
    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();

    private AppMain appMain;

    private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<String, ItemAppFile>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();

    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    
    private boolean isDataUpdate = false;
    private boolean isFlow = false;
    private ImageView mImageViewSignature;
    
    
    private EditText mEditText;
    private void setResultData(int requestCode, int resultCode, final Intent intentResult) {
        TraceUtility.traceData(TraceType.verbose, TAG, "setResultData");
        // A null intent returns early and leaves the stored intentResult field as it is.
        if (intentResult == null) {
            return;
        }
        TraceUtility.traceData(TraceType.verbose, TAG, "setResultData.resultCode=" + resultCode);
        switch (resultCode) {
            case 100:
                ItemMap locationItem = null;
                boolean bIsTimeInvalid = false;
                if (intentResult.hasExtra("BUNDLE_LOCATION")) {
                    locationItem = ItemMap.convStringToItem(intentResult.getStringExtra("BUNDLE_LOCATION"));
                    // Only times whose source is "S" are shifted into the app time zone; other
                    // sources keep the time as reported.
                    if (locationItem.getTSource().equals("S")) {
                        Calendar calendarPhone = DateTimeUtility.toCalendar(locationItem.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // offset of the app time zone from UTC+8, in milliseconds
                        long lOffset = (long) ((Double.parseDouble(locationItem.getAppTimeZone().replace("UTC", "")) - 8) * 3600000);
                        long lTime1 = calendarPhone.getTime().getTime() + lOffset;
                        Date date = new Date(lTime1);
                        locationItem.setTime(DateTimeUtility.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                        if (intentResult.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sersverTime = intentResult.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = locationItem.getTime();
                            // If the permission value does not convert to an integer, the default
                            // check-in window is used.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(ItemPermission.PermissionKey.form_chk_punch_time), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceType.verbose, TAG, "iTime: " + iTime);
                            // A permission value of zero or below switches the punch-time check
                            // off, so any punch time is accepted.
                            if (iTime > 0) {
                                // the punch time may not be later than the server time plus the allowed minutes
                                String sInMapTimeAddSet = DateTimeUtility.addMinutes(sersverTime, iTime);
                                
                                TraceUtility.traceData(TraceType.verbose, TAG, "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceType.verbose, TAG, "sendData.sPunchTime=" + sPunchTime);
                                // The times are compared as strings, which orders them correctly
                                // only while both use the same fixed-width "yyyy-MM-dd HH:mm:ss"
                                // layout.
                                if (sPunchTime.compareTo(sInMapTimeAddSet) > 0) {
                                    bIsTimeInvalid = true;
                                }
                            }
                        }
                    }
                }
                // An invalid punch time leaves mEditText set, so the field still receives a later
                // location result.
                if (bIsTimeInvalid) {
                    showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle),
                            getResources().getString(R.string.report_punch_time_invalid_msg));
                } else {
                    if (locationItem != null) {
                        String sLocationName = locationItem.getReturnString();
                        if (mEditText != null) {
                            mEditText.setText(sLocationName);
                            mEditText.setTag(R.id.tag_Locate, locationItem);
                        }
                    }
                    // Clearing the target field makes sure each result is written into only the
                    // field that asked for it.
                    mEditText = null;
                }
                break;
            case 110:
                if (intentResult.hasExtra("BUNDLE_QRCODE")) {
                    String sQRcodeValue = intentResult.getStringExtra("BUNDLE_QRCODE");
                    if (mEditText != null) {
                        ItemType iType = (ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (iType != null) {
                            switch (iType) {
                                case SingleText:
                                case MutliText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, sQRcodeValue);
                                    break;
                                case RadioBox:
                                    mEditText.setTag(R.id.tag_qrcode_data, sQRcodeValue);
                                    // The scanned value is put on the tag before the click, so the
                                    // click handler can read it to pick a radio choice.
                                    mEditText.performClick();
                                    break;
                            }
                        }
                    }
                }
                // The target field is cleared even when no code was returned or the field type is
                // not handled.
                mEditText = null;
                break;
            case 106:
                String signatureValue = "";
                if (intentResult.hasExtra("signature_value")) {
                    signatureValue = intentResult.getStringExtra("signature_value");
                }
                if (intentResult.hasExtra("signature_image")) {
                    try {
                        // An empty signature clears the image but still stores the empty value as
                        // the field's data.
                        if (signatureValue == null || isEmptyString(signatureValue)) {
                            mImageViewSignature.setImageBitmap(null);
                            mImageViewSignature.setTag(R.id.tag_sinature_data, signatureValue);
                        } else {
                            JSONArray jArray = new JSONArray(signatureValue);
                            List<Point> listPoint = new ArrayList<Point>();
                            List<Point> listPoint2 = new ArrayList<Point>();
                            for (int i = 0; i < jArray.length(); i++) {
                                listPoint2 = AppUtility.DecodePoints(jArray.getString(i));
                                // A (-1, 0) point is put before each stroke as a separator, so
                                // strokes are drawn as separate lines instead of being joined.
                                listPoint.add(new Point(-1, 0));
                                listPoint.addAll(listPoint.size(), listPoint2);
                            }
                            mImageViewSignature.setImageBitmap(dynamicDataObject.createSignatureBitmap(listPoint));
                            mImageViewSignature.setTag(R.id.tag_sinature_data, signatureValue);
                        }
                    } catch (JSONException e) {
                    }
                    String sSignatureType = (String) mImageViewSignature.getTag(R.id.tag_sinature_type);
                    // Signature type "1" hides the images; any other type shows them and warns
                    // first if signature data already exists, since the form changed after
                    // signing.
                    if (sSignatureType != null && sSignatureType.equalsIgnoreCase("1")) {
                        dynamicDataObject.setImagesShown(false);
                    } else {
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setImagesShown(true);
                    }
                    // The form is marked changed only when a signature image was returned.
                    isDataUpdate = true;
                }
                break;
            case 112:
                TraceUtility.traceData(TraceType.verbose, TAG, "ACT_FORM_TABLE");
                int iRowIndex = -1;
                String strTableSN, strAction = "";
                String strFormImageData = "", strFormAttachAdd = "";

                String strItemAppFile = "", strFileAttachAdd = "";

                ItemDynamicSections pItemSection = null;
                ItemDynamicTableRow pItemTableRowValue = null;
                List<ItemFormAttach> lstItemFormAttach = null;

                if (intentResult.hasExtra("BUNDLE_ROW_INDEX")) {
                    iRowIndex = intentResult.getIntExtra("BUNDLE_ROW_INDEX", -1);
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);
                if (intentResult.hasExtra("BUNDLE_TABLE_SN")) {
                    strTableSN = intentResult.getStringExtra("BUNDLE_TABLE_SN");
                } else {
                    strTableSN = "";
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strTableSN=" + strTableSN);
                if (intentResult.hasExtra("BUNDLE_ACTION")) {
                    strAction = intentResult.getStringExtra("BUNDLE_ACTION");
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strAction=" + strAction);

                // Row data, section and attachment lists come from the app cache under the table
                // dialog's tag and the next activity level, not from the intent extras.
                List<ItemAppTransation> lstitems = (List<ItemAppTransation>) appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, this.iActivityLevelNext);
                for (ItemAppTransation item : lstitems) {
                    TraceUtility.traceData(TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        pItemTableRowValue = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        pItemSection = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strFormImageData = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(strFormImageData);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // This assigns the activity's own lstItemAppFile field, so a value from an
                        // earlier result is used again if this result carries no file list.
                        lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                        strFormAttachAdd = item.getTdata();
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                        strFileAttachAdd = item.getTdata();
                    }
                }

                // Pending additions from earlier results are kept; a key already present is not
                // overwritten by the new map.
                if (!isEmptyString(strFormAttachAdd)) {
                    HashMap<String, ItemFormAttach> mapItem = ItemFormAttach.convStringToMap(strFormAttachAdd);
                    // When the pending map is null the new map is used as it is, so later merges
                    // add into that same object.
                    if (mapFormAttachAdd == null) {
                        mapFormAttachAdd = mapItem;
                    } else if (mapItem != null) {
                        for (Map.Entry<String, ItemFormAttach> entry : mapItem.entrySet()) {
                            String key = entry.getKey();
                            if (!mapFormAttachAdd.containsKey(key)) {
                                mapFormAttachAdd.put(key, mapItem.get(key));
                            }
                        }
                    }
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strFormAttachAdd=" + strFormAttachAdd);

                // Returned attachments are merged into the table's list by file id, compared
                // without case; an existing entry with the same id is kept and the new one
                // dropped.
                if (lstItemFormAttach != null) {
                    List<ItemFormAttach> lstTableAttach;
                    // An empty table serial number is still a valid key, so results with no table
                    // serial share one list.
                    if (mapTableAttach.containsKey(strTableSN)) {
                        lstTableAttach = mapTableAttach.get(strTableSN);
                    } else {
                        lstTableAttach = new ArrayList<ItemFormAttach>();
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "lstItemFormAttach.size=" + lstItemFormAttach.size());
                    for (int r = 0; r < lstItemFormAttach.size(); r++) {
                        ItemFormAttach objItem = lstItemFormAttach.get(r);
                        boolean isExit = false;
                        for (int t = 0; t < lstTableAttach.size(); t++) {
                            ItemFormAttach objAttach = lstTableAttach.get(t);
                            if (objAttach.getFile_id().equalsIgnoreCase(objItem.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAttach.add(objItem);
                        }
                        if (lstTableAttach.contains(objItem)) {
                            TraceUtility.traceData(TraceType.verbose, TAG, "lstTableAttach.contains(obj)" + "=" + lstTableAttach.contains(objItem));
                        }
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
                    mapTableAttach.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strItemFormAttach=" + strFormImageData);

                TraceUtility.traceData(TraceType.verbose, TAG, "mapTableAttach.size()=" + mapTableAttach.size());

                if (intentResult.hasExtra("BUNDLE_DEL_FILE")) {
                    // This local list hides the lstDelFile field; the field is named through
                    // "this." below to collect every deleted path.
                    ArrayList<String> lstDelFile = intentResult.getStringArrayListExtra("BUNDLE_DEL_FILE");
                    if (lstDelFile != null) {
                        List<ItemFormAttach> lstTableAttach;
                        if (mapTableAttach.containsKey(strTableSN)) {
                            lstTableAttach = mapTableAttach.get(strTableSN);
                        } else {
                            lstTableAttach = new ArrayList<ItemFormAttach>();
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + this.lstDelFile.size());

                        for (String objString : lstDelFile) {
                            TraceUtility.traceData(TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemFormAttach item : lstTableAttach) {
                                if (item.getAtt_path().equalsIgnoreCase(objString)) {
                                    // Removing while the for-each loop is running is only
                                    // tolerated because the loop breaks right after, so the
                                    // iterator is never advanced again; at most one attachment per
                                    // deleted path is removed, and its cached image is cleared for
                                    // the same table.
                                    lstTableAttach.remove(item);
                                    imageAttachRunner.clearAttachImage(strTableSN, item);
                                    break;
                                }
                            }
                            // Deleted paths are kept once each across all results, even when no
                            // matching attachment was found in this table.
                            if (!this.lstDelFile.contains(objString)) {
                                this.lstDelFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + this.lstDelFile.size());
                        mapTableAttach.put(strTableSN, lstTableAttach);

                        // Every path ever deleted, not only those from this result, is removed
                        // from the pending additions.
                        if (mapFormAttachAdd != null) {
                            for (String objString : this.lstDelFile) {
                                if (mapFormAttachAdd.containsKey(objString)) {
                                    mapFormAttachAdd.remove(objString);
                                }
                            }
                        }
                    }
                }

                if (intentResult.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> lstNFile = intentResult.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (lstNFile != null) {
                        for (String objStr : lstNFile) {
                            // New file paths are added once each, in the order they arrive.
                            if (!this.lstNewFile.contains(objStr)) {
                                this.lstNewFile.add(objStr);
                            }
                        }
                    }
                }

                // Same merge rule as the image additions: existing keys win and a null pending map
                // takes the new map whole.
                if (!isEmptyString(strFileAttachAdd)) {
                    HashMap<String, ItemAppFile> mapItem = ItemAppFile.convStringToMap(strFileAttachAdd);
                    if (mapItemAppFileAdd == null) {
                        mapItemAppFileAdd = mapItem;
                    } else if (mapItem != null) {
                        for (Map.Entry<String, ItemAppFile> entry : mapItem.entrySet()) {
                            String key = entry.getKey();
                            if (!mapItemAppFileAdd.containsKey(key)) {
                                mapItemAppFileAdd.put(key, mapItem.get(key));
                            }
                        }
                    }
                }

                TraceUtility.traceData(TraceType.verbose, TAG, "strItemAppFileAdd=" + strFileAttachAdd);
                // App files are merged by file id, compared without case, in the same way as image
                // attachments.
                if (lstItemAppFile != null) {
                    List<ItemAppFile> lstTableAppFile;
                    if (mapTableItemAppFile.containsKey(strTableSN)) {
                        lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                    } else {
                        lstTableAppFile = new ArrayList<ItemAppFile>();
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
                    for (int r = 0; r < lstItemAppFile.size(); r++) {
                        ItemAppFile objItem = lstItemAppFile.get(r);
                        boolean isExit = false;
                        for (int t = 0; t < lstTableAppFile.size(); t++) {
                            ItemAppFile objAttach = lstTableAppFile.get(t);
                            if (objAttach.getFile_id().equalsIgnoreCase(objItem.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAppFile.add(objItem);
                        }
                        if (lstTableAppFile.contains(objItem)) {
                            TraceUtility.traceData(TraceType.verbose, TAG, "lstTableAttach.contains(obj)" + "=" + lstTableAppFile.contains(objItem));
                        }
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAppFile.size());
                    mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strItemAppFile=" + strItemAppFile);

                TraceUtility.traceData(TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile.size());

                if (intentResult.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDelFile = intentResult.getStringArrayListExtra("BUNDLE_lstDelAppFile");
                    if (lstDelFile != null) {
                        List<ItemAppFile> mapTableAppFile;
                        if (mapTableItemAppFile.containsKey(strTableSN)) {
                            mapTableAppFile = mapTableItemAppFile.get(strTableSN);
                        } else {
                            mapTableAppFile = new ArrayList<ItemAppFile>();
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + mapTableAppFile.size());
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDelFile.size());

                        for (String objString : lstDelFile) {
                            TraceUtility.traceData(TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemAppFile item : mapTableAppFile) {
                                if (item.getFile_id().equalsIgnoreCase(objString)) {
                                    // Same pattern as the attachment delete: break straight after
                                    // remove so the iterator is not advanced on a modified list;
                                    // only the first entry with a matching file id is dropped.
                                    mapTableAppFile.remove(item);
                                    break;
                                }
                            }
                            // Deleted app file ids build up across results without duplicates.
                            if (!lstDelAppFile.contains(objString)) {
                                lstDelAppFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + mapTableAppFile.size());
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + lstDelAppFile.size());
                        mapTableItemAppFile.put(strTableSN, mapTableAppFile);

                        // Every deleted app file id collected so far is removed from the pending
                        // app file additions.
                        if (mapItemAppFileAdd != null) {
                            for (String objString : lstDelAppFile) {
                                if (mapItemAppFileAdd.containsKey(objString)) {
                                    mapItemAppFileAdd.remove(objString);
                                }
                            }
                        }
                    }
                }

                if (intentResult.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList<String> lstNFile = intentResult.getStringArrayListExtra("BUNDLE_lstNewAppFile");
                    if (lstNFile != null) {
                        for (String objStr : lstNFile) {
                            if (!lstNewAppFile.contains(objStr)) {
                                lstNewAppFile.add(objStr);
                            }
                        }
                    }
                }

                TraceUtility.traceData(TraceType.verbose, TAG, "setResultData.strAction=" + strAction);
                // The action is compared without case; an empty or unknown action changes no row,
                // but the re-sign warning and total recount below still run.
                if (isStringEqualsIgnoreCase(strAction, "DEL")) {
                    // The row's images are cleared before the row is removed, using the row value
                    // read from the cache.
                    imageAttachRunner.clearRowImages(strTableSN, pItemTableRowValue);
                    dynamicDataObject.removeTableRow(strTableSN, iRowIndex);
                    isDataUpdate = true;
                } else if (isStringEqualsIgnoreCase(strAction, "ADD")) {
                    // The isFlow flag is passed on when a row is added.
                    dynamicDataObject.addTableRow(strTableSN, pItemSection, pItemTableRowValue, isFlow);
                    isDataUpdate = true;
                } else if (isStringEqualsIgnoreCase(strAction, "UPD")) {
                    dynamicDataObject.updateTableRow(strTableSN, iRowIndex, pItemTableRowValue);
                    isDataUpdate = true;
                }

                // Any table result warns if signature data exists, because the form content may no
                // longer match the signature.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                // Totals are recalculated for this table after the row change.
                dynamicDataObject.setCountTotal(strTableSN, mapTableValue, mapObjectIdx, lstObject, null);
                break;
                
            case 451:
                TraceUtility.traceData(TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // Under the ACT_FORM_WHOLE_TABLE trace label the whole batch table is rebuilt, not
                // a single row.
                setUpBatchTable(false);
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                break;
        }
        // The stored result intent is cleared after every result, whether handled or not, so it is
        // not processed twice.
        this.intentResult = null;
    }

}
