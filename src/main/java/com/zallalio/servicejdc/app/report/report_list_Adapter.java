/*
 * Adapter for a grouped list of form records (ItemFormData). Each row shows reply details, a group
 * header that expands or collapses every row of that group, and an optional selection box.
 * Selection and show/hide state live on the items themselves, and getView reads them back on each
 * bind. The items are the same objects the caller passed in, because addAll copies references.
 * Whether a row may be selected depends on nowProcessStatus, which is changed through
 * setProcessStatus, and on nowReportTab, which is fixed when the adapter is built.
 * isShowSelectItem decides this; getView, setItemSelect and setSelectAll all ask it and clear the
 * selection of rows it rejects.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FormListHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class report_list_Adapter extends BaseAdapter {
    public static final String TAG = report_list_Adapter.class.getSimpleName();
    private AppMain appMain;
    private Context context;
    private List<ItemFormData> data = new ArrayList<ItemFormData>();
    private report_list.ReportProcessStatus nowProcessStatus;
    private report_list.ReportTab nowReportTab;
    private List<ItemFormData> arraylist;
    /**
     * Both entries are White, so the alternating position % 2 lookup in getView gives every row
     * the same background.
     */
    private int[] aryBackgroundImg = new int[]{R.color.White, R.color.White};
    /**
     * Index 0 is the checked icon and index 1 the unchecked one, as getView uses them.
     */
    private int[] aryIsSelectImg = new int[]{R.drawable.icon_checked, R.drawable.icon_uncheck};

    public report_list_Adapter(Context context, List<ItemFormData> data, report_list.ReportTab nowReportTab) {
        this.context = context;
        this.arraylist = new ArrayList<ItemFormData>();
        this.arraylist.addAll(data);
        this.data.clear();
        this.data.addAll(data);
        this.nowReportTab = nowReportTab;
        this.nowProcessStatus = report_list.ReportProcessStatus.normal;
        appMain = (AppMain) context.getApplicationContext();
    }

    /**
     * Rows are selectable only in delete or cancel mode. On the Send tab they never are. On the
     * Wait tab a row qualifies only when its app status is not the NoForm code and its send-fail
     * flag is not "Y". On any other tab every row qualifies. Each inner branch returns, so control
     * never falls through to normal.
     */
    private boolean isShowSelectItem(ItemFormData item) {
        switch (nowProcessStatus) {
            case delete:
            case cancel:
                switch (nowReportTab) {
                    case Send:
                        return false;
                    case Wait:
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getApp_status=" + item.getApp_status());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getApp_isSendFail()=" + item.getApp_isSendFail());
                        if (!item.getApp_status().equalsIgnoreCase(BaseDBSettings.FormsDataAppStatus.NoForm.getCode())
                                && !item.getApp_isSendFail().equalsIgnoreCase("Y")) {
                            return true;
                        }
                        return false;
                    default:
                        return true;
                }
            case normal:
            default:
                return false;
        }
    }

    @Override
    public int getCount() {
        synchronized (data) {
            return data.size();
        }
    }

    /**
     * An empty list gives false. Otherwise the result is true only if every item is selected,
     * including items that are not selectable. After setSelectAll(true), any row that
     * isShowSelectItem rejects stays unselected, so this returns false.
     */
    public boolean getIsSelectAll() {
        boolean isSelectAll = true;
        if (data.size() <= 0) {
            isSelectAll = false;
        } else {
            for (int i = 0; i < data.size(); i++) {
                if (!(data.get(i).getIsSelected())) {
                    isSelectAll = false;
                }
            }
        }
        return isSelectAll;
    }

    @Override
    public Object getItem(int position) {
        synchronized (data) {
            return data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position and is not stable across changes to data.
        return position;
    }

    public List<ItemFormData> getSelected() {
        List<ItemFormData> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIsSelected()) {
                list.add(data.get(i));
            }
        }
        return list;
    }


    /**
     * Builds a single-line, 14sp grey label with weight 1 that is cut off with an ellipsis at the
     * end.
     */
    public TextView getTextView(String strText) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);
        textView.setPadding(2, 1, 2, 1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.C808080));
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(strText);
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep the visibility and images of their last row, so every branch below
        // sets them again.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.report_list_item, parent, false);
        }
        LinearLayout llListItem = (LinearLayout) view.findViewById(R.id.report_list_item_llListItem);
        LinearLayout llListItemGroup = (LinearLayout) view.findViewById(R.id.report_list_item_llListItemGroup);
        ImageView ivTag = (ImageView) view.findViewById(R.id.report_list_item_ivTag);
        TextView tvListItemGroupTitle = (TextView) view.findViewById(R.id.report_list_item_tvListItemGroupTitle);
        LinearLayout llListItemData = (LinearLayout) view.findViewById(R.id.report_list_item_llListItemData);
        LinearLayout llvSelect = (LinearLayout) view.findViewById(R.id.report_list_item_llvSelect);
        ImageView ivSelect = (ImageView) view.findViewById(R.id.report_list_item_ivSelect);
        TextView tvLastUpdateDT = (TextView) view.findViewById(R.id.report_list_item_tvLastUpdateDT);
        TextView tvUser = (TextView) view.findViewById(R.id.report_list_item_tvUser);
        TextView tvJobName = (TextView) view.findViewById(R.id.report_list_item_tvJobName);
        TextView tvReportName = (TextView) view.findViewById(R.id.report_list_item_tvReportName);
        TextView tvErrorMsg = (TextView) view.findViewById(R.id.report_list_item_tvErrorMsg);
        LinearLayout llUserDefList = (LinearLayout) view.findViewById(R.id.report_list_item_llUserDefList);
        LinearLayout llUserDefTableList = (LinearLayout) view.findViewById(R.id.report_list_item_llUserDefTableList);
        LinearLayout llSigning = (LinearLayout) view.findViewById(R.id.report_list_item_llSigning);
        LinearLayout llSigningInline = (LinearLayout) view.findViewById(R.id.report_list_item_llSigningInline);
        View vSigningDivider = view.findViewById(R.id.report_list_item_vSigningDivider);


        ItemFormData item = (ItemFormData) getItem(position);
        if (Objects.nonNull(item)) {
            // Picks the background by position parity; see aryBackgroundImg.
            llListItem.setBackgroundResource(aryBackgroundImg[position % 2]);
            llListItemGroup.setTag(item);
            view.setTag(item);

            tvLastUpdateDT.setText(item.getReply_dttm());

            tvUser.setText(item.getReply_user_id());

            tvJobName.setText(item.getForm_sn());


            // Rows with NoForm status show the error message and keep the bare form name. Other
            // rows append the reply id, formatted by the report_list_report_id string, when it is
            // not empty.
            String strReportName = AppUtility.baseDBHelper.getFormName(item.getForm_id());
            if (item.getApp_status().equalsIgnoreCase(BaseDBSettings.FormsDataAppStatus.NoForm.getCode())) {
                tvErrorMsg.setVisibility(View.VISIBLE);
            } else {
                tvErrorMsg.setVisibility(View.GONE);
                if (!item.getReply_id().equalsIgnoreCase("")) {
                    strReportName = strReportName +
                            "  " + String.format(context.getResources().getString(R.string.report_list_report_id), item.getReply_id());
                }
            }
            tvReportName.setText(strReportName);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tvReportName=" + tvReportName.getText());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getBpm_flow_id=" + item.getBpm_flow_id());
            // A flow id of -1 counts as no flow, and only rows with a flow show the inline signing
            // area.
            boolean isHasFlow = item.getBpm_flow_id() != -1;
            FormListHelper.renderFromString(
                    context,
                    llUserDefList,
                    llUserDefTableList,
                    item.getUserDefList());
            FormListHelper.setDividerStyle(context, view.findViewById(R.id.report_list_item_vListItemDivider), true);
            llSigningInline.setVisibility(isHasFlow ? View.VISIBLE : View.GONE);
            llSigning.setVisibility(View.GONE);
            vSigningDivider.setVisibility(View.GONE);
            llvSelect.setVisibility(View.INVISIBLE);

            // A row that is not selectable in the current mode has its selection cleared when
            // drawn, so a selection left from an earlier mode is dropped from getSelected once the
            // row is shown.
            if (isShowSelectItem(item)) {
                ivSelect.setVisibility(View.VISIBLE);
                llvSelect.setVisibility(View.VISIBLE);
            } else {
                llvSelect.setVisibility(View.GONE);
                item.setIsSelected(false);
            }

            // tree_2 is shown while the group's rows are visible and tree_1 while they are hidden.
            if (item.getIsShowGroup()) {
                llListItemGroup.setVisibility(View.VISIBLE);
                tvListItemGroupTitle.setText(item.getGroupName());
                if (item.getIsShowData()) {
                    ivTag.setImageResource(R.drawable.tree_2);
                } else {
                    ivTag.setImageResource(R.drawable.tree_1);
                }
            } else {
                llListItemGroup.setVisibility(View.GONE);
            }

            if (item.getIsShowData()) {
                llListItemData.setVisibility(View.VISIBLE);
            } else {
                llListItemData.setVisibility(View.GONE);
            }

            if (item.getIsSelected()) {
                ivSelect.setImageResource(aryIsSelectImg[0]);
            } else {
                ivSelect.setImageResource(aryIsSelectImg[1]);
            }
        }

        // The header's tag is its row item. A click flips isShowData on every item whose group
        // name matches it, ignoring case. Each item is flipped separately, so items of one group
        // whose flags differ stay out of step.
        llListItemGroup.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemFormData obuiTmp = (ItemFormData) v.getTag();
                        if (obuiTmp != null) {
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getGroupName().equalsIgnoreCase(obuiTmp.getGroupName())) {
                                    data.get(i).setIsShowData(!data.get(i).getIsShowData());
                                }
                            }
                            notifyDataSetInvalidated();
                        }
                    }
                });
        llListItemGroup.setFocusable(false);
        llListItemGroup.setFocusableInTouchMode(false);
        FormListHelper.setRowClickListener(llListItemData);

        // Toggles the item at the position captured for this bind without asking isShowSelectItem.
        // The box is GONE for rows that are not selectable, so it can only be tapped on selectable
        // rows.
        llvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.get(position).setIsSelected(!data.get(position).getIsSelected());
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Toggles a selectable row and forces any other row to unselected. Unlike the box click, this
     * path applies the selection rule itself.
     */
    public void setItemSelect(int position) {
        synchronized (data) {
            if (isShowSelectItem(data.get(position))) {
                data.get(position).setIsSelected(!data.get(position).getIsSelected());
            } else {
                data.get(position).setIsSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returning to normal clears every selection. Other modes keep the current selections, and
     * getView then drops those the new mode rejects.
     */
    public void setProcessStatus(report_list.ReportProcessStatus processStatus) {
        nowProcessStatus = processStatus;
        switch (processStatus) {
            case normal:
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setIsSelected(false);
                }
                break;
            default:
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Selects or clears every selectable row; rows the current mode rejects are always cleared.
     */
    public void setSelectAll(boolean isSelectAll) {
        for (int i = 0; i < data.size(); i++) {
            if (isShowSelectItem(data.get(i))) {
                data.get(i).setIsSelected(isSelectAll);
            } else {
                data.get(i).setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }
}
