/*
 * Shows a list of ItemAppAtdListData entries that the user can narrow with a text filter, browse
 * through an "all" tab and a "selected" tab, and pick from in single-select or multi-select mode.
 * The picked items go back to the launching screen as a JSON string, gzip-and-Base64 encoded when
 * possible. On a normal start the list is read from the app cache stored under TAG. When the
 * system recreates the activity, the list comes from a separate system-release cache written in
 * onSaveInstanceState, and the current tab comes from the saved Bundle. onCreate must run its
 * setup steps in a fixed order because each step uses state set by the one before it.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAtdListData;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class atd_manage_maintsche_filter extends AppBaseActivity {

    // 公用物件區 //

    public static final String TAG = atd_manage_maintsche_filter.class.getSimpleName();
    private Context context;
    private AppMain appMain;
    private Intent intent;
    private Bundle intentExtras;
    private AlertDialogHelper alertDialogHelper;

    private EditText filterEdit;
    private Button allDataButton;
    private Button selectedButton;
    private RelativeLayout allDataLayout;
    private RelativeLayout selectedLayout;
    private LinearLayout tabLayout;
    private LinearLayout selectOrderLine;
    private LinearLayout selectAllLayout;
    private ImageView selectAllImage;
    private ListView listView;

    private FilterItemAdapter adapter;
    private List dataList;

    /**
     * Indexed directly by selectState, so the adapter's getSelectState must return 0, 1 or 2. Any
     * other value overflows this array.
     */
    private int[] checkIcons = { R.drawable.icon_uncheck, R.drawable.icon_checked, R.drawable.icon_select_same };
    /**
     * Mirrors the adapter's aggregate selection state after each setSelectedObject call. The
     * select-all tap hands it back to setAllSelected so the adapter can decide the next state.
     */
    private int selectState = 0;
    private boolean isSingle = false;
    private String title = "";
    /**
     * -1 means "not set yet". initItem always replaces both ids, either with the caller's extras
     * or with the default string resources.
     */
    private int allNameId = -1;
    private int selectedNameId = -1;

    /**
     * True only while restoring from a saved Bundle. It stops initItem from reading the normal
     * cache, which would overwrite the list restored in getCacheData. clearSystemReleaseCache
     * resets it once setup is done.
     */
    private boolean sysDestroyed = false;
    private emTabAction tabAction = emTabAction.show_all;
    private boolean reLoginFlag = false;

    // ==================================================//
    // 初始相關程序區 //

    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Bundle data = msg.getData();

            // Only message code 10002 is handled, and only when AsyncStatus is true; every other
            // message is ignored. The list is rebuilt only when no error text remains. Otherwise
            // startLogin is called again with that text, even after a "0" status if AsyncErrMsg
            // was non-empty.
            if (msg.what == 10002) {
                boolean blnStatus = data.getBoolean("AsyncStatus");
                boolean blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                String strMsg = data.getString("AsyncErrMsg");
                String strJSON = data.getString("AsyncData");
                boolean blnIsOtherLogin = false;

                if (blnStatus) {
                    InfoLoginApp itemLoginResult = InfoLoginApp.convStringToItem(strJSON);

                    if (itemLoginResult != null) {
                        if (itemLoginResult.getStatus().equalsIgnoreCase("0")) {
                            setLogin_SuccParam(itemLoginResult);
                            setCanAttachFileFlag(itemLoginResult.getCan_attach_file());
                            setIsLoginSucc(true);
                        } else {
                            // Status "-2" sets the flag passed to startLogin. In every non-"0"
                            // case the server's own message replaces the async error text.
                            if (itemLoginResult.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                            }

                            strMsg = itemLoginResult.getMsg();
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

                        // A result that cannot be parsed, with no async error text, still gets a
                        // non-empty default message. That forces the startLogin path instead of
                        // showData.
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                    if (!isEmptyString(strMsg)) {
                        startLogin(atd_manage_maintsche_filter.this, strMsg, blnIsOtherLogin, strJSON);
                    } else {
                        setIsRunReLogin(false);
                        showData();
                    }
                }
            }
        }
    };

    /**
     * Called only after initData has copied the restored list into dataList. It drops the
     * system-release cache entry so a later normal start does not reuse stale data.
     */
    private void clearSystemReleaseCache() {
        this.sysDestroyed = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    @SuppressWarnings("unchecked")
    private void getCacheData(final Bundle savedInstanceState) {
        // Both keys are written together in onSaveInstanceState, so each key is checked separately
        // only as a guard against a Bundle without them.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            this.sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + this.sysDestroyed);
        }

        if (savedInstanceState.containsKey("BUNDLE_TabAction")) {
            // The enum was stored with putSerializable, so it comes back as a Serializable and
            // needs this cast.
            this.tabAction = (emTabAction) savedInstanceState.get("BUNDLE_TabAction");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_TabAction = " + this.tabAction.name());
        }

        // The true flag selects the system-release cache, matching saveCacheWhenSystemRelease. If
        // several entries carry the list id, the last one in iteration order wins.
        List cacheData = appMain.getCacheDataByType(TAG, true, iActivityLevel);

        for (Iterator it = cacheData.iterator(); it.hasNext();) {
            ItemAppTransation item = (ItemAppTransation) it.next();

            if (item.getTid().equalsIgnoreCase("BUNDLE_ItemAppAtdListData")) {
                this.dataList = ItemAppAtdListData.convStringToList(item.getTdata());
            }
        }
    }

    /**
     * Styles the tab first, then builds the adapter. The restored cache is cleared last, because
     * dataList already holds its contents by then.
     */
    private void initData() {
        updateTabStyle(tabAction);
        showData();
        clearSystemReleaseCache();
    }

    private void initItem() {
        // Reads the caller's options. Any missing option falls back to the single-select flag
        // false, the default title, or the default tab label resources.
        if (intentExtras.containsKey("BUNDLE_IsSingle")) {
            isSingle = intentExtras.getBoolean("BUNDLE_IsSingle", false);
        }

        if (intentExtras.containsKey("BUNDLE_ActivityTitle")) {
            title = intentExtras.getString("BUNDLE_ActivityTitle");
        } else {
            title = getResources().getString(R.string.atd_manage_maintsche_filter_class_title);
        }

        if (intentExtras.containsKey("BUNDLE_PAGE_ALL_NAME_ID")) {
            allNameId = intentExtras.getInt("BUNDLE_PAGE_ALL_NAME_ID");
        } else {
            allNameId = R.string.atd_manage_maintsche_filter_class_all;
        }

        if (intentExtras.containsKey("BUNDLE_PAGE_SELECT_NAME_ID")) {
            selectedNameId = intentExtras.getInt("BUNDLE_PAGE_SELECT_NAME_ID");
        } else {
            selectedNameId = R.string.atd_manage_maintsche_filter_class_selected;
        }

        // On a normal start the list comes from the cache entry under TAG with the flag false.
        // After a restore this is skipped and dataList keeps what getCacheData loaded.
        if (!this.sysDestroyed) {
            List cacheData = appMain.getCacheDataByType(TAG, false, iActivityLevel);

            for (Iterator it = cacheData.iterator(); it.hasNext();) {
                ItemAppTransation item = (ItemAppTransation) it.next();

                if (item.getTid().equalsIgnoreCase("BUNDLE_ItemAppAtdListData")) {
                    dataList = ItemAppAtdListData.convStringToList(item.getTdata());
                }
            }
        }
    }

    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        List transArray = new ArrayList<>();

        // Only dataList is saved. Selection survives because the selected tab is rebuilt from
        // dataList through getSelectItem, so the selection must live on the list items themselves.
        transArray.add(appMain.createTransaction("BUNDLE_ItemAppAtdListData", ItemAppAtdListData.convListToString(this.dataList)));

        appMain.saveCacheDataByType(TAG, transArray, true, this.iActivityLevel);
    }

    private void setListener() {
        allDataButton.setOnClickListener(this.clickListener);
        selectedButton.setOnClickListener(this.clickListener);
        selectedLayout.setOnClickListener(this.clickListener);
        selectAllImage.setOnClickListener(this.clickListener);
        selectAllLayout.setOnClickListener(this.clickListener);

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon is swapped only while the box is enabled. With text present the
                // right-hand icon becomes the clear icon; with empty text it becomes the search
                // icon. The left, top and bottom drawables are kept as they are.
                if (filterEdit.isEnabled()) {
                    Drawable drawable = null;

                    if (s.length() > 0) {
                        drawable = filterEdit.getResources().getDrawable(R.drawable.bi5_blue);
                    } else {
                        drawable = filterEdit.getResources().getDrawable(R.drawable.search);
                    }

                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    filterEdit.setCompoundDrawables(filterEdit.getCompoundDrawables()[0], filterEdit.getCompoundDrawables()[1], drawable,
                            filterEdit.getCompoundDrawables()[3]);
                }

                String filter = filterEdit.getText().toString();

                // The adapter can be null if text changes before initData has run. Each change
                // re-filters the current adapter and refreshes the selected count and select-all
                // icon.
                if (adapter != null) {
                    adapter.applyFilter(filter);
                    setSelectedObject();
                }
            }
        });

        filterEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;

                // Tapping the right-hand drawable clears the filter text
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editText.getCompoundDrawables()[2] != null) {
                        // A hit counts as "on the right drawable" when x falls in the band between
                        // width minus total right padding and the full width. For example, with
                        // width 400 and total right padding 60, x must be between 340 and 400.
                        // Returning false lets the EditText still handle the touch, for example to
                        // move the cursor.
                        if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight() && (event.getX() < ((editText.getWidth())))) {
                            editText.setText("");
                        }
                    }
                }

                return false;
            }
        });

        filterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftInputWindow(context, v);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInputWindow(context, view);

                // Single mode finishes at once with only the tapped item. Multi mode toggles that
                // row and updates the counter.
                if (isSingle) {
                    List selecteds = new ArrayList();

                    selecteds.add(adapter.getItem(position));
                    returnSelection(selecteds);
                } else {
                    adapter.toggleSelect(position);
                    setSelectedObject();
                }
            }
        });
    }

    /**
     * Falls back to count 0 and state 0 when there is no adapter. The count is passed as a format
     * argument to the selected-tab label resource.
     */
    private void setSelectedObject() {
        int selectCount = 0;

        selectState = 0;

        if (adapter != null) {
            selectCount = adapter.countSelected();
            selectState = adapter.getSelectState();
        }

        selectedButton.setText(getResources().getString(selectedNameId, String.valueOf(selectCount)));
        selectAllImage.setImageDrawable(getResources().getDrawable(checkIcons[selectState]));
    }

    private void setView() {
        filterEdit = (EditText) findViewById(R.id.atd_manage_maintsche_filter_edtFilter);
        allDataButton = (Button) findViewById(R.id.atd_manage_maintsche_filter_btnAllData);
        selectedButton = (Button) findViewById(R.id.atd_manage_maintsche_filter_btnSelected);
        allDataLayout = (RelativeLayout) findViewById(R.id.atd_manage_maintsche_filter_rlAllData);
        selectedLayout = (RelativeLayout) findViewById(R.id.atd_manage_maintsche_filter_rlSelected);
        tabLayout = (LinearLayout) findViewById(R.id.atd_manage_maintsche_filter_llTab);
        selectOrderLine = (LinearLayout) findViewById(R.id.atd_manage_maintsche_filter_llSelectOrderLine);
        selectAllLayout = (LinearLayout) findViewById(R.id.atd_manage_maintsche_filter_llSelectAll);
        selectAllImage = (ImageView) findViewById(R.id.atd_manage_maintsche_filter_ivSelectAll);
        listView = (ListView) findViewById(R.id.atd_manage_maintsche_filter_lvListData);

        // Must run after initItem, because it depends on title, isSingle and the two label ids.
        if (!isEmptyString(title)) {
            tvHeadTitle.setText(title);
        }

        // Single mode hides the confirm button and the tab bar, because a tap on a row already
        // returns the result.
        if (isSingle) {
            rlRight.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.GONE);
            selectOrderLine.setVisibility(View.GONE);
        } else {
            rlRight.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            selectOrderLine.setVisibility(View.VISIBLE);

            ivHeadRight.setVisibility(View.INVISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.btnSure);
        }

        // The selected label is set here without a count. setSelectedObject replaces it with the
        // counted form as soon as showData runs.
        if (allNameId != -1 && selectedNameId != -1) {
            allDataButton.setText(getResources().getString(allNameId));
            selectedButton.setText(getResources().getString(selectedNameId));
        }
    }

    /**
     * Builds a new adapter on every call. The all tab lists dataList. The selected tab lists only
     * the entries getSelectItem returns, but still passes the full dataList as the second
     * argument. The current filter text is then reapplied and the counter refreshed.
     */
    private void showData() {
        switch (tabAction) {
            case show_all:
                selectOrderLine.setVisibility(View.VISIBLE);
                adapter = new FilterItemAdapter(context, dataList, dataList, isSingle);
                listView.setAdapter(adapter);
                break;
            case selected_data:
                List selectedItems = ItemAppAtdListData.getSelectItem(dataList);
                adapter = new FilterItemAdapter(context, selectedItems, dataList, isSingle);
                listView.setAdapter(adapter);
                break;
        }

        if (adapter != null) {
            String filter = filterEdit.getText().toString();

            adapter.applyFilter(filter);
        }

        setSelectedObject();
    }

    private void updateTabStyle(emTabAction tabAction) {
        switch (tabAction) {
            case show_all:
                allDataButton.setBackground(getResources().getDrawable(R.drawable.task_item_on));
                selectedButton.setBackground(getResources().getDrawable(R.drawable.task_item));
                allDataButton.setTextColor(getResources().getColor(R.color.White));
                selectedButton.setTextColor(getResources().getColor(R.color.C00689F));
                break;
            case selected_data:
                allDataButton.setBackground(getResources().getDrawable(R.drawable.task_item));
                selectedButton.setBackground(getResources().getDrawable(R.drawable.task_item_on));
                allDataButton.setTextColor(getResources().getColor(R.color.C00689F));
                selectedButton.setTextColor(getResources().getColor(R.color.White));
                break;
            default:
                break;
        }
    }

    /**
     * The new tab is stored before the equality check. Tapping the tab that is already active
     * changes nothing and does not rebuild the list.
     */
    private void switchTab(emTabAction tabAction) {
        emTabAction oldItem = this.tabAction;

        this.tabAction = tabAction;

        if (oldItem == tabAction) {
            return;
        }

        updateTabStyle(tabAction);
        showData();
    }

    /**
     * listener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.atd_manage_maintsche_filter_btnAllData:
                case R.id.atd_manage_maintsche_filter_rlAllData:
                    switchTab(emTabAction.show_all);
                    break;
                case R.id.atd_manage_maintsche_filter_btnSelected:
                case R.id.atd_manage_maintsche_filter_rlSelected:
                    switchTab(emTabAction.selected_data);
                    break;
                case R.id.atd_manage_maintsche_filter_ivSelectAll:
                case R.id.atd_manage_maintsche_filter_llSelectAll:
                    // Passes the current aggregate state so the adapter can pick the next one.
                    // setSelectedObject then reads the result back into selectState and the icon.
                    adapter.setAllSelected(selectState);
                    setSelectedObject();
                    break;
                // Confirm returns the adapter's selected items. With no adapter it behaves like
                // the back button.
                case R.id.include_head_bar_rlRight:
                    if (adapter != null) {
                        List selecteds = adapter.getSelectedItems();

                        returnSelection(selecteds);
                    } else {
                        goBack();
                    }
                    break;
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    // ==================================================//

    // 一般 method 區 //

    public void goBack() {
        // Cancels using the launching intent itself, so whatever extras it carried go back with
        // the cancel result.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 996 is handled here. If the returned data marks a user change, that
        // flag is forwarded up through goBack with the same code. Otherwise the list is rebuilt to
        // pick up any changes.
        if (resultCode == 996) {
            boolean isUserChange = false;

            if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }

            if (isUserChange) {
                Intent goMainIntent = new Intent();
                Bundle goMainBundle = new Bundle();

                goMainBundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                goMainIntent.putExtras(goMainBundle);

                goBack(context, goMainIntent, sNowNodeCode, 996);
            } else {
                showData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_manage_maintsche_filter);

        context = this;
        appMain = (AppMain) getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        intent = getIntent();
        intentExtras = getIntent().getExtras();

        initHeadBar(clickListener, R.string.atd_manage_maintsche_filter_class_title, true, true);

        // A saved Bundle is non-null only on recreation, and that is when the system-release cache
        // and the saved tab are loaded.
        if (savedInstanceState != null) {
            this.getCacheData(savedInstanceState);
        }

        // The order matters. initItem needs sysDestroyed from getCacheData. setView needs isSingle
        // and the titles. setListener needs the views. initData needs views and listeners before
        // it builds the adapter.
        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Sets the flag that makes the next onCreate read the list from the system-release cache
        // written just below.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putSerializable("BUNDLE_TabAction", tabAction);
        saveCacheWhenSystemRelease();
    }

    /**
     * The two list views shown by the tabs. Stored in the saved Bundle to restore the active tab.
     */
    public enum emTabAction {
        show_all, selected_data
    }

    /**
     * Serializes the selected items and tries to gzip and Base64-encode the string. If an
     * IOException occurs, the plain JSON is sent instead and BUNDLE_IS_COMPRESS stays false, so
     * the receiver knows whether to decode. The result uses code 121 on the launching intent.
     */
    public void returnSelection(List selecteds) {
        String jsonStr = ItemAppAtdListData.convListToString(selecteds);
        boolean isCompress = false;

        try {
            jsonStr = CompressionUtility.gzipBase64Encode(jsonStr);
            isCompress = true;
        } catch (IOException ex) {
            // fall back to the uncompressed string
        }

        intent.putExtra("BUNDLE_SELECT_RETURN", jsonStr);
        intent.putExtra("BUNDLE_IS_COMPRESS", isCompress);
        setResult(121, intent);
        finish();
    }

}
