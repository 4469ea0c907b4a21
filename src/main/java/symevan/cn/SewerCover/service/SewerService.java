/*
 * Keeps one TCP connection to the alarm server and turns sewer data it receives into a status-bar
 * notification. onCreate opens the preferences and calls load on a background thread, which
 * connects only if no socket exists yet and the stored switch is on. socketConnect opens the
 * socket and streams, then runs the START_THREAD_RECEVER branch of mHandler on the same thread: it
 * sends the stored user as one JSON line and starts MessageReceiverThread with the streams and the
 * handler. GET_DATA payloads without a "code" field are parsed as SewerCover and shown. Clients in
 * the same process get this instance through MyBind.
 */
package symevan.cn.SewerCover.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import symevan.cn.SewerCover.MainActivity;
import symevan.cn.SewerCover.R;
import symevan.cn.SewerCover.bean.SewerCover;
import symevan.cn.SewerCover.bean.User;
import symevan.cn.SewerCover.thread.MessageReceiverThread;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class SewerService extends Service {

	public static final int GET_DATA = 986651;
	private static final int START_THREAD_RECEVER = 0x0000;
	public static final int SHOW_TOAST = 0x2685;
	private SharedPreferences sp;
	/**
	 * Read once when the class loads; system properties can override the host and port, and
	 * otherwise the defaults are used.
	 */
	private static final String SERVERIP = System.getProperty("sewercover.alarm.host", "192.168.1.50");
	private static final int SERVERPORT = Integer.getInteger("sewercover.alarm.port", 2222);
	private MessageReceiverThread mThread;
	private InputStream is;
	private Socket socket;
	// 打印流
	private PrintWriter mPrintWriter;
	private DataOutputStream out;
	private NotificationManager nm;

	private Notification n;

	private RemoteViews rv;
	public static final int START_NET_WORK_SUCCESS = 0x1856;
	public static final int START_NET_WORK_FAIL = 0x1857;
	public static final int ADD_CONTROL_SUCCESS = 0x00004d2;
	public static final int DETELE_CONTROL_SUCCESS = 0x00001a0a;

	public static final int ADD_BUTTON_SUCCESS = 0x00001a0b;

	public static final int SYNCHRONOUS_DEVICE_SUCCESS = 0x00001a40;
	public static final int SYNCHRONOUS_DEVICE_FAIL = 0x00001a41;

	public static final int ADD_CONTROL_FAIL = 0x000010e1;

	public static final int SHOW_PROGRESS_DIALOG = 0x00002688;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, but
	 * messages run through dispatchMessage run on the caller's thread instead.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == START_THREAD_RECEVER) {
				try {
					Gson mGson = new Gson();
					User data = getUserData();
					// socketConnect runs only with a non-empty token, so the user here comes from
					// the same stored JSON and is not null.
					String mRequestJson = mGson.toJson(data);
					System.out.println("---------SewerService--------"
							+ mRequestJson);
					System.out.println("---------SewerService--------发送成功");
					mPrintWriter.print(mRequestJson + "\n");
					// Explicit flush is needed because the PrintWriter's autoflush applies only to
					// println, printf and format, not to print.
					mPrintWriter.flush();

					mThread = new MessageReceiverThread(SewerService.this, out,
							mHandler, is, socket);
					mThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == GET_DATA) {
				System.out.println("---------SewerService--------收到数据 "
						+ msg.obj.toString() + " end");
				String jsonString = msg.obj.toString();

				if (TextUtils.isEmpty(jsonString.trim())) {
					System.out.println("---------SewerService--------收到数据 这里 是 空");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// Only used as a test: a payload with "code" counts as a reply and is
						// dropped, while one that throws goes down the sewer path. For example
						// {"code":"0"} is ignored and {"name":"A1"} produces a notification.
						String code = jsonObject.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
						// 没有 code 字段时按井盖数据处理
						try {
							Gson mGson = new Gson();
							SewerCover sewer = mGson.fromJson(jsonString,
									new TypeToken<SewerCover>() {
									}.getType());
							setNoticationShow(sewer);
						} catch (JsonSyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			} else if (msg.what == SHOW_TOAST) {
				Toast.makeText(SewerService.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	public boolean getSocketConnectStatic() {
		return !socket.isClosed();
	}

	/**
	 * If the switch is stored as on, the socket is closed on the calling thread; otherwise a new
	 * thread connects, because the Socket constructor blocks and Android rejects network use on
	 * the main thread.
	 */
	public void setSocketConnect() {

		if (getSewerSwicth()) {
			//断开socket
			try {
				if (socket != null) {
					socket.close();
				}
				// isConnected keeps returning true after close once a socket has connected, so
				// this log reports the past connection, not the current state.
				System.out.println("---------SewerService--------关闭socket"
						+ (socket != null && socket.isConnected()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					//连接socket
					socketConnect();
				}
			}).start();
		}
	}

	/**
	 * The notification is created once and reused, with only its texts updated, and id 0 replaces
	 * any earlier one.
	 */
	private void setNoticationShow(SewerCover bean) {

		if (n == null) {
			n = new Notification(R.drawable.log, "智能井盖有新消息",
					System.currentTimeMillis());
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent = new Intent(this, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			n.contentIntent = contentIntent;
			rv = new RemoteViews(getPackageName(), R.layout.notif_layout);
			n.contentView = rv;
		}

		rv.setTextViewText(R.id.tv_title_notif, "井盖 异常发生");
		rv.setTextViewText(R.id.tv_content_notif, "井盖编号：" + bean.getName()
				+ "          点击 查看详情");
		nm.notify(0, n);

	}

	/**
	 * Called from the onCreate worker thread, so socketConnect here runs off the main thread; if a
	 * socket already exists it only posts a toast.
	 */
	public void load() {
		if (socket != null) { // 连接已存在时只发送提示消息
			Message m = mHandler.obtainMessage();
			m.what = SHOW_TOAST;
			m.obj = "socket连接已建立";
			mHandler.sendMessage(m);
		} else if (getSewerSwicth()) {
			socketConnect();
		}
	}

	/**
	 * Returns "" when no user JSON is stored.
	 */
	private String getToken() {
		String token = "";

		String userData = sp.getString("USER_DATA", "");

		Gson mGson = new Gson();
		if (!TextUtils.isEmpty(userData)) {
			User user = mGson.fromJson(userData, new TypeToken<User>() {
			}.getType());
			token = user.getToken();
		}
		return token;
	}

	private void socketConnect() {
		// Without a token no connection is attempted and nothing is reported.
		if (!TextUtils.isEmpty(getToken())) {
			try {
				System.out.println("---------SewerService--------socket开始连接");
				mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
				socket = new Socket(SERVERIP, SERVERPORT);
				is = socket.getInputStream();
				// The 10-second timeout limits each read on the input stream and is set after the
				// constructor has already connected.
				socket.setSoTimeout(10000);
				// 可连续写入数据
				out = new DataOutputStream(socket.getOutputStream());
				mPrintWriter = new PrintWriter(socket.getOutputStream(), true);

				if (socket.isConnected()) {
					System.out.println("---------SewerService--------socket连接成功");
					// dispatchMessage calls handleMessage directly, so the handshake write and the
					// receiver start happen on this worker thread before socketConnect returns.
					mHandler.dispatchMessage(mHandler.obtainMessage(START_THREAD_RECEVER));
				}
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				System.out
						.println("-----------SewerService---------socket连接失败" + "e1"
								+ e1.toString());
			} catch (IOException e2) {
				e2.printStackTrace();
				System.out
						.println("-----------SewerService---------socket连接失败" + "e2"
								+ e2.toString());
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("------SewerService------启动");
		// The "USER_DATA" preferences file holds both the user JSON under "USER_DATA" and the
		// switch flag under "static".
		sp = getSharedPreferences("USER_DATA", MODE_PRIVATE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				load();
			}
		}).start();

	}

	/**
	 * 得到 智能井盖 开关 状态
	 */
	private boolean getSewerSwicth() {
		// Defaults to false, so the switch counts as off until a value is saved.
		return sp.getBoolean("static", false);
	}

	/**
	 * Returns null when nothing is stored.
	 */
	private User getUserData() {
		// 得到 用户的信息
		String userData = sp.getString("USER_DATA", "");

		User user = null;
		Gson mGson = new Gson();
		if (!TextUtils.isEmpty(userData)) {
			user = mGson.fromJson(userData, new TypeToken<User>() {
			}.getType());
		}
		return user;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, and all of them hand out this same service instance.
		return new MyBind();
	}

	public class MyBind extends Binder {

		public SewerService getService() {
			return SewerService.this;
		}
	}
}
