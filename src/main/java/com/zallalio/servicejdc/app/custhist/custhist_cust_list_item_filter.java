/*
 * Lets the user pick items of the type given by the BUNDLE_OptionalID extra, either one item
 * returned at once or many items collected across several searches. queryItems fetches up to 500
 * rows on a worker thread, ticks the rows already in selectedItems, and rebuilds the list on the
 * UI thread through switchTab and showData. Row taps, select-all and tab switches keep
 * selectedItems in step with the adapter, and setSelectedObject redraws the selected count and the
 * select-all icon. After a system-driven recreate, itemList and selectedItems come back from the
 * AppMain cache instead of a new query. The choice goes back to the caller gzip-Base64 encoded
 * when that succeeds.
 */
package com.zallalio.servicejdc.app.custhist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetItemList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemSelectItem;
import com.zallalio.servicejdc.app.info.param.ParamGetItemList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * = 客戶歷史節點查詢多選頁面
 */
public class custhist_cust_list_item_filter extends AppBaseActivity
{
    /**
     * Besides tracing, TAG is the type key under which appMain caches this page's lists, so
     * changing it changes which cache entries are written and read.
     */
    public static final String TAG = custhist_cust_list_item_filter.class.getSimpleName();

    /**
     * Chooses which list showData binds; putSerializable can store it in the saved-state bundle
     * because Java enums are Serializable.
     */
    public enum emTabAction
    {
        show_all,			// 0--顯示全部的資料
        selected_data,		// 1--顯示已選擇的資料
    }
    private SearchView searchView;
    private Context context;
    private AppMain appMain;
    private AppAsyncCall asyncCall;
    private AlertDialogHelper alertDialogHelper;
    private Intent intent;
    private Bundle extras;
    private Button allDataButton;;
    private Button selectedButton;
    private RelativeLayout allDataLayout;;
    private RelativeLayout selectedLayout;
    private LinearLayout queryMsgLayout;
    private LinearLayout orderLineLayout;
    private LinearLayout tabLayout;
    private LinearLayout selectAllLayout;
    private ImageView selectAllImage;
    private ImageView searchImage;
    private ListView listView;
    /**
     * Worker for the latest query; each search replaces this reference, and onDestroy interrupts
     * it if it is still alive.
     */
    private Thread loadThread;
    private TextView queryMsgText;
    /**
     * Rebuilt by every showData call, so it wraps whichever list the current tab shows; code that
     * reads it must run after showData.
     */
    private CustHistFilterAdapter adapter;              // 主結構
    /**
     * Selection that outlives searches: rows picked in an earlier query stay here even when they
     * are no longer listed. It holds ItemListData matched to rows by getKey, and the confirm
     * button returns it as is.
     */
    private List selectedItems = new ArrayList<>();     // 已勾選項目
    /**
     * Rows of the latest successful query only; each result replaces it wholesale on the UI
     * thread.
     */
    private List itemList = new ArrayList<>();
    /**
     * Indexed by selectState: 0 shows icon_uncheck, 1 icon_checked and 2 icon_select_same, so the
     * adapter's selection state must stay within 0 to 2.
     */
    private int[] checkIcons = new int[]{R.drawable.icon_uncheck, R.drawable.icon_checked, R.drawable.icon_select_same};
    /**
     * Last state read from the adapter in setSelectedObject; the select-all click hands it to
     * applySelectAll, so it is the state shown before the click.
     */
    private int selectState = 0;
    /**
     * From the BUNDLE_IsSingle extra; when true a row tap returns at once, and the tabs,
     * select-all row and confirm button are hidden.
     */
    private boolean singleSelect = false;
    /**
     * Sent to the server as the query's type; stays empty when the extra is absent.
     */
    private String optionalId = "";
    private String activityTitle = "";

    // 暫存區開始(BUNDLE)
    private boolean isSysDestroy = false;
    /**
     * Current tab; restored from the bundle so a recreated page reopens on the same tab.
     */
    private emTabAction tabAction = emTabAction.show_all;       // 目前觸發的動作
    private boolean pendingFlag = false;
    // 暫存區結束(BUNDLE)

