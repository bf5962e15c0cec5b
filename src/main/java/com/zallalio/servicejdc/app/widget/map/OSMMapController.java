/*
 * Drives an osmdroid MapView with four TianDiTu WMTS tile layers, id-keyed markers that share one
 * open info window, a tap cycle through markers stacked within 5 m, a bounce animation, a circle
 * that lets taps through, location updates and an HTTP reverse geocoder. Callers construct it, set
 * a MapEventListener, then call initMap, which stores the location listener and puts off layer
 * setup until the first layout pass. The marker click listener, MarkerInfoWindow and the public
 * methods all share markerMap, nowOpenInfoMarker, the tap-cycle fields and the animation map.
 * release tears everything down; afterwards, methods that check mapView return early.
 */
package com.zallalio.servicejdc.app.widget.map;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.BuildConfig;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.RegionBoundary;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import mapmarker.OsmMarker;

/**
 * Keeps one MapView from construction until release sets it to null; every marker, overlay and
 * animation method works on that view.
 */
public class OSMMapController {
    /**
     * Static and package-visible, so the static nested TianDiTuTileSource and Geocoder2 log under
     * the same tag as the outer class.
     */
    static final String TAG = OSMMapController.class.getSimpleName();

    /**
     * Each constant carries the layer code that getTileURLString puts into both the host path
     * (code plus "_w/wmts") and the layer query parameter; the code also forms the tile source
     * name, e.g. VECTOR_LABEL gives "TianDiTu-cva".
     */
    public enum TianDiTuLayer {
        VECTOR_BASE("vec"),       // 全球矢量底图
        VECTOR_LABEL("cva"),      // 全球矢量注记
        IMAGE_BASE("img"),        // 全球影像
        IMAGE_LABEL("cia");       // 全球影像注记

        private final String code;

        TianDiTuLayer(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /* ================= Tile 图层 ================= */

    public static class TianDiTuTileSource extends OnlineTileSourceBase {
        /**
         * Eight host prefixes; getTileURLString picks one per tile, so requests spread over hosts
         * t0 to t7.
         */
        private static final String[] SUBDOMAINS = {"0","1","2","3","4","5","6","7"};

        /**
         * Appended verbatim as the tk parameter of every tile URL, without URL encoding.
         */
        private final String token;
        private final TianDiTuLayer layer;
        /**
         * Volatile, so a setReleased call on one thread is seen by any other thread that builds
         * tile URLs.
         */
        private volatile boolean released = false;

        public TianDiTuTileSource(
                TianDiTuLayer layer,
                String apiKey
        ) {
            // Zoom range 1 to 18, 256-pixel tiles, a .png suffix and no base URLs, because
            // getTileURLString assembles the whole URL itself; the name differs per layer code.
            super("TianDiTu-" + layer.getCode(), 1, 18, 256, ".png", new String[0]);
            this.layer = layer;
            this.token = apiKey;
        }

        /**
         * Builds the WMTS GetTile request for one tile: zoom, column and row are unpacked from the
         * packed index and sent as tilematrix, tilecol and tilerow in the "w" tile matrix set,
         * with the layer code in both path and query and the stored token as tk.
         */
        @Override
        public String getTileURLString(long pMapTileIndex) {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTileURLString.pMapTileIndex=" + pMapTileIndex);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTileURLString.isRelease=" + released);
            // Once setReleased(true) has run, an empty string comes back in place of a URL.
            if(released) return "";
            int z = MapTileIndex.getZoom(pMapTileIndex);
            int x = MapTileIndex.getX(pMapTileIndex);
            int y = MapTileIndex.getY(pMapTileIndex);

            // The remainder of the packed index modulo 8 picks the host, so the same tile index
            // always maps to the same host; Math.abs keeps the array index within 0 to 7 should
            // the remainder be negative.
            String subdomain = SUBDOMAINS[ Math.abs((int)(pMapTileIndex % SUBDOMAINS.length)) ];
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTileURLString.subdomain=" + subdomain);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTileURLString.layer=" + layer.getCode());
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTileURLString.zoom=" + z);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTileURLString.y=" + y);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTileURLString.x=" + x);

            return "https://t" + subdomain + ".tianditu.gov.cn/" +
                    layer.getCode() + "_w/wmts" +
                    "?service=wmts" +
                    "&request=GetTile" +
                    "&version=1.0.0" +
                    "&layer=" + layer.getCode() +
                    "&style=default" +
                    "&tilematrixset=w" +
                    "&format=tiles" +
                    "&tilematrix=" + z +
                    "&tilerow=" + y +
                    "&tilecol=" + x +
                    "&tk=" + this.token;
        }

