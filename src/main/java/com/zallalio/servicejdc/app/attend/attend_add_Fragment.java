/*
 * Shows the day's attendance schedules as a list in which each row has a check-in and a check-out
 * button, and turns a tap into a punch request for the attend_add screen. The group, schedule and
 * leave lists come in through the constructor or the saved state. onCreateView merges back-to-back
 * leave, decides between the adapter and an empty view, and starts locating through either the
 * Google map's my-location layer or an osmdroid controller with OSM reverse geocoding. A tap runs
 * device and time guards on the UI thread, then a worker thread waits for a fix and runs
 * updateLocationStatus before checkAttendTime. Both write the shared nowStatus, abnormalList,
 * latLng and checkinCalendar fields, which sendAttendItem then packs into the launch bundle.
 */
package com.zallalio.servicejdc.app.attend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppAttendanceTime;
import com.zallalio.servicejdc.app.info.item.ItemAttendAbnormal;
import com.zallalio.servicejdc.app.info.item.ItemAttendAdd;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceEmpLeave;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroup;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupClass;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupCurrentSchedule;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupLoc;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.WifiHelper;
import com.zallalio.servicejdc.app.widget.RegionBoundary;
import com.zallalio.servicejdc.app.widget.map.OSMMapController;
import app.reminder.AttendAlarmHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fragment hosted by attend_main, which it casts to in onAttach. It keeps per-punch state in
 * fields that the UI thread, location callbacks and a worker thread all write, and uses the
 * activity's isLoaded flag as the signal that a location has arrived.
 */
@SuppressLint("ResourceAsColor")
public class attend_add_Fragment extends Fragment implements OnMapReadyCallback {
    private static final String TAG = "attend_add_Fragment";
    /**
     * Keys for onSaveInstanceState and restoreCacheData. The four lists travel as strings written
     * by each item class's convListToString and read back with convStringToList.
     */
    private static final String BUNDLE_IsSysDestroy ="BUNDLE_IsSysDestroy";
    private static final String BUNDLE_lstItemAttendanceGroup = "BUNDLE_lstItemAttendanceGroup";
    private static final String BUNDLE_lstItemAttendanceGroupLoc = "BUNDLE_lstItemAttendanceGroupLoc";
    private static final String BUNDLE_lstItemAttendanceGroupCurrentSchedules = "BUNDLE_lstItemAttendanceGroupCurrentSchedules";
    private static final String BUNDLE_lstItemAttendanceEmpLeave = "BUNDLE_lstItemAttendanceEmpLeave";


    /**
     * Scratch record that each abnormal check rebuilds before adding it to abnormalList; it holds
     * whichever abnormal was built last.
     */
    private ItemAttendAbnormal abnormal;
    /**
     * Groups handed in by the constructor. The first element's group timezone serves as the zone
     * for every schedule.
     */
    private List groupList;
    /**
     * Location rules of the group whose row was punched last, reassigned by the punch thread just
     * before updateLocationStatus reads it.
     */
    private List locList;
    private List scheduleList;
    /**
     * Raw leave entries. leaveList holds them after back-to-back entries are merged in
     * onCreateView, and stays null when no leave was given.
     */
    private List leaveData;
    private List leaveList;
    /**
     * Recreated empty on each button tap, then filled by updateLocationStatus and checkAttendTime,
     * in that order, before it is attached to mItemAddAttendData.
     */
    private List abnormalList;
    private ListView mListView;
    private ScheduleAdapter adapter;
    private AppMain appMain;
    /**
     * Device-local date as yyyy-MM-dd, fixed in onCreate and shown in the header.
     */
    private String today;
    private TextView mWifiRemindText;
    private ImageView mGpsIm;
    LocationManager locationManager;
    /**
     * Latest fix taken by the Google-map path or the LocationManager listeners. A tap treats
     * either this or currentLocation being non-null as a fix that is already on hand.
     */
    Location location;
    /**
     * Set only when the OSM reverse geocode succeeds, so on the OSM path a fix counts as ready
     * once its address lookup has answered.
     */
    private Location currentLocation;
    /**
     * Latest osmdroid fix, waiting for its address; getAddressByOSM copies it into currentLocation
     * on success.
     */
    private Location pendingLocation;
    private boolean sysDestroy = false;
    /**
     * Counts osmdroid fixes. The second fix restarts locating and is dropped; from then on the
     * count stays at 2 and every fix is used.
     */
    private int iLoc_Time = 0;
    private AlertDialogHelper dialogHelper;
    MapView mMapView;
    private attend_main attendActivity;
    ItemPlace place;
    /**
     * Starts as GMT. onCreate and restoreCacheData give it the group's offset in hours, for
     * example 8 becomes 28,800,000 ms, and the punch handlers compare it with the device's raw
     * offset.
     */
    private TimeZone timeZone = TimeZone.getTimeZone(("GMT"));
    GoogleMap map;
    /**
     * Location rule the punch matched, replaced by the nearest GPS rule point when there are
     * several; it is only ever written, in updateLocationStatus.
     */
    private LatLng latLng;

    private View mView;
    private AppAsyncTask mTask;
    /**
     * One request object shared across taps; each tap overwrites its ids, date, coordinates and
     * abnormal list before it is sent.
     */
    private ItemAttendAdd mItemAddAttendData = new ItemAttendAdd();
    /**
     * Device wall-clock time of the tap as yyyy-MM-dd HH:mm:ss, reused by checkAttendTime and sent
     * as work_dttm.
     */
    private String attendDateTime;
    /**
     * group_id to ItemAttendanceGroup, filled in the constructor and again in restoreCacheData so
     * that each adapter row can find its group.
     */
    private Map map_AttendanceGroup = new HashMap();

    /**
     * Fades the GPS icon from opaque to transparent; showLocating sets it to repeat in reverse for
     * a blinking effect.
     */
    Animation ani_alpha = new AlphaAnimation(1, 0);

    /**
     * Keeps startLocating from running twice; every exit path that does not leave locating running
     * sets it back to false.
     */
    private boolean isLocating = false;
    /**
     * When true, the next Google my-location callback is ignored and the flag is cleared.
     * stopLocating and restoreCacheData set it.
     */
    private boolean isMapSkipLoc = false;
    /**
     * Copied from the group's in-check or off-check setting on each tap; "N" lets a punch through
     * even when no location rule matches.
     */
    boolean locInCheck = true;
    public GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new MyLocationChangeListener();

    private RegionBoundary connectivityHelper;
    /**
     * "in" or "off"; sendAttendItem uses it to choose the title and the type extra.
     */
    private String attendType;
    /**
     * HH:mm bounds of the punch window, inserted into the refusal messages for a check-out that is
     * too late and a check-in that is too early.
     */
    private String checkoutTimeText;
    private String checkinTimeText;
    /**
     * End of the check-in window, sent as calendarWorkin. checkAttendTime resets it to null on
     * every call and sets it only for a check-in whose late minutes are not -1.
     */
    private Calendar checkinCalendar;
    private WifiManager wifiManager;

