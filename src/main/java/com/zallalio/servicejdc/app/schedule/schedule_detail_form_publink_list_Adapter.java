/*
 * Backs a list of form entries, grouping rows by type under collapsible headers built from the
 * filled, unfilled and uncreate string resources. It keeps three lists: data is what the list
 * shows, data_all is the starting snapshot, and data_filter holds the rows that passed the last
 * search. filter rebuilds data from data_all. sortListData then orders the rows and gives each one
 * a group name with a count and a header flag, and a header tap rebuilds data from data_filter.
 * getView draws type "2" rows as reply records with info fields and workflow node buttons, and
 * other rows as a form name with an optional signing marker.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDoc_node_descs;
import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;
import com.zallalio.servicejdc.app.info.item_form.ItemJobFormPublinkListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FormListHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The header and visibility flags (isShowGroup, isShowData, groupName) live on the item objects
 * themselves, so filter, sortListData and header taps all change the same shared items rather than
 * copies.
 */
public class schedule_detail_form_publink_list_Adapter extends BaseAdapter
{
    //region <<< Member Variables >>>
    private Context mContext;
    /**
     * The list the ListView reads. It is the caller's own list object, so when filter clears it in
     * place, that caller list is emptied and refilled too.
     */
    private List<ItemJobFormPublinkListData> data;
    private List<ItemJobFormPublinkListData> data_all = new ArrayList<>();
    /**
     * Starts with every row and is replaced at the end of each filter, so header taps can bring
     * back rows that are folded out of data.
     */
    private List<ItemJobFormPublinkListData> data_filter = new ArrayList<>();
    /**
     * Both entries are the same color, so alternating by position parity gives no visible
     * striping.
     */
    private final int[] aryBackgroundImg = { R.color.White, R.color.White };
    public static final String TAG = "schedule_detail_form_publink_list_Adapter";
    /**
     * Read only by isEnabled; while false, every row reports itself disabled.
     */
    private boolean isItemEnable = true; //true表示可以選取
    //endregion

    //region <<< constructor >>>
    public schedule_detail_form_publink_list_Adapter(Context context, List<ItemJobFormPublinkListData> data) {
        mContext = context;
        this.data = data;
        data_all.clear();
        // data_all is a separate snapshot of the starting rows. Filtering always rebuilds data
        // from it, and group toggling from data_filter, never from data.
        data_all.addAll(data);
        data_filter.addAll(data);
    }
    //endregion

