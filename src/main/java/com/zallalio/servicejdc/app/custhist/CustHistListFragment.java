/*
 * Shows the customer query result as a list page inside custhist_list and works through a fixed
 * call order. newInstance packs the permission and default values into the arguments, and onCreate
 * unpacks them. onCreateView prepares the RecyclerView. onActivityCreated creates the view model
 * and observes its result. Each onResume asks the host for a query through requestQuery. The host
 * answers by calling updateCustList2, which hands the data to viewModel.loadData; the observer
 * then builds a new CusthistAdapter and closes the host's loading indicator. isStopped and
 * isSysRecovery are the only state carried between these steps.
 */
package com.zallalio.servicejdc.app.custhist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoCusthistData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * List page of custhist_list: shows the customer query result as a vertical list of cards. The
 * host activity runs the query; this page asks for it through CustListListener.requestQuery each
 * time it becomes the shown page (not when the user comes back from another screen), and gets the
 * result through updateCustList2.
 */
public class CustHistListFragment extends Fragment {
    private static final String logTag = "CustHistListFragment";

    /**
     * Implemented by the host activity. The flag it receives is true only on the first request
     * after the page was rebuilt from a saved state while not in the map mode.
     */
    public interface CustListListener {
        void requestQuery(boolean isSysRecovery);
    }

    //權限
    private boolean isEquQuery = false;
    /**
     * The query-mode flags, the permission and the default values come only from the arguments.
     * They stay false or null when a key is absent.
     */
    private boolean isCustQuery = false;
    /**
     * The last result delivered to the observer.
     */
    private InfoCusthistData custData;
    private ItemCusthistPermission custPermission;
    private List defaultValues = null;

    private Context context;
    /**
     * The host activity, cast in onAttach. It supplies the mode string, the Application for the
     * view model, and closeLoading.
     */
    private custhist_list activity;
    private CustListListener custListListener;
    private CusthistViewModel viewModel;
    /**
     * Replaced with a new instance for every result, never updated in place.
     */
    private CusthistAdapter adapter;

    //元件
    private View rootView;
    private RecyclerView custListView;

    //標記
    private boolean isSysRecovery = false;
    /** 離開畫面(onStop)後回來時不重新查詢 */
    private boolean isStopped = false;

