/*
 * Tracks the device position through the fused location provider and reports it to a
 * LocationCallback2, either as a bare coordinate or, after reverse geocoding on a background
 * AsyncTask, as an address or a full place. startLocation2 checks the location settings and
 * registers locationCallback. Each fix then goes through handleLocation, which stores it in the
 * inherited currentPlace and either reports it directly or hands it to AddressTask. The inherited
 * isAlwaysCallback and isAlreadyCallback flags decide whether a fix is reported, and stopLocation
 * resets them. fetchAddress reuses the same task to send an address to the separately set
 * AddressCallback and PlaceCallback.
 */
package com.zallalio.servicejdc.app.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import app.dialog.AddressCallback;
import app.dialog.LocationCallback2;
import app.dialog.PlaceCallback;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FusedLocationService extends MDSLocationService {

    public static final String TAG = "FusedLocationService";
    private Location lastLocation;
    private GPSInfoType infoType;
    private LocationCallback2 callback;
    private AppBaseActivity activity;
    private FusedLocationProviderClient fusedClient;
    private LocationRequest locationRequest;
    LocationCallback locationCallback;
    private OnFailureListener failureListener;
    /**
     * Static, so it is shared by every instance. It holds the interval, in milliseconds, that
     * handleLocation last matched the active request against.
     */
    protected static long currentInterval;


    /**
     * The activity must be an AppBaseActivity, because it is cast below and any other Activity
     * throws ClassCastException. Both listeners are built here before anything can start, so the
     * update and settings calls always find them set.
     */
    public FusedLocationService(Activity activity, GPSInfoType infoType, LocationCallback2 callback, boolean daGrading)
    {
        super(activity, infoType, callback, daGrading);
        locationCallback = new LocationCallback() {

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "onLocationAvailability()");
                // When the provider reports that no location is available, the stored place is
                // dropped so readers of currentPlace don't see an old fix.
                if (!locationAvailability.isLocationAvailable()) {
                    currentPlace = null;
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "onLocationResult()");
                List<Location> locationList = locationResult.getLocations();
                // An empty batch is ignored. Otherwise only the newest fix is handled, and earlier
                // fixes in the same batch are discarded.
                if (locationList.size() > 0)
                {
                    //The last location in the list is the newest
                    Location location = locationList.get(locationList.size() - 1);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locationList.size()= "+ locationList.size());
                    handleLocation(location);
                }
            };
        };

        failureListener = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "onFail");
                // Fires when the settings check in startLocation2 fails. Updates already requested
                // there are removed and the state is reset before the caller hears of the failure.
                stopLocation();
                callback.callbackgetLocationFail(e.getMessage());
            }
        };

        this.activity = (AppBaseActivity) activity;
        this.fusedClient = LocationServices.getFusedLocationProviderClient( this.activity );

        // Intervals are in milliseconds: 2000 is the fastest delivery rate and 20000 the normal
        // one that currentInterval starts from.
        minDistanceBetweenUpdates = (float) 300.0;
        fastestInterval = 1000 * 2;
        maxInterval = 1000 * 20;    //20sec
        currentInterval = maxInterval ;

        this.infoType = infoType;
        this.callback = callback;
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG +" initial GoogleMapLocation()","(3)min_distance_between_location_updates="+minDistanceBetweenUpdates);
    }

    private void requestLocationUpdates() {
        // Rebuilds the request from the current getInterval() value and stores it, so a later
        // startLocationUpdates reuses this interval.
        locationRequest = createLocationRequest( getInterval() );

        if(fusedClient!= null) {
            isUpdatesRemoved = false;
            // Without fine or coarse permission no request is made and no error is reported, so
            // the caller receives no fix at all.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, null );
            }
        }
    }

    /**
     * Static, so it reads the static fastestInterval. High accuracy priority is always requested,
     * and only the normal interval varies.
     */
    private static LocationRequest createLocationRequest(long lInterval) {

        LocationRequest result;
        result = new LocationRequest();
        result.setFastestInterval( fastestInterval );
        result.setInterval( lInterval );
        result.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
        return result;
    }


    private void handleLocation(final Location location) {
        //讓期望的location interval和目前一樣
        if(getInterval() != (int) currentInterval) {
            currentInterval = getInterval();
            requestLocationUpdates();
            return;
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Location: " + location.getLatitude() + " " + location.getLongitude());
        //記錄經緯度資訊
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Location: " + location.getLatitude() + " " + location.getLongitude() + " Last");
        ItemPlace place = new ItemPlace();
        // Locale.ENGLISH keeps '.' as the decimal separator, so AddressTask's Double.parseDouble
        // can read the string back; 25.0339639 becomes "25.033964".
        place.setLat(String.format(Locale.ENGLISH, "%.6f", location.getLatitude()));
        place.setLng(String.format(Locale.ENGLISH, "%.6f", location.getLongitude()));
        // The address starts empty and is filled in by AddressTask only if geocoding succeeds.
        place.setAddress("");
        lastLocation = location;
        this.currentPlace = place;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
                + " " + "getIsAlwaysCallback():", String.valueOf(isAlwaysCallback));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
                + " " + "getIsAlreadyCallback():", String.valueOf(isAlreadyCallback ));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
                + " " + "(!isAlwaysCallback && !isAlreadyCallback):", "" + (!isAlwaysCallback && !isAlreadyCallback ));

        // Reduces to isAlwaysCallback || !isAlreadyCallback. With isAlwaysCallback every fix is
        // reported; otherwise only the first fix after a start or stopLocation is reported.
        if(isAlwaysCallback || (!isAlwaysCallback && !isAlreadyCallback ))
        {
            if(infoType == GPSInfoType.Coordinate)
            {
                // Coordinate requests are answered at once. Other types set isAlreadyCallback only
                // when AddressTask finishes.
                isAlreadyCallback  = true;
                callback.callbackgetCoordinate(currentPlace);
            }
            else
            {
                requestAddress(place, false);
            }
        }
    }

    /**
     * Returns only the placeholder text from requestAddress. The geocoded address arrives later
     * through addressCallback and placeCallback.
     */
    @Override
    public String fetchAddress(ItemPlace place)
    {
        String address = "";
        address = requestAddress(place, true);
        return address;
    }

    @Override
    public void setPlaceCallback(PlaceCallback placeCallback)
    {
        this.placeCallback = placeCallback;
    }

    @Override
    public void setAddressCallback(AddressCallback addressCallback) { this.addressCallback = addressCallback;  }

    @Override
    public void startLocation2()
    {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "startLocation()");
        // The request built just below carries this 2000 ms interval, and startLocationUpdates
        // later registers that same request.
        isStarted = true;
        setInterval((long) 1000 * 2  );
        locationRequest = createLocationRequest( getInterval() );
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "(3)getMinDistance()="+getMinDistance() );
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "(3)min_distance_between_location_updates="+minDistanceBetweenUpdates);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The settings check runs asynchronously. Updates are started below without waiting for
        // it, and a later failure stops them through failureListener.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

        // Listeners added with an activity are removed when that activity stops.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {

            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "onSuccess");
            }
        });

        task.addOnFailureListener(activity, failureListener);

        startLocationUpdates();  //這裡主動呼叫
    }

    @Override
    public void startLocationUpdates() {
        if(fusedClient!= null) {
            isUpdatesRemoved = false;
            // Sets the desired interval to 20000 ms and records it in currentInterval, so
            // handleLocation treats it as current. The request registered below is the stored
            // locationRequest, with whatever interval it was built with: 2000 ms when called from
            // startLocation2.
            setInterval( maxInterval );  // 20sec
            currentInterval =  getInterval();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                // locationRequest must already exist, built by startLocation2 or
                // requestLocationUpdates, because it is not created here.
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        }
    }

    @Override
    public void stopLocation() {

        // Clearing isAlreadyCallback lets the next start report its first fix again, and clearing
        // currentPlace keeps no old position past a stop.
        if(fusedClient != null) {

            isStopped = true;
            isStarted = false;
            isAlreadyCallback = false;
            isUpdatesRemoved = true;
            currentPlace = null;
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    //通用方法
    public String requestAddress(ItemPlace place, boolean isForceGetAddress){
        // The place's title serves as a marker that tells AddressTask whether the result goes to
        // the address and place callbacks (forced) or to the main callback.
        if(isForceGetAddress)
            place.setTitle("isForceGetAddress");
        else
            place.setTitle("");
        new AddressTask().execute(place);
        // Returns at once with fixed placeholder text; the real address is delivered
        // asynchronously.
        return "you need wait address from AddressCallback";
    }


    /**
     * doInBackground runs the geocoder off the main thread. onPostExecute then dispatches on the
     * main thread, where the callbacks are invoked.
     */
    public class AddressTask extends AsyncTask<ItemPlace, Void, ItemPlace> {

        @Override
        protected ItemPlace doInBackground(ItemPlace... args) {
            ItemPlace place = args[0];
            String getAddress = "";
            boolean isForceGetAddress = false;
            if(place.getTitle().equals("isForceGetAddress"))   isForceGetAddress  = true;
            // [Google]沒任何服務加入時，或是服務要求的 Address，則用 Google 取得；否則不需要此資料
            if(infoType != GPSInfoType.Coordinate || isForceGetAddress)
            {
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    // Only one result is requested, and only its first address line is kept.
                    List<Address> geocodeAddressList = geocoder
                            .getFromLocation(Double.parseDouble(place.getLat()),
                                    Double.parseDouble(place.getLng()), 1);
                    if ((geocodeAddressList != null)
                            && (geocodeAddressList.size() > 0)) {
                        getAddress = geocodeAddressList.get(0)
                                .getAddressLine(0);
                        place.setAddress(getAddress);
                    }
                } catch (IOException e) {
                    // Address 取得失敗時，AddressLine 不是必要資料，將其丟棄，等待其他服務加入
                }
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Google] getAddress: " + getAddress);
            return place;
        }
        @Override
        protected void onPostExecute(ItemPlace place) {
            //forceGetAddress
            if(place.getTitle().equals("isForceGetAddress"))
            {
                place.setAddress(place.getAddress());
                if(addressCallback!=null)  addressCallback.sentAddressCallback( place.getAddress());
                if(placeCallback!=null)  placeCallback.onPlaceSelected(place); //location  contain address
            } else {
                // Same rule as in handleLocation. Coordinate needs no case because handleLocation
                // never sends such fixes here.
                if(isAlwaysCallback || (!isAlwaysCallback && !isAlreadyCallback ))
                {
                    place.setAddress(place.getAddress());
                    isAlreadyCallback  = true;
                    switch (infoType)
                    {
                        case Address:
                            callback.callbackgetAddress(place.getAddress());
                            break;
                        case All:
                            callback.callbackgetLocationInfo(place);
                            break;
                    }
                }
            }
        }
    }
}
