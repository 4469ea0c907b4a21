// Stand-in for the AMap SDK's marker icon (com.amap.api.maps.model.BitmapDescriptor).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
