/*
 * Shows a stock query screen for one customer, whose code comes from the launching extras,
 * searching either by product name or by barcode. A search starts a worker thread, which calls the
 * inventory API through mAppAsyncCall and stores the reply in infoGetInventoryList. The result is
 * then handed to the UI thread, which rebuilds the list adapter or shows a message. mapNowAction
 * records a query still waiting on a re-login, and the handler re-issues it once message 10002
 * reports a usable login. The reply and search terms go into the saved instance state, and
 * onCreate restores them so initData can redraw the list without a new call. The chosen search
 * mode is stored through appMain so the next visit opens in the same mode.
 */
package com.zallalio.servicejdc.app.schedule.custfeat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetInventoryList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DensityUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableView;

import java.util.HashMap;

/**
 * Reads its customer code from the launch extra BUNDLE_CUST_CODE, and returns RESULT_CANCELED with
 * the launching intent when the user leaves through goBack.
 */
public class WeichuanStockQry extends AppBaseActivity {
    private static final String TAG = "WeichuanStockQry";
    /**
     * Sent with every inventory query; it stays null when the launch extras lack BUNDLE_CUST_CODE.
     */
    private String custCode;
    /**
     * The launching intent, reused unchanged as the result data in goBack.
     */
    private Intent intent;
    private Context mContext;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    /**
     * True only between getCacheData finding BUNDLE_IsSysDestroy and clearSystemReleaseCache at
     * the end of initData, so it steers just the first initData after a restore.
     */
    private boolean isSysRecovery = false;

    private SearchView schSearch;
    private ImageButton iBtnSearch;
    private TextView tvQryMsg;
    private RefreshableView refreshableView;
    private ListView lvListData;
    private WeichuanStockQryAdapter adapter;
    /**
     * Written on the query thread in runApiCallOnline and read on the UI thread in updateListView;
     * it is also what onSaveInstanceState serializes.
     */
    private InfoGetInventoryList infoGetInventoryList;
    // 用以查詢的參數
    private String itemName;
    /**
     * After any query, at most one of itemName and gtin is non-empty, because runApiCallOnline
     * sets the term for the inactive mode to "".
     */
    private String gtin;

    private Button btnSearchCriteria;
    private ImageView ivBarcode;
    /**
     * Holds the trimmed sc_name or sc_barcode string, and every mode test compares against those
     * two strings.
     */
    private String currentSearchMode;

    /**
     * These three runnables are built inside setListener because they capture the SearchView's
     * inner text field and close button, so nothing may run them before setListener.
     */
    private Runnable showCloseButton;
    private Runnable hideCloseButton;

    private Runnable changeSearchCriteria;

    //region API_Online

    private Bundle bundle;
    //endregion

    //region Other
    public static final String BUNDLE_InfoGetInventoryList = "BUNDLE_InfoCusthistData";
    /**
     * Keys for the saved instance state, read back by getCacheData.
     */
    public static final String BUNDLE_ItemName = "BUNDLE_ItemName";
    public static final String BUNDLE_Gtin = "BUNDLE_Gtin";
    /**
     * Used as a set of pending actions keyed by enum ordinal; adding an action already present
     * changes nothing.
     */
    private HashMap<Integer, NowActionStatus> mapNowAction = new HashMap<>();


    /**
     * Of these values, the shown code only marks and checks getInventoryList.
     */
    public enum NowActionStatus {
        none,
        login,
        getInventoryList
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs getCacheData before initData because initData acts on isSysRecovery and the
        // restored fields.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weichuan_stock_qry);

        //region 初始化參數
        mContext = this;
        appMain = (AppMain) this.getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        appAsyncTask = new AppAsyncTask(this, handler);
        // Both helpers receive the same handler, whose message 10002 drives the re-login retry;
        // both are released in onDestroy.
        mAppAsyncCall = new AppAsyncCall(mContext, handler);
        intent = getIntent();
        bundle = getIntent().getExtras();
        //endregion

        //region 初始化HeadBar
        initHeadBar(objectClickListener, R.string.stock_query, true, false);
        //endregion

        //region 取得快取資料
        if (savedInstanceState != null) getCacheData(savedInstanceState);
        //endregion