    //
    // Event handler zone begin block...
    //
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the head bar and the page's buttons, dispatched by view id.
            switch(v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;

                // Confirm returns the whole cross-search selection, not only the rows on screen.
                case R.id.include_head_bar_rlRight:
                    if(selectedItems != null) {
                        returnSelection( selectedItems );
                    } else {
                        goBack();
                    }
                    break;

                case R.id.custhist_cust_list_item_filter_llSelectAll:
                case R.id.custhist_cust_list_item_filter_ivSelectAll:
                    // applySelectAll gets the state shown before the click, then mergeSelection
                    // folds the adapter's new ticks into selectedItems and setSelectedObject
                    // redraws; running the merge before applySelectAll would read the old ticks.
                    adapter.applySelectAll(selectState);
                    mergeSelection( adapter.getItems(), adapter.getSelectionState() );
                    setSelectedObject();
                    break;

                case R.id.custhist_cust_list_item_filter_btnAllData:
                case R.id.custhist_cust_list_item_filter_rlAllData:
                    switchTab(emTabAction.show_all);
                    break;

                case R.id.custhist_cust_list_item_filter_btnSelected:
                case R.id.custhist_cust_list_item_filter_rlSelected:
                    switchTab(emTabAction.selected_data);
                    break;
            }
        }
    };

    /**
     * Handles only messages whose what is 10002; their data bundle carries AsyncData, AsyncStatus,
     * AsyncNoNetwork and AsyncErrMsg.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strMsg = "";
            String strResponseData = "";
            boolean blnCallSuccess = false;
            Bundle bData = msg.getData();
            boolean blnIsOtherLogin = false;

            switch(msg.what) {

                case 10002:
                    strResponseData = bData.getString("AsyncData");
                    blnCallSuccess = bData.getBoolean("AsyncStatus");
                    boolean blnIsNoNet = bData.getBoolean("AsyncNoNetwork");
                    strMsg = bData.getString("AsyncErrMsg");

                    // A failed call is ignored; only a successful one is parsed as a login reply.
                    if (blnCallSuccess) {
                        InfoLoginApp obj = InfoLoginApp.convStringToItem(strResponseData);
                        if (obj != null) {

                            // Status 0 stores the login state, while strMsg still holds
                            // AsyncErrMsg, so only an empty one leads to the data refresh below.
                            if (obj.getStatus().equalsIgnoreCase("0")) {

                                // Login 成功,直接 update singletin 變數
                                setLogin_SuccParam(obj);

                                // 設置目前是否有上傳圖片權限
                                setCanAttachFileFlag(obj.getCan_attach_file());

                                // 設置已登入成功
                                setIsLoginSucc(true);

                            } else if (obj.getStatus().equalsIgnoreCase("-2")) {

                                // 若後端回傳 -2 代表另一裝置登入
                                blnIsOtherLogin = true;
                                // Status -2 also sets blnIsOtherLogin for startLogin; an empty
                                // server message falls back to the default login error text.
                                strMsg = isEmptyString(obj.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : obj.getMsg();

                            } else {

                                strMsg = isEmptyString(obj.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : obj.getMsg();
                            }

                        } else {

                            // An unparsable reply keeps AsyncErrMsg when it has text and otherwise
                            // uses the default login error.
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

                            if(strMsg.equalsIgnoreCase(""))
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                        // 有錯誤需要顯示訊息
                        if(!isEmptyString(strMsg)) {
                            // Any message left, whichever branch set it, sends the user to login
                            // together with the raw reply.
                            startLogin(custhist_cust_list_item_filter.this , strMsg , blnIsOtherLogin , strResponseData);

                        } else {

                            // 重刷資料
                            setIsRunReLogin(false);
                            // With no message the relogin flag is cleared and the current tab is
                            // rebuilt from itemList or selectedItems.
                            showData();
                        }
                    }
                    break;
            }
        }
    };
    //
    // Event handler zone end block...
    //

    //
    // Private method zone begin block...
    //

    private boolean isKeySelected(String key) {
        // Linear scan with keys compared ignoring case; a null selectedItems or no match gives
        // false. It runs once per row after each query, so the cost grows with rows times selected
        // items.
        boolean isSelect = false;

        if(selectedItems != null) {
            for (ItemListData obj : (List<ItemListData>)selectedItems) {
                if(isStringEqualsIgnoreCase(obj.getKey() , key)) {
                    isSelect = true;
                    break;
                }
            }
        }

        return isSelect;
    }

    /**
     * Folds the adapter's rows (source) into selectedItems after select-all, by key. State 0 drops
     * each selected item whose key is in source: selected A,B,C with source B,C,D leaves A. State
     * 1 keeps all selected items and appends source rows not yet selected: selected A,B with
     * source B,C gives A,B,C. Any other state goes by the ticks on the source rows. Keys match
     * exactly here, unlike isKeySelected.
     */
    private void mergeSelection(List source , int selectState) {
        List resultList = new ArrayList<>();
        HashMap<String , ItemListData> itemDic = new HashMap<>();

        if(selectState == 0) {

            // 不勾選, 以 source 的 key 比對結果 , 找出 selectedItems 有的資料
            // 只留 selectedItems 有但 source 沒有的的資料~~
            // 全部必然皆為 未勾選

            // 把 source 資料轉型成 dictionary
            for(ItemListData obj : (List<ItemListData>)source) {
                itemDic.put( obj.getKey() , obj );
            }

            for(ItemListData obj : (List<ItemListData>)selectedItems) {
                if(!itemDic.containsKey( obj.getKey() )) {
                    resultList.add(obj);
                }
            }

        } else if(selectState == 1) {

            // 勾選, 所有的 selectedItems 資料都放入結果陣列 , 再加入 source 中尚未選取的資料
            resultList.addAll( selectedItems );

            // 把 selectedItems 資料轉型成 dictionary
            for(ItemListData obj : (List<ItemListData>)selectedItems) {
                itemDic.put( obj.getKey() , obj );
            }

            for(ItemListData obj : (List<ItemListData>)source) {
                if(!itemDic.containsKey( obj.getKey() )) {
                    resultList.add(obj);
                }
            }

        } else {

            // 部份勾選, 以 selectedItems 為主, 找回 source 的新增資料
            // 把 source 資料轉型成 dictionary
            for(ItemListData obj : (List<ItemListData>)source) {
                itemDic.put( obj.getKey() , obj );
            }

            // 將 selectedItems 的資料找出有被去除的
            for(ItemListData obj : (List<ItemListData>)selectedItems) {
                // A selected item missing from source, such as one from an earlier search, is kept
                // as is.
                if(!itemDic.containsKey(obj.getKey()))
                    resultList.add( obj );
                else {
                    // Present in source, it is kept only if its row is ticked, and it is removed
                    // from the map so the next loop sees only rows that were not selected before.
                    ItemListData cmpObj = itemDic.get( obj.getKey() );
                    if(cmpObj.getIsSelect()) {
                        resultList.add( obj );
                    }
                    itemDic.remove( obj.getKey() );
                }
            }

            // 將 source 資料中新增的資料加入結果中
            for(ItemListData obj : (List<ItemListData>)source) {
                // Only source rows left in the map are new; selected A,B with source B unticked
                // and C ticked ends as A,C.
                if(itemDic.containsKey( obj.getKey() )) {
                    // 本來就是勾選才要加入
                    if( itemDic.get( obj.getKey() ).getIsSelect() ) {
                        resultList.add(obj);
                    }
                }
            }
        }

        // 最後再將資料複製到 selectedItems 中
        selectedItems.clear();
        // The list object is refilled in place rather than replaced.
        selectedItems.addAll( resultList );
    }

    /**
     * The tab is stored before showData, which reads tabAction to pick its list; updateTabStyle
     * only recolors the two buttons.
     */
    private void switchTab(emTabAction tabAction) {
        this.tabAction = tabAction;
        updateTabStyle(tabAction);
        showData();
    }

    private void updateTabStyle(emTabAction tabAction) {
        switch(tabAction) {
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
        }
    }

    /**
     * Each call starts a new thread and does not stop earlier ones, so results arrive in
     * completion order and the last to finish sets itemList.
     */
    private void queryItems(String query) {

        loadThread = new Thread() {
            public void run() {

                ParamGetItemList param = new ParamGetItemList();
                param.setType( optionalId );
                // Only the first page of up to 500 rows is requested; the same 500 appears in the
                // too-many-results message, so the two must change together.
                param.setPage("1");
                param.setSize("500");
                // An empty query is used for the first load.
                param.setQuery(query);
                param.setUn_classify("");

                // query data
                final InfoGetItemList response =
                    asyncCall.runGet_ItemList(AppApiUtility.AppAsyncTaskCode.tc_GetItemList, param, true);

                // Runs on the worker thread. The rows are built in a local list and handed to
                // itemList on the UI thread.
                if(isStringEqualsIgnoreCase(response.getStatus() , "0")) {

                    List<ItemSelectItem> responseItems = response.getItems();

                    final List<ItemListData> newList = new ArrayList<>();
                    // One ItemListData per returned item: the id becomes the key, and the text
                    // becomes both the subject and the shown text.
                    for(int i = 0 ; i < response.getItems().size() ; i++) {
                        ItemListData obj = new ItemListData();
                        obj.setKey( responseItems.get(i).getId() );
                        obj.setSubject( responseItems.get(i).getText() );
                        obj.setShowData( responseItems.get(i).getText() );
                        newList.add( obj );
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            for(ItemListData obj : newList) {
                                // Ticks are set on the UI thread from selectedItems as it stands
                                // when the result arrives, so taps made while waiting are
                                // reflected.
                                obj.setIsSelect( isKeySelected(obj.getKey()) );
                            }
                            itemList = newList;
                            // 總共查出量如果大於平台可顯示的大小, 要秀出訊息
                            TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG ,
                                "InfoGetItemList.getTotal_count()=" + response.getTotal_count() );
                            // A total that fails to parse becomes -1 and hides the message; a
                            // total of 1200 with 500 rows shows it with 1200 and 500.
                            if(AppUtility.convStringToInteger( response.getTotal_count() , -1 ) > itemList.size()) {
                                queryMsgLayout.setVisibility(View.VISIBLE);

                                queryMsgText.setText(getResources()
                                    .getString(R.string.cust_list_query_msg_success ,
                                               response.getTotal_count() , "500"));

                            } else {
                                queryMsgLayout.setVisibility(View.GONE);
                            }

                            // Always returns to the all-data tab, which rebuilds the adapter over
                            // the new itemList and refreshes the count.
                            switchTab( emTabAction.show_all );
                        }
                    });
                } else if(isStringEqualsIgnoreCase(response.getStatus() , "-2")) {
                    // 狀態 -2 時不顯示訊息, 直接結束
                } else {
                    // 有錯誤需要顯示訊息
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Built on the UI thread; shows the server's message under the error
                            // title.
                            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context);
                            alertDialogHelper.showMessageDialog(
                                    context.getResources().getString(R.string.dlg_ErrorTitle),
                                    response.getMsg(),
                                    false,
                                    AlertDialogHelper.MessageType.alert);
                        }
                    });
                }

            }
        };
        loadThread.start();
    }

    /**
     * 清除 System 釋放過目前系統的 cache
     */
    private void clearSystemReleaseCache() {
        // Clears the recreate flag so the page counts as fresh again, and drops the lists saved by
        // saveCacheWhenSystemRelease; initData calls it only after they have been read.
        isSysDestroy = false;
        appMain.removeCacheDataByType( TAG , true , iActivityLevel);
    }

    /**
     * 暫存區開始初始資料
     */
    private void getCacheData(Bundle bundle) {
        // pattern-讀取save Bundle 的變數
        if(bundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = bundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG ,
                "BUNDLE_IsSysDestroy = " + isSysDestroy);
        }

        if(bundle.containsKey("BUNDLE_TabAction")) {

            // bundle.get returns the stored Serializable, which is cast back to the enum.
            tabAction = (emTabAction) bundle.get("BUNDLE_TabAction");
            TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG ,
                "BUNDLE_TabAction = " + tabAction.name() );
        }

		// 刷新本容器內的參數
		List<ItemAppTransation> listTran = appMain.getCacheDataByType( TAG , true , iActivityLevel );
        // Reads the lists saved with the true flag; this has to happen before initData, which
        // removes them.
        for(ItemAppTransation trans : listTran) {
            // 讀ListData
            if(trans.getTid().equalsIgnoreCase("BUNDLE_ItemListData")) {
                itemList = ItemListData.convStringToList( trans.getTdata() );
            }
            if(trans.getTid().equalsIgnoreCase("BUNDLE_SelectedItems")) {
                selectedItems = ItemListData.convStringToList( trans.getTdata() );
            }
        }
    }

    /**
     * 初始資料
     */
    private void initData() {

        // A fresh start runs an empty query; a recreated page redraws from the restored lists
        // without calling the server.
        if (!isSysDestroy) {
            // 讀取大量資料, 以 query 的方式取得
            queryItems("");
        } else {
            updateTabStyle(tabAction);
            showData();
        }

        clearSystemReleaseCache();
    }

    /**
     * 暫存區開始初始資料
     */
    private void initItem() {
        // extras come from the launching intent; these keys set single mode, the title and the
        // item type.
        if (extras.containsKey("BUNDLE_IsSingle")) {
            singleSelect = extras.getBoolean("BUNDLE_IsSingle", false);
        }

        if (extras.containsKey("BUNDLE_ActivityTitle")) {
            activityTitle = extras.getString("BUNDLE_ActivityTitle");
        } else {
            activityTitle = getResources().getString(R.string.cust_list_item_filter_title);
        }

        if (extras.containsKey("BUNDLE_OptionalID")) {
            optionalId = extras.getString("BUNDLE_OptionalID");
        }

        // The caller's preselection is loaded, with the false cache flag, only on a fresh start;
        // after a recreate the selectedItems restored by getCacheData is kept.
        if(!isSysDestroy) {
            selectedItems.clear();

            List<ItemAppTransation> listTran = appMain.getCacheDataByType(TAG, false , iActivityLevel);
            for(ItemAppTransation trans : listTran) {

                // 從頁面拿到的已選資料
                if(trans.getTid().equalsIgnoreCase("BUNDLE_ItemListData_Pre")) {
                    // Replaces the list rather than merging into it.
                    selectedItems = ItemListData.convStringToList( trans.getTdata() );
                }
            }
        }
    }

    /**
     * 系統回收處理
     */
    private void saveCacheWhenSystemRelease() {
        // Saves both lists to the AppMain cache under TAG with the true flag, where getCacheData
        // reads them back on recreate.
        TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG , "saveCacheWhenSystemRelease");

        // push工作
        List<ItemAppTransation> listTran = new ArrayList<>();
        // itemList and selectedItems are written to the cache.
        listTran.add( appMain.createTransaction("BUNDLE_ItemListData" ,
            ItemListData.convListToString( itemList )));
        listTran.add( appMain.createTransaction("BUNDLE_SelectedItems" ,
            ItemListData.convListToString( selectedItems )));

        // push 缓存
        appMain.saveCacheDataByType(TAG , listTran , true , iActivityLevel);
    }

    /**
     * Wires all handlers, so the views must already have been found by setView.
     */
    private void setListener() {

        allDataButton.setOnClickListener( clickListener );
        selectedButton.setOnClickListener( clickListener );
        selectedLayout.setOnClickListener( clickListener );
        // The select-all icon and its row both run the same select-all step.
        selectAllImage.setOnClickListener( clickListener );
        selectAllLayout.setOnClickListener( clickListener );

        // set the onclick listener of search button.
        searchImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // start to query.
                queryItems(searchView.getQuery().toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // hide the soft keyboard.
                hideSoftInputWindow(context, view);

                // single select: return the clicked item directly.
                if (singleSelect) {
                    // Single mode returns a one-item list at once and leaves selectedItems
                    // untouched.
                    List temp = new ArrayList<>();
                    temp.add(adapter.getItem(position));
                    returnSelection(temp);
                } else {
                    // The toggle runs first so getItem reflects the new tick: an unticked key K
                    // becomes ticked and, not being in selectedItems, is added; tapping it again
                    // unticks it, and the match then removes it.
                    adapter.toggleItem(position);

                    ItemListData selectItem = adapter.getItem(position);
                    boolean blnFind = false;

                    // 將已選的商品加入已選清單
                    for(ItemListData obj : (List<ItemListData>)selectedItems) {
                        if(isStringEqualsIgnoreCase(selectItem.getKey() , obj.getKey())) {
                            blnFind = true;

                            // 如果找到以勾選的資料相同時, 再去判斷如果不是選中的資料就要移除
                            if(!selectItem.getIsSelect()) {
                                // Removing and then breaking at once keeps the for-each from going
                                // on over a changed list.
                                selectedItems.remove(obj);
                            }
                            break;
                        }
                    }
                    //如果沒有找到的話, 需要將點到的資料加入已選清單
                    if(!blnFind) selectedItems.add(selectItem);

                    setSelectedObject();
                }
            }
        });

        searchView.setSubmitButtonEnabled(false);

        //Custom Searchview edittext
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(ContextCompat.getColor(context ,R.color.gray747E8B));
        searchEditText.clearFocus();

        //改變搜尋圖示
        ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        Drawable surchDrawable = ContextCompat.getDrawable(context , R.drawable.ic_search);
        searchIcon.setImageDrawable(surchDrawable);

        //關閉按鈕: 設定顏色, 點擊時清除查詢
        ImageView closeBtn = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeBtn.setColorFilter(ContextCompat.getColor(context , R.color.gray696969));
        // The close button only clears the text and focus without running a query, so the list
        // keeps the last results until the next search.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputWindow();
                if(searchView != null){
                    searchView.setQuery("" , false);
                    searchView.clearFocus();
                }
            }
        });
    }

    private void setSelectedObject() {
        int count = 0;
        selectState = 0;

        // The all-data tab counts the whole cross-search selection, while the selected tab counts
        // ticks in its own adapter; with no adapter the count and state stay 0.
        switch(tabAction) {
            case show_all:
                if(adapter != null) {
                    count = selectedItems != null ? selectedItems.size() : 0;
                    selectState = adapter.getSelectionState();
                }
                break;

            case selected_data:
                if(adapter != null) {
                    count = adapter.countSelected();
                    selectState = adapter.getSelectionState();
                }
                break;
        }

        selectedButton.setText( getResources().getString(R.string.cust_list_item_filter_selected, String.valueOf( count ) ) );
        // selectState indexes checkIcons, so it must be 0, 1 or 2.
        selectAllImage.setImageDrawable(getResources().getDrawable(checkIcons[selectState]));
    }

    /**
     * Must run after initItem, since it reads activityTitle and singleSelect; tvHeadTitle,
     * rlRight, ivHeadRight and tvRight belong to the base activity.
     */
    private void setView() {
        searchView = findViewById(R.id.custhist_cust_list_item_filter_schSearch);         // 查詢文字
        searchImage = findViewById(R.id.custhist_cust_list_item_filter_ivSearch);         // 查詢按鈕
        queryMsgLayout = (LinearLayout) findViewById(R.id.custhist_cust_list_item_filter_llQryMsg);
        queryMsgText = (TextView) findViewById(R.id.custhist_cust_list_item_filter_tvQryMsg);
        allDataButton = (Button) findViewById(R.id.custhist_cust_list_item_filter_btnAllData);             // 顯示全部資料
        selectedButton = (Button) findViewById(R.id.custhist_cust_list_item_filter_btnSelected);           // 顯示已選擇資料
        allDataLayout = (RelativeLayout) findViewById(R.id.custhist_cust_list_item_filter_rlAllData);
        selectedLayout = (RelativeLayout) findViewById(R.id.custhist_cust_list_item_filter_rlSelected);
        tabLayout = (LinearLayout) findViewById(R.id.custhist_cust_list_item_filter_llTab);                // tab
        orderLineLayout = (LinearLayout) findViewById(R.id.custhist_cust_list_item_filter_llSelectOrderLine);         // 全選或全不選
        selectAllLayout = (LinearLayout) findViewById(R.id.custhist_cust_list_item_filter_llSelectAll);
        selectAllImage = (ImageView) findViewById(R.id.custhist_cust_list_item_filter_ivSelectAll);
        listView = (ListView) findViewById(R.id.custhist_cust_list_item_filter_lvListData);

        if(!isEmptyString(activityTitle))
            tvHeadTitle.setText(activityTitle);

        // Single mode hides confirm, the tabs and select-all, because a tap returns at once.
        if(singleSelect) {
            rlRight.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.GONE);
            orderLineLayout.setVisibility(View.GONE);

        } else {
            rlRight.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            orderLineLayout.setVisibility(View.VISIBLE);

            ivHeadRight.setVisibility(View.INVISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.btnSure);
        }
    }

    /**
     * Creates a fresh adapter each time, over itemList or over getSelectItem applied to
     * selectedItems, then refreshes the count and icon.
     */
    private void showData() {
        switch (tabAction)
        {
            case show_all:
                adapter = new CustHistFilterAdapter(context, itemList, singleSelect);
                listView.setAdapter(adapter);
                break;

            case selected_data:
                List<ItemListData> tmpList = ItemListData.getSelectItem( selectedItems );
                adapter =  new CustHistFilterAdapter(context, tmpList, singleSelect);
                listView.setAdapter(adapter);
                break;
        }

        setSelectedObject();
    }


    /**
     * Serializes the items and compresses them; on IOException the plain text goes back with
     * BUNDLE_IS_COMPRESS false, so the caller can tell how to read it.
     */
    public void returnSelection(List items) {
        //define variable.
        String str = ItemListData.convListToString(items);
        boolean blnCompress = false;

        try {
            // 壓縮傳回的資料
            str = CompressionUtility.gzipBase64Encode(str);
            blnCompress = true;
        } catch (IOException e) {
            blnCompress = false;
        }

        // Extras are added to the launching intent, so its incoming extras travel back too.
        intent.putExtra("BUNDLE_SELECT_RETURN", str);
        intent.putExtra("BUNDLE_IS_COMPRESS" , blnCompress);


        // 1550 marks a confirmed selection for the caller.
        setResult(AppConfig.ACT_ITEM_LIST_SELECT_BACK, intent);
        finish();
    }

    /**
     * Cancels using the launching intent, which still carries its incoming extras.
     */
    public void goBack() {

        setResult(RESULT_CANCELED, intent);
        finish();
    }

    //
    // Private method zone end block...
    //


    //覆蓋實體按鈕
    @Override
    protected boolean handleBackPressed()
    {
        // The back key acts like the head bar's back button; returning true marks it handled.
        goBack();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful login result is handled here, while super still gets every result.
        if((resultCode == AppConfig.ACT_LOGIN_SUCC) )
        {
            boolean blnIsChangeUser = false;
            if(data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                blnIsChangeUser = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE",false);

            // After a user change the page closes and passes BUNDLE_IS_USER_CHANGE upward through
            // the base goBack overload; otherwise the current tab is redrawn.
            if(blnIsChangeUser)
            {
                //使用者變更後回上一層
                Intent itn =new Intent();
                Bundle bth =new Bundle();
                bth.putBoolean("BUNDLE_IS_USER_CHANGE",blnIsChangeUser);
                itn.putExtras(bth);
                goBack(context, itn , sNowNodeCode , 996);
            }
            else
                showData();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG , "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custhist_cust_list_item_filter);

        context = this;

        appMain = (AppMain) getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        asyncCall = new AppAsyncCall(context , null);
        intent = this.getIntent();
        extras = this.getIntent().getExtras();

        // call the initHeadBar.
        initHeadBar(clickListener, R.string.cust_list_item_filter_title, true, true);

        // 暫存區-bundle暫存
        if(savedInstanceState != null) getCacheData( savedInstanceState );

        // The order matters: getCacheData sets isSysDestroy before initItem decides whether to
        // load the preselection, setView needs initItem's values, setListener needs setView's
        // views, and initData needs both.
        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG + ".onDestroy" , "onDestroy");

        // Interrupts a query that is still running and releases asyncCall before the base
        // teardown.
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
        asyncCall.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TraceUtility.traceData( TraceUtility.TraceType.verbose , TAG , "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG + ".onSaveInstanceState" , "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Marks the next onCreate with this bundle as a recreate, which skips the server query and
        // restores the cached lists.
        outState.putBoolean("BUNDLE_IsSysDestroy",true);        // 紀錄系統已回收
        outState.putSerializable("BUNDLE_TabAction",tabAction);

        // 本頁面如果有要暫存的 Collection , Object 在這要呼叫 appmain save cache
        saveCacheWhenSystemRelease();
    }
}
