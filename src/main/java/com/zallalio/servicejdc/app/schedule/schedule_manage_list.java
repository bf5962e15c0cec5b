/*
 * Shows the jobs returned for one query date, sorted, counted per status code and narrowed by a
 * status tab and a search text. On a fresh start, onCreate reads the date from the intent extras
 * and runs the asynchronous job query, whose reply arrives in handler as message 10401. That
 * handler sorts the list and calls refresh, which copies it into alTrack_data and attaches a new
 * adapter. A status of "-2" in either reply starts a re-login, and nowActionStatus records which
 * request to repeat once message 10002 reports success. onSaveInstanceState stores the filter
 * state in the Bundle and the job list in the appMain cache, and getCacheData reads both back so
 * initData can rebuild the screen without a new query.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetJobByDateAndUserAuth;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfoByDateAndUserAuth;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Extends AppBaseActivity, which supplies showLoading, closeLoading, reLoginBack, startLogin,
 * initHeadBar, iActivityLevel and the login flag setters used here.
 */
@Deprecated
public class schedule_manage_list extends AppBaseActivity
{
    /**
     * Besides tracing, TAG is the key under which saveCacheWhenSystemRelease stores the job list
     * in the appMain cache and getCacheData and clearSystemReleaseCache find it.
     */
    private static final String TAG = "schedule_manage_list";
    /**
     * Set when a child activity returns result 102; goBack then passes 102 back to this screen's
     * caller.
     */
    private boolean isEditNote = false;
    private Intent intent;
    private Dialog alertdig;
    /**
     * Created in onCreate with handler, so every request it starts reports back through
     * handleMessage.
     */
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    /**
     * The sorted job list from the last successful query or from the cache. It stays null if
     * neither supplied one, and refresh and countMsgListData accept null as an empty list.
     */
    private List<ItemJobsInfoByDateAndUserAuth> lstItemJobsInfoByDateAndUserAuth;
    private AppAsyncTask.GetJobByDateAndUserAuthTask getJobByDateAndUserAuthTask;
    private AppMain appMain;
    /**
     * Backing list of the adapter. refresh clears and refills it inside a synchronized block on a
     * worker thread rather than replacing the reference.
     */
    private List<ItemJobsInfoByDateAndUserAuth> alTrack_data = new ArrayList<>();
    private schedule_manage_list_Adapter aList_data;
    private TextView headerView;
    /**
     * Marks which request is waiting on a re-login; none means a successful re-login has nothing
     * to repeat.
     */
    public enum NowActionStatus
    {
        getJobByDateAndUserAuth,
        none,
    }
    private NowActionStatus nowActionStatus = NowActionStatus.none;

    private Bundle bundle;
    /**
     * Empty until initItem or getCacheData fills it; getJobByDateAndUserAuthData refuses to query
     * while it is empty.
     */
    private String strQueryDate = "";
    /**
     * "" selects the "all" tab; setTabStatus treats any value other than U, A, P, F or C the same
     * way.
     */
    private String nowTabStatus = "";
    private String nowFilterText = "";
    /**
     * True while the search bar is open, saved so initData can reopen it after a restore.
     */
    private boolean isFilterNow = false;
    /**
     * True only while state restored from a saved Bundle is being applied; clearSystemReleaseCache
     * sets it back to false at the end of initData.
     */
    private boolean isSysRecovery = false;

    /**
     * BUNDLE_QueryDate is the saved-state key for the date, while BUNDLE_QUERY_DATE is the intent
     * extra that initItem reads on a fresh start.
     */
    public static final String BUNDLE_QueryDate = "BUNDLE_QueryDate";
    public static final String BUNDLE_TabStatus = "BUNDLE_TabStatus";
    public static final String BUNDLE_FilterText = "BUNDLE_FilterText";
    public static final String BUNDLE_FilterNow = "BUNDLE_FilterNow";
    public static final String BUNDLE_QUERY_DATE = "BUNDLE_QUERY_DATE";
    /**
     * Transaction id of the serialized job list inside the appMain cache.
     */
    public static final String BUNDLE_QueryDATA = "BUNDLE_QueryDATA";

    private SearchView schSearch;
    private AutoCompleteTextView completeText;
    private LinearLayout llTitle;
    private LinearLayout llSearch;

    private RelativeLayout rlBack, rlClose,rlSearch;
    private HorizontalScrollView hsvStatus;
    private Button btnStatusAll, btnStatusU, btnStatusA, btnStatusP, btnStatusF, btnStatusC;
    private TextView tvMonth;

    private ListView lvListData;


