/*
 * Robolectric tests of the cover lists and the map markers, run against the server's data after a
 * login through LoginActivity. The open helper clicks a me-tab button, builds MySewerActivity from
 * the Intent that click recorded, waits for the expected row count and checks the title. The row
 * helper joins a row's name, address and state text. The click helper opens a row's popup and
 * asserts that it is showing.
 */
package symevan.cn.SewerCover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import symevan.cn.SewerCover.activies.LoginActivity;
import symevan.cn.SewerCover.activies.MySewerActivity;
import symevan.cn.SewerCover.app.SewerCoverApp;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {

	@Before
	public void startServer() throws Exception {
		HostApp.startServer();
	}

	@Test
	public void theMeTabOpensTheThreeListsOnlyWhenLoggedIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HostApp.meTab(main);
		// While logged out, each of the three buttons must send the user to LoginActivity.
		for (int button : new int[] { R.id.btn_my_sewer, R.id.btn_my_exc_sewer, R.id.btn_handler_sewer }) {
			main.findViewById(button).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		HostApp.login("zhangsan", "123456");
		// Expected sizes are 4 for all covers, 2 pending and 1 in handling, and each filtered list
		// shows only covers in its state.
		MySewerActivity all = open(main, R.id.btn_my_sewer, "全部井盖", 4);
		assertEquals("JG101 泉州市丰泽区田安路 待处理", row(all, 0));
		assertEquals("JG102 泉州市丰泽区刺桐路 正常", row(all, 1));
		assertEquals("JG103 泉州市鲤城区中山路 处理中", row(all, 2));
		assertEquals("JG104 泉州市鲤城区涂门街 待处理", row(open(main, R.id.btn_my_exc_sewer, "待处理井盖", 2), 1));
		assertEquals("JG103 泉州市鲤城区中山路 处理中", row(open(main, R.id.btn_handler_sewer, "处理中井盖", 1), 0));
	}

	@Test
	public void aFaultyCoverIsHandledFromItsPopup() throws Exception {
		HostApp.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HostApp.meTab(main);
		MySewerActivity pending = open(main, R.id.btn_my_exc_sewer, "待处理井盖", 2);

		PopupWindow popup = click(pending, 0);
		// Cancel only hides the popup; the cover stays in the list.
		popup.getContentView().findViewById(R.id.btn_cannel).performClick();
		assertFalse(popup.isShowing());
		// Finish on the first pending cover removes it, which leaves the other pending cover at
		// row 0.
		click(pending, 0).getContentView().findViewById(R.id.btn_finish).performClick();
		HostApp.waitFor(() -> list(pending).getCount() == 1);
		assertEquals("JG104 泉州市鲤城区涂门街 待处理", row(pending, 0));
		// Handle on the last pending cover empties the list, and the empty-state text appears in
		// its place.
		click(pending, 0).getContentView().findViewById(R.id.btn_handle).performClick();
		HostApp.waitFor(() -> list(pending).getCount() == 0);
		TextView empty = (TextView) pending.findViewById(R.id.tv);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("待处理井盖暂无数据", empty.getText().toString());

		MySewerActivity all = open(main, R.id.btn_my_sewer, "全部井盖", 4);
		// The full list shows both results: finish set JG101 to normal and handle set JG104 to in
		// handling.
		assertEquals("JG101 泉州市丰泽区田安路 正常", row(all, 0));
		assertEquals("JG104 泉州市鲤城区涂门街 处理中", row(all, 3));
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A normal cover opens no popup, so the latest popup is still the one from before the
		// click.
		list(all).performItemClick(null, 1, 1);
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void theMapMarksEachCover() throws Exception {
		HostApp.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
		// Five markers signal that loading is done; two of them are checked.
		HostApp.waitFor(() -> map.getMapScreenMarkers().size() == 5);
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals("编号:JG101", markers.get(0).getTitle());
		// A pending cover's snippet carries its error detail, while a normal cover's snippet names
		// who last updated it.
		assertEquals("错误信息:井盖移位", markers.get(0).getSnippet());
		assertEquals("编号:JG102", markers.get(1).getTitle());
		assertEquals("更新人:lisi", markers.get(1).getSnippet());
		// The camera starts centred at zoom 16; coordinates are compared within 1e-9.
		assertEquals(24.9012, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(118.6013, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(16f, map.getCameraPosition().zoom, 0f);
	}

	@Test
	public void aLostLoginIsCleared() throws Exception {
		HostApp.login("zhangsan", "123456");
		// The token is ended on the server directly, so the app still holds it when MainActivity
		// starts.
		HostApp.fetch("appWelcome/loginout.do?token=" + ((SewerCoverApp) RuntimeEnvironment.getApplication()).getToken());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On start the app finds the token rejected, tells the user and drops the login, which the
		// me tab then shows.
		HostApp.waitFor(() -> ShadowToast.showedToast("登陆已失效，请重新登陆"));
		HostApp.meTab(main);
		assertEquals("点击登陆", ((TextView) main.findViewById(R.id.btn_login)).getText().toString());
	}

	private static MySewerActivity open(MainActivity main, int button, String title, int count) throws Exception {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MySewerActivity list = Robolectric.buildActivity(MySewerActivity.class, intent).setup().get();
		HostApp.waitFor(() -> list(list).getCount() == count);
		assertEquals(title, ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		return list;
	}

	private static PopupWindow click(MySewerActivity activity, int position) {
		// A null view is passed, with the position used as both position and id.
		list(activity).performItemClick(null, position, position);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static ListView list(MySewerActivity activity) {
		return (ListView) activity.findViewById(R.id.lv);
	}

	private static String row(MySewerActivity activity, int position) {
		// getView with no recycled view and no parent builds a new row on each call.
		View row = list(activity).getAdapter().getView(position, null, null);
		return ((TextView) row.findViewById(R.id.tv_sewer)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_address)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_state)).getText();
	}
}
