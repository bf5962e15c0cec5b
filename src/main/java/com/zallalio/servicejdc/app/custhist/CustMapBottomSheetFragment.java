/*
 * Shows a list of customer history records in a bottom sheet dialog that cannot be cancelled, does
 * not dim the screen behind it, and is sized to about three quarters of the screen height.
 * newInstance writes the query flags, data, permission and default values into string and boolean
 * arguments, and onCreate reads them back. The host activity must be a custhist_list that
 * implements BottomSheetListener. After the activity is created, a view model loads the data, and
 * each result it publishes rebuilds the list adapter. The host is told which customer was selected
 * when a row reports a hover, or when the toggle button hides the sheet and the first visible row
 * is reported.
 */
package com.zallalio.servicejdc.app.custhist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoCusthistData;
import com.zallalio.servicejdc.app.info.item.ItemCustListAddress;
import com.zallalio.servicejdc.app.info.item.ItemCusthistList;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.List;
import java.util.Map;

public class CustMapBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Both query flags default to false when the matching argument is missing, and they are only
     * passed on to the adapter.
     */
    private boolean isEquQuery = false;
    private boolean isCustQuery = false;
    private InfoCusthistData infoData;
    /**
     * Raw list that stays null unless the default value argument was supplied.
     */
    private List defaultValues = null;
    private Context context;
    private custhist_list listActivity;
    private RecyclerView recyclerView;
    private CusthistAdapter adapter;
    private CusthistViewModel viewModel;
    private View rootView;
    /**
     * Stays null until onStart finds the sheet container, which is why hideSheet checks it.
     */
    private BottomSheetBehavior sheetBehavior;
    private BottomSheetListener listener;
    private ItemCusthistPermission permission;

    /**
     * onAttach throws a RuntimeException if the host context does not implement this.
     */
    public interface BottomSheetListener {
        void onCustSelected(int position, String cust_code);
    }

    /**
     * Every value is stored in the Bundle as a string or boolean so the fragment can be rebuilt
     * from its arguments. onCreate must read them back with the same keys and the same numeric
     * argument given to the InfoCusthistData converters.
     */
    public static CustMapBottomSheetFragment newInstance(InfoCusthistData infoCusthistData,
                                                         boolean isCustQuery,
                                                         boolean isEquQuery, ItemCusthistPermission custAuth, List custDefaultValues) {
        CustMapBottomSheetFragment d = new CustMapBottomSheetFragment();
        Bundle b = new Bundle();
        b.putString("BUNDLE_InfoCusthistData", InfoCusthistData.convItemToString(infoCusthistData, 10303));
        b.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
        b.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
        b.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(custAuth));
        b.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(custDefaultValues));
        d.setArguments(b);
        return d;
    }

    /**
     * Returns -1 when the adapter holds no rows. The cast relies on the observer having installed
     * a LinearLayoutManager, and callers must make sure the adapter is not null.
     */
    private int findFirstVisiblePosition() {
        LinearLayoutManager layoutManager;
        if (adapter.getItemCount() > 0) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            return layoutManager.findFirstVisibleItemPosition();
        }

        return -1;
    }

    /**
     * Does nothing until the observer has built the adapter, so no customer is reported before the
     * first data arrives or when the list is empty.
     */
    private void selectFirstVisibleCust() {
        if (adapter != null) {
            int firstVisiblePosition = findFirstVisiblePosition();
            if (firstVisiblePosition >= 0) {
                ItemCusthistList item = adapter.getItem(firstVisiblePosition);
                if (item != null) {
                    // 通知activity。
                    listener.onCustSelected(firstVisiblePosition, item.getStrCust_code());
                }
            }
        }
    }

    /**
     * The sheet is made hideable first because BottomSheetBehavior does not allow STATE_HIDDEN on
     * a sheet that is not hideable.
     */
    public void hideSheet() {
        if (sheetBehavior != null) {
            sheetBehavior.setHideable(true);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); // Hide dialog bottom sheet
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory's create builds a new view model on each call rather than looking one up in
        // a store. It needs listActivity, which onAttach sets, so it must run after attach.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(listActivity.getApplication()).create(CusthistViewModel.class);
        viewModel.loadData(infoData, true, true);
        // The fragment is the lifecycle owner, so updates reach the observer only while the
        // fragment is at least started.
        viewModel.getResult().observe(this, observer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        if (context instanceof Activity) {
            // Throws ClassCastException if the host activity is any other type.
            listActivity = (custhist_list) context;
        }

        // 設定語系
        AppUtility.setShowLanguage(listActivity);

        // 是否有實作介面。
        if (context instanceof BottomSheetListener) {
            this.listener = (BottomSheetListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BottomSheetListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked separately, so any argument that is missing leaves its field at the
        // default, false or null.
        if (getArguments() != null) {
            if (getArguments().containsKey("BUNDLE_InfoCusthistData"))
                infoData = InfoCusthistData.convStringToItem(getArguments().getString("BUNDLE_InfoCusthistData"), 10303);

            if (getArguments().containsKey("BUNDLE_IS_EQU_QUERY"))
                isEquQuery = getArguments().getBoolean("BUNDLE_IS_EQU_QUERY");

            if (getArguments().containsKey("BUNDLE_IS_CUST_QUERY"))
                isCustQuery = getArguments().getBoolean("BUNDLE_IS_CUST_QUERY");

            if (getArguments().containsKey("BUNDLE_CUST_AUTH"))
                permission = ItemCusthistPermission.convStringToItem(getArguments().getString("BUNDLE_CUST_AUTH"));

            if (getArguments().containsKey("BUNDLE_CUST_DEFAULT_VALUE"))
                defaultValues = ItemCustDefaultValue.convStringToList(getArguments().getString("BUNDLE_CUST_DEFAULT_VALUE"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelling is turned off on both the dialog and the fragment, so the back key and
        // touches outside the sheet do not dismiss it. Clearing FLAG_DIM_BEHIND leaves the content
        // behind the sheet undimmed and visible.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        if (bottomSheetDialog.getWindow() != null) {
            bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            bottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  // 強制將background透明。
            bottomSheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            bottomSheetDialog.setCancelable(false);
            setCancelable(false);
        }
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate layout with recycler view

        // 注意inflate最後的參數一定要設定 false!!。
        View v = inflater.inflate(R.layout.cust_map_bottom_sheet_dialog_fragment, container, false);

        rootView = v;

        recyclerView = v.findViewById(R.id.cust_map_bottom_sheet_dialog_fragment_rcListCust);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * On every published result it replaces infoData and builds a new adapter and layout manager.
     * getAddressMap().getValue() returns null if the address map has not been set yet, and that
     * null is passed to the adapter.
     */
    final Observer<InfoCusthistData> observer = new Observer<InfoCusthistData>() {
        @Override
        public void onChanged(InfoCusthistData newData) {
            updateData(newData);
        }

        public void updateData(InfoCusthistData newData) {
            infoData = newData;

            Map<String, List<ItemCustListAddress>> map = viewModel.getAddressMap().getValue();
            // Unchecked cast: getData is expected to hold ItemCusthistList rows.
            List<ItemCusthistList> srcList = (List<ItemCusthistList>) infoData.getData();
            adapter = new CusthistAdapter(getActivity(), srcList, map, R.layout.custhist_list_item, true, isCustQuery, isEquQuery, permission, defaultValues);

            // A hover on a row shows a trace toast and then forwards the row position and customer
            // code to the host, the same callback used by selectFirstVisibleCust.
            adapter.setHoverListener(new CusthistHoverListener() {
                @Override
                public void onHover(int position, String cust_code) {
                    TraceUtility.traceShowToast(context, "pos: " + position + " custCode: " + cust_code);
                    listener.onCustSelected(position, cust_code);
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            recyclerView.setAdapter(adapter);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The cast holds because onCreateDialog always returns a BottomSheetDialog.
        BottomSheetDialog sheetDialog = (BottomSheetDialog) getDialog();

        // design_bottom_sheet is the Material library's sheet container; making its background
        // transparent leaves only the inflated layout's own background visible.
        sheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackground(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout bottomSheet = sheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        ImageView ivBtnMap = sheetDialog.getDelegate().findViewById(R.id.cust_map_bottom_sheet_dialog_fragment_ivBtnToggleMap);
        if (bottomSheet != null) {
            // The container height and the peek height get the same value, so the collapsed and
            // expanded sheet are the same size. For a 2400 pixel screen both are 2400 - 600 =
            // 1800.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            layoutParams.height = computePeekHeight();
            bottomSheet.setLayoutParams(layoutParams);
            sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            sheetBehavior.setPeekHeight(computePeekHeight());
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The toggle button hides the whole sheet and then reports the customer row currently
            // at the top of the list to the host.
            ivBtnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheetBehavior.setHideable(true);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                    // 將目前滑到頂端的客戶選出來。
                    selectFirstVisibleCust();
                }
            });
        }
    }

    /**
     * Integer division rounds the quarter down, so the result can be slightly over 75 percent. For
     * 1001 pixels: 1001 / 4 = 250, and 1001 - 250 = 751.
     */
    protected int computePeekHeight() {
        // Get screen height in pixels
        int pixelHeight = context.getResources().getDisplayMetrics().heightPixels;

        // peek height is 75% of total screen
        return pixelHeight - pixelHeight / 4;
    }
}
