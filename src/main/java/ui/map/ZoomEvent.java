/*
 * Pairs a map view with a zoom level given at construction; toString prints both fields in one
 * bracketed line.
 */
package ui.map;

import org.osmdroid.views.MapView;

public class ZoomEvent {

	protected MapView source;
	protected double zoomLevel;

	public ZoomEvent(MapView source, double zoomLevel) {
		super();
		this.source = source;
		this.zoomLevel = zoomLevel;
	}

	@Override
	public String toString() {
		return "ZoomEvent [source=" + source + ", zoomLevel=" + zoomLevel
				+ "]";
	}

}
