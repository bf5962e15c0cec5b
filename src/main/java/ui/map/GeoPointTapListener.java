package ui.map;

import org.osmdroid.util.GeoPoint;

/**
 * Callbacks for single taps and long presses on a map location.
 */
public interface GeoPointTapListener {

	/**
	 * The boolean return reports whether the tap was handled.
	 */
	public abstract boolean onSingleTap(GeoPoint geoPoint);
	public abstract boolean onLongPress(GeoPoint geoPoint);

}
