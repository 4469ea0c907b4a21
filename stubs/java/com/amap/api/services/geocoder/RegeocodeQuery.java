// Stand-in for the AMap search SDK's reverse geocoding query (com.amap.api.services.geocoder.RegeocodeQuery).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
	}
}
