// Stand-in for the Umeng push SDK's message service (com.umeng.message.UmengBaseIntentService):
// each intent it is started with is a push message, handed to onMessage.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengBaseIntentService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onMessage runs on the main thread here; Umeng's service, an IntentService, calls it on a
		// worker thread.
		onMessage(this, intent);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	protected void onMessage(Context context, Intent intent) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
