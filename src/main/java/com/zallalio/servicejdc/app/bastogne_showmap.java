/*
 * Hosts a Google map that either shows a given location or lets the user pick one and returns it
 * to the caller; the mode comes from the BUNDLE_MAP_TYPE extra. The start-up chain runs onCreate,
 * initSetting (permissions and Play services), initItem, setView, setListener, initData and
 * initLocation; onMapReady repeats the map steps once the asynchronous map exists. The first
 * accepted fix from MyLocationListener goes through changeMyLocation to a worker thread that
 * reverse-geocodes it and then calls showMyLocation, while map taps go through setLocation the
 * same way. itemMap, latLng, myLocation and the load flags are shared between worker threads and
 * UI callbacks posted with runOnUiThread. goGetLocationBack and goBack serialise itemMap into the
 * activity result and finish.
 */
package com.zallalio.servicejdc.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implementing OnMapReadyCallback means mMap stays null until onMapReady runs after setView has
 * called getMapAsync, so map work done before then (initLocation, the map half of setListener)
 * does nothing and is repeated from onMapReady.
 */
public class bastogne_showmap extends AppBaseActivity implements OnMapReadyCallback {
  private static final String TAG = bastogne_showmap.class.getSimpleName();

  /**
   * Same object as the activity; kept because the permission and Play-services checks take a
   * Context.
   */
  private Context mContext;
  private Bundle bundle;
  /**
   * Built in onCreate with the handler below, so its API results come back as handler messages;
   * released in onDestroy.
   */
  private AppAsyncTask appAsyncTask;
  private AppAsyncTask.GetLocationTask getLocationTask;
  private AppMain appMain;
  private AlertDialogHelper alertDialogHelper;
  /**
   * The launching intent, set in onCreate; goBack adds the result extras to it. The ShowMap
   * navigation fallback also stores its browser intent here.
   */
  private Intent intent;
  /**
   * Progress dialog driven by the 10101/10102/10103 handler messages, one per async task code.
   */
  private ProgressDialogHelper rateDialog;
  /**
   * Result of the last reverse geocoding; getMapProviderString reads its translator and geocoder
   * flags, and a server geocoding result sets it back to null.
   */
  private ItemAppConvAddress mItemAppConvAddress;

  /**
   * Working copy of the location that is returned; latitude and longitude are strings, and an
   * empty string in either means no position has been chosen yet.
   */
  private ItemMap itemMap = null;
  /**
   * Parsed from BUNDLE_LOCATION; initItem then points itemMap at this same object rather than a
   * copy.
   */
  private ItemMap itemMap_bundle = null;
  /**
   * Position of the selected or target point; null means nothing is selected, and showMyLocation
   * then only centres the camera without drawing markers.
   */
  private LatLng latLng;
  private GoogleMap mMap;

  private LinearLayout llAddress;
  private ImageView ivReLocation;
  private TextView tvAddress;
  private TextView tvProvider;
  private TextView tvDistance;
  private EditText edtAddress;
  private Marker marker;
  /**
   * Bounds last used to frame two or more points; a tap on the address bar reuses them with 64 px
   * padding and falls back to a zoom-16 view of latLng when there are none.
   */
  private LatLngBounds nowLatLngBounds = null;
  private LatLng locationDefault = new LatLng(25.046258825, 121.5175653121);// 台灣總統府
  /**
   * Latest accepted device fix; stays null until changeMyLocation takes one, and the scope modes
   * refuse map taps while it is null.
   */
  private Location myLocation = null;
  /**
   * myLocation as a LatLng; setLocation uses its null state to zoom to the new point once before
   * filling it in.
   */
  private LatLng mylatLng = null;
  /**
   * Becomes true when the first fix is accepted or the wait dialog is cancelled; it gates map
   * taps, reverse geocoding in getMapAddress and the checks in goGetLocationBack.
   */
  private boolean isLoadMapFinish = false;

  private String strTitle = "";
  private String strAddr = "";
  private String strAddr_bundle = "";
  private MapType mapType = MapType.ShowMap;

  /*
  SetRoadSelf             自走式選位置
  SetRoadScope            傳送位置(200m固定選位置)
  ShowMap                 顯示位置
   */

  public GoogleMap.OnMyLocationChangeListener myListener = new MyLocationListener();
  /**
   * Result of the last mock check; only the SetRoadScope and DynamicSetRoadScope modes act on it.
   */
  private boolean isMockLocation = false;

  /**
   * From BUNDLE_LOC_HIDE_CANCEL; when true the left head button is hidden, back presses are
   * swallowed and SetRoadScope may return without coordinates.
   */
  private boolean isHideCancel = false;

  /**
   * Job key from BUNDLE_JobSn; non-empty shows the distance line and adds the job marker read from
   * the local database.
   */
  private String strJob_sn = "";
  /**
   * Set by setDistance when the selected point is more than 200 m from the job; goGetLocationBack
   * then asks for confirmation if the distance-check permission is on.
   */
  private boolean isOutTarget = false;
  private String strDistance = "";

  /**
   * With MAX_RELOCATION_COUNT at 0, changeMyLocation takes the first fix; after a relocation
   * resets the counter it drops one update and takes the next one.
   */
  private boolean isFirstLoc = true;
  /**
   * Lets changeMyLocation handle only one fix per initData call; it is set back to false as soon
   * as a fix is accepted.
   */
  private boolean isReLoadMap = true;
  private final int MAX_RELOCATION_COUNT = 0;
  private int iCountReLoadMapWaitTime = 0;

  /**
   * Provider name and accuracy of the accepted fix, shown in the provider line next to the
   * coordinates.
   */
  private String sLocProvider = "";
  private float fLocAccuracy;

  /**
   * Stays true in ShowMap so the address goes into the marker title; setView clears it in the
   * selection modes, where the address goes into tvAddress or edtAddress instead.
   */
  private boolean isUseMarkShow = true;

  /**
   * Positions of the job and current-location markers keyed by marker id; when it holds more than
   * one entry, showMyLocation frames all of them.
   */
  private Map<String, LatLng> googleLatLngMaps = new HashMap<String, LatLng>();
  /**
   * Set when the clear icon inside edtAddress is tapped so that the click which follows that touch
   * is ignored; the click listener resets it every time.
   */
  private boolean isClear = false;


  private String sGetLocationCenterTime_Server;       //地圖載入時間的伺服器時間
  private String sGetLocationCenterTime_Local;        //地圖載入時間的本地時間

  private boolean isResumeInit = false;


  /**
   * Records which server call is pending, so a successful re-login (message 10002) can repeat the
   * address lookup.
   */
  public enum ApiJobStatus {
    get_Location,
    none
  }

  private ApiJobStatus NowApiJobStatus;


