package com.zallalio.servicejdc.app.atd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.custhist.custhist_list;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.equipment.equipment_data_query;
import com.zallalio.servicejdc.app.info.item.ItemDashboard;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item_app.ItemAppNode;
import com.zallalio.servicejdc.app.setting.setting_list;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

public class atd_record_menu extends AppBaseActivity {
    public static final String TAG = "atd_record_menu";
    private AppMain appMain;
    private Intent intent;
    private Bundle extras;
    private Context context;
    private ArrayList<ItemDashboard> dashboards = new ArrayList<ItemDashboard>();

    private LinearLayout mainLayout1, mainLayout2, mainLayout3, mainLayout4;

    private LinearLayout itemLayout1, itemLayout2, itemLayout3, itemLayout4, itemLayout5,
            itemLayout6, itemLayout7, itemLayout8, itemLayout9, itemLayout10, itemLayout11, itemLayout12;
    private ImageView itemIcon1, itemIcon2, itemIcon3, itemIcon4, itemIcon5, itemIcon6,
            itemIcon7, itemIcon8, itemIcon9, itemIcon10, itemIcon11, itemIcon12;

    private ImageView circleIcon1, circleIcon2, circleIcon3, circleIcon4, circleIcon5, circleIcon6,
            circleIcon7, circleIcon8, circleIcon9, circleIcon10, circleIcon11, circleIcon12;
    private TextView itemText1, itemText2, itemText3, itemText4, itemText5, itemText6,
            itemText7, itemText8, itemText9, itemText10, itemText11, itemText12;
    /**系統是否已予終止*/
    private boolean isSysDestroy = false;

    /*-- 推播資料 --*/
    private String pushType = "";
    private String formId = "";
    private String docId = "";

    /**
     * This runs only when onCreate gets a saved bundle. It restores the flag written in
     * onSaveInstanceState.
     */
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        final String PREFIX = TAG;

