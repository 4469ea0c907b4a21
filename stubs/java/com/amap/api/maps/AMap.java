// Stand-in for the AMap SDK's map (com.amap.api.maps.AMap): no renderer and no touch;
// it keeps its markers, camera and my-location state, and tells them back
// (getMapScreenMarkers, getCameraPosition, getMyLocation, getMyLocationType).
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
	public static final int LOCATION_TYPE_MAP_ROTATE = 3;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(null, 10);
	private LocationSource locationSource;
	private Location myLocation;
	private int myLocationType = LOCATION_TYPE_LOCATE;

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Gives every marker added since the last clear; the SDK gives only those within the visible
	 * screen.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * The camera jumps at once here; the SDK animates toward the update.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public int getMyLocationType() {
		return myLocationType;
	}
}
