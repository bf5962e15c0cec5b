/*
 * Adds nothing to osmdroid's Marker; it only gives the app its own marker type tied to one
 * MapView.
 */
package mapmarker;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * The marker OSMMapController puts on the OSM map and keeps in its marker map; the screens read
 * it back from getMarkerMap() by its id.
 */
public class OsmMarker extends Marker {

    public OsmMarker(MapView mapView) {
        super(mapView);
    }
}
