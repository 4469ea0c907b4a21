// Stand-in for the AMap search SDK's reverse geocoding answer (com.amap.api.services.geocoder.RegeocodeResult):
// the nearest place of the table within the query's radius, or none.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	final GeocodeAddress address;

	RegeocodeResult(GeocodeAddress address) {
		this.address = address;
	}
}
