/*
 * Screen that runs a camera barcode scanner and returns the first decoded text to the calling
 * activity. onCreate builds the scanner view and a BarcodeCaptureManager, starts decoding and
 * registers a callback that hands each decoded text to finishWithResult. The pause, resume, save,
 * destroy and permission-result lifecycle methods forward to that manager. The right header button
 * toggles the torch, and the view's torch listener keeps torchOn and the header icon in step. The
 * torch is switched off on pause and destroy, and back or the left header button finish with no
 * result set.
 */
package com.zallalio.servicejdc.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import capture.BarcodeCaptureManager;

import java.util.Date;

public class qrcode_scan extends AppBaseActivity {

    private static final String TAG = "qrcode_scan";

    private Bundle extras;
    private AppMain appMain;
    /**
     * Mirrors the torch state and starts false; only the torch listener changes it, after the view
     * reports the change.
     */
    private boolean torchOn = false;
    /**
     * The launching intent, reused as the result intent in finishWithResult.
     */
    private Intent intent;
    private DecoratedBarcodeView barcodeView;
    private BarcodeCaptureManager captureManager;


    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////

    private void initData() {
    }

    private void initItem() {
    }

    private void setListener() {
        // State and icon follow the view's callbacks rather than the toggle methods, so they match
        // what the view reports even when a toggle throws.
        barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOff() {
                torchOn = false;
                ivHeadRight.setImageResource(R.drawable.flashlight_off);
            }

            @Override
            public void onTorchOn() {
                torchOn = true;
                ivHeadRight.setImageResource(R.drawable.flashlight_on);
            }
        });
    }

    /**
     * Sets the header icon from torchOn; it runs in onCreate while torchOn is still false, so it
     * shows the off icon.
     */
    private void setView() {
        if (torchOn) {
            ivHeadRight.setImageResource(R.drawable.flashlight_on);
        } else {
            ivHeadRight.setImageResource(R.drawable.flashlight_off);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 結束本頁
    ///////////////////////////////////////////////////////////////////////////

    private void finishWithResult(String scanCode) {
        hideSoftInputWindow();

        // A null or empty code sets no result, so the caller gets the default canceled result;
        // back and the left header button rely on this by passing an empty string.
        if (scanCode != null && !scanCode.equalsIgnoreCase("")) {
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_QRCODE", scanCode);
            intent.putExtras(bundle);
            // The scanned text is returned under the key BUNDLE_QRCODE with result code
            // ACT_QRCODE_GET.
            setResult(AppConfig.ACT_QRCODE_GET, intent);
        }

        finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 按下 back
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected boolean handleBackPressed() {
        finishWithResult("");
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 按下頭部 bar
    ///////////////////////////////////////////////////////////////////////////

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick");

            // Clicks that isClickOverCheckTime rejects for this view id at the current millisecond
            // time are ignored.
            if (isClickOverCheckTime(new Date().getTime(), view.getId())) {
                switch (view.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        finishWithResult("");
                        break;

                    case R.id.include_head_bar_rlRight:
                        // The toggle chooses its action from torchOn, which changes only once the
                        // view's torch callback fires.
                        if (torchOn) {
                            turnOffFlashlight();
                        } else {
                            turnOnFlashlight();
                        }
                        break;
                }
            }

        }
    };


    ///////////////////////////////////////////////////////////////////////////
    // <<< DEFAULT >>>
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appMain = (AppMain) getApplicationContext();
        intent = getIntent();
        extras = getIntent().getExtras();

        barcodeView = initializeContent();
        captureManager = new BarcodeCaptureManager(this, barcodeView);
        // The saved state bundle passed here is the one that onSaveInstanceState filled with the
        // manager's own state.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
        // Each decoded text is logged and then ends the screen with that text as the result.
        captureManager.setCaptureCallback(new BarcodeCaptureManager.CaptureCallback() {
            @Override
            public void handle(String barcodeText) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "NewCaptureManager callback: " + barcodeText);
                finishWithResult(barcodeText);
            }
        });

        // The same listener handles the left area, which closes the screen, and the right area,
        // which toggles the torch.
        initHeadBar(headBarClickListener, R.string.qrcode_scan_title, true, true);

        initItem();

        setView();

        setListener();

    }

    @Override
    protected void onDestroy() {

        // Turns the torch off before teardown; turnOffFlashlightIfOn does nothing when torchOn is
        // false.
        turnOffFlashlightIfOn();

        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only keys it does not consume reach the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPause");

        // Switching the torch off here means a resumed screen starts with the torch off, and the
        // listener resets the icon.
        turnOffFlashlightIfOn();

        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded to the capture manager.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");

        // Keeps the soft keyboard hidden whenever the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initData();

        captureManager.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onStop");

        super.onStop();
    }

    ///////////////////////////////////////////////////////////////////////////
    // <<< CUSTOM >>>
    ///////////////////////////////////////////////////////////////////////////

    public void turnOffFlashlightIfOn() {
        if (torchOn) {
            turnOffFlashlight();
        }
    }

    public void turnOffFlashlight() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "turnOffFlashlight");
        // If barcodeView is not set yet, nothing happens and torchOn is left unchanged.
        if (barcodeView != null) {
            try {
                barcodeView.setTorchOff();
            } catch (Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "關閉閃光燈失敗 = " + e.getMessage());
                // On failure it logs the error and shows a toast with the unknown-error text, an
                // (OFF) tag and the exception message; torchOn keeps its value.
                showToast(getResources().getString(R.string.version_error_unknown) + "(OFF)\n" + e.getMessage());
            }
        }
    }

    public void turnOnFlashlight() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "turnOnFlashlight");
        if (barcodeView != null) {
            try {
                barcodeView.setTorchOn();
            } catch (Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "開啟閃光燈失敗 = " + e.getMessage());
                // Same failure handling as turning off, tagged (ON).
                showToast(getResources().getString(R.string.version_error_unknown) + "(ON)\n" + e.getMessage());
            }
        }
    }

    /**
     * Inflates the qrcode_custom layout and returns its scanner view; because it is protected, a
     * subclass may override it to use another layout.
     */
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.qrcode_custom);
        return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

}
