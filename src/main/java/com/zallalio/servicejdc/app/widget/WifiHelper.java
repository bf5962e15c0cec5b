/*
 * Manages Wi-Fi scans for one Activity and shows the connected network's BSSID in a
 * caller-supplied label. runScanWifi checks Wi-Fi state, the scan block, location permission and
 * location setting in that order, then sets scanBlocked and asks WifiManager to scan. Only the
 * caller clears the block on success, whereas a refused start clears it here. Every label change
 * goes through setText, which posts to the UI thread, so these methods can be called from other
 * threads.
 */
package com.zallalio.servicejdc.app.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

/**
 * Wi-Fi scanning for the punch screen: starts scans, reads the connected network's SSID and BSSID
 * and shows the BSSID in a label. The scan results broadcast (SCAN_RESULTS_AVAILABLE_ACTION) is
 * received by the caller, which lifts the scan block and calls onWifiScanUpdate or
 * onWifiScanComplete.
 */
public class WifiHelper {
    private static final String TAG = "WifiHelper";

    /**
     * Used for strings, the permission and location checks, and runOnUiThread.
     */
    private Activity activity;
    /**
     * May be null; getWifiBssid and runScanWifi check before use, and a null manager makes every
     * BSSID read return null.
     */
    private WifiManager wifiManager;

    /**
     * True from a started scan until the caller lifts it with setScanBlocked(false), so a second
     * scan is not requested while one is still running.
     */
    private boolean scanBlocked = false;

    public WifiHelper(Activity activity, WifiManager wifiManager) {
        this.activity = activity;
        this.wifiManager = wifiManager;
    }

    /**
     * Called by the owner once scan results arrive; runScanWifi's own bookkeeping clears it only
     * when the start fails.
     */
    public void setScanBlocked(boolean scanBlocked) {
        this.scanBlocked = scanBlocked;
    }

    /**
     * The connected network as {ssid, bssid}, or null when Wi-Fi is off, not connected or the
     * BSSID cannot be read. The BSSID is given as WifiInfo reports it (lower case).
     */
    public String[] getWifiBssid() {
        if (wifiManager == null)
            return null;
        // Both the enabled flag and the state must agree, so a radio that is still turning on or
        // off counts as off.
        if (!wifiManager.isWifiEnabled() || wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
            return null;

        WifiInfo info = wifiManager.getConnectionInfo();
        // An empty BSSID is handled as not connected.
        if (info == null || AppUtility.isEmptyString(info.getBSSID()))
            return null;

        // The length > 1 test keeps a lone quote character, which both starts and ends with a
        // quote, from reaching substring(1, 0), which would throw.
        String ssid = info.getSSID();
        // WifiInfo wraps a readable SSID in double quotes.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getWifiBssid.bssid=" + info.getBSSID());
        // A null SSID becomes "", and index 1 is the BSSID that showBssid displays.
        return new String[]{ssid == null ? "" : ssid, info.getBSSID()};
    }

    /**
     * Starts a Wi-Fi scan and shows its state in bssidView. Nothing is started while Wi-Fi is off,
     * the location permission is missing or location is disabled (the label says which), or while
     * an earlier scan is still blocked, unless force is true.
     */
    public synchronized void runScanWifi(boolean isWifiOpen, TextView bssidView, boolean force) {
        // When Wi-Fi is off the label gets its message before the block is even looked at,
        // whatever force says.
        if (!isWifiOpen) {
            setText(bssidView, activity.getResources().getString(R.string.err_msg_wifi_disabled));
            return;
        }
        // A blocked call returns without touching the label, so the earlier scanning text stays.
        if (scanBlocked && !force) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runScanWifi.scanBlocked");
            return;
        }
        // 定位权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            setText(bssidView, activity.getResources().getString(R.string.watermark_permission_deny_msg));
            return;
        }
        // GPS 定位檢查
        if (!McpUtility.isLocationEnabled(activity)) {
            setText(bssidView, activity.getResources().getString(R.string.watermark_gps_disabled));
            return;
        }

        // The block and the scanning label are set before the request, so they stay in place until
        // the caller reports results.
        scanBlocked = true;
        setText(bssidView, activity.getResources().getString(R.string.setting_list_wifi_scaning));
        boolean started = false;
        // startScan may return false or throw; both leave started false and take the path below.
        try {
            if (wifiManager != null)
                started = wifiManager.startScan();
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runScanWifi.Exception=" + ex.getMessage());
        }
        // A refused or failed scan is handled like a finished one, so the connected network is
        // still shown.
        if (!started) {
            scanBlocked = false;
            onWifiScanComplete(bssidView);
        }
    }

    /**
     * Fresh scan results arrived: shows the connected BSSID.
     */
    public void onWifiScanUpdate(TextView bssidView) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onWifiScanUpdate");
        showBssid(bssidView);
    }

    /**
     * The scan ended without new results: shows the connected BSSID as it stands.
     */
    public void onWifiScanComplete(TextView bssidView) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onWifiScanComplete");
        showBssid(bssidView);
    }

    /**
     * Not connected or unreadable gives an empty label, not an error message.
     */
    private void showBssid(TextView bssidView) {
        String[] bssids = getWifiBssid();
        setText(bssidView, bssids != null ? bssids[1] : "");
    }

    /**
     * A null view is ignored; runOnUiThread runs the update at once when already on the UI thread,
     * and posts it otherwise.
     */
    private void setText(final TextView view, final String text) {
        if (view == null)
            return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                view.setText(text);
            }
        });
    }
}
