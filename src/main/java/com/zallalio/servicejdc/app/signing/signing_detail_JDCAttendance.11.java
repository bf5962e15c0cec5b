package com.zallalio.servicejdc.app.signing;
import android.content.Intent;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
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
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoActionHost.PhotoSelectListener {
    public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();
    List itemList;
    private AppMain appMain;
    private TextView titleText, creatorText, creationTimeText, jobIdText;
    private TextView delegateForUserText;

    private LinearLayout contentLayout, contentLayout2;
    private Button backButton, actionButton, nextButton, cancelButton, buttonSubmit, agreeButton, deleteButton2, deleteButton, addCcButton, replyCcButton, readReplyCcButton,
            btnCancel, submitButton2, submitButton;
    private ImageView signatureImage;
    private EditText activeInputView;
    private InfoItemAppWaterMarkData waterMarkData;

    private LinearLayout actionButtonLine, actionButtonLine1, actionButtonLine2;

    private String formType;
    private Intent result;

    private ExecutorService executor;

    boolean isFirstLoad = true;

    private DynamicDataObject dynamicData;

    private HashMap tableMap = new HashMap();
    private HashMap dataMap = new HashMap();
    private List objectList = new ArrayList();
    private Map formAttachMap = new HashMap();
    private HashMap addAttachMap = new HashMap();
    private ArrayList deletedFiles = new ArrayList();
    private ArrayList newFiles = new ArrayList();
    private boolean dataChanged = false;
    private boolean allowEdit = true;
    private String calcInfo = "";

    private boolean autoReLogin = true;

    /**
     * Applies the result returned by a child screen to this form, dispatching on resultCode. A
     * null Intent is ignored, and in that case the cached result is not cleared either.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData");
        if (data == null) {
            return;
        }

        // Each case matches one child screen's result code. Any code without a case falls through
        // to default and does nothing.
        switch (resultCode) {

            case 100:
                boolean isPunchTimeInvalid = false;
                ItemMap location = null;
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    String strLocation = data.getStringExtra("BUNDLE_LOCATION");
                    location = ItemMap.convStringToItem(strLocation);
                    // Only times with source "S" are shifted. Other sources are used exactly as
                    // received.
                    if (location.getTSource().equals("S")) {
                        // Server time is UTC+8; shift it to the app's time zone
                        Calendar serverCal = DateTimeUtility.convStringToCalendar(location.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // The zone text has its "UTC" prefix stripped and the rest is parsed as a
                        // double, so a fractional offset like "UTC+5.5" works. Text that is not
                        // numeric after stripping throws NumberFormatException.
                        double proposedTimeZone = Double.parseDouble(location.getAppTimeZone().replace("UTC", ""));
                        int defaultTimeZone = 8;
                        // This is the offset from UTC+8 in milliseconds. For example, an app zone
                        // of UTC+9 gives (9 - 8) * 3,600,000 = 3,600,000 ms added. UTC+5.5 gives
                        // -2.5 * 3,600,000 = -9,000,000 ms.
                        long localDifGTM = (long) ((proposedTimeZone - defaultTimeZone) * 60 * 60 * 1000);
                        long local = serverCal.getTime().getTime();
                        local = local + localDifGTM;
                        location.setTime(DateTimeUtility.convDateToString(new Date(local), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                        // The check runs only when the permission is on and the reference time was
                        // sent back. If either is missing, the punch is always accepted.
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            strLocation = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = location.getTime();
                            // The permission value sets the allowed window. If it is not an
                            // integer, AppUtility.intDefalutCheckinValidTime is used instead.
                            int iTime = AppUtility.convStringToInteger(
                                    getUserPermissionValue(ItemPermission.PermissionKey.form_chk_punch_time),
                                    AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "iTime: " + iTime);
                            // A window of zero or less turns the punch-time check off.
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addTimeOffset(strLocation, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sendData.sPunchTime=" + sPunchTime);

                                // Comparing the strings works as a time comparison only because
                                // both use the fixed-width "yyyy-MM-dd HH:mm:ss" form, where text
                                // order matches time order. The punch is invalid when it falls
                                // later than reference time plus the window.
                                if (sPunchTime.compareTo(sInMapTimeAddSet) > 0) {
                                    isPunchTimeInvalid = true;
                                }
                            }
                        }
                    }
                }

                // An invalid punch shows a warning and writes nothing to the field.
                if (isPunchTimeInvalid) {
                    String error = this.getResources().getString(R.string.dlg_WarnTitle);
                    String errorData = this.getResources().getString(R.string.report_punch_time_invalid_msg);
                    this.showCheckinTimeInvalid(error, errorData);
                } else {
                    if (location != null) {
                        String ReturnString = location.getReturnString();
                        if (activeInputView != null) {
                            activeInputView.setText(ReturnString);
                            activeInputView.setTag(R.id.tag_Locate, location);
                        }
                    }
                    // activeInputView is cleared only on the accepted path. After an invalid punch
                    // it stays set, so the next location result can still target the same field.
                    activeInputView = null;
                }

                break;
            case 110:
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String data_string = data.getStringExtra("BUNDLE_QRCODE");
                    if (activeInputView != null) {
                        ItemDynamicItems.ItemType itemType = (ItemDynamicItems.ItemType) activeInputView.getTag(R.id.tag_Field_type);
                        // Only text fields and radio boxes use scanned data. Any other field type
                        // ignores the scan, but the active field is still cleared below.
                        if (itemType != null) {
                            switch (itemType) {
                                case SingleText:
                                case MutliText:
                                    dynamicData.fillEditTextFromBarCode(activeInputView, data_string);
                                    break;
                                case RadioBox:
                                    // For a radio box, the scanned value is stored on the view
                                    // before the click, so the click handler can read it from the
                                    // tag.
                                    activeInputView.setTag(R.id.tag_qrcode_data, data_string);
                                    activeInputView.performClick();
                                    break;
                            }
                        }
                    }
                }
                activeInputView = null;

                break;
            case 108:
                // The timer job is stopped whether or not the screen finishes afterwards.
                this.setTimerJob(false);
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false)) {
                    finishWithResult();
                }
                break;
            case 106:
                String strSignatureData = "";
                if (data.hasExtra("signature_value")) {
                    strSignatureData = data.getStringExtra("signature_value");
                }
                if (data.hasExtra("signature_image")) {
                    try {
                        // An empty or missing signature value clears the image but still stores
                        // the value in the tag, so the stored value always matches what is shown.
                        if (strSignatureData != null
                                && !strSignatureData.equalsIgnoreCase("")) {
                            JSONArray jsa = new JSONArray(strSignatureData);

                            List<Point> points;
                            List<Point> allPoints = new ArrayList<Point>();
                            List<Point> point_group = new ArrayList<Point>();

                            for (int i = 0; i < jsa.length(); i++) {
                                points = AppUtility.DecodePoints(jsa.getString(i));

                                // (-1, 0) marks the start of a new stroke
                                allPoints.add(new Point(-1, 0));

                                // Inserting at index size is the same as appending, so points stay
                                // in stroke order.
                                int size = allPoints.size();
                                allPoints.addAll(size, points);

                            }

                            signatureImage
                                    .setImageBitmap((dynamicData.createSignatureBitmap(allPoints)));
                            signatureImage.setTag(R.id.tag_sinature_data,
                                    strSignatureData);
                        } else {
                            signatureImage.setImageBitmap(null);
                            signatureImage.setTag(R.id.tag_sinature_data,
                                    strSignatureData);
                        }
                    } catch (JSONException e) {
                    }

                    String sign_tag_type = (String) signatureImage
                            .getTag(R.id.tag_sinature_type);
                    // Signature type "1" hides the images. Any other type shows them, with a
                    // re-sign toast first if signature data already exists.
                    if (sign_tag_type != null && sign_tag_type.equalsIgnoreCase("1")) {
                        dynamicData.setImagesShown(false);
                    } else {
                        if (dynamicData.hasSignatureData()) {
                            showToast(this.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicData.setImagesShown(true);
                    }
                    // The form is marked changed only when a signature image was returned. A
                    // result carrying just a value changes nothing.
                    dataChanged = true;
                }
                break;
            case 107:
            case 111:
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false)) {
                    finishWithResult();
                }
                break;
            case 112:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ACT_FORM_TABLE");
                // -1 means no row index was returned. It is passed unchanged to the row remove and
                // update calls.
                int iRowIndex = -1;
                String strTableSN = "";
                String strAction = "";
                ItemDynamicTableRow tableRowData = null;
                ItemDynamicSections sectionData = null;
                String strFormAttachAdd = "";
                String strMapDelete = "";
                String strItemFormAttach = "";
                List<ItemFormAttach> itemFormAttachList = null;
                if (data.hasExtra("BUNDLE_ROW_INDEX")) {
                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX",
                            -1);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "iRowIndex=" + iRowIndex);

                if (data.hasExtra("BUNDLE_TABLE_SN")) {
                    strTableSN = data
                            .getStringExtra("BUNDLE_TABLE_SN");
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strTableSN=" + strTableSN);

                if (data.hasExtra("BUNDLE_ACTION")) {
                    strAction = data.getStringExtra("BUNDLE_ACTION");
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strAction=" + strAction);

                List<ItemAppFile> appFileList = new ArrayList<>();
                // The table dialog's data comes from the app cache under its TAG and the next
                // activity level, not from the Intent extras. If several entries share a tid, the
                // last one wins.
                List<ItemAppTransation> tdataList = (List<ItemAppTransation>) appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
                for (ItemAppTransation item : tdataList) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        tableRowData = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        sectionData = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strItemFormAttach = item.getTdata();
                        itemFormAttachList = ItemFormAttach.convStringToList(strItemFormAttach);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // The parsed list is not kept.
                        ItemAppFile.convStringToList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                        strFormAttachAdd = item.getTdata();
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                        // The value of the "BUNDLE_F_FILE_ADD" entry is stored in strMapDelete,
                        // which is not used again in this method.
                        strMapDelete = item.getTdata();
                    }
                }
                HashMap<String, ItemFormAttach> mapFormAttachAdd = null;
                if (!isEmptyString(strFormAttachAdd)) {
                    mapFormAttachAdd = ItemFormAttach.convStringToMap(strFormAttachAdd);
                    // During the merge, entries already in addAttachMap win. An incoming key that
                    // already exists is skipped rather than overwritten.
                    if (addAttachMap == null) {
                        addAttachMap = mapFormAttachAdd;
                    } else {
                        if (mapFormAttachAdd != null) {
                            for (Map.Entry<String, ItemFormAttach> entry : mapFormAttachAdd.entrySet()) {
                                if (!addAttachMap.containsKey(entry.getKey())) {
                                    addAttachMap.put((String) entry.getKey(), mapFormAttachAdd.get(entry.getKey()));
                                }
                            }
                        }

                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strFormAttachAdd=" + strFormAttachAdd);

                if (itemFormAttachList != null) {
                    List<ItemFormAttach> formAttachList = null;
                    // formAttachMap holds one attachment list per table SN. A table without an
                    // entry starts with an empty list, which is stored back after the merge.
                    if (formAttachMap.containsKey(strTableSN)) {
                        formAttachList = (List<ItemFormAttach>) formAttachMap.get(strTableSN);
                    } else {
                        formAttachList = new ArrayList<ItemFormAttach>();
                    }

                    for (ItemFormAttach itemFormAttach : itemFormAttachList) {
                        boolean isExit = false;
                        for (int i = 0; i < formAttachList.size(); i++) {
                            // Attachments are treated as duplicates when their file ids match,
                            // ignoring case. Only unseen ids are appended, so returning the same
                            // list again adds nothing.
                            if (formAttachList.get(i).getFile_id().equalsIgnoreCase(itemFormAttach.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isExit=" + isExit);
                        if (!isExit) {
                            formAttachList.add(itemFormAttach);
                        }
                        // The return value is not used, so this line has no effect on the list.
                        formAttachList.contains(itemFormAttach);
                    }

                    formAttachMap.put(strTableSN, formAttachList);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strItemFormAttach=" + strItemFormAttach);

                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> objectStringList = data.getStringArrayListExtra("BUNDLE_DEL_FILE");

                    if (objectStringList != null) {
                        List<ItemFormAttach> formAttachList = null;
                        if (formAttachMap.containsKey(strTableSN)) {
                            formAttachList = (List<ItemFormAttach>) formAttachMap.get(strTableSN);
                        } else {
                            formAttachList = new ArrayList<ItemFormAttach>();
                        }
                        for (String objString : objectStringList) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "DELobjString=" + objString);
                            for (ItemFormAttach mydata : formAttachList) {
                                // Paths are matched ignoring case, and only the first match is
                                // removed. Breaking right after remove() also ends the for-each
                                // loop before it can throw ConcurrentModificationException.
                                if (mydata.getAtt_path().equalsIgnoreCase(objString)) {
                                    formAttachList.remove(mydata);
                                    break;
                                }
                            }
                            // deletedFiles builds up across results without duplicates, so a path
                            // deleted twice is recorded once.
                            if (!deletedFiles.contains(objString)) {
                                deletedFiles.add(objString);
                            }
                        }
                        formAttachMap.put(strTableSN, formAttachList);
                        if (addAttachMap != null) {
                            // This loop walks the whole of deletedFiles, not just this batch. A
                            // path deleted earlier and then added again is dropped from
                            // addAttachMap here.
                            for (Object delPath : deletedFiles) {
                                if (addAttachMap.containsKey(delPath)) {
                                    addAttachMap.remove(delPath);
                                }
                            }
                        }
                    }
                }

                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> objectStringList = data.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (objectStringList != null) {
                        for (String objString : objectStringList) {
                            // newFiles also builds up without duplicates. A path is not removed
                            // from newFiles when it is later deleted.
                            if (!newFiles.contains(objString)) {
                                newFiles.add(objString);
                            }
                        }
                    }
                }

                // Actions are matched ignoring case. Any other value leaves the rows and
                // dataChanged as they were, but the toast, image display and totals below still
                // run.
                if (strAction.equalsIgnoreCase("DEL")) {
                    dynamicData.removeTableRow(strTableSN, iRowIndex);
                    dataChanged = true;
                } else if (strAction
                        .equalsIgnoreCase("ADD")) {
                    dynamicData.addTableRow(strTableSN, sectionData,
                            tableRowData, allowEdit);
                    dataChanged = true;

                } else if (strAction
                        .equalsIgnoreCase("UPD")) {
                    dynamicData.updateTableRow(strTableSN,
                            iRowIndex, tableRowData);
                    dataChanged = true;

                }
                // Every table result shows the images and, if signature data exists, asks the user
                // to sign again, even when no row changed.
                if (dynamicData.hasSignatureData()) {
                    showToast(this.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicData.setImagesShown(true);

                // Totals for the table are recomputed after every table result, so they reflect
                // the row that was just added, removed or updated.
                dynamicData.setCountTotal(strTableSN, tableMap, dataMap,
                        objectList, null);

                break;
            default:
                break;
        }
        // The cached result is cleared after every non-null result, including unknown codes, so it
        // is never applied twice.
        result = null;
    }

    /**
     * Binds the header, info and action views. Every action button and the first action row start
     * hidden.
     */
    private void setView() {

        creatorText = findViewById(R.id.signing_detail_tvCreator);
        creationTimeText = findViewById(R.id.signing_detail_tvCreation_dttm);//填单时间
        jobIdText = findViewById(R.id.signing_detail_tvJob_id);//单号
        backButton = findViewById(R.id.signing_detail_btnSignComments);
        contentLayout2 = findViewById(R.id.signing_detail_llDelegateForUser);//代理人单据
        delegateForUserText = findViewById(R.id.signing_detail_tvDelegateForUser);//代理人

        actionButton = findViewById(R.id.signing_detail_btnPrev);
        nextButton = findViewById(R.id.signing_detail_btnNext);
        actionButtonLine = findViewById(R.id.signing_detail_llActionButtonLine);
        actionButtonLine1 = findViewById(R.id.signing_detail_llActionButtonLine1);
        cancelButton = findViewById(R.id.signing_detail_btnCancel);
        buttonSubmit = findViewById(R.id.signing_detail_btnReject);
        deleteButton = findViewById(R.id.signing_detail_btnSumitSend);
        agreeButton = findViewById(R.id.signing_detail_btnSumitAgree);
        deleteButton2 = findViewById(R.id.signing_detail_btnDelete);
        submitButton = findViewById(R.id.signing_detail_btnResend);
        addCcButton = findViewById(R.id.signing_detail_btnAddCc);

        actionButtonLine2 = findViewById(R.id.signing_detail_llActionButtonLine2);
        replyCcButton = findViewById(R.id.signing_detail_btnReply_cc);
        readReplyCcButton = findViewById(R.id.signing_detail_btnRead_reply_cc);

        btnCancel = findViewById(R.id.signing_detail_btnRevoke);
        contentLayout = findViewById(R.id.signing_detail_llActionButtonLine3);
        submitButton2 = findViewById(R.id.signing_detail_btnWithdraw);

        // The header shows text labels instead of icons: back on the left, preview on the right.
        tvLeft.setText(R.string.btnBack);
        ivHeadLeft.setVisibility(View.INVISIBLE);
        tvLeft.setVisibility(View.VISIBLE);

        tvRight.setText(R.string.btnPreView);

        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);

        cancelButton.setVisibility(View.GONE);
        buttonSubmit.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        agreeButton.setVisibility(View.GONE);
        deleteButton2.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        addCcButton.setVisibility(View.GONE);

        replyCcButton.setVisibility(View.GONE);
        readReplyCcButton.setVisibility(View.GONE);

        btnCancel.setVisibility(View.GONE);
        submitButton2.setVisibility(View.GONE);

        actionButtonLine.setVisibility(View.GONE);
    }

}
