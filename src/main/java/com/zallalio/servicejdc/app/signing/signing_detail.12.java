package com.zallalio.servicejdc.app.signing;

import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

public class signing_detail extends AppBaseActivity implements PhotoSelectListener, AttachImageHost {

    public static final String TAG = signing_detail.class.getSimpleName();
    private ItemFormAttach currentAttach = null;
    boolean canAttachFile = true;

    private HashMap dynamicTables = new HashMap();
    private HashMap formValueMap = new HashMap();
    private List dynamicObjects = new ArrayList();
    private Map formAttachMap = new HashMap();//表單影像資訊用
    private HashMap attachAddMap = new HashMap();
    private ArrayList delImgList = new ArrayList();//刪除的影像檔名列表
    private ArrayList attachPaths = new ArrayList();//暫存相片檔
    HashMap appFileAddMap = new HashMap();//附件檔新增資訊
    List appFileList = new ArrayList();//附件檔資訊
    private Map appFileMap = new HashMap();//附件檔資訊Map
    private ArrayList delFileList = new ArrayList();//刪除的附件檔 ID 列表
    ArrayList attachList = new ArrayList();//暫存附件檔

    DynamicDataObject dynamicData;
    boolean isDataUpdated = false;
    private boolean showSectionTitle = true;
    private boolean isEditable = true;
    private boolean batchTableLoaded = false;
    private ImageView imageViewSecond;
    private EditText currentEditText;
    private boolean editMode = false;
    ImageFileUtility imageFileUtility;
    private RelateImageLoader relateImageLoader;
    private ParamCancelDoc cancelParam;
    private AppMain appMain;
    private ExecutorService executor;
    private LinearLayout footerLayout;
    private Button actionButton3;
    private Intent resultIntent;
    List pendingItems;
    private String errorMessage;

    //==============================================================================================
    //                                         For Results
    //==============================================================================================

    // Handles data returned from the signature, location, QR code and form table screens.
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        if (data == null) {
            return;
        }

