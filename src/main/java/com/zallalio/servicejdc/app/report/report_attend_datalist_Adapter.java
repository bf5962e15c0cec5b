/*
 * Binds the sorted attendance records to list rows. Each row's five TextViews take their widths
 * from the field enum of the chosen type and their text from the record's subject list, with the
 * last subject always in the right column. The constructor copies the given list, so the content
 * stays fixed until the activity builds a new adapter. Rows pick a background by position parity,
 * and every row hides its group part and shows only its data part.
 */
package com.zallalio.servicejdc.app.report;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class report_attend_datalist_Adapter extends BaseAdapter {
    //Variable
    public static final int FOCUS_MOVE_ITEM_COLOR = R.color.CA6E5FA;
    /**
     * The adapter's own copy of the records; getCount and getItem lock on it.
     */
    private List<ItemListData> data = new ArrayList<ItemListData>();

    /**
     * Indexed by position % 2, so rows alternate between the two entries; both entries are the
     * same color resource.
     */
    private int[] aryBackgroundImg = new int[]{
            R.color.C438EB9,
            R.color.C438EB9};

    //System
    private Context context;

    //Utility
    private AppUtility.AttendanceType nowShowData;

    /**
     * Clears and then copies the given list, so the caller's list can change afterwards without
     * affecting the rows.
     */
    public report_attend_datalist_Adapter(Context paramContext, List<ItemListData> paramJSONArray, AppUtility.AttendanceType paramShowData) {
        context = paramContext;

        this.data.clear();
        this.data.addAll(paramJSONArray);

        nowShowData = paramShowData;
    }

    /**
     * Requires context to be an Activity, because the cast fails for any other Context. For
     * example, 50 dp at density 3.0 gives 150 px.
     */
    private int getLength(int iLength) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (iLength * dm.density);
    }

    public int getCount() {
        synchronized (data) {
            return data.size();
        }
    }

    public Object getItem(int position) {
        synchronized (data) {
            return data.get(position);
        }
    }

    /**
     * Uses the position as the row id.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is passed in. A recycled row keeps its state from the
        // previous bind, which is why the cell texts are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.report_attend_list_item, parent, false);
        }

        //define
        LinearLayout llListItem = (LinearLayout) convertView.findViewById(R.id.report_attend_list_item_llListItem);
        LinearLayout llListItemGroup = (LinearLayout) convertView.findViewById(R.id.report_attend_list_item_llListItemGroup);
        ImageView ivTag = (ImageView) convertView.findViewById(R.id.report_attend_list_item_ivTag);
        TextView tvListItemGroupTitle = (TextView) convertView.findViewById(R.id.report_attend_list_item_tvListItemGroupTitle);
        LinearLayout llListItemData = (LinearLayout) convertView.findViewById(R.id.report_attend_list_item_llListItemData);
        TextView tvFieldLeft = (TextView) convertView.findViewById(R.id.report_attend_list_item_tvFieldLeft);
        TextView tvField1 = (TextView) convertView.findViewById(R.id.report_attend_list_item_tvField1);
        TextView tvField2 = (TextView) convertView.findViewById(R.id.report_attend_list_item_tvField2);
        TextView tvField3 = (TextView) convertView.findViewById(R.id.report_attend_list_item_tvField3);
        TextView tvFieldRight = (TextView) convertView.findViewById(R.id.report_attend_list_item_tvFieldRight);

        // Widths are reapplied on every bind from the same enum the header uses. For the none type
        // nothing is set and the layout's widths remain.
        switch (nowShowData) {
            case JDCAttendanceLV:
                setViewWidth(tvFieldLeft, report_attend_datalist.emJDCAttendanceLVField.FieldLeft.getWidth());
                setViewWidth(tvField1, report_attend_datalist.emJDCAttendanceLVField.Field1.getWidth());
                setViewWidth(tvField2, report_attend_datalist.emJDCAttendanceLVField.Field2.getWidth());
                setViewWidth(tvField3, report_attend_datalist.emJDCAttendanceLVField.Field3.getWidth());
                setViewWidth(tvFieldRight, report_attend_datalist.emJDCAttendanceLVField.FieldRight.getWidth());
                break;
            case JDCAttendanceOT:
                setViewWidth(tvFieldLeft, report_attend_datalist.emJDCAttendanceOTField.FieldLeft.getWidth());
                setViewWidth(tvField1, report_attend_datalist.emJDCAttendanceOTField.Field1.getWidth());
                setViewWidth(tvField2, report_attend_datalist.emJDCAttendanceOTField.Field2.getWidth());
                setViewWidth(tvField3, report_attend_datalist.emJDCAttendanceOTField.Field3.getWidth());
                setViewWidth(tvFieldRight, report_attend_datalist.emJDCAttendanceOTField.FieldRight.getWidth());
                break;
        }

        //Object do
        ItemListData itemData = (ItemListData) this.getItem(position);

        // A null record leaves the row as it was inflated or recycled.
        if (Objects.nonNull(itemData)) {
            // Position 0 uses entry 0, position 1 entry 1, and position 2 entry 0 again.
            llListItem.setBackgroundResource(aryBackgroundImg[(position % 2)]);

            // Both row parts carry the record as their tag, so code holding either view can get
            // the record back.
            llListItemData.setTag(itemData);
            llListItemGroup.setTag(itemData);
            List<ItemListDataSubject> subjectList = itemData.getSubjectList();

            // Cleared first so a recycled row never shows text left over from a record with more
            // subjects.
            tvFieldLeft.setText("");
            tvField1.setText("");
            tvField2.setText("");
            tvField3.setText("");
            tvFieldRight.setText("");
            // the last subject always goes to the right column
            if(subjectList != null) {
                // The last index wins over the others: a single subject goes only to the right
                // column, because index 0 is also the last. With six subjects, indexes 0 to 3 fill
                // the left columns, index 5 goes right, and index 4 is not shown.
                for (int i = 0; i < subjectList.size(); i++) {
                    if (i == (subjectList.size()-1)) {
                        tvFieldRight.setText(subjectList.get(i).getSubject());
                    } else if (i == 0) {
                        tvFieldLeft.setText(subjectList.get(i).getSubject());
                    } else if (i == 1) {
                        tvField1.setText(subjectList.get(i).getSubject());
                    } else if (i == 2) {
                        tvField2.setText(subjectList.get(i).getSubject());
                    } else if (i == 3) {
                        tvField3.setText(subjectList.get(i).getSubject());
                    }
                }
            }

            // The group part is hidden for every record, so only the data part is visible.
            llListItemGroup.setVisibility(View.GONE);
            llListItem.setVisibility(View.VISIBLE);

        }
        return convertView;
    }


    // width 0 hides the view, -1 keeps the layout's width, other values are in dp
    public void setViewWidth(TextView textView, int width) {
        // A column hidden with width 0 is never made visible again here, so a recycled row keeps
        // it hidden. That stays consistent because one adapter always uses a single type.
        if (width == 0) {
            textView.setVisibility(View.GONE);
        } else if (width == -1) {
        } else {
            int length = getLength(width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = getLength(1);
            textView.setLayoutParams(params);
        }
    }
}
