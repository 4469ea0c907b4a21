// Stand-in for the AMap SDK's marker icons (com.amap.api.maps.model.BitmapDescriptorFactory):
// nothing is drawn, so an icon carries no picture.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
