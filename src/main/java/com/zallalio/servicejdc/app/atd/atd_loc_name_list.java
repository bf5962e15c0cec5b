/*
 * Lists the attendance group's locations so the user can pick one, then returns the pick to the
 * caller. onCreate reads the list from an intent extra. initData deep-copies that list, adds a
 * type prefix to each name, and hands both the copy and the original list to LocNameListAdapter.
 * Text changes in the search box filter the adapter. Tapping an item returns both the displayed
 * item and the original one as strings with result code -2 and closes the screen. asyncHandler
 * processes login replies (message 10002) from the AppAsyncTask created in onCreate.
 */
package com.zallalio.servicejdc.app.atd;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupLocNew;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class atd_loc_name_list  extends AppBaseActivity{
    public static final String TAG = "atd_loc_name_list";
    private Bundle extras;
    /**
     * The starting intent itself, reused to carry the chosen location back to the caller.
     */
    private Intent resultIntent;
    private Context context;
    private AppMain appMain;
    private AppAsyncTask asyncTask;
    /**
     * Restored from saved state by getCacheData; nothing else in this class reads it.
     */
    private boolean isSysDestroy = false;
    private LocNameListAdapter adapter;
    private ListView listView;
    private EditText searchEdit;
    /**
     * Locations as received. The list stays as it came and becomes the adapter's originalItems,
     * while the rows on screen come from a deep copy.
     */
    private List<ItemAtdGroupLocNew> locList = new ArrayList<>();  //搜尋清單

    //    ------------Login------------
    private ProgressDialogHelper loginHelper;
    /**
     * Every message clears all loading dialogs, but only what 10002, the login reply, is otherwise
     * processed.
     */
    @SuppressLint("HandlerLeak")
    private Handler asyncHandler = new Handler() {
        String loginTag = "";
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            if (msg.what == 10002) {// login時
                boolean status = bundle.getBoolean("AsyncStatus");
                boolean isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                String strMsg = bundle.getString("AsyncErrMsg");
                // login時
                String strReturnMsg = bundle.getString("AsyncData");
                boolean isShowAlert = false;

                // Clears the re-login flag first, whatever the outcome.
                setIsRunReLogin(false);
                // 取得錯誤訊息
                if (status) {
                    InfoLoginApp itemRtnData = InfoLoginApp.convStringToItem(strReturnMsg);
                    if (itemRtnData != null) {
                        // Status "0" stores the login data, the attach-file flag and success. Any
                        // other status keeps the server's message, and "-2" also asks for an
                        // alert.
                        if (itemRtnData.getStatus().equalsIgnoreCase("0")) {
                            setLogin_SuccParam(itemRtnData);
                            setCanAttachFileFlag(itemRtnData.getCan_attach_file());
                            setIsLoginSucc(true);
                        } else {
                            isShowAlert =  (itemRtnData.getStatus().equalsIgnoreCase("-2"));
                            strMsg = itemRtnData.getMsg();
                        }
                    } else {
                        // A reply that cannot be parsed falls back to the default login error text
                        // when no message came with it.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        isShowAlert = false;
                    }
                } else {
                    isShowAlert = false;
                }
                // Login starts again when an alert is wanted or any message remains. A successful
                // reply passes through only if the async error message is empty.
                if (isShowAlert||!strMsg.equalsIgnoreCase("")) {
                    startLogin(atd_loc_name_list.this, loginTag, isShowAlert, strReturnMsg);
                }
            }
            clearAllLoading();
        }
    };

    private void initItem() {

    }
    private void setListener() {
        setupSearchBox(context,searchEdit,adapter);
    }
    private void setView() {
        listView = (ListView) findViewById(R.id.attend_loc_name_lvListData);
        searchEdit = findViewById(R.id.loc_list_edt_search);

    }

    /**
     * Wires the box to the adapter. Every text change re-filters the list and swaps the end icon
     * between bi5_blue while there is text and search when the box is empty. A tap on the icon
     * shown while there is text empties the box.
     */
    private void setupSearchBox(final Context context, final EditText searchEdit, BaseAdapter data) {
        // The cast requires the adapter passed in to be a LocNameListAdapter.
        final LocNameListAdapter dataAdapter = ((LocNameListAdapter) data);

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (searchEdit.isEnabled()) {
                    Drawable x = null;
                    if (s.length() > 0) {
                        x = getResources().getDrawable(R.drawable.bi5_blue);
                    } else {
                        x = getResources().getDrawable(R.drawable.search);
                    }
                    // setCompoundDrawables needs bounds set first, here the drawable's own size.
                    // The left, top and bottom drawables are kept as they are.
                    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
                    searchEdit.setCompoundDrawables(searchEdit.getCompoundDrawables()[0], searchEdit.getCompoundDrawables()[1], x, searchEdit.getCompoundDrawables()[3]);
                }

                String doFilter = searchEdit.getText().toString();
                // Filtering runs on every change, even while the box is disabled; an empty box
                // restores the full list.
                dataAdapter.filter(doFilter);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = ((EditText) v);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editText.getCompoundDrawables()[2] != null) {
                        // A tap released inside the right padding, where the end icon sits, clears
                        // the text. With a width of 500 and a total right padding of 60, an x
                        // between 440 and 500 clears it. Clearing then triggers afterTextChanged,
                        // which restores the full list.
                        if (event.getX() > (editText.getWidth() - editText.getTotalPaddingRight()) && event.getX() < editText.getWidth()) {
                            editText.setText("");
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch as usual.
                return false;
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean f) {
                if (!f) {
                    // The soft keyboard hides as soon as the box loses focus.
                    hideSoftInputWindow(context, v);
                }
            }
        });

    }
    private void initData() {
        List<ItemAtdGroupLocNew> lstItemAtdGroupLoc = null;
        try {
            // The deep copy means the name prefixes below change only the displayed items and not
            // locList. The adapter matches taps against locList to return the original item.
            lstItemAtdGroupLoc = AppUtility.deepCopy(locList);
        } catch (IOException e) {
            TraceUtility.traceStackTrace(e);
        } catch (ClassNotFoundException e) {
            TraceUtility.traceStackTrace(e);
        }
        /*依位置類型加上名稱前綴*/
        for (ItemAtdGroupLocNew itemAtdGroupLocNew : lstItemAtdGroupLoc) {
            // Type "1" gets the attend_loc_type_gps prefix, cust_owner and cust_other the customer
            // prefix, and equ_owner and equ_other the equipment prefix. Any other type keeps its
            // name.
            if("1".equals(itemAtdGroupLocNew.getLoc_type())){
                itemAtdGroupLocNew.setLoc_name(getString(R.string.attend_loc_type_gps)+itemAtdGroupLocNew.getLoc_name());
            }else if(ItemAtdGroupLocNew.loc_type.cust_owner.name().equals(itemAtdGroupLocNew.getLoc_type()) || ItemAtdGroupLocNew.loc_type.cust_other.name().equals(itemAtdGroupLocNew.getLoc_type())){
                itemAtdGroupLocNew.setLoc_name(getString(R.string.attend_loc_type_cust)+itemAtdGroupLocNew.getLoc_name());
            }else if(ItemAtdGroupLocNew.loc_type.equ_owner.name().equals(itemAtdGroupLocNew.getLoc_type()) || ItemAtdGroupLocNew.loc_type.equ_other.name().equals(itemAtdGroupLocNew.getLoc_type())){
                itemAtdGroupLocNew.setLoc_name(getString(R.string.attend_loc_type_equ)+itemAtdGroupLocNew.getLoc_name());
            }
        }
        adapter = new LocNameListAdapter(context, lstItemAtdGroupLoc
                , locList  //原始資料
                , itemClickListener);
        listView.setAdapter(adapter);
    }
    LocNameListAdapter.ItemActionListener itemClickListener = new LocNameListAdapter.ItemActionListener() {
        @Override
        public void onSelectCountChanged(int count) {

        }

        @Override
        public void onDataItemClick(View v, ItemAtdGroupLocNew item) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onDataItemClick()");
            // _item is the displayed item from the row tag, with its prefixed name; item is the
            // matching original from locList. Both go back as strings.
            ItemAtdGroupLocNew _item = (ItemAtdGroupLocNew) v.getTag();

            if (_item.getLoc_name() != null) {
                resultIntent.putExtra("BUNDLE_LOCATION_DATA", ItemAtdGroupLocNew.convItemToString(_item));
                resultIntent.putExtra("BUNDLE_LOCATION_ORIGIN", ItemAtdGroupLocNew.convItemToString(item));
                // The caller receives result code -2 with the starting intent, which now holds
                // both extras.
                setResult(-2, resultIntent);
                goBack();
            }
        }
    };
    public void goBack() {
        hideSoftInputWindow();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long onClickTime = (new Date()).getTime();
            // The click is handled only when isClickOverCheckTime accepts the current time for
            // this view id.
            if (!isClickOverCheckTime(onClickTime, v.getId())) {
                return;
            }
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_add_loc_name_list);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        this.appMain = (AppMain) getApplicationContext();
        this.context = this;
        this.resultIntent = this.getIntent();
        this.extras = this.getIntent().getExtras();
        asyncTask = new AppAsyncTask(this, asyncHandler);
        loginHelper = new ProgressDialogHelper(this);
        if (savedInstanceState != null) {
            // After the system recreates the activity, only isSysDestroy is restored from the
            // saved state.
            getCacheData(savedInstanceState);
        }

        initHeadBar(headBarClickListener, R.string.attend_loc_name_page_tilte, true, false);
        // Without this extra, locList stays empty and the list shows no rows.
        if (this.extras.containsKey("BUNDLE_All_lstItemAttendanceGroupLoc_all")) {
            locList = ItemAtdGroupLocNew.convStringToList(this.extras.getString("BUNDLE_All_lstItemAttendanceGroupLoc_all"));
        }
        // The order matters: setView must run before initData, which sets the adapter on listView,
        // and initData before setListener, which hands that adapter to the search box.
        initItem();
        setView();
        initData();
        setListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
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
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy.isFinish");
        // Releases the async task created in onCreate before the activity is destroyed.
        asyncTask.setRelease();
        super.onDestroy();
    }

    private void getCacheData(Bundle savedStateBundle) {

        if (savedStateBundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedStateBundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroy);
        }
    }

}