        TraceUtility.traceData(type, PREFIX, "getCacheData");
        // If the key is absent, isSysDestroy keeps its default of false.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        TraceUtility.traceData(type, PREFIX, "BUNDLE_IsSysDestroy=" + isSysDestroy);
    }

    private void initItem() {
        List<ItemAppNode> appNodes = getJiugongIcon(context, sNowNodeCode);
        ItemDashboard.ItemDashboardKey[] keys = ItemDashboard.ItemDashboardKey.values();

        // The number of grid slots is capped by the number of ItemDashboardKey values, whatever
        // the number of nodes returned.
        for (int i = 0; i < keys.length; i++) {
            ItemDashboard item = new ItemDashboard(keys[i], i);

            // Only the first appNodes.size() slots get a function node. Slots past that are built
            // hidden and never added to dashboards. So position i in dashboards always matches
            // grid slot i+1 on screen, which the click handler relies on.
            if (i < appNodes.size()) {
                String itemNodeCode = appNodes.get(i).getItemValue(ItemAppNode.JsonKey.node_code);
                ItemAppNode itemAppNode = appNodes.get(i);
                NodeUtility.emFunctionNode emFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(itemAppNode.getItemValue(ItemAppNode.JsonKey.node_function));
                if (emFunctionNode == null) {
                    item.getPrefKey().setIsShow(false);
                    continue;
                }
                item.getPrefKey().setNode_code(itemNodeCode);
                item.getPrefKey().setClassItem(emFunctionNode.getAppClass());
                item.getPrefKey().setGridDrawableId(emFunctionNode.getJImage1());
                item.getPrefKey().setStringId(emFunctionNode.getSimpleName());
                item.getPrefKey().setActivity_id(emFunctionNode.getActivity_id());
                item.getPrefKey().setIsShow(true);
                // isShow was just set to true, so every slot backed by a known function node is
                // always added here.
                if (item.getPrefKey().isShow)
                    dashboards.add(item);
            } else {
                item.getPrefKey().setClassItem(null);
                item.getPrefKey().setGridDrawableId(R.drawable.icon2);
                item.getPrefKey().setStringId(R.string.app_name);
                item.getPrefKey().setIsShow(false);
            }
        }

    }

    private void initData() {
        // The header title is replaced only when the current node exists in nodeData and maps to a
        // known function node. Otherwise the title set by initHeadBar stays.
        if (appMain.nodeData != null && appMain.nodeData.containsKey(sNowNodeCode)) {
            NodeUtility.emFunctionNode emFunctionNode = NodeUtility.emFunctionNode.getFunctionNode(((ItemAppNode) appMain.nodeData.get(sNowNodeCode)).getItemValue(ItemAppNode.JsonKey.node_function));
            if (emFunctionNode != null)
                tvHeadTitle.setText(emFunctionNode.getFunctionName());
        }
    }

    private void setListener() {
        // All twelve slots share one listener, which tells them apart by view id.
        itemLayout1.setOnClickListener(itemClickListener);
        itemLayout2.setOnClickListener(itemClickListener);
        itemLayout3.setOnClickListener(itemClickListener);
        itemLayout4.setOnClickListener(itemClickListener);
        itemLayout5.setOnClickListener(itemClickListener);
        itemLayout6.setOnClickListener(itemClickListener);
        itemLayout7.setOnClickListener(itemClickListener);
        itemLayout8.setOnClickListener(itemClickListener);
        itemLayout9.setOnClickListener(itemClickListener);
        itemLayout10.setOnClickListener(itemClickListener);
        itemLayout11.setOnClickListener(itemClickListener);
        itemLayout12.setOnClickListener(itemClickListener);

    }

    private void setView() {
        mainLayout1 = findViewById(R.id.atd_recode_menu_llMain1);
        mainLayout2 = findViewById(R.id.atd_recode_menu_llMain2);
        mainLayout3 = findViewById(R.id.atd_recode_menu_llMain3);
        mainLayout4 = findViewById(R.id.atd_recode_menu_llMain4);

        itemIcon1 = findViewById(R.id.atd_recode_menu_ivItem1);
        itemIcon2 = findViewById(R.id.atd_recode_menu_ivItem2);
        itemIcon3 = findViewById(R.id.atd_recode_menu_ivItem3);
        itemIcon4 = findViewById(R.id.atd_recode_menu_ivItem4);
        itemIcon5 = findViewById(R.id.atd_recode_menu_ivItem5);
        itemIcon6 = findViewById(R.id.atd_recode_menu_ivItem6);
        itemIcon7 = findViewById(R.id.atd_recode_menu_ivItem7);
        itemIcon8 = findViewById(R.id.atd_recode_menu_ivItem8);
        itemIcon9 = findViewById(R.id.atd_recode_menu_ivItem9);
        itemIcon10 = findViewById(R.id.atd_recode_menu_ivItem10);
        itemIcon11 = findViewById(R.id.atd_recode_menu_ivItem11);
        itemIcon12 = findViewById(R.id.atd_recode_menu_ivItem12);

        circleIcon1 = findViewById(R.id.atd_recode_menu_ivCircle1);
        circleIcon2 = findViewById(R.id.atd_recode_menu_ivCircle2);
        circleIcon3 = findViewById(R.id.atd_recode_menu_ivCircle3);
        circleIcon4 = findViewById(R.id.atd_recode_menu_ivCircle4);
        circleIcon5 = findViewById(R.id.atd_recode_menu_ivCircle5);
        circleIcon6 = findViewById(R.id.atd_recode_menu_ivCircle6);
        circleIcon7 = findViewById(R.id.atd_recode_menu_ivCircle7);
        circleIcon8 = findViewById(R.id.atd_recode_menu_ivCircle8);
        circleIcon9 = findViewById(R.id.atd_recode_menu_ivCircle9);
        circleIcon10 = findViewById(R.id.atd_recode_menu_ivCircle10);
        circleIcon11 = findViewById(R.id.atd_recode_menu_ivCircle11);
        circleIcon12 = findViewById(R.id.atd_recode_menu_ivCircle12);

        itemText1 = findViewById(R.id.atd_recode_menu_tvItem1);
        itemText2 = findViewById(R.id.atd_recode_menu_tvItem2);
        itemText3 = findViewById(R.id.atd_recode_menu_tvItem3);
        itemText4 = findViewById(R.id.atd_recode_menu_tvItem4);
        itemText5 = findViewById(R.id.atd_recode_menu_tvItem5);
        itemText6 = findViewById(R.id.atd_recode_menu_tvItem6);
        itemText7 = findViewById(R.id.atd_recode_menu_tvItem7);
        itemText8 = findViewById(R.id.atd_recode_menu_tvItem8);
        itemText9 = findViewById(R.id.atd_recode_menu_tvItem9);
        itemText10 = findViewById(R.id.atd_recode_menu_tvItem10);
        itemText11 = findViewById(R.id.atd_recode_menu_tvItem11);
        itemText12 = findViewById(R.id.atd_recode_menu_tvItem12);

        itemLayout1 = findViewById(R.id.atd_recode_menu_llItem1);
        itemLayout2 = findViewById(R.id.atd_recode_menu_llItem2);
        itemLayout3 = findViewById(R.id.atd_recode_menu_llItem3);
        itemLayout4 = findViewById(R.id.atd_recode_menu_llItem4);
        itemLayout5 = findViewById(R.id.atd_recode_menu_llItem5);
        itemLayout6 = findViewById(R.id.atd_recode_menu_llItem6);
        itemLayout7 = findViewById(R.id.atd_recode_menu_llItem7);
        itemLayout8 = findViewById(R.id.atd_recode_menu_llItem8);
        itemLayout9 = findViewById(R.id.atd_recode_menu_llItem9);
        itemLayout10 = findViewById(R.id.atd_recode_menu_llItem10);
        itemLayout11 = findViewById(R.id.atd_recode_menu_llItem11);
        itemLayout12 = findViewById(R.id.atd_recode_menu_llItem12);

        // Every row and item starts hidden. refreshMenuItems then reveals only the rows and slots
        // that have a dashboard entry.
        mainLayout1.setVisibility(View.GONE);
        mainLayout2.setVisibility(View.GONE);
        mainLayout3.setVisibility(View.GONE);
        mainLayout4.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps empty cells taking up space, so a part-filled row keeps
        // its three-column spacing. Invisible cells also take no clicks, so the click handler
        // never asks dashboards for a position it lacks.
        itemLayout1.setVisibility(View.INVISIBLE);
        itemLayout2.setVisibility(View.INVISIBLE);
        itemLayout3.setVisibility(View.INVISIBLE);
        itemLayout4.setVisibility(View.INVISIBLE);
        itemLayout5.setVisibility(View.INVISIBLE);
        itemLayout6.setVisibility(View.INVISIBLE);
        itemLayout7.setVisibility(View.INVISIBLE);
        itemLayout8.setVisibility(View.INVISIBLE);
        itemLayout9.setVisibility(View.INVISIBLE);
        itemLayout10.setVisibility(View.INVISIBLE);
        itemLayout11.setVisibility(View.INVISIBLE);
        itemLayout12.setVisibility(View.INVISIBLE);

        refreshMenuItems();
        setMenuBar(context, sNowNodeCode, false);
    }
    /**
     * The item may be null or lack a target class. In either case the circle is hidden.
     */
    private void updateCircleVisibility(ItemDashboard item, int index) {
        // 處理 setting_list 的特殊邏輯
        boolean shouldShowCircle = false;

        // 只需要檢查是否為 setting_list
        if (item != null && item.getPrefKey() != null && item.getPrefKey().getClassItem() != null) {
            // Only the setting_list entry can show the badge. Every other entry always gets its
            // circle set to INVISIBLE.
            if (item.getPrefKey().getClassItem().equals(setting_list.class)) {
                shouldShowCircle = AppUtility.baseDBHelper.isAnnouncementUnread("");
            }
        }

        // 根據 shouldShowCircle 設定對應項目的 visibility
        switch (index) {
            // The index is the position in dashboards, which matches circle view index+1. Any
            // index outside 0 to 11 is ignored.
            case 0:
                if (circleIcon1 != null) circleIcon1.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 1:
                if (circleIcon2 != null) circleIcon2.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 2:
                if (circleIcon3 != null) circleIcon3.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 3:
                if (circleIcon4 != null) circleIcon4.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 4:
                if (circleIcon5 != null) circleIcon5.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 5:
                if (circleIcon6 != null) circleIcon6.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 6:
                if (circleIcon7 != null) circleIcon7.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 7:
                if (circleIcon8 != null) circleIcon8.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 8:
                if (circleIcon9 != null) circleIcon9.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 9:
                if (circleIcon10 != null) circleIcon10.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 10:
                if (circleIcon11 != null) circleIcon11.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
            case 11:
                if (circleIcon12 != null) circleIcon12.setVisibility(shouldShowCircle ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }
    private void refreshMenuItems() {
        // refreshMenuItems only ever sets views to VISIBLE and never hides one again. Calling it
        // more than once just rewrites the same icons, texts and badge states.
        if (dashboards == null) return;

        // 根據項目數量顯示對應的容器
        int rowCount = (int) Math.ceil(dashboards.size() / 3.0);
        // The cases fall through on purpose. A row count of N makes rows N down to 1 visible. For
        // example, 7 items give ceil(7 / 3.0) = 3, so rows 3, 2 and 1 show and row 4 stays GONE. A
        // count of 0 matches no case, so every row stays hidden.
        switch (rowCount) {
            case 4:
                mainLayout4.setVisibility(View.VISIBLE);
            case 3:
                mainLayout3.setVisibility(View.VISIBLE);
            case 2:
                mainLayout2.setVisibility(View.VISIBLE);
            case 1:
                mainLayout1.setVisibility(View.VISIBLE);
                break;
        }

        // 設置每個項目的內容
        for (int i = 0; i < dashboards.size(); i++) {
            switch (i) {
                case 0:
                    itemIcon1.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText1.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    itemIcon2.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText2.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    itemIcon3.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText3.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    itemIcon4.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText4.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    itemIcon5.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText5.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    itemIcon6.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText6.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout6.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    itemIcon7.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText7.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout7.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    itemIcon8.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText8.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout8.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    itemIcon9.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText9.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout9.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    itemIcon10.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText10.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout10.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    itemIcon11.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText11.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout11.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    itemIcon12.setImageResource(dashboards.get(i).getPrefKey().gridDrawableId);
                    itemText12.setText(dashboards.get(i).getPrefKey().stringId);
                    itemLayout12.setVisibility(View.VISIBLE);
                    break;
            }
            // The badge state is worked out again on every refresh, so a later RefreshCircle
            // broadcast can show or hide the dot without rebuilding the grid.
            updateCircleVisibility(dashboards.get(i), i);
        }
    }


    /**
     * Any broadcast with the action RefreshCircle redraws the grid, so badge changes made
     * elsewhere show while this screen is open.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("RefreshCircle".equals(intent.getAction())) {
                refreshMenuItems();
            }
        }
    };
    /** 按鍵Listener */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            ItemDashboard item = null;
            boolean toast = false;

            // The layout id identifies which grid slot was tapped, and the slot maps to the same
            // position in dashboards.
            switch (id) {
                case R.id.atd_recode_menu_llItem1:
                    item = dashboards.get(0);
                    break;
                case R.id.atd_recode_menu_llItem2:
                    item = dashboards.get(1);
                    break;
                case R.id.atd_recode_menu_llItem3:
                    item = dashboards.get(2);
                    break;
                case R.id.atd_recode_menu_llItem4:
                    item = dashboards.get(3);
                    break;
                case R.id.atd_recode_menu_llItem5:
                    item = dashboards.get(4);
                    break;
                case R.id.atd_recode_menu_llItem6:
                    item = dashboards.get(5);
                    break;
                case R.id.atd_recode_menu_llItem7:
                    item = dashboards.get(6);
                    break;
                case R.id.atd_recode_menu_llItem8:
                    item = dashboards.get(7);
                    break;
                case R.id.atd_recode_menu_llItem9:
                    item = dashboards.get(8);
                    break;
                case R.id.atd_recode_menu_llItem10:
                    item = dashboards.get(9);
                    break;
                case R.id.atd_recode_menu_llItem11:
                    item = dashboards.get(10);
                    break;
                case R.id.atd_recode_menu_llItem12:
                    item = dashboards.get(11);
                    break;
                // The head bar back button uses this same listener. toast is set so the
                // no-function message is not shown after going back.
                case R.id.include_head_bar_rlLeft:
                    goBack(context, intent, sNowNodeCode, 2);
                    toast = true;
                    break;
            }

            // An entry without a target class falls through to the no-function toast, unless the
            // tap was the back button.
            if (item != null && item.getPrefKey().getClassItem() != null) {
                Bundle data = new Bundle();

                // The customer history list and the equipment query are told which query mode to
                // open in through the two boolean extras.
                if (item.getPrefKey().getClassItem().equals(custhist_list.class)) {
                    data.putBoolean("BUNDLE_IS_CUST_QUERY", true);
                    data.putBoolean("BUNDLE_IS_EQU_QUERY", false);
                } else if(item.getPrefKey().getClassItem().equals(signing_list.class)) {
                    // Push data is only passed on when a push type is present. Otherwise the
                    // signing list gets just the node code.
                    if (!isEmptyString(pushType)) {
                        data.putString("BUNDLE_PUSH_TYPE", pushType);
                        data.putString("BUNDLE_FORM_ID", formId);
                        data.putString("BUNDLE_DOC_ID", docId);
                    }
                } else if (item.getPrefKey().getClassItem().equals(equipment_data_query.class)) {
                    data.putBoolean("BUNDLE_IS_CUST_QUERY", true);
                    data.putBoolean("BUNDLE_IS_EQU_QUERY", true);
                }

                data.putString("BUNDLE_NODE_CODE", item.getPrefKey().getNode_code());
                // The intent this activity was started with is reused. Any extras it already
                // carries travel on, with the new bundle merged over them. CLEAR_TOP brings an
                // existing copy of the target to the front instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(data);
                intent.setClass(atd_record_menu.this, item.getPrefKey().getClassItem());
                // The function node's activity id is used as the request code, so the result comes
                // back in onActivityResult tagged with it.
                startActivityForResult(intent, item.getPrefKey().getActivity_id());

            } else if (!toast){
                showToast(getResources().getString(com.zallalio.servicejdc.app.R.string.src_uti_msgNoFunction));
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_record_menu);
        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(type, TAG, "onCreate");

        appMain = (AppMain) getApplicationContext();
        intent = getIntent();
        extras = getIntent().getExtras();
        context = atd_record_menu.this;

        // A non-null bundle means the activity is being recreated after the system ended it, so
        // the saved flag is read back first.
        if (savedInstanceState != null)
            getCacheData(savedInstanceState);

        // The head bar's left button is wired to itemClickListener, which is why the click handler
        // also handles include_head_bar_rlLeft.
        initHeadBar(itemClickListener, R.string.atd_record_menu, true, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("RefreshCircle");

        // From Android 13, RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from
        // within the app. Older versions have no such flag and use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
        // initItem must run before setView, because setView calls refreshMenuItems, which reads
        // dashboards to fill the grid.
        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // 清理註冊
        unregisterReceiver(refreshReceiver);
        // This balances the registerReceiver in onCreate. Registration and unregistration happen
        // once each per activity instance.
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // The password expiry reminder is checked every time the screen comes back to the
        // foreground, not only on first creation.
        showPwRemideDialog(getUserPermissionValue(ItemPermission.PermissionKey.upw_expiry_days));
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 回復呼叫起動畫面
     */
    @Override
    protected boolean handleBackPressed() {
        // The back key takes the same path as the head bar back button, with the same code 2.
        // Returning true marks the press as handled.
        goBack(context, intent, sNowNodeCode, 2);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 996 signals a user change from a child screen. When the flag is set, this
        // screen passes the change on to its own caller with the same code, so every menu level in
        // the chain closes in turn.
        if (resultCode == 996) {
            boolean isUserChange = false;

            // If the extra is missing or data is null, isUserChange stays false and the result is
            // ignored here.
            if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);

            if (isUserChange) {
                Intent result = new Intent();
                Bundle bData = new Bundle();
                bData.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                result.putExtras(bData);
                goBack(context, result, sNowNodeCode, 996);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        final String MEHOD = ".onSaveInstanceState";
        final String PREFIX = TAG;

        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(type, PREFIX + MEHOD, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // This marks the saved state, so that when the system recreates the activity, getCacheData
        // sees isSysDestroy as true.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }
}
