/*
 * Gathers the user, group, project, department and job-assign lists that a job-assignment screen
 * needs, stores them in the AppMain cache, and launches that screen for a result. The data work
 * runs on this thread, while showing the loading dialog, starting the activity and closing the
 * dialog are posted to the activity's UI thread. Each constructor fixes a launch mode. The first
 * opens ScheduleJobAssignChange with permission-filtered lists. The second and third open
 * schedule_jobadd_assign_user directly, with and without permission filtering. setAskTo must be
 * called before start so the flag reaches the launched activity's extras.
 */
package com.zallalio.servicejdc.app.schedule.async;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.schedule.ScheduleJobAssignChange;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.schedule.util.ScheduleAssignUtil;
import com.zallalio.servicejdc.app.utilities.AssignListBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LaunchJobAssignChangeThread extends Thread {
    public static final String TAG = "LaunchJobAssignChangeThread";
    /**
     * Cache key under which the department list is stored.
     */
    public static final String BUNDLE_ItemListData_DEPT = "BUNDLE_ItemListData_DEPT";

    private final Context mContext;
    private final AppMain appMain;
    private final AppBaseActivity mActivity;
    private final int iActivityLevelNext;
    private final List<ItemListData> lstItemListData_Group;
    private final List<ItemListData> lstItemListData_Project;
    /**
     * Not final, because run can replace the job-assign and all-user lists with
     * permission-filtered versions before they are cached.
     */
    private List<ItemAssignTo> lstItemAssignTo_JobAssign;
    private List<ItemAssignUser> alstItemAssignUser_AllUser;
    private List<ItemListData> lstItemListData_JobAssign;

    /**
     * Starts empty in every constructor, so run builds it from the assign users, projects and
     * groups.
     */
    private List<ItemListData> lstItemListData_DEPT;

    private List<ItemListData> lstItemListData_AllUser;
    private String strJOBSN;
    private List<ItemAssignList> lstItemAssignList;
    private String sNextActivityTitle;
    private boolean isFromManageDetail;
    private boolean isDirectLaunchPersonList;
    private boolean isSetPermisson;
    /**
     * Passed to the launched activity as BUNDLE_IS_ASK_TO. It stays false unless setAskTo changes
     * it.
     */
    private boolean isAskTo;
    private PageType pageType;

    public enum PageType {
        FeedbackWithPermisson,
        PersonWithPermisson,
        PersonNoPermisson
    }

    /**
     * Holds the AssignListBuilder result. Only its orgItems are kept, as the department list.
     */
    private AssignListBuilder.AssignListData categorized;

    /**
     * Constructor for the job-change screen. isDirectLaunchPersonList stays false, so run takes
     * the ScheduleJobAssignChange branch and forwards strJOBSN and isFromManageDetail. mContext
     * must be an AppBaseActivity, or the cast below throws ClassCastException.
     */
    public LaunchJobAssignChangeThread(PageType pageType, Context mContext,
                                       AppMain appMain,
                                       int iActivityLevelNext, String sNextActivityTitle,
                                       List<ItemListData> lstItemListData_AllUser,
                                       List<ItemAssignTo> lstItemAssignTo_JobAssign,
                                       List<ItemListData> lstItemListData_Group,
                                       List<ItemListData> lstItemListData_Project,
                                       List<ItemAssignUser> alstItemAssignUser_AllUser,
                                       List<ItemListData> lstItemListData_JobAssign,
                                       String strJOBSN, boolean isFromManageDetail) {
        // Writes defaults first, then the arguments below overwrite them. A null argument replaces
        // the empty default with null.
        this.lstItemListData_DEPT = new ArrayList<>();
        this.alstItemAssignUser_AllUser = new ArrayList<>();
        this.lstItemAssignTo_JobAssign = new ArrayList<>();

        this.strJOBSN = "";
        this.isFromManageDetail = false;
        this.isDirectLaunchPersonList = false;
        this.isSetPermisson = false;
        this.isAskTo = false;
        this.pageType = PageType.FeedbackWithPermisson;

        this.mContext = mContext;
        this.appMain = appMain;
        this.mActivity = (AppBaseActivity) mContext;
        this.iActivityLevelNext = iActivityLevelNext;
        this.sNextActivityTitle = sNextActivityTitle;
        this.lstItemListData_AllUser = lstItemListData_AllUser;
        this.lstItemAssignTo_JobAssign = lstItemAssignTo_JobAssign;
        this.lstItemListData_Group = lstItemListData_Group;
        this.lstItemListData_Project = lstItemListData_Project;
        this.alstItemAssignUser_AllUser = alstItemAssignUser_AllUser;
        this.lstItemListData_JobAssign = lstItemListData_JobAssign;
        this.strJOBSN = strJOBSN;
        this.isFromManageDetail = isFromManageDetail;
    }

    /**
     * Constructor for opening the person list directly with permission filtering.
     * lstItemAssignList is cached as given, and strJOBSN stays empty.
     */
    public LaunchJobAssignChangeThread(PageType pageType, Context mContext,
                                       AppMain appMain,
                                       int iActivityLevelNext, String sNextActivityTitle,
                                       List<ItemListData> lstItemListData_AllUser,
                                       List<ItemAssignTo> lstItemAssignTo_JobAssign,
                                       List<ItemListData> lstItemListData_Group,
                                       List<ItemListData> lstItemListData_Project,
                                       List<ItemAssignUser> alstItemAssignUser_AllUser,
                                       List<ItemListData> lstItemListData_JobAssign,
                                       List<ItemAssignList> lstItemAssignList) {
        this.lstItemListData_DEPT = new ArrayList<>();
        this.alstItemAssignUser_AllUser = new ArrayList<>();
        this.lstItemAssignTo_JobAssign = new ArrayList<>();

        this.strJOBSN = "";
        this.isFromManageDetail = false;
        this.isDirectLaunchPersonList = false;
        this.isSetPermisson = false;
        this.isAskTo = false;
        this.pageType = PageType.PersonWithPermisson;

        this.mContext = mContext;
        this.appMain = appMain;
        this.mActivity = (AppBaseActivity) mContext;
        this.iActivityLevelNext = iActivityLevelNext;
        this.sNextActivityTitle = sNextActivityTitle;
        this.lstItemListData_AllUser = lstItemListData_AllUser;
        this.lstItemAssignTo_JobAssign = lstItemAssignTo_JobAssign;
        this.lstItemListData_Group = lstItemListData_Group;
        this.lstItemListData_Project = lstItemListData_Project;
        this.alstItemAssignUser_AllUser = alstItemAssignUser_AllUser;
        this.lstItemListData_JobAssign = lstItemListData_JobAssign;
        this.lstItemAssignList = lstItemAssignList;
        // These two flags select the direct person-list branch with the permission step in run.
        this.isDirectLaunchPersonList = true;
        this.isSetPermisson = true;
    }

    /**
     * Constructor for opening the person list without permission filtering. It takes no
     * assign-user or assign-to lists, so those stay the empty lists set below. The department list
     * is therefore built from an empty user list.
     */
    public LaunchJobAssignChangeThread(PageType pageType, Context mContext,
                                       AppMain appMain,
                                       int iActivityLevelNext, String sNextActivityTitle,
                                       List<ItemListData> lstItemListData_AllUser,
                                       List<ItemListData> lstItemListData_Group,
                                       List<ItemListData> lstItemListData_Project,
                                       List<ItemListData> lstItemListData_JobAssign,
                                       List<ItemAssignList> lstItemAssignList) {
        this.lstItemListData_DEPT = new ArrayList<>();
        this.alstItemAssignUser_AllUser = new ArrayList<>();
        this.lstItemAssignTo_JobAssign = new ArrayList<>();

        this.strJOBSN = "";
        this.isFromManageDetail = false;
        this.isDirectLaunchPersonList = false;
        this.isSetPermisson = false;
        this.isAskTo = false;
        this.pageType = PageType.PersonNoPermisson;

        this.mContext = mContext;
        this.appMain = appMain;
        this.mActivity = (AppBaseActivity) mContext;
        this.iActivityLevelNext = iActivityLevelNext;
        this.sNextActivityTitle = sNextActivityTitle;
        this.lstItemListData_AllUser = lstItemListData_AllUser;
        this.lstItemListData_Group = lstItemListData_Group;
        this.lstItemListData_Project = lstItemListData_Project;
        this.lstItemListData_JobAssign = lstItemListData_JobAssign;
        this.lstItemAssignList = lstItemAssignList;
        this.isDirectLaunchPersonList = true;
        // Leaves the permission step off, so run caches lstItemListData_AllUser and
        // lstItemListData_JobAssign as they were passed.
        this.isSetPermisson = false;
    }

    /**
     * Returns this so the call can be chained before start(). Setting it after start races with
     * run, which reads the flag on the UI thread.
     */
    public LaunchJobAssignChangeThread setAskTo(boolean isAskTo) {
        this.isAskTo = isAskTo;
        return this;
    }

    @Override
    public void run() {
        // Posts to the UI thread because run executes on this worker thread. Each branch closes
        // the dialog after starting the next activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
            }
        });

        // True for every freshly built instance, since each constructor sets this list to a new
        // empty ArrayList.
        if (lstItemListData_DEPT == null || lstItemListData_DEPT.isEmpty()) {
            // 主要是為了把 DEPT 元件的群組整理出來
            categorized = AssignListBuilder.buildUserAssignList(mContext, alstItemAssignUser_AllUser, lstItemListData_Project, lstItemListData_Group);
            this.lstItemListData_DEPT = categorized.orgItems;
        }

        // Stores each list as a string transaction. The intent extras carry only small values, so
        // the lists go through the cache under the target screen's TAG and level.
        List<ItemAppTransation> bundleList = new ArrayList<ItemAppTransation>();
        // Created here and filled inside the posted Runnable. It is final so the anonymous class
        // can capture it.
        final Intent intentX = new Intent();

        if (isDirectLaunchPersonList) {
            if (isSetPermisson) {
                // The result map may lack either key. Each missing key falls back to an empty list
                // rather than null. The map is raw, so these assignments are unchecked.
                Map<String, List> datasDefPermisson = ScheduleAssignUtil.getPermissonItemListData(mContext, appMain,
                        mActivity, lstItemListData_AllUser,
                        lstItemAssignTo_JobAssign, alstItemAssignUser_AllUser, lstItemListData_JobAssign);

                // Replaces the caller's lists, so the cached Assign and JOB_ASSIGN entries hold
                // the filtered data.
                lstItemListData_JobAssign = (datasDefPermisson.containsKey("lstItemListData_JobAssign")) ? datasDefPermisson.get("lstItemListData_JobAssign") : new ArrayList<ItemListData>();
                lstItemListData_AllUser = (datasDefPermisson.containsKey("lstItemListData_AllUser")) ? datasDefPermisson.get("lstItemListData_AllUser") : new ArrayList<ItemListData>();

                // Clears anything cached for this screen at this level before the new transactions
                // are saved, so data from an earlier launch is not mixed in.
                appMain.removeCacheDataByType(schedule_jobadd_assign_user.TAG, false, iActivityLevelNext);
                bundleList.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(lstItemAssignList)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(lstItemListData_AllUser)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(lstItemListData_Group)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(lstItemListData_Project)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_JOB_ASSIGN", ItemListData.convListToString(lstItemListData_JobAssign)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_DEPT", ItemListData.convListToString(lstItemListData_DEPT)));

                // Saves on this thread before the activity is started, so the data is already in
                // place when the UI Runnable runs.
                appMain.saveCacheDataByType(schedule_jobadd_assign_user.TAG, bundleList, false, iActivityLevelNext);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        bundle.putBoolean("BUNDLE_IsSingle", false);
                        // Unlike the no-permission branch, no activity title is passed here.
                        bundle.putBoolean("BUNDLE_IS_ASK_TO", isAskTo);

                        intentX.putExtras(bundle);
                        intentX.setClass(mContext, schedule_jobadd_assign_user.class);
                        // Request code 10000 is what the calling activity receives in
                        // onActivityResult when this screen finishes.
                        mActivity.startActivityForResult(intentX, 10000);
                        // Closes the dialog only after the activity is started, so it covers the
                        // whole hand-off.
                        mActivity.closeLoading();
                    }
                });

            } else {
                // Caches the same keys as the permission branch, but the all-user and job-assign
                // lists are stored unchanged.
                appMain.removeCacheDataByType(schedule_jobadd_assign_user.TAG, false, iActivityLevelNext);
                bundleList.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(lstItemAssignList)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(lstItemListData_AllUser)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(lstItemListData_Group)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(lstItemListData_Project)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_JOB_ASSIGN", ItemListData.convListToString(lstItemListData_JobAssign)));
                bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_DEPT", ItemListData.convListToString(lstItemListData_DEPT)));

                appMain.saveCacheDataByType(schedule_jobadd_assign_user.TAG, bundleList, false, iActivityLevelNext);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        bundle.putString("BUNDLE_ActivityTitle", sNextActivityTitle);
                        bundle.putBoolean("BUNDLE_IsSingle", false);
                        bundle.putBoolean("BUNDLE_IS_ASK_TO", isAskTo);

                        intentX.putExtras(bundle);
                        intentX.setClass(mContext, schedule_jobadd_assign_user.class);
                        mActivity.startActivityForResult(intentX, 10000);
                        mActivity.closeLoading();
                    }
                });
            }

        } else {
            // In this branch the assign list is derived from all assign users rather than passed
            // in, unlike the two direct branches.
            List<ItemAssignList> assList = ScheduleAssignUtil.convertToAssignList(alstItemAssignUser_AllUser);// 派工權限 用

            // Filters the same way as the direct permission branch. Missing keys again fall back
            // to empty lists.
            Map<String, List> datasDefPermisson = ScheduleAssignUtil.getPermissonItemListData(mContext, appMain,
                    mActivity, lstItemListData_AllUser,
                    lstItemAssignTo_JobAssign, alstItemAssignUser_AllUser, lstItemListData_JobAssign);

            lstItemListData_JobAssign = (datasDefPermisson.containsKey("lstItemListData_JobAssign")) ? datasDefPermisson.get("lstItemListData_JobAssign") : new ArrayList<ItemListData>();
            lstItemListData_AllUser = (datasDefPermisson.containsKey("lstItemListData_AllUser")) ? datasDefPermisson.get("lstItemListData_AllUser") : new ArrayList<ItemListData>();

            // Uses ScheduleJobAssignChange's TAG for the cache, matching the activity launched
            // below.
            appMain.removeCacheDataByType(ScheduleJobAssignChange.TAG, false, iActivityLevelNext);
            bundleList.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(assList)));
            bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(lstItemListData_AllUser)));
            bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(lstItemListData_Group)));
            bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(lstItemListData_Project)));
            bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_JOB_ASSIGN", ItemListData.convListToString(lstItemListData_JobAssign)));
            bundleList.add(appMain.createTransaction("BUNDLE_ItemListData_DEPT", ItemListData.convListToString(lstItemListData_DEPT)));

            appMain.saveCacheDataByType(ScheduleJobAssignChange.TAG, bundleList, false, iActivityLevelNext);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    // Only this branch passes the source job serial number and the manage-detail
                    // flag.
                    bundle.putString("BUNDLE_SRC_JOB_SN", strJOBSN);
                    bundle.putBoolean("BUNDLE_P_IS_FROM_MANAGE_DETAIL", isFromManageDetail);
                    bundle.putBoolean("BUNDLE_IS_ASK_TO", isAskTo);

                    intentX.putExtras(bundle);
                    intentX.setClass(mContext, ScheduleJobAssignChange.class);
                    mActivity.startActivityForResult(intentX, 10000);
                    mActivity.closeLoading();
                }
            });
        }
    }


}
