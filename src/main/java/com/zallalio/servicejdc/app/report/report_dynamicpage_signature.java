/*
 * Shows a signature pad titled from the intent extras and, on finish, returns the drawn strokes
 * and a JPEG of the pad to the caller. onCreate must run initItem, setView, setListener and
 * initData in that order, because each step uses fields the earlier ones fill: the bundle values,
 * then the bound views. Finish splits the pad's point list into strokes at (-1, 0) markers,
 * encodes each stroke with AppUtility.EncodePoints into a JSONArray, and returns it with the image
 * bytes under result code AppConfig.ACT_SIGNATURE. Exit and back press close the page without
 * setting a result.
 */
package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.SignatureView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class report_dynamicpage_signature extends AppBaseActivity {

  private final String TAG = report_dynamicpage_signature.class.getSimpleName();
  private AppMain appMain;
  public static final String BUNDLE_SIGNATURE_TITLE = "signature_title";
  public static final String BUNDLE_SIGNATURE_TYPE = "signature_type";
  public static final String BUNDLE_SIGNATURE_VALUE = "signature_value";
  public static final String BUNDLE_SIGNATURE_IMAGE = "signature_image";
  private Context context;
  private Intent intent;
  private Bundle bundle;
  private SignatureView signatureView;
  private ImageButton ibExit;
  private Button btnClear;
  private Button btnFinish;
  private TextView tvTitle;
  private LinearLayout llMsgIsCheckSignature;
  /**
   * Both limits stay at -1 until the first layout pass with a nonzero width sizes the pad; the
   * layout listener checks intMaxHeight to run that sizing only once.
   */
  private int intMaxHeight = -1;
  private int intMaxWidth = -1;
  private String strTitle;
  private String strType;
  static final int RESULT_DIALOG_ID = 1;

  /**
   * The whole image is compressed at quality 100 into one byte array, which is placed in the
   * result bundle.
   */
  private byte[] Bitmap2Bytes(Bitmap bm) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    return baos.toByteArray();
  }

  private void initData() {
    tvTitle.setText(strTitle);
    // Only type "1" shows the check-signature note; any other value, including the "" default from
    // initItem, hides it.
    if (strType.equalsIgnoreCase("1")) {
      llMsgIsCheckSignature.setVisibility(View.VISIBLE);
    } else {
      llMsgIsCheckSignature.setVisibility(View.GONE);
    }
  }

  private void initItem() {
    // A bundle without these keys falls back to defaults.
    if (bundle.containsKey(BUNDLE_SIGNATURE_TITLE))
      strTitle = bundle.getString(BUNDLE_SIGNATURE_TITLE);
    else
      strTitle = getResources().getString(R.string.dynamicpage_signature);

    if (bundle.containsKey(BUNDLE_SIGNATURE_TYPE))
      strType = bundle.getString(BUNDLE_SIGNATURE_TYPE);
    else
      strType = "";
  }

  private void setListener() {
    ibExit.setOnClickListener(objectClickListener);
    btnClear.setOnClickListener(objectClickListener);
    btnFinish.setOnClickListener(objectClickListener);
    signatureView.addOnLayoutChangeListener(
        new View.OnLayoutChangeListener() {
          @Override
          public void onLayoutChange(
              View v,
              int left,
              int top,
              int right,
              int bottom,
              int oldLeft,
              int oldTop,
              int oldRight,
              int oldBottom) {
            TraceUtility.traceData(
                TraceUtility.TraceType.verbose, TAG, "v.getMeasuredHeight = " + v.getMeasuredHeight());
            TraceUtility.traceData(
                TraceUtility.TraceType.verbose, TAG, "v.getMeasuredWidth = " + v.getMeasuredWidth());
            // If the measured width is 0, intMaxHeight stays 0 and sizing is retried on the next
            // layout change. Example with a 1080x1500 view: height = 1080*720/1280 = 607 (integer
            // division), which fits; width = 1500*1280/720 = 2666, capped to 1080. The pad becomes
            // 1080x607, the largest 16:9 box inside the view.
            if (intMaxHeight <= 0) {
              intMaxHeight = v.getMeasuredWidth() * 720 / 1280;
              if (intMaxHeight > v.getMeasuredHeight()) {
                intMaxHeight = v.getMeasuredHeight();
              }

              intMaxWidth = v.getMeasuredHeight() * 1280 / 720;
              if (intMaxWidth > v.getMeasuredWidth()) {
                intMaxWidth = v.getMeasuredWidth();
              }

              v.getLayoutParams().height = intMaxHeight;
              v.getLayoutParams().width = intMaxWidth;
            }
          }
        });
  }

  private void setView() {
    signatureView = findViewById(R.id.report_dynamicpage_signature_svSignature);
    ibExit = findViewById(R.id.report_dynamicpage_signature_ibExit);
    btnClear = findViewById(R.id.report_dynamicpage_signature_btn_clear);
    btnFinish = findViewById(R.id.report_dynamicpage_signature_btn_finish);
    tvTitle = findViewById(R.id.report_dynamicpage_signature_tvTitle);
    llMsgIsCheckSignature = findViewById(R.id.report_dynamicpage_signature_llMsgIsCheckSignature);
  }

  /** Handle the back action: close this page. */
  public void goBack() {
    hideSoftInputWindow();
    this.finish();
  }

  /** Handle the back press event: BackPressed. */
  @Override
  protected boolean handleBackPressed() {
    // Sends back press through the exit button so both paths close the page the same way;
    // returning true marks the event as handled.
    ibExit.performClick();
    return true;
  }

  /** Response of a function in a second window. */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
  }

  /** Handles the creation of an activity. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appMain = (AppMain) this.getApplicationContext();
    this.setContentView(R.layout.report_dynamicpage_signature);
    context = this;
    intent = getIntent();
    bundle = getIntent().getExtras();
    // Guarantees a non-null bundle so that the containsKey calls in initItem work when the page is
    // started without extras.
    if (bundle == null) bundle = new Bundle();
    /** Preparation. */
    initItem();

    /** Initialization settings. */
    setView();
    setListener();
    initData();
  }

  /** Response to a press. */
  private View.OnClickListener objectClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switch (v.getId()) {
            case R.id.report_dynamicpage_signature_ibExit:
              goBack();
              break;
            case R.id.report_dynamicpage_signature_btn_clear:
              signatureView.clear();
              break;
            case R.id.report_dynamicpage_signature_btn_finish:
              List<Point> list = signatureView.getPoint();
              JSONArray arrSignature = new JSONArray();
              List<Point> listPart = new ArrayList<>();
              // Example: points A, B, (-1,0), C, (-1,0) give two strokes, [A,B] and [C].
              // Consecutive markers add no empty strokes because of the size check.
              for (Point point : list) {
                // (-1, 0) marks the end of a stroke
                if (point.x == -1 && point.y == 0) {
                  if (listPart.size() > 0) {
                    arrSignature.put(AppUtility.EncodePoints(listPart));
                    listPart.clear();
                  }
                } else {
                  listPart.add(point);
                }
              }

              // Flushes the last stroke when the point list does not end with a marker.
              if (listPart.size() > 0) {
                arrSignature.put(AppUtility.EncodePoints(listPart));
                listPart.clear();
              }

              Bitmap bitmap = signatureView.getSignatureBitmap();
              // This local bundle hides the field of the same name; it holds only the result
              // extras.
              Bundle bundle = new Bundle();
              Intent mIntent = new Intent();
              // An empty pad returns "" instead of "[]".
              if (arrSignature.length() > 0) {
                bundle.putString(BUNDLE_SIGNATURE_VALUE, arrSignature.toString());
              } else {
                bundle.putString(BUNDLE_SIGNATURE_VALUE, "");
              }

              bundle.putByteArray(BUNDLE_SIGNATURE_IMAGE, Bitmap2Bytes(bitmap));
              mIntent.putExtras(bundle);
              // The caller must match AppConfig.ACT_SIGNATURE as the result code, because
              // RESULT_OK is not used here.
              report_dynamicpage_signature.this.setResult(AppConfig.ACT_SIGNATURE, mIntent);
              report_dynamicpage_signature.this.finish();
              break;
          }
        }
      };

  @Override
  public void onDestroy() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onDestroy");
    super.onDestroy();
  }
}
