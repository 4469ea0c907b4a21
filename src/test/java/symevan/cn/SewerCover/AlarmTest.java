/*
 * Robolectric tests of the alarm path: the feed switch on the me tab, push messages, the
 * notifications they raise and the map moves they cause. Pushes go through the push helper. It
 * hands the message to PushAgent, checks that MyPushIntentService was started and runs that
 * service's start command, so each test sees the app's whole reaction. Notifications are read from
 * the shadowed NotificationManager under id 0.
 */
package symevan.cn.SewerCover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collections;

import symevan.cn.SewerCover.activies.LoginActivity;
import symevan.cn.SewerCover.app.SewerCoverApp;
import symevan.cn.SewerCover.service.MyPushIntentService;
import symevan.cn.SewerCover.service.NotificationService;
import symevan.cn.SewerCover.service.SewerService;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * All tests share one Application and one NotificationManager, both from Robolectric's
	 * runtime.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void startServer() throws Exception {
		HostApp.startServer();
	}

	@Test
	public void theSwitchConnectsAndClosesTheAlarmFeed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HostApp.meTab(main);
		ImageView swicth = (ImageView) main.findViewById(R.id.btn_swicth);
		swicth.performClick();
		// Without a login the switch opens LoginActivity instead of connecting.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		HostApp.login("zhangsan", "123456");
		Robolectric.setupService(SewerService.class);
		// Fifty rounds of idling and 20 ms sleeps give background work about a second; no
		// notification may appear while the switch is still off.
		for (int i = 0; i < 50; i++) {
			HostApp.waitFor(() -> true);
			Thread.sleep(20);
		}
		assertNull(shadowOf(nm).getNotification(0));
		swicth.performClick();
		// The drawable's resource id is how the on and off states are told apart.
		assertEquals(R.drawable.switch_on, shadowOf(swicth.getDrawable()).getCreatedFromResId());
		HostApp.waitFor(() -> shadowOf(nm).getNotification(0) != null
				&& text(shadowOf(nm).getNotification(0), R.id.tv_content_notif).startsWith("井盖编号：JG104"));
		assertEquals("智能井盖有新消息", shadowOf(nm).getNotification(0).tickerText);
		// The service's private handler is reached by reflection and given a GET_DATA message, in
		// the same form MessageReceiverThread sends for each line it reads.
		Field handler = SewerService.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		((Handler) handler.get(((SewerCoverApp) app).getService())).obtainMessage(SewerService.GET_DATA, "连接成功").sendToTarget();
		HostApp.waitFor(() -> true);

		swicth.performClick();
		assertEquals(R.drawable.switch_off, shadowOf(swicth.getDrawable()).getCreatedFromResId());
		// After the switch is turned off, the service reports its socket as not connected.
		assertFalse(((SewerCoverApp) app).getService().getSocketConnectStatic());
	}

	@Test
	public void aPushMessageNotifiesAndMovesTheMap() throws Exception {
		HostApp.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
		// Five markers mean the cover list has loaded on the map; the push is sent only after
		// that.
		HostApp.waitFor(() -> map.getMapScreenMarkers().size() == 5);
		push("none", "104", "118.5905", "24.9031");
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("发现异常", n.tickerText);
		assertEquals("异常井盖编号:JG104", text(n, R.id.tv_title_notif));
		// JG104 is the fourth marker, index 3; its info window opens and the camera moves to its
		// latitude at zoom 16.
		HostApp.waitFor(() -> map.getMapScreenMarkers().size() == 5 && map.getMapScreenMarkers().get(3).isInfoWindowShown());
		assertEquals(24.9031, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(16f, map.getCameraPosition().zoom, 0f);
	}

	@Test
	public void theAppKeepsThePushRegistrationId() throws Exception {
		HostApp.waitFor(() -> true);
		String id = PushAgent.getInstance(app).getRegistrationId();
		// The push registration id must be non-empty, and the application must hold the same
		// value.
		assertFalse(id.isEmpty());
		assertEquals(id, ((SewerCoverApp) app).getDeviceToken());
	}

	@Test
	public void pushTopicsStartAndStopNotificationService() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ComponentName component = new ComponentName(app, NotificationService.class);
		// The topic inside the custom field decides the action; startService starts
		// NotificationService.
		push("appName:startService", "104", "118.5905", "24.9031");
		assertEquals(component, shadowOf(app).getNextStartedService().getComponent());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = component;
		// The shadowed ActivityManager now lists NotificationService, so Helper.isServiceRunning
		// finds it by class name and the stop topic can stop it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		push("appName:stopService", "104", "118.5905", "24.9031");
		assertEquals(component, shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void thePushNotificationOpensTheMapAtTheCover() throws Exception {
		HostApp.login("zhangsan", "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Both pushes are read back under notification id 0, and its content intent carries the
		// second cover, 101.
		push("none", "104", "118.5905", "24.9031");
		push("none", "101", "118.6013", "24.9012");
		Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
		// Opening that intent centres the map on cover 101 and opens its info window at marker
		// index 0.
		HostApp.waitFor(() -> map.getMapScreenMarkers().size() == 5 && map.getMapScreenMarkers().get(0).isInfoWindowShown());
		assertEquals(118.6013, map.getCameraPosition().target.longitude, 1e-9);
	}

	/**
	 * Created on the first push and reused afterwards, so all pushes in a test reach one service
	 * instance.
	 */
	private ServiceController<MyPushIntentService> pushService;

	/** A push message about cover JG{id} arrives through the push stand-in, to one running push service. */
	private void push(String topic, String id, String addX, String addY) {
		// Clearing first makes getNextStartedService return the service this message started.
		shadowOf(app).clearStartedServices();
		// The JSON puts title and text in body, the topic inside body.custom as escaped JSON, and
		// the cover fields in extra.
		PushAgent.getInstance(app).receive("{\"body\":{\"title\":\"发现异常\",\"text\":\"JG" + id + "\",\"custom\":\"{\\\"topic\\\":\\\""
				+ topic + "\\\"}\"},\"extra\":{\"id\":\"" + id + "\",\"name\":\"JG" + id
				+ "\",\"addX\":\"" + addX + "\",\"addY\":\"" + addY + "\","
				+ "\"handleState\":\"1\",\"errorDetail\":\"水位过高\"}}");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyPushIntentService.class.getName(), started.getComponent().getClassName());
		if (pushService == null) {
			pushService = Robolectric.buildService(MyPushIntentService.class, started).create();
		}
		// startCommand(0, 1) delivers the Intent with flags 0 and start id 1.
		pushService.withIntent(started).startCommand(0, 1);
	}

	private String text(Notification n, int id) {
		// The notification's RemoteViews are inflated into real views so that one TextView can be
		// read.
		return ((TextView) n.contentView.apply(app, null).findViewById(id)).getText().toString();
	}
}
