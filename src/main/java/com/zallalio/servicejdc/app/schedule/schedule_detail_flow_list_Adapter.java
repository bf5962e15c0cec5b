/*
 * Renders a schedule's flow and form rows as a list whose rows fall under collapsible group
 * headers. getView reuses or inflates a row and fills it from an ItemGetFlowList. A row with a
 * non-empty doc status shows its title and id. Any other row asks the local database whether its
 * job form is finished. Online, it also draws user-defined fields and a strip of node buttons. The
 * list shown is held in data, while data_all holds every row, and a header tap rebuilds data from
 * data_all. isItemEnable gates both isEnabled and the data-click callback.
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
import com.zallalio.servicejdc.app.info.item.ItemGetFlowList;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FormListHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class schedule_detail_flow_list_Adapter extends BaseAdapter {
    public static final String TAG = "schedule_detail_flow_list_Adapter";
    /**
     * When true, getView hides the node strip, blanks the doc status and never shows the id.
     */
    private boolean isOffline = false;
    private Context context;
    private List<ItemGetFlowList> data;
    /**
     * Filled only in the constructor, so it is the fixed source that every group toggle filters
     * data back out of.
     */
    private List<ItemGetFlowList> data_all = new ArrayList<>();
    /**
     * Indexed by position % 2; both entries are the same colour, so every row gets the same
     * background.
     */
    private final int[] aryBackgroundImg = {R.color.White, R.color.White};
    private String job_sn;
    private SigningListListener signingListListener;
    private boolean isItemEnable = true;
    /**
     * Never read here except to be handed back unchanged to the listener.
     */
    private signing_list.SignTab nowSignTab;

    public interface SigningListListener {
        void onGroupItemClick(View view, signing_list.SignTab mnowSignTab);
        void onDataItemClick(View view, signing_list.SignTab mnowSignTab);
    }


    /**
     * Keeps the caller's list itself as data, so group taps clear and refill that same list
     * object, but copies its current contents into data_all.
     */
    public schedule_detail_flow_list_Adapter(Context context, List<ItemGetFlowList> data, String job_sn, signing_list.SignTab nowSignTab, boolean isOffline, SigningListListener signingListListener) {
        this.context = context;
        this.data = data;
        this.job_sn = job_sn;
        this.data_all.clear();
        this.data_all.addAll(data);
        this.nowSignTab = nowSignTab;
        this.signingListListener = signingListListener;
        this.isOffline = isOffline;
    }


    /**
     * Background follows the responsible key: type1 blue, type2 red, type3 gray, and any other
     * value falls back to blue.
     */
    private View createNodeButton(final ItemDoc_node_descs doc_node_descs) {

        View mvNode = LayoutInflater.from(context).inflate(R.layout.fragment_sign_node, null, false);
        Button btnMain = mvNode.findViewById(R.id.fragment_sign_node_btnMain);
        btnMain.setText(doc_node_descs.getNode_name());
        if (doc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType1.getKeyID())
            btnMain.setBackgroundResource(R.drawable.item_radius_bg_blue);
        else if (doc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType2.getKeyID())
            btnMain.setBackgroundResource(R.drawable.item_radius_bg_red);
        else if (doc_node_descs.getResponsible() == ItemDoc_node_descs.emResponsible.emType3.getKeyID())
            btnMain.setBackgroundResource(R.drawable.item_radius_bg_gray);
        else
            btnMain.setBackgroundResource(R.drawable.item_radius_bg_blue);

        // Disabled and not clickable, the button neither shows a pressed state nor consumes the
        // touch. The listener getView later sets on the returned root makes that root clickable
        // again, so the root gets the tap.
        btnMain.setEnabled(false);
        btnMain.setFocusable(false);
        btnMain.setFocusableInTouchMode(false);
        btnMain.setClickable(false);

        mvNode.setClickable(false);
        mvNode.setFocusable(false);
        mvNode.setFocusableInTouchMode(false);

        return mvNode;
    }

    @Override
    public int getCount() {
        // Locks the same list object that the group-click handler clears and refills.
        synchronized (this.data) {
            return this.data.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this.data) {
            return this.data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever a group toggle changes which rows are in
        // data.
        return position;
    }

    /**
     * Builds a single-line gray 14sp label with weight 1 that ellipsizes at the end.
     */
    public TextView getTextView(String str) {
        TextView row;
        LinearLayout.LayoutParams LayoutParameters =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        row = new TextView(context);
        row.setPadding(2, 1, 2, 1);

        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        row.setTextColor(ContextCompat.getColor(context, R.color.C808080));

        row.setLayoutParams(LayoutParameters);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setText(str);

        row.setSingleLine(true);
        row.setLines(1);
        row.setEllipsize(TextUtils.TruncateAt.END);

        return row;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        View view;
        // Reuses the recycled row when given one, so every view state below must be set on each
        // bind.
        if (rowView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.schedule_detail_form_list_item, parent, false);
        } else {
            view = rowView;
        }

        RelativeLayout rlListItem = view.findViewById(R.id.schedule_detail_form_list_item_rlListItem);
        LinearLayout llListItemGroup = view.findViewById(R.id.schedule_detail_form_list_item_llListItemGroup);
        ImageView ivTag = view.findViewById(R.id.schedule_detail_form_list_item_ivTag);
        TextView tvListItemGroupTitle = view.findViewById(R.id.schedule_detail_form_list_item_tvListItemGroupTitle);

        LinearLayout llListItemData = view.findViewById(R.id.schedule_detail_form_list_item_llListItemData);
        TextView tvCreationTime = view.findViewById(R.id.schedule_detail_form_list_item_tvCreationTime);
        TextView tvDocTitle = view.findViewById(R.id.schedule_detail_form_list_item_tvDocTitle);
        TextView tvCreator = view.findViewById(R.id.schedule_detail_form_list_item_tvCreator);
        TextView tvDocStatus = view.findViewById(R.id.schedule_detail_form_list_item_tvDocStatus);
        TextView tvID = view.findViewById(R.id.schedule_detail_form_list_item_tvID);
        TextView tvProcess = view.findViewById(R.id.schedule_detail_form_list_item_tvProcess);
        LinearLayout llUserDefList = view.findViewById(R.id.schedule_detail_form_list_item_llUserDefList);
        LinearLayout llUserDefTableList = view.findViewById(R.id.schedule_detail_form_list_item_llUserDefTableList);

        View vSigningDivider = view.findViewById(R.id.schedule_detail_form_list_item_vSigningDivider);

        FrameLayout flNode = view.findViewById(R.id.schedule_detail_form_list_item_flNode);
        LinearLayout llUserButton = view.findViewById(R.id.schedule_detail_form_list_item_llUserButton);

        HorizontalScrollView hsvNode = view.findViewById(R.id.schedule_detail_form_list_item_hsvNode);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "position1=" + position);

        ItemGetFlowList mItem = (ItemGetFlowList) this.getItem(position);
        if (mItem != null) {

            rlListItem.setBackgroundColor(ContextCompat.getColor(context, aryBackgroundImg[position % 2]));

            // Click handlers read the row's item back from these tags rather than capturing
            // position, so a recycled row reports its current item.
            llListItemGroup.setTag(mItem);
            llListItemData.setTag(mItem);
            llUserButton.setTag(mItem);
            view.setTag(mItem);

            tvCreationTime.setText(mItem.getCreation_time());
            tvCreator.setText((mItem.getCreator()));

            // Reset first because a recycled row may still show these from its previous item.
            tvID.setVisibility(View.GONE);
            tvProcess.setVisibility(View.GONE);
            vSigningDivider.setVisibility(View.GONE);

            // A null doc status also lands here, since "".equals(null) is false; only an exactly
            // empty status takes the form branch.
            if (!"".equals(mItem.getDoc_status())) {
                //簽核流程
                tvDocTitle.setText(mItem.getDoc_title());
                if(!isOffline) {
                    tvID.setText(mItem.getId());
                    tvID.setVisibility(View.VISIBLE);
                }
            } else {
                //填報單據/簽核完成
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "position2=" + position);
                tvProcess.setVisibility(View.VISIBLE);

                // Only an exact "Y" counts as finished; no stored form and any other value both
                // show the in-progress style.
                ItemJobForm mJobFormItem = AppUtility.baseDBHelper.getJobForm(this.job_sn, mItem.getForm_id());
                if (mJobFormItem != null) {
                    if ("Y".equals(mJobFormItem.getIsFinish())) {
                        tvProcess.setText(R.string.report_status_finish);
                        tvProcess.setTextColor(ContextCompat.getColor(context, R.color.C9ABC32));
                        tvProcess.setBackground(ContextCompat.getDrawable(context, R.drawable.item_radius_form_finish));
                    } else {
                        tvProcess.setText(R.string.report_status_process);
                        tvProcess.setTextColor(ContextCompat.getColor(context, R.color.CF79263));
                        tvProcess.setBackground(ContextCompat.getDrawable(context, R.drawable.item_radius_form_process));
                    }
                }
                else{
                    tvProcess.setText(R.string.report_status_process);
                    tvProcess.setTextColor(ContextCompat.getColor(context, R.color.CF79263));
                    tvProcess.setBackground(ContextCompat.getDrawable(context, R.drawable.item_radius_form_process));
                }
                tvDocTitle.setText(mItem.getForm_name());

            }

            if(isOffline) {//離線版面
                flNode.setVisibility(View.GONE);
                tvDocStatus.setText("");
            }
            else{//連線
                tvDocStatus.setText(mItem.getDoc_status());

                flNode.setClickable(false);
                llUserButton.setClickable(false);
                hsvNode.setClickable(false);

                // Passes the item's id as the request id alongside its list_infos.
                FormListHelper.renderItems(context, llUserDefList, llUserDefTableList, mItem.getList_infos(), new FormListHelper.FormRequest("", "", mItem.getId()));


                // Clears buttons left from a previous bind before adding this item's nodes.
                llUserButton.removeAllViews();
                final List<ItemDoc_node_descs> mlstItemDocNodeDescs = mItem.getDoc_node_descs();
                if (mlstItemDocNodeDescs != null && mlstItemDocNodeDescs.size() > 0) {
                    for (int i = 0; i < mlstItemDocNodeDescs.size(); ++i) {
                        final int finalIntX = i;

                        final View viewNode = createNodeButton(mlstItemDocNodeDescs.get(finalIntX));
                        viewNode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String signers = mlstItemDocNodeDescs.get(finalIntX).getSign_users();
                                // Strips one leading and one trailing comma, then puts each name
                                // on its own line; for example ",A,B," becomes "A,B" and then "A"
                                // and "B" on two lines. An empty result shows no dialog.
                                signers = signers.replaceAll(",$", "").replaceAll("^,", "").replaceAll(",", "\n");
                                if (!signers.isEmpty())
                                    new AlertDialogHelper(context).showMessageDialog(context.getString(R.string.nodes_signers_title),
                                            signers,
                                            false,
                                            AlertDialogHelper.MessageType.info);
                            }
                        });
                        llUserButton.addView(viewNode);
                    }
                    // The strip is shown only when the item has at least one node.
                    flNode.setVisibility(View.VISIBLE);
                } else {
                    flNode.setVisibility(View.GONE);
                }
            }
            vSigningDivider.setVisibility(View.GONE);

            View flDivider = view.findViewById(R.id.schedule_detail_form_list_item_vListItemDivider);
            FormListHelper.setDividerStyle(context, flDivider, true);


            // Header reads as group name plus count, for example "Forms (3)"; tree_2 marks an
            // expanded group and tree_1 a collapsed one.
            if (mItem.getIsShowGroup()) {
                llListItemGroup.setVisibility(View.VISIBLE);
                tvListItemGroupTitle.setText(mItem.getGroupName() + " (" + mItem.getGroupCount() + ")");
                if (mItem.getIsShowData())
                    ivTag.setImageResource(R.drawable.tree_2);
                else
                    ivTag.setImageResource(R.drawable.tree_1);
            } else {
                llListItemGroup.setVisibility(View.GONE);
            }

            if (mItem.getIsShowData()) {
                llListItemData.setVisibility(View.VISIBLE);
            } else {
                llListItemData.setVisibility(View.GONE);
            }
        }

        // Set even when the item is null, in which case the tag from an earlier bind (or none)
        // decides what a tap does.
        llListItemGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemGetFlowList mItem = (ItemGetFlowList) v.getTag();
                //依照 tag 展開
                if (mItem != null) {
                    // Flips isShowData for every row in data_all whose group name matches ignoring
                    // case, header row included. It then keeps, in data_all order, each row that
                    // shows data or a header. For example, a collapsed group of a header and two
                    // rows expands to all three, and a second tap leaves only the header.
                    data.clear();
                    for (ItemGetFlowList item : data_all) {
                        if (item.getGroupName().equalsIgnoreCase(mItem.getGroupName()))
                            item.setIsShowData(!item.getIsShowData());
                        if (item.getIsShowData() || item.getIsShowGroup())
                            data.add(item);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        // Keeps the header from taking focus, so it does not make ListView item selection stop
        // working.
        llListItemGroup.setFocusable(false);
        llListItemGroup.setFocusableInTouchMode(false);

        FormListHelper.setRowClickListener(llListItemData);


        // The tap forwards the strip view and nowSignTab, and only when a listener exists and
        // items are enabled.
        llUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "llUserButton.setOnClickListener");
                if (signingListListener != null && isItemEnable)
                    signingListListener.onDataItemClick(v, nowSignTab);
            }
        });

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // While items are disabled, every position reports disabled regardless of the base
        // adapter.
        if (this.isItemEnable)
            return super.isEnabled(position);
        else
            return false;
    }

    /**
     * Only stores the flag, which affects later isEnabled queries and strip clicks; it does not
     * itself refresh the list.
     */
    public void setItemEnable(boolean itemEnable) {
        this.isItemEnable = itemEnable;
    }

    public boolean getItemEnable() {
        return this.isItemEnable;
    }
}
