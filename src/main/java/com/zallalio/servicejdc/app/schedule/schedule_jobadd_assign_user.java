/*
 * Runs a picker screen where users are chosen for a job assignment, either from a flat user list
 * or grouped by department, project or group. Lists arrive through the AppMain cache, keyed by TAG
 * and the activity level, while the launching intent carries only flags and a title. onCreate
 * restores saved state, then initItem loads the lists, setView binds the views, setListener wires
 * events and initData renders. showData rebuilds the adapter whenever the tab or grouping changes.
 * Tapping a group opens schedule_jobadd_assign_user_list with a cached subset, and the chosen
 * users return to the caller sorted and gzip+Base64 encoded under result code 118.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.AssignListBuilder;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Relies on AppBaseActivity for iActivityLevel, iActivityLevelNext, the header views (tvHeadTitle,
 * rlRight, ivHeadRight, tvRight), initHeadBar, startLogin, hideSoftInputWindow and the goBack
 * overload with a node code and result code.
 */
public class schedule_jobadd_assign_user extends AppBaseActivity{
    /**
     * Extra key for the serialized selection list. returnUserBack writes it into the result intent
     * and onActivityResult reads it from the list screen; the value is gzip+Base64 text when
     * BUNDLE_IS_COMPRESS is true.
     */
    public static final String BUNDLE_SELECT_RETURN = "BUNDLE_SELECT_RETURN";
    /**
     * Keys 49 to 51 hold the three enum states written in onSaveInstanceState and read back by
     * getCacheData after the system recreates the activity.
     */
    public static final String BUNDLE_UserOrderBy = "BUNDLE_UserOrderBy";
    public static final String BUNDLE_ActionType = "BUNDLE_ActionType";
    public static final String BUNDLE_TabAction = "BUNDLE_TabAction";
    /**
     * Keys 52 to 56 are the tid values of cached ItemAppTransation entries; initItem,
     * getCacheData, saveCacheWhenSystemRelease and callNextUserSelect must all use the same
     * strings, which are matched ignoring case.
     */
    public static final String BUNDLE_ItemListData_PROJECT = "BUNDLE_ItemListData_PROJECT";
    public static final String BUNDLE_ItemListData_DEPT = "BUNDLE_ItemListData_DEPT";
    public static final String BUNDLE_ItemListData_GROUP = "BUNDLE_ItemListData_GROUP";
    public static final String BUNDLE_ItemListData_Assign = "BUNDLE_ItemListData_Assign";
    public static final String BUNDLE_ItemAssignList = "BUNDLE_ItemAssignList";
    public static final String BUNDLE_ActivityTitle = "BUNDLE_ActivityTitle";
    /**
     * When true, a row tap returns or drills down at once instead of toggling, and setView hides
     * the selected tab, the confirm button and select-all.
     */
    public static final String BUNDLE_IsSingle = "BUNDLE_IsSingle";
    public static final String BUNDLE_IS_COMPRESS = "BUNDLE_IS_COMPRESS";
    /**
     * Read from the launching intent and copied unchanged into the result in returnUserBack.
     */
    public static final String BUNDLE_IS_ASK_TO = "BUNDLE_IS_ASK_TO";
    // 目前類別名稱
	public final static String TAG = "schedule_jobadd_assign_user";
	// AppMain
	private AppMain appMain;
    // AlertDialog
    private AlertDialogHelper alertDialogHelper;
    //Adapter
    private schedule_jobadd_assign_user_Adapter aList_data;
    // 傳值用
	private Bundle bundle;
	private Intent intent;
    private Context mContext;
    private Dialog alertdig;
    private AssignListBuilder.AssignListData categorized;

    // 背景資源
    private int[] arySelectType = new int[] {
            R.drawable.icon_uncheck,
            R.drawable.icon_checked,
            R.drawable.icon_select_same
    };
    /**
     * The ordinal (0 to 3) is passed to the adapter's orderbyField as the sort field, so
     * reordering these constants changes which field each sort icon sorts by.
     */
    public enum emUserOrderBy {
        by_user,
        by_dept,
        by_project,
        by_group
    }

    /**
     * action_orderby shows the list chosen by nowActionType; selected_user shows only users
     * already marked selected in the full user list.
     */
    public enum emTabAction {
        action_orderby,
        selected_user,
    }

    /**
     * iKey is the value stored as the key of each sort-menu item and parsed back in
     * handler_ActionType; iCodeString is the label resource shown in that menu and on btnOrderby.
     */
    public enum emActionType {
        by_user(0,R.string.order_by_user),
        by_dept(1,R.string.order_by_dept),
        by_project(2,R.string.order_by_project),
        by_group(3, R.string.order_by_group);

        private int iKey;

        private int iCodeString;

        emActionType(int iKey , int iCodeString) {
            this.iCodeString = iCodeString;
            this.iKey = iKey;
        }


        /**
         * Linear search over the constants; an unmatched key falls back to by_user, for example
         * key 7 gives by_user.
         */
        public static emActionType getActionType(int iKey) {
            for (emActionType item : emActionType.values()) {
                if (item.getKey() == iKey) {
                    return item;
                }
            }
            return by_user;
        }

        public int getKey() {
            return iKey;
        }

        /**
         * Enum constants are shared process-wide, so changing a key here also changes later
         * getActionType lookups and menu items built after the change.
         */
        public void setKey(int iKey) {
            this.iKey = iKey;
        }

        public int getCodeString() {
            return iCodeString;
        }

