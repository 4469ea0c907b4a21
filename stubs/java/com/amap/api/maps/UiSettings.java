// Stand-in for the AMap SDK's map controls (com.amap.api.maps.UiSettings): no
// controls are drawn.
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
