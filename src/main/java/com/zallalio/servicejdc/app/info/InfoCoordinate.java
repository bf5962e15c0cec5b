/*
 * Holds a position label and its latitude and longitude as strings; the constructor sets all three
 * and there are no setters.
 */
package com.zallalio.servicejdc.app.info;

public class InfoCoordinate {
	private String position;
	private String loc_lat;
	private String loc_lng;
	public InfoCoordinate(String position, String loc_lat, String loc_lng) {
		super();
		this.position = position;
		this.loc_lat = loc_lat;
		this.loc_lng = loc_lng;

	}
	public String getLoc_lat() {
		return loc_lat;
	}
	public String getLoc_lng() {
		return loc_lng;
	}
	public String getPosition() {
		return position;
	}
	
	
}
