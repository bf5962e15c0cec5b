/*
 * Chooses the label shown for a message-centre item: category "N" maps the item's type to a
 * MessageTab and uses that tab's title, while any other category picks a string by message kind
 * and falls back to the official tab's title.
 */
package com.zallalio.servicejdc.app.message;

import android.content.Context;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemMsgCenterAll;

public class MessageFunc {
    private static final String TAG = MessageFunc.class.getSimpleName();

    public static String getTypeName(Context context, ItemMsgCenterAll itemMsgCenterAll) {
        String strMsgType = "";
        message_list.MessageTab reason;
        if (itemMsgCenterAll.getApp_flag_category().equals("N")) {
            // An empty type is treated as a task; a type matching no listed tab falls through to
            // commuting.
            if (itemMsgCenterAll.getType().equals(message_list.MessageTab.task.getType()) || itemMsgCenterAll.getType().equals("")) {
                reason = message_list.MessageTab.task;
            }else if(itemMsgCenterAll.getType().equals(message_list.MessageTab.sign.getType())){
                reason = message_list.MessageTab.sign;
            }else if(itemMsgCenterAll.getType().equals(message_list.MessageTab.atd.getType())){
                reason = message_list.MessageTab.atd;
            }else if(itemMsgCenterAll.getType().equals(message_list.MessageTab.schedule.getType())){
                reason = message_list.MessageTab.schedule;
            }else {
                reason = message_list.MessageTab.commuting;
            }
        } else {
            reason = message_list.MessageTab.official;
            if (itemMsgCenterAll.getMsg_kind_id().equals("S")) {
                strMsgType = context.getResources().getString(R.string.message_center_official);
            } else if (itemMsgCenterAll.getMsg_kind_id().equals("N")) {
                strMsgType = context.getResources().getString(R.string.message_center_msg_normal);
            } else if (itemMsgCenterAll.getMsg_kind_id().equals("I")) {
                strMsgType = context.getResources().getString(R.string.message_center_msg_interaction);
            }
        }
        // For category "N" strMsgType is still empty here, so the chosen tab's title resource is
        // used; for example type "x", matching no tab, gives the commuting title.
        if (strMsgType.isEmpty()) {
            strMsgType = context.getResources().getString(reason.getTitleRes());
        }
        return strMsgType;
    }
}
