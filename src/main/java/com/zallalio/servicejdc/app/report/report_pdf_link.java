/*
 * Shows one link as selectable text and as a QR code, and lets the user share it, with the link's
 * source chosen by the BUNDLE_LINK_TYPE extra. For CSP the link is the account's join URL from a
 * serialized extra, and for PUB it is the public-link URL from a string extra. For any other type
 * it is fetched by GetPDFLinkTask using the form, reply and pattern IDs, and the result arrives in
 * handler as message 10501. showData picks the title and visible views for the type and then calls
 * createQRCode, which draws the code on a background thread. For PUB, the edit button opens a
 * settings screen through mGetResult, and delete runs on mApiThread through callServerAPI,
 * runApiCallOnline and procApiReturn. nowPdfLinkStatus records the request in flight so that a
 * re-login (status "-2", then handler message 10002) can resume it, and isRefresh decides whether
 * goBack returns ACT_DATA_CHANGE.
 */
package com.zallalio.servicejdc.app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDelJobFormPublink;
import com.zallalio.servicejdc.app.info.InfoGetPDFLink;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.Item_csp.ItemGetLineAccountListData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item_form.ItemJobFormPublicLinkDetailData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.schedule_detail_form_publink_setting;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.Hashtable;

/**
 * Reads its inputs from the launching intent's extras using the BUNDLE_ keys below, and returns
 * ACT_DATA_CHANGE on exit only when the link was edited or deleted or the caller asked for it.
 */
public class report_pdf_link extends AppBaseActivity {
    private static final String TAG = report_pdf_link.class.getSimpleName();
    /**
     * Set to get_pdf_link before a fetch, to del_JobFormPublink during a delete, and back to none
     * when a result arrives; the re-login branch of handler reads it to decide what to resume.
     */
    private NowPdfLinkStatus nowPdfLinkStatus = NowPdfLinkStatus.none;
    public final static String BUNDLE_FORM_ID = "BUNDLE_FORM_ID";
    public final static String BUNDLE_REPLY_ID = "BUNDLE_REPLY_ID";
    public final static String BUNDLE_PATTERN_ID = "BUNDLE_PATTERN_ID";
    /**
     * Serves as an intent extra key and as the saved-state key under which the current link is
     * stored as a string.
     */
    public final static String BUNDLE_GetPDFLink = "BUNDLE_GetPDFLink";
    /**
     * Its value is compared with FINAL_STRING_CSP and FINAL_STRING_PUB ignoring case; any other
     * value, including an absent extra left as "", means the link is fetched from the server.
     */
    public final static String BUNDLE_LINK_TYPE = "BUNDLE_LINK_TYPE";
    public final static String FINAL_STRING_CSP = "CSP";
    public final static String FINAL_STRING_PUB = "PUB";
    /**
     * Must be present when the type is CSP, because initData and showData read the account data it
     * carries without a null check.
     */
    public final static String BUNDLE_LINK_CSPDATA = "BUNDLE_LINK_CSPDATA";
    /**
     * Must be present when the type is PUB; it holds the public-link detail as a string that
     * ItemJobFormPublicLinkDetailData.convStringToItem turns back into an object.
     */
    public final static String BUNDLE_LINK_PUBDATA = "BUNDLE_LINK_PUBDATA";
    public final static String BUNDLE_JOB_SN = "BUNDLE_JOB_SN";
    /**
     * When true, goBack reports ACT_DATA_CHANGE even if nothing was changed on this screen.
     */
    public final static String BUNDLE_IS_REFRESH = "BUNDLE_IS_REFRESH";