    /**
     * The arguments are stored as strings so the fragment can be rebuilt from its Bundle after
     * process death.
     */
    public static CustHistListFragment newInstance(InfoCusthistData custData, boolean isCustQuery, boolean isEquQuery,
                                                   ItemCusthistPermission permission, List defaultValues) {
        CustHistListFragment fragment = new CustHistListFragment();
        Bundle args = new Bundle();
        // The three objects are stored as strings by their own converters. onCreate reads back the
        // permission and the default values with the matching convStringTo methods.
        args.putString("BUNDLE_InfoCusthistData", InfoCusthistData.convItemToString(custData, 10303));
        args.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
        args.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
        args.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(permission));
        args.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(defaultValues));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must be custhist_list and implement CustListListener.
     */
    @Override
    public void onAttach(Context context) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onAttach");

        super.onAttach(context);
        this.context = context;

        if (context instanceof Activity) {
            activity = (custhist_list) context;
        }

        AppUtility.setShowLanguage(activity);

        // The host must implement the listener. Otherwise a RuntimeException naming the host stops
        // the attach.
        if (!(context instanceof CustListListener)) {
            throw new RuntimeException(context.toString() + " must implement CustListListener");
        }

        custListListener = (CustListListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onCreate");

        super.onCreate(savedInstanceState);

        // Each key is checked on its own, so arguments built without one of them leave that field
        // at its default value.
        if (getArguments() != null) {
            if (getArguments().containsKey("BUNDLE_IS_EQU_QUERY")) {
                isEquQuery = getArguments().getBoolean("BUNDLE_IS_EQU_QUERY");
            }
            if (getArguments().containsKey("BUNDLE_IS_CUST_QUERY")) {
                isCustQuery = getArguments().getBoolean("BUNDLE_IS_CUST_QUERY");
            }
            if (getArguments().containsKey("BUNDLE_CUST_AUTH")) {
                custPermission = ItemCusthistPermission.convStringToItem(getArguments().getString("BUNDLE_CUST_AUTH"));
            }
            if (getArguments().containsKey("BUNDLE_CUST_DEFAULT_VALUE")) {
                defaultValues = ItemCustDefaultValue.convStringToList(getArguments().getString("BUNDLE_CUST_DEFAULT_VALUE"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onCreateView");

        rootView = inflater.inflate(R.layout.custhist_list_fragment, container, false);

        custListView = rootView.findViewById(R.id.custhist_list_fragment_rvCustList);
        // The layout manager is set here, before the observer attaches an adapter, so rows can be
        // laid out as soon as the first result arrives.
        custListView.setLayoutManager(new LinearLayoutManager(context));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        // After the system destroyed the activity, the saved result is shown again instead of a new
        // query, but only when the list is the active page.
        if (savedInstanceState != null && savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            // Compares the host's current mode name with the map page's name. When the map page is
            // current, recovery stays false and onResume asks for an ordinary query.
            if (!activity.getModeStr().equals(custhist_list.VP2LIST.CustMapQueryFragment.name()))
                isSysRecovery = true;
        }

        // Created from the Application, so the view model holds no reference to this activity.
        viewModel = ViewModelProvider.AndroidViewModelFactory
                .getInstance(this.activity.getApplication())
                .create(CusthistViewModel.class);
        // Bound to the fragment's lifecycle. Results are delivered only while the fragment is at
        // least started, and the latest value is delivered when it becomes active again.
        viewModel.getResult().observe(this, custListObserver);
    }

    /**
     * Each result replaces the adapter, so the list starts again at the top.
     */
    final Observer<InfoCusthistData> custListObserver = new Observer<InfoCusthistData>() {
        @Override
        public void onChanged(@Nullable InfoCusthistData infoCusthistData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "custListObserver.onChanged");

            custData = infoCusthistData;

            // A null result, or a result with null data, becomes an empty list. The adapter always
            // gets a list and the loading indicator still closes.
            List lstCust = new ArrayList<>();
            if (infoCusthistData != null && infoCusthistData.getData() != null) {
                lstCust = (List) infoCusthistData.getData();
            }

            // The address map is read once, when the adapter is built. A later change to it shows
            // only when the next result arrives.
            adapter = new CusthistAdapter(getActivity(), lstCust, viewModel.getAddressMap().getValue(), R.layout.custhist_list_item, false, isCustQuery, isEquQuery, custPermission, defaultValues);
            custListView.setAdapter(adapter);

            // Runs for every result, including an empty one, so the loading indicator never stays
            // open after a reply.
            activity.closeLoading();
        }
    };

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onResume.isStopped=" + isStopped + ", isSysRecovery=" + isSysRecovery);

        super.onResume();

        // The page asks for data when it is first shown and whenever the pager switches back to
        // it; after returning from another screen the list is kept as it is.
        if (!isStopped) {
            // The recovery flag goes to the host exactly as onActivityCreated left it.
            custListListener.requestQuery(isSysRecovery);
        }
        // Both flags are cleared after every resume. The next resume that follows no onStop
        // therefore sends an ordinary query.
        isStopped = false;
        isSysRecovery = false;
    }

    @Override
    public void onStop() {
        // Set before super.onStop. The next onResume sees it and skips the query, then clears it.
        isStopped = true;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onActivityCreated checks only whether this key is present, never its value.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }

    /**
     * Shows a new query result. Before onActivityCreated there is no view model yet and the call
     * does nothing; the page then asks for the data itself in onResume.
     */
    public void updateCustList2(InfoCusthistData infoCusthistData, boolean isSysRecovery) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "updateCustList2.isSysRecovery=" + isSysRecovery);

        if (viewModel != null) {
            // The list shows every customer and every address, with or without coordinates.
            viewModel.loadData(infoCusthistData, false, false);
        }
    }
}