        String strSinatureData;
        switch (resultCode) {
            case 106:
                if (data.hasExtra("signature_value"))
                    strSinatureData = data.getStringExtra("signature_value");
                else
                    strSinatureData = "";

                if (data.hasExtra("signature_image")) {
                    try {
                        // An empty or missing signature_value clears the image but still stores
                        // the empty string as the tag, so the view always reflects the latest
                        // result.
                        if (strSinatureData != null && !strSinatureData.equalsIgnoreCase("")) {
                            JSONArray jArray = new JSONArray(strSinatureData);
                            List paths = new ArrayList();
                            ArrayList finalPaths = new ArrayList();
                            List points = null;
                            for (int i = 0; i < jArray.length(); i++) {
                                points = AppUtility.DecodePoints(jArray.getString(i));
                                // Each stroke is prefixed with a (-1, 0) marker point so
                                // createSignatureBitmap can tell where one stroke ends and the
                                // next begins; without it all strokes would join into one
                                // continuous line.
                                paths.add(new Point(-1, 0));
                                paths.addAll(paths.size(), points);
                            }
                            imageViewSecond.setImageBitmap(dynamicData.createSignatureBitmap(paths));
                            imageViewSecond.setTag(R.id.tag_sinature_data, strSinatureData);
                        } else {
                            imageViewSecond.setImageBitmap(null);
                            imageViewSecond.setTag(R.id.tag_sinature_data, strSinatureData);
                        }
                    } catch (JSONException e) {

                    }
                    String strSignatureImageShow = (String) imageViewSecond.getTag(R.id.tag_sinature_type);
                    // A signature type tag of "1" hides the images; any other value, null
                    // included, shows them and warns that an existing signature must be signed
                    // again.
                    if (strSignatureImageShow != null && strSignatureImageShow.equalsIgnoreCase("1")) {
                        dynamicData.setImagesShown(false);
                    } else {
                        if (dynamicData.hasSignatureData())//有簽名
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        dynamicData.setImagesShown(true);
                    }
                    isDataUpdated = true;
                }

                break;
            case 100:
                boolean isValidTime = false;
                ItemMap sendData = null;
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    sendData = ItemMap.convStringToItem(data.getStringExtra("BUNDLE_LOCATION"));
                    // Only times whose source is "S" are shifted; other sources are used as they
                    // stand.
                    if (sendData.getTSource().equals("S")) {
                        // shift the server time (UTC+8) by the app's time zone offset
                        Calendar cal = DateTimeUtility.B(sendData.getTime(), "yyyy-MM-dd HH:mm:ss");
                        double db0 = Double.parseDouble(sendData.getAppTimeZone().replace("UTC", ""));
                        // The shift is the app zone minus 8 hours, in milliseconds. For "UTC+9"
                        // the value is (9 - 8) * 3600000 = 3600000, moving the time one hour
                        // later; "UTC+5.5" gives -9000000, two and a half hours earlier. The text
                        // after removing "UTC" must parse as a double or this throws.
                        long offsetFromUtc = (long) ((db0 - 8) * 60 * 60 * 1000);
                        long lPunchTime = cal.getTime().getTime() + offsetFromUtc;
                        sendData.setTime(DateTimeUtility.g0(new Date(lPunchTime), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sCenterTime = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = sendData.getTime();
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(ItemPermission.PermissionKey.form_chk_punch_time), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: " + iTime);
                            // An iTime of zero or less turns the time check off.
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.d0(sCenterTime, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sPunchTime=" + sPunchTime);
                                // The check compares the text strings directly, so it only orders
                                // correctly while both use the same fixed-width "yyyy-MM-dd
                                // HH:mm:ss" layout. Despite its name, isValidTime is true when the
                                // punch is later than the center time plus iTime, and that case
                                // rejects the location.
                                isValidTime = sPunchTime.compareTo(sInMapTimeAddSet) > 0;
                            }
                        }
                    }
                }

                if (isValidTime) {
                    showCheckinTimeInvalid(getString(R.string.dlg_WarnTitle), getString(R.string.report_punch_time_invalid_msg));
                } else {
                    // A result with no BUNDLE_LOCATION leaves sendData null and the field
                    // untouched, but currentEditText is still cleared.
                    if (sendData != null) {
                        String showString = sendData.getReturnString();
                        if (currentEditText != null) {
                            currentEditText.setText(showString);
                            currentEditText.setTag(R.id.tag_Locate, sendData);
                        }
                    }
                    // currentEditText is cleared only on the accepted path, so after a rejected
                    // time the same field stays the target for the next location result.
                    currentEditText = null;
                }
                break;
            case 110:
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String sBarcode = data.getStringExtra("BUNDLE_QRCODE");
                    if (currentEditText != null) {
                        ItemDynamicItems.ItemType cType = (ItemDynamicItems.ItemType) currentEditText.getTag(R.id.tag_Field_type);
                        if (cType != null) {
                            switch (cType) {
                                case SingleText:
                                case MutliText:
                                    dynamicData.fillEditTextFromBarCode(currentEditText, sBarcode);
                                    break;

                                case RadioBox:
                                    currentEditText.setTag(R.id.tag_qrcode_data, sBarcode);
                                    // For radio fields the scanned value is parked in a tag and a
                                    // click is simulated, so the field's own click handler picks
                                    // the matching option.
                                    currentEditText.performClick();
                                    break;
                            }
                        }
                    }
                }
                // The target field is cleared even when no code came back, so a later scan never
                // writes into a stale field.
                currentEditText = null;
                break;

