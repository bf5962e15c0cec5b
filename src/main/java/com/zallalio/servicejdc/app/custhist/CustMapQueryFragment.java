/*
 * Shows customer addresses as numbered markers on a Google map or an osmdroid (OSM) map, beside a
 * horizontal pager of customer cards; the map kind is fixed from a stored setting when the
 * fragment attaches. When the camera settles, the visible region is turned into a JSON list of
 * five labelled points (CT, UR, LL, UL, LR) kept in coordinatesJson. A search clears the map,
 * keeps that JSON as lastSearchJson and passes it to the host's MapMoveListener. Results come back
 * through updateMapSearch2 into a CusthistViewModel, and custListObserver rebuilds the cards and
 * markers. Swiping a card highlights that customer's markers, and tapping a marker scrolls to its
 * card. A location service gives the device position through the LocationCallback2 methods, and
 * the flags firstAutoTriggerMapSearch, isFirstInit and isSysRecovery decide when a search starts
 * by itself.
 */
package com.zallalio.servicejdc.app.custhist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoCoordinate;
import com.zallalio.servicejdc.app.info.InfoCusthistData;
import com.zallalio.servicejdc.app.info.item.ItemAppMarkerData_Cust;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupLocNew;
import com.zallalio.servicejdc.app.info.item.ItemCustListAddress;
import com.zallalio.servicejdc.app.info.item.ItemCusthistList;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LocationPermissionHelper;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.RegionBoundary;
import com.zallalio.servicejdc.app.widget.map.MapMarkUtility;
import com.zallalio.servicejdc.app.widget.map.OSMMapController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.dialog.LocationCallback2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import mapmarker.OsmMarker;

/**
 * Acts as the Google map's OnMapReadyCallback and as the LocationCallback2 handed to the location
 * service built in startLocationService.
 */
public class CustMapQueryFragment extends Fragment implements OnMapReadyCallback, LocationCallback2 {
    private static final String logTag = "CustMapQueryFragment";

    /**
     * The attaching context must implement this, or onAttach throws. It receives the five-point
     * region JSON of each search and whether the fragment is recovering after the system recreated
     * it.
     */
    public interface MapMoveListener {
        void onMapSearch(String coordinatesJson, boolean isSysRecovery);
    }
    private View rootView;

    //權限
    private boolean isEquQuery=false;
    /**
     * Both query flags come from the fragment arguments and are passed unchanged to the card
     * adapter and the bottom sheet.
     */
    private boolean isCustQuery=false;
    private InfoCusthistData custData;
    private ItemCusthistPermission custPermission;
    /**
     * Decoded in onCreate from the string form written by newInstance. It stays null when the
     * argument is absent.
     */
    private List defaultValues = null;

    private Context context;
    /**
     * Set by a cast in onAttach, so the host must be a custhist_list. Nearly every UI call here,
     * loading dialogs included, goes through it.
     */
    private custhist_list activity;
    private CusthistPagerAdapter pagerAdapter;
    private AppMain appMain;
    private MapMarkUtility mapMarkUtility;
    /**
     * Stays -1 until the Google camera listener records a move reason. refreshMapBounds
     * auto-searches only while it is still -1, and no code on the OSM path changes it.
     */
    private int mapMoveReason = -1;   //gesture:手勢,developer_animation:自動移動
    /**
     * Created lazily, only once, on the first permitted startLocationService. Later calls reuse
     * it, and stopLocation only stops its updates.
     */
    private MDSLocationService locationService;
    private AlertDialogHelper alertDialogHelper;  //處理AlertDialog元件用
    private RegionBoundary regionBoundary;
    private CusthistViewModel viewModel;
    /**
     * Last device position given to callbackgetCoordinate.
     */
    private ItemPlace myPlace;
    /**
     * Fixed in onAttach and never changed afterwards. It picks which map, which marker maps and
     * which location service are used everywhere.
     */
    private boolean isOSMMap = false;
    private GoogleMap googleMap;
    /**
     * The Google marker the user last tapped. deselectMarker resets its z-index and hides its info
     * window when another customer is chosen.
     */
    private Marker selectedGoogleMarker;
    private MapView osmMapView = null;
    private OSMMapController osmMapController = null;
    private LocationListener osmLocationListener;
    private OsmMarker selectedOsmMarker;
    /**
     * Maps a customer code to that customer's card index. It is replaced from the view model's
     * position map on each result. getCustCount reads it: the index moves the pager, and the index
     * plus one is the number drawn on the marker.
     */
    private Map custCodeCounts = new LinkedHashMap<>();

    /**
     * Built only when a result has rows, and cleared by clearMap. The toggle button shows a toast
     * instead while it is null.
     */
    private CustMapBottomSheetFragment bottomSheetFragment;
    /**
     * Google marker id → marker data, used to turn a tapped marker back into a customer code.
     */
    private Map googleMarkerData = new HashMap<>();
    /**
     * Customer code → (marker id → marker data). A customer with several addresses has several
     * entries, which sortMarkersByDistance orders nearest first.
     */
    private Map googleCustMarkers = new HashMap<>();
    /**
     * OSM counterparts of the two Google maps above, keyed by the controller's marker tags.
     */
    private Map osmMarkerData = new HashMap<>();
    private Map osmCustMarkers = new HashMap<>();
    private List recoveredMarkers = new ArrayList<>();
    private String lastSelectedCustCode;
    /**
     * Region JSON from the latest onCameraIdle or refreshMapBounds. findCoordinate falls back to
     * it when lastSearchJson is empty.
     */
    private String coordinatesJson;
    /**
     * Snapshot of coordinatesJson taken each time a search is sent. Its CT point is the origin for
     * every marker distance.
     */
    private String lastSearchJson;
    /**
     * False until a search has been started. While false, a settled camera, an OSM bounds refresh
     * or a location result without permission clicks the search button by itself. The my-position
     * button sets it back to false.
     */
    private boolean firstAutoTriggerMapSearch;
    /**
     * Addresses of the current result. Their marker keys and distances are written back onto these
     * items when markers are added.
     */
    private List<ItemCustListAddress> addresses;


    //GPS座標類型
    private MDSLocationService.GPSInfoType gpsInfoType = MDSLocationService.GPSInfoType.Coordinate;
    /**
     * Copies gpsInfoType when the object is built, so both services start with the Coordinate
     * type.
     */
    private MDSLocationService.GPSInfoType osmGpsInfoType = gpsInfoType;
    /**
     * Distance stored when no CT point is known. It keeps such markers after the measured ones
     * when sorting.
     */
    private final int noDistanceValue = 999999999;
    /**
     * Selected markers get z-index 999 and unselected ones 1, so a highlighted group draws above
     * the others.
     */
    private final int selectedZIndex = 999;
    private final int normalZIndex = 1;

    //元件
    private FrameLayout googleMapContainer;
    /**
     * Only one of the two map containers is visible at a time; setMapView sets this from isOSMMap.
     */
    private LinearLayout osmMapContainer;
    private TextView mapCopyRightText;
    private TextView mapSearchButton;
    private ImageView myPositionButton;
    private ImageView toggleMapButton;
    private ImageButton searchButton;
    private SearchView searchView;
    private WrapContentHeightViewPager custViewPager;

    //標記
    private boolean isFirstInit;
    /**
     * True only when onActivityCreated restores saved state while the activity is in this
     * fragment's mode. While set, clearMap keeps lastPosition and onResume skips its re-search.
     * custListObserver clears it after each result.
     */
    private boolean isSysRecovery = false;
    /**
     * Card index to return to. It is saved in onSaveInstanceState and updated by scrollToPosCard
     * and PageChangeListener.
     */
    private int lastPosition = 0;
    /**
     * OSM marker for the device position, tracked so callbackgetCoordinate can remove the old one
     * before adding the next.
     */
    private OsmMarker myPositionMarker;
    /**
     * Image id passed to addOsmMarker for the device-position marker.
     */
    private static int placeholderIcon = R.drawable.transparent;

