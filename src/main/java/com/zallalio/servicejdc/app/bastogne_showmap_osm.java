/*
 * Runs an osmdroid map screen that shows a given point (ShowMap) or lets the user choose one
 * (SetRoadSelf, SetRoadScope, DynamicSetRoadScope), then returns it as an ItemMap string.
 * initSetting either requests location permissions or runs initItem, setView, setListener and
 * initData in that order, and initData starts location updates. The first accepted update goes
 * through changeMyLocation to getMyLocationAddr, and a map click goes to applyLocation. Both
 * resolve an address through OSM and then the server, call themselves again with the result, and
 * start a worker that posts the drawing to the UI thread. Workers and UI share itemMap,
 * selectedLatLng, myLocation and address. goGetLocationBack and goBack close the screen.
 */
package com.zallalio.servicejdc.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetLocation;
import com.zallalio.servicejdc.app.info.InfoGetTime;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppConvAddress;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.map.OSMMapController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.config.Configuration;
import mapmarker.OsmMarker;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * OSM map screen.
 *
 * Display mode:
 * - Shows the given point and can open it in an external map.
 *
 * Choose mode:
 * - A click on the map selects the point and resolves its address.
 * - In scope modes the point must lie inside the range around my location.
 *
 * Must use 'goBack' to close the screen.
 */
public class bastogne_showmap_osm extends AppBaseActivity {
    /** Log tag. */
    private static final String TAG = "bastogne_showmap_osm";

    /** available "run api" mapping by this screen. */
    public enum ApiJobStatus {
        /**
         * Marks a pending address-to-location query. The 10002 re-login case reruns
         * getLocationData with the current input only while this value is set.
         */
        get_Location,
        /**
         * Idle state. The 10053 case resets to this before parsing, so only its "-2" branch leaves
         * a query pending.
         */
        none
    }

    /**
     * AsyncTaskObj.
     */
    private AppAsyncTask asyncTask;
    /**
     * Used by messageHandler to show, close and update the progress dialog for one async task code
     * at a time. The handler checks it for null before use.
     */
    private AppBaseActivity.ProgressDialogHelper dialogCallback;
    /** current job status. */
    private ApiJobStatus apiJobStatus;

    /**
     * Application object, cast from getApplicationContext in onCreate. changeMyLocation stores the
     * last latitude and longitude through it, and getMapAddressByServer reads the saved login
     * account from it to log in again.
     */
    private AppMain app;
    private AlertDialogHelper dialogHelper;
    /**
     * The activity itself. Passed wherever the helpers need a Context.
     */
    private Context context;
    /**
     * Starts as the launching intent, so the result carries the caller's extras plus the ones
     * goBack adds. The web-map fallback in onClick assigns a new ACTION_VIEW intent to this same
     * field.
     */
    private Intent resultIntent;
    /**
     * Read by initItem with containsKey and no null check, so the screen has to be started with
     * extras.
     */
    private Bundle extras;

    /**
     * Both map fields stay null until setView creates them. onDestroy checks mapController before
     * releasing it.
     */
    private MapView mapView = null;
    /**
     * Owns markers, the range circle, zooming, location updates and reverse geocoding. setListener
     * and every drawing step go through it, so setView must run before them.
     */
    private OSMMapController mapController = null;

    /**
     * Views bound in setView. In the scope modes addressText shows the resolved address. In
     * SetRoadSelf the editable addressInput shows it instead, and the relocate button geocodes its
     * text.
     */
    private LinearLayout addressLayout;
    private TextView addressText;
    private TextView providerText;
    private TextView distanceText;
    private EditText addressInput;
    private ImageView relocateButton;

    /**
     * The chosen point. Null means nothing is chosen yet. It is filled by initData from the item's
     * coordinates, by map clicks, by the 10053 result and by myLocationAddrRunnable, and it is
     * read by every drawing step.
     */
    private LatLng selectedLatLng;
    /**
     * Starts at a fixed coordinate, but initData sets it to null. Only the SetRoadSelf path of
     * myLocationAddrRunnable sets it again, to the device location. showMyLocation zooms to it
     * when no point is selected.
     */
    private LatLng defaultLatLng = new LatLng(25.046258825, 121.5175653121);

    /** current location. */
    private Location myLocation = null;
    /**
     * Device location as a LatLng, used as the center of the range circle. initData resets it to
     * null, and the drawing code fills it lazily from myLocation.
     */
    private LatLng myLatLng = null;
    /**
     * Gates map clicks and the full checks in goGetLocationBack. It turns true on the first
     * handled location update, or when the user cancels the location loading dialog while the
     * permissions are granted.
     */
    private boolean locationReady = false;

    /** head Title. */
    private String title = "";
    /**
     * Address text passed in through BUNDLE_ADDR. SetRoadSelf uses it as the title of an
     * already-selected point. showMyLocation uses it to report an address that produced no
     * coordinates.
     */
    private String addressValue = "";
    /**
     * The BUNDLE_ADDR value as read by initItem, or an empty string. It is copied into
     * addressValue.
     */
    private String initialAddress = "";

    /**
     * Show mode type.
     *
     * [mode] show / dynamic setRoadScope / setRoadScope / setRoadSelf
     */
    private AppBaseActivity.MapType mapType = AppBaseActivity.MapType.ShowMap;

    /** Use mock location of location provider. */
    private boolean mockLocation = false;
    /**
     * Each background worker is kept in a field so that onDestroy can interrupt it. A new Thread
     * object replaces the field on every start.
     */
    private Thread setLocationThread;
    private Thread myLocationAddrThread;
    private Thread addressThread;
    private Thread serverTimeThread;
    /**
     * From BUNDLE_LOC_HIDE_CANCEL. When true, the back key does nothing and the header's left
     * button is hidden. goGetLocationBack also returns a SetRoadScope result without coordinates
     * instead of showing an error.
     */
    private boolean hideCancel = false;
    /**
     * Job serial from BUNDLE_JobSn. When it is not empty, the job's marker and the distance row
     * are shown, and the selected point is drawn with the "now location" icon.
     */
    private String jobSn = "";
    /**
     * Set by setDistance when the distance to the job exceeds 200. goGetLocationBack only acts on
     * it when the user also has the job_punch_check_distance permission.
     */
    private boolean outOfJobRange = false;
    /**
     * Distance text from gps2m_string. setDistance parses it as an integer and clears it when
     * parsing fails. It is also put into the out-of-range message.
     */
    private String distanceValue = "";
    /**
     * Async task created by getLocationData. It is kept so that the last query stays referenced.
     */
    private AppAsyncTask.GetLocationTask locationTask;

    /**
     * Together these three gate changeMyLocation. initData sets needLocation true and skipCount to
     * 1, so the first update passes and clears needLocation. Later updates find skipCount positive
     * but needLocation false, so they are ignored until the next initData.
     */
    private boolean firstLocation = true;
    private boolean needLocation = true;
    /**
     * Grows when OSMMapController.handleLocation rejects an update or when a gated update is
     * skipped. The shown code does not decrease it.
     */
    private int skipCount = 1;
    /**
     * Provider and accuracy of the handled location. getMapProviderString shows them in the
     * provider line.
     */
    private String locationProvider = "";
    private float accuracy;
    /**
     * True only in ShowMap, because setView sets it false for the three choose modes. When false,
     * the address goes to the text views and the selected marker gets an empty title.
     */
    private boolean useMarkShow = true;

    /** selected map item. */
    private ItemMap itemMap;
    /**
     * Resolved address shared with the worker runnables. getLocationAddr, getMyLocationAddr and
     * applyLocation assign it just before they start their thread, and the runnables read it from
     * the field.
     */
    private ItemAppConvAddress address;
    /**
     * Local and server versions of the moment a location was requested. goBack sends the server
     * one unless it is empty.
     */
    private String localCenterTime;
    private String serverCenterTime;
    /**
     * The item parsed from BUNDLE_LOCATION, or null when that extra is absent.
     */
    private ItemMap initialItemMap;

    // LIFECYCLE
    // ===================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the base class's header views exist before initHeadBar and
        // setView use them.
        super.onCreate(savedInstanceState);
        // Loads the osmdroid configuration from the default shared preferences before
        // setContentView, so the MapView inflated from the layout starts with it.
        Configuration.getInstance().load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        setContentView(R.layout.bastogne_showmap_osm);

        // app main class.
        this.app = (AppMain) getApplicationContext();

        // asynctask class.
        this.asyncTask = new AppAsyncTask(this, this.messageHandler);
        // The asyncTask built just above posts its progress and results to messageHandler, which
        // drives this dialog helper.
        this.dialogCallback = new ProgressDialogHelper(this);

        this.context = this;

        this.dialogHelper = new AlertDialogHelper(this);

        // The result intent reuses the launching intent, so the caller gets back its own extras
        // plus BUNDLE_LOCATION and BUNDLE_GET_LOCATION_CENTER_TIME.
        this.resultIntent = getIntent();
        this.extras = getIntent().getExtras();

        // Header left and right clicks are routed to clickListener, which dispatches them by view
        // id.
        initHeadBar(this.clickListener, R.string.map_Title, true, true);

