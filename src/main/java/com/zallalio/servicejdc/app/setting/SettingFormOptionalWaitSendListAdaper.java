/*
 * Feeds a list view of form records, drawing each row with job id, reply time and user, form name,
 * custom fields, a group header and a selection icon. The constructor copies the given items into
 * data, and every read, click and selection method works on that one list. getView binds a row and
 * attaches listeners. Clicking a group header flips the expanded flag on the whole group, and
 * clicking the select area flips one item's selected flag; both then refresh the view.
 * setItemSelect and setSelectAll refuse to select items that isShowSelectItem rejects, and
 * getSelected and getIsSelectAll read the flags back.
 */
package com.zallalio.servicejdc.app.setting;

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
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FormListHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingFormOptionalWaitSendListAdaper extends BaseAdapter {
    public static final String TAG = "SettingFormOptionalWaitSendListAdaper";
    private Context context;
    /**
     * Holds the same ItemFormData objects the caller passed in, not copies, so toggling their
     * selected or expanded flags changes those objects for every holder.
     */
    private List<ItemFormData> data = new ArrayList<>();
    private List<ItemFormData> arraylist;
    /**
     * Picked by position % 2 to alternate row backgrounds; both entries are White, so every row
     * looks the same.
     */
    private int[] aryBackgroundImg = {R.color.White, R.color.White};
    /**
     * Index 0 is the checked icon and index 1 the unchecked icon.
     */
    private int[] aryIsSelectImg = {R.drawable.icon_checked, R.drawable.icon_uncheck};

    private AppMain appMain;

    public SettingFormOptionalWaitSendListAdaper(Context context, List<ItemFormData> listdata) {
        this.context = context;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(listdata);

        this.data.clear();
        this.data.addAll(listdata);

        // The cast needs the application object to be an AppMain; any other application class
        // makes the constructor throw ClassCastException.
        appMain = (AppMain) context.getApplicationContext();
    }

    /**
     * Returns false when the status equals the NoForm code or the send-fail flag is "Y", both
     * compared ignoring case. A null status or null send-fail flag throws NullPointerException,
     * because equalsIgnoreCase is called on it.
     */
    private boolean isShowSelectItem(ItemFormData formData) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getApp_status=" + formData.getApp_status());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getApp_isSendFail()=" + formData.getApp_isSendFail());

        if (formData.getApp_status().equalsIgnoreCase(BaseDBSettings.FormsDataAppStatus.NoForm.getCode()) ||
                formData.getApp_isSendFail().equalsIgnoreCase("Y")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getCount() {
        synchronized (this.data) {
            return this.data.size();
        }
    }

    /**
     * Returns true only when data is non-empty and every item is selected. The loop does not stop
     * at the first unselected item, but the result is the same.
     */
    public boolean getIsSelectAll() {
        boolean isSelectAll = true;

        if (this.data.size() <= 0) {
            isSelectAll = false;
        } else {
            for (int i = 0; i < this.data.size(); i++) {
                if (!this.data.get(i).getIsSelected()) {
                    isSelectAll = false;
                }
            }
        }
        return isSelectAll;
    }

    @Override
    public Object getItem(int position) {
        synchronized (this.data) {
            return this.data.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new list of the selected items in their list order; it is empty when nothing is
     * selected.
     */
    public List<ItemFormData> getSelected() {
        List<ItemFormData> list = new ArrayList<>();
        for (int i = 0; i < this.data.size(); i++) {
            if (this.data.get(i).getIsSelected()) {
                list.add(this.data.get(i));
            }
        }
        return list;
    }

    /**
     * Makes a one-line, 14sp grey label that cuts off long text with an ellipsis at the end; its
     * weight of 1 lets it share a LinearLayout row.
     */
    public TextView getTextView(String schedTitle) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1
        );
        textView.setPadding(2, 1, 2, 1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.C808080));
        textView.setLayoutParams(textViewParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(schedTitle);
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);


        return textView;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        View v = view;

        // A recycled row is reused as it is; only a null view inflates a new layout.
        if (view == null) {
            v = LayoutInflater.from(context).inflate(R.layout.setting_form_optional_wait_send_list_item, parent, false);
        }

        LinearLayout llListItem = v.findViewById(R.id.setting_form_optional_wait_send_list_item_llListItem);
        LinearLayout llListItemGroup = v.findViewById(R.id.setting_form_optional_wait_send_list_item_llListItemGroup);
        ImageView ivTag = v.findViewById(R.id.setting_form_optional_wait_send_list_item_ivTag);
        TextView tvListItemGroupTitle = v.findViewById(R.id.setting_form_optional_wait_send_list_item_tvListItemGroupTitle);
        LinearLayout llListItemData = v.findViewById(R.id.setting_form_optional_wait_send_list_item_llListItemData);
        LinearLayout llvSelect = v.findViewById(R.id.setting_form_optional_wait_send_list_item_llvSelect);
        ImageView ivSelect = v.findViewById(R.id.setting_form_optional_wait_send_list_item_ivSelect);
        TextView tvJobId = v.findViewById(R.id.setting_form_optional_wait_send_list_item_tvJobId);
        TextView tvLastUpdateDT = v.findViewById(R.id.setting_form_optional_wait_send_list_item_tvLastUpdateDT);
        TextView tvUser = v.findViewById(R.id.setting_form_optional_wait_send_list_item_tvUser);
        TextView tvJobName = v.findViewById(R.id.setting_form_optional_wait_send_list_item_tvJobName);
        TextView tvReportName = v.findViewById(R.id.setting_form_optional_wait_send_list_item_tvReportName);
        TextView tvErrorMsg = v.findViewById(R.id.setting_form_optional_wait_send_list_item_tvErrorMsg);
        LinearLayout userDefLayout = v.findViewById(R.id.setting_form_optional_wait_send_list_item_llUserDefList);
        LinearLayout userDefTableLayout = v.findViewById(R.id.setting_form_optional_wait_send_list_item_llUserDefTableList);
        LinearLayout llSigning = v.findViewById(R.id.setting_form_optional_wait_send_list_item_llSigning);
        LinearLayout llSigningInLine = v.findViewById(R.id.setting_form_optional_wait_send_list_item_llSigningInline);
        View vSignDivider = v.findViewById(R.id.setting_form_optional_wait_send_list_item_vSigningDivider);

        ItemFormData item = (ItemFormData) getItem(position);
        if (Objects.nonNull(item)) {
            // Even positions use entry 0 and odd positions entry 1.
            llListItem.setBackgroundResource(aryBackgroundImg[position % 2]);
            // The header's tag lets the group click listener below find this item's group name.
            llListItemGroup.setTag(item);
            v.setTag(item);
            tvJobId.setText(context.getResources().getString(R.string.schedule_jobadd_id) + item.getJob_sn());
            tvLastUpdateDT.setText(item.getReply_dttm());
            tvUser.setText(item.getReply_user_id());
            tvJobName.setText(item.getForm_sn());

            String formName = AppUtility.baseDBHelper.getFormNameByFormId(item.getForm_id());
            // NoForm items show the error text and keep the plain form name. Other items hide the
            // error and, when reply_id is non-empty, add two spaces and the formatted report id,
            // for example name "Inspection" with reply_id "R7" becomes "Inspection  " plus the
            // report-id string built from R7.
            if (item.getApp_status().equalsIgnoreCase(BaseDBSettings.FormsDataAppStatus.NoForm.getCode())) {
                tvErrorMsg.setVisibility(View.VISIBLE);
            } else {
                tvErrorMsg.setVisibility(View.GONE);

                if (!item.getReply_id().equalsIgnoreCase(""))
                    formName += ("  " + String.format(context.getResources().getString(R.string.report_list_report_id), item.getReply_id()));
            }
            tvReportName.setText(formName);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"tvReportName=" + tvReportName.getText().toString());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"getBpm_flow_id=" + item.getBpm_flow_id());

            // Any flow id other than -1 shows the inline signing section below.
            boolean bSignIn = item.getBpm_flow_id() != -1;

            FormListHelper.renderFromString(context, userDefLayout, userDefTableLayout, item.getUserDefList());
            FormListHelper.setDividerStyle(context, v.findViewById(R.id.setting_form_optional_wait_send_list_item_vListItemDivider), true);

            // 代簽頁籤
            llSigningInLine.setVisibility(bSignIn ? View.VISIBLE : View.GONE);
            // The other signing section and its divider are always hidden here, whatever the flow
            // id.
            llSigning.setVisibility(View.GONE);
            vSignDivider.setVisibility(View.GONE);

            // INVISIBLE hides the select area but keeps its space, so rows stay aligned.
            llvSelect.setVisibility(View.INVISIBLE);

            // Only an item flagged to show the group draws the header; tree_2 marks an expanded
            // group and tree_1 a collapsed one.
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


            // Row details show or hide with the same flag that the group header toggles.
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

        // Flips the expanded flag on every item whose group name matches the tapped header's,
        // ignoring case. For example, three items in group "A" that are all expanded all collapse
        // together. notifyDataSetInvalidated then makes the list redraw all rows.
        llListItemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemFormData t = (ItemFormData) v.getTag();

                if (t != null) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getGroupName().equalsIgnoreCase(t.getGroupName())) {
                            data.get(i).setIsShowData(!data.get(i).getIsShowData());
                        }
                    }

                    notifyDataSetInvalidated();
                }
            }
        });

        // The listener keeps this row's position and toggles that item directly, without the
        // isShowSelectItem check used by setItemSelect.
        llvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.get(position).setIsSelected(!data.get(position).getIsSelected());
                notifyDataSetChanged();
            }
        });

        return v;
    }

    /**
     * Toggles the item only when isShowSelectItem allows it; a rejected item is forced to
     * unselected instead. A position outside data throws IndexOutOfBoundsException.
     */
    public void setItemSelect(int position) {
        synchronized (this.data) {
            if (isShowSelectItem(this.data.get(position))) {
                this.data.get(position).setIsSelected(!data.get(position).getIsSelected());
            } else {
                this.data.get(position).setIsSelected(false);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Sets every allowed item to isChecked and forces rejected ones to unselected, so select-all
     * never selects NoForm or failed items. The view refreshes once, after the loop.
     */
    public void setSelectAll(boolean isChecked) {
        for (int i = 0; i < this.data.size(); i++) {
            if (isShowSelectItem(this.data.get(i))) {
                this.data.get(i).setIsSelected(isChecked);
            } else {
                this.data.get(i).setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }
}
