/*
 * Static holder for the screen width and height in pixels, read from the display metrics.
 */
package symevan.cn.SewerCover;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ConstantDisMet {
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Both fields stay 0 until this has run once.
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