        public void setCodeString(int iCodeString) {
            this.iCodeString = iCodeString;
        }
    }
    /**
     * The select-all state last reported by the adapter; it is handed back to setSelectAll on a
     * select-all tap so the adapter decides the next state. It starts at 0, which selects the
     * unchecked icon.
     */
    private int iSelectAllType = 0;
    private List<ItemAssignList> lstItemAssignList;
    // 需處理二次選擇的ItemListData子項目
    private List<ItemListData> lstItemListData_JobAssign;
    /**
     * The full user list. Every adapter receives it as its source, and the selected_user tab
     * filters it through ItemListData.getSelectItem.
     */
    private List<ItemListData> lstItemListData_AllUser;
    /**
     * Department rows; when the cache has none, initItem builds them from the assign, project and
     * group lists.
     */
    private List<ItemListData> lstItemListData_DEPT;
    private List<ItemListData> lstItemListData_PROJECT;
    private List<ItemListData> lstItemListData_GROUP;
    private List<ItemListData> lstItemListData_ActionType; // 排序方式選單資料
    private ListView lvListData;

    private EditText edtFilter;
    private Button btnOrderby, btnSelected;
    private RelativeLayout rlOrderby, rlSelected;
    private LinearLayout llUserOrderBy, llSelectAll, llSelectOrderLine;
    private ImageView ivOrderBy, ivSelectAll;
    private ImageView ivOrderByUser, ivOrderByGroup, ivOrderByProject, ivOrderByDept;
    /**
     * Set only from the launching extras in initItem; false means multi-select with a confirm
     * button.
     */
    private boolean isSingle = false;
    private boolean isAskTo;
    private String sActivityTitle = "";
    /**
     * Set by getCacheData when the saved state marks a system destroy. It makes initItem skip the
     * normal cache, and clearSystemReleaseCache resets it after the first render.
     */
    private boolean isSysRecovery = false;

    /**
     * Defaults for a fresh start; getCacheData overwrites them from the saved state before
     * initData uses them.
     */
    private emTabAction nowTabAction = emTabAction.action_orderby;
    private emActionType nowActionType = emActionType.by_user;
    private emUserOrderBy nowUserOrderBy = emUserOrderBy.by_user;

    private static final String KEYWORD_TYPE = "custhist";
    private static final int ROW = 5;
    private boolean isClear = false;
    /**
     * The adapter calls this for a grouped row's next-level action, opening the user list of that
     * department, project or group.
     */
    private schedule_jobadd_assign_user_Adapter.schedule_jobadd_assign_user_AdapterListener mAdapterListener = new schedule_jobadd_assign_user_Adapter.schedule_jobadd_assign_user_AdapterListener() {
        @Override
        public void onNextItemClick(ItemListData itemListData) {
            callNextUserSelect(itemListData);
        }
    };

    // 重新登入結果處理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            // Only code 10002, the relogin result, is handled. A failure status or non-empty
            // message goes to startLogin and stops; a clean success clears the relogin flag and
            // redraws the list.
            if (message.what == 10002) {
                boolean isSucc = bundle.getBoolean("AsyncStatus");
                bundle.getBoolean("AsyncNoNetwork");
                String sMsg = bundle.getString("AsyncErrMsg");
                String sData = bundle.getString("AsyncData");
                if (isSucc) {
                    InfoLoginApp infoLogin = InfoLoginApp.convStringToItem(sData);
                    boolean blnIsOtherLogin;
                    if (infoLogin != null) {
                        // Status "0" is success and stores the login parameters. Any other status
                        // keeps the server message, and status -2 is flagged as a login from
                        // elsewhere.
                        if (!infoLogin.getStatus().equalsIgnoreCase("0")) {
                            blnIsOtherLogin = infoLogin.getStatus().equalsIgnoreCase("-2");
                            sMsg = infoLogin.getMsg();
                        } else {
                            setLogin_SuccParam(infoLogin);
                            setCanAttachFileFlag(infoLogin.getCan_attach_file());
                            setIsLoginSucc(true);
                            blnIsOtherLogin = false;
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + sMsg);
                        // With no parsable login info and an empty error text, the default login
                        // error is used, so this branch always reaches startLogin.
                        if (sMsg.equalsIgnoreCase("")) {
                            sMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        blnIsOtherLogin = false;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                    // A non-empty message means login did not succeed, so control passes to the
                    // login screen and the list is not redrawn.
                    if (!isEmptyString(sMsg)) {
                        startLogin(schedule_jobadd_assign_user.this, sMsg, blnIsOtherLogin, sData);
                        return;
                    }
                    setIsRunReLogin(false);
                    showData();
                }
            }
        }
    };


