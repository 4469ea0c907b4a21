package symevan.cn.SewerCover;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.RingtoneManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import server.SmartCoverServer;
import symevan.cn.SewerCover.app.SewerCoverApp;
import symevan.cn.SewerCover.service.SewerService;

/**
 * The host's part under Robolectric: the settings point the app at this machine, the
 * SewerService that the app binds is registered, and the notification sound is known.
 */
public class HostApp extends SewerCoverApp {
	static {
		if (System.getProperty("sewercover.server") == null) {
			System.setProperty("sewercover.server", "http://127.0.0.1:" + freePort());
			System.setProperty("sewercover.alarm.host", "127.0.0.1");
			System.setProperty("sewercover.alarm.port", String.valueOf(freePort()));
		}
	}

	@Override
	public void onCreate() {
		SewerService service = Robolectric.setupService(SewerService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SewerService.class),
				service.onBind(null));
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		super.onCreate();
	}

	/** The stand-in server with a fresh store, on the ports the settings name. */
	public static SmartCoverServer startServer() throws IOException {
		SmartCoverServer server = new SmartCoverServer();
		server.start(Integer.parseInt(System.getProperty("sewercover.server").replaceAll(".*:", "")),
				Integer.getInteger("sewercover.alarm.port"));
		return server;
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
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
