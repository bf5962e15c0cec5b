/*
 * Shows a grid of up to twelve function shortcuts, in four rows of three, for the node named by
 * the inherited sNowNodeCode, and opens the chosen function's screen. onCreate reads the signing
 * push extras and registers a receiver for the "RefreshCircle" action. It then builds
 * dashboardItems from the node list in initItem. Next, setView finds the views and calls
 * refreshItems to fill the cells, and only after that does setListener attach the shared click
 * listener. A click maps a cell id to its position in dashboardItems and starts that item's class
 * with a bundle built for it, while result codes 996 and 998 from those screens are passed back up
 * through goBack.
 */
package com.zallalio.servicejdc.app.dashboard;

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

/**
 * Relies on sNowNodeCode, showToast, isEmptyString, goBack, initHeadBar, setMenuBar and the back
 * handling inherited from AppBaseActivity; sNowNodeCode picks both the grid nodes and the node
 * used when passing results back.
 */
public class dashboard_main extends AppBaseActivity {
    /**
     * 設定 TAG
     */
    public static final String TAG = dashboard_main.class.getSimpleName();
    //------------------------ Class-wide variables ------------------------
    private Intent launchIntent;
    /**
     * Extras of the launching intent, read once in onCreate; may be null when the activity is
     * started without extras, in which case the push fields keep their empty defaults.
     */
    private Bundle launchExtras;
    private AppMain appInstance;
    /**
     * Set to this in onCreate and passed to getJiugongIcon, setMenuBar and goBack, so it must be
     * assigned before initItem and setView run.
     */
    private Context activityContext;
    /**
     * 系統 Destroy 註記<br>
     * Ans:系統 Destroy註記變數
     */
    private boolean sysDestroyed = false;
    /**
     * Push fields copied from the launch extras; they are forwarded to the signing_list screen
     * only when pushType is non-empty, so formId and docId alone are never sent.
     */
    private String pushType = "";
    private String formId = "";
    private String docId = "";
    private LinearLayout mainLayout1;
    private LinearLayout mainLayout2;
    private LinearLayout mainLayout3;
    private LinearLayout mainLayout4;
    private ImageView itemIcon1;
    private ImageView itemIcon2;
    private ImageView itemIcon3;
    private ImageView itemIcon4;
    private ImageView itemIcon5;
    private ImageView itemIcon6;
    private ImageView itemIcon7;
    private ImageView itemIcon8;
    private ImageView itemIcon9;
    private ImageView itemIcon10;
    private ImageView itemIcon11;
    private ImageView itemIcon12;
    private ImageView circleIcon1;
    private ImageView circleIcon2;
    private ImageView circleIcon3;
    private ImageView circleIcon4;
    private ImageView circleIcon5;
    private ImageView circleIcon6;
    private ImageView circleIcon7;
    private ImageView circleIcon8;
    private ImageView circleIcon9;
    private ImageView circleIcon10;
    private ImageView circleIcon11;
    private ImageView circleIcon12;
    private TextView itemLabel1;
    private TextView itemLabel2;
    private TextView itemLabel3;
    private TextView itemLabel4;
    private TextView itemLabel5;
    private TextView itemLabel6;
    private TextView itemLabel7;
    private TextView itemLabel8;
    private TextView itemLabel9;
    private TextView itemLabel10;
    private TextView itemLabel11;
    private TextView itemLabel12;
    private LinearLayout itemLayout1;
    private LinearLayout itemLayout2;
    private LinearLayout itemLayout3;
    private LinearLayout itemLayout4;
    private LinearLayout itemLayout5;
    private LinearLayout itemLayout6;
    private LinearLayout itemLayout7;
    private LinearLayout itemLayout8;
    private LinearLayout itemLayout9;
    private LinearLayout itemLayout10;
    private LinearLayout itemLayout11;
    private LinearLayout itemLayout12;
    /**
     * Holds only the ItemDashboard entries built for existing nodes, in node order; position i
     * drives grid cell i+1 in refreshItems, updateCircle and the click switch, so these three
     * mappings must stay in step.
     */
    private ArrayList dashboardItems = new ArrayList();
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action reaching the receiver is ignored. This re-runs the whole grid fill,
            // which also re-queries the settings badge; the item list itself is not rebuilt.
            if ("RefreshCircle".equals(intent.getAction())) {
                refreshItems();
            }
        }
    };
    //---------------------- GUI event handling --------------------------------------------
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // item stays null for the head-bar left button and for unknown ids, but only the
            // default branch sets isNoFunction, so the back button does nothing here while any
            // other unlisted view shows the no-function toast.
            ItemDashboard item = null;
            boolean isNoFunction = false;

            int rId = v.getId();

            switch (rId) {
                case R.id.include_head_bar_rlLeft:
                    //go back button
                    break;
                case R.id.dashboard_main_llItem1:
                    // Cell n reads position n-1; cells past the end of dashboardItems are left
                    // INVISIBLE by setView and refreshItems, and invisible views do not receive
                    // taps.
                    item = (ItemDashboard) dashboardItems.get(0);
                    break;
                case R.id.dashboard_main_llItem2:
                    item = (ItemDashboard) dashboardItems.get(1);
                    break;
                case R.id.dashboard_main_llItem3:
                    item = (ItemDashboard) dashboardItems.get(2);
                    break;
                case R.id.dashboard_main_llItem4:
                    item = (ItemDashboard) dashboardItems.get(3);
                    break;
                case R.id.dashboard_main_llItem5:
                    item = (ItemDashboard) dashboardItems.get(4);
                    break;
                case R.id.dashboard_main_llItem6:
                    item = (ItemDashboard) dashboardItems.get(5);
                    break;
                case R.id.dashboard_main_llItem7:
                    item = (ItemDashboard) dashboardItems.get(6);
                    break;
                case R.id.dashboard_main_llItem8:
                    item = (ItemDashboard) dashboardItems.get(7);
                    break;
                case R.id.dashboard_main_llItem9:
                    item = (ItemDashboard) dashboardItems.get(8);
                    break;
                case R.id.dashboard_main_llItem10:
                    item = (ItemDashboard) dashboardItems.get(9);
                    break;
                case R.id.dashboard_main_llItem11:
                    item = (ItemDashboard) dashboardItems.get(10);
                    break;
                case R.id.dashboard_main_llItem12:
                    item = (ItemDashboard) dashboardItems.get(11);
                    break;
                default:
                    isNoFunction = true;
                    break;

            }
            if (item != null) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // Extras depend on the target class: the customer-history list gets the
                // customer-query flag on and equipment off, the equipment query gets both on, and
                // signing_list gets the push fields; other targets receive only the node code.
                if (item.getPrefKey().getClassItem().equals(custhist_list.class)) {
                    bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
                    bundle.putBoolean("BUNDLE_IS_EQU_QUERY", false);
                } else if (item.getPrefKey().getClassItem().equals(signing_list.class)) {
                    if (!isEmptyString(pushType)) {
                        bundle.putString("BUNDLE_PUSH_TYPE", pushType);
                        bundle.putString("BUNDLE_FORM_ID", formId);
                        bundle.putString("BUNDLE_DOC_ID", docId);
                    }
                } else if (item.getPrefKey().getClassItem().equals(equipment_data_query.class)) {
                    bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
                    bundle.putBoolean("BUNDLE_IS_EQU_QUERY", true);
                }
                // Every target receives the node code that initItem stored for its cell, whichever
                // branch above ran.
                bundle.putString("BUNDLE_NODE_CODE", item.getPrefKey().getNode_code());
                // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
                // instance of the target in the task instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                intent.setClass(dashboard_main.this, item.getPrefKey().getClassItem());
                // The node's activity id is the request code; onActivityResult only traces it and
                // branches on resultCode alone.
                startActivityForResult(intent, item.getPrefKey().getActivity_id());
            } else {
                if (isNoFunction) {
                    showToast(getResources().getString(R.string.src_uti_msgNoFunction));
                }
            }


        }

    };

    //------ Jump Activity Result area ------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        boolean isUserChange = false;
        // Only result codes 996 and 998 are acted on; any other code, including RESULT_OK and
        // RESULT_CANCELED, goes straight to super.
        switch (resultCode) {
            case 996:
                if (data != null) {
                    //parser data
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
                // The result is forwarded only when the child reported a user change, and then in
                // a fresh intent carrying just that flag, so other extras in data are dropped.
                // Example: null data, or data with BUNDLE_IS_USER_CHANGE=false, leaves the
                // dashboard open.
                if (isUserChange) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    intent.putExtras(bundle);
                    goBack(activityContext, intent, sNowNodeCode, 996);
                }
                break;
            case 998:
                // Logged out in a child screen (settings): the first node under it returns to the login.
                goBack(activityContext, data, sNowNodeCode, 998);
                break;
        }

        // super runs after the switch for every result code, so base handling also sees 996 and
        // 998.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Save the value when the system goes into the background
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Always written as true after super, so any recreation from saved state sets sysDestroyed
        // in getCacheData.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }

    //Get the value saved when the system goes into the background
    private void getCacheData(Bundle cacheData) {
        // Called from onCreate only when savedInstanceState is non-null; without the key,
        // sysDestroyed keeps its false default.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        //IsSysDestroy
        if (cacheData.containsKey("BUNDLE_IsSysDestroy"))
            sysDestroyed = cacheData.getBoolean("BUNDLE_IsSysDestroy");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy=" + sysDestroyed);
    }

    private void initData() {

    }

    /**
     * Pairs the node list from getJiugongIcon with ItemDashboardKey values by position. The loop
     * runs once per key, so nodes beyond the key count are dropped, and keys beyond the node count
     * become placeholders that are not added. Example: 3 keys and 5 nodes give 3 items; 5 keys and
     * 3 nodes give 3 items, and 2 placeholders are left out of dashboardItems.
     */
    private void initItem() {
        String node_code;
        NodeUtility.emFunctionNode nodeFunction;
        List<ItemAppNode> items = getJiugongIcon(activityContext, sNowNodeCode);


        ItemDashboard.ItemDashboardKey[] prefkeys = ItemDashboard.ItemDashboardKey.values();
        ItemDashboard item;
        for (int index = 0; index < prefkeys.length; index++) {
            item = new ItemDashboard(prefkeys[index], index);

            if (index < items.size()) {
                node_code = items.get(index).getItemValue(ItemAppNode.JsonKey.node_code);
                // The node's function string becomes an emFunctionNode, which supplies the target
                // class, grid icon, label resource and request code later read by the click
                // listener and refreshItems.
                nodeFunction = NodeUtility.emFunctionNode.getFunctionNode(items.get(index).getItemValue(ItemAppNode.JsonKey.node_function));

                item.getPrefKey().setNode_code(node_code);
                item.getPrefKey().setClassItem(nodeFunction.getAppClass());
                item.getPrefKey().setGridDrawableId(nodeFunction.getJImage1());
                item.getPrefKey().setStringId(nodeFunction.getSimpleName());
                item.getPrefKey().setActivity_id(nodeFunction.getActivity_id());
                item.getPrefKey().setIsShow(true);
                // isShow has just been set to true, so every item built in this branch is added,
                // keeping list positions equal to node positions.
                if (item.getPrefKey().isShow) {
                    dashboardItems.add(item);
                }


            } else {
                // Placeholder values for a key without a node; the item is not added, so the grid
                // never shows it.
                item.getPrefKey().setNode_code("");
                item.getPrefKey().setClassItem(null);
                item.getPrefKey().setGridDrawableId(R.drawable.icon2);
                item.getPrefKey().setStringId(R.string.app_name);
                item.getPrefKey().setIsShow(false);
            }


        }
    }

    /**
     * All twelve cells share itemClickListener, which dispatches on the view id. Must run after
     * setView, since these fields are null until then.
     */
    private void setListener() {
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

    /**
     * Looks up every grid view, collapses the four rows with GONE and hides the twelve cells with
     * INVISIBLE, then lets refreshItems reveal only what dashboardItems fills. INVISIBLE keeps a
     * cell's space, so a partly filled row keeps its layout.
     */
    private void setView() {
        mainLayout1 = (LinearLayout) findViewById(R.id.dashboard_main_llMain1);
        mainLayout2 = (LinearLayout) findViewById(R.id.dashboard_main_llMain2);
        mainLayout3 = (LinearLayout) findViewById(R.id.dashboard_main_llMain3);
        mainLayout4 = (LinearLayout) findViewById(R.id.dashboard_main_llMain4);
        itemIcon1 = (ImageView) findViewById(R.id.dashboard_main_ivItem1);
        itemIcon2 = (ImageView) findViewById(R.id.dashboard_main_ivItem2);
        itemIcon3 = (ImageView) findViewById(R.id.dashboard_main_ivItem3);
        itemIcon4 = (ImageView) findViewById(R.id.dashboard_main_ivItem4);
        itemIcon5 = (ImageView) findViewById(R.id.dashboard_main_ivItem5);
        itemIcon6 = (ImageView) findViewById(R.id.dashboard_main_ivItem6);
        itemIcon7 = (ImageView) findViewById(R.id.dashboard_main_ivItem7);
        itemIcon8 = (ImageView) findViewById(R.id.dashboard_main_ivItem8);
        itemIcon9 = (ImageView) findViewById(R.id.dashboard_main_ivItem9);
        itemIcon10 = (ImageView) findViewById(R.id.dashboard_main_ivItem10);
        itemIcon11 = (ImageView) findViewById(R.id.dashboard_main_ivItem11);
        itemIcon12 = (ImageView) findViewById(R.id.dashboard_main_ivItem12);
        circleIcon1 = (ImageView) findViewById(R.id.dashboard_main_ivCircle1);
        circleIcon2 = (ImageView) findViewById(R.id.dashboard_main_ivCircle2);
        circleIcon3 = (ImageView) findViewById(R.id.dashboard_main_ivCircle3);
        circleIcon4 = (ImageView) findViewById(R.id.dashboard_main_ivCircle4);
        circleIcon5 = (ImageView) findViewById(R.id.dashboard_main_ivCircle5);
        circleIcon6 = (ImageView) findViewById(R.id.dashboard_main_ivCircle6);
        circleIcon7 = (ImageView) findViewById(R.id.dashboard_main_ivCircle7);
        circleIcon8 = (ImageView) findViewById(R.id.dashboard_main_ivCircle8);
        circleIcon9 = (ImageView) findViewById(R.id.dashboard_main_ivCircle9);
        circleIcon10 = (ImageView) findViewById(R.id.dashboard_main_ivCircle10);
        circleIcon11 = (ImageView) findViewById(R.id.dashboard_main_ivCircle11);
        circleIcon12 = (ImageView) findViewById(R.id.dashboard_main_ivCircle12);
        itemLabel1 = (TextView) findViewById(R.id.dashboard_main_tvItem1);
        itemLabel2 = (TextView) findViewById(R.id.dashboard_main_tvItem2);
        itemLabel3 = (TextView) findViewById(R.id.dashboard_main_tvItem3);
        itemLabel4 = (TextView) findViewById(R.id.dashboard_main_tvItem4);
        itemLabel5 = (TextView) findViewById(R.id.dashboard_main_tvItem5);
        itemLabel6 = (TextView) findViewById(R.id.dashboard_main_tvItem6);
        itemLabel7 = (TextView) findViewById(R.id.dashboard_main_tvItem7);
        itemLabel8 = (TextView) findViewById(R.id.dashboard_main_tvItem8);
        itemLabel9 = (TextView) findViewById(R.id.dashboard_main_tvItem9);
        itemLabel10 = (TextView) findViewById(R.id.dashboard_main_tvItem10);
        itemLabel11 = (TextView) findViewById(R.id.dashboard_main_tvItem11);
        itemLabel12 = (TextView) findViewById(R.id.dashboard_main_tvItem12);
        itemLayout1 = (LinearLayout) findViewById(R.id.dashboard_main_llItem1);
        itemLayout2 = (LinearLayout) findViewById(R.id.dashboard_main_llItem2);
        itemLayout3 = (LinearLayout) findViewById(R.id.dashboard_main_llItem3);
        itemLayout4 = (LinearLayout) findViewById(R.id.dashboard_main_llItem4);
        itemLayout5 = (LinearLayout) findViewById(R.id.dashboard_main_llItem5);
        itemLayout6 = (LinearLayout) findViewById(R.id.dashboard_main_llItem6);
        itemLayout7 = (LinearLayout) findViewById(R.id.dashboard_main_llItem7);
        itemLayout8 = (LinearLayout) findViewById(R.id.dashboard_main_llItem8);
        itemLayout9 = (LinearLayout) findViewById(R.id.dashboard_main_llItem9);
        itemLayout10 = (LinearLayout) findViewById(R.id.dashboard_main_llItem10);
        itemLayout11 = (LinearLayout) findViewById(R.id.dashboard_main_llItem11);
        itemLayout12 = (LinearLayout) findViewById(R.id.dashboard_main_llItem12);


        mainLayout1.setVisibility(View.GONE);
        mainLayout2.setVisibility(View.GONE);
        mainLayout3.setVisibility(View.GONE);
        mainLayout4.setVisibility(View.GONE);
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
        // Needs dashboardItems filled, which is why onCreate calls initItem before setView.
        refreshItems();
        // The menu bar is set up for the same node code that initItem used for the grid.
        setMenuBar(activityContext, sNowNodeCode, false);

    }

    // Shows the badge circle only for the settings item, when the database reports one
    private void updateCircle(ItemDashboard item, int index) {
        boolean show = false;

        // Each check guards the next dereference. Items whose class is not setting_list, including
        // null classes, keep show false, and the database is queried only for the settings item.
        if (item != null && item.getPrefKey() != null && item.getPrefKey().getClassItem() != null && item.getPrefKey().getClassItem().equals(setting_list.class)) {
            show = AppUtility.baseDBHelper.isAnnouncementUnread("");
        }

        ImageView ivIcon = null;
        // Index i selects badge view i+1; an index of 12 or more matches no view and is ignored,
        // as in refreshItems, which fills only twelve cells.
        switch (index) {
            case 0:
                ivIcon = circleIcon1;
                break;
            case 1:
                ivIcon = circleIcon2;
                break;
            case 2:
                ivIcon = circleIcon3;
                break;
            case 3:
                ivIcon = circleIcon4;
                break;
            case 4:
                ivIcon = circleIcon5;
                break;
            case 5:
                ivIcon = circleIcon6;
                break;
            case 6:
                ivIcon = circleIcon7;
                break;
            case 7:
                ivIcon = circleIcon8;
                break;
            case 8:
                ivIcon = circleIcon9;
                break;
            case 9:
                ivIcon = circleIcon10;
                break;
            case 10:
                ivIcon = circleIcon11;
                break;
            case 11:
                ivIcon = circleIcon12;
                break;
            default:
                //do nothing
                break;
        }
        if (ivIcon != null) {

            if (show) {
                ivIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the cell layout when it is
                // hidden on a later refresh.
                ivIcon.setVisibility(View.INVISIBLE);
            }
        }

    }


    /**
     * Makes rows visible for the current item count and writes each item's icon and label into its
     * cell. It only turns views on, never off, and is called both from setView and from the
     * RefreshCircle receiver.
     */
    private void refreshItems() {
        if (dashboardItems != null) {
            // three items per row
            int rows = (int) Math.ceil(dashboardItems.size() / 3.0);
            // The cases fall through on purpose, so 3 rows shows rows 3, 2 and 1; a count outside
            // 1 to 4 matches no case.
            switch (rows) {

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
            // Position index fills cell index+1; positions past 11 fall to default and only reach
            // updateCircle, which ignores them too.
            for (int index = 0; index < dashboardItems.size(); index++) {
                switch (index) {
                    case 0:
                        itemIcon1.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel1.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        itemIcon2.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel2.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        itemIcon3.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel3.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        itemIcon4.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel4.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        itemIcon5.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel5.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout5.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        itemIcon6.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel6.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout6.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        itemIcon7.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel7.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout7.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        itemIcon8.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel8.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout8.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        itemIcon9.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel9.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout9.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        itemIcon10.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel10.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout10.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        itemIcon11.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel11.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout11.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        itemIcon12.setImageResource(((ItemDashboard) dashboardItems.get(index)).getPrefKey().gridDrawableId);
                        itemLabel12.setText(((ItemDashboard) dashboardItems.get(index)).getPrefKey().stringId);
                        itemLayout12.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Runs for every item, so the badge state is recomputed on each refresh, not only
                // when the grid is first built.
                updateCircle((ItemDashboard) dashboardItems.get(index), index);

            }


        }

    }


    //======================== APP System method ==========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_main);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        // The cast assumes the application object is an AppMain; otherwise it throws
        // ClassCastException.
        appInstance = (AppMain) getApplicationContext();
        //get intent
        launchIntent = getIntent();
        //Get the parameters passed by another Activity
        launchExtras = getIntent().getExtras();
        activityContext = this;

        //Restore Stored Information from the Bundle When Returning to This Activity
        if (savedInstanceState != null) getCacheData(savedInstanceState);
        //get parameters
        if (launchExtras != null) {
            // Each push key is copied only when present, so missing keys keep the empty-string
            // defaults that the click listener tests.
            if (launchExtras.containsKey("BUNDLE_PUSH_TYPE"))
                pushType = launchExtras.getString("BUNDLE_PUSH_TYPE");
            if (launchExtras.containsKey("BUNDLE_FORM_ID"))
                formId = launchExtras.getString("BUNDLE_FORM_ID");
            if (launchExtras.containsKey("BUNDLE_DOC_ID"))
                docId = launchExtras.getString("BUNDLE_DOC_ID");
        }

        // The head bar's left button is wired to itemClickListener too, and its
        // include_head_bar_rlLeft case does nothing.
        initHeadBar(itemClickListener, R.string.menu_Dashboard, false, false);


        IntentFilter filter = new IntentFilter();
        filter.addAction("RefreshCircle");
        // Android 13 (TIRAMISU) added the export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // keeps other apps from delivering RefreshCircle here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
        // initItem, setView and setListener must run in this order: the list feeds refreshItems
        // inside setView, and setView fills the view fields that setListener uses.
        initItem();
        //SetView UI
        setView();
        //set Listener
        setListener();
        //Data
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only on creation, passing the user's upw_expiry_days
        // permission value to the inherited showPwRemideDialog before super.onResume.
        showPwRemideDialog(getUserPermissionValue(ItemPermission.PermissionKey.upw_expiry_days));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the single registerReceiver call in onCreate; both happen once per instance, so
        // the pair stays balanced.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }


    @Override
    protected boolean handleBackPressed() {
        // Back is handed to AppUtility.EndApp with this activity instead of the base class's
        // default back handling.
        AppUtility.EndApp(this, true);//BACK Event
        return true;//handle BACK Event
    }

}
