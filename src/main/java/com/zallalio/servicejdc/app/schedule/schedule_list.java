/*
 * Shows the field jobs of the day picked in a calendar, either as a searchable list or as
 * status-coloured markers on a Google map or an osmdroid map, and keeps the local job database in
 * step with the server. Sync tasks run through AppAsyncTask and report back to the activity's
 * handler. There a jobs result is read from a cache file and saved to the database, alarms and
 * settings, and then it triggers a reload and a "JobDataRefresh" broadcast; a result that asks for
 * more batches starts the next request instead. The loading indicator is driven by posting paired
 * start and end messages to that same handler, which keeps one flag per kind of load and closes
 * the dialog only when no recorded action is left. Each reload reads the selected day from the
 * database on a worker thread into a shared list and renders it according to a display mode saved
 * in the app parameters, while the drawer menu and the floating add button are built from the same
 * DrawerItem list and dispatched through one routine.
 */
package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RegionBoundary;
import com.zallalio.servicejdc.app.widget.calendar.CalendarAdapter;
import com.zallalio.servicejdc.app.widget.calendar.CalendarDayInfo;
import com.zallalio.servicejdc.app.widget.calendar.CalendarView;
import com.zallalio.servicejdc.app.widget.map.OSMMapController;

import mapmarker.OsmMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import app.dialog.ParamSigner;

/**
 * Implements OnMapReadyCallback so setMapView can hand the activity itself to getMapAsync;
 * onMapReady then stores the map and attaches its listeners. Startup may stop part-way in onCreate
 * while location permissions are requested, in which case initSetting runs later from
 * onRequestPermissionsResult.
 */
public class schedule_list extends AppBaseActivity implements OnMapReadyCallback {
    /**
     * Besides tagging traces, TAG is put under "BC_EXTRA_TAG" in every broadcast this screen
     * sends, and mReflushReceiver compares against it to skip its own broadcasts, so changing it
     * changes that match.
     */
    public static final String TAG = "schedule_list";
    private static final String REGX_SPLIT_SYMBOL = "\\|";
    private static final String REGX_SPLIT_CODE_AND_KEY = "\\.";
    /**
     * Bundle key under which the selected calendar date is handed to the advanced query, manage
     * and job-add screens.
     */
    public static final String BUNDLE_P_QUERY_DATE = "BUNDLE_P_QUERY_DATE";

    /**
     * Fallback camera centre. It is static, so each new fix written by the location listeners
     * replaces it for every later instance of this activity in the same process, not just this
     * one.
     */
    private static LatLng locationDefault = new LatLng(25.046258825, 121.5175653121);
    /**
     * Jobs of the selected day as rendered by the list adapter and the maps. refresh clears and
     * refills it on a worker thread inside a block synchronized on this list itself.
     */
    private List<ItemJobsInfo> alTrack_data = new ArrayList<>();
    /**
     * Last device fix, null until a location listener fires; once set it is added to the marker
     * bounds and drawn as the current-location marker.
     */
    private LatLng myLatLng = null;
    /**
     * Collects the positions of the job markers drawn by postMarkInGoogleMap; callMoveCamera adds
     * myLatLng to it and builds the camera bounds from it.
     */
    private LatLngBounds.Builder builder;
    // Google Map
    private GoogleMap mMap;
    /**
     * Position of the last job marker drawn, or locationDefault when no job list was given; used
     * as a zoom-16 camera target when no bounds exist.
     */
    private LatLng nowLatLng = null;
    /**
     * Bounds the camera is fitted to; reset to null each time the Google map is cleared for a
     * redraw.
     */
    private LatLngBounds nowLatLngBounds = null;
    private Marker marker = null;
    /**
     * Camera saved when a job's detail is opened from a Google map info window, so the next camera
     * move returns to the same view; cleared when another day is picked.
     */
    private CameraPosition nowCameraPosition = null;
    /**
     * Position of the last job marker drawn in the current pass; still null afterwards means no
     * job had coordinates, and the bounds and info-window listener are then skipped.
     */
    private LatLng latLng = null;
    /**
     * Sorted result of the last database query for the selected day; its contents are copied into
     * alTrack_data.
     */
    private List<ItemJobsInfo> mlstItemJobsInfo;
    private ItemJobsInfo mItemJobsInfo;
    /**
     * Drawable of the marker being added, chosen from the job status code.
     */
    private int iColorRes;
    private DrawerLayout drawer_layout;
    private TextView nav_header_title = null;
    private TextView nav_header_subtitle = null;
    private Intent intent;
    private Context mContext;
    private AppMain appMain;
    private NavigationView nav_view;
    private TextView tvMapCopyRight;
    private CalendarView calendarViewM;
    private LinearLayout llList;
    private LinearLayout llSearch;
    private SearchView schSearch;
    private Button btnFindClose;

    private ListView lvListData;
    private schedule_list_Adapter aList_data;
    private FrameLayout flMap;
    private CheckBox cbMapMode;
    private ImageView ivAdd;
    private ListShowType showType;
    /**
     * Set true by showMap before markers are drawn and turned false by the post methods when the
     * needed map object does not exist yet; marker drawing and camera work only run while it is
     * true.
     */
    private boolean isShowMap;
    /**
     * True when the saved map setting equals 1; chooses the osmdroid map over Google Maps for the
     * whole life of the activity.
     */
    private boolean isOSMMap = false;
    // osm map
    private MapView mOSMMapView = null;
    private OSMMapController mOSMMapController = null;

    private LinearLayout llOSMMap;
    private LinearLayout llMap;
    /**
     * Current-location marker on the osmdroid map; postMyMarkInOSMMap removes the previous one
     * before adding a new one, so at most one is kept here.
     */
    private OsmMarker myOSMMarker = null;
    private Location myLocationOSM;
    /**
     * Both OSM listeners are created once by setMapListener and kept here so repeated calls do not
     * register them again.
     */
    private OSMMapController.MapEventListener mOSMMapControllerCallback;
    private LocationListener mOSMMapControllerLocationListener;
    /**
     * Counts location updates that the OSM controller's handleLocation did not accept; it is only
     * ever increased.
     */
    private int iCountReLoadMapWaitTime = 0;

    /**
     * Whether the search bar is open or opening; toggle compares against it so repeated open or
     * close requests do not restart the animation.
     */
    private boolean isOpen = false;
    /**
     * Pull-to-open-search gesture state: isCatchXY stays true until the first move at the top of
     * the list records the start point, and the scroll listener re-arms it when scrolling goes
     * idle.
     */
    private boolean isCatchXY = true;
    /**
     * First visible row, updated on every scroll; 0 means the list is at its top, the only place
     * the pull gesture counts.
     */
    private int lastposition = 0;
    private int iStartY = 0, iShiftY = 0, iStartTime = 0, iWaitTime = 0;
    /**
     * Last search text; showData applies it again to each new adapter so the filter survives
     * reloads.
     */
    private String nowFilterText = "";
    /**
     * One flag per kind of load, set when its loading start is posted and cleared by the handler
     * when the matching end message is processed.
     */
    private boolean isLogin = false;
    private boolean isLoadJob = false;
    private boolean isLoadList = false;
    private boolean isLoadMap = false;
    private boolean isLoadCalendar = false;
    /**
     * One-shot warning: set when map mode starts with location turned off, then shown and cleared
     * by the next refresh.
     */
    private boolean isShowNoGPS = false;
    /**
     * Mirrors the map-mode checkbox, true meaning satellite view; the checkbox listener ignores
     * changes equal to it, so setting the box to its current state in code neither saves nor
     * switches anything.
     */
    private boolean isSwitchDefault = false;
    /**
     * Remembers whether the running job sync was a full one, so the result thread closes the
     * loading under the same code that getJobsInfoTask opened it with.
     */
    private boolean isGlobalSyncAll = false;
    // show loading
    private AppAsyncTask appAsyncTask;
    /**
     * Most recent jobs request, replaced for each batch and cancelled in onDestroy.
     */
    private AppAsyncTask.JobsInfoTask jobsInfoTask;
    /**
     * Shows the permission explanations in onRequestPermissionsResult; nulled in onDestroy.
     */
    private AlertDialogHelper alertDialogHelper;
    /**
     * Nulled in onDestroy; every handler branch that uses it checks for null first, so messages
     * arriving after destruction skip the dialog work.
     */
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    // whether the calendar view was expanded before the search box took focus
    private boolean isCalendarViewExpand = true;
    /**
     * Only its loaded flag is read here, in initSetting, to warn when loading failed.
     */
    private RegionBoundary chinaKmlUtility;

    /**
     * Maps a marker id to its job so an info-window click can open that job. Google markers are
     * keyed by Marker.getId, OSM markers by their list index as text.
     */
    private HashMap<String, ItemJobsInfo> mMarkersHashMap;