        initItem();
        // The order is required: setView binds the views, and setListener uses them to fix
        // currentSearchMode and clears the search box. initData then writes any restored search
        // text, which the clear in setListener would otherwise wipe.
        setView();
        setListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery=" + isSysRecovery);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // Only the most recent query thread is referenced, so interrupting it leaves any earlier
        // thread untouched.
        if (mApiThread != null && mApiThread.isAlive()) {
            mApiThread.interrupt();
            mApiThread = null;
        }
        appAsyncTask.setRelease();
        mAppAsyncCall.release();
        super.onDestroy();
    }

    /**
     * Returning true tells the base class the back press was handled here.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The marker lets getCacheData set isSysRecovery, so initData redraws from the restored
        // reply instead of leaving the list empty.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString(BUNDLE_InfoGetInventoryList, InfoGetInventoryList.convItemToString(infoGetInventoryList));
        outState.putString(BUNDLE_ItemName, itemName);
        outState.putString(BUNDLE_Gtin, gtin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode: 996 reports a successful login and 110 carries
        // a scanned code.
        switch (resultCode) {
            case 996: // 登入成功
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.ACT_LOGIN_SUCC");
                boolean isUserChange = false;
                if (data != null) {
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
                // When the login switched users, the flag is forwarded back to the previous screen
                // with result 996 instead of reusing this customer's data.
                if (isUserChange) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    intent.putExtras(bundle);
                    goBack(mContext, intent, this.sNowNodeCode, 996);
                } else {
                    // The same user logged in again, so the list is redrawn from the last stored
                    // reply.
                    updateListView();
                }
                break;
            case 110: // 條碼掃描結果
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String strData = data.getStringExtra("BUNDLE_QRCODE");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strData = " + strData);
                    TraceUtility.traceShowToast(mContext, strData);
                    // The scanned text replaces the query and an inventory search starts at once
                    // with the loading indicator shown.
                    setSearchText(strData);
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetInventoryList,true);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //region OnClick
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The head bar's left area leaves the screen; the search button runs a query with
            // loading shown.
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft: //返回鍵
                    goBack();
                    break;
                case R.id.weichuan_stock_qry_iBtnSearch:
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetInventoryList, true);
                    break;
            }
        }
    };
    //endregion

    private AppAsyncCall mAppAsyncCall;
    private Thread mApiThread;

    //region runApiCall
    private void callServerAPI(final AppApiUtility.AppAsyncTaskCode taskCode, final boolean isShowLoading) {
        // Name mode always queries, even with an empty box, while barcode mode requires some text.
        // For example, barcode mode with an empty box stops any pull-to-refresh spinner, hides the
        // message and shows the enter_search_barcode toast without calling the server.
        String name = getResources().getString(R.string.sc_name).trim();
        String barcode = getResources().getString(R.string.sc_barcode).trim();
        boolean isBarcode = btnSearchCriteria.getText().toString().trim().equals(barcode);
        boolean isProductName = btnSearchCriteria.getText().toString().trim().equals(name);

        if (isProductName || (!AppUtility.isEmptyString(schSearch.getQuery().toString()) && isBarcode)) {
            // Each query gets a new thread; procApiReturn moves all view updates back to the UI
            // thread.
            mApiThread = new Thread() {
                @Override
                public void run() {
                    ItemAppStatus mItemAppStatus = runApiCallOnline(taskCode, isShowLoading);
                    procApiReturn(taskCode, mItemAppStatus);
                }
            };
            mApiThread.start();
        } else {
            if (refreshableView.isRefreshing()) {
                refreshableView.finishRefreshing();
            }
            tvQryMsg.setVisibility(View.GONE);
            showToast(getString(R.string.enter_search_barcode));
            return;
        }
    }

    /**
     * Runs on the query thread and blocks until runGetInventoryList returns, then copies the
     * reply's status, message and code into an ItemAppStatus for procApiReturn. For example, name
     * mode with query "abc" sends itemName "abc" and gtin "".
     */
    private ItemAppStatus runApiCallOnline(AppApiUtility.AppAsyncTaskCode taskCode, boolean isShowLoading) {
        ItemAppStatus mItemAppStatus = new ItemAppStatus();

        switch (taskCode) {
            case tc_GetInventoryList:
                String name = getResources().getString(R.string.sc_name).trim();
                String barcode = getResources().getString(R.string.sc_barcode).trim();
                boolean isBarcode1 = btnSearchCriteria.getText().toString().trim().equals(barcode);
                boolean isProductName1 = btnSearchCriteria.getText().toString().trim().equals(name);
                itemName = isProductName1 ? schSearch.getQuery().toString() : "";
                gtin = isBarcode1 ? schSearch.getQuery().toString() : "";
                // Marks the query as pending before the call, so a "-2" reply leaves it recorded
                // for the handler to retry after re-login.
                setActionStatus(NowActionStatus.getInventoryList);
                infoGetInventoryList = mAppAsyncCall.runGetInventoryList(taskCode, isShowLoading, custCode, itemName, gtin);
                mItemAppStatus.setStatus(infoGetInventoryList.getStatus());
                mItemAppStatus.setMsg(infoGetInventoryList.getMsg());
                mItemAppStatus.setCode(infoGetInventoryList.getCode());
                break;
        }

        return mItemAppStatus;
    }
    //endregion