  //map_Handler===========================================================================================================================================================
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    // Runs on the main thread, because the handler is created with the activity and binds to that
    // thread's looper; the message codes and Bundle keys are those sent by AppAsyncTask.
    @Override
    public void handleMessage(Message msg) {
      AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode;
      int intRate = 0;
      boolean AsyncStatus = false;
      boolean AsyncNoNetwork = false;
      String AsyncErrMsg = "";
      String AsyncData = "";
      String AsyncTaskStr = "";
      switch (msg.what) {
        // Only a successful transport result is handled; when AsyncStatus is false this case does
        // nothing.
        case 10002: // re-login result
          AsyncStatus = msg.getData().getBoolean("AsyncStatus");
          AsyncNoNetwork = msg.getData().getBoolean("AsyncNoNetwork");
          AsyncErrMsg = msg.getData().getString("AsyncErrMsg");
          AsyncData = msg.getData().getString("AsyncData");
          boolean blnIsOtherLogin = false;
          if (AsyncStatus) {
            InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(AsyncData);
            if (infoLoginApp != null) {
              // Status "0" stores the new session; "-2" marks a login taken over by another
              // device; any other status keeps the server message or a default one.
              if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                setLogin_SuccParam(infoLoginApp);
                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                setIsLoginSucc(true);
              } else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                blnIsOtherLogin = true;
                AsyncErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
              } else {
                AsyncErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
              }
            } else {
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + AsyncErrMsg);
              if (isEmptyString(AsyncErrMsg)) {
                AsyncErrMsg = getResources().getString(R.string.err_LOGIN_default);
              }
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
            // Any error message sends the user to the login screen; otherwise re-login is over and
            // a pending address lookup is repeated with the current text.
            if (!isEmptyString(AsyncErrMsg)) {
              startLogin(mContext, AsyncErrMsg, blnIsOtherLogin, AsyncData);
            } else {
              setIsRunReLogin(false);
              if (NowApiJobStatus == ApiJobStatus.get_Location) {
                getLocationData(edtAddress.getText().toString());
              }
            }
          }
          break;
        // Opens the progress dialog for the task named in the message; a missing or unknown task
        // name falls back to tc_None.
        case 10101: // MSG_SET_DIALOG_S_BACK
          AsyncTaskStr = "";
          if (msg.getData().containsKey("AsyncTask")) {
            AsyncTaskStr = msg.getData().getString("AsyncTask");
            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(AsyncTaskStr);
          } else {
            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
          }
          if (mAppAsyncTaskCode == null) {
            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
          }
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + AsyncTaskStr);

          if (rateDialog != null) rateDialog.showProgressDialogForTask("", mAppAsyncTaskCode, 0, 0);
          break;
        // Closes the progress dialog of the named task, again defaulting to tc_None.
        case 10102: // MSG_SET_DIALOG_E_BACK
          mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
          if (msg.getData().containsKey("AsyncTask")) {
            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(msg.getData().getString("AsyncTask"));
          }
          if (mAppAsyncTaskCode == null) {
            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
          }

          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + AsyncTaskStr);
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);

          if (rateDialog != null) rateDialog.closeRateDialogForTask(mAppAsyncTaskCode);
          break;
        // Updates the progress of the named task; intRate stays 0 when the message carries no
        // AsyncDialogRate.
        case 10103: // MSG_SET_DIALOG_C_BACK
          mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
          if (msg.getData().containsKey("AsyncTask")) {
            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(msg.getData().getString("AsyncTask"));
          }
          if (mAppAsyncTaskCode == null) {
            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
          }
          if (msg.getData().containsKey("AsyncDialogRate")) {
            intRate = msg.getData().getInt("AsyncDialogRate");
          }
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

          if (rateDialog != null) rateDialog.setRateForTask(mAppAsyncTaskCode, intRate);
          break;

        // Result of the server address lookup started by getLocationData; the pending status is
        // cleared first, so it is set again only by the -2 branch.
        case 10053: // get-location API result
          InfoGetLocation infoGetLocation;
          AsyncStatus = msg.getData().getBoolean("AsyncStatus");
          AsyncNoNetwork = msg.getData().getBoolean("AsyncNoNetwork");
          AsyncErrMsg = msg.getData().getString("AsyncErrMsg");
          AsyncData = msg.getData().getString("AsyncData");
          NowApiJobStatus = ApiJobStatus.none;

          if (AsyncStatus) {
            infoGetLocation = InfoGetLocation.convStringToItem(AsyncData);
            if (infoGetLocation != null) {
              if (infoGetLocation.getStatus().equalsIgnoreCase("0")) {
                // Success replaces itemMap with a new item built from the server fields; clearing
                // mItemAppConvAddress makes the provider line show "-" for translator and
                // geocoder.
                mItemAppConvAddress = null;
                itemMap = new ItemMap();
                itemMap.setTitle(infoGetLocation.getJob_location());
                itemMap.setLat(infoGetLocation.getJob_location_lat());
                itemMap.setLng(infoGetLocation.getJob_location_long());
                latLng = new LatLng(Double.valueOf(itemMap.getLat()), Double.valueOf(itemMap.getLng()));

              } else if (infoGetLocation.getStatus().equalsIgnoreCase("-2")) {
                // Status "-2" means the session expired: it marks the lookup as pending and starts
                // a re-login whose 10002 reply repeats it.
                NowApiJobStatus = ApiJobStatus.get_Location;
                reLoginBack(mContext, handler);
              } else {
                AsyncErrMsg = isEmptyString(infoGetLocation.getMsg()) ? getResources().getString(R.string.err_GetLocation_default) : infoGetLocation.getMsg();
              }
            } else {
              AsyncErrMsg = getResources().getString(R.string.err_GetLocation_default);
            }
          } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + AsyncErrMsg);
            if (isEmptyString(AsyncErrMsg)) {
              AsyncErrMsg = getResources().getString(R.string.err_GetLocation_default);
            }
          }

          // While a re-login is pending nothing is shown; otherwise success redraws the map and
          // failure shows the message as a toast.
          if (NowApiJobStatus != ApiJobStatus.get_Location) {
            if (isEmptyString(AsyncErrMsg)) {
              showMyLocation();
            } else {
              showToast(AsyncErrMsg, Gravity.CENTER);
            }
          }
          break;
      }
    }
  };

  //onClick===============================================================================================================================================================
  private View.OnClickListener objectClickListener = new View.OnClickListener() {
    public void onClick(View arg0) {
      // A click that directly follows a tap on the clear icon is ignored.
      if (!isClear) {
        switch (arg0.getId()) {
        /* 取得目前位置 */
          case R.id.bastogne_showmap_ivReLocation:
            hideSoftInputWindow();
            recordGetLocationCenterTime();
            if (mapType == MapType.SetRoadSelf) {
              if (isEmptyString(edtAddress.getText().toString())) {
                itemMap = new ItemMap();
                latLng = null;
                initData(false);
              } else {
                getLocationData(edtAddress.getText().toString());
              }

            } else {
              // The other modes keep itemMap and just restart location tracking; passing false
              // means the no-GPS dialog does not close the activity.
              initData(false);
            }
            break;
          case R.id.bastogne_showmap_llAddress:
            // Tapping the address bar reframes the map on the last bounds, or on the selected
            // point at zoom 16.
            if (nowLatLngBounds != null) {
              mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(nowLatLngBounds, 64));
            } else {
              if (latLng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
              }
            }
            break;
          case R.id.include_head_bar_rlLeft:
            goBack(false);
            break;
          // The right head button opens navigation in ShowMap and returns the chosen location in
          // the selection modes.
          case R.id.include_head_bar_rlRight:
            switch (mapType) {
              case ShowMap:
                // Destination is the latitude and longitude joined by AppConfig.strDOT with the
                // title in brackets; the source is the current fix in the same form, or empty when
                // there is none.
                String strDest = itemMap.getLat() + AppConfig.strDOT + itemMap.getLng() + "(" + itemMap.getTitle() + ")";
                String strSrc = myLocation != null ?
                        String.valueOf(myLocation.getLatitude()) + AppConfig.strDOT + String.valueOf(myLocation.getLongitude()) :
                        "";
                // First tries a geo: intent; if no app handles it, startActivityForResult throws
                // and the web maps URL with source and destination is tried, and a toast is shown
                // only when that fails too.
                try {
                  Intent aIntent = new Intent();
                  aIntent.setAction(android.content.Intent.ACTION_VIEW);
                  aIntent.setData(Uri.parse("geo:0,0?q=" + strDest));
                  startActivityForResult(aIntent, 134);

                } catch (Exception e) {
                  try {
                    final String LATLNG = "https://maps.google.com/maps?saddr=" + strSrc + "&daddr=" + strDest;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LATLNG));
                    startActivityForResult(intent, 134);
                  } catch (Exception e1) {
                    showToast(getResources().getString(R.string.map_Call_External_map), Gravity.CENTER);
                  }
                }

                break;
              case SetRoadSelf:
              case DynamicSetRoadScope:
              case SetRoadScope:
                goGetLocationBack(false);
                break;
            }
            break;
        }
      }
      // Reset after every click so only one click is ever skipped.
      isClear = false;
    }
  };
  /**
   * Returns null instead of throwing when a coordinate is not a number, such as an empty string,
   * or when the item is null.
   */
  private LatLng convLatLng(ItemMap itemMap_my) {
    try {
      return new LatLng(Double.valueOf(itemMap_my.getLat()), Double.valueOf(itemMap_my.getLng()));
    } catch (Exception ex) {
      return null;
    }
  }
  /**
   * Compares the point with the job's stored coordinates; nothing changes when there is no job, no
   * job record or no job coordinates.
   */
  private void setDistance(LatLng nowLatLng_my) {
    if (!isEmptyString(strJob_sn)) {
      ItemJobsInfo infoJobTitle = AppUtility.baseDBHelper.getJobsInfoByJobSn(strJob_sn);
      if (infoJobTitle != null) {
        if (!isEmptyString(infoJobTitle.getJob_loc_lat()) && !isEmptyString(infoJobTitle.getJob_loc_lng())) {
          LatLng ll = convLatLng(infoJobTitle.getJob_loc_lat(), infoJobTitle.getJob_loc_lng());
          strDistance = gps2m_string(ll.latitude, ll.longitude, nowLatLng_my.latitude, nowLatLng_my.longitude);
          String strDis = getResources().getString(R.string.msg_job_distance_target, strDistance);
          // The distance string must parse as an integer: "350" turns the text red and sets
          // isOutTarget, "150" keeps it white, and a value such as "12.5" throws and clears the
          // line and the flag.
          try {
            int dis = Integer.valueOf(strDistance);
            if (dis > 200) {
              tvDistance.setTextColor(getColor(R.color.CFF7C7C));
              isOutTarget = true;
            } else {
              tvDistance.setTextColor(getColor(R.color.White));
              isOutTarget = false;
            }
            tvDistance.setText(strDis);

          } catch (Exception ex) {
            tvDistance.setText("");
            strDistance = "";
            isOutTarget = false;
          }
        }
      }
    }
  }
  /**
   * isFinish decides whether OK on the "location services off" dialog closes the activity: true on
   * start-up, false when called from the relocate button.
   */
  private void initData(boolean isFinish) {
    if (McpUtility.isLocationEnabled(this)) {
      // Resets all per-session location state so the next accepted fix runs the whole first-fix
      // path again.
      isReLoadMap = true;
      iCountReLoadMapWaitTime = 0;

      nowLatLngBounds = null;
      locationDefault = null;
      marker = null;
      myLocation = null;
      mylatLng = null;
      isLoadMapFinish = false;

      tvHeadTitle.setText(strTitle);
      // Missing or empty coordinates start a fresh item with no selection; otherwise latLng is
      // rebuilt from the stored strings and may be null if they do not parse.
      if (itemMap == null || itemMap.getLat().equalsIgnoreCase("") || itemMap.getLng().equalsIgnoreCase("")) {
        itemMap = new ItemMap();
        latLng = null;
      } else {
        latLng = convLatLng(itemMap);
      }
      // Clears and removes any GPS test provider before tracking starts; any exception, for
      // example when no test provider exists or the app may not manage one, is only logged.
      LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
      try {
        locationManager.clearTestProviderEnabled(LocationManager.GPS_PROVIDER);
        locationManager.clearTestProviderStatus(LocationManager.GPS_PROVIDER);
        locationManager.clearTestProviderLocation(LocationManager.GPS_PROVIDER);
        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
      } catch (Exception ex) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Exception=" + ex.getMessage());
      }

      // Only does something once the map exists; before onMapReady the same call is made again
      // from there.
      initLocation();

    } else {
      showMessage(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.map_msg_err_noGPS), isFinish);
    }
  }

  //Init==================================================================================================================================================================
  private void initItem() {
    // Reads every launch extra; MapType.valueOf throws IllegalArgumentException for a map type
    // name that is not a constant of the enum.
    itemMap_bundle = null;
    itemMap = null;
    if (bundle.containsKey("BUNDLE_LOCATION")) {
      itemMap_bundle = ItemMap.convStringToItem(bundle.getString("BUNDLE_LOCATION"));
    }
    if (bundle.containsKey("BUNDLE_MAP_TYPE")) {
      mapType = MapType.valueOf(bundle.getString("BUNDLE_MAP_TYPE"));
    }

    // BUNDLE_TITLE holds a string resource id; -1 marks it as absent so the default map title is
    // used.
    int intTitle = -1;

    if (bundle.containsKey("BUNDLE_TITLE")) {
      intTitle = bundle.getInt("BUNDLE_TITLE");
    }
    if (intTitle == -1) {
      strTitle = getResources().getString(R.string.map_Title);
    } else {
      strTitle = getResources().getString(intTitle);
    }

    if (bundle.containsKey("BUNDLE_ADDR")) {
      strAddr_bundle = bundle.getString("BUNDLE_ADDR");
    } else {
      strAddr_bundle = "";
    }

    if (bundle.containsKey("BUNDLE_LOC_HIDE_CANCEL")) {
      isHideCancel = bundle.getBoolean("BUNDLE_LOC_HIDE_CANCEL");
    } else {
      isHideCancel = false;
    }

    if (bundle.containsKey("BUNDLE_JobSn")) {
      strJob_sn = bundle.getString("BUNDLE_JobSn");
    } else {
      strJob_sn = "";
    }

    // itemMap is the bundle item itself, so later edits change that parsed object too.
    itemMap = itemMap_bundle;
    strAddr = strAddr_bundle;
    // Takes the first reference time for the center time that goBack returns.
    recordGetLocationCenterTime();
  }

  /**
   * The wait dialog and the enabling of the my-location layer are posted back to the UI thread.
   * Nothing happens if the map is not ready yet, and onMapReady calls this again once it is.
   */
  private void initLocation() {
    Thread thread = new Thread() {
      @SuppressLint("MissingPermission")
      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (mMap != null) {
              showLoading(bastogne_showmap.this, LoadingMessage.msgLocationWaiting, true, canceleInitLocationListener);
              setMyLocationEnabled_checkSelfPermission(true);
            }
          }
        });
      }
    };
    thread.start();
  }
  /**
   * Cancelling the wait dialog stops location updates and marks loading as finished so taps and
   * returning still work; the toast says so when no fix was received.
   */
  DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      closeLoading();
      if (setMyLocationEnabled_checkSelfPermission(false)) {
        isLoadMapFinish = true;
        if (myLocation == null) {
          String strMsg = getResources().getString(R.string.map_MyLocationStop);
          showToast(strMsg, Gravity.CENTER);
        }
      }
    }
  };
  /**
   * Request code 150 is answered in onRequestPermissionsResult, which calls this again once both
   * permissions are granted; the settings screen leads back here through onActivityResult.
   */
  private void initSetting() {
    List<String> aPermission = new ArrayList<>();
    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      aPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      aPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    if (!aPermission.isEmpty()) {
      String[] aStrPermission = aPermission.toArray(new String[aPermission.size()]);
      ActivityCompat.requestPermissions(this, aStrPermission, 150);
    } else {
      if (!appMain.systemSettings.isGooglePlayServicesAvailable(mContext)) {
        showGooglePlayMissingMessage(mContext, true);
        return;
      }

      // Order matters: initItem sets mapType, isHideCancel and strJob_sn that setView reads,
      // setView finds the views setListener uses, and initData starts tracking last.
      initItem();
      setView();
      setListener();
      initData(true);
    }
  }
  private void setView() {
    llAddress = (LinearLayout) findViewById(R.id.bastogne_showmap_llAddress);
    ivReLocation = (ImageView) findViewById(R.id.bastogne_showmap_ivReLocation);
    tvAddress = (TextView) findViewById(R.id.bastogne_showmap_tvAddress);
    tvProvider = (TextView) findViewById(R.id.bastogne_showmap_tvProvider);
    tvDistance = (TextView) findViewById(R.id.bastogne_showmap_tvDistance);

    edtAddress = (EditText) findViewById(R.id.bastogne_showmap_edtAddress);

    // Gives the address field its clear icon and the tap handling behind it.
    setClearButton(edtAddress);

    // Applies the chosen app language to this activity when it differs from the system setting.
    if (AppUtility.lang_setting != LanguageUtility.emLanguageSetting.lang_system) {
      TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
              "lang_setting=" + AppUtility.lang_setting.getKeyID() + "/" + AppUtility.lang_setting.getLocale().toString());
      AppUtility.setAppLanguage(this, AppUtility.lang_setting, false);
    }

    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "include - bastogne_showmap");
    // The map arrives later in onMapReady; because the request is made here, the view fields are
    // already set when it does.
    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map_map);
    mapFragment.getMapAsync(this);

    if(isHideCancel){
      setHeadLeftVisable(View.INVISIBLE);
    }

    // The distance line only makes sense when a job was given.
    if (isEmptyString(strJob_sn)) {
      tvDistance.setVisibility(View.GONE);
    } else {
      tvDistance.setVisibility(View.VISIBLE);
    }

    // The address bar is hidden by default and shown only by the selection modes below;
    // SetRoadSelf uses the editable field, the scope modes the read-only text.
    llAddress.setVisibility(View.GONE);
    switch (mapType) {
      case ShowMap:
        ivHeadRight.setImageResource(R.drawable.navigation);
        break;
      case SetRoadSelf:
        tvLeft.setText(R.string.btnCancel);
        ivHeadLeft.setVisibility(View.INVISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        ivHeadRight.setImageResource(R.drawable.position1);
        tvRight.setText(R.string.btnSure);
        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        llAddress.setVisibility(View.VISIBLE);
        isUseMarkShow = false;
        ivReLocation.setVisibility(View.VISIBLE);
        tvAddress.setVisibility(View.GONE);
        edtAddress.setVisibility(View.VISIBLE);
        break;
      case DynamicSetRoadScope:
      case SetRoadScope:
        tvLeft.setText(R.string.btnCancel);
        ivHeadLeft.setVisibility(View.INVISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        ivHeadRight.setImageResource(R.drawable.position1);
        tvRight.setText(R.string.btnSure);
        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        llAddress.setVisibility(View.VISIBLE);
        ivReLocation.setVisibility(View.VISIBLE);
        tvAddress.setVisibility(View.VISIBLE);
        edtAddress.setVisibility(View.GONE);
        isUseMarkShow = false;
        break;

    }
  }
  /**
   * Index 2 of getCompoundDrawables is the right-hand drawable; a release right of the total right
   * padding counts as a tap on it.
   */
  private void setClearButton(final EditText editText) {
    // tapping the right-hand drawable clears the text
    editText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        EditText edt = (EditText) v;
        if (event.getAction() == MotionEvent.ACTION_UP && edt.getCompoundDrawables()[2] != null
                && event.getX() > edt.getWidth() - edt.getTotalPaddingRight()
                && event.getX() < edt.getWidth()) {
          isClear = true;
          edt.setText("");
          // Clearing the address field also clears the title that goBack would return.
          if (v.getId() == R.id.bastogne_showmap_edtAddress) {
            itemMap.setTitle("");
          }
        }
        // Returning false lets the EditText still handle the touch for cursor and keyboard.
        return false;
      }
    });
    // Shows the clear icon only while there is text; when the icon was removed before, the default
    // one is loaded again.
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (editText.isEnabled()) {
          Drawable drawable = editText.getCompoundDrawables()[2];
          if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.bi5_blue);
          }
          // Bounds must be set by hand because setCompoundDrawables, unlike the intrinsic-bounds
          // variant, does not size the drawable.
          drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
          Drawable rightDrawable = s.length() <= 0 ? null : drawable;
          editText.setCompoundDrawables(editText.getCompoundDrawables()[0], editText.getCompoundDrawables()[1], rightDrawable,
                  editText.getCompoundDrawables()[3]);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
  }
  /**
   * Called from initSetting and again from onMapReady; the view listeners are simply set twice,
   * and the map listeners attach only when mMap exists.
   */
  private void setListener() {
    llAddress.setOnClickListener(objectClickListener);
    ivReLocation.setOnClickListener(objectClickListener);
    edtAddress.setOnClickListener(objectClickListener);

    if (mMap != null) {
      mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMap.onMapLoaded");
        }
      });

      mMap.setOnMyLocationChangeListener(myListener);
      mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        public void onMapClick(LatLng arg0) {
          // Taps are ignored with a toast until the first fix or a cancel has set isLoadMapFinish;
          // ShowMap has no case and ignores them.
          if (isLoadMapFinish) {
            switch (mapType) {
              // SetRoadSelf accepts any tapped point and resolves its address.
              case SetRoadSelf:
                latLng = arg0;
                setLocation();
                break;
              case DynamicSetRoadScope:
              case SetRoadScope:
                // The scope modes accept a tap only within 200 m of the current fix: 150 m selects
                // the point, 250 m or a failed distance call shows the out-of-scope toast.
                if (myLocation != null) {
                  try {
                    double dblLen = gps2m(myLocation.getLatitude(), myLocation.getLongitude(), arg0.latitude, arg0.longitude);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMap.onMapClick.dblLen=" + dblLen);
                    if (dblLen < 200) {
                      latLng = arg0;
                      setLocation();
                    } else {
                      showToast(getResources().getString(R.string.map_NowLocation_OutScope), Gravity.CENTER);
                    }
                  }catch (Exception ex){
                    showToast(getResources().getString(R.string.map_NowLocation_OutScope), Gravity.CENTER);
                  }

                } else {
                    showToast(getResources().getString(R.string.map_MyLocationFailNotLocat), Gravity.CENTER);
                  }
                break;
            }
          } else {
            showToast(getResources().getString(R.string.map_LoadMapNotFinish), Gravity.BOTTOM);
          }
        }
      });
    }
  }

  //Map===================================================================================================================================================================
  private Thread setLocationThread;
  /**
   * Geocoding and the server-time call are blocking, so they run on a worker thread and the map is
   * updated through runOnUiThread.
   */
  private void setLocation() {
    setLocationThread = new Thread(mSetLocationRunnable);
    setLocationThread.start();
  }
  private Runnable mSetLocationRunnable = new Runnable() {
    @Override
    public void run() {
      runOnUiThread(new Runnable() {
        public void run() {
          showLoading(bastogne_showmap.this, LoadingMessage.msgLocTranWaiting, false, null);
        }
      });
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "latLng.latitude=" + latLng.latitude);
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "latLng.longitude=" + latLng.longitude);
      // An empty reverse-geocoding result becomes the "current location" label.
      mItemAppConvAddress = getMapAddress(latLng.latitude, latLng.longitude);
      final String strTitle = convEmptyAddress(mItemAppConvAddress.getAddress());

      String strTime = "";
      String strTSource = "";
      // The scope modes stamp the selection time: source "S" with the server's local time when it
      // answers with status "0", otherwise "A" with the device time; other modes leave both empty.
      if (mapType == MapType.SetRoadScope || mapType == MapType.DynamicSetRoadScope) {
        strTSource = "A";
        InfoGetTime infoGetTime = AppUtility.dataprocess.getServerTimeInfo();
        if (infoGetTime != null) {
          if (infoGetTime.getStatus().equalsIgnoreCase("0")) {
            strTime = infoGetTime.getLocalTime();
            strTSource = "S";
          } else {
            strTime = DateTimeUtility.formatDateTime(new Date());
          }
        } else {
          strTime = DateTimeUtility.formatDateTime(new Date());
        }
      }
      final String strTimeFinish = strTime;
      final String strTSourceFinish = strTSource;
      runOnUiThread(new Runnable() {
        public void run() {
          try {
            itemMap.setTitle(strTitle);
            // Redraws from scratch: clears the map, moves to the point and builds its marker.
            mMap.clear();
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            MarkerOptions markerOpt = new MarkerOptions();
            markerOpt.position(latLng);

            String strMsg = itemMap.getTitle();
            // The empty-title placeholder is used only in ShowMap; the selection modes keep the
            // empty title.
            if ((strMsg == null || strMsg.equalsIgnoreCase("")) && mapType == MapType.ShowMap) {
              strMsg = getString(R.string.map_Title_Empty);
            }
            if (isUseMarkShow) {
              markerOpt.title(strMsg);
            } else {
              tvAddress.setText(strMsg);
              edtAddress.setText(strMsg);
              String strData = getMapProviderString(latLng.latitude, latLng.longitude, mItemAppConvAddress, sLocProvider, String.valueOf(fLocAccuracy));
              tvProvider.setText(strData);
              setDistance(latLng);
            }
            // The job marker is added first, so the selected point's info window, opened later, is
            // the one left showing.
            showJobMarker();

            // With a job, the selected point is drawn with the current-location icon and label.
            if (!isEmptyString(strJob_sn)) {
              marker = mMap.addMarker(markerOpt
                      .title(getResources().getString(R.string.map_NowLocation_Name))
                      .icon(BitmapDescriptorFactory.fromResource(R.drawable.po4)));
            } else {
              marker = mMap.addMarker(markerOpt);
            }
            if (!itemMap.getSubtitle().equalsIgnoreCase("")) {
              marker.setSnippet(itemMap.getSubtitle());
            }

            marker.showInfoWindow();

            // Six decimals with an English locale keep "." as the separator, so 25.0462588 is
            // stored as "25.046259".
            itemMap.setLat(String.format(Locale.ENGLISH, "%.6f", latLng.latitude));
            itemMap.setLng(String.format(Locale.ENGLISH, "%.6f", latLng.longitude));
            itemMap.setTime(strTimeFinish);
            itemMap.setTSource(strTSourceFinish);

            // Zooms in once and fills mylatLng from the fix; later taps only pan the camera.
            if (mylatLng == null) {
              mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
              mylatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            }

            // The scope modes redraw the 200 m circle around the current fix after clearing the
            // map.
            switch (mapType) {
              case SetRoadScope:
              case DynamicSetRoadScope:
                drawCircle(mylatLng);
                break;
            }
          } catch (Exception ex) {
            final String strMsg = ex.getMessage();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "e=" + strMsg);

          }
          closeLoading();
        }
      });
    }
  };

  /**
   * Builds "lat,lng (provider, accuracy, translator+flag)" where the flag is O with a geocoder
   * present and C without; with no geocoding item it reads like "25.046259,121.517565 (gps, 12.0,
   * --)".
   */
  private String getMapProviderString(double dblLatitude, double dblLongitude, ItemAppConvAddress mMapAddress, String sLocProvider, String strAccuracy) {
    String strLatitude = String.format(Locale.ENGLISH, "%.6f", dblLatitude);
    String strLongitude = String.format(Locale.ENGLISH, "%.6f", dblLongitude);
    String strData = strLatitude + "," + strLongitude;
    String strTranslator = "-";
    String strEnable = "-";
    if (mMapAddress != null) {
      strTranslator = mMapAddress.getTranslator().getCode();
      strEnable = mMapAddress.getGeoEnable() ? "O" : "C";
    }
    strData += " (" + sLocProvider + ", " + strAccuracy + ", " + strTranslator + "" + strEnable + ")";
    return strData;
  }
  /**
   * Replaces an empty address with the "current location" label.
   */
  private String convEmptyAddress(String strAddress) {
    if (isEmptyString(strAddress)) {
      strAddress = getResources().getString(R.string.map_NowLocation_Name);
    }
    return strAddress;
  }

  /**
   * Blank input returns null at once; a geocoder failure or an empty result list (get(0) throws)
   * shows an error dialog and also returns null.
   */
  private LatLng getAddressLatLng(String strAddress) {
    if (!strAddress.trim().equalsIgnoreCase("")) {
      try {
        Locale locale = LanguageUtility.resolveLocale(AppUtility.lang_setting);
        Geocoder gcd = new Geocoder(getApplicationContext(), locale);
        List<Address> addresses = gcd.getFromLocationName(strAddress, 1);
        double dblLat = addresses.get(0).getLatitude();
        double dblLon = addresses.get(0).getLongitude();
        return new LatLng(dblLat, dblLon);
      } catch (Exception ex) {
        showMessage(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.map_GetFromLocationName_fail));
        return null;
      }
    }
    return null;
  }

  /**
   * Marks the lookup as pending so a "-2" reply can repeat it, and starts the server task on the
   * UI thread; its result arrives as handler message 10053.
   */
  private void getLocationData(final String strAddress) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        NowApiJobStatus = ApiJobStatus.get_Location;
        getLocationTask = appAsyncTask.createGetLocationTask(AppAsyncTask.emProcessDialogType.self);
        getLocationTask.execute(new String[]{strAddress});
      }
    });
  }

  private Thread setLocationAddrThread;
  /**
   * Resolves the stored coordinates to an address before returning, then finishes through
   * goBack(true).
   */
  private void getLocationAddr() {
    setLocationAddrThread = new Thread(mGetLocationAddrRunnable);
    setLocationAddrThread.start();
  }
  private Runnable mGetLocationAddrRunnable = new Runnable() {
    @Override
    public void run() {
      runOnUiThread(new Runnable() {
        public void run() {
          showLoading(bastogne_showmap.this, LoadingMessage.msgLocTranWaiting, false, null);
        }
      });
      mItemAppConvAddress = getMapAddress(Double.valueOf(itemMap.getLat()), Double.valueOf(itemMap.getLng()));
      // Here an empty address stays empty instead of becoming the placeholder label.
      final String strAddr = isEmptyString(mItemAppConvAddress.getAddress()) ? "" : mItemAppConvAddress.getAddress();
      String strTime = "";
      String strTSource = "";
      if (mapType == MapType.SetRoadScope || mapType == MapType.DynamicSetRoadScope) {
        strTSource = "A";
        InfoGetTime infoGetTime = AppUtility.dataprocess.getServerTimeInfo();
        if (infoGetTime != null) {
          if (infoGetTime.getStatus().equalsIgnoreCase("0")) {
            strTime = infoGetTime.getLocalTime();
            strTSource = "S";
          } else {
            strTime = DateTimeUtility.formatDateTime(new Date());
          }
        } else {
          strTime = DateTimeUtility.formatDateTime(new Date());
        }
      }
      final String strTimeFinish = strTime;
      final String strTSourceFinish = strTSource;
      runOnUiThread(new Runnable() {
        public void run() {
          closeLoading();
          itemMap.setTitle(strAddr);
          itemMap.setTime(strTimeFinish);
          itemMap.setTSource(strTSourceFinish);
          goBack(true);
        }
      });
    }
  };

  private Thread setMyLocationThread;
  /**
   * Starts the worker that turns the accepted fix into the selection and address, then redraws.
   */
  private void getMyLocationAddr() {
    setMyLocationThread = new Thread(mGetMyLocationAddrRunnable);
    setMyLocationThread.start();
  }

  /**
   * Uses the raw offset, which leaves out daylight saving: 19800000 ms gives 5.5 and "UTC+5.5",
   * -18000000 ms gives "UTC-5" because the format prints the minus sign.
   */
  public static String getCurrentTimezoneOffset() {

    double mil = TimeZone.getDefault().getRawOffset() / 3600000.0d;
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
    DecimalFormat df = new DecimalFormat("0.##", symbols);
    if (mil >= 0) {
      return "UTC+" + df.format(mil);
    } else {
      return "UTC" + df.format(mil);
    }
  }

  /**
   * Runs after the first accepted fix; the address and time are fetched on this thread and written
   * into itemMap on the UI thread.
   */
  private Runnable mGetMyLocationAddrRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        runOnUiThread(new Runnable() {
          public void run() {
            showLoading(bastogne_showmap.this, LoadingMessage.msgLocTranWaiting, false, null);
          }
        });
        String strAddr = "";
        switch (mapType) {
          case SetRoadSelf:
            // SetRoadSelf uses the fix only when nothing is selected yet; with a selection it
            // keeps the address given in the launch extras, read from the field because a local of
            // the same name hides it.
            if (myLocation != null && latLng == null) {
              double dblLat = myLocation.getLatitude();
              double dblLon = myLocation.getLongitude();
              locationDefault = new LatLng(dblLat, dblLon);
              mItemAppConvAddress = getMapAddress(myLocation.getLatitude(), myLocation.getLongitude());
              strAddr = convEmptyAddress(mItemAppConvAddress.getAddress());
            } else {
              if (latLng != null) {
                strAddr = bastogne_showmap.this.strAddr;
              }
            }
            break;
          case DynamicSetRoadScope:
          case SetRoadScope:
            if (myLocation != null) {
              mItemAppConvAddress = getMapAddress(myLocation.getLatitude(), myLocation.getLongitude());
              strAddr = convEmptyAddress(mItemAppConvAddress.getAddress());
            }
            break;
        }

        String strTime = "";
        String strTSource = "";
        // Unlike setLocation, the source is set only inside the branches here, so modes other than
        // the scope ones leave both time and source empty.
        if (mapType == MapType.SetRoadScope || mapType == MapType.DynamicSetRoadScope) {
          InfoGetTime infoGetTime = AppUtility.dataprocess.getServerTimeInfo();
          if (infoGetTime != null) {
            if (infoGetTime.getStatus().equalsIgnoreCase("0")) {
              strTime = infoGetTime.getLocalTime();
              strTSource = "S";
            } else {
              strTime = DateTimeUtility.formatDateTime(new Date());
              strTSource = "A";
            }
          } else {
            strTime = DateTimeUtility.formatDateTime(new Date());
            strTSource = "A";
          }
        }
        final String strAddrFinish = strAddr;
        final String strTimeFinish = strTime;
        final String strTSourceFinish = strTSource;
        // The device's UTC offset goes into the item together with the time.
        final String strAppTimeZone = getCurrentTimezoneOffset();
        runOnUiThread(new Runnable() {
          public void run() {
            switch (mapType) {
              case SetRoadSelf:
                if (myLocation != null && latLng == null) {
                  locationDefault = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                  itemMap.setLat(String.format(Locale.ENGLISH, "%.6f", myLocation.getLatitude()));
                  itemMap.setLng(String.format(Locale.ENGLISH, "%.6f", myLocation.getLongitude()));
                  itemMap.setTitle(strAddrFinish);
                  itemMap.setTime(strTimeFinish);
                  itemMap.setTSource(strTSourceFinish);
                  itemMap.setAppTimeZone(strAppTimeZone);
                  latLng = new LatLng(Double.valueOf(itemMap.getLat()), Double.valueOf(itemMap.getLng()));
                } else {
                  if (latLng != null) {
                    itemMap.setLat(String.format(Locale.ENGLISH, "%.6f", latLng.latitude));
                    itemMap.setLng(String.format(Locale.ENGLISH, "%.6f", latLng.longitude));
                    itemMap.setTitle(strAddrFinish);
                    itemMap.setTime(strTimeFinish);
                    itemMap.setTSource(strTSourceFinish);
                    itemMap.setAppTimeZone(strAppTimeZone);
                  }
                }
                break;
              case DynamicSetRoadScope:
              case SetRoadScope:
                // The scope modes always replace the selection with the current fix.
                if (myLocation != null && itemMap != null) {
                  itemMap.setLat(String.format(Locale.ENGLISH, "%.6f", myLocation.getLatitude()));
                  itemMap.setLng(String.format(Locale.ENGLISH, "%.6f", myLocation.getLongitude()));
                  itemMap.setTitle(strAddrFinish);
                  itemMap.setTime(strTimeFinish);
                  itemMap.setTSource(strTSourceFinish);
                  itemMap.setAppTimeZone(strAppTimeZone);
                  latLng = new LatLng(Double.valueOf(itemMap.getLat()), Double.valueOf(itemMap.getLng()));
                }
                break;
            }
            // The map is redrawn even when no field changed.
            showMyLocation();
          }
        });
      } catch (Exception ex) {
        // the loading dialog is closed in finally
      } finally {
        // Posted after the UI runnable above, so the loading dialog closes only after that update
        // has run; an exception only skips the update.
        runOnUiThread(new Runnable() {
          public void run() {
            closeLoading();
          }
        });
      }
    }
  };

  private Thread getServerTimeThread;

  /**
   * Fetches the server time on a worker thread to convert it for the returned center time.
   */
  private void getServerTime() {
    getServerTimeThread = new Thread(mGetServerTimeRunnable);
    getServerTimeThread.start();
  }

  private Runnable mGetServerTimeRunnable = new Runnable() {
    @Override
    public void run() {
      // Only a status "0" reply sets the server center time; otherwise the field keeps its earlier
      // value and goBack may use the local one.
      InfoGetTime infoGetTime = AppUtility.dataprocess.getServerTimeInfo();
      if (infoGetTime != null) {
        if (isStringEqualsIgnoreCase(infoGetTime.getStatus(), "0")) {
          String serverTime = infoGetTime.getLocalTime();
          Calendar ts = DateTimeUtility.parseCalendar(serverTime, "yyyy-MM-dd HH:mm:ss");//伺服器時間
          //取得目前時區
          String tz =  getCurrentTimezoneOffset();
          // Shifts the parsed server time by the device offset minus 8 hours: on "UTC+9" that is
          // +1 hour, 3600000 ms; on "UTC+5.5" it is -2.5 hours, -9000000 ms.
          double dblTimeSoOffset = Double.parseDouble(tz.replace("UTC","")) - 8;
          long localInMillis = ts.getTime().getTime();
          localInMillis = localInMillis + (long) (3600000*dblTimeSoOffset);
          sGetLocationCenterTime_Server = DateTimeUtility.formatDate(new Date(localInMillis), "yyyy-MM-dd HH:mm:ss");
          return;
        }
      }
    }
  };

  /**
   * The local time is recorded at once and the server time arrives later; if the user returns
   * first, goBack sends the local time.
   */
  private void recordGetLocationCenterTime() {
    sGetLocationCenterTime_Local = DateTimeUtility.formatDateTime(new Date());
    getServerTime();
  }

  /**
   * Blocking; returns an item with no address set when the first fix is not in yet, and an empty
   * address plus a no-network message when there is no connection.
   */
  private ItemAppConvAddress getMapAddress(Double numLatitude, Double numLongitude) {
    ItemAppConvAddress mItemAppConvAddress = new ItemAppConvAddress();
    if (McpUtility.chk3G_WifiIsConnect(this)) {
      if (isLoadMapFinish) {
        String strAddress = "";
        try {
          mItemAppConvAddress.setGeoEnable(Geocoder.isPresent());

          TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Geocoder.isPresent()=" + Geocoder.isPresent());

          // The platform geocoder is tried first; any error marks it as not usable for the
          // provider line.
          if (Geocoder.isPresent()) {
            try {
              Locale locale = LanguageUtility.resolveLocale(AppUtility.lang_setting);
              Geocoder gcd = new Geocoder(getApplicationContext(), locale);
              List<Address> addresses = gcd.getFromLocation(numLatitude, numLongitude, 1);
              if (!addresses.isEmpty()) {
                if (addresses.size() > 0) {
                  strAddress = addresses.get(0).getAddressLine(0);
                  mItemAppConvAddress.setTranslator(ItemAppConvAddress.emTranslator.TRANSLATOR_GEO);
                }
              }
            } catch (Exception ex) {
              strAddress = "";
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Geocoder.Exception()=" + ex.getMessage());
              mItemAppConvAddress.setGeoEnable(false);
            }
          }

          // fall back to the server API; it is retried only after a successful re-login
          if (strAddress == null || strAddress.equalsIgnoreCase("")) {
            strAddress = "";
            Locale aEnglish = Locale.ENGLISH;
            for (int intN = 0; intN < 2; intN++) {
              ItemAppStatus itemAppStatus = appAsyncTask.getApi_get_AddressByCoordinate(
                      String.format(aEnglish, "%.6f", numLatitude),
                      String.format(aEnglish, "%.6f", numLongitude),
                      LanguageUtility.getApiLanguageParam(AppUtility.lang_setting));

              if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                strAddress = itemAppStatus.getMsg();
                mItemAppConvAddress.setTranslator(ItemAppConvAddress.emTranslator.TRANSLATOR_SEV);
                break;

              } else {
                if (itemAppStatus.getCode().equalsIgnoreCase("A99")) {
                  mItemAppConvAddress.setErrMsg(getResources().getString(R.string.http_msgNetNotConnect));
                } else if (itemAppStatus.getStatus().equalsIgnoreCase("-2")) {
                  InfoLoginApp itemLoginApp = appAsyncTask.getApi_appLogin(
                          appMain.systemSettings.getLoginCompany(),
                          appMain.systemSettings.getLoginAccount(),
                          appMain.systemSettings.getLoginPassword(),
                          "false", AppUtility.getServerHost(this));
                  if (itemLoginApp != null) {
                    if (itemLoginApp.getStatus().equalsIgnoreCase("0")) {
                      setLogin_SuccParam(itemLoginApp);
                      setCanAttachFileFlag(itemLoginApp.getCan_attach_file());
                      setIsLoginSucc(true);
                      // If the second try also returns "-2" and the login succeeds, the loop ends
                      // with an empty address and no message.
                      continue;
                    } else {
                      mItemAppConvAddress.setErrMsg(itemLoginApp.getMsg());
                    }
                  } else {
                    mItemAppConvAddress.setErrMsg(getResources().getString(R.string.err_GetAddressByCoordinate_default));
                  }

                } else {
                  mItemAppConvAddress.setErrMsg(getResources().getString(R.string.err_GetAddressByCoordinate_default));
                }
                break;
              }
            }
          }
          // The address is stored even when empty, which callers turn into the placeholder or
          // leave blank.
          mItemAppConvAddress.setAddress(strAddress);
        } catch (Exception ex) {
          mItemAppConvAddress.setAddress("");
          mItemAppConvAddress.setErrMsg(getResources().getString(R.string.err_GetAddressByCoordinate_default));
        }
      }
    } else {
      mItemAppConvAddress.setAddress("");
      mItemAppConvAddress.setErrMsg(getResources().getString(R.string.http_msgNetNotConnect));
    }

    return mItemAppConvAddress;
  }
  /**
   * Draws the 200 m scope that map taps are checked against, with a 1 px red outline.
   */
  private void drawCircle(LatLng point) {
    CircleOptions circleOptions = new CircleOptions().center(point)
            .radius(200)
            .strokeWidth(1f)
            .strokeColor(Color.RED)
            .fillColor(getResources().getColor(R.color.Red_22));

    mMap.addCircle(circleOptions);
  }

  /**
   * Redraws the map from the current state; only modes outside ShowMap and the scope modes keep
   * the bounds builder and frame both points.
   */
  private void showMyLocation() {
    TraceUtility.TraceType mType = TraceUtility.TraceType.verbose;
    TraceUtility.traceData(mType, TAG + ".showMyLocation", "showMyLocation");
    TraceUtility.traceData(mType, TAG + ".showMyLocation", "mapType=" + mapType.name());

    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    switch (mapType) {
      case ShowMap:
        TraceUtility.traceData(mType, TAG + ".showMyLocation", "strAddr=" + strAddr);
        TraceUtility.traceData(mType, TAG + ".showMyLocation", "itemMap is null =" + (itemMap == null));
        // In ShowMap an address without coordinates shows an error dialog, and drawing continues.
        if (!strAddr.equalsIgnoreCase("")) {
          if (itemMap == null || itemMap.getLat().equalsIgnoreCase("") || itemMap.getLng().equalsIgnoreCase("")) {
            showMessage(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.map_GetFromLocationName_fail));
          }
        }
        // Without location permission ShowMap draws nothing.
        if (!setMyLocationEnabled_checkSelfPermission(false)) return;
        // falls through: no bounds are used for ShowMap
      case DynamicSetRoadScope:
      case SetRoadScope:
        builder = null;
        break;
      default:
        if (!setMyLocationEnabled_checkSelfPermission(false)) return;
        break;
    }

    if (mMap != null) {
      mMap.clear();

      // With no selection, the camera moves to locationDefault or the current fix at zoom 16 and
      // no marker is drawn.
      if (latLng == null) {
        LatLng camLatLng = locationDefault;
        if (camLatLng == null && myLocation != null) {
          camLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        }
        if (camLatLng != null) {
          mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(camLatLng, 16));
        }
        return;
      } else {
        String strMsg = itemMap.getTitle();
        if ((strMsg == null || strMsg.equalsIgnoreCase("")) && mapType == MapType.ShowMap) {
          strMsg = getString(R.string.map_Title_Empty);
        }
        MarkerOptions markerOpt = new MarkerOptions().position(latLng);
        if (isUseMarkShow) {
          markerOpt.title(strMsg);
        } else {
          tvAddress.setText(strMsg);
          edtAddress.setText(strMsg);
          String strData = getMapProviderString(latLng.latitude, latLng.longitude, mItemAppConvAddress, sLocProvider, String.valueOf(fLocAccuracy));
          tvProvider.setText(strData);
          setDistance(latLng);
        }
        // With a job, the target marker is left out here; showJobMarker draws the job location
        // instead.
        if (isEmptyString(strJob_sn)) { //沒有工單號碼才顯示位置
          marker = mMap.addMarker(markerOpt);
          if (!itemMap.getSubtitle().equalsIgnoreCase("")) {
            marker.setSnippet(itemMap.getSubtitle());
          }
          marker.showInfoWindow();
        }

        //盡量去讀取位置
        if (mylatLng == null) {
          if (myLocation != null) {
            mylatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
          }
        }

        // ShowMap never draws the current-location marker or the circle.
        if (mylatLng != null && mapType != MapType.ShowMap) {
          boolean isShowNowMarker = true;
          switch (mapType) {
            case SetRoadScope:
            case DynamicSetRoadScope:
              drawCircle(mylatLng);
              isShowNowMarker = false;
              break;
          }

          showJobMarker();

          // the scope types only show the current-location marker next to a job marker
          if (isShowNowMarker || !isEmptyString(strJob_sn)) {
            String strNowTitle;
            String strNowLatitude = String.format(Locale.ENGLISH, "%.6f", mylatLng.latitude);
            String strNowLongitude = String.format(Locale.ENGLISH, "%.6f", mylatLng.longitude);
            strNowTitle = getResources().getString(R.string.map_NowLocation_Name);
            marker = mMap.addMarker(new MarkerOptions().position(mylatLng).title(strNowTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.po4)));
            googleLatLngMaps.put(marker.getId(), marker.getPosition());
            marker.showInfoWindow();
          }
        }
      }
      // Two points are framed with 64 px padding when the builder survived; otherwise two or more
      // stored markers are framed, and a single target gets a zoom-16 view.
      if (builder != null && mylatLng != null) {
        builder.include(latLng);
        builder.include(mylatLng);
        nowLatLngBounds = builder.build();
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(nowLatLngBounds, 64));
      } else {
        if (googleLatLngMaps.size() > 1) {
          LatLngBounds.Builder builder_tmp = new LatLngBounds.Builder();
          for (LatLng latLng_tmp : googleLatLngMaps.values()) {
            builder_tmp.include(latLng_tmp);
          }
          nowLatLngBounds = builder_tmp.build();
          mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(nowLatLngBounds, 64));

        } else {
          mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
      }
    }
  }

  /**
   * Adds the job's stored location as a marker titled with the job location and records it for
   * framing; any missing record or coordinate skips it.
   */
  private void showJobMarker() {
    if (!isEmptyString(strJob_sn)) {
      ItemJobsInfo infoJobTitle = AppUtility.baseDBHelper.getJobsInfoByJobSn(strJob_sn);
      if (infoJobTitle != null) {
        if (!isEmptyString(infoJobTitle.getJob_loc_lat()) && !isEmptyString(infoJobTitle.getJob_loc_lng())) {
          LatLng ll = convLatLng(infoJobTitle.getJob_loc_lat(), infoJobTitle.getJob_loc_lng());
          marker = mMap.addMarker(new MarkerOptions().position(ll).title(infoJobTitle.getJob_location()));
          googleLatLngMaps.put(marker.getId(), marker.getPosition());
          marker.showInfoWindow();
        }
      }
    }
  }
  /**
   * Returns false without touching the map when either location permission is missing; otherwise
   * updates the wait message with the location mode and turns the my-location layer on or off.
   */
  private boolean setMyLocationEnabled_checkSelfPermission(boolean value) {
    List<String> aPermission = new ArrayList<>();
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      aPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      aPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    if (!aPermission.isEmpty()) {
      return false;
    }
    changeLoadingMsg(LoadingMessage.msgLocationWaiting, McpUtility.getLocationMode(this));
    mMap.setMyLocationEnabled(value);
    return true;
  }
  /**
   * Receives the my-location layer's fixes on the UI thread while the layer is on.
   */
  public class MyLocationListener implements GoogleMap.OnMyLocationChangeListener {
    @Override
    public void onMyLocationChange(Location arg0) {
      TraceUtility.TraceType mType = TraceUtility.TraceType.verbose;
      TraceUtility.traceData(mType, TAG, "mMap.onMyLocationChange");
      TraceUtility.traceData(mType, TAG, "arg0.getTime=" + arg0.getTime());
      TraceUtility.traceData(mType, TAG, "arg0.getProvider=" + arg0.getProvider());
      TraceUtility.traceData(mType, TAG, "arg0.getAccuracy=" + arg0.getAccuracy());

      isMockLocation = isMockLocationEnabled(arg0);

      // In the scope modes a mock fix shows a warning and stops updates, and the fix is not used;
      // other modes accept it.
      if ((mapType == MapType.SetRoadScope || mapType == MapType.DynamicSetRoadScope) && isMockLocation) {
        showMockMessage(bastogne_showmap.this, true);
        setMyLocationEnabled_checkSelfPermission(false);
      } else {
        changeMyLocation(arg0);
      }
    }
  }
  /**
   * Accepts a fix once per initData call: it stops further updates, stores the fix, saves its
   * coordinates as params and starts the address worker.
   */
  private void changeMyLocation(Location arg0) {
    // after the first fix, every other location update is skipped
    if (!isFirstLoc) {
      if (iCountReLoadMapWaitTime <= MAX_RELOCATION_COUNT) {
        iCountReLoadMapWaitTime++;
        return;
      }
    }
    isFirstLoc = false;
    // If permission was revoked meanwhile, the fix is dropped and the loading dialog stays open.
    if (setMyLocationEnabled_checkSelfPermission(false)) {
      if (isReLoadMap) {
        isReLoadMap = false;

        isLoadMapFinish = true;
        if (arg0 != null) {
          sLocProvider = arg0.getProvider();
          fLocAccuracy = arg0.getAccuracy();

          myLocation = arg0;
          appMain.setParam(AppUtility.ParamKey.schedule_list_pre_lat_save, String.valueOf(myLocation.getLatitude()), true, false);
          appMain.setParam(AppUtility.ParamKey.schedule_list_pre_lng_save, String.valueOf(myLocation.getLongitude()), true, false);
          getMyLocationAddr();
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            closeLoading();
          }
        });
      }
    }
  }

  private void showMessage(String strMsg1, String strMsg2) {
    showMessage(strMsg1, strMsg2, false);
  }
  /**
   * Not cancellable; with isFinish the OK button closes the activity without a result.
   */
  private void showMessage(String strMsg1, String strMsg2, boolean isFinish) {
    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (isFinish) {
          goBack(false);
        }
      }
    };
    new AlertDialog.Builder(this).setTitle(strMsg1).setMessage(strMsg2)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNeutralButton(R.string.btnSure, ok)
            .setCancelable(false)
            .show().setCanceledOnTouchOutside(false);
  }
  /**
   * Cancel keeps the user on the map; OK forces the return and skips the coordinate and distance
   * checks.
   */
  private void showMessageBack(String title, String message) {
    AlertDialog dlg = new AlertDialog.Builder(this).setTitle(title)
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNeutralButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                goGetLocationBack(true);
              }
            })
            .setCancelable(false)
            .show();
    dlg.setCanceledOnTouchOutside(false);
  }

  /**
   * Decides whether the selection may be returned: missing coordinates, distance from the job and
   * the mode each lead to a dialog, an address lookup or an immediate return.
   */
  public void goGetLocationBack(boolean isForceReturn) {
    hideSoftInputWindow();
    if (isLoadMapFinish) {
      // The distance warning applies only when the user has the job_punch_check_distance
      // permission.
      boolean isCheckOutTarget = isUserPermissionEnable(ItemPermission.PermissionKey.job_punch_check_distance);
      // SetRoadScope without coordinates may return only when cancel is hidden, stamped with the
      // device time and source "A".
      if (mapType == MapType.SetRoadScope && (itemMap.getLat().equalsIgnoreCase("") || itemMap.getLng().equalsIgnoreCase(""))) {
        if (isHideCancel) {
          if (itemMap.getTime().equalsIgnoreCase("")) {
            itemMap.setTime(DateTimeUtility.formatDateTime(new Date()));
            itemMap.setTSource("A");
          }
          goBack(true);
        }else {
          showMessage(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.map_msg_err_noLatLng));
        }
      } else {
        // Missing coordinates in other modes ask for confirmation first, unless the return is
        // forced.
        if (!isForceReturn && (itemMap.getLat().equalsIgnoreCase("") || itemMap.getLng().equalsIgnoreCase(""))) {
          showMessageBack(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.map_LocationNoLatLng));
        } else {
          // Example: 350 m from the job with the permission on shows the out-of-range dialog;
          // confirming calls back with isForceReturn true.
          if (isCheckOutTarget && !isForceReturn && isOutTarget) {
            String strMsg = getResources().getString(R.string.map_Location_out_job_loc, strDistance);
            showMessageBack(getResources().getString(R.string.dlg_ErrorTitle), strMsg);
          } else { //量測區域內，正常情況

            // A selection that has no time yet gets the device time and source "A".
            if (itemMap.getTime().equalsIgnoreCase("")) {
              itemMap.setTime(DateTimeUtility.formatDateTime(new Date()));
              itemMap.setTSource("A");
            }

            switch (mapType) {
              case DynamicSetRoadScope:
              case SetRoadScope:
                // When the scope title is empty or still the placeholder label, the address is
                // looked up first and getLocationAddr returns afterwards.
                if ((itemMap.getTitle().equalsIgnoreCase("") || itemMap.getTitle().equalsIgnoreCase(getResources().getString(R.string.map_NowLocation_Name))) &&
                        !itemMap.getLat().equalsIgnoreCase("") && !itemMap.getLng().equalsIgnoreCase("")) {
                  getLocationAddr();
                } else {
                  goBack(true);
                }
                break;
              case SetRoadSelf:
                goBack(true);
                break;
              // ShowMap, and any other mode, finishes without a result.
              default:
                goBack(false);
                break;
            }
          }
        }
      }
    } else { // 還沒讀取成功


      // Before the first fix the current item is returned as it is, stamped with the device time
      // when it has none.
      if (itemMap.getTime().equalsIgnoreCase("")) {
        itemMap.setTime(DateTimeUtility.formatDateTime(new Date()));
        itemMap.setTSource("A");
      }

      goBack(true);
    }
  }

  /**
   * Finishes the activity in every case; only with isReturnItemMap does it attach the item and
   * center time.
   */
  public void goBack(boolean isReturnItemMap) {
    hideSoftInputWindow();
    if (isReturnItemMap) {
      // Caps each coordinate string at 20 characters, so a 22-character latitude keeps its first
      // 20.
      if (itemMap.getLat() != null && !itemMap.getLat().equalsIgnoreCase("")) {
        int latLen = itemMap.getLat().length();
        if (latLen > 20) {
          latLen = 20;
        }
        itemMap.setLat(itemMap.getLat().substring(0, latLen));
      }
      if (itemMap.getLng() != null && !itemMap.getLng().equalsIgnoreCase("")) {
        int lngLen = itemMap.getLng().length();
        if (lngLen > 20) {
          lngLen = 20;
        }
        itemMap.setLng(itemMap.getLng().substring(0, lngLen));
      }



      // In SetRoadSelf the edited text overrides the resolved address as the returned title.
      switch (mapType) {
        case SetRoadSelf:
          itemMap.setTitle(edtAddress.getText().toString());
          break;
      }

      Bundle bundle = new Bundle();
      bundle.putString("BUNDLE_LOCATION", ItemMap.convItemToString(itemMap));

      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sGetLocationCenterTime_Server=" + sGetLocationCenterTime_Server);
      TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sGetLocationCenterTime_Local=" + sGetLocationCenterTime_Local);
      // The server-based center time is used when present, otherwise the local one.
      if (isEmptyString(sGetLocationCenterTime_Server)) {
        bundle.putString("BUNDLE_GET_LOCATION_CENTER_TIME", sGetLocationCenterTime_Local);
      } else {
        bundle.putString("BUNDLE_GET_LOCATION_CENTER_TIME", sGetLocationCenterTime_Server);
      }
      // The result extras are put on the launching intent itself, then returned.
      intent.putExtras(bundle);

      // The result code is AppConfig.ACT_SETMAP rather than RESULT_OK.
      this.setResult(AppConfig.ACT_SETMAP, intent);
    }
    finish();
  }
  @Override
  public void onMapReady(GoogleMap googleMap) {
    // Turns off the built-in location, zoom and toolbar buttons (the app has its own relocate
    // button) but keeps pinch zoom.
    mMap = googleMap;
    if (mMap != null) {
      mMap.clear();
      mMap.getUiSettings().setMyLocationButtonEnabled(false);// GPS 鈕
      mMap.getUiSettings().setZoomControlsEnabled(false);
      mMap.getUiSettings().setZoomGesturesEnabled(true);
      mMap.getUiSettings().setMapToolbarEnabled(false);

      setListener();
      // Restarts location waiting now that the map exists, but only with location on and fine
      // permission granted.
      if (McpUtility.isLocationEnabled(this) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        initLocation();
      }
    }
  }

  //Override==============================================================================================================================================================
  @Override
  protected boolean handleBackPressed() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleBackPressed.isHideCancel=" + isHideCancel);
    if (isHideCancel) {
      return true;
    }
    goBack(false);
    return true;
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case 150:
        String strDenied = "";
        boolean isNeverAsk = false;
        if (permissions != null && grantResults != null) {
          for (int intN = 0; intN < permissions.length; intN++) {
            String strPermission = permissions[intN];
            int intGrantResult = grantResults[intN];
            if (strPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
              if (intGrantResult != PackageManager.PERMISSION_GRANTED) {
                strDenied += (strDenied.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[intN];
              }
            } else if (strPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
              if (intGrantResult != PackageManager.PERMISSION_GRANTED) {
                strDenied += (strDenied.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[intN];
              }
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, strPermission) == false) {
              isNeverAsk = true;
            }
          }
        }
        // An empty result, as when the request is interrupted, counts as both permissions denied
        // for good.
        if (permissions != null && permissions.length == 0) {
          isNeverAsk = true;
          strDenied = Manifest.permission.ACCESS_FINE_LOCATION + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
        }
        // With nothing denied the setup runs again; otherwise the permission dialog explains the
        // need and can lead to settings.
        if (strDenied.equalsIgnoreCase("")) {
          initSetting();
        } else {
          String strMsg = getResources().getString(R.string.permission_msg_action_Location);
          alertDialogHelper.showPermissionMessageDialog(strMsg, strDenied, true, isNeverAsk);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
    // Coming back from the permission settings screen repeats the permission check.
    if (requestCode == AppConfig.ID_PERMISSION_SETTING) {
      initSetting();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bastogne_showmap);
    appMain = (AppMain) getApplicationContext();
    appAsyncTask = new AppAsyncTask(this, handler);
    rateDialog = new ProgressDialogHelper(this);
    mContext = this;
    alertDialogHelper = new AlertDialogHelper(this);
    intent = getIntent();
    this.bundle = getIntent().getExtras();
    initHeadBar(objectClickListener, R.string.map_Title, true, true);
    initSetting();
  }

  @Override
  public void onDestroy() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
    if (setLocationThread != null) {
      setLocationThread.interrupt();
    }
    if (setLocationAddrThread != null) {
      setLocationAddrThread.interrupt();
    }
    if (setMyLocationThread != null) {
      setMyLocationThread.interrupt();
    }
    if (getServerTimeThread != null) {
      getServerTimeThread.interrupt();
    }
    appAsyncTask.setRelease();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
    super.onPause();
  }
  @Override
  public void onResume() {
    // Only traces; nothing is re-initialised when the activity resumes.
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
    super.onResume();
  }
}
