/*
 * Shows one product-survey row of a dynamic table for editing and returns the edited row. A map
 * from survey field to column key, together with the row's own column index, finds each field's
 * column. The same lookup fills the item name, category, GTIN, price and memo boxes, and writes
 * typed or cleared price and memo text back into the row. A scanned code that matches the GTIN
 * text sets the on-shelf column to Y and updates the status label and scan icon. Confirming sends
 * the serialized row and its index back with result code 112, while back and cancel just finish.
 * The row, field map and index are kept in the saved instance state, which wins over the launching
 * intent's extras when the activity is recreated.
 */
package com.zallalio.servicejdc.app.schedule.ctform;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.schedule.util.ScheduleCTUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class schedule_form_product_survey_detail extends AppBaseActivity {

    /**
     * Used as the trace tag and as the key under which clearSystemReleaseCache asks AppMain to
     * drop this screen's cached data.
     */
    private String TAG = schedule_form_product_survey_detail.class.getSimpleName();

    // Bundle Tag
    public static final String BUNDLE_MAIN_DATA = "BUNDLE_MAIN_DATA";
    /**
     * Extra holding the survey-field-to-column-key map; it is read from both the launching intent
     * and the saved instance state, and written again in onSaveInstanceState.
     */
    public static final String BUNDLE_CONVERT_ID = "BUNDLE_CONVERT_ID";
    /**
     * Row index extra; read on entry and sent back unchanged by goRefresh next to the edited row.
     */
    public static final String BUNDLE_ROW_INDEX = "BUNDLE_ROW_INDEX";

    // activity-Level
    private Context mContext;
    private AppMain appMain;

    private Intent intent;
    private Bundle bundle;
    private AlertDialogHelper alertDialogHelper;

    /**
     * True only when onCreate restored a saved state with BUNDLE_IsSysDestroy set. It makes
     * initItem skip the intent extras so the restored values are not overwritten, and initData
     * resets it once the views are filled.
     */
    private boolean isSysRecovery = false;

    /**
     * Stays -1 when neither the intent nor the saved state supplies an index, and goRefresh then
     * returns -1.
     */
    private int intRowIndex = -1;
    /**
     * Raised only inside the clear-icon touch handler and read by objectClickListener.
     */
    private boolean isClear = false;

    // about View-Item
    private TextView tvOn_shelf;
    private ImageView ivScan;
    private EditText edtItem_name, edtCategory, edtGtin, edtPrice, edtMemo;
    private Button btnSure, btnCancel;

    // about Attributes
    private ItemDynamicTableRow mItemDynamicTableRow;
    /**
     * Maps each survey field to the key of its column in mItemDynamicTableRow; a field missing
     * from the map is neither shown nor updated.
     */
    private HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String> mapProductSurveyField;

    //<editor-fold desc="Initialization Function">
    private void clearSystemReleaseCache() {

        // reset the use of system cache data status
        isSysRecovery = false;

        // clear the saved cache data
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Restores what onSaveInstanceState wrote, reading each key only if present, so a missing key
     * leaves the field at its default. It runs before initItem in onCreate, so isSysRecovery is
     * already set when initItem decides whether to read the intent.
     */
    private void getCacheData(Bundle bundle) {

        // trace
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");

        //system recovery
        if (bundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");

            // trace
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (bundle.containsKey(BUNDLE_MAIN_DATA))
            mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(bundle.getString(BUNDLE_MAIN_DATA));
        if (bundle.containsKey(BUNDLE_CONVERT_ID))
            mapProductSurveyField = (HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String>) bundle.getSerializable(BUNDLE_CONVERT_ID);
        if (bundle.containsKey(BUNDLE_ROW_INDEX))
            intRowIndex = bundle.getInt(BUNDLE_ROW_INDEX);
    }

    /**
     * Reads the same three keys from the launching intent, but only on a fresh start; after
     * recovery the values restored by getCacheData stand.
     */
    private void initItem() {

        // item init
        intent = getIntent();
        bundle = getIntent().getExtras();

        // not restored from system cache data
        if (!isSysRecovery) {
            if (bundle.containsKey(BUNDLE_MAIN_DATA))
                mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(bundle.getString(BUNDLE_MAIN_DATA));
            if (bundle.containsKey(BUNDLE_CONVERT_ID))
                mapProductSurveyField = (HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String>) bundle.getSerializable(BUNDLE_CONVERT_ID);
            if (bundle.containsKey(BUNDLE_ROW_INDEX))
                intRowIndex = bundle.getInt(BUNDLE_ROW_INDEX);
        }
    }

    /**
     * Must run after setView because it writes into the views. Without both the row and the map,
     * the boxes stay blank, but the cache is still cleared.
     */
    private void initData() {

        if (mItemDynamicTableRow != null && mapProductSurveyField != null) {
            // The on-shelf state is applied first so the label and scan icon match the row's
            // current value.
            updateOnShelfStatus();
            setEditTextData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.item_name, edtItem_name);
            setEditTextData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.category, edtCategory);
            setEditTextData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.gtin, edtGtin);
            // setListener has already attached the TextWatcher, so filling price and memo here
            // fires afterTextChanged and writes the same text back into the row, leaving it
            // unchanged.
            setEditTextData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.price, edtPrice);
            setEditTextData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.memo, edtMemo);
        }

        // after init data --> cancel auto save cache
        clearSystemReleaseCache();
    }

    /**
     * Fills the edit text with the column value mapped to the given field.
     */
    private void setEditTextData(ScheduleCTUtility.emCTForm_z_ProductSurveyField objectKey, EditText objectValue) {

        String strKey;
        // Resolves the field in two steps: enum to column key through mapProductSurveyField, then
        // column key to list position through the row's column index. For example, if price maps
        // to key K and the index maps K to 3, the box shows the value of column 3. A field or key
        // that is not found leaves the box untouched.
        if (mapProductSurveyField.containsKey(objectKey)) {
            strKey = mapProductSurveyField.get(objectKey);
            if (mItemDynamicTableRow.getRow_col() != null && mItemDynamicTableRow.getRowColIndex().containsKey(strKey)) {
                objectValue.setText(mItemDynamicTableRow.getRow_col().get(mItemDynamicTableRow.getRowColIndex().get(strKey)).getCol_value());
            }
        }
    }

    /**
     * view init
     */
    private void setView() {

        tvOn_shelf = findViewById(R.id.schedule_form_product_survey_detail_tvOn_shelf);
        ivScan = findViewById(R.id.schedule_form_product_survey_detail_ivScan);
        edtItem_name = findViewById(R.id.schedule_form_product_survey_detail_edtItem_name);
        edtCategory = findViewById(R.id.schedule_form_product_survey_detail_edtCategory);
        edtGtin = findViewById(R.id.schedule_form_product_survey_detail_edtGtin);
        edtPrice = findViewById(R.id.schedule_form_product_survey_detail_edtPrice);
        edtMemo = findViewById(R.id.schedule_form_product_survey_detail_edtMemo);
        btnSure = findViewById(R.id.schedule_form_product_survey_detail_btnSure);
        btnCancel = findViewById(R.id.schedule_form_product_survey_detail_btnCancel);

        // Price is a single-line box whose keyboard offers a Done action.
        edtPrice.setSingleLine(true);
        edtPrice.setInputType(12291);
        edtPrice.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Caps the memo at 5000 characters.
        InputFilter inputFilter = new InputFilter.LengthFilter(5000);
        InputFilter[] arrInputFilter = {inputFilter};
        edtMemo.setFilters(arrInputFilter);
    }

    /**
     * listener
     */
    private void setListener() {

        // clear buttons on the editable fields
        setClearButton(edtPrice);
        setClearButton(edtMemo);

        // The same listener also serves the head bar's left button, which initHeadBar receives in
        // onCreate.
        ivScan.setOnClickListener(objectClickListener);
        btnSure.setOnClickListener(objectClickListener);
        btnCancel.setOnClickListener(objectClickListener);
    }

    /**
     * @param mEditView init a edittext-clear-button in it.
     */
    private void setClearButton(final EditText mEditView) {

        // Register a method to respond to touch-Event-OnTouchListener
        mEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                EditText mEditText = (EditText) view;

                // Index 2 of getCompoundDrawables is the right-hand drawable. A finger lift counts
                // as a clear only while the clear icon is shown and x lies in the right padding
                // strip that holds it. Example: a width of 400 and a total right padding of 60
                // accept any x above 340 and below 400.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mEditText.getCompoundDrawables()[2] != null) {
                        if (event.getX() > mEditText.getWidth() - mEditText.getTotalPaddingRight()
                                && event.getX() < mEditText.getWidth()) {

                            // flag on
                            isClear = true;
                            // setText("") already triggers afterTextChanged, which writes the
                            // empty value into the row; the switch below writes it once more
                            // directly.
                            mEditText.setText("");

                            // property change
                            switch (view.getId()) {
                                case R.id.schedule_form_product_survey_detail_edtPrice:
                                    updateItemDynamicTableRow(ScheduleCTUtility.emCTForm_z_ProductSurveyField.price, "");
                                    break;
                                case R.id.schedule_form_product_survey_detail_edtMemo:
                                    updateItemDynamicTableRow(ScheduleCTUtility.emCTForm_z_ProductSurveyField.memo, "");
                                    break;
                            }

                            // flag off once the clear is done
                            isClear = false;
                        }
                    }
                }
                // Returning false leaves the touch to the EditText's own handling, so focus and
                // cursor placement still work.
                return false;
            }
        });

        // Register text listener that toggles the clear icon and updates the row
        mEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // edit-text-Object isEnabled() status
                if (mEditView.isEnabled()) {
                    // Reuses the drawable already set on the right, or loads the clear icon the
                    // first time text appears.
                    Drawable dravableRight = mEditView.getCompoundDrawables()[2];
                    if (dravableRight == null) {
                        dravableRight = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    // setCompoundDrawables draws with each drawable's own bounds, so they are set
                    // to its intrinsic size first.
                    dravableRight.setBounds(0, 0, dravableRight.getIntrinsicWidth(), dravableRight.getIntrinsicHeight());
                    // show the clear icon only when there is text
                    Drawable x_close = s.length() > 0 ? dravableRight : null;
                    mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0],
                            mEditView.getCompoundDrawables()[1],
                            x_close,
                            mEditView.getCompoundDrawables()[3]);
                }

                // property change
                switch (mEditView.getId()) {
                    // The row is updated on every text change, whether or not the box is enabled,
                    // so the row keeps the current price and memo text.
                    case R.id.schedule_form_product_survey_detail_edtPrice:
                        updateItemDynamicTableRow(ScheduleCTUtility.emCTForm_z_ProductSurveyField.price, s.toString());
                        break;
                    case R.id.schedule_form_product_survey_detail_edtMemo:
                        updateItemDynamicTableRow(ScheduleCTUtility.emCTForm_z_ProductSurveyField.memo, s.toString());
                        break;
                }
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="Function">
    private void updateItemDynamicTableRow(ScheduleCTUtility.emCTForm_z_ProductSurveyField objectKey, String objectValue) {

        // Uses the same two-step lookup as setEditTextData and writes the text into both the
        // stored value and the display value of the column; an unmapped field or unknown key is
        // ignored.
        String strKey;
        if (mapProductSurveyField.containsKey(objectKey)) {
            strKey = mapProductSurveyField.get(objectKey);
            if (mItemDynamicTableRow.getRow_col() != null && mItemDynamicTableRow.getRowColIndex().containsKey(strKey)) {
                ItemDynamicTableCol objitemDynamicTableCol = mItemDynamicTableRow.getRow_col().get(mItemDynamicTableRow.getRowColIndex().get(strKey));
                objitemDynamicTableCol.setCol_value(objectValue);
                objitemDynamicTableCol.setCol_showvalue(objectValue);
            }
        }
    }

    private void updateOnShelfStatus() {

        // An on_shelf value of Y, compared ignoring case, shows the on label and hides the scan
        // icon. Any other value shows the off label and the scan icon so the product can be
        // confirmed by scanning. If the field or column is absent, the label and icon are left as
        // laid out.
        if (mapProductSurveyField.containsKey(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf)) {
            String strKey;
            strKey = mapProductSurveyField.get(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf);
            if (mItemDynamicTableRow.getRow_col() != null && mItemDynamicTableRow.getRowColIndex().containsKey(strKey)) {
                ItemDynamicTableCol objitemDynamicTableCol = mItemDynamicTableRow.getRow_col().get(mItemDynamicTableRow.getRowColIndex().get(strKey));
                if (objitemDynamicTableCol.getCol_value().equalsIgnoreCase("Y")) {
                    tvOn_shelf.setText(getResources().getString(R.string.schedule_form_product_survey_on));
                    tvOn_shelf.setTextColor(getResources().getColor(R.color.C009824, null));
                    ivScan.setVisibility(View.GONE);
                } else {
                    tvOn_shelf.setText(getResources().getString(R.string.schedule_form_product_survey_off));
                    tvOn_shelf.setTextColor(getResources().getColor(R.color.CFF8000, null));
                    ivScan.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shared by the head bar, the scan icon and both buttons.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click time goes to isClickOverCheckTime; when it returns false the click is
            // dropped before any action.
            long lngNow = new Date().getTime();

            // click time is too short or not
            // 點擊間隔太短 或 重複點擊(not true) , return
            if (!isClickOverCheckTime(lngNow))
                return;

            // isClear is on only while the clear-icon touch handler runs, so a click delivered during
            // that handling is swallowed instead of acting as a button press. The flag is reset after
            // every accepted click.
            if (!isClear) {
                switch (view.getId()) {
                    case R.id.include_head_bar_rlLeft:
                    case R.id.schedule_form_product_survey_detail_btnCancel:
                        goBack();
                        break;
                    case R.id.schedule_form_product_survey_detail_btnSure:
                        goRefresh();
                        break;
                    case R.id.schedule_form_product_survey_detail_ivScan:
                        showQRcodeScan();
                        break;
                }
            }

            // reset flag
            isClear = false;
        }
    };
    //</editor-fold>

    public void goRefresh() {
        // Edits made in the boxes and by the scan are already in mItemDynamicTableRow. The whole
        // row goes back serialized with convItemToString, together with the row index, under
        // result code 112.
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();

        // bundle
        bundle.putString("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow));
        bundle.putInt(BUNDLE_ROW_INDEX, intRowIndex);

        // intent
        mIntent.putExtras(bundle);
        setResult(112, mIntent);

        finish();
    }

    /**
     * Hides the keyboard, then finishes without setting a result, so the edits held in
     * mItemDynamicTableRow are not returned.
     */
    public void goBack() {
        hideSoftInputWindow();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        // The system back press takes the same path as cancel.
        this.goBack();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatches on the result code, not the request code: 110 carries the scanned text and
        // 996 carries a user-change flag to pass upward.
        switch (resultCode) {
            case 110:
                if (intent.hasExtra("BUNDLE_QRCODE")) {
                    String strData = intent.getStringExtra("BUNDLE_QRCODE");

                    // trace
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strData = " + strData);

                    if (isEmptyString(strData)) {
                        showToast(getString(R.string.qrcode_data_comparison_failed));
                    } else {
                        // The scanned text must equal the GTIN box ignoring case. Only then is
                        // on_shelf set to Y and the label refreshed, which also hides the scan
                        // icon; a mismatch only shows the comparison-failed toast.
                        if (isStringEqualsIgnoreCase(edtGtin.getText().toString(), strData)) {
                            updateItemDynamicTableRow(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf, "Y");
                            updateOnShelfStatus();
                        } else {
                            showToast(getString(R.string.qrcode_data_comparison_failed));
                        }
                    }
                }
                break;
            case 996:
                boolean blnIsUserChange = false;

                // only a BUNDLE_IS_USER_CHANGE of true marks the user data as changed
                if (intent != null && intent.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    blnIsUserChange = intent.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }

                // pass the change back if the user changed the data
                if (blnIsUserChange) {
                    Intent mIntent = new Intent();
                    Bundle mBundle = new Bundle();

                    // bundle
                    mBundle.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);

                    // intent
                    mIntent.putExtras(mBundle);
                    // Forwards the flag with result code 996 through the base class goBack
                    // overload, passing the current node code.
                    goBack(mContext, mIntent, sNowNodeCode, 996);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // trace
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // layout
        setContentView(R.layout.schedule_form_product_survey_detail);

        // activity的context指定
        mContext = this;

        // parent-impl
        appMain = (AppMain) getApplicationContext();

        // Used by onRequestPermissionsResult to explain a denied camera permission.
        alertDialogHelper = new AlertDialogHelper(mContext);

        // get cache-data of the phone , because may occur phone hi-levle system release memory cause our app killed in the background
        if (savedInstanceState != null) {
            this.getCacheData(savedInstanceState);
        }

        // 標題設置
        initHeadBar(objectClickListener, R.string.title_schedule_form_product_survey_detail, true, false);
        // getCacheData has already run, so a restored state wins over the intent. setView must
        // come before setListener and initData because both use the views.
        initItem();
        setView();
        setListener();

        // data init
        initData();
    }

    @Override
    public void onDestroy() {

        // trace
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // clear all loading object
        clearAllLoading();

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // trace
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");

        // Hides the soft keyboard when leaving the screen, but only if some view holds focus,
        // since its window token is needed.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 7003 is the request code showQRcodeScan uses when asking for the camera.
        switch (requestCode) {
            case 7003:
                String strPermission = Manifest.permission.CAMERA;
                String strPermissionName = "";
                boolean isReportIssueAgainVisible = false;

                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String p = permissions[i];
                        int r = grantResults[i];
                        // Collects each CAMERA entry that was not granted, joined with
                        // AppConfig.strDOT, so a single denied camera yields just the camera
                        // permission string. Any permission for which no rationale should be shown
                        // makes the dialog's report-again option visible.
                        if (p.equals(Manifest.permission.CAMERA) && r != PackageManager.PERMISSION_GRANTED) {
                            strPermissionName = strPermissionName + (isEmptyString(strPermissionName) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                            isReportIssueAgainVisible = true;
                        }
                    }
                }

                // An empty permissions array, as delivered when the request is interrupted, is
                // treated as a camera denial with the report-again option shown.
                if (permissions != null && permissions.length == 0) {
                    isReportIssueAgainVisible = true;
                    strPermissionName = strPermission;
                }

                // no denied permission --> start scan
                if (isEmptyString(strPermissionName)) {
                    // With nothing denied the scan is retried, and this time it passes the
                    // permission check.
                    this.showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan),
                            strPermissionName,
                            false,
                            isReportIssueAgainVisible);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {

        // trace
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // trace
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");

        // put intent data
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        // Always marks the state as a system-destroy save so getCacheData switches to recovery
        // mode; the row and the map are stored only when present.
        if (mItemDynamicTableRow != null)
            outState.putString(BUNDLE_MAIN_DATA, ItemDynamicTableRow.convItemToString(mItemDynamicTableRow));
        if (mapProductSurveyField != null)
            outState.putSerializable(BUNDLE_CONVERT_ID, mapProductSurveyField);
        // The index is stored as a serializable Integer and read back with getInt in getCacheData.
        outState.putSerializable(BUNDLE_ROW_INDEX, intRowIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void showQRcodeScan() {

        try {
            List<String> listPermission = new ArrayList<>();
            // When the camera permission is missing it is requested with code 7003, and the scan
            // starts from onRequestPermissionsResult instead. Otherwise the ZXing integrator opens
            // qrcode_scan as the capture activity with request code 130, passing the next activity
            // level.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.CAMERA);
            }

            if (!listPermission.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermission.toArray(new String[listPermission.size()]), 7003);
            } else {
                IntentIntegrator mIntentIntegrator = new IntentIntegrator(this);
                mIntentIntegrator.setOrientationLocked(false);
                mIntentIntegrator.setCaptureActivity(qrcode_scan.class);
                mIntentIntegrator.addExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                mIntentIntegrator.setRequestCode(130);

                mIntentIntegrator.initiateScan();
            }
        } catch (ActivityNotFoundException anfe) {
            // If no activity can handle the scan intent, the error is traced and a toast about
            // camera scanning is shown.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", anfe.toString());
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }
}