    /**
     * Becomes true once a visible schedule's group has a Wi-Fi rule (type "2"). It gates scan
     * handling in the receiver and the display of the BSSID.
     */
    private boolean wifiScanning = false;
    private TextView bssidView;
    /**
     * Latest Wi-Fi identifiers from wifiHelper.getWifiBssid, where index 0 is the SSID and index 1
     * the BSSID; both are sent with the punch.
     */
    private String bssid = "";
    private String ssid = "";
    private WifiHelper wifiHelper=null;
    @SuppressLint("MissingPermission")
    private void changeMyLocation(Location location) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "changeMyLocation");
        if (location.getLatitude() != 0 || location.getLongitude() != 0) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "changeMyLocation1");
            if (place == null) {
                place = new ItemPlace();

                if (ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "changeMyLocation2");
            // Locale.ENGLISH keeps '.' as the decimal separator so Double.valueOf can parse the
            // text later; 25.0330001 becomes "25.033000".
            place.setLat(String.format(Locale.ENGLISH, "%.6f", location.getLatitude()));
            place.setLng(String.format(Locale.ENGLISH, "%.6f", location.getLongitude()));
            // Geocoder runs synchronously on the calling thread and yields "" when no address is
            // found.
            place.setAddress(getAddressFromLocation(location));
            place.setIsFromMockProvider(location.isFromMockProvider());
            this.location = location;
            attendActivity.isLoaded = false;
            showLocating(false);

        }
    }


    public attend_add_Fragment() {

    }
    /**
     * Builds a Calendar whose fields are read in a zone offset by the given hours, so adding
     * minutes or days happens in the group's own clock. An offset of 5.5 becomes 19,800,000 ms.
     * The trailing getTime() makes the Calendar compute its fields from the set instant.
     */
    public static Calendar calendarForOffset(Date d, float offset) {
        TimeZone timeZone = TimeZone.getDefault();
        timeZone.setRawOffset((int) (offset * DateUtils.HOUR_IN_MILLIS));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - changeTimeZone.timeZone.getRawOffset:" + timeZone.getRawOffset());
        Calendar calendar = Calendar.getInstance(timeZone, Locale.ENGLISH);
        calendar.setTime(d);
        calendar.getTime();
        return calendar;
    }
    /**
     * Indexes the groups by id for the adapter and keeps the list references as given. A null
     * group list leaves the index empty.
     */
    public attend_add_Fragment(List lstItemAttendanceGroup,List ltsItemAttendSignDates, List lstItemAttendanceEmpLeave) {
        if (lstItemAttendanceGroup != null) {
            for (Object o : lstItemAttendanceGroup) {
                ItemAttendanceGroup aGroup = (ItemAttendanceGroup) o;
                map_AttendanceGroup.put(aGroup.getGroup_id(), aGroup);
            }
        }
        groupList = lstItemAttendanceGroup;
        scheduleList = ltsItemAttendSignDates;
        leaveData = lstItemAttendanceEmpLeave;
    }

    /**
     * LocationManager listener that applies only the first fix of each availability cycle. The
     * flag is reset when the provider goes out of service, becomes temporarily unavailable or is
     * disabled, so the next fix after that is applied again.
     */
    private class MyLocationListener implements LocationListener {
        boolean locationReceived = false;

        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(Location location) {
            // An exact (0,0) reading counts as no fix and does not use up the one-fix flag.
            if (location.getLatitude() == 0 && location.getLongitude() == 0)
                return;
            if (!locationReceived) {
                locationReceived = true;
                if (place == null) {
                    place = new ItemPlace();

                    if (ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    // Once place is created here, updates are requested every 20 s with no minimum
                    // distance: GPS only with fine permission, network always, each with its own
                    // listener.
                    if (ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 0, locationListeners[0]);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 0, locationListeners[1]);
                }
                // Plain Double-to-string text, unlike the six-decimal form in changeMyLocation;
                // either one parses in updateLocationStatus.
                place.setLat("" + location.getLatitude());
                place.setLng("" + location.getLongitude());
                place.setAddress(getAddressFromLocation(location));
                place.setIsFromMockProvider(location.isFromMockProvider());
                attend_add_Fragment.this.location = location;
                attend_add_Fragment.this.attendActivity.isLoaded = false;
                showLocating(false);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    locationReceived = false;
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            locationReceived = false;
        }
    }

    /**
     * Index 0 serves GPS and index 1 serves network, so each provider keeps its own
     * locationReceived flag.
     */
    private MyLocationListener[] locationListeners = new MyLocationListener[]{
            new MyLocationListener(), new MyLocationListener()
    };

    /**
     * Checks the punch position against the group's location rules and records an abnormal entry
     * for each failure. Type "1" rules compare the distance in meters with loc_range; type "2"
     * rules compare the scanned BSSID. Any match, or a check that is switched off, ends in status
     * none and clears abnormalList. It must run before checkAttendTime so that clearing does not
     * drop time abnormals.
     */
    private void updateLocationStatus(boolean isLoc_in_check) {
        // Starts as an error and changes to none only at the end, when a rule matched or the check
        // is off.
        nowStatus = NowAttendStatus.locationErr;
        List<Map<String,Object>> listMap = new ArrayList<Map<String,Object>>();
        LatLng latLng = null;

        // Work coordinates come from place, copied just before the call. Empty or unparsable text
        // leaves latLng null, which sends every GPS rule to the no-location case.
        if (mItemAddAttendData.getWork_addr_lat() != null && !mItemAddAttendData.getWork_addr_lat().equalsIgnoreCase("")
                && mItemAddAttendData.getWork_addr_lng() != null && !mItemAddAttendData.getWork_addr_lng().equalsIgnoreCase("")) {
            try {
                Double latPoint = Double.valueOf(mItemAddAttendData.getWork_addr_lat().toString());
                Double lngPoint = Double.valueOf(mItemAddAttendData.getWork_addr_lng().toString());
                latLng = new LatLng(latPoint, lngPoint);
            } catch (Exception e) {
                latLng = null;
            }
        }

        String bssid ="";
        // Refreshes the ssid and bssid fields that sendAttendItem sends. With no reading both
        // become "".
        String[] bssids = wifiHelper.getWifiBssid();
        if (bssids != null) {
            this.ssid = bssids[0];
            bssid = bssids[1];
            this.bssid = bssid;
        } else {
            this.ssid = "";
            this.bssid = "";
        }
        // show the scanned BSSID on the UI thread
        attendActivity.runOnUiThread(new Runnable() {
            public void run() {
                // update UI
                if (wifiScanning && bssidView != null && !AppUtility.isEmptyString(attend_add_Fragment.this.bssid)) {
                    bssidView.setVisibility(View.VISIBLE);
                    bssidView.setText(attend_add_Fragment.this.bssid);
                }
            }
        });

        // Code-to-value map used to skip repeats. An entry is added when its code is new or its
        // value is not yet present. With L3 to "3" already stored, a second out-of-range rule adds
        // nothing, while L3 "4" would still be added.
        Map<String, String> mapAbnormals = new HashMap<String, String>();
        if (abnormalList != null) {
            Iterator<ItemAttendAbnormal> localIt = abnormalList.iterator();
            ItemAttendAbnormal aAbnormal;
            while (localIt.hasNext()) {
                aAbnormal = localIt.next();
                mapAbnormals.put(aAbnormal.getCode(), aAbnormal.getValue());
            }
        }

        boolean hasLocMatch = false;
        // Callers check that locList is non-null and non-empty. Rule types other than "1" and "2"
        // add neither a match nor an abnormal.
        for (Object anItemAttendanceGroupLoc: locList) {
            ItemAttendanceGroupLoc aItemGroupLoc = (ItemAttendanceGroupLoc) anItemAttendanceGroupLoc;
            switch (aItemGroupLoc.getLoc_type()) {
                case "1":
                    if (latLng != null) {
                        // compute distance with GPS position
                        float[] results = new float[1];
                        LatLng currLoc = new LatLng(aItemGroupLoc.getLoc_lat(),aItemGroupLoc.getLoc_lng());
                        // distanceBetween writes the great-circle distance in meters into
                        // results[0].
                        Location.distanceBetween(latLng.latitude, latLng.longitude, aItemGroupLoc.getLoc_lat(),aItemGroupLoc.getLoc_lng(),results);
                        Map<String, Object> aMap = new HashMap<String, Object>();
                        // Every GPS rule's distance and point go into listMap, matched or not, so
                        // the nearest one can be picked below.
                        aMap.put("range", results[0]);
                        aMap.put("latLng", currLoc);
                        listMap.add(aMap);

                        // With loc_range 100, a distance of 150.3 m records L3 "3", while 80 m
                        // sets the work location name and counts as a match.
                        if (results[0] > aItemGroupLoc.getLoc_range()) {
                            abnormal = new ItemAttendAbnormal();
                            abnormal.setCode("L3");
                            abnormal.setValue("3");
                            if (abnormalList != null && (!mapAbnormals.containsKey(abnormal.getCode())
                                    || !mapAbnormals.containsValue(abnormal.getValue()))) {
                                abnormalList.add(abnormal);
                                mapAbnormals.put(abnormal.getCode(), abnormal.getValue());
                            }

                        } else {
                            mItemAddAttendData.setWork_loc_name(aItemGroupLoc.getLoc_name());
                            this.latLng = currLoc;
                            hasLocMatch = true;
                        }

                    } else {
                        // Can't  get Location or Location Service disabled
                        abnormal = new ItemAttendAbnormal();
                        abnormal.setCode("L3");
                        abnormal.setValue("4");
                        if (abnormalList != null && (!mapAbnormals.containsKey(abnormal.getCode())
                                || !mapAbnormals.containsValue(abnormal.getValue()))) {
                            abnormalList.add(abnormal);
                            mapAbnormals.put(abnormal.getCode(), abnormal.getValue());
                        }
                    }
                    break;
                case "2":

                    // While Wi-Fi is switched off, a Wi-Fi rule records L2 "2" without looking at
                    // the BSSID.
                    if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                        abnormal = new ItemAttendAbnormal();
                        abnormal.setCode("L2");
                        abnormal.setValue("2");
                        if (abnormalList != null && (!mapAbnormals.containsKey(abnormal.getCode())
                                || !mapAbnormals.containsValue(abnormal.getValue()))) {
                            abnormalList.add(abnormal);
                            mapAbnormals.put(abnormal.getCode(), abnormal.getValue());
                        }
                    }else{
                        // The rule's BSSID is lower-cased but the scanned one is compared as it
                        // is. A miss stores "3_" followed by the scanned BSSID, or just "3_" when
                        // nothing was read.
                        if (aItemGroupLoc.getLoc_bssid() != null && bssid.equals(aItemGroupLoc.getLoc_bssid().toLowerCase())) {
                            mItemAddAttendData.setWork_loc_name(aItemGroupLoc.getLoc_name());
                            hasLocMatch = true;
                        }else{
                            abnormal = new ItemAttendAbnormal();
                            abnormal.setCode("L2");
                            abnormal.setValue("3_"+bssid);
                            if (abnormalList != null && (!mapAbnormals.containsKey(abnormal.getCode())
                                    || !mapAbnormals.containsValue(abnormal.getValue()))) {
                                abnormalList.add(abnormal);
                                mapAbnormals.put(abnormal.getCode(), abnormal.getValue());
                            }
                        }
                    }

                    break;
            }
        }

        // Runs only when there was a work position and some rule matched. The field is then
        // replaced by the point with the smallest distance: distances of 120 and 40 pick the
        // second point. The Float ranges are compared through their string forms as Double.
        if (latLng != null && this.latLng != null) {
            Comparator comparator = new Comparator<Map<String,Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    return Double.valueOf(o1.get("range").toString()).compareTo(Double.valueOf(o2.get("range").toString()));
                }
            };

            if (listMap.size() > 0) {
                Collections.sort(listMap,comparator);
                this.latLng = (LatLng) listMap.get(0).get("latLng");
            }
        }

        // Any match, or a check turned off through "N", gives status none and empties the list,
        // even when other rules failed.
        if (!hasLocMatch && isLoc_in_check) {
            nowStatus = NowAttendStatus.locationErr;
        } else {
            nowStatus = NowAttendStatus.none;
            if (abnormalList != null)
                abnormalList.clear();
        }

    }

    // Returns true when the punch is refused: check-in too early or check-out too late.
    private boolean checkAttendTime(ItemAttendanceGroupClass comperToClass, ItemAttendanceGroupCurrentSchedule comperToDate, int add_status) {
        boolean checkTime = false;
        int checkin_early_min = comperToClass.getCheckin_early_min();
        int checkin_late_min = comperToClass.getCheckin_late_min();
        // groupList must be non-empty; the first group's timezone applies to every schedule.
        float timezone = ((ItemAttendanceGroup)groupList.get(0)).getGroup_timezone();
        String zone = getZoneText(timezone);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - comperToClass.timeZone: " + timezone);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - comperToClass.zone: " + zone);

        try {
            this.checkinCalendar = null;
            DateFormat dataFormatForWork = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
            // Builds text such as "<punch date> 09:00:00" with the zone suffix appended;
            // getZoneText has to produce an offset that the Z pattern can parse, or the method
            // returns false.
            Date dateWorkin = dataFormatForWork.parse(comperToDate.getApp_punch_date() + " " + comperToDate.getWorking_time() + ":00" + zone);
            Calendar calendarTimeStart = calendarForOffset(dateWorkin, timezone);
            calendarTimeStart.add(Calendar.MINUTE, -checkin_early_min);
            Calendar calendarTimeEnd = calendarForOffset(dateWorkin, timezone);
            calendarTimeEnd.add(Calendar.MINUTE, checkin_late_min);
            // Only the device zone of this Calendar is kept, because setTime below replaces its
            // instant.
            Calendar calendarTimeNow = getCalendar(dateWorkin, TimeZone.getDefault());
            // The seconds are zeroed so that whole minutes are compared, so "…09:25:47" becomes
            // "…09:25:00". The device wall time is then parsed with the group zone suffix.
            String attendDateTimes = attendDateTime.substring(0, attendDateTime.length() - 2) + "00";
            Date dateTimeNow = dataFormatForWork.parse(attendDateTimes + zone);
            calendarTimeNow.setTime(dateTimeNow);

            if (add_status == 1) {
                // The window end is kept whenever late minutes are not -1, whether or not this
                // check-in is late.
                if (checkin_late_min != -1)
                    this.checkinCalendar = calendarTimeEnd;
                // Punching before the window opens refuses the check-in and keeps the opening time
                // as HH:mm, formatted in the device zone, for the message.
                if (checkin_early_min >= 0 && calendarTimeNow.getTimeInMillis() < calendarTimeStart.getTimeInMillis()) {
                    abnormal = new ItemAttendAbnormal();
                    abnormal.setCode("T3");
                    abnormal.setValue("");
                    abnormalList.add(abnormal);
                    SimpleDateFormat dataFormatForWorkTime = new SimpleDateFormat("HH:mm");
                    checkinTimeText = dataFormatForWorkTime.format(calendarTimeStart.getTime());
                    checkTime = true;
                }

                // late check-in: record the minutes of delay
                if (checkin_late_min >= 0 && calendarTimeNow.getTimeInMillis() > calendarTimeEnd.getTimeInMillis()) {
                    abnormal = new ItemAttendAbnormal();
                    abnormal.setCode("T1");
                    long diffTime = calendarTimeNow.getTimeInMillis() - calendarTimeEnd.getTimeInMillis();
                    // The remainder within a day gives whole hours and the remainder within an
                    // hour gives minutes. With work at 09:00, 10 late minutes and a punch at
                    // 10:45, the gap past 09:10 is 1 h 35 min, giving "95".
                    long hours = diffTime % DateUtils.DAY_IN_MILLIS / DateUtils.HOUR_IN_MILLIS;
                    long mins = diffTime % DateUtils.HOUR_IN_MILLIS / (60 * 1000);
                    abnormal.setValue("" + (hours * 60 + mins));
                    abnormalList.add(abnormal);
                    nowStatus = NowAttendStatus.onTimeErr;
                }
            } else if (add_status == 2) {
                Date dateOffwork = dataFormatForWork.parse(comperToDate.getApp_punch_date() + " " + comperToDate.getOff_time() + ":00" + zone);
                int checkout_early_min = comperToClass.getCheckout_early_min();
                int checkout_late_min = comperToClass.getCheckout_late_min();
                calendarTimeStart = calendarForOffset(dateOffwork, timezone);
                calendarTimeStart.add(Calendar.MINUTE, -checkout_early_min);
                calendarTimeEnd = calendarForOffset(dateOffwork, timezone);
                calendarTimeEnd.add(Calendar.MINUTE, checkout_late_min);
                Calendar calendarTimeStartTemp = Calendar.getInstance(Locale.ENGLISH);
                calendarTimeStartTemp.setTime(dateWorkin);
                Calendar calendarTimeEndTemp = Calendar.getInstance(Locale.ENGLISH);
                calendarTimeEndTemp.setTime(dateOffwork);

                // An overnight shift, with work 22:00 and off 06:00, moves both check-out bounds
                // to the next day because off_time carries the same punch date.
                if (calendarTimeStartTemp.after(calendarTimeEndTemp)) {
                    calendarTimeStart.add(Calendar.DATE, 1);
                    calendarTimeEnd.add(Calendar.DATE, 1);
                }
                // With off at 18:00, 30 early minutes and a punch at 17:10, the window opens at
                // 17:30 and 20 minutes are recorded as T2.
                if (checkout_early_min >= 0 && calendarTimeNow.before(calendarTimeStart)) {
                    abnormal = new ItemAttendAbnormal();
                    abnormal.setCode("T2");
                    long diffTime = calendarTimeStart.getTimeInMillis() - calendarTimeNow.getTimeInMillis();
                    long hours = diffTime % DateUtils.DAY_IN_MILLIS / DateUtils.HOUR_IN_MILLIS;
                    long mins = diffTime % DateUtils.HOUR_IN_MILLIS / (60 * 1000);
                    mins = hours * 60 + mins;
                    abnormal.setValue(mins + "");
                    abnormalList.add(abnormal);
                    nowStatus = NowAttendStatus.offTimeErr;
                }

                // Checking out after the window closes refuses the punch and keeps the closing
                // time as HH:mm for the message.
                if (checkout_late_min >= 0 && calendarTimeNow.after(calendarTimeEnd)) {
                    abnormal = new ItemAttendAbnormal();
                    abnormal.setCode("T4");
                    abnormal.setValue("");
                    abnormalList.add(abnormal);
                    nowStatus = NowAttendStatus.offTimeErr;
                    SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm");
                    checkoutTimeText = dataFormat.format(calendarTimeEnd.getTime());
                    checkTime = true;
                }
            }
        } catch (ParseException e) {

        }

        return checkTime;
    }

    /**
     * Sets the Calendar to the given instant with its fields read in tz; getTime() forces the
     * fields to be computed.
     */
    public Calendar getCalendar(Date d, TimeZone tz) {
        Calendar calendar = Calendar.getInstance(tz, Locale.ENGLISH);
        calendar.setTime(d);
        calendar.getTime();
        return calendar;
    }

    /**
     * Google Maps my-location callback. Unless a skip is pending it forwards the fix to
     * changeMyLocation, and it clears the skip flag after every callback, so each skip drops one
     * callback.
     */
    public class MyLocationChangeListener
            implements GoogleMap.OnMyLocationChangeListener {

        @Override
        public void onMyLocationChange(Location location) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onMyLocationChange");
            if (!isMapSkipLoc) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onMyLocationChange1");
                changeMyLocation(location);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onMyLocationChange2");
            isMapSkipLoc = false;
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAttach");
        AppUtility.setShowLanguage(activity);
        super.onAttach(activity);
        attendActivity = (attend_main) activity;
        connectivityHelper = new RegionBoundary(attendActivity);
        appMain = ((AppMain) attendActivity.getApplicationContext());
        if(Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false))==1)
            saveLocation=true;
    }

    public enum NowAttendAddStatus {
        none, addPunData, addPunPicData, login
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        final Calendar calendarToday = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        today = dateFormat.format(calendarToday.getTime());
        if (this.groupList != null && this.groupList.size() > 0) {
            this.timeZone.setRawOffset((int) (((ItemAttendanceGroup)groupList.get(0)).getGroup_timezone() * DateUtils.HOUR_IN_MILLIS));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - onCreate.timeZone.getRawOffset: " + this.timeZone.getRawOffset());
        } else {
            this.timeZone = TimeZone.getDefault();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appMain = (AppMain) (attendActivity.getApplicationContext());
        mTask = new AppAsyncTask(attendActivity, attendActivity.mainHandler);
        dialogHelper = new AlertDialogHelper(attendActivity);
        mView = inflater.inflate(R.layout.attend_listview, container, false);
        mMapView = (MapView) mView.findViewById(R.id.maps_mapview);
        // MapView needs its lifecycle calls forwarded; onCreate and onResume are passed on here as
        // soon as the view exists.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        if (saveLocation) {
            // This osmdroid view is never added to the layout; it exists only so that
            // OSMMapController can deliver fixes.
            org.osmdroid.views.MapView moMapView = new org.osmdroid.views.MapView(attendActivity);
            osmMapController = new OSMMapController(attendActivity, moMapView,  null);

            LocationListener onLocation = new LocationListener(){
                @Override
                public void onLocationChanged(Location location) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMap.onMyLocationChange");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "location.getTime=" + location.getTime());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "location.getProvider=" + location.getProvider());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "location.getAccuracy=" + location.getAccuracy());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceiveLocation.iLoc_Time=" + iLoc_Time);
                    // The first fix is used and counts 1. The second counts 2, restarts locating
                    // and is dropped. Later fixes skip this block because the count stays at 2.
                    if (iLoc_Time < 2) {
                        iLoc_Time++;
                        if (iLoc_Time == 2) {
                            stopLocating();
                            initLocation();
                            return;
                        }
                    }
                    // place already exists here, since initLocation creates it before resuming the
                    // controller.
                    pendingLocation = location;
                    if (pendingLocation != null) {
                        //Get lat and lng from the location
                        LatLng latLng = new LatLng(pendingLocation.getLatitude(), pendingLocation.getLongitude());
                        //Set the lat and lng
                        place.setLat(String.format(Locale.ENGLISH, "%.6f", latLng.latitude));
                        place.setLng(String.format(Locale.ENGLISH, "%.6f", latLng.longitude));
                        boolean isImpart = attendActivity.isMockLocationEnabled(pendingLocation);
                        place.setIsFromMockProvider(isImpart);

                        final String TAG_Geocoder = TAG;
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG_Geocoder, "onReceiveLocation.getAddrStr= " + null);
                        // The address is cleared until the reverse geocode answers, which keeps
                        // waitForLocation counting in the meantime.
                        place.setAddress("");
                        getAddressByOSM(latLng);
                    }

                }
            };
            osmMapController.initMap(onLocation, false);
        }

        TextView tvDate = (TextView) mView.findViewById(R.id.attend_tvDateTime);
        mGpsIm = (ImageView) mView.findViewById(R.id.attend_add_ivGPS);
        mListView = (ListView) mView.findViewById(R.id.attend_list_lvListData);
        mGpsIm.setVisibility(View.GONE);
        mWifiRemindText = (TextView) mView.findViewById(R.id.attend_listview_tvWifiRemind);
        bssidView = (TextView) mView.findViewById(R.id.attend_add_tvBSSID);
        bssidView.setText("");
        wifiManager = (WifiManager) attendActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiHelper = new WifiHelper(attendActivity,wifiManager);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; the flag lets
        // onDestroy unregister it only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {  // api 33(13)
            attendActivity.registerReceiver(mReflushReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else
            attendActivity.registerReceiver(mReflushReceiver, mFilter);
        mReflushReceiverRegister = true;
        if (savedInstanceState != null) {
            restoreCacheData(savedInstanceState);
        }
        // onStart also calls startLocating, and the isLocating flag turns the second call into a
        // no-op.
        startLocating();
        tvDate.setText(today);

        Comparator comparator = new Comparator<ItemAttendanceEmpLeave>() {
            @Override
            public int compare(ItemAttendanceEmpLeave o1, ItemAttendanceEmpLeave o2) {
                return o1.getSt_dttm().compareTo(o2.getSt_dttm());
            }
        };

        // Sorting by start time lets each entry be chained to the next one whose start text equals
        // its end text exactly. Leave 09:00–12:00, 12:00–13:00 and 14:00–15:00 becomes 09:00–13:00
        // and 14:00–15:00.
        if (leaveData != null && leaveData.size() > 0) {
            //排序
            Collections.sort(leaveData,comparator);
            List<ItemAttendanceEmpLeave> combinedLeaveList = new ArrayList<ItemAttendanceEmpLeave>();
            for (int i = 0; i < leaveData.size(); i++) {
                String startDttm = ((ItemAttendanceEmpLeave) leaveData.get(i)).getEd_dttm();
                boolean isMatch = false;
                //找出外面假單連續的時間
                ItemAttendanceEmpLeave combinedItemEmpLeave = null;
                for (int j = i+1; j < leaveData.size(); j++) {
                    if (startDttm.equals(((ItemAttendanceEmpLeave) leaveData.get(j)).getSt_dttm())) {
                        if (combinedItemEmpLeave == null) {
                            combinedItemEmpLeave = new ItemAttendanceEmpLeave();
                            combinedItemEmpLeave.setSt_dttm(((ItemAttendanceEmpLeave) leaveData.get(i)).getSt_dttm());
                            combinedItemEmpLeave.setEd_dttm(((ItemAttendanceEmpLeave) leaveData.get(j)).getEd_dttm());
                            isMatch = true;
                        } else {
                            combinedItemEmpLeave.setEd_dttm(((ItemAttendanceEmpLeave) leaveData.get(j)).getEd_dttm());
                        }
                        startDttm = ((ItemAttendanceEmpLeave) leaveData.get(j)).getEd_dttm();
                        // Moving i up to j makes the outer loop skip the entries that were just
                        // merged.
                        i = j;
                    } else {
                        if (isMatch) {
                            break;
                        }
                    }
                }
                if (isMatch) {
                    combinedLeaveList.add(combinedItemEmpLeave);
                }  else {
                    combinedItemEmpLeave = new ItemAttendanceEmpLeave();
                    combinedItemEmpLeave.setSt_dttm(((ItemAttendanceEmpLeave) leaveData.get(i)).getSt_dttm());
                    combinedItemEmpLeave.setEd_dttm(((ItemAttendanceEmpLeave) leaveData.get(i)).getEd_dttm());
                    combinedLeaveList.add(combinedItemEmpLeave);
                }
            }

            if (combinedLeaveList.size() > 0)
                leaveList = combinedLeaveList;
            else
                leaveList = leaveData;
        }

        if (scheduleList == null || scheduleList.size() == 0) {
            showEmptyView(false);
            mListView.setAdapter(null);
        } else {
            // needWarn stays true only when every schedule is hidden. The loop also sets
            // wifiScanning from the groups of visible schedules and stops at the first group that
            // has a Wi-Fi rule.
            boolean needWarn = true;
            for (int i = 0; i < scheduleList.size(); i++) {
                if (AttendAlarmHelper.isScheduleHidden(scheduleList, i)) {
                    continue;
                }
                if (!wifiScanning) {
                    ItemAttendanceGroupCurrentSchedule istCurrentSchedule = (ItemAttendanceGroupCurrentSchedule) scheduleList.get(i);
                    ItemAttendanceGroup istGroup = (ItemAttendanceGroup)map_AttendanceGroup.get(istCurrentSchedule.getGroup_id());
                    if (istGroup != null)
                        wifiScanning = hasWifiLocation(istGroup.getGroup_loc());
                }
                needWarn = false;
                if (wifiScanning) {
                    break;
                }
            }

            if (needWarn) {
                showEmptyView(false);
                mListView.setAdapter(null);
            } else {
                boolean hasAttendance = false;
                for (int i = 0; i < scheduleList.size(); i++) {
                    boolean isRest = AttendAlarmHelper.isScheduleHidden(scheduleList, i);
                    // A schedule whose times leave and rest cover completely comes back with the
                    // "isEmp" key and does not count as an attendance.
                    Map mapAttendanceTime = AttendAlarmHelper.buildAttendanceTimes(((ItemAttendanceGroupCurrentSchedule) scheduleList.get(i)), leaveList, ((ItemAttendanceGroupCurrentSchedule) scheduleList.get(i)).getGroup_class().getRest_time());
                    if (!isRest && !mapAttendanceTime.containsKey("isEmp")) {
                        hasAttendance = true;
                        break;
                    }
                }
                if (hasAttendance) {
                    showEmptyView(false);
                    adapter = new ScheduleAdapter(attendActivity, scheduleList, R.layout.attend_listview);
                    mListView.setAdapter(adapter);
                    // The Wi-Fi reminder is checked once per activity; isCheckWifiShowWarm is
                    // cleared so later rebuilds skip it.
                    if (wifiScanning && attendActivity.isCheckWifiShowWarm) {
                        attendActivity.chkNetStatus();
                        attendActivity.isCheckWifiShowWarm = false;

                        if (!attendActivity.getIsWifiNetOpen()) {
                            mWifiRemindText.setVisibility(View.VISIBLE);
                        }
                        bssidView.setVisibility(View.VISIBLE);
                    } else {
                        bssidView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Every visible schedule is covered by leave, so the vacation-style empty
                    // message is shown.
                    showEmptyView(true);
                    mListView.setAdapter(null);
                }
            }
        }

        // Runs on every path, clearing sysDestroy and this fragment's cached data.
        resetLoadingState();
        return mView;
    }
    @Override
    public void onDestroy() {
        stopLocating();
        if (mReflushReceiverRegister) {
            attendActivity.unregisterReceiver(mReflushReceiver);
            mReflushReceiverRegister = false;
        }

        if (mTask != null)
            mTask.setRelease();
        if (osmMapController != null)
            osmMapController.release();
        super.onDestroy();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onMapReady");
        map = googleMap;
        if (map != null && (ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            map.setMyLocationEnabled(true);
            map.setOnMyLocationChangeListener(myLocationChangeListener);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        stopLocating();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_IsSysDestroy, true);
        outState.putString(BUNDLE_lstItemAttendanceGroup, ItemAttendanceGroup.convListToString(groupList));
        outState.putString(BUNDLE_lstItemAttendanceGroupLoc, ItemAttendanceGroupLoc.convListToString(locList));
        outState.putString(BUNDLE_lstItemAttendanceGroupCurrentSchedules, ItemAttendanceGroupCurrentSchedule.convListToString(scheduleList));
        outState.putString(BUNDLE_lstItemAttendanceEmpLeave, ItemAttendanceEmpLeave.convListToString(leaveData));
    }

    @Override
    public void onStart() {
        super.onStart();
        startLocating();
    }
    @Override
    public void onStop() {
        stopLocating();
        super.onStop();
    }

    /**
     * true blinks the GPS icon every 500 ms and disables it; false stops the animation and shows
     * the icon as enabled.
     */
    private void showLocating(boolean startOrStop) {
        if (startOrStop) {
            ani_alpha.setDuration(500);
            ani_alpha.setRepeatCount(Animation.INFINITE);
            ani_alpha.setRepeatMode(Animation.REVERSE);
            mGpsIm.setEnabled(false);
            mGpsIm.setAnimation(ani_alpha);
            mGpsIm.setVisibility(View.VISIBLE);
            ani_alpha.startNow();
        } else {
            ani_alpha.cancel();
            mGpsIm.clearAnimation();
            mGpsIm.setVisibility(View.VISIBLE);
            mGpsIm.setEnabled(true);
        }
    }

    private OSMMapController osmMapController;

    @SuppressLint("MissingPermission")
    private synchronized void startLocating() {
        if (!isLocating) {
            isLocating = true;
            location= null;
            currentLocation = null;
            pendingLocation = null;
            if (place != null) {
                place.setLat("");
                place.setLng("");
                place.setAddress("");
                place.setIsFromMockProvider(false);
            }
            if (locationManager == null) {
                locationManager = (LocationManager) (attendActivity.getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE));
            }

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                dialogHelper.showMessageDialog(
                        this.getResources().getString(R.string.dlg_WarnTitle),
                        this.getResources().getString(
                                R.string.map_msg_err_noGPS), true,
                        AlertDialogHelper.MessageType.alert);

                isLocating = false;
                return;
            } else {
                showLocating(true);
                // Android M Permission check
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // The osmdroid path resumes the controller. The Google path needs Play
                    // services; without them a dialog closes the activity.
                    if (saveLocation)
                        initLocation();
                    else {
                        //use google map api
                        if (!appMain.systemSettings.isGooglePlayServicesAvailable(attendActivity)) {
                            showGooglePlayMissing(attendActivity, true);
                        } else {
                            mMapView.getMapAsync(this);
                        }
                    }

                } else {

                    // Request code 22222 is used for the permission prompt. isLocating is reset so
                    // that a later onStart can try again once permission is granted.
                    ActivityCompat.requestPermissions(attendActivity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 22222);

                    isLocating = false;
                    return;
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void stopLocating() {
        if (saveLocation) {
            if (osmMapController != null)
                osmMapController.stopLocation();
        } else {
            attendActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (map!=null) {
                        if ((ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                || (ContextCompat.checkSelfPermission(attendActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            map.setMyLocationEnabled(false);
                            isMapSkipLoc = true;
                        }
                    }
                }
            });
        }
        isLocating = false;
    }
    /**
     * Makes sure place exists before the OSM listener writes coordinates into it, then resumes the
     * osmdroid updates.
     */
    private void initLocation() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "inidingwei.iLoc_Time=" + iLoc_Time);
        if (place == null) {
            place = new ItemPlace();
        }
        if (osmMapController != null)
            osmMapController.resumeLocation();
    }

    /**
     * sendAttendItem maps none to 0, locationErr to 1, and either time error to 2.
     */
    public enum NowAttendStatus {none, locationErr, onTimeErr, offTimeErr}
    private NowAttendStatus nowStatus = NowAttendStatus.none;
    private NowAttendAddStatus addStatus = NowAttendAddStatus.none;
    /**
     * Cancelling the locating dialog clears isLoaded, which lets the punch thread leave its wait
     * and carry on with or without coordinates.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            attendActivity.isLoaded = false;
            attendActivity.showLoading(attendActivity, AppBaseActivity.LoadingMessage.msgCheckAttendWaiting, false, null);
        }
    };
    private boolean saveLocation =false;
    /**
     * Adds a fresh centred TextView to the list's parent and makes it the list's empty view.
     * warnRest chooses the vacation message over the plain no-data one.
     */
    private void showEmptyView(boolean warnRest) { // 顯示空的view
        int meRedId = -1;
        if (warnRest) {
            meRedId = R.string.attend_current_schedules_vacation_nodata;
        } else {
            meRedId = R.string.attend_current_schedules_nodata;
        }
        TextView meErr = new TextView(attendActivity);
        meErr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        meErr.setGravity(Gravity.CENTER);
        meErr.setText(meRedId);
        meErr.setVisibility(View.GONE);
        meErr.setTextColor(R.color.Black);
        ((ViewGroup) mListView.getParent()).addView(meErr);
        mListView.setEmptyView(meErr);
    }
    /**
     * Renders one schedule row with its date header, leave and rest lines and two punch buttons;
     * each button starts its own punch thread. It works on a deep copy so that time edits stay out
     * of scheduleList. If the copy throws, items stays null and the list shows no rows.
     */
    public class ScheduleAdapter extends ArrayAdapter implements Filterable {
        private int layoutId;
        private Context context;
        private List items;
        private List restTimes;
        /**
         * One slot per row: true means rendered and visible, false hidden, and null not yet
         * rendered. The date-header search below reads it.
         */
        private Boolean[] checkItemFlag = null;
        private ItemAttendanceGroupClass groupClass;

        public ScheduleAdapter(Context context, List ltsItemAttendSignDates, int layoutId) {
            super(context, R.layout.attend_listview, ltsItemAttendSignDates);
            this.context = context;
            this.layoutId = layoutId;
            if (ltsItemAttendSignDates != null) {
                try {
                    this.items = AppUtility.deepCopy(ltsItemAttendSignDates);
                } catch (IOException | ClassNotFoundException e) {
                }
            } else {
                this.items = new ArrayList();
            }
            if (this.items != null && this.items.size() > 0) {
                checkItemFlag = new Boolean[this.items.size()];
            } else {
                checkItemFlag = null;
            }
        }

        @Override
        public int getCount() {
            if (items != null)
                return items.size();
            else
                return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            String sDatePrevious = "";
            final ItemAttendanceGroup item_group = (ItemAttendanceGroup) map_AttendanceGroup.get(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_id());
            // Row rendering reads this row's class locally; a punch sets the fragment-wide
            // locList and groupClass from its own row's group.
            final ItemAttendanceGroupClass rowClass = ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_class();
            // restTimes is overwritten by every row that renders, so it holds the rest times of
            // the row drawn last.
            restTimes = rowClass.getRest_time();
            // A new view is inflated for every row because the buttons' handlers capture this
            // row's position and views.
            view = LayoutInflater.from(this.context).inflate(R.layout.attend_item, parent, false);
            TextView tvDate = (TextView) view.findViewById(R.id.attend_item_tvDate);
            TextView tvType = (TextView) view.findViewById(R.id.attend_item_tvType);
            final TextView tvOnTime = (TextView) view.findViewById(R.id.attend_item_tvOnTime);
            final TextView tvOffTime = (TextView) view.findViewById(R.id.attend_item_tvOffTime);
            final LinearLayout llLeaveTime = (LinearLayout) view.findViewById(R.id.attend_item_llLeaveTime);

            final TextView tvLeaveTime = (TextView) view.findViewById(R.id.attend_item_tvLeaveTime);
            // Flags are written only as rows render, so rows never rendered stay null and are
            // treated as hidden in the loop below.
            checkItemFlag[position] = true;
            if (AttendAlarmHelper.isScheduleHidden(items, position)) {
                view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, 1));
                view.setVisibility(View.GONE);
                checkItemFlag[position] = false;
            }
            if (rowClass != null)
                tvType.setText(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_class().getClass_name());
            else
                tvType.setText("");

            // The original times are saved here because the leave adjustment below writes into the
            // shared item; both are put back before the method returns.
            String itemWorking_time = ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_time();
            String itemOff_time = ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getOff_time();
            final Map mapInfo = AttendAlarmHelper.buildAttendanceTimes(((ItemAttendanceGroupCurrentSchedule) items.get(position)), leaveList, restTimes);
            //personal rest
            if (mapInfo.get("isEmp") != null) {
                view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, 1));
                view.setVisibility(View.GONE);
                checkItemFlag[position] = false;

            } else {
                // Walks back to the nearest earlier row that was rendered and visible. When it has
                // the same working date this row's date is hidden, so rows of one day share a
                // single header.
                int i = position - 1;
                if (checkItemFlag != null) {
                    while (i >= 0) {
                        if (Boolean.TRUE.equals(checkItemFlag[i]))
                            break;
                        i--;
                    }
                }
                if (i >= 0)
                    sDatePrevious = ((ItemAttendanceGroupCurrentSchedule) items.get(i)).getWorking_date();
                tvDate.setText(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_date());
                if (sDatePrevious.equalsIgnoreCase(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_date()))
                    tvDate.setVisibility(View.GONE);
                else
                    tvDate.setVisibility(View.VISIBLE);
                List timeList = null;
                if (mapInfo.containsKey("ProcDttm")) {
                    timeList = (List)mapInfo.get("ProcDttm");
                }
                if (timeList != null && timeList.size() > 0) {
                    String leaveTimeText = "";
                    // Each leave or rest entry becomes a line "HH:mm~HH:mm" followed by its label;
                    // entries of any other type add nothing.
                    for ( int j = 0; j < timeList.size(); j++) {
                        ItemAppAttendanceTime aItemAttendanceTime = (ItemAppAttendanceTime) timeList.get(j);
                        String startDttm = DateTimeUtility.toShortTime(aItemAttendanceTime.getSt_dttm());
                        String endDttm = DateTimeUtility.toShortTime(aItemAttendanceTime.getEd_dttm());
                        if (aItemAttendanceTime.getDttm_type().equalsIgnoreCase(ItemAppAttendanceTime.emDttm_type.leave.getCode())) {
                            leaveTimeText += (leaveTimeText.isEmpty() ? "":"\n") +startDttm+"~"+endDttm+" "+getResources().getString(R.string.attend_add_leave);
                        } else if (aItemAttendanceTime.getDttm_type().equalsIgnoreCase(ItemAppAttendanceTime.emDttm_type.rest.getCode())){
                            leaveTimeText += (leaveTimeText.isEmpty() ? "":"\n") +startDttm+"~"+endDttm+" "+getResources().getString(R.string.attend_add_restTime);
                        }
                    }
                    tvLeaveTime.setText(leaveTimeText);
                    llLeaveTime.setVisibility(View.VISIBLE);
                    // When leave moves the start or end, the adjusted time is shown in red; the
                    // punch handlers later copy these TextView values back into the item.
                    if (mapInfo.get("on") != null) {
                        AttendAlarmHelper.rollPunchDateToEnd(((ItemAttendanceGroupCurrentSchedule) items.get(position)), mapInfo.get("on").toString());
                        ((ItemAttendanceGroupCurrentSchedule) items.get(position)).setWorking_time(mapInfo.get("on").toString());
                        tvOnTime.setTextColor(context.getResources().getColor(R.color.Red));
                        tvOnTime.setText(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_time());
                    } else {
                        tvOnTime.setText(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_time());
                    }
                    if (mapInfo.get("off") != null) {
                        ((ItemAttendanceGroupCurrentSchedule) items.get(position)).setOff_time(mapInfo.get("off").toString());
                        tvOffTime.setTextColor(context.getResources().getColor(R.color.Red));
                        tvOffTime.setText(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getOff_time());
                    } else {
                        tvOffTime.setText(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getOff_time());
                    }
                } else {
                    llLeaveTime.setVisibility(View.GONE);
                    tvOnTime.setText(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_time());
                    tvOffTime.setText(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getOff_time());
                }


            }
            Button btnOnWork = (Button) view.findViewById(R.id.attend_item_btnOnWork);
            Button btnOffWork = (Button) view.findViewById(R.id.attend_item_btnOffWork);

            if (AppUtility.isUserPermissionEnable(context, ItemPermission.PermissionKey.attendance_hidden_checkout)) {
                btnOffWork.setVisibility(View.INVISIBLE);
            }
            // Once checked in, the check-in button shows the recorded time and is disabled. Before
            // check-in the check-out button is disabled too, so the two must be punched in order.
            if (((ItemAttendanceGroupCurrentSchedule) items.get(position)).getCheckin_time() != null
                    && !"".equals(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getCheckin_time())) {
                btnOnWork.setText(styleButtonText((getResources().getString(R.string.attend_On_Work)
                        + "\n(" + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getCheckin_time() + ")")));
                btnOnWork.setEnabled(false);
            } else {
                btnOnWork.setText(styleButtonText((getResources().getString(R.string.attend_On_Work)
                        + "\n" + getResources().getString(R.string.attend_add_no_checkin))));
                btnOffWork.setEnabled(false);
            }
            if (((ItemAttendanceGroupCurrentSchedule) items.get(position)).getCheckout_time() != null
                    && !"".equals(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getCheckout_time())) {
                btnOffWork.setText(styleButtonText((getResources().getString(R.string.attend_Off_Work)
                        + "\n(" + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getCheckout_time() + ")")));
                btnOffWork.setEnabled(false);
            } else {
                btnOffWork.setText(styleButtonText((getResources().getString(R.string.attend_Off_Work)
                        + "\n" + getResources().getString(R.string.attend_add_no_checkout))));

            }

            btnOnWork.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Refuses a repeat tap that comes too soon after the last one, as judged by
                    // the activity.
                    if (attendActivity.isClickOverCheckTime(new Date().getTime(), v.getId()) == false)
                        return;

                    if (attendActivity.isMockLocationEnabled(place)) {
                        attendActivity.showMockLocationDialog();
                        return;
                    }

                    abnormalList = new ArrayList();


                    ((ItemAttendanceGroupCurrentSchedule) items.get(position)).setWorking_time(tvOnTime.getText().toString());
                    ((ItemAttendanceGroupCurrentSchedule) items.get(position)).setOff_time(tvOffTime.getText().toString());

                    // 防呆（時區自動）
                    boolean isAutoTime = isAutoTimeEnabled(attendActivity);
                    if (!isAutoTime) {
                        String sMessage = getResources().getString(R.string.err_TimeZoneAutoErr);
                        dialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                sMessage, false,
                                AlertDialogHelper.MessageType.alert);
                        return;
                    }

                    // 防作弊
                    DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome timeCheckResult =
                            attendActivity.checkServerTimeByLastResultOffline(attendActivity, null);
                    if (timeCheckResult != null && timeCheckResult.suspicious) {
                        String sMessage = attendActivity.getLastCheckDecisionErrMsg(attendActivity, timeCheckResult);
                        dialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                sMessage, false,
                                AlertDialogHelper.MessageType.alert);
                        return;
                    }

                    if (attendActivity.isUserPermissionEnable(ItemPermission.PermissionKey.attendance_chk_timezone)) {
                        // With the zone permission, the device's raw offset must equal the group
                        // offset; +8 h against a +9 h group is refused.
                        if (TimeZone.getDefault().getRawOffset() != timeZone.getRawOffset()) {
                            String sMessage = getResources().getString(R.string.err_TimeZoneErr);
                            dialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    sMessage, false,
                                    AlertDialogHelper.MessageType.alert);
                            return;
                        }
                    }
                    attendType = "in";
                    Calendar calendarAttend = Calendar.getInstance(Locale.ENGLISH);
                    SimpleDateFormat dataFormatForWorkTime = new SimpleDateFormat("HH:mm");
                    DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    attendDateTime = dataFormat.format(calendarAttend.getTime());
                    mItemAddAttendData.setClass_id("" + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_class().getClass_id());
                    mItemAddAttendData.setData_id("" + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getData_id());
                    mItemAddAttendData.setGroup_id("" + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_id());
                    mItemAddAttendData.setAttendance_date(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_date());
                    // With a fix already present, a non-cancelable wait dialog is shown. Otherwise
                    // isLoaded is set to true, which holds the worker loop until a fix arrives or
                    // the user cancels.
                    if (currentLocation != null || location != null) {
                        attendActivity.isLoaded = false;
                        attendActivity.showLoading(attendActivity, AppBaseActivity.LoadingMessage.msgCheckAttendWaiting, false, null);

                    } else {
                        attendActivity.isLoaded = true;
                        attendActivity.showLoading(attendActivity, AppBaseActivity.LoadingMessage.msgLocationWaiting, true, cancelListener);
                        attendActivity.changeLoadingMsg(AppBaseActivity.LoadingMessage.msgLocationWaiting, McpUtility.getLocationMode(attendActivity) + "\n"
                                + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
                    }
                    // 檢查打卡位置
                    if ("N".equals(item_group.getGroup_loc_in_check())) {
                        locInCheck = false;
                    } else {
                        locInCheck = true;
                    }

                    // The worker thread waits for a fix, runs the location check and then the time
                    // check, and either refuses the punch or sends it; each refusal closes the
                    // loading dialog first.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int Wtime = attend_add_Fragment.this.waitForLocation(-1);
                            // While isLoaded holds, the loop polls every 500 ms. After that, a fix
                            // without an address gets six more polls, about 3 s, and any other
                            // state ends the wait.
                            while (attendActivity.isLoaded || Wtime < 6) {
                                try {
                                    Wtime = attend_add_Fragment.this.waitForLocation(Wtime);
                                    Thread.sleep(500);
                                } catch (InterruptedException ie) {
                                }
                            }

                            mItemAddAttendData.setWork_loc_name("");
                            // The mock check runs again because the fix may have arrived after the
                            // tap. With no fix the coordinates are sent as null after a toast.
                            if (place != null && !attendActivity.isEmptyString(place.getLat())) {
                                if (attendActivity.isMockLocationEnabled(place)) {
                                    attendActivity.showMockLocationDialog();
                                    return;
                                }
                                mItemAddAttendData.setWork_addr_lat(place.getLat());
                                mItemAddAttendData.setWork_addr_lng(place.getLng());
                                mItemAddAttendData.setWork_addr(place.getAddress());
                            } else {
                                mItemAddAttendData.setWork_addr_lat(null);
                                mItemAddAttendData.setWork_addr_lng(null);
                                mItemAddAttendData.setWork_addr(null);
                                attendActivity.showToast(getResources().getString(R.string.err_GetGPSErr), Gravity.CENTER);
                            }
                            nowStatus = NowAttendStatus.none;
                            // locList is set from the tapped row's group, and the location check
                            // runs only when that group has rules.
                            locList = item_group.getGroup_loc();
                            if (locList != null && locList.size() > 0) {
                                updateLocationStatus(locInCheck);
                            }

                            groupClass = ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_class();
                            if (checkAttendTime(groupClass, (ItemAttendanceGroupCurrentSchedule) items.get(position), 1)) {
                                attendActivity.closeLoading();
                                String message = getResources().getString(R.string.err_AttendTimeEarlyErr, checkinTimeText);
                                dialogHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_ErrorTitle),
                                        message, false,
                                        AlertDialogHelper.MessageType.alert);
                                return;
                            }

                            DateFormat dataFormatForWork = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date dateWorkin = dataFormatForWork.parse(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getApp_punch_date() + " " + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_time() + ":00");
                                Calendar calendarWorkin = getCalendar(dateWorkin, timeZone);
                                Date dateOffwork = dataFormatForWork.parse(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getApp_punch_date() + " " + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getOff_time() + ":00");
                                Calendar calendarOffwork = getCalendar(dateOffwork, timeZone);
                                Calendar calendarNow = Calendar.getInstance(Locale.ENGLISH);

                                // A check-in after the shift's end is refused. When work time is
                                // later than off time, as in an overnight shift, the end moves to
                                // the next day first.
                                if (calendarWorkin.after(calendarOffwork))
                                    calendarOffwork.add(Calendar.DATE, 1);
                                if (calendarNow.after(calendarOffwork)) {
                                    attendActivity.closeLoading();
                                    String message = getResources().getString(R.string.err_AttendTimeAfterErr);
                                    dialogHelper.showMessageDialog(
                                            getResources().getString(R.string.dlg_ErrorTitle),
                                            message, false,
                                            AlertDialogHelper.MessageType.alert);
                                    return;
                                }
                            } catch (ParseException ie) {

                            }
                            // abnormalList now holds the location and time entries that remain,
                            // and attendDateTime is sent as the punch time.
                            mItemAddAttendData.setAbnormal_situation(abnormalList);
                            mItemAddAttendData.setWork_dttm(attendDateTime);
                            sendAttendItem(groupClass.getCheckin_photo(), groupClass, ((ItemAttendanceGroupCurrentSchedule) items.get(position)));
                            attendActivity.closeLoading();
                        }
                    });
                    thread.start();

                }

            });

            btnOffWork.setOnClickListener(new View.OnClickListener() {
                // Mirrors the check-in handler, except that it has no repeat-tap guard, uses the
                // group's off-check setting, refuses a punch before the work start and sends the
                // check-out photo setting.
                @Override
                public void onClick(View v) {

                    if (attendActivity.isMockLocationEnabled(place)) {
                        attendActivity.showMockLocationDialog();
                        return;
                    }
                    abnormalList = new ArrayList();
                    boolean isAutoTime = isAutoTimeEnabled(attendActivity);

                    ((ItemAttendanceGroupCurrentSchedule) items.get(position)).setWorking_time(tvOnTime.getText().toString());
                    ((ItemAttendanceGroupCurrentSchedule) items.get(position)).setOff_time(tvOffTime.getText().toString());

                    if (!isAutoTime) {
                        String sMessage = getResources().getString(R.string.err_TimeZoneAutoErr);
                        dialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                sMessage, false,
                                AlertDialogHelper.MessageType.alert);
                        return;
                    }

                    // 防作弊
                    DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome timeCheckResult =
                            attendActivity.checkServerTimeByLastResultOffline(attendActivity, null);
                    if (timeCheckResult != null && timeCheckResult.suspicious) {
                        String sMessage = attendActivity.getLastCheckDecisionErrMsg(attendActivity, timeCheckResult);
                        dialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                sMessage, false,
                                AlertDialogHelper.MessageType.alert);
                        return;
                    }

                    if (attendActivity.isUserPermissionEnable(ItemPermission.PermissionKey.attendance_chk_timezone)) {
                        if (TimeZone.getDefault().getRawOffset() != timeZone.getRawOffset()) {
                            String sMessage = getResources().getString(R.string.err_TimeZoneErr);
                            dialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    sMessage, false,
                                    AlertDialogHelper.MessageType.alert);
                            return;
                        }
                    }
                    attendType = "off";
                    Calendar calendarAttend = Calendar.getInstance(Locale.ENGLISH);
                    SimpleDateFormat dataFormatForWorkTime = new SimpleDateFormat("HH:mm");
                    DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    attendDateTime = dataFormat.format(calendarAttend.getTime());
                    mItemAddAttendData.setClass_id("" + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_class().getClass_id());
                    mItemAddAttendData.setData_id("" + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getData_id());
                    mItemAddAttendData.setGroup_id("" + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_id());
                    mItemAddAttendData.setAttendance_date(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_date());
                    if (currentLocation != null || location != null) {
                        attendActivity.isLoaded = false;
                        attendActivity.showLoading(attendActivity, AppBaseActivity.LoadingMessage.msgCheckAttendWaiting, false, null);

                    } else {
                        attendActivity.isLoaded = true;
                        attendActivity.showLoading(attendActivity, AppBaseActivity.LoadingMessage.msgLocationWaiting, true, cancelListener);
                        attendActivity.changeLoadingMsg(AppBaseActivity.LoadingMessage.msgLocationWaiting, McpUtility.getLocationMode(attendActivity) + "\n"
                                + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
                    }

                    // 檢查打卡位置
                    if ("N".equals(item_group.getGroup_loc_off_check())) {
                        locInCheck = false;
                    } else {
                        locInCheck = true;
                    }

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int Wtime = attend_add_Fragment.this.waitForLocation(-1);
                            while (attendActivity.isLoaded || Wtime < 6) {
                                try {
                                    Wtime = attend_add_Fragment.this.waitForLocation(Wtime);
                                    Thread.sleep(500);
                                } catch (InterruptedException ie) {
                                }
                            }

                            mItemAddAttendData.setWork_loc_name("");
                            if (place != null && !attendActivity.isEmptyString(place.getLat())) {
                                if (attendActivity.isMockLocationEnabled(place)) {
                                    attendActivity.showMockLocationDialog();
                                    return;
                                }
                                mItemAddAttendData.setWork_addr_lat(place.getLat());
                                mItemAddAttendData.setWork_addr_lng(place.getLng());
                                mItemAddAttendData.setWork_addr(place.getAddress());
                            } else {
                                mItemAddAttendData.setWork_addr_lat(null);
                                mItemAddAttendData.setWork_addr_lng(null);
                                mItemAddAttendData.setWork_addr(null);
                                attendActivity.showToast(getResources().getString(R.string.err_GetGPSErr), Gravity.CENTER);
                            }
                            nowStatus = NowAttendStatus.none;
                            locList = item_group.getGroup_loc();
                            if (locList != null && locList.size() > 0) {
                                updateLocationStatus(locInCheck);
                            }
                            groupClass = ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getGroup_class();
                            if (checkAttendTime(groupClass, (ItemAttendanceGroupCurrentSchedule) items.get(position), 2)) {
                                attendActivity.closeLoading();
                                String message = getResources().getString(R.string.err_AttendTimeLateErr, checkoutTimeText);
                                dialogHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_ErrorTitle),
                                        message, false,
                                        AlertDialogHelper.MessageType.alert);
                                return;
                            }

                            DateFormat dataFormatForWork = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date dateWorkin = dataFormatForWork.parse(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getApp_punch_date() + " " + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getWorking_time() + ":00");
                                Calendar calendarWorkin = getCalendar(dateWorkin, timeZone);
                                Date dateOffwork = dataFormatForWork.parse(((ItemAttendanceGroupCurrentSchedule) items.get(position)).getApp_punch_date() + " " + ((ItemAttendanceGroupCurrentSchedule) items.get(position)).getOff_time() + ":00");
                                Calendar calendarOffwork = getCalendar(dateOffwork, timeZone);
                                Calendar calendarNow = Calendar.getInstance(Locale.ENGLISH);

                                // A check-out before the shift's start is refused; the off-time
                                // shift for an overnight schedule has no effect on that
                                // comparison.
                                if (calendarWorkin.after(calendarOffwork))
                                    calendarOffwork.add(Calendar.DATE, 1);
                                if (calendarNow.before(calendarWorkin)) {
                                    attendActivity.closeLoading();
                                    String message = getResources().getString(R.string.err_AttendTimeBeforeErr);
                                    dialogHelper.showMessageDialog(
                                            getResources().getString(R.string.dlg_ErrorTitle),
                                            message, false,
                                            AlertDialogHelper.MessageType.alert);
                                    return;
                                }
                            } catch (ParseException ie) {

                            }
                            mItemAddAttendData.setAbnormal_situation(abnormalList);
                            mItemAddAttendData.setWork_dttm(attendDateTime);

                            sendAttendItem(groupClass.getCheckout_photo(), groupClass, ((ItemAttendanceGroupCurrentSchedule) items.get(position)));
                            attendActivity.closeLoading();

                        }
                    });
                    thread.start();
                }

            });


            ((ItemAttendanceGroupCurrentSchedule) items.get(position)).setWorking_time(itemWorking_time);
            ((ItemAttendanceGroupCurrentSchedule) items.get(position)).setOff_time(itemOff_time);
            return view;

        }


        /**
         * Stops locating, then launches attend_add for result code 301 with the status code, punch
         * time, photo flag, title, type, window end, request item, group zone, class, schedule and
         * Wi-Fi identifiers. The time_zone field is the device offset in hours, so +5:30 gives
         * "5.5". dateTime is left out for a location error.
         */
        private void sendAttendItem(String checkin_photo, ItemAttendanceGroupClass groupClass, ItemAttendanceGroupCurrentSchedule attendanceGroupCurrentSchedule) {
            mItemAddAttendData.setTime_zone(TimeZone.getDefault().getRawOffset() / (float) DateUtils.HOUR_IN_MILLIS + "");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendAttendItem.mItemAddAttendData.getTime_zone: " + mItemAddAttendData.getTime_zone());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            stopLocating();
            if (nowStatus == NowAttendStatus.none) {
                bundle.putInt("nowAttendStatus", 0);
                bundle.putString("dateTime", attendDateTime);
            } else if (nowStatus == NowAttendStatus.locationErr) {
                bundle.putInt("nowAttendStatus", 1);
            } else if (nowStatus == NowAttendStatus.onTimeErr || nowStatus == NowAttendStatus.offTimeErr) {
                bundle.putInt("nowAttendStatus", 2);
                bundle.putString("dateTime", attendDateTime);
            } else {
                bundle.putInt("nowAttendStatus", 0);
                bundle.putString("dateTime", attendDateTime);
            }
            bundle.putString("isPhoto", checkin_photo);

            if ("in".equals(attendType)) {
                bundle.putInt("title", R.string.attend_On_Work);
            } else {
                bundle.putInt("title", R.string.attend_Off_Work);
            }
            bundle.putString("type", attendType);
            bundle.putSerializable("calendarWorkin", checkinCalendar);
            bundle.putSerializable("BUNDLE_ItemAtendAdd", mItemAddAttendData);
            if (groupList != null && groupList.size() > 0) {
                bundle.putFloat("BUNDLE_Group_timezone", ((ItemAttendanceGroup)groupList.get(0)).getGroup_timezone());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_Group_timezone.lstItemAttendanceGroup.get(0).getGroup_timezone(): " + ((ItemAttendanceGroup)groupList.get(0)).getGroup_timezone());
            }

            bundle.putSerializable("BUNDLE_AttendanceGroupClass", groupClass);
            bundle.putSerializable("BUNDLE_AttendanceGroupCurrentSchedule", attendanceGroupCurrentSchedule);
            bundle.putString("BUNDLE_SSID", ssid);
            bundle.putString("BUNDLE_BSSID", bssid);
            intent.putExtras(bundle);
            intent.setClass(attendActivity, attend_add.class);
            attendActivity.startActivityForResult(intent, 301);
        }

    }

    /**
     * Sizes the text before "(" at 20 dp and from "(" to the end at 10 dp. With "On\n(09:01)" the
     * "(" is at index 3, so "On" is large and "(09:01)" small.
     */
    public SpannableString styleButtonText(String text) {
        int addressIndex = text.indexOf("(");
        SpannableString sb = new SpannableString(text);
        sb.setSpan(new AbsoluteSizeSpan(20, true), 0, addressIndex - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan(10, true), addressIndex, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private boolean mReflushReceiverRegister = false;
    /**
     * Connectivity and location-provider changes start a new Wi-Fi scan while a Wi-Fi rule
     * applies. Scan results are handled only when wifiScanning is on and Wi-Fi is open.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String TAG_On_Receiver= "mReflushReceiver.onReceive";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG_On_Receiver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG_On_Receiver + "=" + (intent != null ? intent.getAction() : ""));

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    || LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG_On_Receiver + "" + ".CONNECTIVITY_ACTION");
                if (wifiScanning && wifiHelper != null) {
                    wifiHelper.runScanWifi(checkWifiOpen(), bssidView, false);
                }
                return;
            }

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                if (!wifiScanning)
                    return;
                attendActivity.chkNetStatus();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG_On_Receiver + "" + ".SCAN_RESULTS_AVAILABLE_ACTION");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, TAG_On_Receiver + "" + ".SCAN_RESULTS_AVAILABLE_ACTION.WifiNetOpen=" + attendActivity.getIsWifiNetOpen());
                if (!checkWifiOpen())
                    return;
                wifiHelper.setScanBlocked(false);
                // EXTRA_RESULTS_UPDATED is false when the scan did not complete and the results
                // are older, so that case goes to the completion handler instead.
                if(intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)){
                    // Fetching the Scanned BSSID
                    wifiHelper.onWifiScanUpdate(bssidView);

                } else {
                    wifiHelper.onWifiScanComplete(bssidView);
                }
            }
        }
    };

    /**
     * Refreshes the activity's network state before reading whether Wi-Fi is open.
     */
    private boolean checkWifiOpen() {
        attendActivity.chkNetStatus();
        return attendActivity.getIsWifiNetOpen();
    }


    /**
     * True at the first rule of type "2"; a null or empty list gives false.
     */
    private boolean hasWifiLocation(List lstItemAttendanceGroupLoc) {
        boolean hasWifiLoc = false;
        if (lstItemAttendanceGroupLoc != null) {
            for (Iterator localIt = lstItemAttendanceGroupLoc.iterator(); localIt.hasNext(); ) {
                ItemAttendanceGroupLoc itemAttendanceGroupLoc = (ItemAttendanceGroupLoc) localIt.next();
                switch (itemAttendanceGroupLoc.getLoc_type()) {
                    case "2":
                        hasWifiLoc = true;
                        break;
                }
                if (hasWifiLoc) {
                    break;
                }
            }
        }
        return hasWifiLoc;
    }
    /**
     * Clears the recreation marker and removes the app-level cache entries stored under this TAG
     * for the current activity level.
     */
    private void resetLoadingState() {
        this.sysDestroy = false;
        this.appMain.removeCacheDataByType(TAG, true, attendActivity.iActivityLevel);
    }

    /**
     * The returned text is appended to timestamps parsed with the Z pattern in checkAttendTime.
     */
    public static String getZoneText(float timezone) {
       return DateTimeUtility.toZoneOffsetString(timezone);
    }
    /**
     * The dialog cannot be dismissed without its button, and with isStopActivity the button
     * finishes the host activity.
     */
    protected void showGooglePlayMissing(Context context, final boolean isStopActivity) {
        String title = getResources().getString(R.string.dlg_WarnTitle);
        String message = getResources().getString(R.string.dlg_googleplay_missing);

        AlertDialog.Builder dlg = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isStopActivity) {
                            attendActivity.finish();
                        }
                    }
                }).setCancelable(false);
        dlg.show();
    }

    /**
     * Reads back what onSaveInstanceState stored. It sets isMapSkipLoc so that the first map fix
     * after recreation is ignored, rebuilds the group index and the zone offset, and replaces any
     * list whose key is present.
     */
    private void restoreCacheData(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sInfoAttendCurrentSchedule=" + outState);
        String sAcJob = null;
        if (outState.containsKey(BUNDLE_IsSysDestroy)) {
            sysDestroy = outState.getBoolean(BUNDLE_IsSysDestroy);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, BUNDLE_IsSysDestroy + " = " + sysDestroy);
            isMapSkipLoc = true;
        }

        if (outState.containsKey(BUNDLE_lstItemAttendanceGroup)) {
            sAcJob = outState.getString(BUNDLE_lstItemAttendanceGroup);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sItemAddJob=" + sAcJob);
            groupList = ItemAttendanceGroup.convStringToList(sAcJob);
            Iterator<ItemAttendanceGroup> iterator = groupList.iterator();
            while (iterator.hasNext()) {
                ItemAttendanceGroup aItemAttendanceGroup = iterator.next();
                map_AttendanceGroup.put(aItemAttendanceGroup.getGroup_id(), aItemAttendanceGroup);
            }
            if (this.groupList != null && groupList.size() > 0) {
                this.timeZone.setRawOffset((int) (((ItemAttendanceGroup)groupList.get(0)).getGroup_timezone() * DateUtils.HOUR_IN_MILLIS));
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - getCacheData.timeZone.getRawOffset: " + this.timeZone.getRawOffset());
            }
        }
        if (outState.containsKey(BUNDLE_lstItemAttendanceGroupLoc)) {
            sAcJob = outState.getString(BUNDLE_lstItemAttendanceGroupLoc);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sItemAddJob=" + sAcJob);
            locList = ItemAttendanceGroupLoc.convStringToList(sAcJob);
        }
        if (outState.containsKey(BUNDLE_lstItemAttendanceGroupCurrentSchedules)) {
            sAcJob = outState.getString(BUNDLE_lstItemAttendanceGroupCurrentSchedules);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sItemAddJob=" + sAcJob);
            scheduleList = ItemAttendanceGroupCurrentSchedule.convStringToList(sAcJob);
        }
        if (outState.containsKey(BUNDLE_lstItemAttendanceEmpLeave)) {
            sAcJob = outState.getString(BUNDLE_lstItemAttendanceEmpLeave);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sItemAddJob=" + sAcJob);
            leaveData = ItemAttendanceEmpLeave.convStringToList(sAcJob);
        }
    }
    public static boolean isAutoTimeEnabled(Context context) {
        try {
            // Both the automatic time-zone setting and the automatic time setting must be
            // positive; a missing setting counts as off.
            return   Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE) > 0 && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) > 0;

        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    // Keeps counting up while a location exists but its address is still being resolved.
    private int waitForLocation(int Wtime) {
        // While isLoaded is true the count is left as it is. Otherwise a fix whose address is
        // still empty adds one, and any other state jumps straight to 6, which ends the loop.
        if (!attendActivity.isLoaded) {
            if (place != null && !attendActivity.isEmptyString(place.getLat())
                    && attendActivity.isEmptyString(place.getAddress())) {
                Wtime++;
            } else {
                Wtime = 6;
            }
        }
        return Wtime;
    }


    /**
     * Blocking Geocoder lookup of one result, returning its first address line, or "" on no result
     * or an IOException.
     */
    private String getAddressFromLocation(Location location){
        Geocoder geocoder = new Geocoder(attendActivity, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
            if (addresses!=null && addresses.size()>0){
                Address address = addresses.get(0);
                return address.getAddressLine(0);
            }
        } catch (IOException e) {
            // no address available
        }
        return  "";
    }

    /**
     * Starts an asynchronous OSM reverse geocode and returns "" at once, or null for a null point;
     * the address reaches place through the callback. Only success sets currentLocation and clears
     * isLoaded. An error just clears the address, so the wait loop keeps counting until it reaches
     * 6.
     */
    private String getAddressByOSM(LatLng latLng) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAddressByOSM");
        if (reverseGeocoder == null)
            reverseGeocoder =new OSMMapController.Geocoder2(attendActivity);
        if (latLng == null)
            return null;
        reverseGeocoder.reverseGeocode(latLng.latitude, latLng.longitude, new OSMMapController.GeocodeCallback<String>() {
            @Override
            public void onSuccess(String result) {

                if (AppUtility.isEmptyString(result)) {
                    place.setAddress("");
                } else {
                    place.setAddress(result);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "reverse.onSuccess.result=" + result);
                }
                currentLocation = pendingLocation;
                attendActivity.isLoaded = false;
                showLocating(false);

            }

            @Override
            public void onError(Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "reverse.onError.Exception=" + e.getMessage());
                place.setAddress("");
            }
        });
        return "";
    }
    private OSMMapController.Geocoder2 reverseGeocoder = null;
}
