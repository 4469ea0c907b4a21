// Stand-in for the AMap location SDK's options (com.amap.api.location.AMapLocationClientOption):
// the stand-in client reads the last known fix whatever the mode.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}
}
