// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient):
// answers with the device's last known location from Android's LocationManager,
// or with AMap's no-fix error code when there is none.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(lastKnownLocation());
			}
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * The option is ignored in this stub; the SDK takes its mode and interval from it.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	/**
	 * Gives one answer only; the SDK keeps locating until stopped.
	 */
	public void startLocation() {
		handler.post(locate);
	}

	public void stopLocation() {
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation lastKnownLocation() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null) {
				return new AMapLocation(fix);
			}
		}
		return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "GPS、Wi-Fi和基站都没有位置");
	}
}