        // Either asks for the location permissions, with the answer arriving in
        // onRequestPermissionsResult, or builds the screen at once.
        initSetting();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onActivityResult.requestCode"), String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onActivityResult.resultCode"), String.valueOf(resultCode));

        switch (requestCode) {
            // When the user returns from the permission settings screen, the permissions are
            // checked again and the screen is built if they are now granted.
            case AppConfig.ID_PERMISSION_SETTING: {
                initSetting();
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true in both branches, so the base class never treats the key itself. With
     * hideCancel the key is consumed and nothing happens. Otherwise the screen closes without a
     * result.
     */
    @Override
    protected boolean handleBackPressed() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("handleBackPressed.isHideCancel=" + this.hideCancel));
        if (this.hideCancel) {
            // 隱藏取消時，點選手機回上頁鈕必須失效
            return true;
        } else {
            goBack(false);
        }

        return true;
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onPause"), ("onPause"));
        super.onPause();
    }

    /**
     * Interrupts the workers that may still be running before the async helper and map controller
     * are released. A worker that finishes later still posts to runOnUiThread on the destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onDestroy"), ("onDestroy"));

        if (setLocationThread != null) {
            setLocationThread.interrupt();
        }
        if (addressThread != null) {
            addressThread.interrupt();
        }
        if (myLocationAddrThread != null) {
            myLocationAddrThread.interrupt();
        }
        if (serverTimeThread != null) {
            serverTimeThread.interrupt();
        }

        // Releases the async helper so that its tasks stop reporting to messageHandler.
        this.asyncTask.setRelease();
        if (this.mapController != null) {
            this.mapController.release();
        }

        super.onDestroy();
    }

    /**
     * Request code 150 is the one initSetting uses. Denied fine and coarse permissions are joined
     * with AppConfig.strDOT into one string for the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean blnIntoMenu = false;
        String strNotGrantedPermission = "";

        switch (requestCode) {
            case 150: {
                if (permissions != null && grantResults != null) {
                    for (int idx = 0; idx < permissions.length; idx++) {
                        if (permissions[idx].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                                strNotGrantedPermission += (isEmptyString(strNotGrantedPermission) ? "" : AppConfig.strDOT) + permissions[idx];
                            }
                        } else if (permissions[idx].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                                strNotGrantedPermission += (isEmptyString(strNotGrantedPermission) ? "" : AppConfig.strDOT) + permissions[idx];
                            }
                        }

                        // Checked for every returned permission, granted or not. blnIntoMenu only
                        // matters when something was denied, because the dialog is shown only
                        // then.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[idx])) {
                            // 拒絕權限 且 不再詢問
                            blnIntoMenu = true;
                        }
                    }
                }

                // An empty permission array means the request was interrupted. Both permissions
                // are then reported as missing, and the dialog is sent to the settings menu.
                if (permissions != null && permissions.length == 0) {
                    // 被系統中斷。
                    strNotGrantedPermission = Manifest.permission.ACCESS_FINE_LOCATION
                            + AppConfig.strDOT
                            + Manifest.permission.ACCESS_COARSE_LOCATION;

                    blnIntoMenu = true;
                }

                // With nothing denied, initSetting runs again and now finds both permissions, so
                // it builds the screen.
                if (isEmptyString(strNotGrantedPermission)) {
                    // SUCC
                    initSetting();
                } else {
                    // ERR
                    // 顯示缺少權限訊息
                    this.dialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Location),
                            strNotGrantedPermission,
                            true,
                            blnIntoMenu);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onResume"), ("onResume"));
        super.onResume();
    }

    // ===================================================================

    // INTERFACE & EVENT
    // ===================================================================

    /**
     * ui click event.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Handles header and relocate clicks. A tap on the input's clear icon sets clearingInput
        // just before the click arrives, so that click is skipped. The flag is reset after every
        // click.
        @Override
        public void onClick(View v) {
            String strCurrentLatLngUrl;
            String strLatLngUrl;
            String strGeoUri;

            if (!clearingInput) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack(false);

                        break;
                    case R.id.include_head_bar_rlRight:
                        // Right header button. In ShowMap it opens the point in another map app.
                        // In the choose modes it validates the selection and returns it.
                        switch (mapType) {
                            case ShowMap:
                                // 调用外部地图
                                strLatLngUrl = itemMap.getLat() + AppConfig.strDOT + itemMap.getLng() + "(" + itemMap.getTitle() + ")";// 将要定位的地址
                                strCurrentLatLngUrl = "";// 当前位置

                                if (myLocation != null) {
                                    strCurrentLatLngUrl = String.valueOf(myLocation.getLatitude()) + AppConfig.strDOT + String.valueOf(myLocation.getLongitude());
                                }

                                try {
                                    // A geo URI such as "geo:0,0?q=" followed by lat,
                                    // AppConfig.strDOT, lng and "(title)" lets the system pick a
                                    // map app. If startActivityForResult throws, for example
                                    // because no app handles it, a web maps URL with saddr and
                                    // daddr is tried next.
                                    strGeoUri = "geo:0,0?q=" + strLatLngUrl;

                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(strGeoUri));

                                    startActivityForResult(intent, 134);
                                } catch (Exception e) {
                                    try {
                                        // saddr stays empty when no device location is known yet,
                                        // so the web map then gets only the destination.
                                        strGeoUri = "https://maps.google.com/maps?saddr=" + strCurrentLatLngUrl + "&daddr=" + strLatLngUrl;
                                        resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strGeoUri));

                                        startActivityForResult(resultIntent, 134);
                                    } catch (Exception e1) {
                                        showToast(getResources().getString(R.string.map_Call_External_map), Gravity.CENTER);
                                    }
                                }

                                break;
                            // The three choose modes share one confirm path. With false,
                            // goGetLocationBack runs the coordinate and distance checks before
                            // returning.
                            case SetRoadSelf:
                            case SetRoadScope:
                            case DynamicSetRoadScope:
                                goGetLocationBack(false);
                                break;
                        }

                        break;
                    // Relocate: hides the keyboard and records a new center time. It then either
                    // reloads the device location or, in SetRoadSelf with typed text, geocodes
                    // that text through the server.
                    case R.id.bastogne_showmap_osm_ivReLocation:
                        hideSoftInputWindow();
                        
                        recordGetLocationCenterTime();

                        if (mapType == MapType.SetRoadSelf) {
                            // An empty input in SetRoadSelf drops the current selection, so the
                            // next location update selects the device position again.
                            if (isEmptyString(addressInput.getText().toString())) {
                                itemMap = new ItemMap();
                                selectedLatLng = null;
                                initData(false);
                            } else {
                                // The typed text goes to the server lookup. Its result arrives in
                                // the 10053 case of messageHandler, which selects the returned
                                // point.
                                getLocationData(addressInput.getText().toString());
                            }
                        } else {
                            // The scope modes reload the device location. initData keeps the
                            // item's coordinates as the selection when both are present.
                            initData(false);
                        }

                        break;
                }
            }
            clearingInput = false;
        }
    };

    /**
     * Location event listener.
     */
    private LocationListener locationListener = null;

    // ===================================================================

    // CALLBACK INTERFACE
    // ===================================================================

    /**
     * Cancel Loading Listener.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            closeLoading();

            if (setMyLocationEnabled_checkSelfPermission(false)) {
                locationReady = true;
                // A toast tells the user that the search stopped without a location. Scope-mode
                // clicks then keep failing with the no-location toast.
                if (myLocation == null) {
                    String strSearching = getResources().getString(R.string.map_MyLocationStop);
                    showToast(strSearching, Gravity.CENTER);
                }
            }
        }
    };

    /**
     * UI message handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean blnAsyncStatus;
            boolean blnAsyncNoNetwork;
            String strErrMsg;
            Bundle bData = msg.getData();
            String strAsyncTask;
            AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode;
            int intRate;
            InfoLoginApp itemLoginApp;
            boolean blnIsOtherLogin;
            String strData;
            InfoGetLocation itemInfoGetLocation;

            switch (msg.what) {
                case 10101:// 顯示進度對話框
                    strAsyncTask = "";// AsyncTask Code
                    mAppAsyncTaskCode = null;

                    // The task code comes from the "AsyncTask" string. An absent or unknown code
                    // becomes tc_None, so the dialog helper always gets a non-null code.
                    if (bData.containsKey("AsyncTask")) {
                        strAsyncTask = bData.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask);

                    if (dialogCallback != null) {
                        dialogCallback.showProgressDialogForCode("", mAppAsyncTaskCode, 0, 0);
                    }

                    break;
                case 10102:// 取消進度對話框
                    strAsyncTask = "";// AsyncTask Code
                    mAppAsyncTaskCode = null;

                    if (bData.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bData.getString("AsyncTask"));
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    // The rate is fixed at 0 in this case and is only traced.
                    intRate = 0;
                    // 隱藏Dialog
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strAsyncTask));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("MSG_SET_DIALOG_E_BACK.intRate=" + intRate));

                    if (dialogCallback != null) {
                        dialogCallback.closeDialogForTask(mAppAsyncTaskCode);
                    }

                    break;
                case 10103:// 設定進度百分比
                    strAsyncTask = "";// AsyncTask Code
                    mAppAsyncTaskCode = null;

                    if (bData.containsKey("AsyncTask")) {
                        strAsyncTask = bData.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    intRate = 0;
                    // The percentage comes from "AsyncDialogRate" and defaults to 0 when absent.
                    if (bData.containsKey("AsyncDialogRate")) {
                        intRate = bData.getInt("AsyncDialogRate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    if (dialogCallback != null) {
                        dialogCallback.setRateForTask(mAppAsyncTaskCode, intRate);
                    }

                    break;
                // Result of a re-login started by reLoginBack. When the message flags failure,
                // nothing happens in this case. A status of "0" stores the login parameters, and
                // any other status becomes an error for startLogin.
                case 10002:
                    // Receive Relogin message
                    blnAsyncStatus = bData.getBoolean("AsyncStatus");
                    blnAsyncNoNetwork = bData.getBoolean("AsyncNoNetwork");
                    strErrMsg = bData.getString("AsyncErrMsg");
                    strData = bData.getString("AsyncData");

                    itemLoginApp = null;
                    blnIsOtherLogin = false;

                    if (blnAsyncStatus) {
                        itemLoginApp = InfoLoginApp.convStringToItem(strData);

                        if (itemLoginApp != null) {
                            if (!itemLoginApp.getStatus().equalsIgnoreCase("0")) {
                                // 判斷是否為重複登入
                                blnIsOtherLogin = itemLoginApp.getStatus().equalsIgnoreCase("-2");
                                strErrMsg = isEmptyString(itemLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemLoginApp.getMsg();
                            } else {
                                setLogin_SuccParam(itemLoginApp);
                                setCanAttachFileFlag(itemLoginApp.getCan_attach_file());

                                // 登入成功狀況
                                setIsLoginSucc(true);
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("strMsg=" + strErrMsg));
                            if (isEmptyString(strErrMsg)) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("blnIsOtherLogin=" + blnIsOtherLogin));

                        // Any non-empty message sends the user to login, including one that came
                        // in the bundle together with a successful status. Only an empty message
                        // clears the re-login flag and retries the pending query.
                        if (!isEmptyString(strErrMsg)) {
                            startLogin(context, strErrMsg, blnIsOtherLogin, strData);
                        } else {
                            setIsRunReLogin(false);

                            if (apiJobStatus == ApiJobStatus.get_Location) {
                                getLocationData(addressInput.getText().toString());
                            }
                        }
                    }

                    break;
                // Result of the address-to-location query from getLocationData.
                case 10053:
                    blnAsyncStatus = bData.getBoolean("AsyncStatus");
                    blnAsyncNoNetwork = bData.getBoolean("AsyncNoNetwork");
                    strErrMsg = bData.getString("AsyncErrMsg");
                    strData = bData.getString("AsyncData");

                    itemInfoGetLocation = null;
                    // Cleared before parsing. Only the "-2" branch sets it back, and that makes
                    // the block at the end skip showing anything while a re-login is pending.
                    apiJobStatus = ApiJobStatus.none;

                    if (blnAsyncStatus) {
                        itemInfoGetLocation = InfoGetLocation.convStringToItem(strData);

                        if (itemInfoGetLocation != null) {
                            // Success replaces the item with the server's location name and
                            // coordinates and drops the old resolved address. Double.valueOf needs
                            // both coordinates to be numeric strings.
                            if (itemInfoGetLocation.getStatus().equalsIgnoreCase("0")) {
                                address = null;
                                itemMap = new ItemMap();
                                itemMap.setTitle(itemInfoGetLocation.getJob_location());
                                itemMap.setLat(itemInfoGetLocation.getJob_location_lat());
                                itemMap.setLng(itemInfoGetLocation.getJob_location_long());

                                selectedLatLng = new LatLng(Double.valueOf(itemMap.getLat()), Double.valueOf(itemMap.getLng()));
                            } else if (itemInfoGetLocation.getStatus().equalsIgnoreCase("-2")) {
                                apiJobStatus = ApiJobStatus.get_Location;
                                reLoginBack(context, messageHandler);
                            } else {
                                // 錯誤取得
                                strErrMsg = itemInfoGetLocation.getMsg();
                                if (isEmptyString(strErrMsg)) {
                                    strErrMsg = getResources().getString(R.string.err_GetLocation_default);
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetLocation_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("ErrMsg=" + strErrMsg));

                        // ERR Msg
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_GetLocation_default);
                        }
                    }

                    // Without a pending re-login, an empty error message redraws the map around
                    // the new selection. Otherwise the message is shown as a toast.
                    if (apiJobStatus != ApiJobStatus.get_Location) {
                        if (isEmptyString(strErrMsg)) {
                            showMyLocation();
                        } else {
                            showToast(strErrMsg, Gravity.CENTER);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Set location handle.
     */
    private Runnable setLocationRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(bastogne_showmap_osm.this, LoadingMessage.msgLocTranWaiting, false, null);
                }
            });

            final String address;
            String strTimeZone = "";
            String strTime = "";

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "latLng.latitude=" + selectedLatLng.latitude);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "latLng.longitude=" + selectedLatLng.longitude);

            // Reads the shared address field that applyLocation set before starting this thread.
            // An empty address becomes the "now location" name.
            address = convEmptyAddress(bastogne_showmap_osm.this.address.getAddress());
            // Only the scope modes stamp a time. Source "S" means the server's local time was
            // used, and "A" means the device clock after a failed or unsuccessful server call. The
            // other modes leave both strings empty.
            if (mapType == MapType.SetRoadScope || mapType == MapType.DynamicSetRoadScope) {
                InfoGetTime itemGetTime = AppUtility.dataprocess.fetchServerTime();
                if (itemGetTime != null) {
                    if (itemGetTime.getStatus().equalsIgnoreCase("0")) {
                        strTime = itemGetTime.getLocalTime();// yyyy-MM-dd HH:mm:ss 格式


                        strTimeZone = "S";
                    } else {
                        strTime = DateTimeUtility.getDateTimeString(new Date());// Server 失敗，使用 Local Time
                        strTimeZone = "A";
                    }
                } else {
                    strTime = DateTimeUtility.getDateTimeString(new Date());// Server 失敗，使用 Local Time
                    strTimeZone = "A";
                }
            }

            final String strTimeZone_Set = strTimeZone;
            final String strTime_Set = strTime;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        itemMap.setTitle(address);
                        mapController.clearAllMarkers();

                        GeoPoint point = OSMMapController.latLngToGeoPoint(selectedLatLng);

                        // myLatLng is null only on the first drawing after initData. The map zooms
                        // to the point that one time, and then myLatLng takes myLocation, or stays
                        // null when no location is known.
                        if (myLatLng == null) {
                            mapController.zoomToPoint(point);
                            myLatLng = myLocation != null ? new LatLng(myLocation.getLatitude(), myLocation.getLongitude()) : null;
                        }

                        // The scope modes draw the allowed range around the device position with
                        // radius 200.0, the same value onMapClick passes to isPointInsideCircle.
                        switch (mapType) {
                            case DynamicSetRoadScope:
                            case SetRoadScope:
                                  // Bounds
                                mapController.drawCircle(myLatLng,
                                                  200.0,
                                                  R.color.Red_22,
                                                  -65536,
                                                  1f);
                                break;
                            case SetRoadSelf:
                            case ShowMap:
                            default:
                                break;
                        }

                        String title = itemMap.getTitle();
                        String snippet = "";

                        if (isEmptyString(title) && mapType == MapType.ShowMap) {
                            title = getString(R.string.map_Title_Empty);
                        }

                        // In the choose modes the title, provider line and distance go to the
                        // address panel, and the marker title is blanked.
                        if (!useMarkShow) {
                            addressText.setText(title);
                            addressInput.setText(title);

                            String provider = getMapProviderString(selectedLatLng.latitude, selectedLatLng.longitude,
                                    bastogne_showmap_osm.this.address, locationProvider, String.valueOf(accuracy));

                            providerText.setText(provider);
                            setDistance(selectedLatLng);

                            title = "";
                        }

                        // Draws the job marker before the selection marker. Both use fresh ids
                        // from nextMarkerId, so they do not replace each other.
                        showJobMarker(); // 顯示工作位置

                        if (!isEmptyString(itemMap.getSubtitle())) {
                            snippet = itemMap.getSubtitle();
                        }

                        final String markerId = mapController.nextMarkerId();
                        // With a job present, the selected point is drawn with the "now location"
                        // name and the po4 icon. Without a job it gets the item title and the
                        // plain marker icon.
                        if (!isEmptyString(jobSn)) {
                            mapController.upsertMarker(point,
                                                         context.getResources().getString(R.string.map_NowLocation_Name),
                                                         snippet,
                                                         R.drawable.po4,
                                                         false,
                                                         markerId);
                        } else {
                            mapController.upsertMarker(point,
                                                         title,
                                                         snippet,
                                                         R.drawable.marker,
                                                         false,
                                                         markerId);
                        }

                        // Opens the info window only when the controller registered the marker
                        // under this id.
                        if (mapController.getMarkerMap() != null && mapController.getMarkerMap().containsKey(markerId)) {
                            OsmMarker osmMarker = (OsmMarker) mapController.getMarkerMap().get(markerId);
                            osmMarker.showInfoWindow();
                        }

                        // Six decimals with Locale.ENGLISH keep a dot separator. For example,
                        // 25.0462588 is written as "25.046259".
                        itemMap.setLat(String.format(Locale.ENGLISH, "%.6f", selectedLatLng.latitude));
                        itemMap.setLng(String.format(Locale.ENGLISH, "%.6f", selectedLatLng.longitude));
                        itemMap.setTime(strTime_Set);// yyyy-MM-dd HH:mm:ss 格式
                        itemMap.setTSource(strTimeZone_Set);
                    } catch (Exception e) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("e=" + e.getMessage()));
                    }

                    clearAllLoading();
                }
            });
        }
    };

    /**
     * Applies the resolved address to the selected item and closes the screen.
     */
    private Runnable addressRunnable = new Runnable() {
        @Override
        public void run() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("mGetLocationAddrRunnable"));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(bastogne_showmap_osm.this, LoadingMessage.msgLocTranWaiting, false, null);
                }
            });

            final String address;
            String strTimeZone = "";
            String strTime = "";

            // Unlike the other workers, an empty address stays empty here and is not replaced with
            // the "now location" name.
            address = isEmptyString(bastogne_showmap_osm.this.address.getAddress()) ? "" : bastogne_showmap_osm.this.address.getAddress();
            if (mapType == MapType.SetRoadScope || mapType == MapType.DynamicSetRoadScope) {
                InfoGetTime itemGetTime = AppUtility.dataprocess.fetchServerTime();
                if (itemGetTime != null) {
                    if (itemGetTime.getStatus().equalsIgnoreCase("0")) {
                        strTime = itemGetTime.getLocalTime();// yyyy-MM-dd HH:mm:ss 格式


                        strTimeZone = "S";
                    } else {
                        strTime = DateTimeUtility.getDateTimeString(new Date());// Server 失敗，使用 Local Time
                        strTimeZone = "A";
                    }
                } else {
                    strTime = DateTimeUtility.getDateTimeString(new Date());// Server 失敗，使用 Local Time
                    strTimeZone = "A";
                }
            }

            final String strTimeZone_Set = strTimeZone;
            final String strTime_Set = strTime;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, so the item is updated and the result built in one
                    // step after the loading dialog is cleared.
                    clearAllLoading();

                    itemMap.setTitle(address);// 記錄地圖顯示的位置名稱
                    itemMap.setTime(strTime_Set);// yyyy-MM-dd HH:mm:ss 格式
                    itemMap.setTSource(strTimeZone_Set);

                    goBack(true);
                }
            });
        }
    };

    /**
     * Applies my location and its address to the map item.
     */
    private Runnable myLocationAddrRunnable = new Runnable() {
        @Override
        public void run() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("mGetMyLocationAddrRunnable"));

            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(bastogne_showmap_osm.this, LoadingMessage.msgLocTranWaiting, false, null);
                    }
                });

                String addr = "";
                String strTimeZone = "";
                String strTime = "";

                switch (mapType) {
                    case SetRoadSelf:
                        // SetRoadSelf with a location and no selection takes the device position
                        // and its resolved address. With a selection it keeps the caller's
                        // BUNDLE_ADDR text as the title.
                        if (myLocation != null && selectedLatLng == null) {
                            defaultLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                            if (isEmptyString(addr)) {
                                addr = convEmptyAddress(address.getAddress());
                            } else {
                                addr = "";
                            }
                        } else if (selectedLatLng != null) {
                            addr = addressValue;
                        }

                        break;
                    case SetRoadScope:
                    case DynamicSetRoadScope:
                        // The scope modes take the resolved address of the device position, or an
                        // empty title when no location is known.
                        if (myLocation != null) {
                            addr = convEmptyAddress(address.getAddress());
                        } else {
                            addr = "";
                        }
                        break;
                    case ShowMap:
                    default:
                        break;
                }

                if (mapType == MapType.SetRoadScope || mapType == MapType.DynamicSetRoadScope) {
                    InfoGetTime itemGetTime = AppUtility.dataprocess.fetchServerTime();
                    if (itemGetTime != null) {
                        if (isStringEqualsIgnoreCase(itemGetTime.getStatus(), "0")) {
                            strTime = itemGetTime.getLocalTime();// yyyy-MM-dd HH:mm:ss 格式


                            strTimeZone = "S";
                        } else {
                            strTime = DateTimeUtility.getDateTimeString(new Date());// Server 失敗，使用 Local Time
                            strTimeZone = "A";
                        }
                    } else {
                        strTime = DateTimeUtility.getDateTimeString(new Date());// Server 失敗，使用 Local Time
                        strTimeZone = "A";
                    }
                }

                // Device UTC offset, such as "UTC+8", saved into the item next to the time.
                final String appTimeZone = getCurrentTimezoneOffset();

                final String addrFinal = addr;
                final String timeFinal = strTime;
                final String strTimeZone_Set = strTimeZone;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (mapType) {
                            case DynamicSetRoadScope:
                            case SetRoadScope:
                                // The scope modes overwrite the item with the device position, so
                                // the returned point starts at the device. selectedLatLng is
                                // parsed back from the six-decimal strings.
                                if (myLocation != null && itemMap != null) {
                                    itemMap.setLat(String.format(Locale.ENGLISH, "%.6f", myLocation.getLatitude()));
                                    itemMap.setLng(String.format(Locale.ENGLISH, "%.6f", myLocation.getLongitude()));
                                    itemMap.setTitle(addrFinal);
                                    itemMap.setTime(timeFinal);
                                    itemMap.setTSource(strTimeZone_Set);
                                    itemMap.setAppTimeZone(appTimeZone);

                                    selectedLatLng = new LatLng(Double.valueOf(itemMap.getLat()), Double.valueOf(itemMap.getLng()));
                                }

                                break;
                            case SetRoadSelf:
                                if (myLocation != null && selectedLatLng == null) {
                                    defaultLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

                                    itemMap.setLat(String.format(Locale.ENGLISH, "%.6f", myLocation.getLatitude()));
                                    itemMap.setLng(String.format(Locale.ENGLISH, "%.6f", myLocation.getLongitude()));
                                    itemMap.setTitle(addrFinal);
                                    itemMap.setTime(timeFinal);
                                    itemMap.setTSource(strTimeZone_Set);
                                    itemMap.setAppTimeZone(appTimeZone);

                                    selectedLatLng = new LatLng(Double.valueOf(itemMap.getLat()), Double.valueOf(itemMap.getLng()));
                                } else if (selectedLatLng != null) {
                                    itemMap.setLat(String.format(Locale.ENGLISH, "%.6f", selectedLatLng.latitude));
                                    itemMap.setLng(String.format(Locale.ENGLISH, "%.6f", selectedLatLng.longitude));
                                    itemMap.setTitle(addrFinal);
                                    itemMap.setTime(timeFinal);
                                    itemMap.setTSource(strTimeZone_Set);
                                    itemMap.setAppTimeZone(appTimeZone);
                                }

                                break;
                            case ShowMap:
                            default:
                                break;
                        }

                        // Redraws markers and zoom from the state written just above.
                        showMyLocation();
                    }
                });
            } catch (Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("mGetMyLocationAddrRunnable.e=" + e.getMessage()));
            } finally {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearAllLoading();
                    }
                });
            }
        }
    };

    /**
     * Computes the location center time from the server time.
     */
    private Runnable serverTimeRunnable = new Runnable() {
        @Override
        public void run() {
            InfoGetTime itemGetTime = AppUtility.dataprocess.fetchServerTime();
            String strServerTime;
            Calendar cTime;
            long lUTC;
            long lServerDate_ms;

            if (itemGetTime != null && isStringEqualsIgnoreCase(itemGetTime.getStatus(), "0")) {
                cTime = DateTimeUtility.parseCalendar(itemGetTime.getLocalTime(), "yyyy-MM-dd HH:mm:ss");
                // device time zone offset relative to UTC+8, in ms
                lUTC = (long) ((Double.parseDouble(getCurrentTimezoneOffset().replace("UTC", "")) - 8) * 60 * 60 * 1000);
                lServerDate_ms = cTime.getTime().getTime(); // server date ms

                lServerDate_ms = lServerDate_ms + lUTC;

                strServerTime = DateTimeUtility.formatDate(new Date(lServerDate_ms), "yyyy-MM-dd HH:mm:ss");
                serverCenterTime = strServerTime;
            }
        }
    };

    // ===================================================================

    // PRIVATE METHOD & FUNCTION
    // ===================================================================

    /**
     * Get Current TimezoneOffset.
     *
     * @return TimezoneOffset String
     */
    public static String getCurrentTimezoneOffset() {
        // getRawOffset is the standard offset without daylight saving, divided into hours. The
        // "0.##" pattern gives "UTC+8" for 8, "UTC+5.5" for 5.5 and "UTC-3.5" for −3.5, and a
        // negative value brings its own minus sign.
        double rawOffset = (double) TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);

        StringBuilder sb = new StringBuilder();
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("0.##", dfs);

        if (rawOffset >= 0) {
            sb.append("UTC");
            sb.append("+");
            sb.append(df.format(rawOffset));
        } else {
            sb.append("UTC");
            sb.append(df.format(rawOffset));
        }

        return sb.toString();
    }

    /**
     * Runs on the UI thread. It marks the query pending and starts the server lookup with the
     * task's own progress dialog. The 10053 case of messageHandler parses the InfoGetLocation
     * result and clears the status.
     */
    private void getLocationData(String strQueryPoint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiJobStatus = ApiJobStatus.get_Location;// 設定目前作業

                locationTask = asyncTask.createGetLocationTask(AppAsyncTask.emProcessDialogType.self);
                locationTask.execute(strQueryPoint);
            }
        });
    }

    /**
     * Builds the provider line "lat,lng (provider, accuracy, translator code + geo flag)". For
     * example, (25.0462588, 121.5175653) with provider "gps" and accuracy "12.0" starts
     * "25.046259,121.517565 (gps, 12.0, ". A null address gives "--" as the last part.
     */
    private String getMapProviderString(double latitude, double longitude, ItemAppConvAddress address, String locationProvider, String accuracy) {
        String strTranslator = "-";
        String strGeo = "-";

        String latLngString = String.format(Locale.ENGLISH, "%.6f", latitude) + ","
                + String.format(Locale.ENGLISH, "%.6f", longitude);

        if (address != null) {
            strTranslator = address.getTranslator().getCode();

            // C：關閉Geo解析
            // O：開啟Geo解析
            strGeo = address.getGeoEnable() ? "O" : "C";
        }

        return latLngString + " (" + locationProvider + ", " + accuracy + ", " + strTranslator + strGeo + ")";
    }

    /**
     * Each call starts a new server time worker. The field keeps the latest one for onDestroy.
     */
    private void getServerTime() {
        serverTimeThread = new Thread(serverTimeRunnable);

        serverTimeThread.start();
    }

    /**
     * Handles a location update that the controller accepted. The first one after initData stores
     * the location and starts resolving its address, and later ones are dropped while needLocation
     * is false.
     */
    private void changeMyLocation(Location location) {
        // after the first fix, updates are only counted until the skip counter becomes positive
        if (!firstLocation && skipCount <= 0) {
            skipCount++;
            return;
        }
        firstLocation = false;

        // Besides checking the permissions, this call with false stops location updates, so one
        // handled location ends the search until initData runs again.
        if (setMyLocationEnabled_checkSelfPermission(false)) {
            if (needLocation) {
                needLocation = false;
                locationReady = true;
                if (location != null) {
                    locationProvider = location.getProvider(); // “gps”, “network” or “passive”
                    accuracy = location.getAccuracy();

                    myLocation = location;

                    // The last position is saved as application parameters.
                    app.setParam(AppUtility.ParamKey.schedule_list_pre_lat_save, String.valueOf(location.getLatitude()), true, false);
                    app.setParam(AppUtility.ParamKey.schedule_list_pre_lng_save, String.valueOf(myLocation.getLongitude()), true, false);

                    // With null, getMyLocationAddr first resolves the address of myLocation and is
                    // called again with the result.
                    getMyLocationAddr(null);
                } else {
                    // A null location only closes the loading dialog. locationReady is still set,
                    // so clicks are allowed without a position.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    });
                }
            }
        }
    }

    /**
     * An empty or missing address becomes the "now location" name string. goGetLocationBack
     * compares titles against this same string.
     */
    private String convEmptyAddress(String address) {
        return isEmptyString(address) ? getResources().getString(R.string.map_NowLocation_Name) : address;
    }

    /**
     * Needs location services to be enabled. It resets the location state so the next update is
     * handled, turns the item's coordinates into the selection, and starts location updates. When
     * services are off, a warning closes the screen only when isInitiation is true.
     */
    private void initData(boolean isInitiation) {
        if (McpUtility.isLocationEnabled(this.context)) {
            this.needLocation = true;
            this.skipCount = 1;

            this.defaultLatLng = null;
            this.myLocation = null;
            this.myLatLng = null;
            this.locationReady = false;
            this.tvHeadTitle.setText(this.title);

            // 設定初始位置
            if (this.itemMap != null) {
                // A missing coordinate replaces the item with an empty one, so a half-filled item
                // is not shown.
                if (isEmptyString(this.itemMap.getLat()) || isEmptyString(this.itemMap.getLng())) {
                    this.itemMap = new ItemMap();
                    this.selectedLatLng = null;
                } else {
                    this.selectedLatLng = convLatLng(this.itemMap.getLat(), this.itemMap.getLng());
                }
            } else {
                this.itemMap = new ItemMap();
                this.selectedLatLng = null;
            }

            // initLocation shows the cancellable loading dialog and resumes location updates.
            initLocation();
        } else {
            // 定位服務未開啟
            String strTitle = getResources().getString(R.string.dlg_WarnTitle);
            String strMsg = getResources().getString(R.string.map_msg_err_noGPS);

            showMessage(strTitle, strMsg, isInitiation);
        }
    }

    /**
     * Stores the device time now and starts the server request that fills serverCenterTime. goBack
     * sends whichever is available.
     */
    private void recordGetLocationCenterTime() {
        localCenterTime = DateTimeUtility.getDateTimeString(new Date());

        getServerTime();
    }

    /**
     * Requests whichever location permissions are missing with code 150. With both granted it
     * builds the screen in order: initItem reads mapType, setView needs it and creates
     * mapController, setListener needs the controller, and initData needs the views and item.
     */
    private void initSetting() {
        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(this.context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this.context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // 需要取得權限
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 150);
        } else {
            initItem();
            setView();
            setListener();
            initData(true);
        }
    }

    /**
     * Tells the address resolvers which step to call again with the result: applyLocation,
     * getLocationAddr or getMyLocationAddr.
     */
    static enum emRequestFrom {setLocation, getLocationAddr, getMyLocationAddr}


    /**
     * Resolves an address for a coordinate with the controller's reverse geocoder, then hands the
     * filled object to the step named by requestFrom. An error or an empty address passes the same
     * object to getMapAddressByServer.
     */
    private void getMapAddressByOsm(Double latitude, Double longitude, ItemAppConvAddress address, emRequestFrom requestFrom) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("getMapAddressByOSM"));

        // A null argument becomes a new object. This same object is filled by the callbacks and
        // passed on, so every path hands over a non-null address.
        final ItemAppConvAddress resolved = address != null ? address : new ItemAppConvAddress();
        // For ShowMap the continuation is also started at once with the unfilled object, before
        // the geocoder answers. The three choose modes wait for the callback.
        switch (mapType) {
            case SetRoadScope:
            case DynamicSetRoadScope:
            case SetRoadSelf:
                break;
            default:
                switch (requestFrom) {
                    case setLocation:
                        this.applyLocation(resolved);
                        break;
                    case getLocationAddr:
                        this.getLocationAddr(resolved);
                        break;
                    case getMyLocationAddr:
                        this.getMyLocationAddr(resolved);
                        break;
                }

                break;
        }

        resolved.setGeoEnable(true);

        mapController.reverseGeocode(this.context, latitude, longitude, new OSMMapController.MapAddressCallback() {
            @Override
            public void onError(Exception e) {
                // osm error, try server translate.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("getMapAddressByOSM.onError"));

                // On a geocoder error the address is cleared, the exception text is kept as
                // errMsg, and the server is asked instead.
                resolved.setAddress("");
                resolved.setGeoEnable(false);
                resolved.setErrMsg(e.getMessage());
                resolved.setTranslator(ItemAppConvAddress.emTranslator.TRANSLATOR_GEO);

                getMapAddressByServer(latitude, longitude, resolved, requestFrom);
            }

            @Override
            public void onAddress(String address) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("getMapAddressByOSM.onSuccess"));
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("getMapAddressByOSM.onSuccess.address=" + address));

                resolved.setAddress(address);
                resolved.setErrMsg("");
                resolved.setGeoEnable(false);
                resolved.setTranslator(ItemAppConvAddress.emTranslator.TRANSLATOR_GEO);

                // address is empty.
                if (isEmptyString(address)) {
                    getMapAddressByServer(latitude, longitude, resolved, requestFrom);
                    return;
                }

                switch (requestFrom) {
                    case setLocation:
                        applyLocation(resolved);
                        break;
                    case getLocationAddr:
                        getLocationAddr(resolved);
                        break;
                    case getMyLocationAddr:
                        getMyLocationAddr(resolved);
                        break;
                }
            }
        });
    }

    /**
     * Address translator by Server.
     *
     * @param latitude
     * @param longitude
     * @param iac
     */
    private void getMapAddressByServer(Double latitude, Double longitude, ItemAppConvAddress iac, emRequestFrom requestFrom) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("getMapAddressByServer"));

        ItemAppConvAddress resolved = iac == null ? new ItemAppConvAddress() : iac;

        resolved.setGeoEnable(false);

        switch (mapType) {
            case SetRoadScope:
            case DynamicSetRoadScope:
            case SetRoadSelf:
                if (McpUtility.chk3G_WifiIsConnect(this.context)) {
                    try {
                        ItemAppStatus itemAppStatus;
                        String address = "";

                        // retried only after a successful re-login
                        for (int i = 0; i < 2; i++) {
                            itemAppStatus = asyncTask.getApi_get_AddressByCoordinate(
                                    String.format(Locale.ENGLISH, "%.6f", latitude),
                                    String.format(Locale.ENGLISH, "%.6f", longitude),
                                    LanguageUtility.getLanguageCode(AppUtility.lang_setting));

                            // Status "0" takes the API message as the address and marks the server
                            // as translator.
                            if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                                address = itemAppStatus.getMsg();
                                resolved.setTranslator(ItemAppConvAddress.emTranslator.TRANSLATOR_SEV);
                                break;
                            } else {
                                // 顯示錯誤訊息
                                if (itemAppStatus.getCode().equalsIgnoreCase("A99")) {
                                    resolved.setErrMsg(getResources().getString(R.string.http_msgNetNotConnect));
                                } else if (itemAppStatus.getStatus().equalsIgnoreCase("-2")) {
                                    InfoLoginApp infoLoginApp = asyncTask.getApi_appLogin(app.systemSettings.getLoginAccount(),
                                            app.systemSettings.getLoginPassword(),
                                            app.systemSettings.getLoginCompany(),
                                            "false",
                                            AppUtility.getServerHost(this.context));

                                    if (infoLoginApp != null) {
                                        if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                            setLogin_SuccParam(infoLoginApp);
                                            setCanAttachFileFlag(infoLoginApp.getCan_attach_file());

                                            // 登入成功狀況
                                            setIsLoginSucc(true);
                                            continue;
                                        } else {
                                            resolved.setErrMsg(infoLoginApp.getMsg());
                                        }
                                    } else {
                                        resolved.setErrMsg(getResources().getString(R.string.err_GetAddressByCoordinate_default));
                                    }
                                } else {
                                    // 錯誤取得
                                    resolved.setErrMsg(getResources().getString(R.string.err_GetAddressByCoordinate_default));
                                }

                                break;
                            }
                        }

                        // Written even after a failure, in which case the address stays empty and
                        // errMsg explains why.
                        resolved.setAddress(address);
                    } catch (Exception e) {
                        resolved.setAddress("");
                        resolved.setErrMsg(getResources().getString(R.string.err_GetAddressByCoordinate_default));
                    }
                } else {
                    resolved.setAddress("");
                    resolved.setErrMsg(getResources().getString(R.string.http_msgNetNotConnect));
                }
                break;
            case ShowMap:
            default:
                break;
        }

        switch (requestFrom) {
            case setLocation:
                applyLocation(resolved);
                break;
            case getLocationAddr:
                getLocationAddr(resolved);
                break;
            case getMyLocationAddr:
                getMyLocationAddr(resolved);
                break;
        }
    }

    // 取得地址
    private void getLocationAddr(ItemAppConvAddress iac) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("getLocationAddr"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(bastogne_showmap_osm.this, LoadingMessage.msgLocTranWaiting, false, null);
            }
        });

        if (iac != null) {
            address = iac;
            addressThread = new Thread(addressRunnable);
            addressThread.start();
        } else {
            getMapAddressByOsm(Double.valueOf(itemMap.getLat()),
                    Double.valueOf(itemMap.getLng()),
                    new ItemAppConvAddress(),
                    emRequestFrom.getLocationAddr);
        }
    }

    // 取得我的位置
    private void getMyLocationAddr(ItemAppConvAddress iac) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("getMyLocationAddr"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(bastogne_showmap_osm.this, LoadingMessage.msgLocTranWaiting, false, null);
            }
        });

        if (iac != null) {
            address = iac;
            myLocationAddrThread = new Thread(myLocationAddrRunnable);
            myLocationAddrThread.start();
        } else {
            double latitude;
            double longitude;

            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();

            getMapAddressByOsm(latitude, longitude, null, emRequestFrom.getMyLocationAddr);
        }
    }

    // 設為選定位置
    private void applyLocation(ItemAppConvAddress iac) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("setLocation"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(bastogne_showmap_osm.this, LoadingMessage.msgLocTranWaiting, false, null);
            }
        });

        if (iac != null) {
            address = iac;
            setLocationThread = new Thread(setLocationRunnable);
            setLocationThread.start();
        } else {
            getMapAddressByOsm(Double.valueOf(selectedLatLng.latitude),
                    Double.valueOf(selectedLatLng.longitude),
                    new ItemAppConvAddress(),
                    emRequestFrom.setLocation);
        }
    }

    /**
     * Wires clicks and, once per listener, sets up the map. The location listener and the map
     * event listener are created only while locationListener is null, so a repeat of initSetting
     * does not register them again.
     */
    private void setListener() {
        // location element.
        addressLayout.setOnClickListener(clickListener);
        relocateButton.setOnClickListener(clickListener);
        addressInput.setOnClickListener(clickListener);

        if (locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("mMap.onMyLocationChange"));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("location.getTime=" + location.getTime()));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("location.getProvider=" + location.getProvider()));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("location.getAccuracy=" + location.getAccuracy()));

                    // The controller decides whether to accept an update. A rejected update only
                    // raises skipCount.
                    if (mapController.handleLocation(location, 1)) {
                        mockLocation = isMockLocationEnabled(location);
                        // In the scope modes a mock location is not used. A warning is shown and
                        // location updates stop, so no position is taken from it.
                        if ((mapType == MapType.SetRoadScope || mapType == MapType.DynamicSetRoadScope)
                                && mockLocation) {

                            showMockMessage(bastogne_showmap_osm.this, true);
                            setMyLocationEnabled_checkSelfPermission(false);
                        } else {
                            changeMyLocation(location);
                        }
                    } else {
                        skipCount++;
                    }
                }
            };

            // The map is started with the location listener. Updates begin when
            // setMyLocationEnabled_checkSelfPermission(true) resumes them.
            mapController.initMap(locationListener, false);
            
            // notify click event.
            mapController.setEventListener(new OSMMapController.MapEventListener() {
                @Override
                public void onInfoWindowClick(String markerId) {
                    // nothing.
                }

                @Override
                public void onInfoWindowClose() {
                    // nothing.
                }

                @Override
                public void onInfoWindowOpen(String markerId) {
                    // nothing.
                }

                @Override
                public void onMapClick(GeoPoint point) {
                    // Before the location step finishes, a click only shows a toast.
                    if (locationReady) {
                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        switch (mapType) {
                            case SetRoadScope:
                            case DynamicSetRoadScope:
                                // The scope modes accept a click only with a device location and
                                // inside the 200.0 circle. An exception from the check is reported
                                // the same way as a point out of range.
                                if (myLocation != null) {
                                    try {
                                        if (mapController.isPointInsideCircle(point, 200.0)) {
                                            selectedLatLng = latLng;

                                            applyLocation(null);
                                        } else {
                                            showToast(getResources().getString(R.string.map_NowLocation_OutScope), Gravity.CENTER);
                                        }
                                    } catch (Exception e) {
                                        showToast(getResources().getString(R.string.map_NowLocation_OutScope), Gravity.CENTER);
                                    }
                                } else {
                                    showToast(getResources().getString(R.string.map_MyLocationFailNotLocat), Gravity.CENTER);
                                }

                                break;
                            // SetRoadSelf accepts any point and resolves its address through
                            // applyLocation.
                            case SetRoadSelf:
                                selectedLatLng = latLng;

                                applyLocation(null);
                                break;
                            case ShowMap:
                            default:
                                // nothing.
                                break;
                        }
                    } else {
                        String strMsg = getResources().getString(R.string.map_LoadMapNotFinish);
                        showToast(strMsg, Gravity.BOTTOM);
                    }
                }

                // Zooms to the clicked marker's position when it is registered under that id.
                @Override
                public void onMarkerClick(String markerId) {
                    if (mapController != null && mapController.getMarkerMap() != null & mapController.getMarkerMap().containsKey(markerId)) {
                        OsmMarker marker = (OsmMarker) mapController.getMarkerMap().get(markerId);

                        final GeoPoint point = marker.getPosition();
                        mapController.zoomToPoint(point);
                    }
                }
            });
        }
    }

    /**
     * Compares the job's stored coordinates with the given point and colors the distance row. For
     * example, "350" parses to 350 > 200, so the row turns red and outOfJobRange is set. A value
     * such as "12.5" fails Integer.valueOf, so the row and the flag are cleared. Without a job or
     * its coordinates, nothing changes.
     */
    private void setDistance(LatLng my) {
        // 與工單距離
        if (!isEmptyString(jobSn)) {
            ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(jobSn);
            double lat2 = 0.0;
            double lng2 = 0.0;

            if (itemJobsInfo != null && !isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
                LatLng job = convLatLng(itemJobsInfo.getJob_loc_lat(), itemJobsInfo.getJob_loc_lng());

                lat2 = job.latitude;
                lng2 = job.longitude;

                distanceValue = gps2m_string(lat2, lng2, my.latitude, my.longitude);
                String distance = getResources().getString(R.string.msg_job_distance_target, distanceValue);
                try {
                    // mark over flag.
                    int distanceCheck = Integer.valueOf(distanceValue);
                    if (distanceCheck > 200) {
                        distanceText.setTextColor(getColor(R.color.CFF7C7C));
                        outOfJobRange = true;
                    } else {
                        distanceText.setTextColor(getColor(R.color.White));
                        outOfJobRange = false;
                    }

                    distanceText.setText(distance);
                } catch (Exception e) {
                    distanceText.setText("");
                    distanceValue = "";
                    outOfJobRange = false;
                }
            }
        }
    }

    /**
     * Set by the clear-icon touch and read and reset by clickListener, so the click that follows
     * the touch is ignored.
     */
    private boolean clearingInput = false;
    /**
     * Gives the field a clear icon on the right. Index 2 of getCompoundDrawables is the right
     * drawable.
     */
    private void setClearButton(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText) v;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final int DRAWABLE_RIGHT = 2;

                    if (et.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                        // The icon's touch area runs from width minus getTotalPaddingRight to
                        // width. For example, with width 600 and total right padding 80, an
                        // ACTION_UP at x = 560 clears the text.
                        if (event.getX() > (et.getWidth() - et.getTotalPaddingRight())
                                && (event.getX() < et.getWidth())) {
                            clearingInput = true;

                            et.setText("");

                            // Clearing the address input also blanks the item title, so an empty
                            // choice is returned.
                            if (v.getId() == R.id.bastogne_showmap_osm_edtAddress) {
                                itemMap.setTitle("");
                            }
                        }
                    }
                }

                // Returning false leaves the touch to the EditText, so focus and the click still
                // happen.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do...
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to do...
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field is enabled and has text. The existing
                // right drawable is reused, or bi5_blue is loaded.
                if (editText.isEnabled()) {
                    final int DRAWABLE_RIGHT = 2;
                    Drawable clear = editText.getCompoundDrawables()[DRAWABLE_RIGHT];
                    if (clear == null) {
                        clear = getResources().getDrawable(R.drawable.bi5_blue);
                    }


                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its intrinsic size first.
                    clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());

                    // 有輸入內容才要顯示清除鈕
                    Drawable drawableRight = s.length() > 0 ? clear : null;

                    // The left, top and bottom drawables are kept and only the right one changes.
                    editText.setCompoundDrawables(
                            editText.getCompoundDrawables()[0],
                            editText.getCompoundDrawables()[1],
                            drawableRight,
                            editText.getCompoundDrawables()[3]);
                }
            }
        });
    }

    /**
     * Reads the launch extras into fields. BUNDLE_MAP_TYPE must be a MapType constant name
     * exactly, because valueOf throws on anything else. It also records a first center time, so
     * goBack has one even without a relocate.
     */
    private void initItem() {
        this.initialItemMap = null;
        this.itemMap = null;

        if (extras.containsKey("BUNDLE_LOCATION")) {
            String strItem = extras.getString("BUNDLE_LOCATION"); // get location
            this.initialItemMap = ItemMap.convStringToItem(strItem);
        }

        if (extras.containsKey("BUNDLE_MAP_TYPE")) {
            String strItem = extras.getString("BUNDLE_MAP_TYPE");// get type
            this.mapType = MapType.valueOf(strItem);
        }

        int intTitle = -1;
        if (extras.containsKey("BUNDLE_TITLE")) {
            intTitle = extras.getInt("BUNDLE_TITLE");// title
        }

        // BUNDLE_TITLE is a string resource id. Its absence, or the value −1, falls back to the
        // map title.
        if (intTitle == -1) {
            this.title = getResources().getString(R.string.map_Title);
        } else {
            this.title = getResources().getString(intTitle);
        }

        // string item
        if (extras.containsKey("BUNDLE_ADDR")) {
            this.initialAddress = extras.getString("BUNDLE_ADDR");
        } else {
            this.initialAddress = "";
        }

        // key & value
        if (extras.containsKey("BUNDLE_LOC_HIDE_CANCEL")) {
            this.hideCancel = extras.getBoolean("BUNDLE_LOC_HIDE_CANCEL");
        } else {
            this.hideCancel = false;
        }

        if (extras.containsKey("BUNDLE_JobSn")) {
            this.jobSn = extras.getString("BUNDLE_JobSn");
        } else {
            this.jobSn = "";
        }

        // The working item starts as the parsed launch item, which may be null. initData then
        // replaces a null or coordinate-less item with an empty one.
        this.itemMap = this.initialItemMap;
        this.addressValue = this.initialAddress;

        recordGetLocationCenterTime();
    }

    /**
     * Binds views, applies a forced app language and creates mapController, which setListener and
     * every drawing step need. It then sets up header buttons and the address panel per mode.
     */
    private void setView() {
        this.addressLayout = findViewById(R.id.bastogne_showmap_osm_llAddress);
        this.relocateButton = findViewById(R.id.bastogne_showmap_osm_ivReLocation);
        this.addressText = findViewById(R.id.bastogne_showmap_osm_tvAddress);
        this.providerText = findViewById(R.id.bastogne_showmap_osm_tvProvider);
        this.distanceText = findViewById(R.id.bastogne_showmap_osm_tvDistance);
        this.addressInput = findViewById(R.id.bastogne_showmap_osm_edtAddress);
        setClearButton(this.addressInput);

        // 強制設定App Language.
        if (AppUtility.lang_setting != LanguageUtility.emLanguageSetting.lang_system) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, ("lang_setting=" + AppUtility.lang_setting.getKeyID()
                    + "/" + AppUtility.lang_setting.getLocale().toString()));

            AppUtility.setAppLanguage(this, AppUtility.lang_setting, false);
        }

        // OSM view.
        this.mapView = findViewById(R.id.bastogne_showmap_osm_mapView);
        this.mapController = new OSMMapController(this.context, this.mapView, null);

        if (this.hideCancel) {
            // 隱藏取消時，左上返回鈕不顯示
            setHeadLeftVisable(View.INVISIBLE);
        }

        // The distance row is shown only for a job, since setDistance fills it only then.
        if (isEmptyString(jobSn)) {
            distanceText.setVisibility(View.GONE);
        } else {
            distanceText.setVisibility(View.VISIBLE);
        }

        addressLayout.setVisibility(View.GONE);
        
        // 畫面顯示與參數設定
        switch (mapType) {
            // DynamicSetRoadScope and SetRoadScope get the same layout: Cancel and OK text in the
            // header, a read-only address line, and address text outside the marker.
            case DynamicSetRoadScope:
                tvLeft.setText(R.string.btnCancel); // N
                ivHeadLeft.setVisibility(View.INVISIBLE);
                tvLeft.setVisibility(View.VISIBLE);

                ivHeadRight.setImageResource(R.drawable.position1);
                tvRight.setText(R.string.btnSure); // Y
                ivHeadRight.setVisibility(View.INVISIBLE);
                tvRight.setVisibility(View.VISIBLE);

                addressLayout.setVisibility(View.VISIBLE);

                this.useMarkShow = false;
                this.relocateButton.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.VISIBLE);
                addressInput.setVisibility(View.GONE);

                break;
            case SetRoadScope:
                tvLeft.setText(R.string.btnCancel); // N
                ivHeadLeft.setVisibility(View.INVISIBLE);
                tvLeft.setVisibility(View.VISIBLE);

                ivHeadRight.setImageResource(R.drawable.position1);
                tvRight.setText(R.string.btnSure); // Y
                ivHeadRight.setVisibility(View.INVISIBLE);
                tvRight.setVisibility(View.VISIBLE);

                addressLayout.setVisibility(View.VISIBLE);

                this.useMarkShow = false;
                this.relocateButton.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.VISIBLE);
                addressInput.setVisibility(View.GONE);

                break;
            // SetRoadSelf shows the editable input instead of the address line, so the user can
            // type an address for the relocate button to look up.
            case SetRoadSelf:
                tvLeft.setText(R.string.btnCancel); // N
                ivHeadLeft.setVisibility(View.INVISIBLE);
                tvLeft.setVisibility(View.VISIBLE);

                ivHeadRight.setImageResource(R.drawable.position1);
                tvRight.setText(R.string.btnSure); // Y
                ivHeadRight.setVisibility(View.INVISIBLE);
                tvRight.setVisibility(View.VISIBLE);

                addressLayout.setVisibility(View.VISIBLE);

                this.useMarkShow = false;
                this.relocateButton.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.GONE);
                addressInput.setVisibility(View.VISIBLE);

                break;
            // ShowMap keeps the hidden address panel and marker titles. Its right button shows the
            // navigation icon for opening another map app.
            case ShowMap:
                ivHeadRight.setImageResource(R.drawable.navigation);

                break;
        }
    }

    /**
     * 顯示工作位置
     */
    private void showJobMarker() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ("showJobMarker"));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showJobMarker.strJob_sn=" + jobSn);

        if (!isEmptyString(jobSn)) {
            ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(jobSn);

            if (itemJobsInfo != null && !isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
                GeoPoint point = OSMMapController.parseGeoPoint(itemJobsInfo.getJob_loc_lat(), itemJobsInfo.getJob_loc_lng());
                String markerId= mapController.nextMarkerId();

                mapController.upsertMarker(point,
                                             itemJobsInfo.getJob_location(),
                                             "",
                                     R.drawable.marker,
                                             false,
                                             markerId);

                if (mapController.getMarkerMap() != null && mapController.getMarkerMap().containsKey(markerId)) {
                    OsmMarker osmMarker = (OsmMarker) mapController.getMarkerMap().get(markerId);
                    osmMarker.showInfoWindow();
                }
            }
        }
    }

    /**
     * 顯示我的位置與選定位置
     */
    private void showMyLocation() {
        boolean isShowMap = false;
        boolean showMyMarker = false;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showMyLocation");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapType=" + mapType.name());

        switch (mapType) {
            case DynamicSetRoadScope:
            case SetRoadScope:
                break;
            case SetRoadSelf:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showMyLocation", "strAddr=" + addressValue);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showMyLocation", "itemMap is null =" + (itemMap == null));

                // An incoming address with no coordinates means looking it up failed, so an error
                // dialog is shown. Drawing still goes on.
                if (!isEmptyString(addressValue)) {
                    if (itemMap == null || isEmptyString(itemMap.getLat()) || isEmptyString(itemMap.getLng())) {
                        String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
                        String strMsg = getResources().getString(R.string.map_GetFromLocationName_fail);

                        showMessage(strTitle, strMsg);
                    }
                }

                // This call with false also stops location updates.
                if (!setMyLocationEnabled_checkSelfPermission(false)) {
                    return;
                }

                break;
            case ShowMap:
            default:
                if (!setMyLocationEnabled_checkSelfPermission(false)) {
                    return;
                }

                isShowMap = true;
                break;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showMyLocation.(itemMap == null)=" + (itemMap == null));

        if (itemMap != null) {
            mapController.clearAllMarkers();

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showMyLocation.(latLng == null)=" + (selectedLatLng == null));

            // With no selection, the map only centers on defaultLatLng and stops.
            if (selectedLatLng == null) {
                GeoPoint point = OSMMapController.latLngToGeoPoint(defaultLatLng);
                mapController.zoomToPoint(point);
                return;
            }

            String title = itemMap.getTitle();
            String snippet = "";

            if (isEmptyString(title) && mapType == MapType.ShowMap) {
                title = getString(R.string.map_Title_Empty);
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showMyLocation.isUseMarkShow=" + useMarkShow);

            // In the choose modes the text goes to the address panel with provider and distance,
            // and the marker title is blanked.
            if (!useMarkShow) {
                addressText.setText(title);
                addressInput.setText(title);

                String provider = getMapProviderString(selectedLatLng.latitude, selectedLatLng.longitude,
                        address, locationProvider, String.valueOf(accuracy));

                providerText.setText(provider);
                setDistance(selectedLatLng);

                title = "";
            }

            // The selected point gets its own marker only without a job. With a job, the po4
            // marker below stands for the device position.
            if (isEmptyString(jobSn) && selectedLatLng != null) {
                if (!isEmptyString(itemMap.getSubtitle())) {
                    snippet = itemMap.getSubtitle();
                }

                GeoPoint point = OSMMapController.latLngToGeoPoint(selectedLatLng);
                String markerId = mapController.nextMarkerId();

                mapController.upsertMarker(point,
                                             title,
                                             snippet,
                                             R.drawable.marker,
                                             false,
                                             markerId);

                if (mapController.getMarkerMap() != null && mapController.getMarkerMap().containsKey(markerId)) {
                    OsmMarker osmMarker = (OsmMarker) mapController.getMarkerMap().get(markerId);
                    osmMarker.showInfoWindow();
                }
            }

            if (myLatLng == null && myLocation != null) {
                myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            }

            // SetRoadSelf draws no circle and no device marker. The scope modes draw the 200.0
            // range circle, and ShowMap draws the device marker.
            if (myLatLng != null && mapType != MapType.SetRoadSelf) {
                switch (mapType) {
                    case DynamicSetRoadScope:
                    case SetRoadScope:
                        // Bounds
                        mapController.drawCircle(myLatLng,
                                                  200.0,
                                                  R.color.Red_22,
                                                  -65536,
                                                  1f);
                        break;
                    default:
                        showMyMarker = true;
                        break;
                }

                showJobMarker(); // 顯示工作位置

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showJobMarker.zoom1");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showJobMarker.zoom1");

                if (showMyMarker || !isEmptyString(jobSn)) {
                    GeoPoint point = OSMMapController.latLngToGeoPoint(myLatLng);
                    String markerId = mapController.nextMarkerId();

                    mapController.upsertMarker(point,
                                                 getResources().getString(R.string.map_NowLocation_Name),
                                                 "",
                                                 R.drawable.po4,
                                                 false,
                                                 markerId);

                    if (mapController.getMarkerMap() != null && mapController.getMarkerMap().containsKey(markerId)) {
                        OsmMarker osmMarker = (OsmMarker) mapController.getMarkerMap().get(markerId);
                        osmMarker.showInfoWindow();
                    }
                }
            }

            // In ShowMap with a device position, the zoom fits all markers.
            if (isShowMap && myLatLng != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showJobMarker.zoom1");
                mapController.zoomToAllMarkers();
                return;
            }

            // With more than one marker the zoom fits all of them. Otherwise the map zooms to the
            // selected point.
            if (mapController.getMarkerMap().size() > 1) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showJobMarker.zoom2");
                mapController.zoomToAllMarkers();
                return;
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showJobMarker.zoom3");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showJobMarker.zoom3.latitude=" + selectedLatLng.latitude);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showJobMarker.zoom3.longitude=" + selectedLatLng.longitude);

            GeoPoint point = new GeoPoint(selectedLatLng.latitude, selectedLatLng.longitude);
            mapController.zoomToPoint(point);
        }
    }

    /**
     * Starts a thread that only posts to the UI thread. There it shows the cancellable location
     * loading dialog and resumes updates, closing the dialog at once when a permission is missing.
     */
    private void initLocation() {
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mapView != null) {
                            showLoading(bastogne_showmap_osm.this, LoadingMessage.msgLocationWaiting, true, cancelListener);
                            if (!setMyLocationEnabled_checkSelfPermission(true)) {
                                closeLoading();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Checks the location permissions and starts or stops location updates.
     *
     * @param isEnabled start location updates when true
     * @return false when a location permission is missing
     */
    private boolean setMyLocationEnabled_checkSelfPermission(boolean isEnabled) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMyLocationEnabled_checkSelfPermission");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMyLocationEnabled_checkSelfPermission.isEnabled=" + isEnabled);

        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }

        changeLoadingMsg(LoadingMessage.msgLocationWaiting, McpUtility.getLocationMode(this));

        if (isEnabled && locationListener != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMyLocationEnabled_checkSelfPermission.startLocation");
            mapController.resumeLocation();
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMyLocationEnabled_checkSelfPermission.stopLocation");
            mapController.stopLocation();
        }

        return true;
    }

    // SHOW dialog alert
    // ===================================================================
    private void showMessage(String strTitle, String strMsg) {
        // Plain alert. The OK button only closes the dialog.
        showMessage(strTitle, strMsg, false);
    }

    /**
     * Non-cancelable alert. With blnIsBack, OK closes the screen without a result.
     */
    private void showMessage(String strTitle, String strMsg, final boolean blnIsBack) {
        new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setMessage(strMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (blnIsBack) {
                            goBack(false);
                        }
                    }
                })
                .setCancelable(false)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Confirm dialog. OK calls goGetLocationBack(true), which skips the coordinate and
     * job-distance checks and returns the item.
     */
    private void showMessageBack(String strTitle, String strMsg) {
        new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setMessage(strMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // NO
                            }
                        })

                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // YES
                                goGetLocationBack(true);
                            }
                        })
                .setCancelable(false)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * 關閉 Activity(finish procedure).
     *
     * @param isResult
     */
    public void goBack(boolean isResult) {
        hideSoftInputWindow();

        if (isResult) {
            // make lat / lng length limit.
            if (itemMap.getLat() != null && !isEmptyString(itemMap.getLat())) {
                // Coordinates are cut to at most 20 characters. A 23-character latitude keeps its
                // first 20 characters, and shorter ones stay unchanged.
                int intLength = 20;

                if (itemMap.getLat().length() < intLength) {
                    intLength = itemMap.getLat().length();
                }
                itemMap.setLat(itemMap.getLat().substring(0, intLength));
            }

            if (itemMap.getLng() != null && !isEmptyString(itemMap.getLng())) {
                int intLength = 20;

                if (itemMap.getLng().length() < intLength) {
                    intLength = itemMap.getLng().length();
                }
                itemMap.setLng(itemMap.getLng().substring(0, intLength));
            }

            switch (mapType) {
                case SetRoadSelf:
                    // In SetRoadSelf the user may have edited the input, so its text becomes the
                    // title.
                    itemMap.setTitle(addressInput.getText().toString());
                    break;
            }

            // Create the bundle
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_LOCATION", ItemMap.convItemToString(itemMap));

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sGetLocationCenterTime_Server=" + serverCenterTime);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sGetLocationCenterTime_Local=" + localCenterTime);
            // The server-based center time is used when present. Otherwise the device time from
            // recordGetLocationCenterTime is sent.
            if (isEmptyString(serverCenterTime)) {
                // Server time failure, fallback to Android Center Time.
                bundle.putString("BUNDLE_GET_LOCATION_CENTER_TIME", localCenterTime);
            } else {
                bundle.putString("BUNDLE_GET_LOCATION_CENTER_TIME", serverCenterTime);
            }

            this.resultIntent.putExtras(bundle);
            // The result code is not RESULT_OK, so callers must check for it.
            setResult(AppConfig.ACT_SETMAP, this.resultIntent);
        }

        finish();
    }

    /**
     * 關閉 Activity(Location method).
     *
     * @param isResult
     */
    public void goGetLocationBack(boolean isResult) {
        hideSoftInputWindow();

        if (locationReady) {
            // 檢查是否越過打卡範圍
            boolean isPunch = isUserPermissionEnable(ItemPermission.PermissionKey.job_punch_check_distance);

            // SetRoadScope without coordinates either returns anyway, when cancel is hidden, or
            // shows an error and stays open.
            if (mapType == MapType.SetRoadScope && (isEmptyString(itemMap.getLat()) || isEmptyString(itemMap.getLng()))) {
                if (this.hideCancel) {
                    if (itemMap.getTime().equalsIgnoreCase("")) {
                        itemMap.setTime(DateTimeUtility.getDateTimeString(new Date()));// 使用 Local Time
                        itemMap.setTSource("A");
                    }

                    goBack(true);
                    return;
                } else {
                    // 如果沒有經緯度要提示
                    String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
                    String strMsg = getResources().getString(R.string.map_msg_err_noLatLng);

                    showMessage(strTitle, strMsg);

                    return;
                }
            }

            // Only the first pass checks coordinates. Confirming in showMessageBack calls this
            // method again with true, which skips the coordinate check and the job-distance check.
            if (!isResult) {
                if (isEmptyString(itemMap.getLat()) || isEmptyString(itemMap.getLng())) {
                    String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
                    String strMsg = getResources().getString(R.string.map_LocationNoLatLng);

                    showMessageBack(strTitle, strMsg);

                    return;
                }
            }

            if (isPunch && !isResult && outOfJobRange) {
                String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
                String strMsg = getResources().getString(R.string.map_Location_out_job_loc, distanceValue);

                showMessageBack(strTitle, strMsg);
            } else {
                // Without a time from a worker, the device time is used with source "A".
                if (isEmptyString(itemMap.getTime())) {
                    itemMap.setTime(DateTimeUtility.getDateTimeString(new Date()));// 使用 Local Time
                    itemMap.setTSource("A");
                }

                switch (mapType) {
                    case SetRoadScope:
                    case DynamicSetRoadScope:
                        // && binds tighter than ||, so the screen closes at once when the title is
                        // a real address, or when a coordinate is missing. A placeholder or empty
                        // title with coordinates is resolved first through getLocationAddr(null),
                        // and addressRunnable then closes the screen.
                        if (!isEmptyString(itemMap.getTitle()) && !itemMap.getTitle().equalsIgnoreCase(getResources().getString(R.string.map_NowLocation_Name))
                                || (isEmptyString(itemMap.getLat()) || isEmptyString(itemMap.getLng()))) {
                            goBack(true);
                        } else {
                            getLocationAddr(null);
                        }

                        break;
                    case SetRoadSelf:
                        goBack(true);

                        break;
                    case ShowMap:
                    default:
                        // ShowMap closes without a result.
                        goBack(false);

                        break;
                }
            }
        } else {
            // Without a handled location the item is still returned. A device time is stamped when
            // none is set.
            if (isEmptyString(itemMap.getTime())) {
                itemMap.setTime(DateTimeUtility.getDateTimeString(new Date()));// 使用 Local Time
                itemMap.setTSource("A");
            }

            goBack(true);
        }
    }
}
