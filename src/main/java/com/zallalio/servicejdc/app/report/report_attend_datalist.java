/*
 * Displays a sorted list of attendance records of one kind, JDCAttendanceLV or JDCAttendanceOT,
 * chosen by the int under BUNDLE_DATA_TYPE in the launching intent's extras. onCreate reads the
 * type first, because sortListData parses the BUNDLE_DATA string with that type's parser. It turns
 * each record into an ItemListData holding its display cells and two sort keys. The header
 * TextViews take their titles and widths from the matching field enum. refresh then attaches a new
 * report_attend_datalist_Adapter over the sorted list, and the adapter reads the same enum widths
 * for every row. The list is built once in onCreate; later calls to refresh only rebind it.
 */
package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class report_attend_datalist extends AppBaseActivity {

    private static final String TAG = report_attend_datalist.class.getSimpleName();

    /**
     * Column spec for JDCAttendanceLV, shared by the header and the adapter rows. Each constant
     * holds a string resource used as the header title and a width in dp, read by setViewWidth: 0
     * hides the column, -1 keeps the layout's width, and other values are converted to pixels.
     * Field3 has no title and width 0, so that column is hidden for this type.
     */
    public static enum emJDCAttendanceLVField {
        FieldLeft(R.string.report_JDCAttendanceLV_DetailTitle_Field1, -1),
        Field1(R.string.report_JDCAttendanceLV_DetailTitle_Field2, 100),
        Field2(R.string.report_JDCAttendanceLV_DetailTitle_Field3, 100),
        Field3( -1, 0),
        FieldRight(R.string.report_JDCAttendanceLV_DetailTitle_Field4, 50),
        none(-1, 0);

        private int iFieldname;
        private int iWidth;
        emJDCAttendanceLVField(int iFieldname, int iWidth) {
            this.iFieldname = iFieldname;
            this.iWidth = iWidth;
        }
        /**
         * Linear search in declaration order that returns none when nothing matches. Field3 and
         * none both carry -1, so a lookup of -1 returns Field3, because it is declared first.
         */
        public static emJDCAttendanceLVField getJDCAttendanceLVField(int iFieldname) {
            for (emJDCAttendanceLVField e : emJDCAttendanceLVField.values()) {
                if (e.getFieldname() == iFieldname) {
                    return e;
                }
            }
            return emJDCAttendanceLVField.none;
        }
        public int getFieldname() {
            return iFieldname;
        }
        public int getWidth() {
            return iWidth;
        }
        /**
         * These setters change a shared enum constant, so a new title or width applies to every
         * later header and row that reads it, for as long as the process lives.
         */
        public void setFieldname(int iFieldname) {
            this.iFieldname = iFieldname;
        }
        public void setWidth(int iWidth) {
        this.iWidth = iWidth;
    }
    }

    /**
     * Column spec for JDCAttendanceOT, with the same width rules as the LV enum. All five columns
     * are titled and none has width 0, so every column shows; Field2 and Field3 are 55 dp each.
     */
    public static enum emJDCAttendanceOTField {
        FieldLeft(R.string.report_JDCAttendanceOT_DetailTitle_Field1, -1),
        Field1(R.string.report_JDCAttendanceOT_DetailTitle_Field2, 100),
        Field2(R.string.report_JDCAttendanceOT_DetailTitle_Field3, 55),
        Field3(R.string.report_JDCAttendanceOT_DetailTitle_Field4, 55),
        FieldRight(R.string.report_JDCAttendanceOT_DetailTitle_Field5, 50),
        none(-1, 0);

        private int iFieldname;
        private int iWidth;

        emJDCAttendanceOTField(int iFieldname, int iWidth) {
            this.iFieldname = iFieldname;
            this.iWidth = iWidth;
        }

        /**
         * Returns none when no constant matches; only none carries -1 here, so a lookup of -1
         * returns none.
         */
        public static emJDCAttendanceOTField getJDCAttendanceOTField(int iFieldname) {
            for (emJDCAttendanceOTField e : emJDCAttendanceOTField.values()) {
                if (e.getFieldname() == iFieldname) {
                    return e;
                }
            }
            return emJDCAttendanceOTField.none;
        }

        public int getFieldname() {
            return iFieldname;
        }

        public int getWidth() {
            return iWidth;
        }

        /**
         * As in the LV enum, these mutate the shared constant for every later reader.
         */
        public void setFieldname(int iFieldname) {
            this.iFieldname = iFieldname;
        }

        public void setWidth(int iWidth) {
            this.iWidth = iWidth;
        }
    }

    //Variable
    static public final String BUNDLE_DATA = "BUNDLE_DATA";
    /**
     * BUNDLE_DATA carries the raw record string that is handed to the type's convStringToList;
     * BUNDLE_DATA_TYPE carries an int that is resolved through
     * AttendanceType.getAttendanceTypeByIndex.
     */
    static public final String BUNDLE_DATA_TYPE = "BUNDLE_DATA_TYPE";
    /**
     * Stays none when the extra is absent. In that case no head bar title is set, initData leaves
     * the header as laid out, and the list is empty.
     */
    private AppUtility.AttendanceType nowShowDataType = AppUtility.AttendanceType.none;
    private List<ItemListData> mlstItemListData;
    private ListView lvListData;
    private report_attend_datalist_Adapter aList_data;
    /**
     * The sorted records shown by the list. It starts empty so refresh still works when
     * BUNDLE_DATA is missing.
     */
    private List<ItemListData> alTrack_data = new ArrayList<>();


    //Layout Parts
    private TextView tvFieldLeft;
    private TextView tvField1;
    private TextView tvField2;
    private TextView tvField3;
    private TextView tvFieldRight;

    //System
    private Intent intent;
    private Bundle bundle;

    //Utility
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    private ProgressDialog progressdialog;
    private Dialog alertdig;

    /**
     * Only the head bar's left area is handled, and it closes the screen the same way as the back
     * key.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            int iId = aView.getId();
            switch (iId) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    /**
     * Reports the back press as consumed after goBack has finished the activity.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Any other result code rebuilds the adapter. The records themselves are not reloaded,
        // because alTrack_data is filled only in onCreate.
        if ((resultCode == AppConfig.ACT_FUN_CHANGE) || (resultCode == AppConfig.ACT_ENDAPP_ID)) {
            // these result codes leave the list as it is
        } else {
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_attend_list);

        //API
        appMain = ((AppMain) getApplicationContext());
        alertDialogHelper = new AlertDialogHelper(this);

        intent = getIntent();
        bundle = getIntent().getExtras();

        // Without extras the type stays none and alTrack_data stays empty.
        if (bundle != null) {
            if (bundle.containsKey(BUNDLE_DATA_TYPE)) {
                nowShowDataType = AppUtility.AttendanceType.getAttendanceTypeByIndex(bundle.getInt(BUNDLE_DATA_TYPE));
            }

            // Must run after the type is read, because sortListData picks its parser and sort keys
            // from nowShowDataType; with the type still none the result would be empty.
            if (bundle.containsKey(BUNDLE_DATA)) {
                this.alTrack_data = sortListData(bundle.getString(BUNDLE_DATA), nowShowDataType);
            }

        }

        // The head bar title follows the type; for none, initHeadBar is not called here.
        if (AppUtility.AttendanceType.JDCAttendanceLV == nowShowDataType) {
            initHeadBar(objectClickListener, R.string.report_JDCAttendanceLV_DetailTitle, true, false);
        } else if (AppUtility.AttendanceType.JDCAttendanceOT == nowShowDataType) {
            initHeadBar(objectClickListener, R.string.report_JDCAttendanceOT_DetailTitle, true, false);
        }

        // Order matters: setView binds the header TextViews and the ListView, which initData then
        // writes to and refresh attaches the adapter to. Calling initData first would dereference
        // null views.
        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");

        super.onResume();
    }

    /**
     * Writes the header titles from the type's enum, applies the same widths the adapter uses for
     * rows so the columns line up, then shows the list. For JDCAttendanceLV, tvField3 gets no text
     * and is hidden by width 0. FieldLeft's -1 keeps the layout's width for both types.
     */
    private void initData() {
        switch (nowShowDataType) {
            case JDCAttendanceLV:
                this.tvFieldLeft.setText(emJDCAttendanceLVField.FieldLeft.getFieldname());
                this.tvField1.setText(emJDCAttendanceLVField.Field1.getFieldname());
                this.tvField2.setText(emJDCAttendanceLVField.Field2.getFieldname());
                this.tvFieldRight.setText(emJDCAttendanceLVField.FieldRight.getFieldname());

                setViewWidth(tvFieldLeft, emJDCAttendanceLVField.FieldLeft.getWidth());
                setViewWidth(tvField1, emJDCAttendanceLVField.Field1.getWidth());
                setViewWidth(tvField2, emJDCAttendanceLVField.Field2.getWidth());
                setViewWidth(tvField3, emJDCAttendanceLVField.Field3.getWidth());
                setViewWidth(tvFieldRight, emJDCAttendanceLVField.FieldRight.getWidth());
                break;
            case JDCAttendanceOT:
                this.tvFieldLeft.setText(emJDCAttendanceOTField.FieldLeft.getFieldname());
                this.tvField1.setText(emJDCAttendanceOTField.Field1.getFieldname());
                this.tvField2.setText(emJDCAttendanceOTField.Field2.getFieldname());
                this.tvField3.setText(emJDCAttendanceOTField.Field3.getFieldname());
                this.tvFieldRight.setText(emJDCAttendanceOTField.FieldRight.getFieldname());

                setViewWidth(tvFieldLeft, emJDCAttendanceOTField.FieldLeft.getWidth());
                setViewWidth(tvField1, emJDCAttendanceOTField.Field1.getWidth());
                setViewWidth(tvField2, emJDCAttendanceOTField.Field2.getWidth());
                setViewWidth(tvField3, emJDCAttendanceOTField.Field3.getWidth());
                setViewWidth(tvFieldRight, emJDCAttendanceOTField.FieldRight.getWidth());
                break;
        }

        // Attaches the first adapter only after the header is configured.
        refresh();
    }

    /**
     * Detaches the old adapter and builds a new one over alTrack_data. The adapter copies the list
     * into its own, so later changes to alTrack_data show only after another refresh.
     */
    private void refresh() {
        this.lvListData.setAdapter(null);
        // Removes the divider line between rows.
        this.lvListData.setDivider(null);
        aList_data = new report_attend_datalist_Adapter(this, this.alTrack_data, nowShowDataType);
        this.lvListData.setAdapter(aList_data);
    }

    private void initItem() {
    }

    private void setView() {
        this.tvFieldLeft = (TextView) findViewById(R.id.report_attend_list_tvFieldLeft);
        this.tvField1 = (TextView) findViewById(R.id.report_attend_list_tvField1);
        this.tvField2 = (TextView) findViewById(R.id.report_attend_list_tvField2);
        this.tvField3 = (TextView) findViewById(R.id.report_attend_list_tvField3);
        this.tvFieldRight = (TextView) findViewById(R.id.report_attend_list_tvFieldRight);

        this.lvListData = (ListView) findViewById(R.id.report_attend_list_lvListData);
    }

    private void setListener() {
    }

    /**
     * Parses sData with the type's convStringToList and turns each record into an ItemListData.
     * Its subjects are the display cells in column order, with the hours always last, and it also
     * holds two sort keys; the list is then sorted by those keys. Null or empty input, or a type
     * other than JDCAttendanceLV or JDCAttendanceOT, gives an empty list.
     */
    private List<ItemListData> sortListData(String sData, AppUtility.AttendanceType aNowShowDataType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".sortListData.sData=" + sData);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".sortListData.aNowShowDataType=" + aNowShowDataType.getType());

        List<ItemListData> alTrack_data = new ArrayList();

        if (sData == null || sData.equalsIgnoreCase("")) {
            return alTrack_data;
        }
        List<ItemListDataSubject> subjectList = new ArrayList<>();
        ItemListData newItem = null;

        List<ItemDetailsLV> dataListLV;
        List<ItemDetailsOT> dataListOT;

        switch (aNowShowDataType) {
            case JDCAttendanceLV:
                dataListLV = ItemDetailsLV.convStringToList(sData);
                // Four subjects per LV record: type, start, end and hours. The adapter puts the
                // last one, hours, in the right column and the rest from the left, so tvField3
                // stays empty, which matches its hidden header.
                for (int i = 0; i < dataListLV.size(); i++) {
                    subjectList = new ArrayList<>();
                    newItem = new ItemListData();

                    // The key is the leave type, the same value as the first column and the first
                    // sort key.
                    newItem.setKey(dataListLV.get(i).getLeave_type());

                    ItemListDataSubject subject0 = new ItemListDataSubject();
                    subject0.setSubject(dataListLV.get(i).getLeave_type());
                    subjectList.add(subject0);
                    ItemListDataSubject subject1 = new ItemListDataSubject();
                    subject1.setSubject(dataListLV.get(i).getSt_dttm());
                    subjectList.add(subject1);
                    ItemListDataSubject subject2 = new ItemListDataSubject();
                    subject2.setSubject(dataListLV.get(i).getEd_dttm());
                    subjectList.add(subject2);
                    ItemListDataSubject subject3 = new ItemListDataSubject();
                    subject3.setSubject(String.valueOf(dataListLV.get(i).getLeave_hours()));
                    subjectList.add(subject3);

                    newItem.setSubjectList(subjectList);

                    // Records sort by leave type first, then by the start value compared as text.
                    newItem.setOrderbykey1(dataListLV.get(i).getLeave_type());
                    newItem.setOrderbykey2(dataListLV.get(i).getSt_dttm());

                    alTrack_data.add(newItem);

                }
                break;
            case JDCAttendanceOT:
                dataListOT = ItemDetailsOT.convStringToList(sData);
                // Five subjects per OT record: type, date, start time, end time and hours.
                // Together they fill all five columns, with hours on the right.
                for (int i = 0; i < dataListOT.size(); i++) {
                    subjectList = new ArrayList<>();
                    newItem = new ItemListData();

                    newItem.setKey(dataListOT.get(i).getOt_type());

                    ItemListDataSubject subject0 = new ItemListDataSubject();
                    subject0.setSubject(dataListOT.get(i).getOt_type());
                    subjectList.add(subject0);
                    ItemListDataSubject subject1 = new ItemListDataSubject();
                    subject1.setSubject(dataListOT.get(i).getOt_date());
                    subjectList.add(subject1);
                    ItemListDataSubject subject2 = new ItemListDataSubject();
                    subject2.setSubject(dataListOT.get(i).getSt_time());
                    subjectList.add(subject2);
                    ItemListDataSubject subject3 = new ItemListDataSubject();
                    subject3.setSubject(dataListOT.get(i).getEd_time());
                    subjectList.add(subject3);
                    ItemListDataSubject subject4 = new ItemListDataSubject();
                    subject4.setSubject(String.valueOf(dataListOT.get(i).getOt_hours()));
                    subjectList.add(subject4);

                    newItem.setSubjectList(subjectList);

                    newItem.setOrderbykey1(dataListOT.get(i).getOt_type());
                    // The second key joins the date and start time. Records of one type therefore
                    // order by String.compareTo on the joined text, which compares the date part
                    // first and the time part only when the dates match.
                    newItem.setOrderbykey2(dataListOT.get(i).getOt_date() + dataListOT.get(i).getSt_time());

                    alTrack_data.add(newItem);

                }
                break;
            default:
                break;
        }

        // order by the first key, then by the second key
        Collections.sort(alTrack_data, new Comparator<ItemListData>() {
            // Records whose first keys differ sort by the first key; equal first keys sort by the
            // second key. For example, ("A","2") against ("A","1") returns a positive value, so
            // the second record comes first. A null first key on either side, or a null second key
            // when the first keys are equal, makes the pair compare as equal. Collections.sort is
            // stable, so such pairs keep their parse order.
            @Override
            public int compare(ItemListData o1, ItemListData o2) {
                String s1Key1 = o1.getOrderbykey1();
                String s1Key2 = o1.getOrderbykey2();
                String s2Key1 = o2.getOrderbykey1();
                String s2Key2 = o2.getOrderbykey2();

                if (s1Key1 != null && s2Key1 != null) {
                    if (!(s1Key1.equals(s2Key1))) {
                        return s1Key1.compareTo(s2Key1);
                    } else {
                        if ((s1Key2 != null && s2Key2 != null) && !(s1Key2.equals(s2Key2))) {
                            return s1Key2.compareTo(s2Key2);
                        }
                    }
                }
                return 0;
            }
        });

        return alTrack_data;
    }

    /**
     * Hides the soft keyboard before finishing the activity.
     */
    public void goBack() {
        hideSoftInputWindow();
        finish();
    }

    // width 0 hides the view, -1 keeps the layout's width, other values are in dp
    public void setViewWidth(TextView textView, int width) {
        if (width == 0) {
            textView.setVisibility(View.GONE);
        } else if (width == -1) {
        } else {
            // Converts dp to pixels with getLength. For example, 100 dp at density 2.0 gives 200
            // px, and the 1 dp left margin gives 2 px. The height always fills the parent.
            int length = getLength(width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = getLength(1);
            textView.setLayoutParams(params);
        }
    }

    /**
     * Scales by display density and truncates toward zero: 55 dp at density 1.5 gives 82.5, stored
     * as 82 px.
     */
    private int getLength(int length) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (length * dm.density);
    }
}