    //region procApiReturn
    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode taskCode, final ItemAppStatus mItemAppStatus) {


        // Status "0" is success, "-2" means the pass code expired and needs a re-login, and any
        // other status is shown as an error. A null status object does nothing.
        if (mItemAppStatus != null) {
            // API呼叫成功
            if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(), "0")) {
                // Success clears the pending mark, rebuilds the list and closes the loading
                // indicator, all on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (taskCode) {
                            case tc_GetInventoryList:
                                removeActionStatus(NowActionStatus.getInventoryList);
                                updateListView();
                                break;
                        }

                        closeLoading();
                    }
                });
            }
            // 通行碼過期(需轉至登入按畫面)
            else if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(), "-2")) {
                // The pending mark stays set here, so the handler's 10002 branch re-runs this
                // query once the re-login succeeds.
                switch (taskCode) {
                    case tc_GetInventoryList:
                        runOnUiThread(() -> tvQryMsg.setVisibility(View.GONE));
                        setActionStatus(NowActionStatus.getInventoryList);
                        break;
                }

                reLoginBack(mContext, handler);
            } else {
                // On failure, this stops the loading indicator and the refresh spinner before any
                // message is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();

                        if (refreshableView.isRefreshing()) {
                            refreshableView.finishRefreshing();
                        }

                        String strMsg = "";

                        // A server message takes precedence; only when it is empty does the
                        // inventory case fall back to the task's own error string.
                        if (isEmptyString(mItemAppStatus.getMsg()) == false) {
                            strMsg = mItemAppStatus.getMsg();
                        }

                        switch (taskCode) {
                            case tc_GetInventoryList:
                                tvQryMsg.setVisibility(View.GONE);
                                removeActionStatus(NowActionStatus.getInventoryList);

                                if (isEmptyString(strMsg)) {
                                    strMsg = getString(AppApiUtility.AppAsyncTaskCode.tc_GetInventoryList.getErrMsg());
                                }

                                showToast(strMsg);
                                break;
                            default:
                                new AlertDialogHelper(mContext).showMessageDialog(mContext.getResources().getString(R.string.dlg_ErrorTitle),
                                        strMsg, false, AlertDialogHelper.MessageType.alert);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Keyed by ordinal, so marking the same action twice leaves a single entry.
     */
    private void setActionStatus(NowActionStatus status) {
        if (mapNowAction.containsKey(status.ordinal()) == false) {
            mapNowAction.put(status.ordinal(), status);
        }
    }

    /**
     * After this the action no longer counts as pending for hasActionStatus.
     */
    private void removeActionStatus(NowActionStatus status) {
        if (mapNowAction.containsKey(status.ordinal())) {
            mapNowAction.remove(Integer.valueOf(status.ordinal()));
        }
    }
    //endregion

    private Handler handler = new Handler() {
        // Handles only message 10002, the end of a login attempt; nothing happens when AsyncStatus
        // is false.
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            boolean blnStatus = false;
            boolean blnNoNetwork = true;
            String strErrMsg = "";
            String strData = "";
            boolean blnIsOtherLogin = false;

            switch (msg.what) {
                case 10002: // 登入結束
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strData = bundle.getString("AsyncData");

                    if (blnStatus) {

                        // A status "0" reply stores the login and leaves strErrMsg as the bundle
                        // gave it. "-2" sets blnIsOtherLogin, and any other status sets only an
                        // error message, falling back to err_LOGIN_default when the reply's
                        // message is empty.
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);

                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {//通行碼過期
                                // For example, a "-2" reply with an empty message gives
                                // err_LOGIN_default with blnIsOtherLogin true, which goes to
                                // startLogin.
                                blnIsOtherLogin = true;
                                strErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            } else
                                strErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                            blnIsOtherLogin = false;
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                        // Any non-empty message, including one carried in AsyncErrMsg after a
                        // status "0" reply, sends the user to the login screen instead of
                        // retrying.
                        if (isEmptyString(strErrMsg) == false) {
                            startLogin(WeichuanStockQry.this, strErrMsg, blnIsOtherLogin, strData);
                        } else {
                            setIsRunReLogin(false);

                            // 尚待呼叫
                            if (hasActionStatus(NowActionStatus.getInventoryList) == true) {
                                // The retry runs without the loading indicator, and only if
                                // procApiReturn or runApiCallOnline left the inventory query
                                // marked as pending.
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetInventoryList, false);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * True only when the action's ordinal is a key in mapNowAction.
     */
    private boolean hasActionStatus(NowActionStatus status) {
        boolean blnResult = false;

        if (mapNowAction.containsKey(status.ordinal()) == true) {
            blnResult = true;
        }

        return blnResult;
    }

    /**
     * 執行中斷後恢復參數
     */
    private void getCacheData(Bundle bundle) {
        // Each key is optional; a missing key leaves the field at its current value.
        if (bundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy" + " = " + isSysRecovery);
        }

        if (bundle.containsKey(BUNDLE_InfoGetInventoryList)) {
            String sInfoGetInventoryList = bundle.getString(BUNDLE_InfoGetInventoryList);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sInfoGetInventoryList=" + sInfoGetInventoryList);
            // Rebuilds the reply from the string that onSaveInstanceState produced with
            // convItemToString.
            infoGetInventoryList = InfoGetInventoryList.convStringToItem(sInfoGetInventoryList);
        }

        if (bundle.containsKey(BUNDLE_ItemName)) {
            itemName = bundle.getString(BUNDLE_ItemName);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemName=" + itemName);
        }

        if (bundle.containsKey(BUNDLE_Gtin)) {
            gtin = bundle.getString(BUNDLE_Gtin);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "gtin=" + gtin);
        }
    }

    /**
     * 設定初始化動作
     */
    private void initItem() {
        // Leaves custCode null when the extra is absent; queries still run and send that null.
        if (bundle.containsKey("BUNDLE_CUST_CODE")) {
            custCode = bundle.getString("BUNDLE_CUST_CODE");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.sCustCode=" + custCode);
        }
    }

    /**
     * 初始化資料
     */
    private void initData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initData.isSysRecovery=" + isSysRecovery);
        if (isSysRecovery) {
            if (!AppUtility.isEmptyString(itemName) || !AppUtility.isEmptyString(gtin)) {
                // itemName wins when both are set. For example, an empty itemName with a non-empty
                // gtin puts the gtin back in the box.
                String search = AppUtility.isEmptyString(itemName) ? gtin : itemName;
                setSearchText(search);
            }

            // Redraws from the restored reply without contacting the server.
            updateListView();
        }

        //清除已經無用的快取
        clearSystemReleaseCache();
    }

    /**
     * 清除系統已殺掉APP 釋放過的暫存資料
     */
    private void clearSystemReleaseCache() {
        // Clears isSysRecovery and passes TAG with this activity's level to
        // appMain.removeCacheDataByType, so later initData calls skip the restore branch.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "clearSystemReleaseCache");
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, this.iActivityLevel);
    }

    /**
     * 設置相關物件初始化動作
     */
    private void setListener() {
        iBtnSearch.setOnClickListener(this.objectClickListener);

        // These trimmed strings are what btnSearchCriteria shows, and the mode tests throughout
        // the class compare against them.
        String name = getResources().getString(R.string.sc_name).trim();
        String barcode = getResources().getString(R.string.sc_barcode).trim();

        // 讀取儲存的搜尋模式
        currentSearchMode = appMain.getParam(AppUtility.ParamKey.stock_qry_mode_save, false);

        // 停用送出按鈕
        schSearch.setSubmitButtonEnabled(false);

        // 搜尋輸入框
        EditText etSearch = schSearch.findViewById(R.id.search_src_text);
        etSearch.setTextColor(Color.BLACK); // 輸入文字顏色為黑色
        etSearch.setHintTextColor(ContextCompat.getColor(mContext, R.color.gray747E8B)); // Hint文字顏色

        etSearch.clearFocus();

        ImageView searchIcon = schSearch.findViewById(R.id.search_mag_icon);
        if (searchIcon != null) {
            // Shrinks the magnifier icon to zero size and removes the text field's left padding,
            // so the text starts at the box edge.
            searchIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

            // 移除左側間距
            etSearch.setPadding(0, etSearch.getPaddingTop(), etSearch.getPaddingRight(), etSearch.getPaddingBottom());

            // On focus, any mode other than barcode clears the magnifier image again.
            etSearch.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // 取得焦點時，非條碼模式隱藏圖示
                    if (!btnSearchCriteria.getText().toString().trim().equals(barcode)) {
                        searchIcon.setImageDrawable(null);
                    }
                }
            });

            // 初始状态隐藏图标
            searchIcon.setImageDrawable(null);

        }

        ImageView closeButton = schSearch.findViewById(R.id.search_close_btn);
        // 修改關閉按鈕的顏色
        closeButton.setColorFilter(ContextCompat.getColor(mContext, R.color.gray696969));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });

        // Used when entering name mode: the close button stays visible so the user can clear the
        // query.
        showCloseButton = () -> {
            etSearch.clearFocus();
            etSearch.setFocusable(true);
            closeButton.setVisibility(View.VISIBLE);
        };

        // Used when entering barcode mode: this requests focus on the text field and hides the
        // close button.
        hideCloseButton = () -> {
            etSearch.clearFocus();
            etSearch.setFocusableInTouchMode(true);
            etSearch.requestFocus();
            closeButton.setVisibility(View.GONE);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeButton is NOT NULL in hideCloseButton!");
        };

        // Flips the mode between barcode and name. Leaving barcode sets the product-name hint,
        // hides ivBarcode, shows the close button and sets right padding to 0. Leaving name sets
        // the barcode hint, shows ivBarcode, hides the close button and sets 35dp of right
        // padding. Either way it saves the new mode and empties the box.
        changeSearchCriteria = () -> {
            int right = 0;
            if (currentSearchMode.equals(barcode)) {
                currentSearchMode = name;
                etSearch.setHint(getString(R.string.product_name_prompt));
                btnSearchCriteria.setText(name);
                ivBarcode.setVisibility(View.GONE);

                // 顯示搜尋框內的關閉圖示
                showCloseButton.run();
                right = 0;
            } else {
                currentSearchMode = barcode;
                etSearch.setHint(getString(R.string.barcode_prompt));
                btnSearchCriteria.setText(barcode);
                ivBarcode.setVisibility(View.VISIBLE);

                // 隱藏搜尋框內的關閉圖示
                hideCloseButton.run();
                right = DensityUtility.dpToPx(schSearch.getContext(), 35);
            }

            // Saves the new mode so the next visit opens in it.
            appMain.setParam(AppUtility.ParamKey.stock_qry_mode_save, currentSearchMode, true, false);

            etSearch.setPadding(
                    etSearch.getPaddingLeft(),
                    etSearch.getPaddingTop(),
                    right,
                    etSearch.getPaddingBottom()
            );

            clearSearchText();
        };

        // Pre-flips the mode so changeSearchCriteria flips it back and applies the matching views;
        // on the UI thread this runs at once. A stored name value ends in name mode, and any other
        // value, including none, ends in barcode mode.
        runOnUiThread(() -> {
            // 切換搜索模式,為了聯動下面的方法
            if (currentSearchMode.equals(name)) {
                currentSearchMode = barcode;
            } else {
                currentSearchMode = name;
            }

            changeSearchCriteria.run();
        });

        // Each tap on the criteria button switches mode and clears the current query.
        btnSearchCriteria.setOnClickListener(v -> changeSearchCriteria.run());

        // The scan icon starts scanning only in barcode mode.
        ivBarcode.setOnClickListener(v -> {
            if (currentSearchMode.equals(barcode)) {
                showQRcodeScan();
            }
        });

        schSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView, whose submit button is
                // disabled; queries start from the search button, pull-to-refresh, a scan or a
                // retry.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String barcode = getResources().getString(R.string.sc_barcode).trim();
                boolean isBarcode = currentSearchMode.equals(barcode);

                // 條碼模式時,隱藏搜尋框內的關閉圖示
                if (isBarcode) {
                    // SearchView shows its close button again when text changes, so barcode mode
                    // hides it after each change.
                    View closeButton = schSearch.findViewById(R.id.search_close_btn);
                    if (closeButton != null) {
                        closeButton.setVisibility(View.GONE);
                    }
                }

                return false;
            }
        });

        //設定下拉更新列表
        refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
            // Pull-to-refresh re-runs the query under the same mode and empty-box rule as
            // callServerAPI.
            @Override
            public void onRefresh() {
                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetInventoryList, true);
            }
        }, 0);
    }

    /**
     * Empties the box without submitting it, which also hides the keyboard and drops focus.
     */
    private void clearSearchText() {
        setSearch("", false);
    }

    private void setSearch(String searchString, boolean isSubmit) {
        // Hides the keyboard first, and clears focus after setting the query, so the keyboard does
        // not reappear.
        hideSoftInputWindow();
        if (schSearch != null) {
            schSearch.setQuery(searchString, isSubmit);
            schSearch.clearFocus();
            ensureCloseButtonHidden();
        }
    }

    private void submitSearchText(String searchString) {
        setSearch(searchString, true);
    }

    private void setSearchText(String searchString) {
        setSearch(searchString, false);
    }

    /**
     * Only barcode mode hides the close button. The 300 ms delay lets this run after SearchView
     * has redrawn following setQuery, and hideCloseButton also moves focus back to the text field.
     */
    private void ensureCloseButtonHidden() {
        String barcode = getResources().getString(R.string.sc_barcode).trim();
        boolean isBarcode = currentSearchMode.equals(barcode);

        if (isBarcode) {
            // 使用 Handler 延遲執行，確保界面已完全初始化
            Handler handler = new Handler(Looper.getMainLooper());
            // A local main-thread Handler is used here, separate from the login handler field.
            handler.postDelayed(() -> {
                hideCloseButton.run();
                View closeButton = schSearch.findViewById(R.id.search_close_btn);
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
            }, 300); // 延遲300ms執行
        }
    }

    /**
     * 畫面顯示資料加在items集合裡面
     */
    private void updateListView() {
        // Stops any pull-to-refresh spinner before the result is drawn.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "updateListView");
        if (refreshableView.isRefreshing()) {
            refreshableView.finishRefreshing();
        }

        if (infoGetInventoryList != null && infoGetInventoryList.getStatus() != null && infoGetInventoryList.getCode() != null) {
            // Status "0" with code "001" means no matching data, and the server's message is shown
            // above the list; any other reply hides that message.
            if (infoGetInventoryList.getStatus().equalsIgnoreCase("0") && infoGetInventoryList.getCode().equalsIgnoreCase("001")) {
                // 沒有符合條件的數據資料
                tvQryMsg.setVisibility(View.VISIBLE);
                tvQryMsg.setText(infoGetInventoryList.getMsg());
            } else {
                tvQryMsg.setVisibility(View.GONE);
            }

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // A new adapter is built on every call from the stored reply's data. A null reply or a
            // missing status or code leaves the previous list on screen.
            adapter = new WeichuanStockQryAdapter(infoGetInventoryList.getData(), layoutInflater);
            lvListData.setAdapter(adapter);
        } else {
            tvQryMsg.setVisibility(View.GONE);
        }
        ensureCloseButtonHidden();
    }

    /**
     * Binds the views that setListener and the query path use; it must run before both.
     */
    private void setView() {
        schSearch = (SearchView) findViewById(R.id.weichuan_stock_qry_actSearch);
        iBtnSearch = (ImageButton) findViewById(R.id.weichuan_stock_qry_iBtnSearch);
        tvQryMsg = (TextView) findViewById(R.id.weichuan_stock_qry_tvQryMsg);
        refreshableView = (RefreshableView) findViewById(R.id.weichuan_stock_qry_refreshableView);
        lvListData = (ListView) findViewById(R.id.weichuan_stock_qry_lvListData);
        btnSearchCriteria = (Button) findViewById(R.id.btnSearchCriteria);
        ivBarcode = (ImageView) findViewById(R.id.iv_barcode);
    }

    /**
     * Always reports RESULT_CANCELED and hides the keyboard before finishing.
     */
    public void goBack() {
        setResult(Activity.RESULT_CANCELED, intent);
        //收攏軟鍵盤
        hideSoftInputWindow();
        finish();
    }
}
