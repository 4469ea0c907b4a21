/*
 * Shows long toasts from plain text or from a string resource, and maps map-search error codes to
 * a message.
 */
package symevan.cn.SewerCover.util;

import android.content.Context;
import android.widget.Toast;

import symevan.cn.SewerCover.R;

public class ToastUtil {

	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * 按高德的错误码提示：网络错误，key错误，其他错误
	 */
	public static void showerror(Context context, int rCode) {
		// Example: 1802 falls in 1800–1806 and shows the network error, 1002 falls in 1001–1013
		// and shows the key error, and 1902 matches neither, so the other-error text is shown with
		// 1902 appended.
		if (rCode >= 1800 && rCode <= 1806) {
			show(context, R.string.error_network);
		} else if (rCode >= 1001 && rCode <= 1013) {
			show(context, R.string.error_key);
		} else {
			show(context, context.getString(R.string.error_other) + rCode);
		}
	}
}