    /**
     * The active tab gets the highlighted background and white text, and the other tab is reset.
     * Both buttons are always set, so switching in either direction is consistent.
     */
    private void changeTabActionStyle(emTabAction eType){
        switch (eType) {
            case action_orderby:
                btnOrderby.setBackground(getResources().getDrawable(R.drawable.task_item_on));
                btnSelected.setBackground(getResources().getDrawable(R.drawable.task_item));
                btnOrderby.setTextColor(getResources().getColor(R.color.White));
                btnSelected.setTextColor(getResources().getColor(R.color.C00689F));
                break;
            case selected_user:
                btnOrderby.setBackground(getResources().getDrawable(R.drawable.task_item));
                btnSelected.setBackground(getResources().getDrawable(R.drawable.task_item_on));
                btnOrderby.setTextColor(getResources().getColor(R.color.C00689F));
                btnSelected.setTextColor(getResources().getColor(R.color.White));

                break;
        }
    }
    /**
     * The button for the current order is disabled and the rest enabled. This marks the active
     * order and stops a disabled view from firing its click listener again.
     */
    private void changeUserOrderByStyle(emUserOrderBy eType){
        switch (eType) {
            case by_user:
                ivOrderByUser.setEnabled(false);
                ivOrderByDept.setEnabled(true);
                ivOrderByProject.setEnabled(true);
                ivOrderByGroup.setEnabled(true);
                break;
            case by_dept:
                ivOrderByUser.setEnabled(true);
                ivOrderByDept.setEnabled(false);
                ivOrderByProject.setEnabled(true);
                ivOrderByGroup.setEnabled(true);

                break;
            case by_project:
                ivOrderByUser.setEnabled(true);
                ivOrderByDept.setEnabled(true);
                ivOrderByProject.setEnabled(false);
                ivOrderByGroup.setEnabled(true);

                break;
            case by_group:
                ivOrderByUser.setEnabled(true);
                ivOrderByDept.setEnabled(true);
                ivOrderByProject.setEnabled(true);
                ivOrderByGroup.setEnabled(false);

                break;
        }

    }
	/** 覆寫手機Back鍵 */
	@Override
	protected boolean handleBackPressed() {
		// 傳回前一頁
		goBack();
		// Returning true tells the base class the back press is consumed after cancelling.
		return true;
	}

	/**
	 * Writes the flag that getCacheData uses to detect recreation, plus the three enum states. The
	 * lists themselves go to the AppMain recovery cache instead of the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle _Bundle) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(_Bundle);
        _Bundle.putBoolean("BUNDLE_IsSysDestroy", true);
        _Bundle.putSerializable(BUNDLE_ActionType, nowActionType);
        _Bundle.putSerializable(BUNDLE_TabAction, nowTabAction);
        _Bundle.putSerializable(BUNDLE_UserOrderBy, nowUserOrderBy);

		// 將資料暫存TransationApp
        saveCacheWhenSystemRelease();

	}

	@Override
	protected void onResume() {
		super.onResume();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View vObj) {
            switch (vObj.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                // Confirm collects every selected user from the current adapter and returns them.
                // Without an adapter it cancels like the back button.
                case R.id.include_head_bar_rlRight:
                    if (aList_data != null) {
                        List<ItemListData> list_data = aList_data.getAllSelectedUser();
                        returnUserBack(list_data);
                    } else {
                        goBack();
                    }
                    break;

                // Passes the last select-all state so the adapter computes the next one, then
                // refreshes the count label and icon.
                case R.id.schedule_jobadd_assign_user_ivSelectAll:
                case R.id.schedule_jobadd_assign_user_llSelectAll:
                    aList_data.setSelectAll(iSelectAllType);
                    setSelectedObject();
                    break;
                case R.id.schedule_jobadd_assign_user_ivOrderByUser:
                    setUserOrderBy(emUserOrderBy.by_user);
                    break;
                case R.id.schedule_jobadd_assign_user_ivOrderByDept:
                    setUserOrderBy(emUserOrderBy.by_dept);
                    break;
                case R.id.schedule_jobadd_assign_user_ivOrderByProject:
                    setUserOrderBy(emUserOrderBy.by_project);
                    break;
                case R.id.schedule_jobadd_assign_user_ivOrderByGroup:
                    setUserOrderBy(emUserOrderBy.by_group);
                    break;
                // Tapping the order-by tab while it is already active opens the grouping menu; see
                // setTabAction.
                case R.id.schedule_jobadd_assign_user_btnOrderby:
                case R.id.schedule_jobadd_assign_user_rlOrderby:
                    setTabAction(emTabAction.action_orderby);
                    break;
                case R.id.schedule_jobadd_assign_user_btnSelected:
                case R.id.schedule_jobadd_assign_user_rlSelected:
                    setTabAction(emTabAction.selected_user);
                    break;
            }

        }
    };
    /**
     * The new tab is stored before showData runs, because showData switches on nowTabAction.
     * Re-tapping the active tab rebuilds nothing: action_orderby opens the grouping dialog and
     * selected_user does nothing.
     */
    private void setTabAction(emTabAction eType) {
        emTabAction tmpType = nowTabAction;
        nowTabAction = eType;
        if (tmpType == eType) {
            switch (eType) {
                case selected_user:
                    break;
                case action_orderby:
                    showActionTypeList();
                    break;
            }
        } else {
            changeTabActionStyle(nowTabAction);
            // 切換顯示資料
            showData();

        }

    }

    /**
     * Re-sorts the existing adapter in place by the ordinal field. Before any adapter exists only
     * the style and state change, and showData applies the state later.
     */
    private void setUserOrderBy(emUserOrderBy eType) {
        nowUserOrderBy = eType;
        changeUserOrderByStyle(nowUserOrderBy);
        if (aList_data != null) {
            aList_data.orderbyField(nowUserOrderBy.ordinal());
        }
    }

