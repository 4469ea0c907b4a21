package symevan.cn.SewerCover;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.RingtoneManager;
import android.os.Looper;

import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import server.SmartCoverServer;
import symevan.cn.SewerCover.activies.LoginActivity;
import symevan.cn.SewerCover.app.SewerCoverApp;
import symevan.cn.SewerCover.fragment.MeFragment;
import symevan.cn.SewerCover.service.SewerService;

/**
 * The host's part under Robolectric: the settings point the app at this machine, the
 * SewerService that the app binds is registered, and the notification sound is known.
 */
public class HostApp extends SewerCoverApp {
	static {
		// Set once per JVM. The HTTP server and the alarm feed each get a port that was free when
		// picked.
		if (System.getProperty("sewercover.server") == null) {
			System.setProperty("sewercover.server", "http://127.0.0.1:" + freePort());
			System.setProperty("sewercover.alarm.host", "127.0.0.1");
			System.setProperty("sewercover.alarm.port", String.valueOf(freePort()));
		}
	}

	@Override
	public void onCreate() {
		// The service is registered before super.onCreate, so the app's bind call finds it.
		SewerService service = Robolectric.setupService(SewerService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SewerService.class),
				service.onBind(null));
		// The notification sound gets a 500 ms length so MediaPlayer can play it under
		// Robolectric.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		super.onCreate();
	}

	private static SmartCoverServer server;

	/** The stand-in server on the ports the settings name, its store fresh. */
	public static SmartCoverServer startServer() throws IOException {
		// The server starts once. Later tests only reset its store and keep the same ports.
		if (server == null) {
			server = new SmartCoverServer();
			server.start(Integer.parseInt(System.getProperty("sewercover.server").replaceAll(".*:", "")),
					Integer.getInteger("sewercover.alarm.port"));
		} else {
			server.reset();
		}
		return server;
	}

	/** Logs a worker in through LoginActivity, as the app does. */
	public static void login(String name, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Login_username)).setText(name);
		((EditText) login.findViewById(R.id.Login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
	}

	/** MainActivity switched to the me tab. */
	public static MeFragment meTab(MainActivity main) throws Exception {
		main.findViewById(R.id.btn_me).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MeFragment);
		return (MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** A request straight to the server stand-in, not through the app. */
	public static JSONObject fetch(String path) throws Exception {
		// Paths are relative to /smartCover/ on the app's server address.
		try (InputStream in = new URL(Constants.IP + "/smartCover/" + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 20 ms make the ten-second limit. The looper is idled before each check, so
		// a condition that already holds returns after one pass.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