    /**
     * Each complex argument is turned into a string, so the bundle holds only strings and
     * booleans. onCreate reverses the conversions for the keys it reads.
     */
    public static CustMapQueryFragment newInstance(InfoCusthistData custData, boolean isCustQuery, boolean isEquQuery,
                                                   ItemCusthistPermission permission, List defaultValues) {
        CustMapQueryFragment fragment = new CustMapQueryFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_InfoCusthistData", InfoCusthistData.convItemToString(custData, 10303));
        args.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
        args.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
        args.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(permission));
        args.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(defaultValues));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onAttach");

        super.onAttach(context);
        this.context = context;

        if (context instanceof Activity) {
            activity = (custhist_list) context;
        }

        showLoading(AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null, "onAttach");

        AppUtility.setShowLanguage(activity);

        // The fragment cannot send searches without this listener, so attaching to any other host
        // fails at once.
        if (!(context instanceof MapMoveListener)) {
            throw new RuntimeException(context.toString() + " must implement MapMoveListener");
        }

        mapMoveListener = (MapMoveListener) context;
        appMain = (AppMain) activity.getApplicationContext();
        regionBoundary = new RegionBoundary(context);
        alertDialogHelper = new AlertDialogHelper(activity);

        // The stored setting must parse as an integer; Integer.valueOf throws
        // NumberFormatException otherwise. A value of 1 selects OSM, and any other number keeps
        // the Google map.
        String discrtMap = appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false);
        int nMapTemp = Integer.valueOf(discrtMap).intValue();

        if (nMapTemp == 1) {
            //OSM地圖
            isOSMMap = true;
        }

        mapMarkUtility = new MapMarkUtility(this.context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onCreate");

        super.onCreate(savedInstanceState);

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

        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onCreateView");

        rootView = inflater.inflate(R.layout.cust_map_query_fragment, container, false);

        googleMapContainer = rootView.findViewById(R.id.cust_map_query_fragment_mapView_google);
        osmMapContainer = rootView.findViewById(R.id.cust_map_query_fragment_llMap_OSM);
        mapCopyRightText = rootView.findViewById(R.id.cust_map_query_fragment_tvMapCopyRight);

        if (isOSMMap) {
            if(TraceUtility.VERBOSE_ENABLE)
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onCreateView.mOSMMapController.new");

            //OSM地圖
            osmMapView = new MapView(context);
            // MATCH_PARENT in both directions makes the OSM map fill the container.
            osmMapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            osmMapContainer.addView(osmMapView);
            osmMapContainer.setVisibility(View.VISIBLE);
            mapCopyRightText.setVisibility(View.VISIBLE);

            // The controller wraps this MapView. Markers, camera, location drawing and bounds on
            // the OSM side all go through it.
            osmMapController = new OSMMapController(context, osmMapView, null);
        } else {
            //GoogleMap
            osmMapContainer.setVisibility(View.GONE);
            mapCopyRightText.setVisibility(View.GONE);
        }

        custViewPager = rootView.findViewById(R.id.cust_map_query_fragment_vpCustLstHor);
        toggleMapButton = rootView.findViewById(R.id.cust_map_query_fragment_ivBtnToggleMap);
        myPositionButton = rootView.findViewById(R.id.cust_map_query_fragment_ivBtnMyPosition);
        mapSearchButton = rootView.findViewById(R.id.cust_map_query_fragment_tvBtnMapSearch);

        // The three buttons share one listener, which dispatches on the view id and applies the
        // click-interval check.
        toggleMapButton.setOnClickListener(buttonClickListener);
        myPositionButton.setOnClickListener(buttonClickListener);
        mapSearchButton.setOnClickListener(buttonClickListener);

        // The search button and search view belong to the activity's layout, so they are looked up
        // through getActivity. bindSearchViews throws if they are not there.
        bindSearchViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);


        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityCreated.isOSMMap="+isOSMMap);

        if (savedInstanceState != null) {
            // The saved key is the only sign of a recreation; onSaveInstanceState always writes
            // it.
            if (savedInstanceState.containsKey("BUNDLE_LAST_POSITION")) {
                if(activity.getModeStr().equals(custhist_list.VP2LIST.CustMapQueryFragment.name()))
                    isSysRecovery = true;

                if(TraceUtility.VERBOSE_ENABLE)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityCreated.isSysRecovery="+isSysRecovery);

                lastPosition = savedInstanceState.getInt("BUNDLE_LAST_POSITION");

                if(TraceUtility.VERBOSE_ENABLE)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "lastPosition1="+lastPosition);
            }
        }

        //判斷KML是否載入成功
        if (regionBoundary.loaded == false) {
            // A failed KML load only shows a toast; setup continues.
            activity.showToast(getResources().getString(R.string.map_msg_err_load_kml_fail));
        }

        // Starting location before the map view means a quick position result may arrive before
        // onMapReady has set googleMap. callbackgetCoordinate checks for that.
        startLocationService();

        setMapView();

        // Calling create on the factory builds a new instance instead of fetching one from a
        // ViewModelStore, so this view model belongs to this fragment instance only.
        viewModel = ViewModelProvider.AndroidViewModelFactory
                .getInstance(this.activity.getApplication())
                .create(CusthistViewModel.class);
    }

    /**
     * Runs on every view-model result and rebuilds the screen from nothing: listeners, marker
     * maps, adapter, markers and the selected card. clearMap runs before the new adapter is set,
     * so old pages and markers never mix with new ones.
     */
    final Observer<InfoCusthistData> custListObserver = new Observer<InfoCusthistData>() {
        @Override
        public void onChanged(@Nullable InfoCusthistData infoSchdGroupLocNewData) {

            if(TraceUtility.VERBOSE_ENABLE)
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "custListObserver.onChanged");

            showLoading(AppBaseActivity.LoadingMessage.msgLocationWaiting, false, null, "custListObserver.onChanged");

            List lstCust = new ArrayList<>();
            custData = infoSchdGroupLocNewData;
            // For OSM this returns at once once the listener exists. For Google it re-registers
            // the marker click handler if the map is ready.
            setupMapListeners();

            Map mapAddr= viewModel.getAddressMap().getValue();
            if (infoSchdGroupLocNewData != null) {
                addresses = infoSchdGroupLocNewData.getAddresses();
                lstCust = (List) infoSchdGroupLocNewData.getData();
            }
            // Must be replaced before addCustMarkers, because marker numbers and card indexes are
            // read from it.
            custCodeCounts = viewModel.getPositionMap().getValue();
            // Unless the fragment is recovering, clearMap also sets lastPosition back to 0, so a
            // fresh search opens on the first card.
            clearMap();
            if (lstCust != null && mapAddr != null) {
                if(TraceUtility.VERBOSE_ENABLE) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "custListObserver.lstCust=" + lstCust.size());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "custListObserver.mapAddr=" + mapAddr.size());
                }
            }
            // The adapter is built even for a null or empty list, which leaves the pager with no
            // cards.
            pagerAdapter = new CusthistPagerAdapter(lstCust,mapAddr, context, isCustQuery, isEquQuery, custPermission,defaultValues);
            custViewPager.setAdapter(pagerAdapter);
            // Cards are laid out with 100 px padding on the left and right, and
            // CardPageTransformer scales the neighbouring cards.
            custViewPager.setPageTransformer(false,new CardPageTransformer(0,0,0.7f));
            custViewPager.setPadding(100, 0, 100, 0);
            if (lstCust != null && lstCust.size() >0) {
                if(TraceUtility.VERBOSE_ENABLE) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "custListObserver.vpCustLstHor" + lastPosition);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "custListObserver.vpCustLstHor.lastPosition=" + lastPosition);
                }
                bottomSheetFragment = CustMapBottomSheetFragment.newInstance(infoSchdGroupLocNewData, isCustQuery, isEquQuery, custPermission, defaultValues);
                custViewPager.setVisibility(View.VISIBLE);
                pagerAdapter.notifyDataSetChanged();
                // Markers start unselected. Sorting right after makes the first entry of each
                // customer's group the address nearest the search centre.
                addCustMarkers(addresses, false);
                sortMarkersByDistance();

                // The listener ties each settled card to the markers of the same customer.
                custViewPager.addOnPageChangeListener(new PageChangeListener(addresses,lstCust));

                // Opens the card saved before recreation, or card 0 after a new search. The page
                // listener then highlights that customer's markers.
                scrollToPosCard(lastPosition,true);
            }
            // Recovery applies to one result only; later searches reset the card position again.
            isSysRecovery = false;
            closeLoading(false, "custListObserver");
        }
    };

    /**
     * Public so the host can clear the flag. onResume takes its re-search branch only when this
     * happened after onStart.
     */
    public void resetFirstInit() {
        isFirstInit = false;
    }

    @Override
    public void onStart() {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onStart");

        super.onStart();
        // onStart and onPause both set the flag. In the usual order onResume therefore just clears
        // it and does not search again.
        isFirstInit = true;
    }

    @Override
    public void onResume() {
        if(TraceUtility.VERBOSE_ENABLE) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onResume");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onResume.isFirstInit=" + isFirstInit);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onResume.isSysRecovery=" + isSysRecovery);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onResume.isFirstAutoTriggerMapSearch=" + firstAutoTriggerMapSearch);
        }

        super.onResume();
        // The search controls are rebound only when the activity's mode string names this
        // fragment.
        if(activity.getModeStr().equals(custhist_list.VP2LIST.CustMapQueryFragment.name()))
            bindSearchViews();
        // Worked case: after onStart isFirstInit is true, so the first branch runs. The else
        // branch needs isFirstInit cleared through resetFirstInit and a search already made. It
        // then sends the current region again, unless recovering.
        if (isFirstInit || !firstAutoTriggerMapSearch) {
            resetFirstInit();
        }else {
            if(!isSysRecovery) {
                clearMap();
                lastSearchJson = coordinatesJson;
                mapMoveListener.onMapSearch(lastSearchJson, isSysRecovery);
                isSysRecovery = false;
            }
        }
    }

    @Override
    public void onPause() {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onPause");

        stopLocation(false);
        closeLoading(true, "onPause");
        isFirstInit = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onDestroy");

        stopLocation(true);

        //釋放 OSM 地圖資源
        if (osmMapController != null)
            osmMapController.release();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(TraceUtility.VERBOSE_ENABLE) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onSaveInstanceState");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onSaveInstanceState.lastPosition=" + lastPosition);
        }

        super.onSaveInstanceState(outState);

        outState.putInt("BUNDLE_LAST_POSITION", lastPosition);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        case 3033:
            String strRequestPermission = "";
            boolean isNeverAskAgain = false;
            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if ((permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            // The separator goes only between names, never before the first one.
                            strRequestPermission += (strRequestPermission.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                        }
                    }

                    // 拒絕權限且不再顯示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        // Checked for every returned permission, not only the location ones. One
                        // entry without a rationale is enough to set the flag passed to the
                        // dialog.
                        isNeverAskAgain = true;
                    }
                }
            }

            // An empty permissions array means the request was interrupted, and then neither the
            // restart nor the dialog is shown.
            if (permissions != null && permissions.length > 0) {
                if (strRequestPermission.equalsIgnoreCase("")) {
                    startLocationService();
                } else {

                    alertDialogHelper.showPermissionDeniedDialog(getResources().getString(R.string.map_Title_Locate),
                            strRequestPermission, false, isNeverAskAgain);
                }
            }

            break;

        default:

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. With isFinish true that also
     * finishes the activity.
     */
    protected void showGooglePlayMissing(Context context, boolean isFinish) {

        final boolean isFinish2 = isFinish;

        /* 設定提示訊息 */
        final String strMessage = getResources().getString(R.string.dlg_googleplay_missing);
        final String strTitle = getResources().getString(R.string.dlg_WarnTitle);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(strTitle).setMessage(strMessage).setIcon(android.R.drawable.ic_dialog_alert)
                /* 設定確認按鈕事件 */
                .setNegativeButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish2)
                            activity.finish();

                    }
                })
                .setCancelable(false)
                /* 顯示訊息 */
                .show();

    }

    /**
     * start get my location
     */
    private void startLocationService() {
        if(TraceUtility.VERBOSE_ENABLE) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "startLocationService");
        }

        showLoading(AppBaseActivity.LoadingMessage.msgLocationWaiting, false, null, "startLocationService");

        boolean isService = LocationPermissionHelper.requestLocationPermissions(activity, true, this.isOSMMap, 3033);

        if (isService) {

            if(TraceUtility.VERBOSE_ENABLE) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "PermissionRequestUtil.getLocationPermission is true");
            }

            if (locationService == null) {
                // OSM uses OsmLocationService. Google uses FusedLocationService, and only when
                // Google Play services are available.
                if (isOSMMap)
                    locationService = new OsmLocationService(activity, osmGpsInfoType, this, false);
                else
                    if (appMain.systemSettings.isGooglePlayAvailable(activity) == true)
                        locationService = new FusedLocationService(activity, gpsInfoType, this, false);
                    else
                        showGooglePlayMissing(activity, true);

                // Runs once, right after creation, because later calls find locationService
                // already set.
                locationService.initLocation();
            }


            /* 檢查GPS IS open? */
            if (locationService.isGPSEnabled()) {

                if(TraceUtility.VERBOSE_ENABLE) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "myItemPlace= " + myPlace);
                }

                /* 檢查Location獲得位置中? */
                if (locationService.isLocating() == false) {
                    locationService.requestLocation();
                }
            } else {
                // The loading dialog must close before the GPS warning shows. Nothing retries
                // here; the my-position button calls this method again.
                closeLoading(true, "startLocationService.GPS");
                // 提示用戶開啟GPS裝置
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                String strTitleKey = getResources().getString(R.string.dlg_WarnTitle);
                String strSetmesaage = getString(R.string.watermark_gps_disabled);
                String strTitleKey2 = getResources().getString(R.string.dlg_ConfirmTitle);

                // 設定Dialog的標題
                builder.setTitle(strTitleKey)
                        .setMessage(strSetmesaage)
                        .setPositiveButton(strTitleKey2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
            }

        } else {
            if(TraceUtility.VERBOSE_ENABLE) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "PermissionRequestUtil.getLocationPermission is false");
            }

            closeLoading(true, "startLocationService.noPermission");
        }


    }

    /**
     * With isStopMarker true, the Google bounce and OSM marker animations stop too. The
     * my-location layer and the updates are touched only while a location permission is held,
     * because setMyLocationEnabled throws SecurityException without one.
     */
    private void stopLocation(boolean isStopMarker) {
        if (mapMarkUtility != null && isStopMarker) {
            mapMarkUtility.stopAnimation();
        }

        if (osmMapController != null && isStopMarker) {
            osmMapController.removeAllAnimations();
        }

        if (locationService != null &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        ) {

            if (googleMap != null)
                googleMap.setMyLocationEnabled(false);

            if (osmMapController != null)
                osmMapController.removeMyLocationMarker();

            locationService.stopLocationUpdates();
        }

    }

    /**
     * Rebuilds the marker maps for the active map from the given addresses. A null or empty list
     * returns early and leaves the old maps untouched. Each marker shows its card index plus one
     * and stores its distance in metres from the CT point of lastSearchJson. Markers of one
     * customer are grouped by customer code.
     */
    private void addCustMarkers(List<ItemCustListAddress> addresses, boolean isSelected) {
        if (addresses == null || addresses.size() <= 0) {
            return;
        }

        if (!isOSMMap) {
            // Both Google maps are cleared even when googleMap is null, and then nothing is added.
            googleMarkerData.clear();
            googleCustMarkers.clear();

            if (googleMap != null) {
                for (int a = 0; a < addresses.size(); a++) {
                    ItemCustListAddress location = addresses.get(a);
                    // Addresses without coordinates get no marker and no map entry.
                    if (AppUtility.isEmptyString(location.getLoc_lat()) || AppUtility.isEmptyString(location.getLoc_lng()))
                        continue;
                    LatLng latLng = new LatLng(Double.parseDouble(location.getLoc_lat()), Double.parseDouble(location.getLoc_lng()));
                    int imgId = getMarkerDrawableRes(location.getType(), isSelected);
                    // Worked case: card index 4 gives 4 + 1 = 5, drawn as "05". A customer missing
                    // from the position map gives -1 + 1 = 0, drawn as "00".
                    int custCount = getCustCount(location.getCust_code());
                    int boarderColor = getMarkerColor(location.getType(), isSelected);
                    Marker marker = googleMap.addMarker(new MarkerOptions()
                            .icon(getMarkerBitmap(imgId, custCount + 1, boarderColor))
                            .position(latLng)
                            .title(location.getLocation())
                    );
                    // The marker id is the key in both maps and is also written onto the address.
                    String strMarkerTag = marker.getId();
                    location.setApp_flag_marker_key(strMarkerTag);

                    // 1.0 matches normalZIndex, the unselected level.
                    marker.setZIndex(1.0f);

                    //距離
                    int distance;
                    // Distances are measured from the centre of the region that was searched, not
                    // the region shown now.
                    InfoCoordinate coordinate = findCoordinate("CT", lastSearchJson);
                    if (coordinate != null && !activity.isEmptyString(coordinate.getLoc_lat()) && !activity.isEmptyString(coordinate.getLoc_lng())) {
                        float[] results = new float[1];
                        Location.distanceBetween(
                                Double.parseDouble(coordinate.getLoc_lat()),
                                Double.parseDouble(coordinate.getLoc_lng()),
                                latLng.latitude,
                                latLng.longitude,
                                results
                        );
                        // distanceBetween writes metres into results[0], and the cast cuts the
                        // fraction: 1234.9 m becomes 1234.
                        distance = (int) results[0];
                        location.setApp_flag_between_distance(distance);
                    } else
                        location.setApp_flag_between_distance(noDistanceValue);

                    // The customer's existing group is reused, so a second address of the same
                    // customer joins the first. Each map gets its own ItemAppMarkerData_Cust with
                    // the same contents.
                    Map markerInfo = googleCustMarkers.containsKey(location.getCust_code()) ? (Map) googleCustMarkers.get(location.getCust_code()) : new LinkedHashMap<>();
                    markerInfo.put(strMarkerTag, new ItemAppMarkerData_Cust(a, marker, location));
                    googleMarkerData.put(strMarkerTag, new ItemAppMarkerData_Cust(a, marker, location));
                    googleCustMarkers.put(location.getCust_code(), markerInfo);
                }

                // Registered after the loop because the Google click handler reads the marker maps
                // just filled.
                setupMapListeners();
            }
        } else {
            osmMarkerData.clear();
            osmCustMarkers.clear();

            // Nothing here closes this loading message; the observer's closeLoading does after the
            // markers are placed.
            showLoading(AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null, "postMyMarkInBaiduMap");

            for (int a = 0; a < addresses.size(); a++) {
                ItemCustListAddress location = addresses.get(a);
                int imgId = getMarkerDrawableRes(location.getType(), isSelected);

                // On OSM, addresses without coordinates are skipped inside addOsmMarker.
                addOsmMarker(location, imgId, a, isSelected, true, 0.0f);
            }
        }
    }

    /**
     * For each customer, puts that customer's markers in ascending distance order and stores them
     * as a LinkedHashMap. selectMarkerByCust then takes the first value as the nearest address.
     * Customers are not reordered against each other.
     */
    private void sortMarkersByDistance() {
        Map markerCustMap = isOSMMap ? osmCustMarkers : googleCustMarkers;
        for (Map.Entry<String, Map<String, ItemAppMarkerData_Cust>> entry : ((Map<String, Map<String, ItemAppMarkerData_Cust>>) markerCustMap).entrySet()) {
            Map<String, ItemAppMarkerData_Cust> strKeyMap = entry.getValue();
            // 将 Map 的 entrySet 转换为 List
            List<Map.Entry<String, ItemAppMarkerData_Cust>> list = new LinkedList<>(strKeyMap.entrySet());
            // Subtracting is safe from overflow: distances run from 0 to 999999999, so the
            // difference fits in an int. For example 1200 - 350 gives a positive value, and 350
            // comes first.
            Collections.sort(list, new Comparator<Map.Entry<String, ItemAppMarkerData_Cust>>() {
                @Override
                public int compare(Map.Entry<String, ItemAppMarkerData_Cust> o1, Map.Entry<String, ItemAppMarkerData_Cust> o2) {
                    // 比较 value 的 distance
                    return (o1.getValue().getLocation().getApp_flag_between_distance() - o2.getValue().getLocation().getApp_flag_between_distance());
                }
            });

            Map sortedGoogleMarkerMap = CustMapQueryFragment.this.listToLinkedMap(list);
            // Putting a new value under a key that already exists is not a structural change, so
            // the entrySet iteration goes on.
            markerCustMap.put(entry.getKey(), sortedGoogleMarkerMap);
        }
    }

    /**
     * Highlights or clears one customer's group of markers. Selected markers get the red frame and
     * colour; on Google they also rise to z-index 999 and bounce together, while on OSM each is
     * animated on its own. On OSM, every selection is first cleared through the controller, and
     * markers the controller no longer holds are skipped.
     */
    private void changeMarkerStatus(Map markers, boolean isSelected) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "changeMarkerStatus.isSelected=" + isSelected);

        if (!isOSMMap) {
            List<Marker> markerInfos = new ArrayList<>();
            for (ItemAppMarkerData_Cust location : (Collection<ItemAppMarkerData_Cust>) markers.values()) {
                Marker marker = location.getGoogleMarker();
                markerInfos.add(marker);

                ItemCustListAddress address = location.getLocation();
                int imgId = getMarkerDrawableRes(address.getType(), isSelected);
                int boarderColor = getMarkerColor(address.getType(), isSelected);
                int custCount = getCustCount(address.getCust_code());
                // Unlike the OSM branch, this path always draws a number, so a customer missing
                // from the position map shows "00".
                marker.setIcon(getMarkerBitmap(imgId, custCount + 1, boarderColor));

                if (!isSelected)
                    marker.setZIndex(normalZIndex);
                else
                    marker.setZIndex(selectedZIndex);
            }

            if (!isSelected) {
                // stopAnimation takes no markers, so it stops whatever mapMarkUtility is
                // animating, not just this group.
                mapMarkUtility.stopAnimation();
            } else {
                mapMarkUtility.startAnimation(markerInfos, true, MapMarkUtility.emMarkerAnimation.Bounce);
            }
        } else {
            // OSM 地圖相關處理
            osmMapController.clearMarkerSelection();

            for (ItemAppMarkerData_Cust markerInfo : (Collection<ItemAppMarkerData_Cust>) markers.values()) {
                ItemCustListAddress address = markerInfo.getLocation();
                if(TraceUtility.VERBOSE_ENABLE)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "[BD] " + address.getCust_code() + " marker index:" + markers.keySet());

                // The marker is read again from the controller by id, because upsertMarker may
                // have replaced the instance stored in markerInfo.
                OsmMarker marker = (OsmMarker) osmMapController.getMarkerMap().get(markerInfo.getOSMMarker().getId());
                if (marker == null) {
                    if(TraceUtility.VERBOSE_ENABLE)
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                                "putNumberInIcon.itemAppMarkerData_cust.getOSMMarker().getId()=" + markerInfo.getOSMMarker().getId()
                        );

                    continue;
                }
                int imgId = getMarkerDrawableRes(address.getType(), isSelected);
                int boarderColor = getMarkerColor(address.getType(), isSelected);
                int markerIconId = getCustCount(address.getCust_code()) + 1;

                Drawable mDrawable;
                // Worked case: a customer missing from the position map gives -1 + 1 = 0, so a
                // plain marker without a number is drawn.
                if (markerIconId <= 0)
                    mDrawable = mapMarkUtility.createMarkerDrawable(imgId, -1);
                else
                    mDrawable = mapMarkUtility.createTextDrawable(imgId, String.format("%02d", markerIconId), boarderColor);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                        "putNumberInIcon.(mDrawable!=null)=" + (mDrawable != null));


                // If no drawable can be built, the po4 image is used instead.
                if (mDrawable != null) {
                    marker.setIcon(mDrawable);
                } else {
                    // 無法產生圖示時改用預設圖示
                    Drawable iconDrawable = context.getDrawable(R.drawable.po4);
                    marker.setIcon(iconDrawable);
                }

                if (!isSelected) {
                    osmMapController.cancelAnimation(marker);
                } else {
                    osmMapController.animateMarker(marker);
                }
            }
        }
    }

    /**
     * "%02d" pads to at least two digits: 5 gives "05", 0 gives "00" and 123 stays "123".
     */
    private BitmapDescriptor getMarkerBitmap(int imgId, int markerIconId, int boarderColor) {
        String number2digit = String.format("%02d", markerIconId);

        return mapMarkUtility.createBitmapDescriptor(imgId, number2digit, boarderColor);
    }

    /**
     * A null or unknown type makes valueOf throw, and the code falls back to cust_owner. The
     * switch has only a default case, so every type gets the red frame when selected and the blue
     * frame otherwise.
     */
    private int getMarkerDrawableRes(String type, boolean isSelected) {
        ItemAtdGroupLocNew.loc_type atdTypeValue;
        int result = R.drawable.ic_gps_blue_frame;

        try {
            atdTypeValue = ItemAtdGroupLocNew.loc_type.valueOf(type);
        } catch (Exception ex) {
            atdTypeValue = ItemAtdGroupLocNew.loc_type.cust_owner;
        }

        switch (atdTypeValue) {
            default:
                result = isSelected ? R.drawable.ic_gps_red_frame : R.drawable.ic_gps_blue_frame;
        }

        return result;
    }



    /**
     * The Google map is checked before the OSM map. An unknown id gives "", and getCustCount then
     * normally returns -1, which scrollToPosCard ignores.
     */
    private String getCustCodeByMarker(String markerId) {
        if (googleMarkerData.containsKey(markerId))
            return ((ItemAppMarkerData_Cust) googleMarkerData.get(markerId)).getLocation().getCust_code();
        else if (osmMarkerData.containsKey(markerId))
            return ((ItemAppMarkerData_Cust) osmMarkerData.get(markerId)).getLocation().getCust_code();

        return "";
    }

    /**
     * The type is not used; only selection picks red or blue.
     */
    private int getMarkerColor(String type, boolean isSelected) {
        return isSelected ? R.color.redCF262C : R.color.blue2F5F7B;
    }

    /**
     * -1 means no card for this customer. Callers add 1 for the marker number and pass the raw
     * value to scrollToPosCard.
     */
    private int getCustCount(String cust_code) {
        if (custCodeCounts.containsKey(cust_code))
            return (int) custCodeCounts.get(cust_code);

        return -1;
    }

    /**
     * Falls back to coordinatesJson when strJson is empty, parses the list with Gson on every
     * call, and returns the first entry whose position equals the given label, such as "CT". It
     * returns null when the JSON holds no list or no entry matches.
     */
    private InfoCoordinate findCoordinate(String position, String strJson) {
        if (AppUtility.isEmptyString(strJson))
            strJson = coordinatesJson;

        Gson gson = new Gson();
        Type listType = new TypeToken<List<InfoCoordinate>>() {
        }.getType();
        List<InfoCoordinate> coordinates = gson.fromJson(strJson, listType);

        // 遍歷列表，找到符合 position 的項
        if (coordinates != null && coordinates.size() > 0) {
            for (InfoCoordinate coordinate : coordinates) {
                if (coordinate.getPosition().equals(position))
                    return coordinate;  // 回傳找到的 InfoCoordinate
            }
        }

        return null;
    }

    /**
     * Insertion order is kept, so the map iterates in the sorted order of the list.
     */
    private Map listToLinkedMap(List<Map.Entry<String, ItemAppMarkerData_Cust>> list) {
        // 创建一个新的 Map 来存放排序后的结果
        Map sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, ItemAppMarkerData_Cust> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    //轉換
    private String coordinatesToJson(List<InfoCoordinate> coordinates) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (InfoCoordinate coordinate : coordinates) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", coordinate.getPosition());
                jsonObject.put("loc_lat", coordinate.getLoc_lat());
                jsonObject.put("loc_lng", coordinate.getLoc_lng());
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            TraceUtility.traceStackTrace(e);
        }

        return "";
    }

    /**
     * Resets the map before a new result or search. It stops location and animations and removes
     * all markers. On OSM it also recomputes coordinatesJson through refreshMapBounds. The callers
     * copy coordinatesJson into lastSearchJson only after this, so on OSM the freshly measured
     * bounds are the ones sent.
     */
    private void clearMap() {
        stopLocation(true);
        if (googleMap != null)
            googleMap.clear();
        else if (osmMapController != null) {
            osmMapController.clearAllMarkers();
            // The position marker was removed with the others, so only the reference is left to
            // drop.
            myPositionMarker = null;
            refreshMapBounds();
        }

        // During recovery the saved card index must survive, so the observer can scroll back to
        // it.
        if (!isSysRecovery)
            lastPosition = 0;
        bottomSheetFragment = null;

        if (custViewPager != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "vpCustLstHor.removeAllViews");
            // Removes the old card views before the observer sets a new adapter.
            custViewPager.removeAllViews();
        }
    }

    /**
     * Always runs on the UI thread. If a loading dialog is already open, only its message changes,
     * so calls can be stacked without opening a second dialog.
     */
    private void showLoading(AppBaseActivity.LoadingMessage msg, boolean isCancel, final DialogInterface.OnCancelListener cancelListener, String sTag) {

        if(TraceUtility.VERBOSE_ENABLE) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showLoading_mapQuery.sTag:" + sTag);
        }

        final boolean cancel = isCancel;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activity.isShowLoading() == false) {
                    activity.showLoading(context, msg, cancel, cancelListener);
                } else {
                    activity.changeLoadingMsg(msg, "");
                }
            }
        });

    }

    /**
     * true clears every loading dialog the activity holds; false calls the activity's
     * closeLoading.
     */
    private void closeLoading(final boolean isAllLoading, String sTag) {

        if(TraceUtility.VERBOSE_ENABLE) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "closeLoading_mapQuery.sTag:" + sTag);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "closeLoading_mapQuery.isAllLoading:" + isAllLoading);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAllLoading)
                    activity.clearAllLoading();
                else
                    activity.closeLoading();
            }
        });

    }

    /**
     * Measures the OSM map's visible box as five points: CT for the centre, UR north-east, LL
     * south-west, UL north-west and LR south-east. Each is formatted with "%.6f" in Locale.ENGLISH
     * so the decimal mark is always a dot. For example north 10.2 and east 20.4 give UR
     * "10.200000","20.400000". The result becomes coordinatesJson.
     */
    private void refreshMapBounds() {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getBDCoordinateData");

        // 地圖目前可視範圍的中心點和四個角落經緯坐標
        BoundingBox mapStatus = osmMapController.getVisibleBoundingBox();
        // Nothing is recorded if the controller has no box yet.
        if (mapStatus != null) {
            List<InfoCoordinate> coordinates = new ArrayList<>();
            //中心點
            double lat = mapStatus.getCenterLatitude();
            double lng = mapStatus.getCenterLongitude();
            LatLng targetBDLatLng = new LatLng(lat, lng);
            String latDMS = String.format(Locale.ENGLISH, "%.6f", targetBDLatLng.latitude);
            String lngDMS = String.format(Locale.ENGLISH, "%.6f", targetBDLatLng.longitude);
            coordinates.add(new InfoCoordinate("CT", latDMS, lngDMS));// 中心點位置的經緯度

            // 右上角
            double latUplp = mapStatus.getLatNorth();
            double lngUplp = mapStatus.getLonEast();
            LatLng mapLeftTopPoint = new LatLng(latUplp, lngUplp);
            String latUplpDMS = String.format(Locale.ENGLISH, "%.6f", mapLeftTopPoint.latitude);
            String lngUplpDMS = String.format(Locale.ENGLISH, "%.6f", mapLeftTopPoint.longitude);
            coordinates.add(new InfoCoordinate("UR", latUplpDMS, lngUplpDMS));// 右上角位置的經緯度


            // 左下角
            double latLrlp = mapStatus.getLatSouth();
            double lngLrlp = mapStatus.getLonWest();
            LatLng mapRightBottomPoint = new LatLng(latLrlp, lngLrlp);
            String latLrlpDMS = String.format(Locale.ENGLISH, "%.6f", mapRightBottomPoint.latitude);
            String lngLrlpDMS = String.format(Locale.ENGLISH, "%.6f", mapRightBottomPoint.longitude);
            coordinates.add(new InfoCoordinate("LL", latLrlpDMS, lngLrlpDMS));// 左下角位置的經緯度

            // 左上角
            double latUllp = mapStatus.getLatNorth();
            double lngUllp = mapStatus.getLonWest();
            LatLng mapRightTopPoint = new LatLng(latUllp, lngUllp);
            String latUllpDMS = String.format(Locale.ENGLISH, "%.6f", mapRightTopPoint.latitude);
            String lngUllpDMS = String.format(Locale.ENGLISH, "%.6f", mapRightTopPoint.longitude);
            coordinates.add(new InfoCoordinate("UL", latUllpDMS, lngUllpDMS));// 左上角位置的經緯度

            // 右下角
            double latLlllp = mapStatus.getLatSouth();
            double lngLlllp = mapStatus.getLonEast();
            LatLng mapLeftBottomPoint = new LatLng(latLlllp, lngLlllp);
            String latLlllpDMS = String.format(Locale.ENGLISH, "%.6f", mapLeftBottomPoint.latitude);
            String lngLlllpDMS = String.format(Locale.ENGLISH, "%.6f", mapLeftBottomPoint.longitude);
            coordinates.add(new InfoCoordinate("LR", latLlllpDMS, lngLlllpDMS));// 右下角位置的經緯度
            // 將 List 轉換為 JSON 字串
            String jsonStr = coordinatesToJson(coordinates);

            if(TraceUtility.VERBOSE_ENABLE)
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "jsonStr: " + jsonStr);

            // Stored only; a search that uses it copies it into lastSearchJson.
            coordinatesJson = jsonStr;

            if(TraceUtility.VERBOSE_ENABLE) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getBDCoordinateData.iMapMoveReason: " + mapMoveReason);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getBDCoordinateData.isFirstAutoTriggerMapSearch.1: " + firstAutoTriggerMapSearch);
            }

            // 尚未有任何地圖移動時才自動查詢
            if (mapMoveReason == -1) {
                // Only the Google camera listener changes mapMoveReason, so on OSM this check
                // always passes.
                if(TraceUtility.VERBOSE_ENABLE)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getBDCoordinateData.isFirstAutoTriggerMapSearch.2: " + firstAutoTriggerMapSearch);

                // The click goes through buttonClickListener, which sets firstAutoTriggerMapSearch
                // before its own clearMap, so this auto-search cannot start itself again.
                if (!firstAutoTriggerMapSearch)
                    mapSearchButton.performClick();
            }
        }
    }

    /**
     * Shows the container for the chosen map. OSM listeners are wired at once, while Google waits
     * for getMapAsync to call onMapReady. Without Google Play services a dialog closes the
     * activity.
     */
    private void setMapView() {
        googleMapContainer.setVisibility(isOSMMap ? View.GONE : View.VISIBLE);
        osmMapContainer.setVisibility(isOSMMap ? View.VISIBLE : View.GONE);

        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setMapView.isOSMMap=" + isOSMMap);
        //OSM地圖
        if (isOSMMap) {
            if(TraceUtility.VERBOSE_ENABLE)
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "llMap_OSM.setMapListener");
            setupMapListeners();
        } else {
            //GoogleMap
            if (!appMain.systemSettings.isGooglePlayAvailable(activity)) {
                showGooglePlayMissing(activity, true);
            } else {
                if(TraceUtility.VERBOSE_ENABLE)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Init Google Map");
                // The map fragment is declared in this fragment's layout, so the child
                // FragmentManager finds it.
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.fragment_map_map);
                mapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Wires map events. For OSM the work is done only once per fragment instance, guarded by
     * osmLocationListener, and is skipped when there is no map view. For Google only the marker
     * click handler is set, and only once googleMap exists.
     */
    private void setupMapListeners() {
        if (isOSMMap) {
            if (osmMapView == null || osmLocationListener != null)
                return;

            // The location listener replaces the device-position marker with the po4 image each
            // time the controller reports a new fix.
            if(TraceUtility.VERBOSE_ENABLE) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isOSMMap.mOSMMapController.setMapListener");
            }

            //定位点
            osmLocationListener = new LocationListener()
            {
                @Override
                public void onLocationChanged(Location location)
                {
                    if(TraceUtility.VERBOSE_ENABLE) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mMap.onMyLocationChange");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "location.getTime=" + location.getTime());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "location.getProvider=" + location.getProvider());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "location.getAccuracy=" + location.getAccuracy());
                    }

                    // The second argument and the test of what counts as a new fix belong to
                    // OSMMapController.
                    boolean isNewLocation = osmMapController.handleLocation(location, 1);
                    if (isNewLocation == true) {

                        if(TraceUtility.VERBOSE_ENABLE)
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onLocationChanged");

                        // The marker is drawn only while a location permission is held, matching
                        // the checks in stopLocation and callbackgetCoordinate.
                        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        ) {
                            osmMapController.removeMyLocationMarker();

                            GeoPoint dMSPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                            String markerTag = osmMapController.nextMarkerId();
                            osmMapController.upsertMarker(dMSPoint, getResources().getString(R.string.map_NowLocation_Name), "", R.drawable.po4, false, markerTag);

                        }
                    }
                }
            };
            osmMapController.initMap(osmLocationListener, false);
            if(TraceUtility.VERBOSE_ENABLE) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isOSMMap.mOSMMapController.setCallback");
            }
            // Marker taps turn into card scrolls. Map taps and info window events are ignored.
            osmMapController.setEventListener(new OSMMapController.MapEventListener() {
                @Override
                public void onMapClick(GeoPoint geoPoint) {

                }

                @Override
                public void onMarkerClick(String tag) {
                    if(TraceUtility.VERBOSE_ENABLE) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onMarkerClick");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onMarkerClick.markerId=" + tag);
                    }

                    String currentSelect = "";
                    if (selectedOsmMarker != null) {
                        currentSelect = selectedOsmMarker.getId();
                        deselectMarker(getCustCodeByMarker(selectedOsmMarker.getId()));
                    }

                    // The tag is also the key used in osmMarkerData, so the same tag finds both
                    // the live marker and its customer.
                    selectedOsmMarker = (OsmMarker) osmMapController.getMarkerMap().get(tag);

                    // Scrolls without animation. If the page changes, PageChangeListener then
                    // highlights that customer's markers.
                    scrollToPosCard(getCustCount(getCustCodeByMarker(tag)), false);

                    // The info window opens only when a different marker was tapped, it is not
                    // already showing and the marker is enabled.
                    if (selectedOsmMarker != null && !AppUtility.isStringEqualsIgnoreCase(currentSelect, selectedOsmMarker.getId())) {
                        if (!selectedOsmMarker.isInfoWindowShown() && selectedOsmMarker.isEnabled()) {
                            selectedOsmMarker.showInfoWindow();
                        }
                    }
                }

                @Override
                public void onInfoWindowOpen(String tag) {

                }

                @Override
                public void onInfoWindowClose() {

                }

                @Override
                public void onInfoWindowClick(String tag) {

                }
            });

        } else if (googleMap != null) {
            // Clicking a marker of another customer first drops the old selection. The pager then
            // scrolls to the clicked customer's card.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    deselectMarker(getCustCodeByMarker(marker.getId()));
                    selectedGoogleMarker = marker;

                    // Returning false below keeps the Google Maps default: the camera centres on
                    // the marker and its info window opens.
                    scrollToPosCard(getCustCount(getCustCodeByMarker(marker.getId())),true);
                    // 返回 false 表示 onMarkerClick() 和默认行为都会被执行
                    return false;
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onMapReady");

        googleMap = map;
        map.clear();
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onCameraMoveStarted.reason=" + reason);
                // Any recorded reason stops the OSM-style auto-search test in refreshMapBounds,
                // which only matters on OSM.
                mapMoveReason = reason;
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if(TraceUtility.VERBOSE_ENABLE)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onCameraIdle");

                // 目前可見區域的邊界
                LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                List<InfoCoordinate> coordinates = new ArrayList<>();

                // 中心點
                String latString = String.format(Locale.ENGLISH, "%.6f", bounds.getCenter().latitude);
                String lngString = String.format(Locale.ENGLISH, "%.6f", bounds.getCenter().longitude);
                coordinates.add(new InfoCoordinate("CT", latString, lngString));

                // 右上角
                String latStringUR = String.format(Locale.ENGLISH, "%.6f", bounds.northeast.latitude);
                String lngStringUR = String.format(Locale.ENGLISH, "%.6f", bounds.northeast.longitude);
                coordinates.add(new InfoCoordinate("UR", latStringUR, lngStringUR));

                // 左下角
                String latStringLL = String.format(Locale.ENGLISH, "%.6f", bounds.southwest.latitude);
                String lngStringLL = String.format(Locale.ENGLISH, "%.6f", bounds.southwest.longitude);
                coordinates.add(new InfoCoordinate("LL", latStringLL, lngStringLL));

                // 左上角
                String latStringUL = String.format(Locale.ENGLISH, "%.6f", bounds.northeast.latitude);
                String lngStringUL = String.format(Locale.ENGLISH, "%.6f", bounds.southwest.longitude);
                coordinates.add(new InfoCoordinate("UL", latStringUL, lngStringUL));

                // 右下角
                String latStringLR = String.format(Locale.ENGLISH, "%.6f", bounds.southwest.latitude);
                String lngStringLR = String.format(Locale.ENGLISH, "%.6f", bounds.northeast.longitude);
                coordinates.add(new InfoCoordinate("LR", latStringLR, lngStringLR));

                // 將 List 轉換為 JSON 字串
                String jsonStr = coordinatesToJson(coordinates);

                if(TraceUtility.VERBOSE_ENABLE)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "jsonStr: " + jsonStr);

                // Like the OSM version, it is only sent once a search copies it.
                coordinatesJson = jsonStr;

                if(TraceUtility.VERBOSE_ENABLE)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onCameraIdle.isFirstAutoTriggerMapSearch: " + firstAutoTriggerMapSearch);

                // Until the first search, every settled camera starts one.
                if (!firstAutoTriggerMapSearch)
                    mapSearchButton.performClick();
            }
        });
    }

    /**
     * Clears the current selection unless it belongs to strCustCode, compared ignoring case. A
     * null code always clears it. On Google it hides the info window and restores the normal
     * z-index. On OSM it closes the info window. Icons are left as they are; changeMarkerStatus
     * handles those.
     */
    private void deselectMarker(String strCustCode) {
        boolean sameCust = false;
        if (isOSMMap) {
            String current = "";
            if (selectedOsmMarker != null) {
                current = getCustCodeByMarker(selectedOsmMarker.getId());
            }
            sameCust = strCustCode != null && AppUtility.isStringEqualsIgnoreCase(strCustCode, current);
        } else {
            // 取得目前選中 Marker 的客戶代碼
            String current = "";
            if (selectedGoogleMarker != null) {
                current = getCustCodeByMarker(selectedGoogleMarker.getId());
            }
            sameCust = strCustCode != null && AppUtility.isStringEqualsIgnoreCase(strCustCode, current);
        }

        if (!sameCust) {
            if (isOSMMap) {
                if (selectedOsmMarker != null) {
                    selectedOsmMarker.closeInfoWindow();
                    selectedOsmMarker = null;
                }
            } else {
                if (selectedGoogleMarker != null) {
                    selectedGoogleMarker.hideInfoWindow();
                    selectedGoogleMarker.setZIndex(normalZIndex);
                    selectedGoogleMarker = null;
                }
            }
        }
    }

    /**
     * Accepts a customer code, or a marker id when isCustCode is false. It resets the last
     * selected customer's group, moves the camera to the first (nearest after sorting) address of
     * the new customer and highlights the whole group. It returns false when the customer has no
     * marker, for example because no address had coordinates.
     */
    private boolean selectMarkerByCust(String info, boolean isCustCode, boolean isSetCamera) {

        String strCustCode = isCustCode ? info : getCustCodeByMarker(info);

        if (googleCustMarkers.containsKey(strCustCode)) {

            if (googleCustMarkers.containsKey(lastSelectedCustCode))
                changeMarkerStatus((Map) googleCustMarkers.get(lastSelectedCustCode), false);

            // The group is not empty, since a group is created only when a marker is added to it.
            recoverSingleMarker(((ItemAppMarkerData_Cust) ((Map) googleCustMarkers.get(strCustCode)).values().toArray()[0]).getLocation(), (Map) googleCustMarkers.get(strCustCode), null);

            lastSelectedCustCode = strCustCode;

            return true;
        } else if (osmCustMarkers.containsKey(strCustCode)) {
            //取消之前所選，現在所選
            if (osmCustMarkers.containsKey(lastSelectedCustCode))
                changeMarkerStatus((Map) osmCustMarkers.get(lastSelectedCustCode), false);

            recoverSingleMarker(((ItemAppMarkerData_Cust) ((Map) osmCustMarkers.get(strCustCode)).values().toArray()[0]).getLocation(), (Map) osmCustMarkers.get(strCustCode), null);

            lastSelectedCustCode = strCustCode;

            return true;
        }

        return false;

    }

    /**
     * Places or replaces one OSM marker, records its distance from the CT point of lastSearchJson
     * and groups it by customer code. An index of -1 marks the device-position marker. The camera
     * moves to each marker and opens its info window, so after addCustMarkers the view ends on the
     * last address.
     */
    private void addOsmMarker(ItemCustListAddress add, int imgId, int index, boolean isSelected, boolean isSetCamera, float zoom) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "postMyMarkInBaiduMap.index:" + index);

        if (AppUtility.isEmptyString(add.getLoc_lat()) || AppUtility.isEmptyString(add.getLoc_lng())) {
            if(TraceUtility.VERBOSE_ENABLE)
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "postMyMarkInBaiduMap.isEmptyString");

            return;
        }

        LatLng latLng = new LatLng(
                Double.parseDouble(add.getLoc_lat()),
                Double.parseDouble(add.getLoc_lng())
        );
        // Worked case: the position marker built in callbackgetCoordinate never gets a customer
        // code, so getCustCount returns -1 unless the map has an entry for that code, and 0
        // selects the plain drawable.
        int markerIconId = getCustCount(add.getCust_code()) + 1;
        int boarderColor = getMarkerColor(add.getType(), isSelected);
        Drawable mDrawable;
        if (markerIconId <= 0)
            mDrawable = mapMarkUtility.createMarkerDrawable(imgId, -1);
        else
            mDrawable = mapMarkUtility.createTextDrawable(imgId, String.format("%02d", markerIconId), boarderColor);

        GeoPoint lpPoint = OSMMapController.latLngToGeoPoint(latLng);

        // Reusing the key stored on the address lets upsert replace the earlier marker for that
        // address instead of adding a second one.
        String markerTag = add.getApp_flag_marker_key();
        if (AppUtility.isEmptyString(markerTag)) {
            markerTag = osmMapController.nextMarkerId();
            add.setApp_flag_marker_key(markerTag);
        }

        osmMapController.upsertMarkerWithDrawable(lpPoint, add.getLocation(), "", mDrawable, false, markerTag);

        // Read back from the controller so the map data holds the instance it actually displays.
        OsmMarker marker = (OsmMarker) osmMapController.getMarkerMap().get(markerTag);
        if (index == -1)
            myPositionMarker = marker;

        int distance;
        InfoCoordinate coordinate = findCoordinate("CT", lastSearchJson);
        if (coordinate != null && !activity.isEmptyString(coordinate.getLoc_lat()) && !activity.isEmptyString(coordinate.getLoc_lng())) {
            float[] results = new float[1];
            Location.distanceBetween(
                    Double.parseDouble(coordinate.getLoc_lat()),
                    Double.parseDouble(coordinate.getLoc_lng()),
                    latLng.latitude,
                    latLng.longitude,
                    results
            );

            distance = (int) results[0];
            add.setApp_flag_between_distance(distance);
        } else
            add.setApp_flag_between_distance(noDistanceValue);

        // Groups start as HashMap here; sortMarkersByDistance swaps them for ordered maps.
        Map markerInfo = osmCustMarkers.containsKey(add.getCust_code()) ? (Map) osmCustMarkers.get(add.getCust_code()) : new HashMap<>();
        markerInfo.put(markerTag, new ItemAppMarkerData_Cust(index, marker, add));

        osmMarkerData.put(markerTag, new ItemAppMarkerData_Cust(index, marker, add));
        osmCustMarkers.put(add.getCust_code(), markerInfo);

        osmMapController.moveCamera(lpPoint);
        marker.showInfoWindow();

        if (index == -1) {
            // The bounds are measured 100 ms later, after the camera has moved to the device
            // position. The Handler runs on the Looper of the calling thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getBDCoordinateData.postDelayed");
                    refreshMapBounds();
                }
            }, 100);
        }
    }

    /**
     * OSM only. Non-numeric coordinates throw NumberFormatException.
     */
    private void moveToPlace(ItemPlace iPlace) {
        LatLng latLng = new LatLng(
                Double.parseDouble(iPlace.getLat()),
                Double.parseDouble(iPlace.getLng())
        );
        GeoPoint lpPoint = OSMMapController.latLngToGeoPoint(latLng);
        osmMapController.moveCamera(lpPoint);
    }

    /**
     * Centres the map on the address and then highlights the group given in markerKeys. Google
     * keeps the current zoom level; OSM only recentres. Addresses with empty coordinates change
     * nothing.
     */
    private void recoverSingleMarker(ItemCustListAddress add, Map markerKeys, List showedMarkers) {
        if (add == null || add.getLoc_lat().isEmpty() || add.getLoc_lng().isEmpty())
            return;

        if (isOSMMap) {
            if (osmMapView != null) {
                LatLng latLng = new LatLng(
                        Double.parseDouble(add.getLoc_lat()),
                        Double.parseDouble(add.getLoc_lng())
                );
                GeoPoint targetBDLatLng = OSMMapController.latLngToGeoPoint(latLng);
                osmMapController.moveCamera(targetBDLatLng);
            }
        } else {
            if (googleMap != null) {
                LatLng latLng = new LatLng(Double.parseDouble(add.getLoc_lat()), Double.parseDouble(add.getLoc_lng()));
                // 获取当前的缩放等级
                float zoomLevel = googleMap.getCameraPosition().zoom;
                // 使用当前的缩放等级移动地图
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }
        }

        changeMarkerStatus(markerKeys, true);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "recoverSingleMarkerOnMap.location=" + add.getLocation());
    }

    /**
     * Empties recoveredMarkers and puts the given markers back in the unselected style.
     */
    private void clearRecoveredMarkers(Map showedMarkers) {
        recoveredMarkers.clear();

        changeMarkerStatus(showedMarkers, false);
    }

    /**
     * An index of -1, meaning no card for the customer, is ignored. Otherwise the pager moves,
     * smoothly when isLookRelated is true, and lastPosition is updated for saving.
     */
    private void scrollToPosCard(int index, boolean isLookRelated) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "scrollToPosCard");

        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "scrollToPosCard.position=" + index);

        if (index != -1) {
            custViewPager.setCurrentItem(index, isLookRelated);

            lastPosition = index;
        }
    }

    /**
     * Keeps markers in step with the card on screen. The first onPageScrolled and every
     * onPageSelected act as if scrolling had stopped. When idle, the customer on the current card
     * is highlighted.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private List<ItemCusthistList> custList;
        private boolean hasScrolled = false;

        private PageChangeListener(List addresses,List<ItemCusthistList> custHistList){
            custList=custHistList;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only the first scroll callback does this. It highlights the markers for the starting
            // card without waiting for a swipe.
            if(!hasScrolled){
                hasScrolled=true;
                onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
            onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int nextPosition=custViewPager.getCurrentItem();
                // Guards against the pager reporting an index past the list: with 3 customers,
                // index 2 passes and index 3 is ignored.
                if(nextPosition<=custList.size()-1) {
                    lastPosition = nextPosition;

                    // Clears the previous selection only if it belongs to another customer, then
                    // highlights this customer's group.
                    deselectMarker(custList.get(nextPosition).getStrCust_code());
                    selectMarkerByCust(custList.get(nextPosition).getStrCust_code(),true, false);
                }
            }
        }
    }

    /**
     * Assigned in onAttach from the host context.
     */
    private MapMoveListener mapMoveListener;
    /**
     * Clicks come through only after the activity's interval check for that view id passes. The
     * map search button and the activity's search button share one path. It marks that a search
     * has started, clears the map, keeps the region as lastSearchJson and sends it to the host.
     * The my-position button turns auto-search back on and restarts location lookup.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (activity.isClickOverCheckTime(new Date().getTime(), view.getId())) {
                if (view.getId() == R.id.cust_map_query_fragment_ivBtnToggleMap) {
                    if(bottomSheetFragment!=null)
                        bottomSheetFragment.show(activity.getSupportFragmentManager(), "dialog");
                    else
                        activity.showToast(getString(R.string.schedule_Detail_msg_query_nodata));
                }else
                if (view.getId() == R.id.cust_map_query_fragment_ivBtnMyPosition) {
                    // With the flag false, the next settled camera, bounds refresh or location
                    // result without permission starts a search again.
                    firstAutoTriggerMapSearch = false;

                    // Stopping first ends any running request, so startLocationService asks for a
                    // new fix.
                    stopLocation(true);
                    startLocationService();
                }
                else if(view.getId() == R.id.cust_map_query_fragment_tvBtnMapSearch){
                    firstAutoTriggerMapSearch = true;

                    clearMap();
                    lastSearchJson = coordinatesJson;
                    mapMoveListener.onMapSearch(lastSearchJson,isSysRecovery);
                }
                else if(view.getId() == R.id.custhist_list_iBtnSearch){
                    firstAutoTriggerMapSearch = true;

                    clearMap();
                    lastSearchJson = coordinatesJson;
                    mapMoveListener.onMapSearch(lastSearchJson,isSysRecovery);
                }
            }
        }
    };

    /**
     * Finds the search button and search view in the activity's layout and attaches this
     * fragment's handlers, taking over any handlers set there before. When a view is not of the
     * expected type, the field keeps its earlier value.
     */
    public void bindSearchViews() {
        View foundSearchBtn = getActivity().findViewById(R.id.custhist_list_iBtnSearch);
        if (foundSearchBtn instanceof ImageButton)
            searchButton = (ImageButton) foundSearchBtn;

        searchButton.setOnClickListener(buttonClickListener);

        View foundSearchView = getActivity().findViewById(R.id.custhist_list_actSearch);
        if (foundSearchView instanceof SearchView)
            searchView = (SearchView) foundSearchView;

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        // The typed text is not sent with the search; only the current region is. Unlike the
        // buttons, this path leaves firstAutoTriggerMapSearch unchanged.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Perform search action here
                    String query = v.getText().toString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "searchEditText.setOnEditorActionListener");

                            clearMap();
                            lastSearchJson = coordinatesJson;
                            mapMoveListener.onMapSearch(coordinatesJson,isSysRecovery);
                        }
                    });
                    // Returning true consumes the IME search action.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Feeds a host-supplied result into the view model. It does nothing until onActivityCreated
     * has created the view model. After 100 ms on the main thread it loads the data and observes
     * the result with this fragment as owner. Adding the same observer again with the same owner
     * is ignored by LiveData, so repeated calls do not stack observers.
     */
    public void updateMapSearch2(InfoCusthistData infoSchdGroupLocNew, boolean isSysRecovery) {
        if(TraceUtility.VERBOSE_ENABLE) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "updateMapSearch()");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "updateMapSearch().isSysRecovery=" + isSysRecovery);
        }
        if (viewModel != null) {

            showLoading(AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null, "updateMapSearch");

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                viewModel.loadData(infoSchdGroupLocNew, true, true);
                viewModel.getResult().observe(this, custListObserver);
            }, 100);
        }
    }

    @Override
    public void callbackgetCoordinate(ItemPlace placeData) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callbackgetCoordinate()");

        showLoading(AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null, "callbackgetCoordinate");

        myPlace = placeData;

        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        ) {
            // googleMap may still be null if the fix arrives before onMapReady; then the camera is
            // not moved.
            if (!isOSMMap && googleMap != null) {
                if (googleMap.isMyLocationEnabled() == false)
                    googleMap.setMyLocationEnabled(true);

                LatLng googlelatLng = new LatLng(Double.parseDouble(myPlace.getLat()), Double.parseDouble(myPlace.getLng()));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googlelatLng, 16));
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }


            // Zooms in only when the controller says the map is not already zoomed in, then
            // centres on the fix.
            if (isOSMMap && osmMapController != null) {
                //地圖放大
                if (!osmMapController.isZoomedIn()) {
                    osmMapController.zoomIn();
                }

                //地圖移動
                moveToPlace(placeData);
                //我的位置清除
                if (myPositionMarker != null) {
                    // Removing the old marker may throw; the exception is traced, and finally
                    // always drops the reference.
                    try {
                        osmMapController.clearMarker(myPositionMarker);
                    } catch (Exception ex) {
                        if(TraceUtility.VERBOSE_ENABLE)
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callbackgetCoordinate().myBaiduPositionMarker.Exception=" + ex.getMessage());
                    } finally {
                        myPositionMarker = null;
                    }
                }
                ItemCustListAddress add = new ItemCustListAddress();
                add.setLoc_lat(myPlace.getLat());
                add.setLoc_lng(myPlace.getLng());
                // Index -1 makes addOsmMarker store this as myPositionMarker and measure the
                // bounds again 100 ms later.
                addOsmMarker(add, placeholderIcon, -1, false, false, 16f);
            }

            if (locationService != null)
                locationService.stopLocationUpdates();

            // && binds tighter than ||, so this means googleMap is null, or OSM with no map view.
            // Worked cases: on OSM googleMap is always null, so loading closes here. On a ready
            // Google map it stays open for later steps to close.
            if (googleMap == null || isOSMMap && osmMapView == null)
                closeLoading(false, "callbackgetCoordinate");
        } else {
            if(TraceUtility.VERBOSE_ENABLE)
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callbackgetCoordinate.isFirstAutoTriggerMapSearch: " + firstAutoTriggerMapSearch);

            // Without permission nothing is drawn, but the first search still runs so the list is
            // not left empty.
            if (!firstAutoTriggerMapSearch)
                mapSearchButton.performClick();
            else
                closeLoading(true, "callbackgetCoordinate.noPermission");
        }
    }

    @Override
    public void callbackgetAddress(String customerAddress) {

    }

    @Override
    public void callbackgetLocationInfo(ItemPlace location) {
    }

    @Override
    public void callbackgetLocationFail(String location) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callbackgetLocationFail().errorMessage="+location);

        closeLoading(true, "callbackgetLocationFail");
    }

    /**
     * Scrolls the pager to the card picked in the bottom sheet. The page listener then highlights
     * that customer's markers, and the sheet is hidden.
     */
    public void recoverMarkerFromBottomSheet2(int position, String custCode) {
        if(TraceUtility.VERBOSE_ENABLE)
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "recoverMarkerFromBottomSheet()");

        scrollToPosCard(position,true);
        bottomSheetFragment.hideSheet();
    }
}
