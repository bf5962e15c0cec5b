/*
 * Runs a continuous barcode scan over the product survey's rows. onCreate reads the rows and the
 * field-to-column-key map from the cache, then any saved state, and starts decoding. Each decoded
 * code goes through onScanCode, which looks up the GTIN, on-shelf and item-name column keys in the
 * map, marks the matching rows and refreshes the counts. The rows list, the map, sLastCode and
 * isDataUpdate are shared by these steps and stay in the activity until finishBatch writes them
 * back to the cache. initItem must find the views before setView and setListener use them.
 */
package com.zallalio.servicejdc.app.schedule.ctform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.schedule.util.ScheduleCTUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Batch scan of the product survey: the camera stays open and every scanned barcode marks the rows
 * whose GTIN matches it as on shelf, as the detail screen does for one row. The rows and the field
 * mapping are read from the cache under this class's TAG (BUNDLE_BATCH_DATA, BUNDLE_CONVERT_ID),
 * where schedule_form_product_survey.setBatchBundleData put them; the marked rows are written back
 * there and result code 451 tells the survey to read them (getBatchBundleData).
 */
public class schedule_form_product_survey_batch extends AppBaseActivity {

    public static final String TAG = schedule_form_product_survey_batch.class.getSimpleName();

    private AppMain appMain;
    private Context mContext;
    private DecoratedBarcodeView barcodeView;
    private TextView tvResult;
    private TextView tvCount;
    private Button btnFinish;
    /**
     * Mirrors the torch state reported by the torch listener, as in qrcode_scan.
     */
    private boolean torchOn = false;

    /**
     * Starts empty, so a missing or unreadable cache entry leaves zero rows rather than null;
     * onCreate may replace it with the rows from saved state.
     */
    private List<ItemDynamicTableRow> lstTableRow = new ArrayList<>();
    /**
     * Maps each survey field to the column key used in a row's index. A field with no key makes
     * onScanCode mark nothing and showCount count nothing as on shelf.
     */
    private HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String> mapProductSurveyField = new HashMap<>();
    /**
     * Continuous decoding reports a code again on every frame that still shows it; a code equal to
     * the last one handled is skipped.
     */
    private String sLastCode = "";
    /**
     * Set once any scan marks a row. finishBatch uses it to decide whether the rows are written
     * back and 451 is returned, and the saved state keeps it across recreation.
     */
    private boolean isDataUpdate = false;

    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////

    private void getBatchBundleData() {
        // Entries are told apart by their tid. When there is no cache the defaults stay, and an
        // entry missing from the cache leaves its field at its default.
        List<ItemAppTransation> m_cacheData = appMain.getCacheDataByType(TAG, false, 0);
        if (m_cacheData == null) return;
        for (ItemAppTransation item : m_cacheData) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_BATCH_DATA")) {
                List<ItemDynamicTableRow> lstRow = ItemDynamicTableRow.convStringToList(item.getTdata());
                // A null parse keeps the current list, so the later loops never see null.
                if (lstRow != null) {
                    lstTableRow = lstRow;
                }
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CONVERT_ID")) {
                mapProductSurveyField = ScheduleCTUtility.convertProductSurveyFieldStringToMap(item.getTdata());
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getBatchBundleData.rows=" + lstTableRow.size());
    }

