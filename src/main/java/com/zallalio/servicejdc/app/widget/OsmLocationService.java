/*
 * Gets device location fixes through an osmdroid map controller and turns each accepted fix into
 * an ItemPlace, reverse-geocoding it when an address is needed. startLocation2 builds a MapView
 * and OSMMapController once under mapLock, attaches a location listener and resumes updates. Fixes
 * that mapController.handleLocation accepts go to handleLocation, which formats the coordinates
 * and either reports them directly or calls getAddressFromLatLong. The geocoder answers
 * asynchronously into deliverPlace, which routes the place by infoType, while stopLocation resets
 * the flags shared with the superclass so the next start can deliver again.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.map.OSMMapController;

import app.dialog.AddressCallback;
import app.dialog.LocationCallback2;
import app.dialog.PlaceCallback;

import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class OsmLocationService extends MDSLocationService {

	private OSMMapController mapController;
	private MapView mapView;
	private Object mapLock = new Object();
	private AppBaseActivity activity;
	/**
	 * Lets the first null fix pass without failing; any null fix after that stops updates and
	 * reports a failure.
	 */
	private boolean firstFix = true;
	private MDSLocationService.GPSInfoType infoType;
	private LocationCallback2 callback;
	private LatLng placeLatLng;
	private LatLng lastLatLng;
	/**
	 * Static, so the last fix is shared by every instance of this class.
	 */
	private static Location lastLocation;
	/**
	 * Holds the interval the current updates were started with; handleLocation compares it with
	 * getInterval() to decide whether to restart.
	 */
	protected static long lastRadius;
	private int pendingCount = 0;
	public static final String logTag = "OsmLocationService";

	public OsmLocationService(Activity activity, MDSLocationService.GPSInfoType infoType, LocationCallback2 callback, boolean _isTach) {
		super(activity, infoType, callback, _isTach);
		// The cast means callers must pass an AppBaseActivity, otherwise construction throws
		// ClassCastException.
		this.activity = (AppBaseActivity) activity;
		this.placeResolver = new RegionBoundary(this.activity);

		minDistanceBetweenUpdates = 300f;
		fastestInterval = 2000L;
		maxInterval = 20000L;
		lastRadius = 20000L;
		this.infoType = infoType;
		this.callback = callback;
	}

	// ================= DELIVERY =================
	private void deliverPlace(ItemPlace p, boolean sendAddressListener) {
		// With sendAddressListener true, only the address and place listeners that are set are
		// told; otherwise the main callback fires once per start, or on every fix when
		// isAlwaysCallback is set.
		currentPlace = p;
		if (sendAddressListener) {
			if (addressCallback != null) addressCallback.sentAddressCallback(p.getAddress());
			if (placeCallback != null) placeCallback.onPlaceSelected(p);
		} else {
			// Reduces to isAlwaysCallback || !isAlreadyCallback.
			if (isAlwaysCallback || (!isAlwaysCallback && !isAlreadyCallback)) {
				isAlreadyCallback = true;
				// Coordinate and any other type fall to default and get nothing here, since
				// handleLocation reports coordinates itself.
				switch (infoType) {
					case All:
						callback.callbackgetLocationInfo(p);
						break;
					case Address:
						callback.callbackgetAddress(p.getAddress());
						break;
					default:
						break;
				}
			}
		}
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
				"Geo transfer myItemPlace.getAddress(): " + p.getAddress());
	}

	private void restartUpdates() {
		// Stopping first also clears the delivery flags, so the fix after the restart is delivered
		// as a first one.
		stopLocation();
		if (mapController != null) {
			mapController.setLocationInterval(getInterval());
		}
		startLocationUpdates();
	}

	/* ================= REVERSE ================= */
	@Override
	public String fetchAddress(ItemPlace place) {
		// Returns only a placeholder string; the real address reaches the address and place
		// listeners later.
		return getAddressFromLatLong(place, true);
	}

	private LocationManager locationManager;
	private OSMMapController.Geocoder2 addressResolver;

	/* ================= STATUS ================= */
	@Override
	public boolean checkLocationEnabled() {
		if (locationManager == null)
			locationManager = (LocationManager) activity.getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
		// True when either the GPS or the network provider is on.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/* ================= CALLBACKS ================= */
	@Override
	public void setPlaceCallback(PlaceCallback callback) {
		this.placeCallback = callback;
	}

	@Override
	public void setAddressCallback(AddressCallback callback) {
		this.addressCallback = callback;
	}

	private RegionBoundary placeResolver;

	@Override
	public void startLocation2() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "startLocation()");

		isStarted = true;
		// a fresh lock object is created on every start
		mapLock = new Object();
		synchronized (mapLock) {
			// Only the first start builds the view and controller; later starts reuse them.
			if (mapView == null) {
				try {
					mapView = new MapView(activity.getApplicationContext());
					mapController = new OSMMapController(activity.getApplicationContext(), mapView, null);
					setInterval(2000L);
					mapController.setLocationInterval(getInterval());
				} catch (Exception e) {
					// Wraps any construction failure in an unchecked exception, so startLocation2
					// throws instead of starting silently.
					throw new RuntimeException(e);
				}
			}
		}
		if (mapController != null) {
			attachMapListeners();
		}

		startLocationUpdates();
	}

	private void attachMapListeners() {
		if (mapView == null || mapController == null) return;
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mMap.onMyLocationChange");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "location.getTime=" + location.getTime());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "location.getProvider=" + location.getProvider());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "location.getAccuracy=" + location.getAccuracy());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "location.isReEnableMap=" + isUpdatesRemoved);

				// Only fixes the controller accepts reach handleLocation; isUpdatesRemoved is
				// cleared for every fix either way.
				if (mapController.handleLocation(location, 1)) {
					handleLocation(location);
				}
				isUpdatesRemoved = false;
			}
		};
		mapController.initMap(listener, false);
		mapController.setEventListener(new OSMMapController.MapEventListener() {
			@Override
			public void onMapClick(GeoPoint geoPoint) {

			}

			@Override
			public void onMarkerClick(String marker) {

			}

			@Override
			public void onInfoWindowClick(String marker) {

			}

			@Override
			public void onInfoWindowOpen(String marker) {

			}

			@Override
			public void onInfoWindowClose() {

			}
		});
	}

	@Override
	public void startLocationUpdates() {
		synchronized (mapLock) {
			// Before startLocation2 has built the controller, this does nothing.
			if (mapController != null) {
				isStopped = false;
				mapController.resumeLocation();
			}
		}
	}

	@Override
	public void stopLocation() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "stopLocationUpdates()");
		synchronized (mapLock) {
			if (mapController != null) {
				// Clearing isAlreadyCallback and currentPlace lets the next start report a fresh
				// first result.
				isUpdatesRemoved = true;
				pendingCount = 0;
				isStarted = false;
				isAlreadyCallback = false;
				isStopped = true;
				currentPlace = null;

				mapController.stopLocation();
			}
		}
	}

	public static void setLastLocation(Location location) {
		lastLocation = location;
	}

	private void handleLocation(Location location) {
		setLastLocation(location);
		// A changed interval consumes this fix: if getInterval() gives the 2000 set in
		// startLocation2 while lastRadius still holds the constructor's 20000, lastRadius becomes
		// 2000, updates restart and only the next fix is processed.
		if ((int) getInterval() != (int) lastRadius) {
			lastRadius = getInterval();
			restartUpdates();
			return;
		}

		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			float accuracy = location.getAccuracy();

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "OSMlatitude=" + lat);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "OSMlongitude=" + lng);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "OSMradius=" + accuracy);

			placeLatLng = new LatLng(lat, lng);
			lastLatLng = placeLatLng;

			ItemPlace p = new ItemPlace();
			// Six decimals with Locale.ENGLISH keep a '.' separator, so Double.valueOf in
			// getAddressFromLatLong can parse it; 52.5200066 becomes "52.520007".
			p.setLat(String.format(Locale.ENGLISH, "%.6f", lastLatLng.latitude));
			p.setLng(String.format(Locale.ENGLISH, "%.6f", lastLatLng.longitude));
			p.setAddress("");
			currentPlace = p;

			p.setLat(String.format(Locale.ENGLISH, "%.6f", placeLatLng.latitude));
			p.setLng(String.format(Locale.ENGLISH, "%.6f", placeLatLng.longitude));
			p.setAddress("");
			// Reduces to !isAlwaysCallback && isAlreadyCallback: a one-shot request that has
			// already been delivered stops here.
			if (!isAlwaysCallback && (isAlwaysCallback || isAlreadyCallback == true))
				return;

			// Coordinate mode marks delivery and answers at once without geocoding; other types
			// geocode with sendAddressListener false, so deliverPlace uses the main callback.
			if (infoType == MDSLocationService.GPSInfoType.Coordinate) {
				isAlreadyCallback = true;
				callback.callbackgetCoordinate(currentPlace);
			} else {
				getAddressFromLatLong(p, false);
			}

		} else if (!firstFix) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "stopLocationUpdates---");
			stopLocation();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "isStopCallback---=" + isStopped);
			callback.callbackgetLocationFail("callbackgetLocationFail");
		} else {
			// The first null fix only clears the flag, so it does not count as a failure.
			firstFix = false;
		}
	}

	public String getAddressFromLatLong(ItemPlace place, boolean sendAddressListener) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getAddressFromLatLong_inside()");
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceiveLocation.getAddrStr= " + null);

		// The geocoder is created lazily, even when place turns out to be null below.
		if (addressResolver == null) {
			addressResolver = new OSMMapController.Geocoder2(activity);
		}

		if (place == null) return "";
		// Double.valueOf throws NumberFormatException if lat or lng is not numeric; the result
		// comes back later on a callback.
		addressResolver.reverseGeocode(Double.valueOf(place.getLat()), Double.valueOf(place.getLng()), new OSMMapController.GeocodeCallback() {
			@Override
			public void onSuccess(Object result) {
				handleAddress((String) result);
			}

			@Override
			public void onError(Exception e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "reverse.onError.Exception=" + e.getMessage());
				// A geocoding error still delivers the place, with an empty address, so callers
				// are always answered.
				place.setAddress("");
				deliverPlace(place, sendAddressListener);
			}

			public void handleAddress(String address) {
				// Null or empty results are stored as "", the same as on error.
				if (AppUtility.isEmptyString(address)) {
					place.setAddress("");
				} else {
					place.setAddress(address);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "reverse.onSuccess.result=" + address);
				}

				deliverPlace(place, sendAddressListener);

			}

		});
		return "you need wait address from AddressCallback";
	}
}
