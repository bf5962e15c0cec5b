/*
 * Holds one approval node of a document's workflow for assignment screens and passes it between
 * components as a Parcelable. buildApprovalNodes turns the workflow's current nodes into these
 * objects and pairs each with matching required-assignment entries. A current node with no match
 * still appears but cannot be assigned. String setters and getters replace null with empty text,
 * while assigneeSns may stay null, and writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.agree;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemCurrent_nodes;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemNodeUser;

import java.util.ArrayList;
import java.util.List;

public class ApprovalNode implements Parcelable
{
    private String  nodeId  = "";           //表單設置節點id
    private String  nodeTitle  = "";        //表單設置節點名稱
    private boolean assignable = true;  //是否出現在被指派人員清單中
    private String  userId  = "";            //節點設置指派的用戶id
    private String  userName  = "";    //節點設置指派的用戶名稱
    /**
     * buildApprovalNodes fills nodeGroupId and nodeCode with the same current-node id as nodeId.
     */
    private String  nodeGroupId    = "";
    private String  nodeCode = "";
    private String  nodeName = "";

    private String[] assigneeSns;    /* 節點用戶中與傳入 sn 相符者 */
    private String nodeType = "";     //僅在有對應的 required 節點時才有
    private String targetId = "";   //僅在有對應的 required 節點時才有
    private String taskSn   = "";
    private int    bpmNodeId;  /* 仅在分派时使用 */

    public ApprovalNode()
    {

    }

    /**
     * Returns the serials of node users whose numeric serial, as text, equals userSn, so every
     * entry equals userSn, repeated once per matching user. Example: users 7, 9, 7 with userSn "7"
     * give ["7","7"]. It returns null, not an empty array, when the list is null, empty or has no
     * match.
     */
    private static String[] matchUserSns(List<ItemNodeUser> node_users,String userSn)
    {
        if (node_users != null && !node_users.isEmpty())
        {

            List<String> userSnList = new ArrayList<>();

            for (ItemNodeUser user : node_users)
            {
                if (user == null)
                {
                    continue;
                }

                int node_user_sn = user.getUser_sn();

                if (String.valueOf(node_user_sn).equals(userSn))
                {
                    userSnList.add(String.valueOf(node_user_sn));
                }
            }

            if (userSnList.isEmpty())
            {
                return null;
            }

            return userSnList.toArray(new String[0]);
        }

        return null;
    }


    /**
     * 根據 BPM 現況結點與已指派清單，建立 ApprovalNode 物件清單；
     * 找不到對應 required 的 current node 會建立為不可指派的節點。
     * @param bpmCurrentNodes BPM 現況結點清單
     * @param assignedSalesmenList 已指派清單
     * @param user_sn 用於比對節點用戶的 sn
     * @return ApprovalNode 清單
     */
    public static ArrayList buildApprovalNodes(List<ItemCurrent_nodes> bpmCurrentNodes,
                                                List<ItemRequired_assign_nodes> assignedSalesmenList,
                                                String user_sn)
    {
        // There are no current nodes, so an empty list is returned rather than null.
        ArrayList approvalNodes = new ArrayList();

        if (bpmCurrentNodes == null) {
            return approvalNodes;
        }

        // 按每一個現況結點分別比較
        for (ItemCurrent_nodes current : bpmCurrentNodes)
        {
            String bpmNodeId = current.getNode_id();
            // A current node without an id produces no entry at all.
            if (TextUtils.isEmpty(bpmNodeId)) {
                continue; // 無效的結點，直接跳過
            }

            boolean handled = false;

            // 嘗試找出可指派的 required
            if (assignedSalesmenList != null)
            {
                // The loop does not stop at the first match, so each required entry with this
                // responsible node id adds its own node, and one current node can yield several.
                for (ItemRequired_assign_nodes assigned : assignedSalesmenList)
                {
                    // Ids are compared as text, so the responsible node id is turned into a string
                    // before equals.
                    if (String.valueOf(assigned.getResponsible_node_id())
                            .equals(bpmNodeId)) {
                        // 找到對應的 required
                        ApprovalNode node = new ApprovalNode();
                        node.setNodeId(bpmNodeId);
                        node.setNodeCode(bpmNodeId);
                        node.setNodeGroupId(bpmNodeId);
                        node.setAssignable(true);
                        node.setNodeTitle(assigned.getNode_title());
                        node.setNodeName(current.getNode_name());
                        // Stored so that AssignDataBuilder can send it directly; a value of zero
                        // or less makes that builder look the id up instead.
                        node.setBpmNodeId(assigned.getBpm_node_id());

                        node.setNodeType(assigned.getNode_type());
                        node.setTargetId(String.valueOf(assigned.getTarget_id()));

                        // The preset assignee is copied only when a user id exists, so an empty id
                        // leaves both id and name blank and the row shows the pick hint.
                        if (!TextUtils.isEmpty(assigned.getBpm_user_id()))
                        {
                            node.setUserId(assigned.getBpm_user_id());
                            node.setUserName(assigned.getUser());
                        }

                        node.setAssigneeSns(matchUserSns(current.getNode_users(), user_sn));

                        node.setTaskSn(String.valueOf(current.getTask_sn()));

                        approvalNodes.add(node);

                        handled = true;
                    }
                }
            }

            // 若找不到對應，則為隱藏節點
            if (!handled)
            {
                // Non-assignable nodes keep bpmNodeId at zero and nodeType, targetId, userId and
                // userName as empty text.
                ApprovalNode node = new ApprovalNode();
                node.setNodeId(bpmNodeId);
                node.setNodeCode(bpmNodeId);
                node.setNodeGroupId(bpmNodeId);
                node.setAssignable(false);
                node.setNodeName(current.getNode_name());
                // 沒有 required 時，標題用 current 的節點名稱
                node.setNodeTitle(current.getNode_name());

                node.setAssigneeSns(matchUserSns(current.getNode_users(),user_sn));

                node.setTaskSn(String.valueOf(current.getTask_sn()));

                approvalNodes.add(node);
            }
        }

        return approvalNodes;
    }

    public void setTaskSn(String taskSn) {
        this.taskSn = taskSn != null ? taskSn : "";
    }

    public int getBpmNodeId() {
        return bpmNodeId;
    }

    public String getNodeName() {
        return nodeName != null ? nodeName : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String[] getAssigneeSns() {
        return assigneeSns;
    }

    public String getNodeGroupId() {
        return nodeGroupId != null ? nodeGroupId : "";
    }

    public String getNodeId() {
        return nodeId != null ? nodeId : "";
    }

    public String getNodeTitle() {
        return nodeTitle != null ? nodeTitle : "";
    }

    public String getNodeType() {
        return nodeType != null ? nodeType : "";
    }

    public String getUserName() {
        return userName != null ? userName : "";
    }

    public String getUserId() {
        return userId != null ? userId : "";
    }

    public String getTargetId() {
        return targetId != null ? targetId : "";
    }

    public String getTaskSn() {
        return taskSn != null ? taskSn : "";
    }

    public boolean isAssignable() {
        return assignable;
    }

    public void setBpmNodeId(int bpmNodeId) {
        this.bpmNodeId = bpmNodeId;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode != null ? nodeCode : "";
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName != null ? nodeName : "";
    }

    public void setAssigneeSns(String[] assigneeSns) {
        this.assigneeSns = assigneeSns;
    }

    public void setNodeGroupId(String nodeGroupId) {
        this.nodeGroupId = nodeGroupId != null ? nodeGroupId : "";
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId != null ? nodeId : "";
    }

    public void setNodeTitle(String nodeTitle) {
        this.nodeTitle = nodeTitle != null ? nodeTitle : "";
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType != null ? nodeType : "";
    }

    public void setUserName(String userName) {
        this.userName = userName != null ? userName : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel layout; the Parcel constructor reads values back in
        // exactly this order, so adding or moving a field needs the same change in both.
        dest.writeString(this.nodeId);
        dest.writeString(this.nodeTitle);
        dest.writeByte(this.assignable ? (byte) 1 : (byte) 0);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.nodeGroupId);
        dest.writeString(this.nodeCode);
        dest.writeString(this.nodeName);
        // writeStringArray accepts null and createStringArray then returns null, so an unset
        // assigneeSns comes back unchanged.
        dest.writeStringArray(this.assigneeSns);
        dest.writeString(this.nodeType);
        dest.writeString(this.targetId);
        dest.writeString(this.taskSn);
        dest.writeInt(this.bpmNodeId);
    }

    public void setUserId(String userId) {
        this.userId = userId != null ? userId : "";
    }

    public void setAssignable(boolean assignable) {
        this.assignable = assignable;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId != null ? targetId : "";
    }

    protected ApprovalNode(Parcel in) {
        this.nodeId = in.readString();
        this.nodeTitle = in.readString();
        // assignable travels as a single byte, 1 for true and 0 for false.
        this.assignable = in.readByte() != 0;
        this.userId = in.readString();
        this.userName = in.readString();
        this.nodeGroupId = in.readString();
        this.nodeCode = in.readString();
        this.nodeName = in.readString();
        this.assigneeSns = in.createStringArray();
        this.nodeType = in.readString();
        this.targetId = in.readString();
        this.taskSn = in.readString();
        this.bpmNodeId = in.readInt();
    }

    /**
     * CREATOR is the public static field Android uses to rebuild ApprovalNode objects and arrays
     * of them from a Parcel.
     */
    public static final Parcelable.Creator<ApprovalNode> CREATOR = new Parcelable.Creator<ApprovalNode>() {
        @Override
        public ApprovalNode createFromParcel(Parcel source) {
            return new ApprovalNode(source);
        }

        @Override
        public ApprovalNode[] newArray(int size) {
            return new ApprovalNode[size];
        }
    };
}
