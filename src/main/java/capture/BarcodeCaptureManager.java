/*
 * Lets a scanning screen receive each decoded code's text directly through a handler it registers.
 * When no handler is registered, the default result handling is kept.
 */
package capture;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The scanner's capture manager: a decoded code goes to the screen's CaptureCallback instead of
 * being set as the activity result. Without a callback the code is returned as CaptureManager
 * does.
 */
public class BarcodeCaptureManager extends CaptureManager {

    public interface CaptureCallback {
        void handle(String barcodeText);
    }

    /**
     * Null until setCaptureCallback is called; while null, every decode takes the default result
     * path.
     */
    private CaptureCallback captureCallback;

    public BarcodeCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }

    public void setCaptureCallback(CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // Checked again at every decode, so a callback that is set, or set back to null, during a
        // scan takes effect on the next code.
        if (captureCallback != null) {
            captureCallback.handle(rawResult.getText());
        } else {
            super.returnResult(rawResult);
        }
    }
}
