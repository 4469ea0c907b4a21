// Stand-in for the AMap search SDK's geocoding query (com.amap.api.services.geocoder.GeocodeQuery).
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;

	/**
	 * The city is dropped here; AMap's geocoder narrows its search to it.
	 */
	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}
}
