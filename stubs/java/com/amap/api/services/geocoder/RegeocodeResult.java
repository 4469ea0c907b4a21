// Stand-in for the AMap search SDK's reverse geocoding answer (com.amap.api.services.geocoder.RegeocodeResult).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
