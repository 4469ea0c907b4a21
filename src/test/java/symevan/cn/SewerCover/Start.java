/*
 * Launches MainActivity as the launcher would, waits for a toast, then prints the visible screen
 * and saves it as a picture; print walks the view tree depth first, and the server is started
 * first and stopped last.
 */
package symevan.cn.SewerCover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import server.SmartCoverServer;

/**
 * The app's start under Robolectric, against the stand-in server: SewerCoverApp, then
 * MainActivity as the launcher starts it. Prints what the first screen shows and saves
 * it as target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		SmartCoverServer server = HostApp.startServer();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create through resume and visible, so the decor view is laid out and has a
		// size for the bitmap.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		HostApp.waitFor(() -> ShadowToast.getLatestToast() != null);
		View screen = main.getWindow().getDecorView();
		print(screen);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// NATIVE graphics mode is what makes draw fill in real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
		server.stop();
	}

	private static void print(View view) {
		// A view that is not visible skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested first because it is a TextView subclass; if the order were swapped,
		// fields would print their text instead of their hints.
		if (view instanceof EditText) {
			System.out.println("field: " + ((EditText) view).getHint());
		} else if (view instanceof TextView) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
