// Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent): Umeng's push
// servers can't be had, so registering makes a device id once and keeps it on the device
// (on the first launch only after enable() has returned), and a message arrives through receive().
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private final Context context;
	private final SharedPreferences prefs;
	private Class<? extends UmengBaseIntentService> pushIntentServiceClass;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	/**
	 * Empty here; Umeng's agent reports the app's start for its push statistics.
	 */
	public void onAppStart() {
	}

	public void enable(final IUmengRegisterCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!prefs.contains("registration_id")) {
					prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
				}
				callback.onRegistered(getRegistrationId());
			}
		});
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
		pushIntentServiceClass = serviceClass;
	}

	/** A push message arrives: the push service class is started with it as "body". */
	public void receive(String message) {
		context.startService(new Intent(context, pushIntentServiceClass).putExtra("body", message));
	}

	public String getRegistrationId() {
		return prefs.getString("registration_id", "");
	}
}
