package com.zallalio.servicejdc.ndk;

public abstract class NdkUtility {
    // Used to load the 'jdc-jni' library on application startup.
    static {
        System.loadLibrary("jdc-jni");
    }

    /**
     * A native method that is implemented by the 'jdc-jni' native library,
     * which is packaged with this application.
     */
    // IP
    public static native String getIP(String jdcParam, int projPos, int region);
    // url
    public static native String getURL(String jdcParam, int projPos, int region);
    // API url
    public static native String getAPIURL(String jdcParam, int projPos, int region);
    // SSO url
    public static native String getSSoURL(String jdcParam, int projPos, int region);
    // BI url
    public static native String getBIURL(String jdcParam, int projPos, int region);
    // port
    public static native String getPort(String jdcParam, int projPos, int region);
    // url protocol
    public static native String getUrlProtocol(String jdcParam, int projPos, int region);
    /**
     * Unlike the URL getters, these take only the region and no project position.
     */
    public static native String getAKey(String jdcParam, int region);
    public static native String getSKey(String jdcParam, int region);
    // algorithm
    public static native String getAlgorithm(String jdcParam);
    // sigKey
    public static native String getSigKey(String jdcParam, int region);
    // mode
    public static native String getMode(String jdcParam);
}