    //region <<< 過濾搜尋資料內容 >>>
    public void filter(final String txt) {

        String l_strFilter = null;
        List<ItemDoc_node_descs> mlstItemDocNodeDescs = null;
        List<ItemFormDataListInfos> list_infos = null;
        String data_item = "";

        // data is emptied and reused, so the object the adapter reads keeps its identity while
        // being refilled below.
        data = clearFormData(data);

        if (!AppUtility.isEmptyString(txt))
        {
            // The query is lowered once here and the row text is lowered at comparison, so
            // matching ignores case.
            l_strFilter = txt.trim().toLowerCase();
        }
        //l_strFilter為空時就回復本來狀態，有id就過濾
        if (AppUtility.isEmptyString(l_strFilter))
        {
            ItemJobFormPublinkListData l_objPreForm = null;
            for (ItemJobFormPublinkListData objForm : data_all)
            {
                // Restoring the full list also reopens every group that a header tap had folded.
                objForm.setIsShowData(true);
                if (l_objPreForm == null)  //第一筆一定顯示群組標題
                {
                    objForm.setIsShowGroup(true);
                }
                else
                {
                    if (objForm.getGroupName().equalsIgnoreCase(l_objPreForm.getGroupName()))
                    {
                        objForm.setIsShowGroup(false);
                    }
                    else
                    {
                        objForm.setIsShowGroup(true);
                    }
                }
                l_objPreForm = objForm;
            }
            // The header flags set in the loop above are overwritten by sortListData, which also
            // resets isShowData and rebuilds group names with counts.
            data.addAll(data_all);
            data = sortListData(mContext, data); //將排序重新歸位
        }
        else
        {
            // Splitting on a single space leaves empty words where spaces repeat, for example "abc
            // 12" gives "abc", "" and "12". The empty ones are skipped in the match loop.
            String[] l_aryFilter = l_strFilter.split(" ");
            ItemJobFormPublinkListData l_objPreForm = null;
            for ( ItemJobFormPublinkListData objForm : data_all  )
            {
                // Type "2" rows search the reply time, the report id for non-flow forms that have
                // a reply id, the form name and the replier. Flow forms add the doc id and status,
                // then each info entry as title：value and each node name, all separated by spaces.
                // Other rows search only the form name.
                if(AppUtility.isStringEqualsIgnoreCase(objForm.getType(),"2"))
                {
                    // Reassigned here for each type "2" row, so text from the previous row never
                    // carries over.
                    data_item = objForm.getReply_dttm() + " ";
                    if (AppUtility.isStringEqualsIgnoreCase(objForm.getIs_flowform(), "N") && !AppUtility.isEmptyString(objForm.getReply_id()))
                    {
                        data_item = data_item +
                                String.format(mContext.getResources().getString(R.string.report_list_report_id), objForm.getReply_id()) + " ";
                    }
                    data_item = data_item + objForm.getForm_name() + " ";
                    data_item = data_item + objForm.getReply_user_name() + " ";

                    if (!AppUtility.isStringEqualsIgnoreCase(objForm.getIs_flowform(), "N"))
                    {
                        data_item = data_item + objForm.getDoc_id() + " ";
                        data_item = data_item + objForm.getDoc_status() + " ";
                    }
                    if(objForm.getList_infos() != null){
                        list_infos = objForm.getList_infos();
                        for (int i=0 ;i<list_infos.size();i++){
                            // Uses a full-width colon, so title "Area" with value "B3" adds
                            // "Area：B3 " to the searchable text.
                            data_item = data_item+list_infos.get(i).getTitle()+"："+list_infos.get(i).getVal()+" ";
                        }
                    }

                    mlstItemDocNodeDescs = objForm.getDoc_node_descs();
                        if (mlstItemDocNodeDescs != null && !mlstItemDocNodeDescs.isEmpty())
                    {
                        for ( int i = 0 ; i < mlstItemDocNodeDescs.size() ; i ++ ) {
                            data_item = data_item + mlstItemDocNodeDescs.get(i).getNode_name() + " ";
                        }
                    }
                }
                else {
                    data_item = objForm.getForm_name().toLowerCase();
                }

                boolean l_blnMatch = false;
                // Net effect of the checks below: every non-empty word must occur in the row text.
                // Any missing word rejects the row at once.
                for (int j = 0; j < l_aryFilter.length; j++)
                {
                    if (AppUtility.isEmptyString(l_aryFilter[j]))continue;
                    // If the word is absent, both sides are true and the row fails. If present, it
                    // fails only when j is not 0 and no earlier word matched. For "abc 12" against
                    // text holding "abc" and "123", j=0 sets the match and j=2 keeps it; if "12"
                    // were absent the row would fail.
                    if ((j != 0 || !data_item.toLowerCase().contains(l_aryFilter[j])) && (!l_blnMatch || !data_item.toLowerCase().contains(l_aryFilter[j]))) {
                        l_blnMatch = false;
                        break;
                    }
                    else {
                        l_blnMatch = true;
                    }
                }
                //符合完全過濾條件
                if (l_blnMatch)
                {
                    // Matching rows are appended in data_all order; sortListData regroups them
                    // afterwards.
                    data.add(objForm);
                    data.get(data.size()-1).setIsShowData(true);
                    if (l_objPreForm == null) //第一筆一定顯示群組標題
                    {
                        data.get(data.size()-1).setIsShowGroup(true);
                    }
                    else
                    {
                        if (objForm.getGroupName().equalsIgnoreCase(l_objPreForm.getGroupName()))
                        {
                            data.get(data.size() - 1).setIsShowGroup(false);
                        } else {
                            data.get(data.size() - 1).setIsShowGroup(true);
                        }
                    }
                    l_objPreForm = objForm;
                }

            }
            // Group names and counts are rebuilt from the matches only, so three filled rows with
            // one match give a "(1)" header.
            data = sortListData(mContext, data); //將排序重新歸位
        }
        // data_filter now holds this visible set, so later header taps fold and unfold within the
        // search result.
        data_filter.clear();
        data_filter.addAll(data);
        // Invalidated rather than just changed, because the whole row set may differ.
        notifyDataSetInvalidated();
    }
    //endregion

