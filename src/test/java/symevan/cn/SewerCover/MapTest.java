/*
 * Robolectric tests of the map screen: geocode search, search error messages, my-location
 * handling, centring on a cover passed in the Intent, the location-type radio buttons and marker
 * clicks. Only the last test starts the server and logs in; the others need no cover data. Map
 * state is read back from the AMap of the activity's MapView.
 */
package symevan.cn.SewerCover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import symevan.cn.SewerCover.bean.ErrorSewer;
import symevan.cn.SewerCover.fragment.MapFragment;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void searchAPlaceByName() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AMap map = map(main);
		search(main, "开元寺");
		// A place that is found is reported in a toast, and the camera moves to it at zoom 15.
		HostApp.waitFor(() -> ShadowToast.showedToast("经纬度值:24.914012,118.585874\n位置描述:福建省泉州市鲤城区西街176号"));
		assertEquals(15f, map.getCameraPosition().zoom, 0f);
		assertEquals(24.914012, map.getCameraPosition().target.latitude, 1e-9);

		search(main, "没有这个地方");
		// A name with no result shows the no_result string.
		HostApp.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.no_result)));
	}

	@Test
	public void searchErrorCodesAreToldApart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MapFragment fragment = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		// The callback is called directly, with no search. The codes are chosen one per range of
		// ToastUtil.showerror: 1802 is in 1800–1806 and gives the network error, 1002 is in
		// 1001–1013 and gives the key error, and 1902 is outside both and gives error_other
		// followed by 1902.
		fragment.onGeocodeSearched(null, 1802);
		assertEquals(main.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		fragment.onGeocodeSearched(null, 1002);
		assertEquals(main.getString(R.string.error_key), ShadowToast.getTextOfLatestToast());
		fragment.onGeocodeSearched(null, 1902);
		assertEquals(main.getString(R.string.error_other) + 1902, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myLocationCentresTheMap() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.9);
		fix.setLongitude(118.59);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With a known GPS fix, location succeeds: the map centres on it at zoom 17 and the error
		// text stays hidden.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AMap map = map(main);
		HostApp.waitFor(() -> map.getMyLocation() != null);
		assertEquals(17f, map.getCameraPosition().zoom, 0f);
		assertEquals(24.9, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(View.GONE, main.findViewById(R.id.location_errInfo_text).getVisibility());
	}

	@Test
	public void noFixShowsTheErrorAndTheFallbackPoint() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AMap map = map(main);
		// With no fix the error text shows, and my-location still gets a fixed fallback point.
		HostApp.waitFor(() -> map.getMyLocation() != null);
		TextView error = (TextView) main.findViewById(R.id.location_errInfo_text);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(error.getText().toString().startsWith("定位失败,13: "));
		assertEquals(24.885424, map.getMyLocation().getLatitude(), 1e-9);
		assertEquals(118.573809, map.getMyLocation().getLongitude(), 1e-9);
	}

	@Test
	public void aPushedCoverIsCentredBeforeTheListArrives() throws Exception {
		// Gson fills the ErrorSewer fields from JSON, and because it is Serializable it can go
		// into the Intent under the key sewer.
		ErrorSewer sewer = new Gson().fromJson("{\"id\":\"104\",\"name\":\"JG104\",\"addX\":\"118.5905\",\"addY\":\"24.9031\"}", ErrorSewer.class);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("sewer", sewer);
		AMap map = map(Robolectric.buildActivity(MainActivity.class, open).setup().get());
		// There is no server or login here, so the camera move comes from the Intent alone, with
		// addY as latitude and addX as longitude.
		HostApp.waitFor(() -> map.getCameraPosition() != null && map.getCameraPosition().target.latitude == 24.9031);
		assertEquals(118.5905, map.getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void theRadioButtonsSetTheLocationType() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AMap map = map(main);
		// Each radio button sets its own my-location type on the map.
		main.findViewById(R.id.gps_follow_button).performClick();
		assertEquals(AMap.LOCATION_TYPE_MAP_FOLLOW, map.getMyLocationType());
		main.findViewById(R.id.gps_rotate_button).performClick();
		assertEquals(AMap.LOCATION_TYPE_MAP_ROTATE, map.getMyLocationType());
		main.findViewById(R.id.gps_locate_button).performClick();
		assertEquals(AMap.LOCATION_TYPE_LOCATE, map.getMyLocationType());
	}

	@Test
	public void clickingAMarkerShowsItsInfoWindow() throws Exception {
		HostApp.startServer();
		HostApp.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AMap map = map(main);
		HostApp.waitFor(() -> map.getMapScreenMarkers().size() == 5);
		// The fragment's onMarkerClick is called directly with the third marker.
		Marker marker = map.getMapScreenMarkers().get(2);
		((MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onMarkerClick(marker);
		assertTrue(marker.isInfoWindowShown());
	}

	private static AMap map(MainActivity main) {
		return ((MapView) main.findViewById(R.id.map)).getMap();
	}

	private static void search(MainActivity main, String name) {
		((EditText) main.findViewById(R.id.et_search)).setText(name);
		main.findViewById(R.id.btn_search).performClick();
	}
}
