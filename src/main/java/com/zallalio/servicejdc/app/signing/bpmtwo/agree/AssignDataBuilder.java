/*
 * Turns a chosen ApprovalNode into an ItemAssign_data that carries the node's workflow id and the
 * assigned agent's numeric id.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.agree;

import android.text.TextUtils;

import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;

public abstract class AssignDataBuilder
{
    /**
     * 将 ApprovalNode + InfoGetDocDetail 转为 ItemAssign_data
     * @param node ApprovalNode
     * @param info InfoGetDocDetail，可能为 null
     * @return 创建好的 ItemAssign_data，无效节点返回 null
     */
    public static ItemAssign_data build(ApprovalNode node, InfoGetDocDetail info) {
        ItemAssign_data data = new ItemAssign_data();

        int bpmNodeId = node.getBpmNodeId();
        // A stored id of zero or less is replaced by looking up the node id in the document
        // detail, when one is given.
        if ((bpmNodeId <= 0) && info != null) {
            bpmNodeId = info.findBpmNodeIdByNodeId(node.getNodeId());
        }
        data.setBpm_node_id(bpmNodeId);

        // With no assignee there is nothing to send, so null is returned; the user id must be a
        // decimal integer, since parseInt throws otherwise.
        if (TextUtils.isEmpty(node.getUserId())) {
            return null;
        }

        data.setBpm_agent_id(Integer.parseInt(node.getUserId()));
        return data;
    }
}
