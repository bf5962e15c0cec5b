/*
 * Shows customer records either as a list page or as a map page inside a ViewPager2 that the user
 * cannot swipe, and creates new customers through custhist_cust_proc. A search (search button,
 * keyboard search key, order-by choice, map move, or activity result) goes through
 * saveSearchHistory or getCustInfo into getCustList, which starts an AppAsyncTask. That task
 * reports back to apiHandler, which parses the reply into custHistData; updateListView and
 * switchMode then push this data into whichever page fragment is current. A "-2" status marks the
 * action in pendingStatuses and starts a re-login, and the login reply replays the pending query
 * from keywordCache or re-fetches permissions. onCreate restores saved state, reads the intent,
 * binds the views, then runs initData either directly or after the permission call finishes on
 * apiThread.
 */
package com.zallalio.servicejdc.app.custhist;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoCusthistData;
import com.zallalio.servicejdc.app.info.InfoGetMaintainCustAuth;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 客戶歷史清單<br>
 * com.zallalio.servicejdc.app.custhist/custhist_list<br>
 */
public class custhist_list extends AppBaseActivity implements CustMapBottomSheetFragment.BottomSheetListener, CustMapQueryFragment.MapMoveListener, CustHistListFragment.CustListListener {
    /**
     * Each constant's ordinal is the key in pendingStatuses, read and written through
     * markStatusPending, isStatusPending and clearStatus.
     */
    public enum NowActionStatus {
        none,
        getCustTypeList,
        getCustGroupList,
        getCustList,
        getCustDetail,
        login,
        /** 取得目前連線帳號的功能權限 */
        getMaintainCustAuth,
        ;
    }

    /**
     * The code becomes the 'key' of the add-menu JSON built by addNavView, and custSelectHandler
     * compares against it to pick customer type P or C. titleRes and iconRes fill the 'subject'
     * and 'imageID' fields.
     */
    public enum DrawerItem {
        map_mode("map_mode", 0, R.string.map_mode, R.drawable.ic_map_mode_gray),
        list_mode("list_mode", 1, R.string.list_mode, R.drawable.ic_list_mode_gray),
        cust_personal_add("cust_personal_add", 2, R.string.cust_personal_add, R.drawable.cust_add_p),
        cust_company_add("cust_company_add", 3, R.string.cust_company_add, R.drawable.cust_add_c),
        cust_personal_custom("cust_personal_custom", 4, R.string.cust_personal_add2, R.drawable.cust_add_p),
        cust_company_custom("cust_company_custom", 5, R.string.cust_company_add2, R.drawable.cust_add_c);
        private String code;
        private int index;
        private int titleRes;
        private int iconRes;

