/*
 * Turns org or dept name strings into department rows for the person picker and puts the caller's
 * project and group rows beside them in a new AssignListData. The two public entry points differ
 * only in which name they read: the user's org name or the assign item's dept name. Both feed
 * build, which splits the names, drops duplicates and wraps each name in a row. The returned lists
 * are new ArrayLists, so adding to or removing from them leaves the caller's lists alone, though
 * the row objects themselves are shared.
 */
package com.zallalio.servicejdc.app.utilities;

import android.content.Context;

import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the category rows of the person picker (schedule_jobadd_assign_user). The department rows
 * are made from the users' org names: one row per distinct name, keyed by the name itself, since
 * the picker's adapter matches a department row to the users whose org name holds the key between
 * AppConfig.strDOT separators.
 */
public class AssignListBuilder {
    private static final String TAG = AssignListBuilder.class.getSimpleName();

    /**
     * The picker categories: orgItems (departments), projectItems and groupItems.
     */
    public static class AssignListData {
        /**
         * Each list starts empty, so a category with no input comes back as an empty list, never
         * as null.
         */
        public List<ItemListData> orgItems = new ArrayList<>();
        public List<ItemListData> projectItems = new ArrayList<>();
        public List<ItemListData> groupItems = new ArrayList<>();
    }

    /**
     * Department rows from the full user list, with the given project and group rows.
     */
    public static AssignListData buildUserAssignList(Context context, List<ItemAssignUser> users,
                                                     List<ItemListData> projectItems, List<ItemListData> groupItems) {
        // A null user list gives no department rows. A user whose org name is null is still added
        // here and is then filtered out by build's isEmptyString check.
        List<String> orgNames = new ArrayList<>();
        if (users != null) {
            for (ItemAssignUser user : users) {
                orgNames.add(user.getOrg_name());
            }
        }
        return build(orgNames, projectItems, groupItems);
    }

    /**
     * Department rows from the assign list, with the given project and group rows.
     */
    public static AssignListData buildDeptAssignList(Context context, List<ItemAssignList> assignList,
                                                     List<ItemListData> projectItems, List<ItemListData> groupItems) {
        List<String> orgNames = new ArrayList<>();
        if (assignList != null) {
            for (ItemAssignList item : assignList) {
                orgNames.add(item.getDept_name());
            }
        }
        return build(orgNames, projectItems, groupItems);
    }

    private static AssignListData build(List<String> orgNames, List<ItemListData> projectItems, List<ItemListData> groupItems) {
        AssignListData data = new AssignListData();
        // A user may belong to several departments, listed in one org name with strDOT between
        // them; each name gives one row, in the order first met.
        Set<String> names = new LinkedHashSet<>();
        for (String orgName : orgNames) {
            if (AppUtility.isEmptyString(orgName)) {
                continue;
            }
            // String.split treats strDOT as a regular expression. Names are collected across all
            // users, so if one user lists "A", "B", "A" and another lists "B", the result is the
            // two rows A and B, in that order.
            for (String name : orgName.split(AppConfig.strDOT)) {
                if (!AppUtility.isEmptyString(name)) {
                    names.add(name);
                }
            }
        }
        // Key, subject, shown text and sort key are all the name itself, so the adapter's key
        // match is simply a match on the department name. Every row starts unselected.
        for (String name : names) {
            ItemListData item = new ItemListData();
            item.setKey(name);
            item.setSubject(name);
            List<ItemListDataSubject> subjects = new ArrayList<>();
            ItemListDataSubject subject = new ItemListDataSubject();
            subject.setSubject(name);
            subject.setImageID(-1);
            subject.setIsBold(false);
            subject.setTextColor(-1);
            subject.setTextSize(-1);
            subjects.add(subject);
            item.setSubjectList(subjects);
            item.setShowData(name);
            item.setOrderbykey1(name);
            item.setIsSelect(false);
            data.orgItems.add(item);
        }
        // A null project or group list leaves that category empty instead of failing.
        if (projectItems != null) {
            data.projectItems.addAll(projectItems);
        }
        if (groupItems != null) {
            data.groupItems.addAll(groupItems);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "build: depts=" + data.orgItems.size());
        return data;
    }
}