    //region == 宣告區 ==
    private Context mContext;
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask appAsyncTask;
    /**
     * Runs the delete call synchronously on mApiThread; it is given the same handler as
     * appAsyncTask.
     */
    private AppAsyncCall mAppAsyncCall;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private Intent intent;
    private Bundle bundle;
    /**
     * True only after a bitmap has been placed in ivPdfQRCode; while false, tapping the image
     * tries to build the code again.
     */
    private boolean isQRCodeFinish = false;
    private String strFormID = "";
    private String strReplyID = "";
    private String strPatternID = "";
    private String sLINK_TYPE = "";
    private ItemGetLineAccountListData mItemGetLineAccountListData = null;
    private ItemJobFormPublicLinkDetailData mItemJobFormPublicLinkDetailData = null;
    private String sJOB_SN = "";
    /**
     * Comes from the saved-state flag; when true, initData shows the restored link instead of
     * building or fetching one, and initData then resets it to false.
     */
    private boolean isSysRecovery = false;
    /**
     * Holds the link on screen; for CSP and PUB it is built locally with only the link set, and
     * otherwise it is parsed from the server reply. Sharing and the QR-code retry both read its
     * link.
     */
    private InfoGetPDFLink mInfoGetPDFLink = null;
    /**
     * Becomes true after a successful edit or delete, which makes goBack return ACT_DATA_CHANGE.
     */
    private boolean isRefresh = false;

    /**
     * Kept so that onDestroy can interrupt a delete call that is still running.
     */
    private Thread mApiThread;
    //endregion

    //region == 物件區 ==
    private Button btnPdfShare;
    private ImageView ivPdfQRCode;
    private TextView tvPdfLink, tvReBuildMsg, tvDeadLine, tvFormName;
    private LinearLayout llControl;
    private Button btnDelete, btnEdit;
    //endregion

    //region == Thread和Handle區 ==
    private AppAsyncTask.GetPDFLinkTask getPDFLinkTask;
    //endregion

