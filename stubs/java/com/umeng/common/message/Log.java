// Stand-in for the Umeng push SDK's logger (com.umeng.common.message.Log).
package com.umeng.common.message;

public class Log {
	public static void d(String tag, String message) {
		android.util.Log.d(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}
}