    //region <<< 加入搜尋的前置作業 >>>
    private List<ItemJobFormPublinkListData> clearFormData(
            final List<ItemJobFormPublinkListData> lstItemFormMainData) {

        // Clears the given list in place and returns it, or returns a new empty list when it is
        // null, so the caller keeps whatever list object it already holds.
        List<ItemJobFormPublinkListData> l_lstTemp = lstItemFormMainData;
        if (l_lstTemp == null) {
            l_lstTemp = new ArrayList<>();
        } else {
            l_lstTemp.clear();
        }
        return l_lstTemp;
    }
    //endregion

    //region <<< 建立流程節點按鈕 >>>
    private View createNodeButton(ItemDoc_node_descs objItemDocNodeDescs) {
        // Inflated without a parent; the caller adds it to the node strip in getView.
        View l_itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_sign_node, null, false);
        Button l_btnMain = (Button) l_itemView.findViewById(R.id.fragment_sign_node_btnMain);
        l_btnMain.setText(objItemDocNodeDescs.getNode_name());

        // The background comes from the node's responsible key: emType1 gives blue, emType2 red,
        // emType3 gray, and any other key also gives blue.
        if (objItemDocNodeDescs.getResponsible() == ItemDoc_node_descs.emResponsible.emType1.getKeyID())
        {
            l_btnMain.setBackgroundResource(R.drawable.item_radius_bg_blue);
        }
        else if (objItemDocNodeDescs.getResponsible() == ItemDoc_node_descs.emResponsible.emType2.getKeyID())
        {
            l_btnMain.setBackgroundResource(R.drawable.item_radius_bg_red);
        }
        else if (objItemDocNodeDescs.getResponsible() == ItemDoc_node_descs.emResponsible.emType3.getKeyID())   //會辦
        {
            l_btnMain.setBackgroundResource(R.drawable.item_radius_bg_gray);
        }
        else //沒有狀態時預設為Type1
        {
            l_btnMain.setBackgroundResource(R.drawable.item_radius_bg_blue);
        }
        // The button is disabled and not clickable, so touches go to the inflated root. getView's
        // setOnClickListener on that root makes it clickable again on Android.
        l_btnMain.setEnabled(false);
        l_btnMain.setFocusable(false);
        l_btnMain.setFocusableInTouchMode(false);
        l_btnMain.setClickable(false);
        l_itemView.setClickable(false);
        l_itemView.setFocusable(false);
        l_itemView.setFocusableInTouchMode(false);
        return l_itemView;
    }
    //endregion

    //region  <<< sortListData >>>
    /**
     * 依類型對List集合進行排序並設定群組名稱(已填寫>未填寫>未建立)
     */

    public static List<ItemJobFormPublinkListData> sortListData(Context context,List<ItemJobFormPublinkListData> listData)
    {
        String l_strPreGroupName;
        String l_strGroupName;
        int[] l_aryGroupCount = {0,0,0}; //0已填寫, 1未填寫, 2未建立
        // A null list is returned as null with nothing done.
        if (listData != null)
        {
            //使用排序工具
            Collections.sort(listData, new Comparator<ItemJobFormPublinkListData>() {

                @Override
                public int compare(ItemJobFormPublinkListData itemObj1, ItemJobFormPublinkListData itemObj2) {
                    String type1 = itemObj1.getType();
                    String type2 = itemObj2.getType();

                    // Sorts by type string in descending order, so "2" comes before "1", which
                    // comes before others such as "0". Collections.sort is stable, so rows of
                    // equal type keep their relative order. Types 1,2,0,2 become 2,2,1,0.
                    return type2.compareTo(type1);
                }
            });

            //計算各類別表單數
            for (int i = 0 ; i < listData.size() ; i++ )
            {
                // Counts rows per group to put in header labels: index 0 for type "2", 1 for "1",
                // 2 for anything else.
                if (AppUtility.isStringEqualsIgnoreCase(listData.get(i).getType(), "2"))
                {
                    l_aryGroupCount[0] = l_aryGroupCount[0] + 1;
                }
                else if (AppUtility.isStringEqualsIgnoreCase(listData.get(i).getType(), "1"))
                {
                    l_aryGroupCount[1] = l_aryGroupCount[1] + 1;
                }
                else
                {
                    l_aryGroupCount[2] = l_aryGroupCount[2] + 1;
                }
            }

            // Starting from an empty previous name makes the first row always carry a header.
            l_strPreGroupName = "";
            for (int i = 0 ; i < listData.size() ; i++ )
            {
                //清除選取狀態
                listData.get(i).setIsSelected(false);

                //預設顯示列表為開啟狀態
                listData.get(i).setIsShowData(true);

                // Every row of a type gets the same label, made of the resource text plus its
                // group count in parentheses.
                if (AppUtility.isStringEqualsIgnoreCase(listData.get(i).getType(), "2"))
                {

                    l_strGroupName = context.getResources().getString(R.string.schedule_Detail_form_publink_filled)
                            + " (" + l_aryGroupCount[0] + ")";
                }
                else if (AppUtility.isStringEqualsIgnoreCase(listData.get(i).getType(), "1"))
                {
                    l_strGroupName = context.getResources().getString(R.string.schedule_Detail_form_publink_unfilled)
                            + " (" + l_aryGroupCount[1] + ")";
                }
                else
                {
                    l_strGroupName = context.getResources().getString(R.string.schedule_Detail_form_publink_uncreate)
                            + " (" + l_aryGroupCount[2] + ")";
                }

                // After sorting, each type forms one run, so only the first row of each run gets a
                // header. For types 2,2,1,0 the counts are {2,1,1}, and rows 0, 2 and 3 get
                // headers.
                if (AppUtility.isStringEqualsIgnoreCase(l_strPreGroupName, l_strGroupName))
                {
                    listData.get(i).setIsShowGroup(false);
                }
                else
                {
                    listData.get(i).setIsShowGroup(true);
                    l_strPreGroupName = l_strGroupName;
                }
                // Each row stores its label including the count; header taps in getView match
                // groups by this exact string.
                listData.get(i).setGroupName(l_strPreGroupName);
            }
        }
        return listData;
    }
    //endregion

    //region <<< 為了搜尋(過濾)用的 >>>
    @Override
    public int getCount() {
        // Counts only the rows currently in data, which filter and header taps replace.
        synchronized (data) {
            if (data == null) {
                return 0;
            }
            return data.size();
        }
    }

    @Override
    public Object getItem(int i) {
        synchronized (data) {
            return (data == null) ? null : data.get(i);
        }

    }

    @Override
    public long getItemId(int arg0)
    {
        // The row position doubles as its id, so ids change whenever filtering or folding shifts
        // rows.
        return arg0;
    }
    //endregion

    //region <<< getTextView(String title) >>>
    public TextView getTextView(String title)
    {
        // Builds a single-line gray 14sp label with weight 1 that truncates with an ellipsis at
        // the end.
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);
        textView.setPadding(2,1,2,1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.C808080));
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(title);
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
    //endregion

    //region <<< getView >>>
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final View v;
        // A recycled row view still holds the previous row's state, which is why every section is
        // reset below.
        if (convertView == null)
        {
            v = LayoutInflater.from(mContext).inflate(R.layout.schedule_detail_form_publink_list_item, parent, false);
        }
        else
        {
            v = convertView;
        }
        final RelativeLayout rlListItem = (RelativeLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_rlListItem);
        final LinearLayout llListItemGroup = (LinearLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_llListItemGroup);
        final ImageView ivTag = (ImageView) v.findViewById(R.id.schedule_detail_form_publink_list_item_ivTag);

        final TextView tvListItemGroupTitle = (TextView) v.findViewById(R.id.schedule_detail_form_publink_list_item_tvListItemGroupTitle);
        final LinearLayout llListItem = (LinearLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_llListItem);
        final LinearLayout llListFormItem = (LinearLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_llListFormItem);
        final TextView tvFormItemName = (TextView) v.findViewById(R.id.schedule_detail_form_publink_list_item_tvFormItemName);
        final LinearLayout llFormItemSign = (LinearLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_llFormItemSign);
        final LinearLayout llListReportData = (LinearLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_llListReportData);

        final TextView tvReportCreationTime = (TextView) v.findViewById(R.id.schedule_detail_form_publink_list_item_tvReportCreationTime);
        final TextView tvReportDocTitle = (TextView) v.findViewById(R.id.schedule_detail_form_publink_list_item_tvReportDocTitle);
        final TextView tvReportCreator = (TextView) v.findViewById(R.id.schedule_detail_form_publink_list_item_tvReportCreator);
        final TextView tvReportDocStatus = (TextView) v.findViewById(R.id.schedule_detail_form_publink_list_item_tvReportDocStatus);
        final TextView tvReportID = (TextView) v.findViewById(R.id.schedule_detail_form_publink_list_item_tvReportID);
        final LinearLayout llReportUserDefList = (LinearLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_llReportUserDefList);
        final LinearLayout llReportUserDefTableList = (LinearLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_llReportUserDefTableList);

        final View vSigningDivider = v.findViewById(R.id.schedule_detail_form_publink_list_item_vSigningDivider);
        final FrameLayout flNode = (FrameLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_flNode);
        final LinearLayout llUserButton = (LinearLayout) v.findViewById(R.id.schedule_detail_form_publink_list_item_llUserButton);
        final HorizontalScrollView hsvNode = (HorizontalScrollView) v.findViewById(R.id.schedule_detail_form_publink_list_item_hsvNode);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "position="+position);

        final ItemJobFormPublinkListData item = ((ItemJobFormPublinkListData) getItem(position));

        if (item != null)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tvDocTitle="+item.getForm_name());

            // Alternates on position parity, though both array entries are the same color.
            rlListItem.setBackgroundColor(ContextCompat.getColor(mContext, aryBackgroundImg[position % 2]));
            // The item is stored as a tag so the click listeners can find the row without
            // depending on position.
            llListItemGroup.setTag(item);
            llListItem.setTag(item);
            llUserButton.setTag(item);
            v.setTag(item);

            // Hides every optional section first, so a recycled view never shows parts of a
            // different row type.
            llListFormItem.setVisibility(View.GONE);
            llListReportData.setVisibility(View.GONE);
            flNode.setVisibility(View.GONE);
            vSigningDivider.setVisibility(View.GONE);


            if (AppUtility.isStringEqualsIgnoreCase(item.getType(), "2"))
            {
                final String creationTime = item.getReply_dttm();
                //若不是流程表單且 ReplyID 不為空值, 需要帶入文件代號
                if (AppUtility.isStringEqualsIgnoreCase(item.getIs_flowform(), "N") && !AppUtility.isEmptyString(item.getReply_id()))
                {
                    // Non-flow forms with a reply id show the time followed by the formatted
                    // report id.
                    tvReportCreationTime.setText(creationTime + "  " + String.format(mContext.getResources().getString(R.string.report_list_report_id), item.getReply_id()));
                }
                else
                {
                    tvReportCreationTime.setText(creationTime);
                }
                tvReportDocTitle.setText(item.getForm_name());
                tvReportCreator.setText(item.getReply_user_name());

                if (AppUtility.isStringEqualsIgnoreCase(item.getIs_flowform(), "N"))
                {
                    //doc_id、doc_status 只有流程表單要帶資料
                    tvReportID.setText("");
                    tvReportDocStatus.setText("");
                }
                else
                {
                    tvReportID.setText(item.getDoc_id());
                    tvReportDocStatus.setText(item.getDoc_status());
                }

                //流程圖本身不接收點選
                flNode.setClickable(false);
                llUserButton.setClickable(false);
                hsvNode.setClickable(false);

                // Non-flow forms send the form id and reply id with an empty doc id; flow forms
                // send only the doc id.
                FormListHelper.renderItems(
                        mContext,
                        llReportUserDefList,
                        llReportUserDefTableList,
                        item.getList_infos(),
                        new FormListHelper.FormRequest(
                                AppUtility.isStringEqualsIgnoreCase(item.getIs_flowform(), "N")
                                        ? item.getForm_id() : "",
                                AppUtility.isStringEqualsIgnoreCase(item.getIs_flowform(), "N")
                                        ? item.getReply_id() : "",
                                !AppUtility.isStringEqualsIgnoreCase(item.getIs_flowform(), "N")
                                        ? item.getDoc_id() : ""));

                FormListHelper.setDividerStyle(
                        mContext,
                        v.findViewById(R.id.schedule_detail_form_publink_list_item_vListItemDivider),
                        true);

                final List<ItemDoc_node_descs> mlstItemDocNodeDescs = item.getDoc_node_descs();
                if (mlstItemDocNodeDescs != null && !mlstItemDocNodeDescs.isEmpty())
                {
                    // Old node buttons are cleared only when new nodes exist. Without nodes the
                    // strip is hidden instead, so stale buttons stay hidden.
                    llUserButton.removeAllViews();
                    for ( int i = 0 ; i < mlstItemDocNodeDescs.size() ; i ++ )
                    {
                        View btnChild = createNodeButton(mlstItemDocNodeDescs.get(i));
                        final int finalIntX = i;
                        // Captures the node index in finalIntX so each button reads its own node's
                        // signers when tapped.
                        btnChild.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                //顯示此節點的簽核人員,一人一行
                                final String tel = mlstItemDocNodeDescs.get(finalIntX).getSign_users()
                                        .replaceAll(",$","")
                                        .replaceAll("^,","")
                                        .replaceAll(",","\n");
                                // The comma-separated signer list loses one leading and one
                                // trailing comma, and the remaining commas become line breaks, so
                                // ",a,b," shows "a" and "b" on two lines. An empty result shows no
                                // dialog.
                                if (!tel.isEmpty()) {
                                    new AlertDialogHelper(mContext)
                                            .showMessageDialog(mContext.getString(R.string.nodes_signers_title)
                                                    , tel
                                                    , false
                                                    , AlertDialogHelper.MessageType.info);
                                }
                            }
                        });
                        llUserButton.addView(btnChild);
                    }
                    flNode.setVisibility(View.VISIBLE);
                }
                else
                {
                    flNode.setVisibility(View.GONE);
                }
                vSigningDivider.setVisibility(View.GONE);
                // The report section is made visible only after all its content has been filled
                // in.
                llListReportData.setVisibility(View.VISIBLE);
            }
            else {
                tvFormItemName.setText(item.getForm_name());
                if (AppUtility.isStringEqualsIgnoreCase(item.getIs_flowform(), "N"))
                {
                    llFormItemSign.setVisibility(View.GONE);
                }
                else
                {
                    llFormItemSign.setVisibility(View.VISIBLE);
                }
                llListFormItem.setVisibility(View.VISIBLE);
            }

            // The icon shows the group state: tree_2 when the group is open and tree_1 when it is
            // folded.
            if (item.getIsShowGroup())
            {
                llListItemGroup.setVisibility(View.VISIBLE);
                tvListItemGroupTitle.setText(item.getGroupName());

                if (item.getIsShowData())
                {
                    ivTag.setImageResource(R.drawable.tree_2);
                }
                else
                {
                    ivTag.setImageResource(R.drawable.tree_1);
                }
            }
            else
            {
                llListItemGroup.setVisibility(View.GONE);
            }

            // A folded row stays in data only when it carries its group's header; the header shows
            // and its form body is hidden.
            if (item.getIsShowData())
            {
                llListItem.setVisibility(View.VISIBLE);
            }
            else
            {
                llListItem.setVisibility(View.GONE);
            }
        }
        // Set on every bind because the view may be recycled. It reads the item from the tag, so a
        // row with no item does nothing when tapped.
        llListItemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ItemJobFormPublinkListData item = (ItemJobFormPublinkListData)view.getTag(); //取出點選的項目

                if (item != null) {
                    // Rebuilds data from the rows kept by the last filter. Only rows of the
                    // tapped group flip isShowData. A row stays listed if it is visible or carries
                    // a header, so a folded group keeps its header row.
                    data.clear();
                    for (ItemJobFormPublinkListData objForm : data_filter) {

                        //對單一組群開啟或關閉
                        if (objForm.getGroupName().equalsIgnoreCase(item.getGroupName()))
                        {
                            // Toggles each row in the tapped group, so all rows of a group flip
                            // together from the state they were last given.
                            objForm.setIsShowData(!objForm.getIsShowData());
                        }
                        //有資料顯示或是群組第一個才加入
                        if (objForm.getIsShowData() || objForm.getIsShowGroup()) {
                            data.add(objForm);
                        }
                    }
                    // Changed rather than invalidated, because the rows are a subset of
                    // data_filter with their order kept.
                    notifyDataSetChanged();
                }
            }
        });
        llListItemGroup.setFocusable(false);
        llListItemGroup.setFocusableInTouchMode(false);

        // The row's click handling is left to FormListHelper, separate from the header tap above.
        FormListHelper.setRowClickListener(llListItem);

        return v;
    }
    //endregion

    //region <<< 有無開啟下一頁表單 >>>
    public boolean getItemEnable() {
        return isItemEnable;
    }

    public void setItemEnable(boolean isEnable) {
        isItemEnable = isEnable;
    }

    @Override
    public boolean isEnabled(int position) {
        // With rows enabled, the BaseAdapter default is used; otherwise each row reports disabled,
        // so the list neither highlights it nor passes it item clicks.
        if (isItemEnable)
            return super.isEnabled(position);
        else
            return false; //False 表示不同將項目反紅, true表示要將項目反紅
    }
    //endregion
}