    /**
     * Shared by the head bar's left button, the back area, the search open and close areas and the
     * six status buttons, dispatched by view id.
     */
    private OnClickListener objectClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.schedule_manage_list_rlBack:
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                case R.id.schedule_manage_list_rlSearch:
                    isFilterNow = true;
                    llTitle.setVisibility(View.INVISIBLE);
                    // The title and the search bar share space: opening search hides the title as
                    // INVISIBLE, closing hides the bar as GONE.
                    llSearch.setVisibility(View.VISIBLE);
                    break;
                case R.id.schedule_manage_list_rlClose:
                    isFilterNow = false;
                    llTitle.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    // Clearing the query fires onQueryTextChange with "", which resets
                    // nowFilterText, unfilters the adapter and drops the header row.
                    schSearch.setQuery("", true);
                    break;
                case R.id.schedule_manage_list_query_btnStatusAll:
                    // The empty string picks the "all" tab, whose button setTabStatus disables as
                    // the current one.
                    setTabStatus("");
                    break;
                case R.id.schedule_manage_list_query_btnStatusU:
                    setTabStatus("U");
                    break;
                case R.id.schedule_manage_list_query_btnStatusA:
                    setTabStatus("A");
                    break;
                case R.id.schedule_manage_list_query_btnStatusP:
                    setTabStatus("P");
                    break;
                case R.id.schedule_manage_list_query_btnStatusF:
                    setTabStatus("F");
                    break;
                case R.id.schedule_manage_list_query_btnStatusC:
                    setTabStatus("C");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and can touch views directly.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            Bundle data;
            boolean asyncStatus, asyncNoNetwork;
            String asyncData, asyncErrMsg, strMsg;
            boolean blnIsOtherLogin = false;
            switch (msg.what)
            {
                // Message 10002 carries a reply that is parsed as InfoLoginApp.
                case 10002:
                    data = msg.getData();
                    asyncStatus = data.getBoolean("AsyncStatus");
                    asyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                    asyncErrMsg = data.getString("AsyncErrMsg");
                    asyncData = data.getString("AsyncData");
                    strMsg = asyncErrMsg;
                    InfoLoginApp infoItem;
                    // Each branch below either leaves strMsg as the transport error text or fills
                    // it with a message. A non-empty strMsg sends the user to startLogin, and an
                    // empty one repeats the pending request.
                    if (asyncStatus)
                    {
                        infoItem = InfoLoginApp.convStringToItem(asyncData);
                        if (infoItem != null)
                        {
                            // On status "0" the login values are stored and strMsg keeps
                            // asyncErrMsg, so the pending request is retried only when that text
                            // is also empty.
                            if (infoItem.getStatus().equalsIgnoreCase("0"))
                            {
                                setLogin_SuccParam(infoItem);
                                setCanAttachFileFlag(infoItem
                                        .getCan_attach_file());
                                setIsLoginSucc(true);
                            }
                            else if (infoItem.getStatus().equalsIgnoreCase(
                                    "-2"))
                            {
                                // Status "-2" sets blnIsOtherLogin, which startLogin receives
                                // along with the raw reply.
                                blnIsOtherLogin = true;
                                strMsg = isEmptyString(infoItem.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoItem.getMsg();
                            }
                            else
                            {
                                strMsg = isEmptyString(infoItem.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoItem.getMsg();
                            }
                        }
                        else
                        {
                            TraceUtility.traceData(TraceType.verbose, TAG,
                                    "strMsg=" + strMsg);
                            // A reply that does not parse always ends with a non-empty message, so
                            // it goes to startLogin rather than a retry.
                            if (strMsg.equalsIgnoreCase(""))
                            {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }

                        TraceUtility.traceData(TraceType.verbose, TAG,
                                "blnIsOtherLogin=" + blnIsOtherLogin);
                        if (!isEmptyString(strMsg))
                        {
                            startLogin(schedule_manage_list.this, strMsg, blnIsOtherLogin,
                                    asyncData);
                        }
                        else
                        {
                            // The re-login flag is cleared before the retry so that a further "-2"
                            // on the repeated query can start another re-login.
                            setIsRunReLogin(false);

                            // Only the job query is repeated; NowActionStatus.none does nothing.
                            switch (nowActionStatus)
                            {
                                case getJobByDateAndUserAuth:
                                    getJobByDateAndUserAuthData();
                                    break;
                            }
                        }
                    }
                    else
                    {
                        // Transport failure: the re-login ends and only an error dialog is shown,
                        // with no retry and no startLogin.
                        setIsRunReLogin(false);
                        alertDialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg,
                                false, MessageType.alert);
                    }
                    break;
                // Message 10401 carries the job query reply, parsed as
                // InfoGetJobByDateAndUserAuth.
                case 10401:
                    data = msg.getData();
                    asyncStatus = data.getBoolean("AsyncStatus");
                    asyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                    asyncErrMsg = data.getString("AsyncErrMsg");
                    asyncData = data.getString("AsyncData");
                    strMsg = asyncErrMsg;
                    // Reset before parsing; only the "-2" branch sets it again, and that
                    // suppresses the dialog and refresh at the end of this case while the re-login
                    // runs.
                    nowActionStatus = NowActionStatus.none;
                    InfoGetJobByDateAndUserAuth infoGetJobByDateAndUserAuth;
                    if (asyncStatus)
                    {
                        infoGetJobByDateAndUserAuth = InfoGetJobByDateAndUserAuth
                                .convStringToItem(asyncData);
                        if (infoGetJobByDateAndUserAuth != null)
                        {
                            if (infoGetJobByDateAndUserAuth.getStatus().equalsIgnoreCase(
                                    "0"))
                            {
                                // On status "0" the job list replaces the previous one and strMsg
                                // keeps asyncErrMsg. For example, an empty asyncErrMsg leads to
                                // refresh, but a non-empty one shows that text even though the
                                // list was updated.
                                lstItemJobsInfoByDateAndUserAuth = infoGetJobByDateAndUserAuth.getJob_info();
                                lstItemJobsInfoByDateAndUserAuth = sortListData(lstItemJobsInfoByDateAndUserAuth);
                            }
                            else if (infoGetJobByDateAndUserAuth.getStatus()
                                    .equalsIgnoreCase("-2"))
                            {
                                // Records the query as pending so that a later message 10002 with
                                // a clean login calls getJobByDateAndUserAuthData again.
                                nowActionStatus = NowActionStatus.getJobByDateAndUserAuth;
                                reLoginBack(schedule_manage_list.this, handler);
                            }
                            else
                            {
                                // Any other status shows the server's message, or the default
                                // query error when that message is "".
                                if (infoGetJobByDateAndUserAuth.getMsg().equalsIgnoreCase(""))
                                {
                                    strMsg = getResources().getString(
                                            R.string.err_GetJobByDateAndUserAuth_default);
                                }
                                else
                                {
                                    strMsg = infoGetJobByDateAndUserAuth.getMsg();
                                }
                            }
                        }
                        else
                        {
                            strMsg = getResources().getString(
                                    R.string.err_GetJobByDateAndUserAuth_default);
                        }
                    }
                    else
                    {
                        // The network layer's error text is used as is unless it is "", in which
                        // case the default query error text is shown.
                        TraceUtility.traceData(TraceType.verbose, TAG, "ErrMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase(""))
                        {
                            strMsg = getResources().getString(
                                    R.string.err_GetJobByDateAndUserAuth_default);
                        }
                    }

                    // Example: a "-2" reply leaves nowActionStatus at getJobByDateAndUserAuth, so
                    // neither the dialog nor refresh runs here and the list is rebuilt only after
                    // the repeated query.
                    if (nowActionStatus == NowActionStatus.none)
                    {
                        if (!strMsg.equalsIgnoreCase(""))
                        {
                            alertDialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle), strMsg,
                                    true, MessageType.alert);
                        }
                        else
                        {
                            refresh();
                        }
                    }
                    // Runs on every 10401 path, including the "-2" path, so the query's loading
                    // indicator is closed before the re-login proceeds.
                    closeLoading();
                    break;
            }
        }
    };

    /**
     * Drops the cached job list once initData has used it, so only this one restore reads it, and
     * ends the recovery state.
     */
    private void clearSystemReleaseCache()
    {
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Puts per-status totals into the six tab buttons. Index 0 counts every job and indexes 1 to 5
     * count U, A, P, F and C, ignoring case. Example: codes U, u, C and X give All 4, U 2, A 0, P
     * 0, F 0, C 1; X is counted only in the total. A null list shows zero on every button. Each
     * item's status code must be non-null.
     */
    private void countMsgListData(List<ItemJobsInfoByDateAndUserAuth> lstItemJobsInfoByDateAndUserAuth)
    {
        int[] iCount = {0, 0, 0, 0, 0, 0};
        if (lstItemJobsInfoByDateAndUserAuth != null)
        {
            iCount[0] = lstItemJobsInfoByDateAndUserAuth.size();

            ItemJobsInfoByDateAndUserAuth infoItem;
            for (int i = 0; i < lstItemJobsInfoByDateAndUserAuth.size(); i++)
            {

                infoItem = lstItemJobsInfoByDateAndUserAuth.get(i);

                if (infoItem.getJob_status_code().equalsIgnoreCase("U"))
                {
                    iCount[1]++;
                }
                else if (infoItem.getJob_status_code().equalsIgnoreCase("A"))
                {
                    iCount[2]++;
                }
                else if (infoItem.getJob_status_code().equalsIgnoreCase("P"))
                {
                    iCount[3]++;
                }
                else if (infoItem.getJob_status_code().equalsIgnoreCase("F"))
                {
                    iCount[4]++;
                }
                else if (infoItem.getJob_status_code().equalsIgnoreCase("C"))
                {
                    iCount[5]++;
                }
            }
        }

        // Each label is a format resource that receives the count as a string argument.
        btnStatusAll.setText(String.format(
                getResources().getString(R.string.schedule_manage_list_status_all),
                String.valueOf(iCount[0])));
        btnStatusU.setText(String.format(
                getResources().getString(R.string.schedule_manage_list_status_U),
                String.valueOf(iCount[1])));
        btnStatusA.setText(String.format(
                getResources().getString(R.string.schedule_manage_list_status_A),
                String.valueOf(iCount[2])));
        btnStatusP.setText(String.format(
                getResources().getString(R.string.schedule_manage_list_status_P),
                String.valueOf(iCount[3])));
        btnStatusF.setText(String.format(
                getResources().getString(R.string.schedule_manage_list_status_F),
                String.valueOf(iCount[4])));
        btnStatusC.setText(String.format(
                getResources().getString(R.string.schedule_manage_list_status_C),
                String.valueOf(iCount[5])));
    }

    /**
     * Restores the date, tab, filter text, search flag and recovery flag from the saved Bundle.
     * Each key is read only if present, so the field defaults stay otherwise. The job list comes
     * from the appMain cache stored under TAG and iActivityLevel; if several entries carry
     * BUNDLE_QueryDATA the last one wins, and if none does the list stays as it was.
     */
    private void getCacheData(Bundle pSavedInstanceState)
    {
        if (pSavedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
        {
            isSysRecovery = pSavedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceType.verbose, TAG,  "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (pSavedInstanceState.containsKey(BUNDLE_FilterNow))
        {
            isFilterNow = pSavedInstanceState.getBoolean(BUNDLE_FilterNow);
        }
        if (pSavedInstanceState.containsKey(BUNDLE_QueryDate))
        {
            strQueryDate = pSavedInstanceState.getString(BUNDLE_QueryDate);
        }
        if (pSavedInstanceState.containsKey(BUNDLE_TabStatus))
        {
            nowTabStatus = pSavedInstanceState.getString(BUNDLE_TabStatus);
        }
        if (pSavedInstanceState.containsKey(BUNDLE_FilterText))
        {
            nowFilterText = pSavedInstanceState.getString(BUNDLE_FilterText);
        }


        List<ItemAppTransation> lstTransaction = appMain.getCacheDataByType(
                TAG, true, iActivityLevel);
        ItemAppTransation infoItemItemAppTransation;
        for (int i = 0; i < lstTransaction.size(); i++)
        {
            infoItemItemAppTransation = lstTransaction.get(i);
            if (infoItemItemAppTransation.getTid().equalsIgnoreCase(BUNDLE_QueryDATA))
            {
                lstItemJobsInfoByDateAndUserAuth = ItemJobsInfoByDateAndUserAuth.convStringToList
                        (infoItemItemAppTransation.getTdata());
            }
        }
    }

    /**
     * Starts the job query for strQueryDate and shows a loading indicator until message 10401
     * arrives. With an empty date only an error dialog is shown and nothing is sent. A new task is
     * created on each call and kept so onDestroy can cancel the latest one.
     */
    private void getJobByDateAndUserAuthData()
    {
        if (isEmptyString(strQueryDate))
        {
            String strErrMsg = getResources().getString(R.string.err_msg_extend_param_error);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    strErrMsg, true, MessageType.alert);
        }
        else
        {
            // Set before the task starts, though the 10401 handler resets it at once and restores
            // it only on a "-2" reply.
            nowActionStatus = NowActionStatus.getJobByDateAndUserAuth;
            showLoading(this, LoadingMessage.msgQueryWaiting, false, null);

            getJobByDateAndUserAuthTask = appAsyncTask.createGetJobByDateAndUserAuthTask(false);
            getJobByDateAndUserAuthTask.execute(strQueryDate);
        }
    }

    /**
     * Converts density-independent pixels to pixels for the display's density, truncating.
     * Example: 5 dp at density 1.5 gives 7.5, returned as 7.
     */
    private int getLength(int dps) {
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        float width = dps * metrics.density;
        return (int) width;
    }

    /**
     * Shows the date, then either rebuilds the screen from restored state or starts a fresh query.
     * It relies on setView and setListener having run and on getCacheData and initItem having
     * filled the fields it reads.
     */
    private void initData()
    {
        tvMonth.setText(strQueryDate);

        if (isSysRecovery)
        {
            if(isFilterNow)
            {
                // Called just before the simulated click on the search area that reopens the bar
                // and sets isFilterNow again.
                clearClickOverCheckTime();
                rlSearch.performClick();
                // Passing false only sets the text without submitting. The text listener stores it
                // in nowFilterText, and because no adapter exists yet the filter takes effect in
                // refresh.
                schSearch.setQuery(nowFilterText, false);
            }
            // No adapter exists at this point, so this only sets the buttons and the scroll
            // position; refresh below applies the tab to the new adapter.
            setTabStatus(nowTabStatus);
            refresh();
        }
        else
        {
            getJobByDateAndUserAuthData();
        }

        // Runs on both paths, so the cached list is cleared even after a fresh query.
        clearSystemReleaseCache();
    }


    /**
     * Reads the query date from the intent extras only on a fresh start, so after a restore the
     * saved date is kept.
     */
    private void initItem()
    {
        if (!isSysRecovery)
        {
            if (bundle != null)
            {
                if (bundle.containsKey(BUNDLE_QUERY_DATE))
                {
                    strQueryDate = bundle.getString(BUNDLE_QUERY_DATE);
                }
            }
        }
    }

    /**
     * Rebuilds the list view from lstItemJobsInfoByDateAndUserAuth on a worker thread. The
     * runOnUiThread calls come from that thread, so they are queued and run on the UI thread in
     * the order posted: first detach the adapter and update the counts, then attach a new adapter,
     * then close the loading indicator.
     */
    private void refresh()
    {
        new Thread(){
            @Override
            public void run()
            {
                // Detaching the adapter and divider first hides the old rows while alTrack_data is
                // refilled.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showLoading(schedule_manage_list.this, LoadingMessage.msgLoadWaiting, false, null);
                        lvListData.setAdapter(null);
                        lvListData.setDivider(null);
                        countMsgListData(lstItemJobsInfoByDateAndUserAuth);
                    }
                });

                // Locks alTrack_data while it is cleared and refilled with a copy of the current
                // job list; a null list leaves it empty.
                synchronized (alTrack_data)
                {
                    alTrack_data.clear();
                    if (lstItemJobsInfoByDateAndUserAuth != null)
                    {
                        alTrack_data.addAll(lstItemJobsInfoByDateAndUserAuth);
                    }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A new adapter is built on every refresh. The current tab and filter
                            // text are applied before it is attached, so the first rows shown are
                            // already filtered and setListHeadView sees the adapter's counts.
                            aList_data = new schedule_manage_list_Adapter(
                                    schedule_manage_list.this, alTrack_data, strQueryDate);
                            aList_data.filterStatus(nowTabStatus, nowFilterText);
                            setListHeadView();
                            lvListData.setAdapter(aList_data);
                            lvListData.setDivider(getResources().getDrawable(R.drawable.line01));
                        }
                    });
                }

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * Serializes the current job list into one transaction with id BUNDLE_QueryDATA and stores it
     * under TAG and iActivityLevel, where getCacheData looks for it.
     */
    private void saveCacheWhenSystemRelease()
    {
        List<ItemAppTransation> lstTransaction = new ArrayList<ItemAppTransation>();
        lstTransaction.add(appMain.createTransaction(BUNDLE_QueryDATA,
                ItemJobsInfoByDateAndUserAuth.convListToString(lstItemJobsInfoByDateAndUserAuth)));
        appMain.saveCacheData(TAG, lstTransaction, true, iActivityLevel);
    }

    /**
     * Shows the header row only when there is search text and the adapter reports a non-zero
     * status count; otherwise it removes the row. The text is filled from getStatusCount and
     * getCount. aList_data must be non-null whenever this runs, which every caller ensures.
     */
    private void setListHeadView()
    {
        if (lvListData != null)
        {
            if (nowFilterText.equalsIgnoreCase("") || aList_data.getStatusCount() == 0)
            {
                lvListData.removeHeaderView(headerView);
            }
            else
            {
                headerView.setText(String.format(getResources().getString(R.string.schedule_manage_list_filter_message),
                        String.valueOf(aList_data.getStatusCount()),
                        String.valueOf(aList_data.getCount())));

                // headerView is the list's only header, so checking the header count prevents
                // adding it twice when the filter changes repeatedly.
                if (lvListData.getHeaderViewsCount() == 0)
                {
                    lvListData.addHeaderView(headerView, null, false);
                }
            }
        }
    }

    private void setListener()
    {
        rlBack.setOnClickListener(objectClickListener);
        rlSearch.setOnClickListener(objectClickListener);
        rlClose.setOnClickListener(objectClickListener);
        btnStatusAll.setOnClickListener(objectClickListener);
        btnStatusU.setOnClickListener(objectClickListener);
        btnStatusA.setOnClickListener(objectClickListener);
        btnStatusP.setOnClickListener(objectClickListener);
        btnStatusF.setOnClickListener(objectClickListener);
        btnStatusC.setOnClickListener(objectClickListener);
        // Filtering follows every keystroke; submitting only hides the keyboard.
        schSearch.setOnQueryTextListener(new OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // The text is stored even before an adapter exists, so a later refresh or
                // setTabStatus uses it.
                nowFilterText = newText;

                if (aList_data != null)
                {
                    aList_data.filter(newText);
                    setListHeadView();
                }
                return false;
            }

            // Returning false here and in onQueryTextChange leaves SearchView's default handling
            // in place.
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                TraceUtility.traceData(TraceType.verbose, TAG, "submit:" + query);
                hideSoftInputWindow();
                return false;
            }
        });
    }

    /**
     * Selects a status tab. A null value becomes "", meaning all. The current filter text is
     * reapplied together with the new status. Every button is enabled except the selected one,
     * which shows which tab is current.
     */
    private void setTabStatus(String tabStatus)
    {
        tabStatus = (tabStatus == null ? "" : tabStatus);
        nowTabStatus = tabStatus;
        if (aList_data != null)
        {
            aList_data.filterStatus(nowTabStatus, nowFilterText);
            setListHeadView();

        }

        if (nowTabStatus.equalsIgnoreCase("U"))
        {
            btnStatusAll.setEnabled(true);
            btnStatusU.setEnabled(false);
            btnStatusA.setEnabled(true);
            btnStatusP.setEnabled(true);
            btnStatusF.setEnabled(true);
            btnStatusC.setEnabled(true);

            // U and all scroll the tab strip to the start, and F and C scroll to the end;
            // HorizontalScrollView limits the offset to its scroll range.
            hsvStatus.scrollTo(0, 0);
        }
        else if (nowTabStatus.equalsIgnoreCase("A"))
        {
            btnStatusAll.setEnabled(true);
            btnStatusU.setEnabled(true);
            btnStatusA.setEnabled(false);
            btnStatusP.setEnabled(true);
            btnStatusF.setEnabled(true);
            btnStatusC.setEnabled(true);

            // A and P halve the current offset instead of jumping to a fixed place. Example: at
            // scrollX 300 selecting A moves to 150.
            hsvStatus.scrollTo(hsvStatus.getScrollX() / 2, 0);
        }
        else if (nowTabStatus.equalsIgnoreCase("P"))
        {
            btnStatusAll.setEnabled(true);
            btnStatusU.setEnabled(true);
            btnStatusA.setEnabled(true);
            btnStatusP.setEnabled(false);
            btnStatusF.setEnabled(true);
            btnStatusC.setEnabled(true);

            hsvStatus.scrollTo(hsvStatus.getScrollX() / 2, 0);
        }
        else if (nowTabStatus.equalsIgnoreCase("F"))
        {
            btnStatusAll.setEnabled(true);
            btnStatusU.setEnabled(true);
            btnStatusA.setEnabled(true);
            btnStatusP.setEnabled(true);
            btnStatusF.setEnabled(false);
            btnStatusC.setEnabled(true);

            hsvStatus.scrollTo(hsvStatus.getMeasuredWidth(), 0);
        }
        else if (nowTabStatus.equalsIgnoreCase("C"))
        {
            btnStatusAll.setEnabled(true);
            btnStatusU.setEnabled(true);
            btnStatusA.setEnabled(true);
            btnStatusP.setEnabled(true);
            btnStatusF.setEnabled(true);
            btnStatusC.setEnabled(false);

            hsvStatus.scrollTo(hsvStatus.getMeasuredWidth(), 0);
        }
        else
        {
            // Also reached for any value other than the five codes, which selects the all tab.
            btnStatusAll.setEnabled(false);
            btnStatusU.setEnabled(true);
            btnStatusA.setEnabled(true);
            btnStatusP.setEnabled(true);
            btnStatusF.setEnabled(true);
            btnStatusC.setEnabled(true);

            hsvStatus.scrollTo(0, 0);
        }
    }

    /**
     * Binds the views used elsewhere, styles the SearchView's inner text field and builds the
     * header row that setListHeadView adds or removes. It must run before setListener and
     * initData, which use these fields.
     */
    private void setView()
    {
        llTitle = (LinearLayout)findViewById(R.id.schedule_manage_list_llTitle);
        rlBack = (RelativeLayout)findViewById(R.id.schedule_manage_list_rlBack);
        rlSearch = (RelativeLayout)findViewById(R.id.schedule_manage_list_rlSearch);
        rlClose = (RelativeLayout)findViewById(R.id.schedule_manage_list_rlClose);
        schSearch = (SearchView) findViewById(R.id.schedule_manage_list_query_schSearch);
        llSearch = (LinearLayout) findViewById(R.id.schedule_manage_list_llSearch);

        lvListData = (ListView)findViewById(R.id.schedule_manage_list_query_lvData);
        hsvStatus = (HorizontalScrollView) findViewById(R.id.schedule_manage_list_query_hsvStatus);
        btnStatusAll = (Button) findViewById(R.id.schedule_manage_list_query_btnStatusAll);
        btnStatusU = (Button) findViewById(R.id.schedule_manage_list_query_btnStatusU);
        btnStatusA = (Button) findViewById(R.id.schedule_manage_list_query_btnStatusA);
        btnStatusP = (Button) findViewById(R.id.schedule_manage_list_query_btnStatusP);
        btnStatusF = (Button) findViewById(R.id.schedule_manage_list_query_btnStatusF);
        btnStatusC = (Button) findViewById(R.id.schedule_manage_list_query_btnStatusC);
        tvMonth = (TextView) findViewById(R.id.schedule_manage_list_tvMonth);

        // style the SearchView's inner text field
        int searchPlateId = schSearch.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // The inner field is looked up through the framework id "android:id/search_src_text", and
        // the cast assumes that id resolves to a TextView in this SearchView.
        TextView searchPlateView = (TextView) schSearch.findViewById(searchPlateId);
        searchPlateView.setTextColor(Color.BLACK);
        searchPlateView.setTextSize(16);
        searchPlateView.setHintTextColor(Color.GRAY);
        searchPlateView.setPadding(2, 2, 2, 2);
        schSearch.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchPlateView.getLayoutParams();
        // The field's layout is replaced with full width, wrapped height and weight 1 so it fills
        // the bar's row.
        searchPlateView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,1));

        // Built once and reused, so the same view object is added and removed as the filter
        // changes.
        headerView = new TextView(this);
        headerView.setTextColor(getResources().getColor(R.color.C00689F));
        headerView.setTextSize(14);
        headerView.setPadding(getLength(5), getLength(5), getLength(5), getLength(5));
        headerView.setBackgroundColor(getResources().getColor(R.color.CCBE5F2));
        AbsListView.LayoutParams params;
        params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
    }

    /**
     * Sorts the list in place and returns the same list, or null for null input. The order is
     * has_schedule descending, then is_all_day_job descending, then job_dttm_start ascending, then
     * job_deadline ascending. All four fields are compared as text with the default locale's
     * collator, not parsed as dates, and none of them may be null.
     */
    private List<ItemJobsInfoByDateAndUserAuth> sortListData(
            List<ItemJobsInfoByDateAndUserAuth> alstItemJobsInfoByDateAndUserAuth)
    {
        if (alstItemJobsInfoByDateAndUserAuth != null)
        {
            String TAG_METHOD = TAG + ".sortListData";
            TraceUtility.traceData(TraceType.verbose, TAG_METHOD, "alstItemJobsInfoByDateAndUserAuth=" + alstItemJobsInfoByDateAndUserAuth.size());
            Collections.sort(alstItemJobsInfoByDateAndUserAuth,
                    new Comparator<ItemJobsInfoByDateAndUserAuth>()
                    {

                        // One collator is created per sort call and shared by every comparison in
                        // that sort.
                        RuleBasedCollator collator =
                                (RuleBasedCollator) Collator.getInstance(Locale.getDefault());

                        @Override
                        public int compare(ItemJobsInfoByDateAndUserAuth item1,
                                           ItemJobsInfoByDateAndUserAuth item2)
                        {
                            String cmp1Has_schedule = null;
                            String cmp2Has_schedule = null;

                            cmp1Has_schedule = item1.getHas_schedule();
                            cmp2Has_schedule = item2.getHas_schedule();
                            // Equality is tested with equalsIgnoreCase but order with the
                            // collator. Values differing only in case therefore fall through to
                            // the next key.
                            if (cmp1Has_schedule.equalsIgnoreCase(cmp2Has_schedule))
                            {
                                String cmp1Is_all_day_job = item1.getIs_all_day_job();
                                String cmp2Is_all_day_job = item2.getIs_all_day_job();
                                if (cmp1Is_all_day_job.equalsIgnoreCase(cmp2Is_all_day_job))
                                {
                                    String cmp1Job_dttm_start = item1.getJob_dttm_start();
                                    String cmp2Job_dttm_start = item2.getJob_dttm_start();
                                    if (cmp1Job_dttm_start.equalsIgnoreCase(cmp2Job_dttm_start))
                                    {
                                        String cmp1Job_deadline = item1.getJob_deadline();
                                        String cmp2Job_deadline = item2.getJob_deadline();
                                        return collator.compare(cmp1Job_deadline, cmp2Job_deadline);
                                    }
                                    else
                                    {
                                        return collator.compare(cmp1Job_dttm_start , cmp2Job_dttm_start);
                                    }

                                }
                                else
                                {
                                    // Reverses the collator result so the greater value comes
                                    // first. Example: is_all_day_job "1" against "0" compares
                                    // above 0, returns -1, and "1" sorts first.
                                    if (collator.compare(cmp1Is_all_day_job, cmp2Is_all_day_job) > 0)
                                    {
                                        return -1;
                                    }
                                    else if (collator.compare(cmp1Is_all_day_job,
                                            cmp2Is_all_day_job) < 0)
                                    {
                                        return 1;
                                    }
                                    else
                                    {
                                        return 0;
                                    }
                                }
                            }
                            else
                            {
                                // Same reversal for has_schedule: the value the collator ranks
                                // higher is placed earlier in the list.
                                if (collator.compare(cmp1Has_schedule, cmp2Has_schedule) > 0)
                                {
                                    return -1;
                                }
                                else if (collator.compare(cmp1Has_schedule, cmp2Has_schedule) < 0)
                                {
                                    return 1;
                                }
                                else
                                {
                                    return 0;
                                }
                            }
                        }
                    });
        }
        return alstItemJobsInfoByDateAndUserAuth;
    }

    /**
     * Hides the keyboard and closes the screen. Result 102 and the original intent are returned
     * only if a child reported 102; otherwise no result is set.
     */
    public void goBack()
    {
        hideSoftInputWindow();
        if (isEditNote)
        {
            setResult(102, intent);
        }
        finish();
    }

    /**
     * Sends a back press through goBack so it behaves like the back button, and returns true.
     */
    @Override
    protected boolean handleBackPressed()
    {
        goBack();
        return true;
    }

    /**
     * Branches on resultCode, not requestCode. 999, 2 and 995 change nothing. 102 marks the edit
     * and starts a new query, and it also redraws the current list at once; the query reply
     * redraws again on success. Any other code redraws the list held now.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String TAG_METHOD = TAG + ".onActivityResult";
        TraceUtility.traceData(TraceType.verbose, TAG_METHOD + ".requestCode",
                String.valueOf(requestCode));
        TraceUtility.traceData(TraceType.verbose, TAG_METHOD + ".resultCode",
                String.valueOf(resultCode));
        switch (resultCode)
        {
            case 999:

                break;
            case 2:
                break;
            case 102:
                isEditNote = true;
                getJobByDateAndUserAuthData();
                refresh();
                break;
            case 995:
                break;
            default:
                refresh();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order matters: getCacheData sets isSysRecovery before initItem checks it; appAsyncTask
     * exists before initData may query; setView binds the views that setListener and initData use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_manage_list);

        appMain = (AppMain) getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        intent = getIntent();
        bundle = intent.getExtras();
        if (savedInstanceState != null)
        {
            getCacheData(savedInstanceState);
        }
        // Registers objectClickListener for the head bar, which is why that listener also handles
        // include_head_bar_rlLeft.
        initHeadBar(objectClickListener, R.string.schedule_manage_Title, false, false);
        appAsyncTask = new AppAsyncTask(this, handler);
        initItem();
        setView();
        setListener();
        initData();

    }

    /**
     * Cancels the latest query with interruption allowed, then releases appAsyncTask before the
     * base class tears down.
     */
    @Override
    public void onDestroy()
    {
        String TAG_METHOD = TAG + ".onDestroy";
        TraceUtility.traceData(TraceType.verbose, TAG_METHOD, "onDestroy");
        if (getJobByDateAndUserAuthTask != null)
        {
            getJobByDateAndUserAuthTask.cancel(true);
        }
        appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        String TAG_METHOD = TAG + ".onPause";
        TraceUtility.traceData(TraceType.verbose, TAG_METHOD, "onPause");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        String TAG_METHOD = TAG + ".onResume";
        TraceUtility.traceData(TraceType.verbose, TAG_METHOD, "onResume");
        super.onResume();
    }

    /**
     * "BUNDLE_IsSysDestroy" is always stored as true so getCacheData can tell a restored start
     * from a fresh one. The job list goes to the appMain cache instead of the Bundle. Null tab or
     * filter values are not stored, so getCacheData keeps its defaults for them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        String TAG_METHOD = TAG + ".onSaveInstanceState";
        TraceUtility.traceData(TraceType.verbose, TAG_METHOD, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putBoolean(BUNDLE_FilterNow, isFilterNow);
        outState.putString(BUNDLE_QueryDate, strQueryDate);
        if (nowTabStatus != null)
        {
            outState.putString(BUNDLE_TabStatus, nowTabStatus);
        }
        if (nowFilterText != null)
        {
            outState.putString(BUNDLE_FilterText, nowFilterText);
        }

        saveCacheWhenSystemRelease();
    }
}
