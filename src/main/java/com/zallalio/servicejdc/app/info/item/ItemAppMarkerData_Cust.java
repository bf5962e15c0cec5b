/*
 * Pairs one map marker, from either the Google Maps or the osmdroid library, with a customer
 * address and an index. Each constructor fills only its own marker kind and leaves the other
 * marker field null, so callers must check which getter returns a value.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.android.gms.maps.model.Marker;

/**
 * 記錄地圖標記位置資料
 */
public class ItemAppMarkerData_Cust {
	
	private static final String TAG = ItemAppMarkerData_Cust.class.getSimpleName();
	
	private int index = 0;
	private Marker googleMarker = null;
	private org.osmdroid.views.overlay.Marker osmMarker = null;
	private ItemCustListAddress location = null;
	
	public ItemAppMarkerData_Cust(int index, Marker marker, ItemCustListAddress location){
		this.index = index;
		this.googleMarker = marker;
		this.location = location;
	}
	
	public Marker getGoogleMarker() {
		return googleMarker;
	}
	public int getIndex() {
		return index;
	}
	public ItemCustListAddress getLocation() {
		return location;
	}

	/**
	 * Returns index minus one, so index 1 gives position 0 and index 0 gives -1.
	 */
	public int getPosition(){
		return index-1;
	}

	public org.osmdroid.views.overlay.Marker getOSMMarker() {
		return osmMarker;
	}

	public ItemAppMarkerData_Cust(int index, org.osmdroid.views.overlay.Marker marker, ItemCustListAddress location){
		this.index = index;
		this.osmMarker = marker;
		this.location = location;
	}
}