        /**
         * Called by release on each of the four layer sources before that layer's provider is
         * detached.
         */
        public void setReleased(boolean released) {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setRelease.isRelease=" + released);
            this.released = released;
        }
    }

    /**
     * Groups one layer's tile source, the basic tile provider that fetches with it, and the
     * TilesOverlay that draws that provider's tiles; release reaches into provider directly to
     * detach it.
     */
    public class TileLayerBundle {
        private final ITileSource source;
        private final MapTileProviderBasic provider;
        private final TilesOverlay overlay;

        /**
         * Each bundle builds its own source, provider and overlay, so the four layers never share
         * a provider; key passes through unchanged as the tk token.
         */
        public TileLayerBundle(Context ctx, TianDiTuLayer layer, String key) {

            this.source = new TianDiTuTileSource(
                    layer,
                    key
            );

            this.provider =
                    new MapTileProviderBasic(ctx, source);

            this.overlay =
                    new TilesOverlay(provider, ctx);

            // Colour 0 is fully transparent, so while a tile of this layer loads, the layers
            // beneath it stay visible rather than being covered by a loading fill.
            overlay.setLoadingBackgroundColor(0);
        }
        public TilesOverlay getOverlay() {
            return overlay;
        }
        public ITileSource getSource() {
            return source;
        }
    }

    /* ================= InfoWindow ================= */

    public class MarkerInfoWindow extends InfoWindow {

        /**
         * Inflates fragment_map_infowindow; that layout must hold the two TextViews onOpen looks
         * up by id, and mView is that inflated view.
         */
        public MarkerInfoWindow(MapView mapView) {
            super(R.layout.fragment_map_infowindow, mapView);
        }

        /**
         * Forwards the marker id to the listener; eventListener must already be set here, because
         * it is not checked for null.
         */
        private void onInfoClicked(Marker marker) {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow clicked: " + marker.getPosition());
            eventListener.onInfoWindowClick(marker.getId());
        }

        /**
         * Runs whenever this window closes, including when onOpen of another marker closes it;
         * clearing nowOpenInfoMarker keeps the open-window record in step, and the listener is
         * called without a null check.
         */
        @Override
        public void onClose() {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow onClose");
            nowOpenInfoMarker = null;
            eventListener.onInfoWindowClose();
        }

        /**
         * Fills and shows the bubble, then keeps only one marker's window open by closing the
         * previously recorded marker's window and recording this one.
         */
        @Override
        public void onOpen(Object item) {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow onOpen");

            Marker marker = (Marker) item;

            TextView tvTitle =
                    mView.findViewById(R.id.fragment_map_infowindow_tvTitle);

            TextView tvSnippet =
                    mView.findViewById(R.id.fragment_map_infowindow_tvSnippet);
            // Everything starts hidden, so a bubble reopened after its title or snippet became
            // empty does not show stale text.
            mView.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            tvSnippet.setVisibility(View.GONE);

            // Both lines are capped at 250 dp; at a screen density of 2.0 that is 500 px.
            int maxWidth =  dpToPx(250);
            tvTitle.setMaxWidth(maxWidth);
            tvSnippet.setMaxWidth(maxWidth);

            tvTitle.setText(marker.getTitle());
            tvSnippet.setText(marker.getSnippet());

            // The bubble becomes visible only if at least one text is non-empty, and each TextView
            // only for its own non-empty text; with both empty the view stays GONE and gets no
            // background.
            if(!AppUtility.isEmptyString(marker.getTitle()) || !AppUtility.isEmptyString(marker.getSnippet())){
                mView.setVisibility(View.VISIBLE);
                if(!AppUtility.isEmptyString(marker.getTitle())){
                    tvTitle.setVisibility(View.VISIBLE);
                }
                if(!AppUtility.isEmptyString(marker.getSnippet())){
                    tvSnippet.setVisibility(View.VISIBLE);
                }

                mView.setBackgroundResource(R.drawable.edittext_login_side);
            }

            // Reported before the older window is closed below, so the listener sees this marker's
            // open first and the previous marker's close after it.
            eventListener.onInfoWindowOpen(marker.getId());

            // The click listener is set only on the first open of this view; the lambda keeps the
            // marker from that first call, which is this window's own marker because
            // upsertMarkerWithDrawable gives each marker its own MarkerInfoWindow.
            if (!mView.hasOnClickListeners()) {
                mView.setOnClickListener(v -> onInfoClicked(marker));
            }
            //確保一次只開1個
            if(nowOpenInfoMarker!=null) {
                // Ids are compared ignoring case: reopening the same marker leaves its window
                // alone, while a different marker's window is closed, which also runs that
                // window's onClose and fires onInfoWindowClose.
                if(!AppUtility.isStringEqualsIgnoreCase(nowOpenInfoMarker.getId(), marker.getId())) {
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow onOpen.nowOpenInfoMarker.getId()=" + nowOpenInfoMarker.getId());
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow onOpen.nowOpenInfoMarker.isInfoWindowShown()=" + nowOpenInfoMarker.isInfoWindowShown());
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow onOpen.nowOpenInfoMarker.isInfoWindowOpen()=" + nowOpenInfoMarker.isInfoWindowOpen());
                    nowOpenInfoMarker.closeInfoWindow();
                    nowOpenInfoMarker = null;
                }
            }
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow onOpen.marker.getId()=" + marker.getId());
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow onOpen.marker.isInfoWindowShown()=" + marker.isInfoWindowShown());
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoWindow onOpen.marker.isInfoWindowOpen()=" + marker.isInfoWindowOpen());

            // Recorded last, after the old window's onClose has already cleared the field.
            nowOpenInfoMarker = marker;
        }
    }

    /* ================= Event ================= */

    public interface MapEventListener {
        /**
         * onMapClick comes from the MapEventsOverlay added by addTapOverlay, onMarkerClick from
         * the marker click listener, and the three info-window callbacks from MarkerInfoWindow.
         */
        void onMapClick(GeoPoint geoPoint);
        /**
         * During the tap cycle the id reported is that of the candidate whose window was just
         * shown, not always the marker that was tapped.
         */
        void onMarkerClick(String markerId);
        void onInfoWindowOpen(String markerId);
        void onInfoWindowClose();
        void onInfoWindowClick(String markerId);
    }

    /* ================= 内部动画 ================= */

    private static class AnimationState {
        /**
         * Position before the bounce began; cancelAnimation moves the marker back here.
         */
        GeoPoint originalPoint;
        /**
         * Every runnable posted for this bounce, kept so cancelAnimation can remove the ones that
         * have not run yet.
         */
        List<Runnable> runnables = new ArrayList<>();
    }

    /* ================= 成员变量 ================= */

    private final Context context;
    /**
     * Set to null by release; most methods check it and return early after that.
     */
    private MapView mapView;
    /**
     * Must be set before any info window opens, since MarkerInfoWindow calls it without a null
     * check; the tap overlay and marker click listener do check it.
     */
    private MapEventListener eventListener;
    private final TextView copyrightView;
    /**
     * Static, so all instances share it and each initMap call replaces the one created by the
     * previous call.
     */
    private static RegionBoundary mapHelper;

    /**
     * Obtained in initMap; until then startLocation does nothing and stopLocation is never reached
     * with locating set.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Last location update accepted by handleLocation, rebuilt with only provider, latitude,
     * longitude and accuracy.
     */
    private Location lastLocation;
    /**
     * Time in ms of the last accepted update; it starts at 0, so the first update always passes
     * the 10 ms spacing check.
     */
    private long lastUpdateTime = 0;
    /**
     * -1 means unset; startLocation turns any value of 0 or less into 2000 ms.
     */
    private long locationIntervalMs = -1;
    /**
     * -1 means unset; startLocation turns any value not above 0 into 0 m.
     */
    private float locationMinDistance = -1f;
    /**
     * True only between a startLocation call that had a location permission and the next
     * stopLocation.
     */
    private boolean locating = false;

    /**
     * Only the vector base bundle's source is used, as the map's own tile source; the other three
     * bundles are drawn as overlays.
     */
    private TileLayerBundle vectorBaseLayer;
    private TileLayerBundle vectorLabelLayer;
    private TileLayerBundle imageBaseLayer;
    private TileLayerBundle imageLabelLayer;
    /**
     * Marker whose window MarkerInfoWindow opened last; null when none is open, after it closes,
     * or after release, clearAllMarkers or closeAllInfoWindows.
     */
    private Marker nowOpenInfoMarker;
    /**
     * Raw map from marker id to Marker, filled by upsertMarkerWithDrawable; its keys are
     * case-sensitive, although the open-window checks compare ids ignoring case.
     */
    private final Map markerMap = new HashMap();
    /**
     * The single circle drawCircle keeps on the map; each call replaces it.
     */
    private Polygon circleOverlay = null;
    /**
     * Centre of the last drawCircle call, set even when mapView is null; isPointInsideCircle
     * measures from here.
     */
    private GeoPoint circleCenter = null;

    /**
     * Counter behind nextMarkerId; clearAllMarkers resets it to 0.
     */
    private long markerIdCounter = 0;
    /**
     * Tap-cycle state: the point where the cycle began, the index of the candidate whose window is
     * shown, and the markers within 5 m; clearSelection resets all three.
     */
    private GeoPoint lastTapPoint = null;
    private int tapIndex = 0;
    private List<Marker> tapCandidates = new ArrayList<>();

    /**
     * No map work happens here; initMap must follow, and context must be an Activity because
     * dpToPx casts it when an info window opens.
     */
    public OSMMapController(Context context, MapView mapView, TextView copyrightView) {
        this.context = context;
        this.mapView = mapView;
        this.copyrightView = copyrightView;
    }

    /**
     * Passing null keeps the listener stored earlier, so only a non-null argument replaces it.
     */
    private void initLocation(LocationListener l) {
        locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (l != null) this.locationListener = l;
    }

    /**
     * Taps that reach this overlay are reported as onMapClick and consumed; long presses return
     * false and are left for other handlers.
     */
    private void addTapOverlay() {
        if (mapView == null) return;
        MapEventsOverlay overlay = new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean longPressHelper(GeoPoint point) {
                return false;
            }
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint point) {
                if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "singleTapConfirmedHelper");
                if (eventListener != null) {
                    eventListener.onMapClick(point);
                }
                return true;
            }
        });
        mapView.getOverlays().add(overlay);
    }

    /**
     * Runs once, on the first global layout after initMap; replaces MAPNIK with the vector base
     * source and adds, in drawing order, vector labels, satellite imagery, satellite labels and
     * then the tap overlay, so the satellite pair paints over the vector labels when enabled.
     */
    private void initMapLayers() {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onMapReadyLike");
        if (mapView == null) return;
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(false);

        // ===== Vector Base =====
        vectorBaseLayer = new TileLayerBundle(context, TianDiTuLayer.VECTOR_BASE, context.getString(R.string.osm_api_key));
        mapView.setTileSource(vectorBaseLayer.getSource());

        // ===== Vector Label =====
        vectorLabelLayer = new TileLayerBundle(context, TianDiTuLayer.VECTOR_LABEL, context.getString(R.string.osm_api_key));
        mapView.getOverlays().add(vectorLabelLayer.getOverlay());

        // ===== Image Base =====
        imageBaseLayer = new TileLayerBundle(context, TianDiTuLayer.IMAGE_BASE, context.getString(R.string.osm_api_key));
        mapView.getOverlays().add(imageBaseLayer.getOverlay());
        // ===== Image Label =====
        imageLabelLayer = new TileLayerBundle(context, TianDiTuLayer.IMAGE_LABEL, context.getString(R.string.osm_api_key));
        mapView.getOverlays().add(imageLabelLayer.getOverlay());

        // Applies the flag stored by initMap now that the image bundles exist; an earlier
        // showSatellite call could only record the value.
        showSatellite(showingSatellite);

        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.map_tianditu_CopyRight));
        }

        // Added after the tile overlays so it sits above them in the overlay list; markers added
        // later sit above it.
        addTapOverlay();
        mapView.invalidate();
    }

    /**
     * Removing and re-adding moves the marker to the end of the overlay list, which osmdroid draws
     * last and so on top; a marker not yet in the list is simply appended.
     */
    private void bringMarkerToFront(Marker marker) {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "bringMarkerToFront");
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "bringMarkerToFront.marker.getId=" + marker.getId());
        if (mapView == null) return;
        List<Overlay> overlays = mapView.getOverlays();
        overlays.remove(marker);
        overlays.add(marker);
        mapView.invalidate();
    }

    /**
     * Resets only the tap cycle; nowOpenInfoMarker and any open window stay as they are.
     */
    private void clearSelection() {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "clearSelection");
        lastTapPoint = null;
        tapIndex = 0;
        tapCandidates.clear();
    }

    /* ================= Utility ================= */
    public static GeoPoint latLngToGeoPoint(LatLng latLng) {
        // Goes through each coordinate's string form and parseGeoPoint; a null LatLng gives null.
        if (latLng != null) {
            return OSMMapController.parseGeoPoint(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
        } else {
            return null;
        }
    }
    /**
     * Returns null when either string fails to parse, null strings included, since every exception
     * is caught.
     */
    public static GeoPoint parseGeoPoint(String lat, String lng) {
        try {
            double latitude = Double.valueOf(lat);
            double longitude = Double.valueOf(lng);
            return new GeoPoint(latitude, longitude);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Pads each side by percentage of the span on its own axis, so the total span grows by twice
     * that. Example: latitudes 10 to 20 and longitudes 100 to 110 with 0.2 give north 22, south 8,
     * east 112, west 98. This method does not clamp the result to valid latitude or longitude
     * ranges.
     */
    public static BoundingBox expandBoundingBox(BoundingBox bb, double percentage) {
        double latSpan = bb.getLatitudeSpan();
        double lonSpan = bb.getLongitudeSpan();

        double latPadding = latSpan * percentage;
        double lonPadding = lonSpan * percentage;

        double newNorth = bb.getLatNorth() + latPadding;
        double newEast = bb.getLonEast() + lonPadding;
        double newSouth = bb.getLatSouth() - latPadding;
        double newWest = bb.getLonWest() - lonPadding;

        // BoundingBox 的构造函数：BoundingBox(north, east, south, west)
        return new BoundingBox(newNorth, newEast, newSouth, newWest);
    }

    /**
     * context must be an Activity for the cast that reaches the display metrics; density 3.0 turns
     * 250 dp into 750 px, truncated toward zero.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int)(dp * displayMetrics.density);
    }

    /**
     * Hands out the live field, not a copy, so changes a caller makes to it are seen by the
     * controller.
     */
    public Map getMarkerMap(){
        return markerMap;
    }

    /* ================= Public 基础 API ================= */

    //region Public API
    public interface MapAddressCallback {
        /**
         * reverseGeocode delivers onAddress on the main thread; onError from the HTTP call arrives
         * on the thread that reported it, while a setup failure is posted to the main thread.
         */
        void onAddress(String address);
        void onError(Exception e);
    }

    /**
     * Used raw in this file; Geocoder2 only ever passes a String to onSuccess.
     */
    public interface GeocodeCallback<T> {
        void onSuccess(T result);
        void onError(Exception e);
    }

    /**
     * Calls the TianDiTu geocoder endpoint for reverse geocoding with the same osm_api_key string
     * resource as the tile layers; each instance owns its own OkHttpClient.
     */
    public static class Geocoder2 {

        private final Context context;
        private final String apiKey;
        private final OkHttpClient client = new OkHttpClient();

        public Geocoder2(Context context) {
            this.context = context;
            this.apiKey = context.getString(R.string.osm_api_key);
        }

        /**
         * Returns at once; the result or error comes later on OkHttp's callback thread. Success
         * delivers formatted_address, or, when that is missing or empty, the whole result object's
         * JSON text.
         */
        public void reverseGeocode(
                double lat,
                double lon,
                GeocodeCallback callback
        ) {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "reverse.lat=" + lat);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "reverse.lon=" + lon);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "reverse.this.tk is empty=" + AppUtility.isEmptyString(apiKey));
            // Checked before anything else, so a null callback means no network call is made.
            if (callback == null) return;

            try {
                // The query carries a small JSON body with lon before lat; for lat 39.9 and lon
                // 116.4 it is {"lon":116.4,"lat":39.9,"ver":1}, then URL-encoded as UTF-8.
                String postStr = "{\"lon\":" + lon + ",\"lat\":" + lat + ",\"ver\":1}";

                String url = "https://api.tianditu.gov.cn/geocoder"
                        + "?postStr=" + URLEncoder.encode(postStr, "UTF-8")
                        + "&type=geocode"
                        + "&tk=" + apiKey;

                Request request = new Request.Builder().url(url).build();

                client.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (callback == null) return;
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (callback == null) return;

                        // A non-2xx status or missing body becomes an error naming the status
                        // code, with -1 standing for a null response.
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            callback.onError(
                                    new Exception("reverse http error: "
                                            + (response != null ? response.code() : -1))
                            );
                            return;
                        }

                        String resp = response.body().string();

                        try {
                            JSONObject json = new JSONObject(resp);
                            // A reply without a "result" object counts as an error whose message
                            // carries the raw body.
                            JSONObject result = json.optJSONObject("result");

                            if (result == null) {
                                callback.onError(new Exception("No result: " + resp));
                                return;
                            }

                            // Falls back to the result object's JSON text; the outer
                            // reverseGeocode spots that case by the "formatted_address" substring
                            // and parses it again.
                            String addr = result.optString("formatted_address", "");
                            if (addr.isEmpty()) {
                                addr = result.toString(); // fallback
                            }

                            callback.onSuccess(addr);

                        } catch (JSONException e) {
                            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "reverse.JSONException=" + e.getMessage());
                            callback.onError(e);
                        }
                    }
                });

            } catch (Exception e) {
                // Catches failures while building the request, such as URL encoding, and reports
                // them on the calling thread.
                callback.onError(e);
            }
        }
    }

    /**
     * May be replaced at any time; MarkerInfoWindow and the click listeners read the field on each
     * event.
     */
    public void setEventListener(MapEventListener l) {
        this.eventListener = l;
    }

    /**
     * Used only by resumeLocation; updates already running keep their interval, because
     * startLocation ignores calls while locating.
     */
    public void setLocationInterval(long ms) {
        this.locationIntervalMs = ms;
    }

    /**
     * Must run before location or layer work: it loads osmdroid configuration from the default
     * shared preferences, stores the listener and the satellite flag, and shows MAPNIK until the
     * first layout swaps in the TianDiTu layers.
     */
    public void initMap(LocationListener l, boolean showingSatellite) {
        IConfigurationProvider settings = Configuration.getInstance();
        settings.load(context, PreferenceManager.getDefaultSharedPreferences(context));
        initLocation(l);
        this.showingSatellite = showingSatellite;
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        // Layer setup waits for layout; the listener removes itself first, so initMapLayers runs
        // only once even though global layout fires repeatedly.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mapView == null) return;

                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initMapLayers();
            }
        });

        mapHelper = new RegionBoundary(context);

    }

    /**
     * Compares the distance in metres from point to circleCenter with radiusMeter, inclusive at
     * the edge; radiusMeter is the caller's value, not the drawn radius, which drawCircle made 1 m
     * larger. A point 100.0 m away counts as inside for radius 100. With no circle drawn the
     * answer is false; point must be non-null.
     */
    public boolean isPointInsideCircle(GeoPoint point, double radiusMeter) {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isPointInsideCircle");
        if(circleCenter !=null) {
            float[] result = new float[1];
            Location.distanceBetween(point.getLatitude(), point.getLongitude(), circleCenter.getLatitude(), circleCenter.getLongitude(), result);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isPointInsideCircle.radiusMeter=" + radiusMeter);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isPointInsideCircle.result[0]=" + result[0]);
            return result[0] <= radiusMeter;
        }else{
            return false;
        }
    }

    public boolean isLocating() {
        return locating;
    }

    /**
     * Runs Geocoder2 from a new single-thread executor on each call. The success path normalises
     * the text and posts onAddress to the main thread; Geocoder2's errors reach onError directly
     * on the thread that reported them.
     */
    public void reverseGeocode(Context context,double lat,double lon,MapAddressCallback callback){
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // 使用 Geocoder2 进行逆地理编码
                Geocoder2 geocoder = new Geocoder2(context);
                geocoder.reverseGeocode(lat, lon, new GeocodeCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        // Geocoder2 only passes a String here, so the cast holds.
                        String addressStr = (String) result;
                        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getMapAddressByOSM.onSuccess");
                        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getMapAddressByOSM.onSuccess.result=" + addressStr);

                        // 保证 addr 始终为 String
                        if (AppUtility.isEmptyString(addressStr)) addressStr = "";

                        // 兼容 raw JSON 返回（包含 formatted_address）
                        if (!AppUtility.isEmptyString(addressStr) && addressStr.contains("formatted_address")) {
                            // Handles Geocoder2's fallback text, the whole result JSON: its
                            // formatted_address is used, or addressComponent.address when that is
                            // empty; if both are empty the raw JSON text stays, and a parse
                            // failure or a missing formatted_address key gives an empty address.
                            try {
                                JSONObject jo = new JSONObject(addressStr);
                                String fa = jo.getString("formatted_address");
                                if (AppUtility.isEmptyString(fa) && jo.has("addressComponent")) {
                                    JSONObject addressComponent = jo.getJSONObject("addressComponent");
                                    if (addressComponent != null && addressComponent.has("address")) {
                                        fa = addressComponent.getString("address");
                                    }
                                }
                                if (!AppUtility.isEmptyString(fa)) addressStr = fa;
                            } catch (JSONException e) {
                                if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getMapAddressByOSM.onSuccess.JSONException=" + e.getMessage());
                                addressStr = "";
                            }
                        }

                        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getMapAddressByOSM.onSuccess.addr=" + addressStr);

                        final String finalAddr = addressStr;
                        // Posted to the main looper so callers may touch views inside onAddress.
                        new Handler(Looper.getMainLooper()).post(() -> callback.onAddress(finalAddr));
                    }

                    @Override
                    public void onError(Exception e) {
                        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getMapAddressByOSM.onError");
                        callback.onError(e);
                    }
                });

            } catch (Exception ex) {
                // Setup failures are posted to the main thread, unlike the HTTP errors above.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(ex));
            }
        });
    }

    /**
     * Decides whether an update is accepted and, if so, stores it as lastLocation. It passes when
     * accuracy lies within (0, 150] metres, or at any accuracy while iCountReLoadMapWaitTime is
     * above 0, and is rejected anyway if it comes less than 10 ms after the last accepted one.
     * Example: accuracy 200 m with a wait count of 0 is rejected, with a count of 2 accepted.
     * location must be non-null.
     */
    public boolean handleLocation(Location location, int iCountReLoadMapWaitTime){
        String provider = location.getProvider();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float accuracy = location.getAccuracy();
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleLocation.accuracy=" + accuracy);
        boolean isReturn = false;
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleLocation.iCountReLoadMapWaitTime=" + iCountReLoadMapWaitTime);
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleLocation.MAX_RELOCATION_COUNT=0");

        // 定位精度有效，或正在等待重新加载地图时，接受该次定位点
        if(!(accuracy <= 0f || accuracy > 150f) || iCountReLoadMapWaitTime>0) {
            isReturn = true;
        }

        long now = System.currentTimeMillis();
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleLocation.location.now=" + now);
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleLocation.location.lastUpdateTime=" + lastUpdateTime);
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleLocation.location.(now-lastUpdateTime)=" + (now-lastUpdateTime));
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleLocation.location.DEF_MIN_UPDATE_INTERVAL=10");
        // Spacing is measured from the last accepted update only; rejected updates leave
        // lastUpdateTime alone.
        if (now - lastUpdateTime < 10L) {
            isReturn = false;
        }

        // A fresh copy holding only provider, coordinates and accuracy; time, altitude and speed
        // are not carried over.
        Location l = new Location(provider);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        if(isReturn){
            lastLocation = l;
            lastUpdateTime = now;
        }
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handleLocation.isReturn=" + isReturn);

        return isReturn;
    }

    /**
     * Tears down in an order that matters: animations are cancelled while mapView is still set and
     * markerMap still filled, because cancelAnimation returns early without a map and
     * removeAllAnimations walks markerMap. Afterwards mapView is null; closeAllInfoWindows and
     * findMarkersNear read it without a check, so they must not run after this.
     */
    public void release() {
        // 1. 停止定位
        stopLocation();

        removeAllAnimations();

        // 移除所有 marker
        markerMap.clear();
        // The tap cycle and open-window record are reset here; the marker overlays themselves go
        // with the overlay list below.
        clearSelection();
        nowOpenInfoMarker=null;

        if (mapView != null) {

            // 1. 停止 OSMDroid 所有网络/绘制
            mapView.onPause();
            // Data connection and map listener are switched off before any source is marked
            // released or any provider detached.
            mapView.setMapListener(null);
            mapView.setUseDataConnection(false);
            mapView.setEnabled(false);
            mapView.setVisibility(View.GONE);

            // 2. 标记 TileSource 为已释放
            if (vectorBaseLayer != null) {
                // Marking the source released makes getTileURLString stop producing URLs for
                // requests still queued; each of the four bundles then has its provider detached
                // the same way.
                if (vectorBaseLayer.getSource() instanceof TianDiTuTileSource) {
                    ((TianDiTuTileSource) vectorBaseLayer.getSource()).setReleased(true);
                    ((TianDiTuTileSource) vectorBaseLayer.getSource()).release();
                }
                if (vectorBaseLayer.provider != null) {
                    vectorBaseLayer.provider.detach();
                }
            }
            if (vectorLabelLayer != null) {
                if (vectorLabelLayer.getSource() instanceof TianDiTuTileSource) {
                    ((TianDiTuTileSource) vectorLabelLayer.getSource()).setReleased(true);
                    ((TianDiTuTileSource) vectorLabelLayer.getSource()).release();
                }
                if (vectorLabelLayer.provider != null) {
                    vectorLabelLayer.provider.detach();
                }
            }
            if (imageBaseLayer != null) {
                if (imageBaseLayer.getSource() instanceof TianDiTuTileSource) {
                    ((TianDiTuTileSource) imageBaseLayer.getSource()).setReleased(true);
                    ((TianDiTuTileSource) imageBaseLayer.getSource()).release();
                }
                if (imageBaseLayer.provider != null) {
                    imageBaseLayer.provider.detach();
                }
            }
            if (imageLabelLayer != null) {
                if (imageLabelLayer.getSource() instanceof TianDiTuTileSource) {
                    ((TianDiTuTileSource) imageLabelLayer.getSource()).setReleased(true);
                    ((TianDiTuTileSource) imageLabelLayer.getSource()).release();
                }
                if (imageLabelLayer.provider != null) {
                    imageLabelLayer.provider.detach();
                }
            }

            // 3. 卸载所有 Overlay
            for (Overlay overlay : new ArrayList<>(mapView.getOverlays())) {
                // Iterates over a copy so an onDetach that changes the overlay list cannot disturb
                // the loop; an exception from one overlay is traced and the rest still detach.
                try {
                    overlay.onDetach(mapView);
                } catch (Exception e) {
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setRelease.overlay.onDetach.Exception=" + e.getMessage());
                }
            }
            mapView.getOverlays().clear();

            // 4. 释放 TileProvider
            if (mapView.getTileProvider() != null) {
                // The map's own tile provider, which serves the vector base source, is cleared and
                // detached separately from the bundle providers.
                mapView.getTileProvider().clearTileCache();
                mapView.getTileProvider().detach();
            }

            // 5. 卸载 mapView 本身
            mapView.onDetach();
            mapView = null;
        }


        // Bundles are dropped even when mapView was already null.
        vectorBaseLayer = null;
        vectorLabelLayer = null;
        imageBaseLayer = null;
        imageLabelLayer = null;
    }
    /* ================= 定位 ================= */

    private boolean showingSatellite = false;

    /**
     * 显示或隐藏卫星图层
     *
     * @param show true = 显示卫星图层
     *             false = 显示矢量图层
     */
    public void showSatellite(boolean show) {

        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showSatellite.show=" + show);

        // Without a map the flag is not stored either, so an earlier value stays in
        // showingSatellite.
        if (mapView == null) return;

        // Only the satellite overlays toggle; the vector base stays the tile source and the vector
        // labels stay enabled beneath, covered by the satellite layers drawn after them. Before
        // initMapLayers the bundles are null and only the flag changes.
        if(imageLabelLayer != null) imageLabelLayer.getOverlay().setEnabled(show);
        if(imageBaseLayer != null) imageBaseLayer.getOverlay().setEnabled(show);

        showingSatellite = show;

        // Re-applies the current zoom level unchanged, then redraws 50 ms later; the delayed task
        // checks mapView again because release may have run in between.
        double zoom = mapView.getZoomLevelDouble();
        mapView.getController().setZoom(zoom);

        mapView.postDelayed(() -> {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showSatellite.postDelayed.mMapView is null=" + (mapView==null));
            if(mapView==null) return;
            // 强制重绘地图
            mapView.invalidate();
        }, 50);
    }

    /**
     * Main-looper handler for every bounce step, so marker moves and redraws happen on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Marker to AnimationState for bounces in progress; each step checks membership here, so
     * removal stops the remaining steps.
     */
    private final Map animations = new HashMap<>();

    /**
     * Bounces the marker on top of the others for about three seconds, then puts it back where it
     * started.
     */
    public void animateMarker(Marker marker) {

        if (marker == null || mapView == null) return;

        // Cancelling first restores any bounce in progress, so originalPoint below is never taken
        // mid-hop.
        cancelAnimation(marker);

        bringMarkerToFront(marker);

        AnimationState state = new AnimationState();
        state.originalPoint = marker.getPosition();
        animations.put(marker, state);

        int duration = 3000;
        int fps = 10;

        // Schedules 31 runnables, one per step, at step*100 ms, so the bounce runs about 3 s;
        // each 10-step cycle is one 1 s hop.
        for (int i = 0; i <= duration * fps / 1000; i++) {

            int step = i;

            Runnable runnable = () -> {

                if (!animations.containsKey(marker) || mapView == null) return;

                // t runs from 0.0 to 0.9 within each 10-step hop, and the lift is sin(t·π)·0.00015
                // degrees of latitude: 0 at steps 0, 10, 20 and 30, and 0.00015 degrees, about 17
                // m, at steps 5, 15 and 25.
                double t = (step % fps) / (double) fps;
                double offsetLat = Math.sin(t * Math.PI) * 0.00015;

                // Longitude stays fixed and only latitude changes, so the marker moves straight up
                // and down on screen.
                GeoPoint pos =
                        new GeoPoint(
                                state.originalPoint.getLatitude() + offsetLat,
                                state.originalPoint.getLongitude()
                        );

                marker.setPosition(pos);
                mapView.invalidate();

                // The final step, step 30, cancels the animation, which restores originalPoint and
                // drops the state.
                if (step == duration * fps / 1000) {
                    cancelAnimation(marker);
                }
            };

            state.runnables.add(runnable);
            // Step i runs i·100 ms after posting, so step 30 runs at 3000 ms.
            mainHandler.postDelayed(runnable, i * 1000L / fps);
        }
    }

    /**
     * Restarts updates with the stored interval and distance, which become 2000 ms and 0 m while
     * unset.
     */
    public void resumeLocation() {
        startLocation(locationIntervalMs,locationMinDistance);
    }

    /**
     * Does nothing while already locating, so new values need stopLocation first; without a
     * listener, a manager or any location permission it also does nothing and locating stays
     * false.
     */
    public void startLocation(long ms, float meter) {
        long mMinTimeMs = ms;
        float mMinDistanceM = meter;
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "startLocation");
        if (mMinTimeMs <= 0) mMinTimeMs = 2000L;
        if (!(mMinDistanceM > 0)) mMinDistanceM = 0f;
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "startLocation.isLocating=" + isLocating());
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "startLocation.(locationListener==null)=" + (locationListener==null));
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "startLocation.(locationManager==null)=" + (locationManager==null));
        if (!isLocating() && locationListener!=null && locationManager!=null) {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "startLocation.mMinTimeMs=" + mMinTimeMs);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "startLocation.mMinDistanceM=" + mMinDistanceM);
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "startLocation2");

            // Either permission is enough for network updates; GPS updates need the fine
            // permission. Both providers use the same listener.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinTimeMs, mMinDistanceM, locationListener);
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mMinTimeMs, mMinDistanceM, locationListener);

                // Set once the requests are made, so a coarse-only grant still counts as locating
                // through the network provider alone.
                locating = true;
            }
        }
    }

    /**
     * Covers only markers registered in markerMap.
     */
    public void removeAllAnimations() {
        for (Marker marker : (Collection<Marker>) markerMap.values()) {
            cancelAnimation(marker);
        }
    }

    /**
     * Removes pending steps, moves the marker back to originalPoint and redraws; does nothing
     * without a map or for a marker that is not bouncing.
     */
    public void cancelAnimation(Marker marker) {

        if (mapView == null) return;

        AnimationState state =
                (AnimationState) animations.remove(marker);

        if (state == null) return;

        for (Runnable r : state.runnables) {
            mainHandler.removeCallbacks(r);
        }

        marker.setPosition(state.originalPoint);

        mapView.invalidate();
    }

    /**
     * Acts only while locating with a listener; locationManager is then non-null because
     * startLocation required it.
     */
    public void stopLocation() {
        if (locating && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locating = false;
        }
    }

    /* ================= Marker ================= */
    public void upsertMarker(
            GeoPoint point,
            String title,
            String snippet,
            int resourceId,
            boolean isShowTitleOnOpen,
            String marker_id
    ) {
        // Resolves resourceId to a drawable and delegates; an unknown id leaves it null, which
        // makes the next method fall back to the po4 icon.
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upsertMarker1");

        if (mapView == null) return;
        Drawable drawable = null;

        try {
            drawable = context.getDrawable(resourceId);
        }catch (Exception e){
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upsertMarker.Exception=" + e.getMessage());
        }
        upsertMarkerWithDrawable(point,title,snippet,drawable,isShowTitleOnOpen,marker_id);
    }
    public void upsertMarkerWithDrawable(
            GeoPoint point,
            String title,
            String snippet,
            Drawable drawable,
            boolean isShowTitleOnOpen,
            String marker_id
    ) {
        // Creates a marker on first use of an id or updates the existing one; either way icon,
        // text and position are refreshed and the marker is raised to the top. An empty id is
        // ignored. Only a new marker with isShowTitleOnOpen opens its window here.
        Marker marker = null;
        boolean isNewMarker = false;
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upsertMarker2");
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upsertMarker2.marker_id=" + marker_id);

        if (mapView == null) return;
        if (AppUtility.isEmptyString(marker_id)) {
            return;
        }
        try {
            if (markerMap.containsKey(marker_id)) {
                if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upsertMarker2.markerMap.containsKey=" + marker_id);
                marker = (Marker) markerMap.get(marker_id);
            }

            if (marker == null) {
                // A new marker is anchored at its bottom centre so the position sits at the icon's
                // bottom edge, gets its own info window, and is added to the overlays and to
                // markerMap.
                marker = new OsmMarker(mapView);
                isNewMarker = true;
                marker.setId(marker_id);
                marker.setAnchor(0.5f, 1.0f);
                // Handles markers stacked within 5 m; tapIndex starts at 0 wherever the tapped
                // marker sits in the list. Example with A, B and C stacked in that overlay order:
                // tapping A opens A; tapping A again opens B, whose onOpen closes A; the next
                // taps, landing on B and then C now on top, open C and then A again.
                marker.setOnMarkerClickListener((m,v) -> {
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnMarkerClickListener.onMarkerClick");
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnMarkerClickListener.m.getId()=" + m.getId());
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnMarkerClickListener.(nowOpenInfoMarker != null )=" + (nowOpenInfoMarker != null ));
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnMarkerClickListener.(lastTapPoint != null )=" + (lastTapPoint != null));
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnMarkerClickListener.selected.isInfoWindowShown()=" + m.isInfoWindowShown());
                    boolean isSameMarker = false;
                    if(nowOpenInfoMarker != null && AppUtility.isStringEqualsIgnoreCase(nowOpenInfoMarker.getId(), m.getId())) {
                        isSameMarker = true;
                    }
                    if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setOnMarkerClickListener.m.isSameMarker=" + isSameMarker);
                    // A tap on a marker that is not the open one starts a new cycle when two or
                    // more markers lie within 5 m, and otherwise closes every window first.
                    if(!isSameMarker) {
                        List markerList = findMarkersNear(m.getPosition());
                        if(!markerList.isEmpty() && markerList.size()!=1) {
                            tapIndex = 0;
                            tapCandidates = markerList;
                            lastTapPoint = m.getPosition();
                        }else{
                            closeAllInfoWindows();
                        }
                    }

                    // A tap on the open marker steps to the next candidate when a cycle exists, or
                    // toggles its window when there is none.
                    if(isSameMarker && (m.isInfoWindowShown() || m.isInfoWindowOpen()) ) {
                        if (tapCandidates != null && tapCandidates.size() > 1) {
                            // The index wraps: with 3 candidates, index 2 goes back to 0.
                            tapIndex = (tapIndex + 1) % tapCandidates.size();
                            m = tapCandidates.get(tapIndex);
                            bringMarkerToFront(m);
                            m.showInfoWindow();
                        }else{
                            if(m.isInfoWindowShown() || m.isInfoWindowOpen()){
                                nowOpenInfoMarker = null;
                                m.closeInfoWindow();
                            }else{
                                m.showInfoWindow();
                            }
                        }
                    }else {
                        m.showInfoWindow();
                    }
                    // Reports the marker whose window was just handled, which after stepping is
                    // the candidate rather than the tapped marker; returning true marks the tap as
                    // handled.
                    if(eventListener!=null) eventListener.onMarkerClick(m.getId());
                    return true;
                });

                marker.setInfoWindow(new MarkerInfoWindow(mapView));

                mapView.getOverlays().add(marker);

                markerMap.put(marker_id, marker);
            }

            // A null drawable, for instance from an unknown resource id in upsertMarker, falls
            // back to R.drawable.po4.
            if (drawable != null) {
                marker.setIcon(drawable);
            } else {
                marker.setIcon(ContextCompat.getDrawable(context, R.drawable.po4));
            }
            // With neither title nor snippet the marker has no info window, so taps cannot open
            // one; giving it text later attaches a fresh MarkerInfoWindow.
            if (AppUtility.isEmptyString(title) && AppUtility.isEmptyString(snippet)) {
                marker.setInfoWindow(null);
            } else {
                if (marker.getInfoWindow() == null) {
                    marker.setInfoWindow(new MarkerInfoWindow(mapView));
                }
                marker.setTitle(title);
                marker.setSnippet(snippet);
            }

            // Raising the marker on every upsert also puts it above overlays added since, such as
            // a newer circle.
            marker.setPosition(point);
            bringMarkerToFront(marker);
            // For a new marker, isSameMarker is true only if the open marker has the same id
            // ignoring case.
            if (isNewMarker && isShowTitleOnOpen) {
                boolean isSameMarker = false;
                if(nowOpenInfoMarker != null && AppUtility.isStringEqualsIgnoreCase(nowOpenInfoMarker.getId(), marker.getId())) {
                    isSameMarker = true;
                }
                if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upsertMarker2.isSameMarker=" + isSameMarker);
                if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upsertMarker2.marker.getId()=" + marker.getId());

                // On a fresh marker that opens its window, stacked markers at the same spot
                // become the tap cycle; otherwise other windows are closed first.
                if (!isSameMarker || (isSameMarker && lastTapPoint == null)) {
                    List markerList = findMarkersNear(marker.getPosition());
                    if(!markerList.isEmpty() && markerList.size()!=1) {
                        tapIndex = 0;
                        tapCandidates = markerList;
                        lastTapPoint = marker.getPosition();
                    }else{
                        closeAllInfoWindows();
                    }
                }
                marker.showInfoWindow();
            }
        }catch (RuntimeException e){
            // Runtime failures during the upsert are only traced; a marker added before the
            // failure stays on the map and in markerMap.
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upsertMarker2.Exception2=" + e.getMessage());
        }
    }

    /**
     * One marker: centre on it at zoom 18. Several: fit the box around all positions, padded by
     * 20% of its span on each side, with animation. No map or no markers: nothing happens.
     */
    public void zoomToAllMarkers() {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "zoomToAllMarkers");
        if (mapView == null || markerMap.isEmpty())
            return;

        List points = new ArrayList();
        for(Marker marker : (Collection<Marker>)markerMap.values()) {
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "zoomToAllMarkers.Marker=" + marker.getTitle() + "(" + marker.getId() + ")");
            points.add(marker.getPosition());
        }
        if(points.size()==1){
            GeoPoint centerPoint = (GeoPoint) points.get(0);
            zoomToPoint(centerPoint);
            return;
        }

        BoundingBox boundingBox = BoundingBox.fromGeoPoints(points);
        // For markers spread over 0.01 degrees of latitude, each side moves out by 0.002; if all
        // markers share one position the spans and the padding are 0.
        boundingBox = expandBoundingBox(boundingBox, 0.2);

        mapView.zoomToBoundingBox(boundingBox, true);
    }

    /**
     * Posted so it runs after the messages already queued on the UI thread, such as a pending
     * layout; zoom 18 matches the tile sources' highest zoom.
     */
    public void zoomToPoint(GeoPoint centerPoint) {
        if (mapView == null)
            return;
        mapView.post(() -> {
            IMapController controller = mapView.getController();
            controller.setZoom(18.0);
            controller.setCenter(centerPoint);
        });
    }


    /**
     * Removes only markers registered in markerMap, then resets the tap cycle, the open-window
     * record and the id counter, so nextMarkerId starts again at m1.
     */
    public void clearAllMarkers() {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "clearAllMarkers");
        if (mapView == null)
            return;
        for (Marker m : (Collection<Marker>)markerMap.values()) {
            m.closeInfoWindow();
            mapView.getOverlays().remove(m);
        }
        clearSelection();
        nowOpenInfoMarker=null;
        markerMap.clear();
        markerIdCounter = 0;
        mapView.invalidate();
    }

    /**
     * Closes the marker's window and takes its overlay off the map; markerMap is left as it is.
     */
    public void clearMarker(Marker marker) {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "clearMarkers");
        if (mapView == null)
            return;
        marker.closeInfoWindow();
        mapView.getOverlays().remove(marker);
        mapView.invalidate();
    }

    /**
     * Closes the window of every Marker overlay, registered in markerMap or not, then resets the
     * tap cycle and the open-window record; mapView must be non-null.
     */
    public void closeAllInfoWindows() {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeAllInfoWindows");
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker m = (Marker) overlay;
                m.closeInfoWindow();
            }
        }
        clearSelection();
        nowOpenInfoMarker = null;
    }

    /**
     * Pre-increment, so ids run m1, m2 and onward after construction or clearAllMarkers.
     */
    public String nextMarkerId() {
        return "m" + (++markerIdCounter);
    }
    /**
     * Circle polygon that returns false for single taps and long presses, so it does not consume
     * those gestures and other overlays still receive them.
     */
    public class NoTouchCircleOverlay extends Polygon {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event, MapView map) {
            return false; // 不消费事件
        }

        @Override
        public boolean onLongPress(MotionEvent event, MapView map) {
            return false; // 不消费事件
        }
    }

    /**
     * circleCenter is set before the map check, so isPointInsideCircle works even without a map.
     * fillColor is a colour resource id resolved through the resources, while strokeColor is used
     * directly as a colour value. The polygon is built 1 m wider than radius.
     */
    public void drawCircle(LatLng center, double radius, int fillColor, int strokeColor, float strokeWidth) {
        circleCenter = new GeoPoint(center.latitude, center.longitude);
        if (mapView == null)
            return;

        try {
            // Only one circle is kept: the previous overlay is removed before the new one takes
            // its place.
            if (null != circleOverlay) {
                mapView.getOverlays().remove(circleOverlay);
            }

            circleOverlay = new NoTouchCircleOverlay();
            circleOverlay.setPoints(
                    Polygon.pointsAsCircle(
                            new GeoPoint(center.latitude, center.longitude),
                            radius+1.0
                    )
            );
            circleOverlay.setFillColor(context.getResources().getColor(fillColor));
            circleOverlay.setStrokeColor(strokeColor);
            circleOverlay.setStrokeWidth(strokeWidth);

            mapView.getOverlays().add(circleOverlay);
        }catch (Exception e){
            if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "drawCircle.Exception=" + e.getMessage());
        }
    }

    /**
     * Scans every Marker overlay, including the one at p and markers not in markerMap, and keeps
     * those within 5 m inclusive by Location.distanceBetween, in overlay-list order; mapView must
     * be non-null.
     */
    public List findMarkersNear(GeoPoint p) {
        List found = new ArrayList();
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker m = (Marker) overlay;

                float[] result = new float[1];
                Location.distanceBetween(
                        p.getLatitude(), p.getLongitude(),
                        m.getPosition().getLatitude(), m.getPosition().getLongitude(),
                        result
                );

                if (result[0] <= 5.0f) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    /**
     * Null after release.
     */
    public BoundingBox getVisibleBoundingBox() {
        if (mapView == null) return null;

        // 当前可见区域
        return mapView.getBoundingBox();
    }

    /* ================= Camera and selection ================= */

    /**
     * Resets the tap cycle through stacked markers.
     */
    public void clearMarkerSelection() {
        clearSelection();
    }

    /**
     * Centres the map on the point and keeps the zoom level.
     */
    public void moveCamera(GeoPoint point) {
        // Does nothing for a null point or after release.
        if (mapView == null || point == null)
            return;
        mapView.getController().setCenter(point);
    }

    /**
     * True once the map is at zoom level 16 or closer.
     */
    public boolean isZoomedIn() {
        if (mapView == null)
            return false;
        // Exactly 16.0 counts as zoomed in; false after release.
        return mapView.getZoomLevelDouble() >= 16.0;
    }

    public void zoomIn() {
        if (mapView == null)
            return;
        // Delegates to the osmdroid controller; does nothing after release.
        mapView.getController().zoomIn();
    }

    /**
     * Removes the "now location" markers (the ones titled map_NowLocation_Name) from the map and
     * from the marker map.
     */
    public void removeMyLocationMarker() {
        if(BuildConfig.trace_on) TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "removeMyLocationMarker");
        if (mapView == null)
            return;
        // Titles are compared with the localised string ignoring case, so every marker carrying
        // that title is removed, whatever its id.
        String strNowLocation = context.getString(R.string.map_NowLocation_Name);
        // Loops over a copy of the keys because entries are removed from markerMap inside the
        // loop.
        for (Object key : new ArrayList<>(markerMap.keySet())) {
            Marker m = (Marker) markerMap.get(key);
            if (m != null && AppUtility.isStringEqualsIgnoreCase(m.getTitle(), strNowLocation)) {
                // Cancelling first stops any pending bounce step from moving the removed marker or
                // redrawing for it.
                cancelAnimation(m);
                m.closeInfoWindow();
                mapView.getOverlays().remove(m);
                markerMap.remove(key);
                if (nowOpenInfoMarker == m) {
                    nowOpenInfoMarker = null;
                }
            }
        }
        // One redraw after all removals rather than one per marker.
        mapView.invalidate();
    }
    //endregion

}
