// Stand-in for the AMap SDK's camera state (com.amap.api.maps.model.CameraPosition).
package com.amap.api.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
