/*
 * Shows the people assigned to a job, one row each, with an expand button and two switches for
 * report-back and close rights, plus a text that sums up the chosen rights. The constructor turns
 * the first list into a string, parses it back, and keeps the parsed items in mapOrigin by key as
 * the original settings. While isReSetPermission is true, getView first fills in default rights
 * for each row. The rule depends on sJobFeedbackPermisson_BaseUserSN: a base user's key brings
 * back original rights for existing rows and copies the base user's rights to new rows, while the
 * IS_MANAGER value gives new rows both rights. Each bind then sets which switches may be changed,
 * sets their checked state without firing listeners, and updates the text. Expanding works through
 * the callback, which gets the row position; the item's isExpand flag decides the icon and whether
 * the switches are shown.
 */
package com.zallalio.servicejdc.app.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScheduleJobAssiginChange_Adapter extends BaseAdapter {

    private static final String TAG = "ScheduleJobAssiginChange_Adapter";
    /**
     * Picks the card layout or the plain layout when a row is inflated; it is final, so recycled
     * rows always fit the layout in use.
     */
    private final boolean isCard;
    /**
     * A value of sJobFeedbackPermisson_BaseUserSN that turns on manager mode instead of naming a
     * base user's key.
     */
    protected static final String IS_MANAGER = "IS_MANAGER";
    private ExpandBottonListener callback;
    private Context mContext;
    private final LayoutInflater inflater;
    private List<ItemListData> lstItemListData_JobAssign;
    /**
     * A base user's key, IS_MANAGER, or null or empty; with null or empty no defaults are applied
     * and both switches stay editable unless the row is locked.
     */
    private final String sJobFeedbackPermisson_BaseUserSN;
    /**
     * Only "Y" makes the report-back switch editable in base-user mode; the shorter constructor
     * passes "", which disables both switches in that mode.
     */
    private final String sBaseCanReportback;
    private final String sBaseCanClose;
    /**
     * While true, every getView applies the default-rights rules before binding; setData(list,
     * false) turns this off so rows keep their current rights.
     */
    private boolean isReSetPermission = true;
    /**
     * Set by the constructor and cleared after the first row handled under the reset rules, so
     * only that first row skips restoring original rights.
     */
    private boolean isFirstInit = false;
    /**
     * Keys of people whose rights came from an earlier list; defaults never overwrite these rows.
     */
    private final Map<String, ItemListData> mapPrev_lstItemListData_JobAssign = new HashMap<>();
    /**
     * Original settings keyed by getKey, built once in the constructor and used to restore rights
     * and as a fallback for the base user's rights.
     */
    private final Map<String, ItemListData> mapOrigin_lstItemListData_JobAssign = new HashMap<>();

    public interface ExpandBottonListener {
        void onItemClicked(int position);
    }

    public ScheduleJobAssiginChange_Adapter(Context context, List<ItemListData> lstItemListData_JobAssign, boolean isCard, String sJobFeedbackPermisson_BaseUserSN) {
        this(context, lstItemListData_JobAssign, isCard, sJobFeedbackPermisson_BaseUserSN, "", "");
    }

    public ScheduleJobAssiginChange_Adapter(Context context, List<ItemListData> lstItemListData_JobAssign, boolean isCard, String sJobFeedbackPermisson_BaseUserSN, String sBaseCanReportback, String sBaseCanClose) {

        this.isFirstInit = true;
        this.lstItemListData_JobAssign = lstItemListData_JobAssign;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isCard = isCard;
        this.sJobFeedbackPermisson_BaseUserSN = sJobFeedbackPermisson_BaseUserSN;
        this.sBaseCanReportback = sBaseCanReportback;
        this.sBaseCanClose = sBaseCanClose;
        this.mapOrigin_lstItemListData_JobAssign.clear();

        // The map keeps the parsed items, not the passed list's entries; if two items share a key,
        // the later one stays.
        List<ItemListData> lstClone = ItemListData.convStringToList(ItemListData.convListToString(lstItemListData_JobAssign));
        for (ItemListData itemClone : lstClone) {
            this.mapOrigin_lstItemListData_JobAssign.put(itemClone.getKey(), itemClone);
        }

    }

    /**
     * With no callback set, clicks on a row or its expand button do nothing.
     */
    public void setCallback(ExpandBottonListener expandCallback) {
        this.callback = expandCallback;
    }

    public ExpandBottonListener getCallback() {
        return callback;
    }

    /**
     * notifyDataSetChanged runs after the list is swapped, so the list view takes the new list's
     * count.
     */
    public void setData(List<ItemListData> lstItemListData_JobAssign) {
        this.lstItemListData_JobAssign = lstItemListData_JobAssign;
        this.isReSetPermission = true;
        notifyDataSetChanged();
    }

    public void setData(List<ItemListData> lstItemListData_JobAssign, boolean isReSetPermission) {
        this.lstItemListData_JobAssign = lstItemListData_JobAssign;
        this.isReSetPermission = isReSetPermission;
        notifyDataSetChanged();
    }

    /**
     * 記錄先前的權限設定，這些執行者的權限不會被預設權限覆蓋。
     */
    public void setData(List<ItemListData> lstItemListData_JobAssign, List<ItemListData> lstPrevItemListData) {
        // Cleared first, so only the latest earlier list protects rows; a null list throws on the
        // loop below.
        this.mapPrev_lstItemListData_JobAssign.clear();
        for (ItemListData item : lstPrevItemListData) {
            this.mapPrev_lstItemListData_JobAssign.put(item.getKey(), item);
        }
        this.lstItemListData_JobAssign = lstItemListData_JobAssign;
        this.isReSetPermission = true;
        notifyDataSetChanged();
    }

    // get data 重新計算執行者數量
    @Override
    public int getCount() {
        // Locks on the current list object; a null list throws NullPointerException here.
        synchronized (lstItemListData_JobAssign) {
            return lstItemListData_JobAssign.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (lstItemListData_JobAssign) {
            return lstItemListData_JobAssign.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        private CardView cardView;
        private ConstraintLayout clGroup;
        private TextView tvUserName;
        private Button btnExpand;
        private TextView tvAssignPermission;
        private SwitchCompat cbCanReportBack;
        private SwitchCompat cbClose;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ScheduleJobAssiginChange_Adapter.ViewHolder holder;
        if (view == null) {
            if (isCard) {
                view = inflater.inflate(R.layout.schedule_job_assign_list_card_item, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.schedule_job_assign_list_item, viewGroup, false);
            }
            holder = new ScheduleJobAssiginChange_Adapter.ViewHolder();
            holder.cardView = view.findViewById(R.id.schedule_job_assign_list_item_cardView);
            holder.clGroup = view.findViewById(R.id.schedule_job_assign_list_item_clGroup);
            holder.tvUserName = view.findViewById(R.id.schedule_job_assign_list_item_tvUserName);
            holder.btnExpand = view.findViewById(R.id.schedule_job_assign_list_item_btnExpand);
            holder.tvAssignPermission = view.findViewById(R.id.schedule_job_assign_list_item_tvAssignPermission);
            holder.cbCanReportBack = view.findViewById(R.id.schedule_job_assign_list_item_cbCanReportBack);
            holder.cbClose = view.findViewById(R.id.schedule_job_assign_list_item_cbClose);
            view.setTag(holder);
        } else {
            holder = (ScheduleJobAssiginChange_Adapter.ViewHolder) view.getTag();
        }
        // Refreshed on each bind because showAssignPermission needs it for strings, and it runs
        // from bindPermission and from the switch listeners.
        mContext = view.getContext();
        ItemListData data = (ItemListData) getItem(position);
        if (Objects.nonNull(data)) {
            // Listeners are set again on each bind so a recycled row reports its current position,
            // not the one it showed before.
            holder.clGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClicked(position);
                    }
                }
            });
            holder.tvUserName.setText(data.getShowData());
            Drawable drawable;
            if (data.getIsExpand()) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_expand_less);
                holder.cbCanReportBack.setVisibility(View.VISIBLE);
                holder.cbClose.setVisibility(View.VISIBLE);
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_expand_more);
                holder.cbCanReportBack.setVisibility(View.GONE);
                holder.cbClose.setVisibility(View.GONE);
            }

            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // natural size first.
            drawable.setBounds(0, 0, width, height);
            holder.btnExpand.setCompoundDrawables(null, null, drawable, null);
            holder.btnExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClicked(position);
                    }
                }
            });
            // Example with base user "U1": a row "U2" found in mapOrigin but not in mapPrev, bound
            // after the first row, gets its original rights back; a row "U3" found in neither
            // copies U1's rights.
            if (isReSetPermission) {
                boolean isOldPermissionData = mapOrigin_lstItemListData_JobAssign.containsKey(data.getKey());
                boolean isPrevPermissionData = mapPrev_lstItemListData_JobAssign.containsKey(data.getKey());
                boolean hasBaseUserPermission = sJobFeedbackPermisson_BaseUserSN != null
                        && !sJobFeedbackPermisson_BaseUserSN.isEmpty()
                        && !IS_MANAGER.equals(sJobFeedbackPermisson_BaseUserSN);
                if (hasBaseUserPermission) {
                    // The first row bound while isFirstInit is set falls through both branches and
                    // keeps its current values.
                    if (isOldPermissionData && !isFirstInit && !isPrevPermissionData) {
                        // non-manager：原本就有的執行者還原為原設定
                        String can_reportback = Objects.requireNonNull(mapOrigin_lstItemListData_JobAssign.get(data.getKey())).getCan_reportback();
                        String can_close = Objects.requireNonNull(mapOrigin_lstItemListData_JobAssign.get(data.getKey())).getCan_close();
                        data.setCan_reportback(can_reportback);
                        data.setCan_close(can_close);
                    } else if (!isOldPermissionData && !isPrevPermissionData) {
                        // non-manager：新加執行者自動帶入 base 權限
                        ItemListData baseData = getBasePermissionItem();
                        // If the base user is in neither the current list nor mapOrigin, the new
                        // row keeps whatever rights it already had.
                        if (baseData != null) {
                            data.setCan_reportback(baseData.getCan_reportback());
                            data.setCan_close(baseData.getCan_close());
                        }
                    }
                } else if (IS_MANAGER.equals(sJobFeedbackPermisson_BaseUserSN) && (!isOldPermissionData && !isPrevPermissionData)) {
                    // manager：新加執行者自動帶入預設權限 回報+關閉 
                    data.setCan_reportback("Y");
                    data.setCan_close("Y");
                }
                isFirstInit = false;
            }
            // Enabled state is set before the checked state, and the trace runs last so it logs
            // the final state of the switches.
            applyPermissionEnabled(holder, data);
            bindPermission(holder, data);
            traceBindState(data, holder);
        }
        return view;
    }

    /**
     * Switch 是 UI element；每次綁定都從 data model 重設狀態，避免 ListView 回收造成舊狀態殘留。
     */
    private void bindPermission(ViewHolder holder, ItemListData data) {
        // The switches write "Y" or "N" back into the item, so the item holds the current state
        // when the row is bound again.
        CompoundButton.OnCheckedChangeListener reportListener = (buttonView, isChecked) -> {
            data.setCan_reportback(isChecked ? "Y" : "N");
            showAssignPermission(holder);
        };
        CompoundButton.OnCheckedChangeListener closeListener = (buttonView, isChecked) -> {
            data.setCan_close(isChecked ? "Y" : "N");
            showAssignPermission(holder);
        };

        // Case is ignored, so "y" counts as checked; any other value, including null, leaves the
        // switch off.
        boolean reportBack = "Y".equalsIgnoreCase(data.getCan_reportback());
        boolean close = "Y".equalsIgnoreCase(data.getCan_close());
        setCheckedSilent(holder.cbCanReportBack, reportBack, reportListener);
        setCheckedSilent(holder.cbClose, close, closeListener);
        showAssignPermission(holder);
    }

    private ItemListData getBasePermissionItem() {
        boolean hasBaseUserPermission = sJobFeedbackPermisson_BaseUserSN != null
                && !sJobFeedbackPermisson_BaseUserSN.isEmpty()
                && !IS_MANAGER.equals(sJobFeedbackPermisson_BaseUserSN);
        if (!hasBaseUserPermission) {
            return null;
        }

        // Looks in the current list first, so changes made to the base user's own row carry over
        // to new rows; mapOrigin is only the fallback.
        for (ItemListData lstData : lstItemListData_JobAssign) {
            if (sJobFeedbackPermisson_BaseUserSN.equals(lstData.getKey())) {
                return lstData;
            }
        }
        return mapOrigin_lstItemListData_JobAssign.get(sJobFeedbackPermisson_BaseUserSN);
    }

    /**
     * 設定權限 Switch 是否可修改：
     * - 已鎖定 (islock 為 Y) 時兩者都不可修改
     * - non-manager 時依 sBaseCanReportback / sBaseCanClose 決定
     * - manager 的話都沒有modify的限制
     */
    private void applyPermissionEnabled(ViewHolder holder, ItemListData data) {
        boolean hasBaseUserPermission = sJobFeedbackPermisson_BaseUserSN != null
                && !sJobFeedbackPermisson_BaseUserSN.isEmpty()
                && !IS_MANAGER.equals(sJobFeedbackPermisson_BaseUserSN);
        // Every branch below overwrites these starting values.
        boolean canEditReportBack = false;
        boolean canEditClose = true;
        String mode = "free_edit";

        // This test is case-sensitive, unlike the check in bindPermission, so only "Y" locks both
        // switches.
        if ("Y".equals(data.getIslock())) {
            canEditReportBack = false;
            canEditClose = false;
            mode = "locked_by_assign";
        } else if (hasBaseUserPermission) {
            // For example, a report value of "Y" and a close value of "N" leave report-back
            // editable and close disabled.
            canEditReportBack = "Y".equals(sBaseCanReportback);
            canEditClose = "Y".equals(sBaseCanClose);
            mode = "base_permission";
        } else {
            canEditReportBack = true;
            canEditClose = true;
        }

        holder.cbCanReportBack.setEnabled(canEditReportBack);
        holder.cbClose.setEnabled(canEditClose);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "applyPermissionEnabled mode=" + mode +
                        ", key=" + data.getKey() +
                        ", name=" + data.getShowData() +
                        ", lock=" + data.getIslock() +
                        ", baseUser=" + sJobFeedbackPermisson_BaseUserSN +
                        ", baseReport=" + sBaseCanReportback +
                        ", baseClose=" + sBaseCanClose +
                        ", enabledReport=" + canEditReportBack +
                        ", enabledClose=" + canEditClose);
    }

    /**
     * 依兩個 Switch 的勾選狀態顯示權限說明文字。
     */
    private void showAssignPermission(ViewHolder holder) {
        boolean reportBack = holder.cbCanReportBack.isChecked();
        boolean close = holder.cbClose.isChecked();

        String permissionText;
        // The text comes from the switches' current checked state, not from the item; one string
        // covers each of the four on and off pairs.
        if (reportBack && close) {
            permissionText = mContext.getString(R.string.assign_permission_all);
        } else if (!reportBack && !close) {
            permissionText = mContext.getString(R.string.assign_permission_only_read);
        } else if (!reportBack && close) {
            permissionText = mContext.getString(R.string.assign_permission_only_close);
        } else if (reportBack && !close) {
            permissionText = mContext.getString(R.string.assign_permission_only_report);
        } else {
            permissionText = "";
        }

        holder.tvAssignPermission.setText(permissionText);
    }

    private void setCheckedSilent(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // The listener is removed first because a recycled switch still holds the listener for its
        // old item; setChecked would otherwise write this row's value into that item.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    private void traceBindState(ItemListData data, ViewHolder holder) {
        // Called after binding, so it logs the item's stored rights next to the switches' final
        // enabled and checked states and the two flags.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "bindState key=" + data.getKey() +
                        ", name=" + data.getShowData() +
                        ", report=" + data.getCan_reportback() +
                        ", close=" + data.getCan_close() +
                        ", lock=" + data.getIslock() +
                        ", enabledReport=" + holder.cbCanReportBack.isEnabled() +
                        ", enabledClose=" + holder.cbClose.isEnabled() +
                        ", checkedReport=" + holder.cbCanReportBack.isChecked() +
                        ", checkedClose=" + holder.cbClose.isChecked() +
                        ", baseUser=" + sJobFeedbackPermisson_BaseUserSN +
                        ", isFirstInit=" + isFirstInit +
                        ", isReSetPermission=" + isReSetPermission);
    }
}
