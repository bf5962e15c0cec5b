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

    protected PlaceCallback addressListener;
    protected AddressCallback locationListener;

    private LocationCallback2 resultCallback;
    private GPSInfoType infoType;

    protected boolean running = false;
    /**
     * These three are static, so all instances share them. Each constructor call resets them to
     * 2000 ms, 300 m and 20000 ms, replacing any earlier setTimeout value.
     */
    protected static long intervalMs;
    protected static float distanceMeters;
    protected static long timeoutMs;
    private AppBaseActivity activity;


    protected boolean gpsEnabled = false;
    protected ItemPlace place;
    protected boolean locating = false;
    protected boolean paused = false;
    protected boolean  enabled = true;

    public MDSLocationService(Activity activity, GPSInfoType gpsInfoType, LocationCallback2 callback, boolean gpsEnabled) {
        // The activity must be an AppBaseActivity; any other type fails this cast.
        this.activity = (AppBaseActivity) activity;
        this.distanceMeters = (float) 300;
        this.intervalMs = 2000;
        this.timeoutMs = 20000;// 20 seconds
        this.infoType = gpsInfoType;
        this.resultCallback = callback;
        this.gpsEnabled = gpsEnabled;
    }

    public abstract void setAddressListener(PlaceCallback addressListener);

    public abstract void setLocationListener(AddressCallback locationListener);

    public long getTimeout() {
        return this.timeoutMs;
    }

    public float getDistance() {
        return this.distanceMeters;
    }

    public abstract void stop();

    public abstract void start();

    public abstract void release();

    public abstract String getAddress(ItemPlace itemPlace);

    /**
     * Uses the application context.
     */
    public boolean checkLocationEnabled() {
        return McpUtility.isLocationEnabled(this.activity.getApplicationContext());
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * The timeout is static, so this changes it for every instance until the next constructor call
     * resets it.
     */
    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