    //region == 系統function區 ==
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //region == onCreate初始化區 ==
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_pdf_link);

        this.mContext = this;
        appMain = ((AppMain) getApplicationContext());

        //Alert
        alertDialogHelper = new AlertDialogHelper(this);

        intent = getIntent();
        bundle = getIntent().getExtras();
        // The same handler, assigned by a field initializer before onCreate runs, is passed to
        // both server helpers, so their dialog and result messages all reach handleMessage.
        mAppAsyncCall = new AppAsyncCall(mContext, handler);

        // objectClickListener also handles the head bar's back area (include_head_bar_rlLeft); it
        // is set up by a field initializer, so it is ready before this call.
        initHeadBar(objectClickListener, R.string.report_pdf_link_title, true, false);

        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);

        rateDialog = new ProgressDialogHelper(this);

        // The saved state is read before initData runs, so that isSysRecovery and the restored
        // link are already known when the display path is chosen.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }
        //endregion

        //region == onCreate初始化元件區 ==
        initItem();
        //endregion

        //region == onCreate初始化View區 ==
        setView();
        //endregion

        //region == onCreate初始化Listener區 ==
        setListener();
        //endregion

        //region == onCreate程式邏輯區 ==
        initData();
        //endregion
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // A delete call may still be blocking on its worker thread when the activity is destroyed,
        // so the thread is interrupted before the helpers are released.
        if (mApiThread != null) {
            if (mApiThread.isAlive()) {
                mApiThread.interrupt();
                mApiThread = null;
            }
        }
        appAsyncTask.setRelease();
        mAppAsyncCall.release();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // This flag is true only when a link was loaded, so a restore without one fetches it again.
        // The link itself is saved only if it was loaded, and showData after a restore expects it
        // to be present.
        outState.putBoolean("BUNDLE_IsSysDestroy", mInfoGetPDFLink != null);
        // For the CSP and PUB types this saves a link that was built locally, so after a restore
        // showData still needs the type extra and its data extra, which the relaunched intent
        // supplies again.
        if(mInfoGetPDFLink != null)
            outState.putString(report_pdf_link.BUNDLE_GetPDFLink, InfoGetPDFLink.convItemToString(mInfoGetPDFLink));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    //region == 功能區 ==
    @SuppressLint("SetTextI18n")
    private void getCacheData(Bundle savedInstanceState) {
        // Each key is checked before it is read, so a state bundle without these keys leaves
        // isSysRecovery false and mInfoGetPDFLink null.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }
        if (savedInstanceState.containsKey(BUNDLE_GetPDFLink)) {
            mInfoGetPDFLink =  InfoGetPDFLink.convStringToItem(savedInstanceState.getString(BUNDLE_GetPDFLink));
        }
    }
    /**
     * Copies the optional extras into fields; a missing key keeps the field's default of "", null
     * or false.
     */
    private void initItem() {
        if (bundle != null) {
            if (bundle.containsKey(BUNDLE_FORM_ID)) {
                strFormID = bundle.getString(BUNDLE_FORM_ID);
            }
            if (bundle.containsKey(BUNDLE_REPLY_ID)) {
                strReplyID = bundle.getString(BUNDLE_REPLY_ID);
            }
            if (bundle.containsKey(BUNDLE_PATTERN_ID)) {
                strPatternID = bundle.getString(BUNDLE_PATTERN_ID);
            }
            if (bundle.containsKey(BUNDLE_LINK_TYPE)) {
                sLINK_TYPE = bundle.getString(BUNDLE_LINK_TYPE);
            }
            if (bundle.containsKey(BUNDLE_LINK_CSPDATA)) {
                // The CSP data travels as a Serializable and is cast back, while the PUB data at
                // the next key travels as a string.
                mItemGetLineAccountListData = (ItemGetLineAccountListData)bundle.getSerializable(BUNDLE_LINK_CSPDATA);
            }
            if (bundle.containsKey(BUNDLE_LINK_PUBDATA)) {
                mItemJobFormPublicLinkDetailData = ItemJobFormPublicLinkDetailData.convStringToItem(bundle.getString(BUNDLE_LINK_PUBDATA));
            }
            if (bundle.containsKey(BUNDLE_JOB_SN)) {
                sJOB_SN = bundle.getString(BUNDLE_JOB_SN);
            }
            if (bundle.containsKey(BUNDLE_IS_REFRESH)) {
                isRefresh = bundle.getBoolean(BUNDLE_IS_REFRESH);
            }
        }
    }
    private void setView() {
        btnPdfShare = findViewById(R.id.report_pdf_link_btnPdfShare);
        tvPdfLink = findViewById(R.id.report_pdf_link_tvPdfLink);
        ivPdfQRCode = findViewById(R.id.report_pdf_link_ivPdfQRCode);
        tvReBuildMsg = findViewById(R.id.report_pdf_link_tvReBuildMsg);
        tvDeadLine = findViewById(R.id.report_pdf_link_tvDeadLine);
        llControl = findViewById(R.id.report_pdf_link_llControl);
        tvFormName = findViewById(R.id.report_pdf_link_tvFormName);
        btnDelete = findViewById(R.id.report_pdf_link_btnDelete);
        btnEdit = findViewById(R.id.report_pdf_link_btnEdit);

        // The control row stays hidden unless showData takes the PUB branch.
        llControl.setVisibility(View.GONE);
    }
    private void setListener() {
        btnPdfShare.setOnClickListener(objectClickListener);
        ivPdfQRCode.setOnClickListener(objectClickListener);
        btnDelete.setOnClickListener(objectClickListener);
        btnEdit.setOnClickListener(objectClickListener);
    }

    /**
     * Chooses where the link comes from. For example, the type "pub" matches FINAL_STRING_PUB, so
     * the public-link URL is wrapped in a new InfoGetPDFLink and shown at once, with no server
     * call. The handler's re-login branch also calls this method again, and by then isSysRecovery
     * is false.
     */
    private void initData() {
        tvPdfLink.setTextIsSelectable(true);
        tvDeadLine.setTextIsSelectable(true);

        if(isSysRecovery)
        {
            // This is the restore path: the link saved in onSaveInstanceState is shown again
            // without asking the server.
            showData();
        }
        else
        {
            if(isStringEqualsIgnoreCase(sLINK_TYPE, report_pdf_link.FINAL_STRING_CSP))
            {
                //如果是Line，直接顯示資料
                mInfoGetPDFLink = new InfoGetPDFLink();
                mInfoGetPDFLink.setPdf_link(mItemGetLineAccountListData.getJoin_url());
                showData();

            }
            else if(isStringEqualsIgnoreCase(sLINK_TYPE, report_pdf_link.FINAL_STRING_PUB))
            {
                //如果是公開連結，直接顯示資料
                mInfoGetPDFLink = new InfoGetPDFLink();
                mInfoGetPDFLink.setPdf_link(mItemJobFormPublicLinkDetailData.getPublink_url());
                showData();
            }
            else
            {
                //呼叫API
                getPDFLink();
            }
        }

        // Cleared here so that a later call, such as the retry after re-login, chooses the source
        // afresh instead of reusing the restored link.
        isSysRecovery = false;
    }
    /**
     * Sets the title and visible views for the link type, then shows mInfoGetPDFLink's link and
     * builds its QR code. The deadline line is shown only for a link fetched from the server, and
     * the form-name line only for PUB.
     */
    private void showData()
    {
        if(isStringEqualsIgnoreCase(sLINK_TYPE, report_pdf_link.FINAL_STRING_CSP))
        {
            tvDeadLine.setVisibility(View.GONE);
            tvFormName.setVisibility(View.GONE);
            tvHeadTitle.setText(mItemGetLineAccountListData.getAccount_name());
        }
        else if(isStringEqualsIgnoreCase(sLINK_TYPE, report_pdf_link.FINAL_STRING_PUB))
        {
            tvDeadLine.setVisibility(View.GONE);
            llControl.setVisibility(View.VISIBLE);
            tvFormName.setVisibility(View.VISIBLE);
            tvHeadTitle.setText(getResources().getString(R.string.report_pdf_link_title_publink));
            String sData;
            // The form label is a type prefix followed by "-" and the form name; for example,
            // is_flowform "Y" with form name "Repair" gives the sign-form label, then "-Repair".
            if(isStringEqualsIgnoreCase(mItemJobFormPublicLinkDetailData.getIs_flowform(), "Y"))
                sData = mContext.getString(R.string.report_pdf_link_formtype_sign);
            else
                sData = mContext.getString(R.string.report_pdf_link_formtype_normal);
            sData += "-" + mItemJobFormPublicLinkDetailData.getForm_name();

            tvFormName.setText(sData);
        }
        else
        {
            tvHeadTitle.setText(getResources().getString(R.string.report_pdf_link_title));
            tvFormName.setVisibility(View.GONE);
            tvDeadLine.setText(getResources().getString(R.string.report_pdf_link_deadline, mInfoGetPDFLink.getDeadline()));
            tvDeadLine.setVisibility(View.VISIBLE);
        }

        tvPdfLink.setText(mInfoGetPDFLink.getPdf_link());
        // The QR code is always rebuilt from the same string that is displayed, so the text and
        // the image cannot disagree.
        createQRCode(mInfoGetPDFLink.getPdf_link());
    }
    @Override
    protected boolean handleBackPressed() {
        // Sends the system back action through goBack so that the refresh result is set before
        // finishing; returning true marks the event as handled.
        goBack();
        return true;
    }
    //endregion

    //region == QRCode區 ==
    private int getWidthbyScreen(float multiple, int margin) {
        int length = 0;
        DisplayMetrics resolution = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(resolution);
        length = (int) ((resolution.widthPixels - getLength(margin)) * multiple);
        return length;
    }
    /**
     * Works like getWidthbyScreen but uses the screen height; for example, 2340 px high times 0.8
     * gives 1872.
     */
    private int getHeightbyScreen(float multiple, int margin) {
        int Height = 0;
        DisplayMetrics resolution = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(resolution);
        Height = (int) ((resolution.heightPixels - getLength(margin)) * multiple);
        return Height;
    }
    /**
     * Converts dp to pixels by multiplying by the display density and truncating; for example, 16
     * dp at density 2.75 gives 44 px.
     */
    private int getLength(int spaceDp) {
        int lenght = 0;
        DisplayMetrics resolution = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(resolution);
        lenght = (int) (spaceDp * resolution.density);
        return lenght;
    }
    /**
     * Encodes the link into a QR bitmap on a new thread so the UI thread is not blocked. The
     * loading indicator, the image update and closeLoading are each posted back to the UI thread,
     * and closeLoading runs after both success and failure.
     */
    private void createQRCode(final String pdf_link) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              showLoading(report_pdf_link.this, AppBaseActivity.LoadingMessage.msgCreateQRCode, false, null);
                                          }
                                      }
                        );


                        QRCodeWriter writer = new QRCodeWriter();

                        try {
                            // width holds 80% of the screen height and height holds 80% of the
                            // screen width; the next line keeps the smaller one. For example, on a
                            // 1080x2340 screen this gives 864, so the code fits across the screen.
                            int width = getHeightbyScreen(0.8f, 0);
                            int height = getWidthbyScreen(0.8f, 0);
                            height = width <= height ? width : height;
                            //二維碼的圖片格式
                            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                            //內容所使用字符集編碼
                            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                            //糾錯等級
                            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                            // Asks for a square of the chosen side; the matrix it returns may be
                            // larger than requested if the code needs more space.
                            BitMatrix bitMatrix = writer.encode(pdf_link, BarcodeFormat.QR_CODE, height, height, hints);
                            //下面這裡按照二維碼的算法，逐個生成二維碼的圖片，
                            //兩個for迴圈是圖片橫列掃描的結果
                            height = bitMatrix.getHeight();
                            width = bitMatrix.getWidth();
                            // RGB_565 stores no alpha, which is enough for a black-and-white image
                            // and uses two bytes per pixel.
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                            for (int x = 0; x < width; x++) {
                                for (int y = 0; y < height; y++) {
                                    // Each set cell of the matrix becomes a black pixel and every
                                    // other cell a white one, one setPixel call per pixel.
                                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                }
                            }
                            final Bitmap bmp = bitmap;
                            runOnUiThread(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void run() {
                                    ivPdfQRCode.setImageBitmap(bmp);
                                    isQRCodeFinish = true;
                                    tvReBuildMsg.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception ex) {
                            runOnUiThread(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void run() {
                                    isQRCodeFinish = false;
                                    tvReBuildMsg.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              closeLoading();
                                          }
                                      }
                        );
                    }
                }).start();
    }

    /**
     * Offers the link as plain text through a system chooser. The chooser opens only if some app
     * can handle ACTION_SEND, and any exception is caught without further action.
     */
    private void shareLink(String pdflink)
    {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, pdflink);
            shareIntent.setType("text/plain");
            Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.dlg_chooser_title));
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(chooser);
            }
        } catch (Exception ex) {
        }
    }
    //endregion

    //region == 非同步呼叫server區 ==
    private void getPDFLink() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              nowPdfLinkStatus = NowPdfLinkStatus.get_pdf_link;
                              getPDFLinkTask = appAsyncTask.createGetPDFLinkTask(AppAsyncTask.emProcessDialogType.self);
                              getPDFLinkTask.execute(strFormID, strReplyID, strPatternID);
                          }
                      }
        );
    }

    //endregion

    //region == AppAsyncTask callback區 ==
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            Bundle b;
            switch (msg.what) {
                // Resolves the task code from the "AsyncTask" string; a missing or unknown code
                // falls back to tc_None, and the dialog shown for that task is closed.
                case 10102:
                    b = msg.getData();
                    AppApiUtility.AppAsyncTaskCode ASYNC_SET_DIALOG_E_BACKTask = AppApiUtility.AppAsyncTaskCode.tc_None;
                    String strenAsyncTaskCodes = "";
                    if (b.containsKey("AsyncTask")) {
                        ASYNC_SET_DIALOG_E_BACKTask = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    if (ASYNC_SET_DIALOG_E_BACKTask == null) {
                        ASYNC_SET_DIALOG_E_BACKTask = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strenAsyncTaskCodes);
                    if (rateDialog != null) {
                        rateDialog.closeDialogForTask(ASYNC_SET_DIALOG_E_BACKTask);
                    }

                    break;
                // Opens the shared waiting dialog under the task's code, so that the matching
                // 10102 message can close it.
                case 10101:
                    AppApiUtility.AppAsyncTaskCode ASYNC_SET_DIALOG_S_BACKTask = AppApiUtility.AppAsyncTaskCode.tc_None;
                    b = msg.getData();
                    String strAsyncTaskCodes = "";
                    if (b.containsKey("AsyncTask")) {
                        strAsyncTaskCodes = b.getString("AsyncTask");
                        ASYNC_SET_DIALOG_S_BACKTask = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTaskCodes);
                    }
                    if (ASYNC_SET_DIALOG_S_BACKTask == null) {
                        ASYNC_SET_DIALOG_S_BACKTask = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTaskCodes);
                    if (rateDialog != null) {
                        rateDialog.showDialog("", ASYNC_SET_DIALOG_S_BACKTask, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                    }

                    break;
                // Turns the fetch result into either an error message or a call to showData, with
                // an empty message meaning success. A transport failure uses AsyncErrMsg, or the
                // default text if that is empty. An unparsable reply uses the default text, and a
                // status other than "0" or "-2" uses the server's msg, or the default if that is
                // empty. For example, status "3" with an empty msg shows err_GetPDFLink_default in
                // an error dialog.
                case 10501:
                    b = msg.getData();
                    String strgetPDFLinkAsyncStatus;

                    boolean blnGetPDFLinkAsyncStatus = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = b.getBoolean("AsyncNoNetwork");
                    String strgetPDFLinkAsyncMsg = b.getString("AsyncErrMsg");
                    String strgetPDFLinkAsyncData = b.getString("AsyncData");

                    // Cleared before the result is examined; only the "-2" branch sets it back to
                    // get_pdf_link.
                    nowPdfLinkStatus = NowPdfLinkStatus.none;
                    if (blnGetPDFLinkAsyncStatus) {
                        mInfoGetPDFLink =  InfoGetPDFLink.convStringToItem(strgetPDFLinkAsyncData);
                        if(mInfoGetPDFLink != null)
                        {
                            strgetPDFLinkAsyncStatus = mInfoGetPDFLink.getStatus();
                            // With status "0" the message keeps the transport's AsyncErrMsg value,
                            // so the link is shown only when that value is empty.
                            if (!strgetPDFLinkAsyncStatus.equalsIgnoreCase("0")) {
                                if (strgetPDFLinkAsyncStatus.equalsIgnoreCase("-2")) {
                                    // Setting get_pdf_link again lets the re-login reply in
                                    // message 10002 call initData and repeat the fetch.
                                    nowPdfLinkStatus = NowPdfLinkStatus.get_pdf_link;
                                    reLoginBack(report_pdf_link.this, handler);
                                } else {
                                    if (mInfoGetPDFLink.getMsg().equalsIgnoreCase("")) {
                                        strgetPDFLinkAsyncMsg = getResources().getString(R.string.err_GetPDFLink_default);
                                    } else {
                                        strgetPDFLinkAsyncMsg = mInfoGetPDFLink.getMsg();
                                    }
                                }

                            }
                        }
                        else {
                            strgetPDFLinkAsyncStatus = "";
                            strgetPDFLinkAsyncMsg = getResources().getString(R.string.err_GetPDFLink_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strgetPDFLinkAsyncMsg);
                        if (strgetPDFLinkAsyncMsg.equalsIgnoreCase("")) {
                            strgetPDFLinkAsyncMsg = getResources().getString(R.string.err_GetPDFLink_default);
                        }
                        strgetPDFLinkAsyncStatus = "";
                    }

                    // With "-2" nothing is shown here, because the re-login flow decides what
                    // happens next.
                    if (!strgetPDFLinkAsyncStatus.equalsIgnoreCase("-2")) {
                        if (!strgetPDFLinkAsyncMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strgetPDFLinkAsyncMsg, true, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            showData();
                        }
                    }

                    break;
                // Handles the reply to a background re-login. A parsed status "0" stores the login
                // parameters and the attach-file flag. Any other status produces a message, and
                // "-2" also marks the login as taken by another session. A non-empty message sends
                // the user to startLogin; otherwise the paused request is resumed according to
                // nowPdfLinkStatus.
                case 10002:
                    final boolean blnLoginAsyncStatus;
                    String strLoginAsyncMsg;
                    String strLoginAsyncData;

                    b = msg.getData();
                    blnLoginAsyncStatus = b.getBoolean("AsyncStatus");
                    blnNoNetwork = b.getBoolean("AsyncNoNetwork");
                    strLoginAsyncMsg = b.getString("AsyncErrMsg");
                    strLoginAsyncData = b.getString("AsyncData");

                    // The re-login flag is cleared first, before the result is examined, whatever
                    // the outcome.
                    setIsRunReLogin(false);
                    boolean blnIsOtherLogin = false;
                    if (blnLoginAsyncStatus) {
                        InfoLoginApp mInfoLoginApp = InfoLoginApp.convStringToItem(strLoginAsyncData);
                        if (mInfoLoginApp != null) {
                            if (mInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(mInfoLoginApp);
                                setCanAttachFileFlag(mInfoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                if (mInfoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                    blnIsOtherLogin = true;
                                }
                                strLoginAsyncMsg = isEmptyString(mInfoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : mInfoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strLoginAsyncMsg);
                            if (strLoginAsyncMsg.equalsIgnoreCase("")) {
                                strLoginAsyncMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                    if (!isEmptyString(strLoginAsyncMsg)) {
                        startLogin(report_pdf_link.this, strLoginAsyncMsg, blnIsOtherLogin, strLoginAsyncData);
                    } else {
                        switch (nowPdfLinkStatus) {
                            case get_pdf_link:
                                // initData takes the same branch as before: for a server-fetched
                                // type it starts getPDFLink again, and for CSP or PUB it shows the
                                // local link again.
                                initData();
                                break;
                            case creat_qrcode:
                                break;
                            default:
                                // A delete interrupted by re-login reaches this branch, so only
                                // the loading indicator is closed and the delete is not repeated.
                                closeLoading();
                                break;
                        }

                    }
                    break;
            }
        }
    };
    //endregion

    //region == Button Listener區 ==
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft://上一頁
                    goBack();
                    break;
                case R.id.report_pdf_link_btnPdfShare:
                    shareLink(mInfoGetPDFLink.getPdf_link());
                    break;
                case R.id.report_pdf_link_ivPdfQRCode:
                    // Regenerates the code only after a failed attempt; once a bitmap is shown,
                    // taps do nothing.
                    if(!isQRCodeFinish)
                        createQRCode(mInfoGetPDFLink.getPdf_link());
                    break;
                case R.id.report_pdf_link_btnDelete:
                    showDeleteConfrom();
                    break;
                case R.id.report_pdf_link_btnEdit:
                    showPublinkSetting(mItemJobFormPublicLinkDetailData);
                    break;
            }
        }
    };
    //endregion

    //region == 退回按鈕區 ==
    public void goBack() {
        hideSoftInputWindow();
        if(isRefresh)
            setResult(AppConfig.ACT_DATA_CHANGE);
        finish();
    }
    //endregion

    //region == ActivityResultLauncher區 ==
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent i = result.getData();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery=" + isSysRecovery);
                    // Only ACT_DATA_CHANGE with returned data is acted on; any other result leaves
                    // the screen unchanged.
                    if (resultCode == AppConfig.ACT_DATA_CHANGE && i != null) {
                        Bundle mbundle = i.getExtras();
                        if (mbundle.containsKey("BUNDLE_CHANGE_DATA")) {
                            String strResult = mbundle.getString("BUNDLE_CHANGE_DATA");
                            // The edited detail replaces the old one, so a later edit or delete
                            // uses the new form ID, publink code and URL.
                            mItemJobFormPublicLinkDetailData = ItemJobFormPublicLinkDetailData.convStringToItem(strResult);
                            isRefresh = true;
                            // When the type is PUB the screen is redrawn, and the QR code is
                            // rebuilt from the possibly changed URL.
                            if(isStringEqualsIgnoreCase(sLINK_TYPE, report_pdf_link.FINAL_STRING_PUB)) {
                                //如果是公開連結，直接顯示資料
                                mInfoGetPDFLink = new InfoGetPDFLink();
                                mInfoGetPDFLink.setPdf_link(mItemJobFormPublicLinkDetailData.getPublink_url());
                                showData();
                            }
                        }
                    }
                }
            });
    //endregion

    //region == Publink設定區 ==
    public void showPublinkSetting(ItemJobFormPublicLinkDetailData mData) {
        Intent i = new Intent();
        Bundle gBundle = new Bundle();
        String strData = ItemJobFormPublicLinkDetailData.convItemToString(mData);
        gBundle.putString("BUNDLE_ITEMDETAIL", strData);
        gBundle.putString("BUNDLE_JOBSN", sJOB_SN);
        gBundle.putBoolean("BUNDLE_IS_NEW", false);
        i.putExtras(gBundle);
        i.setClass(mContext, schedule_detail_form_publink_setting.class);

        mGetResult.launch(i);
    }
    //endregion


    //region == 功能選單刪除確認區 ==
    private void showDeleteConfrom() {

        runOnUiThread(new Runnable() {
                          @SuppressLint("SetTextI18n")
                          @Override
                          public void run() {
                              AlertDialogHelper dlgHelper = new AlertDialogHelper(mContext);
                              dlgHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                                  @Override
                                  public void DialogClose(boolean noNetwork) {

                                  }

                                  @Override
                                  public void DialogConfrom() {
                                      callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_DelJobFormPublink, true);
                                  }
                              });
                              dlgHelper.showConfirmDialog(mContext.getResources().getString(R.string.dlg_ConfirmTitle), mContext.getResources().getString(R.string.report_pdf_link_publink_del_conform), false, AlertDialogHelper.MessageType.alert, mContext.getResources().getString(R.string.btnSure), mContext.getResources().getString(R.string.btnCancel));
                          }
                      }
        );
    }
    //endregion

    //region == 呼叫線上API區 ==
    //2. 決定執行哪一隻work.執行callServerAPI()
    private void callServerAPI(final AppApiUtility.AppAsyncTaskCode TaskCode, final boolean isShowLoading) {
        mApiThread = new Thread() {
            @Override
            public void run() {
                ItemAppStatus mItemAppStatus = runApiCallOnline(TaskCode, isShowLoading);
                procApiReturn(TaskCode, mItemAppStatus);
            }
        };

        mApiThread.start();
    }

    //3, 實際執行線上work, 並傳一個物件ItemAppStatus回主程式.所以回傳物件要個別化, 放在各自的ItemXXX內..
    private ItemAppStatus runApiCallOnline(AppApiUtility.AppAsyncTaskCode TaskCode, boolean isShowLoading) {
        ItemAppStatus mItemAppStatus = new ItemAppStatus();
        InfoDelJobFormPublink mInfoDelJobFormPublink = null;
        switch (TaskCode) {
            case tc_DelJobFormPublink:
                nowPdfLinkStatus = NowPdfLinkStatus.del_JobFormPublink;
                // The delete is identified by the detail's form ID and publink code together with
                // the job SN.
                mInfoDelJobFormPublink = mAppAsyncCall.runDel_JobFormPublink(TaskCode, mItemJobFormPublicLinkDetailData.getForm_id(),mItemJobFormPublicLinkDetailData.getPublink_code(), sJOB_SN, isShowLoading);
                mItemAppStatus.setStatus(mInfoDelJobFormPublink.getStatus());
                mItemAppStatus.setMsg(mInfoDelJobFormPublink.getMsg());
                mItemAppStatus.setCode(mInfoDelJobFormPublink.getCode());
                boolean isSucc = isStringEqualsIgnoreCase(mInfoDelJobFormPublink.getStatus(), "0");
                break;
        }

        return mItemAppStatus;
    }

    //5. 回UI更新
    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode TaskCode, final ItemAppStatus mItemAppStatus) {
        nowPdfLinkStatus = NowPdfLinkStatus.none;
        if (mItemAppStatus != null) {
            if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(), "0")) {
                //成功
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      switch (TaskCode) {
                                          case tc_DelJobFormPublink:
                                              isRefresh = true;
                                              //成功
                                              goBack();
                                              break;
                                      }
                                      closeLoading();
                                  }
                              }
                );

            } else if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(), "-2")) {
                switch (TaskCode) {
                    case tc_DelJobFormPublink:
                        nowPdfLinkStatus = NowPdfLinkStatus.del_JobFormPublink;
                        break;
                }
                // After this re-login, the handler's 10002 branch finds del_JobFormPublink and
                // only closes the loading indicator, so the user has to confirm the delete again.
                reLoginBack(mContext, handler);
            } else {
                //不成功
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      String sErrMsg = mItemAppStatus.getMsg();
                                      if (isEmptyString(sErrMsg)) {
                                          sErrMsg = mContext.getString(TaskCode.getErrMsg());
                                      }
                                      switch (TaskCode) {
                                          case tc_DelJobFormPublink:
                                              alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
                                              break;
                                      }
                                      closeLoading();
                                  }
                              }
                );

            }
        }
    }
    //endregion

    public enum NowPdfLinkStatus {
        get_pdf_link,
        creat_qrcode,
        del_JobFormPublink,
        none
    }
}
