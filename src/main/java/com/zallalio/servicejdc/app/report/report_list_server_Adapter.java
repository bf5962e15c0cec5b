/*
 * Shows form records in an Android list. Each row shows the record's creation time, title,
 * creator, status and id, detail rows drawn by FormListHelper, and a horizontal strip of sign-node
 * buttons. Tapping a node button opens a dialog listing that node's signers. Selection is stored
 * on the items themselves: setItemSelect, setSelectAll, getSelected and getIsSelectAll read and
 * write it through data. Clicking a group header flips isShowData for every item in data that has
 * the same group name. setItemEnable switches isEnabled off or on for all rows at once.
 */
package com.zallalio.servicejdc.app.report;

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

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDoc_node_descs;
import com.zallalio.servicejdc.app.info.item.ItemFormDataList;
import com.zallalio.servicejdc.app.utilities.FormListHelper;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class report_list_server_Adapter extends BaseAdapter {
    private List<ItemFormDataList> data = new ArrayList<>();
    private List<ItemFormDataList> arraylist;
    private List<ItemFormDataList> data_all = new ArrayList<>();
    private int[] aryBackgroundImg = {R.color.White, R.color.White}; //0單號 1雙號
    private int[] aryIsSelectImg = {R.drawable.icon_checked, R.drawable.icon_uncheck};
    private Context context;
    private boolean isItemEnable = true;
    private report_list.ReportTab nowReportTab;
    private AppMain appMain;

    /**
     * data and arraylist each receive their own copy of the records, in the order given.
     */
    public report_list_server_Adapter(Context context, List<ItemFormDataList> mlstItemMD001, report_list.ReportTab nowReportTab) {
        this.context = context;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(mlstItemMD001);
        this.data.clear();
        this.data.addAll(mlstItemMD001);
        this.nowReportTab = nowReportTab;
        this.appMain = (AppMain) context.getApplicationContext();
    }

    /** 建立節點按鈕
     * @param itemDoc_node_descs ItemDoc_node_descs
     * @return 節點按鈕
     */
    private View createNodeButton(ItemDoc_node_descs itemDoc_node_descs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout_ attributes of the root view. addView
        // later gives the button default layout params.
        View nodeButton = inflater.inflate(R.layout.fragment_sign_node, null, false);
        Button btnNode = (Button) nodeButton.findViewById(R.id.fragment_sign_node_btnMain);
        btnNode.setText(itemDoc_node_descs.getNode_name());
        //依負責類型決定按鈕底色
        if (itemDoc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType1.getKeyID()) {
            btnNode.setBackgroundResource(R.drawable.item_radius_bg_blue);
        } else if (itemDoc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType2.getKeyID()) {
            btnNode.setBackgroundResource(R.drawable.item_radius_bg_red);
        } else if (itemDoc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType3.getKeyID()) {
            btnNode.setBackgroundResource(R.drawable.item_radius_bg_gray);
        } else {
            btnNode.setBackgroundResource(R.drawable.item_radius_bg_blue);
        }

        // 禁用按鈕的所有交互
        btnNode.setEnabled(false);                    // 禁用按鈕
        btnNode.setFocusable(false);                  // 禁用按鈕焦點
        btnNode.setFocusableInTouchMode(false);       // 禁用點屏焦點
        btnNode.setClickable(false);                 // 明確禁用點擊

        // 同時禁用外層視圖的點擊事件
        nodeButton.setClickable(false);
        nodeButton.setFocusable(false);
        nodeButton.setFocusableInTouchMode(false);

        return nodeButton;
    }

    @Override
    public int getCount() {
        synchronized (data) {
            return data.size();
        }
    }

    /** 全選
     * @return boolean
     */
    public boolean getIsSelectAll() {
        // An empty list counts as not all selected. Otherwise the result is true only when every
        // item is selected. The loop does not stop at the first unselected item.
        if (data.size() <= 0) {
            return false;
        } else {
            boolean isall = true;
            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).getIsSelected()) {
                    isall = false;
                }
            }
            return isall;
        }
    }

    @Override
    public Object getItem(int i) {
        synchronized (data) {
            return data.get(i);
        }
    }

    public boolean getItemEnable() {
        return isItemEnable;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /** 被選擇
     * @return  resultData
     */
    public List<ItemFormDataList> getSelected() {
        // Returns a new list of the selected items in display order. The items in it are the
        // adapter's own objects.
        List<ItemFormDataList> resultData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIsSelected()) {
                resultData.add(data.get(i));
            }
        }
        return resultData;
    }

    /** 取得TextView
     * @param value value
     * @return TextView
     */
    public TextView getTextView(String value) {
        // Builds a grey, 14sp, single-line label that is cut off with an ellipsis at the end. Its
        // weight of 1 lets a LinearLayout parent share space with it.
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewlayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        textView.setPadding(2, 1, 2, 1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.C808080));
        textView.setLayoutParams(textViewlayoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(value);
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one, so old node buttons and visibility
        // states must be reset below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.report_list_server_item_send, parent, false);
        }
        RelativeLayout rlListItem = (RelativeLayout) convertView.findViewById(R.id.report_list_server_item_send_rlListItem);
        LinearLayout llListItemGroup = (LinearLayout) convertView.findViewById(R.id.report_list_server_item_send_llListItemGroup);
        ImageView ivTag = (ImageView) convertView.findViewById(R.id.report_list_server_item_send_ivTag);
        TextView tvListItemGroupTitle = (TextView) convertView.findViewById(R.id.report_list_server_item_send_tvListItemGroupTitle);
        LinearLayout llListItemData = (LinearLayout) convertView.findViewById(R.id.report_list_server_item_send_llListItemData);
        TextView tvCreationTime = (TextView) convertView.findViewById(R.id.report_list_server_item_send_tvCreationTime);
        TextView tvDocTitle = (TextView) convertView.findViewById(R.id.report_list_server_item_send_tvDocTitle);
        TextView tvCreator = (TextView) convertView.findViewById(R.id.report_list_server_item_send_tvCreator);
        TextView tvDocStatus = (TextView) convertView.findViewById(R.id.report_list_server_item_send_tvDocStatus);
        TextView tvID = (TextView) convertView.findViewById(R.id.report_list_server_item_send_tvID);
        LinearLayout llUserDefList = (LinearLayout) convertView.findViewById(R.id.report_list_server_item_send_llUserDefList);
        LinearLayout llUserDefTableList = (LinearLayout) convertView.findViewById(R.id.report_list_server_item_send_llUserDefTableList);
        View vSigningDivider = convertView.findViewById(R.id.report_list_server_item_send_vSigningDivider);
        FrameLayout fl_sign_node = (FrameLayout) convertView.findViewById(R.id.report_list_server_item_send_flNode);
        LinearLayout llUserButton = (LinearLayout) convertView.findViewById(R.id.report_list_server_item_send_llUserButton);
        HorizontalScrollView hsvNode = (HorizontalScrollView) convertView.findViewById(R.id.report_list_server_item_send_hsvNode);
        //變換內容
        ItemFormDataList itemMD001 = (ItemFormDataList) getItem(position);
        if (Objects.nonNull(itemMD001)) {
            String sReplyDttm = itemMD001.getReply_dttm();
            rlListItem.setBackgroundColor(context.getResources().getColor(aryBackgroundImg[position % 2]));
            llListItemGroup.setTag(itemMD001);
            llListItemData.setTag(itemMD001);
            llUserButton.setTag(itemMD001);
            convertView.setTag(itemMD001);

            //自定表單
            if ("N".equals(itemMD001.getIs_flowform()) && !itemMD001.getReply_id().equalsIgnoreCase("")) {
                sReplyDttm = sReplyDttm + "  " + String.format(context.getResources().getString(R.string.report_list_report_id), itemMD001.getReply_id());
            }
            tvCreationTime.setText(sReplyDttm);
            tvDocTitle.setText(itemMD001.getForm_name());
            tvCreator.setText(itemMD001.getReply_user_name());
            tvID.setText(itemMD001.getId());
            // A form with no flow has no document status, so the status text is set to empty.
            if ("N".equals(itemMD001.getIs_flowform())) {
                tvDocStatus.setText("");
            } else {
                tvDocStatus.setText(itemMD001.getDoc_status());
            }
            fl_sign_node.setClickable(false);
            llUserButton.setClickable(false);
            hsvNode.setClickable(false);
            vSigningDivider.setVisibility(View.GONE);
            //明細
            String sForm_id = "N".equals(itemMD001.getIs_flowform()) ? itemMD001.getForm_id() : "";
            String sReply_id = "N".equals(itemMD001.getIs_flowform()) ? itemMD001.getReply_id() : "";
            String sId = "N".equals(itemMD001.getIs_flowform()) ? "" : itemMD001.getId();

            FormListHelper.renderItems(context, llUserDefList,llUserDefTableList, itemMD001.getList_infos(),
                    new FormListHelper.FormRequest(sForm_id, sReply_id, sId) );
            FormListHelper.setDividerStyle(
                    context,
                    convertView.findViewById(R.id.report_list_server_item_send_vListItemDivider),
                    true );

            // 顯示節點按鈕
            final List<ItemDoc_node_descs> mlstItemDocNodeDescs = itemMD001.getDoc_node_descs();
            if (mlstItemDocNodeDescs != null && mlstItemDocNodeDescs.size() > 0) {
                // Removes node buttons left from the row's previous use before adding this
                // record's buttons.
                llUserButton.removeAllViews();
                for (int intX = 0; intX < mlstItemDocNodeDescs.size(); intX++) {
                    // 產生節點按鈕
                    View userButton = createNodeButton(mlstItemDocNodeDescs.get(intX));
                    // 點擊顯示節點簽核人員
                    final int finalIntX = intX;
                    userButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // One leading and one trailing comma are removed, and the remaining
                            // commas become line breaks. For example, ",u1,u2," becomes "u1\nu2".
                            // If nothing is left, no dialog opens.
                            String sAgent = mlstItemDocNodeDescs.get(finalIntX).getSign_users();
                            sAgent = sAgent.replaceAll(",$", "");// 去掉結尾的逗號
                            sAgent = sAgent.replaceAll("^,", "");// 去掉開頭的逗號
                            sAgent = sAgent.replaceAll(",", "\n");
                            if (!sAgent.isEmpty()) {
                                new AlertDialogHelper(context).showMessageDialog(
                                    context.getString(R.string.nodes_signers_title),
                                    sAgent,
                                    false,
                                    AlertDialogHelper.MessageType.info
                                );
                            }
                        }
                    });
                    llUserButton.addView(userButton);
                }
                fl_sign_node.setVisibility(View.VISIBLE);
            } else {
                // Without node data, the old buttons stay inside the container but are hidden
                // along with it.
                fl_sign_node.setVisibility(View.GONE);
            }
            vSigningDivider.setVisibility(View.GONE);

            if (itemMD001.getIsShowGroup()) {
                llListItemGroup.setVisibility(View.VISIBLE);
                // Unlike the form adapter, this header shows only the group name, without a count.
                tvListItemGroupTitle.setText(itemMD001.getGroupName());
                if (itemMD001.getIsShowData()) {
                    ivTag.setImageResource(R.drawable.tree_2);
                } else {
                    ivTag.setImageResource(R.drawable.tree_1);
                }
            } else {
                llListItemGroup.setVisibility(View.GONE);
            }
            if (itemMD001.getIsShowData()) {
                llListItemData.setVisibility(View.VISIBLE);//顯示資料
            } else {
                llListItemData.setVisibility(View.GONE);//隱藏資料
            }
        }
        llListItemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ItemFormDataList item = (ItemFormDataList) v.getTag();
                if (item != null) {
                    // Flips isShowData for each item in data that shares the clicked header's
                    // group name (ignoring case). Then the list is redrawn.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getGroupName().equalsIgnoreCase(item.getGroupName())) {
                            data.get(i).setIsShowData(!data.get(i).getIsShowData());
                        }
                    }//顯示對應群組內容
                    report_list_server_Adapter.this.notifyDataSetInvalidated();
                }
            }
        });
        // 組標題不可取得焦點
        llListItemGroup.setFocusable(false);
        llListItemGroup.setFocusableInTouchMode(false);

        FormListHelper.setRowClickListener(llListItemData);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // When items are disabled, every position reports false, so the ListView ignores taps on
        // any row.
        if (isItemEnable) {
            return super.isEnabled(position);
        } else {
            return false;
        }
    }

    public void setItemEnable(boolean itemEnable) {
        isItemEnable = itemEnable;
    }

    /** 設置選中項
     * @param index index
     */
    public void setItemSelect(int index) {
        synchronized (data) {
            // Toggles the selection of one row under the data lock. An index outside data throws
            // IndexOutOfBoundsException.
            data.get(index).setIsSelected(!data.get(index).getIsSelected());
            notifyDataSetChanged();
        }
    }


    /** 設置全選及全不選
     * @param isSelectAll boolean
     */
    public void setSelectAll(boolean isSelectAll) {
        // Gives every item in data the same selection state, then redraws the list.
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setIsSelected(isSelectAll);
        }
        notifyDataSetChanged();
    }
}
