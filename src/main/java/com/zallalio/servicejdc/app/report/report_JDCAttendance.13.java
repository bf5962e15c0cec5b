package com.zallalio.servicejdc.app.report;

import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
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
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener {
    public static final String TAG;

    /**
     * 主畫面相關類別.
     */
    private AppMain appMain;

    /**
     * Dynamic Page 物件.
     */
    private DynamicDataObject dynamicDataObject;

    /**
     * 介面資料物件.
     */
    private Intent intentResult;

    private EditText mEditText;
    private ImageView mImageViewSignature;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private ArrayList<String> lstDelFile = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();
    private boolean isDataUpdate = false;
    private boolean isFlow = false;

    /**
     * 設定回傳資料.
     * @param resultCode 錯誤代碼.
     * @param requestCode 請求代碼.
     * @param data 回傳資料.
     */
    private void setResultData(int resultCode, int requestCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        // A cancelled or empty result returns before mEditText is cleared, so the pending target
        // field stays set.
        if (data == null) return;

        boolean isInvalid = false;
        ItemMap sendData = null;
        switch (requestCode) {
            case 100:
                // 定位結果
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    sendData = ItemMap.convStringToItem(data.getStringExtra("BUNDLE_LOCATION"));

                    // A location result without BUNDLE_LOCATION leaves sendData null, so the field
                    // is not updated but the target is still cleared.
                    if (sendData.getTSource().equals("S")) {
                        Calendar calUTCTime = DateTimeUtility.parseCalendar(sendData.getTime(), "yyyy-MM-dd HH:mm:ss");
                        Double dSetTime = Double.parseDouble(sendData.getAppTimeZone().replace("UTC", ""));
                        // A source of "S" means the time was recorded in UTC+8; this shifts it by
                        // (device zone − 8) hours. Example: "UTC+9" parses to 9.0, so one hour
                        // (3,600,000 ms) is added; "UTC+5.5" gives −2.5 hours. The zone string
                        // must parse as a number once "UTC" is removed, or parseDouble throws.
                        long longUTC = ((long) ((dSetTime - 8) * (60 * 60 * 1000)));
                        longUTC = calUTCTime.getTime().getTime() + longUTC;
                        sendData.setTime(DateTimeUtility.formatDate(new Date(longUTC), "yyyy-MM-dd HH:mm:ss"));
                    }

                    if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sNowTime = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = sendData.getTime();
                            // The permission value falls back to the app default when it can't be
                            // read as an integer.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(ItemPermission.PermissionKey.form_chk_punch_time), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: " + iTime);
                            // Zero or a negative value turns the time check off, so any punch time
                            // is accepted.
                            if (iTime > 0) {
                                sNowTime = DateTimeUtility.addTime(sNowTime, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sInMapTimeAddSet=" + sNowTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sPunchTime=" + sPunchTime);
                                // The strings are compared as text, which orders them correctly
                                // only because both use the fixed-width "yyyy-MM-dd HH:mm:ss"
                                // layout. A punch time later than the server time plus the allowed
                                // offset marks the result invalid.
                                if (sPunchTime.compareTo(sNowTime) > 0) {
                                    isInvalid = true;
                                }
                            }
                        }
                    }
                }

                // On an invalid punch, mEditText is kept rather than cleared, so the same field
                // stays targeted if the user tries again.
                if (isInvalid) {
                    showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle),
                                           getResources().getString(R.string.report_punch_time_invalid_msg));
                } else {
                    if (sendData != null) {
                        String strLocation = sendData.getReturnString();
                        if (mEditText != null) {
                            mEditText.setText(strLocation);
                            mEditText.setTag(R.id.tag_Locate, sendData);
                        }
                    }
                    // The target field is cleared after each location result so a later result
                    // cannot write into a stale field.
                    mEditText = null;
                }
                break;
            case 112:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_TABLE");
                int iRowIndex = -1;
                String strTableSN = "";
                String strItemFormAttach = "";
                String strItemAppFile = "";
                List<ItemFormAttach> lstItemFormAttach = null;
                ItemDynamicSections mItemDynamicSections = null;
                String strAction = "";
                ItemDynamicTableRow selectItem = null;
                if (data.hasExtra("BUNDLE_ROW_INDEX"))
                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", -1);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);
                if (data.hasExtra("BUNDLE_TABLE_SN"))
                    strTableSN = data.getStringExtra("BUNDLE_TABLE_SN");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strTableSN=" + strTableSN);
                if (data.hasExtra("BUNDLE_ACTION"))
                    strAction = data.getStringExtra("BUNDLE_ACTION");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strAction=" + strAction);
                // Row data, section, attachments and app files come back through the app cache
                // keyed by the dialog's TAG and the next activity level, not through the Intent
                // extras.
                List<ItemAppTransation> lstTransaction = (List<ItemAppTransation>) appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, this.iActivityLevelNext);
                for (ItemAppTransation item : lstTransaction) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE"))
                        selectItem = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION"))
                        mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strItemFormAttach = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(strItemFormAttach);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // This overwrites the activity-wide lstItemAppFile, so a later result with
                        // no app-file entry merges the previous result's list again.
                        lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                    }
                }
                if (lstItemFormAttach != null) {
                    List<ItemFormAttach> lstTableAttach = new ArrayList<>();
                    if (mapTableAttach.containsKey(strTableSN))
                        lstTableAttach = mapTableAttach.get(strTableSN);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemFormAttach.size=" + lstItemFormAttach.size());
                    // New attachments are merged by file_id, compared without case, so an
                    // attachment already held for this table is not added twice.
                    for (ItemFormAttach obj : lstItemFormAttach) {
                        boolean isExit = false;
                        for (int i = 0; i < lstTableAttach.size(); i++) {
                            ItemFormAttach item = lstTableAttach.get(i);
                            if (item.getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit)
                            lstTableAttach.add(obj);

                        if (lstTableAttach.contains(obj))
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
                    // Results are grouped per table serial, so each table keeps its own attachment
                    // list across dialog round trips.
                    mapTableAttach.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemFormAttach=" + strItemFormAttach);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + mapTableAttach.size());
                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> lstDel = data.getStringArrayListExtra("BUNDLE_DEL_FILE");
                    if (lstDel != null) {
                        List<ItemFormAttach> lstTableAttach = new ArrayList<>();
                        if (mapTableAttach.containsKey(strTableSN))
                            lstTableAttach = mapTableAttach.get(strTableSN);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + lstDelFile.size());
                        for (String objString : lstDel) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemFormAttach item : lstTableAttach) {
                                // Deleted attachments are matched by att_path, while deleted app
                                // files below are matched by file_id. Only the first match is
                                // removed, and the break is needed because removing inside the
                                // for-each loop would otherwise throw on the next iteration.
                                if (item.getAtt_path().equalsIgnoreCase(objString)) {
                                    lstTableAttach.remove(item);
                                    break;
                                }
                            }
                            // Deleted paths are recorded once each, even when no attachment in
                            // this table matched, so a delete still reaches storage for files that
                            // were never merged here.
                            if (!lstDelFile.contains(objString))
                                lstDelFile.add(objString);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + lstDelFile.size());
                        mapTableAttach.put(strTableSN, lstTableAttach);
                    }
                }
                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> lstNew = data.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (lstNew != null) {
                        for (String objString : lstNew) {
                            // New file names gather across every table with no per-table key, and
                            // duplicates are dropped.
                            if (!lstNewFile.contains(objString))
                                lstNewFile.add(objString);
                        }
                    }
                }

                if (lstItemAppFile != null) {
                    List<ItemAppFile> lstTableAppFile = new ArrayList<>();
                    if (mapTableItemAppFile.containsKey(strTableSN))
                        lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
                    for (ItemAppFile obj : lstItemAppFile) {
                        boolean isExit = false;
                        for (int i = 0; i < lstTableAppFile.size(); i++) {
                            ItemAppFile item = lstTableAppFile.get(i);
                            if (item.getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit)
                            lstTableAppFile.add(obj);

                        if (lstTableAppFile.contains(obj))
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAppFile.contains(obj));
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAppFile.size());
                    mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFile=" + strItemAppFile);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile.size());

                // 刪除檔案
                if (data.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDel = data.getStringArrayListExtra("BUNDLE_lstDelAppFile");
                    if (lstDel != null) {
                        List<ItemAppFile> lstTableAppFile = new ArrayList<>();
                        if (mapTableItemAppFile.containsKey(strTableSN))
                            lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDel.size());
                        for (String objString : lstDel) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemAppFile item : lstTableAppFile) {
                                // The break is needed here as well, because removing from the list
                                // during the for-each would throw on the next step.
                                if (item.getFile_id().equalsIgnoreCase(objString)) {
                                    lstTableAppFile.remove(item);
                                    break;
                                }
                            }
                            if (!lstDelAppFile.contains(objString))
                                lstDelAppFile.add(objString);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + lstDelAppFile.size());
                        mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                    }
                }

                // 新增檔案
                if (data.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList<String> lstNew = data.getStringArrayListExtra("BUNDLE_lstNewAppFile");
                    if (lstNew != null) {
                        for (String objString : lstNew) {
                            if (!lstNewAppFile.contains(objString))
                                lstNewAppFile.add(objString);
                        }
                    }
                }

                // The file lists are updated before the row change for every action, including an
                // unknown or empty action, which leaves the rows untouched.
                if (strAction.equalsIgnoreCase("DEL")) {
                    // A delete relies on the BUNDLE_ROW_INDEX passed back; if it is missing, the
                    // default of -1 is passed on as is.
                    dynamicDataObject.removeTableRow(strTableSN, iRowIndex);
                    isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("ADD")) {
                    dynamicDataObject.addTableRow(strTableSN, mItemDynamicSections, selectItem, isFlow);
                    isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("UPD")) {
                    dynamicDataObject.updateTableRow(strTableSN, iRowIndex, selectItem);
                    isDataUpdate = true;
                }
                // Any row change after a signature exists warns the user to sign again.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                // The total is recomputed after every table result, even when no action was
                // applied.
                dynamicDataObject.setCountTotal(strTableSN, mapTableValue, mapObjectIdx, lstObject, null);
                break;
            case 451:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // A whole-table edit rebuilds the batch table from stored data, so it reads no
                // extras from the Intent.
                setUpBatchTable(false);
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                break;
            case 106:
                // 電子簽名
                String strSignatureData = "";
                if (data.hasExtra("signature_value"))
                    strSignatureData = data.getStringExtra("signature_value");

                if (data.hasExtra("signature_image")) {
                    JSONArray signatureJSonarray = null;
                    try {
                        // An empty signature value clears the image, but the empty string is still
                        // stored as the tag below.
                        if (strSignatureData == null || strSignatureData.equalsIgnoreCase(""))
                            mImageViewSignature.setImageBitmap(null);
                        else {
                            signatureJSonarray = new JSONArray(strSignatureData);

                            List<Point> Multipoint = new ArrayList<>();
                            List<Point> strokePoint = new ArrayList<>();
                            for (int i = 0; i < signatureJSonarray.length(); i++) {
                                strokePoint = AppUtility.DecodePoints(signatureJSonarray.getString(i));
                                // (-1, 0) marks the start of a new stroke
                                Multipoint.add(new Point(-1, 0));
                                int temp = Multipoint.size();
                                Multipoint.addAll(temp, strokePoint);
                            }
                            mImageViewSignature.setImageBitmap(dynamicDataObject.createSignatureBitmap(Multipoint));
                        }
                        mImageViewSignature.setTag(R.id.tag_sinature_data, strSignatureData);
                    } catch (JSONException e) {
                    }

                    // Signature type "1" hides the images and skips the re-sign warning; every
                    // other type shows the images.
                    String strSignatureType = (String) mImageViewSignature.getTag(R.id.tag_sinature_type);
                    if (strSignatureType != null && strSignatureType.equalsIgnoreCase("1")) {
                        dynamicDataObject.setImagesShown(false);
                    } else {
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setImagesShown(true);
                    }
                    // The form counts as changed only when the result carries signature_image.
                    isDataUpdate = true;
                }
                break;
            case 110:
                // QR code 掃描結果
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String strQRCode = data.getStringExtra("BUNDLE_QRCODE");
                    if (mEditText != null) {
                        // The scanned code is applied according to the field's type tag. Text
                        // fields take the value directly, a radio field gets it through a tag
                        // followed by a simulated click, and other types ignore it.
                        ItemDynamicItems.ItemType fieldType = (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (fieldType != null) {
                            switch (fieldType) {
                                case SingleText:
                                case MutliText:
                                    dynamicDataObject.setTextValue(mEditText, strQRCode);
                                    break;
                                case RadioBox:
                                    mEditText.setTag(R.id.tag_qrcode_data, strQRCode);
                                    mEditText.performClick();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                mEditText = null;
                break;
        }
        // The stored Intent is cleared after every result, including request codes that are not
        // handled.
        intentResult = null;
    }
}
