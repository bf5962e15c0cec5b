/*
 * Holds the map view that scrolled and the x and y values given at construction; toString prints
 * all three fields.
 */
package ui.map;

import org.osmdroid.views.MapView;

public class ScrollEvent {

	protected MapView source;
	protected int x;
	protected int y;

	public ScrollEvent(MapView source, int x, int y) {
		super();
		this.source = source;
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "ScrollEvent [source=" + source + ", x=" + x + ", y=" + y
				+ "]";
	}
}
