/*
 * Gives screens a network check, a location-switch check and two ways to POST to the server.
 * doPost sends URL-encoded form fields and returns the reply text, or, on any failure, the
 * formatted JSON_netError text. sendMcpFile writes a multipart body and returns a map of error
 * text and reply. Both open their connection through openConnection and read the body with
 * readStream only on HTTP 200. Both also disconnect in finally, so each call owns exactly one
 * connection. The Context given to the constructor serves the https path and the error text
 * resources.
 */
package com.zallalio.servicejdc.app.network;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Network helper: checks the connection and the location switch, and posts the API requests
 * (form fields, or multipart with files) to the server with HttpURLConnection.
 */
public class McpUtility {
    private static final String TAG = McpUtility.class.getSimpleName();

    /** 10 s to connect, 60 s of read inactivity, as HttpsURLConnectionProcess uses. */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;

    /** Keys of the map sendMcpFile returns: ERRMSG is "" on success, DATA holds the response. */
    private static final String RESULT_ERRMSG = "ERRMSG";
    private static final String RESULT_DATA = "DATA";

    /**
     * Kept for getNetError's resource strings and the https connection; the static checks take
     * their own Context instead.
     */
    private Context context;

    public McpUtility(Context context) {
        this.context = context;
    }

    /**
     * True when the device has a connected network, mobile or Wi-Fi.
     */
    public static boolean chk3G_WifiIsConnect(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // With no active network this is null and the result is false; a network that exists but
        // is not yet connected also gives false through isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when GPS or the network location provider is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        // Either provider alone is enough for true; only when both are off is the result false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The location mode the device is in, as text for the locating message: both providers give
     * high accuracy, GPS only gives device only, network only gives battery saving.
     */
    public static String getLocationMode(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null manager makes both flags false, so the text becomes location_mode_off.
        boolean isGps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwork = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        int iRes;
        if (isGps && isNetwork) {
            iRes = R.string.location_mode_high_accuracy;
        } else if (isGps) {
            iRes = R.string.location_mode_device_only;
        } else if (isNetwork) {
            iRes = R.string.location_mode_battery_saving;
        } else {
            iRes = R.string.location_mode_off;
        }
        // Example: GPS on and network off skips the first branch and matches the second, giving
        // location_mode_device_only.
        return context.getResources().getString(iRes);
    }

    /**
     * Posts the parameters form-encoded and returns the response text. When the request fails,
     * the JSON_netError text with the task's error id is returned, so the caller's parser reports
     * it like a server error.
     */
    public String doPost(String strUrl, List<? extends Pair> params, AppApiUtility.AppAsyncTaskCode taskCode) {
        HttpURLConnection connection = null;
        try {
            // The bytes are built before the connection opens because the fixed streaming length
            // below must equal the exact byte count written; URLEncoder output is ASCII, so bytes
            // and characters match.
            byte[] body = getRequestData(params).getBytes("UTF-8");
            connection = openConnection(strUrl);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The byte count written must equal body.length, or HttpURLConnection fails the
            // request; this mode also sends Content-Length without buffering the body.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.flush();
            os.close();

            // Reading the status sends the request if it is not yet sent; an IOException here goes
            // to the catch like any other failure.
            int iCode = connection.getResponseCode();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPost.url=" + strUrl + ", responseCode=" + iCode);
            if (iCode == HttpURLConnection.HTTP_OK) {
                return readStream(connection.getInputStream());
            }
            // Example: status 500 returns JSON_netError filled with the task's error id and "HTTP
            // 500"; a non-200 body is never read.
            return getNetError(taskCode, "HTTP " + iCode);
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "doPost.Exception=" + ex.getMessage());
            // The message is only the exception's class name, such as SocketTimeoutException, not
            // its detail text.
            return getNetError(taskCode, ex.getClass().getSimpleName());
        } finally {
            // Runs on every path, including after the reply text has been read and returned.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Posts a multipart request: each file pair is (field name, local path) and is sent as a file
     * part, each param pair as a text part. The map holds ERRMSG ("" on success) and DATA, the
     * response text.
     */
    public Map sendMcpFile(String strUrl, List<? extends Pair> fileParams, List<? extends Pair> params) {
        // Both keys start as "", so callers always find them: on success ERRMSG stays "", and on
        // failure DATA stays "".
        Map<String, String> result = new HashMap<String, String>();
        result.put(RESULT_ERRMSG, "");
        result.put(RESULT_DATA, "");
        // A new random boundary per call; each part opens with "--" plus this boundary, and the
        // body ends with it followed by "--".
        String boundary = "----" + UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            connection = openConnection(strUrl);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Chunk length 0 uses the default chunk size, so files of any size stream without
            // knowing the total length first.
            connection.setChunkedStreamingMode(0);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            if (params != null) {
                for (Pair pair : params) {
                    // A null value is sent as an empty text part, as getRequestData does for form
                    // fields.
                    String sValue = (pair.second == null) ? "" : pair.second.toString();
                    out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                    out.write(("Content-Disposition: form-data; name=\"" + pair.first + "\"\r\n").getBytes("UTF-8"));
                    out.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes("UTF-8"));
                    out.write(sValue.getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            if (fileParams != null) {
                for (Pair pair : fileParams) {
                    // A file pair without a path writes no part at all.
                    if (pair.second == null) continue;
                    File file = new File(pair.second.toString());
                    out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                    out.write(("Content-Disposition: form-data; name=\"" + pair.first + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
                    out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
                    // A missing or unreadable file throws here and ends the whole request, so
                    // ERRMSG becomes FileNotFoundException and no part is sent to the server.
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int iRead;
                        while ((iRead = fis.read(buffer)) != -1) {
                            out.write(buffer, 0, iRead);
                        }
                    } finally {
                        // Closed even when writing to the connection fails partway through a file.
                        fis.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // All text parts are written before all file parts, whatever order the two lists are
            // in; this closing boundary ends the body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();

            int iCode = connection.getResponseCode();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendMcpFile.url=" + strUrl + ", responseCode=" + iCode);
            if (iCode == HttpURLConnection.HTTP_OK) {
                result.put(RESULT_DATA, readStream(connection.getInputStream()));
            } else {
                // Example: status 413 gives ERRMSG "HTTP 413" and leaves DATA "".
                result.put(RESULT_ERRMSG, "HTTP " + iCode);
            }
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "sendMcpFile.Exception=" + ex.getMessage());
            result.put(RESULT_ERRMSG, ex.getClass().getSimpleName());
        } finally {
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    /**
     * An https address goes through HttpsURLConnectionProcess (bundled roots); any other address
     * gets a plain POST connection with the same time-outs.
     */
    private HttpURLConnection openConnection(String strUrl) throws IOException {
        HttpURLConnection connection;
        if (strUrl.toLowerCase().startsWith("https")) {
            connection = HttpsURLConnectionProcess.createHttpsURLConnection(context, strUrl);
        } else {
            connection = (HttpURLConnection) new URL(strUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
        }
        // Applied after either branch, so both kinds of connection skip caches.
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * A null taskCode gives an empty error id; the format string receives the id first and the
     * message second.
     */
    private String getNetError(AppApiUtility.AppAsyncTaskCode taskCode, String sMessage) {
        String sErrID = (taskCode == null) ? "" : taskCode.getErrID();
        return String.format(context.getResources().getString(R.string.JSON_netError), sErrID, sMessage);
    }

    /**
     * Form-encodes the pairs: a null value is sent empty, pairs are joined with "&".
     */
    private static String getRequestData(List<? extends Pair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Pair pair : params) {
                // "&" goes only between pairs, so a null or empty list gives "". Example:
                // [("a","1"),("b",null),("n","a b")] gives "a=1&b=&n=a+b".
                if (sb.length() > 0) sb.append("&");
                String sValue = (pair.second == null) ? "" : pair.second.toString();
                // String.valueOf turns a null key into the text "null" rather than failing.
                sb.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(sValue, "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the whole reply into memory and closes the stream even when a read fails.
     */
    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int iRead;
            while ((iRead = is.read(buffer)) != -1) {
                bos.write(buffer, 0, iRead);
            }
        } finally {
            is.close();
        }
        // The text is decoded only after all bytes are in, so a multi-byte character split across
        // two 8192-byte reads still decodes correctly; UTF-8 is used whatever charset the reply
        // declares.
        return bos.toString("UTF-8");
    }
}
