// Stand-in for the Umeng push SDK's tracker (com.umeng.message.UTrack): Umeng's
// statistics servers can't be had, so a tracked message is only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static final UTrack INSTANCE = new UTrack();

	public static UTrack getInstance(Context context) {
		return INSTANCE;
	}

	public void trackMsgClick(UMessage message) {
		Log.d("UTrack", "click: " + message.title);
	}

	public void trackMsgDismissed(UMessage message) {
		Log.d("UTrack", "dismissed: " + message.title);
	}
}