    /**
     * Expects the launching intent to carry extras, because the bundle field is read without a
     * null check. On a fresh start the lists come from the normal cache slot for this level; on
     * recovery getCacheData has already filled them from the recovery slot.
     */
    private void initItem() {
		// 取得傳值
        if (bundle.containsKey(BUNDLE_IsSingle)) {
            isSingle = bundle.getBoolean(BUNDLE_IsSingle, false);
        }
        if (bundle.containsKey(BUNDLE_ActivityTitle)) {
            sActivityTitle = bundle.getString(BUNDLE_ActivityTitle);
        } else {
            sActivityTitle = getResources().getString(R.string.schedule_jobadd_user_assign);
        }
        if (bundle.containsKey(BUNDLE_IS_ASK_TO)) {
            // Read straight from the intent; the bundle field is those same extras.
            isAskTo = getIntent().getBooleanExtra(BUNDLE_IS_ASK_TO, false);
        }

        if (!isSysRecovery) {
            // 取得暫存資料
            List<ItemAppTransation> lstTmpTrans = appMain.getCacheDataByType(TAG, false, iActivityLevel);
            // Entries with an unknown tid are ignored, and a repeated tid overwrites the earlier
            // list.
            for (ItemAppTransation item : lstTmpTrans) {
                if (item.getTid().equalsIgnoreCase("BUNDLE_ItemListData_JOB_ASSIGN")) {
                    lstItemListData_JobAssign = ItemListData.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemAssignList)) {
                    lstItemAssignList = ItemAssignList.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemListData_Assign)) {
                    lstItemListData_AllUser = ItemListData.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemListData_GROUP)) {
                    lstItemListData_GROUP = ItemListData.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemListData_PROJECT)) {
                    lstItemListData_PROJECT = ItemListData.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemListData_DEPT)) {
                    lstItemListData_DEPT = ItemListData.convStringToList(item.getTdata());
                }
            }
            // 無部門資料時由指派清單產生
            if (lstItemListData_DEPT == null||lstItemListData_DEPT.isEmpty()) {
                // Only the orgItems part of the built result is kept as the department rows.
                lstItemListData_DEPT = AssignListBuilder.buildDeptAssignList(mContext, lstItemAssignList, lstItemListData_PROJECT, lstItemListData_GROUP).orgItems;
            }
        }
    }
    /**
     * Attaches a tap-to-clear right icon to any EditText; clearing the filter field also resets
     * the adapter filter to an empty string.
     */
    private void setClearButton(final EditText mEditView) {
        mEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText mText = (EditText) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Index 2 of getCompoundDrawables is the right drawable (order: left, top,
                        // right, bottom), so without a right icon taps are ignored.
                        if (mText.getCompoundDrawables()[2] != null) {
                            // A tap counts only inside the right padding. For example, with width
                            // 400 and total right padding 60, x must be between 340 and 400.
                            if (event.getX() > mText.getWidth() - mText.getTotalPaddingRight() && event.getX() < mText.getWidth()) {
                                isClear = true;
                                mText.setText("");
                                if (v.getId() == R.id.schedule_jobadd_assign_user_edtFilter) {
                                    aList_data.filter("");
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returns false so the EditText still handles the touch for focus and cursor
                // placement.
                return false;
            }
        });

        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEditView.isEnabled()) {
                    Drawable img = mEditView.getCompoundDrawables()[2];
                    if (img == null) {
                        img = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    // The icon is shown only while there is text; an empty field removes it, so a
                    // tap on the empty field clears nothing.
                    img = s.length() > 0  ? img : null;
                    mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0], mEditView.getCompoundDrawables()[1],
                            img, mEditView.getCompoundDrawables()[3]);
                }
            }
        });
    }
    /**
     * Order matters here: labels and styles first, then showData builds the adapter. The recovery
     * cache is dropped only after the lists have been used.
     */
    private void initData() {
        btnOrderby.setText(nowActionType.getCodeString());
        changeTabActionStyle(nowTabAction);
        changeUserOrderByStyle(nowUserOrderBy);
        //  產生list 資料
        showData();
        clearSystemReleaseCache();
    }
    private void setListener() {
        btnOrderby.setOnClickListener(objectClickListener);
        btnSelected.setOnClickListener(objectClickListener);
        rlOrderby.setOnClickListener(objectClickListener);
        rlSelected.setOnClickListener(objectClickListener);
        // ivOrderBy has no case in objectClickListener, so its taps fall through the switch.
        ivOrderBy.setOnClickListener(objectClickListener);
        ivSelectAll.setOnClickListener(objectClickListener);
        llSelectAll.setOnClickListener(objectClickListener);
        ivOrderByUser.setOnClickListener(objectClickListener);
        ivOrderByGroup.setOnClickListener(objectClickListener);
        ivOrderByProject.setOnClickListener(objectClickListener);
        ivOrderByDept.setOnClickListener(objectClickListener);

        edtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The right icon becomes the clear icon while text is present and the search icon when
            // empty. The current adapter is then filtered, and the selected count refreshed
            // because the visible rows changed.
            @Override
            public void afterTextChanged(Editable s) {
                if (edtFilter.isEnabled()) {
                    Drawable img;
                    if(s.length() > 0){
                        img = edtFilter.getResources().getDrawable(R.drawable.bi5_blue);
                    } else {
                        img = edtFilter.getResources().getDrawable(R.drawable.search);
                    }
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    edtFilter.setCompoundDrawables(edtFilter.getCompoundDrawables()[0], edtFilter.getCompoundDrawables()[1],
                        img, edtFilter.getCompoundDrawables()[3]);
                }
                String sFilter = edtFilter.getText().toString();
                if (aList_data != null) {
                    aList_data.filter(sFilter);
                    setSelectedObject();
                }

            }
        });

        // 右方圖示點擊清除
        edtFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText mEdit = (EditText) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mEdit.getCompoundDrawables()[2] != null) {
                            if (event.getX() > mEdit.getWidth() - mEdit.getTotalPaddingRight() &&
                                    event.getX() < mEdit.getWidth()) {
                                // Setting empty text fires afterTextChanged, which resets the
                                // filter and swaps back to the search icon.
                                mEdit.setText("");
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

		// 設定focusChangeListener
        edtFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard whenever the filter loses focus.
                if (!hasFocus) {
                    hideSoftInputWindow(mContext, v);
                }
            }
        });

		lvListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInputWindow(mContext, view);
                // Single mode on the flat user list returns a one-element list at once; in grouped
                // modes the tap drills into that group. Multi mode only toggles the row and
                // updates the count.
                if(isSingle){
                    // 單選狀態判斷是否需要再選人員
                     if (nowActionType == emActionType.by_user) {
                         List<ItemListData> ary = new ArrayList<>();
                         ary.add(aList_data.getItem(position));
                         returnUserBack(ary);
                     } else {
                         callNextUserSelect(aList_data.getItem(position));
                     }
                } else {
                    aList_data.setSelect(position);
                    setSelectedObject();
                }
			}

		});
	}

    private void setSelectedObject() {
        // With no adapter both values stay 0, so the tab shows 0 selected and the unchecked icon.
        iSelectAllType = 0;
        int iSelectCount = 0;
        if (aList_data != null) {
            iSelectCount = aList_data.countAllSelectedUser();
            iSelectAllType = aList_data.getSelectAllType();
        }

        // The count is formatted into the tab label; for example 3 selected users fills the format
        // argument with "3".
        btnSelected.setText(getResources().getString(R.string.schedule_jobadd_assing_selected
                ,String.valueOf(iSelectCount)));

        ivSelectAll.setImageDrawable(getResources().getDrawable(arySelectType[iSelectAllType]));

    }
    /** 解決畫面重整問題時的暫存資料 */
    @SuppressWarnings("unchecked")
    private void getCacheData(Bundle _Bundle) {
        // 取得系統 Destroy 值
        if (_Bundle.containsKey("BUNDLE_IsSysDestroy")) {
            // The flag exists only when onSaveInstanceState ran, so its presence marks a system
            // recreation.
            isSysRecovery = _Bundle.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }

        // 取得上次選單動作Index
        if (_Bundle.containsKey(BUNDLE_ActionType)) {
            // The enums were stored as Serializable, so they come back through get and a cast.
            nowActionType = (emActionType) _Bundle.get(BUNDLE_ActionType);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_ActionType = " + nowActionType.getKey());
        }

        // 取得上次選單動作Index
        if (_Bundle.containsKey(BUNDLE_TabAction)) {
            nowTabAction = (emTabAction) _Bundle.get(BUNDLE_TabAction);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_TabAction = " + nowTabAction.name());
        }
        // 取得上次選單動作Index
        if (_Bundle.containsKey(BUNDLE_UserOrderBy)) {
            nowUserOrderBy = (emUserOrderBy) _Bundle.get(BUNDLE_UserOrderBy);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_UserOrderBy = " + nowUserOrderBy.name());
        }
        // 取得暫存資料
        List<ItemAppTransation> lstTmpTrans = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        // Reads the recovery slot (true) that saveCacheWhenSystemRelease wrote for this level,
        // using the same tid mapping as initItem.
        for (ItemAppTransation item : lstTmpTrans) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_ItemListData_JOB_ASSIGN")) {
                lstItemListData_JobAssign = ItemListData.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemAssignList)) {
                lstItemAssignList = ItemAssignList.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemListData_Assign)) {

                lstItemListData_AllUser = ItemListData.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemListData_GROUP)) {
                lstItemListData_GROUP = ItemListData.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemListData_PROJECT)) {
                lstItemListData_PROJECT = ItemListData.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase(BUNDLE_ItemListData_DEPT)) {
                lstItemListData_DEPT = ItemListData.convStringToList(item.getTdata());
            }
        }
    }
    /**
     * Saves the lists in the recovery cache for this level, including the department list, since
     * initItem skips rebuilding it on recovery.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
        // 將資料暫存TransationApp
        List<ItemAppTransation> aTrans = new ArrayList<ItemAppTransation>();
        // 主畫面的Key
        aTrans.add(appMain.createTransaction("BUNDLE_ItemListData_JOB_ASSIGN", ItemListData.convListToString(lstItemListData_JobAssign)));
        aTrans.add(appMain.createTransaction(BUNDLE_ItemAssignList, ItemAssignList.convListToString(lstItemAssignList)));
        aTrans.add(appMain.createTransaction(BUNDLE_ItemListData_Assign, ItemListData.convListToString(lstItemListData_AllUser)));
        aTrans.add(appMain.createTransaction(BUNDLE_ItemListData_GROUP, ItemListData.convListToString(lstItemListData_GROUP)));
        aTrans.add(appMain.createTransaction(BUNDLE_ItemListData_PROJECT, ItemListData.convListToString(lstItemListData_PROJECT)));
        aTrans.add(appMain.createTransaction(BUNDLE_ItemListData_DEPT, ItemListData.convListToString(lstItemListData_DEPT)));

        // Stored under TAG with the recovery flag and current level; clearSystemReleaseCache
        // removes this same slot after the next render.
        appMain.setCacheDataByType(TAG, aTrans, true, iActivityLevel);
    }

	@Override
	protected void onCreate(Bundle bundle) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
		super.onCreate(bundle);
		// 初始化畫面資源
		setContentView(R.layout.schedule_jobadd_assign_user);
        // Kept as the Context for adapters, dialogs and intents created later.
        mContext = this;
		// 初始化app主程式
		appMain = (AppMain) getApplicationContext();

        // new AlertDialogHelper
        alertDialogHelper = new AlertDialogHelper(this);

		// 初始化參數Bundle
		intent = this.getIntent();
		// The field holds the launching extras; inside onCreate the parameter of the same name
		// shadows it.
		this.bundle = getIntent().getExtras();

		// 初始化APP Title BAR
        initHeadBar(objectClickListener, R.string.schedule_jobadd_user_assign, true, true);

        // 取得上次紀錄值
        if (bundle != null) {
            // This is the savedInstanceState parameter, so the restore runs only when the system
            // recreates the activity, and it must run before initItem reads isSysRecovery.
            getCacheData(bundle);
        }

		// 初始化各物件
        initItem();

		// 初始化各物件
        setView();

		// 設定各物件事件
        setListener();
        // 資料render
		initData();

	}

    /**
     * Must run before setListener and initData, which use these views.
     */
    private void setView() {
        edtFilter = (EditText) findViewById(R.id.schedule_jobadd_assign_user_edtFilter);

        btnOrderby = (Button) findViewById(R.id.schedule_jobadd_assign_user_btnOrderby);
        btnSelected = (Button) findViewById(R.id.schedule_jobadd_assign_user_btnSelected);
        rlOrderby = (RelativeLayout) findViewById(R.id.schedule_jobadd_assign_user_rlOrderby);
        rlSelected = (RelativeLayout) findViewById(R.id.schedule_jobadd_assign_user_rlSelected);
        llSelectOrderLine = (LinearLayout) findViewById(R.id.schedule_jobadd_assign_user_llSelectOrderLine);
        llUserOrderBy = (LinearLayout) findViewById(R.id.schedule_jobadd_assign_user_llUserOrderBy);

        llSelectAll = (LinearLayout) findViewById(R.id.schedule_jobadd_assign_user_llSelectAll);
        ivOrderBy = (ImageView) findViewById(R.id.schedule_jobadd_assign_user_ivOrderBy);
        ivSelectAll = (ImageView) findViewById(R.id.schedule_jobadd_assign_user_ivSelectAll);

        ivOrderByUser = (ImageView) findViewById(R.id.schedule_jobadd_assign_user_ivOrderByUser);
        ivOrderByGroup = (ImageView) findViewById(R.id.schedule_jobadd_assign_user_ivOrderByGroup);
        ivOrderByProject = (ImageView) findViewById(R.id.schedule_jobadd_assign_user_ivOrderByProject);
        ivOrderByDept = (ImageView) findViewById(R.id.schedule_jobadd_assign_user_ivOrderByDept);

        lvListData = (ListView) findViewById(R.id.schedule_jobadd_assign_user_lvListData);
        // A caller-supplied title replaces the default header text set in onCreate.
        if (!isEmptyString(sActivityTitle))
            tvHeadTitle.setText(sActivityTitle);

        // Single mode has no confirm step, so the selected tab, the right header action and
        // select-all are hidden. Multi mode swaps the right header icon for a confirm text.
        if (isSingle) {
            rlSelected.setVisibility(View.GONE);
            rlRight.setVisibility(View.INVISIBLE);
            llSelectAll.setVisibility(View.GONE);
        } else {
            ivHeadRight.setVisibility(View.INVISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.btnSure);
        }

    }

    /**
     * Builds the menu once, with one row per emActionType in declaration order and the key stored
     * as text. Later calls reuse it.
     */
    private void showActionTypeList() {
        if (lstItemListData_ActionType == null) {
            lstItemListData_ActionType = new ArrayList<ItemListData>();
            // 產生動作選單list 資料
            for (emActionType itemType : emActionType.values()) {
                ItemListData item = new ItemListData();
                JSONArray jsonSubjectArray = new JSONArray();
                item.setKey(String.valueOf(itemType.getKey()));
                item.setSubject(getResources().getString(itemType.getCodeString()));
                item.setIsSelect(false);
                item.setImageID(-1);
                lstItemListData_ActionType.add(item);
            }
        }
        // Prevents a second dialog while one is showing; handler_ActionType clears alertdig when
        // the dialog closes.
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }
        String title = getResources().getString(R.string.type_order_by);
        DialogFactory factory= new DialogFactory();
        alertdig = factory.createListDialogGravity(mContext,title,lstItemListData_ActionType,handler_ActionType,false,true, Gravity.CENTER);
        alertdig.show();
    }
    /**
     * 2001 carries the chosen menu item as serialized data, and 2004 only closes the dialog. Both
     * null alertdig so the menu can reopen.
     */
    private Handler handler_ActionType = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hideSoftInputWindow();
            // 取出Bundle內容
            Bundle bundle = message.getData();
            switch (message.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    // Item selection
                    String itemlist =bundle.getString("data");
                    ItemListData item = ItemListData.convStringToItem(itemlist);
                    // The stored key is parsed back to its number; for example "2" maps through
                    // getActionType to by_project, and the list is rebuilt for it.
                    int iKey = Integer.valueOf(item.getKey());
                    nowActionType = emActionType.getActionType(iKey);
                    btnOrderby.setText(nowActionType.getCodeString());
                    showData();
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }

        }
    };


    /**
     * Asks the adapter for the users under the tapped row's key. It clears the next level's normal
     * cache, then writes the job-assign list, assign list and that subset under the list screen's
     * TAG and level.
     */
    private void callNextUserSelect(ItemListData itemListData) {
        if (itemListData != null) {
            // 取得使用者選單的子項目資料
            List<ItemListData> aListData = aList_data.getKeyWordUser(itemListData.getKey());
            String itemTitle = itemListData.getShowData();
            appMain.removeCacheDataByType(TAG, false, iActivityLevelNext);

            // 傳值至下頁
            Intent intent = new Intent();
            // 1.暫存物件至appMain
            List<ItemAppTransation> aTrans = new ArrayList<ItemAppTransation>();

            // 主畫面的Key
            aTrans.add(appMain.createTransaction("BUNDLE_ItemListData_JOB_ASSIGN", ItemListData.convListToString(lstItemListData_JobAssign)));
            aTrans.add(appMain.createTransaction(BUNDLE_ItemAssignList, ItemAssignList.convListToString(lstItemAssignList)));
            aTrans.add(appMain.createTransaction(BUNDLE_ItemListData_Assign, ItemListData.convListToString(aListData)));
            // 新增下一頁資料匣
            appMain.setCacheDataByType(schedule_jobadd_assign_user_list.TAG, aTrans, false, iActivityLevelNext);
            // 2.傳遞簡單參數
            Bundle bundle = new Bundle();
            // 目前階層+1
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            bundle.putBoolean(BUNDLE_IsSingle, isSingle);
            bundle.putString(BUNDLE_ActivityTitle, itemTitle);
            intent.putExtras(bundle);
            intent.setClass(mContext, schedule_jobadd_assign_user_list.class);

            // 呼叫新Activity並設定回傳值代號
            startActivityForResult(intent, 521);
        }
    }
	/** 依目前頁籤與排序方式產生列表資料 */
	private void showData() {
        switch (nowTabAction) {
            case action_orderby:
                switch (nowActionType){
                    // The flat view passes the full user list as both rows and source, and keeps
                    // the user sort icons visible with the saved sort field.
                    case by_user:
                        llSelectOrderLine.setVisibility(View.VISIBLE);
                        llUserOrderBy.setVisibility(View.VISIBLE);
                        aList_data = new schedule_jobadd_assign_user_Adapter(mContext,
                                lstItemListData_AllUser, lstItemListData_AllUser, lstItemAssignList,
                                emActionType.by_user,isSingle);
                        lvListData.setAdapter(aList_data);
                        if (aList_data != null) {
                            aList_data.setAdapterListener(mAdapterListener);
                            aList_data.orderbyField(nowUserOrderBy.ordinal());

                        }
                        break;
                    case by_dept:
                        // Single mode hides the whole order line. Multi mode only hides the user
                        // sort icons, leaving their space in place.
                        if (isSingle) {
                            llSelectOrderLine.setVisibility(View.GONE);
                        } else {
                            llUserOrderBy.setVisibility(View.INVISIBLE);
                        }
                        aList_data = new schedule_jobadd_assign_user_Adapter(mContext, lstItemListData_DEPT,
                                lstItemListData_AllUser, lstItemAssignList, emActionType.by_dept,isSingle);
                        lvListData.setAdapter(aList_data);
                        aList_data.setAdapterListener(mAdapterListener);
                        // Grouped lists always sort by field 0.
                        aList_data.orderbyField(0);// 排序
                        break;
                    case by_project:
                        if (isSingle) {
                            llSelectOrderLine.setVisibility(View.GONE);
                        } else {
                            llUserOrderBy.setVisibility(View.INVISIBLE);
                        }
                        aList_data = new schedule_jobadd_assign_user_Adapter(mContext, lstItemListData_PROJECT,
                                lstItemListData_AllUser, lstItemAssignList, emActionType.by_project,isSingle);
                        lvListData.setAdapter(aList_data);
                        aList_data.setAdapterListener(mAdapterListener);
                        aList_data.orderbyField(0);		// 排序
                        break;
                    case by_group:
                        if (isSingle) {
                            llSelectOrderLine.setVisibility(View.GONE);
                        } else {
                            llUserOrderBy.setVisibility(View.INVISIBLE);
                        }
                        aList_data = new schedule_jobadd_assign_user_Adapter(mContext, lstItemListData_GROUP,
                                lstItemListData_AllUser, lstItemAssignList, emActionType.by_group,isSingle);
                        lvListData.setAdapter(aList_data);
                        aList_data.setAdapterListener(mAdapterListener);
                        aList_data.orderbyField(0);		// 排序
                        break;
                }

                break;
            case selected_user:
                // A snapshot of users selected at this moment; the adapter is built on it while
                // still given the full list as source.
                List<ItemListData> lstAllSelected = ItemListData.getSelectItem(lstItemListData_AllUser);

                llUserOrderBy.setVisibility(View.VISIBLE);

                aList_data = new schedule_jobadd_assign_user_Adapter(mContext, lstAllSelected,
                        lstItemListData_AllUser, lstItemAssignList, emActionType.by_user,isSingle);
                lvListData.setAdapter(aList_data);
                if (aList_data != null) {
                    aList_data.orderbyField(nowUserOrderBy.ordinal());
                }
                break;
        }

        // Re-applies the current filter text, so switching tab or grouping keeps the typed filter.
        if (aList_data != null) {
            String sFilter = edtFilter.getText().toString();
            aList_data.filter(sFilter);
        }
        // 檢查已選按鈕顯示
        setSelectedObject();
        return;
	}

    /**
     * Called once the lists are in fields, so later recreations save fresh data instead of reusing
     * an old recovery slot.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    public void goBack() {
        // Returns the launching intent with RESULT_CANCELED, so the caller receives no selection
        // extras.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
    /**
     * The selection is sorted by its first subject, and items whose key was expanded in the
     * job-assign list keep that flag. For example, an expanded item with key "A" there makes the
     * returned item "A" expanded.
     */
    public  void returnUserBack(List<ItemListData> aList_data) {
        boolean isCompress = false;
        Map<String, ItemListData> map_expanded = new HashMap<String,ItemListData>();

        // 記錄已展開的項目
        if (lstItemListData_JobAssign == null) {
            lstItemListData_JobAssign = new ArrayList<>();
        }

        for (ItemListData item :lstItemListData_JobAssign) {
            if (item.getIsExpand()) {
                map_expanded.put(item.getKey(), item);
            }
        }

        // Sorts the passed list in place and returns that same list.
        List<ItemListData> tmpAry = sortData(aList_data ,0);

        for (ItemListData item :tmpAry) {
            if (map_expanded.containsKey(item.getKey())) {
                item.setIsExpand(true);
            }
        }

        String sReturnValue =  ItemListData.convListToString(tmpAry);

        // If compression fails, the plain string is sent with the compress flag false, so the
        // reader must check BUNDLE_IS_COMPRESS.
        try {
            sReturnValue = CompressionUtility.gzipBase64Encode(sReturnValue);
            isCompress = true;
        } catch (IOException e) {
            isCompress = false;
        }

        // 經由intent傳回值
        // 設定回傳值
        intent.putExtra(BUNDLE_SELECT_RETURN, sReturnValue);
        intent.putExtra(BUNDLE_IS_COMPRESS, isCompress);
        intent.putExtra(BUNDLE_IS_ASK_TO, isAskTo);

        // 傳回呼叫端
        setResult(118, intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // 996 from the child: a user-change flag is passed upward with code 996 through the
            // base goBack, otherwise the list is just rebuilt.
            case 996:
                boolean isUserChange = false;
                if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
                if(isUserChange) {
                    Intent return_intent = new Intent();
                    Bundle resultBundle = new Bundle();
                    //使用putExtras回傳資料
                    resultBundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    return_intent.putExtras(resultBundle);
                    //回傳Activity被呼叫時所傳遞過來的request code跟回傳資料
                    goBack(mContext, return_intent,sNowNodeCode ,996);
                } else {
                    showData();

                }

                break;
            // 118 carries a selection from the list screen. In single mode it is forwarded
            // straight to this screen's caller; otherwise it is merged into the current adapter
            // and the count refreshed.
            case 118:
                boolean isCompress = false;
                String sReturnValue = "";
                if (data != null && data.hasExtra(BUNDLE_IS_COMPRESS)) {
                    isCompress = data.getBooleanExtra(BUNDLE_IS_COMPRESS, false);
                }
                if (data != null && data.hasExtra(BUNDLE_SELECT_RETURN)) {
                    sReturnValue = data.getStringExtra(BUNDLE_SELECT_RETURN);
                    if (isCompress) {
                        try {
                            sReturnValue = CompressionUtility.gzipBase64Decode(sReturnValue);
                        } catch (IOException e) {
                        }
                    } else {
                        sReturnValue = "";
                    }

                    List<ItemListData> aListData = ItemListData.convStringToList(sReturnValue);
                    if (isSingle) {
                        returnUserBack(aListData);
                    } else {
                        if (aList_data != null) {
                            aList_data.updateUserData(aListData);
                        }
                        setSelectedObject();
                    }

                }

                break;
        }


        // Runs after the local handling, so the base class sees the result last.
        super.onActivityResult(requestCode, resultCode, data);
    }

	// 排序方法
    private List<ItemListData> sortData(List<ItemListData> data, final int iOrderIndex) {
		// 用來调整 key的 ASCII数据顺序
		Collections.sort(data, new Comparator<ItemListData>() {
			@Override
			public int compare(ItemListData lhs, ItemListData rhs) {
				if (iOrderIndex < lhs.getSubjectList().size() && iOrderIndex < rhs.getSubjectList().size()) {
					String s1 = lhs.getSubjectList().get(iOrderIndex).getSubject();
					String s2 = rhs.getSubjectList().get(iOrderIndex).getSubject();
                    if (s1 != null && s2 != null) {
                        if (s1.equals(s2)) {
                            // Tie example with index 0: ["Amy","Sales"] against ["Amy","Dev"] ties
                            // on "Amy", so compareObject skips index 0 and compares "Sales" with
                            // "Dev", which places Dev first.
                            return compareObject(lhs, rhs, 0, iOrderIndex);
                        } else {
                            return s1.compareTo(s2);
                        }
                    }
				}

				return 0;
			}
		});

		return data;
	}
    /**
     * Walks the subjects from iIndex upward, skipping iExclude, until one pair differs. Running
     * past either list's size or hitting a null subject returns 0, meaning equal.
     */
    private int compareObject(ItemListData lhs, ItemListData rhs, int iIndex, final int iExclude) {
        int i = 0;
        if (iIndex == iExclude) {
            return compareObject(lhs, rhs, iIndex+1, iExclude);
        }

        if (iIndex < lhs.getSubjectList().size() && iIndex < rhs.getSubjectList().size()) {
            String s1 = lhs.getSubjectList().get(iIndex).getSubject();
            String s2 = rhs.getSubjectList().get(iIndex).getSubject();
            if (s1 != null && s2 != null) {
                if (s1.equals(s2)) {
                    return compareObject(lhs, rhs, iIndex+1, iExclude);
                }
                return s1.compareTo(s2);
            }
        }
        return i;
    }

    @Override
    protected void onDestroy() {
        // Only traces; the recovery cache is not cleared here, so a recreation can still read it.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        super.onDestroy();
    }
}
