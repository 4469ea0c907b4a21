/*
 * Turns a search result point into a map coordinate, passing latitude and then longitude to
 * LatLng.
 */
package symevan.cn.SewerCover.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {
	/**
	 * 把搜索的LatLonPoint转换为地图的LatLng
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}