    private void setBatchBundleData() {
        // The old entries are removed first, so the cache holds only these two, each once, after
        // the write.
        appMain.removeCacheDataByType(TAG, false, 0);
        List<ItemAppTransation> lstItemCacheData = new ArrayList<>();
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_BATCH_DATA", ItemDynamicTableRow.convListToString(lstTableRow)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_CONVERT_ID", ScheduleCTUtility.convertProductSurveyFieldMapToString(mapProductSurveyField)));
        appMain.setCacheData(TAG, lstItemCacheData, false, 0);
    }

    private void initItem() {
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.schedule_form_product_survey_batch_barcodeView);
        tvResult = (TextView) findViewById(R.id.schedule_form_product_survey_batch_tvResult);
        tvCount = (TextView) findViewById(R.id.schedule_form_product_survey_batch_tvCount);
        btnFinish = (Button) findViewById(R.id.schedule_form_product_survey_batch_btnFinish);
    }

    private void setListener() {
        btnFinish.setOnClickListener(objectClickListener);
        barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torchOn = true;
                ivHeadRight.setImageResource(R.drawable.flashlight_on);
            }

            @Override
            public void onTorchOff() {
                torchOn = false;
                ivHeadRight.setImageResource(R.drawable.flashlight_off);
            }
        });
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Callbacks with no text are ignored; onScanCode filters the same code on later
                // frames.
                if (result == null || result.getText() == null) return;
                onScanCode(result.getText());
            }
        });
    }

    private void setView() {
        ivHeadRight.setImageResource(torchOn ? R.drawable.flashlight_on : R.drawable.flashlight_off);
        tvResult.setText("");
        showCount();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 掃描比對
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Marks every row whose GTIN equals the code (case ignored) as on shelf ("Y"); a code that
     * matches no row only shows the no-match toast.
     */
    private void onScanCode(String strCode) {
        // Only the immediately previous code is remembered. Scanning A, A, B, A handles A, then B,
        // then A again, which sets the same rows to Y once more.
        if (isEmptyString(strCode) || strCode.equalsIgnoreCase(sLastCode)) return;
        sLastCode = strCode;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onScanCode = " + strCode);

        String strGtinKey = mapProductSurveyField.get(ScheduleCTUtility.emCTForm_z_ProductSurveyField.gtin);
        String strOnShelfKey = mapProductSurveyField.get(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf);
        String strItemNameKey = mapProductSurveyField.get(ScheduleCTUtility.emCTForm_z_ProductSurveyField.item_name);
        String strItemName = "";
        int iMatch = 0;
        // Without both a GTIN key and an on-shelf key no row can match, so every scan ends in the
        // no-match branch.
        if (strGtinKey != null && strOnShelfKey != null) {
            for (ItemDynamicTableRow row : lstTableRow) {
                ItemDynamicTableCol colGtin = getRowCol(row, strGtinKey);
                ItemDynamicTableCol colOnShelf = getRowCol(row, strOnShelfKey);
                // Rows lacking either column are skipped rather than counted as a miss.
                if (colGtin == null || colOnShelf == null) continue;
                // Every matching row is marked: two rows with the same GTIN both become Y and
                // iMatch is 2. A row that is already Y is counted again.
                if (isStringEqualsIgnoreCase(colGtin.getCol_value(), strCode)) {
                    colOnShelf.setCol_value("Y");
                    colOnShelf.setCol_showvalue("Y");
                    iMatch++;
                    ItemDynamicTableCol colItemName = (strItemNameKey != null) ? getRowCol(row, strItemNameKey) : null;
                    // When several rows match, the name shown is that of the last matching row
                    // that has one.
                    if (colItemName != null && colItemName.getCol_value() != null) {
                        strItemName = colItemName.getCol_value();
                    }
                }
            }
        }

        if (iMatch > 0) {
            isDataUpdate = true;
            // A match shows the code, with the item name on a second line when one was found, in
            // the match colour, and refreshes the counts. A miss leaves the counts as they were.
            tvResult.setText(isEmptyString(strItemName) ? strCode : strCode + "\n" + strItemName);
            tvResult.setTextColor(getResources().getColor(R.color.C009824, null));
            showCount();
        } else {
            tvResult.setText(strCode);
            tvResult.setTextColor(getResources().getColor(R.color.CFF8000, null));
            showToast(getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }
    }

    private ItemDynamicTableCol getRowCol(ItemDynamicTableRow row, String strColKey) {
        // Returns null instead of throwing when the row, its columns or its index map are missing,
        // or when the key is not indexed. It also returns null when the stored index is out of
        // range, for example index 5 in a row of 3 columns.
        if (row == null || row.getRow_col() == null || row.getRowColIndex() == null
                || !row.getRowColIndex().containsKey(strColKey)) {
            return null;
        }
        int idx = row.getRowColIndex().get(strColKey);
        if (idx < 0 || idx >= row.getRow_col().size()) return null;
        return row.getRow_col().get(idx);
    }

    /**
     * The same three numbers the survey shows: all rows, rows on shelf and the rest.
     */
    private void showCount() {
        // Rows with no on-shelf column, or with any value other than Y (case ignored), count as
        // not on shelf. With 10 rows and 3 marked Y, the counts are 10, 3 and 7.
        int iTotalCount = lstTableRow.size();
        int iOnShelfCount = 0;
        String strOnShelfKey = mapProductSurveyField.get(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf);
        if (strOnShelfKey != null) {
            for (ItemDynamicTableRow row : lstTableRow) {
                ItemDynamicTableCol col = getRowCol(row, strOnShelfKey);
                if (col != null && isStringEqualsIgnoreCase(col.getCol_value(), "Y")) {
                    iOnShelfCount++;
                }
            }
        }
        int iOutShelfCount = iTotalCount - iOnShelfCount;
        tvCount.setText(getResources().getString(R.string.schedule_form_product_survey_count_all, String.valueOf(iTotalCount))
                + "  " + getResources().getString(R.string.schedule_form_product_survey_counted, String.valueOf(iOnShelfCount))
                + "  " + getResources().getString(R.string.schedule_form_product_survey_not_counted, String.valueOf(iOutShelfCount)));
    }

    ///////////////////////////////////////////////////////////////////////////
    // 結束本頁
    ///////////////////////////////////////////////////////////////////////////

    /**
     * With rows marked, they go back through the cache under result code 451; with none, the page
     * closes without a result and the survey keeps its rows.
     */
    private void finishBatch() {
        hideSoftInputWindow();
        if (isDataUpdate) {
            // The rows are written before finish, so the survey finds them in the cache when it
            // handles 451.
            setBatchBundleData();
            setResult(451, new Intent());
        }
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        finishBatch();
        return true;
    }

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click that isClickOverCheckTime rejects for this view id is dropped.
            if (!isClickOverCheckTime(new Date().getTime(), view.getId())) {
                return;
            }
            switch (view.getId()) {
                case R.id.include_head_bar_rlLeft:
                case R.id.schedule_form_product_survey_batch_btnFinish:
                    finishBatch();
                    break;
                case R.id.include_head_bar_rlRight:
                    // torchOn is not flipped here. The torch listener updates it and the head-bar
                    // icon once the view reports the change.
                    if (torchOn) {
                        barcodeView.setTorchOff();
                    } else {
                        barcodeView.setTorchOn();
                    }
                    break;
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // <<< DEFAULT >>>
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        appMain = (AppMain) getApplicationContext();

        setContentView(R.layout.schedule_form_product_survey_batch);
        initHeadBar(objectClickListener, R.string.qrcode_scan_title, true, true);

        // The cache gives the rows the survey passed in. The saved state, read next, replaces them
        // with the rows as marked before recreation, because marks reach the cache only in
        // finishBatch.
        getBatchBundleData();
        if (savedInstanceState != null) {
            isDataUpdate = savedInstanceState.getBoolean("BUNDLE_IS_DATA_UPDATE", false);
            if (savedInstanceState.containsKey("BUNDLE_BATCH_DATA")) {
                List<ItemDynamicTableRow> lstRow = ItemDynamicTableRow.convStringToList(savedInstanceState.getString("BUNDLE_BATCH_DATA"));
                if (lstRow != null) lstTableRow = lstRow;
            }
        }

        // The views are bound before setView and setListener use them.
        initItem();
        // The formats and options the IntentIntegrator put on the intent apply to this view too.
        barcodeView.initializeFromIntent(getIntent());
        setView();
        setListener();
    }

    @Override
    public void onResume() {
        // The keyboard is kept hidden on this camera screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onResume();
        // Preview and decoding start here and stop in onPause, so they run only while the page is
        // in front.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        // Pausing releases the camera, so the torch is turned off first.
        if (torchOn) {
            barcodeView.setTorchOff();
        }
        barcodeView.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved state holds the flag and the serialised rows. The field map is not saved
        // because every create reads it from the cache again.
        outState.putBoolean("BUNDLE_IS_DATA_UPDATE", isDataUpdate);
        outState.putString("BUNDLE_BATCH_DATA", ItemDynamicTableRow.convListToString(lstTableRow));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view sees each key first; only a key it does not handle reaches the
        // activity.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
