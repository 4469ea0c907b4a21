// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** AMap's code for no fix: no GPS, Wi-Fi or cell information to be had. */
	public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

	private final int errorCode;
	private final String errorInfo;

	AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
		errorInfo = "success";
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("lbs");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
