package com.zallalio.servicejdc.app.schedule;

import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import app.dialog.LocationCallback2;

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {

    public static final String TAG = schedule_note_dynamicpage.class.getSimpleName();

    private AppMain appMain;
    private TextView tvDot;
    private Button btnPrev;
    private Button btnNext;

    private DynamicDataObject dynamicDataObject;
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private String[] mTextDot;

    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private ArrayList<String> lstDelFile = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();
    private boolean isFlow = false;
    private boolean isDataUpdate = false;

    private ImageView mImageViewSignature;
    private EditText mEditText;

    private Intent intentResult;
    private RelateImageLoader imageAttachRunner;

    private int intCurrentPage = -1;

    /**
     * Updates the page indicator and the prev and next buttons for a zero-based page. A negative
     * page is ignored and leaves intCurrentPage as it was. With one page only, both buttons end up
     * hidden or unchanged.
     */
    private void setPageDot(int current) {
        //拿到顯示的頁數
        if (current >= 0) {
            String dotText = creatDotString(current);
            this.tvDot.setText(dotText);
            if (current == 0) { //第一頁
                this.btnPrev.setVisibility(View.INVISIBLE);
                if (this.mTextDot.length > 1) {
                    this.btnNext.setVisibility(View.VISIBLE);
                }
            } else if (current == this.mTextDot.length - 1) { //最後一頁
                if (this.mTextDot.length > 1) {
                    this.btnPrev.setVisibility(View.VISIBLE);
                }
                this.btnNext.setVisibility(View.INVISIBLE);
            } else {
                this.btnPrev.setVisibility(View.VISIBLE);
                this.btnNext.setVisibility(View.VISIBLE);
            }
            intCurrentPage = current;
        }
    }

    /**
     * Routes a child activity's result by resultCode: 110 is a scanned code, 100 a map location,
     * 106 a signature, 112 a sub-table row, and 451 the whole-table form. Null data does nothing
     * and keeps intentResult.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");

        if (data == null) {
            return;
        }

        switch (resultCode) {
            case 110:
            {
                //QRCODE
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String code = data.getStringExtra("BUNDLE_QRCODE");
                    ItemDynamicItems.ItemType type = null;

                    // The field type comes from the view tag. Without a target field or a tag, the
                    // scanned code is dropped.
                    if (this.mEditText != null)
                        type = (ItemDynamicItems.ItemType) this.mEditText.getTag(R.id.tag_Field_type);
                    if (type != null) {
                        switch (type) {

                            case SingleText:
                            case MutliText: {
                                //文字欄位
                                this.dynamicDataObject.fillEditTextFromBarCode(this.mEditText, code);
                                break;
                            }
                            case RadioBox:
                                // A radio field gets the code as a tag, and a synthetic click then
                                // lets its own handler pick an option.
                                this.mEditText.setTag(R.id.tag_qrcode_data, code);
                                this.mEditText.performClick();
                        }
                    }
                }

                this.mEditText = null;
                break;
            }
            case 100://地圖
            {
                ItemMap sendData = null;
                boolean isPunchNotAllow = false;

                if (data.hasExtra("BUNDLE_LOCATION")) {
                    String sLocation = data.getStringExtra("BUNDLE_LOCATION");
                    sendData = ItemMap.convStringToItem(sLocation);

                    if (sendData.getTSource().equals("S"))
                    {
                        //依時區調整時間（相對 UTC+8）
                        Calendar cDateTime = DateTimeUtility.convStringToCalendar(sendData.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // The offset is the zone's distance from UTC+8, so a fix stamped by source
                        // "S" is shifted into the device zone: "UTC+9" gives (9 - 8) * 3600000 =
                        // +3600000 ms, and "UTC-5.5" gives -13.5 hours. The suffix after "UTC"
                        // must parse as a number or this throws.
                        double dTimeZone = Double.parseDouble(sendData.getAppTimeZone().replace("UTC", ""));
                        double dTimeZoneUtc = 8; //UTC+8
                        long iSubUtc = (long) ((dTimeZone - dTimeZoneUtc) * (60 * 60 * 1000));

                        Date time = new Date(cDateTime.getTime().getTime() + iSubUtc);
                        String sPictureGetTime = DateTimeUtility.convDateToString(time, "yyyy-MM-dd HH:mm:ss");

                        sendData.setTime(sPictureGetTime);
                    }

                    ItemPermission.PermissionKey PKeyT = ItemPermission.PermissionKey.form_chk_punch_time;

                    if (isUserPermissionEnable(PKeyT)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {


                            String sInMapTime = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = sendData.getTime();


                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(PKeyT), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: "+ iTime);
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addToTimeString(sInMapTime, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sPunchTime=" + sPunchTime);

                                //打卡時間晚於允許時間則不允許
                                int iRe = sPunchTime.compareTo(sInMapTimeAddSet);
                                isPunchNotAllow = (iRe > 0) ? true : false;

                                if (isPunchNotAllow) {
                                    showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.report_punch_time_invalid_msg));
                                }
                            }

                        }
                    }
                }

                // When the punch is refused, mEditText is kept, so the field stays targeted for
                // another location attempt instead of being cleared.
                if (!isPunchNotAllow) {
                    if (sendData != null) {
                        String strLocation = sendData.getReturnString();
                        if (this.mEditText != null) {
                            this.mEditText.setText(strLocation);
                            this.mEditText.setTag(R.id.tag_Locate, sendData);
                        }
                    }

                    this.mEditText = null;
                }
                break;
            }
            case 106: //簽名
                String value = "";

                if (data.hasExtra("signature_value")) {
                    value = data.getStringExtra("signature_value");
                }

                if (data.hasExtra("signature_image")) {
                    //顯示簽名圖片
                    try {
                        //顯示圖片無內容
                        if (isEmptyString(value)) {
                            this.mImageViewSignature.setImageBitmap(null);
                            // The empty value is still stored as the tag, so the field reads as
                            // cleared rather than keeping an older signature.
                            this.mImageViewSignature.setTag(R.id.tag_sinature_data, value);
                        }
                        else {
                            JSONArray sign = new JSONArray(value);

                            List<Point> pointsRes = new ArrayList<>();
                            for (int i = 0; i < sign.length(); i++) {
                                List<Point> points = AppUtility.DecodePoints(sign.getString(i));
                                // A (-1, 0) point is put before each stroke's points as a
                                // separator, so one flat list can carry several strokes into
                                // createSignatureBitmap.
                                pointsRes.add(new Point(-1, 0));
                                pointsRes.addAll(pointsRes.size(), points);
                            }

                            this.mImageViewSignature.setImageBitmap(this.dynamicDataObject.createSignatureBitmap(pointsRes));
                            this.mImageViewSignature.setTag(R.id.tag_sinature_data, value);
                        }
                    } catch (JSONException e) {
                    }

                    String SignType = (String) mImageViewSignature.getTag(R.id.tag_sinature_type);
                    // Signature type "1" hides the images; any other type, or no type tag, shows
                    // them and warns first if signature data already exists.
                    if (SignType != null && SignType.equalsIgnoreCase("1"))
                    {
                        this.dynamicDataObject.setImagesShown(false);
                    } else {
                        if (this.dynamicDataObject.hasSignatureData()) {
                            this.showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);

                        }
                        this.dynamicDataObject.setImagesShown(true);
                    }
                    this.isDataUpdate = true;
                }
                break;

            case 112: //子報表內點選
            {
                ItemDynamicTableRow objDataRow = null;
                int iRowIndex = -1;
                ItemDynamicSections objSection = null;
                String itemFormAttach = "";
                List<ItemFormAttach> lstItemFormAttach = null;
                String strTableSN = "";
                String strAction = "";
                if (data.hasExtra("BUNDLE_ROW_INDEX")) {

                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", iRowIndex);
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

                // Row data, section, form attachments and app files come back through the app
                // cache at the next activity level, not through the Intent extras; each is picked
                // out by its Tid key.
                List<ItemAppTransation> lstItemAppTransation = (List<ItemAppTransation>) appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
                for (ItemAppTransation item : lstItemAppTransation) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        objDataRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        objSection = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        itemFormAttach = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(itemFormAttach);

                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // This sets the field, so an app file list from an earlier result stays in
                        // effect for this one when the cache holds no BUNDLE_F_ItemAppFile entry.
                        lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                    }
                }

                if (lstItemFormAttach != null) {
                    List<ItemFormAttach> lstTableAttach = null;
                    // Attachments are merged per table SN and deduplicated by file id, ignoring
                    // case, so a row that is reopened does not add the same file twice.
                    if (this.mapTableAttach.containsKey(strTableSN)) {//已經存在舊有表單資料
                        //取回舊有資料
                        lstTableAttach = this.mapTableAttach.get(strTableSN);
                    } else {
                        lstTableAttach = new ArrayList<>();
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemFormAttach.size=" + lstItemFormAttach.size());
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
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
                        }

                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
                    this.mapTableAttach.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemFormAttach=" + itemFormAttach);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + this.mapTableAttach.size());
                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> lstDelObj = data.getStringArrayListExtra("BUNDLE_DEL_FILE");

                    if (lstDelObj != null) {
                        List<ItemFormAttach> lstTableAttach = null;
                        if (this.mapTableAttach.containsKey(strTableSN)) {//已經存在舊有表單資料
                            //取回舊有資料
                            lstTableAttach = this.mapTableAttach.get(strTableSN);
                        } else {
                            lstTableAttach = new ArrayList<>();
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + this.lstDelFile.size());
                        for (String objString : lstDelObj) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            // The loop breaks right after the remove, which is what keeps the
                            // for-each from going on over a list it has just changed.
                            for (ItemFormAttach obj : lstTableAttach) {

                                // Form attachments are matched for deletion by path, while app
                                // files further down are matched by file id.
                                if (obj.getAtt_path().equalsIgnoreCase(objString)) {
                                    lstTableAttach.remove(obj);
                                    this.imageAttachRunner.clearAttachImage(strTableSN, obj);
                                    break;
                                }
                            }

                            // Deleted paths collect across every result for the life of the page,
                            // with no duplicates, separate from the per-table lists.
                            if (!this.lstDelFile.contains(objString)) {
                                this.lstDelFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + this.lstDelFile.size());
                        this.mapTableAttach.put(strTableSN, lstTableAttach);
                    }
                }
                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> lstNewObj = data.getStringArrayListExtra("BUNDLE_NEW_FILE");

                    if (lstNewObj != null) {

                        for (String objString : lstNewObj) {

                            if (!this.lstNewFile.contains(objString)) {
                                this.lstNewFile.add(objString);
                            }
                        }
                    }
                }

                //處理APP檔案部分
                if (lstItemAppFile != null) {
                    List<ItemAppFile> lstTableAppFile = null;
                    if (this.mapTableItemAppFile.containsKey(strTableSN)) {//已經存在舊有表單資料
                        //取回舊有資料
                        lstTableAppFile = this.mapTableItemAppFile.get(strTableSN);
                    } else {
                        lstTableAppFile = new ArrayList<>();
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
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
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAppFile.contains(obj));
                        }

                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAppFile.size());
                    this.mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFile=" + "");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + this.mapTableItemAppFile.size());

                if (data.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDelObj = data.getStringArrayListExtra("BUNDLE_lstDelAppFile");

                    if (lstDelObj != null) {

                        List<ItemAppFile> lstTableAttach = null;
                        if (this.mapTableItemAppFile.containsKey(strTableSN)) {//已經存在舊有表單資料
                            //取回舊有資料
                            lstTableAttach = this.mapTableItemAppFile.get(strTableSN);
                        } else {
                            lstTableAttach = new ArrayList<>();
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDelObj.size());
                        for (String objString : lstDelObj) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            // As above, the break after the remove keeps iteration from going on
                            // over the changed list.
                            for (ItemAppFile obj : lstTableAttach) {

                                if (obj.getFile_id().equalsIgnoreCase(objString)) {
                                    lstTableAttach.remove(obj);
                                    break;
                                }
                            }

                            if (!this.lstDelAppFile.contains(objString)) {
                                this.lstDelAppFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + this.lstDelAppFile.size());
                        this.mapTableItemAppFile.put(strTableSN, lstTableAttach);
                    }
                }
                if (data.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList<String> lstNewObj = data.getStringArrayListExtra("BUNDLE_lstNewAppFile");

                    if (lstNewObj != null) {

                        for (String objString : lstNewObj) {

                            if (!this.lstNewAppFile.contains(objString)) {
                                this.lstNewAppFile.add(objString);
                            }
                        }
                    }
                }

                // The row change is applied only after all the attachment maps are updated. Any
                // other action, including an empty one, leaves the table rows as they were.
                if (strAction.equalsIgnoreCase("DEL")) {
                    // Row images are cleared before the row is removed, while objDataRow still
                    // matches the row being dropped.
                    this.imageAttachRunner.clearRowImages(strTableSN, objDataRow);
                    this.dynamicDataObject.removeTableRow(strTableSN, iRowIndex);
                    this.isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("ADD")) {
                    this.dynamicDataObject.addTableRow(strTableSN, objSection, objDataRow, this.isFlow);
                    this.isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("UPD")) {
                    this.dynamicDataObject.updateTableRow(strTableSN, iRowIndex, objDataRow);
                    this.isDataUpdate = true;
                }

                // Any table change warns when signature data exists, since earlier signatures came
                // before this change.
                if (this.dynamicDataObject.hasSignatureData()) {
                    this.showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                this.dynamicDataObject.setImagesShown(true);
                // Totals for this table are recomputed after every row result so that dependent
                // totals stay in step with the rows.
                this.dynamicDataObject.setCountTotal(strTableSN, this.mapTableValue, this.mapObjectIdx, this.lstObject, null);

                break;
            }
            case 451: //大標題表單
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // The whole-table form rebuilds its batch table, then gives the same re-sign
                // warning and shows the images as a row change does.
                setUpBatchTable(false);
                if (this.dynamicDataObject.hasSignatureData())
                    this.showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                this.dynamicDataObject.setImagesShown(true);
                break;
        }

        // The pending result is cleared once it has been handled, whatever the result code.
        this.intentResult = null;
    }

}
