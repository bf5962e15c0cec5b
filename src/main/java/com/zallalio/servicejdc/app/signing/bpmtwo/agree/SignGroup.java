/*
 * Holds one selectable group of approval nodes: a title, checked and locked flags, and the group's
 * nodes. buildGroups turns a flat node list into groups and keeps only those in which the given
 * user appears among some node's assignees. The adapter reads hasAssignees and allAssigneesPending
 * to decide whether to show the nodes. The Parcelable methods carry a group and its nodes through
 * a Parcel.
 */
package com.zallalio.servicejdc.app.signing.bpmtwo.agree;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zallalio.servicejdc.app.signing.bpmtwo.NodeUserChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SignGroup implements Parcelable {
    public static final Creator<SignGroup> CREATOR = new Creator<SignGroup>() {
        public SignGroup createFromParcel(Parcel parcel) {
            return new SignGroup(parcel);
        }

        public SignGroup[] newArray(int i) {
            return new SignGroup[i];
        }
    };
    /**
     * Never null after construction; getAssignees returns this live list, and buildGroups adds to
     * it directly.
     */
    private final ArrayList<ApprovalNode> assignees;
    private boolean checked;
    private boolean locked;
    private String title;

    public int describeContents() {
        return 0;
    }

    public SignGroup() {
        this.title = "";
        this.checked = false;
        this.locked = false;
        this.assignees = new ArrayList<>();
    }

    // Groups nodes by group id (node id as fallback) and keeps the groups the user is assigned in.
    public static ArrayList<SignGroup> buildGroups(List<ApprovalNode> list, String titleTemplate, String sn, String deptId) {
        LinkedHashMap nodesByGroup;
        ArrayList groups = new ArrayList();
        // Null or empty input yields an empty list, never null.
        if (list != null && !list.isEmpty()) {
            // Insertion order is kept, so groups come out in the order of each group's first node.
            nodesByGroup = new LinkedHashMap();
            for (ApprovalNode approvalNode : list) {
                // Example: group ids g1, g1 and empty (node id n3) give two keys, g1 with two
                // nodes and n3 with one.
                String key = TextUtils.isEmpty(approvalNode.getNodeGroupId()) ? approvalNode.getNodeId() : approvalNode.getNodeGroupId();
                List groupNodes = (List) nodesByGroup.get(key);
                if (groupNodes == null) {
                    groupNodes = new ArrayList();
                    nodesByGroup.put(key, groupNodes);
                }
                groupNodes.add(approvalNode);
            }
            // Counted before filtering: two keys with only one kept still give an unlocked group.
            boolean singleGroup = nodesByGroup.size() == 1;
            for (List groupNodes : (Collection<List>) nodesByGroup.values()) {
                if (groupNodes != null && !groupNodes.isEmpty()) {
                    Iterator it = groupNodes.iterator();
                    while (it.hasNext()) {
                        String[] assignees = ((ApprovalNode) it.next()).getAssigneeSns();
                        // A group is kept as soon as any node lists the user per
                        // NodeUserChecker.containsUser; null or empty assignee arrays are skipped.
                        if (assignees != null && assignees.length != 0 && NodeUserChecker.containsUser(assignees, sn, deptId)) {
                            SignGroup signGroup = new SignGroup();
                            // Falls back to titleTemplate when the first node's name is empty.
                            String name = ((ApprovalNode) groupNodes.get(0)).getNodeName();
                            if (TextUtils.isEmpty(name)) {
                                name = titleTemplate;
                            }
                            signGroup.setTitle(name);
                            signGroup.setChecked(true);
                            signGroup.setLocked(singleGroup);
                            // All of the group's nodes are added, including those that do not list
                            // the user.
                            signGroup.getAssignees().addAll(groupNodes);
                            groups.add(signGroup);
                            // Ends the scan so each group is added at most once.
                            break;
                        }
                    }
                }
            }
        }
        return groups;
    }

    public ArrayList<ApprovalNode> getAssignees() {
        return this.assignees;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean hasAssignees() {
        ArrayList<ApprovalNode> nodes = this.assignees;
        return (nodes == null || nodes.isEmpty()) ? false : true;
    }

    /**
     * True only for a non-empty list in which no node reports isAssignable; an empty list gives
     * false.
     */
    public boolean allAssigneesPending() {
        if (this.assignees == null || this.assignees.isEmpty()) {
            return false;
        }
        Iterator<ApprovalNode> it = this.assignees.iterator();
        while (it.hasNext()) {
            if (it.next().isAssignable()) {
                return false;
            }
        }
        return true;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    /**
     * The Parcel constructor reads the fields back in this same order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeByte((byte) (this.checked ? 1 : 0));
        parcel.writeByte((byte) (this.locked ? 1 : 0));
        parcel.writeTypedList(this.assignees);
    }

    protected SignGroup(Parcel parcel) {
        this.title = "";
        this.checked = false;
        this.locked = false;
        // The final list is created first so that readTypedList fills it in place.
        ArrayList<ApprovalNode> nodes = new ArrayList<>();
        this.assignees = nodes;
        this.title = parcel.readString();
        this.checked = parcel.readByte() != 0;
        this.locked = parcel.readByte() != 0;
        parcel.readTypedList(nodes, ApprovalNode.CREATOR);
    }
}
