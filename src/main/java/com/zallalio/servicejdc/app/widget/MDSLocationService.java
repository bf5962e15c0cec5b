package com.zallalio.servicejdc.app.widget;

import android.app.Activity;

import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.McpUtility;

import app.dialog.AddressCallback;
import app.dialog.LocationCallback2;
import app.dialog.PlaceCallback;

/**
 * Base class for location providers. Subclasses implement start, stop, release and address lookup.
 */
public abstract class MDSLocationService {
    public static enum GPSInfoType {
        Coordinate,
        Address,
        All
    }

    protected PlaceCallback placeCallback;
    protected AddressCallback addressCallback;

    private LocationCallback2 resultCallback;
    private GPSInfoType infoType;

    protected boolean isStarted = false;
    /**
     * These three are static, so all instances share them. Each constructor call resets them to
     * 2000 ms, 300 m and 20000 ms, replacing any earlier setTimeout value.
     */
    protected static long fastestInterval;
    protected static float minDistanceBetweenUpdates;
    protected static long maxInterval;
    /**
     * The update interval the provider is asked for; subclasses compare it with the interval
     * their running request was made with.
     */
    protected long interval = 2000;
    private AppBaseActivity activity;


    /**
     * Set from the constructor: every fix is reported, not only the first one after a start.
     */
    protected boolean isAlwaysCallback = false;
    protected ItemPlace currentPlace;
    /**
     * Set once a result has been reported in this run; stopLocation clears it.
     */
    protected boolean isAlreadyCallback = false;
    protected boolean isStopped = false;
    protected boolean  isUpdatesRemoved = true;

    public MDSLocationService(Activity activity, GPSInfoType gpsInfoType, LocationCallback2 callback, boolean gpsEnabled) {
        // The activity must be an AppBaseActivity; any other type fails this cast.
        this.activity = (AppBaseActivity) activity;
        this.minDistanceBetweenUpdates = (float) 300;
        this.fastestInterval = 2000;
        this.maxInterval = 20000;// 20 seconds
        this.infoType = gpsInfoType;
        this.resultCallback = callback;
        this.isAlwaysCallback = gpsEnabled;
    }

    public abstract void setPlaceCallback(PlaceCallback placeCallback);

    public abstract void setAddressCallback(AddressCallback addressCallback);

    public long getTimeout() {
        return this.maxInterval;
    }

    public float getMinDistance() {
        return this.minDistanceBetweenUpdates;
    }

    public long getInterval() {
        return this.interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Stops the updates and forgets the current place.
     */
    public abstract void stopLocation();

    /**
     * Starts locating: checks the settings and then starts the updates.
     */
    public abstract void startLocation2();

    /**
     * (Re)starts the location updates of a started service.
     */
    public abstract void startLocationUpdates();

    public void release() {
        stopLocation();
    }

    public abstract String fetchAddress(ItemPlace itemPlace);

    /**
     * Uses the application context.
     */
    public boolean checkLocationEnabled() {
        return McpUtility.isLocationEnabled(this.activity.getApplicationContext());
    }

    public boolean isRunning() {
        return this.isStarted;
    }

    /**
     * The timeout is static, so this changes it for every instance until the next constructor call
     * resets it.
     */
    public void setTimeout(long timeoutMs) {
        this.maxInterval = timeoutMs;
    }

    // The screens call the same few operations by several names.

    public void init() {
        startLocation2();
    }

    public void initialize() {
        startLocation2();
    }

    public void startLocation() {
        startLocation2();
    }

    public boolean isLocationEnabled() {
        return checkLocationEnabled();
    }

    public boolean isGpsEnabled() {
        return checkLocationEnabled();
    }

    public boolean isLocationReady() {
        return checkLocationEnabled();
    }

    public boolean isGPSRunning() {
        return isRunning();
    }

    /**
     * Whether location updates are requested now.
     */
    public boolean isLocationUpdating() {
        return !isUpdatesRemoved;
    }

    public boolean isRequestingLocationUpdates() {
        return isLocationUpdating();
    }

    public boolean isRequestingUpdates() {
        return isLocationUpdating();
    }

    public boolean isUpdating() {
        return isLocationUpdating();
    }

    public boolean isLocating() {
        return isLocationUpdating();
    }

    public void resumeUpdates() {
        startLocationUpdates();
    }

    public void startUpdates() {
        startLocationUpdates();
    }

    public void startLocating() {
        startLocationUpdates();
    }

    public void stopLocationUpdates() {
        stopLocation();
    }

    public void stopUpdates() {
        stopLocation();
    }

    /**
     * Stops the service when its screen closes.
     */
    public void stopLocationUpdates2() {
        release();
    }

    public void stopLocating() {
        release();
    }

    public void stopLocationService() {
        release();
    }

    public void setLocationTimeout(long timeoutMs) {
        setTimeout(timeoutMs);
    }

    public void setScheduledMillis(long timeoutMs) {
        setTimeout(timeoutMs);
    }

    /**
     * Stops locating after delayMs unless a result has been reported by then.
     */
    public void stopLocationUpdatesDelayed(long delayMs) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStarted && !isAlreadyCallback) {
                    stopLocation();
                }
            }
        }, delayMs);
    }

    /**
     * Looks up the address of the place; it arrives through the AddressCallback (and
     * PlaceCallback) set on this service.
     */
    public String requestAddress(ItemPlace itemPlace) {
        return fetchAddress(itemPlace);
    }

    public String queryAddress(ItemPlace itemPlace) {
        return fetchAddress(itemPlace);
    }

    public void initLocation() {
        startLocation2();
    }

    public void initLocationService() {
        startLocation2();
    }

    public boolean isProviderEnabled() {
        return checkLocationEnabled();
    }

    public boolean isGPSEnabled() {
        return checkLocationEnabled();
    }

    /**
     * After a failed location, whether the waiting camera still opens (with the location-error
     * text): only while the device location is switched on.
     */
    public boolean shouldLaunchCamera() {
        return checkLocationEnabled();
    }

    public boolean isStarted() {
        return isRunning();
    }

    public boolean isConnected() {
        return isLocationUpdating();
    }

    public boolean isRequestingLocation() {
        return isLocationUpdating();
    }

    public boolean isTracking() {
        return isLocationUpdating();
    }

    public void connect() {
        startLocationUpdates();
    }

    public void requestLocation() {
        startLocationUpdates();
    }

    public void disconnect() {
        stopLocation();
    }

    public void stop() {
        release();
    }

    public void releaseService() {
        release();
    }

    public void setUpdateInterval(long interval) {
        setInterval(interval);
    }
}