    /**
     * Created on the main thread while the activity is constructed, so the no-argument Handler
     * binds to the main looper and every case runs there; the jobs result case moves its heavy
     * work onto a new thread.
     */
    private Handler handler = new Handler() {
        // Reset whenever a new dialog session starts, and shown as a toast at loading end only if
        // still non-empty once the dialog has closed.
        String strErrMsg = "";

        @Override
        public void handleMessage(Message paramAnonymousMessage) {
            // Final because the jobs-result thread reads it after handleMessage has returned.
            final Bundle localBundle = paramAnonymousMessage.getData();
            boolean bIsLoadMap;
            switch (paramAnonymousMessage.what) {
                // loading dialog start
                case 10101: {
                    // A missing or unknown task name maps to tc_None, so the switch and the trace
                    // below never see null.
                    AppApiUtility.AppAsyncTaskCode localAppAsyncTaskCode = null;
                    String strAsyncTask = "";
                    if (localBundle.containsKey("AsyncTask")) {
                        strAsyncTask = localBundle.getString("AsyncTask");
                        localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    String strAsyncDialogType = "";
                    if (localBundle.containsKey("AsyncDialogType"))
                        strAsyncDialogType = localBundle.getString("AsyncDialogType");

                    if (localAppAsyncTaskCode == null)
                        localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    // Despite its name, this says whether this kind of load shows a dialog at all;
                    // it stays false for codes the switch does not list.
                    bIsLoadMap = false;
                    // Records the task so the end message can remove it; the dialog is closed only
                    // once this action list is empty.
                    addListAction(strAsyncTask);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DIALOG_S_BACK.mAppAsyncTaskCode-START=" + localAppAsyncTaskCode.getCode());

                    // Screen-level and task-level codes for the same work are folded onto one task
                    // code so the dialog opened here and the one closed at the end match. Example:
                    // sc_LoadJob_refresh sets isLoadJob and is shown under tc_JobsInfoTask.
                    switch (localAppAsyncTaskCode) {
                        case sc_LoadJob_refresh:
                        case sc_LoadJob:
                        case tc_JobsInfoTask:
                            isLoadJob = true;
                            bIsLoadMap = isLoadJob;
                            localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_JobsInfoTask;
                            break;
                        case sc_Login:
                        case tc_LoginTask:
                            isLogin = true;
                            bIsLoadMap = isLogin;
                            localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_LoginTask;
                            break;
                        case sc_LoadList:
                            isLoadList = true;
                            bIsLoadMap = isLoadList;
                            break;
                        case sc_LoadMap:
                        case sc_LoadMyLocation:
                            isLoadMap = true;
                            bIsLoadMap = isLoadMap;
                            break;
                        case sc_LoadCalendar:
                            isLoadCalendar = true;
                            bIsLoadMap = isLoadCalendar;
                            break;
                        default:
                            break;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DIALOG_S_BACK.mAppAsyncTaskCode-END=" + localAppAsyncTaskCode.getCode());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DIALOG_S.isShow=" + bIsLoadMap);

                    if (rateDialog != null) {
                        // a new dialog session starts with no pending error message
                        if (!rateDialog.isDialogShowing()) strErrMsg = "";

                        // The "rate" dialog type shows a progress dialog whose value is later
                        // moved by the progress-rate messages; any other type shows a plain
                        // waiting message.
                        if (bIsLoadMap) {
                            if (strAsyncDialogType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
                                String message = getResources().getString(R.string.src_uti_msgLargeDataLoadWaiting);
                                rateDialog.showProgressDialogForCode("", localAppAsyncTaskCode, message, 0, 5);
                            } else {
                                String strMessage = getResources().getString(R.string.src_uti_msgLoadWaiting);
                                rateDialog.showDialog("", localAppAsyncTaskCode, strMessage, 0);
                            }
                        }
                    }

                    break;
                }
                // loading dialog end
                case 10102: {
                    // A missing key reads as false, as in end messages from closeLoading, so only
                    // a task that reports no network suppresses the error toast.
                    boolean bIsNoNetWork = localBundle.getBoolean("AsyncNoNetwork");
                    AppApiUtility.AppAsyncTaskCode localAppAsyncTaskCode = null;
                    String strAsyncTask = "";
                    if (localBundle.containsKey("AsyncTask")) {
                        strAsyncTask = localBundle.getString("AsyncTask");
                        localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    String strAsyncDialogType = "";
                    if (localBundle.containsKey("AsyncDialogType"))
                        strAsyncDialogType = localBundle.getString("AsyncDialogType");

                    if (localAppAsyncTaskCode == null) {
                        localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    // Mirrors addListAction in the start case; a start without a matching end
                    // leaves the dialog open.
                    removeListAction(strAsyncTask);
                    // Clears the flag set at start for the same kind of load, folding codes the
                    // same way as the start case.
                    switch (localAppAsyncTaskCode) {
                        case sc_LoadJob_refresh:
                        case sc_LoadJob:
                        case tc_JobsInfoTask:
                            isLoadJob = false;
                            localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_JobsInfoTask;
                            break;
                        case sc_Login:
                        case tc_LoginTask:
                            isLogin = false;
                            localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_LoginTask;
                            break;
                        case sc_LoadList:
                            isLoadList = false;
                            break;
                        case sc_LoadMap:
                        case sc_LoadMyLocation:
                            isLoadMap = false;
                            break;
                        case sc_LoadCalendar:
                            isLoadCalendar = false;
                            break;
                        default:
                            break;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DIALOG_E_BACK.mAppAsyncTaskCode=" + localAppAsyncTaskCode.getCode());
                    if (rateDialog != null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DIALOG_E.isSHowing=" + (isLogin || isLoadMap || isLoadJob || isLoadList || isLoadCalendar));
                        // The dialog type must match the one used at start, since a rate dialog
                        // and a plain dialog are closed by different calls.
                        if (strAsyncDialogType.equalsIgnoreCase(AppAsyncTask.emProcessDialogType.rate.name())) {
                            rateDialog.closeRateDialogForTask(localAppAsyncTaskCode);
                        } else {
                            rateDialog.closeDialogForTask(localAppAsyncTaskCode);
                        }
                        // With several loads overlapping, the dialog stays up until the last
                        // recorded action ends.
                        if (getListActionSize() == 0) rateDialog.closeDialog();
                    }

                    closeLoading();

                    // The pending error toast waits until the dialog is gone and is skipped when
                    // the task reported no network.
                    if ((!isEmptyString(strErrMsg)) && (!bIsNoNetWork) && (rateDialog != null) && (!rateDialog.isDialogShowing())) {
                        showToast(strErrMsg, Gravity.BOTTOM);
                    }
                    break;
                }
                // progress rate update
                case 10103: {
                    // Progress updates are passed on only while the dialog is tracking a rate;
                    // otherwise they are dropped.
                    int aAppAsyncTaskRate = 0;
                    AppApiUtility.AppAsyncTaskCode localAppAsyncTaskCode = null;
                    if (localBundle.containsKey("AsyncTask")) {
                        localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(localBundle.getString("AsyncTask"));
                    }
                    if (localAppAsyncTaskCode == null) {
                        localAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (localBundle.containsKey("AsyncDialogRate"))
                        aAppAsyncTaskRate = localBundle.getInt("AsyncDialogRate");

                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRateForTask(localAppAsyncTaskCode, aAppAsyncTaskRate);
                    }
                    break;
                }
                // jobs info result
                case 10040: {
                    // Handles the jobs sync result. Reading the cache file and writing the
                    // database happen on a new thread, and every view change from there is posted
                    // with runOnUiThread.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[R-5293][Android][SD-11507] JobsInfoCallback.owner=schedule_list");
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            final boolean bIsSuccess = localBundle.getBoolean("AsyncStatus");
                            final boolean bIsNoNetWork = localBundle.getBoolean("AsyncNoNetwork");
                            // Starts as the task's own error text and is overwritten along the
                            // way; whatever is left at the end is shown once as a toast.
                            String strMessage = localBundle.getString("AsyncErrMsg");
                            String strExecTime = localBundle.getString("AsyncExecTime");
                            String strInfoJobsInfo = localBundle.getString("AsyncData");

                            Intent localObject = new Intent("JobDataRefresh");
                            String sSend_job_sn = localBundle.getString("AsyncJobSn");
                            String _all_ext_info = localBundle.getString("AsyncAllExtInfo", "");
                            String _upd_last_dttm = localBundle.getString("AsyncUpdLastDttm", "");

                            InfoJobsInfo mInfoJobsInfo = null;
                            if (bIsSuccess) {
                                final String JOBINFO_FILE_START_NOTIFY_MSG = "MSG_SET_JobsInfo_BACK-0-1";
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, JOBINFO_FILE_START_NOTIFY_MSG);
                                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "strInfoJobsInfo=" + strInfoJobsInfo);
                                TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "AppUtility.CACHE_JOBINFO_FILENAME=jobinfo_schedule");
                                // the jobs info is delivered through a cache file
                                if (strInfoJobsInfo.equalsIgnoreCase("jobinfo_schedule")) {
                                    // The payload comes through a cache file only when AsyncData
                                    // equals the name getJobsInfoTask passes as its fifth
                                    // argument; the file is read and then deleted. Any other
                                    // AsyncData leaves mInfoJobsInfo null and yields the default
                                    // error.
                                    File jobInfoFileTemp = getCacheFile(schedule_list.this, "jobinfo_schedule");
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-0-2");
                                    mInfoJobsInfo = InfoJobsInfo.convStringToItem(jobInfoFileTemp);
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-0-3");
                                    jobInfoFileTemp.delete();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-0-4");
                                }

                                if (mInfoJobsInfo != null) {
                                    // Status "0" means success; "-2" leads to a new login; any
                                    // other status shows the server message or a default one.
                                    boolean isJobInfoSucc = mInfoJobsInfo.getStatus().equalsIgnoreCase("0");
                                    if (isJobInfoSucc) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-1");
                                        boolean isJobInfo;
                                        boolean baseDB_ok;

                                        // An empty job list still counts as saved, but baseDB_ok
                                        // stays false so no alarms are rewritten.
                                        if ((mInfoJobsInfo.getJobs_info() != null) && (mInfoJobsInfo.getJobs_info().size() > 0)) {
                                            isJobInfo = AppUtility.baseDBHelper.saveJobsInfo(mInfoJobsInfo.getJobs_info(), handler_JobsInfoLoad, mInfoJobsInfo.getJobs().toString());
                                            baseDB_ok = true;
                                        } else {
                                            baseDB_ok = false;
                                            isJobInfo = true;
                                        }
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-2");
                                        if (isJobInfo) {
                                            try {
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-3-0-Start");
                                                if (baseDB_ok) {
                                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-3-0-1");
                                                    // Each job's alarm is written to the database while
                                                    // a progress message goes to handler_JobsInfoLoad,
                                                    // and alarms are scheduled once after the loop. A
                                                    // failure anywhere in this block only shows a toast;
                                                    // saving customers and the rest continues.
                                                    for (int i = 0; i < mInfoJobsInfo.getJobs_info().size(); i++) {
                                                        AppUtility.sendHandlerMessage(handler_JobsInfoLoad, 3002, i, mInfoJobsInfo.getJobs_info().size(), 0.0f, 50.0f);
                                                        AppUtility.alarmUtility.updateJobAlarmDbOnly(mInfoJobsInfo.getJobs_info().get(i));
                                                    }
                                                    AppUtility.alarmUtility.scheduleAlarms();
                                                }
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-3-0-End");
                                            } catch (Exception e) {
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-3-1");
                                                showToast(getResources().getString(R.string.alarm_set_fail), Gravity.BOTTOM);
                                            }
                                            // changeLoadingMsg touches views, hence the post to
                                            // the main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    changeLoadingMsg(AppBaseActivity.LoadingMessage.msgProcessWaiting, "");
                                                }
                                            });

                                            // The flag is set only when customers were saved; the
                                            // same result later gates storing the sync time.
                                            boolean isCustInfo = AppUtility.baseDBHelper.saveCustsInfo(mInfoJobsInfo.getCusts_info());
                                            if (isCustInfo) {
                                                AppUtility.setFlag_job_show_cust_mobilephoneFinish(mContext);
                                            }
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-4");
                                            AppUtility.baseDBHelper.updateJobCustsData(mInfoJobsInfo.getCusts_info());
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-5");

                                            boolean isEqu_infos;
                                            // As with jobs, no equipment counts as success, so an
                                            // empty part never blocks storing the sync time.
                                            if ((mInfoJobsInfo.getEqu_infos() != null) && (mInfoJobsInfo.getEqu_infos().size() > 0)) {
                                                isEqu_infos = AppUtility.baseDBHelper.saveEquInfos(mInfoJobsInfo.getEqu_infos());
                                                AppUtility.baseDBHelper.updateJobEquipmentNames(mInfoJobsInfo.getEqu_infos());
                                            } else {
                                                isEqu_infos = true;
                                            }

                                            if (mInfoJobsInfo.getJobsListShowData() != null) {
                                                appMain.setParam(AppUtility.ParamKey.jobs_list_show_data_save, ItemJobsListShowData.convItemToString(mInfoJobsInfo.getJobsListShowData()), true, false);
                                            }

                                            appMain.setParam(AppUtility.ParamKey.pi_job_can_reportback_save, mInfoJobsInfo.getPi_job_can_reportback(), true, false);

                                            // Same rule for form info: saved when present, treated
                                            // as success when absent.
                                            boolean isJobFormInfo = (mInfoJobsInfo.getJobs_form_info() != null) && (mInfoJobsInfo.getJobs_form_info().size() > 0)
                                                    ? AppUtility.baseDBHelper.saveJobsFormInfo(mInfoJobsInfo.getJobs_form_info(), true) : true;
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-6");

                                            AppUtility.callBackgroundProcess.trigger(true);
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-7");

                                            // The batch control decides what comes next. Clearing
                                            // the cache applies its state and puts its token into
                                            // strMessage, later shown as a toast. Otherwise the
                                            // server time is stored as the last update time only
                                            // when no further batch is due, the batch is
                                            // cancelable, every save succeeded and sSend_job_sn is
                                            // empty; getJobsInfoTask sends that stored time on the
                                            // next incremental sync, so a partial or failed sync
                                            // does not move it forward.
                                            AppUtility.JobsInfoBatchControl mBatchControl = AppUtility.handleJobsInfoBatchControl(schedule_list.this, mInfoJobsInfo, sSend_job_sn, _all_ext_info, _upd_last_dttm);
                                            if (mBatchControl.isClearCache()) {
                                                AppUtility.applyJobsInfoBatchControlState(schedule_list.this, mBatchControl);
                                                strMessage = mBatchControl.getToken();
                                            } else if (!mBatchControl.isReloadOnResume() && mBatchControl.isCancelable() && isCustInfo && isJobFormInfo && isEqu_infos
                                                    && isEmptyString(sSend_job_sn)) {
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-sSend_job_sn=" + sSend_job_sn);
                                                String strTMT_UPDATE_TIME = mInfoJobsInfo.getServer_dttm();
                                                appMain.setParam(AppUtility.ParamKey.update_tb_task_master_time_save, strTMT_UPDATE_TIME, true, false);
                                            }

                                            String strJobsNew = "";
                                            String strDelJobSn = "";

                                            // The deletion check runs only when the job list JSON
                                            // differs from the saved copy, which is then replaced.
                                            // A full sync blanks the saved copy first, so it
                                            // counts as changed unless the new list is empty too.
                                            String strPreJobsInfo = appMain.getParam(AppUtility.ParamKey.schedule_list_jobs_savep, true);
                                            JSONArray jobsInfo = mInfoJobsInfo.getJobs();
                                            strJobsNew = jobsInfo != null ? jobsInfo.toString() : "";
                                            if (!strPreJobsInfo.equalsIgnoreCase(strJobsNew)) {
                                                strDelJobSn = AppUtility.dataprocess.getDeletedJobSn(jobsInfo);
                                                appMain.setParam(AppUtility.ParamKey.schedule_list_jobs_savep, strJobsNew, true, true);
                                            }

                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-8");
                                            // Joins the job serial numbers, each followed by
                                            // AppConfig.strDOT, so receivers know which jobs
                                            // changed. Example: jobs J1 and J2 give "J1" +
                                            // separator + "J2" + separator, trailing separator
                                            // included.
                                            if ((mInfoJobsInfo.getJobs_info() != null) && (mInfoJobsInfo.getJobs_info().size() > 0)) {
                                                String strJobSn = "";
                                                for (int i = 0; i < mInfoJobsInfo.getJobs_info().size(); i++) {
                                                    strJobSn += mInfoJobsInfo.getJobs_info().get(i).getJob_sn() + AppConfig.strDOT;
                                                }

                                                if (!strJobSn.equalsIgnoreCase(""))
                                                    localObject.putExtra("EXTRA_JOBSN", strJobSn);
                                            }

                                            if (!strDelJobSn.equalsIgnoreCase(""))
                                                localObject.putExtra("EXTRA_DEL_JOBSN", strDelJobSn);

                                            // Lets listeners tell this broadcast came from this
                                            // screen; mReflushReceiver here skips it.
                                            localObject.putExtra("BC_EXTRA_TAG", TAG);

                                            // more batches pending: request the next one and finish here
                                            if (mBatchControl.isReloadOnResume()) {
                                                // When more batches are due, the next request starts
                                                // at once with the stored update time passed through
                                                // getJobsInfoUpdLastDttmParam, and the return skips
                                                // the reload, broadcast, loading close and run-state
                                                // reset below. The loading therefore stays open
                                                // until the last batch's result reaches this case.
                                                AppUtility.applyJobsInfoBatchControlState(schedule_list.this, mBatchControl);
                                                jobsInfoTask = appAsyncTask.createJobsInfoTask(AppAsyncTask.emProcessDialogType.none);
                                                String strTMT_UPDATE_TIME_NOW = DateTimeUtility.formatDateTime(new Date());
                                                String strSyncStartDate = getSyncStartDate();
                                                String strTMT_UPDATE_TIME_PERV = appMain.getParam(AppUtility.ParamKey.update_tb_task_master_time_save, false);
                                                String strUpdLastDttm = AppUtility.getJobsInfoUpdLastDttmParam(schedule_list.this, strTMT_UPDATE_TIME_PERV, "");
                                                jobsInfoTask.execute(strTMT_UPDATE_TIME_NOW, strSyncStartDate, strUpdLastDttm, "", "jobinfo_schedule", AppUtility.getJobsInfoServerDttmEndParam(schedule_list.this, strUpdLastDttm, strTMT_UPDATE_TIME_NOW, ""), AppUtility.getJobsInfoPreBatchNumParam(schedule_list.this, ""), AppUtility.getJobsInfoAllExtInfoParam(schedule_list.this, ""));
                                                return;
                                            }
                                            // When the batch control asks to keep the data, its
                                            // state is applied and the normal finish below still
                                            // runs.
                                            if (mBatchControl.isKeepData())
                                                AppUtility.applyJobsInfoBatchControlState(schedule_list.this, mBatchControl);
                                        }

                                    } else {
                                        // Status "-2": the login loading is shown on the main
                                        // thread and a new login is started with this handler. Any
                                        // other failing status takes the server message, or a
                                        // default one when that is empty.
                                        if (mInfoJobsInfo.getStatus().equalsIgnoreCase("-2")) {
                                            // session expired, log in again
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showLoading(AppApiUtility.AppAsyncTaskCode.sc_Login);
                                                }
                                            });

                                            reLoginBack(mContext, handler);
                                        } else
                                            strMessage = (mInfoJobsInfo.getMsg().equalsIgnoreCase("")) ? getResources().getString(R.string.err_JobsInfo_default) : mInfoJobsInfo.getMsg();
                                    }
                                } else {
                                    // A result that could not be read shows the default jobs
                                    // error.
                                    strMessage = getResources().getString(R.string.err_JobsInfo_default);
                                }
                            } else {
                                // A failed task uses its own message, or the default one when that
                                // is empty.
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMessage);
                                if (strMessage.equalsIgnoreCase(""))
                                    strMessage = getResources().getString(R.string.err_JobsInfo_default);
                            }

                            // Batch progress may be discarded after an error so the next sync
                            // starts without it; AppUtility decides from the result and the serial
                            // number.
                            if (AppUtility.shouldClearJobsInfoBatchStateOnError(schedule_list.this, mInfoJobsInfo, sSend_job_sn)) {
                                AppUtility.clearJobSyncBatchState(schedule_list.this);
                            }

                            // strMessage can hold the batch token, a server error or a default
                            // error; nothing is shown when it is empty or the network was missing.
                            if (!strMessage.equalsIgnoreCase("") && (!bIsNoNetWork))
                                showToast(strMessage, Gravity.BOTTOM);

                            // The day is reloaded with new counts on every outcome, so the list
                            // reflects whatever reached the database.
                            if (calendarViewM != null)
                                refresh(calendarViewM.getSelectedDayInfo(), true);

                            // Set again because the failure paths never reach the first putExtra.
                            localObject.putExtra("BC_EXTRA_TAG", TAG);
                            AppBroadcast.sendAppBroadcast(mContext, localObject);

                            // The close code matches the one getJobsInfoTask opened with: a full
                            // sync used sc_LoadJob_refresh and its rate dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isGlobalSyncAll)
                                        closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadJob_refresh);
                                    else
                                        closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadJob);
                                }
                            });

                            // Runs on every path except the one that requests another batch, so
                            // the running state stays set across batches.
                            setIsRunJobInfoRefresh(false);
                        }
                    };

                    thread.start();
                    break;
                }
                // re-login result
                case 10002: {
                    // Handles the result of the new login started from the jobs result case.
                    boolean bIsSuccess = localBundle.getBoolean("AsyncStatus");
                    localBundle.getBoolean("AsyncNoNetwork");
                    String strMessage = localBundle.getString("AsyncErrMsg");
                    String strInfoJobsInfo = localBundle.getString("AsyncData");

                    // AsyncData holds the login reply here.
                    InfoLoginApp mInfoLoginApp = InfoLoginApp.convStringToItem(strInfoJobsInfo);

                    // isReLoad becomes true only when the login reply itself has status "-2".
                    boolean isReLoad = false;
                    setIsRunReLogin(false);
                    if (bIsSuccess) {
                        if (mInfoLoginApp != null) {
                            if (mInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(mInfoLoginApp);
                                setCanAttachFileFlag(mInfoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                isReLoad = mInfoLoginApp.getStatus().equalsIgnoreCase("-2");
                                strMessage = isEmptyString(mInfoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : mInfoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMessage);
                            strMessage = (strMessage.equalsIgnoreCase("")) ? getResources().getString(R.string.err_LOGIN_default) : strMessage;
                        }
                    }

                    // Only a login with no message and no "-2" status reloads the day and tells
                    // other screens; otherwise startLogin gets the message, the reload flag and
                    // the raw reply.
                    if ((!isReLoad) && (strMessage.equalsIgnoreCase(""))) {
                        refresh(calendarViewM.getSelectedDayInfo(), true);
                        Intent localIntent = new Intent("JobDataRefresh");
                        localIntent.putExtra("BC_EXTRA_TAG", TAG);
                        AppBroadcast.sendAppBroadcast(mContext, localIntent);
                    } else
                        startLogin(mContext, strMessage, isReLoad, strInfoJobsInfo);

                    // Matches the sc_Login loading shown before the login began.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading(AppApiUtility.AppAsyncTaskCode.sc_Login);
                        }
                    });
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * Shared click handler; other methods also call it directly with btnFindClose to close the
     * search bar and clear the query.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                    // The left head-bar button opens ScheduleJobAskInfo through mGetResult.
                    case R.id.include_head_bar_rlLeft:
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(mContext, ScheduleJobAskInfo.class);
                        mGetResult.launch(intent);
                        break;
                    // The right head-bar button opens or closes the drawer, which sits at the end
                    // edge.
                    case R.id.include_head_bar_rlRight:
                        if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                            drawer_layout.closeDrawer(GravityCompat.END);
                        } else {
                            drawer_layout.openDrawer(GravityCompat.END);
                        }
                        break;
                    case R.id.schedule_list_btnFindClose:
                        toggle(false);
                        // Submitting an empty query also fires onQueryTextChange with "", which
                        // clears the adapter filter and nowFilterText.
                        schSearch.setQuery("", true);
                        break;
                    case R.id.schedule_list_ivAdd:
                        createFloatBtnListDialog();
                        break;
                }
            }
        }
    };
    /**
     * List dialog of add actions; kept so it can be dismissed on selection and so a second one is
     * not opened while it shows.
     */
    private Dialog alertdig;
    /**
     * Receives the list dialog's events: 2004 dismisses it, and 2001 carries the chosen item,
     * whose key is a DrawerItem index, routed to triggerDrawerItem like a drawer choice.
     */
    private Handler handler_Dialog_float_btn_list = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hideSoftInputWindow();
            Bundle localBundle = message.getData();

            ItemListData itemListData;
            switch (message.what) {
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                // an item of the list dialog was selected
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    itemListData = ItemListData.convStringToItem(localBundle.getString("data"));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemListData.getKey = " + itemListData.getKey());
                    // Keys are built by addNavView from DrawerItem indexes, so parseInt succeeds
                    // for items made there.
                    triggerDrawerItem(Integer.parseInt(itemListData.getKey()));
                    break;
            }
        }
    };

    /**
     * Registered in a field initializer, before the activity is created, as the Activity Result
     * API requires; the callback only traces the result.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
                }
            });

    /**
     * Returning true consumes the click, so the map's default camera move on marker click does not
     * happen; only the info window opens.
     */
    private GoogleMap.OnMarkerClickListener gmapListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();
            return true;
        }
    };
    /**
     * "JobDataRefresh" from another screen reloads the selected day unless a list load is running;
     * "JobRefresh" starts an incremental sync when setJobInfoRefreshIsRunning returns true.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.intent.getAction=" + intent.getAction());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.isLoadList=" + isLoadList);

            if ("JobDataRefresh".equals(intent.getAction()) && (isLoadList == false)) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.refresh");
                // ignore broadcasts sent by this screen itself
                if (intent.hasExtra("BC_EXTRA_TAG")) {
                    // This screen's own broadcasts are skipped because the code sending them has
                    // already reloaded the day.
                    if (intent.getStringExtra("BC_EXTRA_TAG").equalsIgnoreCase(TAG))
                        return;
                }
                if (calendarViewM != null) {
                    refresh(calendarViewM.getSelectedDayInfo(), true);
                }
            } else if ("JobRefresh".equals(intent.getAction())) {
                if (setJobInfoRefreshIsRunning()) {
                    getJobsInfoTask(false);
                }
            }
        }
    };
    /**
     * On closing, the search bar is hidden only after the slide ends; opening makes it visible in
     * toggle before the animation runs.
     */
    Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationStart");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationEnd");
            if (isOpen == false) {
                llSearch.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Helpers are created before the receiver is registered and before any sync can post to
        // the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_list_main);
        mContext = this;
        appMain = (AppMain) this.getApplicationContext();
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);
        chinaKmlUtility = new RegionBoundary(this);

        intent = this.getIntent();
        initHeadBar(objectClickListener, R.string.schedule_Title, false, true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("JobDataRefresh");
        intentFilter.addAction("JobRefresh");
        // From API 33 registration takes an export flag; RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, intentFilter);
        }
        // The setting must be a numeric string; 1 selects the osmdroid map, any other number
        // Google Maps.
        int iVisitMapType = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false));
        if (iVisitMapType == 1) isOSMMap = true;

        // restore the last display mode
        String strShowType = appMain.getParam(AppUtility.ParamKey.schedule_list_showtype_save, false);
        // The saved value is an enum name written with name(), so valueOf reads it back; empty
        // means list mode.
        showType = isEmptyString(strShowType) ? ListShowType.show_list : ListShowType.valueOf(strShowType);

        if (showType == ListShowType.show_map_satellite)
            isSwitchDefault = true;
        else
            isSwitchDefault = false;
        // the map needs location permissions
        if (isMapMode()) {
            // In map mode, missing location permissions are requested with code 130 and startup
            // stops here; onRequestPermissionsResult continues it, falling back to list mode on
            // denial.
            List<String> permissionsList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!permissionsList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 130);
                return;
            }
        }
        initSetting();
    }

    /**
     * Order matters: initItem starts the first sync, setView creates the calendar and map views
     * that later reloads use, setListener attaches to those views, and initData builds the drawer.
     * It runs again after permission results and request code 1000, creating a new calendar view
     * each time.
     */
    private void initSetting() {
        // A failed boundary load only warns; isFinish is false so the screen stays open.
        if (chinaKmlUtility.loaded == false)
            showMessage(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.map_msg_err_load_kml_fail), false);
        initItem();
        setView();
        setListener();
        initData();
    }

    private void initItem() {
        // A fresh marker table per setup; both map drawers expect it to be non-null.
        mMarkersHashMap = new HashMap<String, ItemJobsInfo>();
        // showType is read again because the permission flow may have switched it to list mode
        // after onCreate read it.
        String strShowType = appMain.getParam(AppUtility.ParamKey.schedule_list_showtype_save, false);
        if (isEmptyString(strShowType))
            showType = ListShowType.show_list;
        else {
            showType = ListShowType.valueOf(strShowType);
            if (showType == ListShowType.show_map_satellite)
                isSwitchDefault = true;
            else
                isSwitchDefault = false;
        }
        // The warning is deferred to the first refresh, which shows it once.
        if (isMapMode() && !McpUtility.isLocationEnabled(this)) isShowNoGPS = true;
        // Starts an incremental sync; its result later reloads the day.
        getJobsInfoTask(false);
    }

    private void setView() {
        drawer_layout = (DrawerLayout) findViewById(R.id.schedule_list_main_drawer_layout);
        nav_view = (NavigationView) findViewById(R.id.schedule_list_main_nav_view);

        View header = nav_view.getHeaderView(0);
        //set header
        nav_header_title = (TextView) header.findViewById(R.id.message_list_nav_header_title);
        nav_header_subtitle = (TextView) header.findViewById(R.id.message_list_nav_header_subtitle);

        // The calendar is created in code; every reload reads the selected day from this instance.
        calendarViewM = new CalendarView(this);
        llList = (LinearLayout) findViewById(R.id.schedule_list_llList);

        llSearch = (LinearLayout) findViewById(R.id.schedule_list_llSearch);
        schSearch = (SearchView) findViewById(R.id.schedule_list_schSearch);
        btnFindClose = (Button) findViewById(R.id.schedule_list_btnFindClose);
        lvListData = (ListView) findViewById(R.id.schedule_list_lvListData);

        flMap = (FrameLayout) findViewById(R.id.schedule_list_flMap);
        cbMapMode = (CheckBox) findViewById(R.id.schedule_list_cbMapMode);
        ivAdd = (ImageView) findViewById(R.id.schedule_list_ivAdd);
        llOSMMap = (LinearLayout) findViewById(R.id.schedule_list_llOSMMap);
        llMap = (LinearLayout) findViewById(R.id.schedule_list_llMap);
        tvMapCopyRight = (TextView) findViewById(R.id.schedule_list_tvMapCopyRight);
        tvMapCopyRight.setVisibility(View.GONE);

        setMapView();

        // isOpen follows the layout's initial visibility so toggle(false) only animates when the
        // bar was laid out visible.
        isOpen = !(llSearch.getVisibility() == View.GONE);
        toggle(false);
        schSearch.setQuery("", true);

        // Finds the SearchView's internal text field by the framework id
        // "android:id/search_src_text" to restyle it.
        int searchTextViewId = schSearch.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) schSearch.findViewById(searchTextViewId);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        textView.setHintTextColor(Color.GRAY);
        textView.setPadding(2, 2, 2, 2);
        // let the search hint wrap inside the search widget
        schSearch.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams) textView.getLayoutParams();
        LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);
        // The text field takes the full width with weight 1 so a long hint wraps instead of being
        // cut.
        textView.setLayoutParams(lpTextView);

        // The calendar's manage button appears only with the job_qry_others permission.
        if (isUserPermissionEnable(ItemPermission.PermissionKey.job_qry_others))
            calendarViewM.setManageVisibility(View.VISIBLE);
        else
            calendarViewM.setManageVisibility(View.GONE);

        setMenuBar(mContext, sNowNodeCode, false);
    }

    /**
     * Nothing happens in list mode. For osmdroid an existing controller is reused with its markers
     * cleared, else a MapView and controller are created once; for Google Maps the map arrives
     * later in onMapReady, so mMap may still be null when data is first drawn.
     */
    private void setMapView() {
        if (isMapMode()) {
            cbMapMode.setChecked(isSwitchDefault);
            if (isOSMMap) {
                llOSMMap = (LinearLayout) findViewById(R.id.schedule_list_llOSMMap);
                tvMapCopyRight.setVisibility(View.VISIBLE);
                if (mOSMMapController != null)
                    mOSMMapController.clearAllMarkers();
                else {
                    mOSMMapView = new MapView(mContext);
                    mOSMMapView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    llOSMMap.addView(mOSMMapView);
                    mOSMMapController = new OSMMapController(mContext, mOSMMapView, null);
                }
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "include - bastogne_showmap");
                SupportMapFragment smapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_map_map);
                smapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * The argument picks normal view: true gives show_map, false show_map_satellite, and the
     * choice is saved. Callers pass the negated satellite state, so a checked box passes false and
     * gives satellite.
     */
    private void setMapViewType(boolean isListShow) {
        if (isListShow)
            showType = ListShowType.show_map;
        else
            showType = ListShowType.show_map_satellite;
        appMain.setParam(AppUtility.ParamKey.schedule_list_showtype_save, showType.name(), true, false);
    }

    /**
     * Runs again from onMapReady; setter-style listeners replace the ones set before, and
     * setMapListener then attaches the Google map listeners it skipped while mMap was null.
     */
    private void setListener() {
        btnFindClose.setOnClickListener(objectClickListener);
        ivAdd.setOnClickListener(objectClickListener);
        cbMapMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cbMapMode - onCheckedChanged");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cbMapMode - onCheckedChanged.isChecked=" + arg1);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cbMapMode - onCheckedChanged.isSwitchDefault=" + isSwitchDefault);
                if (arg1 == isSwitchDefault)
                    return;
                // The new mode is saved before the map type changes, so it survives a restart.
                isSwitchDefault = arg1;
                setMapViewType(!isSwitchDefault);
                if (isSwitchDefault) {
                    if (isOSMMap)
                        mOSMMapController.showSatellite(true);
                    else
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    if (isOSMMap)
                        mOSMMapController.showSatellite(false);
                    else
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        calendarViewM.setCallback(new CalendarAdapter.CalendarListener() {
            @Override
            public void onSelectItemClick() {
                // Picking a day closes the search bar, drops the saved camera so the map fits the
                // new day's markers, and reloads without recounting the calendar.
                objectClickListener.onClick(btnFindClose);
                nowCameraPosition = null;
                refresh(calendarViewM.getSelectedDayInfo(), false);
            }

            @Override
            public void onCalendarExpand(boolean isExpand) {
                if (isExpand) {
                    if (schSearch != null)
                        schSearch.clearFocus();
                }
            }

            @Override
            public void onClickSortButton(CalendarDayInfo sel_CalendarDayInfo) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_SORT_DATE", sel_CalendarDayInfo.getDate());
                bundle.putString("BUNDLE_NODE_CODE", sNowNodeCode);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.setClass(schedule_list.this, schedule_sort_list.class);
                startActivityForResult(intent, 180);
            }

            @Override
            public void onSetCount(final List<CalendarDayInfo> vCalendarDayInfo) {
                // Counts are computed off the main thread with the loading shown; a null list is
                // ignored and shows no loading.
                if (vCalendarDayInfo != null) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadCalendar);
                                }
                            });

                            for (int i = 0; i < vCalendarDayInfo.size(); i++) {
                                CalendarDayInfo ci = vCalendarDayInfo.get(i);
                                String datematch = ci.getDate();
                                int circle_value = 0;
                                int ret_jobInfo = 0;
                                if ((datematch != null)) {
                                    // Finished jobs are counted only when the day has no other
                                    // jobs, so a dot can appear without a number. Example: 0 jobs
                                    // and 3 finished give a dot and an empty badge; 120 jobs give
                                    // a dot and "99+"; 42 give "42".
                                    circle_value = AppUtility.baseDBHelper.countJobsInfo(datematch);
                                    if (circle_value <= 0)
                                        ret_jobInfo = AppUtility.baseDBHelper.countFinishJobs(datematch);
                                }

                                if (circle_value > 0 || ret_jobInfo > 0) {
                                    ci.setIsShowDot(true);
                                } else ci.setIsShowDot(false);

                                if (circle_value > 0) {
                                    if (circle_value < 100)
                                        ci.setCircleTag(String.valueOf(circle_value));
                                    else
                                        ci.setCircleTag("99+");
                                } else
                                    ci.setCircleTag("");
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The calendar is redrawn once after all days are set, then
                                    // the loading is closed.
                                    calendarViewM.refresh();
                                    closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadCalendar);
                                }
                            });
                        }
                    };

                    thread.start();
                }
            }

            @Override
            public void onClickSchSearch(CalendarDayInfo sel_CalendarDayInfo) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClickSchSearch" + "().sel_CalendarDayInfo: " +
                        CalendarDayInfo.convItemToString(sel_CalendarDayInfo));
                // Opens the advanced query for the selected day with request code 212.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_P_QUERY_DATE, sel_CalendarDayInfo.getDate());
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.setClass(schedule_list.this, ScheduleAdvancedQuery.class);
                startActivityForResult(intent, 212);
            }

            @Override
            public void onClickManageButton(CalendarDayInfo sel_CalendarDayInfo) {
                // Opens the manage screen for the selected day with request code 210.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_P_QUERY_DATE, sel_CalendarDayInfo.getDate());
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.setClass(schedule_list.this, ScheduleManage.class);
                startActivityForResult(intent, 210);
            }
        });

        lvListData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onScrollStateChanged.scrollState=" + scrollState);
                // 1 is SCROLL_STATE_TOUCH_SCROLL: a new drag resets the measured shift and time. 0
                // is SCROLL_STATE_IDLE: all gesture state resets and the start point may be
                // captured again.
                if (scrollState == 1) {
                    iShiftY = 0;
                    iWaitTime = 0;
                }

                if (scrollState == 0) {
                    isCatchXY = true;
                    iStartY = 0;
                    iShiftY = 0;
                    iStartTime = 0;
                    iWaitTime = 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Kept for the touch listener, which only reacts when the first visible row is 0.
                lastposition = firstVisibleItem;
            }
        });

        // pulling down at the top of the list opens the search bar
        lvListData.setOnTouchListener(new View.OnTouchListener() {
            // At the top of the list the first move records the start point and time; later moves
            // open the bar once the finger has gone more than 10 pixels down after more than 50
            // ms. Example: start at y=200, time 1000; a move at y=215, time 1080 gives shift 15
            // and wait 80, so the bar opens. A two-finger move opens it at once.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnTouchListener");
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACTION_MOVE.event.getPointerCount=" + event.getPointerCount());
                    if ((lastposition == 0) && (isCatchXY)) {
                        isCatchXY = false;
                        iStartY = (int) event.getY();
                        iStartTime = (int) event.getEventTime();
                    }

                    if ((event.getPointerCount() > 1) && (isOpen == false)) {
                        toggle(true);
                    } else {
                        if ((lastposition == 0) && (iStartY > 0) && (iStartTime > 0)) {
                            iShiftY = (int) (event.getY() - iStartY);
                            iWaitTime = (int) (event.getEventTime() - iStartTime);
                            if ((iShiftY > 10) && (iWaitTime > 50)) {
                                toggle(true);
                            }
                        }
                    }
                }
                // Returning false lets the list keep scrolling normally.
                return false;
            }
        });

        schSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard; filtering already happened as the text
                // changed.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "submit:" + s);
                hideSoftInputWindow();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onQueryTextChange:" + s);
                // The adapter may not exist before the first showData; the text is still stored
                // and applied then.
                if (aList_data != null)
                    aList_data.filter(s);
                nowFilterText = s;
                return false;
            }
        });
        schSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFocusChange:" + hasFocus);
                if (hasFocus) {
                    // The calendar's earlier expansion is saved here and restored when the bar
                    // closes.
                    setCalendarViewExpand(false);
                }
            }
        });
        setMapListener();
    }

    /**
     * Called on every refresh. The map in use is cleared of markers and location tracking restarts
     * when either location permission is granted; the resulting fix redraws the current-location
     * marker and may move the camera.
     */
    private void initGPSLocation() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initGPSLocation");
        if (isMapMode()) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initGPSLocation.isMapMode");
            if (isOSMMap) {
                if (mOSMMapController != null) {
                    mOSMMapController.clearAllMarkers();
                    // The cleared marker is forgotten so postMyMarkInOSMMap does not try to remove
                    // it again.
                    myOSMMarker = null;
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                        mOSMMapController.resumeLocation();
                }
            } else {
                if (mMap != null) {
                    mMap.clear();
                    // Enabling the my-location layer makes the OnMyLocationChangeListener fire;
                    // that listener turns the layer off after its first fix, so each refresh takes
                    // one fix.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        if (!mMap.isMyLocationEnabled())
                            mMap.setMyLocationEnabled(true);
                }
            }
        }
    }

    /**
     * Called from onDestroy; stops tracking only for the map engine in use.
     */
    private void stopGpsLocation() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "stopGpsLocation");
        if (isMapMode()) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "stopGpsLocation.isMapMode");
            if (isOSMMap) {
                if (mOSMMapController != null)
                    mOSMMapController.stopLocation();
            } else {
                if (mMap != null) {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        mMap.setMyLocationEnabled(false);
                }
            }
        }

    }

    private void initData() {
        // Builds the drawer menu from every item the user may use, including mode, refresh and
        // help.
        addNavView(false, false);
        updateAddButtonVisibility();
        // Layout is forced left-to-right whatever the locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The header shows the department name as title and the account name as subtitle.
        String strAccountName = appMain.getParam(AppUtility.ParamKey.setting_login_username_savep, true);
        String strUserName = appMain.getParam(AppUtility.ParamKey.setting_login_user_deptname_savep, true);
        nav_header_title.setText(strUserName);
        nav_header_subtitle.setText(strAccountName);
        drawer_layout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // hide the keyboard
                hideSoftInputWindow();
            }
        });
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Menu item ids are DrawerItem indexes, so the id goes straight to
                // triggerDrawerItem; returning false leaves no item marked as selected.
                drawer_layout.closeDrawer(GravityCompat.END);
                int id = menuItem.getItemId();
                triggerDrawerItem(id);
                return false;
            }
        });
    }

    /**
     * With the osmdroid setting no Play services are needed; otherwise the map is ready only when
     * Google Play services are available, and a message is shown when they are not.
     */
    private boolean isMapReady() {
        boolean isReady = false;
        if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1)
            return true;
        if (appMain.systemSettings.isGooglePlayServicesAvailable(mContext))
            isReady = true;
        else
            showGooglePlayMissingMessage(this, false);
        return isReady;
    }

    private boolean isMapMode() {
        return ((showType == ListShowType.show_map) || (showType == ListShowType.show_map_satellite));
    }

    /**
     * Shared by the drawer and the add dialog; ids are compared with DrawerItem indexes. Switching
     * to map mode needs location permissions, requested with 6001 and continued in
     * onRequestPermissionsResult, and then a ready map, else list mode is kept.
     */
    private void triggerDrawerItem(int id) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "triggerDrawerItem(" + id +")");
        if (id == DrawerItem.listMode.getIndex()) {
            showType = ListShowType.show_list;
            appMain.setParam(AppUtility.ParamKey.schedule_list_showtype_save, showType.name(), true, false);
            objectClickListener.onClick(btnFindClose);
            // Redraws from the jobs already in alTrack_data; no database read happens.
            showData(calendarViewM.getSelectedDayInfo().getDate());
        } else if (id == DrawerItem.mapMode.getIndex()) {
            if (checkSelfPermission_WithMap()) {
                if (isMapReady()) setShowListMap();
                else setShowListType();
            } else {
                List<String> permissionsList = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (!permissionsList.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 6001);
                    return;
                }
            }
        } else if (id == DrawerItem.refresh.getIndex()) {
            // The refresh item runs a full sync.
            getJobsInfoTask(true);
        } else if (id == DrawerItem.addJob.getIndex()) {
            // The three add items differ only in JobType; each passes the selected date as default
            // date and as query date and uses request code 130.
            String strDefDate = calendarViewM.getSelectedDayInfo().getDate();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_DEF_DATE", strDefDate);
            bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.JOB.getCode());
            bundle.putString(BUNDLE_P_QUERY_DATE, calendarViewM.getSelectedDayInfo().getDate());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mContext, schedule_jobadd.class);
            startActivityForResult(intent, 130);
        } else if (id == DrawerItem.addEqu.getIndex()) {
            String strDefDate = calendarViewM.getSelectedDayInfo().getDate();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_DEF_DATE", strDefDate);
            bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.EQU.getCode());
            bundle.putString(BUNDLE_P_QUERY_DATE, calendarViewM.getSelectedDayInfo().getDate());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mContext, schedule_jobadd.class);
            startActivityForResult(intent, 130);
        } else if (id == DrawerItem.addPi.getIndex()) {
            String strDefDate = calendarViewM.getSelectedDayInfo().getDate();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_DEF_DATE", strDefDate);
            bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.PI.getCode());
            bundle.putString(BUNDLE_P_QUERY_DATE, calendarViewM.getSelectedDayInfo().getDate());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mContext, schedule_jobadd.class);
            startActivityForResult(intent, 130);
        } else if (id == DrawerItem.help.getIndex()) {
            showHelp(AppUtility.emHelpType.JobSchedule);
        } else if (id == DrawerItem.addQR.getIndex()) {
            // Needs the camera permission, which showQRcodeScan requests itself.
            showQRcodeScan();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If showMap ran before this, postMarkInGoogleMap found mMap null and drew nothing; the
        // next reload draws the markers.
        mMap = googleMap;
        // Check if we were successful in obtaining the map.
        if (mMap != null) {
            // Built-in location button, zoom buttons and toolbar are turned off; pinch zoom stays.
            mMap.clear();
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);

            // Running setListener again attaches the location and marker listeners to the map that
            // now exists.
            setListener();
            mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
            if (showType == ListShowType.show_map_satellite)
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            else mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Returning null from getInfoWindow keeps the default frame and only supplies its contents;
     * title and snippet rows are hidden when empty. Job snippets hold the customer name and
     * location on two lines.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            //Use default info window
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            //Inflate the layout for the info window, title and snippet.
            View infoWindow = getLayoutInflater().inflate(R.layout.fragment_map_infowindow, null);
            TextView title = ((TextView) infoWindow.findViewById(R.id.fragment_map_infowindow_tvTitle));
            if (marker.getTitle() != null && !marker.getTitle().equalsIgnoreCase("")) {
                title.setVisibility(View.VISIBLE);
                title.setText(marker.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            TextView snippet = ((TextView) infoWindow.findViewById(R.id.fragment_map_infowindow_tvSnippet));
            if (marker.getSnippet() != null && !marker.getSnippet().equalsIgnoreCase("")) {
                snippet.setVisibility(View.VISIBLE);
                snippet.setText(marker.getSnippet());
            } else {
                snippet.setVisibility(View.GONE);
            }
            return infoWindow;
        }
    }

    /**
     * Attaches listeners for whichever map object exists; both sets are attached if both exist.
     */
    private void setMapListener() {
        if (mMap != null) {
            // On the first fix the layer is switched off, the position becomes both myLatLng and
            // locationDefault and is saved, and the camera is moved. showLoading sets isLoadMap at
            // once, which callMoveCamera requires, and callMoveCamera closes that loading.
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(android.location.Location arg0) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMap.setOnMyLocationChangeListener");

                    // setMyLocationEnabled needs a location permission, so without either one the
                    // fix is ignored.
                    if (ContextCompat.checkSelfPermission(schedule_list.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(schedule_list.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        return;
                    mMap.setMyLocationEnabled(false);
                    locationDefault = new LatLng(arg0.getLatitude(), arg0.getLongitude());
                    myLatLng = locationDefault;
                    // remember the last known position
                    appMain.setParam(AppUtility.ParamKey.schedule_list_pre_lat_save, String.valueOf(arg0.getLatitude()), true, false);
                    appMain.setParam(AppUtility.ParamKey.schedule_list_pre_lng_save, String.valueOf(arg0.getLongitude()), true, false);
                    showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMap);
                    callMoveCamera();
                }
            });
            mMap.setOnMarkerClickListener(gmapListener);
        }
        if (mOSMMapView != null && mOSMMapController != null) {
            // The location listener is made once and passed to initMap; later calls only switch
            // satellite view.
            if (mOSMMapControllerLocationListener == null) {
                mOSMMapControllerLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "locationOSMListener.onLocationChanged");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "location.getTime=" + location.getTime());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "location.getProvider=" + location.getProvider());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "location.getAccuracy=" + location.getAccuracy());
                        if (mOSMMapController == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceiveLocation exit");
                            return;
                        }
                        // An accepted fix stops updates, is saved as the last position and redrawn
                        // as the current-location marker; a rejected fix keeps updates running and
                        // is counted.
                        if (mOSMMapController.handleLocation(location, 1)) {
                            if (ContextCompat.checkSelfPermission(schedule_list.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(schedule_list.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                                return;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onLocationChanged");
                            mOSMMapController.stopLocation();
                            myLocationOSM = location;
                            showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMyLocation);
                            LatLng latLng = new LatLng(myLocationOSM.getLatitude(), myLocationOSM.getLongitude());
                            // remember the last known position
                            appMain.setParam(AppUtility.ParamKey.schedule_list_pre_lat_save, String.valueOf(latLng.latitude), true, false);
                            appMain.setParam(AppUtility.ParamKey.schedule_list_pre_lng_save, String.valueOf(latLng.longitude), true, false);
                            locationDefault = new LatLng(location.getLatitude(), location.getLongitude());
                            myLatLng = locationDefault;
                            postMyMarkInOSMMap(myLatLng);
                            closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMyLocation);

                        } else {
                            iCountReLoadMapWaitTime++;
                        }
                    }
                };
                if (showType == ListShowType.show_map_satellite)
                    mOSMMapController.initMap(mOSMMapControllerLocationListener, true);
                else
                    mOSMMapController.initMap(mOSMMapControllerLocationListener, false);
            } else {
                if (showType == ListShowType.show_map_satellite)
                    mOSMMapController.showSatellite(true);
                else mOSMMapController.showSatellite(false);
            }
            // the map event listener is registered only once
            if (mOSMMapControllerCallback == null) {
                // Clicking a marker's info window looks its id up in mMarkersHashMap and opens
                // that job; ids with no entry are ignored, and a map click closes all info
                // windows.
                mOSMMapControllerCallback = new OSMMapController.MapEventListener() {
                    @Override
                    public void onMapClick(GeoPoint point) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setCallback.onMapClick");
                        if (mOSMMapController != null)
                            mOSMMapController.closeAllInfoWindows();
                    }

                    @Override
                    public void onMarkerClick(String markerId) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setCallback.onMarkerClick.markerId=" + markerId);
                    }

                    @Override
                    public void onInfoWindowOpen(String markerId) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onInfoWindowOpen.markerId=" + markerId);
                    }

                    @Override
                    public void onInfoWindowClick(String markerId) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onInfoWindowClick.markerId=" + markerId);
                        if (mMarkersHashMap != null) {
                            if (mMarkersHashMap.containsKey(markerId)) {
                                ItemJobsInfo _ItemJobsInfo = mMarkersHashMap.get(markerId);
                                if (_ItemJobsInfo != null) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BUNDLE_JOBSN", _ItemJobsInfo.getJob_sn());
                                    intent.putExtras(bundle);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(mContext, schedule_detail.class);
                                    // Request code 130 makes onActivityResult reload the day on
                                    // return.
                                    startActivityForResult(intent, 130);
                                }
                            }
                        }
                    }

                    @Override
                    public void onInfoWindowClose() {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onInfoWindowClose=");
                    }

                };
                mOSMMapController.setEventListener(mOSMMapControllerCallback);
            }
        }
    }

    /**
     * Saves the current expansion before applying the new one; setCalendarViewExpandRecover
     * restores it when the search bar closes. A second call before that restore overwrites the
     * saved state with the current one.
     */
    private void setCalendarViewExpand(boolean isEnable) {
        isCalendarViewExpand = calendarViewM.isExpanded();
        calendarViewM.setExpanded(isEnable);
    }

    private void setCalendarViewExpandRecover() {
        calendarViewM.setExpanded(isCalendarViewExpand);
    }

    /**
     * Reloads the selected day. The worker posts the loading start and optional recount, then
     * clears the list adapter and restarts location, then reads and sorts the day's jobs under the
     * alTrack_data lock and posts showData and the loading close; runOnUiThread from this worker
     * queues them in that order.
     */
    private void refresh(final CalendarDayInfo calendarDayInfo, final boolean isRecount) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "calendarDayInfo.getDate()=" + calendarDayInfo.getDate());
        // The no-GPS warning is shown at most once.
        if (isShowNoGPS) {
            isShowNoGPS = false;
            showMessage(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.map_msg_err_noGPS));
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadList);
                        if (isRecount) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".refresh", "refreshCount");
                            calendarViewM.refreshCount();
                        }
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is detached before alTrack_data is cleared so the list does
                        // not draw a list that is changing.
                        lvListData.setAdapter(null);
                        initGPSLocation();
                    }
                });
                synchronized (alTrack_data) {
                    alTrack_data.clear();
                    if (mlstItemJobsInfo != null)
                        mlstItemJobsInfo.clear();
                    else
                        mlstItemJobsInfo = new ArrayList<>();
                    List list = AppUtility.baseDBHelper.listTaskMasterDataSimple(calendarDayInfo.getDate());
                    // The sorted list replaces mlstItemJobsInfo; a null result leaves alTrack_data
                    // empty.
                    mlstItemJobsInfo = ScheduleUtility.sortMsgListData(mContext, list);
                    if (mlstItemJobsInfo != null)
                        alTrack_data.addAll(mlstItemJobsInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showData(calendarDayInfo.getDate());
                            closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadList);
                        }
                    });
                }
            }
        };

        thread.start();
    }

    /**
     * List mode hides both map containers and builds a new adapter over alTrack_data with the
     * saved list display settings, the priority and undone-group permissions and the current
     * filter. Map mode syncs the checkbox to the mode and redraws the markers.
     */
    public void showData(String strDate) {
        switch (showType) {
            case show_list:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showData", "show_list");
                flMap.setVisibility(View.GONE);
                if (isOSMMap)
                    llOSMMap.setVisibility(View.GONE);
                else
                    llMap.setVisibility(View.GONE);
                llList.setVisibility(View.VISIBLE);
                ItemJobsListShowData mItemJobsListShowData = ItemJobsListShowData.convStringToItem(appMain.getParam(AppUtility.ParamKey.jobs_list_show_data_save, false));
                boolean isShowPriority = isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority);
                boolean isjob_list_group_show_undone = isUserPermissionEnable(ItemPermission.PermissionKey.job_list_group_show_undone);
                aList_data = new schedule_list_Adapter(mContext, alTrack_data, strDate, mItemJobsListShowData, isShowPriority, isjob_list_group_show_undone);
                if (!nowFilterText.equalsIgnoreCase(""))
                    aList_data.filter(nowFilterText);
                lvListData.setAdapter(aList_data);
                break;
            case show_map:
            case show_map_satellite:
                llList.setVisibility(View.GONE);
                flMap.setVisibility(View.VISIBLE);
                if (showType == ListShowType.show_map_satellite)
                    cbMapMode.setChecked(true);
                else
                    cbMapMode.setChecked(false);
                if (isOSMMap)
                    llOSMMap.setVisibility(View.VISIBLE);
                else
                    llMap.setVisibility(View.VISIBLE);
                showMap(alTrack_data);
                break;
        }
    }

    /**
     * Fallback to list mode; the choice is saved and the search bar closed before redrawing.
     */
    private void setShowListType() {
        showType = ListShowType.show_list;
        appMain.setParam(AppUtility.ParamKey.schedule_list_showtype_save, showType.name(), true, false);
        objectClickListener.onClick(btnFindClose);
        showData(calendarViewM.getSelectedDayInfo().getDate());
    }

    private void setShowListMap() {
        // An unchecked box gives show_map, a checked one satellite. The map view and its listeners
        // are set up before showData so the markers have a map to go on.
        setMapViewType(cbMapMode.isChecked() == false);
        objectClickListener.onClick(btnFindClose);
        setMapView();
        setMapListener();
        showData(calendarViewM.getSelectedDayInfo().getDate());
        if (!McpUtility.isLocationEnabled(this)) {
            showMessage(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.map_msg_err_noGPS));
        }
    }

    /**
     * Hides the bar at once, without animation and without restoring the calendar.
     */
    public void toggleClose() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggleClose");
        isOpen = false;
        llSearch.setVisibility(View.GONE);
    }

    /**
     * Slides the list by the search bar's height: opening from minus the height to 0 with the bar
     * shown at once, closing upward for 500 ms with the bar hidden by collapseListener at the end.
     * Closing also restores the calendar expansion saved on search focus.
     */
    public void toggle(boolean blnOpen) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.blnOpen=" + blnOpen);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.isOpen=" + isOpen);
        if (isOpen != blnOpen) {
            isOpen = blnOpen;
            TranslateAnimation anim;
            if (blnOpen) {
                anim = new TranslateAnimation(0.0f, 0.0f, -llSearch.getHeight(), 0.0f);
            } else {
                setCalendarViewExpandRecover();
                anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -llSearch.getHeight());
            }
            anim.setAnimationListener(collapseListener);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator(1.0f));
            llList.startAnimation(anim);
            if (isOpen)
                llSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the three-argument showMessage when its dialog should end the screen.
     */
    public void goBack() {
        hideSoftInputWindow();
        finish();
    }

    /**
     * With no map yet, isShowMap turns false and only the loading close at the end runs. Otherwise
     * the map and marker table are cleared, each job with both coordinates gets a marker coloured
     * by status (A, P, F, C or the default) and its position goes into the bounds builder.
     * Double.valueOf throws on a coordinate that is not a number.
     */
    private void postMarkInGoogleMap(List<ItemJobsInfo> vItemJobsInfo) {
        if (mMap == null) {
            isShowMap = false;
        } else {
            mMap.clear();
            if (mMarkersHashMap != null)
                mMarkersHashMap.clear();
            nowLatLngBounds = null;
        }
        if (isShowMap) {
            latLng = null;
            mItemJobsInfo = null;
            builder = new LatLngBounds.Builder();
            if (vItemJobsInfo != null) {
                for (int i = 0; i < vItemJobsInfo.size(); i++) {
                    mItemJobsInfo = vItemJobsInfo.get(i);
                    if (!mItemJobsInfo.getJob_loc_lat().equalsIgnoreCase("") && !mItemJobsInfo.getJob_loc_lng().equalsIgnoreCase("")) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJob_loc_lat / getJob_loc_lng=" + mItemJobsInfo.getJob_loc_lat() + "/" + mItemJobsInfo.getJob_loc_lng());
                        // Both coordinates are parsed from text; a job with either one empty is
                        // skipped above.
                        latLng = new LatLng(
                                Double.valueOf(mItemJobsInfo.getJob_loc_lat()),
                                Double.valueOf(mItemJobsInfo.getJob_loc_lng()));
                        // marker icon by job status
                        if (mItemJobsInfo.getJob_status_code().equalsIgnoreCase("A"))
                            iColorRes = R.drawable.marker_a;
                        else if (mItemJobsInfo.getJob_status_code().equalsIgnoreCase("P"))
                            iColorRes = R.drawable.marker_p;
                        else if (mItemJobsInfo.getJob_status_code().equalsIgnoreCase("F"))
                            iColorRes = R.drawable.marker_f;
                        else if (mItemJobsInfo.getJob_status_code().equalsIgnoreCase("C"))
                            iColorRes = R.drawable.marker_c;
                        else
                            iColorRes = R.drawable.marker;
                        marker = mMap.addMarker(new MarkerOptions().position(latLng)
                                .title(mItemJobsInfo.getJob_content())
                                .snippet(mItemJobsInfo.getCust_name() + "\n" + mItemJobsInfo.getJob_location())
                                .icon(BitmapDescriptorFactory.fromResource(iColorRes)));
                        builder.include(latLng);
                        mMarkersHashMap.put(marker.getId(), mItemJobsInfo);
                    }
                }
            } else {
                // Only a null list sets the fallback target; an empty list leaves nowLatLng as it
                // was.
                nowLatLng = locationDefault;
            }
        }

        if (isShowMap) {
            // latLng is non-null only if some job was drawn; the last drawn job becomes nowLatLng
            // and the bounds include the device position when known.
            if (latLng != null) {
                nowLatLng = latLng;
                if (builder != null) {
                    if (myLatLng != null) builder.include(myLatLng);
                    nowLatLngBounds = builder.build();
                }
                if (mMarkersHashMap.size() > 0) {
                    // Set only when markers exist. It saves the camera before opening the job so
                    // the reload on return restores the same view.
                    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker arg0) {
                            ItemJobsInfo _ItemJobsInfo = mMarkersHashMap.get(arg0.getId());

                            if (_ItemJobsInfo != null) {
                                if (isMapMode())
                                    nowCameraPosition = mMap.getCameraPosition();
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("BUNDLE_JOBSN", _ItemJobsInfo.getJob_sn());
                                intent.putExtras(bundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(mContext, schedule_detail.class);
                                startActivityForResult(intent, 130);
                            }
                        }
                    });
                }
            }
            // The camera is moved once the map has loaded, since a bounds-based move needs a
            // laid-out map; the loading opened here is closed by callMoveCamera.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnMapLoadedCallback.onMapLoaded");

                    showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMap);
                    callMoveCamera();
                }
            });
        } else {
            closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMap);
        }
    }

    /**
     * With no controller, isShowMap turns false and nothing is drawn. Otherwise markers are
     * cleared and the current-location marker is put back before job markers are added with ids
     * "0", "1", ... from their list index; jobs without coordinates leave gaps in that numbering.
     * Finally the map zooms to fit all markers.
     */
    private void postMarkInOSMMap(List<ItemJobsInfo> vItemJobsInfo) {
        if (mOSMMapController == null) {
            isShowMap = false;
        } else {
            mOSMMapController.clearAllMarkers();
            if (mMarkersHashMap != null)
                mMarkersHashMap.clear();
            // the current location marker has to be drawn again after clearing
            postMyMarkInOSMMap(myLatLng);
        }
        if (isShowMap) {
            mItemJobsInfo = null;
            if (vItemJobsInfo != null && vItemJobsInfo.size() > 0) {
                for (int i = 0; i < vItemJobsInfo.size(); i++) {
                    mItemJobsInfo = vItemJobsInfo.get(i);
                    if (!mItemJobsInfo.getJob_loc_lat().equalsIgnoreCase("") && !mItemJobsInfo.getJob_loc_lng().equalsIgnoreCase("")) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJob_loc_lat / getJob_loc_lng=" + mItemJobsInfo.getJob_loc_lat() + "/" + mItemJobsInfo.getJob_loc_lng());
                        GeoPoint latLng = new GeoPoint(Double.valueOf(mItemJobsInfo.getJob_loc_lat()), Double.valueOf(mItemJobsInfo.getJob_loc_lng()));
                        // marker icon by job status
                        if (mItemJobsInfo.getJob_status_code().equalsIgnoreCase("A"))
                            iColorRes = R.drawable.marker_a;
                        else if (mItemJobsInfo.getJob_status_code().equalsIgnoreCase("P"))
                            iColorRes = R.drawable.marker_p;
                        else if (mItemJobsInfo.getJob_status_code().equalsIgnoreCase("F"))
                            iColorRes = R.drawable.marker_f;
                        else if (mItemJobsInfo.getJob_status_code().equalsIgnoreCase("C"))
                            iColorRes = R.drawable.marker_c;
                        else
                            iColorRes = R.drawable.marker;
                        // The title falls back to "" when the job content is empty.
                        String sTitle = isEmptyString(mItemJobsInfo.getJob_content()) ? "" : mItemJobsInfo.getJob_content();
                        String sSnippet = mItemJobsInfo.getCust_name() + "\n" + mItemJobsInfo.getJob_location();
                        String markId = String.valueOf(i);
                        mOSMMapController.upsertMarker(latLng, sTitle, sSnippet, iColorRes, false, markId);
                        mMarkersHashMap.put(markId, mItemJobsInfo);
                    }
                }
            } else {
                // With no jobs, the map loading state is opened here and closed again at once, so
                // the action list stays balanced.
                showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMap);
                closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMap);
            }

            if (isShowMap) {
                if (mOSMMapController != null) {
                    mOSMMapController.zoomToAllMarkers();
                }
            }
        }
    }

    /**
     * Nothing happens for a null position. Any previous current-location marker has its info
     * window closed and is removed, then a new one is added under a fresh id and its info window
     * opened; when it is the only marker the map centres on it.
     */
    private void postMyMarkInOSMMap(LatLng aLatLng) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "postMyMarkInOSMMap");
        if (aLatLng != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "postMyMarkInOSMMap.aLatLng != null START");
            if (myOSMMarker != null) {
                myOSMMarker.closeInfoWindow();
                mOSMMapController.clearMarker(myOSMMarker);
                myOSMMarker = null;
            }
            GeoPoint latLng = new GeoPoint(aLatLng.latitude, aLatLng.longitude);
            String markId = mOSMMapController.nextMarkerId();
            mOSMMapController.upsertMarker(latLng, getResources().getString(R.string.map_NowLocation_Name), "", R.drawable.po4, false, markId);
            // search and show current location's marker
            if (mOSMMapController.getMarkerMap().containsKey(markId)) {
                // Looked up by the id just used so its info window can be opened now and closed on
                // the next redraw.
                myOSMMarker = (OsmMarker) mOSMMapController.getMarkerMap().get(markId);
                myOSMMarker.showInfoWindow();
            }
            // only the current location is on the map: center on it
            if (mOSMMapController.getMarkerMap().size() == 1) mOSMMapController.zoomToPoint(latLng);
        }
    }

    /**
     * Acts only while isLoadMap is set, that is between showLoading(sc_LoadMap) and the handler
     * processing its end message. Camera choice in order: saved camera position, fitted bounds
     * with 64 px padding, nowLatLng at zoom 16, locationDefault at zoom 16.
     */
    private void callMoveCamera() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.isLoadMap=" + isLoadMap);
        if (isLoadMap) {
            if (myLatLng != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.myLatLng");
                String myLatLngRound = String.format(Locale.ENGLISH, "%.6f", myLatLng.latitude)
                        + " , " + String.format(Locale.ENGLISH, "%.6f", myLatLng.longitude);
                // The current-location marker for Google maps is added here; postMarkInGoogleMap
                // clears the map first, so each redraw gets a new one.
                marker = mMap.addMarker(new MarkerOptions().position(myLatLng)
                        .title(getResources().getString(R.string.map_NowLocation_Name))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.po4)));
                marker.showInfoWindow();
                if (nowLatLngBounds != null && !nowLatLngBounds.contains(myLatLng)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.add_myLatLng");
                    nowLatLngBounds.including(myLatLng);
                }
            }
            boolean isContain = false;
            LatLngBounds mLatLngBounds = null;
            if (builder != null && myLatLng != null) {
                // build throws when the builder holds no point, as when no job had coordinates;
                // the catch leaves isContain false, so myLatLng is added and the second build has
                // at least that point.
                try {
                    mLatLngBounds = builder.build();
                    isContain = mLatLngBounds.contains(myLatLng);
                } catch (Exception e) {
                }

                if (!isContain) {
                    builder.include(myLatLng);
                    mLatLngBounds = builder.build();
                }
                // The rebuilt bounds replace the earlier ones, so the fitted view includes the
                // device.
                nowLatLngBounds = mLatLngBounds;
            }

            if (nowCameraPosition != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.nowCameraPosition");
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(nowCameraPosition));
            } else if (nowLatLngBounds != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.nowLatLngBounds");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.isLoadMap=" + isLoadMap);
                // newLatLngBounds throws IllegalStateException when the map has no size yet
                try {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(nowLatLngBounds, 64));
                } catch (IllegalStateException e) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.IllegalStateException=" + e.getMessage());
                }
            } else if (nowLatLng != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.nowLatLng");
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nowLatLng, 16.0f));
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callMoveCamera.else");
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationDefault, 16.0f));
            }
            // Closes the sc_LoadMap loading that every caller opens before calling here.
            closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMap);
        }
    }

    /**
     * The worker only posts to the main thread: first the loading start, then clearing OSM
     * markers, drawing with the engine in use and closing the loading. isShowMap is set true first
     * so the drawers know a pass is wanted.
     */
    private void showMap(List<ItemJobsInfo> mtrack_data) {
        final List<ItemJobsInfo> mvMsgDefInfo = mtrack_data;
        Thread thread = new Thread() {
            @Override
            public void run() {
                isShowMap = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMap);
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOSMMapController != null)
                            mOSMMapController.clearAllMarkers();
                        if (isOSMMap)
                            postMarkInOSMMap(mvMsgDefInfo);
                        else
                            postMarkInGoogleMap(mvMsgDefInfo);
                        closeLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadMap);
                    }
                });
            }
        };

        thread.start();


    }

    private void initListView() {
        TextView empty_tw = new TextView(this);// empty view of the list
        empty_tw.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        empty_tw.setGravity(Gravity.CENTER);
        empty_tw.setText(R.string.src_uti_msgLvEmpty);
        empty_tw.setVisibility(View.GONE);
        ((ViewGroup) lvListData.getParent()).addView(empty_tw);
        lvListData.setEmptyView(empty_tw);
    }

    /**
     * Rebuilds the drawer menu from scratch; each item's id and order are its key and orderbykey1,
     * both DrawerItem indexes, so the menu follows index order and its ids match
     * triggerDrawerItem.
     */
    private void addMenuItemInNavMenuDrawer(List<ItemListData> vItemListData) {
        nav_view.getMenu().clear();
        Menu menu = nav_view.getMenu();

        for (ItemListData mItemListData : vItemListData)
            menu.add(1, Integer.parseInt(mItemListData.getKey()), Integer.parseInt(mItemListData.getOrderbykey1()), mItemListData.getSubject()).setIcon(mItemListData.getImageID());
        nav_view.invalidate();
    }

    /**
     * Walks DrawerItem in declaration order and keeps what the user may use. Add items need
     * permissions; equipment also needs the equipment function active, and QR needs both the QR
     * and the add permission. Other items are kept only for the drawer, not the add dialog.
     * isOnlyGetList returns the list without touching the drawer. Example: with job_add only, the
     * drawer gets list, map, add job, refresh and help, and the add dialog only add job.
     */
    private List<ItemListData> addNavView(boolean isOnlyGetList, boolean is_for_createFloatBtnListDialog) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"[menu btn clicked] addNavView()");

        List<ItemListData> vItemListData = new ArrayList<ItemListData>();
        if (DrawerItem.values() != null && DrawerItem.values().length > 0) {
            for (DrawerItem mDrawerItem : DrawerItem.values()) {
                boolean isAdd = true;
                switch (mDrawerItem) {
                    case addJob:
                        isAdd = isUserPermissionEnable(ItemPermission.PermissionKey.job_add);
                        break;
                    case addEqu:
                        isAdd = isUserPermissionEnable(ItemPermission.PermissionKey.job_add);
                        if (isAdd) {
                            String equActive = NodeUtility.getAppFunctionActive(mContext, NodeUtility.emFunctionNode.equ.getFunctionCode());
                            isAdd = equActive.equalsIgnoreCase("Y");
                        }
                        break;
                    case addQR:
                        isAdd = isUserPermissionEnable(ItemPermission.PermissionKey.job_add_from_qrcode)&&isUserPermissionEnable(ItemPermission.PermissionKey.job_add);
                        break;
                    case addPi:
                        isAdd = isUserPermissionEnable(ItemPermission.PermissionKey.job_add_patrol_inspection);
                        break;
                    default:
                        // mode, refresh and help items only belong to the drawer
                        isAdd = !is_for_createFloatBtnListDialog;
                        break;
                }

                if (isAdd) {
                    ItemListData mItemListData = new ItemListData();
                    mItemListData.setKey(String.valueOf(mDrawerItem.getIndex()));
                    mItemListData.setSubject(getString(mDrawerItem.getTitleRes()));
                    mItemListData.setIsSelect(false);
                    mItemListData.setImageID(mDrawerItem.getIconRes());
                    mItemListData.setOrderbykey1(String.valueOf(mDrawerItem.getIndex()));
                    vItemListData.add(mItemListData);
                }
            }

            if (vItemListData.size() > 0 && isOnlyGetList == false) {
                addMenuItemInNavMenuDrawer(vItemListData);
            }
        }
        return vItemListData;
    }

    /**
     * Back ends the app through AppUtility instead of only closing this screen; true marks the
     * press as handled.
     */
    @Override
    protected boolean handleBackPressed() {
        AppUtility.EndApp(this, true);
        return true;
    }

    /**
     * Builds the dialog directly, so it must be called on the main thread. It cannot be cancelled
     * by back or outside taps; OK closes the screen only when isFinish is true.
     */
    private void showMessage(final String strtitle, final String strMsg, final boolean isFinish) {
        new AlertDialog.Builder(this).setTitle(strtitle).setMessage(strMsg).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isFinish)
                    goBack();
            }
        }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Posts to the main thread, so worker threads such as refresh can call it.
     */
    private void showMessage(final String strtitle, final String strMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(schedule_list.this).setTitle(strtitle).setMessage(strMsg).setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false).show();
            }
        });
    }

    /**
     * Converts dp to pixels with the display density, truncating the result. Example: 10 dp at
     * density 2.625 gives 26.
     */
    private int getLength(int dipValue) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dipValue * dm.density);
    }

    /**
     * Names are saved with name() and read back with valueOf, so renaming a constant makes a saved
     * mode unreadable.
     */
    public enum ListShowType {
        show_list, show_map, show_map_satellite;
    }

    /**
     * index serves as menu item id, menu order and dialog key, and triggerDrawerItem matches on
     * it, so indexes must stay unique.
     */
    public enum DrawerItem {
        listMode("listMode", 0, R.drawable.app3, R.string.schedule_mode_list),
        mapMode("mapMode", 1, R.drawable.app4, R.string.schedule_mode_map),
        addJob("addJob", 2, R.drawable.app5, R.string.schedule_jobadd),
        addEqu("addEqu", 3, R.drawable.app5, R.string.schedule_equjobadd),
        addPi("addPi", 4, R.drawable.inspection_task, R.string.add_patrol_inspection_job),
        addQR("addQR", 5, R.drawable.pi_type_qrcode, R.string.add_job_by_qrcode),
        refresh("refresh", 6, R.drawable.app2, R.string.schedule_refresh),
        help("help", 7, R.drawable.app18, R.string.setting_help);


        private final String code;
        private final int iconRes;
        private final int index;
        private final int titleRes;

        DrawerItem(String code, int index, int iconRes, int titleRes) {
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Sets the load flag at once, so code on the same thread, such as the location listener
     * calling callMoveCamera, sees it immediately; the start message is then posted and the
     * handler does the dialog work later on the main thread. sc_LoadJob_refresh picks the rate
     * dialog and falls through so isLoadJob is set too. Each call needs a closeLoading with the
     * same code, or the dialog stays.
     */
    protected void showLoading(AppApiUtility.AppAsyncTaskCode aTask) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLoading");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLoading.aTaskType=" + aTask.getCode());
        String dialogType = AppAsyncTask.emProcessDialogType.none.name();
        switch (aTask) {
            case sc_LoadJob_refresh:
                dialogType = AppAsyncTask.emProcessDialogType.rate.name();
            case tc_JobsInfoTask:
            case sc_LoadJob:
                isLoadJob = true;
                break;
            case tc_LoginTask:
            case sc_Login:
                isLogin = true;
                break;
            case sc_LoadList:
                isLoadList = true;
                break;
            case sc_LoadMap:
            case sc_LoadMyLocation:
                isLoadMap = true;
                break;
            case sc_LoadCalendar:
                isLoadCalendar = true;
                break;
            default:
                break;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLoading.isLoadMap=" + isLoadMap);

        Message msg = new Message();
        Bundle m_bundle = new Bundle();
        m_bundle.putBoolean("AsyncNoNetwork", false);
        m_bundle.putString("AsyncTask", aTask.getCode());
        m_bundle.putString("AsyncDialogType", dialogType);
        m_bundle.putInt("AsyncDialogRate", 0);
        msg.setData(m_bundle);
        msg.what = 10101;
        handler.sendMessage(msg);
    }

    /**
     * Clears no flag itself; the handler clears it when this end message is processed. The dialog
     * type must match the one showLoading chose for the same code.
     */
    protected void closeLoading(AppApiUtility.AppAsyncTaskCode aTask) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading");
        String dialogType = AppAsyncTask.emProcessDialogType.none.name();
        switch (aTask) {
            case sc_LoadJob_refresh:
                dialogType = AppAsyncTask.emProcessDialogType.rate.name();
                break;
            default:
                break;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading.isLoadJob=" + isLoadJob);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading.isLoadList=" + isLoadList);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading.isLoadCalendar=" + isLoadCalendar);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading.isLogin=" + isLogin);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading.isLoadMap=" + isLoadMap);

        Message msg = new Message();
        Bundle m_bundle = new Bundle();
        m_bundle.putString("AsyncTask", aTask.getCode());
        m_bundle.putString("AsyncDialogType", dialogType);
        m_bundle.putInt("AsyncDialogRate", 100);
        msg.setData(m_bundle);
        msg.what = 10102;
        handler.sendMessage(msg);
    }

    /**
     * Without the camera permission it requests it with 7003 and returns; the permission result
     * calls this again. With it, a scan starts through ZXing's IntentIntegrator with qrcode_scan
     * as capture screen and request code 130, and onActivityResult handles the scanned text by
     * result code.
     */
    @Override
    protected void showQRcodeScan() {
        try {
            List<String> permissionsList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            if (!permissionsList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 7003);
                return;
            }
            IntentIntegrator qrscan = new IntentIntegrator(schedule_list.this);
            qrscan.setOrientationLocked(false);
            qrscan.setCaptureActivity(qrcode_scan.class);
            qrscan.addExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            qrscan.setRequestCode(130);
            qrscan.initiateScan();


        } catch (ActivityNotFoundException a) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", a.toString());
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }

    /**
     * Opens job adding prefilled from a QR code; the full decoded text is passed along with its
     * parsed fields.
     */
    private void QRcodeLaunchAddJob(String type, String custcode, String templateid, String scandate, String sBase64_) {
        String strDefDate = calendarViewM.getSelectedDayInfo().getDate();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_DEF_DATE", strDefDate);
        bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", type);
        bundle.putString("BUNDLE_QRCODE_CUSTCODE", custcode);
        bundle.putString("BUNDLE_BYQRCODE_TEMPLATE_ID", templateid);
        bundle.putString("BUNDLE_BYQRCODE_QRCODE_SCAN_DATE", scandate);
        bundle.putString("BUNDLE_BYQRCODE_QRCODE_DATA", sBase64_);
        bundle.putString(BUNDLE_P_QUERY_DATE, calendarViewM.getSelectedDayInfo().getDate());
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mContext, schedule_jobadd.class);
        startActivityForResult(intent, 130);
    }

    /**
     * Branches on resultCode, not requestCode: 102, 105 and 601 start a sync; 110 carries a QR
     * scan; 995 and 999 skip the reload; 996 with a user change goes back with that flag.
     * Afterwards request code 1000 resets list mode and reruns setup; otherwise the day is
     * reloaded unless a case turned that off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        boolean ishow = true;
        switch (resultCode) {
            case 102:
            case 105:
                getJobsInfoTask(false);
                ishow = true;
                break;
            // QR code scan result
            case 110:
                // The break statements below leave the switch but still reach the reload after it.
                ishow = true;
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String strData = data.getStringExtra("BUNDLE_QRCODE");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strData = " + strData);
                    String regex = "\\.";
                    String[] split = null;
                    try {
                        // format: base64(payload) "." signature prefix
                        split = strData.split(regex, -1);
                        // The -1 limit keeps empty trailing parts; with no "." in the text the
                        // index 1 access throws and the catch shows the parse error.
                        String firstQR = split[0];
                        String secondQR = split[1];
                        // The expected signature is the first 8 characters of ParamSigner.signString
                        // over the base64 part, keyed with this user's QR permission value. A code
                        // signed with another key is rejected before it is decoded.
                        String sCheckSig = ParamSigner.signString(firstQR, getUserPermissionValue(ItemPermission.PermissionKey.job_add_from_qrcode)).substring(0, 8);

                        // A mismatch rejects the code before it is decoded.
                        if (!secondQR.equalsIgnoreCase(sCheckSig)) {
                            showToast(getString(R.string.cannot_parse_qrcode_data_abnormal));
                            break;
                        }

                        // Invalid Base64 throws IllegalArgumentException, caught below.
                        byte[] encoded = Base64.decode(firstQR.getBytes("UTF-8"), Base64.NO_WRAP);
                        String strDecodeData = new String(encoded, "UTF-8");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strDecodeData = " + strDecodeData);
                        String regex1 = "\\|";
                        // Four "|"-separated fields are needed: kind, customer code, template id
                        // and scan date; extra fields are ignored. Example: "Job|C7|T2|S" gives
                        // kind "Job" and customer "C7"; a template id may be empty but a customer
                        // code may not.
                        String[] strSplit_ = strDecodeData.split(regex1, -1);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "firstQR = " + firstQR);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "secondQR = " + secondQR);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sCheckSig = " + sCheckSig);


                        if (strSplit_.length < 4) {
                            showToast(getString(R.string.cannot_parse_qrcode_param_abnormal));
                            break;
                        }

                        String sQR_Enum = strSplit_[0];
                        String sQRCustCode = strSplit_[1];
                        String sQRTemplateID = strSplit_[2];
                        String sQRScanDate = strSplit_[3];
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sQRCustCode = " + sQRCustCode);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sQRTemplateID = " + sQRTemplateID);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sQRScanDate = " + sQRScanDate);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DC_Base64_ = " + strDecodeData);
                        if (isEmptyString(sQRCustCode)) {
                            showToast(getString(R.string.cannot_parse_qrcode_param_abnormal));
                            break;
                        }

                        // "Job" adds a regular job. "EquJob" adds an equipment job only when the
                        // equipment function is active and otherwise shows a denial. Any other
                        // kind is rejected.
                        if (isEmptyString(sQR_Enum) || !sQR_Enum.equals("Job")) {

                            // equipment jobs additionally need the equipment function
                            if (isEmptyString(sQR_Enum) || !sQR_Enum.equals("EquJob")) {
                                showToast(getString(R.string.cannot_parse_qrcode_param_abnormal));
                                break;
                            }

                            String equActive = NodeUtility.getAppFunctionActive(mContext, NodeUtility.emFunctionNode.equ.getFunctionCode());
                            boolean isAdd = equActive.equalsIgnoreCase("Y");
                            if (isAdd) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[EquJob] add job by QRcode!!!");
                                QRcodeLaunchAddJob(schedule_jobadd.JobType.EQU_QRCODE.getCode(), sQRCustCode, sQRTemplateID, sQRScanDate, strDecodeData);
                            } else {
                                showToast(getString(R.string.equ_job_add_permission_deny));
                            }

                            break;
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Job] add job by QRcode!!!");
                            QRcodeLaunchAddJob(schedule_jobadd.JobType.JOB_QRCODE.getCode(), sQRCustCode, sQRTemplateID, sQRScanDate, strDecodeData);
                            break;
                        }

                    } catch (java.lang.Exception exception) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Cause: " + exception.getCause() + " ;Err message:" + exception.getMessage());
                        showToast(getString(R.string.cannot_parse_qrcode_data));
                    }

                }
                break;

            case 601:
                getJobsInfoTask(false);
                ishow = true;
                break;
            case 999:
            case 995: {
                ishow = false;
                break;
            }
            case 996:
                // Only an explicit user-change flag in the result is passed up.
                boolean isUserChange = false;
                if (data != null)
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);

                if (isUserChange) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    intent.putExtras(bundle);
                    goBack(mContext, intent, sNowNodeCode, 996);
                }
                break;
        }

        // Request 1000 resets to list mode and reruns setup instead of only reloading.
        if (requestCode == 1000) {
            showType = ListShowType.show_list;
            appMain.setParam(AppUtility.ParamKey.schedule_list_showtype_save, showType.name(), true, false);
            initSetting();
        } else if (calendarViewM != null && ishow) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "refresh(calendarViewM.getSelectDate(), true)");
            refresh(calendarViewM.getSelectedDayInfo(), true);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unregisters the receiver from onCreate and cancels the current jobs request; the helpers are
     * nulled so handler messages still arriving skip dialog work. Location tracking and the OSM
     * controller are stopped last.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        unregisterReceiver(mReflushReceiver);
        if (jobsInfoTask != null) {
            jobsInfoTask.cancel(true);
        }
        appAsyncTask.setRelease();
        rateDialog = null;
        alertDialogHelper = null;
        appAsyncTask = null;
        stopGpsLocation();
        if (mOSMMapController != null) {
            mOSMMapController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");

        // leave the search widget
        if (schSearch != null)
            schSearch.clearFocus();
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        // Each resume checks the password reminder against the user's upw_expiry_days permission
        // value.
        showPwRemideDialog(getUserPermissionValue(ItemPermission.PermissionKey.upw_expiry_days));
        super.onResume();
    }

    /**
     * Builds the add-only list; if the dialog is already showing, no second one opens. Choices
     * come back through handler_Dialog_float_btn_list.
     */
    private void createFloatBtnListDialog() {
        String strJobAdd = this.getResources().getString(R.string.schedule_jobadd_title);
        boolean is_for_createFloatBtnListDialog = true;
        List<ItemListData> vItemListData = addNavView(true,is_for_createFloatBtnListDialog);
        if(alertdig != null && alertdig.isShowing()) return;

        DialogFactory df = new DialogFactory();

        alertdig = df.createListDialogGravity(mContext, strJobAdd, vItemListData, handler_Dialog_float_btn_list, false, true, Gravity.LEFT);
        alertdig.show();
    }

    /**
     * Collects denied location and phone-state permissions into sDesc, joined by AppConfig.strDOT;
     * ask_again becomes true when shouldShowRequestPermissionRationale returns false for any
     * requested permission. An empty sDesc means nothing counted here was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String sDesc = "";
        boolean ask_again = false;
        if (permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length; i++) {
                String sPermission = permissions[i];
                int sGrantResult = grantResults[i];
                if (sPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (sGrantResult != PackageManager.PERMISSION_GRANTED)
                        sDesc += (sDesc.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                } else if (sPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (sGrantResult != PackageManager.PERMISSION_GRANTED)
                        sDesc += (sDesc.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                } else if (sPermission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (sGrantResult != PackageManager.PERMISSION_GRANTED)
                        sDesc += (sDesc.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission)) ask_again = true;
            }
        }

        switch (requestCode) {
            // requested on start in map mode
            case 130: {
                // Startup request: all granted continues setup; a denial in map mode shows an
                // explanation whose closing switches to list mode and continues setup.
                if (sDesc.equalsIgnoreCase("")) {
                    initSetting();
                } else {
                    if (isMapMode()) {
                        alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                            @Override
                            public void DialogConfrom() {
                            }

                            @Override
                            public void DialogClose(boolean ask_again) {
                                showType = ListShowType.show_list;
                                appMain.setParam(AppUtility.ParamKey.schedule_list_showtype_save, showType.name(), true, false);
                                initSetting();
                            }
                        });
                        alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_ShowMap), sDesc, false, ask_again);
                    } else {
                        showType = ListShowType.show_list;
                        appMain.setParam(AppUtility.ParamKey.schedule_list_showtype_save, showType.name(), true, false);
                        initSetting();
                    }
                }
                break;
            }
            // requested when switching to map mode
            case 6001: {
                // Map-switch request: granted tries the map; denied explains and then keeps list
                // mode.
                if (sDesc.equalsIgnoreCase("")) {
                    if (isMapReady()) setShowListMap();
                    else setShowListType();
                } else {
                    alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void DialogConfrom() {
                        }

                        @Override
                        public void DialogClose(boolean ask_again) {
                            setShowListType();
                        }
                    });
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_ShowMap), sDesc, false, ask_again);
                }
                break;
            }
            // camera for the QR code scan
            case 7003: {
                // Camera request: an empty permissions array means the request was interrupted and
                // counts as a denial. Once granted, the scan is started again.
                String sPermission = Manifest.permission.CAMERA;
                if (permissions != null && grantResults != null) {

                    for (int i = 0; i < permissions.length; i++) {
                        String sPermissionName = permissions[i];
                        int sGrantResult = grantResults[i];
                        if (sPermissionName.equals(sPermission))
                            if (sGrantResult != PackageManager.PERMISSION_GRANTED)
                                sDesc += (isEmptyString(sDesc) ? "" : AppConfig.strDOT)
                                        + sPermissionName;
                        if (!(ActivityCompat
                                .shouldShowRequestPermissionRationale(this,
                                        sPermissionName)))
                            ask_again = true;
                    }

                }
                if (permissions != null && permissions.length == 0) {
                    sDesc = sPermission;
                    ask_again = true;
                }

                if (isEmptyString(sDesc)) {
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), sDesc, false, ask_again);
                }


            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * True only when both location permissions are already granted.
     */
    private boolean checkSelfPermission_WithMap() {
        List<String> permissionsList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionsList.isEmpty();
    }

    /**
     * Starts a job sync. A full sync shows the rate dialog, sends no previous update time and
     * blanks the saved job list; an incremental one sends the time stored after the last complete
     * sync. The fifth argument names the cache file the result case reads, and the request's own
     * dialog type is none because loading is shown here.
     */
    private void getJobsInfoTask(final boolean isSyncAll) {
        isGlobalSyncAll = isSyncAll;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSyncAll)
                    showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadJob_refresh);
                else
                    showLoading(AppApiUtility.AppAsyncTaskCode.sc_LoadJob);
            }
        });

        jobsInfoTask = appAsyncTask.createJobsInfoTask(AppAsyncTask.emProcessDialogType.none);
        String strTMT_UPDATE_TIME_NOW = DateTimeUtility.formatDateTime(new Date());
        String strSyncStartDate = getSyncStartDate();
        String strTMT_UPDATE_TIME_PERV = appMain.getParam(AppUtility.ParamKey.update_tb_task_master_time_save, false);
        // a full sync ignores the last update time and the saved job list
        if (isSyncAll) {
            strTMT_UPDATE_TIME_PERV = "";
            appMain.setParam(AppUtility.ParamKey.schedule_list_jobs_savep, "", true, true);
        }
        jobsInfoTask.execute(strTMT_UPDATE_TIME_NOW, strSyncStartDate, strTMT_UPDATE_TIME_PERV, "", "jobinfo_schedule", AppUtility.getJobsInfoServerDttmEndParam(this, strTMT_UPDATE_TIME_PERV, strTMT_UPDATE_TIME_NOW, ""), AppUtility.getJobsInfoPreBatchNumParam(this, ""), AppUtility.getJobsInfoAllExtInfoParam(this, ""));
    }

    /**
     * The add button follows the hotkey permission unless the user setting is set, in which case
     * "Y" shows it and any other value hides it; it is also hidden when the user may add nothing.
     * Example: permission on and setting "N" hide it.
     */
    private void updateAddButtonVisibility() {
        boolean blnPermit = isUserPermissionEnable(ItemPermission.PermissionKey.job_add_hotkey_default_show);
        String strParamValue = appMain.getParam(AppUtility.ParamKey.setting_job_add_hotkey_show_save, false);
        if (!isEmptyString(strParamValue)) {
            blnPermit = "Y".equalsIgnoreCase(strParamValue);
        }

        if (blnPermit) {
            List<ItemListData> vItemListData = addNavView(true, true);
            if (vItemListData != null && vItemListData.size() > 0)
                ivAdd.setVisibility(View.VISIBLE);
            else
                ivAdd.setVisibility(View.GONE);
        } else {
            ivAdd.setVisibility(View.GONE);
        }
    }

}
