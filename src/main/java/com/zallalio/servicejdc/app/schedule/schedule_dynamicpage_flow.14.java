package com.zallalio.servicejdc.app.schedule;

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
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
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

import app.attach.RelateImageLoader;
import attachimage.RelateImageLoaderHost;
import imageloader.ImageLoadHost;

public class schedule_dynamicpage_flow extends AppBaseActivity implements ImageLoadHost, RelateImageLoaderHost {
    public static final String TAG;

    private AppMain appMain;/*增加快取*/
    private Intent intentResult;

    private EditText mEditText;
    private ImageView mImageViewSignature;

    private DynamicDataObject dynamicDataObject;

    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

    private RelateImageLoader imageAttachRunner;

    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();

    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();

    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();

    private boolean isDataUpdate = false;

    //--- page flow control
    private boolean isFlow = false;
    /**
     * Applies the result a child screen returned, picking the branch by resultCode: 106 signature,
     * 110 QR code, 100 location, 112 one detail-table row, 451 whole table. A null Intent is
     * ignored, and every other code falls through with only intentResult being reset.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");

        if (data == null) {
            return;
        }

        switch (resultCode) {
            // signature
            case 106: {
                String sSignDataValue = "";
                if (data.hasExtra("signature_value")) {
                    sSignDataValue = data.getStringExtra("signature_value");
                }

                if (data.hasExtra("signature_image")) {
                    try {
                        // An empty or null signature clears the image. The tag is still written,
                        // so the field's stored value always matches what was returned.
                        if (sSignDataValue != null && !sSignDataValue.equalsIgnoreCase("")) {
                            JSONArray arjson = new JSONArray(sSignDataValue);
                            List<Point> lstStoke = new ArrayList<Point>();

                            List<Point> lstPoints = new ArrayList<Point>();
                            for (int idx = 0; idx < arjson.length(); idx++) {
                                lstPoints = AppUtility.DecodePoints(arjson.getString(idx));

                                // Each stroke starts with a (-1, 0) marker, which separates it
                                // from the previous stroke in the flat point list passed to
                                // createSignatureBitmap.
                                lstStoke.add(new Point(-1, 0));
                                lstStoke.addAll(lstStoke.size(), lstPoints);
                            }
                            mImageViewSignature.setImageBitmap(dynamicDataObject.createSignatureBitmap(lstStoke));
                            mImageViewSignature.setTag(R.id.tag_sinature_data, sSignDataValue);
                        } else {
                            mImageViewSignature.setImageBitmap(null);
                            mImageViewSignature.setTag(R.id.tag_sinature_data, sSignDataValue);
                        }
                    } catch (JSONException e) {
                    }

                    String strFieldProperty = ((String) mImageViewSignature.getTag(R.id.tag_sinature_type));
                    // Signature type "1" hides the images without a warning. Any other type shows
                    // them and warns that the form must be re-signed if signature data already
                    // exists.
                    if (strFieldProperty != null && strFieldProperty.equalsIgnoreCase("1")) {
                        dynamicDataObject.setImagesShown(false);
                    } else {
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setImagesShown(true);
                    }

                    isDataUpdate = true;
                }
            }
            break;

            // QR code
            case 110: {
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String sQrData = data.getStringExtra("BUNDLE_QRCODE");

                    if (mEditText != null) {
                        ItemDynamicItems.ItemType type = (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (type != null) {
                            switch (type) {
                                case SingleText:
                                case MutliText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, sQrData);
                                    break;

                                case RadioBox:
                                    // The scanned value is placed in a tag and then consumed by
                                    // the field's click handler. That is why the tag must be set
                                    // before performClick.
                                    mEditText.setTag(R.id.tag_qrcode_data, sQrData);
                                    mEditText.performClick();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }

                // The scan target is used only once and is cleared whether or not a value arrived.
                mEditText = null;
            }
            break;

            // location
            case 100: {
                ItemMap mapItem = null;
                boolean isNeedCheckPunchTime = false;
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    mapItem = ItemMap.convStringToItem(data.getStringExtra("BUNDLE_LOCATION"));
                    //region server trigger update location info
                    if (mapItem.getTSource().equals("S")) {
                        Calendar calendar = DateTimeUtility.convStringToCalendar(mapItem.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // Removing "UTC" leaves a signed number such as "+9" or "-5", which
                        // Double.parseDouble accepts. Any other text throws NumberFormatException,
                        // which is not caught here.
                        double iTimezone = Double.parseDouble(mapItem.getAppTimeZone().replace("UTC", ""));
                        // The server sends its time in UTC+8, so it is shifted to the app's zone.
                        // For example, "UTC+9" parses to 9, giving (9 - 8) * 3,600,000 =
                        // +3,600,000 ms. "UTC-5" gives -13 hours. Fractional zones such as
                        // "UTC+5.5" also work because the value is parsed as a double.
                        long lTimeOffset = (long) ((iTimezone - 8) * 60 * 60 * 1000);
                        long lTime = calendar.getTime().getTime();
                        Date date = new Date(lTime + lTimeOffset);
                        mapItem.setTime(DateTimeUtility.convDateToString(date, "yyyy-MM-dd HH:mm:ss"));
                    }
                    //endregion

                    ItemPermission.PermissionKey key = ItemPermission.PermissionKey.form_chk_punch_time;
                    if (isUserPermissionEnable(key)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sGetLocationCenterTime = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = mapItem.getTime();

                            // If the permission value is not an integer, the default window is
                            // used. A window of 0 or less turns the punch-time check off.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(key), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: " + iTime);
                            String sInMapTimeAddSet = "";
                            if (iTime > 0) {
                                sInMapTimeAddSet = DateTimeUtility.addToDateTime(sGetLocationCenterTime, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                        "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                        "sendData.sPunchTime=" + sPunchTime);
                                // This is a plain string comparison. It orders times correctly
                                // only while both strings keep the fixed-width "yyyy-MM-dd
                                // HH:mm:ss" layout, where text order matches time order. A punch
                                // later than the center time plus the allowed window is flagged.
                                if (sPunchTime.compareTo(sInMapTimeAddSet) > 0) {
                                    isNeedCheckPunchTime = true;
                                }
                            }
                        }
                    }
                }

                if (isNeedCheckPunchTime) {
                    showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle),
                            getResources().getString(R.string.report_punch_time_invalid_msg));
                } else {
                    if (mapItem != null) {
                        String sReturnValue = mapItem.getReturnString();
                        if (mEditText != null) {
                            mEditText.setText(sReturnValue);
                            mEditText.setTag(R.id.tag_Locate, mapItem);
                        }
                    }
                    // The target field is released only when the location is accepted. On the
                    // invalid-time path mEditText is kept, so a later location result can still
                    // fill the same field.
                    mEditText = null;
                }
            }
            break;

            // detail table
            case 112: {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_TABLE");
                ItemDynamicTableRow itemDynamicTableRow = null;
                ItemDynamicSections itemDynamicSections = null;
                String strAction = "";

                String strTableSN = "";
                int iRowIndex = -1;
                String strItemFormAttach = "";
                List<ItemFormAttach> lstItemFormAttach = null;

                if (data.hasExtra("BUNDLE_ROW_INDEX")) {
                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", -1);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);

                if (data.hasExtra("BUNDLE_TABLE_SN")) {
                    strTableSN = data.getStringExtra("BUNDLE_TABLE_SN");
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strTableSN=" + strTableSN);

                if (data.hasExtra("BUNDLE_ACTION")) {
                    strAction = data.getStringExtra("BUNDLE_ACTION");
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strAction=" + strAction);

                // The row, section and attachment data come from the cache that the table dialog
                // wrote at the next activity level, not from Intent extras.
                for (ItemAppTransation item : (List<ItemAppTransation>) appMain.getCacheDataByType(
                        report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        itemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        itemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strItemFormAttach = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(strItemFormAttach);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // This overwrites the field only when the entry is present. Otherwise the
                        // list from an earlier result stays in place and is merged again below,
                        // and the file_id check keeps it from being added twice.
                        lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                    }
                }

                if (lstItemFormAttach != null) {
                    List<ItemFormAttach> lstTableAttach = new ArrayList<>();
                    if (mapTableAttach.containsKey(strTableSN)) {
                        lstTableAttach = mapTableAttach.get(strTableSN);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "lstItemFormAttach.size=" + lstItemFormAttach.size());

                    // 不新增 item 物件進List
                    for (ItemFormAttach obj : lstItemFormAttach) {
                        boolean isExit = false;
                        for (int i = 0; i < lstTableAttach.size(); i++) {
                            if (lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAttach.add(obj);
                        }
                        if (lstTableAttach.contains(obj)) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "ADD_lstTableAttach.size()=" + lstTableAttach.size());

                    // Writing the list back creates the map entry when the table had none yet.
                    mapTableAttach.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemFormAttach=" + strItemFormAttach);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + mapTableAttach.size());

                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> lstDeleteFile = data.getStringArrayListExtra("BUNDLE_DEL_FILE");
                    if (lstDeleteFile != null) {
                        List<ItemFormAttach> lstTableAttach = new ArrayList<>();
                        if (mapTableAttach.containsKey(strTableSN)) {
                            lstTableAttach = mapTableAttach.get(strTableSN);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_BEF_lstDelFile.size()=" + lstDelFile.size());

                        for (String objString : lstDeleteFile) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            // Only the first attachment with a matching path is removed. The break
                            // right after remove is required, because continuing the for-each loop
                            // after modifying the list would throw
                            // ConcurrentModificationException.
                            for (ItemFormAttach tObj : lstTableAttach) {
                                if (tObj.getAtt_path().equalsIgnoreCase(objString)) {
                                    lstTableAttach.remove(tObj);
                                    // The cached image for the removed attachment is cleared as
                                    // well, so it is not shown again for this table.
                                    imageAttachRunner.clearAttachImage(strTableSN, tObj);
                                    break;
                                }
                            }

                            // Deleted paths accumulate across all results and tables without
                            // duplicates, for later processing of removed files.
                            if (!lstDelFile.contains(objString)) {
                                lstDelFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_AFT_lstDelFile.size()=" + lstDelFile.size());

                        mapTableAttach.put(strTableSN, lstTableAttach);
                    }
                }

                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> lstNewFileTemp = data.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (lstNewFileTemp != null) {
                        for (String objString : lstNewFileTemp) {
                            // New file paths accumulate the same way, with duplicates ignored.
                            if (!lstNewFile.contains(objString)) {
                                lstNewFile.add(objString);
                            }
                        }
                    }
                }

                if (lstItemAppFile != null) {
                    List<ItemAppFile> lstTableAppFile = new ArrayList<ItemAppFile>();
                    if (mapTableItemAppFile.containsKey(strTableSN)) {
                        lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "lstItemAppFile.size=" + lstItemAppFile.size());

                    // 不新增 item 物件進List
                    for (ItemAppFile obj : lstItemAppFile) {
                        boolean isExit = false;
                        for (int i = 0; i < lstTableAppFile.size(); i++) {
                            if (lstTableAppFile.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAppFile.add(obj);
                        }
                        if (lstTableAppFile.contains(obj)) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "lstTableAttach.contains(obj)=" + lstTableAppFile.contains(obj));
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "ADD_lstTableAttach.size()=" + lstTableAppFile.size());

                    mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                }
                String strItemAppFile = "";
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFile=" + strItemAppFile);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile.size());

                if (data.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDeleteFile = data.getStringArrayListExtra("BUNDLE_lstDelAppFile");
                    if (lstDeleteFile != null) {
                        List<ItemAppFile> lstTableAppFile = new ArrayList<>();
                        if (mapTableItemAppFile.containsKey(strTableSN)) {
                            lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_BEF_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_BEF_lstAppFile.size()=" + lstDeleteFile.size());

                        for (String objString : lstDeleteFile) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            // As above, the break after remove is required to avoid
                            // ConcurrentModificationException. Here entries are matched by
                            // file_id, not by path.
                            for (ItemAppFile tObj : lstTableAppFile) {
                                if (tObj.getFile_id().equalsIgnoreCase(objString)) {
                                    lstTableAppFile.remove(tObj);
                                    break;
                                }
                            }

                            // Deleted app-file ids accumulate without duplicates across results.
                            if (!lstDelAppFile.contains(objString)) {
                                lstDelAppFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_AFT_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_AFT_lstDelAppFile.size()=" + lstDelAppFile.size());

                        mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                    }
                }

                if (data.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList<String> lstNewFileTemp = data.getStringArrayListExtra("BUNDLE_lstNewAppFile");
                    if (lstNewFileTemp != null) {
                        for (String objString : lstNewFileTemp) {
                            if (!lstNewAppFile.contains(objString)) {
                                lstNewAppFile.add(objString);
                            }
                        }
                    }
                }

                // Row images are cleared before the row is removed, while the row data read from
                // the cache still identifies them. An unrecognized or empty action changes no rows
                // and leaves isDataUpdate unchanged.
                if (strAction.equalsIgnoreCase("DEL")) {
                    imageAttachRunner.clearRowAttachImages(strTableSN, itemDynamicTableRow);
                    dynamicDataObject.removeTableRow(strTableSN, iRowIndex);

                    isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("ADD")) {
                    // isFlow is passed through so that rows added in page-flow mode are built for
                    // that mode.
                    dynamicDataObject.addTableRow(strTableSN, itemDynamicSections, itemDynamicTableRow, isFlow);

                    isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("UPD")) {
                    dynamicDataObject.updateTableRow(strTableSN, iRowIndex, itemDynamicTableRow);
                    isDataUpdate = true;
                }

                // Any row change invalidates an existing signature, so the user is warned and the
                // images are shown again.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                // Totals for the table are recomputed after every row result, even when no row
                // changed.
                dynamicDataObject.setCountTotal(strTableSN, mapTableValue, mapObjectIdx, lstObject, null);
            }
            break;

            // whole table
            case 451: {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // The whole table is rebuilt from the returned batch data, and the same re-sign
                // rule as for single rows applies.
                setUpBatchTable(false);

                //若表格已簽名，再次新增/編輯時，則須再次簽名
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
            }
            break;
        }
        // The pending result is dropped once handled, so it is not applied a second time.
        intentResult = null;
    }
}