            case 112:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_TABLE");
                int iRowIndex = -1;
                if (data.hasExtra("BUNDLE_ROW_INDEX"))
                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", -1);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);
                String strTableSN = "";
                if (data.hasExtra("BUNDLE_TABLE_SN"))
                    strTableSN = data.getStringExtra("BUNDLE_TABLE_SN");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strTableSN=" + strTableSN);
                String strAction = "";
                if (data.hasExtra("BUNDLE_ACTION"))
                    strAction = data.getStringExtra("BUNDLE_ACTION");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strAction=" + strAction);
                ItemDynamicTableRow rowItem = null;
                ItemDynamicSections sectionItem = null;
                String strFormAttachAdd = "";
                String strItemFormAttach = "";
                String strItemAppFileAdd = "";
                String strItemAppFile = "";
                List lstItemFormAttach = null;
                // Row, section and attachment data for the table come from the app cache under the
                // table dialog's key at the next activity level, not from the Intent extras. A
                // null list here would throw in the loop.
                List<ItemAppTransation> lstItemData = (List<ItemAppTransation>) appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
                for (ItemAppTransation item :
                        lstItemData) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE"))
                        rowItem = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION"))
                        sectionItem = ItemDynamicSections.convStringToItem(item.getTdata());
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strItemFormAttach = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(strItemFormAttach);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        appFileList = ItemAppFile.convStringToList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD"))
                        strFormAttachAdd = item.getTdata();
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD"))
                        strItemAppFileAdd = item.getTdata();
                }
                if (!isEmptyString(strFormAttachAdd)) {
                    HashMap<String, ItemFormAttach> temFormAttachAddMap = ItemFormAttach.convStringToMap(strFormAttachAdd);
                    // Add maps are merged with existing keys kept, so entries already recorded in
                    // this screen are never overwritten by the returned copy.
                    if (attachAddMap == null) attachAddMap = temFormAttachAddMap;
                    else if (temFormAttachAddMap != null) {
                        for (Map.Entry<String, ItemFormAttach> entry : temFormAttachAddMap.entrySet()) {
                            String key = entry.getKey();
                            if (!attachAddMap.containsKey(key))
                                attachAddMap.put(key, temFormAttachAddMap.get(key));
                        }
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFormAttachAdd=" + strFormAttachAdd);
                if (lstItemFormAttach != null) {
                    List lstTableAttach = new ArrayList();
                    // An empty strTableSN still works as a key, so results with no BUNDLE_TABLE_SN
                    // collect under "".
                    if (formAttachMap.containsKey(strTableSN))
                        lstTableAttach = (List) formAttachMap.get(strTableSN);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemFormAttach.size=" + lstItemFormAttach.size());
                    for (Object obj : lstItemFormAttach
                    ) {
                        boolean isExit = false;
                        // Attachments are matched by file id, ignoring case, so returning from the
                        // same row twice does not duplicate them in the table's list.
                        for (int iObj = 0; iObj < lstTableAttach.size(); iObj++) {
                            ItemFormAttach formAttach = (ItemFormAttach) lstTableAttach.get(iObj);
                            if (formAttach.getFile_id().equalsIgnoreCase(((ItemFormAttach) obj).getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) lstTableAttach.add(obj);
                        if (lstTableAttach.contains(obj))
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
                    // The list is stored back under the table SN because a new list is created
                    // when the table had no entry yet.
                    formAttachMap.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemFormAttach=" + strItemFormAttach);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + formAttachMap.size());

                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> lstDelFile = data.getStringArrayListExtra("BUNDLE_DEL_FILE");
                    if (lstDelFile != null) {
                        List lstTableAttach = new ArrayList();
                        if (formAttachMap.containsKey(strTableSN))
                            lstTableAttach = (List) formAttachMap.get(strTableSN);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + delImgList.size());
                        for (String objString : lstDelFile
                        ) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (Object obj : lstTableAttach
                            ) {
                                // Deleted images are matched by path, while added ones were
                                // matched by file id above.
                                if (((ItemFormAttach) obj).getAtt_path().equalsIgnoreCase(objString)) {
                                    // Removing inside the for-each is allowed only because the
                                    // loop breaks right after; dropping the break would throw
                                    // ConcurrentModificationException on the next step.
                                    lstTableAttach.remove(obj);
                                    relateImageLoader.clearAttachImage(strTableSN, (ItemFormAttach) obj);
                                    break;
                                }
                            }
                            // Every requested name goes on the delete list even if it was not
                            // found in this table, so it is still deleted on save.
                            if (!delImgList.contains(objString)) delImgList.add(objString);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + delImgList.size());
                        formAttachMap.put(strTableSN, lstTableAttach);
                        // The whole delete list, not just this batch, is purged from the add map,
                        // so a file both added and deleted is never uploaded.
                        if (attachAddMap != null) {
                            for (Object objString : delImgList
                            ) {
                                if (attachAddMap.containsKey(objString)) attachAddMap.remove(objString);
                            }
                        }
                    }
                }

                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList lstNewFile = data.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (lstNewFile != null) {
                        for (Object objString : lstNewFile
                        ) {
                            if (!attachPaths.contains(objString))
                                attachPaths.add(objString);
                        }
                    }
                }
                if (!isEmptyString(strItemAppFileAdd)) {
                    HashMap<String, ItemAppFile> temAppFileAddMap = ItemAppFile.convStringToMap(strItemAppFileAdd);
                    if (appFileAddMap == null) appFileAddMap = temAppFileAddMap;
                    else if (temAppFileAddMap != null) {
                        for (Map.Entry<String, ItemAppFile> entry : temAppFileAddMap.entrySet()) {
                            String key = entry.getKey();
                            if (!appFileAddMap.containsKey(key))
                                appFileAddMap.put(key, temAppFileAddMap.get(key));
                        }
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFileAdd=" + strItemAppFileAdd);
                if (appFileList != null) {
                    // appFileList is replaced by the cached list whenever one is present;
                    // otherwise the list from an earlier result is merged again, which the file-id
                    // check keeps free of duplicates.
                    List lstTableAppFile = new ArrayList();
                    if (appFileMap.containsKey(strTableSN))
                        lstTableAppFile = (List) appFileMap.get(strTableSN);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + appFileList.size());
                    for (Object obj : appFileList
                    ) {
                        boolean isExit = false;
                        for (int iObj = 0; iObj < lstTableAppFile.size(); iObj++) {
                            ItemAppFile formAttach = (ItemAppFile) lstTableAppFile.get(iObj);
                            if (formAttach.getFile_id().equalsIgnoreCase(((ItemAppFile) obj).getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) lstTableAppFile.add(obj);
                        if (lstTableAppFile.contains(obj))
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAppFile.contains(obj));
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAppFile.size());
                    appFileMap.put(strTableSN, lstTableAppFile);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFile=" + strItemAppFile);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + appFileMap.size());
                if (data.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDelFile = data.getStringArrayListExtra("BUNDLE_lstDelAppFile");
                    if (lstDelFile != null) {
                        List lstTableAppFile = new ArrayList();
                        if (appFileMap.containsKey(strTableSN))
                            lstTableAppFile = (List) appFileMap.get(strTableSN);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDelFile.size());
                        for (String objString : lstDelFile
                        ) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (Object obj : lstTableAppFile
                            ) {
                                if (((ItemAppFile) obj).getFile_id().equalsIgnoreCase(objString)) {
                                    // The same rule as for images applies: the break right after
                                    // the removal keeps the iterator valid.
                                    lstTableAppFile.remove(obj);
                                    break;
                                }
                            }
                            if (!delFileList.contains(objString))
                                delFileList.add(objString);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + delFileList.size());
                        appFileMap.put(strTableSN, lstTableAppFile);
                        // Files deleted in any earlier result are also removed from the add map,
                        // so the add map never holds a file that is on the delete list.
                        if (appFileAddMap != null) {
                            for (Object objString : delFileList
                            ) {
                                if (appFileAddMap.containsKey(objString))
                                    appFileAddMap.remove(objString);
                            }
                        }
                    }
                }
                if (data.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList lstNewFile = data.getStringArrayListExtra("BUNDLE_lstNewAppFile");
                    if (lstNewFile != null) {
                        for (Object objString : lstNewFile
                        ) {
                            if (!attachList.contains(objString))
                                attachList.add(objString);
                        }
                    }
                }
                // The attachment lists are merged before the row action, so a deleted row's images
                // are cleared through relateImageLoader after its files are already on the delete
                // lists. Any other action value changes no row and leaves isDataUpdated as it was.
                if (strAction.equalsIgnoreCase("DEL")) {
                    relateImageLoader.clearRowImages(strTableSN, rowItem);
                    dynamicData.removeTableRow(strTableSN, iRowIndex);
                    isDataUpdated = true;
                } else if (strAction.equalsIgnoreCase("ADD")) {
                    dynamicData.addTableRow(strTableSN, sectionItem, rowItem, showSectionTitle);
                    isDataUpdated = true;
                } else if (strAction.equalsIgnoreCase("UPD")) {
                    dynamicData.updateTableRow(strTableSN, iRowIndex, rowItem);
                    isDataUpdated = true;
                }
                // Any table result may change content that was signed, so the re-sign warning and
                // image display follow every action, even an unknown one.
                if (dynamicData.hasSignatureData())
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                dynamicData.setImagesShown(true);
                // Totals are recomputed for this table after the row change so the summary fields
                // match the new rows.
                dynamicData.setCountTotal(strTableSN, dynamicTables, formValueMap, dynamicObjects, null);
                break;

            case 451:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // Passing false to setUpBatchTable rebuilds the batch table after editing the
                // whole table.
                setUpBatchTable(false);
                if (dynamicData.hasSignatureData())
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                dynamicData.setImagesShown(true);
                break;

            case 108:
                // The timer job is stopped before the form may close on a copy result.
                setTimerJob(false);
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false))
                    exitForm();
                break;

            case 107:
            case 111:
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false))
                    exitForm();
                break;

        }
        // The pending result is dropped once handled so it is not processed a second time.
        resultIntent = null;
    }
}
