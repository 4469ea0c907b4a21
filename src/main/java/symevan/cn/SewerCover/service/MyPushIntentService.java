/*
 * Handles each push message: it parses the body into a UMessage, maps its "extra" JSON to an
 * ErrorSewer, and shows or refreshes one custom notification whose tap opens MainActivity carrying
 * that bean. It then plays the default notification ringtone, passes the bean to the application's
 * changeMap, and reports the message to UTrack. Last, the "topic" field of the custom payload
 * starts or stops NotificationService. Any exception is logged, and every step after the failing
 * one is skipped.
 */
package symevan.cn.SewerCover.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import symevan.cn.SewerCover.MainActivity;
import symevan.cn.SewerCover.R;
import symevan.cn.SewerCover.app.SewerCoverApp;
import symevan.cn.SewerCover.bean.ErrorSewer;
import symevan.cn.SewerCover.util.Helper;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
	private static final String TAG = MyPushIntentService.class.getName();

	/**
	 * The notification objects are built on the first message and reused for later messages
	 * handled by the same service instance.
	 */
	private NotificationManager nm;

	private Notification n;

	private RemoteViews rv;

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {

			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			Log.d(TAG, "message=" + message);
			Log.d(TAG, "custom=" + msg.custom);
			Log.d(TAG, "title=" + msg.title);
			Log.d(TAG, "text=" + msg.text);

			System.out.println("-----Notification------ message=" + message);

			JSONObject jsonObject = new JSONObject(message);
			// A body without "extra" throws here, so nothing is shown and the map is not changed.
			String extra = jsonObject.getString("extra");

			ErrorSewer bean = new Gson().fromJson(extra,
					new TypeToken<ErrorSewer>() {
					}.getType());

			SewerCoverApp app = (SewerCoverApp) getApplication();

			// Only the two text views change for each message, and the rest is set up once.
			if (n == null) {
				n = new Notification(R.drawable.log, "发现异常",
						System.currentTimeMillis());
				n.sound = Uri.parse("android.resource://cn.org.symevan/raw/qq.mp3");
				n.flags |= Notification.FLAG_AUTO_CANCEL;
				nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				rv = new RemoteViews(getPackageName(), R.layout.notif_layout);
				n.contentView = rv;
			}

			Intent intent2 =new Intent(Intent.ACTION_MAIN);  
		        intent2.putExtra("sewer", bean);  
		        intent2.addCategory(Intent.CATEGORY_LAUNCHER);  
		        intent2.setClass(this, MainActivity.class);
		        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
		                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the existing
		        // PendingIntent, so a tap always delivers the most recent bean.
		        PendingIntent	contentIntent = PendingIntent. getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

			n.contentIntent	 = contentIntent;
			
		        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        Ringtone ring = RingtoneManager.getRingtone(getApplicationContext(), defaultUri);
		        ring.play();

			rv.setTextViewText(R.id.tv_title_notif, "异常井盖编号:" + bean.getName());
			rv.setTextViewText(R.id.tv_content_notif, "异常内容"
					+ bean.getErrorDetail());
			// Id 0 makes each push replace the previous notification instead of stacking.
			nm.notify(0, n);

			System.out.println("-----Notification------app.changeMap(error)");

			app.changeMap(bean);
			boolean isClickOrDismissed = true;
			if (isClickOrDismissed) {
				// 由用户触发的对通知栏消息的操作（点击或者忽略），SDK会自动打点，但需要您调用此方法来告知后台。
				UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
			} else {
				// 由用户触发的对通知栏消息的操作（点击或者忽略），SDK会自动打点，但需要您调用此方法来告知后台。
				UTrack.getInstance(getApplicationContext()).trackMsgDismissed(
						msg);
			}

			// This runs after the notification and map update, so a custom payload that is not
			// JSON or has no "topic" only skips the service start or stop.
			JSONObject json = new JSONObject(msg.custom);
			String topic = json.getString("topic");

			Log.d(TAG, "topic=" + topic);
			System.out.println("message=" + msg.text);

			// Starts only when not running and stops only when running, checked by class name
			// through Helper.isServiceRunning.
			if (topic != null && topic.equals("appName:startService")) {
				if (!Helper.isServiceRunning(context,
						NotificationService.class.getName())) {
					Intent i = new Intent();
					i.setClass(context, NotificationService.class);
					context.startService(i);
				}
			} else if (topic != null && topic.equals("appName:stopService")) {
				if (Helper.isServiceRunning(context,
						NotificationService.class.getName())) {
					Intent i = new Intent();
					i.setClass(context, NotificationService.class);
					context.stopService(i);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

}
