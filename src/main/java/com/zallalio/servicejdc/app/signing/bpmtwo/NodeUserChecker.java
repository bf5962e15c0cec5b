/*
 * Checks whether any user sn of a BPM node equals the login's sn or the delegate's sn. It accepts
 * either a plain array of sns or a list of node users, and both forms share the comparison in
 * isSameUser.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo;

import android.text.TextUtils;

import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemNodeUser;

import java.util.List;

/**
 * Tells whether a BPM node is assigned to the logged-in user or to the user the login signs for
 * (the delegate); an empty delegate matches nobody.
 */
public abstract class NodeUserChecker {

    /**
     * True when one of the user sns equals userSn or, when given, delegateSn.
     */
    public static boolean containsUser(String[] userSns, String userSn, String delegateSn) {
        if (userSns == null) {
            return false;
        }
        for (String sn : userSns) {
            if (isSameUser(sn, userSn, delegateSn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the node's users has the sn userSn or, when given, delegateSn.
     */
    public static boolean containsUser(List<ItemNodeUser> users, String userSn, String delegateSn) {
        if (users == null) {
            return false;
        }
        for (ItemNodeUser user : users) {
            // String.valueOf turns the sn into text so it can be compared with the string sns;
            // null users are skipped.
            if (user != null && isSameUser(String.valueOf(user.getUser_sn()), userSn, delegateSn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty value on either side never matches, so an empty sn does not equal an empty userSn.
     * For example, sn "12" with userSn "" and delegateSn "12" gives true.
     */
    private static boolean isSameUser(String sn, String userSn, String delegateSn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        return (!TextUtils.isEmpty(userSn) && sn.equals(userSn))
                || (!TextUtils.isEmpty(delegateSn) && sn.equals(delegateSn));
    }
}
