/*
 * Converts assignee records between the ItemAssignUser, ItemAssignTo and ItemAssignList shapes,
 * and builds the ItemListData rows that a selection list shows. getPermissonItemListData drives
 * the main path. It turns candidate users and current assignees into rows, picks a SelectType and
 * flags from the add, delete and transfer permissions, and hands both lists to the seven-argument
 * getMergeLstItemListData, which marks rows as must or selected and orders them. The merge changes
 * the flags on the ItemListData objects it receives, so callers see those changes on their own
 * items. All methods are static and keep no state between calls.
 */
package com.zallalio.servicejdc.app.schedule.util;

import android.content.Context;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScheduleAssignUtil {
    private static final String TAG = ScheduleAssignUtil.class.getSimpleName();
    /**
     * Sets how getMergeLstItemListData treats an assigned row. SelForce makes it must and
     * selected, SelSelect only selected, and SelMust only must. JobFeedBack leaves those flags
     * alone, copies can_reportback, can_close and islock from the assignment onto the row, and
     * puts assigned rows first in the result.
     */
    public enum SelectType {SelSelect, SelMust, SelForce, JobFeedBack} //JobFeedBack，单指工单回报
    // 对象转换
    // ItemAssignUser->ItemAssignList
    public static List<ItemAssignList> convertToAssignList(List<ItemAssignUser> list_User) {
        // A null input gives an empty list, and the input order is kept.
        List<ItemAssignList> res = new ArrayList<>();
        if (list_User != null) {
            for (int i = 0; i < list_User.size(); i++) {
                ItemAssignList itemTem = new ItemAssignList();
                // user_sn is text here and is parsed with Integer.valueOf, so a non-numeric value
                // throws NumberFormatException and aborts the whole conversion.
                itemTem.setUser_sn(Integer.valueOf(list_User.get(i).getUser_sn()));
                itemTem.setUser_id(list_User.get(i).getUser_id());
                itemTem.setUser_name(list_User.get(i).getUser_name());
                itemTem.setOrg_name(list_User.get(i).getOrg_name());
                itemTem.setProj_name(list_User.get(i).getProj_name());
                itemTem.setRequired(list_User.get(i).getRequired());
                itemTem.setProj_sn(list_User.get(i).getProj_sn());
                itemTem.setUsergroup_sn(list_User.get(i).getUsergroup_sn());
                itemTem.setUsergroup_name(list_User.get(i).getUsergroup_name());
                res.add(itemTem);
            }
        }
        return res;
    }
    // ItemAssignTo->ItemAssignList
    public static List<ItemAssignList> convertToAssignListFromAssignTo(List<ItemAssignTo> list_AssignTo) {
        List<ItemAssignList> res = new ArrayList<>();
        if (list_AssignTo != null) {
            for (int i = 0; i < list_AssignTo.size(); i++) {
                ItemAssignList itemTem = new ItemAssignList();
                // Only user_sn, user_name and dept_name are carried over. parseInt throws
                // NumberFormatException on a non-numeric user_sn.
                itemTem.setUser_sn((Integer.parseInt(list_AssignTo.get(i).getUser_sn())));
                itemTem.setUser_name(list_AssignTo.get(i).getUser_name());
                itemTem.setDept_name(list_AssignTo.get(i).getDept_name());
                res.add(itemTem);
            }
        }
        return res;
    }
    // ItemAssignList->ItemAssignTo
    public static List<ItemAssignTo> convertToAssignToList(List<ItemAssignList> list_Assignlist) {
        List<ItemAssignTo> res = new ArrayList<>();
        if (list_Assignlist != null) {
            for (int i = 0; i < list_Assignlist.size(); i++) {
                ItemAssignTo itemTem = new ItemAssignTo();
                itemTem.setUser_sn(String.valueOf(list_Assignlist.get(i).getUser_sn()));
                itemTem.setUser_name(list_Assignlist.get(i).getUser_name());
                itemTem.setDept_name(list_Assignlist.get(i).getDept_name());
                // Every produced assignee gets the same fixed rights: it may report back and
                // close, and it is not locked.
                itemTem.setCan_reportback("Y");
                itemTem.setCan_close("Y");
                itemTem.setIs_lock("N");
                res.add(itemTem);
            }
        }
        return res;
    }
    // ItemAssignList->ItemAssignUser
    public static List<ItemAssignUser> convertToAssignUserList(List<ItemAssignList> list_Assignlist) {
        List<ItemAssignUser> res = new ArrayList<>();
        if (list_Assignlist != null) {
            for (int i = 0; i < list_Assignlist.size(); i++) {
                ItemAssignUser itemTem = new ItemAssignUser();
                // Mirrors convertToAssignList field for field and turns user_sn back into text, so
                // a round trip turns "007" into 7 and then into "7".
                itemTem.setUser_sn(String.valueOf(list_Assignlist.get(i).getUser_sn()));
                itemTem.setUser_id(list_Assignlist.get(i).getUser_id());
                itemTem.setUser_name(list_Assignlist.get(i).getUser_name());
                itemTem.setOrg_name(list_Assignlist.get(i).getOrg_name());
                itemTem.setProj_name(list_Assignlist.get(i).getProj_name());
                itemTem.setRequired(list_Assignlist.get(i).getRequired());
                itemTem.setProj_sn(list_Assignlist.get(i).getProj_sn());
                itemTem.setUsergroup_sn(list_Assignlist.get(i).getUsergroup_sn());
                itemTem.setUsergroup_name(list_Assignlist.get(i).getUsergroup_name());
                res.add(itemTem);
            }
        }
        return res;
    }
    //是否至少有一个人可结案，决定了结案按钮是否可以直接显示。
    public static boolean getIsAtLeastOnePersonCanClose(List<ItemListData> itemlist){
        // Values are collected per key, so when two rows share a key only the last row's can_close
        // counts. For example, key "5" with "Y" and then "5" with "N" leaves no "Y", and the
        // result is false. itemlist must not be null, and an empty list gives false.
        Map<String, String> usercanclose = new HashMap<>();
        for(ItemListData item : itemlist){
            usercanclose.put(item.getKey(),item.getCan_close());
        }
        return usercanclose.containsValue("Y");
    }
    //获取，只包括当前接单人数据ItemListData
    public static List<ItemListData> getLstItemListDataFromJobAssign(Context ctx, AppBaseActivity appBaseActivity, List<ItemAssignTo> assignTo){
        // Builds one row per assignee, keeping the order of assignTo. Each row starts selected and
        // carries the assignee's rights, lock state and expand state.
        List<ItemListData> listData = new ArrayList<>();
        for (ItemAssignTo itemTem: assignTo) {
            ItemListData itemAssignUser = new ItemListData();
            itemAssignUser.setKey(String.valueOf(itemTem.getUser_sn()));
            String subject = String.format(ctx.getResources().getString(R.string.schedule_jobadd_user_data_byUser_short),itemTem.getUser_name(),itemTem.getDept_name());
            itemAssignUser.setSubject(subject);
            if(!appBaseActivity.isEmptyString(subject)) {
                // The limit of -1 keeps trailing empty strings, so a subject that ends in a
                // newline yields one extra, empty line entry.
                String[] listTitle = subject.split("\n", -1);
                List<ItemListDataSubject> itemDynamicItemsSubject = new ArrayList<>();
                for (int ik = 0;ik < listTitle.length; ik++){
                    ItemListDataSubject itemSubject = new ItemListDataSubject();
                    itemSubject.setSubject(listTitle[ik]);
                    itemSubject.setImageID(-1);
                    itemSubject.setIsBold(false);
                    itemSubject.setTextColor(-1);
                    itemSubject.setTextSize(-1);
                    itemDynamicItemsSubject.add(itemSubject);
                }
                itemAssignUser.setSubjectList(itemDynamicItemsSubject);
            }
            itemAssignUser.setSubject(subject);
            // When dept_name is empty only the user name is shown; otherwise the name and the
            // department are formatted together.
            itemAssignUser.setShowData(appBaseActivity.isEmptyString(itemTem.getDept_name()) ? itemTem.getUser_name(): String.format(ctx.getResources().getString(R.string.schedule_jobadd_user_showdata),itemTem.getUser_name(),itemTem.getDept_name()));
            itemAssignUser.setIsSelect(true);
            itemAssignUser.setCan_reportback(itemTem.getCan_reportback());
            itemAssignUser.setCan_close(itemTem.getCan_close());
            itemAssignUser.setIslock(itemTem.getIs_lock());
            itemAssignUser.setIsExpand(itemTem.getIsExpand());
            listData.add(itemAssignUser);
        }
        return listData;
    }
    // 表结构转换
    // 获取：完整的ItemListData
    public static List<ItemListData> getMergeLstItemListData(List<ItemListData> lstItemListData_AllUser, List<ItemListData> lstItemListData_JobAssign, SelectType mSelectType){
        // Shorthand with an empty current-user id and all three extra flags off, so only
        // mSelectType shapes the result.
        return getMergeLstItemListData(lstItemListData_AllUser,lstItemListData_JobAssign, mSelectType,"",false,false,false);
    }
    // 生成（服务单指派）、获取（服务人员权限），处理左右对比详情
    public static Map<String, List> getPermissonItemListData(Context ctx, AppMain mAppMain, AppBaseActivity appBaseActivity, List<ItemListData> lstItemListData_AllUser, List<ItemAssignTo> mAssignToList, List<ItemAssignUser> mAssignUserList, List<ItemListData> List_ChagneList) {
        // Appends one row per candidate user to the caller's lstItemListData_AllUser, so that list
        // grows on every call. Its rows are also the ones the merge later deselects or marks.
        for (int i1 = 0; i1 < mAssignUserList.size(); i1++) {
            ItemListData itemAssignUser = new ItemListData();
            itemAssignUser.setKey(String.valueOf(mAssignUserList.get(i1).getUser_sn()));
            String subject = String.format(appBaseActivity.getString(R.string.schedule_jobadd_user_data_byUser),mAssignUserList.get(i1).getUser_name(),mAssignUserList.get(i1).getUser_id(),mAssignUserList.get(i1).getOrg_name(),mAssignUserList.get(i1).getProj_name(),mAssignUserList.get(i1).getUsergroup_name());
            itemAssignUser.setSubject(subject);
            if(!appBaseActivity.isEmptyString(subject)) {
                String[] listTitle = subject.split("\n", -1);
                List<ItemListDataSubject> itemDynamicItemsSubject = new ArrayList<>();
                for (int ik = 0;ik < listTitle.length; ik++){
                    ItemListDataSubject itemSubject = new ItemListDataSubject();
                    itemSubject.setSubject(listTitle[ik]);
                    itemSubject.setImageID(-1);
                    itemSubject.setIsBold(false);
                    itemSubject.setTextColor(-1);
                    itemSubject.setTextSize(-1);
                    itemDynamicItemsSubject.add(itemSubject);
                }
                itemAssignUser.setSubjectList(itemDynamicItemsSubject);
            }
            itemAssignUser.setSubject(subject);
            itemAssignUser.setShowData(String.format(appBaseActivity.getString(R.string.schedule_jobadd_user_showdata),mAssignUserList.get(i1).getUser_name(),mAssignUserList.get(i1).getOrg_name()));
            lstItemListData_AllUser.add(itemAssignUser);
        }
        // 根据新增、删除、转移权限的组合决定合并方式
        boolean JOB_USER_ADD_ENABLE = appBaseActivity.isUserPermissionEnable(ItemPermission.PermissionKey.job_user_add);
        boolean JOB_USER_DEL_ENABLE = appBaseActivity.isUserPermissionEnable(ItemPermission.PermissionKey.job_user_del);
        boolean JOB_USER_TRANSFER = appBaseActivity.isUserPermissionEnable(ItemPermission.PermissionKey.job_user_transfer);
        String mCTServicePersonUserID ;
        // The current user's sn comes from the saved login info. When that info cannot be read the
        // id is empty, and the later current-user checks then match only a row whose key is empty.
        ItemUserInfo itemUserInfo = ItemUserInfo.convStringToItem(mAppMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep,true));
        if(itemUserInfo != null) {
            mCTServicePersonUserID = itemUserInfo.getUser_sn();
        }else {
            mCTServicePersonUserID ="";
        }
        // ctx is cast to AppBaseActivity, so any other Context throws ClassCastException here.
        List<ItemListData> lstItemListData_JobAssign = ScheduleAssignUtil.getLstItemListDataFromJobAssign(ctx,(AppBaseActivity) ctx,mAssignToList);
        Map<String, List> mapItemList_JobAssign = new HashMap<>();
        // Each of the eight permission combinations reaches exactly one branch: delete only; add
        // only; transfer with or without add; delete and transfer with or without add; add and
        // delete; and none of the three, which falls to the else.
        if (JOB_USER_DEL_ENABLE && !JOB_USER_ADD_ENABLE && !JOB_USER_TRANSFER){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchScheduleJobAssignChangePage.Only JobDel Permisson!");
            // Delete only: rows are reduced to assignees in assignment order, and the current
            // user's row is forced to must and selected.
            lstItemListData_AllUser = ScheduleAssignUtil.getMergeLstItemListData(lstItemListData_AllUser,lstItemListData_JobAssign, ScheduleAssignUtil.SelectType.SelSelect,mCTServicePersonUserID,true,false,true);
        }else if(!JOB_USER_DEL_ENABLE && JOB_USER_ADD_ENABLE && !JOB_USER_TRANSFER) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchScheduleJobAssignChangePage.Only JobAdd Permisson!");
            // Add only: every current assignee is marked must and selected.
            lstItemListData_AllUser = ScheduleAssignUtil.getMergeLstItemListData(lstItemListData_AllUser, lstItemListData_JobAssign, ScheduleAssignUtil.SelectType.SelForce);
        }else if(JOB_USER_TRANSFER && !JOB_USER_ADD_ENABLE && !JOB_USER_DEL_ENABLE  || JOB_USER_ADD_ENABLE && JOB_USER_TRANSFER && !JOB_USER_DEL_ENABLE){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchScheduleJobAssignChangePage.Only JobTransfer Permisson!");
            // Transfer without delete: every assignee except the current user is forced to must
            // and selected. The current user's row is only selected, and only if that user is
            // assigned.
            lstItemListData_AllUser = ScheduleAssignUtil.getMergeLstItemListData(lstItemListData_AllUser, lstItemListData_JobAssign, ScheduleAssignUtil.SelectType.SelSelect,mCTServicePersonUserID,false,true);
        }else if(JOB_USER_ADD_ENABLE && JOB_USER_DEL_ENABLE && JOB_USER_TRANSFER || JOB_USER_DEL_ENABLE && JOB_USER_TRANSFER && !JOB_USER_ADD_ENABLE) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchScheduleJobAssignChangePage.Have All The Permission!");
            // Delete and transfer: assignees are only selected. None are forced, apart from locked
            // assignees that are not among the candidates.
            lstItemListData_AllUser = ScheduleAssignUtil.getMergeLstItemListData(lstItemListData_AllUser, lstItemListData_JobAssign, ScheduleAssignUtil.SelectType.SelSelect);
        }else if (JOB_USER_ADD_ENABLE && JOB_USER_DEL_ENABLE && !JOB_USER_TRANSFER){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchScheduleJobAssignChangePage.2 JobAdd, JobDel Permission!");
            //只把当前服务人员自身作为指派强制
            lstItemListData_AllUser = ScheduleAssignUtil.getMergeLstItemListData(lstItemListData_AllUser,lstItemListData_JobAssign, ScheduleAssignUtil.SelectType.SelSelect,mCTServicePersonUserID,true,false);
        }else{
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launchScheduleJobAssignChangePage.Other Permisson!");
            // No add, delete or transfer permission: handled like add only, so every assignee is
            // forced.
            lstItemListData_AllUser = ScheduleAssignUtil.getMergeLstItemListData(lstItemListData_AllUser, lstItemListData_JobAssign, ScheduleAssignUtil.SelectType.SelForce);
        }
        // The value stored here is the merged list, which is a new list rather than the caller's.
        // Both values are raw Lists keyed by these fixed names.
        mapItemList_JobAssign.put("lstItemListData_AllUser",lstItemListData_AllUser);
        mapItemList_JobAssign.put("lstItemListData_JobAssign",lstItemListData_JobAssign);
        return mapItemList_JobAssign;
    }

    // 表结构转换
    // 获取：完整的ItemListData
    public static List<ItemListData> getMergeLstItemListData(List<ItemListData> lstItemListData_AllUser, List<ItemListData> lstItemListData_JobAssign, SelectType mSelectType, String mCTServicePersonUserID, boolean isAllSel1, boolean isAllSel2) {
        return getMergeLstItemListData(lstItemListData_AllUser,lstItemListData_JobAssign, mSelectType,mCTServicePersonUserID,isAllSel1,isAllSel2,false);
    }
    //转换
    public static List<ItemListData> getMergeLstItemListData(List<ItemListData> lstItemListData_AllUser, List<ItemListData> lstItemListData_JobAssign, SelectType mSelectType, String mCTServicePersonUserID, boolean isAllSel1, boolean isAllSel2, boolean isOrderJobUser) {
        // The LinkedHashMap keeps first-insertion order and collapses duplicate keys. A later row
        // with the same key replaces the value but keeps the earlier position.
        Map<String, ItemListData> itemMap = new LinkedHashMap<>();
        for (ItemListData itemListData:lstItemListData_AllUser) {
            //非强制项先取消选择
            if (!itemListData.getIsMust()){
                itemListData.setIsSelect(false);
            }
            itemMap.put(itemListData.getKey(),itemListData);
        }
        for (ItemListData itemListData:lstItemListData_JobAssign) {
            // An assignee that is already a candidate updates that candidate object in place, and
            // the lock check below does not apply to it.
            if (itemMap.containsKey(itemListData.getKey())){
                //刷新指派信息包括：处理状态
                ItemListData item = itemMap.get(itemListData.getKey());
                if(item != null) {
                    if (mSelectType == SelectType.SelForce) {
                        //强制并选择
                        item.setIsMust(true);
                        item.setIsSelect(true);
                    } else if (mSelectType == SelectType.SelSelect) {
                        //只有选择，刷新已经是选择。
                        item.setIsSelect(true);
                    } else if (mSelectType == SelectType.SelMust) {
                        //只设为必须
                        item.setIsMust(true);
                    } else {
                        //其他类型刷新处理状态：
                        item.setCan_reportback(itemListData.getCan_reportback());
                        item.setCan_close(itemListData.getCan_close());
                        item.setIslock(itemListData.getIslock());
                    }
                }
            }else {
                // Assignees missing from the candidates are appended at the end. Under JobFeedBack
                // they are left out of the map.
                if (mSelectType == SelectType.SelForce || mSelectType == SelectType.SelSelect || mSelectType == SelectType.SelMust) {
                    if (mSelectType == SelectType.SelForce) {
                        //强制并选择
                        itemListData.setIsMust(true);
                        itemListData.setIsSelect(true);
                    } else if (mSelectType == SelectType.SelSelect) {
                        //只有选择，刷新已经是选择。
                        itemListData.setIsSelect(true);
                    } else {
                        //只设为必须
                        itemListData.setIsMust(true);
                    }
                    // A locked new assignee is always must and selected, whatever the SelectType.
                    // getIslock must not return null here, or equals throws.
                    if (itemListData.getIslock().equals("Y")) {
                        itemListData.setIsMust(true);
                        itemListData.setIsSelect(true);
                    }
                    itemMap.put(itemListData.getKey(), itemListData);
                }
            }
        }
        // 按指派列表顺序重排，仅保留指派人员
        if (isOrderJobUser){
            // Example: with candidates A, B, C and assignees C, D under SelSelect, the map holds
            // A, B, C, D before this step and only C, D after it. Under JobFeedBack, D was never
            // added, so its raw assignee row is used instead.
            Map<String, ItemListData> tmpItemMap = new LinkedHashMap<>();
            for (ItemListData itemListData:lstItemListData_JobAssign) {
                if (itemMap.containsKey(itemListData.getKey())){
                    tmpItemMap.put(itemListData.getKey(),itemMap.get(itemListData.getKey()));
                }else{
                    tmpItemMap.put(itemListData.getKey(),itemListData);
                }
            }
            itemMap.clear();
            itemMap.putAll(tmpItemMap);
        }
        // Runs after the reordering, so with isOrderJobUser the current user is forced only if
        // that user is assigned.
        if (isAllSel1 && itemMap.containsKey(mCTServicePersonUserID)){
            Objects.requireNonNull(itemMap.get(mCTServicePersonUserID)).setIsMust(true);
            Objects.requireNonNull(itemMap.get(mCTServicePersonUserID)).setIsSelect(true);
        }
        if(isAllSel2){
            for (ItemListData itemListData:lstItemListData_JobAssign) {
                if(itemMap.containsKey(itemListData.getKey())){
                    // The current user is skipped, so isAllSel2 alone never forces that row.
                    // Repeated assignee keys just repeat the same update.
                    if(!itemListData.getKey().equals(mCTServicePersonUserID)) {
                        Objects.requireNonNull(itemMap.get(itemListData.getKey())).setIsMust(true);
                        Objects.requireNonNull(itemMap.get(itemListData.getKey())).setIsSelect(true);
                    }
                }
            }
        }
        //已经反馈的，前置于结果
        if(mSelectType == SelectType.JobFeedBack){
            // Assigned rows come first, in assignment order. Every remaining row follows with
            // can_reportback and can_close reset to "Y". A key repeated among the assignees adds
            // the same row twice.
            List<ItemListData> listItemListData = new ArrayList<>();
            for (ItemListData itemListData:lstItemListData_JobAssign) {
                if (itemMap.containsKey(itemListData.getKey())) {
                    listItemListData.add(itemMap.get(itemListData.getKey()));
                }
            }
            //其他的取全集，并设置默认指派状态，
            for (ItemListData itemListData:itemMap.values()) {
                // Membership goes through ItemListData.equals and scans the list once for each map
                // row.
                if (!listItemListData.contains(itemListData)){
                    itemListData.setCan_reportback("Y");
                    itemListData.setCan_close("Y");
                    itemListData.setIslock(itemListData.getIslock());
                    listItemListData.add(itemListData);
                }
            }
            return listItemListData;
        }else{
            // Every type other than JobFeedBack returns the rows in map order as a new list.
            return new ArrayList<>(itemMap.values());
        }
    }
}
