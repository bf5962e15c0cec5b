/*
 * Backs a list for assigning users, where each row is a user, group, project or department, chosen
 * by the action type given to the constructor. User selection flags live in the shared user
 * objects held by allUserData and mapAllUserData. Each row's select type (0 none, 1 all, 2 some of
 * its members selected) is recomputed from those flags through chkSelectType. Members of a
 * non-user row are found by scanning allUserAssignList and matching the row key against each
 * assignment's group, project or department field. Each method that changes selection recomputes
 * row types and then calls notifyDataSetChanged so getView redraws the icons, while filter and
 * orderbyField reshape list_data, with arraylist kept as the unfiltered source.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class schedule_jobadd_assign_user_Adapter extends BaseAdapter {
    /**
     * Rows currently shown. filter rebuilds it from arraylist, and getCount and getItem lock on
     * this list object.
     */
    private List<ItemListData> list_data;
    /**
     * Unfiltered copy of the rows handed to the constructor. filter always starts from it, so
     * successive searches do not narrow each other.
     */
    private List<ItemListData> arraylist;
    /**
     * Rows that link a user serial number to group, project and department fields. The non-user
     * modes scan all of it to find the members of a row.
     */
    private List<ItemAssignList> allUserAssignList; //所有使用者階層關係
    /**
     * Held by reference, not copied, so selection flags set here change the caller's user objects
     * as well.
     */
    private List<ItemListData> allUserData; //所有使用者清單
    private schedule_jobadd_assign_user.emActionType nowActionType;
    private Context context;
    /**
     * Holds the same user objects as allUserData, keyed by getKey(), and a duplicate key keeps the
     * last entry. Setting a flag through the map therefore changes the entry in allUserData too.
     */
    private Map<String,ItemListData> mapAllUserData = new HashMap<>(); //allUserData
    /**
     * Indexed by position%2 for ordinary rows and by 2 for a selected row. All three entries name
     * the same color resource, so every row gets the same background.
     */
    int[] aryBackgroundImg = new int[] {R.color.White, R.color.White, R.color.White};
    /**
     * Indexed by a row's select type: 0 none, 1 all, 2 some members selected. A select type
     * outside 0..2 would throw in getView.
     */
    int[] arySelectType = new int[] {R.drawable.icon_uncheck,R.drawable.icon_checked,R.drawable.icon_select_same};

    /**
     * When true, getView hides the selection icon on every row.
     */
    private boolean isSingle = false;//是否為單使用者
    /**
     * Set through setAdapterListener and null until then. While it is null, taps on the next area
     * do nothing.
     */
    private schedule_jobadd_assign_user_AdapterListener mNextListener = null;

    //定義Listener
    public interface schedule_jobadd_assign_user_AdapterListener {
        /**
         * Receives the row found at the tapped position when the click happens, which can differ
         * from the row shown when the view was built if the list changed since.
         */
        void onNextItemClick(ItemListData itemListData);
    }

    /**
     * Both row lists get their own copies of the incoming list, so filtering never reorders or
     * shrinks the caller's list, though the row objects are shared. A null list_data gives an
     * empty adapter. Select types are computed last, after mapAllUserData is filled, because
     * chkSelectType reads the map.
     */
    public schedule_jobadd_assign_user_Adapter(Context context, List<ItemListData> list_data, List<ItemListData> allUserData, List<ItemAssignList> allUserAssignList, schedule_jobadd_assign_user.emActionType nowActionType, boolean isSingle) {
        this.context = context;
        this.list_data = new ArrayList<>();
        this.arraylist = new ArrayList<>();
        if (list_data!=null) {
            this.list_data.addAll(list_data);
            this.arraylist.addAll(list_data);
        }
        this.allUserData = allUserData;
        this.allUserAssignList = allUserAssignList;
        this.nowActionType = nowActionType;
        this.isSingle = isSingle;
        if (allUserData!= null) {
            for(ItemListData item : allUserData) {
                mapAllUserData.put(item.getKey(), item);
            }
        }
        updateListDataSelectType();
    }

    /**
     * Sorts the given list in place and returns that same object. It compares column iOrderIndex
     * of each row's subject list after lowercasing. If either row lacks that column, the pair
     * counts as equal. Ties go to compareObject. Example with index 1: rows [b, x] and [a, x] tie
     * on x, then column 0 puts [a, x] first.
     */
    private List<ItemListData> sortData(List<ItemListData> list, final int iOrderIndex) {
        Collections.sort(list, new Comparator<ItemListData>() {
            @Override
            public int compare(ItemListData obj1, ItemListData obj2) {
                if (iOrderIndex < obj1.getSubjectList().size() && iOrderIndex < obj2.getSubjectList().size()) {
                    String s1 = obj1.getSubjectList().get(iOrderIndex).getSubject().toLowerCase(Locale.ENGLISH);
                    String s2 = obj2.getSubjectList().get(iOrderIndex).getSubject().toLowerCase(Locale.ENGLISH);
                    if (s1!=null && s2!=null) {
                        if (s1.equals(s2)) {
                            return compareObject(obj1,obj2,0,iOrderIndex);
                        } else {
                            return s1.compareTo(s2);
                        }
                    }
                }
                return 0;
            }
        });
        return list;
    }

    //排序欄位相同時, 依序比較其它欄位(略過排序欄位)
    private int compareObject(ItemListData obj1, ItemListData obj2, int subjectIndex, int orderIndex) {
        // The sort column was already compared by the caller, so it is stepped over here.
        if (subjectIndex == orderIndex) {
            return compareObject(obj1,obj2,subjectIndex+1, orderIndex);
        }
        if (subjectIndex < obj1.getSubjectList().size() && subjectIndex < obj2.getSubjectList().size()) {
            String s1 = obj1.getSubjectList().get(subjectIndex).getSubject().toLowerCase(Locale.ENGLISH);
            String s2 = obj2.getSubjectList().get(subjectIndex).getSubject().toLowerCase(Locale.ENGLISH);
            if (s1!=null && s2!=null) {
                if (s1.equals(s2)) {
                    return compareObject(obj1, obj2, subjectIndex + 1, orderIndex);
                } else {
                    return s1.compareTo(s2);
                }
            }
        }
        return 0;
    }

    //更新所有item的Select Type
    private void updateListDataSelectType () {
        // Only visible rows are updated. Rows that filter has hidden keep the type they had.
        if (this.list_data !=null) {
            for (ItemListData item : this.list_data) {
                item.setSelectType(chkSelectType(item.getKey()));
            }
        }
    }

    //return 0:未選, 1:已選, 2:部份已選
    public int chkSelectType(String key) {
        // -1 means no member found yet. It is mapped to 0 on return, so a row with no members
        // reads as unselected.
        int iReturnValue = -1;
        int iTmp = -1;
        ItemListData tmp = null;
        if (key!=null) {

            switch (this.nowActionType) {
                case by_user:
                    // A user row reflects the flag of the shared user object with its key, not the
                    // flag of the row object.
                    tmp = mapAllUserData.get(key);
                    if (tmp!= null) {
                        iReturnValue = tmp.getIsSelect() ? 1:0;
                    }
                    break;
                case by_group:
                    iTmp=-1;
                    // Both sides are wrapped in AppConfig.strDOT, so contains lines up on whole
                    // delimited segments of the assignment field instead of on part of a longer
                    // key.
                    String keyByGroup = AppConfig.strDOT + key + AppConfig.strDOT;
                    for(ItemAssignList assignItem: allUserAssignList) {
                        // The user serial becomes a string to match the map keys taken from
                        // getKey().
                        String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                        if ((AppConfig.strDOT+assignItem.getUsergroup_sn()+AppConfig.strDOT).contains(keyByGroup)) {
                            if (mapAllUserData.containsKey(keyUser_sn)) {
                                tmp = mapAllUserData.get(keyUser_sn);
                                // Tri-state fold: the first member found sets 0 or 1, and the
                                // first later member that differs sets 2. After that, further
                                // members are ignored. Example: members selected, selected,
                                // unselected give 1, then 1, then 2.
                                if (tmp != null && iTmp != 2) {//iTmp == 2不需再繼續
                                    if (iTmp == -1) {
                                        iTmp = tmp.getIsSelect() ? 1:0;
                                    } else {
                                        //iTmp== 0 || iTmp == 1(首次任一人已有選取)
                                        if (iTmp == 0 && tmp.getIsSelect() ||
                                                (iTmp == 1 && !tmp.getIsSelect())) {
                                            iTmp = 2;//其中一人已選
                                        }
                                    }
                                }
                            }
                        }
                    }
                    iReturnValue = iTmp;
                    break;
                case by_project:
                    iTmp=-1;
                    String keyByProject= AppConfig.strDOT+ key +AppConfig.strDOT;
                    for(ItemAssignList assignItem: allUserAssignList) {
                        String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                        // Same fold as the group case, matched against the project field instead.
                        if ((AppConfig.strDOT+assignItem.getProj_sn()+AppConfig.strDOT).contains(keyByProject)) {
                            if (mapAllUserData.containsKey(keyUser_sn)) {
                                tmp = mapAllUserData.get(keyUser_sn);
                                if(tmp!= null && iTmp != 2) {//iTmp == 2不需再繼續
                                    if (iTmp == -1) {
                                        iTmp = tmp.getIsSelect() ? 1:0;
                                    } else {
                                        //iTmp== 0 || iTmp == 1(首次任一人已有選取)
                                        if (iTmp == 0 && tmp.getIsSelect() ||
                                                (iTmp == 1 && !tmp.getIsSelect())) {
                                            iTmp = 2;//其中一人已選
                                        }
                                    }
                                }
                            }
                        }
                    }
                    iReturnValue = iTmp;
                    break;
                case by_dept:
                    // Department rows collect their members and count them instead of folding. A
                    // user listed under several matching assignment rows is added once per row.
                    // That changes the counts but not whether none, all or some are selected.
                    List<ItemListData> drUserList = new ArrayList<ItemListData>();
                    String keyByDept= AppConfig.strDOT+ key + AppConfig.strDOT;
                    for(ItemAssignList assignItem: allUserAssignList) {
                        String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                        // Departments are matched on the department name field, not a serial
                        // number.
                        if ((AppConfig.strDOT+assignItem.getDept_name()+AppConfig.strDOT).contains(keyByDept)) {
                            if (mapAllUserData.containsKey(keyUser_sn)) {
                                tmp = mapAllUserData.get(keyUser_sn);
                                if (tmp != null) {
                                    drUserList.add(tmp);
                                }
                            }
                        }
                    }
                    iTmp = checkSelectTypeForGroup(drUserList);
                    iReturnValue = iTmp;
                    break;
            }

        }
        return (iReturnValue ==-1 ? 0 : iReturnValue);//return 0:未選
    }

    /**
     * Rebuilds list_data from arraylist. An empty query restores every row. Otherwise the query is
     * lowercased and split on single spaces, and a row stays only if its subject contains every
     * non-empty word. Example: "ab cd" keeps the subject "xx AB yy cd" and drops "ab only". Select
     * types are not recomputed here.
     */
    public void filter(String charText) {
        this.list_data.clear();

        if (charText.length() == 0 ) {
            this.list_data.addAll(arraylist);
        } else {
            String[] arySearch = charText.toLowerCase().split(" ");

            for (ItemListData item :arraylist) {
                boolean isMatchSearch = false;
                // Empty words produced by repeated spaces are skipped. A word missing from the
                // subject clears the flag and stops the scan for that row.
                for (int iSub = 0; iSub < arySearch.length; iSub++) {
                    if (!arySearch[iSub].equalsIgnoreCase("")) {
                        // Only the first word can start a match; later words can only keep it.
                        if (iSub == 0 && item.getSubject().toLowerCase().contains(arySearch[iSub])) {
                            isMatchSearch = true;
                        }
                        else if (isMatchSearch && item.getSubject().toLowerCase().contains(arySearch[iSub])) {
                            isMatchSearch = true;
                        } else {
                            isMatchSearch = false;
                            break;
                        }
                    }
                }

                if (isMatchSearch) {
                    this.list_data.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    //依傳入清單更新所有使用者的選取狀態
    public void updateUserData(List<ItemListData> updateUserData) {
        // Keys are matched case-insensitively against every entry of allUserData, and both flags
        // are copied onto the adapter's own user objects. An incoming key with no match is
        // ignored. Visible row types are then recomputed, so group, project and department rows
        // reflect their members' new state.
        for (ItemListData item : updateUserData) {
            for(ItemListData tmpItem : allUserData) {
                if (item.getKey().equalsIgnoreCase(tmpItem.getKey())) {
                    tmpItem.setIsSelect(item.getIsSelect());
                    tmpItem.setSelectType(item.getSelectType());
                }
            }
        }
        updateListDataSelectType();
        notifyDataSetChanged();
    }

    //取回全部已選取的使用者
    public List<ItemListData> getAllSelectedUser() {
        // Draws from the full user list, not from the filtered rows.
        return ItemListData.getSelectItem(this.allUserData);
    }

    //取回全部選取筆數
    public int countAllSelectedUser() {
        // Counts over every user, whatever the mode or filter. A null user list gives 0.
        int cnt = 0;
        if (this.allUserData!= null) {
            for(ItemListData item : this.allUserData) {
                if (item.getIsSelect()) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    //取得符合KeyWord的使用者
    public List<ItemListData> getKeyWordUser(String keyWord) {
        // In user mode, only visible rows whose key equals keyWord, ignoring case, are returned.
        // The other modes return each user whose assignment row matches keyWord, once per matching
        // assignment row, so a user can appear more than once.
        List<ItemListData> data = new ArrayList<>();
        ItemListData tmp;
        if (this.list_data !=null) {
            switch (this.nowActionType) {
                case by_user:
                    for (ItemListData item : this.list_data) {
                        if (item.getKey().equalsIgnoreCase(keyWord)) {
                            data.add(item);
                        }
                    }
                    break;
                case by_group:
                    // Uses the same delimited match as chkSelectType.
                    String keyByGroup = AppConfig.strDOT + keyWord + AppConfig.strDOT;
                    for(ItemAssignList assignItem: allUserAssignList) {
                        String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                        if ((AppConfig.strDOT+assignItem.getUsergroup_sn()+AppConfig.strDOT).contains(keyByGroup)) {
                            if (mapAllUserData.containsKey(keyUser_sn)) {
                                tmp = mapAllUserData.get(keyUser_sn);
                                data.add(tmp);
                            }
                        }
                    }
                    break;
                case by_project:
                    String keyByProject= AppConfig.strDOT+ keyWord +AppConfig.strDOT;
                    for(ItemAssignList assignItem: allUserAssignList) {
                        String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                        if ((AppConfig.strDOT+assignItem.getProj_sn()+AppConfig.strDOT).contains(keyByProject)) {
                            if (mapAllUserData.containsKey(keyUser_sn)) {
                                tmp = mapAllUserData.get(keyUser_sn);
                                data.add(tmp);
                            }
                        }
                    }
                    break;
                case by_dept:
                    String keyByDept= AppConfig.strDOT+ keyWord + AppConfig.strDOT;
                    for(ItemAssignList assignItem: allUserAssignList) {
                        String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                        if ((AppConfig.strDOT+assignItem.getDept_name()+AppConfig.strDOT).contains(keyByDept)) {
                            if (mapAllUserData.containsKey(keyUser_sn)) {
                                tmp = mapAllUserData.get(keyUser_sn);
                               data.add(tmp);
                            }
                        }
                    }
                    break;
            }
        }
        return data;
    }


    @Override
    public int getCount() {
        // Locks the list object itself. filter clears and refills that object, and orderbyField
        // sorts it in place and assigns back the same object, so the lock object does not change.
        synchronized (this.list_data) {
            return this.list_data.size();
        }
    }

    @Override
    public ItemListData getItem(int position) {
        synchronized (this.list_data) {
            return this.list_data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list is filtered or sorted.
        return position;
    }

    /**
     * Returns 0 when no member is selected, 1 when all are, and 2 otherwise. A null list gives 0.
     * An empty list also gives 0, because zero selected is tested before zero equals the total.
     * Example: 3 members with 1 selected gives 2.
     */
    private int checkSelectTypeForGroup(List<ItemListData> list) {
        int iReturnValue = 0;
        //0=未選取部門中的人員,1=已選取部門中的人員2=選部份!
        if (list != null) {
            int iAllCount = list.size();
            int iSelectCount = 0;//選取清單的數量
            for (ItemListData item : list) {
                if (item.getIsSelect()) iSelectCount++;
            }
            if (iSelectCount == 0) {
                iReturnValue = 0;
            } else if (iSelectCount == iAllCount) {
                iReturnValue = 1;
            } else {
                iReturnValue = 2;
            }
        }
        return iReturnValue;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int idx = position;
        // Inflates only when there is no recycled row to reuse. The view lookups below run on
        // every call.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(context);
            convertView = infalInflater.inflate(R.layout.schedule_jobadd_assign_user_item, parent, false);
        }

        RelativeLayout rlItem = (RelativeLayout) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_rlItem);
        ImageView ivSelect = (ImageView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_ivSelect);
        LinearLayout llSubject1 = (LinearLayout) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_llSubject1);
        ImageView ivSubject1 = (ImageView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_ivSubject1);
        TextView tvSubject1 = (TextView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_tvSubject1);
        LinearLayout llSubject2 = (LinearLayout) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_llSubject2);
        ImageView ivSubject2 = (ImageView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_ivSubject2);
        TextView tvSubject2 = (TextView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_tvSubject2);
        LinearLayout llSubject3 = (LinearLayout) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_llSubject3);
        ImageView ivSubject3 = (ImageView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_ivSubject3);
        TextView tvSubject3 = (TextView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_tvSubject3);
        LinearLayout llSubject4 = (LinearLayout) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_llSubject4);
        ImageView ivSubject4 = (ImageView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_ivSubject4);
        TextView tvSubject4 = (TextView) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_tvSubject4);
        FrameLayout flNext = (FrameLayout) convertView.findViewById(R.id.schedule_jobadd_assign_user_item_flNext);

        ItemListData item = getItem(idx);
        if (Objects.nonNull(item)) {
            List<ItemListDataSubject> items = item.getSubjectList();
            // A recycled row keeps the previous row's visibility, so every subject area is hidden
            // before this row's columns are shown. The subject icons stay hidden in every mode.
            llSubject1.setVisibility(View.GONE); ivSubject1.setVisibility(View.GONE);
            llSubject2.setVisibility(View.GONE); ivSubject2.setVisibility(View.GONE);
            llSubject3.setVisibility(View.GONE); ivSubject3.setVisibility(View.GONE);
            llSubject4.setVisibility(View.GONE); ivSubject4.setVisibility(View.GONE);

            switch (nowActionType) {
                case by_user:
                    if(items!=null && items.size()>0)
                        for(int i=0;i<items.size(); i++) {
                            switch(i) {
                                case 0:
                                    llSubject1.setVisibility(View.VISIBLE);
                                    tvSubject1.setText(items.get(i).getSubject());
                                    break;
                                case 1:
                                    llSubject2.setVisibility(View.VISIBLE);
                                    tvSubject2.setText(items.get(i).getSubject());
                                    break;
                                case 2:
                                    llSubject3.setVisibility(View.VISIBLE);
                                    tvSubject3.setText(items.get(i).getSubject());
                                    break;
                                case 3:
                                    llSubject4.setVisibility(View.VISIBLE);
                                    tvSubject4.setText(items.get(i).getSubject());
                                    break;
                                default:
                                    break;
                            }
                            // Leaves the loop once past the fourth column.
                            if (i>3) break;
                        }
                    else {
                        // With no subjects, user rows show four empty areas. Project rows show
                        // two, and group and department rows show one.
                        llSubject1.setVisibility(View.VISIBLE); tvSubject1.setText("");
                        llSubject2.setVisibility(View.VISIBLE); tvSubject2.setText("");
                        llSubject3.setVisibility(View.VISIBLE); tvSubject3.setText("");
                        llSubject4.setVisibility(View.VISIBLE); tvSubject4.setText("");
                    }
                    // User rows have no next area. The other modes show it, and taps on it reach
                    // mNextListener.
                    flNext.setVisibility(View.GONE);
                    if (item.getIsMust()) {
                        // Drawing a required user also sets its selected flag, so rendering
                        // changes the model. Such a user shows a lock icon instead of a check box.
                        item.setIsSelect(true);//self
                        ivSelect.setImageResource(R.drawable.icon_checked_lock);
                    } else {
                        ivSelect.setImageResource((item.getIsSelect() ? R.drawable.icon_checked : R.drawable.icon_uncheck));
                    }
                    break;
                case by_group:
                    if(items!=null && items.size()>0)
                        for(int i=0;i<items.size(); i++) {
                            switch(i) {
                                case 0:
                                    llSubject1.setVisibility(View.VISIBLE);
                                    tvSubject1.setText(items.get(i).getSubject());
                                    break;
                                case 1:
                                    llSubject2.setVisibility(View.VISIBLE);
                                    tvSubject2.setText(items.get(i).getSubject());
                                    break;
                                case 2:
                                    llSubject3.setVisibility(View.VISIBLE);
                                    tvSubject3.setText(items.get(i).getSubject());
                                    break;
                                case 3:
                                    llSubject4.setVisibility(View.VISIBLE);
                                    tvSubject4.setText(items.get(i).getSubject());
                                    break;
                                default:
                                    break;
                            }
                            if (i>3) break;
                        }
                    else {
                        llSubject1.setVisibility(View.VISIBLE); tvSubject1.setText("");
                    }
                    flNext.setVisibility(View.VISIBLE);
                    // The icon comes from the row's stored select type, so it is current only
                    // after updateListDataSelectType has run since the last change.
                    ivSelect.setImageResource(arySelectType[item.getSelectType()]);
                    break;
                case by_project:
                    if(items!=null && items.size()>0)
                        for(int i=0;i<items.size(); i++) {
                            switch(i) {
                                case 0:
                                    llSubject1.setVisibility(View.VISIBLE);
                                    tvSubject1.setText(items.get(i).getSubject());
                                    break;
                                case 1:
                                    llSubject2.setVisibility(View.VISIBLE);
                                    tvSubject2.setText(items.get(i).getSubject());
                                    break;
                                case 2:
                                    llSubject3.setVisibility(View.VISIBLE);
                                    tvSubject3.setText(items.get(i).getSubject());
                                    break;
                                case 3:
                                    llSubject4.setVisibility(View.VISIBLE);
                                    tvSubject4.setText(items.get(i).getSubject());
                                    break;
                                default:
                                    break;
                            }
                            if (i>3) break;
                        }
                    else {
                        llSubject1.setVisibility(View.VISIBLE); tvSubject1.setText("");
                        llSubject2.setVisibility(View.VISIBLE); tvSubject2.setText("");
                    }
                    flNext.setVisibility(View.VISIBLE);
                    ivSelect.setImageResource(arySelectType[item.getSelectType()]);
                    break;
                case by_dept:
                    if(items!=null && items.size()>0)
                        for(int i=0;i<items.size(); i++) {
                            switch(i) {
                                case 0:
                                    llSubject1.setVisibility(View.VISIBLE);
                                    tvSubject1.setText(items.get(i).getSubject());
                                    break;
                                case 1:
                                    llSubject2.setVisibility(View.VISIBLE);
                                    tvSubject2.setText(items.get(i).getSubject());
                                    break;
                                case 2:
                                    llSubject3.setVisibility(View.VISIBLE);
                                    tvSubject3.setText(items.get(i).getSubject());
                                    break;
                                case 3:
                                    llSubject4.setVisibility(View.VISIBLE);
                                    tvSubject4.setText(items.get(i).getSubject());
                                    break;
                                default:
                                    break;
                            }
                            if (i>3) break;
                        }
                    else {
                        llSubject1.setVisibility(View.VISIBLE); tvSubject1.setText("");
                    }
                    flNext.setVisibility(View.VISIBLE);
                    ivSelect.setImageResource(arySelectType[item.getSelectType()]);
                    break;
            }

            // A selected row uses entry 2 of aryBackgroundImg, and other rows alternate on
            // position%2.
            rlItem.setBackgroundColor(this.context.getResources().getColor((item.getIsSelect()? aryBackgroundImg[2] : aryBackgroundImg[position%2])));

            //單使用者時不需顯示選取圖示
            if (isSingle) {
                // With a single user there is nothing to toggle, so the icon is hidden.
                ivSelect.setVisibility(View.GONE);
            } else {
                ivSelect.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is attached on every call and replaces the one left from the row's
        // earlier use. It looks up the item by position when the click happens.
        flNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNextListener != null) {
                    mNextListener.onNextItemClick(getItem(position));
                }
            }
        });

        return convertView;
    }

    /**
     * Combines the visible rows' types. Any 2, or a mix of 1 and not 1, gives 2. All 1 gives 1,
     * and all other types give 0. No rows gives 0. Types other than 1 and 2 count as unselected.
     * Example: types 1, 1, 0 give 1, then 1, then 2 at the third row.
     */
    public int getSelectAllType() {
        int retValue = -1;
        if (this.list_data !=null) {
            for(ItemListData item : this.list_data) {
                if (item.getSelectType() == 2) {
                    retValue = 2;break;
                }
                if (item.getSelectType() == 1) {//全選
                    if (retValue == 0) {
                        retValue = 2;break;
                    } else {
                        retValue = 1;
                    }
                } else{
                    //未選
                    if (retValue > 0) {
                        retValue = 2; break;
                    } else {
                        retValue = 0;
                    }
                }
            }
        }
        return (retValue == -1 ? 0 : retValue);
    }

    /**
     * Passing 1 clears the selection and any other value selects. Passing the current
     * getSelectAllType result therefore toggles: fully selected lists are cleared, and none or
     * partly selected lists become fully selected. Only users covered by visible rows change.
     * Required users stay selected.
     */
    public void setSelectAll(int SelectAllType) {
        boolean bSelected = true;
        if (SelectAllType == 1) bSelected = false;
        ItemListData tmp=null;

        if (this.list_data !=null) {
            for(ItemListData item : this.list_data) {
                switch (this.nowActionType) {
                    // Every member of the row gets the new flag and a matching select type of 1 or
                    // 0. A user under several matching assignment rows is just set again to the
                    // same value.
                    case by_group:
                        String keyByGroup= AppConfig.strDOT+ item.getKey() + AppConfig.strDOT;
                        for(ItemAssignList assignItem: allUserAssignList) {
                            String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                            if ((AppConfig.strDOT+assignItem.getUsergroup_sn()+AppConfig.strDOT).contains(keyByGroup)) {
                                if (mapAllUserData.containsKey(keyUser_sn)) {
                                    tmp = mapAllUserData.get(keyUser_sn);
                                    if (tmp != null) {
                                        if (tmp.getIsMust()) {//同行 必需
                                            tmp.setIsSelect(true);//self
                                        } else {
                                            tmp.setIsSelect(bSelected);
                                        }
                                        if (tmp.getIsSelect()) {
                                            tmp.setSelectType(1);
                                        } else {
                                            tmp.setSelectType(0);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case by_project:
                        String keyByProject= AppConfig.strDOT+ item.getKey() + AppConfig.strDOT;
                        for(ItemAssignList assignItem: allUserAssignList) {
                            String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                            if ((AppConfig.strDOT+assignItem.getProj_sn()+AppConfig.strDOT).contains(keyByProject)) {
                                if (mapAllUserData.containsKey(keyUser_sn)) {
                                    tmp = mapAllUserData.get(keyUser_sn);
                                    if (tmp != null) {
                                        if (tmp.getIsMust()) {//同行 必需
                                            tmp.setIsSelect(true);//self
                                        } else {
                                            tmp.setIsSelect(bSelected);
                                        }
                                        if (tmp.getIsSelect()) {
                                            tmp.setSelectType(1);
                                        } else {
                                            tmp.setSelectType(0);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case by_dept:
                        String keyByDept= AppConfig.strDOT+ item.getKey() + AppConfig.strDOT;
                        for(ItemAssignList assignItem: allUserAssignList) {
                            String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                            if ((AppConfig.strDOT+assignItem.getDept_name()+AppConfig.strDOT).contains(keyByDept)) {
                                if (mapAllUserData.containsKey(keyUser_sn)) {
                                    tmp = mapAllUserData.get(keyUser_sn);
                                    if (tmp != null) {
                                        if (tmp.getIsMust()) {//同行 必需
                                            tmp.setIsSelect(true);//self
                                        } else {
                                            tmp.setIsSelect(bSelected);
                                        }
                                        if (tmp.getIsSelect()) {
                                            tmp.setSelectType(1);
                                        } else {
                                            tmp.setSelectType(0);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // User rows set only the flag. Their select type is rebuilt afterwards by
                    // updateListDataSelectType.
                    case by_user:
                        if(item.getIsMust())
                            item.setIsSelect(true);//self
                        else
                            item.setIsSelect(bSelected);
                        break;
                }
            }
            updateListDataSelectType();
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles one visible row. A fully selected group, project or department row clears its
     * members, and a row with none or only some selected selects all of them. Example: a partly
     * selected row of type 2 becomes fully selected. A position at or past the end does nothing.
     */
    public void setSelect(int position) {
        boolean bSelected;
        ItemListData tmp=null;
        if (this.list_data !=null) {
            if (this.list_data.size()>position) {
                switch (this.nowActionType) {
                    case by_group:
                        // The toggle reads the row's stored type, so it depends on select types
                        // having been recomputed after the last change.
                        bSelected = (this.list_data.get(position).getSelectType() == 1 ? false : true);
                        String keyByGroup= AppConfig.strDOT+ this.list_data.get(position).getKey() + AppConfig.strDOT;
                        for(ItemAssignList assignItem: allUserAssignList) {
                            String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                            if ((AppConfig.strDOT+assignItem.getUsergroup_sn()+AppConfig.strDOT).contains(keyByGroup)) {
                                if (mapAllUserData.containsKey(keyUser_sn)) {
                                    tmp = mapAllUserData.get(keyUser_sn);
                                    if (tmp != null) {
                                        if (tmp.getIsMust()) {//同行 必需
                                            tmp.setIsSelect(true);//self
                                        } else {
                                            tmp.setIsSelect(bSelected);
                                        }
                                        if (tmp.getIsSelect()) {
                                            tmp.setSelectType(1);
                                        } else {
                                            tmp.setSelectType(0);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case by_project:
                        bSelected = (this.list_data.get(position).getSelectType() == 1 ? false : true);
                        String keyByProject= AppConfig.strDOT+ this.list_data.get(position).getKey() + AppConfig.strDOT;
                        for(ItemAssignList assignItem: allUserAssignList) {
                            String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                            if ((AppConfig.strDOT+assignItem.getProj_sn()+AppConfig.strDOT).contains(keyByProject)) {
                                if (mapAllUserData.containsKey(keyUser_sn)) {
                                    tmp = mapAllUserData.get(keyUser_sn);
                                    if (tmp != null) {
                                        if (tmp.getIsMust()) {//同行 必需
                                            tmp.setIsSelect(true);//self
                                        } else {
                                            tmp.setIsSelect(bSelected);
                                        }
                                        if (tmp.getIsSelect()) {
                                            tmp.setSelectType(1);
                                        } else {
                                            tmp.setSelectType(0);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case by_dept:
                        bSelected  = (this.list_data.get(position).getSelectType() == 1 ? false : true);
                        String keyByDept= AppConfig.strDOT+ this.list_data.get(position).getKey() + AppConfig.strDOT;
                        for(ItemAssignList assignItem: allUserAssignList) {
                            String keyUser_sn =String.valueOf(assignItem.getUser_sn());
                            if ((AppConfig.strDOT+assignItem.getDept_name()+AppConfig.strDOT).contains(keyByDept)) {
                                if (mapAllUserData.containsKey(keyUser_sn)) {
                                    tmp = mapAllUserData.get(keyUser_sn);
                                    if (tmp != null) {
                                        if (tmp.getIsMust()) {//同行 必需
                                            tmp.setIsSelect(true);//self
                                        } else {
                                            tmp.setIsSelect(bSelected);
                                        }
                                        if (tmp.getIsSelect()) {
                                            tmp.setSelectType(1);
                                        } else {
                                            tmp.setSelectType(0);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case by_user:
                        // A required user cannot be cleared. Other users flip their flag.
                        if (this.list_data.get(position).getIsMust()) {
                            this.list_data.get(position).setIsSelect(true);
                        } else {
                            this.list_data.get(position).setIsSelect(!this.list_data.get(position).getIsSelect());
                        }

                        if (this.list_data.get(position).getIsSelect()) {
                            this.list_data.get(position).setSelectType(1);
                        } else {
                            this.list_data.get(position).setSelectType(0);
                        }
                        break;
                }
                // Recomputed after members change, so this row and any other visible row sharing
                // those members show the new state.
                updateListDataSelectType();
                notifyDataSetChanged();
            }
        }
    }
    //定義Adapter Listener
    public void setAdapterListener(schedule_jobadd_assign_user_AdapterListener nextListener) {
        // Replaces any earlier listener. Passing null turns off the next-area callback.
        this.mNextListener = nextListener;
    }

    /**
     * Sorts both the full and the visible rows by subject column iTabIndex, so the order survives
     * a later filter. A negative index skips sorting but still redraws.
     */
    public void orderbyField(int iTabIndex) {
        if (iTabIndex >=0 ) {
            int iOrderIndex = iTabIndex;
            // sortData sorts in place and returns the same list, so these assignments keep the
            // same objects.
            this.arraylist = sortData(arraylist,iOrderIndex);
            this.list_data = sortData(list_data,iOrderIndex);
        }
        notifyDataSetChanged();
    }

}