        /**
         * Stores the four values unchanged; the constants are the only instances.
         */
        DrawerItem(String code, int index, int titleRes, int iconRes) {
            this.code = code;
            this.index = index;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * index is the ViewPager2 page position, and name() is the string kept in mapModeStr and
     * BUNDLE_MAP_MODE. values().length gives the adapter's item count of 2.
     */
    public enum VP2LIST {
        custhist_list_Fragment("custhist_list_Fragment", 0),
        CustMapQueryFragment("CustMapQueryFragment", 1),
        ;
        private String code;
        private int index;

        /**
         * The position "f" + index also forms the tag that FragmentStateAdapter gives each page
         * fragment, which is how this activity finds the live page.
         */
        VP2LIST(String code, int index) {
            this.code = code;
            this.index = index;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Also passed as the cache type to removeCacheDataByType, so cached data for this screen is
     * grouped under this string.
     */
    private static final String LOG_TAG = "custhist_list";
    // ==================================================
    private Context context;
    /**
     * Application object used to read and persist the cust_list_order_by parameter and to drop
     * this screen's cache.
     */
    private AppMain appMain;

    /**
     * Shows the error dialog when a customer-list reply fails in apiHandler.
     */
    private AlertDialogHelper alertDialogHelper;
    /**
     * Built with apiHandler, so async task replies come back as messages with what codes such as
     * 10303 or 10002.
     */
    private AppAsyncTask asyncTask;
    /**
     * Replaced by a new task on every getCustList call instead of being reused.
     */
    private AppAsyncTask.GetCustListTask custListTask;
    /**
     * Runs synchronous service calls such as runGetMaintainCustAuth; it is called from apiThread,
     * not the UI thread.
     */
    private AppAsyncCall asyncCall;
    /**
     * Kept so that onDestroy can interrupt a permission call that is still running.
     */
    private Thread apiThread;

    // ==================================================
    private InfoCusthistData custHistData;
    /**
     * The server's query message from a successful 10303 reply; it is shown in qryMsgView and
     * saved across recreation.
     */
    private String qryMsg;

    /** 上一次的查詢參數{關鍵字, 經緯度座標JSON字串} */
    private String[] keywordCache = null;
    /** 進入系統重開 */
    private boolean isSysRecovery = false;
    /** 是否為設備登錄進來的 */
    private boolean isEquQuery = false;
    /** 是否產生客戶查詢(保養產生客戶單) */
    private boolean isCustQuery = false;
    /** 目前顯示模式(VP2LIST 名稱) */
    private String mapModeStr = "";
    /** 新增客戶選單項目 */
    /* package */ List navItems = null;
    // ==================================================
    private DrawerLayout drawerLayout;
    private NavigationView navView;
    private TextView navHeaderTitle, navHeaderSubtitle;
    private SearchView searchView;
    private AppCompatAutoCompleteTextView searchAutoComplete;

    private TextView qryMsgView;
    private ImageButton searchButton;
    private Button orderByButton;
    private ViewPager2 viewPager;
    /**
     * Stays null until the first updateListView, whose null check decides when the adapter is
     * attached.
     */
    CustPagerAdapter pagerAdapter;

    /**
     * Shared by the add-type list and the order-by list; the isShowing checks stop a second dialog
     * from opening over the first.
     */
    private Dialog dialog;

    private ImageView addButton;
    /**
     * Null means no add rights. It comes from saved state, the intent extras, or a successful
     * GetMaintainCustAuth reply.
     */
    private ItemCusthistPermission permission = null;
    /** 客戶類型, 客戶群組, 客戶子群組 */
    private List custDefaultValues = null;

    // ==================================================

    private Intent intent;
    /**
     * initItem reads the query flags, permission and default values from these extras.
     */
    private Bundle intentExtras;
    // ==================================================
    private static Fragment cachedFragment;

    /**
     * Static and set in onCreate; goBack uses it to remove cachedFragment.
     */
    private static FragmentManager cachedFragmentManager;
    // ==================================================
    /** 待完成的動作狀態旗標 */
    private HashMap pendingStatuses = new HashMap();
    /**
     * Read by animationListener to decide between hiding the container and only clearing the
     * animation.
     */
    private boolean isDrawerOpen;
    /**
     * Hidden by toggleClose.
     */
    private LinearLayout closeContainer;
    private LinearLayout animatedView;

    // ==================================================
    private Handler apiHandler = new Handler() {
        /**
         * 當接收到訊息時，進行對應的處理。
         *
         * @param msg 包含事件的訊息
         */
        @Override
        public void handleMessage(Message msg) {
            // Every case reads the same four bundle keys: AsyncStatus, AsyncNoNetwork, AsyncErrMsg
            // and AsyncData.
            Bundle msgBundle = msg.getData();
            int msgWhat = msg.what;

            boolean blnAsyncStatus = false;
            boolean blnNoNetwork = false;
            String strErrMsg = "";

            switch (msgWhat) {
                // Reply to the customer-list query. The pending flag is cleared first, because a
                // set flag makes getCustList skip the next map search.
                case 10303:
                    blnAsyncStatus = msgBundle.getBoolean("AsyncStatus");
                    blnNoNetwork = msgBundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = msgBundle.getString("AsyncErrMsg");
                    final String sInfoCustHist = msgBundle.getString("AsyncData");
                    clearStatus(NowActionStatus.getCustList);

                    if (blnAsyncStatus) {
                        // Status "0" shows the data, "-2" means the login credential is missing or
                        // expired, and any other status shows the server message or the default
                        // list error.
                        custHistData = InfoCusthistData.convStringToItem(sInfoCustHist, msgWhat);
                        if (custHistData != null) {
                            if (custHistData.getStatus().equalsIgnoreCase("0")) {
                                qryMsg = custHistData.getQry_msg();
                                // Redraws the current page with the new data; isSysRecovery is
                                // passed through to the fragment's update call.
                                updateListView(isSysRecovery);
                            } else if (custHistData.getStatus().equalsIgnoreCase("-2")) {
                                // 尚未登入或登入憑證已逾登入效期，系統將嘗試重新登入
                                markStatusPending(NowActionStatus.getCustList);

                                reLoginBack(context, apiHandler);
                            } else {
                                strErrMsg = custHistData.getMsg();
                                if (strErrMsg.equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_GetCustList_default);
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetCustList_default);
                        }
                    } else {
                        TraceUtility.traceData(verbose, LOG_TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_GetCustList_default);
                        }
                    }

                    // Only a non-empty message reaches the user; the "-2" path with an empty
                    // AsyncErrMsg shows nothing and waits for the re-login.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(
                            getResources().getString(R.string.dlg_ErrorTitle),
                            strErrMsg, false,
                            AlertDialogHelper.MessageType.alert);
                        closeLoading();
                    }
                    break;
                // Reply to the customer-detail query: it clears getCustDetail, and on "-2" marks
                // it pending before starting a re-login.
                case 10304:
                    blnAsyncStatus = msgBundle.getBoolean("AsyncStatus");
                    blnNoNetwork = msgBundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = msgBundle.getString("AsyncErrMsg");
                    final String sInfoCusthistData = msgBundle.getString("AsyncData");
                    clearStatus(NowActionStatus.getCustDetail);

                    if (blnAsyncStatus) {
                        custHistData = InfoCusthistData.convStringToItem(sInfoCusthistData, msgWhat);
                        if (custHistData != null) {
                            if (custHistData.getStatus().equalsIgnoreCase("0")) {
                                // 成功時無後續處理
                            } else if (custHistData.getStatus().equalsIgnoreCase("-2")) {
                                // 尚未登入或登入憑證已逾登入效期，系統將嘗試重新登入
                                markStatusPending(NowActionStatus.getCustDetail);

                                reLoginBack(context, apiHandler);
                            } else {
                                String strMsg = custHistData.getMsg();
                                if (strMsg.equalsIgnoreCase("")) {
                                    strMsg = getResources().getString(R.string.err_GetPersonalCustDetail_default);
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetPersonalCustDetail_default);
                        }
                    } else {
                        TraceUtility.traceData(verbose, LOG_TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_GetPersonalCustDetail_default);
                        }
                    }
                    break;
                // Reply to the re-login started by reLoginBack. A "-2" here sets blnIsOtherLogin,
                // which is passed on to startLogin.
                case 10002:
                    blnAsyncStatus = msgBundle.getBoolean("AsyncStatus");
                    blnNoNetwork = msgBundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = msgBundle.getString("AsyncErrMsg");
                    final String sInfoLoginApp = msgBundle.getString("AsyncData");

                    if (blnAsyncStatus) {
                        InfoLoginApp info_data = InfoLoginApp.convStringToItem(sInfoLoginApp);
                        boolean blnIsOtherLogin;
                        if (info_data != null) {
                            if (info_data.getStatus().equalsIgnoreCase("0")) {
                                // 登入成功，相關參數、資訊儲存

                                // 設定AppMain內部需要記錄的登入參數
                                setLogin_SuccParam(info_data);
                                // 設定此帳號是否可拍照上傳
                                setCanAttachFileFlag(info_data.getCan_attach_file());
                                // 設定成功登入狀態
                                setIsLoginSucc(true);

                                blnIsOtherLogin = false;
                            } else if (info_data.getStatus().equalsIgnoreCase("-2")) {
                                // 尚未登入或登入憑證已逾登入效期
                                blnIsOtherLogin = true;
                                // Falls back to the default login error when the server sends no
                                // message, so the failure branch below always has text to show.
                                strErrMsg = isEmptyString(info_data.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : info_data.getMsg();
                            } else {
                                blnIsOtherLogin = false;
                                strErrMsg = isEmptyString(info_data.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : info_data.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(verbose, LOG_TAG, "strMsg=" + strErrMsg);
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                            blnIsOtherLogin = false;
                        }

                        TraceUtility.traceData(verbose, LOG_TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any error text means the login failed and the login screen is opened; no
                        // text means success and pending actions are replayed.
                        if (!isEmptyString(strErrMsg)) {
                            // 登入失敗
                            startLogin(custhist_list.this, strErrMsg, blnIsOtherLogin, sInfoLoginApp);
                        } else {
                            // 登入成功
                            setIsRunReLogin(false);

                            // Replays the interrupted list query. With no cache the keyword is
                            // null and the coordinate "", so in map mode getCustList only shows
                            // the missing-coordinate toast.
                            if (isStatusPending(NowActionStatus.getCustList)) {
                                // Must come before getCustList, because getCustList does not start
                                // a map request while this flag is set.
                                clearStatus(NowActionStatus.getCustList);
                                if (keywordCache == null) {
                                    String keywordStr = null;
                                    getCustList(keywordStr, "");
                                } else {
                                    getCustList(keywordCache[0], keywordCache[1]);
                                }
                            }

                            // Re-runs the permission call; runApiCallOnline marks the flag again,
                            // and procApiReturn clears it on a final answer.
                            if (isStatusPending(NowActionStatus.getMaintainCustAuth)) {
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetMaintainCustAuth, false);
                            }
                        }
                    }
                    break;
            }
        }
    };
    // ==================================================
    private Handler orderByHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Called for every message, so the keyboard is also hidden when the dialog is only
            // cancelled.
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            int msgWhat = msg.what;
            switch (msgWhat) {
                // 2001 means an order option was picked. The dialog is dismissed but not nulled,
                // so a later isShowing check is false and a new dialog can open.
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String data = bundle.getString("data");
                    ItemListData listData = ItemListData.convStringToItem(data);
                    // showData is the short label, for example the by_create_date text even though
                    // the list row shows by_create_date_desc. toOrderKey turns it back into
                    // "create_dttm-", which is stored as the persisted order.
                    String sOrderName = listData.getShowData();
                    orderByButton.setText(sOrderName);
                    String sOrderKey = toOrderKey(orderByButton.getText().toString());
                    appMain.setParam(AppUtility.ParamKey.cust_list_order_by, sOrderKey, true, false);
                    // 改變順序後重新查詢
                    saveSearchHistory("");
                    break;
                // 2004 closes the dialog without changing the order.
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
            }
        }
    };
    // ==================================================
    private Handler custSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int msgWhat = msg.what;
            switch (msgWhat) {
                // 2001 means an add type was picked: the personal add and personal custom keys
                // give type "P", and every other key gives "C".
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String data = bundle.getString("data");
                    ItemListData listData = ItemListData.convStringToItem(data);
                    if(listData != null) {
                        // 選到客戶種類後跳轉到新增狀態
                        Intent intents = new Intent();
                        Bundle bundles = new Bundle();
                        if (isStringEqualsIgnoreCase(listData.getKey(), DrawerItem.cust_personal_add.getCode()) || isStringEqualsIgnoreCase(listData.getKey(), DrawerItem.cust_personal_custom.getCode())) {
                            bundles.putString("BUNDLE_CUST_TYPE", "P");
                        } else {
                            bundles.putString("BUNDLE_CUST_TYPE", "C");
                        }
                        // The current permission and default values go along as strings, so the
                        // edit screen gets the same rights that built this menu.
                        bundles.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(permission));
                        bundles.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(custDefaultValues));
                        intents.putExtras(bundles);
                        intents.setClass(context, custhist_cust_proc.class);
                        // onActivityResult switches on resultCode only, so request code 331 is not
                        // checked when the edit screen returns.
                        startActivityForResult(intents, 331);
                    }
                    break;
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    // click事件處理

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        /**
         * 當使用者按下按鈕時，進行對應的處理。
         * <p>
         * 1. 取得目前時間(毫秒)<br>
         * 2. 驗證元件是否重複點擊<br>
         * 3. 取得當前元件的ID<br>
         * 4. 依照元件ID進行對應的處理<br>
         *
         * @param v 事件發生的UI物件
         */
        @Override
        public void onClick(View v) {
            // isClickOverCheckTime compares this time with the last tap on the same view id; a
            // false result drops the tap as a repeat.
            long nowTime = new Date().getTime();
            boolean isClick = isClickOverCheckTime(nowTime, v.getId());
            if (!isClick) {
                TraceUtility.traceData(verbose, LOG_TAG, "objectClickListener.onClick================== \u9023\u7e8c\u9ede\u64ca END");
                return;
            }

            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    // 返回
                    goBack();
                    break;
                case R.id.custhist_list_ivAdd:
                    // 新增
                    hideSoftInputWindow();

                    // The title of the add dialog; the rows come from navItems, which addNavView
                    // built from the permission.
                    String sFrom = getResources().getString(R.string.custhist_List);

                    // Opens a new dialog only when none is visible, which prevents dialogs
                    // stacking from quick taps.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DialogFactory().createListDialogGravity(context, sFrom, navItems, custSelectHandler, false, true, Gravity.CENTER);
                        dialog.show();
                    }
                    break;
                case R.id.custhist_list_btnOrderBy:
                    // 排列設定
                    showRulesOfOrder(v);
                    break;
                // The right head button toggles between list and map with switchMode(true, ...),
                // which also clears the shown data.
                case R.id.include_head_bar_rlRight:
                    // 切換地圖/清單模式
                    switchMode(true, isSysRecovery);
                    break;
            }
        }
    };
    /** 動畫結束時關閉或清除動畫 */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // If the drawer is marked closed when the animation ends, toggleClose hides the
            // container; otherwise only the finished animation is cleared.
            if (!isDrawerOpen) {
                toggleClose();
            } else {
                animatedView.clearAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    // ==================================================
    // Overridden methods
    // 實做子Fragment介面的方法
    // ==================================================

    @Override
    public void onCustSelected(int i, String custId) {
        // Called by the map bottom sheet. The live page is found by its "f" + position tag, and
        // only the map page restores the marker; in list mode the call has no effect.
        TraceUtility.traceShowToast(context, "main: " + i);
        FragmentManager fm = getSupportFragmentManager();
        String viewGroupId = "f" + viewPager.getCurrentItem();
        Fragment frag = fm.findFragmentByTag(viewGroupId);
        if (frag instanceof CustMapQueryFragment) {
            ((CustMapQueryFragment) frag).recoverMarkerFromBottomSheet2(i, custId);
        }
    }

    @Override
    public void requestQuery(boolean isSysRecovery) {
        TraceUtility.traceData(verbose, LOG_TAG, "onCustListRefresh");
        TraceUtility.traceData(verbose, LOG_TAG, "onCustListRefresh.isSysRecovery=" + isSysRecovery);
        if (!isMapMode()) {
            if (isSysRecovery) {
                updateListView(isSysRecovery);
            } else {
                saveSearchHistory("");
            }
        }
    }

    /**
     * Exposes the current mode name (a VP2LIST name or "") to the page fragments.
     */
    protected String getModeStr() {
        return mapModeStr;
    }

    /**
     * Called by the map fragment when the map moves. It clears the old query message and then
     * searches the new coordinate through saveSearchHistory, which sends it on through
     * getCustInfo.
     */
    @Override
    public void onMapSearch(String sCoordinate, boolean isSysRecovery) {
        TraceUtility.traceShowToast(context, "onMapMove.coordinateJsonStr: " + sCoordinate);
        if (isMapMode()) {
            if (isSysRecovery) {
                updateListView(isSysRecovery);
            } else {
                setQryMsg("");
                saveSearchHistory(sCoordinate);
            }
        }
    }

    // ==================================================
    // ViewPager2 的 Fragment 轉接器
    // ==================================================

    private class CustPagerAdapter extends FragmentStateAdapter {
        /**
         * The activity owns the pages, so the fragments follow the activity's lifecycle.
         */
        public CustPagerAdapter(FragmentActivity menu_empty_list) {
            super(menu_empty_list);
        }

        /**
         * Position 0 is the list and 1 is the map. Each new fragment gets the current
         * custHistData, so a page created after a query still shows the result; the order button
         * is shown only for the list.
         */
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    orderByButton.setVisibility(View.VISIBLE);
                    fragment = new CustHistListFragment();
                    fragment = CustHistListFragment.newInstance(custHistData, isCustQuery, isEquQuery, permission, custDefaultValues);
                    break;
                case 1:
                    orderByButton.setVisibility(View.GONE);
                    fragment = CustMapQueryFragment.newInstance(custHistData, isCustQuery, isEquQuery, permission, custDefaultValues);
                    break;
                // Any other position falls back to the list page, though getItemCount never
                // exposes one.
                default:
                    fragment = new CustHistListFragment();
                    fragment = CustHistListFragment.newInstance(custHistData, isCustQuery, isEquQuery, permission, custDefaultValues);
                    break;
            }
            return fragment;
        }

        /**
         * 2, one page per VP2LIST constant.
         */
        @Override
        public int getItemCount() {
            return VP2LIST.values().length;
        }
    }

    /**
     * Creates the adapter once and hands back the same instance on every later call.
     */
    private CustPagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new CustPagerAdapter(this);
        }
        return pagerAdapter;
    }

    // ===================================================
    // 系統工具
    // ==================================================

    /**
     * 查詢客戶資料
     */
    private void getCustInfo(String sPosition) {
        // Reads the current search text and posts getCustList to the UI thread with the given
        // coordinate; with "" in map mode this ends in the missing-coordinate toast.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "getCustInfo.coordinateJsonStr=" + sPosition);
        final EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCustList(editText.getText().toString(), sPosition);
            }
        });
    }

    /**
     * Builds the add-menu rows as a JSON string with at most one personal and one company entry,
     * choosing the custom variant when the matching is_custom right is set. With personal add (not
     * custom) and company add (not custom) the result is
     * "[{'key':'cust_personal_add',...},{'key':'cust_company_add',...}]".
     */
    private void addNavView() {
        // With no permission, or with neither add right, the menu is cleared and the add button
        // hidden.
        if (permission == null || !(permission.canCust_personal_add() || permission.canCust_company_add())) {
            navItems = null;
            addButton.setVisibility(View.GONE);
            return;
        }

        String str = "[";
        if (permission.canCust_personal_add()) {
            if (permission.canCust_personal_is_custom()) {
                str += "{'key':'" + DrawerItem.cust_personal_custom.getCode() + "','subject':'" + getResources().getString(DrawerItem.cust_personal_custom.getTitleRes()) + "','is_select':false,'imageID':" + DrawerItem.cust_personal_custom.getIconRes() + "},";
            } else {
                str += "{'key':'" + DrawerItem.cust_personal_add.getCode() + "','subject':'" + getResources().getString(DrawerItem.cust_personal_add.getTitleRes()) + "','is_select':false,'imageID':" + DrawerItem.cust_personal_add.getIconRes() + "},";
            }
        }
        if (permission.canCust_company_add()) {
            if (permission.canCust_company_is_custom()) {
                str += "{'key':'" + DrawerItem.cust_company_custom.getCode() + "','subject':'" + getResources().getString(DrawerItem.cust_company_custom.getTitleRes()) + "','is_select':false,'imageID':" + DrawerItem.cust_company_custom.getIconRes() + "},";
            } else {
                str += "{'key':'" + DrawerItem.cust_company_add.getCode() + "','subject':'" + getResources().getString(DrawerItem.cust_company_add.getTitleRes()) + "','is_select':false,'imageID':" + DrawerItem.cust_company_add.getIconRes() + "}";
            }
        }

        str += "]";

        navItems = ItemListData.convStringToList(str);
        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * 呼叫服務取得客戶清單，完成後更新Fragment顯示
     */
    private void getCustList(String keyword, String coordinateJsonStr) {
        // In map mode the request goes out only with a coordinate and only when no other list
        // request is pending. In list mode the request carries the order key taken from the button
        // label.
        TraceUtility.traceData(verbose, LOG_TAG, "getCustList");

        // 先隱藏鍵盤
        hideSoftInputWindow();

        custListTask = asyncTask.createGetCustListTask(true);
        TraceUtility.traceShowToast(context, "keyword: " + keyword + ", coordinate: " + coordinateJsonStr);
        // This snapshot is what re-login, activity results and saved state later use to repeat the
        // query.
        setSearchParams(keyword, coordinateJsonStr);// 紀錄快照
        TraceUtility.traceData(verbose, LOG_TAG, "getCustList.isMapMode()=" + isMapMode());
        if (isMapMode()) {
            // 地圖按下搜尋
            if (isEmptyString(coordinateJsonStr)) {
                // A map search without a coordinate gives a toast and no request; the snapshot
                // above is still updated.
                showToast(getResources().getString(R.string.map_loading_no_coordinateJsonStr), Gravity.CENTER);
                return;
            }
            if (!isStatusPending(NowActionStatus.getCustList)) {
                markStatusPending(NowActionStatus.getCustList);
                // Parameters are "0", null, null, keyword, coordinate and "", so no ordering is
                // sent in map mode.
                custListTask.execute("0", null, null, keyword, coordinateJsonStr, "");
            }
        } else {
            if (!isStatusPending(NowActionStatus.getCustList)) {
                // For the label by_cust_code the last parameter is "cust_id+", and the coordinate
                // is "".
                String[] params = {"0", null, null, keyword, "", toOrderKey(orderByButton.getText().toString())};
                custListTask.execute(params);
            }
        }
    }

    /**
     * Runs the blocking call off the UI thread; procApiReturn then moves its UI work back with
     * runOnUiThread.
     */
    private void callServerAPI(final AppApiUtility.AppAsyncTaskCode wsCode, final boolean forceUpdate) {
        apiThread = new Thread() {
            @Override
            public void run() {
                ItemAppStatus status = runApiCallOnline(wsCode, forceUpdate);
                procApiReturn(wsCode, status);
            }
        };
        apiThread.start();
    }

    /**
     * Empties the query without submitting it and drops focus, so no search starts.
     */
    private void clearSearchText() {
        hideSoftInputWindow();
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    /**
     * Resetting isSysRecovery makes later updates count as fresh queries; the app cache for this
     * screen and activity level is removed.
     */
    private void clearSystemReleaseCache() {
        TraceUtility.traceData(verbose, LOG_TAG, "clearSystemReleaseCache");
        isSysRecovery = false;
        appMain.removeCacheDataByType(LOG_TAG, true, iActivityLevel);
    }

    /**
     * 將排序顯示名稱轉為排序參數
     */
    private String toOrderKey(String sOrderName) {
        // Label to server sort key; "+" and "-" carry the direction, so creation date sorts
        // descending. Any label that is not the code or date label becomes "cust_name+".
        String sOrderKey;

        if (sOrderName.equals(getResources().getString(R.string.by_cust_code))) {
            sOrderKey = "cust_id+";
        } else if (sOrderName.equals(getResources().getString(R.string.by_create_date))) {
            sOrderKey = "create_dttm-";
        } else {
            sOrderKey = "cust_name+";
        }
        return sOrderKey;
    }

    /**
     * Inverse of toOrderKey; any key other than the code or date key maps to the customer-name
     * label.
     */
    private String toOrderLabel(String sOrderKey) {
        String sOrderName;

        if (sOrderKey.equals("cust_id+")) {
            sOrderName = getResources().getString(R.string.by_cust_code);
        } else if (sOrderKey.equals("create_dttm-")) {
            sOrderName = getResources().getString(R.string.by_create_date);
        } else {
            sOrderName = getResources().getString(R.string.by_cust_name);
        }
        return sOrderName;
    }

    /**
     * Membership test on the ordinal key.
     */
    private boolean isStatusPending(NowActionStatus enumStatus) {
        if (pendingStatuses.containsKey(enumStatus.ordinal())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the ordinal key; a status that is not pending is left alone.
     */
    private void clearStatus(NowActionStatus enumStatus) {
        if (pendingStatuses.containsKey(enumStatus.ordinal())) {
            pendingStatuses.remove(enumStatus.ordinal());
        }
    }

    // ==================================================
    // 系統事件
    // ==================================================

    private void getCacheData(Bundle savedInstanceState) {
        // Each value is restored only when its key is present. The list data is parsed with 10303,
        // the same code onSaveInstanceState used to write it.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            // True after system recreation, which makes the first updateListView redraw the saved
            // data instead of querying again.
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(verbose, LOG_TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (savedInstanceState.containsKey("BUNDLE_InfoCusthistData")) {
            String sInfoCusthistData = savedInstanceState.getString("BUNDLE_InfoCusthistData");
            TraceUtility.traceData(verbose, LOG_TAG, "sInfoCusthistData=" + sInfoCusthistData);
            custHistData = InfoCusthistData.convStringToItem(sInfoCusthistData, 10303);
        }
        if (savedInstanceState.containsKey("BUNDLE_QryMsg")) {
            String sQryMsg = savedInstanceState.getString("BUNDLE_QryMsg");
            TraceUtility.traceData(verbose, LOG_TAG, "sQryMsg=" + sQryMsg);
            qryMsg = sQryMsg;
        }
        if (savedInstanceState.containsKey("BUNDLE_KeyWord")) {
            keywordCache = savedInstanceState.getStringArray("BUNDLE_KeyWord");
            TraceUtility.traceData(verbose, LOG_TAG, "sCustListCacheKey=" + keywordCache);
        }
        if (savedInstanceState.containsKey("BUNDLE_MAP_MODE")) {
            String sModeStr = savedInstanceState.getString("BUNDLE_MAP_MODE");
            TraceUtility.traceData(verbose, LOG_TAG, "sModeStr=" + sModeStr);
            mapModeStr = sModeStr;
        }
        if(savedInstanceState.containsKey("BUNDLE_CUST_AUTH")) {
            String sAUTH = savedInstanceState.getString("BUNDLE_CUST_AUTH");
            TraceUtility.traceData(verbose, LOG_TAG, "sAUTH=" + sAUTH);
            permission = ItemCusthistPermission.convStringToItem(sAUTH);
        }
        if(savedInstanceState.containsKey("BUNDLE_CUST_DEFAULT_VALUE")) {
            String sCUST_DEFAULT_VALUE = savedInstanceState.getString("BUNDLE_CUST_DEFAULT_VALUE");
            TraceUtility.traceData(verbose, LOG_TAG, "sCUST_DEFAULT_VALUE=" + sCUST_DEFAULT_VALUE);
            custDefaultValues = ItemCustDefaultValue.convStringToList(sCUST_DEFAULT_VALUE);
        }
    }

    /**
     * Looks up the search views again and rebinds the search button and keyboard search action;
     * switchMode calls it whenever list mode is showing.
     */
    private void setupSearchBar() {
        searchButton = (ImageButton) findViewById(R.id.custhist_list_iBtnSearch);
        // 查詢
        searchButton.setOnClickListener(new View.OnClickListener() {
            /**
             * 點選查詢按鈕時重新查詢
             *
             * @param v
             */
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(verbose, LOG_TAG, "iBtnSearch.setOnClickListener");
                TraceUtility.traceData(verbose, LOG_TAG, "iBtnSearch.v = " + v.getContext().getClass().getSimpleName());

                saveSearchHistory("");
            }
        });

        searchView = (SearchView) findViewById(R.id.custhist_list_actSearch);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            /**
             * 鍵盤按下搜尋時進行查詢
             *
             * @param v
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                TraceUtility.traceData(verbose, LOG_TAG, "searchEditText.setOnEditorActionListener");
                TraceUtility.traceData(verbose, LOG_TAG, "searchEditText.v = " + v.getContext().getClass().getSimpleName());

                // Only the keyboard's search action runs a query; other actions return false and
                // get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String strSearchText = v.getText().toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Spaces become commas before the query, so "abc def" is sent as
                            // "abc,def".
                            getCustList(strSearchText.replace(" ", ","), "");
                            if (strSearchText != null && !"".equals(strSearchText)) {
                                // Non-empty text is stored under "custhist" with 100 passed as the
                                // limit, and then up to 5 matching keywords are loaded as
                                // suggestions.
                                AppUtility.baseDBHelper.insertSearchKeyword(strSearchText, "custhist", 100);
                                String[] cache = AppUtility.baseDBHelper.getSearchKeywords(strSearchText, "custhist", 5);
                                if (cache != null) {
                                    searchAutoComplete.setThreshold(0);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(appMain, R.layout.custhist_keyword_item, cache);
                                    searchAutoComplete.setAdapter(adapter);
                                }
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * An empty coordinate calls getCustList directly (a list query, or the missing-coordinate
     * toast in map mode); a coordinate goes through getCustInfo, which posts the call to the UI
     * thread. Non-empty search text is then saved and the suggestions reloaded.
     */
    private void saveSearchHistory(String coordinateJsonStr) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, LOG_TAG, "saveSearchHistory.coordinate=" + coordinateJsonStr);
        final String strSearchText = ((EditText) searchView.findViewById(R.id.search_src_text)).getText().toString();
        if (isEmptyString(coordinateJsonStr)) {
            getCustList(strSearchText.replace(" ", ","), coordinateJsonStr);
        } else {
            getCustInfo(coordinateJsonStr);
        }
        if (strSearchText != null && !"".equals(strSearchText)) {
            AppUtility.baseDBHelper.insertSearchKeyword(strSearchText, "custhist", 100);
            String[] cache = AppUtility.baseDBHelper.getSearchKeywords(strSearchText, "custhist", 5);
            if (cache != null) {
                searchAutoComplete.setThreshold(0);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(appMain, R.layout.custhist_keyword_item, cache);
                searchAutoComplete.setAdapter(adapter);
            }
        }
    }

    /**
     * Sets the order label, locks the drawer, sets the mode icon and the add button, then draws
     * the page. clearSystemReleaseCache runs last because updateListView still needs the recovery
     * flag.
     */
    private void initData() {
        TraceUtility.traceData(verbose, LOG_TAG, "initData");
        TraceUtility.traceData(verbose, LOG_TAG, "initData.isSysRecovery=" + isSysRecovery);
        TraceUtility.traceData(verbose, LOG_TAG, "initData.modeStr=" + mapModeStr);

        // The persisted key becomes a button label; an unknown key still gives the customer-name
        // label.
        String sOrderKey = appMain.getParam(AppUtility.ParamKey.cust_list_order_by, false);
        String sOrderName = toOrderLabel(sOrderKey);
        if (!isEmptyString(sOrderName)) {
            orderByButton.setText(sOrderName);
        }
        TraceUtility.traceData(verbose, LOG_TAG, "initData.sOrderName=" + sOrderName);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ivHeadRight.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_map_mode));
        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.GONE);
        ivHeadRight.setVisibility(View.VISIBLE);

        searchView.setQuery("", false);
        // The icon shows the mode that a tap switches to: the list icon while the map is shown,
        // the map icon while the list is shown.
        if (isMapMode()) {
            ivHeadRight.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_list_mode));
        } else {
            ivHeadRight.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_map_mode));
        }

        if(permission != null && (permission.canCust_personal_add() || permission.canCust_company_add())) {
            addButton.setVisibility(View.VISIBLE);
        }

        updateListView(isSysRecovery);

        clearSystemReleaseCache();
    }

    /**
     * Runs after getCacheData, so intent extras overwrite restored permission and default values
     * when both hold them. Because of the containsKey guards, an absent key keeps the field's
     * value.
     */
    private void initItem() {
        if (intentExtras.containsKey("BUNDLE_IS_EQU_QUERY")) {
            isEquQuery = intentExtras.getBoolean("BUNDLE_IS_EQU_QUERY", false);
        }
        if (intentExtras.containsKey("BUNDLE_IS_CUST_QUERY")) {
            isCustQuery = intentExtras.getBoolean("BUNDLE_IS_CUST_QUERY", true);
        }
        if (intentExtras.containsKey("BUNDLE_CUST_AUTH")) {
            permission = ItemCusthistPermission.convStringToItem(intentExtras.getString("BUNDLE_CUST_AUTH"));
        }
        if (intentExtras.containsKey("BUNDLE_CUST_DEFAULT_VALUE")) {
            custDefaultValues = ItemCustDefaultValue.convStringToList(intentExtras.getString("BUNDLE_CUST_DEFAULT_VALUE"));
        }
    }

    /**
     * True only when mapModeStr holds the map page name; "" or the list name mean list mode.
     */
    private boolean isMapMode() {
        if (mapModeStr.equals(VP2LIST.CustMapQueryFragment.name())) {
            return true;
        }
        if (!isEmptyString(mapModeStr)) {
            if (!mapModeStr.equals(VP2LIST.custhist_list_Fragment.name())) {
            }
        }
        return false;
    }

    /**
     * Adds the ordinal key only when absent, so marking twice keeps one entry.
     */
    private void markStatusPending(NowActionStatus enumStatus) {
        if (!pendingStatuses.containsKey(enumStatus.ordinal())) {
            pendingStatuses.put(enumStatus.ordinal(), enumStatus);
        }
    }

    /**
     * 設定查詢的檢索條件
     *
     * @param strKeyWord 關鍵字
     * @param sCoor      座標字串
     */
    private void setSearchParams(String strKeyWord, String sCoor) {
        // Index 0 is the keyword and index 1 the coordinate string.
        keywordCache = new String[]{strKeyWord, sCoor};
    }

    /**
     * With isUpdate true it toggles pages, clearing the data and message so the new page starts
     * empty. With false it refreshes the current page with custHistData. Both paths then rebind
     * the list search bar, show qryMsg and rebuild the add menu.
     */
    private void switchMode(boolean isUpdate, boolean isSysRecovery) {
        TraceUtility.traceData(verbose, LOG_TAG, "setFrag.isToggle=" + isUpdate);
        if (isUpdate) {
            custHistData = null;
            qryMsg = "";

            int currentPagerPosition = viewPager.getCurrentItem();
            if (currentPagerPosition == VP2LIST.custhist_list_Fragment.getIndex()) {
                // 切成地圖
                orderByButton.setVisibility(View.GONE);
                ivHeadRight.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_list_mode));
                mapModeStr = VP2LIST.CustMapQueryFragment.name();

                // An existing map fragment is reset before it is shown again; if it has not been
                // created yet, the adapter creates it fresh.
                FragmentManager fm = getSupportFragmentManager();
                Fragment frag = fm.findFragmentByTag("f" + VP2LIST.CustMapQueryFragment.getIndex());
                if (frag != null) {
                    ((CustMapQueryFragment) frag).resetFirstInit();
                }

                viewPager.setCurrentItem(VP2LIST.CustMapQueryFragment.getIndex(), false);
            } else {
                // 切成清單
                orderByButton.setVisibility(View.VISIBLE);
                ivHeadRight.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_map_mode));
                mapModeStr = VP2LIST.custhist_list_Fragment.name();
                viewPager.setCurrentItem(VP2LIST.custhist_list_Fragment.getIndex(), false);
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            String viewGroupId = "f" + viewPager.getCurrentItem();
            // Before the adapter has created the page no fragment is found, and the list page is
            // selected; createFragment then hands it custHistData.
            Fragment frag = fm.findFragmentByTag(viewGroupId);
            if (frag instanceof CustHistListFragment) {
                orderByButton.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(VP2LIST.custhist_list_Fragment.getIndex(), false);
                ((CustHistListFragment) frag).updateCustList2(custHistData, isSysRecovery);
            } else if (frag instanceof CustMapQueryFragment) {
                orderByButton.setVisibility(View.GONE);
                viewPager.setCurrentItem(VP2LIST.CustMapQueryFragment.getIndex(), false);
                ((CustMapQueryFragment) frag).updateMapSearch2(custHistData, isSysRecovery);
            } else {
                orderByButton.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(VP2LIST.custhist_list_Fragment.getIndex(), false);
                if (frag != null) {
                    ((CustHistListFragment) frag).updateCustList2(custHistData, isSysRecovery);
                }
            }
        }
        // 清單模式重新設定搜尋列
        if (!isMapMode()) {
            setupSearchBar();
        }
        // 撈到的訊息更新
        setQryMsg(qryMsg);

        // Rebuilt on every mode change or refresh, so permission changes from the permission call
        // reach the menu.
        addNavView();
    }

    /**
     * Attaches the adapter only once and turns off swiping, so only the head button changes pages;
     * it then refreshes the current page.
     */
    private void updateListView(boolean isSysRecovery) {
        TraceUtility.traceData(verbose, LOG_TAG, "updateListView");

        if (pagerAdapter == null) {
            viewPager.setAdapter(getPagerAdapter());
            viewPager.setUserInputEnabled(false);
        }

        switchMode(false, isSysRecovery);
    }

    /**
     * Runs on apiThread. Status "0" clears the flag and loads the screen; "-2" marks the call
     * pending and starts a re-login; any other status shows the message and still loads the
     * screen. A null status does nothing.
     */
    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode wsCode, final ItemAppStatus info) {
        if (info != null) {
            if (isStringEqualsIgnoreCase(info.getStatus(), "0")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (wsCode) {
                            case tc_GetMaintainCustAuth:
                                clearStatus(NowActionStatus.getMaintainCustAuth);
                                initData();
                                break;
                        }
                        closeLoading();
                    }
                });
            } else {
                // Called on apiThread; the 10002 reply in apiHandler later re-issues the call
                // because the flag is set.
                if (isStringEqualsIgnoreCase(info.getStatus(), "-2")) {
                    switch (wsCode) {
                        case tc_GetMaintainCustAuth:
                            markStatusPending(NowActionStatus.getMaintainCustAuth);
                            break;
                    }
                    reLoginBack(context, apiHandler);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing message becomes "" for the toast or dialog.
                            String msg = info.getMsg();
                            if (isEmptyString(msg)) {
                                msg = "";
                            }
                            closeLoading();
                            switch (wsCode) {
                                case tc_GetMaintainCustAuth:
                                    clearStatus(NowActionStatus.getMaintainCustAuth);
                                    showToast(msg);
                                    // Loading goes ahead after a failure, with the permission that
                                    // runApiCallOnline left null, so the add button stays hidden.
                                    initData();
                                    break;
                                default:
                                    new AlertDialogHelper(context).showMessageDialog(
                                            context.getResources().getString(R.string.dlg_ErrorTitle),
                                            msg, false,
                                            AlertDialogHelper.MessageType.alert);
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Copies the status, message and code into a generic ItemAppStatus for procApiReturn. For the
     * permission call it marks the action pending and clears the permission before the call, so
     * only a "0" reply leaves add rights in place.
     */
    private ItemAppStatus runApiCallOnline(AppApiUtility.AppAsyncTaskCode wsCode, boolean forceUpdate) {
        ItemAppStatus info = new ItemAppStatus();

        switch (wsCode) {
            case tc_GetMaintainCustAuth: {
                markStatusPending(NowActionStatus.getMaintainCustAuth);
                InfoGetMaintainCustAuth infoAll = asyncCall.runGetMaintainCustAuth(wsCode, forceUpdate);
                info.setStatus(infoAll.getStatus());
                info.setMsg(infoAll.getMsg());
                info.setCode(infoAll.getCode());

                permission = null;
                // 執行成功
                if (isStringEqualsIgnoreCase(infoAll.getStatus(), "0")) {
                    permission = infoAll.getData();
                    custDefaultValues = infoAll.getCust_default_value();
                }
            }
            break;
        }
        return info;
    }

    /**
     * Binds the order and add buttons to the shared click listener, styles the search box, and
     * wires keyword suggestions, the keyboard search action, the search button and the query
     * listener.
     */
    private void setListener() {
        orderByButton.setOnClickListener(headBarClickListener);
        addButton.setOnClickListener(headBarClickListener);

        searchView.setSubmitButtonEnabled(false);
        final EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(ContextCompat.getColor(context, R.color.gray747E8B));
        searchEditText.clearFocus(); // 不自動取得焦點
        // 修改搜尋框圖示
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search));
        // 修改搜尋框關閉圖示
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray696969));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });

        searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        // With a null filter, up to 5 stored "custhist" keywords are loaded as the first
        // suggestions.
        String[] cache = AppUtility.baseDBHelper.getSearchKeywords(null, "custhist", 5);
        if (cache != null) {
            searchAutoComplete.setThreshold(0);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(appMain, R.layout.custhist_keyword_item, cache);
            searchAutoComplete.setAdapter(adapter);
        }
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen suggestion into the search box without starting a query.
                String value = parent.getItemAtPosition(position).toString();
                EditText editText = searchEditText;
                editText.setText(value);
            }
        });
        searchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit reloads up to 5 keywords that match the current text; when there are
                // none an empty adapter replaces the old suggestions.
                String key = custhist_list.this.searchAutoComplete.getText().toString();
                String[] cache = AppUtility.baseDBHelper.getSearchKeywords(key, "custhist", 5);
                if (cache != null) {
                    custhist_list.this.searchAutoComplete.setThreshold(0);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(appMain, R.layout.custhist_keyword_item, cache);
                    custhist_list.this.searchAutoComplete.setAdapter(adapter);
                } else {
                    custhist_list.this.searchAutoComplete.setThreshold(0);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(appMain, R.layout.custhist_keyword_item, new String[]{});
                    custhist_list.this.searchAutoComplete.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            /**
             * 鍵盤按下搜尋時進行查詢
             *
             * @param v
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                TraceUtility.traceData(verbose, LOG_TAG, "searchEditText.setOnEditorActionListener");
                TraceUtility.traceData(verbose, LOG_TAG, "searchEditText.v = " + v.getContext().getClass().getSimpleName());

                // Same behavior as the keyboard action in setupSearchBar: spaces become commas,
                // and non-empty text is saved as a keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String strSearchText = v.getText().toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCustList(strSearchText.replace(" ", ","), "");
                            if (strSearchText != null && !"".equals(strSearchText)) {
                                AppUtility.baseDBHelper.insertSearchKeyword(strSearchText, "custhist", 100);
                                String[] cache = AppUtility.baseDBHelper.getSearchKeywords(strSearchText, "custhist", 5);
                                if (cache != null) {
                                    searchAutoComplete.setThreshold(0);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(appMain, R.layout.custhist_keyword_item, cache);
                                    searchAutoComplete.setAdapter(adapter);
                                }
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            /**
             * 點選查詢按鈕時重新查詢
             *
             * @param v
             */
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(verbose, LOG_TAG, "iBtnSearch.setOnClickListener");
                TraceUtility.traceData(verbose, LOG_TAG, "iBtnSearch.v = " + v.getContext().getClass().getSimpleName());

                saveSearchHistory("");
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit and text changes to the SearchView's default
                // handling; searches go through the editor action and search button instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void setView() {
        // Each view is looked up once here; setupSearchBar finds the search views again on each
        // switch to list mode.
        drawerLayout = (DrawerLayout) findViewById(R.id.custhist_list_drawer_layout);
        navView = (NavigationView) findViewById(R.id.custhist_list_nav_view);

        View headerView = navView.getHeaderView(0);
        navHeaderTitle = (TextView) headerView.findViewById(R.id.message_list_nav_header_title);
        navHeaderSubtitle = (TextView) headerView.findViewById(R.id.message_list_nav_header_subtitle);

        searchView = (SearchView) findViewById(R.id.custhist_list_actSearch);
        qryMsgView = findViewById(R.id.custhist_list_tvQryMsg);
        searchButton = (ImageButton) findViewById(R.id.custhist_list_iBtnSearch);
        orderByButton = (Button) findViewById(R.id.custhist_list_btnOrderBy);
        viewPager = (ViewPager2) findViewById(R.id.custhist_list_vp2Container);

        addButton = (ImageView) findViewById(R.id.custhist_list_ivAdd);
        // Hidden until addNavView or initData finds an add right.
        addButton.setVisibility(View.GONE);
    }

    // ==================================================
    @Override
    protected boolean handleBackPressed() {
        // Routes back presses through goBack, so the result is RESULT_CANCELED and the keyboard is
        // hidden.
        goBack();
        return true;
    }

    // ==================================================
    protected void setQryMsg(String qryMsg2) {
        // Writes the text straight into the message view.
        qryMsgView.setText(qryMsg2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // Result 652 triggers a new search. Map mode repeats it with the last coordinate.
            case AppConfig.ACT_CUST_SYNC:
                // Without a cached query, or in list mode, the search button repeats the list
                // query with the current text.
                if (isMapMode() && keywordCache != null) {
                    getCustInfo(keywordCache[1]);
                } else {
                    searchButton.performClick();
                }
                break;
            // After a successful login: if the user changed, that fact is passed back with 996 and
            // this screen closes; otherwise the last query runs again.
            case AppConfig.ACT_LOGIN_SUCC:
                TraceUtility.traceData(verbose, LOG_TAG, "onActivityResult.ACT_LOGIN_SUCC");
                // ------------------------------
                // 登入成功回 目前作用中Activity 回復流程
                // ------------------------------

                // 使用者是否有切換
                boolean blnIsUserChange = false;

                // 註記是否有切換使用者
                if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }

                // 處理回復流程
                if (blnIsUserChange) {
                    Intent gobackData = new Intent();
                    Bundle b = new Bundle();
                    b.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);
                    gobackData.putExtras(b);
                    goBack(context, gobackData, sNowNodeCode, 996);
                } else {
                    // 重新查詢資料
                    if (keywordCache == null) {
                        // With no cache the coordinate is "", which in map mode ends in the
                        // missing-coordinate toast.
                        getCustInfo("");
                    } else {
                        getCustInfo(keywordCache[1]);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ==================================================
    @Override
    protected void onCreate(Bundle savedInstanceData) {
        // The order matters: saved state first, then the intent, then the views and listeners,
        // then the data. With the cust_can_modify permission the rights are fetched in the
        // background and initData runs after the reply; otherwise initData runs at once with the
        // rights from the intent or saved state.
        TraceUtility.traceData(verbose, LOG_TAG, "onCreate");
        super.onCreate(savedInstanceData);

        // 設定View
        this.setContentView(R.layout.custhist_list);

        this.context = this;

        // Both helpers are built with apiHandler, so their replies arrive in that handler's
        // switch.
        appMain = (AppMain) getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        asyncTask = new AppAsyncTask(this, apiHandler);
        asyncCall = new AppAsyncCall(this.context, apiHandler);

        // 取得傳入的Intent資料
        intent = getIntent();
        intentExtras = getIntent().getExtras();

        // 設定按鈕列
        initHeadBar(headBarClickListener, R.string.custhist_List, true, true);

        // 取得Fragment Manager物件
        cachedFragmentManager = getSupportFragmentManager();

        // 取得暫存資料
        if (savedInstanceData != null) {
            getCacheData(savedInstanceData);
        }

        initItem();
        // 初始化物件
        setView();
        // 設定監聽事件
        setListener();

        // 取得目前連線帳號的功能權限
        if (isUserPermissionEnable(ItemPermission.PermissionKey.cust_can_modify)) {
            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetMaintainCustAuth, true);
        } else {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupts a running permission call and releases both async helpers before the activity
        // is destroyed.
        TraceUtility.traceData(verbose, LOG_TAG + ".onDestroy", "onDestroy");

        if (apiThread != null && apiThread.isAlive()) {
            apiThread.interrupt();
            apiThread = null;
        }
        asyncTask.setRelease();
        asyncCall.release();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the map page receives the forwarded result; the list page ignores permission
        // results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentManager fm = getSupportFragmentManager();
        String viewGroupId = "f" + viewPager.getCurrentItem();
        Fragment frag = fm.findFragmentByTag(viewGroupId);
        if (frag instanceof CustMapQueryFragment) {
            frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Only logs; state is restored in onCreate.
        TraceUtility.traceData(verbose, LOG_TAG, "onResume");
        super.onResume();
        TraceUtility.traceData(verbose, LOG_TAG, "onResume");
        TraceUtility.traceData(verbose, LOG_TAG, "isSysRecovery=" + isSysRecovery);
    }

    /**
     * Stores the recovery flag, the list data, the message, the query cache, the rights and the
     * default values for getCacheData. The mode is taken from the live fragment's type; if no page
     * fragment exists, no mode is saved and list mode comes back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(verbose, LOG_TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Always true, so a recreated activity redraws from the saved data instead of querying
        // again.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("BUNDLE_InfoCusthistData", InfoCusthistData.convItemToString(custHistData, 10303));
        outState.putString("BUNDLE_QryMsg", qryMsg);
        outState.putStringArray("BUNDLE_KeyWord", keywordCache);
        outState.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(permission));
        outState.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(custDefaultValues));

        FragmentManager fm = getSupportFragmentManager();
        String viewGroupId = "f" + viewPager.getCurrentItem();
        Fragment fragment = fm.findFragmentByTag(viewGroupId);
        if (fragment instanceof CustMapQueryFragment) {
            fm.putFragment(outState, "CustMapQueryFragment", fragment);
            outState.putString("BUNDLE_MAP_MODE", VP2LIST.CustMapQueryFragment.name());
        } else if (fragment instanceof CustHistListFragment) {
            outState.putString("BUNDLE_MAP_MODE", VP2LIST.custhist_list_Fragment.name());
        }
    }

    /* Actions */

    /**
     * 返回上一頁
     */
    public void goBack() {
        // Returns RESULT_CANCELED with the starting intent; cachedFragment is removed only when
        // one is set.
        setResult(RESULT_CANCELED, intent);
        // 清除快取
        FragmentTransaction localFragmentTransaction = cachedFragmentManager.beginTransaction();
        if (cachedFragment != null) {
            localFragmentTransaction.remove(cachedFragment);
            localFragmentTransaction.commit();
        }
        hideSoftInputWindow();
        this.finish();
    }

    // ===================================================
    // 排列設定
    // ==================================================

    public void showRulesOfOrder(View view) {
        // Offers name, code and creation date with keys 0 to 2. The creation date row shows
        // descending wording, while its showData is the plain label that toOrderKey maps to
        // "create_dttm-".
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        String title = getResources().getString(R.string.rules_of_order);
        List<ItemListData> list = ItemListData.convStringToList("[{'key':'0','subject':'" + getResources().getString(R.string.by_cust_name) + "','showData':'" + getResources().getString(R.string.by_cust_name) + "','is_select':false},{'key':'1','subject':'" + getResources().getString(R.string.by_cust_code) + "','showData':'" + getResources().getString(R.string.by_cust_code) + "','is_select':false},{'key':'2','subject':'" + getResources().getString(R.string.by_create_date_desc) + "','showData':'" + getResources().getString(R.string.by_create_date) + "','is_select':false}]");

        dialog = new DialogFactory().createListDialogGravity(context, title, list, orderByHandler, false, true, Gravity.LEFT);
        dialog.show();
    }

    /**
     * 關閉抽屜並隱藏容器
     */
    public void toggleClose() {
        // Marks the drawer closed, clears the animation and hides the container view.
        isDrawerOpen = false;
        animatedView.clearAnimation();
        closeContainer.setVisibility(View.GONE);
    }

}
