/*
 * Service whose onBind returns null, so it can only be started and stopped, not bound.
 */
package symevan.cn.SewerCover.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 由推送主题开启、关闭的服务
 */
public class NotificationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
