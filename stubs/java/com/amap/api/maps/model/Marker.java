// Stand-in for the AMap SDK's marker (com.amap.api.maps.model.Marker).
package com.amap.api.maps.model;

public class Marker {
	private LatLng position;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * Only sets a flag here; the SDK draws the info window.
	 */
	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
